package de.prineza.yas.main;

/**
 * An interface specifying a callback method for ViewportFileEvent objects.
 */
public interface ViewportFileListener
{
	/**
	 * Process a ViewportFileEvent.
	 *
	 * @param  p_event  the event to be processed
	 */
	public void processViewportFileEvent(ViewportFileEvent p_event);
}
