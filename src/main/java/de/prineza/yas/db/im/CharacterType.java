package de.prineza.yas.db.im;

import de.prineza.yas.util.ComparisonUtil;

import java.util.Set;
import java.util.Vector;

/**
 * <b><i>YAS</i></b>'s info model representation of character types.
 * <p>
 * The CharacterType class implements the {@link DataType DataType} interface for the type of character strings.
 * Like all elements in YAS's info model, character types have properties and implement the ModelItem interface.
 * The properties of CharacterType are
 * <ul>
 *  <li>'{@linkplain #isNullable() nullable}' is a 'yes/no' flag that indicates whether or not character strings of this type may be null.</li>
 *  <li>'{@linkplain #getCharacterSetBase() character set base}' specifies the base character set of the type.</li>
 *  <li>'restricted character set' is not implemented, yet.</li>
 * </ul>
 *
 * @see DataType
 * @see ModelItem
 */
public class CharacterType extends DataTypeImplBase
{
	/**
	 * Minimum value for character set ids.
	 * @see #getCharacterSetBase()
	 */
	public static final byte CHARSET_MIN = 0;
	/**
	 * Character set identifier for unicode.
	 * @see #getCharacterSetBase()
	 * @see #getCharacterSetName(byte)
	 * @see #getCharacterSetByName(String)
	 * @see #getCharacterSetIdentifier(byte)
	 * @see #getCharacterSetByIdentifier(String)
	 */
	public static final byte CHARSET_UNICODE = 0;
	/**
	 * Character set identifier for 7bit-ASCII, which is US-ASCII.
	 * @see #getCharacterSetBase()
	 */
	public static final byte CHARSET_ASCII_7BIT = 2;
	/**
	 * Character set identifier for US-ASCII.
	 * @see #getCharacterSetBase()
	 */
	public static final byte CHARSET_US_ASCII = 2;
	/**
	 * Character set identifier for ISO-8859-1 (Latin-1).
	 * @see #getCharacterSetBase()
	 */
	public static final byte CHARSET_ISO_LATIN1 = 4;

	/**
	 * Maximum value for characterset ids.
	 * @see #getCharacterSetBase()
	 */
	public static final byte CHARSET_MAX = CHARSET_ISO_LATIN1;

	/**
	 * Internal character set names.
	 * @see #getCharacterSetName(byte)
	 * @see #getCharacterSetByName(String)
	 * @see #CHARSET_UNICODE
	 */
	public static final String s_charset_names[] = {
		"iso-10646-ucs-2",
		"iso-10646-ucs-4",
		"us-ascii",
		"windows-1252",
		"iso-8859-1"
	};

	/**
	 * Internal character set identitiers.
	 * @see #getCharacterSetIdentifier(byte)
	 * @see #getCharacterSetByIdentifier(String)
	 * @see #CHARSET_UNICODE
	 */
	public static final String s_charset_identifiers[] = {
		"iso_10646_ucs_2",
		"iso_10646_ucs_4",
		"us_ascii",
		"windows_1252",
		"iso_8859_1"
	};

	/**
	 * Minimum property id for CharacterType.
	 * @see #isPropertyChanged(byte)
	 * @see #getPropertyName(byte)
	 */
	public static final byte PROPERTY_MIN = 1;

	/**
	 * Property id of the nullability.
	 * @see #isPropertyChanged(byte)
	 * @see #getPropertyName(byte)
	 */
	public static final byte PROPERTY_NULLABLE = PROPERTY_MIN;

	/**
	 * Property id of the character set base.
	 * @see #isPropertyChanged(byte)
	 * @see #getPropertyName(byte)
	 * @see #getCharacterSetBase()
	 */
	public static final byte PROPERTY_CHARSET_BASE = 2;

	/**
	 * Property id of the restricted character set.
	 * @see #isPropertyChanged(byte)
	 * @see #getPropertyName(byte)
	 */
	public static final byte PROPERTY_RESTRICTED_CHARSET = 3;

	/**
	 * Property id (maximum value) for CharacterType.
	 * @see #isPropertyChanged(byte)
	 * @see #getPropertyName(byte)
	 */
	public static final byte PROPERTY_MAX = PROPERTY_RESTRICTED_CHARSET;

	/**
	 * Internal string for names of values of property id's.
	 * @see #getPropertyName(byte)
	 */
	private static final String s_property_names[] = {
		"nullable",
		"character set",
		"restricted character set"
	};

