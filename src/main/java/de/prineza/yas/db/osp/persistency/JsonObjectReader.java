/*
 * Builds an ObjectSpace from a JSON object-data document by recreating instances of classes that
 * an InformationModel and its schema define. parse takes the JSON tree in one of two ways: it
 * reuses a tree already parsed into the DocumentDescriptor, or it reads the file itself as UTF-8.
 * It then reads "meta" to get the object identification scheme, creates the object space, restores
 * generator counters from "state" and finally rebuilds instances from "data". The model, object
 * space, schema and root are kept in fields that the helpers read, so the helpers only work while
 * parse has them set. Attribute values are built recursively by constructValue, which dispatches
 * on the data type code to scalar, relation and collection builders, and every failure surfaces as
 * a ReadException carrying a JSON path such as /data[2].name.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.StatefulValueGenerator;
import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.DataTypeConstants;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.ListType;
import de.prineza.yas.db.osp.MapType;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.ObjectSpaceFactory;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.SetType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.db.osp.ValueSet;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;
import de.prineza.yas.util.json.MyJSONReader;
import de.prineza.yas.util.json.ParsingException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.dranotix.json.JSONValidatingReader;

/**
 * Implements ObjectFormatReader for the JSON object file type; one instance keeps per-document
 * state in fields shared between parse and its helpers.
 */
public class JsonObjectReader extends AbstractModule implements DataTypeConstants, ObjectFormatReader
{

	/**
	 * Module identification strings passed unchanged to the AbstractModule constructor.
	 */
	private static final String MODULE_ID = "Object data file YAS/JSON reader";
	private static final String MODULE_NAME = "OBJECT_DATA_FILE_YAS/JSON_READER";
	private static final String MODULE_PRODUCT_ID = "Object data file YAS/JSON reader";
	private static final String MODULE_PRODUCT_NAME = "OBJECT_DATA_FILE_YAS/JSON_READER";
	private static final String BUILD_DATE = "2011-09-01";
	private static final String VERSION = "0.0.0.0";
	private static final String AUTHOR = "Alex Doe";
	private static final String COMPANY = "";
	private static final String COPYRIGHT = "2011 Alex Doe";

	/**
	 * Readable names for the boolean mandatory and nullable arguments of the field helpers:
	 * OPTIONAL and NOT_NULL are both false, MANDATORY and NULLABLE both true.
	 */
	private static final boolean OPTIONAL = false;
	private static final boolean MANDATORY = true;
	private static final boolean NOT_NULL = false;
	private static final boolean NULLABLE = true;

	/**
	 * Model used to look up class and generator names; set from the descriptor at the start of
	 * parse, cleared at its end, and parse calls processStates and processData only when it is
	 * non-null.
	 */
	private InformationModel m_info_model;
	/**
	 * Object space under construction; handed to the caller and reset to null when parse returns
	 * normally.
	 */
	private ObjectSpace m_object_space;
	/**
	 * Schema of the current object space, used to map model items to schema classes and
	 * generators.
	 */
	private Schema m_schema;
	private BufferedReader m_reader;
	private JSONValidatingReader m_json_reader;
	private MyJSONReader m_my_json_reader;
	/**
	 * Root of the JSON tree. The type checks below expect a Map for an object, a Collection for an
	 * array, and Boolean, String, Long, Double, BigInteger or BigDecimal for scalars.
	 */
	private Object m_json_root;
	private String m_schema_location;
	private String m_schema_name;
	private String m_object_layout;
	private String m_object_identification_scheme_identifier;
	/**
	 * Code derived from the "meta" identification scheme string; it keeps its previous value
	 * (initially 0) when a document has no usable "meta" object.
	 */
	private int m_object_identification_scheme_code;
	/**
	 * Canonical path of the input file, recorded as the object space filename.
	 */
	private File m_canonical_file_path;

	public JsonObjectReader()
	{
		super( MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME, BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT );
	}

	@Override
	public JsonObjectFileType getFileType()
	{
		return JsonObjectFileType.getInstance();
	}

