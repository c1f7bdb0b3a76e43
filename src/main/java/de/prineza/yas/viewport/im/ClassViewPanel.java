/*
 * Shows one model class in a five-tab Swing form (General, Inheritance, Symbols, Schema, View) and
 * writes user edits back into that class. setClass stores the class, prepares the super-class
 * selection dialog and calls updatePanel. updatePanel copies every property into the widgets and
 * decides which widgets and tabs are usable, based on the class's item type and the m_editable
 * flag. Edits come back by three paths: action events from comboboxes, checkboxes and popup menu
 * items; focus-lost events from text fields; and syncBackChanges, which replays a focus loss for
 * the field that still holds focus. Each accepted edit ends in another updatePanel, which also
 * repaints the changed-property and validation-error highlighting.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Class;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValidationError;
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
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Registers itself on its own widgets: as ChangeListener for tab switches, as FocusListener to
 * commit text edits, and as MouseListener for the super-class popup menu. It is also passed to
 * addActionListener and addKeyListener, so the action and key listener interfaces come from
 * ItemViewPanel. Every public listener method wraps its private handler and hands any
 * RuntimeException to the main service provider.
 */
class ClassViewPanel extends ItemViewPanel implements ChangeListener,FocusListener, MouseListener {

    /**
     * Category labels in item type order: entry i belongs to item type 66 + i, so "Ordinary class"
     * is 66 and "Part class" is 71. updatePanel maps types to labels and processActionEvent maps
     * labels back to types, both by this index, so reordering the array breaks both directions.
     */
    private static final String[] s_categories = {
            "Ordinary class", "Interface class", "Mix-in class",
            "Role class", "Link class", "Part class"
        };

    /**
     * The only entries offered in the category combobox, so a user can switch only among item
     * types 66, 70 and 71. The strings must equal the matching s_categories entries, because
     * processActionEvent identifies the choice with equals.
     */
    private static final String[] s_activated_categories = {
            "Ordinary class", "Link class", "Part class"
        };


    /**
     * Editor that hosts this panel; init reads its validation-icon setting and passes it to the
     * SymbolTable controller.
     */
    private ModelEditorComponent m_model_editor_component;


    /**
     * Class currently shown; null until setClass is called, and several handlers return early or
     * show defaults while it is null.
     */
    private Class m_class = null;

    /**
     * Last error given to highlightValidationError; it is kept so that every later updatePanel
     * reapplies the error highlighting, without moving focus.
     */
    private ValidationError m_current_validation_error = null;

    /**
     * Editing mode; updatePanel combines it with a non-null class to decide editability, and it
     * also enables the popup's selection-dialog item and is passed to the dialog.
     */
    private boolean m_editable = false;


    /**
     * Holds the five sub panels below; setFocus and showMainPane switch tabs by passing one of
     * these panel references.
     */
    private JTabbedPane m_tabbed_pane;
    private JPanel m_general_sub_panel;
    private JPanel m_inheritance_sub_panel;
    private JPanel m_symbols_sub_panel;
    private JPanel m_schema_sub_panel;
    private JPanel m_view_sub_panel;



    // BEGIN GUI components

    // main panel

    // <label>
    private JLabel m_validation_state_label;
    /**
     * Labels kept in fields, unlike the category and qualified-name labels, because
     * highlightProperty receives each one together with its input widget.
     */
    private JLabel m_local_name_label;
    private JLabel m_cm_status_label;
    private JLabel m_available_since_version_label;
    private JLabel m_deprecated_since_version_label;
    private JLabel m_documentation_label;

    // inheritance panel

    private JLabel m_super_class_label;
    private JLabel m_adopted_classes_label;

    // schema panel

    private JLabel m_instance_name_scheme_label;

    // view panel

    private JLabel m_instance_displayed_name_scheme_label;

    private JLabel m_instance_sort_key_scheme_label;

    private JLabel m_displayed_name_label;
    // </label>



    // <editfield>
    private JTextField m_category;
    /**
     * Filled from s_activated_categories; updatePanel selects the shown category through its
     * model, and a user choice reaches processActionEvent.
     */
    private JComboBox m_category_combobox;

    private JTextField m_local_name;

    /**
     * Qualified name display; it has no listeners and is never made editable, so it only mirrors
     * getFullName.
     */
    private JTextField m_full_name;

    private JCheckBox m_abstract_checkbox;
    /**
     * Enabled only for item type 67 in editing mode; the abstract checkbox is enabled only for
     * types 66 and 70.
     */
    private JCheckBox m_attribute_passing;

    private JComboBox m_cm_status_combobox;

    private JTextField m_available_since_version;

    private JTextField m_deprecated_since_version;

    private JTextArea m_documentation;

    private JComboBox m_super_class_combobox;
    /**
     * Text component inside the editable super-class combobox; mouse clicks over the text arrive
     * from it, not from the combobox itself, and checkPopupMenu reacts only to this source.
     */
    private Component m_super_class_combobox_editor_component;

    private JTable m_adopted_class_table;
    /**
     * Owns the adopted-class table and its button panel; this panel only loads, saves and enables
     * through it.
     */
    private AdoptedClassTable m_adopted_class_table_controller;
    private JScrollPane m_adopted_class_table_scrollpane;

    private JCheckBox m_show_inherited_symbols_checkbox;
    private JCheckBox m_show_pending_symbols_checkbox;
    /**
     * These three checkboxes are read on every updatePanel, so toggling them takes effect through
     * the refresh that follows their action event.
     */
    private JCheckBox m_sort_symbols_by_local_name_checkbox;

    private JLabel m_symbols_label;
    private JTable m_symbol_table;
    private SymbolTable m_symbol_table_controller;
    private JScrollPane m_symbol_table_scrollpane;

    private JTextField m_instance_name_scheme;

    private JCheckBox m_enable_relative_id_checkbox;

    private JTextField m_instance_displayed_name_scheme;

    private JTextField m_instance_sort_key_scheme;

    private JTextField m_displayed_name;
    // </editfield>



    private JPopupMenu m_super_class_popup_menu;


    /**
     * The three popup menu items stay null until the first popup trigger creates the menu; until
     * then the source comparisons in processActionEvent simply never match them.
     */
    private JMenuItem m_mi_super_class_selection_dialog;

    private JMenuItem m_mi_super_class_change_to_absolute_name;

    private JMenuItem m_mi_super_class_change_to_relative_name;

    // END GUI components


    private ClassSelectionDialog m_class_selection_dialog;

    /**
     * Component that last gained focus among those listening here; it is cleared on focus loss,
     * and syncBackChanges uses it to find an uncommitted edit.
     */
    private Component m_component_with_focus;





    /**
     * Constructor.
     *
     * @param provider  the main service provider
     * @param editor_component  the editor component containing this view panel
     */
    ClassViewPanel(MainServiceProvider provider, ModelEditorComponent editor_component) {
        // The base class must be set up first, because init and the dialog below use
        // getMainServiceProvider and getMainWindow.
        super(provider);
        m_model_editor_component = editor_component;
        // init reads m_model_editor_component for the validation icon setting, so the field must
        // be assigned before this call.
        init();
        // The dialog is created after init, which does not use it; setClass, and updatePanel when
        // a class is set, depend on it.
        m_class_selection_dialog =
            new ClassSelectionDialog( getMainServiceProvider(),
                                      getMainWindow()
                                    );
    }



