package de.prineza.yas.db.im;

/**
 * Interface representing the capability of a model item to refer to a other named model items.
 * Inheritors of this interface are always but not limited to model items containing {@link NamedModelItemReference}
 * objects for resolving name targets, i.e. specialized derivation of name (pointer) to an actual object.
 *
 */
public interface NamedModelItemReferrer extends ModelItem {

	/**
	 * Re-adapts the stored name to the bound target; does nothing while unbound.
	 */
	void syncModelItemName();
	
	/**
	 * Drops the binding and returns the referrer to the unresolved state.
	 */
	void detachModelItemReference();
}
