/*
 * Holds a stateful generator's current value and whether it has been initialized.
 */
package de.prineza.yas.db.osp;

public interface ValueGeneratorState
{
	StatefulValueGenerator getValueGenerator();

	boolean isInitialized();

	Value getCurrentValue();

	void setCurrentValue(Value value);
}
