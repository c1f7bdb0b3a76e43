/*
 * Shows a workspace as a Swing tree inside a panel and keeps the tree's selection, expansion state
 * and context menus in step with the workspace items. Double-clicks and menu commands become calls
 * on the command dispatcher and on viewport controllers. setWorkspace must run first: it builds
 * the tree model from the workspace root, replays each item's stored expanded flag, and registers
 * this object as a listener on the tree and on the workspace. Selection events feed a set of
 * selected nodes, from which one selected node is derived, reported to the workspace component and
 * used to refresh file descriptors of visible elements below it. A popup menu built on the mouse
 * trigger is kept until its action arrives, and that action then works on the tree's current
 * selection.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.MainWindow;
import de.prineza.yas.main.api.CommandDispatcher;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ViewportController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for menu actions, mouse input, tree expansion, tree selection and
 * workspace changes, so all handlers share the fields below. Each Swing handler wraps its work and
 * hands any RuntimeException to the main services rather than letting it reach the event thread.
 */
public class WorkspaceTreeView extends JPanel implements ActionListener, MouseListener, TreeExpansionListener, TreeSelectionListener, WorkspaceListener
{
	/**
	 * Action command strings set on the popup menu items and compared by dispatchPopupMenuAction;
	 * any command string without a branch there is logged as not implemented.
	 */
	private final static String COMMAND_ADD_FOLDER = "ADD_FOLDER";
	private final static String COMMAND_ADD_ELEMENT = "ADD_ELEMENT";
	private final static String COMMAND_ADD_ELEMENT_FAMILY = "ADD_ELEMENT_FAMILY";
	private final static String COMMAND_CUT_ITEM = "CUT_ITEM";
	private final static String COMMAND_COPY_ITEM = "COPY_ITEM";
	private final static String COMMAND_PASTE_ITEM = "PASTE_ITEM";
	private final static String COMMAND_DELETE_ITEM = "DELETE_ITEM";
	private final static String COMMAND_OPEN_ELEMENT = "OPEN_ELEMENT";
	private final static String COMMAND_OPEN_ELEMENT_WITH = "OPEN_ELEMENT_WITH";
	private final static String COMMAND_SAVE_ELEMENT = "SAVE_ELEMENT";
	private final static String COMMAND_CLOSE_ELEMENT = "CLOSE_ELEMENT";
	private final static String COMMAND_EDIT_ELEMENT = "EDIT_ELEMENT";
	
	private MainServiceProvider m_main_services;
	private FileManager m_file_manager;
	/**
	 * Looked up once, under the id WORKSPACE, when the view is built. It may be null, and then the
	 * workspace root adds no file descriptor in collectFileDescriptors.
	 */
	private ViewportController m_workspace_controller;
	private WorkspaceComponent m_workspace_component;
	private Workspace m_workspace;
	/**
	 * Read only when a popup menu is built, where it enables the add and delete items; changing it
	 * does not alter a menu that is already showing.
	 */
	private boolean m_editable = false;
	/**
	 * Replaced on every setWorkspace and null while no workspace is set. Most methods use it
	 * without a null check, so they may only run while a workspace is present.
	 */
	private JTree m_tree_view = null;
	private TreeSelectionModel m_selection_model;
	/**
	 * Same lifetime as m_tree_view; the find methods and the workspace callbacks read its root
	 * directly.
	 */
	private DefaultTreeModel m_tree_model = null;
	/**
	 * Nodes currently selected, built from the added and removed paths of each selection event.
	 * Under single selection mode it normally holds at most one node.
	 */
	private Set<WorkspaceTreeViewNode> m_selected_view_nodes = new HashSet<>();
	/**
	 * The one selected node, or null when the set holds zero or several nodes. It is the item
	 * source for getSelectedWorkspaceItem and for the workspace component's selection notice.
	 */
	private WorkspaceTreeViewNode m_selected_view_node = null;
	/**
	 * Cleared while setWorkspace replays the stored expansion state, so that treeExpanded and
	 * treeCollapsed do not write the replay back onto the items.
	 */
	private boolean m_tree_expansion_events_enabled = true;
	/**
	 * Cleared while checkPopupMenu selects the clicked node itself, so the selection event from
	 * that change is ignored and the state is set by hand instead.
	 */
	private boolean m_tree_selection_events_enabled = true;
	/**
	 * Menu built by the latest popup trigger. processActionEvent only dispatches while it is
	 * non-null and resets it to null afterwards.
	 */
	private JPopupMenu m_popup_menu = null;

	
	public WorkspaceTreeView(MainServiceProvider main_services, WorkspaceComponent workspace_component)
	{
		m_main_services = main_services;
		m_file_manager = m_main_services.getFileManager();
		
		m_workspace_controller = m_main_services.getViewportController("WORKSPACE");
		m_workspace_component = workspace_component;

		// Only the layout is set here; the tree itself is created and added in setWorkspace.
		initPanel();
	}

	private void initPanel()
	{
		this.setLayout(new BorderLayout());
	}

	/**
	 * Stores the flag used by the menu builders; it has no effect on the tree, which stays
	 * non-editable.
	 */
	void setEditable(boolean editable)
	{
		if (m_editable == editable)
			return;
				
		m_editable = editable;			
	}

	/**
	 * Wraps the selection handler so a RuntimeException is passed to the main services together
	 * with the event.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		try
		{
			processTreeSelectionEvent(event);
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}

	private void processTreeSelectionEvent(TreeSelectionEvent event)
	{
		// Muted by checkPopupMenu, which then sets m_selected_view_node and the set directly.
		if (!m_tree_selection_events_enabled)
			return;

		// One event carries both added and removed paths, and isAddedPath(i) tells which. Example:
		// moving the selection from A to B yields A as removed and B as added, leaving the set as
		// {B}.
		TreePath[] tree_paths = event.getPaths();
		for (int i = 0; i < tree_paths.length; ++i)
		{
			TreePath tree_path = tree_paths[i];
			boolean is_new_selection = event.isAddedPath(i);
			WorkspaceTreeViewNode view_node = (WorkspaceTreeViewNode) tree_path.getLastPathComponent();
			if (is_new_selection)
			{
				m_selected_view_nodes.add(view_node);
			}
			else
			{
				m_selected_view_nodes.remove(view_node);
			}
		}

		// Only a single selected node counts as the selected view node.
		WorkspaceTreeViewNode selected_view_node = null;
		if (m_selected_view_nodes.size() == 1)
		{
			selected_view_node = m_selected_view_nodes.iterator().next();
		}
		// The follow-up work only runs when the derived node changes, so a repeated selection of
		// the same node does nothing. A change to null still notifies the component with a null
		// item, but updateFileDescriptors returns at once for null.
		if (m_selected_view_node != selected_view_node)
		{
			m_selected_view_node = selected_view_node;
			// Update file manager descriptors of the visible elements below
			//  the selected node.
			updateFileDescriptors(m_selected_view_node);
			// Selection notifications.
			notifySingleSelectionListeners();
		}

	}
	
	
	
	
	/**
	 * Collects descriptors from the given node and its expanded, visible descendants, then asks
	 * the file manager to update only those that are still alive. A null node, as after a
	 * deselection, does nothing.
	 */
	private void updateFileDescriptors(WorkspaceTreeViewNode view_node)
	{
		if (view_node == null)
			return;
		
		// getPathToRoot gives the root-first node array, so the path can be checked against the
		// tree's expansion and visibility state.
		TreePath tree_path = new TreePath(m_tree_model.getPathToRoot(view_node));
		Set<FileDescriptor> file_descriptors = new HashSet<>();
		collectFileDescriptors(tree_path, file_descriptors);
		for (FileDescriptor file_descriptor : file_descriptors)
		{
			if (file_descriptor.isAlive())
			{
				m_file_manager.updateFileDescriptor(file_descriptor);
			}
		}
	}
	
