/*
 * A property panel edits a boolean data type whose only setting is a nullable checkbox, and shows
 * a validation state icon beside it. It is filled either from an existing BooleanType or, with no
 * type, from another panel that implements NullablePropertyPanel. constructDataType writes the
 * checkbox state back into the existing type or creates a new BooleanType under the given parent.
 * Validation errors reported for this type highlight the checkbox.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.BooleanType;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

class BooleanTypePropertyPanel extends TypePropertyPanel 
			       implements NullablePropertyPanel
{
    private JLabel                     m_validation_state_label;
    private JCheckBox                  m_nullable;
    
    /**
     * Null when the panel was built from a default panel or after detachFromAllModelItems; then
     * isDisplayed is false and constructDataType creates a new type.
     */
    private BooleanType                m_type;
    private DataTypeConfigurationDialog           m_dialog;

    private ValidationStateIconProvider m_validation_state_icon_provider;
    
    
    BooleanTypePropertyPanel( DataTypeConfigurationDialog dialog, BooleanType bool_type )
    {
	super( dialog.getMainServiceProvider() );
	m_dialog            = dialog;
	m_type              = bool_type;
	m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
	// init must come before setProperties because it creates the checkbox and the icon label that
	// are written to next.
	init();
	setProperties();
	m_validation_state_label.setIcon( m_validation_state_icon_provider.getValidationStateIcon( m_type.getValidationState() ) );
    }

    
    BooleanTypePropertyPanel( DataTypeConfigurationDialog dialog, TypePropertyPanel default_ppanel )
    {
	super( dialog.getMainServiceProvider() );
	m_dialog       = dialog;
	m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
	init();
	setProperties( default_ppanel );
	// With no type, validation state 0 is passed to the icon provider.
	m_validation_state_label.setIcon( m_validation_state_icon_provider.getValidationStateIcon( m_type == null ? (byte) 0 :
											  m_type.getValidationState() ) );
    }

    
    private void setProperties()
    {
	if ( m_type == null )
	{
	    return;
	}
	m_nullable.setSelected( m_type.isNullable() );
    }

    
    private void setProperties( TypePropertyPanel default_ppanel )
    {
	if ( default_ppanel == null )
	{
	    return;
	}
	// A default panel of any other kind leaves the checkbox unchecked, as created in init.
	if ( default_ppanel instanceof NullablePropertyPanel )
	{
	    m_nullable.setSelected( ((NullablePropertyPanel) default_ppanel).isNullable() );
	}
    }
    
    
    private void init() 
    {
	GridBagLayout layout = new GridBagLayout();
	setLayout( layout );

	GridBagConstraints c = new GridBagConstraints();
	c.gridx = GridBagConstraints.RELATIVE;
	c.gridy = GridBagConstraints.RELATIVE;
	
	m_validation_state_label = new JLabel();
	// The icon label exists in every case but is visible only when the provider enables status
	// icons.
	m_validation_state_label.setVisible( m_validation_state_icon_provider.isValidationStatusIconEnabled() );
	c.gridx = 1;
	c.gridy++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 0.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.EAST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_validation_state_label, c );
	add( m_validation_state_label );
	
	m_nullable = new JCheckBox( "nullable", false );
	m_nullable.setEnabled( m_dialog.isEditable() );
	// gridy is not incremented, so the checkbox shares row 0 with the icon label, sitting in
	// column 0 to its left.
	c.gridx = 0;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 0.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHEAST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_nullable, c );
	add( m_nullable );
    }
    
    
    boolean isDisplayed( ModelItem target_object )
    {
	if ( m_type == null )
	{
	    return false;
	}
	// Identity comparison: the panel shows only this exact type object, not an equal one.
	return m_type == target_object;
    }
    
    
    void highlightValidationError( ValidationError e, boolean include_unspecifiable_errors )
    {
	// Without a type every property is treated as new when choosing the highlight level.
	boolean new_property = m_type == null ? true : false;
	if ( e != null ) 
	{
	    if ( m_type == null )
	    {
		return;
	    }
	    ModelItem object = e.getModelItem();
	    if ( m_type != object ) 
	    {
		return;
	    }
	    // Property id 1 is the one this panel maps to the nullable checkbox, both here and in the
	    // switch below.
	    new_property = m_type.isPropertyChanged( (byte) 1 ) ? true : false;
	}
	highlightProperty( new_property ? (byte) 2 : (byte) 0, m_nullable );
	if ( e == null )
	{
	    return;
	}
	Iterable<Byte> property_ids = e.getPropertyIDs();
	if ( property_ids == null )
	{
	    return;
	}
	Iterator<Byte> pid_it = property_ids.iterator();
	while ( pid_it.hasNext() )
	{
	    byte code = pid_it.next();
	    switch ( code )
	    {
		case 1:
		{
		    highlightProperty( new_property ? (byte) 3 : (byte) 1, m_nullable, include_unspecifiable_errors );
		    break;
		}
	    }
	    // Only the first property id gets the caller's include_unspecifiable_errors value; later
	    // ids get false.
	    include_unspecifiable_errors = false;
	}
    }

    
    public boolean isNullable()
    {
	return m_nullable.isSelected();
    }
    
    
    int getItemType()
    {
	return 1;
    }
    
    
    void detachFromAllModelItems()
    {
	m_type = null;
    }
    
    
    /**
     * An existing type is changed in place and returned, so callers holding it see the new
     * nullable flag; only a panel without a type creates a new object.
     */
    DataType constructDataType( ModelItem parent_object )
    {
	boolean nullable = m_nullable.isSelected();
	if ( m_type != null ) 
	{
	    m_type.setNullable( nullable );
	    return m_type;
	}
	return new BooleanType( parent_object, nullable );
    }
}
