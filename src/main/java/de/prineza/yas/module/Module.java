package de.prineza.yas.module;

import de.prineza.yas.main.api.MainServiceProvider;

/**
 A module represents a functional unit within an application.
*/

public interface Module
{
	/**
	The initialization method is used to hand over a MainServiceProvider.
	*/
	
	public void init(MainServiceProvider mainservices);
	
	/**
	Returns the ID of the module. Never returns <b>null</b>.
	*/
	
	public String getModuleID();
	
	/**
	Returns a short, human-readable internal name for the module. Never returns <b>null</b>.
	*/
	
	public String getModuleName();
	
	/**
	Returns the ID of the product the module belongs to. Never returns <b>null</b>.
	*/
	
	public String getModuleProductID();
	
	/**
	Returns a short, human-readable name for the module product. Never returns <b>null</b>.
	*/
	
	public String getModuleProductName();
	
	/**
	Returns the build date of the module. Never returns <b>null</b>.
	*/
	
	public String getBuildDate();
	
	/**
	Returns the version of the module. Never returns <b>null</b>.
	*/
	
	public String getVersion();
	
	/**
	Returns the name of the author of the module. Never returns <b>null</b>.
	*/
	
	public String getAuthor();
	
	/**
	Returns the name of the company that owns the module. Never returns <b>null</b>.
	*/
	
	public String getCompany();
	
	/**
	Returns the copyright notice of the module. Never returns <b>null</b>.
	*/
	
	public String getCopyright();
}
