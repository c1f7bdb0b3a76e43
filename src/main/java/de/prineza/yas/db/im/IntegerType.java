package de.prineza.yas.db.im;

import de.prineza.yas.util.ComparisonUtil;

import java.util.Vector;

/**
 * Integer data type of the model: nullability, an optional implementation type and an optional
 * min/max range, with change tracking by property bit and a validation state.
 */
public class IntegerType extends DataTypeImplBase {
    
	/* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  E N U M E R A T I O N S
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	// integer implementation types
	public static final byte INT    = 0;
	/**
	 * Type codes double as indexes into the three parallel arrays below, so the order here must
	 * match the order of names, minimums and maximums.
	 */
	public static final byte UINT   = 1;
	public static final byte INT8   = 2;
	public static final byte UINT8  = 3;
	public static final byte INT16  = 4;
	public static final byte UINT16 = 5;
	public static final byte INT32  = 6;
	public static final byte UINT32 = 7;
	public static final byte INT64  = 8;
	public static final byte UINT64 = 9;
	
	/**
	 * Set to INT64, below MAX_TYPE_CODE, so UINT64 lies outside this bound while still being a
	 * valid code for the lookups.
	 */
	public static final byte MAX_SUPPORTED_IMPLEMENTATION_TYPE = INT64;
	
	/**
	 * Returned by getImplementationType(String) when no name matches.
	 */
	public static final byte NIL_TYPE_CODE  = -1;
	public static final byte MIN_TYPE_CODE  = INT;
	public static final byte MAX_TYPE_CODE  = UINT64;
	
    public static final long MIN_INT8   = (long)Byte.MIN_VALUE;
    public static final long MIN_INT16  = (long)Short.MIN_VALUE;
    public static final long MIN_INT32  = (long)Integer.MIN_VALUE;
    public static final long MIN_INT64  = (long)Long.MIN_VALUE;
    public static final long MIN_INT    = (long)Integer.MIN_VALUE;
    public static final long MIN_UINT8  = (long)0;
    public static final long MIN_UINT16 = (long)0;
    public static final long MIN_UINT32 = (long)0;
    public static final long MIN_UINT64 = (long)0;
    public static final long MIN_UINT   = (long)0;
	
    public static final long MAX_INT8   = (long)Byte.MAX_VALUE;
    public static final long MAX_INT16  = (long)Short.MAX_VALUE;
    public static final long MAX_INT32  = (long)Integer.MAX_VALUE;
    public static final long MAX_INT64  = (long)Long.MAX_VALUE;
    public static final long MAX_INT    = (long)Integer.MAX_VALUE;
    public static final long MAX_UINT8  = (long)255;
    public static final long MAX_UINT16 = (long)65535;
    public static final long MAX_UINT32 = (long)4294967295L;
    /**
     * Bounds are held in a long, so the largest UINT64 bound that can be given is Long.MAX_VALUE.
     */
    public static final long MAX_UINT64 = Long.MAX_VALUE;
    public static final long MAX_UINT   = (long)4294967295L;
	


    public static final String[] s_implementation_type_names = {
    	"int", "uint", "int8", "uint8", "int16", "uint16", "int32", "uint32", "int64", "uint64"
    };
    
    /**
     * Indexed by type code; getMinValue falls back here when no minimum is specified.
     */
    public static final long[]   s_implementation_type_min_values = {
    	MIN_INT,MIN_UINT,MIN_INT8,MIN_UINT8,MIN_INT16,MIN_UINT16,MIN_INT32,MIN_UINT32,MIN_INT64,MIN_UINT64
    }; 
    
    /**
     * Indexed by type code; getMaxValue falls back here when no maximum is specified.
     */
    public static final long[]   s_implementation_type_max_values = {
    	MAX_INT,MAX_UINT,MAX_INT8,MAX_UINT8,MAX_INT16,MAX_UINT16,MAX_INT32,MAX_UINT32,MAX_INT64,MAX_UINT64
    }; 
    
    /**
     * Throws for codes outside 0..9 instead of letting the array index fail.
     */
    public static String getImplementationTypeName(byte integerImplType) {
    	if(integerImplType < MIN_TYPE_CODE || integerImplType > MAX_TYPE_CODE) {
            throw new IllegalArgumentException("Unsupported integer implementation type");
    	}
    	return s_implementation_type_names[integerImplType];
    }
    
