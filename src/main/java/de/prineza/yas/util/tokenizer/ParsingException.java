/*
 * Unchecked exception for tokenizer errors, holding the line and column given by the thrower. It
 * has the same shape as the JSON package's ParsingException but is a separate type, so catching
 * one does not catch the other.
 */
package de.prineza.yas.util.tokenizer;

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
