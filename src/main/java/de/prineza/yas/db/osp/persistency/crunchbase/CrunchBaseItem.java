/*
 * Holds one item's id, name, built instance and status byte; toString returns the name.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;

public class CrunchBaseItem {

	String m_id = null;
	String m_name = null;
	Instance m_instance = null;
	byte m_status = 0;

	public String toString() {
		return m_name;
	}
}
