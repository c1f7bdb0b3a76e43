/*
 * Callback through which a named type reference reports binding, detaching and name events as
 * bytes.
 */
package de.prineza.yas.db.im;

interface NamedTypeReferenceChangeListener {
    byte REFERENCE_BOUND     = 1;
    byte REFERENCE_DETACHED = 2;
    byte NAME_UPDATED        = 3;
    byte NAME_CHANGED        = 4;

    void namedTypeReferenceChanged(NamedTypeReference reference, byte event_type);
}
