package de.prineza.yas.main;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * This class represents a user action with icon, tool tip text, and implemented <code>actionPerformed()</code> method. It can be bound to a
 * button which is either a simple click button or a select button with two states.
 */
public class UserAction extends AbstractAction
{
	/** byte specifier for a tool bar button which has one state and one action. */
	private static final byte BUTTON_TYPE_CLICK_BUTTON = 0;

	/** byte specifier for a tool bar button which has two different states and thus can trigger two different actions. */
	private static final byte BUTTON_TYPE_SELECT_BUTTON = 1;

	/** the type of button that is associated to the action among CLICK_BUTTON or SELECT_BUTTON */
	private byte m_button_type = BUTTON_TYPE_CLICK_BUTTON;

	/** the button that is associated to the action */
	private JButton m_button;

	/** flag specifying if a select button should highlight the background of the button in selected state or not */
	private boolean m_highlight_selected_state = false;

	/** flag that determines whether the button should automatically toggle between selected and unselected state */
	private boolean m_auto_toggle_mode = false;

	/** flag that determines if a disabled button should be hidden */
	private boolean m_hide_disabled_button = false;

	/** the id of the action */
	private String m_id;

	/** the action command to assign to the button when it goes to the unselected state */
	private String m_command_upon_selection;

	/** the action command to assign to the button when it goes to the selected state */
	private String m_command_upon_deselection;

	/** the description to assign to the button when it goes to the selected state */
	private String m_selected_state_description;

	/** the description to assign to the button when it goes to the unselected state */
	private String m_deselected_state_description;

	/** the icon to assign to the button when it goes to the selected state */
	private Icon m_selected_state_icon;

	/** the icon to assign to the button when it goes to the unselected state */
	private Icon m_deselected_state_icon;

	/** the color used for the background when the button is toggled into the selected state */
	private Color m_color_selected = Color.gray;

	/** the color used for the background when the button is in the unselected state */
	private Color m_color_deselected = Color.lightGray;


	/**
	 * Create a new empty UserAction object.
	 */
	public UserAction()
	{
		super();
	}



	/**
	 * Create a new UserAction object with the specified name and the specified icon.
	 *
	 * @param  p_str_name  the name of the action
	 * @param  p_icon_button  the icon to be displayed by the button
	 */
	public UserAction(String p_str_name, Icon p_icon_button)
	{
		super(p_str_name, p_icon_button);
	}



	/**
	 * Create a new UserAction of type BUTTON_TYPE_SELECT_BUTTON.
	 *
	 * @param p_id the id of the UserAction
	 * @param p_highlight_selected_state <i>true</i> if the selected state should be displayed with a different button background color
	 */
	public static UserAction createSelectButtonUserAction(String p_id, boolean p_highlight_selected_state)
	{
		// Select actions are built through this factory only; the public constructors always leave
		// the type as a click button.
		UserAction ua = new UserAction();
		ua.m_id = p_id;
		ua.m_button_type = BUTTON_TYPE_SELECT_BUTTON;
		ua.m_highlight_selected_state = p_highlight_selected_state;
		return ua;
	}



	/**
	 * Return the id of this action.
	 *
	 * @return the id of this action
	 */
	public String getName()
	{
		// Returns the id, not the Action.NAME value. It is null for actions not created by
		// createSelectButtonUserAction.
		return m_id;
	}


	/**
	 * Set whether a disabled button should automatically be hidden or not. If true, a disabled button will be hidden.
	 * Otherwise it will be simply shown in the disabled state.
	 *
	 * @param  p_hide_disabled_button  true if a disabled button should be hidden and otherwise shown if its enabled state should become set to true.
	 */
	public void setButtonHiddenIfDisabled(boolean p_hide_disabled_button)
	{
		m_hide_disabled_button = p_hide_disabled_button;
		if(m_button == null)
		{
			return;
		}
		// The button stays visible while the action is enabled or hiding is off.
		m_button.setVisible(!p_hide_disabled_button || this.isEnabled());
	}



	/**
	 * Override setEnabled by setting the button enabled state synchronously.
	 *
	 * @param  p_enabled  true if this object should be marked enabled.
	 */
	@Override
	public void setEnabled(boolean p_enabled)
	{
		super.setEnabled(p_enabled);
		if(m_button == null)
		{
			return;
		}
		m_button.setEnabled(p_enabled);
		if(m_hide_disabled_button)
		{
			m_button.setVisible(p_enabled);
		}
	}



