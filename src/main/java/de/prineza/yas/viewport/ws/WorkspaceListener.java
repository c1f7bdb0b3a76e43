/*
 * Callbacks a workspace uses to report item renames, display-mode and family-spec changes, and
 * modification with an aux-info flag.
 */
package de.prineza.yas.viewport.ws;

interface WorkspaceListener
{
	public void workspaceItemFilepathDisplayModeChanged(WorkspaceItem item);

	public void workspaceItemNameChanged(WorkspaceItem item);

	public void workspaceModified(boolean aux_info_modified);

	public void workspaceElementFamilySpecChanged(WorkspaceElementFamily eleFamily);
}
