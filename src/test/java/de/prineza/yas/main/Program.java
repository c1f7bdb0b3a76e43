package de.prineza.yas.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Starts the program as its main method does, with the user's home in a folder of the test, and
 * drives it through its menus and dialogs on the event thread.
 */
public class Program
{
  public final Main main;
  public final File home;

  private Program(File home) throws Exception
  {
    this.home = home;
    // Set before Main is created so that settings and plugins come from the test folder. The
    // property applies to the whole JVM, so every later start replaces it.
    System.setProperty("user.home", home.getPath());
    // printSystemInfo is private and static, so it is called through reflection with a null
    // target, before the constructor, as the main method does.
    Method print_system_info = Main.class.getDeclaredMethod("printSystemInfo");
    print_system_info.setAccessible(true);
    print_system_info.invoke(null);
    Constructor<Main> constructor = Main.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    // Main builds Swing components, so it is constructed on the event thread.
    main = onEdt(() -> constructor.newInstance());
  }

  public MainWindow window()
  {
    return (MainWindow) main.getMainWindow();
  }

  public static Program start() throws Exception
  {
    // Every start without an argument gets a new, empty home folder.
    return new Program(Files.createTempDirectory("yas-home").toFile());
  }

  /** Starts the program with a new home folder whose yas.ini holds the settings. */
  public static Program start(String settings) throws Exception
  {
    File home = Files.createTempDirectory("yas-home").toFile();
    new File(home, ".yas").mkdir();
    Files.write(new File(home, ".yas/yas.ini").toPath(), settings.getBytes("UTF-8"));
    return new Program(home);
  }

  /** Starts the program again with the same home folder. */
  public static Program start(File home) throws Exception
  {
    return new Program(home);
  }

  /** Thrown instead of ending the JVM when the program exits. */
  private static class ExitTrapped extends Error
  {
  }

  /**
   * Chooses File > Exit later, with the JVM's exit trapped; the latch opens when the program has
   * exited (its settings saved).
   */
  public CountDownLatch exitLater() throws Exception
  {
    CountDownLatch exited = new CountDownLatch(1);
    // Looked up before the security manager is installed.
    AbstractButton item = onEdt(() -> findMenuItem("FILE.EXIT"));
    // checkPermission allows everything, so only the exit is intercepted.
    System.setSecurityManager(new SecurityManager()
      {
        @Override
        public void checkPermission(java.security.Permission permission) {}

        @Override
        public void checkExit(int status)
        {
          throw new ExitTrapped();
        }
      });
    // The click runs later so that the caller can answer the dialogs that Exit opens. If the
    // program does not exit, the latch never opens, and the finally block still removes the
    // security manager.
    SwingUtilities.invokeLater(() ->
      {
        try { item.doClick(); }
        catch (ExitTrapped x) { exited.countDown(); }
        finally { System.setSecurityManager(null); }
      });
    return exited;
  }

  /** Exits through File > Exit; fails if the program does not exit. */
  public void exit() throws Exception
  {
    // The latch opens only when the JVM exit is trapped.
    if (!exitLater().await(20, TimeUnit.SECONDS))
      throw new AssertionError("The program did not exit");
  }

  public static <T> T onEdt(Callable<T> callable) throws Exception
  {
    // invokeAndWait must not be called on the event thread, so the callable runs directly there.
    if (SwingUtilities.isEventDispatchThread())
      return callable.call();
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    // invokeAndWait would wrap an Exception in an InvocationTargetException; catching it here
    // rethrows the original. Errors such as AssertionError are not caught and still come out
    // wrapped.
    SwingUtilities.invokeAndWait(() ->
      {
        try { result.set(callable.call()); }
        catch (Exception x) { error.set(x); }
      });
    if (error.get() != null)
      throw error.get();
    // null for callables that only run code.
    return result.get();
  }

  public static void onEdt(Runnable runnable) throws Exception
  {
    onEdt(() -> { runnable.run(); return null; });
  }

  /** Chooses the main menu item with the action command and waits until it is done. */
  public void menu(String command) throws Exception
  {
    AbstractButton item = onEdt(() -> findMenuItem(command));
    // Blocks until the action listeners return, so this cannot be used for a command that opens a
    // modal dialog; menuLater is for those.
    onEdt(() -> item.doClick());
  }

