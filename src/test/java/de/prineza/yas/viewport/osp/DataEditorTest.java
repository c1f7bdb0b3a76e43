/*
 * Drives the running program's object space editor on demo data and checks the instances and
 * values behind what it shows. Setup starts a program with experimental features on, copies
 * Demo.mod, demo.json and demo.xml into the program's home, and selects the OBJECTSPACE_EDITOR
 * viewport. Helpers find instances by common name across all classes of the schema, select an
 * instance and collect the texts its attribute list shows, reach an attribute row through the
 * panel's private m_rows list, type into a row's private text field, and click buttons, each Swing
 * access going through Program.onEdt. The tests cover reading JSON and XML, editing and saving
 * values, converting formats with generator state, building test data, refusing a data file whose
 * model is missing, and creating, navigating, copying and viewing instances.
 */
package de.prineza.yas.viewport.osp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;
import de.prineza.yas.db.osp.ValueMap;
import de.prineza.yas.db.osp.ValueSet;
import de.prineza.yas.db.osp.ValueTypeError;
import de.prineza.yas.main.Program;
import de.prineza.yas.module.PresentationContainerPanel;

public class DataEditorTest
{
  private Program program;
  private PresentationContainerPanel editor;

  @Before
  public void start() throws Exception
  {
    program = Program.start("EnableExperimentalFeatures=true\n");
    editor = (PresentationContainerPanel) program.main.getViewportPanel("OBJECTSPACE_EDITOR");
    // All three files are copied before every test; Files.copy fails if a file of that name
    // already exists in the home directory.
    for (String name : new String[] { "Demo.mod", "demo.json", "demo.xml" })
      Files.copy(getClass().getResourceAsStream("/data/" + name), new File(program.home, name).toPath());
    Program.onEdt(() -> program.window().selectViewport("OBJECTSPACE_EDITOR"));
  }

  private void open(String name) throws Exception
  {
    program.menu("FILE.OPEN", new File(program.home, name));
  }

  private ObjectSpace space() throws Exception
  {
    // The object space is the representation of the selected file, so it changes with each
    // FILE.OPEN.
    return (ObjectSpace) editor.getRepresentation(editor.getSelectedFile());
  }

  private ObjectSpaceEditorComponent component() throws Exception
  {
    return Program.onEdt(() ->
      {
        // Only a showing editor component counts; if none is shown, an AssertionError is thrown.
        for (ObjectSpaceEditorComponent component : Program.findAll(editor, ObjectSpaceEditorComponent.class))
          if (component.isShowing())
            return component;
        throw new AssertionError("No data editor shown");
      });
  }

  private Instance instance(String name) throws Exception
  {
    // Common names look like "Person.1". The first instance with that name is returned; if none
    // matches, an AssertionError is thrown.
    for (Instance instance : space().getSchema() == null ? null : allInstances())
      if (instance.getCommonName().equals(name))
        return instance;
    throw new AssertionError("No instance " + name);
  }

  private List<Instance> allInstances() throws Exception
  {
    List<Instance> instances = new ArrayList<>();
    // Instances are gathered class by class, in schema order.
    for (de.prineza.yas.db.osp.SchemaItem item : space().getSchema().getOrderedOwnedSchemaItems())
      if (item instanceof de.prineza.yas.db.osp.Class)
        for (Instance instance : ((de.prineza.yas.db.osp.Class) item).getInstances())
          instances.add(instance);
    return instances;
  }

  /** Selects the instance as the instance tree does, and returns the texts its attribute list shows. */
  private List<String> show(Instance instance) throws Exception
  {
    ObjectSpaceEditorComponent component = component();
    // setSelectInstance selects the instance the way the instance tree does; the attribute list
    // that shows it is read afterwards.
    Program.onEdt(() -> component.setSelectInstance(instance));
    return Program.onEdt(() ->
      {
        List<String> texts = new ArrayList<>();
        // Only showing attribute lists bound to this instance are read. Text components and labels
        // give their text; comboboxes give their selected item through String.valueOf, so a null
        // selection appears as "null".
        for (AttributeListPanel panel : Program.findAll(component, AttributeListPanel.class))
          if (panel.isShowing() && panel.getInstance() == instance)
            for (Component c : Program.findAll(panel, Component.class))
              if (c.isShowing())
              {
                if (c instanceof JTextComponent)
                  texts.add(((JTextComponent) c).getText());
                else if (c instanceof JLabel)
                  texts.add(((JLabel) c).getText());
                else if (c instanceof JComboBox)
                  texts.add(String.valueOf(((JComboBox<?>) c).getSelectedItem()));
              }
        return texts;
      });
  }

