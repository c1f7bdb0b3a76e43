package de.prineza.yas.util.tokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Vector;

/**
 *  A Tokenizer that works on a Reader and splits its input into a sequence of
 *  tokens: words, decimal, floating point and hexadecimal numbers, single and
 *  double quoted strings with escape sequences, operator symbols, line and
 *  block comments and (optionally) end-of-line.<br>
 *  <br>
 *  Operator symbols, including the symbols starting a line or block comment,
 *  are registered per token set, cf.
 *  {@link #createTokenSet(String) createTokenSet()} and
 *  {@link #defineOperatorSymbol(TokenSet, String, byte, byte) defineOperatorSymbol()}.
 *  The active token set is switched using
 *  {@link #applyTokenSet(TokenSet) applyTokenSet()} and
 *  {@link #applyPreviousTokenSet() applyPreviousTokenSet()}.<br>
 *  <br>
 *  Tokens are scanned using {@link #nextToken() nextToken()},
 *  {@link #lookAheadNextToken() lookAheadNextToken()} and
 *  {@link #pushBack() pushBack()}. Afterwards the properties of the token are
 *  available in {@link #ttype ttype}, {@link #sval sval}, {@link #nval nval},
 *  {@link #fval fval}, {@link #opsym opsym}, {@link #raw raw} and the start /
 *  end positions.<br>
 *  <br>
 *  The following escape sequences are supported inside strings:<br>
 *  <ul>
 *   <li><code>\\</code> yields <code>\</code></li>
 *   <li><code>\'</code> yields <code>'</code></li>
 *   <li><code>\"</code> yields <code>"</code></li>
 *   <li><code>\n</code> yields newline which is <i>linefeed</i></li>
 *   <li><code>\r</code> yields <i>carriage return</i></li>
 *   <li><code>\t</code> yields <i>tab</i></li>
 *   <li><code>\b</code> yields <i>backspace</i></li>
 *   <li><code>\f</code> yields <i>formfeed</i></li>
 *  </ul>
 *  In case of illegal input, {@link #nextToken() nextToken()} throws a
 *  {@link ParsingException ParsingException} specifying the reason and position
 *  of its occurence.
 **/
public class Tokenizer implements TokenizerConstants 
{
    /**
     * Holds the operator symbol tree of one token set and, by node identity, the nodes that begin
     * line and block comments.
     */
    private static class TokenSetImpl implements TokenSet 
    {
        private String m_name;
        private HashMap<Byte, String> m_op_symbol_map;
        private OperatorParseInfo m_operator_parse_info_root;
        private OperatorParseInfo m_line_comment_begin_info;
        private OperatorParseInfo m_block_comment_begin_info;
        
        private TokenSetImpl (String name) 
        {
            m_op_symbol_map = new HashMap<>();
            m_operator_parse_info_root = new OperatorParseInfo();
            m_line_comment_begin_info = null;
            m_block_comment_begin_info = null;
            m_name = name;
        }

        @Override
        public String getName() 
        {
            return m_name;
        }
    }
    
    /**
     * Node of the character tree used to match operator symbols.
     **/
    private static class OperatorParseInfo
    {
        /**
         * The parent link is maintained when nodes are created but is not read by the matching
         * code shown here.
         */
        OperatorParseInfo parent;
        char c;
        /** string spelling of an operator symbol registered. **/
        String symbol;
        /** symbol code (client defined) for an operator symbol registered **/
        byte symbol_code;
        /** subsequent (look-ahead) parse info map **/
        HashMap<Character, OperatorParseInfo> continuations;

        /** Create a nil operator parser information root, used by a token set **/
        OperatorParseInfo ()
        {
            this.parent = null;
            this.c = '\0';
            this.symbol = null;
            this.symbol_code = 0;
            continuations = new HashMap<>();
        }

        /**
         * Create a(n intermediate) operator parser information node (in the
         * tree).
         * 
         * @param parent supreme operator parse info 
         * @param c character leading from the parent to this operator parse info
         **/
        OperatorParseInfo (OperatorParseInfo parent, char c)
        {
            this.parent = parent;
            this.c = c;
            this.symbol = null;
            this.symbol_code = 0;
            continuations = new HashMap<>();
        }

        /**
         * Create an operator parser information node (in the tree).
         * 
         * @param parent supreme operator parse info 
         * @param c character leading from the parent to this operator parse info
         * @param symbol operator symbol spelling
         * @param symbol_code operator symbol code / client defined identifier
         **/
        OperatorParseInfo (OperatorParseInfo parent, char c, String symbol, byte symbol_code)
        {
            this.parent = parent;
            this.c = c;
            this.symbol = symbol;
            this.symbol_code = symbol_code;
            continuations = new HashMap<>();
        }
    }
    
    // during reading ------------------------------------------------------ **
    private static final byte SCANNING_INIT = 0x00;
    private static final byte SCANNING_LEADING_WHITESPACES = 0x01;
    private static final byte SCANNING_RESCAN_PUSHED_BACK_TOKEN = 0x02;
    private static final byte SCANNING_TOKEN = 0x03;
    private static final byte SCANNING_TOKEN_COMPLETED = 0x04;
    private static final byte SCANNING_LINE_COMMENT = 0x05;
    private static final byte SCANNING_BLOCK_COMMENT = 0x06;
    private static final byte SCANNING_WORD = 0x07;
    private static final byte SCANNING_SINGLE_QUOTED_STRING = 0x08;
    private static final byte SCANNING_DOUBLE_QUOTED_STRING = 0x09;
    private static final byte SCANNING_STRING_ESCAPE_SEQUENCE = 0x0a;
    private static final byte SCANNING_INTEGER = 0x0b;
    private static final byte SCANNING_FLOAT = 0x0c;
    private static final byte SCANNING_HEX = 0x0d;
    private static final byte SCANNING_OPERATOR_SYMBOL = 0x0e;
    private static final byte SCANNING_EOL = 0x0f;
    private static final byte SCANNING_PUSHED_BACK_TOKEN = 0x10;
    // region during reading ---------------------------------------------- **** END ***

    private static final int RING_BUFFER_CAPACITY = 8;

