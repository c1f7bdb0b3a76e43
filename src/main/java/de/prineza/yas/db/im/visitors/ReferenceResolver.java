package de.prineza.yas.db.im.visitors;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ModelItemVisitor;

/**
 * Resolves the references of each visited model item and accumulates the
 * resulting status.
 */
public class ReferenceResolver implements ModelItemVisitor {

    /**
     * Status bits of all visited items are OR-ed together, so any bit once set stays set.
     */
    private byte m_status = 0;

    public ReferenceResolver() {
    }

    @Override
    public byte execute(ModelItem p_item) {
	m_status |= p_item.resolveReferences();
	// Returns 0 so every item, nested ones included, is resolved.
	return 0;
    }

    public byte getStatus() {
	return m_status;
    }
    
    public void logStatus() {
	
    }
}
