package de.prineza.yas.db.osp;

/**
 * Base for value generators owned by a schema item: it owns nothing, adds no relations, types,
 * triggers or proxies, and takes its names from the model value generator.
 */
public abstract
class AbstractValueGenerator
extends SchemaItemImplBase
implements ValueGenerator {

	/* ---------- CONSTRUCTION ---------- */

	public
	AbstractValueGenerator(
		SchemaItem								in_owner,
		de.prineza.yas.db.im.ValueGenerator	in_model_value_generator_base
		) {

		super();

		m_owner								= in_owner;
		m_model_value_generator_base		= in_model_value_generator_base;
	}

	@Override
	protected
	void
	createSchemaItemRelations() {

		// Nothing here.
	}

	@Override
	protected
	void
	initItemTreeDataTypes() {

		// Nothing here.
	}

	@Override
	protected
	void
	createTriggers() {

		// Nothing here.
	}

	@Override
	protected
	void
	createValueGeneratorProxies() {

		// Nothing here: no embedded proxy instances.
	}


	/* ---------- MODEL ACCESS ---------- */

	@Override
	public
	de.prineza.yas.db.im.ValueGenerator
	getModelValueGeneratorBase() {

		return m_model_value_generator_base;
		}

	@Override
	public
	String
	getDisplayedName() {

		// A value generator has no displayed name of its own, so callers must accept null here.
		return null;
		}

	@Override
	public
	String
	getName() {

		// Throws if the model value generator was null at construction; nothing checks it.
		return m_model_value_generator_base.getLocalName();
		}

	@Override
	public
	String
	getFullName() {

		return m_model_value_generator_base.getFullName();
		}

	@Override
	public
	Schema
	getSchema() {

		// A generator without an owner belongs to no schema, so null is returned instead of
		// failing.
		if ( m_owner == null ) {

			return null;
			}

		return m_owner.getSchema();
		}

	@Override
	public
	SchemaItem
	getOwner() {

		return m_owner;
		}


	/* ---------- SCHEMA ITEM COLLECTION ---------- */

	public
	Iterable< SchemaItem >
	getOrderedOwnedSchemaItems() {

		// This value generator does not own any other schema items.
		return null;
	}


	/* ---------- GARBAGE COLLECTION ---------- */

	@Override
	public
	void
	purgeOfAllInstanceData() {

		// no object local instance data.
		}

	/* ---------- DATA VARIABLES ---------- */

	private SchemaItem				m_owner							= null;
	private de.prineza.yas.db.im.ValueGenerator	m_model_value_generator_base	= null;
}
