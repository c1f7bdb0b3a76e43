/*
 * Shows one enumeration type as a form of labelled controls and writes the user's edits back into
 * that type. Setting an item or changing editability runs updatePanel. It copies every property
 * from the model into the controls, reloads the value table through its controller, decides which
 * controls accept input and reapplies highlighting. Text edits are committed when a field loses
 * focus, or when syncBackChanges replays that focus loss for the field that last had focus.
 * Checkbox and status combo edits are committed at once by action events, and each commit
 * refreshes the panel. A validation error passed to highlightValidationError stays stored and is
 * highlighted again on every refresh.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.ModelItem;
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The panel listens to focus events from its own text fields and from the value table controller,
 * and handles key and action events through the handlers it overrides; m_component_with_focus
 * connects the focus handlers to syncBackChanges.
 */
@SuppressWarnings("serial")
class EnumerationTypeViewPanel extends ItemViewPanel implements FocusListener
{
    // the editor component hosting this panel
    private ModelEditorComponent m_model_editor_component;

    // model of the enumeration type to be rendered
    private EnumerationType m_enum_type = null;

    // the validation error that is to be highlighted
    private ValidationError m_current_validation_error = null;

    // flag indicates if the view panel is in the editable mode
    private boolean m_editable = false;

    // controls of the view panel and their labels

    private JLabel m_validation_state_label;

    /**
     * Labels that can be highlighted are fields because highlightProperties passes each one to
     * highlightProperty together with its control; the Category, Full name and Values labels stay
     * local since they are never highlighted.
     */
    private JLabel m_local_name_label;

    private JLabel m_cm_status_label;

    private JLabel m_available_since_version_label;

    private JLabel m_deprecated_since_version_label;

    private JLabel m_documentation_label;

    /**
     * Typed characters are filtered by blockIllegalNameCharacter, and the text is committed
     * through changeTypeName when the field loses focus.
     */
    private JTextField m_local_name;

    /**
     * Never made editable; it only shows the full name read from the model.
     */
    private JTextField m_full_name;

    /**
     * Taken from the controller rather than built here; its enabled state follows the panel's
     * editability.
     */
    private JTable m_enum_value_table;

    /**
     * Supplies the table and its button panel, loads the values from the enumeration type and
     * saves them back into it.
     */
    private EnumerationValueTable m_enum_value_table_controller;

    private JScrollPane m_enum_value_scrollpane;

    private JCheckBox m_case_sensitive;

    private JCheckBox m_export_literals_to_parent_scope;

    /**
     * Items are the names in s_cm_status_names; the model's byte status is shown by selecting the
     * string from cmStatusToString and read back with cmStatusFromString.
     */
    private JComboBox<String> m_cm_status_combobox;

    private JTextField m_available_since_version;

    /**
     * Editable only when the panel is editable and the type is deprecated.
     */
    private JTextField m_deprecated_since_version;

    /**
     * The area sits inside a scroll pane and is the only control spanning two columns.
     */
    private JTextArea m_documentation;

    // this field holds the component that currently has the focus
    private Component m_component_with_focus;

    /**
     * Creates a new instance of a view for enumeration types.
     * 
     * @param main_service_provider the main service provider
     */
    EnumerationTypeViewPanel(MainServiceProvider main_service_provider, ModelEditorComponent editor_component)
    {
        super(main_service_provider);
        // Must be assigned before init runs, because init asks the editor component whether the
        // validation icon is shown.
        m_model_editor_component = editor_component;
        init();
    }

    /**
     * Initializes the GUI.
     */
    private void init()
    {
        // Labels go in column 0, their controls in column 1 and the validation icon in column 3;
        // each block below advances gbc.gridy by one row unless it shares the row of the block
        // before.
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;

        m_validation_state_label = new JLabel();
        m_validation_state_label.setVisible(m_model_editor_component.isValidationStatusIconEnabled());
        gbc.gridx = 3;
        // gridy starts as RELATIVE, which is -1, so adding 1 puts the icon in row 0; the Category
        // block does not advance gridy, so it shares row 0 with the icon.
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_validation_state_label, gbc);
        add(m_validation_state_label);

        JLabel label = new JLabel("Category: ");
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(label, gbc);
        add(label);
        // The category text is fixed and has no listener, so it never changes after construction.
        JTextField text = createTextField("Enumeration type");
        text.setEditable(false);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(text, gbc);
        add(text);

