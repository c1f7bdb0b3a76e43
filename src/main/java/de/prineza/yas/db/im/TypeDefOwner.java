package de.prineza.yas.db.im;

/**
 * Every possible owner should implement this interface to support symbol
 * search and type def related actions.
 */
public interface TypeDefOwner extends NamedTypeOwner {

    /**
     * Add a new type def to this owner.
     */
    TypeDef createTypeDef(String type_name);

    /**
     * Retriefe a type def by name from this scope.
     */
    TypeDef getTypeDef(String type_name);

    /**
     * Retriefe a type def by name from this scope, just look for it on this level and not beneath or above.
     */
    TypeDef getOwnedTypeDef(String type_name);

    /**
     * Retrieve all type defs from this owner.
     */
    java.util.Set<TypeDef> getOwnedTypeDefs();
}
