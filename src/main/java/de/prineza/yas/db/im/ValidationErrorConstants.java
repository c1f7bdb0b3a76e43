/*
 * Numeric codes for the faults a model validation can find, one int per kind of fault, grouped by
 * the kind of model item checked. As interface fields they are implicitly public static final, so
 * an implementing class or a static import can use the bare names. A code fits the int argument of
 * ValidationReport.addEntry. The values run from 0 to 69 with no gap or duplicate, and only 0
 * means no error.
 */
package de.prineza.yas.db.im;

/**
 * Codes are compared as plain ints, so a new code needs an unused value; the next free one is 70.
 */
public interface ValidationErrorConstants {
	// model item general
	int VALERR_OKAY								= 0;		// no validation error
	int VALERR_VALIDATION_NOT_IMPLEMENTED			= 1;
	int VALERR_ITEM_NAME_ILLEGAL					= 2;
	int VALERR_ITEM_NAME_CONFLICT 				= 3;
	
	// aggregation type
	int VALERR_AGGREGATION_TYPE_NOT_ACYCLIC		= 4;
	int VALERR_ARRAY_TYPE_DIMENSIONS_NOT_DEFINED	= 5;
	int VALERR_ARRAY_TYPE_ELEMENT_TYPE_NOT_DEFINED= 6;
	
	// association
	int VALERR_ASSOCIATION_OWNER_ILLEGAL					= 7;
	int VALERR_ASSOCIATION_TARGET_CLASS_ILLEGAL			= 8;
	int VALERR_ASSOCIATION_TARGET_CLASS_UNRESOLVED		= 9;
	int VALERR_ASSOCIATION_TARGET_CLASS_UNSPECIFIED		= 10;
	int VALERR_ASSOCIATION_LINK_CLASS_ILLEGAL				= 11;
	int VALERR_ASSOCIATION_LINK_CLASS_UNRESOLVED			= 12;
	int VALERR_ASSOCIATION_LINK_CLASS_UNSPECIFIED			= 13;
	int VALERR_ASSOCIATION_TARGET_ATTRIBUTE_ILLEGAL		= 14;
	int VALERR_ASSOCIATION_TARGET_ATTRIBUTE_NOT_MATCHING	= 15;
	int VALERR_ASSOCIATION_TARGET_ATTRIBUTE_UNRESOLVED	= 16;
	int VALERR_ASSOCIATION_TARGET_ATTRIBUTE_UNSPECIFIED	= 17;
	
	// attribute
	int VALERR_ATTRIBUTE_TYPE_UNDEFINED					= 18;
	
	// class
	int VALERR_CLASS_INHERITANCE_NOT_ACYCLIC				= 19;
	
	// float type
	int VALERR_FLOAT_TYPE_MIN_VALUE_INVALID				= 20;
	int VALERR_FLOAT_TYPE_MAX_VALUE_INVALID				= 21;
	/**
	 * Float codes 20 to 24 match integer codes 25 to 29 in the same order, so a float code plus 5
	 * gives its integer counterpart, for example 22 to 27.
	 */
	int VALERR_FLOAT_TYPE_VALUE_LIMIT_OUT_OF_RANGE		= 22;
	int VALERR_FLOAT_TYPE_VALUE_RANGE_INCORRECT			= 23;
	int VALERR_FLOAT_TYPE_VALUE_RANGE_INVALID				= 24;
	
	// integer type
	int VALERR_INTEGER_TYPE_MIN_VALUE_INVALID				= 25;
	int VALERR_INTEGER_TYPE_MAX_VALUE_INVALID				= 26;
	int VALERR_INTEGER_TYPE_VALUE_LIMIT_OUT_OF_RANGE		= 27;
	int VALERR_INTEGER_TYPE_VALUE_RANGE_INCORRECT			= 28;
	int VALERR_INTEGER_TYPE_VALUE_RANGE_INVALID			= 29;
	
	// list type
	int VALERR_LIST_TYPE_ELEMENT_TYPE_NOT_DEFINED			= 30;
	/**
	 * List codes 30 to 33 match set codes 40 to 43 in the same order, so a list code plus 10 gives
	 * its set counterpart.
	 */
	int VALERR_LIST_TYPE_MAX_SIZE_INVALID					= 31;
	int VALERR_LIST_TYPE_MIN_SIZE_INVALID					= 32;
	int VALERR_LIST_TYPE_SIZE_RANGE_INVALID				= 33;
	
