package de.prineza.yas.db.im;

import java.util.Set;

/**
 * Owner that creates and looks up named record types.
 */
public interface RecordTypeOwner extends NamedTypeOwner {
    /**
     * creates new 'named' record type in this information model, asserting
     * that its name is unique in the owner's space of new 'named' record
     * types.
     *
     * @param  name  name the model back-end should use for the new 'named' record
     *               type
     * @return       newly created record type or null, in case the name was not
     *               unique, null name or an illegal name or any other creator
     *               method parameter constraint would be violated, or the
     *               model is read-only
     */
    public RecordType createRecordType( String name );

    /**
     * test whether this information model query server (or it's super servers)
     * owner or share has a phantom or real 'named' record type with the give name.
     *
     * @param name name to lookup an 'has-type' reference with in this
     *    information model.
     * @return phantom record type or 'named' record type with the given name
     *   or null in case not phantom non anonymous record type with the given
     *   name exists for this IVO or it's providers
     */
    public RecordType getRecordType( String name );

    /**
     * test whether this information model query server has owner of an 'real'
     * 'named' record type with the give name.
     *
     * @param name name to lookup an 'has-type' reference with in this
     *    information model.
     * @return real owned record type with the given name
     *   or null in case no real named record type with the given name exists
     *   for this IVO.
     */
    public RecordType getOwnedRecordType( String name );

    /**
     *  returns the set of all real 'named' record types
     * owned by this information model
     *
     * @return set containing all real 'named' record types
     *   owned by this information model.
     */
    public Set<RecordType> getOwnedRecordTypes();
}
