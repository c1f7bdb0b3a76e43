package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.Set;

/**
 * Interface defining operations needed for (logical) io model ownership management,
 * name resolution and naming indexing.
 * The logical ownership is a subset of the full ownership hierarchy. Every model item which is
 * referenced by other items via {@link NamedModelItemReference} needs to implement the {@link NamedModelItem}
 * interface. Logical owners are required to maintain a local mapping table to perform name lookups within a
 * certain scope.
 *
 * Note: Only named model items are mandatory managed by their logical ancestor. The logical hierarchy
 * may therefore differ from the ownership hierarchy.
 */
public interface NamedModelItemOwner extends ModelItemOwner, NamedModelItemProvider, NamedTypeProvider {

	/**
	 * Resolves a named model item by the given name. In case the name can not be resolved within this scope,
	 * the name resolution is pulled back to the logical ancestor (owner/parent) of this provider. If the
	 * ancestor chain does also not resolve the provided name, null is being returned.
	 *
	 * @param name
	 *            The name of the item to be resolved.
	 * @return The resolved item, or null if the name is not being resolvable within the
	 *         resolution scope.
	 */
	@Override
	public NamedModelItem getNamedModelItem(String name);

	/**
	 * Resolve a owned namedName model item by name. Unlike {@link #getNamedModelItem(String)}
	 * this method will not resolving name within implementation scope. Only owned items may be resolved.
	 *
	 * @param name
	 *            The name of the owned item to be resolved.
	 * @return The owned item under given name, or null if such item does not exists as child of this namedName model item
	 *         owner.
	 * 
	 * @see #getNamedModelItem(String)
	 */
	public NamedModelItem getOwnedNamedModelItem(String name);

	/**
	 * Returns all named model items owned by this namespace scope.
	 *
	 * @return Collection all directly owned items as a collection (may be empty).
	 */
	public Set<NamedModelItem> getOwnedNamedModelItems();

	/**
	 * Returns a named model item by searching all owned items for matching local names.
	 * In case no item could not be found all sub owners are being queried for such item.
	 *
	 * @param name
	 *            The model item's name to be found.
	 * @return the named model item with provide name, or null if no item with local name matches.
	 */
	public NamedModelItem getNamedModelItemByUnqualifiedName(String name);

	/**
	 * Resolves a named model item by complete qualified name.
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
	 * name='::power_set_point_setting::dispatch_settings::pset_uncertainty_balancing' is being resolved by:
	 * 1.) resolving 'power_set_point_setting' inside the model.
	 * 2.) resolving 'dispatch_settings' within the power_set_point_setting namespace
	 * 3.) returning 'pset_uncertainty_balancing' as the target item object.
	 *
	 * @return The named model item resolved, or null if the name could not be resolved.
	 * @param name the fully qualified name of the model item to be accessed.
	 * 
	 * @see #getNamedModelItemByUnqualifiedName(String) as a potentially faster resolution method on owner scope.
	 * 
	 */
	public NamedModelItem getNamedModelItemByQualifiedName(String name);

	/**
	 * Resolves the requested model item by qualified resolution. In contrast
	 * to {@link #getNamedModelItemByQualifiedName(String)} this method will
	 * not return a null value, if the requested item could not be found, but
	 * rather auto-create the item. This method must be implemented by derived
	 * classes only.
	 *
	 * @param qualified_name
	 *            The qualified name of the item to be resolved / auto-created.
	 * @return The resolved item (previously existing or auto-created). Only null is being
	 *         possible chance that the name could not be resolved with certainty.
	 * 
	 * @see #getNamedModelItemByQualifiedName(String)
	 */
	public NamedModelItem accessNamedModelItemByQualifiedName(String qualified_name);
	
	/**
	 * Resolves the providing model item container where the referenced item of given unqualified
	 * name is actually defined
	 *
	 * @param unqualified_name
	 *            The name of the model item to be resolved.
	 * @return The model item resolved, or null if the name could not be resolved.
	 */
	public NamedModelItemOwner getModelItemDefinitionScopeByUnqualifiedName(String unqualified_name);

	/**
	 * Gather (append) all namedName model item referrers of directly owned items
	 * (recursively) within this names model item owner instance to given vector.
	 * Every reference returned by this method may be resolved to a valid model item
	 * referencing a successfully resolved target item.
	 * The referrers are returned as a vector. However, some implementations may also merge the
	 * subtrees (blocks), which is why the intrinsic ordering may not be exactly as the ordering within
	 * the model itself. For post-processing an explicit ordering by traversing the logical item hierarchy
	 * is required.
	 *
	 * @param referrers
	 *            The vector object to append referrers to.
	 */
	public void getAllRegisteredNamedModelItemReferrers(Collection<ModelItem> referrers);

	/**
	 * Notification method to be called within the 'setLocalName' method of owned
	 * {@link NamedModelItem} to notify the owner about a currently running name change
	 * took place. This notification is being used to update the qualified name mapping
	 * table of the ownership chain to allow name resolution along the containment hierarchy
	 * of the model.
	 *
	 * The method should be called from the child model item which is being renamed with
	 * its old and its new local name as input. The name description tables of the given item
	 * will intently not be updated.
	 *
	 * @param item
	 *            The item performing the name change operation.
	 * @param old_item_local_name
	 *            The old item name.
	 * @param new_item_local_name
	 *            The new item name.
	 */
	public void ownedModelItemNameChanged(NamedModelItem item, String old_item_local_name, String new_item_local_name);

	/**
	 * Removes the model item by a given name (or qualified name) at the end of the list of
	 * owned model items. Any provided referring model reference item backlinks will be removed, too.
	 *
	 * @param name
	 *            The qualified name of the model item.
	 */
	public void removeOwnedNamedModelItem(NamedModelItem name);
}
