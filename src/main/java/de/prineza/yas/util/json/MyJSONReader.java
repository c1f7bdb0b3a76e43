/*
 * Parses one JSON value from a Reader into plain Java objects: objects become HashMaps, arrays
 * become ArrayLists and strings become Strings. Numbers become Long, Double, BigInteger or
 * BigDecimal, true and false become Booleans, and the literal null becomes Java null. read()
 * resets the per-run state and hands off to readValue, which chooses a reader by the first
 * character and recurses through readObject and readArray. Every reader pulls characters through
 * next(), which tracks row and column, and can return one character with pushback(), so lookahead
 * is one character. Syntax errors go through error(), which throws ParsingException; read()
 * rethrows it or, with a listener, reports it and returns null.
 */
package de.prineza.yas.util.json;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance holds all parse state in fields, so two inputs must not be parsed with one instance
 * at the same time; read() can be called again once a run has ended.
 */
public class MyJSONReader {
    
    private Reader                  m_reader = null;    
    /**
     * Set by next() when the reader returns -1; next() then returns 0, so callers test this flag
     * rather than the returned char.
     */
    private boolean                 m_eof = false;        
    /**
     * When true, the next call to next() returns m_read_c again without reading; only one
     * character can be held.
     */
    private boolean                 m_pushback = false;
    
    /**
     * Position of the last character read: the row is bumped and the column reset to 1 on the
     * character after a newline, so in the input "a\nb" the b is at row 2, column 1.
     */
    private int                     m_row = 1;
    private int                     m_col = 0;
    
    
    /**
     * Last character taken from the reader; it serves both as the pushback buffer and as the
     * newline check for position tracking.
     */
    private char                    m_read_c = 0;
    /**
     * Counts every completed value, nested ones included but object keys excluded: {"a":[1,2]}
     * gives 4.
     */
    private int                     m_value_count = 0;
    
    /**
     * Maps the letter after a backslash to the character it stands for; filled once per instance
     * by initEscapes.
     */
    private Map<Character,Character> s_escapes = new HashMap<Character,Character>();
    
    /**
     * Gets syntax errors instead of the caller, if set.
     */
    private MyJSONErrorListener     m_listener = null;
    /**
     * What the last syntax error expected.
     */
    private String                  m_expected = null;
    
    public MyJSONReader()
    {
        initEscapes();
    }
    
    /**
     * A syntax error is reported to the listener, and read() then returns null instead of throwing.
     */
    public MyJSONReader(MyJSONErrorListener listener)
    {
        this();
        m_listener = listener;
    }
    
    private void initEscapes()
    {
        s_escapes.put('\"','\"');
        s_escapes.put('\\','\\');
        s_escapes.put('/','/');
        s_escapes.put('b','\b');
        s_escapes.put('f','\f');
        s_escapes.put('n','\n');
        s_escapes.put('r','\r');
        s_escapes.put('t','\t');
    }
    
