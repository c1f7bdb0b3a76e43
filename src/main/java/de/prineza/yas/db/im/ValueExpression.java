/*
 * Represents one node of a parsed expression tree over model attributes and values, and carries it
 * through name resolution, type checking, evaluation and printing. The node's m_op_type selects
 * its behaviour in every switch. Operands live in m_sub_expressions, with back-links in m_parent.
 * The owning ValueExpressionContainer supplies function declarations, meta-property types,
 * function evaluation and the evaluation context. resolveExternalItemReferences turns plain
 * identifiers (33) into literals, meta properties (34) or attributes (35), and validate has no
 * case for 33, so it must run first; validate then picks concrete operators, infers m_data_type
 * bottom-up and may insert string(...) conversion nodes, after which evaluate computes a Value
 * recursively.
 */
package de.prineza.yas.db.im;

import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.CharacterValue;
import de.prineza.yas.db.osp.ComparableValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.ModelItemReference;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Each instance is one expression node; it registers itself with the attribute it names, and
 * syncMemberName and detachMemberReference are the DataMemberReferrer callbacks for that link.
 */
public class ValueExpression extends PseudoModelItem implements DataMemberReferrer, ValueExpressionConstants {
	/**
	 * Operation code of this node, 0 meaning undefined; it picks the branch in every switch below
	 * and is overwritten by setValue, setIdentifier, resolution, and by validate for the pseudo
	 * codes 42 to 44.
	 */
	private byte m_op_type = 0;
	/**
	 * Printable operator symbol, filled lazily by validate and the qualified-name builder from the
	 * operation code; buildInfixOperatorExpressionLiteral joins operands with it, so it is null
	 * until one of those has run on this node.
	 */
	private String m_op_symbol = null;
	/**
	 * Source position, -1 until setPosition; copied into validation errors raised for this node.
	 */
	private int m_lineno = -1;
	private int m_columnno = -1;
	/**
	 * Back-link to the enclosing node, null at the root; kept in step by addSubExpression and the
	 * replace methods, and used for positional IDs, hints and context lookups.
	 */
	private ValueExpression m_parent = null;
	/**
	 * Operands in order, created on the first addSubExpression; null while the node has none,
	 * which the getters that index into it do not guard against.
	 */
	private Vector<ValueExpression> m_sub_expressions = null;
	/**
	 * Literal value for op 36, or a StringValue holding the name for identifiers, meta properties,
	 * attributes and function calls (33, 34, 35, 3).
	 */
	private Value m_value = null;
	/**
	 * Set by setOperationType for most codes; codes 1, 3, 4, 28 and 39 wait for setComplete.
	 */
	private boolean m_complete = false;
	/**
	 * Attribute this node refers to after resolution to op 35; this node is registered with it as
	 * a referrer.
	 */
	private DataMember m_data_member = null;
	/**
	 * Inferred type code as named by decodeDataType, 0 meaning not yet known; validate fails any
	 * node that still has 0 at its end.
	 */
	private int m_data_type = 0;
	/**
	 * Model item describing the type, such as a class or a relation type; may be a
	 * NamedTypeReference, which the effective getters look through.
	 */
	private ModelItem m_data_type_object = null;
	private ValueExpressionContainer m_container = null;

	/**
	 * Creates a root node with no parent and no operands.
	 */
	public ValueExpression(ValueExpressionContainer container) {
		m_container = container;
	}

	/**
	 * Records the parent without adding this node to the parent's operand list; the caller must
	 * still insert it, for example through replaceSubExpression, or indexOfSubExpression on the
	 * parent returns -1.
	 */
	public ValueExpression(ValueExpressionContainer container, ValueExpression parent) {
		m_container = container;
		m_parent = parent;
	}

	/**
	 * Returns a dotted path of 1-based operand positions starting at the root, which is "0"; e.g.
	 * the second operand of the root's first operand gives "0.1.2".
	 */
	public String getPositionalID() {
		StringBuilder strbuild = new StringBuilder();
		getPositionalID(strbuild);
		return strbuild.toString();
	}

	/**
	 * Recursion writes the parent's path before this node's own position, so the string reads from
	 * the root downwards.
	 */
	public void getPositionalID(StringBuilder strbuild) {
		if (m_parent != null) {
			m_parent.getPositionalID(strbuild);
			strbuild.append(".");
			strbuild.append(m_parent.indexOfSubExpression(this) + 1);
		} else {
			strbuild.append("0");
		}
	}

	public ValueExpressionContainer getContainer() {
		return m_container;
	}

	public ValueExpression getParent() {
		return m_parent;
	}

	public void setParent(ValueExpression parent) {
		m_parent = parent;
	}

	public byte getOperationType() {
		return m_op_type;
	}

	/**
	 * Changing the code marks the node complete except for the five listed codes; setting the same
	 * code again returns early, so it never resets m_complete.
	 */
	public void setOperationType(byte op_type) {
		if (m_op_type == op_type) {
			return;
		}
		m_op_type = op_type;

		// these operators are completed later on
		if (m_op_type == 1 || m_op_type == 3 || m_op_type == 4 || m_op_type == 28 || m_op_type == 39) {
			return;
		}
		m_complete = true;
	}

	public String getOperatorSymbol() {
		return m_op_symbol;
	}

	public void setPosition(int lineno, int columnno) {
		m_lineno = lineno;
		m_columnno = columnno;
	}

	public int getLineNumber() {
		return m_lineno;
	}

	public int getColumnNumber() {
		return m_columnno;
	}

	public DataMember getDataMember() {
		return m_data_member;
	}

	public int getDataType() {
		return m_data_type;
	}

	public ModelItem getDataTypeObject() {
		return m_data_type_object;
	}

	/**
	 * Follows a NamedTypeReference to its effective type and returns that item's type code,
	 * otherwise the stored m_data_type; validation compares these effective codes, so a named type
	 * counts as its underlying type.
	 */
	public int getEffectiveDataType() {
		if (m_data_type_object instanceof NamedTypeReference) {
			return (((NamedTypeReference) m_data_type_object).getEffectiveType()).getItemType();
		} else {
			return m_data_type;
		}
	}

	/**
	 * Same lookup as getEffectiveDataType, returning the type item itself.
	 */
	public ModelItem getEffectiveDataTypeObject() {
		if (m_data_type_object instanceof NamedTypeReference) {
			return (((NamedTypeReference) m_data_type_object).getEffectiveType());
		} else {
			return m_data_type_object;
		}
	}

	/**
	 * Null operands are ignored; the added operand is re-parented to this node even if it still
	 * sits in another node's list.
	 */
	public void addSubExpression(ValueExpression sub_expression) {
		if (sub_expression == null) { return; }
		if (m_sub_expressions == null) { m_sub_expressions = new Vector<ValueExpression>(); }
		m_sub_expressions.add(sub_expression);
		sub_expression.setParent(this);
	}

	/**
	 * Reuses the old operand's slot so operand order survives the swap; the old node loses its
	 * parent link and the new one gains this node. The old operand must be present in the list.
	 */
	public void replaceSubExpression(ValueExpression old_sub_expression, ValueExpression new_sub_expression) {
		if (old_sub_expression == null || new_sub_expression == null || m_sub_expressions == null) { return; }
		int pos = m_sub_expressions.indexOf(old_sub_expression);
		m_sub_expressions.remove(pos);
		old_sub_expression.setParent(null);
		m_sub_expressions.add(pos, new_sub_expression);
		new_sub_expression.setParent(this);
	}

	/**
	 * Swaps the rightmost operand for a new one and returns the detached old one, or null when
	 * there is no operand or the argument is null.
	 */
	public ValueExpression replaceLastSubExpression(ValueExpression new_right_operand) {
		if (new_right_operand == null) { return null; }
		int size = (m_sub_expressions == null ? 0 : m_sub_expressions.size());
		if (size == 0) { return null; }
		ValueExpression old_right_operand = m_sub_expressions.remove(size - 1);
		old_right_operand.setParent(null);
		m_sub_expressions.add(new_right_operand);
		new_right_operand.setParent(this);
		return old_right_operand;
	}

	public int getSubExpressionCount() {
		return (m_sub_expressions == null ? 0 : m_sub_expressions.size());
	}

	/**
	 * Like getLastSubExpression and indexOfSubExpression, this needs at least one operand, since
	 * the list is null before the first add.
	 */
	public ValueExpression getSubExpression(int pos) {
		return m_sub_expressions.get(pos);
	}

	public ValueExpression getLastSubExpression() {
		return m_sub_expressions.lastElement();
	}

	public int indexOfSubExpression(ValueExpression sub_expression) {
		return m_sub_expressions.indexOf(sub_expression);
	}

	public Value getValue() {
		return m_value;
	}

	/**
	 * Makes this a literal node (op 36); a null argument leaves the node untouched, so a null
	 * literal is made elsewhere by assigning m_value directly.
	 */
	public void setValue(Value value) {
		if (value == null) { return; }
		m_op_type = 36;
		m_value = value;
	}

	/**
	 * For the name-bearing codes the name is the text inside m_value, which must then be a
	 * StringValue; every other code returns null.
	 */
	public String getIdentifier() {
		if (m_op_type == 33 || m_op_type == 34 || m_op_type == 35 || m_op_type == 3) {
			return ((StringValue) m_value).getValue();
		}
		return null;
	}

	/**
	 * Null or empty names are ignored; otherwise the node becomes a plain identifier (33) awaiting
	 * resolution.
	 */
	public void setIdentifier(String identifier) {
		if (identifier == null || identifier.isEmpty()) { return; }
		m_op_type = 33;
		m_value = new StringValue(identifier);
	}

	public boolean isComplete() {
		return m_complete;
	}

	public void setComplete() {
		m_complete = true;
	}

	/**
	 * Reports at this node's own position.
	 */
	public void registerValidationError(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity, String description) {
		registerValidationError(list, result, container, severity, this, description);
	}

	/**
	 * Creates the error against the container's owner item, positions it at the given source node
	 * when there is one, and adds it both to the caller's list and to the report.
	 */
	public void registerValidationError(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity, ValueExpression source, String description) {
		ValidationError verror = new ValidationError(container.getOwner(), 57, description, severity);
		if (source != null) { verror.setPosition(source.getLineNumber(), source.getColumnNumber()); }
		list.add(verror);
		result.addEntry(verror);
	}

	/**
	 * Two spaces per ancestor: a node two levels below the root yields four spaces.
	 */
	String getIndentation() {
		return (m_parent == null ? "" : "  " + m_parent.getIndentation());
	}

