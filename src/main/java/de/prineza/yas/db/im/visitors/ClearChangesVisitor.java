/*
 * Visitor that clears the changed state of each visited model item and always returns 0.
 */
package de.prineza.yas.db.im.visitors;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ModelItemVisitor;

public class ClearChangesVisitor implements ModelItemVisitor {

    public ClearChangesVisitor() {

    }

    @Override
    public byte execute(ModelItem m_item) {

	m_item.clearChangedState();

	return 0;
    }

}
