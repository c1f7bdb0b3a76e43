/*
 * Builds the Swing editor for a relation data type: an association with or without a
 * back-reference attribute, an aggregation or a composition. The item type fixes the rows: a
 * validation icon and a nullable check box, then labelled editors for the target class and,
 * depending on the kind, a target attribute and a link class. init() lays out the labels and
 * records their grid cells, and the display methods then put each editor in the column to the
 * right of its label. A panel can be built from an existing RelationType, or for a new kind by
 * taking over the sub-panels of the panel it replaces. constructDataType() later writes the edited
 * values back into the RelationType, creating it first if none exists.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Class;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.RelationType;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

class RelationTypePropertyPanel extends TypePropertyPanel implements NullablePropertyPanel,
        NamedTypeReferencePropertyPanelListener
{

    /**
     * Owning dialog; supplies the model, the editable flag, the validation icon provider and the
     * main service provider.
     */
    private DataTypeConfigurationDialog m_dialog;
    private JLabel m_validation_state_label;
    private JLabel m_target_class_label;
    private JLabel m_target_attribute_label;
    private JLabel m_link_class_label;
    /**
     * Stays null, like the labels, when init() returns early for an unsupported item type.
     */
    private JCheckBox m_nullable;
    private NamedTypeReferencePropertyPanel m_target_class_panel;
    private AssociationTargetAttributePropertyPanel m_target_attribute_panel;
    /**
     * Each editor sub-panel is null when the item type has no such row, or after a remove method
     * has handed it to another panel.
     */
    private NamedTypeReferencePropertyPanel m_link_class_panel;
    // item type describing the relation (association, aggregation etc.) which needs to be edited/created
    private int m_item_type;
    /**
     * Model item being edited; null for a new relation until constructDataType() creates one, and
     * again after detachFromAllModelItems().
     */
    private RelationType m_type;
    /**
     * Null when init() skipped the layout; every display method returns at once in that case, so
     * no editor is added.
     */
    private GridBagLayout m_gbl;
    // grid positions of the property labels
    private int m_gridx_target_class_label = 0;
    private int m_gridy_target_class_label = 0;
    private int m_gridx_target_attribute_label = 0;
    private int m_gridy_target_attribute_label = 0;
    private int m_gridx_link_class_label = 0;
    private int m_gridy_link_class_label = 0;

    /**
     * Edits an existing relation: the item type comes from the model item, and each editor is
     * filled from its current values. init() must run first, because it creates the check box and
     * the grid cells the display methods rely on.
     */
    RelationTypePropertyPanel(DataTypeConfigurationDialog dialog, RelationType type)
    {
        super(dialog.getMainServiceProvider());

        m_type = type;
        m_dialog = dialog;
        m_item_type = m_type.getItemType();
        init();
        m_nullable.setSelected(m_type.isNullable());
        // Kinds, as constructDataType() creates them: 16 unidirectional association (target and
        // link class), 17 bidirectional association (also target attribute), 18 aggregation and 19
        // composition (target class only).
        switch (m_item_type)
        {
        case 16:
            displayTargetClass();
            displayLinkClass();
            break;
        case 17:
            displayTargetClass();
            displayTargetAttribute();
            displayLinkClass();
            break;
        case 18:
        case 19:
            displayTargetClass();
            break;
        }
        m_validation_state_label.setIcon(m_dialog.getValidationStateIconProvider().getValidationStateIcon(
                m_type.getValidationState()));
        // Both panels exist only for item type 17, so only there does a new target class name
        // reach the target attribute editor through fullNameChanged().
        if ((m_target_class_panel != null) && (m_target_attribute_panel != null))
        {
            m_target_class_panel.setNamedTypeReferencePropertyPanelListener(this);
        }
    }

    /**
     * Creates a panel for a new relation of the given kind, carrying over what the user entered in
     * the previous panel p. The nullable state is copied when p offers one. If p is another
     * relation panel, its three sub-panels are removed from it and reused where the new kind has a
     * matching row; a row with no reusable panel gets an empty editor. For example, switching from
     * kind 17 to 18 keeps the target class editor, while the taken target attribute and link class
     * panels are not placed.
     */
    RelationTypePropertyPanel(DataTypeConfigurationDialog dialog, int itemType, TypePropertyPanel p)
    {
        super(dialog.getMainServiceProvider());
        m_dialog = dialog;
        m_type = null;
        m_item_type = itemType;
        init();
        if ((p instanceof NullablePropertyPanel) && (m_nullable != null))
        {
            m_nullable.setSelected(((NullablePropertyPanel) p).isNullable());
        }
        NamedTypeReferencePropertyPanel target_class_panel = null;
        AssociationTargetAttributePropertyPanel target_attribute_panel = null;
        NamedTypeReferencePropertyPanel link_class_panel = null;
        if (p instanceof RelationTypePropertyPanel)
        {
            target_class_panel = ((RelationTypePropertyPanel) p).removeTargetClassPropertyPanel();
            target_attribute_panel = ((RelationTypePropertyPanel) p).removeTargetAttributePropertyPanel();
            link_class_panel = ((RelationTypePropertyPanel) p).removeLinkClassPropertyPanel();
        }
        switch (m_item_type)
        {
        case 16:
            displayTargetClassPanel(target_class_panel);
            displayLinkClassPanel(link_class_panel);
            break;
        case 17:
            displayTargetClassPanel(target_class_panel);
            displayTargetAttributePanel(target_attribute_panel);
            displayLinkClassPanel(link_class_panel);
            break;
        case 18:
        case 19:
            displayTargetClassPanel(target_class_panel);
            break;
        }
        // With no model item yet, the icon is looked up for validation state 0.
        if (m_validation_state_label != null)
        {
            m_validation_state_label.setIcon(m_dialog.getValidationStateIconProvider().getValidationStateIcon(
                    m_type == null ? (byte) 0 : m_type.getValidationState()));
        }
        if ((m_target_class_panel != null) && (m_target_attribute_panel != null))
        {
            m_target_class_panel.setNamedTypeReferencePropertyPanelListener(this);
        }
    }

    /**
     * Runs when a reference editor's full name changes; only the target class editor is handled.
     * The name is resolved in the dialog's model, a TypeDef is replaced by its effective type, and
     * the result is passed on only if it is a Class. An empty or unresolved name, a missing model
     * or a non-class type passes null, so the target attribute editor can reset its choices.
     */
    @Override
    public void fullNameChanged(NamedTypeReferencePropertyPanel pan, String full_name)
    {
        if (pan == null)
        {
            return;
        }
        if (pan == m_target_class_panel)
        {
            Class target_class = null;
            if ((full_name != null) && !full_name.isEmpty())
            {
                InformationModel model = m_dialog.getModel();
                if (model != null)
                {
                    DataType type = model.accessNamedTypeByQualifiedName(full_name);
                    if ((type != null) && (type instanceof TypeDef))
                    {
                        type = ((TypeDef) type).getEffectiveType();
                    }
                    if ((type != null) && (type instanceof Class))
                    {
                        target_class = (Class) type;
                    }
                }
            }
            if (m_target_attribute_panel != null)
            {
                m_target_attribute_panel.targetClassChanged(target_class);
            }
        }
    }

    /**
     * Lays out the fixed cells for the four supported kinds; any other item type leaves the panel
     * empty with m_gbl null. gridy starts at -1 and is raised before each new row, so the cells
     * are: validation icon at (2,0), nullable at (1,0), target class label at (0,1), then for kind
     * 17 target attribute at (0,2) and link class at (0,3), while for kind 16 the link class label
     * takes (0,2).
     */
    private void init()
    {
        if ((m_item_type != 16) && (m_item_type != 17)
                && (m_item_type != 18) && (m_item_type != 19))
        {
            return;
        }
        m_gbl = new GridBagLayout();
        setLayout(m_gbl);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = -1;
        constraints.gridy = -1;
        m_validation_state_label = new JLabel();
        m_validation_state_label.setVisible(m_dialog.getValidationStateIconProvider().isValidationStatusIconEnabled());
        // Only the first row increments gridy; the check box below reuses the same row in column
        // 1.
        constraints.gridx = 2;
        constraints.gridy += 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        m_gbl.setConstraints(m_validation_state_label, constraints);
        add(m_validation_state_label);

        m_nullable = new JCheckBox("nullable", false);
        m_nullable.setEnabled(m_dialog.isEditable());
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        m_gbl.setConstraints(m_nullable, constraints);
        add(m_nullable);

        // The wording follows the kind: 18 and 19 get "Aggregated class", 16 and 17 get "Target
        // class".
        String target_label_txt = ((m_item_type == 18) || (m_item_type == 19)) ? "Aggregated class: "
                : "Target class: ";
        m_target_class_label = new JLabel(target_label_txt);
        constraints.gridx = 0;
        constraints.gridy += 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        m_gbl.setConstraints(m_target_class_label, constraints);
        add(m_target_class_label);
        m_gridx_target_class_label = constraints.gridx;
        m_gridy_target_class_label = constraints.gridy;
        if (m_item_type == 17)
        {
            m_target_attribute_label = new JLabel("Target attribute: ");
            constraints.gridx = 0;
            constraints.gridy += 1;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.NONE;
            m_gbl.setConstraints(m_target_attribute_label, constraints);
            add(m_target_attribute_label);
            m_gridx_target_attribute_label = constraints.gridx;
            m_gridy_target_attribute_label = constraints.gridy;
        }
        if ((m_item_type == 16) || (m_item_type == 17))
        {
            m_link_class_label = new JLabel("Link class: ");
            constraints.gridx = 0;
            constraints.gridy += 1;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.NONE;
            m_gbl.setConstraints(m_link_class_label, constraints);
            add(m_link_class_label);
            m_gridx_link_class_label = constraints.gridx;
            m_gridy_link_class_label = constraints.gridy;
        }
    }

    /**
     * Adds the target class editor beside its label, filled from the model item's target reference
     * or empty for a new relation. weightx 100 with fill BOTH lets the editor column take the
     * spare width, while labels have weight 0.
     */
    private void displayTargetClass()
    {
        if (m_gbl == null)
        {
            return;
        }
        GridBagConstraints constraints = new GridBagConstraints();
        if (m_type != null)
        {
            m_target_class_panel = new NamedTypeReferencePropertyPanel(m_dialog,
                    m_type.getNamedTargetTypeReference(),
                    (byte) 2);
        } else
        {
            m_target_class_panel = new NamedTypeReferencePropertyPanel(m_dialog, (NamedTypeReference) null,
                    (byte) 2);
        }
        m_target_class_panel.setBorder(BorderFactory.createLoweredBevelBorder());
        constraints.gridx = m_gridx_target_class_label + 1;
        constraints.gridy = m_gridy_target_class_label;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        m_gbl.setConstraints(m_target_class_panel, constraints);
        add(m_target_class_panel);
    }

    /**
     * Same placement as displayTargetClass(), but adopts a panel taken from the previous relation
     * panel; only a newly created empty editor gets the bevel border here.
     */
    private void displayTargetClassPanel(NamedTypeReferencePropertyPanel p)
    {
        if (m_gbl == null)
        {
            return;
        }
        GridBagConstraints constraints = new GridBagConstraints();
        if (p != null)
        {
            m_target_class_panel = p;
        } else
        {
            m_target_class_panel = new NamedTypeReferencePropertyPanel(m_dialog, (NamedTypeReference) null,
                    (byte) 2);
            m_target_class_panel.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        constraints.gridx = m_gridx_target_class_label + 1;
        constraints.gridy = m_gridy_target_class_label;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        m_gbl.setConstraints(m_target_class_panel, constraints);
        add(m_target_class_panel);
    }

    /**
     * Adds the target attribute editor, given the model item's effective target type cast to Class
     * and its current corresponding attribute name, or nulls for a new relation.
     */
    private void displayTargetAttribute()
    {
        if (m_gbl == null)
        {
            return;
        }
        GridBagConstraints constraints = new GridBagConstraints();
        if (m_type != null)
        {
            m_target_attribute_panel = new AssociationTargetAttributePropertyPanel(m_dialog, (Class) m_type
                    .getEffectiveTargetType(), m_type.getCorrespondingTargetClassAttributeName());
        } else
        {
            m_target_attribute_panel = new AssociationTargetAttributePropertyPanel(m_dialog, null, null);
        }
        m_target_attribute_panel.setBorder(BorderFactory.createLoweredBevelBorder());
        constraints.gridx = m_gridx_target_attribute_label + 1;
        constraints.gridy = m_gridy_target_attribute_label;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        m_gbl.setConstraints(m_target_attribute_panel, constraints);
        add(m_target_attribute_panel);
    }

    /**
     * Adopts the previous panel's target attribute editor or creates an empty one, placed in the
     * cell right of the target attribute label.
     */
    private void displayTargetAttributePanel(AssociationTargetAttributePropertyPanel p)
    {
        if (m_gbl == null)
        {
            return;
        }
        GridBagConstraints constraints = new GridBagConstraints();
        if (p != null)
        {
            m_target_attribute_panel = p;
        } else
        {
            m_target_attribute_panel = new AssociationTargetAttributePropertyPanel(m_dialog, null, null);
            m_target_attribute_panel.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        constraints.gridx = m_gridx_target_attribute_label + 1;
        constraints.gridy = m_gridy_target_attribute_label;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        m_gbl.setConstraints(m_target_attribute_panel, constraints);
        add(m_target_attribute_panel);
    }

    /**
     * Adds the link class editor filled from the model item's link type reference, or an empty one
     * for a new relation.
     */
    private void displayLinkClass()
    {
        if (m_gbl == null)
        {
            return;
        }
        GridBagConstraints constraints = new GridBagConstraints();
        if (m_type != null)
        {
            m_link_class_panel = new NamedTypeReferencePropertyPanel(m_dialog, m_type
                    .getNamedLinkTypeReference(), (byte) 4);
        } else
        {
            m_link_class_panel = new NamedTypeReferencePropertyPanel(m_dialog, (NamedTypeReference) null,
                    (byte) 4);
        }
        m_link_class_panel.setBorder(BorderFactory.createLoweredBevelBorder());
        constraints.gridx = m_gridx_link_class_label + 1;
        constraints.gridy = m_gridy_link_class_label;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        m_gbl.setConstraints(m_link_class_panel, constraints);
        add(m_link_class_panel);
    }

    /**
     * Adopts the previous panel's link class editor or creates an empty one, placed right of the
     * link class label.
     */
    private void displayLinkClassPanel(NamedTypeReferencePropertyPanel p)
    {
        if (m_gbl == null)
        {
            return;
        }
        GridBagConstraints constraints = new GridBagConstraints();
        if (p != null)
        {
            m_link_class_panel = p;
        } else
        {
            m_link_class_panel = new NamedTypeReferencePropertyPanel(m_dialog, (NamedTypeReference) null,
                    (byte) 4);
            m_link_class_panel.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        constraints.gridx = m_gridx_link_class_label + 1;
        constraints.gridy = m_gridy_link_class_label;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 100f;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        m_gbl.setConstraints(m_link_class_panel, constraints);
        add(m_link_class_panel);
    }

    /**
     * True for the edited relation itself, or for an item shown by the target class editor or,
     * failing that, the link class editor. Without a model item nothing counts as displayed. The
     * target attribute editor is not asked.
     */
    @Override
    boolean isDisplayed(ModelItem item)
    {
        if (m_type == null)
        {
            return false;
        }
        if (m_type == item)
        {
            return true;
        }
        boolean res = false;
        if (m_target_class_panel != null)
        {
            res = m_target_class_panel.isDisplayed(item);
        }
        if (!res && (m_link_class_panel != null))
        {
            res = m_link_class_panel.isDisplayed(item);
        }
        return res;
    }

    /**
     * Marks the properties of this relation for a validation error. A null error clears the marks
     * for an existing relation, or marks every row with level 2 for a new one. An error on a
     * descendant of the relation goes only to the target class and link class editors. An error on
     * some other item is ignored. For the relation itself, each row first gets level 2 if its
     * property changed, else 0. Then each property ID named by the error raises that row to 3 if
     * changed, else 1, and is passed to its editor.
     */
    @Override
    void highlightValidationError(ValidationError s, boolean scroll_to)
    {
        boolean highlight_nullable = m_type == null;
        boolean highlight_target_class = m_type == null;
        boolean highlight_link_class = m_type == null;
        boolean highlight_target_attribute = m_type == null;
        if (s != null)
        {
            if (m_type == null)
            {
                return;
            }
            ModelItem item = s.getModelItem();
            if (item.isDescendantOf(m_type))
            {
                if (m_target_class_panel != null)
                {
                    m_target_class_panel.highlightValidationError(s, scroll_to);
                }
                if (m_link_class_panel != null)
                {
                    m_link_class_panel.highlightValidationError(s, scroll_to);
                }
                return;
            }
            if (m_type != item)
            {
                return;
            }
            // Property IDs used here: 1 nullable, 2 target class, 3 link class, 4 target
            // attribute.
            highlight_nullable = m_type.isPropertyChanged((byte) 1);
            highlight_target_class = m_type.isPropertyChanged((byte) 2);
            highlight_link_class = m_type.isPropertyChanged((byte) 3);
            highlight_target_attribute = m_type.isPropertyChanged((byte) 4);
        }
        if (m_nullable != null)
        {
            highlightProperty(highlight_nullable ? (byte) 2 : (byte) 0,
            /*property panel*/m_nullable);
        }
        if (m_target_class_label != null)
        {
            highlightProperty(highlight_target_class ? (byte) 2 : (byte) 0, null,
            /*label*/m_target_class_label);

        }
        if (m_link_class_label != null)
        {
            highlightProperty(highlight_link_class ? (byte) 2 : (byte) 0, null,
            /*label*/m_link_class_label);
        }
        if (m_target_attribute_label != null)
        {
            highlightProperty(highlight_target_attribute ? (byte) 2
                    : (byte) 0, null,
            /*label*/m_target_attribute_label);
        }
        // The target attribute editor always receives an error built for this relation with 0 and
        // no message, rather than the incoming one, before any ID-specific handling below.
        ValidationError e = new ValidationError(m_type, 0, null);
        if (m_target_attribute_panel != null)
        {
            m_target_attribute_panel.highlightValidationError(e, scroll_to);
        }
        if (s == null)
        {
            if (m_target_class_panel != null)
            {
                m_target_class_panel.highlightValidationError(null, scroll_to);
            }
            if (m_link_class_panel != null)
            {
                m_link_class_panel.highlightValidationError(null, scroll_to);
            }
            return;
        }
        Iterable<Byte> property_ids = s.getPropertyIDs();
        if (property_ids == null)
        {
            return;
        }
        for (byte id : property_ids)
        {
            switch (id)
            {
            case 1:
                highlightProperty(highlight_nullable ? (byte) 3
                        : (byte) 1,
                /*property panel*/m_nullable, scroll_to);
                break;
            case 2:
                highlightProperty(highlight_target_class ? (byte) 3
                        : (byte) 1, null,
                /*label*/m_target_class_label, scroll_to);
                m_target_class_panel.highlightValidationError(s, scroll_to);
                break;
            case 3:
                highlightProperty(highlight_link_class ? (byte) 3
                        : (byte) 1, null,
                /*label*/m_link_class_label, scroll_to);
                m_link_class_panel.highlightValidationError(s, scroll_to);
                break;
            case 4:
                highlightProperty(highlight_target_attribute ? (byte) 3
                        : (byte) 1, null,
                /*label*/m_target_attribute_label, scroll_to);
                m_target_attribute_panel.highlightValidationError(s, scroll_to);
            default:
            }
            // Only the first highlighted property may scroll the view; the rest are marked in
            // place.
            scroll_to = false;
        }
    }

    @Override
    public boolean isNullable()
    {
        return m_nullable.isSelected();
    }

    /**
     * Takes the target class editor out of this panel and clears the field so later highlight,
     * detach and construct calls skip it. Returns the editor, or null if there was none. The
     * constructor that replaces a panel calls all three remove methods.
     */
    public NamedTypeReferencePropertyPanel removeTargetClassPropertyPanel()
    {
        NamedTypeReferencePropertyPanel p = m_target_class_panel;
        if (m_target_class_panel != null)
        {
            remove(m_target_class_panel);
            m_target_class_panel = null;
        }
        return p;
    }

    /**
     * Takes the target attribute editor out of this panel and clears the field, returning the
     * editor or null.
     */
    public AssociationTargetAttributePropertyPanel removeTargetAttributePropertyPanel()
    {
        AssociationTargetAttributePropertyPanel p = m_target_attribute_panel;
        if (m_target_attribute_panel != null)
        {
            remove(m_target_attribute_panel);
            m_target_attribute_panel = null;
        }
        return p;
    }

    /**
     * Takes the link class editor out of this panel and clears the field, returning the editor or
     * null.
     */
    public NamedTypeReferencePropertyPanel removeLinkClassPropertyPanel()
    {
        NamedTypeReferencePropertyPanel p = m_link_class_panel;
        if (m_link_class_panel != null)
        {
            remove(m_link_class_panel);
            m_link_class_panel = null;
        }
        return p;
    }

    @Override
    int getItemType()
    {
        return m_item_type;
    }

    /**
     * Drops the link to the model item and asks each existing editor to do the same. Afterwards
     * isDisplayed() returns false, and constructDataType() creates a fresh RelationType.
     */
    @Override
    void detachFromAllModelItems()
    {
        m_type = null;
        if (m_target_class_panel != null)
        {
            m_target_class_panel.detachFromAllModelItems();
        }
        if (m_target_attribute_panel != null)
        {
            m_target_attribute_panel.detachFromAllModelItems();
        }
        if (m_link_class_panel != null)
        {
            m_link_class_panel.detachFromAllModelItems();
        }
    }

    /**
     * Writes the panel's state into a RelationType and returns it, or returns null for an
     * unsupported item type. With no model item, one of the four kinds is created first under
     * parent, which must be a NamedTypeProvider for the cast to succeed. This must happen before
     * the editors run, since they build their references with m_type as parent. A missing editor
     * sets its property to null; for example, an aggregation always gets a null link type and a
     * null attribute name.
     */
    @Override
    DataType constructDataType(ModelItem parent)
    {
        if ((m_item_type != 18) && (m_item_type != 19)
                && (m_item_type != 17)
                && (m_item_type != 16))
        {
            return null;
        }
        if (m_type == null)
        {
            if (m_item_type == 18)
            {
                m_type = RelationType.createAggregation((NamedTypeProvider) parent, null);
            } else if (m_item_type == 19)
            {
                m_type = RelationType.createComposition((NamedTypeProvider) parent, null);
            } else if (m_item_type == 17)
            {
                m_type = RelationType.createAttributedBiDirectionalAssociation(
                        (NamedTypeProvider) parent, null, null, null);
            } else if (m_item_type == 16)
            {
                m_type = RelationType.createAttributedUniDirectionalAssociation(
                        (NamedTypeProvider) parent, null, null);
            } else
            {
                return null;
            }
        }
        boolean is_nullable = m_nullable.isSelected();
        NamedTypeReference target_class_type = (NamedTypeReference) (m_target_class_panel == null ? null
                : m_target_class_panel.constructDataType(m_type));
        NamedTypeReference link_class_type = (NamedTypeReference) (m_link_class_panel == null ? null
                : m_link_class_panel.constructDataType(m_type));
        String corresponding_target_class_attribute_name = m_target_attribute_panel == null ? null
                : m_target_attribute_panel.getTargetAttributeName();
        m_type.setNullable(is_nullable);
        m_type.setNamedTargetTypeReference(target_class_type);
        m_type.setNamedLinkTypeReference(link_class_type);
        m_type.setCorrespondingTargetClassAttributeName(corresponding_target_class_attribute_name);
        return m_type;
    }
}
