/*
 * Holds one nullable char as a schema value, with the same null flag and immutability rules as
 * BooleanValue. Any two nulls are equal, hash to 0 and sort before every non-null character.
 * Non-null characters compare by their char code. A non-null value adds one byte to the footprint,
 * while a null adds a byte only when the settings ask for nulls to be counted. clone returns a
 * mutable copy.
 */
package de.prineza.yas.db.osp;

public
class CharacterValue

extends ComparableValue
implements Cloneable {

	/* ---------- CONSTRUCTION ---------- */

	public
	CharacterValue() {

		super();

		m_value		= 0;
		m_is_null	= true;
		}

	public
	CharacterValue(
		char	in_value
		) {

		super();

		m_value		= in_value;
		m_is_null	= false;
	}

	public
	CharacterValue(
		Character	in_character_value
		) {

		super();

		if ( in_character_value == null ) {

			// m_value stays at its default 0 and is ignored while the value is null.
			m_is_null = true;
			}
		else {

			m_value		= in_character_value.charValue();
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

			// Resets the immutable flag that super.clone copied, so the copy can always be
			// changed.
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

		// character value type
		return 2;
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

		// The previous char stays in m_value but no longer takes part in equals, hashCode or
		// compareTo.
		m_is_null = true;
		}

	public
	char
	getValue() {

		return m_value;
		}

	public
	void
	setValue(
		char	in_character_value
		) {

		if ( m_immutable ) {

			throw new ImmutableValueError();
			}

		m_value		= in_character_value;
		m_is_null	= false;
		}

	public
	void
	setValue(
		Character	in_character_value
		) {

		if ( m_immutable ) {

			throw new ImmutableValueError();
			}

		if ( in_character_value == null ) {

			m_is_null = true;
			}
		else {

			m_value = in_character_value.charValue();

			m_is_null = false;
			}
	}

	@Override
	public
	int
	hashCode() {

		// All nulls hash to 0, consistent with equals treating any two nulls as equal.
		return ( m_is_null ?
				 0
				 :
				 Character.valueOf( m_value ).hashCode()
				 );
		}

	@Override
	public
	boolean
	equals(
		Object	in_object
		) {

		if ( ! ( in_object instanceof CharacterValue ) ) {

			return false;
			}

		CharacterValue	second_value
			= (CharacterValue) in_object;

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
		) {

		// The cast throws ClassCastException when the other value is not a CharacterValue.
		CharacterValue	second_value
			= (CharacterValue) in_value;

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

		// Example: 'a' (97) against 'b' (98) gives -1, and the reverse gives 1.
		return ( this.m_value < second_value.m_value ?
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

			in_data_footprint_accumulator.m_explicit_null_values++;

			if ( in_settings.m_count_null_values ) {

				// Unlike BooleanValue, there is no bit option: a counted character always costs
				// one whole byte.
				in_data_footprint_accumulator.m_net_data_bytes++;
				}
			}
		else {

			in_data_footprint_accumulator.m_non_null_atomic_data_elements++;

			in_data_footprint_accumulator.m_net_data_bytes++;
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

			// print wraps the character in single quotes, so x is printed as 'x', while toString
			// shows it bare.
			in_line_builder.append( "'" + m_value + "'" );
			}
		}

	@Override
	public
	String
	toString() {

		StringBuilder	result	= new StringBuilder();

		result.append( "CharacterValue[" );

		if ( m_is_null ) {

			result.append( "null" );
			}
		else {

			result.append( m_value );
			}

		result.append( "]" );

		return result.toString();
		}

	/* ---------- DATA VARIABLES ---------- */

	char			m_value				= 0;
	boolean			m_is_null			= true;
}
