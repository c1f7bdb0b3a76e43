/*
 * Callbacks notifying a panel of changed view preferences and refreshed values.
 */
package de.prineza.yas.viewport.osp;

interface ValueCollectionPanel {

    void viewPreferencesChanged();

    void updateValueRepresentation();

}
