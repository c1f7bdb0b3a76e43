/*
 * Contract for data types: type code, nullability, rehashing need, value checks and building a
 * value to assign to an instance.
 */
package de.prineza.yas.db.osp;

public interface DataType extends DataTypeConstants
{
	public int getType();
	public boolean requiresRehashing();
	
	public boolean isNullable();
	public boolean isValueWellformed( Value value );
	public boolean isValueValid( Value new_value );
	
	public Value createAssignableValue( Instance instance, Value new_value, boolean fail_on_error );
}
