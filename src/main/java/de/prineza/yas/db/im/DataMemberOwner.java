package de.prineza.yas.db.im;

/**
 * Public interface for ModelItems that own {@link DataMember DataMember}s.
 *
 * @see InformationModel
 * @see Class
 */
public interface DataMemberOwner extends NamedModelItemOwner
{
}
