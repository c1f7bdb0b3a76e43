package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.DataAccessError;
import de.prineza.yas.db.osp.ImmutableValueError;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.InvalidValueError;
import de.prineza.yas.db.osp.ValueTypeError;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * One attribute row of an attribute list panel: the attribute, its label and filter checkbox, the
 * field controller of its value and the row's selection state. It is the root owner of the data
 * type descriptors of the row and stores the row's value into the instance.
 */
class AttributeDescriptor implements DataTypeDescriptorOwner {

	static boolean s_debug_selection_state = false;

	final AttributeListPanel m_panel;
	final Attribute m_attribute;
	final DataTypeDescriptor m_type_descriptor;
	final ValueFieldController m_field_controller;
	final JLabel m_label;
	final JCheckBox m_checkbox = new JCheckBox("", true);

	// 0 = none, 1 = preselected, 2 = partially selected, 3 = completely selected
	private byte m_selection_state = 0;

	AttributeDescriptor(AttributeListPanel panel, Attribute attribute) {
		m_panel = panel;
		m_attribute = attribute;
		m_label = panel.getInstanceViewPanel().createLabel(attribute.getName() + ":");
		m_label.setToolTipText("Select / deselect attribute");
		m_type_descriptor = new DataTypeDescriptor(this, attribute.getType());
		m_field_controller = m_type_descriptor.createFieldController(panel);
	}

	boolean isSelected() {
		return m_selection_state == 2 || m_selection_state == 3;
	}

	byte getSelectionState() {
		return m_selection_state;
	}

	void setSelectionState(byte selection_state) {
		if (s_debug_selection_state)
			System.out.println("AttributeDescriptor[" + m_attribute.getName() + "]::setSelectionState(" + selection_state + ")");
		m_selection_state = selection_state;
		Color color = InstanceViewPanel.s_selection_colors[selection_state];
		m_label.setOpaque(color != null);
		m_label.setBackground(color);
		m_label.repaint();
	}

	//---< DataTypeDescriptorOwner >---

	/**
	 * Stores the row's value into the instance; a refused value's message is shown in the row's
	 * error label.
	 */
	public void valueChanged(ValueFieldController value_field_controller, boolean propagate_upwards) {
		Instance instance = m_panel.getInstance();
		if (isContextEditable() && instance != null) {
			JLabel error_label = (JLabel) m_field_controller.getErrorMessageComponent();
			try {
				instance.setValueIfDifferent(m_attribute.getName(), m_field_controller.getValue());
				error_label.setVisible(false);
			} catch (InvalidValueError | ValueTypeError | DataAccessError | ImmutableValueError error) {
				error_label.setText("ERROR: " + error.getMessage());
				error_label.setVisible(true);
			}
		}
		if (propagate_upwards) {
			m_panel.revalidate();
			m_panel.repaint();
		}
	}

	public Attribute getAttribute() {
		return m_attribute;
	}

	public InstanceViewPanel getInstanceViewPanel() {
		return m_panel.getInstanceViewPanel();
	}

	public ObjectSpaceEditorComponent getEditorComponent() {
		return m_panel.getEditorComponent();
	}

	public ViewPreferences getViewPreferences() {
		return m_panel.getViewPreferences();
	}

	public MainServiceProvider getMainServiceProvider() {
		return getEditorComponent().getMainServiceProvider();
	}

	public boolean isContextEditable() {
		return m_panel.isEditable() && !m_attribute.isReadonly();
	}
}
