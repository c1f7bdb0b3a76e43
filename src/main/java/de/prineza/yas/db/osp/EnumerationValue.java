/*
 * Enumeration value holding one literal name, where a null literal means the value is null. Its
 * mutators throw ImmutableValueError once the value is immutable, and a clone always starts
 * mutable. Its footprint counts either the literal's length or a constant weight, depending on the
 * settings.
 */
package de.prineza.yas.db.osp;

public class EnumerationValue extends Value implements Cloneable {
    protected String m_literal = null;

    public EnumerationValue() {
    }
    public EnumerationValue(String p_literal) {
        m_literal = p_literal;
    }
    public Object clone() {
        try {
            Value clone = (Value) super.clone();
            // super.clone copies the literal reference; the copy is marked mutable so it can be
            // changed even when the source value is immutable.
            clone.m_immutable = false;
            return clone;
        } catch (CloneNotSupportedException err) {
            return null;
        }
    }

    public int getType() {
        return 3;
    }
    public boolean isNull() {
        return m_literal == null;
    }
    public void setNull() {
        if (m_immutable)
            throw new ImmutableValueError();
        m_literal = null;
    }

    public String getLiteral() {
        return m_literal;
    }
    public void setLiteral(String p_literal) {
        if (m_immutable)
            throw new ImmutableValueError();
        m_literal = p_literal;
    }

    public int hashCode() {
        // Equal literals give equal hash codes, and a null value hashes to 0.
        return m_literal == null ? 0 : m_literal.hashCode();
    }

    public void getFootprint(DataType p_type, DataFootprint p_footprint, DataFootprintSettings p_settings) {
        if (m_literal == null) {
            // A null value always counts as an explicit null. Bytes are added only when nulls are
            // counted: one byte for the terminator when names are measured by length, or the
            // constant weight otherwise.
            p_footprint.m_explicit_null_values++;
            if (p_settings.m_count_null_values) {
                if (p_settings.m_count_enumeration_name_length) {
                    if (p_settings.m_count_string_termination_character)
                        p_footprint.m_net_data_bytes++;
                } else
                    p_footprint.m_net_data_bytes += p_settings.m_constant_enumeration_weight;
            }
        } else {
            p_footprint.m_non_null_atomic_data_elements++;
            if (p_settings.m_count_enumeration_name_length) {
                // For example, the literal "RED", with length counting and the terminator both on,
                // adds 4 bytes; with length counting off it adds the constant weight instead.
                p_footprint.m_net_data_bytes += m_literal.length();
                if (p_settings.m_count_string_termination_character)
                    p_footprint.m_net_data_bytes++;
            } else
                p_footprint.m_net_data_bytes += p_settings.m_constant_enumeration_weight;
        }
    }
    public void print(StringBuilder builder) {
        if (m_literal == null)
            builder.append("null");
        else
            builder.append("" + m_literal);
    }
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("EnumerationValue[");
        buffer.append(m_literal);
        buffer.append("]");
        return buffer.toString();
    }
}
