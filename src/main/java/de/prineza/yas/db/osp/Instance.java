/*
 * Represents one stored object of a schema class. It keeps the object's attribute values in a map
 * and keeps several derived records in step whenever a value changes. Each write through
 * doSetValue converts the value through the attribute or relation type. It then deletes owned and
 * link instances the new value no longer holds, and moves footprint statistics, string-selection
 * counters and the referrer counts of referenced instances from the old value to the new one,
 * before marking the instance changed and firing the attribute's triggers. A non-temporary
 * instance is constructed, filled with values and then passed through finishCreation, which
 * computes the displayed name and sort key that compareTo and the class rely on. Temporary
 * instances only hold write-once values and reject most other calls, while deletion unwinds the
 * same records and cascades to owned and link instances before the class drops the instance.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValueExpressionContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * +-------------------------------------------------------------------------+
 * | Database Instance Class                                               |
 * +-------------------------------------------------------------------------+
 */
public class Instance implements Comparable<Instance> {
  /**
   * Incremented by each compareTo call between two distinct instances; a single plain static
   * counter shared by all instances.
   */
  public static long s_count = 0L;
  private final Class m_class;
  /**
   * Both identifiers are -1 for temporary instances, whose identity getters throw instead of
   * returning them.
   */
  private final int m_uid;
  private final int m_id;
  /**
   * Both stay null until finishCreation runs; updateDisplayedName and updateSortKey treat a null
   * here as an internal error.
   */
  private String m_displayed_name = null;
  private String m_sort_key = null;
  /**
   * Set by the constructor or by the first setOwner call that passes an instance, and fixed from
   * then on.
   */
  private Instance m_owner = null;
  private boolean m_alive = true;
  /**
   * Set by the first markChanged call and cleared only by clearChangedState, so the object space
   * is notified once per change period rather than on every write.
   */
  private boolean m_changed = false;
  private final boolean m_temporary;
  /**
   * Holds only explicitly stored values. An absent key means the attribute is unset, and getValue
   * then builds a fresh default from the attribute type instead.
   */
  private Map<String , Value> m_value_map = new HashMap<String, Value>();
  /**
   * Maps each instance whose values reference this one to the number of references it holds.
   * Entries are removed when their count reaches zero, so every stored count is positive.
   */
  private Map<Instance,Integer> m_referrer_map = new HashMap<Instance,Integer>();

  private static final String TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR = "INTERNAL ERROR: unexpected control flow";

  /**
   * Stays null unless experimental features were enabled when the instance was built; every
   * footprint update below is guarded by that same flag.
   */
  private DataFootprint m_footprint = null;

  /**
   * Temporary constructor: it skips the footprint and change marking, because initFootprint and
   * markChanged both throw for temporary instances.
   */
  protected Instance(Class class_) {
    m_class = class_;
    m_uid = -1;
    m_id = -1;
    m_temporary = true;
  }
  /**
   * Persistent constructor: the footprint is set up before any value exists, so every attribute
   * starts out counted as an implicit null, and the object space is marked changed at once.
   */
  protected Instance(Class class_, int uid, int id) {
    m_class = class_;
    m_uid = uid;
    m_id = id;
    m_temporary = false;
    if (m_class.getObjectSpace().experimentalFeaturesEnabled())
      initFootprint();
    markChanged();
  }
  /**
   * Same as the persistent constructor above, but it also fixes the owner, which setOwner can then
   * no longer replace.
   */
  protected Instance(Class class_, int uid, int id, Instance owner) {
    m_class = class_;
    m_uid = uid;
    m_id = id;
    m_owner = owner;
    m_temporary = false;
    if (m_class.getObjectSpace().experimentalFeaturesEnabled())
      initFootprint();
    markChanged();
  }
  
  // Initializes the footprint before any attribute values are added
  private void initFootprint() {
    // Worked example: for a class with three attributes, the instance footprint starts with three
    // implicit nulls and each attribute's footprint gains one. The whole footprint is added to the
    // class and object space totals. The first time an attribute gets a non-null value,
    // subtractFromFootprint removes one of those nulls again at all four levels.
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    m_footprint = new DataFootprint();
    m_footprint.m_implicit_null_values = m_class.getAttributeCount();
    m_class.addToFootprint(m_footprint);
    m_class.getObjectSpace().addToFootprint(m_footprint);
    Iterator attribute_iterator = m_class.getAttributes().iterator();
    while (attribute_iterator.hasNext()) {
      Attribute attribute = (Attribute)attribute_iterator.next();
      attribute.getFootprint().m_implicit_null_values++;
    }
  }
  
