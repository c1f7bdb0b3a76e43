package de.prineza.yas.main.api;

import de.prineza.yas.main.UserAction;

/**
 * Holds the enabled state so it survives while no user action is connected, and pushes it to the
 * action once connected.
 */
public class UserActionProxy
{
  private String   m_action_command= null;
  private UserAction   m_action    = null;
  private boolean   m_enabled    = false;
  
  public UserActionProxy(String action_cmd)
  {
    m_action_command  = action_cmd;
  }
  
  public UserActionProxy(String action_cmd, boolean enabled)
  {
    m_action_command  = action_cmd;
    m_enabled      = enabled;
  }
  
  public String getActionCommand()
  {
    return m_action_command;
  }
  
  public boolean isEnabled()
  {
    return m_enabled;
  }
  
  /**
   * Set the user action proxy enabled resp. disabled. If the user action proxy is connected 
   * to a user action, the user action enabled state gets set to the current enabled state of 
   * this user action proxy.
   * 
   * @param enabled  a boolean value indicating whether the user action proxy is enabled or disabled
   */
  public void setEnabled(boolean enabled)
  {
    m_enabled = enabled;
    if(m_action != null)
    {
      m_action.setEnabled(m_enabled);
    }
  }
  
  public void connect(UserAction action)
  {
    // A previously connected action is disabled before being replaced.
    if(m_action != null)
    {
      disconnect();
    }
    m_action = action;
    // Connecting null just disconnects.
    if(m_action != null)
    {
      m_action.setEnabled(m_enabled);
    }
  }
  
  public void disconnect()
  {
    if(m_action == null)
    {
      return;
    }
    // A detached action is left disabled, no matter the proxy state.
    m_action.setEnabled(false);
    m_action = null;
  }
}
