/*
 * Shows and edits an enumeration data type in a Swing panel: a nullable checkbox, a case-sensitive
 * checkbox, a values table with its button panel, and an icon for the validation state. The panel
 * is built either around an existing EnumerationType, whose flags and values are loaded into the
 * widgets, or from a previous panel, from which only the nullable choice is carried over and no
 * type is bound. init must run before any setProperties variant, because it creates the checkboxes
 * and the EnumerationValueTable controller they use. constructDataType writes the widget state
 * back, either into the bound type or into a new EnumerationType. highlightValidationError first
 * resets all highlights and then marks the fields or table cells named by an error.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Display the properties of EnumerationType objects
 */
class EnumerationTypePropertyPanel extends TypePropertyPanel implements NullablePropertyPanel {

    /**
     * Shows the icon for the bound type's validation state; init hides it when the provider has
     * status icons disabled.
     */
    private JLabel m_validation_state_label;
    private JCheckBox m_nullable;
    private JCheckBox m_case_sensitive;
    private JTable m_enum_value_table;
    private EnumerationValueTable m_enum_value_table_controller;
    private JScrollPane m_enum_value_scrollpane;
    /**
     * Null when the panel was built from an old panel or after detachFromAllModelItems;
     * constructDataType then creates a new type instead of updating this one.
     */
    private EnumerationType m_enum_type;
    private DataTypeConfigurationDialog m_dialog;
    private ValidationStateIconProvider m_validation_state_icon_provider;

