/*
 * Holds one nullable boolean as a schema value, with an explicit null flag, and stays mutable
 * until setImmutable freezes it. Equality, hashing and ordering treat all nulls as one value and
 * ignore m_value while null. Ordering puts null first and true before false. clone returns a
 * mutable copy, so the frozen TRUE and FALSE constants can be copied and then changed.
 * getFootprint adds to an accumulator supplied by the caller and counts a boolean as a bit or a
 * byte, depending on the settings.
 */
package de.prineza.yas.db.osp;

public
class BooleanValue

extends ComparableValue
implements Cloneable {

	/* ---------- CONSTANTS ---------- */

	public static final BooleanValue FALSE  = new BooleanValue( false );
	public static final BooleanValue TRUE   = new BooleanValue( true );

	static {

		// The shared constants are frozen so that no holder can alter them through setValue or
		// setNull; those calls throw ImmutableValueError.
		FALSE.setImmutable();
		TRUE.setImmutable();
		}

	/* ---------- CONSTRUCTION ---------- */

	public
	BooleanValue() {

		super();

		m_value		= false;
		m_is_null	= true;
		}

	public
	BooleanValue(
		boolean	in_value
		) {

		super();

		m_value		= in_value;
		m_is_null	= false;
	}

	public
	BooleanValue(
		Boolean	in_boolean_value
		) {

		super();

		if ( in_boolean_value == null ) {

			// m_value keeps its default false here; it is ignored while the null flag is set.
			m_is_null = true;
			}
		else {

			m_value		= in_boolean_value.booleanValue();
			m_is_null	= false;
			}
		}

	@Override
	public
	Object
	clone() {

		try {

			Value	cloned_self
				= (Value) super.clone();

			// super.clone copies the immutable flag, so it is reset to let a copy of a frozen
			// constant be changed.
			cloned_self.m_immutable = false;

			return cloned_self;
			}

		catch ( CloneNotSupportedException exception ) {

			// This will not happen!
			return null;
			}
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
	isNull() {

		return m_is_null;
		}

	@Override
	public
	void
	setNull() {

		if ( m_immutable ) {

			throw new ImmutableValueError();
			}

		// Only the flag changes; the old m_value stays but is ignored by equals, hashCode and
		// compareTo.
		m_is_null = true;
		}

	public
	boolean
	getValue() {

		return m_value;
		}

	public
	void
	setValue(
		boolean	in_boolean_value
		) {

		if ( m_immutable ) {

			throw new ImmutableValueError();
			}

		m_value		= in_boolean_value;
		m_is_null	= false;
		}

	public
	void
	setValue(
		Boolean	in_boolean_value
		) {

		if ( m_immutable ) {

			throw new ImmutableValueError();
			}

		if ( in_boolean_value == null ) {

			m_is_null = true;
			}
		else {

			m_value = in_boolean_value.booleanValue();

			m_is_null = false;
			}
	}

	@Override
	public
	int
	hashCode() {

		// Every null hashes to 0, matching equals, which treats any two nulls as equal whatever
		// m_value holds.
		return
			( m_is_null ?
			  0
			  :
			  ( m_value ?
				Boolean.TRUE.hashCode()
				:
				Boolean.FALSE.hashCode()
				)
			  );
		}

	@Override
	public
	boolean
	equals(
		Object	in_object
		) {

		if ( ! ( in_object instanceof BooleanValue ) ) {

			return false;
			}

		BooleanValue	second_value
			= (BooleanValue) in_object;

		if (
			 ( this.m_is_null )
			 &&
			 ( second_value.m_is_null )
			 ) {

			return true;
			}

		if (
			 ( this.m_is_null )
			 ||
			 ( second_value.m_is_null )
			 ) {

			return false;
			}

		return ( this.m_value == second_value.m_value );
		}

	@Override
	public
	int
	compareTo(
		ComparableValue	in_value
		)
	throws ClassCastException {

		// The cast throws ClassCastException when the other value is not a BooleanValue.
		BooleanValue	second_value
			= (BooleanValue) in_value;

		if (
			 ( this.m_is_null )
			 &&
			 ( second_value.m_is_null )
			 ) {

			return 0;
			}

		if ( this.m_is_null ) {

			return -1;
			}

		if ( second_value.m_is_null ) {

			return 1;
			}

		if ( this.m_value == second_value.m_value ) {

			return 0;
			}

		// true sorts before false: TRUE compared with FALSE gives -1, and FALSE compared with TRUE
		// gives 1.
		return ( this.m_value ?
				 -1
				 :
				 1
				 );
		}

	@Override
	public
	void
	getFootprint(
		DataType			in_data_type,					// used by container values.
		DataFootprint		in_data_footprint_accumulator,
		DataFootprintSettings	in_settings
		) {

		if ( m_is_null ) {

			// A null is always tallied as an explicit null, but it adds to the data size only when
			// the settings ask for nulls to be counted.
			in_data_footprint_accumulator.m_explicit_null_values++;

			if ( in_settings.m_count_null_values ) {

				if ( in_settings.m_count_boolean_as_byte ) {

					// Counted as a whole byte.
					in_data_footprint_accumulator.m_net_data_bytes++;
					}
				else {

					// This does not affect the byte count of the footprint.
					in_data_footprint_accumulator.m_net_data_bits++;
					}
				}
			}
		else {

			in_data_footprint_accumulator.m_non_null_atomic_data_elements++;

			if ( in_settings.m_count_boolean_as_byte ) {

				// Counted as a whole byte.
				in_data_footprint_accumulator.m_net_data_bytes++;
				}
			else {

				// This does not affect the byte count of the footprint.
				in_data_footprint_accumulator.m_net_data_bits++;
				}
			}
		}

	@Override
	public
	void
	print(
		StringBuilder	in_line_builder
		) {

		if ( m_is_null ) {

			in_line_builder.append( "null" );
			}
		else {

			in_line_builder.append( "" + m_value );
			}
		}

	@Override
	public
	String
	toString() {

		StringBuilder	result	= new StringBuilder();

		result.append( "BooleanValue[" );

		if ( m_is_null ) {

			result.append( "null" );
			}
		else {

			result.append( "" + m_value );
			}

		result.append( "]" );

		return result.toString();
		}

	/* ---------- DATA VARIABLES ---------- */

	boolean			m_value				= false;
	boolean			m_is_null			= true;
}