	/**
	 * Builds an object space from the described document. A document already parsed by one of the
	 * two recognised JSON parsers is reused; any other parser name, or none, makes the file be
	 * read from disk.
	 */
	@Override
	public ObjectSpace parse( DocumentDescriptor a_document )
			throws ReadException
	{
		File file = a_document.getFile();
		// The model may be absent; the object space is then still created, but "state" and "data"
		// are not read.
		m_info_model = (InformationModel)a_document.getObject( "INFORMATION_MODEL" );
		try
		{
			// A canonicalisation failure is wrapped in a ReadException before any reading starts.
			m_canonical_file_path = file.getCanonicalFile();
		}
		catch( IOException e )
		{
			throw new ReadException( e );
		}

		// The parser class name decides whether the descriptor's preparsed document is used; only
		// the JSONValidatingReader and MyJSONReader class names are recognised.
		String ljson_json_parser_class_name = a_document.getParserClassName();

		if( ljson_json_parser_class_name != null )
		{
			if( ljson_json_parser_class_name.equals( JSONValidatingReader.class.getName() ) )
			{
				m_json_root = a_document.getDocument();
			}
			else if( ljson_json_parser_class_name.equals( MyJSONReader.class.getName() ) )
			{
				m_json_root = a_document.getDocument();
			}
			else
			{
				// An unrecognised parser name is treated like no name, so the file is parsed again
				// below with MyJSONReader.
				ljson_json_parser_class_name = null;
			}
		}

		if( ljson_json_parser_class_name == null )
		{
			// Errors are collected here instead of thrown from the catch blocks, so the finally
			// block closes the reader first and the recorded error is thrown afterwards.
			ReadException readerror = null;

			try
			{
				// Reset first so that the finally block does not close a reader left from an
				// earlier call when opening the file fails.
				m_reader = null;
				//Read explicitly as UTF-8 instead of the platform default charset
				m_reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF-8" ) );
				m_my_json_reader = new MyJSONReader();
				m_json_root = m_my_json_reader.read( m_reader );
			}
			catch( IOException e )
			{
				readerror = new ReadException( e );
			}
			catch( ParsingException e )
			{
				// Parse errors keep their position: line and column are copied from the
				// ParsingException to the ReadException.
				readerror = new ReadException( e.getMessage() );
				readerror.setLineNumber( e.getLineNumber() );
				readerror.setColumnNumber( e.getColumnNumber() );
			}
			finally
			{
				// Close errors are swallowed so that they cannot replace a read or parse error
				// already recorded.
				if( m_reader != null )
				{
					try
					{
						m_reader.close();
						m_reader = null;
					}
					catch( Exception e )
					{
					}
				}
			}
			if( readerror != null )
			{
				throw readerror;
			}
		}

		// Only a JSON object root is processed; for any other root nothing is built here.
		if( m_json_root != null && m_json_root instanceof Map<?, ?> )
		{
			// "meta" is read first because the identification scheme code it sets is needed to
			// create the object space.
			processMeta( ((Map<?, ?>)m_json_root).get( "meta" ) );
			// m_main_services is inherited from AbstractModule; its experimental-features flag is
			// passed through to the factory.
			m_object_space = ObjectSpaceFactory.createObjectSpace( m_object_identification_scheme_code, m_main_services.experimentalFeaturesEnabled() );
			m_object_space.setFilename( m_canonical_file_path.getPath() );
			m_object_space.setInformationModel( m_info_model );
			m_schema = m_object_space.getSchema();
			// A null schema aborts the read before any state or instance is touched.
			if( m_schema == null )
			{
				throw new ReadException( "Cannot construct valid schema from specified object model" );
			}

			// States are restored before any instances are recreated. Like "data", they are read
			// only when an information model is present.
			if( m_info_model != null )
			{
				// processStates tolerates a missing "state" field, while processData throws when
				// "data" is missing.
				processStates( ((Map<?, ?>)m_json_root).get( "state" ) );
				processData( ((Map<?, ?>)m_json_root).get( "data" ) );
			}
		}

		// Model and object space are cleared before returning, so the next parse starts without
		// them; the object space reaches the caller through this local copy.
		final ObjectSpace os = m_object_space;
		m_object_space = null;
		m_info_model = null;
		m_json_reader = null;
		return os;
	}

	/**
	 * Reads the four string fields of "meta"; a missing or non-object "meta" is ignored silently.
	 * Each field must be a String or absent, otherwise the cast throws ClassCastException rather
	 * than a ReadException.
	 */
	private void processMeta( Object a_data )
	{
		if( a_data == null )
		{
			return;
		}
		if( !( a_data instanceof Map<?, ?> ) )
		{
			return;
		}
		m_schema_location = (String)((Map<?, ?>)a_data).get( "schema_location" );
		m_schema_name = (String)((Map<?, ?>)a_data).get( "schema_name" );
		m_object_layout = (String)((Map<?, ?>)a_data).get( "object_layout" );
		m_object_identification_scheme_identifier = (String)((Map<?, ?>)a_data).get( "object_identification_scheme" );
		// The identifier is null when "object_identification_scheme" is absent; the factory's
		// conversion decides the code for that case.
		m_object_identification_scheme_code = ObjectSpaceFactory.convertObjectIdentificationSchemeIdentifierToCode( m_object_identification_scheme_identifier );
	}

