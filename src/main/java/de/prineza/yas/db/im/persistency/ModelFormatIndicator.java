package de.prineza.yas.db.im.persistency;

import de.prineza.yas.module.PersistencyFormatIndicator;

/**
 * Objective of a ModelFormatIndicator module is to indicate whether a parsable
 * InformationModel is contained in the specified InputStream, and if so of
 * which persistency format.
 */
public interface ModelFormatIndicator extends PersistencyFormatIndicator {

}
