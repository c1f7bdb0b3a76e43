package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class Attribute
		extends ModelItemImplBase
		implements DataMember, NamedTypeProvider,
		           NamedModelItemReferenceChangeListener {
	public static final byte PROPERTY_MIN                     = 1;
	public static final byte PROPERTY_NAME                    = 1;
	public static final byte PROPERTY_DOCUMENTATION           = 2;
	public static final byte PROPERTY_CM_STATUS               = 3;
	public static final byte PROPERTY_AVAILABLE_SINCE_VERSION = 4;
	public static final byte PROPERTY_DEPRECATED_SINCE_VERSION = 5;
	public static final byte PROPERTY_TYPE_EXPRESSION         = 6;
	public static final byte PROPERTY_VALUE_EXPRESSION        = 7;
	public static final byte PROPERTY_SUB_KIND                = 8;
	public static final byte PROPERTY_SUB_ITEM_PROPERTIES     = 9;
	public static final byte PROPERTY_DISPLAYED_NAME          = 10;
	public static final byte PROPERTY_READONLY                = 11;
	public static final byte PROPERTY_VALUE_GENERATOR         = 12;
	public static final byte PROPERTY_PERSISTENCE_MODE        = 13;
	public static final byte PROPERTY_MAX                     = 13;

	public static final byte PERSISTENCE_LOAD = 1;
	public static final byte PERSISTENCE_SAVE = 2;

	public static final byte PERSISTENCE_MODE_TRANSIENT    = 0;
	/**
	 * Modes are bit sets of PERSISTENCE_LOAD and PERSISTENCE_SAVE: transient 0, load only 1, save
	 * only 2, persistent 3, matching indexes in s_persistence_mode_names.
	 */
	public static final byte PERSISTENCE_MODE_LOAD_ONLY    = PERSISTENCE_LOAD;
	public static final byte PERSISTENCE_MODE_SAVE_ONLY    = PERSISTENCE_SAVE;
	public static final byte PERSISTENCE_MODE_PERSISTENT   = PERSISTENCE_LOAD | PERSISTENCE_SAVE;

	public static final String[] s_persistence_mode_names =
		{ "Transient", "Load only", "Save only", "Persistent" };

	/**
	 * This list has a different order, with persistent first, so its index is not a mode value and
	 * must be mapped before use.
	 */
	public static final String[] s_persistence_mode_names_gui =
		{ "Persistent", "Transient", "Load only", "Save only" };

	/**
	 * Indexed by property id minus PROPERTY_MIN, so entry order must match PROPERTY_NAME through
	 * PROPERTY_PERSISTENCE_MODE; a new property needs a name here or getPropertyName throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] s_property_names =
	{
		"name",
		"documentation",
		"configuration management status",
		"version of first availability",
		"version of deprecation",
		"type expression",
		"value expression",
		"sub kind",
		"sub item properties",
		"displayed name",
		"readonly status",
		"assigned value generator",
		"persistence mode",
	};

	private String            m_name;
	private String            m_documentation           = "";
	private byte              m_cm_status               = 1;
	private String            m_available_since_version = "";
	private String            m_deprecated_since_version = "";
	private DataType          m_type;
	private String            m_malformed_type_expression;
	private Exception         m_malformed_type_expression_exception;
	private NamedModelItemOwner m_owner;
	private int               m_item_type = 49;
	private Integer           m_value = null;
	private String            m_malformed_value_expression;
	private NumberFormatException m_malformed_value_expression_exception;
	private boolean           m_readonly = false;
	private NamedModelItemReference m_value_generator_ref;
	private ValueGenerator    m_value_generator = null;
	private byte              m_persistence_mode = PERSISTENCE_MODE_PERSISTENT;

	private String                m_displayed_name = "";
	private Set<NamedModelItemReferrer> m_named_model_item_referrers = new HashSet<NamedModelItemReferrer>();
	private Set<DataMemberReferrer>		m_named_data_member_referrers = new HashSet<DataMemberReferrer>();
	private boolean                   m_alive          = true;
	private short                     m_changes        = 0;
	private byte                      m_validation_state = 0;
	private Vector<ValidationError>   m_validation_errors = new Vector<ValidationError>();

	private Attribute(
		NamedModelItemOwner owner, String name, int item_type
	) {
		m_name        = name;
		m_owner       = owner;
		m_item_type   = item_type;
	}

	/** Initialize properties from the model defaults */
	public void initializeProperties() {
		m_cm_status = getModel().getInformationModelDefaults().m_cm_status;
	}

	static public Attribute createConstant(
		ConstantOwner owner, String name
	) {
		// Constants get a non-nullable integer type at creation; attributes start with no type,
		// which validate reports as undefined.
		Attribute attr = new Attribute(owner, name, 48);

		// constants are not nullable by default:
		IntegerType type = new IntegerType();
		type.setNullable(false);
		attr.setType(type);

		return attr;
	}

	static public Attribute createAttribute(
		AttributeOwner owner, String name
	) {
		Attribute attr = new Attribute(owner, name, 49);
		return attr;
	}

	static public Attribute createDerivedAttribute(
		AttributeOwner owner, String name
	) {
		Attribute attr = new Attribute(owner, name, 50);
		return attr;
	}

	/**
	 * Get attributes item type. This can either be the constant
	 * type or one of attribute and derived attribute.
	 * @return int the items type
	 */
	@Override
	public int getItemType() {
		return m_item_type;
	}

	/** Return unique item profile: */
	@Override public long getItemProfile() { return 98341L; }

	@Override public InformationModel getModel() {
		if (m_owner != null) {
			return m_owner.getModel();
		} else {
			return null;
		}
	}

	@Override public ModelItem getImplementationalItemOwner() {
		return m_owner;
	}

	@Override public Vector<ModelItem> getImplementationalItemOwnerChain() {
		ModelItem owner = getImplementationalItemOwner();
		// The owner's chain is extended in place, so the result runs from the outermost owner down
		// to this attribute.
		Vector<ModelItem> chain = (owner != null) ?
		    owner.getImplementationalItemOwnerChain() : new Vector<ModelItem>();
		chain.add(this);
		return chain;
	}

	@Override public ModelItem getPreviousModelItem(ModelItem item) {
		if (item == null) {
			return (m_type != null) ? m_type.getPreviousModelItem(null) : this;
		} else {
			return this;
		}
	}

	/**
	 * With an owned type, a null item steps into the type first; once the type has been visited,
	 * traversal moves on to the owner's next item after this.
	 */
	@Override public ModelItem getNextModelItem(ModelItem item) {
		if (m_owner == null) {
			return (m_type == null) ? null : ((item == null) ? m_type : null);
		} else {
			if (m_type == null) {
				return m_owner.getNextModelItem(this);
			} else {
				return (item == null) ? m_type : m_owner.getNextModelItem(this);
			}
		}
	}

	@Override
	public String getLocalName() {
		return m_name;
	}

	@Override
	public void setLocalName(String name) {
		// A null current name is never replaced, and an unchanged name is ignored. Validation is
		// cancelled before the name changes because the new name may now collide.
		if ((m_name != null) && (m_name.equals(name) == false)) {

			// renaming may break legal usage, cancel validation state:
			setValidationState((byte) 0);

			// remember old name for notification:
			String old_name = m_name;

			// internal name to be used in scope (all references updated below):
			m_name = name;

			// mark name property changed:
			markChanged(PROPERTY_NAME);

			// update owner:
			if (m_owner != null) {
				// The owner gets the old name too, so it can re-key its lookup by name before
				// referrers re-read the new name.
				m_owner.ownedModelItemNameChanged(this, old_name, name);
			}

			// update all referrers:
			for (NamedModelItemReferrer referrer : m_named_model_item_referrers) {
				referrer.syncModelItemName();
			}
			for (DataMemberReferrer referrer : m_named_data_member_referrers) {
				referrer.syncMemberName();
			}

			InformationModel model = getModel();
			if (model != null) {
				model.fireModelItemNameChanged(this);
			}
		}
	}

	@Override
	public String getFullName() {
		StringBuilder full_name = new StringBuilder();
		buildFullName(full_name, false);
		return full_name.toString();
	}

	/**
	 * Outer scopes are appended first, each with a trailing "::", giving for example
	 * "Outer::Inner::attr"; scope_addressation adds the separator when this item is itself a
	 * prefix.
	 */
	public void buildFullName(StringBuilder dest, boolean scope_addressation) {
		NamespaceScope scope = getParentNamespaceScope();
		if (scope != null) {
			scope.buildFullName(dest, true);
		}
		dest.append(UtilityFunctions.quoteIllegalUserSpaceName(m_name));
		if (scope_addressation) {
			dest.append("::");
		}
	}

	/**
	 * Get displayed name being a symbolic UI display helper for model items.
	 * Displayed names have no effect on references nor on the naming scopes
	 * of model items.
	 *
	 * @return String displayed name for the attribute
	 */
	public String getDisplayedName() {
		// The empty string stands for no displayed name, so callers get null rather than "".
		return m_displayed_name.isEmpty() ? null : m_displayed_name;
	}

	/**
	 * Set the displayed name for the attribute.
	 * Displayed names are symbolic UI display helpers for model items but have
	 * no impact on referencing or naming scoping.
	 *
	 * @param name displayed name to assign to the attribute
	 */
	public void setDisplayedName(String name) {
		// A null name is stored as "", so m_displayed_name itself is never null.
		if (name == null) { name = ""; }

		if (m_displayed_name.equals(name)) { return; }

		m_displayed_name = name;
		markChanged(PROPERTY_DISPLAYED_NAME);
	}

	@Override
	public String getLocalItemID() {
		if (m_item_type == 48) {
			return "constant{" + m_name + "}";
		} else {
			return "attribute{" + m_name + "}";
		}
	}

	@Override
	public String getDocumentation() {
		return m_documentation;
	}

	@Override
	public void setDocumentation(String documentation) {
		// A null value is ignored rather than clearing the text; pass "" to clear it.
		if (documentation == null || documentation.equals(m_documentation)) { return; }
		m_documentation = documentation;
		markChanged(PROPERTY_DOCUMENTATION);
	}

	@Override
	public byte getCMStatus() {
		return m_cm_status;
	}

	@Override
	public void setCMStatus(byte status) {
		if (status == m_cm_status) { return; }
		m_cm_status = status;
		markChanged(PROPERTY_CM_STATUS);
	}

	@Override
	public String getAvailableSinceVersion() {
		return m_available_since_version;
	}

	@Override
	public void setAvailableSinceVersion(String version) {
		if (version == null || version.equals(m_available_since_version)) { return; }
		m_available_since_version = version;
		markChanged(PROPERTY_AVAILABLE_SINCE_VERSION);
	}

	@Override
	public String getDeprecatedSinceVersion() {
		return m_deprecated_since_version;
	}

	@Override
	public boolean isDeprecated() {
		return (m_cm_status == 5);
	}

	@Override
	public void setDeprecatedSinceVersion(String version) {
		if (version == null || version.equals(m_deprecated_since_version)) { return; }
		m_deprecated_since_version = version;
		markChanged(PROPERTY_DEPRECATED_SINCE_VERSION);
	}

	public DataType getType() {
		return m_type;
	}

	/** @see NamedTypeProvider#getNamedType(String) */
	@Override
	public NamedType getNamedType(String name) {
		return (m_owner == null) ? null : m_owner.getNamedType(name);
	}

	@Override
	public NamedModelItem getNamedModelItem(String name) {
		return (m_owner == null) ? null : m_owner.getNamedModelItem(name);
	}

	/**
	 * Return scope of attribute owner, if any.
	 *
	 * @return NamespaceScope
	 */
	@Override
	public NamespaceScope getParentNamespaceScope() {
		// The nearest enclosing scope is the owner itself if it is one, otherwise the owner's own
		// parent scope.
		if (m_owner == null) {
			return null;
		} else if (m_owner instanceof NamespaceScope) {
			return (NamespaceScope) m_owner;
		} else {
			return m_owner.getParentNamespaceScope();
		}
	}

	public DataType getEffectiveType() {
		return UtilityFunctions.getEffectiveType(m_type);
	}

	public String getTypeExpression() {
		if (m_malformed_type_expression != null) {
			return m_malformed_type_expression;
		} else {
			return UtilityFunctions.serializeTypeExpression(m_type);
		}
	}

	public void setType(DataType type) {
		// No change when both are null or the types are equal, so an equal type does not mark the
		// property changed or cancel validation.
		if ((m_type == null && type == null) || (m_type != null && type != null && m_type.equals(type))) { return; }
		m_type = type;
		m_malformed_type_expression = null;
		m_malformed_type_expression_exception = null;
		markChanged(PROPERTY_TYPE_EXPRESSION);
	}

	/**
	 * On a parse failure the type is cleared and the raw text is kept, so getTypeExpression
	 * returns the user's input and validate can report the exception. A null expression throws
	 * NullPointerException from the equals call if parsing fails.
	 */
	public void setTypeExpression(String expression) {
		try {
			DataType new_type = UtilityFunctions.parseTypeExpression(this, expression);
			setType(new_type);
		} catch (Exception e) {
			// mark type malformed only once per distinct expression:
			if (!expression.equals(m_malformed_type_expression)) {
				m_type = null;
				m_malformed_type_expression = expression;
				m_malformed_type_expression_exception = e;
				markChanged(PROPERTY_TYPE_EXPRESSION);
			}
		}
	}

	/**
	 * Get the value of this attribute or constant.
	 *
	 * @return Integer the value of this attribute
	 */
	public Integer getValue() {
		return m_value;
	}

	public String getValueExpression() {
		if (m_malformed_value_expression != null) {
			return m_malformed_value_expression;
		} else if (m_value == null) {
			return "";
		} else {
			return m_value.toString();
		}
	}

	public void setValue(Integer value) {
		if ((m_value == null && value == null) || (m_value != null && value != null && m_value.equals(value))) { return; }
		m_value = value;
		m_malformed_value_expression = null;
		m_malformed_value_expression_exception = null;
		markChanged(PROPERTY_VALUE_EXPRESSION);
	}

	public void setValueExpression(String expression) {
		if (expression == null) {
			setValue(null);
		} else {
			try {
				// Surrounding whitespace is trimmed first, so " 42 " is stored as 42, but "4 2" or
				// "0x10" fail and are kept as a malformed expression.
				Integer new_value = new Integer(expression.trim());
				setValue(new_value);
			} catch (NumberFormatException e) {
				// mark value malformed only once per distinct expression:
				if (!expression.equals(m_malformed_value_expression)) {
					m_value = null;
					m_malformed_value_expression = expression;
					m_malformed_value_expression_exception = e;
					markChanged(PROPERTY_VALUE_EXPRESSION);
				}
			}
		}
	}

	/**
	 * Is this attribute readonly or not?
	 */
	public boolean isReadonly() {
		return m_readonly;
	}

	/**
	 * Set readonly status of this attribute.
	 *
	 * @param readonly boolean
	 */
	public void setReadonly(boolean readonly) {
		if (m_readonly == readonly) { return; }
		m_readonly = readonly;
		markChanged(PROPERTY_READONLY);
	}

	/**
	 * Get a string representation of the name of the value generator that supplies the attribute's
	 * associated value. Returns the null reference if not associated with a value generator.
	 *
	 * @return String name representation of the associated value generator or null
	 */
	public String getReferredValueGeneratorName() {
		String name = null;
		if (m_value_generator_ref != null) {
			name = m_value_generator_ref.getModelItemName();
		}
		return name;
	}

	/**
	 * Get the value generator that supplies attribute's associated initial/default value,
	 * or the null reference if the attribute is not associated with a
	 * value generator.
	 *
	 * @return ValueGenerator
	 */
	public ValueGenerator getValueGenerator() {
		ValueGenerator generator = null;

		// An unresolved reference, or one resolving to an item without the value generator
		// profile, yields null rather than a bad cast.
		if (m_value_generator_ref == null) {
			generator = null;
		} else {
			ReferableModelItem modelItem = m_value_generator_ref.getModelItem();
			if (modelItem == null) {
				generator = null;
			} else if (modelItem.testItemProfileAnyOf(131072L)) {
				generator = (ValueGenerator) modelItem;
			}
		}
		return generator;
	}

	/**
	 * Set reference to externally provided value generator that supplies
	 * initial/default value for this attribute.
	 *
	 * @param generator ValueGenerator
	 */
	public void setValueGenerator(ValueGenerator generator) {
		if (generator == null) { return; }

		// Perform cleanup of already registered value generator if necessary
		if (m_value_generator_ref != null) {
			// The old reference is detached and deleted before being replaced, so this attribute
			// never stays registered as a listener on two references.
			doResetValueGenerator();
		}
		// The new reference is wired up before valueGeneratorReferenceChanged runs, so it reads
		// this reference and not the old one.
		m_value_generator_ref = NamedModelItemReference.createReferenceToValueGenerator(this, generator);
		m_value_generator_ref.addChangeListener(this);
		valueGeneratorReferenceChanged((byte) 1);

		markChanged(PROPERTY_VALUE_GENERATOR);
	}

	public void setValueGeneratorRef(String name) {
		if (name == null) { return; }

		// Perform cleanup of already registered value generator if necessary
		if (m_value_generator_ref != null) {
			doResetValueGenerator();
		}
		m_value_generator_ref = NamedModelItemReference.createReferenceToValueGenerator(this, name);
		m_value_generator_ref.addChangeListener(this);
		valueGeneratorReferenceChanged((byte) 1);

		markChanged(PROPERTY_VALUE_GENERATOR);
	}

	public void resetValueGenerator() {
		if (m_value_generator_ref == null) { return; }

		// Perform cleanup of already registered value generator if necessary
		doResetValueGenerator();
	}

	/**
	 * The order matters: the cache is detached first, while the reference can still resolve its
	 * item, then the listener is removed and the reference deleted.
	 */
	private void doResetValueGenerator() {
		// detach, unregister:
		valueGeneratorReferenceChanged((byte) 2);
		m_value_generator_ref.removeChangeListener(this);
		m_value_generator_ref.delete();
		m_value_generator_ref = null;

		markChanged(PROPERTY_VALUE_GENERATOR);
	}

	public void changeValueGeneratorNameRepresentation(boolean acronym) {
		if (m_value_generator_ref == null) { return; }

		m_value_generator_ref.changeModelItemNameRepresentation(acronym);
	}

	/**
	 * Get persistence mode of the attribute
	 * @return byte
	 */
	public byte getPersistenceMode() {
		return m_persistence_mode;
	}

	/**
	 * Set attribute persistence mode, one of the PERSISTENCE_MODE_ constants.
	 *
	 * @param mode byte
	 */
	public void setPersistenceMode(byte mode) {
		if (mode == m_persistence_mode) { return; }
		m_persistence_mode = mode;
		markChanged(PROPERTY_PERSISTENCE_MODE);
	}

	/**
	 * Resolve cross-references if not already valid
	 * @return combined resolution result of the involved references
	 */
	@Override public byte resolveReferences() {
		byte referencesChanged = 0;

		if (m_value_generator_ref != null) {
			referencesChanged |= m_value_generator_ref.resolveReferences();
		}
		return referencesChanged;
	}

	/**
	 * Resolve named model item references involved in this model item declaration
	 */
	public void resolveNamedModelItemReferences() {
		if (m_value_generator_ref != null) {
			m_value_generator_ref.resolveReferences();
		}
	}

	/**
	 * Resolve named type references involved in this model item declaration
	 */
	public void resolveNamedTypeReferences() {
		if (m_type != null) {
			ModelItemUtil.resolveNamedTypeReferences(m_type);
		}
	}

	/**
	 * Add member reference which is to be synchronized with the attribute's name
	 *
	 * @param referrer DataMemberReferrer referring to this attribute / constant
	 */
	@Override
	public void addDataMemberReferrer(DataMemberReferrer referrer) {
		if (referrer == null) { return; }
		m_named_data_member_referrers.add(referrer);
	}

	/**
	 * Remove member referrer from list of referrers
	 *
	 * @param referrer DataMemberReferrer to be removed from list of referrers
	 */
	@Override
	public void removeDataMemberReferrer(DataMemberReferrer referrer) {
		if (referrer == null) { return; }
		m_named_data_member_referrers.remove(referrer);
	}

	/**
	 * Obtain all DataMemberReferrers associated with this data member.
	 */
	@Override
	public Iterable<DataMemberReferrer> getDataMemberReferrers() {
		return m_named_data_member_referrers;
	}

	/**
	 * Internal method to obtain all DataMemberReferrers associated with this data member,
	 * not to be used by clients.
	 *
	 * @return Collection of DataMemberReferrers registered for this data member.
	 */
	@Override public Collection<DataMemberReferrer> getInternalDataMemberReferrersCollection() {
		return m_named_data_member_referrers;
	}

	/**
	 * Is attribute not deleted, yet?
	 * @return boolean true if alive
	 */
	@Override
	public boolean isAlive() { return m_alive; }

	/**
	 * Delete this attribute thereby detaching from owner and type to unregister
	 * from notification/signalling and to release data types
	 */
	@Override
	public void delete() {
		// Prevent further signalling of changes:
		m_alive = false;

		// delete owned type:
		if (m_type != null) {
			m_type.delete();
		}

		// Detach referrers from referenced model item:
		for (NamedModelItemReferrer referrer : m_named_model_item_referrers) {
			referrer.detachModelItemReference();
		}

		// Detach referrers from data member; a copy is iterated, since detaching may remove the referrer:
		for (DataMemberReferrer referrer : new HashSet<DataMemberReferrer>(m_named_data_member_referrers)) {
			referrer.detachMemberReference();
		}

		// Unregister and give the garbage collector some hint:
		if (m_owner != null) {
			m_owner.removeOwnedNamedModelItem(this);
		}

		m_owner = null;
		m_malformed_type_expression_exception = null;
		m_validation_errors.clear();
		// After delete the error list is null, so getValidationErrors, resetValidationState and
		// getErrorCount must not be called on a deleted attribute.
		m_validation_errors = null;
	}

	/**
	 * Translate property to human readable string
	 * @param property byte from PROPERTY_ constants, see javadoc
	 * @return String naming the property in plain text
	 */
	@Override
	public String getPropertyName(byte property) {
		// The caller must pass PROPERTY_MIN to PROPERTY_MAX; other values throw
		// ArrayIndexOutOfBoundsException.
		return s_property_names[property - PROPERTY_MIN];
	}

	/**
	 * Callback triggered by sub-components to allow aggregating and forwarding
	 * change notification.
	 *
	 * @param item ModelItem that has changed
	 */
	@Override
	public void subItemChanged(ModelItem item) {
		markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
	}

	/**
	 * Each property id owns one bit, bit (id - PROPERTY_MIN): PROPERTY_NAME is bit 0 and
	 * PROPERTY_PERSISTENCE_MODE is bit 12. The short holds up to PROPERTY_MAX 16; a higher id sets
	 * a bit that the narrowing |= drops, so the change is lost.
	 */
	private void markChanged(byte prop_id) {
		short before = m_changes;

		m_changes |= (1 << (prop_id - PROPERTY_MIN));

		// The owner is told only on the transition from no changes to some changes, so it hears
		// once per clearChangedState cycle, not once per property change.
		if (before == 0 && m_changes != 0) {
			// first change since last reset, notify owner:
			if (m_owner != null) {
				m_owner.subItemChanged(this);
			}
		}

		// Sub item changes leave validation untouched because the owned type reports its own
		// validation state through validationStateChanged.
		if (prop_id != PROPERTY_SUB_ITEM_PROPERTIES) {
			if (m_validation_state != 0) {
				// getModel() is only reached when a validation state is set, which assumes the
				// attribute still has an owner.
				getModel().setModifiedSinceLastValidation();
				setValidationState((byte) 0);
			}
		}
	}

	/**
	 * Resets change listeners to represent no modifications. Can be called
	 * to reset (or snap) the change-state of the model item, i.e. after
	 * re-initializing the model tree.
	 */
	@Override public void clearChangedState() {
		m_changes = 0;
	}

	/**
	 * Have any properties of the attribute changed since last invocation
	 * of clearChangedState()
	 *
	 * @return boolean true if any property was changed
	 */
	@Override public boolean isChanged() {
		return isChanged(true);
	}

	public boolean isChanged(boolean with_underlying_model_items) {
		if (with_underlying_model_items) {
			// The owned type counts as a sub tree, so a changed type makes the attribute report
			// changed even with no own bits set.
			return ((m_changes != 0) || ((m_type != null) && m_type.isChanged(true)));
		} else {
			return (m_changes != 0);
		}
	}

	public boolean isPropertySubTreeChanged(byte prop) {
		switch (prop) {
			case PROPERTY_TYPE_EXPRESSION:
				return isPropertyChanged(prop) || (m_type != null && m_type.isChanged(true));
			default:
				return false;
		}
	}

	@Override
	public boolean isPropertyChanged(byte prop_id) {
		// Out of range ids report unchanged instead of testing an unrelated or overflowing bit.
		if (prop_id < PROPERTY_MIN || prop_id > PROPERTY_MAX) { return false; }
		return ((m_changes & (1 << (prop_id - PROPERTY_MIN))) != 0);
	}

	/**
	 * Iterate over validation errors of this attribute.
	 *
	 * @return Iterable<ValidationError> to iterate over
	 */
	@Override public Iterable<ValidationError> getValidationErrors() {
		return m_validation_errors;
	}

	@Override public byte getValidationState() {
		return m_validation_state;
	}

	@Override public void resetValidationState(boolean recursive) {
		if (m_validation_state != 0) {
			setValidationState((byte) 0);
		}
		m_validation_errors.clear();

		if (recursive) {
			if (m_type != null) {
				m_type.resetValidationState(true);
			}
		}
	}

	@Override public void validationStateChanged(ModelItem item) {
		if (item != m_type) {
			// only the owned type is of interest
			return;
		}

		// A fully validated attribute falls back to own-properties-valid when its type loses full
		// validation.
		if (m_validation_state == 3 && item.getValidationState() != 3) {
			setValidationState((byte) 2);
		}
	}

	/**
	 * The owner is notified only when the state enters 3 from 2 or leaves 3; every other
	 * transition is silent. m_owner must be non-null whenever such a transition can happen.
	 */
	private void setValidationState(byte new_validation_state) {
		boolean new_validation_flag_set = (m_validation_state == 2 &&
		                                   new_validation_state == 3) ||
		    (m_validation_state == 3 &&
		     new_validation_state != 3);
		m_validation_state = new_validation_state;
		if (new_validation_flag_set) {
			m_owner.validationStateChanged(this);
		}
	}

	/**
	 * Three failure outcomes: unresolved name (2), generator value type different from the type's
	 * item type (54), and a resolved item that is not a value generator (69). No reference counts
	 * as valid.
	 */
	private boolean validateValueGenerator(ValidationReport model_validation_results) {
		boolean validValueGenerator = true;

		if (m_value_generator_ref != null) {
			ReferableModelItem modelItem = m_value_generator_ref.getModelItem();

			if (modelItem == null) {
				ValidationError attr_error = new ValidationError(
				    this,
				    2,
					"Name is undefined or illegal",
					PROPERTY_VALUE_GENERATOR
				);
				m_validation_errors.add(attr_error);
				model_validation_results.addEntry(attr_error);

				validValueGenerator = false;

			} else if (
				modelItem != null && modelItem.testItemProfileAnyOf(131072L)
			) {
				ValueGenerator generator = (ValueGenerator) modelItem;
				int valueType = generator.getValueType();

				if (m_type != null && (m_type.getItemType() != valueType)) {

					ValidationError attr_error = new ValidationError(
					    this,
					    54,
						"Incompatible value generator type",
						PROPERTY_VALUE_GENERATOR
					);
					m_validation_errors.add(attr_error);
					model_validation_results.addEntry(attr_error);

					validValueGenerator = false;
				}
			} else {
				ValidationError attr_error = new ValidationError(
				    this,
				    69,
					"Name cannot be resolved to a defined value generator",
					PROPERTY_VALUE_GENERATOR
				);
				m_validation_errors.add(attr_error);
				model_validation_results.addEntry(attr_error);

				validValueGenerator = false;
			}
		}
		return validValueGenerator;
	}

	@Override public boolean validate(ValidationReport model_validation_results) {
		boolean valid = true;

		m_validation_errors.clear();

		// Validate own properties:

		if (UtilityFunctions.isLegalUserSpaceName(m_name) == false) {

			ValidationError attr_error = new ValidationError(
			    this,
			    2,
				"" + (
				    (m_item_type == 48) ?
				        "Constant" : "Attribute"
				) + " name is undefined or illegal",
				PROPERTY_NAME
			);
			m_validation_errors.add(attr_error);
			model_validation_results.addEntry(attr_error);

			valid = false;
		} else {
			// name considered legal, check for collisions:

			// first check against the other items of the owner
			if (m_owner != null) {
				NamedModelItem conflicting_owned_model_item = m_owner.getOwnedNamedModelItem(m_name);

				if ((conflicting_owned_model_item != null) && (conflicting_owned_model_item != this)) {

					ValidationError attr_error = new ValidationError(
					    this,
					    3,
						"" + (
						    (m_item_type == 48) ?
						        "Constant" : "Attribute"
						) + " name conflicts with another definition in its owner's scope",
						PROPERTY_NAME
					);
					m_validation_errors.add(attr_error);
					model_validation_results.addEntry(attr_error);

					valid = false;
				}
			}

			// check against symbols in enclosing scopes:
			Vector<NamespaceScope> outer_scopes = new Vector<NamespaceScope>();
			NamespaceScope parentScope = getParentNamespaceScope();
			if (parentScope != null) {
				outer_scopes.add(parentScope);
			}
			// Depth first over the parent scope and its extending scopes: the extending scopes of
			// a scope are pushed in front so they are examined before siblings queued earlier.
			for (; outer_scopes.isEmpty() == false;) {
				NamespaceScope scope = outer_scopes.remove(0);

				// Note: scopes extending a colliding scope are not examined further.
				NamedModelItem conflicting_model_item = scope.getSymbol(m_name);
				// A null symbol, or one equal to this, is no conflict.
				if ((conflicting_model_item != null) && (conflicting_model_item != this)) {

					String scope_name = "::";
					if (scope instanceof NamedModelItem) {
						scope_name = ((NamedModelItem)scope).getFullName();
					}

					ValidationError attr_error = new ValidationError(
					    this,
					    3,
						"" + (
						    (m_item_type == 48) ?
						        "Constant" : "Attribute"
						) + " name conflicts with model item " + conflicting_model_item.getFullName() + " " +
						"defined or imported in scope" + scope_name,
						PROPERTY_NAME
					);
					m_validation_errors.add(attr_error);
					model_validation_results.addEntry(attr_error);

					valid = false;
					// A colliding scope stops the walk through that branch; its extending scopes
					// are not queued.
					continue;

				} else {
					// add extending scopes of current scope to ancestors stack:
					outer_scopes.addAll(0, scope.getExtendingScopes());
				}
			}
		}

		if (m_malformed_type_expression != null) {

			ValidationError attr_error = new ValidationError(
			    this,
			    18,
			    "Malformed " + ((m_item_type == 48) ?
			                    "constant" : "attribute" ) + " type expression: " +
			        m_name + " (" + m_malformed_type_expression_exception.getMessage() + ")",
				PROPERTY_TYPE_EXPRESSION
			);
			m_validation_errors.add(attr_error);
			model_validation_results.addEntry(attr_error);

			valid = false;
		} else if (m_type == null) {

			ValidationError attr_error = new ValidationError(
			    this,
			    18,
			    "Undefined " + ((m_item_type == 48) ?
			                    "constant" : "attribute" ) + " type",
				PROPERTY_TYPE_EXPRESSION
			);
			m_validation_errors.add(attr_error);
			model_validation_results.addEntry(attr_error);

			valid = false;
		}

		if (m_item_type == 48) {
			if (m_malformed_value_expression != null) {

				ValidationError attr_error = new ValidationError(
				    this,
				    52,
				    "Malformed constant value expression: " +
				        m_name + " (" + m_malformed_value_expression_exception.getMessage() + ")",
					PROPERTY_VALUE_EXPRESSION
				);
				m_validation_errors.add(attr_error);
				model_validation_results.addEntry(attr_error);

				valid = false;
			} else if (m_value == null) {

				ValidationError attr_error = new ValidationError(
				    this,
				    52,
				    "Undefined constant value",
					PROPERTY_VALUE_EXPRESSION
				);
				m_validation_errors.add(attr_error);
				model_validation_results.addEntry(attr_error);

				valid = false;
			}
		}

		// The value generator is checked after the other checks even when they already failed, so
		// all of its errors are reported in the same pass.
		valid &= validateValueGenerator(model_validation_results);

		// State 2 means the attribute's own properties are valid; it is raised to 3 below only
		// once the owned type validates too. validationStateChanged drops a state 3 back to 2 when
		// the type leaves 3.
		if (valid == true) {
			setValidationState((byte) 2);
			model_validation_results.addEntry(this, 0, null);
		} else {
			setValidationState((byte) 1);
		}

		// Now forward validation to sub elements:

		if (m_type != null) {
			valid &= m_type.validate(model_validation_results);
		}

		if (valid == true) {
			setValidationState((byte) 3);
		}

		return valid;
	}

	@Override public int getErrorCount(boolean recusive) {
		int error_count = m_validation_errors.size();

		if (recusive) {
			if (m_type != null) {
				error_count += m_type.getErrorCount(true);
			}
		}
		return error_count;
	}

	@Override
	public void collectModelFeatures(InformationModelFeatureSet dest) {
		dest.add("attribute");

		// These fields are initialised to "" and setters reject null, so these features are always
		// added.
		if (!m_documentation.isEmpty()) {
			dest.add("attribute.documentation");
		}

		if (!m_deprecated_since_version.isEmpty()) {
			dest.add("attribute.deprecated.sinceVersion");
		}

		if (!m_available_since_version.isEmpty()) {
			dest.add("attribute.availableSinceVersion");
		}

		if (m_owner != null) {
			String owner_qualifier = null;

			switch (m_owner.getItemType()) {
				case 66:
					owner_qualifier = "ordinaryClass";
					break;
				case 67:
					owner_qualifier = "interfaceClass";
					break;
				case 68:
					owner_qualifier = "mixinClass";
					break;
				case 69:
					owner_qualifier = "roleClass";
					break;
				case 70:
					owner_qualifier = "linkClass";
					break;
				case 71:
					owner_qualifier = "partClass";
					break;
				default:
					owner_qualifier = "[" + m_owner.getFullItemID() + "]";
			}
			dest.add(owner_qualifier + "." + "attribute");
		} else {
			dest.add("[]" + "." + "attribute");
		}

		if (m_type != null) {
			m_type.collectModelFeatures(dest);
		}
	}

	// ============================================================================
	// ================================= Visitors =================================
	// ============================================================================

	/**
	 * Implement execute method, dispatching to underlying type
	 */
	@Override public byte executeVisitor(ModelItemVisitor visitor) {
		// Visitor code 0 descends into the owned type. Only code 2 is passed on to the caller;
		// every other code, including a code returned by the type, becomes 0 so siblings are still
		// visited.
		byte code = visitor.execute(this);

		if (code == 0) {
			if (m_type != null) {
				code = m_type.executeVisitor(visitor);
			}
		}
		if (code == 2) {
			return code;
		}

		return 0;
	}

	@Override public void namedModelItemReferenceChanged(NamedModelItemReference referrer, byte new_state) {
		if (referrer == m_value_generator_ref) {
			valueGeneratorReferenceChanged(new_state);
		}
	}

	private void valueGeneratorReferenceChanged(byte new_state) {
		// State 1 attaches and state 2 detaches the cached generator; any other state is ignored.
		// The cache is only updated when the referenced item carries the value generator profile
		// bit.
		if ((new_state != 1) && (new_state != 2)) {
			return;
		}

		ReferableModelItem modelItem = m_value_generator_ref.getModelItem();
		if (modelItem == null || (modelItem.testItemProfileAnyOf(131072L) == false)) {
			return;
		}

		if (new_state == 2) {
			m_value_generator = null;
		} else if (new_state == 1) {
			m_value_generator = (ValueGenerator) modelItem;
		}
	}

	@Override
	public String toString() {
		StringBuilder repr_string = new StringBuilder("Attribute[");
		repr_string.append(getFullName());
		repr_string.append(']');
		return repr_string.toString();
	}


}
