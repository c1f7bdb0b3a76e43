/*
 * Keeps one node of a tree of namespaces that owns named model items: nested namespaces, classes,
 * enumeration, record and string selection types, typedefs, value generators and constants. Every
 * create method builds an item and passes it to addSymbol, which appends it to the ordered item
 * list and the symbol registry. registerSymbol then files the item into m_item_map and the
 * per-kind maps that the lookup methods read. Unqualified lookups climb the m_parent chain, while
 * qualified ones descend through owned namespaces and classes. Change bits and validation state
 * are reported upward to the parent or, for the root, to the model.
 */
package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

/**
 * Every owner interface is served by one shared symbol registry: m_symbol_map holds the winner for
 * each name, m_unmapped_symbols holds the losers, and registerSymbol and unregisterSymbol keep the
 * kind maps in step with the winners.
 */
public class Namespace extends ModelItemImplBase implements NamedModelItem, ClassOwner, ConstantOwner, EnumerationTypeOwner, NamespaceOwner, NamespaceScope,
                                                            RecordTypeOwner, StringSelectionTypeOwner, TypeDefOwner, ValueGeneratorOwner {

  // ------                  property ids                  ------

  public static final byte PROPERTY_MIN                    = 1;

  /**
   * Each property id N selects bit N-1 of m_changes and entry N-1 of s_property_names, so ids have
   * to stay dense, start at 1 and match that table's order.
   */
  public static final byte PROPERTY_NAME                   = 1;
  public static final byte PROPERTY_DOCUMENTATION          = 2;
  public static final byte PROPERTY_CM_STATUS              = 3;
  public static final byte PROPERTY_AVAILABLE_SINCE_VERSION   = 4;
  public static final byte PROPERTY_DEPRECATED_SINCE_VERSION  = 5;
  public static final byte PROPERTY_SUB_ITEMS              = 6;
  public static final byte PROPERTY_SUB_ITEM_PROPERTIES    = 7;
  public static final byte PROPERTY_DISPLAYED_NAME         = 8;

  /**
   * isPropertyChanged accepts ids up to this bound. m_changes is a short, so an id above 16 would
   * shift its bit out of range.
   */
  public static final byte PROPERTY_MAX                    = 8;


  // ------            item type and profile               ------

  public int getItemType() { return 65; }

  /**
   * The mask contains the 8L bit that getParentNamespaceScope tests, so a Namespace acting as
   * logical owner is used directly as a NamespaceScope.
   */
  public long getItemProfile() {
    return 98313L;
  }


  // ------               public methods                    ------

  public void initializeProperties()
  {
    // Needs a model to be attached already, because the CM status default comes from the model's
    // information model defaults.
    m_cm_status = getModel().getInformationModelDefaults().m_cm_status;
  }

  /**
   * A deleted namespace has m_model set to null, so even the former root reports false here.
   */
  public boolean isRootNamespace() { return m_parent==null && m_model!=null; }

  public Namespace getParentNamespace() { return m_parent; }


  // ------             ModelItem implementation       ------

  public InformationModel getModel() { return m_model; }
  /**
   * A nested namespace is owned by its parent. Only the root, which has no parent, is owned
   * directly by the model.
   */
  public ModelItem getImplementationalItemOwner() { return m_parent!=null ? m_parent : m_model; }
  /**
   * The root namespace is skipped as a logical owner. Both the root and any namespace directly
   * under it report the model, and deeper namespaces report their parent.
   */
  public ModelItem getLogicalItemOwner() { return m_parent==null ? m_model : m_parent.m_parent==null ? m_model : m_parent; }

  /**
   * The recursion reaches the outermost owner first, so the vector is ordered outside-in and ends
   * with this namespace.
   */
  public Vector<ModelItem> getImplementationalItemOwnerChain() {
    ModelItem owner = getImplementationalItemOwner();
    Vector<ModelItem> chain = owner !=null ? owner.getImplementationalItemOwnerChain() : new Vector<ModelItem>();
    chain.add(this);
    return chain;
  }

  /**
   * Returns the predecessor in a depth-first ordering where each item comes before its contents. A
   * null argument asks for the last item of this whole subtree. For items [a, b], the predecessor
   * of b is a.getPreviousModelItem(null), which is the deepest last item inside a.
   */
  public ModelItem getPreviousModelItem(ModelItem owned_model_item) {

    if (m_parent==null/*rootnamespace*/) {

      // The root is not an item of its own in the ordering, so the model comes before the first
      // top-level item.
      if (m_item_vector.isEmpty()) return m_model;
      if (owned_model_item==null) return m_item_vector.lastElement().getPreviousModelItem(null);

      int position = m_item_vector.indexOf(owned_model_item);
      // An item not found here is treated like the first child, so the owner comes before it.
      if (position<0) return m_model;
      position --;
      if (position<0) return m_model;
      return m_item_vector.get(position).getPreviousModelItem(null);
    }

    // With no children, this namespace is the last item of its own subtree.
    if (m_item_vector.isEmpty()) return this;

    if (owned_model_item==null) return m_item_vector.lastElement().getPreviousModelItem(null);

    int position = m_item_vector.indexOf(owned_model_item);
    if (position<0) return this;

    position --;
    if (position<0) return this;

    return m_item_vector.get(position).getPreviousModelItem(null);
  }

  /**
   * Returns the successor in the same depth-first order. A null argument yields the first child.
   * After the last child, the search moves on to the item after this namespace in the parent.
   */
  public ModelItem getNextModelItem(ModelItem owned_model_item) {

    if (m_parent==null/*rootnamespace*/) {

      // At the end of the root's items the traversal is over, so null is returned.
      if (m_item_vector.isEmpty()) return null;
      if (owned_model_item==null) return m_item_vector.firstElement();

      int position = m_item_vector.indexOf(owned_model_item);
      if (position<0) return null;

      position ++;
      if (position==m_item_vector.size()) return null;

      return m_item_vector.get(position);
    }

    // Having no children, this namespace is followed by its next sibling, which the parent
    // supplies.
    if (m_item_vector.isEmpty()) return m_parent.getNextModelItem(this);
    if (owned_model_item==null) return m_item_vector.firstElement();

    int position = m_item_vector.indexOf(owned_model_item);
    if (position<0) return m_parent.getNextModelItem(this);

    position ++;
    if (position==m_item_vector.size()) return m_parent.getNextModelItem(this);

    return m_item_vector.get(position);
  }


  // ------             NamedModelItem implementation       ------

  public String getLocalName() { return m_name; }

  /**
   * Does nothing while m_name is null or when the name is unchanged. The order matters: the
   * validation state is reset, the name is stored, the parent re-keys its maps from the old name,
   * referrers are resynced, and finally the model is notified.
   */
  public void setLocalName(String local_name) {

    if (m_name!=null && !m_name.equals(local_name)) {

      // A new name can break earlier name checks. If this item was fully valid, the reset also
      // reports the drop to its parent.
      setValidationState((byte) 0);

      String old_name = m_name;
      m_name = local_name;
      markChanged(PROPERTY_NAME);

      // The parent's symbolNameChanged expects getLocalName() to return the new name already,
      // which is why m_name is assigned first.
      if (m_parent!=null) m_parent.ownedModelItemNameChanged(this, old_name, local_name);

      // sync all registered referrers to the new name

      Vector<ModelItem> referrers = new Vector<ModelItem>();
      // Qualified names of items below this namespace contain its name, so the referrers of every
      // nested named type are gathered and resynced.
      getAllRegisteredNamedModelItemReferrers(referrers);

      for (ModelItem item : referrers) {

        // Referrers that are neither type referrers nor data member referrers are collected but
        // left untouched.
        if (item instanceof NamedTypeReferrer)
          ((NamedTypeReferrer)item).syncTypeName();

        else if (item instanceof DataMemberReferrer)
          ((DataMemberReferrer) item).syncMemberName();
      }

      if (m_model!=null) m_model.fireModelItemNameChanged(this);
    }
  }

  /**
   * For B inside A, A writes its own prefix and then "A::", after which "B" is appended without a
   * trailing separator.
   */
  public String getFullName() {

    StringBuilder sb = new StringBuilder();
    buildFullName(sb, false);
    return sb.toString();
  }

  /**
   * Appends the enclosing scope's prefix recursively, then this name. as_context asks for a
   * trailing "::" because a nested name follows. The root writes no name, only "::".
   */
  public void buildFullName(StringBuilder builder, boolean as_context) {

    if (!isRootNamespace()) {
      NamespaceScope scope = getParentNamespaceScope();
      if (scope!=null) scope.buildFullName(builder, true);
      // Names that are not legal user-space names get quoted, so the full name can still be split
      // at "::".
      builder.append(UtilityFunctions.quoteIllegalUserSpaceName(m_name));
    }

    // The root always ends with the separator, so the root's full name on its own is "::".
    if (as_context || isRootNamespace()) {
      builder.append("::");
    }
  }

  /**
   * Stored as an empty string but reported as null, so callers never see an empty displayed name.
   */
  public String getDisplayedName() { return m_displayed_name.isEmpty() ? null : m_displayed_name; }

  /**
   * null is normalized to the empty string, so clearing the value twice marks a change only once.
   */
  public void setDisplayedName(String displayed_name) {

    if (displayed_name==null) displayed_name = "";
    if (m_displayed_name.equals(displayed_name)) return;

    m_displayed_name = displayed_name;
    markChanged(PROPERTY_DISPLAYED_NAME);
  }


  /**
   * The root contributes an empty local ID, while other namespaces produce "namespace{<name>}".
   */
  public String getLocalItemID() { if (isRootNamespace()) return "";
                                   return "namespace{"+getLocalName()+"}"; }

  /**
   * Built recursively from the parent's ID. The root's empty name still yields "namespace{}", so
   * namespace A directly below the root gets "namespace{}::namespace{A}".
   */
  public String getFullItemID() {

    String result ="";
    if (m_parent!=null) result = m_parent.getFullItemID()+"::";

    return result + "namespace{"+m_name+"}";
  }

  public String getDocumentation() { return m_documentation; }
  /**
   * A null argument is ignored, so the documentation cannot be set to null. Passing the current
   * text marks no change.
   */
  public void setDocumentation(String documentation) {

    if (documentation!=null && !documentation.equals(m_documentation)) {

      m_documentation = documentation;
      markChanged(PROPERTY_DOCUMENTATION);
    }
  }

  public byte getCMStatus() { return m_cm_status; }

  /**
   * A change is recorded only when the value actually differs. This invalidates a validated state
   * through markChanged.
   */
  public void setCMStatus(byte cm_status) {

    if (m_cm_status!=cm_status) {
      m_cm_status = cm_status;
      markChanged(PROPERTY_CM_STATUS);
    }
  }

  public String getAvailableSinceVersion() { return m_available_since_version; }

  /**
   * Objects.equals lets null be stored and compared, unlike setDocumentation.
   */
  public void setAvailableSinceVersion(String version) {

    if (!Objects.equals(m_available_since_version, version)) {
      m_available_since_version = version;
      markChanged(PROPERTY_AVAILABLE_SINCE_VERSION);
    }
  }

  public String getDeprecatedSinceVersion() { return m_deprecated_since_version; }
  /**
   * Depends only on the CM status value 5 and ignores whether a deprecated-since version is set.
   */
  public boolean isDeprecated() { return m_cm_status==5; }

  public void setDeprecatedSinceVersion(String version) {

    if (!Objects.equals(m_deprecated_since_version, version)) {
      m_deprecated_since_version = version;
      markChanged(PROPERTY_DEPRECATED_SINCE_VERSION);
    }
  }

  /**
   * Handles three cases. A name without a qualifier is searched here and then in the ancestors. An
   * empty leading qualifier passes the rest to the model. Any other qualifier is resolved as a
   * namespace or class scope, here or in an ancestor, and the rest is resolved inside that scope.
   */
  public NamedModelItem getNamedModelItem(String full_name) {

    if (full_name==null) return null;

    String qualifier      = UtilityFunctions.getLeadingQualifier(full_name);
    String qualifiedName  = UtilityFunctions.getQualifiedNameRest(full_name);

    if (qualifier==null) /*unqualified name*/ return getNamedModelItemByUnqualifiedName(full_name);

    if (qualifier.isEmpty()) {
      if (m_model==null) return null;
      return m_model.accessNamedModelItemByQualifiedName(qualifiedName);
    }

    NamedModelItemOwner model_item_definition_owner = getModelItemDefinitionScopeByUnqualifiedName(qualifier);

    if (model_item_definition_owner==null) return null;
    return model_item_definition_owner.accessNamedModelItemByQualifiedName(qualifiedName);
  }


  // ------               NamedModelItemOwner implementation        ------

  public NamedModelItem getOwnedNamedModelItem(String model_item_name)
  {
    // Looks at this level only, and only at the names that won registration. Symbols still pending
    // are not found.
    if (model_item_name==null) return null;

    return m_item_map.get(model_item_name);
  }

  public Set<NamedModelItem> getOwnedNamedModelItems()
  {
    // Returns a new set on each call, so changing it does not touch m_item_map. The elements
    // themselves are shared.
    return new HashSet<NamedModelItem>(m_item_map.values());
  }

  /**
   * Inner definitions shadow outer ones because the search climbs toward the root only on a miss.
   */
  public NamedModelItem getNamedModelItemByUnqualifiedName(String model_item_name) {

    NamedModelItem result = getOwnedNamedModelItem(model_item_name);
    if (result!=null) return result;
    if (m_parent!=null) return m_parent.getNamedModelItemByUnqualifiedName(model_item_name);

    return null;
  }


  /**
   * Unlike getNamedModelItem, there is no empty-qualifier case, and an unqualified name is looked
   * up only at this level, not in the ancestors.
   */
  public NamedModelItem getNamedModelItemByQualifiedName(String qualified_model_item_name) {

    String qualifier = UtilityFunctions.getLeadingQualifier(qualified_model_item_name);

    if (qualifier!=null) {

      NamedModelItemOwner scope_owner = getModelItemDefinitionScopeByUnqualifiedName(qualifier);
      if (scope_owner==null) return null;

      return scope_owner.accessNamedModelItemByQualifiedName(UtilityFunctions.getQualifiedNameRest(qualified_model_item_name));
    }

    return getOwnedNamedModelItem(qualified_model_item_name);
  }


  /**
   * Only descends, never climbs to the parent. An absolute prefix is stripped only at a live root,
   * because m_model is null after delete.
   */
  public NamedModelItem accessNamedModelItemByQualifiedName(String qualified_model_item_name) {

    if (m_parent==null/*root namespace*/&&m_model!=null/*model valid prior destructor call*/) {

      if (UtilityFunctions.isNamespaceQualifiedNameAbsolute(qualified_model_item_name)) {
        qualified_model_item_name = UtilityFunctions.getQualifiedNameRest(qualified_model_item_name);
      }
    }

    String leading_qualifier = UtilityFunctions.getLeadingQualifier(qualified_model_item_name);

    if (leading_qualifier!=null) {

      // When a namespace and a class share the leading name, the namespace wins.
      NamedModelItemOwner model_item_owner = getOwnedNamespace(leading_qualifier);

      if (model_item_owner==null)
        model_item_owner = getOwnedClass(leading_qualifier);

      if (model_item_owner==null) return null;

      return model_item_owner.accessNamedModelItemByQualifiedName(UtilityFunctions.getQualifiedNameRest(qualified_model_item_name));
    }

    //----  unqualified name

    return getOwnedNamedModelItem(qualified_model_item_name);
  }

  /**
   * Search order is owned namespace, then owned class, then the same search in each ancestor, so
   * the nearest scope of that name is used.
   */
  public NamedModelItemOwner getModelItemDefinitionScopeByUnqualifiedName(String scope_name) {

    Namespace result = getOwnedNamespace(scope_name);
    if (result!=null) return result;

    Class result2 = getOwnedClass(scope_name);
    if (result2!=null) return result2;

    if (m_parent!=null) return m_parent.getModelItemDefinitionScopeByUnqualifiedName(scope_name);

    return null;
  }

  /**
   * Returns the internal vector itself, not a copy. Callers see later additions and removals, and
   * adding to it directly would bypass the symbol registry.
   */
  public Iterable<ModelItem> getOrderedOwnedModelItems()
  {
    return m_item_vector;
  }


  // ------               NamespaceScope implementation            ------

  public NamespaceScope getParentNamespaceScope() {

    // An owner whose profile has the 8L bit is a scope itself. Any other owner is cast to
    // NamedTypeProvider and asked for its own enclosing scope. With no owner the result is null.
    ModelItem logical_item_owner = getLogicalItemOwner();

    if (logical_item_owner==null) return null;
    if (logical_item_owner.testItemProfileAnyOf(8L)) return (NamespaceScope)logical_item_owner;

    return ((NamedTypeProvider)logical_item_owner).getParentNamespaceScope();
  }

  /**
   * Every call returns a new, empty set.
   */
  public Set<NamespaceScope> getExtendingScopes()
  {
    getParentNamespaceScope();
    Set<NamespaceScope> result = new HashSet<NamespaceScope>();

    return result;
  }

  /**
   * Returns the symbol that currently wins this name, which may come from another scope. Pending
   * symbols are not returned.
   */
  public NamedModelItem getSymbol(String symbol_name)
  {
    return m_symbol_map.get(symbol_name);
  }

  public Set<NamedModelItem> getSymbols()
  {
    return new HashSet<NamedModelItem>(m_symbol_map.values());
  }

  /**
   * Pending symbols are those that were added but lost a name conflict or were displaced later. A
   * copy is returned.
   */
  public Set<NamedModelItem> getPendingSymbols()
  {
    return new HashSet<NamedModelItem>(m_unmapped_symbols);
  }


  /**
   * A lower value means higher priority. Symbols defined in this namespace (1) outrank symbols
   * from any other scope (2).
   */
  private byte calculateScopePriority(NamespaceScope scope)
  {
    return scope==this ? (byte)1 : (byte)2;
  }

  /**
   * Keeps m_scope_vector sorted by priority, with ties kept in adoption order, and never holds a
   * scope twice. With [X], adding this (1) inserts it at index 0, giving [this, X]. Adding Y (2)
   * then appends it, giving [this, X, Y].
   */
  private void addToAdoptedScopes(NamespaceScope scope)
  {
    byte scope_priority = calculateScopePriority(scope);
    m_scope_vector.iterator();
    int i, n=m_scope_vector.size();

    for (i=0; i<n; i++) {

      NamespaceScope other_scope = m_scope_vector.get(i);

      // A scope already present is always met before any insertion point, because insertion needs
      // a strictly lower priority than the entry at that position.
      if (scope==other_scope) return;
      if (scope_priority < calculateScopePriority(other_scope)) {
        m_scope_vector.add(i, scope);
        return;
      }
    }

    m_scope_vector.add(scope);
  }

  /**
   * Adds a symbol from origin_scope and decides who owns its name. Only symbols from this
   * namespace enter the ordered item list. On a conflict, the new symbol takes the name if its
   * scope has higher priority, or equal priority and earlier adoption. Otherwise it stays pending
   * until the name becomes free.
   */
  public void addSymbol(NamedModelItem model_item, NamespaceScope origin_scope)
  {
    addToAdoptedScopes(origin_scope);
    markChanged(PROPERTY_SUB_ITEMS);

    String local_name = model_item.getLocalName();

    if (origin_scope==this) {
      m_item_vector.add(model_item);
      m_items.add(model_item);
    }

    // Every symbol starts out pending, because registerSymbol refuses anything that is not in
    // m_unmapped_symbols.
    m_unmapped_symbols.add(model_item);
    m_symbol_scope_map.put(model_item, origin_scope);

    // false here means another symbol already holds the local name.
    if (!registerSymbol(model_item)) {

      NamedModelItem other_model_item = m_symbol_map.get(local_name);
      // The current holder's origin scope is looked up so the two symbols' priorities can be
      // compared.
      NamespaceScope other_origin_scope = m_symbol_scope_map.get(other_model_item);

      byte scope_priority = calculateScopePriority(origin_scope);
      byte other_scope_priority = calculateScopePriority(other_origin_scope);

      // For example, an own item "X" (priority 1) displaces an "X" from another scope (priority
      // 2). The displaced symbol goes back to pending rather than being dropped.
      if (scope_priority < other_scope_priority) {

        // switch priority to new symbol

        unregisterSymbol(other_model_item, local_name);
        // unregisterSymbol has just freed the name, so this registration succeeds.
        registerSymbol(model_item);
      }
      else if (scope_priority==other_scope_priority) {

        // both symbols have same priority, use earliest adopted scope

        int other_sequence_no = m_scope_vector.indexOf(other_origin_scope);
        // Two symbols from the same scope get equal indexes, so the first one added keeps the
        // name.
        int sequence_no = m_scope_vector.indexOf(origin_scope);

        if (sequence_no < other_sequence_no) {

          unregisterSymbol(other_model_item, local_name);
          registerSymbol(model_item);
        }
      }
    }
  }

  /**
   * Removes a symbol and lets another take its name. pending_model_item is an optional replacement
   * that must not be known here yet. Without a replacement, any pending symbol of the same name is
   * promoted. Only own-scope removals touch the ordered item list.
   */
  public void removeSymbol(NamedModelItem model_item, String local_name, NamedModelItem pending_model_item, NamespaceScope origin_scope)
  {
    if (pending_model_item!=null) {
      if (m_symbol_map.containsValue(pending_model_item)
        ||m_unmapped_symbols.contains(pending_model_item)
        ||m_symbol_scope_map.containsKey(pending_model_item)) {

        // Only logged. The removal still continues with the given replacement.
        System.out.println("ERROR: Namespace["+getFullName()+"]::removeSymbol("+model_item.getFullName()+") / pending_model_item "+pending_model_item.getFullName()+" already registered");
      }
    }

    if (origin_scope==this) {
      m_item_vector.remove(model_item);
      m_items.remove(model_item);
    }
    else if (m_items.contains(model_item)) {
      System.out.println("ERROR: Class["+getFullName()+"]::removeOwnedNamedModelItem("+model_item.getFullItemID()+") / contained in m_items");
      return;
    }

    markChanged(PROPERTY_SUB_ITEMS);

    // Only a symbol that holds the name needs unregistering. unregisterSymbol puts it into the
    // pending set, so the next line takes it out again.
    if (!m_unmapped_symbols.contains(model_item)) unregisterSymbol(model_item, local_name);

    m_unmapped_symbols.remove(model_item);
    m_symbol_scope_map.remove(model_item);

    // A given replacement is recorded as pending with the same origin scope, unless it already
    // holds a name here.
    if (pending_model_item!=null) {
      if (!m_symbol_map.containsValue(pending_model_item)) {

        m_unmapped_symbols.add(pending_model_item);
        m_symbol_scope_map.put(pending_model_item, origin_scope);
      }
    }
    else {
      // determine model_item to overwrite model_item removed above

      pending_model_item = determinePendingSymbol(local_name);
    }

    // Registration fails if another symbol still holds the name, for example when the removed item
    // was itself pending. The candidate then stays pending.
    if (pending_model_item!=null) {

      if (!registerSymbol(pending_model_item)) {

        NamedModelItem dummy=null;
      }
    }
  }

  /**
   * Expects model_item.getLocalName() to return new_name already, because registerSymbol files it
   * under that name. Re-keys the item under its new name, then lets a pending symbol, or the given
   * one, take over the freed old name.
   */
  public void symbolNameChanged(NamedModelItem model_item, String old_name, String new_name, NamedModelItem pending_model_item, NamespaceScope origin_scope)
  {
    // null names or an unchanged name make this call do nothing.
    if (model_item==null || old_name==null || new_name==null || old_name.equals(new_name)) return;


    if (pending_model_item!=null) {
      if (m_symbol_map.containsValue(pending_model_item)
        ||m_unmapped_symbols.contains(pending_model_item)
        ||m_symbol_scope_map.containsKey(pending_model_item)) {

        System.out.println("ERROR: Namespace["+getFullName()+"]::symbolNameChanged("+model_item.getFullName()+" <-- "+old_name+") / pending_model_item "+pending_model_item.getFullName()+" already registered");
      }
    }

    boolean symbol_unregistered = false;

    // Unregisters only if the item really held the old name. A pending item has nothing to
    // release.
    if (m_symbol_map.get(old_name)==model_item)
      symbol_unregistered = unregisterSymbol(model_item, old_name);

    // The item goes back through registration under its new name. If the new name is taken, it
    // stays pending.
    if (symbol_unregistered||m_unmapped_symbols.contains(model_item)) {

      registerSymbol(model_item);


      if (pending_model_item!=null) {
        if (!m_symbol_map.containsValue(pending_model_item)) {

          m_unmapped_symbols.add(pending_model_item);
          m_symbol_scope_map.put(pending_model_item, origin_scope);
        }
      }
      else {
        // determine model_item to overwrite model_item removed above

        pending_model_item = determinePendingSymbol(old_name);
      }

      // The old name is free now, so a waiting symbol of that name can claim it. If it is still
      // taken, the candidate stays pending.
      if (pending_model_item!=null) {

        if (!registerSymbol(pending_model_item)) {

          NamedModelItem dummy=null;
        }
      }
    }
  }

  /**
   * Preconditions: the item is pending and no symbol holds its local name. It is filed in
   * m_item_map and in every matching kind map, then moved from pending to m_symbol_map. On success
   * the two symbol collections never both contain it.
   */
  private boolean registerSymbol(NamedModelItem model_item)
  {
    if (model_item==null) return false;

    String local_item_name = model_item.getLocalName();

    if (!m_unmapped_symbols.contains(model_item)) {
      System.out.println("ERROR: Namespace["+getFullName()+"]::registerSymbol() / model_item not pending in m_unmapped_symbols");
      return false;
    }

    // Returns false both for a name held by another symbol and for an item registered already.
    // Only the second case is logged.
    if (m_symbol_map.containsKey(local_item_name)) {

      if (m_symbol_map.get(local_item_name)==model_item) {
        System.out.println("ERROR: Namespace["+getFullName()+"]::registerSymbol() / model_item already registered in m_symbol_map");
      }
      return false;
    }

    // The kind maps are filled only while m_item_map has no entry for the name, but the symbol is
    // mapped in either case.
    if (m_item_map.get(local_item_name)!=null) {

      System.out.println("ERROR: Namespace["+getFullName()+"]::registerSymbol() / model_item already registered in m_item_map");
    }
    else {

      m_item_map.put(local_item_name, model_item);

      // Separate ifs rather than else-if, because one item can land in several maps. An
      // enumeration type, for instance, can also be a NamedType.
      if (model_item instanceof Namespace)
        m_namespace_map.put(local_item_name, (Namespace)model_item);

      if (model_item instanceof Class)
        m_class_map.put(local_item_name, (Class)model_item);

      if (model_item instanceof NamedType)
        m_named_type_map.put(local_item_name, (NamedType) model_item);


      if (model_item instanceof EnumerationType)
        m_enumeration_type_map.put(local_item_name, (EnumerationType)model_item);

      if (model_item instanceof RecordType)
        m_record_type_map.put(local_item_name, (RecordType) model_item);

      if (model_item instanceof StringSelectionType)
        m_string_selection_type_map.put(local_item_name, (StringSelectionType) model_item);

      if (model_item instanceof TypeDef)
        m_typedef_map.put(local_item_name, (TypeDef) model_item);


      if (model_item instanceof ValueGenerator)
        m_value_generator_map.put(local_item_name, (ValueGenerator)model_item);

      // An Attribute goes into the constant map only when its item type is the constant type.
      if (model_item instanceof Attribute) {

        Attribute attribute = (Attribute)model_item;

        // item type 48: constant
        if (attribute.getItemType()==ITEM_TYPE_CONSTANT)
          m_constant_map.put(local_item_name, attribute);
      }
    }

    // Leaving the pending set is what marks the symbol as the current holder of its name.
    m_unmapped_symbols.remove(model_item);
    m_symbol_map.put(local_item_name, model_item);
    return true;
  }

  /**
   * Releases a name held by model_item. If the item does not hold it, the call logs the case with
   * a stack trace and returns false without any change. A released symbol returns to the pending
   * set instead of being forgotten.
   */
  private boolean unregisterSymbol(NamedModelItem model_item, String local_item_name)
  {
    if (model_item==null) return false;

    if (m_symbol_map.get(local_item_name)!=model_item) {

      System.out.println("ERROR: Namespace["+getFullName()
                        +"]::unregisterSymbol(model_item="+model_item.getFullName()
                        +", name="+local_item_name
                        +") / model_item not registered in m_symbol_map");

      // The exception is created only to print the current call stack. Nothing propagates to the
      // caller.
      try {
        throw new Exception();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    // ensure consistency

    if (m_item_map.get(local_item_name)==model_item) {

      // The kind maps are cleared only when m_item_map points at this very item, mirroring
      // registerSymbol.
      m_item_map.remove(local_item_name);

      if (model_item instanceof Namespace)
        m_namespace_map.remove(local_item_name);

      if (model_item instanceof Class)
        m_class_map.remove(local_item_name);

      if (model_item instanceof NamedType)
        m_named_type_map.remove(local_item_name);


      if (model_item instanceof EnumerationType)
        m_enumeration_type_map.remove(local_item_name);

      if (model_item instanceof RecordType)
        m_record_type_map.remove(local_item_name);

      if (model_item instanceof StringSelectionType)
        m_string_selection_type_map.remove(local_item_name);

      if (model_item instanceof TypeDef)
        m_typedef_map.remove(local_item_name);


      if (model_item instanceof ValueGenerator)
        m_value_generator_map.remove(local_item_name);

      if (model_item instanceof Attribute) {

        Attribute attribute = (Attribute)model_item;

        if (attribute.getItemType()==ITEM_TYPE_CONSTANT)
          m_constant_map.remove(local_item_name);
      }
    }
    else if (m_item_map.get(local_item_name)!=null) {

      System.out.println("ERROR: Namespace["+getFullName()+"]::unregisterSymbol() / another model_item of same name is registered in m_item_map");
    }

    // A caller that wants the symbol gone completely, as removeSymbol does, must also take it out
    // of m_unmapped_symbols.
    m_symbol_map.remove(local_item_name);
    m_unmapped_symbols.add(model_item);
    return true;
  }

  /**
   * Linear scan of a HashSet. When several pending symbols share the name, the one returned
   * depends on hash iteration order. local_item_name must not be null.
   */
  private NamedModelItem determinePendingSymbol(String local_item_name)
  {
    for (NamedModelItem pending_symbol : m_unmapped_symbols) {
      if (local_item_name.equals(pending_symbol.getLocalName())) return pending_symbol;
    }

    return null;
  }


  // ------               NamedTypeOwner implementation        ------

  public NamedType getNamedType(String type_name) {

    // Follows the same three cases as getNamedModelItem, but reads only the named-type maps at
    // each level.
    if (type_name==null) return null;

    String qualifier      = UtilityFunctions.getLeadingQualifier(type_name);
    String qualifiedName  = UtilityFunctions.getQualifiedNameRest(type_name);

    if (qualifier==null) /*unqualified name*/ return getNamedTypeByUnqualifiedName(type_name);

    if (qualifier.isEmpty()) {
      if (m_model==null) return null;
      return m_model.accessNamedTypeByQualifiedName(qualifiedName);
    }

    NamedTypeOwner owner = getTypeDefinitionScopeByUnqualifiedName(qualifier);

    if (owner==null) return null;
    return owner.accessNamedTypeByQualifiedName(qualifiedName);
  }

  public NamedType getOwnedNamedType(String user_type_name)
  {
    if (user_type_name==null) return null;

    // m_named_type_map holds every registered item that implements NamedType, whatever its
    // specific kind.
    return m_named_type_map.get(user_type_name);
  }

  public Set<NamedType> getOwnedNamedTypes()
  {
    return new HashSet<NamedType>(m_named_type_map.values());
  }

  /**
   * The nearest definition wins, because ancestors are searched only on a miss.
   */
  public NamedType getNamedTypeByUnqualifiedName(String unqualified_user_type_name) {

    NamedType result = getOwnedNamedType(unqualified_user_type_name);
    if (result!=null) return result;
    if (m_parent!=null) return m_parent.getNamedTypeByUnqualifiedName(unqualified_user_type_name);

    return null;
  }


  /**
   * A qualifier is resolved as a scope here or in an ancestor. An unqualified name is looked up at
   * this level only.
   */
  public NamedType getNamedTypeByQualifiedName(String qualified_user_type_name) {

    String qualifier = UtilityFunctions.getLeadingQualifier(qualified_user_type_name);

    if (qualifier!=null) {

      NamedTypeOwner type_definition_owner = getTypeDefinitionScopeByUnqualifiedName(qualifier);
      if (type_definition_owner==null) return null;

      return type_definition_owner.accessNamedTypeByQualifiedName(UtilityFunctions.getQualifiedNameRest(qualified_user_type_name));
    }

    return getOwnedNamedType(qualified_user_type_name);
  }


  /**
   * Descends only, and tries a namespace before a class of the same leading name. An absolute
   * prefix is stripped at a live root.
   */
  public NamedType accessNamedTypeByQualifiedName(String qualified_user_type_name) {

    if (m_parent==null/*root namespace*/&&m_model!=null/*model valid prior destructor call*/) {

      if (UtilityFunctions.isNamespaceQualifiedNameAbsolute(qualified_user_type_name)) {
        qualified_user_type_name = UtilityFunctions.getQualifiedNameRest(qualified_user_type_name);
      }
    }

    String leading_qualifier = UtilityFunctions.getLeadingQualifier(qualified_user_type_name);

    if (leading_qualifier!=null) {

      NamedTypeOwner type_owner = getOwnedNamespace(leading_qualifier);

      if (type_owner==null)
        type_owner = getOwnedClass(leading_qualifier);

      if (type_owner==null) return null;

      return type_owner.accessNamedTypeByQualifiedName(UtilityFunctions.getQualifiedNameRest(qualified_user_type_name));
    }

    //----  unqualified name

    return getOwnedNamedType(qualified_user_type_name);
  }

  /**
   * Same order as getModelItemDefinitionScopeByUnqualifiedName: owned namespace, owned class, then
   * ancestors.
   */
  public NamedTypeOwner getTypeDefinitionScopeByUnqualifiedName(String scope_name) {

    Namespace result = getOwnedNamespace(scope_name);
    if (result!=null) return result;

    Class result2 = getOwnedClass(scope_name);
    if (result2!=null) return result2;

    if (m_parent!=null) return m_parent.getTypeDefinitionScopeByUnqualifiedName(scope_name);

    return null;
  }


  // ------               Namespace implementation               ------


  protected Namespace(InformationModel model)
  {
    // The root has an empty name and no parent. Code outside this package and its subclasses
    // cannot create one.
    super();

    m_model = model;
    m_parent = null;
    m_name = "";
  }

  /**
   * Copies the model from the parent but does not register with it. createNamespace calls
   * addSymbol for that, and a namespace built directly stays unknown to its parent.
   */
  public Namespace(Namespace parent_namespace, String name)
  {
    super();

    m_model = parent_namespace.getModel();
    m_parent = parent_namespace;
    m_name = name;
  }


  // ------               NamespaceOwner implementation    ------

  public Namespace createNamespace(String namespace_name) {

    // A null name becomes "", so later getLocalName().equals calls never see null.
    if (namespace_name==null) namespace_name="";

    Namespace namespace = new Namespace(this, namespace_name);
    // If the name is taken, the new namespace stays pending. It is still in the item list, but
    // getOwnedNamespace will not find it.
    addSymbol(namespace, this);
    return namespace;
  }

  public Namespace getNamespace(String namespace_name) {

    if (namespace_name==null) return null;

    // Climbs the ancestors on a miss, unlike getOwnedNamespace.
    Namespace result = m_namespace_map.get(namespace_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getNamespace(namespace_name);
    return null;
  }

  public Namespace getOwnedNamespace(String namespace_name) {

    if (namespace_name==null) return null;
    return m_namespace_map.get(namespace_name);
  }

  public Set<Namespace> getOwnedNamespaces() {

    return new HashSet<Namespace>(m_namespace_map.values());
  }


  // ------               ClassOwner implementation        ------

  public Class createClass(String class_name, int class_type) {

    if (class_name==null) class_name="";

    // Class here is this package's model class, which shadows java.lang.Class.
    Class classdef = new Class(this, class_name, class_type);
    addSymbol(classdef, this);
    return classdef;
  }

  /**
   * Each shortcut only fixes the class type code passed on to createClass.
   */
  public Class createOrdinaryClass(String class_name) { return createClass(class_name, 66); }
  public Class createInterfaceClass(String class_name) { return createClass(class_name, 67); }
  public Class createLinkClass(String class_name) { return createClass(class_name, 70); }
  public Class createPartClass(String class_name) { return createClass(class_name, 71); }

  public Class getClass(String class_name) {

    if (class_name==null) return null;

    // The nearest enclosing class of that name wins.
    Class result = m_class_map.get(class_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getClass(class_name);
    return null;
  }

  public Class getOwnedClass(String class_name) {

    if (class_name==null) return null;
    return m_class_map.get(class_name);
  }

  public Set<Class> getOwnedClasses() {

    return new HashSet<Class>(m_class_map.values());
  }


  // ------               EnumerationTypeOwner implementation    ------

  public EnumerationType createEnumerationType(String enumeration_type_name) {

    if (enumeration_type_name==null) enumeration_type_name="";

    // As with namespaces, a name clash leaves the new type pending and absent from the kind maps.
    EnumerationType enumeration_type = new EnumerationType(this, enumeration_type_name);
    addSymbol(enumeration_type, this);
    return enumeration_type;
  }

  public EnumerationType getEnumerationType(String enumeration_type_name) {

    if (enumeration_type_name==null) return null;

    // Climbs the ancestors on a miss.
    EnumerationType result = m_enumeration_type_map.get(enumeration_type_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getEnumerationType(enumeration_type_name);
    return null;
  }

  public EnumerationType getOwnedEnumerationType(String enumeration_type_name) {

    if (enumeration_type_name==null) return null;
    return m_enumeration_type_map.get(enumeration_type_name);
  }

  public Set<EnumerationType> getOwnedEnumerationTypes() {

    return new HashSet<EnumerationType>(m_enumeration_type_map.values());
  }


  // ------               RecordTypeOwner implementation   ------

  public RecordType createRecordType(String record_type_name) {

    if (record_type_name==null) record_type_name="";

    RecordType record_type = new RecordType(this, record_type_name);
    addSymbol(record_type, this);
    return record_type;
  }

  public RecordType getRecordType(String record_type_name) {

    if (record_type_name==null) return null;

    // Climbs the ancestors on a miss.
    RecordType result = m_record_type_map.get(record_type_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getRecordType(record_type_name);
    return null;
  }

  public RecordType getOwnedRecordType(String record_type_name) {

    if (record_type_name==null) return null;
    return m_record_type_map.get(record_type_name);
  }

  public Set<RecordType> getOwnedRecordTypes() {

    return new HashSet<RecordType>(m_record_type_map.values());
  }


  // ------               StringSelectionTypeOwner implementation   ------

  public StringSelectionType createStringSelectionType(String string_selection_type_name) {

    if (string_selection_type_name==null) string_selection_type_name="";

    StringSelectionType string_selection_type = new StringSelectionType(this, string_selection_type_name);
    addSymbol(string_selection_type, this);
    return string_selection_type;
  }

  public StringSelectionType getStringSelectionType(String string_selection_type_name) {

    if (string_selection_type_name==null) return null;

    // Climbs the ancestors on a miss.
    StringSelectionType result = m_string_selection_type_map.get(string_selection_type_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getStringSelectionType(string_selection_type_name);
    return null;
  }

  public StringSelectionType getOwnedStringSelectionType(String string_selection_type_name) {

    if (string_selection_type_name==null) return null;
    return m_string_selection_type_map.get(string_selection_type_name);
  }

  public Set<StringSelectionType> getOwnedStringSelectionTypes() {

    return new HashSet<StringSelectionType>(m_string_selection_type_map.values());
  }


  // ------               TypeDefOwner implementation    ------

  public TypeDef createTypeDef(String type_def_name) {

    if (type_def_name==null) type_def_name="";

    TypeDef type_def = new TypeDef(this, type_def_name);
    addSymbol(type_def, this);
    return type_def;
  }

  public TypeDef getTypeDef(String type_def_name) {

    if (type_def_name==null) return null;

    // Climbs the ancestors on a miss.
    TypeDef result = m_typedef_map.get(type_def_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getTypeDef(type_def_name);
    return null;
  }

  public TypeDef getOwnedTypeDef(String type_def_name) {

    if (type_def_name==null) return null;
    return m_typedef_map.get(type_def_name);
  }

  public Set<TypeDef> getOwnedTypeDefs() {

    return new HashSet<TypeDef>(m_typedef_map.values());
  }


  // ------               ValueGeneratorOwner implementation    ------

  public ValueGenerator createValueGenerator(String value_generator_name, byte generator_type) {

    if (value_generator_name==null) value_generator_name="";

    // The factory chooses the concrete generator from generator_type. The result is registered
    // like any other symbol.
    ValueGeneratorFactory factory = ValueGeneratorFactory.getFactory();
    ValueGenerator value_generator = factory.createValueGenerator(this, value_generator_name, generator_type);

    addSymbol(value_generator, this);
    return value_generator;
  }

  public ValueGenerator getValueGenerator(String value_generator_name) {

    if (value_generator_name==null) return null;

    // Climbs the ancestors on a miss.
    ValueGenerator result = m_value_generator_map.get(value_generator_name);
    if (result!=null) return result;

    if (m_parent!=null) return m_parent.getValueGenerator(value_generator_name);
    return null;
  }

  public ValueGenerator getOwnedValueGenerator(String value_generator_name) {

    if (value_generator_name==null) return null;
    return m_value_generator_map.get(value_generator_name);
  }

  public Set<ValueGenerator> getOwnedValueGenerators() {

    return new HashSet<ValueGenerator>(m_value_generator_map.values());
  }


  // ------               Constant Owner Implementation    ------

  public Attribute createConstant(String constant_name) {

    if (constant_name==null) constant_name="";

    // registerSymbol files the attribute in m_constant_map only when its item type is the constant
    // type.
    Attribute constant = Attribute.createConstant(this, constant_name);
    addSymbol(constant, this);
    return constant;
  }

  /**
   * Unlike the other get methods, this one does not climb to the parent namespace, so it behaves
   * like getOwnedConstant.
   */
  public Attribute getConstant(String constant_name) {

    if (constant_name==null) return null;

    Attribute result = m_constant_map.get(constant_name);
    if (result!=null) return result;

    return null;
  }

  /**
   * Reports owned constants only, as a new set.
   */
  public Set<Attribute> getConstants() { return getOwnedConstants(); }

  public Attribute getOwnedConstant(String constant_name2) {

    if (constant_name2==null) return null;
    return m_constant_map.get(constant_name2);
  }

  public Set<Attribute> getOwnedConstants() {

    return new HashSet<Attribute>(m_constant_map.values());
  }


  // ------      NamedModelItemReferrer implementation      ------

  public void getAllRegisteredNamedModelItemReferrers(Collection<ModelItem> result) {

    // Recurses into nested owners and collects each named type's referrers. Items of any other
    // kind add nothing. Whether duplicates survive depends on the collection the caller passes.
    for (ModelItem item : m_item_vector) {

      if (item instanceof NamedModelItemOwner)
        ((NamedModelItemOwner)item).getAllRegisteredNamedModelItemReferrers(result);
      else if (item instanceof NamedType)
        result.addAll(((NamedType)item).getInternalNamedTypeReferrersCollection());
    }
  }


  // ------                    Namespace internal                     ------

  public void ownedModelItemNameChanged(NamedModelItem model_item, String old_name, String new_name) {

    // This is the rename path for an own item. The origin scope is always this namespace, and no
    // replacement is supplied.
    if (model_item==null || old_name==null || new_name==null || old_name.equals(new_name)) return;
    symbolNameChanged(model_item, old_name, new_name, null, this);
  }


  /**
   * Removes only items owned directly, that is, items in m_items. Everything else is logged and
   * ignored.
   */
  public void removeOwnedNamedModelItem(NamedModelItem owned_namedmodelitem_to_remove) {

    if (owned_namedmodelitem_to_remove==null) return;

    if (!m_items.contains(owned_namedmodelitem_to_remove)) {
      System.out.println("ERROR: Namespace["+getFullName()+"]::removeOwnedNamedModelItem("+owned_namedmodelitem_to_remove.getFullItemID()+") / not contained in m_items");
      return;
    }

    removeSymbol(owned_namedmodelitem_to_remove,  owned_namedmodelitem_to_remove.getLocalName(), null, this);
  }


  public void resolveNamedTypeReferences()
  {
    // Walks m_items, a HashSet, so items are resolved in no defined order.
    for (ModelItem model_item : m_items) {

      ModelItemUtil.resolveNamedTypeReferences(model_item);
    }
  }


  // ------           ModelItem implementation_cont.     ------

  public boolean isAlive() {return m_alive; }

  /**
   * Deletes the children first, then checks that the registry is empty, releases all collections,
   * and finally unlinks from the parent. Afterwards isAlive is false and any method that touches
   * the collections would fail on null.
   */
  public void delete() {

    m_alive = false;

    // A copy is iterated, because each child's delete calls back into removeOwnedNamedModelItem
    // and removes itself from m_items.
    Vector<ModelItem> temp_vector = new Vector<ModelItem>(m_items);

    for (ModelItem item : temp_vector) item.delete();


    // Own items take their registry entries with them as they delete themselves. Anything left
    // here came from another scope or was not removed by its own delete.
    if (!m_unmapped_symbols.isEmpty()||!m_symbol_map.isEmpty()||!m_symbol_scope_map.isEmpty())
    {
      System.out.println("ERROR: Namespace["+getFullName()+"]::delete() / added symbols left unremoved");

      if (!m_unmapped_symbols.isEmpty()) {
        for (NamedModelItem symbol : m_unmapped_symbols) System.out.println("    m_unmapped_symbols contains "+symbol.getFullName());
      }

      if (!m_symbol_map.isEmpty()) {
        for (NamedModelItem symbol : m_symbol_map.values()) System.out.println("    m_symbol_map contains "+symbol.getFullName());
      }

      if (!m_symbol_scope_map.isEmpty()) {
        for (NamedModelItem symbol : m_symbol_scope_map.keySet()) System.out.println("    m_symbol_scope_map contains "+symbol.getFullName());
      }
    }

    m_scope_vector.clear();

    m_unmapped_symbols.clear();
    m_symbol_map.clear();
    m_symbol_scope_map.clear();

    m_item_vector.clear();
    m_item_map.clear();
    m_namespace_map.clear();
    m_class_map.clear();
    m_enumeration_type_map.clear();
    m_record_type_map.clear();

    m_typedef_map.clear();
    m_value_generator_map.clear();

    m_constant_map.clear();
    m_named_type_map.clear();

    // everything prepared for GC, free by
    // nulling all references

    m_scope_vector = null;

    m_unmapped_symbols = null;
    m_symbol_map = null;
    m_symbol_scope_map = null;

    m_items = null;
    m_item_vector = null;
    m_item_map = null;
    m_namespace_map = null;
    m_class_map = null;
    m_enumeration_type_map = null;
    m_record_type_map = null;

    m_typedef_map = null;
    m_value_generator_map = null;

    m_constant_map = null;
    m_named_type_map = null;

    // Runs while m_name is still set, because the parent removes this namespace by its local name.
    if (m_parent!=null) {

      m_parent.removeOwnedNamedModelItem(this);
    }
    else System.out.println("INTERNAL ERROR: Namespace["+getFullName()+"]::delete() / m_parent==null");

    // Cleared last. Once this is null, isRootNamespace and getModel no longer report a model.
    m_model = null;
    m_parent = null;

    m_validation_errors.clear();
    m_validation_errors = null;
  }

  /**
   * Has no range check. An id outside 1 to 8 throws ArrayIndexOutOfBoundsException.
   */
  public String getPropertyName(byte property_id) {

    // property ids start at 1, the name table at 0
    return s_property_names[property_id-1];
  }


  // ------               New-Model-Item-Interface           ------

  public void subItemChanged(ModelItem model_item) {

    // Child changes set only the sub-item-properties bit, which leaves this namespace's validation
    // state unchanged.
    markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
  }


  // ------                  Private methods                  ------

  private void markChanged(byte property_id) {

    // Id N sets bit N-1, so PROPERTY_SUB_ITEMS (6) sets 32. The owner is notified only on the
    // first change after clearChangedState, which bounds upward propagation to once per clear.
    short old_changes = m_changes;
    m_changes |= (1 << property_id-1);

    if (old_changes==0 && m_changes!=0) {
      if (m_parent!=null) m_parent.subItemChanged(this);
      else if (m_model!=null) m_model.subItemChanged(this);
    }

    // Except for child property changes, any change voids an earlier validation. The model is
    // flagged, and the state drops back to 0.
    if (property_id==PROPERTY_SUB_ITEM_PROPERTIES) return;

    if (m_validation_state!=0) {

      // Needs a model to be attached when the state is not 0.
      getModel().setModifiedSinceLastValidation();
      setValidationState((byte) 0);
    }
  }


  // ------                   ChangeSensitive implementation             ------

  public void clearChangedState() {

    // Clears only this item's bits. The next change notifies the owner again.
    m_changes = 0;
  }

  public boolean isChanged() { return m_changes!=0; }

  /**
   * Ids outside PROPERTY_MIN to PROPERTY_MAX report false. Id 3 tests mask 4.
   */
  public boolean isPropertyChanged(byte property_id) {

    if (property_id>=PROPERTY_MIN && property_id<=PROPERTY_MAX) {
      return (m_changes & (1<<property_id-1)) !=0;
    }

    return false;
  }

  // ------                    ValidationSensitive implementation                ------

  public Iterable<ValidationError> getValidationErrors() { return m_validation_errors; }

  public byte getValidationState() { return m_validation_state; }

  /**
   * Errors are always cleared. When recursive, each item in the ordered list resets its own
   * subtree.
   */
  public void resetValidationState(boolean recursive) {

    if (m_validation_state!=0) setValidationState((byte) 0);
    m_validation_errors.clear();

    if (recursive) {

      for (ModelItem model_item : m_item_vector) {

        model_item.resetValidationState(true);
      }
    }
  }

  /**
   * Ignores items not owned here. When this namespace is fully valid (3) and a child leaves 3, it
   * drops to 2, which in turn notifies its own owner.
   */
  public void validationStateChanged(ModelItem model_item) {

    if (!m_items.contains(model_item)) return;

    if (m_validation_state==3 && model_item.getValidationState()!=3) {

      setValidationState((byte) 2);
    }
  }

  /**
   * The owner is notified only when the state enters 3 from 2 or leaves 3. So 0→1 stays silent,
   * 2→3 notifies, and 3→0 notifies.
   */
  private void setValidationState(byte new_val) {

    boolean changed = (
          (m_validation_state==2 && new_val==3)
        ||(m_validation_state==3 && new_val!= 3)
    );

    m_validation_state = new_val;

    if (changed) {

      if (m_parent!=null) m_parent.validationStateChanged(this);
      else if (m_model!=null) m_model.validationStateChanged(this);
    }
  }

  /**
   * Checks the name (except for the root) and for a conflict in the parent, sets the state to 1 or
   * 2, then validates every child. The state reaches 3 only when this namespace and all its
   * children pass.
   */
  public boolean validate(ValidationReport report) {

    boolean result = true;

    m_validation_errors.clear();

    // do not validate name of root namespace

    if (m_parent!=null) {
      if (!UtilityFunctions.isLegalUserSpaceName(m_name)) {

        ValidationError v = new ValidationError(this, 2, "Namespace name is undefined or illegal", (byte) 1);
        m_validation_errors.add(v);
        report.addEntry(v);
        result= false;
      }
    }

    if (m_parent!=null) {

      // Detects a name held in the parent's item map by another item, for example when this
      // namespace lost the name and stayed pending.
      NamedModelItem owned_model_item = m_parent.getOwnedNamedModelItem(m_name);

      if (owned_model_item!=null) {
        if (owned_model_item!=this) {

          ValidationError v = new ValidationError(this, 3, "Namespace name conflicts with another definition in its owner's scope", (byte) 1);
          m_validation_errors.add(v);
          report.addEntry(v);
          result= false;
        }
      }
    }

    setValidationState(result ? (byte) 2 : (byte) 1);

    // The success entry goes into the report before any child is validated.
    if (result) report.addEntry(this, 0, null);

    for (ModelItem model_item : m_item_vector) {

      // The compound & always evaluates the call, so every child is validated even after an
      // earlier failure.
      result &= model_item.validate(report);
    }

    if (result) setValidationState((byte) 3);
    return result;
  }

  /**
   * With descendants, each child's count already includes its own subtree.
   */
  public int getErrorCount(boolean descendants) {

    int result = m_validation_errors.size();

    if (descendants) {

      for (ModelItem model_item : m_item_vector) {

        result += model_item.getErrorCount(true);
      }
    }

    return result;
  }

  // ------                Feature Sensitive implementation                ------

  public void collectModelFeatures(InformationModelFeatureSet feature_set) {

    // The root contributes no features of its own. Empty or null strings count as unset.
    if (m_parent!=null) {

      if (m_documentation!=null && !m_documentation.isEmpty()) feature_set.add("namespace.documentation");
      if (m_deprecated_since_version !=null && !m_deprecated_since_version.isEmpty()) feature_set.add("namespace.deprecated.sinceVersion");
      if (m_available_since_version !=null && !m_available_since_version.isEmpty()) feature_set.add("namespace.availableSinceVersion");
    }

    for (ModelItem m_item : m_item_vector) {

      m_item.collectModelFeatures(feature_set);
    }
  }


  /**
   * The root is not visited itself. A nonzero result from any item stops the walk over this level.
   * Only result 2 is passed upward, so after a 1 the method returns 0 and the parent goes on with
   * its next sibling.
   */
  public byte executeVisitor(ModelItemVisitor model_item_visitor) {

    byte visitor_result = 0;

    if (!isRootNamespace()) {
      visitor_result = model_item_visitor.execute(this);
    }

    if (visitor_result==0) {

      for (ModelItem sub_model_item : m_item_vector) {

        visitor_result = sub_model_item.executeVisitor(model_item_visitor);

        if (visitor_result!=0) break;
      }
    }

    if (visitor_result==2) return visitor_result;

    return 0;
  }


  // ------                Private data members                 ------

  private static final String[] s_property_names =
  {
    "name",                                  // PROPERTY_NAME                   0
    "documentation",                         // PROPERTY_DOCUMENTATION          1
    "configuration management status",       // PROPERTY_CM_STATUS              2
    "version of first availability",         // PROPERTY_AVAILABLE_SINCE_VERSION    3
    "version of deprecation",                // PROPERTY_DEPRECATED_SINCE_VERSION   4
    "sub items",                             // PROPERTY_SUB_ITEMS              5
    "sub item properties"                    // PROPERTY_SUB_ITEM_PROPERTIES    6
    ,"displayed name"                        // PROPERTY_DISPLAYED_NAME         7
  };

  // owned model items in insertion order
  private Vector<ModelItem>         m_item_vector       = new Vector<ModelItem>();

  // owned model items
  private Set<ModelItem>            m_items             = new HashSet<ModelItem>();

  // symbolic members / NamedModelItem
  private HashMap<String,NamedModelItem>  m_item_map            = new HashMap<String, NamedModelItem>();

  // owned symbolic members / NamedModelItem, by kind
  private HashMap<String,Namespace> m_namespace_map          = new HashMap<String, Namespace>();
  /**
   * Kept in step with m_item_map only through registerSymbol and unregisterSymbol, so only name
   * winners appear here.
   */
  private HashMap<String,Class>     m_class_map              = new HashMap<String, Class>();
  private HashMap<String,EnumerationType> m_enumeration_type_map           = new HashMap<String, EnumerationType>();
  private HashMap<String,StringSelectionType> m_string_selection_type_map  = new HashMap<String, StringSelectionType>();
  private HashMap<String,TypeDef>   m_typedef_map            = new HashMap<String, TypeDef>();
  private HashMap<String,RecordType>  m_record_type_map        = new HashMap<String, RecordType>();

  private HashMap<String,Attribute> m_constant_map          = new HashMap<String, Attribute>();

  /**
   * Overlaps the specific type maps: each registered NamedType appears here as well as in its kind
   * map.
   */
  private HashMap<String,NamedType>     m_named_type_map          = new HashMap<String, NamedType>();

  // symbolic members / NamedModelItem
  private HashMap<String,ValueGenerator>   m_value_generator_map           = new HashMap<String, ValueGenerator>();

  // symbol registry members / NamedModelItem
  private Vector<NamespaceScope>    m_scope_vector         = new Vector<NamespaceScope>();      // sorted by scope priority
  private Set<NamedModelItem>       m_unmapped_symbols    = new HashSet<NamedModelItem>();     // added symbols not (yet) registered
  /**
   * Maps each name to the symbol that currently holds it. Every value also has an entry in
   * m_symbol_scope_map.
   */
  private HashMap<String,NamedModelItem>  m_symbol_map           = new HashMap<String, NamedModelItem>();
  /**
   * Records the origin scope of every added symbol, mapped or pending. It is what priority
   * comparisons read.
   */
  private HashMap<NamedModelItem,NamespaceScope> m_symbol_scope_map     = new HashMap<NamedModelItem, NamespaceScope>();

  /**
   * Empty for the root. Nested namespaces get their name from the constructor.
   */
  private String            m_name;
  private String            m_documentation = "";
  /**
   * Overwritten by initializeProperties with the model's default.
   */
  private byte      m_cm_status   = 1;
  private String            m_available_since_version = "";
  private String            m_deprecated_since_version = "";
  private String            m_displayed_name = "";

  /**
   * null only for the root and after delete.
   */
  private Namespace         m_parent;
  private InformationModel  m_model;

  // change sensitive members
  private boolean           m_alive = true;
  /**
   * One bit per property id. Zero means unchanged since the last clearChangedState.
   */
  private short             m_changes = 0;

  // validation sensitive members
  private byte              m_validation_state = 0;
  /**
   * Filled by validate, and emptied by resetValidationState or a new validation run.
   */
  private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();
}