  @Test
  public void openJsonShowsInstancesValuesAndLinks() throws Exception
  {
    // an instance may leave out its _uid
    File without_uid = new File(program.home, "without-uid.json");
    // The "_uid" entry of the second instance is removed by text replacement; the instance must
    // still read with the name Bob and the common name Person.2.
    Files.write(without_uid.toPath(), new String(Files.readAllBytes(new File(program.home, "demo.json").toPath()), "UTF-8")
      .replace("\"_uid\" : 2, \"_class\"", "\"_class\"").getBytes("UTF-8"));
    open(without_uid.getName());
    assertEquals("StringValue[Bob]", instance("Person.2").getValue("name").toString());
    program.menu("FILE.CLOSE");

    open("demo.json");
    // demo.json holds three instances.
    assertEquals(3, allInstances().size());
    List<String> texts = show(instance("Person.1"));
    for (String text : new String[] { "Alice", "42", "HAPPY" })
      assertTrue(text + " in " + texts, texts.contains(text));

    // the references read into a set are linked, and the set takes a new value
    Instance alice = instance("Person.1");
    ValueSet known = (ValueSet) alice.getValue("known");
    // The reference to Person.2 that was read into the set must resolve to that same instance.
    assertTrue(known.containsValue(new RelationValue(instance("Person.2"))));
    // The change is made on a clone of the stored set and handed to the instance through setValue,
    // which must leave one element.
    ValueSet changed = (ValueSet) known.clone();
    changed.remove(new RelationValue(alice));
    Program.onEdt(() -> alice.setValue("known", changed));
    assertEquals(1, ((ValueSet) alice.getValue("known")).getSize());
    try
    {
      // A string for the integer attribute age must be refused with a ValueTypeError that names
      // the instance and the attribute.
      alice.setValue("age", new StringValue("old"));
      throw new AssertionError("wrong type accepted");
    }
    catch (ValueTypeError error)
    {
      assertTrue(error.getInstance() == alice && error.getAttributeName().equals("age"));
    }
  }

  /** The row of the attribute in the attribute list that shows the instance. */
  private AttributeDescriptor row(Instance instance, String attribute) throws Exception
  {
    ObjectSpaceEditorComponent component = component();
    return Program.onEdt(() ->
      {
        for (AttributeListPanel panel : Program.findAll(component, AttributeListPanel.class))
          if (panel.isShowing() && panel.getInstance() == instance)
          {
            // The rows are a private list of the attribute list panel, read by reflection; the
            // unchecked cast takes each element as an AttributeDescriptor.
            java.lang.reflect.Field rows = AttributeListPanel.class.getDeclaredField("m_rows");
            rows.setAccessible(true);
            for (AttributeDescriptor row : (List<AttributeDescriptor>) rows.get(panel))
              if (row.getAttribute().getName().equals(attribute))
                return row;
          }
        throw new AssertionError("No row " + attribute);
      });
  }

  /** Types the text into the row's text field and presses Enter. */
  private void type(AttributeDescriptor row, String text) throws Exception
  {
    // A row whose value is null is first switched to editing through its "Edit value" popup at
    // point (2, 2).
    if (Program.onEdt(() -> row.m_field_controller.isValueNull()))
      Program.popup(Program.onEdt(() -> row.m_field_controller.getComponent()), 2, 2, "Edit value", false);
    // The private text field is read from the row's controller; field.get throws
    // IllegalArgumentException when the controller is not a TextualValueFieldController.
    // postActionEvent acts like pressing Enter.
    java.lang.reflect.Field field = TextualValueFieldController.class.getDeclaredField("m_textfield");
    field.setAccessible(true);
    javax.swing.JTextField text_field = (javax.swing.JTextField) field.get(row.m_field_controller);
    Program.onEdt(() ->
      {
        text_field.setText(text);
        text_field.postActionEvent();
      });
  }

