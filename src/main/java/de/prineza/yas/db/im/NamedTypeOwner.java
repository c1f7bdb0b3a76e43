package de.prineza.yas.db.im;

import java.util.Set;

/**
 * NamedTypeOwner interface representing the capability of a model item to resolve a named types.
 * Base interface for every model item which defines / holds its own name and type description tables.
 *
 */
public interface NamedTypeOwner extends NamedTypeProvider, NamedModelItemOwner {

	/**
	 * Returns the full name of the model item. The complexity of the name depends on the actual name resolution
	 * scope, which has to be tested beforehand.
	 *
	 * @return String The full name of the model item.
	 */
	public String getFullName();

	/**
	 * Resolves a named type by the given name. In case the name can not be resolved within this scope,
	 * the name resolution is pulled back to the logical ancestor (owner/parent) of this provider. If the
	 * ancestor chain does also not resolve the provided name, null is being returned.
	 *
	 * @param name
	 *            The name of the item to be resolved.
	 * @return The resolved item, or null if the name is not being resolvable within the
	 *         resolution scope.
	 */
	@Override
	public NamedType getNamedType(String name);

	/**
	 * Resolve a owned data type by name. Unlike {@link #getNamedType(String)}
	 * this method will not resolving name within implementation scope. Only owned data types may be resolved.
	 *
	 * @param name
	 *            The name of the data type to be resolved.
	 * @return The owned data type under given name, or null if such type does not exists as child of this data type
	 *         owner.
	 * 
	 * @see #getNamedType(String)
	 */
	public NamedType getOwnedNamedType(String name);

	/**
	 * Returns all named types owned by this namespace scope.
	 *
	 * @return Collection of owned NamedType items.
	 */
	public Set<NamedType> getOwnedNamedTypes();
	
	/**
	 * Returns the dynamic type occurring in the context of this type owner with given name under
	 * the assumption that the name shall be resolved without any side effect, i.e. without creating
	 * a type if does not exists in the scope. If it does not exists the method will return null instead.
	 *
	 * @param name
	 *            The type to be resolved.
	 * @return The resolved item, or null if the name is not being resolvable within the
	 *         name resolution scope.
	 */
	public NamedType getNamedTypeByUnqualifiedName(String name);

	/**
	 * Resolves a named model type by complete qualified name.
	 * With respect to name resolution, the qualified name will not be re-qualified.
	 * The name resolution is performed by resolving all name segments of the name in the
	 * naming hierarchy. Thus, beginning from the top of the hierarchy the name is being resolved
	 * by resolving the segment which begins and ends left of the first '::' of the model items
	 * fully qualified item ID. The after the leaf namespace segment has been resolved, its name resolution
	 * scope is being searched for the next segment and so on, until the leaf model element is resolved.
	 *
	 * Note: This method is faster than resolving the name by using the name resolution table which
	 * allows to resolve names locally.
	 *
	 * Examples:
	 * name='::power_set_point_setting::dispatch_settings::uncertainty_balancing_mode' is
	 * being resolved by:
	 * 1.) resolving 'power_set_point_setting' inside the model.
	 * 2.) resolving 'dispatch_settings' within the power_set_point_setting namespace
	 * 3.) returning 'uncertainty_balancing_mode' as the enum type.
	 *
	 * @return The model item resolved, or null if the name could not be resolved.
	 */
	public NamedType getNamedTypeByQualifiedName(String name);

	/**
	 * Resolves the requested model item by qualified resolution. In contrast
	 * to {@link #getNamedTypeByUnqualifiedName(String)} this method will
	 * not return a null value, if the requested item could not be found, but
	 * rather auto-create the item. This method must be implemented by derived
	 * classes only.
	 *
	 * @param fully_qualified_name
	 *            The name of the item to be resolved.
	 * @return The resolved item (previously existing or auto-created). Only null is being
	 *         possible chance that the name could not be resolved with certainty.
	 * 
	 * @see #getNamedTypeByUnqualifiedName(String)
	 */
	public NamedType accessNamedTypeByQualifiedName(String fully_qualified_name);

	/**
	 * Returns the namespace or enum type owner that offers a type with the specified local name as child.
	 * The local name is not qualified, must be provided as atomic name.
	 *
	 * @param unqualified_name
	 *            The local name to examine in type namespace.
	 *
	 * @return the namespace or null if no such namespace could be found.
	 */
	public NamedTypeOwner getTypeDefinitionScopeByUnqualifiedName(String unqualified_name);
	
}
