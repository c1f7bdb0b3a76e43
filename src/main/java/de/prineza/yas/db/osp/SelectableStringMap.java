/*
 * Keeps a reference count for each distinct string in a TreeMap, so values come back sorted. A
 * value disappears only once every addition has been matched by a removal.
 */
package de.prineza.yas.db.osp;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class SelectableStringMap
{
    Map<String,Integer> m_string_counters = new TreeMap<String,Integer>();

    
    /**
     * Each listed string starts at count 1, and duplicates in the vector collapse to a single
     * entry with count 1, not 2.
     */
    SelectableStringMap(Vector<String> selectable_string_values)
    {
        for(String svalue : selectable_string_values)
            m_string_counters.put(svalue, 1);
    }
    
    public String[] getValues()
    {
        return m_string_counters.keySet().toArray(new String[0]);
    }
    
    public boolean containsValue(String string)
    {
        return (m_string_counters.get(string) != null);
    }
    
    public int getValueCount(String string)
    {
        Integer c = m_string_counters.get(string);
        if (c == null)
            return 0;
        return c;
    }
    
    public void addValue(String string)
    {
        Integer count = m_string_counters.get(string);
        if (count == null)
            count = 0;
        m_string_counters.put(string, count+1);
    }
    
    public void removeValue(String string)
    {
        Integer count = m_string_counters.get(string);
        if (count == null)
            return;   // silently discard value that wasnt in the list
        // Dropping the key at count 1 keeps containsValue and getValues in step with counts above
        // zero.
        if (count == 1)
            m_string_counters.remove(string);
        else
            m_string_counters.put(string, count-1);
    }
    
}
