package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.db.im.ValueGenerator;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a user interface to simplify the investigation and adjustment of model item properties.
 */
class AttributeViewPanel extends ItemViewPanel implements ChangeListener, FocusListener, MouseListener {

  public static final String[] s_persistence_mode_names = Attribute.s_persistence_mode_names;
  public static final String[] s_persistence_mode_names_gui = Attribute.s_persistence_mode_names_gui;
  private ModelEditorComponent m_model_editor_component;
  private int m_item_type;
  private Attribute m_attribute = null;
  private boolean m_is_constant = false;
  private ValidationError m_current_validation_error = null;
  private boolean m_editable = false;
  private JTabbedPane m_tabbed_pane;
  private JPanel m_general_sub_panel;
  private JPanel m_view_sub_panel;
  private JLabel m_validation_state_label;
  private JLabel m_local_name_label;
  private JLabel m_type_expression_label;
  private JLabel m_value_expression_label;
  private JLabel m_value_generator_label;
  private JLabel m_persistence_mode_label;
  private JLabel m_cm_status_label;
  private JLabel m_available_since_version_label;
  private JLabel m_deprecated_since_version_label;
  private JLabel m_documentation_label;
  private JLabel m_displayed_name_label;
  private JTextField m_category_textfield;
  private JTextField m_local_name_textfield;
  private JTextField m_full_name_textfield;
  private JCheckBox m_readonly_checkbox;
  private JTextArea m_type_expression_textarea;
  private JTextArea m_value_expression_textarea;
  private JComboBox m_value_generator_combobox;
  private Component m_value_generator_combobox_editor_component;
  private JComboBox m_persistence_mode_combobox;
  private JComboBox m_cm_status_combobox;
  private JTextField m_available_since_version_textfield;
  private JTextField m_deprecated_since_version_textfield;
  private JTextArea m_documentation_textarea;
  private JTextField m_displayed_name;
  private JMenuItem m_menu_item_show_type_selection_dialog;
  private JPopupMenu m_value_generator_popup_menu;
  private JMenuItem m_mi_value_generator_change_to_absolute_name;
  private JMenuItem m_mi_value_generator_change_to_relative_name;
  private Component m_component_with_focus;
  private boolean m_actions_enabled = true;

  /**
   * Initializes a new instance of the AttributeViewPanel.
   *
   * @param service_provider       The main service provider.
   * @param model_editor_component The model editor component using this panel.
   * @param item_type              The Integer value representing the type of the model item that is
   *                               shown.
   */
  AttributeViewPanel(MainServiceProvider service_provider, ModelEditorComponent model_editor_component, int item_type) {
    super(service_provider);
    m_model_editor_component = model_editor_component;
    m_item_type = item_type;
    // Item type 48 denotes a constant.
    m_is_constant = m_item_type == 48;
    // Render the panel visible.
    init();
  }

  /**
   * Initializes and renders the AttributeViewPanel visible.
   */
  private void init() {
    setLayout(new BorderLayout());
    initGeneralSubPanel();
    initViewSubPanel();
    // Prepare and initialize the tabbed pane enclosing the different property tabs.
    m_tabbed_pane = new JTabbedPane();
    m_tabbed_pane.addChangeListener(this);
    m_tabbed_pane.addTab("General", m_general_sub_panel);
    m_tabbed_pane.addTab("View", m_view_sub_panel);
    add("Center", m_tabbed_pane);
  }

