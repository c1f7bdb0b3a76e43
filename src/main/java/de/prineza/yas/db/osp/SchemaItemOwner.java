package de.prineza.yas.db.osp;

/**
 * Exposes owned schema items in a fixed order; SchemaImpl sorts them by name.
 */
public interface SchemaItemOwner {

   public Iterable<SchemaItem> getOrderedOwnedSchemaItems();

}
