/*
 * A modal Swing dialog lets the user pick a class or class typedef from the information model of
 * an owning class, narrowing the candidates with filter checkboxes. A caller first calls prepare
 * to set the title, owner and permitted item kinds, then display, which builds the widgets once,
 * syncs the filter fields, fills the namespace and class combo boxes and blocks until Apply or
 * Cancel hides the dialog. Afterwards getOption, getClassName and getSelectedOption report the
 * outcome. Widget events go through processActionEvent, which copies checkbox states into the
 * m_search_* fields and rebuilds the class list from determineClassOptions. The m_actions_enabled
 * flag is shared by the handlers and the list-rebuilding methods, which switch it off so that
 * events fired while they repopulate a combo box are ignored.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.NamespaceScope;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog is its own listener for every button, checkbox and combo box, and for key events in
 * both combo-box editors, so the handlers tell sources apart by object identity.
 */
class ClassSelectionDialog extends JDialog implements ActionListener, KeyListener {
  /**
   * Result codes stored in m_option and returned by getOption.
   */
  public static final byte OPTION_APPLY = 1;
  public static final byte OPTION_CANCEL = 2;

  /**
   * Receives runtime exceptions thrown inside the action and key handlers, so they do not escape
   * to the Swing event thread.
   */
  private MainServiceProvider m_main_services;

  /**
   * Set by init, so the widgets are built only on the first display and reused afterwards.
   */
  private boolean m_initialized = false;       // Dialog not yet initialized.
  /**
   * Copied from display's argument; updatePanel enables the combo boxes and filter checkboxes only
   * when it is true.
   */
  private boolean m_editable = false;          // Indicates if dialog is currently editable.

  private JButton m_apply_button;              // Apply button.
  private JButton m_reset_button;              // Reset button.
  private JButton m_cancel_button;             // Cancel button.

  /**
   * Built by init and null until the first display.
   */
  private JPanel m_class_selection_panel;
  private JPanel m_filter_options_panel;

  private JLabel m_class_name_label;
  private JLabel m_category_label;
  private JLabel m_full_class_name_label;
  private JLabel m_namespace_label;

  /**
   * Editable, so the user may type a name that is not among the listed options.
   */
  private JComboBox m_class_name_combobox;     // Class name.
  /**
   * Kept so processKeyTypedEvent can tell which combo-box editor a key event came from.
   */
  private Component m_class_name_combobox_editor_component;
  private JTextField m_category;               // Category.
  private JTextField m_full_class_name;        // Full name.
  private JComboBox m_namespace_combobox;      // Namespace in which search is done.
  private Component m_namespace_combobox_editor_component;

  private JCheckBox m_nested_namespaces_checkbox;
  private JCheckBox m_search_for_all_user_defined_types_checkbox;  // Search for all permissible user defined types.
  private JCheckBox m_search_for_ordinary_classes_checkbox;        // Search for ordinary classes.
  private JCheckBox m_search_for_interface_classes_checkbox;       // Search for interface classes.
  private JCheckBox m_search_for_mixin_classes_checkbox;           // Search for mix-in classes.
  private JCheckBox m_search_for_role_classes_checkbox;            // Search for role classes.
  private JCheckBox m_search_for_link_classes_checkbox;            // Search for link classes.
  private JCheckBox m_search_for_part_classes_checkbox;            // Search for part classes.
  private JCheckBox m_include_class_typedefs_checkbox;             // Search for (class specific) data type definitions.
  private JCheckBox m_include_unresolved_typdefs_checkbox;         // Search for (class specific) unresolved data type definitions.
  private JCheckBox m_exclude_self_and_derived_classes_checkbox;   // Exclude self and derived classes from results.

  /**
   * Model of the owner, set by prepare; it supplies the namespace choices and is the fallback
   * search scope.
   */
  private InformationModel m_info_model;
  /**
   * Namespace in which classes are searched. It survives between prepare calls and is reset to the
   * whole model only when it is null or belongs to a different model.
   */
  private NamespaceScope m_namespace_scope;
  /**
   * Class being edited; lookups go through it, and it and its derived classes can be excluded from
   * the results.
   */
  private de.prineza.yas.db.im.Class m_owner;
  /**
   * Reference passed to display; its type name seeds the class combo box and is restored by Reset.
   */
  private NamedTypeReference m_class_ref;

  /**
   * Limits set by prepare: a kind whose flag is false is never offered, whatever its checkbox
   * says, and its checkbox stays disabled.
   */
  private boolean m_ordinary_class_allowed = true;
  private boolean m_interface_class_allowed = true;
  private boolean m_mixin_class_allowed = true;
  private boolean m_role_class_allowed = true;
  private boolean m_link_class_allowed = true;
  private boolean m_part_class_allowed = true;
  private boolean m_class_typedef_allowed = true;
  private boolean m_unresolved_typedef_allowed = true;

