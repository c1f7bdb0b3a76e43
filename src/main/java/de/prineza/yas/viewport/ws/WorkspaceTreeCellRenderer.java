package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;
import de.prineza.yas.main.api.ViewportController;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for tree view of workspace to use special icons for various item categories.
 *
 * @see WorkspaceTreeViewNode
 */
public class WorkspaceTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * the resource loader for image icon loading
     **/
    private ResourceLoader m_resource_loader;

    /**
     * the file manager
     **/
    private FileManager m_file_manager;

    /**
     * the workspace controller
     **/
    private ViewportController m_workspace_controller;

    /**
     * object fields (image icons)
     **/
    private ImageIcon m_workspace_icon;
    private ImageIcon m_workspace_miss_icon;
    private ImageIcon m_workspace_ro_icon;
    private ImageIcon m_workspace_ed_icon;
    private ImageIcon m_folder_icon;
    private ImageIcon m_element_family_icon;
    private ImageIcon m_element_icon;
    private ImageIcon m_element_un_icon;
    private ImageIcon m_element_miss_icon;
    private ImageIcon m_element_ro_icon;
    private ImageIcon m_element_ed_icon;
    private ImageIcon m_infomodel_icon;
    private ImageIcon m_infomodel_un_icon;
    private ImageIcon m_infomodel_miss_icon;
    private ImageIcon m_infomodel_ro_icon;
    private ImageIcon m_infomodel_ed_icon;
    private ImageIcon m_objectbase_icon;
    private ImageIcon m_objectbase_un_icon;
    private ImageIcon m_objectbase_miss_icon;
    private ImageIcon m_objectbase_ro_icon;
    private ImageIcon m_objectbase_ed_icon;

    /**
     * Make new renderer for workspace viewport content.
     */
    WorkspaceTreeCellRenderer(MainServiceProvider msp) {
        m_resource_loader = msp.getResourceLoader();
        m_file_manager = msp.getMain().getFileManager();
        m_workspace_controller = msp.getViewportController("WORKSPACE");
        m_workspace_icon = m_resource_loader.getIcon("workspace", 24);
        m_workspace_miss_icon = m_resource_loader.getIcon("workspace_miss", 24);
        m_workspace_ro_icon = m_resource_loader.getIcon("workspace_ro", 24);
        m_workspace_ed_icon = m_resource_loader.getIcon("workspace_ed", 24);
        m_folder_icon = m_resource_loader.getIcon("folder", 24);
        m_element_family_icon = m_resource_loader.getIcon("element_family", 24);
        m_element_icon = m_resource_loader.getIcon("element", 24);
        m_element_un_icon = m_resource_loader.getIcon("element_un", 24);
        m_element_miss_icon = m_resource_loader.getIcon("element_miss", 24);
        m_element_ro_icon = m_resource_loader.getIcon("element_ro", 24);
        m_element_ed_icon = m_resource_loader.getIcon("element_ed", 24);
        m_infomodel_icon = m_resource_loader.getIcon("infomodel", 24);
        m_infomodel_un_icon = m_resource_loader.getIcon("infomodel_un", 24);
        m_infomodel_miss_icon = m_resource_loader.getIcon("infomodel_miss", 24);
        m_infomodel_ro_icon = m_resource_loader.getIcon("infomodel_ro", 24);
        m_infomodel_ed_icon = m_resource_loader.getIcon("infomodel_ed", 24);
        m_objectbase_icon = m_resource_loader.getIcon("objectbase", 24);
        m_objectbase_un_icon = m_resource_loader.getIcon("objectbase_un", 24);
        m_objectbase_miss_icon = m_resource_loader.getIcon("objectbase_miss", 24);
        m_objectbase_ro_icon = m_resource_loader.getIcon("objectbase_ro", 24);
        m_objectbase_ed_icon = m_resource_loader.getIcon("objectbase_ed", 24);
    }

    /**
     * Test, if the renderer is initialized properly.
     *
     * @return true, if the renderer is properly initialized
     */
    boolean isInitialized() {
        // Only the base icon of each category is checked; a missing state variant (miss, ro, un,
        // ed) does not mark the renderer as uninitialized and is then set as a null icon.
        return m_workspace_icon != null && m_folder_icon != null && m_element_family_icon != null &&
                m_element_icon != null && m_infomodel_icon != null && m_objectbase_icon != null;
    }

    /**
     * Standard renderer method.
     *
     * @param tree     the tree component
     * @param value    the value to be rendered
     * @param selected true, if selected
     * @param expanded true, if expanded
     * @param leaf     true, if it's a leaf node
     * @param row      the row number
     * @param hasFocus true, if it's the focused node
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // let the parent component render the node
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // get the custom viewtree object
        WorkspaceTreeViewNode nodeController = ((WorkspaceTreeViewNode) value);
        // ..and get the underlying object from this node
        WorkspaceItem wse = nodeController.getWorkspaceItem();
        // set the default tooltip and get the icon of depending on user object type
        String tooltip;
        ImageIcon icon;
        switch (wse.getItemType()) {
            case 1:
                // workspace
                Workspace workspace = (Workspace) wse;
                // The icon reflects the file selected in the workspace controller, not the
                // rendered node, so every workspace node shows the same state.
                FileDescriptor fd = m_workspace_controller.getSelectedFile();
                // A workspace without a canonical path has no file on disk yet, so only the
                // modified flag decides; the read-only and existence checks are skipped for it.
                if (fd.getCanonicalPath() == null) {
                    if (fd.isModified()) {
                        icon = m_workspace_ed_icon;
                    } else {
                        icon = m_workspace_icon;
                    }
                } else if (fd.isModified()) {
                    icon = m_workspace_ed_icon;
                } else if (fd.isReadonly()) {
                    icon = m_workspace_ro_icon;
                } else if (!fd.exists()) {
                    icon = m_workspace_miss_icon;
                } else {
                    icon = m_workspace_icon;
                }
                tooltip = "Workspace";
                break;
            case 2:
                // folder
                icon = m_folder_icon;
                tooltip = "Folder";
                break;
            case 3:
                // file family
                icon = m_element_family_icon;
                tooltip = "File family";
                break;
            case 4:
            case 5:
                // file or dynamic file
                WorkspaceElement we = (WorkspaceElement) wse;
                // The controller ID picks the icon family; any ID other than the two below keeps
                // the generic file icons. A null ID throws here.
                String controllerid = we.getControllerID();
                // take default file icons
                ImageIcon miss_img = m_element_miss_icon;
                ImageIcon ro_img = m_element_ro_icon;
                ImageIcon un_img = m_element_un_icon;
                ImageIcon ed_img = m_element_ed_icon;
                ImageIcon this_img = m_element_icon;
                // check if controller assigned to file element is preset
                if (controllerid.equals("MODEL_EDITOR")) {
                    miss_img = m_infomodel_miss_icon;
                    ro_img = m_infomodel_ro_icon;
                    un_img = m_infomodel_un_icon;
                    ed_img = m_infomodel_ed_icon;
                    this_img = m_infomodel_icon;
                } else if (controllerid.equals("OBJECTSPACE_EDITOR")) {
                    miss_img = m_objectbase_miss_icon;
                    ro_img = m_objectbase_ro_icon;
                    un_img = m_objectbase_un_icon;
                    ed_img = m_objectbase_ed_icon;
                    this_img = m_objectbase_icon;
                }
                // choose icon, depending of data state
                if (!we.exists()) {
                    icon = miss_img;
                } else {
                    // test, if file has assigned descriptor
                    we.getFilepath();
                    String canonfilepath = we.getCanonicalFilepath();
                    // A file only counts as open when the file manager knows a live descriptor for
                    // its canonical path; otherwise it shows as unused.
                    FileDescriptor fde = m_file_manager.getFileDescriptorByCanonicalPath(canonfilepath);
                    if (fde != null && fde.isAlive()) {
                        // Modified is checked before read-only, so an open file with unsaved
                        // changes shows as edited even when read-only.
                        if (fde.isModified()) {
                            icon = ed_img;
                        } else {
                            // file is not modified
                            if (we.isReadonly()) {
                                icon = ro_img;
                            } else {
                                icon = this_img;
                            }
                        }
                    } else {
                        // file is not alive (unused or deleted)
                        icon = un_img;
                    }
                }
                tooltip = "File";
                break;
            default:
                // Unknown item types fall back to the plain file icon so the tree still renders.
                icon = m_element_icon;
                tooltip = "Unknown item type";
                break;
        }
        // set the calculated icon
        setIcon(icon);
        // set the default tooltip
        setToolTipText(tooltip);
        // The superclass call above set label text and colors; this renderer instance is reused
        // for every cell.
        return this;
    }
}
