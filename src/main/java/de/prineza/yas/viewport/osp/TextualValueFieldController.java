/*
 * Edits one float, integer or string value, showing either a text field or a null label as the
 * current component and telling the parent through notifyCurrentComponentExchanged when that
 * component changes. setValue picks the display by the incoming value's type code, while getValue
 * and getCopyOfValueStructure parse the text by the declared type in m_type. Typed keys report a
 * modification, and Enter or focus loss report to the descriptor with true or false. Popup menus
 * offer setting the value to null or editing a null value, and a double-click on the null label
 * fills in a default chosen from the type's bounds.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.FloatType;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.IntegerType;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.InvalidValueError;
import de.prineza.yas.db.osp.StringType;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.Value;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

class TextualValueFieldController extends ValueFieldController implements FocusListener, KeyListener {

    // value type codes: 4 = float, 5 = integer, 6 = string

    private JTextField m_textfield = null;

    TextualValueFieldController(ParentValueFieldController parent_controller, DataTypeDescriptor type) {
        super(parent_controller, type);
    }

    void setEditable(boolean arg_editable) {
        if (m_textfield != null) {
            m_textfield.setEditable(arg_editable);
        }
    }

    /**
     * Created lazily on the first non-null value or preset; the preferred height grows by one
     * pixel, and this controller listens for Enter, focus, keys and mouse.
     */
    private void initializeTextField() {
        m_textfield = new JTextField();
        Dimension preferred_size = m_textfield.getPreferredSize();
        m_textfield.setPreferredSize(new Dimension(preferred_size.width, preferred_size.height + 1));
        m_textfield.setEditable(isContextEditable());
        m_textfield.addActionListener(this);
        m_textfield.addFocusListener(this);
        m_textfield.addKeyListener(this);
        m_textfield.addMouseListener(this);
    }

    void setValue(Value new_value) {
        JComponent previous_component = m_current_component;
        // A null reference and a value whose isNull reports true are both shown as the null label.
        if (new_value == null || new_value.isNull()) {
            if (m_null_label == null) {
                initializeNullLabel();
            }
            // The parent is notified only when the component actually changes, so repeated null
            // values cause no exchange.
            if (m_current_component != m_null_label) {
                m_current_component = m_null_label;
                notifyCurrentComponentExchanged(previous_component, m_current_component);
            }
            m_is_value_null = true;
        } else {
            m_is_value_null = false;
            if (m_textfield == null) {
                initializeTextField();
            }
            // The branch follows the value's own type, not m_type; an unknown code throws after
            // the null flag is already cleared and the text field created.
            int value_type = new_value.getType();
            if (value_type == 4) {
                m_textfield.setText("" + ((FloatValue) new_value).getValue());
            } else if (value_type == 5) {
                m_textfield.setText("" + ((IntegerValue) new_value).getValue());
            } else if (value_type == 6) {
                m_textfield.setText(((StringValue) new_value).getValue());
            } else {
                throw new RuntimeException("Actual value has unexpected data type");
            }
            if (m_current_component != m_textfield) {
                m_current_component = m_textfield;
                notifyCurrentComponentExchanged(previous_component, m_current_component);
            }
        }
    }

    /**
     * Raw, unparsed text of the field.
     */
    String getValueRepresentation() {
        return m_textfield.getText();
    }

    /**
     * Returns null for a null value and for an unknown type. Numeric text that does not parse
     * throws an InvalidValueError, which the attribute row shows to the user.
     */
    Value getValue() {
        try {
            if (m_is_value_null) {
                return null;
            }
            // Example: with integer type 5 and the text "3.5", Long.parseLong fails and the caller
            // gets InvalidValueError "Invalid value: 3.5".
            if (m_type.getType() == 4) {
                return new FloatValue(Double.parseDouble(m_textfield.getText()));
            } else if (m_type.getType() == 5) {
                return new IntegerValue(Long.parseLong(m_textfield.getText()));
            } else if (m_type.getType() == 6) {
                return new StringValue(m_textfield.getText());
            } else {
                return null;
            }
        } catch (NumberFormatException nfe) {
            throw new InvalidValueError("Invalid value: " + m_textfield.getText());
        }
    }

    void processActionEvent(ActionEvent e) {
        // Enter in the text field reports with true; any other source is handled by its action
        // command.
        if (e.getSource() == m_textfield) {
            notifyDescriptor(this, true);
        } else {
            dispatchActionCommand(e.getActionCommand());
        }
    }

    public void keyTyped(KeyEvent e) {  // notification occurs with each individually typed key
        try {
            processKeyTypedEvent(e);
        } catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, e);
        }
    }

    private void processKeyTypedEvent(KeyEvent e) {
        try {
            // Consumed key events are skipped; every other typed key marks the field modified.
            if (!e.isConsumed()) {
                notifyFieldModified();
            }
        } catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, e);
        }
    }

    public void focusLost(FocusEvent e) {
        try {
            processFocusLostEvent(e);
        } catch (RuntimeException ex) {
            getMainServiceProvider().processUnhandledException(ex, e);
        }
    }

    public void processFocusLostEvent(FocusEvent e) {
        // Nothing happens unless hasFocus() reports true; a loss from the text field reports with
        // false, unlike the true sent for Enter.
        if (!hasFocus()) {
            return;
        }
        if (e.getSource() == m_textfield) {
            notifyDescriptor(this, false);
            return;
        }
    }

    public void focusLost() {
        // Builds a synthetic FOCUS_LOST from the text field so callers can run the same path
        // without a real focus change.
        processFocusLostEvent(new FocusEvent(m_textfield, FocusEvent.FOCUS_LOST));
    }

    void processMouseClickedEvent(MouseEvent e) {
        // A popup trigger ends handling here, so such a click never leads to the double-click
        // edit.
        if (checkPopupMenu(e)) {
            return;
        }
        // Only a double-click on the null label in an editable context fills in a default; actions
        // are suspended and exchange notification enabled around setInitialValue, and the finally
        // block resets both even if it throws.
        if (e.getClickCount() == 2 && m_current_component == m_null_label && isContextEditable()) {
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
        // The popup trigger is checked on press, release and click because platforms differ on
        // which mouse event carries it.
        checkPopupMenu(e);
    }

    void processMouseReleasedEvent(MouseEvent e) {
        checkPopupMenu(e);
    }

    private boolean checkPopupMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return false;
        }
        JPopupMenu field_popup = null;
        // The text field offers setting the value to null, and the null label offers editing; any
        // other component gets no menu, yet the method still returns true.
        if (m_current_component == m_textfield) {
            field_popup = new JPopupMenu();
            addSetNullMenuItem(field_popup);
        } else if (m_current_component == m_null_label) {
            field_popup = new JPopupMenu();
            addEditValueMenuItem(field_popup);
        }
        if (field_popup != null) {
            field_popup.show(e.getComponent(), e.getX(), e.getY());
        }
        return true;
    }

    boolean dispatchActionCommand(String action_command_string) {
        // Commands the superclass does not handle are treated as an internal error.
        if (super.dispatchActionCommand(action_command_string)) {
            return true;
        }
        throw new RuntimeException("INTERNAL ERROR: unexpected command '" + action_command_string + "'");
    }

    void presetInitialValue(boolean callback_notification) {
        String initial_value = null;
        if (m_type.getType() == 4) {
            FloatType float_type = (FloatType) m_type;
            Double min_value = float_type.getMinValue();
            Double max_value = float_type.getMaxValue();
            // The default lies within the bounds: zero if the range allows it, else the lower
            // bound when it is non-negative, else the upper bound. Examples: min 5 and max 10 give
            // "5", min -10 and max -3 give "-3", only max 7 gives "0.0".
            if ((min_value == null || min_value <= 0) && (max_value == null || max_value >= 0)) {
                initial_value = "0.0";
            } else if (min_value != null && min_value >= 0) {
                initial_value = min_value.toString();
            } else {
                // max_value is non-null here, because reaching this branch requires an upper bound
                // below zero.
                initial_value = max_value.toString();
            }
        } else if (m_type.getType() == 5) {

            IntegerType integer_type = (IntegerType) m_type;
            Long min_value = integer_type.getMinValue();
            Long max_value = integer_type.getMaxValue();
            // Same bound selection as for floats, with "0" as the zero text.
            if ((min_value == null || min_value <= 0) && (max_value == null || max_value >= 0)) {
                initial_value = "0";
            } else if (min_value != null && min_value >= 0) {
                initial_value = min_value.toString();
            } else {
                initial_value = max_value.toString();
            }

        } else if (m_type.getType() == 6) {

            StringType string_type = (StringType) m_type;
            // A string type gets min length question marks, e.g. 3 gives "???"; a length of zero
            // or less gives an empty but non-null text.
            int min_length = string_type.getMinLength();
            StringBuilder sb = new StringBuilder();
            while (min_length-- > 0) {
                sb.append("?");
            }
            initial_value = sb.toString();

        }
        // Unknown types leave the field untouched; otherwise the text field is shown and the
        // parent notified, even if it was already current.
        if (initial_value != null) {
            JComponent previous_component = m_current_component;
            if (m_textfield == null) {
                initializeTextField();
            }
            m_is_value_null = false;
            m_textfield.setText(initial_value);
            m_current_component = m_textfield;
            notifyCurrentComponentExchanged(previous_component, m_current_component);
        }
    }

    Value getCopyOfValueStructure(boolean callback_notification) {
        try {
            // Unlike getValue, a null state yields an empty typed value from the no-arg
            // constructor, and unparsable text prints a message and returns null instead of
            // throwing.
            if (m_type.getType() == 4) {
                if (m_is_value_null) {
                    return new FloatValue();
                } else {
                    return new FloatValue(Double.parseDouble(m_textfield.getText()));
                }
            } else if (m_type.getType() == 5) {
                if (m_is_value_null) {
                    return new IntegerValue();
                } else {
                    return new IntegerValue(Long.parseLong(m_textfield.getText()));
                }
            } else if (m_type.getType() == 6) {
                if (m_is_value_null) {
                    return new StringValue();
                } else {
                    return new StringValue(m_textfield.getText());
                }
            } else {
                return null;
            }
        } catch (NumberFormatException nfe) {
            System.out.println("ERROR: TextualValueFieldController::getValue() / exception caught: " + nfe.getMessage());
            return null;
        }
    }

    public String toString() {
        return "TextualValueFieldController[" + getAttribute().getName() + "]";
    }

}
