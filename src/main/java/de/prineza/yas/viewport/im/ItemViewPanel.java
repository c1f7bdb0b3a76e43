/*
 * Abstract Swing panel base for item views that show and edit model items: it holds the main
 * service provider, supplies colour tables and helpers to highlight fields by validation or change
 * state, text-field factories, and keystroke filters for name and number input. Its rename helpers
 * ask the user, one dialog per dependent reference, how each reference to a renamed item, type or
 * data member should be handled, then act on the choices and set the new local name. All action
 * events pass through a final actionPerformed that drops events while one is being handled and
 * sends runtime exceptions to the service provider, while subclasses supply the model item, panel
 * refresh, editing, validation display and change syncing.
 */
package de.prineza.yas.viewport.im;

import de.prineza.yas.db.im.DataMember;
import de.prineza.yas.db.im.DataMemberReferrer;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.NamedModelItemOwner;
import de.prineza.yas.db.im.NamedType;
import de.prineza.yas.db.im.NamedTypeReferrer;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValidationError;
import de.prineza.yas.db.im.ValueExpression;
import de.prineza.yas.db.im.ValueExpressionContainer;
import de.prineza.yas.db.im.VersionRelatedModelItem;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

abstract class ItemViewPanel extends JPanel implements ActionListener, KeyListener
{
    /**
     * Highlight codes index the three colour arrays below, so each value must stay within
     * MIN..MAX; ERROR_CHANGED (3) combines both states, e.g. a light red background, blue text and
     * red label.
     */
    final static byte HIGHLIGHT_MIN = 0; // for range checks only
    final static byte HIGHLIGHT_DEFAULT = 0;
    final static byte HIGHLIGHT_ERROR = 1;
    final static byte HIGHLIGHT_CHANGED = 2;
    final static byte HIGHLIGHT_ERROR_CHANGED = 3;
    final static byte HIGHLIGHT_MAX = 3; // for range checks only
    
    public static final Color BLACK = Color.black;
    public static final Color WHITE = Color.white;
    public static final Color RED = Color.red;
    public static final Color LIGHT_RED = new Color(255, 220, 220);
    public static final Color BLUE = Color.blue;
    public static final Color LIGHT_BLUE = new Color(220, 220, 255);
    private static Color DISABLED = null;
    /**
     * Parallel tables indexed by highlight code: background applies only to editable fields,
     * foreground to the field text, label colour to the caption; e.g. HIGHLIGHT_CHANGED (2) gives
     * white background, blue text, black label.
     */
    static Color[] s_background_property_color = { WHITE, LIGHT_RED, WHITE, LIGHT_RED };
    static Color[] s_foreground_property_color = { BLACK, RED, BLUE, BLUE };
    static Color[] s_label_color = { BLACK, RED, BLACK, RED };

    /**
     * Holds the same array reference as VersionRelatedModelItem, not a copy, so both names see the
     * same elements.
     */
    public static final String[] s_cm_status_names = VersionRelatedModelItem.s_cm_status_names;    

    ////////////////////
    // ATTRIBUTES
    ////////////////////
    private MainServiceProvider m_main_services = null;
    
    /**
     * Cleared by actionPerformed while a subclass handles an event, so further action events
     * arriving meanwhile are ignored rather than handled reentrantly.
     */
    private boolean m_actions_enabled = true;

    
    ////////////////////
    // INPLEMENTATION
    ////////////////////
    /**
     * Standard Constructor
     * @param main_services MainServiceProvider
     */
    ItemViewPanel(MainServiceProvider main_services)
    {
        // Every later getter dereferences this provider, so a null argument surfaces only when
        // getMainWindow, getResourceLoader or exception reporting is first used.
        m_main_services = main_services;
    }

    /**
     * @return MainServiceProvider
     */
    final MainServiceProvider getMainServiceProvider()
    {
        return m_main_services;
    }
    
    final Frame getMainWindow()
    {
        // Reaches the frame through the main object of the provider; used as the owner for
        // dialogs.
        return m_main_services.getMain().getMainWindow();
    }
    
    final ResourceLoader getResourceLoader()
    {
        return m_main_services.getResourceLoader();
    }
    
    abstract void updatePanel();
    
    abstract ModelItem getModelItem();
    
