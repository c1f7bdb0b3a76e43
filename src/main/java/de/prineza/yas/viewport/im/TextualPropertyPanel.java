/*
 * Package-private interface with one method that returns a character-set base identifier string.
 */
package de.prineza.yas.viewport.im;

interface TextualPropertyPanel
{
	public String getCharacterSetBaseIdentifier();

}
