/*
 * Shows a combo box of type categories above a property panel that edits one data type, and swaps
 * that panel when the user picks another category. The constructor takes the current type from its
 * owner, init builds the combo box and a matching property panel from the type's item type, and
 * actionPerformed sends combo box changes to typeCategoryChanged. On a change, the outgoing panel
 * is handed to the new panel's constructor, the original type reference is dropped and the
 * dialog's error navigation is refreshed. The m_actions_enabled flag silences combo box events
 * during construction and while the code sets the selection itself. Display checks, validation
 * highlighting and type construction are passed on to whichever property panel is current.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.ArrayType;
import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.BooleanType;
import de.prineza.yas.db.im.CharacterType;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.FloatType;
import de.prineza.yas.db.im.IntegerType;
import de.prineza.yas.db.im.ListType;
import de.prineza.yas.db.im.MapType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.RecordType;
import de.prineza.yas.db.im.RelationType;
import de.prineza.yas.db.im.SetType;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.StringType;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
@exclude
*/
public class TypeConfigurationPanel extends HighlightablePanel
	implements ActionListener
{

	private MainServiceProvider m_main_services;
	private DataTypeConfigurationDialog m_dialog;
	private NamedTypeProvider m_data_type_owner;
	/**
	 * Type found in the owner when the panel was built; set to null once the user switches
	 * category or the panel is detached, so it stops pointing at the model's type.
	 */
	private DataType m_type;
	/**
	 * Combo box text of the category now shown; compared with the new selection so that picking
	 * the same entry again does nothing.
	 */
	private String m_current_type_category;
	private TypePropertyPanel m_type_property_panel;
	private JComboBox m_type_category_combobox;
	
	private GridBagLayout m_gbl = null;
	/**
	 * Passed on to the array and collection property panels; when it equals 49, the combo box also
	 * offers composition.
	 */
	private int m_master_item_type = 0;
	
	/**
	 * False while the constructor runs and while typeCategoryChanged sets the selection itself;
	 * actionPerformed ignores events while it is false, so setSelectedItem cannot re-enter
	 * typeCategoryChanged.
	 */
	private boolean m_actions_enabled = false;
	
	/**
	 * map_slot matters only when the owner is a MapType, where it picks the key or value type.
	 * Actions are enabled only after init, because init selects the first item in the combo box,
	 * and JComboBox fires an action event for that.
	 */
	public TypeConfigurationPanel(DataTypeConfigurationDialog dialog,
		NamedTypeProvider data_type_owner,
		int map_slot, int master_item_type)
	{
		super();
		m_main_services = dialog.getMainServiceProvider();
		m_dialog = dialog;
		m_data_type_owner = data_type_owner;
		m_master_item_type = master_item_type;
		
		m_type = getDataType(data_type_owner, map_slot);		

		init();
		
		m_actions_enabled = true;
	}
	
	/**
	 * Returns null for a null owner, for an owner of any other kind, and for a MapType with a slot
	 * other than 2 or 3; for example, a MapType with map_slot 3 gives its value type.
	 */
	private DataType getDataType(NamedTypeProvider data_type_owner, int map_slot)
	{
		if (data_type_owner == null)
			return null;
	
		if (data_type_owner instanceof ArrayType)
			return ((ArrayType) data_type_owner).getElementType();

		if (data_type_owner instanceof Attribute)
			return ((Attribute) data_type_owner).getType();

		if (data_type_owner instanceof ListType)
			return ((ListType) data_type_owner).getElementType();

		if (data_type_owner instanceof MapType)
		{
			// slot 2 is the map key, slot 3 the map value
			if (map_slot == 2)
				return ((MapType) data_type_owner).getKeyType();
			else
			if (map_slot == 3)
				return ((MapType) data_type_owner).getValueType();
			return null;
		}

		if (data_type_owner instanceof SetType)
			return ((SetType) data_type_owner).getElementType();

		if (data_type_owner instanceof TypeDef)
			return ((TypeDef) data_type_owner).getReferredType();

		return null;
	}
	
	/**
	 * Lays out a two-row grid: the category combo box in row 0 at its preferred size, and the
	 * property panel in row 1, which takes all extra space through its weights and fill BOTH.
	 */
	private void init()
	{
		setBorder(BorderFactory.createLoweredBevelBorder());
		
		m_gbl = new GridBagLayout();
		setLayout(m_gbl);
				
		GridBagConstraints c = new GridBagConstraints();
		
		Vector type_category_vector = new Vector();
		// The empty first entry means no category and goes with the blank property panel.
		type_category_vector.add("");
		if (m_master_item_type == 49)
			type_category_vector.add("composition");
		type_category_vector.add("boolean");
		type_category_vector.add("enumeration");
		type_category_vector.add("float");
		type_category_vector.add("integer");
		type_category_vector.add("list");
		type_category_vector.add("map");
		type_category_vector.add("reference");
		type_category_vector.add("set");
		type_category_vector.add("string");
		type_category_vector.add("string-selection");
		type_category_vector.add("user-defined type");
		m_type_category_combobox = new JComboBox(type_category_vector);
		m_type_category_combobox.setEditable(false);
		// When the dialog is not editable, the combo box is disabled, so no category change can
		// start.
		m_type_category_combobox.setEnabled(m_dialog.isEditable());
		m_type_category_combobox.addActionListener(this);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(m_type_category_combobox,c);
		
		add(m_type_category_combobox);
		
		if (m_type != null)
		{
			// Each item type handled here sets both the category text and a property panel built
			// around the existing type; relation item types 16 to 19 share one panel class, and
			// list, set and map share the collection panel.
			switch(m_type.getItemType())
			{
			case 1:
					m_current_type_category = "boolean";
					m_type_property_panel = new BooleanTypePropertyPanel(m_dialog,(BooleanType) m_type);
					break;
			case 2:
					m_current_type_category = "character";
					m_type_property_panel = new CharacterTypePropertyPanel(m_dialog,(CharacterType) m_type);
					break;
			case 3:
					m_current_type_category = "enumeration";
					m_type_property_panel = new EnumerationTypePropertyPanel(m_dialog,(EnumerationType) m_type);
					break;
			case 4:
					m_current_type_category = "float";
					m_type_property_panel = new FloatTypePropertyPanel(m_dialog,(FloatType) m_type);
					break;
			case 5:
					m_current_type_category = "integer";
					m_type_property_panel = new IntegerTypePropertyPanel(m_dialog,(IntegerType) m_type);
					break;
			case 6:
					m_current_type_category = "string";
					m_type_property_panel = new StringTypePropertyPanel(m_dialog,(StringType) m_type);
					break;
			case 7:
					m_current_type_category = "string-selection";
					m_type_property_panel = new StringSelectionTypePropertyPanel(m_dialog,(StringSelectionType) m_type);
					break;
			case 31:
					m_current_type_category = "user-defined type";
					m_type_property_panel = new NamedTypeReferencePropertyPanel(m_dialog,(NamedTypeReference) m_type, (byte) 1);
					break;
			case 33:
					m_current_type_category = "array";
						m_type_property_panel = new ArrayTypePropertyPanel(m_dialog,(ArrayType) m_type, m_master_item_type);
					break;
			case 34:
					m_current_type_category = "record";
					m_type_property_panel = new RecordTypePropertyPanel(m_dialog,(RecordType) m_type);
					break;
			case 16:
					m_current_type_category = "reference";
					m_type_property_panel = new RelationTypePropertyPanel(m_dialog,(RelationType) m_type);
					break;
			case 17:
					m_current_type_category = "association";
					m_type_property_panel = new RelationTypePropertyPanel(m_dialog,(RelationType) m_type);
					break;
			case 18:
					m_current_type_category = "aggregation";
					m_type_property_panel = new RelationTypePropertyPanel(m_dialog,(RelationType) m_type);
					break;
			case 19:
					m_current_type_category = "composition";
					m_type_property_panel = new RelationTypePropertyPanel(m_dialog,(RelationType) m_type);
					break;
			case 36:
					m_current_type_category = "list";
					m_type_property_panel = new CollectionTypePropertyPanel(m_dialog,(ListType) m_type, m_master_item_type);
					break;
			case 37:
					m_current_type_category = "set";
					m_type_property_panel = new CollectionTypePropertyPanel(m_dialog,(SetType) m_type, m_master_item_type);
					break;
			case 38:
					m_current_type_category = "map";
					m_type_property_panel = new CollectionTypePropertyPanel(m_dialog,(MapType) m_type, m_master_item_type);
					break;
			}
		}
		else
		{
			m_current_type_category = "";
		}
		
		// An item type the switch does not handle leaves the panel null, so it falls back to the
		// blank panel with the empty category, the same as a null type.
		if (m_type_property_panel == null)
		{
			m_type_property_panel = new BlankPropertyPanel();
			m_current_type_category = "";
		}
		
		// Runs while actions are still disabled, so the event this selection fires is ignored.
		m_type_category_combobox.setSelectedItem(m_current_type_category);
		
		GridBagConstraints cp = new GridBagConstraints();
		cp.gridx = 0;
		cp.gridy = 1;
		cp.gridwidth = 1;
		cp.gridheight = 1;
		cp.weightx = 100;
		cp.weighty = 100;
		cp.anchor = GridBagConstraints.NORTHWEST;
		cp.fill = GridBagConstraints.BOTH;
		m_gbl.setConstraints(m_type_property_panel,cp);
		
		add(m_type_property_panel);
	}
	
	/**
	 * Runtime exceptions from handling the change go to the main service provider along with the
	 * event that caused them, and do not propagate into Swing's event dispatch.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!m_actions_enabled)
			return;

		try
		{
			processActionEvent(e);
		}
		catch(RuntimeException ee)
		{
			m_main_services.processUnhandledException(ee, e);
		}
	}
	
	private void processActionEvent(ActionEvent e)
	{
		
		if (e.getSource() == m_type_category_combobox)
		{
				String type_category = (String) m_type_category_combobox.getSelectedItem();
				
				// Picking the category already shown, including the empty entry while the blank
				// panel is shown, leaves everything unchanged.
				if (type_category.equals(m_current_type_category))
					return;
				
				typeCategoryChanged(type_category);
		}
	}
	
	/**
	 * Each new panel's constructor receives the outgoing panel. If the category matches no branch,
	 * as with the empty entry, a recursive outgoing panel is asked for its nested panel, and the
	 * combo box moves to that nested panel's category.
	 */
	private void typeCategoryChanged(String type_category)
	{
		TypePropertyPanel new_type_property_panel = null;
		
		boolean revalidate = false;
		
		if (m_type_property_panel != null)
		{
			// The old panel leaves the layout first but stays in m_type_property_panel, so it can
			// still be handed to the new panel's constructor below.
			remove(m_type_property_panel);
			revalidate = true;
		}
		
		if (type_category.equals("array"))
		{
			new_type_property_panel = new ArrayTypePropertyPanel(m_dialog,m_type_property_panel, m_master_item_type);
		}
		else
		if (type_category.equals("aggregation"))
		{
			new_type_property_panel = new RelationTypePropertyPanel(m_dialog,18, m_type_property_panel);
		}
		else
		if (type_category.equals("composition"))
		{
			new_type_property_panel = new RelationTypePropertyPanel(m_dialog,19,m_type_property_panel);
		}
		else
		if (type_category.equals("association"))
		{
			new_type_property_panel = new RelationTypePropertyPanel(m_dialog,17,m_type_property_panel);
		}
		else
		if (type_category.equals("boolean"))
		{
			new_type_property_panel = new BooleanTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("character"))
		{
			new_type_property_panel = new CharacterTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("enumeration"))
		{
			new_type_property_panel = new EnumerationTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("float"))
		{
			new_type_property_panel = new FloatTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("integer"))
		{
			new_type_property_panel = new IntegerTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("list"))
		{
			new_type_property_panel = new CollectionTypePropertyPanel(m_dialog,36,m_type_property_panel, m_master_item_type);
		}
		else
		if (type_category.equals("map"))
		{
			new_type_property_panel = new CollectionTypePropertyPanel(m_dialog,38,m_type_property_panel, m_master_item_type);
		}
		else
		if (type_category.equals("record"))
		{
			new_type_property_panel = new RecordTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("reference"))
		{
			new_type_property_panel = new RelationTypePropertyPanel(m_dialog,16,m_type_property_panel);
		}
		else
		if (type_category.equals("set"))
		{
			new_type_property_panel = new CollectionTypePropertyPanel(m_dialog,37,m_type_property_panel, m_master_item_type);
		}
		else
		if (type_category.equals("string"))
		{
			new_type_property_panel = new StringTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("string-selection"))
		{
			new_type_property_panel = new StringSelectionTypePropertyPanel(m_dialog,m_type_property_panel);
		}
		else
		if (type_category.equals("user-defined type"))
		{
			new_type_property_panel = new NamedTypeReferencePropertyPanel(m_dialog,m_type_property_panel,(byte) 1);
		}
		
		// Reached only when type_category matched none of the names above, for example the empty
		// entry.
		if (new_type_property_panel == null)
		{
			// Example: if the outgoing panel is recursive and its nested panel reports item type
			// 5, that nested panel is shown and the combo box switches to integer.
			if ((m_type_property_panel != null) && (m_type_property_panel instanceof RecursivePropertyPanel))
			{
				new_type_property_panel = ((RecursivePropertyPanel) m_type_property_panel).getNestedTypeExpressionPropertyPanel();
				
				if (new_type_property_panel != null)
				{
					
					switch(new_type_property_panel.getItemType())
					{
					case 1:
							type_category = "boolean";
							break;
					case 2:
							type_category = "character";
							break;
					case 3:
							type_category = "enumeration";
							break;
					case 4:
							type_category = "float";
							break;
					case 5:
							type_category = "integer";
							break;
					case 6:
							type_category = "string";
							break;
					case 7:
							type_category = "string-selection";
							break;
					case 31:
							type_category = "user-defined type";
							break;
					case 33:
							type_category = "array";
								break;
					case 34:
							type_category = "record";
							break;
					case 16:
							type_category = "reference";
							break;
					case 17:
							type_category = "association";
							break;
					case 18:
							type_category = "aggregation";
							break;
					case 19:
							type_category = "composition";
							break;
					case 36:
							type_category = "list";
							break;
					case 37:
							type_category = "set";
							break;
					case 38:
							type_category = "map";
							break;
					// An item type missing from this switch keeps the category the user picked.
					default:
							break;
					}
				}
				else
				{
					// A recursive panel with no nested panel is replaced by a blank panel, and the
					// selection stays as picked.
					new_type_property_panel = new BlankPropertyPanel();
				}
				// Events are turned off around setSelectedItem so this selection made by the code
				// does not call typeCategoryChanged again.
				m_actions_enabled = false;
				m_type_category_combobox.setSelectedItem(type_category);
				m_actions_enabled = true;
			}
			else
			{
				new_type_property_panel = new BlankPropertyPanel();
			}
		}
		
		// Same grid cell as in init, but with fill NONE the replacement panel keeps its preferred
		// size and does not stretch.
		GridBagConstraints cp = new GridBagConstraints();
		cp.gridx = 0;
		cp.gridy = 1;
		cp.gridwidth = 1;
		cp.gridheight = 1;
		cp.weightx = 100;
		cp.weighty = 100;
		cp.anchor = GridBagConstraints.NORTHWEST;
		cp.fill = GridBagConstraints.NONE;
		m_gbl.setConstraints(new_type_property_panel,cp);
		
		add(new_type_property_panel);
		// Adding a panel always changes the layout, so revalidate and repaint run on every call
		// that gets here.
		revalidate = true;

		m_type_property_panel = new_type_property_panel;
		// The new panel is detached from model items and its error highlight is cleared, so it
		// shows no state tied to the replaced type.
		m_type_property_panel.detachFromAllModelItems();
		m_type_property_panel.highlightValidationError(null, false);
		
		m_current_type_category = type_category;
		
		// Only the first change after construction finds m_type set, so the dialog's error
		// navigation is updated just once here; later changes skip it.
		if (m_type != null)
		{
			m_type = null;
			m_dialog.updateErrorNavigation();
		}
		
		if (revalidate)
		{
			revalidate();
			repaint();
		}
	}

	/**
	 * Returns false when no property panel exists; otherwise the current panel decides whether it
	 * shows the given model item.
	 */
	boolean isDisplayed(ModelItem model_item)
	{
		if (m_type_property_panel == null)
			return false;
		return m_type_property_panel.isDisplayed(model_item);
	}

	/**
	 * Passes the error and tooltip flag to the current property panel; does nothing if there is
	 * none.
	 */
	void highlightValidationError(ValidationError validation_error, boolean show_tooltip)
	{
		if (m_type_property_panel == null)
			return;
		m_type_property_panel.highlightValidationError(validation_error, show_tooltip);
	}
	
	/**
	 * Clears the owner and the type, then detaches the current property panel, so the panel and
	 * its children release the model items they were bound to.
	 */
	void detachFromAllModelItems()
	{
		m_data_type_owner = null;
		m_type = null;
		if (m_type_property_panel != null)
			m_type_property_panel.detachFromAllModelItems();
	}
	
	TypePropertyPanel getTypePropertyPanel()
	{
		return m_type_property_panel;
	}
	
	/**
	 * Builds the data type from whatever the current property panel holds, for the given owner;
	 * the result is null when no panel exists or when the panel itself returns null.
	 */
	DataType constructDataType(ModelItem data_type_owner)
	{
		DataType t = null;
		if (m_type_property_panel != null)
		{
			t = m_type_property_panel.constructDataType(data_type_owner);
		}
		return t;
	}
}
