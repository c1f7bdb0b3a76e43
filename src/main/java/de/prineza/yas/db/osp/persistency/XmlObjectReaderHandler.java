/*
 * Top-level SAX handler for an object space file that walks the sections objectspace, meta, an
 * optional state and data as a small state machine. While a section is open its start tags, end
 * tags and text go to the matching sub handler; when that sub handler reports finished, the state
 * moves on one step and the current sub handler is cleared. The meta section's object
 * identification scheme is handed to the state and data sub handlers, and the state section's
 * object space is reused by data. A ReadException thrown while handling a tag gets the locator's
 * line, column and system id before it leaves the handler.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;

import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlObjectReaderHandler extends DefaultHandler
{
	/**
	 * States in the order they are passed through; META is set once the root opens, and END once
	 * data has finished.
	 */
	private static final byte PROCESSING_STATE_OBJECTSPACE = 0;
	private static final byte PROCESSING_STATE_META = 1;
	private static final byte PROCESSING_STATE_STATE = 2;
	private static final byte PROCESSING_STATE_DATA = 3;
	private static final byte PROCESSING_STATE_END = 4;
	private Locator m_locator = null;
	private byte m_processing_state = PROCESSING_STATE_OBJECTSPACE;
	/**
	 * Null between sections; that is when a new section element is expected and checked.
	 */
	private XmlObjectReaderSubHandlerBase m_current_sub_handler = null;
	private XmlObjectReaderMetaSubHandler m_meta_sub_handler = null;
	private XmlObjectReaderStateSubHandler m_state_sub_handler = null;
	private XmlObjectReaderDataSubHandler m_data_sub_handler = null;
	private MainServiceProvider m_main_services = null;
	private DocumentDescriptor m_doc_desc = null;
	private String m_current_element_name = "";
	private String m_current_element_path = "";
	private Vector<String> m_element_stack = new Vector<String>();

	XmlObjectReaderHandler(MainServiceProvider main_services, DocumentDescriptor doc_desc)
	{
		m_main_services = main_services;
		m_doc_desc = doc_desc;
	}

	/**
	 * Non-null once objectspace has closed normally, because that needs the END state, which
	 * follows a finished data section.
	 */
	ObjectSpace getObjectSpace()
	{
		return m_data_sub_handler.getObjectSpace();
	}

	/**
	 * Always throws; the position is read from the locator at the moment the faulting tag is
	 * processed.
	 */
	private void throwReadExceptionWithLocation(ReadException re)
	{
		re.setLineNumber(m_locator.getLineNumber());
		re.setColumnNumber(m_locator.getColumnNumber());
		re.setFilename(m_locator.getSystemId());
		throw re;
	}

	@Override
	public void processingInstruction(String target, String data) {
	}

	@Override
	public void startElement(String namespace_uri, String local_name, String element_name, Attributes attrs)
	throws SAXException
	{
		// Only ReadException gets a location; other exceptions from the sub handlers pass through
		// unchanged.
		try
		{
			doStartElement(namespace_uri, local_name, element_name, attrs);
		}
		catch(ReadException re)
		{
			throwReadExceptionWithLocation(re);
		}
	}

	private void doStartElement(String namespace_uri, String local_name, String element_name, Attributes attrs)
	throws SAXException
	{
		// The root element has no sub handler; it only moves the state on to META.
		if(m_processing_state == PROCESSING_STATE_OBJECTSPACE)
		{
			if(!element_name.equals("objectspace"))
			{
				throw new ReadException("Xml processing error: element 'objectspace' expected");
			}
			m_processing_state = PROCESSING_STATE_META;
		}
		else if(m_processing_state == PROCESSING_STATE_META)
		{
			// No sub handler yet means the meta section has not started, so the element must be
			// meta itself.
			if(m_current_sub_handler == null)
			{
				if(!element_name.equals("meta"))
				{
					throw new ReadException("Xml processing error: element 'meta' expected");
				}
				// start new meta sub handler
				m_meta_sub_handler = new XmlObjectReaderMetaSubHandler();
				m_current_sub_handler = m_meta_sub_handler;
			}
			// The meta element itself is forwarded too, since the meta sub handler counts it as
			// its level 1.
			m_current_sub_handler.startElement(namespace_uri, local_name, element_name, attrs);
		}
		else if(m_processing_state == PROCESSING_STATE_STATE
			    || m_processing_state == PROCESSING_STATE_DATA)
		{
			// In the STATE state either section may start, which makes state optional; data also
			// moves the state straight to DATA.
			if(m_current_sub_handler == null)
			{
				if(!(element_name.equals("data") || element_name.equals("state")))
				{
					throw new ReadException("Xml processing error: element 'data' or 'state' expected");
				}
				if(element_name.equals("state"))
				{
					// DATA with no open sub handler only happens after a state section finished,
					// so a second state element is refused here.
					if(m_processing_state == PROCESSING_STATE_DATA)
					{
						throw new ReadException("Xml processing error: element 'data' expected");					
					}
					// start new state sub handler
					try
					{
						m_state_sub_handler = new XmlObjectReaderStateSubHandler(m_main_services, m_doc_desc, m_meta_sub_handler.getObjectIdentificationScheme());
					}
					catch(IOException ioe)
					{
						throw new ReadException(ioe);
					}
					m_current_sub_handler = m_state_sub_handler;
				}
				else // data
				{
					m_processing_state = PROCESSING_STATE_DATA;
					// start new data sub handler
					try
					{
						m_data_sub_handler = new XmlObjectReaderDataSubHandler(m_main_services, m_doc_desc, m_meta_sub_handler.getObjectIdentificationScheme());
						// Data continues the object space the state section built instead of
						// creating a new one.
						if(m_state_sub_handler != null)
						{
							m_data_sub_handler.setObjectSpace(m_state_sub_handler.getObjectSpace());
						}
					}
					catch(IOException ioe)
					{
						throw new ReadException(ioe);
					}
					m_current_sub_handler = m_data_sub_handler;				
				}
			}
			m_current_sub_handler.startElement(namespace_uri, local_name, element_name, attrs);
		}
		else
		{
			// Any element opened after data has closed lands here; this is a RuntimeException, not
			// a ReadException, so no location is added.
			throw new RuntimeException("INTERNAL ERROR: unexpected element");
		}
	}

	@Override
	public void endElement(String namespace_uri, String local_name, String element_name) throws SAXException
	{
		try
		{
			doEndElement(namespace_uri, local_name, element_name);
		}
		catch(ReadException re)
		{
			throwReadExceptionWithLocation(re);
		}
	}
	
	private void doEndElement(String namespace_uri, String local_name, String element_name) throws SAXException
	{
		// With no open section the only valid end tag is the root's, and only after data has
		// finished.
		if(m_current_sub_handler == null)
		{
			if(!(element_name.equals("objectspace")))
			{
				throw new ReadException("Xml processing error: element 'objectspace' expected");
			}
			if(m_processing_state != PROCESSING_STATE_END)
			{
				throw new ReadException("Xml processing error: element 'objectspace' not expected at the current processing state");				
			}
		}
		else
		{
			m_current_sub_handler.endElement(namespace_uri, local_name, element_name);
			// Example: closing meta drops the meta sub handler's level to 0, it reports finished,
			// the state becomes STATE and the next start tag must be state or data.
			if(m_current_sub_handler.isFinished())
			{
				// a sub handler's finished flag turning to true means 'Move up by one processing level'
				if(m_processing_state == PROCESSING_STATE_META)
				{
					m_processing_state = PROCESSING_STATE_STATE;
				}
				else if(m_processing_state == PROCESSING_STATE_STATE)
				{
					m_processing_state = PROCESSING_STATE_DATA;
				}
				else if(m_processing_state == PROCESSING_STATE_DATA)
				{
					// now expect end of all 
					m_processing_state = PROCESSING_STATE_END; 
				}
				else
				{
					throw new RuntimeException("INTERNAL ERROR: unexpected processing state");				
				}
				// release the handler object
				m_current_sub_handler = null;
			}
		}
	}

    @Override
    public void characters(char ach[], int start, int length)
	{
    	String chars_string = (new String(ach, start, length));
    	// Text between sections, with no sub handler open, is dropped.
    	if(m_current_sub_handler != null)
    	{
			m_current_sub_handler.characters(chars_string);
    	}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
	{
	}

	public void endPrefixMapping(String prefix, String uri)
	{
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException
	{
	}

	@Override
	public void error(SAXParseException e) throws SAXException
	{
	}

	@Override
	public void warning(SAXParseException e) throws SAXException
	{
	}

	private void printParseException(SAXParseException e)
	{
		String systemId = e.getSystemId();
		int lineNo = e.getLineNumber();
		int colNo = e.getColumnNumber();
		String msg = e.getMessage();
		Throwable cause = e.getCause();
		Exception ee = e.getException();

		System.out.print(" at "+ systemId + " line " + lineNo + " column " + colNo + ": " + msg);
		if(cause != null)
		{
			System.out.println("cause: "+cause.toString());
		}
		if(ee != null)
		{
			System.out.println("embedded exception: "+ee.toString());
		}
	}

	// the Locator is passed by the SAX parser before the document is processed
	@Override
	public void setDocumentLocator(Locator l)
	{
		// Stored for throwReadExceptionWithLocation, which reads the current position from it.
		this.m_locator = l;
	}

	@Override
	public String toString()
	{
		return "XmlObjectReaderHandler";
	}
}
