/*
 * Checks that JSONValidatingReader with a JsonErrorHandler turns JSON into maps, lists, Longs and
 * Doubles, and reports syntax errors as a ReadException with a line and column.
 */
package de.prineza.yas.db.osp.persistency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.dranotix.json.JSONValidatingReader;
import org.junit.Test;

import de.prineza.yas.module.ReadException;

public class JsonErrorHandlerTest
{
  @Test
  public void itemFileIsReadIntoMapsListsLongsAndDoubles()
  {
    Object value = new JSONValidatingReader(new JsonErrorHandler()).read(
      "{\"permalink\": \"acme\", \"number_of_employees\": 12, \"offices\": [{\"latitude\": 1.5}]}");
    Map<?, ?> item = (Map<?, ?>) value;
    // Integers come back as Long, so the expected value is 12L, not 12.
    assertEquals(12L, item.get("number_of_employees"));
    assertEquals(1.5, ((Map<?, ?>) ((List<?>) item.get("offices")).get(0)).get("latitude"));
  }

  @Test
  public void syntaxErrorIsReportedWithLineAndColumn()
  {
    try
    {
      new JSONValidatingReader(new JsonErrorHandler()).read("{\"a\": 1,\n  \"b\" 2}");
      fail("syntax error not reported");
    }
    catch (ReadException x)
    {
      assertEquals(2, x.getLineNumber());
      assertEquals(7, x.getColumnNumber());
    }
  }
}
