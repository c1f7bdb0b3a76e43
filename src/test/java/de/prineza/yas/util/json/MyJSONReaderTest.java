/*
 * Checks that MyJSONReader turns objects into maps and arrays into lists, and that a syntax error
 * reports where it sits.
 */
package de.prineza.yas.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MyJSONReaderTest
{
  @Test
  public void readsObjectDataIntoMapsAndLists()
  {
    Object value = new MyJSONReader().read(new StringReader(
        "{\"meta\": {\"model\": \"Shop\"},\n \"data\": [{\"id\": 1, \"price\": 2.5, \"tags\": [\"a\", null, true]}]}"));
    Map<?, ?> root = (Map<?, ?>) value;
    assertEquals("Shop", ((Map<?, ?>) root.get("meta")).get("model"));
    Map<?, ?> item = (Map<?, ?>) ((List<?>) root.get("data")).get(0);
    // Whole numbers come back as Long and decimals as Double, so 1L and 2.5 must match in type
    // too; a JSON null stays a null list element.
    assertEquals(1L, item.get("id"));
    assertEquals(2.5, item.get("price"));
    assertEquals(java.util.Arrays.asList("a", null, Boolean.TRUE), item.get("tags"));
  }

  @Test
  public void reportsLineAndColumnOfSyntaxError()
  {
    try
    {
      new MyJSONReader().read(new StringReader("{\"a\": 1,\n \"b\" 2}"));
      fail("syntax error not reported");
    }
    catch (ParsingException x)
    {
      assertEquals(2, x.getLineNumber());
      // In the second input line, ` "b" 2}`, the 2 stands where a colon belongs; counting from 1
      // and including the leading space, that is column 6.
      assertEquals(6, x.getColumnNumber());
    }
  }
}
