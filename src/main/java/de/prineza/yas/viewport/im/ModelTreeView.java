/*
 * Shows an information model as a Swing tree and lets the user edit it through right-click menus.
 * The root node wraps the model, and lookups find the node for any model item by walking the
 * item's logical owner chain up to the model and then matching children back down. Tree selection
 * events are reduced to one selected node, which is reported to the editor component. A popup
 * trigger builds a menu chosen by the item's type code, and the chosen command runs against the
 * selected node: it creates or deletes model items and updates the tree model in place. Model
 * listener callbacks repaint the nodes whose names or types changed.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.AttributeOwner;
import de.prineza.yas.db.im.ClassOwner;
import de.prineza.yas.db.im.ConstantOwner;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.EnumerationTypeOwner;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelListener;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.Namespace;
import de.prineza.yas.db.im.NamespaceOwner;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.StringSelectionTypeOwner;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.TypeDefOwner;
import de.prineza.yas.db.im.ValueGenerator;
import de.prineza.yas.db.im.ValueGeneratorOwner;
import de.prineza.yas.db.im.visitors.HtmlDocumentationGenerator;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for popup menu items, model change notifications, mouse events on the
 * tree and tree selection changes, so all of these share the selection and popup fields below.
 */
class ModelTreeView extends JPanel
			implements ActionListener, InformationModelListener, MouseListener, TreeSelectionListener
{
	/**
	 * Action commands carried by the popup menu items; dispatchPopupMenuAction compares the
	 * incoming command against them with equals, so each string must stay distinct.
	 */
	private static final String	COMMAND_GENERATE_HTML_DOCUMENTATION			= "GENERATE_HTML_DOCUMENTATION",
								COMMAND_GENERATE_AND_VIEW_HTML_DOCUMENTATION	= "GENERATE_AND_VIEW_HTML_DOCUMENTATION",
								COMMAND_ADD_NAMESPACE						= "ADD_NAMESPACE",
								COMMAND_ADD_ORDINARY_CLASS					= "ADD_ORDINARY_CLASS",
								COMMAND_ADD_INTERFACE_CLASS					= "ADD_INTERFACE_CLASS",
								COMMAND_ADD_MIX_IN_CLASS					= "ADD_MIX_IN_CLASS",
								COMMAND_ADD_ROLE_CLASS						= "ADD_ROLE_CLASS",
								COMMAND_ADD_LINK_CLASS						= "ADD_LINK_CLASS",
								COMMAND_ADD_PART_CLASS						= "ADD_PART_CLASS",
								COMMAND_ADD_ATTRIBUTE						= "ADD_ATTRIBUTE",
								COMMAND_ADD_CONSTANT						= "ADD_CONSTANT",
								COMMAND_ADD_ENUMERATION_TYPE				= "ADD_ENUMERATION_TYPE",
								COMMAND_ADD_STRING_SELECTION_TYPE			= "ADD_STRING_SELECTION_TYPE",
								COMMAND_ADD_STRUCT_TYPE						= "ADD_STRUCT_TYPE",
								COMMAND_ADD_TYPEDEF							= "ADD_TYPEDEF",
								COMMAND_ADD_INTEGER_VALUE_GENERATOR			= "ADD_INTEGER_VALUE_GENERATOR",
								COMMAND_ADD_DATE_STRING_VALUE_GENERATOR		= "ADD_DATE_STRING_VALUE_GENERATOR",
								COMMAND_CUT_ITEM							= "CUT_ITEM",
								COMMAND_COPY_ITEM							= "COPY_ITEM",
								COMMAND_PASTE_ITEM							= "PASTE_ITEM",
								COMMAND_DELETE_ITEM							= "DELETE_ITEM",
								COMMAND_ELIMINATE_ITEM						= "ELIMINATE_ITEM"
								;

	/**
	 * Needed from construction on: initPanel asks it for the resource loader, and every event
	 * handler passes runtime exceptions to it.
	 */
	private MainServiceProvider	m_main_services		= null;
	private ModelEditorComponent
								m_editor_component	= null;
	/**
	 * Read only while a popup menu is being built, and menus are rebuilt on each popup trigger, so
	 * a change takes effect at the next right-click.
	 */
	private boolean				m_editable			= false;

	private JTree				m_tree_view;
	private TreeSelectionModel	m_selection_model;
	private DefaultTreeModel	m_tree_model;

	private InformationModel	m_info_model;

	/**
	 * Nodes the selection events currently report as selected; each event adds its added paths and
	 * removes its removed ones.
	 */
	private Set<ModelTreeViewNode>
								m_selected_view_nodes	= new HashSet<ModelTreeViewNode>();
	/**
	 * Non-null only while exactly one node is selected; it is the node whose model item the editor
	 * component was last told about.
	 */
	private ModelTreeViewNode	m_selected_view_node	= null;
	/**
	 * Cleared while checkPopupMenu changes the selection itself, so the resulting selection event
	 * does not update the set and notify a second time.
	 */
	private boolean				m_tree_selection_events_enabled
														= true;
	/**
	 * Set when a popup is shown and reset to null after a menu action is dispatched;
	 * processActionEvent ignores actions while it is null.
	 */
	private JPopupMenu			m_popup_menu		= null;



	ModelTreeView(MainServiceProvider msp, ModelEditorComponent ec, InformationModel im)
	{
		// All three references are stored before initPanel runs, because it reads the service
		// provider and wraps the model in the root node.
		m_main_services		= msp;
		m_editor_component	= ec;
		m_info_model		= im;

		initPanel();

		// The view registers for model change callbacks only when a model was given; with a null
		// model the tree still gets a root node, but that root wraps nothing.
		if (m_info_model != null)
			m_info_model.addInformationModelListener(this);
	}


	/**
	* The structure of the tree view resides in the <code>{@link ModelTreeViewNode}</code>s
	* it contains and used by the <code>{@link ModelTreeCellRenderer}</code>.
	*
	* <p>We only care about the high-level stuff here.</p>
	*/
	private void initPanel()
	{
		// The tree fills the panel's centre region, so it takes all the panel's space.
		this.setLayout(new BorderLayout());

		// The root node wraps the whole information model; the child nodes hang under it in this
		// one tree model, which dispatchPopupMenuAction later updates through nodesWereInserted
		// and nodesWereRemoved.
		m_tree_model	= new DefaultTreeModel(new ModelTreeViewNode(m_info_model));
		m_tree_view		= new JTree(m_tree_model);

		m_tree_view.setShowsRootHandles(true);
		m_tree_view.setEditable(false);
		m_tree_view.addMouseListener(this);
		m_tree_view.addTreeSelectionListener(this);

		// A JTree shows cell tooltips only after it is registered with the shared tooltip manager.
		ToolTipManager.sharedInstance().registerComponent(m_tree_view);

		final ModelTreeCellRenderer ctr =
				new ModelTreeCellRenderer(m_main_services.getResourceLoader());
		// If the renderer failed to initialize, the tree keeps its default renderer instead of
		// using a half-built one.
		if (ctr.isInitialized())
			m_tree_view.setCellRenderer(ctr);

		// A fixed row height of 24 pixels gives every row the same height regardless of what the
		// renderer returns.
		m_tree_view.setRowHeight(24);

		this.add(BorderLayout.CENTER, m_tree_view);

		m_selection_model	= m_tree_view.getSelectionModel();

		// With single selection a user click normally replaces the old path, so a selection event
		// usually removes one path and adds another.
		m_selection_model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}


	void setEditable(boolean flag)
	{
		// Menus already shown keep the enabled state they were built with.
		m_editable = flag;
	}


	public void valueChanged(TreeSelectionEvent evt)
	{
		try
		{
			// Runtime exceptions from selection handling are passed to the service provider
			// together with the event, so they do not escape into the Swing event thread.
			processTreeSelectionEvent(evt);
		}
		catch (RuntimeException ex)
		{
			//	Prevent a crash otherwise if we are responding to a user action.
			m_main_services.processUnhandledException(ex, evt);
		}
		return;
	}

	private void processTreeSelectionEvent(TreeSelectionEvent evt)
	{
		// Disabled while checkPopupMenu sets the selection and the tracking fields by hand.
		if (!m_tree_selection_events_enabled)
			return;

		// Example: moving the selection from node A to node B yields paths A (removed) and B
		// (added); after the loop the set holds only B.
		TreePath[] paths = evt.getPaths();
		for (int i = 0; i < paths.length; ++i)
		{
			TreePath tp = paths[i];
			boolean was_selected = evt.isAddedPath(i);
			ModelTreeViewNode ctn =
					(ModelTreeViewNode) tp.getLastPathComponent();
			if (was_selected)
				m_selected_view_nodes.add(ctn);
			else
				m_selected_view_nodes.remove(ctn);
		}

		ModelTreeViewNode	tn	= null;

		// Zero or several selected nodes both give null, so the editor is told that there is no
		// single selection.
		if (m_selected_view_nodes.size() == 1)
			tn = m_selected_view_nodes.iterator().next();

		// The editor is notified only when the single node actually changes, so reselecting the
		// same node does not cause a notification.
		if (tn != m_selected_view_node)
		{
			m_selected_view_node = tn;

			notifySingleSelectionListeners();
		}

		return;
	}

	private void notifySingleSelectionListeners()
	{
		// Sends the model item of the selected node, or null if no single node is selected.
		m_editor_component.selectionChanged(
					m_selected_view_node == null ? null : m_selected_view_node.getModelItem());
	}

	public ModelItem getSelectedModelItem()
	{
		// Reads the cached single selection instead of querying the JTree, so it matches what the
		// editor component was last told.
		return m_selected_view_node == null ? null : m_selected_view_node.getModelItem();
	}

	private void setSelectedModelItem(final ModelItem mi, int scope)
	{
		// Passes true as the third argument, which the next overload forwards as exact_match.
		setSelectedModelItem(mi, scope, true);
	}

	private void setSelectedModelItem(final ModelItem mi, int scope, boolean ignore_open_state)
	{
		// The scope argument does not affect the result; ignore_open_state is passed on as the
		// exact_match flag.
		setSelectedModelItem(mi, ignore_open_state);
	}

	public void setSelectedModelItem(final ModelItem mi)
	{
		// Public entry for exact selection: nothing changes if the item has no node of its own in
		// the tree.
		setSelectedModelItem(mi, true);
	}

	public void setSelectedModelItem(final ModelItem mi, boolean exact_match)
	{
		// An exact match selects the item's own node or nothing; a best match may select the
		// deepest shown ancestor instead, so that the nearest visible owner is highlighted.
		TreePath tp = exact_match ? findTreePath(mi) : findBestMatchingTreePath(mi);
		// Setting the selection path fires valueChanged, which updates the tracking fields and
		// notifies the editor component.
		if (tp != null)
			m_tree_view.setSelectionPath(tp);
	}

	/**
	* Returns the tree node showing exactly the given model item, or null if there is none.
	*/
	private ModelTreeViewNode findTreeNode(final ModelItem mi)
	{
		// The best match may be an ancestor of the item, so the identity check below rejects any
		// node that does not wrap this exact item.
		ModelTreeViewNode tn = findBestMatchingTreeNode(mi);

		if (tn == null)
			return null;

		if (tn.getUserObject() != mi)
			return null;

		return tn;
	}

	/**
	 * Recurses up the logical owner chain and matches back down one level per frame, returning the
	 * deepest node found along the item's ownership path.
	 */
	private ModelTreeViewNode findBestMatchingTreeNode(final ModelItem mi)
	{
		if (mi == null)
			return null;

		// An item without a logical owner can only be the model itself, whose node is the root.
		ModelItem lio = mi.getLogicalItemOwner();
		if (lio == null)
		{
			ModelTreeViewNode rtn =
					(ModelTreeViewNode) m_tree_model.getRoot();
			if (rtn == null)
				return null;

			// An ownerless item that is not this view's model belongs to some other model, so no
			// node matches it.
			if (mi != m_info_model)
				return null;
			if (rtn.getUserObject() != mi)
				return null;

			return rtn;
		}
		else
		{
			// Example: for an attribute in a class inside a namespace, the recursion resolves the
			// root, then the namespace among the root's children, then the class among the
			// namespace's children, and then this loop looks for the attribute among the class's
			// children.
			ModelTreeViewNode tn = findBestMatchingTreeNode(lio);
			if (tn == null)
				return null;

			// If the owner itself was not found and only one of its ancestors was, that ancestor
			// is passed on unchanged as the best match.
			if (tn.getUserObject() != lio)
				return tn;

			Enumeration en = tn.children();
			while (en.hasMoreElements())
			{
				ModelTreeViewNode stn =
						(ModelTreeViewNode) en.nextElement();
				// Children are compared by identity with ==, so only the node wrapping this very
				// item object matches.
				if (stn.getUserObject() == mi)
					return stn;
			}

			// The owner has no child node for the item, so the owner's node is the closest match.
			return tn;
		}
	}

	/**
	 * Path form of findTreeNode: keeps the best matching path only when its last node wraps this
	 * very item.
	 */
	private TreePath findTreePath(final ModelItem mi)
	{
		TreePath tp = findBestMatchingTreePath(mi);

		if (tp == null)
			return null;

		ModelTreeViewNode ctn =
				(ModelTreeViewNode) tp.getLastPathComponent();
		if (ctn.getUserObject() != mi)
			return null;

		return tp;
	}

	/**
	 * Mirrors findBestMatchingTreeNode but builds a TreePath from the root as it descends, as
	 * JTree.setSelectionPath needs.
	 */
	private TreePath findBestMatchingTreePath(final ModelItem mi)
	{
		if (mi == null)
			return null;

		ModelItem lio = mi.getLogicalItemOwner();
		if (lio == null)
		{
			ModelTreeViewNode rtn =
					(ModelTreeViewNode) m_tree_model.getRoot();
			if (rtn == null)
				return null;

			if (mi != m_info_model)
				return null;
			if (rtn.getUserObject() != mi)
				return null;

			// The root path is the base that each deeper level of the recursion extends with
			// pathByAddingChild.
			return new TreePath(rtn);
		}
		else
		{
			TreePath tp = findBestMatchingTreePath(lio);
			if (tp == null)
				return null;

			ModelTreeViewNode ctn =
					(ModelTreeViewNode) tp.getLastPathComponent();
			if (ctn.getUserObject() != lio)
				return tp;

			Enumeration en = ctn.children();
			while (en.hasMoreElements())
			{
				ModelTreeViewNode cc =
						(ModelTreeViewNode) en.nextElement();
				if (cc.getUserObject() == mi)
					return tp.pathByAddingChild(cc);
			}

			return tp;
		}
	}


	/**
	* Invoked if the user has made a selection in the pop-up menu.
	*/
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			processActionEvent(evt);
		}
		catch (RuntimeException ex)
		{
			//	Prevent a crash otherwise if we are responding to a user action.
			m_main_services.processUnhandledException(ex, evt);
		}
		return;
	}

	private void processActionEvent(ActionEvent evt)
	{
		// Actions arriving when no popup is recorded as active are ignored.
		if (m_popup_menu != null)
		{
			JMenuItem mi = (JMenuItem) evt.getSource();
			String action = evt.getActionCommand();
			try
			{
				// The finally block clears the popup marker even when the command throws, so the
				// next action needs a new popup.
				dispatchPopupMenuAction(action);
			}
			finally
			{
				//	Reset pop-up menu to indicate that no pop-up is active any longer.
				m_popup_menu = null;
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		try
		{
			// Popup checks run on pressed, released and clicked events because platforms differ on
			// which mouse event reports isPopupTrigger as true.
			checkPopupMenu(e);
		}
		catch (RuntimeException ex)
		{
			//	Prevent a crash otherwise if we are responding to a user action.
			m_main_services.processUnhandledException(ex, e);
		}
		return;
	}

	public void mouseEntered(MouseEvent e)
	{ }

	public void mouseExited(MouseEvent e)
	{ }

	public void mousePressed(MouseEvent e)
	{
		try
		{
			checkPopupMenu(e);
		}
		catch (RuntimeException ex)
		{
			//	Prevent a crash otherwise if we are responding to a user action.
			m_main_services.processUnhandledException(ex, e);
		}
		return;
	}

	public void mouseReleased(MouseEvent e)
	{
		try
		{
			checkPopupMenu(e);
		}
		catch (RuntimeException ex)
		{
			//	Prevent a crash otherwise if we are responding to a user action.
			m_main_services.processUnhandledException(ex, e);
		}
		return;
	}

	/**
	* Check whether a pop-up menu has been triggered
	* and check whether it is supposed to be displayed.
	*/
	private void checkPopupMenu(MouseEvent evt)
	{
		//	If the event isn't a popup trigger, then ignore it.
		if (!evt.isPopupTrigger())
			return;


		//	Test, whether the tree view as been triggered
		if (evt.getSource() == m_tree_view)
		{
			// The closest path is used, so a right-click below the last row or beside a label
			// still targets the nearest row.
			final TreePath tp =
					m_tree_view.getClosestPathForLocation(evt.getX(), evt.getY());
			if (tp == null)
				return;

			final ModelTreeViewNode tn =
					(ModelTreeViewNode) tp.getLastPathComponent();
			final ModelItem mi = tn.getModelItem();
			// Nodes with no model item get no menu.
			if (mi == null)
				return;

			final ModelTreeViewNode ptn =
					(ModelTreeViewNode) m_tree_view.getLastSelectedPathComponent();
			final ModelItem pmi = ptn == null ? null : ptn.getModelItem();
			// Right-clicking a row other than the selected one first moves the selection there, so
			// the menu command acts on the row that was clicked.
			if (ptn == null || ptn != tn)
			{
				// Selection events are switched off around setSelectionPath, and the tracking
				// fields and the editor notification are updated directly; the flag is switched
				// back on afterwards.
				m_tree_selection_events_enabled = false;
				m_tree_view.setSelectionPath(tp);
				m_selected_view_node = tn;
				m_selected_view_nodes.clear();
				m_selected_view_nodes.add(m_selected_view_node);

				notifySingleSelectionListeners();
				m_tree_selection_events_enabled = true;
			}


			//	Item type codes as used by the model items
			switch (mi.getItemType())
			{
			case	64:
					m_popup_menu = createInformationModelPopupMenu();
					break;
			case	65:
					m_popup_menu = createNamespacePopupMenu();
					break;
			case	66:
			case	67:
			case	68:
			case	69:
			case	70:
			case	71:
					m_popup_menu = createClassPopupMenu();
					break;
			case	48:
			case	49:
			case	50:
					m_popup_menu = createAttributePopupMenu();
					break;
			case	3:
			case	32:
					m_popup_menu = createTypedefPopupMenu();
					break;
			case	46:
			case	47:
					m_popup_menu = createValueGeneratorPopupMenu();
					break;
			default:
					break;
			}
		}

		// The menu is shown at the mouse position relative to the component that received the
		// event.
		if (m_popup_menu != null)
		{
			m_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());
		}


		return;
	}


	/**
	 * Menu for the model root: adding classes, types and value generators, then cut, copy and
	 * paste, then documentation generation; it has no delete entry.
	 */
	private JPopupMenu createInformationModelPopupMenu()
	{
		JPopupMenu	ppm	= new JPopupMenu();
		JMenuItem	mi;


		JMenu aci = new JMenu("Add class");

		mi = new JMenuItem("Ordinary class");
		mi.setActionCommand(COMMAND_ADD_ORDINARY_CLASS);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		aci.add(mi);

		mi = new JMenuItem("Link class");
		mi.setActionCommand(COMMAND_ADD_LINK_CLASS);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		aci.add(mi);

		mi = new JMenuItem("Part class");
		mi.setActionCommand(COMMAND_ADD_PART_CLASS);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		aci.add(mi);

		ppm.add(aci);

		mi = new JMenuItem("Add enumeration type");
		mi.setActionCommand(COMMAND_ADD_ENUMERATION_TYPE);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		mi = new JMenuItem("Add typedef");
		mi.setActionCommand(COMMAND_ADD_TYPEDEF);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		JMenu avg = new JMenu("Add value generator");

		mi = new JMenuItem("Integer value generator");
		mi.setActionCommand(COMMAND_ADD_INTEGER_VALUE_GENERATOR);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		avg.add(mi);

		mi = new JMenuItem("Date string value generator");
		mi.setActionCommand(COMMAND_ADD_DATE_STRING_VALUE_GENERATOR);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		avg.add(mi);

		ppm.add(avg);



		// Cut, copy and paste are built disabled in every menu, whatever m_editable says.
		ppm.addSeparator();

		mi = new JMenuItem("Cut");
		mi.setActionCommand(COMMAND_CUT_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Copy");
		mi.setActionCommand(COMMAND_COPY_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Paste");
		mi.setActionCommand(COMMAND_PASTE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		ppm.addSeparator();


		JMenu cdm;



		// Documentation generation does not modify the model, so it is enabled even when the view
		// is not editable.
		cdm = new JMenu("Generate");
		mi = new JMenuItem("Documentation (HTML format)");
		mi.setActionCommand(COMMAND_GENERATE_HTML_DOCUMENTATION);
		mi.addActionListener(this);
		cdm.add(mi);
		ppm.add(cdm);

        //	The 'generate and view' menu options are only enabled
        //	if the desktop supports browsing
        final boolean browse_supp =
                Desktop.isDesktopSupported() &&
                Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
		// Enabled only if the desktop can open a browser; dispatchPopupMenuAction checks browse
		// support again before opening the file.
		cdm = new JMenu("Generate and view");
		mi = new JMenuItem("Documentation (HTML format)");
		mi.setActionCommand(COMMAND_GENERATE_AND_VIEW_HTML_DOCUMENTATION);
		mi.setEnabled(browse_supp);
		mi.addActionListener(this);
		cdm.add(mi);
		ppm.add(cdm);

		return ppm;
	}

	/**
	 * Menu for namespaces: same add entries as the model menu, plus delete and eliminate, which
	 * follow m_editable; add namespace is built disabled.
	 */
	private JPopupMenu createNamespacePopupMenu()
	{
		JPopupMenu	ppm	= new JPopupMenu();
		JMenuItem	mi;

		mi = new JMenuItem("Add namespace");
		mi.setActionCommand(COMMAND_ADD_NAMESPACE);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		JMenu aci = new JMenu("Add class");

		mi = new JMenuItem("Ordinary class");
		mi.setActionCommand(COMMAND_ADD_ORDINARY_CLASS);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		aci.add(mi);

		mi = new JMenuItem("Link class");
		mi.setActionCommand(COMMAND_ADD_LINK_CLASS);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		aci.add(mi);

		mi = new JMenuItem("Part class");
		mi.setActionCommand(COMMAND_ADD_PART_CLASS);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		aci.add(mi);

		ppm.add(aci);

		mi = new JMenuItem("Add enumeration type");
		mi.setActionCommand(COMMAND_ADD_ENUMERATION_TYPE);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		mi = new JMenuItem("Add typedef");
		mi.setActionCommand(COMMAND_ADD_TYPEDEF);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		JMenu avg = new JMenu("Add value generator");

		mi = new JMenuItem("Integer value generator");
		mi.setActionCommand(COMMAND_ADD_INTEGER_VALUE_GENERATOR);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		avg.add(mi);

		mi = new JMenuItem("Date string value generator");
		mi.setActionCommand(COMMAND_ADD_DATE_STRING_VALUE_GENERATOR);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		avg.add(mi);

		ppm.add(avg);





		ppm.addSeparator();

		mi = new JMenuItem("Cut");
		mi.setActionCommand(COMMAND_CUT_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Copy");
		mi.setActionCommand(COMMAND_COPY_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Paste");
		mi.setActionCommand(COMMAND_PASTE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		ppm.addSeparator();

		mi = new JMenuItem("Delete");
		mi.setActionCommand(COMMAND_DELETE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		mi = new JMenuItem("Eliminate");
		mi.setActionCommand(COMMAND_ELIMINATE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		return ppm;
	}

	/**
	 * Menu for all class kinds: adds attributes, enumeration types, typedefs and value generators,
	 * with a single delete entry.
	 */
	private JPopupMenu createClassPopupMenu()
	{
		JPopupMenu	ppm	= new JPopupMenu();
		JMenuItem	mi;

		mi = new JMenuItem("Add attribute");
		mi.setActionCommand(COMMAND_ADD_ATTRIBUTE);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		mi = new JMenuItem("Add enumeration type");
		mi.setActionCommand(COMMAND_ADD_ENUMERATION_TYPE);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		mi = new JMenuItem("Add typedef");
		mi.setActionCommand(COMMAND_ADD_TYPEDEF);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		JMenu avg = new JMenu("Add value generator");

		mi = new JMenuItem("Integer value generator");
		mi.setActionCommand(COMMAND_ADD_INTEGER_VALUE_GENERATOR);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		avg.add(mi);

		mi = new JMenuItem("Date string value generator");
		mi.setActionCommand(COMMAND_ADD_DATE_STRING_VALUE_GENERATOR);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		avg.add(mi);

		ppm.add(avg);





		ppm.addSeparator();

		mi = new JMenuItem("Cut");
		mi.setActionCommand(COMMAND_CUT_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Copy");
		mi.setActionCommand(COMMAND_COPY_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Paste");
		mi.setActionCommand(COMMAND_PASTE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		ppm.addSeparator();

		mi = new JMenuItem("Delete");
		mi.setActionCommand(COMMAND_DELETE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		return ppm;
	}

	/**
	 * Attributes, typedefs and value generators all get the same cut, copy, paste and delete
	 * layout from the builders below.
	 */
	private JPopupMenu createAttributePopupMenu()
	{
		JPopupMenu	ppm	= new JPopupMenu();
		JMenuItem	mi;

		mi = new JMenuItem("Cut");
		mi.setActionCommand(COMMAND_CUT_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Copy");
		mi.setActionCommand(COMMAND_COPY_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Paste");
		mi.setActionCommand(COMMAND_PASTE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		ppm.addSeparator();

		mi = new JMenuItem("Delete");
		mi.setActionCommand(COMMAND_DELETE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		return ppm;
	}

	private JPopupMenu createTypedefPopupMenu()
	{
		JPopupMenu	ppm	= new JPopupMenu();
		JMenuItem	mi;

		mi = new JMenuItem("Cut");
		mi.setActionCommand(COMMAND_CUT_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Copy");
		mi.setActionCommand(COMMAND_COPY_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Paste");
		mi.setActionCommand(COMMAND_PASTE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		ppm.addSeparator();

		mi = new JMenuItem("Delete");
		mi.setActionCommand(COMMAND_DELETE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		return ppm;
	}

	private JPopupMenu createValueGeneratorPopupMenu()
	{
		JPopupMenu	ppm	= new JPopupMenu();
		JMenuItem	mi;

		mi = new JMenuItem("Cut");
		mi.setActionCommand(COMMAND_CUT_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Copy");
		mi.setActionCommand(COMMAND_COPY_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		mi = new JMenuItem("Paste");
		mi.setActionCommand(COMMAND_PASTE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(false);
		ppm.add(mi);

		ppm.addSeparator();

		mi = new JMenuItem("Delete");
		mi.setActionCommand(COMMAND_DELETE_ITEM);
		mi.addActionListener(this);
		mi.setEnabled(m_editable);
		ppm.add(mi);

		return ppm;
	}


	/**
	* Performs the given pop-up menu command on the currently selected tree node.
	*/
	private void dispatchPopupMenuAction(String action)
	{
		// Commands act on the tree's current selection, which checkPopupMenu set to the
		// right-clicked row before the menu appeared.
		final ModelTreeViewNode ptn =
				(ModelTreeViewNode) m_tree_view.getLastSelectedPathComponent();
		if (ptn == null)
			return;
		final ModelItem pmi = ptn == null ? null : ptn.getModelItem();
		if (pmi == null)
			return;

		// Only named items can be deleted; for any other item nmi stays null and the delete branch
		// returns early.
		NamedModelItem nmi = null;
		if (pmi instanceof NamedModelItem)
			nmi = (NamedModelItem) pmi;

		// When an add branch sets ctn, the new node is selected and the main pane is shown after
		// the branches end.
		ModelTreeViewNode ctn	= null;
		int stype				= -1;

		if (action.equals(COMMAND_ADD_NAMESPACE))
		{
			if (pmi == null || !(pmi instanceof NamespaceOwner))
				return;

			// Each add branch follows the same order: it creates the item in the selected owner
			// with an empty name, initializes its properties, appends a node as the last child and
			// reports the insertion to the tree model.
			final Namespace ns = ((NamespaceOwner) pmi).createNamespace("");

			ns.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			// The new child goes after the existing children, so its index equals the current
			// child count; example: with three children it goes in at index 3.
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(ns);
			ptn.insert(ctn, new_indices[0]);

			// Without this notification the JTree would not show the node inserted directly into
			// the parent node.
			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_ORDINARY_CLASS) ||
				 action.equals(COMMAND_ADD_INTERFACE_CLASS) ||
				 action.equals(COMMAND_ADD_MIX_IN_CLASS) ||
				 action.equals(COMMAND_ADD_ROLE_CLASS) ||
				 action.equals(COMMAND_ADD_LINK_CLASS) ||
				 action.equals(COMMAND_ADD_PART_CLASS)
				)
		{
			if (pmi == null || !(pmi instanceof ClassOwner))
				return;

			final ClassOwner co = (ClassOwner) pmi;

			// Ordinary class is the default, so any class command not matched below creates type
			// 66.
			int tid = 66;							//	Ordinary class
			if (action.equals(COMMAND_ADD_INTERFACE_CLASS))
				tid = 67;							//	Interface class
			else if (action.equals(COMMAND_ADD_MIX_IN_CLASS))
				tid = 68;							//	Mix-in class
			else if (action.equals(COMMAND_ADD_ROLE_CLASS))
				tid = 69;							//	Role class
			else if (action.equals(COMMAND_ADD_LINK_CLASS))
				tid = 70;							//	Link class
			else if (action.equals(COMMAND_ADD_PART_CLASS))
				tid = 71;							//	Part class

			final de.prineza.yas.db.im.Class c = co.createClass("", tid);

			c.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(c);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_ATTRIBUTE))
		{
			if (pmi == null || !(pmi instanceof AttributeOwner))
				return;

			final AttributeOwner ao = (AttributeOwner) pmi;
			final Attribute a = ao.createAttribute("");

			a.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(a);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_CONSTANT))
		{
			if (pmi == null || !(pmi instanceof ConstantOwner))
				return;

			final ConstantOwner co = (ConstantOwner) pmi;
			final Attribute a = co.createConstant("");

			a.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(a);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_ENUMERATION_TYPE))
		{
			if (pmi == null || !(pmi instanceof EnumerationTypeOwner))
				return;

			final EnumerationTypeOwner eto = (EnumerationTypeOwner) pmi;
			final EnumerationType et =
					eto.createEnumerationType("");

			et.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(et);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_STRING_SELECTION_TYPE))
		{
			if (pmi == null || !(pmi instanceof StringSelectionTypeOwner))
				return;

			final StringSelectionTypeOwner ssto = (StringSelectionTypeOwner) pmi;
			final StringSelectionType ssti =
					ssto.createStringSelectionType("");

			ssti.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(ssti);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_STRUCT_TYPE))
		{
		}
		else if (action.equals(COMMAND_ADD_TYPEDEF))
		{
			if (pmi == null || !(pmi instanceof TypeDefOwner))
				return;

			final TypeDefOwner tdo = (TypeDefOwner) pmi;
			final TypeDef td = tdo.createTypeDef("");

			td.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(td);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_ADD_INTEGER_VALUE_GENERATOR) ||
				 action.equals(COMMAND_ADD_DATE_STRING_VALUE_GENERATOR))
		{
			if (pmi == null || !(pmi instanceof ValueGeneratorOwner))
				return;

			final ValueGeneratorOwner vgo = (ValueGeneratorOwner) pmi;

			ValueGenerator vg = null;

			// The two generator commands differ only in the byte code passed to
			// createValueGenerator.
			if (action.equals(COMMAND_ADD_DATE_STRING_VALUE_GENERATOR))
				vg = vgo.createValueGenerator("", (byte) 1);
			else if (action.equals(COMMAND_ADD_INTEGER_VALUE_GENERATOR))
				vg = vgo.createValueGenerator("", (byte) 2);

			// A null generator leaves the tree unchanged and selects nothing.
			if (vg == null)
				return;

			vg.initializeProperties();

			stype = 1;

			int[] new_indices = new int[1];
			new_indices[0] = ptn.getChildCount();

			ctn = new ModelTreeViewNode(vg);
			ptn.insert(ctn, new_indices[0]);

			m_tree_model.nodesWereInserted(ptn, new_indices);
		}
		else if (action.equals(COMMAND_CUT_ITEM) ||
				 action.equals(COMMAND_COPY_ITEM) ||
				 action.equals(COMMAND_PASTE_ITEM))
		{
		}
		else if (action.equals(COMMAND_DELETE_ITEM))
		{
			if (nmi == null)
				return;

			// The model item is deleted before the node is removed, so the tree follows the model.
			nmi.delete();

			final ModelTreeViewNode p = (ModelTreeViewNode) ptn.getParent();

			if (p != null)
			{
				// The index must be read before removeFromParent, because nodesWereRemoved needs
				// the child's old position.
				final int idx = p.getIndex(ptn);
				ptn.removeFromParent();

				int[] ci = new int[1];
				ci[0] = idx;
				Object[] co = new Object[1];
				co[0] = ptn;

				m_tree_model.nodesWereRemoved(p, ci, co);
			}
			else
			{
				// A node without a parent is the root; it cannot be detached, so its children are
				// cleared and the whole structure is refreshed.
				ptn.removeAllChildren();
				m_tree_model.nodeStructureChanged(ptn);
			}
		}
		else if (action.equals(COMMAND_GENERATE_HTML_DOCUMENTATION) ||
				 action.equals(COMMAND_GENERATE_AND_VIEW_HTML_DOCUMENTATION)
				)
		{
			if (pmi instanceof InformationModel)
			{
				HtmlDocumentationGenerator doc_gen = new HtmlDocumentationGenerator();

				// The output name comes from the model's file name. Examples: "plant.mod" or
				// "plant.MOD" become "plant.html", "plant.xml" becomes "plant.xml.html", and a
				// null or empty name uses the fixed default.
				String filename = m_info_model.getFilename();
				if (filename == null || filename.isEmpty())
					filename = "yas_model_documentation.html";
				else
				{
					// Only the exact suffixes ".mod" and ".MOD" are replaced; their length of 4 is
					// cut before ".html" is appended, so any other case form keeps its suffix.
					if (filename.endsWith(".mod") || filename.endsWith(".MOD"))
						filename = filename.substring(0, filename.length() - 4) + ".html";
					else
						filename = filename + ".html";
				}

				try
				{
					// The visitor walks the model first and gathers the documentation, which write
					// then sends to the buffered file writer.
					pmi.executeVisitor(doc_gen);

					FileWriter fw = new FileWriter(filename);
					BufferedWriter bw = new BufferedWriter(fw);
					System.out.println("Writing documentation to " + filename);
					doc_gen.write(bw, filename);
					bw.close();


					//	If the user requests the documentation to be generated and viewed
					//	then fire a browser with the generated file.
					if (action.equals(COMMAND_GENERATE_AND_VIEW_HTML_DOCUMENTATION) && Desktop.isDesktopSupported())
					{
						final Desktop desktop = Desktop.getDesktop();
						if (desktop.isSupported(Desktop.Action.BROWSE))
						{
							try
							{
								desktop.browse(new File(filename).toURI());
							}

							catch (final Exception ex)
							{
								System.out.println("ERROR: Cannot open file " + filename + " with the desktop's default browser");
							}
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("ERROR: Documentation couldn't be written to file " + filename + ": " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Commands not matched above, such as the eliminate command, are only reported to the
			// viewport log.
			m_main_services.getLogRelay().loglnViewport("Command '" + action + "' not implemented");
		}


		if (ctn != null)
		{
			// Selecting the new item fires a selection event, so the editor component is told
			// about it before the main pane is shown.
			setSelectedModelItem(ctn.getModelItem(), stype);

			m_editor_component.showMainPane();
		}


		return;
	}


	public void modelNameChanged(final InformationModel im)
	{
		// Notifications for other models are ignored; the root node is repainted because it is the
		// one that wraps the model.
		if (im != m_info_model)
			return;

		m_tree_model.nodeChanged(
				(ModelTreeViewNode) m_tree_model.getRoot());
	}

	public void modelItemNameChanged(final NamedModelItem nmi)
	{
		if (nmi == null)
			return;

		// Only an exact node is refreshed; items with no node of their own in the tree are
		// skipped.
		final ModelTreeViewNode tn = findTreeNode(nmi);
		if (tn == null)
			return;

		m_tree_model.nodeChanged(tn);
	}

	public void modelItemTypeChanged(final NamedModelItem nmi)
	{
		if (nmi == null)
			return;

		// A type change refreshes the node the same way a name change does, so the renderer draws
		// it again.
		final ModelTreeViewNode tn = findTreeNode(nmi);
		if (tn == null)
			return;

		m_tree_model.nodeChanged(tn);
	}


	public void modelValidationStateChanged(final byte new_state)
	{ }

	public void modelModified()
	{ }

}
