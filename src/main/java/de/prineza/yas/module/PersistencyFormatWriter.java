package de.prineza.yas.module;

import java.io.File;
import java.io.IOException;

/**
A <i>writer</i> writes a Representation in a certain persistency format.
*/

public interface PersistencyFormatWriter extends PersistencyFormatModule
{
	/**
	Writes the information within <code>represent</code> to the document described by <code>filenameUrlOrURI</code>.
	*/
	
	public void write(Representation represent, String filenameUrlOrURI) throws IOException, Exception;
	
	/**
	Writes the information within <code>represent</code> to <code>file</code>.
	*/
	
	public void write(Representation represent, File file) throws IOException, Exception;
	
	/**
	Writes the information within <code>represent</code> to <code>file</code>, using 
	<code>auxiliaryFilesDir</code> for auxiliary files.
	*/
	
	public void write(Representation represent, File file, File auxiliaryFilesDir) throws IOException, Exception;
}
