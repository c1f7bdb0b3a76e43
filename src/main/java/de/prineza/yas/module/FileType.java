package de.prineza.yas.module;

import java.util.Vector;

/**
 * Subclasses define a file type with IDs, a name, a content type and filename extensions.
 */
public abstract class FileType
{
  private String m_file_type_id     = null;
  private String m_file_type_name   = null;
  private String m_file_format_id   = null;
  private String m_content_type_id   = null;
  private Vector<String> m_extensions  = null;
  
  /**
   * Constructor
   * 
   * @param file_type_id  the ID of the file type
   * @param file_type_name the human readable name of the file type
   * @param file_format_id the ID of the file format
   * @param content_type_id the content type ID, e.g. text/xml
   * @param extensions   a Vector object containing the filename extensions of the file type
   */
  protected FileType(String file_type_id,
            String file_type_name,
            String file_format_id,
            String content_type_id,
            Vector<String> extensions)
  {
    m_file_type_id    = file_type_id;
    m_file_type_name   = file_type_name;
    m_file_format_id   = file_format_id;
    m_content_type_id   = content_type_id;
    // Copied so later changes to the caller vector do not affect this type; a null vector throws.
    m_extensions     = new Vector<String>(extensions);
  }
  
  /**
   * Constructor
   * @param file_type_id the ID of the file type
   * @param file_type_name the human readable name of the file type
   * @param file_format_id the ID of the file format
   * @param content_type_id the content type ID, e.g. text/xml
   * @param extensions filenmame extensions of the file type seperated by commas
   */
  protected FileType(String file_type_id,
            String file_type_name,
            String file_format_id,
            String content_type_id,
            String extensions)
  {
    m_file_type_id    = file_type_id;
    m_file_type_name   = file_type_name;
    m_file_format_id   = file_format_id;
    m_content_type_id   = content_type_id;
    m_extensions     = new Vector<String>();
    // Items are not trimmed, so "xml, txt" yields "xml" and " txt"; an empty string yields one
    // empty extension.
    String[] extensions_array = extensions.split(","); // Comma separated resource string
    for(int i = 0; i < extensions_array.length; ++i)
    {
      m_extensions.add(extensions_array[i]);
    }
  }
  
  /**
   * Returns the ID of the file type.
   * 
   * @return the ID of the file type
   */
  public String getFileTypeID()
  {
    return m_file_type_id;
  }
  
  /**
   * Returns the human readable name of the file type.
   * 
   * @return the human readable name of the file type
   */
  public String getFileTypeName()
  {
    return m_file_type_name;
  }
  
  /**
   * Returns the ID of the file format.
   * 
   * @return the ID of the file format
   */
  public String getFileFormatID()
  {
    return m_file_format_id;
  }
  
  /**
   * Returns the content type ID, e.g. text/xml.
   * 
   * @return the content type ID, e.g. text/xml
   */
  public String getContentTypeID()
  {
    return m_content_type_id;
  }
  
  /**
   * Returns a copy of a <code>Vector</code> object, that contains the extensions of the filenames.
   * 
   * @return a copy of the Vector holding the filename extensions
   */
  public Vector<String> getExtensions()
  {
    // A copy, so callers cannot change the stored extensions.
    return new Vector<String>(m_extensions);
  }
}
