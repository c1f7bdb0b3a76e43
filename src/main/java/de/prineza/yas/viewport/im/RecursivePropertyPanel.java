package de.prineza.yas.viewport.im;

/**
 * A <code>RecursivePropertyPanel</code> provides methods to remove the key
 * and value type configuration panels of the panel and to access its nested
 * type expression property panel.
 *
 * 
 */
interface RecursivePropertyPanel {
    /**
     * Removes the key type configuration panel of the panel and returns
     * the removed panel.
     * 
     * @return the removed type configuration panel that served before as
     * key type configuration panel.
     */
    public TypeConfigurationPanel removeKeyTypeConfigurationPanel();
    /**
     * Removes the value type configuration panel of the panel and returns
     * the removed panel.
     * 
     * @return the removed type configuration panel that served before as
     * value type configuration panel.
     */
    public TypeConfigurationPanel removeValueTypeConfigurationPanel();
    /**
     * Returns the nested type expression property panel of this recursive
     * property panel.
     * 
     * @return the nested type expression property panel of this recursive
     * property panel.
     */
    public TypePropertyPanel getNestedTypeExpressionPropertyPanel();
}
