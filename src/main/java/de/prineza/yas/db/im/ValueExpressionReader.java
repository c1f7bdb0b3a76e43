/*
 * Builds a tree of ValueExpression nodes from an expression string by reading tokens one at a time
 * and placing each into the tree by operator precedence. parse sets up a Tokenizer with two named
 * token sets, then loops: it refreshes the cached current node, its parent and their operation
 * types, reads a token, and dispatches to a process method. That method either fills the current
 * empty operand slot or reshapes the tree around it. processOperator and processRightBracket move
 * this cursor upward with a retry loop. closeAll then walks to the root to reject operators
 * without operands and brackets left open.
 */
package de.prineza.yas.db.im;

import de.prineza.yas.db.osp.CharacterValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.util.tokenizer.ParsingException;
import de.prineza.yas.util.tokenizer.TokenSet;
import de.prineza.yas.util.tokenizer.Tokenizer;

import java.io.IOException;
import java.io.StringReader;

/**
 * Operator codes are byte indexes into the three tables below, so every code handed to them must
 * lie in 0..50. A reader keeps its parse cursor in fields and parse overwrites them, so one
 * instance handles one string at a time.
 */
public class ValueExpressionReader implements ValueExpressionConstants {
  //-----------------------------------------------------------------------------------------------

  public static final byte OBJECT_TYPE_UNDEFINED = 0;

  public static final byte OBJECT_TYPE_CLASS = 1;

  /**
   * These values are the ones stored in m_op_associativity: 0 undefined, 1 left, 2 right.
   */
  public static final byte ASSOCIATIVITY_UNDEFINED = 0;

  public static final byte ASSOCIATIVITY_LEFT = 1;

  public static final byte ASSOCIATIVITY_RIGHT = 2;

  //-----------------------------------------------------------------------------------------------

  byte[] m_op_precedence = new byte[51];

  /**
   * Associativity per operator code, using the ASSOCIATIVITY_* values; indexes not assigned here
   * keep the array default of 0.
   */
  byte[] m_op_associativity = new byte[51];

  /**
   * Arity per operator code: 1 takes the unary path in processOperator and 2 the binary path. -1
   * also takes the binary path, but a repeated operator may keep appending operands to the same
   * node without limit. Codes 0 and 3 make processOperator throw if they ever reach it.
   */
  byte[] m_op_arity = new byte[51];

  //-----------------------------------------------------------------------------------------------

  private ValueExpressionContainer m_container = null;

  /**
   * Created anew by each parse call over a StringReader of the input.
   */
  private Tokenizer m_tokenizer = null;

  /**
   * The token set last applied; processOperator compares its name with "TYPE_CAST" to decide
   * whether ">" closes a cast.
   */
  private TokenSet m_current_token_set = null;

  /**
   * Start line and column of the latest token, copied into nodes and into every thrown
   * ValueExpressionException.
   */
  private int m_lineno = -1;

  private int m_columnno = -1;

  /**
   * Returned by parse; it is replaced whenever a binary operator arrives at top level, and the
   * previous root becomes the new root's first child.
   */
  private ValueExpression m_root_expression = null;

  /**
   * The node the next token is placed into; operation type 0 marks a slot that still accepts a
   * literal, word or unary operator.
   */
  private ValueExpression m_current_sub_expression = null;

  private ValueExpression m_parent_sub_expression = null;

  /**
   * Cached values of getOperationType for the current node and its parent. They are refreshed at
   * the top of each parse iteration and after each climb, and they drive every branch in the
   * process methods.
   */
  private byte m_current_op_type = 0;

  private byte m_parent_op_type = 0;

  //-----------------------------------------------------------------------------------------------

  public ValueExpressionReader() {
    // The lookup tables are filled once per reader and only read afterwards, so repeated parse
    // calls reuse them.
    init();
  }

  //-----------------------------------------------------------------------------------------------

  private void init() {
    initOperatorPrecedenceMap();
    initOperatorAssociativityMap();
    initOperatorArityMap();
  }

  //-----------------------------------------------------------------------------------------------

