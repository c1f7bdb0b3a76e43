/*
 * Shared base of the reader's SAX sub-handlers: subclasses set m_finished when their outermost
 * element closes, and they receive text as plain strings.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.DataTypeConstants;

import org.xml.sax.helpers.DefaultHandler;

abstract class XmlObjectReaderSubHandlerBase extends DefaultHandler
                                          implements DataTypeConstants {
    boolean m_finished = false;

    boolean isFinished() {
        return m_finished;
    }

    abstract void characters(String data);
}
