/*
 * Callback a representation manager invokes for each lifecycle event it emits.
 */
package de.prineza.yas.module;

public interface RepresentationManagerListener {

  public void processRepresentationManagerEvent(RepresentationManagerEvent evt)
  		throws RepresentationException;

}
