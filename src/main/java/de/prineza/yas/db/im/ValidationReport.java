package de.prineza.yas.db.im;

/**
 *	This interface defines the behaviour of a ValidationReport object.
 *	
 */
public interface ValidationReport {
	/** Adds an entry concerning a model item to the report
	 * 
	 * @param item the model item which has caused the error
	 * @param code error code to add to the report
	 * @param text the description of the error emitted by the model item
	 */
	public void addEntry(ModelItem item, int code, String text);
	
	/**
	 * Adds a error to the validation report
	 * 
	 * @param error the error to add
	 */
	public void addEntry(ValidationError error);
	
	/** 
	 * Gets the number of validation errors stored in this report 
	 * 
	 * @return the number of validation errors stored in this report.
	 */
	public int getEntryCount();	
}