    /**
     * The fields must be set before init, which reads m_dialog and the icon provider; init must
     * come before setProperties, which fills the widgets it creates.
     */
    EnumerationTypePropertyPanel(DataTypeConfigurationDialog file_editor, EnumerationType type) {
        super(file_editor.getMainServiceProvider());
        if (type == null) {
            System.out.println("INTERNAL ERROR: EnumerationTypePropertyPanel(null)");
        }
        m_enum_type = type;
        m_dialog = file_editor;
        m_validation_state_icon_provider = file_editor.getValidationStateIconProvider();

        init();
        setProperties();
        m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(m_enum_type.getValidationState()));
    }

    /**
     * No type is bound here, so the icon is looked up for state 0 instead of a type's state.
     */
    EnumerationTypePropertyPanel(DataTypeConfigurationDialog file_editor, TypePropertyPanel old_panel) {
        super(file_editor.getMainServiceProvider());
        m_dialog = file_editor;
        m_validation_state_icon_provider = file_editor.getValidationStateIconProvider();
        init();
        setProperties(old_panel);
        m_validation_state_label.setIcon(m_validation_state_icon_provider.getValidationStateIcon(
                m_enum_type == null ? (byte) 0 : m_enum_type.getValidationState()));
    }

    /**
     * Copies the bound type's flags and values into the widgets; does nothing when no type is
     * bound.
     */
    private void setProperties() {
        if (m_enum_type == null) {
            return;
        }

        m_nullable.setSelected(m_enum_type.isNullable());
        m_case_sensitive.setSelected(m_enum_type.isCaseSensitive());
        m_enum_value_table_controller.loadEnumerationValues(m_enum_type);
        // Update enumeration value panel
        m_enum_value_table_controller.updatePanel(true);
    }

    private void setProperties(TypePropertyPanel old_panel) {
        // Only panels implementing NullablePropertyPanel pass on their nullable choice; for any
        // other panel the box stays unchecked.
        if (old_panel != null && old_panel instanceof NullablePropertyPanel) {
            m_nullable.setSelected(((NullablePropertyPanel) old_panel).isNullable());
        }
        // The table panel is refreshed even though no values were loaded into it.
        m_enum_value_table_controller.updatePanel(true);
    }

    /**
     * Lays out four rows, traced from the gridy increments: row 0 holds the status label (column
     * 2) and nullable (column 1); row 1 holds "Values:" (column 0) and case-sensitive (column 1);
     * row 2 holds the table; row 3 holds its buttons.
     */
    private void init() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        m_validation_state_label = new JLabel();
        m_validation_state_label.setVisible(m_validation_state_icon_provider.isValidationStatusIconEnabled());

        /*** Validation status indicator */
        c.gridx = 2;
        // GridBagConstraints.RELATIVE is -1, so this increment puts the first widgets in row 0.
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_validation_state_label, c);
        add(m_validation_state_label);

        m_nullable = new JCheckBox("nullable", false);
        // Both checkboxes can be changed only when the dialog is editable; the table is enabled
        // regardless.
        m_nullable.setEnabled(m_dialog.isEditable());
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_nullable, c);
        add(m_nullable);

        JLabel jl = new JLabel("Values: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(jl, c);
        add(jl);

        m_case_sensitive = new JCheckBox("Case-sensitive");
        m_case_sensitive.setEnabled(m_dialog.isEditable());
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_case_sensitive, c);
        add(m_case_sensitive);

        // The controller owns the table and its button panel, and loads and saves the enumeration
        // values.
        m_enum_value_table_controller = new EnumerationValueTable(m_dialog.getMainServiceProvider());
        m_enum_value_table = m_enum_value_table_controller.getTable();
        m_enum_value_table.setEnabled(true);

        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Only the table cell has weight, so it takes all extra space when the panel is resized.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        m_enum_value_scrollpane = new JScrollPane(m_enum_value_table);
        gridbag.setConstraints(m_enum_value_scrollpane, c);
        add(m_enum_value_scrollpane);

        JPanel panel = m_enum_value_table_controller.getButtonPanel();
        // gridx is still 1 from the table, so the buttons sit directly below it.
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(panel, c);
        add(panel);
    }

    @Override
    boolean isDisplayed(ModelItem item) {
        // Compares by identity; a panel with no bound type shows no item.
        if (m_enum_type == null) {
            return false;
        }
        return m_enum_type == item;
    }

    @Override
    public void highlightValidationError(ValidationError error, boolean use_default_color) {
        // A null error only clears highlights; an error for another model item is ignored
        // entirely, without clearing.
        if (error != null) {
            if (m_enum_type == null) {
                return;
            }
            if (m_enum_type != error.getModelItem()) {
                return;
            }
        }

        // Each checkbox gets level 2 instead of 0 on reset, and 3 instead of 1 when in error, if
        // its property id (6 or 8) was changed by the user; with no bound type both count as
        // changed.
        boolean nullable_property_changed_by_user = (m_enum_type == null ? true : m_enum_type.isPropertyChanged((byte) 6));
        boolean case_sensitive_property_changed_by_user = (m_enum_type == null ? true : m_enum_type.isPropertyChanged((byte) 8));

        if (m_nullable != null) {
            highlightProperty(nullable_property_changed_by_user ? (byte) 2 : (byte) 0, m_nullable);
        }
        if (m_case_sensitive != null) {
            highlightProperty(case_sensitive_property_changed_by_user ? (byte) 2 : (byte) 0, m_case_sensitive);
        }

        // Clears all table highlights before any new ones are applied.
        m_enum_value_table_controller.highlightValidationError(null, (byte) -1, null, null);

        if (error == null) {
            return;
        }

        Iterable change_property__iterable = null;
        Iterable error_property__iterable = null;
        error.getModelItem();
        // If the error concerns a nested object, its property ids go to the table and the checkbox
        // loop runs over an empty Vector; otherwise the ids go to the checkbox loop. A null id
        // list stops after the reset.
        if (error.getNestedObject() != null) {
            change_property__iterable = new Vector();
            if (null == (error_property__iterable = error.getPropertyIDs())) {
                return;
            }
        } else {
            if (null == (change_property__iterable = error.getPropertyIDs())) {
                return;
            }
            error_property__iterable = new Vector();
        }

        // Ids other than 6 and 8 are skipped here, but they still turn off the default colour for
        // later ids.
        for (Iterator it = change_property__iterable.iterator(); it.hasNext();) {
            Byte eId = (Byte) it.next();
            switch (eId.byteValue()) {
                case 6:
                    highlightProperty(nullable_property_changed_by_user ? (byte) 3 : (byte) 1, m_nullable, use_default_color);
                    break;
                case 8:
                    highlightProperty(case_sensitive_property_changed_by_user ? (byte) 3 : (byte) 1, m_case_sensitive, use_default_color);
                    break;
            }
            // Only the first id in the list may use the default colour.
            use_default_color = false;
        }

        // Highlight nested object
        if (null != error.getNestedObject()) {
            // Only the first id is passed to the table before the loop breaks; an empty list
            // passes none.
            for (Iterator it = error_property__iterable.iterator(); it.hasNext();) {
                Byte eId = (Byte) it.next();
                m_enum_value_table_controller.highlightValidationError(error, eId.byteValue(), LIGHT_RED, RED);
                break;
            }
        }
    }

    @Override
    public boolean isNullable() {
        return m_nullable.isSelected();
    }

    @Override
    int getItemType() {
        return 3;
    }

    @Override
    void detachFromAllModelItems() {
        // After this, constructDataType builds a new EnumerationType instead of changing the old
        // one.
        m_enum_type = null;
        m_enum_value_table_controller.detachFromAllModelItems();
    }

    @Override
    DataType constructDataType(ModelItem parent_item) {
        // Reads both checkboxes, then updates and returns the bound type in place, or creates one
        // under parent_item; in both cases the controller writes the table's values into the
        // returned type.
        boolean nullable = m_nullable.isSelected();
        boolean case_sensitive = m_case_sensitive.isSelected();
        EnumerationType result_type = null;
        if (m_enum_type != null) {
            m_enum_type.setNullable(nullable);
            m_enum_type.setCaseSensitive(case_sensitive);
            m_enum_value_table_controller.saveEnumerationValues(m_enum_type);
            return m_enum_type;
        } else {
            result_type = new EnumerationType(parent_item);
            result_type.setNullable(nullable);
            result_type.setCaseSensitive(case_sensitive);
            m_enum_value_table_controller.saveEnumerationValues(result_type);
            return result_type;
        }
    }
}
