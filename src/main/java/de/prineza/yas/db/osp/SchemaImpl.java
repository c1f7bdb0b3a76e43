/*
 * Builds the runtime schema from an information model and acts as the root of the schema item
 * tree. The constructor registers itself, creates the top-level namespaces and classes, then runs
 * the setup phases in a fixed order: data types, relations, triggers and value generator proxies.
 * Each phase visits every top-level item before the next one starts, so a phase can rely on the
 * previous one having finished for all items. Model-to-schema correspondences are kept both as a
 * last-wins map and as a multimap. UIDs come from the object space, and string maps are cached per
 * selection type.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class SchemaImpl extends SchemaItemImplBase implements Schema {

   private InformationModel m_info_model;

   private ObjectSpace m_object_space;

   /**
    * Holds one schema item per model item; a later registration for the same model item replaces
    * the earlier one.
    */
   private Map<ModelItem, SchemaItem> m_model_to_schema_item_map= new HashMap<ModelItem, SchemaItem>();

   /**
    * Collects every schema item ever registered for a model item, for lookups where one model item
    * maps to several schema items.
    */
   private Map<ModelItem, Set<SchemaItem>> m_model_to_schema_item_multimap= new HashMap<ModelItem, Set<SchemaItem>>();

   /**
    * Top-level items by name in hash order; an item with a duplicate name replaces the earlier
    * one, here and in the sorted map.
    */
   private Map<String, SchemaItem> m_item_map= new HashMap<String, SchemaItem>();

   /**
    * Same content as m_item_map, kept in name order for getOrderedOwnedSchemaItems.
    */
   private SortedMap<String, SchemaItem> m_sorted_item_map= new TreeMap<String, SchemaItem>();

   /**
    * Filled lazily, with one map per selection type.
    */
   private java.util.Map<de.prineza.yas.db.im.StringSelectionType, SelectableStringMap> selectable_string_maps= new java.util.HashMap<de.prineza.yas.db.im.StringSelectionType, SelectableStringMap>();

   public SchemaImpl(InformationModel info_model, ObjectSpace object_space) {
      m_info_model= info_model;
      m_object_space= object_space;

      // The schema itself is registered before the namespace / class
      // tree is created.
      addCorrespondingItems(m_info_model, this);

      // Each call below is a full pass over all top-level items; for example, relations are
      // created only after every item has had its data types initialised.
      createSchemaItemTree();
      initItemTreeDataTypes();
      createSchemaItemRelations();
      createTriggers();
      createValueGeneratorProxies();
   }

   private void createSchemaItemTree() {
      // Only the information model's direct named items are visited, and item types not listed in
      // the switch are skipped.
      for (NamedModelItem model_item : m_info_model.getOwnedNamedModelItems()) {
         switch (model_item.getItemType()) {
            case 65:
               Namespace namespace= new Namespace(this, (de.prineza.yas.db.im.Namespace)model_item);
               m_item_map.put(namespace.getName(), namespace);
               m_sorted_item_map.put(namespace.getName(), namespace);
               break;

            // Codes 66, 67, 70 and 71 all produce a Class.
            case 66:
            case 67:
            case 70:
            case 71:
               Class schema_class= new Class(this, (de.prineza.yas.db.im.Class)model_item);
               m_item_map.put(schema_class.getName(), schema_class);
               m_sorted_item_map.put(schema_class.getName(), schema_class);
               break;

            case 46:
               // The created generator is not stored in either name map; its constructor is given
               // this schema.
               new DateStringValueGenerator(this, (de.prineza.yas.db.im.DateStringValueGenerator)model_item);
               break;

            case 47:
               new IntegerValueGenerator(this, (de.prineza.yas.db.im.IntegerValueGenerator)model_item);
               break;
         }
      }
   }

   protected void createSchemaItemRelations() {
      // Iterates m_item_map, so the order within a phase is the HashMap's order and is not
      // specified.
      for (java.util.Iterator iterator= m_item_map.values().iterator(); iterator.hasNext(); ) {
         SchemaItemImplBase item= (SchemaItemImplBase)iterator.next();
         item.createSchemaItemRelations();
      }
   }

   protected void initItemTreeDataTypes() {
      for (java.util.Iterator iterator= m_item_map.values().iterator(); iterator.hasNext(); ) {
         SchemaItemImplBase item= (SchemaItemImplBase)iterator.next();
         item.initItemTreeDataTypes();
      }
   }

   protected void createTriggers() {
      for (java.util.Iterator iterator= m_item_map.values().iterator(); iterator.hasNext(); ) {
         SchemaItemImplBase item= (SchemaItemImplBase)iterator.next();
         item.createTriggers();
      }
   }

   protected void createValueGeneratorProxies() {
      for (Iterator iterator = m_item_map.values().iterator(); iterator.hasNext();) {
         SchemaItemImplBase item = (SchemaItemImplBase)iterator.next();
         item.createValueGeneratorProxies();
      }
   }

   ////////////////////////////////////////////////////////////////////////
   // IMPLEMENTATION OF ABSTRACT METHODS IN BASE CLASS:                  //
   ////////////////////////////////////////////////////////////////////////

   public int getItemType() { return ITEM_TYPE_SCHEMA; }

   public String getDisplayedName() { return null; }

   public String getName() { return m_info_model.getModelName(); }

   public String getFullName() { return "::"; }

   public Schema getSchema() { return this; }

   public SchemaItem getOwner() { return null; }

   ////////////////////////////////////////////////////////////////////////
   // IMPLEMENTATION OF THE SCHEMA INTERFACE:                            //
   ////////////////////////////////////////////////////////////////////////

   public InformationModel getInformationModel() { return m_info_model; }

   public ObjectSpace getObjectSpace() { return m_object_space; }

   public Iterable<SchemaItem> getOrderedOwnedSchemaItems() {
      // Returns the sorted map's live values view, ordered by name.
      return m_sorted_item_map.values();
   }

   /**
    * Also adds the item to the multimap's set for model_item, creating that set on first use;
    * repeating the same pair has no effect on the set.
    */
   public void addCorrespondingItems(ModelItem model_item, SchemaItem schema_item) {
      m_model_to_schema_item_map.put(model_item, schema_item);
      Set<SchemaItem> set= m_model_to_schema_item_multimap.get(model_item);
      if (set == null) {
         set= new HashSet<SchemaItem>();
         m_model_to_schema_item_multimap.put(model_item, set);
      }
      set.add(schema_item);
   }

   public SchemaItem findCorrespondingSchemaItem(ModelItem model_item) {
      // An Attribute argument only causes a stack trace to be printed: the exception is caught
      // right away, and the lookup still runs and returns the map entry.
      if (model_item instanceof de.prineza.yas.db.im.Attribute) {
         try {
            throw new RuntimeException("INTERNAL ERROR: Illegal method call with parameter of type 'Attribute'");
         } catch (RuntimeException e) {
            e.printStackTrace();
         }
      }
      return m_model_to_schema_item_map.get(model_item);
   }

   public Set<SchemaItem> findCorrespondingSchemaItems(ModelItem model_item) {
      // Returns a copy so callers cannot change the multimap. A model item that was never
      // registered yields an empty set.
      Set<SchemaItem> set= m_model_to_schema_item_multimap.get(model_item);
      return set == null ? new HashSet<SchemaItem>() : new HashSet<SchemaItem>(set);
   }

   public SelectableStringMap getSelectableStringMap(de.prineza.yas.db.im.StringSelectionType string_selection_type) {
      SelectableStringMap selectable_string_map= selectable_string_maps.get(string_selection_type);
      if (selectable_string_map == null) {
         // Built once from the type's predefined values; later calls with the same selection type
         // return that same object.
         selectable_string_map= new SelectableStringMap(string_selection_type.getPredefinedValues());
         selectable_string_maps.put(string_selection_type, selectable_string_map);
      }
      return selectable_string_map;
   }

   public int newInstanceUID() {
      return m_object_space.newInstanceUID();
   }

   /**
    * Scans every item registered through addCorrespondingItems, not just the top-level ones, and
    * lets each stateful generator add its entries to map.
    */
   public void collectValueGeneratorStates(Map<String, ValueGeneratorState> map) {
      for (SchemaItem item : m_model_to_schema_item_map.values()) {
         if (item instanceof StatefulValueGenerator) {
            ((StatefulValueGenerator)item).collectValueGeneratorStates(map);
         }
      }
   }

   /**
    * Like collectValueGeneratorStates, this goes over all registered items, but it acts only on
    * classes.
    */
   protected void initializeValueGeneratorStates() {
      for (SchemaItem item : m_model_to_schema_item_map.values()) {
         if (item instanceof Class) {
            ((Class)item).initializeValueGeneratorStates();
         }
      }
   }

   /**
    * Reaches only top-level items, so purging nested items depends on each item's own
    * purgeOfAllInstanceData.
    */
   public void purgeOfAllInstanceData() {
      for (SchemaItem schema_item : m_item_map.values()) {
         schema_item.purgeOfAllInstanceData();
      }
   }

}
