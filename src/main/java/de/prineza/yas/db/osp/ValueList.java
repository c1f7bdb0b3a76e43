/*
 * Ordered list value backed by a Vector, where a null vector means the list itself is null and
 * null elements mean unset entries. Mutators throw ImmutableValueError once the flag is set.
 * deepCopy and establishInstanceLinks walk the elements and recurse into nested lists and sets.
 * equals, hashCode, footprint and printing each keep a null list apart from an empty one.
 */
package de.prineza.yas.db.osp;

import java.util.Iterator;
import java.util.Vector;

public class ValueList extends ValueCollection implements Cloneable
{
	protected Vector<Value>    m_value_vec     = new Vector<Value>();

	/**
	 * super.clone copies the fields shallowly; the clone then gets its own copy of m_value_vec,
	 * while the element values are shared with the original.
	 * The clone is always mutable, whatever the original's flag was.
	 */
	public Object clone()      // cloning a collection will copy the ValueList objects as long as it is set as mutable
	{
		try
		{
			Value value = (Value) super.clone();
			
			value.m_immutable = false;
			
			if (m_value_vec != null)
			{
				((ValueList)value).m_value_vec = new Vector<Value>(m_value_vec);
			}
			
			return value;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	/*
	EXTERNAL
	*/
	
	public int getType()
	{
		// 36 is the same code deepCopy and establishInstanceLinks match to recurse into nested
		// lists.
		return 36; // list of
	}
	
	public boolean isNull()
	{
		return m_value_vec == null;
	}
	
	public void setNull()
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}
		
		m_value_vec = null;
	}
	
	public int getSize()
	{
		if (m_value_vec == null)
		{
			// -1 tells a null list apart from an empty one, which returns 0.
			return -1;
		}
		
		return m_value_vec.size();
	}
	
	public Iterator<Value> iterator()
    {
		return m_value_vec.iterator();
    }
	
	public void addValue(Value value)
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}

		// A list nulled by setNull becomes an empty list again, so the value ends up as a
		// one-element list.
		if (m_value_vec == null)
		{
			m_value_vec = new Vector<Value>();
		}
		
		m_value_vec.add(value);
	}

	public Value getValueAt(int index)
	{
		// note that indexing inside collection values is 0-based, i.e. value_list.getValueAt(0) will return the first element of the collection
		return m_value_vec.get(index);
	}
	
	public void removeValueAt(int index)
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}

		// Vector.remove shifts later elements down one place, so their indexes drop by one.
		m_value_vec.remove(index);
	}
	
	public void setValueAt(Value value, int index)
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}

		if (m_value_vec == null)
		{
			m_value_vec = new Vector<Value>();
		}
		
		// setElementAt only replaces an existing slot; the index must be below the current size.
		m_value_vec.setElementAt(value, index);
	}

	/*
	INTERNAL
	 */
	
	protected boolean establishInstanceLinks(Instance instance, Attribute attribute, DataType data_type)
	{
		// update current value
		boolean instance_set = false;

		// The element type is handed to nested collections so each level relinks with its own
		// type.
		DataType el_type = ((ListType)data_type).getElementType();
		
		if (m_value_vec == null)
		{
			// A null list holds no references, so nothing is linked.
			return false;
		}
		
		for (Value el_value : m_value_vec)
		{
			if (el_value != null)
			{
				switch (el_value.getType())
				{
				case 16:
				case 17:
				case 18:
				{
					// With |=, one element that links makes the result true; later false results
					// do not reset it.
					instance_set |= ((RelationValue)el_value).establishLink(instance, attribute);
					break;
				}
				case 36:
				case 37:
				case 38:
				{
					instance_set |= ((ValueCollection)el_value).establishInstanceLinks(instance, attribute, el_type);
					break;
				}
				}
			}
		}

		return instance_set;
	}

	public ValueCollection deepCopy(Instance instance)
	{
		// The new list starts mutable, whatever the source's flag.
		ValueList value_list_copy = new ValueList();

		if (m_value_vec == null)
		{
			// Keeps a null source null in the copy instead of turning it into an empty list.
			value_list_copy.m_value_vec = null;
			return value_list_copy;
		}

		Value value_copy;
		for (Value value : m_value_vec)
		{
			// Null elements stay null, so positions in the copy match the source.
			value_copy = null;

			if (value != null) // optinal value is set?
			{
				switch (value.getType())
				{
				case 18:
				case 19:
					value_copy = ((RelationValue)value).deepCopy(instance);
					break;
				case 36:
				case 37:
				case 38:
					value_copy = ((ValueCollection)value).deepCopy(instance);
					break;
				default:
					// Plain values are cloned as immutable copies.
					value_copy = value.clone(true);
				}
			}
			
			value_list_copy.m_value_vec.add(value_copy);
		}

		return value_list_copy;
	}

	/*
	JAVA
	*/

	public int hashCode()
	{
		// A null list hashes to 0, as does an empty Vector, while Vector.hashCode combines element
		// hashes in order.
		return m_value_vec == null ? 0 : m_value_vec.hashCode();
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof ValueList))
		{
			return false;
		}
		
		ValueList other = (ValueList)o;

		if (m_value_vec == null && other.m_value_vec == null)
		{
			// Two null lists are equal; a null list never equals a non-null one, even an empty
			// one.
			return true;
		}
		else if (m_value_vec != null && other.m_value_vec != null)
		{
			if (m_value_vec.size() != other.m_value_vec.size())
			{
				return false;
			}

			int size = m_value_vec.size();
			for (int p = 0; p < size; p++)
			{
				Value el_a = m_value_vec.get(p);
				Value el_b = other.m_value_vec.get(p);
				// Slots that are null in both lists match; a null facing a value fails at once.
				if (el_a != null || el_b != null)
				{
					if (el_a == null || el_b == null)
					{
						return false;
					}
					if (!el_a.equals(el_b))
					{
						return false;
					}
				}
			}

			return true;
		}
		
		return false;
	}

	/*
	UNSORTED
	*/

	public void getFootprint(DataType data_type, DataFootprint data_footprint, DataFootprintSettings settings)
	{
		if (m_value_vec == null)
		{
			// A null list counts as one explicit null and not as a collection.
			data_footprint.m_explicit_null_values++;
		}
		else
		{
			data_footprint.m_collections++;
			
			int size = m_value_vec.size();
			for (int p = 0; p < size; p++)
			{
				Value value = m_value_vec.get(p);
				if (value == null)
				{
					data_footprint.m_explicit_null_values++;
				}
				else
				{
					value.getFootprint(((ListType)data_type).getElementType(), data_footprint, settings);
				}
			}
		}
	}

	public void print(StringBuilder sb)
	{
		if (m_value_vec == null)
		{
			// A null list prints "null", an empty one "{}", and two elements as "{a,b}".
			sb.append("null");
		}
		else
		{
			sb.append('{');
	
			boolean first = true;
			for (Value value : m_value_vec)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					sb.append(',');
				}
				
				if (value == null)
				{
					sb.append("null");
				}
				else
				{
					value.print(sb);
				}
			}
			
			sb.append('}');
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		// Both a null list and an empty one give "ValueList[]" here.
		sb.append("ValueList[");
		if (m_value_vec != null)
		{
			int size = m_value_vec.size();
			for (int p = 0; p < size; p++)
			{
				if (p > 0)
				{
					sb.append(",");
				}
				Value value = m_value_vec.get(p);
				sb.append(value == null ? "null" : value.toString());
			}
		}
		sb.append("]");
		
		return sb.toString();
	}
}