    // reading and token scanning
    private int[] m_ring_buffer;
    private int m_ring_buffer_head_index;
    private int m_ring_buffer_tail_index;
    private HashMap<String, TokenSetImpl> m_token_set_map;
    private Vector<TokenSetImpl> m_token_set_stack;
    private TokenSetImpl m_active_token_set;
    private BufferedReader m_reader;
    private PrintWriter m_debug_writer;
    private boolean m_debug_block_format;
    private byte m_super_state;
    private boolean m_eol_is_significant;
    private boolean m_ignore_eol;
    private boolean m_ignore_comment;
    private byte m_state;
    private int m_lineno;
    private int m_columnno;
    private int m_next_char;
    // character position of the reader
    private int m_read_pos_lineno;
    private int m_read_pos_columnno;
    private int m_read_pos_next_char;
    private StringBuilder m_sval_buf;
    private StringBuilder m_escape_sequence_buf;
    /** starting line number of the current token / scan position **/
    public int start_lineno;
    /** starting column number of the current token / scan position **/
    public int start_columnno;
    /** ending line number of the current token / scan position **/
    public int end_lineno;
    /** ending column number of the current token / scan position **/
    public int end_columnno;
    /** current token type **/
    public int ttype;
    /** symbol or operator symbol or string literal **/
    public String sval;
    /** long integral value of a scanned hexadecimal or decimal number **/
    public long nval;
    /** double-precision floating point value of a scanned decimal number **/
    public double fval;
    /**
     * Operator symbol code / client-defined identifier of a scanned operator
     * symbol, as registered via
     * {@link #defineOperatorSymbol(TokenSet, String, byte) defineOperatorSymbol()}.
     **/
    public byte opsym;
    /**
     * Input of the current token as-is (raw, i.e. unmodified).
     */
    public StringBuilder raw;  
    
    /**
     * Creates a tokenizer without any token sets.
     * 
     * @param reader reader to read the input from.
     **/
    public Tokenizer (Reader reader)
    {
        // initial state, nothing read yet
        m_ring_buffer = new int[RING_BUFFER_CAPACITY];
        m_ring_buffer_head_index = 0;
        m_ring_buffer_tail_index = 0;
        m_token_set_map = new HashMap<>();
        m_token_set_stack = new Vector<>();
        m_active_token_set = null;
        m_reader = new BufferedReader(reader);
        m_debug_writer = null;
        m_debug_block_format = false;
        m_super_state = 0;
        m_eol_is_significant = false;
        m_ignore_eol = true;
        m_ignore_comment = true;
        m_state = 0;
        m_lineno = 1;
        m_columnno = 0;
        m_next_char = 0;
        m_read_pos_lineno = 1;
        m_read_pos_columnno = 0;
        m_read_pos_next_char = 0;
        m_sval_buf = null;
        m_escape_sequence_buf = null;
        start_lineno = 0;
        start_columnno = 0;
        end_lineno = 0;
        end_columnno = 0;
        ttype = 0;
        sval = null;
        nval = 0;
        fval = 0.0d;
        raw = null;
    }

    // token sets ----------------------------------------------------------- **
    /**
     * Creates a TokenSet with empty op-symbol map and parse information
     * 
     * @param name name of the token set to create 
     **/
    public TokenSet createTokenSet (String name)
    {
        if (name == null)
            throw new NullPointerException ();
        if (m_token_set_map.containsKey (name))
            throw new RuntimeException ("Token set '" + name + "' already defined");
        TokenSetImpl ts = new TokenSetImpl (name);
        m_token_set_map.put (name, ts);
        return ts;
    }

    /**
     * Get a token set by name.
     * 
     * @param name name of the token set to retrieve
     * @return token set matching the argument
     **/
    public TokenSet getTokenSet (String name)
    {
        if (name == null)
            throw new NullPointerException ();
        return m_token_set_map.get (name);
    }

    /**
     * Apply a token set (by name).
     * 
     * @param name name of the token set to apply
     * @return token set matching the argument
     **/
    public TokenSet applyTokenSet (String name)
    {
        if (name == null)
            throw new NullPointerException ();
        // An unknown name makes the lookup return null, which the overload below rejects with a
        // NullPointerException.
        return applyTokenSet (m_token_set_map.get (name));
    }
    
    /**
     * Apply a (distinct) token set.
     * 
     * @param ts token set to apply
     **/
    public TokenSet applyTokenSet (TokenSet ts)
    {
        if (ts == null)
            throw new NullPointerException ();
        // Every application pushes the previously active set, so each call must be matched by one
        // applyPreviousTokenSet(). Applying a set for the first time pushes nothing.
        if (m_active_token_set != null)
            m_token_set_stack.add (m_active_token_set);
        m_active_token_set = (TokenSetImpl) ts;
        return m_active_token_set;
    }
    
    /**
     * Apply the token set that was active before the last call to any of the
     * overloadings of applyTokenSet() or undo the last application operation.
     * 
     * @return previous token set
     **/
    public TokenSet applyPreviousTokenSet ()
    {
        // Calling this with an empty stack throws ArrayIndexOutOfBoundsException, including after
        // the very first applyTokenSet().
        m_active_token_set = m_token_set_stack.remove (m_token_set_stack.size () - 1);
        return m_active_token_set;
    }
    
    /**
     *
     * Define an operator symbol for base token detection and output.
     * 
     * @param name name of the token set to configure
     * @param symbol a registered operator is returned as token with token type
     * @param symbol_code the symbol code defined for this operator
     *
     **/
    public void defineOperatorSymbol (String name, String symbol, byte symbol_code) 
    {
        defineOperatorSymbol (name, symbol, symbol_code, (byte) 0);
    }

    /**
     * Define an operator symbol for base token detection and output.
     * 
     * @param ts token set to define the operator symbol for
     * @param symbol a registered operator is returned as token with token type
     * @param symbol_code the symbol code defined for this operator
     *
     **/
    public void defineOperatorSymbol (TokenSet ts, String symbol, byte symbol_code)
    {
        defineOperatorSymbol (ts, symbol, symbol_code, (byte) 0);
    }
    
    /**
     * Define an operator symbol for base token detection and output.
     * 
     * @param name name of the token set to configure
     * @param symbol a registered operator is returned as token with token type
     * @param symbol_code the symbol code defined for this operator
     * @param symbol_kind kind of the operator symbol defined
     *     (1: line comment begin, 2: block comment begin)
     *
     **/
    public void defineOperatorSymbol (String name, String symbol, byte symbol_code,
            byte symbol_kind)
    {
        // An unknown name yields null from the map, which leads to a NullPointerException when the
        // cast token set is dereferenced.
        defineOperatorSymbol (m_token_set_map.get (name), symbol, symbol_code, symbol_kind);
    }

