/*
 * Serializes an ObjectSpace to a UTF-8 JSON text file as one top-level object: a "meta" block,
 * then an optional "state" array of persisted integer generator states, then a "data" array
 * holding every instance, gathered class by class through the schema tree. Every write overload
 * ends in the three-argument variant. That variant stores the object space, the files and the
 * writer in fields that all private helpers read, so one instance can run only one write at a
 * time. Helpers emit text in pieces and place commas and newlines by hand, so each caller decides
 * its own separators.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 	<p>This class implements a writer for persistent object data files in the JSON object data file format of YAS.</p> 
 * 
 */

public class JsonObjectWriter extends AbstractModule implements DataTypeConstants, ObjectFormatWriter {
	private final static String MODULE_ID = "Object data file YAS/JSON writer";
	private final static String MODULE_NAME = "OBJECT_DATA_FILE_YAS/JSON_WRITER"; 
	private final static String MODULE_PRODUCT_ID = "Object data file YAS/JSON writer";
	private final static String MODULE_PRODUCT_NAME = "OBJECT_DATA_FILE_YAS/JSON_WRITER";
	private final static String BUILD_DATE = "2011-09-01";
	private final static String VERSION = "0.0.0.0";
	private final static String AUTHOR = "Alex Sample";
	private final static String COMPANY = "";
	private final static String COPYRIGHT = "2011 Alex Sample";

	/**
	 * Set for the duration of one write and cleared in its finally block; helpers dereference it
	 * without checks.
	 */
	private ObjectSpace m_object_space;
	/**
	 * Used only to decide whether the schema location can be written relative to the output
	 * directory; the bytes go to m_actual_output_file.
	 */
	private File m_nominal_output_file;
	private File m_actual_output_file;
	/**
	 * Open only while a write runs; every low-level output helper goes through it.
	 */
	private Writer m_writer;
	
	/**
	 * Spaces per indentation level; a value of zero or less gives output with no indentation,
	 * because writeIndentation loops only while the count is positive.
	 */
	private int m_indent_increment = 4;
	
	/**
	 * Shared across the recursion in writeInstances so that instances of all classes land in one
	 * array, with commas only between them.
	 */
	private boolean m_first_instance = false;
	
	public JsonObjectWriter() {
		super (MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME, 
			   BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT);
	}

	@Override
	public JsonObjectFileType getFileType() {
		return JsonObjectFileType.getInstance();
	}
	
	public void setIndentIncrement(int indent_increment) {
		m_indent_increment = indent_increment;
	}

	@Override
	public void write(Representation representation, String file_name) throws IOException, Exception {
		File file = new File(file_name);
		write((ObjectSpace)representation, file, file);
	}

	@Override
	public void write(Representation representation, File output_file) throws IOException, Exception {
		write((ObjectSpace)representation, output_file, output_file);				
	}

	@Override
	public void write(Representation representation, File nominal_output_file, File actual_output_file) throws IOException, Exception {
		write((ObjectSpace)representation, nominal_output_file, actual_output_file);		
	}
	
	@Override
	public void write(ObjectSpace object_space, String file_name) throws IOException, Exception {
		File file = new File(file_name);
		write(object_space, file, file);		
	}
	
	@Override
	public void write(ObjectSpace object_space, File output_file) throws IOException, Exception {
		write(object_space, output_file, output_file);
	}

