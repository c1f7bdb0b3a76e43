package de.prineza.yas.module;

import de.prineza.yas.main.CommandMap;
import de.prineza.yas.main.CommandMapImpl;
import de.prineza.yas.main.IndicatorProxy;
import de.prineza.yas.main.ViewportFileEvent;
import de.prineza.yas.main.ViewportFileListener;
import de.prineza.yas.main.ViewportPanel;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileDescriptorEvent;
import de.prineza.yas.main.api.FileDescriptorListener;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.UserActionProxy;
import de.prineza.yas.main.api.ViewportController;
import de.prineza.yas.viewport.FileSelection;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
Viewport panel that shows the presentation components of the files opened in a representation domain. 
A file selection box is used for switching between the presentations of open files.
*/

public abstract class PresentationContainerPanel extends ViewportPanel implements
	ActionListener, FileDescriptorListener, RepresentationManagerListener, ViewportController
{
	protected MainServiceProvider m_main_services;
	private FileManager m_file_manager;
	private LogRelay m_log_relay;
	
	private String m_domain_id;
	private RepresentationManager m_representation_manager;
	/**
	 * In single presentation mode there is a label and no file selection box, so m_file_selection
	 * stays null.
	 */
	private boolean m_single_presentation_mode;
	
	private JLabel m_file_label;
	
	private FileSelection m_file_selection;
	private PresentationComponent m_selected_presentation;
	private CommandMapImpl m_command_map = new CommandMapImpl();
	
	private Map<FileDescriptor, PresentationComponent> m_presentation_map =
		new HashMap<FileDescriptor, PresentationComponent>();
	
	/**
	 * Null means no file is selected; the blank presentation is shown then.
	 */
	private FileDescriptor m_selected_fd = null;
	
	private Set<ViewportFileListener> m_viewport_file_listeners = 
		new HashSet<ViewportFileListener>();
	
	private boolean m_editable = false;
	
	public PresentationContainerPanel(MainServiceProvider main_services, String domain_id, 
		String viewport_id, String viewport_product_id, boolean single_presentation_mode)
	{
		super(viewport_id, viewport_product_id);
		
		m_main_services = main_services;
		
		m_file_manager = m_main_services.getFileManager();
		m_log_relay = m_main_services.getLogRelay();
		
		m_domain_id = domain_id;
		m_representation_manager = m_main_services.getRepresentationManager(m_domain_id);
		m_representation_manager.addRepresentationManagerListener(this);
		m_single_presentation_mode = single_presentation_mode;
		
		// init calls the abstract blankPresentation, so subclasses must be able to build it before
		// their own fields are set.
		init();
	}
	
	protected abstract PresentationComponent blankPresentation();
	
	protected abstract PresentationComponent newPresentation(FileDescriptor fd, Representation represent);
	
	protected PresentationComponent getPresentation(FileDescriptor fd)
	{
		return m_presentation_map.get(fd);
	}
	
	public Representation getRepresentation(FileDescriptor fd)
	{
		PresentationComponent pres = m_presentation_map.get(fd);
		
		if (pres == null)
		{
			return null;
		}
		
		return pres.getRepresentation();
	}
	
	public Representation[] getRepresentations()
	{
		Vector<Representation> represent_vector = new Vector<Representation>();
		
		for (PresentationComponent pres : m_presentation_map.values())
		{
			represent_vector.add(pres.getRepresentation());
		}
		
		return represent_vector.toArray(new Representation[0]);
	}
	
	private void init()
	{
		// Register as viewport controller.
		
		setViewportController(this);
		
		// Create visual GUI framework.
		
		setLayout(new BorderLayout());
		
		if (m_single_presentation_mode)
		{
			m_file_label = new JLabel();
			m_file_label.setBorder(new EmptyBorder(3, 3, 3, 3));
			add(BorderLayout.NORTH, m_file_label);
		}
		
		else
		{
			m_file_selection = new FileSelection();
			m_file_selection.setEditable(false);
			m_file_selection.addActionListener(this);
			add(BorderLayout.NORTH, m_file_selection);
		}
		
		// A blank presentation is shown until a file is selected, so m_selected_presentation is
		// non-null after init.
		m_selected_presentation = blankPresentation();
		add(BorderLayout.CENTER, m_selected_presentation);
		
		updateDisplayStatus();
	}
	
	public void updateDisplayStatus()
	{
		if (!m_single_presentation_mode)
		{
			m_file_selection.update();
		}
		
		updateEditableStatus();
		updateCommandMap();
	}
	
	private void updateEditableStatus()
	{
		// With no selected file the panel is not editable.
		m_editable = false;
		
		if (m_selected_fd != null)
		{
			// File modifications are allowed if the file holds NO write privilege
			// for any viewport and if the file is NOT marked read-only.
			
			// However, if this viewport holds the write privilege, modification is
			// allowed anyway.
			
			m_editable =
				(m_selected_fd.hasWritePrivilege(null) && !m_selected_fd.isReadonly()) ||
				m_selected_fd.hasWritePrivilege(this);
			
			// Dependent files block editing even when this viewport holds the write privilege.
			m_editable &= !m_selected_fd.hasDependentFiles();
		}
		
		m_selected_presentation.setEditable(m_editable);
	}
	
	private void updateCommandMap()
	{
		// New and Open are always available, whatever is selected.
		m_command_map.enable("FILE.NEW");
		m_command_map.enable("FILE.OPEN");
		
		// The actions "FILE.RELOAD" (revert to saved file),
		// "FILE.SAVE", "FILE.SAVE_AS", and "FILE.CLOSE" depend
		// on the selected file.
		
		if (m_selected_fd != null)
		{
			// While dependent files exist, Save As and Close stay disabled; Reload stays enabled.
			boolean has_dependent_files = m_selected_fd.hasDependentFiles();
			
			m_command_map.enable("FILE.RELOAD");
			
			if (!has_dependent_files)
			{
				m_command_map.enable("FILE.SAVE_AS");
				m_command_map.enable("FILE.CLOSE");
			}
			
			else
			{
				m_command_map.disable("FILE.SAVE_AS");
				m_command_map.disable("FILE.CLOSE");
			}
			
			// "FILE.SAVE" is only enabled if the file is modified.
			
			if (m_selected_fd.isModified())
			{
				m_command_map.enable("FILE.SAVE");
			}
			
			else
			{
				m_command_map.disable("FILE.SAVE");
			}
		}
		
		else
		{
			m_command_map.disable("FILE.RELOAD");
			m_command_map.disable("FILE.SAVE");
			m_command_map.disable("FILE.SAVE_AS");
			m_command_map.disable("FILE.CLOSE");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String command = ev.getActionCommand();
		int id = ev.getID();
		Object eventSource = ev.getSource();
		String eventSourceAsString = eventSource.toString();
		
		// Events from the selection box switch the shown file; all other events are treated as
		// navigation commands.
		if (ev.getSource() == m_file_selection)
		{
			// Show up selected file, if any.
			
			Object selectedItem = m_file_selection.getSelectedItem();
			
			// Selecting the file that is already shown does nothing, so listeners are not notified
			// again.
			if (m_selected_fd != m_file_selection.getSelectedItem())
			{
				m_selected_fd = m_file_selection.getSelectedItem();
				
				showUpSelectedPresentation();
				updateCommandMap();
				// Listeners receive event id 5 when the selected file changes.
				notifyViewportFileListeners(m_selected_fd, 5);
			}
		}
		
		else
		{
			if (command.equals("NAVIGATE_BACK"))
			{
				if (m_selected_presentation != null)
				{
					m_selected_presentation.navigateBack();
				}
			}
			
			else if (command.equals("NAVIGATE_UP"))
			{
				if (m_selected_presentation != null)
				{
					m_selected_presentation.navigateUp();
				}
			}
			
			else if (command.equals("NAVIGATE_FORTH"))
			{
				if (m_selected_presentation != null)
				{
					m_selected_presentation.navigateForth();
				}
			}
		}
	}
	
	/**
	Can be overwritten for individual setup of newly created representations. Returns <code>true</code> 
	if the representation could be configured, <code>false</code> otherwise (e.g. if it is <b>null</b>).
	*/
	
	protected boolean configureRepresentation(Representation represent)
	{
		return (represent != null);
	}
	
	private void showUpSelectedPresentation()
	{
		// Detach previously selected data viewport component.
		
		if (m_selected_presentation != null)
		{
			remove(m_selected_presentation);
		}
		
		m_selected_presentation = null;
		
		// Display GUI for current file.
		
		if (m_selected_fd != null)
		{
			m_selected_presentation = m_presentation_map.get(m_selected_fd);
			
			// Presentations are created lazily on first display and cached per descriptor until
			// the file is closed.
			if (m_selected_presentation == null)
			{
				Representation represent = m_representation_manager.getRepresentation(m_selected_fd);
				
				if (represent != null)
				{
					m_selected_presentation = newPresentation(m_selected_fd, represent);
					
					// The presentation is registered as a listener before it is cached, so it
					// receives later descriptor changes for this file.
					m_file_manager.addFileDescriptorListener(m_selected_fd, m_selected_presentation);
					m_presentation_map.put(m_selected_fd, m_selected_presentation);
					
					// Initialize state panel.
					
					m_selected_presentation.updateStatePanel(m_selected_fd);
				}
			}
		}
		
		// Blank viewport component is used when no data are displayed.
		
		if (m_selected_presentation == null)
		{
			// When no representation exists for the file, the blank component is shown instead of
			// an empty centre.
			m_selected_presentation = blankPresentation();
		}
		
		// Display data viewport component.
		
		add(BorderLayout.CENTER, m_selected_presentation);
		
		// The centre component was replaced, so the layout must be revalidated and repainted for
		// the change to appear.
		revalidate();
		repaint();
		
		if (m_selected_fd != null)
		{
			updateEditableStatus();
		}
	}
	
	/**
	Creates a new file and a new representation via the representation manager.
	Returns <code>true</code> if a new representation has been successfully created.
	*/
	
	@Override
	public boolean createNew(FileDescriptor fd, Object extra) throws RepresentationException
	{
		// Create new file.
		
		return m_representation_manager.createNew(fd, extra);
		
		/* Creation of a presentation component and showing up 
		the new file is done as a result of the creation event. */
	}
	
	/**
	Loads the given file via the representation manager.
	Returns <code>true</code> if the file has been successfully loaded.
	*/
	
	@Override
	public boolean load(FileDescriptor fd)
	{
		return m_representation_manager.load(fd);
	}
	
	@Override
	public boolean save(FileDescriptor fd)
	{
		return m_representation_manager.save(fd);
	}
	
	@Override
	public boolean close(FileDescriptor fd)
	{
		return m_representation_manager.close(fd);
	}
	
	public boolean saveToOtherFormat(FileDescriptor fd, File destinationFile, String formatID)
	{
		return m_representation_manager.saveToOtherFormat(fd, destinationFile, formatID);
	}
	
	@Override
	public void processRepresentationManagerEvent(RepresentationManagerEvent ev) 
		throws RepresentationException
	{
		if (ev == null)
		{
			return;
		}
		
		ev.getSource();
		FileDescriptor fd = ev.getFileDescriptor();
		
		switch (ev.getEventType())
		{
		// New file created.
		
		case 2:
		{
			// Creation and loading each raise the open file counter; closing lowers it, and
			// holdsOpenFiles depends on this balance.
			m_open_file_counter++;
			
			// Hold file for later usage.
			
			m_file_manager.acquireHold(this, fd);
			m_file_manager.addFileDescriptorListener(fd, this);
			
			if (!m_single_presentation_mode)
			{
				// Action events are switched off while the box is changed, so actionPerformed does not
				// run for this programmatic selection.
				m_file_selection.enableActionEvents(false);
				m_file_selection.insertItemAt(fd, 0);
				m_file_selection.setSelectedItem(fd);
				m_file_selection.enableActionEvents(true);
				// The selection is read back from the box, so m_selected_fd agrees with what the box
				// actually selected.
				m_selected_fd = (FileDescriptor) m_file_selection.getSelectedItem();
			}
			
			else
			{
				m_selected_fd = fd;
			}
			
			notifyViewportFileListeners(m_selected_fd, 4);
			
			// Configure representation before it will act as a full representation.
			
			Representation represent = m_representation_manager.getRepresentation(m_selected_fd);
			
			// If configuration fails, creation is aborted by throwing, after the file has already
			// been held and inserted into the box.
			if (!configureRepresentation(represent))
			{
				throw new RepresentationException(RepresentationException.CREATION_ABORTED_BY_USER);
			}
			
			// Every new representation starts in the manager's default persistency format.
			represent.setPersistencyFormat(m_representation_manager.getDefaultPersistencyFormat());
			// As a loaded one, a new representation starts unchanged, so that its first change
			// marks the file modified.
			represent.clearAllChangedFlags();
			
			// Show up presentation component of representation.
			
			showUpSelectedPresentation();
			
			// Update the field.
			
			updateDisplayStatus();
			
			// Update command map.
			
			updateCommandMap();
			
			break;
		}
		
		// File loaded.
		
		case 5:
		{
			m_open_file_counter++;
			
			// Hold file for later usage.
			
			m_file_manager.acquireHold(this, fd);
			m_file_manager.addFileDescriptorListener(fd, this);
			
			m_selected_fd = fd;
			
			notifyViewportFileListeners(m_selected_fd, 4);
			
			// Select the loaded file.
			
			if (!m_single_presentation_mode)
			{
				m_file_selection.enableActionEvents(false);
				m_file_selection.insertItemAt(fd, 0);
				m_file_selection.setSelectedItem(fd);
				m_file_selection.enableActionEvents(true);
				m_selected_fd = (FileDescriptor) m_file_selection.getSelectedItem();
			}
			
			// Show up presentation component of representation.
			
			showUpSelectedPresentation();
			
			// Update the field.
			
			updateEditableStatus();
			
			// Update command map.
			
			updateCommandMap();
			
			break;
		}
		
		// File saved.
		
		case 8:
		{
			// Clear modification flag.
			
			boolean b = fd.isModified();
			// Saving clears the modified flag and gives up the write privilege, which makes the
			// file editable for other viewports again.
			m_file_manager.setModified(this, fd, false);
			b = fd.isModified();
			
			// Release write privilege.
			
			m_file_manager.releaseWritePrivilege(this, fd);
			
			// Refresh file selection entry.
			
			m_file_selection.updateItem(fd);
			
			// Update the field.
			
			updateEditableStatus();
			updateDisplayStatus();
			
			// Update command map.
			
			updateCommandMap();
			
			// Notify listeners about saving.
			
			notifyViewportFileListeners(fd, 8);
			
			break;
		}
		
		// File closed.
		
		case 11:
		{
			m_file_selection.enableActionEvents(false);
			
			// Remove presentation associated with file.
			
			PresentationComponent closed_presentation = m_presentation_map.remove(fd);
			// The closed presentation stops listening to the descriptor so it no longer reacts to
			// changes.
			m_file_manager.removeFileDescriptorListener(fd, closed_presentation);
			
			// Switch to last seen file if the closed file
			// is currently viewed.
			
			if (fd == m_file_selection.getSelectedItem())
			{
				FileDescriptor last_selected_item = 
					(FileDescriptor) m_file_selection.findLastSelectedItemBefore(fd);
				// If the closed file was being shown, the previously seen file is selected
				// instead, before the closed file is removed from the box.
				m_file_selection.setSelectedItem(last_selected_item);
				m_selected_fd = (FileDescriptor) m_file_selection.getSelectedItem();
				
				// Listeners first get event 5 for the newly selected file and then event 6 for the
				// closed one.
				notifyViewportFileListeners(last_selected_item, 5);
				
				notifyViewportFileListeners(fd, 6);
				
				showUpSelectedPresentation();
				
				// Update the field.
				
				updateEditableStatus();
				
				// Update command map.
				
				updateCommandMap();
			}
			
			// Remove the closed file from the file selection box.
			
			m_file_selection.removeItem(fd);
			
			m_file_selection.enableActionEvents(true);
			
			// Release write privilege.
			
			m_file_manager.releaseWritePrivilege(this, fd);
			
			// Release the closed file.
			
			m_file_manager.removeFileDescriptorListener(fd, this);
			// The hold and the listener taken when the file was opened are released last, after
			// the box no longer lists it.
			m_file_manager.releaseHold(this, fd);
			m_open_file_counter--;
			
			break;
		}
		
		}
	}
	
	public void syncProgramSettings()
	{
	}
	
	public FileDescriptor getSelectedFile()
	{
		return (FileDescriptor) m_file_selection.getSelectedItem();
	}
	
	public Set<FileDescriptor> getFiles()
	{
		return m_file_selection.getFiles();
	}
	
	/**
	Returns all FileDescriptor objects that have a presentation.
	*/
	
	public FileDescriptor[] getFileDescriptors()
	{
		return m_presentation_map.keySet().toArray(new FileDescriptor[0]);
	}
	
	public void addViewportFileListener(ViewportFileListener listener)
	{
		if (listener != null)
		{
			m_viewport_file_listeners.add(listener);
		}
	}
	
	public void removeViewportFileListener(ViewportFileListener listener)
	{
		if (listener != null)
		{
			m_viewport_file_listeners.remove(listener);
		}
	}
	
	private void notifyViewportFileListeners(FileDescriptor fd, int event_id)
	{
		ViewportFileEvent ev = new ViewportFileEvent(this, fd, event_id);
		
		for (ViewportFileListener listener : m_viewport_file_listeners)
		{
			listener.processViewportFileEvent(ev);
		}
	}
	
	/**
	 * m_open_file_counter counts files opened in this panel; holdsOpenFiles is true while it is
	 * greater than 0.
	 */
	protected int m_open_file_counter = 0, m_modified_file_counter = 0;
	
	public boolean holdsOpenFiles()
	{
		return (m_open_file_counter > 0);
	}
	
	public boolean holdsModifiedFiles()
	{
		for (FileDescriptor fd : m_presentation_map.keySet())
		{
			// A file counts as modified here when this panel holds its write privilege, not
			// according to the modified counter.
			if (fd.hasWritePrivilege(this))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	Returns a <b>copy</b> of the command map.
	*/
	
	public CommandMap getCommandMap()
	{
		// A copy is returned, so callers cannot change this panel's command map.
		return new CommandMapImpl(m_command_map);
	}
	
	/**
	Returns the user action proxies of the selected presentation, or <b>null</b> if there is none.
	*/
	
	public Map<String, UserActionProxy> getUserActionProxies()
	{
		if (m_selected_presentation == null)
		{
			return null;
		}
		
		return m_selected_presentation.getUserActionProxies();
	}
	
	/**
	Returns the indicator proxies of the selected presentation, or <b>null</b> if there is none.
	*/
	
	public Map<String, IndicatorProxy> getIndicatorProxies()
	{
		if (m_selected_presentation == null)
		{
			return null;
		}
		
		return m_selected_presentation.getIndicatorProxies();
	}
	
	/**
	Flags the selected file as modified and acquires the write privilege for it, 
	if it is not already modified.
	*/
	
	public void setModified()
	{
		if (m_selected_fd == null)
		{
			return;
		}
		
		// The write privilege is taken only on the first change; later calls do nothing until a
		// save clears the flag again.
		if (!m_selected_fd.isModified())
		{
			// Demand the right to modify this file.
			
			m_file_manager.acquireWritePrivilege(this, m_selected_fd);
			
			// Flag file as "modified".
			
			m_file_manager.setModified(this, m_selected_fd, true);
			m_modified_file_counter++;
			
			// Refresh file selection entry.
			
			m_file_selection.updateItem(m_selected_fd);
			// Listeners get event id 7 once, on the first modification.
			m_file_selection.update();
			
			updateCommandMap();
			
			// Notify listeners about the modification.
			
			notifyViewportFileListeners(m_selected_fd, 7);
		}
	}
	
	@Override
	public void fileDescriptorChanged(FileDescriptorEvent ev)
	{
		FileDescriptor fd = ev.getFileDescriptor();
		PresentationComponent pres = m_presentation_map.get(fd);
		
		// Events for files without a cached presentation are ignored.
		if (pres == null)
		{
			return;
		}
		
		// Combination of FileDescriptorEvent flags affecting editability.
		
		if (ev.isFlaggedAnyOf(4100))
		{
			// Same editability rule as updateEditableStatus, applied to the file from the event,
			// and m_editable is set even when that file is not the selected one.
			m_editable =
				(fd.hasWritePrivilege(null) && !fd.isReadonly()) ||
				fd.hasWritePrivilege(this);
			
			m_editable &= !fd.hasDependentFiles();
			
			pres.setEditable(m_editable);
			updateCommandMap();
		}
	}
}
