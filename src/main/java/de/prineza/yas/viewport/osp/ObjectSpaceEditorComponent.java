/*
 * Shows one object space in the data editor. If the object space has no schema yet, it shows only
 * a combo box for picking an information model from those open in the model editor; once a model
 * is set, or if one already exists, it builds split panes holding a class tree, an instance tree
 * and an instance view. Selections from the sub-components come back through the selectionChanged
 * methods, which keep per-instance expansion states, feed the browsing history and enable the
 * back, up and forth actions. Divider positions and size limits are read from the shared program
 * settings and written back to them.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.InstanceChangedEvent;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.ObjectSpaceListener;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.main.FileChooserUtils;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.UserActionProxy;
import de.prineza.yas.module.PresentationComponent;
import de.prineza.yas.module.Representation;
import de.prineza.yas.viewport.BrowsingHistory;
import de.prineza.yas.viewport.im.ModelEditorPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Top level presentation component showing an object-space.
 */
class ObjectSpaceEditorComponent extends PresentationComponent implements ActionListener,
		ObjectSpaceListener, PropertyChangeListener {

	/**
	 * Shared instance with no object space and no child components, created on the first
	 * getNullInstance call; ObjectSpaceEditorPanel.blankPresentation calls this from a
	 * synchronized method.
	 */
	private static ObjectSpaceEditorComponent s_null_instance = null;

	static ObjectSpaceEditorComponent getNullInstance() {
		if (s_null_instance == null)
			s_null_instance = new ObjectSpaceEditorComponent();
		return s_null_instance;
	}

	private MainServiceProvider m_main_services = null;

	private Properties m_program_settings = null;

	private ObjectSpaceEditorPanel m_object_space_editor_panel = null;

	private FileDescriptor m_fd = null;

	private ObjectSpace m_object_space = null;

	private Instance m_selected_instance;

	private BrowsingHistory m_history;

	private JPanel m_model_selection_sub_panel;

	private ClassTreeView m_class_selection;

	private JScrollPane m_class_selection_scrollpane;

	private InstanceTreeView m_instance_selection;

	private JScrollPane m_instance_selection_scrollpane;

	private InstanceViewPanel m_instance_view_panel;

	private InstanceViewExpansionStateManager m_instance_view_expansion_state_manager;

	private JScrollPane m_instance_view_scrollpane;

	private JSplitPane m_inner_splitpane;

	private JSplitPane m_outer_splitpane;

	/**
	 * Divider width as first created, kept so it can be restored after the divider is hidden by
	 * setting its size to 0.
	 */
	private int m_inner_splitpane_divider_size;

	private JComboBox m_model_name_combobox;

	/**
	 * While false, processActionEvent ignores combo box events, so clearing the items does not
	 * count as a model choice.
	 */
	private boolean m_model_name_combobox_events_enabled = true;

	/**
	 * Built from the program settings and shared with all three views; its m_class_selection_show
	 * is compared with the field below to detect a toggle of the class tree.
	 */
	ViewPreferences m_view_preferences;

	/**
	 * Whether the class tree is currently placed in the inner split pane; it can lag behind the
	 * preference until viewPreferencesChanged runs.
	 */
	private boolean m_class_selection_show = true;

	private boolean m_instance_selection_events_enabled = true;

	private UserActionProxy m_navigate_back_action = null;

	private UserActionProxy m_navigate_up_action = null;

	private UserActionProxy m_navigate_forth_action = null;

	/**
	 * Last copied value selection; while it is null, canPasteValueSelection returns false.
	 */
	private ValueSelection m_value_selection = null;

	/**
	 * Used only for the shared null instance: every field stays null, so setEditable skips all
	 * views.
	 */
	private ObjectSpaceEditorComponent() {
		initNullPanel();
	}

	/**
	 * The history, the expansion manager and the view preferences are created before any view,
	 * because initPanel passes the preferences to each view. With no schema, only the model
	 * selection panel is built, and the views stay null until a model is chosen in the combo box.
	 */
	ObjectSpaceEditorComponent(MainServiceProvider main_services,
			ObjectSpaceEditorPanel object_space_editor_panel, FileDescriptor fd,
			ObjectSpace object_space) {
		m_main_services = main_services;
		m_program_settings = m_main_services.getProgramSettings();

		m_object_space_editor_panel = object_space_editor_panel;
		m_fd = fd;
		m_object_space = object_space;
		m_object_space.addObjectSpaceListener(this);

		m_view_preferences = new ViewPreferences(m_program_settings);

		initBrowsingHistory();
		initInstanceViewExpansionStateManager();

		setLayout(new BorderLayout());
		if (m_object_space.getSchema() == null)
			initModelSelectionPanel();
		else {
			initPanel();
			m_class_selection.selectSchema();
		}

		m_navigate_back_action = createActionProxy("NAVIGATE_BACK");
		m_navigate_up_action = createActionProxy("NAVIGATE_UP");
		m_navigate_forth_action = createActionProxy("NAVIGATE_FORTH");
	}

	/**
	 * A missing setting makes parseInt(null) throw a NumberFormatException, so the default of 50
	 * is kept. Negative values are clamped to 0, and the result is written back so the settings
	 * always hold a parsable value. For example, "-3" is stored as "0", and "abc" is stored as
	 * "50".
	 */
	private void initBrowsingHistory() {
		int history_size_limit = 50;
		try {
			history_size_limit = Integer.parseInt(m_program_settings
					.getProperty("ObjectDataEditorHistorySizeLimit"));
		} catch (RuntimeException e) {
			/* missing or invalid setting: keep default */
		}
		if (history_size_limit < 0)
			history_size_limit = 0;
		m_program_settings.setProperty("ObjectDataEditorHistorySizeLimit", ""
				+ history_size_limit);
		m_history = new BrowsingHistory(history_size_limit, false);
	}

	/**
	 * Follows the same rules as initBrowsingHistory, with a default of 20. For example, a missing
	 * setting is stored as "20".
	 */
	private void initInstanceViewExpansionStateManager() {
		int size_limit = 20;
		try {
			size_limit = Integer
					.parseInt(m_program_settings
							.getProperty("ObjectDataEditorInstanceExpansionStateManagerSizeLimit"));
		} catch (RuntimeException e) {
			// missing or invalid setting: keep default
		}
		if (size_limit < 0)
			size_limit = 0;
		m_program_settings.setProperty("ObjectDataEditorInstanceExpansionStateManagerSizeLimit",
				"" + size_limit);
		m_instance_view_expansion_state_manager = new InstanceViewExpansionStateManager(size_limit);
	}

	MainServiceProvider getMainServiceProvider() {
		return m_main_services;
	}

	private void initNullPanel() {
	}

	/**
	 * Builds a two-row grid-bag panel with the label above the combo box.
	 */
	private void initModelSelectionPanel() {
		m_model_selection_sub_panel = new JPanel();
		JPanel tmp_panel = m_model_selection_sub_panel;
		add(BorderLayout.CENTER, tmp_panel);
		GridBagLayout layout = new GridBagLayout();
		tmp_panel.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		// RELATIVE is -1, so the first gridy++ below puts the label in row 0, and the second puts
		// the combo box in row 1.
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;

		JLabel label = new JLabel(
				"Chose information model as schema for new object-space:");
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		layout.setConstraints(label, c);
		tmp_panel.add(label);

		// The map is rebuilt first so that the options list the models open in the model editor
		// right now.
		m_object_space_editor_panel.updateModelFileDescriptorMap();
		m_model_name_combobox = new JComboBox(m_object_space_editor_panel
				.getModelOptions());
		// The empty entry is appended after the sorted model options and selected, so no model is
		// chosen at first. Selecting it fires an action event, but getModelFileDescriptor("")
		// returns null, because every key contains " (", so the event is ignored.
		m_model_name_combobox.addItem("");
		m_model_name_combobox.setEditable(false);
		m_model_name_combobox.setEnabled(true);
		m_model_name_combobox.addActionListener(this);
		m_model_name_combobox.setSelectedItem("");
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_model_name_combobox, c);
		tmp_panel.add(m_model_name_combobox);
	}

	/**
	 * Called only after a model has been set, just before initPanel adds the full editor in its
	 * place.
	 */
	private void removeModelSelectionPanel() {
		remove(m_model_selection_sub_panel);
		m_model_selection_sub_panel = null;
	}

	@SuppressWarnings("unused")
	private void updateModelSelectionPanel() {
		if (m_model_selection_sub_panel == null)
			return;
		m_model_name_combobox_events_enabled = false;

		m_model_name_combobox.removeAllItems();

		m_model_name_combobox_events_enabled = true;
	}

	/**
	 * All three views share the object space and the preferences. When the class tree is hidden,
	 * the inner split pane gets a null left component and a divider of size 0; the original size
	 * is cached first so viewPreferencesChanged can restore it.
	 */
	private void initPanel() {
		m_class_selection = new ClassTreeView(m_main_services, this,
				m_object_space, m_view_preferences);
		m_class_selection_scrollpane = new JScrollPane(m_class_selection);
		m_instance_selection = new InstanceTreeView(m_main_services, this,
				m_object_space, m_view_preferences);
		m_instance_selection_scrollpane = new JScrollPane(m_instance_selection);
		m_instance_view_panel = new InstanceViewPanel(m_main_services, this,
				m_object_space, m_view_preferences);
		m_instance_view_scrollpane = new JScrollPane(m_instance_view_panel);

		m_class_selection_show = m_view_preferences.m_class_selection_show;
		if (m_class_selection_show) {
			m_inner_splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
					m_class_selection_scrollpane, m_instance_selection_scrollpane);
		} else {
			m_inner_splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, null,
					m_instance_selection_scrollpane);
		}
		m_inner_splitpane_divider_size = m_inner_splitpane.getDividerSize();
		if (!m_class_selection_show)
			m_inner_splitpane.setDividerSize(0); // hide divider

		m_outer_splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				m_inner_splitpane, m_instance_view_panel);
		// The listeners are added before the divider locations are set, so those calls also reach
		// propertyChange and update the settings.
		m_inner_splitpane.addPropertyChangeListener(this);
		m_outer_splitpane.addPropertyChangeListener(this);

		setEditable(true);
		add(BorderLayout.CENTER, m_outer_splitpane);

		// set divider positions from application properties
		try {
			// Both values are parsed in one try block, so if either is missing or invalid, both
			// fall back to the defaults of 400 and 200.
			int left_divider_location = Integer.parseInt(m_program_settings
					.getProperty("ObjectDataEditorLeftDividerLocation"));
			int right_divider_location = Integer.parseInt(m_program_settings
					.getProperty("ObjectDataEditorRightDividerLocation"));
			m_outer_splitpane.setDividerLocation(right_divider_location);
			m_inner_splitpane.setDividerLocation(left_divider_location);
		} catch (Exception e) {
			m_outer_splitpane.setDividerLocation(400);
			m_inner_splitpane.setDividerLocation(200);
		}

		// save divider locations
		int left_divider_location = m_inner_splitpane.getDividerLocation();
		int right_divider_location = m_outer_splitpane.getDividerLocation();
		m_program_settings.setProperty("ObjectDataEditorLeftDividerLocation", ""
				+ left_divider_location);
		m_program_settings.setProperty("ObjectDataEditorRightDividerLocation", ""
				+ right_divider_location);
	}

	public Representation getRepresentation() {
		return m_object_space;
	}

	public ObjectSpace getObjectSpace() {
		return m_object_space;
	}

	public FileDescriptor getFileDescriptor() {
		return m_fd;
	}

	/**
	 * Each view is checked for null because the null instance and the model selection state have
	 * no views.
	 */
	protected void setEditable(boolean editable) {
		if (m_class_selection != null)
			m_class_selection.setEditable(editable);
		if (m_instance_selection != null)
			m_instance_selection.setEditable(editable);
		if (m_instance_view_panel != null)
			m_instance_view_panel.setEditable(editable);
	}

	public void objectSpaceModified() {
		if (m_object_space_editor_panel != null)
			m_object_space_editor_panel.setModified();
	}

	/**
	 * These listener callbacks do nothing; among the object-space events, only modification is
	 * forwarded, and it marks the owning panel as modified.
	 */
	public void setBulkMode(boolean enable_bulk_mode) {
	}

	public void instanceCreated(Instance instance) {
	}

	public void instanceDeleted(Instance instance) {
	}

	public void instanceChanged(InstanceChangedEvent evt) {
	}

	/**
	 * Runtime exceptions are passed, together with the triggering event, to the main services and
	 * not back to Swing.
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			processActionEvent(evt);
		} catch (RuntimeException e) {
			m_main_services.processUnhandledException(e, evt);
		}

	}

	/**
	 * Returns quietly if the model editor viewport is missing or the option is unknown, as the
	 * empty entry is. When an information model is found, it becomes the schema, and the selection
	 * panel is swapped for the full editor; revalidate and repaint are needed because the
	 * component tree changed after it was shown.
	 */
	private void processActionEvent(ActionEvent evt) {
		if (evt.getSource() == m_model_name_combobox && m_model_name_combobox_events_enabled) {
			ModelEditorPanel model_editor_panel = (ModelEditorPanel) m_main_services.getMain()
					.getViewportPanel("MODEL_EDITOR");

			String model_name = (String) m_model_name_combobox.getSelectedItem();
			FileDescriptor model_fd = m_object_space_editor_panel
					.getModelFileDescriptor(model_name);
			if (model_editor_panel==null || model_fd == null)
				return ;
			InformationModel im = model_editor_panel.getInformationModel(model_fd);
			if (im != null) {
				m_object_space.setInformationModel(im);
				// remove model selection
				removeModelSelectionPanel();
				// add support components for new schema
				initPanel();
				// fix GUI
				revalidate();
				repaint();
			}
		}
	}

	/**
	 * for use by sub-components.
	 */
	@SuppressWarnings("javadoc")
	protected Instance getSelectedInstance() {
		return m_selected_instance;
	}

	@SuppressWarnings("unused")
	protected void selectionChanged(SchemaItem selection) {
		// A null selection maps to item type 0, but every type falls into the default branch. The
		// instance tree is re-rooted at the selection only while the class tree is shown.
		String name = (selection == null ? "null" : selection.getName());
		int item_type = (selection == null ? 0 : selection
				.getItemType());
		switch (item_type) {
		default: {
			if (m_view_preferences.m_class_selection_show) {
				m_instance_selection.setRootNode(selection);
			}
		}
		}
	}

	/**
	 * The expansion state of the instance being left is saved before the new one is taken, and the
	 * new instance's saved state is restored; it is null when none was saved or the instance is
	 * null. Back and forth are enabled according to the position in the history, and up is enabled
	 * only when the new instance has an owner.
	 */
	protected void selectionChanged(Instance instance) {
		if (m_selected_instance != null) {
			String collapsed_path = m_instance_view_panel.getExpansionState();
			m_instance_view_expansion_state_manager.putExpansionState(m_selected_instance,
					collapsed_path);
		}
		String collapsed_path = null;
		m_selected_instance = instance;
		if (m_selected_instance != null) {
			collapsed_path = m_instance_view_expansion_state_manager.getExpansionState(m_selected_instance);
		}
		m_instance_view_panel.setInstance(m_selected_instance, collapsed_path);

		// During navigateBack and navigateForth, the history is set to acceptNewEntries(false)
		// around the resulting selections.
		m_history.add(instance);
		if (!m_history.isEmpty()) {
			m_navigate_back_action.setEnabled(!m_history.isFirst());
			m_navigate_forth_action.setEnabled(!m_history.isLast());
		}
		boolean navigate_up_enabled = (m_selected_instance != null && m_selected_instance
				.getOwner() != null);
		m_navigate_up_action.setEnabled(navigate_up_enabled);
	}

	/**
	 * Instances that are no longer alive are skipped, so entries or owners that were deleted are
	 * never browsed to.
	 */
	protected void setSelectInstance(Instance instance) {
		if (!instance.isAlive())
			return; // don't browse by deleted instances
		m_class_selection.setSelectedClass(instance.getSchemaClass());
		m_instance_selection.setSelectedInstance(instance);
	}

	protected void createInstance(de.prineza.yas.db.osp.Class self_contained_owner) {
		// createInstance may return null; in that case the selection is left unchanged.
		Instance new_instance = self_contained_owner.createInstance();
		if (new_instance != null)
			m_instance_selection.setSelectedInstance(new_instance);
	}

	/**
	 * Clears the instances from the object space and then the nodes that showed them in the
	 * instance tree.
	 */
	protected void deleteAllInstances() {
		m_object_space.deleteAllInstances();
		m_instance_selection.deleteAllInstanceNodes();
	}

	protected void editViewPreferences(byte property_group) {
		new ViewPreferencesDialog(m_main_services, this, m_view_preferences, property_group, true)
				.setVisible(true);
	}

	/**
	 * The layout is changed only when the class tree's visibility has been toggled. When the tree
	 * is shown again, the divider is restored at half the outer divider location; for example, an
	 * outer location of 400 gives 200. In either case, all three views are then told to reread the
	 * preferences.
	 */
	protected void viewPreferencesChanged() {
		if (m_view_preferences.m_class_selection_show != m_class_selection_show) {
			if (m_view_preferences.m_class_selection_show) {
				m_inner_splitpane.setLeftComponent(m_class_selection_scrollpane);
				m_inner_splitpane.setDividerSize(m_inner_splitpane_divider_size);
				m_inner_splitpane.setDividerLocation(m_outer_splitpane
						.getDividerLocation() / 2);
				m_inner_splitpane.revalidate();
				m_inner_splitpane.repaint();
			} else {
				m_inner_splitpane.remove(m_class_selection_scrollpane);
				m_inner_splitpane.setDividerSize(0);
			}
			m_class_selection_show = m_view_preferences.m_class_selection_show;
		}
		m_class_selection.viewPreferencesChanged();
		m_instance_selection.viewPreferencesChanged();
		m_instance_view_panel.viewPreferencesChanged();
	}

	/**
	 * Mirrors every divider move of either split pane into the settings as a decimal string; other
	 * properties are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getSource();
		Object old_value = evt.getOldValue();
		Object new_value = evt.getNewValue();
		String property_name = evt.getPropertyName();
		if (source == m_inner_splitpane) {
			if (property_name.equals("dividerLocation")) {
				// save divider location for storage to application properties
				m_program_settings.setProperty("ObjectDataEditorLeftDividerLocation", ""
						+ new_value);
			}
		} else if (source == m_outer_splitpane) {
			if (property_name.equals("dividerLocation")) {
				// save divider location for storage to application properties
				m_program_settings.setProperty("ObjectDataEditorRightDividerLocation", ""
						+ new_value);
			}
		}
	}

	protected InstanceViewPanel getInstanceViewPanel() {
		return m_instance_view_panel;
	}

	/**
	 * Does nothing when the history is empty or already at its first entry. Entries of deleted
	 * instances are removed while stepping back until a live instance or null is reached. The
	 * finally block restores both flags even if selection throws.
	 */
	public void navigateBack() {
		if (m_history.isEmpty() || m_history.isFirst())
			return;
		try {
			m_history.acceptNewEntries(false);
			m_instance_selection_events_enabled = false;
			Instance instance = (Instance) m_history.back();

			// remove entries of deleted instances
			while (instance != null && !instance.isAlive())
				instance = (Instance) m_history.removeCurrentAndBack();
			if (instance != null)
				setSelectInstance(instance);
		} finally {
			m_history.acceptNewEntries(true);
			m_instance_selection_events_enabled = true;
		}
	}

	/**
	 * Selects the owner of the current instance; the up action is enabled only when that owner
	 * exists.
	 */
	public void navigateUp() {
		setSelectInstance(m_selected_instance.getOwner());
	}

	/**
	 * Works like navigateBack, but moves toward the last entry and removes dead entries forward.
	 */
	public void navigateForth() {
		if (m_history.isEmpty() || m_history.isLast())
			return;
		try {
			m_history.acceptNewEntries(false);
			m_instance_selection_events_enabled = false;
			Instance instance = (Instance) m_history.forth();

			// remove entries of deleted instances
			while (instance != null && !instance.isAlive())
				instance = (Instance) m_history.removeCurrentAndForth();
			if (instance != null)
				setSelectInstance(instance);
		} finally {
			m_history.acceptNewEntries(true);
			m_instance_selection_events_enabled = true;
		}
	}

	void dumpSelectionStates() {
	}

	boolean canCopyValueSelection() {
		return m_instance_view_panel.canCopyValueSelection();
	}

	/**
	 * Replaces any earlier copy with a new selection that the instance view panel fills.
	 */
	void copyValueSelection() {
		m_value_selection = new ValueSelection();
		m_instance_view_panel.copyValueSelection(m_value_selection);
	}

	/**
	 * Pasting is allowed only when the target path identifier equals the anchor path identifier of
	 * the stored selection.
	 */
	boolean canPasteValueSelection(String target_value_field_path_identifier) {
		if (m_value_selection == null)
			return false;
		return target_value_field_path_identifier.equals(m_value_selection
				.getAchorPathIdentifier());
	}

	void pasteValueSelection() {
	}

	/**
	 * Expects a stored selection, which canPasteValueSelection confirms. The copied value
	 * structure is pasted into the panel's instance, and then the panel is refreshed to show it.
	 */
	void pasteValueSelection(AttributeListPanel attribute_list_panel) {
		attribute_list_panel.getInstance().paste(
				(Instance) m_value_selection.getValueStructure());
		attribute_list_panel.refresh();
	}

	/**
	 * The filter map links each configured file filter to an adapter name. Clearing the
	 * preselected filter means an adapter is found only if the user picks a filter; with none
	 * picked, or on cancel, nothing is saved.
	 */
	protected void saveDataToOtherFormat() {
		JFileChooser file_chooser = new JFileChooser();
		Map filefilter_map = new HashMap();
		FileChooserUtils.configureFileFilters(file_chooser,
				m_object_space_editor_panel.getViewportID(), filefilter_map);
		file_chooser.setFileFilter(null);
		int result = file_chooser.showSaveDialog(m_main_services.getMain().getMainWindow());
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File file = file_chooser.getSelectedFile();
		String pathname = file.getPath();
		String adapter = (String) filefilter_map.get(file_chooser.getFileFilter());
		if (adapter != null)
			m_object_space_editor_panel.saveToOtherFormat(m_fd, file, adapter);
	}

	/**
	 * Includes the canonical path of the file descriptor, or "null" for the shared null instance.
	 */
	public String toString() {
		return "ObjectSpaceEditorComponent["
				+ (m_fd == null ? "null" : m_fd.getCanonicalPath()) + "]";
	}

}
