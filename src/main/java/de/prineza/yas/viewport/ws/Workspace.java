package de.prineza.yas.viewport.ws;

import de.prineza.yas.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Workspace is the model for the aggregation of elements of all kinds and families.
 *
 */
public class Workspace extends WorkspaceFolder {
    /**
     * Lowest workspace property (name).
     */
    public final static byte PROPERTY_MIN = 1;

    /**
     * Workspace name.
     */
    public final static byte PROPERTY_NAME = 1;

    /**
     * Workspace file name.
     */
    public final static byte PROPERTY_FILENAME = 2;

    /**
     * Workspace base dir property.
     */
    public final static byte PROPERTY_BASEDIR = 3;

    /**
     * Workspace default file display mode.
     */
    public final static byte PROPERTY_FILEPATH_DEFAULT_DISPLAY_MODE = 4;

    /**
     * Workspace base dir path.
     */
    public final static byte PROPERTY_BASE_DIRPATH = 5;

    /**
     * Workspace documentation.
     */
    public final static byte PROPERTY_DOCUMENTATION = 6;

    /**
     * Top workspace property (documentation).
     */
    public final static byte PROPERTY_MAX = 6;

    /**
     * Item type codes, equal to those that {@code getItemType()} returns.
     */
    public final static byte ITYPE_BLANK = 0;
    public final static byte ITYPE_WORKSPACE = 1;
    public final static byte ITYPE_FOLDER = 2;
    public final static byte ITYPE_ELEMENT_FAMILY = 3;
    public final static byte ITYPE_ELEMENT = 4;
    public final static byte ITYPE_FAMILY_ELEMENT = 5;

    public final static String EMPTY_STRING = "";


    /**
     * Every string property starts out as an empty string and is never null, so equals and isEmpty
     * checks never need a null test.
     */
    private String m_name = "";
    private String m_filepath = "";
    private String m_base_dirpath = "";
    private String m_documentation = "";
    /**
     * The default mode is 4, the highest value that setFilepathDefaultDisplayMode accepts.
     */
    private byte m_filepath_default_display_mode = 4;
    private Set<WorkspaceListener> m_workspace_listeners = new HashSet<WorkspaceListener>();
    /**
     * Item ids handed out by getNewItemID start at 1; id 0 is treated as the workspace itself in
     * getItemByID.
     */
    private int m_next_item_id = 1;
    private Map<Integer, WorkspaceItem> m_item_map = new HashMap<Integer, WorkspaceItem>();


    /**
     * Creates an instance of {@code Workspace} with a completely default (and "dummy") state.
     *
     * @see WorkspaceFolder
     * @see WorkspaceElement
     */
    public Workspace() {
        super(null, "Workspace");
    }


    /**
     * Creates an instance of {@code Workspace} with the next item {@code id} passed as parameter.
     *
     * @param id The next item id to be used; a negative value keeps the current one.
     */
    public Workspace(int id) {
        super(0, null, "Workspace");

        // A negative id keeps the current next-item id, which is the initial value of 1.
        if (id >= 0)
            m_next_item_id = id;
        else
            m_next_item_id = getItemID();
    }


    /**
     * Creates an instance of {@code Workspace} with a given name passed as parameter.
     *
     * @param name The name to set for the new workspace.
     */
    public Workspace(String name) {
        super(null, name);
        m_name = (name == null) ? "" : name.trim();
    }


    /**
     * Creates an instance of {@code Workspace} with the next item {@code id} and a given name passed as parameter.
     *
     * @param id The next item {@code id} to be used by the new workspace.
     * @param name The {@code name} to be set for the new workspace.
     */
    public Workspace(int id, String name) {
        super(0, null, name);
        m_next_item_id = id;
    }


    /**
     * Gets the item type of the workspace.
     *
     * @return The item type value of a workspace.
     */
    public byte getItemType() {
        // Type 1 marks the workspace; elsewhere in this class 3 is handled as a family, 4 as an
        // element and 5 as a link.
        return 1;
    }


    /**
     * Gets the name of the workspace. For convenience this method will never return {@code null} but an empty
     * string, if no name is defined.
     *
     * @return The name of the workspace.
     */
    public String getName() {
        return m_name;
    }


