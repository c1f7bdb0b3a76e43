package de.prineza.yas.db.osp;

/**
 * Represents an integer value.
 * Internally, all values are represented as 64 bit signed integers. However,
 * the range of the integers is restricted where necessary by the associated
 * data type depending on the declared integer implementation type.
 * A value can represent an UNDEFINED (null) value.
 */
public class IntegerValue extends ComparableValue implements Cloneable
{
   // internal integer value; valid iff m_is_null == false
   long m_value = 0;

   /**
    * True iff the integer value is UNDEFINED.
    */
   boolean m_is_null = true;

   /**
    * Constructs an undefined value.
    */
   public IntegerValue()
   {
   }

   /**
    * Constructs a value with a non-undefined value.
    *
    * @param value the integer value
    */
   public IntegerValue(long value)
   {
      // Setting the flag after the value keeps the pair consistent: m_value is only meaningful
      // once m_is_null is false.
      m_value = value;
      m_is_null = false;
   }

   /**
    * Constructs a value with a non-undefined value.
    *
    * @param value the integer value, UNDEFINED iff the Long object is null
    */
   public IntegerValue(Long value)
   {
      if (value == null)
      {
         m_is_null = true;
      }
      else
      {
         // The Long is unboxed only after the null check; unboxing null would throw
         // NullPointerException.
         m_value = value.longValue();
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
         IntegerValue result = (IntegerValue) super.clone();
         // The clone copies m_value and m_is_null as they are, but always starts mutable so that
         // it can be changed even when the source cannot.
         result.m_immutable = false; // every clone is NEVER immutable
         return result;
      }
      catch (CloneNotSupportedException e)
      {
         // The class implements Cloneable, so super.clone() does not throw here and null is never
         // returned in practice.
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
      return 5;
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
      // setNull keeps the old m_value; hashCode, equals and compareTo ignore it while m_is_null is
      // true.
      if (m_immutable) throw new ImmutableValueError();
      m_is_null = true;
   }

   /**
    * Returns the value of this instance object.
    * If the value is undefined (see isNull()) then the returned value is
    *    meaningless.
    * @return the integer value
    */
   public long getValue()
   {
      return m_value;
   }

   /**
    * Sets the value of this instance object.
    * As soon as this method is called, the null flag is reset.
    *
    * @param value the new integer value
    */
   public void setValue(long value)
   {
      // Immutable values are rejected before any field changes, so a failed call leaves the value
      // untouched.
      if (m_immutable) throw new ImmutableValueError();
      m_value = value;
      m_is_null = false;
   }

   /**
    * Sets the value of this instance object.
    * If the object is null then the value of the instance object is set to
    *    UNDEFINED (null).
    * If the object is not null then the value of the instance object is set
    *    to the value of the object. As a direct consequence the null flag
    *    is set to false.
    *
    * @param value the new integer value
    */
   public void setValue(Long value)
   {
      if (m_immutable) throw new ImmutableValueError();

      // A null Long makes the value UNDEFINED without touching m_value; the stale number stays but
      // is ignored.
      if (value == null)
         m_is_null = true;
      else
      {
         m_value = value.longValue();
         m_is_null = false;
      }
   }


   /**
    * Computes the hash code for the instance.
    * @see java.lang.Object#hashCode()
    * @return the hash code
    */
   @Override
   public int hashCode()
   {
      // Every UNDEFINED value hashes to 0, whatever m_value holds, which matches equals treating
      // two UNDEFINED values as equal.
      return m_is_null ? 0 : Long.valueOf(m_value).hashCode();
   }


   /**
    * Compares this object to the given object for equality.
    * @see java.lang.Object#equals(java.lang.Object)
    * @param obj the object to compare to
    * @return true if and only if the two objects are equal
    */
   @Override
   public boolean equals(Object obj)
   {
      // Only IntegerValue instances can be equal; a null argument fails instanceof and gives
      // false.
      if (!(obj instanceof IntegerValue)) return false;
      IntegerValue that = (IntegerValue) obj;

      // if both this and that object hold an illegal null value, 
      //    they are considered to be equal
      if (this.m_is_null && that.m_is_null)
         return true;

      // if one of the objects hold an illegal null value, but the
      //    other does not, then the two objects are considered to be not equal
      if (this.m_is_null || that.m_is_null)
         return false;

      return this.m_value == that.m_value;
   }


   /**
    * Compares this object with the specified object for order.
    *
    * @param obj the object to be compared
    * @return a negative integer, zero, or a positive integer as this object is
    *          less than, equal to, or greater than the specified object
    * @exception ClassCastException if the specified object's type prevents it
    *           from being compared to this object
    */
   public int compareTo(ComparableValue obj)
   {
      // The cast throws ClassCastException when the argument is not an IntegerValue, as the
      // contract above states.
      IntegerValue that = (IntegerValue) obj;

      // null is smaller than any other value, by definition. two null values
      //    are equal.
      if (this.m_is_null && that.m_is_null)
         return 0;
      // UNDEFINED sorts before every defined value, so a list sorted ascending puts UNDEFINED
      // values first.
      if (this.m_is_null)
         return -1;
      if (that.m_is_null)
         return 1;

      // compare the integer values
      if (this.m_value == that.m_value)
         return 0;
      else if (this.m_value < that.m_value)
         return -1;
      else
         return 1;
   }

   /**
    * Appends the footprint of the value to the supplied footprint object.
    * @see Value#getFootprint(DataType, DataFootprint, DataFootprintSettings)
    */
   public void getFootprint(
      DataType type, DataFootprint footprint, DataFootprintSettings settings)
   {
      // The weight is the implementation-specific weight.
      // For example, with an int8 weight of 1, an int8 value weighs 1. An
      // unknown implementation type adds nothing.
      int item_weight = 0;
      switch (((IntegerType) type).getImplementationType())
      {
         case 0:
            item_weight += settings.m_int_weight;
            break;
         case 1:
            item_weight += settings.m_uint_weight;
            break;
         case 2:
            item_weight += settings.m_int8_weight;
            break;
         case 3:
            item_weight += settings.m_uint8_weight;
            break;
         case 4:
            item_weight += settings.m_int16_weight;
            break;
         case 5:
            item_weight += settings.m_uint16_weight;
            break;
         case 6:
            item_weight += settings.m_int32_weight;
            break;
         case 7:
            item_weight += settings.m_uint32_weight;
            break;
         case 8:
            item_weight += settings.m_int64_weight;
            break;
         case 9:
            item_weight += settings.m_uint64_weight;
            break;
      }

      // An UNDEFINED value is always counted as a null value, but it adds bytes only when
      // m_count_null_values is set.
      if (this.m_is_null)
      {
         footprint.m_explicit_null_values++;
         if (settings.m_count_null_values)
            footprint.m_net_data_bytes += item_weight;
      }
      else
      {
         footprint.m_non_null_atomic_data_elements++;
         footprint.m_net_data_bytes += item_weight;
      }
   }

   /**
    * Prints the data of this instance to the provided builder
    * in a format suitable for a model file.
    * @param builder the builder
    */
   public void print(StringBuilder builder)
   {
      // Prints the bare number or the word null, with no type wrapper, unlike toString.
      if (m_is_null) builder.append("null");
      else builder.append(m_value);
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
      result.append("IntegerValue[");

      if (m_is_null) result.append("null");
      else result.append("" + m_value);

      result.append("]");
      return result.toString();
   }

}
