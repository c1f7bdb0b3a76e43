/*
 * Holds combo-box items in a TreeSet sorted by FileSelectionItemComparator and implements the
 * Swing mutable model on top of it, with list indexes counted along the sorted order. Each add or
 * selection gives the item the next value of a running counter, which drives latest-selection
 * sorting and lets findLastSelectedItem recover earlier selections. Policy setters and item
 * updates only raise m_items_need_reordering; the re-sort happens in reorderElements, called
 * lazily from getElementAt or directly by the owner. Content and selection changes are reported as
 * one CONTENTS_CHANGED event over the whole range.
 */
package de.prineza.yas.viewport;

import de.prineza.yas.main.api.FileDescriptor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FileSelectionModel implements MutableComboBoxModel {
	private Set<ListDataListener> m_list_data_listeners = new HashSet<ListDataListener>();
	/**
	 * Starts with natural ordering, which FileSelectionItem does not provide; the constructor's
	 * reorderElements replaces it with a comparator-backed set before any item is added.
	 */
	private TreeSet<FileSelectionItem> m_items = new TreeSet<FileSelectionItem>();
	private FileSelectionItem m_selected_item = null;
	
	private int m_named_file_ordering_policy = FileSelection.SORT_BY_NAME;
	private int m_unnamed_file_ordering_policy = FileSelection.SORT_BY_ID;
	private boolean m_mix_named_unnamed = false;
	private boolean m_mix_saved_unsaved = true;
	
	private boolean m_items_need_reordering = false;
	/**
	 * Counts up from 0; the first stamped item gets 1, so 0 means never stamped.
	 */
	private int m_current_time_stamp = 0;
	
	
	public FileSelectionModel() {
		// Set correct ordering of items in m_items
		reorderElements();
	}
	
	
	public void addElement(Object anObject) {
		if(anObject == null) return; 
		FileSelectionItem item = (FileSelectionItem) anObject;
		// Stamp and priority class must be set before insertion, because the comparator reads both
		// to place the item.
		item.setTimeStamp(++m_current_time_stamp);
		item.updatePriorityClass(m_mix_named_unnamed, m_mix_saved_unsaved);
		// The first item into an empty model becomes the selection.
		if(m_items.size() == 0) m_selected_item = item;
			
		m_items.add(item);
		notifyListDataListeners(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, m_items.size()));
	}
	
	public void insertElementAt(Object anObject, int index) { 
		if(anObject == null) return;
		addElement(anObject);
	}

	public Object getElementAt(int index) { 
		if(m_items_need_reordering) {
			reorderElements();
			m_items_need_reordering = false;
		}
		
		return findItemAt(index);
	}
	
	public int getIndexOf(Object anObject) {
		if(anObject == null) return -1;
		
		FileSelectionItem item = (FileSelectionItem) anObject;
		int index = 0;
		for(FileSelectionItem fi : m_items) {
			// Compared by identity while walking the sorted order, so the index matches
			// getElementAt.
			if(item == fi) 
				return index;
			else
				index++;
		}
		
		return -1;
	}

	public Object getSelectedItem() { return m_selected_item; }

	public int getSize() { return m_items.size(); }
	
	public void removeAllElements() {
		m_items.clear();
		// Reset along with the items, since no stamped item remains.
		m_current_time_stamp = 0;
		m_selected_item = null;
		notifyListDataListeners(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, m_items.size()));
	}
	
	public void removeElement(Object anObject) {
		if(anObject == null) return;
		
		FileSelectionItem item = (FileSelectionItem) anObject;
		m_items.remove(item);
		
		// If we removed the selected item, select the most recently selected remaining one 
		if(m_selected_item == item) m_selected_item = findLastSelectedItem();

		notifyListDataListeners(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, m_items.size()));
	}
	
	public void removeElementAt(int index) {
		FileSelectionItem item = findItemAt(index);
		if(item == null) return;
		
		m_items.remove(item);
		
		// If we removed the selected item, select the most recently selected remaining one 
		if(m_selected_item == item) m_selected_item = findLastSelectedItem();

		notifyListDataListeners(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, m_items.size()));
	}
	
	public FileSelectionItem findItemByFileDescriptor(FileDescriptor fd) {
		if(fd == null) return null;
		for(FileSelectionItem fi : m_items) {
			if(fd == fi.getFileDescriptor()) return fi;
		}
		return null;
	}

	public void addListDataListener(ListDataListener l) {
		if(l == null) return; 
		m_list_data_listeners.add(l);
	}
	
	public void removeListDataListener(ListDataListener l) {
		if(l == null) return; 
		m_list_data_listeners.remove(l);
	}
	
	public void setSelectedItem(Object anObject) {
		boolean comboboxContentChanged = false;
		
		if(anObject == null) {
			if(m_selected_item != null) { 
				m_selected_item = null;
				comboboxContentChanged = true;
			}
		} else {
			FileSelectionItem item = (FileSelectionItem) anObject;
			// Selecting the current item again changes nothing and fires no event.
			if(m_items.contains(item) && m_selected_item != item) {
				// The item is taken out and re-added around the new stamp, because the stamp can
				// be its sort key and a TreeSet must not see a key change while the element is
				// inside.
				m_items.remove(item);
				item.setTimeStamp(++m_current_time_stamp);
				m_items.add(item);
				
				m_selected_item = item;
				
				comboboxContentChanged = true;
			}
		}
		
		if(comboboxContentChanged) {
				notifyListDataListeners(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, m_items.size()));
		}
	}
	
	public void updateItem(FileDescriptor fd) {
		if(fd == null) return;
		
		for(FileSelectionItem item : m_items) {
			if(item.getFileDescriptor() != fd) continue;
			
			// Removed before update changes its label, which is the name-order sort key, then
			// re-added; the loop stops with break right after modifying the set.
			m_items.remove(item);
			if(item.update()) {
				// Priority classes are not recomputed here; the flag defers that to
				// reorderElements.
				m_items_need_reordering = true;
			}
			m_items.add(item);
			
			break;
		}
	}
	
	public void updateAllItems() {
		for(FileSelectionItem item : m_items) {
			if(item.update()) {
				m_items_need_reordering = true;
			}
		}
	}
	
	public int getNamedFileOrderingPolicy() { return m_named_file_ordering_policy; }
	
	/*
	 * @param policy Should be SORT_BY_NAME, SORT_BY_ID, SORT_BY_LATEST_SELECTION
	 */
	public void setNamedFileOrderingPolicy(int policy) { 
		// Values other than the three constants are ignored without notice.
		if(policy != FileSelection.SORT_BY_NAME &&
				policy != FileSelection.SORT_BY_ID &&
				policy != FileSelection.SORT_BY_LATEST_SELECTION) return;
		
		if(m_named_file_ordering_policy != policy) {
			m_items_need_reordering = true;
			m_named_file_ordering_policy = policy;
		}
	}
	
	public int getUnnamedFileOrderingPolicy() { return m_unnamed_file_ordering_policy; }
	
	/*
	 * @param policy Should be SORT_BY_NAME, SORT_BY_ID, SORT_BY_LATEST_SELECTION
	 */
	public void setUnnamedFileOrderingPolicy(int policy) { 
		if(policy != FileSelection.SORT_BY_NAME &&
				policy != FileSelection.SORT_BY_ID &&
				policy != FileSelection.SORT_BY_LATEST_SELECTION) return;
			
		if(m_unnamed_file_ordering_policy != policy) {
			m_items_need_reordering = true;
			m_unnamed_file_ordering_policy = policy;
		}
	}
	
	public void setNamedUnnamedMixingPolicy(boolean value) {
		if(m_mix_named_unnamed != value) {
			m_items_need_reordering = true;
			m_mix_named_unnamed = value;
		}
	}
	
	public boolean isNamedUnnamedMixingPolicy() { return m_mix_named_unnamed; }

	public void setSavedUnsavedMixingPolicy(boolean value) {
		if(m_mix_saved_unsaved != value) {
			m_items_need_reordering = true;
			m_mix_saved_unsaved = value;
		}
	}
	
	public boolean isSavedUnsavedMixingPolicy() { return m_mix_saved_unsaved; }

	public FileSelectionItem findLastSelectedItem() { 
		FileSelectionItem latest_item = null;
		int latest_time_stamp = 0;
		
		for(FileSelectionItem fsi : m_items) {
			// Stamps start at 1, so any stamped item beats the initial 0; with no items the result
			// is null.
			if(fsi.getTimeStamp() > latest_time_stamp) {
				latest_item = fsi;
				latest_time_stamp = fsi.getTimeStamp();
			}
		}
		
		return latest_item;
	}
	
	public FileSelectionItem findLastSelectedItemBefore(int now) { 
		FileSelectionItem latest_item = null;
		int latest_time_stamp = 0;
		
		for(FileSelectionItem fsi : m_items) {
			// Both bounds are strict: with stamps 1, 3 and 5 and now equal to 5, the item stamped
			// 3 is returned.
			if(fsi.getTimeStamp() > latest_time_stamp && fsi.getTimeStamp() < now) {
				latest_item = fsi;
				latest_time_stamp = fsi.getTimeStamp();
			}
		}
		
		return latest_item;
	}
	
	public Set<FileDescriptor> getFiles() {
		Set<FileDescriptor> files = new HashSet<FileDescriptor>();

		for(FileSelectionItem item : m_items) {
			files.add(item.getFileDescriptor());
		}
		
		return files;
	}

	private void notifyListDataListeners(ListDataEvent e) {
		if(e == null) return; 
		for(ListDataListener l : m_list_data_listeners) {
			l.contentsChanged(e);
		}
	}

	private FileSelectionItem findItemAt(int index) {
		// Out-of-range indexes return null, which also guards the final it.next() call; the lookup
		// walks the sorted set in linear time.
		if(index < 0 || index >= m_items.size()) return null;
		
		Iterator it = m_items.iterator();
		while(it.hasNext() && index > 0) {
			it.next();
			index--;
		}
		FileSelectionItem retval = (FileSelectionItem) it.next();
		
		return retval;
	}
	
	/**
	 * Recomputes every priority class under the current mixing flags, then copies all items into a
	 * fresh set built on a comparator for the current policies and drops the old set.
	 */
	public void reorderElements() {
		for(FileSelectionItem item : m_items) {
			item.updatePriorityClass(m_mix_named_unnamed, m_mix_saved_unsaved);
		}
		
		FileSelectionItemComparator comp = new FileSelectionItemComparator(m_named_file_ordering_policy, m_unnamed_file_ordering_policy);  
		TreeSet<FileSelectionItem> new_items = new TreeSet<FileSelectionItem>(comp);
		new_items.addAll(m_items);
		m_items = new_items;
	}
	
	public String toString() {
		return "FileSelectionModel";
	}
}