    /**
     * Assigns a specific name to the workspace.
     * If the given name is the same as the one already set the state of the object is unchanged.
     * In case the name changed, the object is marked as changed and a listener signaling the change of the name is
     * fired.
     * The name of an element is trimmed, which means any leading or otherwise trailing spaces will be removed.
     *
     * @param name The name of the workspace to be set.
     */
    public void setName(String name) {
        String trimmed_name;
        if (name == null)
            trimmed_name = "";
        else
            trimmed_name = name.trim();

        // Comparison is made after trimming, so a name that differs only in surrounding spaces
        // causes no change and fires no event.
        if (m_name.equals(trimmed_name))
            return;

        m_name = trimmed_name;
        markChanged();
        fireWorkspaceItemNameChanged(this);
    }


    /**
     * Reads the file path of the workspace.
     * The method returns an empty {@code String} if no file is defined.
     *
     * @return Empty {@code String} or a {@code path} with the workspaces location.
     */
    public String getFilepath() {
        return m_filepath;
    }


    /**
     * Defines a new file path for the current <i>Workspace</i>'s file system representation. No file is
     * created or written to disk. A relative base directory path is adjusted to the new location.
     *
     * @see Workspace
     * @param filepath The absolute file path of the workspace.
     * @throws RuntimeException Thrown if the given file path is not absolute.
     */
    public void setFilepath(String filepath) {
        String trimmed_filepath;
        if (filepath == null)
            trimmed_filepath = "";
        else
            trimmed_filepath = filepath.trim();

        // An unchanged path returns before the absolute check, so setting the current path again
        // never throws, not even for an empty one.
        if (m_filepath.equals(trimmed_filepath))
            return;

        if (!FileUtil.isAbsolute(trimmed_filepath))
            throw new RuntimeException("Illegal relative workspace file path: " + trimmed_filepath);

        // Both old values must be captured before the path changes, because both are derived from
        // the path.
        String old_absolute_base_dirpath = getAbsoluteBaseDirpath();
        String old_dirpath = getDirpathOrUserHomeDir();

        m_filepath = trimmed_filepath;

        markChanged();

        // Without a custom base dir, the base dir follows the workspace directory, so item paths
        // are rebased onto the new directory.
        if (m_base_dirpath.isEmpty()) {
            // In this case changing the path may lead to changes in the "Absolute Base Dirpath"
            String current_absolute_base_dirpath = getAbsoluteBaseDirpath();

            if (old_absolute_base_dirpath != null && !old_absolute_base_dirpath.equals(current_absolute_base_dirpath)) {
                // Update relative pathes of all elements and families
                updateAllWorkspaceItemPathes(old_absolute_base_dirpath, current_absolute_base_dirpath);
            }
        } else {
            // Basedir path relies on the workspace path: recompute it relative to the new "workspace dirpath" or "user's home dir"
            if (!FileUtil.isAbsolute(m_base_dirpath)) {
                // A relative custom base dir is resolved against the old directory and then made
                // relative to the new one, so it still points to the same absolute folder. For
                // example, with base dir "../data" and a move from /a/ws to /a/x/ws, the result is
                // "../../ws/data" or similar, after normalization.
                final File OLD_BASE_DIRPATH_FILE = new File(m_base_dirpath);
                final File ABSOLUTE_BASE_DIR_PATH = FileUtil.concatenatePathes(new File(old_dirpath), OLD_BASE_DIRPATH_FILE);
                final File NEW_BASE_DIRPATH_FILE
                        = FileUtil.normalizePath(FileUtil.computeRelativePathOrReturnTargetPath(new File(getDirpathOrUserHomeDir()), ABSOLUTE_BASE_DIR_PATH));

                m_base_dirpath = NEW_BASE_DIRPATH_FILE.getPath();
            }
        }
    }


    /**
     * Gets the directory part of the file path.
     *
     * @return The directory path or null, if the file path is not absolute.
     */
    public String getDirpath() {
        final File FILE = new File(m_filepath);

        // A relative or empty file path yields null, meaning the workspace has no location yet.
        if (FileUtil.isAbsolute(FILE))
            return FILE.getParent();
        else
            return null;
    }


