/*
 * Translates a model data type into its runtime counterpart by switching on the model's item code,
 * casting to the matching model class and passing that class's settings to a new runtime type.
 * Named references, type definitions, lists, sets and maps call createType again for their
 * effective, element, key or value types, so a nested model type yields a nested runtime type.
 * Relation and string selection types also ask the schema for the runtime classes, attributes and
 * selectable string map that match the model items. Those items must therefore be registered in
 * the schema before their types are built.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.TypeDef;

import java.util.Vector;

/** Creates the runtime data types corresponding to data types of the model. **/
class DataTypeFactory {
    /**
     * Returns null for codes 2 and 33 and for any code not listed, so callers and the recursive
     * calls for element, key and value types must accept a null result. Each case casts by code,
     * so a model object whose class does not match its code throws ClassCastException here.
     */
    static DataType createType(Schema p_schema, de.prineza.yas.db.im.DataType p_model_type) {
        DataType result = null;
        int model_type = p_model_type.getItemType();
        switch (model_type) {
            case 1: // boolean
                de.prineza.yas.db.im.BooleanType model_boolean_type = (de.prineza.yas.db.im.BooleanType) p_model_type;
                result = new BooleanType(model_boolean_type.isNullable());
                break;
            case 2: // no runtime type
                break;
            case 3: // enumeration
                de.prineza.yas.db.im.EnumerationType model_enumeration_type = (de.prineza.yas.db.im.EnumerationType) p_model_type;
                // Literals are copied in index order, so the runtime type keeps the model's
                // literal order, which getEnumerationLiteral and the unsorted literal array rely
                // on.
                Vector literals = new Vector();
                int count = model_enumeration_type.getEnumerationValueCount();
                for (int i = 0; i < count; i++)
                    literals.add(model_enumeration_type.getEnumerationLiteral(i));
                result = new EnumerationType(model_enumeration_type.isNullable(), model_enumeration_type.isCaseSensitive(), literals);
                break;
            case 4: // float
                de.prineza.yas.db.im.FloatType model_float_type = (de.prineza.yas.db.im.FloatType) p_model_type;
                result = new FloatType(model_float_type.isNullable(), model_float_type.isDoublePrecision(), model_float_type.getSpecifiedMinValue(), model_float_type.getSpecifiedMaxValue());
                break;
            case 5: // integer
                de.prineza.yas.db.im.IntegerType model_integer_type = (de.prineza.yas.db.im.IntegerType) p_model_type;
                result = new IntegerType(model_integer_type.isNullable(), model_integer_type.getImplementationType(), model_integer_type.getSpecifiedMinValue(), model_integer_type.getSpecifiedMaxValue());
                break;
            case 6: // string
                de.prineza.yas.db.im.StringType model_string_type = (de.prineza.yas.db.im.StringType) p_model_type;
                result = new StringType(model_string_type.isNullable(), model_string_type.isMultiline(), model_string_type.getMinLength(), model_string_type.getMaxLength(), model_string_type.getMaxLines(),
                        model_string_type.getMaxColumns(), model_string_type.getFormat());
                break;
            case 7: // string selection
                de.prineza.yas.db.im.StringSelectionType model_string_selection_type = (de.prineza.yas.db.im.StringSelectionType) p_model_type;
                // The selectable string map comes from the schema, not from the model type, so the
                // schema must be able to supply it when this type is created.
                SelectableStringMap map = p_schema.getSelectableStringMap(model_string_selection_type);
                result = new StringSelectionType(map, model_string_selection_type.isNullable(), model_string_selection_type.getMinLength(), model_string_selection_type.getMaxLength(), model_string_selection_type
                        .getFormat(), model_string_selection_type.getPredefinedValues(), model_string_selection_type.isNewValueAcceptedWithoutAsking());
                break;
            case 16:
            case 17: // relations, both mapped to relation type 16
                // Codes 16 and 17 both build a RelationType with code 16 and minimum cardinality
                // 1, so the runtime type does not keep the difference between them.
                de.prineza.yas.db.im.RelationType model_relation_type = (de.prineza.yas.db.im.RelationType) p_model_type;
                de.prineza.yas.db.im.Class model_target_class = model_relation_type.getEffectiveTargetClass();
                de.prineza.yas.db.im.Class model_link_class = model_relation_type.getEffectiveLinkClass();
                String target_class_attribute_name = model_relation_type.getCorrespondingTargetClassAttributeName();
                de.prineza.yas.db.im.Attribute model_target_class_attribute = null;
                // The target attribute is looked up only when both the effective target class and
                // the attribute name are present; otherwise it stays null and the schema lookup
                // below receives null.
                if (model_target_class != null && target_class_attribute_name != null)
                    model_target_class_attribute = model_target_class.getAttribute(target_class_attribute_name);
                // Model classes and attributes are mapped to runtime items through the schema's
                // correspondence registry, so the referenced classes must be registered before the
                // relations that point at them.
                Class target_class = (Class) p_schema.findCorrespondingSchemaItem(model_target_class);
                Class link_class = (Class) p_schema.findCorrespondingSchemaItem(model_link_class);
                Attribute target_class_attribute = (Attribute) p_schema.findCorrespondingSchemaItem(model_target_class_attribute);
                result = new RelationType(16, target_class, target_class_attribute, link_class, model_relation_type.isNullable(), (byte) 1);
                break;
            case 18:
            case 19: // relations without link class or target attribute
                // Codes 18 and 19 keep their own code, carry no link class or target attribute,
                // and use minimum cardinality 1. Any exception here, a failed cast included, is
                // caught and printed.
                de.prineza.yas.db.im.RelationType model_single_relation_type = null;
                try {
                    model_single_relation_type = (de.prineza.yas.db.im.RelationType) p_model_type;
                    Class target_class9 = (Class) p_schema.findCorrespondingSchemaItem(model_single_relation_type.getEffectiveTargetClass());
                    Class link_class9 = null;
                    Attribute target_class_attribute9 = null;
                    byte min_cardinality = 1;
                    if (model_type == 18)
                        result = new RelationType(18, target_class9, target_class_attribute9, link_class9, model_single_relation_type.isNullable(), min_cardinality);
                    else if (model_type == 19)
                        result = new RelationType(19, target_class9, target_class_attribute9, link_class9, model_single_relation_type.isNullable(),
                                min_cardinality);
                    else
                        throw new RuntimeException("INTERNAL ERROR: Unexpected model item type (code: )");
                } catch (Exception ex) {
                    // After printing, control reaches the break with result still unset, so this
                    // model type yields null.
                    ex.printStackTrace();
                }
                break;
            case 31: // named type reference
                NamedTypeReference model_reference_type = (NamedTypeReference) p_model_type;
                // A named reference has no runtime type of its own; it resolves to the runtime
                // type of its effective type, recursing until a concrete code is reached.
                result = createType(p_schema, model_reference_type.getEffectiveType());
                break;
            case 32: // type definition
                TypeDef model_type_def = (TypeDef) p_model_type;
                // Type definitions resolve the same way as references. For example, a definition
                // whose effective type is an integer type returns an IntegerType.
                result = createType(p_schema, model_type_def.getEffectiveType());
                break;
            case 33: // no runtime type
                break;
            case 36: // list
                de.prineza.yas.db.im.ListType model_list_type = (de.prineza.yas.db.im.ListType) p_model_type;
                // The element type is built first and passed in, so a list of integers yields a
                // ListType holding an IntegerType. Only the list takes a uniqueness flag; the set
                // below takes none.
                result = new ListType(model_list_type.isNullable(), createType(p_schema, model_list_type.getElementType()), model_list_type.getMinSize(), model_list_type.getMaxSize(), model_list_type.isUnique());
                break;
            case 37: // set
                de.prineza.yas.db.im.SetType model_set_type = (de.prineza.yas.db.im.SetType) p_model_type;
                result = new SetType(model_set_type.isNullable(), createType(p_schema, model_set_type.getElementType()), model_set_type.getMinSize(), model_set_type.getMaxSize());
                break;
            case 38: // map
                de.prineza.yas.db.im.MapType model_map_type = (de.prineza.yas.db.im.MapType) p_model_type;
                // Key and value types are built by two separate recursive calls, the key first;
                // either may be null if its model type has no runtime type.
                result = new MapType(model_map_type.isNullable(), createType(p_schema, model_map_type.getKeyType()), createType(p_schema, model_map_type.getValueType()));
                break;
        }
        return result;
    }
}
