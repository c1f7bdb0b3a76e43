/*
 * Declares how an owner creates, looks up and lists string selection types, each addressed by a
 * local item ID.
 */
package de.prineza.yas.db.im;

import java.util.Set;

public interface StringSelectionTypeOwner extends NamedTypeOwner
{
	StringSelectionType createStringSelectionType( String localItemID );

    StringSelectionType getStringSelectionType( String localItemID );
    
    StringSelectionType getOwnedStringSelectionType( String localItemID );
    
   Set<StringSelectionType> getOwnedStringSelectionTypes();
}
