package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;

import javax.swing.JComponent;

/**
 * The <tt>ParentValueFieldController</tt> interface contains methods which must be implemented by classes
 * controlling child value-field controllers. They are used for data and reference passing between child and parent,
 * and for hierarchical selection-state management.
 */
interface ParentValueFieldController extends ValueFieldControllerConstants {

	/**
	 * Called by a child value-field controller to pass the exchange of its swing-component to the parent.
	 */
	abstract void currentComponentExchanged(JComponent old_component, JComponent new_component);

	/**
	 * Called by a child value-field controller to request the instance.
	 */
	abstract Instance getInstance();

	/**
	 * Called by a child value-field controller to request the data path identifier, which is appended to
	 * <code>identifier</code>.
	 */
	abstract void getDataPathIdentifier(boolean own_items_only, boolean selected_items_only,
			ValueFieldController child_controller, StringBuilder identifier);

	/**
	 * Called by a child value-field controller to inform that its selection state has changed.
	 * 
	 * @param pseudo_controller
	 *            the child
	 * @param caller_type
	 *            one of CALLED_INTERNALLY, CALLED_BY_PARENT or CALLED_BY_CHILD
	 * @param new_selection_state
	 */
	abstract void subSelectionChanged(PseudoValueFieldController pseudo_controller, byte caller_type,
			byte new_selection_state);

}
