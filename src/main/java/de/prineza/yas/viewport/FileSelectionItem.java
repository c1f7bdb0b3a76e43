/*
 * Wraps one FileDescriptor as a combo-box entry, caching the label shown for it: the file name
 * with its canonical path in parentheses, or "Untitled" plus the descriptor ID when there is no
 * file, followed by " *" while unsaved. The time stamp and priority class are stored here for
 * FileSelectionModel and its comparator to sort by.
 */
package de.prineza.yas.viewport;

import de.prineza.yas.main.api.FileDescriptor;

import java.io.File;

public class FileSelectionItem {
	private FileDescriptor m_fd = null;
	private String m_name = null;
	private String m_directory_path = null;
	private String m_item_name = null;
	private boolean m_unsaved = false;
	private int m_time_stamp = 0;
	private int m_priority_class = 0;
	
	
	public FileSelectionItem(FileDescriptor fd) { 
		m_fd = fd;
		File file = fd.getFile();
		if(file != null) {
			m_name = file.getName();
			m_directory_path = fd.getCanonicalPath();
			m_item_name = m_name + " (" + m_directory_path + ")";
			m_unsaved = fd.isModified();
		} else {
			m_item_name = "Untitled " + fd.getID();
			m_unsaved = true;
		}
	}
	
	/**
	 * Updates the item according to the state of the underlying
	 * model. Returns true if the state of the object has changed.
	 */
	public boolean update() {
		String name = null;
		String dpath = null;
		String iname = null;
		// Defaults to unsaved, matching the constructor's treatment of a descriptor without a
		// file.
		boolean unsaved = true;
		File file = null;
		boolean state_changed = false;
		
		file = m_fd.getFile();
		if(file != null) {
			name = file.getName();
			dpath = m_fd.getCanonicalPath();
			iname = name + " (" + dpath + ")";
			unsaved = m_fd.isModified();
		} else {
			iname = "Untitled " + m_fd.getID();
		}
		
		if(m_unsaved != unsaved) { 
			state_changed = true;
		} else if((m_name == null) != (name == null)) { 
			state_changed = true;
		} else if((m_directory_path == null) != (dpath == null)) {
			state_changed = true;
		} else if(m_name != null && !m_name.equals(name)) {
			state_changed = true;
		} else if(m_directory_path != null && !m_directory_path.equals(dpath)) {
			state_changed = true;
		}
		
		if(state_changed) {
			m_name = name;
			m_directory_path = dpath;
			m_item_name = iname;
			m_unsaved = unsaved;
		}

		return state_changed;
	}
	
	@Override
	public String toString() {
		return m_item_name + (m_unsaved ? " *" : "");
	}

	public FileDescriptor getFileDescriptor() { return m_fd; }
	
	public File getFile() { return m_fd.getFile(); }
	
	public int getID() { return m_fd.getID(); }
	
	public String getCanonicalPath() { return m_fd.getCanonicalPath(); }
	
	public String getItemName() { return m_item_name; }
	
	public int getTimeStamp() { return m_time_stamp; }
	
	public void setTimeStamp(int value) { m_time_stamp = value; }

	public int getPriorityClass() { return m_priority_class; }
	
	/**
	 * Yields 0 to 3: plus 2 for a modified file unless saved and unsaved are mixed, plus 1 for no
	 * file unless named and unnamed are mixed; with both mixes off, a modified untitled descriptor
	 * gets 3, which the comparator sorts first.
	 */
	public void updatePriorityClass(boolean mix_named_unnamed, boolean mix_saved_unsaved) {
		m_priority_class = 0;
		if(!mix_saved_unsaved && m_fd.isModified()) m_priority_class += 2;
		if(!mix_named_unnamed && m_fd.getFile() == null) m_priority_class += 1;
	}
}