  private void initOperatorPrecedenceMap() {
    // the higher the number, the higher the precedence

    m_op_precedence[0]  = (byte)99;
    m_op_precedence[1]  = (byte)99;
    m_op_precedence[3]  = (byte)99;
    m_op_precedence[4]  = (byte)99;
    m_op_precedence[5]  = (byte)99;

    // processOperator nests a new operator under its parent only when the parent's entry here is
    // greater than the new one's, and otherwise climbs upward. Example "1 + 2 * 3": the "+" node
    // has 3 and "*" has 2, and 3 <= 2 fails, so "*" takes operand 2 and the result is +(1, *(2,
    // 3)). In "1 * 2 + 3", 2 <= 3 holds, so "+" climbs and becomes the new root over *(1, 2).
    m_op_precedence[6]  = (byte)3;
    m_op_precedence[7]  = (byte)3;
    m_op_precedence[8]  = (byte)2;
    m_op_precedence[9]  = (byte)2;
    m_op_precedence[10] = (byte)2;
    m_op_precedence[11] = (byte)3;
    m_op_precedence[12] = (byte)5;
    m_op_precedence[13] = (byte)5;
    m_op_precedence[14] = (byte)6;
    m_op_precedence[15] = (byte)6;
    m_op_precedence[16] = (byte)5;
    m_op_precedence[17] = (byte)5;
    m_op_precedence[18] = (byte)4;
    m_op_precedence[19] = (byte)4;
    m_op_precedence[20] = (byte)7;
    m_op_precedence[21] = (byte)9;
    m_op_precedence[22] = (byte)1;
    m_op_precedence[23] = (byte)8;
    m_op_precedence[24] = (byte)7;
    m_op_precedence[25] = (byte)9;
    m_op_precedence[26] = (byte)1;
    m_op_precedence[27] = (byte)8;

    // Entry 0 for codes 29 (".") and 30 ("\\") means any operator arriving after them climbs out.
    // So "a.b + c" groups as +(.(a, b), c), while in "a + b.c" the dot nests under "+".
    m_op_precedence[28] = (byte)0;
    m_op_precedence[29] = (byte)0;
    m_op_precedence[30] = (byte)0;
    // Codes 45 ("?"), 46 (":") and 47 (",") carry 10 or 11, above every binary operator. This
    // makes ":" and "," climb through ordinary operators until they reach the node they belong to.
    m_op_precedence[31] = (byte)10;
    m_op_precedence[32] = (byte)10;
    // Entries of 99 exceed every operator entry, so an operator placed directly inside a bracket,
    // call or cast node (codes 39, 3 and 1) always nests there and never climbs out past it.
    m_op_precedence[33] = (byte)99;
    m_op_precedence[34] = (byte)99;
    m_op_precedence[35] = (byte)99;
    m_op_precedence[36] = (byte)99;
    m_op_precedence[37] = (byte)1;
    m_op_precedence[38] = (byte)1;
    m_op_precedence[39] = (byte)99;
    m_op_precedence[40] = (byte)1;
    m_op_precedence[41] = (byte)1;
    m_op_precedence[42] = (byte)3;
    m_op_precedence[43] = (byte)3;
    m_op_precedence[44] = (byte)8;
    m_op_precedence[45] = (byte)10;
    m_op_precedence[46] = (byte)10;
    m_op_precedence[47] = (byte)11;
    m_op_precedence[48] = (byte)99;
    m_op_precedence[49] = (byte)99;
    m_op_precedence[50] = (byte)1;
  }

  //-----------------------------------------------------------------------------------------------

  private void initOperatorAssociativityMap() {
    m_op_associativity[0]  = (byte)0;
    m_op_associativity[1]  = (byte)0;
    m_op_associativity[3]  = (byte)0;
    m_op_associativity[4]  = (byte)0;
    m_op_associativity[5]  = (byte)0;

    m_op_associativity[6]  = (byte)1;
    m_op_associativity[7]  = (byte)1;
    m_op_associativity[8]  = (byte)1;
    m_op_associativity[9]  = (byte)1;
    m_op_associativity[10] = (byte)1;
    m_op_associativity[11] = (byte)1;
    m_op_associativity[12] = (byte)1;
    m_op_associativity[13] = (byte)1;
    m_op_associativity[14] = (byte)1;
    m_op_associativity[15] = (byte)1;
    m_op_associativity[16] = (byte)1;
    m_op_associativity[17] = (byte)1;
    m_op_associativity[18] = (byte)1;
    m_op_associativity[19] = (byte)1;
    m_op_associativity[20] = (byte)1;
    m_op_associativity[21] = (byte)1;
    m_op_associativity[22] = (byte)2;
    m_op_associativity[23] = (byte)1;
    m_op_associativity[24] = (byte)1;
    m_op_associativity[25] = (byte)1;
    m_op_associativity[26] = (byte)2;
    m_op_associativity[27] = (byte)1;

    m_op_associativity[28] = (byte)2;
    m_op_associativity[29] = (byte)2;
    m_op_associativity[30] = (byte)2;
    m_op_associativity[31] = (byte)2;
    m_op_associativity[32] = (byte)2;
    m_op_associativity[33] = (byte)0;
    m_op_associativity[34] = (byte)0;
    m_op_associativity[35] = (byte)0;
    m_op_associativity[36] = (byte)0;
    m_op_associativity[37] = (byte)2;
    m_op_associativity[38] = (byte)2;
    m_op_associativity[39] = (byte)0;
    m_op_associativity[40] = (byte)2;
    m_op_associativity[41] = (byte)2;
    m_op_associativity[42] = (byte)0;
    m_op_associativity[43] = (byte)0;
    m_op_associativity[44] = (byte)1;
    m_op_associativity[45] = (byte)0;
    m_op_associativity[46] = (byte)0;
    m_op_associativity[47] = (byte)0;
    m_op_associativity[48] = (byte)0;
    m_op_associativity[49] = (byte)0;
  }

