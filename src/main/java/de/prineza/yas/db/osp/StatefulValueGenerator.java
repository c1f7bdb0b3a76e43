/*
 * Interface for value generators whose state can be persisted, collected into a String-keyed map
 * and set to a given current value.
 */
package de.prineza.yas.db.osp;

import java.util.Map;

public interface StatefulValueGenerator extends ValueGenerator
{
    public boolean isPersistedExplicitly();
    public boolean isPersistedImplicitly();
    public void collectValueGeneratorStates(Map<String,ValueGeneratorState> states);
    public boolean isStateInitialized();
    public void setCurrentValue(Value value);
}
