/*
 * Runtime floating-point type carrying a nullable flag, a precision flag and optional inclusive
 * bounds. Validation rejects nulls on a non-nullable type and values outside the bounds, printing
 * the reason to standard output. Assignment accepts only float values, copying them when they are
 * mutable or when a copy is enforced.
 */
package de.prineza.yas.db.osp;

public class FloatType implements DataType {
    public final static byte PROPERTY_MIN = 1;
    public final static byte PROPERTY_NULLABLE = 1;
    /**
     * The property codes run from 1 to 4, with PROPERTY_MIN and PROPERTY_MAX marking that range.
     */
    public final static byte PROPERTY_DOUBLE_PRECISION = 2;
    public final static byte PROPERTY_MIN_VALUE = 3;
    public final static byte PROPERTY_MAX_VALUE = 4;
    public final static byte PROPERTY_MAX = 4;

    private boolean m_nullable = true;
    private boolean m_double_precision = false;
    /**
     * A null bound leaves that side unbounded.
     */
    private Double m_min_value;
    private Double m_max_value;


    public FloatType(boolean p_nullable, boolean p_double_precision, Double p_min_value, Double p_max_value) {
        m_nullable = p_nullable;
        m_double_precision = p_double_precision;
        m_min_value = p_min_value;
        m_max_value = p_max_value;
    }

    public int getType() {
        return 4;
    }
    public boolean requiresRehashing() {
        return false;
    }

    public boolean isNullable() {
        return m_nullable;
    }
    public boolean isDoublePrecision() {
        return m_double_precision;
    }
    public Double getMinValue() {
        return m_min_value;
    }
    public Double getMaxValue() {
        return m_max_value;
    }

    public boolean isValueWellformed(Value p_value) {
        return p_value.getType() == 4;
    }
    public boolean isValueValid(Value p_value) {
        if (!isValueWellformed(p_value))
            return false;
        {
            return isValueValid((FloatValue) p_value);
        }
    }
    public boolean isValueValid(FloatValue p_value) {
        if (p_value == null || p_value.m_is_null) {
            if (!m_nullable) System.out.println("Float value mustn't be Null");
            return m_nullable;
        }
        // The bounds are inclusive: with a minimum of 0.0, a value of 0.0 passes and -0.5 fails
        // with the message printed.
        if (m_min_value != null && m_min_value > p_value.m_value) {
            System.out.println("Float value mustn't be lesser than " + m_min_value);
            return false;
        }
        if (m_max_value != null && m_max_value < p_value.m_value) {
            System.out.println("Float value mustn't be greater than " + m_max_value);
            return false;
        }
        return true;
    }
    public Value createAssignableValue(Instance p_instance, Value p_initializer, boolean p_enforce_copy) {
        FloatValue result = null;
        if (p_initializer != null) {
            // Only code 4 is accepted; an integer value, for example, is not converted but throws
            // ValueTypeError.
            if (p_initializer.getType() != 4) {
                throw new ValueTypeError(p_initializer, "Value of wrong type: " + p_initializer.getType() + ". Float value expected.");
            }
            // A mutable initializer, or any initializer when a copy is enforced, goes through
            // clone(true); an immutable one is shared.
            result = !p_initializer.isImmutable() || p_enforce_copy ? (FloatValue) p_initializer.clone(true) : (FloatValue) p_initializer;
        }
        return result;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("FloatType[");
        boolean first = true;
        // The first flag decides whether a comma is needed, so a non-nullable type with only a
        // maximum prints as FloatType[maxval=...].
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