	@Override
	public void delete() {
		if (m_sub_expressions != null) {
			for (ValueExpression subex : m_sub_expressions) {
				subex.delete();
			}
			m_sub_expressions.removeAllElements();
			m_sub_expressions = null;
		}
		if (m_op_type == 35 && m_data_member != null) {
			m_data_member.removeDataMemberReferrer(this);
		}
		m_value = null;
		m_complete = false;
		m_op_type = 0;
		m_data_member = null;
		m_data_type = 0;
		m_data_type_object = null;
	}

	@Override
	public void syncMemberName() {
		m_value = new StringValue(m_data_member.getLocalName());
		m_container.syncValueExpressionLiteral();
	}

	@Override
	public void detachMemberReference() {
		m_data_member = null;
		m_data_type = 0;
		m_data_type_object = null;
	}

	/**
	 * Returns the flattened name, or null when any part failed and an error was registered.
	 */
	private String validateAndBuildQualifiedName(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity) {
		StringBuilder strbuild = new StringBuilder();
		return (validateAndBuildQualifiedName(strbuild, list, result, container, severity) ? strbuild.toString() : null);
	}

	/**
	 * Walks a tree of '::' nodes: op 41 joins its two operands with '::', op 40 writes a leading
	 * '::', and identifiers (33) add their text. E.g. op 41 over identifiers a and b gives "a::b",
	 * and op 40 over that gives "::a::b". Results are ANDed so every part is still visited and
	 * reported.
	 */
	private boolean validateAndBuildQualifiedName(StringBuilder strbuild, Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity) {
		boolean success = true;
		if (m_op_type == 40) {
			strbuild.append("::");
			success &= m_sub_expressions.get(0).validateAndBuildQualifiedName(strbuild, list, result, container, severity);
		} else if (m_op_type == 41) {
			success &= m_sub_expressions.get(0).validateAndBuildQualifiedName(strbuild, list, result, container, severity);
			strbuild.append("::");
			success &= m_sub_expressions.get(1).validateAndBuildQualifiedName(strbuild, list, result, container, severity);
		} else if (m_op_type == 33) {
			if (m_value.getType() == 6) {
				strbuild.append(((StringValue) m_value).getValue());
			} else {
				success = false;
				String hint = computeArgumentHint();
				hint = hint.substring(0, 1).toUpperCase() + hint.substring(1);
				// The message reads the parent's operation code, so this branch expects the
				// identifier to have a parent.
				registerValidationError(list, result, container, severity, hint + " is of wrong type (found: " + decodeDataType(m_value.getType()) + ", expected: " + decodeDataType(6) + ") op_type=" + m_parent.getOperationType());
			}
		} else {
			// Any other code cannot be part of a qualified name.
			if (m_op_symbol == null) {
				m_op_symbol = "OP_" + m_op_type;
			}
			registerValidationError(list, result, container, severity, "INTERNAL ERROR: ValueExpression[" + this + "]::validateAndBuildQualifiedName() / unknown operator " + m_op_symbol);
			success = false;
		}
		return success;
	}

	public boolean validate(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity) {
		return validate(list, result, container, severity, 0);
	}

	/**
	 * Checks this subtree and infers m_data_type bottom-up; data_type is the type the caller
	 * expects, 0 for none. Errors go into list and result, and false is returned if any problem
	 * was found here or in a checked operand. It may rewrite the tree: pseudo operators become
	 * concrete ones and non-string operands of a concatenation get wrapped.
	 */
	public boolean validate(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity, int data_type) {
		boolean success = true;
		int size = (m_sub_expressions == null ? 0 : m_sub_expressions.size());
		int effective_data_type = 0;
		int arg_data_type = 0;
		// Set when the first operand was already validated while resolving a pseudo operator, so
		// the operator cases below skip validating operand 0 again.
		boolean proceed = false;

		// resolve the pseudo operators +, - and ^ by the data type of their first operand
		if (m_op_type == 42 || m_op_type == 43 || m_op_type == 44) {
			// A type known in advance picks the concrete operator directly; e.g. pseudo + with
			// type 6 (string) becomes concatenation 11, and with 4 or 5 it becomes arithmetic 6.
			// Combinations not listed keep the pseudo code, which ends in the
			// unresolved-pseudo-operator error below.
			if (m_data_type != 0) {
				if (m_op_type == 42) {
					if (m_data_type == 6) {
						m_op_type = 11;
					} else if (m_data_type == 4) {
						m_op_type = 6;
					} else if (m_data_type == 5) {
						m_op_type = 6;
					}
				} else if (m_op_type == 43) {
					if (m_data_type == 4) {
						m_op_type = 7;
					} else if (m_data_type == 5) {
						m_op_type = 7;
					}
				} else if (m_op_type == 44) {
					if (m_data_type == 1) {
						m_op_type = 23;
					} else if (m_data_type == 5) {
						m_op_type = 27;
					}
				}
			} else {
				// Otherwise the first operand decides: it is validated without expectation and its
				// effective type, with 7 folded into 6 as both read as string, selects the
				// operator. E.g. pseudo ^ on a boolean operand becomes 23, on an integer 27.
				proceed = true;
				success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
				m_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				if (m_data_type == 7) {
					m_data_type = 6;
				}
				if (m_op_type == 42) {
					if (m_data_type == 6) {
						m_op_type = 11;
					} else if (m_data_type == 4) {
						m_op_type = 6;
					} else if (m_data_type == 5) {
						m_op_type = 6;
					}
				}
				if (m_op_type == 43) {
					if (m_data_type == 4) {
						m_op_type = 7;
					} else if (m_data_type == 5) {
						m_op_type = 7;
					}
				} else if (m_op_type == 44) {
					if (m_data_type == 1) {
						m_op_type = 23;
					} else if (m_data_type == 5) {
						m_op_type = 27;
					}
				}
			}
		}

		switch (m_op_type) {
			// A node whose code was never set cannot be typed.
			case 0:
				registerValidationError(list, result, container, severity, "Undefined subexpression.");
				success = false;
				break;
			// Cast: operand 1 must yield an instance/reference (16); the target class and the
			// result type 16 were set by resolveExternalItemReferences.
			case 1:
				m_sub_expressions.get(1).validate(list, result, container, severity, 16);
				effective_data_type = m_sub_expressions.get(1).getEffectiveDataType();
				if (effective_data_type != 16) {
					String description = "Argument of type cast is of wrong type (found: " + decodeDataType(effective_data_type) + ", expected: instance/reference)";
					registerValidationError(list, result, container, severity, m_sub_expressions.get(1), description);
				}
				break;
			// Function call: the four conversion names are checked against fixed source types,
			// every other name against declarations from the container.
			case 3:
				String id = getIdentifier();
				// character accepts character or integer; float accepts float, integer or string;
				// integer accepts boolean, character, float, integer or string; string accepts
				// boolean through string (1 to 6).
				if (id.equals("character")) {
					m_data_type = 2;
					success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
					effective_data_type = m_sub_expressions.get(0).getEffectiveDataType();
					if (effective_data_type != 2 && effective_data_type != 5) {
						String description = "Cannot cast argument of type " + decodeDataType(effective_data_type) + " to character";
						registerValidationError(list, result, container, severity, m_sub_expressions.get(0), description);
						success = false;
					}
				} else if (id.equals("float")) {
					m_data_type = 4;
					success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
					effective_data_type = m_sub_expressions.get(0).getEffectiveDataType();
					if (effective_data_type != 4 && effective_data_type != 5 && effective_data_type != 6) {
						String description = "Cannot cast argument of type " + decodeDataType(effective_data_type) + " to float";
						registerValidationError(list, result, container, severity, m_sub_expressions.get(0), description);
						success = false;
					}
				} else if (id.equals("integer")) {
					m_data_type = 5;
					success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
					effective_data_type = m_sub_expressions.get(0).getEffectiveDataType();
					if (effective_data_type != 1 && effective_data_type != 2 && effective_data_type != 4 && effective_data_type != 5 && effective_data_type != 6) {
						String description = "Cannot cast argument of type " + decodeDataType(effective_data_type) + " to integer";
						registerValidationError(list, result, container, severity, m_sub_expressions.get(0), description);
						success = false;
					}
				} else if (id.equals("string")) {
					m_data_type = 6;
					success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
					effective_data_type = m_sub_expressions.get(0).getEffectiveDataType();
					if (effective_data_type != 1 && effective_data_type != 2 && effective_data_type != 3 && effective_data_type != 4 && effective_data_type != 5 && effective_data_type != 6) {
						String description = "Cannot cast argument of type " + decodeDataType(effective_data_type) + " to string";
						registerValidationError(list, result, container, severity, m_sub_expressions.get(0), description);
						success = false;
					}
				} else {
					// All arguments are checked first so their types are known for overload
					// matching.
					for (int arg_pos = 0; arg_pos < size; arg_pos++) {
						success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, 0);
					}

					boolean found = false;
					// Declarations are keyed by name and arity, e.g. max with two arguments looks
					// up "max@2".
					String function_name_arguments_id = id + "@" + size;
					Set fn_declarations = container.getFunctionDeclarations(function_name_arguments_id);
					if (fn_declarations != null) {
						// each declaration holds the result type followed by the argument types
						Iterator fn_iterator = fn_declarations.iterator();
						while (fn_iterator.hasNext()) {
							int[] fn_decl = (int[]) fn_iterator.next();
							int arg_pos;
							// A declaration matches only when every argument's effective type
							// equals its listed type; e.g. two integer arguments match {5,5,5} and
							// give result 5. The first match in the set's iteration order wins.
							for (arg_pos = 0; arg_pos < size; arg_pos++) {
								if (m_sub_expressions.get(arg_pos).getEffectiveDataType() != fn_decl[arg_pos + 1]) {
									break;
								}
							}
							if (arg_pos == size) {
								found = true;
								m_data_type = fn_decl[0];
								break;
							}
						}
					} else {
						// A missing declaration set only prints a notice here; the error itself is
						// raised by the not-found branch below.
						System.out.println("Function declaration not found for function id " + function_name_arguments_id);
					}

					if (!found) {
						// The message lists the found argument types, e.g. "Undefined function
						// max(integer,string)".
						StringBuilder strbuild = new StringBuilder();
						strbuild.append("Undefined function ");
						strbuild.append(id);
						strbuild.append("(");
						for (int arg_pos = 0; arg_pos < size; arg_pos++) {
							if (arg_pos > 0) {
								strbuild.append(",");
							}
							strbuild.append(decodeDataType(m_sub_expressions.get(arg_pos).getEffectiveDataType()));
						}
						strbuild.append(")");
						registerValidationError(list, result, container, severity, strbuild.toString());
						success = false;
					}
				}
				break;
			// Arithmetic + - * /: each case fills the symbol only if unset and falls through, so
			// the symbol is that of the entry case and the type checks are shared.
			case 6:
				if (m_op_symbol == null) {
					m_op_symbol = "+";
				}
			case 7:
				if (m_op_symbol == null) {
					m_op_symbol = "-";
				}
			case 8:
				if (m_op_symbol == null) {
					m_op_symbol = "*";
				}
			case 9:
				if (m_op_symbol == null) {
					m_op_symbol = "/";
				}
				// Later operands are validated against the type taken from operand 0, so a
				// mismatch such as integer plus float is reported by that operand's own final type
				// check.
				arg_data_type = m_data_type;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					if (arg_pos > 0 || proceed == false) {
						success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);
					}

