package de.prineza.yas.db.im;

/**
 * Interface for 'documentable' ModelItems.
 *
 * Documented ModelItems allow to access their documentation field.
 *
 * @see ModelItem
 */
public interface DocumentedModelItem extends ModelItem
{

	/**
	 * Queries the item's documentation string.
	 * @return item's documentation
	 * @see #setDocumentation(String)
	 */
	String getDocumentation();

	/**
	 * Sets a new documentation for the item.
	 * @param aDocumentation the item's new documentation.
	 * @see #getDocumentation()
	 */
	void setDocumentation(String aDocumentation);
}
