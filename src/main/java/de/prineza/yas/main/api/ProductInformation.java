/*
 * Reads key/value product metadata from a classpath properties resource once, at construction, and
 * serves lookups that return an empty string for any missing key.
 */
package de.prineza.yas.main.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ProductInformation
{
  private Properties m_properties = null;
  
  public ProductInformation(String metainf_filename)
  {
    m_properties = new Properties();
    // The name resolves relative to this class's package unless it starts with a slash; a missing
    // resource leaves the properties empty.
    InputStream is = getClass().getResourceAsStream(metainf_filename);
    if(is != null)
    {
      try
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        if(reader.ready())
        {
          m_properties.load(reader);
        }
        reader.close();
      }
      catch(Exception ex)
      {
      }
    }
  }
  
  public String getValue(String key)
  {
    String value = m_properties.getProperty(key);
    if(value == null)
    {
      value = "";
    }
    return value;
  }
}
