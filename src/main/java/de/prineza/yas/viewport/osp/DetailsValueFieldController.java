package de.prineza.yas.viewport.osp;

import javax.swing.JComponent;

/**
 * Details value field controller base class. Normally used for value fields
 * which have a details display box.
 */

abstract class DetailsValueFieldController extends ExpandableValueFieldController {

	//---< Attributes >---

	/** The 'details' component used by this value field. */
	JComponent m_details_component;

	//---< Construction >---

	/**
	 * Constructor without a parent.
	 */
	DetailsValueFieldController() {
		super();
	}
	
	/**
	 * Constructor for a child descriptor.
	 * @param parent  The parent value field component of this descriptor.
	 */
	DetailsValueFieldController(ParentValueFieldController parent, DataTypeDescriptor desc) {
		super(parent, desc);
	}

	//---< Public methods >---

	/**
	 * Determine whether this component has details that can be expanded.
	 * @return  TRUE if it has details
	 */
	@Override
	boolean areDetailsExpandable() {
		// Every details field counts as expandable, so isComponentExpandable() is true here even
		// when the field itself cannot expand.
		return true;
	}
	
	//---< Protected methods >---

	/**
	 * @return the details area of an expanded value field.
	 */
	@Override
	final JComponent getDetailsComponent() {
		return m_details_component;
	}

	/**
	 * Update the visibility of the expand button and the details component.
	 */
	@Override
	void updateExpansionComponentsVisibility() {
		super.updateExpansionComponentsVisibility();
		// Details are optional; a subclass that never assigns the component gets only the button
		// handling from the base class.
		if(m_details_component == null) {
			return;
		}
		// The details box is shown only while expanded and a value exists, so a null value hides
		// it even if the expanded flag is still set.
		boolean visible = isExpanded() && !isValueNull();
		m_details_component.setVisible(visible);
	}

	/**
	 * Expand or collapse this value field.
	 * @param expand   Expand if 'TRUE', collapse if 'FALSE'
	 * @param animate  Perform animated expanding / collapsing
	 */
	@Override
	void setExpanded(boolean expand, boolean animate) {
		// Same guard as the base class, repeated so that details visibility is never touched for a
		// field that may not be expanded.
		if(isComponentExpandable() == false || isValueNull()) {
			// Must not be expanded.
			return;
		}
		// Order matters: expanding updates the state and button before showing details, while
		// collapsing hides details first and then collapses the field.
		if(expand) {
			// Expand
			super.setExpanded(expand, animate);

			// If we have 'details'
			if(m_details_component != null) {
				m_details_component.setVisible(true);
			}
		} else {
			// Collapse

			// If we have 'details'
			if(m_details_component != null) {
				m_details_component.setVisible(false);
			}

			super.setExpanded(expand, animate);
		}
	}

}
