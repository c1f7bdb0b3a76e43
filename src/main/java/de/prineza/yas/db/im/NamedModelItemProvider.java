package de.prineza.yas.db.im;

/**
 * Interface representing the capability of a model item to resolve a named model item.
 * Based on own internal (hierarchy depend) name resolution tables an item may only be
 * locatable in selected hierarchy paths (scoped visibility {@link NamedModelItem}. However, it does not
 * enforce the existence of a descriptors table (like implemented in {@link NamedModelItemOwner}.
 *
 */
public interface NamedModelItemProvider extends ModelItem {

	/**
	 * Resolves the specified namedName model item by the given name or qualified name.
	 *
	 * @param name
	 *            The name of qualified name of the item to be
	 *            resolved.
	 * @return The model item resolved, or null if the name could not be resolved.
	 */
	public NamedModelItem getNamedModelItem(String name);

	/**
	 * Returns the parent item in the containment / ownership hierarchy implementing the {@link NamespaceScope}
	 * interface. If this item itself implements the NamespaceScope interface it will be returned by this method.
	 * If this {@link NamedModelItem} is not being owned by a {@link NamespaceScope} within the ownership hierarchy
	 * a null value will be returned. Each instance of {@link InformationModel} implements {@link NamespaceScope}
	 * by default.
	 *
	 * @return the containing {@link NamespaceScope} model item, or null if none exists.
	 */
	public NamespaceScope getParentNamespaceScope();
	
}
