/*
 * Interface that looks up a path string for a given key.
 */
package de.prineza.yas.main.api;

public interface MainPathMap
{
  String getPath(String key);
}
