/*
 * Holds the Reader a pattern is read from; nextToken returns -1, the TT_EOF code, on every call.
 */
package de.prineza.yas.db.osp.testdatagen;

import java.io.Reader;

class RegularExpressionTokenizer
implements RegularExpressionTokenizerConstants
{	
	private Reader m_reader;
	
	
	
	RegularExpressionTokenizer(Reader reader) {
		m_reader = reader;
	}
    
	int nextToken() {
		return -1;
	}
}
