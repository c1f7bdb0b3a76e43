package de.prineza.yas.main;

import de.prineza.yas.viewport.ws.WorkspacePanel;

import java.util.TimerTask;

//
// Periodically refreshes the workspace panel and the status of all managed files
//
public class FileStatusUpdateTimerTask extends TimerTask
{
	private FileManagerImpl m_file_manager;
	private WorkspacePanel m_workspace_panel;
	
	// Constructor
	public FileStatusUpdateTimerTask(Main main)
	{
		// The panel named "WORKSPACE" must be a WorkspacePanel, otherwise a ClassCastException
		// follows.
		m_workspace_panel = (WorkspacePanel)main.getViewportPanel("WORKSPACE");
		m_file_manager = main.getFileManager();
	}
	
	
	public void run()
	{
		// Runs on the Timer thread, not the Swing event thread.
		m_workspace_panel.updateVisibleElementFamilies();
		m_file_manager.updateAllFileDescriptors();
	}
}
