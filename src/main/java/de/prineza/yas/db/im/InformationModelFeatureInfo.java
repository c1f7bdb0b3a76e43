/*
 * Holds one model feature's id, symbol, version and status byte, all fixed at construction,
 * together with a description that starts empty and is the only value changeable afterwards.
 */
package de.prineza.yas.db.im;

public class InformationModelFeatureInfo
{
    private String m_id;
    
    private String m_symbol;
    
    private String m_version;
    
    private byte m_status = 0;
    
    private String m_description;
    
    
    public InformationModelFeatureInfo (String id, String symbol, String version, byte status)
    {
        this.m_id = id;
        this.m_symbol = symbol;
        this.m_version = version;
        this.m_status = status;
        
        // Starts as an empty string rather than null, so getDescription returns text until
        // setDescription stores something else, which may be null.
        m_description = "";
    }
    
    
    public String getID ()
    {
        return this.m_id;
    }
    
    
    public String getSymbol ()
    {
        return this.m_symbol;
    }

    
    public String getVersion ()
    {
        return this.m_version;
    }
    
    
    public byte getStatus ()
    {
        return this.m_status;
    }
    
    
    public String getDescription ()
    {
        return this.m_description;
    }
    
    
    public void setDescription (String description)
    {
        this.m_description = description;
    }
}
