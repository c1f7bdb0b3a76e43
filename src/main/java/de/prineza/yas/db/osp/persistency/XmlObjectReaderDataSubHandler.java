/*
 * Reads the data section of an object space file and recreates its instances in an object space.
 * The nesting level sets each element's role: the data element itself at level 1, one instance per
 * element at level 2 (class name from the tag, name from _name, id from _uid), one attribute per
 * element at level 3, and anything deeper handed to the value sub handler. A closing attribute
 * stores the parsed value on the current instance, and closing data completes recreation and sets
 * the finished flag the outer handler waits for. An object space passed in through setObjectSpace
 * is reused instead of a new one being created.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.Instance;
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

class XmlObjectReaderDataSubHandler extends XmlObjectReaderSubHandlerBase
{
	/**
	 * Raised at the start of each element and lowered at the end of endElement, so both methods
	 * see the level of the element being opened or closed; data is level 1.
	 */
	private int m_nesting_level = 0;

	private MainServiceProvider m_main_services = null;
	private DocumentDescriptor m_doc_desc = null;
	/**
	 * Identifier text taken from the meta section; it is converted to a code when the object space
	 * is created.
	 */
	private String m_object_identification_scheme_identifier = null;
	private String m_canonical_file_name = null;

	private ObjectSpace m_object_space = null;
	private Schema m_schema = null;
	private InformationModel m_info_model = null;
	private de.prineza.yas.db.osp.Class m_class = null;
	private Instance m_instance = null;
	private Attribute m_attribute = null;
	private XmlObjectReaderValueSubHandler m_value_sub_handler = new XmlObjectReaderValueSubHandler();

	XmlObjectReaderDataSubHandler(MainServiceProvider main_services, DocumentDescriptor doc_desc, String object_identification_scheme)
	throws IOException
	{
		super();
		m_main_services = main_services;
		m_doc_desc = doc_desc;
		m_object_identification_scheme_identifier = object_identification_scheme;
		// Resolving the canonical path can throw IOException, which the outer handler wraps as a
		// ReadException.
		m_canonical_file_name = m_doc_desc.getFile().getCanonicalFile().getPath();
	}
	
	@Override
	public void startElement(String namespace_uri, String local_name, String element_name, Attributes attrs) throws SAXException
	{
		m_nesting_level++;
		if(m_nesting_level == 1)
		{
			if(!element_name.equals("data"))
			{
				throw new ReadException("Element 'data' expected");
			}
			// The information model is read from the document descriptor under this key; it is
			// also needed later by createInstance.
			m_info_model = (InformationModel)m_doc_desc.getObject("INFORMATION_MODEL");
			// Non-null when the state section already created the space; then filename and model
			// are not set again here.
			if(m_object_space == null)
			{
				m_object_space = ObjectSpaceFactory.createObjectSpace(ObjectSpaceFactory.convertObjectIdentificationSchemeIdentifierToCode(m_object_identification_scheme_identifier), m_main_services.experimentalFeaturesEnabled());
				// record the canonical filename in the object space
				m_object_space.setFilename(m_canonical_file_name);
				m_object_space.setInformationModel(m_info_model);
			}
			// A missing schema stops the read before any instance is recreated.
			m_schema = m_object_space.getSchema();
			if(m_schema == null)
			{
				throw new ReadException("Cannot construct valid schema from specified object model");
			}
		}
		else if(m_nesting_level == 2)
		{
			String cls_name = element_name;
			// A missing _name makes createInstance reject the element.
			String inst_name = attrs.getValue("_name");
			// A missing _uid is passed on as null; a non-numeric _uid throws NumberFormatException,
			// which is not a ReadException and so gets no location.
			String uid_string = attrs.getValue("_uid");
			Integer uid = uid_string == null ? null : Integer.valueOf(uid_string);
			createInstance(cls_name, inst_name, uid);
		}
		else if(m_nesting_level == 3)
		{
			String attr_name = element_name;
			// Attributes are resolved against the class chosen by the enclosing level-2 element.
			m_attribute = m_class.getAttribute(attr_name);
			if(m_attribute == null)
			{
				throw new ReadException("Unexpected attribute '"+attr_name+"' in class "+m_class.getFullName()+")");
			}
			// init runs before any element is forwarded, so the value sub handler knows the
			// attribute type and its attributes first.
			m_value_sub_handler.init(m_attribute.getType(), attrs);
			// for these value types the attribute element itself is passed to the value sub handler
			switch(m_attribute.getType().getType())
			{
			case 16:
			case 17:
			case 18:
			case 19:
				m_value_sub_handler.startElement(namespace_uri, local_name, element_name, attrs);
				break;
			}
		}
		else if(m_nesting_level > 3)
		{
			// Elements below the attribute level belong to the value and are all forwarded.
			m_value_sub_handler.startElement(namespace_uri, local_name, element_name, attrs);
		}
	}
	
	private void createInstance(String cls_name, String inst_name, Integer uid) throws SAXException
	{
		// Checks run in order: both names present, class known to the model, model item of an
		// accepted type, matching schema item, schema item of an accepted type; the first failing
		// check raises the error.
		if(inst_name == null || cls_name == null)
		{
			throw new ReadException("Class name or instance name is missing");
		}
		NamedModelItem named_model_item = m_info_model.getNamedModelItem(cls_name);
		// is there a named model item of the specified name?
		if(named_model_item == null)
		{
			throw new ReadException("Class "+cls_name+" not found in model");
		}
		// is the named model item an instantiable class?
		int named_model_item_type = named_model_item.getItemType();
		// Any model item type other than these three codes is rejected.
		if(!(named_model_item_type == 66
		     || named_model_item_type == 70
		     || named_model_item_type == 71))
		{
			throw new ReadException("Expected "+cls_name+" to specify the name of an instantiable (ordinary, link or part) class");
		}
		SchemaItem schema_item = m_schema.findCorrespondingSchemaItem(named_model_item);
		// is the class found in the schema as well?
		if(schema_item == null)
		{
			throw new ReadException("Class "+cls_name+" not found in schema");
		}
		// is the class correctly recognized also by the schema(s)?
		int schema_item_type = schema_item.getItemType();
		if(!(schema_item_type == 3
			|| schema_item_type == 5
		    || schema_item_type == 6))
		{
			throw new ReadException("Class "+cls_name+" found in schema but is not an instantiable (ordinary, link or part) class");
		}
		// an instance must be recreated
		m_class = (de.prineza.yas.db.osp.Class)schema_item;
		// Schema codes 3 and 6 are recreated with recreateInstance and code 5 with
		// recreateLinkInstance; the uid may be null.
		if(schema_item_type == 3
			|| schema_item_type == 6)
		{
			m_instance = m_class.recreateInstance(null, uid == null ? null : Integer.valueOf(uid), inst_name);
		}
		else
		{
			m_instance = m_class.recreateLinkInstance(null, uid == null ? null: Integer.valueOf(uid), inst_name);
		}
		// With a null result m_instance stays null while m_class is kept for the attribute lookups
		// that follow.
		if(m_instance == null)
		{
			return;
		}
		String class_adorned_name = cls_name+"::"+inst_name;
		m_instance.getQualifiedCommonName();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if(m_nesting_level == 1)
		{
			// Closing data completes instance recreation, and the finished flag tells the outer
			// handler to leave this section.
			m_object_space.finishInstanceRecreation();
			m_finished = true;
		}
		else if(m_nesting_level == 2)
		{
			// Cleared so the next instance element starts without the previous class and instance.
			m_class = null;
			m_instance = null;
		}
		else if(m_nesting_level == 3)
		{
			// A null value or an attribute whose canLoad is false leaves the instance unchanged.
			Value value = m_value_sub_handler.getValue();
			if(value != null && m_attribute.canLoad())
			{
				m_instance.setValue(m_attribute.getName(), value);
			}
			m_attribute = null;
		}
		else if(m_nesting_level > 3)
		{
			m_value_sub_handler.endElement(namespaceURI, localName, qName);
		}
		// Lowered last so every branch above saw the level of the closing element.
		m_nesting_level--;
	}
	
    @Override
    void characters(String chars_string)
	{
    	// Text at levels 1 and 2, such as whitespace between instances, is dropped; from the
    	// attribute level down it goes to the value sub handler.
    	if(m_nesting_level >= 3)
    	{
    		m_value_sub_handler.characters(chars_string);
    	}
	}

    /**
     * Continues the object space that the state section created, so the states read stay.
     */
    void setObjectSpace(ObjectSpace object_space)
    {
        m_object_space = object_space;
    }

    /**
     * Null until the data element has started, unless a space was set through setObjectSpace.
     */
    ObjectSpace getObjectSpace()
    {
    	return m_object_space;
    }
}
