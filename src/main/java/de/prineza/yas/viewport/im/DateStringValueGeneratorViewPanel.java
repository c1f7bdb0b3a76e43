/*
 * Shows one DateStringValueGenerator model item as a form of labelled fields and writes the user's
 * edits back to it. The constructor builds the grid once. setModelItem, setValueGenerator and
 * setEditable then call updatePanel, which reloads every widget from the item and reapplies the
 * change and invalid marks. Local name, documentation and date format edits are committed when the
 * field loses focus, and picking a combobox entry commits the date format at once; each commit
 * ends in another updatePanel. The focused field is tracked so syncBackChanges can commit a
 * pending edit on demand.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DateStringValueGenerator;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

//----------------------------------------------------------------------------------------------------------------------

/* package-private */ class DateStringValueGeneratorViewPanel extends ItemViewPanel implements FocusListener, MouseListener {

   //----------------------------------------------------------------------------------------------------------------------
   // Fields

   private static final String[] s_date_formats = {"yyyy-MM-dd", "MM/dd/yy", "dd/MM/yy", "d. M. yyyy", "d. MMMM yyyy"};

   /**
    * Only read in init, to decide whether the validation icon is shown at all.
    */
   private ModelEditorComponent m_model_editor_component;

   /**
    * Item being shown; null leaves every field blank and read-only. Each refresh reads from it and
    * each commit writes to it.
    */
   private DateStringValueGenerator m_value_generator = null;
   /**
    * Last error passed to highlightValidationError. It is kept across refreshes and only marks
    * fields while its model item is this same object.
    */
   private ValidationError m_current_validation_error = null;
   /**
    * Editability requested by the owner; the fields only become editable while a generator is also
    * set.
    */
   private boolean m_editable = false;

   private JLabel m_validation_state_label;

   private JLabel m_category_label;
   private JLabel m_local_name_label;
   private JLabel m_date_format_label;
   private JLabel m_documentation_label;

   private JTextField m_category_textfield;
   private JTextField m_local_name_textfield;
   private JTextField m_full_name_textfield;
   private JComboBox m_date_format_combobox;
   private JTextArea m_documentation_textarea;

   /**
    * Set on focus gain and cleared on focus loss for the three fields that carry this listener, so
    * it names the field whose edit has not yet been written back.
    */
   private Component m_component_with_focus;
   

   //----------------------------------------------------------------------------------------------------------------------
   // Constructors

   /* package-private */ DateStringValueGeneratorViewPanel(MainServiceProvider msp, ModelEditorComponent mec) {

      super(msp);

      m_model_editor_component = mec;
      
      // init reads m_model_editor_component, so that field must be assigned before this call.
      init();
   }

   //----------------------------------------------------------------------------------------------------------------------
   // Private methods

   private void init() {

      GridBagLayout layout = new GridBagLayout();
      setLayout(layout);

      // Grid bag constraints
      GridBagConstraints gbc = new GridBagConstraints();
      // gridy starts at -1 so the first gridy++ yields row 0. The category row reuses row 0
      // because it does not increment gridy, giving rows 0 to 4 for category, local name, full
      // name, date format and documentation.
      gbc.gridx = -1;
      gbc.gridy = -1;

      // Validation state
      m_validation_state_label = new JLabel();
      m_validation_state_label.setVisible(m_model_editor_component.isValidationStatusIconEnabled());
      // Column 3 lies right of the fields, which span columns 1 and 2, so the icon shares the top
      // row with the category field.
      gbc.gridx = 3;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_validation_state_label, gbc);
      add(m_validation_state_label);

      // Category label
      m_category_label = new JLabel("Category: ");
      gbc.gridx = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_category_label, gbc);
      add(m_category_label);

      // Category textfield
      m_category_textfield = createTextField("Date string value generator");
      // Fixed text with no listeners, so it stays read-only whatever setEditable requests.
      m_category_textfield.setEditable(false);
      gbc.gridx = 1;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_category_textfield, gbc);
      add(m_category_textfield);

      // Local name label
      m_local_name_label = new JLabel("Local name: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_local_name_label, gbc);
      add(m_local_name_label);

      // Local name textfield
      m_local_name_textfield = createTextField(20);
      m_local_name_textfield.setEditable(false);
      // These listeners feed the focus tracking and the name-character filter below. The field
      // starts read-only until updatePanel applies m_editable.
      m_local_name_textfield.addFocusListener(this);
      m_local_name_textfield.addKeyListener(this);
      gbc.gridx = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_local_name_textfield, gbc);
      add(m_local_name_textfield);

      // Full name label
      JLabel full_name_label = new JLabel("Full name: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(full_name_label, gbc);
      add(full_name_label);

      // Full name textfield
      m_full_name_textfield = createTextField(40);
      // Shown only; its text is reloaded from the item on every updatePanel.
      m_full_name_textfield.setEditable(false);
      gbc.gridx = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      layout.setConstraints(m_full_name_textfield, gbc);
      add(m_full_name_textfield);

      // Date format label
      m_date_format_label = new JLabel("Date format: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_date_format_label, gbc);
      add(m_date_format_label);

      // Date format combobox
      m_date_format_combobox = new JComboBox(s_date_formats);
      // Starts disabled and non-editable. updatePanel switches both on together when the panel is
      // editable, which also lets the user type a format not among s_date_formats.
      m_date_format_combobox.setEnabled(false);
      m_date_format_combobox.setEditable(false);
      m_date_format_combobox.addActionListener(this);
      m_date_format_combobox.addFocusListener(this);
      m_date_format_combobox.addKeyListener(this);
      m_date_format_combobox.addMouseListener(this);
      gbc.gridx = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      // Non-zero weightx gives the fields in column 1 the extra width, while the labels keep their
      // preferred width.
      gbc.weightx = 100;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      layout.setConstraints(m_date_format_combobox, gbc);
      add(m_date_format_combobox);

      // Documentation label
      m_documentation_label = new JLabel("Documentation: ");
      gbc.gridx = 0;
      gbc.gridy++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      layout.setConstraints(m_documentation_label, gbc);
      add(m_documentation_label);

      // Documentation textarea
      m_documentation_textarea = new JTextArea();
      m_documentation_textarea.setEditable(false);
      m_documentation_textarea.addFocusListener(this);
      m_documentation_textarea.addKeyListener(this);
      gbc.gridx = 1;
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.weightx = 100;
      // Every other row has weighty 0, so the documentation area takes all extra height.
      gbc.weighty = 100;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      // The pane, not the text area, receives the constraints and is added to the panel.
      JScrollPane js_pane = new JScrollPane(m_documentation_textarea);
      layout.setConstraints(js_pane, gbc);
      add(js_pane);
   }

   // Override method ItemViewPanel.getModelItem()
   /* package-private */ ModelItem getModelItem() {
      return m_value_generator;
   }

   // Override method ItemViewPanel.setModelItem()
   /* package_private  */ void setModelItem(ModelItem item) {
      // The cast throws ClassCastException for any other non-null ModelItem type. A null item is
      // accepted and blanks the panel.
      m_value_generator = (DateStringValueGenerator) item;
      updatePanel();
   }

   /* package_private  */ void setValueGenerator(DateStringValueGenerator valuegen) {
      m_value_generator = valuegen;
      updatePanel();
   }

   // Override method ItemViewPanel.updatePanel()
   /* package-private  */ void updatePanel() {

      // Actions are switched off while the widgets are refilled. The finally block restores them
      // only if they were on at entry, so a failure mid-refresh does not leave them off, and a
      // call made with actions already off does not turn them on.
      boolean auto_enableactions = actionsEnabled();
      if (auto_enableactions)
         enableActions(false);
      try {
         // Defaults when no item is set: state 0 maps to the unknown icon and every text becomes
         // empty.
         byte validation_state = 0;
         int item_type = 0;
         String local_name = null;
         String full_name = null;
         String date_format = null;
         String documentation = null;

         boolean editable = m_editable;
         if (m_value_generator == null) {
            editable = false;
         } else {
            validation_state = m_value_generator.getValidationState();
            item_type = m_value_generator.getItemType();
            local_name = m_value_generator.getLocalName();
            full_name = m_value_generator.getFullName();
            date_format = m_value_generator.getDateFormat();
            documentation = m_value_generator.getDocumentation();
         }

         m_validation_state_label.setIcon(getValidationStateIcon(validation_state));
         m_local_name_textfield.setText(local_name != null ? local_name : "");
         m_full_name_textfield.setText(full_name != null ? full_name : "");
         // JComboBox.setSelectedItem ignores a value missing from its list unless the box is
         // editable. Editing is therefore switched on first, so a stored format outside
         // s_date_formats, or an empty string, can still be shown before the real editability is
         // applied below.
         m_date_format_combobox.setEditable(true);
         m_date_format_combobox.setSelectedItem(date_format != null ? date_format : "");
         m_documentation_textarea.setText(documentation != null ? documentation : "");

         m_local_name_textfield.setEditable(editable);
         m_date_format_combobox.setEnabled(editable);
         m_date_format_combobox.setEditable(editable);
         m_documentation_textarea.setEditable(editable);

         // Marks are refreshed without scrolling; only highlightValidationError scrolls to an
         // invalid field.
         highlightProperties(false);

      } finally {
         if (auto_enableactions)
            enableActions(true);
      }
   }

   // Override method ItemViewPanel.setEditable()
   /* package-private  */ void setEditable(boolean editable) {
      // Refreshes only when the value actually changes.
      if (m_editable != editable) {
         m_editable = editable;
         updatePanel();
      }
   }

   // Override method ItemViewPanel.setFocus()
   /* package-private */ void setFocus(int field_id) {

      Component field = null;
      // The ids match the property ids used in highlightProperties; any other id leaves focus
      // where it is.
      switch (field_id) {
         case 1: // local name
            field = m_local_name_textfield;
            break;
         case 6: // date format
            field = m_date_format_combobox;
            break;
         case 2: // documentation
            field = m_documentation_textarea;
            break;
      }

      if (field != null)
         field.requestFocusInWindow();
   }

   // Override method syncBackChanges()
   /* package_private */ boolean syncBackChanges() {
      // Edits are only written back on focus loss, so a pending edit is committed by simulating
      // that event for the focused field. The result is always true, and the simulated event also
      // clears the tracked focus.
      if (m_component_with_focus == null)
         return true;
      if (m_component_with_focus == m_local_name_textfield)
         processFocusLostEvent(new FocusEvent(m_local_name_textfield, FocusEvent.FOCUS_LOST));
      else if (m_component_with_focus == m_date_format_combobox)
         processFocusLostEvent(new FocusEvent(m_date_format_combobox, FocusEvent.FOCUS_LOST));
      else if (m_component_with_focus == m_documentation_textarea)
         processFocusLostEvent(new FocusEvent(m_documentation_textarea, FocusEvent.FOCUS_LOST));
      return true;
   }
    
   // Override method ItemViewPanel.highlightValidationError()
   /* package_private  */ void highlightValidationError(ValidationError validation_error) {
      // Stored so later refreshes keep showing the error; this call also scrolls the first invalid
      // field into view.
      m_current_validation_error = validation_error;
      highlightProperties(true);
   }

   private void highlightProperties(boolean scroll_to_visible) {

      // With no item nothing is marked, and the earlier highlight states stay as they are.
      if (m_value_generator == null)
         return;
      
      Iterable<Byte> invalid_properties = null;
      // This is an identity comparison, so an error that belongs to another item puts no invalid
      // marks on this panel.
      if (m_current_validation_error != null && m_current_validation_error.getModelItem() == m_value_generator)
         invalid_properties = m_current_validation_error.getPropertyIDs();

      // Property ids: 1 = local name, 6 = date format, 2 = documentation
      boolean local_name_changed = m_value_generator.isPropertyChanged((byte) 1);
      boolean date_format_changed = m_value_generator.isPropertyChanged((byte) 6);
      boolean documentation_changed = m_value_generator.isPropertyChanged((byte) 2);

      // Highlight states: 0 = normal, 1 = invalid, 2 = changed, 3 = changed and invalid
      highlightProperty(local_name_changed ? (byte) 2 : (byte) 0, m_local_name_textfield, m_local_name_label);
      highlightProperty(date_format_changed ? (byte) 2 : (byte) 0, m_date_format_combobox, m_date_format_label);
      highlightProperty(documentation_changed ? (byte) 2 : (byte) 0, m_documentation_textarea, m_documentation_label);

      if (invalid_properties == null)
         return;
      boolean scroll_dest = scroll_to_visible;
      // Invalid fields are then overridden with state 1 or 3. Only the first id can scroll,
      // because scroll_dest is cleared after each pass, even for an id no field matches. For
      // example, ids 6 then 1 with only the date format changed give the date format state 3 with
      // scrolling and the local name state 1 without.
      for (byte property_id : invalid_properties) {
         switch (property_id) {
            case 1:
               highlightProperty(local_name_changed ? (byte) 3 : (byte) 1, m_local_name_textfield, m_local_name_label, scroll_dest);
               break;
            case 6:
               highlightProperty(date_format_changed ? (byte) 3 : (byte) 1, m_date_format_combobox, m_date_format_label, scroll_dest);
               break;
            case 2:
               highlightProperty(documentation_changed ? (byte) 3 : (byte) 1, m_documentation_textarea, m_documentation_label, scroll_dest);
               break;
         }
         scroll_dest = false;
      }
   }

   @Override
   public void processActionEvent(ActionEvent e) {
      if (m_value_generator == null)
         return;
      // Choosing a combobox entry commits at once, unlike the text fields, and the refresh
      // redisplays the stored format.
      if (e.getSource() == m_date_format_combobox) {
         String s = (String) m_date_format_combobox.getSelectedItem();
         m_value_generator.setDateFormat(s);
         updatePanel();
      }
   }

   @Override
   public void keyTyped(KeyEvent e) {
      // Runtime exceptions go to the main service provider together with the triggering event
      // instead of reaching the Swing event thread; the other listener methods use the same
      // wrapper.
      try {
         processKeyTypedEvent(e);
      } catch (RuntimeException ex) {
         getMainServiceProvider().processUnhandledException(ex, e);
      }
   }

   private void processKeyTypedEvent(KeyEvent e) {
      // Only the local name field filters typed characters; the other fields accept any key.
      if (e.getSource() == m_local_name_textfield) {
         blockIllegalNameCharacter(e);
      }
   }

   @Override
   public void focusGained(FocusEvent e) {
      try {
         processFocusGainedEvent(e);
      } catch (RuntimeException ex) {
         getMainServiceProvider().processUnhandledException(ex, e);
      }
   }

   private void processFocusGainedEvent(FocusEvent e) {
      // A FocusEvent source is always a Component, so the cast holds.
      m_component_with_focus = (Component) e.getSource();
   }

   @Override
   public void focusLost(FocusEvent e) {
      try {
         processFocusLostEvent(e);
      } catch (RuntimeException ex) {
         getMainServiceProvider().processUnhandledException(ex, e);
      }
   }

   private void processFocusLostEvent(FocusEvent e) {
      // Cleared first so a later syncBackChanges does not commit the same field again.
      m_component_with_focus = null;
      Object source = e.getSource();
      if (source == m_local_name_textfield) {
         // Renaming is handled by the inherited changeItemName, which receives the generator, the
         // field and the main window.
         changeItemName(m_value_generator, m_local_name_textfield, getMainWindow());
      } else if (source == m_date_format_combobox) {
         try {
            // The format is written only when it differs from the stored one, so reselecting the
            // current pattern leaves the item untouched. Any exception here is printed to standard
            // output, not passed on.
            String old_date_format = m_value_generator.getDateFormat();
            String new_date_format = (String) m_date_format_combobox.getSelectedItem();
            if (!old_date_format.equals(new_date_format))
               m_value_generator.setDateFormat(new_date_format);
         } catch (Exception ee) {
            System.out.println("ERROR: " + this + "::focusLost() -> EXCEPTION");
         }
      } else if (source == m_documentation_textarea && m_value_generator != null) {
         m_value_generator.setDocumentation(m_documentation_textarea.getText());
      } else {
         // Focus loss from any other component returns without a refresh.
         return;
      }
      // Re-reads the item so the fields and change marks show what was actually stored.
      updatePanel();
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      try {
         processMouseClickedEvent(e);
      } catch (RuntimeException ex) {
         getMainServiceProvider().processUnhandledException(ex, e);
      }
   }

   private void processMouseClickedEvent(MouseEvent e) {
      // Clicks, presses and releases all go through checkPopupMenu because which mouse event is
      // the popup trigger depends on the platform.
      checkPopupMenu(e);
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
      try {
         processMousePressedEvent(e);
      } catch (RuntimeException ex) {
         getMainServiceProvider().processUnhandledException(ex, e);
      }
   }

   private void processMousePressedEvent(MouseEvent e) {
      checkPopupMenu(e);
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      try {
         processMouseReleasedEvent(e);
      } catch (RuntimeException ex) {
         getMainServiceProvider().processUnhandledException(ex, e);
      }
   }

   private void processMouseReleasedEvent(MouseEvent e) {
      checkPopupMenu(e);
   }

   private void checkPopupMenu(MouseEvent e) {
      // Events that are not popup triggers stop here.
      if (!e.isPopupTrigger())
         return;
      JPopupMenu popup_menu = null;
      if (popup_menu != null) {
         popup_menu.show(e.getComponent(), e.getX(), e.getY());
      }
   }

   private Icon getValidationStateIcon(byte validation_state) {
      Icon icon = null;
      ResourceLoader rl = getResourceLoader();
      // States 1, 2 and 3 get their own icons. State 0, used when no item is shown, and any other
      // value fall back to the unknown icon.
      switch (validation_state) {
         case 1:
            icon = rl.getIcon("invalid", 24);
            break;
         case 2:
            icon = rl.getIcon("valid_unknown", 24);
            break;
         case 3:
            icon = rl.getIcon("valid_valid", 24);
            break;
         default:
            icon = rl.getIcon("unknown", 24);
            break;
      }
      return icon;
   }

   //----------------------------------------------------------------------------------------------------------------------
   // Override Object

   @Override
   public String toString() {
      // Fixed text that appears in the message printed when committing the date format fails.
      return "DateStringValueGeneratorViewPanel";
   }

}

//----------------------------------------------------------------------------------------------------------------------
