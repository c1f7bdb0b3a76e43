package de.prineza.yas.main;

/**
 * Holds indicator parameters while no indicator is connected and replays them on connect, so state
 * set before connection is not lost.
 */
public class IndicatorProxy {

	// name (which maps to viewport indicator id)
	private String m_name = null;
	
	// and the relation to the viewport indicator
	private Indicator m_indicator = null;
	
	// indicator parameters
	private String m_current_state = null;
	private boolean m_enabled = false;
	private boolean m_visible = false;
	
	public IndicatorProxy(String name) {
		// A null name is rejected at once rather than failing later on lookup.
		if (name==null) throw new NullPointerException();
		m_name = name;
	}
	
	/*
	 * G E T T E R S
	 */
	public String getName()					{ return m_name; }
	public String getCurrentState()			{ return m_current_state; }
	public boolean isEnabled()				{ return m_enabled; }
	public boolean isVisible()				{ return m_visible; }

	/*
	 * S E T T E R S
	 */
	public void setCurrentState(String current_state)		
	{
		m_current_state = current_state;
		// The local value is always stored first, so a later connect replays the latest value.
		if (m_indicator!=null) m_indicator.setCurrentState(m_current_state);
	}
	public void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
		if (m_indicator!=null) m_indicator.setEnabled(m_enabled);
	}
	public void setVisible(boolean visible)
	{
		m_visible = visible;
		if (m_indicator!=null) m_indicator.setVisible(m_visible);
	}
	
	public void connect(Indicator indicator)
	{
		// A previous indicator is disconnected first, which clears its current state to null
		// before the new one is attached.
		if (m_indicator!=null) disconnect();
		
		m_indicator = indicator;
		
		if (m_indicator!=null)
		{
			// forcefully set parameter
			m_indicator.setCurrentState(m_current_state);
			m_indicator.setEnabled(m_enabled);
			m_indicator.setVisible(m_visible);
		}
	}
	
	public void disconnect()
	{
		// Disconnecting twice, or with nothing connected, does nothing.
		if (m_indicator==null) return;
		// Only the state is cleared on the old indicator; its enabled and visible flags keep their
		// last values.
		m_indicator.setCurrentState(null);
		m_indicator = null;
	}
}
