package de.prineza.yas.viewport.osp;

/**
 * Common interface of the controllers forming the hierarchy used for selection of values in an instance view.
 * 
 * @see ParentValueFieldController
 */
interface PseudoValueFieldController {
	/**
	 * called by the controller itself
	 */
	public static final byte CALLED_INTERNALLY = 0;

	/**
	 * called by the parent controller
	 */
	public static final byte CALLED_BY_PARENT = 1;

	/**
	 * called by a child controller
	 */
	public static final byte CALLED_BY_CHILD = 2;

	/**
	 * simplified selection by true or false.
	 * 
	 * @param parent_selected
	 */
	abstract void setSelected(boolean parent_selected);

	/**
	 * Promotes the current preselection to selection and returns the resulting selection state.
	 */
	abstract byte promotePreselectedToSelected();

	/**
	 * Returns the data path identifier of this controller.
	 */
	abstract String getDataPathIdentifier(boolean own_items_only, boolean selected_items_only);

}
