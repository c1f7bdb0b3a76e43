/*
 * Models an enumeration data type inside an information model as an ordered list of
 * EnumerationValue rows, each of which gets a constant Attribute once the type has an owner. Those
 * constants are registered as symbols in this type's own namespace scope. When literal export is
 * on, symbol additions, removals and renames are forwarded to the parent namespace scope, so
 * literals become visible there. Every edit goes through markChanged, which sets a per-property
 * change bit, tells the owner on the first change and resets the validation state. Effective
 * values are recomputed lazily behind the m_effective_values_outdated flag, and fully during
 * validate. An editing copy is made with replicateEnumerationValuesTo and written back with
 * syncBackReplicatedEnumerationValuesFrom, which relies on the mapping the first call built, so
 * the two calls must come in that order.
 */
package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The type is at once a data type, a named type that other items refer to by name, an owner of the
 * literal constants and a namespace scope in which those constants are registered as symbols.
 */
public class EnumerationType extends DataTypeImplBase
                             implements NamedType, ConstantOwner, NamespaceScope
{
    /**
     * Property ids double as bit positions in m_changes: markChanged sets bit (id - 1), so
     * PROPERTY_NAME (1) maps to mask 1 and PROPERTY_EXPORT_LITERALS_TO_PARENT_SCOPE (9) maps to
     * mask 256. All nine fit in the short field. isPropertyChanged rejects ids outside
     * PROPERTY_MIN..PROPERTY_MAX.
     */
    public final static byte PROPERTY_MIN                                = (byte)1;
    public final static byte PROPERTY_NAME                               = (byte)1;
    public final static byte PROPERTY_DOCUMENTATION                      = (byte)2;
    public final static byte PROPERTY_CM_STATUS                          = (byte)3;
    public final static byte PROPERTY_AVAILABLE_SINCE_VERSION            = (byte)4;
    public final static byte PROPERTY_DEPRECATED_SINCE_VERSION           = (byte)5;
    public final static byte PROPERTY_NULLABLE                           = (byte)6;
    public final static byte PROPERTY_ENUMERATION_VALUES                 = (byte)7;
    public final static byte PROPERTY_CASE_SENSITIVE                     = (byte)8;
    public final static byte PROPERTY_EXPORT_LITERALS_TO_PARENT_SCOPE    = (byte)9;
    public final static byte PROPERTY_MAX                                = (byte)9;

    /**
     * Indexed by property id minus PROPERTY_MIN in getPropertyName, so the entries must stay in
     * the order of the constants; for example PROPERTY_CM_STATUS (3) reads index 2.
     */
    private final static String[] s_property_names = {
            "name", //(property==PROPERTY_NAME)
            "documentation", //(property==PROPERTY_DOCUMENTATION)
            "configuration management status", //(property==PROPERTY_CM_STATUS)
            "version of first availability", //(property==PROPERTY_AVAILABLE_SINCE_VERSION)
            "version of deprecation", //(property==PROPERTY_DEPRECATED_SINCE_VERSION)
            "nullable", //(property==PROPERTY_NULLABLE)
            "enumeration values", //(property==PROPERTY_ENUMERATION_VALUES)
            "case sensitivity", //(property==PROPERTY_CASE_SENSITIVE)
            "" //(property==PROPERTY_EXPORT_LITERALS_TO_PARENT_SCOPE)
    };

    /**
     * Ids for the per-row properties of an EnumerationValue, passed through
     * isEnumerationValuePropertyChanged to the row itself; the names array below follows the same
     * order, offset by NESTED_PROPERTY_MIN.
     */
    public final static byte NESTED_PROPERTY_MIN                         = (byte)1;
    public final static byte NESTED_PROPERTY_LITERAL                     = (byte)1;
    public final static byte NESTED_PROPERTY_VALUE                       = (byte)2;
    public final static byte NESTED_PROPERTY_EFFECTIVE_VALUE             = (byte)3;
    public final static byte NESTED_PROPERTY_DOCUMENTATION               = (byte)4;
    public final static byte NESTED_PROPERTY_MAX                         = (byte)4;
    private final static String[] s_nested_property_names = {
            "literal", //(property==NESTED_PROPERTY_LITERAL)
            "value", //(property==NESTED_PROPERTY_VALUE)
            "effective value", //(property==NESTED_PROPERTY_EFFECTIVE_VALUE)
            "documentation" //(property==NESTED_PROPERTY_DOCUMENTATION)
    };

    /**
     * A null name marks the type as anonymous. That changes its item profile, makes the full name
     * and local id show "..." or no name, blocks renaming and referrer tracking, and switches
     * collectModelFeatures to the anonymous feature names.
     */
    private String  m_name = null;
    private String  m_documentation = "";
    /**
     * Starts at 1 and is overwritten from the model defaults by initializeProperties; isDeprecated
     * compares this value with 5.
     */
    private byte    m_cm_status = 1;
    private String  m_available_since_version = "";
    private String  m_deprecated_since_version = "";
    /**
     * These three flags and m_base_type_compatible below decide equals and isSubTypeOf, together
     * with the rows.
     */
    private boolean m_nullable = true;
    private boolean m_case_sensitive = true;
    private boolean m_export_literals_to_parent_scope = true;
    /**
     * Unlike the other flags, it is changed without markChanged, so setting it records no change
     * and does not reset validation.
     */
    private boolean m_base_type_compatible = true;

    /**
     * Row order matters: each effective value is computed from the one before it, and equals
     * compares rows position by position.
     */
    private Vector<EnumerationValue> m_enum_values = new Vector<EnumerationValue>();
    /**
     * Cleared at the start of every validate call; equals compares m_specified_names between two
     * types.
     */
    private Vector<String>
               m_specified_names = new Vector<String>();
    private Map<String,
                         Integer>
               m_specified_name_value_map = new HashMap<String, Integer>();
    private Map<String,
                         Integer>
               m_effective_name_value_map = new HashMap<String, Integer>();
    /**
     * Keys are the copies made by replicateEnumerationValuesTo, and values are the rows of this
     * type they came from. syncBackReplicatedEnumerationValuesFrom looks copies up here to find
     * their rows, then clears the map.
     */
    private Map<EnumerationValue,
                         EnumerationValue>
               m_replication_map = new HashMap<EnumerationValue, EnumerationValue>();

    /**
     * Pending symbols: items added to this scope that hold no entry in m_symbol_map, because their
     * name is already taken or they are between unregister and register. registerSymbol moves an
     * item from here into the map, and unregisterSymbol moves it back.
     */
    private Set<NamedModelItem>
                     m_unmapped_symbols = new HashSet<NamedModelItem>();
    /**
     * Name-to-item map of the symbols that currently own their name in this scope; only these are
     * forwarded to the parent scope and returned by getSymbol.
     */
    private HashMap<String, NamedModelItem>
                     m_symbol_map = new HashMap<String, NamedModelItem>();

    /**
     * Items that refer to this type by name; they are told to resync on rename and are detached on
     * delete.
     */
    private Set<NamedTypeReferrer>
            m_named_type_referrers = new HashSet<NamedTypeReferrer>();
    private Set<NamespaceScope>
            m_extended_scopes = new HashSet<NamespaceScope>();

    /**
     * Cleared only by delete.
     */
    private boolean m_alive = true;

    /**
     * Bit set of changed properties, see markChanged; zero means unchanged since the last
     * clearChangedState.
     */
    private short m_changes = 0;
    private byte m_validation_state = 0;
    private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();
    /**
     * Set when a row edit can shift the effective values; getEffectiveEnumerationValue recomputes
     * them before reading when it is set.
     */
    private boolean m_effective_values_outdated = false;

    /********************************************************/
    public EnumerationType ()
    {
    }

    /********************************************************/
    public EnumerationType (String _name)
    {
        m_name = _name;
    }

    /********************************************************/
    public EnumerationType (ModelItem _owner,
                            String    _name)
    {
        super (_owner);
        m_name = _name;
    }

    /********************************************************/
    public EnumerationType (ModelItem _owner)
    {
        super (_owner);
    }

    /********************************************************/
    public EnumerationType (ModelItem _owner,
                            String    _name,
                            boolean   _nullable)
    {
        // Assigning the fields directly sets no change bit, unlike setNullable.
        super (_owner);
        m_nullable = _nullable;
        m_name = _name;
    }

    /********************************************************/
    public void initializeProperties ()
    {
        // Requires the type to be attached to a model; the default CM status is copied without
        // markChanged, so it is not recorded as a change.
        m_cm_status = getModel ().getInformationModelDefaults ().m_cm_status;
    }

    /********************************************************/
    @Override
    public ModelItem getPreviousModelItem (ModelItem _item)
    {
        // Returns this type for any argument, so stepping backward from inside the type lands on
        // the type itself.
        return this;
    }

    /********************************************************/
    @Override
    public ModelItem getNextModelItem (ModelItem _item)
    {
        // Forward traversal continues in the owner after this item; a type without owner is the
        // end of the walk.
        if (m_owner == null)
        {
            return null;
        }
        return m_owner.getNextModelItem (this);
    }

    /********************************************************/
    @Override
    public int getItemType ()
    {
        // equals and isSubTypeOf test for this value before casting the other type to
        // EnumerationType.
        return 3;
    }

    /********************************************************/
    @Override
    public long getItemProfile ()
    {
        // Anonymous types report 0xa (10), and named ones add bits 1, 32768 and 65536, giving
        // 98315. Bit 1 is what buildFullName tests on owners before treating them as named, and
        // bit 8 (part of 0xa) is what getParentNamespaceScope tests before casting an owner to
        // NamespaceScope.
        return 0xaL
               | (m_name != null                       ? 1L : 0L)
               | (m_name != null                       ? 32768L : 0L)
               | (m_name != null                       ? 65536L : 0L);
    }

    /********************************************************/
    public boolean isAnonymous ()
    {
        return (m_name == null);
    }

    /********************************************************/
    public String getLocalName ()
    {
        return m_name;
    }

    /********************************************************/
    public void setLocalName (String _name)
    {
        // An anonymous type cannot be given a name here, and an unchanged name is a no-op. The
        // order matters: the owner is notified with the old name so it can find the entry it filed
        // under that name, and only after the field is updated do referrers and model listeners
        // read the new one.
        if ((m_name == null) || (m_name.equals (_name)))
        {
            return;
        }
        // Validation is reset before the change is recorded; markChanged would reset it too, but
        // only when the state is non-zero.
        setValidationState ((byte)0);
        String old_name = m_name;
        m_name = _name;
        markChanged (PROPERTY_NAME);
        // The owner is assumed to implement NamedModelItemOwner; it receives both names so it can
        // re-key the type.
        if (m_owner != null)
        {
            ((NamedModelItemOwner)m_owner).ownedModelItemNameChanged (this, old_name, _name);
        }
        //synchronization with the syntactical uses of the type
        for (NamedTypeReferrer ref: m_named_type_referrers)
        {
            // Each referrer re-reads the name so that type references written by name show the new
            // name.
            ref.syncTypeName ();
        }
        InformationModel model = getModel ();
        // Model-wide listeners are told last, once the owner and referrers are consistent with the
        // new name.
        if (model != null)
        {
            model.fireModelItemNameChanged (this);
        }
    }

    /********************************************************/
    public String getFullName ()
    {
        // Same as buildFullName but without a trailing "::", giving for example "Pkg::Color".
        StringBuilder builder = new StringBuilder ();
        buildFullName (builder, /*trailing_scope*/false);
        return builder.toString ();
    }

    /********************************************************/
    public void buildFullName (StringBuilder _builder,
                               boolean       _trailing_scope)
    {
        // The prefix is chosen from the logical owner in three ways. If the owner is the parent
        // namespace scope, the scope writes its own path with a trailing "::". If the owner lacks
        // profile bit 1, the walk climbs to the first ancestor that has it, writes that ancestor's
        // name plus "::", then always adds "...::", giving for example "Shape::...::Color" or
        // "...::Color". Otherwise the owner's full name plus "::" is used. With no logical owner
        // there is no prefix.
        ModelItem logical_item_owner = getLogicalItemOwner ();
        if (logical_item_owner != null)
        {
            NamespaceScope parent_scope = getParentNamespaceScope ();
            if (parent_scope == logical_item_owner)
            {
                parent_scope.buildFullName (_builder, /*trailing_scope*/true);
            }
            else if (!logical_item_owner.testItemProfileAllOf (1L))
            {
                // The do-while checks the owner once more before climbing; break leaves the loop,
                // but the "...::" after it is appended either way.
                ModelItem item = logical_item_owner;
                do
                {
                    if (item.testItemProfileAllOf (1L))
                    {
                        _builder.append (((NamedModelItem)item).getFullName ());
                        _builder.append ("::");
                        break;
                    }
                    item = item.getLogicalItemOwner ();
                }
                while (item != null);

                _builder.append ("...");
                _builder.append ("::");
            }
            else
            {
                _builder.append (((NamedModelItem)logical_item_owner).getFullName ());
                _builder.append ("::");
            }
        }

        // Anonymous types show "..." instead of a name; named ones pass through
        // UtilityFunctions.quoteIllegalUserSpaceName first.
        if (m_name == null)
        {
            _builder.append ("...");
        }
        else
        {
            _builder.append (UtilityFunctions.quoteIllegalUserSpaceName (m_name));
        }

        // Callers building a nested path ask for a trailing "::" so the next segment can be
        // appended directly.
        if (_trailing_scope)
        {
            _builder.append ("::");
        }
    }

    /********************************************************/
    // returns a local-in-namespace identifier of the model item
    public String getLocalItemID ()
    {
        // Named types give "enumeration{Color}", and anonymous ones give just "enumeration".
        return (m_name != null? "enumeration" + '{' + m_name + '}'
                              : "enumeration");
    }

    /********************************************************/
    public String getDocumentation ()
    {
        return m_documentation;
    }

    /********************************************************/
    public void setDocumentation (String _documentation)
    {
        // Null is ignored as well as an unchanged value, so the field never becomes null and
        // markChanged runs only on a real difference; the version setters below follow the same
        // rule.
        if ((_documentation == null) || (_documentation.equals (m_documentation)))
        {
            return;
        }
        m_documentation = _documentation;
        markChanged (PROPERTY_DOCUMENTATION);
    }

    /********************************************************/
    public byte getCMStatus ()
    {
        return m_cm_status;
    }

    /********************************************************/
    public void setCMStatus (byte _cm_status)
    {
        // Setting the same status again records nothing.
        if (_cm_status == m_cm_status)
        {
            return;
        }
        m_cm_status = _cm_status;
        markChanged (PROPERTY_CM_STATUS);
    }

    /********************************************************/
    public String getAvailableSinceVersion ()
    {
        return m_available_since_version;
    }

    /********************************************************/
    public void setAvailableSinceVersion (String _version)
    {
        if ((_version == null) || (_version.equals (m_available_since_version)))
        {
            return;
        }
        m_available_since_version = _version;
        markChanged (PROPERTY_AVAILABLE_SINCE_VERSION);
    }

    /********************************************************/
    public String getDeprecatedSinceVersion ()
    {
        return m_deprecated_since_version;
    }

    /********************************************************/
    public boolean isDeprecated ()
    {
        // Depends only on the CM status; a non-empty deprecated-since version alone does not make
        // this true.
        return (m_cm_status == 5);
    }

    /********************************************************/
    public void setDeprecatedSinceVersion (String _version)
    {
        if ((_version == null) || (_version.equals (m_deprecated_since_version)))
        {
            return;
        }
        m_deprecated_since_version = _version;
        markChanged (PROPERTY_DEPRECATED_SINCE_VERSION);
    }

    /********************************************************/
    public boolean isNullable ()
    {
        return m_nullable;
    }

    /********************************************************/
    public void setNullable (boolean _nullable)
    {
        // Only a real flip is recorded; the same holds for case sensitivity below.
        if (m_nullable == _nullable)
        {
            return;
        }
        m_nullable = _nullable;
        markChanged (PROPERTY_NULLABLE);
    }

    /********************************************************/
    public boolean isCaseSensitive ()
    {
        return m_case_sensitive;
    }

    /********************************************************/
    public void setCaseSensitive (boolean _case_sensitive)
    {
        if (m_case_sensitive == _case_sensitive)
        {
            return;
        }
        m_case_sensitive = _case_sensitive;
        markChanged (PROPERTY_CASE_SENSITIVE);
    }

    /********************************************************/
    public boolean areLiteralsExportedToParentScope ()
    {
        return m_export_literals_to_parent_scope;
    }

    /********************************************************/
    public void setExportLiteralsToParentScope (boolean _export_literals_to_parent_scope)
    {
        // After the flag flips, every symbol this scope holds under its own name is pushed into or
        // pulled out of the parent scope, with this type as definer. Pending symbols are not sent,
        // since they hold no name here. Without a parent scope only the flag changes.
        if (m_export_literals_to_parent_scope == _export_literals_to_parent_scope)
        {
            return;
        }
        m_export_literals_to_parent_scope = _export_literals_to_parent_scope;
        markChanged (PROPERTY_EXPORT_LITERALS_TO_PARENT_SCOPE);

        NamespaceScope scope = getParentNamespaceScope ();
        if (scope == null)
        {
            return;
        }
        for (NamedModelItem item: m_symbol_map.values ())
        {
            if (m_export_literals_to_parent_scope)
            {
                // The parent sees this type as the definer scope of the literal.
                scope.addSymbol (item, (/*parent_scope*/this));
            }
            else
            {
                scope.removeSymbol (item, item.getLocalName (), /*pending_symbol*/null, (/*parent_scope*/this));
            }
        }
    }

    /********************************************************/
    public boolean isBaseTypeCompatible ()
    {
        return m_base_type_compatible;
    }

    /********************************************************/
    public void setBaseTypeCompatible (boolean _base_type_compatible)
    {
        // This flag is never marked as changed, yet it decides equals and isSubTypeOf.
        m_base_type_compatible = _base_type_compatible;
    }

    /*================================
    /********************************************************/
    public void createEnumerationValue (String _literal,
                                        String _value,
                                        String _documentation)
    {
        // _literal must be non-null because isEmpty is called on it. A row with an empty literal
        // does not flag the effective values as outdated.
        EnumerationValue enum_value = new EnumerationValue (_literal, _value, _documentation);
        m_enum_values.add (enum_value);
        markChanged (PROPERTY_ENUMERATION_VALUES);
        if (!_literal.isEmpty ())
        {
            m_effective_values_outdated = true;
        }

        // Constants exist only for owned types. The constant carries the literal as its name
        // together with the value expression and documentation. It is linked to the row and then
        // added to this scope, which may forward it to the parent scope.
        if (m_owner != null)
        {
            Attribute enum_literal = Attribute.createConstant (this, _literal);
            enum_literal.setValueExpression (_value);
            enum_literal.setDocumentation (_documentation);
            enum_value.setModelItem (enum_literal);
            addSymbol (enum_literal, (/*owner_scope*/this));
        }
    }

    /*================================
    /********************************************************/
    public void createEnumerationValue ()
    {
        // A blank row appended at the end; with no literal yet, the effective values are not
        // flagged as outdated.
        EnumerationValue enum_value = new EnumerationValue ();
        m_enum_values.add (enum_value);
        markChanged (PROPERTY_ENUMERATION_VALUES);

        // The constant is created with an empty name and still goes through addSymbol, so several
        // blank rows compete for the empty name and all but one stay pending.
        if (m_owner != null)
        {
            Attribute enum_literal = Attribute.createConstant (this, "");
            enum_value.setModelItem (enum_literal);
            addSymbol (enum_literal, (/*owner_scope*/this));
        }
    }

    /********************************************************/
    public void createEnumerationValue (int _index)
    {
        // The index may equal the size, which appends; for 3 rows, 0..3 are accepted and 4 or
        // negative values are silently ignored.
        if ((_index < 0) || (_index > m_enum_values.size ()))
        {
            return;
        }
        EnumerationValue enum_value = new EnumerationValue ();
        m_enum_values.add (_index, enum_value);
        markChanged (PROPERTY_ENUMERATION_VALUES);

        if (m_owner != null)
        {
            Attribute enum_literal = Attribute.createConstant (this, "");
            enum_value.setModelItem (enum_literal);
            addSymbol (enum_literal, (/*owner_scope*/this));
        }
    }

    /*================================
    /********************************************************/
    public void removeEnumerationValue (int _index)
    {
        // The literal is read before the row is removed, because getEnumerationLiteral reads by
        // index; only removing a row with a literal flags the effective values as outdated.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return;
        }
        if (!getEnumerationLiteral (_index).isEmpty ())
        {
            m_effective_values_outdated = true;
        }
        EnumerationValue enum_value = m_enum_values.remove (_index);
        markChanged (PROPERTY_ENUMERATION_VALUES);

        // Only owned types have constants, so only then does the row's delete run.
        if (m_owner != null)
        {
            enum_value.delete ();
        }
    }

    /********************************************************/
    public void removeEnumerationValue (String _literal)
    {
        // Only the first row with an equal literal is removed, so later duplicates stay. An empty
        // string removes the first row with an empty literal.
        if (_literal == null)
        {
            return;
        }
        for (int index = 0;
             index < m_enum_values.size ();
             ++index)
        {
            if (!_literal.equals (getEnumerationLiteral (index)))
            {
                continue;
            }
            if (!_literal.isEmpty ())
            {
                m_effective_values_outdated = true;
            }
            EnumerationValue enum_value = m_enum_values.remove (index);
            markChanged (PROPERTY_ENUMERATION_VALUES);

            if (m_owner != null)
            {
                enum_value.delete ();
            }
            break;
        }
    }

    /********************************************************/
    public void moveEnumerationValue (int _index,
                                      int _destination_index)
    {
        // Both indexes must be in range and differ. The row is removed first and then inserted
        // into the shortened list, so it ends at the destination index: moving 0 to 2 in [A,B,C,D]
        // gives [B,C,A,D].
        if ((_index < 0)             || (_index >= m_enum_values.size ()) ||
            (_destination_index < 0) || (_destination_index >= m_enum_values.size ()) ||
            (_index == _destination_index))
        {
            return;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        m_enum_values.remove (_index);
        m_enum_values.add (_destination_index, enum_value);
        markChanged (PROPERTY_ENUMERATION_VALUES);
        // Always flagged, since any reordering can change the value each row computes from its
        // predecessor.
        m_effective_values_outdated = true;
    }

    /********************************************************/
    public void swapEnumerationValue (int _index,
                                      int _destination_index)
    {
        if ((_index < 0)             || (_index >= m_enum_values.size ()) ||
            (_destination_index < 0) || (_destination_index >= m_enum_values.size ()) ||
            (_index == _destination_index))
        {
            return;
        }
        // The right row is removed first so the left index stays valid, then each row is inserted
        // at the other's position. Swapping 1 and 3 in [A,B,C,D]: [A,B,C], then [A,C], then
        // [A,D,C], then [A,D,C,B].
        int left_index = (_index < _destination_index ? _index : _destination_index);
        int right_index = (_index < _destination_index ? _destination_index : _index);
        EnumerationValue right_value = m_enum_values.get (right_index);
        EnumerationValue left_value = m_enum_values.get (left_index);

        m_enum_values.remove (right_index);
        m_enum_values.remove (left_index);
        m_enum_values.add (left_index, right_value);
        m_enum_values.add (right_index, left_value);

        markChanged (PROPERTY_ENUMERATION_VALUES);
        m_effective_values_outdated = true;
    }

    /********************************************************/
    public int getEnumerationValueCount ()
    {
        return m_enum_values.size ();
    }

    /********************************************************/
    public boolean hasEnumerationValuesWithDocumentation ()
    {
        // Scans every row without stopping early; true if any row has non-empty documentation.
        boolean result = false;
        for (EnumerationValue enum_value: m_enum_values)
        {
            String documentation = enum_value.getDocumentation ();
            result |= ((documentation != null) && !documentation.isEmpty ());
        }
        return result;
    }

    /********************************************************/
    public String getEnumerationLiteral (int _index)
    {
        // Out-of-range indexes give null rather than an exception; the other index-based getters
        // below do the same.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return null;
        }
        EnumerationValue enum_value;
        enum_value = m_enum_values.get (_index);
        return enum_value.getLiteral ();
    }

    /********************************************************/
    public void setEnumerationLiteral (int    _index,
                                       String _literal)
    {
        // setLiteral reports whether anything changed. The effective values are flagged as
        // outdated only when the literal switches between empty and non-empty: "" to "A" flags,
        // "A" to "B" does not.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        String old_literal = enum_value.getLiteral ();
        if (enum_value.setLiteral (_literal))
        {
            markChanged (PROPERTY_ENUMERATION_VALUES);
            String literal = enum_value.getLiteral ();
            // old_literal is used with isEmpty, so the row is expected never to hold a null
            // literal.
            if (old_literal.isEmpty () ^ literal.isEmpty ())
            {
                m_effective_values_outdated = true;
            }
        }
    }

    /********************************************************/
    public Integer getSpecifiedEnumerationValue (int _index)
    {
        // The parsed number the user gave, as opposed to the text returned by the representation
        // getter below.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return null;
        }
        EnumerationValue enum_value;
        enum_value = m_enum_values.get (_index);
        return enum_value.getSpecifiedValue ();
    }

    /********************************************************/
    public String getSpecifiedEnumerationValueRepresentation (int _index)
    {
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return null;
        }
        EnumerationValue enum_value;
        enum_value = m_enum_values.get (_index);
        return enum_value.getSpecifiedValueRepresentation ();
    }

    /********************************************************/
    public Integer getEffectiveEnumerationValue (int _index)
    {
        // Recomputes all effective values before reading one, if an edit has flagged them as
        // outdated since the last computation.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return null;
        }
        if (m_effective_values_outdated)
        {
            computeEffectiveEnumerationValues ();
        }
        EnumerationValue enum_value;
        enum_value = m_enum_values.get (_index);
        return enum_value.getEffectiveValue ();
    }

    /*================================
    /********************************************************/
    public void setSpecifiedEnumerationValue (int     _index,
                                              Integer _value)
    {
        // When the row's number really changes, the constant's value expression is rewritten with
        // its decimal text, e.g. 42 becomes "42".
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        if (enum_value.setSpecifiedValue (_value))
        {
            markChanged (PROPERTY_ENUMERATION_VALUES);
            m_effective_values_outdated = true;
            if (m_owner != null)
            {
                enum_value.getModelItem ().setValueExpression (_value.toString ());
            }
        }
    }

    /********************************************************/
    public void setEnumerationValue (int    _index,
                                     String _value)
    {
        // Same as the setter above but for the textual value; the text is copied to the constant
        // unchanged.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        if (enum_value.setValue (_value))
        {
            markChanged (PROPERTY_ENUMERATION_VALUES);
            m_effective_values_outdated = true;
            if (m_owner != null)
            {
                enum_value.getModelItem ().setValueExpression (_value);
            }
        }
    }

    /********************************************************/
    public String getEnumerationLiteralDocumentation (int _index)
    {
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return null;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        return enum_value.getDocumentation ();
    }

    /********************************************************/
    public void setEnumerationLiteralDocumentation (int    _index,
                                                    String _documentation)
    {
        // A changed literal documentation is recorded under the type's PROPERTY_DOCUMENTATION bit
        // and copied to the row's constant if the type is owned.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        if (enum_value.setDocumentation (_documentation))
        {
            markChanged (PROPERTY_DOCUMENTATION);
            if (m_owner != null)
            {
                enum_value.getModelItem ().setDocumentation (_documentation);
            }
        }
    }

    /********************************************************/
    public boolean isEnumerationValuePropertyChanged (int  _index,
                                                      byte _property)
    {
        // _property is one of the NESTED_PROPERTY_* ids, interpreted by the row.
        if ((_index < 0) || (_index >= m_enum_values.size ()))
        {
            return false;
        }
        EnumerationValue enum_value = m_enum_values.get (_index);
        return enum_value.isPropertyChanged (_property);
    }

    /********************************************************/
    public int indexOfEnumerationValue (Object _value)
    {
        // Matches by reference, not by equals, so an equal but distinct row gives -1. The counter
        // is incremented before the test so the first row is index 0.
        if (_value == null)
        {
            return -1;
        }
        int index = -1;
        for (Iterator it = m_enum_values.iterator ();
             it.hasNext ();
            )
        {
            EnumerationValue enum_value = (EnumerationValue) it.next ();
            index++;
            if (enum_value == _value)
            {
                return index;
            }
        }
        return -1;
    }

    /********************************************************/
    /*
    *  finds the index of the EnumerationValue (if any) that has the passed error_entry attached;
    *  otherwise -1 is returned
    **/
    public int findIndexOfCorrespondingEnumerationValue (ValidationError _error_entry)
    {
        // Asks each row in order whether it holds the error, and returns the first match; null
        // gives -1.
        if (_error_entry == null)
        {
            return -1;
        }
        int index = -1;
        for (Iterator it = m_enum_values.iterator ();
             it.hasNext ();
            )
        {
            EnumerationValue enum_value = (EnumerationValue) it.next ();
            index++;
            if (enum_value.hasValidationError (_error_entry))
            {
                return index;
            }
        }
        return -1;
    }

    /********************************************************/
    /********************************************************/
    public void replicateEnumerationValuesTo (EnumerationType _enumeration_type)
    {
        // The target's rows are replaced. Every row of this type gets a fresh copy recorded in
        // m_replication_map, but only copies of rows with a non-empty literal, value text or
        // documentation are added to the target, so blank rows are dropped from the copy. The
        // copies get no constant; the target's change bit follows this type's.
        _enumeration_type.m_enum_values.clear ();
        m_replication_map.clear ();
        for (EnumerationValue enum_value: m_enum_values)
        {
            EnumerationValue replicated_value = new EnumerationValue ();
            m_replication_map.put (replicated_value, enum_value);

            String literal = enum_value.getLiteral ();
            String value = enum_value.getSpecifiedValueRepresentation ();
            String documentation = enum_value.getDocumentation ();
            if (((literal != null) && !literal.isEmpty ()) ||
                ((value != null) && !value.isEmpty ()) ||
                ((documentation != null) && !documentation.isEmpty ()))
            {
                enum_value.replicatePropertiesTo (replicated_value);
                _enumeration_type.m_enum_values.add (replicated_value);
            }
        }
        if (isPropertyChanged (PROPERTY_ENUMERATION_VALUES))
        {
            _enumeration_type.markChanged (PROPERTY_ENUMERATION_VALUES);
        }
    }

    /********************************************************/
    public void syncBackReplicatedEnumerationValuesFrom (EnumerationType _enumeration_type)
    {
        // Rebuilds this type's rows in the order of the edited copy; requires the mapping made by
        // replicateEnumerationValuesTo on the same pair.
        Vector<EnumerationValue> synced_enumeration_values = new Vector<EnumerationValue> ();
        for (EnumerationValue enum_value: _enumeration_type.m_enum_values)
        {
            // Copies that map back to an existing row update that row and its constant. Copies
            // with no mapping become new rows. Rows whose copies were dropped are left out of the
            // rebuilt list, and their constants are deleted after this loop.
            EnumerationValue replicated_value = m_replication_map.get (enum_value);
            if (replicated_value != null)
            {
                // The copy's properties are written back into the original row, which is then
                // taken out of m_enum_values so that only dropped rows remain in the old list.
                enum_value.replicatePropertiesTo (replicated_value);
                m_enum_values.remove (replicated_value);

                Attribute enum_model_item = replicated_value.getModelItem ();
                if (enum_model_item != null)
                {
                    // The existing constant is updated to match the row's literal, value text and
                    // documentation.
                    enum_model_item.setLocalName (replicated_value.getLiteral ());
                    enum_model_item.setValueExpression (replicated_value.getSpecifiedValueRepresentation ());
                    enum_model_item.setDocumentation (replicated_value.getDocumentation ());
                }
            }
            else
            {
                // A copy unknown to the map was added in the editor; a new row and, if owned, a
                // new constant are created for it, as in createEnumerationValue.
                replicated_value = new EnumerationValue ();
                enum_value.replicatePropertiesTo (replicated_value);
                if (m_owner != null)
                {
                    Attribute enum_literal = Attribute.createConstant (this, replicated_value.getLiteral ());
                    enum_literal.setValueExpression (replicated_value.getSpecifiedValueRepresentation ());
                    enum_literal.setDocumentation (replicated_value.getDocumentation ());
                    replicated_value.setModelItem (enum_literal);
                    addSymbol (enum_literal, (/*owner_scope*/this));
                }
            }
            synced_enumeration_values.add (replicated_value);
        }
        // Rows still left here were dropped in the copy, so their constants are deleted.
        if (m_owner != null)
        {
            // A copy is iterated so that changes to m_enum_values during a row's delete cannot
            // disturb the loop. Blank rows skipped during replication also end up here and are
            // deleted.
            for (EnumerationValue dropped_value: new Vector<EnumerationValue> (m_enum_values))
            {
                dropped_value.delete ();
            }
        }
        // The rebuilt list replaces the old one; the change bit is taken from the edited copy.
        m_enum_values = synced_enumeration_values;
        if (_enumeration_type.isPropertyChanged (PROPERTY_ENUMERATION_VALUES))
        {
            markChanged (PROPERTY_ENUMERATION_VALUES);
        }
        // Clearing the map means a later sync needs a new replicateEnumerationValuesTo first.
        m_replication_map.clear ();
    }

    /********************************************************/
    //interface ConstantOwner; lookup and creation by name are not supported
    @Override
    public Attribute createConstant (String _name)
    {
        // These lookups and the creation by name return null whatever the name.
        return null;
    }

    @Override
    public Attribute getConstant (String _name)
    {
        return null;
    }

    /**
     * Same set as getOwnedConstants.
     */
    @Override
    public Set<Attribute> getConstants ()
    {
        return getOwnedConstants ();
    }

    @Override
    public Attribute getOwnedConstant (String _name)
    {
        return null;
    }

    /**
     * Collects each row's constant into a new set, so row order is lost; getOrderedOwnedModelItems
     * keeps it.
     */
    @Override
    public Set<Attribute> getOwnedConstants ()
    {
        Set<Attribute> attributes = new HashSet<Attribute>();
        for (EnumerationValue enum_value: m_enum_values)
        {
            attributes.add (enum_value.getModelItem ());
        }
        return attributes;
    }

    /********************************************************/
    //part of the interface NamedModelItemOwner - forwarding to the interface ConstantOwner
    @Override
    public NamedModelItem getNamedModelItem (String _name)
    {
        // Because getConstant always returns null, this always returns null.
        return getConstant (_name);
    }

    @Override
    public NamedModelItem getOwnedNamedModelItem (String _name)
    {
        // Always null, since getOwnedConstant is.
        return getOwnedConstant (_name);
    }

    @Override
    public Set<NamedModelItem> getOwnedNamedModelItems ()
    {
        // A new set each time, so callers can change it without touching this type.
        return new HashSet<NamedModelItem> (getOwnedConstants ());
    }

    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public NamedModelItem getNamedModelItemByUnqualifiedName (String _name)
    {
        // The own lookup is always null, so resolution always falls through to the owner; without
        // an owner the result is null.
        NamedModelItem model_item = getOwnedNamedModelItem (_name);
        if (model_item != null)
        {
            return model_item;
        }

        if (m_owner != null)
        {
            return ((NamedModelItemOwner)m_owner).getNamedModelItemByUnqualifiedName (_name);
        }
        return null;
    }

    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public NamedModelItem getNamedModelItemByQualifiedName (String _name)
    {
        // A name with a leading qualifier is resolved by finding the scope of that qualifier
        // through the owner and handing it the rest of the name. An unqualified name uses the own
        // lookup, which gives null.
        String leading_name_qualifier = UtilityFunctions.getLeadingQualifier (_name);
        if (leading_name_qualifier != null)
        {
            NamedModelItemOwner defining_item = getModelItemDefinitionScopeByUnqualifiedName (leading_name_qualifier);
            if (defining_item == null)
            {
                return null;
            }
            return defining_item.accessNamedModelItemByQualifiedName (UtilityFunctions.getQualifiedNameRest (_name));
        }
        else
        {
            return getOwnedNamedModelItem (_name);
        }
    }

    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public NamedModelItem accessNamedModelItemByQualifiedName (String _name)
    {
        // Qualified names are refused here, since this type defines no nested scopes.
        if (UtilityFunctions.getLeadingQualifier (_name) != null)
        {
            return null;
        }
        return getOwnedNamedModelItem (_name);
    }

    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public NamedModelItemOwner getModelItemDefinitionScopeByUnqualifiedName (String _name)
    {
        // Definition scopes are found only through the owner.
        if (m_owner != null)
        {
            return ((NamedModelItemOwner)m_owner).getModelItemDefinitionScopeByUnqualifiedName (_name);
        }
        return null;
    }

    /**
     * No referrers are collected here.
     */
    @Override
    public void getAllRegisteredNamedModelItemReferrers (Collection<ModelItem> _referrers)
    {
    }

    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public void ownedModelItemNameChanged (NamedModelItem _model_item,
                                           String         _old_name,
                                           String         _new_name)
    {
        // Called when a constant is renamed; it re-keys the symbol with no pending replacement and
        // no definer scope.
        symbolNameChanged (_model_item, _old_name, _new_name, /*pending_symbol*/null, /*definer_scope*/null);
    }

    /*================================
    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public void removeOwnedNamedModelItem (NamedModelItem _model_item)
    {
        // Removes the constant's symbol under its current name.
        removeSymbol (_model_item, _model_item.getLocalName (), /*pending_symbol*/null, /*definer_scope*/null);
    }

    /*================================
    /********************************************************/
    //part of the interface NamedModelItemOwner
    @Override
    public Iterable<ModelItem> getOrderedOwnedModelItems ()
    {
        // Constants in row order, which the set-based getters do not keep.
        Vector<ModelItem> ordered_items = new Vector<ModelItem> ();
        for (EnumerationValue enum_value: m_enum_values)
        {
            ordered_items.add (enum_value.getModelItem ());
        }
        return ordered_items;
    }

    /*================================
    /********************************************************/
    //part of the interface NamedTypeProvider
    @Override
    public NamedType getNamedType (String _name)
    {
        //this is a special handling: the EnumerationType does not define its own
        //types, so access is always delegated.
        return ((NamedTypeProvider)m_owner).getNamedType (_name);
    }

    /********************************************************/
    //part of the interface NamedTypeProvider
    @Override
    public NamespaceScope getParentNamespaceScope ()
    {
        // An owner with profile bit 8 is taken as the scope itself. Any other owner is asked for
        // its own parent scope, which climbs through non-scope owners such as an attribute holding
        // an anonymous enumeration.
        ModelItem logical_item_owner = getLogicalItemOwner ();
        if (logical_item_owner == null)
        {
            return null;
        }
        if (logical_item_owner.testItemProfileAnyOf (8L))
        {
            return (NamespaceScope)logical_item_owner;
        }
        else
        {
            return ((NamedTypeProvider)logical_item_owner).getParentNamespaceScope ();
        }
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public Set<NamespaceScope> getExtendingScopes ()
    {
        // The only scope that extends this one is its parent scope; the set is empty without one.
        // validate walks these sets.
        NamespaceScope parent_scope = getParentNamespaceScope ();
        Set<NamespaceScope> extending_scopes = new HashSet<NamespaceScope> ();
        if (parent_scope != null)
        {
            extending_scopes.add (parent_scope);
        }
        return extending_scopes;
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public NamedModelItem getSymbol (String _symbol_name)
    {
        // Only symbols that own their name are found; pending ones are not.
        return m_symbol_map.get (_symbol_name);
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public Set<NamedModelItem> getSymbols ()
    {
        // Copies, so callers cannot change the scope's state through the returned sets.
        return new HashSet<NamedModelItem> (m_symbol_map.values ());
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public Set<NamedModelItem> getPendingSymbols ()
    {
        return new HashSet<NamedModelItem> (m_unmapped_symbols);
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public void addSymbol (NamedModelItem _model_item,
                           NamespaceScope _definer_scope)
    {
        // Every new symbol starts as pending and is registered only if its name is free here; a
        // clash leaves it pending and nothing is forwarded. _definer_scope is not used here, and
        // the parent receives this type as definer.
        m_unmapped_symbols.add (_model_item);

        boolean registered = registerSymbol (_model_item);
        if (!registered)
        {
            return;
        }

        if (!m_export_literals_to_parent_scope)
        {
            return;
        }

        NamespaceScope parent_scope = getParentNamespaceScope ();
        if (parent_scope == null)
        {
            return;
        }

        //forward the operation to the parent scope
        parent_scope.addSymbol (_model_item, (/*parent_scope*/this));
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public void removeSymbol (NamedModelItem _model_item,
                              String         _symbol_name,
                              NamedModelItem _pending_model_item,
                              NamespaceScope _definer_scope)
    {
        // A pending replacement is not expected from callers of this scope; the message is printed
        // and removal goes on.
        if (_pending_model_item != null)
        {
            System.out.println ("ERROR: EnumerationType[" +
                                (m_name == null? getFullItemID () : getFullName ()) + "]::removeSymbol() / pending_model_item not null");
        }
        // Removal is forwarded only when this scope held the symbol under that name; a symbol that
        // was only pending is just dropped from the pending set.
        if ((m_symbol_map.get (_symbol_name) != _model_item) && m_unmapped_symbols.remove (_model_item))
        {
            return;
        }
        // unregisterSymbol moves the item back into the pending set, so removing it there drops it
        // from the scope entirely.
        boolean unregistered = unregisterSymbol (_model_item, _symbol_name);
        if (unregistered)
        {
            m_unmapped_symbols.remove (_model_item);

            // Another pending symbol with the same name, if any, takes over the freed name. The
            // parent is given it as the replacement so it can re-register that item in place of
            // the removed one. For two literals both named X, removing the registered one promotes
            // the other.
            NamedModelItem new_pending_model_item = determinePendingSymbol (_symbol_name);
            if (new_pending_model_item != null)
            {
                if (!registerSymbol (new_pending_model_item))
                {
                    new_pending_model_item = null;
                }
            }

            if (!m_export_literals_to_parent_scope)
            {
                return;
            }
            NamespaceScope parent_scope = getParentNamespaceScope ();
            if (parent_scope == null)
            {
                return;
            }

            //forward the operation to the parent scope
            parent_scope.removeSymbol (_model_item, _symbol_name,
                                       new_pending_model_item, (/*parent_scope*/this));
        }
    }

    /********************************************************/
    //part of the interface NamespaceScope
    @Override
    public void symbolNameChanged (NamedModelItem _model_item,
                                   String         _old_name,
                                   String         _new_name,
                                   NamedModelItem _pending_model_item,
                                   NamespaceScope _definer_scope)
    {
        // Null arguments and unchanged names are ignored.
        if ((_model_item == null) ||
            (_old_name == null) || (_new_name == null) ||
            (_old_name.equals (_new_name)))
        {
            return;
        }
        if (_pending_model_item != null)
        {
            System.out.println ("ERROR: EnumerationType[" +
                                (m_name == null? getFullItemID () : getFullName ()) + "]::symbolNameChanged() / pending_model_item not null");
        }
        // The item is unregistered under its old name, then registered again under its new name.
        // If the new name is taken, it stays pending here and the parent only gets a removal under
        // the old name. Renaming B to A while A exists leaves B pending and withdraws it from the
        // parent.
        boolean unregistered = unregisterSymbol (_model_item, _old_name);
        if (unregistered)
        {
            boolean registered = registerSymbol (_model_item);

            // Normally true here; a pending symbol still waiting for the freed old name is
            // promoted, like in removeSymbol.
            if (_pending_model_item == null)
            {
                //determine a new pending symbol
                _pending_model_item = determinePendingSymbol (_old_name);
            }
            if (_pending_model_item != null)
            {
                if (!registerSymbol (_pending_model_item))
                {
                    _pending_model_item = null;
                }
            }

            if (!m_export_literals_to_parent_scope)
            {
                return;
            }
            NamespaceScope parent_scope = getParentNamespaceScope ();
            if (parent_scope == null)
            {
                return;
            }

            if (registered)
            {
                //forward the operation to the parent scope
                parent_scope.symbolNameChanged (_model_item, _old_name, _new_name,
                                                _pending_model_item, (/*parent_scope*/this));
            }
            else
            {
                //in case the same new name is already in use
                parent_scope.removeSymbol (_model_item, _old_name, _pending_model_item, (/*parent_scope*/this));
            }
        }
    }

    /********************************************************/
    //interim storage helper
    private boolean registerSymbol (NamedModelItem _model_item)
    {
        // Precondition: the item must be pending. If another item already holds its current name,
        // it stays pending and false is returned; the message is printed only when the same item
        // is found already registered.
        if (_model_item == null)
        {
            return false;
        }

        String name = _model_item.getLocalName ();
        if (!m_unmapped_symbols.contains (_model_item))
        {
            System.out.println ("ERROR: EnumerationType[" +
                                (m_name == null? getFullItemID () : getFullName ()) + "]::registerSymbol() / model_item not pending in m_unmapped_symbols");
            return false;
        }
        if (m_symbol_map.containsKey (name))
        {
            if (m_symbol_map.get (name) == _model_item)
            {
                System.out.println ("ERROR: EnumerationType[" +
                                    (m_name == null? getFullItemID () : getFullName ()) + "]::registerSymbol() / model_item already registered in m_symbol_map");
            }
            return false;
        }
        m_unmapped_symbols.remove (_model_item);
        m_symbol_map.put (name, _model_item);
        return true;
    }

    /********************************************************/
    //interim storage helper
    private boolean unregisterSymbol (NamedModelItem _model_item,
                                      String         _symbol_name)
    {
        // The item must be registered under exactly _symbol_name, which for a rename is the old
        // name; on success it goes back to pending.
        if (_model_item == null)
        {
            return false;
        }

        if (m_symbol_map.get (_symbol_name) != _model_item)
        {
            System.out.println ("ERROR EnumerationType[" +
                                (m_name == null? getFullItemID () : getFullName ()) + "]::unregisterSymbol() / model_item not registered in m_symbol_map");
            return false;
        }
        m_symbol_map.remove (_symbol_name);
        m_unmapped_symbols.add (_model_item);
        return true;
    }

    /********************************************************/
    private NamedModelItem determinePendingSymbol (String _symbol_name)
    {
        // First pending item with that name; with several, which one comes first depends on
        // HashSet iteration order.
        for (NamedModelItem model_item: m_unmapped_symbols)
        {
            if (_symbol_name.equals (model_item.getLocalName ()))
            {
                return model_item;
            }
        }
        return null;
    }

    /********************************************************/
    private void computeEffectiveEnumerationValues ()
    {
        // The seed -1 goes to the first row, and each row's result seeds the next, so the values
        // depend on row order.
        Integer value = -1;
        for (EnumerationValue enum_value: m_enum_values)
        {
            value = enum_value.computeEffectiveValue (value);
        }
        m_effective_values_outdated = false;
    }

    /********************************************************/
    // DataType interface
    @Override
    public boolean equals (DataType _type_b)
    {
        // Both sides are resolved to their effective types, and identity short-cuts to true.
        // Beyond the three flags, the other type's specified names must all appear in this type's
        // list: {A,B} against {A} passes, while against {C} the union grows to 3 and fails. Then
        // both must have the same number of rows, equal position by position.
        DataType type_b = UtilityFunctions.getEffectiveType (_type_b);
        if (type_b == null)
        {
            return false;
        }
        if (this == type_b)
        {
            return true;
        }
        if (type_b.getItemType () != 3)
        {
            return false;
        }

        EnumerationType enumeration_type_b = (EnumerationType)type_b;

        if (enumeration_type_b.m_nullable != m_nullable)
        {
            return false;
        }
        if (enumeration_type_b.m_case_sensitive != m_case_sensitive)
        {
            return false;
        }
        if (enumeration_type_b.m_base_type_compatible != m_base_type_compatible)
        {
            return false;
        }

        Set<String> names = new HashSet<String> (m_specified_names);
        int old_size = names.size ();
        names.addAll (enumeration_type_b.m_specified_names);
        if (old_size != names.size ())
        {
            return false;
        }

        if (m_enum_values.size () != enumeration_type_b.m_enum_values.size ())
        {
            return false;
        }
        Iterator<EnumerationValue> it_a = m_enum_values.iterator ();
        Iterator<EnumerationValue> it_b = enumeration_type_b.m_enum_values.iterator ();
        for ( ;
              it_a.hasNext () && it_b.hasNext ();
            )
        {
            if (!it_a.next ().equals (it_b.next ()))
            {
                return false;
            }
        }
        return true;
    }

    /********************************************************/
    // DataType interface
    @Override
    public boolean isSubTypeOf (DataType _type_b)
    {
        // Only the flags are compared, and rows are ignored. A nullable type cannot be a subtype
        // of a non-nullable one, and a case-insensitive one cannot be a subtype of a
        // case-sensitive one; the base-type flag must match exactly. A non-nullable,
        // case-sensitive type is therefore a subtype of a nullable, case-insensitive one with the
        // same base flag.
        DataType type_b = UtilityFunctions.getEffectiveType (_type_b);
        if (type_b == null)
        {
            return false;
        }
        if (this == type_b)
        {
            return true;
        }
        if (type_b.getItemType () != 3)
        {
            return false;
        }

        EnumerationType enumeration_type_b = (EnumerationType)type_b;

        if (!enumeration_type_b.m_nullable &&
            m_nullable)
        {
            return false;
        }
        if (enumeration_type_b.m_case_sensitive &&
            !m_case_sensitive)
        {
            return false;
        }
        if (enumeration_type_b.m_base_type_compatible !=
            m_base_type_compatible)
        {
            return false;
        }
        return true;
    }

    /********************************************************/
    //part of the interface NamedTypeReferrer
    // - maintenance of m_named_type_referrers
    @Override
    public void addNamedTypeReferrer (NamedTypeReferrer _named_type_referrer)
    {
        // Anonymous types keep no referrers, since nothing can refer to them by name; null is
        // ignored.
        if ((m_name == null) || (_named_type_referrer == null))
        {
            return;
        }
        m_named_type_referrers.add (_named_type_referrer);
    }

    /********************************************************/
    //part of the interface NamedTypeReferrer
    // - maintenance of m_named_type_referrers
    @Override
    public void removeNamedTypeReferrer (NamedTypeReferrer _named_type_referrer)
    {
        if ((m_name == null) || (_named_type_referrer == null))
        {
            return;
        }
        m_named_type_referrers.remove (_named_type_referrer);
    }

    /********************************************************/
    //part of the interface NamedTypeReferrer
    @Override
    public Iterable<NamedTypeReferrer> getNamedTypeReferrers ()
    {
        // Both return the internal set itself, so changes made through the result change this
        // type's state.
        return m_named_type_referrers;
    }

    /********************************************************/
    //part of the interface NamedTypeReferrer
    @Override
    public Collection<NamedTypeReferrer> getInternalNamedTypeReferrersCollection ()
    {
        return m_named_type_referrers;
    }

    /********************************************************/
    //part of the interface ModelItem
    @Override
    public boolean isAlive ()
    {
        return m_alive;
    }

    /********************************************************/
    //part of the interface ModelItem
    @Override
    public void delete ()
    {
        // The type is marked dead first. Rows are deleted through a copy of the list, so the list
        // may change while the loop runs. A named type is removed from its owner. A warning is
        // printed if any symbol is still registered or pending afterward.
        m_alive = false;

        for (EnumerationValue enum_value: new Vector<EnumerationValue> (m_enum_values))
        {
            enum_value.delete ();
        }
        if ((m_owner != null) && !isAnonymous ())
        {
            ((NamedModelItemOwner)m_owner).removeOwnedNamedModelItem (this);
        }
        if (!m_unmapped_symbols.isEmpty () || !m_symbol_map.isEmpty ())
        {
            System.out.println ("ERROR: EnumerationType[" +
                                getFullName () + "]::delete() / added symbols left unremoved");
        }
        m_unmapped_symbols.clear ();
        m_symbol_map.clear ();
        m_enum_values.clear ();

        // The collections are dropped after being cleared, so the type is not meant to be used
        // after delete.
        m_unmapped_symbols = null;
        m_symbol_map = null;
        m_enum_values = null;

        // Referrers are detached through a copy of the set, since detaching may change the set
        // while the loop runs.
        for (NamedTypeReferrer named_type_referrer: (new HashSet<NamedTypeReferrer> (m_named_type_referrers)))
        {
            named_type_referrer.detachTypeReference ();
        }
        m_named_type_referrers.clear ();
        m_named_type_referrers = null;

        if (m_owner != null)
        {
            if (m_owner instanceof EnumerationTypeOwner)
            {
                ((EnumerationTypeOwner)m_owner).removeOwnedNamedModelItem (this);
            }
            m_owner = null;
        }

        // The validation error list is emptied and dropped last.
        m_validation_errors.clear();
        m_validation_errors = null;
    }

    /********************************************************/
    // ModelItem interface
    @Override
    public String getPropertyName (byte _property)
    {
        //properties are numbered from PROPERTY_MIN (1)
        return s_property_names[_property - PROPERTY_MIN];
    }

    /********************************************************/
    // ModelItem interface
    @Override
    public void subItemChanged (ModelItem _model_item)
    {
    }

    /********************************************************/
    private void markChanged (byte _flag)
    {
        // Only the transition from no changes to some changes notifies the owner. A first change
        // to PROPERTY_NAME moves m_changes from 0 to 1 and calls subItemChanged; a later change to
        // PROPERTY_NULLABLE sets mask 32, giving 33, without notifying again.
        short old_changes = m_changes;
        m_changes |= (1 << (_flag-1));
        if ((old_changes == 0) && (m_changes != 0)  && (m_owner != null))
        {
            m_owner.subItemChanged (this);
        }

        // Any edit to a validated type marks the model as modified since validation and resets the
        // state; this needs getModel to be non-null.
        if (m_validation_state != 0)
        {
            getModel ().setModifiedSinceLastValidation ();
            setValidationState ((byte)0);
        }
    }

    /********************************************************/
    // ModelItem interface
    // PERFORMANCE CRITICAL
    @Override
    public void clearChangedState ()
    {
        // Clears the type's bits and every row's own change state, without notifying the owner.
        m_changes = 0;
        for (EnumerationValue enum_value: m_enum_values)
        {
            enum_value.clearChangedState ();
        }
    }

    /********************************************************/
    @Override
    public boolean isChanged (boolean _recursive)
    {
        // PERFORMANCE CRITICAL
        return (m_changes != 0);
    }

    /********************************************************/
    // ModelItem interface
    @Override
    public boolean isPropertyChanged (byte _flag)
    {
        // Ids outside the range give false instead of shifting into unrelated bits;
        // PROPERTY_ENUMERATION_VALUES (7) tests mask 64.
        if ((_flag < PROPERTY_MIN) || (_flag > PROPERTY_MAX))
        {
            return false;
        }
        return (((1 << (_flag-1)) & m_changes) != 0);
    }

    /*======================================================
    //################ interface ValidatableModelItem ############################
    ======================================================*/
    /********************************************************/
    @Override
    public Iterable<ValidationError> getValidationErrors ()
    {
        // Returns the internal list, which validate and resetValidationState clear in place.
        return m_validation_errors;
    }

    /********************************************************/
    /********************************************************/
    @Override
    public byte getValidationState ()
    {
        return m_validation_state;
    }

    /********************************************************/
    @Override
    public void resetValidationState (boolean _recursive)
    {
        // _recursive is not used, and the rows' own errors are left as they are here; validate
        // clears those at the start of each row.
        if (m_validation_state != 0)
        {
            setValidationState ((byte)0);
        }
        m_validation_errors.clear();
    }

    /********************************************************/
    /********************************************************/
    @Override
    public void validationStateChanged (ModelItem _model_item)
    {
        //hook method
        //called by sub-model_items when their validation result has changed
    }

    /********************************************************/
    private void setValidationState (byte _validation_state)
    {
        // The owner is notified only when the state moves from 2 to 3 or leaves 3: 2 to 3 and 3 to
        // 0 notify, while 1 to 3 or 0 to 1 do not.
        boolean repercussion  = (((m_validation_state == 2) && (_validation_state == 3)) ||
                                 ((m_validation_state == 3) && (_validation_state != 3)));
        m_validation_state = _validation_state;
        if (repercussion)
        {
            //send change messages
            if (m_owner != null)
            {
                m_owner.validationStateChanged (this);
            }
        }
    }

    /********************************************************/
    @Override
    public boolean validate (ValidationReport _report)
    {
        // Errors from any earlier run are cleared first. A null name is accepted, since anonymous
        // types need no legal name; a non-null name must be legal.
        boolean passed = true;
        m_validation_errors.clear();

        if (!((m_name == null) || UtilityFunctions.isLegalUserSpaceName (m_name)))
        {
            ValidationError validation_error;
            validation_error = new ValidationError (this,
                                                    2,
                                                    "Enumeration type name is undefined or illegal",
                                                    (byte)1);
            m_validation_errors.add (validation_error);
            _report.addEntry (validation_error);
            passed = false;
        }
        else
        {
            //check naming conflicts
            if ((m_name != null) && !m_name.isEmpty () &&
                (m_owner != null) && (m_owner instanceof EnumerationTypeOwner))
            {
                NamedModelItem conflicting_model_item = ((EnumerationTypeOwner)m_owner).getOwnedNamedModelItem (m_name);
                if ((conflicting_model_item != null) &&
                    (conflicting_model_item != this))
                {
                    ValidationError validation_error;
                    validation_error = new ValidationError (this,
                                                            3,
                                                            "Enumeration type name conflicts with another definition in its owner's scope",
                                                            (byte)1);
                    m_validation_errors.add (validation_error);
                    _report.addEntry (validation_error);
                    passed = false;
                }
            }
            // The scope walk is depth first. Each scope must map the name to this type; if it
            // does, that scope's extending scopes are put at the front of the queue. If it does
            // not, a conflict is reported and that branch is not followed further.
            if (m_name != null)
            {
                //traverse the named type scope. New definitions are handled
                // in the order of scopes that are added to the level_scopes variable.
                Vector<NamespaceScope> level_scopes = new Vector<NamespaceScope> ();
                NamespaceScope scope = getParentNamespaceScope ();
                if (scope != null)
                {
                    level_scopes.add (scope);
                }
                while (!level_scopes.isEmpty ())
                {
                    scope = level_scopes.remove (0);
                    NamedModelItem registered_model_item = scope.getSymbol (m_name);
                    if (registered_model_item != this)
                    {
                        String scope_path = "::";
                        if (scope instanceof NamedModelItem)
                        {
                            scope_path = ((NamedModelItem)scope).getFullName ();
                        }
                        ValidationError validation_error;
                        validation_error = new ValidationError (this,
                                                                3,
                                                                "Enumeration type name conflicts with model item " +
                                                                registered_model_item.getFullName () + " defined or imported in scope"
                                                                + scope_path,
                                                                (byte)1);
                        m_validation_errors.add (validation_error);
                        _report.addEntry (validation_error);
                        passed = false;
                    }
                    else
                    {
                        //levels sensitive
                        level_scopes.addAll (0, scope.getExtendingScopes ());
                    }
                }
            }
        }

        // The specified-name list and value maps are cleared for this run.
        m_specified_names.clear();
        m_specified_name_value_map.clear();
        m_effective_name_value_map.clear();

        Set<String> symbols = new HashSet<String> ();
        Set<Integer> values = new HashSet<Integer> ();
        // The seed for the effective values, passed from row to row as in
        // computeEffectiveEnumerationValues.
        Integer value = -1;
        for (EnumerationValue enum_value: m_enum_values)
        {
            enum_value.clearValidationErrors ();

            String literal = enum_value.getLiteral ();
            Integer specified_value = enum_value.getSpecifiedValue ();
            String  specified_value_representation = enum_value.getSpecifiedValueRepresentation ();

            // Rows with no literal, number or value text are skipped entirely, so they get no
            // errors and take no part in the effective value chain.
            if ((literal == null || literal.isEmpty ()) &&
                (specified_value == null) &&
                (specified_value_representation == null))
            {
                continue;   //dangling empty line
            }

            //check literal
            if (!UtilityFunctions.isLegalUserSpaceName (literal))
            {
                ValidationError validation_error;
                validation_error = new ValidationError (this,
                                                        enum_value,
                                                        50,
                                                        "Enumeration literal is undefined or illegal",
                                                        (byte)1);
                enum_value.addValidationError (validation_error);
                m_validation_errors.add (validation_error);
                _report.addEntry (validation_error);
                passed = false;
            }
            else if (symbols.contains (literal))
            {
                ValidationError validation_error;
                validation_error = new ValidationError (this,
                                                        enum_value,
                                                        3,
                                                        "Enumeration literal conflicts with another definition in its owner's scope",
                                                        (byte)1);
                enum_value.addValidationError (validation_error);
                m_validation_errors.add (validation_error);
                _report.addEntry (validation_error);
                passed = false;
            }
            else
            {
                symbols.add (literal);
            }

            // An exported literal must map to this row's own constant in the parent scope and
            // every scope reached from it, walked in the same way as the type name above.
            if (m_export_literals_to_parent_scope)
            {
                Attribute validated_item = enum_value.getModelItem ();
                //traverse the named type scope. New definitions are handled
                // in the order of scopes that are added to the level_scopes variable.
                Vector<NamespaceScope> level_scopes = new Vector<NamespaceScope> ();
                NamespaceScope scope = getParentNamespaceScope ();
                if (scope != null)
                {
                    level_scopes.add (scope);
                }
                while (!level_scopes.isEmpty ())
                {
                    scope = level_scopes.remove (0);
                    NamedModelItem registered_model_item = scope.getSymbol (literal);
                    if (registered_model_item != validated_item)
                    {
                        String scope_path = "::";
                        if (scope instanceof NamedModelItem)
                        {
                            scope_path = ((NamedModelItem)scope).getFullName ();
                        }
                        ValidationError validation_error;
                        validation_error = new ValidationError (this,
                                                                enum_value,
                                                                3,
                                                                "Enumeration literal conflicts with model item " +
                                                                registered_model_item.getFullName () + " defined or imported in scope"
                                                                + scope_path,
                                                                (byte)1);
                        enum_value.addValidationError (validation_error);
                        m_validation_errors.add (validation_error);
                        _report.addEntry (validation_error);
                        passed = false;
                    }
                    else
                    {
                        //level sensitive
                        level_scopes.addAll (0, scope.getExtendingScopes ());
                    }
                }
            }

            //check the value consistency
            if ((specified_value == null) && (specified_value_representation != null))
            {
                ValidationError validation_error;
                validation_error = new ValidationError (this,
                                                        enum_value,
                                                        51,
                                                        "Enumeration value is invalid",
                                                        (byte)2);
                enum_value.addValidationError (validation_error);
                m_validation_errors.add (validation_error);
                _report.addEntry (validation_error);
                passed = false;
                continue;
            }

            //compute effective values
            value = enum_value.computeEffectiveValue (value);
        }

        //finalize state and report
        setValidationState (passed ? (byte)3 :
                                     (byte)1);
        // The final state is 3 on success and 1 on failure; only success adds a plain entry for
        // the type to the report. The method returns true in both cases, so callers must check the
        // state or the report.
        if (passed)
        {
            _report.addEntry (this, 0, null);
        }

        return true;
    }

    /********************************************************/
    @Override
    public int getErrorCount (boolean _recursive)
    {
        // Row errors are also added to m_validation_errors in validate, so this count covers them
        // and _recursive is not needed.
        return m_validation_errors.size ();
    }


    /*======================================================
    //################ interface ModelFeatureCollector ############################
    ======================================================*/
    /******************************************************************/
    @Override
    public void collectModelFeatures (InformationModelFeatureSet _features)
    {
        // Feature names describe which model constructs are used. A named type with documentation
        // that is nullable and case sensitive, owned by an item of type 66, adds
        // "enumerationType.documentation", "enumerationType.caseSensitive",
        // "enumerationType.nullable" and "ordinaryClass.enumerationType".
        if (m_name != null)
        {
            final String PREFIX = "enumerationType";

            if ((m_documentation != null) && !m_documentation.isEmpty ())
            {
                _features.add (PREFIX + "." + "documentation");
            }

            if ((m_deprecated_since_version != null) && !m_deprecated_since_version.isEmpty ())
            {
                _features.add (PREFIX + "." + "deprecated.sinceVersion");
            }

            if ((m_available_since_version != null) && !m_available_since_version.isEmpty ())
            {
                _features.add (PREFIX + "." + "availableSinceVersion");
            }

            if (m_case_sensitive)
            {
                _features.add (PREFIX + "." + "caseSensitive");
            }

            if (m_nullable)
            {
                _features.add (PREFIX + "." + "nullable");
            }

            if (m_owner != null)
            {
                String _prefix = null;
                switch (m_owner.getItemType ())
                {
                case 64:
                    _prefix = "model"; break;
                case 65:
                    // A namespace without a parent namespace is reported as "model", the same as
                    // case 64.
                    _prefix = ((Namespace)m_owner).getParentNamespace () == null?
                               "model" : "namespace";
                    break;
                case 66:
                    _prefix = "ordinaryClass"; break;
                case 67:
                    _prefix = "interfaceClass"; break;
                case 68:
                    _prefix = "mixinClass"; break;
                case 69:
                    _prefix = "roleClass"; break;
                case 70:
                    _prefix = "linkClass"; break;
                case 71:
                    _prefix = "partClass"; break;
                // Owners of other item types are reported by their full item id in brackets.
                default:
                    _prefix = "[" + m_owner.getFullItemID () + "]";
                    break;

                }
                if (_prefix != null)
                {
                    _features.add (_prefix + "." + "enumerationType");
                }
            }
            else
            {
                // A named type without an owner gets the "[]" prefix.
                _features.add ("[]." + "enumerationType");
            }
        }
        else
        {
            final String PREFIX = "enumerationType.anonymous";

            if (m_case_sensitive)
            {
                _features.add (PREFIX + "." + "caseSensitive");
            }

            if (m_nullable)
            {
                _features.add (PREFIX + "." + "nullable");
            }

            if (m_owner != null)
            {
                String _prefix = null;
                switch (m_owner.getItemType ())
                {
                case 49:
                    _prefix = "attribute" + "." + "of"; break;
                case 33:
                    _prefix = "arrayType" + "." + "of"; break;
                case 36:
                    _prefix = "listType" + "." + "of"; break;
                case 37:
                    _prefix = "setType" + "." + "of"; break;
                case 38:
                    // For a map owner, the prefix depends on whether this type is the key type or
                    // the value type. If it is neither, the prefix stays null and no owner feature
                    // is added, which is why the null check follows.
                    if (((MapType)m_owner).getKeyType () == this)
                    {
                        _prefix = "mapType" + "." + "keyOf";
                    }
                    else if (((MapType)m_owner).getValueType () == this)
                    {
                        _prefix = "mapType" + "." + "valueOf";
                    }
                    break;
                default:
                    _prefix = "[" + m_owner.getFullItemID () + "]" + "." + "of";
                    break;
                }
                if (_prefix != null)
                {
                    _features.add (_prefix + "." + "enumerationType");
                }
            }
            else
            {
                _features.add ("[]" + "." + "of" + "." + "enumerationType");
            }
        }
    }

    /*======================================================
    //################ interface ModelItemVisitable ############################
    ======================================================*/
    /********************************************************/
    @Override
    //part of the interface ModelItemVisitable
    public byte executeVisitor (ModelItemVisitor _visitor)
    {
        // Only the visitor result 2 is passed back; any other result becomes 0.
        byte result = _visitor.execute  (this);
        if (result == 2)
        {
            return result;
        }
        return 0;
    }

    /*======================================================
    //################ interface ModelItem ############################
    ======================================================*/
    /********************************************************/
    // ModelItem interface
    @Override
    public String toString ()
    {
        // Gives "enumeration" for nullable types; otherwise it builds "enumeration[not_null,",
        // strips the trailing comma and closes it to "enumeration[not_null]".
        String result = "enumeration";
        if (!m_nullable)
        {
            result += "[";
            if (!m_nullable)
            {
                result += "not_null,";
            }
            result = result.substring (0, result.length () - ",".length ());
            result += "]";
        }
        return result;
    }
}

// Local Variables:
// mode: java
// tab-width: 4
// indent-tabs-mode: nil
// c-basic-offset: 4
// c-file-style: "bsd"
// End:
