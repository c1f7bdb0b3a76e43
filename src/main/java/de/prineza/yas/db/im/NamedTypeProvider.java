package de.prineza.yas.db.im;

/**
 * NamedTypeProvider interface representing the capability of a model item to resolve a named type.
 * This interface is usually not sufficiently qualified for direct usage. It extends {@link NamedModelItemProvider}.
 * In contrast as providing {@link NamedModelItem}s type based model items are only provided optionally and do not
 * need to be owned by the provider itself.
 *
 */
public interface NamedTypeProvider extends NamedModelItemProvider {

	/**
	 * Resolves the specified type by the given name or qualified name.
	 *
	 * @param name
	 *            The name of the type to be resolved.
	 * @return The type resolved, or null if the name could not be resolved.
	 */
	public NamedType getNamedType(String name);

}
