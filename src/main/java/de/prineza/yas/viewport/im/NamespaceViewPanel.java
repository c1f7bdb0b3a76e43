package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.Namespace;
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
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A <code>NamespaceViewPanel</code> displays and edits properties of a single
 * namespace.
 * 
 * <p> The panel is divided into 3 sub panels. All of them are displayed within
 * tabs.
 *
 * <p> The first sub panel is the "general" sub panel which can be used for the
 * edition of the namespace's local name and of its documentation. It also
 * displays the namespace's full name.
 *
 * <p> The second sub panel is named the "symbols" panel. It is used to display
 * the symbols of the namespace and, optionally, its pending symbols. An
 * edition is not intended to be performed within this panel.
 *
 * <p> The third sub panel is the "view" panel. It is able to edit visual
 * properties of the namespace like the namespace's displayed name.
 *
 * @see Namespace 
 * @see ModelEditorComponent
 */
class NamespaceViewPanel extends ItemViewPanel implements FocusListener {
    /**
     * The model editor the panel belongs to. The editor is necessary for
     * the delegation of certain actions to it.
     *
     * @see ModelEditorComponent
     */
    private ModelEditorComponent m_model_editor_component;
    /**
     * The namespace the panel displays. If set to <code>null</code> no
     * namespace is displayed.
     */
    private Namespace m_namespace = null;
    /**
     * The validation error that is currently highlighted by the panel.
     * If no validation error is highlighted the member is set to
     * <code>null</code>.
     */
    private ValidationError m_current_validation_error = null;
    /**
     * <code>true</code> if the user is allowed to edit the namespace's
     * properties.
     *
     * @see #setEditable(boolean)
     */
    private boolean m_editable = false;
    /**
     * The tabbed pane. It displays the 3 sub panels as specified above.
     */
    private JTabbedPane m_tabbed_pane;
    /**
     * The sub panel for the display and edition of general properties.
     */
    private JPanel m_general_sub_panel;
    /**
     * The sub panel for the display of the namespace's defined symbols.
     */
    private JPanel m_symbols_sub_panel;
    /**
     * The sub panel for the edition of view relevant properties.
     */
    private JPanel m_view_sub_panel;
    /**
     * Label that displays a coloured icon indicating the item's
     * validation state.
     *
     * @see ValidationError
     */
    private JLabel m_validation_state_label;
    /**
     * The locale name label displays the hint "Local name".
     */
    private JLabel m_local_name_label;
    /**
     * The documentation label displays the hint "Documentation".
     */
    private JLabel m_documentation_label;
    /**
     * The displayed name label displays the hint "Displayed name".
     */
    private JLabel m_displayed_name_label;
    /**
     * The local name of the namespace is edited within this input field.
     */
    private JTextField m_local_name;
    /**
     * The full name of the namespace is displayed within this field.
     */
    private JTextField m_full_name;
    /**
     * The documentation of the namespace is edited within this text
     * area.
     */
    private JTextArea m_documentation;
    /**
     * Checkbox to toggle the display of pending symbols.
     */
    private JCheckBox m_show_pending_symbols_checkbox;
    /**
     * Checkbox to toggle that listed symbols are sorted basing on their local
     * names.
     */
    private JCheckBox m_sort_symbols_by_local_name_checkbox;
    /**
     * Label that displays the hint "Defined symbols" indicating that a table
     * with symbols follows.
     */
    private JLabel m_symbols_label;
    /**
     * Reference to the table that is displayed on the symbols sub panel.
     */
    private JTable m_symbol_table;
    /**
     * The controller of the symbol table. It is used to load symbols into
     * the table.
     *
     * @see #m_symbol_table
     * @see SymbolTable
     */
    private SymbolTable m_symbol_table_controller;
    /**
     * The scroll pane which contains the symbol table.
     *
     * @see #m_symbol_table
     * @see #m_symbol_table_controller
     * @see SymbolTable
     */
    private JScrollPane m_symbol_table_scrollpane;
    /**
     * The displayed name of the namespace is edited within this input field.
     */
    private JTextField m_displayed_name;
    /**
     * Keeps track of the component that currently has the input focus.
     */
    private Component m_component_with_focus;