	private boolean  m_nullable            = true;
	/** Effective character set base id. */
	private byte     m_charset_base        = CHARSET_UNICODE;
	/** Explicitly specified character set base id, or null. */
	private Byte     m_specified_charset_base;
	private Set<Character> m_restricted_charset;
	private String m_specified_restricted_charset;

	private boolean  m_alive               = true;
	private byte     m_changes             = 0;
	private byte     m_validation_state    = 0;
	private Vector<ValidationError> m_validation_errors  = new Vector<ValidationError>();

	/**
	 * Queries the canonical name of the character set represented by an id of a character set.
	 * @param charset character set id to request the name for.
	 * @return canonical name for charset id.
	 * @see #getCharacterSetByName(String)
	 * @throws IllegalArgumentException if given charset id is unsupported.
	 */
	public static String getCharacterSetName(byte charset)
	{
		// The id is used directly as an index into the name table, so it is range-checked first.
		if (charset < CHARSET_MIN || charset > CHARSET_MAX)
			throw new IllegalArgumentException("Unsupported character set");

		return s_charset_names[charset];
	}

	/**
	 * Queries the internal identifier of the character set represented by an id of a character set.
	 * @param charset character set id to request the internal identifier for.
	 * @return internal identifier for charset id.
	 * @see #getCharacterSetByIdentifier(String)
	 * @throws IllegalArgumentException if given charset id is unsupported.
	 */
	public static String getCharacterSetIdentifier(byte charset)
	{
		if (charset < CHARSET_MIN || charset > CHARSET_MAX)
			throw new IllegalArgumentException("Unsupported character set");

		return s_charset_identifiers[charset];
	}

	/**
	 * Queries the character set id for a canonical character set name.
	 * @param name canonical name to retrieve charset for.
	 * @return id for given name, or null upon failure.
	 * @see #getCharacterSetName(byte)
	 */
	public static Byte getCharacterSetByName(String name)
	{
		// The loop is bounded by CHARSET_MAX, so the byte counter never wraps. Matching is exact
		// and case-sensitive, and a null name throws NullPointerException.
		for (byte charset=CHARSET_MIN; charset<=CHARSET_MAX; ++charset)
			if (name.equals(s_charset_names[charset]))
				return charset;

		// Unknown names give null rather than an exception, unlike getCharacterSetName.
		return null;
	}

	/**
	 * Queries the character set id for an internal character set identifier.
	 * @param identifier internal identifier to retrieve charset for.
	 * @return id for given identifier, or null upon failure.
	 * @see #getCharacterSetIdentifier(byte)
	 */
	public static Byte getCharacterSetByIdentifier(String identifier)
	{
		// Same lookup as getCharacterSetByName, but over the identifier table; a null identifier
		// throws NullPointerException.
		for (byte charset=CHARSET_MIN; charset<=CHARSET_MAX; ++charset)
			if (identifier.equals(s_charset_identifiers[charset]))
				return charset;

		return null;
	}

	/**
	 * Creates a CharacterType instance without a containing item. A nullable character string type with an "unicode" character set base is generated.
	 */
	public CharacterType()
	{
		;
	}

	/**
	 * Creates a CharacterType instance with a containing item. A nullable character string type with an "unicode" character set base is generated.
	 * @param owner parent item of the data type to be created.
	 */
	public CharacterType(ModelItem owner)
	{
		super(owner);
	}

	/**
	 * Creates a CharacterType instance with a containing item, the given nullability and the given character set base.
	 * @param owner parent item of the data type to be created.
	 * @param nullable nullability of the data type.
	 * @param charset_base specified character set base id, or null.
	 */
	public CharacterType(ModelItem owner, boolean nullable, Byte charset_base)
	{
		super(owner);

		setNullable(nullable);
		// Both setters go through change tracking. A non-default nullability or charset marks that
		// property changed and notifies the owner. nullable == true matches the default and marks
		// nothing.
		setCharacterSetBase(charset_base);
	}

	/*
	 * @see ModelItem#getPreviousModelItem(ModelItem)
	 */
	public ModelItem getPreviousModelItem(ModelItem aguide)
	{
		// Returns itself whatever guide is passed.
		return this;
	}

	/*
	 * @see ModelItem#getNextModelItem(ModelItem)
	 */
	public ModelItem getNextModelItem(ModelItem aguide)
	{
		if (m_owner == null)
			return null;

		// The owner decides the successor; this item passes itself as the guide.
		return m_owner.getNextModelItem(this);
	}

	/**
	 * Queries the type identifier of character types.
	 * @return the static identifier indicating instances of CharacterType.
	 * @see ModelItem#getItemType()
	 */
	public int getItemType()
	{
		// Item type 2 is what equals and isSubTypeOf test before casting to CharacterType.
		return 2;
	}

