/*
 * Controls one viewport, identified by ID and name, which creates, loads, closes and saves files
 * through FileDescriptors and reports whether it holds open or modified files. As an
 * ActionListener it also receives action events, and it exposes its command map, user action
 * proxies and indicator proxies for wiring into the UI.
 */
package de.prineza.yas.main.api;

import de.prineza.yas.main.CommandMap;
import de.prineza.yas.main.IndicatorProxy;
import de.prineza.yas.main.ViewportFileListener;
import de.prineza.yas.module.RepresentationException;

import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

public interface ViewportController extends ActionListener
{
  String getViewportID();
  
  String getViewportName();
  
  void updateDisplayStatus();
  
  /**
   * Unlike load, close and save, creating a new file may fail with a RepresentationException.
   */
  boolean createNew(FileDescriptor fd, Object parameter) throws RepresentationException;
  
  boolean load(FileDescriptor fd);
  
  boolean close(FileDescriptor fd);
  
  boolean save(FileDescriptor fd);
  
  /**
   * Let the viewport controller apply changed program settings.
   */
  void syncProgramSettings();
  
  FileDescriptor getSelectedFile();
  
  Set<FileDescriptor> getFiles();
  
  void addViewportFileListener(ViewportFileListener vfl);
  
  void removeViewportFileListener(ViewportFileListener vfl);
  
  CommandMap getCommandMap();
  
  boolean holdsOpenFiles();
  
  boolean holdsModifiedFiles();
  
  /**
   * Returns a map of command::UserActionProxy pairs.
   * 
   * @return a map of command::UserActionProxy pairs
   */
  Map<String, UserActionProxy> getUserActionProxies();
  
  Map<String, IndicatorProxy> getIndicatorProxies();
}
