package de.prineza.yas.viewport.ws;

import de.prineza.yas.util.FileUtil;

import java.io.File;

/**
 * An object of this class represents a viewport element file
 * in a workspace.
 */

public class WorkspaceElement extends WorkspaceItemImplBase
{
  // property identifiers
  public static final byte PROPERTY_MIN                           =  1;
  /**
   * Property identifiers span PROPERTY_MIN..PROPERTY_MAX, that is 1 to 5 inclusive.
   */
  public static final byte PROPERTY_NAME                          =  1;
  public static final byte PROPERTY_FILENAME                      =  2;
  public static final byte PROPERTY_DOCUMENTATION                 =  3;
  public static final byte PROPERTY_CONTROLLER_ID                 =  4;
  public static final byte PROPERTY_FILEPATH_DISPLAY_MODE         =  5;
  public static final byte PROPERTY_MAX                           =  5;
  
  public static final byte FILEPATH_DISPLAY_MODE_MIN                 =  0;
  /**
   * DEFAULT means "use the workspace-wide default"; it is resolved in
   * getFilepathEffectiveDisplayMode.
   */
  public static final byte FILEPATH_DISPLAY_MODE_DEFAULT			 =  0;
  public static final byte FILEPATH_DISPLAY_MODE_AS_STORED           =  1;
  public static final byte FILEPATH_DISPLAY_MODE_RELATIVE_PATH       =  2;
  public static final byte FILEPATH_DISPLAY_MODE_ABSOLUTE_PATH       =  3;
  public static final byte FILEPATH_DISPLAY_MODE_FILENAME_ONLY       =  4;
  public static final byte FILEPATH_DISPLAY_MODE_MAX                 =  4;

  /**
   * These values select how getRelativeFilepath treats leading "./" or ".\" prefixes.
   */
  public static final byte RELATIVE_FILEPATH_PREFIX_SUPPRESS  = 0;
  public static final byte RELATIVE_FILEPATH_PREFIX_UNCHANGED = 1;
  public static final byte RELATIVE_FILEPATH_PREFIX_REQUIRE   = 2;
  
  // descriptive name of element/element family
  private String m_name = Workspace.EMPTY_STRING;
  // the file path pointing to the element file
  private String m_filepath = Workspace.EMPTY_STRING;
  
  // documentation for elements of this type
  private String m_documentation = Workspace.EMPTY_STRING;

  // for family elements the controller ID of the parent family is used
  private String m_controller_id = Workspace.EMPTY_STRING;

  // is set to true if the element was loaded
  private boolean m_loaded = false;
  
  // for elements - the filepath display mode
  private byte m_filepath_display_mode = FILEPATH_DISPLAY_MODE_DEFAULT;
  
  /**
   * Constructs a WorkspaceElement object with the given parameters.
   */

  public WorkspaceElement(WorkspaceItem parent, String filepath)
  {
    super(parent);

    if (filepath == null)
      filepath = Workspace.EMPTY_STRING;
    
    m_filepath = filepath;
    
    // The item type depends on the parent, so this check is valid only after super(parent) has set
    // it.
    if(getItemType()==Workspace.ITYPE_FAMILY_ELEMENT)
    	m_filepath_display_mode = FILEPATH_DISPLAY_MODE_DEFAULT;
  }

  /**
   * Used in the constructor when creating a workspace
   * object recursively from a serialized workspace object.
   * Normal client code does not need to call this.
   */

  public WorkspaceElement(int instance_id, WorkspaceItem parent, String filepath)
  {
    super(instance_id, parent);

    if (filepath == null)
      filepath = Workspace.EMPTY_STRING;
    
    m_filepath = filepath;    
    
    if(getItemType()==Workspace.ITYPE_FAMILY_ELEMENT)
    	m_filepath_display_mode = FILEPATH_DISPLAY_MODE_DEFAULT;
  }

  /**
   * Returns the type of the workspace item.
   */

