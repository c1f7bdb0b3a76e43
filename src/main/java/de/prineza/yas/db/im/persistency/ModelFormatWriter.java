/*
 * Contract for a writer that stores an InformationModel in a file, given by name or as a File and
 * optionally with a base directory, and reports the model features its format supports.
 */
package de.prineza.yas.db.im.persistency;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelFeatureSet;
import de.prineza.yas.module.PersistencyFormatWriter;

import java.io.File;
import java.io.IOException;

public interface ModelFormatWriter extends PersistencyFormatWriter {

    public InformationModelFeatureSet getSupportedFeatureSet();

    public void write(InformationModel p_model, String p_output_file_name)
	    throws IOException, Exception;

    public void write(InformationModel p_model, File p_output_file)
	    throws IOException, Exception;

    public void write(InformationModel p_model, File p_output_file,
	    File p_base_directory) throws IOException, Exception;
}
