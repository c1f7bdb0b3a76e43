/*
 * Checks the information model reader and model rules by parsing small model texts written to
 * temporary files, then asserting on the parsed model and on an object space built on it. Every
 * test starts with read. firstClass and displayedName build a fresh ObjectSpaceImpl on a validated
 * model and evaluate its displayed name scheme for a given height. The tests cover scheme
 * arithmetic, conditionals and references, temporary instances, model features and change flags,
 * syntax error positions, and the round trip of attribute type texts.
 */
package de.prineza.yas.db.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;

import de.prineza.yas.db.im.persistency.YasTextModelReader;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpaceImpl;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;

public class ModelRulesTest
{
  static InformationModel read(String text) throws Exception
  {
    // The text is written as UTF-8 to a new temporary file with the .mod suffix, because the
    // reader is handed a file descriptor rather than a string.
    File file = File.createTempFile("model", ".mod");
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    // The FileDescriptor is a dynamic proxy: getFile answers the temporary file and every other
    // method answers null, so the parse can rely only on the file. java.lang.Class is written out
    // because Class alone names this package's model class type.
    FileDescriptor fd = (FileDescriptor) Proxy.newProxyInstance(ModelRulesTest.class.getClassLoader(),
      new java.lang.Class<?>[] { FileDescriptor.class }, (proxy, method, args) -> method.getName().equals("getFile") ? file : null);
    return new YasTextModelReader().parse(new DocumentDescriptor(fd));
  }

  @Test
  public void schemeRoundsFloatToInteger() throws Exception
  {
    // With height 2.6, round gives 3 and dec(3, 2) gives "03"; floor gives 2 and ceil gives 3,
    // each shown with one digit. So the scheme yields "Box " + "03" + "/" + "2" + "3", which is
    // "Box 03/23".
    InformationModel model = read("model Shapes {\n"
      + "    // @instance_displayed_name_scheme \"Box \" + dec(round(height), 2) + \"/\" + dec(floor(height), 1) + dec(ceil(height), 1)\n"
      + "    class Box { attribute height double; }\n}\n");
    assertTrue(model.resolveAndValidate());
    assertEquals("Box 03/23", displayedName(model, 2.6));
  }

  /** The first class, by name, of a new object space on the model. */
  static de.prineza.yas.db.osp.Class firstClass(InformationModel model)
  {
    // A new object space is bound to the model and its instance recreation is finished before the
    // schema is read. The first owned schema item is cast to a class, so this throws
    // ClassCastException when that item is not a class.
    ObjectSpaceImpl space = new ObjectSpaceImpl(false);
    space.setInformationModel(model);
    space.finishInstanceRecreation();
    return (de.prineza.yas.db.osp.Class) space.getSchema().getOrderedOwnedSchemaItems().iterator().next();
  }

  /** The displayed name that the scheme of the model's only class gives an instance of that height. */
  static String displayedName(InformationModel model, double height)
  {
    de.prineza.yas.db.osp.Class box = firstClass(model);
    Instance instance = box.createInstance();
    instance.setValue("height", new FloatValue(height));
    // The scheme expression is evaluated directly on the instance and its result is cast to
    // StringValue, so a scheme that yields another value type fails here.
    return ((StringValue) box.getInstanceDisplayedNameSchemeExpression().evaluate(instance)).getValue();
  }

  @Test
  public void schemeComparesAndChoosesThroughTheConditional() throws Exception
  {
    // 2.6 is at least 2.5, so the true branch gives "big " + dec(3, 1) = "big 3"; 1.0 takes the
    // false branch and gives "small". The block comment before the attribute must be skipped by
    // the reader inside a class body.
    InformationModel model = read("model Shapes {\n"
      + "    // @instance_displayed_name_scheme height >= 2.5 ? \"big \" + dec(round(height), 1) : \"small\"\n"
      + "    class Box { /* in cm */attribute height double; }\n}\n");
    assertTrue(model.resolveAndValidate());
    assertEquals("big 3", displayedName(model, 2.6));
    assertEquals("small", displayedName(model, 1.0));
  }

  @Test
  public void schemeFollowsAReferenceAndIsRecomputedWhenItsTargetChanges() throws Exception
  {
    InformationModel model = read("model M {\n"
      + "    // @instance_displayed_name_scheme name + \" likes \" + best.name\n"
      + "    class P { attribute name string; attribute best reference<P>; }\n}\n");
    assertTrue(model.resolveAndValidate());
    de.prineza.yas.db.osp.Class p = firstClass(model);
    Instance a = p.createInstance();
    Instance b = p.createInstance();
    a.setValue("name", new StringValue("Ann"));
    b.setValue("name", new StringValue("Ben"));
    // a's scheme reads b's name through best, so changing only b's name afterwards must change a's
    // displayed name.
    a.setValue("best", new RelationValue(b));
    assertEquals("Ann likes Ben", a.getDisplayedName());
    b.setValue("name", new StringValue("Bea"));
    assertEquals("Ann likes Bea", a.getDisplayedName());
  }

