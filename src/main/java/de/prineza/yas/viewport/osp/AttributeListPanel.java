/*
 * Shows one instance's attribute values as a grid of rows and keeps a selection state that rolls
 * up from the rows to the parent controller. Rows are built by setInstance on the first non-null
 * instance, and until then most methods return early because m_rows is null. updatePanelOrder
 * rebuilds the whole grid from the view preferences whenever values, filters or preferences
 * change. Label clicks and popup commands change a row's selection. The change is counted per
 * state, folded into this panel's own state by recomputeSelectionState and reported upward by
 * notifySelectionChanged. Copy either hands off to a single preselected row or copies the selected
 * rows into a temporary instance.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Shows the attributes of an instance of one class, one row each: checkbox, label, expand button,
 * value field, navigate button and details. Used for the selected instance and, nested, for part
 * and link instances. The rows are built on the first instance shown, so a part class that
 * contains itself does not recurse.
 */
class AttributeListPanel extends JPanel
    implements ActionListener, ParentValueFieldController, PseudoValueFieldController
{
  /**
   * Action commands of the row popup menu; actionPerformed dispatches on these strings.
   */
  private static final String COMMAND_SELECT = "SELECT";
  private static final String COMMAND_SELECT_ALL = "SELECT_ALL";
  private static final String COMMAND_DESELECT = "DESELECT";
  private static final String COMMAND_DESELECT_ALL = "DESELECT_ALL";
  private static final String COMMAND_COPY = "COPY";
  private static final String COMMAND_PASTE = "PASTE";

  // --- m e m b e r s ---
  // service providers
  private MainServiceProvider m_main_services;
  private ObjectSpaceEditorComponent m_editor_component;
  private InstanceViewPanel m_instance_view_panel;
  private ViewPreferences m_view_preferences;

  // parent entities (null at top level)
  private ParentValueFieldController m_parent_controller;

  // state
  private de.prineza.yas.db.osp.Class m_class;
  /**
   * May be null; the rows then hold null values.
   */
  private Instance m_instance = null;
  private boolean m_editable = false;
  /**
   * Minimum width in pixels for every row label; a label whose text needs more keeps its own
   * width.
   */
  private int m_preferred_label_width = 0;
  /**
   * Set by invalidateGeneralButtonVisibility; the next setInstance then updates the buttons of all
   * rows before it lays them out.
   */
  private boolean m_button_visibility_invalid = false;
  /**
   * Null until the first non-null instance is shown; the methods that walk the rows return early
   * while it is null.
   */
  private Vector<AttributeDescriptor> m_rows = null;
  /**
   * Row whose label opened the popup menu; the Select and Deselect commands act on it, since menu
   * items carry only a command string.
   */
  private AttributeDescriptor m_recently_clicked_row = null;

  // visual elements
  private GridBagLayout m_gbl = new GridBagLayout();

  // selection state
  private int m_preselected_sub_controller_count = 0;
  private int m_partially_selected_sub_controller_count = 0;
  private int m_completely_selected_sub_controller_count = 0;
  /**
   * Own state with the same meaning as a row's: 0 none, 1 preselected, 2 partially, 3 completely
   * selected.
   */
  private byte m_selection_state = 0;

  /**
   * When set, selection transitions are printed to standard output.
   */
  static boolean s_debug_selection_state = false;

  // --------------------------------------------------------------------------------------------
  AttributeListPanel(
    final ObjectSpaceEditorComponent editor_component,
    final InstanceViewPanel instance_view_panel,
    final ParentValueFieldController parent_controller,
    final de.prineza.yas.db.osp.Class schema_class,
    final ViewPreferences view_preferences)
  {
    m_editor_component = editor_component;
    m_main_services = editor_component.getMainServiceProvider();
    m_instance_view_panel = instance_view_panel;
    m_parent_controller = parent_controller;
    m_class = schema_class;
    m_view_preferences = view_preferences;
    // No rows are built here; setInstance builds them once an instance arrives.
    setLayout(m_gbl);
  } // AttributeListPanel

  ObjectSpaceEditorComponent getEditorComponent()
  {
    return m_editor_component;
  } // getEditorComponent

  InstanceViewPanel getInstanceViewPanel()
  {
    return m_instance_view_panel;
  } // getInstanceViewPanel

  ViewPreferences getViewPreferences()
  {
    return m_view_preferences;
  } // getViewPreferences

  boolean isEditable()
  {
    return m_editable;
  } // isEditable

  /**
   * Builds one row per attribute in the class's order. Each row's editability comes from both the
   * panel flag and the attribute's read-only flag, and the row's label forwards presses and
   * releases to processMouseEvent.
   */
  private void createRows()
  {
    m_rows = new Vector<AttributeDescriptor>();
    // This order is the one getOrderedRows uses when alphabetical ordering is off.
    for(String name : m_class.getAttributeNames(false))
    {
      final AttributeDescriptor row = new AttributeDescriptor(this, m_class.getAttribute(name));
      row.m_field_controller.setEditable(row.isContextEditable());
      // Both press and release are forwarded because the popup trigger comes on press on some
      // platforms and on release on others; processMouseEvent toggles selection only on the press.
      row.m_label.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mousePressed(final MouseEvent event)
          {
            processMouseEvent(row, event);
          } // mousePressed

          @Override
          public void mouseReleased(final MouseEvent event)
          {
            processMouseEvent(row, event);
          } // mouseReleased
        });
      m_rows.add(row);
    } // for
    // Applies displayed names and the preferred label width to the new labels.
    updateAttributeLabels();
  } // createRows

  /**
   * The rows in the order and grouping of the view preferences; the group is the class that
   * defines the attribute.
   */
  private Map<SchemaItem, Vector<AttributeDescriptor>> getOrderedRows()
  {
    // In alphabetical order each attribute is looked up in m_rows with findRow, which throws if
    // the sorted list holds an attribute that has no row.
    Vector<AttributeDescriptor> ordered = new Vector<AttributeDescriptor>();
    if (m_view_preferences.m_attribute_ordering_alphabetical)
    {
      Iterable<Attribute> attributes = m_view_preferences.m_general_show_schema_item_displayed_names
        ? m_class.getAttributesSortedByDisplayedName() : m_class.getAttributesSortedByName();
      for(Attribute attribute : attributes)
        ordered.add(findRow(attribute));
    } // if
    else
      ordered.addAll(m_rows);

    // LinkedHashMap keeps the groups in the order in which their first row appears, so header
    // order follows row order. Without grouping, every row falls into the single group keyed by
    // m_class.
    Map<SchemaItem, Vector<AttributeDescriptor>> groups = new LinkedHashMap<SchemaItem, Vector<AttributeDescriptor>>();
    for(AttributeDescriptor row : ordered)
    {
      SchemaItem group = m_view_preferences.m_attribute_grouping ? row.m_attribute.getOwner() : m_class;
      groups.computeIfAbsent(group, key -> new Vector<AttributeDescriptor>()).add(row);
    } // for
    return groups;
  } // getOrderedRows

  /**
   * Linear search by identity, not by name.
   */
  private AttributeDescriptor findRow(final Attribute attribute)
  {
    for(AttributeDescriptor row : m_rows)
      if (row.m_attribute == attribute)
        return row;
    throw new RuntimeException("No row found for attribute " + attribute.getName());
  } // findRow

  /**
   * A row is hidden when filtering is on and its checkbox is cleared, or when null values are set
   * to hide and its value is null.
   */
  private boolean isRowShown(final AttributeDescriptor row)
  {
    if (m_view_preferences.m_attribute_filtering && !row.m_checkbox.isSelected())
      return false;
    return !(m_view_preferences.m_null_value_representation == ViewPreferences.NULL_VALUE_REPRESENTATION_HIDE
      && row.m_field_controller.isValueNull());
  } // isRowShown

  /**
   * Lays out the shown rows; each takes three grid rows: error message, the row itself, details.
   */
  private void updatePanelOrder()
  {
    // Everything is removed and re-added, so the components of hidden rows are no longer children
    // of this panel; currentComponentExchanged relies on that.
    removeAll();
    if (m_rows == null)
      return;

    // One constraints object is reused for every component; GridBagLayout stores a copy on each
    // add, so any field changed for one component, such as insets or weightx, has to be set again
    // before the next.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // First grid row of the next attribute; each shown attribute uses y, y+1 and y+2, and a group
    // header uses one grid row.
    int y = 0;
    // Checkboxes are placed only when the preference asks for them and filtering is off.
    final boolean show_checkboxes = m_view_preferences.m_attribute_selection_checkboxes
      && !m_view_preferences.m_attribute_filtering;
    for(Map.Entry<SchemaItem, Vector<AttributeDescriptor>> group : getOrderedRows().entrySet())
    {
      if (m_view_preferences.m_attribute_grouping)
      {
        // The header spans all five columns, 0 to 4.
        JLabel header = new JLabel(group.getKey().getFullName());
        gbc.gridx = 0;
        gbc.gridy = y++;
        gbc.gridwidth = 5;
        gbc.weightx = 1;
        gbc.insets = new Insets(6, 3, 3, 3);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(header, gbc);
        // Reset so that the attribute cells below take one column each.
        gbc.gridwidth = 1;
      } // if

      for(AttributeDescriptor row : group.getValue())
      {
        if (!isRowShown(row))
          continue;
        final ValueFieldController controller = row.m_field_controller;
        gbc.insets = new Insets(0, 0, 0, 0);

        // 1. row (error component)
        gbc.gridx = 3;
        gbc.gridy = y;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(controller.getErrorMessageComponent(), gbc);

        // 2. row: checkbox, label, expand button, value, navigate button
        gbc.gridy = y + 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        if (show_checkboxes)
        {
          gbc.gridx = 0;
          add(row.m_checkbox, gbc);
        } // if
        gbc.gridx = 1;
        // The right inset of 10 keeps the label apart from the expand button or the value.
        gbc.insets = new Insets(3, 3, 3, 10);
        add(row.m_label, gbc);
        gbc.insets = new Insets(0, 0, 0, 0);
        final JButton expand_button = controller.getExpandButton();
        if (expand_button != null)
        {
          gbc.gridx = 2;
          gbc.fill = GridBagConstraints.VERTICAL;
          add(expand_button, gbc);
        } // if
        gbc.gridx = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(controller.getComponent(), gbc);
        final JButton navigate_button = controller.getNavigateButton();
        if (navigate_button != null)
        {
          gbc.gridx = 4;
          gbc.weightx = 0;
          gbc.fill = GridBagConstraints.VERTICAL;
          add(navigate_button, gbc);
        } // if

        // 3. row (details)
        final JComponent details = controller.getDetailsComponent();
        if (details != null)
        {
          gbc.gridx = 3;
          gbc.gridy = y + 2;
          gbc.weightx = 1;
          gbc.fill = GridBagConstraints.HORIZONTAL;
          add(details, gbc);
        } // if
        // Three grid rows are reserved even without details; GridBagLayout gives an empty grid row
        // no height, so nothing shows.
        y += 3;
      } // for
    } // for

    // filler taking the remaining height
    gbc.gridx = 0;
    // A weighty of 1 on the last grid row takes all spare height, keeping the rows packed at the
    // top instead of spread out.
    gbc.gridy = y;
    gbc.weightx = 0;
    gbc.weighty = 1;
    add(new JPanel(), gbc);

    revalidate();
    repaint();
  } // updatePanelOrder

  // --------------------------------------------------------------------------------------------
  // values

  void setEditable(final boolean editable)
  {
    // The flag is stored even before rows exist; createRows reads it through isContextEditable
    // when it builds them.
    m_editable = editable;
    if (m_rows == null)
      return;
    // A read-only attribute stays non-editable even when the panel is editable.
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.setEditable(row.isContextEditable());
  } // setEditable

  void setPreferredLabelWidth(final int width)
  {
    m_preferred_label_width = width;
    updateAttributeLabels();
  } // setPreferredLabelWidth

  /**
   * For each label the preferred size is cleared first, so that getPreferredSize reports what the
   * new text needs, and then widened to at least m_preferred_label_width. E.g. a natural width of
   * 60 with a preferred width of 90 gives 90, while 120 stays 120.
   */
  void updateAttributeLabels()
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
    {
      final Attribute attribute = row.m_attribute;
      // Falls back to the plain name when no displayed name exists or the preference is off.
      final String name = m_view_preferences.m_general_show_schema_item_displayed_names
        && attribute.getDisplayedName() != null ? attribute.getDisplayedName() : attribute.getName();
      row.m_label.setText(name + ":");
      row.m_label.setPreferredSize(null);
      final Dimension size = row.m_label.getPreferredSize();
      row.m_label.setPreferredSize(new Dimension(Math.max(size.width, m_preferred_label_width), size.height));
    } // for
    revalidate();
  } // updateAttributeLabels

  /**
   * Shows the values of the instance; null shows no values.
   */
  void setInstance(final Instance instance)
  {
    // With no rows and a null instance nothing is built, so a panel that has never shown an
    // instance stays empty.
    m_instance = instance;
    if (m_rows == null)
    {
      if (instance == null)
        return;
      createRows();
    } // if
    for(AttributeDescriptor row : m_rows)
    {
      // A null instance clears every row's value; error labels are hidden because their messages
      // belonged to the previous values.
      final Value value = instance == null ? null : instance.getValue(row.m_attribute.getName());
      row.m_field_controller.setValue(value);
      ((JLabel) row.m_field_controller.getErrorMessageComponent()).setVisible(false);
    } // for
    if (m_button_visibility_invalid)
      updateGeneralButtonVisibility();
    // Layout comes last because row visibility can depend on whether the values just set are null.
    updatePanelOrder();
  } // setInstance

  @Override
  public Instance getInstance()
  {
    return m_instance;
  } // getInstance

  /**
   * Reloads every row's value from the same instance and rebuilds the layout.
   */
  void refresh()
  {
    setInstance(m_instance);
  } // refresh

  /**
   * Refreshes the value representation only for attributes whose type code is listed in the
   * switch; other rows are left as they are.
   */
  void updateTargetInstanceNames()
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
    {
      switch (row.m_attribute.getType().getType())
      {
        // All listed cases share the one call; any other code leaves the switch without effect.
        case 16:
        case 17:
        case 18:
        case 19:
        case 36:
        case 37:
        case 38:
          row.m_field_controller.updateValueRepresentation();
      } // switch
    } // for
  } // updateTargetInstanceNames

  void updateValueRepresentation()
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.updateValueRepresentation();
  } // updateValueRepresentation

  /**
   * Expands the value field of every row; collapseValues is its counterpart.
   */
  void expandValues()
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.setExpanded(true, true);
  } // expandValues

  void collapseValues()
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.setExpanded(false, true);
  } // collapseValues

  /**
   * Only marks the buttons as stale; the update runs on the next setInstance or an explicit
   * updateGeneralButtonVisibility.
   */
  void invalidateGeneralButtonVisibility()
  {
    m_button_visibility_invalid = true;
  } // invalidateGeneralButtonVisibility

  void updateGeneralButtonVisibility()
  {
    // The flag is cleared even when no rows exist yet.
    m_button_visibility_invalid = false;
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.updateGeneralButtonVisibility();
  } // updateGeneralButtonVisibility

  /**
   * A preference change can affect ordering, grouping, filtering, label names, value texts and
   * buttons, so all four updates run.
   */
  void viewPreferencesChanged()
  {
    updatePanelOrder();
    updateAttributeLabels();
    updateValueRepresentation();
    updateGeneralButtonVisibility();
  } // viewPreferencesChanged

  /**
   * Sets every filter checkbox and re-lays out the rows; this changes what is shown only while
   * filtering is on.
   */
  void setAttributeCheckBoxes(final boolean checked)
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
      row.m_checkbox.setSelected(checked);
    updatePanelOrder();
  } // setAttributeCheckBoxes

  /**
   * Appends each row's expansion state in row order; restoreExpansionState reads them back in the
   * same row order.
   */
  void recordExpansionState(final StringBuilder builder)
  {
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.recordExpansionState(builder);
  } // recordExpansionState

  void restoreExpansionState(final BufferedReader reader) throws IOException
  {
    if (m_rows == null)
      return;
    // The controllers reset to this mark when they meet an unexpected character.
    reader.mark(2);
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.restoreExpansionState(reader);
  } // restoreExpansionState

  // --------------------------------------------------------------------------------------------
  // ParentValueFieldController

  @Override
  public void currentComponentExchanged(
    final JComponent old_component,
    final JComponent new_component)
  {
    // A null component, or one of a row that is not shown, means nothing to swap.
    if (old_component==null || new_component==null || old_component.getParent()!=this)
      return;
    else if (old_component==new_component)
      throw new RuntimeException("Old and new component are identical");

    // The new component takes the exact grid cell and constraints of the old one, so the layout
    // stays as it was without a full rebuild.
    final GridBagConstraints gbc = m_gbl.getConstraints(old_component);
    remove(old_component);
    add(new_component, gbc);
    revalidate();
    repaint();
  } // currentComponentExchanged

  /**
   * Starts a fresh builder with no sub controller, giving the path of this panel itself;
   * showPopupMenu asks for the short, relative form to check whether a paste fits here.
   */
  public String getDataPathIdentifier(
    final boolean short_path,
    final boolean absolute_path)
  {
    StringBuilder builder = new StringBuilder();
    getDataPathIdentifier(short_path, absolute_path, null, builder);
    return builder.toString();
  } // getDataPathIdentifier

  /**
   * The top-level path holds only the class name, so a copied instance can be pasted onto any
   * instance of the same class.
   */
  @Override
  public void getDataPathIdentifier(
    final boolean short_path,
    final boolean absolute_path,
    final ValueFieldController sub_controller,
    final StringBuilder builder)
  {
    // Nested panels start with their parent's path; only the top panel starts with the class name.
    if (m_parent_controller != null)
      m_parent_controller.getDataPathIdentifier(short_path, absolute_path, null, builder);
    else
      builder.append(m_class.getFullName());

    // Without a sub controller the path ends at this panel; otherwise "." and the attribute name
    // of the matching row are appended.
    if (sub_controller == null)
      return;
    if (m_rows != null)
      for(AttributeDescriptor row : m_rows)
        if (row.m_field_controller == sub_controller)
        {
          builder.append(".").append(row.m_attribute.getName());
          return;
        } // if
    // A sub controller that belongs to no row is treated as an internal error.
    throw new RuntimeException("No entry found for value field controller");
  } // getDataPathIdentifier

  // --------------------------------------------------------------------------------------------
  // selection

  private void processMouseEvent(final AttributeDescriptor row, final MouseEvent event)
  {
    // Exceptions go to the main service provider instead of propagating out of the mouse handler.
    try
    {
      // The popup trigger is checked first, so on platforms that trigger on press a right press
      // does not also toggle the selection.
      if (event.isPopupTrigger())
        showPopupMenu(row, event);
      else if (event.getID() == MouseEvent.MOUSE_PRESSED)
        selectRow(row, !row.isSelected());
    }
    catch(RuntimeException ex)
    {
      m_main_services.processUnhandledException(ex, event);
    } // catch
  } // processMouseEvent

  private void showPopupMenu(final AttributeDescriptor row, final MouseEvent event)
  {
    // Remembered for actionPerformed.
    m_recently_clicked_row = row;
    JPopupMenu popup_menu = new JPopupMenu();
    // Each selection item is enabled only when it would change something: Select unless the row is
    // complete, Deselect unless it is 0, and likewise for all rows using this panel's state.
    addMenuItem(popup_menu, "Select", COMMAND_SELECT, row.getSelectionState() != 3);
    addMenuItem(popup_menu, "Select all", COMMAND_SELECT_ALL, m_selection_state != 3);
    addMenuItem(popup_menu, "Deselect", COMMAND_DESELECT, row.getSelectionState() != 0);
    addMenuItem(popup_menu, "Deselect all", COMMAND_DESELECT_ALL, m_selection_state != 0);
    popup_menu.addSeparator();
    // Paste also needs an editable panel and a copied selection that fits this panel's short
    // relative path.
    addMenuItem(popup_menu, "Copy", COMMAND_COPY, m_editor_component.canCopyValueSelection());
    addMenuItem(popup_menu, "Paste", COMMAND_PASTE,
      m_editable && m_editor_component.canPasteValueSelection(getDataPathIdentifier(true, false)));
    popup_menu.show(event.getComponent(), event.getX(), event.getY());
  } // showPopupMenu

  private void addMenuItem(final JPopupMenu popup_menu, final String text, final String command, final boolean enabled)
  {
    JMenuItem item = new JMenuItem(text);
    item.setActionCommand(command);
    item.addActionListener(this);
    item.setEnabled(enabled);
    popup_menu.add(item);
  } // addMenuItem

  @Override
  public void actionPerformed(final ActionEvent event)
  {
    try
    {
      final String command = event.getActionCommand();
      if (command.equals(COMMAND_SELECT))
        selectRow(m_recently_clicked_row, true);
      else if (command.equals(COMMAND_DESELECT))
        selectRow(m_recently_clicked_row, false);
      else if (command.equals(COMMAND_SELECT_ALL) || command.equals(COMMAND_DESELECT_ALL))
      {
        // setSelected does not notify the parent, so the old state is kept here and reported
        // afterwards.
        final byte old_state = m_selection_state;
        setSelected(command.equals(COMMAND_SELECT_ALL));
        notifySelectionChanged(old_state);
      } // else if
      else if (command.equals(COMMAND_COPY))
        m_editor_component.copyValueSelection();
      else if (command.equals(COMMAND_PASTE))
        m_editor_component.pasteValueSelection(this);
    }
    catch(RuntimeException ex)
    {
      m_main_services.processUnhandledException(ex, event);
    } // catch
  } // actionPerformed

  /**
   * Moves a row straight to 3 or 0; states 1 and 2 reach a row only through subSelectionChanged or
   * promotion. Returning when the state is already reached keeps the counters from being changed
   * twice.
   */
  private void selectRow(final AttributeDescriptor row, final boolean selected)
  {
    final byte old_state = row.getSelectionState();
    final byte new_state = selected ? (byte) 3 : (byte) 0;
    if (old_state == new_state)
      return;
    row.setSelectionState(new_state);
    // Passes the choice down into the value field, so its nested values follow.
    row.m_field_controller.setSelected(selected);
    countSubSelectionChange(old_state, new_state);
    recomputeSelectionState();
    m_editor_component.dumpSelectionStates();
  } // selectRow

  /**
   * Moves one row from the counter of its old state to that of its new one; state 0 has no
   * counter. E.g. 1 to 3 decrements the preselected count and increments the complete count.
   */
  private void countSubSelectionChange(final byte old_state, final byte new_state)
  {
    if (old_state == 1)
      m_preselected_sub_controller_count--;
    else if (old_state == 2)
      m_partially_selected_sub_controller_count--;
    else if (old_state == 3)
      m_completely_selected_sub_controller_count--;

    if (new_state == 1)
      m_preselected_sub_controller_count++;
    else if (new_state == 2)
      m_partially_selected_sub_controller_count++;
    else if (new_state == 3)
      m_completely_selected_sub_controller_count++;
  } // countSubSelectionChange

  /**
   * Called by a row's value field when its own selection changes; the row's label color and the
   * counters follow, then this panel's state is recomputed. A controller that matches no row is
   * ignored.
   */
  @Override
  public void subSelectionChanged(
    final PseudoValueFieldController sub_controller,
    final byte old_sub_selection_state,
    final byte new_sub_selection_state)
  {
    if (s_debug_selection_state)
      System.out.println("AttributeListPanel::subSelectionChanged("
        + old_sub_selection_state + "," + new_sub_selection_state + ")");

    if (old_sub_selection_state == new_sub_selection_state || m_rows == null)
      return;

    for(AttributeDescriptor row : m_rows)
    {
      if (row.m_field_controller != sub_controller)
        continue;
      row.setSelectionState(new_sub_selection_state);
      countSubSelectionChange(old_sub_selection_state, new_sub_selection_state);
      recomputeSelectionState();
      return;
    } // for
  } // subSelectionChanged

  private void recomputeSelectionState()
  {
    final byte old_state = m_selection_state;
    // Example with 4 rows: clicking one row makes complete=1 and involved=1, so a state of 0
    // becomes 1. Clicking a second row makes involved=2, which promotes state 1 and gives 2,
    // because only 2 of 4 rows are complete.
    final int involved = m_preselected_sub_controller_count
      + m_partially_selected_sub_controller_count
      + m_completely_selected_sub_controller_count;

    // The own state moves as that of a value list: 0 becomes 1 (preselected) before it can become
    // 3, and 3 drops to 2 once any row is no longer complete.
    if (m_completely_selected_sub_controller_count == m_rows.size())
    {
      if (old_state == 0)
        m_selection_state = 1;
      else if (old_state == 2)
        m_selection_state = 3;
    } // if
    else if (involved == 1)
    {
      if (old_state == 0)
        m_selection_state = 1;
      else if (old_state == 3)
        m_selection_state = 2;
    } // else if
    else if (involved > 1)
    {
      if (old_state == 1)
      {
        promotePreselectedSubsToSelectedSubs();
        m_selection_state = m_completely_selected_sub_controller_count == m_rows.size() ? (byte) 3 : (byte) 2;
      } // if
      else if (old_state == 3)
        m_selection_state = 2;
    } // else if
    else
    {
      // With no row involved, a preselected panel returns to 0; a state of 3 becomes 2 and a state
      // of 2 is kept.
      if (old_state == 1)
        m_selection_state = 0;
      else if (old_state == 3)
        m_selection_state = 2;
    } // else

    notifySelectionChanged(old_state);
  } // recomputeSelectionState

  private void notifySelectionChanged(final byte old_state)
  {
    if (s_debug_selection_state)
      System.out.println("    " + old_state + " => " + m_selection_state + " / AttributeListPanel");
    // Top-level panels have no parent, so their state changes end here.
    if (old_state != m_selection_state && m_parent_controller != null)
      m_parent_controller.subSelectionChanged(this, old_state, m_selection_state);
  } // notifySelectionChanged

  byte getSelectionState()
  {
    return m_selection_state;
  } // getSelectionState

  /**
   * Sets all rows and their value fields to 3 or 0 and resets the counters to match, without
   * notifying the parent; callers that need notification send it themselves, as actionPerformed
   * does. Nothing happens if the panel already has the target state.
   */
  @Override
  public void setSelected(final boolean selected)
  {
    if (selected ? m_selection_state == 3 : m_selection_state == 0)
      return;
    if (m_rows != null)
      for(AttributeDescriptor row : m_rows)
      {
        row.setSelectionState(selected ? (byte) 3 : (byte) 0);
        row.m_field_controller.setSelected(selected);
      } // for
    m_preselected_sub_controller_count = 0;
    m_partially_selected_sub_controller_count = 0;
    m_completely_selected_sub_controller_count = selected && m_rows != null ? m_rows.size() : 0;
    m_selection_state = selected ? (byte) 3 : (byte) 0;
  } // setSelected

  /**
   * Called when a parent promotes this panel. A preselected panel promotes its preselected rows
   * recursively and becomes 3 if every row ends up complete, otherwise 2; any other state is
   * returned unchanged.
   */
  @Override
  public byte promotePreselectedToSelected()
  {
    if (m_selection_state == 1)
    {
      promotePreselectedSubsToSelectedSubs();
      m_selection_state = m_completely_selected_sub_controller_count == m_rows.size() ? (byte) 3 : (byte) 2;
    } // if
    return m_selection_state;
  } // promotePreselectedToSelected

  /**
   * Promotes each row whose value field reports state 1; a result of 2 counts as partial and any
   * other result as complete. The preselected counter is then zeroed, since no row is left in
   * state 1.
   */
  private void promotePreselectedSubsToSelectedSubs()
  {
    for(AttributeDescriptor row : m_rows)
    {
      if (row.m_field_controller.getSelectionState() != 1)
        continue;
      final byte sub_selection_state = row.m_field_controller.promotePreselectedToSelected();
      row.setSelectionState(sub_selection_state);
      if (sub_selection_state == 2)
        m_partially_selected_sub_controller_count++;
      else
        m_completely_selected_sub_controller_count++;
    } // for
    m_preselected_sub_controller_count = 0;
  } // promotePreselectedSubsToSelectedSubs

  /**
   * Prints only panels that take part in a selection; each row is dumped with its attribute name
   * appended to the prefix.
   */
  void dumpSelectionStates(final String prefix)
  {
    if (m_selection_state == 0)
      return;
    System.out.println(prefix + "   : " + m_selection_state);
    for(AttributeDescriptor row : m_rows)
      row.m_field_controller.dumpSelectionStates(prefix + "." + row.m_attribute.getName());
  } // dumpSelectionStates

  // --------------------------------------------------------------------------------------------
  // copy

  boolean canCopyValueSelection()
  {
    // Any state but 0 allows a copy, preselected included.
    return m_selection_state != 0;
  } // canCopyValueSelection

  /**
   * Adds this class to the anchor path, then either hands off to the single preselected row or
   * copies the selected rows.
   */
  void copyValueSelection(final ValueSelection value_selection)
  {
    value_selection.addToSchemaItemAnchorPath(m_class);

    // delegate to the one preselected row if nothing else is selected
    if (m_preselected_sub_controller_count == 1
      && m_partially_selected_sub_controller_count == 0
      && m_completely_selected_sub_controller_count == 0)
    {
      for(AttributeDescriptor row : m_rows)
      {
        if (row.m_field_controller.getSelectionState() != 1)
          continue;
        value_selection.addToSchemaItemAnchorPath(row.m_attribute);
        value_selection.addFieldControllerToAnchorPath(row.m_field_controller);
        row.m_field_controller.copyValueSelection(value_selection);
        return;
      } // for
    } // if

    // A temporary instance of this class receives only the selected rows' values and becomes the
    // value structure, with this panel as the last anchor.
    final Instance instance = m_class.createTemporaryInstance();
    getCopyOfValueStructure(instance, true);
    value_selection.setValueStructure(instance);
    value_selection.addFieldControllerToAnchorPath(this);
  } // copyValueSelection

  /**
   * Copies the values of the rows, or of the selected rows only, into the target instance.
   */
  void getCopyOfValueStructure(final Instance target, final boolean selected_only)
  {
    // Rows whose copy is null leave the target's value unset.
    if (m_rows == null)
      return;
    for(AttributeDescriptor row : m_rows)
    {
      if (selected_only && !row.isSelected())
        continue;
      final Value value = row.m_field_controller.getCopyOfValueStructure(selected_only);
      if (value != null)
        target.setTemporaryValue(row.m_attribute.getName(), value);
    } // for
  } // getCopyOfValueStructure

} // AttributeListPanel
