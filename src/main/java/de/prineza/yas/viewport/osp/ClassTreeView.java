/*
 * Shows the schema as a single-selection tree of namespaces and classes whose shape follows
 * several view-preference flags, and reports the selected item to the editor component. buildTree
 * walks the schema from its root and leaves out the namespace or class levels that the preferences
 * hide. It records a node per item in m_nodes, so that setSelectedClass can find the nearest shown
 * owner. viewPreferencesChanged rebuilds only when the flag string from getTreeSettings differs,
 * and it silences the selection listener while rebuilding. A popup menu offers instance creation
 * on non-abstract ordinary classes, a model reload and the preferences editor.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.SchemaItemOwner;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/* class tree view: the schema with its namespaces and classes, beside the instance tree */

class ClassTreeView extends JPanel implements TreeSelectionListener, MouseListener, ActionListener {

    /**
     * Action commands of the popup menu; actionPerformed dispatches on these strings.
     */
    private static final String COMMAND_CREATE_INSTANCE = "CREATE_INSTANCE";
    private static final String COMMAND_REFRESH_VIEW = "REFRESH_VIEW";
    private static final String COMMAND_EDIT_VIEW_PREFERENCES = "EDIT_VIEW_PREFERENCES";

    private final MainServiceProvider m_main_services;
    private final ObjectSpaceEditorComponent m_editor_component;
    private final ObjectSpace m_object_space;
    private final ViewPreferences m_view_preferences;

    private boolean m_editable = false;

    /**
     * Starts with a null root; buildTree sets the real one.
     */
    private final JTree m_tree_view = new JTree(new DefaultTreeModel(null));
    /**
     * Maps each schema item to its first node; addNode uses putIfAbsent, so an item reached twice
     * keeps the earlier node.
     */
    private final Map<SchemaItem, DefaultMutableTreeNode> m_nodes = new HashMap<>();

    /* the view preferences the tree was built with */
    private String m_tree_settings = null;

    /* the class the popup menu was opened on */
    private de.prineza.yas.db.osp.Class m_popup_class = null;

    /* a tree node that shows its schema item's name as the view preferences ask */
    private class SchemaItemNode extends DefaultMutableTreeNode {
        SchemaItemNode(SchemaItem item) {
            super(item);
        }

        /**
         * JTree's default renderer takes a node's text from toString, so the label is chosen here:
         * a displayed name when that preference is on and one exists, otherwise a qualified or
         * simple name, with type 2 following the namespace flag and types 3, 4 and 6 the class
         * flag.
         */
        @Override
        public String toString() {
            final SchemaItem item = (SchemaItem) userObject;
            if (m_view_preferences.m_general_show_schema_item_displayed_names && item.getDisplayedName() != null)
                return item.getDisplayedName();
            switch (item.getItemType()) {
            case 2:
                return m_view_preferences.m_class_selection_namespaces_qualified_names ? item.getFullName() : item.getName();
            case 3:
            case 4:
            case 6:
                return m_view_preferences.m_class_selection_classes_qualified_names ? item.getFullName() : item.getName();
            }
            return item.getName();
        }
    }

    ClassTreeView(MainServiceProvider main_services, ObjectSpaceEditorComponent editor_component,
        ObjectSpace object_space, ViewPreferences view_preferences) {

        m_main_services = main_services;
        m_editor_component = editor_component;
        m_object_space = object_space;
        m_view_preferences = view_preferences;

        setLayout(new BorderLayout());
        m_tree_view.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_tree_view.setCellRenderer(createCellRenderer(main_services.getResourceLoader()));
        add(m_tree_view, BorderLayout.CENTER);

        // no selection is fired here: the editor's instance tree does not exist yet
        buildTree();
        m_tree_view.addTreeSelectionListener(this);
        m_tree_view.addMouseListener(this);
    }

