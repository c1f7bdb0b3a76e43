/*
 * Reads the meta section of an object space file. It accepts meta as the outermost element, allows
 * only four named child elements one level below it and rejects any deeper element. Text inside a
 * child is stored under that child's name, and closing meta sets the finished flag. The object
 * identification scheme is handed on through getObjectIdentificationScheme to the state and data
 * sub handlers.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.ReadException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlObjectReaderMetaSubHandler extends XmlObjectReaderSubHandlerBase
{
	/**
	 * 1 while inside meta, 2 inside one of its children; endElement lowering it back to 0 means
	 * meta has closed.
	 */
	private int m_nesting_level = 0;
	private String m_current_element_name = null;
	private String m_schema_name = null;
	private String m_schema_location = null;
	private String m_object_layout = null;
	private String m_object_identification_scheme = null;

	XmlObjectReaderMetaSubHandler()
	{
		super();
	}

	@Override
	public void startElement(String namespace_uri, String local_name, String element_name, Attributes attrs) throws SAXException
	{
		m_nesting_level++;
		// Set on every start tag; text read while it names one of the four children is stored
		// under that child.
		m_current_element_name = element_name;
		if(m_nesting_level == 1)
		{
			if(!element_name.equals("meta"))
			{
				throw new ReadException("Element 'meta' expected");
			}
		}
		else if(m_nesting_level == 2)
		{
			// Any other child name is rejected, even before its text is read.
			if(!(element_name.equals("schema_name")
				|| element_name.equals("schema_location")
				|| element_name.equals("object_layout")
				|| element_name.equals("object_identification_scheme")))
			{
				throw new ReadException("Unexpected element within meta");
			}
		}
		else
		{
			throw new ReadException("Unexpected element nesting");
		}
	}

	@Override
	public void endElement(String namespace_uri, String local_name, String element_name) throws SAXException
	{
		// Cleared on each end tag, so whitespace after a child closes is not stored as that
		// child's value.
		m_current_element_name = null;
		m_nesting_level--;
		if(m_nesting_level == 0)
		{
			m_finished = true;			
		}
	}
	
    @Override
    void characters(String chars_string)
	{
		// Text directly inside meta, before its first child, arrives with the name meta and
		// matches none of the branches below.
		if(m_current_element_name == null)
		{
			return;
		}
		if(m_current_element_name.equals("schema_name"))
		{
			m_schema_name = chars_string;
		}
		else if(m_current_element_name.equals("schema_location"))
		{
			m_schema_location = chars_string;
		}
		else if(m_current_element_name.equals("object_layout"))
		{
			m_object_layout = chars_string;
		}
		else if(m_current_element_name.equals("object_identification_scheme"))
		{
			m_object_identification_scheme = chars_string;
		}
	}
    
    /**
     * Null when meta has no object_identification_scheme element.
     */
    String getObjectIdentificationScheme()
    {
    	return m_object_identification_scheme;
    }
    
    @Override
    public String toString()
    {
    	return "XmlObjectReaderMetaSubHandler";
    }
}
