/*
 * Builds one typed Value from XML events that a caller forwards after calling init with the
 * expected data type. Primitive types take their value from text at nesting level 0. Relation
 * types take target and link names from the attributes of a single element. List, set and map
 * types expect a '_list', '_set' or '_map' wrapper, whose '_value' entries (or alternating '_key'
 * and '_value' entries for maps) are each parsed by a child handler of the same class. Because a
 * child treats a nested collection the same way, collections of any depth are read recursively.
 * The result is read with getValue once the wrapper or relation element has closed.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.ListType;
import de.prineza.yas.db.osp.MapType;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.SetType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.db.osp.ValueSet;
import de.prineza.yas.module.ReadException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlObjectReaderValueSubHandler extends XmlObjectReaderSubHandlerBase {
    /**
     * Depth below the value's own content: 1 is the wrapper or relation element, 2 a collection
     * entry, and 3 or more belongs to the entry the child is parsing.
     */
    private int    m_nesting_level = 0;

    private DataType m_type         = null;
    private Value    m_value        = null;

    private ValueList m_vlist       = null;
    private ValueMap  m_vmap        = null;
    private ValueSet  m_vset        = null;
    /**
     * Holds a parsed map key until its matching '_value' closes; null means the next entry must be
     * a '_key'.
     */
    private Value       m_key       = null;

    /**
     * Created at the first collection entry and reused for every later entry, including both key
     * and value of map entries, since init resets it each time.
     */
    private XmlObjectReaderValueSubHandler m_sub_value_sub_handler = null;


    /**
     * Must be called before each value, because one instance, the child handler included, is
     * reused for successive elements. The attributes are those of the value's element: a string
     * element that is not nil holds at least the empty string, as an empty element reports no text.
     */
    void init(final DataType  type, final Attributes attributes) {
        m_nesting_level       = 0;
        m_type                = type;
        m_value               = null;
        if( (type.getType() == 6 || type.getType() == 7) && ! "true".equals(attributes.getValue("xsi:nil")) ) {
            m_value = new StringValue("");
        }
        m_finished            = false;
        m_vlist               = null;
        m_vmap                = null;
        m_vset                = null;
        m_key                 = null;
    }

    @Override
    public void startElement(String  namespace_uri,
                             String  local_name,
                             String  element_name,
                             Attributes attributes)
     throws SAXException
    {
        // The level is raised before the checks here and lowered after them in endElement, so both
        // methods see the same level for a given element.
        m_nesting_level++;

        if( m_nesting_level == 1 ) {
            switch( m_type.getType() ) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                throw new ReadException("Unexpected sub element at primitive value type");
            case 16:
            case 17:
            case 18:
            case 19:
                // A null value, written as an empty element with xsi:nil="true", stays null.
                if( "true".equals(attributes.getValue("xsi:nil")) ) {
                    break;
                }
                // Identity of target object is specified through attribute '_target_qname'
                String target_qname = attributes.getValue("_target_qname"); // Could be NULL.
                // The '::' prefix is added only to names that are present, so an absent attribute
                // stays null.
                if( target_qname != null ) {
                    target_qname = "::" + target_qname;
                }
                String association_qname = attributes.getValue("_link_qname");
                if( association_qname != null ) {
                    association_qname = "::" + association_qname;
                }
                int type = m_type.getType();
                // For codes 18 and 19 only the target name is used, through the
                // aggregated-instance factory; codes 16 and 17 also record the link name.
                if( type == 18 || type == 19 ) {
                    m_value = RelationValue.createRelationValueToAggregatedInstance(target_qname);
                } else {
                    m_value = new RelationValue(target_qname, association_qname);
                }
                break;
            case 36:
                if( ! element_name.equals("_list") ) {
                    throw new ReadException("Expected sub element '_list' at value list type");
                }
                m_vlist = new ValueList();
                m_value = m_vlist;
                break;
            case 37:
                if( ! element_name.equals("_set") ) {
                    throw new ReadException("Expected sub element '_set' at value set type");
                }
                m_vset = new ValueSet();
                m_value = m_vset;
                break;
            case 38:
                if( ! element_name.equals("_map") ) {
                    throw new ReadException("Expected sub element '_map' at value map type");
                }
                m_vmap = new ValueMap();
                m_value = m_vmap;
                break;
            default:
                // Do nothing
                break;
            }
        }
        else if( m_nesting_level == 2 ) {
            switch( m_type.getType() ) {
            case 36:
                if( ! element_name.equals("_value") ) {
                    throw new ReadException("Expected 2nd-level sub element '_value' at value list type");
                }

                if( m_sub_value_sub_handler == null ) {
                    m_sub_value_sub_handler = new XmlObjectReaderValueSubHandler();
                }
                DataType dt = ((ListType)m_type).getElementType();
                int type = dt.getType();
                m_sub_value_sub_handler.init(dt, attributes);

                // A relation entry carries its target attributes on the '_value' element itself,
                // so that element is replayed to the child as its level-1 element; other entry
                // types receive only the entry's text and children.
                switch( type ) {
                case 16:
                case 17:
                case 18:
                case 19:
                    m_sub_value_sub_handler.startElement(namespace_uri, local_name, element_name, attributes);
                    break;
                default:
                    break;
                }
                break;
            case 37:
                if( ! element_name.equals("_value") ) {
                    throw new ReadException("Expected 2nd-level sub element '_value' at value set type");
                }

                if( m_sub_value_sub_handler == null ) {
                    m_sub_value_sub_handler = new XmlObjectReaderValueSubHandler();
                }
                dt = ((SetType)m_type).getElementType();
                type = dt.getType();
                m_sub_value_sub_handler.init(dt, attributes);

                switch( type ) {
                case 16:
                case 17:
                case 18:
                case 19:
                    m_sub_value_sub_handler.startElement(namespace_uri, local_name, element_name, attributes);
                    break;
                default:
                    break;
                }
                break;
            case 38:
                // Map entries alternate: while no key is pending the element must be '_key', and
                // once a key is stored it must be '_value'.
                if( m_key == null ) {
                    if( ! element_name.equals("_key") ) {
                        throw new ReadException("Expected 2nd-level sub element '_key' at value map type");
                    }
                }
                else {
                    if( ! element_name.equals("_value") ) {
                        throw new ReadException("Expected 2nd-level sub element '_value' at value map type");
                    }
                }

                if( m_sub_value_sub_handler == null ) {
                    m_sub_value_sub_handler = new XmlObjectReaderValueSubHandler();
                }
                // The key type is used while a key is awaited and the value type otherwise; for a
                // map from string to integer, '_key' is read as a string and '_value' as an
                // integer.
                dt   = m_key == null ? ((MapType)m_type).getKeyType() : ((MapType)m_type).getValueType();
                type = dt.getType();
                m_sub_value_sub_handler.init(dt, attributes);

                switch( type ) {
                case 16:
                case 17:
                case 18:
                case 19:
                    m_sub_value_sub_handler.startElement(namespace_uri, local_name, element_name, attributes);
                    break;
                default:
                    break;
                }
                break;
            default:
                throw new RuntimeException("INTERNAL ERROR: unexpected 2nd-level sub element");
            }
        }
        else { // Nesting level >= 3
            // Deeper elements belong to the entry being parsed and are passed through unchanged;
            // the child counts them from its own level, which is one or two lower depending on
            // whether it was already given the '_value' element.
            m_sub_value_sub_handler.startElement(namespace_uri, local_name, element_name, attributes);
        }
    }

    @Override
    public void endElement(String  namespace_uri,
                           String  local_name,
                           String  element_name)
     throws SAXException
    {
        // The level still matches the one seen by the corresponding startElement call, because the
        // decrement comes after this switch.
        if( m_nesting_level == 1 ) {
            switch( m_type.getType() ) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                throw new ReadException("Unexpected sub element at primitive value type");
                // No break
            case 16:
            case 17:
            case 18:
            case 19:
                // Nothing to do.
                break;
            case 36:
                if( ! element_name.equals("_list") ) {
                    throw new ReadException("Expected sub element '_list' at value list type");
                }
                break;
            case 37:
                if( ! element_name.equals("_set") ) {
                    throw new ReadException("Expected sub element '_set' at value set type");
                }
                break;
            case 38:
                if( ! element_name.equals("_map") ) {
                    throw new ReadException("Expected sub element '_map' at value map type");
                }
                break;
            default:
                // Do nothing
                break;
            }
        }
        else if( m_nesting_level == 2 ) {
            switch( m_type.getType() ) {
            case 36:
                if( ! element_name.equals("_value") ) {
                    throw new ReadException("Expected 2nd-level sub element '_value' at value list type");
                }
                // Takes the child's value when the entry closes; it is null for a nil entry.
                m_vlist.addValue(m_sub_value_sub_handler.getValue());
                break;
            case 37:
                if( ! element_name.equals("_value") ) {
                    throw new ReadException("Expected 2nd-level sub element '_value' at value set type");
                }
                m_vset.addValue(m_sub_value_sub_handler.getValue());
                break;
            case 38:
                if( m_key == null ) {
                    if( ! element_name.equals("_key") ) {
                        throw new ReadException("Expected 2nd-level sub element '_key' at value map type");
                    }

                    // The key must be taken here, because the child is reinitialised for the
                    // following '_value' and would lose it.
                    m_key = m_sub_value_sub_handler.getValue();
                }
                else {
                    if( ! element_name.equals("_value") ) {
                        throw new ReadException("Expected 2nd-level sub element '_value' at value map type");
                    }

                    Value val = m_sub_value_sub_handler.getValue();
                    // Storing the pair and clearing m_key returns the map to awaiting a '_key';
                    // for <_key>a</_key><_value>1</_value> with string keys and integer values,
                    // the map gains "a" -> 1.
                    m_vmap.putValue(m_key, val);
                    m_key = null;
                }
                break;
            default:
                throw new RuntimeException("INTERNAL ERROR: unexpected 2nd-level sub element");
            }
        }
        else { // Nesting level >= 3
            m_sub_value_sub_handler.endElement(namespace_uri, local_name, element_name);
        }

        m_nesting_level--;

        // Zero is reached when the element that raised the level to 1 (the wrapper or relation
        // element) closes, so the value is complete.
        if( m_nesting_level == 0 ) {
            m_finished = true;
        }
    }

    @Override
    void characters(String s) {
        // Text at level 0 is the value's own content; for code 4, "3.5" becomes a FloatValue of
        // 3.5, and malformed numbers make Double.parseDouble or Long.parseLong throw
        // NumberFormatException.
        if( m_nesting_level == 0 ) {
            switch( m_type.getType() ) {
            case 1:
                m_value = new BooleanValue(Boolean.parseBoolean(s));
                break;
            case 3:
                m_value = new EnumerationValue(s);
                break;
            case 4:
                m_value = new FloatValue(Double.parseDouble(s));
                break;
            case 5:
                m_value = new IntegerValue(Long.parseLong(s));
                break;
            case 6:
            case 7:
                // Note that this function might be called more than once for the same
                // string, i.e. when linebreak characters are present in the original string.
                if( m_value == null ) {
                    m_value = new StringValue(s);
                }
                else {
                    // Chunks are concatenated, so "ab" then "cd" give "abcd"; because init already
                    // stores "" for a string that is not nil, even the first chunk normally takes
                    // this branch.
                    StringValue m_value_as_string = (StringValue)m_value;
                    m_value_as_string.setValue(m_value_as_string.getValue() + s);
                }
                break;
            default:
                // Do nothing
                break;
            }
        }
        else if( m_nesting_level != 1 ) { // Nesting level >= 2
            switch( m_type.getType() ) {
            case 36:
            case 37:
            case 38:
                // Delegate character data to sub-element.
                m_sub_value_sub_handler.characters(s);
                break;
            default:
                // Do nothing. 
                break;
            }
        }
    }

    // ======
    // Access
    // ======

    Value getValue() {
        // Null until content arrives, and it stays null for a nil value.
        return m_value;
    }
}