  /**
   * Mirrors of the checkbox states, refreshed by adjustFilterOptions and read by
   * determineClassOptions and updateFilterOptionsSubPanel.
   */
  private boolean m_nested_namespaces = true;  // Nested namespaces are searched.
  private boolean m_search_for_all_user_defined_types = true;
  private boolean m_search_for_ordinary_classes = true;
  private boolean m_search_for_interface_classes = true;
  private boolean m_search_for_mixin_classes = true;
  private boolean m_search_for_role_classes = true;
  private boolean m_search_for_link_classes = true;
  private boolean m_search_for_part_classes = true;
  private boolean m_include_class_typedefs = true;
  private boolean m_include_unresolved_typdefs = true;
  private boolean m_exclude_self_and_derived_classes = true;

  private boolean m_actions_enabled = false;   // Action listeners only take action if set true.
  /**
   * Outcome of the most recent display, OPTION_APPLY or OPTION_CANCEL.
   */
  private byte m_option;

  public ClassSelectionDialog(MainServiceProvider main_services, Frame frame) {
    // The third argument makes the dialog modal, so setVisible(true) in display blocks the caller
    // until the dialog is hidden.
    super(frame, "", true);
    m_main_services = main_services;
  }

  /**
   * Sets the title, the owning class and the item types that may be selected.
   * If type_codes is null, all class kinds and typedefs are allowed.
   */
  public void prepare(String title, de.prineza.yas.db.im.Class owner, int[] type_codes, boolean unresolved_typedef_allowed) {
    setTitle(title);

    // Collect allowed class options.
    if (type_codes != null) {
      // A non-null array works as a whitelist: every flag starts false and only the listed codes
      // switch theirs on, so an empty array allows nothing. Unknown codes are ignored and
      // duplicates are harmless.
      m_ordinary_class_allowed = false;
      m_interface_class_allowed = false;
      m_mixin_class_allowed = false;
      m_role_class_allowed = false;
      m_link_class_allowed = false;
      m_part_class_allowed = false;
      m_class_typedef_allowed = false;
      m_unresolved_typedef_allowed = false;

      // Example: {66, 32} with unresolved_typedef_allowed false allows ordinary classes and class
      // typedefs only; unresolved typedefs follow the argument, and only when the typedef code is
      // in the list.
      for (int i = 0; i < type_codes.length; i++) {
        switch (type_codes[i]) {
        case 66:
          m_ordinary_class_allowed = true;
          break;
        case 67:
          m_interface_class_allowed = true;
          break;
        case 68:
          m_mixin_class_allowed = true;
          break;
        case 69:
          m_role_class_allowed = true;
          break;
        case 70:
          m_link_class_allowed = true;
          break;
        case 71:
          m_part_class_allowed = true;
          break;
        case 32:
          m_class_typedef_allowed = true;
          m_unresolved_typedef_allowed = unresolved_typedef_allowed;
          break;
        }
      }
    } else {
      // Without a list every class kind and class typedefs are allowed, but unresolved typedefs
      // still depend on the argument.
      m_ordinary_class_allowed = true;
      m_interface_class_allowed = true;
      m_mixin_class_allowed = true;
      m_role_class_allowed = true;
      m_link_class_allowed = true;
      m_part_class_allowed = true;
      m_class_typedef_allowed = true;

      m_unresolved_typedef_allowed = unresolved_typedef_allowed;
    }

    // A null owner leaves the model and scope of any earlier call untouched, and display then
    // returns without showing anything.
    m_owner = owner;
    if (m_owner != null) {
      m_info_model = m_owner.getModel();

      // Keeps a namespace the user picked on an earlier display when the new owner belongs to the
      // same model; otherwise the search restarts from the whole model.
      if ((m_namespace_scope == null) || (m_namespace_scope.getModel() != m_info_model)) {
        m_namespace_scope = m_info_model;
      }
    }
  }

  /**
   * Shows the modal dialog and blocks until Apply or Cancel hides it. Does nothing unless prepare
   * was last called with a non-null owner. The caller reads getOption afterwards; m_option starts
   * as Cancel on each display, so closing the dialog another way reads as Cancel.
   */
  public void display(NamedTypeReference class_ref, boolean editable) {
    if (m_owner == null) return;

    m_class_ref = class_ref;

    // Every following step touches the widgets, which exist only after init.
    if (!m_initialized) init();

    // Order matters: adjustFilterOptions copies the checkbox states into the m_search_* fields,
    // which adjustClassOptions then reads to build the class list; setNamespaceOptions selects the
    // entry for the scope that list is searched in.
    adjustFilterOptions();
    setNamespaceOptions();
    adjustClassOptions();

    // Set current class name.
    String class_name = null;
    // A null reference and a null type name both end up as an empty name with blank category and
    // full-name fields.
    if (m_class_ref != null) class_name = m_class_ref.getTypeName();
    if (class_name == null) class_name = "";
    m_class_name_combobox.setSelectedItem(class_name);
    updateClassSelectionPanelFields(class_name);

    // From here on, user events on the widgets are handled.
    m_actions_enabled = true;

    m_editable = editable;

    updatePanel();

    m_option = OPTION_CANCEL;
    setSize(800, 450);
    setVisible(true);
  }

