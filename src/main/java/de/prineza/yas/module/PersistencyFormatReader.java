package de.prineza.yas.module;

/**
A <i>reader</i> creates a Representation object from the document described by a document descriptor.
*/

public interface PersistencyFormatReader extends PersistencyFormatModule
{
	/**
	Creates a Representation based on the information given within <code>docDescr</code>. 
	Throws a <code>ReadException</code> if the document cannot be read.
	*/
	
	public Representation parse(DocumentDescriptor docDescr) throws ReadException;
}
