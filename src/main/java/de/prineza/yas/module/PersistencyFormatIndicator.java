package de.prineza.yas.module;

/**
A <i>format indicator</i> is used to decide whether the document described by a <i>document descriptor</i> has
a certain persistency format.
*/

public interface PersistencyFormatIndicator extends PersistencyFormatModule
{
	/**
	Checks whether the document described by <code>docDescr</code> has the format 
	to which the indicator belongs. Returns <code>true</code> if so, <code>false</code> otherwise.
	*/
	
	public boolean test(DocumentDescriptor docDescr);
}
