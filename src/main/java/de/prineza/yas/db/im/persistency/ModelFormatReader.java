/*
 * Contract for a reader that builds an InformationModel from a described document and reports
 * which model features its format supports.
 */
package de.prineza.yas.db.im.persistency;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelFeatureSet;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.PersistencyFormatReader;
import de.prineza.yas.module.ReadException;

public interface ModelFormatReader extends PersistencyFormatReader {

    public InformationModel parse(DocumentDescriptor input_doc_desc)
	    throws ReadException;

    public InformationModelFeatureSet getSupportedFeatureSet();
}
