/*
 * Shows and controls a single workspace file at a time. createNew and load each build a Workspace
 * and hand it to open. open stores it with its FileDescriptor, takes a hold from the FileManager,
 * shows it in the WorkspaceComponent and notifies the registered listeners. close and save later
 * release or persist that same pair. The fields m_fd and m_workspace are shared by every method,
 * and updateCommandMap derives the enabled commands from them. The first change after opening or
 * saving takes the write privilege, and a successful save or a close releases it, so
 * holdsModifiedFiles reports whether changes are unsaved.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.CommandMap;
import de.prineza.yas.main.CommandMapImpl;
import de.prineza.yas.main.IndicatorProxy;
import de.prineza.yas.main.ViewportFileEvent;
import de.prineza.yas.main.ViewportFileListener;
import de.prineza.yas.main.ViewportPanel;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.UserActionProxy;
import de.prineza.yas.main.api.ViewportController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The workspace viewport: shows the open workspace and controls its file, one workspace at a
 * time.
 */
public class WorkspacePanel extends ViewportPanel implements ViewportController
{
	/**
	 * Set once in the constructor. The file manager is taken from the service provider so that
	 * holds, privileges and the modified flag all go through one instance.
	 */
	private MainServiceProvider m_main_services;
	private FileManager m_file_manager;
	private WorkspaceComponent m_workspace_component;

	/**
	 * The file of the open workspace; null while no workspace is open.
	 */
	private FileDescriptor m_fd = null;
	private Workspace m_workspace = null;

	/**
	 * Only updateCommandMap changes this map; getCommandMap hands out copies, so callers cannot
	 * alter the enabled state.
	 */
	private CommandMapImpl m_command_map = new CommandMapImpl();
	/**
	 * A set, so registering the same listener twice still gives it one event per notification; the
	 * order in which listeners are called is not defined.
	 */
	private Set<ViewportFileListener> m_viewport_file_listeners = new HashSet<ViewportFileListener>();

	public WorkspacePanel(MainServiceProvider main_services)
	{
		super("WORKSPACE", "Workspace");
		// Registers this panel as its own controller, so the viewport's file operations arrive at
		// the ViewportController methods below.
		setViewportController(this);

		m_main_services = main_services;
		m_file_manager = main_services.getFileManager();

		setLayout(new BorderLayout());
		m_workspace_component = new WorkspaceComponent(main_services, this);
		add(m_workspace_component, BorderLayout.CENTER);

		// With m_fd still null, this enables only the new and open commands and disables Save,
		// Save As and Close.
		updateCommandMap();
	}

	public Workspace getWorkspace()
	{
		return m_workspace;
	}

	/**
	 * Called from the file status timer's thread: the tree is updated on the event thread.
	 */
	public void updateVisibleElementFamilies()
	{
		SwingUtilities.invokeLater(() -> m_workspace_component.updateVisibleElementFamilies());
	}

	/**
	 * Marks the workspace file modified on the first change after it was opened or saved.
	 */
	void setModified()
	{
		// Returns early when no workspace is open or it is already marked, so the privilege, the
		// flag and the event happen once between two saves.
		if (m_fd == null || m_fd.isModified())
			return;

		// The write privilege is kept until save or close releases it; holdsModifiedFiles tests
		// for it.
		m_file_manager.acquireWritePrivilege(this, m_fd);
		m_file_manager.setModified(this, m_fd, true);
		updateCommandMap();
		notifyViewportFileListeners(7);
	}

	private void updateCommandMap()
	{
		m_command_map.enable("WORKSPACE.NEW");
		m_command_map.enable("WORKSPACE.NEW_EMPTY");
		m_command_map.enable("WORKSPACE.NEW_DEFAULT");
		m_command_map.enable("WORKSPACE.OPEN");
		// Save needs an open and modified file; Save As and Close need only an open one.
		m_command_map.setEnable("WORKSPACE.SAVE", m_fd != null && m_fd.isModified());
		m_command_map.setEnable("WORKSPACE.SAVE_AS", m_fd != null);
		m_command_map.setEnable("WORKSPACE.CLOSE", m_fd != null);
	}

	private void notifyViewportFileListeners(int event_id)
	{
		// One event object, carrying the current descriptor, is passed to every listener.
		ViewportFileEvent ev = new ViewportFileEvent(this, m_fd, event_id);

		for (ViewportFileListener listener : m_viewport_file_listeners)
		{
			listener.processViewportFileEvent(ev);
		}
	}

	/**
	 * Shows the workspace as the content of the file.
	 */
	private void open(FileDescriptor fd, Workspace workspace)
	{
		// Both fields are set before the component and title updates, because updateTitle and
		// updateCommandMap read m_fd.
		m_fd = fd;
		m_workspace = workspace;
		// The hold is released again in close.
		m_file_manager.acquireHold(this, fd);

		m_workspace_component.setWorkspace(workspace);
		updateTitle();
		// A read-only file is shown but cannot be edited.
		m_workspace_component.setEditable(!fd.isReadonly());
		updateCommandMap();

		// Two events are sent in a fixed order, 4 then 5, each with the new descriptor.
		notifyViewportFileListeners(4);
		notifyViewportFileListeners(5);
	}

	private void updateTitle()
	{
		// A descriptor without a file gives an empty title label; otherwise the label shows the
		// file's path.
		m_workspace_component.setTitleLabel(m_fd.getFile() == null ? "" : m_fd.getFile().getPath());
	}

	//---< ViewportController >---

	@Override
	public void updateDisplayStatus()
	{
		m_workspace_component.updateCurrentItemViewPanel();
	}

