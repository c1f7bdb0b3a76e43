/*
 * Draws each cell of the model selection table as a new JLabel. The status column shows an icon
 * for loaded, read-only and modified files, the validation column shows a valid, invalid or
 * unknown icon, and other cells show text. Icons are loaded once per instance from the resource
 * loader, and colors are taken from the table into static fields shared by all instances.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ModelSelectionTableCellRenderer implements TableCellRenderer {

	private static final java.awt.Color s_white= new Color(255, 255, 255);
	private static final java.awt.Color s_light_blue= new Color(200, 200, 255);
	
	
	private static boolean s_colors_initialized= false;
	
	private static java.awt.Color s_background_color= null;
	private static java.awt.Color s_foreground_color= null;
	private static java.awt.Color s_selection_background_color= null;
	private static java.awt.Color s_selection_foreground_color= null;
	
	
	private MainServiceProvider m_main_services= null;
	
	private ResourceLoader m_resource_loader= null;
	private ImageIcon
		m_valid_icon= null,
		m_invalid_icon= null,
		m_validation_unknown_icon= null,
		m_infomodel_icon= null,
		m_infomodel_un_icon= null,
		m_infomodel_miss_icon= null,
		m_infomodel_ro_icon= null,
		m_infomodel_ed_icon= null;
	
	
	protected
	ModelSelectionTableCellRenderer(MainServiceProvider services) {
		m_main_services= services;
		m_resource_loader= m_main_services.getResourceLoader();
		// Icons are requested at no more than 24 pixels, so with the 1-pixel border they fit the
		// 26-pixel rows the table sets.
		int max_preferred_icon_size= 24; 
		m_valid_icon= m_resource_loader.getIcon("valid", max_preferred_icon_size);
		m_invalid_icon= m_resource_loader.getIcon("invalid", max_preferred_icon_size);
		m_validation_unknown_icon= m_resource_loader.getIcon("unknown", max_preferred_icon_size);
		m_infomodel_icon= m_resource_loader.getIcon("infomodel", max_preferred_icon_size);
		m_infomodel_un_icon= m_resource_loader.getIcon("infomodel_un", max_preferred_icon_size);
		m_infomodel_miss_icon= m_resource_loader.getIcon("infomodel_miss", max_preferred_icon_size);
		m_infomodel_ro_icon= m_resource_loader.getIcon("infomodel_ro", max_preferred_icon_size);
		m_infomodel_ed_icon= m_resource_loader.getIcon("infomodel_ed", max_preferred_icon_size);
		
	}
	
	/**
	 * Tests whether all resources could be successfully loaded (true) or not (false).
	 */
	boolean isInitialized() {
		// Only the valid, invalid and plain model icons are checked; the other icons may be null,
		// and a label with a null icon then shows nothing for that state.
		if ((m_valid_icon == null)
				|| (m_invalid_icon == null)
				|| (m_infomodel_icon == null)) {
			return false;
		}
		return true;
	}
	
	
    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, 
        boolean isSelected, boolean hasFocus, 
        int row, int column
    ) {
    	
    	// While the flag is false, the table's colors are copied on every call; because the fields
    	// are static, they apply to every renderer instance.
    	if (s_colors_initialized == false) {
    		s_background_color= table.getBackground();
    		s_foreground_color= table.getForeground();
    		s_selection_background_color= table.getSelectionBackground();
    		s_selection_foreground_color= table.getSelectionForeground();
    	}
    	
    	JLabel cell_renderer= null;
    	// The switch works on model columns, so reordered columns keep their rendering.
    	int column_model= table.convertColumnIndexToModel(column);
    	
    	switch (column_model) { // switch
    		case ModelSelectionTable.COLUMN_INDEX_FILE_STATUS:
    			// Status texts other than the three known ones, such as an empty status, are drawn
    			// as plain text.
    			if (((String)value).equals("Loaded")) {
    				cell_renderer= new JLabel(m_infomodel_icon, JLabel.LEFT);
    			} else if (((String)value).equals("Readonly")) {
    				cell_renderer= new JLabel(m_infomodel_ro_icon, JLabel.LEFT);
    			} else if (((String)value).equals("Modified")) {
    				cell_renderer= new JLabel(m_infomodel_ed_icon, JLabel.LEFT);
    			} else {
    				cell_renderer= new JLabel(value.toString());
    			}
    			break;
    		case ModelSelectionTable.COLUMN_INDEX_FILE_PATH:
    			cell_renderer= new JLabel(value.toString());
    			break;
    		case ModelSelectionTable.COLUMN_INDEX_MODEL_NAME:
    			cell_renderer= new JLabel(value.toString());
    			break;
    		case ModelSelectionTable.COLUMN_INDEX_VALIDATION_STATUS:
    			if (((String)value).equals("Yes")) {
    				cell_renderer= new JLabel(m_valid_icon, JLabel.LEFT);
    			} else if (((String)value).equals("No")) {
    				cell_renderer= new JLabel(m_invalid_icon, JLabel.LEFT);
    			} else if (((String)value).isEmpty()) {
    				cell_renderer= new JLabel(m_validation_unknown_icon, JLabel.LEFT);
    			} else {
    				cell_renderer= new JLabel(value.toString());
    			}
    			break;
    		default:
    			cell_renderer= new JLabel();
    			break;
    	} // switch
    	
    	// JLabel is not opaque by default, so without this the selection background would not be
    	// painted.
    	cell_renderer.setOpaque(true);
		cell_renderer.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		cell_renderer.setFont(table.getFont());
		

		cell_renderer.setBackground(isSelected? s_selection_background_color : s_background_color);
		cell_renderer.setForeground(isSelected? s_selection_foreground_color : s_foreground_color);
		
    	return cell_renderer;
    }

}