    private void init() {
        // BorderLayout lets the tabbed pane added at the end fill the whole panel.
        setLayout(new BorderLayout());

        // The sub panels must exist before the addTab calls below reference them.
        initGeneralSubPanel();
        initInheritanceSubPanel();
        initSymbolsSubPanel();
        initSchemaSubPanel();
        initViewSubPanel();

        m_tabbed_pane = new JTabbedPane();
        // Registered before the tabs are added, so tab selection changes from the start reach
        // stateChanged.
        m_tabbed_pane.addChangeListener(this);
        m_tabbed_pane.addTab("General", m_general_sub_panel);
        m_tabbed_pane.addTab("Inheritance", m_inheritance_sub_panel);
        m_tabbed_pane.addTab("Symbols", m_symbols_sub_panel);
        m_tabbed_pane.addTab("Schema", m_schema_sub_panel);
        m_tabbed_pane.addTab("View", m_view_sub_panel);

        add(BorderLayout.CENTER, m_tabbed_pane);
    }



    /**
     * Builds the General tab as a four-column GridBagLayout grid: validation icon, category,
     * abstract and attribute passing in the top rows, then name, qualified name, status, the two
     * version fields and the documentation area at the bottom.
     */
    private void initGeneralSubPanel() {

        m_general_sub_panel = new JPanel();
        JPanel general_panel = m_general_sub_panel;

        GridBagLayout gridbag = new GridBagLayout();
        general_panel.setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        // GridBagConstraints.RELATIVE is -1, so the first c.gridy++ below gives row 0. Each later
        // row comes from another increment of the same constraints object, which works because
        // setConstraints stores a copy.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;

        m_validation_state_label = new JLabel();
        // The icon label is hidden unless the editor enables validation status icons; updatePanel
        // still sets its icon either way.
        m_validation_state_label.setVisible(
            m_model_editor_component.isValidationStatusIconEnabled() );
        // Column 3 of row 0, aligned right. The category row below shares row 0, because gridy is
        // not advanced before it.
        c.gridx = 3;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_validation_state_label, c);
        general_panel.add(m_validation_state_label);

        // category
        JLabel label = new JLabel("Category: ");
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(label, c);
        general_panel.add(label);

