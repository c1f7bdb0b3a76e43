/*
 * Shows the enumeration values of an EnumerationType as an editable four-column Swing table with a
 * row of move buttons and a right-click menu. The shown values come from a private working copy:
 * loadEnumerationValues copies values into it, saveEnumerationValues copies them back, and every
 * edit, delete, move or reverse changes the working copy first. After each change, updatePanel
 * rebuilds every table row from the copy, plus a number of trailing blank rows that exist only in
 * the table. Guard flags stop the rebuild and the code's own selection changes from re-entering
 * the event handlers. Focus changes among the table and buttons are merged into single gained/lost
 * events for outside listeners. getButtonPanel creates the buttons that updateButtons and
 * highlightValidationError switch on and off, so it has to run before selection events or error
 * highlighting reach them.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.ValidationError;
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

/**
 * One instance listens to every component it builds: the table model, both selection models, the
 * table's mouse and focus events, the buttons and the popup menu items. Handlers tell their
 * sources apart by identity.
 */
public class EnumerationValueTable implements ActionListener, FocusListener, ListSelectionListener,
		MouseListener, TableModelListener {

	/**
	 * The order of these headers fixes the column indices used throughout: 0 literal, 1 specified
	 * value, 2 read-only effective value, 3 documentation.
	 */
	private static final String[] s_enum_value_table_column_names =
		{
			"Literal",
			"Spec. value",
			"Eff. value",
			"Documentation" };

	private MainServiceProvider m_main_services;

	private JTable m_enum_value_table;
	private DefaultTableModel m_enum_value_table_model;
	private ListSelectionModel m_enum_value_table_row_selection_model;
	private TableColumnModel m_enum_value_table_column_model;
	private ListSelectionModel m_enum_value_table_column_selection_model;

	private JPanel m_button_panel;
	private JButton m_move_up_button, m_move_one_up_button, m_move_one_down_button, m_move_down_button,
			m_reverse_button;

	private Color m_default_selection_background;
	private Color m_default_selection_foreground;

	/**
	 * Set only through updatePanel(boolean); it decides which popup menu items are enabled.
	 */
	private boolean m_editable = false;

	/**
	 * Working copy that every table row is rendered from; row i for i below
	 * getEnumerationValueCount() is value i.
	 */
	private EnumerationType m_tmp_enum_type;

	/**
	 * Cleared while an action runs or while updatePanel rebuilds rows, so nested action events are
	 * dropped.
	 */
	private boolean m_actions_enabled = true;
	/**
	 * Cleared while updatePanel writes cells, so its own setValueAt calls are not read back as
	 * user edits.
	 */
	private boolean m_table_events_enabled = true;
	/**
	 * Cleared while the code itself changes selection or column-selection mode, so the resulting
	 * selection events neither reset the highlight nor recompute buttons.
	 */
	private boolean m_selection_events_enabled = true;

	private JPopupMenu m_enum_value_table_popup_menu;

	private JMenuItem m_mi_append, m_mi_insert, m_mi_copy, m_mi_cut, m_mi_paste, m_mi_delete, m_mi_move_up,
			m_mi_move_one_up, m_mi_move_one_down, m_mi_move_down, m_mi_reverse;

	/**
	 * Count of blank rows shown after the real values. They live only in the table model and are
	 * decremented each time one is turned into a real value by typing or moving.
	 */
	private int m_empty_row_count = 0;

	/**
	 * Focus passing between two members of this set stays internal and is not reported to outside
	 * listeners.
	 */
	private Set<JComponent> m_controlled_components = new HashSet<>();
	private Vector<FocusListener> m_external_focus_listeners = new Vector<FocusListener>();

	public EnumerationValueTable( MainServiceProvider mainServices ) {
		m_main_services = mainServices;
		m_tmp_enum_type = new EnumerationType();
		init();
	}

	private void init() {
		// init enumeration value table
		m_enum_value_table_model = new DefaultTableModel( s_enum_value_table_column_names, 0 ) {
			@Override
			public boolean isCellEditable( int row_index, int column_index ) {
				if ( column_index == 2 ) {
					// not allowed to edit effective values
					return false;
				}
				return true;
			}
		};
		m_enum_value_table_model.addTableModelListener( this );
		m_enum_value_table = new JTable( m_enum_value_table_model );
		m_enum_value_table.getTableHeader().setReorderingAllowed( false );
		m_enum_value_table.addFocusListener( this );
		m_controlled_components.add( m_enum_value_table );
		// Both the row and the column selection models are watched, so a user click in either one
		// ends a validation-error cell highlight.
		m_enum_value_table_row_selection_model = m_enum_value_table.getSelectionModel();
		m_enum_value_table_row_selection_model.addListSelectionListener( this );
		m_enum_value_table_column_model = m_enum_value_table.getColumnModel();
		m_enum_value_table_column_selection_model = m_enum_value_table_column_model.getSelectionModel();
		m_enum_value_table_column_selection_model.addListSelectionListener( this );
		// The table starts disabled and this class never enables it; that is left to whoever holds
		// getTable().
		m_enum_value_table.setEnabled( false );
		m_enum_value_table.addMouseListener( this );
	}

	/**
	 * Builds the button panel on its first call and returns the same panel afterwards. Every
	 * button starts disabled until updateButtons sees a selection. With a nonzero row count
	 * GridLayout ignores the column count, so all five buttons share one row.
	 */
	public JPanel getButtonPanel() {
		if ( m_button_panel == null ) {
			// init button panel
			m_button_panel = new JPanel();
			m_button_panel.setLayout( new GridLayout( 1, 4 ) );
			// init move up button
			m_move_up_button = new JButton( "<<" );
			m_move_up_button.setToolTipText( "Move selected rows to the top" );
			m_move_up_button.setEnabled( false );
			m_move_up_button.addActionListener( this );
			m_move_up_button.addFocusListener( this );
			m_button_panel.add( m_move_up_button );
			// Registering each button as a controlled component means moving focus from the table
			// to a button is not reported outside.
			m_controlled_components.add( m_move_up_button );
			// init move one up button
			m_move_one_up_button = new JButton( "<" );
			m_move_one_up_button.setToolTipText( "Move selected row one up" );
			m_move_one_up_button.setEnabled( false );
			m_move_one_up_button.addActionListener( this );
			m_move_one_up_button.addFocusListener( this );
			m_button_panel.add( m_move_one_up_button );
			m_controlled_components.add( m_move_one_up_button );
			// init move one down button
			m_move_one_down_button = new JButton( ">" );
			m_move_one_down_button.setToolTipText( "Move selected rows one down" );
			m_move_one_down_button.setEnabled( false );
			m_move_one_down_button.addActionListener( this );
			m_move_one_down_button.addFocusListener( this );
			m_button_panel.add( m_move_one_down_button );
			m_controlled_components.add( m_move_one_down_button );
			// init move down button
			m_move_down_button = new JButton( ">>" );
			m_move_down_button.setToolTipText( "Move selected rows to the bottom" );
			m_move_down_button.setEnabled( false );
			m_move_down_button.addActionListener( this );
			m_move_down_button.addFocusListener( this );
			m_button_panel.add( m_move_down_button );
			m_controlled_components.add( m_move_down_button );
			// init reverse button
			m_reverse_button = new JButton( "Reverse" );
			m_reverse_button.setToolTipText( "Reverse order of selected rows " );
			m_reverse_button.setEnabled( false );
			m_reverse_button.addActionListener( this );
			m_reverse_button.addFocusListener( this );
			m_button_panel.add( m_reverse_button );
			m_controlled_components.add( m_reverse_button );
		}
		return m_button_panel;
	}

	public JTable getTable() {
		return m_enum_value_table;
	}

	/**
	 * Stores the edit permission and re-renders; call this after loadEnumerationValues, because
	 * loading does not refresh the table.
	 */
	public void updatePanel( boolean editable ) {
		m_editable = editable;
		updatePanel();
	}

	@SuppressWarnings("boxing")
	private void updatePanel() {
		// disable actions of table and its model
		m_actions_enabled = false;
		m_table_events_enabled = false;
		// get number of enumeration values
		int row_count = 0;
		if ( m_tmp_enum_type != null ) {
			row_count = m_tmp_enum_type.getEnumerationValueCount();
			// append empty rows
			row_count += m_empty_row_count;
			// setRowCount keeps the contents of rows it retains, which is why trailing rows are
			// cleared below instead of relying on a fresh model.
			m_enum_value_table_model.setRowCount( row_count );
			for ( int row_index = 0; row_index < row_count; ++row_index ) {
				// loop rows
				if ( row_index < row_count - m_empty_row_count ) {
					// non empty row
					String literal = m_tmp_enum_type.getEnumerationLiteral( row_index );
					String spec_value = m_tmp_enum_type
							.getSpecifiedEnumerationValueRepresentation( row_index );
					if ( spec_value == null ) {
						spec_value = "";
					}
					Integer eff_value = m_tmp_enum_type.getEffectiveEnumerationValue( row_index );
					String eff_value_txt = ( eff_value == null ) ? "" : "" + eff_value;
					String doc = m_tmp_enum_type.getEnumerationLiteralDocumentation( row_index );
					m_enum_value_table_model.setValueAt( literal, row_index, 0 );
					m_enum_value_table_model.setValueAt( spec_value, row_index, 1 );
					// A value with an empty literal shows no effective value, even when the
					// working copy reports one.
					if ( literal.isEmpty() ) {
						eff_value_txt = "";
					}
					m_enum_value_table_model.setValueAt( eff_value_txt, row_index, 2 );
					m_enum_value_table_model.setValueAt( doc, row_index, 3 );
				}
				else {
					// clear rows
					m_enum_value_table_model.setValueAt( null, row_index, 0 );
					m_enum_value_table_model.setValueAt( null, row_index, 1 );
					m_enum_value_table_model.setValueAt( null, row_index, 2 );
					m_enum_value_table_model.setValueAt( null, row_index, 3 );
				}
			}
		}
		else {
			// With no working copy the current row count is kept as it is.
			row_count = m_enum_value_table_model.getRowCount();
		}
		// When nothing would be shown, one blank row is added and counted as an empty row, so the
		// user always has a cell to type into. The addRow happens while table events are still
		// off.
		if ( row_count == 0 ) {
			// hack to ensure that there is at least one editable row
			m_empty_row_count = 1;
			String[] text_row_entry = new String[] { "", "", "", "" };
			m_enum_value_table_model.addRow( text_row_entry );
		}
		// reactivate actions of table and its model
		m_actions_enabled = true;
		m_table_events_enabled = true;
	}

	/**
	 * Copies the working copy back into the given type; a null argument does nothing.
	 */
	public void saveEnumerationValues( EnumerationType enum_type ) {
		// save enumeration type
		if ( enum_type != null ) {
			// replicate contents of temporary enumeration type
			enum_type.syncBackReplicatedEnumerationValuesFrom( m_tmp_enum_type );
		}
	}

	/**
	 * Copies the given type's values into the working copy; a null argument leaves the copy
	 * unchanged.
	 */
	public void loadEnumerationValues( EnumerationType enum_type ) {
		// load enumeration type
		if ( enum_type != null ) {
			// replicate external enumeration type
			enum_type.replicateEnumerationValuesTo( m_tmp_enum_type );
		}
	}

	/**
	 * Clears the working copy's validation state by calling resetValidationState(true).
	 */
	public void detachFromAllModelItems() {
		if ( m_tmp_enum_type == null ) {
			return;
		}
		// detach
		m_tmp_enum_type.resetValidationState( true );
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		if ( !m_actions_enabled ) {
			return;
		}
		m_actions_enabled = false;
		try {
			processActionEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
		finally {
			m_actions_enabled = true;
		}
	}

	/**
	 * Picks the operation by comparing the event source with each menu item and button. An unknown
	 * source returns without rebuilding. Every recognized source, including the unsupported copy,
	 * cut and paste items, ends in a full updatePanel.
	 */
	private void processActionEvent( ActionEvent e ) {
		// actions
		if ( e.getSource() == m_mi_append ) {
			// Append only adds a blank row; it becomes a real value once text is typed into it.
			++m_empty_row_count;
		}
		else if ( e.getSource() == m_mi_insert ) {
			// Insert is enabled only with exactly one selected row. On a real value, a new value
			// is created at that index; on a blank row, one more blank row is added instead.
			int selected_row_index = m_enum_value_table.getSelectedRow();
			if ( selected_row_index < m_tmp_enum_type.getEnumerationValueCount() ) {
				m_tmp_enum_type.createEnumerationValue( selected_row_index );
			}
			else {
				++m_empty_row_count;
			}
		}
		else if ( ( e.getSource() == m_mi_copy ) || ( e.getSource() == m_mi_cut )
				|| ( e.getSource() == m_mi_paste ) ) {
			// not supported so far
		}
		else if ( e.getSource() == m_mi_delete ) {
			delete();
		}
		else if ( ( e.getSource() == m_mi_move_up ) || ( e.getSource() == m_move_up_button ) ) {
			moveUp();
		}
		else if ( ( e.getSource() == m_mi_move_one_up ) || ( e.getSource() == m_move_one_up_button ) ) {
			moveOneUp();
		}
		else if ( ( e.getSource() == m_mi_move_one_down ) || ( e.getSource() == m_move_one_down_button ) ) {
			moveOneDown();
		}
		else if ( ( e.getSource() == m_mi_move_down ) || ( e.getSource() == m_move_down_button ) ) {
			moveDown();
		}
		else if ( ( e.getSource() == m_mi_reverse ) || ( e.getSource() == m_reverse_button ) ) {
			reverse();
		}
		else {
			return;
		}
		// update enumeration values table after table model changes
		updatePanel();
	}

	/**
	 * Walks rows from the bottom up, so removing a value does not shift the indices of selected
	 * rows not yet visited. With rows 1 and 3 selected, row 3 is removed first and row 1 keeps its
	 * index.
	 */
	private void delete() {
		for ( int row_index = m_enum_value_table.getRowCount() - 1; row_index >= 0; --row_index ) {
			if ( m_enum_value_table_row_selection_model.isSelectedIndex( row_index ) ) {
				// Indices at or past the value count are blank rows, which are dropped just by
				// lowering the count.
				if ( row_index < m_tmp_enum_type.getEnumerationValueCount() ) {
					// we have non empty row
					m_tmp_enum_type.removeEnumerationValue( row_index );
				}
				else {
					--m_empty_row_count;
				}
			}
		}
		// clear selection
		m_enum_value_table_row_selection_model.clearSelection();
	}

	private void moveUp() {
		moveUpToIndex( 0 );
	}

	/**
	 * Targets one row above the topmost selected row, clamped at 0. With selection {2,4},
	 * moveUpToIndex(1) packs the block into rows 1 and 2.
	 */
	private void moveOneUp() {
		int move_up_target_index = m_enum_value_table_row_selection_model.getMinSelectionIndex();
		if ( move_up_target_index > 0 ) {
			--move_up_target_index;
		}
		moveUpToIndex( move_up_target_index );
	}

	/**
	 * Targets one row below the bottommost selected row, clamped at the last table row, which may
	 * be a blank row.
	 */
	private void moveOneDown() {
		int move_down_target_index = m_enum_value_table_row_selection_model.getMaxSelectionIndex();
		if ( move_down_target_index < m_enum_value_table.getRowCount() - 1 ) {
			++move_down_target_index;
		}
		moveDownToIndex( move_down_target_index );
	}

	/**
	 * Target is the last table row, counting trailing blank rows.
	 */
	private void moveDown() {
		moveDownToIndex( m_enum_value_table.getRowCount() - 1 );
	}

	/**
	 * Packs the selected rows into a contiguous block starting at target_index. Any selected blank
	 * rows are first turned into real values so they can be moved. For example, with 3 values and
	 * row 4 selected, two values are created and the empty count drops by 2.
	 */
	private void moveUpToIndex( int target_index ) {
		// find out, where to move
		int temp = m_enum_value_table_row_selection_model.getMaxSelectionIndex();
		// check text rows
		while ( m_tmp_enum_type.getEnumerationValueCount() - 1 < temp ) {
			m_tmp_enum_type.createEnumerationValue();
			--m_empty_row_count;
		}
		// store selected row indices and row count
		int[] selected_row_indices = m_enum_value_table.getSelectedRows();
		int selected_row_count = selected_row_indices.length;
		// move up
		for ( int row_index = 0; row_index < selected_row_count; ++row_index ) {
			m_tmp_enum_type.moveEnumerationValue( selected_row_indices[row_index], target_index
					+ row_index );
		}
		// update selection
		m_enum_value_table_row_selection_model.setSelectionInterval( target_index, target_index
				+ ( selected_row_count - 1 ) );
	}

	/**
	 * Mirror of moveUpToIndex, packing the block so it ends at target_index. Values are created up
	 * to the target rather than to the selection, because the target may itself be a blank row.
	 */
	private void moveDownToIndex( int target_index ) {
		// append text rows
		while ( m_tmp_enum_type.getEnumerationValueCount() - 1 < target_index ) {
			m_tmp_enum_type.createEnumerationValue();
			--m_empty_row_count;
		}
		// store selected row indices and row count
		int[] selected_row_indices = m_enum_value_table.getSelectedRows();
		int selected_row_count = selected_row_indices.length;
		// move down
		for ( int row_index = selected_row_count - 1; row_index >= 0; --row_index ) {
			m_tmp_enum_type.moveEnumerationValue( selected_row_indices[row_index],
					target_index - ( selected_row_count - 1 ) + row_index );
		}
		// update selection
		m_enum_value_table_row_selection_model.setSelectionInterval( target_index
				- ( selected_row_count - 1 ), target_index );
	}

	/**
	 * Reverses the order of the selected rows in place, turning selected blank rows into values
	 * first. The selection is not changed, because the reversed rows keep the same indices.
	 */
	private void reverse() {
		// find out, where to move
		int temp = m_enum_value_table_row_selection_model.getMaxSelectionIndex();
		// check text rows
		while ( m_tmp_enum_type.getEnumerationValueCount() - 1 < temp ) {
			m_tmp_enum_type.createEnumerationValue();
			--m_empty_row_count;
		}
		// store selected row indices and row count
		int[] selected_row_indices = m_enum_value_table.getSelectedRows();
		int selected_row_count = selected_row_indices.length;
		// reverse
		// swap
		for ( int index = 0; index < ( selected_row_count - 1 - index ); ++index ) {
			m_tmp_enum_type.swapEnumerationValue( selected_row_indices[index],
					selected_row_indices[( selected_row_count - 1 ) - index] );
		}
	}

	/**
	 * Click, press and release all check for the popup trigger, since platforms differ in which
	 * mouse event reports it.
	 */
	@Override
	public void mouseClicked( MouseEvent e ) {
		try {
			processMouseClickedEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	private void processMouseClickedEvent( MouseEvent e ) {
		checkPopupMenu( e );
	}

	@Override
	public void mouseEntered( MouseEvent e ) {
		// ignore
	}

	@Override
	public void mouseExited( MouseEvent e ) {
		// ignore
	}

	@Override
	public void mousePressed( MouseEvent e ) {
		try {
			processMousePressedEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	private void processMousePressedEvent( MouseEvent e ) {
		checkPopupMenu( e );
	}

	@Override
	public void mouseReleased( MouseEvent e ) {
		try {
			processMouseReleasedEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	private void processMouseReleasedEvent( MouseEvent e ) {
		checkPopupMenu( e );
	}

	/**
	 * Shows the popup only for the table. The menu is built on first use, and its enable states
	 * are refreshed before every showing from the current selection and m_editable.
	 */
	private void checkPopupMenu( MouseEvent e ) {
		if ( !e.isPopupTrigger() ) {
			return;
		}
		// show popup menu
		JPopupMenu popup_menu = null;
		if ( e.getSource() == m_enum_value_table ) {
			if ( m_enum_value_table_popup_menu == null ) {
				m_enum_value_table_popup_menu = createEnumValueTablePopupMenu();
			}
			popup_menu = m_enum_value_table_popup_menu;
			updateEnumValueTablePopupMenu();
		}
		if ( popup_menu != null ) {
			popup_menu.show( e.getComponent(), e.getX(), e.getY() );
		}
	}

	/**
	 * Menu items depend on m_editable and on the selected row count: insert needs exactly one
	 * selected row, and copy, cut and delete need at least one.
	 */
	private void updateEnumValueTablePopupMenu() {
		// build decision flags
		boolean append_enabled = m_editable;
		boolean insert_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() == 1 );
		boolean copy_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		boolean cut_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		boolean paste_enabled = m_editable && ( m_editable ) && false; // FIXME add clipboard
		boolean delete_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		// in the moment we don't need all these flags
		@SuppressWarnings("unused")
		boolean move_up_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		@SuppressWarnings("unused")
		boolean move_one_up_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		@SuppressWarnings("unused")
		boolean move_one_down_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		@SuppressWarnings("unused")
		boolean move_down_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		@SuppressWarnings("unused")
		boolean reverse_enabled = m_editable && ( m_enum_value_table.getSelectedRowCount() > 0 );
		// enable/ disable menu items accordingly
		m_mi_append.setEnabled( append_enabled );
		m_mi_insert.setEnabled( insert_enabled );
		m_mi_copy.setEnabled( copy_enabled );
		m_mi_cut.setEnabled( cut_enabled );
		m_mi_paste.setEnabled( paste_enabled );
		m_mi_delete.setEnabled( delete_enabled );
	}

	/**
	 * The menu items are created here, so the m_mi_ fields stay null until the first popup. Until
	 * then, processActionEvent's identity checks against them cannot match.
	 */
	private JPopupMenu createEnumValueTablePopupMenu() {
		JPopupMenu popup_menu = new JPopupMenu();
		m_mi_append = new JMenuItem( "Append" );
		m_mi_append.addActionListener( this );
		popup_menu.add( m_mi_append );
		m_mi_insert = new JMenuItem( "Insert" );
		m_mi_insert.addActionListener( this );
		popup_menu.add( m_mi_insert );
		popup_menu.addSeparator();
		m_mi_copy = new JMenuItem( "Copy" );
		m_mi_copy.addActionListener( this );
		popup_menu.add( m_mi_copy );
		m_mi_cut = new JMenuItem( "Cut" );
		m_mi_cut.addActionListener( this );
		popup_menu.add( m_mi_cut );
		m_mi_paste = new JMenuItem( "Paste" );
		m_mi_paste.addActionListener( this );
		popup_menu.add( m_mi_paste );
		popup_menu.addSeparator();
		m_mi_delete = new JMenuItem( "Delete" );
		m_mi_delete.addActionListener( this );
		popup_menu.add( m_mi_delete );
		return popup_menu;
	}

	@Override
	public void tableChanged( TableModelEvent e ) {
		try {
			processTableChangedEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	/**
	 * Transfers a user cell edit into the working copy, then re-renders. Only UPDATE events are
	 * used, and only for the first changed row and the reported column.
	 */
	private void processTableChangedEvent( TableModelEvent e ) {
		if ( !m_table_events_enabled ) {
			return;
		}
		// check source
		if ( e.getSource() != m_enum_value_table_model ) {
			return;
		}
		int column_index = e.getColumn();
		int first_row_index = e.getFirstRow();
		if ( e.getType() == TableModelEvent.UPDATE ) {
			// we want to process UPDATE events only
			// transfer only the changed value of the first changed row into model
			int index = first_row_index;
			// Trimming means whitespace-only input counts as empty.
			String text = m_enum_value_table_model.getValueAt( index, column_index ).toString()
					.trim();
			// Non-empty text typed into a blank row turns every blank row up to it into a value.
			// With 3 values and 2 blank rows, typing into row 4 creates values 3 and 4 and sets
			// the empty count to 0.
			if ( ( column_index != 2 ) && ( !text.isEmpty() ) ) {
				// we have non empty row
				while ( m_tmp_enum_type.getEnumerationValueCount() <= index ) {
					// append enumeration value
					m_tmp_enum_type.createEnumerationValue();
					--m_empty_row_count;
				}
			}
			// Rows still past the value count, and column 2, map to -1, so nothing is stored. This
			// is the case for empty text typed into a blank row.
			switch ( ( index < m_tmp_enum_type.getEnumerationValueCount() ) ? column_index : -1 ) {
			case 0:
				m_tmp_enum_type.setEnumerationLiteral( index, text );
				break;
			case 1:
				m_tmp_enum_type.setEnumerationValue( index, text );
				break;
			case 3:
				m_tmp_enum_type.setEnumerationLiteralDocumentation( index, text );
				break;
			default:
				break;
			}
			// Re-rendering makes column 2 show the effective values the working copy now reports
			// and resets any rejected text.
			updatePanel();
		}
	}

	@Override
	public void valueChanged( ListSelectionEvent e ) {
		try {
			processValueChangedEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	/**
	 * Ignores intermediate drag events. On a real row or column selection change, it first leaves
	 * the validation-error highlight mode and then recomputes the buttons. Column selection is
	 * turned on only by highlightValidationError, which stores the default colors beforehand, so
	 * they are set when restored here.
	 */
	private void processValueChangedEvent( ListSelectionEvent e ) {
		if ( e.getValueIsAdjusting() ) {
			return;
		}
		if ( !m_selection_events_enabled ) {
			// ignore selection events
			return;
		}
		if ( e.getSource() == m_enum_value_table_row_selection_model ) {
			// row selection changed
			if ( m_enum_value_table.getColumnSelectionAllowed() ) {
				// deactivate column selection
				m_selection_events_enabled = false;
				m_enum_value_table.setColumnSelectionAllowed( false );
				m_enum_value_table.setSelectionBackground( m_default_selection_background );
				m_enum_value_table.setSelectionForeground( m_default_selection_foreground );
				m_selection_events_enabled = true;
			}
			updateButtons();
		}
		else if ( e.getSource() == m_enum_value_table_column_selection_model ) {
			// column selection changed
			if ( m_enum_value_table.getColumnSelectionAllowed() ) {
				// deactivate column selection
				m_selection_events_enabled = false;
				m_enum_value_table.setColumnSelectionAllowed( false );
				m_enum_value_table.setSelectionBackground( m_default_selection_background );
				m_enum_value_table.setSelectionForeground( m_default_selection_foreground );
				m_selection_events_enabled = true;
			}
			updateButtons();
		}
	}

	/**
	 * Counts switches between selected and unselected in adjacent rows. After the loop,
	 * is_current_row_selected tells whether the last row is selected. With 5 rows and selection
	 * {0,1} there is 1 switch and the last row is unselected, so only the downward buttons are
	 * enabled. {3,4} enables only the upward ones, and {1,2} has 2 switches and enables all four
	 * moves.
	 */
	private void updateButtons() {
		// count how often sequence of selected rows is interrupted by non selected rows
		int interruption_count = 0;
		boolean is_prev_row_selected = false;
		boolean is_current_row_selected = false;
		int row_count = m_enum_value_table.getRowCount();
		for ( int row_index = 0; row_index < row_count; ++row_index ) {
			// loop rows
			is_prev_row_selected = is_current_row_selected;
			is_current_row_selected = m_enum_value_table_row_selection_model.isSelectedIndex( row_index );
			if ( row_index != 0 ) {
				if ( is_prev_row_selected != is_current_row_selected ) {
					// we have interruption
					++interruption_count;
				}
			}
		}
		boolean move_up_enabled = ( interruption_count > 1 )
				|| ( ( interruption_count == 1 ) && is_current_row_selected );
		boolean move_one_up_enabled = ( interruption_count > 1 )
				|| ( ( interruption_count == 1 ) && is_current_row_selected );
		boolean move_one_down_enabled = ( interruption_count > 1 )
				|| ( ( interruption_count == 1 ) && !is_current_row_selected );
		boolean move_down_enabled = ( interruption_count > 1 )
				|| ( ( interruption_count == 1 ) && !is_current_row_selected );
		// Reverse needs at least two selected rows forming one contiguous block: 0 switches (all
		// rows), 1 switch (block at top or bottom), or 2 switches with the last row unselected
		// (block in the middle). Selection {1,3} gives 4 switches and disables it.
		boolean reverse_enabled = m_enum_value_table.getSelectedRowCount() > 1
				&& ( ( interruption_count < 2 ) || ( ( interruption_count == 2 ) && !is_current_row_selected ) );
		// set values
		m_move_up_button.setEnabled( move_up_enabled );
		m_move_one_up_button.setEnabled( move_one_up_enabled );
		m_move_one_down_button.setEnabled( move_one_down_enabled );
		m_move_down_button.setEnabled( move_down_enabled );
		m_reverse_button.setEnabled( reverse_enabled );
	}

	/**
	 * Marks the single cell behind a validation error by selecting its row and column in the given
	 * colors. The property codes 1 to 4 map to columns 0 to 3; any other code, or a value not
	 * found, removes an active highlight instead. The default selection colors are saved only
	 * once, so a second highlight does not store the error colors as defaults.
	 */
	public void highlightValidationError( ValidationError validation_error, byte ev_property,
			Color selection_background, Color selection_foreground ) {
		// find enumeration value to validation error
		int corresponding_enumeration_value_index = m_tmp_enum_type
				.findIndexOfCorrespondingEnumerationValue( validation_error );
		// map enumeration value property to table column
		int column_index = -1;
		switch ( ev_property ) {
		case 1:
			column_index = 0;
			break;
		case 2:
			column_index = 1;
			break;
		case 3:
			column_index = 2;
			break;
		case 4:
			column_index = 3;
			break;
		default:
			break;
		}
		if ( ( corresponding_enumeration_value_index >= 0 ) && ( column_index >= 0 ) ) {
			// show error cell
			m_selection_events_enabled = false;
			if ( m_default_selection_background == null ) {
				m_default_selection_background = m_enum_value_table.getSelectionBackground();
			}
			if ( m_default_selection_foreground == null ) {
				m_default_selection_foreground = m_enum_value_table.getSelectionForeground();
			}
			m_enum_value_table.setSelectionBackground( selection_background );
			m_enum_value_table.setSelectionForeground( selection_foreground );
			m_enum_value_table.setColumnSelectionAllowed( true );
			// The value index is used directly as the row index, since rows 0 to count-1 show
			// values in the same order.
			m_enum_value_table.setRowSelectionInterval( corresponding_enumeration_value_index,
					corresponding_enumeration_value_index );
			m_enum_value_table.setColumnSelectionInterval( column_index, column_index );
			m_selection_events_enabled = true;
		}
		else if ( m_enum_value_table.getColumnSelectionAllowed() ) {
			// deactivate column selection
			m_selection_events_enabled = false;
			m_enum_value_table.setSelectionBackground( m_default_selection_background );
			m_enum_value_table.setSelectionForeground( m_default_selection_foreground );
			m_enum_value_table.setColumnSelectionAllowed( false );
			m_enum_value_table.clearSelection();
			m_selection_events_enabled = true;
		}
		// disable all move buttons
		m_move_up_button.setEnabled( false );
		m_move_one_up_button.setEnabled( false );
		m_move_one_down_button.setEnabled( false );
		m_move_down_button.setEnabled( false );
		m_reverse_button.setEnabled( false );
	}

	/**
	 * These listeners are kept in this class, not on a component, and receive only the merged
	 * events built below.
	 */
	public void addFocusListener( FocusListener focus_listener ) {
		m_external_focus_listeners.add( focus_listener );
	}

	@Override
	public void focusGained( FocusEvent e ) {
		try {
			processFocusGainedEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	/**
	 * Reports focus gained only when it arrives from outside the controlled set, for example from
	 * another field or from null. The new event always names the table as its source, whichever
	 * member received focus.
	 */
	private void processFocusGainedEvent( FocusEvent e ) {
		// check source and opposite component
		if ( ( m_controlled_components.contains( e.getSource() ) )
				&& ( !m_controlled_components.contains( e.getOppositeComponent() ) ) ) {
			// notify external focus listeners
			notifyExternalFocusListeners( new FocusEvent( m_enum_value_table, FocusEvent.FOCUS_GAINED,
					e.isTemporary(), e.getOppositeComponent() ) );
		}
	}

	@Override
	public void focusLost( FocusEvent e ) {
		try {
			processFocusLostEvent( e );
		}
		catch ( RuntimeException ex ) {
			m_main_services.processUnhandledException( ex, e );
		}
	}

	/**
	 * Reports focus lost only when it leaves the controlled set, so moving from the table to a
	 * move button fires nothing.
	 */
	private void processFocusLostEvent( FocusEvent e ) {
		// check source and opposite component
		if ( ( m_controlled_components.contains( e.getSource() ) )
				&& ( !m_controlled_components.contains( e.getOppositeComponent() ) ) ) {
			// notify external focus listeners
			notifyExternalFocusListeners( new FocusEvent( m_enum_value_table, FocusEvent.FOCUS_LOST, e
					.isTemporary(), e.getOppositeComponent() ) );
		}
	}

	/**
	 * Forwards the event to each external listener as focusLost or focusGained, depending on its
	 * id.
	 */
	private void notifyExternalFocusListeners( FocusEvent e ) {
		for ( FocusListener external_focus_listener : m_external_focus_listeners ) {
			// check id
			if ( e.getID() == FocusEvent.FOCUS_LOST ) {
				external_focus_listener.focusLost( e );
			}
			else if ( e.getID() == FocusEvent.FOCUS_GAINED ) {
				external_focus_listener.focusGained( e );
			}
		}
	}
}
