package de.prineza.yas.main;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileDescriptorEvent;
import de.prineza.yas.main.api.FileDescriptorListener;
import de.prineza.yas.main.api.FileManager;
import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.ViewportController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

//
// This instance manages data-objects that represent opened files
//
public class FileManagerImpl implements FileDescriptorListener, FileManager
{
	/**
	 * Status codes returned by the remove, save and outdated operations; callers compare against
	 * these values.
	 */
	private static final int OPERATION_OKAY = 0;
	private static final int OPERATION_FAILED = 1;  // status return value (0 == ok, 1 == failed)
	
	
	// Status of a single managed file (or of an unnamed, not yet saved document)
	private static class FileDescriptorImpl implements FileDescriptor
	{
		private int m_id;                    // unique id within this manager
		private File m_file;                 // underlying file object; can be null
		private String m_canonical_path;     // may be null
		private String m_file_name;          // may be null
		private boolean m_alive;
		private boolean m_modified;          // edits were made and not written to disk yet
		private boolean m_file_exists;       // cached value of the corresponding query (see "java.io.File")
		private boolean m_readonly;          // dito
		private long m_file_last_modified;

		/**
		 * Objects currently holding this file; a descriptor with an empty set may be removed by
		 * the manager.
		 */
		private Set<Object> m_users = new HashSet<Object>();
		/**
		 * Holders that held the file when it last went out of date; replaced wholesale by
		 * setOutdated.
		 */
		private Set<Object> m_outdated_users = new HashSet<Object>();
		/**
		 * At most one writer at a time; null means the write privilege is free.
		 */
		private Object m_writer = null;

		private Set<FileDescriptorListener> m_listeners = new HashSet<FileDescriptorListener>();
		
		/**
		 * Direct requirements of this file; kept in step with the required file's m_dependent_fds
		 * by establishDependencyOn and removeAllDependencies.
		 */
		Set<FileDescriptor> m_required_fds = new HashSet<FileDescriptor>();
		Set<FileDescriptor> m_dependent_fds = new HashSet<FileDescriptor>(); // convenience info (redundant)

		/**
		 * Bits set so far: 4 readonly, 8 created/deleted, 0x10 external change, 0x20 name, 0x40
		 * modified, 0x80/0x100 writer, 0x200/0x400 hold, 0x800 outdated, 0x1000 dependencies.
		 */
		private int m_event_flags = 0;      // accumulate several property changes (in order to notify only once)
		private Object m_event_cause = null; // object that caused the pending event

		/**
		 * Turned off during update() so several flag changes go out as one event.
		 */
		private boolean notification_enabled = true;

		/**
		 * While false, update() returns at once and the cached file status is frozen.
		 */
		private boolean m_update_enabled = true;
		
		
		// Constructor
		FileDescriptorImpl(FileDescriptorListener l, File file, String canonical_path)
		{
			m_file = file;
			// Ids are shared across all managers since the counter is static; they are never
			// reused.
			m_id = s_next_fd_id++;
			m_canonical_path = canonical_path;
			// Throws if file is null; the file-less constructor below covers unnamed documents.
			m_file_name = m_file.getName();
			
			m_alive=true;
			m_modified=false;
			m_file_exists = m_file.exists();
			m_readonly = !m_file.canWrite();
			m_file_last_modified = m_file.lastModified();

			if (l != null) {
				m_listeners.add(l);
			}
		}

		// Constructor
		FileDescriptorImpl(FileDescriptorListener l)
		{
			m_file = null;
			m_id = s_next_fd_id++;
			m_canonical_path = null;
			m_file_name = null;
			m_alive=true;
			m_modified=false;
			m_file_exists = false;
			m_readonly = false;
			m_file_last_modified = 0;
			
			if (l != null) {
				m_listeners.add(l);
			}
		}
		
		
		//
		// public methods as specified by interface
		//
		
		
		// unique file identifier
		public int getID()
		{
			return m_id;
		}

		
		public File getFile()
		{
			return m_file;
		}

