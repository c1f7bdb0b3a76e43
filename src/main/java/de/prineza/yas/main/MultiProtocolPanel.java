package de.prineza.yas.main;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.ViewportController;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Log panel with one tab each for "Framework", "Viewport" and "File"; viewport and file tabs keep
 * a separate buffer and scroll position per viewport or file id and swap them into the shared text
 * area on selection.
 */
public class MultiProtocolPanel extends JPanel implements LogRelay, ViewportFileListener {

	private Main m_main;
	
	// tab panel
	private JTabbedPane m_tabbed_pane;
	private Map<String, JPanel> m_panel_map = new HashMap<String, JPanel>();
	
	// maps log relay names to text areas
	private Map<String, JTextArea> m_textarea_map = new HashMap<String, JTextArea>();
	
	// file protocol log specifics
	private Map<Integer, StringBuilder> m_file_log_map = new HashMap<Integer, StringBuilder>();
	private Map<Integer, Point> m_file_log_view_position_map = new HashMap<Integer, Point>();
	private JTextArea m_file_log_textarea;
	private JScrollPane m_file_log_scrollpane;
	
	// viewport protocol log specifics
	private Map<ViewportController, StringBuilder> m_viewport_log_map = new HashMap<ViewportController, StringBuilder>();
	private Map<ViewportController, Point> m_viewport_log_view_position_map = new HashMap<ViewportController, Point>();
	private JTextArea m_viewport_log_textarea;
	private JScrollPane m_viewport_log_scrollpane;
	
	// buttons
	private JButton m_clear_button;
	private JButton m_clear_all_button;
	private JButton m_hide_button;
	private JButton m_hide_all_button;
	private JButton m_show_all_button;
	
	public MultiProtocolPanel()
	{
		setLayout(new BorderLayout());
		
		m_tabbed_pane = createTabbedPane();
		JPanel button_panel = createButtonPanel();
		
		add("Center", m_tabbed_pane);
		add("South", button_panel);
	}
	
	public String getID()
	{
		return "MultiProtocolPanel[.]";
	}
	
	/*
	 * LOG RELAY INTERFACE METHODS
	 */
	// accept text for log relay target "Framework"
	@Override
	public void logFramework(String msg)
	{
		// Null messages are ignored; a missing text area also ends the call quietly.
		if (msg==null) return;
		
		JTextArea textarea = m_textarea_map.get("Framework"); 
		if (textarea==null) return;
		textarea.append(msg);
	}
	@Override
	public void loglnFramework(String msg)
	{
		if (msg==null) return;
		
		JTextArea textarea = m_textarea_map.get("Framework"); 
		if (textarea==null) return;
		textarea.append(msg);
		textarea.append("\n");
	}
	
	// accept text for log relay target "Viewport"
	@Override
	public void logViewport(String msg)
	{
		if (msg==null) return;
		
		JTextArea textarea = m_textarea_map.get("Viewport"); 
		if (textarea==null) return;
		textarea.append(msg);
	}
	@Override
	public void loglnViewport(String msg)
	{
		if (msg==null) return;
		
		JTextArea textarea = m_textarea_map.get("Viewport"); 
		if (textarea==null) return;
		textarea.append(msg);
		textarea.append("\n");
	}

	// accept text for log relay target "File"
	@Override
	public void logFile(int file_id, String msg)
	{
		if (msg==null) return;
		
		// Text for a file other than the shown one goes into that file's buffer.
		if (file_id!=m_selected_file_id)
		{
			StringBuilder file_log = m_file_log_map.get(file_id);
			if (file_log!=null) file_log.append(msg);
			return;
		}
		JTextArea textarea = m_textarea_map.get("File"); 
		if (textarea==null) return;
		textarea.append(msg);
	}
	@Override
	public void loglnFile(int file_id, String msg)
	{
		if (msg==null) return;
		
		logFile(file_id, msg + "\n");
	}
	
