package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.DataFootprint;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.InstanceChangedEvent;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.ObjectSpaceListener;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.testdatagen.TestDataGenerator;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.module.ObjectDataHttpLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/* instance tree view */

class InstanceTreeView extends JPanel
    implements ActionListener, ObjectSpaceListener, MouseListener, TreeExpansionListener, TreeSelectionListener {

    /* references to other objects */

    private final MainServiceProvider m_main_services;

    private final ObjectSpaceEditorComponent m_editor_component;

    private final ViewPreferences m_view_preferences;

    /* read/write flag (whether editing and/or creating data is enabled) */

    private boolean m_editable = false;

    /* tree view (part of the panel) */

    private final JTree m_tree_view;
    private final TreeSelectionModel m_selection_model;
    private final DefaultTreeModel m_tree_model;

    /* the "real" root node (the root node of the fully expanded (concrete) part of the tree) */

    private final InstanceTreeViewSchemaNode m_real_root_node;

    /* data */

    private final ObjectSpace m_object_space;

    /* selected view nodes */

    private Set<InstanceTreeViewNode> m_selected_view_nodes = new HashSet<>(); // (multiple selection)

    private InstanceTreeViewNode m_selected_view_node = null;

    /* event enabling flags */

    private boolean m_tree_expansion_events_enabled = true; // (if false, tree expansion events are ignored)
    private boolean m_tree_selection_events_enabled = true; // (if false, processTreeSelectionEvent() does nothing)
    private boolean m_object_space_events_enabled = true;  // (if false, object-space events are ignored)

    /* HTTP-loading flags */

    private boolean m_instance_created_event_queueing_enabled = false;

    private Vector<Instance> m_instance_created_event_queue = new Vector<>();

    /* actual popup menu (or null if none is currently displayed) */

    private JPopupMenu m_popup_menu = null;

    /* view preferences */

    // general:
    private boolean m_general_show_schema_item_displayed_names = true;

    // class selection:
    private boolean m_class_selection_show = true;

    // instance selection:
    private boolean m_instance_selection_show_namespaces = true;
    private boolean m_instance_selection_namespaces_flat_sequence = false;
    private boolean m_instance_selection_namespaces_qualified_names = false;
    private boolean m_instance_selection_show_classes = true;
    private boolean m_instance_selection_show_derived_classes = true;
    private boolean m_instance_selection_classes_qualified_names = false;
    private boolean m_instance_selection_show_instance_displayed_names = true;

    /* instance selection save/restore members */

    private Instance m_temporarily_removed_selected_instance = null;
    private TreePath m_temporarily_removed_selected_instance_path = null;

    /* constructor */

    InstanceTreeView(MainServiceProvider main_services, ObjectSpaceEditorComponent editor_component,
        ObjectSpace object_space, ViewPreferences view_preferences) {

        // store main service provider and editor component:

        m_main_services = main_services;
        m_editor_component = editor_component;

        // store object space, view preferences:

        m_object_space = object_space;
        m_view_preferences = view_preferences;

        // create "real" root node:

        m_real_root_node = new InstanceTreeViewSchemaNode(m_object_space.getSchema(), m_view_preferences);

        // create tree model, tree view (currently without a model), selection model:

        m_tree_model = new DefaultTreeModel(null);
        m_tree_view = new JTree();
        m_selection_model = m_tree_view.getSelectionModel();

        // register object-space listener:

        m_object_space.addObjectSpaceListener(this);

        // initialize view settings from view preferences:

        initViewSettings();

        // initialize panel:

        initPanel();

    }

    private void initViewSettings() {

        m_general_show_schema_item_displayed_names = m_view_preferences.m_general_show_schema_item_displayed_names;
        m_class_selection_show = m_view_preferences.m_class_selection_show;
        m_instance_selection_show_namespaces = m_view_preferences.m_instance_selection_show_namespaces;
        m_instance_selection_namespaces_flat_sequence = m_view_preferences.m_instance_selection_namespaces_flat_sequence;
        m_instance_selection_namespaces_qualified_names = m_view_preferences.m_instance_selection_namespaces_qualified_names;
        m_instance_selection_show_classes = m_view_preferences.m_instance_selection_show_classes;
        m_instance_selection_show_derived_classes = m_view_preferences.m_instance_selection_show_derived_classes;
        m_instance_selection_classes_qualified_names = m_view_preferences.m_instance_selection_classes_qualified_names;
        m_instance_selection_show_instance_displayed_names = m_view_preferences.m_instance_selection_show_instance_displayed_names;

    }

    /* initialize panel */

    private void initPanel() {

        // set layout manager:

        setLayout(new BorderLayout());

        // connect real root node to tree view:

        m_tree_model.setRoot(m_real_root_node);

        m_real_root_node.markAsRoot(true);

        long count_before = Instance.s_count;

        m_tree_view.setModel(m_tree_model);

        long count_after = Instance.s_count;

        // The root row is shown only when the root's schema item has item type 1; other roots show
        // their children as top-level rows.
        boolean root_visible = (m_real_root_node.getSchemaItem().getItemType() == SchemaItem.ITEM_TYPE_SCHEMA);

        m_tree_view.setRootVisible(root_visible);
        m_tree_view.setShowsRootHandles(true);

        m_tree_view.setEditable(false);

        m_tree_view.addMouseListener(this);

        // register tree expansion listener:

        m_tree_view.addTreeExpansionListener(this);

        // register tree selection listener:

        m_tree_view.addTreeSelectionListener(this);

        // register view as tool tip component:

        ToolTipManager.sharedInstance().registerComponent(m_tree_view);

        // set special cell renderer:

        InstanceTreeCellRenderer renderer = new InstanceTreeCellRenderer(m_main_services.getResourceLoader());

        // Without an initialized renderer the default JTree renderer stays in place.
        if(renderer.isInitialized()) {
            m_tree_view.setCellRenderer(renderer);
        }

        // set row height:

        m_tree_view.setRowHeight(24);

        // add tree view to panel:

        add("Center", m_tree_view);

        // set selection model:

        m_selection_model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    }

    /*****************
     *
     * general
     *
     ******************/

    /* set read/write flag */

    void setEditable(boolean editable) {

        // check whether the flag should be changed at all:

        if(m_editable == editable) return;

        // change flag:

        m_editable = editable;

        // other component parts will query this flag when it is appropriate, so no additional actions
        // are required here

    }

    /***************************************
     *
     * tree-selection listener interface
     *
     ***************************************/

    /* the method implementing this interface */

    @Override public void valueChanged(TreeSelectionEvent e) {

        try {

            // process event:

            processTreeSelectionEvent(e);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    /**
     * Keeps a set of selected instance nodes, because getPaths() reports both added and removed
     * paths and isAddedPath(i) tells which is which. Schema nodes are ignored. Listeners are
     * notified only when the single selected instance changes; if 0 or 2 or more instance nodes
     * are selected, the selection counts as none.
     */
    private void processTreeSelectionEvent(TreeSelectionEvent e) {

        // check whether event processing is enabled:

        if(!m_tree_selection_events_enabled) return;

        // get selected tree paths:
        //
        // Actually we do not know after which event the tree path is returned.
        // So we cannot be sure whether the tree path has been added to the
        // selection or removed from it.
        // However, we know via 'isAddedPath()' whether the Nth tree path has been
        // added.

        TreePath[] tree_paths = e.getPaths();

        // check selected tree paths:
        //
        // find out whether an instance node has been selected / deselected:

        for(int path_index = 0; path_index < tree_paths.length; path_index++) {

            // get Nth path:

            TreePath path = tree_paths[path_index];

            // check whether the path is selected:

            boolean path_is_in_selection = e.isAddedPath(path_index);

            // get last node from path:

            InstanceTreeViewNode view_node = (InstanceTreeViewNode) path.getLastPathComponent();

            if(!view_node.isInstanceNode()) continue;

            int counter = 0;

            // update list of selected instance nodes:

            if(path_is_in_selection) {
                m_selected_view_nodes.add(view_node);
            }
            else {
                m_selected_view_nodes.remove(view_node);
            }

        }

        // check whether a single instance is selected and get it (if so):

        InstanceTreeViewNode selected_view_node = null;

        if(m_selected_view_nodes.size() == 1) {
            selected_view_node = m_selected_view_nodes.iterator().next();
        }

        // check whether selected-node has changed:

        if(selected_view_node != m_selected_view_node) {
            m_selected_view_node = selected_view_node;
            notifySingleSelectionListeners();
        }

    }

    /* notify single-selection listeners (if any) */

    private void notifySingleSelectionListeners() {

        // check whether a save/restore has been started:

        if(m_temporarily_removed_selected_instance != null) return;

        // update editor components:

        try {

            // set wait cursor:

            m_main_services.setWaitCursor();

            // notify listeners:

            m_editor_component.selectionChanged((m_selected_view_node == null ? null : ((InstanceTreeViewInstanceNode) m_selected_view_node).getInstance()));

        }
        finally {

            // set default cursor:

            m_main_services.setDefaultCursor();

        }

    }

    /* select instance */

    public void setSelectedInstance(Instance instance) {

        TreePath right_path = findRealTreePath(instance);

        if(right_path != null) {

            TreePath selection_path = new TreePath(m_tree_model.getPathToRoot((InstanceTreeViewNode) right_path.getLastPathComponent()));

            m_tree_view.setSelectionPath(selection_path);

        }
        else {

            System.out.println("    INTERNAL ERROR: tree path not found for instance " + instance.getQualifiedCommonName());

        }

    }

    /* find tree path matching the given user object perfectly */

    private TreePath findRealTreePath(Object user_object) {

        // find matching tree path:

        TreePath good_path = findBestMatchingRealTreePath(user_object, true);

        if(good_path == null) return null;

        // the path is returned in any case (i.e. even if it does not match perfectly)
        // so we have to check whether it matches perfectly:

        if(((InstanceTreeViewNode) good_path.getLastPathComponent()).getUserObject() != user_object) return null;

        // return path:

        return good_path;

    }

    /* find tree path that best matches the given user object */

    private TreePath findBestMatchingRealTreePath(Object user_object, boolean expand_path) {

        if(user_object == null) throw new NullPointerException();

        Object best_predecessor = null;

        // get best predecessor (owner):

        if(user_object instanceof SchemaItem) {

            SchemaItem owner = (SchemaItem) user_object;

            best_predecessor = owner.getOwner();

        }
        else {

            Instance owner_instance = (Instance) user_object;

            best_predecessor = owner_instance.getSchemaClass();

        }

        if(best_predecessor == null) {

            if(m_real_root_node == null) return null; // this cannot happen

            if(!(user_object == m_object_space.getSchema())) return null;

            if(m_real_root_node.getUserObject() != user_object) return null;

            return new TreePath(m_real_root_node);

        }

        // find tree path for best predecessor:

        TreePath bp_tree_path = findBestMatchingRealTreePath(best_predecessor, expand_path);

        if(bp_tree_path == null) return null;

        // check whether this is a perfect match:

        InstanceTreeViewNode bp_tree_node = (InstanceTreeViewNode) bp_tree_path.getLastPathComponent();

        if(bp_tree_node.getUserObject() != best_predecessor) return bp_tree_path;

        // check children:

        Iterable<InstanceTreeViewNode> children = bp_tree_node.getRealChildren();

        // Children are created lazily; getChildCount() is called only for that side effect, so
        // that getRealChildren() returns a list afterwards. If expand_path is false and the
        // children were never built, children stays null and the loop below throws.
        if(children == null && expand_path) {

            bp_tree_node.getChildCount();

            children = bp_tree_node.getRealChildren();

        }

        for(InstanceTreeViewNode child : children) {

            if(child.getUserObject() != user_object) continue;

            // found child node for user object:

            return bp_tree_path.pathByAddingChild(child);

        }

        // could not find child node:

        return bp_tree_path;

    }

    /******************
     *
     * action listener interface
     *
     *******************/

    /* the method implementing this interface */

    @Override public void actionPerformed(ActionEvent e) {

        try {

            // process event:

            processActionEvent(e);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    /**
     * Menu actions are handled only while a popup is recorded; m_popup_menu is cleared in every
     * case, even if the dispatch throws.
     */
    private void processActionEvent(ActionEvent e) {

        // check whether a popup is active:

        if(m_popup_menu != null) {

            // get menu item that generated the event:

            JMenuItem menu_item = (JMenuItem) e.getSource();

            // get "action command":

            String action_command = e.getActionCommand();

            // dispatch action command:

            try {

                dispatchPopupMenuAction(action_command);

            }
            finally {

                // reset popup flag:

                m_popup_menu = null;

            }

        }

    }

    /************************************
     *
     * mouse listener interface
     *
     ************************************/

    /* the methods implementing this interface */

    @Override public void mouseClicked(MouseEvent e) {

        try {

            // pass event to popup menu handler:

            checkPopupMenu(e);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    @Override public void mouseEntered(MouseEvent e) {}

    @Override public void mouseExited(MouseEvent e) {}

    @Override public void mousePressed(MouseEvent e) {

        try {

            // pass event to popup menu handler:

            checkPopupMenu(e);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    @Override public void mouseReleased(MouseEvent e) {

        try {

            // pass event to popup menu handler:

            checkPopupMenu(e);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    /**
     * Reacts only to the platform's popup trigger; both pressed and released events are passed
     * here because platforms differ in which one carries the trigger. The node under the pointer
     * is selected first, because menu actions work on the selection and not on the clicked node.
     */
    private void checkPopupMenu(MouseEvent e) {

        // check whether the event is a popup-menu-trigger:

        if(!e.isPopupTrigger()) return;

        // according to the source of the event, bring up the right menu:

        if(e.getSource() == m_tree_view) { // instance tree view:

            // find tree path near the position of the mouse:

            TreePath path = m_tree_view.getClosestPathForLocation(e.getX(), e.getY());

            if(path == null) return;

            // get last node of path:

            InstanceTreeViewNode view_node = (InstanceTreeViewNode) path.getLastPathComponent();

            // select the node if it is not selected yet:

            InstanceTreeViewNode selected_view_node = (InstanceTreeViewNode) m_tree_view.getLastSelectedPathComponent();

            if(selected_view_node == null || selected_view_node != view_node) {

                m_tree_view.setSelectionPath(path);

            }

            // display right popup menu:

            m_popup_menu = null;

            // check whether node refers to an instance:

            if(view_node.isInstanceNode()) {

                // get instance:

                Instance instance = ((InstanceTreeViewInstanceNode) view_node).getInstance();

                if(instance == null) return;

                // create popup menu:

                m_popup_menu = createInstancePopupMenu(instance);

            }
            else {

                // get schema item which is represented by the node:

                SchemaItem schema_item = ((InstanceTreeViewSchemaNode) view_node).getSchemaItem();

                if(schema_item == null) return;

                // check schema item type:

                if(schema_item.getItemType() == SchemaItem.ITEM_TYPE_SCHEMA) {

                    // create popup menu:

                    m_popup_menu = createObjectspacePopupMenu();

                }
                else if(schema_item.getItemType() == SchemaItem.ITEM_TYPE_ORDINARY_CLASS) {

                    de.prineza.yas.db.osp.Class c = (de.prineza.yas.db.osp.Class) schema_item;

                    // create popup menu:

                    if(!c.isAbstract()) m_popup_menu = createOrdinaryClassPopupMenu();

                }
                else if(schema_item.getItemType() == SchemaItem.ITEM_TYPE_PART_CLASS) {

                    de.prineza.yas.db.osp.Class c = (de.prineza.yas.db.osp.Class) schema_item;

                    // create popup menu:

                    m_popup_menu = createPartClassPopupMenu();

                }

            }

            // create default popup menu if necessary:

            if(m_popup_menu == null) {

                m_popup_menu = createDefaultPopupMenu();

            }

        }

        // show popup menu (if one has been created):

        if(m_popup_menu != null) {

            m_popup_menu.show(e.getComponent(), e.getX(), e.getY());

        }

    }

    /* popup menu helpers */

    private void addStandardItemsToPopupMenu(JPopupMenu menu) {

        // add separator (if necessary):

        if(menu.getSubElements().length > 0) menu.addSeparator();

        // create menu item 'Refresh view':

        {
            JMenuItem item = new JMenuItem("Refresh view");

            item.setActionCommand("REFRESH_VIEW");

            item.addActionListener(this);

            item.setEnabled(true);

            menu.add(item);
        }

        // create menu item 'Edit view preferences':

        {
            JMenuItem item = new JMenuItem("Edit view preferences");

            item.setActionCommand("EDIT_VIEW_PREFERENCES");

            item.addActionListener(this);

            item.setEnabled(true);

            menu.add(item);
        }

    }

    /* popup menu constructors */

    private JPopupMenu createDefaultPopupMenu() {

        // create popup menu:

        JPopupMenu menu = new JPopupMenu();

        // add standard items:

        addStandardItemsToPopupMenu(menu);

        return menu;

    }

    private JPopupMenu createObjectspacePopupMenu() {

        // create popup menu:

        JPopupMenu menu = new JPopupMenu();

        // create menu item 'Create test data':

        {
            JMenuItem item = new JMenuItem("Create test data");

            item.setActionCommand("CREATE_TEST_DATA");

            item.addActionListener(this);

            // Test data can be created only in an empty object space and deleting is offered only
            // in a non-empty one; both need the editable flag.
            item.setEnabled(m_editable && m_object_space.isEmpty());

            menu.add(item);
        }

        // create menu item 'Delete all data':

        {
            JMenuItem item = new JMenuItem("Delete all data");

            item.setActionCommand("DELETE_ALL_DATA");

            item.addActionListener(this);

            item.setEnabled(m_editable && !m_object_space.isEmpty());

            menu.add(item);
        }

        // create menu item 'Save memory footprint statistics':

        {
            JMenuItem item = new JMenuItem("Save memory footprint statistics");

            if(m_main_services.experimentalFeaturesEnabled()) {

                item.setActionCommand("SAVE_FOOTPRINT_STATISTICS");

                item.addActionListener(this);

                item.setEnabled(true);

                menu.add(item);

            }

        }

        // create menu item 'Save data to other format':

        {
            JMenuItem item = new JMenuItem("Save data to other format");

            if(m_main_services.experimentalFeaturesEnabled()) {

                item.setActionCommand("SAVE_DATA_TO_OTHER_FORMAT");

                item.addActionListener(this);

                item.setEnabled(true);

                menu.add(item);

            }

        }

        // create one menu item for each HTTP loader (whose supported information model is equal to the one of the current object space)
        // to start the loading-process:

        Iterator loaders_it;
        ObjectDataHttpLoader loader = null;

        {

            // get model-name:

            String model_name = m_object_space.getSchema().getInformationModel().getModelName();

            // create list of HTTP loader class names:

            loaders_it = m_main_services.getObjectDataHttpLoaders().iterator();

            Vector<String> loader_class_names = new Vector<String>();

            while(loaders_it.hasNext()) {
                loader = (ObjectDataHttpLoader) loaders_it.next();

                if(loader.getRequiredSchemaName().equals(model_name)) {
                    loader_class_names.add(loader.getClass().getName());
                }

            }

            // create menu items:

            if(loader_class_names.size() > 0) {

                loaders_it = loader_class_names.iterator();

                while(loaders_it.hasNext()) {
                    String loader_class_name = (String) loaders_it.next();

                    System.out.println(loader_class_name);

                    if(m_main_services.experimentalFeaturesEnabled()) {

                        JMenuItem item = new JMenuItem("Run HTTP loader " + loader_class_name);

                        item.setActionCommand("RUN_HTTP_LOADER " + loader_class_name);

                        item.addActionListener(this);

                        item.setEnabled(true);

                        menu.add(item);

                    }

                }

            }

        }

        // add standard items:

        addStandardItemsToPopupMenu(menu);

        return menu;

    }

    private JPopupMenu createOrdinaryClassPopupMenu() {

        // create popup menu:

        JPopupMenu menu = new JPopupMenu();

        // create menu item 'Create instance':

        {
            JMenuItem item = new JMenuItem("Create instance");

            item.setActionCommand("CREATE_INSTANCE");

            item.addActionListener(this);

            item.setEnabled(m_editable);

            menu.add(item);
        }

        // add standard items:

        addStandardItemsToPopupMenu(menu);

        return menu;

    }

    private JPopupMenu createPartClassPopupMenu() {

        // create popup menu:

        JPopupMenu menu = new JPopupMenu();

        // create menu item 'Create instance':

        {
            JMenuItem item = new JMenuItem("Create instance");

            item.setActionCommand("CREATE_INSTANCE");

            item.addActionListener(this);

            item.setEnabled(false);

            menu.add(item);
        }

        // add standard items:

        addStandardItemsToPopupMenu(menu);

        return menu;

    }

    private JPopupMenu createInstancePopupMenu(Instance instance) {

        // determines the enabling state of all menu items:

        boolean enable = instance.getOwner() == null; // (only top-level instances can be deleted)

        // create popup menu:

        JPopupMenu menu = new JPopupMenu();

        // create menu item 'Delete instance':

        {
            JMenuItem item = new JMenuItem("Delete instance");

            item.setActionCommand("DELETE_INSTANCE");

            item.addActionListener(this);

            item.setEnabled(m_editable && enable);

            menu.add(item);
        }

        // add standard items:

        addStandardItemsToPopupMenu(menu);

        return menu;

    }

    /* popup menu dispatching */

    private void dispatchPopupMenuAction(String action_command) {

        // get selected view node:

        InstanceTreeViewNode selected_view_node = (InstanceTreeViewNode) m_tree_view.getLastSelectedPathComponent();

        if(selected_view_node == null) return;

        // check whether node is an instance node or a namespace/class node:

        if(selected_view_node.isInstanceNode()) { // instance-node:

            // get instance:

            Instance instance = ((InstanceTreeViewInstanceNode) selected_view_node).getInstance();

            if(instance == null) return;

            // dispatch action command:

            if(action_command.equals("DELETE_INSTANCE")) {

                instance.delete();

            }
            else if(action_command.equals("REFRESH_VIEW")) {

                refreshTreeView();

            }
            else if(action_command.equals("EDIT_VIEW_PREFERENCES")) {

                m_editor_component.editViewPreferences((byte) 3);

            }
            else {

                // unexpected command:

                throw new RuntimeException("INTERNAL ERROR: unexpected command '" + action_command + "'");

            }

        }
        else { // namespace/class-node:

            // get schema item:

            SchemaItem schema_item = ((InstanceTreeViewSchemaNode) selected_view_node).getSchemaItem();

            if(schema_item == null) return;

            // dispatch action command:

            if(action_command.equals("CREATE_INSTANCE")) {

                // get schema class:

                if(schema_item.getItemType() != SchemaItem.ITEM_TYPE_ORDINARY_CLASS) return;

                de.prineza.yas.db.osp.Class schema_class = (de.prineza.yas.db.osp.Class) schema_item;

                // start instance creation:

                m_editor_component.createInstance(schema_class);

            }
            else if(action_command.equals("CREATE_TEST_DATA")) {

                // create test data:

                TestDataGenerator generator = new TestDataGenerator();

                // Defaults to 3 instances per class and every 3rd value null. A missing or
                // non-numeric setting is written back as the default, so it appears in the program
                // settings afterwards.
                int number_of_instances_per_class = 3;
                int nth_null_value = 3;

                // get program settings:

                Properties program_settings = m_main_services.getProgramSettings();

                // get number-of-instances-per-class:

                {
                    String number_of_instances_per_class_string = program_settings.getProperty("NumberOfTestInstancesPerClass");

                    if(number_of_instances_per_class_string == null) {

                        program_settings.setProperty("NumberOfTestInstancesPerClass", "" + number_of_instances_per_class);

                    }
                    else {

                        try {

                            number_of_instances_per_class = Integer.parseInt(number_of_instances_per_class_string);

                        }
                        catch(NumberFormatException e) {

                            // set default value:

                            program_settings.setProperty("NumberOfTestInstancesPerClass", "" + number_of_instances_per_class);

                        }

                    }

                }

                // get nth-null-value:

                {
                    String nth_null_value_string = program_settings.getProperty("NthValueInTestInstanceIsNull");

                    if(nth_null_value_string == null) {

                        program_settings.setProperty("NthValueInTestInstanceIsNull", "" + nth_null_value);

                    }
                    else {

                        try {

                            nth_null_value = Integer.parseInt(nth_null_value_string);

                        }
                        catch(NumberFormatException e) {

                            // set default value:

                            program_settings.setProperty("NthValueInTestInstanceIsNull", "" + nth_null_value);

                        }

                    }

                }

                // generate test data:

                generator.createTestData(m_object_space, number_of_instances_per_class, nth_null_value);

                // refresh view:

                refreshTreeView();

            }
            else if(action_command.equals("DELETE_ALL_DATA")) {

                // delete all instance data (only after confirmation):

                if(JOptionPane.showConfirmDialog(m_main_services.getMain().getMainWindow(),
                    "Do you really want to delete all instance data within this object base?", null, JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }

                // delete:

                m_editor_component.deleteAllInstances();

            }
            else if(action_command.equals("SAVE_FOOTPRINT_STATISTICS")) {

                saveFootprintStatistics();

            }
            else if(action_command.equals("SAVE_DATA_TO_OTHER_FORMAT")) {

                m_editor_component.saveDataToOtherFormat();

            }
            else if(action_command.startsWith("RUN_HTTP_LOADER ")) {

                // get HTTP loader class name:

                String loader_class_name = action_command.substring(action_command.indexOf(' ') + 1);

                // get loader:

                Iterator loaders_it = m_main_services.getObjectDataHttpLoaders().iterator();
                ObjectDataHttpLoader loader = null;

                while(loaders_it.hasNext()) {

                    ObjectDataHttpLoader some_loader = (ObjectDataHttpLoader) loaders_it.next();

                    if(some_loader.getClass().getName().equals(loader_class_name)) {
                        loader = some_loader;

                        break;

                    }

                }

                // The loader is matched by its class name, which follows the first space of the
                // action command; if no registered loader has that name, nothing runs.
                if(loader == null) return;

                System.out.println("Running HTTP-loader " + loader_class_name);

                // run HTTP loader:

                try {

                    // disable object-space events:

                    m_object_space_events_enabled = false;

                    // enable instance-created event queueing:

                    m_instance_created_event_queueing_enabled = true;

                    // purge queue:

                    m_instance_created_event_queue.clear();

                    // disconnect view from tree-model:

                    m_tree_view.setModel(null);

                    // load and create objects:

                    m_main_services.getElapsedTime();

                    System.out.println("HTTP-LOADING STARTED");

                    loader.load(m_object_space);

                    System.out.println("HTTP-LOADING FINISHED (elapsed time: " + m_main_services.getElapsedTime() + " seconds)");

                    // enable object-space events:

                    m_object_space_events_enabled = true;

                    // disable instance-created-event queueing:

                    m_instance_created_event_queueing_enabled = false;

                    // process all queued instance-created-events (to update the tree-model)

                    Iterator it = m_instance_created_event_queue.iterator();

                    m_main_services.getElapsedTime();

                    System.out.println("POPULATING INSTANCE TREE VIEW MODEL STARTED");

                    int counter = 0;

                    // Replays the queued instances through instanceCreated(); one dot is printed
                    // for every 10 instances, e.g. 25 instances print 2 dots.
                    while(it.hasNext()) {

                        instanceCreated((Instance) it.next());

                        {
                            counter++;

                            if(counter == 10) {

                                counter = 0;

                                System.out.print(".");

                            }

                        }

                    }

                    System.out.print("\n");

                    System.out.println("POPULATING INSTANCE TREE VIEW MODE FINISHED (elapsed time: " + m_main_services.getElapsedTime() + " seconds)");

                    m_main_services.getElapsedTime();

                    System.out.println("DISPLAYING INSTANCE TREE VIEW STARTED");

                    // reconnect view to tree-model:

                    m_tree_view.setModel(m_tree_model);

                    System.out.println("DISPLAYING INSTANCE TREE VIEW FINISHED (elapsed time: " + m_main_services.getElapsedTime() + " seconds)");

                }
                catch(Exception ex) {

                    m_tree_view.setModel(m_tree_model);

                    JOptionPane.showMessageDialog(m_main_services.getMain().getMainWindow(),
                        "HTTP loader " + loader_class_name + " failed: " + ex, null, JOptionPane.ERROR_MESSAGE);

                }
                finally {

                    // enable object-space events:

                    m_object_space_events_enabled = true;

                    // disable instance-created-event queueing:

                    m_instance_created_event_queueing_enabled = false;

                    // purge queue:

                    m_instance_created_event_queue.clear();

                }

            }
            else if(action_command.equals("REFRESH_VIEW")) {

                refreshTreeView();

            }
            else if(action_command.equals("EDIT_VIEW_PREFERENCES")) {

                m_editor_component.editViewPreferences((byte) 3);

            }
            else {

                // unexpected command:

                throw new RuntimeException("INTERNAL ERROR: unexpected command '" + action_command + "'");

            }

        }

    }

    /* save memory footprint statistics */

    private void saveFootprintStatistics() {

        // get object-base file-name:

        final String object_data_filename = m_object_space.getFilename();

        // construct statistics file-name:

        final String statistics_filename = object_data_filename + ".footprint";

        Writer writer = null;

        try {

            // create output file:

            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(statistics_filename), "UTF-8"));

            // write object-base file-name:

            writeCaptionToFootprintStatistics(writer, "Memory footprint statistics", '=');

            writer.write("\n");

            writer.write("Object data file: " + object_data_filename + "\n");

            writer.write("\n");

            // write totals:

            {

                // get totalization-wide statistics:

                DataFootprint total_footprint = m_object_space.getFootprint();

                // get instance-counts:

                int ordinary_instance_count = m_object_space.getInstanceCount(true, false, false);
                int part_instance_count = m_object_space.getInstanceCount(false, true, false);
                int link_instance_count = m_object_space.getInstanceCount(false, false, true);

                int total_instance_count = ordinary_instance_count + part_instance_count + link_instance_count;

                // write section header:

                writeCaptionToFootprintStatistics(writer, "Totals", '-');

                writer.write("\n");

                // write instance-counts:

                writer.write("number of instances:                 " + total_instance_count + "\n");
                writer.write("number of ordinary instances:        " + ordinary_instance_count + "\n");
                writer.write("number of part instances:            " + part_instance_count + "\n");
                writer.write("number of link instances:            " + link_instance_count + "\n");

                writer.write("\n");

                // write statistics:

                int non_null_atomic_data_elements = total_footprint.m_non_null_atomic_data_elements;
                int plain_references = total_footprint.m_plain_references;
                int attributed_references = total_footprint.m_attributed_references;
                int collections = total_footprint.m_collections;
                int implicit_null_values = total_footprint.m_implicit_null_values;
                int explicit_null_values = total_footprint.m_explicit_null_values;

                int net_data_size = total_footprint.getNetDataSize();

                writer.write("number of scalar, non-null values:   " + non_null_atomic_data_elements + "\n");
                writer.write("number of plain references:          " + plain_references + "\n");
                writer.write("number of attributed references:     " + attributed_references + "\n");
                writer.write("number of collections:               " + collections + "\n");
                writer.write("number of implicit null values:      " + implicit_null_values + "\n");
                writer.write("number of explicit null values:      " + explicit_null_values + "\n");
                writer.write("net data size:                       " + net_data_size + " byte" + ((net_data_size == 1) ? "" : "s") + "\n");

                writer.write("\n");

            }

            // write class totals:

            {

                // write section header:

                writeCaptionToFootprintStatistics(writer, "Classes (overview)", '-');

                writer.write("\n");

                // write infos:

                writer.write("INST     = number of instances\n");
                writer.write("SCALAR   = number of scalar, non-null values\n");
                writer.write("REF      = number of plain instance references\n");
                writer.write("REF_A    = number of attributed instance references\n");
                writer.write("COLL     = number of collections\n");
                writer.write("NUL_I    = number of implicit null values\n");
                writer.write("NUL_E    = number of explicit null values\n");
                writer.write("NET_SIZE = net data size (bytes)\n");

                writer.write("\n");

                // get schema:

                Schema schema = m_object_space.getSchema();

                // get max. class-name length:

                int max_name_length = 0;

                // for all classes:

                Iterator schema_items_it = schema.getOrderedOwnedSchemaItems().iterator();

                while(schema_items_it.hasNext()) {

                    // get next schema-item:

                    SchemaItem schema_item = (SchemaItem) schema_items_it.next();

                    // check schema-item type:

                    switch(schema_item.getItemType()) {

                    case 3:

                    case 5:

                    case 6:

                    {

                        // get class:

                        de.prineza.yas.db.osp.Class c = (de.prineza.yas.db.osp.Class) schema_item;

                        // skip abstract classes:

                        if(c.isAbstract()) break;

                        // get name-length:

                        int name_length = c.getName().length();

                        // check length:

                        if(name_length > max_name_length) {
                            max_name_length = name_length;
                        }

                    }
                    break;

                    }

                }

                // write captions:

                writeLeftAdjusted(writer, "", max_name_length);
                writer.write("   ");
                writeRightAdjusted(writer, "INST", 6);
                writer.write(" ");
                writeRightAdjusted(writer, "SCALAR", 8);
                writer.write(" ");
                writeRightAdjusted(writer, "REF", 6);
                writer.write(" ");
                writeRightAdjusted(writer, "REF_A", 6);
                writer.write(" ");
                writeRightAdjusted(writer, "COLL", 8);
                writer.write(" ");
                writeRightAdjusted(writer, "NUL_I", 8);
                writer.write(" ");
                writeRightAdjusted(writer, "NUL_E", 8);
                writer.write(" ");
                writeRightAdjusted(writer, "NET_SIZE", 10);

                writer.write("\n");

                // write statistics for each class:

                for(SchemaItem schema_item : schema.getOrderedOwnedSchemaItems()) {

                    // check schema-item type:

                    switch(schema_item.getItemType()) {

                    case 3:

                    case 5:

                    case 6:

                    {

                        // get class:

                        de.prineza.yas.db.osp.Class c = (de.prineza.yas.db.osp.Class) schema_item;

                        // skip abstract classes:

                        if(c.isAbstract()) break;

                        // get statistics:

                        DataFootprint footprint = c.getFootprint();

                        int instance_count = c.getInstanceCount();

                        int non_null_atomic_data_elements = footprint.m_non_null_atomic_data_elements;
                        int plain_references = footprint.m_plain_references;
                        int attributed_references = footprint.m_attributed_references;
                        int collections = footprint.m_collections;
                        int implicit_null_values = footprint.m_implicit_null_values;
                        int explicit_null_values = footprint.m_explicit_null_values;

                        int net_data_size = footprint.getNetDataSize();

                        // write statistics:

                        writeLeftAdjusted(writer, c.getName(), max_name_length);
                        writer.write(" : ");
                        writeRightAdjusted(writer, "" + instance_count, 6);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + non_null_atomic_data_elements, 8);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + plain_references, 6);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + attributed_references, 6);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + collections, 8);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + implicit_null_values, 8);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + explicit_null_values, 8);
                        writer.write(" ");
                        writeRightAdjusted(writer, "" + net_data_size, 10);

                        writer.write("\n");

                    }
                    break;

                    }

                }

            }

        }
        catch(IOException ex) {}
        finally {
            try {
                if(writer != null) writer.close();
            }
            catch(IOException ex) {}
        }

    }

    private void writeCaptionToFootprintStatistics(Writer writer, String caption_text, char underline_char) throws IOException {

        writer.write(caption_text + "\n");

        int caption_length = caption_text.length();

        for(int i = 0; i < caption_length; i++) {

            writer.write("" + underline_char);

        }

        writer.write("\n");

    }

    /**
     * Pads on the right up to total_length; a longer value is written in full and pushes the
     * following columns out of line.
     */
    private void writeLeftAdjusted(Writer writer, String representation, int total_length) throws IOException {

        writer.write(representation);

        int diff = total_length - representation.length();

        while(diff-- > 0) {

            writer.write(" ");

        }

    }

    /**
     * Pads on the left, e.g. "42" at width 6 becomes four spaces then "42"; a value longer than
     * the width is not cut off.
     */
    private void writeRightAdjusted(Writer writer, String representation, int total_length) throws IOException {

        int diff = total_length - representation.length();

        while(diff-- > 0) {

            writer.write(" ");

        }

        writer.write(representation);

    }

    /* refresh view */

    private void refreshTreeView() {

        // force a "reload" of the root-node and all child nodes,
        // i.e. all instance nodes and their (loaded) child nodes
        // are synchronized with the actual state of the object base:

        System.out.println("refreshTreeView()");

        refreshTreeNode((TreeNode) m_tree_model.getRoot());

    }

    /**
     * Sends nodeChanged for every node that already exists, recursively, so the shown labels are
     * redrawn; the tree structure itself is not changed.
     */
    private void refreshTreeNode(TreeNode node) {

        // reload current node:

        m_tree_model.nodeChanged(node);

        // reload all children:

        Enumeration enumeration = node.children();

        while(enumeration.hasMoreElements()) {

            refreshTreeNode((TreeNode) enumeration.nextElement());

        }

    }

    /**********************************
     *
     * object space listener interface
     *
     **********************************/

    @Override public void objectSpaceModified() {

        // check whether event processing is enabled:

        if(!m_object_space_events_enabled) return;

        // (nothing else to do in this class)

    }

    /* bulk-mode notification */

    @Override public void setBulkMode(boolean bulk_mode) {

        System.out.println(this + "::setBulkMode(bulk_mode=" + bulk_mode + ")");

        m_real_root_node.setBulkMode(bulk_mode);

    }

    /**
     * While object-space events are disabled, created instances are queued only when queueing is
     * on (during an HTTP load) and dropped otherwise. A null instance is queued too, but is
     * ignored when replayed, because the replay calls this method again with events enabled.
     */
    @Override public void instanceCreated(Instance instance) {

        // check whether event processing is enabled:

        if(!m_object_space_events_enabled) {
            if(m_instance_created_event_queueing_enabled) {
                m_instance_created_event_queue.add(instance);
            }
            return;
        }

        // check args:

        if(instance == null) return;

        // update tree-view:

        m_real_root_node.instanceCreated(m_tree_model, instance);

    }

    /**
     * Deletions that occur while events are disabled are neither queued nor replayed.
     */
    @Override public void instanceDeleted(Instance instance) {

        // check whether event processing is enabled:

        if(!m_object_space_events_enabled) return;

        // check args:

        if(instance == null) return;

        // update tree-view:

        m_real_root_node.instanceDeleted(m_tree_model, instance);

    }

    @Override public void instanceChanged(InstanceChangedEvent event) {

        // check whether event processing is enabled:

        if(!m_object_space_events_enabled) return;

        // check args:

        Instance instance = event.getInstance();

        if(instance == null) return;

        // handle event:

        switch(event.getEventType()) {

        case 2:
            m_real_root_node.instanceDisplayedNameChanged(m_tree_model, instance);
            break;

        // The selected instance is about to be removed and re-added, so its instance and tree path
        // are saved here; while they are set, notifySingleSelectionListeners() returns early, so
        // the editor is not told about the transient deselect and reselect.
        case 3: {

            // prepare instance selection save/restore:
            //
            // (to avoid creation of the single-selection-listener notification sequence (including all
            //  accompanying side-effects such as the update of the instance editor))

            if(instance == m_editor_component.getSelectedInstance()) {
                m_temporarily_removed_selected_instance = instance;
                m_temporarily_removed_selected_instance_path = new TreePath(m_tree_model.getPathToRoot(m_selected_view_node));
            }

            m_real_root_node.instanceDeleted(m_tree_model, instance);

        }
        break;

        // A type-4 event re-adds the instance; if it is the one saved by the type-3 branch, the
        // saved path is used to reselect it, and both saved fields are cleared in every case so
        // selection notifications resume.
        case 4: {

            m_real_root_node.instanceCreated(m_tree_model, instance);

            // restore previous tree selection (if necessary):
            //
            // (to avoid the use of invalid tree-path information)

            if(m_temporarily_removed_selected_instance == instance) {

                try {
                    restoreTemporarilyRemovedSelectionPath();
                }
                finally {

                    m_temporarily_removed_selected_instance = null;
                    m_temporarily_removed_selected_instance_path = null;

                }

            }

        }
        break;

        }

    }

    /**
     * Reselects the re-added instance under the parent of the saved path. The parent node is
     * reused, so this relies on the instance being recreated below the same parent; if no child
     * holds the instance, a RuntimeException is thrown after the saved fields are still cleared by
     * the caller.
     */
    private void restoreTemporarilyRemovedSelectionPath() {

        // check prerequisites:

        if(m_temporarily_removed_selected_instance == null || m_temporarily_removed_selected_instance_path == null)
            throw new RuntimeException("INTERNAL ERROR: inconsistent program state");

        // get parent tree-path:

        TreePath parent_path = m_temporarily_removed_selected_instance_path.getParentPath();

        // get parent tree node:

        InstanceTreeViewNode parent_node = (InstanceTreeViewNode) parent_path.getLastPathComponent();

        // find child tree node representing the temporarily-deleted-selected instance:

        boolean ok = false;

        for(Enumeration it = parent_node.children(); it.hasMoreElements(); ) {
            InstanceTreeViewNode child_node = (InstanceTreeViewNode) it.nextElement();
            if(child_node.getUserObject() != m_temporarily_removed_selected_instance) continue;

            // found child node:

            ok = true;

            // restore instance node:

            TreePath selected_path = parent_path.pathByAddingChild(child_node);

            m_tree_view.setSelectionPath(selected_path);

            break;
        }

        if(ok == false) {
            // cannot find a tree node that represents the instance

            throw new RuntimeException("ERROR: Cannot reselect temporarily removed instance node.");

        }

    }

    /* delete all instance tree nodes */

    protected void deleteAllInstanceNodes() {

        // delete all instance nodes starting with the "real" root node:

        m_real_root_node.deleteAllInstanceNodes();

        // notify model:

        m_tree_model.nodeStructureChanged((InstanceTreeViewNode) m_tree_model.getRoot());

    }

    /****************************
     *
     * set root (node)
     *
     ****************************/

    /* set root (schema item) */

    protected void setRootNode(SchemaItem root_schema_item) {

        // check args:

        if(root_schema_item == null) return;

        // find node for the given schema item (via its owner chain):

        SchemaItem path[] = root_schema_item.getOwnerChain();

        InstanceTreeViewNode root_node = m_real_root_node.findNodeByUserObjectPath(path, 0, m_tree_model);

        // check node:

        if(root_node == null) {
            System.out.println("INTERNAL ERROR: " + this + "::setRootNode(" + root_schema_item.getName() + ") / node not found");
            return;
        }

        if(!root_node.isSchemaItemNode()) {
            System.out.println("INTERNAL ERROR: " + this + "::setRootNode(" + root_schema_item.getName() + ") / found node is not a schema-item node");
            return;
        }

        // set root (node):

        setRootNode((InstanceTreeViewSchemaNode) root_node);

    }

    /* set root node */

    protected void setRootNode(InstanceTreeViewSchemaNode new_root_node) {

        // check args:

        if(new_root_node == null) return;

        // turn tree expansion event processing off:

        m_tree_expansion_events_enabled = false;

        // get old root node:

        InstanceTreeViewSchemaNode old_root_node = (InstanceTreeViewSchemaNode) m_tree_model.getRoot();

        // check whether new root node is the same as the old root node:

        if(new_root_node == old_root_node) {
            m_tree_expansion_events_enabled = true;
            return;
        }

        // prune old root node:

        old_root_node.markAsRoot(false);
        old_root_node.unlinkChildren();

        // connect new root tree-node:

        new_root_node.markAsRoot(true);

        {

            long count_before = Instance.s_count;

            new_root_node.linkDescendants();

            long count_after = Instance.s_count;

        }

        m_tree_model.setRoot(new_root_node);

        boolean root_visible = (new_root_node.getSchemaItem().getItemType() == SchemaItem.ITEM_TYPE_SCHEMA);

        m_tree_view.setRootVisible(root_visible);

        // expand tree view from root node:

        expandTreeViewFromRoot();

    }

    /* collapse tree path */

    @Override public void treeCollapsed(TreeExpansionEvent e) {

        try {

            // process event:

            if(!m_tree_expansion_events_enabled) return;

            // get tree view node:

            InstanceTreeViewNode tree_node = (InstanceTreeViewNode) e.getPath().getLastPathComponent();

            if(!tree_node.isSchemaItemNode()) return;

            // set nodes' expansion state to "collapsed":

            ((InstanceTreeViewSchemaNode) tree_node).setExpanded(false);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    /* expand tree path */

    @Override public void treeExpanded(TreeExpansionEvent e) {

        try {

            // process event:

            if(!m_tree_expansion_events_enabled) return;

            // get tree view node:

            InstanceTreeViewNode tree_node = (InstanceTreeViewNode) e.getPath().getLastPathComponent();

            if(!tree_node.isSchemaItemNode()) return;

            // set nodes' expansion state to "expanded":

            ((InstanceTreeViewSchemaNode) tree_node).setExpanded(true);

        }
        catch(RuntimeException ex) {

            // process unhandled exception:

            m_main_services.processUnhandledException(ex, e);

        }

    }

    /* expand tree view from root node */

    private void expandTreeViewFromRoot() {

        // expand tree view beginning at root of tree model:

        TreePath root_path = new TreePath(m_tree_model.getRoot());

        m_tree_expansion_events_enabled = true;

        // collapse and expand path of root node:
        //
        // remark:
        // this changes the expansion state of the root node
        // to force the creation of the root node's child nodes
        // (which is a lazy operation which is only triggered during view-expansion)
        // so that expandTreeView(root_path) has a real tree part to work on

        m_tree_view.collapsePath(root_path);

        m_tree_view.expandPath(root_path);

        m_tree_expansion_events_enabled = false;

        expandTreeView(root_path);

        m_tree_expansion_events_enabled = true;

    }

    /* expand tree view */

    private void expandTreeView(TreePath tree_path) {

        // get tree view node:

        InstanceTreeViewNode tree_node = (InstanceTreeViewNode) tree_path.getLastPathComponent();

        // check tree node type:

        if(!tree_node.isSchemaItemNode()) return;

        // expand/collapse children:

        Enumeration it = tree_node.children();

        while(it.hasMoreElements()) {

            // get child:

            Object child = it.nextElement();

            // traverse child:

            expandTreeView(tree_path.pathByAddingChild(child));

        }

        // expand/collapse this path:

        if(((InstanceTreeViewSchemaNode) tree_node).isExpanded()) {

            m_tree_view.expandPath(tree_path);

        }
        else {

            m_tree_view.collapsePath(tree_path);

        }

    }

    /****************************
     *
     * view-preferences changed
     *
     ****************************/

    protected void viewPreferencesChanged() {

        // check name-kind-related preferences:

        boolean qualified_namespace_names_changed = (m_view_preferences.m_general_show_schema_item_displayed_names != m_general_show_schema_item_displayed_names) || (m_view_preferences.m_instance_selection_namespaces_qualified_names != m_instance_selection_namespaces_qualified_names);

        boolean qualified_class_names_changed = (m_view_preferences.m_general_show_schema_item_displayed_names != m_general_show_schema_item_displayed_names) || (m_view_preferences.m_instance_selection_classes_qualified_names != m_instance_selection_classes_qualified_names);

        boolean instance_names_changed = (m_view_preferences.m_instance_selection_show_instance_displayed_names != m_instance_selection_show_instance_displayed_names);

        if(qualified_namespace_names_changed || qualified_class_names_changed || instance_names_changed) {

            // update name-kinds:

            m_general_show_schema_item_displayed_names = m_view_preferences.m_general_show_schema_item_displayed_names;
            m_instance_selection_namespaces_qualified_names = m_view_preferences.m_instance_selection_namespaces_qualified_names;
            m_instance_selection_classes_qualified_names = m_view_preferences.m_instance_selection_classes_qualified_names;
            m_instance_selection_show_instance_displayed_names = m_view_preferences.m_instance_selection_show_instance_displayed_names;

            // update names:

            {
                InstanceTreeViewNode root_node = (InstanceTreeViewNode) m_tree_model.getRoot();

                root_node.updateNodeNames(m_tree_model, qualified_namespace_names_changed, qualified_class_names_changed, instance_names_changed);
            }

        }

        // check class selection between root-node and information-model-root-node:

        boolean root_node_changed = ((m_view_preferences.m_class_selection_show == false) && (m_class_selection_show == true)
                && (m_tree_model.getRoot() != m_real_root_node));

        // check namespace/class selection:

        boolean namespace_selection_changed = (m_view_preferences.m_instance_selection_show_namespaces != m_instance_selection_show_namespaces || m_view_preferences.m_instance_selection_namespaces_flat_sequence != m_instance_selection_namespaces_flat_sequence);

        boolean class_selection_changed = (m_view_preferences.m_instance_selection_show_classes != m_instance_selection_show_classes || m_view_preferences.m_instance_selection_show_derived_classes != m_instance_selection_show_derived_classes);

        // check whether the root node or one of the levels below has changed:

        if(root_node_changed || namespace_selection_changed || class_selection_changed) {

            if(root_node_changed) { // root node has changed:

                // at first: update real root node:

                m_real_root_node.updateTreeStructure(namespace_selection_changed, class_selection_changed);

                // set updated real root node as root:

                setRootNode(m_real_root_node);

            }
            else { // root node unchanged:

                // (this creates new namespace and class nodes and deletes obsolete ones below the root node)

                InstanceTreeViewSchemaNode root_node = (InstanceTreeViewSchemaNode) m_tree_model.getRoot();

                root_node.updateTreeStructure(namespace_selection_changed, class_selection_changed);

                // notify node's structure has changed:

                m_tree_model.nodeStructureChanged(root_node);

                // re-expand tree view:

                expandTreeViewFromRoot();

            }

            // update namespace/class selection state:

            m_instance_selection_show_namespaces = m_view_preferences.m_instance_selection_show_namespaces;
            m_instance_selection_namespaces_flat_sequence = m_view_preferences.m_instance_selection_namespaces_flat_sequence;
            m_instance_selection_show_classes = m_view_preferences.m_instance_selection_show_classes;
            m_instance_selection_show_derived_classes = m_view_preferences.m_instance_selection_show_derived_classes;

        }

    }

    /*****************************
     *
     * string representation
     *
     *****************************/

    @Override public String toString() {
        return "InstanceTreeView";
    }

}
