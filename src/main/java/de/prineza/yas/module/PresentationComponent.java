package de.prineza.yas.module;

import de.prineza.yas.main.IndicatorProxy;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.FileDescriptorEvent;
import de.prineza.yas.main.api.FileDescriptorListener;
import de.prineza.yas.main.api.UserActionProxy;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
A presentation component displays the representation of one file and offers 
file status indicators as well as navigation methods.
*/

public abstract class PresentationComponent extends JPanel implements FileDescriptorListener
{
	/**
	 * Action proxies keyed by action ID. An ID is added at most once, so the first proxy created
	 * for an ID stays the only one.
	 */
	private HashMap<String, UserActionProxy> m_action_proxies = 
		new HashMap<String, UserActionProxy>();
	
	private HashMap<String, IndicatorProxy> m_indicator_proxies = 
		new HashMap<String, IndicatorProxy>();
	
	/**
	 * Both indicators are created in the constructor, so they are never null afterwards and
	 * updateStatePanel can use them without checks.
	 */
	private IndicatorProxy m_file_status_indicator = null, m_file_use_indicator = null;
	
	public PresentationComponent()
	{
		// Create file status indicator.
		
		m_file_status_indicator = createIndicatorProxy("FILE_STATUS");
		// A null state leaves the indicator without a status until updateStatePanel first runs.
		m_file_status_indicator.setCurrentState(null);
		
		// Create file use indicator.
		
		m_file_use_indicator = createIndicatorProxy("FILE_USE");
		m_file_use_indicator.setCurrentState(null);
	}
	
	/**
	 * Only events carrying one of the flags in the combined mask trigger a refresh; other changes
	 * to the descriptor are ignored here.
	 */
	@Override
	public void fileDescriptorChanged(FileDescriptorEvent ev)
	{
		FileDescriptor fd = ev.getFileDescriptor();
		
		// Combination of FileDescriptorEvent flags affecting the state panel.
		
		if (ev.isFlaggedAnyOf(4548))
		{
			updateStatePanel(fd);
		}
	}
	
	/**
	Updates the file status and file use indicators from the state of <code>fd</code>.
	*/
	
	public void updateStatePanel(FileDescriptor fd)
	{
		// Query status of current viewport content.
		
		boolean is_readonly = fd.isReadonly();
		boolean is_modified = fd.isModified();
		// Write privilege and holder status are asked for this component, not for the file as a
		// whole.
		boolean has_write_privilege = fd.hasWritePrivilege(this);
		boolean is_holder_outdated = fd.isHolderOutdated(this);
		boolean has_dependent_files = fd.hasDependentFiles();
		String file_status = "UNCHANGED";
		
		// Determine file status indicator.
		
		if (is_modified || has_write_privilege)
		{
			// Holding the write privilege counts as modified even when the modification flag is
			// not set, and this branch takes precedence over read-only.
			file_status = "MODIFIED";
			
			if (is_holder_outdated)
			{
				file_status = "MODIFIED_OUTDATED";
			}
		}
		
		else if (is_readonly)
		{
			file_status = "READONLY";
		}
		
		else if (is_holder_outdated)
		{
			file_status = "UNCHANGED_OUTDATED";
		}
		
		// Update file status indicator.
		
		m_file_status_indicator.setCurrentState(file_status);
		// While dependent files exist the status indicator is disabled and the use indicator is
		// enabled, so exactly one of the two is active at any time.
		m_file_status_indicator.setEnabled(!has_dependent_files);
		
		// Determine file use indicator.
		
		String file_use_status = "NOT_IN_ACTIVE_USE";
		
		if (has_dependent_files)
		{
			file_use_status = "IN_ACTIVE_USE";
		}
		
		// Update file use indicator.
		
		m_file_use_indicator.setCurrentState(file_use_status);
		m_file_use_indicator.setEnabled(has_dependent_files);
	}
	
	public abstract Representation getRepresentation();
	
	protected abstract void setEditable(boolean b);
	
	/**
	Creates a UserActionProxy for an action ID and returns it. If the action ID is <b>null</b> 
	or if the ID already exists in this object, <b>null</b> is returned.
	*/
	
	protected UserActionProxy createActionProxy(String actionID)
	{
		if (actionID == null)
		{
			return null;
		}
		
		// A duplicate ID yields null rather than replacing the proxy already handed out.
		if (m_action_proxies.containsKey(actionID))
		{
			return null;
		}
		
		UserActionProxy proxy = new UserActionProxy(actionID);
		m_action_proxies.put(actionID, proxy);
		
		return proxy;
	}
	
	/**
	Returns a map with the action proxies created through <code>createActionProxy()</code>.
	*/
	
	public Map<String, UserActionProxy> getUserActionProxies()
	{
		// The caller gets a copy of the map, so adding or removing entries does not affect this
		// component; the proxies themselves are shared.
		return new HashMap<String, UserActionProxy>(m_action_proxies);
	}
	
	/**
	Creates an enabled and visible IndicatorProxy for an indicator ID and returns it. If the indicator 
	ID is <b>null</b> or if the ID already exists in this object, <b>null</b> is returned.
	*/
	
	protected IndicatorProxy createIndicatorProxy(String indicatorID)
	{
		if (indicatorID == null)
		{
			return null;
		}
		
		if (m_indicator_proxies.containsKey(indicatorID))
		{
			return null;
		}
		
		// New indicators start enabled and visible; callers change that afterwards if needed.
		IndicatorProxy proxy = new IndicatorProxy(indicatorID);
		
		proxy.setEnabled(true);
		proxy.setVisible(true);
		
		m_indicator_proxies.put(indicatorID, proxy);
		
		return proxy;
	}
	
	/**
	Returns a map with the indicator proxies created through <code>createIndicatorProxy()</code>.
	*/
	
	public Map<String, IndicatorProxy> getIndicatorProxies()
	{
		return new HashMap<String, IndicatorProxy>(m_indicator_proxies);
	}
	
	public void navigateBack()
	{
	}
	
	public void navigateUp()
	{
	}
	
	public void navigateForth()
	{
	}
}
