/*
 * Abstract base for value generators that adds a persistence mode as property 6, after the ids
 * handled by the superclass. Setting the mode marks that property as changed only when the new
 * value differs from the current one.
 */
package de.prineza.yas.db.im;

public abstract class StatefulValueGenerator extends ValueGenerator {

public final static byte 
	PROPERTY_PERSISTENCE_MODE       = 6;

public final static byte
	PROPERTY_MAX_STATEFUL_BASE      =
		PROPERTY_PERSISTENCE_MODE;

public final static byte 
	PERSISTENCE_IMPLICIT = 1;
public final static byte 
	PERSISTENCE_EXPLICIT = 2;

public final static byte PERSISTENCE_MODE_NONE     = 0;
public final static byte PERSISTENCE_MODE_IMPLICIT = PERSISTENCE_IMPLICIT;
public final static byte PERSISTENCE_MODE_EXPLICIT = PERSISTENCE_EXPLICIT;
/**
 * The modes act as bits, so combined is 1 | 2 = 3, and each mode value indexes
 * s_persistence_mode_names directly.
 */
public final static byte PERSISTENCE_MODE_COMBINED = PERSISTENCE_IMPLICIT | PERSISTENCE_EXPLICIT;

public final static  String [] s_persistence_mode_names = {
	"None",
	"Implicit",
	"Explicit",
	"Combined",
};

/**
 * Holds the same four names in a different order, so its indexes are not mode values.
 */
public final static  String [] s_persistence_mode_names_gui = {
	"Explicit",
	"Implicit",
	"Combined",
	"None",
};

private final static String [] s_stateful_base_property_names = 
{
	"persistence mode",
};

private byte   m_persistence_mode = PERSISTENCE_MODE_EXPLICIT;

StatefulValueGenerator(ValueGeneratorOwner owner, String local_id)
{
	super(owner, local_id);
}

// Getters and Setters --------------------------------------------

public byte
getPersistenceMode()
{
	return m_persistence_mode;
}

public void
setPersistenceMode(byte persistence_mode)
{
	// There is no range check; any byte value is stored.
	if (persistence_mode == m_persistence_mode)
		return;
	
	m_persistence_mode = persistence_mode;
	markChanged(PROPERTY_PERSISTENCE_MODE);
}

public String
getStatefulBasePropertyName(byte property_id)
{
	// Ids up to 5 go to the superclass. Id 6 maps to index 0 of the local table, and higher ids
	// fall outside it.
	if (property_id <= 5)
		return super.getBasePropertyName(property_id);
	else
		return s_stateful_base_property_names[property_id - PROPERTY_PERSISTENCE_MODE];
}

@Override
public String
toString()
{
	StringBuilder buffer = new StringBuilder("IntegerValueGenerator[");
	buffer.append(getLocalName());
	buffer.append(']');
	return buffer.toString();
}


}
