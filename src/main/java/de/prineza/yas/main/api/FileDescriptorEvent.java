package de.prineza.yas.main.api;

/**
 * The instances of this class carry informations about events concerning the 
 * <code>FileDescriptor</code> the listener is attached to.
 */
public class FileDescriptorEvent
{
  /**
   * Each flag is a distinct bit, so one event can carry several flags OR-ed together, e.g.
   * HOLD_AQUIRED|HOLDERS_OUTDATED is 1<<9|1<<11 = 2560.
   */
  public static final int DESCRIPTOR_CREATED          = 1<<0;
  public static final int DESCRIPTOR_DELETED          = 1<<1;
  public static final int FILE_READONLY_STATUS_CHANGED       = 1<<2;  // local file system access
  public static final int FILE_EXISTANCE_CHANGED        = 1<<3;    // local file system access
  public static final int FILE_LAST_MODIFIED_CHANGED    = 1<<4;    // local file system access
  public static final int FILENAME_CHANGED          = 1<<5;
  public static final int FILE_MODIFIED_STATUS_CHANGED  = 1<<6;
  public static final int WRITE_PRIVILEGE_AQUIRED      = 1<<7;
  public static final int WRITE_PRIVILEGE_RELEASED      = 1<<8;
  public static final int HOLD_AQUIRED             = 1<<9;
  public static final int HOLD_RELEASED            = 1<<10;
  public static final int HOLDERS_OUTDATED          = 1<<11;
  public static final int DEPENDENCIES_CHANGED      = 1<<12;
  
  private FileDescriptor m_fd = null;
  private Object    m_event_cause = null;
  private int      m_event_flags = 0;
  
  public FileDescriptorEvent(FileDescriptor fd, Object event_cause, int event_flags)
  {
    m_fd      = fd;
    m_event_cause = event_cause;
    m_event_flags = event_flags;
  }
  
  public FileDescriptor getFileDescriptor()
  {
    return m_fd;
  }
  
  public Object getCause()
  {
    return m_event_cause;
  }
  
  public int getEventFlags()
  {
    return m_event_flags;
  }
  
  /**
   * Indicate whether the event is flagged any of the passed single or combinded flag(s).
   * 
   * @param event_flags An integer representing the event flags.
   * @return true if the event is flagged any of the passed flag(s)
   */
  public boolean isFlaggedAnyOf(int event_flags)
  {
    // Passing 0 always yields false, since no bit can match.
    return (m_event_flags & event_flags) != 0;
  }
  
  /**
   * Indicate whether the event is flagged all of the passed single or combinded flag(s).
   * 
   * @param event_flags An integer representing the event flags.
   * @return true if the event is flagged all of the passed flag(s)
   */
  public boolean isFlaggedAllOf(int event_flags)
  {
    // Passing 0 always yields true, since an empty mask is a subset of any flag set.
    return (m_event_flags & event_flags) == event_flags;
  }
  
  /**
   * Reads live state from the descriptor, so the text shows the status at call time, not at event
   * time; m_fd must be non-null.
   */
  public String toString()
  {
    int      file_id    = m_fd.getID();
    String   file_path   = m_fd.getFileName();
    StringBuffer event_flags = new StringBuffer();
    
    event_flags.append("FileDescriptorEvent[");
    event_flags.append("fileId="  + file_id      + ",");
    event_flags.append("filePath="  + file_path      + ",");
    event_flags.append("eventFlags:");
    
    // Only the first seven flags are rendered; hold, privilege and dependency flags add nothing to
    // the text.
    if(isFlaggedAnyOf(DESCRIPTOR_CREATED))
    {
      event_flags.append(" NEW/OPEN");
    }
    if(isFlaggedAnyOf(DESCRIPTOR_DELETED))
    {
      event_flags.append(" CLOSED");
    }
    if(isFlaggedAnyOf(FILE_READONLY_STATUS_CHANGED))
    {
      event_flags.append(m_fd.isReadonly() ? " FILE_READONLY" : " FILE_WRITABLE");
    }
    if(isFlaggedAnyOf(FILE_EXISTANCE_CHANGED))
    {
      event_flags.append(m_fd.exists() ? " FILE_CREATED" : " FILE_DELETED");
    }
    if(isFlaggedAnyOf(FILE_LAST_MODIFIED_CHANGED))
    {
      event_flags.append(" FILE_MODIFIED_EXTERNALLY");
    }
    if(isFlaggedAnyOf(FILENAME_CHANGED))
    {
      event_flags.append(" FILENAME_CHANGED");
    }
    if(isFlaggedAnyOf(FILE_MODIFIED_STATUS_CHANGED))
    {
      event_flags.append(m_fd.isModified() ? " FILE_EDIT_STARTED" : " FILE_EDIT_COMMITTED");
    }
    event_flags.append("]");
    
    return event_flags.toString();
  }
}
