package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.RecordType;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;

/**
 * A <code>RecordTypePropertyPanel</code> allows the configuration of a record
 * type model item. The panel only allows to configure the nullability of the
 * represented type.
 *
 */
class RecordTypePropertyPanel extends TypePropertyPanel {
    /**
     * Checkbox to toggle whether the represented data type is nullable.
     */
    private JCheckBox m_nullable;
    /**
     * The data type configuration dialog the panel belongs to. The dialog
     * provides the editability of the panel and the validation state icon
     * provider.
     */
    private DataTypeConfigurationDialog m_dialog;
    /**
     * The validation state icon provider of the configuration
     * dialog.
     */
    private ValidationStateIconProvider m_validation_state_icon_provider;

     /**
     * Creates a record type property panel.
     *
     * @param dialog the data type configuration dialog the panel
     * belongs to.
     * @param record_type the record type that is displayed on the panel.
     */
    RecordTypePropertyPanel(DataTypeConfigurationDialog dialog,
            RecordType record_type) {
        super(dialog.getMainServiceProvider());
        m_dialog = dialog;
        // The icon provider is stored but never read in this class.
        m_validation_state_icon_provider =
                m_dialog.getValidationStateIconProvider();

        init();
        m_nullable.setSelected(record_type.isNullable());
    }

     /**
     * Creates a record type property panel.
     *
     * @param dialog the data type configuration dialog the panel
     * belongs to.
     * @param property_panel the record type property panel to be
     * duplicated by this record type property panel.
     */
    RecordTypePropertyPanel(DataTypeConfigurationDialog dialog,
            TypePropertyPanel property_panel) {
        // The nullable state of the given panel is copied after initialisation.
        super(dialog.getMainServiceProvider());
        m_dialog = dialog;
        m_validation_state_icon_provider =
                m_dialog.getValidationStateIconProvider();

        init();
        if (property_panel instanceof RecordTypePropertyPanel) {
            m_nullable.setSelected(((RecordTypePropertyPanel) property_panel)
                    .m_nullable.isSelected());
        }
    }

    /**
     * Initialises this type property panel.
     */
    private void init() {
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();

        // Nullability checkbox:
        m_nullable = new JCheckBox("nullable", false);
        // Editability is read from the dialog once at creation; this class never updates it
        // afterwards.
        m_nullable.setEnabled(m_dialog.isEditable());
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_nullable, constraints);
        add(m_nullable);
    }

    @Override
    /*
     * Dummy method, as a record panel does not manage any type property
     * panels.
     */
    boolean isDisplayed(ModelItem model_item) {
        return false;
    }

    @Override
    public void highlightValidationError(ValidationError ve, boolean only_once) {
        // Dummy method, as a record panel does not highlight any
        // validation errors.
    }

    @Override
    int getItemType() {
        // 34 is the item type code returned for record types.
        return 34;
    }

    @Override
    /*
     * Dummy method, since no model items are attached to a record
     * type property panel.
     */
    void detachFromAllModelItems() {}

    @Override
    DataType constructDataType(ModelItem parent) {
        // No data type is built here; callers receive null and have to handle it.
        return null;
    }
}