	/**
	 * "state" is optional; when present it must be an array, and each element is passed to
	 * processState with a path such as /state[0] for error messages.
	 */
	private void processStates( Object a_data )
	{
		if( a_data == null )
		{
			return;
		}
		if( !( a_data instanceof Collection<?> ) )
		{
			throw new ReadException( "JSON-field at /state expected to be of type array" );
		}

		// cnt starts at -1 and is incremented before use, so the first element gets index 0.
		int cnt = -1;
		Iterator<?> it = ((Collection<?>)a_data).iterator();
		while( it.hasNext() )
		{
			cnt++;
			Object hint = it.next();
			String hint_path = "/state[" + cnt + "]";

			processState( hint_path, hint );
		}
	}

	/**
	 * Restores one generator's counter. The element names a value generator that must be a
	 * StatefulValueGenerator in the model and must map to a stateful generator schema item; a name
	 * missing in either place, or of the wrong kind, throws.
	 */
	private void processState( String a_element_path, Object a_data )
	{
		if( a_data == null )
		{
			throw new ReadException( "Expected non-null JSON-array element at " + a_element_path );
		}
		if( !( a_data instanceof Map<?, ?> ) )
		{
			throw new ReadException( "JSON-array element at " + a_element_path + " expected to be of type object" );
		}
		Map<?, ?> the_map = (Map<?, ?>)a_data;
		String value_generator_name = getStringField( the_map, a_element_path, "value_generator", MANDATORY, NOT_NULL );
		NamedModelItem value_generator_nmi = m_info_model.getNamedModelItem( value_generator_name );
		if( value_generator_nmi == null )
		{
			throw new ReadException( "Value generator " + value_generator_name + " not found in model" );
		}
		if( !( value_generator_nmi instanceof StatefulValueGenerator ) )
		{
			throw new ReadException( "Expected " + value_generator_name + " to designate a stateful value generator" );
		}
		SchemaItem value_generator_si = m_schema.findCorrespondingSchemaItem( value_generator_nmi );
		if( value_generator_si == null )
		{
			throw new ReadException( "Value generator " + value_generator_name + " not found in schema" );
		}
		// Two StatefulValueGenerator types are involved: the model type imported above and this
		// schema type from the osp package, written with its full name.
		if( !( value_generator_si instanceof de.prineza.yas.db.osp.StatefulValueGenerator ) )
		{
			throw new ReadException( "Value generator " + value_generator_name + " found in schema but is not a stateful value generator" );
		}
		de.prineza.yas.db.osp.StatefulValueGenerator gen = (de.prineza.yas.db.osp.StatefulValueGenerator)value_generator_si;

		// Generators not persisted explicitly are skipped, and their "state" field is not checked
		// at all.
		if( !gen.isPersistedExplicitly() )
		{
			return;
		}

		// Only value type 5, which constructValue also treats as integer, is supported. For
		// example, {"value_generator":"g","state":42} sets the current value to IntegerValue 42,
		// and a null or absent "state" throws.
		if( gen.getValueType() == 5 ) //integer
		{
			Long stateToSet = getLongField( the_map, a_element_path, "state", MANDATORY, NOT_NULL );
			gen.setCurrentValue( new IntegerValue( stateToSet ) );
		}
		else
		{
			throw new ReadException( "Value generator " + value_generator_name + " has unexpected value type" );
		}
	}

	/**
	 * Unlike "state", "data" is mandatory and must be an array; each element is one instance,
	 * processed in array order with paths /data[0], /data[1] and so on.
	 */
	private void processData( Object a_data )
	{
		if( a_data == null )
		{
			throw new ReadException( "Expected non-null JSON-field at /data" );
		}
		if( !( a_data instanceof Collection<?> ) )
		{
			throw new ReadException( "JSON-field at /data expected to be of type array" );
		}

		int cnt = -1;
		Iterator<?> it = ((Collection<?>)a_data).iterator();
		while( it.hasNext() )
		{
			cnt++;
			Object instance = it.next();
			String hint_path = "/data[" + cnt + "]";

			processInstance( hint_path, instance );
		}

		// Called once after the loop, so it runs only after every instance in the array has been
		// recreated and filled; a ReadException from any element skips it.
		m_object_space.finishInstanceRecreation();
	}

