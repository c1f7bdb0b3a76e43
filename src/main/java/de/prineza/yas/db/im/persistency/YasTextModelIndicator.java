/*
 * Decides whether a file holds a YAS text model. It opens the file as UTF-8, tokenizes it with an
 * INFORMATION_MODEL token set, and skips leading comments and line ends. It marks the document
 * descriptor as recognized when the first remaining token is the word model.
 * parseOptionalLeadingDocumentation runs inside test and shares the tokenizer through instance
 * fields. The reader is opened and closed within each call.
 */
package de.prineza.yas.db.im.persistency;

import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.util.tokenizer.ParsingException;
import de.prineza.yas.util.tokenizer.TokenSet;
import de.prineza.yas.util.tokenizer.Tokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

public class YasTextModelIndicator extends AbstractModule implements
	ModelFormatIndicator {

    private static final String MODULE_ID = "YAS model file indicator";
    private static final String MODULE_NAME = "YAS_MODEL_FILE_INDICATOR";
    private static final String MODULE_PRODUCT_ID = "YAS model file indicator";
    private static final String MODULE_PRODUCT_NAME = "YAS_MODEL_FILE_INDICATOR";
    private static final String BUILD_DATE = "2011-09-01";
    private static final String VERSION = "0.0.0.0";
    private static final String AUTHOR = "Alex Example";
    private static final String COMPANY = "";
    private static final String COPYRIGHT = "2011 Alex Example";

    private Reader m_reader = null;
    private Tokenizer m_tokenizer = null;
    private TokenSet m_current_token_set = null;

    public YasTextModelIndicator() {
	super(MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME,
		BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT);
    }

    @Override
    public YasTextModelFileType getFileType() {
	return YasTextModelFileType.getInstance();
    }

    /**
     * Errors, including a missing file, are printed to standard output rather than thrown, and the
     * result is the descriptor's recognized state afterwards.
     */
    @Override
    public boolean test(DocumentDescriptor p_doc_desc) {

	Writer l_logfile_writer = null;

	try {
	    File f_input = p_doc_desc.getFile();

	    m_reader = new InputStreamReader(new FileInputStream(f_input),
		    "UTF-8");
	    m_tokenizer = new Tokenizer(m_reader);

	    // define a token set with the name "INFORMATION_MODEL"
	    TokenSet token_set_information_model = m_tokenizer
		    .createTokenSet("INFORMATION_MODEL");

	    m_tokenizer.eolIsSignificant(true);

	    m_tokenizer.defineOperatorSymbol(token_set_information_model,
		    "/*", (byte) 14, (byte) 2);
	    m_tokenizer.defineOperatorSymbol(token_set_information_model,
		    "//", (byte) 13, (byte) 1);
	    m_tokenizer.defineOperatorSymbol(token_set_information_model,
		    "::", (byte) 7);

	    m_current_token_set = m_tokenizer
		    .applyTokenSet("INFORMATION_MODEL");

	    if (l_logfile_writer != null) {
		m_tokenizer.enableDebugLogging(l_logfile_writer, false);
	    }

	    parseOptionalLeadingDocumentation();

	    // get first token; a model file starts with the word "model"
	    m_tokenizer.nextToken();

	    // Only a first token of type -5 spelled model marks the document as recognized.
	    if (m_tokenizer.ttype == -5
		    && m_tokenizer.sval.equals("model")) {
		p_doc_desc.setRecognized(true);
	    }
	} catch (IOException exc) {
	    System.out
		    .println("ERROR: YasTextModelIndicator::test() / Exception: "
			    + exc.getMessage());
	} catch (ParsingException exc) {
	    System.out
		    .println("ERROR: YasTextModelIndicator::test() / Exception: "
			    + exc.getMessage());
	} finally {
	    if (l_logfile_writer != null) {
		try {
		    l_logfile_writer.close();
		} catch (IOException exc) {
		}
	    }
	    // Closing and clearing the reader here releases the file on every path, whether or not an
	    // error occurred.
	    if (m_reader != null) {
		try {
		    m_reader.close();
		} catch (IOException exc) {
		}
		m_reader = null;
	    }
	}
	return p_doc_desc.isRecognized();
    }

    /**
     * Turns comment reporting on and consumes tokens of types -3, -2 and -4. At the first other
     * token it pushes that token back and restores the ignoring of comments and line ends, so the
     * next nextToken call in test receives it.
     */
    private void parseOptionalLeadingDocumentation() throws IOException,
	    ParsingException {

	m_tokenizer.ignoreComment(false);
	while (true) {
	    m_tokenizer.nextToken();
	    if (m_tokenizer.ttype == -3) {
		// line comment: swallow the following end of line
		m_tokenizer.ignoreEol(false);
		// If no line end follows the line comment, the token just read is pushed back so the loop
		// sees it next.
		if (m_tokenizer.nextToken() != -2) {
		    m_tokenizer.pushBack();
		}
	    } else if (m_tokenizer.ttype == -2) {
		// skip
	    } else if (m_tokenizer.ttype != -4) {
		// something diffferent
		m_tokenizer.pushBack();
		m_tokenizer.ignoreEol(true);
		m_tokenizer.ignoreComment(true);
		return;
	    }
	}
    }
}
