/*
 * Describes a plain string type with code 6: nullability, length bounds, and either a
 * regular-expression format or, for multi-line strings, a line limit. isValueValid applies these
 * checks in order and stops at the first failure, printing its reason to standard output.
 * createAssignableValue hands out a value ready to store, sharing immutable sources and cloning
 * the rest. With m_multiline set the pattern is never consulted, and toString then shows the line
 * and column limits instead of the format.
 */
package de.prineza.yas.db.osp;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringType implements DataType
{
    /**
     * Property ids span 0x01 to 0x08, and PROPERTY_MIN coincides with PROPERTY_NULLABLE.
     */
    public static final byte PROPERTY_MIN = 0x01;    
    public static final byte PROPERTY_NULLABLE = 0x01;    
    public static final byte PROPERTY_CHARSET_BASE = 0x02;    
    public static final byte PROPERTY_MIN_LENGTH = 0x03;    
    public static final byte PROPERTY_MAX_LENGTH = 0x04;    
    public static final byte PROPERTY_FORMAT = 0x05;
    public static final byte PROPERTY_MULTILINE = 0x06;
    public static final byte PROPERTY_MAX_LINES = 0x07;
    public static final byte PROPERTY_MAX_COLUMNS = 0x08;
    public static final byte PROPERTY_MAX = 0x08;

    private boolean m_nullable = true;
    private int m_min_length = 0;
    private int m_max_length = 0;
    private String m_format = null;
    private Pattern m_pattern = null;
    private boolean m_multiline = false;
    private int m_max_lines = 0;
    private int m_max_columns = 0;
    
    public StringType(boolean nullable, boolean multiline, int min_length, int max_length, int max_lines, int max_columns, String format)
    {
        m_nullable = nullable;
        m_multiline = multiline;
        m_min_length = min_length;
        m_max_length = max_length;
        m_max_lines = max_lines;
        m_max_columns = max_columns;
        m_format = format;
        // A format that fails to compile is caught, which leaves m_pattern null, so no format
        // check happens later.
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
    }
    
    public int getType()
    {
        return 6;
    }
    
    public boolean requiresRehashing()
    {
        return false;
    }
    
    public boolean isNullable()
    {
        return m_nullable;
    }
    
    public boolean isMultiline() { return m_multiline; }
    public int getMinLength() { return m_min_length; }
    public int getMaxLength() { return m_max_length; }
    public int getMaxLines() { return m_max_lines; }
    public int getMaxColumns() { return m_max_columns; }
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
        // A min_length of 0 always passes, and a max_length of 0 disables the upper bound.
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
        if (m_multiline)
        {
            if (m_max_lines > 0)
            {
                int line_number = 1;
                int last_linefeed = 0;
                String str = value.getValue();
                do
                {
                    last_linefeed = str.indexOf('\n', last_linefeed);
                    if (last_linefeed < 0)
                        break;
                    last_linefeed++;   // skip it
                    line_number++;
                }
                while(line_number <= m_max_lines);
                
                if (line_number > m_max_lines)
                {
                    System.out.println("Multi-line string value must not exceed " + m_max_lines + " lines");
                    return false;
                }
            }
            // TODO: check max columns
        }
        else
        {
            // The pattern applies only to single-line strings and must match the whole value.
            if (m_pattern != null)
            {
                if (m_pattern.matcher(value.m_value).matches() == false)
                {
                    System.out.println("String value must match regular expression /" + m_format + "/");
                    return false;
                }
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

            // An immutable source is shared unless force_explicit_copy is set; otherwise a clone
            // is returned. A null source yields null, and the value is not validated here.
            if ((source.isImmutable() == true)&&(force_explicit_copy == false))
                value = (StringValue)source;
            else
                value = (StringValue)source.clone(true);
        }
            
        return value;
    }
    
    /**
     * For example, a nullable multi-line type limited to 10 lines gives
     * "StringType[nullable,multiline,maxlines=10]".
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("StringType[");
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
        if (m_multiline)
        {
            if (first == false)
                buf.append(",");
            buf.append("multiline");
            first = false;
            if (m_max_lines > 0)
            {
                if (first == false)
                    buf.append(",");
                buf.append("maxlines=");
                buf.append(m_max_lines);
                first = false;
            }
            if (m_max_columns > 0)
            {
                if (first == false)
                    buf.append(",");
                buf.append("maxcolumns=");
                buf.append(m_max_columns);
                first = false;
            }
        }
        else
        {
            if (m_format != null)
            {
                if (first == false)
                    buf.append(",");
                buf.append("format=");
                buf.append(m_format);
                first = false;
            }
        }
        buf.append("]");
        return buf.toString();
    }
}
