package de.prineza.yas.db.im;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for reading an information model feature definition file.
 *
 **/
public class InformationModelFeatureReader extends DefaultHandler
{
	private static final int INDENTATION_INCREMENT = 4;	// number of indentation characters
	private int indentation_level = 0;					// current indentation level


	private String						m_current_element_name = "";	// name of current element (with namespace)

	private SAXParserFactory			m_sax_parser_factory	= null;
	private boolean						m_initialized			= false;
	private InformationModelFeatureRegistry	m_feature_registry		= null;


	// helper data structures for parsing:
	private InformationModelFeatureInfo		m_feature_info		= null;			// information about the YAS model feature which is currently specified
	private StringBuilder					m_description	= null;


	/**
	 * Creates a feature reader for the YAS model feature database.
	 *
	 */
	InformationModelFeatureReader()
	{
	}



	// ************************************************************************************
	// S A X - P A R S E R - O B J E K T
	// ************************************************************************************


	@Override
	public void startDocument()
	{
	}


	@Override
	public void endDocument()
	{
	}


	@Override
	public void processingInstruction(String target, String data)
	{
	}


	@Override
	public void startElement(String namespace_uri,
							 String local_name,
							 String qname,
							 Attributes attributes)
	{
		String		value;
		int										indentation = indentation_level * INDENTATION_INCREMENT;

		indentation_level++;
		if ((namespace_uri != null) && (!namespace_uri.isEmpty()))
		{
			this.m_current_element_name = namespace_uri + " " + local_name;
		}
		else
		{
			this.m_current_element_name = local_name;
		}
		if      (m_current_element_name.equals("Feature"))
		{
			// Any description still being collected for the previous feature is dropped, so text
			// never carries over from one Feature element to the next.
			m_description				= null;
			this.m_feature_info			= null;

			value = attributes.getValue("id");
			if ((value == null) || value.isEmpty())
			{
				// A Feature without a usable id leaves m_feature_info null, so its Description
				// text is ignored in characters() and not stored in endElement().
				return;
			}
			// The registry is looked up by id; a null result has the same effect as a missing id,
			// and the description is skipped.
			this.m_feature_info = this.m_feature_registry.getFeatureInfo(value);
		}
		else if (this.m_current_element_name.equals("Description"))
		{
			// for a multi-line text, the parser might call the characters() method more than once:
			m_description = new StringBuilder();
		}
	}


	@Override
	public void endElement(String namespace_uri, String local_name, String qname) throws SAXException
	{
		indentation_level--;
		int				indentation = indentation_level * INDENTATION_INCREMENT;

		// Cleared on every end tag, so text following a nested element's end tag inside
		// Description is no longer appended.
		m_current_element_name = "";

		// Matches on qname, while startElement matches on the namespace-qualified local name; the
		// two agree only for unprefixed, namespace-free elements.
		if      (qname.equals("Feature"))
		{
			m_feature_info = null;
		}
		else if (qname.equals("Description"))
		{
			if ((this.m_feature_info != null) && (this.m_description != null))
			{
				// The description is only stored once the Description element closes, so the text
				// gathered over all characters() calls is set in one step.
				this.m_feature_info.setDescription(this.m_description.toString());
			}
			this.m_description  = null;
		}
	}


	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (this.m_current_element_name.equals("Description"))
		{
			// m_description is non-null here because startElement created it when the Description
			// element began and m_current_element_name is still "Description".
			if (this.m_feature_info != null)
			{
				String text = new String(ch, start, length);
				this.m_description.append(text);
			}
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
		// Only prints the report; the exception is not rethrown, so whether parsing stops after a
		// fatal error is left to the parser.
		System.out.print("parse-exception: fatal error");
		printParseException(e);
	}



    @Override
	public void error(SAXParseException e) throws SAXException
	{
		System.out.print("parse-exception: error");
		printParseException(e);
	}



    @Override
	public void warning(SAXParseException e) throws SAXException
	{
		System.out.print("parse-exception: warning");
		printParseException(e);
	}



    private void printParseException(SAXParseException e)
	{
		String			system_id = e.getSystemId();
	    int				linenumber = e.getLineNumber();
		int				column	   = e.getColumnNumber();
	    String			message    = e.getMessage();
	    Throwable		embedded   = e.getCause();
	    Exception		inner      = e.getException();

        System.out.println(" at "+system_id+" L"+linenumber+" C"+column+": "+message);

	    if (embedded != null) { System.out.println("cause: "+embedded.toString()); }
	    if (inner    != null) { System.out.println("embedded exception: "+inner.toString()); }
    }


	@Override
	public void setDocumentLocator(Locator locator)
	{
	}



	// ************************************************************************************
	// I N I T I A L I Z A T I O N
	// ************************************************************************************




	private synchronized void init()
	{
		if (m_initialized)
		{
			return;
		}

		this.m_sax_parser_factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in namespace_uri and local_name, which
		// startElement relies on.
		this.m_sax_parser_factory.setNamespaceAware(true);
		try
		{
			// external entities are not resolved:
			this.m_sax_parser_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.m_sax_parser_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			// the parser implementation does not support these features
		}

		this.m_feature_registry = InformationModelFeatureRegistry.getRegistry();

		this.m_initialized = true;
	}




	// ************************************************************************************
	// E X T E R N A L   P U B L I C   I N T E R F A C E :   R E A D I N G   A   F I L E
	// ************************************************************************************




	/**
	 * Reads the XML representation of an information model feature definition file.
	 *
	 * @param feature_database_file_path	path of the YAS model feature definition file to be read
	 */
	boolean read(String feature_database_file_path)
	{
		File				feature_database_file;

		feature_database_file = new File(feature_database_file_path);
		return read(feature_database_file);
	}



	/**
	 * Reads the XML representation of an information model feature definition file.
	 *
	 * @param feature_database_file	YAS model feature definition file to be read
	 */
	synchronized boolean read(File feature_database_file)
	{
		SAXParser			sax_parser;
		boolean				initialization_ok = false;


		if (feature_database_file == null)
		{
			return false;
		}
		// The registry must be set before parsing, because startElement dereferences
		// m_feature_registry.
		init();

		try
		{
			// initialization of the parser:
   			sax_parser   = this.m_sax_parser_factory.newSAXParser();
			// This object is passed as the content handler, so the callbacks above receive the
			// events of this parse.
			sax_parser.parse(feature_database_file, this);
			initialization_ok = true;

		}
		catch (ParserConfigurationException e)
		{
			System.out.println("ERROR: XML parsing was aborted due to a parser configuration exception");
			initialization_ok = false;
		}
		catch (SAXException e)
		{
			// A SAXException message of "RECOGNIZED" returns true, as does a parse that finishes
			// without an exception.
			if      (e.getMessage().equals("RECOGNIZED"))
			{
			   initialization_ok = true;
			}
			else if (e.getMessage().equals("NOT_RECOGNIZED"))
			{
			   initialization_ok = false;
			}
			else
			{
			   System.out.println("ERROR: XML parsing was aborted due to a SAX exception");
			   initialization_ok = false;
			}
		}
		catch (IOException e)
		{
			System.out.println("ERROR: XML parsing was aborted due to an IO exception");
			initialization_ok = false;
		}

		return initialization_ok;
	}

}
