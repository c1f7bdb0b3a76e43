package de.prineza.yas.module;

import de.prineza.yas.main.api.LogRelay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Every map is keyed by format ID; a format counts as registered once its ID is in m_format_ids.
 */
public class DefaultPersistencyFormatRegistry implements PersistencyFormatRegistry
{
  /**
   * Static and shared by all registries; setLogRelay must be called before any method that logs,
   * or a NullPointerException follows.
   */
  private static LogRelay s_log_relay    = null;
  
  private String m_representation_concept_name_singular = null;
  private String m_representation_concept_name_plural  = null;
  private Set<String> m_format_ids     = new HashSet<String>();
  private Map<String, String> m_meta_format_map   = new HashMap<String, String>();
  private Map<String, String> m_name_map       = new HashMap<String, String>();
  private Map<String, String> m_content_type_map  = new HashMap<String, String>();
  private Map<String, Set<String>> m_filename_extensions_map = new HashMap<String, Set<String>>();
  private Map<String, PersistencyFormatIndicator> m_indicator_map = new HashMap<String, PersistencyFormatIndicator>();
  private Map<String, PersistencyFormatReader> m_reader_map  = new HashMap<String, PersistencyFormatReader>();
  private Map<String, PersistencyFormatWriter> m_writer_map  = new HashMap<String, PersistencyFormatWriter>();
  private String m_default_format_id = null;
  
  public DefaultPersistencyFormatRegistry()
  {
  }
  
  public void setRepresentationConceptNames(String rc_name_singular, String rc_name_plural)
  {
    m_representation_concept_name_singular = rc_name_singular;
    m_representation_concept_name_plural  = rc_name_plural;
  }
  
  public static void setLogRelay(LogRelay log_relay)
  {
    s_log_relay = log_relay;
  }
  
