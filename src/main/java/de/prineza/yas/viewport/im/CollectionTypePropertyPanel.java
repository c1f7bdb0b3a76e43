/*
 * Provides the Swing panel that edits a collection data type inside the data type configuration
 * dialog, treating item type 36 as a list, 37 as a set and 38 as a map, as constructDataType
 * shows. Each constructor binds the model type or takes over another panel, then calls init to lay
 * out the widgets for that item type and record the label rows, and only then places nested
 * TypeConfigurationPanel instances for the value type and, for maps, the key type.
 * constructDataType writes the widget values back into the model, creating the type if none is
 * attached and recursing into the nested panels. highlightValidationError either forwards an error
 * to the nested panels or marks this panel's own widgets, and typed keys in the size fields are
 * filtered to digits.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ListType;
import de.prineza.yas.db.im.MapType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.SetType;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

class CollectionTypePropertyPanel extends TypePropertyPanel
		implements NullablePropertyPanel, RecursivePropertyPanel
{

	/**
	 * Supplies the service provider, the editable flag and the validation icon provider, and is
	 * handed on to every nested type panel.
	 */
	private DataTypeConfigurationDialog m_dialog;

	private boolean m_editable = false;

	// UI items:
	private JLabel m_validation_state_label;
	/**
	 * Which widgets exist depends on m_item_type as built by init: the key label and panel only
	 * for 38, the size labels and fields for 36 and 37, and the unique box only for 36; the rest
	 * stay null, so later code checks them before use.
	 */
	private JLabel m_key_type_label;
	private JLabel m_value_type_label;
	private JLabel m_min_size_label;
	private JLabel m_max_size_label;
	private JCheckBox m_nullable;
	private TypeConfigurationPanel m_key_type_panel;
	private TypeConfigurationPanel m_value_type_panel;
	private JCheckBox m_unique;
	private JTextField m_min_size;
	private JTextField m_max_size;

	// Model items:
	private int m_item_type;
	/**
	 * At most one of the three typed fields below is set, always the same object as
	 * m_collection_type; all four are null for a panel converted from another one until
	 * constructDataType runs.
	 */
	private DataType m_collection_type = null;
	private ListType m_list_type = null;
	private MapType m_map_type = null;
	private SetType m_set_type = null;

	/**
	 * Not read here, only passed unchanged to each nested TypeConfigurationPanel.
	 */
	private int m_master_item_type = 0;

	private GridBagLayout m_gbl;

	// Grid bag system locations:
	private int m_gridx_key_type_label = 0;
	private int m_gridy_key_type_label = 0;
	private int m_gridx_value_type_label = 0;
	private int m_gridy_value_type_label = 0;


	/**
	 * Order matters: init creates the widgets and records the value label row, displayValueType
	 * needs that row, and setListTypeProperties can only fill widgets that already exist.
	 */
	CollectionTypePropertyPanel(
			DataTypeConfigurationDialog p_dialog, ListType p_list_type, int p_master_item_type)
	{
		super(p_dialog.getMainServiceProvider());

		m_dialog = p_dialog;

		m_collection_type = p_list_type;
		m_list_type = p_list_type;
		m_item_type = p_list_type.getItemType();
		m_master_item_type = p_master_item_type;

		init();
		displayValueType();
		setListTypeProperties();

		// The icon shows the stored validation state of the attached model type, with 0 passed
		// when none is attached.
		m_validation_state_label.setIcon(
				m_dialog.getValidationStateIconProvider().getValidationStateIcon(
						m_collection_type == null ?
								(byte) 0 :
								m_collection_type.getValidationState()));
	}


	/**
	 * Maps get a key panel before the value panel and have no size fields, so only the nullable
	 * flag is copied from the model.
	 */
	CollectionTypePropertyPanel(
			DataTypeConfigurationDialog p_dialog, MapType p_map_type, int p_master_item_type)
	{
		super(p_dialog.getMainServiceProvider());

		m_dialog = p_dialog;

		m_collection_type = p_map_type;
		m_map_type = p_map_type;
		m_item_type = p_map_type.getItemType();
		m_master_item_type = p_master_item_type;

		init();
		displayKeyType();
		displayValueType();
		setMapTypeProperties();

		m_validation_state_label.setIcon(
				m_dialog.getValidationStateIconProvider().getValidationStateIcon(
						m_collection_type == null ?
								(byte) 0 :
								m_collection_type.getValidationState()));
	}


	/**
	 * Sets get size fields but no unique box, so setSetTypeProperties copies only nullable and the
	 * two sizes.
	 */
	CollectionTypePropertyPanel(
			DataTypeConfigurationDialog p_dialog, SetType p_set_type, int p_master_item_type)
	{
		super(p_dialog.getMainServiceProvider());

		m_dialog = p_dialog;

		m_collection_type = p_set_type;
		m_set_type = p_set_type;
		m_item_type = p_set_type.getItemType();
		m_master_item_type = p_master_item_type;

		init();
		displayValueType();
		setSetTypeProperties();

		m_validation_state_label.setIcon(
				m_dialog.getValidationStateIconProvider().getValidationStateIcon(
						m_collection_type == null ?
								(byte) 0 :
								m_collection_type.getValidationState()));
	}


	/**
	 * Converts from another property panel when the user switches the kind of type; no model item
	 * is attached, so the new type only comes into being in constructDataType.
	 */
	CollectionTypePropertyPanel(
			DataTypeConfigurationDialog p_dialog, int p_item_type, TypePropertyPanel p_panel,
			int p_master_item_type)
	{
		super(p_panel.getMainServiceProvider());

		m_dialog = p_dialog;

		m_collection_type = null;
		m_list_type = null;
		m_map_type = null;
		m_set_type = null;
		m_item_type = p_item_type;
		m_master_item_type = p_master_item_type;

		init();

		TypeConfigurationPanel key_type_panel = null;
		TypeConfigurationPanel value_type_panel = null;
		// The nested key and value panels are detached from the old panel and reused here, so the
		// user's nested configuration survives the switch; a non-recursive source leaves both null
		// and fresh empty panels are built.
		if (p_panel instanceof RecursivePropertyPanel) {
			key_type_panel = ((RecursivePropertyPanel) p_panel).
					removeKeyTypeConfigurationPanel();
			value_type_panel = ((RecursivePropertyPanel) p_panel).
					removeValueTypeConfigurationPanel();
		}
		// Only a map shows a key panel; the value panel is placed for every item type.
		if (m_item_type == 38) {
			displayKeyTypePanel(key_type_panel);
		}
		displayValueTypePanel(value_type_panel);
		setProperties(p_panel);
		// With nothing attached yet the icon is requested for state 0.
		m_validation_state_label.setIcon(
				m_dialog.getValidationStateIconProvider().getValidationStateIcon(
						(byte) 0));
	}


	/**
	 * Copies the model's specified min and max size representations as text, not parsed numbers,
	 * so the fields show what the model holds.
	 */
	private void setListTypeProperties()
	{
		if (m_list_type == null) {
			return;
		}
		String min_size = m_list_type.getSpecifiedMinSizeRepresentation();
		String max_size = m_list_type.getSpecifiedMaxSizeRepresentation();
		m_nullable.setSelected(m_list_type.isNullable());
		m_min_size.setText(min_size);
		m_max_size.setText(max_size);
		m_unique.setSelected(m_list_type.isUnique());
	}


	private void setMapTypeProperties()
	{
		if (m_map_type == null) {
			return;
		}
		m_nullable.setSelected(m_map_type.isNullable());
	}


	private void setSetTypeProperties()
	{
		if (m_set_type == null) {
			return;
		}
		String min_size = m_set_type.getSpecifiedMinSizeRepresentation();
		String max_size = m_set_type.getSpecifiedMaxSizeRepresentation();
		m_nullable.setSelected(m_set_type.isNullable());
		m_min_size.setText(min_size);
		m_max_size.setText(max_size);
	}


	/**
	 * Nullable is copied from any NullablePropertyPanel, sizes only from another collection panel;
	 * a source without size fields yields "" from its getters, and a target without them, such as
	 * a map, skips them because its fields are null.
	 */
	private void setProperties(TypePropertyPanel p_panel)
	{
		if (p_panel == null) {
			return;
		}
		if (p_panel instanceof NullablePropertyPanel) {
			m_nullable.setSelected(((NullablePropertyPanel) p_panel).isNullable());
		}
		if (p_panel instanceof CollectionTypePropertyPanel) {
			String min_size = ((CollectionTypePropertyPanel) p_panel).getMinSize();
			String max_size = ((CollectionTypePropertyPanel) p_panel).getMaxSize();
			if (m_min_size != null) {
				m_min_size.setText(min_size);
			}
			if (m_max_size != null) {
				m_max_size.setText(max_size);
			}
		}
		// Note: The key and value type panels are taken over separately,
		// so their properties need not be set here.
	}


	/**
	 * Worked layout for a list (36): icon at row 0 column 2, nullable at row 0 column 1, unique at
	 * row 1, min size at row 2, max size at row 3 and the value label at row 4; a set gives min 1,
	 * max 2, value 3, and a map gives key label 1, value label 2.
	 */
	private void init()
	{
		m_gbl = new GridBagLayout();
		setLayout(m_gbl);

		GridBagConstraints c = new GridBagConstraints();
		// Starting at -1 makes the first gridy++ yield row 0.
		c.gridx = -1;
		c.gridy = -1;

		// Validation status icon:
		m_validation_state_label = new JLabel();
		// The icon label is always created but hidden when the icon provider has status icons
		// turned off, so setIcon calls later stay valid.
		m_validation_state_label.setVisible(
				m_dialog.getValidationStateIconProvider().isValidationStatusIconEnabled());
		c.gridx = 2;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_validation_state_label, c);
		add(m_validation_state_label);


		// Nullable modifier:
		m_nullable = new JCheckBox("nullable", false);
		m_nullable.setEnabled(m_dialog.isEditable());
		// No gridy++ here, so the nullable box shares row 0 with the validation icon, one column
		// to its left.
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_nullable, c);
		add(m_nullable);

		// Unique modifier:
		if (m_item_type == 36) {
			m_unique = new JCheckBox("unique", false);
			m_unique.setEnabled(m_dialog.isEditable());
			c.gridx = 1;
			c.gridy++;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			m_gbl.setConstraints(m_unique, c);
			add(m_unique);
		}

		// Min. and max. size:
		if (m_item_type == 36 || m_item_type == 37) {
			m_min_size_label = new JLabel("Min. size: ");
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			m_gbl.setConstraints(m_min_size_label, c);
			add(m_min_size_label);

			m_min_size = createTextField(10);
			m_min_size.setEnabled(m_dialog.isEditable());
			m_min_size.setEditable(true);
			// The panel itself listens for keys so keyTyped can restrict these fields to digits.
			m_min_size.addKeyListener(this);
			c.gridx++;
			c.gridwidth = 1;
			c.gridheight = 1;
			// The weight lets this column take extra width while fill NONE and the northwest
			// anchor keep the field at its preferred size on the left.
			c.weightx = 100.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			m_gbl.setConstraints(m_min_size, c);
			add(m_min_size);

			m_max_size_label = new JLabel("Max. size: ");
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			m_gbl.setConstraints(m_max_size_label, c);
			add(m_max_size_label);

			m_max_size = createTextField(10);
			m_max_size.setEnabled(m_dialog.isEditable());
			m_max_size.setEditable(true);
			m_max_size.addKeyListener(this);
			c.gridx++;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 100.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			m_gbl.setConstraints(m_max_size, c);
			add(m_max_size);
		}

		if (m_item_type == 38) {
			m_key_type_label = new JLabel("Key type: ");
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			m_gbl.setConstraints(m_key_type_label, c);
			add(m_key_type_label);
			// Saved so displayKeyType and displayKeyTypePanel can put the key panel beside this
			// label.
			m_gridx_key_type_label = c.gridx;
			m_gridy_key_type_label = c.gridy;
		}

		// The value row is labelled "Value type" for maps and "Element type" for lists and sets.
		String value_label_text = "Element type: ";
		if (m_item_type == 38) {
			value_label_text = "Value type: ";
		}
		m_value_type_label = new JLabel(value_label_text);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_value_type_label, c);
		add(m_value_type_label);
		m_gridx_value_type_label = c.gridx;
		m_gridy_value_type_label = c.gridy;

		return;
	}


	/**
	 * Builds a fresh key panel bound to the attached collection type as its NamedTypeProvider; the
	 * flags passed are 2 for a map and -1 otherwise.
	 */
	private void displayKeyType()
	{
		int key_type_flags = -1;
		if (m_item_type == 38) {
			key_type_flags = 2;
		}
		// Returns before building anything if init has not run, since the layout and the label
		// position come from it.
		if (m_gbl == null) {
			return;
		}
		GridBagConstraints c = new GridBagConstraints();

		m_key_type_panel =
				new TypeConfigurationPanel(m_dialog, (NamedTypeProvider) m_collection_type, key_type_flags,
						m_master_item_type);
		c.gridx = m_gridx_key_type_label + 1;
		c.gridy = m_gridy_key_type_label;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 100.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		// Unlike the text fields, the nested panel fills its cell in both directions.
		c.fill = GridBagConstraints.BOTH;
		m_gbl.setConstraints(m_key_type_panel, c);
		add(m_key_type_panel);

		return;
	}


	/**
	 * Reuses a key panel taken over from the previous panel, or builds an empty one with no
	 * provider when there is none.
	 */
	private void displayKeyTypePanel(TypeConfigurationPanel p_key_type_panel)
	{
		int key_type_flags = -1;
		if (m_item_type == 38) {
			key_type_flags = 2;
		}
		if (m_gbl == null) {
			return;
		}
		GridBagConstraints c = new GridBagConstraints();

		if (p_key_type_panel != null) {
			m_key_type_panel = p_key_type_panel;
		}
		else {
			m_key_type_panel =
					new TypeConfigurationPanel(m_dialog, null, key_type_flags, m_master_item_type);
		}
		c.gridx = m_gridx_key_type_label + 1;
		c.gridy = m_gridy_key_type_label;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 100.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		m_gbl.setConstraints(m_key_type_panel, c);
		add(m_key_type_panel);

		return;
	}


	/**
	 * Same as displayKeyType but for the value row, with flags 3 for a map and -1 otherwise.
	 */
	private void displayValueType()
	{
		int value_type_flags = -1;
		if (m_item_type == 38) {
			value_type_flags = 3;
		}
		if (m_gbl == null) {
			return;
		}
		GridBagConstraints c = new GridBagConstraints();

		m_value_type_panel =
				new TypeConfigurationPanel(m_dialog, (NamedTypeProvider) m_collection_type, value_type_flags,
						m_master_item_type);
		c.gridx = m_gridx_value_type_label + 1;
		c.gridy = m_gridy_value_type_label;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 100.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		m_gbl.setConstraints(m_value_type_panel, c);
		add(m_value_type_panel);

		return;
	}


	/**
	 * Reuses a taken-over value panel or builds an empty one with no provider, placed beside the
	 * value label.
	 */
	private void displayValueTypePanel(TypeConfigurationPanel p_value_type_panel)
	{
		int value_type_flags = -1;
		if (m_item_type == 38) {
			value_type_flags = 3;
		}
		if (m_gbl == null) {
			return;
		}
		GridBagConstraints c = new GridBagConstraints();

		if (p_value_type_panel != null) {
			m_value_type_panel = p_value_type_panel;
		}
		else {
			m_value_type_panel =
					new TypeConfigurationPanel(m_dialog, null, value_type_flags, m_master_item_type);
		}
		c.gridx = m_gridx_value_type_label + 1;
		c.gridy = m_gridy_value_type_label;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 100.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		m_gbl.setConstraints(m_value_type_panel, c);
		add(m_value_type_panel);

		return;
	}


	/**
	 * True for the attached collection type itself or for any item shown in the value or key
	 * panel; a panel with no attached type reports false even if its nested panels hold items.
	 */
	@Override
	boolean isDisplayed(ModelItem p_model_item)
	{
		if (m_collection_type == null) {
			return false;
		}
		if (m_list_type == p_model_item || m_map_type == p_model_item
				|| m_set_type == p_model_item) {
			return true;
		}
		boolean is_displayed = m_value_type_panel.isDisplayed(p_model_item);
		if (!is_displayed && m_key_type_panel != null) {
			is_displayed = m_key_type_panel.isDisplayed(p_model_item);
		}
		return is_displayed;
	}


	/**
	 * Calling with a null error clears highlights here and in the nested panels; a non-null error
	 * is either forwarded down or, if it belongs to this collection type, marked on the matching
	 * widgets.
	 */
	@Override
	void highlightValidationError(ValidationError p_validation_error, boolean p_hide_flag)
	{
		// Values for highlighting (initially set if no collection type is attached):
		boolean nullableHighlightType = m_collection_type == null;
		boolean keyTypeHighlightType = m_collection_type == null;
		boolean valueTypeHighlightType = m_collection_type == null;
		boolean minSizeHighlightType = m_collection_type == null;
		boolean maxSizeHighlightType = m_collection_type == null;
		boolean uniqueHighlightType = m_collection_type == null;
		if (p_validation_error != null) {
			// A non-null error cannot concern a panel with no attached model, so nothing is
			// touched.
			if (m_collection_type == null) {
				return; // no highlighting needed
			}
			// Identify the parent model item containing the invalid model item:
			ModelItem model_item = p_validation_error.getModelItem();
			// An error deeper in the tree belongs to a nested panel, so it is forwarded and this
			// panel's own widgets keep their current highlight.
			if (model_item.isDescendantOf(m_collection_type)) {
				// Pass error on to panel belonging to key type configuration:
				if (m_key_type_panel != null) { // can be null
					m_key_type_panel.highlightValidationError(p_validation_error, p_hide_flag);
				}
				// Pass error on to panel belonging to value type configuration:
				if (m_value_type_panel != null) { // can be null
					m_value_type_panel.highlightValidationError(p_validation_error, p_hide_flag);
				}
				return; // success
			}
			else if (m_collection_type != model_item) {
				return; // the invalid model item is not in this panel >> do not highlight anything
			}
			// We are the lonely proprietor of the invalid model item:
			nullableHighlightType = false;
			keyTypeHighlightType = false;
			valueTypeHighlightType = false;
			minSizeHighlightType = false;
			maxSizeHighlightType = false;
			uniqueHighlightType = false;
			// Each property's flag comes from the model's own record of changes, using this type's
			// property IDs: list 1 to 5 are nullable, element type, min, max and unique, map 1 to
			// 3 are nullable, key and value, and set 1 to 4 follow the list.
			if (m_list_type != null) {
				nullableHighlightType = m_list_type.isPropertyChanged((byte) 1);
				valueTypeHighlightType = m_list_type.isPropertyChanged((byte) 2);
				minSizeHighlightType = m_list_type.isPropertyChanged((byte) 3);
				maxSizeHighlightType = m_list_type.isPropertyChanged((byte) 4);
				uniqueHighlightType = m_list_type.isPropertyChanged((byte) 5);
			}
			else if (m_map_type != null) {
				nullableHighlightType = m_map_type.isPropertyChanged((byte) 1);
				keyTypeHighlightType = m_map_type.isPropertyChanged((byte) 2);
				valueTypeHighlightType = m_map_type.isPropertyChanged((byte) 3);
			}
			else if (m_set_type != null) {
				nullableHighlightType = m_set_type.isPropertyChanged((byte) 1);
				valueTypeHighlightType = m_set_type.isPropertyChanged((byte) 2);
				minSizeHighlightType = m_set_type.isPropertyChanged((byte) 3);
				maxSizeHighlightType = m_set_type.isPropertyChanged((byte) 4);
			}
		}
		// Highlight java components according to the flags:
		if (m_nullable != null) {
			highlightProperty(
					nullableHighlightType ? (byte) 2 : (byte) 0, m_nullable);
		}
		if (m_key_type_panel != null) {
			highlightProperty(
					keyTypeHighlightType ? (byte) 2 : (byte) 0,
					null, m_key_type_label);
		}
		if (m_value_type_panel != null) {
			highlightProperty(
					valueTypeHighlightType ? (byte) 2 : (byte) 0,
					null, m_value_type_label);
		}
		if (m_min_size != null) {
			highlightProperty(
					minSizeHighlightType ? (byte) 2 : (byte) 0,
					m_min_size, m_min_size_label);
		}
		if (m_max_size != null) {
			highlightProperty(
					maxSizeHighlightType ? (byte) 2 : (byte) 0,
					m_max_size, m_max_size_label);
		}
		if (m_unique != null) {
			highlightProperty(
					uniqueHighlightType ? (byte) 2 : (byte) 0, m_unique);
		}
		// With no error the clearing pass is also pushed down into both nested panels before
		// returning.
		if (p_validation_error == null) {
			// Pass error on to panel belonging to key type configuration:
			if (m_key_type_panel != null) { // can be null
				m_key_type_panel.highlightValidationError(null, p_hide_flag);
			}
			// Pass error on to panel belonging to value type configuration:
			if (m_value_type_panel != null) { // can be null
				m_value_type_panel.highlightValidationError(null, p_hide_flag);
			}
			return;
		}
		// Highlight property according to the invalid flags:
		Iterable<Byte> property_ids = p_validation_error.getPropertyIDs();
		if (property_ids == null) {
			return; // no highlighting needed
		}
		for (byte property_id : property_ids) {
			if (m_list_type != null) {
				switch (property_id) {
					case 1 -> highlightProperty(
							nullableHighlightType ? (byte) 3 : (byte) 1,
							m_nullable, p_hide_flag);
					case 2 -> highlightProperty(
							valueTypeHighlightType ? (byte) 3 : (byte) 1,
							null, m_value_type_label, p_hide_flag);
					case 3 -> highlightProperty(
							minSizeHighlightType ? (byte) 3 : (byte) 1,
							m_min_size, m_min_size_label, p_hide_flag);
					case 4 -> highlightProperty(
							maxSizeHighlightType ? (byte) 3 : (byte) 1,
							m_max_size, m_max_size_label, p_hide_flag);
					case 5 -> highlightProperty(
							uniqueHighlightType ? (byte) 3 : (byte) 1,
							m_unique, p_hide_flag);
				}
			}
			else if (m_map_type != null) {
				switch (property_id) {
					case 1 -> highlightProperty(
							nullableHighlightType ? (byte) 3 : (byte) 1,
							m_nullable, p_hide_flag);
					case 2 -> highlightProperty(
							keyTypeHighlightType ? (byte) 3 : (byte) 1,
							null, m_key_type_label, p_hide_flag);
					case 3 -> highlightProperty(
							valueTypeHighlightType ? (byte) 3 : (byte) 1,
							null, m_value_type_label, p_hide_flag);
				}
			}
			else if (m_set_type != null) {
				switch (property_id) {
					case 1 -> highlightProperty(
							nullableHighlightType ? (byte) 3 : (byte) 1,
							m_nullable, p_hide_flag);
					case 2 -> highlightProperty(
							valueTypeHighlightType ? (byte) 3 : (byte) 1,
							null, m_value_type_label, p_hide_flag);
					case 3 -> highlightProperty(
							minSizeHighlightType ? (byte) 3 : (byte) 1,
							m_min_size, m_min_size_label, p_hide_flag);
					case 4 -> highlightProperty(
							maxSizeHighlightType ? (byte) 3 : (byte) 1,
							m_max_size, m_max_size_label, p_hide_flag);
				}
			}
			// Only the first marked property receives the caller's hide flag; later ones always
			// get false.
			p_hide_flag = false;
		}
		return;
	}


	@Override
	public boolean isNullable()
	{
		return m_nullable.isSelected();
	}


	/**
	 * Takes the key panel out of this container and hands it to the caller, as the converting
	 * constructor does; the field still refers to it afterwards.
	 */
	@Override
	public TypeConfigurationPanel removeKeyTypeConfigurationPanel()
	{
		if (m_key_type_panel != null) {
			remove(m_key_type_panel);
		}
		return m_key_type_panel; // can be null
	}


	@Override
	public TypeConfigurationPanel removeValueTypeConfigurationPanel()
	{
		if (m_value_type_panel != null) {
			remove(m_value_type_panel);
		}
		return m_value_type_panel; // can be null
	}


	/**
	 * Returns "" when this panel has no min size field, as for maps, which setProperties copies as
	 * an empty size.
	 */
	public String getMinSize()
	{
		if (m_min_size != null) {
			return m_min_size.getText();
		}
		else {
			return "";
		}
	}


	public String getMaxSize()
	{
		if (m_max_size != null) {
			return m_max_size.getText();
		}
		else {
			return "";
		}
	}


	@Override
	int getItemType()
	{
		return m_item_type;
	}


	/**
	 * Drops every model reference here and in the nested panels; afterwards isDisplayed returns
	 * false and highlightValidationError treats the panel as unattached.
	 */
	@Override
	void detachFromAllModelItems()
	{
		m_collection_type = null;
		m_list_type = null;
		m_map_type = null;
		m_set_type = null;
		if (m_key_type_panel != null) { // can be null
			m_key_type_panel.detachFromAllModelItems();
		}
		if (m_value_type_panel != null) { // can be null
			m_value_type_panel.detachFromAllModelItems();
		}
	}


	/**
	 * The key panel is never returned, even for maps.
	 */
	@Override
	public TypePropertyPanel getNestedTypeExpressionPropertyPanel()
	{
		// Only the panel of the value type is returned:
		return m_value_type_panel == null ? // can be null
				null : m_value_type_panel.getTypePropertyPanel(); // can be null
	}


	/**
	 * Precondition: p_model_item is cast to NamedTypeProvider when a new type is created, so any
	 * other kind of item fails with ClassCastException; blank size text is passed as "" after
	 * trimming.
	 */
	@Override
	DataType constructDataType(ModelItem p_model_item)
	{
		// Determine supported properties of this collection type:
		boolean nullable = m_nullable == null ? false : m_nullable.isSelected();
		String min_size = m_min_size == null ? "" : m_min_size.getText().trim();
		String max_size = m_max_size == null ? "" : m_max_size.getText().trim();
		boolean unique = m_unique == null ? false : m_unique.isSelected();

		// An attached type is updated in place so existing references to it stay valid; otherwise
		// a new one is created with a null element type, filled in just below.
		if (m_item_type == 36) {
			// Create or adjust this list type:
			if (m_list_type != null) {
				m_list_type.setNullable(nullable);
				m_list_type.setMinSize(min_size);
				m_list_type.setMaxSize(max_size);
				m_list_type.setUnique(unique);
			}
			else {
				m_list_type =
						new ListType((NamedTypeProvider) p_model_item, nullable, null, min_size, max_size,
								unique);
			}
			// Determine element type and forward it to the list type:
			DataType value_type = m_value_type_panel.constructDataType(m_list_type);
			m_list_type.setElementType(value_type);
			m_collection_type = m_list_type;
		}
		else if (m_item_type == 38) {
			// Create or adjust this map type:
			if (m_map_type != null) {
				m_map_type.setNullable(nullable);
			}
			else {
				m_map_type = new MapType((NamedTypeProvider) p_model_item, nullable, null, null);
			}
			// Determine key type and forward it to the map type:
			DataType key_type = m_key_type_panel.constructDataType(m_map_type);
			m_map_type.setKeyType(key_type);
			// Determine value type and forward it to the map type:
			DataType value_type = m_value_type_panel.constructDataType(m_map_type);
			m_map_type.setValueType(value_type);
			// Storing the result makes later isDisplayed and highlight calls treat this panel as
			// attached to the new or updated type.
			m_collection_type = m_map_type;
		}
		else if (m_item_type == 37) {
			// Create or adjust this set type:
			if (m_set_type != null) {
				m_set_type.setNullable(nullable);
				m_set_type.setMinSize(min_size);
				m_set_type.setMaxSize(max_size);
			}
			else {
				m_set_type =
						new SetType((NamedTypeProvider) p_model_item, nullable, null, min_size, max_size);
			}
			// Determine element type and forward it to the set type:
			DataType value_type = m_value_type_panel.constructDataType(m_set_type);
			m_set_type.setElementType(value_type);
			m_collection_type = m_set_type;
		}
		else {
			// Any item type other than 36, 37 or 38 yields no data type.
			return null;
		}

		return m_collection_type;
	}


	@Override
	public void keyTyped(KeyEvent p_keyEvent)
	{
		// Runtime failures from key handling go to the main service provider instead of
		// propagating out of the Swing listener.
		try {
			processKeyTypedEvent(p_keyEvent);
		}
		catch (RuntimeException e) {
			getMainServiceProvider().processUnhandledException(e, p_keyEvent);
		}
	}


	private void processKeyTypedEvent(KeyEvent event)
	{
		// Only the two size fields are filtered; keys in other widgets pass through unchanged.
		if (event.getSource() == m_min_size || event.getSource() == m_max_size) {
			blockNonDigitCharacter(event); // ensure that only digits are entered
			return;
		}
	}

}