	/**
	 * Recreates one instance from an object whose reserved fields are _name (mandatory string),
	 * _class (mandatory string) and _uid (optional, may be null); every other field must name an
	 * attribute of the class.
	 */
	private void processInstance( String a_element_path, Object a_data )
	{
		if( a_data == null )
		{
			throw new ReadException( "Expected non-null JSON-array element at " + a_element_path );
		}
		if( !( a_data instanceof Map<?, ?> ) )
		{
			throw new ReadException( "JSON-array element at " + a_element_path + " expected to be of type object" );
		}
		Map<?, ?> the_map = (Map<?, ?>)a_data;
		String instance_name = getStringField( the_map, a_element_path, "_name", MANDATORY, NOT_NULL );
		// An absent or null _uid gives null here, and null is then passed as the uid to the
		// recreate call.
		Long instance_uid = getLongField( the_map, a_element_path, "_uid", OPTIONAL, NULLABLE );
		String class_name = getStringField( the_map, a_element_path, "_class", MANDATORY, NOT_NULL );

		if( instance_name == null || class_name == null ) //Name and class are required for recreation
		{
			return;
		}

		// The class name is checked in the model first, then mapped to its schema item, each step
		// with its own error message.
		NamedModelItem db_named_item = m_info_model.getNamedModelItem( class_name );
		if( db_named_item == null )
		{
			throw new ReadException( "Class " + class_name + " not found in model" );
		}
		int item_type = db_named_item.getItemType();
		//ordinary, link or part class in the model
		if( item_type != 66 && item_type != 70 && item_type != 71 )
		{
			throw new ReadException( "Expected " + class_name + " to specify the name of an instantiable (ordinary, link or part) class" );
		}
		SchemaItem db_schema_item = m_schema.findCorrespondingSchemaItem( db_named_item );
		if( db_schema_item == null )
		{
			throw new ReadException( "Class " + class_name + " not found in schema" );
		}
		int schema_type = db_schema_item.getItemType();
		//ordinary (3), link (5) or part (6) class in the schema
		if( schema_type != 3 && schema_type != 5 && schema_type != 6 )
		{
			throw new ReadException( "Class " + class_name + " found in schema but is not an instantiable (ordinary, link or part) class" );
		}

		// The cast relies on the schema type check just above.
		de.prineza.yas.db.osp.Class db_class = (de.prineza.yas.db.osp.Class)db_schema_item;
		Instance instance = null;
		// Schema types 3 and 6 use recreateInstance, type 5 uses recreateLinkInstance.
		if( schema_type == 3 || schema_type == 6 )
		{
			// The uid is narrowed from long to int, so values outside the int range wrap; for
			// example, 4294967297 becomes 1.
			instance = db_class.recreateInstance( null, instance_uid == null ? null : Integer.valueOf( (int)(long)instance_uid ), instance_name );
		}
		else
		{
			instance = db_class.recreateLinkInstance( null, instance_uid == null ? null : Integer.valueOf( (int)(long)instance_uid ), instance_name );
		}
		// A null instance ends this element without error, and its attribute fields are then
		// neither read nor validated.
		if( instance == null )
		{
			return;
		}
		instance.getQualifiedCommonName();

		for( Map.Entry<?, ?> attr_entry : the_map.entrySet() )
		{
			String attr_name = (String)attr_entry.getKey();
			// The reserved fields were handled above and are not attributes.
			if( attr_name.equals( "_name" ) || attr_name.equals( "_uid" ) || attr_name.equals( "_class" ) )
			{
				continue;
			}
			Attribute db_attribute = db_class.getAttribute( attr_name );
			if( db_attribute == null )
			{
				// Any non-reserved field that does not name an attribute of the class fails the
				// whole read.
				throw new ReadException( "Unexpected JSON-field '" + attr_name + "' at " + a_element_path + " (No such attribute in class " + db_class.getFullName() + ")" );
			}
			// Attributes that cannot be loaded are skipped without looking at their JSON value.
			if( !db_attribute.canLoad() )
			{
				continue;
			}
			Object attr_value_ljson = attr_entry.getValue();

			String hint_path = a_element_path + "." + attr_name;
			Value attr_value = constructValue( hint_path, db_attribute.getType(), attr_value_ljson );
			// A JSON null, or a type code that constructValue does not handle, yields null and
			// leaves the attribute unset rather than set to null.
			if( attr_value != null )
			{
				instance.setValue( db_attribute.getName(), attr_value );
			}
		} //for fields in instance

	}

	/**
	 * Dispatches on the data type code to the matching builder and returns null for JSON null and
	 * for codes not listed. The collection cases cast the DataType to ListType, MapType or SetType
	 * to get element, key and value types, and nested data such as a list of lists recurses back
	 * through this method.
	 */
	private Value constructValue( String a_element_path, DataType a_datatype, Object a_data )
	{
		if( a_data == null )
		{
			return null;
		}
		Value value = null;
		switch( a_datatype.getType() )
		{
			case 1: //boolean
				value = constructBooleanValue( a_element_path, a_data );
				break;
			case 3: //enumeration
				value = constructEnumerationValue( a_element_path, a_data );
				break;
			case 5: //integer
				value = constructIntegerValue( a_element_path, a_data );
				break;
			case 4: //float
				value = constructFloatValue( a_element_path, a_data );
				break;
			case 6:
			case 7: //strings
				value = constructStringValue( a_element_path, a_data );
				break;
			case 16:
			case 17:
			case 18:
			case 19: //relations
				// The relation type code is passed on because it decides whether _link is allowed
				// and which kind of RelationValue is returned.
				value = constructRelationValue( a_datatype.getType(), a_element_path, a_data );
				break;
			case 36: //list
				value = constructValueList( a_element_path, ((ListType)a_datatype).getElementType(), a_data );
				break;
			case 38: //map
				value = constructValueMap( a_element_path, ((MapType)a_datatype).getKeyType(), ((MapType)a_datatype).getValueType(), a_data );
				break;
			case 37: //set
				value = constructValueSet( a_element_path, ((SetType)a_datatype).getElementType(), a_data );
				break;
		}
		return value;
	}

