package de.prineza.yas.module;

import de.prineza.yas.main.api.FileDescriptor;

import java.io.File;
import java.util.Set;

/**
A representation manager creates, loads, saves, and closes the representations of the files 
of one domain.
*/

public interface RepresentationManager
{
	/**
	Returns the domain ID.
	*/
	
	public String getDomainID();
	
	/**
	Returns the persistency format set by default when creating a new representation with this representation manager.
	*/
	
	public String getDefaultPersistencyFormat();
	
	/**
	Creates a new representation for the given FileDescriptor. Throws a <code>RepresentationException</code> 
	if the creation fails. Returns <code>true</code> if successful.
	*/
	
	public boolean createNew(FileDescriptor fd, Object extra) throws RepresentationException;
	
	/**
	Creates a new representation and loads the given document into it. 
	Returns <code>true</code> if successful.
	*/
	
	public boolean load(FileDescriptor fd);
	
	/**
	Saves the representation of the given file. Returns <code>true</code> if successful.
	*/
	
	public boolean save(FileDescriptor fd);
	
	/**
	Closes the file associated with the file descriptor.
	@return <code>true</code> if the file has been closed successfully, or <code>false</code> if not
	*/
	
	public boolean close(FileDescriptor fd);
	
	/**
	Saves <code>fd</code> in the format <code>otherFormatID</code> to <code>otherFormatFile</code>.
	Returns <code>true</code> if successful.
	*/
	
	public boolean saveToOtherFormat(FileDescriptor fd, File otherFormatFile, String otherFormatID);
	
	/**
	Returns the file descriptors of all representations in the domain.
	*/
	
	public Set<FileDescriptor> getFileDescriptors();
	
	/**
	Sets default options for a representation.
	*/
	
	public void setRepresentationDefaults(Representation represent);
	
	/**
	Returns the representation of the document described by <code>fd</code>.
	@return The representation or <b>null</b> if it was not found
	*/
	
	public Representation getRepresentation(FileDescriptor fd);
	
	/**
	Add representation manager listener.
	*/
	
	public void addRepresentationManagerListener(RepresentationManagerListener listener);
	
	/**
	Remove representation manager listener.
	*/
	
	public void removeRepresentationManagerListener(RepresentationManagerListener listener);
	
	/*
	 Determines whether any documents are opened.
	 */
	
	public boolean holdsOpenFiles();
}
