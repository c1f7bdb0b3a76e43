/*
 * A Swing panel lets the user choose, from the attributes of a target class, the attribute an
 * association points at, and shows the chosen attribute's full name. initOptions builds a sorted
 * set of "local (full)" labels from the class's attributes, filtered by two checkboxes of which at
 * most one is left checked by the action handler. updateOptions refills the combo box from that
 * set and keeps the current choice where a new label starts with it. The constructor runs init,
 * which builds the options before the widgets, then setProperties to select the start value, and
 * only then sets m_actions_enabled, so combo box events fired during setup or refills are ignored.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.RelationType;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValidationError;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

class AssociationTargetAttributePropertyPanel extends HighlightablePanel 
							      implements ActionListener, 
									 FocusListener,
									 KeyListener
{
    /**
     * Supplies the editable flag for the combo box and the service provider that receives runtime
     * exceptions from the listener callbacks.
     */
    DataTypeConfigurationDialog            m_dialog;
    
    private JLabel                         m_name_label;
    private JLabel                         m_full_name_label;
    private JComboBox                      m_name_combobox;
    /**
     * Kept so processKeyTypedEvent can tell keys typed into the combo box's editor from keys of
     * other sources.
     */
    private Component                      m_name_combobox_editor_component;
    private JCheckBox                      m_associations_only_checkbox;
    private JCheckBox                      m_associations_and_references_only_checkbox;
    private JTextField                     m_full_name;
    
    /**
     * Class whose attributes fill the option list; replaced by targetClassChanged and cleared by
     * detachFromAllModelItems.
     */
    private de.prineza.yas.db.im.Class m_effective_target_class;
    private Attribute                      m_target_attribute;
    /**
     * Raw name from construction, selected as is when no attribute with a local name is found for
     * it.
     */
    private String                         m_target_attribute_name;
    /**
     * The two filter flags start as associations only; processActionEvent clears the other flag
     * whenever one is checked, so both are never true after user input.
     */
    private boolean                        m_associations_only                = true;
    private boolean                        m_associations_and_references_only = false;
    /**
     * While false, processActionEvent returns at once, so programmatic changes to the combo box do
     * not rewrite the full name field.
     */
    private boolean                        m_actions_enabled                  = false;
    /**
     * Sorted labels of the form "local (full)"; an attribute with local name "a" and full name "b"
     * yields "a (b)".
     */
    private SortedSet<String>              m_options                          = null;
    
    
    /**
     * AssociationTargetAttribute property panels are used for attributes and relation types which are handled like 
     * associations means that the attribute references another attribute. Both attributes which have an association 
     * type of type 'association' or 'reference' are listed as choices so that the user can select the target attribute.
     */
    
    
    AssociationTargetAttributePropertyPanel( DataTypeConfigurationDialog    dialog, 
					     de.prineza.yas.db.im.Class target_class, 
					     String                         target_attribute_name )
    {
	m_dialog                   = dialog;
	m_effective_target_class   = target_class;
	m_target_attribute_name    = target_attribute_name;
	// The lookup runs only for a class and a non-empty name; otherwise m_target_attribute stays
	// null and setProperties falls back to the raw name.
	if ( m_effective_target_class != null &&
	     m_target_attribute_name  != null &&
	     ! m_target_attribute_name.isEmpty() )
	{
	    m_target_attribute = m_effective_target_class.getAttribute( target_attribute_name );
	}
	
	// init must run before setProperties because it creates the combo box and text field that
	// setProperties writes to.
	init();
	setProperties();
	m_actions_enabled = true;
    }
    
    
    /**
     * Selects the raw name by default, but replaces it with the "local (full)" label when the
     * attribute exists and has a local name, so the selection matches an entry built by
     * initOptions; for local name "a" and full name "b" the selection is "a (b)" and the full name
     * field shows "b".
     */
    private void setProperties()
    {
	String full_name = m_target_attribute == null ? "" : m_target_attribute.getFullName();
	StringBuilder name = null;
	if ( m_target_attribute_name != null && ! m_target_attribute_name.isEmpty() )
	{
	    name = new StringBuilder( m_target_attribute_name );
	}
	if ( m_target_attribute != null )
	{
	    String local_name = m_target_attribute.getLocalName();
	    if ( local_name != null && ! local_name.isEmpty() )
	    {
		name = new StringBuilder( local_name );
		name.append( " (" );
		name.append( m_target_attribute.getFullName() );
		name.append( ")" );
	    }
	}
	m_name_combobox.setSelectedItem( name == null ? null : name.toString() );
	m_full_name.setText( full_name == null ? "" : full_name );
    }
    
    
    private void setProperties( TypePropertyPanel default_ppanel )
    {
	String full_name = null;
	if ( full_name == null )
	{
	    m_name_combobox.setSelectedItem( null );
	    return;
	}
    }
    
    
    /**
     * Recreates the option set from scratch; with no target class it stays empty, which leaves the
     * combo box with no entries after a refill.
     */
    private void initOptions()
    {
	Set<String> names = new HashSet<>();
	int i = 0;
	if ( m_options == null )
	{ 
	    m_options = new TreeSet<>();
	}
	else
	{
	    m_options.clear();
	}
	if ( m_effective_target_class == null )
	{
	    return;
	}
	Iterable<Attribute> attr_set = m_effective_target_class.getAttributes();
	for ( Attribute attr : attr_set )
	{
	    int object_type = attr.getItemType();
	    if ( object_type != 49 ) 
	    { 
		continue;
	    }
	    DataType type = attr.getEffectiveType();
	    // An attribute with no effective type gets association type 0, so either filter drops it,
	    // while it is still listed when both checkboxes are off.
	    int association_type = 0;
	    if ( type != null )
	    {
		association_type = type.getItemType();
	    }
	    // 17: association, 16: reference
	    if ( m_associations_only )
	    {
		if ( association_type != 17 )
		{
		    System.out.println( "ERROR: AssociationTargetAttributePropertyPanel::initOptions() / attribute is not an association" );
		    continue;
		}
	    }
	    else if ( m_associations_and_references_only ) {						
		if ( association_type != 17 &&
		     association_type != 16 )
		{
		    System.out.println( "ERROR: AssociationTargetAttributePropertyPanel::initOptions() / attribute is neither an association nor a reference" );
		    continue;
		}
	    }
	    StringBuilder full_name_sb = new StringBuilder();
	    String name = attr.getLocalName();
	    // Attributes without a local name never appear; one with a local name but an empty full
	    // name is listed as "a ()".
	    if ( name != null && ! name.isEmpty() )
	    {
		full_name_sb.append( name );
		full_name_sb.append( " (" );
		name = attr.getFullName();
		if ( name != null && ! name.isEmpty() )
		{
		    full_name_sb.append( name );
		}
		full_name_sb.append( ")" );
		m_options.add( full_name_sb.toString() );
	    }
	}
    }
    
    
    private void updateOptions()
    {
	// Events stay disabled for the whole refill because removeAllItems, addItem and
	// setSelectedItem can fire action events on the combo box.
	m_actions_enabled = false;
	String target_name = (String) m_name_combobox.getSelectedItem();
	String selected_target_name;
	// A label taken from the list is cut back to its local part so it can be found in the rebuilt
	// list, e.g. "a (b)" becomes "a"; a typed name not in the list is kept whole.
	if ( target_name == null || m_options == null || ! m_options.contains( target_name ) )
	{
	    selected_target_name = target_name;
	}
	else
	{
	    int pos = target_name.indexOf( '(' );
	    if (  pos < 0 )
	    {
		selected_target_name = target_name;
	    }
	    else
	    {
		selected_target_name = target_name.substring( 0, pos ).trim();
	    }
	}
	initOptions();
	m_name_combobox.removeAllItems();
	Iterator<String> it = m_options.iterator();
	while( it.hasNext() ) 
	{
	    m_name_combobox.addItem( it.next() );
	}
	// The name is kept as a user-assigned name without a full name, unless a listed entry
	// matches it below.
	m_name_combobox.setSelectedItem( selected_target_name );
	m_full_name.setText( "" );
	if ( selected_target_name != null )
	{
	    // The trailing space makes "a" match "a (b)" but not "ab (c)", since every label has a
	    // space before its parenthesis.
	    String tmp = selected_target_name + " ";
	    it = m_options.iterator();
	    while( it.hasNext() ) 
	    {
		target_name = it.next();
		if ( target_name.startsWith( tmp ) )
		{
		    m_name_combobox.setSelectedItem( target_name );
		    // The last parentheses are used, so the text of the final "(...)" group becomes the
		    // full name.
		    int start = target_name.lastIndexOf( '(' );
		    int end   = target_name.lastIndexOf( ')' );
		    if ( start >= 0 && end >= 0 && start < end ) 
		    {
			m_full_name.setText( target_name.substring( start + 1, end ) );
		    }
		    // Only the first matching label in sorted order is selected.
		    break;
		}
	    }
	}
	m_actions_enabled = true;
    }
    

    /**
     * Rebuilds the options for the new class while keeping the local name of the current
     * selection, so it is reselected if the new class has an attribute with that local name.
     */
    public void targetClassChanged( de.prineza.yas.db.im.Class target_cls ) 
    {
	m_effective_target_class = target_cls;
	updateOptions();
    }
    
    
    /**
     * initOptions runs first because the combo box is created from m_options.
     */
    private void init() 
    {
	initOptions();
	GridBagLayout layout = new GridBagLayout();
	setLayout( layout );

	GridBagConstraints c = new GridBagConstraints();
	// GridBagConstraints.RELATIVE is -1, so the first gridy++ puts the first checkbox in row 0;
	// the rows then run 0 to 3, with labels in column 0 and inputs in column 1.
	c.gridx = GridBagConstraints.RELATIVE;
	c.gridy = GridBagConstraints.RELATIVE;
	
	m_associations_only_checkbox = new JCheckBox( "Show associations only" );
	m_associations_only_checkbox.setSelected( m_associations_only );
	m_associations_only_checkbox.addActionListener( this );
	// Column 1 places the checkboxes above the input column rather than the label column.
	c.gridx = 1;
	c.gridy++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 0.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_associations_only_checkbox, c );
	add( m_associations_only_checkbox );
	
	m_associations_and_references_only_checkbox = new JCheckBox( "Show associations and references only" );
	m_associations_and_references_only_checkbox.setSelected( m_associations_and_references_only );
	m_associations_and_references_only_checkbox.addActionListener( this );
	c.gridx = 1;
	c.gridy++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 0.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_associations_and_references_only_checkbox, c );
	add( m_associations_and_references_only_checkbox );
	
	m_name_label = new JLabel( "Name: " );
	c.gridx = 0;
	c.gridy++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 0.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_name_label, c );
	add( m_name_label );
	
	m_name_combobox = new JComboBox<>( new Vector( m_options ) );
	// In a read-only dialog the combo box is both disabled and not editable, so no name can be
	// typed or chosen.
	m_name_combobox.setEnabled( m_dialog.isEditable() );
	m_name_combobox.setEditable( m_dialog.isEditable() );
	m_name_combobox.addActionListener( this );
	m_name_combobox.addFocusListener( this );
	// The key listener sits on the editor component, not the combo box, because typed characters
	// are delivered to the editor.
	m_name_combobox_editor_component = m_name_combobox.getEditor().getEditorComponent();
	m_name_combobox_editor_component.addKeyListener( this );
	c.gridx++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 100.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_name_combobox, c );
	add( m_name_combobox );
	
	m_full_name_label = new JLabel( "Full name: " );
	c.gridx = 0;
	c.gridy++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 0.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_full_name_label, c );
	add( m_full_name_label );
	
	m_full_name = new JTextField( 40 );
	// The full name field is display only; it is always derived from the selection by
	// processActionEvent or updateOptions.
	m_full_name.setEnabled( false );
	m_full_name.setEditable( false );
	c.gridx++;
	c.gridwidth  = 1;
	c.gridheight = 1;
	c.weightx    = 100.0;
	c.weighty    = 0.0;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.fill       = GridBagConstraints.NONE;
	layout.setConstraints( m_full_name, c );
	add( m_full_name );
    }
    
    
    /**
     * Runtime exceptions are passed to the service provider together with the event rather than
     * left to propagate into the Swing event dispatch.
     */
    public void actionPerformed( ActionEvent e )
    {
	try
	{
	    processActionEvent( e );
	}
	catch ( RuntimeException ex )
	{
	    m_dialog.getMainServiceProvider().processUnhandledException( ex, e );
	}
    }

    
    private void processActionEvent( ActionEvent e ) 
    {
	if ( ! m_actions_enabled )
	{
	    return;
	}
	// A listed label fills the full name field with the text between its first '(' and ')', e.g.
	// "a (b)" gives "b"; an empty or typed name clears it, marking a user-assigned name.
	if ( e.getSource() == m_name_combobox )
	{
	    String target_name = ((String) m_name_combobox.getSelectedItem()).trim();
	    if ( target_name == null || target_name.isEmpty() )
	    {
		m_full_name.setText( "" );
	    }
	    else if ( m_options.contains( target_name ) )
	    {
		int start = target_name.indexOf( '(' );
		int end   = target_name.indexOf( ')' );
		if ( start >= 0 && end >= 0 && start < end ) 
		{
		    m_full_name.setText( target_name.substring( start + 1, end ) );
		}
	    }
	    else // User-assigned name
	    {
		m_full_name.setText( "" );
	    }
	}
	else if ( e.getSource() == m_associations_only_checkbox )
	{
	    m_associations_only = m_associations_only_checkbox.isSelected();
	    // Checking one box unchecks the other, so at most one filter is active; unchecking leaves
	    // both false, which lists every attribute that passes the item type check.
	    if ( m_associations_only )
	    {
		m_associations_and_references_only = false;
		m_actions_enabled = false;
		m_associations_and_references_only_checkbox.setSelected( false );
		m_actions_enabled = true;
	    }
	    // The list is rebuilt under the new filter, keeping the current local name where the new
	    // list still has it.
	    updateOptions();
	}
	else if ( e.getSource() == m_associations_and_references_only_checkbox )
	{
	    m_associations_and_references_only = m_associations_and_references_only_checkbox.isSelected();
	    if ( m_associations_and_references_only )
	    {
		m_associations_only = false;
		m_actions_enabled = false;
		m_associations_only_checkbox.setSelected( false );
		m_actions_enabled = true;
	    }
	    updateOptions();
	}
    }

    
    public void focusGained( FocusEvent e )
    {
    }

    
    public void focusLost( FocusEvent e )
    {
    }

    
    /**
     * Errors for items that are not a RelationType are ignored; a null error only resets the name
     * highlighting to its base level, chosen by whether the item is treated as new.
     */
    void highlightValidationError( ValidationError e, boolean include_unspecifiable_errors )
    {
	boolean new_property = true;
	if ( e != null ) 
	{
	    ModelItem object = e.getModelItem();
	    if ( ! ( object instanceof RelationType ) )
	    {
		return;
	    }
	    // Property id 4 is the one this panel maps to the name combo box, both here and in the
	    // switch below.
	    new_property = object.isPropertyChanged( (byte) 4 );
	}
	highlightProperty( new_property ? (byte) 2 : (byte) 0,
			   m_name_combobox, m_name_label );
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
		case 4:
		{
		    highlightProperty( new_property ? (byte) 3 : (byte) 1,
				       m_name_combobox, m_name_label, include_unspecifiable_errors );
		    break;
		}
	    }
	    // Only the first property id in the error is highlighted with the caller's
	    // include_unspecifiable_errors value; later ids get false.
	    include_unspecifiable_errors = false;
	}
    }
    
    
    /**
     * Drops the model references only; the widgets keep the values they show.
     */
    void detachFromAllModelItems()
    {
	m_effective_target_class = null;
	m_target_attribute       = null;
    }
    
    
    /**
     * Returns the target attribute name: the unqualified form of the full name shown in m_full_name if there is
     * one, otherwise the name selected or entered in the combo box.
     */

    public String getTargetAttributeName() 
    {
	String name = m_full_name.getText();
	if ( name == null || name.isEmpty() )
	{
	    name = (String) m_name_combobox.getSelectedItem();
	}
	else
	{
	    name = UtilityFunctions.getUnqualifiedName( name );
	}
	return name;
    }
    
    
    public void keyPressed( KeyEvent e ) 
    {
	
    }
    
    
    public void keyReleased( KeyEvent e ) 
    {
	
    }
    
    
    /**
     * Routes runtime exceptions to the service provider, as actionPerformed does.
     */
    public void keyTyped( KeyEvent e ) 
    {
	try
	{
	    processKeyTypedEvent( e );
	}
	catch ( RuntimeException ex )
	{
	    m_dialog.getMainServiceProvider().processUnhandledException( ex, e );
	}
    }

    
    private void processKeyTypedEvent( KeyEvent e ) 
    {
	if ( e.getSource() == m_name_combobox_editor_component )
	{
	    // Space and parentheses are the separators that updateOptions and processActionEvent use
	    // to split a label into local and full name, and they are among the characters passed to
	    // ItemViewPanel.blockIllegalQualifiedNameCharacter.
	    char[] illegal_chars = new char[] {
		':',
		' ',
		'(',
		')',
		'"'
	    };
	    ItemViewPanel.blockIllegalQualifiedNameCharacter( e, illegal_chars );
	}
    }

}
