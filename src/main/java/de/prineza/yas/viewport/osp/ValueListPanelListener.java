package de.prineza.yas.viewport.osp;

/**
 * Listener interface for size changes of value list panels.
 */
interface ValueListPanelListener {
	/**
	 * Receives the new element count of a list panel. The count may be zero.
	 */
	public void listSizeChanged(int size);
}
