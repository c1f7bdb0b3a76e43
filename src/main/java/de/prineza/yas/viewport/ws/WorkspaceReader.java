/*
 * Builds a Workspace from the XML files that the DOM parser reads. The main file gives the id,
 * path, name, base path and documentation, then the item tree. Folders, element families and
 * elements are created with their stored ids. The optional auxiliary file is then matched to those
 * items by id and sets expansion, display modes and load flags. Changes are cleared at the end, so
 * a freshly read workspace counts as unmodified.
 */
package de.prineza.yas.viewport.ws;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a workspace from the two files that WorkspaceWriter writes: the main definition and, if it
 * exists, the auxiliary view-state file (the main path with "aux" appended).
 */
class WorkspaceReader
{
    /**
     * A stored mode is decoded to its index in this array; for example "RELATIVE_PATH" gives 2.
     * Index 0, the empty string, is the default.
     */
    private static final String[] FILEPATH_DISPLAY_MODES =
            { "", "AS_STORED", "RELATIVE_PATH", "ABSOLUTE_PATH", "FILENAME_ONLY" };


    Workspace read (File file) throws Exception {
        Element root = parse(file);
        // A missing id attribute reads as "", and parseInt then throws; read does not catch it, so
        // it reaches the caller.
        Workspace workspace = new Workspace(Integer.parseInt(root.getAttribute("id")));

        // The file path comes before any item, since setting it later rebases the item paths. The
        // base path is always written; only one that differs from the workspace directory is a
        // custom one.
        workspace.setFilepath(file.getAbsolutePath());
        workspace.setName(childText(root, "name"));
        String base_path = childText(root, "basePath");
        // A stored base path equal to the workspace directory is left unset, so only a differing
        // one becomes a custom base path.
        if (!base_path.equals(workspace.getDirpath())) {
            workspace.setBaseDirpath(base_path);
        }
        workspace.setDocumentation(childText(root, "documentation"));
        // The same root is scanned again for items; its name, basePath and documentation children
        // are skipped because they carry no id.
        readItems(root, workspace);

        // For a main file "x.ws" the auxiliary file is "x.wsaux". When it is absent, all view
        // state keeps its defaults.
        File aux_file = new File(file.getPath()+"aux");
        if (aux_file.isFile()) {
            Element aux_root = parse(aux_file);
            // A missing attribute reads as "" and gives false.
            workspace.setExpanded("true".equals(aux_root.getAttribute("expanded")));
            workspace.setFilepathDefaultDisplayMode(
                    decodeFilepathDisplayMode(aux_root.getAttribute("filepathDefaultDisplayMode")));
            readAuxInfo(aux_root, workspace);
        }

        workspace.clearChanges();
        return workspace;
    }


    /**
     * Recurses through folders only. Items keep their stored ids, so readAuxInfo can find them
     * with getItemByID.
     */
    private void readItems (Element parent, WorkspaceFolder folder) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Items have an id; name, base path and documentation have none.
            if (!(node instanceof Element) || ((Element) node).getAttribute("id").isEmpty()) { continue; }
            Element element = (Element) node;
            int id = Integer.parseInt(element.getAttribute("id"));
            // Elements with an unknown tag name but an id are skipped without error.
            switch (element.getTagName()) {
                case "folder": {
                    WorkspaceFolder sub_folder = folder.createFolder(id, childText(element, "name"));
                    sub_folder.setDocumentation(childText(element, "documentation"));
                    readItems(element, sub_folder);
                    break;
                }
                case "elementFamily": {
                    // The pattern is set afterwards, so that it is compiled.
                    WorkspaceElementFamily family = folder.createElementFamily(id, "", "");
                    family.setName(childText(element, "name"));
                    family.setDirPath(childText(element, "searchPath"));
                    family.setNestedDirSearchEnabled(
                            "true".equals(childAttribute(element, "searchPath", "nestedDirectorySearch")));
                    family.setFilenamePattern(childText(element, "filenamePattern"),
                            "true".equals(childAttribute(element, "filenamePattern", "regExMode")));
                    family.setDocumentation(childText(element, "documentation"));
                    family.setControllerID(childText(element, "controllerId"));
                    // Called after the search path, nested-search flag and pattern are all set, so
                    // it works with the final settings.
                    family.updateElements();
                    break;
                }
                case "element": {
                    WorkspaceElement ws_element = folder.createElement(id, childText(element, "filename"));
                    ws_element.setName(childText(element, "name"));
                    ws_element.setDocumentation(childText(element, "documentation"));
                    ws_element.setControllerID(childText(element, "controllerId"));
                    break;
                }
            }
        }
    }


    /**
     * Walks the auxiliary tree and applies each entry to the item with the same id. An item that
     * is none of the three types, including null, is ignored.
     */
    private void readAuxInfo (Element parent, Workspace workspace) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element) || ((Element) node).getAttribute("id").isEmpty()) { continue; }
            Element element = (Element) node;
            WorkspaceItem item = workspace.getItemByID(Integer.parseInt(element.getAttribute("id")));
            boolean expanded = "true".equals(element.getAttribute("expanded"));
            // Decoded for every entry, though folders do not use it.
            byte display_mode = decodeFilepathDisplayMode(element.getAttribute("filepathDisplayMode"));
            if (item instanceof WorkspaceFolder) {
                ((WorkspaceFolder) item).setExpanded(expanded);
                // Nested entries are visited only under folders, matching the item tree, where
                // only folders hold items.
                readAuxInfo(element, workspace);
            } else if (item instanceof WorkspaceElementFamily) {
                ((WorkspaceElementFamily) item).setExpanded(expanded);
                ((WorkspaceElementFamily) item).setFilepathDisplayMode(display_mode);
            } else if (item instanceof WorkspaceElement) {
                ((WorkspaceElement) item).setLoaded("true".equals(element.getAttribute("load")));
                ((WorkspaceElement) item).setFilepathDisplayMode(display_mode);
            }
        }
    }


    private static Element parse (File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are kept unexpanded, and the next feature rejects any document that
        // contains a DOCTYPE declaration.
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(file).getDocumentElement();
    }


    /**
     * The text of the first child element with the tag name, or "" if there is none.
     */
    private static String childText (Element parent, String tag_name) {
        // Only direct children are searched, so a nested item's name is never taken for its
        // parent's.
        Element child = child(parent, tag_name);
        return child == null ? Workspace.EMPTY_STRING : child.getTextContent();
    }


    private static String childAttribute (Element parent, String tag_name, String attribute_name) {
        Element child = child(parent, tag_name);
        return child == null ? Workspace.EMPTY_STRING : child.getAttribute(attribute_name);
    }


    /**
     * Returns the first matching direct child. Text nodes such as whitespace between tags are
     * skipped by the instanceof check.
     */
    private static Element child (Element parent, String tag_name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag_name)) {
                return (Element) node;
            }
        }
        return null;
    }


    /**
     * A missing or unknown mode gives 0, the default.
     */
    private static byte decodeFilepathDisplayMode (String mode) {
        // indexOf gives -1 for an unknown mode, and max turns that into 0. A missing attribute
        // reads as "" and also gives 0.
        int index = Arrays.asList(FILEPATH_DISPLAY_MODES).indexOf(mode);
        return (byte) Math.max(index, 0);
    }
}
