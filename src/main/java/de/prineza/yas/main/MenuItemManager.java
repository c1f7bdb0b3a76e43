package de.prineza.yas.main;

import de.prineza.yas.main.api.LogRelay;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

public class MenuItemManager {

	private LogRelay m_log_relay = null;
	
	// menu items and relation to command identifiers
	private Map<String, JMenuItem> m_menuitem_map = new HashMap<String, JMenuItem>();
	private Map<JMenuItem, String> m_command_id_map = new HashMap<JMenuItem, String>();
	
	// current command map
	private CommandMap m_command_map = null;
	
	public MenuItemManager(LogRelay log_relay)
	{
		m_log_relay = log_relay;
	}
	
	public JMenuItem createMenuItem(String command_id, String caption)
	{
		JMenuItem menu_item = new JMenuItem(caption);
		menu_item.setActionCommand(command_id);
		boolean ok = addMenuItem(command_id, menu_item);
		
		// Null means the command id was already taken; the created item is then left unregistered.
		return (ok)?menu_item : null;
	}
	
	/**
	 * Keeps a strict one-to-one mapping: a command id already in use, or a menu item already
	 * registered, is refused and false returned with nothing changed.
	 */
	public boolean addMenuItem(String command_id, JMenuItem menu_item)
	{
		if (m_menuitem_map.containsKey(command_id))  return false;
		if (m_command_id_map.containsKey(menu_item)) return false;
		
		m_menuitem_map.put(command_id, menu_item);
		m_command_id_map.put(menu_item, command_id);
		return true;
	}
	
	public void updateMenuItems(CommandMap command_map)
	{
		// Items enabled by the previous command map are disabled first, so commands missing from
		// the new map end up disabled.
		resetMenuItems();
		
		// The new map must not be null, since its commands are iterated right away.
		m_command_map = command_map;
		
		for (String command_id : m_command_map.getCommands())
		{
			// locate menu item for command identifer
			JMenuItem menu_item = m_menuitem_map.get(command_id);
			if (menu_item==null)
			{
				//	if not found, refer to log
				if (m_log_relay!=null) m_log_relay.loglnViewport("ERROR: Unknown command identifier '" + command_id + "'");
				// Unknown command ids are logged and skipped; the other commands are still
				// applied.
				continue;
			}
			
			// update menu item enable state
			boolean enabled = m_command_map.isEnabled(command_id);
			menu_item.setEnabled(enabled);
		}		
	}
	
	/**
	 * Disables only items named by the previous command map; items never listed in any map keep
	 * their state.
	 */
	private void resetMenuItems()
	{
		// reset previous command map (if any)
		if (m_command_map==null) return;
		
		
		// iterate over menu items and disable them
		for (String command_id : m_command_map.getCommands())
		{
			// locate menu item
			JMenuItem menu_item = m_menuitem_map.get(command_id);
			// Ids without a menu item were already reported when that map was applied.
			if (menu_item==null) continue;

			// disable menu item
			menu_item.setEnabled(false);
		}
	}
}