    /**
     * Define an operator symbol for base token detection and output.
     * 
     * @param ts token set to configure 
     * @param symbol a registered operator is returned as token with token type
     * @param symbol_code the symbol code defined for this operator
     * @param symbol_kind kind of the operator symbol defined
     *     (1: line comment begin, 2: block comment begin)
     *
     **/
    public void defineOperatorSymbol (TokenSet ts, String symbol, byte symbol_code,
            byte symbol_kind)
    {
        // A null or empty symbol is silently ignored. An empty symbol would mark the tree root,
        // which matches before any character has been read.
        if (symbol == null || symbol.isEmpty ())
            return;
        TokenSetImpl impl = (TokenSetImpl) ts;
        OperatorParseInfo p = impl.m_operator_parse_info_root;
        int len = symbol.length ();
        for (int i = 0; i < len; ++i) {
            char c = symbol.charAt (i);
            OperatorParseInfo q = p.continuations.get (c);
            if (q == null) {
                q = new OperatorParseInfo (p, c);
                p.continuations.put (c, q);
            }
            p = q;
        }
        // Two symbols with the same spelling cannot share a tree node, so redefining one is
        // rejected. Symbol codes, by contrast, are not checked, and a repeated code replaces the
        // spelling stored in m_op_symbol_map.
        if (p.symbol != null)
            throw new RuntimeException ("ERROR: operator symbol " + symbol + " already defined.");
        p.symbol = symbol;
        p.symbol_code = symbol_code;
        // Only one line comment and one block comment begin symbol is kept per token set; a later
        // definition of the same kind replaces the earlier one.
        if (symbol_kind == 1) {
            impl.m_line_comment_begin_info = p;
        }
        else if (symbol_kind == 2) {
            impl.m_block_comment_begin_info = p;
        }
        impl.m_op_symbol_map.put (symbol_code, symbol);
    }

    /**
     * Returns the spelling of the operator symbol defined for a given symbol
     * code (previously passed as <i>symbol_code</i> argument to
     * {@link #defineOperatorSymbol(String, String, byte) defineOperatorSymbol(String, String, byte)}
     * or
     * {@link #defineOperatorSymbol(TokenSet, String, byte) defineOperatorSymbol(TokenSet, String, byte)}).
     * 
     * @param symbol_code the symbol code defined for the operator
     * @return the spelling configured for the operator
     **/
    public String getOperatorSymbol (byte symbol_code)
    {
        // Looks up the spelling in the active token set only. Codes defined in other token sets
        // are not visible here.
        return m_active_token_set.m_op_symbol_map.get (symbol_code);
    }

    /**
     * Debug detected operator symbols and the character pattern they're built
     * from.
     * 
     **/
    public void debugOperatorParseInfo ()
    {
        System.out.println ("---- operation parse info ----");
        debugOperatorParseInfo ("", "", m_active_token_set.m_operator_parse_info_root);
        System.out.println ("------------------------------");
    }
    
    /**
     * Debug detected operator symbols and the character pattern they're built
     * from.
     * 
     * @param cm_prefix pre-block to indent the debug-statement output
     * @param pm_prefix pattern / pre-block used for matching continuations
     **/
    private void debugOperatorParseInfo (String cm_prefix, String pm_prefix, OperatorParseInfo p)
    {
        for (Character k : p.continuations.keySet ()) {
            char kv = k.charValue ();
            OperatorParseInfo q = p.continuations.get (kv);
            System.out.println (cm_prefix + kv + " " + pm_prefix + kv + " " + q.symbol + " " + q.symbol_code);
            debugOperatorParseInfo (cm_prefix + "    ", pm_prefix+kv, q);
        }
    }

    /**
     * Peeks at the next token; the same token is returned again by the next
     * call of nextToken().<br />
     * 
     * @return type of the next token
     * @throws ParsingException if an exception occurs while tokenizing
     **/
    public int lookAheadNextToken () throws ParsingException
    {
        // The token is scanned and then marked as pushed back, so the next nextToken() returns it
        // without reading any more input.
        nextToken ();
        m_state = SCANNING_PUSHED_BACK_TOKEN;
        return ttype;
    }
    
