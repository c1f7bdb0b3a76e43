/*
 * Unchecked exception for a document a reader cannot process, built from a message, a cause or
 * both; line, column and filename are not constructor arguments and are filled in afterwards
 * through the setters.
 */
package de.prineza.yas.module;

/**
This exception is thrown by <code>PersistencyFormatReader.parse</code> when the reader cannot 
process the document.
*/

public class ReadException extends RuntimeException
{
	/**
	 * Both stay -1 until the matching setter is called, so -1 means no position is known.
	 */
	private int m_line_number = -1, m_column_number = -1;
	private String m_filename;
	
	public ReadException(String msg)
	{
		super(msg);
	}
	
	public ReadException(Exception cause)
	{
		super(cause);
	}
	
	public ReadException(String msg, Exception cause)
	{
		super(msg, cause);
	}
	
	/**
	 * Returns null when built with the message-only constructor, since no cause is given then.
	 */
	public Exception getException()
	{
		return (Exception) getCause();
	}
	
	public int getLineNumber()
	{
		return m_line_number;
	}
	
	public void setLineNumber(int n)
	{
		m_line_number = n;
	}
	
	public int getColumnNumber()
	{
		return m_column_number;
	}
	
	public void setColumnNumber(int n)
	{
		m_column_number = n;
	}
	
	public String getFilename()
	{
		return m_filename;
	}
	
	public void setFilename(String s)
	{
		m_filename = s;
	}
}
