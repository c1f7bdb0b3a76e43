/*
 * Describes the YAS XML object data file type with the extension xml. It keeps one eagerly created
 * shared instance, whose package-private getInstance makes it reachable only from within this
 * package.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.FileType;

public class XmlObjectFileType extends FileType {
	private final static String FILE_TYPE_ID = "OBJECT_DATA_FILE_YAS/XML";
	private final static String FILE_TYPE_NAME = "Object data file / YAS/XML";
	private final static String FILE_FORMAT_ID = "XML"; 
	private final static String CONTENT_TYPE_ID = "OBJECT_DATA_FILE";
	private final static String EXTENSIONS = "xml"; 
	
	private final static XmlObjectFileType m_singleton = new XmlObjectFileType();
	
	XmlObjectFileType() {
		super (FILE_TYPE_ID, FILE_TYPE_NAME, FILE_FORMAT_ID, CONTENT_TYPE_ID, EXTENSIONS);
	} 

	static XmlObjectFileType getInstance() {
		return m_singleton;
	}
}
