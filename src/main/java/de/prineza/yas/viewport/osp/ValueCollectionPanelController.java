/*
 * Single callback asking a panel controller to refresh displayed values.
 */
package de.prineza.yas.viewport.osp;

interface ValueCollectionPanelController {

    public void updateValueRepresentation();

}