    /**
     * Exact, case-sensitive match; a null name throws NullPointerException at equals, an unknown
     * name yields NIL_TYPE_CODE.
     */
    public static byte getImplementationType(String integerImplTypeName) {
    	for(byte i=MIN_TYPE_CODE;i<=MAX_TYPE_CODE;i++) {
    		if(integerImplTypeName.equals(s_implementation_type_names[i])) {
    			return i;
    		}
    	}
    	return NIL_TYPE_CODE;
    }
    
    public static long getImplementationTypeMinValue(byte implementationType) {
    	if(implementationType < MIN_TYPE_CODE || implementationType > MAX_TYPE_CODE) {
            throw new IllegalArgumentException("Unsupported integer implementation type");
    	}
    	return s_implementation_type_min_values[implementationType];
    }
    
    public static long getImplementationTypeMaxValue(byte implementationType) {
    	if(implementationType < MIN_TYPE_CODE || implementationType > MAX_TYPE_CODE) {
            throw new IllegalArgumentException("Unsupported integer implementation type");
    	}
    	return s_implementation_type_max_values[implementationType];
    }
    
	
    /**
     * Property IDs start at 1, so getPropertyName subtracts PROPERTY_MIN and markChanged uses bit
     * (property - 1).
     */
    public static final byte PROPERTY_MIN                  = 0x01;
	
	public static final byte PROPERTY_NULLABLE             = 0x01;
	public static final byte PROPERTY_IMPLEMENTATION_TYPE  = 0x02;
	public static final byte PROPERTY_MIN_VALUE            = 0x03;
	public static final byte PROPERTY_MAX_VALUE            = 0x04;
	
	public static final byte PROPERTY_MAX                  = 0x04;
	
	// sets up a list of names of integer attribute properties
	private static final String[] s_property_names = {
	    "nullable",
	    "implementation type",
	    "minimum value",
	    "maximum value"
	};
	
	/* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  M E M B E R   V A R I A B L E S
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	private boolean   m_nullable            = true;
	/**
	 * Null means unspecified; getters then fall back to INT and its range, while equals and
	 * toString still see the difference.
	 */
	private Byte      m_specified_implementation_type;
	private Long      m_specified_min_value;
	private Long      m_specified_max_value;
	/**
	 * Holds text that failed to parse as a long; kept so validate can report it and the
	 * representation getter can show it back.
	 */
	private String    m_malformed_min_value;
	private String    m_malformed_max_value;
	// internal flag which is false if the data object was deleted
	private boolean m_alive = true;
	// internal flag which indicates whether the object has to be saved or not
	private byte m_changes = 0;
	// internal flag indicating the health of the object (0 = pending)
	private byte m_validation_state = 0;
	// internal list of all current validation errors
	private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();	

    /* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  M E M B E R   F U N C T I O N S
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
    
	/*
	 * G E N E R A L   M E M B E R   F U N C T I O N S
	 */
	
    public IntegerType() {
    	;
    }
    
    public IntegerType(ModelItem owner) {
    	super(owner);
    }
    
    /**
     * Each setter marks its property changed when the value differs from the default, so a new
     * instance can start out changed.
     */
    public IntegerType(ModelItem owner,boolean nullable,Byte implementationType,Long minValue,Long maxValue) {
    	super(owner);
    	this.setNullable(nullable);
    	this.setImplementationType(implementationType);
    	this.setSpecifiedValueRange(minValue,maxValue);
    }
    
    public IntegerType(ModelItem owner,boolean nullable,Byte implementationType,String minValue,String maxValue) {
    	super(owner);
    	this.setNullable(nullable);
    	this.setImplementationType(implementationType);
    	this.setValueRange(minValue,maxValue);
    }
    
    /*
     * M O D E L   I T E M   U T I L I T I E S
     */
	
	@Override
	public ModelItem getPreviousModelItem(ModelItem curr) {
		// Always returns itself regardless of curr.
		return this;
	}

	@Override
	public ModelItem getNextModelItem(ModelItem curr) {
		return (m_owner == null) ? null : m_owner.getNextModelItem(this);
	}
    
