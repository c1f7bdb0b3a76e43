/*
 * Drives the workspace viewport of a started Program end to end, through its menus and its tree's
 * popup menu. It builds a workspace with a folder, a file element and a file family, then saves
 * it, opens the element, closes and reloads it, and checks the reloaded items and the auxiliary
 * file's load flags. Each step relies on state left by the one before: which model files are open,
 * the saved file on disk and the modified flag that enables Save. Changes to the workspace model
 * run on the EDT through Program.onEdt.
 */
package de.prineza.yas.viewport.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;

import de.prineza.yas.main.Program;

public class WorkspaceTest
{
  /** The text of the auxiliary file that is written beside the workspace file. */
  private static String auxText(File workspace_file) throws Exception
  {
    // Reads the file named by the workspace path with "aux" appended, decoded as UTF-8; it throws
    // if that file has not been written yet.
    return new String(Files.readAllBytes(Paths.get(workspace_file.getPath() + "aux")), "UTF-8");
  }

  @Test
  public void workspaceIsBuiltSavedClosedAndLoadedAgain() throws Exception
  {
    Program program = Program.start();
    WorkspacePanel panel = (WorkspacePanel) program.main.getViewportPanel("WORKSPACE");
    Program.onEdt(() -> program.window().selectViewport("WORKSPACE"));

    program.menu("WORKSPACE.NEW_DEFAULT");
    // The default workspace has two items, while the empty one checked next has none, so the three
    // items added below land at indexes 0, 1 and 2.
    assertEquals(2, panel.getWorkspace().getItems().size());
    program.menu("WORKSPACE.NEW_EMPTY");
    Workspace workspace = panel.getWorkspace();
    assertEquals(0, workspace.getItems().size());

    File model = new File(program.home, "a.mod");
    // Files.copy throws if a.mod already exists in the home directory.
    Files.copy(getClass().getResourceAsStream("/example.mod"), model.toPath());
    File family_dir = new File(program.home, "family");
    family_dir.mkdir();
    new File(family_dir, "x.mod").createNewFile();
    new File(family_dir, "y.mod").createNewFile();
    // z.txt does not match the "*.mod" pattern set below, so the family should gather only x.mod
    // and y.mod, the 2 elements asserted later.
    new File(family_dir, "z.txt").createNewFile();

    JTree tree = Program.find(panel, JTree.class);
    TreePath root = Program.onEdt(() -> tree.getPathForRow(0));
    // Each popup on the root appends one item, so the folder ends at index 0, the file element at
    // 1 and the family at 2.
    Program.popup(tree, root, "Add folder", false);
    Program.popup(tree, root, "Add file", false);
    Program.popup(tree, root, "Add file family", false);
    WorkspaceFolder folder = (WorkspaceFolder) workspace.getItems().get(0);
    WorkspaceElement element = (WorkspaceElement) workspace.getItems().get(1);
    WorkspaceElementFamily family = (WorkspaceElementFamily) workspace.getItems().get(2);
    Program.onEdt(() ->
      {
        folder.setName("Folder");
        element.setFilepath(model.getPath());
        element.setControllerID("MODEL_EDITOR");
        family.setDirPath("family");
        family.setFilenamePattern("*.mod", false);
        family.updateElements();
        workspace.setDocumentation("Workspace documentation");
      });
    assertEquals(2, family.getElements().size());
    // The edits leave the workspace modified, which enables Save; a successful Save as disables it
    // again.
    assertTrue(program.isMenuItemEnabled("WORKSPACE.SAVE"));

    File file = new File(program.home, "test.ws");
    Program.onEdt(() -> tree.setSelectionPath(root));
    program.menu("WORKSPACE.SAVE_AS", file);
    assertTrue(file.isFile());
    // the root's item panel shows the new path without being selected again
    assertTrue(Program.onEdt(() ->
      {
        for (javax.swing.JTextField field : Program.findAll(panel, javax.swing.JTextField.class))
          if (field.isShowing() && field.getText().equals(file.getAbsolutePath()))
            return true;
        return false;
      }));
    assertFalse(program.isMenuItemEnabled("WORKSPACE.SAVE"));

    // Row 0 is the root and row 1 the folder, so row 2 is the file element.
    TreePath element_path = Program.onEdt(() -> tree.getPathForRow(2));
    Program.popup(tree, element_path, "Open", false);
    assertNotNull(program.main.getFileManager().getFileDescriptorByCanonicalPath(model.getCanonicalPath()));

    program.menu("WORKSPACE.CLOSE");
    assertNull(panel.getWorkspace());
    // Closing records in the aux file that the element's model was open, so reopening the
    // workspace reopens the model, as the checks at 102 and 104 show.
    assertTrue(auxText(file).contains("load=\"true\""));
    Program.onEdt(() -> program.window().selectViewport("MODEL_EDITOR"));
    program.menu("FILE.CLOSE_ALL");
    assertNull(program.main.getFileManager().getFileDescriptorByCanonicalPath(model.getCanonicalPath()));

    Program.onEdt(() -> program.window().selectViewport("WORKSPACE"));
    program.menu("WORKSPACE.OPEN", file);
    Workspace loaded = panel.getWorkspace();
    assertEquals("Workspace documentation", loaded.getDocumentation());
    assertEquals("Folder", ((WorkspaceFolder) loaded.getItems().get(0)).getName());
    assertTrue(((WorkspaceElement) loaded.getItems().get(1)).isLoaded());
    assertEquals(2, ((WorkspaceElementFamily) loaded.getItems().get(2)).getElements().size());
    assertNotNull(program.main.getFileManager().getFileDescriptorByCanonicalPath(model.getCanonicalPath()));

    // Changing the documentation and restoring it marks the workspace modified without changing
    // its content, so Save must write the same bytes again.
    byte[] saved = Files.readAllBytes(file.toPath());
    Program.onEdt(() -> loaded.setDocumentation("Workspace documentation!"));
    Program.onEdt(() -> loaded.setDocumentation("Workspace documentation"));
    program.menu("WORKSPACE.SAVE");
    assertArrayEquals(saved, Files.readAllBytes(file.toPath()));

    // the model is closed, which Save as records, and opened again, which Close records
    Program.onEdt(() -> program.window().selectViewport("MODEL_EDITOR"));
    // menuLater returns before the command finishes, which lets Program.answer press "Yes" in the
    // dialog it raises; settle then waits for the closing to complete.
    program.menuLater("FILE.CLOSE_ALL");
    Program.answer("Yes");
    Program.settle();
    Program.onEdt(() -> program.window().selectViewport("WORKSPACE"));
    File copy = new File(program.home, "copy.ws");
    program.menu("WORKSPACE.SAVE_AS", copy);
    // With the model closed when Save as runs, the copy's aux file has no load attribute.
    assertFalse(auxText(copy).contains("load="));
    JTree loaded_tree = Program.find(panel, JTree.class);
    Program.popup(loaded_tree, Program.onEdt(() -> loaded_tree.getPathForRow(2)), "Open", false);
    program.menu("WORKSPACE.CLOSE");
    // Opening the element again and then closing the workspace writes load="true" into the copy's
    // aux file.
    assertTrue(auxText(copy).contains("load=\"true\""));
  }
}
