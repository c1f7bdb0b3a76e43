/*
 * Shows an owner Class's adopted class references in a two-column Swing table of name and
 * category, and edits them through a popup menu, a row of move and reverse buttons, and direct
 * cell editing. Each edit goes to the owner through its adopted-class methods; updatePanel then
 * rebuilds every row from the owner and adds placeholder rows counted by m_empty_row_count. The
 * m_actions_enabled, m_table_events_enabled and m_selection_events_enabled flags stop the handlers
 * from reacting to changes the code makes itself. Focus changes among the table and its buttons
 * are merged into one gained or lost event for external listeners. loadAdoptedClasses must set the
 * owner before the data methods are used.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Class;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class AdoptedClassTable
	implements ActionListener, FocusListener, ListSelectionListener, MouseListener, TableModelListener
{
	/**
	 * Column 0 holds the editable class name and column 1 the read-only category, as enforced by
	 * isCellEditable in init.
	 */
	private static final String[]	s_class_table_column_names	= new String[] {"Class name", "Category"};

	private MainServiceProvider		m_main_services;

	private JTable					m_class_table;
	private DefaultTableModel		m_class_table_model;
	private ListSelectionModel		m_class_table_row_selection_model;
	private TableColumnModel		m_class_table_column_model;
	private ListSelectionModel		m_class_table_column_selection_model;

	private JPanel					m_button_panel;
	private JButton					m_move_up_button;
	private JButton					m_move_one_up_button;
	private JButton					m_move_one_down_button;
	private JButton					m_move_down_button;
	private JButton					m_reverse_button;
	private Color					m_default_selection_background;
	private Color					m_default_selection_foreground;

	/**
	 * When false, updateAdoptedClassTablePopupMenu disables every popup item; it is set only
	 * through updatePanel(boolean).
	 */
	private boolean					m_editable					= false;
	private Class					m_owner;
	/**
	 * Cleared while an action is handled and while updatePanel rewrites rows, so a second action
	 * arriving meanwhile is dropped.
	 */
	private boolean					m_actions_enabled			= true;
	/**
	 * Cleared while updatePanel writes cells, so the model's UPDATE events are not treated as user
	 * edits and written back to the owner.
	 */
	private boolean					m_table_events_enabled		= true;
	/**
	 * Cleared while processValueChangedEvent changes selection settings, so those changes do not
	 * re-enter the handler.
	 */
	private boolean					m_selection_events_enabled	= true;

	private JPopupMenu				m_class_table_popup_menu;
	private JMenuItem				m_mi_dialog;
	private JMenuItem				m_mi_append;
	private JMenuItem				m_mi_insert;
	private JMenuItem				m_mi_copy;
	private JMenuItem				m_mi_cut;
	private JMenuItem				m_mi_paste;
	private JMenuItem				m_mi_delete;
	private JMenuItem				m_mi_move_up;
	private JMenuItem				m_mi_move_one_up;
	private JMenuItem				m_mi_move_one_down;
	private JMenuItem				m_mi_move_down;
	private JMenuItem				m_mi_reverse;
	private JMenuItem				m_mi_change_to_absolute_name;
	private JMenuItem				m_mi_change_to_relative_name;

	/**
	 * Number of blank rows shown after the owner's adopted classes; the table row count is
	 * getAdoptedClassCount() plus this, and any row index at or above the owner count is a
	 * placeholder. Whenever a placeholder is turned into a real empty reference, this is
	 * decremented so the total row count stays the same.
	 */
	private int						m_empty_row_count			= 0;

	private ClassSelectionDialog	m_class_selection_dialog	= null;

	/**
	 * Holds the table and each button once created; the focus handlers use it to tell focus moves
	 * inside this group from moves in or out of it.
	 */
	private Set<JComponent>			m_controlled_components		= new HashSet<>();

	private Vector<FocusListener>	m_external_focus_listeners	= new Vector<>();

	public AdoptedClassTable(MainServiceProvider main_service_provider, Class owner)
	{
		m_main_services = main_service_provider;
		m_owner = owner;
		// One dialog is created per table and reused; loadAdoptedClasses prepares it and the popup
		// action and category lookup use it.
		m_class_selection_dialog = new ClassSelectionDialog(m_main_services, m_main_services.getMain().getMainWindow());

		init();
	}

	private void init()
	{
		m_class_table_model = new DefaultTableModel(s_class_table_column_names, 0)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return column != 1;
			}
		};
		// The table listens to its own model, so processTableChangedEvent checks both the source
		// and m_table_events_enabled before acting.
		m_class_table_model.addTableModelListener(this);
		m_class_table = new JTable(m_class_table_model);
		// Fixed column order keeps view column 0 equal to model column 0, which processActionEvent
		// relies on when it reads the name through the JTable.
		m_class_table.getTableHeader().setReorderingAllowed(false);
		m_class_table.addFocusListener(this);
		m_controlled_components.add(m_class_table);
		m_class_table_row_selection_model = m_class_table.getSelectionModel();
		m_class_table_row_selection_model.addListSelectionListener(this);
		m_class_table_column_model = m_class_table.getColumnModel();
		m_class_table_column_selection_model = m_class_table_column_model.getSelectionModel();
		// Column selection changes are watched as well, so they also reset column selection and
		// refresh the buttons.
		m_class_table_column_selection_model.addListSelectionListener(this);
		m_class_table.setEnabled(false);
		m_class_table.addMouseListener(this);
	}

	/**
	 * Builds the button panel once and returns the same instance on later calls. The buttons start
	 * disabled until updateButtons runs on a selection change, and updateButtons uses them
	 * directly, so this must be called before any row selection changes.
	 */
	public JPanel getButtonPanel()
	{
		if (m_button_panel == null)
		{
			m_button_panel = new JPanel();
			{
				// Because GridLayout has a nonzero row count, Swing derives the column count from
				// the component count, so all five buttons sit in one row.
				m_button_panel.setLayout(new GridLayout(1, 4));

				m_move_up_button = new JButton("<<");
				m_move_up_button.setToolTipText("Move selected rows to the top");
				m_move_up_button.setEnabled(false);
				m_move_up_button.addActionListener(this);
				m_move_up_button.addFocusListener(this);
				m_button_panel.add(m_move_up_button);
				m_controlled_components.add(m_move_up_button);

				m_move_one_up_button = new JButton("<");
				m_move_one_up_button.setToolTipText("Move selected row one up");
				m_move_one_up_button.setEnabled(false);
				m_move_one_up_button.addActionListener(this);
				m_move_one_up_button.addFocusListener(this);
				m_button_panel.add(m_move_one_up_button);
				m_controlled_components.add(m_move_one_up_button);

				m_move_one_down_button = new JButton(">");
				m_move_one_down_button.setToolTipText("Move selected rows one down");
				m_move_one_down_button.setEnabled(false);
				m_move_one_down_button.addActionListener(this);
				m_move_one_down_button.addFocusListener(this);
				m_button_panel.add(m_move_one_down_button);
				m_controlled_components.add(m_move_one_down_button);

				m_move_down_button = new JButton(">>");
				m_move_down_button.setToolTipText("Move selected rows to the bottom");
				m_move_down_button.setEnabled(false);
				m_move_down_button.addActionListener(this);
				m_move_down_button.addFocusListener(this);
				m_button_panel.add(m_move_down_button);
				m_controlled_components.add(m_move_down_button);

				m_reverse_button = new JButton("Reverse");
				m_reverse_button.setToolTipText("Reverse order of selected rows ");
				m_reverse_button.setEnabled(false);
				m_reverse_button.addActionListener(this);
				m_reverse_button.addFocusListener(this);
				m_button_panel.add(m_reverse_button);
				m_controlled_components.add(m_reverse_button);
			}
		}
		return m_button_panel;
	}

	public JTable getTable()
	{
		return m_class_table;
	}

	/**
	 * Stores the edit permission that the popup menu checks, then rebuilds the rows.
	 */
	public void updatePanel(boolean editable)
	{
		m_editable = editable;
		updatePanel();
	}

	/**
	 * Rewrites every row from the owner: data rows get the name and the category, and placeholder
	 * rows get nulls. For example, two adopted classes and one placeholder give three rows with
	 * row 2 empty. Without an owner the existing rows are kept. If the result is zero rows, one
	 * blank placeholder is added so there is always a row to right-click.
	 */
	private void updatePanel()
	{
		// Both flags are cleared first, because setRowCount and setValueAt below fire model events
		// and could otherwise start actions.
		m_actions_enabled = false;
		m_table_events_enabled = false;

		int class_count = 0;
		if (m_owner != null)
		{
			int data_class_count = getAdoptedClassCount();
			class_count = data_class_count + m_empty_row_count;
			m_class_table_model.setRowCount(class_count);
			for (int i = 0; i < class_count; i++)
			{
				if (i < data_class_count)
				{
					String name = getAdoptedClassName(i);
					String type = getAdoptedClassType(i);
					m_class_table_model.setValueAt(name, i, 0);
					m_class_table_model.setValueAt(type, i, 1);
				}
				else
				{
					m_class_table_model.setValueAt(null, i, 0);
					m_class_table_model.setValueAt(null, i, 1);
				}
			}
		}
		else
		{
			// With no owner, the rows are left as they are and only counted, so that the zero-row
			// case below still applies.
			class_count = m_class_table_model.getRowCount();
		}
		if (class_count == 0)
		{
			m_empty_row_count = 1;
			String[] row_data = new String[] {"", ""};
			m_class_table_model.addRow(row_data);
		}

		m_actions_enabled = true;
		m_table_events_enabled = true;
	}

	/**
	 * Has an empty body; nothing is written to the given class.
	 */
	public void saveAdoptedClasses(Class aim)
	{
	}

	/**
	 * Sets the owner and configures the selection dialog with the item types that may be adopted,
	 * chosen by the owner's item type. An unlisted type leaves allowed_names null, whereas one
	 * listed case passes an empty array. The rows are not refreshed here; updatePanel does that.
	 * With a null owner, the dialog is not prepared.
	 */
	public void loadAdoptedClasses(Class owner)
	{
		m_owner = owner;
		if (m_owner == null)
		{
			return;
		}

		int[] allowed_names = null;
		boolean allow_non_internal_names = true;

		// Define which class types can be adopted and whether non-internal names
		// can be used.
		switch (m_owner.getItemType())
		{
			case 66:
				allowed_names = new int[] {67, 68, 69};
				break;

			case 67:
				allowed_names = new int[] {67, 69};
				break;

			case 68:
				allowed_names = new int[] {67, 70, 69};
				break;

			case 69:
				allowed_names = new int[] {};
				break;

			case 70:
				allowed_names = new int[] {68};
				break;

			default:
				break;
		}

		m_class_selection_dialog.prepare("Select adopted class", m_owner, allowed_names, allow_non_internal_names);
	}

	/**
	 * Runs one action at a time: the flag blocks nested actions, a RuntimeException is passed to
	 * the main services instead of escaping into Swing, and the finally block re-enables actions
	 * even after a failure.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		if (!m_actions_enabled)
		{
			return;
		}
		m_actions_enabled = false;

		try
		{
			processActionEvent(actionEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, actionEvent);
		}
		finally
		{
			m_actions_enabled = true;
		}
	}

	/**
	 * Dispatches on the event source, so each move and reverse action is reachable from both its
	 * button and its menu item. Every recognised source ends in updatePanel to show the owner's
	 * new state; an unknown source returns without refreshing.
	 */
	private void processActionEvent(ActionEvent actionEvent)
	{
		Object source = actionEvent.getSource();
		if (source == m_mi_dialog)
		{
			int[] selected_rows = m_class_table.getSelectedRows();
			// The dialog is opened only for exactly one selected row, and only when getOption()
			// returns 1 is the chosen name written back to that row.
			if (selected_rows.length == 1)
			{
				int row = selected_rows[0];
				String name = (String)m_class_table.getValueAt(row, 0);
				NamedTypeReference ref = new NamedTypeReference(name);
				Object additional_arguments = null;
				int ref_min = 1;
				int ref_max = 0;
				m_class_selection_dialog.display(ref, m_editable);
				if (m_class_selection_dialog.getOption() == 1)
				{
					setAdoptedClassName(row, m_class_selection_dialog.getClassName());
				}
			}
		}
		else if (source == m_mi_append)
		{
			// Append only adds a placeholder row; the owner is unchanged until a name is typed
			// into it.
			m_empty_row_count++;
		}
		else if (source == m_mi_insert)
		{
			int selected_row = m_class_table.getSelectedRow();
			// On a data row, an empty reference is inserted at the selected index; on a
			// placeholder row, one more placeholder is added instead.
			if (selected_row < getAdoptedClassCount())
			{
				createAdoptedClass(selected_row);
			}
			else
			{
				m_empty_row_count++;
			}
		}
		else if (source == m_mi_copy || source == m_mi_cut || source == m_mi_paste)
		{
		}
		else if (source == m_mi_delete)
		{
			delete();
		}
		else if (source == m_mi_move_up || source == m_move_up_button)
		{
			moveUp();
		}
		else if (source == m_mi_move_one_up || source == m_move_one_up_button)
		{
			moveOneUp();
		}
		else if (source == m_mi_move_one_down || source == m_move_one_down_button)
		{
			moveOneDown();
		}
		else if (source == m_mi_move_down || source == m_move_down_button)
		{
			moveDown();
		}
		else if (source == m_mi_reverse || source == m_reverse_button)
		{
			reverse();
		}
		else if (source == m_mi_change_to_absolute_name)
		{
			// Asks the owner to switch the selected row's name to absolute (true) or relative
			// (false) form; the menu enables each item only when the name is in the other form.
			int selected_row = m_class_table.getSelectedRow();
			m_owner.changeAdoptedClassNameRepresentation(selected_row, true);
		}
		else if (source == m_mi_change_to_relative_name)
		{
			int selected_row = m_class_table.getSelectedRow();
			m_owner.changeAdoptedClassNameRepresentation(selected_row, false);
		}
		else
		{
			return;
		}

		updatePanel();
	}

	/**
	 * Walks the rows from the bottom up, so removing a row never shifts the index of a selected
	 * row not yet visited; for example, with rows 1 and 3 selected, row 3 is removed before row 1.
	 * Selected placeholders only lower the counter. The selection is cleared afterwards because
	 * the rows it named are gone.
	 */
	private void delete()
	{
		for (int i = m_class_table.getRowCount() - 1; i >= 0; i--)
		{
			if (m_class_table_row_selection_model.isSelectedIndex(i))
			{
				if (i < getAdoptedClassCount())
				{
					removeAdoptedClass(i);
				}
				else
				{
					m_empty_row_count--;
				}
			}
		}
		m_class_table_row_selection_model.clearSelection();
	}

	private void moveUp()
	{
		moveUpToIndex(0);
	}

	/**
	 * The target is one above the topmost selected row, clamped at 0; for example, with rows 2 and
	 * 4 selected, the target is 1 and the selection ends up as rows 1 and 2.
	 */
	private void moveOneUp()
	{
		int min_selected = m_class_table_row_selection_model.getMinSelectionIndex();
		if (min_selected > 0)
		{
			min_selected--;
		}

		moveUpToIndex(min_selected);
	}

	/**
	 * Mirrors moveOneUp: the target is one below the lowest selected row, clamped at the last row.
	 */
	private void moveOneDown()
	{
		int max_selected = m_class_table_row_selection_model.getMaxSelectionIndex();
		if (max_selected < m_class_table.getRowCount() - 1)
		{
			max_selected++;
		}

		moveDownToIndex(max_selected);
	}

	private void moveDown()
	{
		moveDownToIndex(m_class_table.getRowCount() - 1);
	}

	/**
	 * First turns placeholders up to the lowest selected row into real empty references, so every
	 * selected row has an owner index. The selected rows are then moved in ascending order, with
	 * the i-th one going to target+i, so the selection ends contiguous at the target. For example,
	 * rows 3 and 5 with target 0 go to 0 and 1, and the selection becomes 0 to 1.
	 */
	private void moveUpToIndex(int target_rowIndex)
	{
		// Ensure that move target is valid.
		int max_selected = m_class_table_row_selection_model.getMaxSelectionIndex();
		while (getAdoptedClassCount() - 1 < max_selected)
		{
			createAdoptedClass();
			m_empty_row_count--;
		}

		int[] selected_rows = m_class_table.getSelectedRows();
		int selection_count = selected_rows.length;
		for (int i = 0; i < selection_count; i++)
		{
			moveAdoptedClass(selected_rows[i], target_rowIndex + i);
		}
		m_class_table_row_selection_model.setSelectionInterval(target_rowIndex, target_rowIndex + (selection_count - 1));
	}

	/**
	 * Fills placeholders up to the target row, then moves the selected rows in descending order so
	 * the last selected row lands on the target and earlier ones stack above it. For example, rows
	 * 0 and 2 with target 4 move 2 to 4, then 0 to 3, and the selection becomes 3 to 4.
	 */
	private void moveDownToIndex(int target_rowIndex)
	{
		// Ensure that move target is valid.
		while (getAdoptedClassCount() - 1 < target_rowIndex)
		{
			createAdoptedClass();
			m_empty_row_count--;
		}

		int[] selected_rows = m_class_table.getSelectedRows();
		int selection_count = selected_rows.length;
		for (int i = selection_count - 1; i >= 0; i--)
		{
			moveAdoptedClass(selected_rows[i], target_rowIndex - (selection_count - 1) + i);
		}
		m_class_table_row_selection_model.setSelectionInterval(target_rowIndex - (selection_count - 1), target_rowIndex);
	}

	/**
	 * Fills placeholders up to the lowest selected row, then swaps the first selected row with the
	 * last, the second with the second to last, and so on until the indices meet. For example,
	 * selected rows 1, 2 and 5 swap 1 with 5 while 2 stays. The selection is left unchanged.
	 */
	private void reverse()
	{
		// Ensure that move target is valid.
		int max_selected = m_class_table_row_selection_model.getMaxSelectionIndex();
		while (getAdoptedClassCount() - 1 < max_selected)
		{
			createAdoptedClass();
			m_empty_row_count--;
		}

		int[] selected_rows = m_class_table.getSelectedRows();
		int selection_count = selected_rows.length;
		for (int i = 0, j = selection_count - 1 - i; i < j; i++, j--)
		{
			swapAdoptedClasses(selected_rows[i], selected_rows[j]);
		}
	}

	/**
	 * Clicks, presses and releases all check for the popup trigger, because Swing platforms differ
	 * on which of these mouse events reports isPopupTrigger.
	 */
	public void mouseClicked(MouseEvent mouseEvent)
	{
		try
		{
			processMouseClickedEvent(mouseEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, mouseEvent);
		}
	}

	private void processMouseClickedEvent(MouseEvent mouseEvent)
	{
		checkPopupMenu(mouseEvent);
	}

	public void mouseEntered(MouseEvent mouseEvent)
	{
	}

	public void mouseExited(MouseEvent mouseEvent)
	{
	}

	public void mousePressed(MouseEvent mouseEvent)
	{
		try
		{
			processMousePressedEvent(mouseEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, mouseEvent);
		}
	}

	private void processMousePressedEvent(MouseEvent mouseEvent)
	{
		checkPopupMenu(mouseEvent);
	}

	public void mouseReleased(MouseEvent mouseEvent)
	{
		try
		{
			processMouseReleasedEvent(mouseEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, mouseEvent);
		}
	}

	private void processMouseReleasedEvent(MouseEvent mouseEvent)
	{
		checkPopupMenu(mouseEvent);
	}

	/**
	 * Shows the popup only for trigger events on the table. It creates the menu on first use,
	 * refreshes the item states before each showing, and places the menu at the mouse position
	 * within the clicked component.
	 */
	private void checkPopupMenu(MouseEvent mouseEvent)
	{
		if (!mouseEvent.isPopupTrigger())
		{
			return;
		}

		JPopupMenu menu = null;
		if (mouseEvent.getSource() == m_class_table)
		{
			if (m_class_table_popup_menu == null)
			{
				m_class_table_popup_menu = createAdoptedClassTablePopupMenu();
			}
			menu = m_class_table_popup_menu;
			updateAdoptedClassTablePopupMenu();
		}

		if (menu != null)
		{
			menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
		}
	}

	/**
	 * When not editable, every item is disabled, and Paste is always disabled. With exactly one
	 * row selected, the owner's name for that row picks the name-form items: an absolute name
	 * disables "to absolute", another non-empty name disables "to relative", and a null or empty
	 * name disables both.
	 */
	private void updateAdoptedClassTablePopupMenu()
	{
		boolean dialog_mi_enabled = m_editable && m_class_table.getSelectedRowCount() == 1 && m_class_selection_dialog != null;
		boolean append_mi_enabled = m_editable;
		boolean insert_mi_enabled = m_editable && m_class_table.getSelectedRowCount() == 1;
		boolean copy_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean cut_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean paste_mi_enabled = m_editable && false;
		boolean delete_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean move_up_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean move_one_up_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean move_one_down_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean move_down_mi_enabled = m_editable && m_class_table.getSelectedRowCount() > 0;
		boolean change_names_mi_enabled = m_editable;
		boolean change_name_to_absolute_representation_mi_enabled = m_editable;
		if (m_class_table.getSelectedRowCount() == 1)
		{
			int selected_row = m_class_table_row_selection_model.getMinSelectionIndex();
			String name = m_owner.getReferredAdoptedClassName(selected_row);
			if (name != null && !name.isEmpty())
			{
				if (UtilityFunctions.isNamespaceQualifiedNameAbsolute(name))
				{
					change_name_to_absolute_representation_mi_enabled = false;
				}
				else
				{
					change_names_mi_enabled = false;
				}
			}
			else
			{
				change_name_to_absolute_representation_mi_enabled = false;
				change_names_mi_enabled = false;
			}
		}

		m_mi_dialog.setEnabled(dialog_mi_enabled);
		m_mi_append.setEnabled(append_mi_enabled);
		m_mi_insert.setEnabled(insert_mi_enabled);
		m_mi_copy.setEnabled(copy_mi_enabled);
		m_mi_cut.setEnabled(cut_mi_enabled);
		m_mi_paste.setEnabled(paste_mi_enabled);
		m_mi_delete.setEnabled(delete_mi_enabled);
		m_mi_change_to_absolute_name.setEnabled(change_name_to_absolute_representation_mi_enabled);
		m_mi_change_to_relative_name.setEnabled(change_names_mi_enabled);
	}

	/**
	 * Creates the menu items once and keeps them in fields, so processActionEvent can identify
	 * each one by reference and updateAdoptedClassTablePopupMenu can enable or disable it.
	 */
	private JPopupMenu createAdoptedClassTablePopupMenu()
	{
		JPopupMenu result = new JPopupMenu();
		{
			m_mi_dialog = new JMenuItem("Open class selection dialog");
			m_mi_dialog.addActionListener(this);
			result.add(m_mi_dialog);

			result.addSeparator();

			m_mi_append = new JMenuItem("Append");
			m_mi_append.addActionListener(this);
			result.add(m_mi_append);

			m_mi_insert = new JMenuItem("Insert");
			m_mi_insert.addActionListener(this);
			result.add(m_mi_insert);

			result.addSeparator();

			m_mi_copy = new JMenuItem("Copy");
			m_mi_copy.addActionListener(this);
			result.add(m_mi_copy);

			m_mi_cut = new JMenuItem("Cut");
			m_mi_cut.addActionListener(this);
			result.add(m_mi_cut);

			m_mi_paste = new JMenuItem("Paste");
			m_mi_paste.addActionListener(this);
			result.add(m_mi_paste);

			result.addSeparator();

			m_mi_delete = new JMenuItem("Delete");
			m_mi_delete.addActionListener(this);
			result.add(m_mi_delete);

			m_mi_change_to_absolute_name = new JMenuItem("Change to absolute qualified name");
			m_mi_change_to_absolute_name.addActionListener(this);
			result.add(m_mi_change_to_absolute_name);

			m_mi_change_to_relative_name = new JMenuItem("Change to relative qualified name");
			m_mi_change_to_relative_name.addActionListener(this);
			result.add(m_mi_change_to_relative_name);
		}
		return result;
	}

	/**
	 * Delegates to the owner, so m_owner must not be null when this is called.
	 */
	private int getAdoptedClassCount()
	{
		return m_owner.getAdoptedClassCount();
	}

	/**
	 * A null name becomes an empty string so the cell shows blank.
	 */
	private String getAdoptedClassName(int index)
	{
		String result = m_owner.getReferredAdoptedClassName(index);
		if (result == null)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Resolves the name through the owner. An item passing testItemProfileAnyOf(512L) is stored as
	 * a Class, a typedef is stored as a TypeDef, and anything else, including an unresolved name,
	 * is stored as a plain name reference. An existing index is replaced. Otherwise empty
	 * references pad the owner up to the index and the new reference is appended there, each step
	 * using up one placeholder. For example, with a count of 2 and index 4, two empty references
	 * are padded, one is appended, and the counter drops by 3.
	 */
	private void setAdoptedClassName(int index, String name)
	{
		NamedModelItem item = m_owner.getNamedModelItem(name);
		if (index < m_owner.getAdoptedClassCount())
		{
			if (item == null)
			{
				m_owner.changeAdoptedClassRef(index, name);
			}
			else if (item.testItemProfileAnyOf(512L))
			{
				m_owner.changeAdoptedClass(index, (Class)item);
			}
			else if (item.getItemType() == ModelItem.ITEM_TYPE_TYPEDEF)
			{
				m_owner.changeAdoptedClass(index, (TypeDef)item);
			}
			else
			{
				m_owner.changeAdoptedClassRef(index, name);
			}
		}
		else
		{
			while (index > m_owner.getAdoptedClassCount())
			{
				createAdoptedClass();
				m_empty_row_count--;
			}
			if (item == null)
			{
				m_owner.addAdoptedClassRef(name);
			}
			else if (item.testItemProfileAnyOf(512L))
			{
				m_owner.addAdoptedClassRef((Class)item);
			}
			else if (item.getItemType() == ModelItem.ITEM_TYPE_TYPEDEF)
			{
				m_owner.addAdoptedClassRef((TypeDef)item);
			}
			else
			{
				m_owner.addAdoptedClassRef(name);
			}
			m_empty_row_count--;
		}
	}

	/**
	 * Looks up the item for the row's name and asks the dialog for its category text; a null
	 * result is shown as an empty string.
	 */
	private String getAdoptedClassType(int index)
	{
		String referred_class_name = m_owner.getReferredAdoptedClassName(index);
		NamedModelItem item = m_owner.getNamedModelItem(referred_class_name);
		String result = m_class_selection_dialog.determineClassCategory(item);
		if (result == null)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Inserts an empty name reference at the given owner index.
	 */
	private void createAdoptedClass(int target_index)
	{
		m_owner.insertAdoptedClassRef(target_index, "");
	}

	private void createAdoptedClass()
	{
		m_owner.addAdoptedClassRef("");
	}

	private void removeAdoptedClass(int row)
	{
		m_owner.removeAdoptedClassRef(row);
	}

	private void moveAdoptedClass(int old_row, int new_row)
	{
		m_owner.moveAdoptedClassRef(old_row, new_row);
	}

	private void swapAdoptedClasses(int index1, int index2)
	{
		m_owner.swapAdoptedClassRef(index1, index2);
	}

	public void tableChanged(TableModelEvent tableModelEvent)
	{
		try
		{
			processTableChangedEvent(tableModelEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, tableModelEvent);
		}
	}

	/**
	 * Acts only on UPDATE events from this model while table events are enabled, which excludes
	 * the writes made by updatePanel. A non-empty value typed into a placeholder row first creates
	 * real references up to that row. For example, with 2 data rows and 1 placeholder, typing into
	 * row 2 adds one reference and lowers the counter from 1 to 0. Then the name is stored and the
	 * rows are rebuilt, so the category cell shows the result of resolving the name.
	 */
	private void processTableChangedEvent(TableModelEvent tableModelEvent)
	{
		if (!m_table_events_enabled)
		{
			return;
		}
		if (tableModelEvent.getSource() != m_class_table_model)
		{
			return;
		}

		int column = tableModelEvent.getColumn();
		int row = tableModelEvent.getFirstRow();
		int row2 = tableModelEvent.getLastRow();
		if (tableModelEvent.getType() == TableModelEvent.UPDATE)
		{
			String value = m_class_table_model.getValueAt(row, column).toString().trim();
			if (column != 2 && !value.isEmpty())
			{
				while (getAdoptedClassCount() <= row)
				{
					createAdoptedClass();
					m_empty_row_count--;
				}
			}

			switch (column)
			{
				case 0:
					// . class name.
					setAdoptedClassName(row, value);
					break;

				case 1:
					// . class type is read-only.
					break;

				case 2:
					break;

				default:
					break;
			}

			updatePanel();
		}
	}

	public void valueChanged(ListSelectionEvent listSelectionEvent)
	{
		try
		{
			processValueChangedEvent(listSelectionEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, listSelectionEvent);
		}
	}

	/**
	 * Ignores events still in progress during a drag. For both row and column selection changes,
	 * column selection is turned off and the selection colours are reset with selection events
	 * blocked, then the button states are recomputed.
	 */
	private void processValueChangedEvent(ListSelectionEvent listSelectionEvent)
	{
		if (listSelectionEvent.getValueIsAdjusting())
		{
			return;
		}
		if (!m_selection_events_enabled)
		{
			return;
		}

		if (listSelectionEvent.getSource() == m_class_table_row_selection_model)
		{
			if (m_class_table.getColumnSelectionAllowed())
			{
				m_selection_events_enabled = false;
				m_class_table.setColumnSelectionAllowed(false);
				m_class_table.setSelectionBackground(m_default_selection_background);
				m_class_table.setSelectionForeground(m_default_selection_foreground);
				m_selection_events_enabled = true;
			}
			updateButtons();
		}
		else if (listSelectionEvent.getSource() == m_class_table_column_selection_model)
		{
			if (m_class_table.getColumnSelectionAllowed())
			{
				m_selection_events_enabled = false;
				m_class_table.setColumnSelectionAllowed(false);
				m_class_table.setSelectionBackground(m_default_selection_background);
				m_class_table.setSelectionForeground(m_default_selection_foreground);
				m_selection_events_enabled = true;
			}
			updateButtons();
		}
	}

	/**
	 * Counts the places where consecutive rows change between selected and unselected, and records
	 * in last_state whether the bottom row is selected. Move up is enabled unless the selection is
	 * empty, covers every row, or is one block starting at row 0; move down is the mirror case.
	 * Reverse needs at least two selected rows in one contiguous block. For example, with rows 0
	 * and 1 of 4 selected there is one change and the bottom row is unselected, so move up is off
	 * and move down is on.
	 */
	private void updateButtons()
	{
		int namespace_width_seg = 0;
		boolean last_state = false, last_last_state = false;
		int rowCount = m_class_table.getRowCount();
		for (int row = 0; row < rowCount; row++)
		{
			last_last_state = last_state;
			last_state = m_class_table_row_selection_model.isSelectedIndex(row);
			if (row != 0)
			{
				if (last_last_state != last_state)
				{
					namespace_width_seg++;
				}
			}
		}

		boolean move_up_enabled = namespace_width_seg > 1 || (namespace_width_seg == 1 && last_state);
		boolean move_one_up_enabled = namespace_width_seg > 1 || (namespace_width_seg == 1 && last_state);
		boolean move_one_down_enabled = namespace_width_seg > 1 || (namespace_width_seg == 1 && !last_state);
		boolean move_down_enabled = namespace_width_seg > 1 || (namespace_width_seg == 1 && !last_state);
		boolean reverse_enabled = m_class_table.getSelectedRowCount() > 1 && (namespace_width_seg < 2 || (namespace_width_seg == 2 && !last_state));

		m_move_up_button.setEnabled(move_up_enabled);
		m_move_one_up_button.setEnabled(move_one_up_enabled);
		m_move_one_down_button.setEnabled(move_one_down_enabled);
		m_move_down_button.setEnabled(move_down_enabled);
		m_reverse_button.setEnabled(reverse_enabled);
	}

	/**
	 * Registered listeners receive events whose source is the table, whichever of the controlled
	 * components actually changed focus.
	 */
	public void addFocusListener(FocusListener focusListener)
	{
		m_external_focus_listeners.add(focusListener);
	}

	public void focusGained(FocusEvent focusEvent)
	{
		try
		{
			processFocusGainedEvent(focusEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, focusEvent);
		}
	}

	/**
	 * Ignores sources outside the group and focus coming from another member of the group, so
	 * external listeners get one gain when focus enters the table or its buttons. A null opposite
	 * component is not in the set, so that event is forwarded.
	 */
	private void processFocusGainedEvent(FocusEvent focusEvent)
	{
		if (!m_controlled_components.contains(focusEvent.getSource()))
		{
			return;
		}
		if (m_controlled_components.contains(focusEvent.getOppositeComponent()))
		{
			return;
		}
		notifyExternalFocusListeners(
			new FocusEvent(m_class_table, FocusEvent.FOCUS_GAINED, focusEvent.isTemporary(), focusEvent.getOppositeComponent()));
	}

	public void focusLost(FocusEvent focusEvent)
	{
		try
		{
			processFocusLostEvent(focusEvent);
		}
		catch (RuntimeException r)
		{
			m_main_services.processUnhandledException(r, focusEvent);
		}
	}

	/**
	 * Mirrors the gained case: a loss is forwarded only when focus leaves the whole group of table
	 * and buttons.
	 */
	private void processFocusLostEvent(FocusEvent focusEvent)
	{
		if (!m_controlled_components.contains(focusEvent.getSource()))
		{
			return;
		}
		if (m_controlled_components.contains(focusEvent.getOppositeComponent()))
		{
			return;
		}
		notifyExternalFocusListeners(
			new FocusEvent(m_class_table, FocusEvent.FOCUS_LOST, focusEvent.isTemporary(), focusEvent.getOppositeComponent()));
	}

	/**
	 * Calls focusLost or focusGained on each listener according to the event ID.
	 */
	private void notifyExternalFocusListeners(FocusEvent focusEvent)
	{
		Iterator<FocusListener> i = m_external_focus_listeners.iterator();
		while (i.hasNext())
		{
			if (focusEvent.getID() == FocusEvent.FOCUS_LOST)
			{
				i.next().focusLost(focusEvent);
			}
			else if (focusEvent.getID() == FocusEvent.FOCUS_GAINED)
			{
				i.next().focusGained(focusEvent);
			}
		}
	}
}