	/*
	 * @see ModelItem#getItemProfile()
	 */
	public long getItemProfile()
	{
		return 2L;
	}

	/**
	 * Gets the internal item identification string for character types.
	 * @return "<code>character</code>".
	 * @see ModelItem#getLocalItemID()
	 */
	public String getLocalItemID()
	{
		return "character";
	}

	/*
	 * @see DataType#isNullable()
	 */
	public boolean isNullable()
	{
		return m_nullable;
	}

	/*
	 * @see DataType#setNullable(boolean)
	 */
	public void setNullable(boolean nullable)
	{
		// An unchanged value returns early, so no change bit is set and the owner is not notified.
		if (m_nullable == nullable)
			return;

		m_nullable = nullable;
		markChanged(PROPERTY_NULLABLE);
	}

	/**
	 * Queries the character set base id of this character type.
	 * @return internal identifier for this character type's effective base character set.
	 * @see #CHARSET_UNICODE
	 * @see #CHARSET_ASCII_7BIT
	 * @see #CHARSET_US_ASCII
	 * @see #CHARSET_ISO_LATIN1
	 */
	public byte getCharacterSetBase()
	{
		// The effective base comes from the specified value; when none is specified it is unicode.
		if (m_specified_charset_base != null)
			return m_specified_charset_base;

		return CHARSET_UNICODE;
	}

	/**
	 * Queries the canonical name of the character set.
	 * @return canonical name of this character type's effective character set.
	 * @see #getCharacterSetName(byte)
	 * @see #getCharacterSetBase()
	 * @see #setCharacterSetBase(Byte)
	 */
	public String getCharacterSetBaseName()
	{
		// The effective id is used directly as a table index.
		return s_charset_names[getCharacterSetBase()];
	}

	/**
	 * Queries the internal character set identifier.
	 * @return internal character set identifier for the effective character set.
	 * @see #getCharacterSetIdentifier(byte)
	 * @see #getCharacterSetBase()
	 * @see #setCharacterSetBase(Byte)
	 */
	public String getCharacterSetBaseIdentifier()
	{
		return s_charset_identifiers[getCharacterSetBase()];
	}

	/**
	 * Queries the character set base id specified for this character type.
	 * @return character set base id explicitly specified for this character type, or <code>null</code> if the implicit default value (unicode) is assumed.
	 * @see #getCharacterSetBase()
	 * @see #setCharacterSetBase(Byte)
	 */
	public Byte getSpecifiedCharacterSetBase()
	{
		return m_specified_charset_base;
	}

	/**
	 * Specifies a character set base id for this character type.
	 * <p>
	 * Passing <code>null</code> resets the effective character set base to unicode.
	 * @param charset_base character set base id to assign, or <code>null</code>.
	 * @see #CHARSET_UNICODE
	 * @see #CHARSET_ASCII_7BIT
	 * @see #CHARSET_US_ASCII
	 * @see #CHARSET_ISO_LATIN1
	 */
	public void setCharacterSetBase(Byte charset_base)
	{
		// Reassigning the current value, including null over null, returns without marking a
		// change.
		if (ComparisonUtil.areEqual(m_specified_charset_base, charset_base))
			return;

		m_specified_charset_base = charset_base;
		markChanged(PROPERTY_CHARSET_BASE);

		// Keeps m_charset_base in step with the specified value, because isSubTypeOf reads
		// m_charset_base rather than the getter.
		if (charset_base == null)
			m_charset_base = CHARSET_UNICODE;
		else
			m_charset_base = m_specified_charset_base;
	}

	/*
	 * @see DataType#equals(DataType)
	 */
	public boolean equals(DataType type)
	{
		// Comparison is made against the effective type; if that resolves to null, the types are
		// not equal.
		type = UtilityFunctions.getEffectiveType(type);

		if (type == null)
			return false;

		if (this == type)
			return true;

		// Only item type 2 may be cast to CharacterType below.
		if (type.getItemType() != ITEM_TYPE_CHARACTER)
			return false;

		CharacterType ctype = (CharacterType)type;

		// check nullity
		if (ctype.m_nullable != m_nullable)
			return false;

		// check charset base
		if (!ComparisonUtil.areEqual(ctype.m_specified_charset_base, m_specified_charset_base))
			return false;

		// check restricted character set
		if ((ctype.m_restricted_charset != null) && (m_restricted_charset == null))
			return false;

		// A restricted and an unrestricted type differ in either order.
		if ((ctype.m_restricted_charset == null) && (m_restricted_charset != null))
			return false;

		// When both are restricted, the sets must hold exactly the same characters.
		if ((ctype.m_restricted_charset != null) && (m_restricted_charset != null) && !ctype.m_restricted_charset.equals(m_restricted_charset))
			return false;

		// The specified base is compared, not the effective one, so an unspecified base and an
		// explicit unicode base count as different.
		return true;
	}

