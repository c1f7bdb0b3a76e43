package de.prineza.yas.db.osp;

/**
 * The error is thrown when a value of the wrong type is assigned. The instance and the name of
 * the attribute are set where the assignment failed.
 */
public class ValueTypeError extends Error
{
	/**
	 * The value is set at construction. Instance and attribute name stay null until the setters
	 * are called.
	 */
	private Value    m_value          = null;
	private Instance m_instance       = null;
	private String   m_attribute_name = null;

	/**
	 * Constructor.
	 * @param value the offending value
	 * @param message the error message
	 */
	public ValueTypeError(Value value, String message)
	{
		super(message);
		m_value = value;
	}

	public Value getValue()
	{
		return m_value;
	}

	public Instance getInstance()
	{
		return m_instance;
	}

	public void setInstance(Instance instance)
	{
		m_instance = instance;
	}

	public String getAttributeName()
	{
		return m_attribute_name;
	}

	public void setAttributeName(String attribute_name)
	{
		m_attribute_name = attribute_name;
	}

}
