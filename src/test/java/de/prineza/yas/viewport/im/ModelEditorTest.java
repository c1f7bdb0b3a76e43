/*
 * Drives the running program's model editor through its menus, tree popups, dialogs and panels,
 * and checks the information model behind the selected file. Each test starts a program, selects
 * the MODEL_EDITOR viewport, and opens or creates a model. Helpers then select tree nodes, read
 * the shown text areas and find shown components, doing every Swing access through Program.onEdt.
 * Some steps read private fields of view panels by reflection, so renaming those fields breaks the
 * tests. The tests cover opening, adding, changing and deleting items, stepping through validation
 * errors, clearing bad schemes, save round trips and HTML documentation.
 */
package de.prineza.yas.viewport.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.Namespace;
import de.prineza.yas.db.osp.DateStringValueGenerator;
import de.prineza.yas.db.osp.ObjectSpaceImpl;
import de.prineza.yas.main.Program;
import de.prineza.yas.module.PresentationContainerPanel;

public class ModelEditorTest
{
  private Program program;
  private PresentationContainerPanel editor;

  @Before
  public void start() throws Exception
  {
    // an unhandled exception fails the test instead of opening the exception report
    program = Program.start("CatchUnhandledExceptions=false\n");
    // The editor is looked up once per test. model() and the tree helpers always go through it, so
    // they follow whichever file it has selected.
    editor = (PresentationContainerPanel) program.main.getViewportPanel("MODEL_EDITOR");
    Program.onEdt(() -> program.window().selectViewport("MODEL_EDITOR"));
  }

  private File open(String resource) throws Exception
  {
    // The resource is copied into the program's home under its base name. Files.copy without a
    // replace option fails if that file already exists, so a test can open a given resource only
    // once.
    File file = new File(program.home, new File(resource).getName());
    Files.copy(getClass().getResourceAsStream(resource), file.toPath());
    program.menu("FILE.OPEN", file);
    return file;
  }

  private InformationModel model() throws Exception
  {
    // The model is the representation of the editor's selected file, so after FILE.OPEN or
    // FILE.NEW it is the newly current model.
    return (InformationModel) editor.getRepresentation(editor.getSelectedFile());
  }

  private JTree tree() throws Exception
  {
    return Program.onEdt(() -> Program.find(editor, JTree.class));
  }

  /** Selects the tree node of the item with the name (the first found) and returns its path. */
  private TreePath select(String name) throws Exception
  {
    // Nodes match by their toString text. The first match in preorder wins (a parent before its
    // children, earlier subtrees before later ones), so with duplicate names the earlier node is
    // picked.
    return select(node -> name.equals(node.toString()), name);
  }

  /** Selects the tree node of the model item and returns its path. */
  private TreePath select(ModelItem item) throws Exception
  {
    // Matching is by identity of the node's user object; the item's full ID is used only in the
    // failure message.
    return select(node -> node.getUserObject() == item, item.getFullItemID());
  }

