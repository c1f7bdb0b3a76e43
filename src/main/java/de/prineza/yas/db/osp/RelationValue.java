/*
 * Holds one relation value whose target, and optional link, is either a resolved Instance or,
 * while unresolved, a String signifier; m_unresolved says which form both fields hold. The String
 * constructors create the unresolved form, and establishLink later looks the signifiers up in the
 * owner's object space. If every lookup succeeds, it swaps in the instances and tells the target
 * about its owner. Mutators check the immutable flag inherited from Value and always leave the
 * value resolved. The aggregation flag selects the type code and decides whether deepCopy shares
 * the target or builds a new one.
 */
package de.prineza.yas.db.osp;

/**
  This class represents the value type of an object space
  relation. Two subtypes are distinguished: plain references and
  aggregations. The subtype is selected by accordingly setting the
  flag 'aggregation'.
*/
public class RelationValue extends Value implements Cloneable {

   ////////////////////////////////////////////////////////////////////////
   // STATIC FACTORY METHODS //////////////////////////////////////////////
   ////////////////////////////////////////////////////////////////////////

   public static RelationValue createRelationValueToAggregatedInstance(Instance instance) {
      // Same as the plain Instance constructor except that the value is marked as an aggregation,
      // so getType reports 18 and deepCopy creates a fresh target.
      RelationValue rv= new RelationValue(instance);
      rv.m_aggregation= true;
      return rv;
   }

   /**
    * Produces an unresolved aggregation whose target is a signifier that establishLink must look
    * up later.
    */
   public static RelationValue createRelationValueToAggregatedInstance(String temporary_instance_identifier) {
      RelationValue rv= new RelationValue(temporary_instance_identifier);
      rv.m_aggregation= true;
      return rv;
   }

   ////////////////////////////////////////////////////////////////////////
   // INSTANCE DATA ///////////////////////////////////////////////////////
   ////////////////////////////////////////////////////////////////////////

   /** relation subtype: plain ref (false) or aggregation (true) */
   private boolean m_aggregation= false;

   /**
    * True while m_target_instance and m_link_instance hold String signifiers rather than Instance
    * objects; every getter casts according to this flag.
    */
   private boolean m_unresolved;

   /**
    * Instance when resolved, String signifier when unresolved, or null for an empty relation; it
    * is typed Object so that one field can carry either form.
    */
   private Object m_target_instance;

   /**
    * Link of an attributed relation, in the same form as the target; null for a plain relation.
    */
   private Object m_link_instance;

   ////////////////////////////////////////////////////////////////////////
   // INSTANCE METHODS ////////////////////////////////////////////////////
   ////////////////////////////////////////////////////////////////////////

   public RelationValue() { }

   public RelationValue(Instance target_instance) {
      m_target_instance= target_instance;
      m_link_instance = null;
      m_unresolved = false;
   }

   public RelationValue(Instance target_instance, Instance link_instance) {
      m_target_instance = target_instance;
      m_link_instance = link_instance;
      m_unresolved = false;
   }

   /**
    * Unresolved form: the string is kept as the target signifier until establishLink replaces it
    * with an instance.
    */
   public RelationValue(String temporary_instance_identifier) {
      m_target_instance = temporary_instance_identifier;
      m_link_instance = null;
      m_unresolved = true;
   }

   public RelationValue(String temporary_instance_identifier,
                        String temporary_instance_identifier_of_link) {
      m_target_instance = temporary_instance_identifier;
      m_link_instance = temporary_instance_identifier_of_link;
      m_unresolved = true;
   }

