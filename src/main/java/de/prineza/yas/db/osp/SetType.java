/*
 * Describes a set-valued data type with nullability, size bounds and an element type, and reports
 * type code 37. The constructor derives two flags from the element type once, so later queries are
 * plain reads. The aggregation flag propagates upward through nested map, set and list element
 * types. createAssignableValue checks a source's type code and then decides whether to share,
 * clone or deep-copy it for a new container.
 */
package de.prineza.yas.db.osp;

public class SetType implements DataType
{
    /**
     * PROPERTY_MIN and PROPERTY_MAX bound the property ids 0x01 to 0x05, and PROPERTY_MIN shares
     * its value with PROPERTY_NULLABLE.
     */
    public static final byte PROPERTY_MIN = 0x01;    
    public static final byte PROPERTY_NULLABLE = 0x01;    
    public static final byte PROPERTY_TYPE_EXPRESSION = 0x02;    
    public static final byte PROPERTY_MIN_SIZE = 0x03;    
    public static final byte PROPERTY_MAX_SIZE = 0x04;    
    public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 0x05;
    public static final byte PROPERTY_MAX = 0x05;
   
    
    private boolean m_requires_rehashing = false;
    private boolean m_nullable = true;
    private DataType m_element_type;
    private boolean m_contains_aggregations = false;
    private int m_min_size = 0;
    private int m_max_size = 0;

    
    public SetType(boolean nullable, DataType element_type, int min_size, int max_size)
    {
        // element_type must be non-null, since it is dereferenced here before anything else.
        m_requires_rehashing = element_type.requiresRehashing();
        m_nullable = nullable;
        m_element_type = element_type;
        m_min_size = min_size;
        m_max_size = max_size;
        switch(m_element_type.getType())
        {
        case 18:
        case 19:
            // object references always count as aggregations
            m_contains_aggregations = true;
            break;
        // For nested map, set or list element types the flag is copied from the inner type, so a
        // set of lists of references also counts. Any element type code not handled in this switch
        // leaves the flag false.
        case 38:
            m_contains_aggregations = ((MapType)m_element_type).containsAggregations();
            break;
        case 37:
            m_contains_aggregations = ((SetType)m_element_type).containsAggregations();
            break;
        case 36:
            m_contains_aggregations = ((ListType)m_element_type).containsAggregations();
            break;
        }
    }
    
    public int getType()
    {
        return 37;
    }
    
    public boolean requiresRehashing()
    {
        return m_requires_rehashing;
    }
    
    public boolean isNullable()
    {
        return m_nullable;
    }
    
    public DataType getElementType()
    {
        return m_element_type;
    }
    
    public boolean containsAggregations()
    {
        return m_contains_aggregations;
    }
    
    public int getMinSize() { return m_min_size; }
    public int getMaxSize() { return m_max_size; }
    
    public boolean isValueWellformed(Value value)
    {
        return true;
    }

    public boolean isValueValid(Value value)
    {
        return true;
    }
    
    public boolean isValueValid(ValueSet value)
    {
        return true;
    }
    
    /**
     * A null source yields null. With force_explicit_copy the set is deep-copied into
     * new_container; otherwise an immutable source is shared as is and a mutable one is cloned.
     */
    public Value createAssignableValue(Instance new_container, Value source, boolean force_explicit_copy)
    {
        ValueSet value = null;
        
        if (source != null)
        {
            if (source.getType() != 37)
                throw new ValueTypeError(source,"Value of wrong type: " + source.getType() + ". Value set expected.");
            if (force_explicit_copy == true)
                value = (ValueSet)((ValueSet)source).deepCopy(new_container);
            else
                if (source.isImmutable())
                    value = (ValueSet)source;
                else
                    value = (ValueSet)source.clone(true);
        }
        
        // value is declared as ValueSet, so this calls the ValueSet overload, which returns true
        // for null and for every set.
        if (isValueValid(value) == false)
            throw new InvalidValueError();
            
        return value;
   }
      
    /**
     * Only nullable and positive bounds are listed, for example "SetType[nullable,maxsize=10]",
     * and the element type is not shown.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("SetType[");
        boolean first = true;
        if (m_nullable == true)
        {
            if (first == false)
                buf.append(",");
            buf.append("nullable");
            first = false;
        }
        if (m_min_size > 0)
        {
            if (first == false)
                buf.append(",");
            buf.append("minsize=");
            buf.append(m_min_size);
            first = false;
        }
        if (m_max_size > 0)
        {
            if (first == false)
                buf.append(",");
            buf.append("maxsize=");
            buf.append(m_max_size);
            first = false;
        }
        buf.append("]");
        return buf.toString();
    }
}
