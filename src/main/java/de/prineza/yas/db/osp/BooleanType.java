package de.prineza.yas.db.osp;

/**
 * Boolean data type; values of type code 1 are valid, and null is valid only when the type is
 * nullable.
 */
public
class BooleanType

implements DataType {


	/* ---------- CONSTANTS ---------- */

	public static final byte	PROPERTY_MIN		= 1;
	public static final byte	PROPERTY_NULLABLE	= 1;
	public static final byte	PROPERTY_MAX		= 1;

	/* ---------- CONSTRUCTION ---------- */

	public
	BooleanType(
		boolean	in_nullable
		) {

		super();

		m_nullable = in_nullable;
		}

	@Override
	public
	int
	getType() {

		// boolean value type
		return 1;
		}

	@Override
	public
	boolean
	requiresRehashing() {

		return false;
		}

	@Override
	public
	boolean
	isNullable() {

		return m_nullable;
		}


	/* ---------- METADATA ---------- */

	@Override
	public
	boolean
	isValueWellformed(
		Value	in_value
		) {

		return (in_value.getType() == 1);
		}

	@Override
	public
	boolean
	isValueValid(
		Value	in_value
		) {

		if ( ! this.isValueWellformed( in_value ) ) {

			return false;
			}

		// The cast holds because the well-formed check confirmed type code 1.
		return this.isValueValid( (BooleanValue) in_value );
		}

	public
	boolean
	isValueValid(
		BooleanValue	in_value
		) {

		// A Java null and an explicit null value are treated alike.
		if ( (in_value == null )
			 || in_value.m_is_null
			 ) {

			if ( ! m_nullable ) {

				return false;
				}
			}

		return true;
		}

	/* ---------- VALUE LIFE CYCLE MANAGEMENT ---------- */

	@Override
	public
	Value
	createAssignableValue(
		Instance	in_holding_instance,
		Value		in_source_value,		// null allowed
		boolean		in_force_copy
		) {

		BooleanValue result = null;

		if ( in_source_value != null ) {

			// check type compatibility
			if ( in_source_value.getType() != 1 ) {

				throw new ValueTypeError(
							  in_source_value,
							  "Value of wrong type: " + in_source_value.getType() + ". Boolean value expected."
							  );
				}

			// Immutable values can be shared, since no holder can alter them; otherwise the holder
			// gets its own mutable copy.
			if ( ( in_source_value.isImmutable() ) &&
				 ( ! in_force_copy )
				 ) {

				// there is no need to copy immutable data
				// when passing into locations with the identical data type.
				result = (BooleanValue) in_source_value;
				}
			else {

				// We need a new value, either because the source value is mutable,
				// or because we are copying on purpose.
				result = (BooleanValue) in_source_value.clone( true );
				}
			}

		// A null source gives a null result, not a null boolean value.
		return result;
		}

	@Override
	public
	String
	toString() {

		StringBuilder result = new StringBuilder();

		result.append( "BooleanValue[" );

		if ( m_nullable ) {

			result.append( "nullable" );
			}

		result.append( "]" );
		return result.toString();
		}

	/* ---------- VALUE VARIABLES ---------- */

	private boolean	m_nullable				= true;
}
