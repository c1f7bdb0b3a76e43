/*
 * Starts the program, checks that each of three viewports exists and can be selected, saves a new
 * empty workspace, leaves the model editor selected and exits. The viewport must then be stored as
 * the Viewport property in .yas/yas.ini. A second start on the same home must show the model
 * editor and reopen the saved workspace.
 */
package de.prineza.yas.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

import de.prineza.yas.viewport.ws.WorkspacePanel;

public class StartTest
{
  @Test
  public void secondStartRestoresViewportAndWorkspace() throws Exception
  {
    Program program = Program.start();
    for (String id : new String[] { "WORKSPACE", "MODEL_EDITOR", "OBJECTSPACE_EDITOR" })
    {
      assertNotNull(id, program.main.getViewportController(id));
      Program.onEdt(() -> program.window().selectViewport(id));
      assertEquals(id, selectedViewport(program));
    }

    Program.onEdt(() -> program.window().selectViewport("WORKSPACE"));
    program.menu("WORKSPACE.NEW_EMPTY");
    File workspace_file = new File(program.home, "start.ws");
    program.menu("WORKSPACE.SAVE_AS", workspace_file);
    assertTrue(workspace_file.isFile());
    Program.onEdt(() -> program.window().selectViewport("MODEL_EDITOR"));
    // exit clicks File > Exit with System.exit trapped, so the JVM stays up for the second start;
    // it fails if no exit comes within 20 seconds.
    program.exit();

    Properties settings = new Properties();
    try (FileInputStream in = new FileInputStream(new File(program.home, ".yas/yas.ini")))
    {
      settings.load(in);
    }
    assertEquals("MODEL_EDITOR", settings.getProperty("Viewport"));

    Program second = Program.start(program.home);
    assertEquals("MODEL_EDITOR", selectedViewport(second));
    WorkspacePanel workspace_panel = (WorkspacePanel) second.main.getViewportPanel("WORKSPACE");
    // Canonical paths are compared, so two spellings of the same path still match.
    assertEquals(workspace_file.getCanonicalPath(), workspace_panel.getSelectedFile().getCanonicalPath());
    assertNotNull(workspace_panel.getWorkspace());
  }

  private static String selectedViewport(Program program) throws Exception
  {
    return Program.onEdt(() ->
      program.window().getMultiViewportPanel().getSelectedViewportController().getViewportID());
  }
}
