package de.prineza.yas.db.im;

/**
 * This interface should be implemented by all target types, which would like
 * to get notified of an event, when a type def changed its type reference
 * target to a new target.
 */
interface TypeDefChangeListener {

    /**
     * These values match the NamedTypeReference change codes 1 and 2 that TypeDef forwards.
     */
    byte TYPEDEF_BOUND = 1;
    byte TYPEDEF_DETACHED = 2;

    void typeDefChanged(TypeDef sender, byte type_def_change);
}