		public String getCanonicalPath()
		{
			return m_canonical_path;
		}

		public String getFileName()
		{
			return m_file_name;
		}

		// returns the canonical path if a file is associated with this descriptor or else an internal name
		public String getDebugName()
		{
			// Unnamed documents have no path, so the id keeps their name distinct, e.g.
			// "Unnamed_3".
			return (m_file == null ? "Unnamed_" + m_id : m_canonical_path); 
		}

		public boolean isAlive()
		{
			return m_alive;
		}

		void setAlive(boolean alive)
		{
			m_alive = alive;
			
			// A dead descriptor drops all holders, the writer and its listeners, so later changes
			// notify nobody.
			m_users.clear();
			m_outdated_users.clear();
			m_writer = null;
			m_listeners.clear();
		}
		
		
		//
		// readonly, modified, exists, hasWritePrivilege()
		//


		public boolean exists()
		{
			return m_file_exists;
		}
		
		public boolean isReadonly()
		{
			return m_readonly;
		}
		
		public boolean isModified()
		{
			return m_modified;
		}

		void setModified(boolean modified)
		{
			if (m_modified == modified) {
				return;
			}

			m_modified = modified;

			m_event_flags |= 0x40; // modified flag changed

			notifyListeners();
		}

		void setPath(File file, String canonical_path)
		{
			if (file == null) return;			
			if (canonical_path == null) return;
			// An unchanged canonical path is a no-op and sends no 0x20 event.
			if (m_canonical_path != null && m_canonical_path.equals(canonical_path)) return;

			m_file = file;
			m_canonical_path = canonical_path;
			m_file_name = m_file.getName();

			m_event_flags |= 0x20; // file name changed

			notifyListeners();
		}
		
		
		public boolean hasWritePrivilege(Object holder)
		{
			// With no writer, a null holder counts as the writer.
			return holder == m_writer;
		}

		boolean acquireWritePrivilege(Object holder)
		{
			if (holder == null) return false;
			// The privilege is exclusive; a second holder is refused until the first releases it.
			if (m_writer != null) return false; // already captured
			
			m_writer = holder;

			m_event_flags |= 0x80; // write privilege acquired

			m_event_cause = holder;

			notifyListeners();

			return true;
		}
		
		boolean releaseWritePrivilege(Object holder)
		{			
			if (holder == null) return false;
			if (holder != m_writer) return false; // not owner of the write privilege

			m_writer = null;

			m_event_flags |= 0x100; // write privilege released
			m_event_cause = holder;
			notifyListeners();

			return true;
		}

		
		//
		// holders
		//


		public boolean hasHold(Object holder)
		{
			if (holder != null)
            {
                return m_users.contains(holder);
            }
            else
            {
                // A null holder asks whether nobody holds the file at all.
                return m_users.isEmpty();
            }
		}
		
		boolean acquireHold(Object holder)
		{
			if (holder == null) return false;
			// Set.add returns false for a holder already present, so a duplicate acquire sends no
			// event.
			if (!m_users.add(holder)) return false;
			
			m_event_flags |= 0x200; // hold acquired

			m_event_cause = holder;

			notifyListeners();
			
			return true;
		}
		
		boolean releaseHold(Object holder)
		{
			if (holder == null) return false;
			if (!m_users.remove(holder)) return false;

			m_event_flags |= 0x400; // hold released

			m_event_cause = holder;
			
			notifyListeners();
			return true;
		}
        

        Set<Object> getHolders()
        {
            // A copy, so callers cannot change the holder set.
            return new HashSet<Object>(m_users);
        }
		
		public boolean isHolderOutdated(Object holder)
		{
			if (holder != null)
            {
                return m_outdated_users.contains(holder);
            }
            else
            {
                // A null holder asks whether no holder is outdated.
                return m_outdated_users.isEmpty();
            }
		}
		
