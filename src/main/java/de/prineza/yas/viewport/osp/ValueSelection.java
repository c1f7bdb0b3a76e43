/*
 * Holds a copied selection from a nested value field: the controller chosen as anchor, a path of
 * schema items and data types, and the selected value structure as an untyped object. Field
 * controllers fill it in during a copy; for example, copyValueSelection sets the anchor before the
 * details panel adds its content. Readers fetch the structure back through getValueStructure. The
 * remaining methods only print diagnostics: the anchor identifier, each path element by kind, and
 * a recursive text rendering of the structure covering instances, relations, lists, sets and maps.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.db.osp.ValueSet;

import java.util.Iterator;
import java.util.Vector;

/**
 * Instances of this class store the selected value of a complex
 * data structure.
 *
 *------------------------------------------------------------------------------
 */

final class ValueSelection
{
  /**
   * Set by addFieldControllerToAnchorPath; the identifier accessor and its dump both read it, so
   * it must be set first.
   */
  private PseudoValueFieldController    m_anchor_field_controller = null;
  /**
   * Holds SchemaItem or DataType objects in the order they were added; dumpAnchorPath casts
   * anything that is not a SchemaItem to DataType.
   */
  private Vector<Object>                m_anchor_path             = null;
  /**
   * Rendered by the dump only when it is an Instance or a Value tree.
   */
  private Object                        m_value_structure         = null;  


  /****************************************************************************
   * CONSTRUCTORS                                                             *
   ****************************************************************************/

  ValueSelection()
  {
    m_anchor_path = new Vector<Object>();
  } // ValueSelection()



  /****************************************************************************
   * ACCESS FUNCTIONS (called by the field controllers)                        
   ****************************************************************************/

  void addToSchemaItemAnchorPath(Object anchor_path_element)
  {
    // Appends, so the path keeps the order of the calls.
    m_anchor_path.add(anchor_path_element);
  } // addToSchemaItemAnchorPath()



  void addFieldControllerToAnchorPath(PseudoValueFieldController 
                                                                field_controller)
  {
    // Each call replaces the previous anchor; nothing is added to m_anchor_path.
    m_anchor_field_controller = field_controller;
  } // addFieldControllerToAnchorPath()



  String getAchorPathIdentifier()
  {
    // Without a prior anchor the field is null, and this call throws NullPointerException.
    return m_anchor_field_controller.getDataPathIdentifier(true,false);
  } // getAchorPathIdentifier()



  Object getValueStructure()
  {
    return m_value_structure;
  } // getValueStructure()



  /**
   * Stores the reference as given; the dump later walks whatever object was passed.
   */
  void setValueStructure(Object value_structure)
  {
    m_value_structure = value_structure;
  } // setValueStructure()



  /****************************************************************************
   * DEBUG FUNCTIONS
   ****************************************************************************/

  void dumpAnchorPathIdentifier()
  {
    // Prints the anchor's identifier, so like getAchorPathIdentifier it needs an anchor to be set.
    System.out.println("------------------------------------------------------------");
    System.out.println("ANCHOR PATH IDENTIFIER:");
    System.out.println(m_anchor_field_controller.getDataPathIdentifier(true,false));
    System.out.println("------------------------------------------------------------");
  } // dumpAnchorPathIdentifier()