    abstract void setModelItem(ModelItem mi);
    
    /**
     * @param editable boolean
     */
    abstract void setEditable(boolean editable);

    
    //-------------------------------------------------------------------//
    //                     	    M ODEL C HECK                            //
    //-------------------------------------------------------------------//
    
    abstract void highlightValidationError(ValidationError ve);
    
    abstract boolean syncBackChanges();
    
    abstract void setFocus(int editor_type_id);
    

    private static void increasePreferredSize(Component comp, int width, int height)
    {
        // resize the component (it should have been resized on ScrollPane)
        Dimension dim = comp.getPreferredSize();
        // Grows the current preferred size rather than setting an absolute one, so the default
        // size computed from columns or initial text is kept and only the delta is added.
        comp.setPreferredSize(new Dimension(dim.width+width, dim.height+height));
    }
    JTextField createTextField()
    {
        JTextField tf = new JTextField();
        // Each factory adds one pixel of preferred height to the new field, so all fields created
        // through these helpers share the same size adjustment.
        increasePreferredSize(tf, 0, 1);
        return tf;
    }
    JTextField createTextField(int w)
    {
        JTextField tf = new JTextField(w);
        increasePreferredSize(tf, 0, 1);
        return tf;
    }
    JTextField createTextField(String str)
    {
        JTextField tf = new JTextField(str);
        increasePreferredSize(tf, 0, 1);
        return tf;
    }
    static void blockIllegalNameCharacter(KeyEvent e)
    {
        // Meant for keyTyped handlers: consuming a key-typed event keeps a Swing text component
        // from inserting the character, so rejected characters never reach the field.
        if (!UtilityFunctions.isLegalNameCharacter(e.getKeyChar()))
            e.consume();
    }
    static void blockIllegalNameCharacter(KeyEvent e, char[] special_chars)
    {
        char c = e.getKeyChar();
        // The extra array widens the allowed set; a character passes if either the name rule or
        // the array accepts it, e.g. allowing '-' alongside legal name characters.
        if (!UtilityFunctions.isLegalNameCharacter(c) && !isSpecifiedCharacter(c, special_chars))
            e.consume();
    }
    static void blockIllegalQualifiedNameCharacter(KeyEvent e)
    {
        if (!UtilityFunctions.isLegalQualifiedNameCharacter(e.getKeyChar()))
            e.consume();
    }
    static void blockIllegalQualifiedNameCharacter(KeyEvent e, char[] special_chars)
    {
        char c = e.getKeyChar();
        if (!UtilityFunctions.isLegalQualifiedNameCharacter(c) && !isSpecifiedCharacter(c, special_chars))
            e.consume();
    }
    static void blockNonDigitCharacter(KeyEvent e)
    {
        char c = e.getKeyChar();
        // The c < 0x80 test restricts input to ASCII '0'..'9', since Character.isDigit also
        // accepts digits from other scripts such as Arabic-Indic digits.
        if (!(c < 0x80 && Character.isDigit(c)))
            e.consume();
    }
    static void blockNonDigitCharacter(KeyEvent e, char[] special_chars)
    {
        char c = e.getKeyChar();
        // Both digits and listed characters must also be ASCII here, so a non-ASCII entry in
        // special_chars is still blocked.
        if (!(c < 0x80 && (Character.isDigit(c) || isSpecifiedCharacter(c, special_chars))))
            e.consume();
    }
    static void blockNonSpecifiedCharacter(KeyEvent e, char[] special_chars)
    {
        char c = e.getKeyChar();
        // Whitelist only: every character not in the array is consumed, including digits and
        // letters.
        if (!isSpecifiedCharacter(c, special_chars))
            e.consume();
    }
    private static boolean isSpecifiedCharacter(char c, char[] special_chars)
    {
        // Linear scan; the arrays are expected to be short, and an empty array matches nothing.
        for (int i=0; i<special_chars.length; i++)
        {
            if (c == special_chars[i])
                return true;
        }
        return false;
    }
    
    void highlightProperty(byte type, JComponent property_field)
    {
        // The shorter overloads fill in no label and no focus change, then delegate to the
        // four-argument form.
        highlightProperty(type, property_field, null, false);
    }

