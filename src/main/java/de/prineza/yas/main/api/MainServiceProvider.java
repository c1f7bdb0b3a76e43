/*
 * Central service interface through which modules reach the main framework: program settings,
 * logging, file management, resource loading, viewport controllers, representation managers,
 * product information, the command dispatcher and the main window. It also offers cursor
 * switching, module registration, HTTP loaders and a hook for unhandled exceptions.
 */
package de.prineza.yas.main.api;

import de.prineza.yas.main.Main;
import de.prineza.yas.module.ObjectDataHttpLoader;
import de.prineza.yas.module.RepresentationManager;

import java.awt.Frame;
import java.util.EventObject;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public interface MainServiceProvider
{
  Main getMain();
  
  Properties getProgramSettings();
  
  LogRelay getLogRelay();
  
  FileManager getFileManager();
  
  ResourceLoader getResourceLoader();
  
  /**
   * Looks up a single controller by its ID string.
   */
  ViewportController getViewportController(String cvpc_id);
  
  Set<ViewportController> getViewportControllers();
  
  RepresentationManager getRepresentationManager(String representation_id);
  
  ProductInformation getProductInformation();
  
  CommandDispatcher getCommandDispatcher();
  
  Frame getMainWindow();
  
  void setDefaultCursor();
  
  void setWaitCursor();
  
  /**
   * Takes a module class rather than an instance.
   */
  void addPluggableModule(Class module_class);
  
  Vector<ObjectDataHttpLoader> getObjectDataHttpLoaders();
  
  boolean experimentalFeaturesEnabled();
  
  void processUnhandledException(RuntimeException ex, EventObject event);
  
  String getElapsedTime();
  
  MainPathMap getPathMap();
}
