/*
 * Shows the properties of one StringSelectionType as a grid of labels and fields and, when editing
 * is switched on, writes user changes back to that item. updatePanel copies every value from the
 * item into the widgets and sets which of them are editable. Text fields write back when they lose
 * focus, while the checkbox and status combobox write back on action events; each write-back ends
 * with another updatePanel. The text field that has focus is tracked in m_component_with_focus, so
 * syncBackChanges can push pending text edits by synthesizing a focus-lost event. Highlighting
 * marks changed properties and the properties that caused the current ValidationError, and the
 * event handlers pass runtime exceptions to the MainServiceProvider.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A panel for displaying the properties of a StringSelectionType.
 */
class StringSelectionTypeViewPanel extends ItemViewPanel implements FocusListener
{
    /**
     * The editor this panel belongs to; here it is only asked whether the validation status icon
     * should be shown.
     */
    private ModelEditorComponent m_model_editor_component;
    private StringSelectionType m_string_selection_type = null;
    /**
     * Last error passed to highlightValidationError, kept so that every later updatePanel
     * re-applies its highlights; null means no error highlighting.
     */
    private ValidationError m_current_validation_error = null;
    /**
     * Editability requested through setEditable; updatePanel treats it as false while no item is
     * shown, without changing this field.
     */
    private boolean m_editable = false;
    private JLabel m_validation_state_label;
    private JLabel m_local_name_label;
    private JLabel m_cm_status_label;
    private JLabel m_available_since_version_label;
    private JLabel m_deprecated_since_version_label;
    private JLabel m_documentation_label;
    private JTextField m_local_name;
    private JTextField m_full_name;
    private JCheckBox m_accept_new_value_without_asking;
    private JComboBox m_cm_status_combobox;
    private JTextField m_available_since_version;
    private JTextField m_deprecated_since_version;
    private JTextArea m_documentation;
    /**
     * Which of the four focus-listened fields (local name, available since, deprecated since,
     * documentation) has focus, or null. It is set on focus gained and cleared on focus lost. The
     * full-name field, checkbox and combobox register no focus listener, so they never appear
     * here.
     */
    private Component m_component_with_focus;

    /**
     * Constructs the panel.
     * @param mainServiceProvider The MainServiceProvider to use.
     * @param modelEditorComponent The model editor to use the panel in.
     */
    StringSelectionTypeViewPanel( MainServiceProvider mainServiceProvider,
        ModelEditorComponent modelEditorComponent )
    {
        super( mainServiceProvider );
        // Must be assigned before init runs, because init reads isValidationStatusIconEnabled from
        // it.
        m_model_editor_component = modelEditorComponent;
        init();
    }