    void highlightProperty(byte type, JComponent property_field, boolean set_focus)
    {
        highlightProperty(type, property_field, null, set_focus);
    }

    void highlightProperty(byte type, JComponent property_field, JLabel property_label)
    {
        highlightProperty(type, property_field, property_label, false);
    }

    void highlightProperty(byte type, JComponent property_field, JLabel property_label, boolean set_focus)
    {
        // Important: if setting text-box to normal color, then consider whether value was designed as editable or not
        if (DISABLED == null)
            DISABLED = this.getBackground();
        
        // Out-of-range codes fall back to the default colours instead of indexing past the arrays,
        // e.g. type 7 is shown like HIGHLIGHT_DEFAULT.
        if (type < HIGHLIGHT_MIN || type > HIGHLIGHT_MAX)
            type = HIGHLIGHT_DEFAULT;
        if (property_field != null)
        {
            boolean is_editable = false;
            // Only text components and combo boxes report editability; any other component counts
            // as read-only and always gets the disabled background.
            if (property_field instanceof JTextComponent) // includes JTextField, JTextArea
                is_editable = ((JTextComponent)property_field).isEditable();
            else if (property_field instanceof JComboBox)
                is_editable = ((JComboBox)property_field).isEditable();
            if (is_editable)
                property_field.setBackground(s_background_property_color[type]);
            else
                property_field.setBackground(DISABLED);             
            property_field.setForeground(s_foreground_property_color[type]);
            // requestFocusInWindow lets the field with a validation error take the caret when the
            // panel is in an active window.
            if (set_focus)
                property_field.requestFocusInWindow();
        }
        if (property_label != null)
        {
            property_label.setForeground(s_label_color[type]);
        }
    }
    