		// moves all current holders to the outdated holders
		void setOutdated()
		{
			if (m_users.isEmpty())
			{
				return;
			}
			
			// The set object itself is moved, so earlier outdated holders are discarded rather
			// than merged.
			m_outdated_users = m_users;
			m_users = new HashSet<Object>();

			m_event_flags |= 0x800; // holders outdated
			notifyListeners();
		}
		
		
		private void updateModificationTime()
		{
			m_file_last_modified = m_file.lastModified();
		}
		
		
		private void enableUpdate(boolean enabled)
		{
			m_update_enabled = enabled;
		}

		
		// update the file's status
		synchronized void update()
		{
			// Also skips the notification at the end, so pending flags stay queued.
			if (m_update_enabled == false) return;
			
			// setOutdated below would otherwise notify on its own; this merges its 0x800 with 0x10
			// into one event.
			notification_enabled = false;

			try {

				// cache the file's system status
				boolean file_exists = (m_file != null) ? m_file.exists() : false;
				boolean file_readonly = file_exists ? ! m_file.canWrite() : false ;
				long file_modification_time = file_exists ? m_file.lastModified() : 0 ;

				if (file_exists != m_file_exists) {
					m_event_flags |= 8; // file created or deleted
				}

				// check all file-system-related status variables
				if (file_exists)
				{
					// file might have been modified outside the app
					if (m_file_exists) {
						// Only a file that existed before and still exists can count as modified
						// externally; creation is reported by flag 8 alone.
						if (file_modification_time != m_file_last_modified) {
							m_event_flags |= 0x10; // modified externally
							setOutdated();
						}
					}
					
					if (m_readonly != file_readonly) {
						m_event_flags |= 4; // readonly flag changed
					}
				}
				
				// Reached only when no query threw, so a failure leaves the previous cache
				// untouched.
				m_file_exists = file_exists;
				m_readonly = file_readonly;
				m_file_last_modified = file_modification_time;
				
			} catch (Exception e) {

				// querying the file system may fail; the cached status is kept then
			}

			// Re-enabled outside the try so a failure cannot leave notifications switched off.
			notification_enabled = true;

			notifyListeners();
		}
		
		
		//
		// Listener mgmt
		//

		
		void addListener(FileDescriptorListener l)
		{
			m_listeners.add(l);
		}

		void removeListener(FileDescriptorListener l)
		{
			m_listeners.remove(l);
		}
		
		// sends the accumulated event flags to all listeners and resets them
		private void notifyListeners()
		{
			if (notification_enabled == false) {
				return;
			}
				
			// Nothing changed since the last event, so nothing is sent.
			if (m_event_flags == 0) {
				return;
			}
			
			FileDescriptorEvent e = new FileDescriptorEvent(this, m_event_cause, m_event_flags);
			
			for (FileDescriptorListener l : m_listeners)
			{
				// an exception thrown by a single listener is caught so that all other listeners are still notified

				try {
					l.fileDescriptorChanged(e);

				} catch (Exception ex) {
					
					System.out.println("INTERNAL ERROR: " + this + "::notifyListener(e=" + e + ")");
					System.out.println("    Exception raised while executing " + l + "::fileDescriptorChanged(e)");
					System.out.println("    Exception message: " + ex.getMessage());
					System.out.println("    Continueing program execution after printing a stack trace");
					ex.printStackTrace();
				}
			}

			// Reset after delivery so the next event carries only new changes.
			m_event_flags = 0;
			m_event_cause = null;
		}
		
		
		// recursive search:
		// accumulate all files which depend directly or indirectly on the current one
		private void collectDependentFiles(Set<FileDescriptor> dependent_files)
		{
			for (FileDescriptor dependent_fd : m_dependent_fds)
			{
				// The visited set also stops the recursion on a shared file reached by two paths.
				if (dependent_files.add(dependent_fd)) // descend only into files not visited yet
				{
					((FileDescriptorImpl)dependent_fd).collectDependentFiles(dependent_files);
				}
			}
		}	
		
