/*
 * Shows a set-valued field either as a null label or as a label reading "Set of N elements", with
 * a hidden ValueSetPanel that the expand button reveals. setValue and presetInitialValue choose
 * which of the two labels is current and report each switch through
 * notifyCurrentComponentExchanged. Most other work is forwarded to the panel: editability, value
 * reads and copies, representation refresh, selection and button visibility. The panel is
 * registered as a listener and reports size changes through setSizeChanged. Expansion state is
 * saved and restored as one character per controller.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueSet;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

class ValueSetPanelController
        extends DetailsValueFieldController
        implements ValueCollectionPanelController,
                   ValueSetPanelListener
{
    /**
     * Shown instead of the null label whenever the value is non-null, and its text always carries
     * the element count.
     */
    private JLabel                 m_set_label = null;


    ValueSetPanelController( ParentValueFieldController parent,
                             DataTypeDescriptor         type_descriptor )
    {
        super( parent, type_descriptor );
        // The label and panel must exist before any setValue call, because setValue and
        // setSizeChanged use them without null checks.
        initializeComponents();
    }


    void setEditable( boolean editable )
    {
        setDetailsComponentEditable( editable );
    }


    void setDetailsComponentEditable( boolean editable )
    {
        // Guards against the panel not being created yet, because this runs from
        // initializeComponents and from setEditable.
        if (m_details_component != null) {
            ((ValueSetPanel)m_details_component).setEditable( editable );
        }
    }


    boolean areDetailsExpandable()
    {
        return true;
    }


    private void initializeComponents()
    {
        initializeNullLabel();

        m_set_label = new JLabel();
        m_set_label.setBorder( BorderFactory.createEtchedBorder() );
        // Mouse clicks on the label reach this controller, which routes them to
        // processMouseClickedEvent, processMousePressedEvent and processMouseReleasedEvent.
        m_set_label.addMouseListener( this );

        initializeExpandButton();

        m_details_component =
            new ValueSetPanel( this,
                               getEditorComponent(),
                               getTypeDescriptor(),
                               getViewPreferences() );

        ((ValueSetPanel)m_details_component).addListener( this );
        // Starts with the same editability as the surrounding context, and the panel stays hidden
        // until it is expanded.
        setDetailsComponentEditable( isContextEditable() );
        (m_details_component).setVisible( false );  // initially closed
    }


    String getExpandCommandDescription( String command )
    {
        if (command.equals( "EXPAND" )) {
            return "Show set elements";
        }

        return "Hide set elements";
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
        // Consumes exactly one character, the one recordExpansionState wrote for this controller.
        int ch = br.read();  // should be '+' or '-'

        if (ch == -1) {
            System.out.println( "ERROR: ValueSetPanelController"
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
            // controller's entry. If the reader was never marked, BufferedReader.reset throws an
            // IOException instead.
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

        // A Java null and a Value that reports isNull are treated the same way, as an empty field.
        if (value == null || value.isNull()) {
            if (m_current_component != m_null_label) {
                m_current_component = m_null_label;
                // Listeners are notified only when the shown component actually changes, so
                // repeated null values produce no event.
                notifyCurrentComponentExchanged( previous,
                                                 m_current_component );
            }

            m_is_value_null = true;

            // Update visibility of expand button (+/-)
            updateExpansionComponentsVisibility();
        }
        else {
            m_is_value_null = false;

            // The value is cast to ValueSet here, so any other non-null Value type fails with
            // ClassCastException.
            setSizeChanged( ((ValueSet)value).getSize() );

            ((ValueSetPanel)m_details_component).setValue( (ValueSet)value );

            // Update visibility of expand button (+/-)
            updateExpansionComponentsVisibility();

            // Switch to displaying the set label
            if (m_current_component != m_set_label) {
                m_current_component = m_set_label;
                notifyCurrentComponentExchanged( previous,
                                                 m_current_component );
            }
        }
    }


    String getValueRepresentation()
    {
        // Callers always get null, because the field's text comes from the set label rather than
        // from a string representation.
        return null;  // always null
    }


    Value getValue()
    {
        if (m_is_value_null) {
            return null;
        }

        // Falls back to a new empty set when no panel exists; this is distinct from the null
        // return for a null value.
        if (m_details_component == null) {
            return new ValueSet();
        }

        return ((ValueSetPanel)m_details_component).getValueSet();
    }


    void processActionEvent( ActionEvent aev )
    {
        Object source = aev.getSource();
        String command = aev.getActionCommand();

        dispatchActionCommand( command );
    }


    void processMouseClickedEvent( MouseEvent mev )
    {
        // A popup trigger consumes the click, so no double-click handling follows it.
        if (checkPopupMenu( mev ))
            return;

        if (mev.getClickCount() == 2) {

            if ((m_current_component == m_null_label) && isContextEditable()) {
                enableActions( false );
                // Actions are disabled and exchange notification is switched on only while
                // setInitialValue runs, and the finally block restores both even if it throws.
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
            else if (m_current_component == m_set_label) {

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


    /**
     * Returns true for every popup trigger, even when no menu is built because the current
     * component is neither label.
     */
    private boolean checkPopupMenu( MouseEvent mev )
    {
        if (!mev.isPopupTrigger()) {
            return false;  // not a popup trigger
        }

        JPopupMenu popup = null;

        if (m_current_component == m_set_label) {
            popup = new JPopupMenu();
            addSetNullMenuItem( popup );
            popup.addSeparator();
            addExpandCollapseMenuItems( popup );
        }
        else if (m_current_component == m_null_label) {
            popup = new JPopupMenu();
            addEditValueMenuItem( popup );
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
        // Every command must be handled by the superclass, because this class adds none of its own
        // and rejects anything left over.
        if (super.dispatchActionCommand( command )) {
            return true;
        }

        throw new RuntimeException( "INTERNAL ERROR: unexpected"
                                    + " command '" + command + "'" );
    }


    void setComponentExpanded( boolean expanded,
                               boolean automatically )
    {
        // Only automatic expansion changes are forwarded to the panel; calls with automatically
        // false return without touching it.
        if (!automatically)
            return;

        if (expanded) {
            ((ValueSetPanel)m_details_component).expandValues();
        }
        else {
            ((ValueSetPanel)m_details_component).collapseValues();
        }
    }


    void presetInitialValue( boolean restore_attributes )
    {
        // Makes the field a new, empty, non-null set. Unlike setValue, it notifies listeners even
        // if the set label was already current.
        JComponent previous = m_current_component;

        // Writes "Set of 0 elements" directly, without waiting for a callback from the panel.
        setSizeChanged( 0 );

        m_is_value_null = false;
        m_current_component = m_set_label;
        // TODO: Disable actions?
        ((ValueSetPanel)m_details_component).setValue( new ValueSet() );

        // Update visibility of expand button (+/-)
        updateExpansionComponentsVisibility();

        notifyCurrentComponentExchanged( previous,
                                         m_current_component );
    }


    public void updateValueRepresentation()
    {
        // A null field has no elements to redraw, so the panel is left as it is.
        if (m_is_value_null) {
            return;
        }

        ((ValueSetPanel)m_details_component).updateValueRepresentation();
    }


    public void setSizeChanged( int size )
    {
        // Only a count of 1 takes the singular: 1 gives "Set of 1 element", while 0 or 3 give "Set
        // of 0 elements" or "Set of 3 elements".
        if (size == 1) {
            m_set_label.setText( "Set of " + size + " element" );
        }
        else {
            m_set_label.setText( "Set of " + size + " elements" );
        }
    }


    void updateGeneralButtonVisibility()
    {
        updateExpansionComponentsVisibility();

        // Continue recursively:
        ((ValueSetPanel)m_details_component).updateGeneralButtonVisibility();
    }


    void dumpSelectionStates( String parent_access )
    {
        // A state of 0 prints nothing and does not descend into the panel.
        if (m_selection_state == 0)
            return;  // don't dump hierarchy

        // The path grows by ".SET" at each set level; for example, parent "ROOT" with state 1
        // prints "ROOT.SET   : 1".
        String access = parent_access + ".SET";

        System.out.println( access + "   : " + m_selection_state );
        ((ValueSetPanel)m_details_component).dumpSelectionStates( access );
    }


    protected void setSubControllersSelected( boolean selected )
    {
        ((ValueSetPanel)m_details_component).setSelected( selected );
    }


    void selectionChanged( byte previous, byte new_state )
    {
        m_selection_state = new_state;

        // Passes both the old and the new state up, so the parent can update its own selection
        // state.
        getParentController().subSelectionChanged( this, previous,
                                                   new_state );
    }


    public byte promotePreselectedToSelected()
    {
        // Propagate to all sub selection items!
        m_selection_state =
                ((ValueSetPanel)m_details_component).promotePreselectedToSelected();

        return m_selection_state;
    }


    void copyValueSelection( ValueSelection selection )
    {
        // Copying is allowed only in selection state 1; any other state throws.
        if (m_selection_state != 1) {
            throw new RuntimeException( "INTERNAL ERROR: unexpected"
                                        + " selection state" );
        }

        // This controller joins the anchor path before the panel adds its content, so the path
        // runs from the outer field to the inner ones.
        selection.addFieldControllerToAnchorPath( this );

        ((ValueSetPanel)m_details_component).copyValueSelection( selection );
    }


    Value getCopyOfValueStructure( boolean copy_values )
    {
        if (m_is_value_null) {
            return null;      // TODO
        }

        if (m_details_component == null) {
            return new ValueSet();
        }

        // Whether element values are copied is decided by copy_values, which is passed straight to
        // the panel.
        return ((ValueSetPanel)m_details_component).getCopyOfValueSet( copy_values );
    }


    public String toString()
    {
        return "ValueSetPanelController["
               + getAttribute().getName() + "]";
    }
}
