package de.prineza.yas.db.im;

// refers to NamedTypes by name and binds them to the NamedType when references are resolved
public interface NamedTypeReferrer extends ModelItem
{
    /**
     * Rewrites the stored name to match the bound type's current name.
     */
    void    syncTypeName            ();
    void    detachTypeReference     ()                                      ;   // removes the reference to a NamedType
}
