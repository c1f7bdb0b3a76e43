/*
 * Presents a set of FileDescriptor entries in a combo box backed by FileSelectionModel, and
 * re-emits the box's action events to its own listeners with this panel as source. Descriptors are
 * wrapped in FileSelectionItem objects on the way in and unwrapped on the way out, and are matched
 * by object identity. The m_action_events_enabled flag gates forwarding: it is false until the
 * constructor has wired the box, and updateItem and update clear it while the model refreshes or
 * re-sorts.
 */
package de.prineza.yas.viewport;

import de.prineza.yas.main.api.FileDescriptor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FileSelection extends JPanel implements ActionListener {

	/**
	 * Ordering policies passed to FileSelectionModel's policy setters and read by
	 * FileSelectionItemComparator, which treats any value other than ID or latest selection as
	 * name order.
	 */
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_ID = 2;
	public static final int SORT_BY_LATEST_SELECTION = 3;

	private JComboBox m_combobox = null;
	private FileSelectionModel m_combobox_model = null;
	private Set<ActionListener> m_action_listeners = new HashSet<ActionListener>();
	private boolean m_action_events_enabled = false;
	

	public FileSelection() {
		m_combobox_model = new FileSelectionModel();
		m_combobox = new JComboBox(m_combobox_model);
		m_combobox.addActionListener(this);
		
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, m_combobox);
		
		m_action_events_enabled = true;
	}

	public boolean isEditable() {
		return m_combobox.isEditable();
	}

	public void setEditable(boolean value) {
		m_combobox.setEditable(value);
	}

	public void addActionListener(ActionListener l) {
		if(l == null) return; 
		m_action_listeners.add(l);
	}
	
	public void removeActionListener(ActionListener l) {
		if(l == null) return; 
		m_action_listeners.remove(l);
	}
	
	public void actionPerformed(ActionEvent evt) {
		if(!m_action_events_enabled) return;
		
		// A new event is built so that listeners see this panel, not the inner combo box, as the
		// source; command, time and modifiers are copied unchanged.
		ActionEvent fwd_event = new ActionEvent(this, evt.getID(), evt.getActionCommand(), evt.getWhen(), evt.getModifiers());
		
		Set<ActionListener> listeners = m_action_listeners;
		for(ActionListener l : listeners) {
			l.actionPerformed(fwd_event);
		}
	}

	public void addItem(FileDescriptor item) {
		if(item == null) return; 
		// The lookup compares descriptors by identity, so a descriptor object already present is
		// skipped.
		if(m_combobox_model.findItemByFileDescriptor(item) != null) return;
		FileSelectionItem fsi = new FileSelectionItem(item);
		// JComboBox passes this to the model's addElement, which stamps the item and sorts it into
		// place.
		m_combobox.addItem(fsi);
	}
	
	public void insertItemAt(FileDescriptor item, int index) {
		addItem(item);
	}

	public void removeAllItems() { 
		m_combobox.removeAllItems();
	}

	public void removeItem(FileDescriptor item) {
		FileSelectionItem fitem = m_combobox_model.findItemByFileDescriptor(item);
		if(fitem != null) 
			m_combobox.removeItem(fitem);
	}
	
	public void removeItemAt(int index) {
		m_combobox.removeItemAt(index);
	}
	
	public int getSelectedIndex() { 
		return m_combobox.getSelectedIndex(); 
	}

	public void setSelectedItem(int index) {
		m_combobox.setSelectedIndex(index);
	}

	public FileDescriptor getSelectedItem() { 
		FileSelectionItem fsi = (FileSelectionItem) m_combobox.getSelectedItem();
		if(fsi == null) 
			return null;
		else
			return fsi.getFileDescriptor();
	}
	
	public void setSelectedItem(FileDescriptor item) {
		if(item == null) {
			m_combobox.setSelectedItem(null);
		} else {
			FileSelectionItem fitem = m_combobox_model.findItemByFileDescriptor(item);
			if(fitem == null) 
				return;
			else
				m_combobox.setSelectedItem(fitem);
		}
	}
	
	public void enableActionEvents(boolean value) { m_action_events_enabled = value; }
	
	public FileDescriptor findLastSelectedItem() { 
		FileSelectionItem fsi = m_combobox_model.findLastSelectedItem();
		if(fsi == null) 
			return null;
		else 
			return fsi.getFileDescriptor();
	}
	
	/**
	 * Returns the descriptor selected or added most recently before the given one, by comparing
	 * the model's time stamps; null if the given item is absent or nothing precedes it.
	 */
	public FileDescriptor findLastSelectedItemBefore(FileDescriptor item) {
		if(item == null) return null;
		
		FileSelectionItem fsi = m_combobox_model.findItemByFileDescriptor(item);
		if(fsi == null) return null;
		
		fsi = m_combobox_model.findLastSelectedItemBefore(fsi.getTimeStamp());
		if(fsi == null) 
			return null;
		else 
			return fsi.getFileDescriptor();
	}
	
	public Set<FileDescriptor> getFiles() { 
		return m_combobox_model.getFiles(); 
	}
	
	public void updateItem(FileDescriptor item) {
		// Forwarding is off while the model updates and the box repaints, and is switched back on
		// afterwards regardless of its earlier value.
		m_action_events_enabled = false;
		
		m_combobox_model.updateItem(item);
		m_combobox.repaint();
		
		m_action_events_enabled = true;
	}
	
	public void update() {
		m_action_events_enabled = false;
		
		m_combobox_model.reorderElements();
		m_combobox.repaint();
		
		m_action_events_enabled = true;
	}
}