  /**
   * Initializes the general sub panel.
   */
  private void initGeneralSubPanel() {
    m_general_sub_panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    m_general_sub_panel.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    // Initialize the validation state indicator label.
    gbc.gridx = -1;
    gbc.gridy = -1;
    m_validation_state_label = new JLabel();
    m_validation_state_label.setVisible(m_model_editor_component.isValidationStatusIconEnabled());
    gbc.gridx = 3;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_validation_state_label, gbc);
    m_general_sub_panel.add(m_validation_state_label);
    // Initialize the category label and textfield.
    JLabel category_label = new JLabel("Category: ");
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(category_label, gbc);
    m_general_sub_panel.add(category_label);
    if (m_is_constant) {
      m_category_textfield = createTextField("Constant");
    } else {
      m_category_textfield = createTextField("Attribute");
    }
    m_category_textfield.setEditable(false);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_category_textfield, gbc);
    m_general_sub_panel.add(m_category_textfield);
    // Initialize the read-only checkbox.
    m_readonly_checkbox = new JCheckBox("read-only", false);
    m_readonly_checkbox.setEnabled(false);
    m_readonly_checkbox.addActionListener(this);
    if (!getMainServiceProvider().experimentalFeaturesEnabled()) {
      m_readonly_checkbox.setVisible(false);
    }
    gbc.gridx = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_readonly_checkbox, gbc);
    m_general_sub_panel.add(m_readonly_checkbox);
    // Initialize the local name label and textfield.
    m_local_name_label = new JLabel("Local name: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_local_name_label, gbc);
    m_general_sub_panel.add(m_local_name_label);
    m_local_name_textfield = createTextField(20);
    m_local_name_textfield.setEditable(false);
    m_local_name_textfield.addFocusListener(this);
    m_local_name_textfield.addKeyListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_local_name_textfield, gbc);
    m_general_sub_panel.add(m_local_name_textfield);
    // Initialize the full name label and textfield.
    JLabel full_name_label = new JLabel("Full name: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(full_name_label, gbc);
    m_general_sub_panel.add(full_name_label);
    m_full_name_textfield = createTextField(40);
    m_full_name_textfield.setEditable(false);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(m_full_name_textfield, gbc);
    m_general_sub_panel.add(m_full_name_textfield);
    // Initialize the type expression label and textarea.
    m_type_expression_label = new JLabel("Type expr.: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_type_expression_label, gbc);
    m_general_sub_panel.add(m_type_expression_label);
    m_type_expression_textarea = new JTextArea();
    m_type_expression_textarea.setEditable(false);
    m_type_expression_textarea.addFocusListener(this);
    m_type_expression_textarea.addKeyListener(this);
    m_type_expression_textarea.addMouseListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 100.0d;
    gbc.weighty = 100.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbl.setConstraints(m_type_expression_textarea, gbc);
    m_general_sub_panel.add(m_type_expression_textarea);
    // Initialize the value expression label and textarea (constants only).
    if (m_is_constant) {
      m_value_expression_label = new JLabel("Value expr.: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0d;
      gbc.weighty = 0.0d;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbl.setConstraints(m_value_expression_label, gbc);
      m_general_sub_panel.add(m_value_expression_label);
      m_value_expression_textarea = new JTextArea();
      m_value_expression_textarea.setEditable(false);
      m_value_expression_textarea.addFocusListener(this);
      m_value_expression_textarea.addKeyListener(this);
      m_value_expression_textarea.addMouseListener(this);
      gbc.gridx = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.weightx = 100.0d;
      gbc.weighty = 100.0d;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbl.setConstraints(m_value_expression_textarea, gbc);
      m_general_sub_panel.add(m_value_expression_textarea);
    }
    // Initialize the value generator label and combobox (attributes only).
    if (!m_is_constant) {
      m_value_generator_label = new JLabel("Value generator: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0d;
      gbc.weighty = 0.0d;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbl.setConstraints(m_value_generator_label, gbc);
      m_general_sub_panel.add(m_value_generator_label);
      m_value_generator_combobox = new JComboBox<>();
      m_value_generator_combobox.setEditable(false);
      m_value_generator_combobox.setEnabled(false);
      m_value_generator_combobox.addActionListener(this);
      m_value_generator_combobox_editor_component = m_value_generator_combobox.getEditor().getEditorComponent();
      m_value_generator_combobox_editor_component.addMouseListener(this);
      gbc.gridx = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0d;
      gbc.weighty = 0.0d;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbl.setConstraints(m_value_generator_combobox, gbc);
      m_general_sub_panel.add(m_value_generator_combobox);
    }
    // Initialize the persistence mode label and combobox (attributes only).
    if (!m_is_constant) {
      m_persistence_mode_label = new JLabel("Persistence mode: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0d;
      gbc.weighty = 0.0d;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbl.setConstraints(m_persistence_mode_label, gbc);
      m_general_sub_panel.add(m_persistence_mode_label);
      m_persistence_mode_combobox = new JComboBox<>(s_persistence_mode_names_gui);
      m_persistence_mode_combobox.setEditable(false);
      m_persistence_mode_combobox.setEnabled(false);
      m_persistence_mode_combobox.addActionListener(this);
      gbc.gridx = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0d;
      gbc.weighty = 0.0d;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbl.setConstraints(m_persistence_mode_combobox, gbc);
      m_general_sub_panel.add(m_persistence_mode_combobox);
    }
    // Initialize the configuration management status label and combobox.
    m_cm_status_label = new JLabel("Status: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_cm_status_label, gbc);
    m_general_sub_panel.add(m_cm_status_label);
    m_cm_status_combobox = new JComboBox<>(s_cm_status_names);
    m_cm_status_combobox.setEditable(false);
    m_cm_status_combobox.setEnabled(false);
    m_cm_status_combobox.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_cm_status_combobox, gbc);
    m_general_sub_panel.add(m_cm_status_combobox);
    // Initialize the since-version label and textfield of the model item.
    m_available_since_version_label = new JLabel("Available since: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_available_since_version_label, gbc);
    m_general_sub_panel.add(m_available_since_version_label);
    m_available_since_version_textfield = createTextField(20);
    m_available_since_version_textfield.setEditable(false);
    m_available_since_version_textfield.addFocusListener(this);
    m_available_since_version_textfield.addKeyListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 50.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(m_available_since_version_textfield, gbc);
    m_general_sub_panel.add(m_available_since_version_textfield);
    // Initialize the deprecated-since label and textfield of the model item.
    m_deprecated_since_version_label = new JLabel("Deprecated since: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_deprecated_since_version_label, gbc);
    m_general_sub_panel.add(m_deprecated_since_version_label);
    m_deprecated_since_version_textfield = createTextField(20);
    m_deprecated_since_version_textfield.setEditable(false);
    m_deprecated_since_version_textfield.addFocusListener(this);
    m_deprecated_since_version_textfield.addKeyListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 50.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(m_deprecated_since_version_textfield, gbc);
    m_general_sub_panel.add(m_deprecated_since_version_textfield);
    // Initialize the documentation label and textarea of the model item.
    m_documentation_label = new JLabel("Documentation: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_documentation_label, gbc);
    m_general_sub_panel.add(m_documentation_label);
    m_documentation_textarea = new JTextArea();
    m_documentation_textarea.setEditable(false);
    m_documentation_textarea.addFocusListener(this);
    m_documentation_textarea.addKeyListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 100.0d;
    gbc.weighty = 100.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    JScrollPane documentation_scroll_pane = new JScrollPane(m_documentation_textarea);
    gbl.setConstraints(documentation_scroll_pane, gbc);
    m_general_sub_panel.add(documentation_scroll_pane);
  }

  /**
   * Initializes the view sub panel of the attribute view panel.
   */
  private void initViewSubPanel() {
    m_view_sub_panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    m_view_sub_panel.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    // Initialize the displayed name label and textfield.
    gbc.gridx = -1;
    gbc.gridy = -1;
    m_displayed_name_label = new JLabel("Displayed name: ");
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(m_displayed_name_label, gbc);
    m_view_sub_panel.add(m_displayed_name_label);
    m_displayed_name = createTextField(1);
    m_displayed_name.setEditable(false);
    m_displayed_name.addFocusListener(this);
    m_displayed_name.addKeyListener(this);
    gbc.gridx = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0d;
    gbc.weighty = 1.0d;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(m_displayed_name, gbc);
    m_view_sub_panel.add(m_displayed_name);
  }

  //
  // Implementation of abstract ItemViewPanel methods.
  ////////////////////////////////////////////////////
  /**
   * Returns the model item displayed by this view panel.
   *
   * @return The displayed model item.
   */
  @Override
  ModelItem getModelItem() {
    return m_attribute;
  }

  /**
   * Sets the model item for which to show the view panel.
   *
   * @param item The new model item to display.
   */
  @Override
  void setModelItem(ModelItem item) {
    setAttribute((Attribute) item);
  }

  //
  // Control methods.
  ///////////////////
  /**
   * Sets the attribute whose content is to show.
   *
   * @param attribute The new attribute to display.
   */
  void setAttribute(Attribute attribute) {
    m_attribute = attribute;
    // The panel's layout was fixed by the item type given to the constructor, so the attribute
    // passed here is expected to be of the same kind. A mismatch leaves the layout unchanged.
    if ((m_attribute.getItemType() == ModelItem.ITEM_TYPE_CONSTANT) != m_is_constant) {
    }
    updatePanel();
  }

  /**
   * Reloads the information in the fields of the view panel and adjusts the editability
   * of the fields.
   */
  @Override
  void updatePanel() {
    // Actions stay off while fields are refilled, so the action events fired by setSelectedItem
    // and setText are ignored by processActionEvent and are not written back to the attribute.
    // This must be switched back on at the end, or all later user input is dropped.
    m_actions_enabled = false;
    // Reload the information in the fields of the view panel.
    byte validation_state = 0;
    String local_name = null;
    String full_name = null;
    boolean readonly = false;
    String type_expression = null;
    String value_expression = null;
    // These defaults are what the panel shows when no attribute is set, for example a persistence
    // mode of 3 and a CM status of 0.
    byte persistence_mode = 3;
    byte cm_status = 0;
    boolean deprecated = false;
    String since_version = null;
    String deprecated_since_version = null;
    String documentation = null;
    String displayed_name = "";
    // Update the permission to edit.
    boolean editable = m_editable;
    if (m_attribute == null) {
      editable = false;
    } else {
      validation_state = m_attribute.getValidationState();
      local_name = m_attribute.getLocalName();
      full_name = m_attribute.getFullName();
      readonly = m_attribute.isReadonly();
      type_expression = m_attribute.getTypeExpression();
      if (m_is_constant) {
        value_expression = m_attribute.getValueExpression();
      }
      if (!m_is_constant) {
        persistence_mode = m_attribute.getPersistenceMode();
      }
      cm_status = m_attribute.getCMStatus();
      deprecated = m_attribute.isDeprecated();
      since_version = m_attribute.getAvailableSinceVersion();
      deprecated_since_version = m_attribute.getDeprecatedSinceVersion();
      documentation = m_attribute.getDocumentation();
      displayed_name = m_attribute.getDisplayedName();
    }
    // Adjust the text and state of the components.
    m_validation_state_label.setIcon(getValidationStateIcon(validation_state));
    m_local_name_textfield.setText((local_name == null) ? "" : local_name);
    m_full_name_textfield.setText((full_name == null) ? "" : full_name);
    m_readonly_checkbox.setSelected(readonly);
    m_type_expression_textarea.setText((type_expression == null) ? "" : type_expression);
    // The value-expression, value-generator and persistence widgets exist for only one item kind,
    // so each use is null-guarded.
    if (m_value_expression_textarea != null) {
      m_value_expression_textarea.setText((value_expression == null) ? "" : value_expression);
    }
    if (m_value_generator_combobox != null) {
      updateValueGeneratorCombobox();
    }
    if (m_persistence_mode_combobox != null) {
      m_persistence_mode_combobox.setSelectedItem(UtilityFunctions.persistenceModeToString(persistence_mode));
    }
    // Update the configuration management status.
    m_cm_status_combobox.setSelectedItem(UtilityFunctions.cmStatusToString(cm_status));
    // Update the availability information.
    m_available_since_version_textfield.setText((since_version == null) ? "" : since_version);
    // A deprecated-since version is shown only while the item is marked deprecated. Otherwise the
    // field is blanked and, further down, locked.
    if (deprecated) {
      m_deprecated_since_version_textfield.setText((deprecated_since_version == null) ? "" : deprecated_since_version);
    } else {
      m_deprecated_since_version_textfield.setText("");
    }
    m_documentation_textarea.setText((documentation == null) ? "" : documentation);
    m_displayed_name.setText((displayed_name == null) ? "" : displayed_name);
    // Update the states of the components.
    // Main properties.
    m_local_name_textfield.setEditable(editable);
    m_readonly_checkbox.setEnabled(editable);
    // The type expression of a constant is never editable here. The type popup menu is likewise
    // suppressed for constants.
    m_type_expression_textarea.setEditable(editable && !m_is_constant);
    if (m_value_expression_textarea != null) {
      m_value_expression_textarea.setEditable(editable);
    }
    if (m_value_generator_combobox != null) {
      m_value_generator_combobox.setEnabled(editable);
    }
    if (m_persistence_mode_combobox != null) {
      m_persistence_mode_combobox.setEnabled(editable);
    }
    // Reference management properties.
    m_cm_status_combobox.setEnabled(editable);
    m_deprecated_since_version_textfield.setEditable(editable && deprecated);
    // Administration properties.
    m_available_since_version_textfield.setEditable(editable);
    m_documentation_textarea.setEditable(editable);
    m_displayed_name.setEditable(editable);
    // Highlight the modified properties.
    highlightProperties(false);
    m_actions_enabled = true;
  }

  /**
   * Updates the value generator combobox by updating the list of names of selectable
   * value generators and selecting the name of the value generator assigned to the
   * attribute in the attribute panel.
   */
  private void updateValueGeneratorCombobox() {
    // Refilling the combobox fires action events, so this may only run inside updatePanel with
    // actions disabled. Otherwise removeAllItems would reset the attribute's value generator.
    if (m_actions_enabled) {
      throw new RuntimeException("INTERNAL ERROR: illegal control state detected");
    }
    m_value_generator_combobox.removeAllItems();
    // The leading empty entry stands for "no value generator". Selecting it calls
    // resetValueGenerator.
    m_value_generator_combobox.addItem("");
    SortedSet<String> value_generator_options = determineValueGeneratorOptions();
    for (String value_generator_option : value_generator_options) {
      m_value_generator_combobox.addItem(value_generator_option);
    }
    String referred_value_generator_name = null;
    if (m_attribute != null) {
      referred_value_generator_name = m_attribute.getReferredValueGeneratorName();
    }
    if (referred_value_generator_name == null) {
      referred_value_generator_name = "";
    }
    // A non-editable JComboBox ignores setSelectedItem for a value that is not in its list.
    // Switching editable on briefly lets a reference to an unknown or unresolved generator still
    // be shown. The previous state is then restored.
    boolean editable_temp = m_value_generator_combobox.isEditable();
    m_value_generator_combobox.setEditable(true);
    m_value_generator_combobox.setSelectedItem(referred_value_generator_name);
    m_value_generator_combobox.setEditable(editable_temp);
  }

  /**
   * Sets the editing permission of the panel.
   *
   * @param editable Indicates whether the panel may be edited.
   */
  @Override
  void setEditable(boolean editable) {
    // A repeated call with the same value returns early and does not reload the panel.
    if (m_editable == editable) {
      return;
    }
    m_editable = editable;
    updatePanel();
  }

  /**
   * Focuses the desired component of the panel.
   *
   * @param component_id An integer value representing the component that is to be
   *                     focused.
   */
  @Override
  void setFocus(int component_id) {
    // The component ids match the property ids used in highlightProperties, for example 1 for the
    // local name, 6 for the type expression and 10 for the displayed name. Any other id does
    // nothing.
    Component focused_component = null;
    JPanel category_panel = null;
    // Determine the component to focus and the appropriate sub-panel of the tabbed pane.
    switch (component_id) {
      case 1 -> {
        focused_component = m_local_name_textfield;
        category_panel = m_general_sub_panel;
      }
      case 2 -> {
        focused_component = m_documentation_textarea;
        category_panel = m_general_sub_panel;
      }
      case 3 -> {
        focused_component = m_cm_status_combobox;
        category_panel = m_general_sub_panel;
      }
      case 4 -> {
        focused_component = m_available_since_version_textfield;
        category_panel = m_general_sub_panel;
      }
      case 5 -> {
        focused_component = m_deprecated_since_version_textfield;
        category_panel = m_general_sub_panel;
      }
      case 6 -> {
        focused_component = m_type_expression_textarea;
        category_panel = m_general_sub_panel;
      }
      case 7 -> {
        focused_component = m_value_expression_textarea;
        category_panel = m_general_sub_panel;
      }
      case 10 -> {
        focused_component = m_displayed_name;
        category_panel = m_view_sub_panel;
      }
      case 11 -> {
        focused_component = m_readonly_checkbox;
        category_panel = m_general_sub_panel;
      }
      case 12 -> {
        focused_component = m_value_generator_combobox;
        category_panel = m_general_sub_panel;
      }
      case 13 -> {
        focused_component = m_persistence_mode_combobox;
        category_panel = m_general_sub_panel;
      }
      default -> {
      }
    }
    // The owning tab is selected first, because a component on a hidden tab cannot take the focus.
    if (category_panel != null) {
      m_tabbed_pane.setSelectedComponent(category_panel);
    }
    if (focused_component != null) {
      focused_component.requestFocusInWindow();
    }
  }

  /**
   * If a component of this panel has focus, this method emulates a focus lost event.
   * This might be necessary to save in time changes in text fields that have not yet
   * been saved to the model item.
   *
   * @return Always <code>true</code>.
   */
  @Override
  boolean syncBackChanges() {
    // Text edits are written to the attribute only on focus lost. This pushes a pending edit, for
    // example before saving, by running the same handler with a synthetic event.
    if (m_component_with_focus == null) {
      return true;
    }
    if (m_component_with_focus == m_local_name_textfield) {
      // The read-only checkbox and the comboboxes are absent from this list because they write
      // through action events immediately.
      processFocusLostEvent(new FocusEvent(m_local_name_textfield, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_type_expression_textarea) {
      processFocusLostEvent(new FocusEvent(m_type_expression_textarea, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_value_expression_textarea) {
      processFocusLostEvent(new FocusEvent(m_value_expression_textarea, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_available_since_version_textfield) {
      processFocusLostEvent(new FocusEvent(m_available_since_version_textfield, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_deprecated_since_version_textfield) {
      processFocusLostEvent(new FocusEvent(m_deprecated_since_version_textfield, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_documentation_textarea) {
      processFocusLostEvent(new FocusEvent(m_documentation_textarea, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_displayed_name) {
      processFocusLostEvent(new FocusEvent(m_displayed_name, FocusEvent.FOCUS_LOST));
    }
    return true;
  }

  //
  // Handling validation errors.
  //////////////////////////////
  /**
   * @param validation_error The validation error whose source properties are to highlight.
   */
  @Override
  void highlightValidationError(ValidationError validation_error) {
    m_current_validation_error = validation_error;
    highlightProperties(true);
  }

  //
  // Highlighting.
  ////////////////
  /**
   * Applies highlighting to the components representing modified item properties and to
   * the source components of the current validation error.
   *
   * @param has_new_validation_error Indicates whether the first highlighted source
   *                                 component is marked as new.
   */
  private void highlightProperties(boolean has_new_validation_error) {
    if (m_attribute == null) {
      return;
    }
    // Check whether the referred model item is the attribute or a component of its internal
    // structure.
    Iterable<Byte> property_ids = null;
    // A validation error may point at the attribute itself, giving explicit property ids, or at an
    // item nested inside it.
    if (m_current_validation_error != null) {
      ModelItem referred_model_item = m_current_validation_error.getModelItem();
      if (referred_model_item == m_attribute) {
        property_ids = m_current_validation_error.getPropertyIDs();
      } else {
        // Determine whether validation error refers to type or its attributes.
        ModelItem locigal_owner = null;
        // This walks the owner chain of the erroneous item until it reaches this attribute and
        // takes the element that follows it in the chain. If that element is the attribute's type,
        // the error is shown on the type-expression field (property 6).
        for (Iterator<ModelItem> it = referred_model_item.getLogicalItemOwnerChain().iterator(); it.hasNext(); ) {
          ModelItem logical_owner = it.next();
          if (logical_owner != m_attribute) {
            continue;
          }
          if (it.hasNext()) {
            locigal_owner = it.next();
          }
          break;
        }
        if (locigal_owner == m_attribute.getType()) {
          Set<Byte> new_property_ids = new HashSet<>();
          new_property_ids.add((byte) 6);
          property_ids = new_property_ids;
        }
      }
    }
    // Determine the properties that have been changed.
    boolean name_changed = m_attribute.isPropertyChanged((byte) 1);
    boolean data_type_changed = m_attribute.isPropertySubTreeChanged((byte) 6);
    boolean constant_value_changed = m_attribute.isPropertySubTreeChanged((byte) 7);
    boolean value_generator_changed = m_attribute.isPropertyChanged((byte) 12);
    boolean persistence_mode_changed = m_attribute.isPropertyChanged((byte) 13);
    boolean cm_status_changed = m_attribute.isPropertyChanged((byte) 3);
    boolean available_since_version_changed = m_attribute.isPropertyChanged((byte) 4);
    boolean deprecated_since_version_changed = m_attribute.isPropertyChanged((byte) 5);
    boolean documentation_changed = m_attribute.isPropertyChanged((byte) 2);
    boolean displayed_name_changed = m_attribute.isPropertyChanged((byte) 10);
    // Update the highlighting of the modified information units.
    highlightProperty(name_changed ? (byte) 2 : (byte) 0, m_local_name_textfield, m_local_name_label);
    highlightProperty(data_type_changed ? (byte) 2 : (byte) 0, m_type_expression_textarea, m_type_expression_label);
    highlightProperty(constant_value_changed ? (byte) 2 : (byte) 0, m_value_expression_textarea, m_value_expression_label);
    if (m_value_generator_combobox != null) {
      highlightProperty(value_generator_changed ? (byte) 2 : (byte) 0, m_value_generator_combobox, m_value_generator_label);
    }
    if (m_persistence_mode_combobox != null) {
      highlightProperty(persistence_mode_changed ? (byte) 2 : (byte) 0, m_persistence_mode_combobox, m_persistence_mode_label);
    }
    highlightProperty(cm_status_changed ? (byte) 2 : (byte) 0, m_cm_status_combobox, m_cm_status_label);
    highlightProperty(available_since_version_changed ? (byte) 2 : (byte) 0, m_available_since_version_textfield, m_available_since_version_label);
    highlightProperty(deprecated_since_version_changed ? (byte) 2 : (byte) 0, m_deprecated_since_version_textfield, m_deprecated_since_version_label);
    highlightProperty(documentation_changed ? (byte) 2 : (byte) 0, m_documentation_textarea, m_documentation_label);
    highlightProperty(displayed_name_changed ? (byte) 2 : (byte) 0, m_displayed_name, m_displayed_name_label);
    // Without a validation error, only the change highlighting above applies.
    if (property_ids == null) {
      return;
    }
    // Set the new highlighting of the invalid source components.
    for (byte property_id : property_ids) {
      switch (property_id) {
        case 1:
          // The four-argument form overrides the change-only highlighting set above for the
          // properties named by the error.
          highlightProperty(name_changed ? (byte) 3 : (byte) 1, m_local_name_textfield, m_local_name_label, has_new_validation_error);
          break;
        case 2:
          highlightProperty(documentation_changed ? (byte) 3 : (byte) 1, m_documentation_textarea, m_documentation_label, has_new_validation_error);
          break;
        case 3:
          highlightProperty(cm_status_changed ? (byte) 3 : (byte) 1, m_cm_status_combobox, m_cm_status_label, has_new_validation_error);
          break;
        case 4:
          highlightProperty(available_since_version_changed ? (byte) 3 : (byte) 1, m_available_since_version_textfield, m_available_since_version_label, has_new_validation_error);
          break;
        case 5:
          highlightProperty(deprecated_since_version_changed ? (byte) 3 : (byte) 1, m_deprecated_since_version_textfield, m_deprecated_since_version_label, has_new_validation_error);
          break;
        case 6:
          highlightProperty(data_type_changed ? (byte) 3 : (byte) 1, m_type_expression_textarea, m_type_expression_label, has_new_validation_error);
          break;
        case 7:
          highlightProperty(constant_value_changed ? (byte) 3 : (byte) 1, m_value_expression_textarea, m_value_expression_label, has_new_validation_error);
          break;
        case 12:
          highlightProperty(value_generator_changed ? (byte) 3 : (byte) 1, m_value_generator_combobox, m_value_generator_label, has_new_validation_error);
          break;
        case 13:
          highlightProperty(persistence_mode_changed ? (byte) 3 : (byte) 1, m_persistence_mode_combobox, m_persistence_mode_label, has_new_validation_error);
          break;
        case 10:
          highlightProperty(displayed_name_changed ? (byte) 3 : (byte) 1, m_displayed_name, m_displayed_name_label, has_new_validation_error);
          break;
        default:
          break;
      }
      // Only the first source component is marked as new.
      has_new_validation_error = false;
    }
  }

  /**
   * Processes the information passed to this listener by an action event.
   *
   * @param event The action event to evaluate.
   */
  @Override
  public void processActionEvent(ActionEvent event) {
    // Events are ignored with no attribute, or while updatePanel refills widgets, so that
    // programmatic updates do not count as user edits.
    if (m_attribute == null) {
      return;
    }
    if (!m_actions_enabled) {
      return;
    }
    Object event_source = event.getSource();
    if (event_source == m_readonly_checkbox) {
      if (m_readonly_checkbox.isSelected() != m_attribute.isReadonly()) {
        m_attribute.setReadonly(m_readonly_checkbox.isSelected());
      }
    } else if (event_source == m_value_generator_combobox) {
      String selected_option = (String) m_value_generator_combobox.getSelectedItem();
      // getSelectedItem is a String here because every item is a String, including the leading ""
      // entry.
      selected_option = selected_option.trim();
      String value_generator_referred_name = ViewUtilityFunctions.extractModelItemNameFromOption(selected_option);
      if ((value_generator_referred_name == null) || value_generator_referred_name.isEmpty()) {
        m_attribute.resetValueGenerator();
      } else {
        NamedModelItem referred_named_model_item = m_attribute.getNamedModelItem(value_generator_referred_name);
        if (referred_named_model_item != null) {
          // Item profile 131072 denotes a value generator.
          if (referred_named_model_item.testItemProfileAnyOf(131072L)) {
            ValueGenerator value_generator = (ValueGenerator) referred_named_model_item;
            m_attribute.setValueGenerator(value_generator);
          } else {
            m_attribute.setValueGeneratorRef(value_generator_referred_name);
          }
        } else {
          m_attribute.setValueGeneratorRef(value_generator_referred_name);
        }
      }
    } else if (event_source == m_mi_value_generator_change_to_absolute_name) {
      m_attribute.changeValueGeneratorNameRepresentation(true);
    } else if (event_source == m_mi_value_generator_change_to_relative_name) {
      m_attribute.changeValueGeneratorNameRepresentation(false);
    } else if (event_source == m_persistence_mode_combobox) {
      byte new_persistence_mode = UtilityFunctions.persistenceModeFromString((String) m_persistence_mode_combobox.getSelectedItem());
      m_attribute.setPersistenceMode(new_persistence_mode);
    } else if (event_source == m_cm_status_combobox) {
      byte cm_status = UtilityFunctions.cmStatusFromString((String) m_cm_status_combobox.getSelectedItem());
      // The value is written only when it differs, so reselecting the current status does not mark
      // the property as changed.
      if (cm_status != m_attribute.getCMStatus()) {
        m_attribute.setCMStatus(cm_status);
      }
    } else if (event_source == m_menu_item_show_type_selection_dialog) {
      DataTypeConfigurationDialog dialog = new DataTypeConfigurationDialog(getMainServiceProvider(), getMainWindow(), m_attribute, m_editable, m_model_editor_component.isValidationStatusIconEnabled());
      // Option 1 is taken as the dialog's confirmation. The type is replaced only when the
      // constructed type is a different object.
      if (dialog.getOption() == 1) {
        DataType new_type = dialog.constructDataType();
        if (new_type != m_attribute.getType()) {
          m_attribute.setType(new_type);
        }
      }
    } else {
      // Unknown sources return without reloading the panel.
      return;
    }
    // The reload after each edit refreshes the dependent fields and the change highlighting.
    updatePanel();
  }

  /**
   * Processes the information passed to this listener by a key event.
   *
   * @param event The key event to evaluate.
   */
  @Override
  public void keyTyped(final KeyEvent event) {
    try {
      processKeyTypedEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a key event.
   *
   * @param event The key event to evaluate.
   */
  private void processKeyTypedEvent(KeyEvent event) {
    Object event_source = event.getSource();
    if (event_source == m_local_name_textfield) {
      // Only the local name is filtered per keystroke. Other fields are accepted as typed and
      // written on focus lost.
      blockIllegalNameCharacter(event);
    }
  }

  //
  // Implementation of the FocusListener class members.
  /////////////////////////////////////////////////////
  /**
   * Processes the information passed to this listener by a focus event.
   *
   * @param event The focus event to evaluate.
   */
  @Override
  public void focusGained(FocusEvent event) {
    try {
      processFocusGainedEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a focus event.
   *
   * @param event The focus event to evaluate.
   */
  private void processFocusGainedEvent(FocusEvent event) {
    // The focused component is remembered so syncBackChanges can flush its pending text.
    m_component_with_focus = (Component) event.getSource();
  }

  /**
   * Processes the information passed to this listener by a focus event.
   *
   * @param event The focus event to evaluate.
   */
  @Override
  public void focusLost(FocusEvent event) {
    try {
      processFocusLostEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a focus event.
   *
   * @param event The focus event to evaluate.
   */
  private void processFocusLostEvent(FocusEvent event) {
    // This is cleared first, so a flush through syncBackChanges is not repeated on the next call.
    m_component_with_focus = null;
    if (m_attribute == null) {
      return;
    }
    Object event_source = event.getSource();
    //
    // Handle general property changes.
    if (event_source == m_local_name_textfield) {
      changeDataMemberName(m_attribute, m_local_name_textfield, getMainWindow());
    } else if (event_source == m_type_expression_textarea) {
      try {
        // The text is compared before it is set, so merely leaving the field does not mark the
        // type as changed. A failure while parsing or applying the expression is swallowed, and
        // updatePanel then restores the stored text.
        if (!m_attribute.getTypeExpression().equals(m_type_expression_textarea.getText())) {
          m_attribute.setTypeExpression(m_type_expression_textarea.getText());
        }
      } catch (Exception exc) {
        System.out.println("ERROR: " + this + "::focusLost() -> " + "EXCEPTION");
      }
    } else if (event_source == m_value_expression_textarea) {
      try {
        if (!m_attribute.getValueExpression().equals(m_value_expression_textarea.getText())) {
          m_attribute.setValueExpression(m_value_expression_textarea.getText());
        }
      } catch (Exception exc) {
        System.out.println("ERROR: " + this + "::focusLost() -> " + "EXCEPTION");
      }
    } else if (event_source == m_available_since_version_textfield) {
      // Version strings and the displayed name are trimmed. Documentation is stored exactly as
      // typed.
      m_attribute.setAvailableSinceVersion(m_available_since_version_textfield.getText().trim());
    } else if (event_source == m_deprecated_since_version_textfield) {
      m_attribute.setDeprecatedSinceVersion(m_deprecated_since_version_textfield.getText().trim());
    } else if (event_source == m_documentation_textarea) {
      m_attribute.setDocumentation(m_documentation_textarea.getText());
    } else if (event_source == m_displayed_name) {
      m_attribute.setDisplayedName(m_displayed_name.getText().trim());
    } else {
      // Unknown sources return without reloading the panel.
      return;
    }
    updatePanel();
  }

  //
  // Implementation of the ChangeListener class members.
  //////////////////////////////////////////////////////
  /**
   * Processes the information passed to this listener by a state change event.
   *
   * @param event The change event to evaluate.
   */
  @Override
  public void stateChanged(ChangeEvent event) {
    try {
      processStateChangedEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a state change event.
   *
   * @param event The change event to evaluate.
   */
  private void processStateChangedEvent(ChangeEvent event) {
    JPanel selected_panel = (JPanel) m_tabbed_pane.getSelectedComponent();
  }

  //
  // Implementation of the MouseListener class members.
  /////////////////////////////////////////////////////
  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  @Override
  public void mouseClicked(MouseEvent event) {
    try {
      processMouseClickedEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  private void processMouseClickedEvent(final MouseEvent event) {
    checkPopupMenu(event);
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  @Override
  public void mouseEntered(MouseEvent event) {
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  @Override
  public void mouseExited(MouseEvent event) {
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  @Override
  public void mousePressed(MouseEvent event) {
    try {
      processMousePressedEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  private void processMousePressedEvent(final MouseEvent event) {
    checkPopupMenu(event);
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  @Override
  public void mouseReleased(MouseEvent event) {
    try {
      processMouseReleasedEvent(event);
    } catch (RuntimeException exc) {
      getMainServiceProvider().processUnhandledException(exc, event);
    }
  }

  /**
   * Processes the information passed to this listener by a mouse event.
   *
   * @param event The mouse event to evaluate.
   */
  private void processMouseReleasedEvent(final MouseEvent event) {
    checkPopupMenu(event);
  }

  /**
   * Checks if the last user input triggers the display of a popup menu.
   *
   * @param event The event passed to the listener.
   */
  private void checkPopupMenu(final MouseEvent event) {
    // Popup triggers differ by platform (press on some, release on others), so this check runs on
    // press, release and click.
    if (!event.isPopupTrigger()) {
      // Nothing to open.
      return;
    }
    // Determine the component relating to the popup menu to open.
    JPopupMenu popup_menu = null;
    Object popup_menu_component = event.getSource();
    // The type popup is rebuilt on every trigger, which replaces the menu item that
    // processActionEvent compares against.
    if (popup_menu_component == m_type_expression_textarea) {
      if (!m_is_constant) {
        popup_menu = createTypeExpressionPopupMenu();
      }
    } else if (popup_menu_component == m_value_generator_combobox_editor_component) {
      // The value-generator popup and its two menu items are created once, on first use. Until
      // then those fields are null.
      if (m_value_generator_popup_menu == null) {
        m_value_generator_popup_menu = createValueGeneratorPopupMenu();
      }
      popup_menu = m_value_generator_popup_menu;
      // The menu is refreshed on each trigger, because the permission and the reference may have
      // changed since it was last shown.
      updateValueGeneratorPopupMenu();
    }
    // Render the popup menu visible.
    if (popup_menu != null) {
      popup_menu.show(event.getComponent(), event.getX(), event.getY());
    }
  }

  //
  // Create the popup menus.
  //////////////////////////
  /**
   * Creates the popup menu used to edit type expressions of data members.
   *
   * @return The created popup menu.
   */
  private JPopupMenu createTypeExpressionPopupMenu() {
    JPopupMenu new_popup_menu = new JPopupMenu();
    m_menu_item_show_type_selection_dialog = new JMenuItem("Show type selection dialog");
    m_menu_item_show_type_selection_dialog.addActionListener(this);
    new_popup_menu.add(m_menu_item_show_type_selection_dialog);
    return new_popup_menu;
  }

  /**
   * Updates the state of the menu items of the popup menu used to edit the value
   * generator associated with attributes according to the current permission to modify
   * the model and content of the value generator reference.
   */
  private void updateValueGeneratorPopupMenu() {
    boolean change_to_absolute_name_enabled = m_editable;
    boolean change_to_relative_name_enabled = m_editable;
    String value_generator_ref = m_attribute.getReferredValueGeneratorName();
    // Without a reference there is nothing to convert. With one, only the conversion to the other
    // form (absolute or relative) is offered, and only when editing is allowed.
    if ((value_generator_ref == null) || value_generator_ref.isEmpty()) {
      change_to_absolute_name_enabled = false;
      change_to_relative_name_enabled = false;
    } else {
      boolean is_absolute = UtilityFunctions.isNamespaceQualifiedNameAbsolute(value_generator_ref);
      if (is_absolute) {
        change_to_absolute_name_enabled = false;
      } else {
        change_to_relative_name_enabled = false;
      }
    }
    m_mi_value_generator_change_to_absolute_name.setEnabled(change_to_absolute_name_enabled);
    m_mi_value_generator_change_to_relative_name.setEnabled(change_to_relative_name_enabled);
  }

  /**
   * Creates the popup menu used to edit value generators referred to by attributes.
   *
   * @return The created popup menu.
   */
  private JPopupMenu createValueGeneratorPopupMenu() {
    JPopupMenu new_popup_menu = new JPopupMenu();
    m_mi_value_generator_change_to_absolute_name = new JMenuItem("Change to absolute qualified name");
    m_mi_value_generator_change_to_absolute_name.addActionListener(this);
    new_popup_menu.add(m_mi_value_generator_change_to_absolute_name);
    m_mi_value_generator_change_to_relative_name = new JMenuItem("Change to relative qualified name");
    m_mi_value_generator_change_to_relative_name.addActionListener(this);
    new_popup_menu.add(m_mi_value_generator_change_to_relative_name);
    return new_popup_menu;
  }

  //
  // Utilities.
  /////////////
  /**
   * @param validation_state The validation state of the model item.
   * @return The requested concrete validation state icon.
   */
  private Icon getValidationStateIcon(byte validation_state) {
    ResourceLoader resource_loader = getResourceLoader();
    // States 1, 2 and 3 map to dedicated 24-pixel icons. Any other value, including the 0 default
    // used with no attribute, shows "unknown".
    switch (validation_state) {
      case 1:
        return resource_loader.getIcon("invalid", 24);
      case 2:
        return resource_loader.getIcon("valid_unknown", 24);
      case 3:
        return resource_loader.getIcon("valid_valid", 24);
    }
    return resource_loader.getIcon("unknown", 24);
  }

  /**
   * Determines the options that can be selected over the value generator combobox
   * available in the attribute panel.
   *
   * @return The selectable value generator options.
   */
  public SortedSet<String> determineValueGeneratorOptions() {
    // With no attribute the combobox gets only its empty entry.
    if (m_attribute == null) {
      return new TreeSet<>();
    }
    // Item types 46 and 47 denote the value generator types.
    Set<Integer> included_item_types = new HashSet<>();
    included_item_types.add(46);
    included_item_types.add(47);
    // The TreeSet ordering keeps the options sorted by name beneath the empty entry.
    SortedSet<String> value_generator_options = ViewUtilityFunctions.getNamedModelItemOptions(m_attribute.getModel(), true, included_item_types, false, null);
    return value_generator_options;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("AttributeViewPanel[");
    if (m_attribute == null) {
      result.append("null");
    } else {
      result.append(m_attribute.getFullName());
    }
    result.append(']');
    return result.toString();
  }

} // End AttributeViewPanel
