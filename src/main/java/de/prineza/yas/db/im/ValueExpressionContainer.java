/*
 * Holds one property's value expression for a model item. It keeps the literal text, the tree
 * parsed from it, a table of built-in function signatures, and the code that types and runs those
 * functions. Calls go in this order: setValueExpressionLiteral parses the text and stores any
 * parse exception. validate then reports that exception or checks the tree, and sets m_valid.
 * evaluate runs the tree only once m_valid is true. While the tree is being evaluated, the
 * Instance is held in a shared field. Nodes read it through getEvaluationContext, and it is set
 * back to null afterwards.
 */
package de.prineza.yas.db.im;

import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.CharacterValue;
import de.prineza.yas.db.osp.EnumerationValue;
import de.prineza.yas.db.osp.FloatType;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerType;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.StringType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;
import de.prineza.yas.util.tokenizer.ParsingException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The DATA_TYPE_ codes used for signatures and for runtime type checks come from
 * ValueExpressionConstants.
 */
public class ValueExpressionContainer implements ValueExpressionConstants {

  /**
   * The error code is used only for the parse-error ValidationError. The expected type is passed
   * to the root node's validate. A new container has no tree, an empty literal and m_valid false
   * until a literal is set and validated.
   */
  public ValueExpressionContainer(NamedModelItemProvider owner, byte propertyID, int errorCode, int expectedDataType) {
	  m_owner = owner;
	  m_property_id = propertyID;
	  m_error_code = errorCode;
	  m_expected_data_type = expectedDataType;
	  init();
  }

  // function name + "@" + argument count -> signatures (result type first, then argument types)
  private HashMap<String, HashSet<int[]>> m_function_declaration_map = new HashMap<String, HashSet<int[]>>();

  /**
   * Calls with a null or empty name, or with a null or empty signature, are ignored. The first
   * element is the result type, so the key counts only arguments: "dec" with {STRING, INTEGER}
   * becomes "dec@1". A HashSet of int[] compares arrays by identity, so one shared array object
   * goes in once per key.
   */
  private void declareFunction(String functionName, int[] signature) {
	 if(functionName == null || functionName.isEmpty() || signature == null || signature.length < 1) {
		return;
	}
	 String key = functionName+"@"+(signature.length-1);
	 HashSet<int[]> signatures = m_function_declaration_map.get(key);
	 if(signatures == null) {
		signatures = new HashSet<int[]>();
		m_function_declaration_map.put(key, signatures);
	}
	 signatures.add(signature);
  }