    /**
     * Resets all per-run state, so one instance can parse one input after another. Empty or
     * whitespace-only input returns null before any value is read, just as the literal null does;
     * getValueCount() tells the two apart with 0 versus 1. Only whitespace may follow the value,
     * otherwise the error expects "end", so "1 2" fails.
     */
    public Object read(Reader reader)
    {
        m_reader = reader;
        m_eof = false;        
        m_pushback = false;
        m_row = 1;
        m_col = 0;
        m_read_c = 0;
        m_value_count = 0;
                
        Object val = null;

        try
        {        
            skipWhiteSpace();
            if (m_eof)
            {
                return null;
            }
            
            val = readValue();
                
            skipWhiteSpace();
            if (!m_eof)
            {
                error("end");
            }
            
            m_reader = null;
        }
        catch (RuntimeException x)
        {
            // Drops the reader reference on failure too, then rethrows the exception unchanged
            // unless a listener takes the syntax error.
            m_reader = null;
            // Syntax errors and IO failures from next() both arrive as ParsingException and reach
            // the listener; the internal errors of decodeHex and pushback are plain
            // RuntimeExceptions and are rethrown.
            if (m_listener != null && x instanceof ParsingException)
            {
                ParsingException px = (ParsingException) x;
                m_listener.error(m_expected, px.getLineNumber(), px.getColumnNumber());
                return null;
            }
            throw x;
        }
         
        return val;
    }
    
    
    /**
     * The first character is read here and the chosen reader continues after it; only numbers need
     * that character again, hence the pushback. Object keys do not pass through this method.
     */
    private Object readValue()
    {
        Object value = null;
        char c = next();
        if      (c == '{')   value = readObject();
        else if (c == '[')   value = readArray();
        else if (c == '\"')  value = readString();        
        else if (isDigit(c) || (c == '-'))
        { 
            // number can be parsed from prefix; no need to 
            // read following n characters; pushback single character:
            pushback();
            value = readNumber();
        }
        else if (c == 't')   value = readTrue();
        else if (c == 'f')   value = readFalse();
        else if (c == 'n')   value = readNull();        
        else                 error("value");
             
        // Reached only after a successful read, since error() always throws.
        ++m_value_count;
        
        return value;
    }
    
    
    /**
     * Called after '{' has been read. Keys are read by readString directly after the quote check,
     * so they are not counted as values. A repeated key overwrites the earlier value in the
     * HashMap, and key order is not kept.
     */
    private Object readObject()
    {       
        Map obj = new HashMap();
        
        skipWhiteSpace();
        char c = next();
        if (c == '}')
        {
            return obj;
        }
        
        for (;;)
        {   
            // key:
            if (c != '\"')
            {
                error("string");
            }            
            String key = readString();

            skipWhiteSpace();
            c = next();
            if (c != ':')
            {
                error("colon");
            }            
            
            // value:             
            skipWhiteSpace();
            Object val = readValue();

            obj.put(key, val);
                        
            // , or }
            skipWhiteSpace();
            c = next();
            if (c == '}')
            {
                return obj;
            }
            if (c != ',')
            {
                error("comma or }");
            }                        
            
            // The character after the comma must open the next key, which the check at the loop
            // head enforces; {"a":1,} fails there with "string".
            skipWhiteSpace();
            c = next();
        }        
    }
    
    /**
     * Called after '['. A first character other than ']' is pushed back so readValue sees it.
     */
    private ArrayList readArray()
    {
        ArrayList array = new ArrayList();
        
        skipWhiteSpace();
        char c = next();
        if (c == ']')
        {
            return array;
        }
        
        // Allowed because the next() above consumed the character that skipWhiteSpace held,
        // leaving the one-character buffer empty.
        pushback();
        for (;;)
        {   
            Object val = readValue();
            array.add(val);
            
            // , or ]
            skipWhiteSpace();
            c = next();
            if (c == ']')
            {
                return array;
            }
            if (c != ',')
            {
                error("comma or ]");
            }            
            
            // No next() here: readValue reads the held character itself, so [1,] fails with
            // "value" on the ']'.
            skipWhiteSpace();
        }
    }
    
    
    /**
     * Called after the opening quote; appends characters up to the closing quote and replaces
     * escapes. Raw control characters and newlines are appended as they are. End of input before
     * the closing quote errors with "quoted string".
     */
    private String readString()
    {
        int columnno = m_col-1;
        StringBuilder s = new StringBuilder();
        for (;;)
        {
            char c = next();
            if (m_eof)
            {
                error("quoted string",columnno);
            }

            if      (c == '\"')  break;
            else if (c == '\\')  c = readEscapeSequence();
            s.append(c);
        }
        return s.toString();
    }
    