  //-----------------------------------------------------------------------------------------------

  private void initOperatorArityMap() {
    m_op_arity[0]  = (byte) 0;
    m_op_arity[1]  = (byte)-1;
    m_op_arity[3]  = (byte)-1;
    m_op_arity[4]  = (byte)-1;
    m_op_arity[5]  = (byte)-1;
    m_op_arity[6]  = (byte)-1;
    m_op_arity[7]  = (byte)-1;
    m_op_arity[8]  = (byte)-1;
    m_op_arity[9]  = (byte)-1;
    m_op_arity[10] = (byte) 2;
    m_op_arity[11] = (byte)-1;
    m_op_arity[12] = (byte)2;
    m_op_arity[13] = (byte)2;
    m_op_arity[14] = (byte)2;
    m_op_arity[15] = (byte)2;
    m_op_arity[16] = (byte)2;
    m_op_arity[17] = (byte)2;
    m_op_arity[18] = (byte)2;
    m_op_arity[19] = (byte)2;
    m_op_arity[20] = (byte)-1;
    m_op_arity[21] = (byte)-1;
    m_op_arity[22] = (byte)1;
    m_op_arity[23] = (byte)2;
    m_op_arity[24] = (byte)-1;
    m_op_arity[25] = (byte)-1;
    m_op_arity[26] = (byte)1;
    m_op_arity[27] = (byte)2;
    m_op_arity[28] = (byte)0;
    m_op_arity[29] = (byte)2;
    m_op_arity[30] = (byte)2;
    m_op_arity[31] = (byte)3;
    m_op_arity[32] = (byte)2;
    m_op_arity[33] = (byte)0;
    m_op_arity[34] = (byte)0;
    m_op_arity[35] = (byte)0;
    m_op_arity[36] = (byte)0;
    m_op_arity[37] = (byte)1;
    m_op_arity[38] = (byte)1;
    m_op_arity[39] = (byte)1;
    m_op_arity[40] = (byte)1;
    m_op_arity[41] = (byte)2;
    m_op_arity[42] = (byte)-1;
    m_op_arity[43] = (byte)-1;
    m_op_arity[44] = (byte)2;
    m_op_arity[45] = (byte)2;
    m_op_arity[46] = (byte)2;
    m_op_arity[47] = (byte)-1;
    m_op_arity[48] = (byte)-1;
    m_op_arity[49] = (byte)-1;
  }

  //-----------------------------------------------------------------------------------------------

  private void configureTokenize() {
    // Each symbol is registered under the same byte that indexes the three tables, so the
    // tokenizer's opsym can be used directly as an index. Codes 6, 7, 11, 12, 17, 23, 27, 31 and
    // 37 to 41 are never registered; processOperator derives some of them from these.
    TokenSet void_token_set = m_tokenizer.createTokenSet("VALUE_EXPRESSION");
    m_tokenizer.defineOperatorSymbol(void_token_set, "*", (byte)8);
    m_tokenizer.defineOperatorSymbol(void_token_set, "/", (byte)9);
    m_tokenizer.defineOperatorSymbol(void_token_set, "%", (byte)10);

    m_tokenizer.defineOperatorSymbol(void_token_set, "<=", (byte)13);
    m_tokenizer.defineOperatorSymbol(void_token_set, "==", (byte)14);
    m_tokenizer.defineOperatorSymbol(void_token_set, "!=", (byte)15);
    m_tokenizer.defineOperatorSymbol(void_token_set, ">=", (byte)16);

    m_tokenizer.defineOperatorSymbol(void_token_set, "<<", (byte)18);
    m_tokenizer.defineOperatorSymbol(void_token_set, ">>", (byte)19);

    m_tokenizer.defineOperatorSymbol(void_token_set, "&&", (byte)20);
    m_tokenizer.defineOperatorSymbol(void_token_set, "||", (byte)21);
    m_tokenizer.defineOperatorSymbol(void_token_set, "!", (byte)22);

    m_tokenizer.defineOperatorSymbol(void_token_set, "&", (byte)24);
    m_tokenizer.defineOperatorSymbol(void_token_set, "|", (byte)25);
    m_tokenizer.defineOperatorSymbol(void_token_set, "~", (byte)26);

    m_tokenizer.defineOperatorSymbol(void_token_set, ".", (byte)29);
    m_tokenizer.defineOperatorSymbol(void_token_set, "\\", (byte)30);

    // Code 32 sits in the tables with arity 2 and precedence 10, like "?" and ":".
    m_tokenizer.defineOperatorSymbol(void_token_set, "?:", (byte)32);

    m_tokenizer.defineOperatorSymbol(void_token_set, "+", (byte)42);
    m_tokenizer.defineOperatorSymbol(void_token_set, "-", (byte)43);
    m_tokenizer.defineOperatorSymbol(void_token_set, "^", (byte)44);

    m_tokenizer.defineOperatorSymbol(void_token_set, "?", (byte)45);
    m_tokenizer.defineOperatorSymbol(void_token_set, ":", (byte)46);
    m_tokenizer.defineOperatorSymbol(void_token_set, ",", (byte)47);

    m_tokenizer.defineOperatorSymbol(void_token_set, "<", (byte)48);

    // "::" and ">" are registered only in this second set, which processOperator applies after
    // "cast<" or "owner<".
    TokenSet type_cast_token_set = m_tokenizer.createTokenSet("TYPE_CAST");
    m_tokenizer.defineOperatorSymbol(type_cast_token_set, "::", (byte)50);
    m_tokenizer.defineOperatorSymbol(type_cast_token_set, ">", (byte)49);
  }