    void changeItemName(NamedModelItem item, JTextField name_field, Component dialog_parent)
    {
        // Renames a named model item from the field text after asking how to treat references into
        // its scope; a null argument or a trimmed text equal to the current name leaves everything
        // untouched.
        if (item == null || name_field == null || dialog_parent == null)
            return;
        String current_name = item.getLocalName();
        String new_name = name_field.getText().trim();
        // A missing current name is treated as empty so equals can compare, e.g. a null name and a
        // blank field count as unchanged.
        current_name = (current_name == null ? "" : current_name);
        new_name = (new_name == null ? "" : new_name);
        if (current_name.equals(new_name))
            return; // no change was made to the item-name
        
        // SET THE NEW NAME
        // store here all the dependent references to modify in some way
        HashMap<ModelItem, String> reference_options = new HashMap<ModelItem, String>();
        // Only owners of other named items gather dependent referrers; for any other item the code
        // skips straight to setting the new name.
        if (item instanceof NamedModelItemOwner)
        {
            // register all substructure of the model item for which references may become invalid
            Vector<ModelItem> dependent_references = new Vector<ModelItem>();
            ((NamedModelItemOwner)item).getAllRegisteredNamedModelItemReferrers(dependent_references);
            
            // determine all dependent model-item references, i.e. all references from model items having an owner level less than the current one to model items that have a higher or equal level as the current model item
            Iterator<ModelItem> iter = dependent_references.iterator();
            int counter = 0;
            dependent_references_loop:
            while (iter.hasNext())
            {
                ModelItem referrer = iter.next();
                String[] options;
                String default_option;
                int max_index = dependent_references.size()-1;
                // With a single referrer max_index is 0, so the short four-option set without the
                // "all" choices is shown; with several referrers the seven-option set appears.
                if (counter < max_index)
                {
                    options = new String[] { "Adapt", "Adapt all", "Detach", "Detach all", "Delete", "Delete all", "Cancel" };
                    default_option = "Adapt";
                }
                else
                {
                    options = new String[] { "Adapt", "Detach", "Delete", "Cancel" };
                    default_option = "Adapt";
                }
                
                // present dialogue
                JOptionPane input_panel = new JOptionPane(
                        "You are about to change the name of item " + item.getFullName() + "\n"
                        + "There is at least one member or type reference from a model item outside\n"
                        + "of the renamed scope to a model item within the renamed scope.\n"
                        + "For every single or all of these dependent references you have the\n"
                        + "following options:\n"
                        + " - Adapt (all) : Adapt the dependent reference(s) to the changed scope name\n"
                        + " - Detach (all) : Decouple the dependent reference(s) from the model item(s)\n"
                        + "                  within the renamed scope thus keeping its/their name\n"
                        + " - Delete (all) : Delete the dependent reference(s) from its/their respective owner(s)\n"
                        + " - Cancel : Cancel the complete operation and keep the item name unchanged\n"
                        + "\n"
                        + "Select an option to apply to model item\n\n"
                        + referrer.getFullItemID() + "\n",
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.YES_NO_OPTION,
                        null,
                        options,
                        default_option);
                // The dialog is modal, so setVisible blocks until the user picks an option or
                // closes the window.
                JDialog dialog = input_panel.createDialog(dialog_parent, null); // dialog_parent could also be this / getRootPane()
                dialog.setVisible(true);
                // JOptionPane returns the chosen option object, here one of the option strings;
                // closing the window gives null, which is mapped to Cancel.
                String answer_str = (String) input_panel.getValue();
                if (answer_str == null) // dialog closed without selecting an option
                    answer_str = "Cancel";
                // An "all" answer applies to the current referrer and then drains the same
                // iterator, so every remaining referrer gets the same action without further
                // dialogs.
                if (answer_str.equals("Adapt all"))
                {
                    reference_options.put(referrer, "Adapt");
                    for ( ; iter.hasNext(); )
                    {
                        referrer = iter.next();
                        reference_options.put(referrer, "Adapt");
                    }
                    break dependent_references_loop;
                }
                if (answer_str.equals("Detach all"))
                {
                    reference_options.put(referrer, "Detach");
                    for ( ; iter.hasNext(); )
                    {
                        referrer = iter.next();
                        reference_options.put(referrer, "Detach");
                    }
                    break dependent_references_loop;
                }
                if (answer_str.equals("Delete all"))
                {
                    reference_options.put(referrer, "Delete");
                    for ( ; iter.hasNext(); )
                    {
                        referrer = iter.next();
                        reference_options.put(referrer, "Delete");
                    }
                    break dependent_references_loop;
                }
                // Cancel restores the original text and returns before any reference has been
                // touched or the name set, because detaching happens only after all answers are
                // collected.
                if (answer_str.equals("Cancel"))
                {
                    name_field.setText(current_name);
                    return;
                }
                // Single answers are stored under the referrer and the loop goes on to ask about
                // the next one.
                reference_options.put(referrer, answer_str);
                continue dependent_references_loop;
            }

            // now modify dependent references according to the user's input
            // Detach
            Set<Map.Entry<ModelItem, String>> entry_set = reference_options.entrySet();
            // Answers are applied only after the whole dialog sequence, in HashMap order, which
            // need not match the order the user was asked in.
            Iterator<Map.Entry<ModelItem, String>> entries = entry_set.iterator();
            while (entries.hasNext())
            {
                Map.Entry<ModelItem, String> entry = entries.next();
                ModelItem referrer = entry.getKey();
                String action = entry.getValue();
                if (action == null)
                    continue;
                if (action.equals("Detach"))
                {
                    // A referrer that is both a type and a member referrer only has its type
                    // reference detached, because the type branch is tested first.
                    if (referrer instanceof NamedTypeReferrer)
                    {
                        ((NamedTypeReferrer)referrer).detachTypeReference();
                    }
                    else if (referrer instanceof DataMemberReferrer)
                    {
                        ((DataMemberReferrer)referrer).detachMemberReference();
                    }
                }
            }
        }

        // in any case, set the new item name now
        item.setLocalName(new_name);

        return;
    }
    
