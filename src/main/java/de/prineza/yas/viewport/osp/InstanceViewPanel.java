/*
 * Shows one object-space instance in a Swing panel: a header of read-only labelled text fields
 * (names, class, IDs, sort key, footprint and owner data), a tool bar of preference toggles, and a
 * scroll pane holding an AttributeListPanel for the instance's schema class. The constructor
 * copies the preference flags, lays out the grid in initPanel, builds the tool bar actions in
 * createUserActions and then fills the header in updatePanel; this order matters because the tool
 * bar only exists after initPanel. setInstance picks or creates one cached AttributeListPanel per
 * schema class, binds the instance, applies an expansion state and refreshes the header. Tool bar
 * buttons and the context menu both send commands through actionPerformed into
 * dispatchPopupMenuAction, which either acts on the current attribute panel or changes the shared
 * ViewPreferences and calls viewPreferencesChanged. viewPreferencesChanged finds what changed by
 * comparing those preferences with the copies kept in this panel.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.main.UserAction;
import de.prineza.yas.main.UserActionManager;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.text.DefaultCaret;

/**
 * Acts as the ActionListener for its own tool bar actions and popup menu items, and as the
 * MouseListener on itself so a popup trigger anywhere on the panel opens the context menu.
 */
class InstanceViewPanel
	extends JPanel
	implements ActionListener, MouseListener
{

	private static final byte SELECTION_MODE_NONE   = 0;
	private static final byte SELECTION_MODE_SINGLE = 1;
	private static final byte SELECTION_MODE_MULTI  = 2;

	/**
	 * Command of the single context menu item; dispatchPopupMenuAction compares it with equals,
	 * like the literal command names set in createUserActions.
	 */
	private static final String COMMAND_EDIT_VIEW_PREFERENCES = "EDIT_VIEW_PREFERENCES";

	private static final Color UNSELECTED_COLOR          = (null);
	private static final Color PRESELECTED_COLOR         = new Color(200, 255, 200);
	private static final Color PARTIALLY_SELECTED_COLOR  = new Color(255, 255, 200);
	private static final Color COMPLETELY_SELECTED_COLOR = new Color(255, 255, 0);

	protected static Color[] s_selection_colors =
	{
		UNSELECTED_COLOR,
		PRESELECTED_COLOR,
		PARTIALLY_SELECTED_COLOR,
		COMPLETELY_SELECTED_COLOR
	};


	/**
	 * Used for the experimental-features switch in updatePanel, for tool bar icons in
	 * createUserActions and for reporting runtime exceptions caught in the event handlers.
	 */
	private MainServiceProvider m_main_services   = null;
	private ObjectSpaceEditorComponent m_editor_component     = null;
	private ViewPreferences m_view_preferences       = null;
	/**
	 * Owned by this panel only; it is created in the constructor before initPanel because
	 * createToolBar hands it the tool bar that the actions are later added to.
	 */
	private UserActionManager m_user_action_manager         = null;

	/**
	 * Last editability passed to setEditable; setInstance reapplies it to each attribute panel it
	 * swaps in, because setEditable only reaches the panel current at that time.
	 */
	private boolean m_editable = false;
	private ObjectSpace            m_object_space         = null;

	/**
	 * Built lazily on the first popup trigger and reused until an action is processed, after which
	 * processActionEvent drops it so the next trigger builds a new menu.
	 */
	private JPopupMenu m_popup_menu = null;

	/**
	 * Instance shown now, or null; with null, updatePanel leaves every header value absent and the
	 * attribute scroll pane is emptied.
	 */
	private Instance m_instance = null;

	/**
	 * Spacer rows, the tool bar and the scroll pane use no insets.
	 */
	private Insets m_default_insets   = null;
	/**
	 * Header labels get 3 pixels around them and a 10-pixel gap to their text field on the right.
	 */
	private Insets m_label_insets     = null;
	/**
	 * Text fields get 1 pixel above, below and on the right, and none on the left, where the
	 * label's 10-pixel gap already sits.
	 */
	private Insets m_component_insets = null;

	private JLabel m_instance_name_label           = null;
	private JLabel m_full_class_name_label         = null;
	/**
	 * The two spacer labels hold a single blank and only form empty rows between header groups;
	 * updatePanel toggles their visibility.
	 */
	private JLabel m_technical_info_spacer         = null;
	private JLabel m_technical_instance_name_label = null;
	private JLabel m_instance_uid_label            = null;
	private JLabel m_instance_id_label             = null;
	private JLabel m_instance_sort_key_label       = null;
	private JLabel m_instance_footprint_label      = null;
	private JLabel m_owner_info_spacer             = null;
	private JLabel m_owner_name_label              = null;
	private JLabel m_technical_owner_name_label    = null;
	private JLabel m_owner_uid_label               = null;


	/**
	 * Running maximum of the preferred widths of the aligned header labels, collected in initPanel
	 * and handed to every AttributeListPanel created in setInstance so attribute labels line up
	 * with the header labels.
	 */
	private int m_preferred_label_width = 0;

	private JTextField m_instance_name                  = null;
	private JTextField m_full_class_name                = null;
	private JTextField m_technical_instance_name        = null;
	private JTextField m_instance_uid                   = null;
	private JTextField m_instance_id                    = null;
	private JTextField m_instance_sort_key              = null;
	private JTextField m_instance_footprint             = null;
	private JTextField m_owner_name                     = null;
	private JTextField m_technical_owner_name           = null;
	private JTextField m_owner_uid                      = null;

	/**
	 * Value field controller that last reported gaining focus; setInstance calls focusLost on it
	 * and clears it before another instance is shown.
	 */
	private ValueFieldController m_value_field_controller_with_focus = null;

	/**
	 * One AttributeListPanel per schema class, reused for every instance of that class; the shown
	 * code only adds entries and never removes them.
	 */
	private Map<de.prineza.yas.db.osp.Class, AttributeListPanel> m_attribute_list_panel_cache   = new HashMap<de.prineza.yas.db.osp.Class, AttributeListPanel>();
	/**
	 * Panel shown in the scroll pane's viewport, or null when no instance with a schema class is
	 * set; dispatch, copy and dump methods act on it.
	 */
	private AttributeListPanel             m_current_attribute_list_panel = null;

	private JScrollPane m_attribute_list_scrollpane = null;

	private JToolBar m_tool_bar = null;

	/* Toggle action for the current user preference to filter attributes.
	 * It is kept in sync with the view preferences by method
	 * viewPreferencesChanged().
	 */

	private UserAction m_apply_filter_action                              = null;


	/* Toggle action for the current user preference to show or hide
	 * the attribute selection checkboxes, synchronized by method
	 * viewPreferencesChanged() just like the preceding one.
	 */

	private UserAction m_show_or_hide_attribute_selection_checkboxes_action = null;

	/* The following two actions are enabled iff attribute filtering
	 * is off and the attribute selection checkboxes are visible. These
	 * cause all attribute selection checkboxes to become either checked
	 * or unchecked.
	 */

	private UserAction m_uncheck_attribute_selection_checkboxes_action      = null;
	private UserAction m_check_attribute_selection_checkboxes_action        = null;

	/* Toggle buttons to show or hide the expand/collapse buttons
	 * and the value edit buttons for complex value collections.
	 */

	private UserAction m_show_or_hide_expand_collapse_buttons_per_default_action = null;
	private UserAction m_show_or_hide_expand_collapse_buttons_per_instance_action = null;
	private UserAction m_show_or_hide_value_edit_buttons_per_default_action = null;
	private UserAction m_show_or_hide_value_edit_buttons_per_instance_action = null;

	/* User actions for the selected instance, to expand or collapse
	 * all complex or embedded values for the instance's attributes.
	 */

	private UserAction m_expand_complex_values_per_instance_action   = null;
	private UserAction m_collapse_complex_values_per_instance_action = null;

	/**
	 * Copies of the preference flags as last applied; viewPreferencesChanged compares them against
	 * m_view_preferences to see which group of settings changed.
	 */
	private boolean m_attribute_filtering = false;
	private boolean m_attribute_selection_checkboxes = false;
	private boolean m_show_expand_collapse_buttons = false;
	private boolean m_show_value_edit_buttons = false;

	private boolean m_show_sub_values = false;

	private byte  m_selection_mode = SELECTION_MODE_NONE;

	private Map<String,UserAction> m_actions = new HashMap<String,UserAction>();


	/**
	 * All four arguments are kept by reference; the view preferences object is shared, so changes
	 * made here are visible to its other users and the reverse.
	 */
	InstanceViewPanel(
		MainServiceProvider main_services,
		ObjectSpaceEditorComponent editor_component,
		ObjectSpace osp,
		ViewPreferences view_preferences
	)
	{
		m_main_services   = main_services;

		m_editor_component     = editor_component;
		m_object_space         = osp;
		m_view_preferences     = view_preferences;

		m_user_action_manager =
			new UserActionManager(m_main_services);

		// Snapshot of the preference flags at construction, so the first viewPreferencesChanged
		// call only reacts to changes made after this point.
		m_attribute_filtering    = m_view_preferences.m_attribute_filtering;

		m_attribute_selection_checkboxes =
			m_view_preferences.m_attribute_selection_checkboxes;

		m_show_expand_collapse_buttons = m_view_preferences.m_show_expand_collapse_buttons;
		m_show_value_edit_buttons = m_view_preferences.m_show_value_edit_buttons;

		m_show_sub_values     = m_view_preferences.m_show_sub_values;

		m_default_insets =
			new Insets(0,0,0,0);

		m_label_insets =
			new Insets(3,3,3,10);

		m_component_insets =
			new Insets(1,0,1,1);

		// initPanel must run first since it creates the text fields used by updatePanel and the
		// tool bar that createUserActions fills.
		initPanel();
		createUserActions();
		updatePanel();
	} /* end of constructor */

	/**
	 * The tool bar cannot be dragged off the panel; the manager gets it here, before
	 * createUserActions adds any action.
	 */
	private void createToolBar()
	{
		m_tool_bar = new JToolBar("TOOL_BAR", JToolBar.HORIZONTAL);
		m_tool_bar.setFloatable(false);
		m_user_action_manager.setToolBar(m_tool_bar);

	} /* end of createToolBar() */

	/**
	 * Adds one pixel to the natural preferred height, the same as createTextField, so labels and
	 * fields get the same extra height.
	 */
	JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);
		increasePreferredSize(label, 0, 1);
		return (label);

	} /* end of createLabel() */

	/**
	 * Also widens m_preferred_label_width if this label is wider than any seen before.
	 */
	private JLabel createAlignedLabel(String text)
	{
		JLabel label = createLabel(text);
		considerForPreferredLabelWidth(label);
		return (label);

	} /* end of createAlignedLabel() */

	/**
	 * The cast relies on the look and feel installing a DefaultCaret.
	 */
	JTextField createTextField()
	{
		JTextField text_field = new JTextField();
		increasePreferredSize(text_field, 0, 1);

		DefaultCaret text_field_caret =
			(DefaultCaret) text_field.getCaret();

		// With NEVER_UPDATE the caret does not follow document changes, so replacing the text in
		// updatePanel does not move the caret or scroll the field to the end of a long value.
		text_field_caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		return (text_field);

	} /* end of createTextField() */

	/**
	 * Builds a two-column grid: column 0 holds labels with no horizontal weight, column 1 holds
	 * text fields that take all extra width. Rows run 0 instance name, 1 class, 2 spacer, 3
	 * technical name, 4 unique ID, 5 class-internal ID, 6 sort key, 7 footprint, 8 spacer, 9
	 * owner, 10 technical owner name, 11 owner ID, 12 tool bar and 13 attribute scroll pane.
	 */
	private void initPanel()
	{
		// The panel listens to its own mouse events so checkPopupMenu can open the context menu.
		addMouseListener(this);

		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		GridBagConstraints components_constraints =
			new GridBagConstraints();

		// Starting at -1 lets every row block begin with gridy++, so the first row becomes 0.
		components_constraints.gridx = -1;
		components_constraints.gridy = -1;

		m_instance_name_label =
			createAlignedLabel("Instance name:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		// One constraints object is reused for all components; GridBagLayout stores a copy at
		// setConstraints, so changing the fields afterwards does not touch components already
		// added.
		layout.setConstraints(
			m_instance_name_label, components_constraints
		);

		add(m_instance_name_label);

		m_instance_name = createTextField();

		// Same row, next column: the field sits right of its label.
		components_constraints.gridx++;
		// Only field cells carry horizontal weight, so a wider panel widens the fields and the
		// labels keep their preferred width.
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_instance_name, components_constraints
		);

		add(m_instance_name);

		m_full_class_name_label =
			createAlignedLabel("Class:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_full_class_name_label, components_constraints
		);

		add(m_full_class_name_label);

		m_full_class_name = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_full_class_name, components_constraints
		);

		add(m_full_class_name);

		// Blank row between the name group and the instance detail group, with no insets.
		m_technical_info_spacer = new JLabel(" ");
		considerForPreferredLabelWidth(m_instance_name_label);

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_default_insets;

		layout.setConstraints(
			m_technical_info_spacer, components_constraints
		);

		add(m_technical_info_spacer);

		m_technical_instance_name_label =
			createAlignedLabel("Technical instance name:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_technical_instance_name_label, components_constraints
		);

		add(m_technical_instance_name_label);

		m_technical_instance_name = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_technical_instance_name, components_constraints
		);

		add(m_technical_instance_name);

		m_instance_uid_label =
			createAlignedLabel("Internal unique ID:");

		considerForPreferredLabelWidth(m_instance_uid_label);

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_instance_uid_label, components_constraints
		);

		add(m_instance_uid_label);

		m_instance_uid = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_instance_uid, components_constraints
		);

		add(m_instance_uid);

		m_instance_id_label =
			createAlignedLabel("Class-internal ID:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_instance_id_label, components_constraints
		);

		add(m_instance_id_label);

		m_instance_id = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_instance_id, components_constraints
		);

		add(m_instance_id);

		m_instance_sort_key_label =
			createAlignedLabel("Sort key:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_instance_sort_key_label, components_constraints
		);

		add(m_instance_sort_key_label);

		m_instance_sort_key = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_instance_sort_key, components_constraints
		);

		add(m_instance_sort_key);

		m_instance_footprint_label =
			createAlignedLabel("Memory footprint:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_instance_footprint_label, components_constraints
		);

		add(m_instance_footprint_label);

		m_instance_footprint = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_instance_footprint, components_constraints
		);

		add(m_instance_footprint);

		// Blank row between the instance detail group and the owner group.
		m_owner_info_spacer = new JLabel(" ");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_default_insets;

		layout.setConstraints(
			m_owner_info_spacer, components_constraints
		);

		add(m_owner_info_spacer);

		m_owner_name_label =
			createAlignedLabel("Owner:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_owner_name_label, components_constraints
		);

		add(m_owner_name_label);

		m_owner_name = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_owner_name, components_constraints
		);

		add(m_owner_name);

		m_technical_owner_name_label =
			createAlignedLabel("Technical owner name:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_technical_owner_name_label, components_constraints
		);

		add(m_technical_owner_name_label);

		m_technical_owner_name = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_technical_owner_name, components_constraints
		);

		add(m_technical_owner_name);

		m_owner_uid_label =
			createAlignedLabel("Internal unique owner ID:");

		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 1;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_label_insets;

		layout.setConstraints(
			m_owner_uid_label, components_constraints
		);

		add(m_owner_uid_label);

		m_owner_uid = createTextField();

		components_constraints.gridx++;
		components_constraints.weightx = 100;
		components_constraints.fill = GridBagConstraints.HORIZONTAL;
		components_constraints.insets = m_component_insets;

		layout.setConstraints(
			m_owner_uid, components_constraints
		);

		add(m_owner_uid);

		createToolBar();

		// The tool bar spans the columns, keeps its preferred size and sits at the right edge
		// through the NORTHEAST anchor.
		components_constraints.gridx = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth = 3;
		components_constraints.gridheight = 1;
		components_constraints.weightx = 0;
		components_constraints.weighty = 0;
		components_constraints.anchor = GridBagConstraints.NORTHEAST;
		components_constraints.fill = GridBagConstraints.NONE;
		components_constraints.insets = m_default_insets;

		layout.setConstraints(
			m_tool_bar, components_constraints
		);

		add(m_tool_bar);

		// The viewport is set later by setInstance with the attribute panel of the instance's
		// class.
		m_attribute_list_scrollpane   = new JScrollPane();
		components_constraints.gridx  = 0;
		components_constraints.gridy++;
		components_constraints.gridwidth  = 3;
		components_constraints.gridheight = 1;
		components_constraints.weightx    = 1;
		// This is the only row with vertical weight, so it takes all extra height and the header
		// rows stay compact.
		components_constraints.weighty    = 1;
		components_constraints.anchor = GridBagConstraints.NORTHWEST;
		components_constraints.fill = GridBagConstraints.BOTH;
		components_constraints.insets = m_default_insets;

		layout.setConstraints(
			m_attribute_list_scrollpane, components_constraints
		);

		add(m_attribute_list_scrollpane);

	} /* end of initPanel() */

	/**
	 * Works in two passes: first it reads the values from m_instance into locals, using null or -1
	 * when absent; then it sets up each header row. A row is hidden when the hide-empty preference
	 * is on and its value is absent, or when its own show preference is off; otherwise it is
	 * shown, read-only, and enabled only if valued. Finally the spacers are shown only between
	 * groups that both have a shown row.
	 */
	private void updatePanel()
	{
		String  instance_name            = null;
		String  full_class_name          = null;
		String  full_technical_name      = null;
		// The numeric IDs count as present only when greater than zero, so a zero ID is handled
		// like a missing one.
		int     instance_uid             = -1;
		int     instance_id              = -1;
		String  instance_sort_key        = null;
		String  instance_footprint_text  = null;
		Instance  owner                    = null;
		String  owner_name               = null;
		String  owner_technical_name     = null;
		int     owner_uid                = -1;

		if (m_instance != null)
		{
			// The same preference chooses between displayed and qualified common names for the
			// owner below.
			if  (
				m_view_preferences.m_instance_selection_show_instance_displayed_names
			)
				instance_name = m_instance.getDisplayedName();
			else
				instance_name = m_instance.getQualifiedCommonName();

			full_class_name =
				m_instance.getSchemaClass().getFullName();

			full_technical_name =
				m_instance.getFullTechnicalName();

			instance_uid = m_instance.getUID();

			instance_id = m_instance.getID();
			instance_sort_key = m_instance.getSortKey();

			// The footprint is only computed with experimental features on; otherwise it stays
			// null and the row is hidden or shown empty and disabled.
			if (m_main_services.experimentalFeaturesEnabled())
			{
				int net_bytes =
					m_instance.getFootprint().m_net_data_bytes;

				int net_bits =
					m_instance.getFootprint().m_net_data_bits;

				// Example: 3 net bytes and 5 net bits give "3 bytes 5 bits"; 1 byte and 0 bits
				// give "1 byte", since the bit part is only appended when non-zero.
				instance_footprint_text =
					"" + net_bytes + (net_bytes == 1 ? " byte" : " bytes");

				if (net_bits != 0)
				{
					instance_footprint_text +=
						" " + net_bits + (net_bits == 1 ? " bit" : " bits");

				} /* end if bit remainder */

			} /* end if experimental feature */

			owner = m_instance.getOwner();

			if (owner != null)
			{
				if  (
					m_view_preferences.m_instance_selection_show_instance_displayed_names
				)
					owner_name =
						owner.getDisplayedName();
				else
					owner_name =
						owner.getQualifiedCommonName();

				owner_technical_name =
					owner.getFullTechnicalName();

				owner_uid =
					owner.getUID();

			} /* end if instance has owner */

		} /* end if instance set */

		// Each flag becomes true when any row of its group is shown, even a disabled row without a
		// value, and later decides whether the spacer rows appear.
		boolean any_valued_name_fields = false;
		boolean any_valued_instance_detail_fields = false;
		boolean any_valued_owner_detail_fields = false;

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  instance_name != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_instance_name)
			{
				m_instance_name_label.setVisible(false);
				m_instance_name.setVisible(false);
			}
			else
			{
				m_instance_name_label.setVisible(true);
				m_instance_name_label.setEnabled(instance_name != null);

				m_instance_name.setVisible(true);
				m_instance_name.setEnabled(instance_name != null);
				m_instance_name.setEditable(false);
				// JTextComponent.setText with null clears the field, which happens for a shown row
				// without value when hide-empty is off.
				m_instance_name.setText(instance_name);

				any_valued_name_fields = true;

			} /* end if name field to be shown */

		} /* end if instance name to be shown */
		else
		{
			m_instance_name_label.setVisible(false);
			m_instance_name.setVisible(false);

		} /* end else unvalued */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  full_class_name != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_full_class_name)
			{
				m_full_class_name_label.setVisible(false);
				m_full_class_name.setVisible(false);
			}
			else
			{
				m_full_class_name_label.setVisible(true);
				m_full_class_name_label.setEnabled(full_class_name != null);

				m_full_class_name.setVisible(true);
				m_full_class_name.setEnabled(full_class_name != null);
				m_full_class_name.setEditable(false);
				m_full_class_name.setText(full_class_name);

				any_valued_name_fields = true;

			} /* end if full class name field to be shown */

		} /* end if full class name to be shown */
		else
		{
			m_full_class_name_label.setVisible(false);
			m_full_class_name.setVisible(false);

		} /* end else unvalued */

		if (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  full_technical_name != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_technical_instance_name)
			{
				m_technical_instance_name_label.setVisible(false);
				m_technical_instance_name.setVisible(false);
			}
			else
			{
				m_technical_instance_name_label.setVisible(true);

				m_technical_instance_name_label.setEnabled(
					full_technical_name != null
				);

				m_technical_instance_name.setVisible(true);
				m_technical_instance_name.setEnabled(full_technical_name != null);
				m_technical_instance_name.setEditable(false);
				m_technical_instance_name.setText(full_technical_name);

				any_valued_instance_detail_fields = true;

			} /* end if technical instance name field to be shown */

		} /* end if technical instance name to be shown */
		else
		{
			m_technical_instance_name_label.setVisible(false);
			m_technical_instance_name.setVisible(false);

		} /* end else unvalued  */


		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  instance_uid > 0
		)
		{
			if (!m_view_preferences.m_instance_header_show_instance_uid)
			{
				m_instance_uid_label.setVisible(false);
				m_instance_uid.setVisible(false);
			}
			else
			{
				m_instance_uid_label.setVisible(true);
				m_instance_uid_label.setEnabled(instance_uid > 0);
				m_instance_uid.setVisible(true);
				m_instance_uid.setEnabled(instance_uid > 0);
				m_instance_uid.setEditable(false);

				// An ID of zero or below shows as empty text rather than as the -1 placeholder.
				m_instance_uid.setText(instance_uid > 0 ? "" + instance_uid : "");

				any_valued_instance_detail_fields = true;

			} /* end if instance uid field to be shown */

		} /* end if instance uid  to be shown */
		else
		{
			m_instance_uid_label.setVisible(false);
			m_instance_uid.setVisible(false);

		} /* end else unvalued  */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  instance_id > 0
		)
		{
			if (!m_view_preferences.m_instance_header_show_instance_id)
			{
				m_instance_id_label.setVisible(false);
				m_instance_id.setVisible(false);
			}
			else
			{
				m_instance_id_label.setVisible(true);
				m_instance_id_label.setEnabled(instance_id > 0);
				m_instance_id.setVisible(true);
				m_instance_id.setEnabled(instance_id > 0);
				m_instance_id.setEditable(false);

				m_instance_id.setText(instance_id > 0 ? "" + instance_id : "");

				any_valued_instance_detail_fields = true;

			} /* end if instance id field to be shown */

		} /* end if instance id to be shown */
		else
		{
			m_instance_id_label.setVisible(false);
			m_instance_id.setVisible(false);

		} /* end else unvalued */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  instance_sort_key != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_instance_sort_key)
			{
				m_instance_sort_key_label.setVisible(false);
				m_instance_sort_key.setVisible(false);
			}
			else
			{
				m_instance_sort_key_label.setVisible(true);
				m_instance_sort_key_label.setEnabled(instance_sort_key != null);
				m_instance_sort_key.setVisible(true);
				m_instance_sort_key.setEnabled(instance_sort_key != null);
				m_instance_sort_key.setEditable(false);

				m_instance_sort_key.setText(
					instance_sort_key != null ? instance_sort_key : ""
				);

				any_valued_instance_detail_fields = true;

			} /* end if instance sort key field to be shown */

		} /* end if instance sort key to be shown */
		else
		{
			m_instance_sort_key_label.setVisible(false);
			m_instance_sort_key.setVisible(false);

		} /* end else unvalued */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  instance_footprint_text != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_instance_footprint)
			{
				m_instance_footprint_label.setVisible(false);
				m_instance_footprint.setVisible(false);
			}
			else
			{
				m_instance_footprint_label.setVisible(true);
				m_instance_footprint_label.setEnabled(instance_footprint_text != null);
				m_instance_footprint.setVisible(true);
				m_instance_footprint.setEnabled(instance_footprint_text != null);
				m_instance_footprint.setEditable(false);

				m_instance_footprint.setText(
					instance_footprint_text != null ? instance_footprint_text : ""
				);

				any_valued_instance_detail_fields = true;

			} /* end if instance footprint field to be shown */

		} /* end if instance footprint to be shown */
		else
		{
			m_instance_footprint_label.setVisible(false);
			m_instance_footprint.setVisible(false);

		} /* end else unvalued */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  owner_name != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_owner_name)
			{
				m_owner_name_label.setVisible(false);
				m_owner_name.setVisible(false);
			}
			else
			{
				m_owner_name_label.setVisible(true);
				m_owner_name_label.setEnabled(owner_name != null);

				m_owner_name.setVisible(true);
				m_owner_name.setEnabled(owner_name != null);
				m_owner_name.setEditable(false);
				m_owner_name.setText(owner_name);

				any_valued_owner_detail_fields = true;

			} /* end if owner name field to be shown */

		} /* end if owner name to be shown */
		else
		{
			m_owner_name_label.setVisible(false);
			m_owner_name.setVisible(false);

		} /* end else unvalued  */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  owner_technical_name != null
		)
		{
			if (!m_view_preferences.m_instance_header_show_technical_owner_name)
			{
				m_technical_owner_name_label.setVisible(false);
				m_technical_owner_name.setVisible(false);
			}
			else
			{
				m_technical_owner_name_label.setVisible(true);
				m_technical_owner_name_label.setEnabled(owner_technical_name != null);
				m_technical_owner_name.setVisible(true);
				m_technical_owner_name.setEnabled(owner_technical_name != null);
				m_technical_owner_name.setEditable(false);

				m_technical_owner_name.setText(
					owner_technical_name
				);

				any_valued_owner_detail_fields = true;

			} /* end if technical owner name field to be shown */

		} /* end if technical owner name to be shown */
		else
		{
			m_technical_owner_name_label.setVisible(false);
			m_technical_owner_name.setVisible(false);

		} /* end else unvalued */

		if  (
				!m_view_preferences.m_instance_header_hide_empty_fields
			||  owner_uid > 0
		)
		{
			if (!m_view_preferences.m_instance_header_show_owner_uid)
			{
				m_owner_uid_label.setVisible(false);
				m_owner_uid.setVisible(false);
			}
			else
			{
				m_owner_uid_label.setVisible(true);
				m_owner_uid_label.setEnabled(owner_uid > 0);
				m_owner_uid.setVisible(true);
				m_owner_uid.setEnabled(owner_uid > 0);
				m_owner_uid.setEditable(false);

				m_owner_uid.setText(owner_uid > 0 ? "" + owner_uid : "");

				any_valued_owner_detail_fields = true;

			} /* end if owner uid field to be shown */

		} /* end if owner uid to be shown */
		else
		{
			m_owner_uid_label.setVisible(false);
			m_owner_uid.setVisible(false);

		} /* end else unvalued */

		// Example: instance name shown and sort key shown give a blank row between them; with no
		// name rows shown, the detail rows start at the top with no blank row above.
		m_technical_info_spacer.setVisible(
			any_valued_name_fields && any_valued_instance_detail_fields
		);

		// The owner spacer needs some shown row above it as well as a shown owner row, so the
		// owner group never starts with a blank row.
		m_owner_info_spacer.setVisible(
			(any_valued_name_fields || any_valued_instance_detail_fields)
				&& any_valued_owner_detail_fields
		);

	} /* end of updatePanel() */

	/**
	 * Returns at once if the state is unchanged. Only the current attribute panel is updated here;
	 * cached panels receive m_editable when setInstance shows them again. The value-edit-buttons
	 * toggle is enabled only while editable.
	 */
	void setEditable(boolean editable)
	{
		if (m_editable == editable)
			return;

		m_editable = editable;

		if (m_current_attribute_list_panel != null)
			m_current_attribute_list_panel.setEditable(editable);

		m_show_or_hide_value_edit_buttons_per_default_action.setEnabled(
			editable
		);

	} /* end of setEditable() */

	/**
	 * Writes the current attribute panel's expansion state as text, in the form AttributeListPanel
	 * defines, for use as the expansion_state argument of setInstance. An attribute panel must be
	 * current, since it is dereferenced without a check.
	 */
	String getExpansionState()
	{
		StringBuilder expansion_state =
			new StringBuilder();

		m_current_attribute_list_panel.recordExpansionState(
			expansion_state
		);

		return ((expansion_state.toString()));

	} /* end of getExpansionState() */


	/**
	 * Does nothing when the same instance is passed again, even with a different expansion state.
	 * Otherwise it releases field focus, deselects the old attribute panel, takes or creates the
	 * cached panel for the new schema class, swaps the viewport only if the panel differs, binds
	 * the instance, applies the expansion state and refreshes the header. A null expansion state
	 * means expand or collapse all by the sub-value preference.
	 */
	void setInstance(Instance instance, String expansion_state)
	{
		if (m_instance == instance)
			return;

		// The controller is told it lost focus while the old instance is still bound to its panel,
		// before m_instance changes.
		if (m_value_field_controller_with_focus != null)
		{
			m_value_field_controller_with_focus.focusLost();
			m_value_field_controller_with_focus = null;

		} /* end if an attribute had focus */

		// The old panel is deselected even if the same panel stays in use for an instance of the
		// same class.
		if (m_current_attribute_list_panel != null)
			m_current_attribute_list_panel.setSelected(false);

		m_instance = instance;

		AttributeListPanel attribute_list_panel = null;

		de.prineza.yas.db.osp.Class  schema_class =
			(m_instance == null) ? null : m_instance.getSchemaClass();

		if (schema_class != null)
		{
			// Instances of the same schema class share one panel, so switching between them keeps
			// the viewport and only rebinds the instance below.
			attribute_list_panel =
				m_attribute_list_panel_cache.get(schema_class);

			if (attribute_list_panel == null)
			{
				attribute_list_panel =
					new AttributeListPanel(
						m_editor_component,
						this,
						null,
						schema_class,
						m_view_preferences
					);

				// Aligns the attribute labels with the widest header label measured in initPanel.
				attribute_list_panel.setPreferredLabelWidth(m_preferred_label_width);

				m_attribute_list_panel_cache.put(
					schema_class, attribute_list_panel
				);

			} /* end if class not yet cached */

		} /* end if instance set */

		// Only a change of panel, through a different class or a switch to or from no instance,
		// touches the viewport and the attribute labels.
		if (m_current_attribute_list_panel != attribute_list_panel)
		{
			if (attribute_list_panel != null)
			{
				// Editability is reapplied because setEditable may have run while another panel
				// was current.
				attribute_list_panel.setEditable(m_editable);
				m_attribute_list_scrollpane.setViewportView(attribute_list_panel);
			}
			else
			{
				m_attribute_list_scrollpane.setViewportView(null);

			} /* end else no attributes */

			m_current_attribute_list_panel = attribute_list_panel;

			if (m_current_attribute_list_panel != null)
				m_current_attribute_list_panel.updateAttributeLabels();

		} /* end if another class than before*/

		if (m_instance != null)
		{
			m_current_attribute_list_panel.setInstance(m_instance);
			m_current_attribute_list_panel.updateTargetInstanceNames();

			// Without a saved state the expansion follows the show-sub-values preference from the
			// shared view preferences object, not the copy taken in the constructor.
			if (expansion_state == null)
			{
				if (m_view_preferences.m_show_sub_values)
				{
					m_current_attribute_list_panel.expandValues();
				}
				else
				{
					m_current_attribute_list_panel.collapseValues();

				} /* end else do not show sub values */

			} /* end if no explicit expansion state given */
			else
			{
				// The saved text is read line by line by AttributeListPanel from this reader.
				BufferedReader expansion_state_reader =
					new BufferedReader(new StringReader(expansion_state));

				try
				{
					m_current_attribute_list_panel.restoreExpansionState(
						expansion_state_reader
					);
				}
				catch (RuntimeException e)
				{
					/* A malformed expansion state is ignored. */
				}
				catch (IOException ioe)
				{
					// On an I/O error the message and the next unread line of the state text go to
					// standard output, and the panel keeps whatever expansion was restored so far.
					System.out.println("ERROR: InstanceViewPanel::setInstance() / IOException");
					try
					{
						System.out.print("       Buffer: ");
						System.out.println(expansion_state_reader.readLine());
					}
					catch (IOException ioe2)
					{
						System.out.println("... ?");
					}
				}

			} /* end else explicit expansion state given */

		} /* end if instance set */

		// The header is refreshed last so it shows the newly set instance.
		updatePanel();

	} /* end of setInstance() */


	/**
	 * Runtime exceptions, including the one thrown for an unknown command, are handed to the main
	 * services together with the event instead of leaving the listener.
	 */
	public void actionPerformed(ActionEvent action_event)
	{
		try
		{
			processActionEvent(action_event);
		}
		catch (RuntimeException e)
		{
			m_main_services.processUnhandledException(e, action_event);
		}

	} /* end of actionPerformed() */

	/**
	 * The finally block drops the popup menu after every command, whether it came from the menu or
	 * from the tool bar and whether it succeeded or threw.
	 */
	private void processActionEvent(ActionEvent action_event)
	{
		String action_command = action_event.getActionCommand();

		try
		{
			dispatchPopupMenuAction(action_command);
		}
		finally
		{
			if (m_popup_menu != null)
				m_popup_menu = null;

		} /* end try / finally */

	} /* end of processActionEvent() */

	/**
	 * Identity comparison; with no controller focused, passing null returns true.
	 */
	boolean hasFocus(ValueFieldController value_field_controller)
	{
		return (m_value_field_controller_with_focus == value_field_controller);

	} /* end of hasFocus() */

	/**
	 * Recorded so setInstance can later send focusLost to this controller.
	 */
	protected void valueFieldControllerGainedFocus(ValueFieldController value_field_controller)
	{
		m_value_field_controller_with_focus = value_field_controller;

	} /* end of valueFieldControllerGainedFocus() */

	/**
	 * The popup check runs on press, release and click because the event that counts as a popup
	 * trigger differs between platforms.
	 */
	public void mouseClicked(MouseEvent mouse_event)
	{
		try
		{
			checkPopupMenu(mouse_event);
		}
		catch (RuntimeException e)
		{
			m_main_services.processUnhandledException(e, mouse_event);
		}

	} /* end of mouseClicked() */

	public void mouseEntered(MouseEvent mouse_event)
	{

	} /* end of mouseEntered() */

	public void mouseExited(MouseEvent mouse_event)
	{

	} /* end of mouseExited() */

	public void mousePressed(MouseEvent mouse_event)
	{
		try
		{
			checkPopupMenu(mouse_event);
		}
		catch (RuntimeException e)
		{
			m_main_services.processUnhandledException(e, mouse_event);
		}

	} /* end of mousePressed */

	public void mouseReleased(MouseEvent mouse_event)
	{
		try
		{
			checkPopupMenu(mouse_event);
		}
		catch (RuntimeException e)
		{
			m_main_services.processUnhandledException(e, mouse_event);
		}

	} /* end of mouseReleased */

	/**
	 * Ignores everything but popup triggers, builds the menu on first use and shows it at the
	 * mouse position relative to the component that received the event.
	 */
	private void checkPopupMenu(MouseEvent mouse_event)
	{
		if (!mouse_event.isPopupTrigger())
			return;

		if (m_popup_menu == null)
			m_popup_menu = createDefaultPopupMenu();

		if (m_popup_menu != null)
			m_popup_menu.show(
				mouse_event.getComponent(),
				mouse_event.getX(), mouse_event.getY()
			);

	} /* end of checkPopupMenu() */

	/**
	 * A separator is added only when the menu already holds entries; the default menu starts
	 * empty, so it gets none.
	 */
	private void addStandardItemsToPopupMenu(JPopupMenu popup_menu)
	{
		if (popup_menu.getSubElements().length > 0)
			popup_menu.addSeparator();

		JMenuItem popup_edit_view_preferences =
			new JMenuItem("Edit view preferences");

		popup_edit_view_preferences.setActionCommand(
			COMMAND_EDIT_VIEW_PREFERENCES
		);

		// Selecting the item arrives in actionPerformed with COMMAND_EDIT_VIEW_PREFERENCES as its
		// command.
		popup_edit_view_preferences.addActionListener(this);
		popup_edit_view_preferences.setEnabled(true);
		popup_menu.add(popup_edit_view_preferences);

	} /* end of addStandardItemsToPopupMenu() */

	private JPopupMenu createDefaultPopupMenu()
	{
		JPopupMenu popup_menu =
			new JPopupMenu();

		addStandardItemsToPopupMenu(popup_menu);

		return (popup_menu);

	} /* end of createDefaultPopupMenu() */

	/**
	 * Toggle commands write the matching flag into the shared view preferences and then call
	 * viewPreferencesChanged to update actions, header and attribute panel. Check, uncheck, expand
	 * and collapse act only on the current attribute panel and do nothing without one. Any other
	 * command throws, and actionPerformed reports the exception.
	 */
	private void dispatchPopupMenuAction(String action_command)
	{
		if (action_command.equals(COMMAND_EDIT_VIEW_PREFERENCES))
		{
			m_editor_component.editViewPreferences((byte) 4);
		}
		else if (action_command.equals("APPLY_ATTRIBUTE_FILTER"))
		{
			m_view_preferences.m_attribute_filtering = true;
			viewPreferencesChanged();
		}
		else if (action_command.equals("APPLY_NO_ATTRIBUTE_FILTER"))
		{
			m_view_preferences.m_attribute_filtering = false;
			viewPreferencesChanged();
		}
		else if (action_command.equals("SHOW_ATTRIBUTE_SELECTION_CHECKBOXES"))
		{
			m_view_preferences.m_attribute_selection_checkboxes = true;
			viewPreferencesChanged();
		}
		else if (action_command.equals("HIDE_ATTRIBUTE_SELECTION_CHECKBOXES"))
		{
			m_view_preferences.m_attribute_selection_checkboxes = false;
			viewPreferencesChanged();
		}
		else if (action_command.equals("UNCHECK_ATTRIBUTE_SELECTION_CHECKBOXES"))
		{
			if (m_current_attribute_list_panel != null)
				m_current_attribute_list_panel.setAttributeCheckBoxes(false);
		}
		else if (action_command.equals("CHECK_ATTRIBUTE_SELECTION_CHECKBOXES"))
		{
			if (m_current_attribute_list_panel != null)
				m_current_attribute_list_panel.setAttributeCheckBoxes(true);
		}
		else if (action_command.equals("SHOW_EXPAND_COLLAPSE_BUTTONS_PER_DEFAULT"))
		{
			m_view_preferences.m_show_expand_collapse_buttons = true;
			viewPreferencesChanged();
		}
		else if (action_command.equals("HIDE_EXPAND_COLLAPSE_BUTTONS_PER_DEFAULT"))
		{
			m_view_preferences.m_show_expand_collapse_buttons = false;
			viewPreferencesChanged();
		}
		else if (action_command.equals("SHOW_VALUE_EDIT_BUTTONS_PER_DEFAULT"))
		{
			m_view_preferences.m_show_value_edit_buttons = true;
			viewPreferencesChanged();
		}
		else if (action_command.equals("HIDE_VALUE_EDIT_BUTTONS_PER_DEFAULT"))
		{
			m_view_preferences.m_show_value_edit_buttons = false;
			viewPreferencesChanged();
		}
		else if (action_command.equals("EXPAND_COMPLEX_VALUES_PER_INSTANCE"))
		{
			if (m_current_attribute_list_panel != null)
				m_current_attribute_list_panel.expandValues();
		}
		else if (action_command.equals("COLLAPSE_COMPLEX_VALUES_PER_INSTANCE"))
		{
			if (m_current_attribute_list_panel != null)
				m_current_attribute_list_panel.collapseValues();
		}
		else
			throw new RuntimeException(
				"INTERNAL ERROR: unexpected command '" + action_command + "'"
			);

	} /* end of dispatchPopupMenuAction() */

	/**
	 * Every cached panel is marked invalid, but only the current one recomputes its button
	 * visibility at once.
	 */
	private void updateAttributeListPanelButtonVisibility()
	{
		for (AttributeListPanel attribute_list_panel: m_attribute_list_panel_cache.values())
			attribute_list_panel.invalidateGeneralButtonVisibility();

		if (m_current_attribute_list_panel != null)
			m_current_attribute_list_panel.updateGeneralButtonVisibility();

	} /* end of updateAttributeListPanelButtonVisibility() */

	/**
	 * Example: hiding the selection checkboxes sets the preference to false while the copy is
	 * still true, so the copy is updated and updateUserActions disables the check and uncheck
	 * actions. Button visibility changes also go to all cached attribute panels. The header and
	 * the current panel are refreshed on every call, since header preferences have no copy here.
	 */
	protected void viewPreferencesChanged()
	{
		if  (
				(m_show_expand_collapse_buttons != m_view_preferences.m_show_expand_collapse_buttons)
			||
				(m_show_value_edit_buttons != m_view_preferences.m_show_value_edit_buttons)
		)
		{
			m_show_expand_collapse_buttons = m_view_preferences.m_show_expand_collapse_buttons;
			m_show_value_edit_buttons = m_view_preferences.m_show_value_edit_buttons;

			updateUserActions();
			updateAttributeListPanelButtonVisibility();

		} /* end if button visibility changed */

		if	(
				(m_attribute_filtering != m_view_preferences.m_attribute_filtering)
			||	(m_attribute_selection_checkboxes != m_view_preferences.m_attribute_selection_checkboxes)
		)
		{
			m_attribute_filtering    = m_view_preferences.m_attribute_filtering;

			m_attribute_selection_checkboxes =
				m_view_preferences.m_attribute_selection_checkboxes;

			updateUserActions();

		} /* end if checkbox visibility or filtering aspects changed */

		updatePanel();

		if (m_current_attribute_list_panel != null)
			m_current_attribute_list_panel.viewPreferencesChanged();

	} /* end of viewPreferencesChanged() */

	/**
	 * After this call the preferred size is fixed: it no longer follows later text changes.
	 * Example: a natural size of 120 by 16 becomes 120 by 17 with a delta of 0 and 1.
	 */
	private static void increasePreferredSize(Component component, int delta_width, int delta_height)
	{
		Dimension preferred_size = component.getPreferredSize();

		component.setPreferredSize(
			new Dimension(
				preferred_size.width + delta_width,
				preferred_size.height + delta_height
			)
		);

	} /* end of increasePreferredSize() */

	/**
	 * Keeps only the largest preferred width seen so far; narrower components leave it unchanged.
	 */
	private void considerForPreferredLabelWidth(Component component)
	{
		final Dimension preferred_size = component.getPreferredSize();

		if (preferred_size.width > m_preferred_label_width)
			m_preferred_label_width = preferred_size.width;

	} /* end of considerForPreferredLabelWidth() */

	/**
	 * Each action is created, stored in m_actions, kept disabled while it is configured, given
	 * select and deselect commands with tooltips and a 16-pixel icon, added to the tool bar
	 * manager with this panel as listener, kept in its field and then enabled. Actions created
	 * with true get two different commands; those created with false send one command for both
	 * states. updateUserActions then matches their state to the preferences.
	 */
	void createUserActions()
	{
		final UserActionManager user_action_manager =
			m_user_action_manager;

		final ResourceLoader resource_loader =
			m_main_services.getResourceLoader();

		UserAction action = null;
		ImageIcon  icon   = null;

		action = UserAction.createSelectButtonUserAction(
			"APPLY_ATTRIBUTE_FILTER", true
		);

		m_actions.put(action.getName(), action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("apply_filter", 16);

		action.configureSelectAction(
			"APPLY_ATTRIBUTE_FILTER",
			"Toggle to display only selected attributes",
			icon
		);

		action.configureDeselectAction(
			"APPLY_NO_ATTRIBUTE_FILTER",
			"Toggle to display all attributes",
			icon
		);

		// Adding goes through the manager given the tool bar in createToolBar, so this must run
		// after initPanel.
		user_action_manager.add(action).addActionListener(this);

		m_apply_filter_action = action;
		action.setEnabled(true);

		action = UserAction.createSelectButtonUserAction(
			"SHOW_OR_HIDE_ATTRIBUTE_SELECTION_CHECKBOXES", true
		);

		m_actions.put(action.getName(), action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("attribute_selection_checkboxes", 16);

		action.configureSelectAction(
			"SHOW_ATTRIBUTE_SELECTION_CHECKBOXES",
			"Toggle to hide attribute selection checkboxes",
			icon
		);

		action.configureDeselectAction(
			"HIDE_ATTRIBUTE_SELECTION_CHECKBOXES",
			"Toggle to show attribute selection checkboxes",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_show_or_hide_attribute_selection_checkboxes_action = action;
		action.setEnabled(true);

		// The uncheck and check actions repeat one command in both states, so every press sends
		// the same command to dispatchPopupMenuAction.
		action = UserAction.createSelectButtonUserAction(
			"UNCHECK_ATTRIBUTE_SELECTION_CHECKBOXES", false
		);

		m_actions.put("UNCHECK_ATTRIBUTE_SELECTION_CHECKBOXES", action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("uncheck_attribute_selection_checkboxes", 16);

		action.configureSelectAction(
			"UNCHECK_ATTRIBUTE_SELECTION_CHECKBOXES",
			"Press to deselect all attributes",
			icon
		);

		action.configureDeselectAction(
			"UNCHECK_ATTRIBUTE_SELECTION_CHECKBOXES",
			"Press to deselect all attributes",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_uncheck_attribute_selection_checkboxes_action = action;
		action.setEnabled(true);

		action = UserAction.createSelectButtonUserAction(
			"CHECK_ATTRIBUTE_SELECTION_CHECKBOXES", false
		);

		m_actions.put("CHECK_ATTRIBUTE_SELECTION_CHECKBOXES", action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("check_attribute_selection_checkboxes", 16);

		action.configureSelectAction(
			"CHECK_ATTRIBUTE_SELECTION_CHECKBOXES",
			"Press to select all attributes",
			icon
		);

		action.configureDeselectAction(
			"CHECK_ATTRIBUTE_SELECTION_CHECKBOXES",
			"Press to select all attributes",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_check_attribute_selection_checkboxes_action = action;
		action.setEnabled(true);

		action = UserAction.createSelectButtonUserAction(
			"SHOW_OR_HIDE_EXPAND_COLLAPSE_BUTTONS", true
		);

		m_actions.put(action.getName(), action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("expand_collapse_buttons_per_default", 16);

		action.configureSelectAction(
			"SHOW_EXPAND_COLLAPSE_BUTTONS_PER_DEFAULT",
			"Toggle to hide expand/collapse buttons",
			icon
		);

		action.configureDeselectAction(
			"HIDE_EXPAND_COLLAPSE_BUTTONS_PER_DEFAULT",
			"Toggle to show expand/collapse buttons",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_show_or_hide_expand_collapse_buttons_per_default_action = action;
		action.setEnabled(true);

		action = UserAction.createSelectButtonUserAction(
			"SHOW_OR_HIDE_VALUE_EDIT_BUTTONS", true
		);

		m_actions.put(action.getName(), action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("value_edit_buttons", 16);

		action.configureSelectAction(
			"SHOW_VALUE_EDIT_BUTTONS_PER_DEFAULT",
			"Toggle to hide value-collection edit buttons",
			icon
		);

		action.configureDeselectAction(
			"HIDE_VALUE_EDIT_BUTTONS_PER_DEFAULT",
			"Toggle to show value-collection edit buttons",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_show_or_hide_value_edit_buttons_per_default_action = action;
		action.setEnabled(true);

		action = UserAction.createSelectButtonUserAction(
			"EXPAND_COMPLEX_VALUES_PER_INSTANCE", false
		);

		m_actions.put("EXPAND_COMPLEX_VALUES_PER_INSTANCE", action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("expand_per_default", 16);

		action.configureSelectAction(
			"EXPAND_COMPLEX_VALUES_PER_INSTANCE",
			"Press to show sub-values",
			icon
		);

		action.configureDeselectAction(
			"EXPAND_COMPLEX_VALUES_PER_INSTANCE",
			"Press to show sub-values",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_expand_complex_values_per_instance_action = action;
		action.setEnabled(true);

		action = UserAction.createSelectButtonUserAction(
			"COLLAPSE_COMPLEX_VALUES_PER_INSTANCE", false
		);

		m_actions.put("COLLAPSE_COMPLEX_VALUES_PER_INSTANCE", action);
		action.setEnabled(false);
		icon = resource_loader.getIcon("collapse_per_default", 16);

		action.configureSelectAction(
			"COLLAPSE_COMPLEX_VALUES_PER_INSTANCE",
			"Press to hide sub-values",
			icon
		);

		action.configureDeselectAction(
			"COLLAPSE_COMPLEX_VALUES_PER_INSTANCE",
			"Press to hide sub-values",
			icon
		);

		user_action_manager.add(action).addActionListener(this);

		m_collapse_complex_values_per_instance_action = action;
		action.setEnabled(true);

		// The final sync may disable some actions just enabled, such as the check and uncheck
		// buttons while filtering is on.
		updateUserActions();

	} /* end of createUserActions() */


	/**
	 * Reads the shared preferences directly, not the copies kept in this panel. Example: with
	 * filtering on, the checkbox toggle and both check and uncheck actions are disabled whatever
	 * the checkbox preference is; with filtering off and checkboxes hidden, only the toggle is
	 * enabled.
	 */
	private void updateUserActions()
	{
		m_apply_filter_action.setCurrentStateSelected(m_view_preferences.m_attribute_filtering);

		m_show_or_hide_attribute_selection_checkboxes_action.setCurrentStateSelected(
			m_view_preferences.m_attribute_selection_checkboxes
		);

		m_show_or_hide_attribute_selection_checkboxes_action.setEnabled(
			!m_view_preferences.m_attribute_filtering
		);

		m_uncheck_attribute_selection_checkboxes_action.setEnabled(
				!m_view_preferences.m_attribute_filtering
			&&  m_view_preferences.m_attribute_selection_checkboxes
		);

		m_check_attribute_selection_checkboxes_action.setEnabled(
				!m_view_preferences.m_attribute_filtering
			&&  m_view_preferences.m_attribute_selection_checkboxes
		);

		m_show_or_hide_expand_collapse_buttons_per_default_action.setCurrentStateSelected(
			m_view_preferences.m_show_expand_collapse_buttons
		);

		m_show_or_hide_value_edit_buttons_per_default_action.setCurrentStateSelected(
			m_view_preferences.m_show_value_edit_buttons
		);

	} /* end of updateUserActions() */

	/**
	 * Hands the current attribute panel the tag "INSTANCE"; an attribute panel must be current,
	 * since there is no null check.
	 */
	void dumpSelectionStates()
	{
		m_current_attribute_list_panel.dumpSelectionStates("INSTANCE");

	} /* end of dumpSelectionStates() */

	/**
	 * Answered by the current attribute panel, which must exist.
	 */
	boolean canCopyValueSelection()
	{
		return (m_current_attribute_list_panel.canCopyValueSelection());

	} /* end of canCopyValueSelection() */

	/**
	 * Passes the given selection to the current attribute panel, which must exist.
	 */
	void copyValueSelection(ValueSelection value_selection)
	{
		m_current_attribute_list_panel.copyValueSelection(value_selection);

	} /* end of copyValueSelection() */

} /* end of class InstanceViewPanel */
