package de.prineza.yas.db.osp;

/**
 * Type of a list data element.
 */
public class ListType implements DataType
{
   // ----- properties of the type
   /**
    * The minimum property, defines the first property of the datatype.
    */
   public static final byte PROPERTY_MIN = 1;

   /**
    * True iff UNDEFINED (null) values are allowed in the list.
    */
   public static final byte PROPERTY_NULLABLE = 1;

   /**
    * The type expression that represents the element type.
    */
   public static final byte PROPERTY_TYPE_EXPRESSION = 2;

   /**
    * The minimum size of the list.
    */
   public static final byte PROPERTY_MIN_SIZE = 3;

   /**
    * The maximum size of the list.
    */
   public static final byte PROPERTY_MAX_SIZE = 4;

   /**
    * Indicates that the list is a set; defines the 5th property of the datatype.
    * If true then the set has unique elements with respect to the comparison
    * of elements by the equals() operation of the ValueStruct class.
    */
   public static final byte PROPERTY_UNIQUE = 5;

   /**
    * The sub-item properties, defines the 6th property of the datatype.
    */
   public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 6;

   /**
    * The maximum property, defines the number of properties of the datatype.
    */
   public static final byte PROPERTY_MAX = 6;


   // ----- static data elements ----------------------------------------------
   /**
    * True iff the list requires rehashing when the schema is edited.
    * This is the case if the element type of the list requires rehashing.
    */
   private boolean m_requires_rehashing = false;

   /**
    * True iff UNDEFINED (null) values are allowed in the list.
    */
   private boolean m_nullable = true;

   /**
    * The element type expression.
    */
   private DataType m_element_type = null;

   /**
    * The logical flag that indicates whether the datatype of the list item
    * either is an aggregation type or has sub-elements of aggregation type.
    */
   private boolean m_contains_aggregations = false;

   /**
    * The minimum size of the list.
    */
   private int m_min_size = 0;

   /**
    * The maximum size of the list.
    */
   private int m_max_size = 0;

   /**
    * Indicates that the list is a set with unique elements.
    * If true then the set has unique elements with respect to the comparison
    * of elements by the equals() operation of the ValueStruct class.
    */
   private boolean m_unique = false;

   /**
    * Constructor.
    *
    * @param nullable
    *    True iff UNDEFINED (null) values may be contained in the list
    * @param element_type
    *    The type of the list element
    * @param min_size
    *    The minimum required size of the list (-1 or 0 means none);
    * @param max_size
    *    The maximum allowed size of the list (-1 or 0 means none);
    * @param unique
    *    True iff the list represents a set of unique elements
    */
   public ListType(
      boolean nullable, DataType element_type,
      int min_size, int max_size, boolean unique)
   {
      // Rehashing is needed exactly when the element type needs it. The element type must be
      // non-null or this line throws.
      m_requires_rehashing = element_type.requiresRehashing();
      m_nullable = nullable;
      m_element_type = element_type;
      m_min_size = min_size;
      m_max_size = max_size;
      m_unique = unique;

      // Only the element type is checked here. Types 18 and 19 count as aggregations, and nested
      // list, set and map types pass on their own flag.
      switch (m_element_type.getType())
      {
         case 18:
         case 19:
            m_contains_aggregations = true;
            break;

         case 36:
            m_contains_aggregations =
               ((ListType) m_element_type).containsAggregations();
            break;

         case 37:
            m_contains_aggregations =
               ((SetType) m_element_type).containsAggregations();
            break;

         case 38:
            m_contains_aggregations =
               ((MapType) m_element_type).containsAggregations();
            break;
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
      return 36;
   }

   /**
    * Indicates whether the list instances require rehashing after the
    * structure definition has been changed.
    * This is the case if the element type of the list requires rehashing.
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
    * Returns the type of the list element.
    *
    * @return the type element type
    */
   public DataType getElementType()
   {
      return m_element_type;
   }

   /**
    * Checks whether the element type contains one or more aggregations.
    */
   public boolean containsAggregations()
   {
      return m_contains_aggregations;
   }


   /**
    * Returns the minimum size of the list.
    *
    * @return the minimum size; &lt;= 0 if there is no minimum size
    */
   public int getMinSize()
   {
      return m_min_size;
   }

   /**
    * Returns the maximum size of the list.
    *
    * @return the maximum size; &lt;= 0 if there is no maximum size
    */
   public int getMaxSize()
   {
      return m_max_size;
   }

   /**
    * Indicates that the list is a set of unique elements.
    *
    * @return true if there are unique elements in the set
    */
   public boolean isUnique()
   {
      return m_unique;
   }


   /**
    * Checks whether the value is structurally well-formed&#46;
    *
    * @return true if the assignable instance is well-formed
    */
   public boolean isValueWellformed(Value value)
   {
      // leaves check of all elements to aggregation instance
      return true;
   }

   /**
    * Checks whether the value satisfies all requirements imposed by the type.
    *
    * @return true if the assignable instance is valid
    */
   public boolean isValueValid(Value value)
   {
      // leaves check of all elements to aggregation instance
      return true;
   }

   /**
    * Checks whether the list satisfies all requirements imposed by the type.
    *
    * @return true if the assignable instance is valid
    */
   public boolean isValueValid(ValueList value)
   {
      // leaves check of all elements to aggregation instance
      return true;
   }


   /**
    * Creates an object that represents a value of the data type with the
    * provided initial value.
    *
    * @param owner
    *    The instance that owns the value
    * @param init
    *    If non-null, the initial value; it must be a value list
    * @param deeplink
    *    True if the initial value must be deep-copied, false if an immutable
    *    initial value may be referenced directly and a mutable one is cloned
    * @return the value, null if init is null
    */
   public Value createAssignableValue(
      Instance owner, Value init, boolean deeplink)
   {
      // A null init leaves value null, and the method returns null after the validity check.
      ValueList value = null;

      if (init != null)
      {
         // if initial value is not null, then initial value must be of the
         //    correct type
         if (init.getType() != 36)
            throw new ValueTypeError(init,
               "Value of wrong type: " + init.getType() +
               ". Value list expected.");

         // Deep-copy if requested; otherwise immutable objects are directly
         //    referenced and mutable ones are cloned.
         if (deeplink)
            value = (ValueList) ((ValueList) init).deepCopy(owner);
         else if (init.isImmutable())
            value = (ValueList) init;
         else
            value = (ValueList) init.clone(true);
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
      result.append("ListType[");
      boolean first = true;

      if (m_nullable)
      {
         if (!first) result.append(",");
         result.append("nullable");
         first = false;
      }

      // Sizes of 0 or less mean no limit and are left out of the text.
      if (m_min_size > 0)
      {
         if (!first) result.append(",");
         result.append("minsize=").append(m_min_size);
         first = false;
      }

      if (m_max_size > 0)
      {
         if (!first) result.append(",");
         result.append("maxsize=").append(m_max_size);
         first = false;
      }

      if (m_unique)
      {
         if (!first) result.append(",");
         result.append("unique");
         first = false;
      }

      result.append("]");
      return result.toString();
   }
}
