/*
 * Signals an error in value expression text at a given line and column, carried by
 * ParsingException.
 */
package de.prineza.yas.db.im;

import de.prineza.yas.util.tokenizer.ParsingException;

public class ValueExpressionException extends ParsingException {
	
	public ValueExpressionException(int lineNumber, int column, String error) {
		super(lineNumber, column, error);
	}

}
