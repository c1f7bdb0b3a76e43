/*
 * EnumerationValue holds one entry of an enumeration: its literal, an optional integer value given
 * as text, documentation, and an optional linked Attribute that mirrors the value. Text that
 * parses as an integer becomes the specified value; other text is kept as a malformed value. With
 * no specified value, computeEffectiveValue derives one from the value passed in for the preceding
 * entry and pushes it to the attribute. Each setter reports whether anything changed and records
 * the property in a bit mask.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

/**
 * Package local class for enumeration values.
 */
class EnumerationValue
{
	/**
	 * Minimum enumeration values property identifier.
	 */
	public static final byte PROPERTY_MIN = 1;

	/**
	 * Property identifier of the literal.
	 */
	public static final byte PROPERTY_LITERAL = PROPERTY_MIN;

	/**
	 * Property identifier of the value.
	 */
	public static final byte PROPERTY_VALUE = PROPERTY_MIN + 1;

	/**
	 * Property identifier of the effective value.
	 */
	public static final byte PROPERTY_EFFECTIVE_VALUE = PROPERTY_MIN + 2;

	/**
	 * Property identifier of the documentation.
	 */
	public static final byte PROPERTY_DOCUMENTATION = PROPERTY_MIN + 3;

	/**
	 * Maximum enumeration values property identifier.
	 */
	public static final byte PROPERTY_MAX = PROPERTY_DOCUMENTATION;

	private static final String s_property_names[] = {"literal", "value", "effective value", "documentation"};

	private String m_literal = "";

	private Integer m_specified_value = null;

	/**
	 * Non-numeric text given to setValue; while it is set, the specified and effective values are
	 * null.
	 */
	private String m_malformed_value;

	/**
	 * Value derived by computeEffectiveValue; it is cleared whenever the specified value is set or
	 * reset.
	 */
	private Integer m_effective_value;

	private String m_documentation = "";

	private Attribute m_model_item = null;

	/**
	 * One bit per property at position property-1, e.g. PROPERTY_DOCUMENTATION (4) sets bit 3,
	 * value 8.
	 */
	private byte m_changes = 0;

	private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();

	EnumerationValue()
	{
		m_malformed_value = null;
		m_effective_value = null;
	}

	/**
	 * Going through the setters marks each property that differs from its default as changed; an
	 * empty value leaves the value bit clear, while null documentation differs from "" and is
	 * stored and marked.
	 */
	EnumerationValue(String literal, String value, String documentation)
	{
		setLiteral(literal);
		setValue(value);
		setDocumentation(documentation);
	}

	String getLiteral()
	{
		return m_literal;
	}

	/**
	 * A null literal is stored as "" so the literal field is never null.
	 */
	boolean setLiteral(String literal)
	{
		if (literal == null)
			literal = "";

		if (m_literal.equals(literal))
			return false;

		m_literal = literal;

		markChanged(PROPERTY_LITERAL);

		return true;
	}

	Integer getSpecifiedValue()
	{
		return m_specified_value;
	}

	/**
	 * Queries the textual representation of the specified value.
	 * @return value or malformed value representation, or null.
	 */
	String getSpecifiedValueRepresentation()
	{
		// A malformed value takes precedence, so the exact text the user gave is returned.
		if (m_malformed_value != null)
			return m_malformed_value;

		if (m_specified_value != null)
			return m_specified_value.toString();

		return null;
	}

	boolean setSpecifiedValue(Integer value)
	{
		// With both values null the call is only a no-op if no malformed value is pending;
		// otherwise null still clears that text.
		if (((m_specified_value == null) && (value == null) && (m_malformed_value == null))
		    || ((m_specified_value != null) && (value != null) && (m_specified_value.intValue() == value.intValue())))
			return false;

		m_specified_value = value;
		// Any derived effective value becomes stale and is cleared; the linked attribute takes
		// the new value.
		m_effective_value = null;
		if (m_model_item != null)
			m_model_item.setValue(value);
		m_malformed_value = null;

		markChanged(PROPERTY_VALUE);

		return true;
	}

