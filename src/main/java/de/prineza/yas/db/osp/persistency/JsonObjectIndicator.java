/*
 * Decides whether a file is a YAS/JSON object data file by parsing it as UTF-8 JSON and attaching
 * the parsed value to the descriptor. The descriptor is marked recognized only when the top level
 * is a map that holds both "meta" and "data". String entries schema_location and schema_name under
 * meta become descriptor properties. test resets the schema fields, runs parse, discards read and
 * I/O failures, and answers with the descriptor's flag, so an instance keeps per-call state in its
 * fields.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;
import de.prineza.yas.util.json.MyJSONReader;
import de.prineza.yas.util.json.ParsingException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class JsonObjectIndicator extends AbstractModule implements ObjectFormatIndicator
{
    private static final String MODULE_ID = "Object data file YAS/JSON indicator";
    private static final String MODULE_NAME = "OBJECT_DATA_FILE_YAS/JSON_INDICATOR";
    private static final String MODULE_PRODUCT_ID   = "Object data file YAS/JSON indicator";
    private static final String MODULE_PRODUCT_NAME = "OBJECT_DATA_FILE_YAS/JSON_INDICATOR";
    private static final String BUILD_DATE = "2011-09-01";
    private static final String VERSION = "0.0.0.0";
    private static final String AUTHOR = "Jane Doe";
    private static final String COMPANY = "";
    private static final String COPYRIGHT = "2011 Jane Doe";

    /**
     * Set by processMeta and read later in the same parse call.
     */
    private String m_schema_location = null;
    private String m_schema_name = null;

    public JsonObjectIndicator()
    {
        super( MODULE_ID
             , MODULE_NAME
             , MODULE_PRODUCT_ID
             , MODULE_PRODUCT_NAME
             , BUILD_DATE
             , VERSION
             , AUTHOR
             , COMPANY
             , COPYRIGHT
             );
    }

    @Override
    public JsonObjectFileType getFileType()
    {
        return JsonObjectFileType.getInstance();
    }

    @Override
    public boolean test(DocumentDescriptor desc)
    {
        // Cleared so that values from a previously tested file do not carry over, since
        // processMeta only assigns them when meta is a map.
        m_schema_location = null;
        m_schema_name = null;
        try
        {
            parse(desc);
        }
        catch (ReadException e)
        {
            // ignored; recognition is reported through the descriptor
        }
        catch (IOException e)
        {
        }
        // parse only ever sets the flag to true, so after a failure the answer is whatever the
        // descriptor already held.
        return desc.isRecognized();
    }

    private void parse(DocumentDescriptor descriptor) throws IOException
    {
        final File file = descriptor.getFile();
        // only resolved to fail early on an unresolvable path; the original file is read
        file.getCanonicalFile();
        Object doc = null;

        // Failures are held here instead of thrown so the finally block closes the reader first.
        ReadException exc = null;
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            MyJSONReader json = new MyJSONReader();
            doc = json.read(reader);
        }
        catch(IOException e)
        {
            exc = new ReadException(e);
        }
        catch(ParsingException e)
        {
            // The parser's position is copied onto the ReadException so the caller can report
            // where the JSON broke.
            exc = new ReadException(e.getMessage());
            exc.setLineNumber(e.getLineNumber());
            exc.setColumnNumber(e.getColumnNumber());
        }
        finally
        {
            if(reader != null)
            {
                try
                {
                    reader.close();
                    reader = null;
                }
                catch (Exception e)
                {
                    // ignored
                }
            }
        }

        if(exc != null)
        {
            throw exc;
        }

        if(doc == null)
        {
            // nothing was read
            return;
        }

        // The parsed value is attached for any non-null JSON result, even when the structure check
        // below then rejects it.
        descriptor.setDocument(doc, MyJSONReader.class.getName());

        if(doc instanceof Map<?,?>)
        {
            Object meta_ob = ((Map) doc).get("meta");
            // Runs before the data check, so the schema fields may be filled for a file that is
            // not recognized. For example, {"meta":{"schema_name":"x"}} without data gets its
            // document attached but no flag and no properties.
            processMeta(meta_ob);

            Object data_ob = ((Map) doc).get("data");

            if( (meta_ob == null) || (data_ob == null))
            {
                return;
            }

            descriptor.setRecognized(true);

            // A property is only added when meta held a string under that key.
            if(m_schema_location != null)
            {
                descriptor.setProperty("SCHEMA_LOCATION_PROPERTY", m_schema_location);
            }

            if(m_schema_name != null)
            {
                descriptor.setProperty("SCHEMA_NAME_PROPERTY", m_schema_name);
            }
        }
    }

    private void processMeta(Object meta_ob)
    {
        if(meta_ob == null)
        {
            return;
        }
        if(!(meta_ob instanceof Map<?,?>))
        {
            return;
        }

        // Entries that are not strings are ignored.
        Object location_ob = ((Map) meta_ob).get("schema_location");
        Object name_ob = ((Map) meta_ob).get("schema_name");
        // Missing keys and non-string values, such as a number 5, both give null.
        m_schema_location = (location_ob instanceof String) ? (String) location_ob : null;
        m_schema_name = (name_ob instanceof String) ? (String) name_ob : null;
    }
}
