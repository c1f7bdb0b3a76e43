/*
 * Shared base for workspace tree nodes. The constructors register a node with the workspace
 * reachable from its parent. Change marking climbs the parent chain to the workspace, which fires
 * a modified event. A set flag stops the climb, so repeated marks cost one step.
 */
package de.prineza.yas.viewport.ws;

public abstract class WorkspaceItemImplBase implements WorkspaceItem
{
	private WorkspaceItem m_parent;

	boolean m_changed = false;
	boolean m_aux_info_changed = false;

	private int m_item_id = -1;

	private int m_instance_id = 0;

	private static int s_instance_id = 0;


	// constructor for new items
	public WorkspaceItemImplBase(WorkspaceItem parent)
	{
		// Per-construction serial number, separate from item IDs and assigned even without a
		// workspace.
		m_instance_id = s_instance_id++;
		m_parent = parent;

		Workspace w = getWorkspace();
		// getItemType runs inside the constructor, so subclasses must answer it from constants,
		// not their own fields, as WorkspaceFolder does.
		if (w != null && getItemType() != WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
		{
			m_item_id = w.getNewItemID();
			w.registerItem(this);
		}
	}

	// constructor for loaded items
	public WorkspaceItemImplBase(int itemID, WorkspaceItem parent)
	{
		m_instance_id = s_instance_id++;
		m_parent = parent;

		Workspace w = getWorkspace();
		if (w != null && getItemType() != WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
		{
			// FamilyElements get no item id assigned
			m_item_id = (itemID >= 0 ? itemID : w.getNewItemID());
			w.registerItem(this);
		}
	}


	public int getItemID()
	{
		return m_item_id;
	}

	int getInstanceID()
	{
		return m_instance_id;
	}

	public WorkspaceItem getParent()
	{
		return m_parent;
	}

	public Workspace getWorkspace()
	{
		if (getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE)
			return (Workspace)this;

		// Resolves by walking up the parents; a node with no workspace ancestor gets null.
		return (m_parent != null ? m_parent.getWorkspace() : null);
	}


	public void markChanged()
	{
		if (m_changed) return;

		m_changed = true;

		if (getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE)
			((Workspace)this).fireWorkspaceModified(false);
		else if (m_parent != null)
			m_parent.markChanged();
	}

	public void markAuxInfoChanged()
	{
		// An aux-info change is dropped while a main change is pending, since the workspace
		// already has a modification reported.
		if (m_aux_info_changed || m_changed) return;

		m_aux_info_changed = true;

		if (getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE)
			((Workspace)this).fireWorkspaceModified(true);
		else if (m_parent != null)
			m_parent.markAuxInfoChanged();
	}
}
