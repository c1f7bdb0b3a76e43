/*
 * Edits a field whose value is picked from a combo box: an enumeration literal (type code 3), an
 * instance of a relation's target class (codes 16 and 17), or one of a set of selectable strings
 * (code 7, with an editable box). updateComboBoxItems fills the box and two maps between box index
 * and option value. setValue and presetInitialValue turn a value into an index through one map,
 * and getValue and getCopyOfValueStructure turn the selected index back through the other.
 * Relation fields also get a navigate button and, when the relation has a link class, an
 * AttributeListPanel that shows the link instance's attributes. Selection states reported by that
 * panel are folded into this field's own state and passed on to the parent controller.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.EnumerationType;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationType;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringSelectionType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.border.Border;

/**
 * Gets the action, mouse, focus, key and popup events of its own widgets. It passes itself to the
 * AttributeListPanel it creates, and as a ParentValueFieldController it receives
 * subSelectionChanged calls, which it forwards to its own parent controller when its state
 * changes.
 */
class EnumerableValueFieldController
extends DetailsValueFieldController
implements java.awt.event.FocusListener,
           java.awt.event.KeyListener,
           javax.swing.event.PopupMenuListener,
           ParentValueFieldController
{
    /**
     * Maps a box index to its option value: the literal or selectable string for codes 3 and 7,
     * the qualified common name for relations. For a nullable type, index 0 holds the empty item
     * and has no entry here. Example: nullable literals A, B give items "", A, B and entries 1 to
     * A and 2 to B.
     */
    private Map<Integer, Object> m_index_to_option_map = new java.util.HashMap<>();
    /**
     * Reverse of the map above, used to find the index for a value. Lookups that miss fall back to
     * index 0, which is the empty item for nullable types and the first option otherwise.
     */
    private Map<Object, Integer> m_option_to_index_map = new java.util.HashMap<>();
    
    private javax.swing.JComboBox m_combobox = null;
    private java.awt.Component m_combobox_editor_component = null;
    /**
     * Stays false until the first fill, which happens lazily on the first non-null setValue or
     * presetInitialValue rather than in the constructor.
     */
    private boolean m_combobox_items_initialized = false;
    
    private javax.swing.JButton m_navigate_button = null;
    
    /**
     * Chooses the displayed name or the common name as option text for relation items.
     * updateValueRepresentation compares it with the current preference and rebuilds only when the
     * preference differs.
     */
    private boolean m_show_instance_displayed_name = true;
    /**
     * Set by presetInitialValue for code 7. While it is true, a null setValue keeps the box
     * showing the empty string instead of switching to the null label. The next combo action or
     * focus loss clears it.
     */
    private boolean m_temporarily_show_empty_string = false;
    /**
     * Last string set for code 7, compared with the selected item so that unchanged text causes no
     * notification.
     */
    private String m_last_value = null;
    
    /**
     * Link instance created by presetInitialValue for a new relation value. This controller owns
     * it until getValue hands it into a RelationValue and clears the field, or until a later
     * preset deletes it.
     */
    private Instance m_tmp_link_instance = null;
    
    EnumerableValueFieldController(ParentValueFieldController parent_controller, DataTypeDescriptor type)
    {
        super(parent_controller, type);
        
        // Read before initializeComponents, so any item text built later starts from the current
        // preference.
        m_show_instance_displayed_name =
            type.getViewPreferences().m_instance_selection_show_instance_displayed_names;   // Respect current setting
        initializeComponents();
    }
    
    /**
     * The details panel follows the same editable state as the box.
     */
    @Override
    void setEditable(boolean editable)
    {
        if (m_combobox != null)
        {
            m_combobox.setEnabled(editable);
        }
        
        setDetailsComponentEditable(editable);
    }
    
    void setDetailsComponentEditable(boolean editable)
    {
        if (m_details_component != null)
        {
            ((AttributeListPanel)m_details_component).setEditable(editable);
        }
    }
    
    @Override
    javax.swing.JButton getNavigateButton()
    {
        return m_navigate_button;
    }
    
    /**
     * The || group is evaluated first, so the RelationType cast only runs for codes 16 and 17.
     */
    @Override
    boolean areDetailsExpandable()
    {
        return (m_type.getType() == 16
                ||
                m_type.getType() == 17)
               &&
               ((RelationType) m_type).getLinkClass() != null;
    }
    
    /**
     * The popup listener is added only for relation fields, so their item list is rebuilt each
     * time the list opens. For code 7 the box is editable, and focus and mouse listeners go on its
     * editor component, because that component receives the typed input.
     */
    private void initializeComponents()
    {
        initializeNullLabel();
        
        m_combobox = new javax.swing.JComboBox<>();
        m_combobox.addActionListener(this);
        m_combobox.addMouseListener(this);
        
        if (m_type.getType() == 16
            ||
            m_type.getType() == 17)
        {
            m_combobox.addPopupMenuListener(this);
        }
        
        // The outer test excludes code 3 and the inner one requires 16 or 17, so only relation
        // fields get the navigate button and the details panel.
        if (m_type.getType() != 3)
        {
            if (m_type.getType() == 16
                ||
                m_type.getType() == 17)
            {
                initializeNavigateButton();
                
                initializeDetailsComponent();
            }
        }

        if (m_type.getType() == 7)
        {
            m_combobox.setEditable(true);
            // focusLost events from typing arrive with this editor component as their source, and
            // processFocusLostEvent checks for it.
            m_combobox_editor_component =
                m_combobox.getEditor().getEditorComponent();
            m_combobox_editor_component.addFocusListener(this);
            m_combobox_editor_component.addMouseListener(this);
            m_combobox.addKeyListener(this);
        }
    }
    
    /**
     * The button sends GO_TO_INSTANCE to this controller, the same command as the popup menu item.
     * dispatchActionCommand handles both.
     */
    private void initializeNavigateButton()
    {
        m_navigate_button =
            new javax.swing.JButton(this.getMainServiceProvider().getResourceLoader().getIcon("filled_black_arrow_right", 12));
        
        Border border1 = javax.swing.BorderFactory.createLineBorder(Color.gray, 1);
        Border border2 = javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2);
        m_navigate_button.setBorder(new javax.swing.border.CompoundBorder(border1, border2));
        m_navigate_button.setToolTipText("Go to instance");
        m_navigate_button.setActionCommand("GO_TO_INSTANCE");
        m_navigate_button.addActionListener(this);
    }

    /**
     * The expand button and the details panel exist only when the relation has a link class. The
     * panel's editable state starts out matching the context.
     */
    private void initializeDetailsComponent()
    {
        de.prineza.yas.db.osp.Class class_ = ((RelationType) m_type).getLinkClass();
        if (class_ != null)
        {
            initializeExpandButton();
            m_details_component =
                new AttributeListPanel(
                    this.getEditorComponent(), this.getInstanceViewPanel(), this, class_, this.getViewPreferences());
            
            setDetailsComponentEditable(isContextEditable());
        }
    }
    
    @Override
    String getExpandCommandDescription(String command)
    {
        // Any command other than EXPAND gets the hide text.
        if (command.equals("EXPAND"))
        {
            return "Show link attributes";
        }
        
        return "Hide link attributes";
    }
    
    // Initialize items by updating them, but remember
    // that we have done so, so that we can retry when
    // opening the ComboBox.
    //
    private void initializeComboBoxItems()
    {
        updateComboBoxItems();
        printComboBoxMapping();
        m_combobox.setEnabled(isContextEditable());
        // The flag is set last, so if filling throws, the next setValue or preset tries again.
        m_combobox_items_initialized = true;
    }
    
    @Override
    void recordExpansionState(StringBuilder depot)
    {
        // Writes one character per field, '+' for expanded and '-' for collapsed.
        // restoreExpansionState reads them back in the same order.
        depot.append(isExpanded() ? '+' : '-');
    }
    
    /**
     * Reads exactly one character. End of input and any other character raise RuntimeException,
     * and IOException is wrapped. The second argument false marks the change as not made by the
     * user, so setComponentExpanded leaves the panel's values as they are.
     */
    @Override
    void restoreExpansionState(java.io.BufferedReader reader)
    {
        try
        {
            int ch = reader.read();
            if (ch == -1)
            {
                System.out.println("ERROR: " + this + "::restoreExpansionState()");
                System.out.println("       Unexpected end of buffer!");
                throw new RuntimeException();
            }
            if (ch == '+')
            {
                setExpanded(true, false);
            }
            else if (ch == '-')
            {
                setExpanded(false, false);
            }
            else
            {
                System.out.println("Unexpected character '" + (char) ch + "'");
                
                // Goes back to the mark left by the previous successful call, which is just before
                // this field's character, so readLine prints the buffer from the bad character
                // onward. With no mark set, BufferedReader.reset throws IOException, which is
                // wrapped below.
                reader.reset();
                System.out.println("ERROR: " + this + "::restoreExpansionState()");
                System.out.println("       Expected: '+' or '-'");
                System.out.println("       Buffer: " + reader.readLine());
                
                throw new RuntimeException();
            }
            
            // Marks the position after this character, which the next field's reset returns to.
            reader.mark(2);
        }
        catch (java.io.IOException ex) { throw new RuntimeException(ex); }
    }
    
    @Override
    void setValue(Value value)
    {
        // m_last_value is updated for null and non-null values alike, before either branch
        // returns.
        if (m_type.getType() == 7)
        {
            if (value != null && !value.isNull())
            {
                ((StringValue) value).getValue();
                m_last_value = ((StringValue) value).getValue();
            }
            else
            {
                m_last_value = null;
            }
        }
        
        javax.swing.JComponent old_component = m_current_component;
        if (value == null || value.isNull())
        {
            if (m_current_component != m_null_label)
            {
                // Returning here leaves m_is_value_null unchanged, and the box keeps showing the
                // empty string from presetInitialValue.
                if(m_temporarily_show_empty_string)
                {
                    return;
                }
                
                m_current_component = m_null_label;
                notifyCurrentComponentExchanged(old_component, m_current_component);
            }

            // A null value has no target, so the navigate button is hidden and the expansion
            // components are refreshed.
            m_is_value_null = true;
            updateExpansionComponentsVisibility();
            if (m_navigate_button != null)
            {
                m_navigate_button.setVisible(false);
            }

            return;
        }

        m_is_value_null = false;
        
        if (!m_combobox_items_initialized)
        {
            initializeComboBoxItems();
        }
        
        int value_type = value.getType();
        // Dispatches on the value's own type code, not the field's. Each branch turns off actions
        // only if they were on, and turns them back on only in that case, so a call nested inside
        // an already-disabled section does not re-enable them early.
        if (value_type == 3)
        {
            m_current_component = m_combobox;
            boolean enabled = actionsEnabled();
            if (enabled) { enableActions(false); }
            try
            {
                String enum_value = ((EnumerationValue) value).getLiteral();
                // An unknown literal falls back to index 0.
                Integer index = m_option_to_index_map.get(enum_value);
                m_combobox.setSelectedIndex(index == null ? 0 : index);
            }
            finally
            {
                if (enabled) { enableActions(true); }
            }
            
            if (old_component != m_current_component)
            {
                notifyCurrentComponentExchanged(old_component, m_current_component);
            }
        }
        else if (value_type == 16)
        {
            m_current_component = m_combobox;
            boolean enabled = actionsEnabled();
            if (enabled) { enableActions(false); }
            try
            {
                Instance instance = ((RelationValue) value).getInstance();
                
                // Relations are keyed by qualified common name, the same key updateComboBoxItems
                // puts into both maps.
                Integer index = m_option_to_index_map.get(instance.getQualifiedCommonName());
                m_combobox.setSelectedIndex(index == null ? 0 : index);
                
                // Shows the button again in case an earlier null value hid it.
                m_navigate_button.setVisible(true);
            }
            finally
            {
                if (enabled) { enableActions(true); }
            }
            
            if (m_details_component != null)
            {
                Instance link_instance = ((RelationValue) value).getLinkInstance();
                // A value that brings its own link instance while a preset temporary one is still
                // pending is rejected.
                if (link_instance != null && m_tmp_link_instance != null)
                {
                    throw new RuntimeException("INTERNAL ERROR: link_instance=" + link_instance + ", m_tmp_link_instance=" + m_tmp_link_instance);
                }
                ((AttributeListPanel) m_details_component).setInstance(link_instance);
                updateExpansionComponentsVisibility();
            }
            
            if (old_component != m_current_component)
            {
                notifyCurrentComponentExchanged(old_component, m_current_component);
            }
        }
        else if (value_type == 6)
        {
            m_current_component = m_combobox;
            boolean enabled = actionsEnabled();
            if (enabled) { enableActions(false); }
            try
            {
                String string_value = ((StringValue) value).getValue();
                
                // A string missing from the options triggers a rebuild, in case the selectable
                // values have changed. On an editable JComboBox, setSelectedItem also accepts an
                // item that is not in the list.
                if (!m_option_to_index_map.containsKey(string_value))
                {
                    updateComboBoxItems();
                }
                
                m_combobox.setSelectedItem(string_value);
            }
            finally
            {
                if (enabled) { enableActions(true); }
            }
            
            if (old_component != m_current_component)
            {
                notifyCurrentComponentExchanged(old_component, m_current_component);
            }
        }
        else
        {
            // Value types other than 3, 16 and 6 are rejected.
            throw new RuntimeException("INTERNAL ERROR: " + this + "::setValue(" + value + ") / value parameter has unexpected data type");
        }
    }
    
    @Override
    String getValueRepresentation()
    {
        if (m_type.getType() == 7)
        {
            System.out.println(this + "::getValueRepresentation()");
        }
        
        // Goes through the index map, so relations yield the qualified common name, not the shown
        // text. Index -1 (no selection) and the unmapped empty item at 0 both give null.
        int index = m_combobox.getSelectedIndex();
        return (String) m_index_to_option_map.get(index);
    }
    
    @Override
    Value getValue()
    {
        // A null field yields null, not an empty value object. getCopyOfValueStructure handles
        // this case differently.
        if (m_is_value_null)
        {
            return null;
        }
        
        if (m_type.getType() == 3)
        {
            // For enumerations the option text equals the literal, so the selected item can be
            // used directly.
            return new EnumerationValue((String) m_combobox.getSelectedItem());
        }
        else if (m_type.getType() == 16
                 ||
                 m_type.getType() == 17)
        {
            int index = m_combobox.getSelectedIndex();
            String qualified_common_name = (String) m_index_to_option_map.get(index);
            Instance instance =
                this.getEditorComponent().getObjectSpace().findInstanceByQualifiedCommonName(qualified_common_name);
            Instance link_instance =
                (m_details_component == null) ? null : ((AttributeListPanel) m_details_component).getInstance();
            // If the selected name no longer resolves to an instance, a message is printed and
            // null is returned.
            if (instance == null)
            {
                System.out.println("INTERNAL ERROR: " + this + "+::getValue() / Cannot find instance with qualified common name: " + qualified_common_name);
                
                return null;
            }
            if (link_instance == null)
            {
                return new RelationValue(instance);
            }
            // Clearing the field stops a later presetInitialValue from deleting an instance that
            // now belongs to the returned value.
            if (link_instance == m_tmp_link_instance)
            {
                // Hand the temporary link instance over to the returned value.
                m_tmp_link_instance = null;
            }
            
            return new RelationValue(instance, link_instance);
        }
        else if (m_type.getType() == 7)
        {
            // The text is trimmed, and blank text becomes a null string. Example: "  " trims to ""
            // and gives StringValue(null).
            String string_value = ((String) m_combobox.getSelectedItem()).trim();
            if (string_value.equals(""))
            {
                string_value = null;
            }
            
            return new StringValue(string_value);
        }
        
        return null;
    }
    
    @Override
    void processActionEvent(java.awt.event.ActionEvent ev)
    {
        // Events from the box notify the descriptor. All other sources (navigate button, menu
        // items) carry commands for dispatchActionCommand.
        if (ev.getSource() == m_combobox)
        {
            if (m_type.getType() == 7)
            {
                // Any action on the box ends the temporary empty-string display.
                m_temporarily_show_empty_string = false;
                
                // Did the value change at all...
                //
                if(m_combobox.getSelectedItem().equals(m_last_value))
                {
                    return;
                }
            }
            
            notifyDescriptor(this, true);
        }
        else
        {
            dispatchActionCommand(ev.getActionCommand());
        }
    }
    
    @Override
    public void keyTyped(java.awt.event.KeyEvent ev)
    {
        try
        {
            // Exceptions go to the service provider's handler instead of propagating into the
            // Swing event dispatch.
            processKeyTypedEvent(ev);
        }
        catch (RuntimeException ex) { this.getMainServiceProvider().processUnhandledException(ex, ev); }
    }
    
    private void processKeyTypedEvent(java.awt.event.KeyEvent ev)
    {
        try
        {
            // Every typed key not already consumed marks the field as modified. Only code 7 fields
            // register this listener.
            if (!ev.isConsumed())
            {
                notifyFieldModified();
            }
        }
        catch (RuntimeException ex) { this.getMainServiceProvider().processUnhandledException(ex, ev); }
    }
    
    @Override
    public void focusLost(java.awt.event.FocusEvent ev)
    {
        try
        {
            processFocusLostEvent(ev);
        }
        catch (RuntimeException ex) { this.getMainServiceProvider().processUnhandledException(ex, ev); }
    }
    
    public void processFocusLostEvent(java.awt.event.FocusEvent ev)
    {
        // Focus-loss handling runs only while hasFocus() is true.
        if (!hasFocus())
        {
            return;
        }
        
        if (ev.getSource() == this.m_combobox_editor_component || ev.getSource() == m_combobox)
        {
            if (m_type.getType() == 7)
            {
                // Unlike an action event, focus loss notifies with false. Example: last value
                // "abc" with "abc" selected returns quietly, but last value "" with "" selected
                // still notifies.
                m_temporarily_show_empty_string = false;
                
                // Did the value change at all...
                //
                if (m_combobox.getSelectedItem().equals(m_last_value))
                {
                    // An unchanged empty string is still reported.
                    if(!m_combobox.getSelectedItem().equals(""))
                    {
                        return;
                    }
                }
                
                notifyDescriptor(this, false);
            }
            return;
        }
    }
    
    @Override
    public void focusLost()
    {
        // The synthetic event uses the combo box as its source, so it passes the source check in
        // processFocusLostEvent.
        processFocusLostEvent(new java.awt.event.FocusEvent(m_combobox, java.awt.event.FocusEvent.FOCUS_LOST));
    }
    
    @Override
    void processMouseClickedEvent(java.awt.event.MouseEvent ev)
    {
        // Popup triggers are handled first and end the click handling.
        if (checkPopupMenu(ev))
        {
            return;
        }
        // A double click on the null label in an editable context creates an initial value, with
        // actions disabled meanwhile.
        if (ev.getClickCount() == 2
            &&
            m_current_component == m_null_label
            &&
            isContextEditable())
        {
            enableActions(false);
            try
            {
                setInitialValue();
            }
            finally
            {
                enableActions(true);
            }
        }
    }
    
    @Override
    void processMousePressedEvent(java.awt.event.MouseEvent ev)
    {
        // Press and release are both checked because which mouse event is the popup trigger
        // depends on the platform.
        checkPopupMenu(ev);
    }
    
    @Override
    void processMouseReleasedEvent(java.awt.event.MouseEvent ev)
    {
        checkPopupMenu(ev);
    }
    
    /**
     * Returns true for every popup trigger, even when no menu is built because the current
     * component is neither the box nor the null label.
     */
    private boolean checkPopupMenu(java.awt.event.MouseEvent ev)
    {
        if (!ev.isPopupTrigger())
        {
            return false;
        }
        
        javax.swing.JPopupMenu popup_menu = null;
        
        if (m_current_component == m_combobox)
        {
            popup_menu = new javax.swing.JPopupMenu();

            addSetNullMenuItem(popup_menu);
            
            if (m_type.getType() == 16
                ||
                m_type.getType() == 17)
            {
                javax.swing.JMenuItem menu_item = new javax.swing.JMenuItem("Go to instance");
                menu_item.setActionCommand("GO_TO_INSTANCE");
                menu_item.addActionListener(this);
                menu_item.setEnabled(true);
                popup_menu.add(menu_item);
                
                // Expand and collapse items appear only when the field is expandable.
                if (isFieldExpandable())
                {
                    popup_menu.addSeparator();
                    addExpandCollapseMenuItems(popup_menu);
                }
            }
        }
        else if (m_current_component == m_null_label)
        {
            popup_menu = new javax.swing.JPopupMenu();

            addEditValueMenuItem(popup_menu);
        }
        
        if (popup_menu != null)
        {
            popup_menu.show(ev.getComponent(), ev.getX(), ev.getY());
        }
        
        return true;
    }
    
    @Override
    boolean dispatchActionCommand(String command)
    {
        // Commands known to the superclass take precedence.
        if (super.dispatchActionCommand(command))
        {
           return true;
        }
        
        if (command.equals("GO_TO_INSTANCE"))
        {
            // Resolves the selected index to a qualified common name and then to the instance that
            // the editor should select.
            int index = m_combobox.getSelectedIndex();
            String qualified_common_name = (String) m_index_to_option_map.get(index);
            ObjectSpaceEditorComponent editor_component = this.getEditorComponent();
            editor_component.setSelectInstance(editor_component.getObjectSpace().findInstanceByQualifiedCommonName(qualified_common_name));
        }
        else
        {
            // Any command this class does not know raises an exception.
            throw new RuntimeException("INTERNAL ERROR: unexpected command '" + command + "'");
        }
        
        return true;
    }
    
    @Override
    void setComponentExpanded(boolean expanded, boolean invoked_by_user)
    {
        // Only expansion by the user expands or collapses the panel's values. Restoring state and
        // presets pass false and only change this field's own expansion.
        if (invoked_by_user)
        {
            if (expanded) { ((AttributeListPanel) m_details_component).expandValues(); }
            else          { ((AttributeListPanel) m_details_component).collapseValues(); }
        }
    }
    
    /**
     * Makes the field non-null with the first available choice. An enumeration with no literals,
     * or a relation whose target class has no instances, leaves the field unchanged.
     */
    @Override
    void presetInitialValue(boolean show_empty_string)
    {
        javax.swing.JComponent old_component = m_current_component;
        
        switch (m_type.getType())
        {
            case 3:
                EnumerationType enumeration_type = (EnumerationType) m_type;
                
                if (enumeration_type.getEnumerationValueCount() <= 0)
                {
                    break;
                }
                
                if (!m_combobox_items_initialized)
                {
                    initializeComboBoxItems();
                }
                
                m_is_value_null = false;
                // The first literal as returned by getEnumerationLiteral(0) is mapped to its box
                // index.
                String enum_value = enumeration_type.getEnumerationLiteral(0);
                Integer index = m_option_to_index_map.get(enum_value);
                m_combobox.setSelectedIndex(index == null ? 0 : index);
                m_current_component = m_combobox;
                notifyCurrentComponentExchanged(old_component, m_current_component);
                
                break;
                
            case 16:
            case 17:
                // The first qualified common name in sort order is chosen, while the box is
                // ordered by option text, so the preset entry need not be the top item in the
                // list.
                Iterable<Instance> instances = ((RelationType) m_type).getTargetClass().getInstances(true);
                // Sort qualified common names to pick the first one
                SortedSet<String> qualified_common_names = new TreeSet<>();
                for (Instance instance : instances)
                {
                    qualified_common_names.add(instance.getQualifiedCommonName());
                }
                if (qualified_common_names.isEmpty())
                {
                    return;
                }
                String initial_value = qualified_common_names.first();
                
                if (!m_combobox_items_initialized)
                {
                    initializeComboBoxItems();
                }
                
                m_is_value_null = false;
                Integer combobox_index = m_option_to_index_map.get(initial_value);
                m_combobox.setSelectedIndex(combobox_index == null ? 0 : combobox_index);
                
                m_current_component = m_combobox;
                
                de.prineza.yas.db.osp.Class link_class = ((RelationType) m_type).getLinkClass();
                if (link_class != null)
                {
                    // A repeated preset without an intervening getValue deletes the temporary link
                    // instance it created earlier.
                    if (m_tmp_link_instance != null)
                    {
                        // Discard the link instance created by a previous call.
                        //
                        m_tmp_link_instance.delete();
                        m_tmp_link_instance = null;
                    }
                    m_tmp_link_instance = link_class.createLinkInstance();
                    ((AttributeListPanel) m_details_component).setInstance(m_tmp_link_instance);
                    updateExpansionComponentsVisibility();
                }
                
                notifyCurrentComponentExchanged(old_component, m_current_component);
                
                if (areDetailsExpandable())
                {
                    // Expands with the user flag false, so setComponentExpanded does not expand
                    // the panel's values.
                    setExpanded(true, false);
                }
                break;
                
            case 7:
                m_is_value_null = false;
                // For code 7 the caller decides whether a following null setValue may replace the
                // empty string.
                m_temporarily_show_empty_string = show_empty_string;
                m_combobox.setSelectedItem("");
                
                m_current_component = m_combobox;
                notifyCurrentComponentExchanged(old_component, m_current_component);
                
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent ev)
    {
        enableActions(false);
        try
        {
            // The selection is remembered by option value, then looked up again after the rebuild.
            // If the selected instance is gone, index 0 is selected.
            Object old_selected_item = m_index_to_option_map.get(m_combobox.getSelectedIndex());
            updateComboBoxItems();
            printComboBoxMapping();
            Integer index = m_option_to_index_map.get(old_selected_item);
            
            if (index == null)
            {
                m_combobox.setSelectedIndex(0);
            }
            else
            {
                m_combobox.setSelectedIndex(index);
            }
        }
        finally
        {
            enableActions(true);
        }
    }
    
    /**
     * Rebuilds the box and both maps from the type each time. For nullable types, index 0 is an
     * empty item and options start at 1.
     */
    private void updateComboBoxItems()
    {
        m_combobox.removeAllItems();
        int type = m_type.getType();

        m_index_to_option_map.clear();
        m_option_to_index_map.clear();

        Object[] new_combobox_items = null;
        if (type == 3)
        {
            String[] enumeration_literals = ((EnumerationType) m_type).getArrayOfEnumerationLiterals(true);
            
            int count = enumeration_literals.length;
            int first_index = ((m_type.isNullable()) ? 1 : 0);
            new_combobox_items = new Object[first_index + count];
            if (first_index == 1)
            {
                new_combobox_items[0] = "";
            }
            
            for (int i = 0; i < count; i++)
            {
                String option_text = enumeration_literals[i];
                String option_value = enumeration_literals[i];
                int index = first_index + i;
                new_combobox_items[index] = option_text;
                m_index_to_option_map.put(index, option_value);
                m_option_to_index_map.put(option_value, index);
            }
        }
        else if (type == 16
                 ||
                 type == 17)
        {
            Iterable<Instance> instances = ((RelationType) m_type).getTargetClass().getInstances(true);
            
            // Sort instances by option text, then by qualified common name
            Set<NamedInstance> sorted_instances = new TreeSet<>();
            
            int count = 0;
            
            for (Instance instance : instances)
            {
                String option_value =
                        m_show_instance_displayed_name
                        ? instance.getDisplayedName()
                        : instance.getCommonName();
                
                
                sorted_instances.add(new NamedInstance(instance, option_value));
            }
            
            count = sorted_instances.size();
            // The array follows the TreeSet's ascending iteration order, which becomes the order
            // of the box items.
            Object[] sorted_instances_array = sorted_instances.toArray();
            
            // Always add empty field if type is nullable...
            int first_index = ((m_type.isNullable()) ? 1 : 0);
            new_combobox_items = new Object[first_index + count];
            if (first_index == 1)
            {
                new_combobox_items[0] = "";
            }
            
            for (int i = 0; i < count; i++)
            {
                String qualified_common_name;
                String option_text;
                
                NamedInstance corr_instance = (NamedInstance) sorted_instances_array[i];
                Instance instance = corr_instance.getInstance();
                
                qualified_common_name = instance.getQualifiedCommonName();
                // Uses the same text choice as the sort key above, so the items appear in sorted
                // text order.
                option_text =
                        m_show_instance_displayed_name
                        ? instance.getDisplayedName()
                        : instance.getCommonName();
                
                int index = first_index + i;
                new_combobox_items[index] = option_text;
                m_index_to_option_map.put(index, qualified_common_name);
                m_option_to_index_map.put(qualified_common_name, index);
            }
        }
        else if (type == 7)
        {
            String[] enumeration_literals = ((StringSelectionType) m_type).getSelectableValues();
            
            int count = enumeration_literals.length;
            int first_index = ((m_type.isNullable()) ? 1 : 0);
            new_combobox_items = new Object[first_index + count];
            if (first_index == 1)
            {
                new_combobox_items[0] = "";
            }
            
            for (int i = 0; i < count; i++)
            {
                String option_text = enumeration_literals[i];
                String option_value = enumeration_literals[i];
                int index = first_index + i;
                new_combobox_items[index] = option_text;
                m_index_to_option_map.put(index, option_value);
                m_option_to_index_map.put(option_value, index);
            }
        }

        // For any other type code the array stays null, and the box and maps are left empty.
        if (new_combobox_items != null)
        {
            boolean enabled = actionsEnabled();
            if (enabled)
            {
                enableActions(false);
            }
            try
            {
                for (int i = 0; i < new_combobox_items.length; i++)
                {
                    m_combobox.addItem(new_combobox_items[i]);
                }
            }
            finally
            {
                if (enabled)
                {
                    enableActions(true);
                }
            }
        }
    }

    private void printComboBoxMapping()
    {
    }
    
    @Override
    public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent ev)
    {
        
    }
    
    @Override
    public void popupMenuCanceled(javax.swing.event.PopupMenuEvent ev)
    {
        
    }
    
    @Override
    void updateValueRepresentation()
    {
        boolean show_displayed_names =
            this.getViewPreferences().m_instance_selection_show_instance_displayed_names;
        // Nothing happens unless the preference has changed since the last build.
        if (show_displayed_names == m_show_instance_displayed_name)
        {
            return;
        }
        
        m_show_instance_displayed_name = show_displayed_names;
        
        int type = m_type.getType();
        if (type == 17
            ||
            type == 16)
        {
            enableActions(false);
            try
            {
                // The qualified common name does not depend on the shown text, so the selection
                // survives the change of option text.
                Object old_selected_item = m_index_to_option_map.get(m_combobox.getSelectedIndex());
                updateComboBoxItems();
                printComboBoxMapping();
                Integer index = m_option_to_index_map.get(old_selected_item);

                if (index == null)
                {
                    m_combobox.setSelectedIndex(0);
                }
                else
                {
                    m_combobox.setSelectedIndex(index);
                }
            }
            finally
            {
                enableActions(true);
            }

            // The panel is asked to refresh its own representation for the new preference.
            if (m_details_component != null)
            {
                ((AttributeListPanel) m_details_component).updateValueRepresentation();
            }
        }
    }
    
    @Override
    void updateGeneralButtonVisibility()
    {
        // The panel's button visibility is invalidated before it is updated again.
        updateExpansionComponentsVisibility();
        // And in case we have layout relevant information from details_component subcomponents...
        if (m_details_component != null)
        {
            ((AttributeListPanel) m_details_component).invalidateGeneralButtonVisibility();
            ((AttributeListPanel) m_details_component).updateGeneralButtonVisibility();
        }
    }
    
    @Override
    public void currentComponentExchanged(javax.swing.JComponent old_component, javax.swing.JComponent new_component)
    {
    }
    
    @Override
    public Instance getInstance()
    {
        // Always null, for any field type.
        return null;    // An enumerable instance controller has no instance at all...
    }
    
    @Override
    public void getDataPathIdentifier(boolean is_leaf, boolean is_including_root, ValueFieldController start_value_field_controller, StringBuilder result)
    {
        // The start controller is not passed to the superclass call. The details component must
        // exist, or an exception is raised.
        super.getDataPathIdentifier(is_leaf, is_including_root, result);
        if (m_details_component == null)
        {
            throw new RuntimeException("INTERNAL ERROR: Unexpected condition");
        }
    }

    @Override
    void dumpSelectionStates(String indent)
    {
        // State 0 prints nothing, not even for the panel.
        if (m_selection_state == 0)
        {
            return;
        }
        
        System.out.println(indent + "   : " + m_selection_state);
        
        if (m_details_component != null)
        {
            // Appends ".LINK" so the panel's lines are marked as belonging to the link attributes.
            indent += ".LINK";
            ((AttributeListPanel) m_details_component).dumpSelectionStates(indent);
        }
    }
    
    /**
     * When set, subSelectionChanged prints each state transition.
     */
    static boolean s_debug_selection_state = false;

    /**
     * Folds a sub-component's new state into this field's state: 0 becomes 1 when the child is
     * non-zero, 1 goes back to 0 when the child becomes 0, 3 drops to 2 when the child leaves 3,
     * and 2 is not changed here. Example: state 3 with a child going from 3 to 1 gives 2, and the
     * parent then gets (3, 2).
     */
    @Override
    public void subSelectionChanged(
            PseudoValueFieldController subcomponent,
            byte old_subcomponent_state, byte new_subcomponent_state)
    {
        if (old_subcomponent_state == new_subcomponent_state)
        {
            // Don't do anything. No state change at all...
            return;
        }
        
        byte old_selection_state = m_selection_state;
        
        if (m_selection_state == 0)
        {
            if (new_subcomponent_state != 0)
            {
                m_selection_state = 1;
            }
        }
        // This is not an else branch, so a state just raised from 0 to 1 is checked again here at
        // once and stays at 1.
        if (m_selection_state == 1)
        {
            if (new_subcomponent_state == 0)
            {
                m_selection_state = 0;
            }
        }
        else if (m_selection_state == 3)
        {
            if (new_subcomponent_state != 3)
            {
                m_selection_state = 2;
            }
        }

        if (s_debug_selection_state)
        {
            System.out.println(
                "    " + old_selection_state + " => " + m_selection_state +
                " / ValueStructurePanelController::subSelectionChanged()");
        }

        // This field's old state is compared with this field's new state.
        if (old_selection_state == m_selection_state)
        {
            return;
        }
        
        this.getParentController().subSelectionChanged(this, old_selection_state, m_selection_state);
    }
    
    @Override
    public void setSelected(boolean state)
    {
        // Returning when already in the target state stops a panel that calls back from recursing
        // without end.
        if (state && m_selection_state == 3)
        {
            return; // Cycle detection...
        }
        if (!state && m_selection_state == 0)
        {
            return; // Cycle detection
        }
        
        if (m_details_component != null)
        {
            ((AttributeListPanel) m_details_component).setSelected(state);
        }
        // true maps to 3 and false to 0, only after the panel has been updated.
        m_selection_state = state ?
            (byte) 3 : (byte) 0;
    }
    
    @Override
    public byte promotePreselectedToSelected()
    {
        // Only state 1 is promoted. If the panel is not itself at 1, it is promoted, and this
        // field becomes 3 if the panel reports 3 and 2 otherwise. A panel at 1 is left as is, and
        // this field becomes 2.
        if (m_selection_state == 1)
        {
            if(((AttributeListPanel)m_details_component).getSelectionState() != 1)
            {
                m_selection_state = ((AttributeListPanel)m_details_component).promotePreselectedToSelected() == 3 ? (byte) 3 : (byte) 2;
            }
            else
            {
                m_selection_state = 2;
            }
        }
        
        return m_selection_state;
    }

    @Override
    Value getCopyOfValueStructure(boolean generate_attribute_id)
    {
        // Unlike getValue, a null field yields an empty value object from the no-argument
        // constructor, not null.
        if (m_type.getType() == 3)
        {
            if (m_is_value_null)
            {
                return new EnumerationValue();
            }
            
            return new EnumerationValue((String) m_combobox.getSelectedItem());
        }
        else if (m_type.getType() == 16
                 ||
                 m_type.getType() == 17)
        {
            if (m_is_value_null)
            {
                return new RelationValue();
            }
            
            int               index                = m_combobox.getSelectedIndex();
            String            qualified_common_name = (String) m_index_to_option_map.get(index);
            Instance          instance              = this.getEditorComponent().getObjectSpace().findInstanceByQualifiedCommonName(qualified_common_name);
            if (instance == null)
            {
                System.out.println("INTERNAL ERROR: " + this + "+::getValue() / Cannot find instance with qualified common name: " + qualified_common_name);
                return null;
            }
            
            de.prineza.yas.db.osp.Class link_type = ((RelationType) m_type).getLinkClass();
            if (link_type == null)
            {
                return new RelationValue(instance);
            }
            
            // Each copy gets a new temporary instance filled from the panel, separate from
            // m_tmp_link_instance.
            Instance    link_instance = link_type.createTemporaryInstance();
            ((AttributeListPanel) m_details_component).getCopyOfValueStructure(link_instance, generate_attribute_id);
            
            return new RelationValue(instance, link_instance);
        }
        else if (m_type.getType() == 7)
        {
            if (m_is_value_null)
            {
                return new StringValue();
            }
            String string_value = ((String) m_combobox.getSelectedItem()).trim();
            if (string_value.equals(""))
            {
                string_value = null;
            }
            
            return new StringValue(string_value);
        }
        
        return null;
    }
    
    @Override
    public String toString()
    {
        // Uses the attribute name and appears in the error messages above.
        return "EnumerableValueFieldController[" + this.getAttribute().getName() + "]";
    }

    /**
     * Pairs an instance with its option text for sorting in a TreeSet. equals and hashCode depend
     * only on the instance reference.
     */
    private static class NamedInstance
    implements Comparable
    {
        private Instance m_inst = null;
        private String m_name = null;

        NamedInstance(Instance instance)
        {
            m_inst = instance;
        }

        NamedInstance(Instance instance, String name)
        {
            m_inst = instance;
            m_name = name;
        }

        Instance getInstance()
        {
            return m_inst;
        }

        String getName()
        {
            return m_name;
        }

        @Override
        public int hashCode()
        {
            return (m_inst == null) ? 0 : m_inst.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (!(obj instanceof NamedInstance))
            {
                return false;
            }
            return m_inst == ((NamedInstance) obj).m_inst;
        }

        @Override
        public int compareTo(Object obj)
        {
            NamedInstance other = (NamedInstance) obj;
            // The same instance always compares as 0, before any name is looked at.
            if (this.m_inst == other.m_inst)
            {
                return 0;
            }
            // Compares by toString, which is the given name or else the common name. Example:
            // "Pump" against "Valve" is negative, so Pump sorts first.
            int result = this.toString().compareTo(other.toString());
            if (result != 0)
            {
                return result;
            }
            String qcn = this.m_inst.getQualifiedCommonName();
            result = qcn.compareTo(other.m_inst.getQualifiedCommonName());
            // Two different instances with equal text and equal qualified common names compare as
            // 0, so a TreeSet keeps only the first one added, and a message is printed.
            if (result == 0)
            {
                System.out.println("INTERNAL ERROR: "
                    + this + "::NamedInstance::compareTo() / both qualified common names: " + qcn);
            }
            return result;
        }

        @Override
        public String toString()
        {
            // With no name given, the common name is used as the sort text.
            return (m_name == null) ? m_inst.getCommonName() : m_name;
        }
    }
}
