/*
 * Describes the YAS text model file type, with extension mod and content type OBJECT_DATA_MODEL,
 * through one eagerly created shared instance.
 */
package de.prineza.yas.db.im.persistency;

import de.prineza.yas.module.FileType;

public class YasTextModelFileType extends FileType {

    private static final String FILE_TYPE_ID = "OBJECT_DATA_MODEL_FILE_YAS";
    private static final String FILE_TYPE_NAME = "Object data model file / YAS";
    private static final String FILE_FORMAT_ID = null;
    private static final String CONTENT_TYPE_ID = "OBJECT_DATA_MODEL";
    private static final String EXTENSIONS = "mod";

    private static final YasTextModelFileType m_singleton = new YasTextModelFileType();

    YasTextModelFileType() {
	super(FILE_TYPE_ID, FILE_TYPE_NAME, FILE_FORMAT_ID, CONTENT_TYPE_ID,
		EXTENSIONS);
    }

    /**
     * Package-private, so only code in this package can obtain the shared instance.
     */
    static YasTextModelFileType getInstance() {
	return m_singleton;
    }
}
