package de.prineza.yas.db.im;

/**
 * Holds the default values a model uses when creating content.
 */
public class InformationModelDefaults
{
    /**
     * The default configuration management status.
     */
    public byte m_cm_status = 1;
}