	/**
	 * Requires a JSON boolean; strings and numbers are not converted.
	 */
	private Value constructBooleanValue( String a_element_path, Object a_data )
	{
		Boolean value;
		if( !( a_data instanceof Boolean ) )
		{
			throw new ReadException( "Expected boolean value at " + a_element_path );
		}
		value = (Boolean)a_data;
		return new BooleanValue( value );
	}

	/**
	 * The literal is taken as it is; it is not compared with the enumeration's literals here.
	 */
	private Value constructEnumerationValue( String a_element_path, Object a_data )
	{
		String enumeration_literal_value;
		if( !( a_data instanceof String ) )
		{
			throw new ReadException( "Expected string value at " + a_element_path );
		}
		enumeration_literal_value = (String)a_data;
		return new EnumerationValue( enumeration_literal_value );
	}

	/**
	 * Only Double is accepted, so a Long value is rejected as a type mismatch, while a BigDecimal
	 * gets the out-of-range message instead.
	 */
	private Value constructFloatValue( String a_element_path, Object a_data )
	{
		Double value;
		if( a_data instanceof BigDecimal )
		{
			throw new ReadException( "Out-of-range error for float value " + a_data + " at " + a_element_path );
		}
		else if( !( a_data instanceof Double ) )
		{
			throw new ReadException( "Expected float value at " + a_element_path );
		}
		value = (Double)a_data;
		return new FloatValue( value );
	}

	/**
	 * Accepts only Long; BigInteger gets the out-of-range message, and any other type, Double
	 * included, gets the type-mismatch message.
	 */
	private Value constructIntegerValue( String a_element_path, Object a_data )
	{
		Long value;
		if( a_data instanceof BigInteger )
		{
			throw new ReadException( "Out-of-range error for integer value " + a_data + " at " + a_element_path );
		}
		else if( !( a_data instanceof Long ) )
		{
			throw new ReadException( "Expected integer value at " + a_element_path );
		}
		value = (Long)a_data;
		return new IntegerValue( value );
	}

	/**
	 * Serves both string type codes 6 and 7.
	 */
	private Value constructStringValue( String a_element_path, Object a_data )
	{
		String value;
		if( !( a_data instanceof String ) )
		{
			throw new ReadException( "Expected string value at " + a_element_path );
		}
		value = (String)a_data;
		return new StringValue( value );
	}

