/*
 * Builds a Swing form that shows and edits a string selection type's nullability, character set,
 * minimum and maximum length, format and new-value acceptance flag, and turns the form back into a
 * type. A panel is either linked to an existing type, whose values fill the widgets, or starts
 * unlinked and copies what it can from another property panel. constructDataType later writes the
 * widget values back into the linked type, or creates and links a new type when none is linked.
 * highlightValidationError marks each widget by whether its property changed on the linked type
 * and whether a validation error names it. Typed keys in the two length fields are filtered to
 * digits.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  A {@code TypePropertyPanel} linked to the properties of a string selection type.
 *  @see de.prineza.yas.db.im.DataType
 */
class StringSelectionTypePropertyPanel extends TypePropertyPanel implements NullablePropertyPanel, TextualPropertyPanel {

	/**
	 *  Label indicating the validation state visually.
	 */
	private JLabel m_validation_state_label;

	/**
	 *  Label indicating the character set base property.
	 */
	private JLabel m_charset_base_label;

	/**
	 *  Labels indicating the min. and max. length properties.
	 */
	private JLabel m_min_length_label, m_max_length_label;

	/**
	 *  Label indicating the format property.
	 */
	private JLabel m_format_label;

	/**
	 *  Label indicating the predefined values property.
	 */
	private JLabel m_predefined_values_label;

	/**
	 *  Checkbox indicating whether NULL values are allowed.
	 */
	private JCheckBox m_nullable;

	/**
	 *  Combo box for display of the character set.
	 */
	private JComboBox<String> m_charset_base_combobox;

	/**
	 *  Text fields for display of minimum and maximum length of character data.
	 */
	private JTextField m_min_length, m_max_length;

	/**
	 *  Text field for display and update format of character data.
	 */
	private JTextField m_format;

	/**
	 *  Checkbox for stating whether a new value should be accepted without asking
	 *  in case the predefined values don't contain a value entered.
	 */
	private JCheckBox m_accept_new_value_without_asking;

	/**
	 *  Type to which this property panel is linked.
	 */
	private StringSelectionType m_type;

	/**
	 *  Configuration dialog containing this panel.
	 */
	private DataTypeConfigurationDialog m_dialog;

	/**
	 *  Provider of icons representing the validation state.
	 */
	private ValidationStateIconProvider m_validation_state_icon_provider;