    /**
     * Initializes the panel.
     */
    private void init()
    {
        GridBagLayout gridbaglayout = new GridBagLayout();
        
        setLayout( gridbaglayout );

        GridBagConstraints gridbagconstraints = new GridBagConstraints();

        // Row counter starts at -1 so the first ++grid_y yields row 0; each new row increments it
        // before use.
        int grid_y = -1;

        // These starting values are overwritten before the first component is added.
        gridbagconstraints.gridx = -1;
        gridbagconstraints.gridy = -1;

        m_validation_state_label = new JLabel();
        // Visibility is set once here from the editor's setting.
        m_validation_state_label.setVisible( m_model_editor_component.isValidationStatusIconEnabled() );
        
        // The validation icon sits right-aligned in column 3 of row 0, on the same row as the
        // category.
        gridbagconstraints.gridx = 3;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.EAST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        // GridBagLayout.setConstraints stores a copy of the constraints, so this one object can be
        // changed and reused for every component.
        gridbaglayout.setConstraints(m_validation_state_label, gridbagconstraints);
        add(m_validation_state_label);

        JLabel category_label = new JLabel( "Category: " );

        // gridy is not advanced, so the category label shares row 0 with the validation icon.
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints(category_label, gridbagconstraints);
        add(category_label);
        
        // Read-only field naming the kind of item shown; its text never changes.
        JTextField category = createTextField("String-selection type");
        category.setEditable(false);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbaglayout.setConstraints(category, gridbagconstraints);
        add(category);

        m_local_name_label = new JLabel( "Local name: " );

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints( m_local_name_label, gridbagconstraints );
        add( m_local_name_label );
 
        // Becomes editable only through updatePanel. Losing focus writes the name back, and typed
        // keys are checked in processKeyTypedEvent.
        m_local_name = createTextField( 20 );
        m_local_name.setEditable( false );
        m_local_name.addFocusListener( this );
        m_local_name.addKeyListener( this );
        
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbaglayout.setConstraints( m_local_name, gridbagconstraints );
        add( m_local_name );

        JLabel full_name_label = new JLabel( "Full name: " );

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints( full_name_label, gridbagconstraints );
        add( full_name_label );
        
        // Display only: it has no listeners and is never made editable.
        m_full_name = createTextField( 40 );
        m_full_name.setEditable( false );
        
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbaglayout.setConstraints( m_full_name, gridbagconstraints );
        add( m_full_name );

        // Clicks are written to the item in processActionEvent; whether the user can click it is
        // set by updatePanel from the editable state.
        m_accept_new_value_without_asking = new JCheckBox( "Accept new value without asking" );
        m_accept_new_value_without_asking.setEnabled( true );
        m_accept_new_value_without_asking.addActionListener( this );
        
        // The checkbox has no label in column 0 and sits alone in column 1 of row 3.
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints(m_accept_new_value_without_asking, gridbagconstraints);
        add(m_accept_new_value_without_asking);

        m_cm_status_label = new JLabel( "Status: " );

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints(m_cm_status_label, gridbagconstraints);
        add(m_cm_status_label);
        
        // Entries come from s_cm_status_names. updatePanel selects by the string
        // UtilityFunctions.cmStatusToString returns, so a status shows only if that string is one
        // of these entries.
        m_cm_status_combobox = new JComboBox( s_cm_status_names );
        m_cm_status_combobox.setEditable( false );
        // Disabled until updatePanel enables it for an editable item.
        m_cm_status_combobox.setEnabled( false );
        m_cm_status_combobox.addActionListener( this );
        
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.WEST;
        // Anchor WEST with fill VERTICAL keeps the combobox at its preferred width instead of
        // stretching it across the column.
        gridbagconstraints.fill = GridBagConstraints.VERTICAL;
        gridbaglayout.setConstraints( m_cm_status_combobox, gridbagconstraints );
        add( m_cm_status_combobox );

        m_available_since_version_label = new JLabel( "Available since: " );

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints( m_available_since_version_label, gridbagconstraints );
        add( m_available_since_version_label );

        m_available_since_version = createTextField( 20 );
        m_available_since_version.setEditable( false );
        m_available_since_version.addFocusListener( this );
        m_available_since_version.addKeyListener( this );
         
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        // A nonzero weightx lets column 1 take spare width when the panel widens, so the version
        // fields stretch.
        gridbagconstraints.weightx = 50;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbaglayout.setConstraints( m_available_since_version, gridbagconstraints );
        add( m_available_since_version );

        m_deprecated_since_version_label = new JLabel( "Deprecated since: " );

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints( m_deprecated_since_version_label, gridbagconstraints );
        add( m_deprecated_since_version_label );

        m_deprecated_since_version = createTextField( 20 );
        m_deprecated_since_version.setEditable( false );
        m_deprecated_since_version.addFocusListener( this );
        m_deprecated_since_version.addKeyListener( this );
         
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 50;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbaglayout.setConstraints( m_deprecated_since_version, gridbagconstraints );
        add( m_deprecated_since_version );

        m_documentation_label = new JLabel( "Documentation: " );

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = ++grid_y;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.weighty = 0;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbaglayout.setConstraints( m_documentation_label, gridbagconstraints );
        add( m_documentation_label );

        m_documentation = new JTextArea();
        m_documentation.setEditable( false );
        m_documentation.addFocusListener( this );
        m_documentation.addKeyListener( this );

        gridbagconstraints.gridx = 1;
        // Documentation spans columns 1 and 2 and is the only component with nonzero weighty, so
        // it absorbs all extra height and fills it in both directions.
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 100;
        gridbagconstraints.weighty = 100;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.BOTH;

        // The scroll pane, not the text area, is what is placed in the layout.
        JScrollPane documentation_scrollpane = new JScrollPane( m_documentation );
        gridbaglayout.setConstraints( documentation_scrollpane, gridbagconstraints );
        add( documentation_scrollpane );
    }

    /**
     * Returns the string-selection type which is shown.
     * @return The string-selection type. null if no string-selection type is shown.
     */
    @Override
    ModelItem getModelItem()
    {
        // Returns the reference handed to setStringSelectionType, which may be null.
        return m_string_selection_type;
    }

