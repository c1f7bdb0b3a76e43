/*
 * Shows one workspace element in a Swing form and writes the user's edits back into it: its name,
 * file path, path display mode, assigned editor viewport and documentation. setWorkspaceItem or
 * setElement loads an element, and updatePanel copies its values into the widgets. While
 * updatePanel runs, m_actions_enabled is false, so those programmatic changes are not fed back
 * into the element. Text fields write back when they lose focus, and syncBackChanges forces that
 * write for the field that still has focus. Buttons, radio buttons, the combobox and the file-path
 * popup menu write at once through processActionEvent, and each handled change ends with
 * updatePanel. Viewport panels are kept in two sorted maps: the element stores a viewport ID,
 * while the combobox shows viewport names.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.ViewportPanel;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.util.FileUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Serves as its own listener for every widget it creates and tells the widgets apart by comparing
 * the event source, or the action command for popup menu items.
 */
class WorkspaceElementViewPanel extends ItemViewPanel implements ActionListener, FocusListener, KeyListener, MouseListener {

	/**
	 * Used only in the constructor, to obtain the main service provider.
	 */
	private WorkspaceComponent m_workspace_component;
	
	/**
	 * Receives every RuntimeException thrown in an event handler, and supplies the main window
	 * that parents the file chooser.
	 */
	private MainServiceProvider m_main_services; 

	/**
	 * Null until setElement runs; updatePanel then empties and disables all widgets, and
	 * processActionEvent ignores events.
	 */
	private WorkspaceElement m_element = null;

	/**
	 * Mappt viewport ID auf Viewport-Controller.
	 */
	private SortedMap<String, ViewportPanel> m_viewport_panels_by_id = new TreeMap<>();
	
	/**
	 * Mappt viewport name auf Viewport-Controller.
	 */
	private SortedMap<String, ViewportPanel> m_viewport_panels_by_name = new TreeMap<>();
	
	/**
	 * Editability requested through setEditable; updatePanel combines it with whether an element
	 * is set and with the element's type.
	 */
	private boolean m_editable = false;
	
	private JLabel m_name_label;
    private JLabel m_filepath_label;
	private JLabel m_filepath_display_mode_label;
    private JLabel m_documentation_label;
    private JLabel m_viewport_panel_label;
      
    private JTextField m_name;
    private JTextField m_filepath;
    private JButton m_filepath_file_chooser_button;
    private JTextArea m_documentation;
    private JComboBox m_viewport_panel_combobox;

	private ButtonGroup m_filepath_display_mode_buttongroup;
	private JRadioButton m_filepath_display_mode_default_radiobutton;
	private JRadioButton m_filepath_display_mode_relative_radiobutton;
	private JRadioButton m_filepath_display_mode_absolute_radiobutton;
	private JRadioButton m_filepath_display_mode_as_stored_radiobutton;
	private JRadioButton m_filepath_display_mode_filename_only_radiobutton;
    
	/**
	 * Text component that last gained focus, or null after it lost focus; syncBackChanges uses it
	 * to find unsaved text.
	 */
	private Component m_component_with_focus;

	/**
	 * Built lazily on the first popup trigger over the file path and reused afterwards.
	 */
	private JPopupMenu s_filepath_popup_menu;
	
	/**
	 * These three items are null until createPopupMenu runs, so updatePopupMenu may only be called
	 * after the menu exists.
	 */
	private JMenuItem s_mi_change_to_absolute_filepath;
	private JMenuItem s_mi_change_to_relative_filepath;
	private JMenuItem s_mi_open_filepath_selection_dialog;

	/**
	 * Muss auf false gesetzt werden, wenn GUI-Komponenten
	 * programmgesteuert referenziert oder verändert werden.
	 * Sonst auf true.
	 */
	private boolean m_actions_enabled = false;
	
	
	// ----------------------------------------------------------------------
	// Konstruktor, Initialisierung.
	// ----------------------------------------------------------------------

	/**
	 * Konstruktor.
	 * 
	 *@param workspace_component Wird für Probleme, die in den GUI-Ereignis-Handlern
	 *         auftreten, benötigt.
	 */
	WorkspaceElementViewPanel(WorkspaceComponent workspace_component, Set<ViewportPanel> viewports) {
		super();
		
		m_workspace_component = workspace_component;
		m_main_services = m_workspace_component.getMainServiceProvider();
		
		// Must run before addViewportPanel, because that method refills the combobox that init
		// creates.
		init();
		
		for (ViewportPanel vp : viewports) {
			addViewportPanel(vp);
		}
		
		// Enabled only after the initial combobox filling, so events fired while building the form
		// reach no handler logic.
		m_actions_enabled = true;
		
	}
	
