/*
 * Forwards each LogRelay call unchanged to a replaceable target relay, dropping messages while no
 * target is set.
 */
package de.prineza.yas.main;

import de.prineza.yas.main.api.LogRelay;

public class LogRelayImpl implements LogRelay {

	/**
	 * Null until setLogTarget runs; each log method then discards its message.
	 */
	private LogRelay m_log_target = null;
	
	/**
	 * Passing null stops forwarding; messages logged before a target is set are not stored or
	 * replayed.
	 */
	public void setLogTarget(LogRelay log_target)
	{
		m_log_target = log_target;
	}
	
	@Override
	public void logFramework(String msg)
	{
		if (m_log_target==null) return;
		m_log_target.logFramework(msg);
		
	}	
	@Override
	public void loglnFramework(String msg)
	{
		if (m_log_target==null) return;
		m_log_target.loglnFramework(msg);
	}
	
	@Override
	public void logViewport(String msg)
	{
		if (m_log_target==null) return;
		m_log_target.logViewport(msg);
	}
	@Override
	public void loglnViewport(String msg)
	{
		if (m_log_target==null) return;
		m_log_target.loglnViewport(msg);
	}
	
	@Override
	public void logFile(int file_id, String msg)
	{
		if (m_log_target==null) return;
		m_log_target.logFile(file_id, msg);
	}
	@Override
	public void loglnFile(int file_id, String msg)
	{
		if (m_log_target==null) return;
		m_log_target.loglnFile(file_id, msg);
	}
}