    /**
     * Tells the ItemViewPanel to show the given ModelItem.
     * @param modelItem The ModelItem to show.
     */
    @Override
    void setModelItem( ModelItem modelItem )
    {
        // Any ModelItem that is not a StringSelectionType throws ClassCastException here; null
        // passes through and empties the panel.
        setStringSelectionType( (StringSelectionType) modelItem );
    }

    /**
     * Sets the string-selection type which is shown in the panel.
     * @param string_selection_type The string-selection type which should be shown.
     */
    void setStringSelectionType( StringSelectionType string_selection_type )
    {
        // null is allowed and shows empty fields with everything read-only.
        m_string_selection_type = string_selection_type;

        updatePanel();
    }

    /**
     * Updates the StringSelectionTypeViewPanel.
     */
    @Override
    void updatePanel()
    {
        // remember whether the actions were enabled:
        boolean listeners_enabled = actionsEnabled();

        // Actions are switched off while the widgets are filled from the item. They are switched
        // back on only if they were on before, so a call made while a caller had them off leaves
        // them off.
        if ( listeners_enabled )
            enableActions( false );

        // Defaults used when no item is shown: validation state 0 (the unknown icon), empty texts,
        // unchecked box and status 0.
        byte validation_state = 0;
        String local_name = null;
        String full_name = null;
        boolean accept_new_value_without_asking = false;
        boolean is_deprecated = false;
        String available_since_version = null;
        String deprecated_since_version = null;
        String documentation = null;
        byte cm_status = 0;
        // Local copy shadows the field, so the no-item case can force read-only without altering
        // the value set by setEditable.
        boolean m_editable = this.m_editable;

        if ( m_string_selection_type == null )
            m_editable = false;
        else
        {
            validation_state = m_string_selection_type.getValidationState();
            local_name = m_string_selection_type.getLocalName();
            full_name = m_string_selection_type.getFullName();
            accept_new_value_without_asking = m_string_selection_type.isNewValueAcceptedWithoutAsking();
            cm_status = m_string_selection_type.getCMStatus();
            is_deprecated = m_string_selection_type.isDeprecated();
            available_since_version = m_string_selection_type.getAvailableSinceVersion();
            deprecated_since_version = m_string_selection_type.getDeprecatedSinceVersion();
            documentation = m_string_selection_type.getDocumentation();
        }

        // For example, with no item the state stays 0, and getValidationStateIcon returns the
        // unknown icon.
        m_validation_state_label.setIcon( getValidationStateIcon( validation_state ) );
        m_local_name.setText( local_name == null ? "" : local_name );
        m_full_name.setText( full_name == null ? "" : full_name );
        m_accept_new_value_without_asking.setSelected( accept_new_value_without_asking );
        // Selects the combobox entry whose string matches the item's status.
        m_cm_status_combobox.setSelectedItem( UtilityFunctions.cmStatusToString( cm_status ) );
        m_available_since_version.setText( available_since_version == null ? "" : available_since_version );
        // A type that is not deprecated shows an empty field, even if it stores a deprecated-since
        // version.
        if ( is_deprecated )
            m_deprecated_since_version.setText( deprecated_since_version == null ? "" : deprecated_since_version );
        else
            m_deprecated_since_version.setText( "" );
        m_documentation.setText( documentation == null ? "" : documentation );
        
        m_local_name.setEditable( m_editable );
        m_accept_new_value_without_asking.setEnabled( m_editable );
        m_cm_status_combobox.setEnabled( m_editable );
        // Editable only while editing is allowed and the type is deprecated, matching
        // processFocusLostEvent, which writes this field back only for a deprecated type.
        m_deprecated_since_version.setEditable( m_editable && is_deprecated );
        m_available_since_version.setEditable( m_editable );
        m_documentation.setEditable( m_editable );

        // Passes false, so changed-property highlights are refreshed and error highlights are
        // re-applied without the first-error flag that highlightValidationError sets.
        highlightProperties( false );

        if ( listeners_enabled )
            enableActions( true );
    }

    /**
     * Sets whether the shown StringSelectionType is to be editable by the user.
     * @param m_editable true if the string-selection type should be editable by the user, false otherwise.
     */
    @Override
    void setEditable( boolean m_editable )
    {
        // A call with the current value does nothing, so the panel is refreshed only on a real
        // change.
        if ( this.m_editable != m_editable )
        {
            this.m_editable = m_editable;
           
            updatePanel();
        }
    }

