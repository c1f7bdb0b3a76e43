/*
 * Schema item producing new values of one type code, backed by a model generator.
 */
package de.prineza.yas.db.osp;

public interface ValueGenerator extends SchemaItem
{
	de.prineza.yas.db.im.ValueGenerator getModelValueGeneratorBase();
	
	int getValueType();
	
	Value generateValue();
}
