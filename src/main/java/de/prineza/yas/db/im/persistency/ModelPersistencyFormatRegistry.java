/*
 * Registry of model persistency formats with one shared instance, created on first request.
 */
package de.prineza.yas.db.im.persistency;

import de.prineza.yas.module.DefaultPersistencyFormatRegistry;

public class ModelPersistencyFormatRegistry extends
	DefaultPersistencyFormatRegistry {

    private static ModelPersistencyFormatRegistry s_singleton = null;

    private ModelPersistencyFormatRegistry() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ModelPersistencyFormatRegistry getInstance() {
	if (s_singleton == null) {
	    s_singleton = new ModelPersistencyFormatRegistry();
	}
	return s_singleton;
    }
}
