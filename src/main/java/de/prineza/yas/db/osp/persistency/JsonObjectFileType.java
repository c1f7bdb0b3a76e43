/*
 * Describes the JSON object data file type by passing fixed id, name, format, content type and
 * extension strings to FileType, and exposes one shared instance through getInstance.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.FileType;

public class JsonObjectFileType extends FileType
{
    private static final String FILE_TYPE_ID = "OBJECT_DATA_FILE_YAS/JSON";
    private static final String FILE_TYPE_NAME = "Object data file / YAS/JSON";
    private static final String FILE_FORMAT_ID = "JSON";
    private static final String CONTENT_TYPE_ID = "OBJECT_DATA_FILE";
    private static final String EXTENSIONS = "json";
    /**
     * Created eagerly when the class initializes, but the package-private constructor still lets
     * this package make further instances.
     */
    private static final JsonObjectFileType m_singleton = new JsonObjectFileType();

    JsonObjectFileType()
    {
        super( FILE_TYPE_ID
             , FILE_TYPE_NAME
             , FILE_FORMAT_ID
             , CONTENT_TYPE_ID
             , EXTENSIONS
             );
    }

    static JsonObjectFileType getInstance()
    {
        return m_singleton;
    }

}
