/*
 * Shows one information model in a Swing panel with a "General" tab for its metadata fields and a
 * "Symbols" tab for its symbol table, and lets the user edit these when editing is enabled.
 * updatePanel pulls every value from the current model into the widgets, sets whether they can be
 * edited, and recomputes the highlights. Text edits go back to the model when a field loses focus
 * or when syncBackChanges fakes that event. Combo box and checkbox changes arrive as action
 * events. Each write-back ends in a full updatePanel, so the widgets always show the model's
 * stored, trimmed values. The handlers share the displayed model, the edit flag, the focused
 * component and the last validation error.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.db.im.persistency.ModelPersistencyFormatRegistry;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Passes itself as the focus, key and action listener of its widgets, so every edit enters through
 * the handlers near the end of this class; the key and action listener roles come from this class
 * or its superclass, since "this" is accepted in those calls.
 */
class InformationModelViewPanel extends ItemViewPanel implements FocusListener {

  // Model editor component that this panel is added to
  private ModelEditorComponent m_model_editor_component;

  // The model that is currently displayed in this panel
  private InformationModel m_model = null;
  /**
   * Last error passed to highlightValidationError; it is only used while its model item is the
   * displayed model, so an error for another item highlights nothing here.
   */
  private ValidationError m_current_validation_error = null;

  // True if fields in this GUI element are allowed to be edited by the user
  private boolean m_editable = false;

  /**
   * Holds the General and Symbols tabs; setFocus switches it to the tab that contains the target
   * widget before requesting focus.
   */
  private JTabbedPane m_tabbed_pane;

  // Fields from the panel "General"
  private JPanel m_general_sub_panel;

  // Fields from the panel "Symbols"
  private JPanel m_symbols_sub_panel;

  // Fields from the panel "License"
  private JPanel m_license_sub_panel;

  /**
   * Its icon is replaced on every updatePanel from the model's validation state; whether it is
   * shown at all is fixed once, at construction.
   */
  private JLabel m_validation_state_label;
  /**
   * Each property label is handed to highlightProperty together with its input widget, so label
   * and field are always marked in the same way.
   */
  private JLabel m_author_label, m_copyright_notice_label;
  private JLabel m_model_title_label, m_model_name_label, m_version_label;
  private JLabel m_format_id_label, m_documentation_label;
  private JLabel m_license_name_label, m_license_text_label;

  /**
   * Single-line fields whose text is trimmed before it is written to the model on focus loss.
   */
  private JTextField m_author, m_copyright_notice,
                     m_model_title, m_model_name, m_version;
  /**
   * Its items are rebuilt from the format registry on every updatePanel; it is enabled only while
   * the panel is editable.
   */
  private JComboBox<String> m_format_id_combobox;
  /**
   * Unlike the single-line fields, its text is written back untrimmed, so leading and trailing
   * whitespace and line breaks survive.
   */
  private JTextArea m_documentation;
  /**
   * Built and listened to like the General fields, but updatePanel never reads or writes it.
   */
  private JTextField m_license_name;
  /**
   * Keeps its placeholder text, because updatePanel never sets it.
   */
  private JTextArea m_license_text;

  /**
   * The first is enabled only when the model has pending symbols; the second is always enabled and
   * picks the order used by loadSymbols.
   */
  private JCheckBox m_show_pending_symbols_checkbox, m_sort_symbols_by_local_name_checkbox;
  private JLabel m_symbols_label;

  // Symbol table and its controller
  private JTable m_symbol_table;
  /**
   * Created during init, while m_model is still null; the symbols are loaded later by updatePanel
   * and by the sort checkbox handler.
   */
  private SymbolTable m_symbol_table_controller;
  /**
   * Wraps the table so that long symbol lists scroll inside the tab.
   */
  private JScrollPane m_symbol_table_scrollpane;

  // Component that currently has GUI focus
  private Component m_component_with_focus;

  InformationModelViewPanel(MainServiceProvider service_provider,
                            ModelEditorComponent model_editor_component) {
    // The enableActions(false)/(true) pair brackets the widget setup, the same way it brackets
    // each updatePanel.
    super(service_provider);
    enableActions(false);
    // Must be assigned before init, because initGeneralSubPanel asks it whether the validation
    // icon is shown and initSymbolsSubPanel passes it to SymbolTable.
    m_model_editor_component = model_editor_component;
    init();
    enableActions(true);
  }

