/*
 * Abstract Value that adds natural ordering against other comparable values.
 */
package de.prineza.yas.db.osp;

public abstract class ComparableValue extends Value
    implements Comparable<ComparableValue>
{
}
