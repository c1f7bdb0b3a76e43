/*
 * Represents a typed reference by name, written as a qualified type name that is later bound to
 * the NamedType the owning NamedTypeProvider returns for that name. Binding and unbinding always
 * happen in pairs of steps: the reference is added to or removed from the type's referrer list, it
 * subscribes to or unsubscribes from the type when it is a TypeDef, and it leaves or joins the
 * information model's set of unresolved references. Listeners receive REFERENCE_BOUND or
 * REFERENCE_DETACHED only when the bound type yields an effective type, and TypeDef events reach
 * them through typeDefChanged. Edits set per-property change bits. The first edit notifies the
 * owner, and any edit discards an earlier validation result. The factory methods fix the role and
 * the expected item profile: the Class and TypeDef variants bind at once, while the String
 * variants start unresolved.
 */
package de.prineza.yas.db.im;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Implements TypeDefChangeListener so that a bound TypeDef can forward resolution changes, which
 * are then passed on to this reference's own listeners.
 */
public class NamedTypeReference extends ModelItemImplBase implements ModelItem,  DataType, NamedTypeReferrer, TypeDefChangeListener {
    //============================== PUBLIC CONSTANTS =================================================================
    public static final byte  PROPERTY_MIN                  = 1                                           ;
    /**
     * Property ids run from PROPERTY_MIN to PROPERTY_MAX. Id n owns change bit 1 << (n - 1) and
     * name s_property_names[n - 1]; for example, PROPERTY_TYPE_REFERENCE = 2 uses bit value 2 and
     * the name "reference".
     */
    public static final byte  PROPERTY_TYPE_NAME            = PROPERTY_MIN                                ;
    public static final byte  PROPERTY_TYPE_REFERENCE       = PROPERTY_MIN + 1                            ;
    public static final byte  PROPERTY_MAX                  = PROPERTY_TYPE_REFERENCE                     ;

    //============================== PRIVATE STATIC CONSTANTS =========================================================
    private static final String[]               s_property_names                = {
        "name"                       ,                 // PROPERTY_TYPE_NAME
        "reference"                   };               // PROPERTY_TYPE_REFERENCE
    /**
     * Role codes stored in m_role_type; getLocalItemID turns them into ID prefixes, and
     * MISCELLANEOUS and INHERITANCE_ADOPTED_CLASS both fall through to "type_ref".
     */
    private static final byte                   ROLE_TYPE_MISCELLANEOUS                = 0                              ;
    private static final byte                   ROLE_TYPE_AGGREGATION_PART_CLASS       = 1                              ;
    private static final byte                   ROLE_TYPE_ASSOCIATION_TARGET_CLASS     = 2                              ;
    private static final byte                   ROLE_TYPE_ASSOCIATION_LINK_CLASS       = 3                              ;
    private static final byte                   ROLE_TYPE_INHERITANCE_SUPER_CLASS      = 4                              ;
    private static final byte                   ROLE_TYPE_INHERITANCE_ADOPTED_CLASS    = 5                              ;

    //============================== PRIVATE MEMBER VARIABLES =========================================================
    private NamedTypeProvider                   m_owner                         ;
    /**
     * The name as written by the user or as adapted by syncTypeName. The constructors and
     * setTypeName replace null with "", and lookups in resolveReference use this string.
     */
    private String                              m_type_name                     ;
    /**
     * The bound type, or null while unresolved; while null, the reference is meant to sit in the
     * model's unresolved set.
     */
    private NamedType                           m_type                          ;
    /**
     * Bits the effective type must all carry for validate to pass. The value 0 skips that check,
     * which is the case for references built directly by the constructors.
     */
    private long                                m_expected_item_profile         = 0L                                ;
    /**
     * Affects only the local item ID; the expected profile is chosen separately by each factory
     * method.
     */
    private byte                                m_role_type                     = ROLE_TYPE_MISCELLANEOUS           ;

    /**
     * Cleared by delete and never set back.
     */
    private boolean                             m_alive                         = true                              ;

    /**
     * Bit mask of edited properties, one bit per property id, cleared only by clearChangedState.
     */
    private byte                                m_changes                       = 0                                 ;
    /**
     * Holds 0 after a reset or an edit, 1 after a failed validate and 3 after a passed one;
     * setValidationState notifies the owner only when it crosses 3.
     */
    private byte                                m_validation_state              = 0                                 ;
    /**
     * Errors from the last validate call, emptied by resetValidationState and by the next
     * validate.
     */
    private Vector<ValidationError>             m_validation_errors             = new Vector<>()                    ;

    /**
     * A set, so a listener added twice is stored and notified once.
     */
    private Set<NamedTypeReferenceChangeListener> m_listeners                   = new HashSet<>()                   ;