		// recursive inverse search:
		// accumulate all files the current one requires directly or indirectly
		private void collectRequiredFiles(Set<FileDescriptor> required_files)
		{
			for (FileDescriptor required_fd : m_required_fds)
			{
				if (required_files.add(required_fd)) // descend only into files not visited yet
				{
					((FileDescriptorImpl)required_fd).collectRequiredFiles(required_files);
				}
			}
		}	
		
		
		// NOTE: sets returned by public methods are copies in order to protect the instance attributes from being modified by the caller
		
		// returns all files which depend on the current one
		public Set<FileDescriptor> getDependentFiles(boolean indirect)
		{
			if (indirect)
			{
				Set<FileDescriptor> dependent_files = new HashSet<FileDescriptor>();
				collectDependentFiles(dependent_files);
				return dependent_files;
			}
			else
			{
				return new HashSet<FileDescriptor>(m_dependent_fds);
			}
		}
		
		public Set<FileDescriptor> getRequiredFiles(boolean indirect)
		{
			if (indirect)
			{
				Set<FileDescriptor> required_files = new HashSet<FileDescriptor>();
				collectRequiredFiles(required_files);
				return required_files;
			}
			else
			{
				return new HashSet<FileDescriptor>(m_required_fds);
			}
		}
		
		
		// implementation of public, indirect dependsOn-method
		private boolean dependsOn(FileDescriptor fd)
		{
			for (FileDescriptor required_fd : m_required_fds)
			{
				// Recurses through the required files; it ends because establishDependencyOn never
				// adds a cycle.
				if (required_fd == fd || required_fd.dependsOn(fd, true))
				{
					return true;
				}
			}
			
			return false;
		}
		
		
		public boolean dependsOn(FileDescriptor required_fd, boolean indirect)
		{
			if (indirect)
			{
				return dependsOn(required_fd);
			}
			else
			{
				return m_required_fds.contains(required_fd);
			}
		}
		
		
		// shorthand method
		public boolean hasDependentFiles()
		{
			return !m_dependent_fds.isEmpty();
		}
		
		
		// makes this file depend on the given one; fails if this already depends on it or a cycle would result
        boolean establishDependencyOn(FileDescriptor required_fd)
		{
			// Refuses an existing dependency, a file requiring itself, and a required file that
			// already depends on this one.
			if (required_fd == this || dependsOn(required_fd, true) || required_fd.dependsOn(this, true)) // already depends on it, or cyclic
			{
				return false;
			}

			// this -> fd (this depends on fd)
			m_required_fds.add(required_fd);
			((FileDescriptorImpl)required_fd).m_dependent_fds.add(this);
			
			// tell the required file that its dependencies have changed
			((FileDescriptorImpl)required_fd).m_event_flags |= 0x1000;
			((FileDescriptorImpl)required_fd).notifyListeners();
			
			return true;
		}
		
		// unregisters this file from the dependent sets of all files it requires
		void removeAllDependencies()
		{
			// The required files are always FileDescriptorImpl instances, so the unchecked cast
			// holds; m_required_fds itself is left as is.
			for (FileDescriptorImpl m_required_fd : (Set<FileDescriptorImpl>)(Set<?>) m_required_fds)
			{
				m_required_fd.m_dependent_fds.remove(this);
				m_required_fd.m_event_flags |= 0x1000; // dependencies changed
				m_required_fd.notifyListeners();
			}
		}
	}
	

	//
	// Class
	//
    
	private static int s_next_fd_id = 1; // next id to assign to a new file descriptor
	
	
	//
	// Instance data
	//

	private Main m_main; // outer object
	private LogRelay m_log_relay;
	
    // centrally knows all managed file-descriptors
	private Map<String, FileDescriptorImpl> m_fd_by_path_map;  // canonical path is used to resolve the ambiguity of relative-path file access
	private Map<Integer, FileDescriptorImpl> m_fd_by_id_map;
	
