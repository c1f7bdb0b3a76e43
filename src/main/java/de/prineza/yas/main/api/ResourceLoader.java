/*
 * Loads image icons by resource filename, optionally at a given size.
 */
package de.prineza.yas.main.api;

import javax.swing.ImageIcon;

public interface ResourceLoader
{
  ImageIcon getIcon(String resource_filename, int size);
  
  ImageIcon getIcon(String resource_filename);
}
