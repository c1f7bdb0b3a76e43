/*
 * Swing form that shows one element family's properties (name, search directory, nested-search
 * flag, file name pattern with glob or regex mode, path display mode, editor choice,
 * documentation) and writes user edits back into that family object. Data moves in two directions:
 * updatePanel copies model values into the widgets while action handling is muted, and action
 * events and focus-lost events copy widget values into the model and then call updatePanel to show
 * what the model now holds. The editor combo box is filled from two sorted maps of viewport panels
 * that addViewportPanel and removeViewportPanel keep in step, and the family's stored controller
 * ID is resolved through them. Text widgets commit only when they lose focus, so syncBackChanges
 * replays that commit for the widget that still holds focus.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.ViewportPanel;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.util.FileUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class WorkspaceElementFamilyViewPanel
	extends ItemViewPanel
	implements ActionListener, FocusListener, KeyListener, MouseListener
{
	/**
	 * Parent component, used only in the constructor to reach the main service provider.
	 */
	private WorkspaceComponent			m_workspace_component;
	/**
	 * Supplies the main window for the file chooser and receives the RuntimeExceptions caught by
	 * the listener methods.
	 */
	private MainServiceProvider			m_main_services;

	/**
	 * Family being shown; null means every widget is blanked and locked, and action and focus-lost
	 * handlers store nothing.
	 */
	private WorkspaceElementFamily		m_element_family = null;

	/**
	 * Both maps hold the same panels. One is keyed by viewport ID to resolve the family's stored
	 * controller ID; the other is keyed by viewport name to fill the combo box in sorted name
	 * order and to map a chosen name back to a panel. Putting a second panel under an existing key
	 * replaces the first one.
	 */
	private SortedMap<String, ViewportPanel>	m_viewport_panels_by_id = new TreeMap<>();
	private SortedMap<String, ViewportPanel>	m_viewport_panels_by_name = new TreeMap<>();


	/**
	 * Requested edit mode; widgets only become editable when this is true and a family is set.
	 */
	private boolean				m_editable = false;

	// Components

	private JLabel				m_name_label;
	private JLabel				m_dirpath_label;
	private JLabel				m_filename_pattern_label;
	private JLabel				m_filepath_display_mode_label;
	private JLabel				m_documentation_label;
	private JLabel				m_viewport_panel_label;
	private JTextField			m_name;
	private JTextField			m_dirpath;
	private JButton				m_dirpath_file_chooser_button;
	private JCheckBox			m_nested_dir_search_checkbox;
	private JTextField			m_filename_pattern;
	private ButtonGroup			m_filename_buttongroup;
	private JRadioButton		m_filename_globbing_radiobutton;
	private JRadioButton		m_filename_regex_radiobutton;
	private JTextArea			m_documentation;
	private JComboBox			m_viewport_panel_combobox;

	private ButtonGroup			m_filepath_display_mode_buttongroup;
	private JRadioButton		m_filepath_display_mode_default_radiobutton;
	private JRadioButton		m_filepath_display_mode_relative_radiobutton;
	private JRadioButton		m_filepath_display_mode_absolute_radiobutton;
	private JRadioButton		m_filepath_display_mode_as_stored_radiobutton;
	private JRadioButton		m_filepath_display_mode_filename_only_radiobutton;

	/**
	 * Text widget that last gained focus and has not lost it yet. processFocusGainedEvent sets it
	 * and processFocusLostEvent clears it; syncBackChanges uses it to commit text that has had no
	 * focus-lost event.
	 */
	private Component							m_component_with_focus;

	// popup menu components, created lazily
	private JPopupMenu		s_dirpath_popup_menu;

	/**
	 * Items of the path popup. They exist only after createPopupMenu has run for the path field,
	 * which checkPopupMenu makes sure of before updatePopupMenu touches them.
	 */
	private JMenuItem		s_mi_change_to_absolute_dirpath;
	private JMenuItem		s_mi_change_to_relative_dirpath;
	private JMenuItem		s_mi_open_dirpath_selection_dialog;

	/**
	 * Gate for processActionEvent. It is false during construction and while updatePanel or the
	 * combo rebuild set widget state by code, so those setSelected and setSelectedItem calls do
	 * not write back into the model.
	 */
	private boolean				m_actions_enabled = false;


	/**
	 * Builds the widgets first, because addViewportPanel rebuilds the combo box that init creates.
	 * It then registers the panels already known and only after that turns action handling on.
	 */
	WorkspaceElementFamilyViewPanel (
		WorkspaceComponent workspace_component,
		Set<ViewportPanel> current_viewport_panels)
	{
		// remember parent

		m_workspace_component = workspace_component;
		m_main_services = m_workspace_component.getMainServiceProvider();

		// init

		init();

		for (ViewportPanel panel : current_viewport_panels)
			addViewportPanel(panel);

		m_actions_enabled = true;
	}


	private void init()
	{
        // Rows are placed by incrementing gridy at each label. Starting at -1 makes the first
        // increment put the name row at 0, so the rows are name 0, search path 1, pattern 2,
        // display mode 3, editor 4 and documentation 5; column 0 holds the labels.
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints cnstrs = new GridBagConstraints();
	    cnstrs.gridx = -1;
	    cnstrs.gridy = -1;

	    m_name_label = new JLabel ("Name: ");
	    cnstrs.gridx = 0;
	    ++(cnstrs.gridy);
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_name_label, cnstrs);
	    add (m_name_label);

	    // Text widgets start read-only and updatePanel decides their editable state. Their focus
	    // listeners drive the commit on focus loss.
	    m_name = createTextField (20);
	    m_name.setEditable (false);
	    m_name.addFocusListener (this);
	    m_name.addKeyListener (this);
	    cnstrs.gridx = 1;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.BOTH;
	    layout.setConstraints (m_name, cnstrs);
	    add (m_name);

	    m_dirpath_label = new JLabel ("Search path: ");
	    cnstrs.gridx = 0;
	    ++(cnstrs.gridy);
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_dirpath_label, cnstrs);
	    add (m_dirpath_label);

	    m_dirpath = createTextField (40);
	    m_dirpath.setEditable (false);
	    m_dirpath.addFocusListener (this);
	    m_dirpath.addKeyListener (this);
	    // Only the path field gets a mouse listener, since it is the only widget with a popup
	    // menu.
	    m_dirpath.addMouseListener (this);
	    cnstrs.gridx = 1;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.BOTH;
	    layout.setConstraints (m_dirpath, cnstrs);
	    add (m_dirpath);

	    m_dirpath_file_chooser_button = new JButton ("...");
	    m_dirpath_file_chooser_button.setToolTipText ("Open file chooser");
	    m_dirpath_file_chooser_button.addActionListener (this);
	    cnstrs.gridx = 2;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.NORTHWEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_dirpath_file_chooser_button, cnstrs);
	    add (m_dirpath_file_chooser_button);

	    // Check boxes, radio buttons and the combo box report changes through actionPerformed
	    // instead of focus events.
	    m_nested_dir_search_checkbox = new JCheckBox ("Nested search", false);
	    m_nested_dir_search_checkbox.setEnabled (false);
	    m_nested_dir_search_checkbox.addActionListener (this);
	    cnstrs.gridx = 3;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.NORTHWEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_nested_dir_search_checkbox, cnstrs);
	    add (m_nested_dir_search_checkbox);

	    m_filename_pattern_label = new JLabel ("File name pattern: ");
	    cnstrs.gridx = 0;
	    ++(cnstrs.gridy);
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_filename_pattern_label, cnstrs);
	    add (m_filename_pattern_label);

	    // The group keeps glob and regex mutually exclusive; updatePanel always selects one of the
	    // two.
	    m_filename_buttongroup = new ButtonGroup();

	    m_filename_pattern = createTextField (40);
	    m_filename_pattern.setEditable (false);
	    m_filename_pattern.addFocusListener (this);
	    m_filename_pattern.addKeyListener (this);
	    cnstrs.gridx = 1;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.BOTH;
	    layout.setConstraints (m_filename_pattern, cnstrs);
	    add (m_filename_pattern);

	    m_filename_globbing_radiobutton = new JRadioButton ("Globbing mode");
	    m_filename_globbing_radiobutton.setEnabled (false);
	    m_filename_globbing_radiobutton.addActionListener (this);
	    cnstrs.gridx = 2;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_filename_globbing_radiobutton, cnstrs);
	    add (m_filename_globbing_radiobutton);
	    m_filename_buttongroup.add (m_filename_globbing_radiobutton);

	    m_filename_regex_radiobutton = new JRadioButton ("RegEx mode");
	    m_filename_regex_radiobutton.setEnabled (false);
	    m_filename_regex_radiobutton.addActionListener (this);
	    cnstrs.gridx = 3;
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_filename_regex_radiobutton, cnstrs);
	    add (m_filename_regex_radiobutton);
	    m_filename_buttongroup.add (m_filename_regex_radiobutton);

	    m_filepath_display_mode_label = new JLabel ("Display mode: ");
	    cnstrs.gridx = 0;
	    ++(cnstrs.gridy);
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.NORTHWEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_filepath_display_mode_label, cnstrs);
	    add (m_filepath_display_mode_label);

	    // The five buttons are grouped so that one mode is chosen at a time, and each button's
	    // action writes its own byte to the family.
	    m_filepath_display_mode_default_radiobutton 	= new JRadioButton ("Default mode");
	    m_filepath_display_mode_relative_radiobutton 	= new JRadioButton ("Relative path");
	    m_filepath_display_mode_absolute_radiobutton 	= new JRadioButton ("Absolute path");
	    m_filepath_display_mode_as_stored_radiobutton 	= new JRadioButton ("As stored");
	    m_filepath_display_mode_filename_only_radiobutton 	= new JRadioButton ("Filename only");

	    m_filepath_display_mode_default_radiobutton.addActionListener (this);
	    m_filepath_display_mode_relative_radiobutton.addActionListener (this);
	    m_filepath_display_mode_absolute_radiobutton.addActionListener (this);
	    m_filepath_display_mode_as_stored_radiobutton.addActionListener (this);
	    m_filepath_display_mode_filename_only_radiobutton.addActionListener (this);

	    m_filepath_display_mode_buttongroup = new ButtonGroup();
	    m_filepath_display_mode_buttongroup.add (m_filepath_display_mode_default_radiobutton);
	    m_filepath_display_mode_buttongroup.add (m_filepath_display_mode_relative_radiobutton);
	    m_filepath_display_mode_buttongroup.add (m_filepath_display_mode_absolute_radiobutton);
	    m_filepath_display_mode_buttongroup.add (m_filepath_display_mode_as_stored_radiobutton);
	    m_filepath_display_mode_buttongroup.add (m_filepath_display_mode_filename_only_radiobutton);

	    // The display-mode buttons sit in a left-aligned flow subpanel that spans grid columns 1
	    // and 2 of row 3.
	    JPanel subpanel = new JPanel();
	    subpanel.setLayout (new FlowLayout (FlowLayout.LEFT));
	    subpanel.add (m_filepath_display_mode_default_radiobutton);
	    subpanel.add (m_filepath_display_mode_relative_radiobutton);
	    subpanel.add (m_filepath_display_mode_absolute_radiobutton);
	    subpanel.add (m_filepath_display_mode_as_stored_radiobutton);
	    subpanel.add (m_filepath_display_mode_filename_only_radiobutton);
	    cnstrs.gridx = 1;
	    cnstrs.gridwidth = 2;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.NORTHWEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (subpanel, cnstrs);
	    add (subpanel);

	    m_viewport_panel_label = new JLabel ("Editor: ");
	    cnstrs.gridx = 0;
	    ++(cnstrs.gridy);
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_viewport_panel_label, cnstrs);
	    add (m_viewport_panel_label);

	    // Items are viewport names plus a trailing null entry, both added by
	    // updateViewportControllerComboBox.
	    m_viewport_panel_combobox = new JComboBox();
	    m_viewport_panel_combobox.setEditable (false);
	    m_viewport_panel_combobox.setEnabled (false);
	    m_viewport_panel_combobox.addActionListener (this);
	    cnstrs.gridx = 1;
	    cnstrs.gridwidth = 4;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.NORTHWEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_viewport_panel_combobox, cnstrs);
	    add (m_viewport_panel_combobox);

	    m_documentation_label = new JLabel ("Documentation: ");
	    cnstrs.gridx = 0;
	    ++(cnstrs.gridy);
	    cnstrs.gridwidth = 1;
	    cnstrs.gridheight = 1;
	    cnstrs.weightx = 0.0;
	    cnstrs.weighty = 0.0;
	    cnstrs.anchor = GridBagConstraints.NORTHWEST;
	    cnstrs.fill = GridBagConstraints.NONE;
	    layout.setConstraints (m_documentation_label, cnstrs);
	    add (m_documentation_label);

	    m_documentation = new JTextArea();
	    m_documentation.setEditable (false);
	    m_documentation.addFocusListener (this);
	    m_documentation.addKeyListener (this);
	    cnstrs.gridx = 1;
	    cnstrs.gridwidth = 4;
	    cnstrs.gridheight = 1;
	    // Only the documentation scroll pane has nonzero weights, so it takes all extra space when
	    // the panel grows.
	    cnstrs.weightx = 100.0;
	    cnstrs.weighty = 100.0;
	    cnstrs.anchor = GridBagConstraints.WEST;
	    cnstrs.fill = GridBagConstraints.BOTH;
	    JScrollPane scroll_pane = new JScrollPane (m_documentation);
	    layout.setConstraints (scroll_pane, cnstrs);
	    add (scroll_pane);
	}

	/**
	 * Registers the panel in both maps and rebuilds the combo box, which keeps the current
	 * selection while its name is still present.
	 */
	public void addViewportPanel (
		ViewportPanel viewport_panel)
	{
		m_viewport_panels_by_id.put (viewport_panel.getViewportID(), viewport_panel);
		m_viewport_panels_by_name.put (viewport_panel.getViewportName(), viewport_panel);

		updateViewportControllerComboBox();
	}

	/**
	 * Removes the panel under both its ID and its name, then rebuilds the combo box.
	 */
	public void removeViewportPanel (
		ViewportPanel viewport_panel)
	{
		m_viewport_panels_by_id.remove (viewport_panel.getViewportID());
		m_viewport_panels_by_name.remove (viewport_panel.getViewportName());

		updateViewportControllerComboBox();
	}

	private void updateViewportControllerComboBox()
	{
		// Captured before the rebuild, because removeAllItems discards the selection.
		Object selected_item = m_viewport_panel_combobox.getSelectedItem();

		// removeAllItems and addItem fire action events, so actions are muted while the list is
		// rebuilt. The only write of the controller ID comes from the restore below.
		boolean actions_enabled = m_actions_enabled;
		m_actions_enabled = false;
		m_viewport_panel_combobox.removeAllItems();
		for (String name : m_viewport_panels_by_name.keySet())
			m_viewport_panel_combobox.addItem (name);

		// The trailing null entry lets the list offer an empty choice after the sorted names.
		m_viewport_panel_combobox.addItem (null);
		m_actions_enabled = actions_enabled;

		// The earlier selection is restored by name. If that panel was removed, the null entry
		// is selected instead.
		if (selected_item != null && !m_viewport_panels_by_name.containsKey (selected_item))
			selected_item = null;
		m_viewport_panel_combobox.setSelectedItem (selected_item);
	}

	/**
	 * Returns the family as its general item type, or null when none is set.
	 */
	WorkspaceItem getWorkspaceItem()
	{
		return m_element_family;
	}

	/**
	 * Casts the generic item, so an item that is not an element family throws ClassCastException;
	 * null passes the cast and clears the panel.
	 */
	void setWorkspaceItem (
		WorkspaceItem workspace_item)
	{
		setElementFamily ((WorkspaceElementFamily)workspace_item);
	}

	/**
	 * Replaces the shown family and refreshes every widget from it at once.
	 */
	void setElementFamily (
		WorkspaceElementFamily element_family_or_null)
	{
		m_element_family = element_family_or_null;
		updatePanel();
	}

	/**
	 * Copies the model into the widgets with action handling muted, then sets editability. Values
	 * missing in the model show as empty strings. With no family every field is cleared, globbing
	 * mode and the default display mode are selected, and editing is off whatever m_editable says.
	 */
	void updatePanel()
	{
		m_actions_enabled = false;

		String name = null;

		String dirpath = null;

		boolean nested_search = false;

		String file_pattern = null;
		boolean regex_pattern = false;

		byte display_mode = 0;

		String documentation = null;
		ViewportPanel vp = null;
		String vpname = null;
		Object controller = null;

		boolean editable = m_editable;

		if (m_element_family == null)
			editable = false;
		else
		{
			name = m_element_family.getName();

			dirpath = m_element_family.getDirPath();
			// A relative stored path that does not start with a dot is shown with a
			// dot-and-separator prefix, so "data" displays as "./data" where the separator is a
			// slash, while "../data" or an absolute path stay unchanged. Focus loss writes the
			// field text back, so the prefixed form can end up stored.
			if (dirpath != null && !dirpath.isEmpty())
			{
				if (dirpath.charAt(0) != '.' && !FileUtil.isAbsolute(new File (dirpath)))
					dirpath = "." + File.separator + dirpath;
			}

			nested_search = m_element_family.nestedDirSearchEnabled();

			file_pattern = m_element_family.getFilenamePattern();
			regex_pattern = m_element_family.isRegExFilenamePattern();

			display_mode = m_element_family.getFilepathDisplayMode();

			documentation = m_element_family.getDocumentation();

			// The stored controller ID is resolved to a name through the ID map. An ID with no
			// registered panel leaves vpname null, the same as having no controller.
			String controller_id = m_element_family.getControllerID();
			if (controller_id != null)
				vp = m_viewport_panels_by_id.get (controller_id);

			if (vp != null)
				vpname = vp.getViewportName();
		}

		m_name.setText ( (name		== null) ? ("") : (name));
		m_dirpath.setText ( (dirpath 	== null) ? ("") : (dirpath));
		m_nested_dir_search_checkbox.setSelected (nested_search);

		m_filename_pattern.setText ((file_pattern	== null) ? ("") : (file_pattern));
		if (regex_pattern)
			m_filename_regex_radiobutton.setSelected (true);
		else
			m_filename_globbing_radiobutton.setSelected (true);

		// Byte to button mapping: 0 default, 1 as stored, 2 relative, 3 absolute, 4 filename only;
		// processActionEvent writes the same bytes back.
		m_filepath_display_mode_default_radiobutton.setSelected (display_mode == 0);
		m_filepath_display_mode_relative_radiobutton.setSelected (display_mode == 2);
		m_filepath_display_mode_absolute_radiobutton.setSelected (display_mode == 3);
		m_filepath_display_mode_as_stored_radiobutton.setSelected (display_mode == 1);
		m_filepath_display_mode_filename_only_radiobutton.setSelected (display_mode == 4);

		m_documentation.setText ((documentation	== null) ? ("") : (documentation));

		// Runs while actions are muted, so selecting the name here does not write the controller
		// ID back.
		m_viewport_panel_combobox.setSelectedItem (vpname);

		// Values are set before editability, and this is the only place where these widgets'
		// editable or enabled state changes after creation.
		m_name.setEditable (editable);
		m_dirpath.setEditable (editable);
		m_dirpath_file_chooser_button.setEnabled (editable);
		m_nested_dir_search_checkbox.setEnabled (editable);

		m_filename_pattern.setEditable (editable);
		m_filepath_display_mode_default_radiobutton.setEnabled (editable);
		m_filepath_display_mode_relative_radiobutton.setEnabled (editable);
		m_filepath_display_mode_absolute_radiobutton.setEnabled (editable);
		m_filepath_display_mode_as_stored_radiobutton.setEnabled (editable);
		m_filepath_display_mode_filename_only_radiobutton.setEnabled (editable);

		m_documentation.setEditable (editable);
		m_viewport_panel_combobox.setEnabled (editable);
		m_filename_globbing_radiobutton.setEnabled (editable);
		m_filename_regex_radiobutton.setEnabled (editable);

		m_actions_enabled = true;
	}

	/**
	 * Only an actual change of the flag triggers a refresh; setting the same value again does
	 * nothing.
	 */
	void setEditable (
		boolean editable)
	{
		if (m_editable != editable)
		{
			m_editable = editable;
			updatePanel();
		}
	}

	/**
	 * Moves keyboard focus by code: 1 name, 2 search path, 4 file name pattern, 6 documentation;
	 * any other value is ignored. Swing may refuse the request, for example when the widget is not
	 * showing.
	 */
	void setFocus (
		int item)
	{
		Component component = null;

		switch (item)
		{
		case 1:
			component = m_name;
			break;

		case 2:
			component = m_dirpath;
			break;

		case 4:
			component = m_filename_pattern;
			break;

		case 6:
			component = m_documentation;
			break;
		}

		if (component != null)
			component.requestFocusInWindow();
	}

	/**
	 * synchronize data that are not yet updated in the data model due to a missing
	 * focus lost event.
	 *
	 * @return false, when further activities should be disabled until synchronization
	 *			is enabled again.
	 */
	boolean syncBackChanges()
	{
		// With no tracked text widget there is nothing waiting to be committed.
		if (m_component_with_focus == null)
			return true;

		// A synthetic focus-lost event for the tracked widget runs the same commit as a real one.
		// That also clears the tracker and, when a family is set, refreshes the panel.
		if (m_component_with_focus == m_name)
			processFocusLostEvent (new FocusEvent (m_name, FocusEvent.FOCUS_LOST));
		else if (m_component_with_focus == m_dirpath)
			processFocusLostEvent (new FocusEvent (m_dirpath, FocusEvent.FOCUS_LOST));
		else if (m_component_with_focus == m_filename_pattern)
			processFocusLostEvent (new FocusEvent (m_filename_pattern, FocusEvent.FOCUS_LOST));
		else if (m_component_with_focus == m_documentation)
			processFocusLostEvent (new FocusEvent (m_documentation, FocusEvent.FOCUS_LOST));

		return true;
	}


	// ********** I M P L E M E N T A T I O N *********************************

	@Override
	public void actionPerformed (
		ActionEvent action_event)
	{
    	// Any RuntimeException from the handler goes to the main services together with the event,
    	// instead of propagating into the Swing event thread.
    	try
    	{
    		processActionEvent (action_event);
    	}
    	catch (RuntimeException e)
    	{
    		m_main_services.processUnhandledException (e, action_event);
    	}
	}

    private void
	processActionEvent (
		ActionEvent action_event)
	{
		// Ignores events when no family is shown and while widgets are being set by code.
		if (m_element_family == null)
			return;

		if (!m_actions_enabled)
			return;

		Object source = action_event.getSource();

		// The chooser starts in the family's resolved directory, or in its parent when that
		// resolves to a file, and only allows directories. The stored path's form is kept: an
		// absolute stored path yields the absolute selection; otherwise, including when no path is
		// stored, the selection is stored relative to the workspace's absolute base directory.
		if (source == m_dirpath_file_chooser_button)
		{
			boolean absolute = false;

			String workspace_dir = m_element_family.getWorkspace().getAbsoluteBaseDirpath();

			String element_family_dir = m_element_family.getDirPath();
			if (element_family_dir != null)
				absolute = FileUtil.isAbsolute (new File (element_family_dir));

			String absolute_element_family_dir = m_element_family.getAbsoluteDirPath();

			if (absolute_element_family_dir != null && !absolute_element_family_dir.isEmpty())
			{
				File dir = new File (absolute_element_family_dir);
				if (dir.isFile())
					absolute_element_family_dir = dir.getParent();
			}

			// A null start directory makes JFileChooser open in the user's default directory.
			JFileChooser fc = new JFileChooser (absolute_element_family_dir);
			fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);

			if (fc.showDialog (m_main_services.getMain().getMainWindow(), "Select") == JFileChooser.APPROVE_OPTION)
			{
				File selection = fc.getSelectedFile();

				String selection_path;

				if (absolute)
					selection_path = selection.getPath();
				else
				{
					// A RuntimeException raised while computing the relative path reaches the
					// catch in actionPerformed, and setDirPath is then skipped.
					selection_path = FileUtil.computeRelativePathOrThrowException (
						new File (workspace_dir),
						selection).getPath();
				}

				m_element_family.setDirPath (selection_path);
			}
		}
		else if (source == m_viewport_panel_combobox)
		{
			// The item is a viewport name or the trailing null entry; a name that is not in the
			// map clears the controller ID.
			String name = (String)m_viewport_panel_combobox.getSelectedItem();
			ViewportPanel vp = m_viewport_panels_by_name.get (name);
			if (vp != null)
				m_element_family.setControllerID (vp.getViewportID());
			else
				m_element_family.setControllerID (null);
		}
		else if (source == m_nested_dir_search_checkbox)
		{
			m_element_family.setNestedDirSearchEnabled (m_nested_dir_search_checkbox.isSelected());
		}
		else if (source == m_filename_globbing_radiobutton)
		{
			// Switching the mode stores the trimmed pattern text together with the new flag in one
			// call.
			m_element_family.setFilenamePattern (m_filename_pattern.getText().trim(), false);
		}
		else if (source == m_filename_regex_radiobutton)
		{
			m_element_family.setFilenamePattern (m_filename_pattern.getText().trim(), true);
		}
		else if (source == m_filepath_display_mode_default_radiobutton)
		{
			// Each display-mode branch writes its byte only when its button ends up selected.
			if (m_filepath_display_mode_default_radiobutton.isSelected())
				m_element_family.setFilepathDisplayMode ((byte) 0);
		}
		else if (source == m_filepath_display_mode_relative_radiobutton)
		{
			if (m_filepath_display_mode_relative_radiobutton.isSelected())
				m_element_family.setFilepathDisplayMode ((byte) 2);
		}
		else if (source == m_filepath_display_mode_absolute_radiobutton)
		{
			if (m_filepath_display_mode_absolute_radiobutton.isSelected())
				m_element_family.setFilepathDisplayMode ((byte) 3);
		}
		else if (source == m_filepath_display_mode_as_stored_radiobutton)
		{
			if (m_filepath_display_mode_as_stored_radiobutton.isSelected())
				m_element_family.setFilepathDisplayMode ((byte) 1);
		}
		else if (source == m_filepath_display_mode_filename_only_radiobutton)
		{
			if (m_filepath_display_mode_filename_only_radiobutton.isSelected())
				m_element_family.setFilepathDisplayMode ((byte) 4);
		}
		else
		{
			// The remaining sources are the popup menu items, told apart by action command. Both
			// path commands call the same toggle. updatePopupMenu enables the absolute command
			// only for a relative path in the field and the relative command only for an absolute
			// one.
			String command = action_event.getActionCommand();
			if (command == null)
			{
				// nop
			}
			else if (command.equals ("CHANGE_TO_ABSOLUTE_DIRPATH"))
				m_element_family.toggleDirpathRepresentation();
			else if (command.equals ("CHANGE_TO_RELATIVE_DIRPATH"))
				m_element_family.toggleDirpathRepresentation();
			else if (command.equals ("OPEN_DIRPATH_SELECTION_DIALOG"))
			{
			}
		}

		// Re-reads the model after every handled change, so the widgets show the values the family
		// actually holds.
		updatePanel();
	}

	/* key listener interface
	 */

	public void keyPressed (
		KeyEvent event)
	{
	}

	public void keyReleased (
		KeyEvent event)
	{
	}

	public void keyTyped (
		KeyEvent event)
	{
	}

	/**
	 * focus listener interface
	 */

	public void focusGained (
		FocusEvent event)
	{
    	try
    	{
    		processFocusGainedEvent (event);
    	}
    	catch (RuntimeException e)
    	{
    		m_main_services.processUnhandledException (e, event);
    	}
	}

	private void
	processFocusGainedEvent (
		FocusEvent event)
	{
		// Records which text widget holds focus. Only the four text widgets registered this panel
		// as focus listener, so only they arrive here.
		m_component_with_focus = (Component)event.getSource();
	}

	public void focusLost (
		FocusEvent event)
	{
    	try
    	{
    		processFocusLostEvent (event);
    	}
    	catch (RuntimeException e)
    	{
    		m_main_services.processUnhandledException (e, event);
    	}
	}

	private void
	processFocusLostEvent (
		FocusEvent event)
	{
		// The tracker is cleared first, so a later syncBackChanges call does not repeat the
		// commit. Name, path and pattern are trimmed before storing, and documentation is stored
		// as typed. Other sources return without a refresh.
		m_component_with_focus = null;
		if (m_element_family == null)
			return;

		if (event.getSource() == m_name)
		{
			m_element_family.setName (m_name.getText().trim());
		}
		else if (event.getSource() == m_dirpath)
		{
			m_element_family.setDirPath (m_dirpath.getText().trim());
		}
		else if (event.getSource() == m_filename_pattern)
		{
			// The pattern is committed with the mode currently selected in the radio group.
			m_element_family.setFilenamePattern (
				m_filename_pattern.getText().trim(),
				m_filename_regex_radiobutton.isSelected());
		}
		else if (event.getSource() == m_documentation)
		{
			m_element_family.setDocumentation (m_documentation.getText());
		}
		else
			return;

		updatePanel();
	}

	public void
	mouseClicked (
		MouseEvent event)
	{
    	try
    	{
    		// The popup check runs on click, press and release because the event that triggers a
    		// popup differs by platform.
    		checkPopupMenu (event);
    	}
    	catch (RuntimeException e)
    	{
    		m_main_services.processUnhandledException (e, event);
    	}
	}

	public void
	mouseEntered (
		MouseEvent event)
	{
	}

	public void
	mouseExited (
		MouseEvent event)
	{
	}

	public void
	mousePressed (
		MouseEvent event)
	{
    	try
    	{
    		checkPopupMenu (event);
    	}
    	catch (RuntimeException e)
    	{
    		m_main_services.processUnhandledException (e, event);
    	}
	}

	public void
	mouseReleased (
		MouseEvent event)
	{
    	try
    	{
    		checkPopupMenu (event);
    	}
    	catch (RuntimeException e)
    	{
    		m_main_services.processUnhandledException (e, event);
    	}
	}

	private void
	checkPopupMenu (
		MouseEvent event)
	{
		if (!event.isPopupTrigger())
			return;

		JPopupMenu popup_menu = null;

		if (event.getSource() == m_dirpath)
		{
			String repr = m_dirpath.getText();

			// The menu is built once on first use and then reused. updatePopupMenu adjusts item
			// states from the current text, and it needs the items to exist already.
			if (s_dirpath_popup_menu == null)
				s_dirpath_popup_menu = createPopupMenu (m_dirpath);

			popup_menu = s_dirpath_popup_menu;
			updatePopupMenu (m_dirpath);
		}

		if (popup_menu != null)
			popup_menu.show (event.getComponent(), event.getX(), event.getY());
	}

	private void updatePopupMenu (
		JComponent source)
	{
		if (source == m_dirpath)
		{
			String repr = m_dirpath.getText();

			// Both path commands stay disabled for an empty field. Otherwise only the one for the
			// opposite form is enabled, so "./data" enables only "Change to absolute path". The
			// selection dialog item is always disabled.
			boolean path_is_empty = repr.isEmpty();
			boolean path_is_absolute = FileUtil.isAbsolute (new File (repr));

			s_mi_change_to_absolute_dirpath.setEnabled (!path_is_empty && !path_is_absolute);
			s_mi_change_to_relative_dirpath.setEnabled (!path_is_empty && path_is_absolute);
			s_mi_open_dirpath_selection_dialog.setEnabled (false);
		}
	}

	/**
	 * Returns a menu only for the path field and null for any other source. It also stores the
	 * items in fields so that updatePopupMenu can enable or disable them.
	 */
	private JPopupMenu createPopupMenu (
		JComponent source)
	{
		JPopupMenu result;

		if (source == m_dirpath)
		{
			result = new JPopupMenu ();

			s_mi_change_to_absolute_dirpath = new JMenuItem ("Change to absolute path");
			s_mi_change_to_absolute_dirpath.setActionCommand ("CHANGE_TO_ABSOLUTE_DIRPATH");
			s_mi_change_to_absolute_dirpath.addActionListener (this);
			result.add (s_mi_change_to_absolute_dirpath);

			s_mi_change_to_relative_dirpath = new JMenuItem ("Change to relative path");
			s_mi_change_to_relative_dirpath.setActionCommand ("CHANGE_TO_RELATIVE_DIRPATH");
			s_mi_change_to_relative_dirpath.addActionListener (this);
			result.add (s_mi_change_to_relative_dirpath);

			s_mi_open_dirpath_selection_dialog = new JMenuItem ("Open directory selection dialog");
			s_mi_open_dirpath_selection_dialog.setActionCommand ("OPEN_DIRPATH_SELECTION_DIALOG");
			s_mi_open_dirpath_selection_dialog.addActionListener (this);
			result.add (s_mi_open_dirpath_selection_dialog);
		}
		else
			result = null;

		return (result);
	}

}
