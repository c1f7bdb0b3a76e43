package de.prineza.yas.db.im;

/**
 * Operation and pseudo operator codes are bytes, so every value must stay within 0 to 127.
 */
public interface ValueExpressionConstants {
	// data types, as compared with the runtime type codes
	public static final int
		DATA_TYPE_BOOLEAN				= 1,
		DATA_TYPE_CHARACTER				= 2,
		DATA_TYPE_ENUMERATION			= 3,
		DATA_TYPE_FLOAT					= 4,
		DATA_TYPE_INTEGER				= 5,
		DATA_TYPE_STRING				= 6;

	// operation types
	public static final byte
		OP_TYPE_UNDEFINED				= 0,	// undefined operation
		OP_TYPE_TYPE_CAST				= 1,	// unary operator
		OP_TYPE_FUNCTION_CALL			= 3,	// variadic operator
		OP_TYPE_ELEMENT_LIST			= 4,	// bivariate operator
		OP_TYPE_STATEMENT_LIST			= 5,	// bivariate operator
		OP_TYPE_ADDITION				= 6,	// bivariate operator (+=; 3 = 1 + 2)
		OP_TYPE_SUBTRACTION				= 7,	// bivariate operator (-=; 1 = 3 - 2)
		OP_TYPE_MULTIPLICATION			= 8,	// bivariate operator (*=; 3 = 1 * 2)
		OP_TYPE_DIVISION				= 9,	// bivariate operator (/=; 2 = 6 / 3)
		OP_TYPE_MODULO					= 10,	// bivariate operator (%=; 2 = 6 % 4)
		OP_TYPE_STRING_CONCATENATION	= 11,	// bivariate operator (+=)
		OP_TYPE_LESS					= 12,	// bivariate operator
		OP_TYPE_LESS_OR_EQUAL			= 13,	// bivariate operator
		OP_TYPE_EQUAL					= 14,	// bivariate operator
		OP_TYPE_NOT_EQUAL				= 15,	// bivariate operator
		OP_TYPE_GREATER_OR_EQUAL		= 16,	// bivariate operator
		OP_TYPE_GREATER					= 17,	// bivariate operator
		OP_TYPE_BIT_SHIFT_LEFT			= 18,	// bivariate operator (<<=)
		OP_TYPE_BIT_SHIFT_RIGHT			= 19,	// bivariate operator (>>=)
		OP_TYPE_LOGICAL_AND				= 20,	// bivariate operator
		OP_TYPE_LOGICAL_OR				= 21,	// bivariate operator
		OP_TYPE_LOGICAL_NOT				= 22,	// unary operator
		OP_TYPE_LOGICAL_XOR				= 23,	// bivariate operator
		OP_TYPE_BITWISE_AND				= 24,	// bivariate operator (&=)
		OP_TYPE_BITWISE_OR				= 25,	// bivariate operator (|=)
		OP_TYPE_BITWISE_NOT				= 26,	// unary operator
		OP_TYPE_BITWISE_XOR				= 27,	// bivariate operator (^=)
		OP_TYPE_ARRAY_ELEMENT_ACCESS	= 28,
		OP_TYPE_STRUCTURE_ELEMENT_ACCESS= 29,
		OP_TYPE_LINK_ATTRIBUTE_ACCESS	= 30,
		OP_TYPE_CONDITIONAL_EXPRESSION	= 31,
		OP_TYPE_DEFAULT_EXPRESSION		= 32,	// bivariate operator				
		OP_TYPE_IDENTIFIER				= 33,	// identifier
		OP_TYPE_VARIABLE				= 34,	// variable
		OP_TYPE_ATTRIBUTE				= 35,	// attribute
		OP_TYPE_VALUE					= 36,	// builtin typed value
		OP_TYPE_POSITIVE_SIGN			= 37,   // e.g. +1
		OP_TYPE_NEGATIVE_SIGN			= 38,   // e.g. -1
		OP_TYPE_BRACKETS				= 39,
		OP_TYPE_UNARY_DOUBLE_COLON		= 40,	// e.g. ::Enumeration1::ELEMENT_ONE
		OP_TYPE_BINARY_DOUBLE_COLON		= 41,	// bivariate operator ( package::enumeration1::ELEMENT_ONE)
		MAX_OP_TYPE						= OP_TYPE_BINARY_DOUBLE_COLON;
	
	// pseudo operators
	static final byte 
		PSEUDO_OP_TYPE_PLUS					= 42,
		PSEUDO_OP_TYPE_MINUS				= 43,
		PSEUDO_OP_TYPE_XOR					= 44,
		PSEUDO_OP_TYPE_QUESTIONMARK			= 45,
		PSEUDO_OP_TYPE_COLON				= 46,
		PSEUDO_OP_TYPE_COMMA				= 47,
		PSEUDO_OP_TYPE_LEFT_ANGLE_BRACKET	= 48,
		PSEUDO_OP_TYPE_RIGHT_ANGLE_BRACKET	= 49,
		PSEUDO_OP_TYPE_DOUBLE_COLON			= 50,
		MAX_PSEUDO_OP_TYPE					= PSEUDO_OP_TYPE_DOUBLE_COLON;
}