	/**
	 * Recursive walk that adds descriptors to the shared set, so a file reached twice is kept
	 * once. Example: a selected, expanded folder holding element a and a collapsed folder b with
	 * element c yields only a's descriptor. Folder b is visited but not descended into, and a's
	 * descriptor is added only if the file manager knows its canonical path.
	 */
	private void collectFileDescriptors(TreePath tree_path, Set<FileDescriptor> file_descriptors)
	{
		WorkspaceTreeViewNode view_node = (WorkspaceTreeViewNode) tree_path.getLastPathComponent();
		WorkspaceItem item = view_node.getWorkspaceItem();
		// 4 = element, 5 = element family element
		if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT ||
		    item.getItemType() == WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
		{
			// For elements, just their file descriptor, no looking up further
			//  tree stuff.
			String absolute_filepath = ((WorkspaceElement) item).getCanonicalFilepath();
			// Null when the file manager holds no descriptor for that path, and the element is
			// then skipped.
			FileDescriptor file_descriptor = m_file_manager.getFileDescriptorByCanonicalPath(absolute_filepath);
			if (file_descriptor != null)
				file_descriptors.add(file_descriptor);
		}
		else
		{
			// 1 = workspace
			if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE)
			{
				// For the workspace itself, take the file selected in the
				//  workspace viewport controller.
				if (m_workspace_controller != null)
				{
					FileDescriptor file_descriptor = m_workspace_controller.getSelectedFile();
					if (file_descriptor != null)
					{
						file_descriptors.add(file_descriptor);
					}
				}
			}
			// 3 = element family
			else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT_FAMILY)
			{
				// Updating family element stuff, reflecting in tree view, too.
				WorkspaceElementFamily element_family = (WorkspaceElementFamily) item;
				// The view's child nodes are rebuilt, and the model told, only when updateElements
				// reports true.
				if (element_family.updateElements())
				{
					// Just tree view.
					view_node.updateFamilyElementNodes();
					m_tree_model.nodeStructureChanged(view_node);
				}
			}
			// Only descend into expanded and visible nodes.
			if (m_tree_view.isExpanded(tree_path))
			{
				Enumeration e = view_node.children();
				while (e.hasMoreElements())
				{
					WorkspaceTreeViewNode child_node = (WorkspaceTreeViewNode) e.nextElement();
					TreePath child_path = tree_path.pathByAddingChild(child_node);
					// isVisible also requires every higher ancestor to be expanded, which covers a
					// starting node that sits under a collapsed ancestor.
					if (!m_tree_view.isVisible(child_path))
					{
						continue;
					}
					collectFileDescriptors(child_path, file_descriptors);
				}
			}
		}
	}
	
	/**
	 * Reports the item of m_selected_view_node, or null, to the workspace component; callers must
	 * set m_selected_view_node before calling.
	 */
	private void notifySingleSelectionListeners()
	{
		// Single selection listeners.
		m_workspace_component.selectionChanged(m_selected_view_node == null ? null : m_selected_view_node.getWorkspaceItem());
	}

	/**
	 * Returns null both when nothing is selected and when several nodes are, since it reads the
	 * derived single node.
	 */
	public WorkspaceItem getSelectedWorkspaceItem()
	{
		return m_selected_view_node == null ? null : m_selected_view_node.getWorkspaceItem();
	}

	/**
	 * Used by dispatchPopupMenuAction after an add command to select the new item by exact match.
	 */
	private void setSelectedWorkspaceItem(WorkspaceItem item, int flags)
	{
		setSelectedWorkspaceItem(item, flags, true);
	}
	
	private void setSelectedWorkspaceItem(WorkspaceItem item, int flags, boolean exactMatch)
	{
		setSelectedWorkspaceItem(item, exactMatch);
	}
	
	public void setSelectedWorkspaceItem(WorkspaceItem item)
	{
		setSelectedWorkspaceItem(item, true);
	}

	/**
	 * With exactMatch the item's own path is needed, and nothing happens when it is not in the
	 * tree. Otherwise the deepest ancestor present in the tree is selected. Selecting fires a tree
	 * selection event, which updates the selection state and notifies the workspace component.
	 */
	public void setSelectedWorkspaceItem(WorkspaceItem item, boolean exactMatch)
	{
		TreePath treePath = exactMatch ? findTreePath(item) : findBestMatchingTreePath(item);
		if (treePath != null)
		{
			m_tree_view.setSelectionPath(treePath);
		}
	}

	/**
	 * Swaps the displayed workspace, or clears the panel when given null. The tree, model and
	 * selection model are rebuilt from scratch on every call.
	 */
	public void setWorkspace(Workspace workspace)
	{
		boolean needs_revalidate = false;
		// The old tree is taken out of the panel and the tooltip manager before being replaced;
		// with no previous workspace there is nothing to remove.
		if (m_workspace != null)
		{
			ToolTipManager.sharedInstance().unregisterComponent(m_tree_view);
			remove(m_tree_view);
			needs_revalidate = true;
		}
		
		m_workspace = workspace;
		
		// Selection state is reset before the new tree exists, so no node of the old tree remains
		// referenced. The workspace component is only told about this in the null branch below.
		m_selected_view_nodes.clear();
		m_selected_view_node = null;
		
		if (m_workspace != null)
		{
			m_workspace.addWorkspaceListener(this);
			
			m_tree_expansion_events_enabled = false;
			{
				// The tree model is rooted at a node for the workspace item, and expandTreeView
				// then walks whatever children that root node reports.
				m_tree_model = new DefaultTreeModel(new WorkspaceTreeViewNode(m_workspace));
				m_tree_view = new JTree(m_tree_model);
				m_tree_view.setShowsRootHandles(true);
			
				// Replays the stored expanded flags, starting at the root path.
				expandTreeView(new TreePath(m_tree_model.getRoot()));
			}
			m_tree_expansion_events_enabled = true;

			// The listeners are attached only after the replay, and the mute flag above is set as
			// well, so the expand and collapse calls made while building are not stored back onto
			// items.
			m_tree_view.setEditable(false);
			m_tree_view.addMouseListener(this);
			m_tree_view.addTreeExpansionListener(this);
			m_tree_view.addTreeSelectionListener(this);
			ToolTipManager.sharedInstance().registerComponent(m_tree_view);
	
			WorkspaceTreeCellRenderer renderer = new WorkspaceTreeCellRenderer(m_main_services);
			// Falls back to the JTree default renderer when the custom renderer did not
			// initialize.
			if (renderer.isInitialized())
			{
				m_tree_view.setCellRenderer(renderer);
			}
			
			m_tree_view.setRowHeight(26);
			
			add(m_tree_view, BorderLayout.CENTER);
			needs_revalidate = true;
		
			m_selection_model = m_tree_view.getSelectionModel();
			// Single selection mode keeps m_selected_view_nodes to one entry under normal
			// selection changes.
			m_selection_model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		else
		{
			m_tree_model = null;
			m_tree_view = null;
			m_selection_model = null;
			// Nothing selected any more.
			m_workspace_component.selectionChanged(null);
		}
		
		// Revalidate and repaint only when the panel's children changed, either because the old
		// tree was removed or because a new one was added.
		if (needs_revalidate)
		{
			this.revalidate();
			this.repaint();
		}
	}
	
	
	/**
	 * Visits the children first and then sets this node's own state. The order matters:
	 * JTree.expandPath also expands every ancestor, so an expanded child handled after its
	 * collapsed parent would reopen that parent. Handling the parent last lets its own stored flag
	 * win. Items that are neither workspace, folder nor family are always collapsed.
	 */
	private void expandTreeView(TreePath parentTreePath)
	{
		WorkspaceTreeViewNode viewNode = (WorkspaceTreeViewNode) parentTreePath.getLastPathComponent();

		Enumeration e = viewNode.children();
		while (e.hasMoreElements())
		{
			TreePath child_tree_path = parentTreePath.pathByAddingChild(e.nextElement());
			// Recursive stuff ;-)
			expandTreeView(child_tree_path);
		}
		
		WorkspaceItem item = viewNode.getWorkspaceItem();
		boolean expand_path = false;
		// 1 = workspace, 2 = folder
		if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE ||
		    item.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER)
		{
			// Workspace and folder items are both read through the WorkspaceFolder cast, so a
			// workspace item must be usable as a folder here.
			expand_path = ((WorkspaceFolder) item).isExpanded();
		}
		// 3 = element family
		else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT_FAMILY)
		{
			expand_path = ((WorkspaceElementFamily) item).isExpanded();
		}

		if (expand_path)
			m_tree_view.expandPath(parentTreePath);
		else
			m_tree_view.collapsePath(parentTreePath);
	}

	/**
	 * Exact lookup that returns the node only if the best match holds the item itself; a match
	 * that stopped at an ancestor gives null.
	 */
	private WorkspaceTreeViewNode findTreeNode(WorkspaceItem item)
	{
		WorkspaceTreeViewNode viewNode = findBestMatchingTreeNode(item);
		if (viewNode == null)
			return null;
		else if (viewNode.getUserObject() != item)
			return null;
		else
			return viewNode;
	}

	/**
	 * Finds the parent's node first, by recursion up to the root, and then searches its direct
	 * children for the item by identity. When the item's own node is missing, the deepest ancestor
	 * node found is returned instead. Example: for workspace W, folder F and element E, where F's
	 * node has no child for E, the result is F's node.
	 */
	private WorkspaceTreeViewNode findBestMatchingTreeNode(WorkspaceItem item)
	{
		if (item == null)
			return null;
		
		// An item without a parent is taken as the root, and it must be the current workspace,
		// compared by reference, or the lookup yields null.
		WorkspaceItem parent_item = item.getParent();
		if (parent_item == null)
		{
			// Root item (must be workspace).
			// Root view node.
			WorkspaceTreeViewNode root_node = (WorkspaceTreeViewNode) m_tree_model.getRoot();
			if (root_node == null)
				// Should never be, but...
				return null;
				
			if (item != m_workspace)
				// Should never be, but...
				return null;
			
			if (root_node.getUserObject() != item)
				// Should never be, but...
				return null;
			
			return root_node;
		}
		
		WorkspaceTreeViewNode parent_node = findBestMatchingTreeNode(parent_item);
		if (parent_node == null)
			return null;
		// The search for the parent already stopped at a higher ancestor, so that ancestor is
		// passed up unchanged.
		if (parent_node.getUserObject() != parent_item)
			return parent_node;
		
		Enumeration children = parent_node.children();
		int iii = 0;
		while (children.hasMoreElements())
		{
			WorkspaceTreeViewNode child = (WorkspaceTreeViewNode) children.nextElement();
			if (child.getUserObject() == item)
			{
				return child;
			}
			
			++iii;
		}
		
		return parent_node;		
	}

	/**
	 * Exact counterpart of findBestMatchingTreePath: a path ending at an ancestor instead of the
	 * item becomes null.
	 */
	private TreePath findTreePath(WorkspaceItem item)
	{
		TreePath treePath = findBestMatchingTreePath(item);
		if (treePath == null)
		{
			return null;
		}
		else if (((WorkspaceTreeViewNode) treePath.getLastPathComponent()).getUserObject() != item)
		{
			return null;
		}
		else
		{
			return treePath;
		}
	}

	/**
	 * Same walk as findBestMatchingTreeNode, but it returns the root-first TreePath, extended by
	 * one child per level that matches. m_tree_model must be non-null.
	 */
	private TreePath findBestMatchingTreePath(WorkspaceItem item)
	{
		if (item == null)
			return null;
		
		WorkspaceItem parent_item = item.getParent();
		if (parent_item == null)
		{
			// Root item (must be workspace).
			// Root view node.
			WorkspaceTreeViewNode root_node = (WorkspaceTreeViewNode) m_tree_model.getRoot();
			if (root_node == null)
				// Should never be, but...
				return null;
				
			if (item != m_workspace)
				// Should never be, but...
				return null;
			
			if (root_node.getUserObject() != item)
				// Should never be, but...
				return null;
			
			return new TreePath(root_node);
		}
		
		// A null result at any level, such as a root that is not the current workspace, makes the
		// whole lookup null.
		TreePath parent_path = findBestMatchingTreePath(parent_item);
		if (parent_path == null)
			return null;
		
		WorkspaceTreeViewNode parent_node = (WorkspaceTreeViewNode) parent_path.getLastPathComponent();
		if (parent_node.getUserObject() != parent_item)
			return parent_path;
		
		Enumeration children = parent_node.children();
		while (children.hasMoreElements())
		{
			WorkspaceTreeViewNode view_node = (WorkspaceTreeViewNode) children.nextElement();
			if (view_node.getUserObject() == item)
			{
				return parent_path.pathByAddingChild(view_node);
			}
		}
		
		return parent_path;		
	}


	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			processActionEvent(event);
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}
	
	/**
	 * Actions come only from popup menu items. When no popup is pending the event is dropped, and
	 * the menu reference is cleared after dispatch.
	 */
	private void processActionEvent(ActionEvent event)
	{
		if (m_popup_menu != null)
		{
			JMenuItem action_item = (JMenuItem) event.getSource();
			dispatchPopupMenuAction(event.getActionCommand());
			m_popup_menu = null;
		}
	}

	
	@Override
	public void mouseClicked(MouseEvent event)
	{
		try
		{
			processMouseClickedEvent(event);
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}	

	@Override
	public void mouseEntered(MouseEvent event)
	{
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
	}

	/**
	 * Press and release are both checked, because which mouse event is the popup trigger differs
	 * between platforms.
	 */
	@Override
	public void mousePressed(MouseEvent event)
	{
		try
		{
			checkPopupMenu(event);
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
		try
		{
			checkPopupMenu(event);
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}


	/**
	 * A popup trigger is handled as a menu request and ends here. Otherwise only double-clicks on
	 * the tree, on an element or family element row, go further.
	 */
	private void processMouseClickedEvent(MouseEvent event)
	{
		if (checkPopupMenu(event))
		{
			return;
		}
		else if ((event.getSource() != m_tree_view) || (event.getClickCount() != 2))
		{
			return;
		}

		// getClosestPathForLocation returns the nearest row even for a click below the last row,
		// so such a double-click acts on the bottom row.
		TreePath treePath = m_tree_view.getClosestPathForLocation(event.getX(), event.getY());
		if (treePath == null)
		{
			return;
		}

		WorkspaceTreeViewNode viewNode = (WorkspaceTreeViewNode) treePath.getLastPathComponent();
		WorkspaceItem item = viewNode.getWorkspaceItem();
		if (item == null)
		{
			return;
		}
		// 4 = element, 5 = element family element
		else if (item.getItemType() != WorkspaceItem.ITEM_TYPE_ELEMENT &&
			 item.getItemType() != WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
		{
			return;
		}

		WorkspaceElement element = (WorkspaceElement) item;

		// A null controller id stops here, while a non-null id that names no registered controller
		// leads to the editor selection dialog.
		String controller_id = element.getControllerID();
		if (controller_id == null)
		{
			return;
		}
		else
		{
			ViewportController controller = m_main_services.getViewportController(controller_id);
			String absoluteFilepath = element.getCanonicalFilepath();
			if (absoluteFilepath == null)
				return;
			FileDescriptor file_descriptor = m_main_services.getFileManager().getFileDescriptorByCanonicalPath(absoluteFilepath);

			CommandDispatcher commandDispatcher = m_main_services.getCommandDispatcher();
			if (controller == null)
			{
				EditorSelectionDialog editorSelectionDialog = new EditorSelectionDialog(m_main_services);
				editorSelectionDialog.showDialog(element.getAbsoluteFilepath(), controller);
				controller = editorSelectionDialog.getSelectedViewportController();

				// The chosen controller's id, or an empty string when the dialog returned none, is
				// stored so the next open uses it; with no controller the method then returns
				// without loading.
				controller_id = controller == null ? "" : controller.getViewportID();
				if (element.getItemType() == WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
				{
					// No controller settings for 'element family elements' in
					//  the element itself but in the parent's element family
					//  controller.
					WorkspaceElementFamily element_family = (WorkspaceElementFamily) element.getParent();
					element_family.setControllerID(controller_id);
				}
				else
				{
					element.setControllerID(controller_id);
				}
				// Refreshes the workspace component's item panel so the changed controller id is
				// shown.
				m_workspace_component.updateCurrentItemViewPanel();
				if (controller == null)
				{
					return;
				}
			}
			// controller_id is either the element's own id or the one picked in the dialog, and it
			// is used to bring that viewport forward after loading.
			commandDispatcher.load(controller, new File(element.getAbsoluteFilepath()));
			// Proper focus etc., makes a nicer feel ;-)
			((MainWindow) m_main_services.getMain().getMainWindow()).selectViewport(controller_id);
		}
	}

	/**
	 * Returns false only when the event is not a popup trigger; for any trigger it returns true,
	 * so processMouseClickedEvent stops.
	 */
	private boolean checkPopupMenu(MouseEvent event)
	{
		if (!event.isPopupTrigger())
		{
			return false;
		}
		else if (event.getSource() == m_tree_view)
		{
			// The closest row is used, so a right-click beside or below the rows still picks a
			// node.
			TreePath pathForLocation = m_tree_view.getClosestPathForLocation(event.getX(), event.getY());
			if (pathForLocation == null)
			{
				// null == no row
				return true;
			}
			
			WorkspaceTreeViewNode viewNode = (WorkspaceTreeViewNode) pathForLocation.getLastPathComponent();
			WorkspaceItem clickedItem = viewNode.getWorkspaceItem();
			if (clickedItem == null)
			{
				// null == no user object selected either

				return true;
			}

			WorkspaceTreeViewNode lastSelectedNode = (WorkspaceTreeViewNode) m_tree_view.getLastSelectedPathComponent();
			WorkspaceItem selectedItem = lastSelectedNode == null ? null : lastSelectedNode.getWorkspaceItem();
			// Runs only when the clicked node is not already selected. Events are muted and the
			// state is set by hand, so the derived node changes at once and updateFileDescriptors
			// is not run for it.
			if ((lastSelectedNode == null) || (lastSelectedNode != viewNode))
			{
				// Select the clicked node without selection events and
				//  update the selection state directly.
				m_tree_selection_events_enabled = false;
				m_tree_view.setSelectionPath(pathForLocation);
				m_selected_view_node = viewNode;
				m_selected_view_nodes.clear();
				m_selected_view_nodes.add(m_selected_view_node);
				notifySingleSelectionListeners();
				m_tree_selection_events_enabled = true;
			}
			
			// The case labels are the item type numbers given in the comments beside them.
			switch (clickedItem.getItemType())
			{
				case 1: // workspace
					m_popup_menu = createWorkspacePopupMenu();
					break;
				case 2: // folder
					m_popup_menu = createFolderPopupMenu();
					break;
				case 3: // element family
					m_popup_menu = createElementFamilyPopupMenu();
					break;
				case 4: // element
				case 5: // element family element
				{
					m_popup_menu = createElementPopupMenu( (WorkspaceElement) clickedItem );
				}
					break;
			}
		}

		// Shown at the pointer position, relative to the component that raised the event.
		if (m_popup_menu != null)
		{
			m_popup_menu.show(event.getComponent(), event.getX(), event.getY());
		}
		return true;
	}

	/**
	 * Add items and Delete follow m_editable, while Cut, Copy and Paste are always disabled. Every
	 * item reports back to actionPerformed with its command string.
	 */
	private JPopupMenu createWorkspacePopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem m_add_folder_item = new JMenuItem("Add folder");
		m_add_folder_item.setActionCommand(WorkspaceTreeView.COMMAND_ADD_FOLDER);
		m_add_folder_item.addActionListener(this);
		m_add_folder_item.setEnabled(m_editable);
		menu.add(m_add_folder_item);
		
		JMenuItem m_add_element_item = new JMenuItem("Add file");
		m_add_element_item.setActionCommand(WorkspaceTreeView.COMMAND_ADD_ELEMENT);
		m_add_element_item.addActionListener(this);
		m_add_element_item.setEnabled(m_editable);
		menu.add(m_add_element_item);

		JMenuItem m_add_element_family_item = new JMenuItem("Add file family");
		m_add_element_family_item.setActionCommand(WorkspaceTreeView.COMMAND_ADD_ELEMENT_FAMILY);
		m_add_element_family_item.addActionListener(this);
		m_add_element_family_item.setEnabled(m_editable);
		menu.add(m_add_element_family_item);

		menu.addSeparator();

		JMenuItem m_cut_item = new JMenuItem("Cut");
		m_cut_item.setActionCommand(WorkspaceTreeView.COMMAND_CUT_ITEM);
		m_cut_item.addActionListener(this);
		m_cut_item.setEnabled(false);
		menu.add(m_cut_item);

		JMenuItem m_copy_item = new JMenuItem("Copy");
		m_copy_item.setActionCommand(WorkspaceTreeView.COMMAND_COPY_ITEM);
		m_copy_item.addActionListener(this);
		m_copy_item.setEnabled(false);
		menu.add(m_copy_item);

		JMenuItem m_paste_item = new JMenuItem("Paste");
		m_paste_item.setActionCommand(WorkspaceTreeView.COMMAND_PASTE_ITEM);
		m_paste_item.addActionListener(this);
		m_paste_item.setEnabled(false);
		menu.add(m_paste_item);

		menu.addSeparator();
		
		JMenuItem m_delete_item = new JMenuItem("Delete");
		m_delete_item.setActionCommand(WorkspaceTreeView.COMMAND_DELETE_ITEM);
		m_delete_item.addActionListener(this);
		m_delete_item.setEnabled(m_editable);
		menu.add(m_delete_item);
		
		return menu;
	}
	
	/**
	 * Same items and the same enabling rules as the workspace menu.
	 */
	private JPopupMenu createFolderPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem m_add_folder_item = new JMenuItem("Add folder");
		m_add_folder_item.setActionCommand(WorkspaceTreeView.COMMAND_ADD_FOLDER);
		m_add_folder_item.addActionListener(this);
		m_add_folder_item.setEnabled(m_editable);
		menu.add(m_add_folder_item);
		
		JMenuItem m_add_element_item = new JMenuItem("Add file");
		m_add_element_item.setActionCommand(WorkspaceTreeView.COMMAND_ADD_ELEMENT);
		m_add_element_item.addActionListener(this);
		m_add_element_item.setEnabled(m_editable);
		menu.add(m_add_element_item);

		JMenuItem m_add_element_family_item = new JMenuItem("Add file family");
		m_add_element_family_item.setActionCommand(WorkspaceTreeView.COMMAND_ADD_ELEMENT_FAMILY);
		m_add_element_family_item.addActionListener(this);
		m_add_element_family_item.setEnabled(m_editable);
		menu.add(m_add_element_family_item);

		menu.addSeparator();

		JMenuItem m_cut_item = new JMenuItem("Cut");
		m_cut_item.setActionCommand(WorkspaceTreeView.COMMAND_CUT_ITEM);
		m_cut_item.addActionListener(this);
		m_cut_item.setEnabled(false);
		menu.add(m_cut_item);

		JMenuItem m_copy_item = new JMenuItem("Copy");
		m_copy_item.setActionCommand(WorkspaceTreeView.COMMAND_COPY_ITEM);
		m_copy_item.addActionListener(this);
		m_copy_item.setEnabled(false);
		menu.add(m_copy_item);

		JMenuItem m_paste_item = new JMenuItem("Paste");
		m_paste_item.setActionCommand(WorkspaceTreeView.COMMAND_PASTE_ITEM);
		m_paste_item.addActionListener(this);
		m_paste_item.setEnabled(false);
		menu.add(m_paste_item);

		menu.addSeparator();

		JMenuItem m_delete_item = new JMenuItem("Delete");
		m_delete_item.setActionCommand(WorkspaceTreeView.COMMAND_DELETE_ITEM);
		m_delete_item.addActionListener(this);
		m_delete_item.setEnabled(m_editable);
		menu.add(m_delete_item);

		return menu;
	}

	/**
	 * Family menus offer no add items; only Delete can be enabled, and only when m_editable is
	 * set.
	 */
	private JPopupMenu createElementFamilyPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem m_cut_item = new JMenuItem("Cut");
		m_cut_item.setActionCommand(WorkspaceTreeView.COMMAND_CUT_ITEM);
		m_cut_item.addActionListener(this);
		m_cut_item.setEnabled(false);
		menu.add(m_cut_item);

		JMenuItem m_copy_item = new JMenuItem("Copy");
		m_copy_item.setActionCommand(WorkspaceTreeView.COMMAND_COPY_ITEM);
		m_copy_item.addActionListener(this);
		m_copy_item.setEnabled(false);
		menu.add(m_copy_item);

		JMenuItem m_paste_item = new JMenuItem("Paste");
		m_paste_item.setActionCommand(WorkspaceTreeView.COMMAND_PASTE_ITEM);
		m_paste_item.addActionListener(this);
		m_paste_item.setEnabled(false);
		menu.add(m_paste_item);

		menu.addSeparator();
		
		JMenuItem m_delete_item = new JMenuItem("Delete");
		m_delete_item.setActionCommand(WorkspaceTreeView.COMMAND_DELETE_ITEM);
		m_delete_item.addActionListener(this);
		m_delete_item.setEnabled(m_editable);
		menu.add(m_delete_item);
		
		return menu;
	}

	/**
	 * Enabling depends on the element's descriptor, looked up by canonical path, and on its
	 * controller id.
	 */
	private JPopupMenu createElementPopupMenu(WorkspaceElement element)
	{
		FileManager file_manager = m_main_services.getFileManager();
		String element_filepath = element.getCanonicalFilepath();
		String controller_id = element.getControllerID();
		// 5 = element family element
		boolean item_type_element_family_element = element.getItemType() == WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT;
		FileDescriptor file_descriptor = file_manager.getFileDescriptorByCanonicalPath(element_filepath);
		// Example: an element with controller id x and no live descriptor enables Open and Edit.
		// Once it is loaded and modified it enables Save instead, and Close is enabled only if it
		// has no dependent files. A non-null but empty id enables Open with instead of Open, and a
		// null id enables neither.
		boolean enabled_open = (file_descriptor == null || !file_descriptor.isAlive()) &&
							   controller_id != null && !controller_id.isEmpty();
		boolean enabled_open_with = (file_descriptor == null || !file_descriptor.isAlive()) &&
									controller_id != null && controller_id.isEmpty();
		boolean enabled_save = file_descriptor != null && file_descriptor.isAlive() && file_descriptor.isModified();
		boolean enabled_close = file_descriptor != null && file_descriptor.isAlive() && !file_descriptor.hasDependentFiles();
		boolean enabled_edit = controller_id != null && !controller_id.isEmpty();
		
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem m_open_item = new JMenuItem("Open");
		m_open_item.setActionCommand(WorkspaceTreeView.COMMAND_OPEN_ELEMENT);
		m_open_item.addActionListener(this);
		m_open_item.setEnabled(enabled_open);
		menu.add(m_open_item);
		
		JMenuItem m_open_with_item = new JMenuItem("Open with");
		m_open_with_item.setActionCommand(WorkspaceTreeView.COMMAND_OPEN_ELEMENT_WITH);
		m_open_with_item.addActionListener(this);
		m_open_with_item.setEnabled(enabled_open_with);
		menu.add(m_open_with_item);
		
		JMenuItem m_save_item = new JMenuItem("Save");
		m_save_item.setActionCommand(WorkspaceTreeView.COMMAND_SAVE_ELEMENT);
		m_save_item.addActionListener(this);
		m_save_item.setEnabled(enabled_save);
		menu.add(m_save_item);
		
		JMenuItem m_close_item = new JMenuItem("Close");
		m_close_item.setActionCommand(WorkspaceTreeView.COMMAND_CLOSE_ELEMENT);
		m_close_item.addActionListener(this);
		m_close_item.setEnabled(enabled_close);
		menu.add(m_close_item);
		
		JMenuItem m_edit_item = new JMenuItem("Edit");
		m_edit_item.setActionCommand(WorkspaceTreeView.COMMAND_EDIT_ELEMENT);
		m_edit_item.addActionListener(this);
		m_edit_item.setEnabled(enabled_edit);
		menu.add(m_edit_item);
		
		menu.addSeparator();
		
		JMenuItem m_cut_item = new JMenuItem("Cut");
		m_cut_item.setActionCommand(WorkspaceTreeView.COMMAND_CUT_ITEM);
		m_cut_item.addActionListener(this);
		m_cut_item.setEnabled(false);
		menu.add(m_cut_item);

		JMenuItem m_copy_item = new JMenuItem("Copy");
		m_copy_item.setActionCommand(WorkspaceTreeView.COMMAND_COPY_ITEM);
		m_copy_item.addActionListener(this);
		m_copy_item.setEnabled(false);
		menu.add(m_copy_item);

		JMenuItem m_paste_item = new JMenuItem("Paste");
		m_paste_item.setActionCommand(WorkspaceTreeView.COMMAND_PASTE_ITEM);
		m_paste_item.addActionListener(this);
		m_paste_item.setEnabled(false);
		menu.add(m_paste_item);

		menu.addSeparator();
		
		JMenuItem m_delete_item = new JMenuItem("Delete");
		m_delete_item.setActionCommand(WorkspaceTreeView.COMMAND_DELETE_ITEM);
		m_delete_item.addActionListener(this);
		// Delete is also disabled for family elements, matching the guard in
		// dispatchPopupMenuAction.
		m_delete_item.setEnabled(m_editable && !item_type_element_family_element);
		menu.add(m_delete_item);
		
		return menu;
	}


	/**
	 * Works on the tree's current selection, which checkPopupMenu set to the clicked node before
	 * the menu opened. Add commands create the item in the model, append a view node and select it
	 * afterwards; element commands go through the command dispatcher.
	 */
	private void dispatchPopupMenuAction(String actionCommand)
	{
		WorkspaceTreeViewNode selectedViewNode = (WorkspaceTreeViewNode) m_tree_view.getLastSelectedPathComponent();
		if (selectedViewNode == null)
		{
			return;
		}

		WorkspaceItem selectedItem = selectedViewNode == null ? null : selectedViewNode.getWorkspaceItem();
		if (selectedItem == null)
		{
			return;
		}

		WorkspaceTreeViewNode viewNode = null;
		int viewType = -1;
		
		if (actionCommand.equals( WorkspaceTreeView.COMMAND_ADD_FOLDER ))
		{
			// Only workspace (1) and folders (2) can hold new items.
			if (selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_WORKSPACE &&
			    selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_FOLDER)
			{
				return;
			}
			WorkspaceFolder parentFolder = (WorkspaceFolder) selectedItem;
			
			// The item is created with an empty name and its node appended last. Example: with 3
			// existing children the new node goes to index 3, and the model is told about indices
			// {3}.
			WorkspaceFolder addedFolder = parentFolder.createFolder("");
			
			int index[] = { 0 };
			index[0] = selectedViewNode.getChildCount();
			viewNode = new WorkspaceTreeViewNode(addedFolder);
			viewType = 1;
			selectedViewNode.insert(viewNode, index[0]);
			m_tree_model.nodesWereInserted(selectedViewNode, index);			
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_ADD_ELEMENT ))
		{
			if (selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_WORKSPACE &&
			    selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_FOLDER)
			{
				return;
			}
			WorkspaceFolder parentFolder = (WorkspaceFolder) selectedItem;
			
			WorkspaceElement addedElement = parentFolder.createElement("");
			
			int index[] = { 0 };
			index[0] = selectedViewNode.getChildCount();
			viewNode = new WorkspaceTreeViewNode(addedElement);
			viewType = 2;
			selectedViewNode.insert(viewNode, index[0]);
			m_tree_model.nodesWereInserted(selectedViewNode, index);			
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_ADD_ELEMENT_FAMILY ))
		{
			if (selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_WORKSPACE &&
			    selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_FOLDER)
			{
				return;
			}
			WorkspaceFolder parentFolder = (WorkspaceFolder) selectedItem;
			
			WorkspaceElementFamily addedElementFamily = parentFolder.createElementFamily("", "");
			
			int index[] = { 0 };
			index[0] = selectedViewNode.getChildCount();
			viewNode = new WorkspaceTreeViewNode(addedElementFamily);
			viewType = 4;
			selectedViewNode.insert(viewNode, index[0]);
			m_tree_model.nodesWereInserted(selectedViewNode, index);			
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_CUT_ITEM ))
		{
			// Not supported, nothing to do.
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_COPY_ITEM ))
		{
			// Not supported, nothing to do.
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_PASTE_ITEM ))
		{
			// Not supported, nothing to do.
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_DELETE_ITEM ))
		{
			// Workspace (1) and element family elements (5) can't be deleted.
			if (selectedItem.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE ||
				selectedItem.getItemType() == WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
			{
				return;
			}
			
			// The parent of any deletable item is cast to WorkspaceFolder. The model item is
			// removed first, then the view node.
			WorkspaceFolder workspaceFolder = (WorkspaceFolder) selectedItem.getParent();
			workspaceFolder.removeItem(selectedItem);
			
			// See if there is a parent node to reflect changes
			WorkspaceTreeViewNode parentNode = (WorkspaceTreeViewNode) selectedViewNode.getParent();
			if (parentNode != null)
			{
				// Store removal index
				int index = parentNode.getIndex(selectedViewNode);
				// Then remove _within_ parent node
				selectedViewNode.removeFromParent();
				// Notify the model about the single removed node
				int indices[] = { index };
				Object[] objects = { selectedViewNode };
				m_tree_model.nodesWereRemoved(parentNode, indices, objects);							
			}
		}
		else if (actionCommand.equals( WorkspaceTreeView.COMMAND_OPEN_ELEMENT ) ||
				actionCommand.equals( WorkspaceTreeView.COMMAND_OPEN_ELEMENT_WITH ) ||
				actionCommand.equals( WorkspaceTreeView.COMMAND_SAVE_ELEMENT ) ||
				actionCommand.equals( WorkspaceTreeView.COMMAND_CLOSE_ELEMENT ) ||
				actionCommand.equals( WorkspaceTreeView.COMMAND_EDIT_ELEMENT ))
		{
			// 4 = element, 5 = element family element
			if (selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_ELEMENT &&
				selectedItem.getItemType() != WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
			{
				// No workspace elements to play with!
				return;
			}
			
			WorkspaceElement workspaceElement = (WorkspaceElement) selectedItem;

			String controllerID = workspaceElement.getControllerID();
			// A null id stops every element command, Open with included.
			if (controllerID == null)
				return;
			ViewportController controller = m_main_services.getViewportController(controllerID);
			// Open with may go on without a controller; the dialog then receives the current one,
			// which may be null.
			if (controller == null &&
			    !actionCommand.equals( WorkspaceTreeView.COMMAND_OPEN_ELEMENT_WITH ))
			{
				// Something is broken
				System.out.println("INTERNAL_ERROR: " + this + "::actionPerformed(command=" + actionCommand + ") / no viewport controller assigned to selected item");
				return;
			}
			
			String absoluteFilepath = workspaceElement.getAbsoluteFilepath();
			String canonicalFilepath = workspaceElement.getCanonicalFilepath();
			if (absoluteFilepath == null || canonicalFilepath == null)
			{
				return;
			}
			// Looked up by canonical path; Save and Close need it and do nothing without it.
			FileDescriptor file_descriptor = m_main_services.getFileManager().getFileDescriptorByCanonicalPath(canonicalFilepath);

			CommandDispatcher commandDispatcher = m_main_services.getCommandDispatcher();
			
			if (actionCommand.equals( WorkspaceTreeView.COMMAND_OPEN_ELEMENT ))
			{
				commandDispatcher.load(controller, new File(absoluteFilepath) );
			}  
			else if (actionCommand.equals( WorkspaceTreeView.COMMAND_OPEN_ELEMENT_WITH ))
			{
				EditorSelectionDialog editorSelectionDialog = new EditorSelectionDialog(m_main_services);
				editorSelectionDialog.showDialog(absoluteFilepath, controller);
				ViewportController newViewportController = editorSelectionDialog.getSelectedViewportController();
				
				// An empty id is stored when the dialog returns no controller, and in that case
				// nothing is loaded.
				String newControllerID = newViewportController == null ? "" : newViewportController.getViewportID();
				if (workspaceElement.getItemType() == WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT)
				{
					// No controller settings for 'element family elements' in
					//  the element itself but in the parent's element family
					//  controller.
					WorkspaceElementFamily element_family = (WorkspaceElementFamily) workspaceElement.getParent();
					element_family.setControllerID(newControllerID);
				}
				else
				{
					workspaceElement.setControllerID(newControllerID);
				}
				m_workspace_component.updateCurrentItemViewPanel();

				if (newViewportController != null)
				{
					commandDispatcher.load(newViewportController, new File(absoluteFilepath) );
				}
			}
			else if (actionCommand.equals( WorkspaceTreeView.COMMAND_SAVE_ELEMENT ) &&
			    file_descriptor != null)
			{
				commandDispatcher.save(controller, file_descriptor);
			}
			else if (actionCommand.equals( WorkspaceTreeView.COMMAND_CLOSE_ELEMENT ) &&
			    file_descriptor != null)
			{
				commandDispatcher.close(controller, file_descriptor);
			}
			else if (actionCommand.equals( WorkspaceTreeView.COMMAND_EDIT_ELEMENT ))
			{
				// Edit loads the file like Open and also brings the element's viewport forward.
				commandDispatcher.load(controller, new File(absoluteFilepath) );
								
				MainWindow mainWindow = (MainWindow) m_main_services.getMain().getMainWindow();
				// Proper focus etc. makes a nicer feel ;-)
				mainWindow.selectViewport(controllerID);
			}
		}
		else
		{
			// Any other command string is only logged through the log relay.
			m_main_services.getLogRelay().loglnFramework("Workspace command '" + actionCommand + "' not implemented");
		}
		
		// viewNode is set only by the add commands, so only a newly added item gets selected and
		// the main pane shown.
		if (viewNode != null)
		{
			// Set new node selected.
			setSelectedWorkspaceItem(viewNode.getWorkspaceItem(), viewType);
			// Show the new item.
			m_workspace_component.showMainPane();
		}
	}

	
	/**
	 * Both item callbacks repaint just the item's own row, and only when its exact node is found.
	 */
	@Override
	public void workspaceItemFilepathDisplayModeChanged(WorkspaceItem workspaceItem)
	{
		if (workspaceItem == null)
			return;
	
		WorkspaceTreeViewNode treeNode = findTreeNode(workspaceItem);
		if (treeNode == null)
			return;

		m_tree_model.nodeChanged(treeNode);
	}

	@Override
	public void workspaceItemNameChanged(WorkspaceItem workspaceItem)
	{
		if (workspaceItem == null)
			return;
	
		WorkspaceTreeViewNode treeNode = findTreeNode(workspaceItem);
		if (treeNode == null)
			return;

		m_tree_model.nodeChanged(treeNode);
	}


	/**
	 * Only the root row is repainted; changes that touch auxiliary info alone are ignored.
	 */
	@Override
	public void workspaceModified(boolean aux_info_modified)
	{
		// Refresh the root node's display on a change of the content.
		if (!aux_info_modified)
		{
			m_tree_model.nodeChanged((WorkspaceTreeViewNode) m_tree_model.getRoot());
		}
	}


	/**
	 * The family's node is rebuilt only when updateElements reports a change, and its path is then
	 * expanded to show the new children.
	 */
	@Override
	public void workspaceElementFamilySpecChanged(WorkspaceElementFamily elementFamily)
	{
		WorkspaceTreeViewNode viewNode = null;
		if (elementFamily.updateElements())
		{
			viewNode = findTreeNode(elementFamily);
			if (viewNode != null)
			{
				viewNode.updateFamilyElementNodes();

				m_tree_model.nodeStructureChanged(viewNode);
				m_tree_view.expandPath(findTreePath(elementFamily));
			}
		}
	}
	
	/**
	 * Public entry that does nothing without a tree model; otherwise it starts the walk at the
	 * root path.
	 */
	public void updateVisibleElementFamilies()
	{
		if (m_tree_model == null)
		{
			return;
		}
		
		WorkspaceTreeViewNode viewNode = (WorkspaceTreeViewNode) m_tree_model.getRoot();
		TreePath viewTreePath = new TreePath(viewNode);
		
		updateVisibleElementFamilies(viewTreePath);
	}
	
	/**
	 * Refreshes families reached through expanded, visible workspace and folder nodes. A family
	 * itself is refreshed whether or not it is expanded, and elements are skipped.
	 */
	private void updateVisibleElementFamilies(TreePath viewTreePath)
	{
		WorkspaceTreeViewNode viewNode = (WorkspaceTreeViewNode) viewTreePath.getLastPathComponent();
		WorkspaceItem item = viewNode.getWorkspaceItem();
		// 3 = element family
		if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT_FAMILY)
		{
			WorkspaceElementFamily elementFamily = (WorkspaceElementFamily) item;
			boolean updateOK = elementFamily.updateElements();
			if (updateOK && viewNode.updateFamilyElementNodes())
			{
				// Captured before nodeStructureChanged, which can drop the selection below the
				// node, so it can be put back when that same node object is still one of its
				// children.
				WorkspaceTreeViewNode selectedViewNode = m_selected_view_node;
				
				m_tree_model.nodeStructureChanged(viewNode);
				
				if ((selectedViewNode != null) && viewNode.isNodeChild(selectedViewNode))
				{
					m_tree_view.addSelectionPath(viewTreePath.pathByAddingChild(selectedViewNode));
				}
			}
		}
		// 1 = workspace, 2 = folder
		else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE || item.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER)
		{
			if (!m_tree_view.isExpanded(viewTreePath))
			{
				return;
			}

			Enumeration children = viewNode.children();
			while (children.hasMoreElements())
			{
				WorkspaceTreeViewNode childNode = (WorkspaceTreeViewNode) children.nextElement();
				TreePath childPath = viewTreePath.pathByAddingChild(childNode);
				if (!m_tree_view.isVisible(childPath))
				{
					continue;
				}
				
				// Recursive
				updateVisibleElementFamilies(childPath);
			}
		}
		else
		{
			// Other workspace item types at the moment ignored
		}
	}



	

	/**
	 * Expansion changes made by the user are stored on the item so the next setWorkspace can
	 * replay them; the mute flag blocks this during that replay.
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event)
	{
		try
		{
			if (!m_tree_expansion_events_enabled)
				return;
			
			WorkspaceItem item = ((WorkspaceTreeViewNode) event.getPath().getLastPathComponent()).getWorkspaceItem();
			// 1 = workspace, 2 = folder
			if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE ||
			    item.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER)
			{
				((WorkspaceFolder) item).setExpanded(false);
			}
			// 3 = element family
			else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT_FAMILY)
			{
				((WorkspaceElementFamily) item).setExpanded(false);
			}
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}

	/**
	 * Mirror of treeCollapsed: it stores true on workspace, folder and family items, and other
	 * item types keep no state.
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent event)
	{
		try
		{
			if (!m_tree_expansion_events_enabled)
				return;

			WorkspaceItem item = ((WorkspaceTreeViewNode) event.getPath().getLastPathComponent()).getWorkspaceItem();
			// 1 = workspace, 2 = folder
			if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE ||
			    item.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER)
			{
				((WorkspaceFolder) item).setExpanded(true);
			}
			// 3 = element family
			else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT_FAMILY)
			{
				((WorkspaceElementFamily) item).setExpanded(true);
			}
		}
		catch (RuntimeException x)
		{
			m_main_services.processUnhandledException(x, event);
		}
	}
	
	/**
	 * Fixed name, used among other places in the internal error message printed by
	 * dispatchPopupMenuAction.
	 */
	@Override
	public String toString()
	{
		return "WorkspaceTreeView";
	}

}
