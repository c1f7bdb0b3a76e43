package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.NamedModelItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A namespace groups a list of OSD items below.
 * The namespace may be nested inside another namespace.
 * Each basic item (class, typedef, structure) and each value generator belongs
 * to exactly one namespace.
 */
public class Namespace extends SchemaItemImplBase implements SchemaItemOwner
{
   // ----- model item --------------------------------------------------------
   /**
    * The owner of this instance, can be a namespace or the schema.
    */
   private SchemaItem m_owner;

   /**
    * The meta-model item which this item maps to.
    */
   private de.prineza.yas.db.im.Namespace m_model_namespace;


   // ----- dynamic data elements ---------------------------------------------
   /**
    * The set of owned schema items (classes and namespaces) mapped by their
    * name.
    */
   private Map<String, SchemaItem> m_item_map =
      new HashMap<String, SchemaItem>();

   /**
    * The set of owned schema items (classes and namespaces) mapped by their
    * name ordered by the name.
    */
   private SortedMap<String, SchemaItem> m_sorted_item_map =
      new TreeMap<String, SchemaItem>();


   // ----- constructor, initialization ---------------------------------------
   /**
    * Constructor.
    * @param owner the owner of the namespace and its data elements
    * @param model_namespace the equivalent meta-model item
    */
   public Namespace(SchemaItem owner,
      de.prineza.yas.db.im.Namespace model_namespace)
   {
      // m_owner must be set before getSchema() is called just below, because getSchema() goes
      // through the owner.
      m_owner = owner;
      m_model_namespace = model_namespace;

      // register this instance equivalent to the model instance
      getSchema().addCorrespondingItems(model_namespace, this);

      // Create all owned schema items
      for (NamedModelItem item : m_model_namespace.getOwnedNamedModelItems())
      {
         // create the corresponding schema items for the model item
         // all objects register themselves as equivalent of the model instance
         switch (item.getItemType())
         {
            // Value generators register themselves with the schema in their constructors and are
            // not kept in this namespace's maps, so the loops below never visit them.
            case 46:
               new DateStringValueGenerator(this,
                  (de.prineza.yas.db.im.DateStringValueGenerator) item);
               break;

            case 47:
               new IntegerValueGenerator(this,
                  (de.prineza.yas.db.im.IntegerValueGenerator) item);
               break;

            // These four item types are all built as Class. A later item with the same local name
            // replaces an earlier one in both maps.
            case 66:
            case 67:
            case 70:
            case 71:
               Class temp_class = new Class(this,
                  (de.prineza.yas.db.im.Class) item);
               m_item_map.put(temp_class.getName(), temp_class);
               m_sorted_item_map.put(temp_class.getName(), temp_class);
               break;

            // Nested namespaces build their whole subtree inside this constructor, recursively.
            case 65:
               Namespace temp_namespace = new Namespace(this,
                  (de.prineza.yas.db.im.Namespace) item);
               m_item_map.put(temp_namespace.getName(), temp_namespace);
               m_sorted_item_map.put(temp_namespace.getName(), temp_namespace);
               break;
         }
      }
   }


   /**
    * Initializes the schema structure.
    * @see SchemaItemImplBase#createSchemaItemRelations()
    */
   protected void createSchemaItemRelations()
   {
      // Only classes and namespaces are in m_item_map, and the HashMap visits them in no fixed
      // order; each must be a SchemaItemImplBase for the cast to work.
      for (Iterator<SchemaItem> i = m_item_map.values().iterator();
         i.hasNext(); )
      {
         ((SchemaItemImplBase) i.next()).createSchemaItemRelations();
      }
   }


   /**
    * Initializes the data type of the schema item.
    * @see SchemaItemImplBase#initItemTreeDataTypes()
    */
   protected void initItemTreeDataTypes()
   {
      for (Iterator<SchemaItem> i = m_item_map.values().iterator();
         i.hasNext(); )
      {
         ((SchemaItemImplBase) i.next()).initItemTreeDataTypes();
      }
   }


   /**
    * Creates all triggers in the tree (with this instance as a parent).
    * @see SchemaItemImplBase#createTriggers()
    */
   protected void createTriggers()
   {
      for (Iterator<SchemaItem> i = m_item_map.values().iterator();
         i.hasNext(); )
      {
         ((SchemaItemImplBase) i.next()).createTriggers();
      }
   }


   /**
    * Creates all value generator proxies owned by the item.
    * @see SchemaItemImplBase#createValueGeneratorProxies()
    */
   protected void createValueGeneratorProxies()
   {
      for (Iterator<SchemaItem> i = m_item_map.values().iterator();
         i.hasNext(); )
      {
         ((SchemaItemImplBase) i.next()).createValueGeneratorProxies();
      }
   }


   // ----- properties --------------------------------------------------------
   /**
    * Returns the item type of the schema item.
    * @see SchemaItem#getItemType()
    */
   public int getItemType()
   {
      return 2;
   }

   /**
    * Returns the displayed name of the schema item.
    *
    * @return the displayed name
    */
   public String getDisplayedName()
   {
      return m_model_namespace.getDisplayedName();
   }
   /**
    * Returns the name of the schema item.
    * The name is always relative to the namespace of the item.
    *
    * @return the local item name
    */
   public String getName()
   {
      return m_model_namespace.getLocalName();
   }
   /**
    * Returns the full name of the schema item.
    * The full name is always unique within the Schema object.
    *
    * @return the full item name
    */
   public String getFullName()
   {
      return m_model_namespace.getFullName();
   }


   /**
    * Returns the schema to which the schema item belongs.
    * This property can be used to determine if the schema item belongs to any
    * schema. If the item does not belong to any schema, the method returns
    * null.
    *
    * @return the owning schema or null
    */
   public Schema getSchema()
   {
      // A namespace without an owner belongs to no schema.
      if (m_owner == null) return null;
      return m_owner.getSchema();
   }


   /**
    * Returns the owner of the schema item.
    *
    * @return the owner, may be null
    */
   public SchemaItem getOwner()
   {
      return m_owner;
   }


   /**
    * Returns the owned items ordered by name.
    * @return the iterable
    */
   public Iterable<SchemaItem> getOrderedOwnedSchemaItems()
   {
      // This is a live view sorted by name; use it when a stable order is needed.
      return m_sorted_item_map.values();
   }

   // ----- schema manipulation functions -------------------------------------
   /**
    * Removes all instance data from the item or any of its sub-components.
    *
    * CAUTION: Invalidates all model items in the tree (class instances,
    * collections) and their instance data (values).
    */
   public void purgeOfAllInstanceData()
   {
      // purge all class and namespace items in this branch of the tree
      for (SchemaItem item : m_item_map.values())
      {
         // Purging reaches only classes and namespaces; value generators are not in m_item_map.
         item.purgeOfAllInstanceData();
      }
   }
}
