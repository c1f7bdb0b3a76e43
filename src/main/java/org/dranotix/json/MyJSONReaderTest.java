/*
 * Runs a JSON reader over one cached sample file and acts as the reader's error listener, printing
 * each reported problem to standard output. main prints "okay" if reading returns, prints a
 * missing file's exception, and prints "not okay" before rethrowing runtime failures.
 */
package org.dranotix.json;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import de.prineza.yas.util.json.MyJSONErrorListener;
import de.prineza.yas.util.json.MyJSONReader;

public class MyJSONReaderTest implements MyJSONErrorListener
{
    /**
     * Prints the expected token's name and its position; whether reading continues afterwards is
     * up to the reader.
     */
    @Override
    public void error(String name, int lineno, int column)
    {
        {
            StringBuilder sb = new StringBuilder();
            sb.append("ERROR: Expected " + name + " at line " + lineno + ", column " + column);
            System.out.println(sb.toString());
        }
    }

    public static void main(String[] args)
    {
        System.out.println("MyJSONReaderTest::main()");

        MyJSONReaderTest listener = new MyJSONReaderTest();
        MyJSONReader reader = new MyJSONReader(listener);
        
        try {
            File f = new File("/home/user/.yas/cache/api.crunchbase.com/v/1/person/sample-person.js");
            InputStream is = new FileInputStream(f);
            // InputStreamReader gets no charset here, so the file is decoded with the platform
            // default.
            reader.read(new BufferedReader(new InputStreamReader(is)));
            System.out.println("okay");
        } catch (FileNotFoundException fnfe) {
            System.out.println(fnfe.getClass().getSimpleName() + ": " + fnfe.getMessage());
        } catch (RuntimeException re) {
            System.out.println("not okay");
            // Rethrown so main still fails with the original exception.
            throw re;
        }
    }
}