  @Test
  public void temporaryInstanceTakesAPasteAndACompositionMayBeSetWithoutTarget() throws Exception
  {
    InformationModel model = read("model M {\n"
      + "    class P { attribute name string; attribute home composition<Place>; }\n"
      + "    part_class Place { attribute street string; }\n}\n");
    assertTrue(model.resolveAndValidate());
    de.prineza.yas.db.osp.Class p = firstClass(model);
    Instance person = p.createInstance();
    person.setValue("name", new StringValue("Ann"));
    Instance copy = p.createTemporaryInstance();
    copy.paste(person);
    assertEquals("StringValue[Ann]", copy.getValue("name").toString());

    // A composition value with a null target is accepted, and reading it back gives a null target.
    person.setValue("home", RelationValue.createRelationValueToAggregatedInstance((Instance) null));
    assertEquals(null, ((RelationValue) person.getValue("home")).getTargetInstance());
  }

  @Test
  public void modelKeepsItsTypeRangesGeneratorModeAndDisplayedNameChange() throws Exception
  {
    InformationModel model = read("model M {\n"
      + "    integer_generator [persistence=none] Counter;\n"
      + "    class C { attribute s string[base=iso_8859_1]; attribute u uint64[minval=0]; }\n}\n");
    assertTrue(model.resolveAndValidate());
    // The generator declared with persistence=none appears as the feature
    // integerValueGenerator.none and not as integerValueGenerator.explicit.
    assertTrue(model.getModelFeatures().contains("integerValueGenerator.none"));
    assertFalse(model.getModelFeatures().contains("integerValueGenerator.explicit"));

    Class c = (Class) model.getNamedModelItem("C");
    // Change flags are cleared first, so isChanged(false) reports only the rename to "Cee".
    model.clearAllChangedFlags();
    c.setDisplayedName("Cee");
    assertTrue(c.isChanged(false));
  }

  /**
   * Each of the three malformed texts must raise ReadException; reaching the AssertionError after
   * read means the text was accepted. The timeout fails the test if reading an unterminated
   * comment does not return within 20 seconds.
   */
  @Test(timeout = 20000)
  public void syntaxErrorIsReportedWithItsLineAndColumn() throws Exception
  {
    try
    {
      read("model M {\n    /* open\n");
      throw new AssertionError("A model with an open block comment was read");
    }
    catch (ReadException ex)
    {
      assertTrue(ex.getMessage(), ex.getMessage().endsWith("Missing end of block comment"));
    }

    try
    {
      read("model M {\n    class A {} class B {} class C extends A, B {}\n}\n");
      throw new AssertionError("A class with two super classes was read");
    }
    catch (ReadException ex)
    {
      assertEquals("Syntax error: A class can extend only one class", ex.getMessage());
    }

    try
    {
      read("model M {\n    class C { attribute a string }\n}\n");
      throw new AssertionError("A model with a syntax error was read");
    }
    catch (ReadException ex)
    {
      assertEquals("Syntax error: Semicolon expected at end of statement", ex.getMessage());
      assertEquals("2:34", ex.getLineNumber() + ":" + ex.getColumnNumber());
    }
  }

  @Test
  public void typeTextShownForAnAttributeParsesBackToTheSameType() throws Exception
  {
    // example.mod is read from the test resources. For each attribute of each top-level class, the
    // type text must parse and serialize back to the same text, and the parsed type must have the
    // same item type.
    InformationModel model = read(new String(Files.readAllBytes(new File(getClass().getResource("/example.mod").toURI()).toPath()), "UTF-8"));
    int checked = 0;
    for (ModelItem item : model.getOrderedOwnedModelItems())
      if (item instanceof Class)
        for (ModelItem member : ((Class) item).getOrderedOwnedModelItems())
          if (member instanceof Attribute)
          {
            Attribute attribute = (Attribute) member;
            String text = attribute.getTypeExpression();
            DataType parsed = UtilityFunctions.parseTypeExpression(attribute, text);
            assertEquals(text, UtilityFunctions.serializeTypeExpression(parsed));
            assertEquals(text, attribute.getType().getItemType(), parsed.getItemType());
            checked++;
          }
    // The count fixes how many attributes were checked, so a resource change or a loop that
    // matched nothing cannot pass silently.
    assertEquals(32, checked);
  }
}