  /**
   * Initializes this model editor panel.
   */
  private void init() {
    // Set Border layout for Model Viewport
    setLayout(new BorderLayout());

    // The sub-panels have to exist before they are added as tabs below; the license panel is built
    // here but no tab is added for it.
    this.initGeneralSubPanel();
    this.initSymbolsSubPanel();
    this.initLicenseSubPanel();

    m_tabbed_pane = new JTabbedPane();
    // The tab order gives General index 0, so it is the tab shown first.
    m_tabbed_pane.addTab("General", m_general_sub_panel);
    m_tabbed_pane.addTab("Symbols", m_symbols_sub_panel);
    add(BorderLayout.CENTER, m_tabbed_pane);
  }

  private void initGeneralSubPanel() {
    // Initialize and add GUI fields to the general panel

    m_general_sub_panel = new JPanel();
    // One constraints object is reused for every widget; setConstraints stores a copy, so every
    // value that matters is set again before each add.
    GridBagLayout grid_bag_layout = new GridBagLayout();
    m_general_sub_panel.setLayout(grid_bag_layout);
    GridBagConstraints grid_bag_cons = new GridBagConstraints();
    // Set default constraints for proceeding GUI element addition
    grid_bag_cons.gridx = GridBagConstraints.RELATIVE;
    // RELATIVE is -1, so the first gridy++ below puts the first row at 0.
    grid_bag_cons.gridy = GridBagConstraints.RELATIVE;


    // Initialize and add GUI elements

    m_validation_state_label = new JLabel();
    // Read once here, so a later change of the editor setting has no effect on a panel that
    // already exists.
    m_validation_state_label.setVisible(m_model_editor_component.isValidationStatusIconEnabled());
    // Column 2 of row 0; the category label and text field that follow keep gridy unchanged, so
    // they share this row in columns 0 and 1.
    grid_bag_cons.gridx = 2;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.EAST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_validation_state_label, grid_bag_cons);
    m_general_sub_panel.add(m_validation_state_label);

    
    // Category "Information model" field