  /**
   * Runs once, from display. The panels go into the dialog's content pane under BorderLayout
   * regions: selection at the top, filters in the centre, buttons at the bottom.
   */
  private void init() {
    initClassSelectionSubPanel();
    initFilterOptionsSubPanel();

    add("North", m_class_selection_panel);
    add("Center", m_filter_options_panel);
    add("South", createButtonPanel());

    m_initialized = true;
  }

  /**
   * Builds a two-column grid with labels in column 0 and fields in column 1, one row each for
   * name, category and qualified name.
   */
  private void initClassSelectionSubPanel() {
    m_class_selection_panel = new JPanel();
    JPanel panel = m_class_selection_panel;

    panel.setBorder(BorderFactory.createTitledBorder("Class selecion"));
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    GridBagConstraints gbc = new GridBagConstraints();
    // Starting at -1 lets each section's gridy++ yield rows 0, 1 and 2 without special-casing the
    // first row.
    gbc.gridx = -1;
    gbc.gridy = -1;

    // Name field.
    m_class_name_label = new JLabel("Name: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_class_name_label, gbc);
    panel.add(m_class_name_label);

    // Starts empty; display fills it through adjustClassOptions. Its action events refresh the
    // category and qualified-name fields.
    m_class_name_combobox = new JComboBox(new Vector());
    m_class_name_combobox.setEnabled(true);
    m_class_name_combobox.setEditable(true);
    m_class_name_combobox.addActionListener(this);
    m_class_name_combobox_editor_component = m_class_name_combobox.getEditor().getEditorComponent();
    // Key events from the editor let keyTyped reject characters that are not allowed in names.
    m_class_name_combobox_editor_component.addKeyListener(this);

    gbc.gridx++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_class_name_combobox, gbc);
    panel.add(m_class_name_combobox);

    // Category field.
    JLabel category_label = new JLabel("Category: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(category_label, gbc);
    panel.add(category_label);

    m_category = new JTextField(20);
    // Category and qualified name are read-only and written only by
    // updateClassSelectionPanelFields.
    m_category.setEditable(false);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // A positive weightx gives this column the spare width, while fill NONE keeps the field at its
    // preferred size.
    gbc.weightx = 100.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_category, gbc);
    panel.add(m_category);

    // Fully qualified class name field.
    m_full_class_name_label = new JLabel("Qualified name: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_full_class_name_label, gbc);
    panel.add(m_full_class_name_label);

    m_full_class_name = new JTextField(40);
    m_full_class_name.setEditable(false);
    gbc.gridx++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 100.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_full_class_name, gbc);
    panel.add(m_full_class_name);
  }

  /**
   * Lays out the filter widgets in column 1 under the labels 'Search in', 'Search for' and
   * 'Exclude' in column 0. Several widgets are hidden with setVisible(false), but their selected
   * states still feed adjustFilterOptions and so the search.
   */
  private void initFilterOptionsSubPanel() {
    m_filter_options_panel = new JPanel();
    JPanel panel = m_filter_options_panel;

    panel.setBorder(BorderFactory.createTitledBorder("Filter options"));
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = -1;
    gbc.gridy = -1;

    // Namespace combo-box.
    m_namespace_label = new JLabel("Search in: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_namespace_label, gbc);
    panel.add(m_namespace_label);
    // The namespace label, combo box and nested-namespace checkbox are hidden; the scope and
    // nesting flag still come from their state.
    m_namespace_label.setVisible(false);

    // Not editable; choosing an entry changes m_namespace_scope through processActionEvent.
    m_namespace_combobox = new JComboBox(new Vector());
    m_namespace_combobox.setEnabled(true);
    m_namespace_combobox.setEditable(false);
    m_namespace_combobox.addActionListener(this);
    m_namespace_combobox.setToolTipText("Select namespace to search in");
    m_namespace_combobox_editor_component = m_namespace_combobox.getEditor().getEditorComponent();
    m_namespace_combobox_editor_component.addKeyListener(this);

    gbc.gridx++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_namespace_combobox, gbc);
    panel.add(m_namespace_combobox);
    m_namespace_combobox.setVisible(false);

    m_nested_namespaces_checkbox = new JCheckBox("Include nested namespaces");
    // Preselected, matching the initial value of m_nested_namespaces.
    m_nested_namespaces_checkbox.setSelected(true);
    m_nested_namespaces_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_nested_namespaces_checkbox, gbc);
    panel.add(m_nested_namespaces_checkbox);
    m_nested_namespaces_checkbox.setVisible(false);

