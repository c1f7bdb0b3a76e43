package de.prineza.yas.viewport.osp;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Expandable value field base class. Used for value fields which
 * have a 'details'/'field' display separation.
 */

abstract class ExpandableValueFieldController extends ValueFieldController {

	//---< Class attributes >---

	/** Action command. Expand the component. */
	static final String COMMAND_EXPAND = "EXPAND";
	/** Action command. Collapse the component. */
	static final String COMMAND_COLLAPSE = "COLLAPSE";

	//---< Attributes >---

	/** Is the component expanded? */
	private boolean m_is_expanded;

	/** The 'expand/collapse' button of the component, or NULL if there is none. */
	private JButton m_expand_button;

	/** The icon for the collapsed state. */
	private ImageIcon m_collapsed_icon;
	/** The icon for the expanded state. */
	private ImageIcon m_expanded_icon;

	//---< Construction >---

	/**
	 * Default constructor.
	 */
	ExpandableValueFieldController() {
		super();

		m_is_expanded = false;
		m_expand_button = null;
		m_collapsed_icon = null;
		m_expanded_icon = null;
	}
	
	/**
	 * Constructor.
	 * @param parent  The parent value field component of this descriptor.
	 */
	ExpandableValueFieldController(ParentValueFieldController parent, DataTypeDescriptor desc) {
		super(parent, desc);

		m_is_expanded = false;
		m_expand_button = null;
		m_collapsed_icon = null;
		m_expanded_icon = null;
	}

	/**
	 * This method must be called after the constructor completes.
	 */
	final void initializeExpandButton() {
		// Create the expand/collapse button
		m_collapsed_icon = getMainServiceProvider().getResourceLoader().getIcon("filled_black_triangle_right", 12);
		// Needs the main service provider and view preferences, which is why this runs after
		// construction and not in the constructor.
		m_expanded_icon = getMainServiceProvider().getResourceLoader().getIcon("filled_black_triangle_down", 12);
		m_expand_button = new JButton(m_collapsed_icon);
		Border line_border = BorderFactory.createLineBorder(Color.gray, 1);
		Border empty_border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		m_expand_button.setBorder(new CompoundBorder(line_border, empty_border));
		m_expand_button.setActionCommand(COMMAND_EXPAND);
		m_expand_button.addActionListener(this);
		m_expand_button.setToolTipText(getExpandCommandDescription(m_expand_button.getActionCommand()));
		// The button starts hidden when the value is null or the preferences turn off
		// expand/collapse buttons.
		m_expand_button.setVisible(isValueNull() == false && getViewPreferences().m_show_expand_collapse_buttons);
	}

	//---< Public methods >---

	/**
	 * Return the expand button of the field.
	 * @return the 'expand' button, or NULL if this field type does not have one.
	 */
	@Override
	JButton getExpandButton() {
		return m_expand_button;
	}

	//---< Protected methods >---

	/**
	 * Return the descriptive text for an expand command.
	 * @param command  The expand command.
	 * @return The expand command's descriptive text
	 */
	abstract String getExpandCommandDescription(String command);

	/**
	 * Determine whether this component (or it's details box) can be expanded.
	 * @return  TRUE if it can
	 */
	@Override
	final boolean isComponentExpandable() {
		return isFieldExpandable() || areDetailsExpandable();
	}
	
	/**
	 * Determine whether this component can be expanded.
	 * @return  TRUE if it can
	 */
	@Override
	boolean isFieldExpandable() {
		return false;
	}

	/**
	 * Determine whether this component has details that can be expanded.
	 * @return  TRUE if it has expandable details
	 */
	@Override
	boolean areDetailsExpandable() {
		return false;
	}
	
	/**
	 * Update the visibility of the expand button.
	 */
	void updateExpansionComponentsVisibility() {
		// The button is null until initializeExpandButton() has run.
		if(m_expand_button == null) {
			return;
		}
		boolean visible = isValueNull() == false && getViewPreferences().m_show_expand_collapse_buttons;
		m_expand_button.setVisible(visible);
	}

	/**
	 * Determine whether the field is expanded.
	 * @return  TRUE if it is expanded
	 */
	@Override
	boolean isExpanded() {
		return m_is_expanded;
	}

	/**
	 * Expand or collapse this value field.
	 * @param expand   Expand if 'TRUE', collapse if 'FALSE'
	 * @param animate  Perform animated expanding / collapsing
	 */
	@Override
	void setExpanded(boolean expand, boolean animate) {
		// A non-expandable or null-valued field keeps its state; the expanded flag, button and
		// component are left unchanged.
		if(isComponentExpandable() == false || isValueNull()) {
			// Must not be expanded.
			return;
		}
		m_is_expanded = expand;
		if(m_expand_button != null) {
			// The button always offers the opposite action: when expanded its command is COLLAPSE,
			// when collapsed it is EXPAND, and the tool-tip follows the command.
			if(expand) {
				m_expand_button.setIcon(m_expanded_icon);
				m_expand_button.setActionCommand(COMMAND_COLLAPSE);
				m_expand_button.setToolTipText(getExpandCommandDescription(m_expand_button.getActionCommand()));
			} else {
				m_expand_button.setIcon(m_collapsed_icon);
				m_expand_button.setActionCommand(COMMAND_EXPAND);
				m_expand_button.setToolTipText(getExpandCommandDescription(m_expand_button.getActionCommand()));
			}
		}
		// Called after the flag is updated, so an implementation that reads isExpanded() already
		// sees the new state.
		setComponentExpanded(expand, animate);
	}

	/**	 
	 * Expand or collapse the component.
	 * @param expand   Expand if 'TRUE', collapse if 'FALSE'
	 * @param animate  Perform animated expanding / collapsing
	 */
	abstract void setComponentExpanded(boolean expand, boolean animate);

	/**
	 * Add the 'expand' and 'collapse' commands.
	 */
	void addExpandCollapseMenuItems(JPopupMenu menu) {
		// 'Collapse' command
		JMenuItem collapse_menu_item = new JMenuItem(getExpandCommandDescription(COMMAND_COLLAPSE));
		collapse_menu_item.setActionCommand(COMMAND_COLLAPSE);
		collapse_menu_item.addActionListener(this);
		// Only the action that would change the state is enabled: Collapse while expanded, Expand
		// while collapsed.
		collapse_menu_item.setEnabled(isExpanded());
		menu.add(collapse_menu_item);

		// 'Expand' command
		JMenuItem expand_menu_item = new JMenuItem(getExpandCommandDescription(COMMAND_EXPAND));
		expand_menu_item.setActionCommand(COMMAND_EXPAND);
		expand_menu_item.addActionListener(this);
		expand_menu_item.setEnabled(isExpanded() == false);
		menu.add(expand_menu_item);
	}

	@Override
	boolean dispatchActionCommand(String command) {
		// Commands handled by the superclass take precedence over expand and collapse.
		if(super.dispatchActionCommand(command)) {
			return true;
		}
		if(command.equals(COMMAND_EXPAND)) {
			setExpanded(true, false);
			// The change is reported to the descriptor with upward propagation so that enclosing
			// levels can react.
			notifyDescriptor(this, true);
			return true;
		} else if(command.equals(COMMAND_COLLAPSE)) {
			setExpanded(false, false);
			notifyDescriptor(this, true);
			return true;
		}
		// Not recognized
		return false;
	}

}
