package de.prineza.yas.db.im;

/**
 * Represents simple datatypes.
 *
 * @see ModelItem
 */
public interface DataType extends Cloneable, ModelItem
{
	/**
	 * Checks for equality with given data type.
	 * @param type type to compare with <code>this</code>.
	 * @return true if <code>this</code> and <code>type</code> are drawn from exactly the same value space.
	 * @see #isSubTypeOf(DataType)
	 */
	boolean equals(DataType type);

	/**
	 * Checks if <code>this</code> is a sub type of the given <code>type</code>.
	 * @param type type to which containment is to check with <code>this</code>.
	 * @return true if <code>this</code> contains only values which are contained in <code>type</code>'s value space.
	 * @see #equals(DataType)
	 */
	boolean isSubTypeOf(DataType type);

	/**
	 * Queries whether the reviever is nullable, i.e. it accepts the null value.
	 * @return true if the reviever is nullable, false otherwise.
	 * @see #setNullable(boolean)
	 */
	boolean isNullable();

	/**
	 * Specifies whether the reviever shall be nullable, i.e. accept the null value.
	 * @param aNullable new nullability of reviever.
	 * @see #isNullable()
	 */
	void setNullable(boolean aNullable);

	/**
	 * Queries whether the data type was changed or not.
	 * @param recursive whether sub elements are to be considered.
	 * @return true if data type was changed, false otherwise.
	 */
	boolean isChanged(boolean recursive);

	/**
	 * Retrieves the string representation of the data type.
	 * @return string representation.
	 */
	String toString();
}