    /* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  A N O T H E R   I N T E R F A C E   F U N C T I O N S
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	/*
	 * M O D E L   I T E M
	 */
	
	@Override
	public int getItemType() {
		// 5 is the item type code for integer types; equals and isSubTypeOf test for it before
		// casting to IntegerType.
		return 5;
	}
	
	@Override
	public long getItemProfile() {
		return 2L;
	}
	
    @Override
	public String getLocalItemID() {
        return "integer";
    }   

	@Override
	public boolean isNullable() {
		return m_nullable;
	}

	@Override
	public void setNullable(boolean isNullable) {
		// Unchanged value returns early so no change bit is set and no revalidation is triggered.
		if(m_nullable == isNullable) {
			return;
		}
		m_nullable = isNullable;
		markChanged(PROPERTY_NULLABLE);
		
	}

	/* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  I N T E R F A C E  O F  I N T E G E R   D A T A   T Y P E
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	public byte getImplementationType() {
		if(m_specified_implementation_type != null) {
			return m_specified_implementation_type.byteValue();
		}
		// Unspecified implementation type behaves as INT (code 0).
		return MIN_TYPE_CODE;
	}
    public String getImplementationTypeName() {
    	return s_implementation_type_names[getImplementationType()];
    }
    public Byte getSpecifiedImplementationType() {
    	return m_specified_implementation_type;
    }
	public void setImplementationType(Byte implementationType) {
		// Null-aware comparison; setting the same code again, or null again, is a no-op.
		if(ComparisonUtil.areEqual(m_specified_implementation_type,implementationType)) {
			return;
		}
		m_specified_implementation_type = implementationType;
		markChanged(PROPERTY_IMPLEMENTATION_TYPE);
	}
	
	public long getMinValue() {
		if(m_specified_min_value != null) {
			return m_specified_min_value.longValue();
		}
		// No explicit minimum: the bound of the effective implementation type applies.
		return s_implementation_type_min_values[getImplementationType()];
	}
    public Long getSpecifiedMinValue() {
    	return m_specified_min_value;
    }
	public String getSpecifiedMinValueRepresentation() {
		// Malformed text takes precedence, since the parsed value was cleared when that text was
		// stored.
		if(m_malformed_min_value != null) {
			return m_malformed_min_value;
		}
		if(m_specified_min_value != null) {
			return m_specified_min_value.toString();
		}
		return null;
	}
	public void setSpecifiedMinValue(Long minValue) {
		if(ComparisonUtil.areEqual(m_specified_min_value,minValue)) {
			return;
		}
		m_specified_min_value = minValue;
		// A successful set discards any earlier malformed text.
		m_malformed_min_value = null;
		markChanged(PROPERTY_MIN_VALUE);
	}
	public void setMinValue(String minValue) {
		// Null or empty text clears the minimum rather than being reported as malformed.
		if(minValue == null || minValue.isEmpty()) {
			setSpecifiedMinValue(null);
			return;
		}
		try {
			// Parses base-10 text; anything not fitting a signed long, e.g. "4294967296x" or
			// "18446744073709551615", lands in the catch.
			Long val = new Long(minValue);
			setSpecifiedMinValue(val);
		} catch(Exception ex) {
			// Cleared directly, bypassing the setter, so the numeric value is dropped even when
			// only the malformed text is marked as changed.
			m_specified_min_value = null;
			// Repeating the same bad text sets no new change bit.
			if(!minValue.equals(m_malformed_min_value)) {
				m_malformed_min_value = minValue;
				markChanged(PROPERTY_MIN_VALUE);
			}
		}	
	}

	public long getMaxValue() {
		if(m_specified_max_value != null) {
			return m_specified_max_value.longValue();
		}
		return s_implementation_type_max_values[getImplementationType()];
	}
    public Long getSpecifiedMaxValue() {
    	return m_specified_max_value;
    }
	public String getSpecifiedMaxValueRepresentation() {
		if(m_malformed_max_value != null) {
			return m_malformed_max_value;
		}
		if(m_specified_max_value != null) {
			return m_specified_max_value.toString();
		}
		return null;
	}
	public void setSpecifiedMaxValue(Long maxValue) {
		if(ComparisonUtil.areEqual(m_specified_max_value,maxValue)) {
			return;
		}
		m_specified_max_value = maxValue;
		m_malformed_max_value = null;
		markChanged(PROPERTY_MAX_VALUE);
	}
	public void setMaxValue(String maxValue) {
		// Same rules as setMinValue: empty clears, unparsable text is stored as malformed.
		if(maxValue == null || maxValue.isEmpty()) {
			setSpecifiedMaxValue(null);
			return;
		}
		try {
			Long val = new Long(maxValue);
			setSpecifiedMaxValue(val);
		} catch(Exception ex) {
			m_specified_max_value = null;
			if(!maxValue.equals(m_malformed_max_value)) {
				m_malformed_max_value = maxValue;
				markChanged(PROPERTY_MAX_VALUE);
			}
		}
	}
	
	public void setSpecifiedValueRange(Long minValue,Long maxValue) {
		setSpecifiedMinValue(minValue);
		setSpecifiedMaxValue(maxValue);
	}
	/**
	 * Minimum is applied before maximum; no ordering check happens here, only in validate.
	 */
	public void setValueRange(String minValue,String maxValue) {
		setMinValue(minValue);
		setMaxValue(maxValue);
	}
	
