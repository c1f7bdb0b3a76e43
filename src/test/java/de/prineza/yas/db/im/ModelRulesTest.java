package de.prineza.yas.db.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;

import de.prineza.yas.db.im.persistency.YasTextModelReader;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpaceImpl;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;

public class ModelRulesTest
{
  static InformationModel read(String text) throws Exception
  {
    File file = File.createTempFile("model", ".mod");
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    FileDescriptor fd = (FileDescriptor) Proxy.newProxyInstance(ModelRulesTest.class.getClassLoader(),
      new java.lang.Class<?>[] { FileDescriptor.class }, (proxy, method, args) -> method.getName().equals("getFile") ? file : null);
    return new YasTextModelReader().parse(new DocumentDescriptor(fd));
  }

  @Test
  public void schemeRoundsFloatToInteger() throws Exception
  {
    InformationModel model = read("model Shapes {\n"
      + "    // @instance_displayed_name_scheme \"Box \" + dec(round(height), 2) + \"/\" + dec(floor(height), 1) + dec(ceil(height), 1)\n"
      + "    class Box { attribute height double; }\n}\n");
    assertTrue(model.resolveAndValidate());

    ObjectSpaceImpl space = new ObjectSpaceImpl(false);
    space.setInformationModel(model);
    de.prineza.yas.db.osp.Class box = (de.prineza.yas.db.osp.Class) space.getSchema().getOrderedOwnedSchemaItems().iterator().next();
    Instance instance = box.createInstance();
    instance.setValue("height", new FloatValue(2.6));
    assertEquals("Box 03/23", ((StringValue) box.getInstanceDisplayedNameSchemeExpression().evaluate(instance)).getValue());
  }

  @Test
  public void syntaxErrorIsReportedWithItsLineAndColumn() throws Exception
  {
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
    assertEquals(32, checked);
  }
}
