/*
 * Abstract base for collection values, adding a size, an instance-bound copy and relinking of
 * contained references.
 */
package de.prineza.yas.db.osp;

public abstract class ValueCollection extends Value
{
	public abstract int getSize();

	protected abstract de.prineza.yas.db.osp.ValueCollection deepCopy(Instance instance);

	protected abstract boolean establishInstanceLinks(Instance instance, de.prineza.yas.db.osp.Attribute attribute, DataType data_type);
}