	/**
	 * Accepts a plain string, taken as the target's qualified name, or an object with the fields
	 * _uid, _qname, _target and _link, where _target and _link may be a string or an object
	 * holding _uid and _qname. The result is null when no target name was found; otherwise it is a
	 * RelationValue built from qualified names alone.
	 */
	private Value constructRelationValue( int a_relationType, String a_element_path, Object a_data )
	{
		Map<?, ?> the_map;
		String qname = null;
		String link_qname = null;

		if( a_data instanceof Map<?, ?> )
		{
			the_map = (Map<?, ?>)a_data;
			for( Map.Entry<?, ?> relation_entry : the_map.entrySet() )
			{
				String relation_entry_name = (String)relation_entry.getKey();
				String hint_path = a_element_path + "." + relation_entry_name;

				// _uid is checked to be a non-null Long, but its value takes no part in the
				// result.
				if( relation_entry_name.equals( "_uid" ) )
				{
					castFieldValueToLong( relation_entry.getValue(), a_element_path, relation_entry_name, false, false );
				}
				else if( relation_entry_name.equals( "_qname" ) )
				{
					// Both _qname and a _target name write qname, so when both appear, the one
					// processed later wins.
					qname = castFieldValueToString( relation_entry.getValue(), a_element_path, relation_entry_name, false, false );
				}
				else if( relation_entry_name.equals( "_target" ) || relation_entry_name.equals( "_link" ) && ( a_relationType == 17 || a_relationType == 16 ) )
				{
					Object temp;
					temp = relation_entry.getValue();
					if( temp instanceof Map<?, ?> )
					{
						for( Map.Entry<?, ?> relation_target_entry : ((Map<?, ?>)temp).entrySet() )
						{
							String relation_target_entry_name = (String)relation_target_entry.getKey();

							if( relation_target_entry_name.equals( "_uid" ) )
							{
								if( relation_entry_name.equals( "_target" ) )
								{
									castFieldValueToLong( relation_target_entry.getValue(), hint_path, relation_target_entry_name, false, false );
								}
								else //_link
								{
									castFieldValueToLong( relation_target_entry.getValue(), hint_path, relation_target_entry_name, false, false );
								}
							}
							else if( relation_target_entry_name.equals( "_qname" ) )
							{
								if( relation_entry_name.equals( "_target" ) )
								{
									qname = castFieldValueToString( relation_target_entry.getValue(), hint_path, relation_target_entry_name, false, false );
								}
								else //_link
								{
									link_qname = castFieldValueToString( relation_target_entry.getValue(), hint_path, relation_target_entry_name, false, false );
								}
							}
							else
							{
								// Inside a _target or _link object only _uid and _qname are
								// allowed.
								throw new ReadException( "Ignoring unexpected json-field '" + relation_target_entry_name + "' at " + hint_path );
							}
						} //for relation_target_entry
					}
					else if( temp instanceof String )
					{
						if( relation_entry_name.equals( "_target" ) )
						{
							qname = (String)temp;
						}
						else //_link
						{
							link_qname = (String)temp;
						}
					}
					else
					{
						throw new ReadException( "Ignoring unexpected json-field '" + relation_entry_name + "' at " + hint_path );
					}
				}
				else
				{
					throw new ReadException( "Expected string value or object at " + hint_path );
				}

			} //for relation_entry
		}
		else if( a_data instanceof String )
		{
			qname = (String)a_data;
		}
		else
		{
			throw new ReadException( "Expected string value or object at " + a_element_path );
		}
		// Without a target name the relation is dropped; a link name alone is not enough.
		if( qname == null ) //No target given
		{
			return null;
		}
		else //qname known, but has not been resolved
		{
			// Types 16 and 17 keep the optional link name; the other relation types are built from
			// the target name alone via createRelationValueToAggregatedInstance.
			if( a_relationType == 16 || a_relationType == 17 )
			{
				return new RelationValue( qname, link_qname );
			}
			else
			{
				return RelationValue.createRelationValueToAggregatedInstance( qname );
			}
		}
	}

	/**
	 * Builds a ValueList in array order; each element goes through constructValue with a path such
	 * as attr[2], and a JSON null element is added as a null value.
	 */
	private Value constructValueList( String a_element_path, DataType element_type, Object a_data )
	{
		if( a_data == null )
		{
			return null;
		}
		if( !( a_data instanceof Collection<?> ) )
		{
			throw new ReadException( "Expected array at " + a_element_path );
		}
		ValueList value_list = new ValueList();
		int cnt = -1;
		Iterator<?> it = ((Collection<?>)a_data).iterator();
		while( it.hasNext() )
		{
			cnt++;
			Object element = it.next();
			String hint_path = a_element_path + "[" + cnt + "]";

			Value v = constructValue( hint_path, element_type, element );
			value_list.addValue( v );
		}
		return value_list;
	}

	/**
	 * Expects an array of entry objects such as [{"_key":"a","_value":1}]. Each entry needs a
	 * non-null _key, may omit _value (which is then stored as null), and may hold no other fields.
	 */
	private Value constructValueMap( String a_element_path, DataType key_type, DataType value_type, Object a_data )
	{
		if( a_data == null )
		{
			return null;
		}
		if( !( a_data instanceof Collection<?> ) )
		{
			throw new ReadException( "Expected array at " + a_element_path );
		}
		ValueMap value_map = new ValueMap();
		int cnt = -1;
		Iterator<?> it = ((Collection<?>)a_data).iterator();
		while( it.hasNext() )
		{
			cnt++;
			String hint_path = a_element_path + "[" + cnt + "]";
			Object element = it.next();
			if( !( element instanceof Map<?, ?> ) )
			{
				throw new ReadException( "Expected object at " + hint_path );
			}
			Map<?, ?> element_map_data = (Map<?, ?>)element;
			Value key = null;
			Value value = null;
			for( Map.Entry<?, ?> map_entry : element_map_data.entrySet() )
			{
				String map_entry_key = (String)map_entry.getKey();
				if( map_entry_key.equals( "_key" ) )
				{
					key = constructValue( hint_path + "." + map_entry_key, key_type, map_entry.getValue() );
				}
				else if( map_entry_key.equals( "_value" ) )
				{
					value = constructValue( hint_path + "." + map_entry_key, value_type, map_entry.getValue() );
				}
				else
				{
					throw new ReadException( "Unexpected json-field '" + map_entry_key + "' at " + hint_path );
				}
			}
			// A _key given as JSON null also ends here, because constructValue returns null for
			// it.
			if( key == null )
			{
				throw new ReadException( "Missing json-field '_key' for map entry at " + hint_path );
			}
			value_map.putValue( key, value );
		}
		return value_map;
	}

