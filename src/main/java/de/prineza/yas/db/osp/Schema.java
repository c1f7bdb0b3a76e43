/*
 * Contract for the root of the schema tree: it ties an information model to an object space, maps
 * model items to schema items both singly and as sets, and hands out per-type selectable string
 * maps and instance UIDs.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;

import java.util.Map;
import java.util.Set;

public interface Schema extends SchemaItem, SchemaItemOwner {

   public InformationModel getInformationModel();

   public ObjectSpace getObjectSpace();

   public void addCorrespondingItems(ModelItem model_item, SchemaItem schema_item);

   public SchemaItem findCorrespondingSchemaItem(ModelItem model_item);

   public Set<SchemaItem> findCorrespondingSchemaItems(ModelItem model_item);

   public SelectableStringMap getSelectableStringMap(de.prineza.yas.db.im.StringSelectionType selection_type);

   public int newInstanceUID();

   public void collectValueGeneratorStates(Map<String, ValueGeneratorState> map);

   public void purgeOfAllInstanceData();

}