	/*
	 * D A T A   T Y P E   I N T E R F A C E
	 */
	
	@Override
	public boolean equals(DataType otherType) {
		// Resolves the other type through getEffectiveType first, so a null result means no match.
		DataType ot = UtilityFunctions.getEffectiveType(otherType);
		if(ot == null) {
			return false;
		}
		if(this == ot) {
			return true;
		}
		if(ot.getItemType() != ITEM_TYPE_INTEGER) {
			return false;
		}
		// Cast relies on item type 5 being used only by IntegerType.
		IntegerType other = (IntegerType)ot;
		if(other.m_nullable != this.m_nullable) {
			return false;
		}
		if(!ComparisonUtil.areEqual(other.m_specified_implementation_type,this.m_specified_implementation_type)) {
			return false;
		}
		if(!ComparisonUtil.areEqual(other.m_specified_min_value,this.m_specified_min_value)) {
			return false;
		}
		if(!ComparisonUtil.areEqual(other.m_specified_max_value,this.m_specified_max_value)) {
			return false;
		}
		// Representations are compared too, so two types with equal null values but different
		// malformed text are not equal.
		if(!ComparisonUtil.areEqual(this.getSpecifiedMinValueRepresentation(),other.getSpecifiedMinValueRepresentation())) {
			return false;
		}
		if(!ComparisonUtil.areEqual(this.getSpecifiedMaxValueRepresentation(),other.getSpecifiedMaxValueRepresentation())) {
			return false;
		}
		return true;
	}
	@Override
	public boolean isSubTypeOf(DataType otherType) {
		DataType ot = UtilityFunctions.getEffectiveType(otherType);
		if(ot == null) {
			return false;
		}
		if(this == ot) {
			return true;
		}
		if(ot.getItemType() != ITEM_TYPE_INTEGER) {
			return false;
		}
		IntegerType other = (IntegerType)ot;
		// A nullable type cannot be a subtype of a non-nullable one; the reverse is allowed.
		if(!other.m_nullable && this.m_nullable) {
			return false;
		}
		// Compares effective bounds, so unspecified limits count as the implementation type range,
		// e.g. INT8 [-128..127] is a subtype of INT16.
		if(other.getMinValue() > this.getMinValue()) {
			return false;
		}
		if(other.getMaxValue() < this.getMaxValue()) {
			return false;
		}
		return true;
	}

	/* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  I N T E R F A C E  O F  M O D E L   I T E M   I M P L E M E N T A T I O N
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	/*
	 * M O D E L   I T E M   E X P O S I T I O N
	 */
	
	// true until the object has been deleted
	@Override
	public boolean isAlive() {
		return m_alive;
	}
	@Override
	public void delete() {
		m_alive = false;
		// Detaches from the owner, so later changes no longer notify it.
		m_owner = null;
		m_validation_errors.clear();
		// After delete, getErrorCount and validation calls will fail on the nulled list.
		m_validation_errors = null;
	}
	
	/*
	 * S T R U C T U R E   S T A T E
	 */
	