    void changeTypeName(NamedType type, JTextField name_field, Component dialog_parent)
    {
        // Same two-phase flow as changeItemName, but for references to a named type, which come
        // from the type itself rather than from a scope walk.
        if (type == null || name_field == null || dialog_parent == null)
            return;
        // store here all the dependent references to modify in some way
        HashMap<NamedTypeReferrer, String> reference_options = new HashMap<NamedTypeReferrer, String>();
        String current_name = type.getLocalName();
        String new_name = name_field.getText().trim();
        current_name = (current_name == null ? "" : current_name);
        new_name = (new_name == null ? "" : new_name);
        if (current_name.equals(new_name))
            return; // no change was made to the type name
        
        // check whether there are references to the renamed type
        // determine all dependent type references, i.e. all references from model items to the type
        Vector<NamedTypeReferrer> dependent_references = new Vector<NamedTypeReferrer>();

        // The referrers are gathered into a Vector so the loop can use its size for the last-index
        // test that picks the dialog options.
        for (NamedTypeReferrer named_type_referrer : type.getNamedTypeReferrers())
            dependent_references.add(named_type_referrer);
            
        Iterator<NamedTypeReferrer> iter = dependent_references.iterator();
        int counter = 0;
        dependent_references_loop:
        while (iter.hasNext())
        {
            NamedTypeReferrer referrer = iter.next();
            String[] options;
            String default_option;
            int max_index = dependent_references.size()-1;
            if (counter < max_index)
            {
                options = new String[] { "Adapt", "Adapt all", "Detach", "Detach all", "Delete", "Delete all", "Cancel" };
                default_option = "Adapt";
            }
            else
            {
                options = new String[] { "Adapt", "Detach", "Delete", "Cancel" };
                default_option = "Adapt";
            }
            
            // present dialogue
            JOptionPane input_panel = new JOptionPane(
                    "You are about to change the name of type " + type.getFullName() + "\n"
                    + "There is at least one reference to this type from another model item.\n"
                    + "For every single or all of these dependent references you have the\n"
                    + "following options:\n"
                    + " - Adapt (all) : Adapt the dependent reference(s) to the changed type name\n"
                    + " - Detach (all) : Decouple the dependent reference(s) from the type keeping its/their name\n"
                    + " - Delete (all) : Delete the dependent reference(s) from its/their respective owner(s)\n"
                    + " - Cancel : Cancel the complete operation and keep the type name unchanged\n"
                    + "\n"
                    + "Select an option to apply to model item\n\n"
                    + referrer.getFullItemID() + "\n",
                    JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.YES_NO_OPTION,
                    null,
                    options,
                    default_option);
            JDialog dialog = input_panel.createDialog(dialog_parent, null); // dialog_parent could also be this / getRootPane()
            dialog.setVisible(true);
            String answer_str = (String) input_panel.getValue();
            // As with items, a closed window counts as Cancel, so the rename is dropped and the
            // field is reset.
            if (answer_str == null) // dialog closed without selecting an option
                answer_str = "Cancel";
            if (answer_str.equals("Adapt all"))
            {
                reference_options.put(referrer, "Adapt");
                for ( ; iter.hasNext(); )
                {
                    referrer = iter.next();
                    reference_options.put(referrer, "Adapt");
                }
                break dependent_references_loop;
            }
            if (answer_str.equals("Detach all"))
            {
                reference_options.put(referrer, "Detach");
                for ( ; iter.hasNext(); )
                {
                    referrer = iter.next();
                    reference_options.put(referrer, "Detach");
                }
                break dependent_references_loop;
            }
            if (answer_str.equals("Delete all"))
            {
                reference_options.put(referrer, "Delete");
                for ( ; iter.hasNext(); )
                {
                    referrer = iter.next();
                    reference_options.put(referrer, "Delete");
                }
                break dependent_references_loop;
            }
            // Cancel at any step discards all earlier answers, since nothing has been applied yet.
            if (answer_str.equals("Cancel"))
            {
                name_field.setText(current_name);
                return;
            }
            reference_options.put(referrer, answer_str);
            continue dependent_references_loop;
        }

        // now modify dependent references according to the user's input
        // Detach
        Set<Map.Entry<NamedTypeReferrer, String>> entry_set = reference_options.entrySet();
        Iterator<Map.Entry<NamedTypeReferrer, String>> entries = entry_set.iterator();
        // Entries marked Detach call detachTypeReference on their referrer; this happens before
        // the type receives its new name.
        while (entries.hasNext())
        {
            Map.Entry<NamedTypeReferrer, String> entry = entries.next();
            NamedTypeReferrer referrer = entry.getKey();
            String action = entry.getValue();
            if (action == null)
                continue;
            if (action.equals("Detach"))
            {
                referrer.detachTypeReference();
            }
        }

        // set the new name
        type.setLocalName(new_name);

        // nothing else to be done for the type change

        return;
    }
    
