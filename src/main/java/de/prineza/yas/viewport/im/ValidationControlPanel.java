/*
 * Shows a toolbar for validating an information model and stepping through its validation errors.
 * setModel enables the Validate button, and pressing it runs resolveAndValidate, caches the first
 * and last errors and clears the selected item. Errors form a chain linked by
 * getNextValidationError and getPreviousValidationError. The panel keeps a window of previous,
 * current and next errors, and the navigation buttons shift that window along the chain.
 * setCurrentModelItem recomputes the counts and button states, and highlightValidationError shows
 * the current message and passes that error on to the editor component.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.SimpleValidationReport;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

  public class ValidationControlPanel
  extends JPanel
  implements ActionListener
  {
    private MainServiceProvider m_main_services = null;
    private ModelEditorComponent m_model_editor_component = null;

    private JButton m_validate_button;
    private JComboBox m_scope_combobox;
    private JTextField m_error_count;
    private JButton m_first_button;
    private JButton m_previous_button;
    private JButton m_next_button;
    private JButton m_last_button;
    private JTextField m_error_message;
    
    /**
     * Null until setModel is called. The Validate button is enabled only while this is non-null,
     * so the validate branch can use it without a check.
     */
    private InformationModel m_model = null;

    private ModelItem m_current_model_item = null;
    /**
     * Navigation window over the error chain: current is the error shown, previous and next are
     * its neighbours, and first and last are the ends cached by setModel and after each validation
     * run.
     */
    private ValidationError m_current_validation_error = null;
    private ValidationError m_first_validation_error = null;
    private ValidationError m_last_validation_error = null;
    private ValidationError m_next_validation_error = null;
    private ValidationError m_previous_validation_error = null;

    /**
     * While true, selectModelItem returns without touching the window.
     */
    private boolean m_modelItemSelectionDisabled = false;
    
    public ValidationControlPanel(MainServiceProvider  aMainServices, ModelEditorComponent aModelEditorComponent)
    {
      super();

      m_main_services = aMainServices;
      m_model_editor_component = aModelEditorComponent;
      
      init();
    }

    /**
     * Builds a two-row GridBag. The Validate button spans both rows in column 0, row 0 holds the
     * scope, the error count and the four navigation buttons in columns 1 to 9, and row 1 holds
     * the message label in column 1 with the message field across columns 2 to 9. Every
     * interactive control starts disabled.
     */
    private void init()
    {
      GridBagLayout gridbag = new GridBagLayout();
      setLayout(gridbag);
      GridBagConstraints gbc = new GridBagConstraints();

      m_validate_button = new JButton("Validate");
      m_validate_button.setToolTipText("Validate selected scope");
      m_validate_button.setEnabled(false);
      m_validate_button.addActionListener(this);
      gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 2;
      // The nonzero horizontal weights here, on two labels and on the last button decide how spare
      // width is shared out among those columns. Columns with weight 0 keep their preferred width.
      gbc.weightx = 10; gbc.weighty = 0; gbc.anchor = gbc.CENTER; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_validate_button, gbc);
      add(m_validate_button);

      JLabel scopeLabel = new JLabel(" Scope: ");
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.EAST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(scopeLabel, gbc);
      add(scopeLabel);

      String[] itemScopes = {"Model", "Selected item"};
      m_scope_combobox = new JComboBox(itemScopes);
      m_scope_combobox.setToolTipText("Select scope of interest for validation and error navigation");
      m_scope_combobox.setEditable(false);
      m_scope_combobox.setEnabled(false);
      m_scope_combobox.addActionListener(this);
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_scope_combobox, gbc);
      add(m_scope_combobox);
      
      JLabel errorsLabel = new JLabel(" Errors (total / item / sub): ");
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 5; gbc.weighty = 0; gbc.anchor = gbc.EAST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(errorsLabel, gbc);
      add(errorsLabel);
      
      m_error_count = new JTextField(15);
      m_error_count.setToolTipText("Number of validation errors in the selected scope");
      m_error_count.setEditable(false);
      m_error_count.setEnabled(false);
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_error_count, gbc);
      add(m_error_count);

      JLabel navigateLabel = new JLabel(" Navigate: ");
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 5; gbc.weighty = 0; gbc.anchor = gbc.EAST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(navigateLabel, gbc);
      add(navigateLabel);

      m_first_button = new JButton("<<");
      m_first_button.setToolTipText("Go to first error");
      m_first_button.setEnabled(false);
      m_first_button.addActionListener(this);
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_first_button, gbc);
      add(m_first_button);

      m_previous_button = new JButton("<");
      m_previous_button.setToolTipText("Go to previous error");
      m_previous_button.setEnabled(false);
      m_previous_button.addActionListener(this);
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_previous_button, gbc);
      add(m_previous_button);
      
      m_next_button = new JButton(">");
      m_next_button.setToolTipText("Go to next error");
      m_next_button.setEnabled(false);
      m_next_button.addActionListener(this);
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_next_button, gbc);
      add(m_next_button);
      
      m_last_button = new JButton(">>");
      m_last_button.setToolTipText("Go to last error");
      m_last_button.setEnabled(false);
      m_last_button.addActionListener(this);
      gbc.gridx++; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 5; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(m_last_button, gbc);
      add(m_last_button);
      
      JLabel errorMessageLabel = new JLabel(" Error message: ");
      gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.EAST; gbc.fill = gbc.NONE;
      gridbag.setConstraints(errorMessageLabel, gbc);
      add(errorMessageLabel);
      
      m_error_message = new JTextField(20);
      m_error_message.setEditable(false);
      m_error_message.setEnabled(false);
      gbc.gridx++; gbc.gridwidth = 8; gbc.gridheight = 1;
      gbc.weightx = 0; gbc.weighty = 0; gbc.anchor = gbc.WEST; gbc.fill = gbc.HORIZONTAL;
      gridbag.setConstraints(m_error_message, gbc);
      add(m_error_message);
    }

    /**
     * Any RuntimeException raised while handling the event is handed to the main service provider
     * instead of propagating to the caller.
     */
    public void actionPerformed(ActionEvent aActionEvent)
    {
      try
      {
        processActionEvent(aActionEvent);
      }
      catch(RuntimeException exception)
      {m_main_services.processUnhandledException(exception, aActionEvent);}
    }

    private void processActionEvent(ActionEvent aActionEvent)
    {
      if(aActionEvent.getSource() == m_validate_button)
        {
          // The cached ends were found before this run, so they are looked up again afterwards.
          // Passing null to setCurrentModelItem clears the window so that no earlier error stays
          // current.
          m_model.resolveAndValidate(new SimpleValidationReport());
          m_first_validation_error = findFirstValidationError();
          m_last_validation_error = findLastValidationError();
          setCurrentModelItem(null, true);
          m_model_editor_component.updateCurrentItemViewPanel();
        }
      else if(aActionEvent.getSource() == m_scope_combobox)
        {
        }
      else if(aActionEvent.getSource() == m_first_button)
        {
          selectFirstValidationError();
        }
      else if(aActionEvent.getSource() == m_previous_button)
        {
          selectPreviousValidationError();
        }
      else if(aActionEvent.getSource() == m_next_button)
        {
          selectNextValidationError();
        }
      else if(aActionEvent.getSource() == m_last_button)
        {
          selectLastValidationError();
        }
    }

    /**
     * Passing null clears both cached ends and disables Validate.
     */
    public void setModel(InformationModel aModel)
    {
      m_model = aModel;
      
      m_first_validation_error = findFirstValidationError();
      m_last_validation_error = findLastValidationError();
      
      m_validate_button.setEnabled(m_model != null);
    }

    /**
     * Handles selections made from outside this panel; each accepted selection resets the window
     * to the selected item's errors.
     */
    public void selectModelItem(ModelItem aModelItem)
    {
      if(m_modelItemSelectionDisabled)
        return;
      
      setCurrentModelItem(aModelItem, true);
    }

    /**
     * When aResetValidationErrors is false, the caller has already set the window, as the
     * navigation methods do, so only the counts, the buttons and the highlight are refreshed.
     */
    private void setCurrentModelItem(ModelItem aModelItem, boolean aResetValidationErrors)
    {
      m_current_model_item = aModelItem;
      if(m_current_model_item == null)
        {
          m_error_count.setText("");
          m_error_count.setEnabled(false);

          if(aResetValidationErrors)
            {
              m_current_validation_error = null;
              m_next_validation_error = null;
              m_previous_validation_error = null;
            }
        }
      else
        {
          if(aResetValidationErrors)
            {
              // If the item has errors, its first error becomes current along with that error's
              // chain neighbours. With an empty list, no error is current and the neighbours come
              // from the item's own lookups called with null. A null list leaves the window
              // unchanged.
              Iterable validation_error_list = m_current_model_item.getValidationErrors();
              if(validation_error_list != null)
                {
                  m_current_validation_error = null;
                  Iterator iterator = validation_error_list.iterator();

                  if(iterator.hasNext())
                    {
                      m_current_validation_error = (ValidationError) iterator.next();
                      m_next_validation_error = m_current_validation_error.getNextValidationError();
                      m_previous_validation_error = m_current_validation_error.getPreviousValidationError();
                    }
                  else
                    {
                      m_next_validation_error = m_current_model_item.getNextValidationError(null);
                      m_previous_validation_error = m_current_model_item.getPreviousValidationError(null);
                    }
                }
            }
          
          // Sub is the scoped count minus the item's own count. For example, a model total of 12,
          // an item total of 7 and 2 errors on the item itself show 12/2/5.
          int total_error_count = m_model.getErrorCount(true);
          int item_error_count = m_current_model_item.getErrorCount(false);
          int sub_error_count = m_current_model_item.getErrorCount(true) - item_error_count;
          m_error_count.setText("" + total_error_count + "/" + item_error_count + "/" + sub_error_count);
          m_error_count.setEnabled(true);
        }

      boolean previous_enabled = m_previous_validation_error != null;
      boolean next_enabled = m_next_validation_error != null;
      // First is offered only when a first error exists, differs from the current one, and the
      // window is not at the start of a chain that continues forward. With previous null and next
      // set, the current error is the first, so the first button is off. Last mirrors this rule.
      boolean first_enabled = (previous_enabled || ! next_enabled)
          && m_first_validation_error != null
          && m_first_validation_error != m_current_validation_error;
      boolean last_enabled = (next_enabled || ! previous_enabled)
          && m_last_validation_error != null
          && m_last_validation_error != m_current_validation_error;
      
      m_first_button.setEnabled(first_enabled);
      m_previous_button.setEnabled(previous_enabled);
      m_next_button.setEnabled(next_enabled);
      m_last_button.setEnabled(last_enabled);

      highlightValidationError();
    }

    private ValidationError findFirstValidationError()
    {
      if(m_model == null)
        return null;

      // The chain start is the model's next error searched from null.
      return m_model.getNextValidationError(null);
    }

    /**
     * Takes the model's last item from getPreviousModelItem(null) and uses that item's final own
     * error. If the item has none, it falls back to the item's previous error searched from null.
     */
    private ValidationError findLastValidationError()
    {
      if(m_model == null)
        return null;

      ValidationError last_error = null;
      ModelItem last_item = m_model.getPreviousModelItem(null);
      // A model without items has no last error; a null error list counts as empty.
      if(last_item == null)
        return null;
      Iterable validation_error_list = last_item.getValidationErrors();
      if(validation_error_list != null)
        {
          Iterator iterator = validation_error_list.iterator();
          while(iterator.hasNext())
            last_error = (ValidationError) iterator.next();
        }

      if(last_error == null)
        last_error = last_item.getPreviousValidationError(null);

      return last_error;
    }

    /**
     * Jumps to the cached first error and clears previous. If no errors exist, the window empties
     * and the item selection is cleared.
     */
    private void selectFirstValidationError()
    {
      m_previous_validation_error = null;
      m_current_validation_error = m_first_validation_error;
      m_next_validation_error = m_current_validation_error == null ? null : m_current_validation_error.getNextValidationError();
      setCurrentModelItem(m_current_validation_error == null ? null : m_current_validation_error.getModelItem(), false);

      highlightValidationError();
    }
    
    private void selectPreviousValidationError()
    {
      // With nothing before the current error, this falls back to the first error instead of doing
      // nothing.
      if(m_previous_validation_error == null)
        {
          selectFirstValidationError();
          return;
        }

      // When no error is current, for example after selecting an item that has no errors, the
      // successor of previous is used as the starting point so the shift below has a value to move
      // into next.
      if(m_current_validation_error == null)
        m_current_validation_error = m_previous_validation_error.getNextValidationError();

      // Next must take the old current before current is overwritten, otherwise the step back
      // would lose it.
      m_next_validation_error = m_current_validation_error;
      m_current_validation_error = m_previous_validation_error;
      m_previous_validation_error = m_current_validation_error.getPreviousValidationError();
      setCurrentModelItem(m_current_validation_error.getModelItem(), false);
      
      highlightValidationError();
    }
    
    private void selectNextValidationError()
    {
      // With nothing after the current error, this jumps back to the first error.
      if(m_next_validation_error == null)
        {
          selectFirstValidationError();
          return;
        }

      if(m_current_validation_error == null)
        m_current_validation_error = m_next_validation_error.getPreviousValidationError();

      // Previous must take the old current before it is overwritten.
      m_previous_validation_error = m_current_validation_error;
      m_current_validation_error = m_next_validation_error;
      m_next_validation_error = m_current_validation_error.getNextValidationError();
      setCurrentModelItem(m_current_validation_error.getModelItem(), false);

      highlightValidationError();
    }
    
    /**
     * Jumps to the cached last error; next is cleared because nothing follows the last error.
     */
    private void selectLastValidationError()
    {
      Object last_item = null;
      m_current_validation_error = m_last_validation_error;
      m_previous_validation_error = m_current_validation_error == null ? null : m_current_validation_error.getPreviousValidationError();
      m_next_validation_error = null;
      setCurrentModelItem(m_current_validation_error == null ? null : m_current_validation_error.getModelItem(), false);

      highlightValidationError();
    }

    /**
     * An error is shown as red text on light red. Otherwise the text turns black, the field is
     * disabled, and the background is set to null so the field takes its background from its
     * parent.
     */
    private void highlightValidationError()
    {
      if(m_current_validation_error != null)
        {
          m_error_message.setText(m_current_validation_error.getErrorMessage());
          m_error_message.setEnabled(true);
          m_error_message.setForeground(ItemViewPanel.RED);
          m_error_message.setBackground(ItemViewPanel.LIGHT_RED);
        }
      else
        {
          m_error_message.setText("");
          m_error_message.setForeground(ItemViewPanel.BLACK);
          m_error_message.setEnabled(false);
          m_error_message.setBackground(null);
        }
          
      // ignore item selections echoed back by the editor while it highlights
      m_modelItemSelectionDisabled = true;
      m_model_editor_component.highlightValidationError(m_current_validation_error);
      m_modelItemSelectionDisabled = false;
    }
  }
