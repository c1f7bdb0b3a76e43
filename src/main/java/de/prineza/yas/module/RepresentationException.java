/*
 * Checked exception that carries only a byte type code such as CREATION_ABORTED_BY_USER, with no
 * message or cause.
 */
package de.prineza.yas.module;

public class RepresentationException extends Exception
{
	public static final byte CREATION_ABORTED_BY_USER = 1;
	
	private byte m_type = 0;
	
	public RepresentationException(byte type)
	{
		m_type = type;
	}
	
	public byte getType()
	{
		return m_type;
	}
}
