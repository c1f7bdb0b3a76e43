/*
 * Adds ObjectSpace-typed write overloads to the generic persistency writer; the destination may be
 * given as a file name, a file, or as separate nominal and actual files.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.module.PersistencyFormatWriter;

import java.io.File;
import java.io.IOException;

/**
 * Provides a module for persisting YAS object spaces. 
 * 
 * 
 */

public interface ObjectFormatWriter extends PersistencyFormatWriter {
	
	// OPERATION STUBS
	public void write(ObjectSpace object_space, String file_name) throws IOException, Exception;
	public void write(ObjectSpace object_space, File output_file) throws IOException, Exception;
	/**
	 * In JsonObjectWriter, the nominal file only decides how the schema location is written, while
	 * the bytes go to the actual file.
	 */
	public void write(ObjectSpace object_space, File nominal_output_file, File actual_output_file) throws IOException, Exception;		
}