	/**
	 *  Creates a string type property panel linked to given type in data configuration dialog.
	 *  @param  dialog  Data type configuration dialog containing the panel.
	 *  @param  type    Type to be linked to.
	 *  @throws NullPointerException
	 *          <ul>
	 *            <li>{@code dialog == null}</li>
	 *            <li>{@code type == null}</li>
	 *          </ul>
	 */
	StringSelectionTypePropertyPanel(DataTypeConfigurationDialog dialog, StringSelectionType type) {
		// m_dialog and the icon provider must be assigned before init, because init reads the
		// dialog's editability and the provider's icon setting. init must run before
		// setProperties, since it creates the widgets that setProperties fills.
		super(dialog.getMainServiceProvider());
		m_dialog = dialog;
		m_type = type;
		m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
		init();
		setProperties();
		// The icon comes from the linked type's current validation state. It is set once here and
		// is not refreshed by anything in this class.
		m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(m_type.getValidationState()));
	}

	/**
	 *  Creates a string type property panel for a new type in data configuration dialog
	 *  with specified properties taken from given property panel.
	 *  @param  dialog  Data type configuration dialog containing the panel.
	 *  @param  panel   Type property panel to be taken properties of.
	 *  @throws NullPointerException {@code dialog == null}
	 */
	StringSelectionTypePropertyPanel(DataTypeConfigurationDialog dialog, TypePropertyPanel panel) {
		// Used when switching a type's kind in the dialog: no model item is linked, so
		// constructDataType will create a new StringSelectionType from whatever was copied into
		// the widgets.
		super(dialog.getMainServiceProvider());
		m_dialog = dialog;
		m_type = null;
		m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
		init();
		setProperties(panel);
		// m_type was set to null above, so the ternary always takes its first branch here and the
		// icon is requested for state 0.
		m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(m_type == null ? (byte) 0 : m_type.getValidationState()));
	}

	/**
	 *  Sets the properties of the panel to the properties of linked type.
	 */
	private void setProperties() {
		// An unlinked panel keeps the widget defaults from init: unchecked boxes, combo box index
		// 0 and empty text fields.
		if (m_type == null) {
			return;
		}
		Byte character_set_base_identifier = m_type.getSpecifiedCharacterSetBase();
		String min_len = m_type.getSpecifiedMinLengthRepresentation();
		String max_len = m_type.getSpecifiedMaxLengthRepresentation();
		String format = m_type.getFormat();
		m_type.getPredefinedValues();
		m_nullable.setSelected(m_type.isNullable());
		// Combo box entry 0 is the empty choice, so a stored identifier n maps to index n + 1. For
		// example, identifier 2 selects index 3, "US-ASCII (7 bit)". A null identifier selects the
		// empty entry. constructDataType reverses this mapping.
		m_charset_base_combobox.setSelectedIndex(character_set_base_identifier == null ? 0 : 1 + character_set_base_identifier.byteValue());
		// Null representations become empty text, so constructDataType sees "" rather than null
		// for unspecified lengths and format.
		m_min_length.setText(min_len == null ? "" : min_len);
		m_max_length.setText(max_len == null ? "" : max_len);
		m_format.setText(format == null ? "" : format);
		m_format.setEnabled(true);
		m_format.setEditable(m_dialog.isEditable());
		m_accept_new_value_without_asking.setSelected(m_type.isNewValueAcceptedWithoutAsking());
	}

	/**
	 *  Sets the properties of the panel to the properties of given property panel.
	 *  @param panel Property panel to set properties by.
	 */
	private void setProperties(TypePropertyPanel panel) {
		// Each block copies only the properties that the source panel's interfaces expose. Widgets
		// the source cannot supply keep their defaults from init.
		if (panel == null) {
			return;
		}
		if (panel instanceof NullablePropertyPanel) {
			m_nullable.setSelected(((NullablePropertyPanel) panel).isNullable());
		}
		if (panel instanceof TextualPropertyPanel) {
			// The selection is made by the entry's display string, not by index, so it only
			// matches when the source panel offers the same strings as this combo box.
			m_charset_base_combobox.setSelectedItem(((TextualPropertyPanel) panel).getCharacterSetBaseIdentifier());
		}
		if (panel instanceof StringTypePropertyPanel) {
			m_min_length.setText(((StringTypePropertyPanel) panel).getSpecifiedMinLength());
			m_max_length.setText(((StringTypePropertyPanel) panel).getSpecifiedMaxLength());
			m_format.setText(((StringTypePropertyPanel) panel).getSpecifiedFormat());
		}
	}

	/**
	 *  Initializes the panel.
	 */
	private void init() {
		// gridx and gridy start at -1, so the first gridy++ puts the top row at 0. The rows are: 0
		// validation icon (column 2) and nullable box (column 1), 1 character set, 2 min length, 3
		// max length, 4 format, 5 acceptance box (column 1). Labels go in column 0 and their
		// editors in column 1.
		GridBagLayout grid_bag_layout = new GridBagLayout();
		setLayout(grid_bag_layout);
		GridBagConstraints grid_bag_constraints = new GridBagConstraints();
		grid_bag_constraints.gridx = -1;
		grid_bag_constraints.gridy = -1;

		m_validation_state_label = new JLabel();
		m_validation_state_label.setVisible(m_validation_state_icon_provider.isValidationStatusIconEnabled());
		// gridy is incremented only here and not for the nullable checkbox, so both widgets share
		// row 0.
		grid_bag_constraints.gridx = 2;
		grid_bag_constraints.gridy++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.EAST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_validation_state_label, grid_bag_constraints);
		add(m_validation_state_label);

		m_nullable = new JCheckBox("nullable", false);
		m_nullable.setEnabled(m_dialog.isEditable());
		grid_bag_constraints.gridx = 1;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_nullable, grid_bag_constraints);
		add(m_nullable);

		m_charset_base_label = new JLabel("Character set: ");
		grid_bag_constraints.gridx = 0;
		grid_bag_constraints.gridy++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_charset_base_label, grid_bag_constraints);
		add(m_charset_base_label);

		// The order of this array defines the identifier mapping used by setProperties and
		// constructDataType: index i stands for identifier i - 1, so the five named sets cover
		// identifiers 0 to 4.
		String [] list_of_charsets = { "", "ISO-10646-UCS-2 (Unicode)", "ISO-10646-UCS-4 (Unicode)", "US-ASCII (7 bit)", "Windows-1252", "ISO-8859-1 (Western European)" };
		m_charset_base_combobox = new JComboBox<String>(list_of_charsets);
		m_charset_base_combobox.setEnabled(m_dialog.isEditable());
		m_charset_base_combobox.setEditable(false);
		grid_bag_constraints.gridx++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		// A weightx of 100 on the editor column gives it all of the extra horizontal space, while
		// the label column keeps its preferred width.
		grid_bag_constraints.weightx = 100;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_charset_base_combobox, grid_bag_constraints);
		add(m_charset_base_combobox);

		m_min_length_label = new JLabel("Min. length: ");
		grid_bag_constraints.gridx = 0;
		grid_bag_constraints.gridy++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_min_length_label, grid_bag_constraints);
		add(m_min_length_label);

		m_min_length = createTextField(10);
		m_min_length.setEnabled(true);
		m_min_length.setEditable(m_dialog.isEditable());
		// The panel itself listens for keys, so keyTyped can filter what is typed into this field.
		// The format field below gets no listener and accepts any character.
		m_min_length.addKeyListener(this);
		grid_bag_constraints.gridx++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 100;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_min_length, grid_bag_constraints);
		add(m_min_length);
		
		m_max_length_label = new JLabel("Max. length: ");
		grid_bag_constraints.gridx = 0;
		grid_bag_constraints.gridy++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_max_length_label, grid_bag_constraints);
		add(m_max_length_label);

		m_max_length = createTextField(10);
		m_max_length.setEnabled(true);
		m_max_length.setEditable(m_dialog.isEditable());
		m_max_length.addKeyListener(this);
		grid_bag_constraints.gridx++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 100;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_max_length, grid_bag_constraints);
		add(m_max_length);
		
		m_format_label = new JLabel("Format: ");
		grid_bag_constraints.gridx = 0;
		grid_bag_constraints.gridy++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_format_label, grid_bag_constraints);
		add(m_format_label);

		m_format = createTextField(25);
		m_format.setEnabled(true);
		m_format.setEditable(m_dialog.isEditable());
		grid_bag_constraints.gridx++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 100;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_format, grid_bag_constraints);
		add(m_format);

		m_accept_new_value_without_asking = new JCheckBox("accept new value without asking", false);
		m_accept_new_value_without_asking.setEnabled(m_dialog.isEditable());
		grid_bag_constraints.gridx = 1;
		grid_bag_constraints.gridy++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_accept_new_value_without_asking, grid_bag_constraints);
		add(m_accept_new_value_without_asking);
	}

	@Override
	boolean isDisplayed(ModelItem item) {
		if (m_type == null) {
			return false;
		}
		return m_type == item;
	}

	@Override
	void highlightValidationError(ValidationError validation_error, boolean big_font) {
		// A non-null error that belongs to another model item, or any error while no type is
		// linked, leaves the highlighting untouched. A null error resets every widget to its base
		// highlight.
		if (validation_error != null) {
			if (m_type == null) {
				return;
			}
			if (m_type != validation_error.getModelItem()) {
				return;
			}
		}
		// With no linked type every property counts as changed. These flags choose each widget's
		// level: 0 or 2 for the base highlight, and one more (1 or 3) when an error names the
		// property.
		boolean property_6_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 6);
		boolean property_12_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 12);
		boolean property_7_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 7);
		boolean property_8_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 8);
		boolean property_9_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 9);
		boolean property_10_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 10);
		boolean property_11_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 11);
		if (m_nullable != null) {
			highlightProperty(property_6_changed ? (byte) 2 : (byte) 0, m_nullable);
		}
		if (m_accept_new_value_without_asking != null) {
			highlightProperty(property_12_changed ? (byte) 2 : (byte) 0, m_accept_new_value_without_asking);
		}
		if (m_charset_base_combobox != null) {
			highlightProperty(property_7_changed ? (byte) 2 : (byte) 0, m_charset_base_combobox, m_charset_base_label);
		}
		if (m_min_length != null) {
			highlightProperty(property_8_changed ? (byte) 2 : (byte) 0, m_min_length, m_min_length_label);
		}
		if (m_max_length != null) {
			highlightProperty(property_9_changed ? (byte) 2 : (byte) 0, m_max_length, m_max_length_label);
		}
		if (m_format != null) {
			highlightProperty(property_10_changed ? (byte) 2 : (byte) 0, m_format, m_format_label);
		}
		if (validation_error == null) {
			return;
		}
		Iterable<Byte> property_identifiers = validation_error.getPropertyIDs();
		if (property_identifiers == null) {
			return;
		}
		// Only the first property ID in the error is passed with the caller's big_font value. The
		// flag is cleared after each pass, so later IDs use the normal font. IDs this panel has no
		// widget for fall through to default and change nothing.
		for (Byte property_identifier : property_identifiers) {
			switch (property_identifier) {
				case 6:
					highlightProperty(property_6_changed ? (byte) 3 : (byte) 1, m_nullable, big_font);
					break;
				case 7:
					highlightProperty(property_7_changed ? (byte) 3 : (byte) 1, m_charset_base_combobox, m_charset_base_label, big_font);
					break;
				case 8:
					highlightProperty(property_8_changed ? (byte) 3 : (byte) 1, m_min_length, m_min_length_label, big_font);
					break;
				case 9:
					highlightProperty(property_9_changed ? (byte) 3 : (byte) 1, m_max_length, m_max_length_label, big_font);
					break;
				case 10:
					highlightProperty(property_10_changed ? (byte) 3 : (byte) 1, m_format, m_format_label, big_font);
					break;
				case 12:
					highlightProperty(property_12_changed ? (byte) 3 : (byte) 1, m_accept_new_value_without_asking, big_font);
					break;
				default:
					break;
			}
			big_font = false;
		}
	}


