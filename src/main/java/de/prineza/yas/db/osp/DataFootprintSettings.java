package de.prineza.yas.db.osp;

/**
 * Options and per-type weights for footprint calculation; weights are counted in bytes.
 */
public class DataFootprintSettings
{
	public boolean m_count_null_values = false;
	
	public boolean m_count_boolean_as_byte = true;
	
	// If strings are transmitted using null-terminated strings (c-strings)
	public boolean m_count_string_termination_character = false;
	
	// If enumerations are transmitted using their name or like an integer
	public boolean m_count_enumeration_name_length = false;
	
	// Precision settings
	public int  m_int_weight = 4;
	/**
	 * Unsigned weights are larger than their signed counterparts, except for the 64 bit type.
	 */
	public int  m_uint_weight = 8;
	public int  m_int8_weight  = 1;
	public int  m_uint8_weight = 2;
	public int  m_int16_weight  = 2;
	public int  m_uint16_weight = 4;
	public int  m_int32_weight  = 4;
	public int  m_uint32_weight = 8;
	public int  m_int64_weight  = 8;
	public int  m_uint64_weight = 8;
	public int  m_double_weight = 8;  // double
	public int  m_float_weight = 4;
	
	// Weight of a reference to an instance, a value type or a class.
	//   The default value 4 means that the maximum number of instances
	// of one class is less than max (4-byte signed) integer.
	//   Note that the calculation of data usage also includes the size
	// of the instance itself which occupies system resources.
	public int  m_reference_weight = 4;
	public int  m_constant_enumeration_weight = 4;
}
