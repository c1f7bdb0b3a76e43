package de.prineza.yas.main;

import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Keeps the registered UserAction objects and the tool bar buttons created for them.
 */
public class UserActionManager
{

	/** the object to load the resources from */
	private ResourceLoader m_resource_loader;

	/** the tool bar holding the action buttons */
	private JToolBar m_tool_bar;

	/** a map for coordinating the registered UserAction objects with their keys (action command) */
	private HashMap<String, UserAction> m_action_map;

	/** a map for coordinating the registered UserAction objects with their buttons */
	private HashMap<UserAction, JButton> m_button_map;



	/**
	 * Create a new UserActionManager.
	 *
	 * @param  p_service_provider  the service provider for accessing the resource loader
	 */
	public UserActionManager(MainServiceProvider p_service_provider )
	{
		m_action_map = new HashMap<>();
		m_button_map = new HashMap<>();
		m_resource_loader = p_service_provider.getResourceLoader();
	}



	/**
	 * Set the tool bar holding the action buttons.
	 *
	 * @param p_tool_bar the JToolBar holding the action buttons.
	 */
	public void setToolBar(JToolBar p_tool_bar)
	{
		m_tool_bar = p_tool_bar;
	}




	/**
	 * Register a new UserAction object at the UserActionManager.
	 *
	 * @param  p_ua  the UserAction to add
	 * @return  the created toolbar button
	 */
	public JButton add(UserAction p_ua)
	{
		if(p_ua == null)
		{
			return null;
		}
		// Actions are keyed by their ACTION_COMMAND_KEY value, which may be null. An action with
		// the same key replaces the earlier one.
		String id = (String)p_ua.getValue(Action.ACTION_COMMAND_KEY);
		m_action_map.put(id, p_ua);
		// setToolBar must have been called first; otherwise this line throws NullPointerException.
		JButton button = m_tool_bar.add(p_ua);
		if(button == null)
		{
			System.out.println("ERROR: no button when adding action" + p_ua.getName());
		}
		// If the tool bar returned no button, setButton throws NullPointerException after the
		// error message above has been printed.
		p_ua.setButton(button);
		m_button_map.put(p_ua, button);
		return button;
	}



	/**
	 * Handle a ActionEvent. Does nothing.
	 *
	 * @param  p_ae  the ActionEvent to process
	 */
	public void actionPerformed(ActionEvent p_ae)
	{
	}
}