  /** Clicks the button with the text in the container, or the button itself without a text. */
  private void click(Component container, String button_text) throws Exception
  {
    // A null text means the container itself is the button to click.
    Program.onEdt(() -> (button_text == null ? (javax.swing.AbstractButton) container
      : Program.findButton((java.awt.Container) container, button_text)).doClick());
  }

  @Test
  public void valuesAreEditedAndSaved() throws Exception
  {
    open("demo.json");
    Instance bob = instance("Person.2");
    show(bob);
    type(row(bob, "name"), "Robert");
    assertEquals("Robert", bob.getValue("name").toString().replaceAll(".*\\[(.*)\\]", "$1"));
    // Storing the typed name marks the selected file as modified.
    assertTrue(editor.getSelectedFile().isModified());

    AttributeDescriptor age = row(bob, "age");
    type(age, "51");
    // Text that does not parse must show the row's error component and leave 51 stored; the next
    // valid entry, 52, hides the error again.
    type(age, "not a number");
    assertTrue(Program.onEdt(() -> age.m_field_controller.getErrorMessageComponent().isVisible()));
    assertEquals("IntegerValue[51]", bob.getValue("age").toString());
    type(age, "52");
    assertTrue(!Program.onEdt(() -> age.m_field_controller.getErrorMessageComponent().isVisible()));
    assertEquals("IntegerValue[52]", bob.getValue("age").toString());

    for (String attribute : new String[] { "tags", "scores", "friends" })
    {
      AttributeDescriptor row = row(bob, attribute);
      // For each collection row, the value is switched to editing, the details are expanded, and
      // "+" is clicked twice.
      Program.popup(Program.onEdt(() -> row.m_field_controller.getComponent()), 2, 2, "Edit value", false);
      Program.onEdt(() -> row.m_field_controller.setExpanded(true, true));
      click(row.m_field_controller.getDetailsComponent(), "+");
      click(row.m_field_controller.getDetailsComponent(), "+");
    }
    // After the two clicks, the set holds a single empty string and the map a single entry from
    // the empty string to 0, as the expected texts show.
    assertEquals("ValueSet{\"\"}", bob.getValue("tags").toString());
    assertEquals("ValueMap{\"\"=>0}", bob.getValue("scores").toString());
    // a number that does not parse in an entry is shown as an error, and the map keeps its value
    AttributeDescriptor scores = row(bob, "scores");
    Program.onEdt(() ->
      {
        // The map entry showing "0" is given text that is not a number and is confirmed as if
        // Enter were pressed.
        for (javax.swing.JTextField field : Program.findAll(scores.m_field_controller.getDetailsComponent(), javax.swing.JTextField.class))
          if (field.getText().equals("0"))
          {
            field.setText("many");
            field.postActionEvent();
          }
      });
    assertTrue(Program.onEdt(() -> scores.m_field_controller.getErrorMessageComponent().isVisible()));
    assertEquals("ValueMap{\"\"=>0}", bob.getValue("scores").toString());
    AttributeDescriptor friends = row(bob, "friends");
    // The list button labelled " 1. " is clicked before "-", and one element must remain.
    click(friends.m_field_controller.getDetailsComponent(), " 1. ");
    click(friends.m_field_controller.getDetailsComponent(), "-");
    assertEquals(1, ((ValueList) bob.getValue("friends")).getSize());
    AttributeDescriptor tags = row(bob, "tags");
    // The set gains one entry from "+", loses it through "Select all" and "-", and gets one back
    // from the next "+".
    click(tags.m_field_controller.getDetailsComponent(), "+");
    assertEquals(1, ((ValueSet) bob.getValue("tags")).getSize());
    click(tags.m_field_controller.getDetailsComponent(), "Select all");
    click(tags.m_field_controller.getDetailsComponent(), "-");
    assertEquals(0, ((ValueSet) bob.getValue("tags")).getSize());
    click(tags.m_field_controller.getDetailsComponent(), "+");
    // The map is emptied the same way; the final "+" restores the ""=>0 entry that is expected
    // after the reload.
    click(scores.m_field_controller.getDetailsComponent(), "Select all");
    click(scores.m_field_controller.getDetailsComponent(), "-");
    assertEquals(0, ((ValueMap) bob.getValue("scores")).getSize());
    click(scores.m_field_controller.getDetailsComponent(), "+");

    // The file is saved, closed and reopened, and bob is looked up again in the reopened object
    // space.
    program.menu("FILE.SAVE");
    program.menu("FILE.CLOSE");
    open("demo.json");
    bob = instance("Person.2");
    assertEquals("StringValue[Robert]", bob.getValue("name").toString());
    assertEquals("IntegerValue[52]", bob.getValue("age").toString());
    assertEquals("ValueMap{\"\"=>0}", bob.getValue("scores").toString());
    assertEquals(1, ((ValueList) bob.getValue("friends")).getSize());
  }

