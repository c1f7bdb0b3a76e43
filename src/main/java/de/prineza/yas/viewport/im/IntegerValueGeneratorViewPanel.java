/*
 * Shows one integer value generator model item in a Swing form and writes the user's edits back to
 * it. updatePanel copies the item's properties into the components and sets which ones are
 * editable. It turns off the superclass action switch while it does this. Edits go back to the
 * item in two ways: on action events, which are Enter in a number field or a combobox selection,
 * and when a component loses focus. syncBackChanges fakes a focus loss for the component that has
 * focus, so text that is still being typed gets committed. highlightProperties marks properties
 * that are changed and those named by the current validation error.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.IntegerValueGenerator;
import de.prineza.yas.db.im.ModelItem;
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
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;


// ########################  CLASS DOCUMENTATION  #######################

// View panel for an integer value generator.


// #######################################################################
class IntegerValueGeneratorViewPanel extends ItemViewPanel implements FocusListener, MouseListener
{
 // Attributes ---------------------------------------------------------


  private static final String[]   s_date_formats = new String[] { "yyyy-MM-dd"
                                                                 , "MM/dd/yy"
                                                                 , "dd/MM/yy"
                                                                 , "d. M. yyyy"
                                                                 , "d. MMMM yyyy"
                                                                 };

  /**
   * Both name arrays are aliases of the generator's own arrays, not copies. The GUI names fill the
   * combobox, and a selected string is turned back into a mode byte through UtilityFunctions.
   */
  public static final String[]    s_persistence_mode_names = IntegerValueGenerator.s_persistence_mode_names;
  public static final String[]    s_persistence_mode_names_gui = IntegerValueGenerator.s_persistence_mode_names_gui;
  /**
   * Owning editor component. It is read once, in init, to decide whether the validation icon is
   * shown.
   */
  private ModelEditorComponent    m_model_editor_component;
  /**
   * Item currently shown. It may be null; then updatePanel shows defaults, makes everything
   * read-only, and highlighting and action handling return early.
   */
  private IntegerValueGenerator        m_value_generator = null;
  /**
   * Last error passed to highlightValidationError. It only affects highlighting while its model
   * item is the same object as the displayed generator.
   */
  private ValidationError         m_current_validation_error = null;
  /**
   * Requested editability. The effective state written by updatePanel is also false whenever no
   * generator is set.
   */
  private boolean                 m_editable = false;

  // GUI components.
  private JLabel                  m_validation_state_label;
  /**
   * The labels are kept as fields because highlightProperty marks each label together with its
   * input component.
   */
  private JLabel                  m_category_label;
  private JLabel                  m_local_name_label;
  private JLabel                  m_initial_value_label;
  private JLabel                  m_value_increment_label;
  private JLabel                  m_persistence_mode_label;
  private JLabel                  m_documentation_label;
  /**
   * The category field shows fixed text set in init, and updatePanel never changes it.
   */
  private JTextField              m_category_textfield;
  private JTextField              m_local_name_textfield;
  private JTextField              m_full_name_textfield;
  private JTextField              m_initial_value_textfield;
  private JTextField              m_value_increment_textfield;
  private JComboBox               m_persistence_mode_combobox;
  private JTextArea               m_documentation_textarea;

  // Tracking of the components that have the focus.
  private Component               m_component_with_focus;


 // Operations ---------------------------------------------------------


  IntegerValueGeneratorViewPanel( MainServiceProvider main_service_provider
                             , ModelEditorComponent model_editor_component
                             )
  {
    // The superclass holds the service provider that is used later through getMainServiceProvider
    // and getResourceLoader.
    super( main_service_provider );

    m_model_editor_component = model_editor_component;

    // init must run after the editor component is stored, because it reads the icon setting from
    // it.
    init();
  }

  //-----------------------------------------------------------------


  private void init()
  {
    // Builds a grid with labels in column 0 and inputs in column 1, most of them spanning two
    // columns. The validation icon sits in column 3 of the first row.
    GridBagLayout layout = new GridBagLayout();
    this.setLayout( layout );

    GridBagConstraints c = new GridBagConstraints();
    // gridy starts at -1 and each row increments it before use. The icon row becomes row 0, and
    // category shares row 0 because it does not increment. Local name then takes row 1, full name
    // 2, start value 3, increment 4, persistence mode 5 and documentation 6.
    c.gridx = -1;
    c.gridy = -1;

    // Validation icon.
    m_validation_state_label = new JLabel();
    // Icon visibility is fixed at construction and never updated afterwards.
    m_validation_state_label.setVisible( m_model_editor_component.isValidationStatusIconEnabled() );
    c.gridx = 3;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_validation_state_label, c );
    add(m_validation_state_label);

    // Category - line 1.
    m_category_label = new JLabel( "Category: " );
    c.gridx = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_category_label, c );
    add( m_category_label );
    // createTextField is called with a string here and with column counts below.
    m_category_textfield = createTextField( "Integer value generator" );
    m_category_textfield.setEditable( false );
    c.gridx = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_category_textfield, c );
    add( m_category_textfield );

    // Local name - line 2.
    m_local_name_label = new JLabel( "Local name: " );
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_local_name_label, c );
    add( m_local_name_label );
    // Local name has a focus listener and a key listener but no action listener. A new name is
    // only applied on focus loss, and each typed key is filtered first.
    m_local_name_textfield = createTextField( 20 );
    m_local_name_textfield.setEditable(false);
    m_local_name_textfield.addFocusListener(this);
    m_local_name_textfield.addKeyListener(this);
    c.gridx = 1;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_local_name_textfield, c );
    add( m_local_name_textfield );

    // Name - line 3.
    JLabel label = new JLabel( "Full name: " );
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( label, c );
    add( label );
    m_full_name_textfield = createTextField(40);
    m_full_name_textfield.setEditable(false);
    c.gridx = 1;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    // The full name stretches horizontally and stays read-only, because updatePanel never touches
    // its editability.
    c.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints( m_full_name_textfield, c );
    add( m_full_name_textfield );
    
    // Start value - line.
    m_initial_value_label = new JLabel( "Start value: " );
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_initial_value_label, c );
    add( m_initial_value_label );
    // Both number fields commit on Enter, through the action listener, and on focus loss. Either
    // path parses the text and then refreshes the panel.
    m_initial_value_textfield = new JTextField(10);
    m_initial_value_textfield.setEditable(false);
    m_initial_value_textfield.addActionListener(this);
    m_initial_value_textfield.addFocusListener(this);
    m_initial_value_textfield.addKeyListener(this);
    c.gridx = 1;
    c.gridwidth = 2;
    c.gridheight = 1;
    // A horizontal weight is set on the input rows and not on the labels, so extra width goes to
    // the input columns while labels keep their preferred size.
    c.weightx = 100;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_initial_value_textfield, c );
    add( m_initial_value_textfield );

    // Value increment - line.
    m_value_increment_label = new JLabel( "Value increment: " );
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_value_increment_label, c );
    add( m_value_increment_label );
    m_value_increment_textfield = new JTextField(10);
    m_value_increment_textfield.setEditable(false);
    m_value_increment_textfield.addActionListener(this);
    m_value_increment_textfield.addFocusListener(this);
    m_value_increment_textfield.addKeyListener(this);
    c.gridx = 1;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 100;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_value_increment_textfield, c );
    add( m_value_increment_textfield );

    // Persistence mode - line.
    m_persistence_mode_label = new JLabel( "Persistence mode: " );
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_persistence_mode_label, c );
    add( m_persistence_mode_label );
    // The combobox lists the GUI names. It is switched with setEnabled rather than setEditable,
    // and updatePanel does the same.
    m_persistence_mode_combobox = new JComboBox(s_persistence_mode_names_gui);
    m_persistence_mode_combobox.setEditable(false);
    m_persistence_mode_combobox.setEnabled(false);
    // The combobox has no focus listener, so it never becomes m_component_with_focus. A selection
    // commits at once through processActionEvent.
    m_persistence_mode_combobox.addActionListener(this);
    c.gridx = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_persistence_mode_combobox, c );
    add( m_persistence_mode_combobox );

    // Documentation - line.
    m_documentation_label = new JLabel( "Documentation: " );
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    layout.setConstraints( m_documentation_label, c );
    add( m_documentation_label );
    m_documentation_textarea = new JTextArea();
    m_documentation_textarea.setEditable(false);
    m_documentation_textarea.addFocusListener(this);
    m_documentation_textarea.addKeyListener(this);
    c.gridx = 1;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.weightx = 100;
    // Only this row has vertical weight, so the documentation area takes all extra height. The
    // constraints go on the scroll pane because the scroll pane, not the text area, is what gets
    // added.
    c.weighty = 100;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane scroll_pane = new JScrollPane(m_documentation_textarea);
    layout.setConstraints( scroll_pane, c );
    add( scroll_pane );
  }

  //-----------------------------------------------------------------


  ModelItem  getModelItem()
  {
    // Returns the displayed generator typed as ModelItem; this is null when nothing is shown.
    return m_value_generator;
  }

  //-----------------------------------------------------------------


  void  setModelItem( ModelItem item )
  {
    // The cast throws ClassCastException for any other item type, while null passes and clears the
    // form.
    m_value_generator = (IntegerValueGenerator)item;
    updatePanel();
  }

  //-----------------------------------------------------------------


  void setValueGenerator( IntegerValueGenerator value_generator )
  {
    // Same as setModelItem but already typed, so no cast is needed.
    m_value_generator = value_generator;
    updatePanel();
  }

  //-----------------------------------------------------------------


  void updatePanel()
  {
    // Attributes that will be updated.
    byte validation_state = 0;
    // These defaults are shown when no generator is set: state 0 gives the unknown icon, start and
    // increment show 1, persistence mode is 2, and the text fields are empty.
    String local_name = null;
    String full_name = null;
    int initial_value = 1;
    int value_increment = 1;
    byte persistence_mode = 2;
    String documentation = null;
    // Local copy, so a missing generator can force read-only without changing the requested
    // m_editable.
    boolean editable = m_editable;

    // Actions are only turned back on in finally if they were on at entry, so a nested call leaves
    // an outer caller's disabled state intact.
    boolean actions_enabled = actionsEnabled();
    if( actions_enabled )
      enableActions( false );

    try
    {
      // Update.

      // Value model element data.
      if( m_value_generator == null )
        editable = false;
      else
      {
        // Validation state.
        validation_state = m_value_generator.getValidationState();

        m_value_generator.getItemType();

        // Name.
        local_name = m_value_generator.getLocalName();
        full_name = m_value_generator.getFullName();

        // Start value.
        initial_value = m_value_generator.getInitialValue();

        // Value increment.
        value_increment = m_value_generator.getValueIncrement();

        // Persistence mode.
        persistence_mode = m_value_generator.getPersistenceMode();

        // Documentation.
        documentation = m_value_generator.getDocumentation();
      }

      // The icon is chosen by getValidationStateIcon from the state byte.
      m_validation_state_label.setIcon( getValidationStateIcon( validation_state ) );

      m_local_name_textfield.setText( (local_name == null) ? "" : local_name );
      m_full_name_textfield.setText( (full_name == null) ? "" : full_name );

      // String concatenation turns the int into decimal text, for example -5 becomes "-5".
      m_initial_value_textfield.setText( ""+initial_value );

      m_value_increment_textfield.setText( ""+value_increment );

      // The mode byte is turned into its display string. For this uneditable JComboBox, a string
      // that is not in the list leaves the current selection unchanged.
      m_persistence_mode_combobox.setSelectedItem( UtilityFunctions.valueGeneratorStatePersistenceModeToString( persistence_mode ) );

      m_documentation_textarea.setText( (documentation == null) ? "" : documentation );

      // Set the editable state of all input components.
      m_local_name_textfield.setEditable( editable );
      // Category and full name are left out here, so they stay read-only in every state.
      m_initial_value_textfield.setEditable( editable );
      m_value_increment_textfield.setEditable( editable );
      m_persistence_mode_combobox.setEnabled( editable );
      m_documentation_textarea.setEditable( editable );

      // Highlight properties.
      highlightProperties( false );
    }
    finally
    {
      // Runs even if a getter or setter above throws, so the action switch is never left off by an
      // exception.
      if( actions_enabled )
        enableActions( true );
    }
  }

  //-----------------------------------------------------------------


  void setEditable( boolean new_editable )
  {
    // The panel is only rebuilt when the value really changes; repeated calls with the same value
    // do nothing.
    if( m_editable != new_editable )
    {
      m_editable = new_editable;

      updatePanel();
    }
  }

  //-----------------------------------------------------------------


  void setFocus(int property_id) {
    // Property IDs are the same bytes used in highlightProperties, for example 7 for start value.
    // Any other ID, including 0, leaves focus where it is.
    Component component_to_get_focus = null;
    switch( property_id ) {
      case 1: { // Local name.
        component_to_get_focus = m_local_name_textfield;
        break;
      }
      case 2: { // Documentation.
        component_to_get_focus = m_documentation_textarea;
        break;
      }
      case 7: { // Start value.
        component_to_get_focus = m_initial_value_textfield;
        break;
      }
      case 8: { // Value increment.
        component_to_get_focus = m_value_increment_textfield;
        break;
      }
      case 6: { // Persistence mode.
        component_to_get_focus = m_persistence_mode_combobox;
        break;
      }
    }

    // Set focus to component.
    if (component_to_get_focus != null)
      component_to_get_focus.requestFocusInWindow();
  }

  //-----------------------------------------------------------------


  boolean syncBackChanges() {
    // Nothing is focused, so there is no pending text to commit. The method returns true on every
    // path.
    if( m_component_with_focus == null )
      return true; // No changes to sync back.

    // Generate a focus lost event for the component that has the focus.
    if( m_component_with_focus == m_local_name_textfield ) {
      // The synthetic event goes straight to processFocusLostEvent. That commits the text and
      // clears m_component_with_focus as if the user had tabbed away.
      processFocusLostEvent( new FocusEvent( m_local_name_textfield, FocusEvent.FOCUS_LOST, false ) );
    } else if( m_component_with_focus == m_initial_value_textfield ) {
      processFocusLostEvent( new FocusEvent( m_initial_value_textfield, FocusEvent.FOCUS_LOST, false ) );
    } else if( m_component_with_focus == m_value_increment_textfield ) {
      processFocusLostEvent( new FocusEvent( m_value_increment_textfield, FocusEvent.FOCUS_LOST, false ) );
    } else if( m_component_with_focus == m_documentation_textarea ) {
      processFocusLostEvent( new FocusEvent( m_documentation_textarea, FocusEvent.FOCUS_LOST, false ) );
    }

    return true;
  }

  //-----------------------------------------------------------------


  void highlightValidationError( ValidationError validation_error )
  {
    // The error is stored before highlighting, and scrolling to the first faulty property is
    // allowed only on this path. updatePanel passes false.
    m_current_validation_error = validation_error;

    highlightProperties( true );
  }

  //-----------------------------------------------------------------


  private void highlightProperties( boolean scroll_to_first_erroneous_property )
  {
    // With no generator there are no properties to mark, and the stale error is left stored.
    if( m_value_generator == null )
      return;

    Iterable   erroneous_property_ids = null;
    // Identity comparison: an error about some other item leaves erroneous_property_ids null, so
    // only change marking runs.
    if( (m_current_validation_error != null) && (m_current_validation_error.getModelItem() == m_value_generator) )
    {
      // Get list of erroneous properties.
      erroneous_property_ids = m_current_validation_error.getPropertyIDs();
    }

    // Get property states.
    boolean local_name_changed = m_value_generator.isPropertyChanged( (byte) 1 );
    // The IDs match setFocus and the error IDs: 1 local name, 7 start value, 8 increment, 6
    // persistence mode, 2 documentation.
    boolean initial_value_changed = m_value_generator.isPropertyChanged( (byte) 7 );
    boolean value_increment_changed = m_value_generator.isPropertyChanged( (byte) 8 );
    boolean persistence_mode_changed = m_value_generator.isPropertyChanged( (byte) 6 );
    boolean documentation_changed = m_value_generator.isPropertyChanged( (byte) 2 );


    // === Highlight all properties =========================================
    // State 2 marks a changed property, state 0 an unchanged one.

    // Local name.
    highlightProperty( (local_name_changed ? (byte) 2 : (byte) 0), m_local_name_textfield, m_local_name_label );

    // Start value.
    highlightProperty( (initial_value_changed ? (byte) 2 : (byte) 0), m_initial_value_textfield, m_initial_value_label );

    // Value increment.
    highlightProperty( (value_increment_changed ? (byte) 2 : (byte) 0), m_value_increment_textfield, m_value_increment_label );

    // Persistence mode.
    highlightProperty( (persistence_mode_changed ? (byte) 2 : (byte) 0), m_persistence_mode_combobox, m_persistence_mode_label );

    // Documentation.
    highlightProperty( (documentation_changed ? (byte) 2 : (byte) 0), m_documentation_textarea, m_documentation_label );


    // === Highlight erroneous properties ===================================

    if( erroneous_property_ids == null )
      return;

    // Highlight error properties (state 3 if changed, otherwise 1).
    // Scroll to the first error property, if allowed.
    Iterator property_iterator = erroneous_property_ids.iterator();
    // Every property was first marked 0 or 2 above. Erroneous ones are now marked again, which
    // overrides that state with 1 or 3.
    while( property_iterator.hasNext() )
    {
      // Each ID is expected to be a Byte object. Any other element type throws ClassCastException
      // here.
      byte current_property_id = ((Byte)(property_iterator.next())).byteValue();
      // IDs with no matching case are skipped, but the scroll flag is still cleared after them.
      // For example, IDs [9, 7] with scrolling on mark start value without scrolling. IDs [2, 7]
      // scroll to documentation, and start value is marked only.
      switch( current_property_id )
      {
        case 1: // Local name.
          highlightProperty( (local_name_changed ? (byte) 3 : (byte) 1), m_local_name_textfield, m_local_name_label, scroll_to_first_erroneous_property );
          break;
        case 7: // Start value.
          highlightProperty( (initial_value_changed ? (byte) 3 : (byte) 1), m_initial_value_textfield, m_initial_value_label, scroll_to_first_erroneous_property );
          break;
        case 8: // Value increment.
          highlightProperty( (value_increment_changed ? (byte) 3 : (byte) 1), m_value_increment_textfield, m_value_increment_label, scroll_to_first_erroneous_property );
          break;
        case 6: // Persistence mode.
          highlightProperty( (persistence_mode_changed ? (byte) 3 : (byte) 1), m_persistence_mode_combobox, m_persistence_mode_label, scroll_to_first_erroneous_property );
          break;
        case 2: // Documentation.
          highlightProperty( (documentation_changed ? (byte) 3 : (byte) 1), m_documentation_textarea, m_documentation_label, scroll_to_first_erroneous_property );
          break;
      }

      // Do not scroll to further error properties.
      scroll_to_first_erroneous_property = false;
    }
  }

  //-----------------------------------------------------------------


  public void processActionEvent( ActionEvent e )
  {
    // With no generator there is nothing to update.
    if( m_value_generator == null )
      return;

    Object source = e.getSource();

    // The event source decides which property is updated. Any other source returns before
    // updatePanel.
    if( source == m_initial_value_textfield )
    {
      try
      {
        // Integer.valueOf throws NumberFormatException for text like "", "1.5" or "3000000000",
        // which is past int range. The catch leaves the model as it was. updatePanel then rewrites
        // the field with the stored value, so the bad text is reverted.
        int initial_value = Integer.valueOf( m_initial_value_textfield.getText() ).intValue();
        m_value_generator.setInitialValue( initial_value );
      }
      catch( RuntimeException exception )
      {
        // Ignore invalid input.
      }
    }
    else if( source == m_value_increment_textfield )
    {
      try
      {
        int value_increment = Integer.valueOf( m_value_increment_textfield.getText() ).intValue();
        m_value_generator.setValueIncrement( value_increment );
      }
      catch( RuntimeException exception )
      {
        // Ignore invalid input.
      }
    }
    else if( source == m_persistence_mode_combobox )
    {
      // Turns the selected display string back into a mode byte before storing it.
      byte persistence_mode = UtilityFunctions.valueGeneratorStatePersistenceModeFromString( (String)(m_persistence_mode_combobox.getSelectedItem()) );
      m_value_generator.setPersistenceMode( persistence_mode );
    }
    else
      return; // ignore this event

    // Refreshes the texts and change highlighting from the model after a change.
    updatePanel();
  }

  //-----------------------------------------------------------------


  public void  keyTyped( KeyEvent e )
  {
    // Exceptions are passed to the service provider instead of escaping into the Swing event
    // thread.
    try
    {
      processKeyTypedEvent( e );
    }
    catch( RuntimeException exception )
    {
      getMainServiceProvider().processUnhandledException( exception, e );
    }
  }

  //-----------------------------------------------------------------


  private void  processKeyTypedEvent( KeyEvent e )
  {
    // Only the local name field is filtered; the other key listeners reach this method but nothing
    // happens for them.
    Object source = e.getSource();

    // === Process text component key events ================================

    if( source == m_local_name_textfield )
    {
      // Blocks illegal characters.
      blockIllegalNameCharacter( e );
    }
  }

  //-----------------------------------------------------------------


  public void  focusGained( FocusEvent e )
  {
    try
    {
      processFocusGainedEvent( e );
    }
    catch( RuntimeException exception )
    {
      getMainServiceProvider().processUnhandledException( exception, e );
    }
  }

  //-----------------------------------------------------------------


  private void  processFocusGainedEvent( FocusEvent e )
  {
    // Records which component has focus, so that syncBackChanges knows which pending edit to
    // commit.
    m_component_with_focus = (Component)e.getSource();
  }

  //-----------------------------------------------------------------


  public void focusLost( FocusEvent e )
  {
    try
    {
      processFocusLostEvent( e );
    }
    catch( RuntimeException exception )
    {
      getMainServiceProvider().processUnhandledException( exception, e );
    }
  }

  //-----------------------------------------------------------------


  private void  processFocusLostEvent( FocusEvent e )
  {
    // Cleared first, so that a later syncBackChanges does not commit the same component twice.
    m_component_with_focus = null;

    // Update model element attributes.
    Object source = e.getSource();
    // The name change is delegated to the superclass helper together with the main window. It is
    // applied without the number parsing used below.
    if( source == m_local_name_textfield )
    {
      // Apply the changed local name.
      changeItemName( m_value_generator, m_local_name_textfield, getMainWindow() );
    }
    else if( source == m_initial_value_textfield )
    {
      try
      {
        // Same parsing rule as the action path: invalid text is ignored and reverted by the
        // updatePanel below.
        int initial_value = Integer.valueOf( m_initial_value_textfield.getText() ).intValue();
        m_value_generator.setInitialValue( initial_value );
      }
      catch( RuntimeException exception )
      {
        // Ignore invalid input.
      }
    }
    else if( source == m_value_increment_textfield )
    {
      try
      {
        int value_increment = Integer.valueOf( m_value_increment_textfield.getText() ).intValue();
        m_value_generator.setValueIncrement( value_increment );
      }
      catch( RuntimeException exception )
      {
        // Ignore invalid input.
      }
    }
    else if( source == m_documentation_textarea )
    {
      // The whole text area content is stored on every focus loss, even if it did not change.
      m_value_generator.setDocumentation( m_documentation_textarea.getText() );
    }
    else
      return; // ignore this event

    // Brings the components back in line with the model and refreshes the change marks after the
    // commit.
    updatePanel();
  }

  //-----------------------------------------------------------------


  public void  mouseClicked( MouseEvent e )
  {
    try
    {
      processMouseClickedEvent( e );
    }
    catch( RuntimeException exception )
    {
      getMainServiceProvider().processUnhandledException( exception, e );
    }
  }

  //-----------------------------------------------------------------


  private void  processMouseClickedEvent( MouseEvent e )
  {
    // The popup trigger is checked on click, press and release, because which mouse event is the
    // trigger differs by platform.
    checkPopupMenu( e );
  }

  //-----------------------------------------------------------------


  public void  mouseEntered( MouseEvent e )
  {
    // do nothing
  }

  //-----------------------------------------------------------------


  public void  mouseExited( MouseEvent e )
  {
    // do nothing
  }

  //-----------------------------------------------------------------


  public void  mousePressed( MouseEvent e )
  {
    try
    {
      processMousePressedEvent( e );
    }
    catch( RuntimeException exception )
    {
      getMainServiceProvider().processUnhandledException( exception, e );
    }
  }

  //-----------------------------------------------------------------


  private void  processMousePressedEvent( MouseEvent e )
  {
    // Press-time popup check, for platforms that trigger popups on press.
    checkPopupMenu( e );
  }

  //-----------------------------------------------------------------


  public void  mouseReleased( MouseEvent e )
  {
    try
    {
      processMouseReleasedEvent( e );
    }
    catch( RuntimeException exception )
    {
      getMainServiceProvider().processUnhandledException( exception, e );
    }
  }

  //-----------------------------------------------------------------


  private void  processMouseReleasedEvent( MouseEvent e )
  {
    // Release-time popup check, for platforms that trigger popups on release.
    checkPopupMenu( e );
  }

  //-----------------------------------------------------------------


  private void checkPopupMenu( MouseEvent e )
  {
    // Returns unless the platform reports this mouse event as a popup trigger.
    if( !e.isPopupTrigger() )
      return; // no popup menu event

    JPopupMenu popup_menu = null;

    if( popup_menu != null )
      popup_menu.show( e.getComponent(), e.getX(), e.getY() );
  }

  //-----------------------------------------------------------------


  private Icon getValidationStateIcon( byte validation_state )
  {
    // Maps state 1 to "invalid", 2 to "valid_unknown" and 3 to "valid_valid", each at size 24.
    // Every other value, including 0 for an empty panel, gets "unknown".
    ResourceLoader resource_loader = getResourceLoader();

    switch( validation_state )
    {
      case 1:
        return resource_loader.getIcon( "invalid", 24 );
      case 2:
        return resource_loader.getIcon( "valid_unknown", 24 );
      case 3:
        return resource_loader.getIcon( "valid_valid", 24 );
      default:
        return resource_loader.getIcon( "unknown", 24 );
    }
  }

  //-----------------------------------------------------------------


  public String toString()
  {
    // Returns a fixed class name and no item data, so it is the same for every instance.
    return "IntegerValueGeneratorViewPanel";
  }

  //-----------------------------------------------------------------
}

//#########################################################################
