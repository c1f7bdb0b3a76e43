/*
 * Collects validation entries in arrival order, each tying a model item to an error code (0 for
 * success) and an optional message, and prints them as text. Code-0 entries can be dropped on
 * arrival through ignoreNonErrors. write prints a header line for each run of consecutive entries
 * on the same item, then an indented line for each error.
 */
package de.prineza.yas.db.im;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class SimpleValidationReport implements ValidationReport,
											   ValidationErrorConstants {

private static class 
ValidationReportEntry
{
	private ModelItem m_model_item;
	private int       m_error_code;
	private String    m_error_message;
	
	public
	ValidationReportEntry(
		ModelItem model_item,
		int       error_code,
		String    error_message)
	{
		m_model_item    = model_item;
		m_error_code    = error_code;
		m_error_message = error_message;
	}
	
	public ModelItem
	getModelItem()
	{
		return m_model_item;
	}
	
	public void
	writeItemInfo(PrintWriter writer)
		throws IOException
	{
		// Code 0 prints as an ok header and any other code as error, followed by the item's full
		// id.
		if      (m_error_code == 0)
				 writer.print("ok    : ");
		else     writer.print("error : ");
		writer.println(m_model_item.getFullItemID());
	}
	
	public void
	writeErrorInfo(PrintWriter writer)
		throws IOException
	{
		// Success entries add no detail line.
		if (m_error_code == 0)
			return;
		
		writer.print("          ");
		writer.print(m_error_code);
		writer.print(" - ");
		if (m_error_message != null)
			writer.print(m_error_message);
		writer.println();
	}
}

private boolean                            m_ignore_non_errors = false;
private Vector<ValidationReportEntry> m_entries;

public 
SimpleValidationReport()
{
	m_entries = new Vector<>();
	reset();
}

public void
reset()
{
	m_entries.clear();
}

public void
ignoreNonErrors(boolean ignore)
{
	m_ignore_non_errors = ignore;
}

// ValidationReport implementation --------------------------------

@Override
public void
addEntry(ModelItem item, int error_code, String error_message)
{
	// With ignoring on, success entries are dropped as they arrive; entries added earlier stay in
	// the list.
	if      (error_code == 0 &&
			 m_ignore_non_errors)
			 return;
	m_entries.add(new ValidationReportEntry(item, error_code, error_message));
}

@Override
public void
addEntry(ValidationError ve)
{
	addEntry(
		ve.getModelItem(),
		ve.getErrorCode(),
		ve.getErrorMessage());
}

@Override
public int
getEntryCount()
{
	return m_entries.size();
}

// Additional public methods --------------------------------------

public void
write(PrintWriter writer)
	throws IOException
{
	ModelItem last_item = null;
	
	for (int ei = 0; ei < m_entries.size(); ++ei) {
		ValidationReportEntry entry = m_entries.get(ei);
		
		final ModelItem item = entry.getModelItem();
		
		// Headers group consecutive entries by item identity only, so entries for A, B, A print
		// three headers.
		if (item != last_item) {
			entry.writeItemInfo(writer);
			last_item = item;
		}
		entry.writeErrorInfo(writer);
	}
}

public void
writeToFile(String filename)
	throws IOException
{
	// FileWriter replaces any existing file and writes with the platform default charset.
	PrintWriter writer =
		new PrintWriter(
			new BufferedWriter(
				new FileWriter(filename)));
	
	write(writer);
	writer.close();
}

}
