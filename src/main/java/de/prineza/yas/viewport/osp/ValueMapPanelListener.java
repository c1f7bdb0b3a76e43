package de.prineza.yas.viewport.osp;

/**
 * This interface must be implemented by any class that is a listener with
 * respect to a ValueMapPanel.
 *
 *------------------------------------------------------------------------------
 */

interface ValueMapPanelListener
{
  /**
   * Inform the listener about the current number of entries represented
   * by the map panel:
   *
   * @param new_map_size  current number of map entries in the map 
   */
  public void mapSizeChanged(int new_map_size);
} // interface ValueMapPanelListener
