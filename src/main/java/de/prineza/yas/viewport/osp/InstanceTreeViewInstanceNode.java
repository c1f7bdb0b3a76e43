package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Node representing an instance.
 */

class InstanceTreeViewInstanceNode extends InstanceTreeViewNode {

	//---< Attributes >---

	/** The real parent node. */
	private InstanceTreeViewNode m_real_parent;

	/** Reference to the view preferences. */
	private ViewPreferences m_view_preferences;

	//---< Construction >---

	/**
	 * Constructor.
	 *
	 * Creates a node with the specified user object (an instance).
	 */
	InstanceTreeViewInstanceNode(InstanceTreeViewNode real_parent, Instance instance, ViewPreferences view_preferences) {
		this.m_real_parent = real_parent;
		userObject = instance;
		this.m_view_preferences = view_preferences;
	}

	//---< Overrides >---

	@Override
	public InstanceTreeViewNode getRealParent() {
		return m_real_parent;
	}

	@Override
	public Iterable<InstanceTreeViewNode> getRealChildren() {
		// Instance nodes are always leaves, so a new empty collection is returned on every call.
		return new Vector<InstanceTreeViewNode>();
	}

	@Override
	public boolean isInstanceNode() {
		return true;
	}

	@Override
	public boolean isSchemaItemNode() {
		return false;
	}

	/**
	 * Protected getter of 'user object'.
	 *
	 * @return  The user object, casted to class 'instance'.
	 */
	protected Instance getInstance() {
		return (Instance)userObject;
	}

	@Override
	protected InstanceTreeViewNode findNodeByUserObjectPath(Object[] user_object_path, int index, DefaultTreeModel tree_model) {
		// An index outside the path means there is no match, and no exception is thrown.
		if(index < 0 || index >= user_object_path.length) {
			return null;
		}
		// The match uses identity (!=), not equals(), so the path must contain the same object
		// reference.
		if(user_object_path[index] != userObject) {
			return null;
		}
		// An instance node can only match the last item of the path
		if(index != user_object_path.length - 1) {
			return null;
		}
		return this;
	}

	@Override
	protected void updateNodeNames(DefaultTreeModel tree_model, boolean include_reciprocal_associations, boolean sync_with_db, boolean force_node_changes) {
		if(force_node_changes) {
			// Only a forced change fires nodeChanged; otherwise the name of this node is not
			// refreshed here.
			tree_model.nodeChanged(this);
		}
		// NOTE: INCLUDE_RECIPROCAL_ASSOCIATIONS and SYNC_WITH_DB are not used here.
	}

	/**
	 * Return the display name of the instance node.
	 * Depending on the view preferences, this is the displayed name or the qualified common name.
	 */
	@Override
	public String toString() {
		Instance instance = (Instance)userObject;

		String name = null;
		// Falls back to the qualified common name when displayed names are turned off or the
		// instance has no displayed name.
		if(m_view_preferences.m_instance_selection_show_instance_displayed_names) {
			if((name = instance.getDisplayedName()) != null) {
				return name;
			}
		}
		return instance.getQualifiedCommonName();
	}

}
