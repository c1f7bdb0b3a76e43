package de.prineza.yas.main.api;

/**
 * <p>Facility of the framework used to log messages about what is going on or went wrong.</p>
 * 
 */
public interface LogRelay
{
  /**
   * The log variants append no line break; the logln variants end the line, so partial messages
   * can be built up piecewise.
   */
  void logFramework(String msg);
  void loglnFramework(String msg);
  void logViewport(String msg);
  void loglnViewport(String msg);
  void logFile(int file_id, String msg);
  void loglnFile(int file_id, String msg);
}
