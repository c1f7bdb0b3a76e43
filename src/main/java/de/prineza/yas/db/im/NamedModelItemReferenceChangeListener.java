package de.prineza.yas.db.im;

/**
 * Package-private listener for reference state. Values 1 to 4 name the update kinds. In the shown
 * NamedModelItemReference only REFERENCE_BOUND and REFERENCE_DETACHED are sent. Callbacks run
 * while the reference iterates its listener set, so they must not change that set.
 */
interface NamedModelItemReferenceChangeListener {

	/**
	 * Update kind used to describe the accurrence of a referenced item.
	 */
	public byte REFERENCE_BOUND = 1;
	
	/**
	 * Update kind used to describe the detachment of the referenced item.
	 */
	public byte REFERENCE_DETACHED = 2;

	/**
	 * Update kind used to describe a recent update of a reference name,
	 * for example b rebinding to a different item or by adapting its name
	 * to its current semantic ownership position.
	 */
	public byte NAME_UPDATED = 3;
	
	/**
	 * Update kind used to describe a change of the model item name,
	 * i.e. a rename operation.
	 */
	public byte NAME_CHANGED = 4;
	
	
	/**
	 * Callback invoked if the NamedModelItemReference has changed or was resolved.
	 * 
	 * The update callback may be used to monitor acquisition or release of the item
	 * representing the object of reference.
	 * Monitoring of name changes will be indicated by the NAME_CHANGED or NAME_UPDATED kinds,
	 * the first, indicating a local name change operation, the second the adaption of
	 * its current representative model item.
	 * 
	 * @param	model_item_reference
	 * 			The reference to the update originated from.
	 * @param	update_kind
	 * 			The update kind describing the semantic update event.
	 */
	void namedModelItemReferenceChanged(NamedModelItemReference model_item_reference, byte update_kind);

}
