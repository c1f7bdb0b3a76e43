package de.prineza.yas.db.im;

/**
 * 
 * This interface shall be implemented by model items, which have the properties
 * related to version tagging, like documentation or versions of availability or deprecation.
 *
 */
public interface VersionRelatedModelItem 
	extends DocumentedModelItem {
	
	/**
	 * Code indicating that no configuration management status of the item has been defined.   
	 */
	public static final byte ITEM_CM_STATUS_NONE        = 0;
	
	/**
	 * Code of the configuration management status of the item which shall be set during the design phase of the item.  
	 */
	public static final byte ITEM_CM_STATUS_DESIGN      = 1;
	
	/**
	 * Code of the configuration management status of the item which shall be set during the item's testing phase.  
	 */
	public static final byte ITEM_CM_STATUS_TESTING     = 2;
	
	/**
	 * Code of the configuration management status of the item which shall be set during the item's prototype phase.  
	 */
	public static final byte ITEM_CM_STATUS_PROTOTYPE     = 3;
	
	/**
	 * Code of the configuration management status of the item which shall be set during the item's production phase.  
	 */
	public static final byte ITEM_CM_STATUS_PRODUCTION  = 4;
	
	/**
	 * Code of the configuration management status of the item, which shall be set during the item's deprecation phase.  
	 */
	public static final byte ITEM_CM_STATUS_DEPRECATED  = 5;
	
	/**
	 * Code of the configuration management status of the item, which shall be set during the phase at the end of the item's deprecation phase.  
	 */
	public static final byte ITEM_CM_STATUS_DISCONTINUED= 6;

	/**
	 * The names are indexed by the ITEM_CM_STATUS_* codes, from 0 for None to 6 for Discontinued,
	 * so their order must follow those codes.
	 */
	public static final  String[] s_cm_status_names =
	{
		     "None", "Design", "Testing", "Prototype","Production","Deprecated","Discontinued"
	};
	
	/**
	 * Returns the item's configuration management status, which indicates the development stage of the item.
	 */
	public byte getCMStatus();
	
	/**
	 * Sets the item's configuration management status, which indicates the development stage of the item.
	 */
	public void setCMStatus(byte status);

	/**
	 * Returns the first version of the owning model, in which this model item is available.
	 */
	public String getAvailableSinceVersion();
	
	/**
	 * Sets the first version of the owning model, in which this model item is available.
	 */
	public void setAvailableSinceVersion(String version);
	
	/**
	 * Returns the version of the owning model, since which this model item is deprecated.
	 */
	public String getDeprecatedSinceVersion();
	
	/**
	 * Returns true if the item is deprecated, which is the case if the item's CM status is set to deprecated.  
	 */
	public boolean isDeprecated();
	
	/**
	 * Sets the version of the owning model, since which this model item is deprecated.
	 */
	public void setDeprecatedSinceVersion(String version);
	

}