    // Filter for different model item types.
    JLabel label = new JLabel("Search for: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(label, gbc);
    panel.add(label);

    // Shares the row of the 'Search for' label because gridy is not advanced here; each per-kind
    // box below takes a new row.
    m_search_for_all_user_defined_types_checkbox = new JCheckBox("All permissible user defined types");
    // Selected by default, which makes adjustFilterOptions set every per-kind box to the limit
    // from prepare and keeps those boxes disabled.
    m_search_for_all_user_defined_types_checkbox.setSelected(true);
    m_search_for_all_user_defined_types_checkbox.setEnabled(true);
    m_search_for_all_user_defined_types_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_search_for_all_user_defined_types_checkbox, gbc);
    panel.add(m_search_for_all_user_defined_types_checkbox);

    m_search_for_ordinary_classes_checkbox = new JCheckBox("Ordinary classes");
    m_search_for_ordinary_classes_checkbox.setSelected(true);
    // Per-kind boxes start disabled; updateFilterOptionsSubPanel enables them only while 'All
    // permissible' is cleared.
    m_search_for_ordinary_classes_checkbox.setEnabled(false);
    m_search_for_ordinary_classes_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_search_for_ordinary_classes_checkbox, gbc);
    panel.add(m_search_for_ordinary_classes_checkbox);

    m_search_for_interface_classes_checkbox = new JCheckBox("Interface classes");
    m_search_for_interface_classes_checkbox.setSelected(true);
    m_search_for_interface_classes_checkbox.setEnabled(false);
    m_search_for_interface_classes_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_search_for_interface_classes_checkbox, gbc);
    panel.add(m_search_for_interface_classes_checkbox);
    m_search_for_interface_classes_checkbox.setVisible(false);

    m_search_for_mixin_classes_checkbox = new JCheckBox("Mix-in classes");
    m_search_for_mixin_classes_checkbox.setSelected(true);
    m_search_for_mixin_classes_checkbox.setEnabled(false);
    m_search_for_mixin_classes_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_search_for_mixin_classes_checkbox, gbc);
    panel.add(m_search_for_mixin_classes_checkbox);
    m_search_for_mixin_classes_checkbox.setVisible(false);

    m_search_for_role_classes_checkbox = new JCheckBox("Role classes");
    m_search_for_role_classes_checkbox.setSelected(true);
    m_search_for_role_classes_checkbox.setEnabled(false);
    m_search_for_role_classes_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_search_for_role_classes_checkbox, gbc);
    panel.add(m_search_for_role_classes_checkbox);
    m_search_for_role_classes_checkbox.setVisible(false);

    m_search_for_link_classes_checkbox = new JCheckBox("Link classes");
    m_search_for_link_classes_checkbox.setSelected(true);
    m_search_for_link_classes_checkbox.setEnabled(false);
    m_search_for_link_classes_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_search_for_link_classes_checkbox, gbc);
    panel.add(m_search_for_link_classes_checkbox);

    m_include_class_typedefs_checkbox = new JCheckBox("Class typedefs");
    m_include_class_typedefs_checkbox.setSelected(true);
    m_include_class_typedefs_checkbox.setEnabled(false);
    m_include_class_typedefs_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_include_class_typedefs_checkbox, gbc);
    panel.add(m_include_class_typedefs_checkbox);

    m_include_unresolved_typdefs_checkbox = new JCheckBox("Unresolved typedefs");
    m_include_unresolved_typdefs_checkbox.setSelected(true);
    m_include_unresolved_typdefs_checkbox.setEnabled(false);
    m_include_unresolved_typdefs_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_include_unresolved_typdefs_checkbox, gbc);
    panel.add(m_include_unresolved_typdefs_checkbox);

    // Explicit exclusions.
    label = new JLabel("Exclude: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(label, gbc);
    panel.add(label);

    m_exclude_self_and_derived_classes_checkbox = new JCheckBox("Self and derived classes");
    m_exclude_self_and_derived_classes_checkbox.setSelected(true);
    m_exclude_self_and_derived_classes_checkbox.setEnabled(false);
    m_exclude_self_and_derived_classes_checkbox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 0.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_exclude_self_and_derived_classes_checkbox, gbc);
    panel.add(m_exclude_self_and_derived_classes_checkbox);

    // Empty panel that takes all the spare weight in both directions, pushing the rows to the
    // top-left of the filter panel.
    JPanel filler = new JPanel();
    gbc.gridx = 1;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 100.;
    gbc.weighty = 100.;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    layout.setConstraints(filler, gbc);
    panel.add(filler);
  }

  /**
   * Recomputes the enabled states; called from display and after every handled action event.
   */
  private void updatePanel() {
    updateClassSelectionSubPanel();
    updateFilterOptionsSubPanel();
  }

  private void updateClassSelectionSubPanel() {
    m_class_name_combobox.setEnabled(m_editable);
  }

  /**
   * Enabled-state rules: the namespace, nesting, 'All' and exclusion widgets follow m_editable
   * alone. A per-kind box also needs 'All' to be cleared and its kind allowed by prepare, and the
   * unresolved-typedef box further needs class typedefs to be included. Example: editable, 'All'
   * cleared, ordinary classes allowed but interface classes not: the ordinary box is enabled and
   * the interface box stays disabled.
   */
  private void updateFilterOptionsSubPanel() {
    boolean namespace_combobox_enabled = m_editable;
    boolean nested_namespaces_checkbox_enabled = m_editable;
    boolean search_for_all_user_defined_types_checkbox_enabled = m_editable;
    boolean search_for_ordinary_classes_checkbox_enabled = (m_editable && !m_search_for_all_user_defined_types && m_ordinary_class_allowed);
    boolean search_for_interface_classes_checkbox_enabled = (m_editable && !m_search_for_all_user_defined_types && m_interface_class_allowed);
    boolean search_for_mixin_classes_checkbox_enabled = (m_editable && !m_search_for_all_user_defined_types && m_mixin_class_allowed);
    boolean search_for_role_classes_checkbox_enabled = (m_editable && !m_search_for_all_user_defined_types && m_role_class_allowed);
    boolean search_for_link_classes_checkbox_enabled = (m_editable && !m_search_for_all_user_defined_types && m_link_class_allowed);
    boolean search_for_class_typedefs_checkbox_enabled = (m_editable && !m_search_for_all_user_defined_types && m_class_typedef_allowed);
    boolean search_for_unresolved_typedefs_checkbox_enabled = (m_editable && m_include_class_typedefs && !m_search_for_all_user_defined_types && m_unresolved_typedef_allowed);
    boolean exclude_self_and_derived_classes_checkbox_enabled = m_editable;

    m_namespace_combobox.setEnabled(namespace_combobox_enabled);
    m_nested_namespaces_checkbox.setEnabled(nested_namespaces_checkbox_enabled);
    m_search_for_all_user_defined_types_checkbox.setEnabled(search_for_all_user_defined_types_checkbox_enabled);
    m_search_for_ordinary_classes_checkbox.setEnabled(search_for_ordinary_classes_checkbox_enabled);
    m_search_for_interface_classes_checkbox.setEnabled(search_for_interface_classes_checkbox_enabled);
    m_search_for_mixin_classes_checkbox.setEnabled(search_for_mixin_classes_checkbox_enabled);
    m_search_for_role_classes_checkbox.setEnabled(search_for_role_classes_checkbox_enabled);
    m_search_for_link_classes_checkbox.setEnabled(search_for_link_classes_checkbox_enabled);
    m_include_class_typedefs_checkbox.setEnabled(search_for_class_typedefs_checkbox_enabled);
    m_include_unresolved_typdefs_checkbox.setEnabled(search_for_unresolved_typedefs_checkbox_enabled);
    m_exclude_self_and_derived_classes_checkbox.setEnabled(exclude_self_and_derived_classes_checkbox_enabled);
  }

  /**
   * Apply, Reset and Cancel in one row; equal weights on the outer buttons with EAST and WEST
   * anchors keep the three grouped around the centre.
   */
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    GridBagConstraints gbc = new GridBagConstraints();

    // Buttons are never disabled by updatePanel, so a read-only display can still be closed with
    // Apply or Cancel.
    m_apply_button = new JButton("Apply");
    m_apply_button.setEnabled(true);
    m_apply_button.addActionListener(this);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 50.;
    gbc.weighty = 50.;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_apply_button, gbc);
    panel.add(m_apply_button);

    m_reset_button = new JButton("Reset");
    m_reset_button.setEnabled(true);
    m_reset_button.addActionListener(this);

    gbc.gridx++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.;
    gbc.weighty = 50.;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_reset_button, gbc);
    panel.add(m_reset_button);

    m_cancel_button = new JButton("Cancel");
    m_cancel_button.setEnabled(true);
    m_cancel_button.addActionListener(this);

    gbc.gridx++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 50.;
    gbc.weighty = 50.;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    layout.setConstraints(m_cancel_button, gbc);
    panel.add(m_cancel_button);

    return panel;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      processActionEvent(event);
    }
    catch (RuntimeException rex) {
      m_main_services.processUnhandledException(rex, event);
    }
  }

  /**
   * Clearing m_actions_enabled while one event is handled makes events fired by the widget updates
   * below return at once; the flag is set back to true before updatePanel runs.
   */
  private void processActionEvent(ActionEvent event) {
    // Only process active events.
    if (!m_actions_enabled) return;
    m_actions_enabled = false;

    // Take matching action.
    Object object = event.getSource();

    // Any filter checkbox change re-derives the filter fields and then rebuilds the class list, in
    // that order because the list is built from the fields.
    if ((object == m_nested_namespaces_checkbox) ||
        (object == m_search_for_all_user_defined_types_checkbox) ||
        (object == m_search_for_ordinary_classes_checkbox) ||
        (object == m_search_for_interface_classes_checkbox) ||
        (object == m_search_for_mixin_classes_checkbox) ||
        (object == m_search_for_role_classes_checkbox) ||
        (object == m_search_for_link_classes_checkbox) ||
        (object == m_include_class_typedefs_checkbox) ||
        (object == m_include_unresolved_typdefs_checkbox) ||
        (object == m_exclude_self_and_derived_classes_checkbox)) {
      adjustFilterOptions();
      adjustClassOptions();
    } else if (object == m_namespace_combobox) {
      // The chosen option is resolved back to a model item; a choice that resolves to nothing
      // falls back to the whole model as scope.
      String namespace_name = (String) m_namespace_combobox.getSelectedItem();
      m_namespace_scope =
          (NamespaceScope) getModelItemBySelectedOption(namespace_name);
      if (m_namespace_scope == null) m_namespace_scope = m_info_model;
      // Update possible class options.
      adjustClassOptions();
    } else if (object == m_class_name_combobox) {
      // Refreshes category and qualified name for the chosen or typed entry.
      updateClassSelectionPanelFields((String) m_class_name_combobox.getSelectedItem());
    } else if (object == m_cancel_button) {
      // Hiding the dialog ends the blocking display call; m_option tells the caller which button
      // was used.
      setVisible(false);
      m_option = OPTION_CANCEL;
    } else if (object == m_reset_button) {
      // Set class name to previously selected class name.
      String class_name = null;
      // Reset restores only the name from display's reference; filter and namespace choices are
      // kept as they are.
      if (m_class_ref != null) class_name = m_class_ref.getTypeName();
      if (class_name == null) class_name = "";
      m_class_name_combobox.setSelectedItem(class_name);
      updateClassSelectionPanelFields(class_name);
    } else if (object == m_apply_button) {
      setVisible(false);
      // Apply only records the choice; the caller reads the selection through getClassName or
      // getSelectedOption after display returns.
      m_option = OPTION_APPLY;
    }

    m_actions_enabled = true;
    // Update panel.
    updatePanel();
  }

  /**
   * Applies the consistency rules to the checkboxes, then copies every checkbox state into its
   * field. With 'All' selected, each per-kind box is set to its prepare limit, so a disallowed
   * kind reads as unticked. It restores m_actions_enabled to the value found on entry and never
   * changes it otherwise.
   */
  private void adjustFilterOptions() {
    boolean actions_enabled = m_actions_enabled;
    // Enforce the consistency rules for the filter options.
    if (m_search_for_all_user_defined_types_checkbox.isSelected()) {
      m_search_for_ordinary_classes_checkbox.setSelected(m_ordinary_class_allowed);
      m_search_for_interface_classes_checkbox.setSelected(m_interface_class_allowed);
      m_search_for_mixin_classes_checkbox.setSelected(m_mixin_class_allowed);
      m_search_for_role_classes_checkbox.setSelected(m_role_class_allowed);
      m_search_for_link_classes_checkbox.setSelected(m_link_class_allowed);
      m_include_class_typedefs_checkbox.setSelected(m_class_typedef_allowed);
      m_include_unresolved_typdefs_checkbox.setSelected(m_unresolved_typedef_allowed);
    }
    // Example: with 'All' cleared and class typedefs unticked, unresolved typedefs are unticked
    // too, so m_include_unresolved_typdefs reads false below.
    if (!m_include_class_typedefs_checkbox.isSelected()) {
      m_include_unresolved_typdefs_checkbox.setSelected(false);
    }

    // Fetch updated filter settings.
    m_nested_namespaces = m_nested_namespaces_checkbox.isSelected();
    m_search_for_all_user_defined_types = m_search_for_all_user_defined_types_checkbox.isSelected();
    m_search_for_ordinary_classes = m_search_for_ordinary_classes_checkbox.isSelected();
    m_search_for_interface_classes = m_search_for_interface_classes_checkbox.isSelected();
    m_search_for_mixin_classes = m_search_for_mixin_classes_checkbox.isSelected();
    m_search_for_role_classes = m_search_for_role_classes_checkbox.isSelected();
    m_search_for_link_classes = m_search_for_link_classes_checkbox.isSelected();
    m_include_class_typedefs = m_include_class_typedefs_checkbox.isSelected();
    m_include_unresolved_typdefs = m_include_unresolved_typdefs_checkbox.isSelected();
    m_exclude_self_and_derived_classes = m_exclude_self_and_derived_classes_checkbox.isSelected();

    m_actions_enabled = actions_enabled;
  }

  /**
   * Fills the namespace combo box with the options ViewUtilityFunctions gives for the two listed
   * item-type codes, then selects the option for the current scope. Actions are switched off so
   * that removing and adding items does not run the namespace handler.
   */
  private void setNamespaceOptions() {
    boolean actions_enabled = m_actions_enabled;
    m_actions_enabled = false;

    // Item types usable as search namespaces.
    int[] allowed_type_codes = {64, 65};
    // Always lists from the whole model with nesting on, independent of the currently chosen
    // scope.
    Set options = ViewUtilityFunctions.getNamedModelItemOptions(m_info_model,
        true, allowed_type_codes, false, null);
    m_namespace_combobox.removeAllItems();
    for (Iterator it = options.iterator(); it.hasNext(); ) {
      m_namespace_combobox.addItem((String) it.next());
    }
    String namespace = ViewUtilityFunctions.getNamedModelItemOption(m_namespace_scope);
    m_namespace_combobox.setSelectedItem(namespace);

    m_actions_enabled = actions_enabled;
  }

  /**
   * Returns the options to select a class from based on the filters of
   * this dialog and the limitation of the prepare.
   * @return a sorted set with the matching classes.
   */
  public SortedSet<String> determineClassOptions() {
    // Determine allowed class subset.
    Set class_type_codes = new HashSet();
    // A kind's code enters the set only when prepare allows it and its filter is on; example:
    // ordinary classes allowed and searched add 66, while a disallowed kind is left out even if
    // its filter is on.
    if (m_ordinary_class_allowed && m_search_for_ordinary_classes) {
      class_type_codes.add(66);
    }
    if (m_interface_class_allowed && m_search_for_interface_classes) {
      class_type_codes.add(67);
    }
    if (m_mixin_class_allowed && m_search_for_mixin_classes) {
      class_type_codes.add(68);
    }
    if (m_role_class_allowed && m_search_for_role_classes) {
      class_type_codes.add(69);
    }
    if (m_link_class_allowed && m_search_for_link_classes) {
      class_type_codes.add(70);
    }
    if (m_part_class_allowed && m_search_for_part_classes) {
      class_type_codes.add(71);
    }
    // The typedef code is added only for unresolved typedefs; class typedefs in general are
    // requested through include_type_defs instead.
    if (m_unresolved_typedef_allowed && m_include_unresolved_typdefs) {
      class_type_codes.add(32);
    }
    boolean include_type_defs = (m_class_typedef_allowed && m_include_class_typedefs);
    boolean nested_namespaces = m_nested_namespaces;

    // Determine explicit exceptions.
    Set exceptions = null;
    // Exclusion needs a non-null owner: the owner and the classes its getDerivedClasses(true)
    // returns become exceptions. With the box cleared, null is passed instead.
    if (m_exclude_self_and_derived_classes) {
      exceptions = new HashSet(m_owner.getDerivedClasses(true));
      exceptions.add(m_owner);
    }

    // Searches from the chosen namespace scope, not the whole model.
    return ViewUtilityFunctions.getNamedModelItemOptions(m_namespace_scope,
                  nested_namespaces, class_type_codes, include_type_defs,
                  exceptions);
  }

  /**
   * Set options for entry field of class name combo-box based on the filters of
   * this dialog and the limitation of the prepare.
   */
  private void adjustClassOptions() {
    boolean actions_enabled = m_actions_enabled;
    // Actions are off here because removeAllItems and setSelectedItem can fire action events on
    // the class combo box.
    m_actions_enabled = false;

    Set options = determineClassOptions();

    // The current entry is saved and put back after the rebuild, so a chosen or typed name
    // survives a filter change even when it is no longer among the options, since the combo box is
    // editable. The empty first entry lets the name be cleared.
    Object selected_item = m_class_name_combobox.getSelectedItem();
    m_class_name_combobox.removeAllItems();
    m_class_name_combobox.addItem("");
    for (Iterator it = options.iterator(); it.hasNext(); ) {
      m_class_name_combobox.addItem((String) it.next());
    }
    m_class_name_combobox.setSelectedItem(selected_item);

    m_actions_enabled = actions_enabled;
  }

  /**
   * ViewUtilityFunctions extracts the item name from the option and the owner's getNamedModelItem
   * looks it up; returns null when no name can be extracted. Uses m_owner, so it needs an earlier
   * prepare with a non-null owner.
   */
  private ModelItem getModelItemBySelectedOption(String option) {
    String model_item_name = ViewUtilityFunctions.extractModelItemNameFromOption(option);
    if (model_item_name == null) return null;

    return m_owner.getNamedModelItem(model_item_name);
  }

  /**
   * Empty option: both fields blank. A non-empty option that resolves to no item: category
   * 'unresolved' and a blank full name. Otherwise the category from determineClassCategory and the
   * item's full name. The option must not be null.
   */
  private void updateClassSelectionPanelFields(String class_option) {
    String class_category = "";
    String class_full_name = "";

    // Determine class category.
    if (!class_option.isEmpty()) {
      // Non-empty text starts as 'unresolved' and is replaced only when the lookup finds an item.
      class_category = "unresolved";

      // The cast assumes every item found by the lookup is a NamedModelItem.
      NamedModelItem named_model_item =
        (NamedModelItem) getModelItemBySelectedOption(class_option);
      if (named_model_item != null) {
        // Determine category.
        class_category = determineClassCategory(named_model_item);

        // Determine full name.
        class_full_name = named_model_item.getFullName();
      }
    }

    // Set fields.
    m_category.setText(class_category);
    m_full_class_name.setText(class_full_name);
  }

  /**
   * Only keyTyped acts; the pressed and released methods are empty because KeyListener requires
   * them.
   */
  @Override
  public void keyPressed(KeyEvent event) {
  }

  @Override
  public void keyReleased(KeyEvent event) {
  }

  @Override
  public void keyTyped(KeyEvent event) {
    // Runtime exceptions from the key handling go to the main services, as in actionPerformed.
    try {
      processKeyTypedEvent(event);
    }
    catch (RuntimeException rex) {
      m_main_services.processUnhandledException(rex, event);
    }
  }

  private void processKeyTypedEvent(KeyEvent event) {
    // Both combo-box editors reject the same five characters: colon, space, both parentheses and
    // the double quote; ItemViewPanel performs the blocking on the event.
    if (event.getSource() == m_class_name_combobox_editor_component) {
      ItemViewPanel.blockIllegalQualifiedNameCharacter(event, new char[] {':', ' ', '(', ')', '\"'});
    } else if (event.getSource() == m_namespace_combobox_editor_component) {
      ItemViewPanel.blockIllegalQualifiedNameCharacter(event, new char[] {':', ' ', '(', ')', '\"'});
    }
  }

  /**
   * Returns the performed action.
   * ClassSelectionDialog.OPTION_APPLY or ClassSelectionDialog.OPTION_CANCEL.
   */
  public byte getOption() {
    return m_option;
  }

  /** Returns the name of the selected model item. */
  public String getClassName() {
    // Unlike getSelectedOption, runs the combo-box text through extractModelItemNameFromOption,
    // the same step used before model lookups.
    return ViewUtilityFunctions.extractModelItemNameFromOption(
        (String) m_class_name_combobox.getSelectedItem());
  }

  /** Returns the selected option of the class name combo-box. */
  public String getSelectedOption() {
    // Returns the raw combo-box text, which may be a typed name that matches no option.
    return (String) m_class_name_combobox.getSelectedItem();
  }

  /**
   * Determines the category of a class
   * @param named_model_item
   * @return category as string. Describes the class category or, for a typedef, the category it refers to.
   */
  public String determineClassCategory(NamedModelItem named_model_item) {
    // Stays 'unresolved' for a null item, for an item type outside the cases below, and for a
    // typedef whose effective type passes the profile test but has none of the listed class codes.
    String category = "unresolved";
    if (named_model_item != null) {
      switch(named_model_item.getItemType()) {
      case 66: category = "ordinary class"; break;
      case 67: category = "interface class"; break;
      case 68: category = "mix-in class"; break;
      case 69: category = "role class"; break;
      case 70: category = "link class"; break;
      case 71: category = "part class"; break;
      case 32:
        // Items with the typedef code are cast to TypeDef; the category then describes the
        // effective type it resolves to.
        DataType effective_type = ((TypeDef) named_model_item).getEffectiveType();
        // Three outcomes: no effective type; one passing the profile test with mask 512L, which is
        // then classified by its own item type; or one failing that test, described as not
        // referring to a class.
        if (effective_type == null) {
          category = "typedef (undefined or unresolved)";
        } else if (effective_type.testItemProfileAnyOf(512L)) {
          // Determine category of referred type.
          switch(effective_type.getItemType()) {
          case 66: category = "typedef (referring to an ordinary class)"; break;
          case 67: category = "typedef (referring to an interface class)"; break;
          case 68: category = "typedef (referring to a mix-in class)"; break;
          case 69: category = "typedef (referring to a role class)"; break;
          case 70: category = "typedef (referring to a link class)"; break;
          case 71: category = "typedef (referring to a part class)"; break;
          }
        } else {
          category = "typedef (not referring to a class)";
        }
        break;
      }
    }

    return category;
  }
}
