package de.prineza.yas.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;

import org.junit.Test;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.ViewportController;

/**
 * One run through the File commands, in which each step relies on the files that the earlier steps
 * left open or saved.
 */
public class FileCommandsTest
{
  private Program program;
  private ViewportController editor;

  @Test
  public void fileCommandsOfTheModelEditor() throws Exception
  {
    program = Program.start();
    editor = program.main.getViewportController("MODEL_EDITOR");
    Program.onEdt(() -> program.window().selectViewport("MODEL_EDITOR"));

    // New, then Save of a new file asks for its name
    program.menu("FILE.NEW");
    addClass();
    File a = new File(program.home, "a.mod");
    // Waits for the file chooser, picks the file and lets the save finish before the checks.
    program.menu("FILE.SAVE", a);
    assertEquals(1, newClasses(a));
    assertFalse(editor.holdsModifiedFiles());

    // Open, then Close of a modified file: Cancel keeps it, Discard closes it unsaved
    File b = new File(program.home, "b.mod");
    Files.copy(getClass().getResourceAsStream("/example.mod"), b.toPath());
    byte[] b_content = Files.readAllBytes(b.toPath());
    program.menu("FILE.OPEN", b);
    // The new model saved as a.mod and the opened b.mod.
    assertEquals(2, editor.getFiles().size());
    addClass();
    // Close opens a modal dialog, so the click must not block; the answer below clicks a button in
    // that dialog.
    program.menuLater("FILE.CLOSE");
    Program.answer("Cancel");
    Program.settle();
    assertEquals(2, editor.getFiles().size());
    program.menuLater("FILE.CLOSE");
    Program.answer("Discard");
    Program.settle();
    assertEquals(1, editor.getFiles().size());
    // Discard leaves b.mod exactly as it was copied from the resource.
    assertEquals(new String(b_content, "UTF-8"), new String(Files.readAllBytes(b.toPath()), "UTF-8"));

    // Save as, then Save all and Close all with "Save all"
    addClass();
    File c = new File(program.home, "c.mod");
    program.menu("FILE.SAVE_AS", c);
    // a.mod stays open with its saved class, so one more class makes 2 in c.mod.
    assertEquals(2, newClasses(c));
    program.menu("FILE.OPEN", b);
    addClass();
    program.menu("FILE.SAVE_ALL");
    assertFalse(editor.holdsModifiedFiles());
    // b.mod was reopened from disk without the discarded class, so it holds only the class added
    // since.
    assertEquals(1, newClasses(b));
    addClass();
    program.menuLater("FILE.CLOSE_ALL");
    Program.answer("Save all");
    Program.settle();
    assertFalse(editor.holdsOpenFiles());
    // "Save all" in the close dialog saved the second class added to b.mod.
    assertEquals(2, newClasses(b));

    // Save as leaves the old path free for the file there
    program.menu("FILE.OPEN", b);
    program.menu("FILE.SAVE_AS", new File(program.home, "d.mod"));
    program.menu("FILE.OPEN", b);
    // The file saved as d.mod and b.mod opened again.
    assertEquals(2, editor.getFiles().size());

    // Exit with a modified file asks too
    program.menu("FILE.NEW");
    addClass();
    CountDownLatch exited = program.exitLater();
    Program.answer("Discard");
    // The latch opens only if Discard lets the exit go on to the trapped JVM exit.
    assertTrue(exited.await(20, TimeUnit.SECONDS));
  }

  /** Counts the classes added by addClass, which have no name yet. */
  private static int newClasses(File file) throws Exception
  {
    // Splitting on the marker with limit -1 keeps trailing empty parts, so a match at the very end
    // still counts: "x class \"\" y class \"\"" gives 3 parts, which is 2 classes.
    return new String(Files.readAllBytes(file.toPath()), "UTF-8").split("class \"\"", -1).length - 1;
  }

  /** Adds an ordinary class to the selected model through the model tree. */
  private void addClass() throws Exception
  {
    // Row 0 of the model tree is the model root; new classes are added there.
    JTree tree = Program.onEdt(() -> Program.find(program.main.getViewportPanel("MODEL_EDITOR"), JTree.class));
    Program.popup(tree, Program.onEdt(() -> tree.getPathForRow(0)), "Add class/Ordinary class", false);
    FileDescriptor selected = editor.getSelectedFile();
    // Every added class must mark the selected file as modified.
    assertTrue(selected.isModified());
  }
}