	/*
	 * I N I T I A L I Z A T I O N
	 */
	private JTabbedPane createTabbedPane()
	{
		JTabbedPane tabbed_pane = new JTabbedPane();
		
		// create SPT "Framework"
		createProtocolPanel(tabbed_pane, "Framework");
				
		// create SPT "Viewport"
		createProtocolPanel(tabbed_pane, "Viewport");
				
		// create SPT "File"
		createProtocolPanel(tabbed_pane, "File");

		return tabbed_pane;
	}
	
	private void createProtocolPanel(JTabbedPane tabbed_pane, String protocol_name)
	{
		if (protocol_name==null || protocol_name.isEmpty()) return;
		// A tab name used twice creates only one tab.
		if (m_panel_map.get(protocol_name)!=null) return;
		
		JTextArea textarea =  new JTextArea(20, 50);
		textarea.setEditable(false);
		m_textarea_map.put(protocol_name, textarea);
		
		JScrollPane scrollpane = new JScrollPane(textarea);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		m_panel_map.put(protocol_name, panel);
		
		panel.add("Center",scrollpane);
		tabbed_pane.addTab(protocol_name, panel);
		
		// The tab name decides which text area and scroll pane the per-file or per-viewport
		// swapping works on.
		if (protocol_name.equals("File"))
		{
			m_file_log_textarea = textarea;
			m_file_log_scrollpane = scrollpane;
		}
		else if (protocol_name.equals("Viewport"))
		{
			m_viewport_log_textarea = textarea;
			m_viewport_log_scrollpane = scrollpane;
		}
	}
	
	private JPanel createButtonPanel()
	{
		JPanel button_panel = new JPanel();		
		
	    m_clear_button		= new JButton("Clear");
	    m_clear_all_button	= new JButton("Clear all");
	    m_hide_button		= new JButton("Hide");
	    m_hide_all_button	= new JButton("Hide all");
	    m_show_all_button	= new JButton("Show all");
	    
	    // arrange buttons
	    button_panel.add(m_clear_button);
	    button_panel.add(m_clear_all_button);
	    button_panel.add(m_hide_button);
	    button_panel.add(m_hide_all_button);
	    button_panel.add(m_show_all_button);
	    
	    return button_panel;
	}
	
	/*
	 * V I E W P O R T   F I L E   E V E N T   L I S T E N E R
	 */
	@Override
	public void processViewportFileEvent(ViewportFileEvent vfe)
	{
		ViewportController source = vfe.getSource();
		FileDescriptor fd = vfe.getFileDescriptor();
		int event_type = vfe.getEventType();
				
		// event types: 1 viewport added, 2 viewport selected, 3 viewport removed,
		// 4 file opened, 5 file selected, 6 file closed
		if (event_type == 1)
		{
			processViewportAdded(source);
		}
		else if (event_type == 2)
		{
			processViewportSelected(source);
		}
		else if (event_type == 3)
		{
			processViewportRemoved(source);
		}
		else if (event_type == 4)
		{
			// hasHold(null) is true only while nobody holds the file: an opened file has a holder,
			// a closed one has none left.
			if (fd!=null && !fd.hasHold(null)) processFileOpened(fd.getID());
		}
		else if (event_type == 5)
		{
			// A null descriptor selects id 0, the "no file" value; it is honoured only if a log
			// for id 0 exists.
			if (fd==null)	processFileSelected(0);
			else 			processFileSelected(fd.getID());
		}
		else if (event_type == 6)
		{
			if (fd!=null && fd.hasHold(null)) processFileClosed(fd.getID());
		}
	}
	
	/*
	 * V I E W P O R T   L O G   M E T H O D S
	 */	
	// if viewport is added, create fresh log for it
	public void processViewportAdded(ViewportController source)
	{
		if (source==null) return;
		if (m_viewport_log_map.containsKey(source))
		{
			// A duplicate add keeps the existing buffer instead of replacing it.
			loglnFramework("ERROR: Newly added viewport " + source.getViewportName() + " already registered with multi protocol panel");
			return;
		}
		
		m_viewport_log_map.put(source, new StringBuilder("Created log buffer for added viewport " + source.getViewportName() + "\n"));
	}
	
