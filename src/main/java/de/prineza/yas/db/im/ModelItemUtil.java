/*
 * Dispatches named-type resolution by item type: each branch casts the item to the concrete class
 * its getItemType value stands for and calls that class's resolveNamedTypeReferences, except named
 * type references, which call resolveReference. Items whose type matches no branch, such as
 * boolean, string, record member or interface class items, pass through with no effect. The casts
 * depend on getItemType agreeing with the actual class; a mismatch throws ClassCastException.
 */
package de.prineza.yas.db.im;

/**
 * ModelItemUtil
 */
public abstract class ModelItemUtil {

	/**
	 * Resolves named type references.
	 */
	public static void resolveNamedTypeReferences(ModelItem model_item) {
		// Null is accepted and ignored, so containers like MapType can pass an unset key or value
		// type without checking it first.
		if (model_item == null) {
			return;
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_CONSTANT || model_item.getItemType() == ModelItem.ITEM_TYPE_ATTRIBUTE || model_item.getItemType() == ModelItem.ITEM_TYPE_DERIVED_ATTRIBUTE) {
			((Attribute) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_ORDINARY_CLASS || model_item.getItemType() == ModelItem.ITEM_TYPE_PART_CLASS) {
			((Class) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_NAMESPACE) {
			((Namespace) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_ARRAY) {
			((ArrayType) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_LIST) {
			((ListType) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_MAP) {
			((MapType) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_RECORD) {
			((RecordType) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_SET) {
			((SetType) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_TYPEDEF) {
			((TypeDef) model_item).resolveNamedTypeReferences();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_NAMED_TYPE_REFERENCE) {
			((NamedTypeReference) model_item).resolveReference();
		}
		else if (model_item.getItemType() == ModelItem.ITEM_TYPE_REFERENCE || model_item.getItemType() == ModelItem.ITEM_TYPE_ASSOCIATION|| model_item.getItemType() == ModelItem.ITEM_TYPE_AGGREGATION || model_item.getItemType() == ModelItem.ITEM_TYPE_COMPOSITION || model_item.getItemType() == ModelItem.ITEM_TYPE_INHERITANCE) {
			((RelationType) model_item).resolveNamedTypeReferences();
		}
	}

}