  //-----------------------------------------------------------------------------------------------

  public ValueExpression parse(ValueExpressionContainer expr_container, String expr_string)
      throws IOException, ParsingException, ValueExpressionException {
    // The container is stored before the empty check, so even a null or empty call leaves it set.
    // Such input yields null rather than an empty tree.
    m_container = expr_container;

    if(expr_string == null || expr_string.isEmpty()) {
      return null;
    }

    // Parsing starts with a single empty node as both root and cursor; the first operand is
    // written into it.
    m_root_expression = new ValueExpression(m_container);
    m_current_sub_expression = m_root_expression;

    m_tokenizer = new Tokenizer(new StringReader(expr_string));
    configureTokenize();
    m_current_token_set = m_tokenizer.applyTokenSet("VALUE_EXPRESSION");

    while(true) {
      // Refreshing here means closeAll, called after the loop, sees the cursor state captured just
      // before the end token was read.
      if(m_current_sub_expression != null) {
        m_current_op_type = m_current_sub_expression.getOperationType();
        m_parent_sub_expression = m_current_sub_expression.getParent();
        if(m_parent_sub_expression != null) {
          m_parent_op_type = m_parent_sub_expression.getOperationType();
        }
      }

      m_tokenizer.nextToken();
      m_lineno = m_tokenizer.getStartLineNumber();
      m_columnno = m_tokenizer.getStartColumnNumber();
      // Both -1 and -2 end the token loop, and closeAll then validates the tree.
      if(m_tokenizer.ttype == -1) {
        break;
      }

      if(m_tokenizer.ttype == -2) {
        break;
      }

      switch(m_tokenizer.ttype) {
        case -14:
          // The stack trace goes to standard error and the same exception is rethrown unchanged,
          // so callers still receive it.
          try {
            processOperator();
          } catch (ValueExpressionException e) {
            e.printStackTrace();
            throw e;
          }
          break;

        case -5:
          processWord();
          break;

        case -10:
          processHex();
          break;

        case -8:
          processInteger();
          break;

        case -9:
          processFloat();
          break;

        case -7:
          processStringLiteral();
          break;

        case -6:
          processCharacterLiteral();
          break;

        // tokens that are skipped
        case -13:
        // These token types are consumed with no effect on the tree or the cursor.
        case -12:
        case -11:
        case -4:
        case -3:
          break;

        case '(':
          processLeftBracket();
          break;

        case ')':
          processRightBracket();
          break;

        default:
          // Any single character not handled above, after parentheses, is rejected with its
          // position.
          processCharacter();
          break;
      }
    }

    closeAll();

    return m_root_expression;
  }

  //-----------------------------------------------------------------------------------------------

  private void processCharacter() throws ValueExpressionException {
    throw new ValueExpressionException(m_lineno, m_columnno,
        "Unexpected character '"+(char)m_tokenizer.ttype+"'");
  }

  //-----------------------------------------------------------------------------------------------

