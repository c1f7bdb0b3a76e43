package de.prineza.yas.db.im;

/**
 * Interface for owners of objects referencing managed data members.
 * <p>
 * By {@linkplain #syncMemberName() synchronizing the names of the referenced members} the referring object stays consistent with
 * respect to these members. Detaching from a deleted member is supported by the detachment operation {@linkplain #detachMemberReference()}.
 * <p>
 * DataMemberReferrer is the counterpart to {@link DataMember DataMember}.
 *
 * @see DataMember
 */
public interface DataMemberReferrer extends ModelItem
{
	/**
	 * Synchronizes with the member's current name.
	 */
	void syncMemberName();

	/**
	 * Detaches from the referenced data member.
	 */
	void detachMemberReference();
}
