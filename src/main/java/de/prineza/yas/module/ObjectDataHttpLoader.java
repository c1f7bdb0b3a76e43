package de.prineza.yas.module;

import de.prineza.yas.db.osp.ObjectSpace;

/**
A <i>HTTP loader module</i> is used to fetch data from web servers. These data are stored 
in an ObjectSpace that is provided to the module for this purpose (see the <code>load</code> method).
*/

public interface ObjectDataHttpLoader extends Module
{
	/**
	This method returns the name of the schema that is required by the HTTP loader.
	*/
	
	public String getRequiredSchemaName();
	
	/**
	Loads data from a web server and copies it into the provided ObjectSpace.
	*/
	
	public void load(ObjectSpace os);
}