        m_local_name_label = new JLabel("Local name: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_local_name_label, gbc);
        add(m_local_name_label);
        m_local_name = createTextField(20);
        m_local_name.setEditable(false);
        // The focus listener records this field as focused and commits its text when focus leaves
        // it.
        m_local_name.addFocusListener(this);
        m_local_name.addKeyListener(this);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(m_local_name, gbc);
        add(m_local_name);

        label = new JLabel("Full name: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(label, gbc);
        add(label);
        m_full_name = createTextField(40);
        m_full_name.setEditable(false);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(m_full_name, gbc);
        add(m_full_name);

        m_case_sensitive = new JCheckBox("Case-sensitive");
        // Enabled here only until the first updatePanel, which disables it unless the panel is
        // editable.
        m_case_sensitive.setEnabled(true);
        m_case_sensitive.addActionListener(this);
        gbc.gridx = 1;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_case_sensitive, gbc);
        add(m_case_sensitive);

        m_export_literals_to_parent_scope = new JCheckBox("Export to parent scope");
        m_export_literals_to_parent_scope.setEnabled(true);
        m_export_literals_to_parent_scope.addActionListener(this);
        m_export_literals_to_parent_scope.setToolTipText("Export literals as constants to parent scope");
        gbc.gridx = 1;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_export_literals_to_parent_scope, gbc);
        add(m_export_literals_to_parent_scope);

