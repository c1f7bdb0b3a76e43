package de.prineza.yas.db.osp;

/**
 * Listener for changes of the contents of an object space.
 * @see ObjectSpace
 */
public interface ObjectSpaceListener {

	/**
	 * The content of the object space has been modified.
	 */
	public void objectSpaceModified();

	/**
	 * Switches bulk mode on (while instances are being recreated) or off.
	 */
	public void setBulkMode(boolean enable);

	/**
	 * 
	 * @param instance created instance
	 */
	public void instanceCreated(Instance instance);

	/**
	 * 
	 * @param instance deleted instance
	 */
	public void instanceDeleted(Instance instance);

	/**
	 * 
	 * @param event Event denoting the change on the instance
	 */
	public void instanceChanged(InstanceChangedEvent event);

}
