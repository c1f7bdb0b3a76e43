/*
 * Visitor that gathers visited items whose item type is in a given set into a set returned by
 * getModelItems. It can optionally also gather typedefs whose effective type matches.
 */
package de.prineza.yas.db.im.visitors;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ModelItemVisitor;
import de.prineza.yas.db.im.NamespaceScope;
import de.prineza.yas.db.im.TypeDef;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ModelItemCollector implements ModelItemVisitor {

    private NamespaceScope m_namespace_scope = null;
    /**
     * If no item types are given, this set stays empty and nothing is collected.
     */
    private Set<Integer> m_item_types = new HashSet<Integer>();
    /**
     * Because this is a set, an item visited twice is kept once; getModelItems returns this live
     * set.
     */
    private Set<ModelItem> m_items = new HashSet<ModelItem>();

    private boolean m_include_typedefs_if_effective_type_is_matching = false;

    public ModelItemCollector(NamespaceScope p_modelscope,
	    Collection<Integer> p_item_types) {
	m_namespace_scope = p_modelscope;
	if (p_item_types != null) {
	    m_item_types = new HashSet<Integer>(p_item_types);
	}
    }

    public ModelItemCollector(NamespaceScope p_modelscope,
	    Collection<Integer> p_item_types,
	    boolean p_include_typedefs_if_effective_type_is_matching) {
	m_namespace_scope = p_modelscope;
	if (p_item_types != null) {
	    m_item_types = new HashSet<Integer>(p_item_types);
	}
	m_include_typedefs_if_effective_type_is_matching = p_include_typedefs_if_effective_type_is_matching;
    }

    @Override
    public byte execute(ModelItem p_item) {

	byte l_result = 0;

	int l_item_type = p_item.getItemType();

	if (m_item_types.contains(l_item_type)) {
	    m_items.add(p_item);
	}
	else {
	    // item type 32: typedef
	    if (m_include_typedefs_if_effective_type_is_matching
		    && l_item_type == 32) {
		// The typedef itself is added, not its effective type, and a typedef without an effective
		// type is skipped.
		ModelItem effective_type = ((TypeDef) p_item)
			.getEffectiveType();
		if (effective_type != null) {
		    l_item_type = effective_type.getItemType();
		    if (m_item_types.contains(l_item_type)) {
			m_items.add(p_item);
		    }
		}
	    }
	}
	
	// do not descend into nested namespace scopes
	if (m_namespace_scope != null
		&& p_item.testItemProfileAnyOf(8L)
		&& m_namespace_scope != p_item) {
	    // The scope is compared by reference, so the scope item never gets this bit, and with a
	    // null scope no item does.
	    l_result |= 1;
	}

	return l_result;
    }

    public Set<ModelItem> getModelItems() {
	return m_items;
    }
}
