/*
 * Builds a read-only Swing table that lists information models for the schema selection dialog,
 * and handles row selection and a right-click menu. loadModels collects file paths from two
 * sources: file-manager files that have an information model in the model editor panel, and
 * workspace elements of the model editor controller. It merges them into a sorted set and writes
 * one row per path with status, name and validation columns. Selecting a row looks up the
 * descriptor and model and passes them to the dialog. The Validate menu item validates the
 * selected model, rebuilds the rows and reports the model again.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.viewport.im.ModelEditorPanel;
import de.prineza.yas.viewport.ws.Workspace;
import de.prineza.yas.viewport.ws.WorkspaceElement;
import de.prineza.yas.viewport.ws.WorkspacePanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself as the action, mouse and selection listener of the components it creates, so
 * every event lands in this one object.
 */
public class ModelSelectionTable implements ActionListener, MouseListener, ListSelectionListener {
    /**
     * Header labels in model column order; the COLUMN_INDEX constants index into this array and
     * the renderer switches on them too.
     */
    private static final String[] s_table_column_names = {
	"File status",
	"File path",
	"Model name",
	"Valid"
    };
    
    /** Index of the file status column. */
    protected static final int COLUMN_INDEX_FILE_STATUS = 0;
    
    /** Index of the file path column. */
    protected static final int COLUMN_INDEX_FILE_PATH = 1;
    
    /** Index of the model name column. */
    protected static final int COLUMN_INDEX_MODEL_NAME= 2;
    
    /** Index of the validation status column. */
    protected static final int COLUMN_INDEX_VALIDATION_STATUS = 3;
    
    
    private MainServiceProvider m_main_services;
    private SchemaSelectionDialog m_dialog;
    private FileManager m_file_manager;
    private ModelEditorPanel m_model_editor_panel;
    private WorkspacePanel m_workspace_panel;
    
    private JTable m_table;
    private DefaultTableModel m_table_model;
    private ListSelectionModel m_table_row_selection_model;
    private ListSelectionModel m_table_column_selection_model;
    private Color m_default_selection_background;
    private Color m_default_selection_foreground;
    
    /**
     * A TreeSet, so a path reported by both sources yields one row and rows appear in ascending
     * string order; for example "/b.mod" and "/a.mod" become row 0 "/a.mod" and row 1 "/b.mod".
     */
    Set<String> m_model_filepathes= new TreeSet<>();
    
    
    private boolean m_actions_enabled= true;
    
    /** 
     * Flag which makes it possible to temporarily disable table update
     * event handling.
     */
    private boolean m_table_events_enabled= true;

    /** 
     * Flag which makes it possible to temporarily disable the processing
     * of selection change events.
     */
    private boolean m_selection_events_enabled= true;
    
    /*
     * Popup menu controls:
     */
    private static final String ACTION_COMMAND_LOAD__MODEL = "LOAD_MODEL";
    private static final String ACTION_COMMAND_VALIDATE_MODEL = "VALIDATE_MODEL";
    private static final String ACTION_COMMAND_VIEW_MODEL = "VIEW_MODEL";
    private JMenuItem m_mi_load_model;
    private JMenuItem m_mi_validate_model;
    private JMenuItem m_mi_view_model;
    private JPopupMenu m_popup_menu;
    
    
    /**
     * Set in valueChanged from the last selected row; either may be null, and both keep their
     * values when the selection is cleared.
     */
    private FileDescriptor m_selected_fd= null;
    private InformationModel m_selected_model= null;

    
    
