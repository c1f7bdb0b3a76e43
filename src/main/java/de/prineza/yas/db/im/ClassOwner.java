package de.prineza.yas.db.im;

import java.util.Set;

/**
 * Public interface for classes' owners.
 * <p>
 * The interface ClassOwner is adopted by ModelItems which may own or provide classes.
 * <p>
 * The interface ClassOwner provides methods for creation, retrieval, etc. of classes.
 *
 * @see InformationModel
 */
public interface ClassOwner extends NamedTypeOwner
{
	/**
	 * Instantiates a new class managed by the owner.
	 * @param name class' name
	 * @param class_kind type of class to create.
	 * @return created class.
	 * @see Class
	 */
	Class createClass(String name, int class_kind);

	/**
	 * Creates a new ordinary {@link Class} as a child.
	 * @param name class' name
	 * @return created class.
	 * @see #createClass(String, int)
	 */
	Class createOrdinaryClass(String name);

	/**
	 * Creates a new interface {@link Class}.
	 * @param name of interface to create.
	 * @return created interface class.
	 * @see #createClass(String, int)
	 */
	Class createInterfaceClass(String name);

	/**
	 * Creates a new link {@link Class}.
	 * @param name of link class to create.
	 * @return created link class.
	 * @see #createClass(String, int)
	 */
	Class createLinkClass(String name);

	/**
	 * Gets the specified class item.
	 * @param name class identification string.
	 * @return found class, or null.
	 */
	Class getClass(String name);

	/**
	 * Gets the owned class of given name.
	 * @param full_classname qualified class name of desired class.
	 * @return desired class after successfull retrieval, or null upon failure.
	 */
	Class getOwnedClass(String full_classname);

	/**
	 * Gets an iterable set of classes owned directly by the reviever.
	 * @return set of directly owned classes.
	 * @see Class
	 */
	Set<Class> getOwnedClasses();
}
