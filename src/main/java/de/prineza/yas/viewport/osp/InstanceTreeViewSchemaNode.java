/*
 * Mirrors a schema as two linked trees of nodes: a real tree that follows owned schema items,
 * subclasses and instances through m_real_parent and the child sets, and a view tree, kept in the
 * inherited parent and children fields, in which only nodes preferred by the view preferences are
 * linked and the children of hidden nodes hang under the nearest shown ancestor. loadChildren
 * builds the real tree lazily when getChildCount or findNodeByUserObjectPath first needs it, and
 * adds shown schema nodes to their view parent in sorted order as it goes. updateTreeStructure and
 * linkDescendants rebuild or relink the view tree from the real tree. The instance event methods
 * walk the real tree and update both trees, notifying a DefaultTreeModel when one is given.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.Namespace;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * The tree node used by the instance selection tree view for naming spaces and classes.
 */
class InstanceTreeViewSchemaNode extends InstanceTreeViewNode
{
    /**
     * Read on every decision rather than copied, so a preference change takes effect the next time
     * the view tree is rebuilt or relinked.
     */
    private final ViewPreferences            m_view_preferences;
    /**
     * Parent in the real tree, null only for the node built with the Schema constructor; it
     * differs from the inherited view parent whenever an ancestor is hidden.
     */
    final private InstanceTreeViewSchemaNode m_real_parent;
    /**
     * Set by loadChildren when the child sets are created; before that both sets are null, so
     * methods that iterate them without a null check rely on the node having been loaded.
     */
    private boolean                          m_child_nodes_loaded      = false;
    /**
     * Real schema children, kept in TreeSet order; a node comparing equal to one already present
     * is not added.
     */
    private Set<InstanceTreeViewSchemaNode>  m_schema_item_child_nodes;
    private Set<InstanceTreeViewInstanceNode> m_instance_child_nodes;
    /** contains visible childs only */
    private TreeSet<InstanceTreeViewNode>    m_visible_child_nodes     = new TreeSet<InstanceTreeViewNode>();
    private boolean                          m_is_root                 = false;
    private boolean                          m_initialized             = false;
    /**
     * Real children whose loading is still pending; it reaches zero when every counted child has
     * reported completion through realChildNodeCompleted(true).
     */
    private int                              m_incomplete_real_child_nodes = 0;
    private boolean                          m_expanded                = false;
    /**
     * Only stored here and pushed down to loaded schema children; no other shown method reads it.
     */
    private boolean                          m_bulk_mode               = false;
    /**
     * Schema items and instances already linked as view children of this node; addInstanceNode
     * uses the instance set to drop duplicates, addSchemaItemNode uses the item set only to detect
     * a repeat.
     */
    private Set<SchemaItem>                  m_schema_item_set         = new HashSet<SchemaItem>();
    private Set<Instance>                    m_instance_set            = new HashSet<Instance>();
    private final boolean m_show_schema_without_instances = true;
    /**
     * Root constructor: there is no real parent, so no completion counter is touched.
     */
    InstanceTreeViewSchemaNode(Schema schema_item, ViewPreferences view_preferences)
    {
        m_real_parent = null;
        this.userObject = schema_item;
        m_view_preferences = view_preferences;
    }
    InstanceTreeViewSchemaNode(InstanceTreeViewSchemaNode real_parent, SchemaItem schema_item, ViewPreferences view_preferences)
    {
        m_real_parent = real_parent;
        this.userObject = schema_item;
        m_view_preferences = view_preferences;
        // Registers the new node as pending with its real parent as soon as it exists, before any
        // of its own children are loaded.
        m_real_parent.realChildNodeCompleted(false);
    }
    boolean isBulkModeEnabled()
    {
        return m_bulk_mode;
    }
    /**
     * Propagates the flag down the loaded real subtree, so one call on the root covers every
     * loaded schema node.
     */
    void setBulkMode(boolean bulk_mode)
    {
        m_bulk_mode = bulk_mode;
        // Before loading, the child set is null, so only this node's flag changes.
        if (m_child_nodes_loaded == false) {
            return;
        }
        for (InstanceTreeViewSchemaNode node : m_schema_item_child_nodes)
            node.setBulkMode(m_bulk_mode);
    }
    /**
     * Pending-child bookkeeping along the real parent chain. With complete false, only the step
     * from zero to one counts and is passed up, so ancestors become pending once; later
     * registrations are ignored. With complete true the counter drops by one, and on reaching zero
     * completion is reported to the real parent. Example: a parent at 0 gets a new child and goes
     * to 1; if the grandparent was at 0 it goes to 1 as well. A completion report at 0 throws
     * instead of going negative.
     */
    private void realChildNodeCompleted(boolean complete)
    {
        if (complete) {
            if (m_incomplete_real_child_nodes == 0)
                throw new RuntimeException("INTERNAL ERROR: " + debugName() + "::realChildNodeCompleted() / counter underflow");
            --m_incomplete_real_child_nodes;
            if (m_incomplete_real_child_nodes == 0) {
                if (m_real_parent != null)
                    m_real_parent.realChildNodeCompleted(true);
            }
        }
        else {
            if (m_incomplete_real_child_nodes > 0)
                return;
            ++m_incomplete_real_child_nodes;
            if (m_real_parent != null)
                m_real_parent.realChildNodeCompleted(false);
        }
    }
    public InstanceTreeViewNode getRealParent()
    {
        return m_real_parent;
    }
    /**
     * Builds a new Vector on each call, schema children first, then instance children; both sets
     * must already be loaded.
     */
    public Iterable<InstanceTreeViewNode> getRealChildren()
    {
        Vector<InstanceTreeViewNode> childs = new Vector<InstanceTreeViewNode>();
        childs.addAll(m_schema_item_child_nodes);
        childs.addAll(m_instance_child_nodes);
        return childs;
    }
    public Iterable<InstanceTreeViewSchemaNode> getSchemaItemChildNodes()
    {
        return m_schema_item_child_nodes;
    }
    public Iterable<InstanceTreeViewInstanceNode> getInstanceChildNodes()
    {
        return m_instance_child_nodes;
    }
    public boolean isInstanceNode()
    {
        return false;
    }
    public boolean isSchemaItemNode()
    {
        return true;
    }
    /**
     * True only for item types 3 and 6 whose Class is not abstract; every other type, including 4,
     * gives false before any cast to Class.
     */
    public boolean isNonAbstractOrdinaryClassNode()
    {
        int item_type = ((SchemaItem)userObject).getItemType();
        if ((item_type != 3) && (item_type != 6))
            return false;
        return ! ((de.prineza.yas.db.osp.Class)userObject).isAbstract();
    }
    protected SchemaItem getSchemaItem()
    {
        return (SchemaItem)userObject;
    }
    /**
     * Always false, so Swing draws an expand handle even before loading; the real children are
     * only created once getChildCount is called.
     */
    @Override
    public boolean isLeaf()
    {
        return false;
    }
    /**
     * Does nothing when the flag is unchanged; otherwise the same flag is copied into hidden
     * descendants whose children appear under this node.
     */
    protected void setExpanded(boolean expanded)
    {
        if (m_expanded == expanded)
            return;
        m_expanded = expanded;
        setHiddenChildNodesExpanded(expanded);
    }
    /**
     * Recurses only through schema children that are not linked into the view (parent null),
     * stopping at linked ones because they keep their own expansion flag. Requires the child set
     * to be loaded.
     */
    private void setHiddenChildNodesExpanded(boolean expanded)
    {
        for (InstanceTreeViewSchemaNode node : m_schema_item_child_nodes) {
            if (node.parent != null)
                continue;
            node.m_expanded = expanded;
            node.setHiddenChildNodesExpanded(expanded);
        }
    }
    protected boolean isExpanded()
    {
        return m_expanded;
    }
    /**
     * The first call loads children with execution paused and no tree model, so nodes are inserted
     * directly without model events; the count returned is that of the view children, not the real
     * ones.
     */
    @Override
    public int getChildCount()
    {
        if (m_schema_item_child_nodes == null)
            loadChildren(findParentNodeForOwnChildNodes(), true, null);
        return super.getChildCount();
    }
    /**
     * parent_view_node receives the shown child nodes. With execution_paused true, the subtree of
     * a shown child is left for that child to load on demand; with false the whole real subtree is
     * loaded in one pass.
     */
    private void loadChildren(InstanceTreeViewSchemaNode parent_view_node, boolean execution_paused, DefaultTreeModel treemodel)
    {
        // A node that is shown by itself is loaded on demand while execution is paused,
        // otherwise it becomes the view parent of its own child nodes.
        String DEBUG_MY_SCHEMAITEM_NAME = ((SchemaItem)this.userObject).getFullName();
        String DEBUG_MY_SCHEMAITEM_VIRTUAL_PARENT_NAME = ((de.prineza.yas.db.osp.SchemaItem)parent_view_node.userObject).getFullName();
        
        // A shown node asked to load on behalf of some other view parent while paused does
        // nothing; its own getChildCount loads it later with itself as view parent.
        if (execution_paused && parent_view_node != this && this.preferredToBeShown())
            return;
        
        if (parent_view_node != this && !this.preferredToBeShown()) {
        }
        
        // When not paused, a shown node takes over as view parent for its own children instead of
        // forwarding them further up.
        if (parent_view_node != this && preferredToBeShown())
        {
            parent_view_node = this;
            DEBUG_MY_SCHEMAITEM_VIRTUAL_PARENT_NAME = ((SchemaItem)parent_view_node.userObject).getFullName();
        }
            
        // New sets replace any earlier ones, and the loaded flag is set before recursion so that
        // calls made while children are loading see the sets.
        m_schema_item_child_nodes = new TreeSet<InstanceTreeViewSchemaNode>();
        m_instance_child_nodes = new TreeSet<InstanceTreeViewInstanceNode>();
        m_child_nodes_loaded = true;

        SchemaItem schemaitem = (SchemaItem)userObject;
        switch (schemaitem.getItemType())
        {
        // Item type 1 is read as a Schema: its owned items become children, link classes excluded.
        case 1:
            for (SchemaItem child : ((Schema)schemaitem).getOrderedOwnedSchemaItems())
            {
                if (child.getItemType() == SchemaItem.ITEM_TYPE_LINK_CLASS)
                    continue;
                // The constructor already registers the child as pending with this node.
                InstanceTreeViewSchemaNode child_view_node = new InstanceTreeViewSchemaNode(this, child, m_view_preferences);
                m_schema_item_child_nodes.add(child_view_node);
                boolean child_preferred_to_be_shown = child_view_node.preferredToBeShown();
                // Shown children go to the current view parent (this or the nearest shown
                // ancestor), through the tree model when one is given, otherwise by direct insert.
                if (child_preferred_to_be_shown)
                    parent_view_node.addSchemaItemNode(child_view_node, treemodel);
                // Paused and shown: the child keeps its own subtree for later, and this node's
                // counter is not raised for it here.
                if (execution_paused && child_preferred_to_be_shown)
                    continue;
                // The counter is raised before recursing; the child lowers it through
                // realChildNodeCompleted(true) once its own load finishes with nothing pending.
                ++m_incomplete_real_child_nodes;
                child_view_node.loadChildren(parent_view_node, execution_paused, treemodel);
            }
            break;
        // Item type 2 is read as a Namespace and handled like type 1.
        case 2:
            for (SchemaItem child : ((Namespace)schemaitem).getOrderedOwnedSchemaItems())
            {
                if (child.getItemType() == SchemaItem.ITEM_TYPE_LINK_CLASS)
                    continue;
                InstanceTreeViewSchemaNode child_view_node = new InstanceTreeViewSchemaNode(this, child, m_view_preferences);
                m_schema_item_child_nodes.add(child_view_node);
                boolean child_preferred_to_be_shown = child_view_node.preferredToBeShown();
                if (child_preferred_to_be_shown)
                    parent_view_node.addSchemaItemNode(child_view_node, treemodel);
                if (execution_paused && child_preferred_to_be_shown)
                    continue;
                ++m_incomplete_real_child_nodes;
                child_view_node.loadChildren(parent_view_node, execution_paused, treemodel);
            }
            break;
        // Types 3 and 6 are read as a Class: subclasses become schema children (no link-class
        // filter here), then instances are added.
        case 3:
        case 6:
            // add subclasses to this node
            de.prineza.yas.db.osp.Class myclass = (de.prineza.yas.db.osp.Class)schemaitem;
            for (SchemaItem child : myclass.getOrderedSubClasses())
            {
                InstanceTreeViewSchemaNode child_view_node = new InstanceTreeViewSchemaNode(this, child, m_view_preferences);
                m_schema_item_child_nodes.add(child_view_node);
                boolean child_preferred_to_be_shown = child_view_node.preferredToBeShown();
                if (child_preferred_to_be_shown)
                    parent_view_node.addSchemaItemNode(child_view_node, treemodel);
                if (execution_paused && child_preferred_to_be_shown)
                    continue;
                ++m_incomplete_real_child_nodes;
                child_view_node.loadChildren(parent_view_node, execution_paused, treemodel);
            }

            // add instances to this node
            for (Instance instance : myclass.getSortedInstances()) {
                // Instance nodes are only put into the real set here; they are linked into the
                // view later by updateTreeStructure, linkDescendants or instanceCreated.
                final InstanceTreeViewInstanceNode child_view_node = new InstanceTreeViewInstanceNode(this, instance, m_view_preferences);
                m_instance_child_nodes.add(child_view_node);
            }
            break;
        // Any other item type, 4 included, keeps empty child sets.
        default:
            break;
        }
        // From here on the instance event methods act on this node.
        m_initialized = true;
        // A node with no pending children reports completion to its real parent at once.
        if (m_incomplete_real_child_nodes == 0) {
            if (m_real_parent != null)
                m_real_parent.realChildNodeCompleted(true);
        }
    }
    /**
     * Ignored until the node is loaded. The event is passed to every loaded schema child first; a
     * node is then created here only when this class itself, not a subclass, is the instance's
     * schema class and the class is a non-abstract type 3 or 6.
     */
    protected void instanceCreated(DefaultTreeModel treemodel, Instance instance)
    {
        if (m_initialized == false) {
            return;
        }
        // create instance node if this is true for this particular class
        boolean create_instance_node = (isNonAbstractOrdinaryClassNode() && (instance.getSchemaClass() == (de.prineza.yas.db.osp.Class)userObject));

        // pass on to the child nodes
        for (InstanceTreeViewSchemaNode child : m_schema_item_child_nodes)
            child.instanceCreated(treemodel, instance);

        // now check if we actually need to create a node here
        if (create_instance_node) {
            final InstanceTreeViewInstanceNode inst_node = new InstanceTreeViewInstanceNode(this, instance, m_view_preferences);
            m_instance_child_nodes.add(inst_node);

            // navigate up through the tree; the first node that is linked into the view becomes the target
            InstanceTreeViewSchemaNode root_view_schema_node = (InstanceTreeViewSchemaNode)treemodel.getRoot();
            InstanceTreeViewSchemaNode current_view_schema_node = this;
            InstanceTreeViewSchemaNode target_view_schema_node = (this.parent == null) ? null : this;
            while (current_view_schema_node != null && current_view_schema_node != root_view_schema_node)
            {
                current_view_schema_node = current_view_schema_node.m_real_parent;
                if (target_view_schema_node == null && current_view_schema_node != null && current_view_schema_node.parent != null)
                    target_view_schema_node = current_view_schema_node;
            }

            // not part of the displayed tree
            if (current_view_schema_node != root_view_schema_node)
                return;

            if (target_view_schema_node == null)
                target_view_schema_node = root_view_schema_node;
            // Schema-typed nodes never take instance nodes; addInstanceNode would throw for them.
            if (target_view_schema_node.userObject instanceof Schema)
                return;

            // Inserted through the model so that the view is notified.
            target_view_schema_node.addInstanceNode(inst_node, treemodel);
        }
    }
    /**
     * Passes the event to every loaded schema child, then removes the first instance node here
     * that holds this exact instance from both trees. Only this node's m_instance_set is updated.
     */
    protected void instanceDeleted(DefaultTreeModel treemodel, Instance instance)
    {
        if (m_initialized == false)
            return;

        // pass on to the child nodes
        for (InstanceTreeViewSchemaNode child : m_schema_item_child_nodes)
            child.instanceDeleted(treemodel, instance);
        for (Iterator<InstanceTreeViewInstanceNode> it = m_instance_child_nodes.iterator(); it.hasNext();)
        {
            final InstanceTreeViewInstanceNode node = it.next();
            if (instance != node.getInstance())
                continue;
            if (node.getParent() != null) {
                // The node must also be in its view parent's visible set; a mismatch between the
                // view children and that set throws.
                if (((InstanceTreeViewSchemaNode)node.getParent()).m_visible_child_nodes.remove(node)  == false)
                    throw new RuntimeException("INTERNAL ERROR: Unexpected problem was encountered");
                treemodel.removeNodeFromParent(node);
            }
            // Removed through the iterator so the TreeSet is not changed under the loop; the loop
            // stops at the first match.
            it.remove();
            break;
        }
        m_instance_set.remove(instance);
    }
    /**
     * Passes the event down the loaded real subtree and fires nodeChanged for each matching
     * instance node so the renderer fetches its new text.
     */
    protected void instanceDisplayedNameChanged(DefaultTreeModel treemodel, Instance instance)
    {
        if (m_initialized == false) {
            return;
        }
        // pass on to the child nodes
        for (InstanceTreeViewSchemaNode child : m_schema_item_child_nodes)
            child.instanceDisplayedNameChanged(treemodel, instance);
        for (InstanceTreeViewInstanceNode node : m_instance_child_nodes) {
            if (instance == node.getInstance()) {
                treemodel.nodeChanged(node);
            }
        }
    }
    /**
     * Null checks let this run on nodes that were never loaded. The view children are kept to
     * schema nodes by swapping the children vector directly, so no tree model event is fired here.
     */
    protected void deleteAllInstanceNodes()
    {
        if (m_schema_item_child_nodes != null) {
            for (InstanceTreeViewSchemaNode child : m_schema_item_child_nodes)
                child.deleteAllInstanceNodes();
        }
        if (m_instance_child_nodes != null) {
            m_instance_child_nodes.clear();
        }
        if (this.children != null) {
            // keep only the schema item child nodes
            Vector old_children_set = this.children;
            Vector schema_node_childs_set = new Vector();
            for (Object child_node : old_children_set) {
                if (((InstanceTreeViewNode)child_node).isSchemaItemNode())
                    schema_node_childs_set.add(child_node);
                else
                    m_visible_child_nodes.remove(child_node);
            }
            this.children = schema_node_childs_set;
        }
        m_instance_set.clear();
    }
    /**
     * path holds user objects from the root down, compared by identity; index selects the entry
     * this node must match. Example: for [schema, namespace, class, instance] at index 0, a match
     * recurses with index 1 into the children, and the instance node answers at index 3. Unloaded
     * nodes are loaded on the way.
     */
    protected InstanceTreeViewNode findNodeByUserObjectPath(final Object[] path, final int index, final DefaultTreeModel treemodel)
    {
        if (index < 0 || index >= path.length)
            return null;
        if (path[index] != this.userObject)
            return null;
        else if (path.length == index + 1)
            return this;
        // load the child nodes on demand
        if (m_child_nodes_loaded == false) {
            loadChildren(findParentNodeForOwnChildNodes(), true, treemodel);
        }
        for (InstanceTreeViewSchemaNode node : m_schema_item_child_nodes) {
            InstanceTreeViewNode result = node.findNodeByUserObjectPath(path, index + 1, treemodel);
            if (result != null)
                return result;
        }
        for (InstanceTreeViewInstanceNode node : m_instance_child_nodes) {
            InstanceTreeViewNode result = node.findNodeByUserObjectPath(path, index + 1, treemodel);
            if (result != null)
                return result;
        }
        return null;
    }
    /**
     * Type 1 nodes never change their own label; namespace nodes refresh on namespaces_changed and
     * always recurse; other types refresh on classes_changed and skip their subtree when neither
     * classes nor instances changed. Only view children are visited.
     */
    protected void updateNodeNames(DefaultTreeModel treemodel, final boolean namespaces_changed, final boolean classes_changed,
        final boolean instances_changed)
    {
        boolean update_children = true;
        switch (((SchemaItem)userObject).getItemType())
        {
        case 1:
            break;
        case 2:
            if (namespaces_changed) 
                treemodel.nodeChanged(this);
            break;
        default:
            if (classes_changed)
                treemodel.nodeChanged(this);
            else if (instances_changed == false)
                update_children = false;
            break;
        }
        if (update_children) {
            if (children != null) {
                // The inherited children vector is untyped, so it is cast through Vector<?> to
                // iterate it as tree view nodes.
                for (InstanceTreeViewNode node : (Vector<InstanceTreeViewNode>)(Vector<?>)children)
                    node.updateNodeNames(treemodel, namespaces_changed, classes_changed, instances_changed);
            }
        }
    }
    /**
     * Top-level entry: with no target, this node collects its own children.
     */
    protected void updateTreeStructure(final boolean instances_changed, final boolean namespaces_changed)
    {
        this.updateTreeStructure(null, instances_changed, namespaces_changed);
    }
    /**
     * Clears this node's view links and bookkeeping, then decides whether this node is shown under
     * target_node and whether it takes over its children. Nodes are inserted without a tree model,
     * so no events are fired.
     */
    protected void updateTreeStructure(InstanceTreeViewSchemaNode target_node, final boolean instances_changed, final boolean namespaces_changed)
    {
        this.removeAllChildren();
        m_schema_item_set.clear();
        m_instance_set.clear();
        m_visible_child_nodes.clear();
        boolean add_this_node_to_target_node = false;
        boolean do_create_instance_nodes = false;
        InstanceTreeViewSchemaNode target_for_childs = null;
        switch (((SchemaItem)userObject).getItemType()) {
        case 1:
            break;
        case 2:
            // Example: with namespaces shown but not flat, a namespace whose real parent is a
            // namespace is itself linked to the target, but its children are passed on to that
            // same target.
            add_this_node_to_target_node = m_view_preferences.m_instance_selection_show_namespaces;
            do_create_instance_nodes = add_this_node_to_target_node;
            if (do_create_instance_nodes && (m_view_preferences.m_instance_selection_namespaces_flat_sequence == false))
            {
                if (((SchemaItem)m_real_parent.userObject).getItemType() == SchemaItem.ITEM_TYPE_NAMESPACE)
                    do_create_instance_nodes = false;
            }
            break;
        case 3:
        case 4:
        case 6:
            // A class-type node is hidden when classes are not shown, or when derived classes are
            // hidden and its real parent has type 3, 4 or 6.
            add_this_node_to_target_node = m_view_preferences.m_instance_selection_show_classes;
            if (add_this_node_to_target_node && m_view_preferences.m_instance_selection_show_derived_classes == false)
            {
                int item_type = ((SchemaItem)m_real_parent.userObject).getItemType();
                if ((item_type == 3) || (item_type == 4) || (item_type == 6))
                    add_this_node_to_target_node = false;
            }
            do_create_instance_nodes = add_this_node_to_target_node;
            break;
        }
        if (add_this_node_to_target_node && target_node != null)
            target_node.addSchemaItemNode(this, null);
        // With no target (the top call) this node collects its own children even when it is not
        // shown.
        target_for_childs = (do_create_instance_nodes || target_node == null) ? this : target_node;
        // An unloaded node stops after linking itself; its subtree is linked when it is loaded.
        if (m_child_nodes_loaded == false)
            return;
        for (InstanceTreeViewSchemaNode node : m_schema_item_child_nodes)
            node.updateTreeStructure(target_for_childs, instances_changed, namespaces_changed);
        // A schema-typed target collects no instance nodes.
        if (target_for_childs.userObject instanceof Schema)
            return;
        for (InstanceTreeViewInstanceNode node : m_instance_child_nodes)
            target_for_childs.addInstanceNode(node, null);
    }
    /**
     * Links an instance node as a view child at its sorted place. A repeated instance is dropped
     * silently; a node already in the visible set throws, and so does a schema-typed node.
     */
    private void addInstanceNode(InstanceTreeViewInstanceNode instance_node, DefaultTreeModel treemodel)
    {
        if (((SchemaItem)this.userObject).getItemType() == SchemaItem.ITEM_TYPE_SCHEMA)
            throw new RuntimeException("GOTCHA!!!");
        final Instance instance = instance_node.getInstance();
        if (m_instance_set.add(instance) == false)
            return;
        if (m_visible_child_nodes.add(instance_node) == false)
            throw new RuntimeException("INTERNAL ERROR: Unexpected problem was encountered");
        int sorted_index = -1;
        // The index is the node's position in the visible TreeSet. Example: with a visible set of
        // size 3 in which the new node sorts last, the shortcut gives index 2 without iterating.
        if (instance_node != m_visible_child_nodes.last()) {
            for (Iterator<InstanceTreeViewNode> it = m_visible_child_nodes.iterator(); it.hasNext();) {
                ++sorted_index;
                if (it.next() == instance_node)
                    break;
            }
        }
        else {
            sorted_index = m_visible_child_nodes.size() - 1;
        }

        // With a model, the view is notified; without one, the node is inserted directly, as in
        // bulk rebuilds.
        if (treemodel != null)
            treemodel.insertNodeInto(instance_node, this, sorted_index);
        else
            this.insert(instance_node, sorted_index);
    }
    /**
     * Links a schema node as a view child at its position in the visible TreeSet. A repeated
     * schema item is accepted except for the two class types named here under a schema-typed node,
     * where it aborts.
     */
    private void addSchemaItemNode(InstanceTreeViewSchemaNode schema_node, DefaultTreeModel treemodel)
    {
        final SchemaItem schema_item = schema_node.getSchemaItem();
        if (m_schema_item_set.add(schema_item) == false) {
            if (schema_item.getItemType() == SchemaItem.ITEM_TYPE_ORDINARY_CLASS || schema_item.getItemType() == SchemaItem.ITEM_TYPE_PART_CLASS) {
                if (((SchemaItem)userObject).getItemType() == SchemaItem.ITEM_TYPE_SCHEMA)
                {
                    throw new RuntimeException("ABORT in InstanceTreeViewSchemaNode::addSchemaItemNode()");
                }
            }
        }

        if (m_visible_child_nodes.add(schema_node) == false)
            throw new RuntimeException("INTERNAL ERROR: Unexpected problem was encountered");
        // Example: if the set iterates X, the new node, then Y, the loop stops with index 1.
        int sorted_index = -1;
        for (Iterator<InstanceTreeViewNode> it = m_visible_child_nodes.iterator(); it.hasNext();)
        {
            ++sorted_index;
            if (it.next() == schema_node)
                break;
        }
        if (treemodel != null)
            treemodel.insertNodeInto(schema_node, this, sorted_index);
        else
            this.insert(schema_node, sorted_index);
    }
    /**
     * Type 1 is always shown and type 2 follows the namespaces preference; types 3, 4 and 6 are
     * shown when classes are shown and either derived classes are shown or the real parent has
     * none of those types; any other type is never shown.
     */
    private boolean preferredToBeShown()
    {
        switch (((SchemaItem)userObject).getItemType())
        {
        case 3:
        case 4:
        case 6:
            if (m_view_preferences.m_instance_selection_show_classes) {
                if (m_view_preferences.m_instance_selection_show_derived_classes)
                    return true;
                // Reached only for class types with derived classes hidden, which needs a real
                // parent.
                int item_type = ((SchemaItem)m_real_parent.userObject).getItemType();
                return ((item_type == 3) || (item_type == 4) || (item_type == 6)) == false;
            }
            return false;
        case 2:
            return m_view_preferences.m_instance_selection_show_namespaces;
        case 1:
            return true;
        }
        return false;
    }
    /**
     * The node that should receive this node's view children: itself when it is linked, preferred
     * to be shown or marked as root; otherwise the nearest real ancestor that qualifies. It throws
     * if the real chain ends without one.
     */
    private InstanceTreeViewSchemaNode findParentNodeForOwnChildNodes()
    {
        if (parent != null || preferredToBeShown() || isRootNode())
            return this;
        if (m_real_parent != null)
            return m_real_parent.findParentNodeForOwnChildNodes();
        throw new RuntimeException("INTERNAL ERROR: " + debugName() + "::getParentNodeForOwnChildNodes() / no suitable node was found");
    }
    private boolean isRootNode()
    {
        return m_is_root;
    }
    /**
     * A root marked here qualifies in findParentNodeForOwnChildNodes even when not preferred to be
     * shown.
     */
    protected void markAsRoot(boolean is_root)
    {
        m_is_root = is_root;
    }
    /**
     * Drops only the view links and their bookkeeping; the real child sets stay, so
     * linkDescendants can link them again.
     */
    protected void unlinkChildren()
    {
        removeAllChildren();
        m_schema_item_set.clear();
        m_instance_set.clear();
        m_visible_child_nodes.clear();
    }
    protected void linkDescendants()
    {
        this.linkDescendants(null);
    }
    /**
     * Same decisions as updateTreeStructure, but nothing is cleared: only schema and instance
     * nodes with no view parent yet are linked, so nodes that are already linked stay where they
     * are.
     */
    protected void linkDescendants(InstanceTreeViewSchemaNode target_node)
    {
        boolean add_this_node_to_target_node = false;
        boolean do_create_instance_nodes = false;
        InstanceTreeViewSchemaNode target_for_childs = null;
        switch (((SchemaItem)userObject).getItemType()) {
        case 1:
            break;
        case 2:
            add_this_node_to_target_node = m_view_preferences.m_instance_selection_show_namespaces;
            do_create_instance_nodes = add_this_node_to_target_node;
            if (do_create_instance_nodes && (m_view_preferences.m_instance_selection_namespaces_flat_sequence == false))
            {
                if (((SchemaItem)m_real_parent.userObject).getItemType() == SchemaItem.ITEM_TYPE_NAMESPACE)
                    do_create_instance_nodes = false;
            }
            break;
        case 3:
        case 4:
        case 6:
            add_this_node_to_target_node = m_view_preferences.m_instance_selection_show_classes;
            if (add_this_node_to_target_node && m_view_preferences.m_instance_selection_show_derived_classes == false)
            {
                int item_type = ((SchemaItem)m_real_parent.userObject).getItemType();
                if ((item_type == 3) || (item_type == 4) || (item_type == 6))
                    add_this_node_to_target_node = false;
            }
            do_create_instance_nodes = add_this_node_to_target_node;
            break;
        }
        if (add_this_node_to_target_node && target_node != null && parent == null)
            target_node.addSchemaItemNode(this, null);
        target_for_childs = (do_create_instance_nodes || target_node == null) ? this : target_node;
        if (m_child_nodes_loaded == false)
            return;
        for (InstanceTreeViewSchemaNode node : m_schema_item_child_nodes)
            node.linkDescendants(target_for_childs);
        if (target_for_childs.userObject instanceof Schema)
            return;
        for (InstanceTreeViewInstanceNode node : m_instance_child_nodes)
            if (node.getParent() == null)
            target_for_childs.addInstanceNode(node, null);
    }
    /**
     * Gives the label Swing shows: the displayed name when that preference is on and the name is
     * not null; otherwise the short or fully qualified name according to the type's
     * qualified-names preference, type 1 always using the short name.
     */
    public String toString()
    {
        final SchemaItem item = (SchemaItem)userObject;
        if (m_view_preferences.m_general_show_schema_item_displayed_names) {
            final String str = item.getDisplayedName();
            if (str != null)
                return str;
        }
        switch (item.getItemType())
        {
        case 1:
            return item.getName();
        case 2:
            return m_view_preferences.m_instance_selection_namespaces_qualified_names ? item.getFullName() : item.getName();
        case 3:
        case 4:
        case 6:
            return m_view_preferences.m_instance_selection_classes_qualified_names ? item.getFullName() : item.getName();
        }
        return this.userObject.toString();
    }
    /**
     * Used only to name this node in internal error messages.
     */
    private String debugName()
    {
        return "InstanceTreeViewSchemaNode[" + ((SchemaItem)userObject).getFullName() + "]";
    }
}
