/*
 * Value object describing one step in a representation manager's file lifecycle. It carries the
 * manager that raised it, the affected file and an integer event type. The fields are set only by
 * the constructor. toString turns the type into a readable name by indexing the name table at type
 * minus one.
 */
package de.prineza.yas.module;

import de.prineza.yas.main.api.FileDescriptor;

public class RepresentationManagerEvent {

  /**
   * Types come in triples per operation (create, load, save, close): about to happen, done,
   * failed, numbered consecutively from 1 to 12.
   */
  public static final int REPRESENTATION_TO_BE_CREATED = 1;
  public static final int REPRESENTATION_CREATED = 2;
  public static final int REPRESENTATION_CREATION_FAILED = 3;
  public static final int REPRESENTATION_TO_BE_LOADED = 4;
  public static final int REPRESENTATION_LOADED = 5;
  public static final int REPRESENTATION_LOADING_FAILED = 6;
  public static final int REPRESENTATION_TO_BE_SAVED = 7;
  public static final int REPRESENTATION_SAVED = 8;
  public static final int REPRESENTATION_SAVING_FAILED = 9;
  public static final int REPRESENTATION_TO_BE_CLOSED = 10;
  public static final int REPRESENTATION_CLOSED = 11;
  public static final int REPRESENTATION_CLOSING_FAILED = 12;

  /**
   * Order must match the constants, since toString reads index type-1; e.g. REPRESENTATION_SAVED
   * (8) maps to index 7, "SAVED".
   */
  private static final String[] event_type_names = {
      "TO_BE_CREATED",
      "CREATED",
      "CREATION_FAILED",
      "TO_BE_LOADED",
      "LOADED",
      "LOADING_FAILED",
      "TO_BE_SAVED",
      "SAVED",
      "SAVING_FAILED",
      "TO_BE_CLOSED",
      "CLOSED",
      "CLOSING_FAILED"
  };

  private RepresentationManager m_source;
  private FileDescriptor m_fd;
  private int m_event_type;

  public RepresentationManagerEvent(
      RepresentationManager source,
      FileDescriptor fd,
      int event_type)
  {
    m_source = source;
    m_fd = fd;
    m_event_type = event_type;
  }

  public RepresentationManager getSource() {
    return m_source;
  }

  public FileDescriptor getFileDescriptor() {
    return m_fd;
  }

  public int getEventType() {
    return m_event_type;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("RepresentationManagerEvent[");
    sb.append("type=");
    // A type outside 1..12 throws ArrayIndexOutOfBoundsException here, and a null file descriptor
    // or source throws NullPointerException below.
    sb.append(event_type_names[m_event_type-1]);
    sb.append(",file=");
    sb.append(m_fd.getCanonicalPath());
    sb.append(",source=");
    sb.append(m_source.toString());
    sb.append("]");

    return sb.toString();
  }

}
