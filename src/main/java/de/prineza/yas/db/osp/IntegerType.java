/*
 * Runtime integer type with a nullable flag, an implementation-type code and optional inclusive
 * Long bounds. Validation and assignment work as in FloatType. Nulls pass only when the type is
 * nullable, values out of range fail with a message on standard output, and only integer values
 * are accepted as initializers.
 */
package de.prineza.yas.db.osp;

public class IntegerType implements DataType {
    /**
     * The implementation-type codes are stored and returned as given; the validity check never
     * reads them, so only the bounds limit the range.
     */
    public final static byte INT = 0;
    public final static byte UINT = 1;
    public final static byte INT8 = 2;
    public final static byte UINT8 = 3;
    public final static byte INT16 = 4;
    public final static byte UINT16 = 5;
    public final static byte INT32 = 6;
    public final static byte UINT32 = 7;
    public final static byte INT64 = 8;
    public final static byte UINT64 = 9;
    /**
     * The property codes run from 1 to 4, with PROPERTY_MIN and PROPERTY_MAX marking that range.
     */
    public final static byte PROPERTY_MIN = 1;
    public final static byte PROPERTY_NULLABLE = 1;
    public final static byte PROPERTY_IMPLEMENTATION_TYPE = 2;
    public final static byte PROPERTY_MIN_VALUE = 3;
    public final static byte PROPERTY_MAX_VALUE = 4;
    public final static byte PROPERTY_MAX = 4;

    private boolean m_nullable = true;
    private byte m_implementation_type;
    /**
     * A null bound leaves that side unbounded.
     */
    private Long m_min_value;
    private Long m_max_value;

    public IntegerType(boolean p_nullable, byte p_implementation_type, Long p_min_value, Long p_max_value) {
        m_nullable = p_nullable;
        m_implementation_type = p_implementation_type;
        m_min_value = p_min_value;
        m_max_value = p_max_value;
    }

    public int getType() {
        return 5;
    }
    public boolean requiresRehashing() {
        return false;
    }

    public boolean isNullable() {
        return m_nullable;
    }
    public byte getImplementationType() {
        return m_implementation_type;
    }
    public Long getMinValue() {
        return m_min_value;
    }
    public Long getMaxValue() {
        return m_max_value;
    }

    public boolean isValueWellformed(Value p_value) {
        return p_value.getType() == 5;
    }
    public boolean isValueValid(Value p_value) {
        if (!isValueWellformed(p_value))
            return false;
        {
            return isValueValid((IntegerValue) p_value);
        }
    }
    public boolean isValueValid(IntegerValue p_value) {
        if (p_value == null || p_value.m_is_null) {
            if (!m_nullable) System.out.println("Integer value mustn't be Null");
            return m_nullable;
        }
        // The bounds are inclusive: with a minimum of 1 and a maximum of 10, the values 1 and 10
        // pass, while 0 and 11 fail with the message printed.
        if (m_min_value != null && m_min_value > p_value.m_value) {
            System.out.println("Integer value mustn't be lesser than " + m_min_value);
            return false;
        }
        if (m_max_value != null && m_max_value < p_value.m_value) {
            System.out.println("Integer value mustn't be greater than " + m_max_value);
            return false;
        }
        return true;
    }
    public Value createAssignableValue(Instance p_instance, Value p_initializer, boolean p_enforce_copy) {
        IntegerValue result = null;
        if (p_initializer != null) {
            // Only code 5 is accepted; a float value throws ValueTypeError instead of being
            // converted.
            if (p_initializer.getType() != 5) {
                throw new ValueTypeError(p_initializer, "Value of wrong type: " + p_initializer.getType() + ". Integer value expected.");
            }
            // A mutable initializer, or any initializer when a copy is enforced, goes through
            // clone(true); an immutable one is shared.
            result = !p_initializer.isImmutable() || p_enforce_copy ? (IntegerValue) p_initializer.clone(true) : (IntegerValue) p_initializer;
        }
        return result;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("IntegerType[");
        boolean first = true;
        // The first flag decides whether a comma is needed, so a non-nullable type with only a
        // maximum prints as IntegerType[maxval=...].
        if (m_nullable) {
            if (!first)
                buffer.append(",");
            buffer.append("nullable");
            first = false;
        }
        if (m_min_value != null) {
            if (!first)
                buffer.append(",");
            buffer.append("minval=");
            buffer.append("" + m_min_value);
            first = false;
        }
        if (m_max_value != null) {
            if (!first)
                buffer.append(",");
            buffer.append("maxval=");
            buffer.append("" + m_max_value);
        }
        buffer.append("]");
        return buffer.toString();
    }
}
