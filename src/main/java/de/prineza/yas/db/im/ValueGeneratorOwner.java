package de.prineza.yas.db.im;

import java.util.Set;

public interface ValueGeneratorOwner 	
	extends NamedModelItemOwner {
	/**
	 * Adds a new generator of the given type with the given generator name to the
	 * owner's local scope and returns the generator. 
	 */	
	ValueGenerator createValueGenerator(String generator_name, byte generator_type);

	/**
	 * Searches for a generator of the given name in the item's own scope and in its extended scopes, 
	 * and returns the generator, if any.
	 */
	ValueGenerator getValueGenerator(String generator_name);

	/**
	 * Returns the owned generator for the given generator name, if any
	 */
	ValueGenerator getOwnedValueGenerator(String name);

	/**
	 * Returns the owned generators.
	 */
	Set<ValueGenerator> getOwnedValueGenerators();
	
}
