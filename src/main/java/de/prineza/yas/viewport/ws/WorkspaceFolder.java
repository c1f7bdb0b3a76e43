/*
 * Keeps a folder node of the workspace tree: a name, documentation text and an ordered list of
 * child items. Each create method builds a child whose parent is this folder, appends it and marks
 * the folder changed. Name and documentation setters turn null into an empty string (the name is
 * also trimmed) and do nothing when the value is unchanged. Otherwise they mark the folder changed
 * and notify the workspace. Expansion is view state and raises only the aux-info flag.
 */
package de.prineza.yas.viewport.ws;

import java.util.Vector;

public class WorkspaceFolder extends WorkspaceItemImplBase
{
	/**
	 * Property codes run from PROPERTY_MIN to PROPERTY_MAX; 1 and 2 are the same numbers the view
	 * panel's setFocus switches on for name and documentation.
	 */
	public static final byte PROPERTY_MIN = 1;

	public static final byte PROPERTY_NAME = 1;
	public static final byte PROPERTY_DOCUMENTATION = 2;

	public static final byte PROPERTY_MAX = 2;

	private String m_name = "";
	private String m_documentation = "";
	/**
	 * Children in creation order; getItems hands out a new Vector so callers cannot reorder or
	 * remove entries here.
	 */
	private Vector<WorkspaceItem> m_items = new Vector<WorkspaceItem>();
	private boolean m_expanded = false;


	/**
	 * Used for new folders; the base constructor assigns a fresh item ID and registers the folder
	 * when a workspace is reachable through the parent.
	 */
	public WorkspaceFolder(WorkspaceFolder parent, String name)
	{
		super(parent);

		if (name == null) name = "";

		m_name = name;
	}

	/**
	 * Used for loaded folders; a negative itemID makes the base constructor draw a new ID instead.
	 */
	public WorkspaceFolder(int itemID, WorkspaceFolder parent, String name)
	{
		super(itemID, parent);

		if (name == null) name = "";

		m_name = name;
	}

	public byte getItemType()
	{
		return WorkspaceItem.ITEM_TYPE_FOLDER;
	}


	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		if (name == null)
			name = "";
		else
			name = name.trim();

		// Example: " Docs " is trimmed to "Docs"; if the name is already "Docs", nothing is marked
		// and no event fires.
		if (m_name.equals(name))
		{
			// leave WorkspaceFolder item unmodified (no need to set it)
			return;
		}

		m_name = name;
		markChanged();

		getWorkspace().fireWorkspaceItemNameChanged(this);
	}


	public String getDocumentation()
	{
		return m_documentation;
	}

	public void setDocumentation(String documentation)
	{
		if (documentation == null) documentation = "";

		if (m_documentation.equals(documentation))
		{
			// leave WorkspaceFolder item unmodified (no need to set it)
			return;
		}

		m_documentation = documentation;
		markChanged();

		getWorkspace().fireWorkspaceItemNameChanged(this);
	}


	// item creation
	public WorkspaceFolder createFolder(String name)
	{
		WorkspaceFolder item = new WorkspaceFolder(this, name);

		// The constructor has already registered the child with the workspace, so only the list
		// entry and change flag remain.
		m_items.add(item);

		markChanged();
		return item;
	}

	public WorkspaceFolder createFolder(int itemID, String name)
	{
		WorkspaceFolder item = new WorkspaceFolder(itemID, this, name);

		m_items.add(item);

		markChanged();
		return item;
	}

	public WorkspaceElement createElement(String tag)
	{
		WorkspaceElement item = new WorkspaceElement(this, tag);

		m_items.add(item);

		markChanged();
		return item;
	}

	public WorkspaceElement createElement(int itemID, String tag)
	{
		WorkspaceElement item = new WorkspaceElement(itemID, this, tag);

		m_items.add(item);

		markChanged();
		return item;
	}

	public WorkspaceElementFamily createElementFamily(String name, String dtdName)
	{
		// The constructor takes dtdName before name, the reverse of this method's parameters.
		WorkspaceElementFamily item = new WorkspaceElementFamily(this, dtdName, name);

		m_items.add(item);

		markChanged();
		return item;
	}

	public WorkspaceElementFamily createElementFamily(int itemID, String name, String dtdName)
	{
		WorkspaceElementFamily item = new WorkspaceElementFamily(itemID, this, dtdName, name);

		m_items.add(item);

		markChanged();
		return item;
	}

	public void removeItem(WorkspaceItem item)
	{
		if (item == null) return;

		// Unregistering and marking happen only if the item really was a child; an unknown item is
		// a no-op.
		if (m_items.remove(item))
		{
			Workspace w = getWorkspace();
			w.unregisterItem(item);
			markChanged();
		}
	}

	public Vector<WorkspaceItem> getItems()
	{
		return new Vector<WorkspaceItem>(m_items);
	}


	public void clearChanges()
	{
		// Children are cleared only while this folder is still marked, by a main or an aux-info
		// change; an unmarked folder leaves child flags as they are.
		if (!m_changed && !m_aux_info_changed) return;

		m_changed = false;
		m_aux_info_changed = false;

		// Each child applies the same early return, so the clearing descends only through marked
		// branches.
		for (WorkspaceItem item : m_items)
			item.clearChanges();
	}


	/* User interface stuff */

	public boolean isExpanded()
	{
		return m_expanded;
	}

	public void setExpanded(boolean expanded)
	{
		if (m_expanded == expanded) return;

		m_expanded = expanded;
		// markAuxInfoChanged does nothing while a main change is already pending.
		markAuxInfoChanged();
	}


	public String toString()
	{
		return "WorkspaceFolder[" + m_name + "]";
	}
}