	// knows all registered file-descriptor-listeners
	private Set<FileDescriptorListener> m_fd_listeners;
	
	
	// Constructor
	public FileManagerImpl(Main main)
	{
		m_main = main;
		m_log_relay = m_main.getLogRelay();
		m_fd_by_path_map = new HashMap<String, FileDescriptorImpl>();
		m_fd_by_id_map = new HashMap<Integer, FileDescriptorImpl>();
		m_fd_listeners = new HashSet<FileDescriptorListener>();
	}

	
	// registers a listener at the FileManagerImpl-instance
	public void addFileDescriptorListener(FileDescriptorListener l)
	{
		m_fd_listeners.add(l);
	}

	public void removeFileDescriptorListener(FileDescriptorListener l)
	{
		m_fd_listeners.remove(l);
	}

	// registers the given listener at a specific file-descriptor
	public void addFileDescriptorListener(FileDescriptor fd, FileDescriptorListener l)
	{
		((FileDescriptorImpl)fd).addListener(l);
	}

	// unregisters the given listener from the specified file-descriptor
	public void removeFileDescriptorListener(FileDescriptor fd, FileDescriptorListener l)
	{
		((FileDescriptorImpl)fd).removeListener(l);
	}
	
	
	public FileDescriptor getFileDescriptorByID(int id)
	{
		return m_fd_by_id_map.get(id);
	}

	public FileDescriptor getFileDescriptorByCanonicalPath(String path)
	{
		return m_fd_by_path_map.get(path);
	}

	
	// accepts input like "ex.eod" and "./ex.eod"
	public FileDescriptor getFileDescriptorByPath(String path)
	{
		// Returns null for a null path, a path that cannot be resolved or one that is not managed.
		if (path == null) return null;

		File file = new File(path);
		
		// find the canonical path to the same file associated with different syntactical paths
		String canonical_path = null;
		try {
			canonical_path = file.getCanonicalPath();

		} catch (Exception ex) {
			return null; // cannot create a canonical path for the given path
		}

		// Relative paths resolve against the process working directory via getCanonicalPath.
		return m_fd_by_path_map.get(canonical_path);
	}

	
	
	// all descriptors handled by this instance
	public Set<FileDescriptor> getFiles()
	{
		// A copy; includes unnamed descriptors, which the path map lacks.
		return new HashSet<FileDescriptor>(m_fd_by_id_map.values());
	}

	
	public void setModified(ViewportController vpc, FileDescriptor fd, boolean modified)
	{
		if (vpc == null) return;
		if (fd == null) return;
		// An unchanged value is ignored before the privilege check, so this call never fails
		// loudly.
		if (fd.isModified() == modified) return;

		// only the holder of the write privilege may change the modified flag
		if (fd.hasWritePrivilege(vpc) == false) return;

		((FileDescriptorImpl)fd).setModified(modified);
	}
	
	
	public Set<Object> getHolders(FileDescriptor fd)
    {
        return ((FileDescriptorImpl)fd).getHolders();
    }
	
    
	public boolean acquireWritePrivilege(Object holder, FileDescriptor fd)
	{
		if (holder == null) return false;
		if (fd == null) return false;

		return ((FileDescriptorImpl)fd).acquireWritePrivilege(holder);
	}

	public boolean releaseWritePrivilege(Object holder, FileDescriptor fd)
	{
		if (holder == null) return false;
		if (fd == null) return false;
		
		return ((FileDescriptorImpl)fd).releaseWritePrivilege(holder);
	}

	public boolean acquireHold(Object holder, FileDescriptor fd)
	{
		if (holder == null) return false;
		if (fd == null) return false;

		return ((FileDescriptorImpl)fd).acquireHold(holder);
	}

	public boolean releaseHold(Object holder, FileDescriptor fd)
	{
		if (holder == null) return false;
		if (fd == null) return false;

		return ((FileDescriptorImpl)fd).releaseHold(holder);
	}
	

	// constructs a FD without an associated file (it only exists in memory)
	public FileDescriptor createFileDescriptor()
	{
		FileDescriptorImpl fd = new FileDescriptorImpl(this);
		m_fd_by_id_map.put(fd.getID(), fd);
		return fd;
	}
	