        // Starts disabled; updatePanel enables it only when editing is enabled and a class is set.
        m_category_combobox = new JComboBox(s_activated_categories);
        m_category_combobox.setEditable(false);
        m_category_combobox.setEnabled(false);
        m_category_combobox.addActionListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_category_combobox, c);
        general_panel.add(m_category_combobox);

        // Column 2 of row 0; which item types may use this checkbox is decided in updatePanel.
        m_abstract_checkbox = new JCheckBox("abstract", false);
        m_abstract_checkbox.setEnabled(false);
        m_abstract_checkbox.addActionListener(this);
        c.gridx = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_abstract_checkbox, c);
        general_panel.add(m_abstract_checkbox);

        m_attribute_passing = new JCheckBox("attribute passing", false);
        m_attribute_passing.setEnabled(false);
        m_attribute_passing.addActionListener(this);
        c.gridx = 2;
        // Advancing gridy puts attribute passing in row 1 directly beneath the abstract checkbox.
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_attribute_passing, c);
        general_panel.add(m_attribute_passing);

        // local name
        m_local_name_label = new JLabel("Name: ");
        c.gridx = 0;
        // The name row is row 2; each following section advances gridy once, ending with
        // documentation in row 7.
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_local_name_label, c);
        general_panel.add(m_local_name_label);

        // The focus listener commits the name when the field loses focus, and the key listener
        // lets processKeyTypedEvent filter typed characters.
        m_local_name = createTextField(20);
        m_local_name.setEditable(false);
        m_local_name.addFocusListener(this);
        m_local_name.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_local_name, c);
        general_panel.add(m_local_name);

        // full name
        label = new JLabel("Qualified name: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(label, c);
        general_panel.add(label);

        m_full_name = createTextField(40);
        m_full_name.setEditable(false);
        c.gridx = 1;
        // Spans columns 1 and 2 so the longer qualified name gets the extra width.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_full_name, c);
        general_panel.add(m_full_name);

        // CM status
        m_cm_status_label = new JLabel("Status: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_cm_status_label, c);
        general_panel.add(m_cm_status_label);

        // updatePanel selects an entry with the string from UtilityFunctions.cmStatusToString;
        // since this combobox is not editable, a string that is not in this list is not selected.
        m_cm_status_combobox = new JComboBox(s_cm_status_names);
        m_cm_status_combobox.setEditable(false);
        m_cm_status_combobox.setEnabled(false);
        m_cm_status_combobox.addActionListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(m_cm_status_combobox, c);
        general_panel.add(m_cm_status_combobox);

        // available since version
        m_available_since_version_label = new JLabel("Available since: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_available_since_version_label, c);
        general_panel.add(m_available_since_version_label);

        m_available_since_version = createTextField(20);
        m_available_since_version.setEditable(false);
        m_available_since_version.addFocusListener(this);
        m_available_since_version.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // A nonzero weightx lets this column take horizontal space, so the version fields stretch
        // with the panel.
        c.weightx = 50.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_available_since_version, c);
        general_panel.add(m_available_since_version);

        // deprecated since version
        m_deprecated_since_version_label = new JLabel("Deprecated since: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_deprecated_since_version_label, c);
        general_panel.add(m_deprecated_since_version_label);

        m_deprecated_since_version = createTextField(20);
        m_deprecated_since_version.setEditable(false);
        m_deprecated_since_version.addFocusListener(this);
        m_deprecated_since_version.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 50.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_deprecated_since_version, c);
        general_panel.add(m_deprecated_since_version);

        // documentation
        m_documentation_label = new JLabel("Documentation: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_documentation_label, c);
        general_panel.add(m_documentation_label);

        // The documentation area gets weights of 100 in both directions and BOTH fill, so it takes
        // most of the leftover space in the tab.
        m_documentation = new JTextArea();
        m_documentation.setEditable(false);
        m_documentation.addFocusListener(this);
        m_documentation.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 100.0;
        c.weighty = 100.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        // The scroll pane, not the text area, is the child added to the grid, so the constraints
        // go on the scroll pane.
        JScrollPane documentation_scrollpane = new JScrollPane(m_documentation);
        gridbag.setConstraints(documentation_scrollpane, c);
        general_panel.add(documentation_scrollpane);
    }



    /**
     * Builds the Inheritance tab: the super-class combobox in row 0, then the adopted-class label,
     * table and button panel, which are all added but hidden, then a filler that takes the
     * vertical slack.
     */
    private void initInheritanceSubPanel() {

        m_inheritance_sub_panel = new JPanel();
        JPanel inheritance_panel = m_inheritance_sub_panel;

        GridBagLayout gridbag = new GridBagLayout();
        inheritance_panel.setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;

        // super class
        m_super_class_label = new JLabel("Super class: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_super_class_label, c);
        inheritance_panel.add(m_super_class_label);

        // getSuperClassOptions yields an empty list, so the combobox starts empty; updatePanel
        // refills it each time a class is shown.
        m_super_class_combobox = new JComboBox(getSuperClassOptions());
        m_super_class_combobox.setEnabled(true);
        // Being editable lets the user type any name; the typed value is resolved in
        // processActionEvent when the combobox fires its action.
        m_super_class_combobox.setEditable(true);
        m_super_class_combobox.addActionListener(this);
        m_super_class_combobox.addFocusListener(this);
        m_super_class_combobox.addMouseListener(this);
        // The editor component is a separate child that receives clicks and keys over the text, so
        // the listeners are attached there as well as on the combobox.
        m_super_class_combobox_editor_component = m_super_class_combobox.getEditor().getEditorComponent();
        m_super_class_combobox_editor_component.addKeyListener(this);
        m_super_class_combobox_editor_component.addMouseListener(this);
        // Incrementing gridx from 0 places the combobox in column 1 of the same row as its label.
        c.gridx++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 100.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_super_class_combobox, c);
        inheritance_panel.add(m_super_class_combobox);

        // adopted classes
        m_adopted_classes_label = new JLabel("Adopted classes: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_adopted_classes_label, c);
        inheritance_panel.add(m_adopted_classes_label);
        // Hidden components are left out by GridBagLayout, so these adopted-class rows take no
        // space while invisible.
        m_adopted_classes_label.setVisible(false);

        // m_class is still null here because init runs inside the constructor; updatePanel later
        // passes the real class to loadAdoptedClasses.
        m_adopted_class_table_controller = new AdoptedClassTable(getMainServiceProvider(), m_class);
        // The focus listener is attached through the controller, while processFocusLostEvent
        // matches the source against the table itself before saving adopted classes.
        m_adopted_class_table_controller.addFocusListener(this);
        m_adopted_class_table = m_adopted_class_table_controller.getTable();
        m_adopted_class_table.setEnabled(false);
        m_adopted_class_table_scrollpane = new JScrollPane(m_adopted_class_table);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 100.0;
        c.weighty = 100.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(m_adopted_class_table_scrollpane, c);
        inheritance_panel.add(m_adopted_class_table_scrollpane);
        m_adopted_class_table_scrollpane.setVisible(false);

        JPanel adopted_class_buttonpanel = m_adopted_class_table_controller.getButtonPanel();
        // gridx is still 1, so the button panel sits in column 1 directly below the table, in row
        // 2.
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(adopted_class_buttonpanel, c);
        inheritance_panel.add(adopted_class_buttonpanel);
        adopted_class_buttonpanel.setVisible(false);

        // Add the bottom panels with a very large extent
        JPanel filler_panel = new JPanel();
        // Row 3, with weighty 100 and vertical fill, takes the spare height so the rows above stay
        // at the top.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 100.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(filler_panel, c);
        inheritance_panel.add(filler_panel);
    }



    /**
     * Builds the Symbols tab: three option checkboxes stacked in column 1 (rows 0 to 2), then the
     * label and the symbol table in row 3, which grows in both directions.
     */
    private void initSymbolsSubPanel() {

        m_symbols_sub_panel = new JPanel();
        JPanel symbols_panel = m_symbols_sub_panel;

        GridBagLayout gridbag = new GridBagLayout();
        symbols_panel.setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;

        m_show_inherited_symbols_checkbox = new JCheckBox("Show inherited symbols");
        // Selected by default; updatePanel passes its state to the symbol table controller on
        // every refresh.
        m_show_inherited_symbols_checkbox.setSelected(true);
        m_show_inherited_symbols_checkbox.setEnabled(true);
        m_show_inherited_symbols_checkbox.addActionListener(this);
        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_show_inherited_symbols_checkbox, c);
        symbols_panel.add(m_show_inherited_symbols_checkbox);

        m_show_pending_symbols_checkbox = new JCheckBox("Show pending symbols");
        m_show_pending_symbols_checkbox.setSelected(false);
        // Starts disabled; updatePanel enables it only when the class has pending symbols.
        m_show_pending_symbols_checkbox.setEnabled(false);
        m_show_pending_symbols_checkbox.addActionListener(this);
        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_show_pending_symbols_checkbox, c);
        symbols_panel.add(m_show_pending_symbols_checkbox);

        m_sort_symbols_by_local_name_checkbox = new JCheckBox("Sort symbols by local name");
        // Its state is passed to loadSymbols, both when it is toggled and on every updatePanel.
        m_sort_symbols_by_local_name_checkbox.setSelected(false);
        m_sort_symbols_by_local_name_checkbox.setEnabled(true);
        m_sort_symbols_by_local_name_checkbox.addActionListener(this);
        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_sort_symbols_by_local_name_checkbox, c);
        symbols_panel.add(m_sort_symbols_by_local_name_checkbox);

        m_symbols_label = new JLabel("Defined symbols: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_symbols_label, c);
        symbols_panel.add(m_symbols_label);

        // Built with a null class as well; loadSymbols in updatePanel supplies the class later.
        m_symbol_table_controller = new SymbolTable(getMainServiceProvider(), m_model_editor_component, m_class);
        m_symbol_table = m_symbol_table_controller.getTable();
        m_symbol_table_scrollpane = new JScrollPane(m_symbol_table);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 100.0;
        c.weighty = 100.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(m_symbol_table_scrollpane, c);
        symbols_panel.add(m_symbol_table_scrollpane);

        // Filler panel at the bottom
        JPanel filler_panel = new JPanel();
        // Unlike the Inheritance filler this one has weighty 0, so the symbol table in the row
        // above takes the vertical space.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(filler_panel, c);
        symbols_panel.add(filler_panel);
    }



    /**
     * Builds the Schema tab: the instance name scheme field in row 0 and the relative-ID checkbox
     * in row 1, whose weighty of 1 pushes both rows to the top.
     */
    private void initSchemaSubPanel() {

        m_schema_sub_panel = new JPanel();
        JPanel schema_panel = m_schema_sub_panel;

        GridBagLayout gridbag = new GridBagLayout();
        schema_panel.setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;

        // instance name scheme
        m_instance_name_scheme_label = new JLabel("Instance name scheme: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_instance_name_scheme_label, c);
        schema_panel.add(m_instance_name_scheme_label);

        m_instance_name_scheme = createTextField(1);
        // Read-only until updatePanel enables editing; a focus loss commits the trimmed text
        // through setInstanceNameScheme.
        m_instance_name_scheme.setEditable(false);
        m_instance_name_scheme.addFocusListener(this);
        m_instance_name_scheme.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_instance_name_scheme, c);
        schema_panel.add(m_instance_name_scheme);

        // checkbox: allow relative ID
        m_enable_relative_id_checkbox = new JCheckBox("Assign relative instance ID");
        // This initial selection is overwritten by updatePanel from isEnabledRelativeID once a
        // class is shown.
        m_enable_relative_id_checkbox.setSelected(true);
        m_enable_relative_id_checkbox.setEnabled(true);
        m_enable_relative_id_checkbox.addActionListener(this);
        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_enable_relative_id_checkbox, c);
        schema_panel.add(m_enable_relative_id_checkbox);

    }



    /**
     * Builds the View tab with three label and text field rows: displayed name, displayed instance
     * name scheme and instance sort key scheme. The last row has weighty 1 so the form stays at
     * the top.
     */
    private void initViewSubPanel() {

        m_view_sub_panel = new JPanel();
        JPanel view_panel = m_view_sub_panel;

        GridBagLayout gridbag = new GridBagLayout();
        view_panel.setLayout(gridbag);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;

        // displayed name
        m_displayed_name_label = new JLabel("Displayed name: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_displayed_name_label, c);
        view_panel.add(m_displayed_name_label);

        m_displayed_name = createTextField(1);
        m_displayed_name.setEditable(false);
        m_displayed_name.addFocusListener(this);
        m_displayed_name.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // weightx 1.0 with HORIZONTAL fill lets the field span the remaining width of column 1.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_displayed_name, c);
        view_panel.add(m_displayed_name);

        // displayed name by instance name scheme
        m_instance_displayed_name_scheme_label =
            new JLabel("Displayed instance name scheme: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_instance_displayed_name_scheme_label, c);
        view_panel.add(m_instance_displayed_name_scheme_label);

        m_instance_displayed_name_scheme = createTextField(1);
        m_instance_displayed_name_scheme.setEditable(false);
        m_instance_displayed_name_scheme.addFocusListener(this);
        m_instance_displayed_name_scheme.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_instance_displayed_name_scheme, c);
        view_panel.add(m_instance_displayed_name_scheme);

        // sort key scheme
        m_instance_sort_key_scheme_label = new JLabel("Instance sort key scheme: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_instance_sort_key_scheme_label, c);
        view_panel.add(m_instance_sort_key_scheme_label);

        m_instance_sort_key_scheme = createTextField(1);
        m_instance_sort_key_scheme.setEditable(false);
        m_instance_sort_key_scheme.addFocusListener(this);
        m_instance_sort_key_scheme.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        // weighty 1.0 on the last row takes the spare height, and NORTHWEST anchoring keeps the
        // field at the top of its cell.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_instance_sort_key_scheme, c);
        view_panel.add(m_instance_sort_key_scheme);

    }



    @Override
    ModelItem getModelItem() {
        // Null when no class has been set.
        return m_class;
    }



    @Override
    void setModelItem(ModelItem item) {
        // A non-Class item makes the cast throw ClassCastException before any state changes.
        setClass((Class) item);
    }



    /**
     * Stores the class, narrows which item types the super-class dialog offers, and refreshes
     * every widget. Passing null clears the fields, but leaves the dialog prepared for the
     * previous class.
     */
    void setClass(Class cl) {
        m_class = cl;
        if (m_class != null) {
            // Update the class selection dialog
            int[] allowed_class_item_types = null;
            boolean allow_empty_selection = true;
            // Picks the item types allowed as super class from the current class's type. For
            // example, type 71 ("Part class") allows only {66}, types 66 to 68 allow only their
            // own type, 69 and 70 get an empty array, and any other type leaves null. prepare
            // receives these as different values.
            switch (m_class.getItemType()) {
            case 66:
                allowed_class_item_types = new int[] {66};
                break;
            case 67:
                allowed_class_item_types = new int[] {67};
                break;
            case 68:
                allowed_class_item_types = new int[] {68};
                break;
            case 69:
                allowed_class_item_types = new int[0];
                break;
            case 70:
                allowed_class_item_types = new int[0];
                break;
            case 71:
                allowed_class_item_types = new int[] {66};
                break;
            default:
                break;
            }
            // Empty selection is always allowed here, which matches the blank first entry that
            // updatePanel puts into the super-class combobox.
            m_class_selection_dialog.prepare(
                                    "Select super class",
                                    m_class,
                                    allowed_class_item_types,
                                    allow_empty_selection
                                 );
        }
        // Runs even for a null class, so the panel never keeps showing values from a class that
        // was replaced.
        updatePanel();
    }



    @Override
    void updatePanel() {

        boolean actions_were_enabled = false;
        // Actions are switched off while widgets are written and switched back on at the end only
        // if they were on before, so a nested call leaves them in the caller's state.
        if (actionsEnabled()) {
            actions_were_enabled = true;
            enableActions(false);
        }

        // Defaults used when no class is set: type 0 matches no case in the switch below, the text
        // fields become empty, and validation state 0 gives the "unknown" icon.
        byte val_state = 0;
        int class_type = 0;
        String local_name = null;
        String full_name = null;
        boolean is_abstract = false;
        boolean passes_attributes = false;
        byte cm_status = 0;
        boolean is_deprecated = false;
        String available_since_version = null;
        String deprecated_since_version = null;
        String documentation = null;
        String instance_name_scheme = "";
        boolean enabled_relative_id = false;
        String instance_displayed_name_scheme = "";
        String instance_sort_key_scheme = "";
        String displayed_name = "";

        boolean enable_editing = m_editable;

        // Without a class nothing may be edited, whatever m_editable says.
        if (m_class == null) {
            enable_editing = false;
        }
        else {
            val_state = m_class.getValidationState();
            class_type = m_class.getItemType();
            local_name = m_class.getLocalName();
            full_name = m_class.getFullName();
            is_abstract = m_class.isAbstract();
            passes_attributes = m_class.isAttributePassing();
            cm_status = m_class.getCMStatus();
            is_deprecated = m_class.isDeprecated();
            available_since_version = m_class.getAvailableSinceVersion();
            deprecated_since_version = m_class.getDeprecatedSinceVersion();
            documentation = m_class.getDocumentation();
            instance_name_scheme = m_class.getInstanceNameScheme();
            enabled_relative_id = m_class.isEnabledRelativeID();
            instance_displayed_name_scheme = m_class.getInstanceDisplayedNameScheme();
            instance_sort_key_scheme = m_class.getInstanceSortKeyScheme();
            displayed_name = m_class.getDisplayedName();
        }

        String category_name = "";
        // Sets the category label, which type may use the abstract and attribute passing
        // checkboxes, and which tabs are enabled. The View tab is enabled only for 66 and 71, and
        // the Schema tab is never touched here. For type 0 (no class), the enablement from the
        // previous call stays in place.
        switch (class_type) {
        case 66:
            category_name = s_categories[0];
            m_abstract_checkbox.setEnabled(enable_editing);
            m_attribute_passing.setEnabled(false);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_general_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_inheritance_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_symbols_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_view_sub_panel), true);
            break;
        case 67:
            category_name = s_categories[1];
            m_abstract_checkbox.setEnabled(false);
            m_attribute_passing.setEnabled(enable_editing);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_general_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_inheritance_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_symbols_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_view_sub_panel), false);
            break;
        case 68:
            category_name = s_categories[2];
            m_abstract_checkbox.setEnabled(false);
            m_attribute_passing.setEnabled(false);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_general_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_inheritance_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_symbols_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_view_sub_panel), false);
            break;
        case 69:
            category_name = s_categories[3];
            m_abstract_checkbox.setEnabled(false);
            m_attribute_passing.setEnabled(false);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_general_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_inheritance_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_symbols_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_view_sub_panel), false);
            break;
        case 70:
            category_name = s_categories[4];
            m_abstract_checkbox.setEnabled(enable_editing);
            m_attribute_passing.setEnabled(false);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_general_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_inheritance_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_symbols_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_view_sub_panel), false);
            break;
        case 71:
            category_name = s_categories[5];
            m_abstract_checkbox.setEnabled(false);
            m_attribute_passing.setEnabled(false);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_general_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_inheritance_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_symbols_sub_panel), true);
            m_tabbed_pane.setEnabledAt(m_tabbed_pane.indexOfComponent(m_view_sub_panel), true);
            break;
        default:
            break;
        }
        m_validation_state_label.setIcon(getValidationStateIcon(val_state));
        // Going through the model lets a category outside the three offered entries, such as
        // "Interface class", still be shown; the empty name is shown when no class is set.
        m_category_combobox.getModel().setSelectedItem(category_name);
        m_local_name.setText((local_name == null) ? "" : local_name);
        m_full_name.setText((full_name == null) ? "" : full_name);
        m_abstract_checkbox.setSelected(is_abstract);
        m_attribute_passing.setSelected(passes_attributes);
        m_cm_status_combobox.setSelectedItem(UtilityFunctions.cmStatusToString(cm_status));
        m_available_since_version.setText((available_since_version == null)
                                          ? ""
                                          : available_since_version);
        // A deprecation version is shown only for deprecated classes; otherwise the field is
        // blanked, even if the class still stores a version.
        if (is_deprecated) {
            m_deprecated_since_version.setText((deprecated_since_version == null)
                                          ? ""
                                          : deprecated_since_version);
        }
        else {
            m_deprecated_since_version.setText("");
        }
        m_documentation.setText((documentation == null) ? "" : documentation);

        // The super-class options are rebuilt only when a class is set, so with a null class the
        // previous entries stay in the combobox.
        if (m_class != null) {
            String referred_super_class_name = m_class.getReferredSuperClassName();
            if (referred_super_class_name == null) {
                referred_super_class_name = "";
            }
            SortedSet<String> class_options = m_class_selection_dialog.determineClassOptions();
            m_super_class_combobox.removeAllItems();
            // The blank first entry lets the user clear the super class; processActionEvent resets
            // the super class when the extracted name is empty.
            m_super_class_combobox.addItem("");
            Iterator<String> iterator = class_options.iterator();
            while (iterator.hasNext()) {
                String option_name = iterator.next();
                m_super_class_combobox.addItem(option_name);
            }
            // Because the combobox is editable, the referred name is shown even when it is not
            // among the options offered by the dialog.
            m_super_class_combobox.setSelectedItem(referred_super_class_name);
        }
        // Both controllers are refreshed even with a null class: the sort flag goes to
        // loadSymbols, and the inherited and pending flags go to updatePanel.
        m_adopted_class_table_controller.loadAdoptedClasses(m_class);
        m_adopted_class_table_controller.updatePanel(enable_editing);
        m_symbol_table_controller.loadSymbols(m_class, m_sort_symbols_by_local_name_checkbox.isSelected());
        m_symbol_table_controller.updatePanel(m_show_inherited_symbols_checkbox.isSelected(),
                                              m_show_pending_symbols_checkbox.isSelected()
                                             );
        m_instance_name_scheme.setText((instance_name_scheme == null)? "" : instance_name_scheme);
        m_enable_relative_id_checkbox.setSelected(enabled_relative_id);
        m_instance_displayed_name_scheme.setText((instance_displayed_name_scheme == null)
                                                    ? ""
                                                    : instance_displayed_name_scheme
                                                );
        m_instance_sort_key_scheme.setText((instance_sort_key_scheme == null)
                                               ? ""
                                               : instance_sort_key_scheme
                                          );
        m_displayed_name.setText((displayed_name == null)? "" : displayed_name );

        // From here on each input widget follows enable_editing, so the panel is fully read-only
        // without a class or outside editing mode.
        m_category_combobox.setEnabled(enable_editing);

        m_local_name.setEditable(enable_editing);

        m_cm_status_combobox.setEnabled(enable_editing);

        // This field is editable only in editable mode and for deprecated classes.
        m_deprecated_since_version.setEditable(enable_editing && is_deprecated);

        m_available_since_version.setEditable(enable_editing);

        m_documentation.setEditable(enable_editing);

        m_super_class_combobox.setEnabled(enable_editing);

        m_adopted_class_table.setEnabled(enable_editing);

        // Repaints changed and erroneous properties from the class's current state, without moving
        // focus.
        highlightProperties(false);

        // Set "Show pending symbols" enabled to true
        // when there are pending symbols, and to false otherwise.
        if ((m_class == null) || (m_class.getPendingSymbols().isEmpty())) {
            m_show_pending_symbols_checkbox.setEnabled(false);
            m_show_pending_symbols_checkbox.setSelected(false);
        }
        else {
            m_show_pending_symbols_checkbox.setEnabled(true);
        }

        m_instance_name_scheme.setEditable(enable_editing);

        m_enable_relative_id_checkbox.setEnabled(enable_editing);

        m_instance_displayed_name_scheme.setEditable(enable_editing);

        m_instance_sort_key_scheme.setEditable(enable_editing);

        m_displayed_name.setEditable(enable_editing);

        if (actions_were_enabled) {
            enableActions(true);
        }
    }



    @Override
    void setEditable(boolean editable) {
        // Refreshes only on a real change, so repeated calls with the same mode do not rebuild the
        // widgets.
        if (m_editable != editable) {
            m_editable = editable;
            updatePanel();
        }
    }



    @Override
    void setFocus(int property_id) {
        // The -1 line and column mark a focus request with no caret placement.
        setFocus(property_id, -1, -1);
    }



    /**
     * Switches to the tab that holds the widget for a property ID and focuses that widget. For
     * text-scheme properties it also moves the caret to the reported column. IDs with no case,
     * such as 12, do nothing.
     */
    private void setFocus(int property_id, int line, int column) {
        Component comp = null;
        JPanel panel = null;
        boolean set_caret = false;

        switch (property_id) {
        case 1:
            comp = m_local_name;
            panel = m_general_sub_panel;
            break;
        case 2:
            comp = m_documentation;
            panel = m_general_sub_panel;
            break;
        case 3:
            comp = m_cm_status_combobox;
            panel = m_general_sub_panel;
            break;
        case 4:
            comp = m_available_since_version;
            panel = m_general_sub_panel;
            break;
        case 5:
            comp = m_deprecated_since_version;
            panel = m_general_sub_panel;
            break;
        case 6:
            comp = m_abstract_checkbox;
            panel = m_general_sub_panel;
            break;
        case 7:
            comp = m_super_class_combobox;
            panel = m_inheritance_sub_panel;
            break;
        case 8:
            comp = m_adopted_class_table;
            panel = m_inheritance_sub_panel;
            break;
        case 9:
            comp = m_category_combobox;
            panel = m_general_sub_panel;
            break;
        case 10:
            comp = m_attribute_passing;
            panel = m_general_sub_panel;
            break;
        case 11:
            comp = m_symbol_table;
            panel = m_symbols_sub_panel;
            break;
        // Only IDs 13, 15 and 16 ask for caret placement, and all three widgets are text fields,
        // so the JTextComponent cast below holds.
        case 13:
            comp = m_instance_name_scheme;
            panel = m_schema_sub_panel;
            set_caret = true;
            break;
        case 14:
            comp = m_enable_relative_id_checkbox;
            panel = m_schema_sub_panel;
            break;
        case 15:
            comp = m_instance_displayed_name_scheme;
            panel = m_view_sub_panel;
            set_caret = true;
            break;
        case 16:
            comp = m_instance_sort_key_scheme;
            panel = m_view_sub_panel;
            set_caret = true;
            break;
        case 17:
            comp = m_displayed_name;
            panel = m_view_sub_panel;
            break;
        default:
            break;
        }
        // The tab is selected first, because requestFocusInWindow cannot focus a component that is
        // not showing.
        if (panel != null) {
            m_tabbed_pane.setSelectedComponent(panel);
        }
        if (comp != null) {
            comp.requestFocusInWindow();
        }
        // Only the pair -1, -1 suppresses the caret; a column with line -1 still moves it.
        if ((line == -1) && (column == -1)) {
            set_caret = false;
        }
        if (set_caret) {
            // The column is clamped to the text. For example, with the text "abc" a column of 7
            // becomes 3 and a column of -2 becomes 0, so setCaretPosition never gets an
            // out-of-range position.
            int length = ((JTextComponent) comp).getText().length();
            if (column < 0) {
                column = 0;
            }
            if (column > length) {
                column = length;
            }
            ((JTextComponent) comp).setCaretPosition(column);
        }
    }



    /**
     * Commits an edit still pending in the focused text field by feeding processFocusLostEvent a
     * synthetic focus loss. It returns true in every case.
     */
    @Override
    boolean syncBackChanges() {
        // Nothing is pending when no tracked component holds focus, for example right after a
        // focus loss, which clears the field.
        if (m_component_with_focus == null) {
            return true;
        }
        if (m_component_with_focus == m_local_name) {
            processFocusLostEvent(new FocusEvent(m_local_name,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_available_since_version) {
            processFocusLostEvent(new FocusEvent(m_available_since_version,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_deprecated_since_version) {
            processFocusLostEvent(new FocusEvent(m_deprecated_since_version,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_documentation) {
            processFocusLostEvent(new FocusEvent(m_documentation,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_instance_name_scheme) {
            processFocusLostEvent(new FocusEvent(m_instance_name_scheme,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_instance_displayed_name_scheme) {
            processFocusLostEvent(new FocusEvent(m_instance_displayed_name_scheme,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_instance_sort_key_scheme) {
            processFocusLostEvent(new FocusEvent(m_instance_sort_key_scheme,
                                                 FocusEvent.FOCUS_LOST));
        }
        else if (m_component_with_focus == m_displayed_name) {
            processFocusLostEvent(new FocusEvent(m_displayed_name,
                                                 FocusEvent.FOCUS_LOST));
        }
        return true;
    }



    @Override
    void highlightValidationError(ValidationError error) {
        // The error is stored before highlighting, so later refreshes keep showing it.
        m_current_validation_error = error;
        // Passing true makes highlightProperties focus the first erroneous property and show the
        // error on it.
        highlightProperties(true);
    }



    /**
     * Marks each text or combo property with a level: 0 for plain, 2 for changed, 1 for erroneous
     * and 3 for both changed and erroneous. Only the first erroneous property gets focus and the
     * show flag. The category, checkbox and table properties are never highlighted here.
     */
    private void highlightProperties(boolean show_error) {
        if (m_class == null) {
            return;
        }
        Iterable<Byte> erroneous_property_ids = null;
        int error_line = -1;
        int error_column = -1;
        // Property IDs are used only when the error belongs to this class, but line and column are
        // copied from any stored error.
        if (m_current_validation_error != null) {
            if (m_current_validation_error.getModelItem() == m_class) {
                erroneous_property_ids = m_current_validation_error.getPropertyIDs();
            }
            error_line = m_current_validation_error.getLineNumber();
            error_column = m_current_validation_error.getColumnNumber();
        }

        // These IDs match the cases in setFocus, and the same flags decide between levels 1 and 3
        // further down.
        boolean changed_local_name =
            (m_class.isPropertyChanged((byte) 1));
        boolean changed_cm_status =
            (m_class.isPropertyChanged((byte) 3));
        boolean changed_available_since_version =
            (m_class.isPropertyChanged((byte) 4));
        boolean changed_deprecated_since_version =
            (m_class.isPropertyChanged((byte) 5));
        boolean changed_documentation =
            (m_class.isPropertyChanged((byte) 2));
        boolean changed_super_class =
            (m_class.isPropertyChanged((byte) 7));
        boolean changed_adopted_classes =
            (m_class.isPropertyChanged((byte) 8));
        boolean changed_instance_name_scheme =
            (m_class.isPropertyChanged((byte) 13));
        boolean changed_instance_displayed_name_scheme =
            (m_class.isPropertyChanged((byte) 15));
        boolean changed_instance_sort_key_scheme =
            (m_class.isPropertyChanged((byte) 16));
        boolean changed_displayed_name =
            (m_class.isPropertyChanged((byte) 17));


        // Highlight changed properties.
        // Reset existing highlighting on non-changed properties.
        highlightProperty(changed_local_name
                            ? (byte) 2
                            : (byte) 0,
                          m_local_name, m_local_name_label
                         );

        // Each call below also resets a property to level 0 when it is unchanged, which clears
        // highlighting left by an earlier class or error.
        highlightProperty(changed_cm_status
                            ? (byte) 2
                            : (byte) 0,
                          m_cm_status_combobox, m_cm_status_label
                         );

        highlightProperty(changed_available_since_version
                            ? (byte) 2
                            : (byte) 0,
                          m_available_since_version, m_available_since_version_label
                         );

        highlightProperty(changed_deprecated_since_version
                            ? (byte) 2
                            : (byte) 0,
                          m_deprecated_since_version, m_deprecated_since_version_label
                         );

        highlightProperty(changed_documentation
                            ? (byte) 2
                            : (byte) 0,
                          m_documentation, m_documentation_label
                         );

        highlightProperty(changed_super_class
                            ? (byte) 2
                            : (byte) 0,
                          m_super_class_combobox, m_super_class_label
                         );

        highlightProperty(changed_instance_name_scheme
                            ? (byte) 2
                            : (byte) 0,
                          m_instance_name_scheme, m_instance_name_scheme_label
                         );

        highlightProperty(changed_instance_displayed_name_scheme
                            ? (byte) 2
                            : (byte) 0,
                          m_instance_displayed_name_scheme, m_instance_displayed_name_scheme_label
                         );

        highlightProperty(changed_instance_sort_key_scheme
                            ? (byte) 2
                            : (byte) 0,
                          m_instance_sort_key_scheme, m_instance_sort_key_scheme_label
                         );

        highlightProperty(changed_displayed_name
                            ? (byte) 2
                            : (byte) 0,
                          m_displayed_name, m_displayed_name_label
                         );


        // Stops here when there is no error or it belongs to another item, leaving only the
        // changed-property highlighting.
        if (erroneous_property_ids == null) {
            return;
        }
        Iterator<Byte> iterator = erroneous_property_ids.iterator();
        while (iterator.hasNext()) {
            byte property_id = iterator.next();
            // Focus goes to the property before its highlight is applied, so the highlight acts on
            // the now visible tab.
            if (show_error) {
                setFocus(property_id, error_line, error_column);
            }
            // IDs 6, 8, 9, 10, 11 and 14 have no case, so they get no error highlight, although
            // the first ID can still take focus above.
            switch (property_id) {
            case 1:
                // Keep changed highlight when overwriting with error highlight.
                highlightProperty(changed_local_name
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_local_name, m_local_name_label, show_error
                                 );
                break;
            case 2:
                highlightProperty(changed_documentation
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_documentation, m_documentation_label, show_error
                                 );
                break;
            case 3:
                highlightProperty(changed_cm_status
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_cm_status_combobox, m_cm_status_label, show_error
                                 );
                break;
            case 4:
                highlightProperty(changed_available_since_version
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_available_since_version, m_available_since_version_label, show_error
                                 );
                break;
            case 5:
                highlightProperty(changed_deprecated_since_version
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_deprecated_since_version, m_deprecated_since_version_label, show_error
                                 );
                break;
            case 7:
                highlightProperty(changed_super_class
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_super_class_combobox, m_super_class_label, show_error
                                 );
                break;
            case 13:
                highlightProperty(changed_instance_name_scheme
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_instance_name_scheme, m_instance_name_scheme_label, show_error
                                 );
                break;
            case 15:
                highlightProperty(changed_instance_displayed_name_scheme
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_instance_displayed_name_scheme, m_instance_displayed_name_scheme_label, show_error
                                 );
                break;
            case 16:
                highlightProperty(changed_instance_sort_key_scheme
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_instance_sort_key_scheme, m_instance_sort_key_scheme_label, show_error
                                 );
                break;
            case 17:
                highlightProperty(changed_displayed_name
                                    ? (byte) 3
                                    : (byte) 1,
                                  m_displayed_name, m_displayed_name_label, show_error
                                 );
                break;
            default:
                break;
            }
            // After the first ID no further property takes focus or shows the error. For example,
            // with IDs 13 then 1, the instance name scheme field gets focus and the caret, and the
            // local name is only highlighted.
            show_error = false;
        }

    }



    @Override
    public void processActionEvent(ActionEvent evt) {
        // With no class shown there is nothing to update, and the closing updatePanel is skipped
        // too.
        if (m_class == null) {
            return;
        }
        Object event_source = evt.getSource();

        // Maps the chosen label back to an item type by its position in s_categories. For example,
        // "Link class" is entry 4 and gives 70. A label that matches nothing leaves 0, and the
        // type is not changed.
        if (event_source == m_category_combobox) {
            String category_string = (String) m_category_combobox.getSelectedItem();
            int new_category = 0;
            if (category_string.equals(s_categories[0])) {
                new_category = 66;
            }
            else if (category_string.equals(s_categories[1])) {
                new_category = 67;
            }
            else if (category_string.equals(s_categories[2])) {
                new_category = 68;
            }
            else if (category_string.equals(s_categories[3])) {
                new_category = 69;
            }
            else if (category_string.equals(s_categories[4])) {
                new_category = 70;
            }
            else if (category_string.equals(s_categories[5])) {
                new_category = 71;
            }
            if (new_category != 0) {
                m_class.setItemType(new_category);
            }
        }

        else if (event_source == m_abstract_checkbox) {
            // The model is written only when the checkbox disagrees with the class, so an event
            // that repeats the stored value changes nothing.
            if (m_abstract_checkbox.isSelected() != m_class.isAbstract()) {
                m_class.setAbstract(m_abstract_checkbox.isSelected());
            }
        }

        else if (event_source == m_attribute_passing) {
            if (m_attribute_passing.isSelected() != m_class.isAttributePassing()) {
                m_class.setAttributePassing(m_attribute_passing.isSelected());
            }
        }

        else if (event_source == m_cm_status_combobox) {
            String cm_status_string = (String) m_cm_status_combobox.getSelectedItem();
            // The status name is converted back with the counterpart of the cmStatusToString call
            // used in updatePanel, and stored only when it differs.
            byte status = UtilityFunctions.cmStatusFromString(cm_status_string);
            if (status != m_class.getCMStatus()) {
                m_class.setCMStatus(status);
            }
        }

        else if (event_source == m_super_class_combobox) {
            // The option text is trimmed and reduced to a model item name by ViewUtilityFunctions
            // before lookup; an empty name clears the super class.
            String class_option = ((String) m_super_class_combobox.getSelectedItem()).trim();
            String class_name = ViewUtilityFunctions.extractModelItemNameFromOption(class_option);
            if ((class_name == null) || (class_name.isEmpty())) {
                m_class.resetSuperClass();
            }
            else {
                // Identify the class object corresponding to the selected name
                NamedModelItem item = m_class.getNamedModelItem(class_name);
                if (item != null) {
                    if (item.testItemProfileAnyOf(512L)) {
                        m_class.setSuperClass((Class) item);
                    }
                    else if (item.getItemType() == ModelItem.ITEM_TYPE_TYPEDEF) {
                        m_class.setSuperClass((TypeDef) item);
                    }
                    else {
                        // The selected name does not belong to a class;
                        // keep it as a plain reference name.
                        m_class.setSuperClassRef(class_name);
                    }
                }
                else {
                    // No item with this name; keep it as a plain reference name.
                    m_class.setSuperClassRef(class_name);
                }
            }
        }

        // class selection for superclass
        else if (event_source == m_mi_super_class_selection_dialog) {
            // The current combobox text becomes the dialog's starting selection; a null selection
            // is replaced by the empty string first.
            String current_value =
                (String) m_super_class_combobox.getSelectedItem();
            if (current_value == null) {
                current_value = "";
            }
            NamedTypeReference old_selection = new NamedTypeReference(current_value);
            // display returns after the user closes the dialog, because its choice is read right
            // after. In read-only mode it is opened with editing off.
            m_class_selection_dialog.display(old_selection, m_editable);
            byte selection_option = m_class_selection_dialog.getOption();
            // Only option 1 takes over the selected name; any other result leaves the super class
            // untouched.
            if (selection_option == 1) {
                String new_value = m_class_selection_dialog.getSelectedOption();
                // The combobox's own action event is dropped while this action runs, so the
                // branch above that resolves the name and stores the super class is run here.
                m_super_class_combobox.setSelectedItem(new_value);
                processActionEvent(new ActionEvent(m_super_class_combobox, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        else if (event_source == m_mi_super_class_change_to_absolute_name) {
            // Both representation items act only through the class; updatePanel below then shows
            // the rewritten name.
            m_class.changeSuperClassNameRepresentation(true);
        }

        else if (event_source == m_mi_super_class_change_to_relative_name) {
            m_class.changeSuperClassNameRepresentation(false);
        }

        else if (event_source == m_show_inherited_symbols_checkbox) {
            // The new state is applied by updatePanel() below.
        }

        else if (event_source == m_show_pending_symbols_checkbox) {
            // The new state is applied by updatePanel() below.
        }

        else if (event_source == m_sort_symbols_by_local_name_checkbox) {
            // Reload the symbols table and sort it according to the state.
            m_symbol_table_controller.loadSymbols(m_class, m_sort_symbols_by_local_name_checkbox.isSelected());
        }

        else if (event_source == m_enable_relative_id_checkbox) {
            // The checkbox state is written on every event, without comparing it with the class
            // first.
            m_class.enableRelativeID(m_enable_relative_id_checkbox.isSelected());
        }

        else {
            // Sources not handled here skip the refresh.
            return;
        }

        // One refresh for all handled sources; it also applies the two display-only checkboxes
        // above.
        updatePanel();
    }


    /**
     * Key events are routed through processKeyTypedEvent so that a RuntimeException goes to the
     * service provider instead of into the event dispatch.
     */
    @Override
    public void keyTyped(KeyEvent evt) {
        try {
            processKeyTypedEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }



    /**
     * Only the local name field filters typed characters through blockIllegalNameCharacter; keys
     * from the other registered fields pass through unchanged.
     */
    private void processKeyTypedEvent(KeyEvent evt) {
        if (evt.getSource() == m_local_name) {
            blockIllegalNameCharacter(evt);
        }
    }


    @Override
    public void focusGained(FocusEvent evt) {
        try {
            processFocusGainedEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }


    /**
     * Every source registered with this listener is a Component, so the cast holds; the value is
     * what syncBackChanges later checks.
     */
    private void processFocusGainedEvent(FocusEvent evt) {
        Object event_source = evt.getSource();
        m_component_with_focus = (Component) event_source;
    }


    @Override
    public void focusLost(FocusEvent evt) {
        try {
            processFocusLostEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }


    /**
     * Commits the field that lost focus into the class and refreshes the panel. Trimming applies
     * to every text field except documentation, which is stored as typed.
     */
    private void processFocusLostEvent(FocusEvent evt) {
        // Cleared before the class check, so a later syncBackChanges does not replay this field
        // even when nothing was stored.
        m_component_with_focus = null;
        // As in processActionEvent, focus loss while no class is shown is ignored.
        if (m_class == null) {
            return;
        }
        Object event_source = evt.getSource();

        if (event_source == m_local_name) {
            // The name goes through changeTypeName with the main window, not through a plain
            // setter.
            changeTypeName(m_class, m_local_name, getMainWindow());
        }

        else if (event_source == m_available_since_version) {
            m_class.setAvailableSinceVersion(m_available_since_version
                                                 .getText()
                                                 .trim()
                                            );
        }

        else if (event_source == m_deprecated_since_version) {
            m_class.setDeprecatedSinceVersion(m_deprecated_since_version
                                                  .getText()
                                                  .trim()
                                             );
        }

        else if (event_source == m_documentation) {
            m_class.setDocumentation(m_documentation.getText());
        }

        else if (event_source == m_adopted_class_table) {
            // Adopted classes are saved through the controller, which holds the table's rows.
            m_adopted_class_table_controller.saveAdoptedClasses(m_class);
        }

        else if (event_source == m_instance_name_scheme) {
            m_class.setInstanceNameScheme(m_instance_name_scheme.getText().trim());
        }

        else if (event_source == m_instance_displayed_name_scheme) {
            m_class.setInstanceDisplayedNameScheme(m_instance_displayed_name_scheme.getText().trim());
        }

        else if (event_source == m_instance_sort_key_scheme) {
            m_class.setInstanceSortKeyScheme(m_instance_sort_key_scheme.getText().trim());
        }

        else if (event_source == m_displayed_name) {
            m_class.setDisplayedName(m_displayed_name.getText().trim());
        }

        else {
            // Unknown sources skip the refresh, like the final branch in processActionEvent.
            return;
        }

        updatePanel();
    }



    /**
     * Tab changes are handled through processStateChangedEvent, with the same exception routing as
     * the other listeners.
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        try {
            processStateChangedEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }


    private void processStateChangedEvent(ChangeEvent evt) {
        // Every tab added in init is a JPanel, so this cast holds.
        JPanel active_panel = (JPanel) m_tabbed_pane.getSelectedComponent();
    }



    /**
     * Click, press and release all go to checkPopupMenu, because isPopupTrigger reports the
     * trigger on different mouse events depending on the platform.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        try {
            processMouseClickedEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }


    private void processMouseClickedEvent(MouseEvent evt) {
        checkPopupMenu(evt);
    }


    /**
     * Entering and leaving the component needs no handling.
     */
    @Override
    public void mouseEntered(MouseEvent evt) {
    }


    @Override
    public void mouseExited(MouseEvent evt) {
    }


    @Override
    public void mousePressed(MouseEvent evt) {
        try {
            processMousePressedEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }


    private void processMousePressedEvent(MouseEvent evt) {
        checkPopupMenu(evt);
    }


    @Override
    public void mouseReleased(MouseEvent evt) {
        try {
            processMouseReleasedEvent(evt);
        }
        catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, evt);
        }
    }


    private void processMouseReleasedEvent(MouseEvent evt) {
        checkPopupMenu(evt);
    }



    /**
     * Opens the super-class popup when the event is a popup trigger over the combobox's text
     * editor; clicks on any other listened component open nothing.
     */
    private void checkPopupMenu(MouseEvent evt) {
        if (!(evt.isPopupTrigger())) {
            return;
        }
        JPopupMenu popup_menu = null;

        if (evt.getSource() == m_super_class_combobox_editor_component) {
            // The menu is built on first use and reused later, so its item fields stay null until
            // then.
            if (m_super_class_popup_menu == null) {
                m_super_class_popup_menu = createSuperClassPopupMenu();
            }
            popup_menu = m_super_class_popup_menu;
            // Item enablement is recomputed before every showing, because editing mode and the
            // super-class name can change between popups.
            updateSuperClassPopupMenu();
        }

        if (popup_menu != null) {
            // Shown at the mouse position, relative to the component that received the click.
            popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }



    private Vector<String> getSuperClassOptions() {
        // Always empty; the real options are added to the combobox by updatePanel.
        return new Vector<String>();
    }



    /**
     * Enables the popup items for the current state. The selection dialog follows m_editable, and
     * at most one of the two name-form items is enabled. For example, in editing mode with an
     * absolute qualified name, only "Change to relative qualified name" is enabled. With an empty
     * name, both are disabled.
     */
    private void updateSuperClassPopupMenu() {
        boolean editable = m_editable;
        boolean change_to_absolute_enabled = m_editable;
        boolean change_to_relative_enabled = m_editable;

        // Reads the class directly, so it depends on a class being shown when the popup opens.
        String super_class_reference_name = m_class.getReferredSuperClassName();
        if ((super_class_reference_name == null) || (super_class_reference_name.isEmpty())) {
            change_to_absolute_enabled = false;
            change_to_relative_enabled = false;
        }
        else {
            if (UtilityFunctions.isNamespaceQualifiedNameAbsolute(super_class_reference_name)) {
                change_to_absolute_enabled = false;
            }
            else {
                change_to_relative_enabled = false;
            }
        }

        m_mi_super_class_selection_dialog.setEnabled(editable);
        m_mi_super_class_change_to_absolute_name.setEnabled(change_to_absolute_enabled);
        m_mi_super_class_change_to_relative_name.setEnabled(change_to_relative_enabled);
    }



    /**
     * Builds the three super-class menu items, each sending its action to processActionEvent,
     * which matches them by identity.
     */
    private JPopupMenu createSuperClassPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        m_mi_super_class_selection_dialog = new JMenuItem("Open class selection dialog");
        m_mi_super_class_selection_dialog.addActionListener(this);
        menu.add(m_mi_super_class_selection_dialog);
        m_mi_super_class_change_to_absolute_name = new JMenuItem("Change to absolute qualified name");
        m_mi_super_class_change_to_absolute_name.addActionListener(this);
        menu.add(m_mi_super_class_change_to_absolute_name);
        m_mi_super_class_change_to_relative_name = new JMenuItem("Change to relative qualified name");
        m_mi_super_class_change_to_relative_name.addActionListener(this);
        menu.add(m_mi_super_class_change_to_relative_name);

        return menu;
    }



    @Override
    public void showMainPane() {
        // Brings the General tab to the front.
        m_tabbed_pane.setSelectedComponent(m_general_sub_panel);
    }



    /**
     * Picks a 24-pixel icon by validation state: 1 gives "invalid", 2 "valid_unknown", 3
     * "valid_valid", and any other value, including 0 when no class is shown, gives "unknown".
     */
    private Icon getValidationStateIcon(byte validation_state) {
        ResourceLoader resource_loader = getResourceLoader();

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
