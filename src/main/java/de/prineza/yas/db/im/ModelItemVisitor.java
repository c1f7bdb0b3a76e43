package de.prineza.yas.db.im;

/**
 * ModelItemVisitor
 */
public interface ModelItemVisitor {

	/**
	 * Executes a model item visitor.
	 * @param model_item  Visited model item.
	 */
	public byte execute(ModelItem model_item);

}