    /**
     * Constructs a namespace panel.
     *
     * @param msp the MainServiceProvider.
     * @param mec the model editor the panel belongs to.
     */
    NamespaceViewPanel(MainServiceProvider msp, ModelEditorComponent mec) {
        // The superclass must be constructed before actions can be disabled or widgets created,
        // since the panel registers itself as a listener on them.
        super(msp);

        // Actions stay disabled while widgets are built so that listeners fired during
        // construction do not reach a panel whose fields are still null.
        enableActions(false);

        m_model_editor_component = mec;

        // The editor must be stored before init() runs, because the general sub panel asks it
        // whether validation status icons are enabled and the symbol table controller receives it.
        init();

        // Actions are switched on only after every widget exists, so later events always find
        // fully initialised fields.
        enableActions(true);
    }

    /**
     * Creates the graphical user interface.
     */
    private void init() {
        setLayout(new BorderLayout());

        // The sub panels must be built before the tabbed pane is created, because addTab needs the
        // finished panels; the tab order here decides which tab is shown first.
        initGeneralSubPanel();
        initSymbolsSubPanel();
        initViewSubPanel();

        // Create tabbed pane that contains sub panels
        m_tabbed_pane = new JTabbedPane();
        m_tabbed_pane.addTab("General", m_general_sub_panel);
        m_tabbed_pane.addTab("Symbols", m_symbols_sub_panel);
        m_tabbed_pane.addTab("View", m_view_sub_panel);
        add(BorderLayout.CENTER, m_tabbed_pane);
    }

    /**
     * Creates and initialises the general sub panel.
     *
     * @see #m_general_sub_panel
     */
    private void initGeneralSubPanel() {
        m_general_sub_panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        m_general_sub_panel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();

        // Reset gridx and gridy since they will be increased later.
        constraints.gridx = -1;
        // Starting at -1 lets the first gridy++ place the first row at 0, so every row below can
        // be added with the same increment.
        constraints.gridy = -1;
        // The validation state label has to be initialised since some
        // actions may edit its state.
        m_validation_state_label = new JLabel();
        // Show the label only if validation status icons are enabled in
        // the model editor.
        m_validation_state_label.setVisible(
                m_model_editor_component.isValidationStatusIconEnabled());
        // The validation label sits in column 3 of the first row, to the right of the category
        // field, which shares this row because gridy is not increased for it.
        constraints.gridx = 3;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_validation_state_label, constraints);
        m_general_sub_panel.add(m_validation_state_label);

        // Display of the namespace's category.
        JLabel category = new JLabel("Category: ");
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(category, constraints);
        m_general_sub_panel.add(category);
        // The category field is read-only and always shows "Namespace", since this panel only
        // handles namespaces.
        JTextField category_name_field = createTextField("Namespace");
        category_name_field.setEditable(false);
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(category_name_field, constraints);
        m_general_sub_panel.add(category_name_field);