    //============================ CONSTRUCTORS =======================================================================
    public NamedTypeReference(String type_name) {
        // Without an owner, getModel yields null, so this reference cannot register as unresolved.
        if (type_name ==null) type_name = ""                                                ;

        m_type_name = type_name                         ;

    }

    /**
     * Leaves the name empty. The Class and TypeDef factory methods overwrite it and bind right
     * away, so no unresolved registration is needed here.
     */
    public NamedTypeReference(NamedTypeProvider owner) {
        m_owner     = owner                             ;
        m_type_name = ""                                ;
    }

    public NamedTypeReference(NamedTypeProvider owner, String type_name) {
        if (type_name ==null) type_name = ""                                                ;

        m_owner = owner                                 ;
        m_type_name = type_name                         ;

        // getModel goes through m_owner, so this must follow the assignment above. A reference
        // whose owner has no model stays unregistered.
        InformationModel im = getModel();
        if (im != null) im.registerUnresolvedNamedTypeReference(this);

    }

    public NamedTypeReference(NamedTypeProvider owner, String type_name, byte role_type) {
        if (type_name ==null) type_name = ""                                                ;

        m_owner = owner                                 ;
        m_type_name = type_name                         ;
        // Role is stored before registration, so anything the model inspects on registration
        // already sees the final role.
        m_role_type = role_type                         ;

        InformationModel im = getModel();
        if (im != null) im.registerUnresolvedNamedTypeReference(this);
    }

    //============================ STATIC FACTORY METHODS =============================================================

    public static NamedTypeReference createReferenceToSuperClass(NamedTypeProvider owner, Class class_type) {
        // The owner-only constructor registers nothing as unresolved; name, binding and referrer
        // link are set directly afterwards.
        NamedTypeReference reference = new NamedTypeReference(owner)                                                    ;
        reference.m_role_type = ROLE_TYPE_INHERITANCE_SUPER_CLASS                                                       ;

        // The full name is stored so that a later resolveReference lookup by this name leads back
        // to the same type.
        reference.m_type_name  = class_type.getFullName()                                                                    ;
        // A Class bound this way is checked by validate against all bits of 512. The other Class
        // factories use 1024, 2048, 4096 or 8192 instead.
        reference.m_expected_item_profile = 512L                                                                        ;

        reference.m_type = class_type                                                                                   ;
        // Registering as a referrer lets the type reach this reference later through the
        // NamedTypeReferrer methods syncTypeName and detachTypeReference.
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    /**
     * Unlike the Class variant, this subscribes to the TypeDef and reports REFERENCE_BOUND only
     * when the TypeDef already has an effective type, the same rule resolveReference uses.
     */
    public static NamedTypeReference createReferenceToSuperClass(NamedTypeProvider owner, TypeDef class_def) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                    ;
        reference.m_role_type = ROLE_TYPE_INHERITANCE_SUPER_CLASS                                                       ;

        reference.m_type_name  = class_def.getFullName()                                                                ;
        reference.m_expected_item_profile = 512L                                                                        ;

        reference.m_type = class_def                                                                                    ;
        class_def.addNamedTypeReferrer(reference)                                                                       ;

        // From now on, the TypeDef's resolve and unresolve events arrive in typeDefChanged.
        class_def.addChangeListener(reference)                                                                          ;

        // A TypeDef that does not yet resolve produces no REFERENCE_BOUND here; the event follows
        // through typeDefChanged once it does.
        DataType effective_type = class_def.getEffectiveType()                                                          ;
        if (effective_type != null) {
            reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                           ;
        }

        return reference    ;
    }

    public static NamedTypeReference createReferenceToSuperClass(NamedTypeProvider owner, String type_name) {
        // The three-argument constructor registers the reference as unresolved if the owner has a
        // model. The profile is set afterwards because no constructor accepts it.
        NamedTypeReference reference = new NamedTypeReference(owner, type_name, ROLE_TYPE_INHERITANCE_SUPER_CLASS) ;

        reference.m_expected_item_profile = 512L                                                                        ;

        return reference                                                                                                ;
    }

    /**
     * Mirrors createReferenceToSuperClass except for the role, which getLocalItemID renders as
     * "type_ref" rather than "super_ref".
     */
    public static NamedTypeReference createReferenceToAdoptedClass(NamedTypeProvider owner, Class class_type) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                    ;
        reference.m_role_type = ROLE_TYPE_INHERITANCE_ADOPTED_CLASS                                                     ;

        reference.m_type_name  = class_type.getFullName()                                                               ;
        reference.m_expected_item_profile = 512L                                                                        ;

