/*
 * Shows a field that refers to a related instance, for field type codes 18 and 19, as a null label
 * or a label with the instance's name. For those types it adds a navigate button and a nested
 * AttributeListPanel that shows the instance's attributes. setValue, presetInitialValue and the
 * DELETE_INSTANCE command switch between the two labels and report each switch through
 * notifyCurrentComponentExchanged. m_instance is shared by value reads, name display, navigation
 * and deletion. As parent of the nested field controllers, it passes their selection changes
 * upward through subSelectionChanged. Expansion state is saved and restored as one '+' or '-'
 * character.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationType;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.Value;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

class ValueStructurePanelController
        extends DetailsValueFieldController
        implements ParentValueFieldController
{
    /**
     * Shows the instance's displayed name or common name, depending on
     * m_show_instance_displayed_name.
     */
    private JLabel                      m_structure_label = null;
    /**
     * Null for field types other than 18 and 19, so every use of it is null-checked.
     */
    private JButton                     m_navigate_button = null;
    /**
     * Seeded from the view preferences in the constructor. updateValueRepresentation later
     * compares it with the current preference to detect a change.
     */
    private boolean                     m_show_instance_displayed_name = true;
    /**
     * Set by setValue and presetInitialValue, and cleared when the value becomes null or the
     * instance is deleted.
     */
    private Instance                    m_instance = null;  // TODO: Use in set also (and scalar reference?)

    /**
     * Shared by all instances of this class; when true, the selection methods trace their calls to
     * standard output.
     */
    static boolean                      s_debug_selection_state = false;


    ValueStructurePanelController( ParentValueFieldController parent,
                                   DataTypeDescriptor         type_descriptor )
    {
        super( parent, type_descriptor );

        m_show_instance_displayed_name =
                type_descriptor.getViewPreferences().m_instance_selection_show_instance_displayed_names;

        initializeComponents();
    }


    void setEditable( boolean editable )
    {
        setDetailsComponentEditable( editable );
    }


    void setDetailsComponentEditable( boolean editable )
    {
        if (m_details_component != null) {
            ((AttributeListPanel)m_details_component).setEditable( editable );
        }
    }


    JButton getNavigateButton()
    {
        return m_navigate_button;
    }


    boolean areDetailsExpandable()
    {
        return true;
    }


    private void initializeComponents()
    {
        initializeNullLabel();

        m_structure_label = new JLabel();
        m_structure_label.setBorder( BorderFactory.createEtchedBorder() );
        m_structure_label.addMouseListener( this );

        initializeExpandButton();
        
        // The navigate button and the details panel exist only for type codes 18 and 19, so other
        // field types get just the two labels and the expand button.
        if ((m_type.getType() == 18) || (m_type.getType() == 19)) {
            initializeNavigateButton();
        }

        initializeDetailsComponent();
    }


    private void initializeNavigateButton()
    {
        m_navigate_button =
                new JButton( getMainServiceProvider().getResourceLoader().getIcon( "filled_black_arrow_right", 12 ));

        Border primary = BorderFactory.createLineBorder( Color.gray, 1 );
        Border empty = BorderFactory.createEmptyBorder( 2, 2, 2, 2 );

        // Draws a 1-pixel gray line around 2 pixels of padding. Clicks send GO_TO_INSTANCE to this
        // controller, which handles it in dispatchActionCommand.
        m_navigate_button.setBorder( new CompoundBorder( primary, empty ));
        m_navigate_button.setToolTipText( "Go to instance" );
        m_navigate_button.setActionCommand( "GO_TO_INSTANCE" );
        m_navigate_button.addActionListener( this );
    }


    private void initializeDetailsComponent()
    {
        if ((m_type.getType() == 18) || (m_type.getType() == 19)) {
            initializeExpandButton();

            // The nested panel lists the attributes of the relation's target class and is filled
            // later by setInstance.
            de.prineza.yas.db.osp.Class target_class =
                                    ((RelationType)m_type).getTargetClass();

            m_details_component =
                new AttributeListPanel( getEditorComponent(),
                                        getInstanceViewPanel(),
                                        this,
                                        target_class,
                                        getViewPreferences() );

            // Unlike in the set controller, the panel's visibility is not set here;
            // updateExpansionComponentsVisibility decides it later.
            setDetailsComponentEditable( isContextEditable() );
        }
    }


    String getExpandCommandDescription( String command )
    {
        if (command.equals( "EXPAND" )) {
            return "Show structure";
        }

        return "Hide structure";
    }


    /**
     * Writes one character, '+' when expanded and '-' when collapsed, which restoreExpansionState
     * reads back in the same order.
     */
    void recordExpansionState( StringBuilder sb )
    {
        sb.append( isExpanded() ? '+' : '-' );
    }


    void restoreExpansionState( BufferedReader br )
        throws IOException
    {
        int ch = br.read();  // should be '+' or '-'

        if (ch == -1) {
            System.out.println( "ERROR: ValueStructurePanelController"
                                + "::restoreExpansionState()" );
            System.out.println( "       Unexpected end of buffer!" );
            throw new RuntimeException();
        }

        if (ch == '+') {
            setExpanded( true, false );
        }
        else if (ch == '-') {
            setExpanded( false, false );
        }
        else {
            System.out.println( "Unexpected character '"
                                + (char)ch + "'" );
            // Rewinds to the last mark so the error output shows the buffer from the start of this
            // entry. If the reader was never marked, BufferedReader.reset throws an IOException
            // instead.
            br.reset();
            System.out.println( "ERROR: ValueSetPanelController"
                                + "::restoreExpansionState()" );
            System.out.println( "       Expected: '+' or '-'" );
            System.out.println( "       Buffer: "
                                + br.readLine() );
            throw new RuntimeException();
        }

        // Marks the position just past this controller's character so the next controller can
        // rewind to it on error.
        br.mark( 2 );
    }


    void setValue( Value value )
    {
        JComponent previous = m_current_component;

        if (value == null || value.isNull()) {
            if (m_current_component != m_null_label) {
                m_current_component = m_null_label;
                notifyCurrentComponentExchanged( previous,
                                                 m_current_component );
           }

            m_is_value_null = true;
            // Clearing the instance here means navigation and deletion no longer point at the old
            // instance.
            m_instance = null;
            updateExpansionComponentsVisibility();  // Hide expand button (+/-)

            // Disable 'navigate' button (arrow to right)
            if (m_navigate_button != null) {
                m_navigate_button.setVisible( false );
            }
        }
        else {
            m_is_value_null = false;

            // Validate value type
            int value_type = value.getType();
            
            // Only values with type codes 18 or 19 are accepted, and the cast to RelationValue
            // below relies on this check.
            if (value_type != 18 && value_type != 19) {

                throw new RuntimeException( "INTERNAL ERROR: " + this
                                            + "::setValue(" + value + ") /"
                                            + " value parameter has unexpected"
                                            + " data type" );
            }

            // Switch to displaying the structure label (notified below)
            m_current_component = m_structure_label;

            // Disable notifications during atomic display update!
            boolean actions_enabled = actionsEnabled();
            // Actions are disabled only if they were enabled before, so the finally block restores
            // the caller's setting and does not force it on.
            if (actions_enabled) {
                enableActions( false );
            }

            try {
                m_instance = ((RelationValue)value).getInstance();

                // Primitive /simple' solution first...
                String representation =
                                m_show_instance_displayed_name
                                    ? m_instance.getDisplayedName()
                                    : m_instance.getCommonName();

                // The text follows the same name choice that getValueRepresentation and
                // updateValueRepresentation use.
                m_structure_label.setText( representation );

                // Update visibility of 'navigate' button
                if (m_navigate_button != null) {
                    updateNavigationButtonVisibility();  // TODO: Rename! / Also: ValueReferenceController
                }
            }
            finally {
                // Re-enable actions.
                if (actions_enabled) {
                    enableActions( true );
                }
            }

            // When there is no details panel, no nested attributes are shown and the expand button
            // is not refreshed.
            if (m_details_component != null) {
                ((AttributeListPanel)m_details_component).setInstance( m_instance );
                updateExpansionComponentsVisibility();  // Update visibility of expand button (+/-)
            }

            // No event is sent when the structure label was already current, for example when one
            // non-null value replaces another.
            if (previous == m_current_component)
                return;

            notifyCurrentComponentExchanged( previous,
                                             m_current_component );
        }
    }


    String getValueRepresentation()
    {
        // Requires a non-null value, because the name is read from m_instance.
        return m_show_instance_displayed_name
                    ? m_instance.getDisplayedName() : m_instance.getCommonName();
    }


    Value getValue()
    {
        if (m_is_value_null) {
            return null;      // TODO
        }

        int field_type = m_type.getType();

        // Both checks return null: the first for a null field, the second for a field type other
        // than 18 or 19.
        if ((field_type != 18) && (field_type != 19)) {
            return null;      // TODO
        }

        if (m_instance == null) {
            // NOTE: Empty struct should be represented by empty attribute list panel!
            System.out.println( "INTERNAL ERROR: " + this
                                    + "+::getValue() / instance is null" );
            return null;
        }

        // Wraps the instance that is currently shown, not a copy of it.
        return RelationValue.createRelationValueToAggregatedInstance( m_instance );
    }


    void processActionEvent( ActionEvent aev )
    {
        Object source = aev.getSource();
        String command = aev.getActionCommand();

        dispatchActionCommand( command );
    }


    void processMouseClickedEvent( MouseEvent mev )
    {
        if (checkPopupMenu( mev ))
            return;

        if (mev.getClickCount() == 2) {

            // Actions are disabled and exchange notification is switched on only while
            // setInitialValue runs, and the finally block restores both even if it throws.
            if ((m_current_component == m_null_label) && isContextEditable()) {
                enableActions( false );
                enableCurrentComponentExchangedNotification( true );

                try {
                    setInitialValue();
                }
                finally {
                    enableCurrentComponentExchangedNotification( false );
                    enableActions( true );
                }
            }

            // TODO: What about editable context?
            else if (m_current_component == m_structure_label) {

                if (isExpanded()) {
                    dispatchActionCommand( "COLLAPSE" );

                } else {
                    dispatchActionCommand( "EXPAND" );
                }
            }
        }
    }


    void processMousePressedEvent( MouseEvent mev )
    {
        // Popups are checked on press, release and click, because MouseEvent.isPopupTrigger is
        // true on different events on different platforms.
        checkPopupMenu( mev );
    }


    void processMouseReleasedEvent( MouseEvent mev )
    {
        checkPopupMenu( mev );
    }


    private boolean checkPopupMenu( MouseEvent mev )
    {
        // Returns true for every popup trigger, so mouseClicked stops processing the event even
        // when no menu is built.
        if (!mev.isPopupTrigger()) {
            return false;  // not a popup trigger
        }

        JPopupMenu popup = null;

        // With an instance shown, types 18 and 19 offer going to and deleting it, plus expand and
        // collapse when the field is expandable; other types get only the set-null item.
        if (m_current_component == m_structure_label) {
            popup = new JPopupMenu();

            if (m_type.getType() == 18 || m_type.getType() == 19) {

                JMenuItem go_menu_item = new JMenuItem( "Go to instance" );
                go_menu_item.setActionCommand( "GO_TO_INSTANCE" );
                go_menu_item.addActionListener( this );
                go_menu_item.setEnabled( true );
                popup.add( go_menu_item );

                JMenuItem delete_menu_item = new JMenuItem( "Delete instance" );
                delete_menu_item.setActionCommand( "DELETE_INSTANCE" );
                delete_menu_item.addActionListener( this );
                delete_menu_item.setEnabled( true );
                popup.add( delete_menu_item );

                if (isFieldExpandable()) {
                    popup.addSeparator();
                    addExpandCollapseMenuItems( popup );
                }
            }
            else {
                addSetNullMenuItem( popup );
            }
        }
        else if (m_current_component == m_null_label) {
            popup = new JPopupMenu();

            // On a null field, types 18 and 19 cannot be edited in place, so "Create instance" is
            // their only entry.
            if (m_type.getType() != 18 && m_type.getType() != 19) {
                addEditValueMenuItem( popup );
            }

            JMenuItem create_menu_item = new JMenuItem( "Create instance" );
            create_menu_item.setActionCommand( "CREATE_INSTANCE" );
            create_menu_item.addActionListener( this );
            create_menu_item.setEnabled( true );
            popup.add( create_menu_item );
        }

        if (popup != null) {
            popup.show( mev.getComponent(),
                        mev.getX(),
                        mev.getY() );
        }

        return true;
    }


    boolean dispatchActionCommand( String command )
    {
        // The superclass handles shared commands such as EXPAND and COLLAPSE first; only the three
        // instance commands are handled here.
        if (super.dispatchActionCommand( command )) {
            return true;
        }

        if (command.equals( "GO_TO_INSTANCE" )) {
            // Passes m_instance to the editor for selection; the menu item and the button are
            // offered only while an instance is shown.
            getEditorComponent().setSelectInstance( m_instance );
            return true;
        }
        
        if (command.equals( "CREATE_INSTANCE" )) {
            setInitialValue();

            return true;
        }
        
        if (command.equals( "DELETE_INSTANCE" )) {
            // Deletes the instance itself, not just this field's link to it, and then returns the
            // field to the null state.
            m_instance.delete();

            m_instance = null;
            // The null flag is set before the visibility updates, which check isValueNull, so the
            // navigate and expand buttons hide.
            m_is_value_null = true;
            updateNavigationButtonVisibility();
            updateExpansionComponentsVisibility();
            {
                JComponent previous = m_current_component;
            
                m_current_component = m_null_label;

                try {
                    notifyCurrentComponentExchanged( previous, m_current_component );
                }
                catch (Throwable e) {
                    throw e;
                }
                // TODO: Cleanup state???
            }
            // The descriptor is notified only after the null label has been swapped in.
            notifyDescriptor( this, true );

            return true;
        }
        
        throw new RuntimeException( "INTERNAL ERROR: unexpected"
                                    + " command '" + command + "'" );
    }


    void setComponentExpanded( boolean expanded,
                               boolean automatically )
    {
        if (!automatically)
            return;

        if (expanded) {
            ((AttributeListPanel)m_details_component).expandValues();
        }
        else {
            ((AttributeListPanel)m_details_component).collapseValues();
        }
    }


    void presetInitialValue( boolean restore_attributes )
    {
        // Define & initialize instance
        m_instance = ((RelationType)m_type).getTargetClass().createInstance( getInstance() );

        // View instance
        String representation =
                        m_show_instance_displayed_name
                                ? m_instance.getDisplayedName()
                                : m_instance.getCommonName();

        m_structure_label.setText( representation );

        m_is_value_null = false;

        if (m_details_component != null) {
            ((AttributeListPanel)m_details_component).setInstance( m_instance );
        }

        // A notification is always sent here, even if the structure label was already current.
        JComponent previous = m_current_component;  // Usually 'null representation label'
        m_current_component = m_structure_label;

        try {
            notifyCurrentComponentExchanged( previous,
                                             m_current_component );
        }
        catch (Throwable e) {
            throw e;
        }
        // TODO: Cleanup state???

        setExpanded( true, false );
    }


    void updateValueRepresentation()
    {
        boolean show_instance_displayed_name =
                    getViewPreferences().m_instance_selection_show_instance_displayed_names;

        // Anything to do at all?
        if (show_instance_displayed_name == m_show_instance_displayed_name)
            return;

        m_show_instance_displayed_name = show_instance_displayed_name;

        int field_type = m_type.getType();

        if ((field_type == 18)
                || (field_type == 19)) {

            // Anything to display at all?
            if (m_current_component == m_structure_label) {
                String representation =
                                m_show_instance_displayed_name
                                    ? m_instance.getDisplayedName()
                                    : m_instance.getCommonName();

                m_structure_label.setText( representation );
            }
        }

        // Continue recursively:
        if (m_details_component != null) {  // != null: implies field type 'structure' or 'reference'
            ((AttributeListPanel)m_details_component).updateValueRepresentation();
        }
    }


    /**
     * Refreshes this field's buttons first, then has the nested panel invalidate and recompute its
     * own buttons.
     */
    void updateGeneralButtonVisibility()
    {
        updateNavigationButtonVisibility();  // TODO: Rename to 'update...IndependentButtonVisibility()'
        updateExpansionComponentsVisibility();  // TODO: Rename to 'update...DependentButtonVisibility()'

        // Continue recursively:
        if (m_details_component != null) {
            ((AttributeListPanel)m_details_component)
                                        .invalidateGeneralButtonVisibility();

            // Update expand button (+/-) (visibility)
            ((AttributeListPanel)m_details_component).updateGeneralButtonVisibility(); // TODO: Rename (yes: AttributeListPanel)
        }
    }


    void updateNavigationButtonVisibility()
    {
        if (m_navigate_button != null) {
            // The button shows only for a non-null value when aggregation_display_policy is 1.
            boolean visible = !isValueNull() &&
                                (getViewPreferences().m_aggregation_display_policy
                                    == 1);

            m_navigate_button.setVisible( visible );  // Pfeil nach rechts
        }
    }


    void updateExpansionComponentsVisibility()
    {
        // TODO: Mechanism beklopt! (i.e. plus/minus button should only
        //       be re-set if user wishes to modify it's state!!!)
// TODO: Adapt to new policy!
        int field_type = m_type.getType();

        if ((field_type == 18) || (field_type == 19)) {
            JButton expand_button = getExpandButton();

            if (expand_button != null) {
                // The expand button and the details need aggregation_display_policy 0, while the
                // navigate button needs 1. So navigation and inline expansion are never offered
                // together.
                expand_button.setVisible( !isValueNull()
                                    && getViewPreferences().m_show_expand_collapse_buttons
                                    && (getViewPreferences().m_aggregation_display_policy
                                                            == 0) );
            }

            if (m_details_component != null) {
                // The details are shown only when the field is expanded, the value is non-null and
                // the policy is 0, whatever the expand button's visibility.
                boolean visible = isExpanded() && !isValueNull()
                                        && (getViewPreferences().m_aggregation_display_policy
                                                            == 0);

                m_details_component.setVisible( visible );
            }
        }
    }


    /**
     * Child component exchanges need no handling at this level.
     */
    public void currentComponentExchanged( JComponent previous,
                                           JComponent new_component )
    {
    }


    public String getDataPathIdentifier( boolean add_class_name,
                                         boolean long_identifier )
    {
        StringBuilder buffer = new StringBuilder();

        // Passing null as the child gives the path of this field alone.
        getDataPathIdentifier( add_class_name,
                               long_identifier,
                               null,  // without child
                               buffer );

        return buffer.toString();
    }


    public void getDataPathIdentifier( boolean add_class_name,
                                       boolean long_identifier,
                                       ValueFieldController most_nested_child,
                                       StringBuilder buffer )
    {
        // most_nested_child is not passed on; the superclass builds the path from this field
        // alone.
        super.getDataPathIdentifier( add_class_name,
                                     long_identifier,
                                     buffer );
    }


    void dumpSelectionStates( String parent_access )
    {
        // A state of 0 prints nothing and does not descend into the nested panel.
        if (m_selection_state == 0)
            return;  // don't dump hierarchy

        // The path grows by ".PART" at each structure level; for example, parent "ROOT" gives
        // "ROOT.PART".
        String access = parent_access + ".PART";

        System.out.println( access + "   : " + m_selection_state );
        ((AttributeListPanel)m_details_component).dumpSelectionStates( access );
    }


    protected void setSubControllersSelected( boolean selected )
    {
        if (s_debug_selection_state) {
            System.out.println( "ValueStructurePanelController::setSubControllersSelected(" + selected + ")" );
        }

        // Propagate to all sub selection items!
        ((AttributeListPanel)m_details_component).setSelected( selected );
    }


    public void subSelectionChanged( PseudoValueFieldController controller,
                                     byte previous,
                                     byte new_state )
                                                // REMARK: 'controller' might be not needed at all ;-)
    {
        if (s_debug_selection_state) {
            System.out.println( "ValueStructurePanelController::subSelectionChanged("
                                + previous + "," + new_state + ")" );
        }

        // The child's previous state is replaced with this controller's own state, so the parent
        // sees this field's transition. For example, with own state 1 and a child change from 0 to
        // 2, the parent gets 1 to 2.
        previous = m_selection_state;
        m_selection_state = new_state;

        if (s_debug_selection_state) {
            System.out.println( "    " + previous + " => " + m_selection_state
                                + " / ValueStructurePanelController::subSelectionChanged()" );
        }

        getParentController().subSelectionChanged( this, previous, m_selection_state );
    }


    void selectionChanged( byte previous, byte new_state )
    {
        // This controller's selection changes only through subSelectionChanged and
        // promotePreselectedToSelected; any direct call throws.
        throw new RuntimeException( "GOTCHA!!!" );
    }


    public byte promotePreselectedToSelected()
    {
        // Propagate to all sub selection items!
        m_selection_state =
                ((AttributeListPanel)m_details_component).promotePreselectedToSelected();

        return m_selection_state;
    }


    void copyValueSelection( ValueSelection selection )
    {
        // Copying is allowed only in selection state 1; any other state throws.
        if (m_selection_state != 1) {
            throw new RuntimeException( "INTERNAL ERROR: unexpected"
                                        + " selection state" );
        }

        // This controller joins the anchor path before the nested panel adds its content.
        selection.addFieldControllerToAnchorPath( this );

        ((AttributeListPanel)m_details_component).copyValueSelection( selection );
    }


    Value getCopyOfValueStructure( boolean copy_values )
    {
        int type = m_type.getType();

        if (type != 18 && type != 19) {
            return null;
        }

        // Unlike getValue, a null field gives an empty RelationValue here rather than null.
        if (m_is_value_null) {
            return new RelationValue();  // return empty struct
        }

        if (m_instance == null) {
            // NOTE: Empty struct should be represented by empty attribute list panel!
            System.out.println( "INTERNAL ERROR: " + this
                                + "+::getCopyOfValueStructure() / instance is null" );
            return null;
        }

        // Create 'instance' (i.e. complex value)
        Instance sub_instance =
                            m_instance.getSchemaClass().createTemporaryInstance();

        // Build up complex value structure and return in wrapper
        ((AttributeListPanel)m_details_component).getCopyOfValueStructure(
                                                            sub_instance,
                                                            copy_values );

        return RelationValue.createRelationValueToAggregatedInstance( sub_instance );
    }


    public String toString()
    {
        return "ValueStructurePanelController["
               + getAttribute().getName() + "]";
    }
}
