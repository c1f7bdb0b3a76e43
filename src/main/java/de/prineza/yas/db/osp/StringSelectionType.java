/*
 * Describes a string type whose values are ordinary string values with code 6, and which also
 * carries a counted set of selectable strings. Validation checks nullability, the length bounds
 * and an optional regular expression, printing the reason for each rejection to standard output.
 * The selectable values live in the SelectableStringMap passed to the constructor. Add and remove
 * calls skip null and empty strings and otherwise go into that same map object, so every holder of
 * it sees the change.
 */
package de.prineza.yas.db.osp;

import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringSelectionType implements DataType
{
    /**
     * Property ids run from PROPERTY_MIN 0x01 to PROPERTY_MAX 0x07, and PROPERTY_MIN equals
     * PROPERTY_NULLABLE.
     */
    public static final byte PROPERTY_MIN = 0x01;    
    public static final byte PROPERTY_NULLABLE = 0x01;    
    public static final byte PROPERTY_CHARSET_BASE = 0x02;    
    public static final byte PROPERTY_MIN_LENGTH = 0x03;    
    public static final byte PROPERTY_MAX_LENGTH = 0x04;    
    public static final byte PROPERTY_FORMAT = 0x05;
    public static final byte PROPERTY_PREDEFINED_VALUES = 0x06;
    public static final byte PROPERTY_ACCEPT_NEW_VALUE_WITHOUT_ASKING = 0x07;
    public static final byte PROPERTY_MAX = 0x07;
   
    

    private SelectableStringMap m_selectable_string_map;
    
    private boolean m_nullable = true;
    private int m_min_length = 0;
    private int m_max_length = 0;
    private String m_format = null;
    private Pattern m_pattern = null;
    private boolean m_accept_new_value_without_asking = false;
    
    public StringSelectionType(SelectableStringMap selectable_string_map, boolean nullable, int min_length, int max_length, String format, Vector<String> predefined_values, boolean accept_new_value_without_asking)
    {
        m_selectable_string_map = selectable_string_map;
        m_nullable = nullable;
        m_min_length = min_length;
        m_max_length = max_length;
        m_format = format;
        // A null or empty format leaves m_pattern null. So does a format that fails to compile,
        // because the exception is caught, and in both cases no format check is made later.
        if ((m_format != null) && (m_format.isEmpty() == false))
        {
            try
            {
                m_pattern = Pattern.compile(m_format);
            }
            catch(PatternSyntaxException pse)
            {
                //TODO: log error
            }
        }
        m_accept_new_value_without_asking = accept_new_value_without_asking;
    }
    
    public int getType()
    {
        // The type itself reports code 7, while the values it accepts must carry code 6, the
        // string value code checked below.
        return 7;
    }
    
    public boolean requiresRehashing()
    {
        return false;
    }
    
    public boolean isNullable()
    {
        return m_nullable;
    }
    
    public boolean isNewValueAcceptedWithoutAsking()
    {
        return m_accept_new_value_without_asking;
    }

    public int getMinLength() { return m_min_length; }
    public int getMaxLength() { return m_max_length; }
    public String getFormat() { return m_format; }
    
    public boolean isValueWellformed(Value value)
    {
        return (value.getType() == 6);
    }

    public boolean isValueValid(Value value)
    {
        if (isValueWellformed(value) == false)
            return false;
        return isValueValid((StringValue)value);
    }
    
    /**
     * A null value or null content is valid exactly when the type is nullable. A min_length of 0
     * imposes nothing and a max_length of 0 means no upper limit. With min 2 and max 5, "a" fails
     * the first length check and "abcdef" fails the second. The pattern must match the whole
     * string, not just a part of it.
     */
    public boolean isValueValid(StringValue value)
    {
        if ((value == null) || (value.m_value == null))
        {
            if (m_nullable == false)
            {
                System.out.println("String value mustn't be Null");
            }
            return m_nullable;
        }
        if (m_min_length > value.m_value.length())
        {
            System.out.println("String value mustn't be short than " + m_min_length + " characters");
            return false;
        }
        if ((m_max_length > 0) && (m_max_length < value.m_value.length()))
        {
            System.out.println("String value mustn't be longer than " + m_max_length + " characters");
            return false;
        }
        if (m_pattern != null)
        {
            if (m_pattern.matcher(value.m_value).matches() == false)
            {
                System.out.println("String value must match regular expression /" + m_format + "/");
                return false;
            }
        }
        return true;
    }
    
    public Value createAssignableValue(Instance new_container, Value source, boolean force_explicit_copy)
    {
        StringValue value = null;
        
        if (source != null)
        {
            if (source.getType() != 6)
                throw new ValueTypeError(source,"Value of wrong type: " + source.getType() + ". String value expected.");

            // Immutable sources are shared, while force_explicit_copy or a mutable source leads to
            // a clone. A null source yields null, and no validity check is made here.
            if ((source.isImmutable() == true)&&(force_explicit_copy == false))
                value = (StringValue)source;
            else
                value = (StringValue)source.clone(true);
        }
            
        return value;
    }

    
    public String[] getSelectableValues() { return m_selectable_string_map.getValues(); }
    public boolean hasSelectableValue(String value) { return m_selectable_string_map.containsValue(value); }
    public int getSelectableValueCount(String value) { return m_selectable_string_map.getValueCount(value); }
    
    /**
     * Null and empty strings are never counted, so they can be neither selected nor removed.
     */
    public void addSelectableValue(String value)
    {
        if ((value == null) || value.equals(""))
            return;
        m_selectable_string_map.addValue(value);
    }
    
    public void removeSelectableValue(String value)
    {
        if ((value == null) || value.equals(""))
            return;
        m_selectable_string_map.removeValue(value);
    }
    
    /**
     * Lists the set properties in a fixed order. A non-null format is shown even when it is empty,
     * for example "StringSelectionType[nullable,maxlen=20,format=]".
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("StringSelectionType[");
        boolean first = true;
        if (m_nullable == true)
        {
            if (first == false)
                buf.append(",");
            buf.append("nullable");
            first = false;
        }
        if (m_min_length > 0)
        {
            if (first == false)
                buf.append(",");
            buf.append("minlen=");
            buf.append(m_min_length);
            first = false;
        }
        if (m_max_length > 0)
        {
            if (first == false)
                buf.append(",");
            buf.append("maxlen=");
            buf.append(m_max_length);
            first = false;
        }
        if (m_accept_new_value_without_asking)
        {
            if (first == false)
                buf.append(",");
            buf.append("m_accept_new_value_without_asking");
            first = false;
        }
        if (m_format != null)
        {
            if (first == false)
                buf.append(",");
            buf.append("format=");
            buf.append(m_format);
            first = false;
        }
        buf.append("]");
        return buf.toString();
    }
}