	/**
	 * Configure the select action of the button
	 *
	 * @param p_command_upon_selection the command to assign to the button when it goes to the unselected state
	 * @param p_selected_state_description the description to assign to the button when it goes to the selected state
	 * @param p_selected_state_icon the icon to assign to the button when it goes to the selected state
	 */
	public void configureSelectAction(String p_command_upon_selection, String p_selected_state_description, Icon p_selected_state_icon)
	{
		m_command_upon_selection = p_command_upon_selection;
		m_selected_state_description = p_selected_state_description;
		m_selected_state_icon = p_selected_state_icon;
		if(m_button != null)
		{
			if(m_button.isSelected())
			{
				// The button is refreshed only if it is currently in the state being configured,
				// so the new text and icon show at once.
				setCurrentStateSelected(true);
			}
		}
	}



	/**
	 * Configure the deselect action of the button
	 *
	 * @param p_command_upon_deselection the command to assign to the button when it goes to the selected state
	 * @param p_deselected_state_description the description to assign to the button when it goes to the unselected state
	 * @param p_deselected_state_icon the icon to assign to the button when it goes to the unselected state
	 */
	public void configureDeselectAction(String p_command_upon_deselection, String p_deselected_state_description, Icon p_deselected_state_icon)
	{
		m_command_upon_deselection = p_command_upon_deselection;
		m_deselected_state_description = p_deselected_state_description;
		m_deselected_state_icon = p_deselected_state_icon;
		if(m_button != null)
		{
			if(!m_button.isSelected())
			{
				setCurrentStateSelected(false);
			}
		}
	}



	/**
	 * Assign the button of this action and prepare its background colors.
	 *
	 * @param p_button the button to assign
	 */
	public void setButton(JButton p_button)
	{
		if(p_button == null)
		{
			throw new NullPointerException();
		}
		m_button = p_button;
		// The selected highlight color is derived from the button's current background, so the
		// button should already have its final background before it is assigned here.
		m_color_deselected = m_button.getBackground();
		m_color_selected = m_color_deselected.darker();
		m_button.setEnabled(this.isEnabled());
		m_button.setVisible(!m_hide_disabled_button || isEnabled());

		if(m_button_type == BUTTON_TYPE_SELECT_BUTTON)
		{
	 		// A select button should be configured for its current state before setButton is
	 		// called; otherwise no state is applied and an error is printed.
	 		if(m_command_upon_selection != null && m_button.isSelected() == true)
			{
				setCurrentStateSelected(true);
	 		}
			else if(m_command_upon_deselection != null && m_button.isSelected() == false)
			{
				setCurrentStateSelected(false);
			}
			else
			{
				System.out.println(this + "ERROR: button was not initialized");
			}
		}
	}



	/**
	 * Toggles the state of a select button if the auto toggle mode is active.
	 *
	 * @param  p_ae  the triggering action event
	 */
	public void actionPerformed(ActionEvent p_ae)
	{
		if(m_button_type == BUTTON_TYPE_SELECT_BUTTON)
		{
			if(m_auto_toggle_mode)
			{
				// m_auto_toggle_mode is never set to true in this class, so this toggle currently
				// never runs. If it is enabled, m_button must be set before any event arrives.
				if(m_button.isSelected() == true)
				{
					setCurrentStateSelected(false);
				}
				else
				{
					setCurrentStateSelected(true);
				}
			}
		}
	}



	/**
	 * Make the button go to the specified state, meaning that the description of the button will be set, the icon be replaced, and a different action command will be assigned to the button.
	 * Also the background color of the button, if highlighting is enabled, will be set accordingly.
	 *
	 * @param  p_is_selected  true for the selected state and false for the unselected state.
	 */
	public void setCurrentStateSelected(boolean p_is_selected)
	{
		// The action command set here is the one for leaving this state, so the next click reports
		// the opposite transition. m_button must not be null.
		if(p_is_selected)
		{
			m_button.setSelected(true);
			m_button.setActionCommand(m_command_upon_deselection);
			m_button.setToolTipText(m_selected_state_description);
			if(m_selected_state_icon != m_button.getIcon())
			{
				m_button.setIcon(m_selected_state_icon);
			}
			if(m_highlight_selected_state)
			{
				m_button.setBackground(m_color_selected);
			}
		}
		else
		{
			m_button.setSelected(false);
			m_button.setActionCommand(m_command_upon_selection);
			m_button.setToolTipText(m_deselected_state_description);
			if(m_deselected_state_icon != m_button.getIcon())
			{
				m_button.setIcon(m_deselected_state_icon);
			}
			if(m_highlight_selected_state)
			{
				m_button.setBackground(m_color_deselected);
			}
		}
	}



	/**
	 * Return a readable identifier for this object.
	 *
	 */
	public String toString()
	{
		return "UserAction[" + m_id + "]";
	}
}
