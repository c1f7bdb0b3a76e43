package de.prineza.yas.db.osp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map value (type 38). Keys and values are Values and may be null; a null map is different from
 * an empty map: its size is -1. The insertion order of the keys is kept.
 */
public class ValueMap extends ValueCollection implements Cloneable
{
	/**
	 * The backing map. Null stands for the null map value, so every reader checks it first.
	 */
	protected LinkedHashMap<Value,Value> m_value_map = new LinkedHashMap<Value,Value>();

	/**
	 * The clone gets its own backing map with the same entries and is always mutable.
	 */
	public Object clone()
	{
		try
		{
			ValueMap value = (ValueMap) super.clone();

			// super.clone() copies m_immutable, so a clone of a frozen map would otherwise refuse
			// puts.
			value.m_immutable = false;
			if (m_value_map != null)
			{
				// Without its own map the clone would share entries, and a put on one would show
				// in the other.
				value.m_value_map = new LinkedHashMap<Value,Value>(m_value_map);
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
		return 38; // map of
	}

	public boolean isNull()
	{
		return m_value_map == null;
	}

	public void setNull()
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}

		// After this, getSize() gives -1, equals() matches only other null maps, and the next
		// putValue starts a new empty map.
		m_value_map = null;
	}

	public int getSize()
	{
		return m_value_map == null ? -1 : m_value_map.size();
	}

	/**
	 * A null map becomes a new empty map first. The value of an existing key is replaced.
	 */
	public void putValue(Value key, Value value)
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}

		if (m_value_map == null)
		{
			m_value_map = new LinkedHashMap<Value,Value>();
		}

		m_value_map.put(key, value);
	}

	public Value getValue(Value key)
	{
		// A null map, a missing key and a key mapped to null all give null; containsKey tells them
		// apart.
		return m_value_map == null ? null : m_value_map.get(key);
	}

	public boolean containsKey(Value key)
	{
		return m_value_map != null && m_value_map.containsKey(key);
	}

	/**
	 * The keys in map order, as a new set.
	 */
	public ValueSet getKeySet()
	{
		ValueSet key_set = new ValueSet();
		if (m_value_map != null)
		{
			// Filling the new set's backing set directly skips its add(); keys are already
			// distinct, so the key count equals getSize().
			key_set.m_value_set.addAll(m_value_map.keySet());
		}
		return key_set;
	}

	/**
	 * The values, as a new set: equal values are held once.
	 */
	public ValueSet getValueSet()
	{
		ValueSet value_set = new ValueSet();
		if (m_value_map != null)
		{
			// Two keys with equal values give one element, so this set can be smaller than the
			// map.
			value_set.m_value_set.addAll(m_value_map.values());
		}
		return value_set;
	}

	public boolean areElementHashCodesConsistent()
	{
		if (m_value_map != null)
		{
			for (Value key : m_value_map.keySet())
			{
				// A key whose hash code changed after insertion is not found by its own map.
				if (!m_value_map.containsKey(key))
				{
					return false;
				}
			}
		}

		return true;
	}

	/*
	INTERNAL
	*/

	/**
	 * Links keys and values, then rebuilds the backing map, since linked keys hash differently.
	 */
	protected boolean establishInstanceLinks(Instance instance, Attribute attribute, DataType data_type)
	{
		boolean instance_set = false;

		if (m_value_map != null)
		{
			MapType map_type = (MapType)data_type;

			for (Map.Entry<Value,Value> entry : m_value_map.entrySet())
			{
				instance_set |= ValueSet.establishElementLinks(entry.getKey(), instance, attribute, map_type.getKeyType());
				instance_set |= ValueSet.establishElementLinks(entry.getValue(), instance, attribute, map_type.getValueType());
			}

			// Copying rehashes every key with its current hash code; without it, lookups by linked
			// keys could miss. The copy keeps insertion order.
			m_value_map = new LinkedHashMap<Value,Value>(m_value_map);
		}

		return instance_set;
	}

	public ValueCollection deepCopy(Instance instance)
	{
		if (m_value_map == null)
		{
			// A null map copies to null, not to an empty map.
			return null;
		}

		ValueMap value_map_copy = new ValueMap();

		for (Map.Entry<Value,Value> entry : m_value_map.entrySet())
		{
			// If two copied keys come out equal, the later entry's value replaces the earlier one.
			value_map_copy.m_value_map.put(ValueSet.copyElement(entry.getKey(), instance), ValueSet.copyElement(entry.getValue(), instance));
		}

		return value_map_copy;
	}

	/*
	JAVA
	*/

	public int hashCode()
	{
		// A null map hashes like an empty one (0), yet equals() keeps them apart.
		return m_value_map == null ? 0 : m_value_map.hashCode();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ValueMap))
		{
			return false;
		}

		ValueMap other = (ValueMap)o;

		if (m_value_map == null || other.m_value_map == null)
		{
			return m_value_map == other.m_value_map;
		}

		return m_value_map.equals(other.m_value_map);
	}

	/*
	UNSORTED
	*/

	public void getFootprint(DataType data_type, DataFootprint data_footprint, DataFootprintSettings settings)
	{
		if (m_value_map == null)
		{
			// A null map counts as one explicit null value, not as a collection.
			data_footprint.m_explicit_null_values++;
		}
		else
		{
			data_footprint.m_collections++;

			MapType map_type = (MapType)data_type;
			for (Map.Entry<Value,Value> entry : m_value_map.entrySet())
			{
				ValueSet.addElementFootprint(entry.getKey(), map_type.getKeyType(), data_footprint, settings);
				ValueSet.addElementFootprint(entry.getValue(), map_type.getValueType(), data_footprint, settings);
			}
		}
	}

	/**
	 * A null map prints "null"; a map from 1 to 2 prints as "{1=>2}".
	 */
	public void print(StringBuilder sb)
	{
		if (m_value_map == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append('{');

			boolean first = true;
			for (Map.Entry<Value,Value> entry : m_value_map.entrySet())
			{
				if (!first)
				{
					sb.append(',');
				}
				first = false;

				ValueSet.printElement(entry.getKey(), sb);
				sb.append("=>");
				ValueSet.printElement(entry.getValue(), sb);
			}

			sb.append('}');
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("ValueMap");
		print(sb);
		return sb.toString();
	}
}
