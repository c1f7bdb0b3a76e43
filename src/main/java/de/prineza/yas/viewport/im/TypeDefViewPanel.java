/*
 * Shows one TypeDef in a Swing form and writes the user's edits back to it. init builds a
 * GridBagLayout of labelled fields once. setModelItem, setTypeDef, setEditable and the handlers
 * that change the model all end in updatePanel, which copies the item's values into the fields,
 * sets which fields can be edited and recomputes highlighting. Text edits are committed when a
 * field loses focus, or when syncBackChanges fakes that loss for the field last focused, while
 * status changes and type dialog results are committed from action events. A stored validation
 * error is merged with changed-property marks by highlightProperties on every refresh.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

///////////////////////////////////////////////////////////////////////////////

class TypeDefViewPanel extends ItemViewPanel
  implements FocusListener, MouseListener {

  /**
   * Queried in init for whether the validation status icon is visible, and passed on to the type
   * configuration dialog.
   */
  private ModelEditorComponent  m_model_editor_component;
  /**
   * Item being shown; null is allowed, and it makes updatePanel show empty read-only fields and
   * makes the event handlers ignore input.
   */
  private TypeDef               m_typedef                  = null;
  /**
   * Last error given to highlightValidationError; nothing in this class resets it, so every later
   * updatePanel re-applies it, even after a different item is set.
   */
  private ValidationError       m_current_validation_error = null;
  /**
   * Requested edit mode; fields become editable only when this is true and an item is set.
   */
  private boolean               m_editable                 = false;  
  private JLabel                m_validation_state_label,
                                m_local_name_label,
                                m_type_expression_label,
                                m_cm_status_label,
                                m_available_since_version_label,
                                m_deprecated_since_version_label,
                                m_documentation_label;
  private JTextField            m_local_name,
                                m_full_name,
                                m_available_since_version,
                                m_deprecated_since_version;
  private JTextArea             m_type_expression, 
                                m_documentation;
  private JComboBox             m_cm_status_combobox;
  /**
   * Recreated each time the type expression popup opens, so processActionEvent compares against
   * the item of the latest menu.
   */
  private JMenuItem             m_menu_item_show_type_selection_dialog;
  /**
   * Field that most recently gained focus and has not lost it yet; syncBackChanges uses it to
   * commit an edit still in progress.
   */
  private Component             m_component_with_focus;
      
  //-------------------------------------------------------------------------
  
  TypeDefViewPanel( MainServiceProvider service_provider, 
                    ModelEditorComponent model_editor_component ) {
      
    super( service_provider );      
    
    // Must be assigned before init runs, because init reads the validation icon setting from it.
    m_model_editor_component = model_editor_component;
    
    init();
    
  }
  
  //-------------------------------------------------------------------------

  private void init() {
      
    GridBagLayout gridbag = new GridBagLayout();
    
    setLayout( gridbag );
    
    GridBagConstraints c = new GridBagConstraints();
    
    // Starting at -1 lets each row's gridy++ yield rows 0 to 7: status icon and category on row 0,
    // then local name, full name, type expression, status, available since, deprecated since and
    // documentation.
    c.gridx = -1;
    c.gridy = -1;
    
    m_validation_state_label = new JLabel();
    
    // Visibility is read only here, at construction; updatePanel only changes the icon, never the
    // visibility.
    m_validation_state_label.setVisible( m_model_editor_component.isValidationStatusIconEnabled() );
    
    // Column 3 holds only this icon, right-aligned on row 0, beside the value fields that span
    // columns 1 and 2.
    c.gridx = 3;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.EAST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_validation_state_label, c );
    add( m_validation_state_label );
    
    JLabel label = new JLabel( "Category: " );
    
    c.gridx = 0;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( label, c );
    add( label );    
    
    // Constant category text; it is never updated or made editable afterwards.
    JTextField category = createTextField( "TypeDef" );
    
    category.setEditable( false );
    c.gridx = 1;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( category, c );
    add( category );

    m_local_name_label = new JLabel( "Local name: " );
    
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_local_name_label, c );
    add( m_local_name_label );
    
    // Starts read-only because updatePanel decides editability; the focus and key listeners let
    // typed names be filtered and committed on focus loss.
    m_local_name = createTextField( 20 );
    m_local_name.setEditable( false );
    m_local_name.addFocusListener( this );
    m_local_name.addKeyListener( this );
    
    c.gridx = 1;
    c.gridwidth  = 2;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    // Vertical fill only, so the name field keeps its 20-column width while matching the row
    // height.
    c.fill    = GridBagConstraints.VERTICAL;      
    gridbag.setConstraints( m_local_name, c );
    add( m_local_name );
    
    label = new JLabel( "Full name: " );
    
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( label, c );
    add( label );
      
    // Display only: it gets no listeners, and updatePanel never makes it editable, so it stays
    // read-only in every mode.
    m_full_name = createTextField( 40 );
    m_full_name.setEditable( false );
    c.gridx = 1;
    c.gridwidth  = 2;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.HORIZONTAL;      
    gridbag.setConstraints( m_full_name, c );
    add( m_full_name );

    m_type_expression_label = new JLabel( "Type expr.: " );
    
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_type_expression_label, c );
    add( m_type_expression_label );    
      
    // Unlike documentation it is not wrapped in a scroll pane; the mouse listener serves its popup
    // menu.
    m_type_expression = new JTextArea();
    m_type_expression.setEditable( false );
    m_type_expression.addFocusListener( this );
    m_type_expression.addKeyListener( this );
    m_type_expression.addMouseListener( this );
    c.gridx = 1;
    c.gridwidth  = 2;
    c.gridheight = 1;
    // Weights of 100 here and on the documentation pane give these two areas all the spare space,
    // split evenly between them in height.
    c.weightx = 100;
    c.weighty = 100;      
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.BOTH;      
    gridbag.setConstraints( m_type_expression, c );
    add( m_type_expression );
    
    m_cm_status_label = new JLabel( "Status: " );
    
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_cm_status_label, c );
    add( m_cm_status_label );
      
    // updatePanel selects by the string cmStatusToString returns, so those strings must match
    // these item names; in a non-editable combo box, an item that is not in the list does not
    // change the selection.
    m_cm_status_combobox = new JComboBox<>( s_cm_status_names );

    m_cm_status_combobox.setEditable( false );
    // Disabled as well, because setEditable(false) on a combo box only turns off typing;
    // updatePanel enables it in edit mode.
    m_cm_status_combobox.setEnabled( false );
    m_cm_status_combobox.addActionListener( this );
    c.gridx = 1;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.WEST;
    c.fill    = GridBagConstraints.VERTICAL;      
    gridbag.setConstraints( m_cm_status_combobox, c );
    add( m_cm_status_combobox );

    m_available_since_version_label = new JLabel( "Available since: " );
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_available_since_version_label, c );
    add( m_available_since_version_label );

    m_available_since_version = createTextField( 20 );
    m_available_since_version.setEditable( false );
    m_available_since_version.addFocusListener( this );
    m_available_since_version.addKeyListener( this );
    c.gridx = 1;
    c.gridwidth  = 1;
    c.gridheight = 1;
    // The two version fields get the same horizontal weight and span one column, so on their rows
    // column 2 stays empty.
    c.weightx = 50;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.HORIZONTAL;      
    gridbag.setConstraints( m_available_since_version, c );
    add( m_available_since_version );
    
    m_deprecated_since_version_label = new JLabel( "Deprecated since: " );
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_deprecated_since_version_label, c );
    add( m_deprecated_since_version_label );
    
    m_deprecated_since_version = createTextField( 20 );
    m_deprecated_since_version.setEditable( false );
    m_deprecated_since_version.addKeyListener( this );
    m_deprecated_since_version.addFocusListener( this );
    c.gridx = 1;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 50;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.HORIZONTAL;      
    gridbag.setConstraints( m_deprecated_since_version, c );
    add( m_deprecated_since_version );

    m_documentation_label = new JLabel( "Documentation: " );
    
    c.gridx = 0;
    c.gridy++;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.NONE;      
    gridbag.setConstraints( m_documentation_label, c );
    add( m_documentation_label );    
      
    m_documentation = new JTextArea();
    m_documentation.setEditable( false );
    m_documentation.addFocusListener( this );
    m_documentation.addKeyListener( this );
    c.gridx = 1;
    c.gridwidth  = 2;
    c.gridheight = 1;
    c.weightx = 100;
    c.weighty = 100;      
    c.anchor  = GridBagConstraints.NORTHWEST;
    c.fill    = GridBagConstraints.BOTH;      
    // The layout places the scroll pane, not the text area, so long documentation scrolls inside
    // it.
    JScrollPane scroll_pane = new JScrollPane( m_documentation );
    gridbag.setConstraints( scroll_pane, c );
    add( scroll_pane );    
    
  }

  //-------------------------------------------------------------------------
  
  @Override ModelItem getModelItem() {
  
    // May be null when no item has been set.
    return m_typedef;
    
  }
  
  //-------------------------------------------------------------------------
  
  @Override void setModelItem( ModelItem item ) {
  
    // Anything that is not a TypeDef throws ClassCastException before the panel changes; null
    // passes the cast and clears the form.
    m_typedef = (TypeDef) item;
    
    updatePanel();
  
  }
  
  //-------------------------------------------------------------------------

  void setTypeDef( TypeDef typedef ) {
      
    // Same refresh as setModelItem, for callers that already hold a TypeDef.
    m_typedef = typedef;
    
    updatePanel();
    
  }
  
  //-------------------------------------------------------------------------
  
  @Override void updatePanel() {
      
    // Actions are switched off while fields are filled by code and restored in the finally block
    // only if they were on, so a call made while actions are already off leaves them off.
    boolean actions_enabled  = actionsEnabled();
    
    if( actions_enabled ) {
      
      enableActions( false );
      
    }
    
    try {
        
      //--- initialize parameters
    
      byte    validation_state                      = 0;
      // Nulls and zeros stand for a missing item; the setText calls below turn each null into an
      // empty string.
      String  local_name                            = null,
              full_name                             = null,
              type_expression                       = null,
              available_since_version               = null,
              deprecated_since_version              = null,
              documentation                         = null;
      byte    cm_status                             = 0;
      boolean deprecated                            = false;      
      // Local copy, so a null item can force read-only without changing the stored mode.
      boolean editable                              = m_editable;
      
      //--- set parameters
      
      if( m_typedef == null ) {
        
        editable            = false;
        
      }
      else {      

        validation_state = m_typedef.getValidationState();

        m_typedef.getItemType();
        local_name            = m_typedef.getLocalName();
        full_name             = m_typedef.getFullName();
        type_expression       = m_typedef.getReferredTypeExpression();
        cm_status             = m_typedef.getCMStatus();
        deprecated            = m_typedef.isDeprecated();
        available_since_version = m_typedef.getAvailableSinceVersion();
        deprecated_since_version = m_typedef.getDeprecatedSinceVersion();
        documentation         = m_typedef.getDocumentation();

      }

      //--- update panel
      
      m_validation_state_label.setIcon( getValidationStateIcon( validation_state ) );

      m_local_name.setText( local_name == null ? "" : local_name);
      m_full_name.setText( full_name == null ? "" : full_name);
      m_type_expression.setText( type_expression == null ? "" : type_expression);
      // With no item cm_status stays 0, so the string cmStatusToString gives for 0 is selected.
      m_cm_status_combobox.setSelectedItem( UtilityFunctions.cmStatusToString( cm_status ) );
      m_available_since_version.setText( available_since_version == null ? "" : available_since_version );
      
      // The deprecated-since text is shown only for deprecated items; otherwise the field is
      // blanked even if the model holds a value.
      if( deprecated ) {
        
        m_deprecated_since_version.setText( deprecated_since_version == null ? "" : deprecated_since_version );

      }
      else {
        
        m_deprecated_since_version.setText( "" );
        
      }

      m_documentation.setText( documentation == null ? "" : documentation );
      
      //---- update edit fields

      m_local_name.setEditable( editable );
      m_type_expression.setEditable( editable );
      m_cm_status_combobox.setEnabled( editable );
      // Editability of this field follows the panel's edit mode and the deprecated flag, so it
      // stays read-only while the panel is read-only or the item is not deprecated.
      m_deprecated_since_version.setEditable( editable && deprecated );
      m_available_since_version.setEditable( editable );
      m_documentation.setEditable( editable );
      
      //---- highlight properties
      
      highlightProperties( false );
      
    }
    finally {    

      // Runs even if a getter or setter above threw, so actions are not left off.
      if( actions_enabled ) {

        enableActions( true );

      }      
      
    }
    
  }
  
  //-------------------------------------------------------------------------

  @Override void setEditable( boolean editable ) {
    
    // Returning early skips a needless refresh when the mode does not change.
    if( m_editable == editable ) {
      
      return;
      
    }
    
    m_editable = editable;
    
    updatePanel();
        
  }

  //-------------------------------------------------------------------------
  
  // component index: 1 local name, 2 documentation, 3 cm status, 4 available since
  //                  5 deprecated since, 6 type expression
  
  @Override void setFocus( int component_index ) {
    
    // An index outside 1 to 6 leaves this null, and the call then does nothing.
    Component component = null;

    switch( component_index ) {

      case 1:

        component = m_local_name;
        break;

      case 2:

        component = m_documentation;
        break;

      case 3:

        component = m_cm_status_combobox;
        break;

      case 4:

        component = m_available_since_version;
        break;

      case 5:

        component = m_deprecated_since_version;
        break;

      case 6:

        component = m_type_expression;
        break;

    }

    if( component != null ) {

      // Focus is requested only within the active window; a successful gain is then recorded by
      // processFocusGainedEvent.
      component.requestFocusInWindow();

    }
    
  }
  
  //-------------------------------------------------------------------------
  
  @Override boolean syncBackChanges() {
    
    // No tracked field means no pending text edit to commit.
    if( m_component_with_focus == null ) {
      
      return true;
      
    }   
    
    // The combo box is not in this chain because its changes are committed at once from
    // processActionEvent; each synthetic event runs the same commit path as a real focus loss and
    // also clears the tracking field.
    if( m_component_with_focus == m_local_name ) {
      
      processFocusLostEvent( new FocusEvent( m_local_name, FocusEvent.FOCUS_LOST ) );
      
    }
    else if( m_component_with_focus == m_type_expression ) {
      
      processFocusLostEvent( new FocusEvent( m_type_expression, FocusEvent.FOCUS_LOST ) );
      
    }
    else if( m_component_with_focus == m_available_since_version ) {
      
      processFocusLostEvent( new FocusEvent( m_available_since_version, FocusEvent.FOCUS_LOST ) );
      
    }
    else if( m_component_with_focus == m_deprecated_since_version ) {
      
      processFocusLostEvent( new FocusEvent( m_deprecated_since_version, FocusEvent.FOCUS_LOST ) );
      
    }
    else if( m_component_with_focus == m_documentation ) {
      
      processFocusLostEvent( new FocusEvent( m_documentation, FocusEvent.FOCUS_LOST ) );
      
    }
    
    // Reports success in every case, including when a commit was ignored or an exception was
    // printed.
    return true;
    
  }  
  
  //-------------------------------------------------------------------------
  
  @Override void highlightValidationError( ValidationError validation_error ) {
  
    // The error is kept so later refreshes re-apply it; passing true lets the first of its
    // properties get the extra flag.
    m_current_validation_error = validation_error;
    
    highlightProperties( true );
    
  }
  
  //-------------------------------------------------------------------------
  
  private void highlightProperties( boolean highlighted ) {
      
    // With no item nothing is recomputed, and the fields keep their previous highlighting.
    if( m_typedef == null ) {
      
      return;
      
    }
    
    Iterable properties = null;
    
    //--- highlight properties set in validation error
    
    if( m_current_validation_error != null ) {
      
      // For an error on another item, its owner chain is walked to find the element right after
      // this typedef; if that element is the referred type, only property 6 is highlighted.
      // Example: a chain [typedef, referredType, ...] finds referredType and gives the set {6}.
      ModelItem model_item_with_error = m_current_validation_error.getModelItem();
      Iterator iterator;
      
      if( model_item_with_error != m_typedef ) { // check if error occurred in sub model item

        ModelItem                      highlight_property_subtree_of = null;
      
        for( iterator = model_item_with_error.getLogicalItemOwnerChain().iterator(); iterator.hasNext(); ) {

          ModelItem check_model_item = (ModelItem) iterator.next();

          if( check_model_item == m_typedef ) {

            if( iterator.hasNext() ) {
              
              highlight_property_subtree_of = (ModelItem) iterator.next();
              
            }
           
            // Stops at the first match; if the typedef is last in the chain nothing follows it,
            // and the subtree item stays null.
            break;
            
          }
          
        }
        
        if( highlight_property_subtree_of == m_typedef.getReferredType() ) {
          
          HashSet<Byte> propids = new HashSet<>();
          
          propids.add( (byte) 6 );
          
          properties = propids;          
          
        }
        
      }
      else {
      
        // An error on the typedef itself names its properties directly.
        properties = m_current_validation_error.getPropertyIDs();
      
      }
    
    }
    
    // The type expression counts changes anywhere below property 6, while each other field counts
    // only its own property.
    boolean highlight_local_name             = m_typedef.isPropertyChanged( (byte) 1 ),
            highlight_type_expression        = m_typedef.isPropertySubTreeChanged( (byte) 6 ),
            highlight_cm_status              = m_typedef.isPropertyChanged( (byte) 3 ),
            highlight_available_since_version = m_typedef.isPropertyChanged( (byte) 4 ),
            highlight_deprecated_since_version = m_typedef.isPropertyChanged( (byte) 5 ),
            highlight_documentation          = m_typedef.isPropertyChanged( (byte) 2 ); 
    
    // This first pass gives every field a base level from its changed state alone, 2 if changed
    // and 0 otherwise, before error properties override it below.
    highlightProperty( highlight_local_name ? (byte) 2 : (byte) 0, 
                       m_local_name,
                       m_local_name_label );
    
    highlightProperty( highlight_type_expression ? (byte) 2 : (byte) 0, 
                       m_type_expression,
                       m_type_expression_label );

    highlightProperty( highlight_cm_status ? (byte) 2 : (byte) 0, 
                       m_cm_status_combobox,
                       m_cm_status_label );

    highlightProperty( highlight_available_since_version ? (byte) 2 : (byte) 0, 
                       m_available_since_version,
                       m_available_since_version_label );

    highlightProperty( highlight_deprecated_since_version ? (byte) 2 : (byte) 0, 
                       m_deprecated_since_version,
                       m_deprecated_since_version_label );

    highlightProperty( highlight_documentation ? (byte) 2 : (byte) 0, 
                       m_documentation,
                       m_documentation_label );
    
    // if no sub properties are set, return
    
    if( properties == null ) {
      
      // With no stored error, or a sub-item error outside the referred type, only the base levels
      // remain.
      return;
      
    }
    
    //--- property ids: 1 local name, 2 documentation, 3 cm status, 4 available since,
    //                  5 deprecated since, 6 type expression
    
    for( Iterator it_properties = properties.iterator(); it_properties.hasNext(); ) {
      
      // Elements must be Byte; any other element type throws when cast or unboxed here.
      byte property_id = (Byte) it_properties.next();
      
      // Each error property is set again, to 3 if it also changed or 1 if not, overriding its base
      // level; ids outside 1 to 6 are skipped.
      switch( property_id ) {
      
        case 1 :
          
          highlightProperty( highlight_local_name ? (byte) 3 : (byte) 1, 
                             m_local_name,
                             m_local_name_label,
                             highlighted );
          break;
          
        case 2 :
          
          highlightProperty( highlight_documentation ? (byte) 3 : (byte) 1, 
                             m_documentation,
                             m_documentation_label,
                             highlighted );
          break;
          
        case 3 :
          
          highlightProperty( highlight_cm_status ? (byte) 3 : (byte) 1, 
                             m_cm_status_combobox,
                             m_cm_status_label,
                             highlighted );
          break;
          
        case 4 :
          
          highlightProperty( highlight_available_since_version ? (byte) 3 : (byte) 1, 
                             m_available_since_version,
                             m_available_since_version_label,
                             highlighted );
          break;
          
        case 5 :
          
          highlightProperty( highlight_deprecated_since_version ? (byte) 3 : (byte) 1, 
                             m_deprecated_since_version,
                             m_deprecated_since_version_label,
                             highlighted );
          break;
          
        case 6 :
          
          highlightProperty( highlight_type_expression ? (byte) 3 : (byte) 1, 
                             m_type_expression,
                             m_type_expression_label,
                             highlighted );
          break;
        
      }
      
      // Only the first property in iteration order gets the caller's flag, and the rest get false.
      // Example: highlightValidationError with the set {3, 5} passes true for whichever comes
      // first and false for the other.
      highlighted = false;
      
    }
    
  }
  
  //-------------------------------------------------------------------------
  
  //--- action handling
  
  @Override public void processActionEvent( ActionEvent action_event ) {
  
    // With no item, status and dialog actions are ignored and no refresh happens.
    if( m_typedef == null ) {
      
      return;
      
    }
    
    if( action_event.getSource() == m_cm_status_combobox ) {
      
      // Compared with the model first, so re-selecting the current status does not call
      // setCMStatus.
      byte cm_status = UtilityFunctions.cmStatusFromString( (String) m_cm_status_combobox.getSelectedItem() );
      
      if( cm_status != m_typedef.getCMStatus() ) {
        
        m_typedef.setCMStatus( cm_status );
        
      }
      
    }
    else if( action_event.getSource() == m_menu_item_show_type_selection_dialog ) {
      
      // The dialog receives the typedef and the current edit mode, and its outcome is read through
      // getOption right after construction.
      DataTypeConfigurationDialog data_type_dialog = 
          
        new DataTypeConfigurationDialog( 
            
          getMainServiceProvider(),
          getMainWindow(), 
          m_typedef, 
          m_editable, 
          m_model_editor_component.isValidationStatusIconEnabled() );
      
      // Only option 1 applies the dialog's result; any other option leaves the type unchanged.
      if( data_type_dialog.getOption() == 1 ) {
        
        DataType data_type = data_type_dialog.constructDataType();
        
        // Compared by reference, so the type is set unless the dialog returns the very same
        // object.
        if( data_type != m_typedef.getReferredType() ) {
          
          m_typedef.setType(data_type);
          
        }
        
      }
      
    }
    else {
      
      // Events from any other source return before the refresh.
      return;
      
    }
    
    // Refreshes so the fields show what the model holds after the change.
    updatePanel();
    
  }

  //--- key handling
  
  @Override public void keyTyped( KeyEvent key_event ) {
  
    // Runtime exceptions go to the service provider together with the event instead of propagating
    // to the Swing event thread; the focus and mouse handlers below follow the same pattern.
    try {
      
      processKeyTypedEvent( key_event );
    
    }
    catch( RuntimeException e ) {
      
      getMainServiceProvider().processUnhandledException( e, key_event );

    } 
    
  }
  
  //-------------------------------------------------------------------------

  private void processKeyTypedEvent( KeyEvent key_event ) {

    // Only the local name is filtered; the other fields accept any typed key.
    if( key_event.getSource() == m_local_name ) {
    
      blockIllegalNameCharacter( key_event );
      
    }
    
  }
  
  //-------------------------------------------------------------------------

  //--- focus handling
  
  @Override public void focusGained( FocusEvent focus_event ) {
  
    try {
      
      processFocusGainedEvent( focus_event );
    
    }
    catch( RuntimeException e ) {
      
      getMainServiceProvider().processUnhandledException( e, focus_event );
      
    } 
    
  }
  
  //-------------------------------------------------------------------------

  private void processFocusGainedEvent( FocusEvent focus_event ) {
  
    // Records the field for syncBackChanges; only components that registered this panel as focus
    // listener report here.
    m_component_with_focus = (Component) focus_event.getSource();
    
  }
  
  //-------------------------------------------------------------------------
  
  @Override public void focusLost( FocusEvent focus_event ) {
  
    try {
      
      processFocusLostEvent( focus_event );
    
    }
    catch( RuntimeException e ) {
      
      getMainServiceProvider().processUnhandledException( e, focus_event );
      
    } 
    
  }
  
  //--------------------------------------------------------------------------
  
  private void processFocusLostEvent( FocusEvent focus_event ) {
  
    // Cleared before the null check, so tracking ends even when no item is shown.
    m_component_with_focus = null;
    
    if( m_typedef == null ) {
      
      return;
      
    }
    
    if( focus_event.getSource() == m_local_name ) {

      // Name changes go through changeTypeName with the main window instead of a direct setter.
      changeTypeName( m_typedef, m_local_name, getMainWindow() );
      
    }
    else if( focus_event.getSource() == m_type_expression ) {
      
      try {
        
        // The setter is called only when the text differs; any exception from comparing or setting
        // is caught and printed to standard output, and the refresh below then shows the
        // expression the model holds.
        if( !m_typedef.getReferredTypeExpression().equals( m_type_expression.getText() ) ) {
          
          m_typedef.setTypeExpression( m_type_expression.getText() );
          
        }        
        
      }
      catch( Exception e ) {
        
        System.out.println( "ERROR: TypeDefViewPanel::focusLost() -> EXCEPTION" );
        
      }
      
    }
    else if( focus_event.getSource() == m_available_since_version ) {

      // The version and documentation texts are written back on every focus loss, even when
      // unchanged.
      m_typedef.setAvailableSinceVersion( m_available_since_version.getText() );
      
    }
    else if( focus_event.getSource() == m_deprecated_since_version ) {

      m_typedef.setDeprecatedSinceVersion( m_deprecated_since_version.getText() );
      
    }
    else if( focus_event.getSource() == m_documentation ) {

      m_typedef.setDocumentation( m_documentation.getText() );
      
    }
    else {
      
      // Focus loss from any other component returns without a refresh.
      return;
      
    }
    
    updatePanel();
    
  }
  
  //-------------------------------------------------------------------------

  //--- mouse handling
  
  @Override public void mouseClicked( MouseEvent mouse_event ) {
    
    try {
      
      processMouseClickedEvent( mouse_event );
      
    }
    catch( RuntimeException e ) {
      
      getMainServiceProvider().processUnhandledException( e, mouse_event );

    }
    
  }

  //----------------------------------------------------------------------------------

  private void processMouseClickedEvent( MouseEvent mouse_event ) {
    
    // Popup checks run on pressed, released and clicked, because platforms differ in which mouse
    // event reports isPopupTrigger.
    checkPopupMenu( mouse_event );

  }
    
  //----------------------------------------------------------------------------------
  
  @Override public void mouseEntered( MouseEvent mouse_event ) { }
  
  //-------------------------------------------------------------------------
  
  @Override public void mouseExited( MouseEvent mouse_event ) { }
  
  //----------------------------------------------------------------------------------
  
  @Override public void mousePressed( MouseEvent mouse_event ) {
    
    try {
      
      processMousePressedEvent( mouse_event );
      
    }
    catch( RuntimeException e ) {
      
      getMainServiceProvider().processUnhandledException( e, mouse_event );

    }
    
  }
  
  //-------------------------------------------------------------------------
  
  private void processMousePressedEvent( MouseEvent mouse_event ) {
    
    checkPopupMenu( mouse_event );
  
  }

  //----------------------------------------------------------------------------------

  @Override public void mouseReleased( MouseEvent mouse_event ) {
    
    try {
      
      processMouseReleasedEvent( mouse_event );
      
    }
    catch( RuntimeException e ) {
      
      getMainServiceProvider().processUnhandledException( e, mouse_event );

    }
    
  }

  //----------------------------------------------------------------------------------

  private void processMouseReleasedEvent( MouseEvent mouse_event ) {
  
    checkPopupMenu( mouse_event );
    
  }
  
  //------------------------------------------------------------------------------------
  //-------------------------------------------------------------------------------------
  
  private void checkPopupMenu( MouseEvent mouse_event ) {
    
    if( !mouse_event.isPopupTrigger() ) {

      return;

    }    
    
    JPopupMenu popup_menu = null;
    
    // Only the type expression area has a popup menu; for any other source nothing is shown.
    if( mouse_event.getSource() == m_type_expression ) {
      
      popup_menu = createTypeExpressionPopupMenu();
      
    }
    
    if( popup_menu != null ) {

      // Shown at the event position, relative to the component that was clicked.
      popup_menu.show( mouse_event.getComponent(), mouse_event.getX(), mouse_event.getY() );

    }

  }
  
  //-------------------------------------------------------------------------------------
  
  private JPopupMenu createTypeExpressionPopupMenu() {
    
    JPopupMenu popup_menu = new JPopupMenu();
    
    // A new item is made and stored on each popup, replacing the previous one as the action source
    // that processActionEvent checks.
    m_menu_item_show_type_selection_dialog = new JMenuItem( "Show type selection dialog" );
    m_menu_item_show_type_selection_dialog.addActionListener( this );
    popup_menu.add( m_menu_item_show_type_selection_dialog );
    
    return popup_menu;
    
  }
  
  //-------------------------------------------------------------------------------------
  
  private Icon getValidationStateIcon( byte validation_state ) {
   
    ResourceLoader resource_loader = getResourceLoader();

    // States 1 to 3 get their own icons; any other value, including the 0 used when no item is
    // set, falls through to the unknown icon, and every icon is requested at size 24.
    switch( validation_state ) {

      case 1 :

        return resource_loader.getIcon( "invalid", 24 );

      case 2 :

        return resource_loader.getIcon( "valid_unknown", 24 );

      case 3 : 

        return resource_loader.getIcon( "valid_valid", 24 );

    }
   
    return resource_loader.getIcon( "unknown", 24 );
    
  }
  
  //---------------------------------------------------------------------------------
  
}

///////////////////////////////////////////////////////////////////////////////
