package de.prineza.yas.db.im;

import java.util.Vector;

/**
 * MapType
 */
public class MapType extends DataTypeImplBase implements DataType, NamedTypeProvider {

	// Properties
	public final static byte
		PROPERTY_NULLABLE = (byte) 1,
		PROPERTY_KEY_TYPE_EXPRESSION = (byte) 2,
		PROPERTY_VALUE_TYPE_EXPRESSION = (byte) 3,
		PROPERTY_SUB_ITEM_PROPERTIES = (byte) 4;

	// Min Property Index
	public final static byte PROPERTY_MIN = PROPERTY_NULLABLE;

	// Max Property Index
	public final static byte PROPERTY_MAX = PROPERTY_SUB_ITEM_PROPERTIES;

	// Property Names
	private final static String[] s_property_names = {
		"nullable",
		"key type expression",
		"value type expression",
		"sub item properties"
	};

	// Key Type (Expression)
	private DataType m_key_type;

	// Value Type (Expression)
	private DataType m_value_type;

	// Nullable
	private boolean m_nullable = true;

	// Garbage Collection
	private boolean m_alive = true;

	// Changes
	private byte m_changes = 0;

	// Validation State
	private byte m_validation_state = VALIDATION_NONE;

	// Validation Error List
	private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();

	/**
	 * Constructs a MapType instance.
	 */
	public MapType(NamedTypeProvider owner) {
		super(owner);
	}

	/**
	 * Constructs a MapType instance.
	 * @param owner  Parent namespace or class associated with thismodel item.
	 * @param key_type  Key type.
	 * @param value_type  Value type.
	 */
	public MapType(NamedTypeProvider owner, DataType key_type, DataType value_type) {
		super(owner);
		setKeyType(key_type);
		setValueType(value_type);
	}

	/**
	 * Constructs a MapType instance.
	 * @param owner  Parent namespace or class associated with this model item.
	 * @param nullable  Flag indicating whether this is a nullable map type.
	 * @param key_type  Key type.
	 * @param value_type  Value type.
	 */
	public MapType(NamedTypeProvider owner, boolean nullable, DataType key_type, DataType value_type) {
		super(owner);
		setNullable(nullable);
		setKeyType(key_type);
		setValueType(value_type);
	}

	/**
	 * Returns the model item previous to a child model item of map type.
	 * @param item  Child item (may be null).
	 * @return The previous model item (or null).
	 */
	public ModelItem getPreviousModelItem(ModelItem item) {
		// With no item given, the walk starts from the last child, so the value type's deepest
		// item comes before the key type's, and this map is returned when neither exists.
		if (item == null) {
			if (m_value_type != null) {
				return m_value_type.getPreviousModelItem(null);
			}
			else if (m_key_type != null) {
				return m_key_type.getPreviousModelItem(null);
			}
			return this;
		}
		else if (item == m_value_type) {
			// Stepping back from the value type lands in the key type's subtree, or on this map
			// when there is no key type.
			return (m_key_type != null ? m_key_type.getPreviousModelItem(null) : this);
		}
		else {
			// Any other item, including the key type, steps back to the map itself.
			return this;
		}
	}

