package de.prineza.yas.db.osp.testdatagen;

/**
 * Token codes are all negative so that they can never collide with a character value returned as a
 * non-negative int.
 */
interface RegularExpressionTokenizerConstants
{
	/**
	 * Marks the end of input; parse loops stop on this value.
	 */
	public static final int TT_EOF = -1; 
	
	public static final int TT_CHARACTER_CLASS_BEGIN = -2; // TODO: Rethink this!
	public static final int TT_CHARACTER_CLASS_BEGIN_NEGATED = -3; // TODO: Rethink this!
	public static final int TT_CHARACTER_CLASS_END = (-4); // TODO: Rethink this!
	public static final int TT_BRACKET_BEGIN = (-5);
	public static final int TT_BRACKET_END = (-6);
	public static final int TT_BRACE_BEGIN = (-7);
	public static final int TT_BRACE_BEGIN_NON_REFERABLE = (-8); // TODO: Rethink this!
	public static final int TT_BRACE_END = (-9);
	public static final int TT_CARDINALITY = (-10); // TODO: Rethink this!
	public static final int TT_ANY_CHARACTER = (-11); // TODO: Rethink this!
	public static final int TT_BOUNDARY_MATCH = (-12); // TODO: Rethink this!
	public static final int TT_QUOTING_BEGIN = (-13); // TODO: Rethink this!
	public static final int TT_QUOTING_END = (-14); // TODO: Rethink this!

	/**
	 * Codes must stay distinct from each other and from TT_EOF.
	 */
	public static final int TT_PREDEFINED_CHARACTER_CLASS = (-15); // TODO: Rethink this!
	public static final int TT_POSIX_CHARACTER_CLASS = (-16); // TODO: Rethink this!
	
	
}