    /**
     * Re-reads the first character that readValue pushed back. The accepted form is an optional
     * minus, then a single 0 or digits, an optional fraction with at least one digit and an
     * optional exponent with optional sign and at least one digit. The method stops at the first
     * character that does not fit and pushes it back, so "012" yields 0 and leaves "12" for the
     * caller, where it fails as "end" or "comma".
     */
    private Object readNumber()
    {
        // readValue's pushback does not move m_col, so this is the column of the first character.
        int columnno = m_col;
        boolean is_float = false;
        int num_prec_digits = 0;
        
        char c = next();
                
        StringBuilder num = new StringBuilder();        
        if (c == '-')
        {
            num.append(c);
            c = next();
            if (m_eof)
            {
                error("number",columnno);
            }
        }
        
        // A leading 0 takes no further integer digits and is not counted in num_prec_digits.
        if (c == '0')
        {
            num.append(c);
            c = next();
        }
        else if (isDigit(c))
        {
            do
            {   
                ++num_prec_digits;
                num.append(c);
                c = next();
            }
            while (!m_eof && isDigit(c));
        }
        else
        {
            error("number",columnno);
        }
                
        if (c == '.')
        {
            num.append(c);
            is_float = true;
            c = next();
            if (m_eof || !isDigit(c))
            {
                error("number",columnno);
            }
            
            do
            {
                ++num_prec_digits;
                num.append(c);
                c = next();
            }
            while (!m_eof && isDigit(c));
        }
        
        if (c == 'e' || c == 'E')
        {
            num.append(c);
            is_float = true;
            c = next();  // read at least one digit, then pushback
            if (m_eof)
            {
                error("number",columnno);
            }
            
            if (c == '+' || c == '-')
            {
                num.append(c);
                c = next();  // read at least one digit, then pushback       
                if (m_eof)
                {
                    error("number",columnno);
                }
            }
            if (!isDigit(c))
            {
                error("number",columnno);
            }
            do
            {
                ++num_prec_digits;
                num.append(c);
                c = next();
            }
            while (!m_eof && isDigit(c));
        }
        
        // At end of input there is no character to return, and pushback() throws on eof.
        if (!m_eof)
        {
            // read one char too much
            pushback();            
        }
        
        // num_prec_digits counts integer, fraction and exponent digits but not a lone leading 0:
        // "-1.25e3" counts 4 and gives a Double, "0.5" counts 1, and a 19-digit integer such as
        // 1234567890123456789 becomes a BigInteger.
        String n = num.toString();     
        
        // short numbers fit into Double/Long; longer ones are kept
        // as BigDecimal/BigInteger to avoid losing digits.
        
        return is_float ? (num_prec_digits < 17) ? Double.valueOf(n) : new BigDecimal(n) :
                          (num_prec_digits < 19) ? Long.valueOf(n)   : new BigInteger(n);         
    }
    
    
    /**
     * Called after 't'; only the remaining letters are checked, so "truex" passes here and fails
     * where the next token is expected. Early end of input makes next() return 0, which mismatches
     * and errors.
     */
    private Object readTrue()
    {
        int columnno = m_col-1;
        if (next() != 'r')  error("literal true",columnno);
        if (next() != 'u')  error("literal true",columnno);
        if (next() != 'e')  error("literal true",columnno);
        return Boolean.valueOf(true);
    }
    
    private Object readFalse()
    {
        int columnno = m_col-1;
        if (next() != 'a')  error("literal false",columnno);
        if (next() != 'l')  error("literal false",columnno);
        if (next() != 's')  error("literal false",columnno);
        if (next() != 'e')  error("literal false",columnno);
        return Boolean.valueOf(false);
    }
    
    /**
     * Returns Java null, which callers store like any value, so a key with null stays in the map
     * with a null value.
     */
    private Object readNull()
    {
        int columnno = m_col-1;
        if (next() != 'u')  error("literal null",columnno);
        if (next() != 'l')  error("literal null",columnno);
        if (next() != 'l')  error("literal null",columnno);
        return null;
    }
    
    
    private char readEscapeSequence()
    {
        int columnno = m_col;
        char c = next();        
        // The string lists exactly the eight keys of s_escapes, so the map lookup never returns
        // null here.
        if ("\\\"/bfnrt".indexOf(c) >= 0)
        {                       
            return s_escapes.get(c).charValue();
        }
        else if (c == 'u')
        {
            // unicode escape sequences
            int unicode = 0;            
            c = next();
            if (m_eof || !isHex(c))  error("unicode escape sequence \\uxxxx",columnno);
            unicode = (unicode << 4) + decodeHex(c);
            
            c = next();
            if (m_eof || !isHex(c))  error("unicode escape sequence \\uxxxx",columnno);
            unicode = (unicode << 4) + decodeHex(c);
            
            c = next();
            if (m_eof || !isHex(c))  error("unicode escape sequence \\uxxxx",columnno);
            unicode = (unicode << 4) + decodeHex(c);

            c = next();
            if (m_eof || !isHex(c))  error("unicode escape sequence \\uxxxx",columnno);
            unicode = (unicode << 4) + decodeHex(c);
            
            return (char) unicode;
        }
        else
        {
            error("escape sequence \\\",\\\\,\\/,\\b,\\f,\\n,\\r,\\t or \\uxxxx",columnno);
            // Not reached, since error() throws; it only satisfies the return type.
            return 0; 
        }
    }
    
