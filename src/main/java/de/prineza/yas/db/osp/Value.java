/*
 * Abstract base for stored values: holds a mutability flag, offers a clone whose copy gets a
 * chosen flag, and declares type code, null state, footprint and printing for subclasses.
 */
package de.prineza.yas.db.osp;

public abstract class Value implements Cloneable
{
	protected boolean   m_immutable          = false;
	
	public boolean isImmutable()
	{
		return m_immutable;
	}

	public void setImmutable()
	{
		m_immutable = true;
	}

	public Value clone(boolean immutable)
	{
		try
		{
			Value v = (Value) clone();
			v.m_immutable = immutable;
			return v;
		}
		catch (CloneNotSupportedException e)
		{
			// Reached only if a subclass does not support cloning; callers then get null.
			return null;
		}
	}

	public abstract int getType();
	
	public abstract boolean isNull();
	
	public abstract void setNull();
	
	public abstract void getFootprint(DataType data_type, DataFootprint footprint, DataFootprintSettings settings);
	
	public abstract void print(StringBuilder sb);
}