    /**
     * Returns the next token.<br />
     * 
     * @return next token
     * @throws ParsingException if an exception occurs while tokenizing
     **/
    public int nextToken () throws ParsingException
    {
        if (m_debug_writer != null && m_debug_block_format) {
            m_debug_writer.println ("\nCalling nextToken() yields:\n---------------------------\n");
            m_debug_writer.flush ();
        }
        // A pushed-back or looked-ahead token is returned again unchanged, without rescanning. All
        // token fields, including raw and the positions, still hold the previous values.
        if (m_state == SCANNING_PUSHED_BACK_TOKEN) {
            // debugging
            logDebug ();
            m_state = SCANNING_TOKEN_COMPLETED;
            return ttype;
        }
        // State 0 occurs only before the first call. Here the first character is primed; every
        // later call starts with m_next_char already holding the first character after the
        // previous token.
        if (m_state == 0) {
            read ();
            m_columnno++;
        }
        do {
            m_state = SCANNING_LEADING_WHITESPACES;
            while (m_next_char != -1) {
                if (m_next_char == ' ' || m_next_char == '\t') {
                    consume (1);
                    read ();
                    m_columnno++;
                }
                // carriage return seen in leading (non eol-significance) whitespace is removed from stream
                else if (m_next_char == '\r' && !m_eol_is_significant) {
                    consume (1);
                    read ();
                    m_columnno++;
                }
                // newline (LF, '\n') seen in leading (non eol-significance) whitespace is space
                else if (m_next_char == '\n' && !m_eol_is_significant) {
                    consume (1);
                    read ();
                    m_lineno++;
                    m_columnno = 1;
                }
                else {
                    break;
                }
            }
            // (Re)set output properties
            m_sval_buf = null;
            ttype = 0;
            sval = null;
            nval = 0;
            fval = 0.0d;
            // intialize state
            OperatorParseInfo op_parse_info = m_active_token_set.m_operator_parse_info_root;
            OperatorParseInfo previous_operator_parse_info = null;
            opsym = 0;
            // raw input of the token
            raw = new StringBuilder ();
            start_lineno = m_lineno;
            start_columnno = m_columnno;
            m_state = SCANNING_TOKEN;
            // signals the current character terminates the token and belongs to it
            boolean consume_next_char = false;
            // signals the character following the token is to be skipped
            boolean consume_last_read = false;
            // look-ahead requires read buffering
            int buffered_count = 1;
            // look-ahead is potentially about to occur
            boolean operator_symbol_scan = false;
            // variables for non-stateful token scan
            int len;
            do {
                len = raw.length ();
                if (len == 0) {
                    // first character not part of leading whitespace
                    // re-set token scan position
                    start_lineno = m_lineno;
                    start_columnno = m_columnno;
                    // The default token type is the character code. Branches below that recognize
                    // a token kind overwrite it.
                    ttype = m_next_char;
                    if (m_next_char == -1) {
                        m_state = SCANNING_TOKEN_COMPLETED;
                        ttype = TT_EOF;
                        break;
                    }
                    else if (m_next_char == '\r' && m_eol_is_significant) {
                        m_state = SCANNING_EOL;
                    }
                    else if (m_next_char == '\n' && m_eol_is_significant) {
                        m_state = SCANNING_TOKEN_COMPLETED;
                        ttype = TT_EOL;
                        consume_next_char = true;
                    }
                    else if (m_next_char >= '0' && m_next_char <= '9') {
                        m_state = SCANNING_INTEGER;
                    }
                    else if ((m_next_char >= 'a' && m_next_char <= 'z')
                            || (m_next_char >= 'A' && m_next_char <= 'Z')
                            || m_next_char == '_')
                    {
                        m_state = SCANNING_WORD;
                    }
                    else if (m_next_char == '\'') {
                        m_state = SCANNING_SINGLE_QUOTED_STRING;
                        m_sval_buf = new StringBuilder ();
                    }
                    else if (m_next_char == '\"') {
                        m_state = SCANNING_DOUBLE_QUOTED_STRING;
                        m_sval_buf = new StringBuilder ();
                    }
                    else if (op_parse_info != null) {
                        // A character that starts no registered operator symbol leaves m_state at
                        // SCANNING_TOKEN, and the next pass of the loop completes it as a
                        // one-character token whose ttype is the character itself.
                        op_parse_info = op_parse_info.continuations.get ((char) m_next_char);
                        if (op_parse_info != null) {
                            m_state = SCANNING_OPERATOR_SYMBOL;
                            operator_symbol_scan = true;
                            // next: continuation matched
                            if (op_parse_info.symbol != null) {
                                // symbol matched now
                                previous_operator_parse_info = op_parse_info;
                            }
                        }
                    }
                }
                else {
                    switch (m_state) {
                    case SCANNING_TOKEN:
                        // a single character starting no other token is complete
                        m_state = SCANNING_TOKEN_COMPLETED;
                        break;
                    case SCANNING_LINE_COMMENT:
                        if (m_next_char == -1 || m_next_char == '\r' || m_next_char == '\n') {
                            // EOF or EOL completes the <line comment>
                            m_state = SCANNING_TOKEN_COMPLETED;
                            ttype = TT_LINE_COMMENT;
                            // raw starts with the comment symbol, which this code takes to be two
                            // characters long. Example: for "// x", sval is "x".
                            if (len > 2) {
                                if (raw.charAt (2) == ' ') {
                                    // if comment body starts with space, skip the first space
                                    sval = raw.substring (3);
                                }
                                else {
                                    sval = raw.substring (2);
                                }
                            }
                            else {
                                // empty line comment
                                sval = "";
                            }
                        }
                        break;
                    case SCANNING_BLOCK_COMMENT:
                        if (m_next_char == -1) {
                            // end of input inside the <block comment>
                            throw new ParsingException (m_lineno, m_columnno-1, "Missing end of block comment");
                        }
                        if (m_next_char == '/' && len > 2 && raw.charAt (len-1) == '*') {
                            // end of the <block comment>
                            m_state = SCANNING_TOKEN_COMPLETED;
                            ttype = TT_BLOCK_COMMENT;
                            consume_next_char = true;
                            // strip one space after the start and before the end delimiter
                            int start_index = (raw.charAt (2) == ' ') ? 3 : 2;
                            int end_index = (raw.charAt (len-2) == ' ' && len-2 >= start_index) ? len-2 : len-1;
                            sval = raw.substring (start_index, end_index);
                        }
                        break;
                    case SCANNING_WORD:
                        if (!((m_next_char >= '0' && m_next_char <= '9')
                                || (m_next_char >= 'a' && m_next_char <= 'z')
                                || (m_next_char >= 'A' && m_next_char <= 'Z')
                                || m_next_char == '_'))
                        {
                            // next: not even a part of a <word>
                            m_state = SCANNING_TOKEN_COMPLETED;
                            ttype = TT_WORD;
                            // last character seen is not part of the word just scanned
                            sval = raw.toString ();
                        }
                        break;
                    case SCANNING_SINGLE_QUOTED_STRING:
                        if (m_next_char == '\'') {
                            // next: trailing quote seen, <single quoted string> completed
                            m_state = SCANNING_TOKEN_COMPLETED;
                            ttype = TT_SINGLE_QUOTED_STRING;
                            consume_next_char = true;
                            sval = m_sval_buf.toString ();
                        }
                        else if (m_next_char == '\\') {
                            // next: handle escape sequence inside a (quoted) string
                            m_super_state = m_state;
                            m_state = SCANNING_STRING_ESCAPE_SEQUENCE;
                        }
                        else {
                            // next: add next character literal to the (quoted) string
                            if (m_next_char == -1 || m_next_char == '\n' || m_next_char == '\r') {
                                // non-quoted string contents till end of line or end of input
                                throw new ParsingException (m_lineno, m_columnno-1, "Missing end quote of single quoted string");
                            }
                            m_sval_buf.append ((char)m_next_char);
                        }
                        break;
                    case SCANNING_DOUBLE_QUOTED_STRING:
                        if (m_next_char == '\"') {
                            // next: trailing quote seen, <double quoted string> completed
                            m_state = SCANNING_TOKEN_COMPLETED;
                            ttype = TT_DOUBLE_QUOTED_STRING;
                            consume_next_char = true;
                            sval = m_sval_buf.toString ();
                        }
                        else if (m_next_char == '\\') {
                            // next: handle escape sequence inside a (quoted) string
                            m_super_state = m_state;
                            m_state = SCANNING_STRING_ESCAPE_SEQUENCE;
                        }
                        else {
                            // next: add next character literal to the (quoted) string
                            if (m_next_char == -1 || m_next_char == '\n' || m_next_char == '\r') {
                                // non-quoted string contents till end of line or end of input
                                throw new ParsingException (m_lineno, m_columnno-1, "Missing end quote of double quoted string");
                            }
                            m_sval_buf.append ((char)m_next_char);
                        }
                        break;
                    case SCANNING_STRING_ESCAPE_SEQUENCE:
                        if (m_next_char == '\'' || m_next_char == '\"' || m_next_char == '\\') {
                            // next: escape quote (or backslash)
                            m_state = m_super_state;
                            m_super_state = 0;
                            m_sval_buf.append ((char)m_next_char);
                        }
                        else if (m_next_char == 'n') {
                            // next: escape newline
                            m_state = m_super_state;
                            m_super_state = 0;
                            m_sval_buf.append ('\n');
                        }
                        else if (m_next_char == 'r') {
                            // next: escape carriage return
                            m_state = m_super_state;
                            m_super_state = 0;
                            m_sval_buf.append ('\r');
                        }
                        else if (m_next_char == 't') {
                            // next: escape tab
                            m_state = m_super_state;
                            m_super_state = 0;
                            m_sval_buf.append ('\t');
                        }
                        else if (m_next_char == 'f') {
                            // next: escape formfeed
                            m_state = m_super_state;
                            m_super_state = 0;                        
                            m_sval_buf.append ('\f');
                        }
                        else if (m_next_char == 'b') {
                            // next: escape backspace
                            m_state = m_super_state;
                            m_super_state = 0;
                            m_sval_buf.append ('\b');
                        }
                        else {
                            throw new ParsingException (m_lineno, m_columnno-1, "Illegal escape sequence");
                        }
                        break;
                    case SCANNING_INTEGER:
                        if (m_next_char >= '0' && m_next_char <= '9') {
                            ;
                        }
                        else if (m_next_char == '.') {
                            m_state = SCANNING_FLOAT;
                        }
                        else if (m_next_char == 'x' && raw.length () == 1) {
                            // a single leading digit followed by 'x' starts a
                            // hex integer value, parsed without that prefix
                            m_state = SCANNING_HEX;
                        }
                        else {
                            m_state = SCANNING_TOKEN_COMPLETED;
                            try {
                                // Digits that overflow a long do not fail; the spelling is
                                // delivered in sval as TT_BIG_INTEGER instead. The same pattern
                                // applies to floats and hex numbers.
                                nval = Long.parseLong (raw.toString (), 10);
                                ttype = TT_INTEGER;
                            }
                            catch (NumberFormatException x) {
                                sval = raw.toString ();
                                ttype = TT_BIG_INTEGER;
                            }
                            // token read, completed
                        }
                        break;
                    case SCANNING_FLOAT:
                        if (m_next_char >= '0' && m_next_char <= '9') {
                            ;
                        }
                        else {
                            m_state = SCANNING_TOKEN_COMPLETED;
                            try {
                                // A float that is still scanning accepts only digits after the
                                // '.', so exponents are not part of the token. "1." parses as 1.0.
                                fval = Double.parseDouble (raw.toString ());
                                ttype = TT_FLOAT;
                            }
                            catch (NumberFormatException x) {
                                sval = raw.toString ();
                                ttype = TT_BIG_FLOAT;
                            }
                            // token read, completed
                        }
                        break;
                    case SCANNING_HEX:
                        if ((m_next_char >= '0' && m_next_char <= '9')
                                || (m_next_char >= 'a' && m_next_char <= 'f')
                                || (m_next_char >= 'A' && m_next_char <= 'F'))
                        {
                                /* nothing */
                        }
                        else {
                            m_state = SCANNING_TOKEN_COMPLETED;
                            try {
                                nval = Long.parseLong (raw.substring (2), 16);
                                sval = raw.toString ();
                                ttype = TT_HEX;
                            }
                            catch (NumberFormatException x) {
                                sval = raw.toString ();
                                ttype = TT_BIG_HEX;
                            }
                            /* token read, completed */
                        }
                        break;
                    case SCANNING_OPERATOR_SYMBOL:
                        // first base token character processed.
                        if (m_next_char == -1 || m_next_char == '\n' || m_next_char == '\r') {
                            // next: operator symbol ends (due to end of input / end of line)
                            m_state = SCANNING_TOKEN_COMPLETED;
                            if (previous_operator_parse_info != null) {
                                // longest operator symbol matched so far
                                ttype = TT_OPERATOR_SYMBOL;
                                sval = previous_operator_parse_info.symbol;
                                opsym = previous_operator_parse_info.symbol_code;
                                // consume the buffered characters of the symbol matched
                                consume ((int) sval.length ());
                                operator_symbol_scan = false;
                            }
                            else {
                                // no operator symbol matched
                                // deliver first buffered character as token
                                ttype = m_ring_buffer[m_ring_buffer_head_index];
                                consume (1);
                                operator_symbol_scan = false;
                            }
                        }
                        else {
                            // next: lookup operator (symbol) continuation for the character
                            op_parse_info = op_parse_info.continuations.get ((char) m_next_char);
                            if (op_parse_info != null) {
                                // next: operator symbol continuation matched, characters stay in the buffer
                                if (op_parse_info.symbol != null) {
                                    // next: a NEW operator symbol matched
                                    previous_operator_parse_info = op_parse_info;
                                    if (previous_operator_parse_info == m_active_token_set.m_line_comment_begin_info
                                            || previous_operator_parse_info == m_active_token_set.m_block_comment_begin_info)
                                    {
                                        // comment start symbol matched: continue scanning the comment body
                                        if (previous_operator_parse_info == m_active_token_set.m_line_comment_begin_info) { 
                                            m_state = SCANNING_LINE_COMMENT;
                                        }
                                        else {
                                            m_state = SCANNING_BLOCK_COMMENT;
                                        }
                                        // The comment symbol's characters are still buffered.
                                        // Consuming all but the last leaves exactly the current
                                        // character in the buffer, which the consume(1) in the
                                        // bottom-of-loop advance then takes, because
                                        // operator_symbol_scan is cleared at this point.
                                        consume (previous_operator_parse_info.symbol.length () - 1);
                                        operator_symbol_scan = false;
                                    }
                                }
                            }
                            else {
                                // next: no continuation, an operator symbol might have matched before.
                                m_state = SCANNING_TOKEN_COMPLETED;
                                if (previous_operator_parse_info != null) {
                                    ttype = TT_OPERATOR_SYMBOL;
                                    sval = previous_operator_parse_info.symbol;
                                    opsym = previous_operator_parse_info.symbol_code;
                                    consume ((int) sval.length ());
                                    operator_symbol_scan = false;
                                    // token read, completed
                                }
                                else {
                                    // no operator symbol match, first buffered character is the token
                                    ttype = m_ring_buffer[m_ring_buffer_head_index];
                                    consume (1);
                                    operator_symbol_scan = false;
                                    // token read, completed
                                }
                            }
                        }
                        break;
                    case SCANNING_EOL:
                        if (m_next_char == '\n') {
                            // next: capture full EOL (DOS, 0x0d 0x0a)
                            m_state = SCANNING_TOKEN_COMPLETED;
                            ttype = TT_EOL;
                            consume_next_char = true;
                        }
                        else {
                            // next: partial EOL (DOS, carriage-return, no newline)
                            throw new ParsingException (m_lineno, m_columnno-1, "Illegal newline sequence (LF expected after CR)");
                        }
                        break;
                    default:
                        break;
                    }
                }
                // loop ending advancement by one character
                if (m_state != SCANNING_TOKEN_COMPLETED) {
                    // adjust current position without double counting EOL
                    if (m_next_char == '\n') {
                        // newline / line feed
                        m_lineno++;
                        m_columnno = 1;
                    }
                    else {
                        // carriage return / all others
                        m_columnno++;
                    }
                    raw.append ((char)m_next_char);
                    // While an operator symbol is being matched, characters are not consumed,
                    // because the match may have to fall back to a shorter symbol. buffered_count
                    // grows by one per character, and read() rejects any look-ahead of
                    // RING_BUFFER_CAPACITY (8) or more, so operator symbols are limited to about 7
                    // characters.
                    if (operator_symbol_scan) {
                        // keep the characters buffered, read one further look-ahead character
                        buffered_count++;
                        read (buffered_count);
                    }
                    else {
                        // consume last buffered look-ahead, next character, advance one character
                        consume (1);
                        read ();
                    }
                }
                else {
                    // length of ring buffer
                    buffered_count = m_ring_buffer_tail_index - m_ring_buffer_head_index;
                    if (buffered_count < 0) {
                        // wrap around the end of the ring buffer
                        buffered_count += RING_BUFFER_CAPACITY;
                    }
                    // drop the buffered look-ahead characters that are not part of the token
                    raw.setLength (raw.length()-(buffered_count-1));
                    if (buffered_count > 1) {
                        // resume at the buffer head, the first character following the token
                        m_columnno -= buffered_count - 1;
                        read ();
                    }
                }
            } while (m_state != SCANNING_TOKEN_COMPLETED);
            
            // Set for tokens whose closing character, such as a quote, LF or '/', belongs to the
            // token. That character is appended to raw and consumed, and the end position becomes
            // its own position.
            if (consume_next_char) {
                // the current character belongs to the token, consume it
                if (m_next_char == '\n') {
                    // remember latest character seen before advancing
                    end_lineno = m_lineno;
                    end_columnno = m_columnno;

                    // advance one line
                    m_lineno++;
                    m_columnno = 1;
                }
                else {
                    // remember latest character seen before advancing
                    end_lineno = m_lineno;
                    end_columnno = m_columnno;
                    // advance one column
                    m_columnno++;
                }
                raw.append ((char) m_next_char);
                consume (1);  // = consume input
                read ();
            }
            else {
                // remember latest character seen
                end_lineno = m_lineno;
                // m_columnno already points at the first character after the token, so the last
                // column of the token is one less.
                end_columnno = m_columnno-1;
                if (consume_last_read && m_next_char != -1) {
                    if (m_next_char == '\n') {
                        // newline / line feed
                        m_lineno++;
                        m_columnno = 1;
                    }
                    else {
                        // carriage return / all others
                        m_columnno++;
                    }                
                    consume (1);  // = consume input
                    read ();
                }
            }
            
            // A number must be followed by one of these delimiters, so input such as "12abc" or
            // "1.5.2" fails here, after the number token has already been built.
            if ((ttype == TT_INTEGER
                    || ttype == TT_FLOAT
                    || ttype == TT_HEX
                    || ttype == TT_BIG_INTEGER
                    || ttype == TT_BIG_FLOAT
                    || ttype == TT_BIG_HEX)
                    && !(m_next_char == ' '
                        || m_next_char == ','
                        || m_next_char == ';'
                        || m_next_char == '+'
                        || m_next_char == '-'
                        || m_next_char == '*'
                        || m_next_char == '/'
                        || m_next_char == '&'
                        || m_next_char == '|'
                        || m_next_char == '~'
                        || m_next_char == '!'
                        || m_next_char == '='
                        || m_next_char == '<'
                        || m_next_char == '>'
                        || m_next_char == '~'
                        || m_next_char == ')'
                        || m_next_char == '}'
                        || m_next_char == ']'
                        || m_next_char == '('
                        || m_next_char == '{'
                        || m_next_char == '['
                        || m_next_char == ':'
                        || m_next_char == '?'
                        || m_next_char == '\r'
                        || m_next_char == '\n'
                        || m_next_char == '\t'
                        || m_next_char == -1))
            {
                throw new ParsingException (m_lineno, m_columnno-1, "Numeric token delimited by illegal character");
            }
            logDebug ();
        } while (((ttype == TT_BLOCK_COMMENT || ttype == TT_LINE_COMMENT) && m_ignore_comment)
                || ((ttype == TT_EOL) && m_ignore_eol));
        return ttype;
    }