  private long generatorState() throws Exception
  {
    // The states of all value generators are collected into a HashMap, and the current value of
    // whichever state its iterator gives first is read as an IntegerValue. The schema is therefore
    // expected to hold one integer generator state.
    java.util.Map<String, de.prineza.yas.db.osp.ValueGeneratorState> states = new java.util.HashMap<>();
    space().getSchema().collectValueGeneratorStates(states);
    return ((de.prineza.yas.db.osp.IntegerValue) states.values().iterator().next().getCurrentValue()).getValue();
  }

  @Test
  public void savedAsXmlAndAsOtherFormatReadsBackWithGeneratorState() throws Exception
  {
    open("demo.xml");
    // demo.xml has two instances and generator state 205, the same state that demo.json gives.
    assertEquals(2, allInstances().size());
    assertEquals(205, generatorState());
    assertTrue(show(instance("Person.1")).contains("Alice"));
    program.menu("FILE.CLOSE");

    open("demo.json");
    assertEquals(205, generatorState());
    // empty strings stay apart from null values
    Instance bob = instance("Person.2");
    // The set holds an empty string and a null, and the name is set to the empty string, so the
    // XML written must keep "" and null apart.
    ValueSet tags = new ValueSet();
    tags.addValue(new StringValue(""));
    tags.addValue(null);
    ValueMap scores = new ValueMap();
    scores.putValue(new StringValue(""), new de.prineza.yas.db.osp.IntegerValue(0));
    Program.onEdt(() -> { bob.setValue("name", new StringValue("")); bob.setValue("tags", tags); bob.setValue("scores", scores); });
    File xml = new File(program.home, "saved.xml");
    // The data is saved as XML, closed, and reopened from the saved file.
    program.menu("FILE.SAVE_AS", xml, "XML");
    program.menu("FILE.CLOSE");
    open("saved.xml");
    assertEquals(3, allInstances().size());
    assertEquals(205, generatorState());
    List<String> texts = show(instance("Person.1"));
    // Alice's shown texts must include related instance names and collection summaries such as
    // "Set of 2 elements" and "Map of 1 entry".
    for (String text : new String[] { "Alice", "42", "HAPPY", "Person.2", "Address.1", "Set of 2 elements", "Map of 1 entry" })
      assertTrue(text + " in " + texts, texts.contains(text));
    assertEquals("StringValue[Main Street]", instance("Address.1").getValue("street").toString());
    // The reopened name, set and map must print the same as the values stored before saving.
    assertEquals("StringValue[] " + tags + " " + scores, instance("Person.2").getValue("name") + " " + instance("Person.2").getValue("tags") + " " + instance("Person.2").getValue("scores"));
    javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    // The saved file is parsed by a namespace-aware XML parser, which throws if the file is not
    // well-formed.
    factory.newDocumentBuilder().parse(xml);

    // Save data to other format, from the schema node of the instance tree
    File json = new File(program.home, "other.json");
    javax.swing.JTree tree = instanceTree();
    // The popup on the schema node opens a file chooser, which is answered with the JSON file and
    // format; the written file must read back with the same three instances.
    Program.popup(tree, Program.onEdt(() -> tree.getPathForRow(0)), "Save data to other format", true);
    Program.chooseFile(json, "JSON");
    Program.settle();
    program.menu("FILE.CLOSE");
    open("other.json");
    assertEquals(3, allInstances().size());
    assertTrue(show(instance("Person.1")).contains("Alice"));
  }

