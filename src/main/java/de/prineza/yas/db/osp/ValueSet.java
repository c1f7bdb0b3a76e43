package de.prineza.yas.db.osp;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set value (type 37). A null set is different from an empty set: its size is -1. Null elements
 * are allowed, duplicates are dropped and the insertion order is kept.
 */
public class ValueSet extends ValueCollection implements Set<Value>, Cloneable
{
	/**
	 * The backing set. Null stands for the null set value; the Set methods then act as on an empty
	 * set.
	 */
	protected LinkedHashSet<Value> m_value_set = new LinkedHashSet<Value>();

	/**
	 * The clone gets its own backing set with the same elements and is always mutable.
	 */
	public Object clone()
	{
		try
		{
			ValueSet value = (ValueSet) super.clone();

			// super.clone() copies m_immutable; the clone must accept changes.
			value.m_immutable = false;
			if (m_value_set != null)
			{
				// Without its own set the clone would share elements with the original.
				value.m_value_set = new LinkedHashSet<Value>(m_value_set);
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
		return 37; // set of
	}

	public boolean isNull()
	{
		return m_value_set == null;
	}

	public void setNull()
	{
		checkMutable();

		// getSize() then gives -1 while size() gives 0, since the Set contract allows no negative
		// size.
		m_value_set = null;
	}

	public int getSize()
	{
		return m_value_set == null ? -1 : m_value_set.size();
	}

	/**
	 * A null set becomes a new empty set before the value is added. A value already in the set is
	 * dropped.
	 */
	public void addValue(Value value)
	{
		add(value);
	}

	public boolean containsValue(Value value)
	{
		return m_value_set != null && m_value_set.contains(value);
	}

	/**
	 * False if an element's hash code changed after it was added, so that the set no longer finds
	 * it.
	 */
	public boolean areElementHashCodesConsistent()
	{
		if (m_value_set != null)
		{
			for (Value value : m_value_set)
			{
				if (!m_value_set.contains(value))
				{
					return false;
				}
			}
		}

		return true;
	}

	/*
	SET
	*/

	public Iterator<Value> iterator()
	{
		// A null set iterates as an empty one.
		return m_value_set == null ? Collections.<Value>emptyIterator() : m_value_set.iterator();
	}

	public int size()
	{
		return m_value_set == null ? 0 : m_value_set.size();
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	public boolean contains(Object o)
	{
		return m_value_set != null && m_value_set.contains(o);
	}

	public Object[] toArray()
	{
		return m_value_set == null ? new Object[0] : m_value_set.toArray();
	}

	public <T> T[] toArray(T[] a)
	{
		// When a is longer than zero, the empty set writes null into a[0].
		return m_value_set == null ? Collections.<Value>emptySet().toArray(a) : m_value_set.toArray(a);
	}

	public boolean add(Value value)
	{
		checkMutable();

		if (m_value_set == null)
		{
			// Adding to a null set makes it non-null.
			m_value_set = new LinkedHashSet<Value>();
		}

		return m_value_set.add(value);
	}

	public boolean remove(Object o)
	{
		checkMutable();

		// Mutability is checked even when there is nothing to remove.
		return m_value_set != null && m_value_set.remove(o);
	}

	public boolean containsAll(Collection<?> c)
	{
		// A null set contains all of an empty collection only.
		return m_value_set == null ? c.isEmpty() : m_value_set.containsAll(c);
	}

	public boolean addAll(Collection<? extends Value> c)
	{
		// Each element goes through add(), so an immutable set throws at the first element. An
		// empty c never throws and leaves a null set null.
		boolean changed = false;
		for (Value value : c)
		{
			changed |= add(value);
		}
		return changed;
	}

	public boolean retainAll(Collection<?> c)
	{
		checkMutable();

		return m_value_set != null && m_value_set.retainAll(c);
	}

	public boolean removeAll(Collection<?> c)
	{
		checkMutable();

		return m_value_set != null && m_value_set.removeAll(c);
	}

	public void clear()
	{
		checkMutable();

		// Clearing keeps a null set null; it does not become empty.
		if (m_value_set != null)
		{
			m_value_set.clear();
		}
	}

	/*
	INTERNAL
	*/

	protected void checkMutable()
	{
		if (m_immutable)
		{
			throw new ImmutableValueError();
		}
	}

	/**
	 * Links the elements, then rebuilds the backing set: unresolved relation values hash
	 * differently once they point to their target instances.
	 */
	protected boolean establishInstanceLinks(Instance instance, Attribute attribute, DataType data_type)
	{
		boolean instance_set = false;

		if (m_value_set != null)
		{
			DataType el_type = ((SetType)data_type).getElementType();

			for (Value el_value : m_value_set)
			{
				instance_set |= establishElementLinks(el_value, instance, attribute, el_type);
			}

			// Copying rehashes every element with its current hash code, so contains() finds
			// linked elements again.
			m_value_set = new LinkedHashSet<Value>(m_value_set);
		}

		return instance_set;
	}

	/**
	 * Returns true if any link was set. Types 16 to 19 are handled as RelationValue, 36 to 38 as
	 * nested collections. Null and all other types give false.
	 */
	static boolean establishElementLinks(Value el_value, Instance instance, Attribute attribute, DataType el_type)
	{
		if (el_value != null)
		{
			switch (el_value.getType())
			{
			case 16:
			case 17:
			case 18:
			case 19:
				return ((RelationValue)el_value).establishLink(instance, attribute);
			case 36:
			case 37:
			case 38:
				// el_type is the collection's own type, whose element types the nested call uses.
				return ((ValueCollection)el_value).establishInstanceLinks(instance, attribute, el_type);
			}
		}

		return false;
	}

	/**
	 * Parts and nested collections are copied for the given instance, other elements are cloned
	 * as immutable. The copy is mutable.
	 */
	public ValueCollection deepCopy(Instance instance)
	{
		if (m_value_set == null)
		{
			return null;
		}

		ValueSet value_set_copy = new ValueSet();

		for (Value value : m_value_set)
		{
			// Elements that come out equal after copying are held once.
			value_set_copy.m_value_set.add(copyElement(value, instance));
		}

		return value_set_copy;
	}

	static Value copyElement(Value value, Instance instance)
	{
		if (value == null)
		{
			return null;
		}

		switch (value.getType())
		{
		// Only types 18 and 19 are deep-copied for the instance. Types 16 and 17 reach the default
		// branch.
		case 18:
		case 19:
			return ((RelationValue)value).deepCopy(instance);
		case 36:
		case 37:
		case 38:
			return ((ValueCollection)value).deepCopy(instance);
		default:
			return value.clone(true);
		}
	}

	/*
	JAVA
	*/

	public int hashCode()
	{
		// A null set hashes like an empty one (0), yet equals() keeps them apart.
		return m_value_set == null ? 0 : m_value_set.hashCode();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ValueSet))
		{
			return false;
		}

		ValueSet other = (ValueSet)o;

		if (m_value_set == null || other.m_value_set == null)
		{
			// Null equals only another null set, never an empty one.
			return m_value_set == other.m_value_set;
		}

		return m_value_set.equals(other.m_value_set);
	}

	/*
	UNSORTED
	*/

	public void getFootprint(DataType data_type, DataFootprint data_footprint, DataFootprintSettings settings)
	{
		if (m_value_set == null)
		{
			data_footprint.m_explicit_null_values++;
		}
		else
		{
			data_footprint.m_collections++;

			for (Value value : m_value_set)
			{
				// Null elements count as explicit null values.
				addElementFootprint(value, ((SetType)data_type).getElementType(), data_footprint, settings);
			}
		}
	}

	static void addElementFootprint(Value value, DataType data_type, DataFootprint data_footprint, DataFootprintSettings settings)
	{
		if (value == null)
		{
			data_footprint.m_explicit_null_values++;
		}
		else
		{
			value.getFootprint(data_type, data_footprint, settings);
		}
	}

	/**
	 * A null set prints "null"; two elements 1 and 2 print as "{1,2}".
	 */
	public void print(StringBuilder sb)
	{
		if (m_value_set == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append('{');

			boolean first = true;
			for (Value value : m_value_set)
			{
				if (!first)
				{
					sb.append(',');
				}
				first = false;

				printElement(value, sb);
			}

			sb.append('}');
		}
	}

	static void printElement(Value value, StringBuilder sb)
	{
		if (value == null)
		{
			// A null element and a null nested collection print alike.
			sb.append("null");
		}
		else
		{
			value.print(sb);
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("ValueSet");
		print(sb);
		return sb.toString();
	}
}
