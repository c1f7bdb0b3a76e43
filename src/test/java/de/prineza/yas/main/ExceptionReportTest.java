/*
 * Hands an unhandled exception to the program as a UI handler would, chooses "Save report" in the
 * dialog it opens, and checks that exception_report.txt names the product and the exception.
 */
package de.prineza.yas.main;

import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ExceptionReportTest
{
  @Test
  public void unhandledExceptionOpensReportThatIsSaved() throws Exception
  {
    Program program = Program.start();
    File report = new File("exception_report.txt");
    // The report is written to the working directory, so an old one is removed first; a stale file
    // could otherwise pass the checks.
    report.delete();

    // as a UI handler hands on what it does not handle, here for an event of a window
    SwingUtilities.invokeLater(() -> program.main.processUnhandledException(
      new IllegalStateException("Broken handler"), new WindowEvent(program.window(), WindowEvent.WINDOW_CLOSING)));
    // The exception is queued with invokeLater, not run through onEdt, because a modal dialog
    // would block that wait. answer then looks for the button up to 200 times, 50 ms apart.
    Program.answer("Save report");
    Program.settle();
    try
    {
      String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
      assertTrue(text.contains("product_name         = YAS"));
      assertTrue(text.contains("java.lang.IllegalStateException: Broken handler"));
    }
    finally
    {
      report.delete();
    }
    Program.answer("Close");
  }
}