    /**
     * Returns the directory path. If no directory path exists the user's home directory is used as the
     * workspace's default path.
     *
     * @return The dirpath for the workspace.
     */
    public String getDirpathOrUserHomeDir() {
        final String DIRPATH = getDirpath();

        if (DIRPATH != null)
            return DIRPATH;

        return System.getProperty("user.home");
    }


    /**
     * Gets an absolute base directory path.
     * If no custom base directory has been set, the Workspace directory or the user's home directory
     * will be used as default.
     * In case a relative base directory is set, it will always be absolutized by concatenating it
     * with the directory (or (home-)directory) of the Workspace's file.
     *
     * @return Workspace's absolute base directory path.
     */
    public String getAbsoluteBaseDirpath() {
        if (!m_base_dirpath.isEmpty()) {
            final File FILE = new File(m_base_dirpath);
            if (FileUtil.isAbsolute(FILE))
                return m_base_dirpath;
            else {
                // For example, base dir "lib" with the workspace in /home/u/ws gives
                // /home/u/ws/lib.
                final File ABSOLUTE_BASE_DIR_PATH = FileUtil.concatenatePathes(new File(getDirpathOrUserHomeDir()), FILE);
                return FileUtil.normalizePath(ABSOLUTE_BASE_DIR_PATH).getPath();
            }
        } else
            return getDirpathOrUserHomeDir();
    }


    /**
     * Gets (conditional) base directory path.
     * If no custom base directory has been set, the Workspace directory will be used.
     *
     * @return Workspace's conditional (may be relative or absolute) base directory path.
     */
    public String getBaseDirpath() {
        if (!m_base_dirpath.isEmpty()) {
            return m_base_dirpath;
        } else {
            // May return null when the workspace has no absolute file path.
            return getDirpath();
        }
    }


    /**
     * Gets specified custom base directory path.
     *
     * @return Workspace's specified custom base directory path.
     */
    public String getSpecifiedBaseDirpath() {
        return m_base_dirpath;
    }


    /**
     * Sets custom base directory path.
     * By default the Workspace directory will be used to resolve relative paths.
     * Setting a custom base directory will override that behavior and cause
     * elements with a relative path to resolve against the custom base directory.
     *
     * @param base_dir_path The base directory path to set or null to reset to default
     *                      Workspace directory path.
     */
    public void setBaseDirpath(String base_dir_path) {
        String trimmed_base_dir_path;

        if (base_dir_path == null)
            trimmed_base_dir_path = "";
        else
            trimmed_base_dir_path = base_dir_path.trim();


        // Comparison is made after trimming; an unchanged value does not mark the workspace as
        // changed.
        if (m_base_dirpath.equals(trimmed_base_dir_path))
            return;

        // The absolute path before the change is needed to rebase item paths from the old base to
        // the new one.
        String current_absolute_base_dirpath = getAbsoluteBaseDirpath();

        m_base_dirpath = trimmed_base_dir_path;

        String new_absolute_base_dirpath = getAbsoluteBaseDirpath();

        markChanged();

        // Update the relative pathes of all elements and families
        if (!current_absolute_base_dirpath.equals(new_absolute_base_dirpath)) {
            updateAllWorkspaceItemPathes(current_absolute_base_dirpath, new_absolute_base_dirpath);
        }
    }


    /**
     * Toggles the base directory representation between relative and absolute.
     */
    public void toggleBasedirRepresentation() {
        String dirpath = getDirpathOrUserHomeDir();

        if (dirpath == null) {
            return;
        }

        final File OLD_BASE_DIR_PATH = new File(m_base_dirpath);
        // An absolute base dir becomes relative to the workspace directory, and a relative one
        // becomes absolute. An empty base dir is treated as a relative path.
        final File ABSOLUTE_BASE_DIR_PATH_OR_RELATIVE = (FileUtil.isAbsolute(OLD_BASE_DIR_PATH))
                ? FileUtil.computeRelativePathOrThrowException(new File(dirpath), OLD_BASE_DIR_PATH)
                : FileUtil.concatenatePathes(new File(dirpath), OLD_BASE_DIR_PATH);
        final File NEW_BASE_DIR_PATH = FileUtil.normalizePath(ABSOLUTE_BASE_DIR_PATH_OR_RELATIVE);

        setBaseDirpath(NEW_BASE_DIR_PATH.getPath());
    }


