package de.prineza.yas.viewport.im;

/**
 * A <code>NullablePropertyPanel</code> provides a
 * <code>isNullable()</code> method.
 */
interface NullablePropertyPanel {
    /**
     * Returns whether the panel indicates the implemented data type to be
     * nullable.
     *
     * @return <code>true</code> if the panel indicates the implemented data
     * type to be nullable.
     */
    boolean isNullable();
}
