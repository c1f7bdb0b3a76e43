package de.prineza.yas.util.tokenizer;

/**
 * A TokenSet defines a set of tokens.
 */
public interface TokenSet
{
    /**
     * @return the name of the TokenSet.
     */
    public String getName();
}
