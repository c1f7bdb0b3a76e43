package de.prineza.yas.db.im;

/**
 * Interface representing a model item with an associated model unique name.
 * Each model item which inherits from this interface is capable of provide its own name
 * as well es an absolute (fully qualified) composite name (by recursively prefixing name
 * segments of parent model items until hitting a root item without location/namespace
 * qualifying parent item).
 * As a sub-interface of {@link VersionRelatedModelItem} this interface is formally derived
 * from {@link ModelItem}. As an interface, in Java only single inheritance is supported,
 * which is why the inheritance tree implementation is implemented at the individual model
 * item classes, the usage profiles are defined by the individual parent interfaces.
 *
 * @see ModelItem
 * @see VersionRelatedModelItem
 */
public interface NamedModelItem extends VersionRelatedModelItem {

	/**
	 * Separator between name segments, e.g. "a::b::c". A name that starts with it (e.g. "::a") is
	 * anchored at the model level. A name that is exactly this separator is handled as its own
	 * case by the name adaption in NamedModelItemReference. A name without it counts as
	 * unqualified and is answered with the target's local name.
	 */
	public static final String NAMESPACE_SEPARATOR = "::";

	/**
	 * Returns the unqualified name of this model item.
	 *
	 * @return The unqualified name of the model item.
	 */
	public String getLocalName();

	/**
	 * Sets the (short) name of this model items as a replacement to its local qualified (partial) name.
	 * This operation renames the item to the provided name in-place, while checking whether the model item's
	 * current local item ID is already resolvable within the item owner's name resolution table. If the
	 * old name is currently resolvable this name will be unregistered before installing the new name.
	 *
	 * @param name
	 *            The (short) name to be set for the model item.
	 */
	public void setLocalName(String name);

	/**
	 * Returns the absolute (fully qualified) name of the model item. The name is formed by
	 * recursively prefixing parent names (concatenating with '::' separators)
	 * until the model items logical owner (parent) implements the {@link NamespaceScope} interface.
	 * Either the name segments are made up of the items 'name' only, or 'local name' is being used.
	 * Items that are not a {@link NamespaceScope} but have their logical ancestor a name segment prefix.
	 * If this parent (ancestor) item is a {@link NamespaceScope} the recursive reconstruction of name
	 * segments (prefix concatenation) stops at this point and the full name is returned. Otherwise,
	 * name reconstruction is being continued with the next (unqualified) item.
	 *
	 * @return The qualified name of the model item, or null, if this NamedModelItem is detached
	 *         from the item ownership tree.
	 */
	public String getFullName();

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
