/*
 * Models the boolean data type, whose only property is nullability; it has no sub items, so
 * visiting, iteration and validation stop at this item. Changing nullability sets the change bit,
 * tells the owner on the first change and resets a non-zero validation state to 0. validate always
 * records no errors, reports success and moves straight to state 3.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

public class BooleanType extends DataTypeImplBase
{
	public final static byte PROPERTY_MIN = 1;
	public final static byte PROPERTY_NULLABLE = 1;
	public final static byte PROPERTY_MAX = 1;

	// property names, in the order of the property ids
	private final static String[] s_property_names = new String[] {"nullable"};

	private boolean m_nullable = true;
	private boolean m_alive;
	private byte m_changes;
	private byte m_validation_state;
	private Vector<ValidationError> m_validation_errors;

	
	
	///////////////////////////////////////////////////////////////////////////////////
	// constructor

	public BooleanType(){
		super();
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();
	}
	public BooleanType(ModelItem owner){
		super(owner);
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();
	}
	
	/**
	 * Passing false sets the change bit at construction; the validation state is still 0 then, so
	 * the model is not touched.
	 */
	public BooleanType(ModelItem owner, boolean nullable){
		super(owner);
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();
		setNullable(nullable);
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// resource management
	
	@Override
	public boolean isAlive() {
		return m_alive;
	}
	
	@Override
	public void delete() {
		// The error list becomes null, so validate, resetValidationState and getErrorCount must
		// not be called after delete.
		m_alive = false;
		m_owner = null;
		m_validation_errors.clear();
		m_validation_errors = null;
	}
	

	
	///////////////////////////////////////////////////////////////////////////////////
	// visitor pattern
	
	@Override
	public byte executeVisitor(ModelItemVisitor visitor) {
		// Only result 2 from the visitor is passed up; any other value becomes 0.
		switch (visitor.execute(this)) {
			case 2:
				return 2;
			default:
				return 0;
		}
	}

	
	
	///////////////////////////////////////////////////////////////////////////////////
	// model feature collection
	
	@Override
	public void collectModelFeatures(InformationModelFeatureSet features) {
		// count the boolean type
		features.add("booleanType");
		if (m_nullable) {
			features.add("booleanType.nullable");
		}

		// and add the complete ID
		String of_prefix = null;
		if (m_owner != null) {
			// Same owner prefixes as for arrays: a boolean held by an item of type 33 adds
			// "arrayType.of.booleanType", and one without an owner adds "[].of.booleanType".
			switch (m_owner.getItemType()) {
				case 33:
					of_prefix = "arrayType.of";
					break;
				case 36:
					of_prefix = "listType.of";
					break;
				case 37:
					of_prefix = "setType.of";
					break;
				case 38:
					if (((MapType)m_owner).getKeyType() == this) {
						of_prefix = "mapType.keyOf";
					}
					else if (((MapType)m_owner).getValueType() == this) {
						of_prefix = "mapType.valueOf";
					}
					else {
						// initialization errors
					}
					break;
				case 49:
					of_prefix = "attribute.of";
					break;
				default:
					of_prefix = "["+m_owner.getFullItemID()+"]" + "." + "of";
					break;
			}
			
			if (of_prefix != null) {
				features.add(of_prefix + "." + "booleanType");
			}
		}
		else {
			// backup of_prefix
			features.add("[]" + "." + "of" + "." + "booleanType");
		}
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// data type interface
	
	@Override
	public int getItemType() {
		// equals and isSubTypeOf cast to BooleanType after matching ITEM_TYPE_BOOLEAN against
		// getItemType, so the two must agree.
		return 1;
	}

	@Override
	public long getItemProfile() {
		return 2L;
	}

	@Override
	public String getLocalItemID() {
		return "boolean";
	}

	@Override
	public boolean isNullable() {
		return m_nullable;
	}

	@Override
	public void setNullable(boolean nullable) {
		if (m_nullable == nullable) {
			return;
		}
		m_nullable = nullable;
		markChanged(PROPERTY_NULLABLE);
	}

	@Override
	public boolean equals(DataType to) {
		// The argument is resolved to its effective type; two boolean types are equal when their
		// nullability matches.
		DataType eff_to = UtilityFunctions.getEffectiveType(to);
		if (this == eff_to) {
			return true;
		}
		if (eff_to.getItemType() != ITEM_TYPE_BOOLEAN) {
			return false;
		}

		if (((BooleanType)eff_to).m_nullable != m_nullable) {
			return false;
		}
		return true;
	}

	/**
	 * A non-nullable boolean is a subtype of a nullable one, but not the reverse:
	 * boolean[not_null] to boolean holds, boolean to boolean[not_null] does not.
	 */
	@Override
	public boolean isSubTypeOf(DataType sup) {
		DataType eff_sup = UtilityFunctions.getEffectiveType(sup);
		if (this == eff_sup) {
			return true;
		}
		if (eff_sup.getItemType() != ITEM_TYPE_BOOLEAN) {
			return false;
		}

		// this lacks nullability is ok, otherwise it must match exactly
		if (((BooleanType)eff_sup).m_nullable == false && m_nullable) {
			return false;
		}
		return true;
	}
	
	

	///////////////////////////////////////////////////////////////////////////////////
	// main model item interface

	@Override
	public boolean isPropertyChanged(byte property_index) {
		return false;
	}

	@Override
	public String getPropertyName(byte property_index) {
		return s_property_names[property_index - PROPERTY_MIN];
	}
	
	@Override
	public void subItemChanged(ModelItem item) {
		// no sub items
	}
	
	private void markChanged(byte property_index) {
		// The owner is told only when the first change bit is set; any change made while the
		// validation state is non-zero flags the model and resets the state to 0.
		short cur_changes = m_changes;
		m_changes |= 1 << (property_index - 1);
		if ((cur_changes == 0) && (m_changes != 0) && (m_owner != null)) {
			m_owner.subItemChanged(this);
		}
		if (m_validation_state != 0) {
			getModel().setModifiedSinceLastValidation();
			setValidationState((byte) 0);
		}
	}
	
	@Override
	public void clearChangedState() {
	}
	
	@Override
	public boolean isChanged(boolean type_changes_only) {
		return m_changes != 0;
	}

	@Override
	public Iterable<ValidationError> getValidationErrors() {
		return m_validation_errors;
	}

	@Override
	public byte getValidationState() {
		return m_validation_state;
	}

	@Override
	public void resetValidationState(boolean root_only) {
		if (m_validation_state != 0) {
			setValidationState((byte) 0);
		}
		m_validation_errors.clear();
	}

	@Override
	public void validationStateChanged(ModelItem sub_item) {
		// no sub items
	}
	
	private void setValidationState(byte new_state) {
		// The owner is notified only when state 3 is entered from 2 or left.
		boolean root_state_changed = ((m_validation_state == 2) && (new_state == 3))
									|| ((m_validation_state == 3) && (new_state != 3));
		m_validation_state = new_state;
		if ((root_state_changed) && (m_owner != null)) {
			m_owner.validationStateChanged(this);
		}
	}

	@Override
	public boolean validate(ValidationReport report) {
		boolean is_validated = true;
		
		m_validation_errors.clear();		
		// is_validated never turns false here, so every call ends in state 3 with a code-0 entry
		// in the report.
		setValidationState(is_validated ? (byte) 3 : (byte) 1);
		report.addEntry(this, 0, null);
		
		return true;
	}
	
	@Override
	public int getErrorCount(boolean sub_tree_only) {
		return m_validation_errors.size();
	}


	
	///////////////////////////////////////////////////////////////////////////////////
	// object protocol override
	
	@Override
	public String toString() {
		// Serialises as "boolean", or as "boolean[not_null]" when not nullable; the trailing comma
		// of the option list is cut before the closing bracket is added.
		String ser = "boolean";
		if (!m_nullable) {
			ser += "[";
			if (!m_nullable) {
				ser += "not_null,";
			}
			ser = ser.substring(0, ser.length() - 1);
			ser += "]";
		}
		return ser;
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// iteration - an atomic type has no children when iterating
	
	@Override
	public ModelItem getPreviousModelItem(ModelItem from_item) {
		// Backward iteration always stays at this item, whatever from_item is.
		return this;
	}

	@Override
	public ModelItem getNextModelItem(ModelItem from_item) {
		// Forward iteration continues with the owner's next item after this one, or ends with null
		// when there is no owner.
		return (m_owner == null) ? null : m_owner.getNextModelItem(this);
	}
}