  /**
   * Overloads that differ in argument count land under different keys, such as dec@1 and dec@2.
   * Overloads that differ only in type share one key, such as the float and integer abs under
   * abs@1, and both stay in its set. The conversions character, float, integer and string are not
   * registered here. They are known only to getFunctionResultType and evaluateFunction.
   */
  private void init() {
	  // string fuctions
	  // strings from int
	  int[] stringFromIntSig = new int[] { DATA_TYPE_STRING, DATA_TYPE_INTEGER };
	  // base functions
	  declareFunction("dec", stringFromIntSig);    // radix 10
	  declareFunction("dual", stringFromIntSig);   // radix 2
	  declareFunction("oct", stringFromIntSig);    // radix 8
	  declareFunction("hex", stringFromIntSig);    // radix 16
	  // some functions
	  declareFunction("roman", stringFromIntSig);
	  declareFunction("oldRoman", stringFromIntSig);
	  // strings with minimum padding capability
	  int[] stringFromIntIntSig = new int[] { DATA_TYPE_STRING, DATA_TYPE_INTEGER, DATA_TYPE_INTEGER };
	  // base functions
	  declareFunction("dec", stringFromIntIntSig);    // radix 10
	  declareFunction("dual", stringFromIntIntSig);   // radix 2
	  declareFunction("oct", stringFromIntIntSig);    // radix 8
	  declareFunction("hex", stringFromIntIntSig);    // radix 16
	  // strings from string
	  int[] stringFromStringSig = new int[] { DATA_TYPE_STRING, DATA_TYPE_STRING };
	  declareFunction("trim", stringFromStringSig);
	  declareFunction("upperCase", stringFromStringSig);
	  declareFunction("lowerCase", stringFromStringSig);
	  // character from string
	  declareFunction("charAt", new int[] { DATA_TYPE_CHARACTER, DATA_TYPE_STRING, DATA_TYPE_INTEGER } );
	  // substring
	  declareFunction("substring", new int[] { DATA_TYPE_STRING, DATA_TYPE_STRING, DATA_TYPE_INTEGER } );
	  // The second integer is an exclusive end index, so the result covers from and up to, but not
	  // including, to.
	  declareFunction("substring", new int[] { DATA_TYPE_STRING, DATA_TYPE_STRING, DATA_TYPE_INTEGER, DATA_TYPE_INTEGER } );
	  // format string
	  declareFunction("format", new int[] { DATA_TYPE_STRING, DATA_TYPE_STRING, DATA_TYPE_INTEGER, DATA_TYPE_CHARACTER } );
	  // number functions
	  declareFunction("length", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_STRING });
	  declareFunction("abs", new int[] { DATA_TYPE_FLOAT, DATA_TYPE_FLOAT });
	  declareFunction("abs", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_INTEGER });
	  declareFunction("min", new int[] { DATA_TYPE_FLOAT, DATA_TYPE_FLOAT, DATA_TYPE_FLOAT });
	  declareFunction("min", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_INTEGER, DATA_TYPE_INTEGER });
	  declareFunction("max", new int[] { DATA_TYPE_FLOAT, DATA_TYPE_FLOAT, DATA_TYPE_FLOAT });
	  declareFunction("max", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_INTEGER, DATA_TYPE_INTEGER });
	  // conversion functions folat->int
	  declareFunction("round", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_FLOAT });
	  declareFunction("floor", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_FLOAT });
	  declareFunction("ceil", new int[] { DATA_TYPE_INTEGER, DATA_TYPE_FLOAT });
  }

  /**
   * The key counts argument types only, so "hex" with two types becomes "hex@2" and yields a
   * StringType. types[0] is read only after the key has matched an arity of at least one, so the
   * index is in range. For abs, min and max, the first argument's type picks a float or an integer
   * result. Each call returns a new type object. A key with no branch throws a RuntimeException.
   */
  public de.prineza.yas.db.osp.DataType getFunctionResultType(String functionName, final de.prineza.yas.db.osp.DataType[] types) {
	  String key = functionName+"@"+types.length;
	  // conversion functions
	  if(key.equals("character@1")) return null;
	  if(key.equals("charAt@2")) return null;
	  if(key.equals("float@1")) return new FloatType(true, true, null, null);
	  if(key.equals("abs@1") && types[0].getType() == DATA_TYPE_FLOAT) return new FloatType(true, true, null, null);
	  if(key.equals("min@2") && types[0].getType() == DATA_TYPE_FLOAT) return new FloatType(true, true, null, null);
	  if(key.equals("max@2") && types[0].getType() == DATA_TYPE_FLOAT) return new FloatType(true, true, null, null);
	  if(key.equals("integer@1")) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("length@1")) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("abs@1") && types[0].getType() == DATA_TYPE_INTEGER) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("min@2") && types[0].getType() == DATA_TYPE_INTEGER) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("max@2") && types[0].getType() == DATA_TYPE_INTEGER) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("round@1")) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("floor@1")) return new IntegerType(true, (byte)0, null, null);
	  if(key.equals("ceil@1")) return new IntegerType(true, (byte)0, null, null);
	  // string and character functions
	  if(key.equals("string@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("dec@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("dec@2")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("dual@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("dual@2")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("oct@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("oct@2")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("hex@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("hex@2")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("trim@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("lowerCase@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("upperCase@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("roman@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("oldRoman@1")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("substring@2")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("substring@3")) return new StringType(true, false, -1, -1, -1, -1, null);
	  if(key.equals("format@3")) return new StringType(true, false, -1, -1, -1, -1, null);

	  throw new RuntimeException("INTERNAL ERROR: function "+key+" not implemented");
  }

  /**
   * The result is null when there is no tree, which happens with an empty literal or a failed
   * parse. It is also null when the last validate did not succeed. The value 10 and this container
   * are passed to the root node as they stand. The root node reaches the instance through
   * getEvaluationContext.
   */
  public Value evaluate(Instance evaluation_context) {
	if(m_value_expression == null) {
		return null;
	}

	// check whether valid
	if(!m_valid) {
		System.out.println("ERROR: Cannot evaluate non-validated or invalid expression: "+m_value_expression_literal);
		return null;
	}

	// set context
	m_evaluation_context = evaluation_context;

	// evaluate recursively
	Value result = m_value_expression.evaluate(10, this, null, null);

	// reset context
	m_evaluation_context = null;

	// done
	return result;
  }

  /**
   * Dispatch goes by "name@count", as in getFunctionResultType. The result is null when no key
   * matches or no type branch fits. Only the character, float, integer and string conversions
   * check isNull and return the target type's null value. The other branches cast and read the
   * value directly, so they rely on argument types that validation has already checked.
   */
  Value evaluateFunction(String functionName, Value[] arguments) {
	 String key = functionName+"@"+arguments.length;
	 if(key.equals("character@1")) {
		Value arg = arguments[0];
		int argType = arg.getType();
		if(argType == DATA_TYPE_CHARACTER) {
			return arg;
		} else if(argType == DATA_TYPE_INTEGER) {
			if(arg.isNull()) {
				return new CharacterValue();
			} else {
				// The cast to char keeps the low 16 bits: 65 gives 'A', and 65601 also gives 'A'.
				return new CharacterValue((char)((IntegerValue)arg).getValue());
			}
		}
	} else if(key.equals("float@1")) {
		Value arg = arguments[0];
		int argType = arg.getType();
		if(argType == DATA_TYPE_FLOAT) {
			return arg;
		} else if(argType == DATA_TYPE_INTEGER) {
			if(arg.isNull()) {
				return new FloatValue();
			} else {
				return new FloatValue((double)((IntegerValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_STRING) {
			if(arg.isNull()) {
				return new FloatValue();
			} else {
				String s = ((StringValue)arg).getValue();
				// Double.parseDouble throws NumberFormatException for text such as "abc", and the
				// exception leaves this method.
				return new FloatValue(Double.parseDouble(s));
			}
		}
	} else if(key.equals("integer@1")) {
		Value arg = arguments[0];
		int argType = arg.getType();
		if(argType == DATA_TYPE_BOOLEAN) {
			if(arg.isNull()) {
				return new IntegerValue();
			} else {
				return new IntegerValue(((BooleanValue)arg).getValue()?1:0);
			}
		} else if(argType == DATA_TYPE_CHARACTER) {
			if(arg.isNull()) {
				return new IntegerValue();
			} else {
				return new IntegerValue((long)((CharacterValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_FLOAT) {
			if(arg.isNull()) {
				return new IntegerValue();
			} else {
				// The (int) cast truncates toward zero, so -2.7 gives -2. Values beyond the int
				// range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE before widening to long.
				return new IntegerValue((int)((FloatValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_INTEGER) {
			return arg;
		} else if(argType == DATA_TYPE_STRING) {
			if(arg.isNull()) {
				return new IntegerValue();
			} else {
				String s = ((StringValue)arg).getValue();
				// Long.parseLong accepts only whole numbers: "1.5" throws NumberFormatException.
				return new IntegerValue(Long.parseLong(s));
			}
		}
	} else if(key.equals("string@1")) {
		Value arg = arguments[0];
		int argType = arg.getType();
		if(argType == DATA_TYPE_BOOLEAN) {
			if(arg.isNull()) {
				return new StringValue();
			} else {
				// String concatenation yields "true" or "false".
				return new StringValue(""+((BooleanValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_CHARACTER) {
			if(arg.isNull()) {
				return new StringValue();
			} else {
				return new StringValue(""+((CharacterValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_ENUMERATION) {
			if(arg.isNull()) {
				return new StringValue();
			} else {
				return new StringValue(""+((EnumerationValue)arg).getLiteral());
			}
		} else if(argType == DATA_TYPE_FLOAT) {
			if(arg.isNull()) {
				return new StringValue();
			} else {
				// Double's string form is used, so 2.0 becomes "2.0", not "2".
				return new StringValue(""+((FloatValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_INTEGER) {
			if(arg.isNull()) {
				return new StringValue();
			} else {
				return new StringValue(""+((IntegerValue)arg).getValue());
			}
		} else if(argType == DATA_TYPE_STRING) {
			return arg;
		}
	} else if(key.equals("dec@1")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		return new StringValue(""+value);
	} else if(key.equals("dec@2")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		long minLength = ((IntegerValue)arguments[1]).getValue();
		String s = ""+value;
		// This is the number of zeros still needed: 42 with minLength 5 gives l = 3 and "00042". A
		// minimum of 0 or less leaves the text as it is.
		int l = (int)minLength-s.length();
		if(l > 0) {
			StringBuilder sb = new StringBuilder();
			while(l-- > 0) {
				sb.append('0');
			}
			sb.append(s);
			s = sb.toString();
		}
		return new StringValue(s);
	} else if(key.equals("dual@1")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		// Long.toBinaryString gives 5 as "101". Negative values come out as their 64-bit
		// two's-complement pattern.
		return new StringValue(Long.toBinaryString(value));
	} else if(key.equals("dual@2")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		long minLength = ((IntegerValue)arguments[1]).getValue();
		String s = Long.toBinaryString(value);
		// 5 with a minimum of 8 gives "00000101".
		int l = (int)minLength-s.length();
		if(l > 0) {
			StringBuilder sb = new StringBuilder();
			while(l-- > 0) {
				sb.append('0');
			}
			sb.append(s);
			s = sb.toString();
		}
		return new StringValue(s);
	} else if(key.equals("oct@1")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		return new StringValue(Long.toOctalString(value));
	} else if(key.equals("oct@2")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		long minLength = ((IntegerValue)arguments[1]).getValue();
		String s = Long.toOctalString(value);
		int l = (int)minLength-s.length();
		if(l > 0) {
			StringBuilder sb = new StringBuilder();
			while(l-- > 0) {
				sb.append('0');
			}
			sb.append(s);
			s = sb.toString();
		}
		return new StringValue(s);
	} else if(key.equals("hex@1")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		// Hex digits are upper-cased, so 255 becomes "FF".
		return new StringValue(Long.toHexString(value).toUpperCase());
	} else if(key.equals("hex@2")) {
		long value = ((IntegerValue)arguments[0]).getValue();
		long minLength = ((IntegerValue)arguments[1]).getValue();
		// 255 with a minimum of 4 gives "00FF".
		String s = Long.toHexString(value).toUpperCase();
		int l = (int)minLength-s.length();
		if(l > 0) {
			StringBuilder sb = new StringBuilder();
			while(l-- > 0) {
				sb.append('0');
			}
			sb.append(s);
			s = sb.toString();
		}
		return new StringValue(s);
	} else if(key.equals("trim@1")) {
		String value = ((StringValue)arguments[0]).getValue();
		// String.trim removes leading and trailing characters up to and including the space
		// character.
		return new StringValue(value.trim());
	} else if(key.equals("lowerCase@1")) {
		String value = ((StringValue)arguments[0]).getValue();
		return new StringValue(value.toLowerCase());
	} else if(key.equals("upperCase@1")) {
		String value = ((StringValue)arguments[0]).getValue();
		return new StringValue(value.toUpperCase());
	} else if(key.equals("roman@1")) {
		String[] ms = {"", "M", "MM","MMM"};
		String[] hs = {"", "C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"};
		String[] ts = {"", "X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};
		String[] us = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
		long number = ((IntegerValue)arguments[0]).getValue();
		// ms has four entries, so the thousands digit must be 3 or less, which this upper bound
		// keeps. Numbers outside the range give a null StringValue.
		if(number >= 1 && number <= 3900) {
			// Adding 10000 always gives five digits, so indexes 1 to 4 hold the thousands,
			// hundreds, tens and units. For example 1994 becomes "11994", which gives M, CM, XC
			// and IV, or "MCMXCIV".
			String s = ""+(10000+number);
			int m = s.charAt(1)-'0';
			int h = s.charAt(2)-'0';
			int t = s.charAt(3)-'0';
			int u = s.charAt(4)-'0';
			StringBuffer sb = new StringBuffer();
				sb.append(ms[m]);
				sb.append(hs[h]);
				sb.append(ts[t]);
				sb.append(us[u]);
			return new StringValue(sb.toString());
		} else {
			return new StringValue();
		}
	} else if(key.equals("oldRoman@1")) {
		// These tables use only additive forms with no subtractive pairs. 1994 becomes
		// "MDCCCCLXXXXIIII", and 4 becomes "IIII".
		String[] ms = {"", "M", "MM","MMM", "MMMM"};
		String[] hs = {"", "C", "CC", "CCC", "CCCC", "D", "DC", "DCC", "DCCC", "DCCCC"};
		String[] ts = {"", "X", "XX", "XXX", "XXXX", "L", "LX", "LXX", "LXXX", "LXXXX"};
		String[] us = {"", "I", "II", "III", "IIII", "V", "VI", "VII", "VIII", "VIIII"};
		long number = ((IntegerValue)arguments[0]).getValue();
		// The thousands table has five entries, so the upper bound is 4999.
		if(number >= 1 && number <= 4999) {
			String s = ""+(10000+number);
			int m = s.charAt(1)-'0';
			int h = s.charAt(2)-'0';
			int t = s.charAt(3)-'0';
			int u = s.charAt(4)-'0';
			StringBuffer sb = new StringBuffer();
				sb.append(ms[m]);
				sb.append(hs[h]);
				sb.append(ts[t]);
				sb.append(us[u]);
			return new StringValue(sb.toString());
		} else {
			return new StringValue();
		}
	} else if(key.equals("charAt@2")) {
		String value = ((StringValue)arguments[0]).getValue();
		int pos = (int)((IntegerValue)arguments[1]).getValue();
		// The position is zero-based. String.charAt throws StringIndexOutOfBoundsException outside
		// 0 to length-1.
		return new CharacterValue(value.charAt(pos));
	} else if(key.equals("substring@2")) {
		String value = ((StringValue)arguments[0]).getValue();
		int from = (int)((IntegerValue)arguments[1]).getValue();
		// String.substring is zero-based: "abcdef" from 2 gives "cdef".
		return new StringValue(value.substring(from));
	} else if(key.equals("substring@3")) {
		String value = ((StringValue)arguments[0]).getValue();
		int from = (int)((IntegerValue)arguments[1]).getValue();
		int to = (int)((IntegerValue)arguments[2]).getValue();
		// The end is exclusive: "abcdef" from 1 to 3 gives "bc". String.substring throws
		// StringIndexOutOfBoundsException when the bounds are out of order or out of range.
		return new StringValue(value.substring(from, to));
	} else if(key.equals("format@3")) {
		String value = ((StringValue)arguments[0]).getValue();
		int minSize = (int)((IntegerValue)arguments[1]).getValue();
		// The sign picks the side and the absolute value is the target length. "7" with -3 and '0'
		// gives "007", while "ab" with 4 and '.' gives "ab..". Text that is already long enough is
		// returned unchanged.
		int absMinSize = minSize < 0 ? -minSize : minSize;
		char padding = ((CharacterValue)arguments[2]).getValue();
		int l = absMinSize-value.length();
		if(l > 0) {
			StringBuilder sb = new StringBuilder();
			if(minSize < 0) {  // padd left
				while(l-- > 0) {
					sb.append(padding);
				}
				sb.append(value);
			} else {  // padd right
				sb.append(value);
				while(l-- > 0) {
					sb.append(padding);
				}
			}
			value = sb.toString();
		}
		return new StringValue(value);
	} else if(key.equals("length@1")) {
		String value = ((StringValue)arguments[0]).getValue();
		// The length counts UTF-16 code units.
		return new IntegerValue(value.length());
	} else if(key.equals("abs@1")) {
		// The runtime type of the argument picks the branch. Any other type falls through to the
		// final null.
		if(arguments[0].getType() == DATA_TYPE_FLOAT) {
			double value = ((FloatValue)arguments[0]).getValue();
			value = value < 0 ? -value : value;
			return new FloatValue(value);
		} else if(arguments[0].getType() == DATA_TYPE_INTEGER) {
			long value = ((IntegerValue)arguments[0]).getValue();
			value = value < 0 ? -value : value;
			return new IntegerValue(value);
		}
	} else if(key.equals("min@2")) {
		// Both arguments must have the same type. A mix of integer and float matches neither
		// branch and gives null.
		if(arguments[0].getType() == DATA_TYPE_FLOAT && arguments[1].getType() == DATA_TYPE_FLOAT) {
			double value1 = ((FloatValue)arguments[0]).getValue();
			double value2 = ((FloatValue)arguments[1]).getValue();
			return new FloatValue(value1 < value2 ? value1 : value2);
		} else if(arguments[0].getType() == DATA_TYPE_INTEGER && arguments[1].getType() == DATA_TYPE_INTEGER) {
			long value1 = ((IntegerValue)arguments[0]).getValue();
			long value2 = ((IntegerValue)arguments[1]).getValue();
			return new IntegerValue(value1 < value2 ? value1 : value2);
		}
	} else if(key.equals("max@2")) {
		// Both arguments must have the same type, as for min.
		if(arguments[0].getType() == DATA_TYPE_FLOAT && arguments[1].getType() == DATA_TYPE_FLOAT) {
			double value1 = ((FloatValue)arguments[0]).getValue();
			double value2 = ((FloatValue)arguments[1]).getValue();
			return new FloatValue(value1 > value2 ? value1 : value2);
		} else if(arguments[0].getType() == DATA_TYPE_INTEGER && arguments[1].getType() == DATA_TYPE_INTEGER) {
			long value1 = ((IntegerValue)arguments[0]).getValue();
			long value2 = ((IntegerValue)arguments[1]).getValue();
			return new IntegerValue(value1 > value2 ? value1 : value2);
		}
	} else if(key.equals("round@1")) {
		double argument = ((FloatValue)arguments[0]).getValue();
		double absArgument = argument < 0 ? -argument : argument;
		// Rounding works on the absolute value and then restores the sign, so halves round away
		// from zero. 2.5 gives 3, and -2.5 gives abs 2.5, then (long)3.0 is 3, and the result is
		// -3.
		long absInt = (long)(absArgument + 0.5);
		double absResult = absInt;
		return argument >= 0 ? new IntegerValue(absInt) : new IntegerValue(-absInt);
	} else if(key.equals("floor@1")) {
		double argument = ((FloatValue)arguments[0]).getValue();
		double absArgument = argument < 0 ? -argument : argument;
		long absInt = (long)(absArgument);
		double absResult = absInt;
		// For a negative number with a fractional part, the truncated magnitude is one step too
		// close to zero, so one more is subtracted. -2.3 gives -3, while -2.0 stays -2.
		return argument >= 0 ? new IntegerValue(absInt) : new IntegerValue(absResult == absArgument ? -absInt : -absInt-1);
	} else if(key.equals("ceil@1")) {
		double argument = ((FloatValue)arguments[0]).getValue();
		double absArgument = argument < 0 ? -argument : argument;
		long absInt = (long)(absArgument);
		double absResult = absInt;
		// For a positive number with a fractional part, one is added: 2.3 gives 3, 2.0 stays 2,
		// and -2.7 truncates to -2.
		return argument >= 0 ? new IntegerValue(absResult == absArgument ? absInt : absInt+1) : new IntegerValue(-absInt);
	}

	return null;
  }

  /**
   * This is non-null only while evaluate is running the tree.
   */
  Instance getEvaluationContext() {
	  return m_evaluation_context;
  }

  private Instance m_evaluation_context = null;

  /**
   * This code is attached to the ValidationError raised for a stored parse exception.
   */
  private int m_error_code = 0;
  private ValueExpression m_value_expression = null;
  /**
   * This holds the exception from the last parse, or null when the last parse succeeded.
   */
  private Exception m_exception = null;
  /**
   * This is never null, because the setter maps null to the empty string.
   */
  private String m_value_expression_literal = "";
  private int m_expected_data_type = 0;
  private byte m_property_id = 0;
  private NamedModelItemProvider m_owner = null;

  /**
   * An empty literal counts as valid and nothing is checked. A stored parse exception gives a
   * single ValidationError, which is added to both errors and report. It carries line and column
   * only when the exception is a ParsingException. Otherwise references are resolved first and the
   * types are checked second.
   */
  public boolean validate(Vector<ValidationError> errors, ValidationReport report) {
	  m_valid = true;
	  if(m_value_expression_literal.isEmpty()) {
		  return m_valid;
	}

	if(m_exception != null) {
		ValidationError ve = new ValidationError(m_owner, m_error_code, m_exception.getMessage(), m_property_id);
		if(m_exception != null && m_exception instanceof ParsingException) {
			ParsingException pe = (ParsingException)m_exception;
			ve.setPosition(pe.getLineNumber(), pe.getColumnNumber());
		}
		errors.add(ve);
		report.addEntry(ve);
		m_valid = false;
		return m_valid;
	}

	  // &= does not short-circuit, so type validation still runs and reports its own errors when
	  // reference resolution fails.
	  m_valid &= m_value_expression.resolveExternalItemReferences(errors, report, this, m_property_id);
	  m_valid &= m_value_expression.validate(errors, report, this, m_property_id, m_expected_data_type);
	  return m_valid;
  }

  /**
   * The literal is rebuilt from the current tree, so it needs m_value_expression to be non-null.
   * It also clears m_valid, so a new validate call is needed before evaluate runs again.
   */
  void syncValueExpressionLiteral() {
	  System.out.println("ValueExpressionContainer::syncValueExpressionLiteral()");
	  m_valid = false;
	  StringBuilder sb = new StringBuilder();
	  m_value_expression.buildValueExpressionLiteral(sb);
	  m_value_expression_literal = sb.toString();
	  System.out.println("  => " + m_value_expression_literal);
  }

  void invalidate() {
	  m_valid = false;
  }

  /**
   * Only validate sets this to true. syncValueExpressionLiteral and invalidate reset it.
   */
  private boolean m_valid = false;

  public ValueExpression getValueExpression() {
	  return m_value_expression;
  }

  /**
   * The old tree is deleted before parsing so that it is not kept next to the new one. After any
   * failure m_value_expression is null, and the exception is kept for validate to report. Both
   * ParsingException and other exceptions are stored there.
   */
  public void setValueExpressionLiteral(String valueExpressionLiteral) {
	  m_value_expression_literal = valueExpressionLiteral == null ? "" : valueExpressionLiteral;
	  // rebuild
	  if(m_value_expression != null) {
		  m_value_expression.delete();
		  m_value_expression = null;
	}

	  ValueExpressionReader ver = new ValueExpressionReader();
	  m_exception = null;
	  try {
		m_value_expression = ver.parse(this, m_value_expression_literal);
	} catch (ParsingException pe) {
		m_exception = pe;
	} catch (Exception ex) {
		System.out.println("ERROR: ValueExpressionContainer::setValueExpressionLiteral("+valueExpressionLiteral+")");
		m_exception = ex;
		ex.printStackTrace();
		m_value_expression = null;
	}
  }

  /**
   * Only the tree is released. The literal text and the stored exception stay as they are.
   */
  public void delete() {
	  if(m_value_expression != null) {
		  m_value_expression.delete();
	  }
	  m_value_expression = null;
  }

  public String getValueExpressionLiteral() {
	  return m_value_expression_literal;
  }

  public byte getPropertyID() {
	  return m_property_id;
  }

  public ModelItem getOwner() {
	  return m_owner;
  }

  // data type of a meta property (_self, _uid, ...) for the given meta object type, 0 if not available
  int getMetaObjectPropertyType(int objectType, String name) {
	  // The name is checked first, then the object type. The codes 16, 66 and 71 are compared and
	  // returned as they stand. Any name and type pair not listed here falls through to 0.
	  if(name.equals("_self")) {
		  if(objectType == 0) {
			  return 16;
		}
	} else if(name.equals("_uid")) {
		if(objectType == 0 || objectType == 16) {
			  return DATA_TYPE_INTEGER;
		}
	} else if(name.equals("_id")) {
		if(objectType == 0 || objectType == 16) {
			  return DATA_TYPE_INTEGER;
		}
	} else if(name.equals("_name")) {
		if(objectType == 0 || objectType == 16 || objectType == 66 || objectType == 71) {
			  return DATA_TYPE_STRING;
		}
	} else if(name.equals("_qname")) {
		if(objectType == 0 || objectType == 16 || objectType == 66 || objectType == 71) {
			  return DATA_TYPE_STRING;
		}
	} else if(name.equals("_alias")) {
		if(objectType == 0 || objectType == 16 || objectType == 66 || objectType == 71) {
			  return DATA_TYPE_STRING;
		}
	} else if(name.equals("_class")) {
		if(objectType == 0 || objectType == 16) {
			  return 66;
		}
	} else if(name.equals("_owner")) {
		if(objectType == 0 || objectType == 16) {
			  return 16;
		}
	}

	  return 0;
  }

  /**
   * The argument must be the full "name@count" key built by declareFunction, not the bare name.
   * The internal set is returned, or null when there is no such key.
   */
  Set<int[]> getFunctionDeclarations(String name) {
	return m_function_declaration_map.get(name);
  }

  @Override
  public String toString() {
	  // String concatenation turns a missing tree into "null".
	  return ""+m_value_expression;
  }

}
