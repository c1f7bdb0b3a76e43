/*
 * Holds the single process-wide registry of object persistency formats, created on the first
 * getInstance call; synchronization stops concurrent first calls from building two instances.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.DefaultPersistencyFormatRegistry;

public class ObjectPersistencyFormatRegistry extends DefaultPersistencyFormatRegistry {
	private static ObjectPersistencyFormatRegistry s_singleton = null;
	
	private ObjectPersistencyFormatRegistry() {
	}

	public static synchronized ObjectPersistencyFormatRegistry getInstance() {
		if (s_singleton == null) {
			s_singleton = new ObjectPersistencyFormatRegistry();
		}
		return s_singleton;
	}
}