	/*
	 * @see DataType#isSubTypeOf(DataType)
	 */
	public boolean isSubTypeOf(DataType type)
	{
		type = UtilityFunctions.getEffectiveType(type);

		if (type == null)
			return false;

		if (this == type)
			return true;

		if (type.getItemType() != ITEM_TYPE_CHARACTER)
			return false;

		CharacterType ctype = (CharacterType)type;

		/*
		 * Nullity
		 */
		// non nullable does not contain nullable
		if (!ctype.m_nullable && m_nullable)
			return false;

		/*
		 * Check charset base
		 */
		// unicode base is only contained in unicode base
		if (m_charset_base == CHARSET_UNICODE && ctype.m_charset_base != CHARSET_UNICODE)
			return false;

		// us-ascii base is only contained in unicode base
		if (m_charset_base == CHARSET_US_ASCII && ctype.m_charset_base != CHARSET_UNICODE)
			return false;

		// ISO-8859-1 base is only contained in unicode base
		if (m_charset_base == CHARSET_ISO_LATIN1 && ctype.m_charset_base != CHARSET_UNICODE)
			return false;

		/*
		 * Check restricted character set
		 */

		// no restricted character set does not contain any restricted character set
		if ((ctype.m_restricted_charset != null) && (m_restricted_charset == null))
			return false;

		// every restricted character set must be contained in the given supertype's chartype
		if ((ctype.m_restricted_charset != null) && (m_restricted_charset != null) && !ctype.m_restricted_charset.containsAll(m_restricted_charset))
			return false;

		return true;
	}

	/*
	 * @see ModelItem#isAlive()
	 */
	public boolean isAlive()
	{
		return m_alive;
	}

	/*
	 * @see ModelItem#delete()
	 */
	public void delete()
	{
		// After delete the validation error list is null, so the item must not be used further.
		m_alive = false;
		m_owner = null;
		m_validation_errors.clear();
		m_validation_errors = null;
	}

	/*
	 * @see ModelItem#getPropertyName(byte)
	 */
	public String getPropertyName(byte property)
	{
		// Ids are offset by PROPERTY_MIN: 1 gives "nullable", 3 gives "restricted character set".
		// Ids outside 1 to 3 throw.
		return s_property_names[property - PROPERTY_MIN];
	}

	/*
	 * @see ModelItem#subItemChanged(ModelItem)
	 */
	public void subItemChanged(ModelItem item)
	{
		// TODO: implement when restricted charset is implemented
	}

	/**
	 * Internal method for marking a character type property as changed and invalidating previously stored information on the type's validation state.
	 * <p>
	 * The invalidation of the character type's validation state also marks the whole model as modified since its last validation.
	 * @param property id of the property to mark as changed.
	 */
	private void markChanged(byte property)
	{
		// The old mask is kept so that only the first change after a clear is reported to the
		// owner.
		short oldchangestate = m_changes;

		// Property id n sets bit n-1. For example, PROPERTY_CHARSET_BASE (2) sets bit 1, giving a
		// mask of 2; nullable and charset together give 3.
		m_changes |= (1 << (property-1));

		// propagate first change to the owner
		if ((oldchangestate == 0) && (m_changes != 0) && (m_owner != null))
			m_owner.subItemChanged(this);

		// invalidate validationState (for short-cut validation strategies)
		if (m_validation_state != 0)
		{
			// Any previous validation result is discarded. The model is flagged before the state
			// is reset to 0.
			getModel().setModifiedSinceLastValidation();
			setValidationState((byte) 0);
		}
	}

	/*
	 * @see ModelItem#clearChangedState()
	 */
	public void clearChangedState()
	{
		m_changes = 0;
	}

	/*
	 * @see DataType#isChanged(boolean)
	 */
	public boolean isChanged(boolean recursive)
	{
		return (m_changes != 0);
	}

	/*
	 * @see ModelItem#isPropertyChanged(byte)
	 */
	public boolean isPropertyChanged(byte property)
	{
		if (property < PROPERTY_MIN || property > PROPERTY_MAX)
			return false;

		// Uses the same bit mapping as markChanged; ids outside the range report false.
		return ((1 << (property-1) & m_changes) != 0);
	}

