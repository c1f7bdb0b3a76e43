package de.prineza.yas.viewport.osp;

/**
 * Selection states of value panels and their entries, the same values as those of the value
 * field controllers.
 */
interface SelectionState {
	/**
	 * Aliases of the controller constants, so panel and field states compare directly; they must
	 * not get values of their own.
	 */
	static final byte SELECTION_STATE_NOT_SELECTED = ValueFieldControllerConstants.UNSELECTED;
	static final byte SELECTION_STATE_PRESELECTED = ValueFieldControllerConstants.PRESELECTED;
	static final byte SELECTION_STATE_PARTIALLY_SELECTED = ValueFieldControllerConstants.PARTIALLY_SELECTED;
	static final byte SELECTION_STATE_COMPLETELY_SELECTED = ValueFieldControllerConstants.COMPLETELY_SELECTED;
}
