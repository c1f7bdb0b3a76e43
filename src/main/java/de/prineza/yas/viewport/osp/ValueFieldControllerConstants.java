/*
 * Selection states as bit flags; completely selected (0x03) combines the preselected and partially
 * selected bits.
 */
package de.prineza.yas.viewport.osp;

interface ValueFieldControllerConstants {
	static final byte UNSELECTED = 0x00;
	static final byte PRESELECTED = 0x01;
	static final byte PARTIALLY_SELECTED = 0x02;
	static final byte COMPLETELY_SELECTED
		= PRESELECTED | PARTIALLY_SELECTED;
}