  /**
   * Must run after the initial values are stored, because both scheme expressions are evaluated
   * against this instance. The displayed name is computed first since computeSortKey may fall back
   * to it, and only then is the class told that the sort key exists.
   */
  public void finishCreation() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    m_displayed_name = computeDisplayedName();
    m_sort_key = computeSortKey();
    m_class.instanceSortKeyComputed(this);
  }
  
  public Class getSchemaClass() {
    return m_class;
  }
  
  /**
   * Temporary instances have no identity, so this and the other identity getters throw for them.
   */
  public int getUID() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    return m_uid;
  }
  
  public int getID() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    return m_id;
  }
  
  /**
   * Joins the class's short name and the id; for example, a class named Person with id 7 gives
   * "Person.7". toString uses the class's full name instead.
   */
  public String getCommonName() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    StringBuilder string_builder = new StringBuilder();
    string_builder.append(m_class.getName());
    string_builder.append(".");
    string_builder.append(m_id);
    return string_builder.toString();
  }
  
  /**
   * Returns the same text as toString, but unlike toString it throws for temporary instances.
   */
  public String getQualifiedCommonName() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    return toString();
  }
  
  public String getFullTechnicalName() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    // The object space's identification scheme picks the format; any scheme value other than 1, 3,
    // 4 and 5 falls to the default branch.
    switch (m_class.getObjectSpace().getObjectIdentificationScheme()) {
      case 1: {
        // <UID>
        return ""+m_uid;
      }
      case 3: {
        // <COMMON NAME>
        return getCommonName();
      }
      case 4: {
        // <CLASS FULL NAME>.<COMMON NAME>
        return m_class.getFullName() + "." + getCommonName();
      }
      case 5: {
        // <OWNER NAME>.<COMMON NAME>
        SchemaItem owner = m_class.getOwner();
        // When the class is owned directly by the schema, the owner prefix is dropped and only the
        // common name is left.
        if (owner.getItemType() == SchemaItem.ITEM_TYPE_SCHEMA)
          return getCommonName();
        else
          return owner.getFullName() + "." + getCommonName();
      }
      default: {
        // <CLASS FULL NAME>.<ID>
        return m_class.getFullName() + "." + m_id;
      }
    }
  }
  
  /**
   * Evaluates the class's displayed-name expression on this instance; a null result or a null
   * string value falls back to the common name, so an empty expression result still yields a name.
   */
  private String computeDisplayedName() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    StringValue name_value = (StringValue)m_class.getInstanceDisplayedNameSchemeExpression().evaluate(this);
    if (name_value == null || name_value.isNull())
      return getCommonName();
    else
      return name_value.getValue();
  }

  public String getDisplayedName() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR + " (class: "+m_class.getName()+", uid="+m_uid+")");
    return m_displayed_name;
  }
  
  /**
   * Does nothing when the recomputed name equals the stored one. Otherwise listeners get one event
   * while the old name is still stored and another after the new name is in place. The sort key is
   * then recomputed because it may be derived from the displayed name.
   */
  void updateDisplayedName() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    String new_header_displayed_name = computeDisplayedName();
    if (new_header_displayed_name.equals(m_displayed_name))
      return; // nothing must be done

    // A null stored name here means finishCreation has not run yet, which is treated as an
    // internal error.
    if (m_displayed_name != null) {
      m_class.getObjectSpace().notifyInstanceChanged(new InstanceChangedEvent(this, (byte) 1));
      m_displayed_name = new_header_displayed_name;
      m_class.getObjectSpace().notifyInstanceChanged(new InstanceChangedEvent(this, (byte) 2));
      updateSortKey();
    } else
      throw new RuntimeException("INTERNAL ERROR: m_displayed_name is null");
  }
  
  // Creates the sort key, which is a detailed, unique name unambiguously identifying this instance
  private String computeSortKey() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    StringBuilder sort_key_string_builder = new StringBuilder();
    // Worked example: an expression result of "Smith" for UID 42 gives "Smith [42]". With no
    // expression result and a displayed name of "Person.7", it gives "Person.7 [42]". The UID
    // suffix keeps instances with equal names apart.
    StringValue sort_key_name_value = (StringValue)m_class.getInstanceSortKeySchemeExpression().evaluate(this);
    if (sort_key_name_value == null || sort_key_name_value.isNull()) {
      sort_key_string_builder.append(getDisplayedName());
    } else
      sort_key_string_builder.append(sort_key_name_value.getValue());
    
    // Add UID
    sort_key_string_builder.append(" [");
    sort_key_string_builder.append(m_uid);
    sort_key_string_builder.append("]");
    return sort_key_string_builder.toString();
  }

  public String getSortKey() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    return m_sort_key;
  }
  
  /**
   * Changes the key only between the class's invalidated and computed callbacks. The class
   * therefore sees the instance under its old key when told to drop it and under the new key when
   * told to take it back. Two events bracket the change, as for the displayed name.
   */
  void updateSortKey() {
    String new_sort_key = computeSortKey();
    // Equal keys leave the class's ordering as it is, so no callback or event is sent.
    if (new_sort_key.equals(m_sort_key))
      return; // nothing must be done

    if (m_sort_key != null) {
      m_class.instanceSortKeyInvalidated(this);
      m_class.getObjectSpace().notifyInstanceChanged(new InstanceChangedEvent(this, (byte) 3));
      m_sort_key = new_sort_key;
      m_class.instanceSortKeyComputed(this);
      m_class.getObjectSpace().notifyInstanceChanged(new InstanceChangedEvent(this, (byte) 4));
    } else
      throw new RuntimeException("INTERNAL ERROR: m_sort_key is null");
  }
  
  public Instance getOwner() {
    return m_owner;
  }
  
  /**
   * Only the first non-null owner sticks: later calls return without effect, while passing null to
   * an unowned instance leaves it unowned and open to a later call.
   */
  public void setOwner(Instance owner) {
    if (m_owner != null)
      return; // owner already set, nothing to do
    m_owner = owner;
  }
  
  /**
   *  Returns true, if the instance is alive
   */
  public boolean isAlive() {
    return m_alive;
  }
  
  public boolean isTemporary() {
    return m_temporary;
  }
  
  /**
   * Idempotent through m_alive, which also stops cycles when owned or link instances are deleted
   * recursively. The order matters: values are unwound first so referenced instances and counters
   * lose this instance's contributions, then owned and link instances are deleted, then the class
   * drops the instance, and only then are listeners told.
   */
  public void delete() {
    if (!m_alive)
      return; // resist secondary deletion attempts
    // Marked changed while still alive; temporary instances skip this because markChanged would
    // throw for them.
    if (!m_temporary)
      markChanged();
    m_alive = false;
    
    // Make sure instances that are only temporarily needed do not screw up the object space
    if (m_temporary)
      return;

    // Before effectively deleting the instance, unset all values; this
    // ensures that all references are removed and all string selection
    // counters are all down-counted
    Iterator<String> key_iterator = m_value_map.keySet().iterator();
    // The values stay in m_value_map after this loop, because deleteOwnedInstancesAndLinkInstances
    // below still reads them.
    while (key_iterator.hasNext()) {
      String attribute_name = (String)key_iterator.next();
      Attribute attribute = m_class.getAttribute(attribute_name);
      Value old_value = m_value_map.get(attribute_name);
      if (m_class.getObjectSpace().experimentalFeaturesEnabled())
        subtractFromFootprint(attribute, old_value);
      decrementStringSelectionCounters(attribute.getType(), old_value);
      // Removes this instance's references from the referrer maps of every instance its value
      // points to.
      updateReferencedInstancesReferrerCounts(attribute, old_value, false);
    }
    // Logically the referrer map should be empty now, diagnostic info when it is not:
    if (!m_referrer_map.isEmpty()) {
      // Only a diagnostic line is printed; deletion carries on regardless.
      System.out.println("INTERNAL ERROR: referrer count not 0 for instance "+this.toString()+" to be deleted");
    }

    // Before removing the instance from the object space, delete all 'owned
    // instances' and link-instances
    deleteOwnedInstancesAndLinkInstances();
    
    m_class.deleteInstance(this);

    m_class.getObjectSpace().fireInstanceDeleted(this);
  }
  
  /**
   * Hands each non-null stored value of relation codes 16 to 19, or of the list, set and map codes
   * 36 to 38, to the recursive overload; values of any other type are skipped.
   */
  private void deleteOwnedInstancesAndLinkInstances() {
    Iterator<Value> iterator = m_value_map.values().iterator();
    while (iterator.hasNext()) {
      Value value = (Value)iterator.next();
      switch (value.getType()) {
        case 16:
        case 17:
        case 18:
        case 19:
        case 36:
        case 37:
        case 38: {
          if (value.isNull()) // null data values can be safely ignored here
            continue;
          deleteOwnedInstancesAndLinkInstances(value);
          continue;
        }
        default: {
          // ignore other data types
          continue;
        }
      }
    }
  }
  
  /**
   * For codes 16 and 17 the relation's link instance is deleted, and for 18 and 19 the related
   * instance itself is deleted. Lists, sets and maps recurse into their elements, but inside a
   * collection only elements of codes 18 and 19 and nested collections are followed.
   */
  private void deleteOwnedInstancesAndLinkInstances(Value value) {
    switch (value.getType()) {
      case 16:
      case 17: {
        if (value.isNull()) // ignore null relation value
          return;
        Instance linked_instance = ((RelationValue)value).getLinkInstance();
        if (linked_instance == null) // null relation value points to no instance
          return;
        linked_instance.delete();
        return;
      }
      case 18:
      case 19:  {
        if (value.isNull()) // ignore null relation value
          return;
        Instance owned_instance = ((RelationValue)value).getInstance();
        owned_instance.delete();
        return;
      }
      case 36: {
        if (value.isNull()) // ignore null list
          return;
        // The first non-null element decides for the whole list. If its type cannot hold
        // instances, the method returns without looking at the rest; otherwise every later element
        // is recursed into unchecked. The scan therefore relies on all elements of a list having
        // the same type.
        boolean may_contain_relations = false; // default: optimization purposes
        ValueList list = (ValueList)value;
        int size = list.getSize();
        for (int i = 0; i < size; i++) {
          Value element = list.getValueAt(i);
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          deleteOwnedInstancesAndLinkInstances(element);
        }
        return;
      }
      case 37: {
        if (value.isNull()) // ignore null set
          return;
        // Same first-element test as for lists, applied in the set's iteration order.
        boolean may_contain_relations = false;  // default: optimization purposes
        ValueSet set = (ValueSet)value;
        Iterator element_iterator = set.iterator();
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          deleteOwnedInstancesAndLinkInstances(element);
        }
        return;
      }
      case 38: {
        if (value.isNull()) // ignore null map
          return;
        // One flag serves both keys and values. Relation-capable keys set it, so values are then
        // recursed into without a type check, while a plain first key breaks out with the flag
        // still false and the first value is tested on its own. For example, a map from strings to
        // owned relations skips the keys after one look and cascades through every value.
        boolean may_contain_relations = false; // default: optimization purposes
        ValueMap map = (ValueMap)value;
        ValueSet key_set = map.getKeySet();
        ValueSet value_set = map.getValueSet();
        // first scan the keys
        Iterator element_iterator = key_set.iterator();
        key_scan:
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // keys of this type cannot contain instances; continue with the values
                break key_scan;
              }
            }
          }
          deleteOwnedInstancesAndLinkInstances(element);
        }
        // then scan the values
        element_iterator = value_set.iterator();
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          deleteOwnedInstancesAndLinkInstances(element);
        }
        return;
      }
      default: {
        // ignore all other value types
        return;
      }
    }
  }
  
  /**
   *  marks the instance as deleted, but does not remove any references
   */
  protected void purge() {
    // Unlike delete, this leaves footprints, string-selection counters, owned instances and the
    // class's records untouched, and fires no event.
    m_alive = false;
  }

  /**
   * Returns the stored value, or a fresh default object built from the attribute's type code. The
   * default is not stored, so changing it does not change the instance. Unknown attributes,
   * attributes without a type and type codes without a case here all yield null, and codes 6 and 7
   * both yield a StringValue.
   */
  public Value getValue(String attribute_name) {
    Value value = m_value_map.get(attribute_name);
    if (value != null) // value is explicitly set
      return value;
    // value is not explicitly set
    Attribute attribute = m_class.getAttribute(attribute_name);
    if (attribute == null)
      return null;
    DataType data_type = attribute.getType();
    if (data_type == null)
      return null;
    switch (data_type.getType()) {
      case 16: {
        return new RelationValue();
      }
      case 1: {
        return new BooleanValue();
      }
      case 2: {
        return new CharacterValue();
      }
      case 5: {
        return new IntegerValue();
      }
      case 4: {
        return new FloatValue();
      }
      case 6: {
        return new StringValue();
      }
      case 7: {
        return new StringValue();
      }
    }
    return null;
  }
  
  /**
   * Looks only at stored values and does no attribute lookup, so an unknown name also returns
   * default_value.
   */
  public Value getValue(String attribute_name, Value default_value) {
    Value value = m_value_map.get(attribute_name);
    return (value == null ? default_value : value);
  }
  
  public void setValue(String attribute_name, Value value, boolean permanent_overwrite) {
    doSetValue(attribute_name, value, false, permanent_overwrite);
  }
  
  public void setValue(String attribute_name, Value value) {
    doSetValue(attribute_name, value, false, false);
  }
    
  /**
   * Skips the whole update, triggers included, when the stored value already equals the new one.
   */
  public void setValueIfDifferent(String attribute_name, Value value) {
    doSetValue(attribute_name, value, true, false);
  }

  /**
   * Works in three stages: convert, compare, then apply. The new value is first made assignable by
   * the attribute or relation type, then compared with the old one if set_if_different asks for
   * it, and only then are the side records moved from old to new. permanent_overwrite forces the
   * update even for equal values.
   */
  public void doSetValue(String attribute_name, Value value, boolean set_if_different, boolean permanent_overwrite) {
    if (m_temporary)
      throw new DataAccessError("Cannot set non-temporary values for a temporary instance");
    // True while instance recreation is off; only then are the hash-consistency checks below run.
    boolean alloc_new_instances = !m_class.getObjectSpace().instanceRecreationEnabled();
    Attribute attribute = m_class.getAttribute(attribute_name);
    if (attribute == null)
      throw new DataAccessError("Cannot access unknown attribute '"+attribute_name+"' in class "+m_class.getFullName());
    
    Value assignable_value;
    switch (attribute.getType().getType()) {
      // special handling for relation values
      case 16:
      case 17:
      case 18:
      case 19: {
        RelationType relation_type = (RelationType)attribute.getType();
        // During recreation no old value is passed in, so the relation type builds the new value
        // without regard to what is stored.
        if (getSchemaClass().getObjectSpace().instanceRecreationEnabled())
          assignable_value = relation_type.createAssignableRelationValue(this, null, value, permanent_overwrite);
        else {
          // May be a fresh default RelationValue from getValue when nothing is stored for this
          // attribute yet.
          Value old_value = getValue(attribute_name);
          assignable_value = relation_type.createAssignableRelationValue(this, old_value, value, permanent_overwrite);
        }
        break;
      }
      // ordinary handling for all other values
      default: {
        // A type error is enriched with this instance and the attribute name before it is
        // rethrown, so the caller learns where the conversion failed.
        try {
          assignable_value = attribute.createAssignableValue(this, value, permanent_overwrite);
        }
        catch (ValueTypeError error) {
          error.setInstance(this);
          error.setAttributeName(attribute_name);
          throw error;
        }
      }
    }

    // Read again from the map, because the relation branch may have seen a synthesized default
    // rather than a stored value.
    Value old_value = m_value_map.get(attribute_name);
    StringBuilder old_string_builder = new StringBuilder(); // diagnostic info
    StringBuilder new_string_builder = new StringBuilder();
    // diagnostic info
    if (old_value == null)
      old_string_builder.append("null");
    else
      old_value.print(old_string_builder);
    if (assignable_value == null)
      new_string_builder.append("null");
    else
      assignable_value.print(new_string_builder);
  
    // consistency check: make sure all sets and maps are hash consistent
    if (alloc_new_instances) {
      // Only top-level sets and maps of the old and new value are checked; an inconsistent one
      // aborts the write before anything has been changed.
      if (old_value != null) {
        if (old_value instanceof ValueMap) {
          if (((ValueMap)old_value).areElementHashCodesConsistent() == false)
            throw new RuntimeException("Old value map is NOT hash-consistent when calling "+this.toString()+"::doSetValue(attribute_name="+attribute_name+", ...)");
        } else if (old_value instanceof ValueSet) {
          if (((ValueSet)old_value).areElementHashCodesConsistent() == false)
            throw new RuntimeException("Old value set is NOT hash-consistent when calling "+this.toString()+"::doSetValue(attribute_name="+attribute_name+", ...)");
        }
      }
      if (assignable_value != null) {
        if (assignable_value instanceof ValueMap) {
          if (((ValueMap)assignable_value).areElementHashCodesConsistent() == false)
            throw new RuntimeException("New value map is NOT hash-consistent when calling "+this.toString()+"::doSetValue(attribute_name="+attribute_name+", ...)");
        } else if (assignable_value instanceof ValueSet) {
          if (((ValueSet)assignable_value).areElementHashCodesConsistent() == false)
            throw new RuntimeException("New value set is NOT hash-consistent when calling "+this.toString()+"::doSetValue(attribute_name="+attribute_name+", ...)");
        }
      }
    }
  
    // If set_if_different is requested without permanent_overwrite and the
    // old value equals the new value, no update is performed.
    
    boolean old_is_null = (old_value == null || old_value.isNull());
    boolean new_is_null = (assignable_value == null || assignable_value.isNull());
    // Worked cases for set_if_different without permanent_overwrite: nothing stored and a null new
    // value count as equal, so nothing happens; nothing stored and a non-null new value count as
    // unequal; both non-null falls to equals below. In every other call mode the flag stays false
    // and the update always runs.
    boolean values_are_equal = (permanent_overwrite == true || set_if_different == false ? false : old_is_null==new_is_null);

    if (permanent_overwrite == false && set_if_different == true) {
      if (old_value != null && assignable_value != null)
        values_are_equal = old_value.equals(assignable_value);
    }
    
    if (permanent_overwrite == true || set_if_different ==false || values_are_equal == false) {
      // collect all owned instances and link instances in the old value and
      // delete the ones that are not in the new value
      Set<Instance> remaining_instances = new HashSet<Instance>();
      // The old value's owned and link instances go into the set and the new value's come out
      // again, leaving only those the old value alone held. For example, an old list owning A and
      // B replaced by one owning B and C deletes just A. This happens before the map is updated.
      collectOwnedInstancesAndLinkInstances(old_value, remaining_instances, false);
      collectOwnedInstancesAndLinkInstances(assignable_value, remaining_instances, true);
      Iterator<Instance> iterator = remaining_instances.iterator();
      while (iterator.hasNext())
        iterator.next().delete();
      
      // Each record is moved in two symmetric steps: the old value's contribution is taken away
      // before the map changes and the new value's is added afterwards, so parts kept in both
      // values cancel out.
      if (m_class.getObjectSpace().experimentalFeaturesEnabled())
        subtractFromFootprint(attribute, old_value);
      decrementStringSelectionCounters(attribute.getType(), old_value);
      if (assignable_value != null)
        m_value_map.put(attribute_name, assignable_value);
      else
        m_value_map.remove(attribute_name);
      if (m_class.getObjectSpace().experimentalFeaturesEnabled())
        addToFootprint(attribute, assignable_value);
      incrementStringSelectionCounters(attribute.getType(), assignable_value);

      // Referenced instances lose one count per reference held by the old value, then gain one per
      // reference in the new value; an instance referenced by both ends with its count unchanged.
      updateReferencedInstancesReferrerCounts(attribute, old_value, false);
      updateReferencedInstancesReferrerCounts(attribute, assignable_value, true);

      markChanged();
      if (!getSchemaClass().getObjectSpace().instanceRecreationEnabled()) // no triggers while instances are being recreated
        attribute.fireTriggers(this);
    }
  }
  
  /**
   * Temporary values are write-once per attribute and stored exactly as given, with no type
   * conversion, counters, referrer counts or triggers.
   */
  public void setTemporaryValue(String attribute_name, Value value) {
    if (!m_temporary)
      throw new DataAccessError("Cannot set temporary values for a non-temporary instance");
    Attribute attribute = m_class.getAttribute(attribute_name);
    if (attribute == null)
      throw new DataAccessError("Cannot access unknown attribute '"+attribute_name+"' in class "+m_class.getFullName());
  
    Value old_value = m_value_map.get(attribute_name);
    if (old_value != null)
      throw new DataAccessError("Cannot change an already set temporary value");
  
    m_value_map.put(attribute_name, value);
  }

  /**
   * Values are copied only for attributes the source has stored explicitly. Non-temporary targets
   * copy with permanent_overwrite, so each copied value always replaces the current one even if
   * equal; temporary targets take them as temporary values.
   */
  public void paste(Instance source_instance) {
    boolean permanent_overwrite = !m_temporary;
    Iterator iterator = source_instance.m_value_map.keySet().iterator();
    while (iterator.hasNext()) {
      String attribute_name = (String)iterator.next();
      if (source_instance.getValue(attribute_name) == null) 
        continue;
      // A temporary target that already holds one of the source's attributes makes
      // setTemporaryValue throw.
      if (m_temporary)
        setTemporaryValue(attribute_name, source_instance.getValue(attribute_name));
      else
        setValue(attribute_name, source_instance.getValue(attribute_name), permanent_overwrite);
    }
  }

  /**
   * Walks a value and changes by one the referrer count of each instance it references. Direct
   * relations of codes 16 and 17 update their target. Inside lists, sets and maps the first
   * non-null element decides whether the rest are walked, as in the deletion cascade, and map keys
   * and values share one flag.
   */
  private void updateReferencedInstancesReferrerCounts(Attribute attribute, Value value, boolean increment) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    if (value == null || value.isNull())
      return;
    
    switch (value.getType()) {
      case 16:
      case 17: {
        Instance instance = ((RelationValue)value).getInstance();
        if (instance != null)
          instance.updateReferrerCount(this, attribute, increment);
        return;
      }
      case 36: {
        boolean may_contain_relations = false; // default: optimization purposes
        ValueList list = (ValueList)value;
        int size = list.getSize();
        for (int i = 0; i < size; i++) {
          Value element = list.getValueAt(i);
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          updateReferencedInstancesReferrerCounts(attribute, element, increment);
        }
        return;
      }
      case 37: {
        boolean may_contain_relations = false; // default: optimization purposes
        ValueSet set = (ValueSet)value;
        Iterator element_iterator = set.iterator();
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          updateReferencedInstancesReferrerCounts(attribute, element, increment);
        }
        return;
      }
      case 38: {
        boolean may_contain_relations = false; // default: optimization purposes 
        ValueMap map = (ValueMap)value;
        ValueSet key_set = map.getKeySet();
        ValueSet value_set = map.getValueSet();
        // first scan the keys
        Iterator element_iterator = key_set.iterator();
        key_scan:
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // keys of this type cannot contain instances; continue with the values
                break key_scan;
              }
            }
          }
          updateReferencedInstancesReferrerCounts(attribute, element, increment);
        }
        // then scan the values
        element_iterator = value_set.iterator();
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          updateReferencedInstancesReferrerCounts(attribute, element, increment);
        }
        return;
      }
      default: {
        // all other value types cannot reference instances
        return;
      }
    }
  }
  
  /**
   * The instances that refer to this instance through a reference or an association.
   */
  Set<Instance> getReferrers() {
    // Returns the map's live key view, so it reflects later count changes and only ever contains
    // referrers with a positive count.
    return m_referrer_map.keySet();
  }

  /**
   * Counts are kept per referring instance, not per attribute: two attributes of one referrer
   * pointing here give a count of 2. Decrementing a missing entry starts from 0 and throws as an
   * underflow, and reaching 0 removes the entry.
   */
  void updateReferrerCount(Instance referrer_instance, Attribute attribute, boolean increment) {
    Integer referrer_count = m_referrer_map.get(referrer_instance);
    if (referrer_count == null) {
      referrer_count = 0;
    }
    if (increment)
      referrer_count = referrer_count + 1;
    else
      referrer_count = referrer_count - 1;
    if (referrer_count < 0) {
      throw new RuntimeException("INTERNAL ERROR: refferer count underflow (instance="+this.toString()+" referrer="+referrer_instance.toString()+")");
    }
    if (referrer_count == 0) {
      // purge obsolete entries
      m_referrer_map.remove(referrer_instance);
    } else {
      m_referrer_map.put(referrer_instance, referrer_count);
    }
  }

  /**
   * Adds (remove false) or removes (remove true) the link instances of codes 16 and 17 and the
   * related instances of codes 18 and 19 found in a value. It recurses through lists, sets and
   * maps with the same first-element test. doSetValue calls it in add mode for the old value and
   * in remove mode for the new one to get the difference.
   */
  private void collectOwnedInstancesAndLinkInstances(Value value, Set<Instance> set, boolean remove) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    if (value == null || value.isNull())
      return;
    
    switch (value.getType()) {
      case 16:
      case 17: {
        if (value.isNull()) // ignore null values
          return;
        Instance link_instance = ((RelationValue)value).getLinkInstance();
        if (link_instance == null) // ignore values without link instance
          return;
        if (remove)
          set.remove(link_instance);
        else
          set.add(link_instance);
        return;
      }
      case 18:
      case 19: {
        if (value.isNull()) // ignore null values
          return;
        Instance owned_instance = ((RelationValue)value).getInstance();
        if (remove)
          set.remove(owned_instance);
        else
          set.add(owned_instance);
        return;
      }
      case 36: {
        if (value.isNull()) // ignore null lists
          return;
        boolean may_contain_relations = false;  // default: optimization purposes
        ValueList list = (ValueList)value;
        int size = list.getSize();
        for (int i = 0; i < size; i++) {
          Value element = list.getValueAt(i);
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          collectOwnedInstancesAndLinkInstances(element, set, remove);
        }
        return;
      }
      case 37: {
        if (value.isNull()) // ignore null sets
          return;
        boolean may_contain_relations = false; // default: optimization purposes
        ValueSet set_value = (ValueSet)value;
        Iterator element_iterator = set_value.iterator();
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          collectOwnedInstancesAndLinkInstances(element, set, remove);
        }
        return;
      }
      case 38: {
        if (value.isNull()) // ignore null maps
          return;
        boolean may_contain_relations = false; // default: optimization purposes
        ValueMap map = (ValueMap)value;
        ValueSet key_set = map.getKeySet();
        ValueSet value_set = map.getValueSet();
        // first scan the keys
        Iterator element_iterator = key_set.iterator();
        key_scan:
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // keys of this type cannot contain instances; continue with the values
                break key_scan;
              }
            }
          }
          collectOwnedInstancesAndLinkInstances(element, set, remove);
        }
        // then scan the values
        element_iterator = value_set.iterator();
        while (element_iterator.hasNext()) {
          Value element = (Value)element_iterator.next();
          if (element == null)
            continue;
          if (may_contain_relations == false) { // optimization
            switch (element.getType()) {
              case 16:
              case 17:
              case 18:
              case 19:
              case 36:
              case 37:
              case 38: {
                may_contain_relations = true;
                break;
              }
              default: {
                // elements of this type cannot contain instances
                return;
              }
            }
          }
          collectOwnedInstancesAndLinkInstances(element, set, remove);
        }
        return;
      }
      default: {
        // ignore all other value types
        return;
      }
    }
  }

  /**
   * True for the instance's own class and for any class it is a subclass of.
   */
  public boolean isInstanceOf(Class schema_class) {
    if (m_class == schema_class)
      return true;
    return m_class.isSubClassOf(schema_class);
  }
  
  public boolean isLinkInstance() {
    return (m_class.getItemType() == SchemaItem.ITEM_TYPE_LINK_CLASS);
  }
  
  /**
   *  Establishes the instance links for all relation and collection values
   *  of this instance
   */
  public void establishInstanceLinks() {
    // Visits only stored values. Relations link themselves to this instance and attribute, while
    // collections pass the attribute's declared type so their elements can do the same.
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    Iterator<String> attribute_name_iterator = m_value_map.keySet().iterator();
    while (attribute_name_iterator.hasNext()) {
      String attribute_name = (String)attribute_name_iterator.next();
      Value value = m_value_map.get(attribute_name);
      Attribute attribute = m_class.getAttribute(attribute_name);
      switch (value.getType()) {
        // direct establishment
        case 16:
        case 17:
        case 18:
        case 19: {
          ((RelationValue)value).establishLink(this, attribute);
          continue;
        }
        // indirect establishment
        case 36:
        case 37:
        case 38: {
          ((ValueCollection)value).establishInstanceLinks(this, attribute, attribute.getType());
          continue;
        }
        // all other cases don't need to update ownership/linkage
        default: {
          continue;
        }
      }
    }
  }

  /**
   * For a target owned by an item of type 66 or 71, property id 15 recomputes the displayed name
   * and 16 the sort key; every other combination only prints a message.
   */
  public void triggerFired(ValueExpressionContainer target) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    ModelItem property_owner = target.getOwner();
    byte target_property_id = target.getPropertyID();
    switch (property_owner.getItemType()) {
      case 66:
      case 71: {
        switch (target_property_id) {
          case 15: {
            updateDisplayedName();
            break;
          }
          case 16: {
            updateSortKey();
            break;
          }
          default: {
            System.out.println("trigger target property type unprocessed");
          }
        }
        break;
      }
      default: {
        System.out.println("trigger event unprocessed");
      }
    }
  }
  
  /**
   * Stores the generated value directly instead of going through doSetValue, so there is no type
   * conversion, change mark, counters, referrer counts or triggers, only the footprint when
   * enabled.
   */
  protected void runValueGenerator(Attribute attribute) {
    Value value = attribute.getValueGenerator().generateValue();
    m_value_map.put(attribute.getName(), value);
    if (m_class.getObjectSpace().experimentalFeaturesEnabled())
      addToFootprint(attribute, value);	
  }
  
  /**
   * Only the first call after construction or after clearChangedState notifies the object space.
   */
  private void markChanged() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    if (m_changed)
      return;
    m_changed = true;
    m_class.getObjectSpace().markChanged();
  }
  
  public void clearChangedState() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    m_changed = false;
  }
  
  // Orders instances by their sort keys
  public int compareTo(Instance instance) throws ClassCastException {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    
    if (this == instance)
      return 0;
    s_count++;
    // Plain string comparison of the sort keys, so the UID suffix compares as text: "a [10]" sorts
    // before "a [9]" because '1' precedes '9'. Both keys must already exist, meaning
    // finishCreation has run on both instances. Comparing an instance with itself returns 0 before
    // the counter is touched.
    return m_sort_key.compareTo(instance.m_sort_key);
  }

  // Returns the instance footprint
  public DataFootprint getFootprint() {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    return m_footprint;
  }
  
  // Adds the footprint of an attribute value to the instance, attribute,
  // class and object space footprints; null values are counted as implicit
  // null values only
  private void addToFootprint(Attribute attribute, Value value) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    if (value == null || value.isNull()) {
      m_footprint.m_implicit_null_values++;
      attribute.getFootprint().m_implicit_null_values++;
      m_class.getFootprint().m_implicit_null_values++;
      m_class.getObjectSpace().getFootprint().m_implicit_null_values++;
      return;
    }
    // A non-null value's footprint is measured once into a fresh DataFootprint using the object
    // space's settings and then added to all four levels, so they stay in step.
    DataType type = attribute.getType();
    DataFootprintSettings settings = m_class.getObjectSpace().getFootprintSettings();
    DataFootprint value_footprint = new DataFootprint();
    value.getFootprint(type, value_footprint, settings);
    
    m_footprint.add(value_footprint);
    attribute.addToFootprint(value_footprint);
    m_class.addToFootprint(value_footprint);
    m_class.getObjectSpace().addToFootprint(value_footprint);
  }
  
  private void subtractFromFootprint(Attribute attribute, Value value) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    if (value == null || value.isNull()) {
      m_footprint.m_implicit_null_values--;
      attribute.getFootprint().m_implicit_null_values--;
      m_class.getFootprint().m_implicit_null_values--;
      m_class.getObjectSpace().getFootprint().m_implicit_null_values--;
      return;
    }
    // Mirrors addToFootprint step by step. Measuring the old value again with the current settings
    // has to give what was added earlier for the totals to return to their prior state.
    DataType type = attribute.getType();
    DataFootprintSettings settings = m_class.getObjectSpace().getFootprintSettings();
    DataFootprint value_footprint = new DataFootprint();
    value.getFootprint(type, value_footprint, settings);

    m_footprint.subtract(value_footprint);
    attribute.subtractFromFootprint(value_footprint);
    m_class.subtractFromFootprint(value_footprint);
    m_class.getObjectSpace().subtractFromFootprint(value_footprint);
  }
  
  /**
   * Dispatches on the declared type, not on the value's own type. Values of code 7 are passed to
   * removeSelectableValue on their type, and lists, sets, map keys and map values recurse with
   * their declared element, key and value types. Null values were never counted, so they are
   * skipped.
   */
  private void decrementStringSelectionCounters(DataType data_type, Value value) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    if (value == null || value.isNull()) // do NOT count null values!
      return;
    
    switch (data_type.getType()) {
      case 7: {
        ((StringSelectionType)data_type).removeSelectableValue(((StringValue)value).getValue());
        return;
      }
      case 36: {
        ListType list_type = (ListType)data_type;
        DataType element_type = list_type.getElementType();
        Iterator iterator = ((ValueList)value).iterator(); 
        while (iterator.hasNext()) {
          Value element_value = (Value)iterator.next();
          decrementStringSelectionCounters(element_type, element_value);
        }
        return;
      }
      case 37: {
        SetType set_type = (SetType)data_type;
        DataType element_type = set_type.getElementType();
        Iterator iterator = ((ValueSet)value).iterator();
        while (iterator.hasNext()) {
          Value element_value = (Value)iterator.next();
          decrementStringSelectionCounters(element_type, element_value);
        }
        return;
      }
      case 38: {
        MapType map_type = (MapType)data_type;
        DataType key_type = map_type.getKeyType();
        Iterator iterator = ((ValueMap)value).getKeySet().iterator(); 
        while (iterator.hasNext()) {
          Value map_key_value = (Value)iterator.next();
          decrementStringSelectionCounters(key_type, map_key_value);
        }
        DataType value_type = map_type.getValueType();
        iterator = ((ValueMap)value).getValueSet().iterator();
        while (iterator.hasNext()) {
          Value map_value_value = (Value)iterator.next();
          decrementStringSelectionCounters(value_type, map_value_value);
        }
        return;
      }
      default: {
        // ignore other types
        return;
      }
    }
  }
  
  /**
   * Counterpart of the decrement above. doSetValue calls the two around the map update, so a
   * string kept across a write ends with the same count.
   */
  private void incrementStringSelectionCounters(DataType data_type, Value value) {
    if (m_temporary)
      throw new RuntimeException(TEMPORARY_INSTANCE_CONTROL_FLOW_ERROR);
    if (value == null || value.isNull()) // do NOT count null values!
      return;
    
    switch (data_type.getType()) {
      case 7: {
        ((StringSelectionType)data_type).addSelectableValue(((StringValue)value).getValue());
        return;
      }
      case 36: {
        ListType list_type = (ListType)data_type;
        DataType element_type = list_type.getElementType();
        Iterator iterator = ((ValueList)value).iterator(); 
        while (iterator.hasNext()) {
          Value element_value = (Value)iterator.next();
          incrementStringSelectionCounters(element_type, element_value);
        }
        return;
      }
      case 37: {
        SetType set_type = (SetType)data_type;
        DataType element_type = set_type.getElementType();
        Iterator iterator = ((ValueSet)value).iterator(); 
        while (iterator.hasNext()) {
          Value element_value = (Value)iterator.next();
          incrementStringSelectionCounters(element_type, element_value);
        }
        return;
      }
      case 38: {
        MapType map_type = (MapType)data_type;
        DataType key_type = map_type.getKeyType();
        Iterator iterator = ((ValueMap)value).getKeySet().iterator();
        while (iterator.hasNext()) {
          Value map_key_value = (Value)iterator.next();
          incrementStringSelectionCounters(key_type, map_key_value);
        }
        DataType value_type = map_type.getValueType();
        iterator = ((ValueMap)value).getValueSet().iterator();
        while (iterator.hasNext()) {
          Value map_value_value = (Value)iterator.next();
          incrementStringSelectionCounters(value_type, map_value_value);
        }
        return;
      }
      default: {
        // ignore other types
        return;
      }
    }
  }

  /**
   * Writes ",name=<value>" for each stored attribute, with a comma before every entry and in
   * HashMap order. The output therefore starts with a comma when anything is stored and is empty
   * otherwise.
   */
  public void printAttributes(StringBuilder string_builder) {
    // Iterate over all assigned attributes
    Iterator<String> iterator = m_value_map.keySet().iterator(); 
    while (iterator.hasNext()) {
      string_builder.append(',');
      String attribute_name = (String)iterator.next();
      string_builder.append(attribute_name);
      string_builder.append('=');
      Value value = m_value_map.get(attribute_name);
      if (value == null)
        string_builder.append("null");
      else
        value.print(string_builder);
    }
  }

  /**
   * Unlike getCommonName, this uses the class's full name and also works for temporary instances,
   * which print with the id -1.
   */
  public String toString() {
    StringBuilder string_builder = new StringBuilder();
    string_builder.append(m_class.getFullName());
    string_builder.append(".");
    string_builder.append(m_id);
    return string_builder.toString();
  }

}
