/*
 * Contract for workspace tree nodes: a type code, item ID, owning workspace, parent, and the
 * change-flag operations.
 */
package de.prineza.yas.viewport.ws;

public interface WorkspaceItem
{
	public static byte ITEM_TYPE_UNDEFINED = 0;
	public static byte ITEM_TYPE_WORKSPACE = 1;
	public static byte ITEM_TYPE_FOLDER = 2;
	public static byte ITEM_TYPE_ELEMENT_FAMILY = 3;
	public static byte ITEM_TYPE_ELEMENT = 4;
	public static byte ITEM_TYPE_FAMILY_ELEMENT = 5;

	byte getItemType();

	int getItemID();

	Workspace getWorkspace();

	WorkspaceItem getParent();

	void clearChanges();

	void markChanged();

	void markAuxInfoChanged();
}
