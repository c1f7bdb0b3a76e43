/*
 * Runs the CrunchBase HTTP loader end to end through the user interface. Canned API responses are
 * written to a temporary directory and served by a local CrunchBaseServer, which the JDK's HTTP
 * proxy properties point at. The program is started with the CrunchBase model and an empty object
 * space, and the loader dialog is opened from the instance tree's popup menu. The tests then click
 * its buttons, poll until it is finished, and check the created instances, the cache files and the
 * statistics table. Each Swing access goes through Program.onEdt.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import crunchbase.server.CrunchBaseServer;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.main.Program;
import de.prineza.yas.module.PresentationContainerPanel;

public class CrunchBaseHttpLoaderTest
{
  /**
   * Pairs of a served path and its JSON body: four list files, then one file per item. The
   * competitor "ghost" is referenced but has no file, so the load must record it as missing.
   */
  private static final String[][] SERVED = {
    { "v/1/people.js", "[{\"permalink\": \"ada-lovelace\", \"first_name\": \"Ada\", \"last_name\": \"Lovelace\"}]" },
    { "v/1/companies.js", "[{\"name\": \"Acme\", \"permalink\": \"acme\"}, {\"name\": \"Globex\", \"permalink\": \"globex\"}]" },
    { "v/1/financial-organizations.js", "[{\"name\": \"Fund\", \"permalink\": \"fund\"}]" },
    { "v/1/products.js", "[{\"name\": \"Widget\", \"permalink\": \"widget\"}]" },
    { "v/1/person/ada-lovelace.js", "{\"permalink\": \"ada-lovelace\", \"first_name\": \"Ada\", \"last_name\": \"Lovelace\","
      + " \"born_year\": 1815, \"born_month\": 12, \"born_day\": 10, \"relationships\": [{\"is_past\": false, \"title\": \"Founder\","
      + " \"firm\": {\"name\": \"Acme\", \"permalink\": \"acme\", \"type_of_entity\": \"company\"}}]}" },
    { "v/1/company/acme.js", "{\"permalink\": \"acme\", \"name\": \"Acme\", \"number_of_employees\": 12,"
      + " \"relationships\": [{\"is_past\": true, \"title\": \"Founder\", \"person\": {\"first_name\": \"Ada\", \"last_name\": \"Lovelace\", \"permalink\": \"ada-lovelace\"}}],"
      + " \"products\": [{\"name\": \"Widget\", \"permalink\": \"widget\"}],"
      + " \"competitions\": [{\"competitor\": {\"name\": \"Ghost\", \"permalink\": \"ghost\"}}],"
      + " \"offices\": [{\"city\": \"London\", \"latitude\": 51.5, \"longitude\": -0.1}]}" },
    { "v/1/company/globex.js", "{\"permalink\": \"globex\", \"name\": \"Globex\", \"competitions\": [{\"competitor\": {\"name\": \"Acme\", \"permalink\": \"acme\"}}]}" },
    { "v/1/product/widget.js", "{\"permalink\": \"widget\", \"name\": \"Widget\", \"company\": {\"name\": \"Acme\", \"permalink\": \"acme\"}}" },
    { "v/1/financial-organization/fund.js", "{\"permalink\": \"fund\", \"name\": \"Fund\"}" } };

  private CrunchBaseServer server;
  private Program program;
  private PresentationContainerPanel editor;

  @Before
  public void start() throws Exception
  {
    File served = Files.createTempDirectory("crunchbase").toFile();
    for (String[] file : SERVED)
    {
      File target = new File(served, file[0]);
      target.getParentFile().mkdirs();
      Files.write(target.toPath(), file[1].getBytes("UTF-8"));
    }
    // Port 0 is passed, and the port the server actually listens on is read back with getPort for
    // the proxy setting.
    server = new CrunchBaseServer(0, served);
    // The standard http.proxyHost and http.proxyPort properties send the JDK's HTTP requests to
    // the local server.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + server.getPort());

    program = Program.start("EnableExperimentalFeatures=true\n");
    // The empty object space names "./CrunchBase.mod" as its schema location, so the model is
    // copied into the program home where those files are created.
    Files.copy(getClass().getResourceAsStream("/de/prineza/yas/resources/models/CrunchBase.mod"), new File(program.home, "CrunchBase.mod").toPath());
    editor = (PresentationContainerPanel) program.main.getViewportPanel("OBJECTSPACE_EDITOR");
    Program.onEdt(() -> program.window().selectViewport("OBJECTSPACE_EDITOR"));
  }

  @After
  public void stop()
  {
    server.stop();
  }

  private CrunchBaseHttpLoader loader()
  {
    // The first registered HTTP loader is the one under test.
    return (CrunchBaseHttpLoader) program.main.getObjectDataHttpLoaders().get(0);
  }

  /** Opens a new, empty object space of the CrunchBase model (unless null) and runs the loader on it. */
  private CrunchBaseHttpLoaderDialog runLoader(String name) throws Exception
  {
    // With null, no file is created or opened, and the loader runs on the object space already
    // open.
    if (name != null)
    {
      File file = new File(program.home, name);
      // A space with no data whose meta block points to the copied model.
      Files.write(file.toPath(), "{\"meta\": {\"schema_name\": \"CrunchBase\", \"schema_location\": \"./CrunchBase.mod\"}, \"data\": []}\n".getBytes("UTF-8"));
      program.menu("FILE.OPEN", file);
    }
    // the schema, selected in the class tree, is the root of the instance tree
    JTree instance_tree = Program.onEdt(() ->
      {
        List<JTree> trees = new ArrayList<>();
        for (JTree tree : Program.findAll(editor, JTree.class))
          if (tree.isShowing())
            trees.add(tree);
        trees.get(0).setSelectionRow(0);
        return trees.get(1);
      });
    // Right-clicks row 0 of the instance tree, the schema root, and picks the menu entry named
    // after the loader class.
    Program.popup(instance_tree, Program.onEdt(() -> instance_tree.getPathForRow(0)),
      "Run HTTP loader " + CrunchBaseHttpLoader.class.getName(), true);
    return (CrunchBaseHttpLoaderDialog) Program.waitForDialog(CrunchBaseHttpLoaderDialog.class);
  }

  private void waitFor(java.util.concurrent.Callable<Boolean> condition, String what) throws Exception
  {
    // Up to 300 tries 50 ms apart, about 15 seconds, before failing with the given description.
    for (int i = 0; i < 300; i++)
    {
      // The condition runs on the event thread, so it can read Swing state safely.
      if (Program.onEdt(condition))
        return;
      Thread.sleep(50);
    }
    throw new AssertionError("Timed out waiting for " + what);
  }

  private void click(CrunchBaseHttpLoaderDialog dialog, String text) throws Exception
  {
    JButton button = (JButton) Program.onEdt(() -> Program.findButton(dialog, text));
    // The button may be disabled while the dialog is busy, so clicking waits until it is enabled.
    waitFor(() -> button.isEnabled(), text);
    Program.onEdt(() -> button.doClick());
  }

  /** Loads, following references from the first listed person, or sequentially. */
  private void load(CrunchBaseHttpLoaderDialog dialog, String lists_button, boolean sequential) throws Exception
  {
    // The list button first reads the list of objects, then the mode radio button is chosen.
    click(dialog, lists_button);
    Program.onEdt(() ->
      {
        for (JRadioButton radio : Program.findAll(dialog, JRadioButton.class))
          if (radio.getText().contains(sequential ? "sequential" : "following"))
            radio.doClick();
        // In the following-references mode the start class is PERSON, so the load begins from the
        // listed person.
        if (!sequential)
          Program.find(dialog, JComboBox.class).setSelectedItem("PERSON");
      });
    click(dialog, "Start");
    // Polls the loader's state rather than the dialog, because the load runs in the background.
    waitFor(() -> loader().getState() == CrunchBaseHttpLoader.STATE_FINISHED, "the load to finish");
    click(dialog, "Close");
    Program.settle();
  }

  private List<Instance> instances(String class_name) throws Exception
  {
    // Collects the instances of each schema item with that name in the object space of the
    // selected file.
    ObjectSpace space = (ObjectSpace) editor.getRepresentation(editor.getSelectedFile());
    List<Instance> instances = new ArrayList<>();
    for (SchemaItem item : space.getSchema().getOrderedOwnedSchemaItems())
      if (item.getName().equals(class_name))
        for (Instance instance : ((de.prineza.yas.db.osp.Class) item).getInstances())
          instances.add(instance);
    return instances;
  }

  @Test
  public void personIsLoadedWithItsReferencesAndThenFromTheCacheAlone() throws Exception
  {
    CrunchBaseHttpLoaderDialog dialog = runLoader("crunchbase.json");
    waitFor(() -> Program.findButton(dialog, "ONLINE") != null, "the server to be online");
    load(dialog, "Read remote list of CrunchBase object", false);
    // The people list holds a single entry, so the dialog's list shows one row.
    assertEquals(1, (int) Program.onEdt(() -> Program.find(dialog, JList.class).getModel().getSize()));

    Instance ada = instances("Person").get(0);
    assertEquals("StringValue[Ada]", ada.getValue("Vorname").toString());
    // The separate year, month and day fields 1815, 12 and 10 are combined into "1815-12-10".
    assertEquals("StringValue[1815-12-10]", ada.getValue("Geburtsdatum").toString());
    Instance acme = instances("Unternehmen").get(0);
    assertEquals("IntegerValue[12]", acme.getValue("Beschaeftigtenzahl").toString());
    Instance position = ((RelationValue) ((ValueList) ada.getValue("Positionen")).getValueAt(0)).getTargetInstance();
    // Identity comparison: the company reached through the person's first position is the same
    // instance as the one loaded, not a copy.
    assertTrue(acme == ((RelationValue) position.getValue("Firma")).getTargetInstance());
    // The product is reached through the company's product list.
    assertEquals(1, instances("Produkt").size());
    // The cache mirrors the API path under a host directory inside the program home.
    String cache = program.home + "/.yas/cache/api.crunchbase.com/v/1/";
    assertTrue(new File(cache + "person/ada-lovelace.js").isFile());
    assertTrue(new File(cache + "company/acme.js").isFile());
    // The competitor without a served file is listed as "company:ghost" in the file of missing
    // ids.
    assertTrue(new String(Files.readAllBytes(new File(cache + "missing_qids.txt").toPath()), "UTF-8").contains("company:ghost"));

    // the same load with downloading off, from the cache alone
    server.stop();
    // With the server stopped, a fresh object space is loaded from the cache alone.
    CrunchBaseHttpLoaderDialog cached = runLoader("crunchbase-cached.json");
    // Turns downloading off, so the loader reads only cached files.
    Program.onEdt(() -> Program.findButton(cached, "Downloading objects from CrunchBase enabled").doClick());
    load(cached, "Read cached list of CrunchBase object", false);
    // The cached run yields the same one person and one company as the download did.
    assertEquals(1, instances("Person").size());
    assertEquals(1, instances("Unternehmen").size());
    assertEquals("StringValue[Ada]", instances("Person").get(0).getValue("Vorname").toString());
  }

  @Test
  public void companiesAreLoadedSequentiallyWithTheirRelations() throws Exception
  {
    CrunchBaseHttpLoaderDialog dialog = runLoader("crunchbase.json");
    waitFor(() -> Program.findButton(dialog, "ONLINE") != null, "the server to be online");
    // The sequential mode reads every listed object instead of following references from one
    // person.
    load(dialog, "Read remote list of CrunchBase object", true);
    // Both listed companies and the one financial organization are loaded.
    assertEquals(2, instances("Unternehmen").size());
    assertEquals(1, instances("Finanzorganisation").size());
    // Found by its ID value, which contains the permalink.
    Instance globex = instances("Unternehmen").stream()
      .filter(instance -> instance.getValue("ID").toString().contains("globex")).findFirst().get();
    Instance competitor = ((RelationValue) ((ValueList) globex.getValue("Wettbewerber")).getValueAt(0)).getTargetInstance();
    // The competitor entry's relation "Unternehmen" points to the other loaded company, which has
    // the name "Acme".
    assertEquals("StringValue[Acme]", ((RelationValue) competitor.getValue("Unternehmen")).getTargetInstance().getValue("Name").toString());

    // a second run finds the loaded items in the object space and does not load them again,
    // and counts them once
    List<String> counts = statistics(dialog);
    // Null runs the loader again on the same, already filled object space.
    CrunchBaseHttpLoaderDialog again = runLoader(null);
    waitFor(() -> Program.findButton(again, "ONLINE") != null, "the server to be online");
    load(again, "Read remote list of CrunchBase object", true);
    assertEquals(2, instances("Unternehmen").size());
    assertEquals(1, instances("Person").size());
    // A second run over the same items must leave the "In local database" counts unchanged.
    assertEquals(counts, statistics(again));
  }

  /** The row "In local database" of the statistics table. */
  private List<String> statistics(CrunchBaseHttpLoaderDialog dialog) throws Exception
  {
    return Program.onEdt(() ->
      {
        List<String> cells = new ArrayList<>();
        javax.swing.JTable table = Program.find(dialog, javax.swing.JTable.class);
        for (int column = 0; column < table.getColumnCount(); column++)
          cells.add(String.valueOf(table.getValueAt(2, column)));
        return cells;
      });
  }
}
