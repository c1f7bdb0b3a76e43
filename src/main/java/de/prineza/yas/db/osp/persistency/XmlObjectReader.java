/*
 * Reader module that turns an object space file in YAS/XML form into an ObjectSpace. The
 * constructor prepares one SAX parser factory, and each parse call resolves the file's canonical
 * path, runs a fresh XmlObjectReaderHandler over it and returns the object space built by that
 * handler's data section. Every failure leaves parse as a ReadException; XML syntax errors carry
 * their line, column and system id.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXParseException;

public class XmlObjectReader  extends AbstractModule implements ObjectFormatReader
{
	private static final String MODULE_ID = "Object data file YAS/XML reader";
	private static final String MODULE_NAME = "OBJECT_DATA_FILE_YAS/XML_READER";
	private static final String MODULE_PRODUCT_ID = "Object data file YAS/XML reader";
	private static final String MODULE_PRODUCT_NAME = "OBJECT_DATA_FILE_YAS/XML_READER";
	private static final String BUILD_DATE = "2011-09-01";
	private static final String VERSION = "0.0.0.0";
	private static final String AUTHOR = "Erik Sample";
	private static final String COMPANY = "";
	private static final String COPYRIGHT = "2011 Erik Sample";
    /**
     * Created once per reader; parse asks it for a new SAXParser on every call.
     */
    private SAXParserFactory m_sax_parser_factory = SAXParserFactory.newInstance();
    private File m_canonical_file_path;

    public XmlObjectReader()
    {
    	super(MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME,
    		  BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT);
    	// Without namespace awareness the parser hands the qualified name as written in the
    	// element_name argument, which is the argument every handler compares against.
    	m_sax_parser_factory.setNamespaceAware(false);
    	// do not resolve external entities or external DTDs
    	try
    	{
    		// The three features are set in one try block, so an exception from one of them leaves
    		// the ones after it unset.
    		m_sax_parser_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		m_sax_parser_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		m_sax_parser_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	}
    	catch (Exception e)
    	{
    		// feature not supported by the parser implementation
    	}
    }

	@Override
	public XmlObjectFileType getFileType()
	{
		return XmlObjectFileType.getInstance();
	}

	@Override
	public ObjectSpace parse(DocumentDescriptor doc_descriptor)
	{
		System.out.println(this+"::parse()");
		File file = doc_descriptor.getFile();
		try
		{
			// Stored in a field and replaced on every call; an IOException while resolving it is
			// wrapped before any parsing starts.
			m_canonical_file_path = file.getCanonicalFile();
		}
		catch (IOException e)
		{
			throw new ReadException(e);
		}
		// A new handler per call, so no section state carries over from an earlier file.
		final XmlObjectReaderHandler h = new XmlObjectReaderHandler(m_main_services, doc_descriptor);
		try
		{
	        SAXParser sp = m_sax_parser_factory.newSAXParser();
	        sp.parse(m_canonical_file_path, h);
		}
		catch(SAXParseException e)
		{
			ReadException re = new ReadException(e.getMessage(),e);
			re.setLineNumber(e.getLineNumber());
			re.setColumnNumber(e.getColumnNumber());
			re.setFilename(e.getSystemId());
			throw re;
		}
		catch(Exception e)
		{
			throw new ReadException(e);
		}
		// The parse only ends normally after the handler reached its end state, which needs a
		// finished data section, so the data sub handler exists here.
		return h.getObjectSpace();
	}

	@Override
	public String toString() {
		return "XmlObjectReader";
	}
}
