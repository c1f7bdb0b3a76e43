/*
 * Controls a list-valued field that shows either a null label or a label with the element count,
 * and keeps a ValueListPanel as the expandable details component holding the elements. Values
 * arrive through setValue, which updates the label text, hands the list to the panel and swaps the
 * current component, telling the parent only when the component changes. The controller registers
 * itself as the panel's listener, so size changes in the panel rewrite the label. Mouse events on
 * either label open a popup menu or, on double-click, create an empty list or toggle expansion.
 * Selection is pushed down to the panel and reported up to the parent through selectionChanged.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueList;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

class ValueListPanelController
	extends DetailsValueFieldController
	implements
		ValueCollectionPanelController,
		ValueListPanelListener {
	
	/**
	 * Current component while the value is non-null; listSizeChanged keeps its text in step with
	 * the list.
	 */
	private JLabel m_list_label = null;
	
	
	ValueListPanelController(ParentValueFieldController a_parent_controller,
		DataTypeDescriptor a_type_descr) {
		super(a_parent_controller, a_type_descr);
		// Builds the labels and panel at once so setValue and the mouse handlers always find them.
		initializeComponents();
	}
	
	
	
	@Override
	void setEditable(boolean a_editable) {
		// Editability lives entirely in the panel; neither label has an editable state.
		setDetailsComponentEditable(a_editable);
	}
	
	void setDetailsComponentEditable(boolean a_editable) {
		// Guards calls made before initializeComponents assigns the panel.
		if (m_details_component != null) {
			((ValueListPanel) m_details_component)
				.setEditable(a_editable);
		}
	}
	
	
	@Override
	boolean areDetailsExpandable() {
		return true;
	}
	
	
	
	/**
	 * The null label must be created exactly once, since initializeNullLabel throws on a second
	 * call; the panel is created last, then registered and made editable to match the context.
	 */
	private void initializeComponents() {
		initializeNullLabel();
		m_list_label = new JLabel();
		m_list_label.setBorder(BorderFactory.createEtchedBorder());
		m_list_label.addMouseListener(this);
		initializeExpandButton();
		// initialize details component
		m_details_component = new ValueListPanel(
			this, getEditorComponent(),
			getTypeDescriptor(), getViewPreferences());
		((ValueListPanel) m_details_component).addListener(this);
		setDetailsComponentEditable(isContextEditable());
		// hide details component
		((ValueListPanel) m_details_component).setVisible(false);
	}
	
	
	
	String getExpandCommandDescription(String a_action_command) {
		// Any command other than "EXPAND", such as "COLLAPSE", yields the hide text.
		if (a_action_command.equals("EXPAND")) {
			return "Show list elements";
		} else {
			return "Hide list elements";
		}
	}
	
	
	
	@Override
	void recordExpansionState(StringBuilder a_buf) {
		// One character per field, which restoreExpansionState reads back.
		a_buf.append(isExpanded()? '+': '-');
	}
	
	void restoreExpansionState(BufferedReader a_buffer)
	throws IOException {
		int read = a_buffer.read();
		// End of stream means the recorded state is shorter than the field tree, so restoring
		// stops with an exception.
		if (read == -1) {
			System.out.println(
				"ERROR: ValueListPanelController::restoreExpansionState()");
			System.out.println("       Unexpected end of buffer!");
			throw new RuntimeException();
		}
		if (read == '+') {
			setExpanded(true, false);
		} else if (read == '-') {
			setExpanded(false, false);
		} else {
			System.out.println("Unexpected character '" + (char) read + "'");
			// Rewinds to the mark left by the preceding field's restore, so the printed line
			// begins with the offending character.
			a_buffer.reset();
			System.out.println(
				"ERROR: ValueListPanelController::restoreExpansionState()");
			System.out.println("       Expected: '+' or '-'");
			System.out.println("       Buffer: " + a_buffer.readLine());
			throw new RuntimeException();
		}
		// Marks just after the consumed character so the next field can rewind here on error; one
		// character of read-ahead stays within the limit of 2.
		a_buffer.mark(2);
	}
	
	@Override
	void setValue(Value a_value) {
		// The old component is kept for the notification, which is sent only on a real change
		// because notifyCurrentComponentExchanged throws for identical components.
		JComponent previous_component = m_current_component;
		// Both a Java null and a value that reports isNull show the null label.
		if (a_value == null || a_value.isNull()) {
			if (m_current_component != m_null_label) {
				m_current_component = m_null_label;
				notifyCurrentComponentExchanged(
					previous_component, m_current_component);
			}
			m_is_value_null = true;
			updateExpansionComponentsVisibility();
		} else {
			m_is_value_null = false;
			// A non-null value must be a ValueList, or these casts throw.
			listSizeChanged(((ValueList) a_value).getSize());
			((ValueListPanel) m_details_component)
				.setValue((ValueList) a_value);
			// update the expansion components before notifying the parent
			updateExpansionComponentsVisibility();
			if (m_current_component != m_list_label) {
				m_current_component = m_list_label;
				notifyCurrentComponentExchanged(
					previous_component, m_current_component);
			}
		}
	}
	
	@Override
	String getValueRepresentation() {
		// There is no single-string form; the list label carries the summary instead.
		return null;
	}
	
	@Override
	Value getValue() {
		// A null value yields null rather than an empty list; an empty list is returned only if
		// the panel is missing.
		if (m_is_value_null) {
			return null;
		} else if (m_details_component == null) {
			return new ValueList();
		}
		ValueListPanel value_list_panel = (ValueListPanel) m_details_component;
		return value_list_panel.getValueList();
	}
	
	
	
	void processActionEvent(ActionEvent event) {
		event.getSource();
		dispatchActionCommand(event.getActionCommand());
	}
	
	
	
	void processMouseClickedEvent(MouseEvent event)
	{
		// check popup menu
		if (checkPopupMenu(event)) return;
		// check, whether double-clicked
		if (event.getClickCount() == 2) {
			// double-clicked on null label and context is editable
			if (m_current_component == m_null_label
				&& isContextEditable()
			) {    
				// activate modify mode
				// controller will exchange current component on set initial value
				enableActions(false);
				// Notification is switched on so the component swap done by setInitialValue
				// reaches the parent; the finally block switches both flags back even if it fails.
				enableCurrentComponentExchangedNotification(true);
				try {
					// set initial value
					setInitialValue();
				} finally {
					// deactivate modify mode
					enableCurrentComponentExchangedNotification(false);
					enableActions(true);
				}
			} else if (m_current_component == m_list_label) {
				// A double-click on the list label toggles expansion by dispatching EXPAND or
				// COLLAPSE.
				if (isExpanded()) {
					dispatchActionCommand("COLLAPSE");
				} else {
					dispatchActionCommand("EXPAND");
				}
			}
		}
	}
	
	
	
	void processMousePressedEvent(MouseEvent event) {
		// The popup is checked on press and release because Swing platforms differ in which one is
		// the popup trigger.
		checkPopupMenu(event);
	}
	
	
	
	void processMouseReleasedEvent(MouseEvent event) {
		checkPopupMenu(event);
	}
	
	
	
	/**
	 * Returns true for any popup trigger, even when neither label is current and no menu is shown,
	 * so the click handler stops either way.
	 */
	private boolean checkPopupMenu(MouseEvent event) {
		// only continue if the popup menu condition is met
		if (!event.isPopupTrigger()) return false;
		// according to the current component declare and instantiate
		// a popup menu
		JPopupMenu popup_menu = null;
		if (m_current_component == m_list_label) {
			popup_menu = new JPopupMenu();
			// Set-null is enabled only when the context is editable and the type is nullable.
			addSetNullMenuItem(popup_menu);
			popup_menu.addSeparator();
			addExpandCollapseMenuItems(popup_menu);
		} else if (m_current_component == m_null_label) {
			popup_menu = new JPopupMenu();
			addEditValueMenuItem(popup_menu);
		}
		// if a popup menu has been created, open it at the current position
		if (popup_menu != null) {
			popup_menu.show(event.getComponent(), event.getX(), event.getY());
		}
		return true;
	}
	
	
	
	@Override
	boolean dispatchActionCommand(String a_command) {
		// Commands the superclass chain does not handle are internal errors here.
		if (super.dispatchActionCommand(a_command)) return true;
		throw new RuntimeException(
			"INTERNAL ERROR: unexpected command '" + a_command + "'");
	}
	
	
	void setComponentExpanded(boolean a_expanded, boolean a_update_values) {
		if (a_update_values) {
			// The panel's values change only when a_update_values is set.
			if (a_expanded) ((ValueListPanel) m_details_component).expandValues();
			else ((ValueListPanel) m_details_component).collapseValues();
		}
	}
	
	@Override
	void presetInitialValue(boolean a_notify_parent_controller) {
		// set initial value for value field
		JComponent previous_component = m_current_component;
		// set list size
		listSizeChanged(0);
		// initialize value
		m_is_value_null = false;
		// Expected to run from the null state: if the list label were already current, the
		// notification below would throw for identical components.
		m_current_component = m_list_label;
		((ValueListPanel) m_details_component).setValue(new ValueList());
		updateExpansionComponentsVisibility();
		// notify parent controller about exchanged component
		notifyCurrentComponentExchanged(
			previous_component, m_current_component);
	}
	
	
	
	////
	// ValueCollectionPanelController implementation
	////
	public void updateValueRepresentation() {
		// A null value has no elements to refresh.
		if (m_is_value_null) return;
		((ValueListPanel) m_details_component).updateValueRepresentation();
	}
	
	
	
	////
	// ValueListPanelListener implementation
	////
	public void listSizeChanged(int size) {
		// For example, size 1 gives "List of 1 element", while 0 or 3 give "elements".
		if (size == 1) {
			m_list_label.setText("List of " + size + " element");
		} else {
			m_list_label.setText("List of " + size + " elements");
		}
	}
	
	
	
	@Override
	void updateGeneralButtonVisibility() {
		updateExpansionComponentsVisibility();
		((ValueListPanel) m_details_component)
			.updateGeneralButtonVisibility();
	}
	
	
	
	@Override
	void dumpSelectionStates(String a_parent_path) {
		if (m_selection_state == UNSELECTED) return;
		// For example, "root" becomes "root.LIST" for this field and its elements.
		String path = a_parent_path + ".LIST";
		System.out.println(path + "   : " + m_selection_state);
		((ValueListPanel) m_details_component).dumpSelectionStates(path);
	}
	
	
	@Override
	protected void setSubControllersSelected(boolean a_is_selected) {
		((ValueListPanel) m_details_component).setSelected(a_is_selected);
	}
	
	
	/**
	 * Sets the current selection state to the new value, and notifies the
	 * parent, so that it can propagate the change further up the hierarchy.
	 *
	 * @param a_new_state new selection state
	 */
	void selectionChanged(byte a_old_state, byte a_new_state) {
		// The state is stored before the parent is told, so the parent sees the new value if it
		// reads this controller.
		m_selection_state = a_new_state;
		getParentController().subSelectionChanged(
			this, a_old_state, a_new_state);
	}
	
	
	/**
	 * Promotes preselected elements of the list panel and takes over the
	 * resulting selection state.
	 */
	public byte promotePreselectedToSelected() {
		// The panel computes the combined state of its elements, and this controller adopts it.
		m_selection_state
			= ((ValueListPanel) m_details_component).promotePreselectedToSelected();
		return m_selection_state;
	}
	
	/**
	 * Adds this controller to the anchor path of the given selection and
	 * copies the selected list elements into it.
	 */
	void copyValueSelection(ValueSelection a_selection) {
		// Only PRESELECTED is accepted; even COMPLETELY_SELECTED (0x03) is rejected.
		if (m_selection_state != PRESELECTED) {
			throw new RuntimeException(
				"INTERNAL ERROR: unexpected selection state");
		}
		// This controller joins the anchor path before the panel copies its elements, so the copy
		// is placed under it.
		a_selection.addFieldControllerToAnchorPath(this);
		((ValueListPanel) m_details_component).copyValueSelection(a_selection);
	}
	
	
	
	@Override
	Value getCopyOfValueStructure(boolean a_copy_values) {
		// Mirrors getValue: null for a null value, an empty list when the panel is missing.
		if (m_is_value_null) {
			return null;
		}
		if (m_details_component == null) {
			return new ValueList();
		}
		ValueListPanel value_list_panel
			= (ValueListPanel) m_details_component;
		return value_list_panel.getCopyOfValueList(a_copy_values);
	}
	
	@Override public String toString() {
		return "ValueListPanelController[" + getAttribute().getName() + "]";
	}

}
