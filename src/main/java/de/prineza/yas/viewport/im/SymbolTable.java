package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamespaceScope;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class SymbolTable implements ActionListener, MouseListener
{
	// SYMBOL TABLE: MODEL CONSTANTS
	private static final String[] s_symbol_table_column_names = { "Status", "Symbol type", "Symbol", "Owner" };
	//
	private static final int COLUMN_INDEX_SYMBOL_STATUS = 0;
	private static final int COLUMN_INDEX_SYMBOL_TYPE = 1;
	private static final int COLUMN_INDEX_SYMBOL_NAME = 2;
	private static final int COLUMN_INDEX_ORIGINATIONG_SCOPE_NAME = 3;




	// EDITOR APPLICATION ENVIRONMENT
	/**
	* The MainServiceProvider instance through which access is granted to the general
	* services of the application.
	*/
	private MainServiceProvider m_main_services = null;
	private ModelEditorComponent m_editor_component = null;




	// SYMBOL TABLE PANEL GUI ATTRIBUTES
	/**
	* Symbol table.
	*/
	private JTable m_symbol_table;
	/**
	* Model of the symbol table.
	*/
	private DefaultTableModel m_symbol_table_model;
	/**
	* Selection model for symbol table rows.
	*/
	private ListSelectionModel m_symbol_table_row_selection_model;
	/**
	* Selection model for symbol table columns.
	*/
	private ListSelectionModel m_symbol_table_column_selection_model;
	/**
	* Store the default background color of the symbol table's selection.
	*/
	private Color m_default_selection_background;
	/**
	* Store the default foreground color of the symbol table's selection.
	*/
	private Color m_default_selection_foreground;




	// SYMBOL TABLE CURRENT STATE
	private NamespaceScope m_scope;
	/**
	 * Keyed by "local::owner" or "owner::local", depending on the sort mode; a second symbol with
	 * the same key replaces the first.
	 */
	private TreeMap<String,NamedModelItem> m_symbol_map = new TreeMap<String,NamedModelItem>();
	/**
	 * Pending symbols are grouped per key, so items with the same name and owner are all kept
	 * instead of overwriting each other.
	 */
	private TreeMap<String,Set<NamedModelItem>> m_pending_symbols_map = new TreeMap<String,Set<NamedModelItem>>();
	/**
	 * Row order of the table equals this list's order; the "Go to symbol definition" action maps
	 * the selected row index straight into it.
	 */
	private Vector<NamedModelItem> m_symbol_list = new Vector<NamedModelItem>();
	private boolean m_show_inherited_symbols = true;
	private boolean m_show_pending_symbols = false;
	private boolean m_sort_by_local_name = false;
	private boolean m_actions_enabled = true;
	private boolean m_table_events_enabled = true;
	private boolean m_selection_events_enabled = true;




	// PANEL UPDATE FLAG
	private boolean m_panel_needs_update = false;




	// GUI POPUP MENUS AND THEIR MENU ITEMS
	private JPopupMenu m_symbol_table_popup_menu;
	private JMenuItem m_mi_goto_definition;




	/**
	* Construct a new SymbolTable instance.
	*/
	public SymbolTable( MainServiceProvider a_main_services, ModelEditorComponent a_editor_component, NamespaceScope a_scope )
	{
		// Store reference to application environment.
		m_main_services = a_main_services;
		m_editor_component = a_editor_component;
		m_scope = a_scope;

		// Perform basic initialization.
		init();
	}




	/**
	* Create the symbol table GUI component.
	*/
	private void init()
	{
		// SYMBOL TABLE: CREATE GUI COMPONENT
		// Create an empty list of rows with the status, type, symbol and owner columns.
		m_symbol_table_model = new DefaultTableModel( s_symbol_table_column_names, 0 )
			{
			// Cells are read-only; the table is filled only by updatePanel.
			@Override
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		};
		m_symbol_table = new JTable( m_symbol_table_model );
		// Column reordering is turned off because the fixed column indices above are used when
		// writing values.
		m_symbol_table.getTableHeader().setReorderingAllowed( false );

		m_symbol_table.setEnabled( true );

		// SYMBOL TABLE: ADD LISTENERS
		// Listen for mouse events to show the popup menu.
		m_symbol_table.addMouseListener( this );
	}




	public JTable getTable()
	{
		return m_symbol_table;
	}




	public void updatePanel( boolean a_show_inherited_symbols, boolean a_show_pending_symbols )
	{
		// Check whether the display of inherited symbols is to be changed.
		if( m_show_inherited_symbols != a_show_inherited_symbols )
		{
			// Set update flag for symbol table.
			m_show_inherited_symbols = a_show_inherited_symbols;
			// Once set, this flag is never reset here, so every later call with unchanged
			// arguments still rebuilds the table.
			m_panel_needs_update = true;
		}

		// Check whether the display of pending symbols is to be changed.
		if( m_show_pending_symbols != a_show_pending_symbols )
		{
			// Set update flag for symbol table.
			m_show_pending_symbols = a_show_pending_symbols;
			m_panel_needs_update = true;
		}

		// Check whether the panel needs to be updated and do so if necessary.
		if( m_panel_needs_update )
		{
			updatePanel();
		}
	}




	/**
	* Merge the registered and (optionally) pending symbols in key order into the list of displayed symbols.
	*/
	private void computeSymbolList()
	{
		// create the list of currently displayed symbols.
		m_symbol_list.clear();
		// Both maps are TreeMaps, so their key iterators run in ascending key order; the loop
		// below merges the two sorted streams into one ordered list.
		Iterator<String> i1 = m_symbol_map.keySet().iterator();
		Iterator<String> i2 = m_pending_symbols_map.keySet().iterator();
		String key1 = null;
		String key2 = null;

		if( i1.hasNext() )
		{
			key1 = i1.next();
		}
		// Pending keys are fetched only when pending symbols are shown; otherwise key2 stays null
		// and only registered symbols are merged.
		if( m_show_pending_symbols && i2.hasNext() )
		{
			key2 = i2.next();
		}
		while( key1 != null || key2 != null )
		{
			Set<NamedModelItem> item_set = new HashSet<NamedModelItem>();
			// On equal keys the registered symbol comes first and the pending set for that key
			// follows on a later pass, so both appear as separate rows.
			if( key1 != null && (key2 == null || key1.compareTo(key2) <= 0) )
			{
				item_set.add( m_symbol_map.get(key1) );
				if( i1.hasNext() )
				{
					key1 = i1.next();
				}
				else
				{
					key1 = null;
				}
			}
			else
			{
				// A pending key maps to a set, because several pending items can share one key;
				// their relative order within the set is not defined.
				item_set.addAll( m_pending_symbols_map.get(key2) );
				if( m_show_pending_symbols && i2.hasNext() )
				{
					key2 = i2.next();
				}
				else
				{
					key2 = null;
				}
			}

			for( NamedModelItem named_item : item_set )
			{
				// Test if the symbol's originating scope is the current namespace scope itself or one of its descendants.
				NamespaceScope originating_scope = named_item.getParentNamespaceScope();
				// Symbols from the current scope or its descendants are always listed; symbols
				// from other scopes only when inherited symbols are shown.
				if( originating_scope.isDescendantOf(m_scope) || m_show_inherited_symbols || m_scope == originating_scope )
				{
					// Inherited symbols are added only if desired by the current user preferences.
					m_symbol_list.add( named_item );
				}
			}
		}
	}




	private void updatePanel()
	{
		// Disable reaction to caused events.
		m_actions_enabled = false;
		// Both flags are cleared during the rebuild so that events raised by the model changes are
		// ignored, and they are set again at the end.
		m_table_events_enabled = false;

		// Check if the current scope is still defined.
		if( m_scope != null )
		{
			// create the list of currently displayed symbols.
			computeSymbolList();

			// Set the number of rows in the symbol table.
			int count_of_items = m_symbol_list.size();
			// Resizing first lets the loop below overwrite rows in place; extra rows are dropped
			// and new rows start empty.
			m_symbol_table_model.setRowCount( count_of_items );

			// Write all symbols table entries.
			int current_row = 0;
			for( NamedModelItem current_symbol : m_symbol_list )
			{
				// Query the entry properties.
				NamespaceScope originating_scope = current_symbol.getParentNamespaceScope();
				String symbol_type = "";
				// Item types not listed leave the type column empty.
				switch( current_symbol.getItemType() )
				{
					case 48:
					{
						symbol_type = "constant";
						break;
					}
					case 3:
					{
						symbol_type = "enumeration type";
						break;
					}
					case 32:
					{
						symbol_type = "typedef";
						break;
					}
					case 49:
					{
						symbol_type = "attribute";
						break;
					}
					case 50:
					{
						symbol_type = "derived attribute";
						break;
					}
					case 65:
					{
						symbol_type = "namespace";
						break;
					}
					case 66:
					{
						symbol_type = "ordinary class";
						break;
					}
					case 67:
					{
						symbol_type = "interface class";
						break;
					}
					case 68:
					{
						symbol_type = "mix-in class";
						break;
					}
					case 69:
					{
						symbol_type = "role class";
						break;
					}
					case 70:
					{
						symbol_type = "link class";
						break;
					}
					case 71:
					{
						symbol_type = "part class";
						break;
					}
				}
				String symbol_name = current_symbol.getLocalName();
				String originating_scope_name = "";
				// Only an owner passing profile test 1L is cast to NamedModelItem for its full
				// name; item type 64 is shown as "::", and any other owner stays blank.
				if( originating_scope.testItemProfileAnyOf( 1L ) )
				{
					originating_scope_name = ((NamedModelItem)originating_scope).getFullName();
				}
				else if( originating_scope.getItemType() == ModelItem.ITEM_TYPE_INFORMATION_MODEL )
				{
					// Global scope can be represented with its identifier.
					originating_scope_name = "::";
				}

				// Determine the symbol status text.
				StringBuilder symbol_status_builder = new StringBuilder();
				if( current_symbol.isChanged() )
				{
					symbol_status_builder.append( " Ch" );
				}
				// "Reg" marks a symbol that the current scope resolves under this local name, so a
				// shadowed or pending item with the same name gets no mark.
				if( m_scope.getSymbol(symbol_name) == current_symbol )
				{
					symbol_status_builder.append( " Reg" );
				}
				switch( current_symbol.getValidationState() )
				{
					case 1 : symbol_status_builder.append( " Err" );
					break;
					case 2 : symbol_status_builder.append( " (Val)" );
					break;
					case 3 : symbol_status_builder.append( " Val" );
					break;
				}
				// Each part is appended with a leading space; dropping the first character gives,
				// for example, "Ch Reg Val" from " Ch Reg Val".
				String symbol_status = symbol_status_builder.length() <= 0 ? "" : symbol_status_builder.substring( 1 );


				// Write updated model strings and table entries.
				m_symbol_table_model.setValueAt( symbol_status, current_row, COLUMN_INDEX_SYMBOL_STATUS );
				m_symbol_table_model.setValueAt( symbol_type, current_row, COLUMN_INDEX_SYMBOL_TYPE );
				m_symbol_table_model.setValueAt( symbol_name, current_row, COLUMN_INDEX_SYMBOL_NAME);
				m_symbol_table_model.setValueAt( originating_scope_name, current_row, COLUMN_INDEX_ORIGINATIONG_SCOPE_NAME );

				// Increment row counter.
				current_row = current_row + 1;
			}
		}

		// Reset reaction to caused events.
		m_actions_enabled = true;
		m_table_events_enabled = true;
	}




	/**
	* Load the symbols defined in the current namespace scope and in all of its ancestors.
	*/
	public void loadSymbols( NamespaceScope m_namespace_to_be_loaded, boolean a_sort_by_local_name )
	{
		// Test for non-NULL namespace prior to updating the panel.
		if( m_namespace_to_be_loaded == null )
		{
			// A null scope keeps the previous state, and the panel is not marked for update.
			return;
		}

		// Store state information.
		m_scope = m_namespace_to_be_loaded;
		// The sort mode only affects how the keys are built below; the maps must be reloaded for a
		// new mode to take effect.
		m_sort_by_local_name = a_sort_by_local_name;

		// Set flag to update the GUI content within the next call to "updatePanel".
		m_panel_needs_update = true;

		// Reset symbol table.
		m_symbol_map.clear();

		// Insert all symbols available in the current namespace (and in its ancestor namespaces).
		Set<NamedModelItem> symbol_set = m_scope.getSymbols();
		for( NamedModelItem current_symbol : symbol_set )
		{
			// Compute the entry text string.
			String symbol_local_name = current_symbol.getLocalName();
			NamespaceScope originating_scope = current_symbol.getParentNamespaceScope();
			String originating_scope_full_name = "";
			if( originating_scope.testItemProfileAnyOf(1L) )
			{
				originating_scope_full_name = ((NamedModelItem)originating_scope).getFullName();
			}
			String key = "";
			// Example: local "x" owned by "A::B" gives key "x::A::B" in local-name mode and
			// "A::B::x" otherwise. A symbol whose owner fails the 1L test gets an empty owner
			// part, such as "x::".
			if( a_sort_by_local_name )
				key = symbol_local_name + "::" + originating_scope_full_name;
			else
				key = originating_scope_full_name + "::" + symbol_local_name;

			m_symbol_map.put( key, current_symbol );
		}

		// Reset pending symbol table.
		m_pending_symbols_map.clear();

		// Insert all pending symbols of the current namespace.
		Set<NamedModelItem> pending_symbol_set = m_scope.getPendingSymbols();
		for( NamedModelItem pending_symbol : pending_symbol_set )
		{
			// Compute the entry text string.
			String pending_symbol_local_name = pending_symbol.getLocalName();
			NamespaceScope originating_scope = pending_symbol.getParentNamespaceScope();
			String originating_scope_full_name = "";
			if( originating_scope.testItemProfileAnyOf(1L) )
			{
				originating_scope_full_name = ((NamedModelItem)originating_scope).getFullName();
			}
			String key = "";
			if( a_sort_by_local_name )
				key = pending_symbol_local_name + "::" + originating_scope_full_name;
			else
				key = originating_scope_full_name + "::" + pending_symbol_local_name;

			// Query the entry's values set within this key and add item.
			Set<NamedModelItem> items_for_key = m_pending_symbols_map.get( key );
			if( items_for_key == null )
			{
				items_for_key = new HashSet<NamedModelItem>();
				m_pending_symbols_map.put( key, items_for_key );
			}

			// Add the current symbol to the entry list.
			items_for_key.add( pending_symbol );
		}
	}




	/*******************************************************************************
	 *
	 *
	 *                            EVENT HANDLING METHODS
	 *
	 *******************************************************************************/

	/**
	* Process events triggered in child components. Since it is used for 
	* different event sources, the appropriate source has to be queried
	* from within each implementation.
	* 
	* @param a_action_event The performed action (triggered event).
	* @see ActionListener
	*/
	public void actionPerformed( ActionEvent a_action_event )
	{
		// Ignore events while another action is being processed.
		if( ! m_actions_enabled )
		{
			return;
		}
		// Cleared while the action runs, so a nested action event raised by the handler is dropped
		// instead of re-entering it.
		m_actions_enabled = false;
		try
		{
			processActionEvent( a_action_event );
		}
		catch( RuntimeException e )
		{
			// A runtime failure is passed to the application's handler, not to the Swing event
			// thread; finally then re-enables actions.
			m_main_services.processUnhandledException( e, a_action_event );
		}
		finally
		{
			m_actions_enabled = true;
		}
	}




	/**
	* Process events triggered in child components. Since it is used for
	* different event sources, the appropriate source has to be queried
	* from within each implementation.
	*
	* @param a_action_event The performed action (triggered event).
	* @see ActionListener
	*/
	private void processActionEvent( ActionEvent a_action_event )
	{
		// Query the event source.
		Object event_source = a_action_event.getSource();

		// Depending on the actual event source, choose the appropriate response action.
		if( event_source == m_mi_goto_definition )
		{
			// Check if exactly one symbol is selected.
			int[] selected_row_indices = m_symbol_table.getSelectedRows();

			if( selected_row_indices.length == 1 )
			{
				// The row index is used as list index.
				int item_index = selected_row_indices[0];

				// Check if the selected item index is valid.
				if( item_index < m_symbol_list.size() )
				{
					// Query the selected model item.
					NamedModelItem selected_item = m_symbol_list.get( item_index );

					// Select the selected model item within the editor.
					m_editor_component.selectModelItem( selected_item );

					// Show the editor component's main panel.
					m_editor_component.showMainPane();
				}
			}
		}
	}




	/*******************************************************************************
	 *
	 *
	 *                  MOUSE EVENT HANDLING OVERRIDE METHODS
	 *
	 *******************************************************************************/

	public void mouseClicked( MouseEvent a_mouse_event )
	{
		// The mouse handlers route runtime exceptions to the application's handler rather than
		// letting them escape into Swing.
		try
		{
			processMouseClickedEvent( a_mouse_event );
		}
		catch( RuntimeException e )
		{
			m_main_services.processUnhandledException( e, a_mouse_event );
		}
	}




	/**
	 * Clicks, presses and releases are all checked, because the popup trigger happens on a
	 * different one of these events depending on the platform.
	 */
	private void processMouseClickedEvent( MouseEvent a_mouse_event )
	{
		// Optionally show a popup menu depending on the mouse event and the location at which it occurred.
		checkPopupMenu( a_mouse_event );
	}
	public void mouseEntered( MouseEvent e ) { }
	public void mouseExited( MouseEvent e ) { }




	public void mousePressed( MouseEvent a_mouse_event )
	{
		try
		{
			processMousePressedEvent( a_mouse_event );
		}
		catch( RuntimeException e )
		{
			m_main_services.processUnhandledException( e, a_mouse_event );
		}
	}




	private void processMousePressedEvent( MouseEvent a_mouse_event )
	{
		// Optionally show a popup menu depending on the mouse event and the location at which it occurred.
		checkPopupMenu( a_mouse_event );
	}




	public void mouseReleased( MouseEvent a_mouse_event )
	{
		try
		{
			processMouseReleasedEvent( a_mouse_event );
		}
		catch( RuntimeException e )
		{
			m_main_services.processUnhandledException( e, a_mouse_event );
		}
	}




	private void processMouseReleasedEvent( MouseEvent a_mouse_event )
	{
		// Optionally show a popup menu depending on the mouse event and the location at which it occurred.
		checkPopupMenu( a_mouse_event );
	}




	/**
	 * Display the matching popup menu (if any) based on the given mouse event which occurred on one of this panel's GUI elements.
	 * 
	 * @param a_mouse_event
	 */
	private void checkPopupMenu( MouseEvent a_mouse_event )
	{
		// Only continue if a popup menu should be shown.
		if( ! a_mouse_event.isPopupTrigger() )
		{
			return;
		}

		// Check which of the GUI elements (if any) has the popup menu which has to be shown.
		JPopupMenu popup_menu_to_be_shown = null;
		// The menu is built lazily on the first trigger; m_mi_goto_definition stays null until
		// then.
		if( a_mouse_event.getSource() == m_symbol_table )
		{
			// Ensure that the panel's popup menu is created before it is used.
			if( m_symbol_table_popup_menu == null )
			{
				m_symbol_table_popup_menu = createSymbolTablePopupMenu();
			}

			// Update model dependent menu items.
			popup_menu_to_be_shown = m_symbol_table_popup_menu;
			updateSymbolTablePopupMenu();
		}

		// Check if a popup menu has to be shown.
		if( popup_menu_to_be_shown != null )
		{
			// Show the popup menu at the correct coordinates.
			popup_menu_to_be_shown.show( a_mouse_event.getComponent(), a_mouse_event.getX(), a_mouse_event.getY() );
		}
	}




	/**
	* Update the state of the symbol table related menu items according to model state.
	*
	* @see #checkPopupMenu
	*/
	private void updateSymbolTablePopupMenu()
	{
		// The "Go to definition" menu item is always enabled.
		m_mi_goto_definition.setEnabled( true );
	}




	/**
	* Create the popup menu associated with the symbol table.
	*
	* @see #checkPopupMenu
	*/
	private JPopupMenu createSymbolTablePopupMenu()
	{
		// Create a new popup menu instance for this panel.
		JPopupMenu popup_menu = new JPopupMenu();

		m_mi_goto_definition = new JMenuItem( "Go to symbol definition" );
		// This item's events are handled in actionPerformed, which compares the source to this
		// item.
		m_mi_goto_definition.addActionListener( this );
		popup_menu.add( m_mi_goto_definition );

		// Return the completed popup menu instance.
		return popup_menu;
	}

}