    JLabel category_label = new JLabel("Category: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(category_label, grid_bag_cons);
    m_general_sub_panel.add(category_label);

    // Fixed read-only text naming the item type; it has no listeners and is never refreshed.
    JTextField content_type_textfield = createTextField("Information model");
    content_type_textfield.setEditable(false);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(content_type_textfield, grid_bag_cons);
    m_general_sub_panel.add(content_type_textfield);

    
    // Author field
    
    m_author_label = new JLabel("Author: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_author_label, grid_bag_cons);
    m_general_sub_panel.add(m_author_label);
    
    // Created read-only; updatePanel sets the actual editable state from m_editable and the model.
    m_author = createTextField(40);
    m_author.setEditable(false);
    // The focus listener records this field as focused and writes its text back when focus leaves
    // it; the key listener routes typed keys to keyTyped.
    m_author.addFocusListener(this);
    m_author.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    // BOTH fill with zero weights stretches the field only to its cell; the cell width is set by
    // the widest widget in column 1.
    grid_bag_cons.fill = GridBagConstraints.BOTH;
    grid_bag_layout.setConstraints(m_author, grid_bag_cons);
    m_general_sub_panel.add(m_author);
    
    
    // Copyright notice field

    m_copyright_notice_label = new JLabel("Copyright notice: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_copyright_notice_label, grid_bag_cons);
    m_general_sub_panel.add(m_copyright_notice_label);

    // Same wiring as the author field; only its tooltip differs.
    m_copyright_notice = createTextField(40);
    m_copyright_notice.setEditable(false);
    m_copyright_notice.addFocusListener(this);
    m_copyright_notice.addKeyListener(this);
    m_copyright_notice.setToolTipText("Type '(C)' or '(R)' to represent the copyright symbol \u00a9 "
        + "or the registered trademark symbol \u00ae, respectively");
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.BOTH;
    grid_bag_layout.setConstraints(m_copyright_notice, grid_bag_cons);
    m_general_sub_panel.add(m_copyright_notice);

    
    // Model title field

    m_model_title_label = new JLabel("Title: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_model_title_label, grid_bag_cons);
    m_general_sub_panel.add(m_model_title_label);

    m_model_title = createTextField(40);
    m_model_title.setEditable(false);
    m_model_title.addFocusListener(this);
    m_model_title.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.BOTH;
    grid_bag_layout.setConstraints(m_model_title, grid_bag_cons);
    m_general_sub_panel.add(m_model_title);

    
    // Model name field

    m_model_name_label = new JLabel("Formal name: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_model_name_label, grid_bag_cons);
    m_general_sub_panel.add(m_model_name_label);

    // Narrower than the 40-column fields above; VERTICAL fill keeps it at that width instead of
    // stretching across the column.
    m_model_name = createTextField(20);
    m_model_name.setEditable(false);
    m_model_name.addFocusListener(this);
    m_model_name.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    // Also the only field whose typed keys are filtered, in processKeyTypedEvent.
    grid_bag_cons.fill = GridBagConstraints.VERTICAL;
    grid_bag_layout.setConstraints(m_model_name, grid_bag_cons);
    m_general_sub_panel.add(m_model_name);

    
    // Version field

    m_version_label = new JLabel("Version: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_version_label, grid_bag_cons);
    m_general_sub_panel.add(m_version_label);

    m_version = createTextField(20);
    m_version.setEditable(false);
    m_version.addFocusListener(this);
    m_version.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.VERTICAL;
    grid_bag_layout.setConstraints(m_version, grid_bag_cons);
    m_general_sub_panel.add(m_version);

    
    // Format id field

    m_format_id_label = new JLabel("Persistency format: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_format_id_label, grid_bag_cons);
    m_general_sub_panel.add(m_format_id_label);

    // Starts empty and disabled; the first updatePanel fills it and enables it only if the panel
    // is editable.
    m_format_id_combobox = new JComboBox<String>();
    m_format_id_combobox.setEditable(false);
    m_format_id_combobox.setEnabled(false);
    // Selection changes reach processActionEvent, which writes the chosen format to the model.
    m_format_id_combobox.addActionListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.VERTICAL;
    grid_bag_layout.setConstraints(m_format_id_combobox, grid_bag_cons);
    m_general_sub_panel.add(m_format_id_combobox);

    
    // Documentation field

    m_documentation_label = new JLabel("Documentation: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    // NORTHWEST keeps the label at the top of a row that grows tall with the text area.
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_documentation_label, grid_bag_cons);
    m_general_sub_panel.add(m_documentation_label);

    m_documentation = new JTextArea();
    m_documentation.setEditable(false);
    m_documentation.addFocusListener(this);
    m_documentation.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    // The only nonzero weights on this tab, so all spare width and height goes to the
    // documentation area in this last row.
    grid_bag_cons.weightx = 100.0d;
    grid_bag_cons.weighty = 100.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.BOTH;
    // The scroll pane, not the text area, is placed in the grid, so long text scrolls instead of
    // enlarging the panel.
    JScrollPane documentation_scroll_pane = new JScrollPane(m_documentation);
    grid_bag_layout.setConstraints(documentation_scroll_pane, grid_bag_cons);
    m_general_sub_panel.add(documentation_scroll_pane);
  }

  private void initSymbolsSubPanel() {
    // Initialize and add GUI fields to symbols panel

    m_symbols_sub_panel = new JPanel();
    GridBagLayout grid_bag_layout = new GridBagLayout();
    m_symbols_sub_panel.setLayout(grid_bag_layout);
    GridBagConstraints grid_bag_cons = new GridBagConstraints();
    // Set default constraints for proceeding GUI element addition
    grid_bag_cons.gridx = GridBagConstraints.RELATIVE;
    grid_bag_cons.gridy = GridBagConstraints.RELATIVE;


    // Disabled until updatePanel finds pending symbols in the model.
    m_show_pending_symbols_checkbox = new JCheckBox("Show pending symbols");
    m_show_pending_symbols_checkbox.setSelected(false);
    m_show_pending_symbols_checkbox.setEnabled(false);
    m_show_pending_symbols_checkbox.addActionListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_show_pending_symbols_checkbox, grid_bag_cons);
    m_symbols_sub_panel.add(m_show_pending_symbols_checkbox);

    // Enabled from the start, because changing the sort order needs no model data; its handler
    // still returns early when no model is set.
    m_sort_symbols_by_local_name_checkbox = new JCheckBox("Sort symbols by local name");
    m_sort_symbols_by_local_name_checkbox.setSelected(false);
    m_sort_symbols_by_local_name_checkbox.setEnabled(true);
    m_sort_symbols_by_local_name_checkbox.addActionListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_sort_symbols_by_local_name_checkbox, grid_bag_cons);
    m_symbols_sub_panel.add(m_sort_symbols_by_local_name_checkbox);

    
    // Symbol table with symbol table model

    m_symbols_label = new JLabel("Defined symbols: ");
    // Row 2: the label sits in column 0 and the table in column 1 of the same row, under the two
    // checkboxes in rows 0 and 1.
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_symbols_label, grid_bag_cons);
    m_symbols_sub_panel.add(m_symbols_label);

    // m_model is still null at this point in construction; the table gets real content only when a
    // model is set and updatePanel runs.
    m_symbol_table_controller = new SymbolTable(getMainServiceProvider(), m_model_editor_component, m_model);
    m_symbol_table = m_symbol_table_controller.getTable();
    m_symbol_table_scrollpane = new JScrollPane(m_symbol_table);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    // Weight 100 on both axes gives the table all spare space on this tab.
    grid_bag_cons.weightx = 100.0d;
    grid_bag_cons.weighty = 100.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.BOTH;
    grid_bag_layout.setConstraints(m_symbol_table_scrollpane, grid_bag_cons);
    m_symbols_sub_panel.add(m_symbol_table_scrollpane);


    // Empty panel in row 3, column 0; with zero weights it takes no spare space.
    JPanel padding = new JPanel();
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.VERTICAL;
    grid_bag_layout.setConstraints(padding, grid_bag_cons);
    m_symbols_sub_panel.add(padding);

  }

  /**
   * Builds the license layout with the same constraint-reuse pattern as the other tabs.
   */
  private void initLicenseSubPanel() {
    // Initialize and add GUI fields to the license panel

    m_license_sub_panel = new JPanel();
    GridBagLayout grid_bag_layout = new GridBagLayout();
    m_license_sub_panel.setLayout(grid_bag_layout);
    GridBagConstraints grid_bag_cons = new GridBagConstraints();
    // Keeps a reference to the default insets object; the title replaces the insets field with a
    // new object instead of changing it, so this reference still holds the defaults.
    Insets default_insets = grid_bag_cons.insets;
    // Set default constraints for proceeding GUI element addition
    grid_bag_cons.gridx = GridBagConstraints.RELATIVE;
    grid_bag_cons.gridy = GridBagConstraints.RELATIVE;


    // Title of content license panel
    JLabel license_label = new JLabel("Content license applicable to this model");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    // Spans both columns so the title sits above the label and field columns.
    grid_bag_cons.gridwidth = 2;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    // 4 pixels above and 8 below separate the title from the rows that follow.
    grid_bag_cons.insets = new Insets(4, 0, 8, 0);
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(license_label, grid_bag_cons);
    m_license_sub_panel.add(license_label);

    
    m_license_name_label = new JLabel("License name: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    // Restores the default insets so the title spacing is not carried over to the later rows.
    grid_bag_cons.insets = default_insets;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_license_name_label, grid_bag_cons);
    m_license_sub_panel.add(m_license_name_label);

    // Same focus and key wiring as the General fields.
    m_license_name = createTextField();
    m_license_name.setEditable(false);
    m_license_name.addFocusListener(this);
    m_license_name.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    // HORIZONTAL fill widens the name field to the column, which the text area below makes as wide
    // as the spare space.
    grid_bag_cons.fill = GridBagConstraints.HORIZONTAL;
    grid_bag_layout.setConstraints(m_license_name, grid_bag_cons);
    m_license_sub_panel.add(m_license_name);

    
    m_license_text_label = new JLabel("License text: ");
    grid_bag_cons.gridx = 0;
    grid_bag_cons.gridy++;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    grid_bag_cons.weightx = 0.0d;
    grid_bag_cons.weighty = 0.0d;
    grid_bag_cons.anchor = GridBagConstraints.NORTHWEST;
    grid_bag_cons.fill = GridBagConstraints.NONE;
    grid_bag_layout.setConstraints(m_license_text_label, grid_bag_cons);
    m_license_sub_panel.add(m_license_text_label);

    m_license_text = new JTextArea();
    // Placeholder text; with setEditable(false) the user cannot change it.
    m_license_text.setText("No license text was found");
    m_license_text.setEditable(false);
    m_license_text.addFocusListener(this);
    m_license_text.addKeyListener(this);
    grid_bag_cons.gridx = 1;
    grid_bag_cons.gridwidth = 1;
    grid_bag_cons.gridheight = 1;
    // The weights let the text area, through its scroll pane, fill the rest of the tab.
    grid_bag_cons.weightx = 100.0d;
    grid_bag_cons.weighty = 100.0d;
    grid_bag_cons.anchor = GridBagConstraints.WEST;
    grid_bag_cons.fill = GridBagConstraints.BOTH;
    JScrollPane license_text_scroll_pane = new JScrollPane(m_license_text);
    grid_bag_layout.setConstraints(license_text_scroll_pane, grid_bag_cons);
    m_license_sub_panel.add(license_text_scroll_pane);

  }

  
  // Abstract pane functions

  @Override
  ModelItem getModelItem() {
    // Returns null while no model is displayed.
    return m_model;
  }

  @Override
  void setModelItem(ModelItem model_item) {
    // The cast throws ClassCastException for any item that is not an InformationModel, so callers
    // may pass only information models here.
    setInformationModel((InformationModel) model_item);
  }

  /**
   * Sets the model of this model viewport to the specified model. If the specified
   * model is set to <code>null</code>, this viewport displays <code>null</code> and is
   * not responsive to user input any more.
   * @param model current model
   */
  void setInformationModel(InformationModel model) {
    // The model is stored first because updatePanel reads every value from m_model.
    m_model = model;
    updatePanel();
  }

  @Override
  void updatePanel() {
    // Every widget change below happens inside the enableActions(false)/(true) bracket, including
    // the combo box rebuild.
    enableActions(false);

    // 0 matches no case in getValidationStateIcon, so an empty panel shows the "unknown" icon.
    byte validation_state = 0;
    String author = null, copyright_notice = null;
    String model_title = null;
    String model_name = null, version = null;
    String format_id = null;
    String documentation = null;

    // Set text from current model or check if model property has changed
    boolean editable = m_editable;
    // A local copy of m_editable is used so that a null model forces read-only without clearing
    // m_editable; setting a model again brings back the earlier edit state.
    if (m_model == null) {
      // Disable edit mode
      editable = false;
    } else {
      // All values are read up front, so the widget updates below work the same way whether or not
      // a model is present.
      validation_state = m_model.getValidationState();
      author = m_model.getAuthor();
      copyright_notice = m_model.getCopyrightNotice();
      model_title = m_model.getModelTitle();
      model_name = m_model.getModelName();
      version = m_model.getVersion();
      format_id = m_model.getFormatID();
      documentation = m_model.getDocumentation();
    }

    // Update validation state icon
    m_validation_state_label.setIcon(getValidationStateIcon(validation_state));

    // When no model is displayed text field entries are resetted to the empty string
    m_author.setText((author==null) ? "" : author);
    // Null values become empty strings, so every field is blanked when no model is set.
    m_copyright_notice.setText((copyright_notice==null) ? "" : copyright_notice);
    m_model_title.setText((model_title==null) ? "" : model_title);
    m_model_name.setText((model_name==null) ? "" : model_name);
    m_version.setText((version==null) ? "" : version);
    m_documentation.setText((documentation==null) ? "" : documentation);

    // Insert multiple choice value for format id
    ModelPersistencyFormatRegistry format_registry = ModelPersistencyFormatRegistry.getInstance();
    // Copying into a TreeSet sorts the registered IDs alphabetically.
    Set<String> format_ids = new TreeSet<>(format_registry.getFormatIDs());
    // A format the model uses but the registry lacks is still added, so the current value stays
    // visible; an empty or null ID adds nothing.
    if (format_id != null && !format_id.isEmpty() && !format_ids.contains(format_id)) {
      format_ids.add(format_id);
    }
    // A new combo model is built on every refresh, so registry changes show up at the next update.
    m_format_id_combobox.setModel(new DefaultComboBoxModel<>(new Vector<String>(format_ids)));
    // An empty or missing format asks for the "" item, which is not among the listed IDs.
    if (format_id == null || format_id.isEmpty() || !format_ids.contains(format_id)) {
      m_format_id_combobox.setSelectedItem("");
    } else {
      m_format_id_combobox.setSelectedItem(format_id);
    }

    // Update symbol table
    m_symbol_table_controller.loadSymbols(m_model, m_sort_symbols_by_local_name_checkbox.isSelected());
    // Symbols are reloaded with the current sort choice and then redisplayed, so the pending
    // checkbox state used here is the one from before the check below.
    m_symbol_table_controller.updatePanel(false, m_show_pending_symbols_checkbox.isSelected());

    // Set fields editable if panel is editable
    m_author.setEditable(editable);
    // All editable widgets share the one flag; the combo box is enabled or disabled rather than
    // made editable, so the user can only pick listed IDs.
    m_copyright_notice.setEditable(editable);
    m_model_title.setEditable(editable);
    m_model_name.setEditable(editable);
    m_version.setEditable(editable);
    m_format_id_combobox.setEnabled(editable);
    m_documentation.setEditable(editable);

    // Highlight property values (missing values, invalid values)
    highlightProperties(false);

    // Show pending items checkboxes are only actvated if they exist
    if (m_model == null || m_model.getPendingSymbols().isEmpty()) {
      // Clearing the selection as well makes sure a stale "show pending" choice is not applied
      // once the pending symbols are gone.
      m_show_pending_symbols_checkbox.setEnabled(false);
      m_show_pending_symbols_checkbox.setSelected(false);
    } else {
      m_show_pending_symbols_checkbox.setEnabled(true);
    }

    enableActions(true);
  }

  @Override
  void setEditable(boolean editable) {
    // Refreshes only on a real change, so repeated calls with the same value cost nothing.
    if (m_editable != editable) {
      m_editable = editable;
      updatePanel();
    }
  }

  @Override
  void setFocus(int model_element_id) {

    // Both stay null for an ID that no case handles, and then nothing changes.
    Component component = null;
    JPanel tabbed_pane_tab = null;

    switch (model_element_id) {
      case 1:
        component = m_model_name;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 2:
        component = m_documentation;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 4:
        component = m_version;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 5:
        component = m_format_id_combobox;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 6:
        component = m_author;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 7:
        component = m_copyright_notice;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 8:
        component = m_model_title;
        tabbed_pane_tab = m_general_sub_panel;
        break;
      case 9:
        component = m_symbol_table;
        tabbed_pane_tab = m_symbols_sub_panel;
        break;
      // Any other ID, such as 3, leaves both the selected tab and the focus unchanged.
      default:
        // Set no focus
    }

    // Select tabbed pane tab
    if (tabbed_pane_tab != null) {
      // The tab is selected before focus is requested, because a component on a hidden tab is not
      // showing and cannot receive focus.
      m_tabbed_pane.setSelectedComponent(tabbed_pane_tab);
    }

    // Set focus
    if (component != null)
      component.requestFocusInWindow();

  }

  /**
   * Called when pending edits must reach the model, for example before the model is used
   * elsewhere; it always reports success.
   */
  @Override
  boolean syncBackChanges() {

    // No focus is currently set
    if (m_component_with_focus == null) {
      // No recorded focus means every edit has already been written back by a real focus-lost
      // event.
      return true;
    }

    // A text field or a text area contains the focus, thus text has to be copied back
    if (m_component_with_focus == m_author) {
      // Fakes a focus-lost event for the focused field, which runs the same write-back as a real
      // focus change, then clears m_component_with_focus and refreshes the panel.
      processFocusLostEvent(new FocusEvent(m_author, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_copyright_notice) {
      processFocusLostEvent(new FocusEvent(m_copyright_notice, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_model_title) {
      processFocusLostEvent(new FocusEvent(m_model_title, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_model_name) {
      processFocusLostEvent(new FocusEvent(m_model_name, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_version) {
      processFocusLostEvent(new FocusEvent(m_version, FocusEvent.FOCUS_LOST));
    } else if (m_component_with_focus == m_documentation) {
      processFocusLostEvent(new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST));
    }

    // A focused combo box or table matches no branch, since their changes go through action events
    // or the table controller.
    return true;
  }

  @Override
  void highlightValidationError(ValidationError validation_error) {
    // The error is kept so that later updatePanel calls keep marking its properties, but without
    // the exclusive flag.
    m_current_validation_error = validation_error;
    highlightProperties(true);
  }

  /**
   * Highlights modified properties and those involved in the current validation error.
   */
  private void highlightProperties(boolean exclusive_bg_color) {
    // With no model the highlights are left as they were.
    if (m_model == null) return;

    // Get property ids involved in the current validation error
    Iterable<Byte> property_ids = null;
    // Comparing identity limits the error highlights to errors raised for this exact model object.
    if (m_current_validation_error != null && m_current_validation_error.getModelItem() == m_model) {
      property_ids = m_current_validation_error.getPropertyIDs();
    }

    // The property numbers match the setFocus cases, for example 6 is the author and 1 the model
    // name.
    boolean modified_author = m_model.isPropertyChanged((byte) 6);
    boolean modified_copyright_notice = m_model.isPropertyChanged((byte) 7);
    boolean modified_model_title = m_model.isPropertyChanged((byte) 8);
    boolean modified_model_name = m_model.isPropertyChanged((byte) 1);
    boolean modified_version = m_model.isPropertyChanged((byte) 4);
    boolean modified_format_id = m_model.isPropertyChanged((byte) 5);
    boolean modified_documentation = m_model.isPropertyChanged((byte) 2);

    // Highlight modified properties
    highlightProperty((modified_author) ? (byte) 2 : (byte) 0, m_author, m_author_label);
    // Every field is first reset to level 2 (modified) or 0 (plain), which clears the error marks
    // left by an earlier call.
    highlightProperty((modified_copyright_notice) ? (byte) 2 : (byte) 0, m_copyright_notice, m_copyright_notice_label);
    highlightProperty((modified_model_title) ? (byte) 2 : (byte) 0, m_model_title, m_model_title_label);
    highlightProperty((modified_model_name) ? (byte) 2 : (byte) 0, m_model_name, m_model_name_label);
    highlightProperty((modified_version) ? (byte) 2 : (byte) 0, m_version, m_version_label);
    highlightProperty((modified_format_id) ? (byte) 2 : (byte) 0, m_format_id_combobox, m_format_id_label);
    highlightProperty((modified_documentation) ? (byte) 2 : (byte) 0, m_documentation, m_documentation_label);

    // Break if no property Ids are specified
    if (property_ids == null) return;

    // Highlight properties involved in current validation error
    for (byte property_id : property_ids) {
      // An error field gets level 1, or 3 if it is also modified; for example, an error listing
      // properties 1 and 4 with only the version modified gives the name field level 1 and the
      // version field level 3, and only the name field, listed first, receives the exclusive flag.
      switch (property_id) {
        case 6:
          highlightProperty((modified_author) ? (byte) 3 : (byte) 1, m_author, m_author_label, exclusive_bg_color);
          break;
        case 7:
          highlightProperty((modified_copyright_notice) ? (byte) 3 : (byte) 1, m_copyright_notice, m_copyright_notice_label, exclusive_bg_color);
          break;
        case 8:
          highlightProperty((modified_model_title) ? (byte) 3 : (byte) 1, m_model_title, m_model_title_label, exclusive_bg_color);
          break;
        case 1:
          highlightProperty((modified_model_name) ? (byte) 3 : (byte) 1, m_model_name, m_model_name_label, exclusive_bg_color);
          break;
        case 4:
          highlightProperty((modified_version) ? (byte) 3 : (byte) 1, m_version, m_version_label, exclusive_bg_color);
          break;
        case 5:
          highlightProperty((modified_format_id) ? (byte) 3 : (byte) 1, m_format_id_combobox, m_format_id_label, exclusive_bg_color);
          break;
        case 2:
          highlightProperty((modified_documentation) ? (byte) 3 : (byte) 1, m_documentation, m_documentation_label, exclusive_bg_color);
          break;
      }
      // After the first error was found, exclusive background color parameter is set to false
      exclusive_bg_color = false;
    }
  }


  // Interface implementation

  @Override
  public void processActionEvent(ActionEvent action_event) {
    // Every action is ignored without a model, including the sort checkbox.
    if (m_model == null) return;

    Object source = action_event.getSource();
    // The selected item is written only when it differs from the model's persistency format, so
    // re-selecting the current value changes nothing.
    if (source == m_format_id_combobox) {
      String format_id = (String) m_format_id_combobox.getSelectedItem();
      if (!format_id.equals(m_model.getPersistencyFormat())) {
        m_model.setPersistencyFormat(format_id);
      }
    } else if (source == m_show_pending_symbols_checkbox) {
      // Only the panel update below is needed
    } else if (source == m_sort_symbols_by_local_name_checkbox) {
      // Reloads with the new sort order; the updatePanel call below reloads once more with the
      // same setting.
      m_symbol_table_controller.loadSymbols(m_model, m_sort_symbols_by_local_name_checkbox.isSelected());
    } else {
      // Events from unknown sources leave the panel untouched.
      return;
    }
    // One refresh handles all three sources; for the pending checkbox this refresh is the whole
    // effect.
    updatePanel();
  }

  @Override
  public void keyTyped(KeyEvent key_event) {
    // Runtime exceptions are handed to the service provider together with the event, so a failing
    // handler does not reach the Swing event thread.
    try {
      processKeyTypedEvent(key_event);
    } catch (RuntimeException e) {
      getMainServiceProvider().processUnhandledException(e, key_event);
    }
  }

  private void processKeyTypedEvent(KeyEvent key_event) {
    // Only the model name field filters typed characters; the other fields accept any key.
    if (key_event.getSource() == m_model_name) {
      // Do not allow special characters in model name
      blockIllegalNameCharacter(key_event);
    }
  }

  @Override
  public void focusGained(FocusEvent focus_event) {
    try {
      processFocusGainedEvent(focus_event);
    } catch (RuntimeException e) {
      getMainServiceProvider().processUnhandledException(e, focus_event);
    }
  }

  private void processFocusGainedEvent(FocusEvent focus_event) {
    // Records the widget that gained focus, so syncBackChanges later knows which field may still
    // hold unsaved text.
    m_component_with_focus = (Component)focus_event.getSource();
  }

  @Override
  public void focusLost(FocusEvent focus_event) {
    try {
      processFocusLostEvent(focus_event);
    } catch (RuntimeException e) {
      getMainServiceProvider().processUnhandledException(e, focus_event);
    }
  }

  private void processFocusLostEvent(FocusEvent focus_event) {
    // Cleared before the model check, so focus tracking stays correct even when no model is shown.
    m_component_with_focus = null;
    // Without a model the typed text is not stored anywhere.
    if (m_model == null) return;
    if (focus_event.getSource() == m_author) {
      m_model.setAuthor(m_author.getText().trim());
    } else if (focus_event.getSource() == m_copyright_notice) {
      m_model.setCopyrightNotice(m_copyright_notice.getText().trim());
    } else if (focus_event.getSource() == m_model_title) {
      m_model.setModelTitle(m_model_title.getText().trim());
    } else if (focus_event.getSource() == m_model_name) {
      m_model.setModelName(m_model_name.getText().trim());
    } else if (focus_event.getSource() == m_version) {
      m_model.setVersion(m_version.getText().trim());
    } else if (focus_event.getSource() == m_documentation) {
      // Only the single-line fields are trimmed, for example "  1.0 " becomes "1.0" in the version
      // field.
      m_model.setDocumentation(m_documentation.getText());
    } else {
      return;
    }
    // The refresh shows the trimmed value back in the field and recomputes the modified
    // highlights.
    updatePanel();
  }

  /**
   * Maps the model's validation state byte to a 24-pixel icon loaded by name from the resource
   * loader.
   */
  private Icon getValidationStateIcon(byte validation_state) {
    ResourceLoader resource_loader = getResourceLoader();
    // 1 gives "invalid", 2 "valid_unknown", 3 "valid_valid"; any other value, including the 0 used
    // when no model is set, gives "unknown".
    switch (validation_state) {
      case 1:
        return resource_loader.getIcon("invalid", 24);
      case 2:
        return resource_loader.getIcon("valid_unknown", 24);
      case 3:
        return resource_loader.getIcon("valid_valid", 24);
      default:
        return resource_loader.getIcon("unknown", 24);
    }
  }

}