    /**
     * Reads the next character, <code>-1</code> in case of EOF.<br />
     * @return next character
     * @throws ParsingException in case of I/O exceptions
     **/
    private int read () throws ParsingException 
    {
        return  read (1);
    }
    
    /**
     * Returns the upcoming character at a look-ahead position, <code>-1</code> in case of EOF.<br />
     * @param look_ahead 1-based look-ahead position
     * @return upcoming character at the look-ahead position
     * @throws ParsingException in case of I/O exceptions
     **/
    private int read (int look_ahead) throws ParsingException
    {
        try {
            int look_ahead_index = look_ahead - 1;
            // A look-ahead of 1 is the buffer head. The character is read from the reader only
            // when the buffer is empty; otherwise the buffered head is reused.
            if (look_ahead_index == 0) {
                if (m_ring_buffer_head_index == m_ring_buffer_tail_index) {
                    // nothing buffered: read from the reader, update char position
                    if (m_read_pos_next_char == '\n') {
                        m_read_pos_lineno++;
                        m_read_pos_columnno = 0;
                    }
                    m_read_pos_columnno++;
                    m_read_pos_next_char = m_reader.read ();

                    // new read operation, fill buffer
                    m_next_char = m_read_pos_next_char;
                    m_ring_buffer[m_ring_buffer_tail_index] = m_next_char;
                    if (++m_ring_buffer_tail_index >= RING_BUFFER_CAPACITY ) {
                        m_ring_buffer_tail_index = 0;
                    }
                }
                else {
                    // just saved read operation
                    m_next_char = m_ring_buffer[m_ring_buffer_head_index];
                }
            }
            else {
                if (look_ahead_index <= 0) {
                    throw new ParsingException (m_lineno, m_columnno-1, "INTERNAL ERROR: non-positive look-ahead");
                }
                // Head and tail are equal both when the buffer is empty and when it is full.
                // Limiting look-ahead to below RING_BUFFER_CAPACITY keeps a full buffer from being
                // mistaken for an empty one.
                if (look_ahead >= RING_BUFFER_CAPACITY) {
                    throw new ParsingException (m_lineno, m_columnno-1, "INTERNAL ERROR: look-ahead exceeds limit");
                }
                else {
                    // current size of ring buffer
                    int buffered_count = m_ring_buffer_tail_index - m_ring_buffer_head_index;
                    if (buffered_count < 0)  // wrap around
                        buffered_count += RING_BUFFER_CAPACITY;
                    if (look_ahead <= buffered_count) {
                        // character already buffered, access buffered read operation
                        int read_pos = m_ring_buffer_head_index + look_ahead_index; 
                        if (read_pos >= RING_BUFFER_CAPACITY)
                            read_pos %= RING_BUFFER_CAPACITY;
                        m_next_char = m_ring_buffer[read_pos];
                    }
                    else if (look_ahead_index == buffered_count) {
                        // next unbuffered character, update char position
                        if (m_read_pos_next_char == '\n') {
                            m_read_pos_lineno++;
                            m_read_pos_columnno = 0;
                        }
                        m_read_pos_columnno++;
                        m_read_pos_next_char = m_reader.read ();

                        // new read operation, fill buffer
                        m_next_char = m_read_pos_next_char;
                        m_ring_buffer[m_ring_buffer_tail_index] = m_next_char;
                        if (++m_ring_buffer_tail_index >= RING_BUFFER_CAPACITY ) {
                            m_ring_buffer_tail_index = 0;
                        }
                    }
                    else {
                        throw new ParsingException (m_lineno, m_columnno-1, "INTERNAL ERROR: reading non-contiguous look-ahead");
                    }
                }
            }
        }
        catch (IOException x) {
            throw new ParsingException (m_read_pos_lineno, m_read_pos_columnno, x);
        }
        return m_next_char;
    }

