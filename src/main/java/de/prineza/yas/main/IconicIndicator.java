/*
 * Shows one named state indicator as a single JLabel, which getIndicatorComponent hands out for
 * placing in a UI. Callers register a default icon and tooltip plus named states, each with its
 * own icon and tooltip, and setCurrentState then applies the matching pair to the label. The label
 * starts hidden and disabled, so it must be shown and enabled once it is configured.
 */
package de.prineza.yas.main;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

public class IconicIndicator implements Indicator, MouseListener
{
	private String m_name = null;
	private Icon m_default_icon = null;
	private String m_default_description = null;
	private Map<String, Icon> m_icon_map = new HashMap<String, Icon>();
	private Map<String, String> m_description_map = new HashMap<String, String>();
	private JLabel m_label = new JLabel();
	
	private String m_current_state = null;
	
	
	// Constructor
	public IconicIndicator(String name)
	{
		// A null name is refused at once, so getName and toString never see null.
		if (name == null) throw new NullPointerException();
		
		m_name = name;

		m_label.addMouseListener(this);
		
		// hidden and disabled label until configured
		setVisible(false);
		setEnabled(false);
	}

	
	//
	// Mouse events (ignored)
	//
	
	
	public void mouseClicked(MouseEvent e)
	{
		
	}
	
	public void mouseEntered(MouseEvent e)
	{
		
	}

	public void mouseExited(MouseEvent e)
	{
		
	}

	public void mousePressed(MouseEvent e)
	{
		
	}
	
	public void mouseReleased(MouseEvent e)
	{
		
	}
	
	
	//
	// Configuring the indicator
	//
	
	
	@Override
	public String getName()
	{
		return m_name;
	}

	
	public void configureDefaultState(Icon image, String tooltip)
	{
		// Changing the default does not touch the label; it shows only on the next
		// setCurrentState(null).
		m_default_icon = image;
		m_default_description = tooltip;
	}
	
	public void addState(String name, Icon image, String tooltip)
	{
		if (name == null) throw new NullPointerException();
		// Only the icon map is checked, but addState fills both maps together, so their keys
		// always match.
		if (m_icon_map.containsKey(name)) throw new RuntimeException("State '" + name + "' already added (duplicate)");
		
		m_icon_map.put(name, image);
		m_description_map.put(name, tooltip);
	}
	
	
	// a null state shows the default icon and description
	@Override
	public void setCurrentState(String name)
	{
		m_current_state = name;
		
		if (m_current_state == null)
		{
			m_label.setIcon(m_default_icon);
			m_label.setToolTipText(m_default_description);
		}
		else
		{
			// A state name never added yields null from both maps, which clears the label's icon
			// and tooltip.
			Icon icon = m_icon_map.get(m_current_state);
			String description = m_description_map.get(m_current_state);
			
			m_label.setIcon(icon);
			m_label.setToolTipText(description);
		}
	}
	
	
	@Override
	public void setVisible(boolean visible)
	{
		m_label.setVisible(visible);
	}
	
	
	@Override
	public void setEnabled(boolean enabled)
	{
		m_label.setEnabled(enabled);
	}
	
	
	
	//
	// Internal API
	//
	
	
	JLabel getIndicatorComponent()
	{
		return m_label;
	}
	

	@Override
	public String toString()
	{
		return "IconicIndicator[" + m_name + "]";
	}
}
