/*
 * Float value with a separate null flag; the stored number is kept but ignored while the flag is
 * set. Equality, hashing and ordering treat two nulls as equal and place null before any number.
 * The footprint weight depends on whether the value's FloatType uses double precision.
 */
package de.prineza.yas.db.osp;

public class FloatValue extends ComparableValue implements Cloneable {
    double m_value = 0;
    /**
     * A value starts as null, so the no-argument constructor gives a null value whose number is 0.
     */
    boolean m_is_null = true;

    public FloatValue() {
    }
    public FloatValue(double p_value) {
        m_value = p_value;
        m_is_null = false;
    }
    public FloatValue(Double p_value) {
        if (p_value == null)
            m_is_null = true;
        else {
            m_value = p_value.doubleValue();
            m_is_null = false;
        }
    }
    public Object clone() {
        try {
            Value clone = (Value) super.clone();
            clone.m_immutable = false;
            return clone;
        } catch (CloneNotSupportedException err) {
            return null;
        }
    }

    public int getType() {
        return 4;
    }

    public boolean isNull() {
        return m_is_null;
    }
    public void setNull() {
        if (m_immutable)
            throw new ImmutableValueError();
        // Only the flag is set; m_value keeps its old number, which the next setValue overwrites.
        m_is_null = true;
    }

    /**
     * The number is returned even while the value is null, so isNull is needed to tell null apart
     * from a stored 0.
     */
    public double getValue() {
        return m_value;
    }
    public void setValue(double p_value) {
        if (m_immutable)
            throw new ImmutableValueError();
        m_value = p_value;
        m_is_null = false;
    }
    public void setValue(Double p_value) {
        if (m_immutable)
            throw new ImmutableValueError();
        if (p_value == null)
            m_is_null = true;
        else {
            m_value = p_value.doubleValue();
            m_is_null = false;
        }
    }

    public int hashCode() {
        // Nulls hash to 0 and other values hash as a Double does, in line with equals below.
        return m_is_null ? 0 : new Double(m_value).hashCode();
    }
    public boolean equals(Object other) {
        if (!(other instanceof FloatValue)) return false;
        FloatValue casted_other = (FloatValue) other;

        if (m_is_null && casted_other.m_is_null) return true;
        // Compares like Double.equals, so NaN equals itself and 0.0 differs from -0.0, matching
        // hashCode.
        if (!m_is_null && !casted_other.m_is_null) return Double.compare(m_value, casted_other.m_value) == 0;
        return false;
    }
    public int compareTo(ComparableValue p_value) {
        FloatValue other = (FloatValue) p_value;
        if (m_is_null && other.m_is_null)
            return 0;
        // Null sorts first: a null value compared with 2.5 gives -1, and 1.0 compared with 2.5
        // also gives -1.
        if (m_is_null)
            return -1;
        if (other.m_is_null)
            return 1;
        if (m_value == other.m_value)
            return 0;
        else
            return m_value < other.m_value ? -1 : 1;
    }

    public void getFootprint(DataType p_type, DataFootprint p_footprint, DataFootprintSettings p_settings) {
        // p_type must be a FloatType, or the cast throws. The double or float weight is added for
        // each non-null value, and for a null value only when nulls are counted.
        int weight = ((FloatType) p_type).isDoublePrecision() ? p_settings.m_double_weight : p_settings.m_float_weight;
        if (m_is_null) {
            ++p_footprint.m_explicit_null_values;
            if (p_settings.m_count_null_values)
                p_footprint.m_net_data_bytes += weight;
        } else {
            ++p_footprint.m_non_null_atomic_data_elements;
            p_footprint.m_net_data_bytes += weight;
        }
    }
    public void print(StringBuilder builder) {
        if (m_is_null)
            builder.append("null");
        else
            builder.append(m_value);
    }
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("FloatValue[");
        if (m_is_null)
            buffer.append("null");
        else
            buffer.append("" + m_value);
        buffer.append("]");
        return buffer.toString();
    }
}