    private boolean isDigit(char c)
    {
        return "0123456789".indexOf(c) >= 0;
    }
    
    private boolean isHex(char c)
    {
        return "0123456789abcdefABCDEF".indexOf(c) >= 0;
    }
    
    /**
     * Each caller has already passed isHex, so the final throw is not reached from
     * readEscapeSequence; 'c' and 'C' both map to 12.
     */
    private int decodeHex(char c)
    {
        switch (c)
        {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
             return c-'0';
            
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
                return c-'A'+10;
                
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                return c-'a'+10;
        }
                
        throw new RuntimeException("INTERNAL ERROR: Cannot decode hexadecimal digit '" + c + "' (line " + m_row + ", column " + m_col + ")");
    }
    
    /**
     * Consumes whitespace and pushes back the first other character for the next next(); at end of
     * input it returns without pushback, because pushback() throws on eof.
     */
    private void skipWhiteSpace()
    {
        char c;
        for (;;)
        {   
            c = next();        
            if (m_eof)
            {
                return;
            }

            // Space, tab, newline and carriage return count as whitespace.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
            {
                break;
            }
        }
        
        pushback();
    }
    
    /**
     * A held character is served first without changing the position; otherwise one char is read,
     * the row and column are updated, and the char is remembered. An IOException is wrapped in
     * ParsingException with the current position, so read() handles it like a syntax error.
     */
    private char next()
    {
        if (m_pushback)
        {
            m_pushback = false;
            return m_read_c;
        }
        
        try
        {            
            int c = m_reader.read();
            if (c == -1)
            {
                m_eof = true;
                return 0;
            }
            
            if      (m_read_c == '\n')   { ++m_row; m_col = 1; }
            else                            ++m_col;
            
            m_read_c = (char)c;
            return m_read_c;
        }
        catch (IOException x)
        {
            throw new ParsingException(m_row,m_col,"Cannot read next character from input (IO error '" + x.getMessage() + "' at line " + m_row + ", column " + m_col + ")",x);
        }
    }
        
    /**
     * Only flags m_read_c for re-reading; the checks ensure the buffer holds a single real
     * character.
     */
    private void pushback()
    {
        if (m_eof)
        {
            throw new RuntimeException("INTERNAL ERROR: Cannot pushback eof (line " + m_row + ", column " + m_col + ")");
        }
        if (m_pushback)
        {
            throw new RuntimeException("INTERNAL ERROR: Cannot pushback more than one character (line " + m_row + ", column " + m_col + ")");
        }

        m_pushback = true;
    }
    
    
    
    /**
     * Value count of the most recent read(), nested values included; after a failed read it holds
     * the count reached before the error.
     */
    public int getValueCount()
    {
        return m_value_count;
    }
    
    
    /**
     * Records what was expected for the listener and throws; it never returns, and callers rely on
     * that to stop parsing.
     */
    private void error(String msg,int lineno,int columnno)
    {                
        m_expected = msg;
        String errmsg = "Parsing error: expected " + msg + " at line " + lineno + ", column " + columnno;
        throw new ParsingException(lineno,columnno,errmsg);
    }
    
    /**
     * Pairs the current row with a column saved at the start of the token.
     */
    private void error(String msg,int columnno)
    {
        error(msg,m_row,columnno);
    }
    
    /**
     * Uses the current position, which is that of the last character read.
     */
    private void error(String msg)
    {
        error(msg,m_row,m_col);
    }
    
    
    @Override
    public String toString()
    {
        return "MyJSONReader";
    }
}
