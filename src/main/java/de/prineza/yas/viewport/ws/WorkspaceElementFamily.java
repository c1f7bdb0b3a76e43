/*
 * Describes a group of files by a directory path, an optional nested-directory search and a
 * filename pattern, and keeps one WorkspaceElement for each file that currently matches. Each
 * setter normalizes its input, does nothing when the value is unchanged, then marks the item
 * changed and fires workspace events. updateElements scans the file system with the compiled
 * pattern and reconciles the element list against it. The compiled pattern must be rebuilt
 * whenever the pattern text or the regex flag changes.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

public class WorkspaceElementFamily extends WorkspaceItemImplBase
{
  /**
   * PROPERTY_MIN and PROPERTY_MAX share values with the first and last property ids, so together
   * they span the ids 1 to 7.
   */
  public static final byte PROPERTY_MIN               = 0x01;
  public static final byte PROPERTY_NAME              = 0x01;
  public static final byte PROPERTY_DIRPATH           = 0x02;
  public static final byte PROPERTY_NESTED_DIR_SEARCH = 0x03;
  public static final byte PROPERTY_FILENAME_PATTERN  = 0x04;
  public static final byte PROPERTY_FILEPATH_DISPLAY_MODE  = 0x05;
  public static final byte PROPERTY_DOCUMENTATION     = 0x06;
  public static final byte PROPERTY_CONTROLLER_ID     = 0x07;
  public static final byte PROPERTY_MAX               = 0x07;

  private String  m_name                     = "";
  private String  m_dirpath                  = "";
  private boolean m_nested_dir_search        = false;
  private String  m_filename_pattern         = "";
  /**
   * Compiled from m_filename_pattern under m_regex_mode. It is null when the pattern is empty or
   * fails to compile, and updateElements then clears every element.
   */
  private Pattern m_compiled_filename_pattern = null;
  private boolean m_regex_mode               = false;
  private String  m_controller_id            = "";
  /**
   * A value of 0 means the workspace default applies, as in getFilepathEffectiveDisplayMode. The
   * setter accepts 0 to 4.
   */
  private byte    m_filepath_display_mode    = 0;
  private String  m_documentation            = "";

  /**
   * Rebuilt by updateElements. getElements hands out a copy, so callers cannot change this list.
   */
  private Vector<WorkspaceElement> m_elements = new Vector<WorkspaceElement>();

  private boolean m_expanded = false;

  public WorkspaceElementFamily(WorkspaceFolder p_parent_folder, String p_dirpath, String p_filename_pattern)
  {
    super(p_parent_folder);
    if (p_dirpath          == null) p_dirpath          = "";
    if (p_filename_pattern == null) p_filename_pattern = "";

    m_dirpath          = p_dirpath;
    m_filename_pattern = p_filename_pattern;
    // m_regex_mode is still false here, so a constructor always compiles the pattern in plain-text
    // mode.
    m_compiled_filename_pattern = compileFilenamePattern(m_filename_pattern, m_regex_mode);
  }

  public WorkspaceElementFamily(int p_instance_id, WorkspaceFolder p_parent_folder, String p_dirpath, String p_filename_pattern)
  {
    super(p_instance_id, p_parent_folder);
    if (p_dirpath          == null) p_dirpath          = "";
    if (p_filename_pattern == null) p_filename_pattern = "";

    m_dirpath          = p_dirpath;
    m_filename_pattern = p_filename_pattern;
    m_compiled_filename_pattern = compileFilenamePattern(m_filename_pattern, m_regex_mode);
  }

  /*
     In the plain text mode only "*" has a special meaning (=any chars). All other special regex chars are quoted (see 'Pattern.quote()').

     The pattern has to match the complete filename.
   */

  private static Pattern compileFilenamePattern(String p_filename_pattern, boolean p_regex_mode)
  {
    // An empty pattern gives null, which updateElements treats as matching no files.
    if (p_filename_pattern.isEmpty()) return null;

    String regex = p_filename_pattern;

    if (!p_regex_mode)
    {
      // E.g. "a*b.c"  becomes  "\Qa\E.*\Qb.c\E".

      regex = Pattern.quote(regex);
      // A leading star leaves an empty quote block, which does no harm: "*.txt" becomes
      // "\Q\E.*\Q.txt\E".
      regex = regex.replace("*", "\\E.*\\Q");
    }

    try
    {
      // updateElements calls matches() on this pattern, which is why the whole filename must
      // match.
      return Pattern.compile(regex);
    }
    catch (Exception x)
    {
      // In plain-text mode quoting makes the regex always valid, so only regex mode can reach this
      // branch.
      System.out.println("ERROR: Illegal regex: " + regex);
      return null;
    }
  }

  @Override
  public byte getItemType()
    { return 3; }

  public String getName()
    { return m_name; }

  public void setName(String p_name)
  {
    // Name can be ''.

    String name;
    if (p_name == null) 
          name = "";
    else  name = p_name.trim();

    // A name that equals the current one after trimming fires no event.
    if (m_name.equals(name)) return;

    m_name = name;

    markChanged();
    getWorkspace().fireWorkspaceItemNameChanged(this);
  }

  public String getDirPath()
    { return m_dirpath; }

  public void setDirPath(String p_dirpath)
  {
    String dirpath;
    if (p_dirpath != null)
    {
      dirpath = p_dirpath.trim();

      // Example: " ./src/ " becomes "src", and "./" becomes "" and then ".". A null argument gives
      // "" instead of ".".
      while (dirpath.startsWith("./") || dirpath.startsWith(".\\"))
        dirpath = dirpath.substring(2);

      while ((dirpath.length() > 0) && ((dirpath.charAt(dirpath.length() - 1) == '/') || (dirpath.charAt(dirpath.length() - 1) == '\\')))
        dirpath = dirpath.substring(0, dirpath.length() - 1);

      // If dirpath is '' then use '.' (the base path).

      if (dirpath.isEmpty()) dirpath = ".";
    }
    else dirpath = "";

    doSetDirPath(dirpath);
  }

  private void doSetDirPath(String p_dirpath)
  {
    String dirpath = p_dirpath;

    // dirpath can be ''

    if (m_dirpath.equals(dirpath)) return;

    m_dirpath = dirpath;

    markChanged();
    getWorkspace().fireWorkspaceElementFamilySpecChanged(this);
  }

  public String getAbsoluteDirPath()
  {
    String absolute_dirpath;

    File dirpath = new File(m_dirpath);

    // An absolute dirpath is returned as stored. A relative one is resolved against the workspace
    // base, and the result is "" when no base is set.
    if (FileUtil.isAbsolute(dirpath))
         absolute_dirpath = m_dirpath;
    else
    {
      String absolute_basepath = getWorkspace().getAbsoluteBaseDirpath();
      if ((absolute_basepath != null) && (!absolute_basepath.isEmpty()))
           absolute_dirpath = FileUtil.normalizePath(new File(absolute_basepath, m_dirpath)).getPath();
      else absolute_dirpath = "";
    }

    return absolute_dirpath;
  }

  /**
   * Switches the stored dirpath between absolute form and the form relative to the workspace base.
   * It does nothing when there is no base path.
   */
  public void toggleDirpathRepresentation()
  {
    String basepath = getWorkspace().getAbsoluteBaseDirpath();

    if (basepath == null) return;

    File dirpath = new File(m_dirpath);

    File new_dirpath;
    if (FileUtil.isAbsolute(dirpath))
         new_dirpath = FileUtil.computeRelativePathOrThrowException(new File(basepath), dirpath);
    else new_dirpath = FileUtil.concatenatePathes(new File(basepath), dirpath);

    new_dirpath = FileUtil.normalizePath(new_dirpath);

    doSetDirPath(new_dirpath.getPath());
  }

  /**
   * Called when the workspace base path moves. Absolute dirpaths stay as they are. A relative one
   * is first resolved against the old base, and that location is then expressed from the new base.
   */
  void updateDirPath(String p_old_basepath, String p_new_basepath)
  {
    File dirpath = new File(m_dirpath);

    if (FileUtil.isAbsolute(dirpath)) return;

    File   old_absolute_dirpath = FileUtil.concatenatePathes(new File(p_old_basepath), dirpath);
    File   new_dirpath          = FileUtil.computeRelativePathOrReturnTargetPath(new File(p_new_basepath), old_absolute_dirpath);
    String new_dirpath_as_string;

    new_dirpath_as_string = FileUtil.normalizePath(new_dirpath).getPath();

    doSetDirPath(new_dirpath_as_string);
  }

  public boolean nestedDirSearchEnabled()
    { return m_nested_dir_search; }

  public void setNestedDirSearchEnabled(boolean p_enabled)
  {
    if (m_nested_dir_search == p_enabled) return;

    m_nested_dir_search = p_enabled;

    markChanged();
    getWorkspace().fireWorkspaceElementFamilySpecChanged(this);
  }

  public String getFilenamePattern()
    { return m_filename_pattern; }

  public boolean isRegExFilenamePattern()
    { return m_regex_mode; }

  public void setFilenamePattern(String p_filename_pattern, boolean p_regex_mode)
  {
    String filename_pattern;

    if (p_filename_pattern == null)
         filename_pattern = "";
    else filename_pattern = p_filename_pattern.trim();

    // Both the text and the mode are compared, so switching only the regex flag still counts as a
    // change and recompiles.
    if (m_filename_pattern.equals(filename_pattern) && (m_regex_mode == p_regex_mode)) return;

    m_filename_pattern = filename_pattern;
    m_regex_mode       = p_regex_mode;

    markChanged();

    // Recompiled before the events fire, so listeners already see the new compiled pattern.
    m_compiled_filename_pattern = compileFilenamePattern(m_filename_pattern, m_regex_mode);

    getWorkspace().fireWorkspaceItemNameChanged(this);
    getWorkspace().fireWorkspaceElementFamilySpecChanged(this);
  }

  public byte getFilepathDisplayMode()
    { return m_filepath_display_mode; }

  public byte getFilepathEffectiveDisplayMode()
    { return (m_filepath_display_mode == 0) ? getWorkspace().getFilepathDefaultDisplayMode() : m_filepath_display_mode; }

  public void setFilepathDisplayMode(byte p_filepath_display_mode)
  {
    if (m_filepath_display_mode == p_filepath_display_mode) return;

    // Values outside 0 to 4 are ignored without notice.
    if ((p_filepath_display_mode < 0) || (p_filepath_display_mode > 4)) return;

    m_filepath_display_mode = p_filepath_display_mode;

    // The display mode counts as auxiliary info, not as part of the spec, and each element gets
    // its own display-mode event.
    markAuxInfoChanged();

    for (WorkspaceElement element : m_elements)
      getWorkspace().fireWorkspaceItemFilepathDisplayModeChanged(element);
  }

  public String getDocumentation()
    { return m_documentation; }

  public void setDocumentation(String p_documentation)
  {
    if (p_documentation == null) p_documentation = "";

    if (m_documentation.equals(p_documentation)) return;

    m_documentation = p_documentation;

    markChanged();
  }

  public String getControllerID()
    { return m_controller_id; }

  public void setControllerID(String p_controller_id)
  {
    if (p_controller_id == null) p_controller_id = "";

    if (m_controller_id.equals(p_controller_id)) return;

    m_controller_id = p_controller_id;

    markChanged();
    getWorkspace().fireWorkspaceElementFamilySpecChanged(this);

    // Pushes the new id to the existing elements. addElement gives the same id to elements created
    // later.
    for (WorkspaceElement element : m_elements)
      element.setControllerID(p_controller_id);
  }

  @Override
  public void clearChanges()
  {
    // Aux-info changes alone are cleared too, so a later aux change is reported again.
    if (!m_changed && !m_aux_info_changed) return;

    m_changed          = false;
    m_aux_info_changed = false;
  }

  /**
   * Updates the elements from the content of the file system.
   * 
   * @return Boolean indicating change.
   * 
   */

  public boolean updateElements()
  {
    // The file system is scanned through the absolute path, while the stored filepaths are built
    // from m_dirpath.
    File dirpath = new File(getAbsoluteDirPath());

    if ((m_compiled_filename_pattern == null) || !dirpath.isDirectory())
    {
      // Returns true only when this branch actually removed elements.
      if (m_elements.size() != 0) { m_elements.clear(); return true; }
      else return false;
    }

    Vector<String> filepath_matches = new Vector<String>();

    // Collected filepaths are the stored dirpath plus "/" (if the dirpath is not empty) plus the
    // name, so they stay relative when dirpath is relative and match the form kept in existing elements.
    String full_dirpath = m_dirpath;
    // Example: "src" becomes "src/", so a file "a.txt" is stored as "src/a.txt". A dirpath "."
    // gives "./a.txt".
    if (!full_dirpath.isEmpty() && !full_dirpath.endsWith("/")) full_dirpath += "/";

    // The prefix argument is "" and is passed along unchanged through the recursion.
    collectMatchingFilenames(dirpath, "", full_dirpath, filepath_matches);

    // Check what elements need to be added or deleted.

    Set<String>            new_filepaths = new HashSet<String>(filepath_matches);  // Copy constructor.
    Set<WorkspaceElement>  to_be_deleted = new HashSet<WorkspaceElement>();

    // Each element whose filepath is in the new set is taken out of that set. Elements not found
    // there are deleted, and whatever is left in the set becomes a new element. Duplicate matches
    // collapse in the set.
    for (WorkspaceElement element : m_elements)
    {
      if (!new_filepaths.remove(element.getFilepath()))
        to_be_deleted.add(element);
    }

    for (WorkspaceElement element : to_be_deleted)
      m_elements.remove(element);

    for (String new_filepath : new_filepaths)
      addElement("", new_filepath);

    // After a completed scan this returns true even when nothing was added or removed.
    return true;
  }

  private void collectMatchingFilenames(File p_actual_full_dirpath, String p_filepath_prefix, String p_filepath_full_dirpath, Vector<String> p_filepath_matches)
  {
    String[] candidates = p_actual_full_dirpath.list();

    // The directory may not be readable.
    if (candidates == null) return;

    for (int i = 0; i < candidates.length; i++)
    {
      String filename = candidates[i];

      try
      {
        File element = null;

        // The recursion runs before the pattern test. A matching directory name is never added,
        // because of the isFile check.
        if (m_nested_dir_search)
        {
           // The file is tested in the actual (absolute) directory, so a relative dirpath
           // resolves against the workspace base path.
           element = new File(p_actual_full_dirpath, filename);

           if (element.isDirectory())
             collectMatchingFilenames(element, p_filepath_prefix, p_filepath_full_dirpath + filename + "/", p_filepath_matches);
        }

        if (m_compiled_filename_pattern.matcher(filename).matches())
        {
          if (element == null) element = new File(p_actual_full_dirpath, filename);

          if (element.isFile()) p_filepath_matches.add(p_filepath_full_dirpath + filename);
        }
      }
      catch (Exception x) {}
    }
  }

  private void addElement(String p_base_dirpath, String p_filepath)
  {
    // updateElements always passes "" as the base, so the element's path is exactly the collected
    // filepath.
    WorkspaceElement element = new WorkspaceElement(this, p_base_dirpath + p_filepath);

    element.setControllerID(m_controller_id);

    m_elements.add(element);
  }

  public Vector<WorkspaceElement> getElements()
    { return new Vector<WorkspaceElement>(m_elements); }

  public boolean isExpanded()
    { return m_expanded; }

  public void setExpanded(boolean p_expanded)
  {
    if (m_expanded == p_expanded) return;

    m_expanded = p_expanded;

    // Expansion state counts as auxiliary info, like the display mode.
    markAuxInfoChanged();
  }

  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder("WorkspaceElementFamily[");
    b.append(getInstanceID());
    b.append("/");
    b.append(m_filename_pattern);
    b.append("]");

    return b.toString();
  }
}
