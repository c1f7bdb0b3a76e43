package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.SchemaItem;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Base class for instance tree view nodes. Instance tree view nodes are based on
 * {@link javax.swing.tree.DefaultMutableTreeNode}. A tree model based on nodes of this type
 * can directly be used by swing as a model for a tree.<br>
 * <br>
 * Instance nodes have no children, schema item nodes do have.
 **/

abstract class InstanceTreeViewNode extends DefaultMutableTreeNode implements Comparable<InstanceTreeViewNode> {

	//---< Overrides >---

	/**
	 * Return the 'compare' result of two nodes.<br>
	 * <br>
	 * The 'compare' result is a number &lt;0 (left side 'compare' is 'less'),
	 * =0 (equal) or &gt;0 (left side 'compare' is 'greater'), just like with
	 * {@link Comparable}.<br>
	 * <br>
	 * Two instance nodes are compared by comparing the two represented instances.<br>
	 * Two schema item nodes are compared by comparing the represented schema item's
	 * names.<br>
	 * A schema-item node is always less than an instance node.
	 */
	
	@Override
	public int compareTo(InstanceTreeViewNode other) {

		// The identity shortcut avoids the exception below, which an equal-name comparison of a
		// node with itself would otherwise raise.
		if(this == other)
			return 0;

		if(this instanceof InstanceTreeViewInstanceNode) {
			if(other instanceof InstanceTreeViewInstanceNode) {
				Instance a = (Instance)this.userObject;
				Instance b = (Instance)other.userObject;
				return a.compareTo(b);
			}
			// Schema item nodes always sort before instance nodes, whichever side each one is on.
			return 1;
		}
		if(other instanceof InstanceTreeViewInstanceNode) {
			return -1;
		}
		// Assumes that both user objects are SchemaItems with non-null names.
		int r = ((SchemaItem)this.userObject).getName().compareTo(((SchemaItem)other.userObject).getName());
		// Two different schema item nodes with the same name have no defined order, so sorting
		// fails with a RuntimeException instead of returning 0.
		if(r == 0) {
			throw new RuntimeException("INTERNAL ERROR: cannot determine order of schema items");	// This should never happen.
		}
		return r;
	}

	//---< Public methods >---

	/**
	 * Return the real parent of the node.
	 * @return the real parent of the node.
	 */
	public abstract InstanceTreeViewNode getRealParent();

	/**
	 * Return an iterable object that iterates over all real child nodes of this node.
	 * Instance nodes return no children at all.
	 * @return an iterable object that returns all real child nodes of this node
	 */
	public abstract Iterable<InstanceTreeViewNode> getRealChildren();

	/**
	 * Determine whether the value of this node is an Instance.
	 * @return TRUE if the value of this node is an Instance.
	 */
	public abstract boolean isInstanceNode();

	/**
	 * Determine whether the value of this node is a SchemaItem.
	 * @return TRUE if the value of this node is a SchemaItem.
	 */
	public abstract boolean isSchemaItemNode();

	//---< Protected methods >---

	/**
	 * Find the InstanceTreeViewNode that matches the user object path in its subtree.
	 *
	 * @param user_object_path  The user object path.
	 * @param index             Position of the current path item.
	 * @param tree_model        The tree model.
	 * @return                  The node that matches, or NULL.
	 */
	protected abstract InstanceTreeViewNode findNodeByUserObjectPath(Object[] user_object_path, int index, DefaultTreeModel tree_model);

	/**
	 * Update the names of (some of) the nodes in the subtree of this node.
	 *
	 * @param tree_model                            The tree model.
	 * @param include_reciprocal_association_refs   'true', if reciprocal associations are included in this update.
	 * @param sync_with_db                          'true', if the names are to be synchronized with the DB.
	 * @param update_this_node                      Should we make an update of this node?
	 */
	protected abstract void updateNodeNames(DefaultTreeModel tree_model, boolean include_reciprocal_association_refs, boolean sync_with_db, boolean update_this_node);

}