    /**
	 * Instantiates a new model selection table.
 	 *
 	 * @param main_services The main service provider.
 	 * @param dialog The schema selection dialog, to which the table object is associated.
	 */
	public ModelSelectionTable(MainServiceProvider main_services, SchemaSelectionDialog dialog) {
		m_main_services = main_services;
		m_dialog= dialog;
		m_file_manager = m_main_services.getFileManager();
		
		// Both panels are looked up by key and may be null; loadModels and valueChanged check for
		// null before using them.
		m_model_editor_panel=
				(ModelEditorPanel)(m_main_services.getMain().getViewportPanel("MODEL_EDITOR"));
		m_workspace_panel=
				(WorkspacePanel)(m_main_services.getMain().getViewportPanel("WORKSPACE"));
		
		init();
	}
	
	
	
	
	/**
	 * Initialize.
	 */
	private void init() {
		// No cell is editable, so a click only selects a row.
		m_table_model = new DefaultTableModel(s_table_column_names, 0) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};
		// These rows stay until loadModels resizes the model to the number of collected paths and
		// overwrites each row.
		m_table_model.setRowCount(3);
		int row= 0;
		m_table_model.setValueAt("Loaded", row, 0);
		m_table_model.setValueAt("/home/user/model_1.mod", row, 1);
		m_table_model.setValueAt("M1", row, 2);
		m_table_model.setValueAt("Valid", row, 3);
		row++;
		m_table_model.setValueAt("Not loaded", row, 0);
		m_table_model.setValueAt("/home/user/model_2.mod", row, 1);
		m_table_model.setValueAt("M2", row, 2);
		m_table_model.setValueAt("", row, 3);
		row++;
		m_table_model.setValueAt("Missing", row, 0);
		m_table_model.setValueAt("/home/user/model_3.mod", row, 1);
		m_table_model.setValueAt("M3", row, 2);
		m_table_model.setValueAt("", row, 3);
		
		m_table= new JTable(m_table_model);
		// Columns may be dragged into a new order; the renderer maps view columns back to model
		// indices, so each icon stays with its column.
		m_table.getTableHeader().setReorderingAllowed(true);
		
		TableColumnModel col_modal= m_table.getColumnModel();
		col_modal.setColumnMargin(1);
		
		// 26 pixels fits the renderer's 24-pixel icons plus its 1-pixel empty border above and
		// below.
		m_table.setRowHeight(26);
		
		ModelSelectionTableCellRenderer renderer= new ModelSelectionTableCellRenderer(m_main_services);
		// When a required icon failed to load, the table's default renderer stays in place and
		// cells show their plain strings.
		if (renderer.isInitialized()) {
			m_table.setDefaultRenderer(Object.class, renderer);
		}
		
		// Register listener which should get notified when the selection of
		//   a table row has changed:
		m_table_row_selection_model = m_table.getSelectionModel();
		m_table_row_selection_model.addListSelectionListener(this);
		
		// Forbid cell and range selection:
		m_table_row_selection_model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Enable the table:
		m_table.setEnabled(true);
		