  void dumpAnchorPath()
  {
    System.out.println("------------------------------------------------------------");
    System.out.println("ANCHOR PATH DUMP:");
    
    // Each element prints one line: schema items are named as class or attribute, and data types
    // by a fixed word for their type code.
    for (Object anchor_path_element:m_anchor_path) {
      if (anchor_path_element instanceof SchemaItem) {
        SchemaItem s = (SchemaItem) anchor_path_element;
        // Item types 3, 5 and 6 are all printed as a class and cast to the schema Class type; any
        // unlisted code raises an internal error.
        switch (s.getItemType()) {
          case 3:       System.out.println("class " + 
                                           ((de.prineza.yas.db.osp.Class) s).getName());
                        break;
          case 5:       System.out.println("class " + 
                                           ((de.prineza.yas.db.osp.Class) s).getName());
                        break;
          case 6:       System.out.println("class " + 
                                           ((de.prineza.yas.db.osp.Class) s).getName());
                        break;
          case 7:       System.out.println("attribute " + 
                                           ((Attribute) s).getName());
                        break;
          default:      throw new RuntimeException("INTERNAL ERROR: unexpected schema item type: " + s.getItemType());
        }
      } else {
        // Anything that is not a SchemaItem is cast to DataType; any other object type would fail
        // that cast.
        DataType t = (DataType) anchor_path_element;
        switch (t.getType()) {
          case 1:     System.out.println("boolean");
                        break;
          case 2:     System.out.println("character");
                        break;
          case 3:     System.out.println("enumeration");
                        break;
          case 4:     System.out.println("float");
                        break;
          case 5:     System.out.println("integer");
                        break;
          case 6:     System.out.println("string");
                        break;
          case 7:     System.out.println("string_selection");
                        break;
          case 16:    System.out.println("reference");
                        break;
          case 17:    System.out.println("association");
                        break;
          case 18:    System.out.println("aggregation");
                        break;
          case 19:    System.out.println("composition");
                        break;
          case 33:    System.out.println("array");
                        break;
          case 36:    System.out.println("list");
                        break;
          case 37:    System.out.println("set");
                        break;
          case 38:    System.out.println("map");
                        break;
          default:    throw new RuntimeException("INTERNAL ERROR: unexpected data type: " + t.getType());
        }
      }
    }
    System.out.println("------------------------------------------------------------");
  } // dumpAnchorPath()



  void dumpValueStructure()
  {
    System.out.println("------------------------------------------------------------");
    System.out.println("VALUE STRUCTURE DUMP:");
    // The recursive overload prints without line breaks, so the println after it ends the rendered
    // line.
    dumpValueStructure(m_value_structure);
    System.out.println("");
    System.out.println("------------------------------------------------------------");
  } // dumpValueStructure()