					// Only the first operand, and only when no type is known yet, sets the result
					// type; anything but float or integer stops the loop.
					if (m_data_type == 0 && arg_pos == 0) {
						m_data_type = m_sub_expressions.get(arg_pos).getEffectiveDataType();
						arg_data_type = m_data_type;
						if (m_data_type != 4 && m_data_type != 5) {
							String description = "Argument " + (arg_pos + 1) + " of operator " + m_op_symbol + " is of wrong type (found: " + decodeDataType(m_data_type) + ", expected: float or integer)";
							registerValidationError(list, result, container, severity, m_sub_expressions.get(arg_pos), description);
							success = false;
							break;
						}
					}
				}
				break;
			// Remainder works on integers only; every operand is validated expecting integer.
			case 10:
				if (m_op_symbol == null) {
					m_op_symbol = "%";
				}
				m_data_type = 5;
				arg_data_type = 5;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);
				}
				break;

			// Concatenation: the result is a string and each operand is validated expecting
			// string; the final check of a non-string operand accepts it because its parent is
			// this concatenation, and the wrapping below then converts it.
			case 11:
				if (m_op_symbol == null) {
					m_op_symbol = "+";
				}
				m_data_type = 6;
				arg_data_type = 6;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					if (arg_pos > 0 || proceed == false) {
						ValueExpression sub_expression = m_sub_expressions.get(arg_pos);
						success &= sub_expression.validate(list, result, container, severity, arg_data_type);
						effective_data_type = sub_expression.getEffectiveDataType();
						if (effective_data_type == 6) {
							continue;
						}
						// setValue must come before setOperationType because setValue forces op
						// 36; m_complete is set by hand since setOperationType leaves op 3
						// incomplete.
						if (effective_data_type == 1 || effective_data_type == 2 || effective_data_type == 3 || effective_data_type == 4 || effective_data_type == 5) {
							// wrap the argument into an implicit string(...) conversion
							ValueExpression subex_identifier = new ValueExpression(m_container, this);
							subex_identifier.setValue(new StringValue("string"));
							subex_identifier.setOperationType((byte) 3);
							subex_identifier.m_data_type = 6;
							replaceSubExpression(sub_expression, subex_identifier);
							subex_identifier.addSubExpression(sub_expression);
							subex_identifier.m_complete = true;
							continue;
						}
						// Any other type, such as a reference, has no conversion and is an error.
						String hint = sub_expression.computeArgumentHint();
						hint = hint.substring(0, 1).toUpperCase() + hint.substring(1);
						registerValidationError(list, result, container, severity, sub_expression, hint + " is of wrong type (found: " + decodeDataType(effective_data_type) + ", expected: string, no automatic type-cast available)");
						success = false;
					}
				}
				break;
			// Ordering comparisons yield boolean; the first operand must be character,
			// enumeration, float, integer or string, and later operands are validated against its
			// type.
			case 12:
				if (m_op_symbol == null) {
					m_op_symbol = "<";
				}
			case 13:
				if (m_op_symbol == null) {
					m_op_symbol = "<=";
				}
			case 16:
				if (m_op_symbol == null) {
					m_op_symbol = ">=";
				}
			case 17:
				if (m_op_symbol == null) {
					m_op_symbol = ">";
				}
				m_data_type = 1;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);

					if (arg_data_type == 0 && arg_pos == 0) {
						arg_data_type = m_sub_expressions.get(arg_pos).getEffectiveDataType();
						if (arg_data_type != 2 && arg_data_type != 3 && arg_data_type != 4 && arg_data_type != 5 && arg_data_type != 6) {
							registerValidationError(list, result, container, severity, m_sub_expressions.get(arg_pos), "No comparison allowed with argument of this data type.");
							success = false;
							break;
						}
					}
				}
				break;
			// Equality and inequality: as for ordering, but booleans may be compared too.
			case 14:
				if (m_op_symbol == null) {
					m_op_symbol = "==";
				}
			case 15:
				if (m_op_symbol == null) {
					m_op_symbol = "!=";
				}
				m_data_type = 1;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);

					if (arg_data_type == 0 && arg_pos == 0) {
						arg_data_type = m_sub_expressions.get(arg_pos).getEffectiveDataType();
						if (arg_data_type != 1 && arg_data_type != 2 && arg_data_type != 3 && arg_data_type != 4 && arg_data_type != 5 && arg_data_type != 6) {
							registerValidationError(list, result, container, severity, m_sub_expressions.get(arg_pos), "No comparison allowed with argument of this data type.");
							success = false;
							break;
						}
					}
				}
				break;

			// Shifts take and yield integers.
			case 18:
				if (m_op_symbol == null) {
					m_op_symbol = "<<";
				}
			case 19:
				if (m_op_symbol == null) {
					m_op_symbol = ">>";
				}
				m_data_type = 5;
				arg_data_type = 5;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);
				}
				break;

			// Logical operators and boolean xor: all operands must be boolean and the result is
			// boolean; the proceed check avoids validating an operand already checked during
			// pseudo-operator resolution.
			case 20:
				if (m_op_symbol == null) {
					m_op_symbol = "&&";
				}
			case 21:
				if (m_op_symbol == null) {
					m_op_symbol = "||";
				}
			case 22:
				if (m_op_symbol == null) {
					m_op_symbol = "!";
				}
			case 23:
				if (m_op_symbol == null) {
					m_op_symbol = "^";
				}
				m_data_type = 1;
				arg_data_type = 1;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					if (arg_pos > 0 || proceed == false) {
						success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);
					}
				}
				break;

			// Bitwise operators and integer xor: all operands integer, result integer.
			case 24:
				if (m_op_symbol == null) {
					m_op_symbol = "&";
				}
			case 25:
				if (m_op_symbol == null) {
					m_op_symbol = "|";
				}
			case 26:
				if (m_op_symbol == null) {
					m_op_symbol = "~";
				}
			case 27:
				if (m_op_symbol == null) {
					m_op_symbol = "^";
				}
				m_data_type = 5;
				arg_data_type = 5;
				for (int arg_pos = 0; arg_pos < size; arg_pos++) {
					if (arg_pos > 0 || proceed == false) {
						success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, arg_data_type);
					}
				}
				break;

			// Index operator: only a string base is supported, giving a character; when the base
			// fails validation the type stays 0 and the final check reports it.
			case 28:
				if (m_op_symbol == null) {
					m_op_symbol = "[]";
				}
				boolean sub_ex0 = m_sub_expressions.get(0).validate(list, result, container, severity, 0);
				success &= sub_ex0;

				if (sub_ex0) {
					int typeof_sub_expression0 = m_sub_expressions.get(0).getEffectiveDataType();
					// A base of type 33 gets its own not-implemented message; any other non-string
					// base is rejected.
					if (typeof_sub_expression0 == 6) {
						m_data_type = 2;
					} else if (typeof_sub_expression0 == 33) {
						registerValidationError(list, result, container, severity, "Array index operator [] is not implemented yet.");
						success &= false;
						break;
					} else {
						registerValidationError(list, result, container, severity, "Index operator [] is invalid (no array or string to select from)");
						success &= false;
						break;
					}
				}

				// The index must be an integer.
				success &= m_sub_expressions.get(1).validate(list, result, container, severity, 5);
				break;

			// Selection: the left side must be an instance (16), a class (66) or a part class
			// (71); the right side is validated against the caller's expectation and supplies the
			// result type.
			case 29:
				if (m_op_symbol == null) {
					m_op_symbol = ".";
				}
				success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
				if (!success) { break; }

				if (success) {
					effective_data_type = m_sub_expressions.get(0).getEffectiveDataType();
					if (effective_data_type != 16 && effective_data_type != 66 && effective_data_type != 71) {
						registerValidationError(list, result, container, severity, "Selection operator is invalid (no structured object to select from)");
						success &= false;
						break;
					}
				}
				success &= m_sub_expressions.get(1).validate(list, result, container, severity, data_type);

				// A type set during resolution is kept; otherwise the right side's type is used,
				// and failing that the expected type.
				if (m_data_type == 0) {
					m_data_type = m_sub_expressions.get(1).getEffectiveDataType();
				}
				if (m_data_type == 0) {
					m_data_type = data_type;
				}
				break;
			// Conditional: the condition must be boolean; the first branch fixes the result type
			// and the second is validated against it. E.g. c ? 1 : "x" types as integer and
			// reports the string branch as wrong.
			case 31:
				if (m_op_symbol == null) {
					m_op_symbol = "?:";
				}
				success &= m_sub_expressions.get(0).validate(list, result, container, severity, 1);
				for (int arg_pos = 1; arg_pos <= 2; arg_pos++) {
					success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, m_data_type);
					if (m_data_type == 0) {
						m_data_type = m_sub_expressions.get(arg_pos).getEffectiveDataType();
					}
				}

				if (m_data_type == 0) {
					m_data_type = data_type;
				}

				break;
			// Two-operand form, whose evaluation returns operand 0 unless it is null and operand 1
			// otherwise; both operands share one type, fixed by the first that yields one.
			case 32:
				if (m_op_symbol == null) {
					m_op_symbol = "?:";
				}
				for (int arg_pos = 0; arg_pos <= 1; arg_pos++) {
					success &= m_sub_expressions.get(arg_pos).validate(list, result, container, severity, m_data_type);
					if (m_data_type == 0) {
						m_data_type = m_sub_expressions.get(arg_pos).getEffectiveDataType();
					}
				}
				if (m_data_type == 0) {
					m_data_type = data_type;
				}
				break;
			// A name with a single leading underscore has its type looked up again from the
			// container with context 0; other names keep the type set during resolution.
			case 34:
			case 35:
				String name = getIdentifier();
				if (name == null || !name.startsWith("_") || name.startsWith("__")) {
					break;
				}
				m_data_type = container.getMetaObjectPropertyType(0, name);
				break;

			// Literal: a null literal gets a typed null value of the expected type, e.g. where an
			// integer is expected it becomes a no-argument IntegerValue; when the expected type
			// has no null form, such as 0, an internal error is reported.
			case 36:
				if (m_value == null) {
					m_value = createNullValue(data_type);
				}
				if (m_value == null) {
					registerValidationError(list, result, container, severity, "INTERNAL ERROR: ValueExpression[" + this + "]::validate() / unexpected null value representation");
					success = false;
					break;
				}
				// The value's own type code becomes the node type, with 7 folded into 6.
				switch (m_value.getType()) {
					case 1:
						m_data_type = 1;
						break;
					case 2:
						m_data_type = 2;
						break;
					case 3:
						m_data_type = 3;
						break;
					case 4:
						m_data_type = 4;
						break;
					case 5:
						m_data_type = 5;
						break;
					case 6:
						m_data_type = 6;
						break;
					case 7:
						m_data_type = 6;
						break;
					default:
						registerValidationError(list, result, container, severity, "INTERNAL ERROR - unexpected value type");
						success = false;
						break;
				}
				break;

			// Unary sign: the operand must be float or integer, and the result has its type.
			case 37:
				if (m_op_symbol == null) {
					m_op_symbol = "+";
				}
			case 38:
				if (m_op_symbol == null) {
					m_op_symbol = "-";
				}
				success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
				m_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				if (m_data_type != 4 && m_data_type != 5) {
					registerValidationError(list, result, container, severity, "Prefix sign operator " + m_op_symbol + " not allowed with argument of this data type.");
					success = false;
				}
				break;

			// Brackets take the type of their content.
			case 39:
				if (m_op_symbol == null) {
					m_op_symbol = "()";
				}
				success &= m_sub_expressions.get(0).validate(list, result, container, severity, 0);
				m_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				break;

			// Pseudo codes still present here mean no concrete operator could be chosen; all of
			// them are reported as unresolved.
			case 42:
				if (m_op_symbol == null) {
					m_op_symbol = "+";
				}
			case 43:
				if (m_op_symbol == null) {
					m_op_symbol = "-";
				}
			case 44:
				if (m_op_symbol == null) {
					m_op_symbol = "^";
				}
			case 45:
				if (m_op_symbol == null) {
					m_op_symbol = "?";
				}
			case 46:
				if (m_op_symbol == null) {
					m_op_symbol = ":";
				}
			case 47:
				if (m_op_symbol == null) {
					m_op_symbol = ",";
				}
				registerValidationError(list, result, container, severity, "INTERNAL ERROR: ValueExpression[" + this + "]::validate() / unresolved pseudo operator " + m_op_symbol);
				success = false;
				break;

			// Unknown codes are reported, and a stack trace is printed to standard error to show
			// the call path.
			default:
				if (m_op_symbol == null) {
					m_op_symbol = "OP_" + m_op_type;
				}
				String op_errmsg = "INTERNAL ERROR: ValueExpression[" + this + "]::validate() / unknown operator " + m_op_symbol + " (L" + m_lineno + ":C" + m_columnno + ")";
				registerValidationError(list, result, container, severity, op_errmsg);

				try {
					throw new Exception(op_errmsg);
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
					break;
				}

		}

		// Final check for every node: an untyped node is an error, and a type differing from a
		// non-zero expectation is an error unless it is a scalar inside a string concatenation.
		if (m_data_type == 0) {
			registerValidationError(list, result, container, severity, "INTERNAL ERROR: ValueExpression[" + this + "]::validate() / cannot compute type of " + computeArgumentHint()
					+ " (expected type: " + decodeDataType(data_type) + ")");
			success = false;
		} else if (data_type != 0 && data_type != m_data_type) {
			ValueExpression adddate = null;

			// a non-string value inside a string concatenation is converted automatically
			if (data_type == 6 && (m_data_type == 1 || m_data_type == 2 || m_data_type == 3 || m_data_type == 4 || m_data_type == 5) && m_parent != null) {
				// A non-null result means an enclosing concatenation was found, so no error is
				// raised here.
				adddate = findStringConcatenationSubExpressionToBeAutoCasted(this);
			}

			if (adddate == null) {
				String hint = computeArgumentHint();
				hint = hint.substring(0, 1).toUpperCase() + hint.substring(1);
				registerValidationError(list, result, container, severity, hint + " is of wrong type (found: " + decodeDataType(m_data_type) + ", expected: " + decodeDataType(data_type) + ") op_type="
						+ (m_parent == null ? "root" : m_parent.getOperationType()));
				success = false;
			}
		}

		return success;
	}

	/**
	 * Climbs from curex toward the root and returns the node sitting directly under a
	 * concatenation (op 11), or null. Brackets are passed through; index (28) and the two-operand
	 * conditional (32) only where this node is their operand 0, and selection, link selection and
	 * conditional (29, 30, 31) only where it is their operand 1. These tests compare the starting
	 * node itself, not the node reached so far.
	 */
	ValueExpression findStringConcatenationSubExpressionToBeAutoCasted(ValueExpression curex) {
		while (true) {
			ValueExpression parex = curex.getParent();
			if (parex == null) {
				return null;
			}
			byte op_type = parex.getOperationType();
			if (op_type == 11) {
				return curex;
			}
			if (op_type == 39) {
				curex = parex;
				continue;
			}
			if (op_type == 28 || op_type == 32) {
				if (this == parex.getSubExpression(0)) {
					curex = parex;
					continue;
				}
				return null;
			}
			if (op_type == 29 || op_type == 30 || op_type == 31) {
				if (this == parex.getSubExpression(1)) {
					curex = parex;
					continue;
				}
				return null;
			}
			return null;
		}
	}

	/**
	 * Wording for error messages: contexts 0 and 16 read as instances, 66 and 71 as classes.
	 */
	private String determineItemTypeDescription(int item_type) {
		if (item_type == 0) { return ("instance"); }
		if (item_type == 16) { return ("instance"); }
		if (item_type == 66) { return ("class"); }
		if (item_type == 71) { return ("class"); }
		return ("unknown");
	}

	/**
	 * Resolves from a root, with no source context.
	 */
	public boolean resolveExternalItemReferences(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity) {
		return (resolveExternalItemReferences(list, result, container, severity, null, 0));
	}

	/**
	 * Binds names to model items: keywords become literals, identifiers become meta properties
	 * (34) or attributes (35), cast names become types, and selections narrow their left side to a
	 * class. source is the node whose type gives the lookup context for an identifier right of a
	 * selection; it is null elsewhere. Returns false when any error was registered.
	 */
	public boolean resolveExternalItemReferences(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity, ValueExpression source,
			int source_data_type) {
		boolean success = true;
		int possible_data_type = 0;
		int size = (m_sub_expressions == null ? 0 : m_sub_expressions.size());

		switch (m_op_type) {
		// Nothing to resolve for undefined nodes and literals; 4 and 5 are passed over as well.
		case 0:
		case 4:
		case 5:
		case 36:
			break;

		// Cast: operand 0 is a qualified type name, flattened into one identifier node and looked
		// up as a named type on the container's owner, which must be a NamedTypeProvider; operand
		// 1 is then resolved with this cast as source.
		case 1:
			m_data_type = 16;
			String member_name = m_sub_expressions.get(0).validateAndBuildQualifiedName(list, result, container, severity);
			if (member_name != null) {
				ValueExpression modified_sub_expression0 = new ValueExpression(m_container);
				modified_sub_expression0.setIdentifier(member_name);
				replaceSubExpression(m_sub_expressions.get(0), modified_sub_expression0);
				NamedTypeProvider schema = (NamedTypeProvider) container.getOwner();
				m_data_type_object = schema.getNamedType(member_name);
				if (m_data_type_object == null) {
					registerValidationError(list, result, container, severity, "Unknown type '" + member_name + "' in type cast");
					success = false;
					break;
				}
			}
			success &= m_sub_expressions.get(1).resolveExternalItemReferences(list, result, container, severity, this, 16);
			break;

		// Index: the base is resolved with this node's own source, the index with the base as
		// source; the non-short-circuit & makes both run even when the first fails.
		case 28:
			success = success & m_sub_expressions.get(0).resolveExternalItemReferences(list, result, container, severity, source, 33)
					& m_sub_expressions.get(1).resolveExternalItemReferences(list, result, container, severity, m_sub_expressions.get(0), 5);
			break;

		// Selection a.b: the left side is resolved on its own, a relation-typed left side (16 to
		// 19) is narrowed to its target class, and then the right side is resolved with the left
		// side as source. E.g. if a refers to class C, b must be an attribute of C, and the
		// selection takes b's type and type object.
		case 29:
			success &= m_sub_expressions.get(0).resolveExternalItemReferences(list, result, container, severity, null, 0);
			if (success) {
				possible_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				if ((possible_data_type == 16) || (possible_data_type == 17)
				|| (possible_data_type == 18) || (possible_data_type == 19)) {
					if (m_sub_expressions.get(0).selectTargetClass(list, result, container, severity) == null) {
						success = false;
						break;
					}
				}
				possible_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				if ((possible_data_type != 16) && (possible_data_type != 66) && (possible_data_type != 71)) {
					registerValidationError(list, result, container, severity, "Expected structured item to apply selection operator (found data_type="
							+ possible_data_type + ").");
					success = false;
				}
			}
			if (success) {
				success &= m_sub_expressions.get(1).resolveExternalItemReferences(list, result, container, severity, m_sub_expressions.get(0), 49);
			}

			if (success) {
				m_data_type = m_sub_expressions.get(1).getEffectiveDataType();
				m_data_type_object = m_sub_expressions.get(1).getDataTypeObject();
			}
			break;

		// Link attribute selection: like selection, but the left side is narrowed to the link
		// class of its relation and its type is then required to be 70.
		case 30:
			success &= m_sub_expressions.get(0).resolveExternalItemReferences(list, result, container, severity, null, 0);
			if (success) {
				possible_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				if ((possible_data_type == 16) || (possible_data_type == 17)) {
					if (m_sub_expressions.get(0).selectLinkClass(list, result, container, severity) == null) {
						success = false;
						break;
					}
				}
				possible_data_type = m_sub_expressions.get(0).getEffectiveDataType();
				if (possible_data_type != 70) {
					registerValidationError(list, result, container, severity, "Expected link class to apply link attribute selection operator (found data_type="
							+ possible_data_type + ").");
					success = false;
				}
			}
			if (success) {
				success &= m_sub_expressions.get(1).resolveExternalItemReferences(list, result, container, severity, m_sub_expressions.get(0), 49);
			}

			if (success) {
				m_data_type = m_sub_expressions.get(1).getEffectiveDataType();
				m_data_type_object = m_sub_expressions.get(1).getDataTypeObject();
			}
			break;

		// Plain identifier: null, false and true become literals; names with one leading
		// underscore become meta properties; anything else must be an attribute of the context
		// class.
		case 33:
			String identifier = getIdentifier();
			if (identifier == null) {
				break;
			}
			if (identifier.equals("null")) {
				m_op_type = 36;
				m_value = null;
				break;
			}
			if (identifier.equals("false")) {
				m_op_type = 36;
				m_value = new BooleanValue(false);
				break;
			}
			if (identifier.equals("true")) {
				m_op_type = 36;
				m_value = new BooleanValue(true);
				break;
			}
			// By default names are looked up in the container's owner with context type 0; right
			// of a selection the left side's type and type object are used instead.
			byte parent_op_type = 0;
			int context_type = 0;
			ModelItem context_type_object = container.getOwner();
			if (source != null) {
				parent_op_type = m_parent.getOperationType();
				if (parent_op_type == 30 || parent_op_type == 29) {
					context_type = source.getEffectiveDataType();
					context_type_object = source.getDataTypeObject();
					if (context_type_object == null) {
						registerValidationError(list, result, container, severity, "INTERNAL ERROR: undefined context type object for identifier '" + identifier + "'. Context expression: "
								+ source);
						success = false;
						break;
					}
				}
			}
			// The container must know the property for the context type; then _self is allowed
			// only outside a selection and takes the context itself, _uid, _id, _class and _owner
			// need an instance context (0 or 16), and _name, _qname and _alias also allow class
			// contexts (66, 71).
			if (identifier.startsWith("_") && !identifier.startsWith("__")) {
				m_data_type = container.getMetaObjectPropertyType(context_type, identifier);
				if (m_data_type == 0) {
					registerValidationError(list, result, container, severity, "Undefined generic property '" + identifier + "' for "
							+ determineItemTypeDescription(context_type) + " objects");
					success = false;
					break;
				}
				m_op_type = 34;
				if (identifier.equals("_self")) {
					if (parent_op_type == 30 || parent_op_type == 29) {
						registerValidationError(list, result, container, severity, "Unexpected meta object property '" + identifier + "' in "
								+ decodeDataTypeObject(context_type, context_type_object) + " context");
						success = false;
						break;
					}
					m_data_type_object = context_type_object;
				} else if (identifier.equals("_uid") || identifier.equals("_id") || identifier.equals("_class") || identifier.equals("_owner")) {
					if ((context_type != 0 && context_type != 16)) {
						registerValidationError(list, result, container, severity, "Unexpected meta object property '" + identifier + "' in "
								+ decodeDataTypeObject(context_type, context_type_object) + " context");
						success = false;
						break;
					}
					m_data_type_object = context_type_object;
				} else if (identifier.equals("_name") || identifier.equals("_qname") || identifier.equals("_alias")) {
					if ((context_type != 0 && context_type != 16 && context_type != 66 && context_type != 71)) {
						registerValidationError(list, result, container, severity, "Unexpected meta object property '" + identifier + "' in "
								+ decodeDataTypeObject(context_type, context_type_object) + " context");
						success = false;
						break;
					}
					m_data_type_object = null;
				} else {
					registerValidationError(list, result, container, severity, "Unknown meta object property '" + identifier + "'.");
					success = false;
					break;
				}
			} else {
				// Attributes are looked up only in ordinary, link or part classes; the found
				// attribute sets type and type object, string type 7 is folded into 6, and this
				// node registers as the attribute's referrer, which delete undoes.
				m_op_type = 35;
				if (context_type_object.getItemType() != ITEM_TYPE_ORDINARY_CLASS && context_type_object.getItemType() != ITEM_TYPE_LINK_CLASS && context_type_object.getItemType() != ITEM_TYPE_PART_CLASS) {
					registerValidationError(list, result, container, severity, "Unexpected attribute '" + identifier + "' in " + decodeDataTypeObject(context_type, context_type_object)
							+ " context");
					success = false;
					break;
				}
				// Class here is the model class type of this package, which shadows
				// java.lang.Class.
				Class clazz = (Class) context_type_object;
				Attribute attribute = clazz.getAttribute(identifier);
				if (attribute == null) {
					registerValidationError(list, result, container, severity, "Attribute '" + identifier + "' not defined in class " + clazz.getFullName());
					success = false;
					break;
				}
				m_data_member = attribute;
				m_data_type_object = attribute.getEffectiveType();
				m_data_type = m_data_type_object.getItemType();
				if (m_data_type == 7) {
					m_data_type = 6;
				}
				attribute.addDataMemberReferrer(this);
			}
			break;

		// Brackets directly after a selection operator are rejected; otherwise the content is
		// resolved with the same source and its type copied.
		case 39:
			if (m_parent != null) {
				parent_op_type = m_parent.getOperationType();
				if (parent_op_type == 30 || parent_op_type == 29) {
					registerValidationError(list, result, container, severity, "Unexpected bracket expression after operator " + m_op_symbol);
					success = false;
					break;
				}
			}

			success &= m_sub_expressions.get(0).resolveExternalItemReferences(list, result, container, severity, source, 0);
			if (success) {
				m_data_type = m_sub_expressions.get(0).getEffectiveDataType();
			}
			break;

		// Other operators resolve each operand with no source, so identifiers below them are
		// looked up in the container's owner.
		default:
			for (int i = 0; i < size; i++) {
				success &= m_sub_expressions.get(i).resolveExternalItemReferences(list, result, container, severity, null, 0);
			}
			break;
		}

		return success;
	}

	/**
	 * Finds the class an instance-valued expression refers to, for the left side of a selection,
	 * and on success rewrites this node to type 16 with the class as type object. Brackets and
	 * selections recurse (a selection into its right side), a cast gives its target class, a
	 * relation-typed attribute its target class, and _self its context class. Other cases print an
	 * internal error or register a validation error and return null.
	 */
	private Class selectTargetClass(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity) {
		Class clazz = null;
		if (m_op_type == 39) {
			clazz = m_sub_expressions.get(0).selectTargetClass(list, result, container, severity);
		} else if (m_op_type == 1) {
			clazz = (Class) m_data_type_object;
		} else if (m_op_type == 30) {
			if ((m_data_type == 16) || (m_data_type == 17) || (m_data_type == 18)
					|| (m_data_type == 19)) {
				RelationType target = ((RelationType) m_data_type_object);
				clazz = target.getEffectiveTargetClass();
			} else {
				System.out.println("INTERNAL ERROR: ValueExpression[" + this
						+ "]::selectLinkClass() / expected relation type (found type: " + (decodeDataType(m_data_type)) + ").");
			}
		} else if (m_op_type == 34) {
			String property = getIdentifier();
			if (property.equals("_self")) {
				clazz = (Class) m_data_type_object;
			} else {
				registerValidationError(list, result, container, severity, "Unexpected variable '" + property + "' found before selection operator.");
			}
		} else if (m_op_type == 35) {
			if ((m_data_type == 16) || (m_data_type == 17) || (m_data_type == 18)
					|| (m_data_type == 19)) {
				if (m_data_type_object instanceof RelationType) {
					clazz = ((RelationType) m_data_type_object).getEffectiveTargetClass();
				} else {
					clazz = (Class) m_data_type_object;
				}
			} else {
				String property = getIdentifier();
				System.out.println("INTERNAL ERROR: ValueExpression[" + this + "]::selectTargetClass() / expected attribute '" + property
						+ "' to be of relation type (found type: " + (decodeDataType(m_data_type)) + ").");
			}
		} else if (m_op_type == 29) {
			clazz = m_sub_expressions.get(1).selectTargetClass(list, result, container, severity);
		} else {
			System.out.println("INTERNAL ERROR: ValueExpression[" + this + "]::selectTargetClass() / unexpected operator " + m_op_type + " / " + m_op_symbol
					+ " before attribute selection operator (expression: " + this + ").");
		}
		if (clazz != null) {
			m_data_type_object = clazz;
			m_data_type = 16;
		}
		return clazz;
	}

	/**
	 * Counterpart for link attribute selection: finds the link class of the relation an attribute
	 * or selection refers to and, on success, stores it with type 16. A relation without a link
	 * class is a registered error.
	 */
	private Class selectLinkClass(Vector<ValidationError> list, ValidationReport result, ValueExpressionContainer container, byte severity) {
		Class clazz = null;
		if (m_op_type == 39) {
			clazz = m_sub_expressions.get(0).selectLinkClass(list, result, container, severity);
		} else if (m_op_type == 30 || m_op_type == 29) {
			if (m_data_type == 16 || (m_data_type == 17)) {
				RelationType relation = ((RelationType) m_data_type_object);
				clazz = relation.getEffectiveLinkClass();
				if (clazz == null) {
					registerValidationError(list, result, container, severity,
							"Expected link class of attributed association/reference to apply link attribute selection operator (expression: " + this
									+ ").");
					return null;
				}
			} else {
				System.out.println("INTERNAL ERROR: ValueExpression[" + this
						+ "]::selectLinkClass() / expected attribute to be of attributable relation type (found type: "
						+ (decodeDataType(m_data_type)) + ").");
			}
		} else if (m_op_type == 34) {
			String property = getIdentifier();
			registerValidationError(list, result, container, severity, "Unexpected variable '" + property + "' found before link attribute selection operator.");
		} else if (m_op_type == 35) {
			if (m_data_type == 16 || (m_data_type == 17)) {
				RelationType relation = ((RelationType) m_data_type_object);
				clazz = relation.getEffectiveLinkClass();
			} else {
				String property = getIdentifier();
				System.out.println("INTERNAL ERROR: ValueExpression[" + this + "]::selectLinkClass() / expected attribute '" + property
						+ "' to be of attributable relation type (found type: " + (decodeDataType(m_data_type)) + ").");
			}
		} else {
			System.out.println("INTERNAL ERROR: ValueExpression[" + this + "]::selectLinkClass() / unexpected operator " + m_op_symbol
					+ " before link attribute selection operator (expression: " + this + ").");
		}
		if (clazz != null) {
			m_data_type_object = clazz;
			m_data_type = 16;
		}
		return clazz;
	}

	/**
	 * Describes this node's role for error messages from its parent's code and its 1-based
	 * position, e.g. "argument 2 of operator +" or "argument 1 of function max(...)"; callers
	 * capitalise the first letter. The operator wording uses the parent's m_op_symbol, which
	 * validate fills in.
	 */
	private String computeArgumentHint() {
		StringBuilder strbuild = new StringBuilder();
		if (m_parent == null) {
			strbuild.append("expression");
		} else {
			byte parent_op = m_parent.getOperationType();
			int sub_expression_position = m_parent.indexOfSubExpression(this);
			switch (parent_op) {
			case 3:
				strbuild.append("argument " + (sub_expression_position + 1) + " of function " + m_parent.getIdentifier()
						+ "(...)");
				break;
			case 33:
				strbuild.append("identifier");
				break;
			case 35:
				strbuild.append("attribute");
				break;
			case 34:
				strbuild.append("variable");
				break;
			case 36:
				strbuild.append("value");
				break;
			case 39:
				strbuild.append("expression in brackets");
				break;
			default:
				strbuild.append("argument " + (sub_expression_position + 1) + " of operator " + m_parent.getOperatorSymbol());
			}
		}
		return strbuild.toString();
	}

	/**
	 * Maps type codes to names for messages; 6 and 7 both read as string, and unknown codes show
	 * the number, e.g. "UNEXPECTED_TYPE<99>".
	 */
	private String decodeDataType(int data_type) {
		switch (data_type) {
		case 0:
			return ("UNDEFINED_TYPE");
		case 1:
			return ("boolean");
		case 2:
			return ("character");
		case 3:
			return ("enumeration");
		case 4:
			return ("float");
		case 5:
			return ("integer");
		case 6:
		case 7:
			return ("string");
		case 16:
			return ("reference/instance");
		case 17:
			return ("association/instance");
		case 18:
			return ("aggregation/instance");
		case 66:
			return ("class");
		case 70:
			return ("link class");
		case 71:
			return ("part class");
		default:
			return "UNEXPECTED_TYPE<" + data_type + ">";
		}
	}

	/**
	 * Names a type object for messages; for classes the data type decides whether it reads as
	 * instance or class, e.g. data type 16 gives "instance<" plus the class's full name plus ">".
	 * Returns null when there is no object.
	 */
	private String decodeDataTypeObject(int data_type, ModelItem data_type_object) {
		if (data_type_object == null) {
			return null;
		}
		switch (data_type_object.getItemType()) {
		case 1:
			return ("boolean");
		case 2:
			return ("character");
		case 3:
			return ("enumeration");
		case 4:
			return ("float");
		case 5:
			return ("integer");
		case 6:
		case 7:
			return ("string");
		case 66:
		case 71:
			Class clss = ((Class) data_type_object);
			if (data_type == 0 || data_type == 16) {
				return "instance<" + clss.getFullName() + ">";
			} else if (data_type == 66 || data_type == 71) {
				return "class<" + clss.getFullName() + ">";
			} else {
				return "INCONSISTENT_TYPE_OBJECT<" + data_type + "!=" + data_type_object.getItemType() + ">";
			}
		default:
			return "UNEXPECTED_TYPE_OBJECT";
		}
	}

	/**
	 * Computes this subtree's value for the given instance, or for a class when instance is null
	 * and instance_class is set. Each level passes one less stack_limit, and a call with a
	 * negative limit returns a typed null value; e.g. 2 lets the root, its operands and their
	 * operands evaluate, while nodes one level deeper yield null values.
	 */
	protected Value evaluate(int stack_limit, ValueExpressionContainer container, Instance instance, Class instance_class) {
		if (stack_limit < 0) {
			System.out.println("ERROR: ValueExpression[" + this + "]::evaluate() / Nested call limit exceeded");
			return createNullValue(m_data_type);
		}
		stack_limit--;

		// Any Throwable raised while evaluating, including the cast failures thrown here, is
		// caught and turns into the typed null value returned at the end.
		try {
			switch (m_op_type) {
				// Cast: the operand's instance must be of the target class or a subtype; the value
				// itself is returned unchanged.
				case 1:
					Class cast_type = (Class) m_data_type_object;

					Value new_value = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					Instance new_instance = ((RelationValue) new_value).getInstance();
					if (new_instance == null) {
						throw new RuntimeException("ERROR: ValueExpression[" + this + "(L" + m_lineno + ",C" + m_columnno + ")]::evaluate(instance=" + instance.getUID()
								+ " ,class=" + instance_class.getFullName() + ") / null instance cannot be casted");
					}
					Class instanceClass = new_instance.getSchemaClass().getModelClass();
					if (!instanceClass.isSubTypeOf(cast_type)) {
						throw new RuntimeException("ERROR: ValueExpression[" + this + "(L" + m_lineno + ",C" + m_columnno + ")]::evaluate() / class cast failed (found: instance of class '"
								+ instanceClass.getFullName() + "', expected: instance of class '" + cast_type.getFullName() + "'");
					}

					return new_value;
				// Function call: all arguments are evaluated first, then the container evaluates
				// the named function on them.
				case 3:
					int size = m_sub_expressions.size();
					Value[] args = new Value[size];
					for (int pos = 0; pos < size; pos++) {
						args[pos] = m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class);
					}
					return container.evaluateFunction(getIdentifier(), args);
				// Addition: integers give long arithmetic and floats double arithmetic; a
				// non-numeric operand stops the scan and the null value is returned. E.g. 7 + 5
				// gives IntegerValue 12.
				case 6:
					int size8 = m_sub_expressions.size();
					Value[] args8 = new Value[size8];
					int arg_type8 = 5;
					for (int pos = 0; pos < size8; pos++) {
						args8[pos] = m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class);
						int args_type = args8[pos].getType();
						if (args_type == 4) {
							arg_type8 = 4;
						} else if (args_type != 5) {
							arg_type8 = 0;
							break;
						}
					}
					if (arg_type8 == 5) {
						long sum = ((IntegerValue) (args8[0])).getValue();
						for (int pos = 1; pos < size8; pos++) {
							sum += ((IntegerValue) (args8[pos])).getValue();
						}
						return new IntegerValue(sum);
					} else if (arg_type8 == 4) {
						double sum = ((FloatValue) (args8[0])).getValue();
						for (int pos = 1; pos < size8; pos++) {
							sum += ((FloatValue) (args8[pos])).getValue();
						}
						return new FloatValue(sum);
					}
					break;
				// Subtraction runs left to right from operand 0, e.g. 10 - 3 - 2 gives 5.
				case 7:
					int size9 = m_sub_expressions.size();
					Value[] args9 = new Value[size9];
					int arg_type9 = 5;
					for (int pos = 0; pos < size9; pos++) {
						args9[pos] = m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class);
						int args_type = args9[pos].getType();
						if (args_type == 4) {
							arg_type9 = 4;
						} else if (args_type != 5) {
							arg_type9 = 0;
							break;
						}
					}
					if (arg_type9 == 5) {
						long subtrahend = ((IntegerValue) (args9[0])).getValue();
						for (int pos = 1; pos < size9; pos++) {
							subtrahend -= ((IntegerValue) (args9[pos])).getValue();
						}
						return new IntegerValue(subtrahend);
					} else if (arg_type9 == 4) {
						double subtrahend = ((FloatValue) (args9[0])).getValue();
						for (int pos = 1; pos < size9; pos++) {
							subtrahend -= ((FloatValue) (args9[pos])).getValue();
						}
						return new FloatValue(subtrahend);
					}
					break;
				// Multiplication with the same type handling as addition; long products wrap on
				// overflow as in Java.
				case 8:
					int size10 = m_sub_expressions.size();
					Value[] args10 = new Value[size10];
					int arg_type10 = 5;
					for (int pos = 0; pos < size10; pos++) {
						args10[pos] = m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class);
						int args_type = args10[pos].getType();
						if (args_type == 4) {
							arg_type10 = 4;
						} else if (args_type != 5) {
							arg_type10 = 0;
							break;
						}
					}
					if (arg_type10 == 5) {
						long product = ((IntegerValue) (args10[0])).getValue();
						for (int pos = 1; pos < size10; pos++) {
							product *= ((IntegerValue) (args10[pos])).getValue();
						}
						return new IntegerValue(product);
					} else if (arg_type10 == 4) {
						double product = ((FloatValue) (args10[0])).getValue();
						for (int pos = 1; pos < size10; pos++) {
							product *= ((FloatValue) (args10[pos])).getValue();
						}
						return new FloatValue(product);
					}
					break;
				// Division runs left to right and integer division truncates, e.g. 20 / 3 / 2
				// gives 3; an integer divisor of 0 throws, which ends in the null value.
				case 9:
					int size11 = m_sub_expressions.size();
					Value[] args11 = new Value[size11];
					int arg_type11 = 5;
					for (int pos = 0; pos < size11; pos++) {
						args11[pos] = m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class);
						int args_type = args11[pos].getType();
						if (args_type == 4) {
							arg_type11 = 4;
						} else if (args_type != 5) {
							arg_type11 = 0;
							break;
						}
					}

					if (arg_type11 == 5) {
						long quotient = ((IntegerValue) (args11[0])).getValue();
						for (int pos = 1; pos < size11; pos++) {
							quotient /= ((IntegerValue) (args11[pos])).getValue();
						}
						return new IntegerValue(quotient);
					} else if (arg_type11 == 4) {
						double quotient = ((FloatValue) (args11[0])).getValue();
						for (int pos = 1; pos < size11; pos++) {
							quotient /= ((FloatValue) (args11[pos])).getValue();
						}
						return new FloatValue(quotient);
					}
					break;
				// Remainder follows Java's %, taking the dividend's sign: -7 % 3 gives -1;
				// non-integer operands give the null value.
				case 10:
					Value mod_arg1 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value mod_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					if ((mod_arg1.getType() != 5) || (mod_arg2.getType() != 5)) {
						return createNullValue(m_data_type);
					}
					long mod_divident = ((IntegerValue) mod_arg1).getValue();
					long mod_divisor = ((IntegerValue) mod_arg2).getValue();
					return new IntegerValue(mod_divident % mod_divisor);
				// Concatenation: operand 0 must evaluate to a string, and later operands are
				// appended only when they are strings or characters; validate has already wrapped
				// other scalars in string(...) calls.
				case 11:
					int size7 = m_sub_expressions.size();
					StringBuilder strbuild = new StringBuilder();
					strbuild.append(((StringValue) (m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class))).getValue());
					for (int pos = 1; pos < size7; pos++) {
						Value sub_value = m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class);
						if (sub_value == null) {
							System.out.println("sub expression " + pos + " (" + m_sub_expressions.get(pos) + ") evaluates to null");
						}
						int sub_type = sub_value.getType();
						if (sub_type == 6) {
							strbuild.append(((StringValue) sub_value).getValue());
						} else if (sub_type == 2) {
							strbuild.append(((CharacterValue) sub_value).getValue());
						}
					}
					return new StringValue(strbuild.toString());
				// Ordering comparisons need both values to be ComparableValue; e.g. 2 < 3 gives
				// true.
				case 12:
					boolean less = ((ComparableValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class))
							.compareTo((ComparableValue) m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class)) < 0;
					return new BooleanValue(less);
				case 13:
					boolean less_or_equal = ((ComparableValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class))
							.compareTo((ComparableValue) m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class)) <= 0;
					return new BooleanValue(less_or_equal);
				// Two null values are equal, a null and a non-null value are not, and otherwise
				// Value.equals decides.
				case 14:
					Value eq_arg1 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value eq_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					if (eq_arg1.isNull() && eq_arg2.isNull()) {
						return new BooleanValue(true);
					}
					if (!eq_arg1.isNull() && !eq_arg2.isNull()) {
						return new BooleanValue(eq_arg1.equals(eq_arg2));
					}
					return new BooleanValue(false);
				// Exact negation of the equality rules.
				case 15:
					Value ne_arg1 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value ne_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					if (ne_arg1.isNull() && ne_arg2.isNull()) {
						return new BooleanValue(false);
					}
					if (!ne_arg1.isNull() && !ne_arg2.isNull()) {
						return new BooleanValue(!ne_arg1.equals(ne_arg2));
					}
					return new BooleanValue(true);
				case 16:
					boolean more_or_equal = ((ComparableValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class))
							.compareTo((ComparableValue) m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class)) >= 0;
					return new BooleanValue(more_or_equal);
				case 17:
					boolean more = ((ComparableValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class))
							.compareTo((ComparableValue) m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class)) > 0;
					return new BooleanValue(more);
				// The shift distance is cast to int, and Java uses only its low six bits for a
				// long, so 1 << 3 gives 8 and 1 << 64 gives 1; >> keeps the sign.
				case 18:
					Value shl_arg1 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value shl_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					long shl_value = ((IntegerValue) shl_arg1).getValue();
					long shl_distance = ((IntegerValue) shl_arg2).getValue();
					return new IntegerValue(shl_value << (int) shl_distance);
				case 19:
					Value shr_arg1 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value shr_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					long shr_value = ((IntegerValue) shr_arg1).getValue();
					long shr_distance = ((IntegerValue) shr_arg2).getValue();
					return new IntegerValue(shr_value >> (int) shr_distance);
				// Evaluation stops at the first false operand.
				case 20:
					int size_and = m_sub_expressions.size();
					for (int pos = 0; pos < size_and; pos++) {
						if (!((BooleanValue) m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class)).getValue()) {
							return new BooleanValue(false);
						}
					}
					return new BooleanValue(true);
				// Evaluation stops at the first true operand.
				case 21:
					int size_or = m_sub_expressions.size();
					for (int pos = 0; pos < size_or; pos++) {
						if (((BooleanValue) m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class)).getValue()) {
							return new BooleanValue(true);
						}
					}
					return new BooleanValue(false);
				case 22:
					boolean negation_arg = ((BooleanValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class)).getValue();
					return new BooleanValue(negation_arg == false);
				case 23:
					boolean bool_arg1 = ((BooleanValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class)).getValue();
					Value bool_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					boolean bool_exp2 = ((BooleanValue) bool_arg2).getValue();
					return new BooleanValue(bool_arg1 ^ bool_exp2);
				// Bitwise and starts from operand 0, while or starts from 0, its identity; e.g. 12
				// & 10 gives 8 and 12 | 10 gives 14.
				case 24:
					int size_bit_and = m_sub_expressions.size();
					long bit_and = ((IntegerValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class)).getValue();
					for (int pos = 1; pos < size_bit_and; pos++) {
						bit_and &= ((IntegerValue) m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class)).getValue();
					}
					return new IntegerValue(bit_and);
				case 25:
					int size_bit_or = m_sub_expressions.size();
					long bit_or = 0L;
					for (int pos = 0; pos < size_bit_or; pos++) {
						bit_or |= ((IntegerValue) m_sub_expressions.get(pos).evaluate(stack_limit, container, instance, instance_class)).getValue();
					}
					return new IntegerValue(bit_or);
				case 26:
					long bit_negation_arg = ((IntegerValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class)).getValue();
					return new IntegerValue(~bit_negation_arg);
				case 27:
					Value xor_arg1 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value xor_arg2 = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					long xor_value1 = ((IntegerValue) xor_arg1).getValue();
					long xor_value2 = ((IntegerValue) xor_arg2).getValue();
					return new IntegerValue(xor_value1 ^ xor_value2);
				// Index into a string, e.g. "abc"[1] gives 'b'; an out-of-range index throws and
				// yields the null character value.
				case 28:
					Value array_value = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					Value index_value = m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					int index_position = (int) ((IntegerValue) index_value).getValue();
					if (array_value.getType() != 33 && array_value.getType() == 6) {
						String string = ((StringValue) array_value).getValue();
						return new CharacterValue(string.charAt(index_position));
					}
					// anything else is treated like a member selection
				case 29:
					// Selection evaluates the right side in a new context: an instance value (16)
					// becomes the instance with no class, and a model item reference (127) to a
					// class, link class or part class becomes the class with no instance. Other
					// left values give the null value.
					Value value0 = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					if (value0.getType() == 16) {
						Instance instance0 = ((RelationValue) value0).getInstance();
						return m_sub_expressions.get(1).evaluate(stack_limit, container, instance0, null);
					} else if (value0.getType() == 127) {
						ModelItem model_item = ((ModelItemReference) value0).getModelItem();
						int model_item_type = model_item.getItemType();
						if (model_item_type == 66 || model_item_type == 70 || model_item_type == 71) {
							Class clazz = (Class) model_item;
							return m_sub_expressions.get(1).evaluate(stack_limit, container, null, clazz);
						}
					}
					break;
				// Only the chosen branch is evaluated.
				case 31:
					boolean cond = ((BooleanValue) m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class)).getValue();
					if (cond) {
						return m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					}
					return m_sub_expressions.get(2).evaluate(stack_limit, container, instance, instance_class);
				// Returns operand 0 unless it is null or a null value, then operand 1.
				case 32:
					Value value = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					if (value == null || value.isNull()) {
						return m_sub_expressions.get(1).evaluate(stack_limit, container, instance, instance_class);
					}
					return value;
				// Meta properties read from the instance, falling back to the container's
				// evaluation context; with a class context, _name, _qname and _alias describe the
				// class, otherwise the instance. Other names read the attribute value from the
				// instance.
				case 34:
				case 35:
					if (instance == null) {
						instance = container.getEvaluationContext();
					}
					String property = getIdentifier();
					if (property.startsWith("_") && !property.startsWith("__")) {
						if (property.equals("_self")) {
							return new RelationValue(instance);
						} else if (property.equals("_uid")) {
							// Without an instance the id properties give the integer null value.
							if (instance == null) {
								return new IntegerValue();
							} else {
								return new IntegerValue(instance.getUID());
							}
						} else if (property.equals("_id")) {
							if (instance == null) {
								return new IntegerValue();
							} else {
								return new IntegerValue(instance.getID());
							}
						} else if (property.equals("_name")) {
							if (instance_class == null) {
								return new StringValue(instance.getCommonName());
							} else {
								return new StringValue(instance_class.getLocalName());
							}
						} else if (property.equals("_qname")) {
							if (instance_class == null) {
								return new StringValue(instance.getFullTechnicalName());
							} else {
								return new StringValue(instance_class.getFullName());
							}
						} else if (property.equals("_alias")) {
							if (instance_class == null) {
								return new StringValue(instance.getCommonName());
							} else {
								return new StringValue(instance_class.getDisplayedName());
							}
						} else if (property.equals("_owner")) {
							return new RelationValue(instance.getOwner());
						} else if (property.equals("_class")) {
							return new ModelItemReference(instance.getSchemaClass().getModelClass());
						} else {
							return m_value;
						}
					} else {
						Instance eval_instance = instance;
						if (eval_instance == null) {
							eval_instance = container.getEvaluationContext();
						}
						return eval_instance.getValue(property);
					}
				// Literal values are returned as stored, which for a validated null literal is its
				// typed null value.
				case 36:
					return m_value;
				case 37:
					return m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
				case 38:
					Value sign = m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
					if (sign.getType() == 4) {
						return new FloatValue(-((FloatValue) sign).getValue());
					} else if (sign.getType() == 5) {
						return new IntegerValue(-((IntegerValue) sign).getValue());
					}
					// other types are passed through unchanged
				case 39:
					return m_sub_expressions.get(0).evaluate(stack_limit, container, instance, instance_class);
				default:
					break;
			}
		} catch (java.lang.Throwable t) {
		}

		return createNullValue(m_data_type);
	}

	/**
	 * Builds an empty value of the given type with each class's no-argument constructor; types
	 * other than 1 to 6 and 16 give Java null.
	 */
	private Value createNullValue(int data_type) {
		switch (data_type) {
			case 1:
				return new BooleanValue();
			case 2:
				return new CharacterValue();
			case 3:
				return new de.prineza.yas.db.osp.EnumerationValue();
			case 4:
				return new FloatValue();
			case 5:
				return new IntegerValue();
			case 6:
				return new StringValue();
			case 16:
				return new RelationValue();
			default:
				return null;
		}
	}

	/**
	 * Rebuilds source text from the tree, e.g. cast<T>(x), f(a,b), a.b or c?x:y, with no spaces
	 * added.
	 */
	public String getValueExpressionLiteral() {
		StringBuilder strbuild = new StringBuilder();
		buildValueExpressionLiteral(strbuild);
		return strbuild.toString();
	}

	/**
	 * Joins operands with m_op_symbol, e.g. operands 1 and 2 with + give "1+2"; no brackets are
	 * added, so grouping shows only through bracket nodes (39).
	 */
	private void buildInfixOperatorExpressionLiteral(StringBuilder builder) {
		if (m_sub_expressions == null) {
			return;
		}
		for (int pos = 0; pos < m_sub_expressions.size(); pos++) {
			if (pos > 0) {
				builder.append(m_op_symbol);
			}
			m_sub_expressions.get(pos).buildValueExpressionLiteral(builder);
		}
	}

	/**
	 * Writes the symbol before the single operand; any other operand count is an internal error.
	 */
	private void buildUnaryPrefixOperatorExpressionLiteral(StringBuilder builder) {
		if (m_sub_expressions == null) {
			return;
		}
		if (m_sub_expressions.size() != 1) { throw new RuntimeException("INTERNAL ERROR: unexpected number of operator arguments"); }
		builder.append(m_op_symbol);
		m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
	}

	/**
	 * Undefined and unknown codes throw. Strings are written between double quotes without
	 * escaping, characters between single quotes.
	 */
	void buildValueExpressionLiteral(StringBuilder builder) {
		switch (m_op_type) {
		case 0:
			throw new RuntimeException("Undefined operator");
		case 1:
			builder.append("cast<");
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append(">(");
			m_sub_expressions.get(1).buildValueExpressionLiteral(builder);
			builder.append(")");
			break;
		case 3:
			builder.append(getIdentifier());
			builder.append("(");
			for (int i = 0; i < m_sub_expressions.size(); i++) {
				if (i > 0) { builder.append(","); }
				m_sub_expressions.get(i).buildValueExpressionLiteral(builder);
			}
			builder.append(")");
			break;
		case 33:
		case 34:
		case 35:
			builder.append(getIdentifier());
			break;

		case 36:
			if (m_value == null) {
				builder.append("null");
			} else {
				switch (m_value.getType()) {
				case 1:
					builder.append("" + ((BooleanValue) m_value).getValue());
					break;
				case 2:
					builder.append("'" + ((CharacterValue) m_value).getValue() + "'");
					break;
				case 3:
					builder.append(((de.prineza.yas.db.osp.EnumerationValue) m_value).getLiteral());
					break;
				case 4:
					builder.append("" + ((FloatValue) m_value).getValue());
					break;
				case 5:
					builder.append("" + ((IntegerValue) m_value).getValue());
					break;
				case 6:
					builder.append('"');
					builder.append(((StringValue) m_value).getValue());
					builder.append('"');
					break;
				default:
					throw new RuntimeException("Unexpected value type (m_value.getType() => " + m_value.getType() + ")");
				}
			}
			break;

		case 39:
			builder.append("(");
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append(")");
			break;

		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 23:
		case 24:
		case 25:
		case 27:
		case 41:
			buildInfixOperatorExpressionLiteral(builder);
			break;
		case 22:
		case 26:
		case 37:
		case 38:
		case 40:
			buildUnaryPrefixOperatorExpressionLiteral(builder);
			break;
		case 28:
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append("[");
			m_sub_expressions.get(1).buildValueExpressionLiteral(builder);
			builder.append("]");
			break;
		case 29:
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append(".");
			m_sub_expressions.get(1).buildValueExpressionLiteral(builder);
			break;
		case 30:
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append("\\");
			m_sub_expressions.get(1).buildValueExpressionLiteral(builder);
			break;
		case 31:
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append("?");
			m_sub_expressions.get(1).buildValueExpressionLiteral(builder);
			builder.append(":");
			m_sub_expressions.get(2).buildValueExpressionLiteral(builder);
			break;
		case 32:
			m_sub_expressions.get(0).buildValueExpressionLiteral(builder);
			builder.append("?:");
			m_sub_expressions.get(1).buildValueExpressionLiteral(builder);
			break;
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 50:
			buildInfixOperatorExpressionLiteral(builder);
			break;
		default:
			throw new RuntimeException("Unexpected operator (op_type=" + m_op_type + ")");
		}
	}

	/**
	 * Debug helper joining operand debug strings with a fixed separator.
	 */
	private void subExpressionstoString(StringBuilder builder, String separator) {
		if (m_sub_expressions == null) {
			return;
		}
		for (int pos = 0; pos < m_sub_expressions.size(); pos++) {
			if (pos > 0) {
				builder.append(separator);
			}
			m_sub_expressions.get(pos).toString(builder);
		}
	}

	/**
	 * Debug form that wraps each operator in braces so the tree shape is visible, e.g. 1 + 2 * 3
	 * prints as {1+{2*3}}; unlike the literal builder it uses fixed separators and prints unknown
	 * codes as OP_ plus the number instead of throwing.
	 */
	private void toString(StringBuilder builder) {
		switch (m_op_type) {
		case 0:
			builder.append("OP_NULL");
			break;
		case 1:
			builder.append("cast<");
			m_sub_expressions.get(0).toString(builder);
			builder.append(">(");
			m_sub_expressions.get(1).toString(builder);
			builder.append(")");
			break;
		case 3:
			builder.append(getIdentifier());
			builder.append("(");
			for (int i = 0; i < m_sub_expressions.size(); i++) {
				if (i > 0) { builder.append(","); }
				m_sub_expressions.get(i).toString(builder);
			}
			builder.append(")");
			break;
		case 33:
		case 34:
		case 35:
			builder.append(getIdentifier());
			break;

		case 36:
			if (m_value == null) {
				builder.append("null");
			} else {
				switch (m_value.getType()) {
				case 1:
					builder.append("" + ((BooleanValue) m_value).getValue());
					break;
				case 2:
					builder.append("'" + ((CharacterValue) m_value).getValue() + "'");
					break;
				case 3:
					builder.append(((de.prineza.yas.db.osp.EnumerationValue) m_value).getLiteral());
					break;
				case 4:
					builder.append("" + ((FloatValue) m_value).getValue());
					break;
				case 5:
					builder.append("" + ((IntegerValue) m_value).getValue());
					break;
				case 6:
					builder.append('"');
					builder.append(((StringValue) m_value).getValue());
					builder.append('"');
					break;
				default:
					builder.append("UNEXPECTED_VALUE_TYPE");
				}
			}
			break;

		case 39:
			builder.append("(");
			m_sub_expressions.get(0).toString(builder);
			builder.append(")");
			break;

		case 8:
			builder.append("{");
			subExpressionstoString(builder, "*");
			builder.append("}");
			break;
		case 10:
			builder.append("{");
			subExpressionstoString(builder, "%");
			builder.append("}");
			break;
		case 9:
			builder.append("{");
			subExpressionstoString(builder, "/");
			builder.append("}");
			break;
		case 11:
			builder.append("{");
			subExpressionstoString(builder, "+");
			builder.append("}");
			break;
		case 6:
			builder.append("{");
			subExpressionstoString(builder, "+");
			builder.append("}");
			break;
		case 7:
			builder.append("{");
			subExpressionstoString(builder, "-");
			builder.append("}");
			break;
		case 12:
			builder.append("{");
			subExpressionstoString(builder, "<");
			builder.append("}");
			break;
		case 13:
			builder.append("{");
			subExpressionstoString(builder, "<=");
			builder.append("}");
			break;
		case 14:
			builder.append("{");
			subExpressionstoString(builder, "==");
			builder.append("}");
			break;
		case 15:
			builder.append("{");
			subExpressionstoString(builder, "!=");
			builder.append("}");
			break;
		case 16:
			builder.append("{");
			subExpressionstoString(builder, ">=");
			builder.append("}");
			break;
		case 17:
			builder.append("{");
			subExpressionstoString(builder, ">");
			builder.append("}");
			break;
		case 18:
			builder.append("{");
			subExpressionstoString(builder, "<<");
			builder.append("}");
			break;
		case 19:
			builder.append("{");
			subExpressionstoString(builder, ">>");
			builder.append("}");
			break;
		case 27:
			builder.append("{");
			subExpressionstoString(builder, "^");
			builder.append("}");
			break;
		case 23:
			builder.append("{");
			subExpressionstoString(builder, "^");
			builder.append("}");
			break;
		case 41:
			builder.append("{");
			subExpressionstoString(builder, "::");
			builder.append("}");
			break;
		case 20:
			builder.append("{");
			subExpressionstoString(builder, "&&");
			builder.append("}");
			break;
		case 21:
			builder.append("{");
			subExpressionstoString(builder, "||");
			builder.append("}");
			break;
		case 24:
			builder.append("{");
			subExpressionstoString(builder, "&");
			builder.append("}");
			break;
		case 25:
			builder.append("{");
			subExpressionstoString(builder, "|");
			builder.append("}");
			break;

		case 22:
			builder.append("{");
			builder.append("!");
			m_sub_expressions.get(0).toString(builder);
			builder.append("}");
			break;
		case 26:
			builder.append("{");
			builder.append("~");
			m_sub_expressions.get(0).toString(builder);
			builder.append("}");
			break;
		case 37:
			builder.append("{");
			builder.append("+");
			m_sub_expressions.get(0).toString(builder);
			builder.append("}");
			break;
		case 38:
			builder.append("{");
			builder.append("-");
			m_sub_expressions.get(0).toString(builder);
			builder.append("}");
			break;
		case 40:
			builder.append("::");
			m_sub_expressions.get(0).toString(builder);
			break;

		case 28:
			builder.append("{");
			m_sub_expressions.get(0).toString(builder);
			builder.append("[");
			m_sub_expressions.get(1).toString(builder);
			builder.append("]");
			builder.append("}");
			break;
		case 29:
			builder.append("{");
			m_sub_expressions.get(0).toString(builder);
			builder.append(".");
			m_sub_expressions.get(1).toString(builder);
			builder.append("}");
			break;
		case 30:
			builder.append("{");
			m_sub_expressions.get(0).toString(builder);
			builder.append("\\");
			m_sub_expressions.get(1).toString(builder);
			builder.append("}");
			break;
		case 31:
			builder.append("{");
			m_sub_expressions.get(0).toString(builder);
			builder.append("?");
			m_sub_expressions.get(1).toString(builder);
			builder.append(":");
			m_sub_expressions.get(2).toString(builder);
			builder.append("}");
			break;
		case 32:
			builder.append("{");
			m_sub_expressions.get(0).toString(builder);
			builder.append("?:");
			m_sub_expressions.get(1).toString(builder);
			builder.append("}");
			break;

		case 42:
			builder.append("{");
			subExpressionstoString(builder, "+");
			builder.append("}");
			break;
		case 43:
			builder.append("{");
			subExpressionstoString(builder, "-");
			builder.append("}");
			break;
		case 44:
			builder.append("{");
			subExpressionstoString(builder, "^");
			builder.append("}");
			break;
		case 45:
			builder.append("{");
			subExpressionstoString(builder, "?");
			builder.append("}");
			break;
		case 46:
			builder.append("{");
			subExpressionstoString(builder, ":");
			builder.append("}");
			break;
		case 47:
			builder.append("{");
			subExpressionstoString(builder, ",");
			builder.append("}");
			break;
		case 50:
			builder.append("{");
			subExpressionstoString(builder, ":");
			builder.append("}");
			break;

		default:
			builder.append("OP_");
			builder.append(m_op_type);
			break;
		}
	}

	@Override
	public String toString() {
		StringBuilder strbuild = new StringBuilder();
		toString(strbuild);
		return strbuild.toString();
	}

	/**
	 * Prints this node's fields to standard output; parent, member and type object are shown only
	 * as presence markers, not expanded.
	 */
	public void dump() {
		System.out.println("    m_op_type = " + m_op_type);
		if (m_op_symbol != null) {
			System.out.println("    m_op_symbol = '" + m_op_symbol + "'");
		} else {
			System.out.println("    m_op_symbol = null");
		}
		System.out.println("    m_lineno = " + m_lineno);
		System.out.println("    m_columnno = " + m_columnno);
		System.out.println("    m_complete = " + m_complete);
		if (m_parent != null) {
			System.out.println("    m_parent = ...");
		} else {
			System.out.println("    m_parent = null");
		}
		if (m_sub_expressions != null) {
			System.out.println("    m_sub_expressions = " + m_sub_expressions.size());
		} else {
			System.out.println("    m_sub_expressions = null");
		}
		if (m_value != null) {
			System.out.println("    m_value = " + m_value);
		} else {
			System.out.println("    m_value = null");
		}
		if (m_data_member != null) {
			System.out.println("    m_data_member = ...");
		} else {
			System.out.println("    m_data_member = null");
		}
		if (m_data_type_object != null) {
			System.out.println("    m_data_type_object = ...");
		} else {
			System.out.println("    m_data_type_object = null");
		}
	}

}
