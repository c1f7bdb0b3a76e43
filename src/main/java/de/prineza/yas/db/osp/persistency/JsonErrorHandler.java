/*
 * Turns a JSON parser's error callback into a ReadException that carries a line, a column and the
 * text of the offending line. start must be called with the whole input before error, because
 * error scans that stored text, and error never returns normally.
 */
package de.prineza.yas.db.osp.persistency;

import de.prineza.yas.module.ReadException;

import org.dranotix.json.JSONErrorListener;

public class JsonErrorHandler implements JSONErrorListener
{
    private String m_text = null;

    @Override
    public void start(String text)
    {
        m_text = text;
    }

    @Override
    public void error(String msg, int columnNumber)
    {
        System.out.println(this+"::error(type="+msg+", column="+columnNumber+")");

        final int textLength = m_text.length();

        // line (1-based), column within the line, start and end offsets of that line
        int ln = 1;
        int po = 0;
        int lineStart = 0;
        int lineEnd = -1;

        int column = 0;

        // columnNumber is used as an absolute offset into the whole text, and each newline before
        // it starts a new line. For example, with "a\nbc" and offset 3, the newline gives ln 2 and
        // then 'b' gives po 1, so po is the zero-based position within the line.
        for(; column < columnNumber; ++column)
        {
            ++po;
            if(m_text.charAt(column) == '\n')
            {
                ++ln;
                po = 0;
                lineStart = column + 1;
            }
        }


        // Scans on from the error offset to the next newline to find where the reported line ends.
        for(; column < textLength; ++column)
        {
            if(m_text.charAt(column) == '\n')
            {
                lineEnd = column;
                break;
            }
        }

        if(lineEnd == -1)
        {
            lineEnd = textLength;
        }

        String lineText = m_text.substring(lineStart, lineEnd);

        StringBuilder sb = new StringBuilder();

        sb.append("Expected " + msg + " at line " + ln + ", column " + po + ": " + lineText);

        ReadException exc = new ReadException(sb.toString());
        exc.setLineNumber(ln);
        exc.setColumnNumber(po);

        throw exc;
    }

    @Override
    public void end()
    {
    }

    @Override
    public String toString()
    {
        return "JsonErrorHandler";
    }
}
