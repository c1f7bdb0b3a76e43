/*
 * Declares the reader contract: parse a described document into an ObjectSpace, reporting failures
 * as a ReadException.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.PersistencyFormatReader;
import de.prineza.yas.module.ReadException;

public interface ObjectFormatReader extends PersistencyFormatReader {
	ObjectSpace parse(DocumentDescriptor document) throws ReadException;
}
