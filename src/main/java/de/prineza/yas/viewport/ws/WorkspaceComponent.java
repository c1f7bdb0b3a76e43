package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * Main component of the workspace panel which includes the
 * overview and the item view panels.
 */

public class WorkspaceComponent extends JPanel implements PropertyChangeListener,
WorkspaceListener
{
  private MainServiceProvider m_main_services = null;
  private Properties m_program_settings = null;
  private WorkspacePanel m_workspace_panel = null;

  private JLabel m_title_label = null;
  private JSplitPane m_splitpane = null;
  private WorkspaceTreeView m_overview = null;
  private JScrollPane m_overview_scrollpane = null;

  private Workspace m_workspace = null;
  // a mapping from item types to the corresponding item view panels
  // which are created lazily on a per-type basis
  private Map<Integer, ItemViewPanel> m_item_view_panel_cache = new HashMap<>();
  private ItemViewPanel m_item_view_panel = null;

  private boolean m_editable = false;

  /**
   * Constructs a WorkspaceComponent object.
   */

  public WorkspaceComponent(MainServiceProvider main_services,
                            WorkspacePanel workspace_panel)
  {
    m_main_services = main_services;
    m_program_settings = m_main_services.getProgramSettings();
    m_workspace_panel = workspace_panel;

    initPanel();
  }

  // protected
  // --------------------------------------

  /**
   * This method lets classes from the same package access
   * the main service provider.
   */

  protected MainServiceProvider getMainServiceProvider()
  {
    return m_main_services;
  }

  // private
  // --------------------------------------

  /**
   * Set up the panel.
   */

  private void initPanel()
  {
    // create the workspace tree view panel that serves as the overview
    m_overview = new WorkspaceTreeView(m_main_services, this);
    // put it inside a scroll pane so that it can be as large as needed
    m_overview_scrollpane = new JScrollPane (m_overview);

    // the blank item view panel is shown initially
    m_item_view_panel = new BlankItemViewPanel();
    // The blank panel is cached under its own type, so every unknown item type can fall back to
    // this one shared instance.
    m_item_view_panel_cache.put ((int)Workspace.ITYPE_BLANK, m_item_view_panel);

    setLayout(new BorderLayout());

    // create the title label at the top
    m_title_label = new JLabel();
    m_title_label.setBorder(new EmptyBorder (3, 3, 3, 3));
    add("North", m_title_label);

    // create the split pane that contains the overview panel
    // at the left and the item view panel at the right
    m_splitpane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT,
                                  true,
                                  m_overview_scrollpane,
                                  m_item_view_panel);
    // observe changes of the split pane divider position
    m_splitpane.addPropertyChangeListener (this);
    // adjust the divider position as it was before
    int divlocation = 200;
    // An unset or non-numeric setting leaves the default of 200; any parse failure is swallowed
    // here.
    try { divlocation = Integer.parseInt(
                          m_program_settings.getProperty("WorkspacePanelDividerLocation")); }
    catch(Exception e) {}
    // update the setting value in case it was invalid
    m_program_settings.setProperty("WorkspacePanelDividerLocation", "" + divlocation);
    m_splitpane.setDividerLocation(divlocation);

    // add the split pane (overview panel|blank item view) to this panel
    add("Center", m_splitpane);
  }

  /**
   * Called if the selected workspace item has changed.
   */

  void selectionChanged(WorkspaceItem item)
  {
    // determine the item type (if the item is null, Workspace.ITYPE_BLANK is selected)
    byte itype = item == null ? Workspace.ITYPE_BLANK : item.getItemType();

    // retrieve the appropriate item view panel object
    ItemViewPanel new_ivp = m_item_view_panel_cache.get ((int)itype);
    // Panels are created only once per item type and then reused, so one instance serves every
    // item of that type.
    if (new_ivp == null)
    {
      // create the new item view panel object

      switch(itype) {
      case Workspace.ITYPE_WORKSPACE:
        new_ivp = new WorkspaceViewPanel (this);
        break;
      case Workspace.ITYPE_FOLDER:
        new_ivp = new WorkspaceFolderViewPanel (this);
        break;
      case Workspace.ITYPE_ELEMENT_FAMILY:
        new_ivp = new WorkspaceElementFamilyViewPanel (this, m_main_services.getMain().getViewportPanels());
        break;
      case Workspace.ITYPE_ELEMENT:
      case Workspace.ITYPE_FAMILY_ELEMENT:
        new_ivp = new WorkspaceElementViewPanel (this, m_main_services.getMain().getViewportPanels());
        break;
      default:
        // unknown item type
        break;
      }

      // in case an object was created, cache it
      if (new_ivp != null) {
        m_item_view_panel_cache.put ((int)itype, new_ivp);
      }
      else {
        // Unknown item types reuse the blank panel rather than leaving the right side empty.
        new_ivp = m_item_view_panel_cache.get ((int)Workspace.ITYPE_BLANK);
      }
    }

    // sync back potential changes of the currently shown item view panel
    if (m_item_view_panel != null) {
      // Pending edits are written back before the panel is switched or handed a new item; doing
      // this after setWorkspaceItem would lose or misattribute them.
      m_item_view_panel.syncBackChanges();
    }

    // set the workspace modification status of the new item view panel
    new_ivp.setEditable (m_editable);

    // exchange the item view panel with the new one
    if (m_item_view_panel != new_ivp)
    {
      // remember the current divider location
      int divpos = m_splitpane.getDividerLocation();

      // set the new item view panel
      m_splitpane.setRightComponent (new_ivp);
      // update the splitpane layout
      m_splitpane.revalidate();
      m_splitpane.repaint();

      // Replacing the right component can move the divider, so the position read before the swap
      // is restored here.
      m_splitpane.setDividerLocation (divpos);

      // The field is updated only after the swap, so the sync above always targets the panel that
      // was showing.
      m_item_view_panel = new_ivp;
    }

    // set the workspace item on the newly shown object
    m_item_view_panel.setWorkspaceItem (item);
  }

  /**
   * Called if the main workspace pane is focused again.
   */

  void showMainPane()
  {
    // focus the appropriate GUI element inside the item view panel
    int mode = -1;
    if (m_item_view_panel instanceof WorkspaceViewPanel) {
      mode = 1;
    }
    else if (m_item_view_panel instanceof WorkspaceFolderViewPanel) {
      mode = 1;
    }
    else if (m_item_view_panel instanceof WorkspaceElementFamilyViewPanel) {
      mode = 1;
    }
    else if (m_item_view_panel instanceof WorkspaceElementViewPanel) {
      mode = 1;
    }
    // The four known panel types pass 1; any other panel, such as the blank one, receives -1.
    m_item_view_panel.setFocus (mode);
  }

  /**
   * Called if the 'editable' state has changed.
   */

  void setEditable(boolean ws_modified)
  {
    // Repeated calls with an unchanged state return early and do not notify the child panels
    // again.
    if (m_editable == ws_modified)
      return;

    m_editable = ws_modified;

    if (m_item_view_panel != null) {
      m_item_view_panel.setEditable(m_editable);
    }
    if (m_overview != null) {
      m_overview.setEditable(ws_modified);
    }
  }

  /**
   * Sets the workspace shown by this component.
   */

  public void setWorkspace(Workspace workspace)
  {
    // Setting the same workspace again is a no-op, which avoids registering this listener twice.
    if (m_workspace == workspace)
      return;

    m_workspace = workspace;

    if (m_workspace != null) {
      // The old workspace keeps this listener, since nothing here removes it when a new workspace
      // is set.
      m_workspace.addWorkspaceListener(this);
    }

    // set the title label
    if (m_workspace == null) {
      m_title_label.setText("");
    }
    else {
      m_title_label.setText (m_workspace.getFilepath());
    }

    // forward the workspace reference to the workspace tree view object
    m_overview.setWorkspace(m_workspace);
    if (m_workspace != null) {
      // select the workspace root item
      m_overview.setSelectedWorkspaceItem (m_workspace, true);
    }
  }

  /**
   * Sets the text of the title label.
   */

  public void setTitleLabel(String title)
  {
    m_title_label.setText(title);
  }

  @Override
  public void workspaceItemFilepathDisplayModeChanged(WorkspaceItem item)
  {
    // nothing to do here
  }

  @Override
  public void workspaceItemNameChanged(WorkspaceItem item)
  {
    // nothing to do here
  }

  @Override
  public void workspaceModified (boolean aux_info_modified)
  {
    // Only a change of the content is forwarded; a change of auxiliary information alone returns
    // without notifying the parent panel.
    if(aux_info_modified)
      return;

    // forward the change to the parent workspace panel
    if (m_workspace_panel != null)
      m_workspace_panel.setModified();
  }

  @Override
  public void workspaceElementFamilySpecChanged(WorkspaceElementFamily family)
  {
    // nothing to do here
  }

  /**
   * Updates the currently shown item view panel.
   */

  public void updateCurrentItemViewPanel()
  {
    if (m_item_view_panel != null) {
      m_item_view_panel.updatePanel();
    }
  }

  /**
   * Updates the element families shown in the overview.
   */

  public void updateVisibleElementFamilies()
  {
    if (m_overview != null) {
      m_overview.updateVisibleElementFamilies();
    }
  }

  /**
   * Listens to changes of the split pane divider location.
   */

  @Override
  public void propertyChange(PropertyChangeEvent e)
  {
    Object src = e.getSource();
    Object old_value = e.getOldValue();
    Object new_value = e.getNewValue();
    String prop = e.getPropertyName();

    // Only divider moves of this split pane are persisted; other property events from it are
    // ignored.
    if (src == m_splitpane && prop.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
      // The new location is stored as a string so it parses the same way in initPanel on the next
      // start.
      m_program_settings.setProperty("WorkspacePanelDividerLocation", "" + new_value);
    }
  }

  /**
   * Convert this object to a String.
   */

  @Override
  public String toString()
  {
    return "WorkspaceComponent";
  }
}
