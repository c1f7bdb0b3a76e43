/*
 * Edits a reference to a named type inside a data type configuration dialog. The reference kind
 * picks which item type codes fill the combobox options. Picking an option copies the text in its
 * last parentheses into a read-only full-name field and tells the listener. constructDataType
 * later writes the chosen name back into the held NamedTypeReference, creates a new one, or drops
 * it. Both constructors keep m_actions_enabled false while they fill the widgets, so those
 * programmatic selections do not reach processActionEvent.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedType;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.RelationType;
import de.prineza.yas.db.im.ValidationError;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

class NamedTypeReferencePropertyPanel extends TypePropertyPanel implements ActionListener, FocusListener {
	/**
	 * initOptions uses these kinds to choose the item type codes for the option list; any other
	 * value leaves only the empty option.
	 */
	public static final byte REFERENCE_TO_NAMED_TYPE = 1;
	public static final byte REFERENCE_TO_TARGET_CLASS = 2;
	public static final byte REFERENCE_TO_TARGET_ATTRIBUTE = 3;
	public static final byte REFERENCE_TO_LINK_CLASS = 4;

	DataTypeConfigurationDialog m_dialog;
	NamedTypeReferencePropertyPanelListener m_listener;

	private JLabel m_validation_state_label;
	private JLabel m_type_name_label;
	private JLabel m_full_type_name_label;
	private JComboBox m_type_name_combobox;
	private Component m_type_name_combobox_editor_component;
	private JTextField m_full_type_name;

	/**
	 * Null after the second constructor, after detachFromAllModelItems, or after constructDataType
	 * with an empty name; the methods below check for this.
	 */
	private NamedTypeReference m_type;
	private byte m_kind_of_reference;
	private boolean m_actions_enabled; // This flag is used to prevent actions when the properties are set
	/**
	 * Sorted options, filled once by initOptions and always holding the empty string. They seed
	 * the combobox and are also the membership test in processActionEvent.
	 */
	private SortedSet<String> m_options;

	NamedTypeReferencePropertyPanel (DataTypeConfigurationDialog d, NamedTypeReference type, byte kind) {
		super (d.getMainServiceProvider ());
		m_actions_enabled = false;
		m_options = null;
		m_dialog = d;
		m_type = type;
		m_kind_of_reference = kind;
		// init must run before setProperties, because init creates the combobox and text field
		// that setProperties fills.
		init ();
		setProperties ();
		m_validation_state_label.setIcon (m_dialog
				.getValidationStateIconProvider()
				.getValidationStateIcon (m_type == null ? (byte) 0 : m_type.getValidationState ()));
		m_actions_enabled = true;
	}

	/**
	 * Starts with no reference; the type argument only matters when it is null, which clears the
	 * selection. The icon uses validation state 0.
	 */
	NamedTypeReferencePropertyPanel (DataTypeConfigurationDialog d, TypePropertyPanel type, byte kind) {
		super (d.getMainServiceProvider ());
		m_actions_enabled = false;
		m_options = null;
		m_dialog = d;
		m_type = null;
		m_kind_of_reference = kind;
		init ();
		setProperties (type);
		m_validation_state_label.setIcon (m_dialog
				.getValidationStateIconProvider()
				.getValidationStateIcon ((byte) 0));
		m_actions_enabled = true;
	}

	void setNamedTypeReferencePropertyPanelListener (NamedTypeReferencePropertyPanelListener l) {
		m_listener = l;
	}

	/**
	 * The combobox is selected with the stored type name, and the field shows the referred type's
	 * full name, or stays empty when the reference does not resolve.
	 */
	private void setProperties () {
		if (m_type == null) {
			m_type_name_combobox.setSelectedItem (null);
			return;
		}

		String type_name = m_type.getTypeName ();
		NamedType target = m_type.getReferredType ();
		String target_name = target == null ? null : target.getFullName ();
		if (target_name != null) {
			m_type_name_combobox.setSelectedItem (type_name);
		} else {
			m_type_name_combobox.setSelectedItem (type_name == null ? null : type_name);
		}
		m_full_type_name.setText (target_name == null ? "" : target_name);
	}

	private void setProperties (TypePropertyPanel type) {
		if (type == null) {
			m_type_name_combobox.setSelectedItem (null);
			return;
		}
	}

	/**
	 * The empty option is added after the lookup, so the user can always clear the choice. For
	 * example, REFERENCE_TO_TARGET_ATTRIBUTE asks only for code 49, and only
	 * REFERENCE_TO_NAMED_TYPE passes false as the last argument.
	 */
	private void initOptions () {
		Set<Integer> price_classes = new HashSet<> ();
		switch (m_kind_of_reference) {
		case REFERENCE_TO_NAMED_TYPE:
			price_classes.add (32);
			price_classes.add (3);
			m_options = m_dialog.getMatchingTypeNameOptions (null, price_classes, false);
			break;
		case REFERENCE_TO_TARGET_CLASS:
			price_classes.add (66);
			price_classes.add (71);
			m_options = m_dialog.getMatchingTypeNameOptions (null, price_classes, true);
			break;
		case REFERENCE_TO_TARGET_ATTRIBUTE:
			price_classes.add (49);
			m_options = m_dialog.getMatchingTypeNameOptions (null, price_classes, true);
			break;
		case REFERENCE_TO_LINK_CLASS:
			price_classes.add (70);
			m_options = m_dialog.getMatchingTypeNameOptions (null, price_classes, true);
			break;
		default:
			m_options = new TreeSet<> ();
			break;
		}
		m_options.add ("");
	}

	private void init () {
		initOptions ();

		GridBagLayout gbl = new GridBagLayout ();
		setLayout (gbl);

		GridBagConstraints c = new GridBagConstraints ();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;

		m_validation_state_label = new JLabel ();
		m_validation_state_label.setVisible (m_dialog.getValidationStateIconProvider().isValidationStatusIconEnabled ());
		c.gridx = 2;
		// GridBagConstraints.RELATIVE is -1, so this increment puts the first row at gridy 0. The
		// name label and combobox share that row, with the icon in column 2.
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gbl.setConstraints (m_validation_state_label, c);
		add (m_validation_state_label);

		m_type_name_label = new JLabel ("Name: ");
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		gbl.setConstraints (m_type_name_label, c);
		add (m_type_name_label);
		m_type_name_combobox = new JComboBox<> (new Vector<> (m_options));
		m_type_name_combobox.setEnabled (m_dialog.isEditable ());
		// When the dialog is editable, the user can type names that are not among the options.
		// processActionEvent and constructDataType handle such names differently.
		m_type_name_combobox.setEditable (m_dialog.isEditable ());
		m_type_name_combobox.addActionListener (this);
		m_type_name_combobox.addFocusListener (this);
		// Typed keys go to the editor component, not to the combobox, so the key listener is
		// attached there, and processKeyTypedEvent compares against this reference.
		m_type_name_combobox_editor_component = m_type_name_combobox.getEditor ().getEditorComponent ();
		m_type_name_combobox_editor_component.addKeyListener (this);
		c.gridx++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 100.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		gbl.setConstraints (m_type_name_combobox, c);
		add (m_type_name_combobox);

		m_full_type_name_label = new JLabel ("Full name: ");
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		gbl.setConstraints (m_full_type_name_label, c);
		add (m_full_type_name_label);
		m_full_type_name = createTextField (40);
		m_full_type_name.setEditable (false);
		c.gridx++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 100.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		gbl.setConstraints (m_full_type_name, c);
		add (m_full_type_name);

	}

	@Override
	public void actionPerformed (ActionEvent e) {
		// Runtime exceptions are passed to the main service provider instead of escaping into
		// Swing's event dispatch.
		try {
			processActionEvent (e);
		} catch (RuntimeException re) {
			getMainServiceProvider().processUnhandledException (re, e);
		}
	}

	public void processActionEvent (ActionEvent e) {
		if (!m_actions_enabled) {
			return;
		}
		// An empty selection clears the field and notifies the listener with "". Typed text that
		// matches no option clears the field without notifying. A matching option yields the text
		// between its last '(' and last ')'; for example, "X (Y)" gives "Y".
		if (e.getSource() == m_type_name_combobox) {
			String full_type_name = ((String) m_type_name_combobox.getSelectedItem ()).trim ();
			if (full_type_name == null || full_type_name.isEmpty ()) {
				m_full_type_name.setText("");
				if (m_listener != null) {
					m_listener.fullNameChanged (this, "");
				}
				return;
			}
			if (!m_options.contains (full_type_name)) {
				m_full_type_name.setText ("");
				return;
			}
			// the full name is given in parentheses at the end of the option
			int p = full_type_name.lastIndexOf ('(');
			int q = full_type_name.lastIndexOf (')');
			// An option without an opening parenthesis before a closing one leaves the field as it
			// was and sends no notification.
			if (p < 0 || q < 0 || p >= q) {
				return;
			}
			m_full_type_name.setText (full_type_name.substring (p + 1, q));
			if (m_listener != null) {
				m_listener.fullNameChanged (this, m_full_type_name.getText ());
			}
		}
	}

	@Override
	public void focusGained (FocusEvent e) {
	}

	@Override
	public void focusLost (FocusEvent e) {
	}

	@Override
	boolean isDisplayed (ModelItem mi) {
		if (m_type == null) {
			return false;
		}
		// Compares object identity, so an equal but distinct model item does not count as
		// displayed.
		return (m_type == mi);
	}

	@Override
	void highlightValidationError (ValidationError ve, boolean visible) {
		// With no error, the name row gets level 2 when there is no reference and level 0
		// otherwise, and the method returns after that reset.
		boolean direct_hit = (m_type == null);
		boolean effective_hit = direct_hit;

		boolean needs_highlight_visibility = false;

		if (ve != null) {
			// Errors are ignored when there is no reference, or when they concern neither the
			// reference itself nor a RelationType.
			if (m_type == null) {
				return;
			}
			ModelItem mi = ve.getModelItem();
			if (m_type == mi) {
				//
			} else if (mi instanceof RelationType) {
				needs_highlight_visibility = true;
			} else {
				return;
			}
			// effective_hit becomes true if property 1 or 2 changed, while direct_hit keeps only
			// the result for property 2. Highlights below use level 3 when either changed and
			// level 1 otherwise.
			direct_hit = m_type.isPropertyChanged ((byte) 1);
			effective_hit |= direct_hit;
			direct_hit = m_type.isPropertyChanged ((byte) 2);
			effective_hit |= direct_hit;
		}
		highlightProperty (effective_hit ? (byte) 2 : (byte) 0, m_type_name_combobox, m_type_name_label);

		Iterable<Byte> ps;
		if (ve == null
				|| (ps = ve.getPropertyIDs()) == null) {
			return;
		}
		// A RelationType error highlights the name row if it lists any property ID at all. An
		// error on the reference itself does so only for IDs 1 and 2.
		if (needs_highlight_visibility && ps.iterator().hasNext()) {
			highlightProperty (direct_hit || effective_hit ? (byte) 3 : (byte) 1, m_type_name_combobox, m_type_name_label);
		} else {
			for (Byte attribute_id : ps) {
				switch (attribute_id) {
				case 1:
				case 2:
					highlightProperty (direct_hit || effective_hit ? (byte) 3 : (byte) 1, m_type_name_combobox, m_type_name_label);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	int getItemType () {
		return 31;
	}

	@Override
	void detachFromAllModelItems () {
		// Once the reference is dropped, the next constructDataType creates a new
		// NamedTypeReference instead of renaming this one.
		m_type = null;
	}

	@Override
	DataType constructDataType (ModelItem datatype_provider) {
		// The full name from a picked option takes priority. Freely typed names leave the field
		// empty, so the trimmed combobox text is used instead; for example, " Foo " becomes "Foo".
		String type_name = m_full_type_name.getText ();
		if (type_name.isEmpty()) {
			type_name = (String) m_type_name_combobox.getSelectedItem();
			type_name = type_name == null ? "" : type_name.trim ();
		}
		if (!type_name.isEmpty ()) {
			if (m_type != null) {
				m_type.setTypeName (type_name);
			} else if (type_name != null && !type_name.isEmpty()) {
				// datatype_provider must implement NamedTypeProvider here, otherwise the cast
				// throws ClassCastException.
				m_type = new NamedTypeReference ((NamedTypeProvider) datatype_provider, type_name);
			}
		} else {
			// An empty name discards the reference, so the method returns null.
			m_type = null;
		}
		return m_type;
	}

	@Override
	public void keyTyped (KeyEvent e) {
		try {
			processKeyTypedEvent (e);
		} catch (RuntimeException re) {
			getMainServiceProvider().processUnhandledException (re, e);
		}
	}

	private void processKeyTypedEvent (KeyEvent e) {
		if (e.getSource() == m_type_name_combobox_editor_component) {
			// Colon, space, both parentheses and the double quote are passed for blocking. The
			// parentheses are the same characters processActionEvent uses to locate the full name.
			blockIllegalQualifiedNameCharacter (e, new char[] {':', ' ', '(', ')', '"'});
		}
	}

}