    private void updateAllWorkspaceItemPathes(String old_absolute_base_dirpath, String current_absolute_base_dirpath) {
        for (WorkspaceItem workspace_item : m_item_map.values()) {
            // Only elements (4) and families (3) store paths; all other item types are skipped.
            switch (workspace_item.getItemType()) {
                case 4:
                    WorkspaceElement element = (WorkspaceElement) workspace_item;
                    element.updateFilepath(old_absolute_base_dirpath, current_absolute_base_dirpath);
                    break;
                case 3:
                    WorkspaceElementFamily family = (WorkspaceElementFamily) workspace_item;
                    family.updateDirPath(old_absolute_base_dirpath, current_absolute_base_dirpath);
            }
        }
    }


    /**
     * Gets the file path display mode.
     *
     * @return The current default file path display mode.
     */
    public byte getFilepathDefaultDisplayMode() {
        return m_filepath_default_display_mode;
    }


    /**
     * Sets the file path default display mode.
     * Listeners are notified for every element and link of the workspace.
     *
     * @param display_mode The display mode, a value from 0 to 4; 0 is replaced by 1.
     *                     Any other value is ignored.
     */
    public void setFilepathDefaultDisplayMode(byte display_mode) {
        // Mode 0 is handled as mode 1, before the equality and range checks run.
        if (display_mode == 0)
            display_mode = 1;
        if (m_filepath_default_display_mode == display_mode)
            return;
        if (display_mode < 0 || display_mode > 4)
            return;

        m_filepath_default_display_mode = display_mode;
        // The change is counted as auxiliary info, not content, which is visible through
        // isAuxInfoModified.
        markAuxInfoChanged();

        for (WorkspaceItem workspace_item : m_item_map.values()) {
            // Only elements (4) and links (5) show file paths, so only they are notified.
            if ((workspace_item.getItemType() != WorkspaceItem.ITEM_TYPE_ELEMENT)
                    && (workspace_item.getItemType() != WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT))
                continue;
            fireWorkspaceItemFilepathDisplayModeChanged(workspace_item);
        }
    }


    /**
     * Gets a documentation text for the workspace.
     * The method will never return a {@code null} object, for convenience always an empty {@code String} will be
     * returned, if no documentation exists.
     *
     * @return The documentation state of the workspace.
     */
    public String getDocumentation() {
        return m_documentation;
    }


    /**
     * Sets a documentation text for the workspace.
     * If the passed String is not {@code null} but equal to the internal representation the workspace will remain the
     * same. In any other case differing information will be assigned to the internal representation.
     *
     * @param documentation The {@code documentation} string to be set for the workspace.
     */
    public void setDocumentation(String documentation) {
        if (documentation == null)
            documentation = "";
        if (m_documentation.equals(documentation))
            return;

        m_documentation = documentation;
        markChanged();
    }


    /**
     * Adds a new workspace listener.
     *
     * @param lis The listener to be added to the workspace.
     * @see WorkspaceListener
     */
    public void addWorkspaceListener(WorkspaceListener lis) {
        m_workspace_listeners.add(lis);
    }


    void fireWorkspaceItemFilepathDisplayModeChanged(WorkspaceItem workspace_item) {
        for (WorkspaceListener workspace_listener : m_workspace_listeners) {
            workspace_listener.workspaceItemFilepathDisplayModeChanged(workspace_item);
        }
    }


    void fireWorkspaceItemNameChanged(WorkspaceItem workspace_item) {
        for (WorkspaceListener workspace_listener : m_workspace_listeners) {
            workspace_listener.workspaceItemNameChanged(workspace_item);
        }
    }


    void fireWorkspaceModified(boolean aux_info_modified) {
        for (WorkspaceListener workspace_listener : m_workspace_listeners) {
            workspace_listener.workspaceModified(aux_info_modified);
        }
    }


    void fireWorkspaceElementFamilySpecChanged(WorkspaceElementFamily workspace_element_family) {
        for (WorkspaceListener workspace_listener : m_workspace_listeners) {
            workspace_listener.workspaceElementFamilySpecChanged(workspace_element_family);
        }
    }


    /**
     * Clears the workspace's changes.
     */
    @Override
    public void clearChanges() {
        super.clearChanges();
    }


