/*
 * Shared base for schema items, declaring the four setup phases that SchemaImpl runs and building
 * owner chains. It also creates triggers by walking a value expression tree recursively and
 * computing each sub-expression's result data type. When the walk reaches an attribute access, it
 * registers the whole expression as a trigger on each matching concrete schema attribute. In path
 * expressions, the type returned for one step becomes the context type for the next.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValueExpression;
import de.prineza.yas.db.im.ValueExpressionContainer;

import java.util.Set;
import java.util.Vector;

abstract class SchemaItemImplBase implements SchemaItem {

   abstract void createSchemaItemRelations();

   abstract void initItemTreeDataTypes();

   abstract void createTriggers();

   abstract void createValueGeneratorProxies();

   ////////////////////////////////////////////////////////////////////////
   // IMPLEMENTATION OF THE SCHEMA ITEM INTERFACE:                       //
   ////////////////////////////////////////////////////////////////////////

   public ObjectSpace getObjectSpace() {
      return getSchema().getObjectSpace(); }

   /**
    * The array runs from the root first and ends with this item.
    */
   public SchemaItem[] getOwnerChain() {
      Vector<SchemaItem> owner_chain= new Vector<SchemaItem>();
      getOwnerChain(owner_chain);
      return owner_chain.toArray(new SchemaItem[0]);
   }

   public void getOwnerChain(Vector<SchemaItem> owner_chain) {
      // Recursing to the owner before adding this item gives root-first order; for an item whose
      // owner's owner is the root, the result is root, owner, item.
      SchemaItem owner= getOwner();
      if (owner != null)
         owner.getOwnerChain(owner_chain);
      owner_chain.add(this);
   }

   ////////////////////////////////////////////////////////////////////////
   // TRIGGER CREATION ////////////////////////////////////////////////////
   ////////////////////////////////////////////////////////////////////////

   void createTriggers(ValueExpressionContainer value_expression_container) {
      ValueExpression value_expression= value_expression_container.getValueExpression();
      if (value_expression == null) {
         return;
      }
      ModelItem owner= value_expression_container.getOwner();
      // Only class-owned expressions are accepted; the starting context is a relation type to the
      // matching schema class, so _self and attribute accesses resolve against that class.
      if (owner instanceof de.prineza.yas.db.im.Class) {
         Class schema_class= (Class)getSchema().findCorrespondingSchemaItem(owner);
         createTriggers(value_expression,
                        new RelationType(16, schema_class, null, null, true, (byte)0),
                        owner);
      } else {
         throw new RuntimeException("Owner of value expression container has unexpected type");
      }
   }

   /**
    * Returns the data type the expression evaluates to, or null when it is not determined, and
    * registers triggers on the way down.
    */
   private DataType createTriggers(ValueExpression value_expression, DataType context_data_type, ModelItem context_model_item) {
      byte operation_type= value_expression.getOperationType();
      switch (operation_type) {
         case 1:
         {
            // cast expression: the target class determines the result type
            createTriggers(value_expression.getSubExpression(1), context_data_type, context_model_item);
            ModelItem target_type= value_expression.getEffectiveDataTypeObject();
            if (!(target_type instanceof de.prineza.yas.db.im.Class)) {
               throw new RuntimeException("INTERNAL ERROR: Class expected as target type of cast expression (found: "
                                          + target_type.getItemType() + ")");
            }
            Class target_class= (Class)getSchema().findCorrespondingSchemaItem(target_type);
            return new RelationType(16, target_class, null, null, true, (byte)0);
         }
         case 39:
            // A bracket simply passes through its single sub-expression's type and context.
            if (value_expression.getSubExpressionCount() != 1) {
               throw new RuntimeException("INTERNAL ERROR: bracket expression expected to having exactly one sub-expression.");
            }
            return createTriggers(value_expression.getSubExpression(0), context_data_type, context_model_item);
         case 34:
         {
            // Built-in variables: _self yields the current context type, the id and name variables
            // have fixed types, and _owner and _class yield null; any other name throws.
            String identifier= value_expression.getIdentifier();
            if (identifier.equals("_owner")) {
               return null;
            }
            else if (identifier.equals("_self")) {
               return context_data_type;
            }
            else if (identifier.equals("_uid") || identifier.equals("_id")) {
               return new IntegerType(true, (byte)0, null, null);
            }
            else if (identifier.equals("_class")) {
               return null;
            }
            else if (identifier.equals("_name") || identifier.equals("_qname") || identifier.equals("_alias")) {
               return new StringType(true, false, -1, -1, -1, -1, null);
            }
            else {
               throw new RuntimeException("INTERNAL ERROR: variable '"+identifier+"' not implemented");
            }
         }
         case 3:
         {
            // Argument types are computed first, and then the container resolves the function's
            // result type from its name and those types.
            int param_count= value_expression.getSubExpressionCount();
            DataType[] subtypes= new DataType[param_count];
            for (int i= 0; i < param_count; i++) {
               subtypes[i]= createTriggers(value_expression.getSubExpression(i), context_data_type, context_model_item);
            }
            return value_expression.getContainer().
                getFunctionResultType(value_expression.getIdentifier(),
                                      subtypes);
         }
         case 29:
         {
            // the result type of the first sub-expression is the context of the second one
            ValueExpression first_expression= value_expression.getSubExpression(0);
            // For a path a.b, a is evaluated in the current context, and its result type becomes
            // the context in which b is looked up.
            return createTriggers(value_expression.getSubExpression(1),
                                  createTriggers(first_expression, context_data_type, context_model_item),
                                  context_model_item);
         }
         case 35:
         {
            // An attribute access needs a relation-typed context; any context type code other than
            // these four throws.
            int data_type= context_data_type.getType();
            if (data_type != 16 &&
                data_type != 17 &&
                data_type != 18 &&
                data_type != 19) {

               throw new RuntimeException("INTERNAL ERROR: relation type expected as context type for attribute");
            }
            RelationType relation_type= (RelationType)context_data_type;
            Class target_class= relation_type.getTargetClass();
            DataType result_type= null;
            de.prineza.yas.db.im.Attribute im_attribute= (de.prineza.yas.db.im.Attribute)value_expression.getDataMember();
            // The raw cast is needed because findCorrespondingSchemaItems returns Set<SchemaItem>;
            // one model attribute can have several schema attributes.
            Set<Attribute> schema_attributes= (Set<Attribute>)(Set)getSchema().findCorrespondingSchemaItems(im_attribute);
            for (Attribute attribute : schema_attributes) {
               Class attribute_class= (Class)attribute.getOwner();
               // A trigger is added on every non-abstract class equal to or below the context's
               // target class; the result type is that of the first matching attribute visited.
               if (attribute_class.equalsOrIsSubClassOf(target_class) &&
                   !attribute_class.isAbstract()) {
                  // Only the listed attribute type codes may carry a trigger; any other code
                  // throws.
                  switch (attribute.getType().getType()) {
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                     case 6:
                     case 7:
                     case 16:
                     case 17:
                        attribute.addTrigger(value_expression);
                        if (result_type == null) {
                           result_type= attribute.getType();
                        }
                        break;
                     default:
                        throw new RuntimeException("Unexpected attribute type (type code: " + attribute.getType().getType() + ")");
                  }
               }
            }
            return result_type;
         }
         case 31:
         {
            // Every sub-expression is still walked for triggers, but sub-expression 0 never
            // supplies the result. For example, with types X, null and Y, the result is Y.
            DataType result_type1= null;
            int param_count1= value_expression.getSubExpressionCount();
            DataType[] subtypes1= new DataType[param_count1];
            for (int i= 0; i < param_count1; i++) {
               DataType tmp_data_type= createTriggers(value_expression.getSubExpression(i), context_data_type, context_model_item);
               if (i != 0) {
                  if (result_type1 == null) {
                     result_type1= tmp_data_type;
                  }
               }
            }
            return result_type1;
         }
         case 32:
         {
            // The result is the first non-null type among all sub-expressions, index 0 included.
            DataType result_type2= null;
            int param_count2= value_expression.getSubExpressionCount();
            DataType[] subtypes2= new DataType[param_count2];
            for (int i= 0; i < param_count2; i++) {
               DataType tmp_data_type= createTriggers(value_expression.getSubExpression(i), context_data_type, context_model_item);
               if (result_type2 == null) {
                  result_type2= tmp_data_type;
               }
            }
            return result_type2;
         }
         default:
         {
            // Sub-expressions are walked first so that attribute accesses nested inside get their
            // triggers; then the listed codes throw and all others yield null.
            int param_count= value_expression.getSubExpressionCount();
            DataType[] subtypes= new DataType[param_count];
            for (int i= 0; i < param_count; i++) {
               subtypes[i]= createTriggers(value_expression.getSubExpression(i), context_data_type, context_model_item);
            }
            switch (operation_type) {
               case 4:
               case 5:
               case 28:
               case 30:
               case 40:
               case 41:
                  throw new RuntimeException("INTERNAL ERROR: unhandled operation type: "+operation_type);
               case 33:
                  throw new RuntimeException("INTERNAL ERROR: unhandled identifier: '"
                                             + value_expression.getIdentifier() + "'");
               default:
                  return null;
            }
         }
      }
   }

}