	/**
	 * Works like the list builder but fills a ValueSet; null elements are added as well.
	 */
	private Value constructValueSet( String a_element_path, DataType element_type, Object a_data )
	{
		if( a_data == null )
		{
			return null;
		}
		if( !( a_data instanceof Collection<?> ) )
		{
			throw new ReadException( "Expected array at " + a_element_path );
		}
		ValueSet value_set = new ValueSet();
		int cnt = -1;
		Iterator<?> it = ((Collection<?>)a_data).iterator();
		while( it.hasNext() )
		{
			cnt++;
			Object element = it.next();
			String hint_path = a_element_path + "[" + cnt + "]";

			Value v = constructValue( hint_path, element_type, element );
			value_set.addValue( v );
		}
		return value_set;
	}

	/**
	 * Any null object throws; a_mandatory only selects which of the two messages is used.
	 */
	private void checkField( Object a_object, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		if( a_mandatory && a_object == null )
		{
			throw new ReadException( "Missing mandatory field \"" + a_field_name + "\" at " + a_element_path );
		}
		if( a_object == null )
		{
			throw new ReadException( "Expected non-null value in field \"" + a_field_name + "\" at " + a_element_path );
		}
	}

	/**
	 * A null or absent field gives null when the field is NULLABLE, and throws otherwise.
	 */
	private Object getField( Map<?, ?> a_map, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		// A mandatory field must be present as a key, but with NULLABLE an explicit JSON null
		// still passes; an absent optional field yields null just like an explicit null.
		if( a_mandatory && !a_map.containsKey( a_field_name ) )
		{
			throw new ReadException( "Missing mandatory field \"" + a_field_name + "\" at " + a_element_path );
		}
		Object field = a_map.get( a_field_name );
		if( field == null && !a_nullable )
		{
			throw new ReadException( "Expected non-null value in field \"" + a_field_name + "\" at " + a_element_path );
		}
		return field;
	}

	/**
	 * Runs checkField first, so null always throws, then requires a Boolean.
	 */
	private Boolean castFieldValueToBoolean( Object a_object, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		checkField( a_object, a_element_path, a_field_name, a_mandatory, a_nullable );
		Boolean field;
		if( !( a_object instanceof Boolean ) )
		{
			throw new ReadException( "Expected value of type 'boolean' in field \"" + a_field_name + "\" at " + a_element_path );
		}
		field = (Boolean)a_object;
		return field;
	}

	/**
	 * Runs checkField first, then requires a Double; a BigDecimal is reported as out of range.
	 */
	private Double castFieldValueToDouble( Object a_object, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		checkField( a_object, a_element_path, a_field_name, a_mandatory, a_nullable );
		Double field;
		if( a_object instanceof BigDecimal )
		{
			throw new ReadException( "Out-of-range error for double value " + a_object + " in field \"" + a_field_name + "\" at " + a_element_path );
		}
		else if( !( a_object instanceof Double ) )
		{
			throw new ReadException( "Expected value of type 'double' in field \"" + a_field_name + "\" at " + a_element_path );
		}
		field = (Double)a_object;
		return field;
	}

	/**
	 * Used for _qname values in relations; null or a non-string throws.
	 */
	private String castFieldValueToString( Object a_object, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		checkField( a_object, a_element_path, a_field_name, a_mandatory, a_nullable );
		String field;
		if( !( a_object instanceof String ) )
		{
			throw new ReadException( "Expected value of type 'string' in field \"" + a_field_name + "\" at " + a_element_path );
		}
		field = (String)a_object;
		return field;
	}

	/**
	 * Used for relation _uid values; null throws and BigInteger gets the out-of-range message.
	 */
	private Long castFieldValueToLong( Object a_object, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		checkField( a_object, a_element_path, a_field_name, a_mandatory, a_nullable );
		Long field;
		if( a_object instanceof BigInteger )
		{
			throw new ReadException( "Out-of-range error for long value " + a_object + " in field \"" + a_field_name + "\" at " + a_element_path );
		}
		else if( !( a_object instanceof Long ) )
		{
			throw new ReadException( "Expected value of type 'long' in field \"" + a_field_name + "\" at " + a_element_path );
		}
		field = (Long)a_object;
		return field;
	}

