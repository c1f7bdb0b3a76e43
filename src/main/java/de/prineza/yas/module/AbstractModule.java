/*
 * Base for pluggable modules that holds fixed descriptive metadata, passed to the constructor, and
 * the MainServiceProvider handed over later through init. Subclasses reach the framework through
 * the protected service field once init has run.
 */
package de.prineza.yas.module;

import de.prineza.yas.main.api.MainServiceProvider;

/*
  A module represents a jar file that is to be pluged into the YAS main 
  framework. Via module specific export files the framework is able to setup 
  the module wide provided services, such as e.g. viewport representations.
*/
public abstract class AbstractModule implements Module
{
  /**
   * All nine metadata fields are private, set only in the constructor and have no setters, so a
   * module's metadata is fixed for its lifetime.
   */
  private String  m_module_id         = null;
  private String  m_module_name       = null;
  private String  m_module_product_id     = null;
  private String  m_module_product_name   = null;
  private String  m_build_date       = null;
  private String  m_version         = null;
  private  String  m_author         = null;
  private String  m_company         = null;
  private String  m_copyright       = null;
  /**
   * Stays null until init is called.
   */
  protected MainServiceProvider m_main_services = null;
  
  /**
   * Stores each argument as given, without checking for null or empty values; the getters return
   * them unchanged.
   */
  public AbstractModule(String  module_id,
              String  module_name,
              String  module_product_id,
              String  module_product_name,
              String  build_date,
              String  version,
              String  author,
              String  company,
              String  copyright)
  {
    m_module_id         = module_id;
    m_module_name       = module_name;
    m_module_product_id     = module_product_id;
    m_module_product_name   = module_product_name;
    m_build_date         = build_date;
    m_version           = version;
    m_author           = author;
    m_company           = company;
    m_copyright         = copyright;
  }
  
  /**
   * Stores the provider reference; a second call replaces it.
   */
  public void init(MainServiceProvider main_services)
  {
    m_main_services = main_services;
  }
  
  public String getModuleID()
  {
    return m_module_id;
  }
  
  public String getModuleName()
  {
    return m_module_name;
  }
  
  public String getModuleProductID()
  {
    return m_module_product_id;
  }
  
  public String getModuleProductName()
  {
    return m_module_product_name;
  }
  
  public String getBuildDate()
  {
    return m_build_date;
  }
  
  public String getVersion()
  {
    return m_version;
  }
  
  public String getAuthor()
  {
    return m_author;
  }
  
  public String getCompany()
  {
    return m_company;
  }
  
  public String getCopyright()
  {
    return m_copyright;
  }
}
