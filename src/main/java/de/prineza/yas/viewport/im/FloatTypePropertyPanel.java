/*
 * Shows and edits the settings of a floating-point data type in a grid form: two check-boxes for
 * nullable and double precision, and two text fields for the minimum and maximum value. The form
 * is filled either from an existing FloatType or, for a new type, only its nullable box is taken
 * from the panel being replaced. constructDataType reads the widgets back and writes them into the
 * held FloatType or builds a new one, while highlightValidationError recolors the widgets using
 * the same held type. Once detachFromAllModelItems clears that reference, the panel behaves as if
 * it had been opened for a new type.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.FloatType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * prints properties of a {@code FloatType}
 *
 * @see FloatType
 */
class FloatTypePropertyPanel extends TypePropertyPanel implements NullablePropertyPanel {

	// GUI components
	private JLabel m_validation_state_label, m_min_value_label, m_max_value_label;
	private JCheckBox m_nullable, m_double_precision;
	private JTextField m_min_value, m_max_value;

	// fields
	private FloatType m_type;
	/**
	 * Read during init through isEditable, which decides whether the check-boxes are enabled and
	 * the value fields editable.
	 */
	private DataTypeConfigurationDialog m_dialog;
	private ValidationStateIconProvider m_validation_state_icon_provider;

