package de.prineza.yas.db.im;

import java.util.Set;

/**
 * Public interface for EnumerationTypes' owners.
 * <p>
 * The interface EnumerationTypeOwner is adopted by ModelItems which may own or provide {@link EnumerationType EnumerationType}s.
 *
 * @see InformationModel
 * @see EnumerationType
 */
public interface EnumerationTypeOwner extends NamedTypeOwner
{
	/**
	 * Creates a new EnumerationType as a child.
	 * @param name of enumeration type to create.
	 * @return created enumeration type.
	 */
	EnumerationType createEnumerationType(String name);

	/**
	 * Retrieves an enumeration type by its name.
	 * @param type_name name of the enumeration type.
	 * @return found enumeration type, or <code>null</code> if not found.
	 * @see EnumerationType
	 */
	EnumerationType getEnumerationType(String type_name);

	/**
	 * Retrieves an enumeration type owned by the reviever by its name.
	 * @param full_name name of enumeration type to be found.
	 * @return found enumeration type, or null, if no match is found.
	 * @see #getEnumerationType(String)
	 * @see EnumerationType
	 */
	EnumerationType getOwnedEnumerationType(String full_name);

	/**
	 * Queries all enumeration types owned by the enumeration type owner.
	 * @return collection of all enumeration types owned by the enumeration type owner.
	 */
	Set<EnumerationType> getOwnedEnumerationTypes();
}