	// constructs a FD for a first-time opened file
	public FileDescriptor createFileDescriptor(File new_file)
	{
		if (new_file == null) return null;

		// Absolute paths are required so the canonical path does not depend on the working
		// directory.
		if (new_file.isAbsolute() == false)
		{
			throw new RuntimeException("INTERNAL ERROR: " + this + "::createFileDescriptor(" + new_file.getPath() + ") / argument filepath must be absolute");
		}
		
		FileDescriptorImpl fd = null;
		String canonical_path = null;

		try {
			canonical_path = new_file.getCanonicalPath();

			FileDescriptor registered_fd = m_fd_by_path_map.get(canonical_path);
			// A dead descriptor still mapped under the same path may be replaced.
			if (registered_fd != null && registered_fd.isAlive())
			{
				System.out.println("INTERNAL ERROR: " + this + "::createFileDescriptor(" + canonical_path + ") / file already managed");
				return null;
			}
			
			fd = new FileDescriptorImpl(this, new_file, canonical_path);
			m_fd_by_path_map.put(canonical_path, fd);
			m_fd_by_id_map.put(fd.getID(), fd);
		} catch (Exception ex) {
			// a failure leaves the file unmanaged
		}
		
		// Null when canonicalisation threw; the maps then stay unchanged.
		return fd;
	}
	

	// releases the fd unless it is still held
	public int removeFileDescriptor(FileDescriptor fd)
	{
		if (fd == null)
		{
			System.out.println("INTERNAL ERROR: Illegal call to " + this + "::removeFileDescriptor()");
			return OPERATION_FAILED;
		}

		// Returns OKAY but does nothing while any holder remains; callers cannot tell the two
		// cases apart.
		if (!fd.hasHold(null)) return OPERATION_OKAY;

		// should be false, because all dependent files should have been closed by now
		if (fd.hasDependentFiles())
		{
			System.out.println("INTERNAL ERROR: closed file " + fd.getCanonicalPath() + " has dependent files!");
			for (FileDescriptor drop_dependent_fd : fd.getDependentFiles(false))
			{
				System.out.println("    " + drop_dependent_fd.getCanonicalPath());
			}
		}

		((FileDescriptorImpl)fd).removeAllDependencies();
		
		// The path is removed before setAlive so lookups no longer find a dying descriptor.
		m_fd_by_path_map.remove(fd.getCanonicalPath());
		
		m_fd_by_id_map.remove(fd.getID());
		
		((FileDescriptorImpl)fd).setAlive(false);
		
		return OPERATION_OKAY;
	}


	// marks the fd as saved (clears the modified marker and refreshes the file status)
	public int saveFileDescriptor(FileDescriptor fd)
	{
		if (fd == null || !fd.isAlive())
		{
			System.out.println("INTERNAL ERROR: Illegal call to " + this + "::saveFileDescriptor()");
			return OPERATION_FAILED;
		}
		
		((FileDescriptorImpl)fd).setModified(false);
		
		((FileDescriptorImpl)fd).updateModificationTime();
		
		((FileDescriptorImpl)fd).update();
		
		return OPERATION_OKAY;
	}


	// marks all current holders as outdated and drops the fd's path mapping
	public int setFileDescriptorOutdated(FileDescriptor fd)
	{
		if (fd == null || !fd.isAlive())
		{
			System.out.println("INTERNAL ERROR: Illegal call to " + this + "::setFileDescriptorOutdated()");
			return OPERATION_FAILED;
		}

		((FileDescriptorImpl)fd).setOutdated();

		// remove the fd's canonical path mapping
		String canonical_path = fd.getCanonicalPath();
		// Removed only if the map still points at this fd, so a newer descriptor for the same path
		// is kept.
		if (canonical_path != null && m_fd_by_path_map.get(canonical_path) == fd)
		{
			m_fd_by_path_map.remove(canonical_path);
		}
		
		return OPERATION_OKAY;
	}

	
	// re-checks the file status of a single fd
	public void updateFileDescriptor(FileDescriptor fd)
	{
		((FileDescriptorImpl)fd).update();
	}
	
