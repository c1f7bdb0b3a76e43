package de.prineza.yas.db.im;

import java.util.Collection;

/**
 * A named model item that tracks who refers to it by name.
 */
public interface ReferableModelItem extends NamedModelItem {
    /**
     * stores the given model item referrer in this model item's collection
     * of referrers.
     * @param referrer the model item referrer to add.
     */
    void addNamedModelItemReferrer(NamedModelItemReferrer referrer);

    /**
     * removes the given model item referrer from this model item's collection
     * of referrers.
     * @param referrer the model item referrer to remove.
     */
    void removeNamedModelItemReferrer(NamedModelItemReferrer referrer);

    /**
     * returns the referrers to this model item.
     *
     * @return iterable over the referrers to this model item.
     */
    Iterable<NamedModelItemReferrer> getNamedModelItemReferrers();


    /**
     * returns the internal collection of referrers to this model item.
     *
     * @return collection of referrers to this model item.
     */
    Collection<NamedModelItemReferrer> getInternalNamedModelItemReferrersCollection();
}
