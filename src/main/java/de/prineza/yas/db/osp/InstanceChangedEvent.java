/*
 * Notice that an instance's displayed name or sort key was invalidated or recomputed, given by one
 * of the byte codes below.
 */
package de.prineza.yas.db.osp;

public class InstanceChangedEvent {
    /**
     * UNDEFINED is only the field's default; the constructor always replaces it with the code it
     * is given.
     */
    public final static byte UNDEFINED = 0;
    public final static byte DISPLAYED_NAME_INVALIDATED = 1;
    public final static byte DISPLAYED_NAME_COMPUTED = 2;
    public final static byte SORT_KEY_INVALIDATED = 3;
    public final static byte SORT_KEY_COMPUTED = 4;

    private Instance m_instance = null;
    private byte m_event_type = UNDEFINED;

    public InstanceChangedEvent(Instance p_instance, byte p_event_type) {
        m_instance = p_instance;
        m_event_type = p_event_type;
    }
    public Instance getInstance() {
        return m_instance;
    }
    public byte getEventType() {
        return m_event_type;
    }
}
