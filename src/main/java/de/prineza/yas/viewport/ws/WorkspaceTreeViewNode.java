package de.prineza.yas.viewport.ws;

import java.util.Enumeration;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node for tree view to display workspace.
 * This user object holds the whole workspace information.
 *
 */
class WorkspaceTreeViewNode extends DefaultMutableTreeNode {

    /**
     * Make new view for given workspace.
     */
    WorkspaceTreeViewNode(WorkspaceItem userObject) {
        // set user object
        super.userObject = userObject;

        // depending on the user object type do:
        switch (((WorkspaceItem) userObject).getItemType()) {
            // Workspaces and folders build their whole subtree at once, because each child
            // constructor recurses into its own items.
            case 1:
            case 2:
                // workspace or folder: use recursive crawling for the registered files.
                createSubItems();
                break;
            // A file family first refreshes its element list, then builds child nodes from it;
            // with no children yet, every element is inserted.
            case 3:
                // update the content of the file family
                ((WorkspaceElementFamily) userObject).updateElements();
                // apply the changes to the node view
                updateFamilyElementNodes();
                break;
            // Files and dynamic files are always leaves.
            case 4:
            case 5:
                // file or dynamic file: do nothing
                break;
        }
    }

    /**
     * Creates subitems from current user object.
     */
    private void createSubItems() {
        // with starting point or folder:
        WorkspaceItem workspaceItem = (WorkspaceItem) userObject;
        // check, if it is a valid item (workspace or folder)
        if (workspaceItem.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE || workspaceItem.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER) {
            // get the sub items
            WorkspaceFolder folder = (WorkspaceFolder) workspaceItem;
            // for each workspace item in workspace folder
            for (Object item : folder.getItems()) {
                // create node controller for this workspace item
                WorkspaceTreeViewNode nodeController = new WorkspaceTreeViewNode((WorkspaceItem) item);
                // add node controller to treenode
                this.add(nodeController);
            }
        }
    }

    /**
     * This method updates the view node sub items, if the associated user object is a file family instance.
     *
     * @return true, if the view node has changed
     */
    public boolean updateFamilyElementNodes() {
        // init the boolean return value
        boolean ret = false;
        // with the user object (must be a family object):
        WorkspaceItem workspaceItem = (WorkspaceItem) userObject;
        // check, if it's a valid storage object for a file family
        if (workspaceItem.getItemType() != WorkspaceItem.ITEM_TYPE_ELEMENT_FAMILY) {
            // Nodes other than file families are left unchanged and report no change.
            return ret;
        }

        // string create a collection of all absolute pathnames
        // of all elements that must finally appear as sub items
        SortedSet paths = new TreeSet();
        // create a new map necessary to use the pathname as key for workspace elements in the workspace folder
        SortedMap elt_paths = new TreeMap();
        // The sorted set holds the union of element paths and current child paths, so one pass in
        // path order finds both additions and removals. Each path is held only once, so elements
        // sharing a path map to the last one.
        Vector elts = ((WorkspaceElementFamily) workspaceItem).getElements();
        // fill the SortedSet paths and SortedMap elt_paths with file element related data
        for (Object elt : elts) {
            // get the element pathname, add it to the path set and fill the elt_paths map
            String elt_apath = ((WorkspaceElement) elt).getAbsoluteFilepath();
            paths.add(elt_apath);
            elt_paths.put(elt_apath, elt);
        }

        // create a new map necessary to use the pathname as key for tree node controllers in the subfolder
        SortedMap node_paths = new TreeMap();
        // fill the mapping with absolute pathname as key
        for (Enumeration it = children(); it.hasMoreElements(); ) {
            // get the next node
            WorkspaceTreeViewNode nodeController = (WorkspaceTreeViewNode) it.nextElement();
            // get the internal element
            WorkspaceElement elt = (WorkspaceElement) nodeController.getWorkspaceItem();
            // get the pathname and add item to set and map
            String node_apath = elt.getAbsoluteFilepath();
            // This assumes the existing children are already in path order, as this method inserts
            // them; otherwise the index no longer matches the child position.
            paths.add(node_apath);
            node_paths.put(node_apath, nodeController);
        }

        // update the subfolder
        // iterate over the filename set (reference: user object collection)
        int index = 0;
        // Example: children a, c; elements b, c. Paths a, b, c: a is removed at 0, b is inserted
        // at 0, and c is kept at 1.
        for (Object o : paths) {
            String file_path = (String) o;
            // get the tree node at this set position
            WorkspaceTreeViewNode node = (WorkspaceTreeViewNode) node_paths.get(file_path);
            // get the workspace element object at this set position
            WorkspaceElement elt = (WorkspaceElement) elt_paths.get(file_path);
            // check, if an entry has to be removed from the subfolder
            if (elt == null) {
                // remove node from parent folder (at index)
                remove(index);
                // workspace tree node has changed
                ret = true;
            } else
                // check, if an entry has to be added to the subfolder
                if (node == null) {
                    // insert new node controller with current workspace item to folder tree node
                    insert(new WorkspaceTreeViewNode(elt), index);
                    // increment node index in parent item
                    index++;
                    // workspace tree node has changed
                    ret = true;
                } else {
                    // correct index in this node
                    index++;
                }
        }
        // True when at least one child was added or removed, so the caller can tell the tree model
        // to reload.
        return ret;
    }

    /**
     * Return the encapsulated workspace item.
     *
     * @return the encapsulated workspace item
     */
    WorkspaceItem getWorkspaceItem() {
        // return the encapsulated workspace item
        return (WorkspaceItem) this.userObject;
    }

    /**
     * The treenode display string.
     *
     * @return the node display string
     */
    @Override
    public String toString() {
        // with starting point object:
        WorkspaceItem wse = (WorkspaceItem) userObject;
        // create empty strings
        String name = "";
        String kind = "";
        switch (wse.getItemType()) {
            case 1:
                // The kind is set but never used; only the name is returned.
                kind = "Workspace";
                name = ((Workspace) wse).getName();
                break;
            case 2:
                kind = "Folder";
                name = ((WorkspaceFolder) wse).getName();
                break;
            case 3:
                kind = "FileFamily";
                name = ((WorkspaceElementFamily) wse).getFilenamePattern();
                break;
            case 4:
                kind = "File";
                // Both file kinds show their displayed file path as the label.
                name = ((WorkspaceElement) wse).getDisplayedFilepath();
                break;
            case 5:
                kind = "DynamicFile";
                name = ((WorkspaceElement) wse).getDisplayedFilepath();
                break;
            default:
                kind = "Unknown";
                // Unknown items use the user object's own string.
                name = userObject.toString();
        }
        return name;
    }
}
