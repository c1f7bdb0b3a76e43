/*
 * Fills an ObjectSpace with random test data for its schema in two walks over the same namespace
 * and class tree. The first walk creates the requested number of instances per concrete class,
 * fills their scalars, strings, lists, sets, maps and owned parts, and records each class's
 * instances in m_instance_vector_map. The second walk sets link attributes (codes 16 and 17) to
 * random existing instances of the target class and fills any link instance they carry. All steps
 * share one Random, the null frequency and a value counter that aborts the run past 10000 values.
 */
package de.prineza.yas.db.osp.testdatagen;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.db.osp.BooleanType;
import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.Class;
import de.prineza.yas.db.osp.DataType;
import de.prineza.yas.db.osp.EnumerationType;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.FloatType;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerType;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.ListType;
import de.prineza.yas.db.osp.MapType;
import de.prineza.yas.db.osp.Namespace;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.RelationType;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.SetType;
import de.prineza.yas.db.osp.StringType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.db.osp.ValueSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class TestDataGenerator
{
	/**
	 * Caps the values created in one createTestData call, nested elements and redrawn keys
	 * included; createNonRelationalValue throws on the first value past it.
	 */
	private static final int s_global_value_limit = 10000;
	/**
	 * Number of repeated map keys or set elements tolerated, in total per collection, before that
	 * collection stops growing below its planned size.
	 */
	private static final int s_collision_limit = 10;
	/**
	 * Default maximum list and set size when the type gives none, and the fixed maximum size of
	 * every map.
	 */
	private static final int s_list_size_limit = 20;
	private static final int s_map_size_limit = 20;
	private static final int s_set_size_limit = 20;
	/**
	 * Starting depth for collections: each list, set or map passes one less to its elements and
	 * returns null at 0, so collections nest at most three deep.
	 */
	private static final int s_nesting_limit = 3;
	/**
	 * A nullable part is always left null once the owner chain holds more than this many
	 * instances.
	 */
	private static final int s_max_owner_count = 5;
	/**
	 * Default maximum length of an unformatted string whose type gives a maximum of 0.
	 */
	private static final int s_unformatted_string_length_limit = 50;
	
	
	private ObjectSpace m_object_space;
	private Schema m_schema;
	private int m_number_of_instances_per_concrete_class;
	/**
	 * 0 turns random nulls off; n above 0 gives each nullable value a chance of 1 in n. Strings
	 * use their own fixed chance instead.
	 */
	private int m_about_every_nth_value_is_null;
	/**
	 * Reset at the start of each createTestData call, so the limit applies per run.
	 */
	private int m_global_value_count = 0;
	private Random m_random = new Random();
	/**
	 * Filled by the instance pass and read by the link pass; parts and link instances are not
	 * added here.
	 */
	private Map<Class, Vector<Instance>> m_instance_vector_map = new HashMap<Class, Vector<Instance>>();
	
	
	/**
	 * Instances must all exist before links are made, since each link target is drawn from the
	 * instances already present; a negative null frequency is treated as 0.
	 */
	public void createTestData(ObjectSpace object_space, int number_of_instances_per_concrete_class, int about_every_nth_value_is_null) {
		m_object_space = object_space;
		m_schema = m_object_space.getSchema();
		m_number_of_instances_per_concrete_class = number_of_instances_per_concrete_class;
		m_about_every_nth_value_is_null = (about_every_nth_value_is_null >= 0)? about_every_nth_value_is_null : 0;
		m_global_value_count = 0;
		
		createTestDataInstances();
		createTestDataInstanceLinks();
		createTestDataMisc();
		
	}
	
	
	
	
	// create instances:
	
	private void createTestDataInstances() {
		// Walks top-level items in the schema's own order; item types other than namespace and
		// class are skipped.
		for (SchemaItem schema_item : m_schema.getOrderedOwnedSchemaItems()) {
			switch (schema_item.getItemType()) {
				case 2: // namespace
					createTestDataInstances((Namespace) schema_item);
					break;
				case 3: // class
					createTestDataInstances((Class) schema_item);
					break;
			}
		}
	}
	/**
	 * Same dispatch as the top level, recursing into nested namespaces to any depth.
	 */
	private void createTestDataInstances(Namespace namespace) {
		for (SchemaItem schema_item : namespace.getOrderedOwnedSchemaItems()) {
			switch (schema_item.getItemType()) {
				case 2: // namespace
					createTestDataInstances((Namespace) schema_item);
					break;
				case 3: // class
					createTestDataInstances((Class) schema_item);
					break;
			}
		}
	}
	private void createTestDataInstances(Class clazz) {
		if (clazz.isAbstract()) { return; } // only create data for concrete types
		
		Vector<Instance> instances = new Vector<Instance>();
		Instance last_instance = null;
		Instance instance;
		
		// Registered before filling and even for a count of 0, so the link pass finds a vector for
		// every concrete class the walk reaches.
		m_instance_vector_map.put(clazz, instances);
		
		for (int i = 0; i < m_number_of_instances_per_concrete_class; ++i) {
			instance = createTestDataInstance(clazz, last_instance, i);
			instances.add(instance);
			last_instance = instance;
		}
	}
	private Instance createTestDataInstance(Class clazz, Instance last_instance, int index) {
		// Only non-relational attributes are filled here; link attributes wait for the second
		// pass.
		Instance instance = clazz.createInstance();
		
		createNonRelationalValues(clazz, last_instance, instance, index);
		return instance;
	}
	private void createNonRelationalValues(Class clazz, Instance last_instance, Instance instance, int index) {
		for (Attribute attribute : clazz.getAttributes()) {
			DataType type = attribute.getType();
			if (type == null) { continue; }
			
			
			// Each attribute starts at the full nesting depth; a null result leaves the attribute
			// unset rather than storing a null value.
			Value value = createNonRelationalValue(instance, type, s_nesting_limit);
			if (value != null) {
				instance.setValue(attribute.getName(), value);
			}
		}
	}
	private Value createNonRelationalValue(Instance instance, DataType type, int nesting_level) {
		// Counted before dispatch, so values that come out null, rejected map keys and repeated
		// set elements all count toward the limit.
		++m_global_value_count;
		if (m_global_value_count > s_global_value_limit) { throw new RuntimeException("Test data generation was aborted (value limit is: "+s_global_value_limit+"). See user manual for further information."); }
		// The casts tie codes 1 and 3 to 6 to the scalar generators and 36 to 38 to the
		// collections; codes 2, 16, 17 and unknown codes give no value here.
		switch (type.getType()) {
			case 1:
				return createBooleanValue((BooleanType) type);
			case 2:
				return null;
			case 3:
				return createEnumerationValue((EnumerationType) type);
			case 4:
				return createFloatValue((FloatType) type);
			case 5:
				return createIntegerValue((IntegerType) type);
			case 6:
				return createStringValue((StringType) type);
			
			case 36:
				return createValueList(instance, (ListType) type, nesting_level);
			case 37:
				return createValueSet(instance, (SetType) type, nesting_level);
			case 38:
				return createValueMap(instance, (MapType) type, nesting_level);
			
			// parts are created together with their owner:
			case 18:
			case 19:
				return createPartInstance(instance, (RelationType) type);
				
			// links to other instances are created in a second pass:
			case 16:
			case 17:
				return null;
			default:
				return null;
		}
	}
	
	private RelationValue createPartInstance(Instance owner, RelationType type) {
		Class clazz;
		Instance part;
		
		// should the part be null?
		if (type.isNullable()) {
			// The count includes the owner itself: a top-level owner gives 1, an owner that is a
			// part of a part gives 3; beyond 5, nullable parts stop nesting deeper.
			int owner_count = 0;
			Instance next_owner = owner;
			do {
				++owner_count;
				next_owner = next_owner.getOwner();
			} while (next_owner != null);

			if ((owner_count > s_max_owner_count) || ((m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0))) {
				// The no-argument RelationValue is the form used for a null relation here and in
				// createRelationValue, and createLinkInstance detects it through isNull.
				return new RelationValue();
			}
		}
		
		clazz = type.getTargetClass();
		// The part is created under its owner and filled through createNonRelationalValues, so its
		// own parts recurse through this method again; it is not added to m_instance_vector_map.
		part = clazz.createInstance(owner);
		createNonRelationalValues(clazz, null, part, -1);
		return RelationValue.createRelationValueToAggregatedInstance(part);
	}
	
	
	
	private BooleanValue createBooleanValue(BooleanType type) {
		// With n = 4, nextInt(4) is 0 about one time in four; with n = 0 the test stops before
		// nextInt, which would throw on a bound of 0.
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			return new BooleanValue();
		} else {
			return new BooleanValue(m_random.nextBoolean());
		}
	}
	private EnumerationValue createEnumerationValue(EnumerationType type) {
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			return new EnumerationValue();
		} else {
			int count, index;
			String value;
			
			count = type.getEnumerationValueCount();
			// An enumeration with no literals gives no value; otherwise each literal index from 0
			// to count - 1 is equally likely.
			if (count <= 0) { return null; }
			
			index = m_random.nextInt(count);
			value = type.getEnumerationLiteral(index);
			return new EnumerationValue(value);
		}
		
	}
	private FloatValue createFloatValue(FloatType type) {
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			return new FloatValue();
		} else {
			double min_value, max_value, value;
			int int_min_value, int_max_value;
			long int_range;
			
			// Double.MIN_VALUE is the smallest positive double, so a missing minimum scales to 0
			// below; a missing maximum is clamped to Integer.MAX_VALUE.
			min_value = (type.getMinValue() != null)? type.getMinValue() : Double.MIN_VALUE;
			max_value = (type.getMaxValue() != null)? type.getMaxValue() : Double.MAX_VALUE;
			// 2.1474836E07 times 100 is just under Integer.MAX_VALUE: bounds past it are clamped
			// to the int extremes, and a range lying wholly beyond it gives no value.
			if (min_value > 2.1474836E07) { return null; } // double based!
			if (max_value < -2.1474836E07) { return null; } // double based!
			
			// Bounds become whole hundredths, truncated toward zero, so results step by 0.01.
			int_min_value = (min_value < -2.1474836E07)? Integer.MIN_VALUE : (int) (min_value * 100); // integer based!
			int_max_value = (max_value > 2.1474836E07)? Integer.MAX_VALUE : (int) (max_value * 100); // integer based!
			
			// Example: min 0.5 and max 1.25 scale to 50 and 125, giving a range of 75 and a result
			// of 50..125 times 0.01. The subtraction is done in long, since limits clamped to the int
			// extremes would overflow an int.
			int_range = (long) int_max_value - int_min_value;
			
			// nextDouble is below 1, so multiplying by range + 1 and truncating gives an offset
			// from 0 to range, both ends included.
			value = int_min_value + (long) (m_random.nextDouble() * (int_range + 1)); // integer based!
			return new FloatValue(value * 0.01); // integer based!
		}
	}
	private IntegerValue createIntegerValue(IntegerType type) {
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			return new IntegerValue();
		} else {
			long min_value, max_value, range, value;
			
			// Missing bounds start at the long extremes and are clamped to about plus or minus
			// 2^30, so range + 1 is at most 2147483646 and fits the int that nextInt needs.
			min_value = (type.getMinValue() != null)? type.getMinValue() : Long.MIN_VALUE;
			max_value = (type.getMaxValue() != null)? type.getMaxValue() : Long.MAX_VALUE;
			
			if (min_value < -1073741823L) { min_value = -1073741823L; }
			if (max_value >  1073741822L) { max_value =  1073741822L; }
			
			range = max_value - min_value;
			
			// Example: min 1 and max 6 give range 5 and nextInt(6) from 0 to 5, so values 1 to 6.
			value = min_value + m_random.nextInt( (int) range + 1);
			return new IntegerValue(value);
		}
	}
	private StringValue createStringValue(StringType type) {
		// Strings ignore the configured frequency: a nullable string is null when nextInt(3) is 2,
		// about one time in three.
		if (type.isNullable() && (m_random.nextInt(3) == 2)) {
			return new StringValue();
		}
		else if (type.isMultiline()) {
			return createMultilineStringValue(type);
		} else if ((type.getFormat() == null) || type.getFormat().isEmpty()) {
			return createUnformattedStringValue(type);
		} else {
			return createFormattedStringValue(type);
		}
	}
	private StringValue createMultilineStringValue(StringType type) {
		StringBuilder builder = new StringBuilder();
		int min_length = type.getMinLength();
		int max_length = type.getMaxLength();
		int max_lines = type.getMaxLines();
		int max_columns = type.getMaxColumns();
		int word_length_limit = 10;
		
		
		// Zero settings fall back to 10 lines of 60 columns, and a zero length to lines * (columns
		// + 1), 610 here, leaving room for each line break.
		if (max_lines == 0) { max_lines = 10; }
		if (max_columns == 0) { max_columns = 60; }
		if (max_length == 0) { max_length = (max_lines * (max_columns + 1)); }
		// Words stay shorter than a line, so a single word always fits a full-width line.
		if (word_length_limit >= max_columns) { word_length_limit = max_columns - 1; }
		
		// Between 0 and max_lines lines are planned and each line break uses one; max_length is
		// never reduced, so it only ends the loop when not positive and caps the first line of
		// each sentence.
		int lines_left = m_random.nextInt(max_lines+1);
		
		while ((lines_left > 0) && (max_length > 0)) {
			
			// words_left drops only at a line break, so a sentence spans 1 to 6 lines; a plan of 1
			// gets a random width below max_columns.
			int words_left = 1 + m_random.nextInt(6);
			int columns_left = max_columns;
			
			if (words_left == 1) {
				columns_left = m_random.nextInt(max_columns);
			}
			if (columns_left >= max_length) {
				columns_left = max_length - 1;
			}
			
			String word;
			boolean first_word = true;
			boolean next_word_starts_sentence = true;
			while ((words_left > 0) && (lines_left > 0)) {
				word = createWord(word_length_limit, next_word_starts_sentence);
				next_word_starts_sentence = false;
				// A word after the first needs one extra column for its leading space; a word that
				// does not fit opens the next line instead.
				if (columns_left >= (word.length() + ((!first_word)? 1 : 0))) {
					columns_left = (columns_left - word.length() - ((!first_word)? 1 : 0));
					if (!first_word) {
						builder.append(' ');
					} else {
						first_word = false;
					}
					builder.append(word);	
				} else {
					// append a line break
					builder.append('\n');
					--words_left;
					--lines_left;
					columns_left = max_columns;
					if (words_left == 1) {
						columns_left = m_random.nextInt(max_columns);
					}
					builder.append(word);
					// columns_left can go below zero when the word exceeds a short random width,
					// and the next word then breaks the line at once.
					columns_left -= word.length();
				}
			}
			// The period ends the sentence, and up to two breaks follow while lines remain,
			// leaving a blank line between sentences.
			builder.append('.');
			--columns_left;
			
			if (lines_left > 0) {
				// append a line break
				builder.append("\n");
				--words_left;
				--lines_left;
			}
			if (lines_left > 0) {
				// append a line break
				builder.append("\n");
				--words_left;
				--lines_left;
			}
		}
		
		return new StringValue(builder.toString());
	}
	private String createWord(int word_length_limit, boolean upper_case) {
		int length, temp, code;
		StringBuilder builder = new StringBuilder();
		
		// Length runs from 1 to word_length_limit, e.g. 1 to 10 letters; only the first letter can
		// be upper case.
		length = 1 + m_random.nextInt(word_length_limit);
		while (length > 0) {
			temp = m_random.nextInt(26);
			code = ((upper_case)? 'A' : 'a') + temp;
			upper_case = false;
			builder.append( Character.toString( (char) code ) );
			--length; 
		}
		
		return builder.toString();
	}
	private StringValue createUnformattedStringValue(StringType type) {
		StringBuilder builder = new StringBuilder();
		boolean upper_case = true;
		int length, temp, code;
		int min_length = type.getMinLength();
		int max_length = type.getMaxLength();
		
		// A zero maximum means 50, and a maximum below the minimum is raised to it: min 3 and max
		// 0 give 3 to 50 characters.
		if (max_length == 0) { max_length = s_unformatted_string_length_limit; }
		if (max_length < min_length) { max_length = min_length; }
		
		length = min_length + m_random.nextInt(max_length - min_length + 1);
		while (length > 0) {
			temp = m_random.nextInt(26);
			
			// upper_case starts true, so the string opens with a capital letter.
			code = ((upper_case)? 'A' : 'a') + temp;
			builder.append( Character.toString( (char) code ) );
			--length;
			// Once the length is spent no space is drawn, so the count never drops below zero.
			if (length <= 0) { break; }
			// After a letter, one draw in five starts a new word: a space, then a capital letter.
			upper_case = (m_random.nextInt(5) == 0);
			if (upper_case) {
				builder.append(' ');
				// The space counts toward the length as well.
				--length;
			}
		}
		
		return new StringValue(builder.toString());
	}
	private StringValue createFormattedStringValue(StringType type) {
		
		// TODO: To be implemented for phone numbers, zip codes, first names, last names, cities, streets, etc
		
		return null;
	}
	
	private ValueList createValueList(Instance instance, ListType type, int nesting_level) {
		DataType list_element_type;
		Value element_value;
		
		if (nesting_level > 0) {
			--nesting_level;
		} else if (nesting_level == 0) {
			return null;
		}
		
		list_element_type = type.getElementType();
		if (list_element_type == null) { return null; }
			
		ValueList list = new ValueList();
		
		// should the list be null?
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			list.setNull();
			return list;
		}
		
		int min_size, max_size, size;
		
		min_size = type.getMinSize();
		max_size = type.getMaxSize();
		
		// A maximum below 1 means 20; a minimum above the maximum drops to 0, so min 25 with no
		// maximum gives 0 to 20 elements.
		if (max_size < 1) { max_size = s_list_size_limit; }
		if ((min_size > max_size) && (max_size > 0)) { min_size = 0; }
		
		// determine size to be created:
		size = min_size + m_random.nextInt(max_size - min_size + 1);
		
		for (int i = 0; i < size; ++i) {
			// Elements come from the same dispatcher one level deeper, and each result is added as
			// returned.
			element_value = createNonRelationalValue(instance, list_element_type, nesting_level);
			list.addValue(element_value);
		}
		
		return list;
	}
	private ValueMap createValueMap(Instance instance, MapType type, int nesting_level) {
		DataType map_key_type, map_value_type;
		Value key_value, value;
		int size;
		
		if (nesting_level > 0) {
			--nesting_level;
		} else if (nesting_level == 0) {
			return null;
		}
		
		map_key_type = type.getKeyType();
		map_value_type = type.getValueType();
		if ((map_key_type == null) || (map_value_type == null)) { return null; }
		ValueMap map = new ValueMap();
		
		// should the map be null?
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			map.setNull();
			return map;
		}
		
		// determine size to be created:
		size = m_random.nextInt(s_list_size_limit+1);
		
		// collisions is shared by all keys of one map: with a boolean key type at most two keys
		// exist, and draws continue until the collisions exceed 10 in total.
		for (int i = 0, collisions = 0; i < size; ) {
			key_value = createNonRelationalValue(instance, map_key_type, nesting_level);
			// Duplicate and null keys (which a data file cannot hold) are redrawn; after more than
			// 10 collisions in total, the map is kept smaller than planned.
			if (key_value == null || key_value.isNull() || map.containsKey(key_value)) {
				++collisions;
				if (collisions > s_collision_limit) {
					break;
				}
				continue;
			}
			// A value is drawn only for an accepted key, so rejected keys cost no value draws.
			value = createNonRelationalValue(instance, map_value_type, nesting_level);
			map.putValue(key_value, value);
			++i;
		}
		
		return map;
	}
	private ValueSet createValueSet(Instance instance, SetType type, int nesting_level) {
		DataType set_element_type;
		Value set_element_value;
		int size;
		
		if (nesting_level > 0) {
			--nesting_level;
		} else if (nesting_level == 0) {
			return null;
		}
		
		set_element_type = type.getElementType();
		if (set_element_type == null) { return null; }
		ValueSet set = new ValueSet();
		
		// should the set be null?
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			// As with lists, a chosen null is a set object marked null, not a missing value.
			set.setNull();
			return set;
		}
		
		int min_size, max_size;
		
		min_size = type.getMinSize();
		max_size = type.getMaxSize();
		
		// Sizing matches createValueList, including the 0 to 20 default.
		if (max_size < 1) { max_size = s_list_size_limit; }
		if ((min_size > max_size) && (max_size > 0)) { min_size = 0; }
		
		// determine size to be created:
		size = min_size + m_random.nextInt(max_size - min_size + 1);

		
		// With an enumeration of 3 literals and a planned size of 10, the set ends with 3 elements
		// once more than 10 repeats have been drawn.
		for (int i = 0, collisions = 0; i < size; ) {
			set_element_value = createNonRelationalValue(instance, set_element_type, nesting_level);
			if (set.containsValue(set_element_value)) {
				++collisions;
				if (collisions > s_collision_limit) {
					break;
				}
				continue;
			}
			set.addValue(set_element_value);
			++i;
		}
		
		return set;
	}
	
	
	// create links between instances:
	
	private void createTestDataInstanceLinks() {
		// Walks the same schema tree in the same order as the instance pass.
		for (SchemaItem schema_item : m_schema.getOrderedOwnedSchemaItems()) {
			switch (schema_item.getItemType()) {
				case 2: // namespace
					createTestDataInstanceLinks((Namespace) schema_item);
					break;
				case 3: // class
					createTestDataInstanceLinks((Class) schema_item);
					break;
			}
		}
	}
	private void createTestDataInstanceLinks(Namespace namespace) {
		for (SchemaItem schema_item : namespace.getOrderedOwnedSchemaItems()) {
			switch (schema_item.getItemType()) {
				case 2: // namespace
					createTestDataInstanceLinks((Namespace) schema_item);
					break;
				case 3: // class
					createTestDataInstanceLinks((Class) schema_item);
					break;
			}
		}
	}
	private void createTestDataInstanceLinks(Class clazz) {
		if (clazz.isAbstract()) { return; } // only create links for concrete types
		
		// The instance pass has put a vector in the map for every concrete ordinary class.
		Vector<Instance> instances = m_instance_vector_map.get(clazz);
		Instance last_instance = null;
		Instance instance;
		
		// Each instance of the class gets its link attributes in list order.
		for (int i = 0; i < instances.size(); ++i) {
			instance = instances.get(i);
			createRelationalValues(clazz, last_instance, instance, i);
			last_instance = instance;
		}
	}
	
	private void createRelationalValues(Class clazz, Instance last_instance, Instance instance, int index) {
		for (Attribute attribute : clazz.getAttributes()) {
			DataType type = attribute.getType();
			if (type == null) { continue; }
			
			RelationValue relation_value = null;
			
			// Only link attributes are handled here; parts were already filled together with their
			// owner.
			switch (type.getType()) {
				case 16:
				case 17:
					relation_value = createRelationValue((RelationType) type);
					if (relation_value != null) {
						instance.setValue(attribute.getName(), relation_value);
					}
					// createLinkInstance reads the relation back from the instance, so it must run
					// after setValue.
					createLinkInstance(instance, attribute);
			}
		}
	}
	private RelationValue createRelationValue(RelationType type) {
		
		// should the link be null?
		if (type.isNullable() && (m_about_every_nth_value_is_null > 0) && (m_random.nextInt(m_about_every_nth_value_is_null) == 0)) {
			return new RelationValue();
		}


		// Targets are drawn uniformly from getInstances(true) of the target class, copied into a
		// Vector for indexed access; with no candidates the attribute is left unset.
		Class targetClass = type.getTargetClass();
		type.getTargetAttribute();
		type.getLinkClass();
		Instance target_instance = null;
		Vector<Instance> instances = new Vector<Instance>();
		
		for (Instance instance : targetClass.getInstances(true)) {
			instances.add(instance);
		}
		
		
		if (instances.isEmpty()) { return null; }
		target_instance = instances.get(m_random.nextInt(instances.size()));
		return new RelationValue(target_instance);
		
	}
	private void createLinkInstance(Instance instance, Attribute attribute) {
		Class linkClass = ((RelationType) attribute.getType()).getLinkClass();
		// Only relations whose type has a link class carry extra data to fill.
		if (linkClass == null) { return; }
		
		RelationValue relation = (RelationValue) instance.getValue(attribute.getName());
		Instance link_instance;
		
		
		if (relation.isNull()) { return; }
		// A null relation or one without a link instance is left as is; otherwise the link
		// instance gets values like an ordinary instance, links included, which may recurse into
		// further link classes.
		link_instance = relation.getLinkInstance();
		if (link_instance == null) { return; }
		
		createNonRelationalValues(linkClass, null, link_instance, -1);
		createRelationalValues(linkClass, null, link_instance, -1);
	}
	
	
	
	private void createTestDataMisc() {
		
		// TODO: To be implemented!
		
	}
	

}