    /**
     * The icons are loaded once at 24 pixels and shared by every cell: type 1 gets the schema
     * icon, 2 the namespace icon and 4 the interface icon, and any other type is cast to a class
     * and shown as abstract or concrete.
     */
    private static DefaultTreeCellRenderer createCellRenderer(final ResourceLoader resource_loader) {
        final Icon schema_icon = resource_loader.getIcon("objectbase", 24);
        final Icon namespace_icon = resource_loader.getIcon("namespace", 24);
        final Icon class_icon = resource_loader.getIcon("class", 24);
        final Icon abstract_class_icon = resource_loader.getIcon("abstract_class", 24);
        final Icon interface_icon = resource_loader.getIcon("interface", 24);
        return new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean has_focus) {
                // The super call sets the text, colors and selection look; only the icon is
                // replaced afterwards.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, has_focus);
                final SchemaItem item = (SchemaItem) ((DefaultMutableTreeNode) value).getUserObject();
                switch (item.getItemType()) {
                case 1:
                    setIcon(schema_icon);
                    break;
                case 2:
                    setIcon(namespace_icon);
                    break;
                case 4:
                    setIcon(interface_icon);
                    break;
                default:
                    setIcon(((de.prineza.yas.db.osp.Class) item).isAbstract() ? abstract_class_icon : class_icon);
                }
                return this;
            }
        };
    }

    /* the flags the tree depends on */
    private String getTreeSettings() {
        // All seven flags concatenated as "true"/"false" words; an equal string means the tree's
        // shape and labels are unchanged.
        final ViewPreferences vp = m_view_preferences;
        return "" + vp.m_general_show_schema_item_displayed_names + vp.m_class_selection_show_namespaces
            + vp.m_class_selection_namespaces_flat_sequence + vp.m_class_selection_namespaces_qualified_names
            + vp.m_class_selection_show_classes + vp.m_class_selection_show_derived_classes
            + vp.m_class_selection_classes_qualified_names;
    }

    /**
     * Rebuilds all nodes from the schema, then expands every row. getRowCount is read on each
     * pass, so rows revealed by an expansion are expanded as well, which opens the whole tree.
     */
    private void buildTree() {
        m_tree_settings = getTreeSettings();
        m_nodes.clear();
        final SchemaItem schema = m_object_space.getSchema();
        final DefaultMutableTreeNode root = new SchemaItemNode(schema);
        m_nodes.put(schema, root);
        addChildren(root, root, schema);
        ((DefaultTreeModel) m_tree_view.getModel()).setRoot(root);
        for (int row = 0; row < m_tree_view.getRowCount(); row++)
            m_tree_view.expandRow(row);
    }

    /* adds the shown children of the item to the node; nested namespaces go to the namespace node */
    private void addChildren(DefaultMutableTreeNode node, DefaultMutableTreeNode namespace_node, SchemaItem item) {
        // A class lists its subclasses as children; any other item lists its owned schema items.
        final boolean is_class = item.getItemType() == SchemaItem.ITEM_TYPE_ORDINARY_CLASS || item.getItemType() == SchemaItem.ITEM_TYPE_INTERFACE_CLASS || item.getItemType() == SchemaItem.ITEM_TYPE_PART_CLASS;
        final Iterable<? extends SchemaItem> children = is_class
            ? ((de.prineza.yas.db.osp.Class) item).getOrderedSubClasses()
            : ((SchemaItemOwner) item).getOrderedOwnedSchemaItems();
        for (SchemaItem child : children) {
            final int type = child.getItemType();
            // Items of type 5 never appear in the tree.
            if (type == 5)
                continue;
            // When namespaces are hidden, a namespace's content goes straight into the current
            // namespace node. With a flat sequence, a nested namespace is added beside its parent
            // under the same namespace node rather than inside it.
            if (type == 2) {
                DefaultMutableTreeNode child_node = namespace_node;
                if (m_view_preferences.m_class_selection_show_namespaces) {
                    child_node = addNode(namespace_node, child);
                }
                addChildren(child_node,
                    m_view_preferences.m_class_selection_namespaces_flat_sequence ? namespace_node : child_node, child);
            } else if (type == 3 || type == 4 || type == 6) {
                // Under a class, subclasses are skipped when derived classes are hidden.
                if (is_class && !m_view_preferences.m_class_selection_show_derived_classes)
                    continue;
                DefaultMutableTreeNode child_node = node;
                // With classes hidden, a class adds no node of its own and its subclasses attach
                // to the current node instead.
                if (m_view_preferences.m_class_selection_show_classes) {
                    child_node = addNode(node, child);
                }
                addChildren(child_node, namespace_node, child);
            }
        }
    }

    private DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, SchemaItem item) {
        final DefaultMutableTreeNode node = new SchemaItemNode(item);
        parent.add(node);
        m_nodes.putIfAbsent(item, node);
        return node;
    }

    /* selecting the schema starts the first selection */
    void selectSchema() {
        // Selecting the root fires valueChanged, so the editor receives the schema.
        selectNode((DefaultMutableTreeNode) m_tree_view.getModel().getRoot());
    }

    /* selects the class, or its nearest shown owner, or the schema */
    void setSelectedClass(de.prineza.yas.db.osp.Class schema_class) {
        // Walks up the owners until an item with a node is found; e.g. with classes hidden but
        // namespaces shown, a class maps to its namespace's node.
        SchemaItem item = schema_class;
        while (item != null && !m_nodes.containsKey(item))
            item = item.getOwner();
        if (item == null)
            selectSchema();
        else
            selectNode(m_nodes.get(item));
    }

    private void selectNode(DefaultMutableTreeNode node) {
        // The path runs from the root down to the node, as setSelectionPath and
        // scrollPathToVisible expect.
        final TreePath path = new TreePath(node.getPath());
        m_tree_view.setSelectionPath(path);
        m_tree_view.scrollPathToVisible(path);
    }

    void setEditable(boolean editable) {
        m_editable = editable;
    }

    void viewPreferencesChanged() {
        // Nothing is rebuilt when the tree's flags are unchanged.
        if (getTreeSettings().equals(m_tree_settings))
            return;
        final TreePath selection = m_tree_view.getSelectionPath();
        // Removing the listener keeps the root replacement from reporting a changed or cleared
        // selection to the editor; only the reselection below reaches it.
        m_tree_view.removeTreeSelectionListener(this);
        buildTree();
        m_tree_view.addTreeSelectionListener(this);
        if (selection == null)
            return;
        // The old path's nodes are gone, so the item is looked up again: a class through
        // setSelectedClass, which falls back to a shown owner, and any other item by its node or
        // else the root.
        final SchemaItem item = (SchemaItem) ((DefaultMutableTreeNode) selection.getLastPathComponent()).getUserObject();
        if (item instanceof de.prineza.yas.db.osp.Class)
            setSelectedClass((de.prineza.yas.db.osp.Class) item);
        else
            selectNode(m_nodes.containsKey(item) ? m_nodes.get(item) : (DefaultMutableTreeNode) m_tree_view.getModel().getRoot());
    }

    /* event handling */

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        try {
            // A null lead path, as when the selection is cleared, is not forwarded.
            final TreePath path = event.getNewLeadSelectionPath();
            if (path != null)
                m_editor_component.selectionChanged(
                    (SchemaItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, event);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            final String command = event.getActionCommand();
            if (command.equals(COMMAND_CREATE_INSTANCE))
                m_editor_component.createInstance(m_popup_class);
            else if (command.equals(COMMAND_REFRESH_VIEW))
                ((DefaultTreeModel) m_tree_view.getModel()).reload();
            else if (command.equals(COMMAND_EDIT_VIEW_PREFERENCES))
                m_editor_component.editViewPreferences((byte) 2);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, event);
        }
    }

    /**
     * m_popup_class is reset on each trigger, so Create instance acts only on the class this menu
     * was opened on.
     */
    private void checkPopupMenu(MouseEvent event) {
        if (!event.isPopupTrigger())
            return;
        final TreePath path = m_tree_view.getPathForLocation(event.getX(), event.getY());
        final JPopupMenu popup_menu = new JPopupMenu();
        m_popup_class = null;
        if (path != null) {
            // the clicked item is selected, as in the instance tree
            m_tree_view.setSelectionPath(path);
            final SchemaItem item = (SchemaItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            // Only non-abstract ordinary classes offer Create instance; it is shown but disabled
            // while the view is not editable.
            if (item.getItemType() == SchemaItem.ITEM_TYPE_ORDINARY_CLASS && !((de.prineza.yas.db.osp.Class) item).isAbstract()) {
                m_popup_class = (de.prineza.yas.db.osp.Class) item;
                addMenuItem(popup_menu, "Create instance", COMMAND_CREATE_INSTANCE).setEnabled(m_editable);
                popup_menu.addSeparator();
            }
        }
        // Refresh reloads the model from the existing nodes; it does not rebuild them from the
        // schema.
        addMenuItem(popup_menu, "Refresh view", COMMAND_REFRESH_VIEW);
        addMenuItem(popup_menu, "Edit view preferences", COMMAND_EDIT_VIEW_PREFERENCES);
        popup_menu.show(event.getComponent(), event.getX(), event.getY());
    }

    private JMenuItem addMenuItem(JPopupMenu popup_menu, String text, String command) {
        final JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        item.addActionListener(this);
        popup_menu.add(item);
        return item;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        try {
            checkPopupMenu(event);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, event);
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Popup triggers come on press on some platforms and on release on others, so both go
        // through the same check.
        mousePressed(event);
    }

    /**
     * Plain clicks, entering and leaving need no handling; the selection comes through
     * valueChanged.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }
}