    /**
     * Sets the focus to the specified property of the shown ModelItem.
     * @param index The index of the property to focus on.
     */
    @Override
    void setFocus( int index )
    {
        Component component_to_focus = null;

        // Indices follow the property ids used in highlightProperties (1 local name, 2
        // documentation, 3 status, 4 available since, 5 deprecated since), with 12 for the
        // checkbox. Any other index, including the full name, leaves focus where it is.
        switch (index)
        {
            case 1:
            {
                component_to_focus = m_local_name;
                break;
            }
            case 2:
            {
                component_to_focus = m_documentation;
                break;
            }
            case 3:
            {
                component_to_focus = m_cm_status_combobox;
                break;
            }
            case 4:
            {
                component_to_focus = m_available_since_version;
                break;
            }
            case 5:
            {
                component_to_focus = m_deprecated_since_version;
                break;
            }
            case 12:
            {
                component_to_focus = m_accept_new_value_without_asking;
                break;
            }
            default:
                break;
        }

        // requestFocusInWindow only asks for focus; when it arrives, focusGained records the
        // component.
        if (component_to_focus != null)
            component_to_focus.requestFocusInWindow();
    }

    /**
     * Synchronizes changes made in the currently edited input field (if there is such a field).
     * @return Always true.
     */
    @Override
    boolean syncBackChanges()
    {
        // No field is being edited, so there is nothing to write back.
        if ( m_component_with_focus == null )
            return true;

        // A synthetic FOCUS_LOST event runs the same write-back as a real focus loss without
        // moving focus. That call also clears m_component_with_focus, so a second sync does
        // nothing.
        if (m_component_with_focus == m_local_name)
            processFocusLostEvent( new FocusEvent(m_local_name, FocusEvent.FOCUS_LOST) );
        else if (m_component_with_focus == m_available_since_version)
            processFocusLostEvent( new FocusEvent(m_available_since_version, FocusEvent.FOCUS_LOST) );
        else if (m_component_with_focus == m_deprecated_since_version)
            processFocusLostEvent( new FocusEvent(m_deprecated_since_version, FocusEvent.FOCUS_LOST) );
        else if (m_component_with_focus == m_documentation)
            processFocusLostEvent( new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST) );

