/*
 * Draws each node of the model tree with an icon and tooltip chosen by the item type of the node's
 * model item. All icons are loaded once in the constructor through the resource loader, with size
 * argument 24, and reused on every paint. isInitialized reports whether each one was found.
 * Rendering first lets DefaultTreeCellRenderer set the text, colours and selection look, then
 * replaces only the icon and tooltip and returns the renderer itself.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.Namespace;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.ValueGenerator;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ModelTreeCellRenderer
  extends DefaultTreeCellRenderer
{
  private ResourceLoader m_resource_loader;

  private ImageIcon m_schema_icon;
  private ImageIcon m_namespace_icon;

  private ImageIcon m_ordinary_class_icon;
  private ImageIcon m_abstract_class_icon;
  private ImageIcon m_interface_class_icon;
  private ImageIcon m_mixin_class_icon;
  private ImageIcon m_role_class_icon;
  private ImageIcon m_link_class_icon;
  private ImageIcon m_part_class_icon;

  private ImageIcon m_typedef_icon;

  private ImageIcon m_enumeration_icon;
  private ImageIcon m_string_selection_icon;

  private ImageIcon m_constant_icon;
  private ImageIcon m_attribute_icon;
  private ImageIcon m_derived_attribute_icon;

  private ImageIcon m_value_generator_icon;


  ModelTreeCellRenderer(ResourceLoader resource_loader)
  {
    super();

    m_resource_loader = resource_loader;

    // isInitialized later tests each of these fields for null.
    m_schema_icon = m_resource_loader.getIcon("schema", 24);

    m_namespace_icon = m_resource_loader.getIcon("namespace", 24);

    m_ordinary_class_icon = m_resource_loader.getIcon("class", 24);
    m_abstract_class_icon = m_resource_loader.getIcon("abstract_class", 24);
    m_interface_class_icon = m_resource_loader.getIcon("interface", 24);
    m_mixin_class_icon = m_resource_loader.getIcon("mixin", 24);
    m_role_class_icon = m_resource_loader.getIcon("role_class", 24);
    m_link_class_icon = m_resource_loader.getIcon("link_class", 24);
    // Part classes reuse the ordinary class icon rather than loading their own.
    m_part_class_icon = m_ordinary_class_icon;

    m_typedef_icon = m_resource_loader.getIcon("typedef", 24);

    m_enumeration_icon = m_resource_loader.getIcon("enumeration", 24);
    // String-selection types load the same "typedef" resource as type definitions, so the two look
    // alike in the tree.
    m_string_selection_icon = m_resource_loader.getIcon("typedef", 24);

    m_constant_icon = m_resource_loader.getIcon("constant", 24);
    m_attribute_icon = m_resource_loader.getIcon("attribute", 24);
    m_derived_attribute_icon = m_resource_loader.getIcon("derived_attribute", 24);

    m_value_generator_icon = m_resource_loader.getIcon("value_generator", 24);
  }


  /**
   * True only when all sixteen icon fields are non-null. Because the part-class icon is the
   * ordinary one, a missing "class" resource fails two checks.
   */
  boolean isInitialized()
  {
    return ((m_schema_icon != null) &&
      (m_namespace_icon != null) &&
      (m_ordinary_class_icon != null) &&
      (m_abstract_class_icon != null) &&
      (m_interface_class_icon != null) &&
      (m_mixin_class_icon != null) &&
      (m_role_class_icon != null) &&
      (m_link_class_icon != null) &&
      (m_part_class_icon != null) &&
      (m_typedef_icon != null) &&
      (m_enumeration_icon != null) &&
      (m_string_selection_icon != null) &&
      (m_constant_icon != null) &&
      (m_attribute_icon != null) &&
      (m_derived_attribute_icon != null) &&
      (m_value_generator_icon != null));
  }


  /**
   * Assumes every value is a ModelTreeViewNode holding a non-null model item, since neither the
   * cast nor getItemType is guarded.
   */
  @Override
  public Component getTreeCellRendererComponent(
    JTree tree,
    Object value,
    boolean selected,
    boolean is_expanded,
    boolean leaf,
    int row,
    boolean has_focus)
  {
    // This call must come first: it sets the text and default icons, which setIcon and
    // setToolTipText below then replace.
    super.getTreeCellRendererComponent(
      tree,
      value,
      selected,
      is_expanded,
      leaf,
      row,
      has_focus);

    ModelTreeViewNode node = (ModelTreeViewNode)value;
    ModelItem model_item = node.getModelItem();

    ImageIcon icon;
    String tooltip;

    switch(model_item.getItemType())
    {
      case 64: // model
        // Each case casts the item to the class its type code implies, so an item whose code does
        // not match its class throws ClassCastException here.
        InformationModel model = (InformationModel)model_item;
        icon = m_schema_icon;
        tooltip = "Model";
        break;

      case 65: // namespace
        Namespace namespace = (Namespace)model_item;
        icon = m_namespace_icon;
        tooltip = "Namespace";
        break;

      case 66: // class
        // Only type 66 tells abstract classes from ordinary ones; the other class kinds get one
        // icon each regardless.
        if (((de.prineza.yas.db.im.Class)model_item).isAbstract() == true)
        {
          icon = m_abstract_class_icon;
          tooltip = "Abstract class";
        }
        else
        {
          icon = m_ordinary_class_icon;
          tooltip = "Class";
        }

        break;

      case 67: // interface
        de.prineza.yas.db.im.Class interface_class = (de.prineza.yas.db.im.Class)model_item;
        icon = m_interface_class_icon;
        tooltip = "Interface";
        break;

      case 68: // mix-in class
        de.prineza.yas.db.im.Class mixin_class = (de.prineza.yas.db.im.Class)model_item;
        icon = m_mixin_class_icon;
        tooltip = "Mix-in class";
        break;

      case 69: // role class
        de.prineza.yas.db.im.Class role_class = (de.prineza.yas.db.im.Class)model_item;
        icon = m_role_class_icon;
        tooltip = "Role class";
        break;

      case 70: // link class
        de.prineza.yas.db.im.Class link_class = (de.prineza.yas.db.im.Class)model_item;
        icon = m_link_class_icon;
        tooltip = "Link class";
        break;

      case 71: // part class
        de.prineza.yas.db.im.Class part_class = (de.prineza.yas.db.im.Class)model_item;
        icon = m_part_class_icon;
        tooltip = "Part class";
        break;

      case 32: // type definition
        TypeDef type_def = (TypeDef)model_item;
        icon = m_typedef_icon;
        tooltip = "Type definition";
        break;

      case 3: // enumeration type
        EnumerationType enum_type = (EnumerationType)model_item;
        icon = m_enumeration_icon;
        tooltip = "Enumeration type";
        break;

      case 7: // string-selection type
        StringSelectionType string_selection_type = (StringSelectionType)model_item;
        icon = m_string_selection_icon;
        tooltip = "String-selection type";
        break;

      case 48: // constant
        Attribute constant = (Attribute)model_item;
        icon = m_constant_icon;
        tooltip = "Constant";
        break;

      case 49: // attribute
        Attribute attribute = (Attribute)model_item;
        icon = m_attribute_icon;
        tooltip = "Attribute";
        break;

      // Type 50 has an icon here but no view panel in ModelEditorComponent, which shows its blank
      // panel for it.
      case 50: // derived attribute
        Attribute derived_attribute = (Attribute)model_item;
        icon = m_derived_attribute_icon;
        tooltip = "Derived attribute";
        break;

      // The two generator kinds share one icon and tooltip, whereas ModelEditorComponent gives
      // them separate view panels.
      case 46: // date string value generator
      case 47: // integer value generator
        ValueGenerator value_generator = (ValueGenerator)model_item;
        icon = m_value_generator_icon;
        tooltip = "Value generator";
        break;

      // Unlisted types get a null icon, which removes the default icon the superclass set, and a
      // generic tooltip.
      default:
        icon = null;
        tooltip = "Unknown item type";
        break;
    }

    setIcon(icon);
    // A JTree shows renderer tooltips only while it is registered with the ToolTipManager.
    setToolTipText(tooltip);

    // One renderer instance serves every cell, so the icon and tooltip are set again on each call
    // rather than kept from an earlier one.
    return this;
  }
}
