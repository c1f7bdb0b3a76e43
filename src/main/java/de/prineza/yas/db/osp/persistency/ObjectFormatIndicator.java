/*
 * Names the descriptor property keys under which an indicator reports the schema location and
 * schema name it found.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.PersistencyFormatIndicator;

public interface ObjectFormatIndicator extends PersistencyFormatIndicator {
	// EXPORTED CONSTANTS
	
	public final static String SCHEMA_LOCATION_PROPERTY = "SCHEMA_LOCATION_PROPERTY";
	public final static String SCHEMA_NAME_PROPERTY = "SCHEMA_NAME_PROPERTY";
}