	/**
	 * provides the GUI for an existing instance
	 *
	 * @param dialog the {@code dialog} this GUI is displayed in
	 * @param type instance
	 */
	FloatTypePropertyPanel(DataTypeConfigurationDialog dialog, FloatType type) {
		super(dialog.getMainServiceProvider());
		// The dialog and the icon provider must be stored before init, which reads both; init must
		// run before setProperties, which writes into the widgets that init creates.
		this.m_dialog = dialog;
		this.m_type = type;

		m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
		init();
		setProperties();
		// type must not be null here: setProperties tolerates null, but this line dereferences it
		// directly.
		m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(m_type.getValidationState()));
	}

	/**
	 * Provides the GUI for a non-existing {@code FloatType} instance.
	 *
	 * @param dialog the {@code dialog} this GUI is displayed in
	 * @param typePropertiesPanel current instance of the {@code TypePropertiesPanel} from which properties
	 *        are derived and will be printed in the {@code TypePropertiesPanel} to be constructed
	 */
	FloatTypePropertyPanel(DataTypeConfigurationDialog dialog, TypePropertyPanel typePropertiesPanel) {
		super(dialog.getMainServiceProvider());
		// m_type stays null, so constructDataType will create a new FloatType and isDisplayed
		// answers false for every item.
		this.m_dialog = dialog;

		m_validation_state_icon_provider = dialog.getValidationStateIconProvider();
		init();
		// Only the nullable choice can carry over; double precision and both bounds start
		// unchecked and empty.
		setProperties(typePropertiesPanel);
		// With no type yet, state 0 is handed to the icon provider.
		m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(
				m_type == null ? (byte) 0 : m_type.getValidationState()));
	}

	/**
	 * sets the properties of the underlying {@code FloatType}, if present
	 */
	private void setProperties() {
		if (m_type == null) {
			return;
		}

		final String min_value = m_type.getSpecifiedMinValueRepresentation(),
				max_value = m_type.getSpecifiedMaxValueRepresentation();

		m_nullable.setSelected(m_type.isNullable());
		m_double_precision.setSelected(m_type.isDoublePrecision());
		// A bound with no specified representation shows as an empty field, and constructDataType
		// later sends that empty string back, not null.
		m_min_value.setText(min_value == null ? "" : min_value);
		m_max_value.setText(max_value == null ? "" : max_value);
	}

	/**
	 * derives and prints settings from a given {@code TypePropertiesPanel} instance
	 *
	 * @param typePropertiesPanel instance providing settings to print
	 */
	private void setProperties(TypePropertyPanel typePropertiesPanel) {
		if (typePropertiesPanel == null) {
			return;
		}

		// Any panel implementing NullablePropertyPanel, such as the integer panel, can donate its
		// nullable setting; with any other panel the box stays unchecked.
		if (typePropertiesPanel instanceof NullablePropertyPanel) {
			this.m_nullable.setSelected(((NullablePropertyPanel) typePropertiesPanel).isNullable());
		}
	}

	/**
	 * provides the GUI of their {@code TypePropertiesPanel} instance
	 */
	private void init() {
		// set layout manager of this pane
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		final GridBagConstraints constraints = new GridBagConstraints();
		// These -1 starts are overwritten at once; gridy is raised to 0 before the first add, so
		// rows run from 0 to 3.
		constraints.gridx = -1;
		constraints.gridy = -1;

		m_validation_state_label = new JLabel();
		m_validation_state_label.setVisible(m_validation_state_icon_provider.isValidationStatusIconEnabled());
		constraints.gridx = 2;
		// Row 0 holds the validation icon in column 2 and, because gridy is not raised for the
		// next widget, the nullable box in column 1 of the same row.
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_validation_state_label, constraints);
		add(m_validation_state_label);

		// nullable check-box
		m_nullable = new JCheckBox("nullable", false);
		m_nullable.setEnabled(m_dialog.isEditable());
		constraints.gridx = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_nullable, constraints);
		add(m_nullable);

		// double precision check-box
		m_double_precision = new JCheckBox("double precision", false);
		m_double_precision.setEnabled(m_dialog.isEditable());
		constraints.gridx = 1;
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_double_precision, constraints);
		add(m_double_precision);

		// minimum value
		m_min_value_label = new JLabel("Min. value: ");
		// Rows 2 and 3 each put a label in column 0 and its field in column 1.
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_min_value_label, constraints);
		add(m_min_value_label);

		m_min_value = createTextField(10);
		// The field stays enabled even when the dialog is not editable, so only typing is blocked;
		// highlightProperty then paints its background with the panel's own color instead of the
		// state color, because isEditable is false.
		m_min_value.setEnabled(true);
		m_min_value.setEditable(m_dialog.isEditable());
		// Registers this panel so keyTyped can filter keystrokes in this field.
		m_min_value.addKeyListener(this);
		constraints.gridx++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// A weight of 100 gives column 1 the spare width, but with fill NONE and anchor NORTHWEST
		// the field keeps its preferred size at the left of its cell.
		constraints.weightx = 100.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_min_value, constraints);
		add(m_min_value);

		// maximum value
		m_max_value_label = new JLabel("Max. value: ");
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_max_value_label, constraints);
		add(m_max_value_label);

		m_max_value = createTextField(10);
		m_max_value.setEnabled(true);
		m_max_value.setEditable(m_dialog.isEditable());
		m_max_value.addKeyListener(this);
		constraints.gridx++;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 100.;
		constraints.weighty = 0.;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_max_value, constraints);
		add(m_max_value);

	}

	@Override
	boolean isDisplayed(final ModelItem model_item) {
		if (m_type == null) {
			return false;
		}
		// Identity, not equals: only the exact instance held by this panel counts as displayed.
		return m_type == model_item;
	}

	@Override
	void highlightValidationError(final ValidationError validation_error, boolean set_the_focus) {
		// An error for another item, or any error while no type is held, leaves all highlighting
		// as it is.
		if (validation_error != null) {
			if (m_type == null) {
				return;
			}
			if (m_type != validation_error.getModelItem()) {
				return;
			}
		}

		// Without a held type every property counts as changed, so a null error on a new panel
		// paints all four widgets in the changed colors; ids 1 to 4 match the case labels below.
		final boolean nullable_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 1);
		final boolean double_precision_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 2);
		final boolean min_value_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 3);
		final boolean max_value_changed = m_type == null ? true : m_type.isPropertyChanged((byte) 4);

		// reset highlighting, marking changed properties
		if (m_nullable != null) {
			highlightProperty(nullable_changed ? HIGHLIGHT_CHANGED : HIGHLIGHT_DEFAULT, m_nullable);
		}
		if (m_double_precision != null) {
			highlightProperty(double_precision_changed ? HIGHLIGHT_CHANGED : HIGHLIGHT_DEFAULT, m_double_precision);
		}
		if (m_min_value != null) {
			highlightProperty(min_value_changed ? HIGHLIGHT_CHANGED : HIGHLIGHT_DEFAULT, m_min_value, m_min_value_label);
		}
		if (m_max_value != null) {
			highlightProperty(max_value_changed ? HIGHLIGHT_CHANGED : HIGHLIGHT_DEFAULT, m_max_value, m_max_value_label);
		}

		// A null error therefore only resets the highlighting.
		if (validation_error == null) {
			return;
		}

		final Iterable<Byte> property_ids = validation_error.getPropertyIDs();
		if (property_ids == null) {
			return;
		}
		// Example: ids 3 then 1 color the minimum field and its label as errors and focus that
		// field, then color the nullable box as an error without focus; the changed variant is
		// used wherever isPropertyChanged reported a change.
		for (final byte property_id : property_ids) {
			switch (property_id) {
			case 1:
				highlightProperty(nullable_changed ? HIGHLIGHT_ERROR_CHANGED : HIGHLIGHT_ERROR, m_nullable, set_the_focus);
				break;
			case 2:
				highlightProperty(double_precision_changed ? HIGHLIGHT_ERROR_CHANGED : HIGHLIGHT_ERROR, m_double_precision, set_the_focus);
				break;
			case 3:
				highlightProperty(min_value_changed ? HIGHLIGHT_ERROR_CHANGED : HIGHLIGHT_ERROR, m_min_value, m_min_value_label, set_the_focus);
				break;
			case 4:
				highlightProperty(max_value_changed ? HIGHLIGHT_ERROR_CHANGED : HIGHLIGHT_ERROR, m_max_value, m_max_value_label, set_the_focus);
				break;
			default:
				break;
			}
			// Cleared after every id, unknown ones included, so only the first id in the list can
			// take the focus.
			set_the_focus = false;
		}
	}

	@Override
	public boolean isNullable() {
		return m_nullable.isSelected();
	}

	@Override
	int getItemType() {
		return 4;
	}

	@Override
	void detachFromAllModelItems() {
		m_type = null;
	}

	@Override
	DataType constructDataType(ModelItem SPA) {
	    final boolean nullable = m_nullable.isSelected(),
	    		double_precision = m_double_precision.isSelected();
	    final String min_value = m_min_value.getText().trim(),
	    		max_value = m_max_value.getText().trim();

	    // With a held type, it is updated in place and the same instance is returned; otherwise a
	    // new FloatType is built from SPA and the widget values.
	    if (m_type != null) {
	    	m_type.setNullable(m_nullable.isSelected());
	    	m_type.setDoublePrecision(double_precision);
	    	// Bounds arrive as trimmed strings, empty when the field is blank; no parsing happens
	    	// here.
	    	m_type.setMinValue(min_value);
	    	m_type.setMaxValue(max_value);
	    	return m_type;
	    } else {
	    	return new FloatType(SPA, nullable, double_precision, min_value, max_value);
	    }
	}


	@Override
	public void keyTyped(final KeyEvent key_event) {
		// Runtime exceptions go to the main service provider together with the event instead of
		// escaping from the Swing listener.
		try {
			processKeyTypedEvent(key_event);
		} catch (final RuntimeException e) {
			this.getMainServiceProvider().processUnhandledException(e, key_event);
		}
	}

	/**
	 * @param key_event {@code null} not allowed
	 */
	private void processKeyTypedEvent(final KeyEvent key_event) {

		// Only keystrokes from the two value fields are filtered; events from any other source
		// pass unchanged.
		if (key_event.getSource() == m_min_value || key_event.getSource() == m_max_value) {
			// '-' for negative values, '.' for fraction values
			blockNonDigitCharacter(key_event, '-', '+', '.');
		}
	}

} // end of FloatTypePropertyPanel
