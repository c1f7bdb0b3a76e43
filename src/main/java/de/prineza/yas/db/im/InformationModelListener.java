package de.prineza.yas.db.im;

/**
 * Interface for listening on modifications of an information model.
 *
 * An installed instance of this interface implements reactions
 * of the listeners to changes in the information model,
 * like an automatic update of related views.
 *
 */
public interface InformationModelListener
{
	/**
	 * Method to be called when the name of the information model changes.
	 *
	 * @param information_model 		information model for which the name has changed
	 */
	public void modelNameChanged(InformationModel information_model);


	/**
	 * Method to be called when the name of a known model item changes.
	 *
	 * @param model_item				model item for which the name has changed
	 */
	public void modelItemNameChanged(NamedModelItem model_item);


	/**
	 * Method to be called when the type of a known model item changes.
	 *
	 * @param model_item				model item for which the type has changed
	 */
	public void modelItemTypeChanged(NamedModelItem model_item);


	/**
	 * Method to be called when the information model has been modified
	 * in a way so that some depending views are expected to require an update.
	 *
	 * No specific modifications are listed in this general method.
	 * In particular, this general method is not intended to indicate individual updates
	 * of individual listener views,
	 * but to indicate that some general update is needed for an unspecified set of listener views.
	 *
	 */
	public void modelModified();


	/**
	 * Method to be called when there are critical aspects of the information model
	 * revealed as a result of (re-)validation.
	 *
	 * @param level						user alert level.
	 */
	public void modelValidationStateChanged(byte level);
}
