/*
 * Common contract for every node of the schema tree: an item type code, its names, access to its
 * schema and object space, its owner and the chain of owners from the root, and purging of
 * instance data.
 */
package de.prineza.yas.db.osp;

import java.util.Vector;

public interface SchemaItem {

   /**
    * Item type codes returned by getItemType, with one distinct value per kind of schema item.
    */
   public final static int ITEM_TYPE_SCHEMA                    = 1;
   public final static int ITEM_TYPE_NAMESPACE                 = 2;
   public final static int ITEM_TYPE_ORDINARY_CLASS            = 3;
   public final static int ITEM_TYPE_INTERFACE_CLASS           = 4;
   public final static int ITEM_TYPE_LINK_CLASS                = 5;
   public final static int ITEM_TYPE_PART_CLASS                = 6;
   public final static int ITEM_TYPE_ATTRIBUTE                 = 7;
   public final static int ITEM_TYPE_DATE_STRING_VALUE_GENERATOR = 8;
   public final static int ITEM_TYPE_INTEGER_VALUE_GENERATOR   = 9;

   public int getItemType();

   public String getDisplayedName();

   public String getName();

   public String getFullName();  // namespace-qualified name

   public ObjectSpace getObjectSpace();

   public Schema getSchema();

   public SchemaItem getOwner();

   public SchemaItem[] getOwnerChain();

   public void getOwnerChain(Vector<SchemaItem> owner_chain);

   public void purgeOfAllInstanceData();

}
