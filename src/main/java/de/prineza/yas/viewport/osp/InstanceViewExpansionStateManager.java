/*
 * Keeps an expansion-state string per Instance for at most m_capacity instances, dropping the one
 * stored least recently once the limit is passed.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;

import java.util.HashMap;
import java.util.LinkedList;

class InstanceViewExpansionStateManager
{
    private int                      m_capacity = 0;
    private LinkedList<Instance>     m_queue    = new LinkedList<Instance>();
    private HashMap<Instance,String> m_states   = new HashMap<Instance,String>();
    InstanceViewExpansionStateManager(final int capacity)
    {
        m_capacity = capacity;
    }
    String getExpansionState(final Instance instance)
    {
        return m_states.get(instance);
    }
    void putExpansionState(final Instance instance, final String expansion_state)
    {
        // Storing again moves the instance to the end, so getExpansionState does not change the
        // eviction order.
        if (m_queue.contains(instance))
            m_queue.remove(instance);
        // add to end of queue
        m_queue.add(instance);
        // save expansion state
        m_states.put(instance, expansion_state);
        // need to remove the first element in queue?
        while (m_queue.size() > m_capacity) {
            final Instance remove_instance = m_queue.removeFirst(); 
            m_states.remove(remove_instance);
        }
    }
    void removeExpansionState(final Instance instance)
    {
        m_queue.remove(instance);
        m_states.remove(instance);
    }
}
