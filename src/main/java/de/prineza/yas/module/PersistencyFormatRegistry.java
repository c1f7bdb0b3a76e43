package de.prineza.yas.module;

import java.util.Set;

/**
A <i>persistency format registry</i> handles the indicators, readers, and writers of all registered formats.
*/

public interface PersistencyFormatRegistry
{
	/**
	Returns a set with all format IDs.
	*/
	
	public Set<String> getFormatIDs();
	
	/**
	Returns the meta format of the format.
	*/
	
	public String getMetaFormat(String formatID);
	
	/**
	Returns a short, human-readable name of the format.
	*/
	
	public String getFormatName(String formatID);
	
	/**
	Returns the MIME content type of the format.
	*/
	
	public String getContentType(String formatID);
	
	/**
	Returns the filename extensions of the format.
   */
   
   public Set<String> getFilenameExtensions(String formatID);
   
	/**
	Returns a format indicator (or <b>null</b> if there is no indicator associated with <code>formatID</code>).
	*/
	
	public PersistencyFormatIndicator getIndicator(String formatID);
	
	/**
	Returns a format reader (or <b>null</b> if there is no reader associated with <code>formatID</code>).
	*/
	
	public PersistencyFormatReader getReader(String formatID);
	
	/**
	Returns a format writer (or <b>null</b> if there is no writer associated with <code>formatID</code>).
	*/
	
	public PersistencyFormatWriter getWriter(String formatID);
	
	/**
	Returns the default format ID.
	*/
	
	public String getDefaultFormat();
}