	/**
	 * A new workspace, empty or, if the parameter is Boolean.TRUE, with a file family for models
	 * and one for object data.
	 */
	@Override
	public boolean createNew(FileDescriptor fd, Object parameter)
	{
		Workspace workspace = new Workspace();
		if (Boolean.TRUE.equals(parameter))
		{
			addDefaultElementFamily(workspace, "Models", "*.mod", "MODEL_EDITOR");
			addDefaultElementFamily(workspace, "Object data", "*.json", "OBJECTSPACE_EDITOR");
		}
		// Clearing after the default families are added makes a new workspace start with no
		// recorded changes, even with those families present.
		workspace.clearChanges();
		open(fd, workspace);
		return true;
	}

	private static void addDefaultElementFamily(Workspace workspace, String name, String pattern, String controller_id)
	{
		// Each family gets its name, pattern and controller; false matches the reader's regExMode
		// flag, so the pattern is not a regular expression.
		WorkspaceElementFamily family = workspace.createElementFamily("", ".");
		family.setName(name);
		family.setFilenamePattern(pattern, false);
		family.setControllerID(controller_id);
	}

	@Override
	public boolean load(FileDescriptor fd)
	{
		Workspace workspace;
		try
		{
			// Any failure, whether I/O, XML or a bad number, is logged and returns false without
			// calling open, so the open workspace and fields stay as they were.
			workspace = new WorkspaceReader().read(fd.getFile());
		}
		catch (Exception e)
		{
			m_main_services.getLogRelay().loglnViewport("ERROR: Cannot read workspace file " + fd.getFile() + ": " + e);
			return false;
		}
		open(fd, workspace);
		return true;
	}

	@Override
	public boolean close(FileDescriptor fd)
	{
		// Compared by identity: only the descriptor that open stored is closed.
		if (fd != m_fd)
			return false;

		// View state is written only for a workspace with a file whose auxiliary info changed; a
		// write failure is only logged, and the close goes on.
		if (fd.getFile() != null && m_workspace.isAuxInfoModified())
		{
			try
			{
				new WorkspaceWriter(m_main_services).write(m_workspace, fd.getFile(), true);
			}
			catch (Exception e)
			{
				m_main_services.getLogRelay().loglnViewport("ERROR: Cannot write workspace auxiliary file: " + e);
			}
		}

		// The component is cleared and the privilege and hold are released before the listeners
		// hear of it; m_fd is still set then, so the event carries the closing descriptor.
		m_workspace_component.setWorkspace(null);
		m_file_manager.releaseWritePrivilege(this, fd);
		m_file_manager.releaseHold(this, fd);
		notifyViewportFileListeners(6);

		m_fd = null;
		m_workspace = null;
		updateCommandMap();
		return true;
	}

	@Override
	public boolean save(FileDescriptor fd)
	{
		// A descriptor that is not the open one, or has no file, is refused with false.
		if (fd != m_fd || fd.getFile() == null)
			return false;

		try
		{
			// The absolute path is stored in the workspace before it is written, so the workspace
			// already holds its new location when the file is saved.
			m_workspace.setFilepath(fd.getFile().getAbsolutePath());
			new WorkspaceWriter(m_main_services).write(m_workspace, fd.getFile(), false);
		}
		catch (Exception e)
		{
			m_main_services.getLogRelay().loglnViewport("ERROR: Cannot write workspace file " + fd.getFile() + ": " + e);
			return false;
		}
		// Only after a successful write: changes are cleared, the file is unmarked and the
		// privilege is released, so the next edit goes through setModified again.
		m_workspace.clearChanges();
		m_file_manager.setModified(this, fd, false);
		m_file_manager.releaseWritePrivilege(this, fd);
		updateTitle();
		updateDisplayStatus();
		updateCommandMap();
		notifyViewportFileListeners(8);
		return true;
	}

	/**
	 * Keeps the path of the open workspace, which is opened again at the next start.
	 */
	@Override
	public void syncProgramSettings()
	{
		// An empty string is stored when no workspace is open or it has no file.
		m_main_services.getProgramSettings().setProperty("WorkspaceFilename",
			m_fd == null || m_fd.getFile() == null ? "" : m_fd.getCanonicalPath());
	}

	@Override
	public FileDescriptor getSelectedFile()
	{
		return m_fd;
	}

	@Override
	public Set<FileDescriptor> getFiles()
	{
		// At most one file, the open workspace.
		return m_fd == null ? Collections.<FileDescriptor>emptySet() : Collections.singleton(m_fd);
	}

	@Override
	public void addViewportFileListener(ViewportFileListener listener)
	{
		// Null listeners are ignored.
		if (listener != null)
			m_viewport_file_listeners.add(listener);
	}

	@Override
	public void removeViewportFileListener(ViewportFileListener listener)
	{
		m_viewport_file_listeners.remove(listener);
	}

	/**
	 * Returns a copy of the command map.
	 */
	@Override
	public CommandMap getCommandMap()
	{
		return new CommandMapImpl(m_command_map);
	}

	@Override
	public boolean holdsOpenFiles()
	{
		return m_fd != null;
	}

	@Override
	public boolean holdsModifiedFiles()
	{
		// True only while this panel holds the write privilege, taken in setModified and released
		// by save or close.
		return m_fd != null && m_fd.hasWritePrivilege(this);
	}

	@Override
	public Map<String, UserActionProxy> getUserActionProxies()
	{
		// Returns null rather than an empty map.
		return null;
	}

	@Override
	public Map<String, IndicatorProxy> getIndicatorProxies()
	{
		return null;
	}

	/**
	 * The workspace has no navigation.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
	}
}