   /**
    * Shallow copy through Object.clone, so the copy shares the target and link objects; the copy
    * is mutable even when the source was immutable, and null is returned only if cloning is
    * refused.
    */
   public Object clone() {
      try {
         Value clone= (Value)super.clone();
         clone.m_immutable= false;
         return clone;

      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   public int getType() {
      return (m_aggregation ? 18 : 16); }

   /**
    * An unresolved value counts as null even though it holds a signifier, because no Instance can
    * be returned yet.
    */
   public boolean isNull() {
      return (m_unresolved ? true : m_target_instance == null); }

   /**
    * Clearing an unresolved value also drops the link signifier and switches to the resolved form,
    * so the result is a resolved null rather than an unresolved value with a null signifier.
    */
   public void setNull() {
      if (m_immutable) throw new ImmutableValueError();
      m_target_instance= null;
      if (m_unresolved) {
         m_unresolved= false;
         m_link_instance= null;
      }
   }

   public boolean isUnresolved() {
      return m_unresolved;
   }

   /**
    * Yields null in the unresolved state instead of casting the String signifier;
    * getTargetInstance behaves the same way.
    */
   public Instance getInstance() {
      return (m_unresolved ? null : (Instance)m_target_instance); }

   public String getInstanceSignifier() {
      return (m_unresolved ? (String)m_target_instance : null); }

   /**
    * Always leaves the value resolved; a link signifier is discarded when the value was
    * unresolved, but an already resolved link is kept.
    */
   public void setInstance(Instance instance) {
      if (m_immutable) throw new ImmutableValueError();
      m_target_instance=instance;
      if (m_unresolved) {
         m_link_instance= null;
         m_unresolved= false;
      }
   }

   public Instance getTargetInstance() {
      return (m_unresolved ? null : (Instance)m_target_instance); }

   public String getTargetInstanceSignifier() {
      return (m_unresolved ? (String)m_target_instance : null); }

   public void setTargetInstance(Instance instance) {
      if (m_immutable) throw new ImmutableValueError();
      m_target_instance=instance;
      if (m_unresolved) {
         m_link_instance= null;
         m_unresolved= false;
      }
   }

   /**
    * Null both when the value is unresolved and when the relation has no link.
    */
   public Instance getLinkInstance() {
      return (m_unresolved ? null : (Instance)m_link_instance); }

   public String getLinkInstanceSignifier() {
      return (m_unresolved ? (String)m_link_instance : null); }

   /**
      Attempts to convert the signifier of the target instance (and
      the link instance if the relation attributed) into real instance
      pointers. Following cases are distinguished:

      BOTH resolutions succeed (or the relation was unattributed from
      the beginning):

         In this case, the unresolved flag of the relation is
         switched off and the method returns immediately with the
         return value true.

      ONE or BOTH resolutions fail:

         The unresolved flag remains set; the method returns
         false. In addition a warning is written to stdout.

      The method ignores the 'immutable' flag.

   */
   protected boolean establishLink(Instance owner, Attribute attribute) {
      // Stays false when the value was already resolved, so true means a resolution happened in
      // this call.
      boolean result= false;

      // No action if already resolved:
      if (m_unresolved) {
         Instance _target_instance= null;
         Instance _link_instance= null;
         // Signifiers are looked up by full technical name in the object space reached through the
         // owner's schema class.
         ObjectSpace object_space= owner.getSchemaClass().getObjectSpace();
         // Both lookups run even after the first one fails, so each unresolvable signifier gets
         // its own warning.
         boolean resolution_failure= false;

         // Step 1: Try to transform target instance signifier into pointer:
         if (m_target_instance != null) {
            _target_instance= object_space.findInstanceByFullTechnicalName((String)m_target_instance);
            if (_target_instance == null) {
               System.out.println("WARNING: cannot resolve relation from source instance " + owner.getFullTechnicalName() + " to target instance " + m_target_instance);
               resolution_failure= true;
            }
         }

         // Step 2: Try to transform link instance signifier into pointer (if the relation is attributed):
         if (m_link_instance != null) {
            _link_instance= object_space.findInstanceByFullTechnicalName((String)m_link_instance);
            if (_link_instance == null) {
               System.out.println("WARNING: cannot resolve relation from source instance " + owner.getFullTechnicalName() + " to link instance " + m_link_instance);
               resolution_failure= true;
            }
         }

         // Step 3: Set instance pointers, reset 'unresolved' flag and
         // set up bi-directional pointers (in case of aggregation
         // relation):
         if (!resolution_failure) {
            // Fields change only when every lookup succeeded; on failure the signifiers stay in
            // place and a later call can retry.
            m_unresolved= false;
            if (_target_instance == null) {
               // A null target identifier leaves an empty relation with nothing to update.
            } else if (m_aggregation) {
               // An aggregated target records the owner; a plain reference instead notifies its
               // target through updateReferrerCount with the owner and attribute.
               _target_instance.setOwner(owner);
            } else {
               _target_instance.updateReferrerCount(owner, attribute, true);
            }
            m_target_instance= _target_instance;
            m_link_instance= _link_instance;
            result= true;
         }
      }

      return result;
   }

   /**
    * Rejects a temporary target instance. Plain references are copied and keep pointing at the
    * same target. Aggregations get a new instance of the target's schema class, created under
    * target and filled by paste from the original. An unresolved signifier is carried over
    * unchanged.
    */
   public RelationValue deepCopy(Instance target) {
      if (target.isTemporary()) {
         throw new RuntimeException("INTERNAL ERROR: Cannot deep copy to a temporary instance");
      }

      RelationValue relation_value= null;
      if (!m_aggregation) {
         // Uses the clone(boolean) inherited from the base class.
         relation_value= (RelationValue)clone(true);
      } else {
         relation_value= new RelationValue();

         // copy fixed fields:
         relation_value.m_aggregation= m_aggregation;
         relation_value.m_unresolved= m_unresolved;

         // create target instance
         if (m_target_instance != null) {
            if (m_target_instance instanceof Instance) {
               relation_value.m_target_instance= ((Instance)m_target_instance).
                   getSchemaClass().
                   createInstance(target);
               ((Instance)relation_value.
                         m_target_instance).
                          paste((Instance)m_target_instance);
            } else {
               relation_value.m_target_instance= m_target_instance;
            }
         }
      }

      return relation_value;
   }

   public int hashCode() {
      // Unresolved and null-target values hash to the subtype constant alone; for example every
      // unresolved aggregation hashes to 1229 and every unresolved plain reference to 0.
      int hash= m_aggregation ? 1229 : 0;
      return (m_unresolved ?
              hash :
              (m_target_instance == null ?
               hash :
               hash + m_target_instance.hashCode()));
   }

   /**
    * Requires the same subtype, the same resolution state and identical (==) target and link
    * objects; for unresolved values that means the same String objects, not merely equal text.
    */
   public boolean equals(Object o) {
      boolean result = false;
      if (o instanceof RelationValue) {
         RelationValue relation_value = (RelationValue) o;
         if (m_aggregation == relation_value.m_aggregation) {
            if (m_unresolved == relation_value.m_unresolved) {
               result = (m_target_instance == relation_value.m_target_instance &&
                         m_link_instance == relation_value.m_link_instance);
            }
         }
      }
      return result;
   }

   /**
    * A null target counts as an explicit null and adds the reference weight only when the settings
    * count nulls. A non-null target, resolved or not, adds one reference weight and counts as
    * attributed when a link is present, otherwise as plain.
    */
   public void getFootprint(DataType type, DataFootprint data_footprint,
                            DataFootprintSettings footprint_settings) {
      if (m_target_instance == null) {
         data_footprint.m_explicit_null_values++;
         if (footprint_settings.m_count_null_values) {
            data_footprint.m_net_data_bytes += footprint_settings.m_reference_weight;
         }
      } else {
         data_footprint.m_net_data_bytes += footprint_settings.m_reference_weight;
         if (m_link_instance != null) {
            data_footprint.m_attributed_references++;
         } else {
            data_footprint.m_plain_references++;
         }
      }
   }

   public void printDebugInfo() {
      System.out.print("DEBUG: RelationValue[");

      System.out.print("m_unresolved="+m_unresolved);

      // Resolved instances are shown by full technical name; signifiers and nulls are printed
      // through string concatenation.
      if (m_target_instance != null && m_target_instance instanceof Instance) {
         System.out.print(",m_target_instance=Instance["+((Instance)m_target_instance).getFullTechnicalName()+"]");
      } else {
         System.out.print(",m_target_instance="+m_target_instance);
      }

      if (m_link_instance != null && m_link_instance instanceof Instance) {
         System.out.print(",m_link_instance=Instance["+((Instance)m_link_instance).getFullTechnicalName()+"]");
      } else {
         System.out.print(",m_link_instance="+m_link_instance);
      }


      System.out.println("]");
   }

   /**
    * Writes "null" for an empty relation. An unresolved value shows its signifier; a resolved one
    * shows its UID, or TEMPORARY for a temporary instance, followed by the link's attributes when
    * a link exists.
    */
   public void print(StringBuilder sb) {
      if (m_target_instance == null) {
         sb.append("null");
      } else {
         if (m_unresolved) {
            sb.append("TARGET_INSTANCE[" + m_target_instance);
         } else {
            if (((Instance) m_target_instance).isTemporary()) {
               sb.append("TARGET_INSTANCE[" + "_uid=TEMPORARY");
            } else {
               sb.append("TARGET_INSTANCE[" +
                         "_uid=" + ((Instance) m_target_instance).getUID());
            }
            if (m_link_instance != null) {
               ((Instance) m_link_instance).printAttributes(sb);
            }
         }
         sb.append("]");
      }
   }

   public String toString() {
      StringBuilder sb= new StringBuilder();
      sb.append("RelationValue[");

      sb.append("target_instance="+m_target_instance);

      // The link is listed only when a target is present as well.
      if (m_target_instance != null && m_link_instance != null) {
         sb.append(",");
         sb.append("link_instance="+m_link_instance);
      }

      sb.append("]");

      return sb.toString();
   }

}
