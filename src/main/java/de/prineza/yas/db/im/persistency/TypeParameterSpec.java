/*
 * Describes one named type parameter with a type code from 1 to 15, a default value and an
 * optional explicitly set value. The constructor rejects a null or empty name and an out-of-range
 * code, and checkValue checks the default and each setValue argument by casting it to the class
 * the code requires. getEffectiveValue returns the set value when present and the default
 * otherwise.
 */
package de.prineza.yas.db.im.persistency;

public class TypeParameterSpec {

    public final static byte TypeFlag = 1;
    public final static byte TypeBoolean = 2;
    public final static byte TypeDouble = 3;
    public final static byte TypeDoubleOrString = 4;
    public final static byte TypeFloat = 5;
    public final static byte TypeFloatOrString = 6;
    public final static byte TypeIdentifier = 7;
    public final static byte TypeIdentifierOrString = 8;
    public final static byte TypeInteger = 9;
    public final static byte TypeIntegerOrString = 10;
    public final static byte TypeLong = 11;
    public final static byte TypeLongOrString = 12;
    public final static byte TypeQualifiedIdentifier = 13;
    public final static byte TypeQualifiedIdentifierOrString = 14;
    public final static byte TypeString = 15;

    /**
     * These bounds match the lowest and highest codes above and drive the constructor's range
     * check.
     */
    public final static byte MIN_TYPE_CODE = 1;
    public final static byte MAX_TYPE_CODE = 15;


    private String m_param_name = null;
    private byte m_param_type = TypeFlag;
    private Object m_default_value = null;
    /**
     * Null means no value is set, so getEffectiveValue falls back to the default.
     */
    private Object m_value = null;

    public TypeParameterSpec(String p_param_name, byte p_param_type,
	    Object p_default_value) {

	if (p_param_name == null) {
	    throw new IllegalArgumentException(
		    "No type parameter name specified");
	}
	if (p_param_name.isEmpty()) {
	    throw new IllegalArgumentException(
		    "Empty type parameter name specified");
	}

	if (p_param_type < MIN_TYPE_CODE || p_param_type > MAX_TYPE_CODE) {
	    throw new IllegalArgumentException("Illegal type parameter type");
	}

	m_param_name = p_param_name;
	m_param_type = p_param_type;
	m_default_value = p_default_value;

	// A null default skips the check, and a default of the wrong class fails with
	// ClassCastException, not IllegalArgumentException.
	if (m_default_value != null) {
	    checkValue(m_default_value);
	}

	// default value for type flags:
	if (m_param_type == TypeFlag) {
	    if (m_default_value == null) {
		m_default_value = Boolean.FALSE;
	    } else {
		if (((Boolean) m_default_value).equals(Boolean.FALSE)) {
		    // ok
		} else {
		    throw new IllegalArgumentException(
			    "Illegal default value for type parameter of type flag");
		}
	    }
	}
    }

    public String getName() {
	return m_param_name;
    }

    public byte getType() {
	return m_param_type;
    }

    public Object getDefaultValue() {
	return m_default_value;
    }

    public Object getValue() {
	return m_value;
    }

    public Object getEffectiveValue() {

	if (m_value != null) {
	    return m_value;
	} else {
	    return m_default_value;
	}
    }

    public void resetValue() {
	m_value = null;
    }

    public void setValue(Object p_value) {

	m_value = p_value;

	checkValue(m_value);
    }

    /**
     * The check is only a cast: a value of the wrong class throws ClassCastException, and null
     * passes for every type.
     */
    private void checkValue(Object p_value) {

	switch (m_param_type) {

	// fall-throughs
	case TypeFlag:
	case TypeBoolean:
	    Boolean bval = (Boolean) p_value;
	    break;

	case TypeDoubleOrString:
	    // A value that is not a Double is retried as a String; if that cast also fails, its
	    // exception escapes the catch block. Example: 2.5 and "abc" pass, and Integer 3 throws.
	    try {
		Double dval = (Double) p_value;
	    } catch (Exception ex) {
		String sval = (String) p_value;
	    }
	    break;

	case TypeDouble:
	    Double dval = (Double) p_value;
	    break;

	case TypeFloatOrString:
	    try {
		Float fval = (Float) p_value;
	    } catch (Exception ex) {
		String sval = (String) p_value;
	    }
	    break;

	case TypeFloat:
	    Float fval = (Float) p_value;
	    break;

	case TypeIntegerOrString:
	    try {
		Integer ival = (Integer) p_value;
	    } catch (Exception ex) {
		String sval = (String) p_value;
	    }
	    break;

	case TypeInteger:
	    Integer ival = (Integer) p_value;
	    break;

	case TypeLongOrString:
	    try {
		Long lval = (Long) p_value;
	    } catch (Exception ex) {
		String sval = (String) p_value;
	    }
	    break;

	case TypeLong:
	    Long lval = (Long) p_value;
	    break;

	// fall-throughs
	case TypeIdentifier:
	case TypeIdentifierOrString:
	case TypeQualifiedIdentifier:
	case TypeQualifiedIdentifierOrString:
	case TypeString:
	    String sval = (String) p_value;
	    break;

	default:
	    throw new RuntimeException(
		    "INTERNAL ERROR: unsupported type parameter type");
	}
    }
}
