/*
 * Stand-in for the listener interface of an outside JSON library that no package registry serves;
 * only the members that YAS calls.
 */
package org.dranotix.json;

/**
 * Told about one read: start() with the whole text, error() with what was expected and the
 * character offset into the text where the syntax error was found, end() after the read.
 */
public interface JSONErrorListener
{
    public void start(String text);

    public void error(String message, int columnNumber);

    public void end();
}