	// forces a re-check on every file
	public void updateAllFileDescriptors()
	{
		for (FileDescriptorImpl fd : m_fd_by_id_map.values())
		{
			fd.update();
		}
	}
	
	public void enableFileDescriptorUpdate(FileDescriptor fd, boolean update)
	{
		((FileDescriptorImpl)fd).enableUpdate(update);
	}
	
	// clears the modified marker after the file content was reloaded
    public void reload(FileDescriptor fd)
    {
        if (fd == null || !fd.isAlive())
        {
            return;
        }

        ((FileDescriptorImpl)fd).setModified(false);
    }

    
	// associates the given file-descriptor with the given new fs-path
	// this operation does not check whether the given path is valid or not
	public void changeFileDescriptorPath(FileDescriptor fd, File new_filepath) throws IOException
	{
		try
		{
			// An empty canonical path with a null file makes setPath do nothing.
			String canonical_path = "";

			// set a new filepath to the fd-object
			if (new_filepath != null && !new_filepath.getPath().isEmpty())
			{
				if (new_filepath.isAbsolute() == false)
				{
					throw new RuntimeException("INTERNAL ERROR: " + this + "::changeFileDescriptorPath(" + new_filepath.getPath() + ") / argument filepath must be absolute");
				}

				canonical_path = new_filepath.getCanonicalPath();
			}

			// The path map follows the descriptor, so its old path is free for a file of its own.
			if (!canonical_path.isEmpty() && m_fd_by_path_map.get(fd.getCanonicalPath()) == fd)
			{
				m_fd_by_path_map.remove(fd.getCanonicalPath());
			}
			((FileDescriptorImpl)fd).setPath(new_filepath, canonical_path);
			if (!canonical_path.isEmpty())
			{
				m_fd_by_path_map.put(canonical_path, (FileDescriptorImpl)fd);
			}
		}
		catch(IOException ex)
		{
			System.out.println("INTERNAL ERROR: " + this + "::changeFileDescriptorPath() / " + ex.getMessage());
			// Logged, then rethrown so the caller knows the path was not changed.
			throw ex;
		}
	}
	
	
	// builds a textual description of the event's flags
	public void fileDescriptorChanged(FileDescriptorEvent e)
	{
		FileDescriptor fd = e.getFileDescriptor();
		
		fd.getID();
		fd.getCanonicalPath();

		StringBuffer sb = new StringBuffer();
		
		if (e.isFlaggedAnyOf(1))                           { sb.append(" NEW/OPEN"); }
		if (e.isFlaggedAnyOf(2))                           { sb.append(" CLOSED"); }
		if (e.isFlaggedAnyOf(4))                           { sb.append(fd.isReadonly() ? " FILE_READONLY" : " FILE_WRITABLE"); }
		if (e.isFlaggedAnyOf(8))                           { sb.append(fd.exists() ? " FILE_CREATED" : " FILE_DELETED"); }
		if (e.isFlaggedAnyOf(16))                          { sb.append(" FILE_MODIFIED_EXTERNALLY"); }
		if (e.isFlaggedAnyOf(32))                          { sb.append(" FILENAME_CHANGED"); }
		if (e.isFlaggedAnyOf(64))                          { sb.append(fd.isModified() ? " FILE_EDIT_STARTED" : " FILE_EDIT_COMMITTED"); }
	}


	@Override
	public boolean createDependency(FileDescriptor srcfd, FileDescriptor fd)
	{
		// fd becomes dependent on srcfd; a false result means the link already exists directly or
		// indirectly, or would form a cycle.
		if (((FileDescriptorImpl)fd).establishDependencyOn(srcfd) == false) {
			throw new RuntimeException("Cannot establish cyclic dependency between files " + srcfd.getCanonicalPath() + " and " + fd.getCanonicalPath());
		}
		return true;
	}
	
	
	@Override
	public String toString()
	{
		return "FileManagerImpl";
	}
}
