/*
 * Callback interface that receives a FileDescriptorEvent describing a change to a file descriptor.
 */
package de.prineza.yas.main.api;

public interface FileDescriptorListener
{
  void fileDescriptorChanged(FileDescriptorEvent fde);
}