  /** The instance tree, after the schema was selected in the class tree, so that it shows the schema node. */
  private javax.swing.JTree instanceTree() throws Exception
  {
    ObjectSpaceEditorComponent component = component();
    return Program.onEdt(() ->
      {
        Program.find(Program.find(component, ClassTreeView.class), javax.swing.JTree.class).setSelectionRow(0);
        return Program.find(Program.find(component, InstanceTreeView.class), javax.swing.JTree.class);
      });
  }

  @Test
  public void newObjectSpaceOnValidatedModelGetsTestDataThatIsSavedAndReopened() throws Exception
  {
    // Demo.mod is opened in the model editor first, and the viewport is switched back before
    // FILE.NEW.
    Program.onEdt(() -> program.window().selectViewport("MODEL_EDITOR"));
    program.menu("FILE.OPEN", new File(program.home, "Demo.mod"));
    Program.onEdt(() -> program.window().selectViewport("OBJECTSPACE_EDITOR"));

    // menuLater lets this thread wait for the schema selection dialog that FILE.NEW opens, and
    // answer it.
    program.menuLater("FILE.NEW");
    javax.swing.JDialog dialog = Program.waitForDialog(SchemaSelectionDialog.class);
    javax.swing.JTable table = Program.onEdt(() -> Program.find(dialog, javax.swing.JTable.class));
    // The dialog must list one model, with "Yes" in some column of its row.
    assertEquals(1, (int) Program.onEdt(() -> table.getRowCount()));
    assertTrue(Program.onEdt(() -> java.util.stream.IntStream.range(0, table.getColumnCount())
      .anyMatch(column -> "Yes".equals(String.valueOf(table.getValueAt(0, column))))));
    Program.onEdt(() -> table.setRowSelectionInterval(0, 0));
    Program.answer("Continue");
    Program.settle();
    // The new object space is built on the Demo model and starts empty.
    assertEquals("Demo", space().getSchema().getInformationModel().getModelName());
    assertEquals(0, allInstances().size());

    javax.swing.JTree tree = instanceTree();
    // Test data is created from the schema node's popup, and at least three instances are
    // expected.
    Program.popup(tree, Program.onEdt(() -> tree.getPathForRow(0)), "Create test data", false);
    int count = allInstances().size();
    assertTrue(count >= 3);
    // Every person's home must be null or a relation with a target; the class is taken from the
    // instance named Person.1, so the test data must include one.
    for (Instance person : ((de.prineza.yas.db.osp.Class) instance("Person.1").getSchemaClass()).getInstances())
      assertTrue(person.getValue("home") == null || ((de.prineza.yas.db.osp.RelationValue) person.getValue("home")).getTargetInstance() != null);

    File file = new File(program.home, "test-data.json");
    // The same data is saved as JSON and then as XML, and each file must reopen with the same
    // instance count.
    program.menu("FILE.SAVE", file, "JSON");
    // and as XML, which writes the null values that test data holds in its lists and sets as nil
    program.menu("FILE.SAVE_AS", new File(program.home, "test-data.xml"), "XML");
    program.menu("FILE.CLOSE");
    for (String name : new String[] { "test-data.json", "test-data.xml" })
    {
      open(name);
      assertEquals(name, count, allInstances().size());
      program.menu("FILE.CLOSE");
    }
  }

  @Test
  public void dataFileWhoseModelIsMissingIsRefusedAndTheProgramExits() throws Exception
  {
    File file = new File(program.home, "orphan.json");
    // The data file's meta entry points at a model file that does not exist next to it.
    Files.write(file.toPath(), "{\"meta\": {\"schema_location\": \"./Missing.mod\"}, \"data\": []}\n".getBytes("UTF-8"));
    // menuLater leaves this thread free to answer the file chooser and the message dialogs that
    // follow.
    program.menuLater("FILE.OPEN");
    Program.chooseFile(file);
    String messages = "";
    // Every message dialog is read and closed with OK until one says the model was not found. The
    // collected messages must also report the file's canonical path as not loadable.
    while (!messages.contains("Information model not found"))
    {
      javax.swing.JDialog dialog = Program.waitForDialog(javax.swing.JOptionPane.class);
      messages += Program.onEdt(() -> Program.find(dialog, javax.swing.JOptionPane.class).getMessage());
      Program.onEdt(() -> Program.findButton(dialog, "OK").doClick());
    }
    assertTrue(messages, messages.contains("Cannot load file " + file.getCanonicalPath()));
    program.exit();
  }

