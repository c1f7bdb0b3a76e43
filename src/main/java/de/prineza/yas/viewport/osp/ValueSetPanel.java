/*
 * Shows the elements of a set-typed value as a vertical list of rows in a Swing panel. Each row
 * has a select button and a field controller for the element type, and a button bar to add,
 * remove, select all and deselect all is shown while the panel is editable. setValue loads a
 * ValueSet into entries, reusing, creating or deleting rows, and updatePanelOrder places each
 * entry's components on three grid rows; getValueSet and getCopyOfValueSet read the values back.
 * Selection changes come from clicks and from child controllers through subSelectionChanged. They
 * update per-entry states and three counters, from which recomputeSelectionState derives the
 * panel's own state and reports changes to the parent controller. The counters, the selected-index
 * range and the action command indices all depend on the order of m_entries, so they must be
 * refreshed whenever entries are added or removed.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.SetType;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueSet;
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
import javax.swing.JPanel;

// ****************************************************************************
// * Internal Class ValueSetPanel                                             *
// ****************************************************************************

class ValueSetPanel
    extends JPanel
    implements ActionListener,
               KeyListener,
               ParentValueFieldController,
               ValueCollectionPanel
{
    /**
     * Action commands of the four bar buttons; row select buttons instead use "BUTTON_" followed
     * by the entry index, which processActionEvent parses.
     */
    private static final String COMMAND_ADD = "ADD";
    private static final String COMMAND_REMOVE = "REMOVE";
    private static final String COMMAND_SELECT_ALL = "SELECT_ALL";
    private static final String COMMAND_DESELECT_ALL = "DESELECT_ALL";

    /**
     * Taken from the editor component in the constructor; receives any RuntimeException raised
     * while a button action is handled.
     */
    private MainServiceProvider m_main_services = null;
    private ObjectSpaceEditorComponent m_editor_component = null;

    private ViewPreferences m_view_preferences = null;
    private ValueSetPanelController m_parent_controller = null;

    /**
     * Listeners told the new entry count after an add or remove; being a HashSet, a listener
     * registered twice is notified once and the notification order is unspecified.
     */
    private Set<ValueSetPanelListener> m_listeners = new HashSet<ValueSetPanelListener>();

    /**
     * Starts false, so rows are created disabled and the bar is hidden until setEditable(true) is
     * called.
     */
    private boolean m_editable = false;

    /**
     * The set's own descriptor and type, plus a descriptor for the element type that creates one
     * field controller per entry.
     */
    private DataTypeDescriptor m_type_descriptor;
    private SetType m_type;
    private DataTypeDescriptor m_element_type_descriptor;
    private DataType m_element_type;

    /**
     * Layout of this panel; m_gbc is one shared constraints object whose fields are reset before
     * each use, which works because GridBagLayout.setConstraints stores a copy.
     */
    private GridBagLayout m_gbl;
    private GridBagConstraints m_gbc;
    /**
     * First grid row used by entries; initPanel sets it to 1 because row 0 holds the button bar.
     */
    private int m_gridy_offset = 0;

    private JPanel m_button_panel;
    private JButton m_add_button;
    private JButton m_remove_button;
    private JButton m_select_all_button;
    private JButton m_deselect_all_button;

    /**
     * Entries in display order; an entry's index here is also its grid block and the number in its
     * button's action command.
     */
    private Vector<Entry> m_entries = new Vector<Entry>();
    /**
     * Number of entries counted as selected (partially or completely), and the lowest and highest
     * such index, both -1 when none is selected; the remove button is enabled only while the count
     * is above zero.
     */
    private int m_selected_entries_count = 0;
    private int m_first_selected_index = -1;
    private int m_last_selected_index = -1;

    /**
     * How many entries are in each selection state other than not selected; an unselected entry is
     * in none of them, so the three add up to at most m_entries.size(). recomputeSelectionState
     * derives m_selection_state from them.
     */
    private int m_preselected_sub_controller_count = 0;
    private int m_partially_selected_sub_controller_count = 0;
    private int m_completely_selected_sub_controller_count = 0;

    /**
     * Aggregate selection state of the whole set, as reported to the parent controller.
     */
    private byte m_selection_state = SelectionState.SELECTION_STATE_NOT_SELECTED;

    /**
     * When true, selection changes are traced to standard output.
     */
    static boolean s_debug_selection_state = false;

    /**
     * Pairs a row's select button with the field controller that edits the element, and mirrors
     * that entry's selection state in the button's colour.
     */
    private static class Entry
    {
        private JButton m_button;
        private ValueFieldController m_field_controller;
        private byte m_selection_state = SelectionState.SELECTION_STATE_NOT_SELECTED;

        /**
         * Colours the button for the initial not-selected state at once.
         */
        private Entry(final JButton button, final ValueFieldController field_controller)
        {
            m_button = button;
            m_field_controller = field_controller;

            updateButtonAppearance();
        }

        /**
         * Preselected counts as not selected here; only partially and completely selected entries
         * enter the selection range and enable removal.
         */
        private boolean isSelected()
        {
            return ((m_selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED)
                    || (m_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED));
        }

        private byte getSelectionState()
        {
            return m_selection_state;
        }

        /**
         * Skips the appearance update when the state is unchanged.
         */
        private void setSelectionState(final byte new_selection_state)
        {
            if (m_selection_state == new_selection_state) {
                return;
            }

            m_selection_state = new_selection_state;
            updateButtonAppearance();
        }

        /**
         * The state byte indexes the shared colour table; a null colour leaves the button unfilled
         * so the normal background shows, while any other colour fills it.
         */
        private void updateButtonAppearance()
        {
            Color c = InstanceViewPanel.s_selection_colors[m_selection_state];

            if (c == null) {
                m_button.setContentAreaFilled(false);
            } else {
                m_button.setContentAreaFilled(true);
                m_button.setBackground(c);
            }
        }
    }

    /**
     * The order matters: view preferences must be set before initButtonPanel reads them, and the
     * button panel must exist before initPanel adds it at row 0. The cast throws
     * ClassCastException if the descriptor's data type is not a SetType.
     */
    ValueSetPanel(final ValueSetPanelController parent_controller,
                  final ObjectSpaceEditorComponent editor_component,
                  final DataTypeDescriptor type_descriptor,
                  final ViewPreferences view_preferences)
    {
        m_parent_controller = parent_controller;
        m_editor_component = editor_component;
        m_main_services = m_editor_component.getMainServiceProvider();

        m_type_descriptor = type_descriptor;
        m_type = (SetType) m_type_descriptor.getDataType();
        m_element_type = m_type.getElementType();
        m_element_type_descriptor = new DataTypeDescriptor(m_type_descriptor, m_element_type);

        m_view_preferences = view_preferences;

        initButtonPanel();
        initPanel();

        addKeyListener(this);
    }

    /**
     * Places the four buttons side by side in columns 0 to 3 of the bar's own grid. The visibility
     * from the preference is set first, but updateButtonPanel at the end applies the editable
     * flag, which at construction time hides the bar again.
     */
    private void initButtonPanel()
    {
        m_button_panel = new JPanel();
        m_button_panel.setVisible(m_view_preferences.m_show_value_edit_buttons);

        GridBagLayout gbl = new GridBagLayout();
        m_button_panel.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;

        m_add_button = new JButton("+");
        m_add_button.setActionCommand(COMMAND_ADD);
        m_add_button.setToolTipText("Add new element to set");
        m_add_button.addActionListener(this);

        gbl.setConstraints(m_add_button, gbc);
        m_button_panel.add(m_add_button);

        m_remove_button = new JButton("-");
        m_remove_button.setActionCommand(COMMAND_REMOVE);
        m_remove_button.setToolTipText("Remove selected elements from set");
        m_remove_button.addActionListener(this);

        gbc.gridx++;

        gbl.setConstraints(m_remove_button, gbc);
        m_button_panel.add(m_remove_button);

        m_select_all_button = new JButton("Select all");
        m_select_all_button.setActionCommand(COMMAND_SELECT_ALL);
        m_select_all_button.setToolTipText("Select all elements in set");
        m_select_all_button.addActionListener(this);

        gbc.gridx++;

        gbl.setConstraints(m_select_all_button, gbc);
        m_button_panel.add(m_select_all_button);

        m_deselect_all_button = new JButton("Deselect all");
        m_deselect_all_button.setActionCommand(COMMAND_DESELECT_ALL);
        m_deselect_all_button.setToolTipText("Deselect all elements in set");
        m_deselect_all_button.addActionListener(this);

        gbc.gridx++;

        gbl.setConstraints(m_deselect_all_button, gbc);
        m_button_panel.add(m_deselect_all_button);

        updateButtonPanel();
    }

    /**
     * Puts the button bar in row 0 spanning three columns and records that entries start one row
     * below it.
     */
    private void initPanel()
    {
        m_gbl = new GridBagLayout();
        setLayout(m_gbl);

        m_gbc = new GridBagConstraints();

        m_gbc.gridx = 0;
        m_gbc.gridy = 0;
        m_gbc.gridwidth = 3;
        m_gbc.gridheight = 1;
        m_gbc.weightx = 1.0;
        m_gbc.weighty = 0;
        m_gbc.anchor = GridBagConstraints.NORTHWEST;
        m_gbc.fill = GridBagConstraints.NONE;

        m_gbl.setConstraints(m_button_panel, m_gbc);
        add(m_button_panel);

        m_gridy_offset = m_gbc.gridy;
        m_gridy_offset++;
    }

    /**
     * Creates the select button and the element field controller for a new entry and inserts the
     * entry into m_entries at index, shifting later entries. Nothing is added to the panel here;
     * updatePanelOrder does that and also renumbers the action commands.
     */
    private Entry createEntry(final int index)
    {
        JButton button = new JButton(" \u2022 "); // Bullet point

        button.setHorizontalAlignment(JButton.RIGHT);
        button.setActionCommand("BUTTON_" + index);
        button.setToolTipText("Select / deselect element");
        button.addActionListener(this);

        BorderFactory.createEmptyBorder(0, 0, 0, 0);

        button.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        button.setEnabled(m_editable);

        ValueFieldController field_controller;

        // The panel passes itself as parent, so the controller reports selection changes through
        // subSelectionChanged and asks for its data path through getDataPathIdentifier.
        field_controller = m_element_type_descriptor.createFieldController(this);
        field_controller.setEditable(m_editable);

        Entry entry = new Entry(button, field_controller);

        m_entries.add(index, entry);

        return entry;
    }

    /**
     * Removes the entry from the list and from the panel and takes it out of the counter for its
     * current state, so the counters keep matching m_entries; the selected-index range is not
     * touched here, and the remove action recomputes it afterwards.
     */
    private void deleteEntry(final int index)
    {
        Entry entry = m_entries.remove(index);

        removeEntryFromPanel(entry);

        byte selection_state = entry.getSelectionState();

        if (selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
            // nothing to do
        } else if (selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
            m_preselected_sub_controller_count--;
        } else if (selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
            m_partially_selected_sub_controller_count--;
        } else if (selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
            m_completely_selected_sub_controller_count--;
        }
    }

    /**
     * Does nothing when the flag is unchanged; otherwise it updates the bar and enables or
     * disables every row button and field controller.
     */
    void setEditable(final boolean editable)
    {
        if (m_editable == editable) {
            return;
        }

        m_editable = editable;

        updateButtonPanel();

        for (Entry entry : m_entries) {
            entry.m_button.setEnabled(editable);
            entry.m_field_controller.setEditable(editable);
        }
    }

    /**
     * Loads the elements into entries, then lays all entries out again so new rows appear and
     * action command indices match positions.
     */
    void setValue(final ValueSet value_set)
    {
        setEntries(value_set);
        updatePanelOrder();
    }

    /**
     * Existing entries are reused in order for the first elements, entries are created for any
     * extra elements, and surplus entries are deleted from the end. For example, with 5 entries
     * and a 3-element set, entries 0 to 2 get new values and entries 4 and then 3 are deleted;
     * with 2 entries and 4 elements, entries 2 and 3 are created.
     */
    private void setEntries(final ValueSet value_set)
    {
        final int current_length = m_entries.size();
        final int new_length = value_set.getSize();
        Entry entry;
        int i = 0;

        for (Iterator it = value_set.iterator(); it.hasNext(); ) {
            if (i < current_length) {
                entry = m_entries.get(i);
            } else {
                // Here i equals m_entries.size(), so createEntry appends.
                entry = createEntry(i);
            }

            Value element_value = (Value) it.next();

            entry.m_field_controller.setValue(element_value);

            i++;
        }

        // Deleting from the highest index down keeps each index valid as the list shrinks; when
        // new_length is not smaller than current_length the loop does not run.
        i = current_length;

        while (new_length < i) {
            deleteEntry(--i);
        }

        revalidate();
        repaint();
    }

    /**
     * Incrementally updates the count and the first and last selected indices after one entry
     * changed. The entry's own state must already be updated, because the rescans below test
     * isSelected. Example: with entries 2, 5 and 7 selected, deselecting 2 leaves a count of 2 and
     * the forward scan from 3 makes 5 the first index; deselecting 5 instead changes neither
     * bound.
     */
    private void updateSelectionInfo(final int section_index,
                                     final boolean is_selected)
    {
        if (is_selected) {
            m_selected_entries_count++;

            if (m_first_selected_index == -1) {
                m_first_selected_index = section_index;
                m_last_selected_index = section_index;
            } else if (section_index < m_first_selected_index) {
                m_first_selected_index = section_index;
            } else if (section_index > m_last_selected_index) {
                m_last_selected_index = section_index;
            }

            return;
        }

        m_selected_entries_count--;

        // The last selected entry was just deselected, so the range is reset to -1.
        if (m_selected_entries_count == 0) {
            m_first_selected_index = -1;
            m_last_selected_index = -1;

            return;
        }

        if (section_index == m_first_selected_index) {
            int bound = m_entries.size();

            for (int i = section_index + 1; i < bound; i++) {
                Entry entry = m_entries.get(i);

                if (entry.isSelected()) {
                    m_first_selected_index = i;
                    return;
                }
            }

            return;
        }

        // The backward scan finds the nearest remaining selected entry below the old last index;
        // one exists because the count is still positive and the first index lies below.
        if (section_index == m_last_selected_index) {
            for (int i = section_index - 1; i >= 0; i--) {
                Entry entry = m_entries.get(i);

                if (entry.isSelected()) {
                    m_last_selected_index = i;
                    return;
                }
            }

            return;
        }
    }

    /**
     * Recomputes the count and the first and last index from scratch by scanning all entries; used
     * after additions and removals have shifted indices.
     */
    private void updateSelectionInfo()
    {
        m_first_selected_index = -1;
        m_last_selected_index = -1;
        m_selected_entries_count = 0;

        final int bound = m_entries.size();

        for (int i = 0; i < bound; ++i) {
            Entry entry = m_entries.get(i);

            if (entry.isSelected()) {
                m_selected_entries_count++;

                if (m_first_selected_index == -1) {
                    m_first_selected_index = i;
                }

                m_last_selected_index = i;
            }
        }
    }

    /**
     * Detaches every component the entry contributes to this panel; the controller may return null
     * for any of them, and such parts are skipped.
     */
    private void removeEntryFromPanel(final Entry entry)
    {
        JButton button = entry.m_button;
        JButton expand_button = entry.m_field_controller.getExpandButton();
        JButton navigate_button = entry.m_field_controller.getNavigateButton();
        JComponent component = entry.m_field_controller.getComponent();
        JComponent error_message_component = entry.m_field_controller.getErrorMessageComponent();
        JComponent details_component = entry.m_field_controller.getDetailsComponent();

        if (button != null) {
            remove(button);
        }

        if (expand_button != null) {
            remove(expand_button);
        }

        if (navigate_button != null) {
            remove(navigate_button);
        }

        if (component != null) {
            remove(component);
        }

        if (error_message_component != null) {
            remove(error_message_component);
        }

        if (details_component != null) {
            remove(details_component);
        }
    }

    /**
     * Removes the components of all entries and adds them back in list order. Entry i uses three
     * grid rows starting at m_gridy_offset + 3 * i: first the error message in column 2; then the
     * select button, optional expand button, value component and optional navigate button in
     * columns 0 to 3; then the optional details in column 2. With an offset of 1, entry 2 occupies
     * rows 7, 8 and 9.
     */
    private void updatePanelOrder()
    {
        final int num_entries = m_entries.size();
        int y;

        for (int i = 0; i < num_entries; ++i) {
            Entry entry = m_entries.get(i);
            removeEntryFromPanel(entry);
        }

        for (int i = 0; i < num_entries; ++i) {
            Entry entry = m_entries.get(i);

            y = m_gridy_offset + 3 * i;

            JComponent error_message_component;

            // The error message and value component are added without a null check, so the
            // controller must supply both.
            error_message_component = entry.m_field_controller.getErrorMessageComponent();

            m_gbc.gridx = 2;
            m_gbc.gridy = y;
            m_gbc.gridwidth = 1;
            m_gbc.gridheight = 1;
            m_gbc.weightx = 1.0;
            m_gbc.weighty = 0;
            m_gbc.anchor = GridBagConstraints.SOUTHWEST;
            m_gbc.fill = GridBagConstraints.HORIZONTAL;

            m_gbl.setConstraints(error_message_component, m_gbc);
            add(error_message_component);

            // Renumbers the action command so the index parsed on a click matches the entry's
            // current position after insertions or deletions.
            entry.m_button.setActionCommand("BUTTON_" + i);

            m_gbc.gridx = 0;
            m_gbc.gridy = y + 1;
            m_gbc.gridwidth = 1;
            m_gbc.gridheight = 1;
            m_gbc.weightx = 0;
            m_gbc.weighty = 0;
            m_gbc.anchor = GridBagConstraints.NORTHEAST;
            m_gbc.fill = GridBagConstraints.BOTH;

            m_gbl.setConstraints(entry.m_button, m_gbc);
            add(entry.m_button);

            JButton expand_button;

            expand_button = entry.m_field_controller.getExpandButton();

            if (expand_button != null) {
                // Only gridx, anchor and fill change here; the row, size and weights set for the
                // select button still apply.
                m_gbc.gridx = 1;
                m_gbc.anchor = GridBagConstraints.WEST;
                m_gbc.fill = GridBagConstraints.VERTICAL;

                m_gbl.setConstraints(expand_button, m_gbc);
                add(expand_button);
            }

            JComponent component;

            component = entry.m_field_controller.getComponent();

            m_gbc.gridx = 2;
            m_gbc.weightx = 1.0;
            m_gbc.weighty = 0;
            m_gbc.anchor = GridBagConstraints.NORTHWEST;
            m_gbc.fill = GridBagConstraints.HORIZONTAL;

            m_gbl.setConstraints(component, m_gbc);
            add(component);

            JButton navigate_button;

            navigate_button = entry.m_field_controller.getNavigateButton();

            if (navigate_button != null) {
                m_gbc.gridx = 3;
                m_gbc.weightx = 0;
                m_gbc.weighty = 0;
                m_gbc.anchor = GridBagConstraints.WEST;
                m_gbc.fill = GridBagConstraints.VERTICAL;

                m_gbl.setConstraints(navigate_button, m_gbc);
                add(navigate_button);
            }

            JComponent details_component;

            // Details go on the third row of the entry's block.
            m_gbc.gridy = y + 2;

            details_component = entry.m_field_controller.getDetailsComponent();

            if (details_component != null) {
                m_gbc.gridx = 2;
                m_gbc.gridwidth = 1;
                m_gbc.gridheight = 1;
                m_gbc.weightx = 1.0;
                m_gbc.weighty = 0;
                m_gbc.anchor = GridBagConstraints.NORTHWEST;
                m_gbc.fill = GridBagConstraints.HORIZONTAL;

                m_gbl.setConstraints(details_component, m_gbc);
                add(details_component);
            }

            // Reapplies the selection colour to the button after it has been added back.
            entry.updateButtonAppearance();
        }

        revalidate();
        repaint();
    }

    /**
     * Builds a new ValueSet from each field controller's current value, in entry order.
     */
    ValueSet getValueSet()
    {
        ValueSet value_set = new ValueSet();
        final int num_entries = m_entries.size();

        for (int i = 0; i < num_entries; ++i) {
            Entry entry = m_entries.get(i);

            value_set.addValue(entry.m_field_controller.getValue());
        }

        return value_set;
    }

    public void viewPreferencesChanged()
    {
        System.out.println("ValueSetPanel::viewPreferencesChanged()");
    }

    /**
     * Any RuntimeException from handling the action, including a malformed or out-of-range row
     * index, is passed with the event to the main services instead of propagating into the Swing
     * event dispatch.
     */
    public void actionPerformed(final ActionEvent event)
    {
        try {
            processActionEvent(event);
        } catch (RuntimeException re) {
            m_main_services.processUnhandledException(re, event);
        }
    }

    private void processActionEvent(final ActionEvent event)
    {
        String action_command = event.getActionCommand();

        // substring(7) skips the seven characters of "BUTTON_"; the index is the entry position
        // set by updatePanelOrder.
        if (action_command.startsWith("BUTTON_")) {
            int index = Integer.parseInt(action_command.substring(7));
            Entry entry = m_entries.get(index);
            byte selection_state = entry.getSelectionState();
            byte new_selection_state = SelectionState.SELECTION_STATE_NOT_SELECTED;

            // A click toggles the entry: a partially or completely selected entry becomes not
            // selected, and a not-selected or preselected one becomes completely selected.
            if (entry.isSelected()) {
                new_selection_state = SelectionState.SELECTION_STATE_NOT_SELECTED;
            } else {
                new_selection_state = SelectionState.SELECTION_STATE_COMPLETELY_SELECTED;
            }

            entry.setSelectionState(new_selection_state);
            entry.m_field_controller.setSelected(entry.isSelected());

            byte sub_selection_state = entry.getSelectionState();

            // The entry state is already set, as updateSelectionInfo requires.
            updateSelectionInfo(index, entry.isSelected());
            updateButtonPanel();

            // Moves the entry from the counter of its old state to the counter of its new one. For
            // example, clicking a preselected entry lowers the preselected count by one and raises
            // the completely selected count by one.
            if (selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                // nothing to do
            } else if (selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
                m_preselected_sub_controller_count--;
            } else if (selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
                m_partially_selected_sub_controller_count--;
            } else if (selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
                m_completely_selected_sub_controller_count--;
            }

            if (sub_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                // nothing to do
            } else if (sub_selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
                m_preselected_sub_controller_count++;
            } else if (sub_selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
                m_partially_selected_sub_controller_count++;
            } else if (sub_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
                m_completely_selected_sub_controller_count++;
            }

            recomputeSelectionState();

            m_editor_component.dumpSelectionStates();

        } else if (action_command.equals(COMMAND_ADD)) {
            // The new entry is appended at the end, starts with the field controller's initial
            // value and is not selected, so existing indices stay valid.
            Entry entry = createEntry(m_entries.size());

            entry.m_field_controller.setInitialValue();

            updateSelectionInfo();
            updatePanelOrder();
            updateButtonPanel();
            notifySetSizeChanged();
            // Listeners and the parent controller learn about the size change before the aggregate
            // state is recomputed against the new entry count.
            m_parent_controller.notifyDescriptor(m_parent_controller, false);

            recomputeSelectionState();

            m_editor_component.dumpSelectionStates();

        } else if (action_command.equals(COMMAND_REMOVE)) {
            // Walks from the end so that deleting index i never shifts an entry not yet visited;
            // with entries 1 and 3 of five selected, 3 is deleted first and then 1.
            int i = m_entries.size();

            while (--i >= 0) {
                Entry entry = m_entries.get(i);

                if (entry.isSelected()) {
                    deleteEntry(i);
                }
            }

            // Indices have shifted, so the selection range is rebuilt by a full scan and the grid
            // is laid out again.
            updateSelectionInfo();
            updatePanelOrder();
            updateButtonPanel();
            notifySetSizeChanged();
            m_parent_controller.notifyDescriptor(m_parent_controller, false);

            recomputeSelectionState();

            m_editor_component.dumpSelectionStates();

        } else if (action_command.equals(COMMAND_SELECT_ALL)) {
            // Sets every entry and its controller to completely selected and resets the counters
            // to match. The panel's own state is set directly rather than through
            // recomputeSelectionState, and the parent is notified even if the state was already
            // completely selected.
            final byte old_selection_state = m_selection_state;
            int i;

            i = m_entries.size();

            while (--i >= 0) {
                Entry entry = m_entries.get(i);

                entry.setSelectionState(SelectionState.SELECTION_STATE_COMPLETELY_SELECTED);
                entry.m_field_controller.setSelected(true);
            }

            m_preselected_sub_controller_count = 0;
            m_partially_selected_sub_controller_count = 0;
            m_completely_selected_sub_controller_count = m_entries.size();
            m_selection_state = SelectionState.SELECTION_STATE_COMPLETELY_SELECTED;

            updateSelectionInfo();
            updateButtonPanel();

            m_parent_controller.selectionChanged(old_selection_state, m_selection_state);

            m_editor_component.dumpSelectionStates();

        } else if (action_command.equals(COMMAND_DESELECT_ALL)) {
            // Mirror of select all: every entry, every counter and the panel's own state go to not
            // selected, and the parent is notified unconditionally.
            final byte old_selection_state = m_selection_state;
            int i;

            i = m_entries.size();

            while (--i >= 0) {
                Entry entry = m_entries.get(i);

                entry.setSelectionState(SelectionState.SELECTION_STATE_NOT_SELECTED);
                entry.m_field_controller.setSelected(false);
            }

            m_preselected_sub_controller_count = 0;
            m_partially_selected_sub_controller_count = 0;
            m_completely_selected_sub_controller_count = 0;
            m_selection_state = SelectionState.SELECTION_STATE_NOT_SELECTED;

            updateSelectionInfo();
            updateButtonPanel();

            m_parent_controller.selectionChanged(old_selection_state, m_selection_state);

            m_editor_component.dumpSelectionStates();

        } else {
            // Reached for any command not produced by this panel's buttons; actionPerformed
            // forwards the exception.
            throw new RuntimeException("INTERNAL ERROR: unexpected command '" + action_command + "'");
        }
    }

    /**
     * Key events are received but ignored.
     */
    public void keyPressed(KeyEvent event) {}

    public void keyReleased(KeyEvent event) {}

    public void keyTyped(KeyEvent event) {}

    /**
     * The add, select-all and deselect-all buttons follow the editable flag alone, while remove
     * also needs at least one selected entry. The bar's visibility is set from the editable flag,
     * overriding the preference until updateGeneralButtonVisibility runs.
     */
    private void updateButtonPanel()
    {
        boolean has_selected_entries = (m_selected_entries_count > 0);

        m_add_button.setEnabled(m_editable);
        m_remove_button.setEnabled(m_editable && has_selected_entries);
        m_select_all_button.setEnabled(m_editable);
        m_deselect_all_button.setEnabled(m_editable);

        m_button_panel.setVisible(m_editable);
    }

    void addListener(final ValueSetPanelListener listener)
    {
        m_listeners.add(listener);
    }

    void removeListener(final ValueSetPanelListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Every listener receives the entry count after the change.
     */
    private void notifySetSizeChanged()
    {
        for (ValueSetPanelListener listener : m_listeners) {
            listener.setSizeChanged(m_entries.size());
        }
    }

    /**
     * Puts new_component in the grid cell that old_component occupied by copying its constraints.
     * A null on either side leaves the panel unchanged, and passing the same component twice
     * throws. getConstraints returns a copy, and later layouts reset every field they use on
     * m_gbc.
     */
    public void currentComponentExchanged(JComponent old_component,
                                          JComponent new_component)
    {
        if ((old_component == null) || (new_component == null)) {
            return;
        }

        if (old_component == new_component) {
            throw new RuntimeException("Old and new component are identical");
        }

        m_gbc = m_gbl.getConstraints(old_component);

        remove(old_component);

        m_gbl.setConstraints(new_component, m_gbc);
        add(new_component);

        revalidate();
        repaint();
    }

    public void updateValueRepresentation()
    {
        // Entries are asked to refresh their representation only for the element type ids listed
        // below; for any other id the call does nothing.
        int m_type_id = m_element_type.getType();

        // Only element types whose representation can change are updated
        if ((m_type_id == 18)
            || (m_type_id == 19)
            || (m_type_id == 17)
            || (m_type_id == 3)
            || (m_type_id == 36)
            || (m_type_id == 38)
            || (m_type_id == 16)
            || (m_type_id == 37))
        {
            for (Entry entry : m_entries) {
                entry.m_field_controller.updateValueRepresentation();
            }
        }
    }

    /**
     * Shows the bar according to the view preference and lets each entry update its own buttons.
     */
    void updateGeneralButtonVisibility()
    {
        m_button_panel.setVisible(m_view_preferences.m_show_value_edit_buttons);

        for (Entry entry : m_entries) {
            entry.m_field_controller.updateGeneralButtonVisibility();
        }
    }

    /**
     * Forwards expansion to the field controller of every entry.
     */
    void expandValues()
    {
        for (Entry entry : m_entries) {
            entry.m_field_controller.setExpanded(true, true);
        }
    }

    void collapseValues()
    {
        for (Entry entry : m_entries) {
            entry.m_field_controller.setExpanded(false, true);
        }
    }

    /**
     * Delegates to the parent controller.
     */
    public Instance getInstance()
    {
        return m_parent_controller.getInstance();
    }

    /**
     * Yields only the parent's path, because no sub controller is passed.
     */
    public String getDataPathIdentifier(final boolean omit_array_indices,
                                        final boolean omit_array_names)
    {
        StringBuilder res = new StringBuilder();

        getDataPathIdentifier(omit_array_indices, omit_array_names, null, res);

        return res.toString();
    }

    /**
     * Appends the parent's path and, when a sub controller is given, "[i]" with that controller's
     * entry index, or "[]" when indices are omitted; for the controller of the third entry the
     * suffix is "[2]". omit_array_names is only passed on to the parent. A sub controller that is
     * not found among the entries throws.
     */
    public void getDataPathIdentifier(final boolean omit_array_indices,
                                      final boolean omit_array_names,
                                      final ValueFieldController sub_controller,
                                      final StringBuilder path)
    {
        m_parent_controller.getDataPathIdentifier(omit_array_indices, omit_array_names, path);

        if (sub_controller == null) {
            return;
        }

        int i = 0;

        for (Entry entry : m_entries) {
            if (sub_controller == entry.m_field_controller) {
                path.append("["); //NON_NLS

                if (omit_array_indices) {
                    path.append("");
                } else {
                    path.append("" + i);
                }

                path.append("]"); //NON_NLS

                return;
            }

            i++;
        }

        throw new RuntimeException("No entry found for value field controller");
    }

    /**
     * Prints nothing for an unselected set; otherwise prints its own state, then has each entry
     * print with the indentation extended by its index in brackets.
     */
    void dumpSelectionStates(final String indentation)
    {
        if (m_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
            return;
        }

        System.out.println(indentation + "[*]   : " + m_selection_state);

        int i = 0;

        for (Entry entry : m_entries) {
            entry.m_field_controller.dumpSelectionStates(indentation + "[" + i + "]");
            i++;
        }
    }

    /**
     * Called by an entry's field controller when that controller's selection state changes. The
     * entry is found by identity, and if none matches nothing changes. The selected range and the
     * bar are touched only when the change crosses between selected and not selected, as from
     * preselected to partially selected but not from partially to completely selected. The
     * counters then move the entry to its new state's bucket before the aggregate state is
     * recomputed.
     */
    public void subSelectionChanged(final PseudoValueFieldController sub_controller,
                                    final byte old_sub_selection_state,
                                    final byte new_sub_selection_state)
    {
        if (s_debug_selection_state) {
            System.out.println("ValueSetPanel::subSelectionChanged(" + old_sub_selection_state + "," + new_sub_selection_state + ")");
        }

        if (old_sub_selection_state == new_sub_selection_state) {
            return;
        }

        int i = 0;

        for (Entry entry : m_entries) {
            if (entry.m_field_controller == sub_controller) {
                boolean was_selected = entry.isSelected();

                entry.setSelectionState(new_sub_selection_state);

                boolean is_selected = entry.isSelected();

                if (is_selected != was_selected) {
                    updateSelectionInfo(i, is_selected);
                    updateButtonPanel();
                }

                if (old_sub_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                    // nothing to do
                } else if (old_sub_selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
                    m_preselected_sub_controller_count--;
                } else if (old_sub_selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
                    m_partially_selected_sub_controller_count--;
                } else if (old_sub_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
                    m_completely_selected_sub_controller_count--;
                }

                if (new_sub_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                    // nothing to do
                } else if (new_sub_selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
                    m_preselected_sub_controller_count++;
                } else if (new_sub_selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
                    m_partially_selected_sub_controller_count++;
                } else if (new_sub_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
                    m_completely_selected_sub_controller_count++;
                }

                recomputeSelectionState();

                return;
            }

            i++;
        }
    }

    /**
     * Derives the panel's state from the counters and its current state, and notifies the parent
     * only when that state has changed.
     */
    private void recomputeSelectionState()
    {
        if (s_debug_selection_state) {
            System.out.println("ValueSetPanel::recomputeSelectionState()");

            System.out.println("    m_preselected_sub_controller_count: "
                                   + m_preselected_sub_controller_count);
            System.out.println("    m_partially_selected_sub_controller_count: "
                                   + m_partially_selected_sub_controller_count);
            System.out.println("    m_completely_selected_sub_controller_count: "
                                   + m_completely_selected_sub_controller_count);
        }

        byte old_selection_state = m_selection_state;

        // When every entry is completely selected, which holds for an empty set since 0 equals 0,
        // not selected becomes preselected and partially becomes completely selected. When exactly
        // one entry is selected in any way, not selected becomes preselected and completely
        // becomes partially selected. With none, preselected drops to not selected and completely
        // becomes partially selected.
        if (m_completely_selected_sub_controller_count == m_entries.size()) {
            if (m_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                m_selection_state = SelectionState.SELECTION_STATE_PRESELECTED;
            } else if (m_selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
                m_selection_state = SelectionState.SELECTION_STATE_COMPLETELY_SELECTED;
            }
        } else if (((m_preselected_sub_controller_count
                         + m_partially_selected_sub_controller_count
                         + m_completely_selected_sub_controller_count) == 1))
        {
            if (m_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                m_selection_state = SelectionState.SELECTION_STATE_PRESELECTED;
            } else if (m_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
                m_selection_state = SelectionState.SELECTION_STATE_PARTIALLY_SELECTED;
            }
        } else if (((m_preselected_sub_controller_count
                         + m_partially_selected_sub_controller_count
                         + m_completely_selected_sub_controller_count) > 1))
        {
            // With more than one entry selected in any way, a preselected panel promotes its
            // preselected entries but stays preselected. Example: with three entries in a
            // not-selected panel, one completely selected entry gives a total of 1 and the panel
            // becomes preselected; a second gives 2, so preselected entries are promoted and no
            // change is reported.
            if (m_selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
                promotePreselectedSubsToSelectedSubs();
            } else if (m_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
                m_selection_state = SelectionState.SELECTION_STATE_PARTIALLY_SELECTED;
            }
        } else if (m_selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
            m_selection_state = SelectionState.SELECTION_STATE_NOT_SELECTED;
        } else if (m_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) {
            m_selection_state = SelectionState.SELECTION_STATE_PARTIALLY_SELECTED;
        }

        if (s_debug_selection_state) {
            System.out.println("    " + old_selection_state + " => " + m_selection_state
                                   + " / ValueSetPanel::recomputeSelectionState()");
        }

        if (old_selection_state == m_selection_state) {
            return;
        }

        m_parent_controller.selectionChanged(old_selection_state, m_selection_state);
    }

    /**
     * Selects or deselects every entry and sets the counters and the panel's own state to match;
     * it returns early if the panel is already completely selected or not selected. It does not
     * call selectionChanged on the parent. Selecting a partially selected panel proceeds and makes
     * every entry completely selected.
     */
    public void setSelected(final boolean selected)
    {
        if (selected && (m_selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED)) {
            return;
        } else if (!selected && (m_selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED)) {
            return;
        }

        for (Entry entry : m_entries) {
            entry.setSelectionState(selected
                                        ? SelectionState.SELECTION_STATE_COMPLETELY_SELECTED
                                        : SelectionState.SELECTION_STATE_NOT_SELECTED);
            entry.m_field_controller.setSelected(selected);
        }

        m_preselected_sub_controller_count = 0;
        m_partially_selected_sub_controller_count = 0;
        m_completely_selected_sub_controller_count = selected ? m_entries.size() : 0;
        m_selection_state = selected
                                ? SelectionState.SELECTION_STATE_COMPLETELY_SELECTED
                                : SelectionState.SELECTION_STATE_NOT_SELECTED;

        updateSelectionInfo();
        updateButtonPanel();
    }

    /**
     * Turns a preselected panel into a selected one: preselected entries are promoted, then the
     * panel becomes completely selected if every entry now is, and partially selected otherwise.
     * Any other state is returned unchanged. For example, with four entries of which three end up
     * completely selected, the result is partially selected.
     */
    byte promotePreselectedToSelected()
    {
        if (m_selection_state != SelectionState.SELECTION_STATE_PRESELECTED) {
            return m_selection_state;
        }

        promotePreselectedSubsToSelectedSubs();

        // Derive own selection state from the updated sub controller counts
        m_selection_state = (m_completely_selected_sub_controller_count == m_entries.size())
                                ? SelectionState.SELECTION_STATE_COMPLETELY_SELECTED
                                : SelectionState.SELECTION_STATE_PARTIALLY_SELECTED;

        return m_selection_state;
    }

    /**
     * For each entry whose field controller reports preselected, lets that controller promote
     * itself and files the entry under the returned state: partially selected goes to the partial
     * counter and any other result to the complete counter. Afterwards no entry is counted as
     * preselected.
     */
    private void promotePreselectedSubsToSelectedSubs()
    {
        ValueFieldController sub_controller;
        byte selection_state;

        for (Entry entry : m_entries) {
            sub_controller = entry.m_field_controller;

            if (sub_controller.getSelectionState() != SelectionState.SELECTION_STATE_PRESELECTED) {
                continue;
            }

            selection_state = sub_controller.promotePreselectedToSelected();

            entry.setSelectionState(selection_state);

            if (selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED) {
                m_partially_selected_sub_controller_count++;
            } else {
                m_completely_selected_sub_controller_count++;
            }
        }

        m_preselected_sub_controller_count = 0;
    }

    /**
     * Only valid while the panel is preselected; any other state throws. The set type is added to
     * the anchor path first. If exactly one entry is preselected and no other is selected in any
     * way, the copy is delegated to that entry and its controller is added to the anchor path;
     * otherwise the selected values are collected here.
     */
    void copyValueSelection(final ValueSelection value_selection)
    {
        if (m_selection_state != SelectionState.SELECTION_STATE_PRESELECTED) {
            throw new RuntimeException("INTERNAL ERROR: unexpected selection state");
        }

        value_selection.addToSchemaItemAnchorPath(m_type);

        if ((m_preselected_sub_controller_count == 1)
                && (m_partially_selected_sub_controller_count == 0)
                && (m_completely_selected_sub_controller_count == 0))
        {
            for (Entry entry : m_entries) {
                ValueFieldController cur_controller = entry.m_field_controller;

                if (cur_controller.getSelectionState() != SelectionState.SELECTION_STATE_PRESELECTED) {
                    continue;
                }

                cur_controller.copyValueSelection(value_selection);
                value_selection.addFieldControllerToAnchorPath(cur_controller);

                return;
            }

            return;
        }

        addSelectedValuesToValueSelection(value_selection);
    }

    /**
     * Requires that no entry is preselected and throws otherwise. Builds a new ValueSet from
     * copies of the selected parts of each partially or completely selected entry and stores it as
     * the selection's value structure.
     */
    private void addSelectedValuesToValueSelection(final ValueSelection value_selection)
    {
        if (m_preselected_sub_controller_count > 0) {
            throw new RuntimeException("INTERNAL ERROR: value set panel with inconsistent selection state");
        }

        ValueSet value_structure = new ValueSet();
        ValueFieldController cur_controller;
        byte selection_state;

        for (Entry entry : m_entries) {
            cur_controller = entry.m_field_controller;
            selection_state = cur_controller.getSelectionState();

            if (selection_state == SelectionState.SELECTION_STATE_NOT_SELECTED) {
                continue;
            } else if (selection_state == SelectionState.SELECTION_STATE_PRESELECTED) {
                throw new RuntimeException("INTERNAL ERROR: entry in "
                                               + "value set panel with inconsistent selection state");
            }

            value_structure.addValue(cur_controller.getCopyOfValueStructure(true));
        }

        value_selection.setValueStructure(value_structure);
    }

    /**
     * With selected_values_only false, copies every entry in full. With true, copies only
     * partially or completely selected entries, each limited to its selected parts, so preselected
     * and unselected entries are skipped.
     */
    ValueSet getCopyOfValueSet(final boolean selected_values_only)
    {
        ValueSet res = new ValueSet();
        final int num_entries = m_entries.size();

        for (int i = 0; i < num_entries; ++i) {
            ValueFieldController cur_controller = m_entries.get(i).m_field_controller;
            byte selection_state = cur_controller.getSelectionState();
            boolean selected;

            if (selected_values_only) {
                if ((selection_state == SelectionState.SELECTION_STATE_COMPLETELY_SELECTED) ||
                        (selection_state == SelectionState.SELECTION_STATE_PARTIALLY_SELECTED)) {
                    selected = true;
                } else {
                    selected = false;
                }
            } else {
                selected = true;
            }

            if (selected) {
                res.addValue(cur_controller.getCopyOfValueStructure(selected_values_only));
            } else {
                continue;
            }
        }

        return res;
    }
}
