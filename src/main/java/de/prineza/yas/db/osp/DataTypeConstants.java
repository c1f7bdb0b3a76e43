/*
 * Integer type codes: 0 for undefined, 1 to 7 for atomic values, 16 to 19 for reference kinds, 33
 * to 38 for collections and 127 for a model item reference; numbers between the groups are not
 * assigned here.
 */
package de.prineza.yas.db.osp;

public interface DataTypeConstants
{
	public static final int UNDEFINED   =  0;

	public static final int BOOLEAN     =  1;
	public static final int CHARACTER   =  2;
	public static final int ENUMERATION =  3;
	public static final int FLOAT       =  4;
	public static final int INTEGER     =  5;
	public static final int STRING      =  6;
	public static final int STRING_SELECTION    =  7;
	
	public static final int REFERENCE   = 16;
	public static final int ASSOCIATION = 17;
	public static final int AGGREGATION = 18;
	public static final int COMPOSITION = 19;
	
	public static final int ARRAY    = 33;
	public static final int LIST     = 36;
	public static final int SET      = 37;
	public static final int MAP      = 38;
	
	public static final int MODEL_ITEM_REFERENCE = 127;
}
