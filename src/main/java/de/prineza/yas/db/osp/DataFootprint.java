package de.prineza.yas.db.osp;

/**
 * Accumulates data size counts; add and subtract keep class totals in step with instance data.
 */
public class DataFootprint
{
	// Net data = atomic model data, e.g. numbers, strings, characters
	public int  m_net_data_bytes = 0;
	/**
	 * Bits are kept apart from whole bytes so that partial bytes are only rounded once, in
	 * getNetDataSize.
	 */
	public int  m_net_data_bits = 0;
	public int  m_non_null_atomic_data_elements = 0;

	// System data including references and collection management
	public int  m_plain_references = 0;
	public int  m_attributed_references = 0;
	public int  m_collections = 0;
	public int  m_explicit_null_values = 0;  // including all values used to represent NULL, e.g. negative integers
	public int  m_implicit_null_values = 0;  // References not represented in model and not counted where the data type and the implementation allows the system to represent null
	
	public void add( DataFootprint other )
	{
		m_net_data_bytes += other.m_net_data_bytes;
		m_net_data_bits += other.m_net_data_bits;
		m_non_null_atomic_data_elements += other.m_non_null_atomic_data_elements;
		
		m_plain_references += other.m_plain_references;
		m_attributed_references += other.m_attributed_references;
		m_collections += other.m_collections;
		m_explicit_null_values += other.m_explicit_null_values;
		m_implicit_null_values += other.m_implicit_null_values;
	}
	
	public void subtract( DataFootprint other )
	{
		// No lower bound is enforced, so subtracting more than was added makes the counts
		// negative.
		m_net_data_bytes -= other.m_net_data_bytes;
		m_net_data_bits -= other.m_net_data_bits;
		m_non_null_atomic_data_elements -= other.m_non_null_atomic_data_elements;
		
		m_plain_references -= other.m_plain_references;
		m_attributed_references -= other.m_attributed_references;
		m_collections -= other.m_collections;
		m_explicit_null_values -= other.m_explicit_null_values;
		m_implicit_null_values -= other.m_implicit_null_values;
	}
	
	public int getNetDataSize()
	{
		// Leftover bits round up to whole bytes. Example: 10 bytes and 9 bits give 10 + (8/8 + 1)
		// = 12.
		return m_net_data_bytes + ( (m_net_data_bits > 0) ? ((m_net_data_bits-1) / 8 + 1) : 0 );
	}
	
}
