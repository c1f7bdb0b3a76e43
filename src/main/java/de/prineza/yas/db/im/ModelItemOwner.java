package de.prineza.yas.db.im;

/**
 * ModelItemOwner
 */
public interface ModelItemOwner {

	/**
	 * Retrieves the model items associated with this model item owner.
	 * @return  Model items.
	 */
	public Iterable<ModelItem> getOrderedOwnedModelItems();

}
