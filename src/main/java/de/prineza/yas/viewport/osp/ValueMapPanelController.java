/*
 * Drives one map-valued field in the details view. It swaps between a null label and an etched
 * label showing the entry count, and keeps a hidden ValueMapPanel that holds and edits the
 * entries. setValue and presetInitialValue choose the shown component and fill the panel. The
 * panel reports size changes back through mapSizeChanged, which rewrites the label text.
 * Expansion, selection, copy and representation requests are mostly forwarded to that panel after
 * the controller updates its own flags. Mouse events on the label open context menus or, on a
 * double click, create a value or toggle expansion through dispatchActionCommand.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.osp.Value;
import de.prineza.yas.db.osp.ValueMap;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * Field controller class for attributes of multi-value type ValueMap.
 *
 *------------------------------------------------------------------------------
 */

class ValueMapPanelController extends DetailsValueFieldController implements
   ValueCollectionPanelController,ValueMapPanelListener
{
  /**
   * Label shown in place of a non-null map. Its text is kept by mapSizeChanged, and the click and
   * popup handling compare m_current_component against it.
   */
  private JLabel                m_map_label               = null;


  /****************************************************************************
   * CONSTRUCTORS                                                             *
   ****************************************************************************/

  ValueMapPanelController(ParentValueFieldController parent_controller,
                          DataTypeDescriptor        range_type)
  {
    super(parent_controller,range_type);
    // Builds the label and the panel once per controller. Every later method casts
    // m_details_component to ValueMapPanel and relies on it having been set here.
    initializeComponents();
  } // ValueMapPanelController()


  /****************************************************************************
   * FUNCTIONS REQUIRED TO IMPLEMENT ABSTRACT FUNCTIONS FROM BASE CLASS(ES)   *
   ****************************************************************************/

  void setEditable(boolean is_editable)
  {
    // This controller only forwards the flag to the details panel; nothing else is switched.
    setDetailsComponentEditable(is_editable);
  } // setEditable()



  void setDetailsComponentEditable(boolean is_editable)
  {
    // Guards calls made before the panel has been assigned.
    if (m_details_component != null) {
      ((ValueMapPanel) m_details_component).setEditable(is_editable);
    }
  } // setDetailsComponentEditable()



  boolean areDetailsExpandable()
  {
    // Returned unconditionally, so map fields count as expandable whatever their size.
    return true;
  } // areDetailsExpandable()



  /****************************************************************************
   * INITALIZATION                                                            *
   ****************************************************************************/

  private void initializeComponents()
  {
    initializeNullLabel();

    // Create the label component representing a map:

    m_map_label = new JLabel();
    // Mouse events on the label reach this controller, which drives the popup and double-click
    // handling below.
    m_map_label.setBorder(BorderFactory.createEtchedBorder());
    m_map_label.addMouseListener(this);
    
    // Create the expand button:
    
    initializeExpandButton();

    // Create the details component:

    m_details_component = new ValueMapPanel(
                              this,
                              getEditorComponent(),
                              getTypeDescriptor(),
                              getViewPreferences()
                            );

    ((ValueMapPanel) m_details_component).addListener(this);

    // Initial editability follows the surrounding context; later changes arrive through
    // setEditable.
    setDetailsComponentEditable(isContextEditable());

    // The panel starts hidden; it is shown only once the field is expanded.
    m_details_component.setVisible(false);
  } // initializeComponents()



  /****************************************************************************
   * HELPER FUNCTIONS FOR "getTextForAction()"                                *
   ****************************************************************************/

  String getExpandCommandDescription(String command)
  {
    // Any command other than "EXPAND", for example "COLLAPSE", yields the hide text.
    if (command.equals("EXPAND")) {
      return "Show map entries";
    } else {
      return "Hide map entries";
    }
  } // getExpandCommandDescription()



  /****************************************************************************
   * EXPANSION STATE AND COMPONENT MANAGEMENT                                 *
   ****************************************************************************/

  void recordExpansionState(StringBuilder buffer)
  {
    // Writes exactly one character: '+' when expanded and '-' when collapsed.
    // restoreExpansionState reads it back at the same position in the stream.
    buffer.append(isExpanded() ? '+' : '-');
  } // recordExpansionState()



  void restoreExpansionState(BufferedReader reader) throws IOException
  {
    int current_char;

    // Reaching the end of the stream before this controller's character is treated as a fatal
    // error.
    if ( (current_char = reader.read()) == -1) {
      System.out.println("ERROR: ValueMapPanelController::restoreExpansionState()");
      System.out.println("       Unexpected end of buffer!");
      throw new RuntimeException();
    }

    if (current_char == '+') {
      setExpanded(true,false);
    } else if (current_char == '-') {
      setExpanded(false,false);
    } else {
      System.out.println("Unexpected character '" +
                         (char) current_char + "'");
      // reset rewinds to the last mark, so the printed remainder of the buffer starts at the
      // offending character when a mark was set just before it. The mark at the end of this method
      // sets such a mark for the next reader.
      reader.reset();
      System.out.println("ERROR: ValueMapPanelController::restoreExpansionState()");
      System.out.println("       Expected: '+' or '-'");
      System.out.println("       Buffer: " + reader.readLine());
      throw new RuntimeException();
    }

    // Marks the position just after the consumed character, so a later reset returns here. The
    // read-ahead limit of 2 covers the next single-character read.
    reader.mark(2);
  } // restoreExpansionState()



  /****************************************************************************
   * VALUE MANAGEMENT                                                         *
   ****************************************************************************/

  void setValue(Value value)
  {
    // Remembered so that listeners can be told which component was replaced.
    JComponent old_component = m_current_component;

    // A Java null and a Value flagged as null are handled alike; both show the null label.
    if ( (value == null) || value.isNull() ) {
      if (m_current_component != m_null_label) {
        m_current_component = m_null_label;
        // Notification is sent only when the shown component actually changes; for example, two
        // null values in a row notify once.
        notifyCurrentComponentExchanged(old_component,m_current_component);
      }
      m_is_value_null = true;
      updateExpansionComponentsVisibility();
    } else {
      m_is_value_null = false;
      // The label text and the panel contents are refreshed before the label is swapped in below.
      mapSizeChanged(((ValueMap) value).getSize());
      ((ValueMapPanel) m_details_component).setValue((ValueMap) value);
      updateExpansionComponentsVisibility();
      if (m_current_component != m_map_label) {
        m_current_component = m_map_label;
        notifyCurrentComponentExchanged(old_component,m_current_component);
      }
    }
  } // setValue()



  String getValueRepresentation()
  {
    return null; // Maps are not rendered as string element
  } // getValueRepresentation()



  Value getValue()
  {
    // The null state yields a Java null rather than an empty map. If the panel is missing, the
    // result falls back to a new empty ValueMap.
    if (m_is_value_null) {
      return null;
    } else if (m_details_component == null) {
      return new ValueMap();
    } else {
      // Otherwise the map is read from the panel, which holds the entries shown to the user.
      return ((ValueMapPanel) m_details_component).getValueMap();
    }
  } // getValue()



  /****************************************************************************
   * EVENT HANDLING                                                           *
   ****************************************************************************/

  void processActionEvent(ActionEvent e)
  {
    Object source = e.getSource();

    // Every command goes through dispatchActionCommand, which throws for any command the base
    // class does not handle.
    dispatchActionCommand(e.getActionCommand());
  } // processActionEvent()



  void processMouseClickedEvent(MouseEvent e)
  {
    // A popup trigger consumes the click, so it never counts towards the double-click handling
    // below.
    if (checkPopupMenu(e)) {
      return;
    }

    // If here, then no popup menu has been detected.

    if (e.getClickCount() == 2) {
      // Double click event
      if ( (m_current_component == m_null_label) && isContextEditable() ) {
        // Actions are disabled and exchange notification is switched on only while the initial
        // value is created. The finally block turns notification off and actions back on even if
        // setInitialValue throws.
        enableActions(false);
        enableCurrentComponentExchangedNotification(true);
        try {
          setInitialValue(); // same as user choosen "Edit value" menu item
        } finally {
          enableCurrentComponentExchangedNotification(false);
          enableActions(true);
        }
      } else if (m_current_component == m_map_label) {
        // If map is already expanded, then collapse it
        // else expand it:
        if (isExpanded()) {
          // Toggling reuses the same "EXPAND" and "COLLAPSE" command strings that
          // getExpandCommandDescription describes.
          dispatchActionCommand("COLLAPSE");
        } else {
          dispatchActionCommand("EXPAND");
        }
      }
    }
  } // processMouseClickedEvent()



  void processMousePressedEvent(MouseEvent e) 
  {
    // Popup triggers are checked on press, release and click because Swing reports the trigger on
    // different mouse events depending on the platform.
    checkPopupMenu(e);
  } // processMousePressedEvent()



  void processMouseReleasedEvent(MouseEvent e)
  {
    checkPopupMenu(e);
  } // processMouseReleasedEvent()



  private boolean checkPopupMenu(MouseEvent e)
  {
    if (!e.isPopupTrigger()) {
      return false;
    }

    // If here, then the mouse event was a popup trigger event.

    JPopupMenu popup = null;

    // The map label offers a set-null item plus expand and collapse items; the null label offers
    // only an edit item.
    if (m_current_component == m_map_label) {
      popup = new JPopupMenu();
      addSetNullMenuItem(popup);
      popup.addSeparator();
      addExpandCollapseMenuItems(popup);
    } else if (m_current_component == m_null_label) {
      popup = new JPopupMenu();
      addEditValueMenuItem(popup);
    }

    // With any other current component no menu is shown, yet a popup trigger still makes this
    // method return true.
    if (popup != null) {
      popup.show(e.getComponent(),e.getX(),e.getY());
    }

    return true;
  } // checkPopupMenu()



  /****************************************************************************
   * HELPER FUNCTIONS FOR "dispatchActionCommand()"                           *
   ****************************************************************************/

  boolean dispatchActionCommand(String command)
  {
    // Every command must be handled by the base class. An unknown one, such as a misspelt string,
    // raises an internal error instead of returning false.
    if (super.dispatchActionCommand(command)) {
      return true;
    } else {
      throw new RuntimeException("INTERNAL ERROR: unexpected command '" + 
                                 command + "'");
    }
  } // dispatchActionCommand()



  /****************************************************************************
   * HELPER FUNCTIONS FOR "dispatchExpansionStateEvent()"                     *
   ****************************************************************************/

  void setComponentExpanded(boolean is_expanded,boolean is_focus_required)
  {
    // Only expansions that request focus are forwarded to the panel's own expand or collapse; with
    // is_focus_required false nothing happens here.
    if (is_focus_required) {
      if (is_expanded) {
        ((ValueMapPanel) m_details_component).expandValues();
      } else {
        ((ValueMapPanel) m_details_component).collapseValues();
      }
    }
  } // setComponentExpanded()



  /****************************************************************************
   * HELPER FUNCTIONS FOR FOR "setInitialValue()"                             *
   ****************************************************************************/

  void presetInitialValue(boolean is_default_requested)
  {
    JComponent old_component = m_current_component;

    // Turns the field into an empty map: the label reads "Map of 0 entries", the panel gets a new
    // empty ValueMap and the label becomes current.
    mapSizeChanged(0);
    m_is_value_null = false;
    m_current_component = m_map_label;
    ((ValueMapPanel) m_details_component).setValue(new ValueMap());
    updateExpansionComponentsVisibility();

    // Unlike setValue, this notifies even when the map label was already current.
    notifyCurrentComponentExchanged(old_component,m_current_component);
  } // presetInitialValue()



  /****************************************************************************
   * FUNCTIONS REQUIRED TO IMPLEMENT INTERFACES                               *
   ****************************************************************************/

  public void updateValueRepresentation()
  {
    // Return if the field is in null state (in this case no value
    // is represented by the details component!):

    if (m_is_value_null) {
      return;
    }

    // If here, then update parent components if required:

    ((ValueMapPanel) m_details_component).updateValueRepresentation();
  } // updateValueRepresentation()



  public void mapSizeChanged(int new_size)
  {
    // Only exactly one entry uses the singular. For example, 1 gives "Map of 1 entry", while 0 and
    // 2 give "Map of 0 entries" and "Map of 2 entries".
    if (new_size == 1) {
      m_map_label.setText("Map of " + new_size + " entry");
    } else {
      m_map_label.setText("Map of " + new_size + " entries");
    }
  } // mapSizeChanged()



  /****************************************************************************
   * FUNCTIONS NEEDED TO ENSURE AN INTEGRATED GUI                             *
   ****************************************************************************/

  void updateGeneralButtonVisibility()
  {
    // The field's own expand controls are updated first, then the panel updates the buttons of its
    // entries.
    updateExpansionComponentsVisibility();
    ((ValueMapPanel) m_details_component).updateGeneralButtonVisibility();
  } // updateGeneralButtonVisibility()



  /****************************************************************************
   * SELECTION SUPPORT FUNCTIONS                                              *
   ****************************************************************************/

  void dumpSelectionStates(String dump_prefix)
  {
    // An unselected map prints nothing and also skips its entries.
    if (m_selection_state == 0) {
      return;
    }

    // Extends the path label; for example, prefix "ROOT" becomes "ROOT.MAP", which is then passed
    // to the panel's dump.
    String new_prefix = dump_prefix + ".MAP";

    System.out.println(new_prefix + "   : " + m_selection_state);

    ((ValueMapPanel) m_details_component).dumpSelectionStates(new_prefix);
  } // dumpSelectionStates()



  protected void setSubControllersSelected(boolean is_selected)
  {
    ((ValueMapPanel) m_details_component).setSelected(is_selected);
  } // setSubControllersSelected()



  void selectionChanged(byte              previous_selection_state,
                        byte              current_selection_state)
  {
    // The state is stored here first, then forwarded with both the old and the new value to the
    // parent controller.
    m_selection_state = current_selection_state;

    getParentController().subSelectionChanged(
                              this,
                              previous_selection_state,
                              current_selection_state
                            );
  } // selectionChanged()



  public byte promotePreselectedToSelected()
  {
    // The resulting state is whatever the panel reports after promoting its entries; it replaces
    // this controller's own value.
    m_selection_state = ((ValueMapPanel) 
                         m_details_component).promotePreselectedToSelected();

    return m_selection_state;
  } // promotePreselectedToSelected()



  void copyValueSelection(ValueSelection selection)
  {
    // Copying requires selection state 1; any other state is an internal error.
    if (m_selection_state != 1) {
      throw new RuntimeException("INTERNAL ERROR: unexpected selection state");
    }
    // This controller becomes the selection's anchor before the panel adds its selected entries.
    selection.addFieldControllerToAnchorPath(this);

    ((ValueMapPanel) m_details_component).copyValueSelection(selection);
  } // copyValueSelection()



  /****************************************************************************
   * COPY-AND-PASTE SUPPORT                                                   *
   ****************************************************************************/

  Value getCopyOfValueStructure(boolean copy_object_identities)
  {
    // Mirrors the three cases of getValue, but the panel builds a copy, copying object identities
    // only when requested.
    if (m_is_value_null) {
      return null;
    } else if (m_details_component == null) {
      return new ValueMap();
    } else {
      return ((ValueMapPanel) 
                   m_details_component).getCopyOfValueMap(copy_object_identities);
    }
  } // getCopyOfValueStructure()



  /****************************************************************************
   * STANDARD JAVA FUNCTIONS                                                  *
   ****************************************************************************/

  public String toString()
  {
    // Identifies the controller by the name of the attribute it edits.
    return "ValueMapPanelController[" + getAttribute().getName() + "]";
  } // toString()



} // class ValueMapPanelController
