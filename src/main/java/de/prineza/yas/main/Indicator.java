package de.prineza.yas.main;

//
// This interface is implemented by any kind of UI widget for
// displaying the current state of some system entity/aspect
//
public interface Indicator
{
	public String getName();
	
	/**
	 * A null state selects the default appearance in IconicIndicator.
	 */
	public void setCurrentState(String state);  // changes the looks to those configured for the given state
	
	public void setVisible(boolean visible);

	public void setEnabled(boolean enabled);

}