        // Display of the namespace's local name. The panel also allows the
        // edition of the local name.
        m_local_name_label = new JLabel("Local name: ");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_local_name_label, constraints);
        m_general_sub_panel.add(m_local_name_label);
        m_local_name = createTextField(20);
        // Every editable field starts read-only; updatePanel() makes it editable only when a
        // namespace is set and the panel is editable.
        m_local_name.setEditable(false);
        // The focus listener records the field being edited so that syncBackChanges() can commit
        // pending text, and focus loss writes the value into the namespace.
        m_local_name.addFocusListener(this);
        // Key events go to keyTyped(), which filters characters typed into the local name field.
        m_local_name.addKeyListener(this);
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.VERTICAL;
        layout.setConstraints(m_local_name, constraints);
        m_general_sub_panel.add(m_local_name);

        // Display of the namespace's full name.
        JLabel full_name_label = new JLabel("Full name: ");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(full_name_label, constraints);
        m_general_sub_panel.add(full_name_label);
        // The full name is derived from the namespace and cannot be edited, so no listeners are
        // registered on this field.
        m_full_name = createTextField(40);
        m_full_name.setEditable(false);
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.VERTICAL;
        layout.setConstraints(m_full_name, constraints);
        m_general_sub_panel.add(m_full_name);

        // Display and edition of the namespace's documentation.
        m_documentation_label = new JLabel("Documentation: ");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_documentation_label, constraints);
        m_general_sub_panel.add(m_documentation_label);
        m_documentation = new JTextArea();
        m_documentation.setEditable(false);
        m_documentation.addFocusListener(this);
        m_documentation.addKeyListener(this);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        // The documentation area spans two columns and two rows and takes all the extra weight, so
        // it absorbs any free space in the panel.
        constraints.gridheight = 2;
        constraints.weightx = 100.0;
        constraints.weighty = 100.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        JScrollPane scrollpane = new JScrollPane(m_documentation);
        layout.setConstraints(scrollpane, constraints);
        m_general_sub_panel.add(scrollpane);
    }

    /**
     * Creates and initialises the symbols sub panel.
     *
     * @see #m_symbols_sub_panel
     * @see #m_show_pending_symbols_checkbox
     * @see #m_sort_symbols_by_local_name_checkbox
     * @see #m_symbols_label
     * @see #m_symbol_table
     * @see #m_symbol_table_controller
     * @see SymbolTable
     */
    private void initSymbolsSubPanel() {
        m_symbols_sub_panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        m_symbols_sub_panel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();

        // Reset gridx and gridy since they will be increased later.
        constraints.gridx = -1;
        constraints.gridy = -1;

        // Display of <code>"Show pending symbols"</code> checkbox. It is
        // disabled as  default since currently no namespace can be displayed.
        m_show_pending_symbols_checkbox = new JCheckBox("Show pending symbols");
        m_show_pending_symbols_checkbox.setSelected(false);
        // The checkbox starts disabled because there is no namespace yet; updatePanel() enables it
        // only when the namespace has pending symbols.
        m_show_pending_symbols_checkbox.setEnabled(false);
        m_show_pending_symbols_checkbox.addActionListener(this);
        constraints.gridx = 1;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_show_pending_symbols_checkbox, constraints);
        m_symbols_sub_panel.add(m_show_pending_symbols_checkbox);

        // Display of <code>"Sort symbols by local name"</code> checkbox. It is
        // enabled and not selected as default.
        m_sort_symbols_by_local_name_checkbox
                = new JCheckBox("Sort symbols by local name");
        m_sort_symbols_by_local_name_checkbox.setSelected(false);
        m_sort_symbols_by_local_name_checkbox.setEnabled(true);
        m_sort_symbols_by_local_name_checkbox.addActionListener(this);
        constraints.gridx = 1;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(
                m_sort_symbols_by_local_name_checkbox, constraints);
        m_symbols_sub_panel.add(m_sort_symbols_by_local_name_checkbox);

        // Display of <code>"Defined symbols:"</code> hint label.
        m_symbols_label = new JLabel("Defined symbols: ");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_symbols_label, constraints);
        m_symbols_sub_panel.add(m_symbols_label);

        // Display of symbols in a table. An automatically created and
        // configured scroll pane is used to enclose the table. The entries
        // of the table are configured by a newly created symbol table
        // controller. Currently <code>null</code> is set as namespace but
        // this will be changed when an actual namespace is displayed.
        // Thus currently nothing is displayed.
        m_symbol_table_controller = new SymbolTable(
                getMainServiceProvider(), m_model_editor_component, m_namespace);
        m_symbol_table = m_symbol_table_controller.getTable();
        m_symbol_table_scrollpane = new JScrollPane(m_symbol_table);
        // gridy is not increased, so the table shares the row of the "Defined symbols" label and
        // sits in column 1 next to it.
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100.0;
        constraints.weighty = 100.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(m_symbol_table_scrollpane, constraints);
        m_symbols_sub_panel.add(m_symbol_table_scrollpane);

        // Creation of a special panel that fills the remaining space.
        JPanel remaining_space_fill_panel = new JPanel();
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.VERTICAL;
        layout.setConstraints(remaining_space_fill_panel, constraints);
        m_symbols_sub_panel.add(remaining_space_fill_panel);
    }

    /**
     * Creates and initialises the view sub panel.
     *
     * @see #m_view_sub_panel
     * @see #m_displayed_name_label
     * @see #m_displayed_name
     */
    private void initViewSubPanel() {
        m_view_sub_panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        m_view_sub_panel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();

        // Reset gridx and gridy since they will be increased later.
        constraints.gridx = -1;
        constraints.gridy = -1;

        // Display of the namespace's displayed name. The panel also allows
        // the edition of the displayed name.
        m_displayed_name_label = new JLabel("Displayed name: ");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_displayed_name_label, constraints);
        m_view_sub_panel.add(m_displayed_name_label);
        // A width of one column is enough because HORIZONTAL fill with weightx 1.0 stretches the
        // field to the panel width.
        m_displayed_name = createTextField(1);
        m_displayed_name.setEditable(false);
        m_displayed_name.addFocusListener(this);
        m_displayed_name.addKeyListener(this);
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_displayed_name, constraints);
        m_view_sub_panel.add(m_displayed_name);
    }

    @Override
    ModelItem getModelItem() {
        return m_namespace;
    }

    @Override
    void setModelItem(ModelItem item) {
        // The item must be a Namespace; any other ModelItem type causes a ClassCastException.
        setNamespace((Namespace) item);
    }

    /**
     * Sets the namespace to be displayed by this namespace panel.
     *
     * @param namespace the namespace to be displayed by this namespace panel.
     */
    void setNamespace(Namespace namespace) {
        // Setting the namespace always refreshes the panel, even when the same namespace is set
        // again.
        m_namespace = namespace;

        updatePanel();
    }

    @Override
    void updatePanel() {
        // Disabling of event processing on namespace panel. This is necessary
        // since this update method may be called by event processing methods
        // of the namespace panel and since otherwise these methods might be
        // infinitely recursively called.
        enableActions(false);

        // Declaration and default initialisation of variables to be used
        // as displayed values on the panel.
        byte validation_state = 0;
        String name = null;
        String full_name = null;
        String documentation = null;
        String displayed_name = "";

        // Declaration and definition of the variable controlling whether
        // widged of this panel can be edited. This variable is only true
        // when the namespace is not <code>null</code> and when the panel
        // is set editable.
        boolean editable_local_flag = m_editable;
        // If no namespace is displayed the panel is not made editable.
        // Otherwise the courrent namespace is supplied for further
        // processing.
        if (m_namespace == null) {
            editable_local_flag = false;
        } else {
            // In the case that the namespace does exist the additional
            // information required to update the panel is fetched from
            // the namespace.
            validation_state = m_namespace.getValidationState();
            name = m_namespace.getLocalName();
            full_name = m_namespace.getFullName();
            documentation = m_namespace.getDocumentation();
            displayed_name = m_namespace.getDisplayedName();
        }

        // Update of the shown properties of the namespace.
        m_validation_state_label.setIcon(getValidationStateIcon(validation_state));
        m_local_name.setText((name == null) ? "" : name);
        m_full_name.setText((full_name == null) ? "" : full_name);
        m_documentation.setText((documentation == null) ? "" : documentation);
        // Symbols are reloaded with the current sort setting on every update, also when
        // m_namespace is null, which empties the table.
        m_symbol_table_controller.loadSymbols(m_namespace,
                m_sort_symbols_by_local_name_checkbox.isSelected());
        m_symbol_table_controller.updatePanel(
                false, m_show_pending_symbols_checkbox.isSelected());
        m_displayed_name.setText(
                (displayed_name == null) ? "" : displayed_name);

        // Setting of the namespace's editability.
        m_local_name.setEditable(editable_local_flag);
        m_documentation.setEditable(editable_local_flag);
        m_displayed_name.setEditable(editable_local_flag);

        // Update of correctly and incorrectly edited properties.
        highlightProperties(false);

        // Activation and selection of checkbox only if there are pending
        // symbols on the namespace:
        if ((m_namespace == null) ||
                (m_namespace.getPendingSymbols().isEmpty())) {
            m_show_pending_symbols_checkbox.setEnabled(false);
            m_show_pending_symbols_checkbox.setSelected(false);
        } else {
            m_show_pending_symbols_checkbox.setEnabled(true);
        }

        // Enabling of event processingt on namespace panel.
        enableActions(true);
    }

    @Override
    void setEditable(boolean flag) {
        // Setting the same value again is ignored, which avoids an extra refresh.
        if (m_editable != flag) {
            m_editable = flag;

            updatePanel();
        }
    }

    @Override
    void setFocus(int focus_id) {
        Component component = null;
        JPanel sub_panel = null;

        // The focus IDs match the property IDs that highlightProperties() uses: 1 local name, 2
        // documentation, 8 displayed name; 6 selects the symbol table. Other IDs do nothing.
        switch (focus_id) {
            case 1:
                // Local name
                component = m_local_name;
                sub_panel = m_general_sub_panel;
                break;
            case 2:
                // Documentation
                component = m_documentation;
                sub_panel = m_general_sub_panel;
                break;
            case 6:
                // Symbols
                component = m_symbol_table;
                sub_panel = m_symbols_sub_panel;
                break;
            case 8:
                // Displayed name
                component = m_displayed_name;
                sub_panel = m_view_sub_panel;
                break;
            default:
        }

        // The tab must be selected before focus is requested, because a component on a hidden tab
        // cannot take focus.
        if (sub_panel != null) {
            m_tabbed_pane.setSelectedComponent(sub_panel);
        }
        if (component != null) {
            component.requestFocusInWindow();
        }
    }

    @Override
    boolean syncBackChanges() {
        // Check whether the user is currently editing the namespace name,
        // documentation or displayed name. If this is the case then the
        // method has to simulate a focus lost event being sent to the
        // currently edited component, which is tracked by
        // m_component_with_focus.
        if (m_component_with_focus == null) {
            return true;
        } else if (m_component_with_focus == m_local_name) {
            processFocusLostEvent(
                    new FocusEvent(m_local_name, FocusEvent.FOCUS_LOST));
        } else if (m_component_with_focus == m_documentation) {
            processFocusLostEvent(
                    new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST));
        } else if (m_component_with_focus == m_displayed_name) {
            processFocusLostEvent(
                    new FocusEvent(m_displayed_name, FocusEvent.FOCUS_LOST));
        }
        return true;
    }

    @Override
    void highlightValidationError(ValidationError ve) {
        m_current_validation_error = ve;

        highlightProperties(true);
    }

    /**
     * Updates the colours of properties displayed on this namespace view
     * panel:
     * <ul>
     * <li/> If a property is incorrectly edited the according component
     * is made visible when <code>only_once==true</code> since otherwise
     * there might be a flickering each time the panel is updated.
     * <li/> If a property has been changed an "edited" colour is displayed.
     * <li/> If a property has not been edited a default colour is displayed.
     * </ul>
     *
     * @param only_once only if <code>true</code> the updating of the
     * validity display of the namespace is not allowed to cause major visual
     * changes of the panel. To be more exact the namespace property that
     * was incorrectly edited before is only highlighted when
     * <code>only_once == true</code>.
     *
     * @see #setFocus(int)
     * @see ItemViewPanel#setFocus(int)
     * @see ItemViewPanel#focusGained(FocusEvent)
     */
    private void highlightProperties(boolean only_once) {
        // Check if a namespace is currently displayed since if it is not
        // displayed nothing can be done (to be more exact no colour has to
        // be set).
        if (m_namespace == null) {
            return;
        }

        // Errors are only taken into account when the highlighted validation error refers to this
        // namespace; errors for other items leave every field in its plain or edited colour.
        Iterable errors = null;
        if ((m_current_validation_error != null) &&
                (m_current_validation_error.getModelItem() == m_namespace)) {
            errors = m_current_validation_error.getPropertyIDs();
        }

        // The changed status of each property is received once and used by
        // the processing of all errors.
        boolean local_name_changed = m_namespace.isPropertyChanged((byte) 1);
        boolean documentation_changed = m_namespace.isPropertyChanged((byte) 2);
        boolean displayed_name_changed = m_namespace.isPropertyChanged((byte) 8);

        // The state is 0 for an unchanged field and 2 for an edited one; fields with errors are
        // overwritten below with 1 for unchanged and 3 for edited.
        highlightProperty(local_name_changed ? (byte) 2 : (byte) 0,
                m_local_name, m_local_name_label);
        highlightProperty(documentation_changed ? (byte) 2 : (byte) 0,
                m_documentation, m_documentation_label);
        highlightProperty(displayed_name_changed ? (byte) 2 : (byte) 0,
                m_displayed_name, m_displayed_name_label);

        if (errors == null) {
            return;
        }
        Iterator iterator = errors.iterator();
        while (iterator.hasNext()) {
            // Property IDs of the validation error: 1 = local name,
            // 2 = documentation, 8 = displayed name.
            switch ((Byte) iterator.next()) {
                case 1:
                    highlightProperty(
                            local_name_changed ? (byte) 3 : (byte) 1,
                            m_local_name, m_local_name_label, only_once);
                    break;
                case 2:
                    highlightProperty(
                            documentation_changed ? (byte) 3 : (byte) 1,
                            m_documentation, m_documentation_label, only_once);
                    break;
                case 8:
                    highlightProperty(
                            displayed_name_changed ? (byte) 3 : (byte) 1,
                            m_displayed_name, m_displayed_name_label, only_once);
                    break;
                default:
            }
            // Only the first erroneous property may be brought into view; every later one is only
            // recoloured.
            only_once = false;
        }
    }

    @Override
    public void processActionEvent(ActionEvent event) {
        // Without a namespace the checkboxes cannot change anything, so their events are ignored.
        if (m_namespace == null) {
            return;
        }
        Object source = event.getSource();

        if (source == m_show_pending_symbols_checkbox) {
            // Nothing to be done since the call of updatePanel() will
            // automatically update the widgets of the panel according to the
            // status of the checkbox.
        } else if (source == m_sort_symbols_by_local_name_checkbox) {
            // Change of displayed symbol sorting.
            m_symbol_table_controller.loadSymbols(m_namespace,
                    m_sort_symbols_by_local_name_checkbox.isSelected());
        } else {
            return;
        }
        // updatePanel() reads the pending-symbols checkbox again, which is how toggling that
        // checkbox takes effect.
        updatePanel();
    }

    @Override
    public void keyTyped(KeyEvent event) {
        try {
            processKeyTypedEvent(event);
        } catch (RuntimeException e) {
            // Runtime exceptions are passed to the service provider instead of escaping into the
            // AWT event thread.
            getMainServiceProvider().processUnhandledException(e, event);
        }
    }

    /**
     * Processes key typed events on this panel.
     *
     * @param event the key typed event.
     */
    private void processKeyTypedEvent(KeyEvent event) {
        if (event.getSource() == m_local_name) {
            // Action for usual character entries.
            blockIllegalNameCharacter(event);
        }
    }

    @Override
    public void focusGained(FocusEvent event) {
        try {
            processFocusGainedEvent(event);
        } catch (RuntimeException e) {
            getMainServiceProvider().processUnhandledException(e, event);
        }
    }

    /**
     * Processes focus gained events on this panel.
     *
     * @param event the focus gained event.
     */
    private void processFocusGainedEvent(FocusEvent event) {
        m_component_with_focus = (Component) event.getSource();
    }

    @Override
    public void focusLost(FocusEvent event) {
        try {
            processFocusLostEvent(event);
        } catch (RuntimeException e) {
            getMainServiceProvider().processUnhandledException(e, event);
        }
    }

    /**
     * Processes focus lost events on this panel.
     *
     * @param event the focus lost event.
     */
    private void processFocusLostEvent(FocusEvent event) {
        // The tracker is cleared first, so an exception thrown while committing the value cannot
        // leave a stale component for syncBackChanges().
        m_component_with_focus = null;

        Object source = event.getSource();

        // Check whether the event was caused by the namespace name
        // input field.
        if (source == m_local_name) {
            // The new namespace name is retrieved and may now be processed.
            changeItemName(m_namespace, m_local_name, getMainWindow());
        } else if (source == m_documentation) {
            m_namespace.setDocumentation(m_documentation.getText());
        } else if (source == m_displayed_name) {
            // The displayed name is trimmed, but the documentation is stored exactly as typed.
            m_namespace.setDisplayedName(m_displayed_name.getText().trim());
        } else {
            // Return without provoking a panel update since the event did
            // not concern an editable component of this panel.
            return;
        }
        updatePanel();
    }

    /**
     * Returns a coloured icon indicating the item's validation state.
     * 
     * @param validation_state the item's validation state.
     * @return a coloured icon indicating the item's validation state.
     *
     * @see ModelItem#getValidationState()
     */
    private Icon getValidationStateIcon(byte validation_state) {
        ResourceLoader rl = getResourceLoader();
        // State 1 is invalid, 2 is valid with unknown status, and 3 is valid. Any other value,
        // including 0 when no namespace is shown, gets the "unknown" icon at size 24.
        switch (validation_state) {
            case 1:
                return rl.getIcon("invalid", 24);
            case 2:
                return rl.getIcon("valid_unknown", 24);
            case 3:
                return rl.getIcon("valid_valid", 24);
            default:
                return rl.getIcon("unknown", 24);
        }
    }
}
