/*
 * Displays a field whose data type has no editor: a fixed label with an etched border, while
 * edits, values, events and presets are ignored, and both value and representation come back as
 * null.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Value;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class UnsupportedFieldController extends ValueFieldController {

    JLabel m_unsupported_label = null;

    UnsupportedFieldController(ParentValueFieldController parent_controller, DataTypeDescriptor type) {
        super(parent_controller, type);
        m_unsupported_label = new JLabel(getUnsupportedDataTypeLabelText());
        m_unsupported_label.setBorder(BorderFactory.createEtchedBorder());
        m_current_component = m_unsupported_label;
        // Marked non-null from the start, although getValue returns null.
        m_is_value_null = false;
    }

    void setEditable(boolean arg_editable) {
    }

    void setValue(Value new_value) {
    }

    String getValueRepresentation() {
        return null;
    }

    Value getValue() {
        return null;
    }

    void processActionEvent(ActionEvent e) {
    }

    void processMouseClickedEvent(MouseEvent e) {
    }

    void processMousePressedEvent(MouseEvent e) {
    }

    void processMouseReleasedEvent(MouseEvent e) {
    }

    void presetInitialValue(boolean callback_notification) {
    }

    Value getCopyOfValueStructure(boolean callback_notification) {
        return getValue();
    }

    public String toString() {
        return "UnsupportedFieldController[" + getAttribute().getName() + "]";
    }

}