	@Override
	public String getPropertyName(byte property) {
		// Valid only for 1..4; other values index outside the names array.
		return s_property_names[property - PROPERTY_MIN];
	}

	@Override
	public void subItemChanged(ModelItem item) {
		;
	}
	
	// marks the current object as changed which will influence all further save
	// and change detection tasks (internal function)
	private void markChanged(byte property) {
		short old_changes = m_changes;
		// Property p sets bit p-1, e.g. PROPERTY_MAX_VALUE (4) sets 0x08.
		m_changes |= (1 << (property - 1));
		// The owner is told only on the first change since the last clearChangedState.
		if((old_changes == 0) && (m_changes != 0) && (m_owner != null)) {
			m_owner.subItemChanged(this);
		}
		// Any edit invalidates an earlier validation result and flags the model as modified since
		// then.
		if(m_validation_state != 0) {
			getModel().setModifiedSinceLastValidation();
			setValidationState((byte) 0);
		}
	}
	
	/*
	 * C H A N G E   D E T E C T I O N
	 */
	
	@Override
	public void clearChangedState() {
		m_changes = 0;
	}
	@Override
	public boolean isChanged(boolean recursively) {
		// recursively is ignored because this type has no sub items.
		return (m_changes != 0);
	}
	
	@Override
	public boolean isPropertyChanged(byte property) {
		if((property < PROPERTY_MIN) || (property > PROPERTY_MAX)) {
			return false;
		}
		return ((m_changes & (1 << (property - 1))) != 0);
	}

	/*
	 * Q U A L I T Y   A S S U R A N C E
	 */
	
	@Override
	public Iterable<ValidationError> getValidationErrors() {
		return m_validation_errors;
	}
	@Override
	public byte getValidationState() {
		return m_validation_state;
	}
	
	@Override
	public void resetValidationState(boolean recursively) {
		if(m_validation_state != 0) {
			setValidationState((byte) 0);
		}
		m_validation_errors.clear();
	}
	
	@Override
	public void validationStateChanged(ModelItem item) {
		;
	}
	
	// states: 0 = pending, 1 = not healthy, 2 = healthy but unconfirmed, 3 = healthy
	private void setValidationState(byte state) {
		// The owner is notified only when becoming confirmed healthy (2 to 3) or when leaving
		// healthy (3 to anything else).
		boolean confirmed = (m_validation_state == 2) && (state == 3);
		confirmed = confirmed || ((m_validation_state == 3) && (state != 3));
		m_validation_state = state;
		if(confirmed && (m_owner != null)) {
			m_owner.validationStateChanged(this);
		}
	}

	@Override
	public boolean validate(ValidationReport report) {
		boolean valid = true;
		// Errors are rebuilt from scratch on each run.
		m_validation_errors.clear();
		if(m_malformed_min_value != null) {
			ValidationError err = new ValidationError(this,25,"Minimum integer value is invalid: " + m_malformed_min_value,PROPERTY_MIN_VALUE);
			m_validation_errors.add(err);
			report.addEntry(err);
			valid = false;
		}
		if(m_malformed_max_value != null) {
			ValidationError err = new ValidationError(this,26,"Maximum integer value is invalid: " + m_malformed_max_value,PROPERTY_MAX_VALUE);
			m_validation_errors.add(err);
			report.addEntry(err);
			valid = false;
		}
		if(m_specified_min_value != null) {
			// Range check uses the effective implementation type, which is INT when none is
			// specified.
			if((m_specified_min_value < s_implementation_type_min_values[getImplementationType()]) || (m_specified_min_value > s_implementation_type_max_values[getImplementationType()])) {
				ValidationError err = new ValidationError(this,27,"Minimal value " + m_specified_min_value + " out of range of integer implementation type [" 
						+ s_implementation_type_min_values[getImplementationType()] + " ... " + s_implementation_type_max_values[getImplementationType()] + "]",PROPERTY_MIN_VALUE);
				m_validation_errors.add(err);
				report.addEntry(err);
				valid = false;
			}
		}
		if(m_specified_max_value != null) {
			if((m_specified_max_value < s_implementation_type_min_values[getImplementationType()]) || (m_specified_max_value > s_implementation_type_max_values[getImplementationType()])) {
				ValidationError err = new ValidationError(this,27,"Maximal value " + m_specified_max_value + " out of range of integer implementation type [" 
						+ s_implementation_type_min_values[getImplementationType()] + " ... " + s_implementation_type_max_values[getImplementationType()] + "]",PROPERTY_MAX_VALUE);
				m_validation_errors.add(err);
				report.addEntry(err);
				valid = false;
			}
		}
		// Only explicit bounds are compared against each other; this error is tagged with both min
		// and max properties.
		if(m_specified_min_value != null && m_specified_max_value != null) {
			if(m_specified_min_value > m_specified_max_value) {
				ValidationError err = new ValidationError(this,29,"Minimal value " + m_specified_min_value.longValue() 
						+ " greater than maximal value " + m_specified_max_value.longValue(),PROPERTY_MIN_VALUE);
				err.addPropertyID(PROPERTY_MAX_VALUE);
				m_validation_errors.add(err);
				report.addEntry(err);
				valid = false;
			}
		}
		// Goes straight to 3, so the owner is notified only if the state was 2 before.
		setValidationState(valid ? (byte) 3 : (byte) 1);
		if(valid) {
			report.addEntry(this,0,null);
		}
		return valid;
	}
	
