/*
 * Describes the data type of a relation attribute: its relation kind, target class, optional link
 * class and target attribute, nullability and reverse navigation setting. isValueWellformed checks
 * only the value's type code, and isValueValid adds checks of the target and link instances
 * against the classes. createAssignableValue prepares a value for assignment by sharing or cloning
 * it. createAssignableRelationValue builds the value to store from an old and a new value,
 * creating link instances or copies of temporary targets as needed and rejecting invalid results
 * with InvalidValueError.
 */
package de.prineza.yas.db.osp;

/**
 * Data type for Attributes of type RELATION_* (REFERENCE/ASSOCIATION/AGGREGATION/COMPOSITION).
 */
public class RelationType implements DataType {

	/**
	 * Property codes run from PROPERTY_MIN to PROPERTY_MAX, 1 to 6 inclusive, and
	 * PROPERTY_NULLABLE is the first of them.
	 */
	public static final byte PROPERTY_MIN = 1;
	public final static byte PROPERTY_NULLABLE = 1;
	public final static byte PROPERTY_TARGET_CLASS = 2;
	public final static byte PROPERTY_LINK_CLASS = 3;
	public final static byte PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE = 4;
	public final static byte PROPERTY_OWNER = 5;
	public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 6;
	public static final byte PROPERTY_MAX = 6;
	
	/**
	 * Values for the reverse navigation setting; the constructor stores the given byte without
	 * checking it against these.
	 */
	public static final byte REVERSE_NAVIGATION_SUPPORT_DISABLED = 0;
	public static final byte REVERSE_NAVIGATION_SUPPORT_ENABLED = 1;
	public static final byte REVERSE_NAVIGATION_SUPPORT_ON_DEMAND = 2;
	
	private Attribute m_owner_attribute;	// Owner of this type.

	// Relation kind: 16 = reference, 17 = association, 18 = aggregation, 19 = composition.
	private int m_relation_kind;
	private Class m_target_class;
	private Class m_link_class;
	private Attribute m_target_attribute;
	private boolean m_nullable = true;
	private byte m_reverse_navigation_support;

	/**
	 * Arguments are stored without checks; a kind outside 16 to 19 makes toString print UNKNOWN
	 * and createAssignableValue throw.
	 */
	public RelationType(int type, Class target_class, Attribute target_attribute,
			Class link_class, boolean nullable, byte reverse_navigation_support) {
		m_relation_kind = type;
		m_target_class = target_class;
		m_target_attribute = target_attribute;
		m_link_class = link_class;
		m_nullable = nullable;
		m_reverse_navigation_support = reverse_navigation_support;
	}

	public int getType() {
		return m_relation_kind;
	}

	public boolean requiresRehashing() {
		return true;
	}

	public boolean isNullable() { return m_nullable; }
	public Class getTargetClass() { return m_target_class; }
	public Attribute getTargetAttribute() { return m_target_attribute; }
	public Class getLinkClass() { return m_link_class; }
	public byte getReverseNavigationSupport() { return m_reverse_navigation_support; }
	
	/**
	 * Value types 16, 17, 18 and 19 count as well formed.
	 */
	public boolean isValueWellformed(Value value) {
		// value must not be null. Any of the four relation codes is accepted, whatever this type's
		// own kind is.
		int value_type = value.getType();
		if(value_type == 16 || value_type == 17 
				|| value_type == 18 || value_type == 19) {
			return true;
		}
		return false;
	}
	
	public boolean isValueValid(Value value) {
		if(!isValueWellformed(value)) return false;
		return isValueValid((RelationValue)value);
	}

	/**
	 * Checks run in order: unresolved values pass; a null value or a missing target is valid only
	 * when nullable; the target must be an instance of the target class; a missing link passes; a
	 * present link must be an instance of the link class. For example, a non-nullable type given a
	 * value with no target prints a message and returns false.
	 */
	public boolean isValueValid(RelationValue value) {
		if(value != null && value.isUnresolved()) return true;
		
		Instance targetInstance = value == null ? null : value.getTargetInstance();
		Instance linkInstance = value == null ? null : value.getLinkInstance();		
		
		if(targetInstance == null) {
			if(!m_nullable) {
				System.out.println("Relation value mustn't be Null");
			}
			return m_nullable;
		}
		if(!targetInstance.isInstanceOf(m_target_class)) {
			System.out.println("Relation value refers to invalid target instance " + targetInstance);
			return false;
		}
		if(linkInstance == null) {
			// A relation value may have no link instance, even if the type has a link class.
			return true;
		}
		if(!linkInstance.isInstanceOf(m_link_class)) {
			System.out.println("Relation value refers to invalid link instance");
			return false;
		}
		return true;
	}

