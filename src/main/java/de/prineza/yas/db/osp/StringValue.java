/*
 * Holds a possibly null Java string as a comparable value with type code 6. The mutators throw
 * ImmutableValueError once the inherited immutable flag is set, while clone yields a mutable copy.
 * Equality, hashing and ordering treat null content as a value of its own. getFootprint adds the
 * value's size to a running footprint.
 */
package de.prineza.yas.db.osp;

public class StringValue extends ComparableValue implements Cloneable
{
    protected String m_value = null;
    
    public StringValue() {}
    public StringValue(String value) { m_value = value; }
    
    public Object clone()
    {
        try
        {
            // Object.clone copies fields shallowly, so the String reference is shared, and strings
            // cannot change. The copy's immutable flag is then cleared so that it can be modified.
            Value new_value = (Value)super.clone();
            new_value.m_immutable = false;
            return new_value;
        } catch(CloneNotSupportedException e) {}
        return null;
    }
    
    public int getType() { return 6; }
    
    public boolean isNull() { return (m_value == null); }
    public void setNull()
    {
        if (m_immutable == true)
            throw new ImmutableValueError();
        m_value = null;
    }
    
    public String getValue() { return m_value; }
    public void setValue(String value)
    {
        if (m_immutable == true)
            throw new ImmutableValueError();
        m_value = value;
    }
    
    public int getLineCount()
    {
        return getLimitedLineCount(-1);
    }

    /**
     * A negative max_number counts every line. Otherwise counting stops at max_number, so with 2
     * the text "a\nb\nc" returns 2. m_value must be non-null.
     */
    public int getLimitedLineCount(int max_number)
    {
        int line_number = 1;
        int last_linefeed = 0;
        while ((max_number < 0)||(line_number < max_number))
        {
            last_linefeed = m_value.indexOf('\n', last_linefeed);
            if (last_linefeed < 0)
                break;
            last_linefeed++;   // skip it
            line_number++;
        }
        return line_number;
    }
    
    public int hashCode()
    {
        return (m_value == null) ? 0 : m_value.hashCode();
    }
    
    public boolean equals(Object other)
    {
        if (other instanceof StringValue == false)
            return false;
        StringValue other_value = (StringValue)other;
        if ((this.m_value == null)&&(other_value.m_value == null))
            return true;
        if ((this.m_value == null)||(other_value.m_value == null))
            return false;
        return this.m_value.equals(other_value.m_value);
    }
    
    // TODO: consider locale / localization
    public int compareTo(ComparableValue o)
    {
        // Null sorts before any string and two nulls compare equal; otherwise String.compareTo
        // orders by UTF-16 code units. An argument that is not a StringValue throws
        // ClassCastException.
        StringValue other = (StringValue)o;
        if ((this.m_value == null)&&(other.m_value == null))
            return 0;
        else if (this.m_value == null)
            return -1;
        else if (other.m_value == null)
            return 1;
        return this.m_value.compareTo(other.m_value);
    }
    
    /**
     * A null adds an explicit null count, plus one byte only when both null counting and
     * terminator counting are on. For example, "abc" adds three bytes, or four with the terminator
     * setting, because the length counts chars, not encoded bytes.
     */
    public void getFootprint(DataType dt, DataFootprint result, DataFootprintSettings settings)
    {
        if (m_value == null)
        {
            result.m_explicit_null_values++;
            if ((settings.m_count_null_values == true)&&(settings.m_count_string_termination_character == true))
            {
                result.m_net_data_bytes++;
            }
        }
        else
        {
            result.m_non_null_atomic_data_elements++;
            result.m_net_data_bytes += m_value.length();
            if (settings.m_count_string_termination_character == true)
                result.m_net_data_bytes++;
        }
    }
    
    public void print(StringBuilder buf)
    {
        if (m_value == null)
            buf.append("null");
        else
            buf.append("\"" + m_value + "\"");
    }
    
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("StringValue[");
        buf.append(m_value);
        buf.append("]");
        return buf.toString();
    }
}