	/**
	 * A null result fails the instanceof check, so unlike getLongField this never returns null,
	 * even when called with NULLABLE.
	 */
	private String getStringField( Map<?, ?> a_map, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		Object field = getField( a_map, a_element_path, a_field_name, a_mandatory, a_nullable );
		if( !( field instanceof String ) )
		{
			throw new ReadException( "Expected value of type 'string' in field \"" + a_field_name + "\" at " + a_element_path );
		}
		return (String)field;
	}

	/**
	 * A null field passes through unchanged, so OPTIONAL and NULLABLE callers such as the _uid
	 * lookup can receive null; BigInteger is reported as out of range before the type check.
	 */
	private Long getLongField( Map<?, ?> a_map, String a_element_path, String a_field_name, boolean a_mandatory, boolean a_nullable )
	{
		Object field = getField( a_map, a_element_path, a_field_name, a_mandatory, a_nullable );
		if( field instanceof BigInteger )
		{
			throw new ReadException( "Out-of-range error for long value " + field + " in field \"" + a_field_name + "\" at " + a_element_path );
		}
		else if( field != null && !( field instanceof Long ) )
		{
			throw new ReadException( "Expected value of type 'long' in field \"" + a_field_name + "\" at " + a_element_path );
		}
		return (Long)field;
	}

	/**
	 * Prints a JSON tree to standard output in a JSON-like form, dispatching on the same node
	 * types the readers accept; oversized numbers appear as OVERFLOW<...> and unrecognised objects
	 * as UNKNOWN<...>.
	 */
	private void dumpData( Object a_data )
	{
		if( a_data == null )
			System.out.print( "null" );
		else if( a_data instanceof Map<?, ?> )
			dumpObject( (Map<String, Object>)a_data );
		else if( a_data instanceof Collection<?> )
			dumpArray( (Collection<?>)a_data );
		else if( a_data instanceof Boolean )
			dumpBoolean( (Boolean)a_data );
		else if( a_data instanceof String )
			dumpString( (String)a_data );
		else if( a_data instanceof Long )
			dumpLong( (Long)a_data );
		else if( a_data instanceof Double )
			dumpDouble( (Double)a_data );
		else if( a_data instanceof BigInteger )
			dumpBigInteger( (BigInteger)a_data );
		else if( a_data instanceof BigDecimal )
			dumpBigDecimal( (BigDecimal)a_data );
		else
			dumpUnknown( a_data );
	}

	/**
	 * Prints the braces on their own lines and a comma before every entry but the first; names are
	 * written between quotes as they are.
	 */
	private void dumpObject( Map<String, Object> a_data )
	{
		System.out.println( "{" );

		Iterator<?> it = a_data.entrySet().iterator();
		boolean first = true;
		while( it.hasNext() )
		{
			if( first != false )
				first = false;
			else
				System.out.print( "," );

			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();
			String json_name = (String)entry.getKey();
			Object json_value = entry.getValue();

			System.out.print( "\"" );
			System.out.print( json_name );
			System.out.print( "\":" );

			if( json_value == null )
				System.out.print( "null" );
			else
				dumpData( json_value );
		}

		System.out.println( "}" );
	}

	/**
	 * Uses the same layout as dumpObject, with brackets instead of braces.
	 */
	private void dumpArray( Collection<?> a_data )
	{
		System.out.println( "[" );

		Iterator<?> it = a_data.iterator();
		boolean first = true;
		while( it.hasNext() )
		{
			if( first != false )
				first = false;
			else
				System.out.print( "," );

			Object element = it.next();
			if( element == null )
				System.out.print( "null" );
			else
				dumpData( element );
		}

		System.out.println( "]" );
	}

	private void dumpBoolean( Boolean a_data )
	{
		System.out.print( a_data.toString() );
	}

	/**
	 * The text is written between quotes as it is.
	 */
	private void dumpString( String a_data )
	{
		System.out.print( "\"" );
		System.out.print( a_data );
		System.out.print( "\"" );
	}

	private void dumpLong( Long a_data )
	{
		System.out.print( a_data.toString() );
	}

	private void dumpDouble( Double a_data )
	{
		System.out.print( a_data.toString() );
	}

	/**
	 * Marks BigInteger values, which the reading methods reject as out of range.
	 */
	private void dumpBigInteger( BigInteger a_data )
	{
		System.out.print( "OVERFLOW<" );
		System.out.print( a_data.toString() );
		System.out.print( ">" );
	}

	/**
	 * Marks BigDecimal values, which the reading methods reject as out of range.
	 */
	private void dumpBigDecimal( BigDecimal a_data )
	{
		System.out.print( "OVERFLOW<" );
		System.out.print( a_data.toString() );
		System.out.print( ">" );
	}

	private void dumpUnknown( Object a_data )
	{
		System.out.print( "UNKNOWN<" );
		System.out.print( a_data.toString() );
		System.out.print( ">" );
	}

}
