package de.prineza.yas.db.im;

/**
 * Implementation of Value Generator providing date string values.
 */
public class DateStringValueGenerator extends ValueGenerator
{
	/**
	 * Property identifier for ValueGenerators for the date format.
	 */
	public static final byte PROPERTY_DATE_FORMAT = 6;

	/**
	 * Maximum property identifier of date string value generators.
	 */
	public static final byte PROPERTY_MAX = PROPERTY_DATE_FORMAT;

	/**
	 * Internal string for names of values of property id's.
	 * @see #getPropertyName(byte)
	 */
	private static final String s_extended_property_names[] = {
		"date format"
	};

	/** Date format. */
	private String m_date_format = "yyyy-MM-dd";

	/*
	 * package constructions
	 */

	/**
	 * Creates a date string value generator instance with the assigned owner and name.
	 * @param owner parent item of the value generator.
	 * @param name local name of the value generator.
	 */
	DateStringValueGenerator(ValueGeneratorOwner owner, String name)
	{
		super(owner, name);
	}

	/*
	 * ModelItem override.
	 */

	/*
	 * @see ModelItem#getItemType()
	 */
	public int getItemType()
	{
		return 46;
	}

	/*
	 * @see #getValueType()
	 */
	public int getValueType()
	{
		return 6;
	}

	/**
	 * Queries the applied date format string.
	 * @return applied date format.
	 * @see #setDateFormat(String)
	 */
	public String getDateFormat()
	{
		return m_date_format;
	}

	/**
	 * Assigns a new date format.
	 * @param format new format string.
	 * @see #getDateFormat()
	 */
	public void setDateFormat(String format)
	{
		// Null is stored as the empty string, which validate reports as an undefined format (error
		// code 64).
		if (format == null)
			format = "";

		if (m_date_format.equals(format))
			return;

		m_date_format = format;
		markChanged(PROPERTY_DATE_FORMAT);
	}

	/*
	 * @see ModelItem#getPropertyName(byte)
	 */
	public String getPropertyName(byte property)
	{
		// Ids 1 to 5 belong to the base generator. Id 6 maps to index 0 of the extended table.
		if (property <= 5)
			return super.getBasePropertyName(property);

		return s_extended_property_names[property - PROPERTY_DATE_FORMAT];
	}

	/*
	 * @see ModelItem#isPropertyChanged(byte)
	 */
	public boolean isPropertyChanged(byte property)
	{
		// The base class checks ids up to this class's PROPERTY_MAX, so the date format bit
		// counts.
		return super.isPropertyChanged(property, PROPERTY_MAX);
	}

	/*
	 * @see ModelItem#validate(ValidationReport)
	 */
	public boolean validate(ValidationReport report)
	{
		// validate base properties
		boolean valid = validateBase(report);

		// validate syntax of format string
		if (m_date_format.isEmpty())
		{
			ValidationError error = new ValidationError(this, 64, "Undefined date format in date string value generator: " + getLocalName(), PROPERTY_DATE_FORMAT);
			m_validation_errors.add(error);
			report.addEntry(error);
			valid = false;
		}
		else
		{
			// An empty format has already failed above; only a non-empty one reaches the format
			// check.
			valid &= validateDateFormat();
		}

		// finishup valid
		setValidationState((valid) ? (byte) 2 : (byte) 1);

		if (valid)
			report.addEntry(this, 0, null);

		if (valid)
			setValidationState((byte) 3);

		return valid;
	}

	/**
	 * Does all validation of the date format.
	 * @return true if format is apparently good.
	 */
	private boolean validateDateFormat()
	{
		boolean valid = true;

		// TODO: validate date format

		return valid;
	}

	/*
	 * @see ModelItem#collectModelFeatures(InformationModelFeatureSet)
	 */
	public void collectModelFeatures(InformationModelFeatureSet set)
	{
		super.collectModelFeatures(set);

		set.add("valueGenerator");
		set.add("valueGenerator.documentation");

		set.add("dateStringValueGenerator");
		set.add("dateStringValueGenerator.format");
	}

	/*
	 * Object overrides
	 */

	/*
	 * @see ModelItem#toString()
	 */
	public String toString()
	{
		StringBuilder str = new StringBuilder("DateStringValueGenerator[").append(getLocalName()).append(']');
		return str.toString();
	}
}
