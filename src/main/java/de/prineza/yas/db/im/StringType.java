/*
 * Represents a string data type of the model and its constraints: nullability, a character set
 * base, minimum and maximum length, a regular-expression format and, for multiline values, limits
 * on lines and columns. Each of the four numeric limits is held three ways: the specified boxed
 * value (null when unset), an effective int where 0 means no limit, and raw text that failed to
 * parse, which the representation getters echo and validate reports. A setter marks a change only
 * when the stored value differs; markChanged then sets the property's bit, tells the owner on the
 * first change and discards any earlier validation result. validate rebuilds the error list and
 * feeds the report, while equals and isSubTypeOf compare effective limits with another string
 * type.
 */
package de.prineza.yas.db.im;

import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringType extends DataTypeImplBase implements DataType
{
	/**
	 * Property ids run from 1 to 8; id n maps to bit n-1 of m_changes and to index n-1 of
	 * s_property_names, and PROPERTY_MIN shares the value of PROPERTY_NULLABLE.
	 */
	public static final byte PROPERTY_MIN = 1;
	public static final byte PROPERTY_NULLABLE = 1;
	public static final byte PROPERTY_CHARSET_BASE = 2;
	public static final byte PROPERTY_MIN_LENGTH = 3;
	public static final byte PROPERTY_MAX_LENGTH = 4;
	public static final byte PROPERTY_FORMAT = 5;
	public static final byte PROPERTY_MULTILINE = 6;
	public static final byte PROPERTY_MAX_LINES = 7;
	public static final byte PROPERTY_MAX_COLUMNS = 8;
	public static final byte PROPERTY_MAX = 8;

	/**
	 * Ordered to match the property ids, so getPropertyName(1) gives "nullable" and
	 * getPropertyName(8) gives "maximum columns".
	 */
	private static final String[] s_property_names = {
			"nullable",
			"character set",
			"minimum length",
			"maximum length",
			"format specification",
			"multiline",
			"maximum lines",
			"maximum columns"
	};

	private boolean m_nullable;
	private byte m_charset_base;
	/**
	 * Null while no base was given; the primitive field above mirrors it, with 0 when cleared.
	 */
	private Byte m_specified_charset_base;
	/**
	 * Effective limits default to 0, which every check below treats as no limit.
	 */
	private int m_min_length;
	private int m_max_length;
	private Integer m_specified_min_length;
	private Integer m_specified_max_length;
	/**
	 * m_pattern is compiled from m_format on each change and stays null when there is no format or
	 * it does not compile, which validate reports.
	 */
	private String m_format;
	private Pattern m_pattern;
	private boolean m_multiline;
	private Integer m_specified_max_lines;
	private int m_max_lines;
	private Integer m_specified_max_columns;
	private int m_max_columns;
	/**
	 * Raw text from the string setters that new Integer could not parse; while set, the matching
	 * specified value is null and the effective value is 0.
	 */
	private String m_malformed_min_length;
	private String m_malformed_max_length;
	private String m_malformed_max_lines;
	private String m_malformed_max_columns;
	private boolean m_alive;
	/**
	 * Bit mask of changed properties; setting bit 7 for PROPERTY_MAX_COLUMNS turns the byte
	 * negative, which still counts because every test compares against zero.
	 */
	private byte m_changes;
	/**
	 * 0 after construction, a change or a reset; validate stores 3 on success and 1 on failure.
	 */
	private byte m_validation_state;
	private Vector<ValidationError> m_validation_errors;

	/**
	 * Defaults are nullable with every limit at 0 and no change bits, so a fresh type notifies
	 * nobody.
	 */
	public StringType()
	{
		m_nullable = true;
		m_charset_base = 0;
		m_min_length = 0;
		m_max_length = 0;
		m_multiline = false;
		m_max_lines = 0;
		m_max_columns = 0;
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<>();
	}

	public StringType( ModelItem owner )
	{
		super( owner );
		m_nullable = true;
		m_charset_base = 0;
		m_min_length = 0;
		m_max_length = 0;
		m_multiline = false;
		m_max_lines = 0;
		m_max_columns = 0;
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<>();
	}

	/**
	 * Fields are set to defaults before the setters run, so each non-default argument marks its
	 * property changed, and the first such change notifies the owner from inside the constructor.
	 * A 0 length is boxed and stored as a specified value rather than null.
	 */
	public StringType( ModelItem owner, boolean nullable, int
			min_length, int max_length, String format )
	{
		super( owner );
		m_nullable = true;
		m_charset_base = 0;
		m_min_length = 0;
		m_max_length = 0;
		m_multiline = false;
		m_max_lines = 0;
		m_max_columns = 0;
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<>();

		setNullable( nullable );
		setSpecifiedMinLength( min_length );
		setSpecifiedMaxLength( max_length );
		setFormat( format );
	}

	/**
	 * Limits arrive as text and go through the string setters, so text that does not parse is kept
	 * as malformed instead of throwing.
	 */
	public StringType( ModelItem owner, boolean nullable,
			boolean multiline, Byte charset_base, String
			min_length, String max_length, String max_lines,
			String max_columns, String format )
	{
		super( owner );
		m_nullable = true;
		m_charset_base = 0;
		m_min_length = 0;
		m_max_length = 0;
		m_multiline = false;
		m_max_lines = 0;
		m_max_columns = 0;
		m_alive = true;
		m_changes = 0;
		m_validation_state = 0;
		m_validation_errors = new Vector<>();

		setNullable( nullable );
		setMultiline( multiline );
		setCharacterSetBase( charset_base );
		setMinLength( min_length );
		setMaxLength( max_length );
		setMaxLines( max_lines );
		setMaxColumns( max_columns );
		setFormat( format );
	}

	/**
	 * A string type has no sub-items, so it answers itself whatever item is passed.
	 */
	@Override
	public ModelItem getPreviousModelItem( ModelItem item )
	{
		return this;
	}

	/**
	 * Navigation continues at the owner; with no owner there is no next item.
	 */
	@Override
	public ModelItem getNextModelItem( ModelItem item )
	{
		if (m_owner == null) return null;
		return m_owner.getNextModelItem( this );
	}

	@Override
	public int getItemType()
	{
		return 6;
	}

	@Override
	public long getItemProfile()
	{
		return 2L;
	}

	@Override
	public String getLocalItemID()
	{
		return "string";
	}

	@Override
	public boolean isNullable()
	{
		return m_nullable;
	}

	@Override
	public void setNullable( boolean nullable )
	{
		if (m_nullable == nullable)
			return;

		m_nullable = nullable;
		markChanged( PROPERTY_NULLABLE );
	}

	/**
	 * Unspecified reads as 0, so the name and identifier lookups below index their tables at 0.
	 */
	public byte getCharacterSetBase()
	{
		if (m_specified_charset_base != null)
			return m_specified_charset_base;

		return 0;
	}

	public String getCharacterSetBaseName()
	{
		return CharacterType.s_charset_names[getCharacterSetBase()];
	}

	public String getCharacterSetBaseIdentifier()
	{
		return CharacterType.s_charset_identifiers[getCharacterSetBase()];
	}

	public Byte getSpecifiedCharacterSetBase()
	{
		return m_specified_charset_base;
	}

	/**
	 * Both-null and equal values return before anything is marked, so repeated calls with the same
	 * base cause no change event.
	 */
	public void setCharacterSetBase( Byte charset_base )
	{
		if (m_specified_charset_base == null && charset_base == null) return;

		if (m_specified_charset_base != null && charset_base != null &&
				m_specified_charset_base.equals( charset_base ))
			return;

		m_specified_charset_base = charset_base;
		markChanged( PROPERTY_CHARSET_BASE );

		// A negative Byte passes through here unchanged, which the range check below also catches.
		if (charset_base == null)
			m_charset_base = 0;
		else
			m_charset_base = m_specified_charset_base;

		// Only the character set ids are accepted silently; an out-of-range base is still stored
		// and only logged, so getCharacterSetBaseName can index past its table.
		if (m_charset_base < 0 || m_charset_base > CharacterType.CHARSET_MAX)
		{
			// thrown only to print the caller's stack trace
			try { throw new Exception(); }
			catch (Exception e)
			{
				System.out.println( "ERROR: StringType::setCharacterSetBase() / " + 
						"m_charset_base:" + m_charset_base
						);
				e.printStackTrace();
			}
		}
	}

	public int getMinLength()
	{
		return m_min_length;
	}

	public Integer getSpecifiedMinLength()
	{
		return m_specified_min_length;
	}

	/**
	 * Malformed text wins; otherwise only a positive value is shown, so a specified -3 or 0 gives
	 * null here although getSpecifiedMinLength returns it.
	 */
	public String getSpecifiedMinLengthRepresentation()
	{
		if (m_malformed_min_length != null)
			return m_malformed_min_length;
		else if (m_min_length > 0)
			return "" + m_min_length;
		else
			return null;
	}

	/**
	 * Equality is checked by int value, so passing a new Integer equal to the stored one is a
	 * no-op; otherwise the value is stored, mirrored into the int (0 for null) and any malformed
	 * text dropped.
	 */
	public void setSpecifiedMinLength( Integer min_length )
	{
		if ((m_specified_min_length == null && min_length == null) ||
				(m_specified_min_length != null && min_length != null &&
				m_specified_min_length.intValue() == min_length.intValue()))
			return;

		m_specified_min_length = min_length;
		m_min_length = min_length == null ? 0 : min_length.intValue();
		m_malformed_min_length = null;
		markChanged( PROPERTY_MIN_LENGTH );
	}

	/**
	 * Null or empty text clears the limit through the typed setter; anything else must parse as a
	 * decimal int.
	 */
	public void setMinLength( String min_length )
	{
		if (min_length != null && !min_length.isEmpty())
		{
			// new Integer throws NumberFormatException for text such as "12a", " 5" or
			// "99999999999", which lands in the catch.
			try { setSpecifiedMinLength( new Integer( min_length )); }
			catch (Exception e)
			{
				m_specified_min_length = null;
				m_min_length = 0;

				// Storing the same bad text twice marks the property only once.
				if (!min_length.equals( m_malformed_min_length ))
				{
					m_malformed_min_length = min_length;
					markChanged( PROPERTY_MIN_LENGTH );
				}
			}
		}
		else
			setSpecifiedMinLength( null );
	}

	public int getMaxLength()
	{
		return m_max_length;
	}

	public Integer getSpecifiedMaxLength()
	{
		return m_specified_max_length;
	}

	/**
	 * Same malformed, positive or null rule as the minimum length representation.
	 */
	public String getSpecifiedMaxLengthRepresentation()
	{
		if (m_malformed_max_length != null)
			return m_malformed_max_length;
		else if (m_max_length > 0)
			return "" + m_max_length;
		else
			return null;
	}

	public void setSpecifiedMaxLength( Integer max_length )
	{
		if ((m_specified_max_length == null && max_length == null) ||
				(m_specified_max_length != null && max_length != null &&
				m_specified_max_length.intValue() == max_length.intValue()))
			return;

		m_specified_max_length = max_length;
		m_max_length = max_length == null ? 0 : max_length.intValue();
		m_malformed_max_length = null;
		markChanged( PROPERTY_MAX_LENGTH );
	}

	/**
	 * Same parse-or-keep-text scheme as setMinLength, on the maximum length fields.
	 */
	public void setMaxLength( String max_length )
	{
		if (max_length != null && !max_length.isEmpty())
		{
			try { setSpecifiedMaxLength( new Integer( max_length )); }
			catch (Exception e)
			{
				m_specified_max_length = null;
				m_max_length = 0;

				if (!max_length.equals( m_malformed_max_length ))
				{
					m_malformed_max_length = max_length;
					markChanged( PROPERTY_MAX_LENGTH );
				}
			}
		}
		else
			setSpecifiedMaxLength( null );
	}

	public String getFormat()
	{
		return m_format;
	}

	/**
	 * Recompiles m_pattern whenever the format text changes.
	 */
	public void setFormat( String format )
	{
		// Empty text is treated as no format, so "" and null compare equal and clear the pattern.
		if (format != null && format.isEmpty()) format = null;

		if (m_format == null && format == null ||
				m_format != null && format != null &&
				m_format.equals( format ))
			return;

		m_format = format;
		markChanged( PROPERTY_FORMAT );

		// Cleared before compiling so a failed compile never leaves the previous pattern behind.
		m_pattern = null;

		if (m_format != null)
		{
			// A pattern such as "[a-z" throws PatternSyntaxException; the format text is kept and
			// m_pattern stays null for validate to report.
			try { m_pattern = Pattern.compile( m_format ); }
			catch (PatternSyntaxException e) { }
		}
	}

	public boolean isMultiline()
	{
		return m_multiline;
	}

	public void setMultiline( boolean multiline )
	{
		if (m_multiline == multiline) return;

		m_multiline = multiline;
		markChanged( PROPERTY_MULTILINE );
	}

	public int getMaxLines()
	{
		return m_max_lines;
	}

	public Integer getSpecifiedMaxLines()
	{
		return m_specified_max_lines;
	}

	public String getSpecifiedMaxLinesRepresentation()
	{
		if (m_malformed_max_lines != null)
			return m_malformed_max_lines;
		else if (m_max_lines > 0)
			return "" + m_max_lines;
		else
			return null;
	}

	public void setSpecifiedMaxLines( Integer max_lines )
	{
		if ((m_specified_max_lines == null && max_lines == null) ||
				(m_specified_max_lines != null && max_lines != null &&
				m_specified_max_lines.intValue() == max_lines.intValue()))
			return;

		m_specified_max_lines = max_lines;
		m_max_lines = max_lines == null ? 0 : max_lines.intValue();
		m_malformed_max_lines = null;
		markChanged( PROPERTY_MAX_LINES );
	}

	public void setMaxLines( String max_lines )
	{
		if (max_lines != null && !max_lines.isEmpty())
		{
			try { setSpecifiedMaxLines( new Integer( max_lines )); }
			catch (Exception e)
			{
				m_specified_max_lines = null;
				m_max_lines = 0;

				if (!max_lines.equals( m_malformed_max_lines ))
				{
					m_malformed_max_lines = max_lines;
					markChanged( PROPERTY_MAX_LINES );
				}
			}
		}
		else
			setSpecifiedMaxLines( null );
	}

	public int getMaxColumns()
	{
		return m_max_columns;
	}

	public Integer getSpecifiedMaxColumns()
	{
		return m_specified_max_columns;
	}

	public String getSpecifiedMaxColumnsRepresentation()
	{
		if (m_malformed_max_columns != null)
			return m_malformed_max_columns;
		else if (m_max_columns > 0)
			return "" + m_max_columns;
		else
			return null;
	}

	public void setSpecifiedMaxColumns( Integer max_columns )
	{
		if ((m_specified_max_columns == null && max_columns == null) ||
				(m_specified_max_columns != null && max_columns != null &&
				m_specified_max_columns.intValue() == max_columns.intValue()))
			return;

		m_specified_max_columns = max_columns;
		m_max_columns = max_columns == null ? 0 : max_columns.intValue();
		m_malformed_max_columns = null;
		markChanged( PROPERTY_MAX_COLUMNS );
	}

	public void setMaxColumns( String max_columns )
	{
		if (max_columns != null && !max_columns.isEmpty())
		{
			try { setSpecifiedMaxColumns( new Integer( max_columns )); }
			catch (Exception e)
			{
				m_specified_max_columns = null;
				m_max_columns = 0;

				if (!max_columns.equals( m_malformed_max_columns ))
				{
					m_malformed_max_columns = max_columns;
					markChanged( PROPERTY_MAX_COLUMNS );
				}
			}
		}
		else
			setSpecifiedMaxColumns( null );
	}

	/**
	 * Overload taking a DataType, not Object.equals; the argument is first resolved with
	 * UtilityFunctions.getEffectiveType. Character set base takes no part in the comparison.
	 */
	@Override
	public boolean equals( DataType type )
	{
		type = UtilityFunctions.getEffectiveType( type );
		if (type == null) return false;
		if (this == type) return true;

		if (type.getItemType() != ITEM_TYPE_STRING)
			return false;

		// The cast relies on every item reporting ITEM_TYPE_STRING being a StringType.
		StringType string_type = (StringType) type;

		if (string_type.m_nullable != m_nullable) return false;
		if (string_type.m_multiline != m_multiline) return false;
		if (m_min_length != string_type.m_min_length) return false;
		if (m_max_length != string_type.m_max_length) return false;
		if (m_max_lines != string_type.m_max_lines) return false;
		if (m_max_columns != string_type.m_max_columns) return false;
		// Comparing representations as well as ints makes two types with different malformed text
		// unequal even though both have effective value 0.
		if (!UtilityFunctions.areEqual( getSpecifiedMinLengthRepresentation(), string_type.getSpecifiedMinLengthRepresentation() )) return false;
		if (!UtilityFunctions.areEqual( getSpecifiedMaxLengthRepresentation(), string_type.getSpecifiedMaxLengthRepresentation() )) return false;
		if (!UtilityFunctions.areEqual( getSpecifiedMaxLinesRepresentation(), string_type.getSpecifiedMaxLinesRepresentation() )) return false;
		if (!UtilityFunctions.areEqual( getSpecifiedMaxColumnsRepresentation(), string_type.getSpecifiedMaxColumnsRepresentation() )) return false;
		if (!UtilityFunctions.areEqual( m_format, string_type.m_format )) return false;

		return true;
	}

	/**
	 * True when every constraint of the given type is at least as strict here, so any value of
	 * this type satisfies it.
	 */
	@Override
	public boolean isSubTypeOf( DataType type )
	{
		type = UtilityFunctions.getEffectiveType( type );
		if (type == null) return false;
		if (this == type) return true;

		if (type.getItemType() != ITEM_TYPE_STRING)
			return false;

		StringType string_type = (StringType) type;

		// A nullable type cannot be a subtype of a non-null one; the reverse is allowed.
		if (!string_type.m_nullable && m_nullable) return false;

		if (string_type.m_min_length > 0 && m_min_length < string_type.m_min_length)
			return false;

		// An unbounded maximum (0) fails against a bounded one: other max 10 rejects this max 0 or
		// 12 and accepts 8.
		if (string_type.m_max_length > 0 && (m_max_length > string_type.m_max_length || m_max_length == 0))
			return false;

		if (string_type.m_format != null && (m_format == null || !m_format.equals( string_type.m_format )))
			return false;

		// A single-line type counts as one line whose column limit is its maximum length. Example:
		// this single-line maxlen 40 against other multiline maxlines 3, maxcolumns 80 gives 1 <=
		// 3 and 40 <= 80, so these checks pass.
		int this_lines = m_multiline ? m_max_lines : 1;
		int this_columns = m_multiline ? m_max_columns : m_max_length;

		int other_lines = string_type.m_multiline ? string_type.m_max_lines : 1;
		int other_columns = string_type.m_multiline ? string_type.m_max_columns : string_type.m_max_length;

		if (other_lines > 0 && (this_lines == 0 || this_lines > other_lines)) return false;
		if (other_columns > 0 &&(this_columns == 0 || this_columns > other_columns)) return false;

		return true;
	}

	@Override
	public boolean isAlive()
	{
		return m_alive;
	}

	/**
	 * After delete the error list is null, so getValidationErrors returns null and validate,
	 * resetValidationState and getErrorCount must not be called.
	 */
	@Override
	public void delete()
	{
		m_alive = false;
		m_owner = null;
		m_validation_errors.clear();
		m_validation_errors = null;
	}

	/**
	 * Expects an id from 1 to 8; 0 or 9 indexes outside the names array and throws.
	 */
	@Override
	public String getPropertyName( byte property )
	{
		return s_property_names[property - 1];
	}

	@Override
	public void subItemChanged( ModelItem item )
	{
	}

	/**
	 * Central step for every effective property change: records the bit, notifies the owner and
	 * invalidates validation.
	 */
	private void markChanged( byte property )
	{
		// Snapshot taken before the bit is set, so the owner's subItemChanged fires only on the
		// move from no changes to some; further edits stay silent until clearChangedState.
		short prior = m_changes;

		m_changes |= (1 << (property - 1));

		if (prior == 0 && m_changes != 0 && m_owner != null)
			m_owner.subItemChanged( this );

		// Any earlier validation result is stale now: the model is flagged as modified and the
		// state drops to 0, which notifies the owner only when the state was 3.
		if (m_validation_state != 0)
		{
			getModel().setModifiedSinceLastValidation();
			setValidationState( (byte) 0 );
		}
	}

	/**
	 * Clears every bit, so the next change notifies the owner again.
	 */
	@Override
	public void clearChangedState()
	{
		m_changes = 0;
	}

	/**
	 * The recursive flag is ignored because there are no sub-items.
	 */
	@Override
	public boolean isChanged( boolean recursive )
	{
		return m_changes != 0;
	}

	/**
	 * Out-of-range ids return false instead of shifting past the mask.
	 */
	@Override
	public boolean isPropertyChanged( byte property )
	{
		if (property < 1 || property > PROPERTY_MAX)
			return false;

		return (m_changes & (1 << (property - 1))) != 0;
	}

	@Override
	public Iterable<ValidationError> getValidationErrors()
	{
		return m_validation_errors;
	}

	@Override
	public byte getValidationState()
	{
		return m_validation_state;
	}

	/**
	 * Drops the stored errors as well as the state; the recursive flag has no effect here.
	 */
	@Override
	public void resetValidationState( boolean recursive )
	{
		if (m_validation_state != 0)
			setValidationState( (byte) 0 );

		m_validation_errors.clear();
	}

	@Override
	public void validationStateChanged( ModelItem item )
	{
	}

	/**
	 * The owner hears only on entering 3 from 2 or on leaving 3: 3 to 0 or 3 to 1 notifies, while
	 * 0 to 3 after validate does not.
	 */
	private void setValidationState( byte state )
	{
		boolean spread_event = (m_validation_state == 2 && state == 3) ||
				(m_validation_state == 3 && state != 3);
		m_validation_state = state;

		if (spread_event && m_owner != null)
			m_owner.validationStateChanged( this );
	}

	/**
	 * Checks run in a fixed order and each failure adds one error both to this type's list and to
	 * the report, so the count and the report agree.
	 */
	@Override
	public boolean validate( ValidationReport report )
	{
		boolean ok = true;

		m_validation_errors.clear();

		// Malformed text is reported first; only parsed values reach the negative check, and a 0
		// minimum is accepted.
		if (m_malformed_min_length != null)
		{
			ValidationError error = new ValidationError( this, 47, "Minimum string length is invalid: "
					+ m_malformed_min_length, PROPERTY_MIN_LENGTH );
			m_validation_errors.add( error );
			report.addEntry( error );
			ok = false;
		}
		else if (m_min_length < 0)
		{
			ValidationError error = new ValidationError( this, 47, "Minimum string length is invalid: "
					+ m_min_length, PROPERTY_MIN_LENGTH );
			m_validation_errors.add( error );
			report.addEntry( error );
			ok = false;
		}

		if (m_malformed_max_length != null)
		{
			ValidationError error = new ValidationError( this, 46, "Maximum string length is invalid: "
					+ m_malformed_max_length, PROPERTY_MAX_LENGTH );
			m_validation_errors.add( error );
			report.addEntry( error );
			ok = false;
		}
		else if (m_specified_max_length != null && m_max_length <= 0)
		{
			ValidationError error = new ValidationError( this, 46, "Maximum string length is invalid: "
					+ m_max_length, PROPERTY_MAX_LENGTH );
			m_validation_errors.add( error );
			report.addEntry( error );
			ok = false;
		}

		// Compared only when both limits are positive: min 10, max 5 gives one error carrying both
		// property ids.
		if (m_min_length > 0 && m_max_length > 0 && m_min_length > m_max_length)
		{
			ValidationError error = new ValidationError( this, 45,
					"Minimal string length " + m_min_length + " greater than maximal string length " + m_max_length,
					PROPERTY_MIN_LENGTH );
			error.addPropertyID( PROPERTY_MAX_LENGTH );

			m_validation_errors.add( error );
			report.addEntry( error );
			ok = false;
		}

		if (m_multiline)
		{
			if (m_malformed_max_lines != null)
			{
				ValidationError error = new ValidationError( this, 58, "Maximum lines limit is invalid: "
						+ m_malformed_max_lines, PROPERTY_MAX_LINES );
				m_validation_errors.add( error );
				report.addEntry( error );
				ok = false;
			}
			else if (m_specified_max_lines != null && m_max_lines <= 0)
			{
				ValidationError error = new ValidationError( this, 58, "Maximum lines limit is invalid: "
						+ m_max_lines, PROPERTY_MAX_LINES );
				m_validation_errors.add( error );
				report.addEntry( error );
				ok = false;
			}

			if (m_malformed_max_columns != null)
			{
				ValidationError error = new ValidationError( this, 59, "Maximum columns limit is invalid: "
						+ m_malformed_max_columns, PROPERTY_MAX_COLUMNS );
				m_validation_errors.add( error );
				report.addEntry( error );
				ok = false;
			}
			else if (m_specified_max_columns != null && m_max_columns <= 0)
			{
				ValidationError error = new ValidationError( this, 59, "Maximum columns limit is invalid: "
						+ m_max_columns, PROPERTY_MAX_COLUMNS );
				m_validation_errors.add( error );
				report.addEntry( error );
				ok = false;
			}
		}

		else if (m_format != null && m_pattern == null)
		{
			// Reached only for single-line types, as this branch is the else of the multiline
			// check; a multiline type with an uncompilable format yields no error.
			ValidationError error = new ValidationError( this, 44, "Regular expression of string format is invalid", PROPERTY_FORMAT );
			m_validation_errors.add( error );
			report.addEntry( error );
			ok = false;
		}

		// Any error leaves state 1; a clean pass stores 3.
		setValidationState( ok ? (byte) 3 : (byte) 1 );
		// A passing type is also logged in the report with code 0 and no message.
		if (ok) report.addEntry( this, 0, null );
		return ok;
	}

	/**
	 * Counts errors from the last validate or reset only; the recursive flag is ignored.
	 */
	@Override
	public int getErrorCount( boolean recursive )
	{
		return m_validation_errors.size();
	}

	/**
	 * Feature names cover nullability, positive length limits and format; character set base and
	 * multiline are not reported.
	 */
	@Override
	public void collectModelFeatures( InformationModelFeatureSet features )
	{
		features.add( "stringType" );

		if (m_nullable) features.add( "stringType.nullable" );
		if (m_min_length > 0) features.add( "stringType.minLength" );
		if (m_max_length > 0) features.add( "stringType.maxLength" );
		if (m_format != null) features.add( "stringType.format" );

		if (m_owner != null)
		{
			String specifier = null;

			// The owner's item type picks a specifier naming how this type is used inside it.
			switch (m_owner.getItemType())
			{
			case 33:
				specifier = "arrayType.of";
				break;

			case 36:
				specifier = "listType.of";
				break;

			case 37:
				specifier = "setType.of";
				break;

			case 38:
				// A map owner is tested by identity; if this type is neither its key nor its
				// value, specifier stays null and no owner feature is added.
				if (((MapType) m_owner).getKeyType() == this)
					specifier = "mapType.keyOf";
				else if (((MapType) m_owner).getValueType() == this)
					specifier = "mapType.valueOf";
				break;

			case 49:
				specifier = "attribute.of";
				break;

			default:
				// Any other owner is named by its full item ID in brackets, e.g.
				// "[X].of.stringType".
				specifier = "[" + m_owner.getFullItemID() + "]" + "." + "of";
				break;
			}

			if (specifier != null) features.add(specifier + "." + "stringType");
		}
		else
			features.add( "[]" + "." + "of" + "." + "stringType" );
	}

	/**
	 * Only a visitor result of 2 is passed back; any other result becomes 0.
	 */
	@Override
	public byte executeVisitor( ModelItemVisitor visitor )
	{
		byte result = visitor.execute( this );
		return result == 2 ? result : 0;
	}

	/**
	 * Lists only active constraints, e.g. a non-null type with maxlen 20 gives
	 * "string[not_null,maxlen=20]", and a default type gives plain "string".
	 */
	@Override
	public String toString()
	{
		String info = "string";

		if (!m_nullable || m_multiline || m_min_length > 0 || m_max_length > 0 ||
				m_max_lines > 0 || m_max_columns > 0 || m_format != null ||
				!m_nullable)
		{
			info += "[";
			if (!m_nullable) info += "not_null,";
			if (m_multiline) info += "multiline,";
			if (m_min_length > 0) info += "minlen=" + m_min_length + ",";
			if (m_max_length > 0) info += "maxlen=" + m_max_length + ",";
			if (m_max_lines > 0) info += "maxlines=" + m_max_lines + ",";
			if (m_max_columns > 0) info += "maxcolumns=" + m_max_columns + ",";
			if (m_format != null) info += "format=\"" + m_format + "\",";

			// Every entry ends with a comma, so removing the last character drops the trailing one
			// before the bracket closes.
			info = info.substring( 0, info.length() - 1 );
			info += "]";
		}

		return info;
	}
}
