package de.prineza.yas.module;

/**
Each format indicator, reader, and writer implements this interface to provide 
common properties.
*/

public interface PersistencyFormatModule extends Module
{
	/**
	Returns a file type description of the format.
	*/
	
	public FileType getFileType();
}
