/*
 * Reads a pattern through a RegularExpressionTokenizer: the public constructor wraps the pattern
 * in a StringReader and passes the tokenizer, with one StringBuilder, to parse, which pulls tokens
 * until TT_EOF. Nodes made by the private constructor share that tokenizer and builder and keep a
 * parent link, which isRoot tests and getRoot climbs one level per call.
 */
package de.prineza.yas.db.osp.testdatagen;

import java.io.StringReader;
import java.util.Vector;

public class RegularExpression
implements RegularExpressionTokenizerConstants
{
	private static final int TYPE_ALTERNATIVE = 1;
	private static final int TYPE_LITERAL = 2;
	private static final int TYPE_CHARACTER_CLASS = 3;
	private static final int TYPE_BACK_REFERENCE = 4;
	private static final int TYPE_BOUNDARY_MATCH = 5;
	private static final int TYPE_GROUP = 6;
	private static final int TYPE_CAPTURE_GROUP = 7;
	private static final int TYPE_REPETITION = 8;
	
	private static final int CHARACTER_CLASS_OP_NONE = 0;
	private static final int CHARACTER_CLASS_OP_NEGATION = 1;
	private static final int CHARACTER_CLASS_OP_UNION = 2;
	private static final int CHARACTER_CLASS_OP_INTERSECTION = 3;
	
	
	private String format;
	private RegularExpression m_parent;
	private Vector<RegularExpression> m_children;
	
	
	public RegularExpression() {
		
	}
	public RegularExpression(String pattern) {
		StringBuilder builder;
		RegularExpressionTokenizer tokenizer;
		
		builder = new StringBuilder();
		tokenizer = new RegularExpressionTokenizer(new StringReader(pattern));
		
		parse(tokenizer,builder);
	
	}
	private RegularExpression(RegularExpression parent, RegularExpressionTokenizer tokenizer, StringBuilder builder) {
		// The parent is set before parse runs, so isRoot and getRoot already answer correctly
		// while parsing.
		m_parent = parent;
		parse(tokenizer,builder);
	}
	protected void parse(RegularExpressionTokenizer tokenizer, StringBuilder builder) {
		while (tokenizer.nextToken() != TT_EOF) {
			
		}
	}
	protected boolean isRoot() {
		return m_parent == null;
	}
	protected RegularExpression getRoot() {
		return (m_parent != null)? m_parent.getRoot() : this;
	}
	
}