  /**
   * Drops the format from every map and clears the default if it pointed at this format; no new
   * default is picked.
   */
  public void removeFormat(String format_id)
  {
    if(format_id == null || format_id.isEmpty())
    {
      return;
    }
    
    s_log_relay.loglnFramework("Unregister " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
    m_format_ids.remove(format_id);
    if(format_id.equals(m_default_format_id))
    {
      m_default_format_id = null;
    }
    m_meta_format_map.remove(format_id);
    m_name_map.remove(format_id);
    m_content_type_map.remove(format_id);
    m_filename_extensions_map.remove(format_id);
    m_indicator_map.remove(format_id);
    m_reader_map.remove(format_id);
    m_writer_map.remove(format_id);
  }
  
  /**
   * Returns silently when any of the four IDs or names is null or empty; reregistering an ID
   * overwrites its entries.
   */
  public void addFormat(String meta_format_id,
            String format_id,
            String format_name,
            String content_type,
            Set<String> filename_extensions,
            PersistencyFormatIndicator pf_indicator,
            PersistencyFormatReader pf_reader,
            PersistencyFormatWriter pf_writer)
  {
    if(meta_format_id == null || meta_format_id.isEmpty()
      || format_id  == null || format_id.isEmpty()
      || format_name == null || format_name.isEmpty()
      || content_type == null || content_type.isEmpty())
    {
      return;
    }
    
    m_format_ids.add(format_id);
    // Only the very first ID ever added becomes default; after a removal empties the set, the next
    // add becomes default again.
    if(m_format_ids.size() == 1) // Set first added format to default
    {
      m_default_format_id = format_id;
    }
    m_meta_format_map.put(format_id, meta_format_id);
    m_name_map.put(format_id, format_name);
    m_content_type_map.put(format_id, content_type);
    // A null extension set throws here, after the ID was already added to m_format_ids.
    m_filename_extensions_map.put(format_id, new HashSet<String>(filename_extensions));
    m_indicator_map.put(format_id, pf_indicator);
    m_reader_map.put(format_id, pf_reader);
    m_writer_map.put(format_id, pf_writer);
    
    s_log_relay.logFramework("Register " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
    // Builds one log line from parts; the final loglnFramework closes it.
    if(pf_indicator != null || pf_reader != null || pf_writer != null)
    {
      s_log_relay.logFramework(" with");
      if(pf_indicator != null)
      {
        s_log_relay.logFramework(" indicator");
      }
      if(pf_reader != null)
      {
        s_log_relay.logFramework(" reader");
      }
      if(pf_writer != null)
      {
        s_log_relay.logFramework(" writer");
      }
    }
    s_log_relay.loglnFramework("");
  }
  
  /**
   * Like addFormat but takes the data from the module file type, and a null or empty meta format
   * ID is accepted here.
   */
  public void addPersistencyFormatModul(PersistencyFormatModule module)
  {
    FileType file_type       = module.getFileType();
    String   meta_format_id    = file_type.getFileFormatID();
    String   format_id       = file_type.getFileTypeID();
    String   format_name     = file_type.getFileTypeName();
    String   content_type     = file_type.getContentTypeID();
    Vector<String> filename_extensions = file_type.getExtensions();
    
    if(format_id == null || format_id.isEmpty()
      || format_name == null || format_name.isEmpty()
      || content_type == null || content_type.isEmpty())
    {
      return;
    }
    
    m_format_ids.add(format_id);
    if(m_format_ids.size() == 1) // Set first added format to default
    {
      m_default_format_id = format_id;
    }
    m_meta_format_map.put(format_id, meta_format_id);
    m_name_map.put(format_id, format_name);
    m_content_type_map.put(format_id, content_type);
    m_filename_extensions_map.put(format_id, new HashSet<String>(filename_extensions));

    // The module itself is registered as indicator, reader or writer for each interface it
    // implements; unmatched roles keep earlier entries.
    if(module instanceof PersistencyFormatIndicator)
    {
      m_indicator_map.put(format_id, (PersistencyFormatIndicator)module);
    }
    if(module instanceof PersistencyFormatReader)
    {
      m_reader_map.put(format_id, (PersistencyFormatReader)module);
    }
    if(module instanceof PersistencyFormatWriter)
    {
      m_writer_map.put(format_id, (PersistencyFormatWriter)module);
    }
  }
  
  public void setIndicator(String format_id, PersistencyFormatIndicator pf_indicator)
  {
    if(format_id == null || format_id.isEmpty())
    {
      return;
    }
    
    // An existing indicator is nulled before replacing, so passing null unregisters it while
    // leaving the format ID in place.
    if(m_indicator_map.get(format_id) != null)
    {
      s_log_relay.loglnFramework("Unregister indicator with " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
      m_indicator_map.put(format_id, null);
    }
    if(pf_indicator != null)
    {
      s_log_relay.loglnFramework("Register indicator with " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
      // Setting a component for an unknown ID registers that ID without name or content type.
      m_format_ids.add(format_id);
      if(m_format_ids.size() == 1) // Set first added format to default
      {
        m_default_format_id = format_id;
      }
      m_indicator_map.put(format_id, pf_indicator);
    }
  }
  
  public void setReader(String format_id, PersistencyFormatReader pf_reader)
  {
    if(format_id == null || format_id.isEmpty())
    {
      return;
    }
    
    if(m_reader_map.get(format_id) != null)
    {
      s_log_relay.loglnFramework("Unregister reader with " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
      m_reader_map.put(format_id, null);
    }
    if(pf_reader != null)
    {
      s_log_relay.loglnFramework("Register reader with " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
      m_format_ids.add(format_id);
      if(m_format_ids.size() == 1) // Set first added format to default
      {
        m_default_format_id = format_id;
      }
      m_reader_map.put(format_id, pf_reader);
    }
  }
  
  public void setWriter(String format_id, PersistencyFormatWriter pf_writer)
  {
    if(format_id == null || format_id.isEmpty())
    {
      return;
    }
    
    if(m_writer_map.get(format_id) != null)
    {
      s_log_relay.loglnFramework("Unregister writer with " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
      m_writer_map.put(format_id, null);
    }
    if(pf_writer != null)
    {
      s_log_relay.loglnFramework("Register writer with " + m_representation_concept_name_singular + " persistency format '" + format_id + "'");
      m_format_ids.add(format_id);
      if(m_format_ids.size() == 1) // Set first added format to default
      {
        m_default_format_id = format_id;
      }
      m_writer_map.put(format_id, pf_writer);
    }
  }
  
  /**
   * Returns the set of IDs of the persistency formats.
   * 
   * @return the set of IDs of the persisten formats
   */
  public Set<String> getFormatIDs()
  {
    // A copy, so callers cannot alter the registry through it.
    return new HashSet<String>(m_format_ids);
  }
  
  public String getMetaFormat(String format_id)
  {
    return m_meta_format_map.get(format_id);
  }
  
  /**
   * Returns the displayable or descriptive name of the persistency format with the indicated id if set, 
   * otherwise null.
   * 
   * @param format_id  the id of the persistency format to get the name from
   * @return displayable or descriptive name of the persistency format if set, otherwise null
   */
  public String getFormatName(String format_id)
  {
    return m_name_map.get(format_id); // May return null
  }
  
  /**
   * Returns the content type of the persistency format with the indicated ID if set, 
   * otherwise null.
   * 
   * @param format_id  the id of the persistency format to get the content type from
   * @return the content type of the persistency format if set, otherwise null
   */
  public String getContentType(String format_id)
  {
    return m_content_type_map.get(format_id);
  }
  
  /**
   * Returns a copy of the set of filename extensions for the persistency format with the indicated ID.
   * 
   * @param format_id  the id of the persistency format to get the filename extensions from
   * @return set of filename extensions for the persistency format with the indicated ID
   */
  public Set<String> getFilenameExtensions(String format_id)
  {
    // An unknown format ID throws, since the copy constructor gets null.
    return new HashSet<String>(m_filename_extensions_map.get(format_id));
  }
  
  public PersistencyFormatIndicator getIndicator(String format_id)
  {
    return m_indicator_map.get(format_id); // May return null
  }
  
  public PersistencyFormatReader getReader(String format_id)
  {
    return m_reader_map.get(format_id); // May return null
  }
  
  public PersistencyFormatWriter getWriter(String format_id)
  {
    return m_writer_map.get(format_id); // May return null
  }
  
  public String getDefaultFormat()
  {
    return m_default_format_id; // May return null
  }
  
  public void setDefaultFormat(String default_format_id)
  {
    // Unknown IDs are ignored and leave the default unchanged.
    if(m_format_ids.contains(default_format_id))
    {
      m_default_format_id = default_format_id;
    }
  }
}
