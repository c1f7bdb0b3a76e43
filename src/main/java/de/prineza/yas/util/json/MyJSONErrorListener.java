package de.prineza.yas.util.json;

/**
 * Receives the syntax errors of a MyJSONReader: what was expected, and the 1-based line and column.
 */
public interface MyJSONErrorListener
{
    /**
     * name says what was expected; lineno and column give the place, both 1-based.
     */
    public void error(String name, int lineno, int column);
}