	/*
	 * @see ModelItem#getValidationErrors()
	 */
	public Iterable<ValidationError> getValidationErrors()
	{
		return m_validation_errors;
	}

	/*
	 * @see ModelItem#getValidationState()
	 */
	public byte getValidationState()
	{
		return m_validation_state;
	}

	/*
	 * @see ModelItem#resetValidationState(boolean)
	 */
	public void resetValidationState(boolean recursive)
	{
		if (m_validation_state != 0)
			setValidationState((byte) 0);

		// Errors are cleared even when the state is already 0.
		m_validation_errors.clear();
	}

	/*
	 * @see ModelItem#validationStateChanged(ModelItem)
	 */
	public void validationStateChanged(ModelItem item)
	{
		// TODO: implement when restricted character set is added...
	}

	/**
	 * Internal method for setting the item's validation state.
	 * <p>
	 * The actual validation state is set to target_state and the owner is informed if the state changes from 2 to 3
	 * or leaves the state 3.
	 * @param target_state new validation state for item.
	 * @see ValidationReport
	 */
	private void setValidationState(byte target_state)
	{
		// The owner hears only about entering 3 from 2, or leaving 3. A direct move from 0 or 1 to
		// 3 sends no notification.
		boolean parent_state_changed = (((m_validation_state == 2) && (target_state == 3))
		                             || ((m_validation_state == 3) && (target_state != 3)));

		m_validation_state = target_state;

		if (parent_state_changed && m_owner != null)
			m_owner.validationStateChanged(this);
	}

	/*
	 * @see ModelItem#validate(ValidationReport)
	 */
	public boolean validate(ValidationReport report)
	{
		m_validation_errors.clear();

		boolean valid = true;

		// TODO: complete when restricted character sets are implemented...

		// finishup
		setValidationState((valid) ? (byte) 3 : (byte) 1);
		// A valid result is recorded in the report as an entry with code 0 and no message.
		if (valid)
			report.addEntry(this, 0, null);

		return valid;
	}

	/*
	 * @see ModelItem#getErrorCount(boolean)
	 */
	public int getErrorCount(boolean recursive)
	{
		return m_validation_errors.size();
	}

	/*
	 * @see ModelItem#collectModelFeatures(InformationModelFeatureSet)
	 */
	public void collectModelFeatures(InformationModelFeatureSet set)
	{
		set.add("characterType");

		if (m_nullable)
			set.add("characterType.nullable");

		if (m_specified_charset_base != null)
			set.add("characterType.characterSetBase");

		if (m_specified_restricted_charset != null)
			set.add("characterType.characterSetBase");

		// TODO: when restricted character sets are implemented: scan for unicode, iso-8859-1 & us-ascii subtypes...

		if (m_owner != null)
		{
			String out = null;

			// add type feature
			switch (m_owner.getItemType())
			{
				case 49:
					// is attribute's direct type?
					out = "attribute.of";
					break;
				case 33:
					out = "arrayType.of";
					break;
				case 36:
					// is list's of-type?
					out = "listType.of";
					break;
				case 37:
					// is set's of-type?
					out = "setType.of";
					break;
				case 38:
					// is map's key?
					if (((MapType)m_owner).getKeyType() == this)
						out = "mapType.keyOf";
					else
					// is map's value?
					if (((MapType)m_owner).getValueType() == this)
						out = "mapType.valueOf";
					break;
				default:
					// is some other container's nested type?
					out = "[" + m_owner.getFullItemID() + "]";
			}
			if (out != null)
				set.add(out + "." + "characterType");
		}
		else
		{
			// unassigned item, not being of-type, key or value
			set.add("[].of." + "characterType");
		}
	}

	/*
	 * @see ModelItem#executeVisitor(ModelItemVisitor)
	 */
	public byte executeVisitor(ModelItemVisitor visitor)
	{
		// A visitor result of 2 is passed through; every other result maps to 0.
		switch (visitor.execute(this))
		{
			case 2:
				return 2;

			default:
				;
		}

		return 0;
	}

	/*
	 * @see DataType#toString()
	 */
	public String toString()
	{
		String out = "character";

		// Brackets appear only for non-nullable types, so "not_null," is always present and the
		// trailing comma can be removed. For example, "character[not_null,base=us-ascii,]" becomes
		// "character[not_null,base=us-ascii]".
		if (!m_nullable)
		{
			out += "[";

			if (!m_nullable)
				out += "not_null,";

			if (m_specified_charset_base != null)
				out += "base=" + getCharacterSetBaseName() + ",";

			// remove last ','
			out = out.substring(0, out.length()-1) + "]";
		}

		return out;
	}
}