    /**
     * Determines whether or not the aux information of the workspace itself have been modified.
     *
     * @return {@code true} if the aux information have been modified.
     */
    public boolean isAuxInfoModified() {
        return m_aux_info_changed;
    }


    /**
     * Gets the next item id, to which the new elements will be assigned.
     *
     * @return Id identifier for a new item.
     */
    public int getItemID() {
        return m_next_item_id;
    }


    /**
     * Gets a new and unique item ID that will, hereon, be assigned to a {@code WorkspaceItem}.
     * The {@code registerItem} method will then admit the item to the internally used lookup table for contained
     * elements.
     *
     * @return The returned {@code int} will be assigned as id to the newly created {@code WorkspaceItem}.
     * @see Workspace#registerItem(WorkspaceItem)
     * @see Workspace#unregisterItem(WorkspaceItem)
     * @see Workspace#getItemByID(int)
     */
    protected int getNewItemID() {
        // Returns the current id and then advances the counter, so each call yields a new id while
        // the counter stays below int overflow.
        return m_next_item_id++;
    }


    /**
     * Registers a Workspace item to be kept in an internal map.
     * This map is used to return linked or grouped elements via their id with the method
     * {@code getItemByID(int)} defined by the {@code Workspace} class.
     * Registering a {@code null} item will be ignored.
     *
     * @param item The Workspace item to be registered inside the {@code Workspace}.
     * @see Workspace#getItemByID(int)
     */
    protected void registerItem(WorkspaceItem item) {
        if (item == null)
            return;

        // Exclude workspace item from item map
        if (item == this) return;

        // An item with an id already in the map replaces the earlier entry.
        m_item_map.put(item.getItemID(), item);
    }


    /**
     * Unregisteres a Workspace item to be removed from an internal map.
     * This map is used to return linked or grouped elements via their id with the method
     * {@code getItemByID(int)} defined by the {@code Workspace} class.
     * Unregistering a {@code null} item will be ignored.
     *
     * @param item The Workspace item to be unregistered from the {@code Workspace}.
     * @see Workspace#getItemByID(int)
     */
    protected void unregisterItem(WorkspaceItem item) {
        if (item == null)
            return;

        // Exclude workspace item from item map
        if (item == this)
            return;

        m_item_map.remove(item.getItemID());
    }


    /**
     * Gets a {@code WorkspaceItem} by {@code id}.
     *
     * @param id The workspace item to be looked up.
     * @return The item is returned if a valid id was passed or {@code null} if the given {@code id} does not match an
     * item.
     * @see WorkspaceItem#getItemID()
     */
    public WorkspaceItem getItemByID(int id) {
        // Id 0 and the current next-item id both resolve to the workspace itself, so neither id
        // can be used to look up a registered item.
        if ((id == 0) || (id == m_next_item_id))
            return this;

        return m_item_map.get(id);
    }


    /**
     * Gets a set of all elements belonging to a controller.
     *
     * @param controller_id The identifier of the controller or {@code null} for all controllers.
     * @param include_links Whether or not to include links.
     * @return Set of the matching {@code WorkspaceElements}.
     */
    public Set<WorkspaceElement> getElementsByControllerID(String controller_id, boolean include_links) {
        Set<WorkspaceElement> workspace_elements = new HashSet<WorkspaceElement>();
        for (WorkspaceItem workspace_item : m_item_map.values()) {
            byte item_type = workspace_item.getItemType();
            // Elements (4) always pass this filter; links (5) pass only when include_links is set;
            // every other type is skipped.
            if (item_type != 4) {
                if (!include_links || item_type != 5)
                    continue;
            } // block wrong types

            WorkspaceElement workspace_element = (WorkspaceElement) workspace_item;
            // A null controller id matches every element; otherwise the ids must be equal, so
            // elements without a controller id never match.
            if (controller_id != null) {
                String element_plugin_id = workspace_element.getControllerID();
                if (!controller_id.equals(element_plugin_id))
                    continue;
            }

            workspace_elements.add(workspace_element);
        }

        return workspace_elements;
    }


    /**
     * Returns a string representation of the {@code Workspace}.
     *
     * @return The name of the {@code Workspace} object.
     */
    public String toString() {
        return "Workspace[" + m_name + "]";
    }
}
