/*
 * Routes menu command strings to file and workspace operations. executeCommand strips the
 * "WORKSPACE." or "FILE." prefix and calls the matching handler. Each handler works with a
 * viewport controller for the in-memory representation and with the file manager for the registry
 * of descriptors, and uses Swing dialogs to ask about paths, overwrites and unsaved changes.
 * Handlers report small int status codes, which closeAll and saveAll fold into one result. Two
 * shared flags change how close() prompts: closeAll sets both around its loop and saveAll sets the
 * multi-file one, and both reset them afterwards.
 */
package de.prineza.yas.main;

import de.prineza.yas.main.api.CommandDispatcher;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.ViewportController;
import de.prineza.yas.module.PresentationContainerPanel;
import de.prineza.yas.module.ReadException;
import de.prineza.yas.module.RepresentationException;
import de.prineza.yas.viewport.ws.Workspace;
import de.prineza.yas.viewport.ws.WorkspaceElement;
import de.prineza.yas.viewport.ws.WorkspaceFolder;
import de.prineza.yas.viewport.ws.WorkspaceItem;
import de.prineza.yas.viewport.ws.WorkspacePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class CommandDispatcherImpl implements CommandDispatcher
{
	/**
	 * Option ids for the unsaved-changes dialogs. m_option_name_map turns an id into its button
	 * label, and m_option_id_map turns the clicked label back into the same constant object, so
	 * dialog answers can be compared with these ids by reference.
	 */
	private static final String OPTION_SAVE     = "SAVE";
	private static final String OPTION_SAVE_ALL = "SAVE_ALL";
	private static final String OPTION_DISCARD  = "DISCARD";
	private static final String OPTION_SKIP     = "SKIP";
	private static final String OPTION_CANCEL   = "CANCEL";
	
	/**
	 * Status codes returned by close, save and the workspace handlers. OPERATION_CANCELLED makes
	 * closeAll and saveAll leave their loops at once.
	 */
	private static final int OPERATION_OKAY       = 0;
	private static final int OPERATION_SKIPPED    = 1;
	private static final int OPERATION_FAILED     = 1;
	private static final int OPERATION_CANCELLED  = 2;
	
	private Main m_main;
	private LogRelay m_log_relay;
	private FileManagerImpl m_file_manager;
	/**
	 * True only while closeAll or saveAll is running. While it is set, close() shows five buttons,
	 * adding "Save all" and "Skip", instead of three.
	 */
	private boolean m_multi_file_operation = false;
	/**
	 * Set when "Save all" was chosen in a multi-file close, so the remaining modified files are
	 * saved without asking; closeAll() clears it for its run and clears it again when done.
	 */
	private boolean m_save_all_option_selected = false;
	/**
	 * Maps a button label to its option id; any value that is not one of the five labels,
	 * including null, gives a null id.
	 */
	private Map<String, String> m_option_id_map;
	private Map<String, String> m_option_name_map;
	
	
	/**
	 * Main must already provide its log relay and file manager, because both are fetched once here
	 * and kept for the dispatcher's lifetime.
	 */
	public CommandDispatcherImpl(Main main)
	{
		m_option_id_map = new HashMap<String, String>();
		m_option_name_map = new HashMap<String, String>();
	
		m_main = main;
		m_log_relay = m_main.getLogRelay();
		m_file_manager = m_main.getFileManager();
		
		initTranslation();
	}
	

	/**
	 * Fills the two maps as inverses of each other. Each label and each id appears once, so a
	 * lookup in either direction is unique, and calling this again only rewrites the same entries.
	 */
	public void initTranslation(){
		m_option_id_map.put("Save", OPTION_SAVE);
		m_option_id_map.put("Save all", OPTION_SAVE_ALL);
		m_option_id_map.put("Discard", OPTION_DISCARD);
		m_option_id_map.put("Skip", OPTION_SKIP);
		m_option_id_map.put("Cancel", OPTION_CANCEL);
		
		m_option_name_map.put(OPTION_SAVE, "Save");
		m_option_name_map.put(OPTION_SAVE_ALL, "Save all");
		m_option_name_map.put(OPTION_DISCARD, "Discard");
		m_option_name_map.put(OPTION_SKIP, "Skip");
		m_option_name_map.put(OPTION_CANCEL, "Cancel");
			
	}
		

	/**
	 * Command names that have neither prefix, or an unknown suffix after one, do nothing.
	 * Workspace commands ignore selected_controller and use the controller registered as
	 * "WORKSPACE". File commands need a non-null selected_controller.
	 */
	public void executeCommand(String command_name, ViewportController selected_controller)
	{
		if (command_name.startsWith("WORKSPACE."))
		{ //default workspace
			// With no workspace viewport registered, every workspace command is silently dropped.
			ViewportController workspace_controller = m_main.getViewportController("WORKSPACE");
			
			if (workspace_controller == null)
			{
				return;
			}
			
			FileDescriptor workspace_descriptor = workspace_controller.getSelectedFile();
			
			command_name = command_name.substring(10); //cut "WORKSPACE."
			
			if (command_name.equals("NEW_EMPTY"))
			{
				// Every workspace branch calls syncProgramSettings after its handler returns,
				// whatever the handler's outcome was.
				createNewWorkspace(workspace_controller, false);
				workspace_controller.syncProgramSettings();
			}
			else if (command_name.equals("NEW_DEFAULT"))
			{
				createNewWorkspace(workspace_controller, true);
				workspace_controller.syncProgramSettings();
			}
			else if (command_name.equals("OPEN"))
			{
				openWorkspace(workspace_controller);
				workspace_controller.syncProgramSettings();
			}
			else if (command_name.equals("SAVE"))
			{
				saveWorkspace(workspace_controller, workspace_descriptor);
				workspace_controller.syncProgramSettings();
			}
			else if (command_name.equals("SAVE_AS"))
			{
				saveWorkspaceAs(workspace_controller, workspace_descriptor);
				workspace_controller.syncProgramSettings();
			}
			else if (command_name.equals("CLOSE"))
			{
				closeWorkspace(workspace_controller, workspace_descriptor);
				workspace_controller.syncProgramSettings();
			}
		}
		else if (command_name.startsWith("FILE."))
		{
			// selected_file may still be null below: reload ignores it, close and save print an
			// internal error, and saveAs returns OPERATION_OKAY.
			if (selected_controller == null)
			{
				return;
			}
			
			FileDescriptor selected_file = selected_controller.getSelectedFile();
			
			command_name = command_name.substring(5); //cut "FILE."
			
			if (command_name.equals("NEW"))
			{
				createNew(selected_controller);
			}
			else if (command_name.equals("OPEN"))
			{
				open(selected_controller);
			}
			else if (command_name.equals("RELOAD"))
			{
				reload(selected_controller, selected_file);
			}
			else if (command_name.equals("CLOSE"))
			{
				close(selected_controller, selected_file);
			}
			else if (command_name.equals("CLOSE_ALL"))
			{
				closeAll(selected_controller);
			}
			else if (command_name.equals("SAVE"))
			{
				save(selected_controller, selected_file);
			}
			else if (command_name.equals("SAVE_ALL"))
			{
				saveAll(selected_controller);
			}
			else if (command_name.equals("SAVE_AS"))
			{
				saveAs(selected_controller, selected_file);
			}
			else if (command_name.equals("EXIT"))
			{
				// EXIT uses neither the controller nor the file, but it is only reached when a
				// controller is selected.
				exit();
			}
		}
	}

	
	/**
	 * Registers a fresh descriptor with no path and asks the controller to build an empty
	 * representation for it. If that fails, the descriptor is closed again so it does not stay in
	 * the file manager, and null is returned.
	 */
	private FileDescriptor createNew(ViewportController viewport_controller)
	{
		FileDescriptor file_descriptor = m_file_manager.createFileDescriptor();
		
		try
		{
			viewport_controller.createNew(file_descriptor, null);
		}
		catch (RepresentationException e)
		{
			close(viewport_controller, file_descriptor);
			return null;
		}
		
		return file_descriptor;
	}
	
	
	/**
	 * The dialog starts in the directory this viewport last used, stored under the key viewport id
	 * plus "_DirectoryPath". Returns null when the user cancels; otherwise it returns whatever
	 * load returns.
	 */
	private FileDescriptor open(ViewportController viewport_controller)
	{
		String viewport_id = viewport_controller.getViewportID();
		
		//open dialog in last used directory
		String last_directory = m_main.getProgramSettings().getProperty(viewport_id+"_DirectoryPath");
		
		JFileChooser chooser;
		
		if (last_directory != null)
		{
			chooser = new JFileChooser(last_directory);
		}
		else
		{
			chooser = new JFileChooser();
		}
		
		//configure file filters of chooser
		FileChooserUtils.configureFileFilters(chooser, viewport_id);
		
		if (chooser.showOpenDialog(m_main.getMainWindow()) == JFileChooser.APPROVE_OPTION)
		{
			File selected_file = chooser.getSelectedFile();
			
			//save last directory
			String directory = selected_file.getParent();

			// getParent is null for a bare file name, in which case the remembered directory is
			// left unchanged.
			if (directory != null)
			{
				m_main.getProgramSettings().setProperty(viewport_id+"_DirectoryPath", directory);
			}

			FileDescriptor file_descriptor = load(viewport_controller, selected_file);
			
			return file_descriptor;
		}
		
		return null;
	}
	
	
	/**
	 * A path that is already registered reuses its descriptor, so a file open in another viewport
	 * shares one descriptor. Only new paths are checked on disk. Null arguments print an internal
	 * error and return null.
	 */
	@Override
	public FileDescriptor load(ViewportController viewport_controller, File selected_file)
	{
		if (viewport_controller == null || selected_file == null)
		{
			System.out.println("INTERNAL ERROR: "+this+"::load(viewport_controller"+(viewport_controller==null ? "==" : "!=")+"null, file"+(selected_file==null ? "==" : "!=")+"null)");
			return null;
		}
		
		//get descriptor from filemanager
		FileDescriptor file_descriptor = m_file_manager.getFileDescriptorByPath(selected_file.getPath());
		
		if (file_descriptor == null)
		{
			String error = null;
			
			if (!selected_file.exists())
			{
				error = "File doesn't exist.";
			}
			else if (!selected_file.isFile())
			{
				error = "Not a file.";
			}
			else
			{
				file_descriptor = m_file_manager.createFileDescriptor(selected_file);
			}
			
			// Reached after a failed existence or file check, whose reason is held in error and
			// shown to the user.
			if (file_descriptor == null)
			{
				JOptionPane.showMessageDialog(m_main.getMainWindow(),
											  "Cannot load file "+selected_file.getPath()+"\n\n"+error,
											  "Error: Cannot load file",
											  JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		
		// doLoad reports read errors itself and returns nothing, so this method returns the
		// descriptor whether or not the read succeeded.
		doLoad(viewport_controller, file_descriptor);
		
		return file_descriptor;
	}
	

	/**
	 * The wait cursor covers only the controller's load. The finally block restores the default
	 * cursor on success, on ReadException and on any other exception. On ReadException the
	 * descriptor is also removed from the file manager after the message is shown.
	 */
	private void doLoad(ViewportController viewport_controller, FileDescriptor file_descriptor)
	{
		try
		{
			m_main.setWaitCursor();
			
			viewport_controller.load(file_descriptor);
		}
		catch (ReadException e)
		{
			String filename = e.getFilename();
			
			if (filename == null)
			{
				filename = "";
			}
			
			int line = e.getLineNumber();
			int column = e.getColumnNumber();
			
			String cursor = (line > -1 && column > -1) ? ", line "+line+", column "+column : "";
			
			JOptionPane.showMessageDialog(m_main.getMainWindow(),
										  "Cannot load file "+file_descriptor.getCanonicalPath()+"\n\n"+e.getMessage()+"\n"+filename+cursor,
										  "Error: Cannot load file",
										  JOptionPane.ERROR_MESSAGE);

			m_file_manager.removeFileDescriptor(file_descriptor);
			
			return;
		}
		finally
		{
			m_main.setDefaultCursor();
		}
	}


	/**
	 * The file manager does the reload on the descriptor itself. A null descriptor does nothing.
	 */
	public void reload(ViewportController viewport_controller, FileDescriptor file_descriptor)
	{
		if (file_descriptor != null)
		{
			m_file_manager.reload(file_descriptor);
		}
	}
	
	
	/**
	 * Closes one file in one viewport. Only a modified file that this controller may write gets a
	 * prompt; any other file closes at once. After a save, the file is closed only if the
	 * descriptor no longer reports modified, so a save that leaves changes keeps the file open and
	 * returns the save's status.
	 */
	@Override
	public int close(ViewportController viewport_controller, FileDescriptor file_descriptor)
	{
		if (viewport_controller == null || file_descriptor == null)
		{
			System.out.println("INTERNAL ERROR: "+this+"::close(viewport_controller"+(viewport_controller==null ? "==" : "!=")+"null, fd"+(file_descriptor==null ? "==" : "!=")+"null)");
			return OPERATION_SKIPPED;
		}
		int file_status = OPERATION_OKAY;
		
		if (file_descriptor.isModified() && file_descriptor.hasWritePrivilege(viewport_controller))
		{
			// "Save all" was chosen earlier in this closeAll run, so the file is saved without a
			// dialog.
			if (m_save_all_option_selected)
			{
				file_status = save(viewport_controller, file_descriptor);
				if (!file_descriptor.isModified())
				{
					viewport_controller.close(file_descriptor);
					m_file_manager.removeFileDescriptor(file_descriptor);
				}
			}
			else
			{
				String[] options;
				String option_default;
				
				// Multi-file runs get five buttons and single closes get three; "Save" is the
				// default in both.
				if (m_multi_file_operation)
				{
					options = new String[]{m_option_name_map.get(OPTION_SAVE), m_option_name_map.get(OPTION_SAVE_ALL), m_option_name_map.get(OPTION_DISCARD), m_option_name_map.get(OPTION_SKIP), m_option_name_map.get(OPTION_CANCEL)};
					option_default = m_option_name_map.get(OPTION_SAVE);
				}
				else
				{
					options = new String[]{m_option_name_map.get(OPTION_SAVE), m_option_name_map.get(OPTION_DISCARD), m_option_name_map.get(OPTION_CANCEL)};
					option_default = m_option_name_map.get(OPTION_SAVE);
				}
				
				JOptionPane pane = new JOptionPane("Save changes before closing file "+file_descriptor.getCanonicalPath()+" ?",
												   JOptionPane.PLAIN_MESSAGE,
												   JOptionPane.YES_NO_OPTION,
												   null,
												   options,
												   option_default);
				
				// Dialogs made by createDialog are modal, so setVisible blocks until a button is
				// pressed or the dialog is closed; getValue then holds the chosen label.
				pane.createDialog(m_main.getMainWindow(), null).setVisible(true);
				
				String value = (String) pane.getValue();

				// The map returns the very constant objects, which is why the checks below can use
				// ==.
				String option = m_option_id_map.get(value);
				
				// The flag is set before this file is saved, so the remaining files of the
				// closeAll run are saved without prompting; it stays set until closeAll resets it.
				if (option == OPTION_SAVE_ALL)
				{
					m_save_all_option_selected = true;
				}
				
				if (option == OPTION_SAVE || option == OPTION_SAVE_ALL)
				{
					//save first
					file_status = save(viewport_controller, file_descriptor);
					
					if (!file_descriptor.isModified())
					{ //if file is unmodified now ...
						viewport_controller.close(file_descriptor);
						m_file_manager.removeFileDescriptor(file_descriptor);
					}
					else
					{
						System.out.println("INTERNAL ERROR: "+this+"::close() / File is still modified after saving. Cannot close it.");
					}
				}
				else if (option == OPTION_DISCARD)
				{
					//discard
					viewport_controller.close(file_descriptor);
					m_file_manager.removeFileDescriptor(file_descriptor);
					file_status = OPERATION_OKAY;
				}
				else if (option == OPTION_SKIP)
				{
					// Skip leaves the file open and lets closeAll go on to the next file, while
					// Cancel makes closeAll stop.
					file_status = OPERATION_SKIPPED;
				}
				else if (option == OPTION_CANCEL)
				{
					file_status = OPERATION_CANCELLED;
				}
			}
		}
		else
		{ //file is not modified
			viewport_controller.close(file_descriptor);
			m_file_manager.removeFileDescriptor(file_descriptor);
		}
		
		return file_status;
	}
	
	
	/**
	 * Closes the file in every non-workspace viewport that holds it, prompting per viewport
	 * through close(), and stops at the first cancel. A skip does not stop the loop and is not
	 * passed on, so the result is then OPERATION_OKAY.
	 */
	public int closeInAllViewportControllers(FileDescriptor file_descriptor)
	{
		if (file_descriptor == null)
		{
			System.out.println("ERROR: "+this+"::closeInAllViewportControllers(fd==null)");
			return OPERATION_SKIPPED;
		}
		
		Set<ViewportController> viewport_controllers = m_main.getViewportControllers();
		
		for (ViewportController vp : viewport_controllers)
		{
			if (vp.getViewportID().equals("WORKSPACE"))
			{ //workspace is handled separately
				continue;
			}
			
			if (file_descriptor.hasHold(vp))
			{ //file descriptor is opened here
				int status = close(vp, file_descriptor);
				
				if (status == OPERATION_CANCELLED)
				{
					return OPERATION_CANCELLED;
				}
			}
		}
		
		return OPERATION_OKAY;
	}
	
	
	/**
	 * With a null or workspace controller, files are closed in all viewports. Otherwise the user
	 * is asked only when another viewport holds files: Yes limits the run to the selected
	 * viewport, No closes files everywhere, and Cancel returns before anything is closed. The
	 * result is CANCELLED after a cancel, SKIPPED if any file was skipped, and OKAY otherwise.
	 */
	public int closeAll(ViewportController viewport_controller)
	{
		int file_status = OPERATION_OKAY;
		boolean all_viewports = false;
		
		if (viewport_controller == null || viewport_controller.getViewportID().equals("WORKSPACE"))
		{
			all_viewports = true;
		}
		else
		{ //viewport controller has been selected ...
			Set<ViewportController> viewport_controllers = m_main.getViewportControllers();
			
			for (ViewportController vp : viewport_controllers)
			{ //check if any other viewport controller than 'viewport' hold files
				if (vp != viewport_controller && vp.holdsOpenFiles())
				{
					all_viewports = true;
					break;
				}
			}
			
			if (all_viewports)
			{ //ask user if closing shall be done only on current viewport or on all viewports
				int return_value = JOptionPane.showConfirmDialog(m_main.getMainWindow(), "Close files in the selected viewport only?", null, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				
				if (return_value == JOptionPane.CANCEL_OPTION)
				{
					return OPERATION_CANCELLED;
				}
				else if (return_value == JOptionPane.YES_OPTION)
				{
					all_viewports = false; //not on all viewport controllers
				}
			}
		}
		
		/*
		* close files
		*/
		m_multi_file_operation = true;
		// Cleared at the start so a "Save all" choice never carries over from an earlier run.
		m_save_all_option_selected = false;
		
		boolean again = true;
		
		// Files that other files depend on are left out of a pass. Passes repeat while a file is
		// still held or left out and the last pass closed a file, so dependents close first and
		// their parents follow in a later pass.
		while (again)
		{
			again = false;

			// The set is fetched again on every pass because close() removes descriptors from the
			// file manager.
			Set<FileDescriptor> file_descriptors = m_file_manager.getFiles();
			// The count is taken before the pass so the check after it can tell whether anything
			// closed; for example, 5 before and 3 after allows another pass, while 5 and 5 ends
			// the loop.
			int file_count = file_descriptors.size();
			
			for (FileDescriptor file_descriptor : file_descriptors)
			{ //iteration through all file descriptors ...
				// A descriptor that still has dependents is left for a later pass, and again is
				// set so that such a pass can happen.
				if (file_descriptor.hasDependentFiles())
				{
					again = true;
					continue;
				}
				
				int status = OPERATION_OKAY;
				
				if (all_viewports)
				{
					status = closeInAllViewportControllers(file_descriptor);
					
					if (file_descriptor.hasHold(null))
					{ //run another pass
						again = true;
					}
				}
				else if (file_descriptor.hasHold(viewport_controller))
				{ //if file is held here ...
					status = close(viewport_controller, file_descriptor);
				}
				else
				{ //file is not held here ...
					status = OPERATION_OKAY;
				}
				
				// A cancel ends the whole run, including any later passes.
				if (status == OPERATION_CANCELLED)
				{
					file_status = OPERATION_CANCELLED;
					again = false;
					break;
				}
				else if (status == OPERATION_FAILED)
				{
					file_status = OPERATION_SKIPPED;
				}
				else if (status == OPERATION_SKIPPED)
				{
					file_status = OPERATION_SKIPPED;
				}
			}
			
			// Another pass only helps if this pass closed at least one file.
			if (m_file_manager.getFiles().size() >= file_count)
			{
				again = false;
			}
		}
		
		// Both flags are reset so later single close() calls show the three-button prompt and ask
		// again.
		m_multi_file_operation = false;
		m_save_all_option_selected = false;
		
		return file_status;
	}
	
	
	/**
	 * A descriptor without a path goes to saveAs, which prompts for one. Otherwise the controller
	 * writes the data and the file manager's saveFileDescriptor status is returned. Null arguments
	 * count as a cancel, which stops a surrounding saveAll or closeAll. Exceptions from the
	 * controller propagate after the cursor is restored.
	 */
	@Override
	public int save(ViewportController viewport_controller, FileDescriptor file_descriptor)
	{
		if (viewport_controller == null || file_descriptor == null)
		{
			System.out.println("INTERNAL ERROR: "+this+"::save(viewport_controller"+(viewport_controller==null ? "==" : "!=")+"null, fd"+(file_descriptor==null ? "==" : "!=")+"null)");
			return OPERATION_CANCELLED;
		}
		
		if (file_descriptor.getFile() == null)
		{ //file has no filepath
			return saveAs(viewport_controller, file_descriptor);
		}
		
		try
		{
			m_main.setWaitCursor();
			
			viewport_controller.save(file_descriptor);
		}
		finally
		{
			m_main.setDefaultCursor();
		}
		
		return m_file_manager.saveFileDescriptor(file_descriptor);
	}
	
	
	/**
	 * The user is asked only if another viewport holds modified files: Yes saves in the selected
	 * viewport only, No saves through every viewport, and Cancel returns before saving. Unmodified
	 * files are skipped, and the first cancelled save stops the loop.
	 */
	public int saveAll(ViewportController viewport_controller)
	{
		int file_status = OPERATION_OKAY;
		
		boolean all_viewports = false;
		
		Set<ViewportController> viewport_controllers = m_main.getViewportControllers();
		
		for (ViewportController viewport : viewport_controllers)
		{
			if (viewport != viewport_controller && viewport.holdsModifiedFiles())
			{
				all_viewports = true;
				break;
			}
		}
		
		if (all_viewports)
		{ //ask user if saving shall be done only on current viewport or on all viewports
			int return_value = JOptionPane.showConfirmDialog(m_main.getMainWindow(), "Save modified files in the selected viewport only?", null, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			
			if (return_value == JOptionPane.CANCEL_OPTION)
			{
				return OPERATION_CANCELLED;
			}
			else if (return_value == JOptionPane.YES_OPTION)
			{
				all_viewports = false;
			}
		}
		
		//save all files
		m_multi_file_operation = true;
		
		Set<FileDescriptor> file_descriptors = m_file_manager.getFiles();
		
		for (FileDescriptor file_descriptor : file_descriptors)
		{
			if (!file_descriptor.isModified())
			{
				continue;
			}
			
			int status = OPERATION_OKAY;
			
			if (all_viewports)
			{
				for (ViewportController viewport : viewport_controllers)
				{ //save through the viewport that edits the file
					// status keeps only the result of the last viewport that saved this file.
					if (file_descriptor.hasWritePrivilege(viewport))
					{
						status = save(viewport, file_descriptor);
					}
				}
			}
			else if (file_descriptor.hasWritePrivilege(viewport_controller))
			{ //file is edited here ... --> only save here
				status = save(viewport_controller, file_descriptor);
			}
			else
			{ //file is not edited here ...
				status = OPERATION_OKAY;
			}
			
			if (status == OPERATION_CANCELLED)
			{
				file_status = OPERATION_CANCELLED;
				break;
			}
			else if (status == OPERATION_FAILED)
			{
				file_status = OPERATION_SKIPPED;
			}
			else if (status == OPERATION_SKIPPED)
			{
				file_status = OPERATION_SKIPPED;
			}
		}
		
		m_multi_file_operation = false;
		
		return file_status;
	}	
	

	/**
	 * The persistency format of the current representation decides whether the data is written
	 * directly or through saveToOtherFormat. The controller must therefore be a
	 * PresentationContainerPanel that has a representation for this descriptor.
	 */
	private int saveAs(ViewportController viewport_controller, FileDescriptor file_descriptor)
	{
		if (file_descriptor == null)
		{
			return OPERATION_OKAY;
		}

		String active_format = ((PresentationContainerPanel)viewport_controller).getRepresentation(file_descriptor).getPersistencyFormat();
		
		String viewport_id = viewport_controller.getViewportID();
		
		//open dialog in last used directory
		String last_directory = m_main.getProgramSettings().getProperty(viewport_id+"_DirectoryPath");
		
		JFileChooser chooser;
		
		if (last_directory != null)
		{
			chooser = new JFileChooser(last_directory);
		}
		else
		{
			chooser = new JFileChooser();
		}
		
		//configure file filters of chooser, remembering the format of each filter
		Map<FileFilter, String> filter_to_word_map = new HashMap<FileFilter, String>();
		
		FileChooserUtils.configureFileFilters(chooser, viewport_id, filter_to_word_map, active_format);
		
		// Cancelling the dialog leaves the descriptor and its path untouched.
		if (chooser.showSaveDialog(m_main.getMainWindow()) != JFileChooser.APPROVE_OPTION)
		{
			return OPERATION_CANCELLED;
		}
		
		
		Iterator<FileFilter> it = filter_to_word_map.keySet().iterator();
		
		while (it.hasNext())
		{
			FileFilter ext = it.next();
			
			String format = filter_to_word_map.get(ext);
		}

		// The target format comes from whichever filter is selected when the dialog closes.
		String save_format = filter_to_word_map.get(chooser.getFileFilter());
		
		File file = chooser.getSelectedFile();
		
		String directory = file.getParent();
		
		if (directory != null)
		{
			m_main.getProgramSettings().setProperty(viewport_id+"_DirectoryPath", directory);
		}
		
		/*
		* check if file is already in fd manager
		*/
		FileDescriptor descriptor = m_file_manager.getFileDescriptorByPath(file.getPath());

		// The chosen path already belongs to this descriptor, so it is saved or converted in place
		// without an overwrite prompt.
		if (descriptor == file_descriptor)
		{ //same file ...
			if (active_format.equals(save_format))
			{ //no format conversion required ...
				return save(viewport_controller, file_descriptor);
			}
			else
			{
				((PresentationContainerPanel)viewport_controller).saveToOtherFormat(file_descriptor, file, save_format);
				
				return m_file_manager.saveFileDescriptor(file_descriptor);
			}
		}
		else
		{ //file is not initially opened inside file manager ... --> normal save as ...
			// A different path: overwriting is confirmed only if something already exists there on
			// disk.
			if (file.exists())
			{ //file already existing ... --> ask for overwriting ...
				int option = JOptionPane.showConfirmDialog(m_main.getMainWindow(), "Overwrite existing file?", null, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
				
				if (option != JOptionPane.YES_OPTION)
				{
					return OPERATION_CANCELLED;
				}
			}
			
			// Another live descriptor that is open on the target path is marked outdated, because
			// its file is about to be replaced.
			if (descriptor != null && descriptor.isAlive())
			{
				m_file_manager.setFileDescriptorOutdated(descriptor);
			}
			
			/*
			* save data
			*/
			int status = OPERATION_OKAY;
			
			// Descriptor updates stay disabled while the path is switched and the data is written.
			// They are enabled again below in both outcomes, because the catch takes every
			// exception.
			m_file_manager.enableFileDescriptorUpdate(file_descriptor, false);
			
			// The old path is kept so a failure can point the descriptor back at it; it is null
			// for a file that was never saved.
			File old_file = file_descriptor.getFile();

			try
			{
				m_file_manager.changeFileDescriptorPath(file_descriptor, file);
				
				try
				{
					m_main.setWaitCursor();
					
					if (active_format.equals(save_format))
					{
						viewport_controller.save(file_descriptor);
					}
					else
					{
						((PresentationContainerPanel)viewport_controller).saveToOtherFormat(file_descriptor, file, save_format);
					}
				}
				finally
				{
					m_main.setDefaultCursor();
				}
				
				status = m_file_manager.saveFileDescriptor(file_descriptor);
			}
			catch (Exception e)
			{
				status = OPERATION_SKIPPED;
				undoFailedSaveAs(file_descriptor, old_file, file, "file", e);
			}
			
			m_file_manager.enableFileDescriptorUpdate(file_descriptor, true);
			
			return status;
		}
	}
	

	/**
	 * Closes the workspace first, with its own prompt, and then every file in all viewports. The
	 * program exits only if the file manager is empty afterwards; otherwise each remaining
	 * descriptor is printed, a dialog lists them, and the program keeps running. closeAll(null)
	 * skips the workspace viewport, so a workspace close the user cancels leaves its descriptor
	 * registered, and that blocks the exit.
	 */
	public void exit()
	{
		System.out.println("Preparing to exit");
		
		//close workspace and all other files
		ViewportController workspace_controller = m_main.getViewportController("WORKSPACE");

		if (workspace_controller != null)
		{
			FileDescriptor file_descriptor = workspace_controller.getSelectedFile();
			
			if (file_descriptor != null)
			{
				System.out.println("Closing workspace ...");
				closeWorkspace(workspace_controller, file_descriptor);
			}
		}
		
		System.out.println("Closing all other files ...");
		closeAll(null);
		
		if (m_file_manager.getFiles().isEmpty())
		{ //no files opened ...
			System.out.println("All files closed. Exiting ...");
			m_main.exit();
		}
		else
		{
			System.out.println("ERROR: There are files remaining opened. Cannot exit.");
			
			StringBuilder remaining_files = new StringBuilder();
			
			Set<FileDescriptor> file_descriptors = m_file_manager.getFiles();
			
			for (FileDescriptor fd : file_descriptors)
			{
				System.out.print(fd.getCanonicalPath());
				System.out.print(fd.isAlive() ? " ALIVE" : " DEAD");
				System.out.print(fd.isModified() ? " MODIFIED" : " UNMODIFIED");
				System.out.print(fd.hasHold(null) ? " NOT_HELD" : " HELD");
				System.out.print(fd.hasWritePrivilege(null) ? " NOT_EDITED" : " EDITED");
				System.out.println("");

				remaining_files.append(fd.getCanonicalPath());
				remaining_files.append("\n");
			}
			
			// With one file the text reads "There is still 1 open file"; with three it reads
			// "There are still 3 open files".
			JOptionPane.showMessageDialog(m_main.getMainWindow(),
										  "There "+(file_descriptors.size()==1 ? "is" : "are")+" still "+file_descriptors.size()+" open "+(file_descriptors.size()==1 ? "file" : "files")+" modified or unsaved:\n\n"+remaining_files.toString()+"\nCannot exit!",
										  "Error: Cannot exit program",
										  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * The current workspace must close with OPERATION_OKAY first, so a cancel or skip aborts
	 * before anything new is created. default_element is passed on as createNew's second argument.
	 * If creation fails, the new descriptor is removed again.
	 */
	private void createNewWorkspace(ViewportController workspace_controller, boolean default_element)
	{
		FileDescriptor file_descriptor = workspace_controller.getSelectedFile();
		
		if (file_descriptor != null)
		{
			if (closeWorkspace(workspace_controller, file_descriptor) != OPERATION_OKAY)
			{
				return;
			}
		}
		
		FileDescriptor new_file_descriptor = m_file_manager.createFileDescriptor();
		
		try
		{
			workspace_controller.createNew(new_file_descriptor, default_element);
		}
		catch (RepresentationException e)
		{
			JOptionPane.showMessageDialog(m_main.getMainWindow(),
										  "Cannot create workspace\n\n"+e.getMessage(),
										  "Error: Cannot create workspace",
										  JOptionPane.ERROR_MESSAGE);
			m_file_manager.removeFileDescriptor(new_file_descriptor);
			return;
		}
	}
	
	
	/**
	 * The old workspace is closed before the chooser opens, so cancelling the chooser leaves no
	 * workspace open. Workspace directories are stored under the fixed key
	 * "WorkspaceDirectoryPath", separate from the per-viewport keys.
	 */
	private void openWorkspace(ViewportController workspace_controller)
	{
		//close old workspace
		FileDescriptor file_descriptor = workspace_controller.getSelectedFile();
		
		if (file_descriptor != null)
		{
			if (closeWorkspace(workspace_controller, file_descriptor) != OPERATION_OKAY)
			{
				return;
			}
		}

		//open dialog in last used directory
		String last_directory = m_main.getProgramSettings().getProperty("WorkspaceDirectoryPath");
		
		JFileChooser chooser;
		
		if (last_directory != null)
		{
			chooser = new JFileChooser(last_directory);
		}
		else{
			chooser = new JFileChooser();
		}
		
		//configure file filters of chooser
		FileChooserUtils.configureFileFilters(chooser, workspace_controller.getViewportID());
		
		if (chooser.showOpenDialog(m_main.getMainWindow()) == JFileChooser.APPROVE_OPTION)
		{
			File workspace_file = chooser.getSelectedFile();
			
			//save last directory
			String directory = workspace_file.getParent();
			
			if (directory != null)
			{
				m_main.getProgramSettings().setProperty("WorkspaceDirectoryPath", directory);
			}
			
			loadWorkspace(workspace_controller, workspace_file);
		}
	}
	

	/**
	 * An already registered descriptor is reused. A new one is created only after the existence
	 * and file checks pass, and it is removed again if the controller's load returns false. Errors
	 * go to the log relay rather than to dialogs. The controller must be a WorkspacePanel, because
	 * successful loads cast it in order to preload the workspace's files.
	 */
	public void loadWorkspace(ViewportController workspace_controller, File selected_file)
	{
		if (workspace_controller == null || selected_file == null)
		{
			System.out.println("INTERNAL ERROR: "+this+"::loadWorkspace(workspace_controller"+(workspace_controller==null ? "==" : "!=")+"null, file"+(selected_file==null ? "==" : "!=")+"null)");
			return;
		}
		
		//get fd from fm
		FileDescriptor file_descriptor = m_file_manager.getFileDescriptorByPath(selected_file.getPath());
		
		if (file_descriptor != null)
		{
			if (workspace_controller.load(file_descriptor))
			{ //file has been loaded inside the workspace ...
				// --> preload all file descriptors inside the workspace
				preloadFiles(((WorkspacePanel)workspace_controller).getWorkspace());
			}
			return;
		}
		
		if (!selected_file.exists())
		{
			m_log_relay.loglnViewport("ERROR: File "+selected_file.getPath()+" doesn't exist");
			return;
		}
		
		if (!selected_file.isFile())
		{
			m_log_relay.loglnViewport("ERROR: "+selected_file.getPath()+" is not a file");
			return;
		}
		
		FileDescriptor new_file_descriptor = m_file_manager.createFileDescriptor(selected_file);
		
		if (workspace_controller.load(new_file_descriptor))
		{
			preloadFiles(((WorkspacePanel)workspace_controller).getWorkspace());
		}
		else
		{
			m_file_manager.removeFileDescriptor(new_file_descriptor);
		}
	}
	
	
	/**
	 * Walks the workspace tree depth first. Workspace and folder items recurse, and elements
	 * marked as loaded are opened in their own viewport; items of any other type are ignored.
	 */
	private void preloadFiles(WorkspaceFolder folder)
	{
		Vector<WorkspaceItem> items = folder.getItems();
		
		for (WorkspaceItem item : items)
		{
			if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE || item.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER)
			{ //folder-like item ...
				preloadFiles( (WorkspaceFolder) item);
			}
			else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT)
			{ //workspace element ...
				WorkspaceElement element = (WorkspaceElement)item;
				
				if (element.isLoaded())
				{
					preloadFile(element);
				}
			}
		}
	}


	/**
	 * An element whose controller id has no registered viewport is skipped. load shows its own
	 * error dialog when the file is missing.
	 */
	private void preloadFile(WorkspaceElement item)
	{
		String controller_id = item.getControllerID();
		
		ViewportController controller = m_main.getViewportController(controller_id);

		if (controller == null)
		{
			return;
		}
		
		String path = item.getAbsoluteFilepath();

		load(controller, new File(path));
	}
	
	
	/**
	 * Load states are refreshed before writing, so the saved workspace records which of its
	 * elements are currently open. A descriptor without a path is sent to saveWorkspaceAs.
	 */
	private int saveWorkspace(ViewportController workspace_controller, FileDescriptor file_descriptor)
	{
		if (workspace_controller == null || file_descriptor == null)
		{
			System.out.println("INTERNAL ERROR: "+this+"::saveWorkspace(workspace_controller"+(workspace_controller==null ? "==" : "!=")+"null, fd"+(file_descriptor==null ? "==" : "!=")+"null)");
			return OPERATION_CANCELLED;
		}
		
		if (file_descriptor.getFile() == null)
		{ //fd has no filepath ...
			return saveWorkspaceAs(workspace_controller, file_descriptor);
		}
		
		updateWorkspaceElementLoadStates( (WorkspacePanel) workspace_controller );
		
		workspace_controller.save(file_descriptor);
		
		return m_file_manager.saveFileDescriptor(file_descriptor);
	}
	
	
	/**
	 * Works like saveAs but with the workspace directory key, a single format, and no conversion.
	 * When the chosen path already belongs to this descriptor, the generic save() is used.
	 */
	private int saveWorkspaceAs(ViewportController workspace_controller, FileDescriptor file_descriptor)
	{
		if (workspace_controller == null || file_descriptor == null)
		{
			System.out.println("INTERNAL ERROR: "+this+"::saveWorkspaceAs(workspace_controller"+(workspace_controller==null ? "==" : "!=")+"null, fd"+(file_descriptor==null ? "==" : "!=")+"null)");
			return OPERATION_CANCELLED;
		}
		
		//open dialog in last used directory
		String last_directory = m_main.getProgramSettings().getProperty("WorkspaceDirectoryPath");
		
		JFileChooser chooser;
		
		if (last_directory != null)
		{
			chooser = new JFileChooser(last_directory);
		}
		else
		{
			chooser = new JFileChooser();
		}
		
		//configure file filters of chooser
		FileChooserUtils.configureFileFilters(chooser, workspace_controller.getViewportID());
		
		if (chooser.showSaveDialog(m_main.getMainWindow()) != JFileChooser.APPROVE_OPTION)
		{
			return OPERATION_CANCELLED;
		}
		
		File wsfile = chooser.getSelectedFile();
		
		//save last directory
		String directory = wsfile.getParent();
		
		if (directory != null)
		{
			m_main.getProgramSettings().setProperty("WorkspaceDirectoryPath", directory);
		}
		
		FileDescriptor wsfd = m_file_manager.getFileDescriptorByPath(wsfile.getPath());
		
		if (wsfd == file_descriptor)
		{ //same file ...
			return save(workspace_controller, file_descriptor);
		}
		
		/*
		* save as different file, perform save as
		*/
		
		WorkspacePanel workspace_panel = (WorkspacePanel) workspace_controller;
		Workspace workspace = workspace_panel.getWorkspace();

		if (wsfile.exists())
		{ //file already existing ... --> ask for overwriting ...
			int option = JOptionPane.showConfirmDialog(m_main.getMainWindow(), "Overwrite existing file?", null, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
			
			if (option != JOptionPane.YES_OPTION)
			{
				return OPERATION_CANCELLED;
			}
		}
		
		// A live descriptor that is already open on the target path is marked outdated before its
		// file is replaced.
		if (wsfd != null && wsfd.isAlive())
		{
			m_file_manager.setFileDescriptorOutdated(wsfd);
		}
		
		/*
		* save data
		*/
		int status = OPERATION_OKAY;
		
		File old_file = file_descriptor.getFile();
		
		// Load states are refreshed before the path changes, so element lookups see the current
		// contents of the file manager.
		updateWorkspaceElementLoadStates((WorkspacePanel)workspace_controller);
		
		try
		{
			m_file_manager.changeFileDescriptorPath(file_descriptor, wsfile);
			
			workspace_controller.save(file_descriptor);
			
			status = m_file_manager.saveFileDescriptor(file_descriptor);
		}
		catch (Exception e)
		{
			status = OPERATION_SKIPPED;
			undoFailedSaveAs(file_descriptor, old_file, wsfile, "workspace", e);
		}
		
		return status;
	}
	
	
	/**
	 * After a failed Save as, the descriptor points at its old file again and the user is told.
	 */
	private void undoFailedSaveAs(FileDescriptor file_descriptor, File old_file, File file, String what, Exception e)
	{
		// Without an old path nothing is restored, so a descriptor that was never saved keeps the
		// target path. A failure while restoring is only printed, and the dialog still shows the
		// original exception's message.
		if (old_file != null)
		{
			try
			{
				m_file_manager.changeFileDescriptorPath(file_descriptor, old_file);
			}
			catch (Exception e2)
			{
				System.out.println("ERROR: "+this+"::undoFailedSaveAs() / Cannot restore file path.");
			}
		}
		
		JOptionPane.showMessageDialog(m_main.getMainWindow(),
									  "Cannot save "+what+" "+file.getPath()+"\n\n"+e.getMessage(),
									  "Error: Cannot save "+what,
									  JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * Like close(), but it always shows three buttons and ignores the save-all flag. Before
	 * closing on discard, or when the workspace is unmodified, load states are refreshed so the
	 * elements record which files are open; on save, saveWorkspace refreshes them itself.
	 */
	private int closeWorkspace(ViewportController workspace_controller, FileDescriptor file_descriptor)
	{
		if (workspace_controller == null || file_descriptor == null)
		{
			System.out.println("ERROR: "+this+"::closeWorkspace(workspace_controller"+(workspace_controller==null ? "==" : "!=")+"null, fd"+(file_descriptor==null ? "==" : "!=")+"null)");
			return OPERATION_SKIPPED;
		}
		
		int operation_status = OPERATION_OKAY;
		
		if (file_descriptor.isModified() && file_descriptor.hasWritePrivilege(workspace_controller))
		{ //if workspace file is modified ...
			String question = "Save changes before closing workspace "+file_descriptor.getCanonicalPath()+" ?";
			
			String[] options = {m_option_name_map.get(OPTION_SAVE), m_option_name_map.get(OPTION_DISCARD), m_option_name_map.get(OPTION_CANCEL)};
			String option_default = m_option_name_map.get(OPTION_SAVE);
			
			JOptionPane pane = new JOptionPane(question,
												   JOptionPane.PLAIN_MESSAGE,
												   JOptionPane.YES_NO_OPTION,
												   null,
												   options,
												   option_default);
			
			pane.createDialog(m_main.getMainWindow(), null).setVisible(true);
			
			String value = (String) pane.getValue();
			
			String option = m_option_id_map.get(value);
			
			// Reference comparison against the shared constant; a dismissed dialog gives a null
			// option, which is treated as cancel.
			if (option == OPTION_SAVE)
			{ //save changes
				operation_status = saveWorkspace(workspace_controller, file_descriptor);
				
				if (file_descriptor.isModified())
				{
					System.out.println("INTERNAL ERROR: "+this+"::closeWorkspace() / Workspace is still modified after saving. Cannot close it.");
				}
				else
				{
					//close workspace
					workspace_controller.close(file_descriptor);
					m_file_manager.removeFileDescriptor(file_descriptor);
				}
			}
			else if (option == OPTION_DISCARD)
			{ //discard changes
				updateWorkspaceElementLoadStates((WorkspacePanel)workspace_controller);

				workspace_controller.close(file_descriptor);
				m_file_manager.removeFileDescriptor(file_descriptor);
				operation_status = OPERATION_OKAY;
			}
			else if (option == OPTION_CANCEL || option == null)
			{ //cancel
				operation_status = OPERATION_CANCELLED;
			}
		}
		else
		{
			updateWorkspaceElementLoadStates((WorkspacePanel)workspace_controller);
			
			//close workspace
			workspace_controller.close(file_descriptor);
			m_file_manager.removeFileDescriptor(file_descriptor);
		}
		
		return operation_status;
	}
	
	
	/**
	 * Does nothing when the panel has no workspace.
	 */
	public void updateWorkspaceElementLoadStates(WorkspacePanel workspace_panel)
	{
		Workspace workspace = workspace_panel.getWorkspace();
		
		if (workspace != null)
		{
			updateWorkspaceElementLoadStates(workspace);
		}
	}
	
	
	/**
	 * An element counts as loaded exactly when the file manager has a descriptor for its canonical
	 * path, whichever viewport holds it. Folders and the workspace itself recurse into their
	 * items.
	 */
	public void updateWorkspaceElementLoadStates(WorkspaceItem item)
	{
		if (item.getItemType() == WorkspaceItem.ITEM_TYPE_WORKSPACE || item.getItemType() == WorkspaceItem.ITEM_TYPE_FOLDER)
		{ //folder-like item ...
			WorkspaceFolder folder = (WorkspaceFolder) item;
			
			Vector<WorkspaceItem> items = folder.getItems();
			
			for (WorkspaceItem i : items)
			{
				updateWorkspaceElementLoadStates(i);
			}
		}
		else if (item.getItemType() == WorkspaceItem.ITEM_TYPE_ELEMENT)
		{ //workspace element ...
			WorkspaceElement element = (WorkspaceElement)item;
			
			String path = element.getCanonicalFilepath();
			
			FileDescriptor file_descriptor = m_file_manager.getFileDescriptorByCanonicalPath(path);
			
			boolean loaded = (file_descriptor != null);
			
			element.setLoaded(loaded);
		}
	}

	
	/**
	 * This text is the prefix of the console error messages built with "+this+".
	 */
	@Override
	public String toString()
	{
		return "CommandDispatcherImpl";
	}
}
