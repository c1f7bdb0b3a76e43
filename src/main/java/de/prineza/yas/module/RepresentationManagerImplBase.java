/*
 * Base for domain-specific representation managers that keep one Representation per open
 * FileDescriptor in a map and hold each open file through the FileManager. createNew and load add
 * entries. load finds the format by trying the registered indicators, lets the subclass resolve
 * dependencies, then parses with that format's reader. save and saveToOtherFormat write through a
 * temporary file renamed onto the target, and close removes the entry and releases the hold. Steps
 * are announced to registered listeners, and only createNew lets a listener's exception reach its
 * caller; subclasses must call setPersistencyFormatRegistry before loading or saving, as the
 * registry is used without a null check.
 */
package de.prineza.yas.module;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.MainServiceProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class RepresentationManagerImplBase implements RepresentationManager {

  protected MainServiceProvider m_main_services;
  /**
   * Both service references are fetched once in the constructor, so main_services must be non-null
   * and ready at construction time.
   */
  protected FileManager m_file_manager;
  protected LogRelay m_log_relay;
  private String m_domain_id;
  /**
   * The concept names are used only inside log messages; until setRepresentationConceptNames is
   * called they concatenate as "null".
   */
  private String m_representation_concept_name_singular;
  private String m_representation_concept_name_plural;

  protected PersistencyFormatRegistry m_format_registry;
  /**
   * Incremented by a successful createNew or load and decremented by close; holdsOpenFiles tests
   * it against zero.
   */
  protected int m_open_file_counter = 0;
  protected int m_modified_file_counter = 0;
  /**
   * Keys rely on FileDescriptor's equals/hashCode; a present key is what marks a file as open in
   * this manager, and the precondition checks of every public operation test it.
   */
  protected Map<FileDescriptor,Representation> m_representation_map = new HashMap<FileDescriptor,Representation>();

  /**
   * Being a HashSet, adding the same listener twice has no effect and the notification order is
   * unspecified.
   */
  protected Set<RepresentationManagerListener> m_listeners =
      new HashSet<RepresentationManagerListener>();

  protected RepresentationManagerImplBase(
      String domain_id,
      MainServiceProvider main_services)
  {
    m_domain_id = domain_id;
    m_main_services = main_services;
    m_file_manager = m_main_services.getFileManager();
    m_log_relay = m_main_services.getLogRelay();
  }

  public String getDomainID() {
    return m_domain_id;
  }

  protected void setRepresentationConceptNames(
      String singular,
      String plural)
  {
    m_representation_concept_name_singular = singular;
    m_representation_concept_name_plural = plural;
  }

  protected void setPersistencyFormatRegistry(
      PersistencyFormatRegistry format_registry)
  {
    m_format_registry = format_registry;
  }

  public String getDefaultPersistencyFormat() {
    return m_format_registry.getDefaultFormat();
  }

  /**
   * Tries the indicators in the registry's ID order, and the first one that marks dd as recognized
   * has its ID stored on dd. If none does, the format ID is left unset, which load treats as a
   * failure when it reads null.
   */
  private void determineFileFormat(
      DocumentDescriptor dd)
  {
    for (String file_format_id : m_format_registry.getFormatIDs()) {
      PersistencyFormatIndicator format_indicator =
          m_format_registry.getIndicator(file_format_id);

      // The format indicator may fail due to a ReadException, especially
      // in the case that the file is not accessible for reading. Such an
      // I/O related exception is propagated to prevent the user from
      // interacting with a non-initialized representation; other ones
      // are ignored and the next indicator is tried.
      try {
        format_indicator.test(dd);

        if (dd.isRecognized()) {
          dd.setFormatID(file_format_id);
          return;
        }
      }
      catch (ReadException rex) {
        // Only a wrapped IOException propagates, which makes load abort. Any other cause,
        // including none, lets the loop continue with the next indicator.
        Exception iex = rex.getException();
        if (iex != null && iex instanceof IOException) {
          throw rex;
        }
      }
    }
  }

  /**
   * Returning false makes load release the hold and throw "Information model not found."
   */
  protected abstract boolean processDocumentDependencies(DocumentDescriptor dd);

  /**
   * createNew passes false for quiet; a null result is treated as creation failure.
   */
  protected abstract Representation createEmptyRepresentation(boolean quiet);

  /**
   * Listener exceptions propagate here. One thrown on TO_BE_CREATED aborts before the hold is
   * taken, but one thrown on CREATED leaves the entry mapped and counted. No persistency format is
   * set, so a later save falls back to the registry default unless the representation already has
   * one.
   */
  public boolean createNew(
      FileDescriptor fd,
      Object context_data)
      throws RepresentationException
  {
    // Misuse is reported on standard output and rejected with false before any event or hold.
    if (fd == null) {
      System.out.println("INTERNAL ERROR: " + this + "::createNew(null) / Illegal function call");
      return false;
    }

    if (m_representation_map.containsKey(fd)) {
      System.out.println("INTERNAL ERROR: " + this + "::createNew(" + fd.getCanonicalPath() + ") / " +
          "File already opened in this representation manager");
      return false;
    }

    String msg = "invoke " + this + "::createNew(" + fd.getCanonicalPath() + ")";
    m_log_relay.loglnViewport(msg);
    notifyRepresentationManagerListeners(fd,
        RepresentationManagerEvent.REPRESENTATION_TO_BE_CREATED);

    // Declare interest in the file.
    m_file_manager.acquireHold(this, fd);

    // The hold was acquired first, so every failure path below must release it.
    Representation new_repres = createEmptyRepresentation(false);
    if (new_repres == null) {
      // Relinquish the hold on the file.
      m_file_manager.releaseHold(this, fd);
      notifyRepresentationManagerListeners(fd,
          RepresentationManagerEvent.REPRESENTATION_CREATION_FAILED);
      return false;
    }

    // Associate data structure with file descriptor.
    m_representation_map.put(fd, new_repres);

    // Link data structure with file.
    new_repres.setFilename(fd.getCanonicalPath());

    // Increment open file counter.
    m_open_file_counter++;

    // Notify representation manager listeners.
    notifyRepresentationManagerListeners(fd,
        RepresentationManagerEvent.REPRESENTATION_CREATED);

    return true;
  }

  /**
   * Listener exceptions are swallowed here. ReadException leaves this method without a throws
   * clause, so it is unchecked and callers must catch it themselves; each thrown path releases the
   * hold first.
   */
  public boolean load(
      FileDescriptor fd)
  {
    if (fd == null) {
      System.out.println("INTERNAL ERROR: " + this + "::load(null) / Illegal function call");
      return false;
    }

    if (m_representation_map.containsKey(fd)) {
      System.out.println("INTERNAL ERROR: " + this + "::load(" + fd.getCanonicalPath() + ") / " +
          "File already opened in this representation manager");
      return false;
    }

    String msg = "invoke " + this + "::load(" + fd.getCanonicalPath() + ")";
    m_log_relay.loglnViewport(msg);
    notifyRepresentationManagerListenersWithoutExceptions(fd,
        RepresentationManagerEvent.REPRESENTATION_TO_BE_LOADED);

    // Declare interest in the file.
    m_file_manager.acquireHold(this, fd);

    // The DocumentDescriptor instance describes the file and is used to
    // handle the loading process.
    DocumentDescriptor dd = new DocumentDescriptor(fd);

    // Determine format.
    try {
      // Only I/O failures of an indicator reach this catch; see determineFileFormat.
      determineFileFormat(dd);
    } catch (ReadException rex) {
      // Relinquish the hold on the file.
      m_file_manager.releaseHold(this, fd);
      throw rex;
    }
    if (dd.getFormatID() == null) {
      // Relinquish the hold on the file.
      m_file_manager.releaseHold(this, fd);
      throw new ReadException("Unable to determine file type. " +
          "(All file type indicators applied were negative.)");
    }

    // Process dependencies.
    if (!processDocumentDependencies(dd)) {
      // Relinquish the hold on the file.
      m_file_manager.releaseHold(this, fd);
      throw new ReadException("Information model not found.");
    }

    boolean loading_succeeded;
    try {
      // loadContent puts the entry into the map only on success, after which it still sets the
      // format, clears change flags and resolves references.
      loading_succeeded = loadContent(dd);
    }
    catch (ReadException rex) {
      processReadException(rex);

      // Relinquish the hold on the file.
      loading_succeeded = false;
      // Removing the key undoes an entry loadContent may already have mapped before a later step
      // threw, so the map stays in line with the released hold.
      m_representation_map.remove(fd);
      m_file_manager.releaseHold(this, fd);

      // Pass the exception to the caller.
      throw rex;
    }

    // On a false result nothing was mapped by loadContent, so the hold is relinquished.
    if (!loading_succeeded) {
      m_file_manager.releaseHold(this, fd);
      System.out.println(this + "::load(fd) / Couldn't load file fd=" + fd.getCanonicalPath());
      notifyRepresentationManagerListenersWithoutExceptions(fd,
          RepresentationManagerEvent.REPRESENTATION_LOADING_FAILED);
    }
    else {
      // The open counter and the LOADED event happen only on success, matching the hold kept on
      // the file.
      m_open_file_counter++;
      notifyRepresentationManagerListenersWithoutExceptions(fd,
          RepresentationManagerEvent.REPRESENTATION_LOADED);
    }

    return loading_succeeded;
  }

  /**
   * Logs the cause of a failed load to standard output. SAXParseException must be tested before
   * SAXException because it is a subclass; a null cause means the error was raised by application
   * code rather than a parser, and only unexpected causes print a stack trace.
   */
  private void processReadException(
      ReadException rex)
  {
    Exception iex = rex.getException();

    if (iex == null) {
      System.out.println("XML parsing was aborted due to an application-level " +
          "XML processing error");
      System.out.println("Error message: " + rex.getMessage());
    } else if (iex instanceof ParserConfigurationException) {
      System.out.println("XML parsing was aborted due to a parser configuration exception");
      System.out.println("Error message: " + iex.getMessage());
    } else if (iex instanceof SAXParseException) {
      SAXParseException saxpex = (SAXParseException) iex;
      System.out.println("XML parsing was aborted due to a SAX parse exception " +
          "(L=" + saxpex.getLineNumber() + " C=" + saxpex.getColumnNumber() +
          " PID=" + saxpex.getPublicId() + " SID=" + saxpex.getSystemId() + ")");
      System.out.println("Error message: " + iex.getMessage());
    } else if (iex instanceof SAXException) {
        System.out.println("XML parsing was aborted due to a SAX exception");
        System.out.println("Error message: " + iex.getMessage());
    } else {
      System.out.println("XML parsing was aborted due to an unexpected exception of class " +
          iex.getClass().getName());
      System.out.println("Error message: " + iex.getMessage());
      iex.printStackTrace();
    }

  }

  /**
   * Returns false for an empty or null format ID, a format without a reader, or a null parse
   * result, and none of these map the entry. A ReadException from the reader passes straight to
   * load.
   */
  private boolean loadContent(
      DocumentDescriptor dd)
      throws ReadException
  {
    int errorcode = 0;
    String msg;

    // Get format specification
    FileDescriptor fd = dd.getFileDescriptor();
    String file_format_id = dd.getFormatID();

    Representation new_repres;

    // Check for unrecognized file format.
    if (file_format_id == null || file_format_id.isEmpty()) {
      msg = "Unrecognized file format. Cannot load file " +
          fd.getCanonicalPath();
      m_log_relay.loglnViewport(msg);
      return false;
    }

    // Get reader instance.
    PersistencyFormatReader reader = m_format_registry.getReader(file_format_id);
    if (reader == null) {
      msg = "No reader implementation registered with " +
          m_representation_concept_name_singular + " format '" + file_format_id + "'. Cannot load file " +
          fd.getCanonicalPath();
      m_log_relay.loglnViewport(msg);
      return false;
    }

    // Load data structure.
    msg = "Loading " + m_representation_concept_name_singular + " from file " +
        fd.getCanonicalPath();
    m_log_relay.loglnViewport(msg);
    new_repres = reader.parse(dd);
    if (new_repres == null) {
      msg = "No " + m_representation_concept_name_singular + " was loaded";
      m_log_relay.loglnViewport(msg);
      return false;
    }

    // Associate data structure with file descriptor.
    setRepresentationDefaults(new_repres);
    // setRepresentationDefaults runs just before mapping, so subclasses adjust only successfully
    // parsed representations.
    m_representation_map.put(fd, new_repres);

    // Link data structure with file (persistency format).
    new_repres.setPersistencyFormat(file_format_id);

    // Clear the change flags generated while loading the file.
    new_repres.clearAllChangedFlags();

    new_repres.resolveReferencesAndValidateContent();

    return true;
  }

  /**
   * Writes the representation back to its own file using its current format, or the registry
   * default. Failures return false without a SAVING_FAILED event and leave the change flags set.
   */
  public boolean save(
      FileDescriptor fd)
  {
    String msg;

    if (fd == null) {
      System.out.println("INTERNAL ERROR: " + this + "::save(null) / Illegal function call");
      return false;
    }

    if (!m_representation_map.containsKey(fd)) {
      System.out.println("INTERNAL ERROR: " + this + "::save(" + fd.getCanonicalPath() + ") / " +
          "File unknown to this representation manager");
      return false;
    }

    Representation repres = m_representation_map.get(fd);
    if (repres == null) {
      return false;
    }

    // Get persistency format for saving file. 1st choice: current persistency
    // format; 2nd choice: default persistency format.
    String persistency_format = repres.getPersistencyFormat();
    // E.g. when nothing has set a format on the representation, the default is used and a warning
    // is logged, but saving continues; the default is not stored on the representation, so the
    // next save logs the same warning again.
    if (persistency_format == null || persistency_format.isEmpty()) {
      persistency_format = m_format_registry.getDefaultFormat();
      if (persistency_format == null || persistency_format.isEmpty()) {
        msg = "INTERNAL ERROR: " + this + "::save() / No persistency format assigned " +
            "and no default persistency format is set. Cannot save file " +
            fd.getCanonicalPath();
        m_log_relay.loglnViewport(msg);
        return false;
      }
      msg = "INTERNAL ERROR: " + this + "::save() / No persistency format " +
          "assigned. Using default persistency format for saving the " +
          m_representation_concept_name_singular;
      m_log_relay.loglnViewport(msg);
    }

    PersistencyFormatWriter writer =
        m_format_registry.getWriter(persistency_format);
    if (writer == null) {
      msg = "No writer implementation registered with " +
          m_representation_concept_name_singular + " format '" + persistency_format +
          "'. Cannot save file " + fd.getCanonicalPath();
      m_log_relay.loglnViewport(msg);
      return false;
    }

    notifyRepresentationManagerListenersWithoutExceptions(fd,
        RepresentationManagerEvent.REPRESENTATION_TO_BE_SAVED);

    try {
      File target_file = fd.getFile();

      // The temporary file is created in the target's directory so the rename stays in one
      // directory. The writer gets both paths, and afterwards the temporary file replaces the
      // target.
      File tmpfile = File.createTempFile("yas", ".tmp", target_file.getParentFile());
      writer.write(repres, target_file, tmpfile);

      // Replace target file with tmpfile (tmpfile is renamed!).
      boolean success = tmpfile.renameTo(target_file);
      // File.renameTo may fail, e.g. on platforms that refuse to overwrite an existing file; the
      // temporary file is then deleted and the exception is handled by the catch below.
      if (!success) {
        tmpfile.delete();
        throw new Exception("Cannot rename temporary file.");
      }

      // Link data structure with file.
      repres.setFilename(fd.getCanonicalPath());

      // The changes are now stored persistently, so the change flags can be cleared.
      repres.clearAllChangedFlags();
    }
    catch (Exception ex) {
      // Every failure in the try block, including the rename, ends here; the modified counter and
      // listeners are left untouched.
      msg = "Cannot save file " + fd.getCanonicalPath() +
          " (" + ex.getMessage() + ")";
      ex.printStackTrace();
      m_log_relay.loglnViewport(msg);
      return false;
    }

    // Decremented on each successful save, whether or not the representation had unsaved changes.
    m_modified_file_counter--;

    notifyRepresentationManagerListenersWithoutExceptions(fd,
        RepresentationManagerEvent.REPRESENTATION_SAVED);
    // Besides the viewport log, the save is recorded in the log for this file's ID.
    m_log_relay.loglnFile(fd.getID(), "File saved");

    return true;
  }

  /**
   * Unsaved changes are not checked. TO_BE_CLOSED is sent while the entry still exists, so
   * listeners can still call getRepresentation(fd).
   */
  public boolean close(
      FileDescriptor fd)
  {
    String msg;

    if (fd == null) {
      System.out.println("INTERNAL ERROR: " + this + "::close(null) / Illegal function call");
      return false;
    }

    if (!m_representation_map.containsKey(fd)) {
      System.out.println("INTERNAL ERROR: " + this + "::close(" + fd.getCanonicalPath() + ") / " +
          "File unknown to this representation manager");
      return false;
    }

    // Uses the debug name here, whereas the other operations log the canonical path.
    msg = "invoke " + this + "::close(" + fd.getDebugName() + ")";
    m_log_relay.loglnViewport(msg);
    notifyRepresentationManagerListenersWithoutExceptions(fd,
        RepresentationManagerEvent.REPRESENTATION_TO_BE_CLOSED);

    // Disassociate data structure from file descriptor.
    m_representation_map.remove(fd);

    // Relinquish the claim on the file.
    m_file_manager.releaseHold(this, fd);

    // Decrement open file counter.
    m_open_file_counter--;

    // Notify representation manager listeners.
    notifyRepresentationManagerListenersWithoutExceptions(fd,
        RepresentationManagerEvent.REPRESENTATION_CLOSED);

    return true;
  }

  /**
   * Exports to an arbitrary file without changing the map key, filename, change flags, modified
   * counter or hold, and without listener events. The representation adopts the new format before
   * the rename, so it keeps that format even if the rename then fails.
   */
  public boolean saveToOtherFormat(
      FileDescriptor fd, File tgt_file, String persistency_format)
  {
    String msg;

    if (fd == null) {
      System.out.println("INTERNAL ERROR: " + this + "::saveToOtherFormat(null, ...) / Illegal function call");
      return false;
    }

    if (!m_representation_map.containsKey(fd)) {
      System.out.println("INTERNAL ERROR: " + this + "::saveToOtherFormat(" + fd.getCanonicalPath() + ", ...) / " +
          "File unknown to this representation manager");
      return false;
    }

    Representation repres = m_representation_map.get(fd);
    if (repres == null) {
      System.out.println("representation == null");
      return false;
    }

    repres.getPersistencyFormat();

    if (persistency_format == null || persistency_format.isEmpty()) {
      msg = "INTERNAL ERROR: " + this + "::saveToOtherFormat() / Unspecified target persistency format. " +
          "Cannot save file " +
          fd.getCanonicalPath();
      m_log_relay.loglnViewport(msg);
      return false;
    }

    PersistencyFormatWriter writer =
        m_format_registry.getWriter(persistency_format);
    if (writer == null) {
      msg = "No writer implementation registered with " +
          m_representation_concept_name_singular + " format '" + persistency_format +
          "'. Cannot save file " + fd.getCanonicalPath();
      System.out.println(msg);
      m_log_relay.loglnViewport(msg);
      return false;
    }

    try {
      // A null tgt_file raises NullPointerException inside the try and yields false. A file
      // without a parent directory makes createTempFile use the system temporary directory.
      File target_file = tgt_file;

      File tmpfile = File.createTempFile("yas", ".tmp", target_file.getParentFile());
      writer.write(repres, target_file, tmpfile);

      // Adopt the target persistency format.
      repres.setPersistencyFormat(persistency_format);

      // Replace target file with tmpfile (tmpfile is renamed!).
      boolean success = tmpfile.renameTo(target_file);
      if (!success) {
        tmpfile.delete();
        throw new Exception("Cannot rename temporary file.");
      }
    }
    catch (Exception ex) {
      msg = "Cannot save file " + fd.getCanonicalPath() + " to other format (" +
          ex.getMessage() + ")";
      ex.printStackTrace();
      m_log_relay.loglnViewport(msg);

      return false;
    }

    return true;
  }

  /**
   * Returns the live key view of the map, not a copy: it changes as files open and close, and
   * removing from it removes entries.
   */
  public Set<FileDescriptor> getFileDescriptors() {
    return m_representation_map.keySet();
  }

  /**
   * Hook called by loadContent before mapping a parsed representation; this default does nothing,
   * and createNew never calls it.
   */
  public void setRepresentationDefaults(
      Representation repres)
  {

  }

  /**
   * Returns null for a file that is not open in this manager.
   */
  public Representation getRepresentation(
      FileDescriptor fd)
  {
    return m_representation_map.get(fd);
  }

  /**
   * Null is ignored, and duplicates are dropped by the set.
   */
  public void addRepresentationManagerListener(
      RepresentationManagerListener listener)
  {
    if (listener != null) {
      m_listeners.add(listener);
    }
  }

  public void removeRepresentationManagerListener(
      RepresentationManagerListener listener)
  {
    if (listener != null) {
      m_listeners.remove(listener);
    }
  }

  /**
   * The first listener that throws stops the loop, so later listeners miss the event and the
   * exception reaches createNew's caller.
   */
  private void notifyRepresentationManagerListeners(
      FileDescriptor fd,
      int event_type)
      throws RepresentationException
  {
    RepresentationManagerEvent evt =
        new RepresentationManagerEvent(this, fd, event_type);
    // Adding or removing listeners from inside a callback changes the set during iteration, which
    // HashSet's iterator reports with ConcurrentModificationException.
    for (RepresentationManagerListener listener : m_listeners) {
      listener.processRepresentationManagerEvent(evt);
    }
  }

  private void notifyRepresentationManagerListenersWithoutExceptions(
      FileDescriptor fd,
      int event_type)
  {
    RepresentationManagerEvent evt =
        new RepresentationManagerEvent(this, fd, event_type);
    // Catching per listener ensures each listener receives the event even if an earlier one
    // throws.
    for (RepresentationManagerListener listener : m_listeners) {
      try {
        listener.processRepresentationManagerEvent(evt);
      }
      catch (RepresentationException rex) {
        // Requestor is not aware of the occurrence of this exception.
      }
    }
  }

  /**
   * True while at least one created or loaded file has not been closed.
   */
  public boolean holdsOpenFiles() {
    return m_open_file_counter > 0;
  }

}
