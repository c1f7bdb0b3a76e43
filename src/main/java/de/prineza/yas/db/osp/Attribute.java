/*
 * Mirrors a model attribute inside a schema. The constructor copies the model's persistence mode
 * and registers the pair with the schema of the owning class. The overridden hooks
 * createSchemaItemRelations and initItemTreeDataTypes then resolve the value generator and build
 * the data type. After that the attribute answers load and save flags and passes value creation to
 * its data type. It also keeps a lazily created set of triggers that are fired per instance, and a
 * data footprint that grows and shrinks by deltas.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.ValueExpression;

import java.util.HashSet;
import java.util.Set;

public
class Attribute

extends SchemaItemImplBase
implements SchemaItemOwner {

	/* ---------- CONSTRUCTION ---------- */

	public
	Attribute(
		Class								in_class,
		de.prineza.yas.db.im.Attribute	in_model_attribute
		) {

		super();

		// m_class must be set before the registration below, because getSchema() reads the schema
		// through the owning class; with a null class it returns null and that call would
		// dereference null.
		m_class				= in_class;
		m_model_attribute	= in_model_attribute;

		m_persistence_mode	= in_model_attribute.getPersistenceMode();

		// Registers this item as the counterpart of the model attribute, so that
		// findCorrespondingSchemaItem can later map the model item to it.
		this.getSchema().addCorrespondingItems( in_model_attribute, this );
		}

	@Override
	protected
	void
	createSchemaItemRelations() {

		de.prineza.yas.db.im.ValueGenerator
			model_generator = m_model_attribute.getValueGenerator();

		// Translates the model generator into its schema-side counterpart, which must already be
		// registered with the schema; the cast means the registered item has to implement
		// ValueGenerator.
		m_value_generator
			= (ValueGenerator)
			   getSchema().findCorrespondingSchemaItem(
			   	model_generator
				);
		}

	@Override
	protected
	void
	initItemTreeDataTypes() {

		// m_type stays null until this hook has run, so getType and createAssignableValue depend
		// on it having run first.
		m_type
			= DataTypeFactory.createType(
				  this.getSchema(),
				  m_model_attribute.getType()
				  );
		 }

	@Override
	protected
	void
	createTriggers() {

		// Nothing here: triggers are added through addTrigger().
		}

	@Override
	protected
	void
	createValueGeneratorProxies() {

		// Nothing here: no embedded proxy instances.
		}


	/* ---------- MODEL ACCESS ---------- */

	public
	de.prineza.yas.db.im.Attribute
	getModelAttribute() {

		return m_model_attribute;
		}

	@Override
	public
	int
	getItemType() {

		return 7;
		}

	@Override
	public
	String
	getDisplayedName() {

		return m_model_attribute.getDisplayedName();
		}

	@Override
	public
	String
	getName() {

		return m_model_attribute.getLocalName();
		}

	@Override
	public
	String
	getFullName() {

		return m_model_attribute.getFullName();
		}

	/**
	 * Example: a persistence mode of 2 makes canLoad false and canSave true; a mode of 3 makes
	 * both true.
	 */
	public
	boolean
	canLoad() {

		// bit 1 of the persistence mode: loadable
		return ( ( m_persistence_mode & 1 )
				 != 0
				 );
		}

	public
	boolean
	canSave() {

		// bit 2 of the persistence mode: savable
		return ( ( m_persistence_mode & 2 )
				 != 0
				 );
	}

	public
	boolean
	isReadonly() {

		return m_model_attribute.isReadonly();
		}

	public
	boolean
	hasValueGenerator() {

		// Asks the model rather than m_value_generator, so the answer is available even before
		// createSchemaItemRelations has resolved the generator.
		return (m_model_attribute.getValueGenerator() != null);
		}

	public
	ValueGenerator
	getValueGenerator() {

		return m_value_generator;
		}

	@Override
	public
	Schema
	getSchema() {

		if ( m_class == null ) {

			return null;
			}

		return m_class.getSchema();
		}

	@Override
	public
	SchemaItem
	getOwner() {

		return m_class;
		}

	/* ---------- SCHEMA ITEM COLLECTION ---------- */

	@Override
	public
	Iterable< SchemaItem >
	getOrderedOwnedSchemaItems() {

		// This object does not own any other schema items.
		return null;
	}



	/* ---------- GARBAGE COLLECTION ---------- */

	@Override
	public
	void
	purgeOfAllInstanceData() {

		// Nothing here: we hold no instance objects.
		}

	/* ---------- ATTRIBUTE INTERFACE ---------- */

	//
	// Getting the type.
	//
	public
	DataType
	getType() {

		return m_type;
		}

	public
	Value
	createAssignableValue(
		Instance	in_holding_instance,
		Value		in_source_value,
		boolean		in_force_copy
		) {

		return
			m_type.createAssignableValue(
				in_holding_instance,
				in_source_value,
				in_force_copy
				);
		}


	//
	// Setting triggers
	//
	public
	void
	addTrigger(
		ValueExpression	in_value_expression
		) {

		// The set is created on the first addTrigger call, so an attribute without triggers holds
		// none and fireTriggers returns at once.
		if ( m_trigger_set == null ) {

			m_trigger_set = new HashSet< Trigger >();
			}

		m_trigger_set.add(
			new Trigger( in_value_expression )
			);
		}

	void
	fireTriggers(
		Instance	in_affected_instance
		) {

		if ( m_trigger_set == null ) {

			return;
			}

		// HashSet iteration order is unspecified, so triggers fire in no guaranteed order.
		for ( Trigger trigger : m_trigger_set ) {

			trigger.fire( in_affected_instance );
			}
		}

	//
	// Footprint management.
	//
	public
	DataFootprint
	getFootprint() {

		return m_footprint;
		}

	protected
	void
	addToFootprint(
		DataFootprint	in_footprint_delta
		) {

		// m_footprint exists from construction on, so deltas can be applied at any time; it holds
		// running totals, not a recomputed value.
		m_footprint.add( in_footprint_delta );
		}

	protected
	void
	subtractFromFootprint(
		DataFootprint	in_footprint_delta
		) {

		m_footprint.subtract( in_footprint_delta );
		}

	@Override
	public
	String
	toString() {

		StringBuilder	result	= new StringBuilder();

		result.append( "Attribute[" );
		// For a class named Order and an attribute named total this yields
		// Attribute[Order::total]; m_class must not be null here.
		result.append( m_class.getName() );
		result.append( "::" );
		result.append( this.getName() );
		result.append( "]" );

		return result.toString();
	}

	/* ---------- DATA VARIABLES ---------- */

	private Class								m_class							= null;
	private de.prineza.yas.db.im.Attribute	m_model_attribute				= null;
	private DataType							m_type							= null;

	private byte								m_persistence_mode				= (byte) 0;

	private ValueGenerator						m_value_generator				= null;

	private Set< Trigger >						m_trigger_set					= null;

	private DataFootprint						m_footprint						= new DataFootprint();
}
