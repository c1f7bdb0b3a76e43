package de.prineza.yas.db.im;

public class ValueGeneratorFactory 
{
	/**
	 * These codes are the type argument for createValueGenerator. Any other value makes the
	 * factory return null.
	 */
	public static final byte DATE_STRING_VALUE_GENERATOR = 1;
	public static final byte INTEGER_VALUE_GENERATOR     = 2;
	
	/**
	 * The instance is created eagerly when the class is initialized, and the private constructor
	 * prevents other instances.
	 */
	private static final ValueGeneratorFactory s_singleton = new ValueGeneratorFactory();
	
	public static ValueGeneratorFactory getFactory()
	{
		return s_singleton;
	}	
	
	private ValueGeneratorFactory()	{}
	
	/**
	 * Creates and returns a value generator instance of the given type,
	 * or null if the type is unknown.
	 */
	public ValueGenerator createValueGenerator(ValueGeneratorOwner owner,String name,byte type)
	{
		ValueGenerator generator=null;

		// An unknown type falls through the switch without a default, leaving generator null.
		switch (type) {
		case DATE_STRING_VALUE_GENERATOR:
			generator=new DateStringValueGenerator(owner,name);
			break;
		case INTEGER_VALUE_GENERATOR:
			generator=new IntegerValueGenerator(owner,name);
			break;
		}
		return generator;
	}


	
}