  /** Selects the first tree node that matches and returns its path. */
  private TreePath select(java.util.function.Predicate<DefaultMutableTreeNode> matches, String what) throws Exception
  {
    JTree tree = tree();
    return Program.onEdt(() ->
      {
        // The walk and the selection both run on the event dispatch thread; when nothing matches,
        // an AssertionError is thrown out of onEdt.
        Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements())
        {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
          if (matches.test(node))
          {
            TreePath path = new TreePath(node.getPath());
            tree.setSelectionPath(path);
            return path;
          }
        }
        throw new AssertionError("No tree node " + what);
      });
  }

  private List<String> shownTexts() throws Exception
  {
    // Only showing text areas count, so texts from panels of items that are not selected are left
    // out.
    return Program.onEdt(() ->
      {
        List<String> texts = new ArrayList<String>();
        for (JTextArea area : Program.findAll(editor, JTextArea.class))
          if (area.isShowing())
            texts.add(area.getText());
        return texts;
      });
  }

  @Test
  public void openShowsItemsWithTheirProperties() throws Exception
  {
    open("/example.mod");
    assertEquals("ExampleModel", model().getModelName());
    // Each name must have a tree node, or select throws.
    for (String name : new String[] { "Person", "Address", "Employment", "level", "Color", "Percentage",
                                      "CountryCode", "IdGen", "CreationDateGen" })
      select(name);
    select("Color");
    EnumerationTypeViewPanel color = shown(EnumerationTypeViewPanel.class);
    // Selecting Color shows an enumeration panel whose combobox is expected to hold "Design".
    assertEquals("Design", Program.onEdt(() -> Program.find(color, JComboBox.class).getSelectedItem()));
    select("level");
    // shownTexts is called twice: once for the assertion message and once for the check itself.
    assertTrue(shownTexts().toString(), shownTexts().contains("int32[minval=-5, maxval=1000]"));
    select("Email");
    // In the Java literal, the four backslashes stand for two backslash characters in the shown
    // type text.
    assertTrue(shownTexts().toString(), shownTexts().contains("string[maxlen=80, format=\"[^@]+@[^@]+\\\\.[a-z]+\"]"));
    // Browsing the items must not mark the opened file as modified.
    assertTrue(editor.getSelectedFile().isModified() == false);
  }

  private <T extends Component> T shown(Class<T> type) throws Exception
  {
    // The first showing component of the type wins; if none is showing, an AssertionError is
    // thrown.
    return Program.onEdt(() ->
      {
        for (T component : Program.findAll(editor, type))
          if (component.isShowing())
            return component;
        throw new AssertionError("No " + type.getSimpleName() + " shown");
      });
  }

  private static List<Integer> itemTypes(Namespace namespace)
  {
    List<Integer> types = new ArrayList<>();
    for (ModelItem item : namespace.getOrderedOwnedModelItems())
      types.add(item.getItemType());
    return types;
  }

  @Test
  public void itemsAreAddedChangedAndDeletedThroughTreeAndPanels() throws Exception
  {
    program.menu("FILE.NEW");
    InformationModel model = model();
    // Row 0 is the root node, where every add popup below is opened.
    TreePath root = Program.onEdt(() -> tree().getPathForRow(0));
    for (String item : new String[] { "Add class/Ordinary class", "Add class/Ordinary class", "Add class/Link class",
                                      "Add class/Part class", "Add enumeration type", "Add typedef",
                                      "Add value generator/Integer value generator",
                                      "Add value generator/Date string value generator" })
      Program.popup(tree(), root, item, false);
    // The eight popups add eight items to the root namespace and mark the new file as modified.
    assertTrue(editor.getSelectedFile().isModified());
    Namespace namespace = model.getRootNamespace();
    // There is one item type code per added item, in popup order; the two equal first codes come
    // from the two ordinary classes.
    assertEquals("[66, 66, 70, 71, 3, 32, 47, 46]", itemTypes(namespace).toString());

    List<de.prineza.yas.db.im.Class> classes = new ArrayList<>();
    for (ModelItem item : namespace.getOrderedOwnedModelItems())
      if (item instanceof de.prineza.yas.db.im.Class)
        classes.add((de.prineza.yas.db.im.Class) item);
    de.prineza.yas.db.im.Class base = classes.get(0);
    de.prineza.yas.db.im.Class derived = classes.get(1);
    // Renaming runs on the event dispatch thread; the class selection dialog later lists the base
    // class as "Base (::Base)".
    Program.onEdt(() -> { base.setLocalName("Base"); derived.setLocalName("Derived"); });

    // an attribute, whose type is set in the data type configuration dialog
    Program.popup(tree(), select(derived), "Add attribute", false);
    // The new attribute is the first of derived's owned attributes, and at this point the only
    // one.
    Attribute attribute = derived.getOwnedAttributes().iterator().next();
    select(attribute);
    // The type text area is private in AttributeViewPanel and is reached by reflection; the popup
    // is opened at point (2, 2) inside it.
    java.lang.reflect.Field type_text_field = AttributeViewPanel.class.getDeclaredField("m_type_expression_textarea");
    type_text_field.setAccessible(true);
    JTextArea type_text = (JTextArea) type_text_field.get(shown(AttributeViewPanel.class));
    Program.popup(type_text, 2, 2, "Show type selection dialog", true);
    JDialog dialog = Program.waitForDialog(TypeConfigurationPanel.class);
    // Choosing "integer" in the dialog's first combobox and applying gives the type text
    // int[not_null].
    Program.onEdt(() -> Program.find(Program.find(dialog, TypeConfigurationPanel.class), JComboBox.class).setSelectedItem("integer"));
    Program.answer("Apply");
    Program.settle();
    assertEquals("int[not_null]", attribute.getTypeExpression());
    // a string selection type keeps its values when the dialog applies it
    Program.onEdt(() -> attribute.setTypeExpression("string_selection { \"red\", \"green\" }"));
    // The dialog is opened on the string selection type and applied without changes; the listed
    // values must still be in the type text afterwards.
    Program.popup(type_text, 2, 2, "Show type selection dialog", true);
    Program.waitForDialog(TypeConfigurationPanel.class);
    Program.answer("Apply");
    Program.settle();
    assertTrue(attribute.getTypeExpression(), attribute.getTypeExpression().contains("{ \"red\", \"green\" }"));

    // the super class, picked in the class selection dialog
    select(derived);
    JTabbedPane tabs = shown(JTabbedPane.class);
    // The second tab of the class panel is selected before the super class combobox, another
    // private field, is used.
    Program.onEdt(() -> tabs.setSelectedIndex(1));
    java.lang.reflect.Field super_class_field = ClassViewPanel.class.getDeclaredField("m_super_class_combobox");
    super_class_field.setAccessible(true);
    JComboBox<?> super_class = (JComboBox<?>) super_class_field.get(shown(ClassViewPanel.class));
    // The popup is opened on the combobox's editor component, not on the combobox itself.
    Program.popup(super_class.getEditor().getEditorComponent(), 2, 2, "Open class selection dialog", true);
    JDialog class_dialog = Program.waitForDialog(ClassSelectionDialog.class);
    Program.onEdt(() ->
      {
        // Every combobox of the dialog is searched, and the entry "Base (::Base)" is selected
        // wherever it occurs.
        for (JComboBox<?> combo : Program.findAll(class_dialog, JComboBox.class))
          for (int i = 0; i < combo.getItemCount(); i++)
            if ("Base (::Base)".equals(combo.getItemAt(i)))
              combo.setSelectedIndex(i);
      });
    Program.answer("Apply");
    Program.settle();
    assertSame(base, derived.getEffectiveSuperClass());

    // and an item deleted
    Program.popup(tree(), select(classes.get(2)), "Delete", false);
    Program.settle();
    assertEquals("[66, 66, 71, 3, 32, 47, 46]", itemTypes(namespace).toString());

    // the date generator added through the popup, once named, generates today's date
    ModelItem date_generator = null;
    // The loop keeps the last item in namespace order, which is the date string generator added
    // last.
    for (ModelItem item : namespace.getOrderedOwnedModelItems())
      date_generator = item;
    ((de.prineza.yas.db.im.DateStringValueGenerator) date_generator).setLocalName("Today");
    ObjectSpaceImpl space = new ObjectSpaceImpl(false);
    space.setInformationModel(model);
    // A new object space on the model supplies the schema item that corresponds to the generator.
    // The regular expression keeps what lies between the last '[' and the final ']' of the value's
    // text, so "X[abc]" becomes "abc"; that is compared with today's date as yyyy-MM-dd.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((DateStringValueGenerator)
      space.getSchema().findCorrespondingSchemaItem(date_generator)).generateValue().toString().replaceAll(".*\\[(.*)\\]", "$1"));
  }

  private JTextField shownField(String tool_tip_or_null, int index) throws Exception
  {
    return Program.onEdt(() ->
      {
        List<JTextField> fields = new ArrayList<>();
        // Takes the index-th text field of the validation control panel, in the order findAll
        // yields them.
        for (JTextField field : Program.findAll(Program.find(editor, ValidationControlPanel.class), JTextField.class))
          fields.add(field);
        return fields.get(index);
      });
  }

  @Test
  public void validationCountsAndStepsThroughErrors() throws Exception
  {
    // broken.mod holds errors; after Validate, "<<" is expected to show a count starting with
    // "2/".
    open("/broken.mod");
    ValidationControlPanel panel = Program.onEdt(() -> Program.find(editor, ValidationControlPanel.class));
    JTextField count = shownField(null, 0);
    JTextField message = shownField(null, 1);
    Program.onEdt(() -> Program.findButton(panel, "Validate").doClick());
    Program.onEdt(() -> Program.findButton(panel, "<<").doClick());
    assertTrue(count.getText(), count.getText().startsWith("2/"));
    String first = message.getText();
    ModelItem first_item = selectedItem();
    // ">" must show another, non-empty message and select another tree item.
    Program.onEdt(() -> Program.findButton(panel, ">").doClick());
    assertTrue(!message.getText().isEmpty() && !message.getText().equals(first));
    assertTrue(first_item != selectedItem());

    open("/example.mod");
    JTextField example_count = shownField(null, 0);
    ValidationControlPanel example_panel = Program.onEdt(() -> Program.find(editor, ValidationControlPanel.class));
    Program.onEdt(() -> Program.findButton(example_panel, "Validate").doClick());
    // For example.mod, validation must end in state 3 with no errors, and ">" must be disabled.
    assertEquals(3, model().getValidationState());
    assertEquals(0, model().getErrorCount(true));
    assertTrue(!Program.onEdt(() -> Program.findButton(example_panel, ">").isEnabled()));
  }

  @Test
  public void schemesThatDoNotValidateAreShownAndCleared() throws Exception
  {
    File file = new File(program.home, "schemes.mod");
    // Both schemes name something that is not an attribute of C, so validation reports them.
    Files.write(file.toPath(), ("model Schemes {\n    // @instance_name_scheme nothing\n"
      + "    // @instance_sort_key_scheme missing\n    class C { attribute a string; }\n}\n").getBytes("UTF-8"));
    program.menu("FILE.OPEN", file);
    ValidationControlPanel panel = Program.onEdt(() -> Program.find(editor, ValidationControlPanel.class));
    Program.onEdt(() -> Program.findButton(panel, "Validate").doClick());
    List<String> tabs = new ArrayList<>();
    // "<<" and then ">" step to two errors, and the selected tab title is collected after each
    // step; both titles must appear.
    for (String button : new String[] { "<<", ">" })
    {
      Program.onEdt(() -> Program.findButton(panel, button).doClick());
      JTabbedPane pane = shown(JTabbedPane.class);
      tabs.add(Program.onEdt(() -> pane.getTitleAt(pane.getSelectedIndex())));
    }
    assertTrue(tabs.toString(), tabs.contains("Schema") && tabs.contains("View"));

    ClassViewPanel view = shown(ClassViewPanel.class);
    for (String name : new String[] { "m_instance_name_scheme", "m_instance_sort_key_scheme" })
    {
      java.lang.reflect.Field field = ClassViewPanel.class.getDeclaredField(name);
      field.setAccessible(true);
      JTextField scheme = (JTextField) field.get(view);
      Program.onEdt(() ->
        {
          // Each scheme field is emptied and focusLost is called directly with a synthetic event,
          // so the panel takes the empty text as if focus had left the field.
          scheme.setText("");
          view.focusLost(new java.awt.event.FocusEvent(scheme, java.awt.event.FocusEvent.FOCUS_LOST));
        });
    }
    // With both schemes cleared, the model must validate.
    assertTrue(model().resolveAndValidate());
  }

  private ModelItem selectedItem() throws Exception
  {
    JTree tree = tree();
    // Returns the user object of the selected node's last path component. With no selection,
    // getSelectionPath returns null and this throws NullPointerException.
    return Program.onEdt(() -> (ModelItem) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject());
  }

  /** Saves the selected model as the file, closes it and opens the file again. */
  private void saveAsAndReopen(File file) throws Exception
  {
    // Save as, close and open run in that order, so the reopened model comes from the saved text.
    program.menu("FILE.SAVE_AS", file);
    program.menu("FILE.CLOSE");
    program.menu("FILE.OPEN", file);
  }

  @Test
  public void savedModelReadsBackToTheSameModelAndText() throws Exception
  {
    open("/constructs.mod");
    File first = new File(program.home, "first.mod");
    File second = new File(program.home, "second.mod");
    // The first save writes the model read from constructs.mod; the second writes the model read
    // back from that save. Equal texts therefore show that reading and writing are stable.
    saveAsAndReopen(first);
    saveAsAndReopen(second);
    String text = new String(Files.readAllBytes(first.toPath()), "UTF-8");
    assertEquals(text, new String(Files.readAllBytes(second.toPath()), "UTF-8"));
    // The annotation comments must come directly before the generator declarations, in this order.
    assertTrue(text, text.contains("    // @status Prototype\n    // @available_since_version 1.0\n    // @deprecated_since_version 2\n    integer_generator"));
    assertTrue(text, text.contains("    // @deprecated_since_version 3\n    date_string_generator"));
    assertEquals("Constructs Model", model().getModelName());

    open("/example.mod");
    // example.mod must still validate after one save and reopen.
    saveAsAndReopen(new File(program.home, "example-saved.mod"));
    assertTrue(model().resolveAndValidate());
  }

  @Test
  public void documentationPageNamesEveryClassAndAttribute() throws Exception
  {
    File model_file = open("/example.mod");
    // The HTML documentation is generated from the root node's popup and is expected next to the
    // model file as example.html, read here as US-ASCII.
    Program.popup(tree(), Program.onEdt(() -> tree().getPathForRow(0)), "Generate/Documentation (HTML format)", false);
    File page = new File(model_file.getParent(), "example.html");
    String html = new String(Files.readAllBytes(page.toPath()), "US-ASCII");
    for (String name : new String[] { "Entity", "Person", "Company", "Address", "Employment", "id", "created",
                                      "level", "best_friend", "street", "salary", "hours", "Color", "Percentage" })
      assertTrue(name, html.contains(">" + name + "<") || html.contains("::" + name + "<"));
    assertTrue(html.contains("int32[minval=-5, maxval=1000]"));
  }
}