	@Override
	public void write(ObjectSpace object_space, File nominal_output_file, File actual_output_file) throws IOException, Exception {
		if (nominal_output_file == null) {
			throw new Exception("Invalid parameter value: 'nominal_output_file' mustn't be null");
		}
		if (actual_output_file == null) {
			throw new Exception("Invalid parameter value: 'actual_output_file' mustn't be null");			
		}
		
		m_object_space = object_space;
		m_nominal_output_file = nominal_output_file;
		m_actual_output_file = actual_output_file;
		
		try {
			// Cleared first so that, if opening the stream throws, the finally block does not
			// close a writer left over from an earlier call.
			m_writer = null;
			m_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(actual_output_file), "UTF-8"));
			writeObjectSpace(0);
		} finally {
			// The object space reference is dropped even on failure, but the two file fields keep
			// their values until the next write.
			m_object_space = null;
			if (m_writer != null) {
				// Closing flushes the buffered text to the file.
				m_writer.close();
				m_writer = null;
			}
		}
	}
	
	private void writeObjectSpace(int indentation_level) throws IOException {
		// The meta and state blocks write their own trailing commas and data writes none, so these
		// three calls must stay in this order.
		writeIndentedLine(indentation_level, "{");
		
		writeMetaData(indentation_level + 1);
		writeStateData(indentation_level + 1);
		writeData(indentation_level + 1);
		
		writeIndentedLine(indentation_level, "}");
	}
	
	private void writeMetaData(int indentation_level) throws IOException {
		File nominal_output_file_dir = m_nominal_output_file.getParentFile();
		
		Schema schema = m_object_space.getSchema();
		String schema_name = schema.getName();
		String schema_location = schema.getInformationModel().getFilename();
		File schema_location_file = new File(schema_location);
		File schema_location_dir = schema_location_file.getParentFile();
		
		// Refer to the schema relatively if it lies in the same directory as the output file.
		if (m_nominal_output_file.isAbsolute() && schema_location_file.isAbsolute() && nominal_output_file_dir.getCanonicalPath().equals(schema_location_dir.getCanonicalPath())) {
			schema_location = new File("./" + schema_location_file.getName()).getPath();
		}
		
		writeIndentedLine(indentation_level, "\"meta\" : {");		
		writeKeyStringPair(indentation_level + 1, "schema_name", schema_name); writeLine(",");
		writeKeyStringPair(indentation_level + 1, "schema_location", schema_location); writeLine(",");
		// The String overload of writeKeyValuePair quotes its value without escaping, unlike
		// writeKeyStringPair.
		writeKeyValuePair(indentation_level + 1, "object_layout", "STANDARD"); writeLine(",");
		writeKeyValuePair(indentation_level + 1, "object_identification_scheme", ObjectSpaceFactory.convertObjectIdentificationSchemeCodeToIdentifier(m_object_space.getObjectIdentificationScheme())); writeLine("");
		writeIndentedLine(indentation_level, "},");
	}

	private void writeStateData(int indentation_level) throws IOException {
		Schema schema = m_object_space.getSchema();

		// A TreeMap orders the generator states by their full names, so the state entries come out
		// sorted.
		Map value_generator_states_by_full_name = new TreeMap();
		schema.collectValueGeneratorStates(value_generator_states_by_full_name);
		
		int number_of_generator_states = value_generator_states_by_full_name.size();

		boolean first = true;
		Iterator value_generator_states_iterator = value_generator_states_by_full_name.entrySet().iterator();
		while (value_generator_states_iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)value_generator_states_iterator.next();
			String full_name = (String)entry.getKey();
			ValueGeneratorState value_generator_state = (ValueGeneratorState)entry.getValue();
			
			// Generators not persisted explicitly are left out, and so are null or null-valued
			// states and states that are not integers.
			if (!value_generator_state.getValueGenerator().isPersistedExplicitly()) {
				continue;
			}
			
			Value current_value = value_generator_state.getCurrentValue();
			
			if (current_value != null && !current_value.isNull()) {
				if (current_value instanceof IntegerValue) { 
					// The array header is written only at the first kept entry, so with no entries
					// the "state" key is omitted entirely; each later entry is preceded by a
					// comma.
					if (first) {
						writeIndentedLine(indentation_level, "\"state\" : [");
					} else {
						writeLine(",");
					}
					first = false;
					
					writeIndented(indentation_level + 1, "{ ");
					// The name written comes from the generator itself, not from the map key.
					write("\"value_generator\" : "); writeValue(value_generator_state.getValueGenerator().getFullName()); 
					write(", \"state\" : "); writeValue(((IntegerValue)current_value).getValue());   
					write(" }");
				}
			}
		}
		
		// Ends the last entry's line and closes the array, with the comma that separates it from
		// "data".
		if (first == false) {
			writeLine("");
			writeIndentedLine(indentation_level, "],");
		}
	}
	
	private void writeData(int indentation_level) throws IOException {
		Schema schema = m_object_space.getSchema();
		
		writeIndentedLine(indentation_level, "\"data\" : [");
		
		// Reset here so that a second write on the same instance starts the array without a
		// leading comma.
		m_first_instance = true;
		
		writeInstances(indentation_level + 1, schema);
		
		// Ends the line of the last instance's closing brace; with no instances, this leaves an
		// empty line inside the array.
		writeLine();
		writeIndentedLine(indentation_level, "]");
	}
	
	private void writeInstances(int indentation_level, SchemaItem schema_item) throws IOException {
		// Schemas and namespaces recurse into their owned items in the order
		// getOrderedOwnedSchemaItems returns; item types not listed in this switch write nothing.
		switch (schema_item.getItemType()) {
		case 1: // schema
			Iterator<SchemaItem> owned_schema_items_iterator1 = ((Schema)schema_item).getOrderedOwnedSchemaItems().iterator();
			while (owned_schema_items_iterator1.hasNext()) {
				writeInstances(indentation_level, owned_schema_items_iterator1.next());
			}
			break;
		case 2: // namespace
			Iterator<SchemaItem> owned_schema_items_iterator2 = ((Namespace)schema_item).getOrderedOwnedSchemaItems().iterator();
			while (owned_schema_items_iterator2.hasNext()) {
				writeInstances(indentation_level, owned_schema_items_iterator2.next());
			}
			break;
		// Each item type grouped under this case is cast to the schema Class and its instances
		// written; a comma goes before every instance except the first one in the whole document.
		case 3: // classes
		case 4:
		case 5:
		case 6:
			Iterable<Instance> instances = ((de.prineza.yas.db.osp.Class)schema_item).getInstances();
			Iterator<Instance> instance_iterator = instances.iterator();
			while (instance_iterator.hasNext()) {
				if (m_first_instance) {
					m_first_instance = false;
				} else {
					writeLine(",");
				}
				writeInstance(indentation_level, instance_iterator.next());
			}
			break;
		}
	}

	private void writeInstance(int indentation_level, Instance instance) throws IOException {
		de.prineza.yas.db.osp.Class c = instance.getSchemaClass();
		
		// Writes _name, _uid and _class first, then each savable attribute in name order; a comma
		// goes before each attribute, so the last field never has a trailing one.
		writeIndentedLine(indentation_level, "{");
		
		String common_name = instance.getCommonName();
		
		// The common name is escaped, while the _class name goes through writeKeyValuePair and is
		// quoted without escaping.
		writeKeyStringPair(indentation_level + 1, "_name", common_name); writeLine(",");
		writeKeyValuePair(indentation_level + 1, "_uid", instance.getUID()); writeLine(",");
		writeKeyValuePair(indentation_level + 1, "_class", c.getFullName());

		Iterable<Attribute> attributes = c.getAttributesSortedByName();
		Iterator attributes_iterator = attributes.iterator();
		
		while (attributes_iterator.hasNext()) {
			Attribute attribute = (Attribute)attributes_iterator.next();
			if (!attribute.canSave()) {
				continue;
			}
			
			String name = attribute.getName();

			Value value = instance.getValue(name);
			
			// Absent and null values are omitted rather than written as null.
			if (value == null || value.isNull()) {
				continue;
			}

			// These cases match the value types that writeValue handles, so a value of any other
			// type is skipped together with its comma.
			switch (value.getType()){
			case 1:
			case 4:
			case 3:
			case 5:
			case 6:
			case 7:
			case 16:
			case 17:
			case 18:
			case 19:
			case 36:
			case 37:
			case 38:
				writeLine(",");
				writeValue(indentation_level + 1, name, value);
				break;
			}
		}				
		
		writeLine();
		// No trailing newline is written here; the caller adds either a comma line or the final
		// newline.
		writeIndented(indentation_level, "}");
	}
	
	/**
	 * Writes a reference as an object holding the instance's technical name and UID, e.g.
	 * "_target" : { "_qname" : "...", "_uid" : 42 }.
	 */
	private void writeKeyValuePair(int indentation_level, String key, Instance instance) throws IOException {
		writeIndented(indentation_level, "\"");
		write(key);
		write("\" : { \"_qname\" : \"");
		write(instance.getFullTechnicalName());
		write("\", \"_uid\" : ");
		write("" + instance.getUID());
		write(" }");
	}
	
	private void writeValue(int indentation_level, String key, boolean value) throws IOException {
		writeIndented(indentation_level, "");
		if (key != null) {
			write("\"");
			write(key);
			write("\" : ");
		}
		write("" + value);
	}

	private void writeKeyValuePair(int indentation_level, String key, long value) throws IOException {
		writeIndented(indentation_level, "\"");
		write(key);
		write("\" : ");
		write("" + value);
	}
	
	private void writeKeyValuePair(int indentation_level, String key, double value) throws IOException {
		writeIndented(indentation_level, "\"");
		write(key);
		write("\" : ");
		write("" + value);
	}

	private void writeKeyValuePair(int indentation_level, String key, String value) throws IOException {
		writeIndented(indentation_level, "\"");
		write(key);
		write("\" : \"");
		write(value);
		write("\"");
	}
	
	private void writeKeyStringPair(int indentation_level, String key, String value) throws IOException {
		writeIndented(indentation_level, "\"");
		write(key);
		write("\" : ");
		writeAsDoubleQuotedStringLiteral(value);
	}

	/**
	 * With a null key the value is written bare, which is how list and set elements are written;
	 * containers get one extra level so their contents indent deeper than the key.
	 */
	private void writeValue(int indentation_level, String key, Value value) throws IOException {
		writeIndented(indentation_level, "");
		if (key != null) {
			write("\"");
			write(key);
			write("\" : ");
		}
		if (value == null || value.isNull()) {
			write("null");
		} else {
			switch (value.getType()){
			case 1: // boolean
				writeValue(((BooleanValue)value).getValue());
				break;
			case 4: // float
				writeValue(((FloatValue)value).getValue());
				break;
			case 3: // enumeration
				writeValue(((EnumerationValue)value).getLiteral());
				break;
			case 5: // integer
				writeValue(((IntegerValue)value).getValue());
				break;
			case 6: // strings
			case 7:
				writeValue(((StringValue)value).getValue());
				break;
			case 16: // relations
			case 17:
			case 18:
			case 19:
				writeValue(indentation_level + 1, ((RelationValue)value));
				break;
			case 36: // value list
				writeValue(indentation_level + 1, ((ValueList)value));
				break;
			case 37: // value set
				writeValue(indentation_level + 1, ((ValueSet)value));
				break;
			case 38: // value map
				writeValue(indentation_level + 1, ((ValueMap)value));
				break;										
			}
		}
	}

	private void writeValue(Instance instance) throws IOException {
		write("{ \"_qname\" : \"");
		write(instance.getFullTechnicalName());
		write("\", \"_uid\" : ");
		write("" + instance.getUID());
		write(" }");
	}

	private void writeValue(boolean value) throws IOException {
		write("" + value);
	}
	
	private void writeValue(long value) throws IOException {
		write("" + value);
	}
	
	private void writeValue(double value) throws IOException {
		write("" + value);
	}

	private void writeValue(String value) throws IOException {
		writeAsDoubleQuotedStringLiteral(value);
	}

	/**
	 * A live link instance turns the relation into an object holding both target and link;
	 * otherwise a live target is written as a plain reference, and anything else as null.
	 */
	private void writeValue(int indentation_level, RelationValue v) throws IOException {
		Instance target_instance = v.getTargetInstance();
		Instance link_instance = v.getLinkInstance();
		if (link_instance != null && link_instance.isAlive()) {
			// The opening brace continues the key's line, so only the nested pairs and the closing
			// brace are indented.
			writeLine("{");
			writeKeyValuePair(indentation_level + 1, "_target", target_instance);
			writeLine(",");
			writeKeyValuePair(indentation_level + 1, "_link", link_instance);
			writeLine();
			writeIndented(indentation_level, "}");
		} else if (target_instance != null && target_instance.isAlive()) {
			writeValue(target_instance);
		} else {
			write("null");
		}
	}
	
	/**
	 * A comma follows every element except the one at index size - 1; an empty list writes the
	 * opening bracket line and then the indented closing bracket.
	 */
	private void writeValue(int indentation_level, ValueList v) throws IOException {
		writeLine("["); {				
			int size = v.getSize();
			for (int i = 0; i < size; i++) {
				Value value = v.getValueAt(i);
				writeValue(indentation_level + 1, null, value);
				if (i < size - 1) {
					writeLine(",");
				} else {
					writeLine();
				}
			}				
		}
		writeIndented(indentation_level, "]");
	}
	
	/**
	 * Maps are written as an array of objects holding "_key" and "_value", because keys are Values
	 * and need not be strings; a counter compared with getSize finds the last entry, which gets no
	 * comma.
	 */
	private void writeValue(int indentation_level, ValueMap v) throws IOException {
		writeLine("["); {				
			int size = v.getSize();
			int i = 0;
			Collection key_values = v.getKeySet(); 
			Iterator key_values_iterator = key_values.iterator(); 
			while (key_values_iterator.hasNext()) {
				Value key = (Value)key_values_iterator.next();
				Value value = v.getValue(key);

				writeIndentedLine(indentation_level + 1, "{"); {					
					writeValue(indentation_level + 2, "_key", key);
					writeLine(",");
					writeValue(indentation_level + 2, "_value", value);
					writeLine("");
				}				
				writeIndented(indentation_level + 1, "}");
				
				if (i < size - 1) {
					writeLine(",");
				} else {
					writeLine();
				}
				
				i++;
			}				
		}
		writeIndented(indentation_level, "]");
	}

	/**
	 * Elements come in the set's iteration order, and a counter compared with getSize leaves out
	 * the comma after the last one.
	 */
	private void writeValue(int indentation_level, ValueSet v) throws IOException {
		writeLine("["); {				
			int size = v.getSize();
			Iterator<Value> values_iterator = v.iterator();
			int i = 0;
			while (values_iterator.hasNext()) {
				Value value = values_iterator.next();
				writeValue(indentation_level + 1, null, value);
				if (i < size - 1) {
					writeLine(",");
				} else {
					writeLine();
				}
				i++;
			}				
		}
		writeIndented(indentation_level, "]");
	}

	/**
	 * The double quote, the backslash and the newline get short escapes. Other control characters
	 * such as tab or carriage return are written as unicode escapes.
	 */
	private void writeAsDoubleQuotedStringLiteral(String value) throws IOException {
		// The value must not be null, since its length is read; characters from 0x20 upward,
		// including non-ASCII ones, pass through unchanged and are encoded by the UTF-8 writer.
		m_writer.write('"');
		int len = value.length();
		for (int i = 0; i < len; i++) {
			char ch = value.charAt(i);
			
			if (ch == '\"') {
				m_writer.write("\\\"");
			} else if (ch == '\\') {
				m_writer.write("\\\\");
			} else if (ch == '\n') {
				m_writer.write("\\n");
			} else if (ch < 0x20) {
				m_writer.write(String.format("\\u%04x", (int)ch));
			} else {
				m_writer.write(String.valueOf(ch));
			}
		}
		m_writer.write('"');
	}

	private void write(String s) throws IOException {
		m_writer.write(s);
	}

	private void writeLine(String s) throws IOException {
		m_writer.write(s);
		m_writer.write('\n');
	}

	private void writeLine() throws IOException {
		m_writer.write('\n');
	}
	
	private void writeIndented(int indentation_level, String s) throws IOException {
		writeIndentation(indentation_level);
		m_writer.write(s);
	}	

	private void writeIndentedLine(int indentation_level, String s) throws IOException {
		writeIndented(indentation_level, s);
		m_writer.write('\n');
	}
	
	private void writeIndentation(int indentation_level) throws IOException {
		// For example, level 3 with the default increment of 4 gives 12 spaces.
		int indentation = indentation_level * m_indent_increment;
        for (int i = indentation; i > 0; i--) {
            m_writer.write(' ');
        }
	}
}
