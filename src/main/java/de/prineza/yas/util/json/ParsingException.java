/*
 * Unchecked exception that carries the line and column where JSON parsing failed. MyJSONReader
 * throws it for syntax errors and wraps IO failures in it, and read() passes its position to the
 * error listener.
 */
package de.prineza.yas.util.json;

public class ParsingException extends RuntimeException {
    
    private int                 m_lineno    = -1;
    private int                 m_columnno  = -1;
    
    public ParsingException(int lineno,int columnno,String msg)
    {
        super(msg);
        m_lineno = lineno;
        m_columnno = columnno;
    }
    
    public ParsingException(int lineno,int columnno,String msg,Exception x)
    {
        super(msg,x);
        m_lineno = lineno;
        m_columnno = columnno;
    }
    
    public ParsingException(int lineno,int columnno,Exception x)
    {
        super(x);
        m_lineno = lineno;
        m_columnno = columnno;
    }
    
    
    public int getLineNumber()
    {
        return m_lineno;
    }
    
    public int getColumnNumber()
    {
        return m_columnno;
    }

    /**
     * Casts the cause, which the constructors taking one always set from an Exception; without a
     * cause it returns null.
     */
    public Exception getException()
    {
        return (Exception) getCause();        
    }
}