  /** Chooses the menu item later, for commands that open a modal dialog. */
  public void menuLater(String command) throws Exception
  {
    AbstractButton item = onEdt(() -> findMenuItem(command));
    // Returns at once, before the command has run.
    SwingUtilities.invokeLater(() -> item.doClick());
  }

  /** Chooses the menu item, picks the file in the file chooser it opens and waits until the command is done. */
  public void menu(String command, File file) throws Exception
  {
    menu(command, file, null);
  }

  /** The same, with the file filter whose description holds the text. */
  public void menu(String command, File file, String filter) throws Exception
  {
    // The file chooser is modal, so the command is started later and the chooser is driven from
    // this thread.
    menuLater(command);
    chooseFile(file, filter);
    // Lets the command finish after the chooser closes.
    settle();
  }

  public boolean isMenuItemEnabled(String command) throws Exception
  {
    return onEdt(() -> findMenuItem(command).isEnabled());
  }

  private AbstractButton findMenuItem(String command)
  {
    // Searches the menus in bar order and returns the first item with the command; a missing item
    // fails the test instead of returning null.
    javax.swing.JMenuBar bar = main.getMainWindow().getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++)
    {
      AbstractButton item = findMenuItem(bar.getMenu(i), command);
      if (item != null)
        return item;
    }
    throw new AssertionError("No menu item " + command);
  }

  /**
   * Depth first through sub-menus; null if the command is not in this menu.
   */
  private static AbstractButton findMenuItem(JMenu menu, String command)
  {
    for (Component component : menu.getMenuComponents())
    {
      if (component instanceof JMenuItem && command.equals(((JMenuItem) component).getActionCommand()))
        return (AbstractButton) component;
      if (component instanceof JMenu)
      {
        AbstractButton item = findMenuItem((JMenu) component, command);
        if (item != null)
          return item;
      }
    }
    return null;
  }

  /** Waits for a shown dialog that holds a component of the class, and returns that dialog. */
  public static JDialog waitForDialog(Class<?> content) throws Exception
  {
    // 200 tries at 50 ms each is a wait of about 10 seconds.
    for (int i = 0; i < 200; i++)
    {
      JDialog dialog = onEdt(() ->
        {
          for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing() && (content.isInstance(window) || find((Container) window, content) != null))
              return (JDialog) window;
          return null;
        });
      if (dialog != null)
        return dialog;
      Thread.sleep(50);
    }
    throw new AssertionError("No dialog with " + content.getSimpleName());
  }

  /** Clicks the button with the text in the dialog that shows it. */
  public static void answer(String button_text) throws Exception
  {
    // The text must equal the button's text exactly; the first match in any showing dialog is
    // clicked.
    for (int i = 0; i < 200; i++)
    {
      AbstractButton button = onEdt(() ->
        {
          for (Window window : Window.getWindows())
            if (window instanceof JDialog && window.isShowing())
            {
              AbstractButton found = findButton((Container) window, button_text);
              if (found != null)
                return found;
            }
          return null;
        });
      if (button != null)
      {
        // A click that closes a modal dialog returns here, and the code blocked in that dialog
        // goes on.
        onEdt(() -> button.doClick());
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No dialog with button " + button_text);
  }

  /** Picks the file in the file chooser dialog that is shown. */
  public static void chooseFile(File file) throws Exception
  {
    chooseFile(file, null);
  }

  /** Picks the file, with the file filter whose description holds the text if one is given. */
  public static void chooseFile(File file, String filter) throws Exception
  {
    JFileChooser chooser = find(waitForDialog(JFileChooser.class), JFileChooser.class);
    onEdt(() ->
      {
        // With no filter text none is set; if several descriptions hold the text, the last one
        // stays selected.
        for (javax.swing.filechooser.FileFilter file_filter : chooser.getChoosableFileFilters())
          if (filter != null && file_filter.getDescription().contains(filter))
            chooser.setFileFilter(file_filter);
        // approveSelection also accepts a file that does not exist yet, as a save needs.
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      });
  }

  /**
   * Depth first, and returns the first match; the container itself is not tested.
   */
  public static <T> T find(Container container, Class<T> type)
  {
    for (Component component : container.getComponents())
    {
      if (type.isInstance(component))
        return type.cast(component);
      if (component instanceof Container)
      {
        T found = find((Container) component, type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  public static AbstractButton findButton(Container container, String text)
  {
    for (Component component : container.getComponents())
    {
      if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
        return (AbstractButton) component;
      if (component instanceof Container)
      {
        AbstractButton found = findButton((Container) component, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Right-clicks the component at the point and chooses the item with the text from the popup
   * menu that opens; the item is chosen later when it opens a modal dialog.
   */
  public static void popup(Component component, int x, int y, String item_text, boolean later) throws Exception
  {
    onEdt(() ->
      {
        // Right button press, then release. Only the press carries the popup trigger flag, so
        // listeners that check the trigger see it on the press.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
          component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, x, y, 1, id == MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3));
      });
    AbstractButton item = onEdt(() ->
      {
        // All windows are searched because a popup menu may live in its own window or inside the
        // main window.
        for (Window window : Window.getWindows())
          for (JPopupMenu menu : findAll(window, JPopupMenu.class))
            if (menu.isShowing())
            {
              // "Menu/Item" names an item of a sub-menu
              Container container = menu;
              // Each part of the path is looked up within the item found for the previous part.
              // findAll also descends into a JMenu's popup menu, which is where the items of a
              // sub-menu are held.
              for (String text : item_text.split("/"))
                for (JMenuItem menu_item : findAll(container, JMenuItem.class))
                  if (text.equals(menu_item.getText()))
                  {
                    container = menu_item;
                    break;
                  }
              // If the first part is not found, the container is still the popup menu, so this
              // menu is skipped.
              if (container instanceof JMenuItem)
                return (AbstractButton) container;
            }
        throw new AssertionError("No popup menu item " + item_text);
      });
    if (!item.isEnabled())
      throw new AssertionError("Popup menu item " + item_text + " is disabled");
    // later is for items that open a modal dialog, which would otherwise block this call.
    if (later)
      SwingUtilities.invokeLater(() -> item.doClick());
    else
      onEdt(() -> item.doClick());
  }

  /** Right-clicks the tree row of the path and chooses the popup menu item. */
  public static void popup(JTree tree, TreePath path, String item_text, boolean later) throws Exception
  {
    // Scrolls the row into view before taking its bounds, so the click point lies inside the
    // visible row.
    Rectangle bounds = onEdt(() -> { tree.scrollPathToVisible(path); return tree.getPathBounds(path); });
    // 2 pixels inside the row's corner, so the click lands on the row itself.
    popup(tree, bounds.x + 2, bounds.y + 2, item_text, later);
  }

  /**
   * Unlike find, this collects every match. It also descends into a JMenu's popup menu, because a
   * menu's items are not among its child components.
   */
  public static <T> List<T> findAll(Container container, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    for (Component component : container.getComponents())
    {
      if (type.isInstance(component))
        found.add(type.cast(component));
      if (component instanceof Container)
        found.addAll(findAll((Container) component, type));
    }
    if (container instanceof JMenu)
      found.addAll(findAll(((JMenu) container).getPopupMenu(), type));
    return found;
  }

  /** Clicks the tool bar button of the command, which must be enabled. */
  public void toolBar(String command) throws Exception
  {
    onEdt(() ->
      {
        // The first button with the command counts; a disabled button fails instead of being
        // skipped.
        for (AbstractButton button : findAll(main.getMainWindow().getContentPane(), AbstractButton.class))
          if (command.equals(button.getActionCommand()))
          {
            if (!button.isEnabled())
              throw new AssertionError(command + " is disabled");
            button.doClick();
            return;
          }
        throw new AssertionError("No tool bar button " + command);
      });
  }

  /** Waits until the event thread has handled all that is queued. */
  public static void settle() throws Exception
  {
    // Three round trips let events that handled events have queued run too, down to that depth
    // only.
    for (int i = 0; i < 3; i++)
      onEdt(() -> {});
  }
}