        label = new JLabel("Values: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(label, gbc);
        add(label);
        // The panel listens to the controller's focus events, so focus moving into or out of the
        // table reaches the same handlers as the text fields.
        m_enum_value_table_controller = new EnumerationValueTable(getMainServiceProvider());
        m_enum_value_table_controller.addFocusListener(this);
        m_enum_value_table = m_enum_value_table_controller.getTable();
        // Stays disabled until updatePanel finds the panel editable.
        m_enum_value_table.setEnabled(false);
        m_enum_value_scrollpane = new JScrollPane(m_enum_value_table);
        gbc.gridx = 1;
        // The table goes one row below the Values label in column 1, so the label is alone in its
        // row.
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // The weights of 100 in both directions make the table share the spare space with the
        // documentation area, which uses the same weights.
        gbc.weightx = 100;
        gbc.weighty = 100;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(m_enum_value_scrollpane, gbc);
        add(m_enum_value_scrollpane);
        // gridx is still 1, so the buttons sit centred in column 1 directly under the table.
        JPanel button_panel = m_enum_value_table_controller.getButtonPanel();
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(button_panel, gbc);
        add(button_panel);

        m_cm_status_label = new JLabel("Status: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_cm_status_label, gbc);
        add(m_cm_status_label);
        m_cm_status_combobox = new JComboBox<>(s_cm_status_names);
        m_cm_status_combobox.setEditable(false);
        // Disabled until updatePanel finds the panel editable.
        m_cm_status_combobox.setEnabled(false);
        m_cm_status_combobox.addActionListener(this);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbl.setConstraints(m_cm_status_combobox, gbc);
        add(m_cm_status_combobox);

        m_available_since_version_label = new JLabel("Available since: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_available_since_version_label, gbc);
        add(m_available_since_version_label);
        m_available_since_version = createTextField(20);
        m_available_since_version.setEditable(false);
        m_available_since_version.addFocusListener(this);
        m_available_since_version.addKeyListener(this);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // A weight of 50 gives each version field half the horizontal share of the table or the
        // documentation area.
        gbc.weightx = 50;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(m_available_since_version, gbc);
        add(m_available_since_version);

        m_deprecated_since_version_label = new JLabel("Deprecated since: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_deprecated_since_version_label, gbc);
        add(m_deprecated_since_version_label);
        m_deprecated_since_version = createTextField(20);
        m_deprecated_since_version.setEditable(false);
        m_deprecated_since_version.addFocusListener(this);
        m_deprecated_since_version.addKeyListener(this);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 50;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(m_deprecated_since_version, gbc);
        add(m_deprecated_since_version);

        m_documentation_label = new JLabel("Documentation: ");
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(m_documentation_label, gbc);
        add(m_documentation_label);
        m_documentation = new JTextArea();
        m_documentation.setEditable(false);
        m_documentation.addFocusListener(this);
        m_documentation.addKeyListener(this);
        gbc.gridx = 1;
        // Spans columns 1 and 2, so it is wider than the single-column controls above it.
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 100;
        gbc.weighty = 100;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane documentation_scroll_pane = new JScrollPane(m_documentation);
        gbl.setConstraints(documentation_scroll_pane, gbc);
        add(documentation_scroll_pane);
    }

    @Override
    ModelItem getModelItem()
    {
        // Null until an item has been set.
        return m_enum_type;
    }

    @Override
    void setModelItem(ModelItem item)
    {
        // Any ModelItem that is not an EnumerationType fails this cast with a ClassCastException.
        setEnumerationType((EnumerationType) item);
    }

    /**
     * Sets the enumeration type for rendering. If the panel is in the editable mode, changes done by the user will be persisted.
     * 
     * @param model_item the enumeration type for rendering
     */
    void setEnumerationType(EnumerationType model_item)
    {
        // The stored validation error is kept; highlightProperties ignores it unless its model
        // item is the new type.
        m_enum_type = model_item;
        updatePanel();
    }

    @Override
    void updatePanel()
    {
        // Actions are switched off while the controls are refilled and switched on again only if
        // they were on at entry, so a call made while they are already off leaves them off.
        boolean actions_enabled = actionsEnabled();
        if (actions_enabled)
        {
            enableActions(false);
        }

        // These defaults are used when no item is set: empty texts, cleared boxes, status 0 and
        // validation state 0, which selects the "unknown" icon.
        byte validation_state = 0;
        String local_name = null;
        String full_name = null;
        boolean case_sensitive = false;
        boolean export_literals_to_parent_scope = false;
        boolean deprecated = false;
        String available_since_version = null;
        String deprecated_since_version = null;
        String documentation = null;
        byte cm_status = 0;
        boolean editable = m_editable;
        if (m_enum_type == null)
        {
            // With no item the panel is read-only whatever m_editable says, so no control accepts
            // input without a target.
            editable = false;
        }
        else
        {
            validation_state = m_enum_type.getValidationState();
            local_name = m_enum_type.getLocalName();
            full_name = m_enum_type.getFullName();
            case_sensitive = m_enum_type.isCaseSensitive();
            export_literals_to_parent_scope = m_enum_type.areLiteralsExportedToParentScope();
            cm_status = m_enum_type.getCMStatus();
            deprecated = m_enum_type.isDeprecated();
            available_since_version = m_enum_type.getAvailableSinceVersion();
            deprecated_since_version = m_enum_type.getDeprecatedSinceVersion();
            documentation = m_enum_type.getDocumentation();
        }
        m_validation_state_label.setIcon(getValidationStateIcon(validation_state));
        m_local_name.setText(local_name == null ? "" : local_name);
        m_full_name.setText(full_name == null ? "" : full_name);
        m_case_sensitive.setSelected(case_sensitive);
        m_export_literals_to_parent_scope.setSelected(export_literals_to_parent_scope);
        m_cm_status_combobox.setSelectedItem(UtilityFunctions.cmStatusToString(cm_status));
        m_available_since_version.setText(available_since_version == null ? "" : available_since_version);
        // The deprecated-since text is shown only for deprecated types; for any other type the
        // field is blanked even if the model holds a value.
        if (deprecated)
        {
            m_deprecated_since_version.setText(deprecated_since_version == null ? "" : deprecated_since_version);
        }
        else
        {
            m_deprecated_since_version.setText("");
        }
        m_documentation.setText(documentation == null ? "" : documentation);
        // The controller is reloaded first, with the type even when it is null, and only then told
        // whether the table may be edited.
        m_enum_value_table_controller.loadEnumerationValues(m_enum_type);
        m_enum_value_table_controller.updatePanel(editable);
        m_local_name.setEditable(editable);
        m_case_sensitive.setEnabled(editable);
        m_export_literals_to_parent_scope.setEnabled(editable);
        m_enum_value_table.setEnabled(editable);
        m_cm_status_combobox.setEnabled(editable);
        // Example: an editable panel showing a type that is not deprecated leaves this field blank
        // and read-only.
        m_deprecated_since_version.setEditable(editable && deprecated);
        m_available_since_version.setEditable(editable);
        m_documentation.setEditable(editable);
        // now the highlighting
        highlightProperties(false);

        if (actions_enabled)
        {
            enableActions(true);
        }
    }

    @Override
    void setEditable(boolean editable)
    {
        // The panel is refreshed only when the flag really changes, so repeating the same value
        // costs nothing.
        if (m_editable != editable)
        {
            m_editable = editable;
            updatePanel();
        }
    }

    @Override
    void setFocus(int focus_to)
    {
        Component component = null;
        // The property IDs match those in highlightProperties: 1 local name, 2 documentation, 3
        // status, 4 available since, 5 deprecated since, and 8 and 9 for the two checkboxes; any
        // other ID leaves focus where it is.
        switch (focus_to)
        {
            case 1:
            {
                component = m_local_name;
                break;
            }
            case 3:
            {
                component = m_cm_status_combobox;
                break;
            }
            case 4:
            {
                component = m_available_since_version;
                break;
            }
            case 5:
            {
                component = m_deprecated_since_version;
                break;
            }
            case 2:
            {
                component = m_documentation;
                break;
            }
            case 8:
            {
                component = m_case_sensitive;
                break;
            }
            case 9:
            {
                component = m_export_literals_to_parent_scope;
                break;
            }
            default:
            {
                break;
            }
        }
        if (component != null)
        {
            // requestFocusInWindow only asks for focus, and Swing may not grant it when the window
            // is inactive.
            component.requestFocusInWindow();
        }
    }

    @Override
    boolean syncBackChanges()
    {
        if (m_component_with_focus == null)
        {
            // Nothing is recorded as focused, so there is no pending text edit to commit.
            return true;
        }
        if (m_component_with_focus == m_local_name)
        {
            // A focus-lost event is replayed for the recorded field, so its text is written to the
            // model as if the user had left it; processFocusLostEvent also clears the record and
            // refreshes the panel. Every branch returns true.
            processFocusLostEvent(new FocusEvent(m_local_name, FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_available_since_version)
        {
            processFocusLostEvent(new FocusEvent(m_available_since_version, FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_deprecated_since_version)
        {
            processFocusLostEvent(new FocusEvent(m_deprecated_since_version, FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_documentation)
        {
            processFocusLostEvent(new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_enum_value_table)
        {
            processFocusLostEvent(new FocusEvent(m_enum_value_table, FocusEvent.FOCUS_LOST));
        }
        return true;
    }

    @Override
    void highlightValidationError(ValidationError current_validation_error)
    {
        // The error stays stored and is applied again by every later updatePanel; only this call
        // passes true, so only here may the first failing field receive focus.
        m_current_validation_error = current_validation_error;
        highlightProperties(true);
    }

    /**
     * Highlights all properties as set in the model. In particular processes the validation error, if it is associated to the enumeration type
     * rendered by this panel.
     * 
     * @param focus flag passed on to the highlighting of the first property that fails validation
     */
    private void highlightProperties(boolean focus)
    {
        if (m_enum_type == null)
        {
            // Without a type nothing is highlighted, and the controls keep whatever highlighting
            // they already had.
            return;
        }
        // Both stay null when there is no error or the error belongs to another item; then only
        // the changed-property highlighting below is applied.
        Iterable<Byte> error_properties = null;
        Iterable<Byte> nested_properties = null;
        if (m_current_validation_error != null)
        {
            final ModelItem model_item = m_current_validation_error.getModelItem();
            final Object nested_object = m_current_validation_error.getNestedObject();
            // the associated model item is checked, then the error properties are extracted
            if (model_item == m_enum_type)
            {
                // An error on a nested object sends its property IDs to the value table and gives
                // the panel fields an empty list; an error on the type itself does the reverse.
                if (nested_object != null)
                {
                    error_properties = new Vector<>();
                    nested_properties = m_current_validation_error.getPropertyIDs();
                }
                else
                {
                    error_properties = m_current_validation_error.getPropertyIDs();
                    nested_properties = new Vector<>();
                }
            }
        }
        // check which properties of the model item have changed
        final boolean local_name_modified = m_enum_type.isPropertyChanged((byte) 1);
        final boolean cm_status_modified = m_enum_type.isPropertyChanged((byte) 3);
        final boolean available_since_version_modified = m_enum_type.isPropertyChanged((byte) 4);
        final boolean deprecated_since_version_modified = m_enum_type.isPropertyChanged((byte) 5);
        // Only properties 1 to 5 are checked for changes, so edits to the checkboxes or the table
        // get no changed mark here; level 2 marks a changed property and 0 an unchanged one.
        final boolean documentation_modified = m_enum_type.isPropertyChanged((byte) 2);

        // highlight name property
        highlightProperty(local_name_modified ? (byte) 2 : (byte) 0, m_local_name, m_local_name_label);
        // highlight status property
        highlightProperty(cm_status_modified ? (byte) 2 : (byte) 0, m_cm_status_combobox, m_cm_status_label);
        // highlight available since version
        highlightProperty(available_since_version_modified ? (byte) 2 : (byte) 0, m_available_since_version,
                m_available_since_version_label);
        // highlight deprecated since version
        highlightProperty(deprecated_since_version_modified ? (byte) 2 : (byte) 0,
                m_deprecated_since_version, m_deprecated_since_version_label);
        // highlight documentation
        highlightProperty(documentation_modified ? (byte) 2 : (byte) 0, m_documentation, m_documentation_label);

        // clear the highlighting of the enumeration value table before painting errors
        m_enum_value_table_controller.highlightValidationError(null, (byte) -1, null, null);
        // Both lists are always set together, so both are non-null inside; error_properties is
        // empty when the error concerns a nested object.
        if (error_properties != null || nested_properties != null)
        {
            // there is an error and it is assigned to the rendered item
            // now highlight all properties that fail validation as set in the validation error
            final Iterator<Byte> ids = error_properties.iterator();
            // Example: IDs [1, 4] with focus true pass the focus flag to the local name and then,
            // with focus now false, highlight available since without it; if the first ID were 8,
            // no field would get the flag.
            while (ids.hasNext())
            {
                switch (ids.next())
                {
                    case 1:
                    {
                        // Level 3 marks a field that failed validation and is also changed, level
                        // 1 one that only failed; either replaces the level set above.
                        highlightProperty(local_name_modified ? (byte) 3 : (byte) 1, m_local_name,
                                m_local_name_label, focus);
                        break;
                    }
                    case 3:
                    {
                        highlightProperty(cm_status_modified ? (byte) 3 : (byte) 1, m_cm_status_combobox,
                                m_cm_status_label, focus);
                        break;
                    }
                    case 4:
                    {
                        highlightProperty(available_since_version_modified ? (byte) 3
                                : (byte) 1, m_available_since_version, m_available_since_version_label, focus);
                        break;
                    }
                    case 5:
                    {
                        highlightProperty(deprecated_since_version_modified ? (byte) 3
                                : (byte) 1, m_deprecated_since_version, m_deprecated_since_version_label, focus);
                        break;
                    }
                    case 2:
                    {
                        highlightProperty(documentation_modified ? (byte) 3 : (byte) 1,
                                m_documentation, m_documentation_label, focus);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                focus = false;
            }
            if (null != m_current_validation_error.getNestedObject())
            {
                // Only the first nested ID reaches the controller, because the loop breaks after
                // one pass; an empty list skips the call and leaves the table as cleared above.
                final Iterator<Byte> labels = nested_properties.iterator();
                while (labels.hasNext())
                {
                    final byte label = labels.next();
                    m_enum_value_table_controller.highlightValidationError(m_current_validation_error, label, LIGHT_RED, RED);
                    break;
                }
            }
        }
    }

    @Override
    public void processActionEvent(ActionEvent e)
    {
        // With no type there is nothing to write into, so events are ignored.
        if (m_enum_type == null)
        {
            return;
        }
        if (e.getSource() == m_case_sensitive)
        {
            if (m_case_sensitive.isSelected() != m_enum_type.isCaseSensitive())
            { // do not set the change if it is actually unchanged to prevent property change data flood
                m_enum_type.setCaseSensitive(m_case_sensitive.isSelected());
            }
        }
        else if (e.getSource() == m_export_literals_to_parent_scope)
        {
            if (m_export_literals_to_parent_scope.isSelected() != m_enum_type.areLiteralsExportedToParentScope())
            { // do not set the change if it is actually unchanged to prevent property change data flood
                m_enum_type.setExportLiteralsToParentScope(m_export_literals_to_parent_scope.isSelected());
            }
        }
        else if (e.getSource() == m_cm_status_combobox)
        {
            // The selected string is turned back into the model's byte status before comparing.
            final byte cm_status = UtilityFunctions.cmStatusFromString((String) m_cm_status_combobox.getSelectedItem());
            if (cm_status != m_enum_type.getCMStatus())
            { // do not set the change if it is actually unchanged to prevent property change data flood
                m_enum_type.setCMStatus(cm_status);
            }
        }
        else
        {
            // Events from any other source return without a refresh.
            return;
        }
        // The refresh rereads the model and reapplies highlighting, so the changed-property marks
        // follow the new value.
        updatePanel();
    }

    /*
     * EVENT HANDLERS
     * 
     * The following event handlers react to keyboard and focus events.
     */

    @Override
    public void keyTyped(KeyEvent e)
    {
        try
        {
            // RuntimeExceptions are handed to processUnhandledException together with the event
            // instead of escaping into Swing's event dispatch; the two focus handlers below do the
            // same.
            processKeyTypedEvent(e);
        }
        catch (RuntimeException ex)
        {
            getMainServiceProvider().processUnhandledException(ex, e);
        }
    }

    /**
     * Handles keyboard events.
     * 
     * @param e the keyboard event
     */
    private void processKeyTypedEvent(KeyEvent e)
    {
        // Only the local name is filtered; the other fields accept any typed character.
        if (e.getSource() == m_local_name)
        {
            blockIllegalNameCharacter(e);
        }
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        try
        {
            processFocusGainedEvent(e);
        }
        catch (RuntimeException ex)
        {
            getMainServiceProvider().processUnhandledException(ex, e);
        }
    }

    /**
     * Handles focus gained events.
     * 
     * @param e the focus event
     */
    private void processFocusGainedEvent(FocusEvent e)
    {
        // Any registered source is recorded, including events from the table controller;
        // syncBackChanges compares its candidates against this value.
        m_component_with_focus = (Component) e.getSource();
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        try
        {
            processFocusLostEvent(e);
        }
        catch (RuntimeException ex)
        {
            getMainServiceProvider().processUnhandledException(ex, e);
        }
    }

    /**
     * Handles event focus lost events.
     * 
     * @param e the focus event
     */
    private void processFocusLostEvent(FocusEvent e)
    {
        // Cleared first, even when no type is set, so a later syncBackChanges never replays a
        // focus that is already gone.
        m_component_with_focus = null;
        if (m_enum_type == null)
        {
            return;
        }
        if (e.getSource() == m_local_name)
        {
            // The name goes through changeTypeName with the main window, not a plain setter like
            // the fields below.
            changeTypeName(m_enum_type, m_local_name, getMainWindow());
        }
        else if (e.getSource() == m_available_since_version)
        {
            // The text is stored as it stands, so clearing the field stores an empty string rather
            // than null.
            m_enum_type.setAvailableSinceVersion(m_available_since_version.getText());
        }
        else if (e.getSource() == m_deprecated_since_version)
        {
            m_enum_type.setDeprecatedSinceVersion(m_deprecated_since_version.getText());
        }
        else if (e.getSource() == m_documentation)
        {
            m_enum_type.setDocumentation(m_documentation.getText());
        }
        else if (e.getSource() == m_enum_value_table)
        {
            // The controller writes the whole table back into the type, not just the edited cell.
            m_enum_value_table_controller.saveEnumerationValues(m_enum_type);
        }
        else
        {
            // Sources that store nothing return without a refresh.
            return;
        }
        // The refresh shows the stored value and updates the changed-property highlighting.
        updatePanel();
    }

    /**
     * Returns the appropriate icon for a validation state.
     * 
     * @param validation_state the validation state
     * @return the appropriate icon
     */
    private Icon getValidationStateIcon(byte validation_state)
    {
        final ResourceLoader iconLoader = getResourceLoader();
        // States 1 to 3 map to their own 24-pixel icons; 0 and any other value fall through to
        // "unknown".
        switch (validation_state)
        {
            case 1:
            {
                return iconLoader.getIcon("invalid", 24);
            }
            case 2:
            {
                return iconLoader.getIcon("valid_unknown", 24);
            }
            case 3:
            {
                return iconLoader.getIcon("valid_valid", 24);
            }
            default:
            {
                return iconLoader.getIcon("unknown", 24);
            }
        }
    }
}