    /**
     * Consumes buffered characters during look-ahead.
     * @param advancement position advancement
     * @throws ParsingException in case of (look-ahead) buffer underflow
     **/
    private void consume (int advancement) throws ParsingException
    {
        int buffered_count = m_ring_buffer_tail_index - m_ring_buffer_head_index;
        if (buffered_count < 0)  // wrap around
            buffered_count += RING_BUFFER_CAPACITY;
        // Consuming more than is buffered would move the head past the tail and corrupt the ring
        // buffer, so it is reported as an internal error.
        if (advancement > buffered_count) {
            throw new ParsingException (m_lineno, m_columnno - 1, "INTERNAL ERROR: consume() / Exception: look-out buffer underflow");
        }
        else {
            // Example: with RING_BUFFER_CAPACITY 8, a head of 6 advanced by 3 wraps to 1.
            m_ring_buffer_head_index = m_ring_buffer_head_index + advancement;
            if (m_ring_buffer_head_index >= RING_BUFFER_CAPACITY) {
                m_ring_buffer_head_index %= RING_BUFFER_CAPACITY;
            }
        }
    }

    // debugging started ---------------------------------------------------- **
    private String tokenTypeToString (int ttype)
    {
        if (ttype == TT_EOF)
            return "TT_EOF";
        else if (ttype == TT_EOL)
            return "TT_EOL";
        else if (ttype == TT_LINE_COMMENT)
            return "TT_LINE_COMMENT";
        else if (ttype == TT_BLOCK_COMMENT)
            return "TT_BLOCK_COMMENT";
        else if (ttype == TT_WORD)
            return "TT_WORD";
        else if (ttype == TT_SINGLE_QUOTED_STRING)
            return "TT_SINGLE_QUOTED_STRING";
        else if (ttype == TT_DOUBLE_QUOTED_STRING)
            return "TT_DOUBLE_QUOTED_STRING";
        else if (ttype == TT_INTEGER)
            return "TT_INTEGER";
        else if (ttype == TT_FLOAT)
            return "TT_FLOAT";
        else if (ttype == TT_HEX)
            return "TT_HEX";
        else if (ttype == TT_BIG_INTEGER)
            return "TT_BIG_INTEGER";
        else if (ttype == TT_BIG_FLOAT)
            return "TT_BIG_FLOAT";
        else if (ttype == TT_BIG_HEX)
            return "TT_BIG_HEX";
        else if (ttype == TT_OPERATOR_SYMBOL)
            return "TT_OPERATOR_SYMBOL";
        else if (ttype >= 32)
            return "'" + (char)this.ttype + "'";
        return "";
    }
    