        // Every path returns true, so write-back results are not reported through the return
        // value.
        return true;
    }

    /**
     * Highlights the component which caused the specified ValidationError. Erases the last highlights.
     * @param validation_error The ValidationError to highlight. Null removes all error highlights.
     */
    @Override
    void highlightValidationError( ValidationError validation_error )
    {
        // Stored so that later updatePanel calls keep showing this error's highlights.
        m_current_validation_error = validation_error;

        // true marks the first offending property for the first-error treatment in
        // highlightProperty.
        highlightProperties( true );
    }

    /**
     * Highlights or unhighlights the components according to changed property values and shown validation errors.
     * @param from_validation_error Whether this is called as a result of a changed validation error or because of other events (such as switching a model item).
            Only passed on for the first property which caused the error.
     */
    private void highlightProperties( boolean from_validation_error )
    {
        // With no item there is nothing to highlight; the widgets keep whatever highlighting they
        // had.
        if ( m_string_selection_type == null )
            return;

        Iterable<Byte> shown_property_ids = null;
        Iterable<Byte> changed_property_ids = null;

        // Look for causes for validation errors:
        if ( m_current_validation_error != null )
        {
            ModelItem model_item_with_error = m_current_validation_error.getModelItem();
            Object nested_object_with_error = m_current_validation_error.getNestedObject();

            // Identity comparison: an error about another item leaves both id lists null, so only
            // changed-property highlighting runs.
            if (model_item_with_error == m_string_selection_type)
            {
                // An error on a nested object gives an empty shown list, so no field of this item
                // is marked as a cause. Otherwise the error's own property ids are shown.
                if ( nested_object_with_error != null )
                {
                    shown_property_ids = new Vector<Byte>();
                    changed_property_ids = m_current_validation_error.getPropertyIDs();
                }
                else
                {
                    shown_property_ids = m_current_validation_error.getPropertyIDs();
                    changed_property_ids = new Vector<Byte>();
                }
            }
        }

        // Highlight changed properties (ids: 1 local name, 2 documentation, 3 status, 4 available since, 5 deprecated since):
        boolean local_name_changed = m_string_selection_type.isPropertyChanged( (byte) 1 );
        // Property ids: 1 local name, 2 documentation, 3 status, 4 available since, 5 deprecated
        // since.
        boolean cm_status_changed = m_string_selection_type.isPropertyChanged( (byte) 3 );
        boolean available_since_version_changed = m_string_selection_type.isPropertyChanged( (byte) 4 );
        boolean deprecated_since_version_changed = m_string_selection_type.isPropertyChanged( (byte) 5 );
        boolean documentation_changed = m_string_selection_type.isPropertyChanged( (byte) 2 );

        // Each property first gets its base code: 2 when changed, 0 otherwise. This also clears
        // error highlights left by an earlier error.
        highlightProperty( local_name_changed ? (byte) 2 : (byte) 0,
            m_local_name, m_local_name_label );
        highlightProperty( cm_status_changed ? (byte) 2 : (byte) 0,
            m_cm_status_combobox, m_cm_status_label );
        highlightProperty( available_since_version_changed ? (byte) 2 : (byte) 0,
            m_available_since_version, m_available_since_version_label );
        highlightProperty( deprecated_since_version_changed ? (byte) 2 : (byte) 0,
            m_deprecated_since_version, m_deprecated_since_version_label );
        highlightProperty( documentation_changed ? (byte) 2 : (byte) 0,
            m_documentation, m_documentation_label );
        
        // If there are no shown properties, finish here:
        if ( shown_property_ids == null && changed_property_ids == null )
            return;

        // Highlight properties which caused an error:
        for (byte shown_property_id : shown_property_ids)
        {
            // Error causes overwrite the base code: 3 when the property is also changed, 1
            // otherwise. For example, an error naming id 1 after the local name was edited passes
            // 3 for the local-name field.
            switch (shown_property_id)
            {
                case 1:
                {
                    highlightProperty( local_name_changed ? (byte) 3 : (byte) 1,
                        m_local_name, m_local_name_label, from_validation_error );
                    break;
                }
                case 2:
                {
                    highlightProperty( documentation_changed ? (byte) 3 : (byte) 1,
                        m_documentation, m_documentation_label, from_validation_error );
                    break;
                }
                case 3:
                {
                    highlightProperty( cm_status_changed ? (byte) 3 : (byte) 1,
                        m_cm_status_combobox, m_cm_status_label, from_validation_error );
                    break;
                }
                case 4:
                {
                    highlightProperty( available_since_version_changed ? (byte) 3 : (byte) 1,
                        m_available_since_version, m_available_since_version_label, from_validation_error );
                    break;
                }
                case 5:
                {
                    highlightProperty( deprecated_since_version_changed ? (byte) 3 : (byte) 1,
                        m_deprecated_since_version, m_deprecated_since_version_label, from_validation_error );
                    break;
                }
                default:
                    break;
            }
            // Cleared after the first id, so only the first listed property receives
            // from_validation_error as true. An id with no matching case still uses up the flag.
            from_validation_error = false;
        }
    }

    /**
     * Processes ActionEvents.
     * @param action_event The ActionEvent to process.
     */
    @Override
    public void processActionEvent( ActionEvent action_event )
    {
        // With no item shown there is nothing to write to, and the panel is not refreshed.
        if (m_string_selection_type == null)
            return;

        // The setter is called only when the box differs from the item, so a redundant event does
        // not write an unchanged value.
        if (action_event.getSource() == m_accept_new_value_without_asking)
        {
            boolean accept_new_value_without_asking = m_accept_new_value_without_asking.isSelected();
            if ( accept_new_value_without_asking != m_string_selection_type.isNewValueAcceptedWithoutAsking() )
                m_string_selection_type.setAcceptNewValueWithoutAsking( accept_new_value_without_asking );
        }
        else if (action_event.getSource() == m_cm_status_combobox)
        {
            // set the configuration management status:
            String status_name = (String)m_cm_status_combobox.getSelectedItem();
            // The selected entry's name is converted back to its status id, and the setter is
            // skipped when the id is already the item's status.
            byte cm_status_id = UtilityFunctions.cmStatusFromString( status_name );
            if ( cm_status_id != m_string_selection_type.getCMStatus() )
                m_string_selection_type.setCMStatus( cm_status_id );
        }
        else
            return;

        // Reached only for the checkbox or combobox; the refresh shows the stored value and its
        // changed-property highlight.
        updatePanel();
    }

    /**
     * Processes KeyEvents.
     * @param key_event The KeyEvent to process.
     */
    @Override
    public void keyTyped( KeyEvent key_event )
    {
        // Runtime exceptions are handed to processUnhandledException together with the event
        // instead of propagating out of the listener.
        try
        {
            processKeyTypedEvent( key_event );
        }
        catch (RuntimeException runtime_exception)
        {
            MainServiceProvider main_service_provider = getMainServiceProvider();

            main_service_provider.processUnhandledException( runtime_exception, key_event );
        }
    }

    /**
     * Processes KeyEvents.
     * <br>Runtime exceptions thrown here are passed on to the MainServiceProvider by keyTyped(KeyEvent key_event).
     * @param key_event The KeyEvent to process.
     */
    private void processKeyTypedEvent( KeyEvent key_event )
    {
        // Only the local-name field is filtered; the other fields accept any typed character.
        if (key_event.getSource() == m_local_name)
            blockIllegalNameCharacter( key_event );
    }

    /**
     * Processes FocusEvents.
     * @param focus_event The FocusEvent to process.
     */
    @Override
    public void focusGained( FocusEvent focus_event )
    {
        try
        {
            processFocusGainedEvent( focus_event );
        }
        catch (RuntimeException runtime_exception)
        {
            MainServiceProvider main_service_provider = getMainServiceProvider();

            main_service_provider.processUnhandledException( runtime_exception, focus_event );
        }
    }

    /**
     * Processes FocusEvents.
     * <br>Runtime exceptions thrown here are passed on to the MainServiceProvider by focusGained(FocusEvent focus_event).
     * @param focus_event The FocusEvent to process.
     */
    private void processFocusGainedEvent( FocusEvent focus_event )
    {
        // The source is one of the four fields that init registered for focus events.
        m_component_with_focus = (Component) focus_event.getSource();
    }

    /**
     * Processes FocusEvents.
     * @param focus_event The FocusEvent to process.
     */
    @Override
    public void focusLost( FocusEvent focus_event )
    {
        try
        {
            processFocusLostEvent( focus_event );
        }
        catch (RuntimeException runtime_exception)
        {
            MainServiceProvider main_service_provider = getMainServiceProvider();

            main_service_provider.processUnhandledException( runtime_exception, focus_event );
        }
    }

    /**
     * Processes FocusEvents.
     * <br>Runtime exceptions thrown here are passed on to the MainServiceProvider by focusLost(FocusEvent focus_event).
     * @param focus_event The FocusEvent to process.
     */
    private void processFocusLostEvent( FocusEvent focus_event )
    {
        // Cleared first, so it is null even when the method returns early below.
        m_component_with_focus = null;

        // With no item shown there is nothing to write to.
        if (m_string_selection_type == null)
            return;

        // Each field writes to its own property. The local name goes through changeTypeName with
        // the main window, and the deprecated version is written only for a deprecated type.
        if (focus_event.getSource() == m_local_name)
            changeTypeName( m_string_selection_type, m_local_name, getMainWindow() );
        else if (focus_event.getSource() == m_available_since_version)
            m_string_selection_type.setAvailableSinceVersion( m_available_since_version.getText() );
        else if (focus_event.getSource() == m_deprecated_since_version && m_string_selection_type.isDeprecated())
            m_string_selection_type.setDeprecatedSinceVersion( m_deprecated_since_version.getText() );
        else if (focus_event.getSource() == m_documentation)
            m_string_selection_type.setDocumentation( m_documentation.getText() );
        else
            return;
        
        // Refresh so the widgets show the values as stored and their changed-property highlights.
        updatePanel();
    }

    /**
     * Returns the validation state icon for the given validation state.
     * @param validation_state The validation state to return the icon for.
     * @return The icon. The "unknown" icon for any state other than 1, 2 and 3.
     */
    private Icon getValidationStateIcon( byte validation_state )
    {
        // All icons are requested at size 24.
        ResourceLoader resource_loader = getResourceLoader();

        // States 1, 2 and 3 map to their own icons; any other value, such as the 0 used when no
        // item is shown, gets the unknown icon.
        switch (validation_state)
        {
            case 1:
                return resource_loader.getIcon( "invalid", 24 );
            case 2:
                return resource_loader.getIcon( "valid_unknown", 24 );
            case 3:
                return resource_loader.getIcon( "valid_valid", 24 );
            default:
                return resource_loader.getIcon( "unknown", 24 );
        }
    }
}
