/*
 * Builds a Swing tree of model items. Each node wraps one ModelItem as its user object and, when
 * the item's type code marks it as an owner, immediately builds child nodes for its owned items,
 * which expand in turn. toString supplies the label a JTree shows for each node.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ModelItemOwner;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.Namespace;

import javax.swing.tree.DefaultMutableTreeNode;

class ModelTreeViewNode extends DefaultMutableTreeNode {

	/**
	 * Type code 64 is handled as an InformationModel, 65 as a Namespace and 66 to 71 as a Class,
	 * and every other code yields a leaf. The whole subtree is built inside this constructor, so
	 * its cost grows with the number of items below.
	 */
	ModelTreeViewNode (ModelItem modelItem) {
		userObject = modelItem;
		switch (modelItem.getItemType()) {
		case 64:
			createOwnedModelItems ((InformationModel) modelItem);
			break;
		case 65:
			createOwnedModelItems ((Namespace) modelItem);
			break;
		// class-like item types that own further model items
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
			createOwnedModelItems ((de.prineza.yas.db.im.Class) modelItem);
			break;
		default:
			break;
		}
	}

	private void createOwnedModelItems (ModelItemOwner mio) {
		for (ModelItem mi : mio.getOrderedOwnedModelItems ()) {
			add (new ModelTreeViewNode (mi));
		}
	}

	ModelItem getModelItem () {
		return (ModelItem) userObject;
	}

	@Override
	public String toString() {
		ModelItem mi = (ModelItem) userObject;
		// Only code 64 uses the model name; the other listed codes read the local name, and
		// unlisted codes fall back to the item's own toString.
		switch (mi.getItemType()) {
		case 3:
			return (((NamedModelItem) mi).getLocalName());
		case 7:
			return (((NamedModelItem) mi).getLocalName());
		case 32:
			return (((NamedModelItem) mi).getLocalName());
		case 34:
			return (((NamedModelItem) mi).getLocalName());
		case 46:
			return (((NamedModelItem) mi).getLocalName());
		case 47:
			return (((NamedModelItem) mi).getLocalName());
		case 48:
			return (((NamedModelItem) mi).getLocalName());
		case 49:
			return (((NamedModelItem) mi).getLocalName());
		case 50:
			return (((NamedModelItem) mi).getLocalName());
		case 64:
			return ((InformationModel) mi).getModelName();
		case 65:
			return (((NamedModelItem) mi).getLocalName());
		case 66:
			return (((NamedModelItem) mi).getLocalName());
		case 67:
			return (((NamedModelItem) mi).getLocalName());
		case 68:
			return (((NamedModelItem) mi).getLocalName());
		case 69:
			return (((NamedModelItem) mi).getLocalName());
		case 70:
			return (((NamedModelItem) mi).getLocalName());
		case 71:
			return (((NamedModelItem) mi).getLocalName());
		default:
			return (userObject.toString ());
		}
	}
}
