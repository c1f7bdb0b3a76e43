/*
 * Swing panel that edits an array data type through a nullable checkbox, a comma-separated
 * dimensions field and a nested TypeConfigurationPanel for the element type, all placed in one
 * GridBagLayout. One constructor fills the widgets from an existing ArrayType; the other converts
 * from another property panel, adopting its value-type panel and nullable flag. constructDataType
 * writes the widget state back into the ArrayType, creating it when needed, and then recurses into
 * the element panel. highlightValidationError marks changed or faulty properties and passes errors
 * on nested items to the element panel. init must run first, because it creates the widgets and
 * records the grid cell the element panel is placed next to.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.ArrayType;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.ValidationError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implements NullablePropertyPanel and RecursivePropertyPanel so that a panel replacing this one
 * can read its nullable flag and take over its element type panel.
 */
class ArrayTypePropertyPanel extends TypePropertyPanel
implements NullablePropertyPanel, RecursivePropertyPanel
{
	private DataTypeConfigurationDialog m_dialog;
	private JLabel m_validation_state_label;
	private JLabel m_dimensions_label;
	private JLabel m_element_type_label;
	private JCheckBox m_nullable;
	private JTextField m_dimensions;
	private TypeConfigurationPanel m_element_type_panel;
	/**
	 * Edited model object; null when built from another panel or after detachFromAllModelItems,
	 * and created lazily by constructDataType.
	 */
	private ArrayType m_array_type;

	/**
	 * Passed unchanged to every nested TypeConfigurationPanel this panel creates.
	 */
	int m_master_item_type = 0;

	// layout
	GridBagLayout m_gbl;
	/**
	 * Cell of the "Element type" label, recorded by init so the element panel can go in the next
	 * column of the same row.
	 */
	private int m_gridx_element_type_label = 0;
	private int m_gridy_element_type_label = 0;


	/**
	 * init must precede displayElementType and setProperties, since both use the widgets and grid
	 * cell it creates.
	 */
	ArrayTypePropertyPanel(final DataTypeConfigurationDialog a_dialog,
						   final ArrayType a_type,
						   final int a_master_item_type)
	{
		super(a_dialog.getMainServiceProvider());
		m_dialog = a_dialog;
		m_array_type = a_type;
		m_master_item_type = a_master_item_type;
		init();

		displayElementType();
		setProperties();

		m_validation_state_label.setIcon(m_dialog.getValidationStateIconProvider().
			getValidationStateIcon(m_array_type.getValidationState()));
	}




	/**
	 * m_array_type stays null here, so the validation icon is requested for state 0. Taking the
	 * old panel's value-type panel keeps an element type configured there across the conversion.
	 */
	ArrayTypePropertyPanel(final DataTypeConfigurationDialog a_dialog,
						   final TypePropertyPanel a_panel,
						   final int a_master_item_type)
	{
		super(a_panel.getMainServiceProvider());
		m_dialog = a_dialog;
		m_master_item_type = a_master_item_type;
		init();

		TypeConfigurationPanel type_cfg_panel = null;
		if (a_panel instanceof RecursivePropertyPanel)
			type_cfg_panel = ((RecursivePropertyPanel)a_panel).removeValueTypeConfigurationPanel();

		displayElementTypePanel(type_cfg_panel);
		setProperties(a_panel);

		m_validation_state_label.setIcon(m_dialog.getValidationStateIconProvider().
			getValidationStateIcon(m_array_type == null ? (byte) 0 :
			   m_array_type.getValidationState()));
	}




	/**
	 * Joins the dimensions with ", ", so a vector [3, 4] shows as "3, 4"; null dimensions leave
	 * the field empty.
	 */
	private void setProperties()
	{
		if (m_array_type == null)
			return;

		Vector<Integer> dimensions = m_array_type.getDimensions();
		m_nullable.setSelected(m_array_type.isNullable());
		StringBuilder dims = new StringBuilder();
		if (dimensions != null) {
			boolean is_first = true;
			for (Integer dim : dimensions) {
				if (!is_first)
					dims.append(", ");
				dims.append(dim.toString());
				is_first = false;
			}
		}
		m_dimensions.setText(dims.toString());
	}




	/**
	 * Only the nullable flag carries over; the dimensions field stays empty.
	 */
	private void setProperties(final TypePropertyPanel a_panel)
	{
		if (a_panel == null)
			return;

		if (a_panel instanceof NullablePropertyPanel)
			m_nullable.setSelected(((NullablePropertyPanel)a_panel).isNullable());
	}




	/**
	 * Rows come from incrementing gridy, starting at -1: row 0 holds the nullable checkbox (column
	 * 1) and validation icon (column 2), row 1 the dimensions label and field, row 2 the element
	 * type label at column 0.
	 */
	private void init()
	{
		m_gbl = new GridBagLayout();
		setLayout(m_gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = -1;
		gbc.gridy = -1;

		m_validation_state_label = new JLabel();
		m_validation_state_label.setVisible(m_dialog.getValidationStateIconProvider().
			isValidationStatusIconEnabled());
		gbc.gridx = 2;
		gbc.gridy = gbc.gridy + 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_validation_state_label, gbc);
		add(m_validation_state_label);

		m_nullable = new JCheckBox("nullable",false);
		m_nullable.setEnabled(true);
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_nullable, gbc);
		add(m_nullable);

		m_dimensions_label = new JLabel("Dimensions: ");
		gbc.gridx = 0;
		gbc.gridy = gbc.gridy + 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_dimensions_label, gbc);
		add(m_dimensions_label);

		m_dimensions = new JTextField(10);
		m_dimensions.setEnabled(true);
		m_dimensions.setEditable(true);
		m_dimensions.setToolTipText("A list of non-negative, non-null, and comma-separated number");
		// Typed keys reach keyTyped, which filters the characters allowed in this field.
		m_dimensions.addKeyListener(this);
		gbc.gridx = gbc.gridx + 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_dimensions, gbc);
		add(m_dimensions);

		m_element_type_label = new JLabel("Element type: ");
		gbc.gridx = 0;
		gbc.gridy = gbc.gridy + 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_element_type_label, gbc);
		add(m_element_type_label);

		m_gridx_element_type_label = gbc.gridx;
		m_gridy_element_type_label = gbc.gridy;
	}




	/**
	 * Creates a fresh element panel for the current array type and places it right of the element
	 * type label, filling its cell.
	 */
	private void displayElementType()
	{
		if (m_gbl == null)
			return;

		GridBagConstraints gbc =  new GridBagConstraints();
		m_element_type_panel = new TypeConfigurationPanel(m_dialog,
														  m_array_type,
														  -1,
														  m_master_item_type);

		gbc.gridx = m_gridx_element_type_label + 1;
		gbc.gridy = m_gridy_element_type_label;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH; 
		m_gbl.setConstraints(m_element_type_panel, gbc);
		add(m_element_type_panel);
	}




	/**
	 * Reuses the adopted panel, or creates an empty one with no type when the previous panel had
	 * none to give.
	 */
	private void displayElementTypePanel(final TypeConfigurationPanel a_panel)
	{
		if (m_gbl == null)
			return;

		GridBagConstraints gbc =  new GridBagConstraints();
		if (a_panel != null)
			m_element_type_panel = a_panel;
		else
			m_element_type_panel = new TypeConfigurationPanel(m_dialog,
															  null,
															  -1,
															  m_master_item_type);

		gbc.gridx = m_gridx_element_type_label + 1;
		gbc.gridy = m_gridy_element_type_label;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH; 
		m_gbl.setConstraints(m_element_type_panel, gbc);
		add(m_element_type_panel);
	}




	/**
	 * True for the array itself; any other item is looked up in the nested element panel. A
	 * detached panel shows nothing.
	 */
	@Override
	boolean isDisplayed(ModelItem a_item)
	{
		if (m_array_type == null)
			return false;

		if (m_array_type == a_item)
			return true;

		if (m_element_type_panel == null)
			return false;
		return (m_element_type_panel.isDisplayed(a_item));
	}




	/**
	 * Property ids map as 1 nullable, 2 element type, 3 dimensions. Level 0 means unchanged and 2
	 * changed; an error raises these to 1 and 3. With no array type every property counts as
	 * changed.
	 */
	@Override
	void highlightValidationError(final ValidationError a_error,
								  boolean a_is_single)
	{
		boolean nullable_changed = (m_array_type == null);
		boolean element_type_changed = (m_array_type == null);
		boolean dimensions_changed = (m_array_type == null);

		if (a_error != null) {
			if (m_array_type == null)
				return;

			ModelItem item = a_error.getModelItem();
			// Errors on items inside the array belong to the element panel; returning leaves this
			// panel's own marks untouched.
			if (item.isDescendantOf(m_array_type)) {
				// Modification of type is reported and handled by nested panel.
				if (m_element_type_panel != null)
					m_element_type_panel.highlightValidationError(a_error,a_is_single);
				return;
			}
			else if (m_array_type != item)
				// The validation error does also not belong to the whole array,
				// but to another ModelItem object.
				return;

			nullable_changed = m_array_type.isPropertyChanged((byte) 1);
			element_type_changed = m_array_type.isPropertyChanged((byte) 2);
			dimensions_changed = m_array_type.isPropertyChanged((byte) 3);
		}

		// Mark changed properties.
		if (m_nullable != null)
			highlightProperty(nullable_changed ? (byte) 2 : (byte) 0,
							  m_nullable);
		if (m_element_type_panel != null)
			highlightProperty(element_type_changed ? (byte) 2 : (byte) 0,
							  null,
							  m_element_type_label);
		if (m_dimensions != null)
			highlightProperty(dimensions_changed ? (byte) 2 : (byte) 0,
							  m_dimensions,
							  m_dimensions_label);

		// A null error only refreshes the change marks, here and in the nested panel.
		if (a_error == null) {
			if (m_element_type_panel != null)
				m_element_type_panel.highlightValidationError(null,a_is_single);
			return;
		}

		// Highlight validation error.
		Iterable<Byte> property_ids = a_error.getPropertyIDs();
		if (property_ids == null)
			return;

		for (Byte id : property_ids) {
			switch (id.byteValue()) {
				case 1 :
					if (m_nullable != null)
						highlightProperty(nullable_changed ? (byte) 3 : (byte) 1,
										  m_nullable,
										  a_is_single);
					break;
				case 2 :
					if (m_element_type_panel != null)
						highlightProperty(element_type_changed ? (byte) 3 : (byte) 1,
										  null,
										  m_element_type_label,
										  a_is_single);
					break;
				case 3 :
					if (m_dimensions != null)
						highlightProperty(dimensions_changed ? (byte) 3 : (byte) 1,
										  m_dimensions,
										  m_dimensions_label,
										  a_is_single);
					break;
			}
			// Only the first reported property gets the caller's a_is_single value; later ones get
			// false.
			a_is_single = false;
		}
	}




	public boolean isNullable()
	{
		return m_nullable.isSelected();
	}




	/**
	 * Arrays have a value (element) type but no key type.
	 */
	public TypeConfigurationPanel removeKeyTypeConfigurationPanel()
	{
		return null;
	}




	/**
	 * The caller takes ownership of the element panel; it is removed from this container and the
	 * field cleared so it is not shown twice.
	 */
	public TypeConfigurationPanel removeValueTypeConfigurationPanel()
	{
		TypeConfigurationPanel element = m_element_type_panel;
		if (m_element_type_panel != null) {
			remove(m_element_type_panel);
			m_element_type_panel = null;
		}
		return element;
	}




	@Override
	/**
	 * see TypePropertyPanel
	 */
	int getItemType()
	{
		return 33;
	}




	@Override
	/**
	 * see TypePropertyPanel
	 */
	void detachFromAllModelItems()
	{
		// Dropping the reference makes isDisplayed return false and stops later highlighting from
		// reading this array; the nested panel is detached the same way.
		m_array_type = null;
		if (m_element_type_panel != null)
			m_element_type_panel.detachFromAllModelItems();
	}




	@Override 
	public TypePropertyPanel getNestedTypeExpressionPropertyPanel()
	{
		return m_element_type_panel == null ? null : m_element_type_panel.getTypePropertyPanel();
	}




	/**
	 * Each comma-separated entry is trimmed and parsed; entries that fail are silently dropped, so
	 * "2, x,5" gives [2, 5] and an empty field gives an empty vector. An existing array is updated
	 * in place; otherwise a new one is created with a_parent, which must be a NamedTypeProvider.
	 */
	@Override
	/**
	 * see TypePropertyPanel
	 */
	DataType constructDataType(final ModelItem a_parent)
	{
		boolean is_nullable = m_nullable.isSelected();
		String[] dimensions = m_dimensions.getText().split(",");
		Vector<Integer> dims = new Vector<Integer>();
		int i;
		for (i = 0; i < dimensions.length; i++) {
			try {
				dims.add(Integer.parseInt(dimensions[i].trim()));
			}
			catch (Exception e) {}
		}

		if (m_array_type != null) {
			m_array_type.setNullable(is_nullable);
			m_array_type.setDimensions(dims);
		}
		else
			m_array_type = new ArrayType((NamedTypeProvider)a_parent,is_nullable,dims,null);

		// The element type is built only after the array exists, because the array is passed as
		// its parent.
		DataType child = m_element_type_panel.constructDataType(m_array_type);
		m_array_type.setElementType(child);
		return m_array_type;
	}




	/**
	 * Runtime exceptions go to the main service provider instead of propagating into the Swing
	 * event dispatch.
	 */
	@Override
	public void keyTyped(final KeyEvent a_event)
	{
		try {
			processKeyTypedEvent(a_event);
		}
		catch (RuntimeException e){
			getMainServiceProvider().processUnhandledException(e,a_event);
		}
	}




	private void processKeyTypedEvent(final KeyEvent a_event)
	{
		// Only the dimensions field is filtered; events from other sources pass through unchanged.
		if (a_event.getSource() == m_dimensions) {
			/*
			 * Allow digits, commas and spaces.
			 */
			blockNonDigitCharacter(a_event, new char[]{',',' '});
		}
	}

}
