/*
 * Serializes an ObjectSpace into an indented UTF-8 XML file with a root objectspace element
 * holding meta information about the schema, the saved states of value generators, and the data of
 * the instances found by walking the schema's items. Every public write overload ends in the
 * three-argument ObjectSpace version, which opens the writer, runs writeObjectSpace and then
 * resets the shared state in a finally block. Output passes through a small streaming layer that
 * keeps a stack of open element names and two flags: whether the current start tag still accepts
 * attributes, and what kind of node was written last. Together these decide whether an element
 * ends with "/>", with an end tag on a new indented line, or with an end tag right after text.
 * Nesting errors are printed to standard output rather than thrown.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.DataTypeConstants;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.Namespace;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.ObjectSpaceFactory;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueGeneratorState;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.db.osp.ValueSet;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.Representation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Each write keeps its object space, files and writer in fields, so one instance can handle only
 * one write at a time.
 */
public class XmlObjectWriter  extends AbstractModule implements DataTypeConstants, ObjectFormatWriter
{
  private static final String MODULE_ID           = "Object data file YAS/XML writer";
  private static final String MODULE_NAME         = "OBJECT_DATA_FILE_YAS/XML_WRITER";
  private static final String MODULE_PRODUCT_ID   = "Object data file YAS/XML writer";
  private static final String MODULE_PRODUCT_NAME = "OBJECT_DATA_FILE_YAS/XML_WRITER";
  private static final String BUILD_DATE          = "2011-09-01";
  private static final String VERSION             = "0.0.0.0";
  private static final String AUTHOR              = "Erik Vogel";
  private static final String COMPANY             = "";
  private static final String COPYRIGHT           = "2011 Erik Vogel";

  /**
   * NONE means nothing has followed the current start tag yet, ELEMENT means the last thing
   * written was a closed child element, and TEXT means text content was written.
   */
  private static final byte CONTENT_NODE_TYPE_NONE    = 0;
  private static final byte CONTENT_NODE_TYPE_ELEMENT = 1;
  private static final byte CONTENT_NODE_TYPE_TEXT    = 2;

  // =========
  // ATTRIBUTES
  // =========

  private ObjectSpace m_object_space;
  /**
   * The nominal file is used only to decide whether the schema location can be written as a
   * relative path. The actual file is where the bytes go.
   */
  private File m_nominal_output_file;
  private File m_actual_output_file;
  private Writer m_writer;
  /**
   * Spaces per nesting level; at depth 3 the default of 4 gives 12 spaces.
   */
  private int m_indent_increment = 4;
  private boolean m_first_instance = false;
  /**
   * The stack size is the current nesting depth and drives the indentation of every start and end
   * tag.
   */
  private Vector<String> m_element_stack = new Vector<String>();
  /**
   * These initial values are the same ones the finally block in write restores, so each write
   * starts from the same state.
   */
  private byte m_last_content_node_type = CONTENT_NODE_TYPE_ELEMENT;
  /**
   * True when no start tag is waiting for its '>'; false while "<name" is open and attributes may
   * still be added.
   */
  private boolean m_content_being_added = true;

  // ============
  // CONSTRUCTORS
  // ============

  public XmlObjectWriter()
  {
    super(MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME, BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT);
  }

  // ==============
  // PUBLIC METHODS
  // ==============

  // --------------------------------------------------------
  // Methods: Representation writing
  // --------------------------------------------------------

  /**
   *  Returns the object file type read or written by the writer.
   */
  public XmlObjectFileType getFileType()
  {
    return(XmlObjectFileType.getInstance());
  }

  /**
   *  Sets the increment when two lines of the file must be created with
   *  different indentation. The default value is 4.
   */
  public void setIndentIncrement(int indent_increment)
  {
    m_indent_increment = indent_increment;
  }
  
