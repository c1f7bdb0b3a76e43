/*
 * Decides whether an XML document looks like an object space file by reading only its start: the
 * root must be objectspace and its first child must be meta. While meta is open, the text of its
 * schema_location and schema_name children is kept for the getters. Parsing is cut short with a
 * SAXException whose message is RECOGNIZED once meta closes, or NOT_RECOGNIZED when an element
 * name or nesting does not match. The exception message carries the verdict, and the getters stay
 * null for any value not yet seen.
 */
package de.prineza.yas.db.osp.persistency;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlObjectIndicatorHandler extends DefaultHandler
{
	/**
	 * Name of the innermost open element; after an end tag it reverts to the parent's name, so
	 * text between siblings is attributed to the parent and not to the child that just closed.
	 */
	private String m_current_element_name = "";
	/**
	 * Slash-joined names of the open elements, for example "/objectspace/meta/schema_name" while
	 * schema_name is open.
	 */
	private String m_current_element_path = "";
	/**
	 * Open element names, innermost last; its size is the current depth, which the checks below
	 * use.
	 */
	private Vector<String> m_element_stack = new Vector<String>();
	/**
	 * Stays null unless text was read inside /objectspace/meta/schema_location.
	 */
	private String m_schema_location = null;
	private String m_schema_name = null;

	public String getSchemaLocation()
	{
		return m_schema_location;
	}

	public String getSchemaName()
	{
		return m_schema_name;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void processingInstruction(String target, String data) {
	}

	@Override
	public void startElement(String namespace_uri, String local_name,
			String element_name, Attributes attributes) throws SAXException {
		// Only depths 0 and 1 are checked: the root must be objectspace and its first child must
		// be meta; deeper elements are accepted by any name.
		if (m_element_stack.size() == 0) {
			if (!element_name.equals("objectspace")) {
				throw new SAXException("NOT_RECOGNIZED");
			}
		} else if (m_element_stack.size() == 1) {
			if (!element_name.equals("meta")) {
				throw new SAXException("NOT_RECOGNIZED");
			}
		}
		m_current_element_name = element_name;
		m_current_element_path = m_current_element_path + "/";
		m_current_element_path = m_current_element_path + element_name;
		m_element_stack.add(element_name);
	}

	@Override
	public void endElement(String namespace_uri, String local_name,
			String element_name) throws SAXException {
		// Pops the innermost name and requires it to match the closing tag.
		if (!m_element_stack.remove(m_element_stack.size() - 1).equals(
				element_name)) {
			throw new SAXException("NOT_RECOGNIZED");
		}
		if (m_element_stack.size() > 0) {
			m_current_element_name = m_element_stack.lastElement();
			// Drops the last path segment, e.g. "/objectspace/meta/schema_name" becomes
			// "/objectspace/meta".
			int i = m_current_element_path.lastIndexOf('/');
			m_current_element_path = m_current_element_path.substring(0, i);
		}
		// Depth 1 after the pop means meta itself just closed; both schema values have been seen
		// by then, so the parse is stopped here rather than reading the rest of the file.
		if (m_element_stack.size() == 1) {
			if (element_name.equals("meta")) {
				throw new SAXException("RECOGNIZED");
			}
		}
	}

	@Override
	public void characters(char ach[], int start, int length) {
		String characters_string = (new String(ach, start, length));
		// Depth 3 with this path prefix means a direct child of meta; text at other depths, such
		// as whitespace inside meta, is ignored.
		if (m_element_stack.size() == 3) {
			if (m_current_element_path.startsWith("/objectspace/meta/")) {
				if (m_current_element_name.equals("schema_location")) {
					m_schema_location = characters_string;
				} else if (m_current_element_name.equals("schema_name")) {
					m_schema_name = characters_string;
				}
			}
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	public void endPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
	}

	private void printParseException(SAXParseException e) {
		String systemId = e.getSystemId();
		int lineNo = e.getLineNumber();
		int colNo = e.getColumnNumber();
		String msg = e.getMessage();
		Throwable cause = e.getCause();
		Exception ee = e.getException();

		System.out.print(" at " + systemId + " line " + lineNo + " column "
				+ colNo + ": " + msg);
		if (cause != null) {
			System.out.println("cause: " + cause.toString());
		}
		if (ee != null) {
			System.out.println("embedded exception: " + ee.toString());
		}
	}

	// the Locator is passed by the SAX parser before the document is processed
	@Override
	public void setDocumentLocator(Locator l) {
	}

	@Override
	public String toString() {
		return "XmlObjectIndicatorHandler";
	}
}
