package de.prineza.yas.viewport.im;

/**
 * Listener that is informed about full name changes in a named type reference property panel.
 */

interface NamedTypeReferencePropertyPanelListener {

	/** Called when a named type reference has its full name changed in the type property panel.
	 * 
	 * @param sender panel that sent the notification
	 * @param full_name new full type name
	 */
	public abstract void fullNameChanged (NamedTypeReferencePropertyPanel sender, String full_name);

}
