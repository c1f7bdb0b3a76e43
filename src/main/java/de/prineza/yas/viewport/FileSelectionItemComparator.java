/*
 * Sorts FileSelectionItem objects for FileSelectionModel's TreeSet, using a pair of ordering
 * policies fixed at construction; the model builds a new comparator each time it re-sorts.
 */
package de.prineza.yas.viewport;

import java.util.Comparator;

/**
 * Comparator for FileSelectionItem objects. Ordering priority (descending):
 * 	1. Priority class (unsaved and unnamed files first, unless mixed)
 * 	2. Ordering according to settings for named & unnamed files
 * 
 *
 */
class FileSelectionItemComparator implements Comparator<FileSelectionItem> {

	private int m_named_file_ordering_policy = FileSelection.SORT_BY_NAME;
	private int m_unnamed_file_ordering_policy = FileSelection.SORT_BY_ID;

	
	public FileSelectionItemComparator(int named_file_ordering_policy, int unnamed_file_ordering_policy) {
		m_named_file_ordering_policy = named_file_ordering_policy;
		m_unnamed_file_ordering_policy = unnamed_file_ordering_policy;
	}
	
	
	public int compare(FileSelectionItem o1, FileSelectionItem o2) {
		if(o1.getPriorityClass() > o2.getPriorityClass()) {
			return -1;
		} else if(o1.getPriorityClass() < o2.getPriorityClass()) {
			return 1;
		} else {
			boolean b1 = (o1.getFile() == null);
			boolean b2 = (o2.getFile() == null);
			
			// Only a pair of two unnamed items uses the unnamed policy; a named and an unnamed
			// item in the same priority class fall under the named policy.
			int criterion = (b1 && b2) ? m_unnamed_file_ordering_policy : m_named_file_ordering_policy;
			
			if(criterion == FileSelection.SORT_BY_ID) {
				int id1 = o1.getID();
				int id2 = o2.getID();
				if(id1 < id2) {
					return -1;
				} else if(id1 > id2) {
					return 1;
				} else {
					return 0;
				}
			} else if(criterion == FileSelection.SORT_BY_LATEST_SELECTION) {
				// Larger stamps mean later selection, so the most recently selected item comes
				// first.
				if(o1.getTimeStamp() > o2.getTimeStamp()) {
					return -1;
				} else if(o1.getTimeStamp() < o2.getTimeStamp()) {
					return 1;
				} else {
					return 0;
				}
			} else { // criterion == SORT_BY_NAME
				// Any policy value other than ID or latest selection lands here; String.compareTo
				// is case-sensitive, so "b.txt" sorts after "C.txt".
				return o1.getItemName().compareTo(o2.getItemName());
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		return (this == obj);
	}
}
