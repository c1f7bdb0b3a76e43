/*
 * Callback through which a set panel reports its current element count.
 */
package de.prineza.yas.viewport.osp;

interface ValueSetPanelListener
{
    void setSizeChanged( int size );
}
