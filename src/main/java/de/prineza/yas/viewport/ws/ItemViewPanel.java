package de.prineza.yas.viewport.ws;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The {@code ItemViewPanel} is the base class for all panels that show the content of the WorkspaceItems.
 *
 */
abstract class ItemViewPanel extends JPanel implements KeyListener {
    /**
     * Updates the panel.
     */
    abstract void updatePanel();


    /**
     * @return {@code WorkspaceItem} associated with the item view panel.
     */
    abstract WorkspaceItem getWorkspaceItem();


    /**
     * Sets a {@code WorkspaceItem} to be associated with the item view panel.
     *
     * @param workspace_item The {@code WorkspaceItem} to be associated.
     */
    abstract void setWorkspaceItem(WorkspaceItem workspace_item);


    /**
     * Enables or disables the read-only mode.
     *
     * @param is_editable {@code true} for enabling editing or {@code false} for read-only.
     */
    abstract void setEditable(boolean is_editable);


    /**
     * Synchronizes the changes from the panel back to the item.
     *
     * @return {@code true} if nothing changed or the changes have been synchronized.
     */
    abstract boolean syncBackChanges();

    /**
     * Sets a certain field back to focus.
     *
     * @param field_id The {@code id} of the field to be focused.
     */
    abstract void setFocus(int field_id);

    private static void increasePreferredSize(Component c, int width, int height) {
        Dimension size = c.getPreferredSize();
        // Grows the current preferred size; for example, a 100x20 preferred size with (0, 1)
        // becomes 100x21.
        c.setPreferredSize(new Dimension(size.width + width, size.height + height));
    }


    /**
     * Creates a JTextField with a higher preferred size.
     *
     * @see JTextField
     * @return {@code JTextField} with higher preferred size (1 pixel).
     */
    JTextField createTextField() {
        // One extra pixel of height is added so that text fields can show their content in full.
        JTextField field = new JTextField();
        increasePreferredSize(field, 0, 1);
        return field;
    }


    /**
     * Creates a JTextField with a higher preferred size.
     *
     * @param columns Number of columns to be shown.
     * @see JTextField
     * @return {@code JTextField} with higher preferred size (1 pixel).
     */
    JTextField createTextField(int columns) {
        JTextField field = new JTextField(columns);
        increasePreferredSize(field, 0, 1);
        return field;
    }


    /**
     * Creates a JTextField with a higher preferred size.
     *
     * @param text Text to be contained inside the text field.
     * @see JTextField
     * @return {@code JTextField} with higher preferred size (1 pixel).
     */
    JTextField createTextField(String text) {
        JTextField field = new JTextField(text);
        increasePreferredSize(field, 0, 1);
        return field;
    }


    /**
     * Is triggered by the event a key is pressed.
     *
     * @param e The {@code event} description.
     */
    public void keyPressed(KeyEvent e) {
    }


    /**
     * Is triggered by the event a key is released.
     *
     * @param e The {@code event} description.
     */
    public void keyReleased(KeyEvent e) {
    }


    /**
     * Is triggered by the event a key is typed by the user.
     *
     * @param e The {@code event} description.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Shows the main pane.
     */
    public void showMainPane() {
    }

}
