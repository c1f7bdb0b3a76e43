package de.prineza.yas.main.api;

import java.util.Set;

public interface FileManager
{
  /**
   * Listeners are registered per descriptor, not globally.
   */
  void addFileDescriptorListener(FileDescriptor fd, FileDescriptorListener fdl);
  
  void removeFileDescriptorListener(FileDescriptor fd, FileDescriptorListener fdl);
  
  FileDescriptor getFileDescriptorByCanonicalPath(String canonical_path);

  Set<FileDescriptor> getFiles();

  /**
   * The viewport controller is passed so the change can be attributed to the viewport that made
   * it.
   */
  void setModified(ViewportController vpc, FileDescriptor fd, boolean modified);
  
  /**
   * Acquire the only (read-)write hold (or lock) on the file described by the passed descriptor. 
   * Calling this method then allows r/w access to the file.
   * <h3>Contract to be kept by caller</h3>
   * <ul>
   *   <li>Always release the write-hold when the file has been saved, freshly edited (and saved) or the representation has been closed.</li>
   * </ul>
   * <b>Note:</b> The write-hold is also released by the <code>FileManager</code> if the file is modified outside the framework resp. the 
   * <code>FileManager</code> recognizes that the file was modified externally. This way the file dependencies iteration terminates.
   * 
   * @param holder  the instance which wants to acquire the write-hold
   * @param fd  the file to be write-hold-ed
   * @return true on success, false on failure
   */
  boolean acquireWritePrivilege(Object holder, FileDescriptor fd);
  
  /**
   * Release a previously aquired write-hold (or -lock).
   * @param holder  the instance which wants to release the write-hold; The value of this parameter 
   * must be equal to that of the corresponding <code>acquireWritePrivilege(Object, FileDescriptor)</code> call 
   * to release the lock.
   * @param fd  the file to be write-lock-ed
   * @return true on success, false on failure
   */
  boolean releaseWritePrivilege(Object holder, FileDescriptor fd);
  
  /**
   * Acquire the only (or first) read-hold on the file described by the passed descriptor. If successful, 
   * the caller (i.e. the representation controller) is started to have read-access to the file.
   * <h3>Contract to be kept by caller</h3>
   * <ul>
   *   <li>Always release the read-hold when the file has been saved, freshly edited (and saved) or the representation has been closed.</li>
   *   <li>Always check, if the read-hold, if any, is still valid, i.e. if it is up-2-date resp. if it needs to be 
   *       updated.</li>
   * </ul>
   * 
   * @param holder  the instance which wants to acquire the read-hold
   * @param fd  the file to be read-hold-ed
   * @return true on success, false on failure
   */
  boolean acquireHold(Object holder, FileDescriptor fd);
  
  /**
   * Release a previously aquired read-hold.
   * @param holder  the instance which wants to release the read-hold; The value of this parameter 
   * must be equal to that of the corresponding <code>acquireHold(Object, FileDescriptor)</code> call 
   * to release the lock.
   * @param fd  the file to release the read-lock on
   * @return true on success, false on failure
   */
  boolean releaseHold(Object holder, FileDescriptor fd);
  
  /**
   * Rereads the file state from disk and fires the resulting change events to listeners.
   */
  void updateFileDescriptor(FileDescriptor fd);
  
  /**
   * Declare the <code>dependent_file</code> to be dependent on the <code>required_file</code>. 
   * As soon as the <code>required_file</code> descriptor gets updated also the 
   * <code>dependent_file</code> descriptor gets changed via recursive viewport load calls.
   * 
   * @param dependent_file  the file to become dependent
   * @param required_file  the file that is to become required
   * @return true on success
   */
  boolean createDependency(FileDescriptor dependent_file, FileDescriptor required_file);
}