  /**
   *  Writes an ObjectSpace Representation to an object file.
   */
  public void write(Representation object_representation, String output_filename)
    throws IOException, Exception
  {
    // The same File serves as both the nominal and the actual output.
    File nominal_output_file = new File(output_filename);
    // The representation must be an ObjectSpace; any other type fails with ClassCastException
    // before the file is opened.
    write((ObjectSpace) object_representation, nominal_output_file, nominal_output_file);
  }

  /**
   *  Writes an ObjectSpace Representation to an object file.
   */
  public void write(Representation object_representation, File output_file)
    throws IOException, Exception
  {
    write((ObjectSpace) object_representation, output_file, output_file);
  }

  /**
   *  Writes an ObjectSpace Representation to an object file.
   */
  public void write(Representation object_representation, File nominal_output_file, File actual_output_file)
    throws IOException, Exception
  {
    // The cast makes overload resolution choose the ObjectSpace version instead of calling this
    // method again.
    write((ObjectSpace) object_representation, nominal_output_file, actual_output_file);
  }

  // --------------------------------------------------------
  // Methods: ObjectSpace writing
  // --------------------------------------------------------

  /**
   *  Writes an ObjectSpace to an object file.
   */
  public void write(ObjectSpace object_space, String output_filename)
    throws IOException, Exception
  {
    File nominal_output_file = new File(output_filename);
    write(object_space, nominal_output_file, nominal_output_file);
  }

  /**
   *  Writes an ObjectSpace to an object file.
   */
  public void write(ObjectSpace object_space, File output_file)
    throws IOException, Exception
  {
    write(object_space, output_file, output_file);
  }
  
  /**
   *  Writes an ObjectSpace to an object file.
   */
  public void write(ObjectSpace object_space, File nominal_output_file, File actual_output_file)
    throws IOException, Exception
  {
    // Only the two files are checked here; a null object space first fails in writeMetaData, after
    // the output file has been opened.
    if (nominal_output_file == null)
    {
      throw(new Exception("Invalid parameter value: 'nominal_output_file' mustn't be null"));
    }
    if (actual_output_file == null)
    {
      throw(new Exception("Invalid parameter value: 'actual_output_file' mustn't be null"));
    }
    
    m_object_space = object_space;
    m_nominal_output_file = nominal_output_file;
    m_actual_output_file = actual_output_file;
    
    try
    {
      // Cleared first so that if opening the file throws, the finally block finds null and skips
      // close.
      m_writer = null;
      // FileOutputStream creates or truncates the file, and the UTF-8 encoding matches the
      // declaration written by createXmlHeader.
      m_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(m_actual_output_file), "UTF-8"));
  
