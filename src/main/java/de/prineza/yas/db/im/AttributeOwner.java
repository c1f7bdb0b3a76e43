/*
 * Interface for model items that hold attributes, adding creation and name lookup of attributes to
 * data member ownership and named type lookup.
 */
package de.prineza.yas.db.im;

import java.util.Set;

public interface AttributeOwner extends DataMemberOwner, NamedTypeProvider {
	String getFullName();
	Attribute createAttribute(String name);
	Attribute createDerivedAttribute(String name);
	Attribute getAttribute(String name);
	Set<Attribute> getAttributes();
	Attribute getOwnedAttribute(String name);
	Set<Attribute> getOwnedAttributes();
}
