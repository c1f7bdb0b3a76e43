/*
 * Edits one list value as a Swing panel with a toolbar and, per element, a numbered selection
 * button and the element's own field editor. m_entries holds the entries in list order, and each
 * element is edited through a ValueFieldController built from the element type descriptor.
 * setValue and getValueList convert between a ValueList and the entries. Structural commands first
 * change m_entries, then updateSelectionInfo recomputes the selection count and bounds,
 * updatePanelOrder rebuilds the whole grid and updateButtonPanel re-enables the toolbar. Selection
 * is tracked per entry as a state from 0 to 3, with one counter per state. recomputeSelectionState
 * folds these counters into the panel's own state and reports changes to the parent controller.
 * Element controllers report their own changes back through subSelectionChanged.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ListType;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Acts as the parent controller of every element field controller: they are created with this
 * panel as parent and call back into it for path identifiers, selection changes and component
 * exchanges. All toolbar buttons, entry buttons and popup menu items route their actions through
 * the single actionPerformed.
 */
class ValueListPanel extends JPanel
    implements ActionListener, KeyListener, ParentValueFieldController, ValueCollectionPanel
{
  /**
   * Fixed commands for the toolbar and popup menu. Entry buttons do not use these; they carry
   * "BUTTON_" followed by their index, which processActionEvent parses.
   */
  private static final String COMMAND_ADD = "ADD";
  private static final String COMMAND_REMOVE = "REMOVE";
  private static final String COMMAND_MOVE_UP = "MOVE_UP";
  private static final String COMMAND_MOVE_ONE_UP = "MOVE_ONE_UP";
  private static final String COMMAND_MOVE_ONE_DOWN = "MOVE_ONE_DOWN";
  private static final String COMMAND_MOVE_DOWN = "MOVE_DOWN";
  private static final String COMMAND_REVERSE = "REVERSE";
  private static final String COMMAND_SELECT = "SELECT";
  private static final String COMMAND_SELECT_ALL = "SELECT_ALL";
  private static final String COMMAND_DESELECT = "DESELECT";
  private static final String COMMAND_DESELECT_ALL = "DESELECT_ALL";
  private static final String COMMAND_COPY = "COPY";
  private static final String COMMAND_PASTE = "PASTE";

  // --------------------------------------------------------------------------------------------
  private static class Entry
  {
    // --- m e m b e r s ---
    // visual elements
    private JButton m_button;
    /**
     * Supplies every component of the element's rows (error, expand, value, navigate, details) and
     * holds the element's value and its nested selection.
     */
    private ValueFieldController m_field_controller;

    // state (0 = none, 1 = preselected, 2 = partially selected, 3 = completely selected)
    private byte m_selection_state = 0;

    // --- f u n c t i o n s ---
    // construction / initialization

    private Entry(final JButton button, final ValueFieldController field_controller)
    {
      // The appearance is applied at once, so a new entry shows the colour for state 0 before it
      // is ever selected.
      m_button = button;
      m_field_controller = field_controller;
      updateButtonAppearance();
    } // Entry

    /**
     * Only states 2 and 3 count as selected. A preselected entry (state 1) is ignored by remove,
     * move, reverse and the first/last bookkeeping.
     */
    private boolean isSelected()
    {
      return m_selection_state==2
        || m_selection_state==3;
    } // isSelected

    private byte getSelectionState()
    {
      return m_selection_state;
    } // getSelectionState

    /**
     * Returns early when the state is unchanged, so repeated notifications do not touch the
     * button.
     */
    private void setSelectionState(final byte selection_state)
    {
      if (m_selection_state==selection_state)
        return;
      m_selection_state = selection_state;
      updateButtonAppearance();
    } // setSelectionState

    private void updateButtonAppearance()
    {
      // The state is used directly as an array index, so it must lie within the colour table. A
      // null colour makes the button transparent instead of painting a background.
      final Color color = InstanceViewPanel.s_selection_colors[m_selection_state];
      if (color==null)
        m_button.setContentAreaFilled(false);
      else
      {
        m_button.setContentAreaFilled(true);
        m_button.setBackground(color);
      }
    } // updateButtonAppearance

  } // class Entry

  // --- m e m b e r s ---
  // service providers
  private MainServiceProvider m_main_services = null;
  /**
   * Used for clipboard-like copy and paste of the value selection and for debug dumps of selection
   * states.
   */
  private ObjectSpaceEditorComponent m_editor_component = null;
  private ViewPreferences m_view_preferences = null;

  // parent entities
  private ValueListPanelController m_parent_controller = null;

  // listeners
  private Set<ValueListPanelListener> m_listeners = new HashSet<ValueListPanelListener>();

  // state
  private boolean m_editable = false;
  /**
   * Describes the list type itself; the constructor casts its data type to ListType and derives
   * the element descriptor from it.
   */
  private DataTypeDescriptor m_type_descriptor;
  private ListType m_type;
  /**
   * Factory for the field controllers of all elements, created once so every entry shares the same
   * element type handling.
   */
  private DataTypeDescriptor m_element_type_descriptor;
  private DataType m_element_type;

  // visual elements
  private GridBagLayout m_gbl;
  private GridBagConstraints m_gbc;
  /**
   * First grid row available to entries, one below the toolbar row. Entry i occupies the three
   * rows starting at m_gridy_offset + 3*i.
   */
  private int m_gridy_offset = 0;
  private JPanel m_button_panel;
  private JButton m_add_button;
  private JButton m_remove_button;
  private JButton m_move_up_button;
  private JButton m_move_one_up_button;
  private JButton m_move_one_down_button;
  private JButton m_move_down_button;
  private JButton m_reverse_button;
  private JButton m_select_all_button;
  private JButton m_deselect_all_button;
  /**
   * Order here is the list order: the entry at index i is shown as "i+1." and produces the i-th
   * value in getValueList.
   */
  private Vector<Entry> m_entries = new Vector<Entry>();
  /**
   * Number of entries in state 2 or 3, and the lowest and highest such index, with -1 for both
   * bounds when nothing is selected. updateButtonPanel reads these to decide which move buttons
   * make sense.
   */
  private int m_selected_entries_count = 0;
  private int m_first_selected_index = -1;
  private int m_last_selected_index = -1;
  
  /**
   * Index of the entry whose button opened the popup menu. Select and Deselect menu items need it
   * because their event source is the menu item, not the entry button.
   */
  private int m_recently_clicked_entry_index = -1;

  // selection state
  private int m_preselected_sub_controller_count = 0;
  /**
   * One counter per non-zero entry state. Together they must match the states stored in the
   * entries, since recomputeSelectionState derives the panel's state from them.
   */
  private int m_partially_selected_sub_controller_count = 0;
  private int m_completely_selected_sub_controller_count = 0;
  /**
   * The panel's aggregate state, on the same 0 to 3 scale as the entries, reported to the parent
   * controller whenever recomputeSelectionState changes it.
   */
  private byte m_selection_state = 0;
    
  /**
   * When set, the selection methods print their inputs and state transitions to standard output.
   */
  static boolean s_debug_selection_state = false;  

  // --------------------------------------------------------------------------------------------
  ValueListPanel(
    final ValueListPanelController parent_controller,
    final ObjectSpaceEditorComponent editor_component,
    final DataTypeDescriptor type_descriptor,
    final ViewPreferences view_preferences)
  {
    // service providers
    m_parent_controller = parent_controller;
    // The editor component must already provide its main service provider, which is used to report
    // exceptions from event handlers.
    m_editor_component = editor_component;
    m_main_services = m_editor_component.getMainServiceProvider();

    // initialize state
    m_type_descriptor = type_descriptor;
    // The descriptor must describe a ListType; any other data type makes this cast throw a
    // ClassCastException.
    m_type = (ListType) m_type_descriptor.getDataType();
    m_element_type = m_type.getElementType();
    // The element descriptor keeps the list descriptor as its parent, so element controllers can
    // be resolved relative to this list.
    m_element_type_descriptor = new DataTypeDescriptor(m_type_descriptor, m_element_type);

    // view_preferences
    m_view_preferences = view_preferences;

    // initialize visual elements
    initButtonPanel();
    // Must follow initButtonPanel, because initPanel adds m_button_panel to this panel's grid.
    initPanel();

    // Registers for key events on the panel itself.
    addKeyListener(this);
  } // ValueListPanel

  /**
   * Lays out the toolbar buttons in a single grid row, moving gridx one column right for each
   * button while reusing the same constraints object.
   */
  private void initButtonPanel()
  {
    m_button_panel = new JPanel();
    // This visibility is set again from m_editable by the updateButtonPanel call at the end of
    // this method.
    m_button_panel.setVisible(m_view_preferences.m_show_value_edit_buttons);
    GridBagLayout gbl;
    GridBagConstraints gbc;
    m_button_panel.setLayout(gbl = new GridBagLayout());
    gbc = new GridBagConstraints();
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
    m_add_button.setToolTipText("Append new element to list");
    m_add_button.addActionListener(this);
    gbl.setConstraints(m_add_button, gbc);
    m_button_panel.add(m_add_button);

    m_remove_button = new JButton("-");
    m_remove_button.setActionCommand(COMMAND_REMOVE);
    m_remove_button.setToolTipText("Remove selected elements from list");
    m_remove_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_remove_button, gbc);
    m_button_panel.add(m_remove_button);

    m_move_up_button = new JButton("<<");
    m_move_up_button.setActionCommand(COMMAND_MOVE_UP);
    m_move_up_button.setToolTipText("Move selected elements as continuous range to head of list");
    m_move_up_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_move_up_button, gbc);
    m_button_panel.add(m_move_up_button);

    m_move_one_up_button = new JButton("<");
    m_move_one_up_button.setActionCommand(COMMAND_MOVE_ONE_UP);
    m_move_one_up_button.setToolTipText("Move first selected element one position up and other selected elements directly below the first selected element");
    m_move_one_up_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_move_one_up_button, gbc);
    m_button_panel.add(m_move_one_up_button);

    m_move_one_down_button = new JButton(">");
    m_move_one_down_button.setActionCommand(COMMAND_MOVE_ONE_DOWN);
    m_move_one_down_button.setToolTipText("Move last selected element one position down and other selected elements directly above the last selected element");
    m_move_one_down_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_move_one_down_button, gbc);
    m_button_panel.add(m_move_one_down_button);

    m_move_down_button = new JButton(">>");
    m_move_down_button.setActionCommand(COMMAND_MOVE_DOWN);
    m_move_down_button.setToolTipText("Move selected elements as continuous range to end of list");
    m_move_down_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_move_down_button, gbc);
    m_button_panel.add(m_move_down_button);

    m_reverse_button = new JButton("Reverse");
    m_reverse_button.setActionCommand(COMMAND_REVERSE);
    m_reverse_button.setToolTipText("Reverse order of selected elements");
    m_reverse_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_reverse_button, gbc);
    m_button_panel.add(m_reverse_button);

    m_select_all_button = new JButton("Select all");
    m_select_all_button.setActionCommand(COMMAND_SELECT_ALL);
    m_select_all_button.setToolTipText("Select all elements in list");
    m_select_all_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_select_all_button, gbc);
    m_button_panel.add(m_select_all_button);

    m_deselect_all_button = new JButton("Deselect all");
    m_deselect_all_button.setActionCommand(COMMAND_DESELECT_ALL);
    m_deselect_all_button.setToolTipText("Deselect all elements in list");
    m_deselect_all_button.addActionListener(this);
    gbc.gridx++;
    gbl.setConstraints(m_deselect_all_button, gbc);
    m_button_panel.add(m_deselect_all_button);

    // At construction m_editable is false and nothing is selected, so this leaves every toolbar
    // button disabled and the toolbar hidden.
    updateButtonPanel();
  } // initButtonPanel

  /**
   * The toolbar takes row 0 across three columns; entries are laid out below it by
   * updatePanelOrder.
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
    m_gbc.weightx = 1;
    m_gbc.weighty = 0;
    m_gbc.anchor = GridBagConstraints.NORTHWEST;
    m_gbc.fill = GridBagConstraints.NONE;
    m_gbl.setConstraints(m_button_panel, m_gbc);
    add(m_button_panel);

    // With the toolbar in row 0, entries start at row 1.
    m_gridy_offset = m_gbc.gridy;
    m_gridy_offset++;
  } // initPanel

  /**
   * Creates the entry at the given position in m_entries but does not add its components to the
   * panel; that is done later by updatePanelOrder. The label is 1-based, e.g. index 0 shows " 1.
   * ", and the action command carries the 0-based index. The index must lie between 0 and the
   * current size.
   */
  private Entry createEntry(final int index)
  {
    JButton button = new JButton(" " + (index + 1) + ". ");
    button.setHorizontalAlignment(SwingConstants.RIGHT);
    button.setActionCommand("BUTTON_" + index);
    button.setToolTipText("Select / deselect element");
    button.addActionListener(this);

    // The mouse listener opens the per-entry popup menu; the action listener only handles plain
    // clicks that toggle selection.
    button.addMouseListener(createMouseListener());
    BorderFactory.createEmptyBorder(0, 0, 0, 0);
    button.setBorder(javax.swing.BorderFactory.createLineBorder(Color.gray, 1));
    // Entry buttons are clickable only in editable mode, matching setEditable.
    button.setEnabled(m_editable);

    // Passing this panel as parent makes the new controller report selection changes and component
    // swaps back here.
    final ValueFieldController value_field_controller
      = m_element_type_descriptor.createFieldController(this);
    value_field_controller.setEditable(m_editable);

    final Entry entry = new Entry(button, value_field_controller);
    m_entries.add(index, entry);
    return entry;
  } // createEntry

  /**
   * Checks for the popup trigger on click, press and release alike, because Swing platforms differ
   * in which of these mouse events is the popup trigger. Runtime exceptions are handed to the main
   * service provider together with the event.
   */
  private MouseListener createMouseListener()
  {
    return new MouseAdapter()
      {
        @Override
        public void mouseClicked(final MouseEvent event)
        {
          try
          {
            processMouseClickedEvent(event);
          }
          catch(RuntimeException ex)
          {
            m_main_services.processUnhandledException(ex, event);
          } // catch
        } // mouseClicked

        @Override
        public void mousePressed(final MouseEvent event)
        {
          try
          {
            processMousePressedEvent(event);
          }
          catch(RuntimeException ex)
          {
            m_main_services.processUnhandledException(ex, event);
          } // catch
        } // mousePressed

        @Override
        public void mouseReleased(final MouseEvent event)
        {
          try
          {
            processMouseReleasedEvent(event);
          }
          catch(RuntimeException ex)
          {
            m_main_services.processUnhandledException(ex, event);
          } // catch
        } // mouseReleased
      }; // MouseAdapter
  } // createMouseListener

  /**
   * Removes the entry from the list and its components from the panel, and takes it out of the
   * counter matching its state. The first/last selected indexes and the selected count are not
   * touched, so callers must run updateSelectionInfo() afterwards.
   */
  private void deleteEntry(final int index)
  {
    // delete entry and remove visual elements
    final Entry entry = m_entries.remove(index);
    removeEntryFromPanel(entry);

    // update selection information
    final byte old_selection_state = entry.getSelectionState();
    if (old_selection_state == 1)
      m_preselected_sub_controller_count--;
    else if (old_selection_state == 2)
      m_partially_selected_sub_controller_count--;
    else if (old_selection_state == 3)
      m_completely_selected_sub_controller_count--;
  } // deleteEntry

  /**
   * A no-op when the flag is unchanged. Otherwise it updates the toolbar and switches every
   * entry's button and value editor together.
   */
  void setEditable(final boolean editable)
  {
    if (m_editable == editable)
      return;
    m_editable = editable;
    updateButtonPanel();

    for(Entry entry : m_entries)
    {
      entry.m_button.setEnabled(editable);      
      entry.m_field_controller.setEditable(editable);
    } // for
  } // setEditable

  /**
   * Fills the entries from the value, then rebuilds the grid so that new entries become visible
   * and removed ones disappear.
   */
  void setValue(final ValueList value)
  {
    setEntries(value);
    updatePanelOrder();
  } // setValue

  /**
   * Reuses existing entries from the front and creates new ones only for extra values. Entries
   * that are kept keep their selection state while receiving new values.
   */
  private void setEntries(final ValueList value)
  {
    final int old_entry_count = m_entries.size();
    final int new_entry_count = value.getSize();

    Entry entry;
    for(int index = 0; index < new_entry_count; index++)
    {
      // Indexes below the old size have an entry already; anything beyond it is created at the
      // tail, at exactly the index being filled.
      if (index < old_entry_count)
      {
        // use old entry
        entry = m_entries.get(index);
      } // if
      else
        entry = createEntry(index);
      
      // set value in entry (the same in both cases, when the old entry
      // was missing a new one was created)
      final Value entry_value = value.getValueAt(index);
      entry.m_field_controller.setValue(entry_value);
    } // for

    // remove surplus entries from the tail
    int index = new_entry_count;
    // The counters are adjusted for each deleted entry; first/last selected indexes are
    // recalculated after the loop.
    int delete_index = old_entry_count - 1;
    // The entries are deleted from the tail: delete_index starts at the old last index and steps
    // down once per removal. For example, with 5 old entries and 3 values, the entries at 4 and
    // then 3 are deleted.
    while (index < old_entry_count)
    {
      deleteEntry(delete_index);
      index++;
      delete_index--;
    } // while
    // The deleted entries may have been selected, so the count and bounds are rebuilt from scratch
    // before the toolbar reads them.
    updateSelectionInfo();
    updateButtonPanel();

    // update the panel
    revalidate();
    repaint();
  } // setEntries

  /**
   * Updates the selection count and bounds for one entry whose selected flag has just changed,
   * without a full rescan. Selecting an entry widens the bounds. Deselecting a bound scans inward
   * for the next selected entry; for example, with {2,5,7} selected, deselecting 2 scans from 3
   * and makes 5 the first. It assumes the flag really changed; a call without a change would shift
   * the count.
   */
  private void updateSelectionInfo(
    final int entry_index,
    final boolean selected)
  {
    if (selected)
    {
      // entry became selected
      m_selected_entries_count++;

      // update first/last selected index
      if (m_first_selected_index == -1)
      {
        // we have no previous selection
        m_first_selected_index = entry_index;
        m_last_selected_index = entry_index;
      } // if
      else if (entry_index < m_first_selected_index)
        m_first_selected_index = entry_index;
      else if (entry_index > m_last_selected_index)
        m_last_selected_index = entry_index;
    } // if
    else
    {
      // selected entry became unselected
      m_selected_entries_count--;

      // start/last selected are only affected, if they are
      // equal to the index of the entry that lost its selection
      // property
      if (m_selected_entries_count==0)
      {
        // we have no selected element anymore
        m_first_selected_index = -1;
        // The last selected entry is gone, so both bounds go back to -1.
        m_last_selected_index = -1;
      } // if
      else if (entry_index == m_first_selected_index)
      {
        // search for the next element, that is selected forward
        final int size = m_entries.size();
        // Because the count is still above zero, some selected entry remains at or before the last
        // bound, so this forward scan finds one.
        for(int index = entry_index + 1; index < size; index++)
        {
          final Entry entry = m_entries.get(index);
          if (entry.isSelected())
          {
            // we found a selected element forward
            m_first_selected_index = index;
            return;
          } // if
        } // for
      } // else
      else if (entry_index == m_last_selected_index)
      {
        // search for the next element, that is selected backward
        for(int index = entry_index - 1; index >= 0; index--)
        {
          final Entry entry = m_entries.get(index);
          if (entry.isSelected())
          {
            // we found a selected element backward
            m_last_selected_index = index;
            return;
          } // if
        } // for
      } // else if
    } // else
  } // updateSelectionInfo

  /**
   * Full rescan that rebuilds the count and both bounds from the entries' current states. It is
   * used after inserts, deletes and reorders, where the incremental version cannot follow the
   * shifted indexes.
   */
  private void updateSelectionInfo()
  {
    m_first_selected_index = -1;
    m_last_selected_index = -1;
    m_selected_entries_count = 0;

    final int size = m_entries.size();
    for(int index = 0; index < size; index++)
    {
      final Entry entry = m_entries.get(index);
      if (entry.isSelected())
      {
        m_selected_entries_count++;
        if (m_first_selected_index == -1)
          m_first_selected_index = index;
        m_last_selected_index = index;
      } // if
    } // for
  } // updateSelectionInfo

  /**
   * Removes whichever of the entry's components exist; the expand, navigate and details components
   * may be null for some element types.
   */
  private void removeEntryFromPanel(final Entry entry)
  {
    JButton index_button = entry.m_button;
    JButton expand_button = entry.m_field_controller.getExpandButton();
    JButton navigate_button = entry.m_field_controller.getNavigateButton();
    JComponent component = entry.m_field_controller.getComponent();
    JComponent error_component = entry.m_field_controller.getErrorMessageComponent();
    JComponent details = entry.m_field_controller.getDetailsComponent();
    if (index_button!=null)
      remove(index_button);
    if (expand_button!=null)
      remove(expand_button);
    if (navigate_button!=null)
      remove(navigate_button);
    if (component!=null)
      remove(component);
    if (error_component!=null)
      remove(error_component);
    if (details!=null)
      remove(details);
  } // removeEntryFromPanel

  /**
   * Rebuilds the entry area: it removes every entry's components and adds them again in list
   * order. Each entry gets three grid rows, with the error component on top, the button, expand
   * button, value and navigate button in the middle, and details at the bottom. Moving components
   * between grid cells requires removing and re-adding them, because constraints are applied when
   * a component is added.
   */
  private void updatePanelOrder()
  {
    // remove all entries from panel (we change
    // the layout and order of all components)
    final int size = m_entries.size();
    for(int index = 0; index < size; index++)
    {
      final Entry entry = m_entries.get(index);
      removeEntryFromPanel(entry);
    } // for

    // add all entries again in the order we
    // want them to be in (further we update the index
    // of the button and the background color)
    for(int index = 0; index < size; index++)
    {
      // save entry and compute offset
      final Entry entry = m_entries.get(index);
      // For example, with the toolbar in row 0 (offset 1), the entry at index 2 uses rows 7, 8 and
      // 9.
      final int base_y = m_gridy_offset + 3 * index;

      // 1. row (error component)
      JComponent error_component = entry.m_field_controller.getErrorMessageComponent();
      m_gbc.gridx = 2;
      m_gbc.gridy = base_y;
      m_gbc.gridwidth = 1;
      m_gbc.gridheight = 1;
      m_gbc.weightx = 1;
      m_gbc.weighty = 0.0;
      m_gbc.anchor = GridBagConstraints.SOUTHWEST;
      m_gbc.fill = GridBagConstraints.HORIZONTAL;
      m_gbl.setConstraints(error_component, m_gbc);
      add(error_component);

      // 2. row
      // sequence number button (note we do set text and action
      // command again here)
      entry.m_button.setText(" " + (index + 1) + ". ");
      entry.m_button.setActionCommand("BUTTON_" + index);
      // The shared m_gbc still holds values from the previous component, so each placement assigns
      // the fields it depends on. The expand and navigate buttons reuse gridy, gridwidth and
      // gridheight from this one.
      m_gbc.gridx = 0;
      m_gbc.gridy = base_y + 1;
      m_gbc.gridwidth = 1;
      m_gbc.gridheight = 1;
      m_gbc.weightx = 0.0;
      m_gbc.weighty = 0.0;
      m_gbc.anchor = GridBagConstraints.NORTHEAST;
      m_gbc.fill = GridBagConstraints.BOTH;
      m_gbl.setConstraints(entry.m_button, m_gbc);
      add(entry.m_button);

      // expand button (in case the contained element is expandable)
      final JButton expand_button = entry.m_field_controller.getExpandButton();
      if (expand_button!=null)
      {
        m_gbc.gridx = 1;
        m_gbc.anchor = GridBagConstraints.WEST;
        m_gbc.fill = GridBagConstraints.VERTICAL;
        m_gbl.setConstraints(expand_button, m_gbc);
        add(expand_button);
      } // if

      // element
      JComponent component = entry.m_field_controller.getComponent();
      // The value column is the only one with horizontal weight, so extra width goes to the
      // element editor.
      m_gbc.gridx = 2;
      m_gbc.weightx = 1;
      m_gbc.weighty = 0.0;
      m_gbc.anchor = GridBagConstraints.NORTHWEST;
      m_gbc.fill = GridBagConstraints.HORIZONTAL;
      m_gbl.setConstraints(component, m_gbc);
      add(component);

      // navigate button
      final JButton navigate_button = entry.m_field_controller.getNavigateButton();
      if (navigate_button!=null)
      {
        m_gbc.gridx = 3;
        m_gbc.weightx = 0;
        m_gbc.weighty = 0;
        m_gbc.anchor = GridBagConstraints.WEST;
        m_gbc.fill = GridBagConstraints.VERTICAL;
        m_gbl.setConstraints(navigate_button, m_gbc);
        add(navigate_button);
      } // if

      // 3. row
      m_gbc.gridy = base_y + 2;
      JComponent details = entry.m_field_controller.getDetailsComponent();
      if (details != null)
      {
        m_gbc.gridx = 2;
        m_gbc.gridwidth = 1;
        m_gbc.gridheight = 1;
        m_gbc.weightx = 1.0;
        m_gbc.weighty = 0.0;
        m_gbc.anchor = GridBagConstraints.NORTHWEST;
        m_gbc.fill = GridBagConstraints.HORIZONTAL;
        m_gbl.setConstraints(details, m_gbc);
        add(details);
      } // if

      // Brings the background back in line with the entry's selection state after it has been
      // re-added.
      entry.updateButtonAppearance();    
    } // for

    // update the panel
    revalidate();
    repaint();
  } // updatePanelOrder

  /**
   * Collects the current value of every field controller, in display order, into a newly built
   * ValueList, so edits and reorders are reflected.
   */
  ValueList getValueList()
  {
    final ValueList value = new ValueList();
    final int size = m_entries.size();
    for(int index = 0; index < size; index++)
    {
      // add the value of the current entry to our collected value list
      final Entry entry = m_entries.get(index);
      final Value entry_value = entry.m_field_controller.getValue();
      value.addValue(entry_value);
    } // for
    return value;
  } // getValueList

  // --------------------------------------------------------------------------------------------
  // event handling
  @Override
  public void viewPreferencesChanged()
  {
  } // viewPreferencesChanged

  private void processMouseClickedEvent(
    final MouseEvent event)
  {
    // Mouse events on entry buttons are used only to show the popup menu; clicks that are not
    // popup triggers fall through to the button's action listener.
    if (checkPopupMenu(event))
      return;
  } // processMouseClickedEvent

  private void processMousePressedEvent(
    final MouseEvent event)
  {
    if (checkPopupMenu(event))
      return;
  } // processMousePressedEvent

  private void processMouseReleasedEvent(
    final MouseEvent event)
  {
    if (checkPopupMenu(event))
      return;
  } // processMouseReleasedEvent

  /**
   * Looks up the button by identity and returns -1 for any button that is not an entry button,
   * such as a toolbar button.
   */
  private int findEntryIndex(final JButton button)
  {
    int index = 0;
    for(Entry entry : m_entries)
    {
      if (entry.m_button==button)
        return index;
      index++;
    } // for
    return -1;
  } // findEntryIndex

  /**
   * Returns false, so the event is treated as unhandled, when it is not a popup trigger or its
   * source is not an entry button. Otherwise it records the clicked entry and shows a menu whose
   * items are enabled from that entry's state, the panel's aggregate state and the editor
   * component's copy and paste rules.
   */
  private boolean checkPopupMenu(final MouseEvent event)
  {
    if (!event.isPopupTrigger())
      return false;
    
    final Object source = event.getSource();
    if (!(source instanceof JButton))
      return false;
    
    // Kept in a field because the Select and Deselect menu items fire later, with the menu item as
    // their source.
    m_recently_clicked_entry_index = findEntryIndex((JButton)source);
    if (m_recently_clicked_entry_index<0)
      return false;
    
    final byte selection_state
      = m_entries.get(m_recently_clicked_entry_index).getSelectionState();
    
    JPopupMenu popup_menu = new JPopupMenu();
    
    JMenuItem item = new JMenuItem("Select");
    item.setActionCommand(COMMAND_SELECT);
    item.addActionListener(this);
    // Select stays available for a preselected or partially selected entry (states 1 and 2), so
    // one of these can still be made completely selected.
    item.setEnabled(selection_state != 3);
    popup_menu.add(item);

    item = new JMenuItem("Select all");
    item.setActionCommand(COMMAND_SELECT_ALL);
    item.addActionListener(this);
    // Select all and Deselect all depend on the panel's aggregate state, not on the clicked entry.
    item.setEnabled(m_selection_state != 3);
    popup_menu.add(item);

    item = new JMenuItem("Deselect");
    item.setActionCommand(COMMAND_DESELECT);
    item.addActionListener(this);
    item.setEnabled(selection_state != 0);
    popup_menu.add(item);

    item = new JMenuItem("Deselect all");
    item.setActionCommand(COMMAND_DESELECT_ALL);
    item.addActionListener(this);
    item.setEnabled(m_selection_state != 0);
    popup_menu.add(item);

    popup_menu.addSeparator();

    item = new JMenuItem("Copy");
    item.setActionCommand(COMMAND_COPY);
    item.addActionListener(this);
    item.setEnabled(m_editor_component.canCopyValueSelection());
    popup_menu.add(item);

    item = new JMenuItem("Paste");
    item.setActionCommand(COMMAND_PASTE);
    item.addActionListener(this);
    // Paste is offered only if the editor component accepts the current clipboard selection at
    // this list's path, which is built by the parent controller as a short, non-absolute
    // identifier.
    item.setEnabled(m_editor_component.canPasteValueSelection(
      m_parent_controller.getDataPathIdentifier(true,false)));
    popup_menu.add(item);

    // show popup menu
    popup_menu.show(event.getComponent(), event.getX(), event.getY());

    // we handled the event
    return true;
  } // checkPopupMenu

  /**
   * Runtime exceptions from any command, including the one thrown for an unknown command, are
   * passed to the main service provider together with the event instead of propagating into Swing.
   */
  @Override
  public void actionPerformed(final ActionEvent event)
  {
    try
    {
      processActionEvent(event);
    }
    catch(RuntimeException ex)
    {
      m_main_services.processUnhandledException(ex, event);
    } // catch
  } // actionPerformed

  private void processActionEvent(final ActionEvent event)
  {
    final String command = event.getActionCommand();
    // Entry buttons toggle their entry: one in state 2 or 3 goes to 0, and any other goes to 3.
    if (command.startsWith("BUTTON_"))
    {
      // For example, the command "BUTTON_4" yields index 4, which is valid only because
      // updatePanelOrder keeps the commands in step with the positions.
      final int index = Integer.parseInt(command.substring("BUTTON_".length()));
      final Entry entry = m_entries.get(index);
      selectEntry(index,!entry.isSelected());
    } // if
    else if (command.equals(COMMAND_ADD))
    {
      // NOTE: add elemnt to tail of list
      Entry entry = createEntry(m_entries.size());
      entry.m_field_controller.setInitialValue();

      // update selection information, panel, notify listeners
      // and update our own button panel
      updateSelectionInfo();
      updatePanelOrder();
      updateButtonPanel();
      
      notifyListSizeChanged();
      
      // A new unselected entry raises the size without touching the counters, which can move the
      // aggregate state; for example, it can leave the first branch of recomputeSelectionState.
      recomputeSelectionState();
      m_editor_component.dumpSelectionStates();
    } // else if
    else if (command.equals(COMMAND_REMOVE))
    {
      // NOTE: delete selected elements from list
      int index = m_entries.size() - 1;
      while (index>=0)
      {
        // we want to delete the current entry?
        final Entry entry = m_entries.get(index);
        if (entry.isSelected())
          deleteEntry(index);
        index--;
      } // while

      // update selection information, panel, notify listeners
      // and update our own button panel
      updateSelectionInfo();
      updatePanelOrder();
      updateButtonPanel();

      notifyListSizeChanged();
      // The parent is told that the list's structure changed, after the panel has been rebuilt.
      m_parent_controller.notifyDescriptor(m_parent_controller,false);
      
      recomputeSelectionState();
      m_editor_component.dumpSelectionStates();
    } // else if
    else if (command.equals(COMMAND_MOVE_UP))
    {
      // NOTE: move selected elements as a continuous range to head of list
      final int size = m_entries.size();
      int target_index = 0;
      for(int index = 0; index < size; index++)
      {
        final Entry entry = m_entries.get(index);
        if (entry.isSelected())
        {
          Entry deleted_entry = m_entries.remove(index);
          m_entries.add(target_index, deleted_entry);
          target_index++;
        }
      } // for

      // update selection information, panel,
      // and update our own button panel
      updateSelectionInfo();
      updatePanelOrder();
      updateButtonPanel();

      m_parent_controller.notifyDescriptor(m_parent_controller,false);
    } // else if
    else if (command.equals(COMMAND_MOVE_ONE_UP))
    {
      // NOTE: move first selected element one position up and
      // other selected elements directly below the first selected
      // element

      final int size = m_entries.size();
      int index = 0;
      // Finds the first selected entry and starts the block one position above it. For example,
      // [a,b,C,d,E] gives a start at 1, and collecting C and E there yields [a,C,E,b,d].
      while (index < size && !m_entries.get(index).isSelected())
        index++;
      // When the first selected entry is already at the head, the block starts at 0 and stays
      // there. With nothing selected, index equals size and becomes size-1, so the loop below
      // finds nothing to move.
      index = index==0 ? 0 : index - 1;
      int target_index = index;

      if (index < size)
      {
        while (index < size)
        {
          final Entry entry = m_entries.get(index);
          if (entry.isSelected())
          {
            Entry deleted_entry = m_entries.remove(index);
            m_entries.add(target_index, deleted_entry);
            target_index++;
          }
          index++;
        } // while
      } // if

      // update selection information, panel,
      // and update our own button panel
      updateSelectionInfo();
      updatePanelOrder();
      updateButtonPanel();

      m_parent_controller.notifyDescriptor(m_parent_controller,false);
    } // else if
    else if (command.equals(COMMAND_MOVE_ONE_DOWN))
    {
      // NOTE: move last selected element one position down and
      // other selected elements directly above the last selected
      // element

      final int size = m_entries.size();
      int index = size-1;
      // The scan stops at index 0 without testing it. If nothing is selected it ends at 0 and the
      // start becomes 1, and the loop then moves nothing. On an empty list index is -1 and the
      // loop is skipped.
      while (index > 0 && !m_entries.get(index).isSelected())
        index--;
      // When the last selected entry is already at the tail, the block ends there.
      index = index == size-1 ? size-1 : index + 1;
      int target_index = index;

      if (index >= 0)
      {
        while (index >= 0)
        {
          final Entry entry = m_entries.get(index);
          if (entry.isSelected())
          {
            Entry deleted_entry = m_entries.remove(index);
            m_entries.add(target_index, deleted_entry);
            target_index--;
          }
          index--;
        } // while
      } // if

      // update selection information, panel,
      // and update our own button panel
      updateSelectionInfo();
      updatePanelOrder();
      updateButtonPanel();

      m_parent_controller.notifyDescriptor(m_parent_controller,false);
    } // else if
    else if (command.equals(COMMAND_MOVE_DOWN))
    {
      // NOTE: move selected elements as a continuous range to end of list
      final int size = m_entries.size();
      // Compacts the selected entries to the tail, walking from the back so their relative order
      // is kept. For example, [A,b,C,d] with A and C selected becomes [b,d,A,C].
      int target_index = size - 1;
      for(int index = size-1; index >= 0; index--)
      {
        final Entry entry = m_entries.get(index);
        if (entry.isSelected())
        {
          Entry deleted_entry = m_entries.remove(index);
          m_entries.add(target_index, deleted_entry);
          target_index--;
        }
      } // for

      // update selection information, panel,
      // and update our own button panel
      updateSelectionInfo();
      updatePanelOrder();
      updateButtonPanel();

      m_parent_controller.notifyDescriptor(m_parent_controller,false);
    } // else if
    else if (command.equals(COMMAND_REVERSE))
    {
      final int size = m_entries.size();

      // NOTE: reverse the order of all selected entries
      int index1 = 0;
      int index2 = size - 1;
      while (true)
      {
        // find first selected from front
        Entry entry = m_entries.get(index1);
        // The inner scans stop at the list ends. An index that runs past the end leaves index1 >=
        // index2, which ends the outer loop below.
        while (!entry.isSelected())
        {
          index1++;
          if (index1 >= size)
            break;
          entry = m_entries.get(index1);
        } // while

        // find first selected from back
        entry = m_entries.get(index2);
        while (!entry.isSelected())
        {
          index2--;
          if (index2 < 0)
            break;
          entry = m_entries.get(index2);
        } // while

        // we are done if we crossed, meet or passed
        // our indexes points into the list
        if (index1 >= index2)
          break;

        // swap both values
        final Entry entry1 = m_entries.set(index1, m_entries.get(index2));
        m_entries.set(index2, entry1);

        // next
        index1++;
        if (index1 >= size)
          break;
        index2--;
        if (index2 < 0)
          break;
      } // while

      // update selection information and panel
      updateSelectionInfo();
      // Reversal swaps selected entries only with each other, so the set of selected positions is
      // unchanged and the toolbar state stays valid; only the layout and the parent need updating.
      updatePanelOrder();
      m_parent_controller.notifyDescriptor(m_parent_controller,false);
    } // else if
    else if (command.equals(COMMAND_SELECT))
    {
      // The entry comes from the button itself or, for a popup menu item, from the entry clicked
      // most recently. Any other source yields -1, which selectEntry ignores.
      final int index;
      final Object source = event.getSource();
      if (source instanceof JButton)
      {
        index = findEntryIndex((JButton)source);
      } // if
      else if (source instanceof JMenuItem)
      {
        index = m_recently_clicked_entry_index;
      } // else if
      else
        index = -1;

      // handle changes (we may ignore the call, if no
      // change results)
      selectEntry(index,true);
    } // else if
    else if (command.equals(COMMAND_SELECT_ALL))
    {
      // Marks every entry completely selected and sets the counters and aggregate state directly
      // instead of going through selectEntry for each entry. The parent is told about the change
      // from the old aggregate state to 3.
      final byte old_selection_state = m_selection_state;
      
      Entry entry;
      int index = m_entries.size()-1;
      while (index>=0)
      {
        entry = m_entries.get(index);
        entry.setSelectionState((byte) 3);
        entry.m_field_controller.setSelected(true);
        index--;
      } // while

      // reassign counters for selection finetuning
      m_preselected_sub_controller_count = 0;
      m_partially_selected_sub_controller_count = 0;
      // After this loop every entry is in state 3, so the complete counter equals the list size
      // and the other counters are zero.
      m_completely_selected_sub_controller_count = m_entries.size();
      m_selection_state = 3;
      
      updateSelectionInfo();
      updateButtonPanel();
      
      m_parent_controller.selectionChanged(
        old_selection_state,m_selection_state);
        
      m_editor_component.dumpSelectionStates();
    } // else if
    else if (command.equals(COMMAND_DESELECT))
    {
      final int index;
      final Object source = event.getSource();
      if (source instanceof JButton)
      {
        index = findEntryIndex((JButton)source);
      } // if
      else if (source instanceof JMenuItem)
      {
        index = m_recently_clicked_entry_index;
      } // else if
      else
        index = -1;

      selectEntry(index,false);
    } // else if
    else if (command.equals(COMMAND_DESELECT_ALL))
    {
      // Mirror of Select all: every entry goes to state 0, all counters go to zero and the parent
      // is told about the change from the old aggregate state to 0.
      final byte old_selection_state = m_selection_state;

      Entry entry;
      int index = m_entries.size()-1;
      while (index>=0)
      {
        entry = m_entries.get(index);
        entry.setSelectionState((byte) 0);
        entry.m_field_controller.setSelected(false);
        index--;
      } // while

      // reassign counters for selection finetuning
      m_preselected_sub_controller_count = 0;
      m_partially_selected_sub_controller_count = 0;
      m_completely_selected_sub_controller_count = 0;
      m_selection_state = 0;
      
      updateSelectionInfo();
      updateButtonPanel();

      m_parent_controller.selectionChanged(
        old_selection_state,m_selection_state);
      
      m_editor_component.dumpSelectionStates();
    } // else if
    else if (command.equals(COMMAND_COPY))
    {
      // Copy and paste are handled by the editor component, which gathers or applies the value
      // selection across its panels.
      m_editor_component.copyValueSelection();
    } // else if
    else if (command.equals(COMMAND_PASTE))
    {
      m_editor_component.pasteValueSelection();
    } // else if
    else
      throw new RuntimeException(
        "INTERNAL ERROR: unexpected command '" + command + "'");
  } // processActionEvent

  /**
   * Sets one entry to state 3 or 0 and pushes the resulting flag to its field controller. It then
   * updates the selection bounds and toolbar, moves the entry from its old state's counter to its
   * new one, and recomputes the aggregate state. For example, deselecting an entry in state 2
   * lowers the partial counter and adds to no counter.
   */
  private void selectEntry(
    final int index,
    final boolean set_selected)
  {
    // ignore indexes outside the list (e.g. -1 for "no entry")
    if (index<0 || index>=m_entries.size())
      return;

    final Entry entry = m_entries.get(index);

    final byte old_selection_state = entry.getSelectionState();
    entry.setSelectionState(set_selected
      ? (byte) 3
      : (byte) 0);
    // The field controller receives the flag, so any nested value selection follows the entry.
    entry.m_field_controller.setSelected(entry.isSelected());
    final byte new_selection_state = entry.getSelectionState();
    updateSelectionInfo(index,entry.isSelected());
    updateButtonPanel();

    // fine-tune sub controller selection states and
    // re-compute our own selection state
    if (old_selection_state == 1)
      m_preselected_sub_controller_count--;
    else if (old_selection_state == 2)
      m_partially_selected_sub_controller_count--;
    else if (old_selection_state == 3)
      m_completely_selected_sub_controller_count--;

    if (new_selection_state==1)
      m_preselected_sub_controller_count++;
    else if (new_selection_state==2)
      m_partially_selected_sub_controller_count++;
    else if (new_selection_state==3)
      m_completely_selected_sub_controller_count++;
    
    recomputeSelectionState();
    m_editor_component.dumpSelectionStates();      
  } // selectEntry

  // --------------------------------------------------------------------------------------------
  // keyboard handling

  @Override
  public void keyPressed(KeyEvent event)
  {
  } // keyPressed

  /**
   * Key events reach this panel through the listener registered in the constructor, but none of
   * the three handlers acts on them.
   */
  @Override
  public void keyReleased(KeyEvent event)
  {
  } // keyReleased

  @Override
  public void keyTyped(KeyEvent event)
  {
  } // keyTyped

  // --------------------------------------------------------------------------------------------
  private void updateButtonPanel()
  {
    // Derives toolbar enablement from the count and bounds kept by updateSelectionInfo. A
    // selection is continuous when its span equals its count, e.g. 2..4 with 3 selected. Moving up
    // is allowed when the selection has gaps to close or does not start at 0; moving down is the
    // mirror case for the tail.
    final boolean has_selected_entries = m_selected_entries_count>0;
    final boolean has_single_selected_entry
      = m_selected_entries_count==1
      && m_entries.firstElement().isSelected();
    final boolean has_single_selected_entry_at_tail
      = m_selected_entries_count==1
      && m_entries.lastElement().isSelected();
    final boolean has_continuous_selection
      = has_selected_entries && (m_last_selected_index-m_first_selected_index+1)==m_selected_entries_count;
    final boolean can_move_up
      = has_selected_entries && (!has_continuous_selection || m_first_selected_index>0);
    final boolean can_move_down
      = has_selected_entries && (!has_continuous_selection || m_last_selected_index<m_entries.size()-1);
    
    // Add and the select buttons depend only on edit mode; Reverse needs at least two selected
    // entries to have anything to swap.
    m_add_button.setEnabled(m_editable);
    m_remove_button.setEnabled(m_editable && has_selected_entries);
    m_move_up_button.setEnabled(m_editable && can_move_up);
    m_move_one_up_button.setEnabled(m_editable && can_move_up);
    m_move_one_down_button.setEnabled(m_editable && can_move_down);
    m_move_down_button.setEnabled(m_editable && can_move_down);
    m_reverse_button.setEnabled(m_editable && m_selected_entries_count>1);

    m_select_all_button.setEnabled(m_editable);
    m_deselect_all_button.setEnabled(m_editable);
    
    // The toolbar is shown only in edit mode, overriding the visibility set from the view
    // preferences.
    m_button_panel.setVisible(m_editable);
  } // updateButtonPanel

  void addListener(final ValueListPanelListener list_panel_listener)
  {
    // Backed by a HashSet, so adding the same listener twice registers it once.
    m_listeners.add(list_panel_listener);
  } // addListener
  
  void removeListener(final ValueListPanelListener list_panel_listener)
  {
    m_listeners.remove(list_panel_listener);
  } // removeListener

  /**
   * Sends the new entry count to every listener; it is called after Add and Remove, once the panel
   * has been rebuilt.
   */
  private void notifyListSizeChanged()
  {
    for(ValueListPanelListener list_listener : m_listeners)
      list_listener.listSizeChanged(m_entries.size());
  } // notifyListSizeChanged
  
  // --------------------------------------------------------------------------------------------
  @Override
  public void currentComponentExchanged(
    final JComponent old_component,
    final JComponent new_component)
  {
    // Called by an element controller when it swaps the component shown for its value. The new
    // component takes over the old one's grid constraints, so it lands in the same cell. Either
    // side being null is ignored, and passing the same component twice is an error.
    if (old_component==null || new_component==null)
      return;
    else if (old_component==new_component)
      throw new RuntimeException("Old and new component are identical");

    // GridBagLayout returns a copy of the constraints. Replacing the shared m_gbc with it does not
    // disturb later layouts, because updatePanelOrder assigns each field it relies on before
    // placing a component.
    m_gbc = m_gbl.getConstraints(old_component);
    remove(old_component);
    m_gbl.setConstraints(new_component,m_gbc);
    add(new_component);

    // update the panel
    revalidate();
    repaint();
  } // currentComponentExchanged
  
  @Override
  public void updateValueRepresentation()
  {
    // Only for the element type ids listed here does each entry refresh its value representation;
    // for any other element type the call does nothing.
    final int type_id = m_element_type.getType();
    switch (type_id)
    {
      case 18:
      case 19:
      case 17:
      case 3:
      case 36:
      case 38:
      case 16:
      case 37:
      {
        for(Entry entry : m_entries)
          entry.m_field_controller.updateValueRepresentation();
      } // case
    } // switch
  } // updateValueRepresentation

  void updateGeneralButtonVisibility()
  {
    // Reapplies the preference for the edit toolbar and passes the change on to every element
    // controller.
    m_button_panel.setVisible(m_view_preferences.m_show_value_edit_buttons);
    
    for(Entry entry : m_entries)
      entry.m_field_controller.updateGeneralButtonVisibility();
  } // updateGeneralButtonVisibility

  void expandValues()
  {
    for(Entry entry : m_entries)
    {
      // Applies the same expanded flag to every element, passing true as the second argument.
      entry.m_field_controller.setExpanded(true,true);
    } // for
  } // expandValues

  void collapseValues()
  {
    for(Entry entry : m_entries)
    {
      entry.m_field_controller.setExpanded(false,true);
    } // for
  } // collapseValues

  // --------------------------------------------------------------------------------------------
  // misc
  
  @Override
  public Instance getInstance()
  {
    // The list belongs to the same instance as its parent, so the question is passed up unchanged.
    return m_parent_controller.getInstance();
  } // getInstance
  
  /**
   * Path of the list itself: passing no sub controller makes the builder method stop after the
   * parent's part.
   */
  public String getDataPathIdentifier(
    final boolean short_path,
    final boolean absolute_path)
  {
    StringBuilder builder = new StringBuilder();
    getDataPathIdentifier(short_path,absolute_path,null,builder);
    return builder.toString();
  } // getDataPathIdentifier

  @Override
  public void getDataPathIdentifier(
    final boolean short_path,
    final boolean absolute_path,
    final ValueFieldController sub_controller,
    StringBuilder builder)
  {
    // The parent's part of the path is written first, and the element's index suffix is appended
    // to it. For example, the third entry with a long path adds "[2]", while a short path adds
    // "[]" without the index.
    m_parent_controller.getDataPathIdentifier(short_path,absolute_path,builder);
    
    if (sub_controller==null)
    {
      return;
    } // if
    
    int index = 0;
    Entry sub_entry;
    for(Entry entry : m_entries)
    {
      sub_entry = entry;
      if (sub_controller==sub_entry.m_field_controller)
      {
        // compute index string
        builder.append("[");
        if (short_path)
          builder.append("");
        else
          builder.append("" + index);
        builder.append("]");
        return;          
      } // if
      index++;
    } // for
    
    // Reached only when the given controller belongs to none of the entries.
    throw new RuntimeException("No entry found for value field controller");
  } // getDataPathIdentifier

  void dumpSelectionStates(final String indent)
  {
    // Prints nothing when the list is unselected. Otherwise it prints its own state and then each
    // element's, prefixing the indent with "[index]".
    if (m_selection_state==0)
      return;
    System.out.println(indent + "[*]   : " + m_selection_state);
    int index = 0;
    for(Entry entry : m_entries)
    {
      entry.m_field_controller.dumpSelectionStates(indent + "[" + index + "]");
      index++;
    } // for
  } // dumpSelectionStates

  // --------------------------------------------------------------------------------------------
  // selection
  
  @Override
  public void subSelectionChanged(
    final PseudoValueFieldController sub_controller,
    final byte old_sub_selection_state,
    final byte new_sub_selection_state)
  {
    if (s_debug_selection_state)
      System.out.println("ValueListPanel::subSelectionChanged(" 
        + old_sub_selection_state + "," + new_sub_selection_state + ")");
        
    // Repeated reports of the same state are dropped before any counter is touched.
    if (old_sub_selection_state==new_sub_selection_state)
      return;
    
    // Finds the reporting controller by identity, keeping its position in index for the selection
    // bounds. A controller that matches no entry changes nothing.
    int index = 0;
    for(Entry entry : m_entries)
    {
      // we found the entry associated with the field controller?
      if (entry.m_field_controller != sub_controller)
      {
        index++;
        continue;
      } // if
      
      // update selection state and update panel
      final boolean old_selected = entry.isSelected();
      entry.setSelectionState(new_sub_selection_state);
      final boolean new_selected = entry.isSelected();
      // The incremental bounds update runs only when the entry crossed between selected (2, 3) and
      // unselected (0, 1), which is the change it expects.
      if (new_selected != old_selected)
      {
        updateSelectionInfo(index,new_selected);
        updateButtonPanel();
      } // if
      
      // fine-tune counters
      if (old_sub_selection_state == 1)
        m_preselected_sub_controller_count--;
      else if (old_sub_selection_state == 2)
        m_partially_selected_sub_controller_count--;
      else if (old_sub_selection_state == 3)
        m_completely_selected_sub_controller_count--;

      // The counters follow the reported states, so the entry moves from the old state's counter
      // to the new one before the aggregate state is recomputed.
      if (new_sub_selection_state==1)
        m_preselected_sub_controller_count++;
      else if (new_sub_selection_state==2)
        m_partially_selected_sub_controller_count++;
      else if (new_sub_selection_state==3)
        m_completely_selected_sub_controller_count++;

      recomputeSelectionState();
      break;
    } // for
  } // subSelectionChanged

  /**
   * Folds the counters into the aggregate state, one branch per case, and notifies the parent only
   * on change. All entries complete turns 0 into 1 and 2 into 3. Exactly one non-zero entry turns
   * 0 into 1 and 3 into 2. Several non-zero entries promote the preselected entries when the state
   * is 1, and turn 3 into 2. No non-zero entries turn 1 into 0 and 3 into 2. Any state not named
   * in a branch is left as it is.
   */
  private void recomputeSelectionState()
  {
    if (s_debug_selection_state)
    {
      System.out.println("ValueListPanel::recomputeSelectionState()");
      System.out.println("    m_preselected_sub_controller_count: " + m_preselected_sub_controller_count);
      System.out.println("    m_partially_selected_sub_controller_count: " + m_partially_selected_sub_controller_count);
      System.out.println("    m_completely_selected_sub_controller_count: " + m_completely_selected_sub_controller_count);
      System.out.println("    old_state: " + m_selection_state);
    } // if

    byte old_state = m_selection_state;

    // An empty list has zero complete entries and size zero, so it always takes this branch.
    if (m_completely_selected_sub_controller_count==m_entries.size())
    {
      if (old_state==0)
        m_selection_state = 1;
      else if (old_state==2)
        m_selection_state = 3;
    } // if              
    else if ((m_preselected_sub_controller_count
      +m_partially_selected_sub_controller_count
      +m_completely_selected_sub_controller_count)==1)
    {
      if (old_state==0)
        m_selection_state = 1;
      else if (old_state==3)
        m_selection_state = 2;
    } // else if
    else if ((m_preselected_sub_controller_count
      +m_partially_selected_sub_controller_count
      +m_completely_selected_sub_controller_count)>1)
    {
      // Promotion changes the entries and counters but leaves m_selection_state at 1.
      if (old_state==1)
        promotePreselectedSubsToSelectedSubs();
      else if (old_state==3)
        m_selection_state = 2;
    } // else if
    else
    {
      if (old_state==1)
        m_selection_state = 0;
      else if (old_state==3)
        m_selection_state = 2;
    } // else
    
    if (s_debug_selection_state)
      System.out.println("    " + old_state + " => " + m_selection_state 
        + " / ValueListPanel::recomputeSelectionState()");
    
    // The parent is notified only when the aggregate state actually changed.
    if (old_state==m_selection_state)
      return;

    m_parent_controller.selectionChanged(
      old_state,m_selection_state);
  } // recomputeSelectionState

  /**
   * Forces the whole list to state 3 or 0 and returns early if it is already there. Every entry
   * and its controller is set, the counters are rebuilt directly, and the aggregate state is
   * assigned without calling the parent's selectionChanged.
   */
  public void setSelected(
    final boolean selected)
  {
    if (selected)
    {
      if (m_selection_state == 3)
        return;
    } // if
    else
    {
      if (m_selection_state == 0)
        return;
    } // if
    
    for(Entry entry : m_entries)
    {
      entry.setSelectionState(selected 
        ? (byte) 3
        : (byte) 0);
      entry.m_field_controller.setSelected(selected);
    } // for
    m_preselected_sub_controller_count = 0;
    m_partially_selected_sub_controller_count = 0;
    m_completely_selected_sub_controller_count 
      = selected ? m_entries.size() : 0;
    m_selection_state = selected 
      ? (byte) 3
      : (byte) 0;

    updateSelectionInfo();
    updateButtonPanel();
  } // setSelected

  /**
   * Only a preselected list (state 1) is changed. Its preselected elements are promoted, and it
   * becomes 3 if every entry ends up complete, otherwise 2. Any other state is returned unchanged.
   */
  byte promotePreselectedToSelected()
  {
    if (m_selection_state==1)
    {
      promotePreselectedSubsToSelectedSubs();
      
      m_selection_state = (m_completely_selected_sub_controller_count 
        == m_entries.size())
          ? (byte) 3
          : (byte) 2;
    } // if
    return m_selection_state;
  } // promotePreselectedToSelected

  /**
   * Asks each element controller in state 1 to promote itself and stores the result in the entry.
   * A result of 2 adds to the partial counter; any other result adds to the complete counter. The
   * preselected counter is cleared once at the end instead of being lowered per entry.
   */
  private void promotePreselectedSubsToSelectedSubs()
  {
    byte sub_selection_state;
    for(Entry entry : m_entries)
    {
      if (entry.m_field_controller.getSelectionState()
        != 1)
        continue;
      sub_selection_state 
        = entry.m_field_controller.promotePreselectedToSelected();
      entry.setSelectionState(sub_selection_state);
      if (sub_selection_state==2)
        m_partially_selected_sub_controller_count++;
      else
        m_completely_selected_sub_controller_count++;
    } // for
    
    m_preselected_sub_controller_count = 0;
  } // promotePreselectedSubsToSelectedSubs

  /**
   * Requires the list to be preselected (state 1) and throws otherwise. It appends the list type
   * to the anchor path. If exactly one element is preselected and nothing else is selected, it
   * descends into that element; otherwise it collects the selected elements itself.
   */
  void copyValueSelection(final ValueSelection value_selection)
  {
    // when we are called we must have some selection
    if (m_selection_state!=1)
      throw new RuntimeException("INTERNAL ERROR: unexpected selection state");

    value_selection.addToSchemaItemAnchorPath(m_type);

    // delegate to sub selected controller if possible
    if (m_preselected_sub_controller_count==1
      && m_partially_selected_sub_controller_count==0
      && m_completely_selected_sub_controller_count==0)
    {
      // find selected sub controller
      for(Entry entry : m_entries)
      {
        ValueFieldController sub_controller = entry.m_field_controller;
        if (sub_controller.getSelectionState()
          != 1)
          continue;
        // The chosen element's controller is added to the anchor path before it copies, so the
        // path leads from this list into that element.
        value_selection.addFieldControllerToAnchorPath(sub_controller);
        sub_controller.copyValueSelection(value_selection);
        return;
      } // for
      return;
    } // if
    
    // collected selected entries into our own list
    addSelectedValuesToValueSelection(value_selection);
  } // copyValueSelection

  /**
   * Builds a new ValueList from copies of the elements in state 2 or 3 and stores it as the value
   * structure. A preselected element at this point is treated as an internal error, checked both
   * through the counter and per entry.
   */
  private void addSelectedValuesToValueSelection(final ValueSelection value_selection)
  {
    if (m_preselected_sub_controller_count>0)
    {
      throw new RuntimeException(
        "INTERNAL ERROR: "
          + "value list panel with inconsistent selection state");
    } // if
    
    ValueList value_list = new ValueList();
    for(Entry entry : m_entries)
    {
      ValueFieldController sub_controller = entry.m_field_controller;
      final byte sub_selection_state = sub_controller.getSelectionState();
      if (sub_selection_state == 0)
      {
        // object not part of the current selection => ignore in selection result
        continue;
      } // if
      else if (sub_selection_state == 1)
      {
        // we catch illegal pre-selection state
        throw new RuntimeException(
          "INTERNAL ERROR: "
            + "entry in value list panel with inconsistent selection state");
      } // else if
            
      // object intersects current selection => add copy of it to selection result
      value_list.addValue(sub_controller.getCopyOfValueStructure(true));
    } // for
    value_selection.setValueStructure(value_list);
  } // addSelectedValuesToValueSelection

  /**
   * Copies every element, or with copy_only_selection only those in state 2 or 3, forwarding the
   * flag to each element's own copy.
   */
  ValueList getCopyOfValueList(final boolean copy_only_selection)
  {
    final ValueList value_list = new ValueList();
    final int entry_count = m_entries.size();
    for(int index = 0; index < entry_count; index++)
    {
      final Entry entry = m_entries.get(index);
      final ValueFieldController sub_controller = entry.m_field_controller;
      
      final byte sub_selection_state = sub_controller.getSelectionState();
      boolean proceed = true;
      if (copy_only_selection)
      {
        proceed 
          = sub_selection_state == 2
          || sub_selection_state == 3;
      } // if
      
      if (proceed)
        value_list.addValue(sub_controller.getCopyOfValueStructure(copy_only_selection));
    } // for
    return value_list;
  } // getCopyOfValueList
  
} // ValueListPanel
