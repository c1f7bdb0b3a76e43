/*
 * Unchecked Error for data access failures with the four usual message and cause constructors.
 */
package de.prineza.yas.db.osp;

public class DataAccessError extends Error
{
	public DataAccessError()
	{
	}
	
	public DataAccessError( String message )
	{
		super( message );
	}
	
	public DataAccessError( Throwable cause )
	{
		super( cause );
	}
	
	public DataAccessError( String message, Throwable cause )
	{
		super( message, cause );
	}
}
