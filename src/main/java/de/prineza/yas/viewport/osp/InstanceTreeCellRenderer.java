package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.Namespace;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The renderer for the instance tree view. The icon and tool-tip depend
 * on the instance or schema-item type.
 */

public class InstanceTreeCellRenderer extends DefaultTreeCellRenderer {

	//---< Attributes >---

	/**
	 * The resource loader.
	 */
	private ResourceLoader m_resource_loader;

	/**
	 * The 'schema' icon.
	 */
	private ImageIcon m_schema_icon;

	/**
	 * The 'namespace' icon.
	 */
	private ImageIcon m_namespace_icon;

	/**
	 * The ordinary 'class' icon.
	 */
	private ImageIcon m_ordinary_class_icon;

	/**
	 * The 'abstract class' icon.
	 */
	private ImageIcon m_abstract_class_icon;

	/**
	 * The 'interface' icon.
	 */
	private ImageIcon m_interface_class_icon;

	/**
	 * The 'part-class' icon.
	 */
	private ImageIcon m_part_class_icon;

	/**
	 * The 'instance' icon.
	 */
	private ImageIcon m_instance_icon;

	//---< Creation >---

	/**
	 * Renderer constructor.
	 *
	 * Creates the icons used to display instances.
	 * Since schema-item nodes are rendered, too, we have to create icons for every type of schema item.
	 */
	InstanceTreeCellRenderer(ResourceLoader resource_loader) {
		//
		// Load the image icons
		//
		m_resource_loader = resource_loader;
		m_schema_icon = m_resource_loader.getIcon("objectbase", 24);
		m_namespace_icon = m_resource_loader.getIcon("namespace", 24);
		m_ordinary_class_icon = m_resource_loader.getIcon("class", 24);
		m_abstract_class_icon = m_resource_loader.getIcon("abstract_class", 24);
		m_interface_class_icon = m_resource_loader.getIcon("interface", 24);
		// Part classes reuse the ordinary class icon, so no separate resource is loaded for them.
		m_part_class_icon = m_ordinary_class_icon;
		m_instance_icon = m_resource_loader.getIcon("instance", 24);
	}

	/**
	 * Are the image icons loaded?
	 * @return TRUE, if so
	 */
	boolean isInitialized() {
		// Any icon that failed to load, giving null, makes the renderer report itself as
		// uninitialized.
		return m_schema_icon != null && m_namespace_icon != null && m_ordinary_class_icon != null && m_abstract_class_icon != null && m_interface_class_icon != null && m_part_class_icon != null && m_instance_icon != null;
	}

	//---< Overrides >---

	/**
	 * Render the instance or schema-item node.
	 */
	@Override
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean has_focus) {
		//
		// Determine the correct icon and tool-tip to use
		//
		// Let the superclass initialize the renderer
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, has_focus);

		// The superclass call comes first because it sets defaults such as the label text and
		// colours, and the icon and tool-tip set below override them.
		ImageIcon icon = null;
		String tooltip_text = null;

		// Every value must be an InstanceTreeViewNode; any other node type fails with a
		// ClassCastException.
		InstanceTreeViewNode node = (InstanceTreeViewNode)value;
		if(node.isInstanceNode()) {
			// An instance
			Instance instance = ((InstanceTreeViewInstanceNode)node).getInstance();
			icon = m_instance_icon;
			tooltip_text = instance.getDisplayedName();
		} else {
			// A schema item
			SchemaItem schema_item = ((InstanceTreeViewSchemaNode)node).getSchemaItem();
			// The item type codes are matched exactly as given; the declared variables only check
			// that the cast succeeds.
			switch(schema_item.getItemType()) {
			case 1: {
				Schema schema = (Schema)schema_item;
				icon = m_schema_icon;
				tooltip_text = "Schema";
				} break;
			case 2: {
				Namespace namespace = (Namespace)schema_item;
				icon = m_namespace_icon;
				tooltip_text = "Namespace";
				} break;
			case 6: {
				de.prineza.yas.db.osp.Class classx = (de.prineza.yas.db.osp.Class)schema_item;
				icon = m_part_class_icon;
				tooltip_text = "Part class";
				} break;
			case 3: {
				de.prineza.yas.db.osp.Class classx = (de.prineza.yas.db.osp.Class)schema_item;
				if(classx.isAbstract()) {
					icon = m_abstract_class_icon;
					tooltip_text = "Abstract class";
				} else {
					icon = m_ordinary_class_icon;
					tooltip_text = "Class";
				}
				} break;
			case 4: {
				de.prineza.yas.db.osp.Class classx = (de.prineza.yas.db.osp.Class)schema_item;
				icon = m_interface_class_icon;
				tooltip_text = "Interface";
				} break;
			default:
				// An unrecognised item type is drawn without an icon but still gets a tool-tip.
				icon = null;
				tooltip_text = "Unknown item type";
			}
		}
		//
		// Set icon and tool-tip
		//
		setIcon(icon);
		setToolTipText(tooltip_text);

		return this;
	}

}