	/**
	 * Lays out five rows (name, file path, display mode, editor, documentation) in a GridBag grid:
	 * labels in column 0, fields in column 1 and the chooser button in column 2.
	 */
	private void init() {
		
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(gridbag);
		// Starts at -1 so the first gridy++ puts the name row at row 0.
		constraints.gridx = -1;
		constraints.gridy = -1;
	
		m_name_label = new JLabel("Name: ");
		constraints.gridx = 0;
		constraints.gridy++;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_name_label, constraints);
		this.add(m_name_label);

		m_name = createTextField(20);
		// Fields start read-only; updatePanel decides editability once an element is set.
		m_name.setEditable(false);
		m_name.addFocusListener(this);
		m_name.addKeyListener(this);
		constraints.gridx = 1;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
	    constraints.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(m_name, constraints);
		this.add(m_name);

		m_filepath_label = new JLabel("File name: ");
		constraints.gridx = 0;
		constraints.gridy++;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_filepath_label, constraints);
		this.add(m_filepath_label);

		m_filepath = createTextField(40);
		m_filepath.setEditable(false);
		m_filepath.addFocusListener(this);
		m_filepath.addKeyListener(this);
		// Only the file path field gets a mouse listener, because it is the only field with a
		// popup menu.
		m_filepath.addMouseListener(this);
		constraints.gridx = 1;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
	    constraints.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(m_filepath, constraints);
		this.add(m_filepath);

		m_filepath_file_chooser_button = new JButton("...");
		m_filepath_file_chooser_button.setToolTipText("Open file chooser");
		m_filepath_file_chooser_button.addActionListener(this);
		constraints.gridx = 2;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_filepath_file_chooser_button, constraints);
		this.add(m_filepath_file_chooser_button);

		m_filepath_display_mode_label = new JLabel("Display mode: ");
		constraints.gridx = 0;
		constraints.gridy++;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_filepath_display_mode_label, constraints);
		this.add(m_filepath_display_mode_label);

		m_filepath_display_mode_default_radiobutton = new JRadioButton("Default mode");
		m_filepath_display_mode_default_radiobutton.addActionListener(this);
		
		m_filepath_display_mode_relative_radiobutton = new JRadioButton("Relative path");
		m_filepath_display_mode_relative_radiobutton.addActionListener(this);
		
		m_filepath_display_mode_absolute_radiobutton = new JRadioButton("Absolute path");
		m_filepath_display_mode_absolute_radiobutton.addActionListener(this);

		m_filepath_display_mode_as_stored_radiobutton = new JRadioButton("As stored");
		m_filepath_display_mode_as_stored_radiobutton.addActionListener(this);
		
		m_filepath_display_mode_filename_only_radiobutton = new JRadioButton("Filename only");
		m_filepath_display_mode_filename_only_radiobutton.addActionListener(this);
		
		// The group lets only one of the five display modes be selected at a time.
		m_filepath_display_mode_buttongroup = new ButtonGroup();
		m_filepath_display_mode_buttongroup.add(m_filepath_display_mode_default_radiobutton);
		m_filepath_display_mode_buttongroup.add(m_filepath_display_mode_relative_radiobutton);
		m_filepath_display_mode_buttongroup.add(m_filepath_display_mode_absolute_radiobutton);
		m_filepath_display_mode_buttongroup.add(m_filepath_display_mode_as_stored_radiobutton);
		m_filepath_display_mode_buttongroup.add(m_filepath_display_mode_filename_only_radiobutton);
		
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		p.add(m_filepath_display_mode_default_radiobutton);
		p.add(m_filepath_display_mode_relative_radiobutton);
		p.add(m_filepath_display_mode_absolute_radiobutton);
		p.add(m_filepath_display_mode_as_stored_radiobutton);
		p.add(m_filepath_display_mode_filename_only_radiobutton);
		// Spans two columns so the radio-button row also covers the chooser-button column.
		constraints.gridx = 1;
	    constraints.gridwidth = 2;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(p, constraints);
		this.add(p);

		m_viewport_panel_label = new JLabel("Editor: ");
		constraints.gridx = 0;
		constraints.gridy++;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_viewport_panel_label, constraints);
		this.add(m_viewport_panel_label);
	    
		m_viewport_panel_combobox = new JComboBox<>();
		m_viewport_panel_combobox.setEditable(false);
		// Stays disabled until updatePanel enables it for an editable element.
		m_viewport_panel_combobox.setEnabled(false);
		m_viewport_panel_combobox.addActionListener(this);
		constraints.gridx = 1;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_viewport_panel_combobox, constraints);
		this.add(m_viewport_panel_combobox);

		m_documentation_label = new JLabel("Documentation: ");
		constraints.gridx = 0;
		constraints.gridy++;
	    constraints.gridwidth = 1;
	    constraints.gridheight = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
	    constraints.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(m_documentation_label, constraints);
		this.add(m_documentation_label);

		m_documentation = new JTextArea();
		m_documentation.setEditable(false);
		m_documentation.addFocusListener(this);
		m_documentation.addKeyListener(this);
		constraints.gridx = 1;
	    constraints.gridwidth = 2;
	    constraints.gridheight = 1;
	    // The only nonzero weights, so all extra space in the panel goes to the documentation
	    // area.
	    constraints.weightx = 100.0;
	    constraints.weighty = 100.0;
		constraints.anchor = GridBagConstraints.WEST;
	    constraints.fill = GridBagConstraints.BOTH;
	    // The scroll pane, not the text area, is the component placed in the grid.
	    JScrollPane sp = new JScrollPane(m_documentation);
		gridbag.setConstraints(sp, constraints);
		this.add(sp);
        
	}

	/**
	 * Registers the panel under its ID and its name and then rebuilds the combobox; an equal key
	 * replaces the panel stored before.
	 */
	public void addViewportPanel(ViewportPanel vp) {
		m_viewport_panels_by_id.put(vp.getViewportID(), vp);
		m_viewport_panels_by_name.put(vp.getViewportName(), vp);
		updateViewportControllerComboBox();
	}

	/**
	 * Removes by the panel's current ID and name, so these must still match the values it had when
	 * it was added.
	 */
	public void removeViewportPanel(ViewportPanel vp) {
		m_viewport_panels_by_id.remove(vp.getViewportID());
		m_viewport_panels_by_name.remove(vp.getViewportName());
		updateViewportControllerComboBox();
	}
	
	/**
	 * Rebuilds the combobox items from the name map and tries to keep the previous selection.
	 */
	private void updateViewportControllerComboBox() {
		// Alte Markierung merken und Items in der Viewport-Controller-ComboBox löschen.
		Object old_viewport_controller_name_object = m_viewport_panel_combobox.getSelectedItem();
		// Saves and restores the flag instead of setting it true, so calls made from the
		// constructor leave it false; removeAllItems and addItem can fire action events.
		boolean old_actions_enabled = m_actions_enabled;
		m_actions_enabled = false;
		m_viewport_panel_combobox.removeAllItems();
		
		// Items gemäß m_viewport_panels_by_name seriell hinzufügen.
		for (Iterator<String> iter=m_viewport_panels_by_name.keySet().iterator(); iter.hasNext(); ) {
			String viewport_controller_name = iter.next();
			m_viewport_panel_combobox.addItem(viewport_controller_name);
		}
		// A trailing null item stands for no editor; processActionEvent turns it into a null
		// controller ID.
		m_viewport_panel_combobox.addItem(null);
		
		// Alte Markierung wiederherstellen.
		m_viewport_panel_combobox.setSelectedItem(old_viewport_controller_name_object);
		m_actions_enabled = old_actions_enabled;
		
	}
	
	// ----------------------------------------------------------------------
	// Implementierung der Methode aus der Oberklasse ItemViewPanel.
	// ----------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see de.prineza.yas.viewport.ws.ItemViewPanel#getWorkspaceItem()
	 */
	@Override
	WorkspaceItem getWorkspaceItem() {
		// Returns null before any element has been set.
		return m_element;
	}

	/* (non-Javadoc)
	 * @see de.prineza.yas.viewport.ws.ItemViewPanel#setWorkspaceItem(de.prineza.yas.viewport.ws.WorkspaceItem)
	 */
	@Override
	void setWorkspaceItem(WorkspaceItem element) {
		// Any item that is not a WorkspaceElement makes the cast throw a ClassCastException.
		setElement((WorkspaceElement) element);
	}

	/**
	 * @param element
	 */
	void setElement(WorkspaceElement element) {
		m_element = element;
		// Calls a method on the element, so element must not be null here; the chooser button is
		// visible only for items of type ITEM_TYPE_ELEMENT.
		m_filepath_file_chooser_button.setVisible(m_element.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT);
		updatePanel();
	}

	
	/* (non-Javadoc)
	 * @see de.prineza.yas.viewport.ws.ItemViewPanel#updatePanel()
	 */
	@Override
	void updatePanel() {
		
		// Widget setters below fire listeners; with the flag false, processActionEvent returns
		// early.
		m_actions_enabled = false;
		
		String name = null;
		String filepath = null;
		byte filepath_display_mode = 0;
		String documentation = null;
		String viewport_controller_id = null;
		ViewportPanel vp = null;
		String viewport_panel_name = null;
	
		boolean editable = m_editable;
		
		// Without an element, all widgets show empty values and are disabled.
		if (m_element == null) {
			editable = false;
		}
		else {
			name = m_element.getName();
			
			filepath = m_element.getFilepath();
			if (filepath != null && filepath.isEmpty() == false) {
				// Only the displayed text changes: with a '/' separator, "data/a.txt" is shown as
				// "./data/a.txt". Paths that start with '.' or are absolute stay unchanged. The
				// prefixed text is what processFocusLostEvent later writes back.
				if (filepath.charAt(0) != '.' && FileUtil.isAbsolute(new File(filepath)) == false) {
					// Relativer Pfad ohne führendes ".\"
					// --> Zur Optik ergänzen.
					filepath = '.' + File.separator + filepath;
				}
			}
			
			filepath_display_mode = m_element.getFilepathDisplayMode();
			
			documentation = m_element.getDocumentation();
			
			// The ID is resolved to a panel and then to its name; an unknown or null ID gives a
			// null name, which selects the empty combobox entry.
			viewport_controller_id = m_element.getControllerID();
			if (viewport_controller_id != null) {
				vp = m_viewport_panels_by_id.get(viewport_controller_id);
			}
			if (vp != null) {
				viewport_panel_name = vp.getViewportName();
			}
	
			// Family elements stay read-only even when the panel is set editable.
			editable &= m_element.getItemType() != WorkspaceItem.ITEM_TYPE_FAMILY_ELEMENT;
		}
				
		m_name.setText(name == null ? "" : name);
		m_filepath.setText(filepath == null ? "" : filepath);
		// Mode codes: 0 default, 1 as stored, 2 relative, 3 absolute, 4 filename only; these must
		// match the codes processActionEvent writes.
		m_filepath_display_mode_default_radiobutton.setSelected(filepath_display_mode == 0);
		m_filepath_display_mode_relative_radiobutton.setSelected(filepath_display_mode == 2);
		m_filepath_display_mode_absolute_radiobutton.setSelected(filepath_display_mode == 3);
		m_filepath_display_mode_as_stored_radiobutton.setSelected(filepath_display_mode == 1);
		m_filepath_display_mode_filename_only_radiobutton.setSelected(filepath_display_mode == 4);
		m_documentation.setText(documentation == null ? "" : documentation);
		m_viewport_panel_combobox.setSelectedItem(viewport_panel_name);

		m_name.setEditable(editable);
		m_filepath.setEditable(editable);
		m_filepath_file_chooser_button.setEnabled(editable);
		m_filepath_display_mode_default_radiobutton.setEnabled(editable);
		m_filepath_display_mode_relative_radiobutton.setEnabled(editable);
		m_filepath_display_mode_absolute_radiobutton.setEnabled(editable);
		m_filepath_display_mode_as_stored_radiobutton.setEnabled(editable);
		m_filepath_display_mode_filename_only_radiobutton.setEnabled(editable);
		m_documentation.setEditable(editable);
		m_viewport_panel_combobox.setEnabled(editable);
    
		// Set to true unconditionally, not restored to its earlier value.
		m_actions_enabled = true;
		
	}

	/* (non-Javadoc)
	 * @see de.prineza.yas.viewport.ws.ItemViewPanel#setEditable(boolean)
	 */
	@Override
	void setEditable(boolean editable) {
		// Refreshes only when the value actually changes.
		if (editable != m_editable) {
			m_editable = editable;
			updatePanel();
		}
	}

	/* (non-Javadoc)
	 * @see de.prineza.yas.viewport.ws.ItemViewPanel#setFocus(int)
	 */
	@Override
	void setFocus(int focusMode) {
		Component focusReceiver = null;
		// Mode 1 focuses the name, 2 the file path, 3 the documentation; any other value does
		// nothing.
		switch (focusMode) {
			case 1:
				focusReceiver = m_name;
				break;
			case 2:
				focusReceiver = m_filepath;
				break;
			case 3:
				focusReceiver = m_documentation;
				break;
		}
		if (focusReceiver != null) {
			focusReceiver.requestFocusInWindow();
		}
	}
	
	/**
	 * When an item changes while it still has the focus,
	 * the changes have to be synchronized back into the model
	 * before one can switch to another item.
	 */
	@Override
	boolean syncBackChanges() {
		// Builds a synthetic FOCUS_LOST event for the tracked field so its text is written into
		// the element; both branches return true.
		if (m_component_with_focus == null) {
			return true;
		}
		else {
			if (m_component_with_focus == m_name) { 
				FocusEvent e = new FocusEvent(m_name, FocusEvent.FOCUS_LOST);
				processFocusLostEvent(e);
			}
			else if (m_component_with_focus == m_filepath) { 
				FocusEvent e = new FocusEvent(m_filepath, FocusEvent.FOCUS_LOST);
				processFocusLostEvent(e);
			}
			else if (m_component_with_focus == m_documentation) { 
				FocusEvent e = new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST);
				processFocusLostEvent(e);
			}
			return true;
		}
		
	}
	
	
	// ----------------------------------------------------------------------
	// Ereignis-Handler.
	// ----------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * GUI component ereignis(ActionEvent).
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Forwards RuntimeExceptions, together with the triggering event, to the main services
		// instead of letting them reach the Swing event thread.
		try {
			processActionEvent(e);
		}
		catch (RuntimeException x) {
			m_main_services.processUnhandledException(x, e);
		}
	}
	
	private void processActionEvent(ActionEvent e) {
		
		// The null check comes first, so with no element even a chooser click does nothing.
		if (m_element == null) {
			return;
		}
		
		if (m_actions_enabled == false) {
			return;         // GUI-Komponenten werden programmgesteuert geändert. Es sollen keine Ereignis-Handler aufgerufen werden.
		}
		
		Object source = e.getSource();
		if (source == m_filepath_file_chooser_button) {
			// The chosen file is stored in absolute form only if the current stored path is
			// absolute; otherwise it is stored relative to the workspace base directory.
			boolean preferAbsolutePath = false;
			
			String workspace_element_path0 = m_element.getWorkspace().getAbsoluteBaseDirpath();
			
			String workspace_element_path1 = m_element.getFilepath();
			if (workspace_element_path1 != null) {
				preferAbsolutePath = FileUtil.isAbsolute(new File(workspace_element_path1));
			}
			
			String workspace_element_path2 = m_element.getAbsoluteFilepath();
			
			String workspace_element_canonical_filepath = m_element.getCanonicalFilepath();
			// Without a canonical path, the chooser opens in the workspace base directory.
			if (workspace_element_canonical_filepath == null || workspace_element_canonical_filepath.isEmpty()) {
				// Ohne Pfad im Basisverzeichnis des Arbeitsbereichs beginnen.
				workspace_element_path2 = workspace_element_path0;
			}
			
			String current_dirpath = workspace_element_path2;
			// An existing file is replaced by its parent directory; directories and paths that do
			// not exist are passed on unchanged.
			if (current_dirpath != null && current_dirpath.isEmpty() == false) {
				File f = new File(current_dirpath);
				if (f.isFile()) {
					current_dirpath = f.getParent();
				}
			}
	        
			JFileChooser fileChooser = new JFileChooser(current_dirpath);

			int returnVal = fileChooser.showOpenDialog(m_main_services.getMain().getMainWindow());
			
			// Cancelling the dialog leaves the element unchanged, but updatePanel still runs at
			// the end.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
		        File file = fileChooser.getSelectedFile();
	            
		        String new_path;
	            if (preferAbsolutePath) {
	            	new_path = file.getPath();
	            }
	            else {
	            	// Pfad als relativen Pfad darstellen.
	            	File source_directory = new File(workspace_element_path0);
	            	File target_file = file;
	            	// Any exception thrown here is unchecked, since this method declares none; a
	            	// RuntimeException reaches actionPerformed and setFilepath is skipped.
	            	File relative_file = FileUtil.computeRelativePathOrThrowException(source_directory, target_file);
	            	new_path = relative_file.getPath();
	            }
	            
	            m_element.setFilepath(new_path);
	        }
			
		}
		else if (source == m_viewport_panel_combobox) {
			String selected_viewport_name = (String) m_viewport_panel_combobox.getSelectedItem();
			// The null entry becomes "", which maps to a panel only if some viewport is named "";
			// otherwise the controller ID is set to null.
			if (selected_viewport_name == null) {
				selected_viewport_name = "";
			}
			
			// Ermittle die Controller-ID.
			ViewportPanel vp = m_viewport_panels_by_name.get(selected_viewport_name);
			if (vp != null) {
				m_element.setControllerID(vp.getViewportID());
			}
			else {
				m_element.setControllerID(null);
			}
		}
		else if (source == m_filepath_display_mode_default_radiobutton) {
			// Each radio button writes its mode code only while it is selected.
			if (m_filepath_display_mode_default_radiobutton.isSelected()) {
				m_element.setFilepathDisplayMode((byte) 0);
			}
		}
		else if (source == m_filepath_display_mode_relative_radiobutton) {
			if (m_filepath_display_mode_relative_radiobutton.isSelected()) {
				m_element.setFilepathDisplayMode((byte) 2);
			}
		}
		else if (source == m_filepath_display_mode_absolute_radiobutton) {
			if (m_filepath_display_mode_absolute_radiobutton.isSelected()) {
				m_element.setFilepathDisplayMode((byte) 3);
			}
		}
		else if (source == m_filepath_display_mode_as_stored_radiobutton) {
			if (m_filepath_display_mode_as_stored_radiobutton.isSelected()) {
				m_element.setFilepathDisplayMode((byte) 1);
			}
		}
		else if (source == m_filepath_display_mode_filename_only_radiobutton) {
			if (m_filepath_display_mode_filename_only_radiobutton.isSelected()) {
				m_element.setFilepathDisplayMode((byte) 4);
			}
		}
		else {
			// The remaining sources are popup menu items, identified by their action command.
			String command = e.getActionCommand();
			if (command != null) {
				// Both commands call the same toggle; updatePopupMenu enables only the item that
				// matches the current form of the path.
				if (command.equals("CHANGE_TO_ABSOLUTE_FILEPATH")) {
					m_element.toggleFilepathRepresentation();
				}
				else if (command.equals("CHANGE_TO_RELATIVE_FILEPATH")) {
					m_element.toggleFilepathRepresentation();
				}
				else if (command.equals("OPEN_FILEPATH_SELECTION_DIALOG")) {
					// Nichts tun.
				}
			}
		}
		
		// Refreshes the widgets after every event that gets past the two guards, so the form shows
		// what the element now holds.
		updatePanel();
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(KeyEvent).
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// Nichts tun.
	}

	/* (non-Javadoc)
	 * GUI component ereignis(KeyEvent).
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Nichts tun.
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(KeyEvent).
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Nichts tun.
	}

	
	/* (non-Javadoc)
	 * GUI component ereignis(FocusEvent).
	 */
	@Override
	public void focusGained(FocusEvent e) {
		try {
			processFocusGainedEvent(e);
		}
		catch (RuntimeException x) {
			m_main_services.processUnhandledException(x, e);
		}
	}
	
	private void processFocusGainedEvent(FocusEvent e) {
		// Sources are the name, file path and documentation fields, the only components with this
		// focus listener.
		m_component_with_focus = (Component) e.getSource();
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(FocusEvent).
	 */
	@Override
	public void focusLost(FocusEvent e) {
		try {
			processFocusLostEvent(e);
		}
		catch (RuntimeException x) {
			m_main_services.processUnhandledException(x, e);
		}
	}
	
	/**
	 * Clearing the tracked component first means a later real focus-lost event writes the same
	 * text once more.
	 */
	private void processFocusLostEvent(FocusEvent e) {
		m_component_with_focus = null;
		if (e.getSource() == m_name) {
			// Name and path are trimmed before storing; documentation is stored as typed.
			m_element.setName(m_name.getText().trim());
		}
		else if (e.getSource() == m_filepath) {
			m_element.setFilepath(m_filepath.getText().trim());
		}
		else if (e.getSource() == m_documentation) {
			m_element.setDocumentation(m_documentation.getText());
		}
		else {
			// Events from other sources neither write to the element nor refresh the panel.
			return;
		}
		updatePanel();
	}

	
	/* (non-Javadoc)
	 * GUI component ereignis(MouseEvent).
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			// The popup trigger arrives on press on some platforms and on release on others, so
			// all three mouse handlers check it.
			checkPopupMenu(e);
		}
		catch (RuntimeException x) {
			m_main_services.processUnhandledException(x, e);
		}
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(MouseEvent).
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		// Nichts machen.
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(MouseEvent).
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		// Nichts machen.
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(MouseEvent).
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		try {
			checkPopupMenu(e);
		}
		catch (RuntimeException x) {
			m_main_services.processUnhandledException(x, e);
		}
	}
	
	/* (non-Javadoc)
	 * GUI component ereignis(MouseEvent).
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		try {
			checkPopupMenu(e);
		}
		catch (RuntimeException x) {
			m_main_services.processUnhandledException(x, e);
		}
	}

	private void checkPopupMenu(MouseEvent e) {
		
		// Ignores ordinary clicks; only the platform's popup gesture continues.
		if (e.isPopupTrigger() == false) {
			return;
		}
		
		JPopupMenu popup_menu = null;
		if (e.getSource() == m_filepath) {
			m_filepath.getText();
			// Only items of type ITEM_TYPE_ELEMENT get the file-path menu.
			if (m_element.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT) {
					
					if (s_filepath_popup_menu == null) {
						s_filepath_popup_menu = createPopupMenu(m_filepath);
					}
					popup_menu = s_filepath_popup_menu;
					// Updates which items are enabled before each showing, because the path text
					// may have changed since the last popup.
					updatePopupMenu(m_filepath);
			}
		}
		if (popup_menu != null) {
			// Coordinates come from the mouse event and are relative to the component that was
			// clicked.
			popup_menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private void updatePopupMenu(JComponent parent_component) {
		if (parent_component == m_filepath ) {
			// Works on the displayed text: "./a.txt" is relative, so only "Change to absolute
			// path" is enabled; empty text disables both items.
			String text = m_filepath.getText();
			boolean text_is_empty = text.isEmpty();
			boolean text_is_absolute_filepath = FileUtil.isAbsolute(new File(text));
			
			s_mi_change_to_absolute_filepath.setEnabled( text_is_empty == false && text_is_absolute_filepath == false);
			s_mi_change_to_relative_filepath.setEnabled(text_is_empty == false && text_is_absolute_filepath == true);
			// The selection-dialog item is always disabled; its command does nothing in
			// processActionEvent.
			s_mi_open_filepath_selection_dialog.setEnabled(false);
		}
		else {
			// nothing to do.
		}
	}

	/**
	 * Builds the menu for the file path field and returns null for any other component.
	 */
	private JPopupMenu createPopupMenu(JComponent parent_component) {
		
		JPopupMenu popup_menu = new JPopupMenu();
		
		if (parent_component == m_filepath) {
			
			s_mi_change_to_absolute_filepath = new JMenuItem("Change to absolute path");
			s_mi_change_to_absolute_filepath.setActionCommand("CHANGE_TO_ABSOLUTE_FILEPATH");
			s_mi_change_to_absolute_filepath.addActionListener(this);
			popup_menu.add(s_mi_change_to_absolute_filepath);

			s_mi_change_to_relative_filepath = new JMenuItem("Change to relative path");
			s_mi_change_to_relative_filepath.setActionCommand("CHANGE_TO_RELATIVE_FILEPATH");
			s_mi_change_to_relative_filepath.addActionListener(this);
			popup_menu.add(s_mi_change_to_relative_filepath);

			s_mi_open_filepath_selection_dialog = new JMenuItem("Open file selection dialog");
			s_mi_open_filepath_selection_dialog.setActionCommand("OPEN_FILEPATH_SELECTION_DIALOG");
			s_mi_open_filepath_selection_dialog.addActionListener(this);
			popup_menu.add(s_mi_open_filepath_selection_dialog);
		}
		else {
			popup_menu = null;
		}
		
		return popup_menu;
	}
	
}
