/*
 * A record data type in the information model: a set of named fields with their types, a
 * nullability flag, and optional documentation, status and version properties. The type is
 * anonymous when built with a null name. Setters record changed properties in a bit mask through
 * markChanged, which notifies the owner on the first change and drops the validation state.
 * Renames and deletion fan out to the owner, to registered referrers and to the model. equals and
 * isSubTypeOf compare records structurally after resolving the other type with getEffectiveType.
 */
package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.Map;

public class RecordType extends DataTypeImplBase implements
        NamedType, NamedTypeProvider {
    /**
     * Codes 1 to 7 must stay contiguous: code minus one indexes s_property_names and selects the
     * bit in m_changes.
     */
    public static final byte PROPERTY_MIN = 1;
    public static final byte PROPERTY_NAME = 1;
    public static final byte PROPERTY_DOCUMENTATION = 2;
    public static final byte PROPERTY_CM_STATUS = 3;
    public static final byte PROPERTY_AVAILABLE_SINCE_VERSION = 4;
    public static final byte PROPERTY_DEPRECATED_SINCE_VERSION = 5;
    public static final byte PROPERTY_NULLABLE = 6;
    public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 7;
    public static final byte PROPERTY_MAX = PROPERTY_SUB_ITEM_PROPERTIES;

    private static final String s_property_names[] = {
            "name",
            "documentation",
            "configuration management status",
            "version of first availability",
            "version of deprecation",
            "nullable",
            "sub item properties"
    };
    private String m_documentation;
    private byte m_cm_status = 1;
    private String m_available_since_version;
    private String m_deprecated_since_version;
    private boolean m_nullable = true;
    private String m_name;
    /**
     * Maps field name to field type; setField only admits names passing isValidFieldName, but the
     * map-taking constructors copy entries unchecked.
     */
    private java.util.HashMap<String, DataType> m_fields = new java.util.HashMap<>();
    private java.util.Set<NamedTypeReferrer> m_named_type_referrers = new java.util.HashSet<>();
    private boolean m_alive = true;
    /**
     * Bit (code - 1) is set per changed property code; seven codes fit in the byte.
     */
    private byte m_changes = 0x0;
    private byte m_validation_state = 0;
    private java.util.Vector<ValidationError> m_validation_errors = new java.util.Vector<>();

    public static boolean isValidFieldName( String field_name ) {
        if ( field_name == null ) {
            return false;
        }
        // The first character must be a letter or underscore, the rest letters, digits or
        // underscores: "_a1" passes, while "1a" and "" fail.
        if ( !field_name.matches("^[a-zA-Z_]{1}[0-9a-zA-Z_]*$") ) {
            return false;
        }
        return true;
    }

    public RecordType( String name ) {
        m_name = name;
    }

    public RecordType( NamedTypeProvider owner, String name ) {
        super( owner );
        m_name = name;
    }

    public RecordType( NamedTypeProvider owner, String name, boolean nullable ) {
        super( owner );
        m_nullable = nullable;
        m_name = name;
    }

    public RecordType(NamedTypeProvider owner, String name, Map<String, DataType> fields) {
        super( owner );
        m_name = name;
        m_fields.putAll( fields );
    }

    public RecordType(NamedTypeProvider owner, String name, boolean nullable, Map<String, DataType> fields) {
        super( owner );
        m_nullable = nullable;
        m_name = name;
        m_fields.putAll( fields );
    }

    /**
     * Requires an attached model, since getModel() is dereferenced; only the status is taken from
     * the model defaults.
     */
    public void initializeProperties() {
        InformationModel m = getModel();
        InformationModelDefaults im_defaults = m.getInformationModelDefaults();

        m_cm_status = im_defaults.m_cm_status;
    }

    public de.prineza.yas.db.im.ModelItem getPreviousModelItem( de.prineza.yas.db.im.ModelItem item ) {
        return this;
    }

    /**
     * The next item is whatever the owner places after this record; without an owner there is
     * none.
     */
    public de.prineza.yas.db.im.ModelItem getNextModelItem( de.prineza.yas.db.im.ModelItem item ) {
        if ( m_owner == null ) {
            return null;
        }
        return m_owner.getNextModelItem( this );
    }

    public int getItemType() {
        return 34;
    }

    public long getItemProfile() {
        // The base bits are always set and three more are added only for named records: 0x7a (122)
        // becomes 122|1|32768|65536 = 98427 when named.
        return 0x7aL |
                ( m_name != null ? 1L : 0L) |
                ( m_name != null ? 32768L : 0L) |
                ( m_name != null ? 65536L : 0L);
    }

    public String getDocumentation() {
        return m_documentation;
    }

    public void setDocumentation( String doc ) {
        // A null is ignored rather than clearing the documentation, and so is an equal value, so
        // no change bit is set.
        if (doc == null) {
            return;
        }
        if ( doc.equals( m_documentation ) ) {
            return;
        }
        m_documentation = doc;
        markChanged( PROPERTY_DOCUMENTATION );
    }

    public byte getCMStatus() {
        return m_cm_status;
    }

    /**
     * Like the other setters, this one marks a real change and resets the validation state.
     */
    public void setCMStatus( byte status ) {
        if ( m_cm_status == status ) {
            return;
        }
        m_cm_status = status;
        markChanged( PROPERTY_CM_STATUS );
    }

    public String getAvailableSinceVersion() {
        return m_available_since_version;
    }

    public void setAvailableSinceVersion(String version) {
        if (version == null) {
            return;
        }
        if (version.equals(m_available_since_version)) {
            return;
        }
        m_available_since_version = version;
        markChanged( PROPERTY_AVAILABLE_SINCE_VERSION );
    }

    public String getDeprecatedSinceVersion() {
        return m_deprecated_since_version;
    }

    /**
     * Depends only on the status code, not on whether a deprecated-since version is set.
     */
    public boolean isDeprecated() {
        return m_cm_status == 5;
    }

    public void setDeprecatedSinceVersion(String version) {
        if (version == null) {
            return;
        }
        if (version.equals(m_deprecated_since_version)) {
            return;
        }
        m_deprecated_since_version = version;
        markChanged( PROPERTY_DEPRECATED_SINCE_VERSION );
    }

    public boolean isAnonymous() {
        return m_name == null;
    }

    public String getLocalName() {
        return m_name;
    }

    /**
     * A null argument on a named record is accepted and makes it anonymous, after which later
     * renames are ignored by the check below.
     */
    public void setLocalName( String name ) {
        // anonymous record types keep having no name
        if ( m_name == null ) {
            return;
        }
        if ( m_name.equals( name ) ) {
            return;
        }
        setValidationState( (byte) 0 );
        String old_name = m_name;
        m_name = name;
        markChanged( PROPERTY_NAME );
        // The owner receives both old and new names so it can re-key its registry before referrers
        // re-read the name and the model fires its event.
        if ( m_owner != null ) {
            ((NamedModelItemOwner) m_owner).ownedModelItemNameChanged( this, old_name, name );
        }
        for ( NamedTypeReferrer referrer : m_named_type_referrers ) {
            referrer.syncTypeName();
        }
        InformationModel m = getModel();
        if ( m != null ) {
            m.fireModelItemNameChanged( this );
        }
    }

    public String getFullName() {
        // Anonymous records have no full name; named ones build it from the enclosing namespaces.
        if ( m_name == null ) {
            return null;
        }
        StringBuilder fullname = new StringBuilder();
        buildFullName( fullname, false );
        return fullname.toString();
    }

    /**
     * Enclosing namespaces are written first, each followed by "::", so a record R in namespace ns
     * yields "ns::R" when quoting leaves the names unchanged.
     */
    public void buildFullName( StringBuilder fullname, boolean append_seperator ) {
        NamespaceScope namespace = getParentNamespaceScope();
        if ( namespace != null ) {
            namespace.buildFullName( fullname, true );
        }
        fullname.append( UtilityFunctions.quoteIllegalUserSpaceName( m_name ) );
        if ( append_seperator ) {
            fullname.append( "::" );
        }
    }

    public String getLocalItemID() {
        // Gives "record{Point}" for a record named Point and plain "record" for an anonymous one.
        return "record" + (m_name != null ? "{" + m_name + "}" : "" );
    }

    public boolean isNullable() {
        return m_nullable;
    }

    public void setNullable( boolean nullable ) {
        if ( m_nullable == nullable ) {
            return;
        }
        m_nullable = nullable;
        markChanged( PROPERTY_NULLABLE );
    }

    public java.util.Set<String> getAllFieldNames() {
        // This is the map's live key set, so removing from it removes the field too.
        return m_fields.keySet();
    }

    public DataType getFieldType( String field_name ) {
        if ( field_name == null ) {
            return null;
        }
        return m_fields.get( field_name );
    }

    public void setField( String field_name, DataType type ) {
        // Invalid names and null types are dropped silently; an existing field of the same name is
        // replaced.
        if ( (!RecordType.isValidFieldName(field_name)) || type == null) {
            return;
        }
        m_fields.put( field_name, type );
    }

    public void removeField( String field_name ) {
        if ( field_name == null ) {
            return;
        }
        m_fields.remove( field_name );
    }

    /**
     * Overloads rather than overrides Object.equals, so it is used only when the argument's static
     * type is DataType.
     */
    public boolean equals( DataType other ) {
        other = UtilityFunctions.getEffectiveType( other );

        if ( other == null ) {
            return false;
        }
        if ( this == other ) {
            return true;
        }
        if ( other.getItemType() != ITEM_TYPE_RECORD ) {
            return false;
        }
        // The item-type check above is what makes this cast hold.
        RecordType other_record_type = (RecordType) other;

        if ( other_record_type.m_nullable != m_nullable ) {
            return false;
        }
        java.util.Set<String> field_names = m_fields.keySet();

        // Identical name sets are required before comparing types, so a missing field on either
        // side fails fast.
        if ( !field_names.equals( other_record_type.m_fields.keySet() ) ) {
            return false;
        }
        for ( String field_name : field_names ) {
            DataType this_field = m_fields.get( field_name );
            DataType other_field = other_record_type.m_fields.get( field_name );

            if ( !this_field.equals( other_field ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * This record fits where other is expected if nullability allows it, all of this record's
     * fields exist in other with subtype-compatible types, and each field of other absent here is
     * nullable.
     */
    public boolean isSubTypeOf( DataType other ) {
        other = UtilityFunctions.getEffectiveType( other );

        if ( other == null ) {
            return false;
        }
        if ( this == other ) {
            return true;
        }
        if ( other.getItemType() != ITEM_TYPE_RECORD ) {
            return false;
        }
        RecordType other_record_type = (RecordType) other;

        // Only a nullable record cannot stand in for a non-nullable one; the reverse is allowed.
        if ( (!other_record_type.m_nullable) && m_nullable ) {
            return false;
        }
        java.util.Set<String> other_field_names = other_record_type.m_fields.keySet();

        if ( !other_field_names.containsAll( m_fields.keySet() ) ) {
            return false;
        }
        for ( String field_name : other_field_names ) {
            DataType this_field = m_fields.get( field_name );
            DataType other_field = other_record_type.m_fields.get( field_name );

            // For example, this {a:int} is a subtype of other {a:int, b:nullable} because b may be
            // left out, but not if b is non-nullable.
            if ( this_field == null ) {
                if ( !other_field.isNullable() ) {
                    return false;
                }
            } else {
                if ( !this_field.isSubTypeOf( other_field ) ) {
                    return false;
                }
            }
        }
        return true;
    }

    public void resolveNamedTypeReferences() {
    }

    public NamedType getNamedType( String name ) {
        return ((NamedTypeProvider) m_owner).getNamedType( name );
    }

    public NamedModelItem getNamedModelItem( String name ) {
        return (( NamedModelItemProvider) m_owner ).getNamedModelItem( name );
    }

    public NamespaceScope getParentNamespaceScope() {
        ModelItem owner = getLogicalItemOwner();
        if ( owner == null ) {
            return null;
        }
        // Owners whose profile has bit 8 are treated as namespace scopes; others are asked to
        // continue the walk upward.
        if ( owner.testItemProfileAnyOf( 8L ) ) {
            return (NamespaceScope ) owner;
        }
        return ((NamedTypeProvider) owner).getParentNamespaceScope();
    }

    public void addNamedTypeReferrer( NamedTypeReferrer referrer ) {
        if ( referrer == null ) {
            return;
        }
        m_named_type_referrers.add( referrer );
    }

    public void removeNamedTypeReferrer( NamedTypeReferrer referrer ) {
        if ( referrer == null ) {
            return;
        }
        m_named_type_referrers.remove( referrer );
    }

    public Iterable<NamedTypeReferrer> getNamedTypeReferrers() {
        return m_named_type_referrers;
    }

    public Collection<NamedTypeReferrer> getInternalNamedTypeReferrersCollection() {
        return m_named_type_referrers;
    }

    public boolean isAlive() {
        return m_alive;
    }

    public void delete() {
        m_alive = false;
        // A copy is iterated because detaching may change the referrer set during the loop.
        for ( NamedTypeReferrer ref : new java.util.HashSet<>( m_named_type_referrers ) ) {
            ref.detachTypeReference();
        }
        m_named_type_referrers.clear();
        // After delete, referrer and error collections are null, so methods using them must not be
        // called on a deleted record.
        m_named_type_referrers = null;

        // Only named records are registered with their owner, so anonymous ones are not removed.
        if ( (m_owner != null) && (!isAnonymous()) ) {
            ((NamedModelItemOwner) m_owner).removeOwnedNamedModelItem( this );
        }
        m_owner = null;
        m_validation_errors.clear();
        m_validation_errors = null;
    }

    public String getPropertyName( byte property_code ) {
        if ( (property_code < PROPERTY_MIN)
                || (property_code > PROPERTY_MAX) )
        {
            return null;
        }
        // Code 3, for example, reads index 2 and gives "configuration management status".
        return s_property_names[ property_code - 1 ];
    }

    public void subItemChanged( ModelItem sub_item ) {
        markChanged( PROPERTY_SUB_ITEM_PROPERTIES );
    }

    /**
     * Records a property change, tells the owner only on the first change since the last
     * clearChangedState, and invalidates validation for own-property changes.
     */
    private void markChanged( byte property_code ) {
        byte old_changed_mask = m_changes;

        // PROPERTY_NULLABLE (6) sets bit 5, value 0x20; PROPERTY_SUB_ITEM_PROPERTIES (7) sets
        // 0x40.
        m_changes |= 0x1<<(property_code-1);
        if (old_changed_mask == 0) {
            if ( (m_changes != 0) && (m_owner != null) ) {
                m_owner.subItemChanged( this );
            }
        }
        // Sub-item changes leave the validation state alone; other changes reset a non-zero state
        // and need an attached model for getModel().
        if ( property_code != PROPERTY_SUB_ITEM_PROPERTIES ) {
            if ( m_validation_state != 0 ) {
                getModel().setModifiedSinceLastValidation();
                setValidationState( (byte) 0 );
            }
        }
    }

    public void clearChangedState() {
        m_changes = 0x0;
    }

    public boolean isChanged( boolean recursive ) {
        return m_changes != 0x0;
    }

    public boolean isPropertyChanged( byte property_code ) {
        if ( (property_code < PROPERTY_MIN)
                || (property_code > PROPERTY_MAX) )
        {
            return false;
        }
        return (m_changes & (0x1<<(property_code-1)) ) != 0x0;
    }

    public Iterable<ValidationError> getValidationErrors() {
        return m_validation_errors;
    }

    public byte getValidationState() {
        return m_validation_state;
    }

    public void resetValidationState( boolean recursive ) {
        if ( m_validation_state != 0 ) {
            setValidationState( (byte) 0 );
        }
        m_validation_errors.clear();
    }

    public void validationStateChanged( ModelItem sub_item ) {
    }

    private void setValidationState( byte validation_state ) {
        boolean validation_state_change_notify = false;

        // the owner is notified on switching from state 2 to 3 and on leaving state 3
        if ( m_validation_state == 2 ) {
            if ( validation_state == 3 ) {
                validation_state_change_notify = true;
            }
        }
        else {
            if ( m_validation_state == 3 ) {
                if ( validation_state != 3 ) {
                    validation_state_change_notify = true;
                }
            }
        }
        m_validation_state = validation_state;
        if ( validation_state_change_notify ) {
            if ( m_owner != null ) {
                m_owner.validationStateChanged(this);
            }
        }
    }

    /**
     * The result stays true, so the state becomes 2 and a success entry is reported; an error of
     * level 1 is then recorded, reported and counted by getErrorCount.
     */
    public boolean validate( ValidationReport validation_report ) {
        ValidationError v_error;
        boolean validation_result = true;

        m_validation_errors.clear();
        setValidationState(validation_result
                ? (byte) 2
                : (byte) 1);
        if ( validation_result ) {
            validation_report.addEntry(this, 0, null );
        }

        v_error = new ValidationError( this, 1, "Validation not implemented");
        m_validation_errors.add(v_error);
        validation_report.addEntry( v_error );
        return validation_result;
    }

    public int getErrorCount(boolean include_graves_only) {
        return m_validation_errors.size();
    }

    public void collectModelFeatures( InformationModelFeatureSet imfs ) {
    }

    public byte executeVisitor(ModelItemVisitor visitor) {
        byte result = visitor.execute( this );

        // Only result 2 is passed back to the caller; any other visitor result is reported as 0.
        if ( result == 2 ) {
            return result;
        }
        return 0;
    }

    /**
     * Fields are listed in sorted order, e.g. a non-nullable record with fields b and a prints
     * "record[not_null]{a:X,b:Y}", and an empty nullable one prints "record{}".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("record");

        if ( !m_nullable ) {
            sb.append('[');
            if ( !m_nullable ) {
                sb.append("not_null,");
            }
            // Drops the trailing comma written after "not_null" before closing the bracket.
            sb.setLength( sb.length() - 1 );
            sb.append(']');
        }
        sb.append('{');
        java.util.TreeSet<String> ordered_field_list = new java.util.TreeSet<String>( m_fields.keySet() );
        if (ordered_field_list.size() > 0) {
            for ( String field_name : ordered_field_list ) {
                DataType data_type = m_fields.get(field_name);

                sb.append(field_name);
                sb.append(':');
                sb.append( data_type.toString() );
                sb.append(',');
            }
            // Drops the comma after the last field; skipped when there are no fields so "{" is
            // kept.
            sb.setLength( sb.length() - 1 );
        }
        sb.append('}');
        return sb.toString();
    }
}
