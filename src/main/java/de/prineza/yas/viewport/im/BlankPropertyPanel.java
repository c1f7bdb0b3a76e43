/*
 * A type property panel that stands for no data type: isDisplayed is always false, getItemType
 * returns -1, constructDataType returns null, and validation errors and detach calls are ignored.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;

class BlankPropertyPanel extends TypePropertyPanel 
{
    BlankPropertyPanel( ) 
    {
	super( null );
    }

    boolean isDisplayed( ModelItem target_object )
    {
	return false;
    }

    
    void highlightValidationError( ValidationError e, boolean include_unspecifiable_errors ) 
    {
	
    }

    
    int getItemType()
    {
	return -1;
    }

    
    void detachFromAllModelItems()
    {
	
    }

    
    DataType constructDataType( ModelItem parent_object )
    {
	return null;
    }
}
