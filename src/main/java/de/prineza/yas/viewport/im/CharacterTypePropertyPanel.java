/*
 * Swing panel that edits a character data type's nullable flag and character set base, laid out
 * with a GridBagLayout. It is filled either from an existing CharacterType or from another
 * property panel, copying what that panel exposes through the nullable and textual interfaces.
 * constructDataType writes the control values back into the attached type, or creates a new type
 * when none is attached. detachFromAllModelItems drops that attachment. highlightValidationError
 * marks the controls by whether each property changed and by which property ids a validation error
 * names.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.CharacterType;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
class CharacterTypePropertyPanel extends TypePropertyPanel implements NullablePropertyPanel, TextualPropertyPanel {

	private JLabel m_validation_state_label;
	private JLabel m_charset_base_label;
	private JCheckBox m_nullable;
	private JComboBox m_charset_base_combobox;
	private CharacterType m_type;
	private DataTypeConfigurationDialog m_dialog;
	private ValidationStateIconProvider m_validation_state_icon_provider;

	CharacterTypePropertyPanel(DataTypeConfigurationDialog dialog, CharacterType type) {
		super(dialog.getMainServiceProvider());
		m_dialog = dialog;
		m_type = type;
		m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
		// init reads m_dialog and the icon provider, so both must be assigned first; setProperties
		// needs the controls that init creates.
		init();
		setProperties();
		m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(m_type.getValidationState()));
	}
	
	/**
	 * m_type stays null here, so this panel starts unattached and its icon is looked up with state
	 * 0.
	 */
	CharacterTypePropertyPanel(DataTypeConfigurationDialog dialog, TypePropertyPanel other) {
		super(dialog.getMainServiceProvider());
		m_dialog = dialog;
		m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
		init();
		setProperties(other);
		m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(
				(m_type == null) ? (byte) 0 : m_type.getValidationState()
		));
	}
	
	/**
	 * Example: a stored base of 0 selects index 1, "ISO-10646-UCS-2 (Unicode)", and a null base
	 * selects the empty entry.
	 */
	private void setProperties() {
		if (m_type == null) {
			return;
		}
		Byte specified_character_set_base = m_type.getSpecifiedCharacterSetBase();
		m_nullable.setSelected(m_type.isNullable());
		// combobox index 0 is the empty entry, so base values are shifted by one
		m_charset_base_combobox.setSelectedIndex((specified_character_set_base == null) ? 0 : specified_character_set_base.byteValue() + 1);
	}
	
	/**
	 * Each capability is copied only if the other panel implements the matching interface, so
	 * switching from a panel without a charset keeps the empty default.
	 */
	private void setProperties(TypePropertyPanel other) {
		if (other == null) {
			return;
		}
		if (other instanceof NullablePropertyPanel) {
			m_nullable.setSelected(((NullablePropertyPanel) other).isNullable());
		}
		if (other instanceof TextualPropertyPanel) {
			// Selection is by string equality with the combobox entries, so it carries over
			// between panels built from the same list.
			m_charset_base_combobox.setSelectedItem(((TextualPropertyPanel) other).getCharacterSetBaseIdentifier());
		}
	}
	
	private void init() {
		GridBagLayout grid_bag_layout = new GridBagLayout();
		setLayout(grid_bag_layout);
		GridBagConstraints grid_bag_constraints = new GridBagConstraints();
		// Starting at -1 lets the first gridy++ place the top row at 0.
		grid_bag_constraints.gridx = -1;
		grid_bag_constraints.gridy = -1;
		
		m_validation_state_label = new JLabel();
		m_validation_state_label.setVisible(m_validation_state_icon_provider.isValidationStatusIconEnabled());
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
		// gridy is not incremented here, so the checkbox shares row 0 with the validation label,
		// which sits at column 2.
		grid_bag_constraints.gridx = 0;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		grid_bag_constraints.weightx = 0;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHEAST;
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

		// The position of each entry defines the mapping: index i stands for base i - 1.
		// setProperties and constructDataType both depend on this order.
		String[] character_set_bases = { "", "ISO-10646-UCS-2 (Unicode)", "ISO-10646-UCS-4 (Unicode)", "US-ASCII (7 bit)", "Windows-1252", "ISO-8859-1 (Western European)" };

		m_charset_base_combobox = new JComboBox(character_set_bases);
		m_charset_base_combobox.setEnabled(m_dialog.isEditable());
		m_charset_base_combobox.setEditable(false);
		grid_bag_constraints.gridx++;
		grid_bag_constraints.gridwidth = 1;
		grid_bag_constraints.gridheight = 1;
		// The large weightx gives the combobox's cell all spare horizontal space, pushing the
		// validation label's column to the right edge.
		grid_bag_constraints.weightx = 100;
		grid_bag_constraints.weighty = 0;
		grid_bag_constraints.anchor = GridBagConstraints.NORTHWEST;
		grid_bag_constraints.fill = GridBagConstraints.NONE;
		grid_bag_layout.setConstraints(m_charset_base_combobox, grid_bag_constraints);
		add(m_charset_base_combobox);
	}

	@Override
	boolean isDisplayed(ModelItem model_item) {
		// Without this check, a null model_item would match an unattached panel.
		if (m_type == null) {
			return false;
		}
		return (m_type == model_item);
	}

	@Override
	void highlightValidationError(ValidationError validation_error, boolean clear) {
		// With no error, both controls get mode 2 if the panel is unattached and 0 otherwise, then
		// the method returns.
		boolean changed_nullable = (m_type == null);
		boolean changed_base = (m_type == null);
		if (validation_error != null) {
			// An error is ignored unless it belongs to this panel's attached type.
			if (m_type == null) {
				return;
			}
			if (m_type != validation_error.getModelItem()) {
				return;
			}
			// Property id 1 is the nullable flag and id 2 the character set base, matching the
			// switch below.
			changed_nullable = m_type.isPropertyChanged((byte) 1);
			changed_base = m_type.isPropertyChanged((byte) 2);
		}
		if (m_nullable != null) {
			highlightProperty(changed_nullable ? (byte) 2 : (byte) 0, m_nullable);
		}
		if (m_charset_base_combobox != null) {
			highlightProperty(changed_base ? (byte) 2 : (byte) 0, m_charset_base_combobox, m_charset_base_label);
		}
		if (validation_error == null) {
			return;
		}
		Iterable<Byte> validation_error_property_ids = validation_error.getPropertyIDs();
		if (validation_error_property_ids == null) {
			return;
		}
		byte highlighting_mode_value;
		Iterator<Byte> iterator = validation_error_property_ids.iterator();
		while (iterator.hasNext()) {
			switch (iterator.next().byteValue()) {
			case 1:
				// A property named by the error gets mode 3 if it also changed, otherwise 1.
				highlighting_mode_value = changed_nullable ? (byte) 3 : (byte) 1;
				highlightProperty(highlighting_mode_value, m_nullable, clear);
				break;
			case 2:
				highlighting_mode_value = changed_base ? (byte) 3 : (byte) 1;
				highlightProperty(highlighting_mode_value, m_charset_base_combobox, m_charset_base_label, clear);
				break;
			default:
				break;
			}
			// Only the first listed id is highlighted with the caller's clear flag, so later ids
			// add to the highlighting instead of clearing it. Unknown ids also reset the flag.
			clear = false;
		}
	}
	
	@Override
	public boolean isNullable() {
		return m_nullable.isSelected();
	}

	@Override
	public String getCharacterSetBaseIdentifier() {
		return (String) m_charset_base_combobox.getSelectedItem();
	}

	@Override
	int getItemType() {
		return 2;
	}

	@Override
	void detachFromAllModelItems() {
		m_type = null;
	}

	@Override
	DataType constructDataType(ModelItem model_item) {
		boolean nullable_state;
		Byte character_set_base;
		// Example: selecting index 3 gives base 2, and the empty entry gives null.
		nullable_state = m_nullable.isSelected();
		// Index 0 is the empty entry, so subtracting one maps it to -1. Only results 0 to 4 are
		// kept as a base. Anything outside that range, including -1, is stored as null.
		character_set_base = (byte) (m_charset_base_combobox.getSelectedIndex() - 1);
		if ((character_set_base < 0) || (character_set_base > 4)) {
			character_set_base = null;
		}
		// When attached, model_item is ignored and the same instance is updated in place and
		// returned.
		if (m_type != null) {
			m_type.setNullable(nullable_state);
			m_type.setCharacterSetBase(character_set_base);
			return m_type;
		}
		return new CharacterType(model_item, nullable_state, character_set_base);
	}

}
