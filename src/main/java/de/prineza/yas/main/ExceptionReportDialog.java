/*
 * Shows a modal report of a Throwable: its message, its full stack trace and, when saved, the
 * product data, exception number and triggering UI event. The constructors differ only in the kind
 * of owner window; each one then calls init, which reads the shared program settings, builds the
 * components and fills them. The dialog listens to its own moves and resizes and writes position
 * and size back into those same settings, and init reads them again for the next report. Save
 * writes a text file in the working directory, and Close or the window close button only hides the
 * dialog.
 */
package de.prineza.yas.main;

import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ProductInformation;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;

/**
 * <p><strong>ExceptionReportDialog</strong></p>
 * <p>The ExceptionReportDialog shows an exception that occurred within the
 * application.</p>
 *
 */

public class ExceptionReportDialog extends JDialog
                                   implements ActionListener,
                                              ComponentListener {

	private MainServiceProvider m_main_services;
	private Properties          m_program_settings;

	private JLabel      m_headline1_label;  //  @jve:decl-index=0:visual-constraint="-56,85"
	private JLabel      m_headline2_label;  //  @jve:decl-index=0:visual-constraint="-70,122"
	private JLabel      m_headline3_label;  //  @jve:decl-index=0:visual-constraint="-87,159"
	private JLabel      m_headline4_label;  //  @jve:decl-index=0:visual-constraint="-76,193"
	private JLabel      m_headline5_label;  //  @jve:decl-index=0:visual-constraint="-70,233"

	private JLabel      m_component_name_label;
	private JLabel      m_error_message_label;
	private JTextField  m_component_name;
	private JTextField  m_error_message;

	private JScrollPane m_textarea_scrollpane;
	private JTextArea   m_textarea;
	private JTextField  m_status_message;

	private JButton  m_save_report_button;
	private JButton  m_close_dialog_button;

	private Throwable  m_ex;  // Exception
	private EventObject m_event;
	/**
	 * Copied from the main object's counter once, in init, so the saved report shows the number
	 * that was current when the dialog was built.
	 */
	private int m_exception_no;



	/**
	 * Constructor of modal dialog.
	 * 
	 * @param dialog The parent dialog to use for modality and placement.
	 * @param ex  The exception.
	 * @param event If the exception was caused by a UI event, this should
	 *            be the UI event that caused the exception.
	 */
	public ExceptionReportDialog(MainServiceProvider main_services,
			Throwable ex, EventObject event, JDialog dialog) {
		// The boolean true makes the dialog modal, so showing it blocks input to its owner until
		// it is hidden.
		super(dialog, "Exception report", true);
		init(main_services, ex, event);
	}



	/**
	 * Constructor of modal dialog.
	 * 
	 * @param frame The parent frame to use for modality and placement.
	 * @param ex  The exception.
	 * @param event If the exception was caused by a UI event, this should
	 *            be the UI event that caused the exception.
	 */
	public ExceptionReportDialog(MainServiceProvider main_services,
			Throwable ex, EventObject event, JFrame frame) {
		super(frame, "Exception report", true);
		init(main_services, ex, event);
	}



	/**
	 * Constructor of modal dialog.
	 * 
	 * @param window The parent window to use for modality and placement.
	 * @param ex  The exception.
	 * @param event If the exception was caused by a UI event, this should
	 *            be the UI event that caused the exception.
	 */
	public ExceptionReportDialog(MainServiceProvider main_services,
			Throwable ex, EventObject event, JWindow window) {
		// A window owner takes a modality type instead of a boolean; APPLICATION_MODAL blocks
		// every other window of the application while the report is shown.
		super(window, "Exception report",
				Dialog.ModalityType.APPLICATION_MODAL);
		init(main_services, ex, event);
	}



	/**
	 * Initialization after parent component was determined.
	 * 
	 * @param main_services The main service provider.
	 * @param ex  The exception.
	 * @param event If the exception was caused by a UI event, this should
	 *            be the UI event that caused the exception.
	 */
	private void init(MainServiceProvider main_services,
			Throwable ex, EventObject event) {
		// Clicking the title bar close button goes through closeDialog as well, so both ways of
		// closing only hide the dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog();
			}
		});
		m_main_services    = main_services;
		// The settings object must not be null, because init reads the geometry from it and the
		// move and resize handlers write into it.
		m_program_settings = m_main_services.getProgramSettings();
		m_ex               = ex;
		m_event            = event;
		m_exception_no     = m_main_services.getMain().getExceptionCounter();

		// Registered before the size and location are set below, so from here on every move or
		// resize of the dialog is stored in the program settings.
		addComponentListener(this);
		initDialog();

		int win_top     = 10;
		int win_left    = 10;
		int win_width   = 400;
		int win_height  = 300;
		// All four values are parsed in one try block, so the first missing or non-numeric one
		// ends the block. Example: Top and Left stored as 50 and 80 but Width missing gives
		// location (80, 50) and size 400 x 300.
		try {
			win_top    = Integer.parseInt(
					m_program_settings.getProperty("ExceptionReportWindowTop"));
			win_left   = Integer.parseInt(
					m_program_settings.getProperty("ExceptionReportWindowLeft"));
			win_width  = Integer.parseInt(
					m_program_settings.getProperty("ExceptionReportWindowWidth"));
			win_height = Integer.parseInt(
					m_program_settings.getProperty("ExceptionReportWindowHeight"));
		} catch (Exception excp) {
		}
		// Turns off placement by the window system so that the stored or default location below is
		// used.
		setLocationByPlatform(false);
		setLocation(new Point(win_left,win_top));
		setSize(win_width,win_height);

		// Prints the trace into a string so the text area shows the same lines that saveReport
		// later writes to the file.
		StringWriter stringwriter = new StringWriter();
		m_ex.printStackTrace(new PrintWriter(stringwriter));
		m_textarea.setText(stringwriter.toString());

		// The component field is always left empty here, and the saved report also writes an empty
		// component value.
		m_component_name.setText("");
		m_error_message.setText(m_ex.getMessage());
	}



	/**
	 * Initialize GUI
	 */
	private void initDialog() {
		// The headline panel sits in North, the trace in Center and the buttons in South;
		// BorderLayout gives any extra space on resize to the Center trace area.
		setLayout(new BorderLayout());

		// Upper headline
		JPanel headline = new JPanel();
		GridBagLayout headline_layout = new GridBagLayout();
		GridBagConstraints headline_gc = new GridBagConstraints();
		headline.setLayout(headline_layout);
		add("North",headline);

		m_headline1_label = new JLabel("An unhandled exception has occurred!");
		headline_gc.gridx      = 0;
		headline_gc.gridy      = 0;
		// The headline lines span both grid columns so that they sit above the label and field
		// pairs that follow.
		headline_gc.gridwidth  = 2;
		headline_gc.gridheight = 1;
		headline_gc.weightx    = 1;
		headline_gc.weighty    = 0;
		headline_gc.anchor     = headline_gc.NORTHWEST;
		headline_gc.fill       = headline_gc.NONE;
		headline_layout.setConstraints(m_headline1_label,headline_gc);
		headline.add(m_headline1_label);

		m_headline2_label = new JLabel(" ");
		// Each headline line reuses the same constraints object with the next row index;
		// setConstraints stores a copy, so changing the object later does not move rows already
		// added.
		headline_gc.gridy++;
		headline_layout.setConstraints(m_headline2_label,headline_gc);
		headline.add(m_headline2_label);

		m_headline3_label = new JLabel(
				"You are welcome to save this exception report to a file");
		headline_gc.gridy++;
		headline_layout.setConstraints(m_headline3_label,headline_gc);
		headline.add(m_headline3_label);

		m_headline4_label = new JLabel(
				"and submit it to the customer support of this product.");
		headline_gc.gridy++;
		headline_layout.setConstraints(m_headline4_label,headline_gc);
		headline.add(m_headline4_label);
		m_headline5_label = new JLabel(" ");
		headline_gc.gridy++;
		headline_layout.setConstraints(m_headline5_label,headline_gc);
		headline.add(m_headline5_label);

		// Component name
		m_component_name_label = new JLabel("Component: ");
		headline_gc.gridx      = 0;
		headline_gc.gridy++;
		// Back to one column per cell: label in column 0 and read-only text field in column 1 of
		// the same row.
		headline_gc.gridwidth  = 1;
		headline_gc.weightx    = 0;
		headline_gc.anchor     = headline_gc.NORTHWEST;
		headline_gc.fill       = headline_gc.NONE;
		headline_layout.setConstraints(m_component_name_label,headline_gc);
		headline.add(m_component_name_label);
		m_component_name   = new JTextField();
		Dimension textfield_size1 = m_component_name.getPreferredSize();
		// Makes the field one pixel taller than its default preferred height while keeping its
		// width.
		m_component_name.setPreferredSize(new Dimension(
				textfield_size1.width,textfield_size1.height+1));
		m_component_name.setEditable(false);
		headline_gc.gridx      = 1;
		headline_gc.anchor     = headline_gc.NORTHWEST;
		headline_gc.fill       = headline_gc.HORIZONTAL;
		headline_layout.setConstraints(m_component_name,headline_gc);
		headline.add(m_component_name);

		// Error message
		m_error_message_label = new JLabel("Error message: ");
		headline_gc.gridx      = 0;
		// The row index keeps counting from the component row, so the error message goes on the
		// next row.
		headline_gc.gridy++;
		headline_gc.anchor     = headline_gc.NORTHWEST;
		headline_gc.fill       = headline_gc.NONE;
		headline_layout.setConstraints(m_error_message_label,headline_gc);
		headline.add(m_error_message_label);
		m_error_message   = new JTextField();
		Dimension textfield_size2 = m_error_message.getPreferredSize();
		m_error_message.setPreferredSize(new Dimension(
				textfield_size2.width,textfield_size2.height+1));
		m_error_message.setEditable(false);
		headline_gc.gridx      = 1;
		headline_gc.anchor     = headline_gc.NORTHWEST;
		headline_gc.fill       = headline_gc.HORIZONTAL;
		headline_layout.setConstraints(m_error_message,headline_gc);
		headline.add(m_error_message);

		// Call-stack trace
		m_textarea = new JTextArea();
		m_textarea.setEditable(false);
		m_textarea_scrollpane = new JScrollPane(m_textarea);
		m_textarea_scrollpane.setBorder(
				BorderFactory.createTitledBorder("Call-stack trace"));
		add("Center",m_textarea_scrollpane);

		// Lower panel
		JPanel lower_panel = new JPanel();
		GridBagLayout lower_panel_layout = new GridBagLayout();
		GridBagConstraints lower_panel_gc = new GridBagConstraints();
		lower_panel.setLayout(lower_panel_layout);
		add("South",lower_panel);

		m_status_message = new JTextField();
		Dimension textfield_size3 = m_status_message.getPreferredSize();
		m_status_message.setPreferredSize(new Dimension(
				textfield_size3.width,textfield_size3.height+1));
		m_status_message.setEditable(false);
		lower_panel_gc.gridx       = 0;
		lower_panel_gc.gridy       = 0;
		lower_panel_gc.gridwidth   = 1;
		lower_panel_gc.gridheight  = 1;
		// weightx 1 with horizontal fill lets the status line stretch across the full width of the
		// lower panel.
		lower_panel_gc.weightx     = 1;
		lower_panel_gc.weighty     = 0;
		lower_panel_gc.anchor      = lower_panel_gc.NORTHWEST;
		lower_panel_gc.fill        = lower_panel_gc.HORIZONTAL;
		lower_panel_layout.setConstraints(m_status_message,lower_panel_gc);
		lower_panel.add(m_status_message);

		JPanel button_panel = new JPanel();
		// The button panel goes in row 1, below the status line.
		lower_panel_gc.gridy++;
		lower_panel_gc.anchor      = lower_panel_gc.NORTHWEST;
		lower_panel_gc.fill        = lower_panel_gc.HORIZONTAL;
		lower_panel_layout.setConstraints(button_panel,lower_panel_gc);
		lower_panel.add(button_panel);

		m_save_report_button  = new JButton("Save report");
		m_save_report_button.addActionListener(this);
		m_save_report_button.setActionCommand("SAVE_REPORT");
		button_panel.add(m_save_report_button);
		m_close_dialog_button  = new JButton("Close");
		m_close_dialog_button.addActionListener(this);
		m_close_dialog_button.setActionCommand("CLOSE_DIALOG");
		button_panel.add(m_close_dialog_button);
	}



	/**
	 * Process UI events.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Dispatches by comparing the event source with the two button references.
		if        (source == m_save_report_button) {

			saveReport();

		} else if (source == m_close_dialog_button) {

			closeDialog();

		}
	}



	/**
	 * Save exception report to a text file.
	 */
	private void saveReport() {
		// The name has no directory, so the file is resolved against the working directory, and
		// every save overwrites the last report there.
		File file = new File("exception_report.txt");
		try {
			ProductInformation product_information =
				m_main_services.getProductInformation();
			String product_name = product_information.getValue("ProductName");
			String product_version = product_information.getValue("ProductVersion");
			String product_release_date =
				product_information.getValue("ProductReleaseDate");
			// FileWriter can throw IOException when the file cannot be opened; PrintWriter methods
			// do not throw, they record errors internally instead.
			FileWriter filewriter = new FileWriter(file);
			PrintWriter printwriter = new PrintWriter(filewriter);
			// Writes only the calendar day, for example 2024-03-05 (year, month, day), with no
			// time of day.
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

			printwriter.println("// EXCEPTION REPORT");
			printwriter.println();
			printwriter.println("// Product Info");
			printwriter.println("product_name         = " + product_name);
			printwriter.println("product_version      = "+ product_version);
			printwriter.println("product_release_date = "+ product_release_date);
			printwriter.println();
			printwriter.println("// Exception Info");
			printwriter.println("date                 = " + date);
			printwriter.println("exception_number     = " + m_exception_no);
			printwriter.println("component            = ");
			printwriter.println();
			printwriter.println("// UI Event");
			// String concatenation writes "null" when the report was not caused by a UI event.
			printwriter.println(""+m_event);
			printwriter.println();
			printwriter.println("// Call-Stack Trace");
			m_ex.printStackTrace(printwriter);
			printwriter.close();
			// The absolute path tells the user which working directory the relative file name was
			// resolved against.
			m_status_message.setText(
					"Exception report saved to file "+file.getAbsolutePath());
		} catch (IOException ex) {
			m_status_message.setText(
					"ERROR: Cannot save exception report to file " +
					file.getAbsolutePath());
		}
	}



	/**
	 * Close dialog
	 */
	private void closeDialog() {
		// Hides the dialog without disposing it; for a modal dialog this lets the call that showed
		// it return.
		setVisible(false);
	}



	/**
	 * Process ComponentShown events.
	 */
	public void componentShown(ComponentEvent event) {
		// nothing
	}



	/**
	 * Process ComponentHidden events.
	 */
	public void componentHidden(ComponentEvent event) {
		// nothing
	}



	/**
	 * Process ComponentMoved events.
	 */
	public void componentMoved(ComponentEvent event) {
		// Stored under the same keys that init reads, so the next report opens where this one was
		// last moved.
		Point position = getLocation();
		int top = (int) position.getY();
		int left = (int) position.getX();
		m_program_settings.setProperty(
				"ExceptionReportWindowTop",
				""+top);
		m_program_settings.setProperty(
				"ExceptionReportWindowLeft",
				""+left);
	}



	/**
	 * Process ComponentResized events.
	 */
	public void componentResized(ComponentEvent event) {
		// Stored as decimal strings under the width and height keys that init parses when the next
		// report opens.
		Dimension size   = getSize();
		int height = (int) size.getHeight();
		int width  = (int) size.getWidth();
		m_program_settings.setProperty(
				"ExceptionReportWindowHeight",
				""+height);
		m_program_settings.setProperty(
				"ExceptionReportWindowWidth",
				""+width);
	}



	public String toString() {
		return "ExceptionReportDialog";
	}


}
