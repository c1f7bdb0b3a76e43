package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.ModelItem;

/**
 * Represents a model item reference.
 */
public class ModelItemReference extends Value implements Cloneable
{
   // internal mapped reference value
   ModelItem m_model_item = null;

   /** True iff the m_model_item refers to a UNDEFINED (null) item. */
   boolean m_is_null = true;


   /**
    * Constructs an undefined reference.
    */
   public ModelItemReference()
   {
   }

   /**
    * Constructs a reference to the provided model item.
    * @param model_item the model item referred to
    */
   public ModelItemReference(ModelItem model_item)
   {
      // A null item leaves m_model_item null, so toString never dereferences null.
      if (model_item == null)
      {
         m_is_null = true;
      }
      else
      {
         m_model_item = model_item;
         m_is_null = false;
      }
   }


   /**
    * Provides a copy of this instance.
    *
    * @return the clone
    */
   @Override
   public Object clone()
   {
      try
      {
         ModelItemReference result = (ModelItemReference) super.clone();
         // The clone shares the same ModelItem reference (a shallow copy) and always starts
         // mutable.
         result.m_immutable = false; // every clone is NEVER immutable
         return result;
      }
      catch (CloneNotSupportedException e)
      {
         return null; // cannot happen
      }
   }

   /**
    * Returns the type of the value.
    * @return the type, one of the types defined in AssignableItem
    * @see AssignableItem
    */
   public int getType()
   {
      return 127;
   }


   /**
    * Indicates whether the value is UNDEFINED (null).
    *
    * @return true if the value is UNDEFINED
    */
   public boolean isNull()
   {
      return m_is_null;
   }

   /**
    * Sets the value to UNDEFINED (null).
    */
   public void setNull()
   {
      if (m_immutable) throw new ImmutableValueError();
      m_is_null = true;
   }

   /**
    * Returns the model item referred to by this instance object.
    * If the value is undefined (see isNull()) then the result is meaningless.
    * @return the model item
    */
   public ModelItem getModelItem()
   {
      return m_model_item;
   }

   /**
    * Sets the model item referred to by this instance object.
    * The null flag is set iff the model item is null.
    *
    * @param model_item the new model item
    */
   public void setModelItem(ModelItem model_item)
   {
      if (m_immutable) throw new ImmutableValueError();
      m_model_item = model_item;
      // The null flag is derived from the argument, so passing null is the same as calling
      // setNull.
      m_is_null = m_model_item == null;
   }


   /**
    * Appends the footprint of the value to the supplied footprint object.
    * @see Value#getFootprint(DataType, DataFootprint, DataFootprintSettings)
    */
   public void getFootprint(
      DataType type, DataFootprint footprint, DataFootprintSettings settings)
   {
      // model item references add nothing to the footprint
   }

   /**
    * Not supported for model item references.
    * @param builder the builder
    */
   public void print(StringBuilder builder)
   {
      // Callers that write model files must not reach this for reference values.
      throw new RuntimeException(
         "Unexpected method call / method not implemented");
   }

   /**
    * Returns a string representation of the object.
    *
    * @return the string
    */
   @Override
   public String toString()
   {
      StringBuilder result = new StringBuilder();
      result.append("ModelItemReference[");

      // The null check comes first because m_model_item is null whenever the reference is
      // UNDEFINED.
      if (m_is_null)
         result.append("null");
      else
         result.append(m_model_item.toString());

      result.append("]");
      return result.toString();
   }
}
