package de.prineza.yas.db.im;

import java.util.Set;

/**
 * Public interface for constants' owners.
 * <p>
 * The interface ConstantOwner is adopted by ModelItems which may own or provide {@link Attribute Attribute}s in general and constants in particular.
 *
 * @see InformationModel
 * @see Class
 * @see Attribute
 */
public interface ConstantOwner extends DataMemberOwner, NamedTypeProvider
{
	/**
	 * Queries the fully qualified name of the constant owner.
	 * @return fully qualified name of the constant owner.
	 */
	String getFullName();

	/**
	 * Creates a new constant for this owner.
	 * @param name of constant to create.
	 * @return created constant.
	 */
	Attribute createConstant(String name);

	/**
	 * Gets the specified constant from the ConstantOwner.
	 * @param name identification string for the constant to be queried.
	 * @return requested constant, or <code>null</code> if the constant could not be found.
	 * @see Attribute
	 */
	Attribute getConstant(String name);

	/**
	 * Queries all constants available for this constant container.
	 * @return collection of all available constants.
	 */
	Set<Attribute> getConstants();

	/**
	 * Gets the constant with the specified name directly owned by the reviever.
	 * @param name name of the constant to access.
	 * @return constant owned by the reviever with the specified name, or <code>null</code> if no such constant could be found.
	 * @see #getConstant(String)
	 */
	Attribute getOwnedConstant(String name);

	/**
	 * Queries all directly owned constants for this constant container.
	 * @return collection of all constants directly contained by the constant owner.
	 */
	Set<Attribute> getOwnedConstants();
}
