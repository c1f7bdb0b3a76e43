package de.prineza.yas.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This WindowListener listens to click on the close button of a window and asks the
 * command dispatcher of the application to exit.
 */
public class WindowClosingAdapter extends WindowAdapter
{
	/**
	 * the main object of the application whose command dispatcher performs the exit.
	 */
	private Main m_main;

	/**
	 * flag whether the system should be exited; stored but not evaluated.
	 */
	private boolean m_exit_system;

	/**
	 * Creates a WindowClosingAdapter which passes the exit to the command dispatcher of the given main object.
	 *
	 * @param  p_main  the main object whose command dispatcher performs the exit
	 * @param  p_exit  whether the system should be exited
	 */
	public WindowClosingAdapter(Main p_main, boolean p_exit)
	{
		m_main = p_main;
		m_exit_system = p_exit;
	}



	/**
	 * Creates a WindowClosingAdapter without a main object.
	 */
	public WindowClosingAdapter()
	{
		// m_main stays null with this constructor, so windowClosing throws NullPointerException if
		// the adapter is attached to a window.
		m_exit_system = false;
	}



	/**
	 * Asks the command dispatcher of the main object to exit.
	 *
	 * @param  p_we_event  the window event to process
	 */
	public void windowClosing(WindowEvent p_we_event)
	{
		// The close is handed to the command dispatcher no matter what m_exit_system holds.
		m_main.getCommandDispatcher().exit();
	}
}