  @Override
  public byte getItemType()
  {
    WorkspaceItem parent = getParent();

    // The type is derived from the parent on every call, so moving an element under a family
    // changes its type.
    if (parent != null && parent.getItemType() == Workspace.ITYPE_ELEMENT_FAMILY) {
      // element inside element family
      return Workspace.ITYPE_FAMILY_ELEMENT;
    }

    // free element
    return Workspace.ITYPE_ELEMENT;
  }

  // element/element family name
  // ------------------------------------------------

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    if (name == null)
      name = Workspace.EMPTY_STRING;
    else
      name = name.trim();

    if (m_name.equals(name))
      return;

    m_name = name;

    // Only free elements mark the workspace changed; a family element's name change only fires the
    // notification.
    if (getItemType() == Workspace.ITYPE_ELEMENT)
      markChanged();

    getWorkspace().fireWorkspaceItemNameChanged(this);
  }

  // element header filepath
  // -----------------------------------------------

  /**
   * Returns the stored filepath, not affected by:
   * - Filepath display mode (absolute/relative)
   * - Default filepath display mode
   * 
   * @return The stored filepath
   */
  public String getFilepath() {
	  return m_filepath;
  }
  
  /**
   * Returns the filename without path.
   */
  public String getFilenameOnly()
  {
    return new File(m_filepath).getName();
  }

  /**
   * Retrieves the absolute filepath.
   * <p>
   * Attention: The canonical filepath is probably *NOT* returned by this method:
   * for instance, case differences might remain (depending on underlying file system).
   * <p>
   * This method can also be used for workspaces that have not yet been
   * attached to a workspace base directory. If no workspace base directory
   * is set, an empty string is returned.
   */

  public String getAbsoluteFilepath()
  {
    if (FileUtil.isAbsolute(new File(m_filepath)))
      return m_filepath;
    
    // Relative paths need the base directory; without one, an empty string is returned rather than
    // a path relative to the working directory.
    String abs_basedir = getWorkspace().getAbsoluteBaseDirpath();
    if (abs_basedir == null || abs_basedir.isEmpty())
      return "";
    
    return FileUtil.normalizePath(new File(abs_basedir, m_filepath)).getPath();    
  }
  
  /**
   * Returns the canonicalized filepath of the referenced viewport element
   * file. The path is canonical in having case differences converted to the
   * underlying file system (lower-/uppercase) and having all "." and ".."
   * entries resolved if necessary, etc.
   * <p>
   * In case of an error, an empty string is returned.
   */

  public String getCanonicalFilepath()
  {
    String result = null;
    try {
      String abs_path = getAbsoluteFilepath();
      result = abs_path.isEmpty() ? Workspace.EMPTY_STRING : new File(abs_path).getCanonicalPath();
    }
    catch(Exception e) {
      // Any failure, including an empty absolute path, yields an empty string, so callers never
      // get null.
      result = Workspace.EMPTY_STRING;
    }
    return result;
  }

  /**
   * Returns the relative path of this workspace element.
   *
   * @param prefix_mode: Specified if the output file path should have a
   *   "./" or another prefix for clarity. This can be one of
   *   RELATIVE_FILEPATH_PREFIX_SUPPRESS:  Just remove "./" prefixes if necessary
   *   RELATIVE_FILEPATH_PREFIX_UNCHANGED: Only collapse repeated "./" prefixes
   *   RELATIVE_FILEPATH_PREFIX_REQUIRE:   enforce "./" prefix
   *   Any other value is treated like RELATIVE_FILEPATH_PREFIX_UNCHANGED.
   */

  public String getRelativeFilepath(byte prefix_mode)
  {
    String result = null;
    File ep_file = new File(m_filepath);

    if (FileUtil.isAbsolute(ep_file)) {
      // build the absolute path of the file
      String elem_path = getAbsoluteFilepath();
      String basedir_path = getWorkspace().getAbsoluteBaseDirpath();

      // Absolute paths outside the base directory leave result null, which is returned as an empty
      // string below.
      if (basedir_path != null && !basedir_path.isEmpty() && elem_path.startsWith(basedir_path)) {
        int idx = basedir_path.length();

        // check if the file path aligns with the end of the base directory E.g.:
        // basedir_path = Z:\Elements
        // elem_path_at  = Z:\Element10.foo   ==> elem_path doesn't start with basedir_path
        // elem_path_at2 = Z:\Elements\e1.foo ==> elem_path starts with basedir_path and aligns on the directory level
        boolean aligns_at_dir = elem_path.length() > idx && (elem_path.charAt(idx) == '/' || elem_path.charAt(idx) == '\\');
        if (aligns_at_dir) {
          // The +1 skips the separator, so "Z:\Elements\e1.foo" with base "Z:\Elements" gives
          // "e1.foo".
          result = elem_path.substring(idx + 1); // + 1: File.separator
        }
      }
    }
    else {
      // path is already relative
      result = m_filepath;
    }

    if (result == null)
      return Workspace.EMPTY_STRING;

    switch(prefix_mode) {
    case RELATIVE_FILEPATH_PREFIX_UNCHANGED:
    default:
      // Only runs of prefixes are collapsed: "././a" becomes "./a", while a single "./a" stays
      // unchanged.
      while (result.startsWith("././") || result.startsWith("./.\\") ||
          result.startsWith(".\\./") || result.startsWith(".\\.\\")) {
        result = result.substring(2);
      }
      break;

    case RELATIVE_FILEPATH_PREFIX_SUPPRESS:
      // This removes every leading prefix: "././a" becomes "a".
      while (result.startsWith("./") || result.startsWith(".\\")) {
        result = result.substring(2);
      }
      break;

    case RELATIVE_FILEPATH_PREFIX_REQUIRE:
      while (result.startsWith("././") || result.startsWith("./.\\") ||
          result.startsWith(".\\./") || result.startsWith(".\\.\\")) {
        result = result.substring(2);
      }
      if (! (result.startsWith("./") || result.startsWith(".\\"))) {
        // The system separator is used, so on Windows "a" becomes ".\a".
        result = "." + File.separator + result;
      }
      break;
    }

    return result;
  }
  
  public String getStoredFilepath(){
	  return m_filepath;
  }
  
  public String getDisplayedFilepath(){
	  switch( getFilepathEffectiveDisplayMode() ){
	  case FILEPATH_DISPLAY_MODE_RELATIVE_PATH:
		  String filepath_relative = getRelativeFilepath( RELATIVE_FILEPATH_PREFIX_REQUIRE );
		  // When no relative form exists, for example a path outside the base directory, the
		  // absolute path is shown instead.
		  if(filepath_relative==null || filepath_relative.isEmpty())
			  return getAbsoluteFilepath(); 
		  return filepath_relative;
	  case FILEPATH_DISPLAY_MODE_ABSOLUTE_PATH:
		  return getAbsoluteFilepath();
	  case FILEPATH_DISPLAY_MODE_FILENAME_ONLY:
		  return getFilenameOnly();
	  case FILEPATH_DISPLAY_MODE_AS_STORED:
	  default:
	    return getStoredFilepath();
	  }
  }
  
  
  public byte getFilepathDisplayMode() {
	  return m_filepath_display_mode;
  }
  
  /**
   * Returns the effective display mode for the given workspace element.
   * 
   * <p> For workspace elements,
   *  the display mode is either the mode that is specifically for this element, or
   *  the default display mode for the workspace if the mode for this element
   *  is FILEPATH_DISPLAY_MODE_DEFAULT </p>
   * <p> For elements of an element family, the effective display mode
   * of the parent element family is returned.
   */
  public byte getFilepathEffectiveDisplayMode() {
	  // Family elements ignore their own mode and follow the parent family. The cast relies on
	  // getItemType, which reports FAMILY_ELEMENT only under a family parent.
	  if( getItemType()==Workspace.ITYPE_FAMILY_ELEMENT )
		  return ((WorkspaceElementFamily)getParent()).getFilepathEffectiveDisplayMode();
	  else
		  return (m_filepath_display_mode == FILEPATH_DISPLAY_MODE_DEFAULT) ? 
				  getWorkspace().getFilepathDefaultDisplayMode()
				  : m_filepath_display_mode ;
  }
  
  /**
   * Changes the display mode property of this element file path.
   * Values outside the allowed range are ignored.
   */
  public void setFilepathDisplayMode(byte displ_mode) {
	  // no change
	  if( m_filepath_display_mode==displ_mode )
		  return;
	  
	  // check validity of the display mode value
	  if( displ_mode < FILEPATH_DISPLAY_MODE_MIN || displ_mode > FILEPATH_DISPLAY_MODE_MAX )
		  return;
	  
	  // Only values in 0..4 reach this point, because out-of-range values return above.
	  m_filepath_display_mode = displ_mode;
	  
	  // A display mode change counts as auxiliary information only, and only for free elements.
	  if( getItemType() == Workspace.ITYPE_ELEMENT )
		  markAuxInfoChanged();
	    
	  getWorkspace().fireWorkspaceItemFilepathDisplayModeChanged(this);
  }

  /**
   * Sets the filepath of the element. The filepath is trimmed
   * and normalized before it is stored.
   * <p>
   * This method can also be used in case the workspace has not yet
   * been attached to a workspace file/base directory.
   */

  public void setFilepath(String filepath)
  {
    String normalized_filepath = null;

    if (filepath == null)
      normalized_filepath = Workspace.EMPTY_STRING;
    else {
      // do not expect the user to properly tidy up the filepath
      // for the elements on their own
      filepath = filepath.trim();

      File file = new File(filepath);

      // check if the path is absolute
      boolean is_abs = FileUtil.isAbsolute(file);

      // Check if the path string is "drive-dependent" without being absolute (e.g. "A:foobar.ve").
      // This kind of filepath is not allowed in the workspace!
      Character drive_letter = FileUtil.getDriveLetter(file);
      @SuppressWarnings("unused")
      String computer_name = FileUtil.getComputerName (file);

      // A drive letter without an absolute path, such as "A:foobar.ve", throws before anything is
      // stored.
      if (!is_abs && (drive_letter != null)) {
        throw new RuntimeException("Illegal file path: "+filepath+" (path is drive-dependent but not absolute)");
      }

      // normalize the path
      normalized_filepath = FileUtil.normalizePath(file).getPath();
    }

    doSetFilepath(normalized_filepath);
  }
  
  
  

  /**
   * Performs the filepath change and handles side effect
   * (proper notification of view classes, etc.).
   */
 
  private void doSetFilepath(String normalized_filepath)
  {
    if (m_filepath.equals(normalized_filepath))
      return;

    m_filepath = normalized_filepath;

    if (getItemType() == Workspace.ITYPE_ELEMENT)
      markChanged();

    // A path change uses the name-changed notification, since views may display the path as the
    // name.
    getWorkspace().fireWorkspaceItemNameChanged(this);
  }

  /**
   * Toggle between absolute and relative path representation of
   * workspace element file.<br>
   * It does nothing if the base paths are currently unspecified.
   * It converts the filepath to absolute form if relative to the base
   * directory of the workspace. If the filepath is absolute, it is converted
   * to relative form.
   */

  public void toggleFilepathRepresentation()
  {
    // work with the absolute base directory path
    String abs_bfpath = getWorkspace().getAbsoluteBaseDirpath();
    // Only null skips the conversion here; an empty base path still goes on to the conversion
    // below.
    if (abs_bfpath == null) {
      // base paths are currently unspecified
      return;
    }

    File file = new File(m_filepath);

    File target_filepath = null;
    if (FileUtil.isAbsolute(file)) {
      // This throws when no relative path can be computed, and the stored path then stays
      // unchanged.
      target_filepath = FileUtil.computeRelativePathOrThrowException(new File(abs_bfpath), file);
    }
    else {
      target_filepath = FileUtil.concatenatePathes(new File(abs_bfpath), file);
      target_filepath = FileUtil.normalizePath(target_filepath);
    }

    doSetFilepath(FileUtil.normalizePath(target_filepath).getPath());
  }

  /**
   * Recalculates a relative workspace element filepath for a
   * changed workspace base directory.
   *
   * @param old_workspace_basedir old absolute base directory path
   * @param new_workspace_basedir new absolute base directory path
   */

  void updateFilepath(String old_workspace_basedir, String new_workspace_basedir)
  {
    File file = new File(m_filepath);
    boolean is_abs = FileUtil.isAbsolute(file);

    // do nothing for absolute filepaths
    if (is_abs)
      return;

    // compute the target file path string
    File abs_path = FileUtil.concatenatePathes(new File(old_workspace_basedir), file);
    // When no relative path to the new base exists, the absolute path is stored instead.
    File new_rel_path = FileUtil.computeRelativePathOrReturnTargetPath(new File(new_workspace_basedir), abs_path);

    // set the new filepath
    doSetFilepath( FileUtil.normalizePath(new_rel_path).getPath());
  }


  // element/element family documentation
  // --------------------------------------------------------

  public String getDocumentation()
  {
    return m_documentation;
  }

  public void setDocumentation(String documentation)
  {
    if (documentation == null)
      documentation = Workspace.EMPTY_STRING;

    if ( m_documentation.equals(documentation))
      return;

    m_documentation = documentation;

    if (getItemType() == Workspace.ITYPE_ELEMENT)
      markChanged();
  }


  // element controller ID
  // -----------------------------------------------

  public String getControllerID()
  {
    if (getItemType() == Workspace.ITYPE_FAMILY_ELEMENT) {
      // family elements use the controller ID of the parent element family
      return ((WorkspaceElementFamily)getParent()).getControllerID();
    }

    return m_controller_id;
  }

  public void setControllerID(String controller_id)
  {
    if (getItemType() == Workspace.ITYPE_FAMILY_ELEMENT) {
      // family elements use the controller ID of the parent element family
      return;
    }

    if (controller_id == null)
      controller_id = Workspace.EMPTY_STRING;

    if (m_controller_id.equals(controller_id))
      return;

    m_controller_id = controller_id;

    if (getItemType() == Workspace.ITYPE_ELEMENT)
      markChanged();
  }


  // --------------------------------------------------

  @Override
  public void clearChanges()
  {
    // An aux-only change is cleared too, so a later aux change is reported again.
    if (m_changed == false && m_aux_info_changed == false)
      return;

    m_changed = false;
    m_aux_info_changed = false;
  }

  /**
   * Returns 'true' if the workspace element points to an existing file.<br>
   * This method checks the absolute filepath value. If the check fails,
   * 'true' is returned.
   */

  public boolean exists()
  {
    // Starting at true means an error while checking reports the file as existing.
    boolean exists = true;

    try {
      File file = new File(getAbsoluteFilepath());
      exists = file.exists() && file.isFile();
    }
    catch(Exception e) {
    }

    return exists;
  }

  /**
   * Returns 'true' if the workspace element points to a
   * read-only file.<br>
   * This method checks the absolute filepath value. If the check fails,
   * 'true' is returned.
   */

  public boolean isReadonly()
  {
    // Starting at true means an error while checking reports the file as read-only; a missing file
    // also fails canWrite.
    boolean readonly = true;

    try {
      File file = new File(getAbsoluteFilepath());
      readonly = !file.canWrite();
    }
    catch(Exception e) {
    }

    return readonly;
  }

  /**
   * Returns 'true' if the element was loaded.
   */

  public boolean isLoaded()
  {
    return m_loaded;
  }

  /**
   * Sets the loaded status of the workspace element.
   * <p>
   * Note: A change of this value only marks the auxiliary
   * information as changed.
   */

  public void setLoaded(boolean loaded)
  {
    if (m_loaded == loaded)
      return;

    m_loaded = loaded;
    // The loaded status affects only the auxiliary flag, never markChanged, for both free and
    // family elements.
    markAuxInfoChanged();
  }

  // --------------------------------------------------

  @Override
  public String toString()
  {
    if (getItemType() == Workspace.ITYPE_FAMILY_ELEMENT) {
      return "WorkspaceFamilyElement["+getInstanceID()+"/"+m_filepath+"]";
    }
    else {
      return "WorkspaceElement["+getInstanceID()+"/"+m_filepath+"]";
    }
  }
}
