package de.prineza.yas.main;

import java.util.Set;

/**
 * <p><strong>CommandMap</strong></p>
 * <p>The CommandMap is an interface for storing a map of commands.</p>
 *
 */

public interface CommandMap {

	/**
	 * Returns the names of all commands held by the map, whether enabled or disabled.
	 */
	public Set<String>      getCommands       (                     );

	public void             enable            (String command       );
	public void             disable           (String command       );
	public boolean          isEnabled         (String command       );

}