//--- NULLABLE PROPERTY PANEL IMPLEMENTATION ----------- 

	@Override
	public boolean isNullable() {
		// This reads the checkbox, not the linked type, so it also reflects edits that
		// constructDataType has not written back yet. Another panel's setProperties uses it to
		// copy the value.
		return m_nullable.isSelected();
	}


//--- TEXTUAL PROPERTY PANEL IMPLEMENTATION ------------

	@Override
	public String getCharacterSetBaseIdentifier() {
		// Returns the display string of the selected entry; for the empty entry that is the empty
		// string. This is the value that setProperties(TypePropertyPanel) passes to
		// setSelectedItem.
		return (String) m_charset_base_combobox.getSelectedItem();
	}


//--- SPECIFIC GETTER IMPLEMENTATION -------------------

	public String getSpecifiedMinLength() {
		// These three getters return the raw, untrimmed field text, while constructDataType trims
		// it before storing.
		return m_min_length.getText();
	}

	public String getSpecifiedMaxLength() {
		return m_max_length.getText();
	}

	public String getSpecifiedFormat() {
		return m_format.getText();
	}


//--- MODEL ITEM RELATED METHODS ------------------------

	@Override
	int getItemType() {
		return 6;
	}

	@Override
	void detachFromAllModelItems() {
		// After detaching, isDisplayed returns false for every item, and the next
		// constructDataType call builds a new type instead of changing the old one.
		m_type = null;
	}


