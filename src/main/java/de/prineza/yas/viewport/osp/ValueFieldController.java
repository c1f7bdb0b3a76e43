package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Base controller for one attribute's value field. It catches runtime exceptions from Swing events
 * and hands them to the main service provider, and it tracks whether the value is null and which
 * component currently shows it.
 */
abstract class ValueFieldController implements
	ActionListener,
	KeyListener, MouseListener,
	PseudoValueFieldController, ValueFieldControllerConstants
	{
	// action commands
	static final String COMMAND_SET_NULL  = "SET_NULL";
	static final String COMMAND_EDIT_VALUE = "EDIT_VALUE";
	// quasi constants
	private final ParentValueFieldController m_parent_controller;
	private final DataTypeDescriptor m_type_descriptor;
	protected final DataType m_type;
	//
	protected final JLabel m_error_message_label = new JLabel();
	private static Color s_error_message_background_color
		= Color.yellow.brighter();
	private static Color s_error_message_foreground_color
		= Color.red.darker();
	//
	protected JLabel m_null_label = null;
	protected JComponent m_current_component = null;
	protected boolean m_is_value_null = true;
	private boolean m_actions_enabled = true;
	private boolean m_current_component_exchanged_notification_enabled = false;
	protected byte m_selection_state = UNSELECTED;
	//
	
	ValueFieldController() {
		// This constructor leaves the parent controller, type descriptor and type null. Most
		// accessors here dereference the descriptor or the parent, so on such an instance only the
		// null-checked notifyDescriptor and the error label can be used.
		m_parent_controller = null;
		m_type_descriptor = null;
		m_type = null;
		init();
	}
	
	ValueFieldController(
		ParentValueFieldController a_parent_controller,
		DataTypeDescriptor a_type_descriptor
		) {
		m_parent_controller = a_parent_controller;
		m_type_descriptor = a_type_descriptor;
		m_type = m_type_descriptor.getDataType();
		init();
	}

	private void init() {
		// initialize error message label
		m_error_message_label.setText("ERROR:");
		m_error_message_label.setBackground(s_error_message_background_color);
		m_error_message_label.setForeground(s_error_message_foreground_color);
		m_error_message_label.setVisible(false);
	}
	

	
	void initializeNullLabel() {
		// Called once per controller. A second call would register this controller as mouse
		// listener on a new label while the old label is still in use.
		if (m_null_label != null) throw new RuntimeException(
			"null label already initialized");
		m_null_label = new JLabel(getNullValueLabelText());
		m_null_label.addMouseListener(this);
		m_null_label.setBorder(BorderFactory.createEtchedBorder());
	}
	
	
	
	final void notifyDescriptor(ValueFieldController a_value_field_controller,
		boolean a_value_modified) {
		// Does nothing when the descriptor is absent, so the descriptor-less constructor can still
		// call it.
		if (m_type_descriptor != null) m_type_descriptor.valueChanged(
			a_value_field_controller, a_value_modified);
	}
	
	final void notifyCurrentComponentExchanged(JComponent a_old_component, 
		JComponent a_new_component) {
		// An exchange must change the component. Callers compare against the current component
		// before calling, because reporting the same component is treated as an internal error.
		if (a_old_component == a_new_component) throw new RuntimeException(
			"Old and new component are identical");
		m_parent_controller.currentComponentExchanged(
			a_old_component, a_new_component);
	}
	
	final void notifyFieldModified() {
		m_type_descriptor.getEditorComponent().objectSpaceModified();
	}
	
	
	
	final ObjectSpaceEditorComponent getEditorComponent() {
		return m_type_descriptor.getEditorComponent();
	}
	
	
	
	final InstanceViewPanel getInstanceViewPanel() {
		return m_type_descriptor.getInstanceViewPanel();
	}
	
	final ViewPreferences getViewPreferences() {
		return m_type_descriptor.getViewPreferences();
	}
	
	
	
	final MainServiceProvider getMainServiceProvider() {
		return m_type_descriptor.getMainServiceProvider();
	}
	
	
	
	final JComponent getComponent() {
		return m_current_component;
	}
	
	final JComponent getErrorMessageComponent() {
		return m_error_message_label;
	}
	
	
	
	JButton getNavigateButton() {
		return null;  // default is no navigate button
	}
	
	JButton getExpandButton() {
		return null;  // default is no expand button
	}
	
	
	
	boolean isComponentExpandable() {
		return false;
	}
	
	boolean areDetailsExpandable() {
		return false;
	}
	
	
	
	boolean isFieldExpandable() {
		return false;
	}
	
	JComponent getDetailsComponent() {
		return null;  // default is that details are not expandable
	}
	
	boolean isExpanded() {
		return false;  // default value
	}
	
	
	
	void updateValueRepresentation() {
		// no op as default
	}
	
	void updateGeneralButtonVisibility() {
		// default implementation is no op
	}
	
	
	
	void recordExpansionState(StringBuilder a_buffer) {
		// no op as default
	}
	
	
	
	void restoreExpansionState(BufferedReader a_buffer)
	throws IOException {
		// no op as default
	}
	
	void setExpanded(boolean a_expanded, boolean a_make_visible) {
		// no op as default
	}
	
	final void setInitialValue() {
		presetInitialValue(true);
		notifyDescriptor(this, true);
	}
	
	
	
	final Attribute getAttribute() {
		return m_type_descriptor.getAttribute();
	}
	
	final DataType getType() {
		return m_type;
	}
	
	final DataTypeDescriptor getTypeDescriptor() {
		return m_type_descriptor;
	}
	
	
	/**
	 * Enables or disables the current component exchanged notification.
	 * Throws a runtime exception if the value field is in the target state
	 * (e.g. disabling notification, even though it is already disabled).
	 */
	final void enableCurrentComponentExchangedNotification(
		boolean a_enabled) {
		// The enabled flag must strictly toggle. Enabling twice or disabling twice throws, so
		// every enable needs exactly one matching disable, normally in a finally block.
		if (m_current_component_exchanged_notification_enabled == a_enabled) {
			throw new RuntimeException("INTERNAL ERROR: inconsistent state");
		}
		m_current_component_exchanged_notification_enabled = a_enabled;
	}
	
	/**
	 * Enables or disables this value field's actions.
	 * Throws a runtime exception if the value field is in the target state
	 * (e.g. enabling actions, even though it is already enabled).
	 */
	final void enableActions(boolean a_enabled) {
		// Same toggle rule as above. Nested disabling is not allowed, so code that already
		// disabled actions must not re-enter actionPerformed.
		if (m_actions_enabled == a_enabled) throw new RuntimeException(
			"INTERNAL ERROR: inconsistent state");
		m_actions_enabled = a_enabled;
	}
	
	/**
	 * Returns whether actions are enabled for this value field.
	 */
	final boolean actionsEnabled() {
		return m_actions_enabled;
	}
	
	
	
	boolean hasFocus() {
		return (m_type_descriptor.getEditorComponent()
			.getInstanceViewPanel().hasFocus(this));
	}
	
	/**
	 * Notifies the instance view panel that this value field gained the focus.
	 */
	public void focusGained(FocusEvent event) {
		try {
			m_type_descriptor.getEditorComponent().getInstanceViewPanel()
				.valueFieldControllerGainedFocus(this);
		} catch (RuntimeException ex) {
			getMainServiceProvider().processUnhandledException(ex, event);
		}
	}
	
	void focusLost() {
		// no op as default
	}
	
	
	
	/**
	 * Empty implementation.  Overwrite to make use of this event.
	 */
	public void keyPressed(KeyEvent e) {
		// no op as default
	}
	
	/**
	 * Empty implementation.  Overwrite to make use of this event.
	 */
	public void keyReleased(KeyEvent e) {
		// no op as default
	}
	
	/**
	 * Empty implementation.  Overwrite to make use of this event.
	 */
	public void keyTyped(KeyEvent e) {
		// no op as default
	}
	
	
	
	public final void actionPerformed(ActionEvent event) {
		// Ignores actions fired while another action is being processed, for example one raised by
		// a component exchange during processing. This also keeps enableActions from throwing on a
		// double disable.
		if (m_actions_enabled == false) return;
		// disable actions
		enableActions(false);
		//
		try {
			// dispatch action
			processActionEvent(event);
		} catch (RuntimeException e) {
			// Runtime exceptions are reported and not propagated. The finally block still
			// re-enables actions, so the field stays usable after a failure.
			m_type_descriptor.getMainServiceProvider()
				.processUnhandledException(e, event);
		} finally {
			// reenable actions
			enableActions(true);
		}
	}
	
	abstract void processActionEvent(ActionEvent event);
	
	
	
	public final void mouseClicked(MouseEvent event) {
		try {
			processMouseClickedEvent(event);
		} catch (RuntimeException ex) {
			m_type_descriptor.getMainServiceProvider()
				.processUnhandledException(ex, event);
		}
	}
	
	public final void mouseEntered(MouseEvent event) {
		// no op as default
	}
	
	public final void mouseExited(MouseEvent event) {
		// no op as default
	}
	
	public final void mousePressed(MouseEvent event) {
		try {
			processMousePressedEvent(event);
		} catch (RuntimeException ex) {
			m_type_descriptor.getMainServiceProvider()
				.processUnhandledException(ex, event);
		}
	}
	
	public final void mouseReleased(MouseEvent event) {
		try {
			processMouseReleasedEvent(event);
		} catch (RuntimeException ex) {
			m_type_descriptor.getMainServiceProvider()
				.processUnhandledException(ex, event);
		}
	}
	
	
	
	abstract void processMouseClickedEvent(MouseEvent event);
	
	abstract void processMousePressedEvent(MouseEvent event);
	
	abstract void processMouseReleasedEvent(MouseEvent event);
	
	
	
	void addSetNullMenuItem(JPopupMenu a_menu) {
		JMenuItem menu_item = new JMenuItem("Set value to Null");
		menu_item.setActionCommand(COMMAND_SET_NULL);
		menu_item.addActionListener(this);
		// Setting null is offered only when the context is editable and the data type allows null.
		menu_item.setEnabled(isContextEditable() && m_type.isNullable());
		a_menu.add(menu_item);
	}
	
	
	
	void addEditValueMenuItem(JPopupMenu a_menu) {
		JMenuItem menu_item = new JMenuItem("Edit value");
		menu_item.setActionCommand(COMMAND_EDIT_VALUE);
		menu_item.addActionListener(this);
		menu_item.setEnabled(isContextEditable());
		a_menu.add(menu_item);
	}
	
	
	
	final boolean isContextEditable() {
		return m_type_descriptor.isContextEditable();
	}
	
	
	
	final boolean isValueNull() {
		return m_is_value_null;
	}
	
	
	
	abstract void setEditable(boolean a_editable);

	abstract void setValue(Value a_value);
	abstract String getValueRepresentation();
	abstract Value getValue();
	
	/**
	 * Puts this value field controller into an initial, non-null value.
	 */
	abstract void presetInitialValue(boolean a_notify_parent_controller);
	
	protected ParentValueFieldController getParentController() {
		return m_parent_controller;
	}
	
	public Instance getInstance() {
		return m_parent_controller.getInstance();
	}
	
	
	
	/**
	 * @see #getDataPathIdentifier(boolean, boolean, StringBuilder)
	 */
	public String getDataPathIdentifier(boolean a_include_root,
		boolean a_include_dmo_name) {
		StringBuilder path = new StringBuilder();
		getDataPathIdentifier(a_include_root, a_include_dmo_name, path);
		return path.toString();
	}
	
	/**
	 * Appends the data path identifier of this value field to the given
	 * builder, as resolved by the parent controller.
	 */
	public void getDataPathIdentifier(boolean a_include_root,
		boolean a_include_dmo_name, StringBuilder a_path) {
		m_parent_controller.getDataPathIdentifier(
			a_include_root, a_include_dmo_name, this, a_path);
	}
	
	
	
	void dumpSelectionStates(String a_parent_path) {
		if (m_selection_state == UNSELECTED) return;
		System.out.println(a_parent_path + "   : " + m_selection_state);
	}
	
	public byte getSelectionState() {
		return m_selection_state;
	}
	
	public void setSelected(boolean a_selected) {
		// Selecting an already completely selected field, or deselecting an unselected one,
		// returns early. This skips the recursive update of sub controllers.
		if (a_selected && m_selection_state == COMPLETELY_SELECTED) return;
		if (a_selected == false && m_selection_state == UNSELECTED) return;
		// A partially selected or preselected field becomes fully selected or fully unselected
		// here, and the same state is then pushed to its sub controllers.
		m_selection_state = a_selected? COMPLETELY_SELECTED: UNSELECTED;
		setSubControllersSelected(a_selected);
	}
	
	protected void setSubControllersSelected(boolean a_is_selected) {
		// no op as default
	}
	
	/**
	 * Returns the current selection state.  Controllers with sub controllers
	 * override this to promote preselected sub values.
	 */
	public byte promotePreselectedToSelected() {
		return m_selection_state;
	}
	
	/**
	 * Not supported by default; controllers that can copy a value selection
	 * override this.
	 */
	void copyValueSelection(ValueSelection a_selection) {
		throw new RuntimeException("INTERNAL ERROR: unexpected control flow");
	}
	
	
	
	/**
	 * Returns a copy of the current value structure, or null if the value
	 * is null.
	 */
	abstract Value getCopyOfValueStructure(boolean a_copy_values);
	
	
	
	final String getNullValueLabelText() {
		// resolve the string for NULL values
		Properties settings
			= getMainServiceProvider().getProgramSettings();
		String null_value_label_text
			= settings.getProperty("NullValueLabelText");
		// check whether property is present
		if (null_value_label_text == null) {
			// set default value
			null_value_label_text = "NULL";
			settings.setProperty(
				"NullValueLabelText", null_value_label_text);
		} else if (null_value_label_text.isEmpty()) {
			// use a blank instead of an empty string for the Swing label
			null_value_label_text = " ";
		}
		return null_value_label_text;
	}
	
	final String getUnsupportedDataTypeLabelText() {
		// resolve the string for unsupported data types
		Properties settings
			= getMainServiceProvider().getProgramSettings();
		String unsupported_data_type_label_text
			= settings.getProperty("UnsupportedDataTypeLabelText");
		// check whether property is present
		if (unsupported_data_type_label_text == null) {
			// set default value
			unsupported_data_type_label_text = "Cannot display value";
			settings.setProperty("UnsupportedDataTypeLabelText",
				unsupported_data_type_label_text);
		} else if (unsupported_data_type_label_text.isEmpty()) {
			// use a blank instead of an empty string for the Swing label
			unsupported_data_type_label_text = " ";
		}
		return unsupported_data_type_label_text;
	}
	
	
	
	boolean dispatchActionCommand(String a_action_command) {
		// Only edit and set-null are handled here. Any other command returns false so a subclass
		// can handle it or reject it.
		if (a_action_command.equals(COMMAND_EDIT_VALUE) == false
			&& a_action_command.equals(COMMAND_SET_NULL) == false) {
			return false;
		}
		// activate modify mode
		// controller will exchange current component on set initial value
		enableCurrentComponentExchangedNotification(true);
		try {
			// edit value
			if (a_action_command.equals(COMMAND_EDIT_VALUE) == true) {
				setInitialValue();
				// set null value
			} else if (a_action_command.equals(COMMAND_SET_NULL)) {
				// A null value switches the field to its null representation. The descriptor is
				// then told the value was modified.
				setValue(null);
				notifyDescriptor(this, true);
			}
		} finally {
			enableCurrentComponentExchangedNotification(false);
		}
		return true;
	}
	
	@Override public String toString() {
		return "ValueFieldController[" + getAttribute().getName() + "]";
	}

}
