/*
 * Keeps an on/off status per command name and combines it with other CommandMap instances. Status
 * lives only in the internal map, so a name that was never enabled or disabled reads as disabled.
 * The combining methods change this map in place and read the other map only through getCommands
 * and isEnabled.
 */
package de.prineza.yas.main;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p><strong>CommandMapImpl</strong></p>
 * <p>The CommandMapImpl is an implementation of CommandMap storing a map of commands.</p>
 *
 */

public class CommandMapImpl implements CommandMap {

	public final static int OPERATOR_AND         = 1;
	public final static int OPERATOR_AND_OR_NULL = 2;
	public final static int OPERATOR_OR          = 3;

	/**
	 * Holds the explicit status per command; a missing key means disabled, and a key that maps to
	 * false still shows up in getCommands.
	 */
	private Map<String,Boolean> m_command_status_map = new HashMap<String,Boolean>();


	/**
	 * Constructor
	 */
	public CommandMapImpl() {
	}



	public CommandMapImpl(CommandMap command_map) {
		if (command_map == null) {
			return;
		}
		for (String command : command_map.getCommands()) {
			m_command_status_map.put(command, command_map.isEnabled(command));
		}
	}



	public Set<String> getCommands() {
		return new HashSet<String>(m_command_status_map.keySet());
	}



	public void enable(String command) {
		m_command_status_map.put(command,Boolean.TRUE);
	}



	public void disable(String command) {
		m_command_status_map.put(command,Boolean.FALSE);
	}



	public void setEnable(String command, boolean status) {
		m_command_status_map.put(command,status);
	}



	public boolean isEnabled(String command) {
		Boolean status = m_command_status_map.get(command);
		return status == null ? false : status.booleanValue();
	}



	/**
	 * Picks a merge rule by operator; an unknown operator or a null map changes nothing. Example
	 * with this map {a:on, b:on} and the other map {a:off}: AND turns both a and b off,
	 * AND_OR_NULL turns only a off, and OR leaves both on.
	 */
	public void combine(CommandMap command_map, int operator) {
		if (command_map == null) {
			return;
		}
		switch (operator) {
		case OPERATOR_AND:
			narrow(command_map);
			break;
		case OPERATOR_AND_OR_NULL:
			narrowIfSpecifiedAndDisabled(command_map);
			break;
		case OPERATOR_OR:
			extend(command_map);
			break;
		}
	}



	public void extend(CommandMap command_map) {
		if (command_map == null) {
			return;
		}
		for (String command : command_map.getCommands()) {
			if (command_map.isEnabled(command)) {
				enable(command);
			}
		}
	}



	public void narrow(CommandMap command_map) {
		if (command_map == null) {
			return;
		}
		// Walks a copy of the own keys so disable can write to the map during the loop; a command
		// the other map does not know counts as disabled there.
		for (String command : new HashSet<String>(m_command_status_map.keySet())) {
			if (isEnabled(command) && !command_map.isEnabled(command)) {
				disable(command);
			}
		}
	}



	public void narrowIfSpecifiedAndDisabled(CommandMap command_map) {
		if (command_map == null) {
			return;
		}
		// Only commands listed by the other map are checked; ones it does not list keep their
		// status, and no new keys are added because an unknown command is never enabled.
		for (String command : command_map.getCommands()) {
			if (isEnabled(command) && !command_map.isEnabled(command)) {
				disable(command);
			}
		}
	}



	public void deleteDisabledCommands() {
		for (String command : new HashSet<String>(m_command_status_map.keySet())) {
			 if (m_command_status_map.get(command) == Boolean.FALSE) { 
				 m_command_status_map.remove(command);
			 }
		}
	}
}
