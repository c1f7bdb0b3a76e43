package de.prineza.yas.db.im;

import java.util.Collection;

/**
 * Interface for managed data members.
 * <p>
 * DataMember allows to register instances of the interface DataMemberReferrer which refer to the member.
 *
 * @see DataMemberReferrer
 */
public interface DataMember extends NamedModelItem
{
	/**
	 * Registers a new referrer of the reviever.
	 * @param referrer ModelItem that refers to the reviever.
	 * @see #removeDataMemberReferrer(DataMemberReferrer)
	 */
	void addDataMemberReferrer(DataMemberReferrer referrer);

	/**
	 * Unregisters a referrer of the reviever.
	 * @param referrer ModelItem that refers to the reviever.
	 * @see #addDataMemberReferrer(DataMemberReferrer)
	 */
	void removeDataMemberReferrer(DataMemberReferrer referrer);

	/**
	 * Queries all registered DataMemberReferrers.
	 * @return all registered data member referrers.
	 * @see #addDataMemberReferrer(DataMemberReferrer)
	 * @see #removeDataMemberReferrer(DataMemberReferrer)
	 */
	Iterable<DataMemberReferrer> getDataMemberReferrers();

	/**
	 * Gets the inner data member referrers collection.
	 * <b>Warning:</b> callers of this method are responsible to honour the inner workings of the reviever.
	 * @return data member referrers.
	 */
	Collection<DataMemberReferrer> getInternalDataMemberReferrersCollection();
}
