package de.prineza.yas.viewport;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * A history of objects where the current position can be moved back and forth. New objects
 * are added to the end of queue. Clients may move the current position back and forth. If
 * an object is added between the head and the tail, the queue is truncated so that the
 * new element is added to the tail of the queue.
 * 
 * 
 */
public class BrowsingHistory {
	/**
	 * Entries are ordered oldest at the head to newest at the tail; m_index counts from the head,
	 * so index 0 is the eldest entry.
	 */
	private ArrayDeque<Object> m_queue = null;
	private int m_capacity = 1;
	/**
	 * -1 means there is no current entry, which is only the case while the history is empty.
	 */
	private int m_index = -1;
	private boolean m_accept_new_entries = true;
	private boolean m_allow_duplicate_entries = false;
	
	
	public BrowsingHistory(int capacity, boolean allow_duplicate_entries) {
		m_allow_duplicate_entries = allow_duplicate_entries;
		// A capacity of 1 or less keeps the default of 1, so the history always holds at least one
		// entry.
		if(capacity > 1) 
			m_capacity = capacity;
		m_queue = new ArrayDeque<Object>(m_capacity);
	}
	
	/**
	 * If set to true, new entries can be added to this browsing history. If set
	 * to false, add() will have no effect. 
	 */
	public void acceptNewEntries(boolean accept) {
		m_accept_new_entries = accept;
	}
	
	/* Remove entries from the head of the deque until it holds at most new_length entries
	 */
	private void truncateHead(int new_length) {
		while(m_queue.size() > new_length) {
			m_queue.removeFirst();
		}
	}
	
	/* Remove entries from the tail of the deque until it holds at most new_length entries
	 */
	private void truncateTail(int new_length) {
		while(m_queue.size() > new_length) {
			m_queue.removeLast();
		}
	}
	
	/**
	 * Adds the given object to the end of the queue and moves the current index to this
	 * added element. If no duplicate entries are allowed, an equal element already in the
	 * history is removed first. The queue is truncated before adding the new element, i.e., if there are 
	 * elements between the current index and the end of the browsing history, these elements 
	 * are discarded. This allows continuation of browsing at altered locations. 
	 * If the resulting size exceeds the capacity, the eldest element (the first) is removed 
	 * from the history.
	 */
	public void add(Object element) {
		if(element == null) 
			return;
		if(!m_accept_new_entries) 
			return;
		// Drops every entry after the current one, so adding after going back discards the forward
		// part of the history.
		truncateTail(m_index+1);
		
		// The removed duplicate may lie before the current position; the index is moved back one
		// so it still points at the last kept entry before addLast.
		if(!m_allow_duplicate_entries && m_queue.remove(element)) 
			m_index--;
		m_queue.addLast(element);
		m_index++;
		
		// Only one element is added per call, so removing a single head entry is enough to get
		// back within capacity.
		if(m_queue.size() > m_capacity) {
			m_queue.removeFirst();
			m_index--;
		}
	}
	
	/**
	 * If there is a previous element before the current index, this is returned and 
	 * the current index set to that element. If there is no previous element, the 
	 * current state of the history is not changed.  
	 * @return The element before the current index or 
	 * 			null if no previous element exists
	 */
	public Object back(){
		// The index never goes below 0 here, so back() on the first entry returns that same entry
		// rather than null.
		if(m_index > 0)
			m_index--;
		if(m_index == -1) {
			return null;
		} else if(m_index == 0) {
			return m_queue.peekFirst();
		} else if(m_index == m_queue.size()) {
			return m_queue.peekLast();
		} else {
			return current();
		}
	}

	/**
	 * Removes the current element from the queue and sets the index one back. The
	 * counterpart of this method for moving forth instead of back is 
	 * removeCurrentAndForth(). If there is no current element, nothing happens
	 * and null is returned.
	 */
	public Object removeCurrentAndBack() {
		if(m_index == -1 || m_index >= m_queue.size())
			return null;
		// remove() drops the first equal element from the head, which with duplicates allowed may
		// be an earlier copy rather than the entry at the index.
		m_queue.remove(current());
		if(m_queue.isEmpty())
			m_index = -1;
		return back();
	}
	
	/**
	 * If there is a next element after the current index, this is returned and 
	 * the current index set to that element. If there is no next element, the 
	 * current state of the history is not changed.  
	 * @return The element after the current index or 
	 * 			null if no next element exists
	 */
	public Object forth(){
		// At the last entry the index stays put and forth() returns that same entry again.
		if(m_index < m_queue.size()-1)
			m_index++;
		if(m_index == -1) {
			return null;
		} else if(m_index == 0) {
			return m_queue.peekFirst();
		} else if(m_index == m_queue.size()) {
			return m_queue.peekLast();
		} else {
			return current();
		}
	}
	
	/**
	 * Removes the current element from the queue and sets the index to the succeeding
	 * element. The counterpart of this method for moving back instead of forth is 
	 * removeCurrentAndBack(). If there is no current element, nothing happens
	 * and null is returned.
	 */
	public Object removeCurrentAndForth() {
		if(m_index == -1 || m_index >= m_queue.size())
			return null;
		m_queue.remove(current());
		// The index is unchanged, so after the removal it addresses the element that followed; on
		// the last entry there is none, so null is returned and the index moves to the new last entry.
		Object next = current();
		if(m_index >= m_queue.size())
			m_index = m_queue.size()-1;
		return next;
	}

	/**
	 * Returns the element lying under the current index or null. 
	 */
	public Object current() {
		// Walks from the tail towards the head until count equals m_index. Example: size 5, index
		// 3 stops after two steps on the fourth entry.
		int count = m_queue.size();
		Iterator it = m_queue.descendingIterator();
		Object retval = null;
		while(m_index < count && it.hasNext()) {
			count--;
			retval = it.next();
		}
		// An index that is -1 or not below the size leaves count above it, giving null.
		if(m_index == count) {
			return retval;
		} else {
			return null;
		}
	}
	
	public int getCapacity() {
		return m_capacity;
	}
	
	public int getSize() {
		return m_queue.size();
	}
	
	public boolean isEmpty() {
		return m_queue.isEmpty();
	}
	
	public boolean isFirst() {
		return m_index == 0;
	}

	public boolean isLast() {
		// True for an empty history too, since -1 equals 0 - 1.
		return m_index == m_queue.size()-1;
	}
}
