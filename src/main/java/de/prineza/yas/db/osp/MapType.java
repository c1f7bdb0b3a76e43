package de.prineza.yas.db.osp;

/**
 * Type of a map data element.
 */
public class MapType implements DataType
{
   // ----- properties of the type
   /**
    * The minimum property, defines the first property of the datatype.
    */
   public static final byte PROPERTY_MIN = 1;

   /**
    * True iff UNDEFINED (null) values are allowed in the map.
    */
   public static final byte PROPERTY_NULLABLE = 1;

   /**
    * The type expression that represents the key type.
    */
   public static final byte PROPERTY_KEY_TYPE_EXPRESSION = 2;

   /**
    * The type expression that represents the value type.
    */
   public static final byte PROPERTY_VALUE_TYPE_EXPRESSION = 3;

   /**
    * The sub-item properties, defines the 4th property of the datatype.
    */
   public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 4;

   /**
    * The maximum property, defines the number of properties of the datatype.
    */
   public static final byte PROPERTY_MAX = 4;


   // ----- static data elements ----------------------------------------------
   /**
    * True iff the map requires rehashing when the schema is edited.
    * This is the case if the key type or the value type of the map requires
    * rehashing.
    */
   private boolean m_requires_rehashing = false;

   /**
    * True iff UNDEFINED (null) values are allowed in the map.
    */
   private boolean m_nullable = true;

   /**
    * The type of the key data elements.
    */
   private DataType m_key_type = null;

   /**
    * The type of the value data elements.
    */
   private DataType m_value_type = null;

   /**
    * The logical flag that indicates whether the datatype of the map item
    * either is an aggregation type or has sub-elements of aggregation type.
    */
   private boolean m_contains_aggregations = false;

   /**
    * Constructor.
    *
    * @param nullable
    *    True iff UNDEFINED (null) values may be contained in the map
    * @param key_type
    *    the type of the key data elements
    * @param value_type
    *    the type of the value data elements
    */
   public MapType(boolean nullable, DataType key_type, DataType value_type)
   {
      // The map needs rehashing when either its key type or its value type does. Both types must
      // be non-null.
      m_requires_rehashing =
         key_type.requiresRehashing() || value_type.requiresRehashing();
      m_nullable = nullable;
      m_key_type = key_type;
      m_value_type = value_type;

      switch (m_key_type.getType())
      {
         case 18:
         case 19:
            m_contains_aggregations = true;
            break;

         case 36:
            m_contains_aggregations =
               ((ListType) m_key_type).containsAggregations();
            break;

         case 37:
            m_contains_aggregations =
               ((SetType) m_key_type).containsAggregations();
            break;

         case 38:
            m_contains_aggregations =
               ((MapType) m_key_type).containsAggregations();
            break;
      }

      // The value type is only looked at when the key type showed no aggregation, since one side
      // is enough to set the flag.
      if (!m_contains_aggregations)
      {
         switch (m_value_type.getType())
         {
            case 18:
            case 19:
               m_contains_aggregations = true;
               break;

            case 36:
               m_contains_aggregations =
                  ((ListType) m_value_type).containsAggregations();
               break;

            case 37:
               m_contains_aggregations =
                  ((SetType) m_value_type).containsAggregations();
               break;

            case 38:
               m_contains_aggregations =
                  ((MapType) m_value_type).containsAggregations();
               break;
         }
      }
   }

   // ----- properties of the type --------------------------------------------
   /**
    * Returns the type of the value.
    * @return the type, one of the types defined in AssignableItem
    * @see AssignableItem
    */
   public int getType()
   {
      return 38;
   }


   /**
    * Indicates whether the map instances require rehashing after the
    * structure definition has been changed.
    * This is the case if the key type or the value type of the map requires
    * rehashing.
    *
    * @return true if rehashing is required
    */
   public boolean requiresRehashing()
   {
      return m_requires_rehashing;
   }


   /**
    * Returns the nullable property of the data type.
    * A nullable type allows UNDEFINED (null) values.
    *
    * @return true iff the data type allows UNDEFINED (null) values
    */
   public boolean isNullable()
   {
      return m_nullable;
   }

   /**
    * Returns the type of the map key.
    *
    * @return the type expression
    */
   public DataType getKeyType()
   {
      return m_key_type;
   }

   /**
    * Returns the type of the map value.
    *
    * @return the type expression
    */
   public DataType getValueType()
   {
      return m_value_type;
   }

   /**
    * Checks whether the key type or the value type contains one or more
    * aggregations.
    */
   public boolean containsAggregations()
   {
      return m_contains_aggregations;
   }


   /**
    * Checks whether the value is structurally well-formed&#46;
    *
    * @return true if the assignable instance is well-formed
    */
   public boolean isValueWellformed(Value value)
   {
      // leaves check of all elements to value instance
      return true;
   }

   /**
    * Checks whether the value satisfies all requirements imposed by the type.
    *
    * @return true if the assignable instance is valid
    */
   public boolean isValueValid(Value value)
   {
      // leaves check of all elements to value instance
      return true;
   }

   /**
    * Checks whether the map satisfies all requirements imposed by the type.
    *
    * @return true if the assignable instance is valid
    */
   public boolean isValueValid(ValueMap value)
   {
      // leaves check of all elements to value instance
      return true;
   }


   /**
    * Creates an object that represents a value of the data type with the
    * provided initial value.
    *
    * @param owner
    *    The instance that owns the value
    * @param init
    *    If non-null, the initial value; it must be a value map
    * @param deeplink
    *    True if the initial value must be deep-copied, false if an immutable
    *    initial value may be referenced directly and a mutable one is cloned
    * @return the value, null if init is null
    */
   public Value createAssignableValue(
      Instance owner, Value init, boolean deeplink)
   {
      // A null init gives a null result, just as in ListType.
      ValueMap value = null;

      if (init != null)
      {
         // if initial value is not null, then initial value must be of the
         //    correct type
         if (init.getType() != 38)
            throw new ValueTypeError(init,
               "Value of wrong type: " + init.getType() +
               ". Value map expected.");

         // Deep-copy if requested; otherwise immutable objects are directly
         //    referenced and mutable ones are cloned.
         if (deeplink)
            value = (ValueMap) ((ValueMap) init).deepCopy(owner);
         else if (init.isImmutable())
            value = (ValueMap) init;
         else
            value = (ValueMap) init.clone(true);
      }

      // check whether the result has been initialized correctly
      if (!isValueValid(value))
         throw new InvalidValueError();

      return value;
   }


   // ----- other functions ---------------------------------------------------
   /**
    * Returns a string representation of the object.
    * @see java.lang.Object#toString()
    * @return the string
    */
   public String toString()
   {
      StringBuilder result = new StringBuilder();
      result.append("MapType[");
      boolean first = true;

      // Only nullability is printed; the key and value types do not appear in the text.
      if (m_nullable)
      {
         if (!first) result.append(",");
         result.append("nullable");
         first = false;
      }

      result.append("]");
      return result.toString();
   }
}
