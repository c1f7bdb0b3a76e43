/*
 * Models a relation-typed data type whose kind is fixed at creation: reference, association,
 * aggregation, composition or super-class relation. The factories pass the kind to one
 * constructor, which builds an owned named reference to the target class and, only for association
 * kinds, an optional link-class reference and corresponding attribute name. Navigation, visitors,
 * validation, change queries and error counts all visit the target reference first and then the
 * link reference. Property edits set bits in a change mask and notify the owner on the first
 * change. validate() checks both references and the mirror attribute on the target class, and
 * moves a 0–3 validation state that it reports to the owner.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

public class RelationType extends DataTypeImplBase implements NamedTypeProvider, DataMemberReferrer {

	/**
	 * Property ids run from 1 to 6. Id n maps to bit n-1 of m_changes and to entry n-1 of
	 * s_property_names, so the ids and the name array must stay in the same order.
	 */
	public static final byte PROPERTY_MIN = 1;
	public static final byte PROPERTY_NULLABLE = PROPERTY_MIN;
	public static final byte PROPERTY_TARGET_CLASS = 2;
	public static final byte PROPERTY_LINK_CLASS = 3;
	public static final byte PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE = 4;
	public static final byte PROPERTY_OWNER = 5;
	public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 6;
	public static final byte PROPERTY_MAX = PROPERTY_SUB_ITEM_PROPERTIES;

	public static final byte REVERSE_NAVIGATION_SUPPORT_DISABLED = 0;
	public static final byte REVERSE_NAVIGATION_SUPPORT_ENABLED = 1;
	public static final byte REVERSE_NAVIGATION_SUPPORT_ON_DEMAND = 2;

	/**
	 * Indexed by property id minus one, in the same order as the PROPERTY_ constants above.
	 */
	private static final String[] s_property_names = {"nullable", "target class", "link class",
			"corresponding target class attribute", "owner", "sub item properties"};

	/**
	 * Starts true; setNullable marks the property changed only when the value actually flips.
	 */
	private boolean m_nullable = true;
	/**
	 * Owned sub-item: delete() deletes it, and validation, visitors and change queries recurse
	 * into it. It stays null when the constructor gets a null or empty target name.
	 */
	private NamedTypeReference m_target_class_ref;
	/**
	 * The name is what equality, the item id and validation use. The resolved attribute below is
	 * only a cached lookup of this name on the target class.
	 */
	private String m_corresponding_target_class_attribute_name;
	/**
	 * Set by resolveNamedTypeReferences. While set, this relation is registered as a referrer of
	 * that attribute, so every path that replaces or drops it first calls
	 * removeDataMemberReferrer.
	 */
	private Attribute m_corresponding_target_class_attribute;
	private NamedTypeReference m_link_class_ref;
	/**
	 * One of 16 to 20, as listed at the constructor, and also returned as the item type.
	 */
	private int m_relation_kind;
	private byte m_reverse_navigation_support = REVERSE_NAVIGATION_SUPPORT_ENABLED;

	/**
	 * The m_valid_ fields are filled by validate() only when the matching check passes, and
	 * delete() clears them.
	 */
	private Attribute m_valid_owner_attribute;
	private Class m_valid_target_class;
	private Class m_valid_link_class;
	private Attribute m_valid_corresponding_target_class_attribute;

	private boolean m_alive = true;
	/**
	 * Bit mask of changed property ids. The six ids use bits 0..5, so the mask fits in a byte.
	 */
	private byte m_changes = 0;
	/**
	 * 0 after a reset or an edit, 1 when this item's own checks failed, 2 when they passed, 3 when
	 * the target and link references also validated.
	 */
	private byte m_validation_state = 0;
	private Vector< ValidationError > m_validation_errors = new Vector<>();

	// relation kinds: 16 reference, 17 association, 18 aggregation, 19 composition, 20 super class
	private RelationType(NamedTypeProvider parent_model_item,
						 int relation_kind,
						 String target_name,
						 String corresponding_target_class_attribute_name,
						 String link_class_name)
		{
		super(parent_model_item);
		m_relation_kind = relation_kind;
		// A null or empty target name leaves m_target_class_ref null, and validate() later reports
		// the target as unspecified.
		if ((target_name != null) && !target_name.isEmpty())
			{
			// Aggregation and composition point at a part class, the two association kinds at an
			// association target and kind 20 at a super class. Any other kind gets no target
			// reference even when a name is given.
			if (relation_kind == 18 || relation_kind == 19)
				m_target_class_ref = NamedTypeReference.createReferenceToAggregationPartClass(this,
																							  target_name);
			else if (relation_kind == 17
					|| relation_kind == 16)
				m_target_class_ref = NamedTypeReference.createReferenceToAssociationTargetClass(this,
																								target_name);
			else if (relation_kind == 20)
				m_target_class_ref = NamedTypeReference.createReferenceToInheritanceSuperClass(this, target_name);
			}
		// Link classes are kept only for the two association kinds; for other kinds a given link
		// name is silently dropped.
		if ((relation_kind == 17 || relation_kind == 16) &&
				link_class_name != null && !link_class_name.isEmpty())
			m_link_class_ref = NamedTypeReference.createReferenceToAssociationLinkClass(this,
																						link_class_name);
		// Only kind 17 keeps the corresponding attribute name. Kind 16 never carries one, which is
		// what makes it uni-directional.
		if (relation_kind == 17 && corresponding_target_class_attribute_name != null &&
				!corresponding_target_class_attribute_name.isEmpty())
			m_corresponding_target_class_attribute_name = corresponding_target_class_attribute_name;
		}

	/**
	 * Each factory only picks the kind and which optional names to pass on; the constructor
	 * decides what is actually kept.
	 */
	public static RelationType createAggregation(NamedTypeProvider parent_model_item, String target_name)
		{
		return new RelationType(parent_model_item,
								18,
								target_name,
								null,
								null);
		}

	public static RelationType createComposition(NamedTypeProvider parent_model_item, String target_name)
		{
		return new RelationType(parent_model_item,
								19,
								target_name,
								null,
								null);
		}

	public static RelationType createUniDirectionalAssociation(NamedTypeProvider parent_model_item, String target_name)
		{
		return new RelationType(parent_model_item,
								16,
								target_name,
								null,
								null);
		}

	public static RelationType createBiDirectionalAssociation(NamedTypeProvider parent_model_item,
																String target_name,
																String corresponding_target_class_attribute_name)
		{
		return new RelationType(parent_model_item,
								17,
								target_name,
								corresponding_target_class_attribute_name,
								null);
		}

	/**
	 * Kind 16 with a link class but no corresponding attribute name.
	 */
	public static RelationType createAttributedUniDirectionalAssociation(NamedTypeProvider parent_model_item,
																			String target_name,
																			String link_class_name)
		{
		return new RelationType(parent_model_item,
								16,
								target_name,
								null,
								link_class_name);
		}

	/**
	 * Kind 17 with both a corresponding attribute name and a link class.
	 */
	public static RelationType createAttributedBiDirectionalAssociation(NamedTypeProvider parent_model_item,
																		 String target_name,
																		 String corresponding_target_class_attribute_name,
																		 String link_class_name)
		{
		return new RelationType(parent_model_item,
								17,
								target_name,
								corresponding_target_class_attribute_name,
								link_class_name);
		}

	public static RelationType createRelationToSuperClass(NamedTypeProvider parent_model_item,
															String target_name)
		{
		return new RelationType(parent_model_item,
								20,
								target_name,
								null,
								null);
		}

	/**
	 * Mirrors getNextModelItem's order (this, then target, then link). With no reference it starts
	 * from the last existing sub-reference and asks that reference for its own previous item. From
	 * the link reference it steps to the target. Any other reference resolves to this item.
	 */
	@Override
	public ModelItem getPreviousModelItem(ModelItem reference)
		{
		if (reference == null)
			{
			if (m_link_class_ref != null)
				return m_link_class_ref.getPreviousModelItem(null);
			else if (m_target_class_ref != null)
				return m_target_class_ref.getPreviousModelItem(null);
			else
				return this;
			}
		if (reference == m_link_class_ref)
			{
			if (m_target_class_ref != null)
				return m_target_class_ref.getPreviousModelItem(null);
			else
				return this;
			}
		return this;
		}

	/**
	 * Order is this item, then the target reference, then the link reference, then whatever the
	 * owner yields after this item. For example, with only a link reference, null gives the link,
	 * and the link gives the owner's next item.
	 */
	@Override
	public ModelItem getNextModelItem(ModelItem reference)
		{
		if (reference == null)
			{
			if (m_target_class_ref != null)
				return m_target_class_ref;
			else if (m_link_class_ref != null)
				return m_link_class_ref;
			else if (m_owner != null)
				return m_owner.getNextModelItem(this);
			return null;
			}
		else if (reference == m_target_class_ref)
			{
			if (m_link_class_ref != null)
				return m_link_class_ref;
			else if (m_owner != null)
				return m_owner.getNextModelItem(this);
			return null;
			}
		if (m_owner != null)
			return m_owner.getNextModelItem(this);
		return null;
		}

	@Override
	public int getItemType()
		{
		return m_relation_kind;
		}

	/**
	 * Every kind carries 0x82. Kind 20 adds 256 and kinds 16 and 17 add 16384 (0x4000), which is
	 * the bit validate() tests on a corresponding attribute's type. For example, kind 17 yields
	 * 0x4082 and kind 18 yields just 0x82.
	 */
	@Override
	public long getItemProfile()
		{
		return(0x82L |
				(m_relation_kind == 20 ? 256L : 0L) |
				(m_relation_kind == 16 ? 16384L : 0L) |
				(m_relation_kind == 17 ? 16384L : 0L));
		}

	/**
	 * Kinds outside 16..20 fall back to the generic word "relation".
	 */
	private String getRelationTypeName()
		{
		switch (m_relation_kind)
			{
			case 18:
				return "aggregation";
			case 17:
				return "association";
			case 19:
				return "composition";
			case 16:
				return "reference";
			case 20:
				return "super_class";
			default:
				return "relation";
			}
		}

	/**
	 * Parts are appended only when present. A bi-directional association to A over attribute b
	 * with link class L gives "association{A@b/L}", and a composition of P gives "composition{P}".
	 */
	@Override
	public String getLocalItemID()
		{
		String item_id = getRelationTypeName() + "{";
		if (m_target_class_ref != null)
			item_id += m_target_class_ref.getTypeName();
		if (m_corresponding_target_class_attribute_name != null)
			item_id += "@" + m_corresponding_target_class_attribute_name;
		if (m_link_class_ref != null)
			item_id += "/" + m_link_class_ref.getTypeName();
		item_id += "}";
		return item_id;
		}

	@Override
	public boolean isNullable()
		{
		return m_nullable;
		}

	@Override
	public void setNullable(boolean nullable)
		{
		if (m_nullable == nullable)
			return;
		m_nullable = nullable;
		markChanged(PROPERTY_NULLABLE);
		}

	public NamedType getNominalTargetType()
		{
		if (m_target_class_ref == null)
			return null;
		return m_target_class_ref.getType();
		}

	public String getNominalTargetTypeName()
		{
		if (m_target_class_ref == null)
			return null;
		return m_target_class_ref.getTypeName();
		}

	/**
	 * Resolves the nominal target through UtilityFunctions.getEffectiveType, so the result may
	 * differ from getNominalTargetType when the named type maps to another type.
	 */
	public DataType getEffectiveTargetType()
		{
		if (m_target_class_ref == null)
			return null;
		return UtilityFunctions.getEffectiveType(m_target_class_ref.getType());
		}

	public NamedTypeReference getNamedTargetTypeReference()
		{
		return m_target_class_ref;
		}

	/**
	 * Returns the effective target only when its item type is one of the six class item types. A
	 * target that resolves to any other kind of type yields null, as does a missing one.
	 */
	public Class getEffectiveTargetClass()
		{
		DataType target_type = getEffectiveTargetType();
		if (target_type == null)
			return null;
		// class item types
		if (target_type.getItemType() == ITEM_TYPE_ORDINARY_CLASS ||
				target_type.getItemType() == ITEM_TYPE_INTERFACE_CLASS ||
				target_type.getItemType() == ITEM_TYPE_MIX_IN_CLASS ||
				target_type.getItemType() == ITEM_TYPE_ROLE_CLASS ||
				target_type.getItemType() == ITEM_TYPE_LINK_CLASS ||
				target_type.getItemType() == ITEM_TYPE_PART_CLASS)
			return (Class)target_type;
		return null;
		}

	public String getEffectiveTargetClassLocalName()
		{
		Class target_class = getEffectiveTargetClass();
		if (target_class == null)
			return null;
		return target_class.getLocalName();
		}

	/**
	 * Equal or both-null references are a no-op. Otherwise the old reference is replaced without
	 * being deleted, and the change is marked.
	 */
	public void setNamedTargetTypeReference(NamedTypeReference targetTypeReference)
		{
		if (m_target_class_ref == null && targetTypeReference == null)
			return;
		if (m_target_class_ref != null && targetTypeReference != null &&
				m_target_class_ref.equals(targetTypeReference))
			return;
		// The resolved corresponding attribute belongs to the old target class, so this relation
		// stops being its referrer before the target changes.
		if (m_corresponding_target_class_attribute != null)
			{
			m_corresponding_target_class_attribute.removeDataMemberReferrer(this);
			}
		m_target_class_ref = targetTypeReference;
		markChanged(PROPERTY_TARGET_CLASS);
		}

	public NamedType getNominalLinkType()
		{
		if (m_link_class_ref == null)
			return null;
		return m_link_class_ref.getType();
		}

	public String getNominalLinkTypeName()
		{
		if (m_link_class_ref == null)
			return null;
		return m_link_class_ref.getTypeName();
		}

	public DataType getEffectiveLinkType()
		{
		if (m_link_class_ref == null)
			return null;
		return UtilityFunctions.getEffectiveType(m_link_class_ref.getType());
		}

	public NamedTypeReference getNamedLinkTypeReference()
		{
		return m_link_class_ref;
		}

	public Class getEffectiveLinkClass()
		{
		DataType link_type = getEffectiveLinkType();
		if (link_type == null)
			return null;
		// class item types
		if (link_type.getItemType() == ITEM_TYPE_ORDINARY_CLASS ||
				link_type.getItemType() == ITEM_TYPE_INTERFACE_CLASS ||
				link_type.getItemType() == ITEM_TYPE_MIX_IN_CLASS ||
				link_type.getItemType() == ITEM_TYPE_ROLE_CLASS ||
				link_type.getItemType() == ITEM_TYPE_LINK_CLASS ||
				link_type.getItemType() == ITEM_TYPE_PART_CLASS)
			return (Class)link_type;
		return null;
		}
		
	public String getEffectiveLinkClassLocalName()
		{
		Class target_class = getEffectiveLinkClass();
		if (target_class == null)
			return null;
		return target_class.getLocalName();
		}

	/**
	 * Same no-op rules as the target setter. The corresponding attribute is left alone because it
	 * depends only on the target class.
	 */
	public void setNamedLinkTypeReference(NamedTypeReference linkTypeReference)
		{
		if (m_link_class_ref == null && linkTypeReference == null)
			return;
		if (m_link_class_ref != null && linkTypeReference != null &&
				m_link_class_ref.equals(linkTypeReference))
			return;
		m_link_class_ref = linkTypeReference;
		markChanged(PROPERTY_LINK_CLASS);
		}

	public String getCorrespondingTargetClassAttributeName()
		{
		return m_corresponding_target_class_attribute_name;
		}

	public void setCorrespondingTargetClassAttributeName(String correspondingTargetClassAttributeName)
		{
		if (m_corresponding_target_class_attribute_name == null && correspondingTargetClassAttributeName == null)
			return;
		if (m_corresponding_target_class_attribute_name != null && correspondingTargetClassAttributeName != null &&
				m_corresponding_target_class_attribute_name.equals(correspondingTargetClassAttributeName))
			return;
		// The registered attribute was found under the old name, so this relation deregisters from
		// it before the name changes.
		if (m_corresponding_target_class_attribute != null)
			{
			m_corresponding_target_class_attribute.removeDataMemberReferrer(this);
			}
		m_corresponding_target_class_attribute_name = correspondingTargetClassAttributeName;
		markChanged(PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
		}

	/**
	 * Copies the resolved attribute's current local name into the stored name, so a rename of that
	 * attribute carries over into the item id and equality. Without a resolved attribute it does
	 * nothing.
	 */
	@Override
	public void syncMemberName()
		{
		if (m_corresponding_target_class_attribute != null)
			m_corresponding_target_class_attribute_name = m_corresponding_target_class_attribute.getLocalName();
		}

	/**
	 * Breaks the link in both directions: the attribute forgets this referrer and this relation
	 * forgets the attribute, while the stored name is kept.
	 */
	@Override
	public void detachMemberReference()
		{
		if (m_corresponding_target_class_attribute != null)
			{
			m_corresponding_target_class_attribute.removeDataMemberReferrer(this);
			m_corresponding_target_class_attribute = null;
			}
		}

	/**
	 * Two relation types are equal when they share the kind and have equal target references, link
	 * references and corresponding attribute names. The other side is first reduced to its
	 * effective type.
	 */
	@Override
	public boolean equals(DataType otherType)
		{
		DataType otherEffectiveType = UtilityFunctions.getEffectiveType(otherType);
		if (otherEffectiveType == null)
			return false;
		if (this == otherEffectiveType)
			return true;

		if (otherEffectiveType.getItemType() != ITEM_TYPE_AGGREGATION &&
				otherEffectiveType.getItemType() != ITEM_TYPE_COMPOSITION &&
				otherEffectiveType.getItemType() != ITEM_TYPE_ASSOCIATION &&
				otherEffectiveType.getItemType() != ITEM_TYPE_REFERENCE &&
				otherEffectiveType.getItemType() != ITEM_TYPE_INHERITANCE)
			return false;

		// Any item typed as one of the five relation kinds is assumed to be a RelationType.
		RelationType other = (RelationType)otherEffectiveType;
		if (m_relation_kind != other.m_relation_kind)
			return false;

		// A null/non-null mismatch fails here. Two nulls pass because null != null is false, and
		// the next check then compares only non-null references.
		if ((m_target_class_ref == null || other.m_target_class_ref == null) &&
				(m_target_class_ref != other.m_target_class_ref))
			return false;
		if (m_target_class_ref != null &&
				!m_target_class_ref.equals(other.m_target_class_ref))
			return false;

		if ((m_link_class_ref == null || other.m_link_class_ref == null) &&
				(m_link_class_ref != other.m_link_class_ref))
			return false;
		if (m_link_class_ref != null &&
				!m_link_class_ref.equals(other.m_link_class_ref))
			return false;

		if ((m_corresponding_target_class_attribute_name == null || other.m_corresponding_target_class_attribute_name == null)
				&& (m_corresponding_target_class_attribute_name != other.m_corresponding_target_class_attribute_name))
			return false;
		if (m_corresponding_target_class_attribute_name != null &&
				!m_corresponding_target_class_attribute_name.equals(other.m_corresponding_target_class_attribute_name))
			return false;

		return true;
		}

	/**
	 * Same structure as equals, except the target and link references are compared with
	 * isSubTypeOf. A relation to a subclass therefore counts as a subtype of the same relation to
	 * its superclass, provided kind and attribute name match exactly.
	 */
	@Override
	public boolean isSubTypeOf(DataType otherType)
		{
		DataType otherEffectiveType = UtilityFunctions.getEffectiveType(otherType);
		if (otherEffectiveType == null)
			return false;
		if (this == otherEffectiveType)
			return true;

		if (otherEffectiveType.getItemType() != ITEM_TYPE_AGGREGATION &&
				otherEffectiveType.getItemType() != ITEM_TYPE_COMPOSITION &&
				otherEffectiveType.getItemType() != ITEM_TYPE_ASSOCIATION &&
				otherEffectiveType.getItemType() != ITEM_TYPE_REFERENCE &&
				otherEffectiveType.getItemType() != ITEM_TYPE_INHERITANCE)
			return false;

		RelationType other = (RelationType)otherEffectiveType;
		if (m_relation_kind != other.m_relation_kind)
			return false;

		if ((m_target_class_ref == null || other.m_target_class_ref == null) &&
				(m_target_class_ref != other.m_target_class_ref))
			return false;
		if (m_target_class_ref != null &&
				!m_target_class_ref.isSubTypeOf(other.m_target_class_ref))
			return false;

		if ((m_link_class_ref == null || other.m_link_class_ref == null) &&
				(m_link_class_ref != other.m_link_class_ref))
			return false;
		if (m_link_class_ref != null &&
				!m_link_class_ref.isSubTypeOf(other.m_link_class_ref))
			return false;

		if ((m_corresponding_target_class_attribute_name == null || other.m_corresponding_target_class_attribute_name == null)
				&& (m_corresponding_target_class_attribute_name != other.m_corresponding_target_class_attribute_name))
			return false;
		if (m_corresponding_target_class_attribute_name != null &&
				!m_corresponding_target_class_attribute_name.equals(other.m_corresponding_target_class_attribute_name))
			return false;

		return true;
		}

	/**
	 * Name lookups are delegated to the owner, which must implement NamedTypeProvider. Without an
	 * owner the lookup yields null.
	 */
	@Override
	public NamedType getNamedType(String name)
		{
		if (m_owner == null)
			return null;
		return((NamedTypeProvider)m_owner).getNamedType(name);
		}

	@Override
	public NamedModelItem getNamedModelItem(String name)
		{
		if (m_owner == null)
			return null;
		return((NamedModelItemProvider)m_owner).getNamedModelItem(name);
		}

	/**
	 * Walks up the logical owners until one with profile bit 8 set, which is returned as the
	 * scope. Every owner passed on the way must be a NamedTypeProvider.
	 */
	@Override
	public NamespaceScope getParentNamespaceScope()
		{
		ModelItem parent = getLogicalItemOwner();
		if (parent == null)
			return null;
		if (parent.testItemProfileAnyOf(8L))
			return(NamespaceScope)parent;
		return ((NamedTypeProvider)parent).getParentNamespaceScope();
		}

	/**
	 * Only set by a validate() pass that found an attribute owner of a suitable class.
	 */
	public Attribute getOwnerAttribute()
		{
		return m_valid_owner_attribute;
		}

	/**
	 * Resolves the target and link references first, because the corresponding attribute is looked
	 * up on the resolved target class.
	 */
	public void resolveNamedTypeReferences()
		{
		if (m_target_class_ref != null)
			m_target_class_ref.resolveReference();
		if (m_link_class_ref != null)
			m_link_class_ref.resolveReference();
		// resolve corresponding attribute
		DataType target_type = m_target_class_ref != null ? m_target_class_ref.getEffectiveType() : null;
		// If the name is null or the target is not a Class, the previously resolved attribute and
		// its referrer registration stay as they are.
		if (m_corresponding_target_class_attribute_name != null &&
				target_type != null && target_type instanceof Class)
			{
			Class target_class = (Class)target_type;
			if (target_class != null)
				{
				Attribute oca = target_class.getOwnedAttribute(m_corresponding_target_class_attribute_name);
				// Registration is swapped only when the lookup finds a different attribute. When
				// the name no longer matches, oca is null, so the old attribute is deregistered
				// and the field becomes null.
				if (oca != m_corresponding_target_class_attribute)
					{
					if (m_corresponding_target_class_attribute != null)
						m_corresponding_target_class_attribute.removeDataMemberReferrer(this);
					m_corresponding_target_class_attribute = oca;
					if (m_corresponding_target_class_attribute != null)
						m_corresponding_target_class_attribute.addDataMemberReferrer(this);
					}
				}
			}
		}

	@Override
	public boolean isAlive()
		{
		return m_alive;
		}

	/**
	 * Marks the item dead, deletes both owned references and deregisters from the corresponding
	 * attribute. It then drops the owner, the validation results and the error list itself.
	 */
	@Override
	public void delete()
		{
		m_alive = false;
		if (m_target_class_ref != null)
			{
			m_target_class_ref.delete();
			m_target_class_ref = null;
			}
		if (m_link_class_ref != null)
			{
			m_link_class_ref.delete();
			m_link_class_ref = null;
			}
		if (m_corresponding_target_class_attribute != null)
			{
			m_corresponding_target_class_attribute.removeDataMemberReferrer(this);
			m_corresponding_target_class_attribute = null;
			}
		m_owner = null;
		m_valid_owner_attribute = null;
		m_valid_target_class = null;
		m_valid_link_class = null;
		m_validation_errors.clear();
		m_validation_errors = null;
		}

	@Override
	public String getPropertyName(byte property)
		{
		// The property id minus one is used as the index, so id 1 reads the first name.
		// Values outside 1..6 throw ArrayIndexOutOfBoundsException.
		return s_property_names[property - 1];
		}

	/**
	 * Any sub-reference change is recorded under property 6. markChanged exempts that property
	 * from resetting the validation state.
	 */
	@Override
	public void subItemChanged(ModelItem sub_item)
		{
		markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
		}

	/**
	 * Sets the property's bit. The owner hears only of the first change, while the mask goes from
	 * 0 to non-zero, until clearChangedState resets it. For example, setting property 3 ORs in
	 * 1<<2 = 4.
	 */
	private void markChanged(byte property)
		{
		short before = (short)m_changes;
		m_changes |= (1 << (property - 1));
		if (before == 0 && m_changes != 0 && m_owner != null)
			m_owner.subItemChanged(this);
		// Own property edits invalidate a previous validation: the model is flagged and the state
		// drops to 0.
		if (property != PROPERTY_SUB_ITEM_PROPERTIES)
			{
			if (m_validation_state != 0)
				{
				getModel().setModifiedSinceLastValidation();
				setValidationState((byte)0);
				}
			}
		}

	@Override
	public void clearChangedState()
		{
		m_changes = 0;
		}

	/**
	 * With sub-items, the change flags of the target and link references also count, so a change
	 * inside a reference shows even when this item's own mask is 0.
	 */
	@Override
	public boolean isChanged(boolean consider_sub_items)
		{
		if (consider_sub_items)
			return(m_changes != 0) ||
					(m_target_class_ref != null && m_target_class_ref.isChanged(true)) ||
					(m_link_class_ref != null && m_link_class_ref.isChanged(true));
		else
			return m_changes != 0;
		}

	/**
	 * For target or link it reports the reference's whole subtree when that reference exists, and
	 * otherwise this item's own bit. Every other property returns false.
	 */
	public boolean isPropertySubTreeChanged(byte property)
		{
		switch (property)
			{
			case PROPERTY_TARGET_CLASS:
				return((m_target_class_ref == null) ? isPropertyChanged(property)
												 : m_target_class_ref.isChanged(true));
			case PROPERTY_LINK_CLASS:
				return((m_link_class_ref == null) ? isPropertyChanged(property)
											   : m_link_class_ref.isChanged(true));
			}
		return false;
		}

	@Override
	public boolean isPropertyChanged(byte property)
		{
		// Ids outside 1..6 return false instead of testing an unrelated bit.
		if (property < PROPERTY_MIN || property > PROPERTY_MAX)
			return false;
		return((1 << (property - 1)) & m_changes) != 0;
		}

	@Override
	public Iterable< ValidationError > getValidationErrors()
		{
		return m_validation_errors;
		}

	@Override
	public byte getValidationState()
		{
		return m_validation_state;
		}

	/**
	 * Clears this item's own state and errors. With consider_sub_items it also recurses into both
	 * references.
	 */
	@Override
	public void resetValidationState(boolean consider_sub_items)
		{
		if (m_validation_state != 0)
			{
			setValidationState((byte)0);
			}
		m_validation_errors.clear();
		if (consider_sub_items)
			{
			if (m_target_class_ref != null)
				m_target_class_ref.resetValidationState(true);
			if (m_link_class_ref != null)
				m_link_class_ref.resetValidationState(true);
			}
		}

	/**
	 * Only a fully validated item (state 3) reacts. A sub-reference that leaves state 3 drops this
	 * item to 2, and that transition notifies the owner in turn.
	 */
	@Override
	public void validationStateChanged(ModelItem item)
		{
		if (item == m_target_class_ref || item == m_link_class_ref)
			{
			if (m_validation_state == 3 &&
					item.getValidationState() != 3)
				setValidationState((byte)2);
			}
		}

	/**
	 * Entering 3 is only signalled when coming from 2. A jump to 3 from 0 or 1 does not notify,
	 * but leaving 3 for any state does.
	 */
	private void setValidationState(byte state)
		{
		// the owner is notified when the fully validated state is entered or left
		int before = ((m_validation_state == 2) &&
				(state == 3))
				|| ((m_validation_state == 3) &&
				(state != 3)) ? 1 : 0;
		m_validation_state = state;
		if (before != 0 && m_owner != null)
			m_owner.validationStateChanged(this);
		}

	/**
	 * Runs this item's own checks first, then validates both sub-references, and returns true only
	 * if everything passed.
	 */
	@Override
	public boolean validate(ValidationReport validation_report)
		{
		// Stays true until a check fails. Checks keep running after a failure so that every
		// problem gets reported.
		boolean valid = true;
		m_validation_errors.clear();
		// Cleared up front so that a failing pass leaves no class from an earlier run in use by
		// the later checks.
		m_valid_target_class = null;
		m_valid_link_class = null;

		// check target class name/type
		if (m_target_class_ref == null)
			{
			ValidationError ve = new ValidationError(this, 10,
													 "Unspecified association target class",
													 PROPERTY_TARGET_CLASS);
			m_validation_errors.add(ve);
			validation_report.addEntry(ve);
			valid = false;
			}
		else
			{
			DataType target_type = m_target_class_ref.getEffectiveType();
			if (target_type == null)
				{
				validation_report.addEntry(new ValidationError(this,
																  9,
																  "Named association target class reference " +
																		  m_target_class_ref.getName() +
																		  " cannot be resolved",
																  PROPERTY_TARGET_CLASS));
				valid = false;
				}
			else
				{
				// The target's profile must carry bit 0x800. Only then is it accepted and cast to
				// Class as the valid target.
				if ((target_type.getItemProfile() & 0x800L) == 0)
					{
					validation_report.addEntry(new ValidationError(this,
																	  8,
																	  "Illegal association target class " +
																			  m_target_class_ref.getName(),
																	  PROPERTY_TARGET_CLASS));
					valid = false;
					}
				else
					m_valid_target_class = (Class)target_type;
				}
			}

		// check link class name/type
		if (m_link_class_ref != null)
			{
			DataType link_type = m_link_class_ref.getEffectiveType();
			if (link_type == null)
				{
				validation_report.addEntry(new ValidationError(this,
																  9,
																  "Named association link class reference " +
																		  m_link_class_ref.getName() +
																		  " cannot be resolved",
																  PROPERTY_LINK_CLASS));
				valid = false;
				}
			else
				{
				// A link must resolve to an item of type ITEM_TYPE_LINK_CLASS to become the valid
				// link class.
				if (link_type.getItemType() != ITEM_TYPE_LINK_CLASS)
					{
					ValidationError ve =
							new ValidationError(this, 11,
												   "Illegal association link class " +
														   m_link_class_ref.getName() +
														   " (found/required item type:" + link_type.getItemType() +
														   "/" + 70 + ")",
												   PROPERTY_LINK_CLASS);
					m_validation_errors.add(ve);
					validation_report.addEntry(ve);
					valid = false;
					}
				else
					m_valid_link_class = (Class)link_type;
				}
			}
		// Corresponding attribute checks need a resolved, accepted target class to look the
		// attribute up on.
		if (m_valid_target_class != null)
			{
			// check corresponding target class attribute
			if (m_corresponding_target_class_attribute_name != null)
				{
				// check owner
				ModelItem owner = m_owner;
				// When the direct owner is not of item type 37, the owner's implementational owner
				// is used instead. That item must be an attribute for the relation to have a side
				// of its own.
				if (owner != null && owner.testItemTypeNoneOf(37))
					owner = owner.getImplementationalItemOwner();
				if (owner == null)
					{
					ValidationError ve = new ValidationError(this, 7,
																"Owner chain of association type is incomplete (no attribute)",
																PROPERTY_OWNER);
					m_validation_errors.add(ve);
					validation_report.addEntry(ve);
					valid = false;
					}
				else
					{
					if (owner.getItemType() != ITEM_TYPE_ATTRIBUTE)
						{
						ValidationError ve =
								new ValidationError(this, 7,
													   "Model item " +
															   owner.getFullItemID() +
															   " in owner chain of association type is illegal (attribute expected)",
													   PROPERTY_OWNER);
						m_validation_errors.add(ve);
						validation_report.addEntry(ve);
						valid = false;
						}
					else
						{
						m_valid_owner_attribute = (Attribute)owner;
						// The attribute's own owner must be a class passing the type-71 test.
						// Otherwise m_valid_owner_attribute is cleared again, and the later checks
						// that compare against this side are skipped.
						Class valid_owner_class = (Class)m_valid_owner_attribute.getImplementationalItemOwner();
						if (valid_owner_class == null)
							{
							ValidationError ve =
									new ValidationError(this, 7,
														   "Owner chain of association type is incomplete (no class)",
														   PROPERTY_OWNER);
							m_validation_errors.add(ve);
							validation_report.addEntry(ve);
							valid = false;
							m_valid_owner_attribute = null;
							}
						else if (valid_owner_class.testItemTypeNoneOf(71))
							{
							ValidationError ve =
									new ValidationError(this, 7,
														   "Class " +
																   valid_owner_class.getFullItemID() +
																   " in owner chain of association type is illegal (ordinary class, interface class, role class or part class expected)",
														   PROPERTY_OWNER);
							m_validation_errors.add(ve);
							validation_report.addEntry(ve);
							valid = false;
							m_valid_owner_attribute = null;
							}
						}
					}

				// This lookup runs even when the owner checks failed, so target-side errors are
				// still reported.
				Attribute corresponding_attribute = m_valid_target_class.getOwnedAttribute(
						m_corresponding_target_class_attribute_name);
				if (corresponding_attribute == null)
					{
					ValidationError ve = new ValidationError(this,
																16,
																"Corresponding association target class attribute name " +
																		m_corresponding_target_class_attribute_name +
																		" cannot be resolved",
																PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
					m_validation_errors.add(ve);
					validation_report.addEntry(ve);
					valid = false;
					}
				else
					{
					// get type of corresponding attribute
					DataType corresponding_attribute_type = corresponding_attribute.getType();
					if (corresponding_attribute_type == null)
						{
						ValidationError ve = new ValidationError(this,
																	14,
																	"Undefined type of corresponding association target class attribute " +
																			m_corresponding_target_class_attribute_name,
																	PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
						m_validation_errors.add(ve);
						validation_report.addEntry(ve);
						valid = false;
						}
					else
						{
						// resolve attribute type
						DataType corresponding_attribute_effective_type = UtilityFunctions
								.getEffectiveType(corresponding_attribute_type);
						// The next test requires profile bit 0x4000, which getItemProfile sets
						// only for kinds 16 and 17. It is followed by a check that the attribute's
						// type has exactly this relation's kind.
						if (corresponding_attribute_effective_type == null)
							{
							ValidationError ve = new ValidationError(this,
																		14,
																		"Type of corresponding association target class attribute " +
																				m_corresponding_target_class_attribute_name +
																				" cannot be resolved",
																		PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
							m_validation_errors.add(ve);
							validation_report.addEntry(ve);
							valid = false;
							}
						else
							{
							// check whether corresponding attribute type is an association type
							if ((corresponding_attribute_effective_type.getItemProfile() & 0x4000L) == 0)
								{
								ValidationError ve = new ValidationError(this,
																			14,
																			"Type of corresponding association target class attribute " +
																					m_corresponding_target_class_attribute_name +
																					" is not an association type",
																			PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
								m_validation_errors.add(ve);
								validation_report.addEntry(ve);
								valid = false;
								}
							else
								{
								// check whether corresponding attribute type is of same relation kind
								if (corresponding_attribute_effective_type.getItemType() != m_relation_kind)
									{
									ValidationError ve = new ValidationError(this,
																				14,
																				"Type of corresponding association target class attribute " +
																						m_corresponding_target_class_attribute_name +
																						" is not of the required association type",
																				PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
									m_validation_errors.add(ve);
									validation_report.addEntry(ve);
									valid = false;
									}
								else
									{
									// check whether corresponding attributes refer to each other
									RelationType reverse_relation_type = (RelationType)corresponding_attribute_effective_type;
									// The mirror relation must name an attribute in return. For
									// class A with attribute b relating to B over a, B's attribute
									// a must relate back over b.
									String reverse_corresponding_attribute_name = reverse_relation_type
											.getCorrespondingTargetClassAttributeName();
									if (reverse_corresponding_attribute_name == null)
										{
										ValidationError ve = new ValidationError(this,
																					14,
																					"Reverse corresponding association target class attribute of corresponding association target class attribute " +
																							m_corresponding_target_class_attribute_name +
																							" is not defined",
																					PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
										m_validation_errors.add(ve);
										validation_report.addEntry(ve);
										valid = false;
										}
									else
										{
										String this_owner_attribute_name = m_valid_owner_attribute != null
												? m_valid_owner_attribute.getLocalName() : null;
										// The name comparison is skipped when this side's owner
										// attribute could not be established.
										if ((this_owner_attribute_name != null) &&
												(!this_owner_attribute_name.equals(reverse_corresponding_attribute_name)))
											{
											ValidationError ve = new ValidationError(this,
																						15,
																						"Reverse corresponding association target class attribute of corresponding association target class attribute " +
																								m_corresponding_target_class_attribute_name +
																								" doesn't match (found: " +
																								reverse_corresponding_attribute_name +
																								" expected: " +
																								this_owner_attribute_name +
																								")",
																						PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
											m_validation_errors.add(ve);
											validation_report.addEntry(ve);
											valid = false;
											}
										}
									// The mirror's effective target must equal the class that owns
									// this relation's attribute, in the example class A.
									DataType reverse_target_type = reverse_relation_type.getEffectiveTargetType();
									if (reverse_target_type == null)
										{
										ValidationError ve = new ValidationError(this,
																					14,
																					"Reverse target type of corresponding association target class attribute " +
																							m_corresponding_target_class_attribute_name +
																							" is not defined or cannot be resolved",
																					PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
										m_validation_errors.add(ve);
										validation_report.addEntry(ve);
										valid = false;
										}
									else if (m_valid_owner_attribute != null)
										{
										Class this_valid_owner_class = (Class)m_valid_owner_attribute.getImplementationalItemOwner();
										if (!this_valid_owner_class.equals(reverse_target_type))
											{
											ValidationError ve = new ValidationError(this,
																						15,
																						"Reverse target type of corresponding association target class attribute " +
																								m_corresponding_target_class_attribute_name +
																								" doesn't match (found: " +
																								reverse_target_type.getFullItemID() +
																								" expected: " +
																								this_valid_owner_class.getFullItemID() +
																								")",
																						PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
											m_validation_errors.add(ve);
											validation_report.addEntry(ve);
											valid = false;
											}
										}

									// Link classes are compared only when this side has a valid
									// link class. A link class on the mirror side alone is not
									// checked here.
									if (m_valid_link_class != null)
										{
										DataType reverse_link_type = reverse_relation_type.getEffectiveLinkType();
										if (reverse_link_type == null)
											{
											ValidationError ve = new ValidationError(this,
																						14,
																						"Reverse link type of corresponding association target class attribute " +
																								m_corresponding_target_class_attribute_name +
																								" is not defined or cannot be resolved",
																						PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
											m_validation_errors.add(ve);
											validation_report.addEntry(ve);
											valid = false;
											}
										else if (!m_valid_link_class.equals(reverse_link_type))
											{
											ValidationError ve = new ValidationError(this,
																						14,
																						"Reverse link type of corresponding association target class attribute " +
																								m_corresponding_target_class_attribute_name +
																								" doesn't match (found: " +
																								reverse_link_type.getFullItemID() +
																								" expected: " +
																								m_valid_link_class.getFullItemID() +
																								")",
																						PROPERTY_CORRESPONDING_TARGET_CLASS_ATTRIBUTE);
											m_validation_errors.add(ve);
											validation_report.addEntry(ve);
											valid = false;
											}
										}
									}
								}
							}
						}
					}
				}
			}

		// Sets the state from this item's own checks (2 or 1) before the sub-references run, so a
		// pass that stays at 2 means a sub-reference failed.
		setValidationState(valid ? (byte)2 : (byte)1);
		if (valid)
			validation_report.addEntry(this, 0, null);

		if (m_target_class_ref != null)
			{
			// Uses non-short-circuit & so each reference is still validated and reports its errors
			// even after an earlier failure.
			valid = valid & m_target_class_ref.validate(validation_report);
			}
		if (m_link_class_ref != null)
			{
			valid = valid & m_link_class_ref.validate(validation_report);
			}

		// State 3 is reached only when the own checks and both references passed, and the 2→3 step
		// notifies the owner.
		if (valid)
			setValidationState((byte)3);
		return valid;
		}

	/**
	 * Counts the errors stored in this item's own list, plus, on request, the counts from both
	 * references.
	 */
	@Override
	public int getErrorCount(boolean consider_sub_items)
		{
		int error_count = m_validation_errors.size();
		if (consider_sub_items && m_target_class_ref != null)
			error_count += m_target_class_ref.getErrorCount(true);
		if (consider_sub_items && m_link_class_ref != null)
			error_count += m_link_class_ref.getErrorCount(true);
		return error_count;
		}

	@Override
	public void collectModelFeatures(InformationModelFeatureSet model_features)
		{
		if (m_target_class_ref != null)
			m_target_class_ref.collectModelFeatures(model_features);
		if (m_link_class_ref != null)
			m_link_class_ref.collectModelFeatures(model_features);
		}

	/**
	 * The visitor sees this item first. The target and then the link are visited only while the
	 * returned state is 0, so any non-zero state stops the descent.
	 */
	@Override
	public byte executeVisitor(ModelItemVisitor visitor)
		{
		byte execute_state = visitor.execute(this);
		if (execute_state == 0 && m_target_class_ref != null)
			execute_state = m_target_class_ref.executeVisitor(visitor);
		if (execute_state == 0 && m_link_class_ref != null)
			execute_state = m_link_class_ref.executeVisitor(visitor);
		// only state 2 is passed on, every other state continues with 0
		return(execute_state == 2) ? execute_state
								   : 0;
		}

	/**
	 * Uses the local item id, for example "reference{A}".
	 */
	@Override
	public String toString()
		{
		return getLocalItemID();
		}
	}