      writeObjectSpace(0);
    }
    finally
    {
      // The stack and flags are reset even after an exception so that a later write does not
      // inherit half-open elements; the file fields keep their last values.
      m_object_space = null;
      m_element_stack.clear();
      m_last_content_node_type = CONTENT_NODE_TYPE_ELEMENT;
      m_content_being_added = true;
      if (m_writer != null)
      {
        // Closing the BufferedWriter flushes its buffer, so without this step the end of the
        // document could be lost.
        m_writer.close();
        m_writer = null;
      }
    }
  }

  // ===============
  // PRIVATE METHODS
  // ===============

  // --------------------------------------------------------
  // Methods: Object writing
  // --------------------------------------------------------

  private void writeObjectSpace(int indent)
    throws IOException
  {
    createXmlHeader();
    createXmlElement("objectspace");
      // The xsi prefix is declared on the root so that the xsi:nil attributes written for null
      // collection entries are bound.
      addXmlAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      writeMetaData();
      writeStateData();
      writeData();
    closeXmlElement();

    // After the root is closed the stack should be empty. Leftovers are printed innermost first,
    // so a stack of [objectspace, data] prints " data, objectspace".
    int size = m_element_stack.size();
    if (size > 0)
    {
      System.out.print("INTERNAL ERROR: The following elements remained unclosed:");
      while (size > 0)
      {
        --size;
        String element_name = m_element_stack.remove(size);
        System.out.print(" ");
        System.out.print(element_name);
        if (size > 0)
        {
          System.out.print(",");
        }
      }
    }
  }
 
  private void writeMetaData()
    throws IOException
  {
    File nominal_output_file = m_nominal_output_file;
    File nominal_output_directory = nominal_output_file.getParentFile();

    Schema schema = m_object_space.getSchema();
    String schema_name = schema.getName();
    String schema_location = schema.getInformationModel().getFilename();
    File schema_file = new File(schema_location);

    File schema_file_parent = schema_file.getParentFile();
    boolean equal_directories = false;
    // The directories are compared only when both paths are absolute, using canonical paths, which
    // may throw IOException.
    if (nominal_output_file.isAbsolute() && schema_file.isAbsolute())
    {
      equal_directories = nominal_output_directory.getCanonicalPath().equals(schema_file_parent.getCanonicalPath());
    }
    if (equal_directories)
    {
      // For example, output /d/out.xml and schema /d/s.yas give "./s.yas" with the platform
      // separator; otherwise the location is written as the information model stores it.
      schema_location = new File("./" + schema_file.getName()).getPath();
    }

    createXmlElement("meta");
    createXmlElement("schema_name");
    addXmlElementContent(schema_name);
    closeXmlElement();
    createXmlElement("schema_location");
    addXmlElementContent(schema_location);
    closeXmlElement();
    createXmlElement("object_layout");
    addXmlElementContent("STANDARD");
    closeXmlElement();
    createXmlElement("object_identification_scheme");
    // The scheme is stored as a code on the object space and written as the identifier the factory
    // maps it to.
    addXmlElementContent(ObjectSpaceFactory.convertObjectIdentificationSchemeCodeToIdentifier(m_object_space.getObjectIdentificationScheme()));
    closeXmlElement();
    closeXmlElement();
  }

  private void writeStateData()
    throws IOException
  {
    Schema schema = m_object_space.getSchema();

    // Sort value generators by name.
    Map<String, ValueGeneratorState> map = new TreeMap<String, ValueGeneratorState>();
    // Sorting by key makes the order of the value_generator elements repeatable from one write to
    // the next.
    schema.collectValueGeneratorStates(map);

    int n = map.size();
    // Despite its name, true means the state element has not been opened yet. It is opened with
    // the first qualifying generator, so with none the state element is left out entirely.
    boolean state_open = true;
    for (Map.Entry<String, ValueGeneratorState> entry: map.entrySet())
    {
      String key = entry.getKey();
      ValueGeneratorState value_generator_state = entry.getValue();
      // Only generators that are persisted explicitly and whose current value is a non-null
      // IntegerValue are written; values of other classes are skipped.
      if (value_generator_state.getValueGenerator().isPersistedExplicitly())
      {
        Value state = value_generator_state.getCurrentValue();
        if (state != null && !state.isNull())
        {
          if (   state instanceof IntegerValue)
          {
            if (state_open)
            {
              createXmlElement("state");
            }
            state_open = false;
            createXmlElement("value_generator");
            addXmlAttribute("name", value_generator_state.getValueGenerator().getFullName());
            // The state is written as a decimal string, e.g. 42 becomes state="42".
            addXmlAttribute("state", "" + ((IntegerValue) state).getValue());
            closeXmlElement();
          }
        }
      }
    }
    // The state element is closed only if it was opened above.
    if (!state_open)
    {
      closeXmlElement();
    }
  }

  private void writeData()
    throws IOException
  {
    Schema schema = m_object_space.getSchema();

    createXmlElement("data");
      writeInstances(schema);
    // The named close only reports a mismatch with the top of the stack; it still closes whatever
    // is on top.
    closeXmlElement("data");
  }

  private void writeInstances(SchemaItem schema_item)
    throws IOException
  {
    // Items with code 1 are handled as a Schema and code 2 as a Namespace, and both recurse
    // through their ordered owned items. Codes 3 to 6 are handled as classes whose instances are
    // written. Any other code writes nothing, so instances come out grouped by class in schema
    // order.
    switch(schema_item.getItemType())
    {
    case 1:
      for (SchemaItem owned_item: ((Schema) schema_item).getOrderedOwnedSchemaItems())
      {
        writeInstances(owned_item);
      }
      break;
    case 2:
      for (SchemaItem owned_item: ((Namespace) schema_item).getOrderedOwnedSchemaItems())
      {
        writeInstances(owned_item);
      }
      break;
    case 3:
    case 4:
    case 5:
    case 6:
      for (Instance instance: ((de.prineza.yas.db.osp.Class) schema_item).getInstances())
      {
        writeInstance(instance);
      }
      break;
    }
  }

  private void writeInstance(Instance instance)
    throws IOException
  {
    de.prineza.yas.db.osp.Class schema_class = instance.getSchemaClass();

    // The element name is the class name, and every instance carries its common name and UID as
    // attributes.
    createXmlElement(schema_class.getName());
      addXmlAttribute("_name", instance.getCommonName());
      addXmlAttribute("_uid", "" + instance.getUID());
    
      // Sorting attributes by name keeps child element order stable; attributes whose canSave is
      // false never appear.
      for (Attribute attribute: schema_class.getAttributesSortedByName())
      {
        if (!attribute.canSave())
        {
          continue;
        }
        String attribute_name = attribute.getName();
        Value value = instance.getValue(attribute_name);
        // Null or missing attribute values are left out entirely here, unlike null entries inside
        // collections, which get xsi:nil.
        if (value != null && !value.isNull())
        {
          // Only the listed type codes produce an element; a value with any other code is silently
          // skipped.
          switch(value.getType())
          {
          case 1:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 16:
          case 17:
          case 18:
          case 19:
          case 36:
            writeValue(attribute_name, value);
            break;
          case 37:
            writeValue(attribute_name, value);
            break;
          case 38:
            writeValue(attribute_name, value);
            break;
          }
        }
      }

    closeXmlElement();
  }

  private void writeValue(String attribute_name, Value value)
    throws IOException
  {
    createXmlElement(attribute_name);
    // A missing or null value is written as an empty element with xsi:nil="true"; null list, set
    // or map entries reach this path.
    if (value == null || value.isNull())
    {
      addXmlAttribute("xsi:nil", "true");
      closeXmlElement(attribute_name);
      return;
    }

    // Codes 6 and 7 are both cast to StringValue and codes 16 to 19 to RelationValue; a code
    // outside the listed ones leaves the element empty, closed with "/>".
    switch(value.getType())
    {
    case 1:
      writeValue(((BooleanValue) value).getValue());
      break;
    case 3:
      writeValue(((EnumerationValue) value).getLiteral());
      break;
    case 4:
      writeValue(((FloatValue) value).getValue());
      break;
    case 5:
      writeValue(((IntegerValue) value).getValue());
      break;
    case 6:
    case 7:
      writeValue(((StringValue) value).getValue());
      break;
    case 16:
    case 17:
    case 18:
    case 19:
      writeValue((RelationValue) value);
      break;
    case 36:
      writeValue((ValueList) value);
      break;
    case 37:
      writeValue((ValueSet) value);
      break;
    case 38:
      writeValue((ValueMap) value);
      break;
    }
    // After scalar text this gives an inline end tag such as <count>5</count>; after a collection
    // child it gives an end tag on its own indented line.
    closeXmlElement(attribute_name);
  }

  private void writeValue(Instance instance, String medial_name)
    throws IOException
  {
    // The attribute names are built from the prefix, so "_target" yields _target_qname and
    // _target_uid. This must run while the value's start tag is still open.
    addXmlAttribute(medial_name + "_qname", instance.getCommonName());
    addXmlAttribute(medial_name + "_uid", "" + instance.getUID());
  }

  private void writeValue(boolean boolean_value)
    throws IOException
  {
    addXmlElementContent("" + boolean_value);
  }

  private void writeValue(long integer_value)
    throws IOException
  {
    addXmlElementContent("" + integer_value);
  }

  private void writeValue(double float_value)
    throws IOException
  {
    addXmlElementContent("" + float_value);
  }

  private void writeValue(String string_value)
    throws IOException
  {
    addXmlElementContent(string_value);
  }

  private void writeValue(RelationValue value)
    throws IOException
  {
    Instance target = value.getTargetInstance();
    Instance link   = value.getLinkInstance();
    // If the link instance is alive, both target and link are written; otherwise the target is
    // written alone if it is alive. If neither case applies, the element stays empty.
    if (link != null && link.isAlive())
    {
      writeValue(target, "_target");
      writeValue(link, "_link");
    }
    else if (target != null && target.isAlive())
    {
      writeValue(target, "_target");
    }
  }

  private void writeValue(ValueList list)
    throws IOException
  {
    // Entries become _value children in index order, and null entries are written with xsi:nil.
    createXmlElement("_list");
    int n = list.getSize();
    for (int index = 0; index < n; ++index)
    {
      writeValue("_value", list.getValueAt(index));
    }
    closeXmlElement("_list");
  }

  private void writeValue(ValueMap map)
    throws IOException
  {
    createXmlElement("_map");
    int n = map.getSize();
    int index = 0;
    Set<Value> keys = map.getKeySet();
    // Each entry is a _key element followed by a _value sibling, so a reader must pair them by
    // position; their order follows the key set's iteration order.
    for (Value key: keys)
    {
      Value value = map.getValue(key);
      writeValue("_key", key);
      writeValue("_value", value);
      ++index;
    }
    closeXmlElement("_map");
  }

  private void writeValue(ValueSet set)
    throws IOException
  {
    createXmlElement("_set");
    int n = set.getSize();
    int index = 0;
    for (Iterator<?> iterator = set.iterator(); iterator.hasNext();)
    {
      // Set elements come from a raw iterator and are cast to Value.
      Value value = (Value) iterator.next();
      writeValue("_value", value);
      ++index;
    }
    closeXmlElement("_set");
  }

  // --------------------------------------------------------
  // Methods: XML element writing
  // --------------------------------------------------------

  private void createXmlHeader()
    throws IOException
  {
    writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  }

  private void createXmlElement(String name)
    throws IOException
  {
    // Text followed by a child element is reported because the indentation scheme cannot lay out
    // mixed content; the element is still written.
    if (m_last_content_node_type == CONTENT_NODE_TYPE_TEXT)
    {
      System.out.println("INTERNAL ERROR: writing mixed content");
    }
    // The parent's start tag is ended with ">" and a newline so that the child starts on its own
    // line.
    if (!m_content_being_added)
    {
      // Close the element previously opened.
      writeLine(">");
      m_content_being_added = true;
    }
    // The depth is the number of enclosing open elements, e.g. root 0, meta 1, schema_name 2,
    // which is 8 spaces with the default increment.
    int n = m_element_stack.size();
    m_element_stack.add(name);
    writeIndented(n, "<");
    write(name);
    // The tag is left as "<name" so that attributes can follow until content, a child or a close
    // ends it.
    m_content_being_added = false;
    m_last_content_node_type = CONTENT_NODE_TYPE_NONE;
  }

  private void closeXmlElement(String required_element_name)
    throws IOException
  {
    // On an empty stack Vector.lastElement throws NoSuchElementException instead of reaching the
    // underflow report.
    String element_name = m_element_stack.lastElement();
    if (!required_element_name.equals(element_name))
    {
      System.out.println("INTERNAL ERROR: element '" + required_element_name + "' to close but found element '" + element_name + "'");
    }
    closeXmlElement();
  }

  private void closeXmlElement()
    throws IOException
  {
    int n = m_element_stack.size();
    // An underflow is reported and nothing is written.
    if (n == 0)
    {
      System.out.println("INTERNAL ERROR: stack underflow");
      return;
    }
    String element_name = m_element_stack.remove(n - 1);
    // NONE means nothing followed "<name", so the element closes itself as "/>". ELEMENT means
    // children were written on their own lines, so the end tag is indented to the element's own
    // level, n - 1. TEXT means the end tag follows the text on the same line.
    if (m_last_content_node_type == CONTENT_NODE_TYPE_NONE)
    {
      writeLine("/>");
    }
    else if (m_last_content_node_type == CONTENT_NODE_TYPE_ELEMENT)
    {
      writeIndented(n - 1, "</");
      write(element_name);
      writeLine(">");
    }
    else
    {
      write("</");
      write(element_name);
      writeLine(">");
    }
    // Once the child is closed, the parent counts a closed element as its last content, so the
    // parent's end tag goes on its own indented line.
    m_last_content_node_type = CONTENT_NODE_TYPE_ELEMENT;
    m_content_being_added = true;
  }

  private void addXmlElementContent(String element_content)
    throws IOException
  {
    // Text after a child element is reported for the same mixed-content reason; the text is still
    // written.
    if (m_last_content_node_type == CONTENT_NODE_TYPE_ELEMENT)
    {
      System.out.println("INTERNAL ERROR: writing mixed content");
    }
    // ">" is written without a newline so that the text follows the start tag directly.
    if (!m_content_being_added)
    {
      // Close the element previously opened.
      write(">");
      m_content_being_added = true;
    }
    writeContent(element_content);
    m_last_content_node_type = CONTENT_NODE_TYPE_TEXT;
  }

  private void writeContent(String value)
    throws IOException
  {
    // Escaping <, >, & and " makes the result valid both as element text and inside the
    // double-quoted attribute values; e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Other
    // characters pass through unchanged.
    StringBuilder builder = new StringBuilder();
    int n = value.length();
    for (int index = 0; index < n; ++index)
    {
      char ch = value.charAt(index);
      if (ch == '<')
      {
        builder.append("&lt;");
      }
      else if (ch == '>')
      {
        builder.append("&gt;");
      }
      else if (ch == '&')
      {
        builder.append("&amp;");
      }
      else if (ch == '"')
      {
        builder.append("&quot;");
      }
      else
      {
        builder.append(ch);
      }
    }
    write(builder.toString());
  }

  private void addXmlAttribute(String name, String value)
    throws IOException
  {
    // Attributes are accepted only while a start tag is open; otherwise the attribute is reported
    // and dropped.
    if (m_content_being_added)
    {
      System.out.println("INTERNAL ERROR: cannot add attribute '" + name + "' to content of element '" + m_element_stack.lastElement() + "'");
      return;
    }
    write(" ");
    write(name);
    write("=\"");
    writeContent(value);
    write("\"");
  }

  // --------------------------------------------------------
  // Methods: low-level output
  // --------------------------------------------------------
    
  private void write(String text)
    throws IOException
  {
    // m_writer exists only during a call to write(...), so the output helpers must not run outside
    // it.
    m_writer.write(text);
  }
    
  private void writeLine(String text)
    throws IOException
  {
    m_writer.write(text);
    m_writer.write('\n');
  }

  private void writeLine()
    throws IOException
  {
    m_writer.write('\n');
  }
    
  private void writeIndented(int indentation, String text)
    throws IOException
  {
    writeIndentation(indentation);
    m_writer.write(text);
  }

  private void writeIndentedLine(int indentation, String text)
    throws IOException
  {
    writeIndented(indentation, text);
    m_writer.write('\n');
  }
    
  private void writeIndentation(int indentation)
    throws IOException
  {
    // The count is depth times increment, e.g. depth 2 with increment 4 gives 8 spaces; a product
    // of zero or less writes nothing.
    int n = indentation * m_indent_increment;
    while(n > 0)
    {
      m_writer.write(' ');
      --n;
    }
  }
}