	@Override
	public int getErrorCount(boolean recursively) {
		return m_validation_errors.size();
	}
	
	/* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  I N T E R F A C E  O F   I N F O R M A T I O N   M O D E L   F E A T U R E S
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	@Override
	public void collectModelFeatures(InformationModelFeatureSet features) {
		features.add("integerType");
		if(m_nullable) {
			features.add("integerType.nullable");
		}
		if(m_specified_implementation_type != null) {
			features.add("integerType.implementationType");
		}
		if(m_specified_min_value != null) {
			features.add("integerType.minValue");
		}
		if(m_specified_max_value != null) {
			features.add("integerType.maxValue");
		}
		
		if(m_owner != null) {
			String x = null;
			// Owner item type codes select the feature prefix; 38 uses identity to tell key from
			// value type.
			switch(m_owner.getItemType()) {
				case 33:
					x = "arrayType.of";
					break;
				case 36:
					x = "listType.of";
					break;
				case 37:
					x = "setType.of";
					break;
				case 38:
					if(((MapType)m_owner).getKeyType() == this) {
						x = "mapType.keyOf";
					} else if(((MapType)m_owner).getValueType() == this) {
						x = "mapType.valueOf";
					}
					break;
				case 49:
					x = "attribute.of";					
					break;
				default:
					x = "[" + m_owner.getFullItemID() + "]";
					break;
			}
			if(x != null) {
				features.add(x + "." + "integerType");
			}
		} else {
			// Without an owner the prefix is "[]", giving "[].of.integerType".
			features.add("[].of.integerType");
		}
	}
	
	/* --------------------------------------------------------------------------------------------------------------------------------
	 *   
	 *  I N T E R F A C E  O F   Q U A L I T Y   A S S U R A N C E   V I S I T O R S
	 *  
	 * ------------------------------------------------------------------------------------------------------------------------------*/
	
	@Override
	public byte executeVisitor(ModelItemVisitor visitor) {
		// Any result other than 2 is reported as 0, so the caller continues.
		byte result = visitor.execute(this);
		// 2 stops the traversal, 0 continues it
		if(result == 2) {
			return result;
		}
		return 0;
	}

	// convert instance to string
	@Override
	public String toString() {
		String serString = "integer";
		// Details are written only for non-nullable types; a nullable type prints "integer" even
		// with a range set.
		if(!m_nullable) {
			serString += "[";
			if(!m_nullable) {
				serString += "not_null,";
			}
			if(m_specified_implementation_type != null) {
				serString += "impltype=" + this.getImplementationTypeName() + ",";
			}
			if(m_specified_min_value != null) {
				serString += "minval=" + m_specified_min_value.longValue() + ",";
			}
			if(m_specified_max_value != null) {
				serString += "maxval=" + m_specified_max_value.longValue() + ",";
			}
			// Drops the trailing comma, e.g. "integer[not_null,minval=0," becomes
			// "integer[not_null,minval=0]".
			serString = serString.substring(0, serString.length() - 1);
			serString += "]";
		}
		return serString;
	}
}