//--- DATA TYPE RELATED METHODS -------------------------

	@Override
	DataType constructDataType(ModelItem object) {
		boolean nullable = m_nullable.isSelected();
		// Index 0 of the combo box is the empty entry, so the identifier is shifted by one
		Byte character_set_base_identifier = (byte) (m_charset_base_combobox.getSelectedIndex() - 1);
		if ((character_set_base_identifier < 0) || (character_set_base_identifier > 4)) {
			character_set_base_identifier = null;
		}
		// Lengths are passed to the type as strings. Any parsing or range checking of them happens
		// in StringSelectionType, not here.
		String min_len = m_min_length.getText().trim();  
		String max_len = m_max_length.getText().trim();  
		String format = m_format.getText().trim();
		boolean accept_new_value_without_asking = m_accept_new_value_without_asking.isSelected();
		// This panel does not edit the predefined values: an existing type keeps its own, and a new
		// one starts without any.
		Vector<String> predefined_values = (m_type != null) ? m_type.getPredefinedValues() : new Vector<String>();
		// An existing type is changed in place, so other holders of that same object see the new
		// values. Otherwise the new type is created for the given model item and stored in m_type,
		// so later calls update it instead of creating another.
		if (m_type != null) {
			m_type.setNullable(nullable);
			m_type.setCharacterSetBase(character_set_base_identifier);
			m_type.setMinLength(min_len);
			m_type.setMaxLength(max_len);
			m_type.setFormat(format);
			m_type.setAcceptNewValueWithoutAsking(accept_new_value_without_asking);
			m_type.setPredefinedValues(predefined_values);
		} else {
			m_type = new StringSelectionType(object, null, nullable, character_set_base_identifier, min_len, max_len, format, predefined_values, accept_new_value_without_asking);
		}
		return m_type;
	}

	@Override
	public void keyTyped(KeyEvent event) {
		// Runtime exceptions from key handling are passed to the main service provider along with
		// the event rather than being rethrown from the listener.
		try {
			processKeyTypedEvent(event);
		} catch (RuntimeException e) {
			getMainServiceProvider().processUnhandledException(e, event);
		}
	}

	private void processKeyTypedEvent(KeyEvent event) {
		// Only the two length fields are filtered; typed characters in other fields that notify
		// this listener pass through unchanged.
		if ((event.getSource() == m_min_length) || (event.getSource() == m_max_length)) {
			blockNonDigitCharacter(event);
		}
	}

}