  private void processWord() throws ValueExpressionException {
    // An identifier is accepted only in an empty operand slot; otherwise it is reported with its
    // text and position.
    if(m_current_op_type == 0) {
      m_current_sub_expression.setIdentifier(m_tokenizer.sval);
      m_current_sub_expression.setPosition(m_lineno, m_columnno);
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Unexpected identifier \""+m_tokenizer.sval+"\"");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void processCharacterLiteral() throws ValueExpressionException {
    // The literal must hold exactly one character, so an empty or multi-character literal is
    // rejected before the slot is checked.
    if(m_tokenizer.sval.length() != 1) {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Illegal character literal '"+m_tokenizer.sval+"'");
    }

    if(m_current_op_type == 0) {
      m_current_sub_expression.setValue(new CharacterValue(m_tokenizer.sval.charAt(0)));
      m_current_sub_expression.setPosition(m_lineno, m_columnno);
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Unexpected character literal '"+m_tokenizer.sval+"'");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void processStringLiteral() throws ValueExpressionException {
    // Like the other literal handlers, this accepts the token only into a slot whose cached
    // operation type is 0 and records its start position.
    if(m_current_op_type == 0) {
      m_current_sub_expression.setValue(new StringValue(m_tokenizer.sval));
      m_current_sub_expression.setPosition(m_lineno, m_columnno);
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Unexpected string literal \""+m_tokenizer.sval+"\"");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void processInteger() throws ValueExpressionException {
    // Stores the tokenizer's nval as an IntegerValue; the float handler below uses fval in the
    // same way.
    if(m_current_op_type == 0) {
      m_current_sub_expression.setValue(new IntegerValue(m_tokenizer.nval));
      m_current_sub_expression.setPosition(m_lineno, m_columnno);
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Unexpected integer numeral \""+m_tokenizer.nval+"\"");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void processFloat() throws ValueExpressionException {
    if(m_current_op_type == 0) {
      m_current_sub_expression.setValue(new FloatValue(m_tokenizer.fval));
      m_current_sub_expression.setPosition(m_lineno, m_columnno);
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Unexpected float numeral \""+m_tokenizer.fval+"\"");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void processHex() {

  }

  //-----------------------------------------------------------------------------------------------

  private String getOperatorSymbol(byte operator_code) {
    // Used only to build error messages, so reported symbols match what appears in the input
    // rather than the recoded operation type. For example, unary minus 38 maps back to 43 and
    // prints "-".
    byte code = operator_code;

    // derived operator codes share the symbol of the operator they were made from
    switch (code) {
      case 37:
      case 6:
      case 11:
        code = 42;
        break;

      case 38:
      case 7:
        code = 43;
        break;

      case 23:
      case 27:
        code = 44;
        break;
    }

    return m_tokenizer.getOperatorSymbol(code);
  }

  //-----------------------------------------------------------------------------------------------

  private void processOperator() throws ValueExpressionException {
    String operator_symbol = null;
    // opsym is the byte registered in configureTokenize. The symbol is looked up before the
    // reinterpretations below, so messages show the typed operator.
    byte operator_code = m_tokenizer.opsym;
    operator_symbol = getOperatorSymbol(operator_code);

    // "+" and "-" without a left operand are unary
    if(operator_code == 42 && m_current_op_type == 0) {
      operator_code = 37;
    }

    if(operator_code == 43 && m_current_op_type == 0) {
      operator_code = 38;
    }

    // "<" stays 48 only right after a node of type 33 named "cast" or "owner", and then switches
    // to the TYPE_CAST token set. In every other position it is recoded to 12, which has
    // precedence 5 like the other comparison codes.
    if(operator_code == 48) {
      if(m_current_op_type == 33) {
        if(m_current_sub_expression.getIdentifier().equals("cast")) {
          // cast<...> ...
          m_current_token_set = m_tokenizer.applyTokenSet("TYPE_CAST");
        }
        else if (m_current_sub_expression.getIdentifier().equals("owner")) {
          // owner<...> ...
          m_current_token_set = m_tokenizer.applyTokenSet("TYPE_CAST");
        }
        else {
          operator_code = 12;
        }
      }
      else {
        operator_code = 12;
      }
    }

    if(operator_code == 49) {
      // ">" closes a type cast only inside the "TYPE_CAST" token set
      if(!m_current_token_set.getName().equals("TYPE_CAST")) {
        // Code 17 shares precedence 5 and arity 2 with code 12, so outside a cast ">" parses like
        // "<".
        operator_code = 17;
      }
    }

    // "::" becomes unary code 40 when no left operand exists yet, and binary code 41 after one.
    if(operator_code == 50) {
      if(m_current_op_type == 0) {
        operator_code = 40;
      }
      else {
        operator_code = 41;
      }
    }

    if(operator_code == 0) {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "INTERNAL ERROR: Operator "+m_tokenizer.opsym+" not implemented");
    }

    boolean try_next;
    // Each pass either places the operator into the tree or sets try_next. In that case the cursor
    // moves one level up and the same operator is tried again there. Climbing stops at the top,
    // where the new-root branch applies.
    do {
      try_next = false;

      // A unary operator turns the empty slot itself into the operator node, with a new child as
      // its single operand. Example "-x": 43 becomes 38, and x is then written into that child.
      if(m_op_arity[operator_code] == 1) {
        if(m_current_op_type == 0) {
          m_current_sub_expression.setOperationType(operator_code);
          m_current_sub_expression.setPosition(m_lineno, m_columnno);
          ValueExpression new_sub_expression = new ValueExpression(m_container, m_current_sub_expression);
          m_current_sub_expression.addSubExpression(new_sub_expression);
          m_current_sub_expression = new_sub_expression;
        }
        else {
          throw new ValueExpressionException(m_lineno, m_columnno,
              "Unexpected unary operator "+operator_symbol+" at this position");
        }
      }
      else if(m_op_arity[operator_code] == 2 ||
          m_op_arity[operator_code] == -1) {
        getOperatorSymbol(m_parent_op_type);
        // A binary operator needs a filled left operand in the current slot, so for example "* 2"
        // at the start fails here.
        if(m_current_op_type == 0) {
          throw new ValueExpressionException(m_lineno, m_columnno,
              "Expecting operand (found operator "+operator_symbol+").");
        }

        // check the operation type of the parent sub expression
        if(m_parent_sub_expression == null && operator_code != 48 && operator_code != 49) {
          // this is the initial expression

          if(operator_code == 47) {
            throw new ValueExpressionException(m_lineno, m_columnno,
                "Unexpected comma");
          }
          else {
            // create root expression
            m_root_expression = new ValueExpression(m_container);
            m_root_expression.addSubExpression(m_current_sub_expression);
            m_root_expression.setOperationType(operator_code);
            m_root_expression.setPosition(m_lineno, m_columnno);
            m_parent_sub_expression = m_root_expression;

            ValueExpression new_sub_expression = new ValueExpression(m_container);
            m_parent_sub_expression.addSubExpression(new_sub_expression);
            m_current_sub_expression = new_sub_expression;
          }
        }
        else {
          // current expression has a parent expression;
          if(operator_code == m_parent_op_type &&
              ((m_op_arity[operator_code] == -1) ||
               (m_parent_sub_expression.getSubExpressionCount() < m_op_arity[operator_code]))
          ) {
            // same operator as the parent: append another operand to the parent
            if(m_parent_sub_expression.getLastSubExpression().getOperationType() == 0) {
              throw new ValueExpressionException(m_lineno, m_columnno,
                  "Expecting operand (found operator "+operator_symbol+").");
            }

            ValueExpression new_sub_expression = new ValueExpression(m_container);
            m_parent_sub_expression.addSubExpression(new_sub_expression);
            m_current_sub_expression = new_sub_expression;
          }
          else if(operator_code == 46) {
            if(m_parent_op_type == 45) {
              m_parent_sub_expression.setOperationType((byte)31);

              // place else expression
              m_current_sub_expression = new ValueExpression(m_container);
              m_parent_sub_expression.addSubExpression(m_current_sub_expression);
            }
            else if(m_op_precedence[m_parent_op_type] <= m_op_precedence[operator_code] &&
                m_parent_sub_expression.getParent() != null) {
              try_next = true;
            }
            else {
              throw new ValueExpressionException(m_lineno, m_columnno,
                  "Operator : invalid without preceding operator ?");
            }
          }
          else if(operator_code == 47) {
            // A comma adds another argument only directly under a call node (code 3) and otherwise
            // climbs. In "f(a + b, c)", the comma climbs from b to the "+" node and then adds c as
            // the call's second argument.
            if(m_parent_op_type == 3) {
              m_current_sub_expression = new ValueExpression(m_container);
              m_parent_sub_expression.addSubExpression(m_current_sub_expression);
            }
            else {
              try_next = true;
            }
          }
          else if(operator_code == 48) {
            // After "cast<" the cast node becomes code 1 and a child is opened for the type. Any
            // other identifier is reported as an internal error.
            if(m_current_sub_expression.getIdentifier().equals("cast")) {
              m_current_sub_expression.setOperationType((byte)1);
              ValueExpression new_sub_expression = new ValueExpression(m_container);
              m_current_sub_expression.addSubExpression(new_sub_expression);
              m_current_sub_expression = new_sub_expression;
            }
            else {
              throw new ValueExpressionException(m_lineno, m_columnno,
              "INTERNAL ERROR: Unexpected operator "+operator_symbol+
              " (symbol code: "+m_tokenizer.opsym+ ")");
            }
          }
          else if(operator_code == 49) {
            // Inside TYPE_CAST, ">" climbs until it reaches the code-1 cast node and then restores
            // the previous token set. The cast node stays current, so a following "(" adds the
            // casted operand through processLeftBracket.
            if(m_current_token_set.getName().equals("TYPE_CAST")) {
              if(m_current_op_type == 1) {
                m_current_token_set = m_tokenizer.applyPreviousTokenSet();
              }
              else {
                try_next = true;
              }
            }
            else {
              throw new ValueExpressionException(m_lineno, m_columnno,
                  "INTERNAL ERROR: Unexpected operator "+operator_symbol+
                      " (symbol code: "+m_tokenizer.opsym+ ")");
            }
          }
          else if(m_op_precedence[m_parent_op_type] <=
              m_op_precedence[operator_code]) {
            try_next = true;
          }
          else {
            // Nest: replaceLastSubExpression puts the new node in place of the parent's last
            // child. The child it hands back becomes the new node's left operand, and an empty
            // right slot is added. In "1 + 2 * 3" this yields +(1, *(2, empty)).
            ValueExpression new_sub_expression = new ValueExpression(m_container);
            new_sub_expression.addSubExpression(
                m_parent_sub_expression.replaceLastSubExpression(new_sub_expression));
            new_sub_expression.setOperationType(operator_code);
            new_sub_expression.setPosition(m_lineno, m_columnno);
            m_parent_sub_expression = new_sub_expression;

            m_current_sub_expression = new ValueExpression(m_container);
            m_parent_sub_expression.addSubExpression(m_current_sub_expression);
          }
        }
      }
      else {
        // Arity 0 and 3 codes end here with an unchecked RuntimeException instead of a
        // ValueExpressionException.
        throw new RuntimeException("INTERNAL ERROR: Unexpected operator "+operator_symbol+
            " (symbol code: "+m_tokenizer.opsym+ ")");
      }

      if(try_next) {
        // move up one level and retry
        m_current_sub_expression = m_current_sub_expression.getParent();

        if(m_current_sub_expression == null) {
          m_parent_sub_expression = null;
          m_current_op_type = 0;
          m_parent_op_type = 0;
        }
        else {
          m_current_op_type = m_current_sub_expression.getOperationType();
          m_parent_sub_expression = m_current_sub_expression.getParent();

          if(m_parent_sub_expression == null) {
            m_parent_op_type = 0;
          }
          else {
            m_parent_op_type = m_parent_sub_expression.getOperationType();
          }
        }
      }
    } while(try_next);
  }

  //-----------------------------------------------------------------------------------------------

  private void processLeftBracket() throws ValueExpressionException {
    // The cursor is null only after a climb ran past the root.
    if(m_current_sub_expression == null) {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "INTERNAL_ERROR: current sub expression is undefined");
    }

    // In an empty slot "(" opens a grouping node of code 39 whose child receives the inner
    // expression.
    if(m_current_op_type == 0) {
      m_current_sub_expression.setOperationType((byte)39);
      m_current_sub_expression.setPosition(m_lineno, m_columnno);
      ValueExpression sub_expression = new ValueExpression(m_container, m_current_sub_expression);
      m_current_sub_expression.addSubExpression(sub_expression);
      m_current_sub_expression = sub_expression;
    }
    else if(m_current_op_type == 33 ||
        m_current_op_type == 34) {
      m_current_sub_expression.setOperationType((byte)3);
      ValueExpression sub_expression = new ValueExpression(m_container);
      m_current_sub_expression.addSubExpression(sub_expression);
      m_current_sub_expression = sub_expression;
    }
    else if(m_current_op_type == 1) {
      ValueExpression sub_expression = new ValueExpression(m_container);
      m_current_sub_expression.addSubExpression(sub_expression);
      m_current_sub_expression = sub_expression;
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "Unexpected left bracket (m_current_op_type="+m_current_op_type+")");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void processRightBracket() throws ValueExpressionException {
    if(m_current_sub_expression == null) {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "INTERNAL_ERROR: current sub expression is undefined");
    }

    // Each pass climbs past nodes that cannot own a ")": operands, operators, and bracket nodes
    // already marked complete. Climbing stops at the first open node of code 1, 3, 4 or 39. In "(1
    // + 2)" it rises from 2 past the "+" node to the open 39 node and marks it complete.
    boolean try_next;
    do {
      try_next = false;

      if(m_current_op_type == 0) {
        // This also catches a ")" with no matching "(": climbing past the root resets the type to
        // 0, and the next pass stops here.
        throw new ValueExpressionException(m_lineno, m_columnno,
            "Expecting operand (found right bracket).");
      }
      else if(m_current_op_type == 45) {
        // A "?" still waiting for its ":" may not be closed by a bracket.
        throw new ValueExpressionException(m_lineno, m_columnno,
                            "Expecting operator : after operator ? (found right bracket).");
      }
      else if(m_current_op_type == 33 ||
          m_current_op_type == 34 ||
          m_current_op_type == 36) {
        try_next = true;
      }
      else if(m_current_op_type == 5 ||
          m_current_op_type == 6 ||
          m_current_op_type == 7 ||
          m_current_op_type == 8 ||
          m_current_op_type == 9 ||
          m_current_op_type == 10 ||
          m_current_op_type == 11 ||
          m_current_op_type == 12 ||
          m_current_op_type == 13 ||
          m_current_op_type == 14 ||
          m_current_op_type == 15 ||
          m_current_op_type == 16 ||
          m_current_op_type == 17 ||
          m_current_op_type == 18 ||
          m_current_op_type == 19 ||
          m_current_op_type == 20 ||
          m_current_op_type == 21 ||
          m_current_op_type == 22 ||
          m_current_op_type == 23 ||
          m_current_op_type == 24 ||
          m_current_op_type == 25 ||
          m_current_op_type == 26 ||
          m_current_op_type == 27 ||
          m_current_op_type == 28 ||
          m_current_op_type == 29 ||
          m_current_op_type == 30 ||
          m_current_op_type == 31 ||
          m_current_op_type == 32 ||
          m_current_op_type == 37 ||
          m_current_op_type == 38 ||
          m_current_op_type == 42 ||
          m_current_op_type == 43 ||
          m_current_op_type == 44) {
        try_next = true;
      }
      else if(m_current_op_type == 28) {
        if(!m_current_sub_expression.isComplete()) {
          throw new ValueExpressionException(m_lineno, m_columnno,
              "Expecting right square bracket (found right bracket).");
        }
        try_next = true;
      }
      else if(m_current_op_type != 3 &&
          m_current_op_type != 1 &&
          m_current_op_type != 4 &&
          m_current_op_type != 39) {
        throw new ValueExpressionException(m_lineno, m_columnno,
            "INTERNAL ERROR: Unexpected operation type");
      }
      else if(m_current_sub_expression.isComplete()) {
        // bracket already closed, e.g. XXXXX(YYYY) ...
        try_next = true;
      }

      if(try_next) {
        m_current_sub_expression = m_current_sub_expression.getParent();

        if(m_current_sub_expression == null) {
          m_parent_sub_expression = null;
          m_current_op_type = 0;
          m_parent_op_type = 0;
        }
        else {
          m_current_op_type = m_current_sub_expression.getOperationType();
          m_parent_sub_expression = m_current_sub_expression.getParent();

          if(m_parent_sub_expression == null) {
            m_parent_op_type = 0;
          }
          else {
            m_parent_op_type = m_parent_sub_expression.getOperationType();
          }
        }
      }
    } while(try_next);

    // Marking the node complete is what later lets closeAll accept it and makes the next ")" climb
    // past it.
    if(m_current_op_type == 1 ||
           m_current_op_type == 3 ||
           m_current_op_type == 4 ||
           m_current_op_type == 39) {
      m_current_sub_expression.setComplete();
    }
    else {
      throw new ValueExpressionException(m_lineno, m_columnno,
          "INTERNAL ERROR: Unexpected right bracket");
    }
  }

  //-----------------------------------------------------------------------------------------------

  private void closeAll() throws ValueExpressionException {
    while(true) {
      // The cursor starts from the state cached in the parse loop's last iteration. An operation
      // type of 0 at any level means a slot was opened but never filled, as in "1 +".
      if(m_current_op_type == 0) {
        throw new ValueExpressionException(m_lineno, m_columnno,
            "Expecting operand at end of expression.");
      }
      else if(m_current_op_type == 45) {
        throw new ValueExpressionException(m_lineno, m_columnno,
                            "Expecting operator : after operator ? at end of expression.");
      }
      else if(m_current_op_type == 3) {
        // An open call, cast or grouping node means the input ended before its ")".
        if(!m_current_sub_expression.isComplete()) {
          throw new ValueExpressionException(m_lineno, m_columnno,
              "Expecting closing bracket of function call '"+m_current_sub_expression.getIdentifier()+
              "' at end of expression.");
        }
      }
      else if(m_current_op_type == 1) {
        if(!m_current_sub_expression.isComplete()) {
          throw new ValueExpressionException(m_lineno, m_columnno,
              "Expecting closing bracket of type cast at end of expression.");
        }
      }
      else if(m_current_op_type == 39) {
        if(!m_current_sub_expression.isComplete()) {
          throw new ValueExpressionException(m_lineno, m_columnno,
              "Expecting closing bracket at end of expression.");
        }
      }

      // Walks parent links up to the root, so every node on the path from the final cursor upward
      // is checked once.
      m_current_sub_expression = m_current_sub_expression.getParent();
      if(m_current_sub_expression == null) {
        break;
      }

      m_current_op_type = m_current_sub_expression.getOperationType();
    }
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public String toString() {
    return "ValueExpressionReader";
  }

  //-----------------------------------------------------------------------------------------------
}