    private String toDebugString (String s)
    {
        // Control characters are replaced with the degree sign so that each debug line stays on
        // one line.
        return s.replace ('\r', (char) 176).replace ('\n', (char) 176)
            .replace ('\b', (char) 176).replace ('\f', (char) 176).replace ('\t', (char) 176);
    }

    private void logDebug ()
    {
        if (m_debug_writer == null)
            return;
        if (m_debug_block_format) {
            logDebugBlockFormat ();
        }
        else {
            logDebugLineFormat ();
        }
    }

    private void logDebugLineFormat ()
    {
        m_debug_writer.format ("%3d:%-3d ", start_lineno, start_columnno);   
        m_debug_writer.format ("%3d:%-3d ", end_lineno, end_columnno);
        m_debug_writer.format ("%3d:%-3d ", m_lineno, m_columnno);
        m_debug_writer.format ("%3d/", m_next_char);
        if (m_next_char >= 32) {
            m_debug_writer.format ("%-3s ", ("'" + (char)m_next_char + "'"));
        }
        else {
            m_debug_writer.format ("%-3s ", "");
        }
        m_debug_writer.format ("%-23s ", tokenTypeToString (ttype));
        m_debug_writer.format ("%10d ", nval);
        m_debug_writer.format ("%10f ", fval);
        if (sval != null)
            m_debug_writer.format ("%-20s ", ("~~~" + toDebugString (sval) + "~~~"));
        else
            m_debug_writer.format ("%-20s ", "null");
        if (raw!= null)
            m_debug_writer.format ("%-20s ", ("~~~" + toDebugString (raw.toString ()) + "~~~"));
        else
            m_debug_writer.format ("%-20s ", "null");
        m_debug_writer.println ();
        m_debug_writer.flush ();
    }

