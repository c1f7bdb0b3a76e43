package de.prineza.yas.db.im;

import java.util.Collection;

/**
 * Interface of named types, abstracting enumerations, model item reference types, etc. The interface
 * registers during the data types weak deletion process an the referrers table. Users of this interface
 * may acquire the referrers table by direct access with {@link #getNamedTypeReferrers()} or by using
 * one of the InformationModel methods to collect all named type referrers of a certain type model item.
 *
 * Note: Not all named types will have a referrer. A user defined data type especially does not require
 * to keep a backlink to a parent item in the information model to be allowed for deletion. The referrer
 * table can be implemented as an intrinsic instruction to deny deletion of a DataType while it is used
 * by another type. Other types of dependencies are expressed through {@link NamedModelItemReference}s.
 */
public interface NamedType extends DataType, NamedModelItem {

	/**
	 * Adds a new NamedType referrer to this named types list of referrers.
	 *
	 * @param referrer
	 *            A model item reference item referencing this NamedType model item.
	 */
	public void addNamedTypeReferrer(NamedTypeReferrer referrer);

	/**
	 * Removes a NamedType referrer from this named types list of referrer.
	 *
	 * @param referrer
	 *            A model item reference item referencing this NamedType model item.
	 */
	public void removeNamedTypeReferrer(NamedTypeReferrer referrer);

	/**
	 * Returns the iterating list of referrers of the named type.
	 *
	 * @return Collection of known referrer items.
	 */
	public Iterable<NamedTypeReferrer> getNamedTypeReferrers();
	
	/**
	 * Returns direct collection reference to the internal collection of referrers.
	 *
	 * @return the internal referrers collection.
	 */
	public Collection<NamedTypeReferrer> getInternalNamedTypeReferrersCollection();

}
