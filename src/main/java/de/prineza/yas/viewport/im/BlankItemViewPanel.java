/*
 * An item view panel with no content: getModelItem returns null, syncBackChanges reports true, and
 * every other callback does nothing.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;

import java.awt.event.ActionEvent;

class BlankItemViewPanel extends ItemViewPanel 
{ 
    BlankItemViewPanel( ) 
    {
	super( null );
	init();
    }

    
    private void init()
    {
	
    }
    
    
    @Override
    void updatePanel()
    {
	
    }
    
    
    ModelItem getModelItem()
    {
	return null;
    }
    
    
    void setModelItem( ModelItem object )
    {
	
    }
    
    
    void setEditable( boolean flag )
    {
	
    }
    

    void setFocus( int tab_index )
    {
	
    }
    
    
    /**
     * Returning true lets callers proceed as if the empty panel had nothing to write back.
     */
    boolean syncBackChanges()
    {
	return true;
    }
    
    
    void highlightValidationError( ValidationError e ) 
    {	
	
    }
    
    
    public void processActionEvent( ActionEvent e )
    {
	
    }
}