  private javax.swing.tree.TreePath path(javax.swing.JTree tree, Object user_object) throws Exception
  {
    return Program.onEdt(() ->
      {
        // Only visible rows are searched, so a node under a collapsed parent is not found.
        // Instance nodes match by their instance; every other node matches by its user object,
        // after a cast to DefaultMutableTreeNode.
        for (int row = 0; row < tree.getRowCount(); row++)
        {
          javax.swing.tree.TreePath path = tree.getPathForRow(row);
          Object node = path.getLastPathComponent();
          Object object = node instanceof InstanceTreeViewInstanceNode ? ((InstanceTreeViewInstanceNode) node).getInstance()
            : ((javax.swing.tree.DefaultMutableTreeNode) node).getUserObject();
          if (object == user_object)
            return path;
        }
        throw new AssertionError("No tree row for " + user_object);
      });
  }

  @Test
  public void instancesAreCreatedDeletedNavigatedCopiedAndViewed() throws Exception
  {
    open("demo.json");
    ObjectSpaceEditorComponent component = component();
    Instance alice = instance("Person.1");
    Instance bob = instance("Person.2");
    Instance address = instance("Address.1");

    javax.swing.JTree class_tree = Program.onEdt(() -> Program.find(Program.find(component, ClassTreeView.class), javax.swing.JTree.class));
    // Creating an instance of alice's class from the class tree adds one instance and selects it;
    // deleting the selected instance tree path removes it again.
    Program.popup(class_tree, path(class_tree, alice.getSchemaClass()), "Create instance", false);
    assertEquals(4, allInstances().size());
    Instance created = Program.onEdt(() -> component.getSelectedInstance());
    javax.swing.JTree instance_tree = Program.onEdt(() -> Program.find(Program.find(component, InstanceTreeView.class), javax.swing.JTree.class));
    Program.popup(instance_tree, Program.onEdt(() -> instance_tree.getSelectionPath()), "Delete instance", false);
    assertEquals(3, allInstances().size());

    show(alice);
    // The navigate button of the best_friend row selects its target; the back and forth toolbar
    // actions then return to alice and to bob.
    click(row(alice, "best_friend").m_field_controller.getNavigateButton(), null);
    assertTrue(bob == Program.onEdt(() -> component.getSelectedInstance()));
    program.toolBar("NAVIGATE_BACK");
    assertTrue(alice == Program.onEdt(() -> component.getSelectedInstance()));
    program.toolBar("NAVIGATE_FORTH");
    assertTrue(bob == Program.onEdt(() -> component.getSelectedInstance()));
    show(address);
    program.toolBar("NAVIGATE_UP");
    assertTrue(alice == Program.onEdt(() -> component.getSelectedInstance()));

    javax.swing.JLabel label = row(alice, "name").m_label;
    // Select all and Copy are run from the popup on alice's name label, and Paste from the popup
    // on bob's; both bob's name and his age must take alice's values.
    Program.popup(label, 2, 2, "Select all", false);
    Program.popup(label, 2, 2, "Copy", false);
    show(bob);
    Program.popup(row(bob, "name").m_label, 2, 2, "Paste", false);
    assertEquals("StringValue[Alice]", bob.getValue("name").toString());
    assertEquals("IntegerValue[42]", bob.getValue("age").toString());

    List<String> alphabetical = show(bob);
    // In the view preferences dialog, every radio button whose text contains "predefined" is
    // clicked before the dialog is applied.
    Program.popup(instance_tree, path(instance_tree, bob), "Edit view preferences", true);
    javax.swing.JDialog dialog = Program.waitForDialog(ViewPreferencesDialog.class);
    Program.onEdt(() ->
      {
        for (javax.swing.JRadioButton button : Program.findAll(dialog, javax.swing.JRadioButton.class))
          if (button.getText().toLowerCase().contains("predefined"))
            button.doClick();
      });
    Program.answer("Apply");
    Program.settle();
    // Only label texts ending in ":" are kept, and they must come in exactly the order listed.
    List<String> labels = new ArrayList<>();
    for (String text : show(bob))
      if (text.endsWith(":"))
        labels.add(text);
    assertEquals("[name:, age:, number:, mood:, tags:, scores:, friends:, known:, best_friend:, home:]", labels.toString());
  }
}