    void changeDataMemberName(DataMember member, JTextField name_field, Component dialog_parent)
    {
        // Renames a data member after asking about each referrer; referrers that are value
        // expressions are grouped by their container so each container is asked only once.
        if (member == null || name_field == null || dialog_parent == null)
            return;
        // store here all the dependent references to modify in some way
        HashMap<DataMemberReferrer, String> reference_options = new HashMap<DataMemberReferrer, String>();
        String current_name = member.getLocalName();
        String new_name = name_field.getText().trim();
        current_name = (current_name == null ? "" : current_name);
        new_name = (new_name == null ? "" : new_name);
        if (current_name.equals(new_name))
            return; // no change was made to the member name

        // check whether there are references to the renamed member
        // determine all dependent type references, i.e. all references from model items to the member (collected as ValueContainers holding the ValueExpression)
        Vector<DataMemberReferrer> dependent_references = new Vector<DataMemberReferrer>();
            
        for (DataMemberReferrer data_member_referrer : member.getDataMemberReferrers())
            dependent_references.add(data_member_referrer);

        // notifies the user about a dependent-reference, collect information
        Iterator<DataMemberReferrer> iter = dependent_references.iterator();
        int counter = 0;
        // Tracks containers already shown in a dialog, and the second map keeps the single answer
        // given for each, so later expressions in the same container reuse it.
        Set<ValueExpressionContainer> unique_containers = new HashSet<ValueExpressionContainer>(); // ensure container is notified only once about the data-member change (it also is sufficient to modify the single ValueExpressions according to the user option)
        HashMap<ValueExpressionContainer, String> dialogue_return_value_per_container = new HashMap<ValueExpressionContainer, String>();
        dependent_references_loop:
        while (iter.hasNext())
        {
            DataMemberReferrer referrer = iter.next();
            String[] options;
            String default_option;
            int max_index = dependent_references.size()-1;
            if (counter < max_index)
            {
                options = new String[] { "Adapt", "Adapt all", "Detach", "Detach all", "Delete", "Delete all", "Cancel" };
                default_option = "Adapt";
            }
            else
            {
                options = new String[] { "Adapt", "Detach", "Delete", "Cancel" };
                default_option = "Adapt";
            }
            
            String referrer_id = null;
            ValueExpressionContainer container = null;
            ModelItem model_item = null;
            String property_name = null;
            // For a value expression the dialog names the owning model item and the property that
            // holds the expression, looked up through the container's property id; other referrers
            // are named by their own item id.
            if (referrer instanceof ValueExpression)
            {
                container = ((ValueExpression)referrer).getContainer();
                byte property_id = container.getPropertyID();
                model_item = container.getOwner();
                property_name = model_item.getPropertyName(property_id);
                referrer_id = model_item.getFullItemID();
            }
            else
            {
                referrer_id = referrer.getFullItemID();
            }
            
            // Example: expressions A and B share container C; the user picks Detach for A, so B is
            // recorded as Detach with no dialog because C is already in the set.
            if (container != null && unique_containers.contains(container))
            {
                // this container has already been notified 
                reference_options.put(referrer, (String)dialogue_return_value_per_container.get(container));
                continue dependent_references_loop;
            }
            // remember the container so that it is asked only once
            if (container != null)
                unique_containers.add(container);
            
            // present dialogue
            JOptionPane input_panel = new JOptionPane(
                    "You are about to change the name of data member " + member.getFullName() + "\n"
                    + "There is at least one reference to this data member from another model item.\n"
                    + "For every single or all of these dependent references you have the\n"
                    + "following options:\n"
                    + " - Adapt (all) : Adapt the dependent reference(s) to the changed data member name\n"
                    + " - Detach (all) : Decouple the dependent reference(s) from the data member keeping its/their name\n"
                    + " - Delete (all) : Delete the dependent reference(s) from its/their respective owner(s)\n"
                    + " - Cancel : Cancel the complete operation and keep the data member name unchanged\n"
                    + "\n"
                    + (container != null ? "Select an option to apply to model item / property\n\n" : "Select an option to apply to model item\n\n")
                    + (container != null ? referrer_id + " / " + property_name : referrer_id) + "\n",
                    JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.YES_NO_OPTION,
                    null,
                    options,
                    default_option);
            JDialog dialog = input_panel.createDialog(dialog_parent, null); // dialog_parent could also be this / getRootPane()
            dialog.setVisible(true);
            String answer_str = (String) input_panel.getValue();
            // A closed window again counts as Cancel, resetting the field and leaving the member
            // name unchanged.
            if (answer_str == null) // dialog closed without selecting an option
                answer_str = "Cancel";
            if (answer_str.equals("Adapt all"))
            {
                reference_options.put(referrer, "Adapt");
                for ( ; iter.hasNext(); )
                {
                    referrer = iter.next();
                    reference_options.put(referrer, "Adapt");
                }
                break dependent_references_loop;
            }
            if (answer_str.equals("Detach all"))
            {
                reference_options.put(referrer, "Detach");
                for ( ; iter.hasNext(); )
                {
                    referrer = iter.next();
                    reference_options.put(referrer, "Detach");
                }
                break dependent_references_loop;
            }
            if (answer_str.equals("Delete all"))
            {
                reference_options.put(referrer, "Delete");
                for ( ; iter.hasNext(); )
                {
                    referrer = iter.next();
                    reference_options.put(referrer, "Delete");
                }
                break dependent_references_loop;
            }
            if (answer_str.equals("Cancel"))
            {
                name_field.setText(current_name);
                return;
            }
            // Only single answers are stored per container; "all" answers end the loop, so no
            // later expression could need them.
            reference_options.put(referrer, answer_str);
            if (container != null)
                dialogue_return_value_per_container.put(container, answer_str);
            continue dependent_references_loop;
        }

        // now modify dependent references according to the user's input
        // Detach
        Set<Map.Entry<DataMemberReferrer, String>> entry_set = reference_options.entrySet();
        Iterator<Map.Entry<DataMemberReferrer, String>> entries = entry_set.iterator();
        // Detach entries call detachMemberReference on the stored referrer; for grouped
        // expressions each one in the container is detached separately.
        while (entries.hasNext())
        {
            Map.Entry<DataMemberReferrer, String> entry = entries.next();
            DataMemberReferrer referrer = entry.getKey();
            String action = entry.getValue();
            if (action == null)
                continue;
            if (action.equals("Detach"))
            {
                referrer.detachMemberReference();
            }
        }

        // set the new name
        member.setLocalName(new_name);

        // nothing else to be done for the member change

        return;
    }
    