	// map type
	int VALERR_MAP_TYPE_KEY_TYPE_ILLEGAL					= 34;
	int VALERR_MAP_TYPE_KEY_TYPE_NOT_DEFINED				= 35;
	int VALERR_MAP_TYPE_VALUE_TYPE_ILLEGAL				= 36;
	int VALERR_MAP_TYPE_VALUE_TYPE_NOT_DEFINED			= 37;
	
	// named type reference
	int VALERR_NAMED_TYPE_REFERENCE_RESOLVED_TO_ILLEGAL_TYPE	= 38;
	int VALERR_NAMED_TYPE_REFERENCE_UNRESOLVED					= 39;
	
	// set type
	int VALERR_SET_TYPE_ELEMENT_TYPE_NOT_DEFINED		= 40;
	int VALERR_SET_TYPE_MAX_SIZE_INVALID				= 41;
	int VALERR_SET_TYPE_MIN_SIZE_INVALID				= 42;
	int VALERR_SET_TYPE_SIZE_RANGE_INVALID				= 43;
	
	// string type
	int VALERR_STRING_TYPE_FORMAT_INVALID_REGEX		= 44;
	int VALERR_STRING_TYPE_LENGTH_RANGE_INVALID			= 45;
	int VALERR_STRING_TYPE_MAX_LENGTH_INVALID			= 46;
	int VALERR_STRING_TYPE_MIN_LENGTH_INVALID			= 47;
	
	// typedef
	int VALERR_TYPEDEF_NOT_ACYCLIC				= 48;
	int VALERR_TYPEDEF_UNDEFINED 				= 49;
	
	// enumeration literal
	int VALERR_ENUMERATION_LITERAL_ILLEGAL		= 50;
	int VALERR_ENUMERATION_VALUE_INVALID		= 51;
	
	// constant
	int VALERR_CONSTANT_VALUE_UNDEFINED			= 52;
	
	// class
	int VALERR_SUPER_CLASS_REFERENCE_UNRESOLVED			= 53;
	/**
	 * Class codes are split: 19 covers inheritance cycles and 53 onward cover super and adopted
	 * class references.
	 */
	int VALERR_SUPER_CLASS_ILLEGAL						= 54;
	int VALERR_ADOPTED_CLASS_REFERENCE_UNRESOLVED		= 55;
	int VALERR_ADOPTED_CLASS_ILLEGAL					= 56;
	int VALERR_VALUE_EXPRESSION_INVALID					= 57;
	
	// further string type
	int VALERR_STRING_TYPE_MAX_LINES_INVALID			= 58;
	/**
	 * String type codes are split between 44 to 47 and these two.
	 */
	int VALERR_STRING_TYPE_MAX_COLUMNS_INVALID			= 59;
	
	// string selection type
	int VALERR_STRING_SELECTION_TYPE_FORMAT_INVALID_REGEX	= 60;
	/**
	 * These match string type codes 44 to 47 in the same order, an offset of 16.
	 */
	int VALERR_STRING_SELECTION_TYPE_LENGTH_RANGE_INVALID	= 61;
	int VALERR_STRING_SELECTION_TYPE_MAX_LENGTH_INVALID	= 62;
	int VALERR_STRING_SELECTION_TYPE_MIN_LENGTH_INVALID	= 63;
	
	// date format
	int VALERR_DATE_FORMAT_UNDEFINED				= 64;
	int VALERR_DATE_FORMAT_INVALID					= 65;
	
	// numeric type
	int VALERR_VALUE_INCREMENT_INVALID				= 66;
	
	// named model item reference
	int VALERR_NAMED_MODEL_ITEM_REFERENCE_UNRESOLVED						= 67;
	/**
	 * These pair with 38 and 39 in the opposite order: here the unresolved code comes first.
	 */
	int VALERR_NAMED_MODEL_ITEM_REFERENCE_RESOLVED_TO_ILLEGAL_MODEL_ITEM_TYPE	= 68;
	
	// value generator
	int VALERR_VALUE_GENERATOR_REFERENCE_UNRESOLVED						= 69;
}
