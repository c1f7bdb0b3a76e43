/*
 * Holds per-document state for a file: its FileDescriptor, the format ID, whether the format was
 * recognized, and the parsed document paired with the name of the parser class that produced it.
 * Free string properties and an object map carry extra data. Every field is a plain holder with no
 * validation.
 */
package de.prineza.yas.module;

import de.prineza.yas.main.api.FileDescriptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DocumentDescriptor
{
  private FileDescriptor   m_fd     = null;
  private String       m_format_id   = null;
  /**
   * Starts as null until setDocument is called.
   */
  private Object       m_document   = null;
  private String       m_parser_class_name = null;
  private boolean       m_recognized   = false;
  private Properties     m_properties   = new Properties();
  private Map<String, Object>  m_object_map   = new HashMap<String, Object>();
  
  public DocumentDescriptor(FileDescriptor fd)
  {
    m_fd = fd;
  }
  
  public FileDescriptor getFileDescriptor()
  {
    return m_fd;
  }
  
  public File getFile()
  {
    // Guards against a null descriptor and returns null instead of throwing.
    return (m_fd == null) ? null : m_fd.getFile();
  }
  
  public boolean isRecognized()
  {
    return m_recognized;
  }
  
  /**
   * Set whether or not the document format is generally known.
   * 
   * @param recognized if true the document format is know, otherwise false.
   */
  public void setRecognized(boolean recognized)
  {
    m_recognized = recognized;
  }
  
  public String getFormatID()
  {
    return m_format_id;
  }
  
  public void setFormatID(String format_id)
  {
    m_format_id = format_id;
  }
  
  /**
   * Sets both values at once so the parser name stays paired with the stored document.
   */
  public void setDocument(Object document, String parser_class_name)
  {
    m_document     = document;
    m_parser_class_name = parser_class_name;
  }
  
  public Object getDocument()
  {
    return m_document;
  }
  
  public String getParserClassName()
  {
    return m_parser_class_name;
  }
  
  public void putObject(String key, Object object)
  {
    m_object_map.put(key, object);
  }
  
  public Object getObject(String key)
  {
    return m_object_map.get(key);
  }
  
  public void setProperty(String key, String value)
  {
    // Properties.setProperty throws NullPointerException on a null key or value, whereas
    // putObject's HashMap accepts nulls.
    m_properties.setProperty(key, value);
  }
  
  public String getProperty(String key)
  {
    return m_properties.getProperty(key);
  }
}
