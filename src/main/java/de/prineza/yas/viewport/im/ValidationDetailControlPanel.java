/*
 * Keeps a list of the validation errors to step through and the index of the selected one.
 * updateErrorNavigation rebuilds the list from the data type and resets the selection. The four
 * buttons move the selection through actionPerformed, and select updates the buttons, the message
 * field and the highlight in the dialog. The dialog must be set, since collecting errors asks it
 * which items it shows.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.ValidationError;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

  /**
   * Steps through the validation errors of the data type shown in a data type configuration
   * dialog, as the validation control panel does for a whole model, and highlights each in the
   * dialog. Errors of items the dialog does not show are skipped.
   */
  class ValidationDetailControlPanel
  extends JPanel
  implements ActionListener
  {
    private DataTypeConfigurationDialog m_dialog;
    private DataType m_data_type;

    private JTextField m_error_count = new JTextField(4);
    private JButton m_first_button = createButton("<<", "Go to first error");
    private JButton m_previous_button = createButton("<", "Go to previous error");
    private JButton m_next_button = createButton(">", "Go to next error");
    private JButton m_last_button = createButton(">>", "Go to last error");
    private JTextField m_error_message = new JTextField(30);

    /**
     * Holds the errors in the order they are stepped through: the data type's own errors first,
     * then those of its sub-items.
     */
    private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();
    /**
     * -1 means no error is selected.
     */
    private int m_current_index = -1;

    ValidationDetailControlPanel(DataTypeConfigurationDialog aDialog, DataType aDataType)
    {
      super(new FlowLayout(FlowLayout.LEFT));

      m_dialog = aDialog;
      m_data_type = aDataType;

      m_error_count.setEditable(false);
      m_error_count.setToolTipText("Number of validation errors of the data type");
      m_error_message.setEditable(false);
      add(new JLabel(" Errors: "));
      add(m_error_count);
      add(new JLabel(" Navigate: "));
      add(m_first_button);
      add(m_previous_button);
      add(m_next_button);
      add(m_last_button);
      add(new JLabel(" Error message: "));
      add(m_error_message);

      // Fills the count and sets the button states at once, so the panel is consistent before any
      // click.
      updateErrorNavigation();
    }

    private JButton createButton(String aText, String aToolTipText)
    {
      JButton button = new JButton(aText);
      button.setToolTipText(aToolTipText);
      button.addActionListener(this);
      return button;
    }

    /**
     * Collects the errors of the data type and its sub-items that the dialog shows.
     */
    void updateErrorNavigation()
    {
      // Clears the list first, so calling this again does not add errors twice.
      m_validation_errors.clear();
      if(m_data_type != null)
        {
          for(ValidationError error : m_data_type.getValidationErrors())
            addIfDisplayed(error);
          // Walks the chain that begins with the error getNextValidationError(null) returns, and
          // stops at the first error whose item is not a descendant of the data type. Only the
          // unbroken run of sub-item errors from there is collected.
          for(ValidationError error = m_data_type.getNextValidationError(null);
              error != null && error.getModelItem().isDescendantOf(m_data_type);
              error = error.getNextValidationError())
            addIfDisplayed(error);
        }
      m_error_count.setText("" + m_validation_errors.size());
      // Resets to no selection. With no errors, all four buttons end up disabled; with some
      // errors, first, next and last are enabled.
      select(-1);
    }

    private void addIfDisplayed(ValidationError aError)
    {
      if(m_dialog.isDisplayed(aError.getModelItem()))
        m_validation_errors.add(aError);
    }

    public void actionPerformed(ActionEvent aActionEvent)
    {
      // Any runtime exception from selecting or highlighting goes to the main service provider
      // instead of escaping the event.
      try
        {
          Object source = aActionEvent.getSource();
          int last = m_validation_errors.size() - 1;
          if(source == m_first_button)
            select(0);
          else if(source == m_previous_button)
            select(m_current_index - 1);
          else if(source == m_next_button)
            select(m_current_index + 1);
          else if(source == m_last_button)
            select(last);
        }
      catch(RuntimeException exception)
        {m_dialog.getMainServiceProvider().processUnhandledException(exception, aActionEvent);}
    }

    /**
     * Makes the error at the index current and highlights it; -1 highlights none.
     */
    private void select(int aIndex)
    {
      m_current_index = aIndex;
      // The index stays in range because select disables previous at 0 and next at the last index.
      // For example, with 3 errors and index 2, only first and previous are enabled.
      ValidationError error = aIndex < 0 ? null : m_validation_errors.get(aIndex);
      int last = m_validation_errors.size() - 1;
      m_first_button.setEnabled(last >= 0 && aIndex != 0);
      m_previous_button.setEnabled(aIndex > 0);
      m_next_button.setEnabled(aIndex < last);
      m_last_button.setEnabled(last >= 0 && aIndex != last);

      m_error_message.setText(error == null ? "" : error.getErrorMessage());
      m_error_message.setForeground(error == null ? ItemViewPanel.BLACK : ItemViewPanel.RED);
      m_error_message.setBackground(error == null ? null : ItemViewPanel.LIGHT_RED);
      // The dialog is asked to highlight only when an error is selected.
      if(error != null)
        m_dialog.highlightValidationError(error);
    }
  }
