/*
 * Runtime enumeration type holding an ordered list of literal names; it decides whether an
 * EnumerationValue names one of them, matching exactly or ignoring letter case depending on its
 * case flag. Null values, and values without a literal, are valid only when the type is nullable.
 * An initializer for assignment may be an enumeration value or a string value; a string value is
 * wrapped into a new enumeration value without checking its literal.
 */
package de.prineza.yas.db.osp;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class EnumerationType implements DataType {
    /**
     * The PROPERTY codes number the three properties from 1 to 3, and PROPERTY_MIN and
     * PROPERTY_MAX bound that range.
     */
    public final static byte PROPERTY_MIN = 1;
    public final static byte PROPERTY_NULLABLE = 1;
    public final static byte PROPERTY_ENUMERATION_VALUES = 2;
    public final static byte PROPERTY_CASE_SENSITIVE = 3;
    public final static byte PROPERTY_MAX = 3;

    private boolean m_nullable = true;
    private boolean m_case_sensitive = true;
    private Vector<String> m_literals = new Vector<String>();


    public EnumerationType(boolean p_nullable, boolean p_case_sensitive, Vector<String> p_literals) {
        m_nullable = p_nullable;
        m_case_sensitive = p_case_sensitive;
        // The literals are added to this type's own vector, so later changes to the caller's
        // vector do not affect it.
        m_literals.addAll(p_literals);
    }

    public int getType() {
        return 3;
    }
    public boolean requiresRehashing() {
        return false;
    }

    public boolean isNullable() {
        return m_nullable;
    }
    public boolean isValueWellformed(Value p_value) {
        // Only the type code is checked; 3 is the code that EnumerationValue returns.
        return p_value.getType() == 3;
    }
    public boolean isValueValid(Value p_value) {
        if (!isValueWellformed(p_value))
            return false;
        {
            return isValueValid((EnumerationValue) p_value);
        }
    }
    public boolean isValueValid(EnumerationValue p_value) {
        if (p_value == null || p_value.m_literal == null)
            return m_nullable;
        // The match is exact when the type is case-sensitive and ignores letter case otherwise.
        if (m_case_sensitive)
            return m_literals.contains(p_value.m_literal);
        for (String literal : m_literals)
            if (p_value.m_literal.equalsIgnoreCase(literal))
                return true;
        return false;
    }
    public Value createAssignableValue(Instance p_instance, Value p_initializer, boolean p_enforce_copy) {
        EnumerationValue result = null;
        if (p_initializer != null) {
            if (p_initializer.getType() == 3) {
                // A mutable initializer, or any initializer when a copy is enforced, goes through
                // clone(true); an immutable one is returned and shared as it is.
                result = !p_initializer.isImmutable() || p_enforce_copy ? (EnumerationValue) p_initializer.clone(true) : (EnumerationValue) p_initializer;
            } else if (p_initializer.getType() == 6) {
                // The string's text becomes the literal; whether it belongs to this type is left
                // to isValueValid.
                result = new EnumerationValue(((StringValue) p_initializer).getValue());
            } else
                throw new ValueTypeError(p_initializer, "Value of wrong type: " + p_initializer.getType() + ". Enumeration value expected.");
        }
        return result;
    }

    public int getEnumerationValueCount() {
        return m_literals.size();
    }
    public String getEnumerationLiteral(int p_index) {
        // An index out of range gives null rather than an exception; for example, index 3 on three
        // literals returns null.
        if (p_index < 0 || p_index >= m_literals.size())
            return null;
        return m_literals.get(p_index);
    }
    public String[] getArrayOfEnumerationLiterals(boolean sorted) {
        if (sorted) {
            // Sorting goes through a TreeSet, so the sorted array is in natural String order with
            // duplicates dropped, while the unsorted array keeps both order and duplicates. For
            // example, {"b","a","b"} sorts to {"a","b"}.
            java.util.Set<String> set = new TreeSet<String>(m_literals);
            return set.toArray(new String[0]);
        }
        return m_literals.toArray(new String[0]);
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("EnumerationType[");
        boolean first = true;
        if (m_nullable) {
            if (!first)
                buffer.append(",");
            else
                first = false;
            buffer.append("nullable");
        }
        if (m_case_sensitive) {
            if (!first)
                buffer.append(",");
            else
                first = false;
            buffer.append("case_sensitive");
        }
        // Flags appear only when set, so a type that is neither nullable nor case-sensitive prints
        // as EnumerationType[literals={...}] with no leading comma.
        if (!first)
            buffer.append(",");
        buffer.append("literals={");
        Iterator iterator = m_literals.iterator();
        first = true;
        while (iterator.hasNext()) {
            if (!first)
                buffer.append(",");
            else
                first = false;
            String literal = (String) iterator.next();
            buffer.append(literal);
        }
        buffer.append("}]");
        return buffer.toString();
    }
}