    private void logDebugBlockFormat ()
    {
        m_debug_writer.print ("ttype = ");
        m_debug_writer.print (this.ttype);
        m_debug_writer.print (" / ");
        m_debug_writer.print (tokenTypeToString (this.ttype));
        m_debug_writer.println ();
        m_debug_writer.print ("start = ");
        m_debug_writer.print (start_lineno);
        m_debug_writer.print (":");
        m_debug_writer.print (start_columnno);
        m_debug_writer.println ();
        m_debug_writer.print ("end = ");
        m_debug_writer.print (end_lineno);
        m_debug_writer.print (":");
        m_debug_writer.print (end_columnno);
        m_debug_writer.println ();
        m_debug_writer.print ("sval = ");
        if (sval != null)
            m_debug_writer.print ("~~~" + toDebugString (sval) + "~~~");
        else
            m_debug_writer.print ("null");
        m_debug_writer.println ();
        m_debug_writer.print ("nval = ");
        m_debug_writer.print (nval);
        m_debug_writer.println ();
        m_debug_writer.print ("fval = ");
        m_debug_writer.print (fval);
        m_debug_writer.println ();
        m_debug_writer.print ("raw = ");
        if (raw!= null)
            m_debug_writer.print ("~~~" + toDebugString (raw.toString ()) + "~~~");
        else
            m_debug_writer.print ("null");
        m_debug_writer.println ();
        m_debug_writer.print ("current = ");
        m_debug_writer.print (m_lineno);
        m_debug_writer.print (":");
        m_debug_writer.print (m_columnno);
        m_debug_writer.println ();
        m_debug_writer.print ("next_char = ");
        m_debug_writer.print (m_next_char);
        if (m_next_char >= 32) {
            m_debug_writer.print (" / ");
            m_debug_writer.print ('\'');
            m_debug_writer.print ((char)m_next_char);
            m_debug_writer.print ('\'');
        }
        m_debug_writer.println ();
        m_debug_writer.flush ();
    }
    // region debugging ended ---------------------------------------------- **** END ***
    
    /**
     * Returns {@code true} if end-of-line/newline character (0x0a, '\n') is
     * returned as is, {@code false} if end-of-line/newline character is
     * whitespace.<br />
     * 
     * @return result whether and end-of-line/newline character is returned as is ({@code true}) or not ({@code false}).
     **/
    public boolean isEolSignificant ()
    {
        return m_eol_is_significant;
    }

    /**
     * Makes {@code eol_sign} {@code true} to let end-of-line/newline character
     * (0x0a, {@code '\n'}) be returned as is, {@code eol_sign} {@code false}
     * makes end-of-line/newline character whitespace.<br />
     * 
     * @param eol_sign make the tokenizer return end-of-line/newline character
     *   as is if {@code true}, make the tokenizer not return it otherwise.
     **/
    public void eolIsSignificant (boolean eol_sign)
    {
        if (eol_sign == m_eol_is_significant)
            return;
        m_eol_is_significant = eol_sign;
    }

    /**
     * Returns {@code true} if end-of-line/newline is ignored /
     * not returned as {@link #TT_EOL ttype == TT_EOL}, {@code false} if EOL
     * is returned.
     * 
     * @return result whether and end-of-line/newline is ignored ({@code true}) or not ({@code false}).
     **/
    public boolean isEolIgnored ()
    {
        return m_ignore_eol;
    }

    /**
     * Makes {@code ignore} {@code true} to let end-of-line/newline be ignored /
     * not returned as {@link #TT_EOL ttype == TT_EOL}, {@code ignore} {@code false}
     * makes EOL be returned.
     * 
     * @param ignore whether end-of-line/newline tokens are skipped
     **/
    public void ignoreEol (boolean ignore)
    {
        if (ignore == m_ignore_eol)
            return;
        m_ignore_eol = ignore;
    }

    /**
     * Returns {@code true} if comments/line comments are ignored / not returned
     * as {@link #TT_LINE_COMMENT TT_LINE_COMMENT} / {@link #TT_BLOCK_COMMENT TT_BLOCK_COMMENT},
     * {@code false} if comments/line comments are returned.
     * 
     * @return result whether and comments/line comments are ignored ({@code true}) or not ({@code false}).
     **/
    public boolean isCommentIgnored ()
    {
        return m_ignore_comment;
    }

    /**
     * Makes {@code ignore} {@code true} to let comments/line comments be ignored /
     * not returned as {@link #TT_LINE_COMMENT TT_LINE_COMMENT} / {@link #TT_BLOCK_COMMENT TT_BLOCK_COMMENT},
     * {@code ignore} {@code false} makes comments/line comments RETURNED AS BASE TOKENS.
     * 
     * @param ignore whether comment tokens are skipped
     **/
    public void ignoreComment (boolean ignore)
    {
        if (ignore == m_ignore_comment)
            return;
        m_ignore_comment = ignore;
    }

    /**
     * Pushes a token back for re-scan at the next call of nextToken().
     *
     **/
    public void pushBack ()
    {
        m_state = SCANNING_PUSHED_BACK_TOKEN;
    }

    /**
     * Retrieves the start line number of a previously scanned token.
     *
     * Line number is 1-based
     *
     * @return start line number of a previously scanned token.
     **/
    public int getStartLineNumber ()
    {
        return start_lineno;
    }

    /**
     * Retrieves the start column number of a previously scanned token.
     *
     * Column number is 0-based
     *
     * @return start column number of a previously scanned token.
     **/
    public int getStartColumnNumber ()
    {
        // Internal columns are 1-based; subtracting one turns them into the 0-based numbers
        // returned here.
        return start_columnno-1;
    }

    
    /**
     * Retrieves the end line number of a previously scanned token.
     *
     * Line number is 1-based
     *
     * @return end line number of a previously scanned token.
     **/
    public int getEndLineNumber ()
    {
        return end_lineno;
    }

    /**
     * Retrieves the end column number of a previously scanned token.
     *
     * Column number is 0-based
     *
     * @return end column number of a previously scanned token.
     **/
    public int getEndColumnNumber ()
    {
        return end_columnno-1;
    }

    /**
     * Enable writing of debugging info to the writer supplied.
     * 
     * @param writer writer to write debugging lines to
     * @param block_format writes debugging info in configuration property
     *     block format rather than the tabular format
     **/
    public void enableDebugLogging (Writer writer, boolean block_format)
    {
        // The writer is wrapped in a buffer, so debug output appears only at the explicit flushes.
        m_debug_writer = new PrintWriter (new BufferedWriter (writer));
        m_debug_block_format = block_format;
        if (!m_debug_block_format) {
            m_debug_writer.format ("%-7s ", "start");
            m_debug_writer.format ("%-7s ", "end");
            m_debug_writer.format ("%-7s ", "current");
            m_debug_writer.format ("%-7s ", "next_ch");
            m_debug_writer.format ("%-23s ", "ttype");
            m_debug_writer.format ("%10s ", "nval");
            m_debug_writer.format ("%10s ", "fval");
            m_debug_writer.format ("%-20s ", "sval");
            m_debug_writer.format ("%-20s ", "raw");
            m_debug_writer.println ();
            m_debug_writer.println (
                    "------------------------------------------------------------------------------------------------------------------------");
            m_debug_writer.flush ();
        }
    }
}