        reference.m_type = class_type                                                                                   ;
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAdoptedClass(NamedTypeProvider owner, TypeDef class_def) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                    ;
        reference.m_role_type = ROLE_TYPE_INHERITANCE_ADOPTED_CLASS                                                     ;

        reference.m_type_name  = class_def.getFullName()                                                                ;
        reference.m_expected_item_profile = 512L                                                                        ;

        reference.m_type = class_def                                                                                    ;
        class_def.addNamedTypeReferrer(reference)                                                                       ;

        class_def.addChangeListener(reference)                                                                          ;

        DataType effective_type = class_def.getEffectiveType()                                                          ;
        if (effective_type != null) {
            reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                           ;
        }

        return reference    ;
    }

    public static NamedTypeReference createReferenceToAdoptedClass(NamedTypeProvider owner, String type_name) {
        NamedTypeReference reference = new NamedTypeReference(owner, type_name, ROLE_TYPE_INHERITANCE_ADOPTED_CLASS)    ;

        reference.m_expected_item_profile = 512L                                                                        ;

        return reference                                                                                                ;
    }

    /**
     * Keeps the default ROLE_TYPE_MISCELLANEOUS, so its ID prefix is "type_ref".
     */
    public static NamedTypeReference createReferenceToClass(NamedTypeProvider owner, Class class_type) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                                    ;

        reference.m_type_name  = class_type.getFullName()                                                                    ;
        reference.m_expected_item_profile = 512L                                                                        ;

        reference.m_type = class_type                                                                                   ;
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToClass(NamedTypeProvider owner, String type_name) {
        // The two-argument constructor keeps the default role and registers the reference as
        // unresolved when a model is reachable.
        NamedTypeReference reference = new NamedTypeReference(owner, type_name)                                           ;

        reference.m_expected_item_profile = 512L                                                                        ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAggregationPartClass(NamedTypeProvider owner, Class class_type) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                                    ;

        reference.m_type_name  = class_type.getFullName()                                                               ;
        reference.m_expected_item_profile = 1024L                                                                       ;

        reference.m_type = class_type                                                                                   ;
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        // The role is set after binding but before listeners are told.
        reference.m_role_type = ROLE_TYPE_AGGREGATION_PART_CLASS                                                        ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAggregationPartClass(NamedTypeProvider owner, String type_name) {
        NamedTypeReference reference = new NamedTypeReference(owner, type_name, ROLE_TYPE_AGGREGATION_PART_CLASS)       ;

        reference.m_expected_item_profile = 1024L                                                                       ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAssociationTargetClass(NamedTypeProvider owner, Class class_type) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                                    ;

        reference.m_type_name  = class_type.getFullName()                                                               ;
        // Expected profile 2048 paired with the association-target role, whose ID prefix is
        // "target_ref".
        reference.m_expected_item_profile = 2048L                                                                       ;

        reference.m_type = class_type                                                                                   ;
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        reference.m_role_type = ROLE_TYPE_ASSOCIATION_TARGET_CLASS                                                      ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAssociationTargetClass(NamedTypeProvider owner, String type_name) {
        NamedTypeReference reference = new NamedTypeReference(owner, type_name, ROLE_TYPE_ASSOCIATION_TARGET_CLASS)     ;

        reference.m_expected_item_profile = 2048L                                                                       ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAssociationLinkClass(NamedTypeProvider owner, Class class_type) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                                    ;

        reference.m_type_name  = class_type.getFullName()                                                               ;
        // Expected profile 4096 paired with the association-link role, whose ID prefix is
        // "link_ref".
        reference.m_expected_item_profile = 4096L                                                                       ;

        reference.m_type = class_type                                                                                   ;
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        reference.m_role_type = ROLE_TYPE_ASSOCIATION_LINK_CLASS                                                        ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToAssociationLinkClass(NamedTypeProvider owner, String type_name) {
        NamedTypeReference reference = new NamedTypeReference(owner, type_name, ROLE_TYPE_ASSOCIATION_LINK_CLASS)        ;

        reference.m_expected_item_profile = 4096L                                                                       ;

        return reference                                                                                                ;
    }

    /**
     * Sets the same role as createReferenceToSuperClass but expects profile 8192 instead of 512,
     * so validate checks a different set of bits.
     */
    public static NamedTypeReference createReferenceToInheritanceSuperClass(NamedTypeProvider owner, Class class_type) {
        NamedTypeReference reference = new NamedTypeReference(owner)                                                                    ;

        reference.m_type_name  = class_type.getFullName()                                                               ;
        reference.m_expected_item_profile = 8192L                                                                       ;

        reference.m_type = class_type                                                                                   ;
        class_type.addNamedTypeReferrer(reference)                                                                      ;

        reference.m_role_type = ROLE_TYPE_INHERITANCE_SUPER_CLASS                                                       ;

        reference.notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)                               ;

        return reference                                                                                                ;
    }

    public static NamedTypeReference createReferenceToInheritanceSuperClass(NamedTypeProvider owner, String type_name) {
        // String form of the method above: unbound, registered as unresolved when a model is
        // reachable, and expecting profile 8192.
        NamedTypeReference reference = new NamedTypeReference(owner, type_name, ROLE_TYPE_INHERITANCE_SUPER_CLASS)      ;

        reference.m_expected_item_profile = 8192L                                                                       ;

        return reference                                                                                                ;
    }

    //============================ BEGIN OF INTERFACE ModelItem =======================================================
    @Override
    public  ModelItem                   getPreviousModelItem        (ModelItem member)      { return this; }

    /**
     * Asks the owner for the item after this one; an ownerless reference has no neighbours.
     */
    @Override
    public  ModelItem                   getNextModelItem            (ModelItem member)      {
        if (m_owner == null) return null;

        return m_owner.getNextModelItem(this);
    }

    @Override
    public  int                         getItemType                 ()                      { return 31; }

    /**
     * The reference itself carries no profile bits; validate checks the bound type's profile
     * instead.
     */
    @Override
    public  long                        getItemProfile              ()                      { return 0L; }

    /**
     * The model is reached only through the owner. Ownerless or deleted references therefore skip
     * every registration with the unresolved set.
     */
    @Override
    public  InformationModel            getModel                    ()                      {
        if (m_owner != null) return m_owner.getModel();

        return null;
    }

    @Override
    public  ModelItem                   getImplementationalItemOwner()                      { return m_owner; }

    /**
     * Recursion builds the chain from the root down, and this reference is appended last. For
     * example, an owner whose chain is [model, class] yields [model, class, this].
     */
    @Override
    public  Vector<ModelItem>           getImplementationalItemOwnerChain  ()               {
        ModelItem item = getImplementationalItemOwner();

        Vector<ModelItem> owner_chain;

        if (item != null) {
            owner_chain = item.getImplementationalItemOwnerChain();
        } else {
            owner_chain = new Vector<>()                    ;
        }

        owner_chain.add(this);

        return owner_chain;
    }

    public String                       getName                     ()                      {
        return m_type_name;
    }

    /**
     * Prefix chosen by role, then the name in braces. For example,
     * ROLE_TYPE_AGGREGATION_PART_CLASS with name "a::B" gives "part_ref{a::B}".
     */
    @Override
    public String                       getLocalItemID              () {
        String item_id          ;

        String initial_part     ;
        if (m_role_type == ROLE_TYPE_AGGREGATION_PART_CLASS)        { initial_part = "part_ref"     ;
        } else if (m_role_type == ROLE_TYPE_ASSOCIATION_TARGET_CLASS) { initial_part = "target_ref"   ;
        } else if (m_role_type == ROLE_TYPE_ASSOCIATION_LINK_CLASS)   { initial_part = "link_ref"     ;
        } else if (m_role_type == ROLE_TYPE_INHERITANCE_SUPER_CLASS)  { initial_part = "super_ref"    ;
        } else                                                      { initial_part = "type_ref"     ;
        }

        item_id = initial_part + "{" + m_type_name + "}"                ;

        return item_id;
    }

    /**
     * Rewrites the stored name to the bound type's current names while keeping how much
     * qualification was written. When that shape cannot be mapped, it falls back to the type's
     * full name.
     */
    @Override
    public void syncTypeName() {
        if (m_type != null) {
            String adapted_name = adaptReferencingNameToModelItem(m_type, m_type_name);

            if (adapted_name == null) {
                adapted_name = m_type.getFullName();
            }

            m_type_name = adapted_name;
        }
    }

    /**
     * Walks the written name from the right, one "::" segment per logical owner. It returns null
     * when the name has more segments than the owner chain allows. For example, "old::X" for item
     * T in namespace ns under the model recurses on "old" with ns, gets "ns", and returns "ns::T".
     */
    private static String adaptReferencingNameToModelItem(NamedModelItem item, String model_item_name) {
        if (item == null) return null;

        // The bare global scope operator has no segment to map and is returned unchanged.
        if (model_item_name.equals("::")) return "::";

        String model_item_name_sans_local = model_item_name;
        int index = model_item_name.lastIndexOf("::");

        // An unqualified name stays unqualified and takes the item's current local name.
        if (index == -1) {
            return item.getLocalName();
        }

        ModelItem logical_owner = item.getLogicalItemOwner();

        // At the top of the chain, only a leading "::" (index 0) can be kept, giving "::T". A
        // prefix such as "a::T" for a top-level T returns null.
        if (logical_owner instanceof InformationModel) {
            if (index == 0) {
                return "::" + item.getLocalName();
            } else {
                return null;
            }
        }

        model_item_name_sans_local = model_item_name.substring(0, index);
        // Assumes the logical owner is a NamedModelItem; a null result from any level makes the
        // whole result null.
        String logical_owner_name = adaptReferencingNameToModelItem((NamedModelItem) logical_owner, model_item_name_sans_local);
        if (logical_owner_name == null) return null;

        return logical_owner_name + "::" + item.getLocalName();
    }

    //============================ END OF INTERFACE ModelItem =========================================================

    //============================ BEGIN OF INTERFACE DataType ================================================================
    @Override
    public boolean                      equals                      (DataType type) {
        // Compares effective types, so TypeDefs on either side are unwrapped first. If either side
        // has no effective type the result is false, so two unresolved references never compare
        // equal.
        DataType this_effective_type    = getEffectiveType()                    ;

        DataType other_effective_type   = UtilityFunctions.getEffectiveType(type)    ;

        if (this_effective_type != null && other_effective_type != null) {
            return this_effective_type.equals(other_effective_type);
        }

        return false;
    }

    @Override
    public boolean                      isSubTypeOf                 (DataType base_type) {
        // Same unwrapping as equals, and false when either side lacks an effective type.
        DataType this_effective_type    = getEffectiveType()                        ;

        DataType other_effective_type   = UtilityFunctions.getEffectiveType(base_type)  ;

        if (this_effective_type != null && other_effective_type != null) {
            return this_effective_type.isSubTypeOf(other_effective_type);
        }

        return false;
    }

    //============================ END OF INTERFACE DataType ==================================================================

    @Override
    public boolean                      isNullable                  () {
        // Nullability follows the bound type; an unbound reference reports false.
        if (m_type != null) return m_type.isNullable();

        return false;
    }

    /**
     * Ignored; isNullable always reads the bound type.
     */
    @Override
    public void                         setNullable                 (boolean nullable) { }

    /**
     * Re-runs resolution and reports 0 only when a type is bound and the binding did not change.
     * Being unbound, or changing the binding, yields 2; for example, null before and a type after
     * gives 0 | 2 = 2.
     */
    @Override
    public byte                         resolveReferences           () {
        NamedType old_reference = m_type            ;

        // m_type will be null on a non resolvable reference
        resolveReference()                          ;

        byte ret_code = (m_type == null) ? (byte) 2 : (byte) 0;

        if (m_type != old_reference) ret_code |= 2;

        return ret_code;
    }

    /**
     * Looks up m_type_name through the owner and acts only when the result changes between bound
     * and unbound. The old type is released before the new one is attached, and the unresolved-set
     * entry is updated on the matching side.
     */
    public void                         resolveReference            () {
        if (m_owner == null) return                                         ;

        InformationModel im = getModel()                                    ;

        NamedType type_reference    = m_owner.getNamedType(m_type_name)     ;

        // When both values are non-null the method returns without comparing them, so a bound
        // reference keeps its type even if the lookup now finds a different one.
        if ((m_type == null && type_reference == null) || (m_type != null && type_reference != null)) return; // nothing changed

        boolean resolved    = (m_type == null && type_reference != null)     ;
        boolean unresolved  = (m_type != null && type_reference == null)     ;

        // Leaves the unresolved set before binding, so at no point is it both bound and
        // registered.
        if (resolved && im != null) im.unregisterUnresolvedNamedTypeReference(this);

        if (m_type != null) {
            // Removed from the old type's referrers before listeners hear REFERENCE_DETACHED.
            m_type.removeNamedTypeReferrer(this)                            ;

            if (m_type.getItemType() != ITEM_TYPE_TYPEDEF || ((TypeDef) m_type).getEffectiveType() != null) {   // if type is no type_def or it resolves to a type
                notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_DETACHED)  ;
            }

            // Stops TypeDef events from an old type that is no longer bound.
            if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) ((TypeDef) m_type).removeChangeListener(this);
        }

        // Assigns the lookup result, which may be null; the block below runs only for a real type.
        m_type = type_reference                                             ;

        if (m_type != null) {
            m_type.addNamedTypeReferrer(this)                               ;

            if (m_type.getItemType() != ITEM_TYPE_TYPEDEF || ((TypeDef) m_type).getEffectiveType() != null) {   // if type is no type_def or it resolves to a type
                notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)     ;
            }

            // Subscribing after the REFERENCE_BOUND check means a TypeDef without an effective
            // type reports its later resolution only through typeDefChanged.
            if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) ((TypeDef) m_type).addChangeListener(this);
        }

        // Registered as unresolved only after the old binding is fully dropped.
        if (unresolved && im != null) im.registerUnresolvedNamedTypeReference(this);

    }

    /**
     * Drops the binding and always registers the reference as unresolved afterwards, so the next
     * resolveReference can bind it again by name. It does nothing when the reference is already
     * unbound.
     */
    @Override
    public void detachTypeReference() {
        if (m_type != null) {
            m_type.removeNamedTypeReferrer(this);

            if (m_type.getItemType() != ITEM_TYPE_TYPEDEF || ((TypeDef) m_type).getEffectiveType() != null) {   // if type is no type_def or it resolves to a type
                notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_DETACHED)  ;
            }

            if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) ((TypeDef) m_type).removeChangeListener(this);

            m_type = null;

            InformationModel im = getModel();
            if (im != null) im.registerUnresolvedNamedTypeReference(this);
        }
    }

    @Override
    public  boolean                     isAlive                     ()                      { return m_alive;}

    /**
     * Marks the reference dead and detaches it from either its type or the unresolved set. No
     * listener events are sent.
     */
    @Override
    public  void                        delete                      () {
        m_alive = false ;

        // A bound reference is not in the unresolved set, so only the type's bookkeeping needs
        // undoing here.
        if (m_type != null) {
            if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) ((TypeDef) m_type).removeChangeListener(this);

            m_type.removeNamedTypeReferrer(this);
            m_type = null;

        } else {
            // Must run before m_owner is cleared below, because getModel goes through the owner.
            InformationModel im = getModel()                            ;

            if (im != null) im.unregisterUnresolvedNamedTypeReference(this);
        }

        // From here on getModel returns null, so later calls skip any model registration.
        m_owner = null;

        m_validation_errors.clear();
        m_validation_errors = null;

    }

    @Override
    public void subItemChanged(ModelItem item) { }

    /**
     * Sets the property's bit; for example, PROPERTY_TYPE_NAME = 1 sets bit value 1.
     */
    private void markChanged(byte property) {
        byte orig_changes = m_changes;

        m_changes |= 1 << (property - 1);

        // The owner is told only on the first edit since the last clearChangedState; later edits
        // only add bits.
        if (orig_changes == 0 && m_changes != 0) {
            if (m_owner != null) m_owner.subItemChanged(this);
        }

        // Any edit discards a finished validation: the model is flagged and the state returns to
        // 0.
        if (m_validation_state != 0) {
            InformationModel im = getModel()               ;
            if (im != null) im.setModifiedSinceLastValidation();
            setValidationState((byte) 0);
        }
    }

    /**
     * Rearms the owner notification in markChanged for the next edit.
     */
    @Override
    public void clearChangedState() {
        m_changes = 0;
    }

    @Override
    public boolean isChanged() {
        return isChanged(true);
    }

    /**
     * test_sub_items has no effect here; only this reference's own bits count.
     */
    @Override
    public boolean isChanged(boolean test_sub_items) {
        return (m_changes != 0);
    }

    @Override
    public boolean isPropertyChanged(byte property) {
        // The range guard keeps the shift from testing bits that belong to no property; for
        // example, property 3 returns false.
        if (property < PROPERTY_MIN || property > PROPERTY_MAX) return false;

        return ((1 << (property - 1)) & m_changes) != 0;
    }

    @Override
    public Iterable<ValidationError>    getValidationErrors         () {
        return m_validation_errors;
    }

    @Override
    public byte                         getValidationState          () { return m_validation_state; }

    /**
     * Always empties the error list, but notifies the owner only if the state was 3 before.
     */
    @Override
    public void                         resetValidationState        (boolean recursive) {
        if (m_validation_state != 0)       setValidationState((byte) 0);

        m_validation_errors.clear();

    }

    @Override
    public void                         validationStateChanged      (ModelItem item) { }

    /**
     * For example, a move from 1 to 0 is silent, while a move from 3 to 0 or from 1 to 3 calls the
     * owner's validationStateChanged.
     */
    private void                        setValidationState          (byte new_state) {
        // Entering valid means moving to 3 from any other state; leaving valid is any move away from 3.
        boolean entering_valid_state = (m_validation_state != 3 && new_state == 3);
        boolean leaving_valid_state  = (m_validation_state == 3 && new_state != 3);

        boolean validity_changed = entering_valid_state || leaving_valid_state                                          ;

        m_validation_state  = new_state                                                         ;

        if (validity_changed) {
            if (m_owner != null) m_owner.validationStateChanged(this);
        }
    }
    
    /**
     * Three checks run in order, and each failure adds one error to both the local list and the
     * report: the type is unbound (code 39); a bound TypeDef has no effective type (code 39); or
     * the effective type lacks expected profile bits (code 38).
     */
    @Override
    public boolean                      validate                    (ValidationReport validation_report) {
        boolean is_valid = true;

        m_validation_errors.clear();

        // An unbound reference fails before any type is examined.
        if (m_type == null) {
            ValidationError error = new ValidationError(
                    this                                ,
                    39                                  ,
                    "Unresolved named type reference: " + m_type_name                   ,
                    (byte) 1
            );

            m_validation_errors.add(error);
            validation_report.addEntry(error);

            is_valid = false;

        } else {
            // A bound TypeDef that does not resolve counts as unresolvable, even though m_type is
            // set.
            DataType effective_model_item = getEffectiveType();

            if (effective_model_item == null) {
                ValidationError error = new ValidationError(
                        this                                ,
                        39                                  ,
                        "Named type reference " + m_type_name + " cannot be resolved"                   ,
                        (byte) 1
                );

                m_validation_errors.add(error);
                validation_report.addEntry(error);

                is_valid = false;

            } else {
                // the effective type has to carry all bits of the expected profile
                if (m_expected_item_profile != 0L && !effective_model_item.testItemProfileAllOf(m_expected_item_profile)) {
                    ValidationError    error       = new ValidationError(
                            this                                        ,
                            38                                          ,
                            "Named type reference " + m_type_name + " resolved to a non expected type or kind of item " + effective_model_item.getFullItemID() + " (found profile: " + UtilityFunctions.itemProfileToString(effective_model_item.getItemProfile()) + " expected profile: " + UtilityFunctions.itemProfileToString(m_expected_item_profile) + ")"                  ,
                            (byte) 1
                    );

                    m_validation_errors.add(error);
                    validation_report.addEntry(error);

                    is_valid = false;
                }
            }
        }

        // State 3 on success and 1 on failure; a move into or out of 3 is reported to the owner.
        setValidationState(is_valid ? (byte) 3 : (byte) 1);

        // Passing references are also entered in the report, with code 0 and no message.
        if (is_valid) validation_report.addEntry(this, 0, null);

        return is_valid;
    }

    /**
     * Counts errors from the last validate call since the last reset; sub items play no part.
     */
    @Override
    public int getErrorCount(boolean include_sub_items) {
        return m_validation_errors.size();
    }

    @Override
    public void collectModelFeatures(InformationModelFeatureSet model_feature_set){
    }

    /**
     * Indexes by property - PROPERTY_MIN, so only ids 1 and 2 are valid: 1 gives "name" and 2
     * gives "reference". Java throws ArrayIndexOutOfBoundsException for other values.
     */
    @Override
    public String          getPropertyName             (byte property) { return s_property_names[property - PROPERTY_MIN]; }

    /**
     * The visitor sees only this reference. A result of 2 is passed through, and every other
     * result becomes 0.
     */
    @Override
    public byte                         executeVisitor              (ModelItemVisitor visitor) {
        byte ret_code;

        ret_code = visitor.execute(this)                    ;   // hand me over..

        if (ret_code == 2) return ret_code  ;

        return 0;
    }
    
    //============================ PUBLIC METHODS =====================================================================

    public  String          getTypeName                         () {
        return m_type_name;
    }

    /**
     * Renaming through this method also drops any binding, so the reference re-resolves under the
     * new name.
     */
    public  void            setTypeName                         (String type_name) {
        if (type_name == null) type_name = ""                                               ;

        setTypeName(type_name, true)                                                        ;
    }

    /**
     * destroy_references decides whether the binding survives the rename;
     * changeTypeNameRepresentation passes false to keep it.
     */
    private void setTypeName(String type_name, boolean destroy_references) {
        if (type_name == null) type_name = ""                                               ;

        // An unchanged name leaves the change bits and the binding alone.
        if (UtilityFunctions.areEqual(m_type_name, type_name)) return                       ;

        // An unresolved reference leaves the set under its old name and rejoins at the line below
        // under the new one.
        if (m_type == null) {
            InformationModel im = getModel();
            if (im != null) {
                im.unregisterUnresolvedNamedTypeReference(this)                             ;
            }
        }

        m_type_name = type_name                                                             ;
        if (m_type == null && getModel() != null) getModel().registerUnresolvedNamedTypeReference(this);

            // Marked before detaching, so the owner and the model learn of the edit even when the
            // reference was unbound.
            markChanged(PROPERTY_TYPE_NAME);

        // For a bound reference, detachTypeReference also registers it as unresolved.
        if (destroy_references) detachTypeReference()                                       ;
    }

    /**
     * Rewrites the name for the bound type either as its full name or as the shortest name valid
     * from the owner's scope. The binding is kept, and unbound references are left as they are.
     */
    public void                         changeTypeNameRepresentation (boolean fully_qualified) {
        if (m_type == null) return;

        String new_type_name = null;

        if (fully_qualified) {
            new_type_name = m_type.getFullName();

        } else {
            if (m_owner == null) return;

            // An owner that carries profile bit 8 is used as the scope itself; otherwise, its
            // parent namespace scope is used.
            NamespaceScope   name_scope             = m_owner.testItemProfileAnyOf(8L) ? (NamespaceScope) m_owner : m_owner.getParentNamespaceScope();

            if (name_scope == null) return;

            new_type_name = UtilityFunctions.determineMinimalQualifiedModelItemName(name_scope, m_type                                                                     );
        }

        // Passing false keeps m_type, so only the spelling changes; a null result from the helper
        // is stored as "".
        setTypeName(new_type_name, false)                                                   ;
    }

    /**
     * Binds directly to a given type. Null, the current type and items lacking profile bit 1 are
     * rejected without any change.
     */
    public void                         setType                     (NamedType type) {
        if (type == null) return                                                            ;

        if (m_type == type) return                                                          ;

        // refuse setting items that are no types
        if (!type.testItemProfileAllOf(1L))                                                 return;

        // Releases the old type in the same order as resolveReference, except that the TypeDef
        // listener is removed first.
        if (m_type != null) {
            if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) ((TypeDef) m_type).removeChangeListener(this);
            m_type.removeNamedTypeReferrer(this);

            // Same condition as resolveReference written in negated form: DETACHED is sent unless
            // the old type is a TypeDef without an effective type.
            if (!(m_type.getItemType() == ITEM_TYPE_TYPEDEF && ((TypeDef) m_type).getEffectiveType() == null)) {
                notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_DETACHED)  ;
            }

        } else {
            // Binding an unbound reference removes it from the unresolved set.
            InformationModel im = getModel()                                                    ;

            if (im != null) im.unregisterUnresolvedNamedTypeReference(this)                     ;
        }

        m_type = type                                                                       ;

        if (m_type != null) {
            m_type.addNamedTypeReferrer(this);
            if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) ((TypeDef) m_type).addChangeListener(this);

            if (!(m_type.getItemType() == ITEM_TYPE_TYPEDEF && ((TypeDef) m_type).getEffectiveType() == null)) {
                notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND)     ;
            }
        }

        // Adjusts the stored name to the new type. If its qualification cannot be mapped, the full
        // name is used.
        syncTypeName();

        // Both properties are marked; only the first call can notify the owner, as the second
        // finds m_changes already non-zero.
        markChanged(PROPERTY_TYPE_REFERENCE);
        markChanged(PROPERTY_TYPE_NAME);

    }

    public  NamedType               getType                             () {
        return getReferredType();
    }

    public  NamedType                   getReferredType                     () {
        return m_type;
    }

    /**
     * Unwraps one TypeDef level. The TypeDef's own getEffectiveType decides any deeper unwrapping,
     * and null means unbound or unresolved.
     */
    public DataType                     getEffectiveType                    () {
        if (m_type == null) return null;

        if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) {
            return ((TypeDef) m_type).getEffectiveType();
        }

        return m_type;
    }

    public  byte                        getRoleType                         () {
        return m_role_type;
    }

    /**
     * Changes only the local ID prefix; the expected profile set by the factory stays as it was.
     */
    public  void                        setRoleType                         (byte type) {
        m_role_type = type;
    }

    /**
     * Null is ignored, and adding a listener already present has no effect.
     */
    public void addChangeListener(NamedTypeReferenceChangeListener listener) {
        if (listener == null) return;

        m_listeners.add(listener);
    }

    public void removeChangeListener(NamedTypeReferenceChangeListener listener) {
        if (listener == null) return;

        m_listeners.remove(listener);
    }

    //============================ MANAGED PRIVATE METHODS ============================================================
    private void notifyChangeListeners(byte event_type) {
        // Each listener gets the event once, in the set's iteration order, which is not fixed.
        for (NamedTypeReferenceChangeListener listener : m_listeners) {
            listener.namedTypeReferenceChanged(this, event_type);
        }
    }

    /**
     * Forwards the bound TypeDef's events: 1 becomes REFERENCE_BOUND, 2 becomes
     * REFERENCE_DETACHED, and other codes are dropped.
     */
    @Override
    public void typeDefChanged(TypeDef type_def, byte event_type) {
        if (event_type == 1) {
            notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_BOUND);

        } else if (event_type == 2) {
            notifyChangeListeners(NamedTypeReferenceChangeListener.REFERENCE_DETACHED);
        }
    }

    @Override
    public String toString() {
        // Shows the name as written, even when the reference is unbound.
        return m_type_name;
    }

    //============================ END OF PUBLIC ======================================================================
}