	/**
	 * A null newValue yields null. Kinds 16 and 17 accept either of those value types, and 18 and
	 * 19 either of theirs, so reference and association values are interchangeable, as are
	 * aggregation and composition values.
	 */
	public Value createAssignableValue(Instance owning_instance, Value newValue, boolean force_clone) {
		RelationValue newAssignableValue = null;
		
		if(newValue != null) {
			if(m_relation_kind == 16 || m_relation_kind == 17) {
				if(newValue.getType() == 16 || newValue.getType() == 17) {
					// Immutable values are shared unless force_clone asks for a copy.
					if(newValue.isImmutable() && !force_clone) {
						newAssignableValue = (RelationValue)newValue;
					} else {
						newAssignableValue = (RelationValue)newValue.clone(true);
					}
				} else {
					throw new ValueTypeError(newValue, "Value of wrong type: "+newValue.getType()+". Reference value expected.");
				}
			} else {
				if(m_relation_kind != 18 && m_relation_kind != 19) {
					throw new RuntimeException("INTERNAL ERROR: unexpected relation kind.");
				}
				if(newValue.getType() == 18 || newValue.getType() == 19) {
					// Aggregation and composition values must still be unresolved here and are
					// always cloned.
					if(!((RelationValue)newValue).isUnresolved()) {
						throw new RuntimeException("INTERNAL ERROR: unexpected resolved relation value.");
					}
					newAssignableValue = (RelationValue)newValue.clone(true);
				} else {
					throw new ValueTypeError(newValue, "Value of wrong type: "+newValue.getType()+". Reference value expected.");
				}
			}
		}
		return newAssignableValue;
	}


	/**
	 * For reference and association kinds the result takes the target of newValue and keeps the
	 * link instance of oldValue: old link L and new target T give (T, L), and a missing old link
	 * is created from the link class. A null newValue gives a value with no target, which then
	 * passes only if the type is nullable.
	 */
	public RelationValue createAssignableRelationValue(Instance owning_instance, Value oldValue, Value newValue, boolean force_clone) {
		RelationValue newAssignableValue = null;
		if(m_relation_kind == 16 || m_relation_kind == 17) {
			if(newValue != null && (newValue.getType() == 16 || newValue.getType() == 17)
					&& ((RelationValue)newValue).isUnresolved()) {
				RelationValue unresolvedValue = (RelationValue)newValue;
				newAssignableValue = new RelationValue(unresolvedValue.getTargetInstanceSignifier(), unresolvedValue.getLinkInstanceSignifier());
			} else {
				Instance targetInstance = null;
				Instance linkInstance = null;
				if(newValue != null && (newValue.getType() == 16 || newValue.getType() == 17)) {
					targetInstance = ((RelationValue)newValue).getTargetInstance();
				}
				if(oldValue != null && (oldValue.getType() == 16 || oldValue.getType() == 17)) {
					linkInstance = ((RelationValue)oldValue).getLinkInstance();
				}
				if(m_link_class == null) {
					newAssignableValue = new RelationValue(targetInstance);
				} else {
					if(linkInstance == null) {
						linkInstance = m_link_class.createLinkInstance();
					}
					newAssignableValue = new RelationValue(targetInstance, linkInstance);
				}
				newAssignableValue.isNull();
			}
		} else {
			// If newValue is null or of another type, the result stays null, and the final check
			// accepts that only for a nullable type.
			if((m_relation_kind == 18 || m_relation_kind == 19)
					&& newValue != null && (newValue.getType() == 18 || newValue.getType() == 19)) {
				if(((RelationValue)newValue).isUnresolved()) {
					newAssignableValue = (RelationValue)createAssignableValue(owning_instance, newValue, force_clone);
				} else {
					Instance oldTargetInstance = ((RelationValue)newValue).getTargetInstance();
					if(oldTargetInstance != null && oldTargetInstance.isTemporary()) {
						// A temporary instance is not tied to the relation itself;
						// a copy owned by the owning instance is created instead.
						Instance newTargetInstance = oldTargetInstance.getSchemaClass().createInstance(owning_instance);
						newTargetInstance.paste(oldTargetInstance);
						newAssignableValue = RelationValue.createRelationValueToAggregatedInstance(newTargetInstance);
					} else {
						newAssignableValue = (RelationValue)newValue.clone(true);
					}
				}
			}
		}
		// Every path ends at this check; unresolved values always pass it, so only resolved or
		// null results can be rejected.
		if(!isValueValid(newAssignableValue)) {
			throw new InvalidValueError();
		}
		return newAssignableValue;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RelationType[");
		// The kind name comes first, followed by the nullable marker, the target class with @ and
		// the target attribute name when present, then the link class.
		switch(m_relation_kind) {
			case 16 : builder.append("REFERENCE,"); break;
			case 17 : builder.append("ASSOCIATION,"); break;
			case 18 : builder.append("AGGREGATION,"); break;
			case 19 : builder.append("COMPOSITION,"); break;
			default: builder.append("UNKNOWN,"); break;
		}
		if(m_nullable) builder.append(",nullable");
		if(m_target_class != null) {
			builder.append("target_class=");
			builder.append(m_target_class.getFullName());
			if(m_target_attribute != null) {
				builder.append("@");
				builder.append(m_target_attribute.getName());
			}
			builder.append(",");
		}
		if(m_link_class != null) {
			builder.append("link_class=");
			builder.append(m_link_class.getFullName());
			builder.append(",");
		}
		builder.append("]");
		return builder.toString();
	}
}
