package de.prineza.yas.db.im;

/**
 * Value generator for integers with a start value and a non-zero increment.
 */
public class IntegerValueGenerator extends StatefulValueGenerator {
    
    /* --------------------------------------------------------------------------------------------------------------------------------
     *   
     *  A T T R I B U T E   P R O P E R T Y   I D E N T I F I C A T I O N
     *  
     * ------------------------------------------------------------------------------------------------------------------------------*/
    
	public static final byte PROPERTY_INITIAL_VALUE            = 0x07;
	/**
	 * IDs 7 and 8 continue after the base generator properties 1..6.
	 */
	public static final byte PROPERTY_VALUE_INCREMENT          = 0x08;
	
	public static final byte PROPERTY_MAX                      = 0x08;
	
	// sets up a list of names of integer value generator properties
	private static final String[] s_extended_property_names = {
	    "start value",
	    "value increment"
	}; 
	
    /* --------------------------------------------------------------------------------------------------------------------------------
     *   
     *  M E M B E R   V A R I A B L E S
     *  
     * ------------------------------------------------------------------------------------------------------------------------------*/
    
    private int   m_initial_value   = 1; 
    private int   m_value_increment = 1; 
    /**
     * This field is not read in the shown methods.
     */
    private byte  m_persistence_mode = 2;

	
    /* --------------------------------------------------------------------------------------------------------------------------------
     *   
     *  M E M B E R   F U N C T I O N S
     *  
     * ------------------------------------------------------------------------------------------------------------------------------*/
    
    IntegerValueGenerator(ValueGeneratorOwner owner,String name) {
        // Package-private constructor; instances are created from within this package.
        super(owner,name);
    }
    
    @Override
    public int getItemType() {
        // 47 is this generator's item type code; getValueType returns 5, the integer type code.
        return 47;
    }
    
    @Override
    public int getValueType() {
        return 5;
    }
    
    public int getInitialValue() {
    	return m_initial_value;
    }
    
    public void setInitialValue(int val) {
    	if(m_initial_value == val) {
    		return;
    	}
    	m_initial_value = val;
    	markChanged(PROPERTY_INITIAL_VALUE);
    }
    
    public int getValueIncrement() {
    	return m_value_increment;
    }
 
    public void setValueIncrement(int val) {
    	if(m_value_increment == val) {
    		return;
    	}
    	m_value_increment = val;
    	markChanged(PROPERTY_VALUE_INCREMENT);
    }
    
	@Override
	public String getPropertyName(byte property) {
		// properties up to 6 belong to the stateful base generator
		if(property <= 6) {
			// IDs 1..6 are named by the base class; 7 and 8 index the local names array from 0.
			return super.getStatefulBasePropertyName(property);
		}
		return s_extended_property_names[property - PROPERTY_INITIAL_VALUE];
	}

    @Override
	public boolean isPropertyChanged(byte property) {
        // Passes PROPERTY_VALUE_INCREMENT as upper bound, so IDs above 8 report as unchanged.
        return isPropertyChanged(property,PROPERTY_VALUE_INCREMENT);
    }
    
    @Override
    public boolean validate(ValidationReport report) {
		boolean valid = validateBase(report);
		// A zero increment would yield the same value every time, so it is rejected.
		if(m_value_increment == 0) {
			ValidationError err = new ValidationError(this,66,"Invalid value increment at integer value generator: " + getLocalName(),PROPERTY_VALUE_INCREMENT);
			m_validation_errors.add(err);
			report.addEntry(err);
			valid = false;
		}
        // State goes to 2 first and then to 3, so a valid run always counts as a confirmation
        // toward the owner.
        setValidationState(valid ? (byte) 2 : (byte) 1);
		if(valid) {
			report.addEntry(this,0,null);
		}
		if(valid) {
			setValidationState((byte) 3);
		}
		return valid;
    }
    
    @Override
	public void collectModelFeatures(InformationModelFeatureSet features) {
    	super.collectModelFeatures(features);
    	features.add("valueGenerator");
    	features.add("valueGenerator.documentation");
    	features.add("integerValueGenerator");
    	features.add("integerValueGenerator.startValue");
    	features.add("integerValueGenerator.valueIncrement");
    	// Only the feature of this generator's persistence mode is added, named after the mode.
    	features.add("integerValueGenerator." + s_persistence_mode_names[getPersistenceMode()].toLowerCase(java.util.Locale.ROOT));
	}
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("IntegerValueGenerator[");
        b.append(this.getLocalName());
        b.append(']');
        return b.toString();
    }
}
