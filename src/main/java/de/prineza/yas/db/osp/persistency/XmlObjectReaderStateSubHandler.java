/*
 * Restores the saved state of value generators from a 'state' XML document, driven by SAX
 * callbacks. The root 'state' element builds an object space from the information model stored in
 * the document descriptor and takes its schema. Each 'value_generator' element directly below the
 * root then sets the current value of one named stateful generator in that schema. The root must
 * be handled first, because processState relies on the model and schema it sets. A nesting counter
 * tracks depth, and when the root closes the handler marks itself finished. After that,
 * getObjectSpace returns the object space that was built.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.StatefulValueGenerator;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.ObjectSpaceFactory;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlObjectReaderStateSubHandler extends XmlObjectReaderSubHandlerBase {
    private int m_nesting_level = 0;

    private MainServiceProvider m_main_services = null;
    private DocumentDescriptor m_doc_desc = null;
    private String m_object_identification_scheme_identifier = null;
    private String m_canonical_file_name = null;

    private  ObjectSpace  m_object_space      = null;
    private  Schema       m_schema            = null;

    private  InformationModel m_info_model    = null;


    XmlObjectReaderStateSubHandler(final MainServiceProvider main_services, 
                                   final DocumentDescriptor  doc_desc,
                                   final String  object_identification_scheme_identifier) 
                      throws IOException
    {
        m_main_services = main_services;
        m_doc_desc       = doc_desc;
        m_object_identification_scheme_identifier = object_identification_scheme_identifier;

        // The path is resolved once here, so a failure to canonicalise it surfaces as an
        // IOException at construction rather than during parsing; the result is later given to the
        // object space as its file name.
        m_canonical_file_name = m_doc_desc.getFile().getCanonicalFile().getPath();
    }


    @Override
    public void startElement(String namespace_uri,
                             String local_name,
                             String element_name,
                             Attributes attributes)
     throws SAXException
    {
        m_nesting_level++;

        // Only the root element reaches this branch, and it must be 'state'; the object space and
        // schema built here are needed by every later 'value_generator' element.
        if( m_nesting_level == 1 ) {
            if( ! element_name.equals("state") ) {
                throw new ReadException("Element 'state' expected");
            }

            m_info_model = (InformationModel)m_doc_desc.getObject("INFORMATION_MODEL");

            // The identification scheme given to the constructor selects the kind of object space,
            // and the main services' experimental-features switch is handed through.
            final int object_identification_scheme_code = ObjectSpaceFactory.convertObjectIdentificationSchemeIdentifierToCode(m_object_identification_scheme_identifier);

            m_object_space = ObjectSpaceFactory.createObjectSpace(object_identification_scheme_code,
                                                                  m_main_services.experimentalFeaturesEnabled());
            m_object_space.setFilename(m_canonical_file_name);

            m_object_space.setInformationModel(m_info_model);
            // The schema is taken only after the information model has been set on the object
            // space; null means the model could not be turned into a valid schema, and reading
            // stops.
            m_schema = m_object_space.getSchema();

            if( m_schema == null ) {
                throw new ReadException("Cannot construct valid schema from specified object model");
            }

            return;
        }

        // Each second-level element names one generator and carries its saved state as attributes;
        // elements deeper than this are counted for nesting but otherwise ignored.
        if( m_nesting_level == 2 ) {
            if( ! element_name.equals("value_generator") ) {
                throw new ReadException("Element 'value_generator' expected");
            }

            processState(attributes.getValue("name"), attributes.getValue("state"));

            return;
        }
    }

    @Override
    public void endElement(String  namespace_uri,
                           String  local_name,
                           String  element_name)
     throws SAXException
    {
        m_nesting_level--;

        // Level zero is reached only when the root 'state' element closes, which signals that the
        // object space is complete.
        if( m_nesting_level == 0 ) {
            m_finished = true;
        }
    }

    /**
     * All state travels in attributes, so text content is discarded.
     */
    @Override
    void characters(String s) {
    }

    /**
     * Null until the root element has been started.
     */
    ObjectSpace getObjectSpace() {
        return m_object_space;
    }

    // =========
    // Utilities
    // =========

    private void processState(final String name, final String value)
    {
        // The name is checked twice: first against the information model, then against the schema
        // built from it, where the osp generator class (not the model class of the same simple
        // name) holds the value.
        NamedModelItem named_model_item = m_info_model.getNamedModelItem(name);
        if( named_model_item == null ) {
            throw new ReadException("Value generator " + name + " not found in model");
        }
        if( ! (named_model_item instanceof StatefulValueGenerator) ) {
            throw new ReadException("Expected " + name + " to designate a stateful value generator");
        }

        SchemaItem schema_item = m_schema.findCorrespondingSchemaItem(named_model_item);
        if( schema_item == null ) {
            throw new ReadException("Value generator " + name + " not found in schema");
        }
        if( ! (schema_item instanceof de.prineza.yas.db.osp.StatefulValueGenerator) ) {
            throw new ReadException("Value generator " + name + " found in schema but is not a stateful value generator");
        }
        de.prineza.yas.db.osp.StatefulValueGenerator stateful_value_generator
         = (de.prineza.yas.db.osp.StatefulValueGenerator)schema_item;

        // Generators that are not persisted explicitly keep the value the schema gave them; their
        // name is still validated above, but their 'state' attribute is not read.
        if( ! stateful_value_generator.isPersistedExplicitly() ) {
            return;
        }

        Value        val  = null;
        int          type = stateful_value_generator.getValueType();

        switch( type ) {
        case 5: // integer
            // For state="42", Long.valueOf yields 42 and the generator's current value becomes an
            // IntegerValue of 42; a missing or non-numeric attribute makes Long.valueOf throw
            // NumberFormatException.
            Long v = Long.valueOf(value);
            val = new IntegerValue(v);
            break;
        default:
            throw new ReadException("Value generator " + name + " has unexpected value type");
        }

        stateful_value_generator.setCurrentValue(val);
    }
}
