/*
 * Shows a map value as a grid of key/value rows that can be edited, and tracks a selection state
 * for the map. setValue fills a Vector of Entry rows, each holding a selection button, a key
 * controller, an arrow label and a value controller, and updatePanelOrder lays each row out over
 * three grid rows. getValueMap and getCopyOfValueMap read the rows back. Clicks on the row buttons
 * and on the add, remove, select-all and deselect-all buttons arrive through actionPerformed, and
 * child controllers report changes through subSelectionChanged. Both paths keep per-state counters
 * and the selected-index bookkeeping in step, then let recomputeSelectionState derive the panel's
 * own state and report any change to the parent controller.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.MapType;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Acts as the parent controller for every key and value field controller it creates, so those
 * controllers call back into getDataPathIdentifier, subSelectionChanged and
 * currentComponentExchanged.
 */
class ValueMapPanel
    extends JPanel
    implements ActionListener, KeyListener, ParentValueFieldController,
               ValueCollectionPanel
{

    private MainServiceProvider m_main_services = null;
    private ObjectSpaceEditorComponent m_editor_component = null;
    private ViewPreferences m_view_preferences = null;
    /**
     * Receives the panel's own selection changes and supplies the instance and the leading part of
     * data paths.
     */
    private ValueMapPanelController m_parent_controller = null;
    /**
     * Told of the new entry count after each add or remove.
     */
    private Set<ValueMapPanelListener> m_listeners = new HashSet<>();

    private boolean m_editable = false;
    private DataTypeDescriptor m_type_descriptor;
    private MapType m_type;
    private DataTypeDescriptor m_key_type_descriptor;
    private DataType m_key_type;
    private DataTypeDescriptor m_value_type_descriptor;
    private DataType m_value_type;
    /**
     * Layout of this panel, shared by all entry rows and by the button panel at grid row 0.
     */
    private GridBagLayout m_gbl;
    /**
     * One scratch constraints object reused for every placement; each placement sets the fields it
     * needs before calling setConstraints, so values left over from an earlier row do not leak
     * into later ones.
     */
    private GridBagConstraints m_gbc;
    /**
     * First grid row used by entries, one below the button panel; entry i starts at m_gridy_offset
     * + 3 * i.
     */
    private int m_gridy_offset = 0;
    private JPanel m_button_panel;
    private JButton m_add_button;
    private JButton m_remove_button;
    private JButton m_select_all_button;
    private JButton m_deselect_all_button;
    /**
     * Row order here is display order, and each entry's index is also encoded in its button's
     * action command.
     */
    private Vector<Entry> m_entries = new Vector<Entry>();
    /**
     * Number of entries for which isSelected is true, kept with the lowest and highest such index;
     * both indices are -1 when none is selected.
     */
    private int m_selected_entries_count = 0;
    private int m_first_selected_index = -1;
    private int m_last_selected_index = -1;
    /**
     * Counts of child states 1, 2 and 3, matched against m_entries.size() in
     * recomputeSelectionState to derive m_selection_state.
     */
    private int m_preselected_sub_controller_count = 0;
    private int m_partially_selected_sub_controller_count = 0;
    private int m_completely_selected_sub_controller_count = 0;
    /**
     * Selection state of the whole map, 0 to 3; changes are passed to the parent controller as
     * old/new pairs.
     */
    private byte m_selection_state = 0;

    private final static String COMMAND_ADD = "ADD";
    private final static String COMMAND_REMOVE = "REMOVE";
    private final static String COMMAND_SELECT_ALL = "SELECT_ALL";
    private final static String COMMAND_DESELECT_ALL = "DESELECT_ALL";

    /**
     * When true, the selection logic prints its counters and state changes to standard output.
     */
    static boolean s_debug_selection_state = false;

    /**
     * One map entry: its selection button, the arrow label and the key and value controllers,
     * together with the entry's own selection state.
     */
    private static class Entry {
        private JButton m_button; // selection button
        private JLabel m_maps_to_label; // => ... label
        private ValueFieldController m_key_field_controller;
        private ValueFieldController m_value_field_controller;
        /**
         * Also the index into InstanceViewPanel.s_selection_colors, so it must stay within that
         * array.
         */
        private byte m_selection_state = 0;

        Entry( JButton button,
               ValueFieldController key_field_controller,
               ValueFieldController value_field_controller )
        {
            m_button = button;
            m_key_field_controller = key_field_controller;
            m_value_field_controller = value_field_controller;
            // The button is colored for the initial state 0 before it is ever shown.
            updateButtonAppearance();

            String maps_to_text = " \u27f9 ";
            m_maps_to_label = new JLabel(maps_to_text);
        }

        private boolean isSelected() {
            // Only states 2 and 3 count as selected, so an entry in state 1 is neither counted as
            // selected nor removed by the remove button.
            return m_selection_state == 2 ||
                   m_selection_state == 3;
        }

        private byte getSelectionState() {
            return m_selection_state;
        }

        private void setSelectionState( byte new_selection_state ) {
            // Skips the repaint of the button when the state does not change.
            if (m_selection_state == new_selection_state) {
                return;
            }

            m_selection_state = new_selection_state;
            updateButtonAppearance();
        }

        private void updateButtonAppearance() {
            Color bg_color =
                InstanceViewPanel.s_selection_colors[m_selection_state];
            // A null color for this state means the button is drawn without a filled background.
            if (bg_color == null) {
                m_button.setContentAreaFilled(false);
            }
            else {
                m_button.setContentAreaFilled(true);
                m_button.setBackground(bg_color);
            }
        }
    }

    ValueMapPanel(
        ValueMapPanelController parent_controller,
        ObjectSpaceEditorComponent editor_component,
        DataTypeDescriptor type_descriptor,
        ViewPreferences view_preferences
    )
    {
        m_parent_controller = parent_controller;
        m_editor_component = editor_component;
        // The editor component must already provide its service provider, because runtime
        // exceptions from button events are passed to it.
        m_main_services = m_editor_component.getMainServiceProvider();
        m_type_descriptor = type_descriptor;
        m_type = (MapType) type_descriptor.getDataType();

        m_key_type = m_type.getKeyType();
        // Key and value descriptors are derived from the map type, with the map's descriptor as
        // their parent, and every entry's controllers are later created from them.
        m_key_type_descriptor =
            new DataTypeDescriptor(m_type_descriptor, m_key_type);

        m_value_type = m_type.getValueType();
        m_value_type_descriptor =
            new DataTypeDescriptor(m_type_descriptor, m_value_type);

        m_view_preferences = view_preferences;

        // Must run before initPanel, which adds m_button_panel to this panel.
        initButtonPanel();
        initPanel();
        addKeyListener(this);
    }

    private void initButtonPanel() {
        m_button_panel = new JPanel();
        // updateButtonPanel at the end of this method sets visibility again, from m_editable.
        m_button_panel.setVisible(m_view_preferences.m_show_value_edit_buttons);
        GridBagLayout gbl = new GridBagLayout();
        m_button_panel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;

        m_add_button = new JButton("+");
        m_add_button.setActionCommand(COMMAND_ADD);
        m_add_button.setToolTipText("Add new entry to map");
        m_add_button.addActionListener(this);
        gbl.setConstraints(m_add_button, gbc);
        m_button_panel.add(m_add_button);

        m_remove_button = new JButton("-");
        m_remove_button.setActionCommand(COMMAND_REMOVE);
        m_remove_button.setToolTipText("Remove selected entries from map");
        m_remove_button.addActionListener(this);
        // The four buttons sit side by side in row 0, at columns 0 to 3.
        ++gbc.gridx;
        gbl.setConstraints(m_remove_button, gbc);
        m_button_panel.add(m_remove_button);

        m_select_all_button = new JButton("Select all");
        m_select_all_button.setActionCommand(COMMAND_SELECT_ALL);
        m_select_all_button.setToolTipText("Select all entries in map");
        m_select_all_button.addActionListener(this);
        ++gbc.gridx;
        gbl.setConstraints(m_select_all_button, gbc);
        m_button_panel.add(m_select_all_button);

        m_deselect_all_button = new JButton("Deselect all");
        m_deselect_all_button.setActionCommand(COMMAND_DESELECT_ALL);
        m_deselect_all_button.setToolTipText("Deselect all entries in map");
        m_deselect_all_button.addActionListener(this);
        ++gbc.gridx;
        gbl.setConstraints(m_deselect_all_button, gbc);
        m_button_panel.add(m_deselect_all_button);

        updateButtonPanel();
    }

    private void initPanel() {
        m_gbl = new GridBagLayout();
        setLayout(m_gbl);

        m_gbc = new GridBagConstraints();
        m_gbc.gridx = 0;
        m_gbc.gridy = 0;
        // The button panel spans the entry columns at the top-left and does not stretch.
        m_gbc.gridwidth = 3;
        m_gbc.gridheight = 1;
        m_gbc.weightx = 1.0;
        m_gbc.weighty = 0.0;
        m_gbc.anchor = GridBagConstraints.NORTHWEST;
        m_gbc.fill = GridBagConstraints.NONE;
        m_gbl.setConstraints(m_button_panel, m_gbc);
        add(m_button_panel);
        m_gridy_offset = m_gbc.gridy + 1;
    }

    /**
     * Builds the controls for a new entry and inserts it at index without placing it in the
     * layout; updatePanelOrder must run afterwards before the entry becomes visible.
     */
    private Entry createEntry(int index) {
        JButton button = new JButton(" \u2022 ");
        button.setHorizontalAlignment(SwingConstants.RIGHT);
        // The index in the action command is parsed back in processActionEvent, and
        // updatePanelOrder rewrites it whenever positions shift.
        button.setActionCommand("BUTTON_" + index);
        button.setToolTipText("Select / deselect entry");
        button.addActionListener(this);
        BorderFactory.createEmptyBorder(0, 0, 0, 0);
        button.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        // New entries follow the panel's current editable flag, just as setEditable sets it on
        // existing ones.
        button.setEnabled(m_editable);
        ValueFieldController key_field_controller =
            m_key_type_descriptor.createFieldController(this);
        key_field_controller.setEditable(m_editable);
        ValueFieldController value_field_controller =
            m_value_type_descriptor.createFieldController(this);
        value_field_controller.setEditable(m_editable);
        Entry entry = new Entry(
            button,
            key_field_controller,
            value_field_controller
        );
        m_entries.add(index, entry);
        return entry;
    }

    /**
     * Removes the entry from the list and the layout and takes its own state out of the per-state
     * counters; m_selected_entries_count and the first/last indices are left for the caller to
     * recompute.
     */
    private void deleteEntry(int index) {
        Entry removed_entry = m_entries.remove(index);
        removeEntryFromPanel(removed_entry);
        byte removed_selection_state = removed_entry.getSelectionState();
        if (removed_selection_state == 1) {
            m_preselected_sub_controller_count--;
        }
        else if (
            removed_selection_state == 2
        ) {
            m_partially_selected_sub_controller_count--;
        }
        else
        if (
            removed_selection_state == 3
        ) {
            m_completely_selected_sub_controller_count--;
        }
    }

    void setEditable( boolean editable ) {
        // Leaves things as they are when the flag does not change, so the entry controllers are
        // not updated again for nothing.
        if (m_editable == editable) {
            return;
        }

        m_editable = editable;
        updateButtonPanel();

        for (Entry entry : m_entries) {
            entry.m_button.setEnabled(m_editable);
            entry.m_key_field_controller.setEditable(m_editable);
            entry.m_value_field_controller.setEditable(m_editable);
        }
    }

    /**
     * setEntries only changes values and the row count, and updatePanelOrder then places any new
     * rows and renumbers their action commands.
     */
    void setValue( ValueMap value ) {
        setEntries(value);
        updatePanelOrder();
    }

    /**
     * Reuses existing entries by position and overwrites their key and value, creates entries for
     * any extra keys, and then drops the surplus from the end. For example, with 5 old entries and
     * a map of 3 keys, entries 0 to 2 get the new pairs and entries 4 and then 3 are deleted, so
     * each index passed to deleteEntry still refers to the entry it means. Rows are filled in the
     * order of the ValueMap key set iterator.
     */
    private void setEntries( ValueMap value ) {
        int old_entry_count = m_entries.size();
        int new_entry_count = value.getSize();
        int entry_index = 0;
        Iterator key_iterator = value.getKeySet().iterator();
        while (key_iterator.hasNext()) {
            Entry entry;
            if (entry_index < old_entry_count) {
                entry = m_entries.get(entry_index);
            }
            else {
                entry = createEntry(entry_index);
            }

            Value key = (Value) key_iterator.next();
            Value element_value = value.getValue(key);
            entry.m_key_field_controller.setValue(key);
            entry.m_value_field_controller.setValue(element_value);
            ++entry_index;
        }
        while (new_entry_count < old_entry_count) {
            --old_entry_count;
            deleteEntry(old_entry_count);
        }

        revalidate();
        repaint();
    }

    /**
     * Updates the selection count and the first/last selected indices after one entry at index has
     * toggled, instead of rescanning every entry. Selecting an index between first and last
     * changes neither bound. On deselection of a bound, the scan runs inward to the next selected
     * entry: with entries 2 and 5 selected, deselecting 2 scans from 3 and sets first to 5.
     */
    private void updateSelectionInfo(int index, boolean entry_is_selected) {
        if (entry_is_selected) {
            ++m_selected_entries_count;
            if (m_first_selected_index == -1) {
                m_first_selected_index = index;
                m_last_selected_index = index;
            }
            else
            if (index < m_first_selected_index) {
                m_first_selected_index = index;
            }
            else
            if (index > m_last_selected_index) {
                m_last_selected_index = index;
            }
        }
        else {
            --m_selected_entries_count;

            // With no selection left, both bounds return to -1, so the next selection sets them
            // both.
            if (m_selected_entries_count == 0) {
                m_first_selected_index = -1;
                m_last_selected_index = -1;
            }
            else
            if (index == m_first_selected_index) {
                int entry_size = m_entries.size();
                for (int i = index + 1; i < entry_size; ++i) {
                    if (m_entries.get(i).isSelected()) {
                        m_first_selected_index = i;
                        break;
                    }
                }
            }
            else
            if (index == m_last_selected_index) {
                for (int i = index - 1; i >= 0; --i) {
                    if (m_entries.get(i).isSelected()) {
                        m_last_selected_index = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Full rescan used after bulk changes such as add, remove or select all, where the incremental
     * version would not be enough.
     */
    private void updateSelectionInfo() {
        m_first_selected_index = -1;
        m_last_selected_index = -1;
        m_selected_entries_count = 0;

        int entry_size = m_entries.size();
        for (int i = 0; i < entry_size; ++i) {
            if (m_entries.get(i).isSelected()) {
                ++m_selected_entries_count;
                if (m_first_selected_index == -1) {
                    m_first_selected_index = i;
                }
                m_last_selected_index = i;
            }
        }
    }

    /**
     * Collects all of the entry's components first and then removes only the non-null ones,
     * because a controller may not supply an expand button, a navigate button or a details
     * component.
     */
    private void removeEntryFromPanel(Entry entry) {
        JButton entry_button = entry.m_button;
        JLabel entry_maps_to_label = entry.m_maps_to_label;

        // Remove existing field components
        JButton key_field_expand_button =
            entry.m_key_field_controller.getExpandButton();
        JButton key_field_navigate_button =
            entry.m_key_field_controller.getNavigateButton();
        JComponent key_field_component =
            entry.m_key_field_controller.getComponent();
        JComponent key_field_error_message_component =
            entry.m_key_field_controller.getErrorMessageComponent();
        JComponent key_field_details_component =
            entry.m_key_field_controller.getDetailsComponent();

        JButton value_field_expand_button =
            entry.m_value_field_controller.getExpandButton();
        JButton value_field_navigate_button =
            entry.m_value_field_controller.getNavigateButton();
        JComponent value_field_component =
            entry.m_value_field_controller.getComponent();
        JComponent value_field_error_message_component =
            entry.m_value_field_controller.getErrorMessageComponent();
        JComponent value_field_details_component =
            entry.m_value_field_controller.getDetailsComponent();

        if (entry_button != null) {
            remove(entry_button);
        }
        if (entry_maps_to_label != null) {
            remove(entry_maps_to_label);
        }

        if (key_field_expand_button != null) {
            remove(key_field_expand_button);
        }
        if (key_field_navigate_button != null) {
            remove(key_field_navigate_button);
        }
        if (key_field_component != null) {
            remove(key_field_component);
        }
        if (key_field_error_message_component != null) {
            remove(key_field_error_message_component);
        }
        if (key_field_details_component != null) {
            remove(key_field_details_component);
        }

        if (value_field_expand_button != null) {
            remove(value_field_expand_button);
        }
        if (value_field_navigate_button != null) {
            remove(value_field_navigate_button);
        }
        if (value_field_component != null) {
            remove(value_field_component);
        }
        if (value_field_error_message_component != null) {
            remove(value_field_error_message_component);
        }
        if (value_field_details_component != null) {
            remove(value_field_details_component);
        }
    }

    /**
     * Removes every entry's components and adds them back in list order, so the grid rows and the
     * button action commands match the current positions.
     */
    private void updatePanelOrder() {
        int entry_size = m_entries.size();

        // Remove all current fields and messages
        for (int i = 0; i < entry_size; ++i) {
            removeEntryFromPanel(m_entries.get(i));
        }

        for (int i = 0; i < entry_size; ++i) {
            Entry entry = m_entries.get(i);

            entry.m_button.setActionCommand("BUTTON_" + i);
            m_gbc.gridx = 0;
            // Each entry takes three grid rows: the error message row, the main row with the
            // button, fields and arrow, and the details row. With m_gridy_offset 1, entry 2 uses
            // rows 7 to 9, and its button sits at row 8.
            m_gbc.gridy = m_gridy_offset + 3 * i + 1;
            m_gbc.gridwidth = 1;
            m_gbc.gridheight = 1;
            m_gbc.weightx = 0.0;
            m_gbc.weighty = 0.0;
            m_gbc.anchor = GridBagConstraints.NORTHEAST;
            m_gbc.fill = GridBagConstraints.BOTH;
            m_gbl.setConstraints(entry.m_button, m_gbc);
            add(entry.m_button);

            // Columns 1 to 3 hold the key's expand button, field and navigate button, column 4
            // holds the arrow label and columns 5 to 7 hold the value's; the value gets horizontal
            // weight 2 against the key's 1, so extra width goes mostly to values.
            addFieldControllerComponents(
                entry.m_key_field_controller,
                1,
                m_gridy_offset + 3 * i,
                1
            );

            m_gbc.gridx = 4;
            m_gbc.gridy = m_gridy_offset + 3 * i + 1;
            m_gbc.gridwidth = 1;
            m_gbc.gridheight = 1;
            m_gbc.weightx = 0.0;
            m_gbc.weighty = 0.0;
            m_gbc.anchor = GridBagConstraints.CENTER;
            m_gbc.fill = GridBagConstraints.BOTH;
            m_gbl.setConstraints(entry.m_maps_to_label, m_gbc);
            add(entry.m_maps_to_label);

            addFieldControllerComponents(
                entry.m_value_field_controller,
                5,
                m_gridy_offset + 3 * i,
                2
            );

            // Colors the button again to match the entry's current selection state once it is back
            // in the layout.
            entry.updateButtonAppearance();
        }

        revalidate();
        repaint();
    }

    /**
     * Places one controller's components relative to org_gridx and org_gridy: the error message
     * above the field, the expand button left of it, the navigate button right of it and the
     * details component below. Optional components are skipped when the controller returns null,
     * leaving their cells empty.
     */
    private void addFieldControllerComponents(
        ValueFieldController field_controller,
        int org_gridx,
        int org_gridy,
        int org_weightx
    )
    {
        JComponent error_message_component =
            field_controller.getErrorMessageComponent();
        m_gbc.gridx = org_gridx + 1;
        m_gbc.gridy = org_gridy;
        m_gbc.gridwidth = 1;
        m_gbc.gridheight = 1;
        m_gbc.weightx = org_weightx;
        m_gbc.weighty = 0.0;
        m_gbc.anchor = GridBagConstraints.SOUTHWEST;
        m_gbc.fill = GridBagConstraints.HORIZONTAL;
        m_gbl.setConstraints(error_message_component, m_gbc);
        add(error_message_component);

        JButton expand_button = field_controller.getExpandButton();
        if (expand_button != null) {
            m_gbc.gridx = org_gridx;
            m_gbc.gridy = org_gridy + 1;
            m_gbc.weightx = 0.0;
            m_gbc.weighty = 0.0;
            m_gbc.anchor = GridBagConstraints.WEST;
            m_gbc.fill = GridBagConstraints.VERTICAL;
            m_gbl.setConstraints(expand_button, m_gbc);
            add(expand_button);
        }

        JComponent component = field_controller.getComponent();
        m_gbc.gridx = org_gridx + 1;
        m_gbc.gridy = org_gridy + 1;
        m_gbc.weightx = org_weightx;
        m_gbc.weighty = 0.0;
        m_gbc.anchor = GridBagConstraints.NORTHWEST;
        m_gbc.fill = GridBagConstraints.HORIZONTAL;
        m_gbl.setConstraints(component, m_gbc);
        add(component);

        JButton navigate_button = field_controller.getNavigateButton();
        if (navigate_button != null) {
            m_gbc.gridx = org_gridx + 2;
            m_gbc.gridy = org_gridy + 1;
            m_gbc.weightx = 0.0;
            m_gbc.weighty = 0.0;
            m_gbc.anchor = GridBagConstraints.WEST;
            m_gbc.fill = GridBagConstraints.VERTICAL;
            m_gbl.setConstraints(navigate_button, m_gbc);
            add(navigate_button);
        }

        JComponent details_component =
            field_controller.getDetailsComponent();
        if (details_component != null) {
            m_gbc.gridx = org_gridx + 1;
            m_gbc.gridy = org_gridy + 2;
            m_gbc.gridwidth = 1;
            m_gbc.gridheight = 1;
            m_gbc.weightx = org_weightx;
            m_gbc.weighty = 0.0;
            m_gbc.anchor = GridBagConstraints.NORTHWEST;
            m_gbc.fill = GridBagConstraints.HORIZONTAL;
            m_gbl.setConstraints(details_component, m_gbc);
            add(details_component);
        }
    }

    /**
     * Builds a new ValueMap from the current key and value of every entry, in row order.
     */
    ValueMap getValueMap() {
        ValueMap value = new ValueMap();
        int entry_size = m_entries.size();
        for (int i = 0; i < entry_size; ++i) {
            value.putValue(
                m_entries.get(i).m_key_field_controller.getValue(),
                m_entries.get(i).m_value_field_controller.getValue()
            );
        }
        return value;
    }

    public void viewPreferencesChanged() {
    }

    //
    // Events
    //

    public void actionPerformed( ActionEvent event ) {
        // Passes any runtime exception, including an unknown command, to the main service provider
        // together with the event, instead of letting it escape the Swing listener.
        try {
            processActionEvent(event);
        }
        catch (RuntimeException e) {
            m_main_services.processUnhandledException(e, event);
        }
    }

    private void processActionEvent( ActionEvent event ) {
        String cmd = event.getActionCommand();
        if (cmd.startsWith("BUTTON_")) {
            // Strips the 7-character prefix "BUTTON_", so "BUTTON_12" yields entry index 12.
            int entry_index = Integer.parseInt(cmd.substring(7));
            Entry entry = m_entries.get(entry_index);
            byte old_selection_state = entry.getSelectionState();
            // A row click toggles between unselected (0) and completely selected (3); a row in
            // state 1 counts as not selected, so a click takes it to 3.
            entry.setSelectionState(
                entry.isSelected()
                    ? (byte) 0
                    : (byte) 3
            );
            // The entry's new selection is passed to both child controllers, so the key and the
            // value show the same selection as the row.
            entry.m_key_field_controller.setSelected(entry.isSelected());
            entry.m_value_field_controller.setSelected(entry.isSelected());

            byte new_selection_state = entry.getSelectionState();
            updateSelectionInfo(entry_index, entry.isSelected());
            // The remove button depends on m_selected_entries_count, which was just updated.
            updateButtonPanel(); // selection state of entry could influence
                                 // state of global selection buttons

            if (old_selection_state == 1) {
                m_preselected_sub_controller_count--;
            }
            else
            if (old_selection_state == 2) {
                m_partially_selected_sub_controller_count--;
            }
            else
            if (
                old_selection_state == 3
            )
            {
                m_completely_selected_sub_controller_count--;
            }

            if (new_selection_state ==
                    1
            )
            {
                m_preselected_sub_controller_count++;
            }
            else
            if (new_selection_state ==
                    2
            )
            {
                m_partially_selected_sub_controller_count++;
            }
            else
            if (new_selection_state ==
                    3
            )
            {
                m_completely_selected_sub_controller_count++;
            }

            recomputeSelectionState();
            m_editor_component.dumpSelectionStates();
        }
        else
        if (cmd.equals(COMMAND_ADD)) {
            // A new entry goes at the end, so no existing index or action command shifts;
            // updatePanelOrder then lays it out.
            Entry entry = createEntry(m_entries.size());
            entry.m_value_field_controller.presetInitialValue(false);
            entry.m_key_field_controller.setInitialValue();
            // A full rescan is used, since the new entry changes the entry count that
            // recomputeSelectionState compares the counters against.
            updateSelectionInfo();
            updatePanelOrder();
            updateButtonPanel();
            notifyMapSizeChanged();
            m_parent_controller.notifyDescriptor(m_parent_controller, false);
            recomputeSelectionState(); // compute correct parent selection state
            m_editor_component.dumpSelectionStates();
        }
        else
        if (cmd.equals(COMMAND_REMOVE)) {
            // Iterating from the end keeps indices not yet visited valid while entries are
            // removed: with entries 1 and 3 of 5 selected, 3 is deleted first and index 1 still
            // refers to the same entry.
            for (int i = m_entries.size() - 1; i >= 0; --i) {
                if (m_entries.get(i).isSelected()) {
                    deleteEntry(i);
                }
            }
            updateSelectionInfo();
            // Renumbers the action commands of the remaining buttons so later clicks resolve to
            // the right entries.
            updatePanelOrder();
            updateButtonPanel();
            notifyMapSizeChanged();
            m_parent_controller.notifyDescriptor(m_parent_controller, false);
            recomputeSelectionState(); // compute correct parent selection state
            m_editor_component.dumpSelectionStates();
        }
        else
        if (cmd.equals(COMMAND_SELECT_ALL)) {
            byte previous_state = m_selection_state;

            // Every entry and both of its controllers are set to state 3, and the counters are
            // then set directly instead of being adjusted one by one.
            for (int i = m_entries.size() - 1; i >= 0; --i) {
                Entry entry = m_entries.get(i);
                entry.setSelectionState(
                    (byte) 3
                );
                entry.m_key_field_controller.setSelected(true);
                entry.m_value_field_controller.setSelected(true);
            }

            m_preselected_sub_controller_count = 0;
            m_partially_selected_sub_controller_count = 0;
            m_completely_selected_sub_controller_count = m_entries.size();
            m_selection_state = 3;

            updateSelectionInfo();
            updateButtonPanel();
            // The parent is notified directly with the old and new state, without going through
            // recomputeSelectionState.
            m_parent_controller.selectionChanged(
                previous_state,
                m_selection_state
            );
            m_editor_component.dumpSelectionStates();
        }
        else
        if (cmd.equals(COMMAND_DESELECT_ALL)) {
            byte previous_state = m_selection_state;

            for (int i = m_entries.size() - 1; i >= 0; --i) {
                Entry entry = m_entries.get(i);
                entry.setSelectionState(
                    (byte) 0
                );
                entry.m_key_field_controller.setSelected(false);
                entry.m_value_field_controller.setSelected(false);
            }

            m_preselected_sub_controller_count = 0;
            m_partially_selected_sub_controller_count = 0;
            m_completely_selected_sub_controller_count = 0;
            m_selection_state = 0;

            updateSelectionInfo();
            updateButtonPanel();
            m_parent_controller.selectionChanged(
                previous_state,
                m_selection_state
            );
            m_editor_component.dumpSelectionStates();
        }
        else {
            // Any other command has no handler and ends in processUnhandledException through
            // actionPerformed.
            throw new RuntimeException(
                "INTERNAL ERROR: unexpected command '" + cmd + "'"
            );
        }
    }

    public void keyPressed( KeyEvent event ) {
    }

    public void keyReleased( KeyEvent event ) {
    }

    public void keyTyped( KeyEvent event ) {
    }

    /**
     * Add, select all and deselect all depend only on editability; remove also needs at least one
     * selected entry. The panel is shown only while editable.
     */
    private void updateButtonPanel() {
        boolean any_entry_selected = (m_selected_entries_count > 0);
        m_add_button.setEnabled(m_editable);
        m_remove_button.setEnabled(m_editable && any_entry_selected);
        m_select_all_button.setEnabled(m_editable);
        m_deselect_all_button.setEnabled(m_editable);
        m_button_panel.setVisible(m_editable);
    }

    void addListener( ValueMapPanelListener listener ) {
        m_listeners.add(listener);
    }

    void removeListener( ValueMapPanelListener listener ) {
        m_listeners.remove(listener);
    }

    private void notifyMapSizeChanged() {
        for (ValueMapPanelListener listener : m_listeners) {
            listener.mapSizeChanged(m_entries.size());
        }
    }

    /**
     * Puts new_component into the grid cell old_component held, using a copy of its constraints.
     * Nothing happens when either component is null, and passing the same component twice throws.
     */
    public void currentComponentExchanged(
        JComponent old_component,
        JComponent new_component
    )
    {
        if (old_component == null || new_component == null) {
            return;
        }

        if (old_component == new_component) {
            throw new RuntimeException("Old and new component are identical");
        }
        // m_gbc is replaced by the copied constraints; later placements set every field they use,
        // so the values copied here do not carry over.
        m_gbc = m_gbl.getConstraints(old_component);
        remove(old_component);
        m_gbl.setConstraints(new_component, m_gbc);
        add(new_component);
        revalidate();
        repaint();
    }

    /**
     * Refreshes the key or the value controllers only when that side's type id is in the fixed set
     * below; when neither side matches, no entry is touched.
     */
    public void updateValueRepresentation() {
        boolean update_key_representation = false;
        int type_id = m_key_type.getType();
        if (
            type_id == 18 ||
            type_id == 19 ||
            type_id == 17 ||
            type_id == 3 ||
            type_id == 36 ||
            type_id == 38 ||
            type_id == 16 ||
            type_id == 37
        )
        {
            update_key_representation = true;
        }

        boolean update_value_representation = false;
        type_id = m_value_type.getType();
        if (
            type_id == 18 ||
            type_id == 19 ||
            type_id == 17 ||
            type_id == 3 ||
            type_id == 36 ||
            type_id == 38 ||
            type_id == 16 ||
            type_id == 37
        )
        {
            update_value_representation = true;
        }

        if (!update_key_representation && !update_value_representation) {
            return;
        }

        for (Entry entry : m_entries) {
            if (update_key_representation) {
                entry.m_key_field_controller.updateValueRepresentation();
            }
            if (update_value_representation) {
                entry.m_value_field_controller.updateValueRepresentation();
            }
        }
    }

    void updateGeneralButtonVisibility() {
        // Visibility of the button panel follows the view preference here, while updateButtonPanel
        // sets it from m_editable.
        m_button_panel.setVisible(m_view_preferences.m_show_value_edit_buttons);
        for (Entry entry : m_entries) {
            entry.m_key_field_controller.updateGeneralButtonVisibility();
            entry.m_value_field_controller.updateGeneralButtonVisibility();
        }
    }

    void expandValues() {
        for (Entry entry : m_entries) {
            entry.m_key_field_controller.setExpanded(true, true);
            entry.m_value_field_controller.setExpanded(true, true);
        }
    }

    void collapseValues() {
        for (Entry entry : m_entries) {
            entry.m_key_field_controller.setExpanded(false, true);
            entry.m_value_field_controller.setExpanded(false, true);
        }
    }

    //
    // ParentValueFieldController implementation
    //

    public Instance getInstance() {
        return m_parent_controller.getInstance();
    }

    /**
     * Builds the path of the map itself by passing a null child, which stops getDataPathIdentifier
     * after the parent's part.
     */
    public String getDataPathIdentifier(
        boolean abstract_indices,
        boolean abstract_map_keys
    )
    {
        StringBuilder builder = new StringBuilder();
        getDataPathIdentifier(
            abstract_indices,
            abstract_map_keys,
            null,
            builder
        );
        return builder.toString();
    }

    /**
     * Appends the parent's path and then the child's position. A value controller in the third
     * entry adds "[2]._value", or "[]._value" when abstract_indices is set. A child that belongs
     * to no entry throws a RuntimeException.
     */
    public void getDataPathIdentifier(
        boolean abstract_indices,
        boolean abstract_map_keys,
        ValueFieldController child_controller,
        StringBuilder builder
    )
    {
        m_parent_controller.getDataPathIdentifier(
            abstract_indices,
            abstract_map_keys,
            builder
        );

        if (child_controller == null) {
            return;
        }

        int child_idx = 0;
        for (Entry entry : m_entries) {
            if (entry.m_key_field_controller == child_controller) {
                builder.append("[");
                if (abstract_indices) {
                    builder.append("");
                }
                else {
                    builder.append("" + child_idx);
                }
                builder.append("]._key");
                return;
            }
            else
            if (entry.m_value_field_controller == child_controller) {
                builder.append("[");
                if (abstract_indices) {
                    builder.append("");
                }
                else {
                    builder.append("" + child_idx);
                }
                builder.append("]._value");
                return;
            }
            ++child_idx;
        }
        throw new RuntimeException(
            "No entry found for value field controller"
        );
    }

    //
    // Selection
    //

    void dumpSelectionStates( String prefix ) {
        // Maps in state 0 print nothing and do not visit their entries.
        if (m_selection_state == 0) {
            return;
        }

        System.out.println(prefix + "[*]   : " + m_selection_state);
        int index = 0;
        for (Entry entry : m_entries) {
            // Each child gets a prefix that names its side and its entry index, so nested dumps
            // print full paths.
            entry.m_key_field_controller.dumpSelectionStates(
                prefix + ".keys[" + index + "]"
            );
            entry.m_value_field_controller.dumpSelectionStates(
                prefix + ".values[" + index + "]"
            );
            ++index;
        }
    }

    /**
     * Handles a state change reported by one key or value controller. It recomputes that entry's
     * state from both halves, updates the selection bookkeeping when the entry's selected flag
     * flips, moves the counters by the child's old and new states, and then recomputes the map's
     * own state. A change with equal old and new states, or from a controller not in m_entries,
     * has no effect.
     */
    public void subSelectionChanged(
        PseudoValueFieldController sub_controller,
        byte old_sub_selection_state,
        byte new_sub_selection_state
    )
    {
        if (s_debug_selection_state) {
            System.out.println(
                "ValueMapPanel::subSelectionChanged" +
                "(" + old_sub_selection_state + "," + new_sub_selection_state + ")"
            );
        }

        // The given sub_controller may either be a key or a value controller.

        if (old_sub_selection_state == new_sub_selection_state) {
            return;
        }

        int index = 0;
        for (Entry entry : m_entries) {
            if (
                entry.m_key_field_controller == sub_controller ||
                entry.m_value_field_controller == sub_controller
            )
            {
                // Recompute/sync entry state:
                byte key_state =
                    entry.m_key_field_controller.getSelectionState();
                byte value_state =
                    entry.m_value_field_controller.getSelectionState();
                // A half in state 3 takes the other half's state, and the entry gets the larger of
                // the two. Key 3 with value 3 gives 3; key 3 with value 0 gives 0; key 3 with
                // value 2 gives 2; key 1 with value 0 gives 1. An entry is completely selected
                // only when both halves are.
                byte key_effective =
                    key_state == 3
                        ? value_state : key_state;
                byte value_effective =
                    value_state == 3
                        ? key_effective : value_state;
                byte new_entry_state =
                    key_effective > value_effective
                        ? key_effective : value_effective;
                boolean old_entry_selection = entry.isSelected();
                entry.setSelectionState(new_entry_state);
                boolean new_entry_selection = entry.isSelected();

                // Only a flip of isSelected, between states 0/1 and 2/3, changes the count and
                // bounds, and with them whether remove is enabled.
                if (new_entry_selection != old_entry_selection) {
                    updateSelectionInfo(index, new_entry_selection);
                    updateButtonPanel();
                }

                if (old_sub_selection_state ==
                    1
                )
                {
                    m_preselected_sub_controller_count--;
                }
                else
                if (old_sub_selection_state ==
                    2
                )
                {
                    m_partially_selected_sub_controller_count--;
                }
                else
                if (old_sub_selection_state ==
                    3
                )
                {
                    m_completely_selected_sub_controller_count--;
                }
                if (new_sub_selection_state ==
                    1
                )
                {
                    m_preselected_sub_controller_count++;
                }
                else
                if (new_sub_selection_state ==
                    2
                )
                {
                    m_partially_selected_sub_controller_count++;
                }
                else
                if (new_sub_selection_state ==
                    3
                )
                {
                    m_completely_selected_sub_controller_count++;
                }

                recomputeSelectionState();
                return;
            }
            ++index;
        }
    }

    /**
     * Moves m_selection_state by the counters and the current state, and passes any change to the
     * parent. When the complete-state count equals the entry count, 0 becomes 1 and 2 becomes 3;
     * with an empty map both are 0, so this branch is taken. When the states 1 to 3 add up to
     * exactly 1, 0 becomes 1 and 3 becomes 2. With more than one, state 1 has its children's
     * preselections promoted and 3 becomes 2. With none, 1 becomes 0 and 3 becomes 2.
     */
    private void recomputeSelectionState() {
        if (s_debug_selection_state) {
            System.out.println("ValueMapPanel::recomputeSelectionState()");
            System.out.println(
                "    m_preselected_sub_controller_count: " +
                m_preselected_sub_controller_count
            );
            System.out.println(
                "    m_partially_selected_sub_controller_count: " +
                m_partially_selected_sub_controller_count
            );
            System.out.println(
                "    m_completely_selected_sub_controller_count: " +
                m_completely_selected_sub_controller_count
            );
        }

        byte old_state = m_selection_state;

        if (m_completely_selected_sub_controller_count ==
            m_entries.size()
        )
        {
            if (old_state == 0) {
                m_selection_state = 1;
            }
            else
            if (old_state == 2) {
                m_selection_state = 3;
            }
        }
        else
        if (m_preselected_sub_controller_count +
                m_partially_selected_sub_controller_count +
                m_completely_selected_sub_controller_count == 1
        )
        {
            if (old_state == 0) {
                m_selection_state = 1;
            }
            else
            if (old_state == 3) {
                m_selection_state = 2;
            }
        }
        else
        if (m_preselected_sub_controller_count +
                m_partially_selected_sub_controller_count +
                m_completely_selected_sub_controller_count > 1
        )
        {
            if (old_state == 1) {
                promotePreselectedSubsToSelectedSubs();
            }
            else
            if (old_state == 3) {
                m_selection_state = 2;
            }
        }
        else
        {
            if (old_state == 1) {
                m_selection_state = 0;
            }
            else
            if (old_state == 3) {
                m_selection_state = 2;
            }
        }

        if (s_debug_selection_state) {
            System.out.println("    " + old_state + " => " + m_selection_state +
                " / ValueMapPanel::recomputeSelectionState()");
        }

        // The parent hears only about real changes, so a recompute that changes nothing does not
        // spread upward.
        if (old_state == m_selection_state) {
            return;
        }

        // Propagate the state change to the parent:
        m_parent_controller.selectionChanged(old_state, m_selection_state);
    }

    /**
     * Sets every entry and both of its controllers to 3 or 0 and rebuilds the counters and
     * bookkeeping to match. Unlike select all in processActionEvent, no change is reported to the
     * parent here. It returns at once when the map already has the requested state.
     */
    public void setSelected( boolean selected ) {
        // Nothing to do?
        if (selected) {
            if (m_selection_state == 3) {
                return;
            }
        }
        else {
            if (m_selection_state == 0) {
                return;
            }
        }

        for (Entry entry : m_entries) {
            entry.setSelectionState(
                selected
                    ? (byte) 3
                    : (byte) 0
            );
            entry.m_key_field_controller.setSelected(selected);
            entry.m_value_field_controller.setSelected(selected);
        }
        m_preselected_sub_controller_count = 0;
        m_partially_selected_sub_controller_count = 0;
        m_completely_selected_sub_controller_count =
            selected ? m_entries.size() : 0;
        m_selection_state =
            selected
                ? (byte) 3
                : (byte) 0;

        updateSelectionInfo();
        updateButtonPanel();
    }

    /**
     * Only acts in state 1: it promotes the children's preselections and then picks 3 when every
     * entry counts as complete, otherwise 2. The resulting state is returned in every case.
     */
    byte promotePreselectedToSelected() {
        if (m_selection_state == 1) {
            promotePreselectedSubsToSelectedSubs();
            m_selection_state =
                m_completely_selected_sub_controller_count ==
                    m_entries.size()
                        ? (byte) 3
                        : (byte) 2;
        }
        return m_selection_state;
    }

    /**
     * For each entry whose larger half-state is 1, asks each half in state 1 to promote itself and
     * uses the states it returns. The two halves are then combined by the same rule as in
     * subSelectionChanged, and the entry is counted as partially selected when the result is 2 or
     * as completely selected otherwise. Afterwards the preselected counter is set to 0.
     */
    private void promotePreselectedSubsToSelectedSubs() {
        for (Entry entry : m_entries) {
            byte key_state =
                entry.m_key_field_controller.getSelectionState();
            byte value_state =
                entry.m_value_field_controller.getSelectionState();
            byte effective_state =
                key_state > value_state ? key_state : value_state;
            if (effective_state != 1) {
                // Only entries whose effective state is preselected are promoted
                continue;
            }
            if (key_state == 1) {
                key_state = entry.m_key_field_controller.
                    promotePreselectedToSelected();
            }
            if (value_state == 1) {
                value_state = entry.m_value_field_controller.
                    promotePreselectedToSelected();
            }
            key_state =
                key_state == 3
                    ? value_state : key_state;
            value_state =
                value_state == 3
                    ? key_state : value_state;
            effective_state =
                key_state > value_state ? key_state : value_state;
            if (effective_state == 2) {
                m_partially_selected_sub_controller_count++;
            }
            else {
                m_completely_selected_sub_controller_count++;
            }
        }
        m_preselected_sub_controller_count = 0;
    }

    /**
     * Must only be called while the map is in state 1: it adds the map type to the anchor path and
     * then the chosen entries.
     */
    void copyValueSelection( ValueSelection value_selection ) {
        if (m_selection_state != 1) {
            throw new RuntimeException("INTERNAL ERROR: unexpected selection state");
        }
        value_selection.addToSchemaItemAnchorPath(m_type);
        addSelectedValuesToValueSelection(value_selection);
    }

    private void addSelectedValuesToValueSelection( ValueSelection value_selection ) {
        // A map that still counts preselected children throws instead of copying.
        if (
            m_preselected_sub_controller_count > 0
        )
        {
            throw new RuntimeException(
                "INTERNAL ERROR: value set panel with inconsistent selection state"
            );
        }

        ValueMap included_value_structure = new ValueMap();
        for (Entry entry : m_entries) {
            ValueFieldController key_controller = entry.m_key_field_controller;
            ValueFieldController value_controller = entry.m_value_field_controller;
            byte key_state = key_controller.getSelectionState();
            byte value_state = value_controller.getSelectionState();
            // An entry is skipped only when both halves are in state 0; if either half is
            // selected, copies of both key and value are included.
            if (key_state == 0 && value_state == 0) {
                continue;
            }
            included_value_structure.putValue(
                key_controller.getCopyOfValueStructure(false),
                value_controller.getCopyOfValueStructure(false)
            );
        }

        value_selection.setValueStructure(included_value_structure);
    }

    /**
     * Copies every entry, or with skip_unselected_entries only those whose larger half-state is 1,
     * 2 or 3. Key and value copies come from getCopyOfValueStructure(false).
     */
    ValueMap getCopyOfValueMap( boolean skip_unselected_entries ) {
        ValueMap copy = new ValueMap();

        int entry_size = m_entries.size();
        for (int i = 0; i < entry_size; ++i) {
            Entry entry = m_entries.get(i);
            ValueFieldController key_controller = entry.m_key_field_controller;
            ValueFieldController value_controller = entry.m_value_field_controller;
            byte key_state = key_controller.getSelectionState();
            byte value_state = value_controller.getSelectionState();
            byte entry_state =
                key_state > value_state ? key_state : value_state;
            if (skip_unselected_entries) {
                if (entry_state != 1 &&
                    entry_state != 2 &&
                    entry_state != 3
                )
                {
                    continue;
                }
            }

            copy.putValue(
                key_controller.getCopyOfValueStructure(false),
                value_controller.getCopyOfValueStructure(false)
            );
        }

        return copy;
    }
}