    final void enableActions(boolean enable)
    {
    	// Enforces strict alternation: disabling twice or enabling twice throws, which shows up as
    	// a nesting or missing-reenable bug in the event handling.
    	if (m_actions_enabled == enable)
    		throw new RuntimeException("INTERNAL ERROR: inconsistent state");
    	m_actions_enabled = enable;
    }
    
    final boolean actionsEnabled() 
    {
    	return m_actions_enabled;
    }
    
	/**
     * Process all action events of respective components. To be implemented by derived class.
     * Derived class implementations may choose to ignore events (i.e. leave overwritten method empty).
     *   
     * @param e ActionEvent
     */
	abstract void processActionEvent(ActionEvent e);
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e)
	{
		// Events arriving while another is being processed, for example ones fired by setText or
		// by a modal dialog's event loop, are dropped here.
		if (!m_actions_enabled)
			return;
		enableActions(false);
		try
		{
			// Actions are disabled before calling the subclass and re-enabled in finally, so the
			// flag is restored even after an exception or the early return below.
			processActionEvent(e);
		}
		catch (RuntimeException re)
		{
        	// Runtime exceptions go to the service provider together with the triggering event;
        	// other throwables still propagate, but finally re-enables actions first.
        	getMainServiceProvider().processUnhandledException(re, e);
        	return;
		}
		finally
		{
			enableActions(true);
		}
	}

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e)
    {
        // overwritten by derived classes   
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e)
    {
        // overwritten by derived classes   
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e)
    {
        // overwritten by derived classes   
    }

    
    //-------------------------------------------------------------------//
    //                              V i e w                              //
    //-------------------------------------------------------------------//

    /**
     * Do nothing here. 
     * Will be overwritten by derived class.
     */
    public void showMainPane()
    {
        // overwritten by derived classes   
    }
    
}
