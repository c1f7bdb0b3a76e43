/*
 * Shared numeric codes for a tokenizer: negative token-type codes, a small set of operator-symbol
 * semantics codes, and byte ids for operator symbols. Implementing the interface makes the
 * constants usable without qualification. Token types run from -1 to -14 and are all distinct;
 * operator ids run from 1 to 36, also distinct, with MAX_OP_SYMBOL marking the highest.
 */
package de.prineza.yas.util.tokenizer;

public interface TokenizerConstants {
    /**
     * Each token-type code is a distinct negative int from -1 down to -14, so a switch can branch
     * on them without overlap.
     */
    public static final int             TT_EOF              = -1;
    public static final int             TT_EOL              = -2;
    
    public static final int             TT_LINE_COMMENT     = -3;
    public static final int             TT_BLOCK_COMMENT    = -4;
    public static final int             TT_WORD             = -5;    
    public static final int             TT_SINGLE_QUOTED_STRING    = -6;
    public static final int             TT_DOUBLE_QUOTED_STRING    = -7;    
    /**
     * Numeric types come in normal and big pairs, INTEGER/BIG_INTEGER, FLOAT/BIG_FLOAT and
     * HEX/BIG_HEX, each with its own code.
     */
    public static final int             TT_INTEGER          = -8;
    public static final int             TT_FLOAT            = -9;
    public static final int             TT_HEX              = -10;
    public static final int             TT_BIG_INTEGER      = -11;
    public static final int             TT_BIG_FLOAT        = -12;
    public static final int             TT_BIG_HEX          = -13;
    public static final int             TT_OPERATOR_SYMBOL  = -14;
    
    //
    // known operator symbols:    
    //
    public static final byte            OP_SYMBOL_SEMANTICS_MISC                   = (byte)0;
    /**
     * Semantics codes 0 to 2 form a numbering of their own, separate from the symbol ids below; 1
     * and 2 occur in both sets, so a value has to be read against the right set.
     */
    public static final byte            OP_SYMBOL_SEMANTICS_LINE_COMMENT_BEGIN     = (byte)1;
    public static final byte            OP_SYMBOL_SEMANTICS_BLOCK_COMMENT_BEGIN    = (byte)2;
        
    /**
     * Symbol ids are grouped by leading character and numbered 1 through 35 in declaration order,
     * with 36 declared beside MINUSMINUS.
     */
    public static final byte            OP_SYMBOL_PLUS               = (byte)1;
    public static final byte            OP_SYMBOL_PLUSPLUS           = (byte)2;
    public static final byte            OP_SYMBOL_MINUS              = (byte)3;
    /**
     * MINUSMINUS and MINUSGREATER have distinct values, so a switch on these ids can tell them
     * apart.
     */
    public static final byte            OP_SYMBOL_MINUSMINUS         = (byte)4;
    public static final byte            OP_SYMBOL_MINUSGREATER       = (byte)36;    
    public static final byte            OP_SYMBOL_COMMA              = (byte)5;
    public static final byte            OP_SYMBOL_COLON              = (byte)6;
    public static final byte            OP_SYMBOL_COLONCOLON         = (byte)7;
    public static final byte            OP_SYMBOL_SEMICOLON          = (byte)8;
    public static final byte            OP_SYMBOL_DOT                = (byte)9;

    public static final byte            OP_SYMBOL_PERCENT            = (byte)10;
    public static final byte            OP_SYMBOL_ASTERISK           = (byte)11;    
    public static final byte            OP_SYMBOL_SLASH              = (byte)12;
    public static final byte            OP_SYMBOL_SLASHSLASH         = (byte)13;
    /**
     * SLASHSLASH and SLASHASTERISK have ids 13 and 14, which are unrelated to the semantics codes
     * 1 and 2 for comment beginnings.
     */
    public static final byte            OP_SYMBOL_SLASHASTERISK      = (byte)14;
    public static final byte            OP_SYMBOL_BACKSLASH          = (byte)15;
    
    public static final byte            OP_SYMBOL_LESS               = (byte)16;
    public static final byte            OP_SYMBOL_LESSEQUAL          = (byte)17;    
    public static final byte            OP_SYMBOL_LESSLESS           = (byte)18;
    public static final byte            OP_SYMBOL_GREATER            = (byte)19;
    public static final byte            OP_SYMBOL_GREATEREQUAL       = (byte)20;    
    public static final byte            OP_SYMBOL_GREATERGREATER     = (byte)21;    
    public static final byte            OP_SYMBOL_LESSGREATER        = (byte)22;
    public static final byte            OP_SYMBOL_EQUAL              = (byte)23;
    public static final byte            OP_SYMBOL_EQUALEQUAL         = (byte)24;
    public static final byte            OP_SYMBOL_NOTEQUAL           = (byte)25;
    public static final byte            OP_SYMBOL_NOT                = (byte)26;
    
    public static final byte            OP_SYMBOL_QUESTIONMARK       = (byte)27;
    public static final byte            OP_SYMBOL_QUESTIONMARKCOLON  = (byte)28;
    
    public static final byte            OP_SYMBOL_AND                = (byte)29;
    public static final byte            OP_SYMBOL_ANDAND             = (byte)30;    
    public static final byte            OP_SYMBOL_OR                 = (byte)31;    
    public static final byte            OP_SYMBOL_OROR               = (byte)32;
    public static final byte            OP_SYMBOL_ROOF               = (byte)33;
    public static final byte            OP_SYMBOL_ROOFROOF           = (byte)34;
    public static final byte            OP_SYMBOL_TILDE              = (byte)35;        
    
    /**
     * Equal to OP_SYMBOL_MINUSGREATER, the highest id, so an array indexed directly by symbol id
     * needs MAX_OP_SYMBOL + 1 slots.
     */
    public static final byte            MAX_OP_SYMBOL                = (byte)36;
}