		// Register mouse listener to determine the moment to pop up the
		//   context menu:
		m_table.addMouseListener(this);
		
	}
	
	
    
    /**
     * Returns the table instance associated with this {@code ModelSelectionTable} object.
     * @return The associated table instance.
     */
    public JTable
    getTable() {
    	return m_table;
    } // method: getTable()
    
    
    private void
    updatePanel() {
    	
    } // method: updatePanel()
    
    
    /**
     * Scans the file manager and workspace for information models and, for each
     * located model, inserts a corresponding table row.
     */
    protected void
    loadModels() {
    	
    	//----------------------------//
    	// Load the available models. //
    	//----------------------------//
    	
    	m_model_filepathes.clear();
    
    	// Only files for which the editor panel holds an information model are taken; the
    	// canonical path is the key later used to find the descriptor again.
    	if (m_model_editor_panel != null) {
    		
    		for (FileDescriptor fd : m_file_manager.getFiles()) {
    			if (m_model_editor_panel.getInformationModel(fd) != null) {
    				String filepath= fd.getCanonicalPath();
    				m_model_filepathes.add(filepath);
    			}
    		} // for
    	} // if
		
		if (m_workspace_panel != null) {
			Workspace workspace= m_workspace_panel.getWorkspace();
			if (workspace != null) {
				
				// Elements fall back to the absolute path when no canonical path is given;
				// elements with neither are skipped.
				for (WorkspaceElement node : workspace.getElementsByControllerID("MODEL_EDITOR", true)) {
					String filepath= node.getCanonicalFilepath();
					if ((filepath == null) || filepath.isEmpty()) {
						filepath= node.getAbsoluteFilepath();
					}
					if ((filepath != null) && !filepath.isEmpty()) {
						m_model_filepathes.add(filepath);
					}
				} // for
			} // if
		} // if
		
		
    	//-------------------------------------------------------//
    	// Copy the information about the available models to a  //
    	// table representation to be used in the model selector //
    	// dialog.                                               //
    	//-------------------------------------------------------//

		String file_status_str= "";
		String model_name_str= "";
		String validation_status_str= "";
		// Resizing first drops surplus rows or adds blank ones, so the table ends with exactly one
		// row per path; an empty set leaves no rows.
		m_table_model.setRowCount(m_model_filepathes.size());
		Iterator<String> it= m_model_filepathes.iterator();
		int row_index= 0;
		while (it.hasNext()) {
			// The texts are reset for each path so values from a previous row never carry over.
			file_status_str= "";
			String filepath= it.next();
			model_name_str= "";
			validation_status_str= "";
			// A path with no matching descriptor, or a descriptor without a model, gets a row that
			// shows only its path.
			FileDescriptor fd= m_file_manager.getFileDescriptorByCanonicalPath(filepath);
			if (fd != null) {
				// Without a model editor panel no information model is available for the descriptor.
				InformationModel informationModel= (m_model_editor_panel != null) ? m_model_editor_panel.getInformationModel(fd) : null;
				if (informationModel != null) {
					// Modified takes precedence over Readonly, so a modified read-only file shows
					// "Modified".
					if (fd.isModified()) {
						file_status_str= "Modified";
					} else if (fd.isReadonly()) {
						file_status_str= "Readonly";
					} else {
						file_status_str= "Loaded";
					}
					model_name_str= informationModel.getModelName();
					// A result is shown only if the model is unchanged since its last validation:
					// states 1 and 2 give "No", 3 gives "Yes", and any other state leaves the cell
					// empty, which the renderer draws as the unknown icon.
					if (!informationModel.isModifiedSinceLastValidation()) {
						switch (informationModel.getValidationState()) {
							case 1:
							case 2:
								validation_status_str= "No";
								break;
							case 3:
								validation_status_str= "Yes";
								break;
						} // switch
					}
				}
			}
			m_table_model.setValueAt(file_status_str, row_index, COLUMN_INDEX_FILE_STATUS);
			m_table_model.setValueAt(filepath, row_index, COLUMN_INDEX_FILE_PATH);
			m_table_model.setValueAt(model_name_str, row_index, COLUMN_INDEX_MODEL_NAME);
			m_table_model.setValueAt(validation_status_str, row_index, COLUMN_INDEX_VALIDATION_STATUS);
			row_index++;
		}
		
		
		
    } // method: loadModels()
    
    
    //<editor-fold defaultstate="" desc="< ActionListener implementation >">
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any RuntimeException from handling, including the unexpected-command error below, is
		// passed to the main service provider instead of propagating into the event thread.
		try {
			processActionEvent(e);
		} catch (RuntimeException ex) {
			m_main_services.processUnhandledException(ex, e);
		}
	}
	
	
	private void
	processActionEvent(ActionEvent e) {
		if (!m_actions_enabled) {
			return;
		}
		String command= e.getActionCommand();
		// Loading and viewing are not handled here:
		if ((command == null) || command.equals(ACTION_COMMAND_LOAD__MODEL)) {
			return;
		}
		if (command.equals(ACTION_COMMAND_VALIDATE_MODEL)) {
			// updatePopupMenu enables Validate only for a non-null selected model that changed
			// since its last validation; the rows are then rebuilt so the validation column shows
			// the new state.
			m_selected_model.resolveAndValidate();
			loadModels();
			m_dialog.modelSelected(m_selected_model, m_selected_fd);
		} else if (!command.equals(ACTION_COMMAND_VIEW_MODEL)) {
			throw new RuntimeException("INTERNAL ERROR: unexpected command '" + command + "'");
		}
	}
	
	//</editor-fold> // ActionListener implementation
	
	
	//<editor-fold defaultstate="" desc="< MouseListener implementation >">
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Which of press, release or click is the popup trigger depends on the platform, so all
		// three hand the event to checkPopupMenu.
		checkPopupMenu(e);
	}
	
	 /**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	 /**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	 /**
	 * {@inheritDoc}
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		checkPopupMenu(e);
	}
	
	 /**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		checkPopupMenu(e);
	}
	
	private void
	checkPopupMenu(MouseEvent e) {
		
		if (!e.isPopupTrigger()) {
			return;
		}
		
		JPopupMenu popup= null;
		
		if (e.getSource() == m_table) {
			// The menu is built once, on first use; updatePopupMenu must run after this because it
			// sets the menu items created there.
			if (m_popup_menu == null) {
				m_popup_menu= createPopupMenu();
			}
			popup= m_popup_menu;
			updatePopupMenu();
		}
		
		if (popup != null) {
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	
	private void updatePopupMenu() {
		
		// Load and View are disabled in every case; Validate is enabled only when a model is
		// selected and has changed since its last validation.
		boolean
		load_enabled= false,
		validate_enabled= (m_selected_model != null) && m_selected_model.isModifiedSinceLastValidation(),
		view_enabled= false;
		
		m_mi_load_model.setEnabled(load_enabled);
		m_mi_validate_model.setEnabled(validate_enabled);
		m_mi_view_model.setEnabled(view_enabled);
	}
	
	
	private JPopupMenu createPopupMenu() {
		JPopupMenu popup= new JPopupMenu();
		
		m_mi_load_model= new JMenuItem("Load");
		m_mi_load_model.setActionCommand(ACTION_COMMAND_LOAD__MODEL);
		m_mi_load_model.addActionListener(this);
		popup.add(m_mi_load_model);
		
		m_mi_validate_model= new JMenuItem("Validate");
		m_mi_validate_model.setActionCommand(ACTION_COMMAND_VALIDATE_MODEL);
		m_mi_validate_model.addActionListener(this);
		popup.add(m_mi_validate_model);
		
		m_mi_view_model= new JMenuItem("View");
		m_mi_view_model.setActionCommand(ACTION_COMMAND_VIEW_MODEL);
		m_mi_view_model.addActionListener(this);
		popup.add(m_mi_view_model);
		
		return popup;
	}
	//</editor-fold> // MouseListener implementation
	
	
	//<editor-fold defaultstate="" desc="< ListSelectionListener implementation >">
	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		// Intermediate events during a drag are skipped, so only the final selection is processed.
		if (e.getValueIsAdjusting()) {
			return;
		}
		if (!m_selection_events_enabled) {
			return;
		}
		
	    Object source = e.getSource();
	    
	    if (source == m_table_row_selection_model) {
	    	// Under single selection the minimum index is the selected row; -1 means nothing is
	    	// selected, and the previous selection fields are kept.
	    	int selected_row_index_view= m_table_row_selection_model.getMinSelectionIndex();
	    	if (selected_row_index_view >= 0) {
				// The conversion keeps the lookup correct when the view and model row orders
				// differ.
				int selected_row_index_model= m_table.convertRowIndexToModel(selected_row_index_view);
				int filepath_col_index_model= m_table.convertColumnIndexToModel(COLUMN_INDEX_FILE_PATH);
				// The path cell holds the key written by loadModels, so the same canonical-path
				// lookup finds the descriptor again.
				String filepath = (String)m_table_model.getValueAt(selected_row_index_model, COLUMN_INDEX_FILE_PATH);
				
				m_selected_fd= m_file_manager.getFileDescriptorByCanonicalPath(filepath);
				// The descriptor is null for a path the file manager does not know, and the model
				// is null without an editor panel; both are passed to the dialog as they are.
				m_selected_model= (m_model_editor_panel != null) ? m_model_editor_panel.getInformationModel(m_selected_fd) : null;
				
				m_dialog.modelSelected(m_selected_model, m_selected_fd);
	    	} // if
	    }
	}
	//</editor-fold> // ListSelectionListener implementation

}
