package de.prineza.yas.module;

/**
This interface defines file content data types, denoted as <i>representations</i>.
*/

public interface Representation
{
	/**
	Returns the filename of this object.
	*/
	
	public String getFilename();
	
	/**
	Sets the filename of this object.
	*/
	
	public void setFilename(String s);
	
	/**
	Returns the persistency format currently set.
	*/
	
	public String getPersistencyFormat();
	
	/**
	Sets the persistency format.
	*/
	
	public void setPersistencyFormat(String formatID);
	
	/**
	Resolves references and validates the content. Returns <code>true</code> if the data are valid or 
	<code>false</code> if there are any errors. 
	*/
	
	public boolean resolveReferencesAndValidateContent();
	
	/**
	Clears all "changed" flags.
	*/
	
	public void clearAllChangedFlags();
}
