/*
 * Detects whether a file is a YAS XML object data file by SAX-parsing it with a handler whose
 * verdict arrives as a SAXException message. A recognized document is marked on its descriptor and
 * tagged with the schema location and name the handler found, under the keys from
 * ObjectFormatIndicator. The SAX factory is built once per indicator, on the first test call, and
 * reused afterwards.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * <p>This class implements a document indicator the YAS official XML object data file format.</p> 
 * 
 * 
 */

public class XmlObjectIndicator extends AbstractModule implements ObjectFormatIndicator {
	private final static String MODULE_ID = "Object data file YAS/XML indicator";
	private final static String MODULE_NAME = "OBJECT_DATA_FILE_YAS/XML_INDICATOR"; 
	private final static String MODULE_PRODUCT_ID = "Object data file YAS/XML indicator";
	private final static String MODULE_PRODUCT_NAME = "OBJECT_DATA_FILE_YAS/XML_INDICATOR";
	private final static String BUILD_DATE = "2011-09-01";
	private final static String VERSION = "0.0.0.0";
	private final static String AUTHOR = "Alex Sample";
	private final static String COMPANY = "";
	private final static String COPYRIGHT = "2011 Alex Sample";
	
	private SAXParserFactory m_sax_parser_factory;
	
	/**
	 * Guards init so the factory is configured only once, on the first test call.
	 */
	private boolean m_initialized = false;
	
	public XmlObjectIndicator() {
		super (MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME, 
			   BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT);
	}

	@Override
	public XmlObjectFileType getFileType() {
		return XmlObjectFileType.getInstance();
	}

	private void init() {
		if (m_initialized) {
			return;
		}
		
		m_sax_parser_factory = SAXParserFactory.newInstance();
		m_sax_parser_factory.setNamespaceAware(false);
		// Do not resolve external entities or DTDs of the tested document.
		try {
			m_sax_parser_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_sax_parser_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			m_sax_parser_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
		}
		
		m_initialized = true;
	}

	@Override
	public boolean test(DocumentDescriptor document_descriptor) {
		System.out.println(this + "::test()");
		init();
		
		XmlObjectIndicatorHandler handler = new XmlObjectIndicatorHandler();

		try {
			SAXParser parser = m_sax_parser_factory.newSAXParser();
			// The handler stops the parse early by throwing; a parse that runs to completion
			// leaves the descriptor's recognized flag as it was.
			parser.parse(document_descriptor.getFile(), handler);
		} catch (ParserConfigurationException e) {
		} catch (org.xml.sax.SAXException e) {
			// The messages RECOGNIZED and NOT_RECOGNIZED carry the handler's verdict; any other
			// SAX error, such as malformed XML, is only logged, and the result is whatever
			// recognized flag the descriptor already held.
			if (e.getMessage().equals("RECOGNIZED")) {
				document_descriptor.setRecognized(true);

				String schema_location = handler.getSchemaLocation();
				String schema_name = handler.getSchemaName();
				if (schema_location != null) {
					document_descriptor.setProperty(XmlObjectIndicator.SCHEMA_LOCATION_PROPERTY, schema_location);
				}
				
				if (schema_name != null) {
					document_descriptor.setProperty(XmlObjectIndicator.SCHEMA_NAME_PROPERTY, schema_name);
				}
			} else if (e.getMessage().equals("NOT_RECOGNIZED")) {
			} else {
				System.out.println("XML parsing was aborted due to a SAX exception");
				System.out.println(e.getClass().getName() + ": " + e.getMessage());
			}
		} catch (IOException e) {
			System.out.println("XML parsing was aborted due to an IO exception");
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			// ReadException must be unchecked, since test declares no exceptions, so an unreadable
			// file propagates to the caller instead of returning false.
			throw new ReadException(e);
		}

		return document_descriptor.isRecognized();
	}

	@Override
	public String toString() {
		return "XmlObjectIndicator";
	}
}
