/*
 * Stand-in for the validating reader of an outside JSON library that no package registry serves;
 * only the members that YAS calls. The parsing is done by jackson-databind.
 */
package org.dranotix.json;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a JSON text into Map (objects), ArrayList (arrays), String, Long (integers), Double
 * (decimals), Boolean and null. A syntax error goes to the listener; read() then returns null,
 * unless the listener throws.
 */
public class JSONValidatingReader
{
    private static final ObjectMapper s_mapper = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    private JSONErrorListener m_listener;

    public JSONValidatingReader(JSONErrorListener listener)
    {
        m_listener = listener;
    }

    /**
     * Returns null for an empty or blank text, for the literal null and after a syntax error.
     */
    public Object read(String text)
    {
        m_listener.start(text);
        Object value = null;
        try
        {
            if (!text.isBlank())
            {
                value = s_mapper.readValue(text, Object.class);
            }
        }
        catch (JsonProcessingException x)
        {
            JsonLocation location = x.getLocation();
            // The offset after the offending character gives the listener a 1-based column.
            long offset = location == null ? text.length() : location.getCharOffset() + 1;
            m_listener.error(x.getOriginalMessage(), (int) Math.max(0, Math.min(offset, text.length())));
            return null;
        }
        m_listener.end();
        return value;
    }
}
