package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Attribute;
import de.prineza.yas.main.api.MainServiceProvider;

/**
 * Interface representing some kind of 'container' for a data type descriptor.
 */

interface DataTypeDescriptorOwner {

	//---< Public methods >---

	/**
	 * Notify the owner that the value of a value field controller has changed.
	 * @param valueFieldController  The value field controller
	 * @param propagate_upwards    Propagates 'value changed' notifications to the upper levels.
	 */
	public abstract void valueChanged(ValueFieldController valueFieldController, boolean propagate_upwards);

	/**
	 * Return the associated attribute.
	 */
	public abstract Attribute getAttribute();

	/**
	 * Return the instance view panel of the editor
	 * @return  The instance view panel
	 */
	public abstract InstanceViewPanel getInstanceViewPanel();

	/**
	 * Return the editor component of the viewport.
	 * @return  The editor component
	 */
	public abstract ObjectSpaceEditorComponent getEditorComponent();

	/**
	 * Return the view preferences object.
	 * @return  The current view preferences.
	 */
	public abstract ViewPreferences getViewPreferences();

	/**
	 * Return the main service provider object.
	 * @return  The object.
	 */
	public abstract MainServiceProvider getMainServiceProvider();

	/**
	 * Is the value field controller in an editable context?
	 * @return  'TRUE' if the context is editable.
	 */
	public abstract boolean isContextEditable();

}
