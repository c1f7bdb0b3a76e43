package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.StringType;
import de.prineza.yas.main.api.MainServiceProvider;

/**
 * Describes the data type of a value field and creates its field controller. Element, key and
 * value types of collections have the descriptor of the collection as owner; the root owner is
 * the attribute's descriptor, to which the services are forwarded.
 */
class DataTypeDescriptor implements DataTypeDescriptorOwner {

	/**
	 * Receives every forwarded service call; for an element, key or value type this is the
	 * enclosing collection's descriptor.
	 */
	private final DataTypeDescriptorOwner m_owner;
	private final DataType m_type;

	DataTypeDescriptor(DataTypeDescriptorOwner owner, DataType type) {
		m_owner = owner;
		m_type = type;
	}

	DataType getDataType() {
		return m_type;
	}

	/**
	 * Creates the field controller that shows and edits a value of this data type.
	 */
	ValueFieldController createFieldController(ParentValueFieldController parent) {
		// A type code without a case here falls to the unsupported controller, so a new data type
		// shows as unsupported until it is listed.
		switch (m_type.getType()) {
		case 4:
		case 5:
			return new TextualValueFieldController(parent, this);
		case 6:
			// The cast expects every type with code 6 to be a StringType; any other class with
			// that code throws ClassCastException here.
			if (((StringType) m_type).isMultiline())
				return new MultilineTextualValueFieldController(parent, this);
			return new TextualValueFieldController(parent, this);
		case 3:
		case 7:
		case 16:
		case 17:
			return new EnumerableValueFieldController(parent, this);
		case 18:
		case 19:
			return new ValueStructurePanelController(parent, this);
		case 36:
			return new ValueListPanelController(parent, this);
		case 37:
			return new ValueSetPanelController(parent, this);
		case 38:
			return new ValueMapPanelController(parent, this);
		default:
			return new UnsupportedFieldController(parent, this);
		}
	}

	//---< DataTypeDescriptorOwner >---

	public void valueChanged(ValueFieldController value_field_controller, boolean propagate_upwards) {
		// Passed up the owner chain until the attribute's descriptor handles it.
		m_owner.valueChanged(value_field_controller, propagate_upwards);
	}

	public Attribute getAttribute() {
		return m_owner.getAttribute();
	}

	public InstanceViewPanel getInstanceViewPanel() {
		return m_owner.getInstanceViewPanel();
	}

	public ObjectSpaceEditorComponent getEditorComponent() {
		return m_owner.getEditorComponent();
	}

	public ViewPreferences getViewPreferences() {
		return m_owner.getViewPreferences();
	}

	public MainServiceProvider getMainServiceProvider() {
		return m_owner.getMainServiceProvider();
	}

	public boolean isContextEditable() {
		return m_owner.isContextEditable();
	}
}
