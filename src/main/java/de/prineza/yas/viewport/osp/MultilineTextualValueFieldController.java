package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.StringType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p>
 * Controls multiline textual fields.
 * </p><p>
 * <big><b>General</b></big>
 * </p><p>
 * Each of the following types is represented as multiline textual field:
 *   <ul>
 *     <li>{@link de.prineza.yas.db.osp.StringType}</li>
 *   </ul>
 * </p>
 */
class MultilineTextualValueFieldController extends ExpandableValueFieldController implements FocusListener, KeyListener {
	
	/**
	 * Row count of the collapsed text area. It is also the floor when expanded and the fallback
	 * when the type gives no usable line limit.
	 */
	private static final int MINIMUM_DISPLAYED_ROWS= 3;
	
	
	//<editor-fold defaultstate="" desc="< Class variables >">
	
	private
	JTextArea m_textarea= null;
	
	private
	JScrollPane m_scrollpane= null;
	
	private boolean m_debug= false;
	
	//</editor-fold> // Class variables
	
	
	//<editor-fold defaultstate="" desc="< Constructors & initialization >">
	/**
	 * Initializes a new textual field object.
	 * 
	 * @param parent A reference to the controller within whose editor panel this field is shown.
	 * @param descriptor Descriptor of the field whose value is to be adjusted by this controller.
	 */
	MultilineTextualValueFieldController(ParentValueFieldController parent, DataTypeDescriptor descriptor) {
		super(parent, descriptor);
		initializeComponents();
	}
	
	
	@Override
	void setEditable(boolean flag) {
		if (m_textarea != null) {
			m_textarea.setEditable(flag);
		}
	}
	
	
	@Override
	boolean isFieldExpandable() {
		return true;
	}
	
	
	/**
	 * Initializes the {@code JTextArea} object associated with this {@code MultilineTextualValueFieldController}.
	 */
	private void initializeComponents() {
		initializeNullLabel();
		initializeExpandButton();
		
		// Initial height is the type's line limit capped at 3. A limit of 0 or less also gives 3;
		// for example a limit of 2 gives 2 rows.
		int maxLines= ( (StringType)(m_type) ).getMaxLines();
		if ( (maxLines < 1) || (maxLines > MINIMUM_DISPLAYED_ROWS) ) {
			maxLines= MINIMUM_DISPLAYED_ROWS;
		}
		m_textarea= new JTextArea(maxLines, 0);
		m_textarea.setEditable(isContextEditable());
		m_textarea.addFocusListener(this);
		m_textarea.addKeyListener(this);
		m_textarea.addMouseListener(this);
		
		m_scrollpane= new JScrollPane(m_textarea);
	}
	//</editor-fold> // Constructors & initialization
	
	
	@Override
	String getExpandCommandDescription(String command) {
		if (command.equals("EXPAND")) {
			return "Maximize text area";
		} else {
			return "Minimize text area";
		}
	}
	
	
	@Override
	void recordExpansionState(StringBuilder buf) {
		buf.append(isExpanded() ? '+' : '-');
	}
	
	
	@Override
	void restoreExpansionState(BufferedReader reader) throws IOException {
		
		// Reads the one-character state written by recordExpansionState: '+' means expanded, '-'
		// means collapsed.
		int c= reader.read();
		if (c == -1) {
			System.out.println("ERROR: MultilineTextualValueFieldController::restoreExpansionState()");
			System.out.println("       Unexpected end of buffer!");
			throw new RuntimeException();
		} else if (c == '+') {
			setExpanded(true, false);
		} else if (c == '-') {
			setExpanded(false, false);
		} else {
			System.out.println("Unexpected character '" + (char)c + "'");
			// reset() returns to the last mark, so the error dump shows the rest of the line. It
			// assumes a prior mark, which the previous call leaves.
			reader.reset();
			System.out.println("ERROR: MultilineTextualValueFieldController::restoreExpansionState()");
			System.out.println("       Expected: '+' or '-'");
			System.out.println("       Buffer: " + reader.readLine());
			throw new RuntimeException();
		}
		
		// Marks the position after the state character for a reset by the next field that reads
		// this reader.
		reader.mark(2);
	}
	
	
	//<editor-fold defaultstate="" desc="< ValueController abstract method implementation: setValue() >">
	@Override
	void setValue(Value new_value) {
		if (m_debug) {
			System.out.println("    " + this + "setValue()");
		}
		JComponent old_component= m_current_component;
		
		// A null reference and a null value are handled the same way: the null label is shown
		// instead of the text area.
		if ( (new_value == null) || new_value.isNull() ) {
			
			// The listener is notified only on an actual component change, so setting the same
			// kind of value twice does not re-layout.
			if (m_current_component != m_null_label) {
				m_current_component= m_null_label;
				notifyCurrentComponentExchanged(old_component, m_current_component);
			}
			
			m_is_value_null= true;
			
			updateExpansionComponentsVisibility();
			
		} else {
			
			m_is_value_null= false;
			
			if (m_textarea == null) {
				initializeComponents();
			}
			
			m_textarea.setText( ( (StringValue)(new_value) ).getValue() );
			
			if (m_current_component != m_scrollpane) {
				m_current_component= m_scrollpane;
				notifyCurrentComponentExchanged(old_component, m_current_component);
			}
			
			updateExpansionComponentsVisibility();
			
			// Adjust the number of displayed rows to the expansion state:
			setComponentExpanded(isExpanded(), false);
		}
	}
	//</editor-fold> // ValueController abstract method implementation: setValue()
	
	
	//<editor-fold defaultstate="" desc="< StringValueController method implementation: setComponentExpanded() >">
	@Override
	void setComponentExpanded(boolean expanded, boolean animate) {
		
		int maxLines= 	( (StringType)(m_type) ).getMaxLines();
		
		int lines_count= maxLines;
		
		if (expanded) {
			if (maxLines > 0) {
				// Expanded height equals the text's line count, capped by a positive type limit
				// and at least 3. For example, 10 lines with limit 6 gives 6 rows, and 1 line
				// gives 3.
				lines_count= new StringValue(m_textarea.getText()).getLimitedLineCount(maxLines);
			} else {
				lines_count= new StringValue(m_textarea.getText()).getLineCount();
			}
			if (lines_count < MINIMUM_DISPLAYED_ROWS) {
				lines_count= MINIMUM_DISPLAYED_ROWS;
			}
		} else {
			// When collapsed, the height is the type limit within the range 1 to 3; otherwise it
			// is 3.
			if ( (lines_count < 1) || (lines_count > MINIMUM_DISPLAYED_ROWS) ) {
				lines_count= MINIMUM_DISPLAYED_ROWS;
			}
		}

		if (m_textarea.getRows() != lines_count) {
			m_textarea.setRows(lines_count);
			// Relayout the nearest enclosing panel:
			Component comp= m_textarea;
			// Walks up to the first JPanel ancestor. If none exists the resize happens without a
			// relayout.
			do {
				if (comp == null) {
					return;
				}
				comp= comp.getParent();
			} while (!(comp instanceof JPanel));
			( (JPanel)comp ).revalidate();
			( (JPanel)comp ).repaint();
		}
	}
	//</editor-fold> // StringValueController method implementation: setComponentExpanded()
	
	
	//<editor-fold defaultstate="" desc="< ValueController abstract method implementations: getEditorRepresentation(), retrieveEditedValue() >">
	@Override
	String getValueRepresentation() {
		return m_textarea.getText();
	}
	
	
	@Override
	Value getValue() {
		Value t;
		// A null field yields a null Value rather than an empty string.
		if (m_is_value_null) {
			t= null;
		} else {
			t= new StringValue(m_textarea.getText());
		}
		return t;
	}
	//</editor-fold> // ValueController abstract method implementations: getEditorRepresentation(), retrieveEditedValue()
	
	
	@Override
	void processActionEvent(ActionEvent e) {
		
		if (e.getSource() == m_textarea) {
			notifyDescriptor(this, true);
		} else {
			dispatchActionCommand(e.getActionCommand());
		}
	}
	
	
	//<editor-fold defaultstate="" desc="< KeyListener implementation >">
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		try {
			processKeyTypedEvent(e);
		} catch (RuntimeException ex) {
			getMainServiceProvider().processUnhandledException(ex, e);
		}
	}
	
	private void processKeyTypedEvent(KeyEvent e) {
		
		// Events which have already been consumed are ignored:
		if (!e.isConsumed()) {
			
			// Notify the parent argument structure controller about the modification:
			notifyFieldModified();
		}
	}
	//</editor-fold> // KeyListener implementation
	
	
	//<editor-fold defaultstate="" desc="< FocusListener implementation >">
	@Override
	public void focusLost(FocusEvent e) {
		try {
			processFocusLostEvent(e);
		} catch (RuntimeException ex) {
			getMainServiceProvider().processUnhandledException(ex, e);
		} finally {
			m_debug= false;
		}
		
	}
	
	public void processFocusLostEvent(FocusEvent e) {
		
		// Only handled while this field holds the focus:
		if (!hasFocus()) {
			return;
		}
		
		if (e.getSource() == m_textarea) {
			notifyDescriptor(this, false);
			return;
		}
	}
	
	@Override
	public void focusLost() {
		// Lets callers trigger the same handling as a real focus loss.
		FocusEvent lost= new FocusEvent(m_textarea, FocusEvent.FOCUS_LOST);
		processFocusLostEvent(lost);
	}
	//</editor-fold> // FocusListener implementation
	
	
	//<editor-fold defaultstate="" desc="< MouseListener shadow implementation >">
	
	void processMouseClickedEvent(MouseEvent e) {
		
		if (checkPopupMenu(e)) {
			// Don't do anything more about the mouse click if it triggered
			// contextual menu:
			return;
		}
		
		// A double-click on the null label in an editable context creates an initial value.
		// Actions are suspended and component-change notification is enabled only for that step.
		if ( (e.getClickCount() == 2) && (m_current_component == m_null_label) && isContextEditable() ) {
			enableActions(false);
			enableCurrentComponentExchangedNotification(true);
			try {
				setInitialValue();
			} finally {
				enableCurrentComponentExchangedNotification(false);
				enableActions(true);
			}
		}
	}
	
	
	void processMousePressedEvent(MouseEvent e) {
		checkPopupMenu(e);
	}
	
	
	void processMouseReleasedEvent(MouseEvent e) {
		checkPopupMenu(e);
	}
	
	
	private boolean
	checkPopupMenu(MouseEvent e) {
		
		if (!e.isPopupTrigger()) {
			return false;
		}
		
		JPopupMenu popup_menu= null;
		
		if (m_current_component == m_scrollpane) {
			
			popup_menu= new JPopupMenu();
			
			addSetNullMenuItem(popup_menu);
			
			popup_menu.addSeparator();
			
			addExpandCollapseMenuItems(popup_menu);
		} else if (m_current_component == m_null_label) {
			
			popup_menu= new JPopupMenu();
			
			addEditValueMenuItem(popup_menu);
		}
		
		if (popup_menu != null) {
			popup_menu.show(e.getComponent(), e.getX(), e.getY());
		}
		
		// Returns true for any popup trigger, even when no menu applies, so the click handler
		// ignores the event.
		return true;
	}
	//</editor-fold>
	
	
	
	
	@Override
	boolean dispatchActionCommand(String command) {
		
		if (super.dispatchActionCommand(command)) {
			return true;
		}
		
		// Every command not handled by the superclass is treated as an internal error.
		throw new RuntimeException("INTERNAL ERROR: unexpected command '" + command + "'");
	}
	
	
	@Override
	void presetInitialValue(boolean user_requests_set_null) {
		
		Value new_value= null;
		JComponent old_component= m_current_component;
		
		// The initial value is one "?" per character of the type's minimum length, so it meets
		// that length. For example, a minimum of 3 gives "???". The parameter is not used.
		int min_length= ( (StringType)(m_type) ).getMinLength();
		StringBuilder buf= new StringBuilder();
		while (min_length-- > 0) {
			buf.append("?");
		}
		String s= buf.toString();
		
		m_is_value_null= false;
		m_textarea.setText(s);
		m_current_component= m_scrollpane;
		updateExpansionComponentsVisibility();
		notifyCurrentComponentExchanged(old_component, m_current_component);
	}
	
	
	@Override
	void updateGeneralButtonVisibility() {
		updateExpansionComponentsVisibility();
	}
	
	
	Value getCopyOfValueStructure(boolean enforce) {
		
		if (m_is_value_null) {
			// A null field gives an empty StringValue here, unlike getValue, which returns null.
			return new StringValue();
		} else {
			return new StringValue(m_textarea.getText());
		}
	}
	
	
	@Override
	public String toString() {
		return MultilineTextualValueFieldController.class.getSimpleName() + "[" + getAttribute().getName() + "]";
	}
	
}// class MultilineTextualValueFieldController