	boolean setValue(String value)
	{
		// Null or empty text clears the value instead of being kept as malformed.
		if ((value == null) || value.isEmpty())
			return setSpecifiedValue(null);

		try
		{
			// Non-numeric text such as "x1" or out-of-range text such as "99999999999" throws here
			// and is handled as malformed.
			Integer int_value = new Integer(value);
			return setSpecifiedValue(int_value);

		} catch (Exception e)
		{
			// keep a non-numeric value as malformed value
			if (!value.equals(m_malformed_value))
			{

				// Repeating the same malformed text returns false without marking a change.
				m_specified_value = null;
				m_effective_value = null;
				if (m_model_item != null)
					m_model_item.setValue(null);
				m_malformed_value = value;

				markChanged(PROPERTY_VALUE);

				return true;

			}

			return false;
		}
	}

	String getDocumentation()
	{
		return m_documentation;
	}

	boolean setDocumentation(String documentation)
	{
		// Unlike setLiteral, null is stored as given and counts as different from "".
		if (((m_documentation == null) && (documentation == null)) || ((m_documentation != null) && (documentation != null) && (m_documentation.equals(documentation))))
			return false;

		m_documentation = documentation;

		markChanged(PROPERTY_DOCUMENTATION);

		return true;
	}

	public Attribute getModelItem()
	{
		return m_model_item;
	}

	public void setModelItem(Attribute item)
	{
		m_model_item = item;
	}

	Integer computeEffectiveValue(Integer lastValue)
	{
		// An empty literal passes lastValue through unchanged, so it does not advance the
		// numbering.
		if (m_literal.isEmpty())
			return lastValue;

		// The attribute already received a specified value when it was set, so it is not updated
		// again.
		if (m_specified_value != null)
			return m_specified_value;

		// E.g. lastValue 4 gives 5; lastValue must be non-null here because it is unboxed.
		m_effective_value = lastValue + 1;

		if (m_model_item != null)
			m_model_item.setValue(m_effective_value);

		return m_effective_value;
	}

	Integer getEffectiveValue()
	{
		return (m_specified_value != null) ? m_specified_value : m_effective_value;
	}

	/**
	 * Copies every property and the change mask but not the linked attribute; the target's error
	 * list receives the same error objects.
	 */
	void replicatePropertiesTo(EnumerationValue target)
	{
		target.m_literal = m_literal;
		target.m_specified_value = m_specified_value;
		target.m_malformed_value = m_malformed_value;
		target.m_effective_value = m_effective_value;
		target.m_documentation = m_documentation;
		target.m_changes = m_changes;

		target.m_validation_errors.clear();
		target.m_validation_errors.addAll(m_validation_errors);
	}

	/**
	 * Only the linked attribute is deleted; the fields of this entry stay as they are.
	 */
	void delete()
	{
		if (m_model_item != null)
			m_model_item.delete();

	}

	private void markChanged(byte property)
	{
		m_changes |= (1 << (property - 1));
	}

	void clearChangedState()
	{
		m_changes = 0;
	}

	boolean isChanged()
	{
		return (m_changes != 0);
	}

	boolean isPropertyChanged(byte property)
	{
		if ((property < PROPERTY_MIN) || (property > PROPERTY_MAX))
			return false;

		return (((1 << (property - 1)) & m_changes) != 0);
	}

	/**
	 * Effective value, change mask, errors and linked attribute are not compared.
	 */
	boolean equals(EnumerationValue value)
	{
		if (!m_literal.equals(value.m_literal))
			return false;

		if (((m_specified_value == null) && (value.m_specified_value != null))
		    || ((m_specified_value != null) && (value.m_specified_value == null))
		    || ((m_specified_value != null) && (value.m_specified_value != null) && (!m_specified_value.equals(value.m_specified_value))))
			return false;

		if (((m_malformed_value == null) && (value.m_malformed_value != null))
		    || ((m_malformed_value != null) && (value.m_malformed_value == null))
		    || ((m_malformed_value != null) && (value.m_malformed_value != null) && (!m_malformed_value.equals(value.m_malformed_value))))
			return false;

		if (((m_documentation == null) && (value.m_documentation != null))
		    || ((m_documentation != null) && (value.m_documentation == null))
		    || ((m_documentation != null) && (value.m_documentation != null) && (!m_documentation.equals(value.m_documentation))))
			return false;

		return true;
	}

	void addValidationError(ValidationError error)
	{
		m_validation_errors.add(error);
	}

	void clearValidationErrors()
	{
		m_validation_errors.clear();
	}

	boolean hasValidationError(ValidationError error)
	{
		return m_validation_errors.contains(error);
	}
}
