package de.prineza.yas.db.im;

/**
 * A type def gives a new name to a type expression. A type def with a given
 * name must not hide any identifier in scope.
 */
public class TypeDef
        extends ModelItemImplBase
        implements NamedType, NamedTypeProvider, NamedTypeReferenceChangeListener {

    /**
     * Property ids run from PROPERTY_MIN to PROPERTY_MAX, and each id maps to bit (id - 1) of
     * m_changes. A new property needs PROPERTY_MAX raised and a name added to s_property_names.
     */
    public final static byte PROPERTY_MIN = 1;

    public final static byte PROPERTY_NAME = 1;
    public final static byte PROPERTY_DOCUMENTATION = 2;
    public final static byte PROPERTY_CM_STATUS = 3;
    public final static byte PROPERTY_AVAILABLE_SINCE_VERSION = 4;
    public final static byte PROPERTY_DEPRECATED_SINCE_VERSION = 5;
    public final static byte PROPERTY_TYPE_EXPRESSION = 6;
    public final static byte PROPERTY_SUB_ITEM_PROPERTIES = 7;

    public final static byte PROPERTY_MAX = 7;

    /**
     * These names are indexed by property id minus one, so PROPERTY_NAME (1) reads "name"
     * and PROPERTY_SUB_ITEM_PROPERTIES (7) reads the last entry.
     */
    private final static String[] s_property_names = {
        "name", "documentation", "configuration management status",
        "version of first availability", "version of deprecation", "type expression",
        "sub item properties"
    };

    private String m_name;
    private DataType m_type; // referenced -> parent
    private TypeDefOwner m_owner; // -> parent
    private String m_documentation = "";
    private byte m_cm_status = 1;
    private String m_available_since_version = "";
    private String m_deprecated_since_version = "";

    // if the type expression is malformed, it will be stored itself,
    // thus, don't make any assumption of the contents of this string,
    // it might be anything
    private String m_malformed_type_expression;
    private Exception m_malformed_type_expression_exception;

    private java.util.Set<NamedTypeReferrer> m_referrers
            = new java.util.HashSet<NamedTypeReferrer>();

    private boolean m_alive = true;
    /**
     * This is a bit set of changed properties. For example, a name change sets bit 0 (value 1) and
     * a type expression change sets bit 5 (value 32).
     */
    private short m_changes = 0;
    /**
     * Validation state 0 means not validated, 1 means local errors, 2 means locally valid, and 3
     * means the type is valid too. These are the only values this class sets.
     */
    private byte m_validation_state = 0;
    private java.util.Vector<ValidationError> m_validation_errors
            = new java.util.Vector<ValidationError>();

    private java.util.Set<TypeDefChangeListener> m_listeners
            = new java.util.HashSet<TypeDefChangeListener>();

    /*
     *  instance functions
     */
    /**
     * owner can be NULL for anonymously used type defs. space for name may
     * remain NULL until it got a valid value
     */
    public TypeDef(TypeDefOwner owner, String name, DataType type) {
        m_owner = owner;
        m_name = name;
        m_type = type;
        // Item type 31 is handled as a NamedTypeReference. The typedef subscribes so it can pass
        // on bind and detach events from the reference as its own events.
        if (m_type != null && m_type.getItemType() == ITEM_TYPE_NAMED_TYPE_REFERENCE) {
            ((NamedTypeReference) m_type).addChangeListener(this);
        }
    }

    public TypeDef(TypeDefOwner owner, String name) {
        m_owner = owner;
        m_name = name;
    }

    public void initializeProperties() {
        m_cm_status = getModel().getInformationModelDefaults().m_cm_status;
    }

    @Override
    public InformationModel getModel() {
        return m_owner == null ? null : m_owner.getModel();
    }

    @Override
    public ModelItem getImplementationalItemOwner() {
        return m_owner;
    }

    @Override
    public java.util.Vector<ModelItem> getImplementationalItemOwnerChain() {
        ModelItem item_owner = getImplementationalItemOwner();
        java.util.Vector<ModelItem> owner_chain = item_owner == null ? new java.util.Vector<ModelItem>() : item_owner.getImplementationalItemOwnerChain();
        owner_chain.add(this);
        return owner_chain;
    }

    public java.util.Vector<ModelItem> getOwnedItems() {
        // the type is not listed as an owned item
        return new java.util.Vector<ModelItem>();
    }

    @Override
    public ModelItem getPreviousModelItem(ModelItem model_item) {
        // With no anchor item, the walk returns the first item of the type's representation, or
        // this typedef when there is no type.
        if (model_item == null) {
            // the type definition is assumed to be graphically
            // represented before its type, thus, even a missing
            // type would return one item eather way
            return m_type != null ? m_type.getPreviousModelItem(null)
                    : this;
        }

        // model_item cannot be a value of data type m_type, because
        // m_type is either a type expression, what means it cannot
        // contain a value, or it is a reference to another type,
        // which also is not allowed to contain a value of this type
        return this;
    }

    @Override
    public ModelItem getNextModelItem(ModelItem model_item) {
        // An owner-less typedef has no siblings. Only its type follows it, and the walk ends after
        // the type.
        if (m_owner == null) {
            if (m_type == null) {
                return null;
            }

            if (model_item == null) {
                return m_type;
            }

            return null;
        }

        if (m_type == null) {
            return m_owner.getNextModelItem(this);
        }

        if (model_item == null) {
            return m_type;
        }

        return m_owner.getNextModelItem(this);
    }

    @Override
    public String getLocalName() {
        return m_name;
    }

    /**
     * Rename this type definition to new_name.
     */
    @Override
    public void setLocalName(String new_name) {
        // A typedef whose name is still null can be given its name here.
        if (m_name == null ? new_name == null : m_name.equals(new_name)) {
            return;
        }

        // The validation state is reset before the name changes, so an owner listening for a drop
        // from state 3 is notified while the old name is still in place.
        setValidationState((byte) 0);

        String old_name = m_name;
        m_name = new_name;

        markChanged(PROPERTY_NAME);

        if (m_owner != null) {
            m_owner.ownedModelItemNameChanged(this, old_name, new_name);
        }

        // Referrers re-read the name after the change, so each one shows the new name.
        for (NamedTypeReferrer referrer : m_referrers) {
            referrer.syncTypeName();
        }

        InformationModel model = getModel();
        if (model != null) {
            model.fireModelItemNameChanged(this);
        }
    }

    @Override
    public String getFullName() {
        StringBuilder buf = new StringBuilder();

        NamespaceScope scope = getParentNamespaceScope();
        if (scope != null) {
            scope.buildFullName(buf, true);
        }
        buf.append(UtilityFunctions.quoteIllegalUserSpaceName(m_name));

        return buf.toString();
    }

    @Override
    public String getLocalItemID() {
        // illegal user space names can take this one forward,
        // the identifier will still be unique
        return "typedef{" + m_name + "}";
    }

    @Override
    public String getDocumentation() {
        return m_documentation;
    }

    @Override
    public void setDocumentation(String documentation) {
        if (documentation == null
                || documentation.equals(m_documentation)) {
            return;
        }

        m_documentation = documentation;

        markChanged(PROPERTY_DOCUMENTATION);
    }

    @Override
    public byte getCMStatus() {
        return m_cm_status;
    }

    @Override
    public void setCMStatus(byte status) {
        if (status == m_cm_status) {
            return;
        }

        m_cm_status = status;

        markChanged(PROPERTY_CM_STATUS);
    }

    @Override
    public String getAvailableSinceVersion() {
        return m_available_since_version;
    }

    @Override
    public void setAvailableSinceVersion(String version) {
        if (version == null
                || version.equals(m_available_since_version)) {
            return;
        }

        m_available_since_version = version;

        markChanged(PROPERTY_AVAILABLE_SINCE_VERSION);
    }

    @Override
    public String getDeprecatedSinceVersion() {
        return m_deprecated_since_version;
    }

    @Override
    public boolean isDeprecated() {
        return m_cm_status == 5;
    }

    @Override
    public void setDeprecatedSinceVersion(String version) {
        if (version == null
                || version.equals(m_deprecated_since_version)) {
            return;
        }

        m_deprecated_since_version = version;

        markChanged(PROPERTY_DEPRECATED_SINCE_VERSION);
    }

    /**
     * Bind this typedef to a type.
     */
    public void setType(DataType type) {
        // Setting the same type again fires no events. It only drops any stored malformed
        // expression.
        if ((m_type == null && type == null)
                || (m_type != null && type != null && m_type.equals(type))) {
            if (m_malformed_type_expression != null) {
                m_malformed_type_expression = null;
                m_malformed_type_expression_exception = null;
                markChanged(PROPERTY_TYPE_EXPRESSION);
            }
            return;
        }

        if (m_type != null) {
            if (m_type.getItemType() == ITEM_TYPE_NAMED_TYPE_REFERENCE) {
                ((NamedTypeReference) m_type).removeChangeListener(this);
            }
            // A detach is reported only if the old type actually resolved. An unresolved reference
            // was never announced as bound.
            if (m_type.getItemType() != ITEM_TYPE_NAMED_TYPE_REFERENCE
                    || ((NamedTypeReference) m_type).getEffectiveType() != null) {
                notifyChangeListeners(TypeDefChangeListener.TYPEDEF_DETACHED);
            }
        }
        m_type = type;
        if (m_type != null) {
            if (m_type.getItemType() == ITEM_TYPE_NAMED_TYPE_REFERENCE) {
                ((NamedTypeReference) m_type).addChangeListener(this);
            }
            if (m_type.getItemType() != ITEM_TYPE_NAMED_TYPE_REFERENCE
                    || ((NamedTypeReference) m_type).getEffectiveType() != null) {
                notifyChangeListeners(TypeDefChangeListener.TYPEDEF_BOUND);
            }
        }

        // A successful bind drops any earlier parse failure.
        m_malformed_type_expression = null;
        m_malformed_type_expression_exception = null;

        markChanged(PROPERTY_TYPE_EXPRESSION);
    }

    public DataType getReferredType() {
        return m_type;
    }

    public DataType getEffectiveType() {
        if (m_type == null) {
            return null;
        }

        if (m_type.getItemType() == ITEM_TYPE_NAMED_TYPE_REFERENCE) {
            return ((NamedTypeReference) m_type).getEffectiveType();
        }

        // Typedefs of typedefs are unwrapped recursively until a non-alias type or a reference's
        // effective type is reached. A cycle would recurse without end.
        if (m_type.getItemType() == ITEM_TYPE_TYPEDEF) {
            return ((TypeDef) m_type).getEffectiveType();
        }

        return m_type;
    }

    public String getReferredTypeExpression() {
        if (m_malformed_type_expression != null) {
            return m_malformed_type_expression;
        } else {
            return UtilityFunctions.serializeTypeExpression(m_type);
        }
    }

    /**
     * Initialize this type's values according to the expression once.
     */
    public void setTypeExpression(String type_expression) {
        try {
            DataType type
                    = UtilityFunctions.parseTypeExpression(this, type_expression);
            setType(type);
        } catch (Exception ex) {
            // When the same malformed text is set again, nothing changes: the first exception is
            // kept and no change is marked.
            if (type_expression.equals(m_malformed_type_expression)) {
                return;
            }

            m_malformed_type_expression = type_expression;
            m_malformed_type_expression_exception = ex;
            ex.printStackTrace();

            markChanged(PROPERTY_TYPE_EXPRESSION);
        }
    }

    /**
     * A typedef is no real type, but aliasing a type or type expression.
     */
    @Override
    public int getItemType() {
        return 32;
    }

    /**
     * A typedef is a named type.
     */
    @Override
    public long getItemProfile() {
        return 98355L;
    }

    /**
     * Tests, whether this type and the type definition type are equal.
     */
    @Override
    public boolean equals(DataType type) {
        // These delegations dereference m_type directly, so they require a bound type.
        return m_type.equals(type);
    }

    /**
     * Tests, whether this type and the other are in a sub typedef relationship.
     */
    @Override
    public boolean isSubTypeOf(DataType type) {
        return m_type.isSubTypeOf(type);
    }

    @Override
    public boolean isNullable() {
        return m_type.isNullable();
    }

    @Override
    public void setNullable(boolean nullable) {
        // a typedef can never be declared as nullable, it is only
        // a typedef, not a new type
    }

    @Override
    public NamedType getNamedType(String name) {
        if (m_owner == null) {
            return null; // thats the best we can do here, maybe its in "::"?
        }
        return m_owner.getNamedType(name);
    }

    @Override
    public NamedModelItem getNamedModelItem(String name) {
        if (m_owner == null) {
            return null; // thats the best we can do here, maybe its in "::"?
        }
        return m_owner.getNamedModelItem(name);
    }

    @Override
    public NamespaceScope getParentNamespaceScope() {
        ModelItem owner = getLogicalItemOwner();
        if (owner == null) {
            return null;
        }

        // Profile bit 8 marks a namespace scope. Any other logical owner is assumed to be a
        // NamedTypeProvider.
        if (owner.testItemProfileAnyOf(8L)) {
            return (NamespaceScope) owner;
        } else {
            return ((NamedTypeProvider) owner).getParentNamespaceScope();
        }
    }

    /**
     * This method is to resolve type references after loading everything from
     * a file.
     */
    public void resolveNamedTypeReferences() {
        ModelItemUtil.resolveNamedTypeReferences(m_type);
    }

    /*
     * List of referencing items.
     */
    @Override
    public void addNamedTypeReferrer(NamedTypeReferrer referrer) {
        if (referrer == null) {
            return;
        }
        m_referrers.add(referrer);
    }

    @Override
    public void removeNamedTypeReferrer(NamedTypeReferrer referrer) {
        if (referrer == null) {
            return;
        }
        m_referrers.remove(referrer);
    }

    @Override
    public Iterable<NamedTypeReferrer> getNamedTypeReferrers() {
        return m_referrers;
    }

    @Override
    public java.util.Collection<NamedTypeReferrer> getInternalNamedTypeReferrersCollection() {
        return m_referrers;
    }

    /*
     * deletable implementation
     */
    @Override
    public boolean isAlive() {
        return m_alive;
    }

    @Override
    public void delete() {
        m_alive = false;

        if (m_type != null) {
            if (m_type.getItemType() == ITEM_TYPE_NAMED_TYPE_REFERENCE) {
                ((NamedTypeReference) m_type).removeChangeListener(this);
            }
            m_type.delete();
            m_type = null;
        }

        // The loop iterates over a copy because detaching may call back into
        // removeNamedTypeReferrer and modify m_referrers.
        for (NamedTypeReferrer referrer : new java.util.HashSet<NamedTypeReferrer>(m_referrers)) {
            referrer.detachTypeReference();
        }
        m_referrers.clear();
        // After deletion the referrer set and error list are null, so the referrer methods,
        // validation and error counting must not be called on a deleted typedef.
        m_referrers = null;

        if (m_owner != null) {
            m_owner.removeOwnedNamedModelItem(this);
        }
        m_owner = null;
        m_malformed_type_expression_exception = null;

        m_validation_errors.clear();
        m_validation_errors = null;
    }

    /*
     * model item implementation
     */
    @Override
    public String getPropertyName(byte property_id) {
        return s_property_names[property_id - 1];
    }

    @Override
    public void subItemChanged(ModelItem item) {
        // only the type can change in this item type
        markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
    }

    private void markChanged(byte property_id) {
        boolean noche_before = m_changes == 0;
        // Bit = 1 << (id - 1). The owner is notified only on the first change after
        // clearChangedState, not on every change.
        m_changes |= (1 << (property_id - 1));
        if (noche_before && m_changes != 0 && m_owner != null) {
            m_owner.subItemChanged(this);
        }

        // A change to a sub item does not invalidate this item's own validation. Any other change
        // resets the state and marks the model, if present, as modified.
        if (property_id != PROPERTY_SUB_ITEM_PROPERTIES
                && m_validation_state != 0) {
            // sub item changes don't reset this item's own validation
            InformationModel model = getModel();
            if (model != null) {
                model.setModifiedSinceLastValidation();
            }
            setValidationState((byte) 0);
        }
    }

    @Override
    public void clearChangedState() {
        m_changes = 0;
    }

    @Override
    public boolean isChanged() {
        return isChanged(true);
    }

    @Override
    public boolean isChanged(boolean descend) {
        return descend ? m_changes != 0
                || m_type != null && m_type.isChanged(true)
                : m_changes != 0;
    }

    public boolean isPropertySubTreeChanged(byte property_id) {
        switch (property_id) {
            case PROPERTY_TYPE_EXPRESSION:
                return isPropertyChanged(property_id)
                        || (m_type != null && m_type.isChanged(true));
            default:
                return false;
        }
    }

    @Override
    public boolean isPropertyChanged(byte property_id) {
        if (property_id < PROPERTY_MIN || property_id > PROPERTY_MAX) {
            return false;
        }

        return (m_changes & (1 << (property_id - 1))) != 0;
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
    public void resetValidationState(boolean recursively) {
        if (m_validation_state != 0) {
            setValidationState((byte) 0);
        }
        m_validation_errors.clear();
        if (recursively && m_type != null) {
            m_type.resetValidationState(true);
        }
    }

    @Override
    public void validationStateChanged(ModelItem item) {
        if (item != m_type) {
            return;
        }

        // only relevant to drop validation "ready" state from type
        if (m_validation_state == 3
                && item.getValidationState() != 3) {
            setValidationState((byte) 2);
        }
    }

    private void setValidationState(byte validation_state) {
        // The owner is told only when the state reaches 3 from 2, or leaves 3.
        boolean report = (m_validation_state == 2 && validation_state == 3)
                || (m_validation_state == 3 && validation_state != 3);

        m_validation_state = validation_state;
        if (report && m_owner != null) {
            m_owner.validationStateChanged(this);
        }
    }

    @Override
    public boolean validate(ValidationReport report) {
        boolean valid = true;

        m_validation_errors.clear();

        // local validation

        if (!UtilityFunctions.isLegalUserSpaceName(m_name)) {
            ValidationError error = new ValidationError(this,
                    2,
                    "Typedef name is undefined or illegal",
                    PROPERTY_NAME);
            m_validation_errors.add(error);
            report.addEntry(error);
            valid = false;
        } else {
            // look through all in scope names
            if (m_owner != null) {
                NamedModelItem conflict_item
                        = m_owner.getOwnedNamedModelItem(m_name);
                if (conflict_item != null && conflict_item != this) {
                    ValidationError error = new ValidationError(this,
                            3,
                            "Typedef name conflicts with another definition in its owner's scope",
                            PROPERTY_NAME);
                    m_validation_errors.add(error);
                    report.addEntry(error);
                    valid = false;
                }
            }

            java.util.Vector<NamespaceScope> scopes = new java.util.Vector<NamespaceScope>();
            NamespaceScope current_scope = getParentNamespaceScope();
            if (current_scope != null) {
                scopes.add(current_scope);
            }
            // This is a depth-first walk over the parent scope and, transitively, every scope that
            // extends it. A scope whose symbol lookup returns another item is reported and not
            // descended further; a name that the scope does not resolve is no conflict.
            while (!scopes.isEmpty()) {
                current_scope = scopes.remove(0);
                NamedModelItem conflict_item
                        = current_scope.getSymbol(m_name);
                if (conflict_item != null && conflict_item != this) {
                    String scope_name = "::";
                    if (current_scope instanceof NamedModelItem) {
                        scope_name = ((NamedModelItem) current_scope).getFullName();
                    }

                    ValidationError error = new ValidationError(this,
                            3,
                            "Typedef name conflicts with model item " + conflict_item.getFullName()
                            + " defined or imported in scope " + scope_name,
                            PROPERTY_NAME);
                    m_validation_errors.add(error);
                    report.addEntry(error);
                    valid = false;
                    continue;
                }
                // find all extending scopes at this level, they will be able
                // to (transitively) export their symbols back into the current
                // scope (hopefully parallel to it)
                scopes.addAll(0, current_scope.getExtendingScopes());
            }
        }

        if (m_malformed_type_expression != null) {
            ValidationError error = new ValidationError(this,
                    49,
                    "Malformed typedef expression: " + m_name
                    + " (" + m_malformed_type_expression_exception.getMessage() + ")",
                    PROPERTY_TYPE_EXPRESSION);
            m_validation_errors.add(error);
            report.addEntry(error);
            valid = false;
        } else if (m_type == null) {
            ValidationError error = new ValidationError(this,
                    49,
                    "Undefined typedef expression: " + m_name,
                    PROPERTY_TYPE_EXPRESSION);
            m_validation_errors.add(error);
            report.addEntry(error);
            valid = false;
        }

        // The local result is recorded before the type is validated, so the state can only reach 3
        // once the type validates too.
        setValidationState(valid ? (byte) 2
                : (byte) 1);
        if (valid) {
            report.addEntry(this, 0, null);
        }

        // acyclicity of the type expression is not checked yet
        report.addEntry(new ValidationError(this, 1,
                "Validation of non acyclic typedef not implemented"));

        if (m_type != null) {
            valid &= m_type.validate(report);
        }
        if (valid) {
            setValidationState((byte) 3);
        }

        return valid;
    }

    @Override
    public int getErrorCount(boolean in_full_scope) {
        int count = m_validation_errors.size();

        if (in_full_scope && m_type != null) {
            count += m_type.getErrorCount(true);
        }

        return count;
    }

    @Override
    public void collectModelFeatures(InformationModelFeatureSet features) {
        features.add("typedef");
        // The documentation and version fields start as "" and their setters reject null, so these
        // three features are always added.
        if (!m_documentation.isEmpty()) {
            features.add("typedef.documentation");
        }

        if (!m_deprecated_since_version.isEmpty()) {
            features.add("typedef.deprecated.sinceVersion");
        }

        if (!m_available_since_version.isEmpty()) {
            features.add("typedef.availableSinceVersion");
        }

        if (m_owner != null) {
            String item_type_name = null;

            switch (m_owner.getItemType()) {
                case 64: {
                    item_type_name = "model";
                    break;
                }
                case 65: {
                    Namespace namespace = (Namespace) m_owner;
                    // A namespace without a parent is the model root and is counted as "model".
                    if (namespace.getParentNamespace() != null) {
                        item_type_name = "namespace";
                    } else {
                        item_type_name = "model";
                    }
                    break;
                }
                case 66: {
                    item_type_name = "ordinaryClass";
                    break;
                }
                case 67: {
                    item_type_name = "interfaceClass";
                    break;
                }
                case 68: {
                    item_type_name = "mixinClass";
                    break;
                }
                case 69: {
                    item_type_name = "roleClass";
                    break;
                }
                case 70: {
                    item_type_name = "linkClass";
                    break;
                }
                case 71: {
                    item_type_name = "partClass";
                    break;
                }
                default: {
                    item_type_name = "[" + m_owner.getFullItemID() + "]";
                    break;
                }
            }

            if (item_type_name != null) {
                features.add(item_type_name + "." + "typedef");
            }
        } else {
            features.add("[].typedef");
        }

        if (m_type != null) {
            m_type.collectModelFeatures(features);
        }
    }

    /*
     * object implementation
     */
    @Override
    public String toString() {
        return m_name;
    }

    @Override
    public byte executeVisitor(ModelItemVisitor visitor) {
        byte visit_state = visitor.execute(this);

        // Visit state 0 continues into the type, and the type's result is returned. State 2 is
        // passed up unchanged. Every other state becomes 0.
        if (visit_state == 0
                && m_type != null) {
            return m_type.executeVisitor(visitor);
        }

        if (visit_state == 2) {
            return visit_state;
        }

        return 0;
    }

    /*
     * change listening
     */
    public void addChangeListener(TypeDefChangeListener listener) {
        if (listener == null) {
            return;
        }
        m_listeners.add(listener);
    }

    public void removeChangeListener(TypeDefChangeListener listener) {
        if (listener == null) {
            return;
        }
        m_listeners.remove(listener);
    }

    private void notifyChangeListeners(byte type_change) {
        for (TypeDefChangeListener listener : m_listeners) {
            listener.typeDefChanged(this, type_change);
        }
    }

    /*
     * attached type reference change listener stuff
     */
    @Override
    public void namedTypeReferenceChanged(NamedTypeReference sender, byte type_change) {
        // from the outer change listener's point of view, the original
        // event would have happened on this target typedef, thus, align
        // it to fire new events of its own type

        if (type_change == 1) {
            notifyChangeListeners(TypeDefChangeListener.TYPEDEF_BOUND);
        } else if (type_change == 2) {
            notifyChangeListeners(TypeDefChangeListener.TYPEDEF_DETACHED);
        }
    }
}
