package de.prineza.yas.main;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.ViewportController;

/**
 * An event class to inform registered ViewportFileListener objects about events regarding a FileDescriptor which takes place
 * in Viewport objects.
 */
public class ViewportFileEvent
{
	/**
	 * a new Viewport has been added to the application
	 */
	public static final int VIEWPORT_ADDED = 1;

	/**
	 * a Viewport has been selected
	 */
	public static final int VIEWPORT_SELECTED = 2;

	/**
	 * a Viewport has been removed from the application
	 */
	public static final int VIEWPORT_REMOVED = 3;

	/**
	 * a new file has been opened in a viewport
	 */
	public static final int FILE_OPENED = 4;

	/**
	 * a file has been selected in a viewport
	 */
	public static final int FILE_SELECTED = 5;

	/**
	 * the file has been closed
	 */
	public static final int FILE_CLOSED = 6;

	/**
	 * a modification of the file has started
	 */
	public static final int FILE_MODIFICATION_STARTED = 7;

	/**
	 * a modification of the file has finished
	 */
	public static final int FILE_MODIFICATION_FINISHED = 8;

	/**
	 * the ViewportController which has triggered this event. This can be given as null if it does not apply
	 */
	private ViewportController m_source;

	/**
	 * the FileDescriptor to which the event is related
	 */
	private FileDescriptor m_fd;

	/**
	 * the type of this event which can be any of the values defined in ViewportFileEvent
	 */
	private int m_event_type;


	/**
	 * Create a new ViewportFileEvent object for a given event type. The source can be null to indicate that the event is not related to a ViewportController object.
	 *
	 * @param p_source the ViewportController which has triggered this event
	 * @param p_fd the FileDescriptor to which the event is related
	 * @param p_event_type the type of this event which can be any of the values defined in ViewportFileEvent
	 */
	public ViewportFileEvent(ViewportController p_source, FileDescriptor p_fd, int p_event_type)
	{
		// The event type is not checked. Callers should pass one of the constants from 1 to 8
		// above.
		m_source = p_source;
		m_fd = p_fd;
		m_event_type = p_event_type;
	}


	/**
	 * Returns the ViewportController that provoked this event. Note that if this event was not triggered
	 * by a ViewportController the return value will be null.
	 *
	 * @return the ViewportController that provoked this event, or null if it was not provoked explicitely
	 */
	public ViewportController getSource()
	{
		return m_source;
	}



	/**
	 * Return the FileDescriptor to which this event is related.
	 *
	 * @return the FileDescriptor to which this event is related
	 */
	public FileDescriptor getFileDescriptor()
	{
		return m_fd;
	}



	/**
	 * Return the type of this event.
	 *
	 * @return the type of this event
	 */
	public int getEventType()
	{
		return m_event_type;
	}
}
