/*
 * Models an array data type in the information model: a nullable flag, an ordered list of
 * dimension sizes and an optional element type that the array holds and recurses into. Every
 * property setter goes through markChanged, which sets one bit per property in m_changes and
 * notifies the owner on the first change. For the array's own properties it also drops a non-zero
 * validation state back to 0 and flags the model as modified. Validation sets state 1 when the
 * array's own checks fail or 2 when they pass, and 3 once the element type also validates. Later
 * state changes of the element type come back through validationStateChanged. Name lookups,
 * feature collection, visitors and iteration pass down to the element type or up to the owner.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

public class ArrayType extends DataTypeImplBase implements DataType, NamedTypeProvider
{
	/**
	 * Property ids run from PROPERTY_MIN to PROPERTY_MAX; id n uses bit n-1 of m_changes and entry
	 * n-1 of s_property_names, so both must grow together with PROPERTY_MAX.
	 */
	public final static byte PROPERTY_MIN = 1;
	public final static byte PROPERTY_NULLABLE = 1;
	public final static byte PROPERTY_TYPE_EXPRESSION = 2;
	public final static byte PROPERTY_DIMENSIONS = 3;
	public final static byte PROPERTY_SUB_ITEM_PROPERTIES = 4;
	public final static byte PROPERTY_MAX = 4;

	// property names, in the order of the property ids
	private final static String[] s_property_names = new String[] {"nullable", "type expression", "dimensions", "sub item properties"};

	/**
	 * Arrays are nullable unless setNullable is given false; the constructors without a nullable
	 * argument keep this default.
	 */
	private boolean				m_nullable = true;
	private DataType			m_element_type;
	private Vector<Integer>		m_dimensions;
	private boolean				m_alive;
	/**
	 * Bit set of changed properties, one bit (id - 1) per property id; reset by clearChangedState.
	 */
	private byte				m_changes;
	/**
	 * Validation state as set in this class: 0 after construction or an invalidating change, 1
	 * when the array's own checks failed, 2 when they passed, 3 when the element type passed too.
	 */
	private byte				m_validation_state;
	private Vector<ValidationError>
								m_validation_errors;

	
	
	///////////////////////////////////////////////////////////////////////////////////
	// constructor
	
	public ArrayType(NamedTypeProvider owning_named_type_provider) {
		super(owning_named_type_provider);
		m_dimensions = new Vector<Integer>();
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();
	}
	
	/**
	 * The setters run after the fields are initialised, so a non-empty dimension list or a
	 * non-null element type sets its change bit at construction; the validation state is still 0,
	 * so markChanged does not reach getModel() here.
	 */
	public ArrayType(NamedTypeProvider owning_named_type_provider, Vector<Integer> dimensions, DataType element_type) {
		super(owning_named_type_provider);
		m_dimensions = new Vector<Integer>();
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();
		setDimensions(dimensions);
		setElementType(element_type);
	}
	
	public ArrayType(NamedTypeProvider owning_named_type_provider, boolean nullable, Vector<Integer> dimensions, DataType element_type) {
		super(owning_named_type_provider);
		m_dimensions = new Vector<Integer>();
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();
		setNullable(nullable);
		setDimensions(dimensions);
		setElementType(element_type);
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// resource management
	
	@Override
	public boolean isAlive() {
		return m_alive;
	}
	
	/**
	 * The element type is deleted together with the array; m_validation_errors becomes null, so
	 * validate, resetValidationState and getErrorCount must not be called after delete.
	 */
	@Override
	public void delete() {
		m_alive = false;
		if (m_element_type != null) {
			m_element_type.delete();
			m_element_type = null;
		}
		m_owner = null;
		m_validation_errors.clear();
		m_validation_errors = null;
	}
	

		
	///////////////////////////////////////////////////////////////////////////////////
	// search functions provided to sub items (overridables called by children)
	
	@Override
	public NamedType getNamedType(String name) {
		// pass the request upwards to the owner
		NamedTypeProvider ownerProvider = (NamedTypeProvider)(Object)m_owner;
		// The owner is cast without a check, so it must be set and must implement
		// NamedTypeProvider.
		return ownerProvider.getNamedType(name);
	}
	
	@Override
	public NamedModelItem getNamedModelItem(String name) {
		// Same pass-up as getNamedType; the owner must implement NamedModelItemProvider.
		NamedModelItemProvider ownerProvider = (NamedModelItemProvider)(Object)m_owner;
		return ownerProvider.getNamedModelItem(name);
	}
	
	/**
	 * Walks up the logical owners: an owner whose profile has bit 8 set is returned as the scope,
	 * and any other owner is asked in turn, so the result is the nearest such scope or null.
	 */
	@Override
	public NamespaceScope getParentNamespaceScope() {
		ModelItem logicalItemOwner = getLogicalItemOwner();
		if (logicalItemOwner == null) {
			return null;
		}
		// profile bit of namespace scopes
		if (logicalItemOwner.testItemProfileAnyOf(8L)) {
			return (NamespaceScope)(Object)logicalItemOwner;
		}
		else {
			NamedTypeProvider ownerProvider = (NamedTypeProvider)(Object)logicalItemOwner;
			return ownerProvider.getParentNamespaceScope();
		}
	}
	
	/**
	 * Only the element type can hold named type references; an array without one has nothing to
	 * resolve.
	 */
	public void resolveNamedTypeReferences() {
		if (m_element_type != null) {
			ModelItemUtil.resolveNamedTypeReferences(m_element_type);
		}
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// model feature collection
	
	@Override
	public void collectModelFeatures(InformationModelFeatureSet features) {
		// count the array type
		features.add("arrayType");
		if (m_nullable) {
			features.add("arrayType.nullable");
		}
		
		// count the dimensionality of the array
		if (m_dimensions.size() == 1) {
			features.add("arrayType.onedimensional");
		}
		else if (m_dimensions.size() == 2) {
			features.add("arrayType.twodimensional");

		}
		else if (m_dimensions.size() > 2) {
			features.add("arrayType.multidimensional");
		}
		else {
			// array without dimensions - violates the definition
		}
		
		// and add the complete ID
		String of_prefix = null;
		if (m_owner != null) {
			// The prefix depends on the owner's item type; a MapType owner is told apart by
			// whether this array is its key or its value type, and when it is neither, no owner
			// feature is added. Example: an array held by another array (item type 33) adds
			// "arrayType.of.arrayType", and an unmatched owner adds "[<full id>].of.arrayType".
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
				features.add(of_prefix + "." + "arrayType");
			}
		}
		else {
			// backup of_prefix
			features.add("[]" + "." + "of" + "." + "arrayType");
		}
		
		// count the element type too
		if (m_element_type != null) {
			// Recursing lets the element type add its own features to the same set.
			m_element_type.collectModelFeatures(features);
		}
	}
	


	///////////////////////////////////////////////////////////////////////////////////
	// visitor pattern
	
	@Override
	public byte executeVisitor(ModelItemVisitor visitor) {
		// A visitor result of 0 lets the element type be visited next; any result other than 2,
		// from either call, is returned as 0, so only 2 is passed up.
		byte val = visitor.execute(this);
		if ((val == 0) && (m_element_type != null)) {
			val = m_element_type.executeVisitor(visitor);
		}
		if (val == 2) {
			return val;
		}
		else {
			return 0;
		}
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////
	// data type interface

	@Override
	public int getItemType() {
		// equals and isSubTypeOf cast to ArrayType after matching ITEM_TYPE_ARRAY against
		// getItemType, so that constant and this value must agree.
		return 33;
	}

	@Override
	public long getItemProfile() {
		return 50L;
	}

	@Override
	public String getLocalItemID() {
		return "array";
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
	
	public DataType getElementType() {
		return m_element_type;
	}
	
	public void setElementType(DataType element_type) {
		// Skips both when both are null and when the new type equals the current one by
		// DataType.equals, so an equivalent replacement keeps the old instance and sets no change
		// bit.
		if (((m_element_type == null) && (element_type == null)) || ((m_element_type != null) && (element_type != null) && m_element_type.equals(element_type))) {
			return;
		}
		m_element_type = element_type;
		markChanged(PROPERTY_TYPE_EXPRESSION);
	}
	
	public Vector<Integer> getDimensions() {
		// Returns a copy, so the dimensions change only through setDimensions, setDimension or
		// addDimension, which keep the change tracking.
		return new Vector<Integer>(m_dimensions);
	}
	
	public void setDimensions(Vector<Integer> dimensions) {
		// Compares with Vector.equals, element by element on the Integer sizes; the argument is
		// copied, so later edits to the caller's vector do not reach this array.
		if (((m_dimensions == null) && (dimensions == null)) || ((m_dimensions != null) && (dimensions != null) && (m_dimensions.equals(dimensions)))) {
			return;
		}
		m_dimensions = new Vector<Integer>(dimensions);
		markChanged(PROPERTY_DIMENSIONS);
	}
	
	public int getDimensionCount() {
		return m_dimensions.size();
	}
	
	/**
	 * The index must lie in 0..getDimensionCount()-1; with dimensions [3, 4], getDimension(1)
	 * returns 4 and getDimension(2) throws IllegalArgumentException.
	 */
	public int getDimension(int index) {
		if ((index < 0) || (index >= m_dimensions.size())) {
			throw new IllegalArgumentException("Invalid dimension index " + index + " for the array type at hand");
		}
		else {
			return m_dimensions.get(index).intValue();
		}
	}
	
	/**
	 * Only replaces an existing dimension; a bad index or a size below 1 throws before anything
	 * changes.
	 */
	public void setDimension(int index, int size) {
		if ((index < 0) || (index >= m_dimensions.size())) {
			throw new IllegalArgumentException("Invalid dimension index " + index + " for the array type at hand");
		}
		else if (size < 1) {
			throw new IllegalArgumentException("Invalid size " + size + " of array dimension");
		}
		else {
			// Both setDimension and addDimension call markChanged, so these edits set the change
			// bits and reset the validation state.
			m_dimensions.set(index, size);
			markChanged(PROPERTY_DIMENSIONS);
		}
	}
	
	public void addDimension(int size) {
		if (size < 1) {
			throw new IllegalArgumentException("Invalid size " + size + " of array dimension");
		}
		m_dimensions.add(size);
		markChanged(PROPERTY_DIMENSIONS);
	}
	
	@Override
	public boolean equals(DataType to) {
		// The argument is resolved to its effective type first; a null result makes the comparison
		// false.
		DataType eff_to = UtilityFunctions.getEffectiveType(to);
		if (eff_to == null) {
			return false;
		}
		
		// identity is equivalency
		if (this == eff_to) {
			return true;
		}
		
		// otherwise we need to be an array type
		if (eff_to.getItemType() != ITEM_TYPE_ARRAY) {
			return false;
		}
		
		// compare dimensions
		ArrayType array_to = (ArrayType)eff_to;
		// Returns false when exactly one side's dimension list is null.
		if (((m_dimensions == null) || (array_to.m_dimensions == null)) && (m_dimensions != array_to.m_dimensions)) {
			return false;
		}
		if (m_dimensions.size() != array_to.m_dimensions.size()) {
			return false;
		}
		for (int i = 0; i < m_dimensions.size(); i++) {
			if (m_dimensions.get(i).intValue() != array_to.m_dimensions.get(i).intValue()) {
				return false;
			}
		}
		
		// compare element types
		if (((m_element_type == null) || (array_to.m_element_type == null)) && (m_element_type != array_to.m_element_type)) {
			return false;
		}
		if ((m_element_type != null) && (!m_element_type.equals(array_to.m_element_type))) {
			return false;
		}
		
		// everything equal
		return true;
	}
	
	@Override
	public boolean isSubTypeOf(DataType sup) {
		DataType eff_sup = UtilityFunctions.getEffectiveType(sup);
		if (eff_sup == null) {
			return false;
		}
		
		// identity is equivalency
		if (this == eff_sup) {
			return true;
		}
		
		// an array type is only a sub type of other array types with the same dimensionality
		// and a supertype of the element type
		if (eff_sup.getItemType() != ITEM_TYPE_ARRAY) {
			return false;
		}
		
		// incompletely defined array types have no sub type relation
		ArrayType array_sup = (ArrayType)eff_sup;
		if ((m_dimensions == null) || (m_element_type == null) || (array_sup.m_dimensions == null) || (array_sup.m_element_type == null)) {
			return false;
		}
		
		// need same dimensionality
		if (m_dimensions.size() != array_sup.m_dimensions.size()) {
			return false;
		}
		
		// every dimension must be smaller or equal
		for (int i = 0; i < m_dimensions.size(); i++) {
			if (m_dimensions.get(i) > array_sup.m_dimensions.get(i)) {
				return false;
			}
		}
		
		// test the element type subtype relation
		if ((m_element_type != null) && (!m_element_type.isSubTypeOf(array_sup.m_element_type))) {
			return false;
		}
		
		// all conditions met
		return true;
	}
	
	

	///////////////////////////////////////////////////////////////////////////////////
	// main model item interface

	@Override
	public boolean isPropertyChanged(byte property_index) {
		// Ids outside PROPERTY_MIN..PROPERTY_MAX give false; id n tests bit n-1, so
		// PROPERTY_DIMENSIONS (3) tests mask 4.
		if ((property_index >= PROPERTY_MIN) && (property_index <= PROPERTY_MAX)) {
			return (m_changes & (1 << (property_index - 1))) != 0;
		}
		return false;
	}
	
	/**
	 * Only the type expression has a sub tree: with an element type present, any change inside it
	 * counts; without one, only this array's own bit for that property is tested.
	 */
	public boolean isPropertySubTreeChanged(byte property_index) {
		switch (property_index) {
			case PROPERTY_TYPE_EXPRESSION:
				if (m_element_type == null) {
					return isPropertyChanged(property_index);
				}
				else {
					return m_element_type.isChanged(true);
				}
			default:
				return false;
		}
	}
	
	@Override
	public String getPropertyName(byte property_index) {
		// Indexes by id minus PROPERTY_MIN, so an id outside 1..4 throws
		// ArrayIndexOutOfBoundsException.
		return s_property_names[property_index - PROPERTY_MIN];
	}
	
	@Override
	public void subItemChanged(ModelItem sub_item) {
		// Sub item changes use PROPERTY_SUB_ITEM_PROPERTIES, which markChanged keeps from
		// resetting this array's validation state.
		markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
	}
	
	private void markChanged(byte property_index) {
		// The owner is notified only on the step from no change bits to some, so repeated edits
		// before clearChangedState send a single subItemChanged upward.
		short cur_changes = m_changes;
		m_changes |= (1 << (property_index - 1));
		if ((cur_changes == 0) && (m_changes != 0) && (m_owner != null)) {
			m_owner.subItemChanged(this);
		}
		
		// changing a property that is not the sub item representation of an array
		// type can affect the validation state.
		if ((property_index != PROPERTY_SUB_ITEM_PROPERTIES) && (m_validation_state != 0)) {
			// getModel() is reached only when the state is non-zero, which keeps setter calls made
			// during construction away from the model.
			getModel().setModifiedSinceLastValidation();
			setValidationState((byte) 0);
		}
	}
	
	@Override
	public void clearChangedState() {
		// Does not recurse into the element type.
		m_changes = 0;
	}
	
	@Override
	public boolean isChanged(boolean sub_tree_changes_only) {
		if (sub_tree_changes_only) {
			return m_changes != 0 || ((m_element_type != null) && (m_element_type.isChanged(true)));
		}
		else {
			return m_changes != 0;
		}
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
	public void resetValidationState(boolean sub_tree_reset) {
		if (m_validation_state != 0) {
			setValidationState((byte) 0);
		}
		m_validation_errors.clear();
		if (sub_tree_reset && (m_element_type != null)) {
			m_element_type.resetValidationState(true);
		}
	}

	@Override
	public void validationStateChanged(ModelItem sub_item) {
		if (sub_item != m_element_type) {
			return;
		}
		if (m_validation_state == 3) {
			if (sub_item.getValidationState() != 3) {
				// if one of the sub items looses the validation state the entire array type looses
				// its validation state. a root validation state would not be affected.
				setValidationState((byte) 2);
			}
		}
		else if (m_validation_state == 2) {
			if (sub_item.getValidationState() == 3) {
				// the array type itself is valid and now its element type is too
				setValidationState((byte) 3);
			}
		}
	}
	
	private void setValidationState(byte new_state) {
		// The owner hears only when state 3 is entered from 2 or left: 2 to 3 and 3 to 0 notify,
		// while 1 to 2 and 0 to 1 do not.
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
		if (m_dimensions.size() == 0) {
			ValidationError val_error = new ValidationError(this, 5, "Dimensions of array type not defined", (byte) 3);
			m_validation_errors.add(val_error);
			report.addEntry(val_error);
			is_validated = false;
		}
		if (m_element_type == null) {
			ValidationError val_error = new ValidationError(this, 6, "Element type of array type not defined", (byte) 2);
			m_validation_errors.add(val_error);
			report.addEntry(val_error);
			is_validated = false;
		}
		
		// The own result sets state 2 here; state 3 follows once the element type validates too.
		setValidationState(is_validated ? (byte) 2 : (byte) 1);
		if (is_validated) {
			// The code-0 entry is added only when the array's own checks pass.
			report.addEntry(this, 0, null);
		}
		
		if (m_element_type != null) {
			// The element type is validated even after own errors, so its errors reach the report
			// too; the &= keeps false once it is set.
			is_validated &= m_element_type.validate(report);
		}
		if (is_validated) {
			setValidationState((byte) 3);
		}
		return is_validated;
	}
	
	@Override
	public int getErrorCount(boolean sub_tree_errors) {
		int count = m_validation_errors.size();
		if (sub_tree_errors) {
			if (m_element_type != null) {
				count += m_element_type.getErrorCount(true);
			}
		}
		return count;
	}
	
	@Override
	public ModelItem getPreviousModelItem(ModelItem from_item) {
		if (from_item == null) {
			return (m_element_type != null) ? m_element_type.getPreviousModelItem(null) : this;
		} else {
			// coming back from the element type
			return this;
		}
	}

	@Override
	public ModelItem getNextModelItem(ModelItem from_item) {
		if (m_owner == null) {
			if (m_element_type == null) {
				return null;
			} else if (from_item == null) {
				return m_element_type;
			} else {
				return null;
			}
		} else if (m_element_type == null) {
			return m_owner.getNextModelItem(this);
		} else if (from_item == null) {
			return m_element_type;
		} else {
			return m_owner.getNextModelItem(this);
		}
	}
	
}
