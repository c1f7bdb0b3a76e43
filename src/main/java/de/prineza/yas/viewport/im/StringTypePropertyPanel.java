/*
 * Builds and drives the Swing panel for editing a string data type. It has checkboxes for nullable
 * and multi-line, a character-set combo box, and text fields for min and max length, format, max
 * lines and max columns. A panel is filled either from an existing StringType or by copying values
 * from another property panel. constructDataType later writes the widget contents back into that
 * type or creates a new StringType. Ticking multi-line swaps the active fields: format is blanked
 * and disabled while max lines and max columns are enabled, and the blanked texts are parked so
 * toggling back restores them.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.StringType;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implements NullablePropertyPanel and TextualPropertyPanel so other panels can read nullable and
 * character-set values from it, just as setProperties(TypePropertyPanel) reads them from other
 * panels.
 */
class StringTypePropertyPanel
  extends TypePropertyPanel
  implements ActionListener, NullablePropertyPanel, TextualPropertyPanel {
  private JLabel m_validation_state_label, m_charset_base_label, m_min_length_label, m_max_length_label,
    m_max_lines_label, m_max_columns_label, m_format_label;
  private JCheckBox m_nullable, m_multiline;
  private JComboBox m_charset_base_combobox;
  private JTextField m_min_length, m_max_length, m_max_lines, m_max_columns, m_format;
  /**
   * The edited type; null when the panel was built from another panel or after
   * detachFromAllModelItems, in which case constructDataType creates a new StringType and stores
   * it here.
   */
  private StringType m_type;
  private DataTypeConfigurationDialog m_dialog;
  private ValidationStateIconProvider m_validation_state_icon_provider;
  // texts of the fields that are disabled while the multi-line option is (de)selected
  private String m_max_lines_hidden_text, m_max_columns_hidden_text;
  /**
   * Holds the format text while multi-line is selected, because the format field is blanked then;
   * processActionEvent restores it on deselect.
   */
  private String m_format_hidden_text;


  StringTypePropertyPanel( DataTypeConfigurationDialog p_dialog, StringType p_type ) {
    super( p_dialog.getMainServiceProvider() );
    m_dialog = p_dialog;
    m_type = p_type;
    // Fetched before init because init reads the provider's enable flag to decide whether the icon
    // label is visible at all.
    m_validation_state_icon_provider = p_dialog.getValidationStateIconProvider();
    // Order matters: init must create every widget before setProperties fills them, and the icon
    // is set last from the type's validation state.
    init();
    setProperties();
    m_validation_state_label.setIcon(
      m_validation_state_icon_provider.getValidationStateIcon( m_type.getValidationState() ) );
  }


  StringTypePropertyPanel( DataTypeConfigurationDialog p_dialog, TypePropertyPanel p_property_panel ) {
    super( p_dialog.getMainServiceProvider() );
    m_dialog = p_dialog;
    m_type = null;
    m_validation_state_icon_provider = p_dialog.getValidationStateIconProvider();
    init();
    setProperties( p_property_panel );
    // With no type attached, validation state 0 is passed to the icon provider.
    m_validation_state_label.setIcon(
      m_validation_state_icon_provider.getValidationStateIcon(
      m_type == null ? (byte) 0 : m_type.getValidationState() ) );
  }


  /**
   * Copies the type's specified values into the widgets, turning absent values into empty text.
   * The combo index is the stored base plus one, so a null base selects the empty entry at index 0
   * and base 2 selects index 3. Only the fields for the current multi-line state get the type's
   * text. The other fields are blanked and disabled, and their values are parked in the
   * hidden-text fields for processActionEvent to restore.
   */
  private void setProperties() {
    if ( m_type == null )
      return;
    Byte l_specified_character_set_base = m_type.getSpecifiedCharacterSetBase();
    String l_specified_min_length = m_type.getSpecifiedMinLengthRepresentation();
    String l_specified_max_length = m_type.getSpecifiedMaxLengthRepresentation();
    String l_specified_max_lines = m_type.getSpecifiedMaxLinesRepresentation();
    String l_specified_max_columns = m_type.getSpecifiedMaxColumnsRepresentation();
    String l_format = m_type.getFormat();
    m_nullable.setSelected( m_type.isNullable() );
    m_multiline.setSelected( m_type.isMultiline() );
    m_charset_base_combobox.setSelectedIndex( l_specified_character_set_base == null ? 0 :
      l_specified_character_set_base.byteValue() + 1 );
    m_min_length.setText( l_specified_min_length == null ? "" : l_specified_min_length );
    m_max_length.setText( l_specified_max_length == null ? "" : l_specified_max_length );
    if ( m_multiline.isSelected() ) {
      m_max_lines.setText( l_specified_max_lines == null ? "" : l_specified_max_lines );
      m_max_lines.setEnabled( true );
      m_max_lines.setEditable( m_dialog.isEditable() );
      m_max_columns.setText( l_specified_max_columns == null ? "" : l_specified_max_columns );
      m_max_columns.setEnabled( true );
      m_max_columns.setEditable( m_dialog.isEditable() );
      m_format.setText( "" );
      m_format.setEnabled( false );
      m_format.setEditable( false );
      // May be null; processActionEvent maps null to empty text when restoring it.
      m_format_hidden_text = l_format;
    }
    else {
      m_max_lines.setText( "" );
      m_max_lines.setEnabled( false );
      m_max_lines.setEditable( false );
      m_max_columns.setText( "" );
      m_max_columns.setEnabled( false );
      m_max_columns.setEditable( false );
      m_format.setText( l_format == null ? "" : l_format );
      m_format.setEnabled( true );
      m_format.setEditable( m_dialog.isEditable() );
      m_max_lines_hidden_text = l_specified_max_lines;
      m_max_columns_hidden_text = l_specified_max_columns;
    }
  }


  /**
   * Carries values over from a panel of another type kind. Each block runs only if that panel
   * offers the matching interface, so values it cannot supply keep init's defaults. The multi-line
   * checkbox is not copied and stays unticked. On this non-editable combo box, setSelectedItem
   * leaves the selection unchanged if the identifier is not one of its entries.
   */
  private void setProperties( TypePropertyPanel p_property_panel ) {
    if ( p_property_panel == null )
      return;
    if ( p_property_panel instanceof NullablePropertyPanel )
      m_nullable.setSelected( ( (NullablePropertyPanel) p_property_panel ).isNullable() );
    if ( p_property_panel instanceof TextualPropertyPanel )
      m_charset_base_combobox.setSelectedItem( ( (TextualPropertyPanel) p_property_panel ).getCharacterSetBaseIdentifier() );
    if ( p_property_panel instanceof StringSelectionTypePropertyPanel ) {
      m_min_length.setText( ( (StringSelectionTypePropertyPanel) p_property_panel ).getSpecifiedMinLength() );
      m_max_length.setText( ( (StringSelectionTypePropertyPanel) p_property_panel ).getSpecifiedMaxLength() );
      m_format.setText( ( (StringSelectionTypePropertyPanel) p_property_panel ).getSpecifiedFormat() );
    }
  }


  /**
   * Lays out one label and field pair per row in a GridBagLayout, reusing one constraints object
   * because setConstraints stores a copy of it. gridy starts at -1, so the first increment gives
   * row 0. The nullable checkbox shares row 0 with the validation icon in column 2, since gridy is
   * not advanced between them, which gives rows 0 to 7 in all.
   */
  private void init() {
    GridBagConstraints l_constraints;
    GridBagLayout l_grid_layout = new GridBagLayout();
    setLayout( l_grid_layout );
    l_constraints = new GridBagConstraints();
    l_constraints.gridx = -1;
    l_constraints.gridy = -1;
    m_validation_state_label = new JLabel();
    m_validation_state_label.setVisible( m_validation_state_icon_provider.isValidationStatusIconEnabled() );
    l_constraints.gridx = 2;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.EAST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_validation_state_label, l_constraints );
    add( m_validation_state_label );
    m_nullable = new JCheckBox( "nullable", false );
    m_nullable.setEnabled( m_dialog.isEditable() );
    l_constraints.gridx = 1;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_nullable, l_constraints );
    add( m_nullable );
    m_charset_base_label = new JLabel( "Character set: " );
    l_constraints.gridx = 0;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_charset_base_label, l_constraints );
    add( m_charset_base_label );
    // The order of these entries fixes the index-to-base mapping in setProperties and
    // constructDataType; reordering or inserting entries changes which base is stored.
    String[] l_character_set_base_array = { "", "ISO-10646-UCS-2 (Unicode)", "ISO-10646-UCS-4 (Unicode)", "US-ASCII (7 bit)",
      "Windows-1252", "ISO-8859-1 (Western European)" };
    m_charset_base_combobox = new JComboBox( l_character_set_base_array );
    m_charset_base_combobox.setEnabled( m_dialog.isEditable() );
    m_charset_base_combobox.setEditable( false );
    l_constraints.gridx++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    // Weight 100 in column 1 gives the fields all extra width, keeping the labels in column 0 at
    // their preferred size.
    l_constraints.weightx = 100;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_charset_base_combobox, l_constraints );
    add( m_charset_base_combobox );
    m_min_length_label = new JLabel( "Min. length: " );
    l_constraints.gridx = 0;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_min_length_label, l_constraints );
    add( m_min_length_label );
    m_min_length = createTextField( 10 );
    m_min_length.setEnabled( true );
    m_min_length.setEditable( m_dialog.isEditable() );
    // Routes typed characters through keyTyped; the format field below gets no key listener.
    m_min_length.addKeyListener( this );
    l_constraints.gridx++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 100;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_min_length, l_constraints );
    add( m_min_length );
    m_max_length_label = new JLabel( "Max. length: " );
    l_constraints.gridx = 0;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_max_length_label, l_constraints );
    add( m_max_length_label );
    m_max_length = createTextField( 10 );
    m_max_length.setEnabled( true );
    m_max_length.setEditable( m_dialog.isEditable() );
    m_max_length.addKeyListener( this );
    l_constraints.gridx++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 100;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_max_length, l_constraints );
    add( m_max_length );
    m_format_label = new JLabel( "Format: " );
    l_constraints.gridx = 0;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_format_label, l_constraints );
    add( m_format_label );
    m_format = createTextField( 25 );
    m_format.setEnabled( true );
    m_format.setEditable( m_dialog.isEditable() );
    l_constraints.gridx++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 100;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_format, l_constraints );
    add( m_format );
    m_multiline = new JCheckBox( "multi-line text", false );
    // Only this checkbox has an action listener; toggling it runs processActionEvent.
    m_multiline.addActionListener( this );
    m_multiline.setEnabled( m_dialog.isEditable() );
    l_constraints.gridx = 1;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_multiline, l_constraints );
    add( m_multiline );
    m_max_lines_label = new JLabel( "Max. lines: " );
    l_constraints.gridx = 0;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_max_lines_label, l_constraints );
    add( m_max_lines_label );
    m_max_lines = createTextField( 10 );
    m_max_lines.setEnabled( true );
    m_max_lines.setEditable( m_dialog.isEditable() );
    m_max_lines.addKeyListener( this );
    l_constraints.gridx++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 100;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_max_lines, l_constraints );
    add( m_max_lines );
    m_max_columns_label = new JLabel( "Max. columns: " );
    l_constraints.gridx = 0;
    l_constraints.gridy++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 0;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_max_columns_label, l_constraints );
    add( m_max_columns_label );
    m_max_columns = createTextField( 10 );
    m_max_columns.setEnabled( true );
    m_max_columns.setEditable( m_dialog.isEditable() );
    m_max_columns.addKeyListener( this );
    l_constraints.gridx++;
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.weightx = 100;
    l_constraints.weighty = 0;
    l_constraints.anchor = GridBagConstraints.NORTHWEST;
    l_constraints.fill = GridBagConstraints.NONE;
    l_grid_layout.setConstraints( m_max_columns, l_constraints );
    add( m_max_columns );
  }


  /**
   * Uses identity comparison: the panel shows a model item only if it is the very type object it
   * edits, and a detached panel shows none.
   */
  @Override
  boolean isDisplayed( ModelItem p_modelItem ) {
    if ( m_type == null )
      return false;
    return m_type == p_modelItem;
  }


  /**
   * A null error resets every field's highlight. A non-null error for another model item, or one
   * arriving with no type attached, returns before any widget is touched.
   */
  @Override
  void highlightValidationError( ValidationError p_validation_error, boolean p_set_tab_to_foreground ) {
    Iterable<Byte> l_property_ids;
    if ( p_validation_error != null ) {
      if ( m_type == null )
        return;
      if ( m_type != p_validation_error.getModelItem() )
        return;
    }
    // With no type attached, every property counts as modified. The byte passed to
    // isPropertyChanged for each field is the same id the switch below uses for that field.
    boolean l_nullable_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 1 );
    boolean l_multiline_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 6 );
    boolean l_charset_base_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 2 );
    boolean l_min_length_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 3 );
    boolean l_max_length_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 4 );
    boolean l_max_lines_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 7 );
    boolean l_max_columns_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 8 );
    boolean l_format_modified = m_type == null ? true : m_type.isPropertyChanged( (byte) 5 );
    // First pass: each field gets level 2 if modified, else 0, whether or not an error names it.
    if ( m_nullable != null )
      highlightProperty( l_nullable_modified ? (byte) 2 : (byte) 0, m_nullable );
    if ( m_multiline != null )
      highlightProperty( l_multiline_modified ? (byte) 2 : (byte) 0, m_multiline );
    if ( m_charset_base_combobox != null )
      highlightProperty( l_charset_base_modified ? (byte) 2 : (byte) 0, m_charset_base_combobox, m_charset_base_label );
    if ( m_min_length != null )
      highlightProperty( l_min_length_modified ? (byte) 2 : (byte) 0, m_min_length, m_min_length_label );
    if ( m_max_length != null )
      highlightProperty( l_max_length_modified ? (byte) 2 : (byte) 0, m_max_length, m_max_length_label );
    if ( m_max_lines != null )
      highlightProperty( l_max_lines_modified ? (byte) 2 : (byte) 0, m_max_lines, m_max_lines_label );
    if ( m_max_columns != null )
      highlightProperty( l_max_columns_modified ? (byte) 2 : (byte) 0, m_max_columns, m_max_columns_label );
    if ( m_format != null )
      highlightProperty( l_format_modified ? (byte) 2 : (byte) 0, m_format, m_format_label );
    if ( p_validation_error == null )
      return;
    l_property_ids = p_validation_error.getPropertyIDs();
    if ( l_property_ids == null )
      return;
    // Second pass: each property id named by the error raises its field to 3 if modified, else 1;
    // ids outside 1 to 8 match no case and change nothing.
    for ( Object l_property_id : l_property_ids ) {
      switch ( (Byte) l_property_id ) {
        case 1:
          highlightProperty( l_nullable_modified ? (byte) 3 : (byte) 1, m_nullable, p_set_tab_to_foreground );
          break;
        case 2:
          highlightProperty( l_charset_base_modified ? (byte) 3 : (byte) 1, m_charset_base_combobox, m_charset_base_label,
            p_set_tab_to_foreground );
          break;
        case 3:
          highlightProperty( l_min_length_modified ? (byte) 3 : (byte) 1, m_min_length, m_min_length_label,
            p_set_tab_to_foreground );
          break;
        case 4:
          highlightProperty( l_max_length_modified ? (byte) 3 : (byte) 1, m_max_length, m_max_length_label,
            p_set_tab_to_foreground );
          break;
        case 5:
          highlightProperty( l_format_modified ? (byte) 3 : (byte) 1, m_format, m_format_label, p_set_tab_to_foreground );
          break;
        case 6:
          highlightProperty( l_multiline_modified ? (byte) 3 : (byte) 1, m_multiline, p_set_tab_to_foreground );
          break;
        case 7:
          highlightProperty( l_max_lines_modified ? (byte) 3 : (byte) 1, m_max_lines, m_max_lines_label,
            p_set_tab_to_foreground );
          break;
        case 8:
          highlightProperty( l_max_columns_modified ? (byte) 3 : (byte) 1, m_max_columns, m_max_columns_label,
            p_set_tab_to_foreground );
          break;
      }
      // Cleared after the first id, so only the first listed property passes the caller's tab flag
      // on.
      p_set_tab_to_foreground = false;
    }
  }


  @Override
  public boolean isNullable() {
    return m_nullable.isSelected();
  }


  /**
   * Returns the displayed entry text, which is an empty string when no base is specified;
   * setSelectedItem matches on this same text in setProperties(TypePropertyPanel).
   */
  @Override
  public String getCharacterSetBaseIdentifier() {
    return (String) m_charset_base_combobox.getSelectedItem();
  }


  /**
   * Returns raw, untrimmed field text, unlike the trimmed text that constructDataType stores.
   */
  public String getSpecifiedMinLength() {
    return m_min_length.getText();
  }


  public String getSpecifiedMaxLength() {
    return m_max_length.getText();
  }


  public String getSpecifiedFormat() {
    return m_format.getText();
  }


  @Override
  int getItemType() {
    return 6;
  }


  /**
   * Forgets the edited type, so the next constructDataType creates a new StringType instead of
   * overwriting the old one, and isDisplayed returns false for every item.
   */
  @Override
  void detachFromAllModelItems() {
    m_type = null;
  }


  /**
   * Reads every widget, trims the texts, and either updates the attached type in place or creates
   * a new one, which then becomes m_type. Empty fields pass empty strings, not null.
   */
  @Override
  DataType constructDataType( ModelItem p_model_item ) {
    String l_min_length, l_max_length, l_format, l_max_lines, l_max_columns;
    boolean l_nullable, l_multiline;
    Byte l_character_set_base;
    l_nullable = m_nullable.isSelected();
    l_multiline = m_multiline.isSelected();
    // Index 0 is the empty entry, so subtracting one maps it to -1 and the cast entries to 0 and
    // up; anything outside 0..4 is stored as no specified base. This mirrors setProperties(),
    // which adds one to the stored base.
    l_character_set_base = (byte) ( m_charset_base_combobox.getSelectedIndex() - 1 );
    if ( l_character_set_base < 0 || l_character_set_base > 4 )
      l_character_set_base = null;
    l_min_length = m_min_length.getText().trim();
    l_max_length = m_max_length.getText().trim();
    l_max_lines = m_max_lines.getText().trim();
    l_max_columns = m_max_columns.getText().trim();
    l_format = m_format.getText().trim();
    // When updating, only the fields active for the chosen mode are written: multi-line sets max
    // lines and columns and leaves the format untouched, while single-line sets only the format. A
    // new type receives all five texts, including the blanked inactive ones.
    if ( m_type != null ) {
      m_type.setNullable( l_nullable );
      m_type.setMultiline( l_multiline );
      m_type.setCharacterSetBase( l_character_set_base );
      m_type.setMinLength( l_min_length );
      m_type.setMaxLength( l_max_length );
      if ( l_multiline ) {
        m_type.setMaxLines( l_max_lines );
        m_type.setMaxColumns( l_max_columns );
      }
      else
        m_type.setFormat( l_format );
    }
    else
      m_type = new StringType( p_model_item, l_nullable, l_multiline, l_character_set_base, l_min_length, l_max_length,
        l_max_lines, l_max_columns, l_format );
    return m_type;
  }


  /**
   * Catches runtime exceptions and passes them with the event to processUnhandledException, so
   * they do not escape into the Swing event dispatch thread.
   */
  @Override
  public void keyTyped( KeyEvent p_event ) {
    try {
      processKeyTypedEvent( p_event );
    }
    catch ( RuntimeException l_exception ) {
      getMainServiceProvider().processUnhandledException( l_exception, p_event );
    }
  }


  /**
   * Only the min length, max length, max lines and max columns fields are passed to
   * blockNonDigitCharacter; keys typed in the format field are not filtered here.
   */
  private void processKeyTypedEvent( KeyEvent p_event ) {
    if ( p_event.getSource() == m_min_length || p_event.getSource() == m_max_length ||
         p_event.getSource() == m_max_lines || p_event.getSource() == m_max_columns ) {
      blockNonDigitCharacter( p_event );
    }
  }


  /**
   * Wrapped the same way as keyTyped, so a failure during the field swap goes to
   * processUnhandledException.
   */
  @Override
  public void actionPerformed( ActionEvent p_event ) {
    try {
      processActionEvent( p_event );
    }
    catch ( RuntimeException l_exception ) {
      getMainServiceProvider().processUnhandledException( l_exception, p_event );
    }
  }


  /**
   * Swaps the active field set when multi-line is toggled, saving the text of the fields being
   * disabled before blanking them and restoring the parked text into those being enabled. For
   * example, ticking with format "abc" moves "abc" into m_format_hidden_text; unticking parks the
   * line and column texts and puts "abc" back.
   */
  private void processActionEvent( ActionEvent p_event ) {
    if ( p_event.getSource() == m_multiline ) {
      if ( m_multiline.isSelected() ) {
        System.out.println( "multi-line text has been selected" );
        m_format_hidden_text = m_format.getText();
        m_max_lines.setText( m_max_lines_hidden_text == null ? "" : m_max_lines_hidden_text );
        m_max_lines.setEnabled( true );
        m_max_lines.setEditable( true );
        m_max_columns.setText( m_max_columns_hidden_text == null ? "" : m_max_columns_hidden_text );
        m_max_columns.setEnabled( true );
        m_max_columns.setEditable( true );
        m_format.setText( "" );
        m_format.setEnabled( false );
        m_format.setEditable( false );
      }
      else {
        System.out.println( "multi-line text has been deselected" );
        m_max_lines_hidden_text = m_max_lines.getText();
        m_max_columns_hidden_text = m_max_columns.getText();
        m_max_lines.setText( "" );
        m_max_lines.setEnabled( false );
        m_max_lines.setEditable( false );
        m_max_columns.setText( "" );
        m_max_columns.setEnabled( false );
        m_max_columns.setEditable( false );
        m_format.setText( m_format_hidden_text == null ? "" : m_format_hidden_text );
        m_format.setEnabled( true );
        m_format.setEditable( true );
      }
    }
  }

}