	/**
	 * Returns the model item subsequent to a child model item of map type.
	 * @param item  Child item (may be null).
	 * @return The next model item (or null).
	 */
	public ModelItem getNextModelItem(ModelItem item) {
		// The order runs map, key type, value type, then whatever the owner places after this map;
		// a null item asks for the first child.
		if (item == null) {
			if (m_key_type != null) {
				return m_key_type;
			}
			else if (m_value_type != null) {
				return m_value_type;
			}
			else if (m_owner != null) {
				return m_owner.getNextModelItem(this);
			}
			else {
				return null;
			}
		}
		else if (item == m_key_type) {
			if (m_value_type != null) {
				return m_value_type;
			}
			else if (m_owner != null) {
				return m_owner.getNextModelItem(this);
			}
			return null;
		}
		else if (m_owner != null) {
			return m_owner.getNextModelItem(this);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the type of this model item.
	 * @return  Item type ID (see constants ITEM_TYPE_*).
	 */
	public int getItemType() {
		return ITEM_TYPE_MAP;
	}

	/**
	 * Returns the profile of this model item.
	 * @return  Item profile.
	 */
	public long getItemProfile() {
		return IS_DATA_TYPE | IS_COMPLEX_DATA_TYPE | IS_NAMED_TYPE_PROVIDER;
	}

	/**
	 * Returns the logical ID of this model item.
	 * @return  Logical model item ID (map).
	 */
	public String getLocalItemID() {
		return "map";
	}

	/**
	 * Returns a boolean value indicating whether this is a nullable map type.
	 * @return True if this is a nullable map type, else false.
	 */
	public boolean isNullable() {
		return m_nullable;
	}

	/**
	 * Set property nullable.
	 * @param b  Value for property 'nullable'.
	 */
	public void setNullable(boolean b) {
		if (m_nullable == b) return;
		m_nullable = b;
		markChanged(PROPERTY_NULLABLE);
	}

	/**
	 * Returns the key type.
	 * @return Data type for items of the key type.
	 */
	public DataType getKeyType() {
		return m_key_type;
	}

	/**
	 * Set the key type.
	 * @param key_type  Key type.
	 */
	public void setKeyType(DataType key_type) {
		// Setting an equal type (by equals(DataType), not identity) is a no-op, so no change flag
		// is set and validation is not reset.
		if ((m_key_type == null && key_type == null) || (m_key_type != null && key_type != null && m_key_type.equals(key_type))) {
			return;
		}
		m_key_type = key_type;
		markChanged(PROPERTY_KEY_TYPE_EXPRESSION);
	}

	/**
	 * Returns the value type.
	 * @return Data type for items of the value type.
	 */
	public DataType getValueType() {
		return m_value_type;
	}

	/**
	 * Set the value type.
	 * @param value_type  Value type.
	 */
	public void setValueType(DataType value_type) {
		if ((m_value_type == null && value_type == null) || (m_value_type != null && value_type != null && m_value_type.equals(value_type))) {
			return;
		}
		m_value_type = value_type;
		markChanged(PROPERTY_VALUE_TYPE_EXPRESSION);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// DataTypeImplBase
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Compares this data type against a given data type for equality.
	 * @param data_type  Given data type.
	 * @return True if the data types are equal, else false.
	 */
	public boolean equals(DataType data_type) {

		// Get the effective type.
		data_type = UtilityFunctions.getEffectiveType(data_type);
		if (data_type == null) return false;
		if (this == data_type) return true;
		if (data_type.getItemType() != ITEM_TYPE_MAP) return false;

		// Compare data types.
		MapType map_type = (MapType) data_type;
		// Both sides must be non-null or both null; a null on only one side makes the types
		// unequal.
		if (!((m_key_type != null && map_type.m_key_type != null) || m_key_type == map_type.m_key_type)) return false;
		if (m_key_type != null && !m_key_type.equals(map_type.m_key_type)) return false;
		if (!((m_value_type != null && map_type.m_value_type != null) || m_value_type == map_type.m_value_type)) return false;
		if (m_value_type != null && !m_value_type.equals(map_type.m_value_type)) return false;
		return true;
	}

	/**
	 * Checks whether this data type is a sub-type of a given data type.
	 * @param data_type  Given data type.
	 * @return True if this is a subtype of the given data type, else false.
	 */
	public boolean isSubTypeOf(DataType data_type) {

		// Get the effective type.
		data_type = UtilityFunctions.getEffectiveType(data_type);
		if (data_type == null) return false;
		if (this == data_type) return true;
		if (data_type.getItemType() != ITEM_TYPE_MAP) return false;

		// Check sub item types.
		MapType map_type = (MapType) data_type;
		// As in equals, a key or value type missing on one side only rules out the subtype
		// relation, and both missing counts as a match.
		if (!((m_key_type != null && map_type.m_key_type != null) || m_key_type == map_type.m_key_type)) return false;
		if (m_key_type != null && !m_key_type.isSubTypeOf(map_type.m_key_type)) return false;
		if (!((m_value_type != null && map_type.m_value_type != null) || m_value_type == map_type.m_value_type)) return false;
		if (m_value_type != null && !m_value_type.isSubTypeOf(map_type.m_value_type)) return false;
		return true;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// NamedTypeProvider
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Returns a named type visible to this named type provider.
	 * @param name  Name of the type to resolve.
	 * @return The named type (or null).
	 */
	public NamedType getNamedType(String name) {
		// The owner must also be a NamedTypeProvider, or this cast throws ClassCastException.
		return ((NamedTypeProvider) m_owner).getNamedType(name);
	}

	/**
	 * Returns a named mode litem visible to this named type provider.
	 * @param name  Name of the model item to resolve.
	 * @return The named model item (or null).
	 */
	public NamedModelItem getNamedModelItem(String name) {
		return ((NamedModelItemProvider) m_owner).getNamedModelItem(name);
	}

	/**
	 * Returns the enclosing namespace scope (namespace or class).
	 * @return The enclosing namespace scope (or null).
	 */
	public NamespaceScope getParentNamespaceScope() {
		// The logical owner skips a namespace in favour of the information model, so the walk
		// stops at the first namespace scope found upward.
		ModelItem owner = getLogicalItemOwner();
		if (owner == null) return null;
		if (owner.testItemProfileAnyOf(IS_NAMESPACE_SCOPE)) return (NamespaceScope) owner;
		// Every owner that is not a namespace scope is assumed to provide named types; another
		// kind would fail the cast.
		return ((NamedTypeProvider) owner).getParentNamespaceScope();
	}

	/**
	 * Resolves all named type references within this model item.
	 */
	public void resolveNamedTypeReferences() {
		ModelItemUtil.resolveNamedTypeReferences(m_key_type);
		ModelItemUtil.resolveNamedTypeReferences(m_value_type);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Methods derived from class ModelItem.
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks whether this model item is alive.
	 * @return True if the model item is alive, else false.
	 */
	public boolean isAlive() {
		return m_alive;
	}

	/**
	 * Deletes all references to this model item.
	 */
	public void delete() {

		// Set the garbage collection flag.
		m_alive = false;

		// Delete key type.
		if (m_key_type != null) {
			// Children are deleted along with this map, so they must not be shared with another
			// item.
			m_key_type.delete();
			m_key_type = null;
		}

		// Delete value type.
		if (m_value_type != null) {
			m_value_type.delete();
			m_value_type = null;
		}

		// Clear parent reference, errors and warnings.
		m_owner = null;
		// After delete the error list is null; calling getValidationErrors, validate or
		// resetValidationState then returns null or throws.
		m_validation_errors.clear();
		m_validation_errors = null;
	}

	/**
	 * Returns the name of a property.
	 * @return Property name.
	 */
	public String getPropertyName(byte property_type) {
		// Property IDs start at 1 but the name array at 0, so the ID is shifted down by one.
		return s_property_names[property_type - 1];
	}

	/**
	 * Method invoked by a sub-item whenever one of its properties changes.
	 * @param sub_item  Modified sub-item.
	 */
	public void subItemChanged(ModelItem sub_item) {
		markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
	}

	/**
	 * Sets all change flags.
	 * @param property_type  Type of changed property (see method getPropertyName()).
	 */
	private void markChanged(byte property_type) {

		// Remember old state.
		byte old_changes = m_changes;

		// Mark the changed property.
		m_changes |= (1 << (property_type - 1));

		// Forward the change to the parent item, if this is the first change.
		if (old_changes == 0 && m_changes != 0 && m_owner != null) {
			m_owner.subItemChanged(this);
		}

		// If the object was changed and the validation state was not reset, reset it.
		if (property_type != PROPERTY_SUB_ITEM_PROPERTIES && m_validation_state != VALIDATION_NONE) {
			getModel().setModifiedSinceLastValidation();
			setValidationState(VALIDATION_NONE);
		}
	}

	/**
	 * Clears all change flags.
	 */
	public void clearChangedState() {
		m_changes = 0;
	}

	/**
	 * Indicates whether this model item (or any of its sub items) was changed.
	 * @param recursive  If true, the key and value types are checked as well.
	 * @return  True if a property was changed, else false.
	 */
	public boolean isChanged(boolean recursive) {
		return (recursive ? (m_changes != 0 || (m_key_type != null && m_key_type.isChanged(true)) || (m_value_type != null && m_value_type.isChanged(true))) : m_changes != 0);
	}

	/**
	 * Indicates whether a particular property or any of its subproperties was changed.
	 * @param property_type  Property type (see method getPropertyName).
	 * @return  True if the given property (or any sub properties) were changed, else false.
	 */
	public boolean isPropertySubTreeChanged(byte property_type) {
		switch (property_type) {
			// With a child present the child's own recursive flag decides; only an absent child
			// falls back to this map's flag.
			case PROPERTY_KEY_TYPE_EXPRESSION   : return (m_key_type   == null ? isPropertyChanged(property_type) : m_key_type.isChanged(true));
			case PROPERTY_VALUE_TYPE_EXPRESSION : return (m_value_type == null ? isPropertyChanged(property_type) : m_value_type.isChanged(true));
			default                             : return false;
		}
	}

	/**
	 * Indicates whether a particular property was changed.
	 * @return  True if the given property was changed, else false.
	 */
	public boolean isPropertyChanged(byte property_type) {
		// IDs outside 1..4 return false instead of shifting by a negative amount.
		return property_type >= PROPERTY_MIN && property_type <= PROPERTY_MAX && ((1 << (property_type - 1)) & m_changes) != 0;
	}

	/**
	 * Returns a list of validation errors.
	 * @return  List of validation errors.
	 */
	public Iterable<ValidationError> getValidationErrors() {
		return m_validation_errors;
	}

	/**
	 * Returns the current validation state.
	 * @return  Validation state.
	 */
	public byte getValidationState() {
		return m_validation_state;
	}

	/**
	 * Resets the validation state.
	 */
	public void resetValidationState(boolean recursive) {

		// Reset the validation state.
		if (m_validation_state != VALIDATION_NONE) {
			setValidationState(VALIDATION_NONE);
		}

		// Clear the lists of validation errors and warnings.
		m_validation_errors.clear();

		// Reset the state of all sub-items.
		if (recursive) {
			if (m_key_type != null) {
				m_key_type.resetValidationState(true);
			}
			if (m_value_type != null) {
				m_value_type.resetValidationState(true);
			}
		}
	}

	/**
	 * Method invoked by a sub-item whenever its validation state changes.
	 * @param sub_item  Modified sub-item.
	 */
	public void validationStateChanged(ModelItem sub_item) {
		// Only the map's own key and value types can pull it down from OKAY_RECURSIVE to
		// OKAY_SELF.
		if (sub_item != m_key_type && sub_item != m_value_type) return;
		if (m_validation_state != VALIDATION_OKAY_RECURSIVE) return;
		if (sub_item.getValidationState() != VALIDATION_OKAY_RECURSIVE) setValidationState(VALIDATION_OKAY_SELF);
	}

	/**
	 * Sets the validation state of this map type.
	 * @param validation_state  Modified validation state.
	 */
	private void setValidationState(byte validation_state) {

		// Did the recursive state change?
		boolean recursive_state_changed =
			(m_validation_state == VALIDATION_OKAY_SELF && validation_state == VALIDATION_OKAY_RECURSIVE) ||
			(m_validation_state == VALIDATION_OKAY_RECURSIVE && validation_state != VALIDATION_OKAY_RECURSIVE);

		// Set the validation state.
		m_validation_state = validation_state;

		// Notify the parent model item about state changes.
		if (recursive_state_changed && m_owner != null) {
			m_owner.validationStateChanged(this);
		}
	}

	/**
	 * Runs a semantic validation of this map data type.
	 * @return  Validation report.
	 */
	public boolean validate(ValidationReport report) {

		// Clear the list of validation errors and warnings.
		boolean validation_okay = true;
		// Old errors are dropped first so each run lists only the findings of this run.
		m_validation_errors.clear();

		// Check whether the key type exists.
		if (m_key_type == null) {
			ValidationError error = new ValidationError(
				this,
				35,
				"Key type of map type not defined",
				PROPERTY_KEY_TYPE_EXPRESSION
			);
			m_validation_errors.add(error);
			report.addEntry(error);
			validation_okay = false;
		}

		// Check whether the value type exists.
		if (m_value_type == null) {
			ValidationError error = new ValidationError(
				this,
				37,
				"Value type of map type not defined",
				PROPERTY_VALUE_TYPE_EXPRESSION
			);
			m_validation_errors.add(error);
			report.addEntry(error);
			validation_okay = false;
		}

		// If there were no validation errors or warnings, add an okay.
		if (validation_okay) {
			report.addEntry(this, 0, null);
		}

		// Set the validation state.
		m_validation_state = (validation_okay ? VALIDATION_OKAY_SELF : VALIDATION_FAILED);

		// Validate key and value types.
		if (m_key_type != null) {
			// Children are validated even when this map failed, so their errors still reach the
			// report.
			validation_okay &= m_key_type.validate(report);
		}
		if (m_value_type != null) {
			validation_okay &= m_value_type.validate(report);
		}

		// Return the validation result.
		return validation_okay;
	}

	/**
	 * Returns the number of validation errors.
	 * @return  Error count.
	 */
	public int getErrorCount(boolean recursive) {
		int error_count = m_validation_errors.size();
		if (recursive && m_key_type != null) {
			error_count += m_key_type.getErrorCount(true);
		}
		if (recursive && m_value_type != null) {
			error_count += m_value_type.getErrorCount(true);
		}
		return error_count;
	}

	/**
	 * Collects the model features represented by this map type.
	 * @param feature_set  Information model feature set.
	 */
	public void collectModelFeatures(InformationModelFeatureSet feature_set) {

		// Map type features.
		feature_set.add("mapType");
		if (m_nullable) {
			feature_set.add("mapType.nullable");
		}

		// Feature describing where this map type is used.
		if (m_owner != null) {
			String owner_path = null;
			switch (m_owner.getItemType()) {
				case ITEM_TYPE_ARRAY         : owner_path = "arrayType.of"; break;
				case ITEM_TYPE_LIST          : owner_path = "listType.of"; break;
				case ITEM_TYPE_SET           : owner_path = "setType.of"; break;
				// For a map owner the feature depends on whether this is its key or its value; if
				// neither, no usage feature is added.
				case ITEM_TYPE_MAP           : owner_path = (((MapType) m_owner).getKeyType() == (ModelItem) this ? "mapType.keyOf" : (((MapType) m_owner).getValueType() == (ModelItem) this ? "mapType.valueOf" : null)); break;
				case ITEM_TYPE_ATTRIBUTE     : owner_path = "attribute.of"; break;
				// Unknown owners are named by their full item ID in brackets, e.g.
				// "[ns::X].of.mapType".
				default                      : owner_path = '[' + m_owner.getFullItemID() + ']' + '.' + "of"; break;
			}
			if (owner_path != null) {
				feature_set.add(owner_path + '.' + "mapType");
			}
		}
		else {
			feature_set.add("[].of.mapType");
		}

		// Key and value type features.
		if (m_key_type != null) {
			m_key_type.collectModelFeatures(feature_set);
		}
		if (m_value_type != null) {
			m_value_type.collectModelFeatures(feature_set);
		}
	}

	/**
	 * Executes a visitor on this model item.
	 * @param visitor  Visitor to be executed.
	 */
	public byte executeVisitor(ModelItemVisitor visitor) {

		// Visit self.
		byte visitor_result = visitor.execute((ModelItem) this);

		// Visit key and value type.
		if (visitor_result == VISITOR_CONTINUE && m_key_type != null) {
			visitor_result = m_key_type.executeVisitor(visitor);
		}
		if (visitor_result == VISITOR_CONTINUE && m_value_type != null) {
			visitor_result = m_value_type.executeVisitor(visitor);
		}
		// A BREAK from a child counts as finished here and is reported to the caller as CONTINUE;
		// only ABORT propagates.
		if (visitor_result == VISITOR_ABORT) {
			return visitor_result;
		}

		// Visiting was successfully completed.
		return VISITOR_CONTINUE;
	}

}
