/*
 * Declares the load, close and save requests a viewport controller makes for a file.
 */
package de.prineza.yas.main.api;

import java.io.File;

public interface CommandDispatcher
{
  FileDescriptor load(ViewportController caller_vpc, File external_file);
  int close(ViewportController caller_vpc, FileDescriptor fd);
  int save(ViewportController caller_vpc, FileDescriptor fd);
}