  private void dumpValueStructure(Object structure_element) {
    if (structure_element == null) {
      System.out.print("NULL");   // should never be the case
    } else if (structure_element instanceof Instance) {
      // Instances render as [ClassName:attr=value,...].
      dumpInstance((Instance) structure_element);
    } else if (structure_element instanceof Value) {
      // A null Value prints lowercase "null", distinct from the "NULL" printed for a missing Java
      // object.
      if ( ((Value) structure_element).isNull() ) {
        System.out.print("null");
      } else {
        switch (((Value) structure_element).getType()) {
          case 1:    System.out.print(((BooleanValue)
                                       structure_element).getValue());
                        break;
          // Type codes 6 and 7 share the StringValue handling.
          case 6:
          case 7:    System.out.print(((StringValue)
                                       structure_element).getValue());
                        break;
          case 3:    System.out.print(((EnumerationValue)
                                       structure_element).getLiteral());
                        break;
          case 5:    System.out.print(((IntegerValue)
                                       structure_element).getValue());
                        break;
          case 4:    System.out.print(((FloatValue)
                                       structure_element).getValue());
                        break;
          case 16:
          // Relations with codes 16 and 17 print the target's UID and any link instance's
          // attributes. For example, a target with UID 7 and a link attribute weight=2 gives
          // _ref(_uid=7,weight=2).
          case 17:   Instance target_instance = ((RelationValue)
                                                 structure_element).
                                                     getTargetInstance();
                     Instance link_instance   = ((RelationValue)
                                                 structure_element).
                                                     getLinkInstance();
                     System.out.print("_ref(");
                     if (target_instance == null) {
                       System.out.print("null");
                     } else {
                       System.out.print("_uid=" + 
                                        target_instance.getUID());
                       // The true flag makes the first link attribute start with a comma after the
                       // UID.
                       if (link_instance != null) {
                         dumpInstanceAttributeValues(link_instance,
                                                     true);
                       }
                     }
                     System.out.print(")");
                        break;
          case 18:
          // Codes 18 and 19 print the whole target instance inline rather than as a reference.
          case 19:   Instance partner = ((RelationValue)
                                         structure_element).
                                                     getTargetInstance();
                     if (partner == null) {
                       System.out.print("null");
                     } else {
                       dumpInstance(partner);
                     }
                        break;
          case 36:   Iterator e = ((ValueList)
                                   structure_element).iterator();
                     // The first-element flag puts commas only between elements; for example,
                     // integers 1 and 2 print as (1,2) and an empty list as ().
                     boolean is_first = true;
                     System.out.print("(");
                     while (e.hasNext()) {
                       if (is_first) {
                         is_first = false;
                       } else {
                         System.out.print(",");
                       }
                       dumpValueStructure(e.next());
                     }
                     System.out.print(")");
                        break;
          // Sets use braces instead of parentheses, and elements appear in the set iterator's
          // order.
          case 37:   Iterator s = ((ValueSet)
                                   structure_element).iterator();
                     boolean is_first_item = true;
                     System.out.print("{");
                     while (s.hasNext()) {
                       if (is_first_item) {
                         is_first_item = false;
                       } else {
                         System.out.print(",");
                       }
                       dumpValueStructure(s.next());
                     }
                     System.out.print("}");
                        break;
          // Each entry prints as key=>value, with the value looked up per key from the key set.
          // For example, a string key a mapped to integer 3 gives {a=>3}.
          case 38:   ValueMap mapped_structure = (ValueMap) structure_element;
                     Value     key;
                     Value     value;
                     Iterator  key_set = mapped_structure.getKeySet().iterator();
                     boolean   is_first_entry = true;
                     System.out.print("{");
                     while (key_set.hasNext()) {
                       if (is_first_entry) {
                         is_first_entry = false;
                       } else {
                         System.out.print(",");
                       }
                       key = (Value) key_set.next();
                       value = mapped_structure.getValue(key);
                       dumpValueStructure(key);
                       System.out.print("=>");
                       dumpValueStructure(value);
                     }
                     System.out.print("}");
                        break;
          // Any other value type code ends the dump with an internal error.
          default:   throw new RuntimeException("INTERNAL ERROR: unexpected type of element in value structure");
        }
      }
    } else {
      // Objects that are neither an Instance nor a Value are rejected the same way.
      throw new RuntimeException("INTERNAL ERROR: unexpected type of element in value structure");
    }
  } // dumpValueStructure()



  private void dumpInstance(Instance instance)
  {
    System.out.print("[");
    // The schema class name comes before the colon; an instance with no non-null attributes prints
    // as [Name:].
    System.out.print(instance.getSchemaClass().getName());
    System.out.print(":");
    dumpInstanceAttributeValues(instance,false);
    System.out.print("]");
  } // dumpInstance()



  private void dumpInstanceAttributeValues(Instance instance,boolean precede_with_comma)
  {
    // Commas go only between printed attributes. precede_with_comma also adds one before the first
    // attribute, which the relation dump needs after the UID.
    boolean is_first_attr = true;
    Value   value;
      
    for (String attribute_name :
         instance.getSchemaClass().getAttributeNames(true)) {
      value = instance.getValue(attribute_name,null);
      // Attributes whose lookup returns null are skipped entirely, so they add neither a name nor
      // a comma.
      if (value != null) {
        if (is_first_attr) {
          is_first_attr = false;
          if (precede_with_comma) {
            System.out.print(",");
          }
        } else {
          System.out.print(",");
        }
        System.out.print(attribute_name + "=");
        dumpValueStructure(value);
      }
    }
  } // dumpInstanceAttributeValues()



} // class ValueSelection