	// if viewport is selected, save old log and fetch new one
	private ViewportController m_selected_viewport = null;
	public void processViewportSelected(ViewportController source)
	{	
		// Reselecting the current viewport does nothing, so the displayed text is not saved over
		// itself.
		if (m_selected_viewport==source) return;	// nothing to do
		// Only viewports with a registered log can be selected; this also turns away null unless
		// null was registered.
		if (!m_viewport_log_map.containsKey(source)) return;
		
		// save current displayed log for previous viewport
		if (m_selected_viewport!=null) 
		{
			// The text area is the live log of the selected viewport, so its text is copied back
			// into the map before switching.
			m_viewport_log_map.put(m_selected_viewport, new StringBuilder(m_viewport_log_textarea.getText()));
			m_viewport_log_view_position_map.put(m_selected_viewport, m_viewport_log_scrollpane.getViewport().getViewPosition());
		}
		
		// fetch current displayed log for newly activated viewport
		if (source!=null)
		{
			StringBuilder viewport_log = m_viewport_log_map.get(source);
			if (viewport_log!=null) m_viewport_log_textarea.setText(viewport_log.toString());
			else					m_viewport_log_textarea.setText("");
			
			Point view_position = m_viewport_log_view_position_map.get(source);
			// A viewport shown for the first time starts at the top left.
			if (view_position!=null)	m_viewport_log_scrollpane.getViewport().setViewPosition(view_position);
			else						m_viewport_log_scrollpane.getViewport().setViewPosition(new Point(0,0));
		}
		else 
		{
			m_viewport_log_textarea.setText("");
			m_viewport_log_scrollpane.getViewport().setViewPosition(new Point(0,0));
		}
		
		m_selected_viewport = source;
	}
	
	// if viewport is removed from application, remove corresponding log as well
	public void processViewportRemoved(ViewportController source)
	{
		if (source==null) return;
		
		// remove viewport log from map
		m_viewport_log_map.remove(source);
		// Removing the selected viewport leaves its text in the area until another one is
		// selected.
		m_viewport_log_view_position_map.remove(source);
		
		// if event pertains active viewport, remove as selection
		if (m_selected_viewport==source) m_selected_viewport = null;
	}
	
	
	/*
	 * F I L E   L O G   M E T H O D S
	 */	
	public void processFileOpened(int id)
	{
		// Opening an id that already has a buffer replaces it with a fresh one and discards the
		// old log.
		m_file_log_map.put(id, new StringBuilder("Created log buffer for newly opened file " + id + "\n"));
	}
	
	/**
	 * 0 marks "no file selected", so file id 0 never has its displayed log saved back.
	 */
	private int m_selected_file_id = 0;
	public void processFileSelected(int file_id)
	{
		if (m_selected_file_id==file_id) return;
		if (!m_file_log_map.containsKey(file_id)) return;
		
		// save current displayed log for previous file id
		if (m_selected_file_id!=0)	
		{
			// The shown text is saved only for a real previous id, never for 0.
			m_file_log_map.put(m_selected_file_id, new StringBuilder(m_file_log_textarea.getText()));
			m_file_log_view_position_map.put(m_selected_file_id, m_file_log_scrollpane.getViewport().getViewPosition());
		}
		
		// fetch current displayed log for newly activated file id
		if (file_id!=0)
		{
			StringBuilder file_log = m_file_log_map.get(file_id);
			if (file_log!=null)	m_file_log_textarea.setText(file_log.toString());
			else				m_file_log_textarea.setText("");
			
			Point view_position = m_file_log_view_position_map.get(file_id);
			if (view_position!=null) 	m_file_log_scrollpane.getViewport().setViewPosition(view_position);
			else						m_file_log_scrollpane.getViewport().setViewPosition(new Point(0,0));
		}
		else 
		{
			m_file_log_textarea.setText("");
			m_file_log_scrollpane.getViewport().setViewPosition(new Point(0,0));
		}
		
		m_selected_file_id = file_id;
	}
	
	public void processFileClosed(int file_id)
	{
		m_file_log_map.remove(file_id);
		m_file_log_view_position_map.remove(file_id);
		// A closed selected file resets the selection to 0; its text stays shown until the next
		// selection.
		if (m_selected_file_id==file_id) m_selected_file_id = 0;
	}
}
