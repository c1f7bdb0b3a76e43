package de.prineza.yas.main.api;

import java.io.File;
import java.util.Set;

/**
 * Easy access object to tackle file monitoring and manipulation.
 */
public interface FileDescriptor
{
  /**
   * Returns the ID of this file descriptor.
   * 
   * @return the ID of this file descriptor
   */
  int getID();
  
  /**
   * Returns the file described by this file descriptor.
   * 
   * @return the file described by this file descritor
   */
  File getFile();
  
  /**
   * Returns the canonical path of the file described by this file descriptor.
   * "A canonical pathname is both absolute and unique."
   * 
   * @return the canonical path of the file described by this file descriptor
   */
  String getCanonicalPath();
  
  /**
   * This method returns a name representing the file.
   * 
   * @return a name representing the file
   */
  String getFileName();
  
  /**
   * Returns a name that allows to identify the file descriptor while debugging.
   * 
   * @return  a name that allows to identify the file descriptor while debugging
   */
  String getDebugName();
  
  /**
   * Returns true if the file descriptor is not closed resp. nulled.
   * 
   * @return true if the file descriptor is not closed resp. nulled
   */
  boolean isAlive();
  
  /**
   * Tells whether the described file is present on the local file system, which can change while
   * the descriptor stays alive.
   */
  boolean exists();
  
  boolean isReadonly();
  
  boolean isModified();
  
  /**
   * Only one holder at a time gets the write privilege; pass the same holder object used to
   * acquire it.
   */
  boolean hasWritePrivilege(Object holder);
  
  /**
   * Returns true if the passed holder holds this file.
   * 
   * @param holder  the holder
   * @return true if the passed holder holds this file
   */
  boolean hasHold(Object holder);
  
  /**
   * Returns true if the passed holder is outdated considering the hold type, i.e. the last modification 
   * of the file is more recent than the last acquire of read or write hold.
   * 
   * @param holder  the holder
   * @return true if the passed holder is outdated considering the hold type
   */
  boolean isHolderOutdated(Object holder);
  
  /**
   * With transitively set, the result also holds files reached through chains of dependencies, not
   * just direct ones.
   */
  Set<FileDescriptor> getDependentFiles(boolean transitively);
  
  Set<FileDescriptor> getRequiredFiles(boolean transitively);
  
  /**
   * Tells whether this descriptor depends on the passed one, directly or, if transitively is set,
   * through a chain.
   */
  boolean dependsOn(FileDescriptor fd, boolean transitively);
  
  boolean hasDependentFiles();
}
