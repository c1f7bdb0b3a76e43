package de.prineza.yas.main;

import de.prineza.yas.main.api.ViewportController;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The base class for all yas viewports. Each viewport is a panel with an id, a display name and
 * a ViewportController.
 */
public abstract class ViewportPanel extends JPanel implements ActionListener
{
	/**
	 * the id of the viewport
	 */
	private String m_viewport_id;

	/**
	 * specifies the name of the viewport as which it should be displayed
	 */
	private String m_viewport_name;

	/**
	 * the delegate that provides services for interacting with files within the
	 * viewport
	 */
	private ViewportController m_viewport_controller;

	/**
	 * specifies whether the viewport is currently shown or not
	 */
	private boolean m_shown;



	/**
	 * Create a new ViewportPanel instance with the specified viewport id and name.
	 *
	 * @param p_viewport_id  the id of the viewport
	 * @param p_viewport_name  the name of the viewport to display
	 */
	public ViewportPanel(String p_viewport_id, String p_viewport_name)
	{
		// A new panel is not shown and has no controller until setViewportController is called, so
		// getViewportController returns null before then.
		m_shown = false;
		m_viewport_id = p_viewport_id;
		m_viewport_name = p_viewport_name;
	}



	/**
	 * Return the id specifying this viewport.
	 *
	 * @return  the id specifying this viewport
	 */
	public String getViewportID()
	{
		return m_viewport_id;
	}



	/**
	 * Return the name of this viewport as which it should be displayed.
	 *
	 * @return  the name of this viewport as which it should be displayed
	 */
	public String getViewportName()
	{
		return m_viewport_name;
	}



	/**
	 * Returns delegate that provides services for interacting with files within the
	 * viewport
	 *
	 * @return the ViewportController providing viewport services
	 */
	public ViewportController getViewportController()
	{
		return m_viewport_controller;
	}



	/**
	 * Sets the delegate that provides services for interacting with files within the
	 * viewport
	 *
	 * @param p_viewport_controller the ViewportController providing viewport services
	 */
	public void setViewportController(ViewportController p_viewport_controller)
	{
		// The controller can be replaced or set to null at any time; callers read it fresh through
		// getViewportController.
		m_viewport_controller = p_viewport_controller;
	}



	/**
	 * Set whether this ViewportPanel is shown or not.
	 *
	 * @param  p_is_shown  true if this viewport is shown and false if not
	 */
	public void setShown(boolean p_is_shown)
	{
		m_shown = p_is_shown;
	}



	/**
	 * Return whether this ViewportPanel is currently shown or not.
	 *
	 * @return  true if this viewport is currently shown and false if not
	 */
	public boolean isShown()
	{
		return m_shown;
	}
}
