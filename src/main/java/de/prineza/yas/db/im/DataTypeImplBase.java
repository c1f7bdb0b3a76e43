package de.prineza.yas.db.im;

import java.util.Vector;

/**
 * Base class for implementations of DataType in the internal YAS information model.
 * <p>
 * This class does not form part of the public YAS API.
 *
 * @see DataType
 */
abstract class DataTypeImplBase extends ModelItemImplBase implements DataType
{
	/**
	* The ModelItem the DataType is contained in, or null.
	*/
	protected ModelItem m_owner;

	/**
	* Constructor defining no owner.
	*/
	protected DataTypeImplBase()
	{
		;
	}

	/**
	* Constructor defining an explicit owner.
	*/
	protected DataTypeImplBase(ModelItem owner)
	{
		m_owner = owner;
	}

	/**
	* Accessor to the information model of the reviever's owner.
    * @return null if there is no owner, otherwise the owner's information model.
    * @see ModelItem#getModel()
	*/
	public InformationModel getModel()
	{
	  // A type without an owner has no model, and null is returned.
	  if (m_owner != null)
	  	return m_owner.getModel();

	  return null;
	}

	/**
	 * Queries the data type's owner.
	 * @return owner of the data type, or <code>null</code>.
	 * @see ModelItem#getImplementationalItemOwner()
	 */
	public ModelItem getImplementationalItemOwner()
	{
		return m_owner;
	}

	/**
	 * Queries the whole owner chain of the data type.
	 * @return owner chain ending with the data type itself.
	 * @see DataType
	 * @see ModelItem#getImplementationalItemOwner()
	 */
	public Vector<ModelItem> getImplementationalItemOwnerChain()
	{
		ModelItem owner = getImplementationalItemOwner();
		// The owner's chain is built first, so the result runs from the root down and ends with
		// this type. Without an owner it is just [this].
		Vector<ModelItem> chain = (owner != null) ? owner.getImplementationalItemOwnerChain() : new Vector<ModelItem>();

		chain.add(this);

		return chain;
	}
	
	/*
	 * @see ModelItem#isChanged()
	 */
	public boolean isChanged()
	{
		// The no-argument form always asks for the recursive answer.
		return isChanged(true);
	}
}
