package de.prineza.yas.main;

import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ResourceLoader;
import de.prineza.yas.main.api.UserActionProxy;
import de.prineza.yas.main.api.ViewportController;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A container panel for multiple viewport panels. It basically wraps a
 * JTabbedPane with some extra functionality.
 * 
 */
@SuppressWarnings("serial")
public class MultiViewportPanel extends JPanel
    implements ChangeListener, ActionListener {

  //  ****************************************************************
  //  * MEMBER VARIABLES
  //  ****************************************************************

  public static final String FILE_STATUS_READONLY = "READONLY";

  /**
   * The edit-status values share the FILE_STATUS indicator with FILE_STATUS_READONLY, so only one
   * of them can be displayed at a time.
   */
  public static final String FILE_EDIT_STATUS_UNCHANGED = "UNCHANGED";
  public static final String FILE_EDIT_STATUS_MODIFIED = "MODIFIED";
  public static final String FILE_EDIT_STATUS_UNCHANGED_OUTDATED =
      "UNCHANGED_OUTDATED";
  public static final String FILE_EDIT_STATUS_MODIFIED_OUTDATED =
      "MODIFIED_OUTDATED";

  /**
   * These two values drive the separate FILE_USE indicator; NOT_IN_ACTIVE_USE maps to the same
   * invisible icon as the default state, so it shows nothing.
   */
  public static final String FILE_IN_ACTIVE_USE = "IN_ACTIVE_USE";
  public static final String FILE_NOT_IN_ACTIVE_USE = "NOT_IN_ACTIVE_USE";

  /**
   * These three values drive the FILE_VALIDITY indicator, which sits at the right end of the
   * status panel.
   */
  public static final String FILE_CONTENT_VALID = "CONTENT_VALID";
  public static final String FILE_CONTENT_VALIDITY_UNKNOWN =
      "CONTENT_VALIDITY_UNKNOWN";
  public static final String FILE_CONTENT_INVALID = "CONTENT_INVALID";

  // used to access to the rest of the YAS system
  private Main m_main;

  /**
   * Taken from m_main in the constructor, so m_main must already provide its service provider when
   * this panel is built.
   */
  private MainServiceProvider m_main_services;

  /**
   * Shared program settings; every tab switch writes the selected viewport's name into them under
   * the key "Viewport".
   */
  private Properties m_program_settings;

  // used to access the file-management functionality
  private FileManagerImpl m_file_manager;

  // the main window of which this panel is part;
  private MainWindow m_main_window;

  // the multi-protocol panel that holds all the protocol panels
  private MultiProtocolPanel m_multi_protocol_panel;

  // maps the IDs of viewport to viewport panels
  private Map<String, ViewportPanel> m_viewport_panel_map = 
      new HashMap<String, ViewportPanel>();

  // maps the IDs of viewport panels to viewport controllers
  private Map<String, ViewportController> m_viewport_controller_map =
      new HashMap<String, ViewportController>();

  // a thread-safe list of all viewport panels in the order they were added
  private Vector<ViewportPanel> m_viewport_panel_vec =
      new Vector<ViewportPanel>();

  // the tabbed pane that contains all the view-panels
  private JTabbedPane m_tabbed_pane = null;

  // panel that holds the panels with the status infos
  private JPanel m_status_panel = null;

  // all the listeners that listen for file events in any viewport
  private Set<ViewportFileListener> m_viewport_file_listeners =
      new HashSet<ViewportFileListener>();

  // those are rather central information, so let's store them to be accessible
  // to this class
  private ViewportPanel m_selected_viewport_panel = null;
  /**
   * Null while the tabbed pane reports no selection; every user of it checks for null before
   * calling into it.
   */
  private ViewportController m_selected_viewport_controller = null;

  // user actions to handle navigation
  private UserAction m_navigate_back_action;
  /**
   * All three navigation actions start disabled and are only enabled through a connected
   * UserActionProxy of the selected viewport.
   */
  private UserAction m_navigate_up_action;
  private UserAction m_navigate_forth_action;

  // this is where the user actions provides by the the currently active
  // viewport comes when a viewport switch takes place
  private Map<String, UserActionProxy> m_action_proxies = null;

  /**
   * Keyed by action command; reconnectActionProxies looks proxies up here by their
   * getActionCommand(), so keys must equal the commands set in createUserActions.
   */
  private Map<String, UserAction> m_actions =
      new HashMap<String, UserAction>();

  // this is where we keep a flag that states whether the actions should be
  // processed or rejected
  private boolean m_actions_enabled = true;

  // some indicators for the current file's state
  private JLabel m_file_status_indicator_label;
  /**
   * These labels are owned by the IconicIndicator instances; this class only places them in the
   * status panel.
   */
  private JLabel m_file_use_indicator_label;
  private JLabel m_file_validity_indicator_label;

  /**
   * Each indicator is also kept in m_indicators under its name, which is how viewport
   * IndicatorProxy instances find it by getName().
   */
  private IconicIndicator m_file_status_indicator;
  private IconicIndicator m_file_use_indicator;
  private IconicIndicator m_file_validity_indicator;

  // this is where we store the IndicatorProxy instances that we currently
  // handle
  private Map<String, IndicatorProxy> m_indicator_proxies = null;

  // this is where we store all managed IconicIndicator instances from this
  // class keyed by their names
  private Map<String, IconicIndicator> m_indicators =
      new HashMap<String, IconicIndicator>();

  //	****************************************************************
  //  * PUBLIC METHODS
  //  ****************************************************************

  /**
   * Creates a new MultiViewportPanel instance
   * 
   * @param a reference to the main class of the application
   * @param the main window of which this panel is part
   * @param the multi-protocol panel that holds the protocol panels
   */
  public MultiViewportPanel( Main main, MainWindow main_window, 
      MultiProtocolPanel multi_protocol_panel ) {
    // keep the reference to the main-classs
    m_main = main;

    // get the main-services
    m_main_services = m_main.getMainServiceProvider();

    // get the program-settings
    m_program_settings = m_main_services.getProgramSettings();

    // get the file-manager instance
    m_file_manager = m_main.getFileManager();

    // keep the reference to the main-window
    m_main_window = main_window;

    // keep the reference to the multi-protocol panel
    m_multi_protocol_panel = multi_protocol_panel;

    // make sure we get the full space of the panel
    this.setLayout( new BorderLayout() );

    // create the tabbed panel
    m_tabbed_pane = new JTabbedPane();

    // configure the tabbed panel itself
    m_tabbed_pane.addChangeListener(this);

    // add it to the frame
    this.add( BorderLayout.CENTER, m_tabbed_pane );

    // this is where we build the panel that holds the status fields
    initializeStatusPanel();

    // finally add the status-panel to the bottom-position of this panel
    this.add( BorderLayout.SOUTH, m_status_panel );
  }

  /**
   * Gets the ID of this multi-panel. As there is only one instance of this 
   * class in the whole application, the ID is the same each time.
   */
  public String getID() {
    // A constant string, since this panel exists only once per application.
    return( "MultiViewportPanel[.]" );
  }

  /**
   * This builds the panel that will display infos about the status of the 
   * file that is currently active
   */
  private void initializeStatusPanel() {
    // get the resource-loader
    ResourceLoader resource_loader = m_main_services.getResourceLoader();

    // Pixel size passed to the resource loader for every status icon, so all three indicators line
    // up in one row of equal height.
    int icon_size = 40;

    // create the file-status indicator and configure it for the different
    // states
    m_file_status_indicator = new IconicIndicator( "FILE_STATUS" );
    // The name passed to the constructor becomes the lookup key; an IndicatorProxy must report
    // "FILE_STATUS" to reach this indicator.
    m_indicators.put( m_file_status_indicator.getName(), 
        m_file_status_indicator );

    // now pick the JLabel with the indicator-icon from the 
    // IconicIndicator instance
    m_file_status_indicator_label = 
        m_file_status_indicator.getIndicatorComponent();

    // hopefully these icons will look good at different DPI settings ...
    m_file_status_indicator.configureDefaultState( 
        resource_loader.getIcon( "invisible_button", icon_size ), null );

    // Read-only and the four edit-status values are states of one indicator, so setting one
    // replaces whichever was shown before.
    m_file_status_indicator.addState( FILE_STATUS_READONLY, 
        resource_loader.getIcon( "readonly", icon_size ), 
        "file is readonly" );

    // The description given with each state is a tooltip-like text; passing null, as for the
    // default state, leaves it without one.
    m_file_status_indicator.addState( FILE_EDIT_STATUS_UNCHANGED, 
        resource_loader.getIcon( "unchanged_round_button", icon_size ), 
        "file edit-status is unchanged" );
    // Modified and outdated are separate states from their combination below, so a proxy must pick
    // the combined value itself rather than set two states.
    m_file_status_indicator.addState( FILE_EDIT_STATUS_MODIFIED, 
        resource_loader.getIcon( "modified_round_button", icon_size ), 
        "file edit-status is modified" );

    // "Outdated" means the unchanged variant; a modified and outdated file uses
    // FILE_EDIT_STATUS_MODIFIED_OUTDATED instead.
    m_file_status_indicator.addState( FILE_EDIT_STATUS_UNCHANGED_OUTDATED, 
        resource_loader.getIcon( "outdated_round_button", icon_size ), 
        "file edit-status is outdated" );
    // Combined state with its own icon, distinct from both FILE_EDIT_STATUS_MODIFIED and
    // FILE_EDIT_STATUS_UNCHANGED_OUTDATED.
    m_file_status_indicator.addState( FILE_EDIT_STATUS_MODIFIED_OUTDATED, 
        resource_loader.getIcon( "modified_outdated_round_button", icon_size ), 
        "file edit-status is modified and outdated" );

    // Registered under "FILE_USE"; proxies must use that exact name to be connected.
    m_file_use_indicator = new IconicIndicator( "FILE_USE" );
    // A second indicator with the same name would replace this entry in the map, leaving the
    // earlier one unreachable by proxies.
    m_indicators.put( m_file_use_indicator.getName(), 
        m_file_use_indicator );

    // now pick the JLabel with the indicator-icon from the 
    // IconicIndicator instance
    m_file_use_indicator_label = 
        m_file_use_indicator.getIndicatorComponent();

    // hopefully these icons will look good at different DPI settings ...
    m_file_use_indicator.configureDefaultState( 
        resource_loader.getIcon( "invisible_button", icon_size ), null );

    // Only the in-use state has a visible icon; not-in-use reuses the invisible default below.
    m_file_use_indicator.addState( FILE_IN_ACTIVE_USE, 
        resource_loader.getIcon( "in_active_use", icon_size ), 
        "file is in active use" );
    // Uses the invisible icon and no description, so it looks the same as the default state.
    m_file_use_indicator.addState( FILE_NOT_IN_ACTIVE_USE, 
        resource_loader.getIcon( "invisible_button", icon_size ), null );


    // Registered under "FILE_VALIDITY"; proxies must use that exact name to be connected.
    m_file_validity_indicator = new IconicIndicator( "FILE_VALIDITY" );
    m_indicators.put( m_file_validity_indicator.getName(), 
        m_file_validity_indicator );

    // now pick the JLabel with the indicator-icon from the 
    // IconicIndicator instance
    m_file_validity_indicator_label = 
        m_file_validity_indicator.getIndicatorComponent();

    // hopefully these icons will look good at different DPI settings ...
    m_file_validity_indicator.configureDefaultState( 
        resource_loader.getIcon( "invisible_button", icon_size ), null );

    // Three validity states; unknown is separate from invalid so viewports can report content that
    // has not been checked yet.
    m_file_validity_indicator.addState( FILE_CONTENT_VALID, 
        resource_loader.getIcon( "valid_round_button", icon_size ), 
        "file content is valid" );
    // A separate icon for content that has not been checked, so unknown is not shown as invalid.
    m_file_validity_indicator.addState( FILE_CONTENT_VALIDITY_UNKNOWN, 
        resource_loader.getIcon( "unknown_round_button", icon_size ), 
        "file content validity is unknown" );
    // Last of the three validity states, each with its own icon.
    m_file_validity_indicator.addState( FILE_CONTENT_INVALID, 
        resource_loader.getIcon( "invalid_round_button", icon_size ), 
        "file content is not valid" );

    // ---------- now building the panel ----------
    // create the status-panel
    m_status_panel = new JPanel();

    // create its layout manager
    GridBagLayout layout = new GridBagLayout();

    // tell the panel to use it
    m_status_panel.setLayout( layout );

    // key instance to position the components inside of the panel-layout
    GridBagConstraints constraints = new GridBagConstraints();

    // set the overall properties of this instance
    constraints.gridx = -1;
    // These -1 values are overwritten right below before any component is placed, so they have no
    // effect on the layout.
    constraints.gridy = -1;

    // the current y-index within the grid
    int current_grid_y_index = 0;

    // start in the first cell of the grid
    constraints.gridx = 0;
    // Post-increment: this row is 0 and the counter moves to 1; all three indicators stay on row 0
    // because the counter is not read again.
    constraints.gridy = (current_grid_y_index++);

    // each indicator spans 1 column and 1 row
    constraints.gridwidth = 1;
    // The same constraints object is reused for all three labels; setConstraints takes the values
    // in effect at each call, so later changes do not affect labels already placed.
    constraints.gridheight = 1;

    // and these are also settings that hmm ... required to be set
    constraints.weightx = 0;
    // Zero vertical weight keeps the status row at its preferred height and gives extra height to
    // nothing.
    constraints.weighty = 0;

    // align the first indicator to the left
    constraints.anchor = GridBagConstraints.WEST;

    // don't scale the icon
    constraints.fill = GridBagConstraints.NONE;
    // Top 4, left 20, bottom 4, right 0 pixels; they apply to all three labels, so each gets the
    // 20-pixel left gap.
    constraints.insets = new Insets( 4, 20, 4, 0 );

    // the icon will not be affected by weight
    layout.setConstraints( m_file_status_indicator_label, constraints );

    // add it to the panel
    m_status_panel.add( m_file_status_indicator_label );

    // change to the next column in the grid
    constraints.gridx++;
    // The middle column is the only one with horizontal weight 1, so it takes all spare width and
    // pushes the validity indicator to the right edge.
    constraints.weightx = 1;

    // let the file-use indicator be affected by weight
    layout.setConstraints( m_file_use_indicator_label, constraints );
    m_status_panel.add( m_file_use_indicator_label );

    // change to the next column in the grid
    constraints.gridx++;
    // Reset to 0 so the right column does not share the spare width; with EAST it sits flush
    // right.
    constraints.weightx = 0;
    // Must be changed before setConstraints for the validity label, otherwise it would inherit
    // WEST from the first two.
    constraints.anchor = GridBagConstraints.EAST;

    // align the file-validity indicator to the right
    layout.setConstraints( m_file_validity_indicator_label, constraints );
    m_status_panel.add( m_file_validity_indicator_label );
  }

  /**
   * Called whenever the state of some component of interest changes. This is 
   * used to be notified when the user opens a new tab or switches to 
   * another tab
   */
  @Override
  public void stateChanged( ChangeEvent event ) {
    // Exceptions are handed to the main class instead of escaping into the Swing event dispatch.
    try {
      // Also runs when the tabbed pane's selection changes for any reason, including the first
      // insertTab and tab removal in showViewportPanel.
      processStateChangeEvent( event );
    }
    catch( RuntimeException ex ) {
      // The explicit return after handling has no further effect, since the method ends here
      // anyway.
      m_main.processUnhandledException( ex, event );
      return;
    }
  }

  /**
   * Processes state-change events after it has been checked that this is
   * the right thing to do
   */
  private void processStateChangeEvent( ChangeEvent event ) {
    // that is easy, the viewports are nicely handled by the tabbed pane
    m_selected_viewport_panel = 
        (ViewportPanel) m_tabbed_pane.getSelectedComponent();

    // with no tab left there is no selected viewport; drop its proxies
    if( m_selected_viewport_panel == null ) {
      m_selected_viewport_controller = null;
      reconnectActionProxies();
      reconnectIndicatorProxies();
      return;
    }

    // use this information to store the ID of the new current viewport, by which the last
    // viewport is selected again at the next start
    m_program_settings.setProperty( "Viewport", 
        m_selected_viewport_panel.getViewportID() );

    // get the controller of the selected viewport
    m_selected_viewport_controller = 
        m_selected_viewport_panel.getViewportController();

    // event type 2: the viewport has been selected
    notifyViewportFileListeners(m_selected_viewport_controller, 
        null, 2 );

    // let it update the status panel
    m_selected_viewport_controller.updateDisplayStatus();

    // finally connect to the action-proxies ...
    reconnectActionProxies();

    // ... and also the indicator proxies
    reconnectIndicatorProxies();
  }

  /**
   * This helper can be used to compute the position where the next added
   * viewport panel should be placed.
   * 
   * @param the viewport panel that wants to get a position
   * @return the number of shown panels that precede the given panel
   */
  private int computeTabIndex( ViewportPanel viewport_panel ) {
    // keep a count index
    int tab_index = 0;

    // iterate through all elements of the vector
    for( ViewportPanel vp: m_viewport_panel_vec ) {
      // return the current tab-index if we encounter this vector-position
      if( vp == viewport_panel ) {
        // Stops at the panel itself; only panels added before it in m_viewport_panel_vec are
        // counted.
        break;
      }

      // only increase the index if the current viewport is actually bein
      // shown to the user
      if( vp.isShown() ) {
        // bump index
        ++tab_index;
      }
    }

    // Example: vector [A shown, B hidden, C shown, D]; for D this returns 2, so D goes after A and
    // C. A panel not in the vector gets the count of all shown panels.
    return( tab_index );
  }

  /**
   * Adds a viewport panel to this container.
   * 
   * @param viewport_panel the viewport panel to add
   */
  public boolean addViewportPanel( ViewportPanel viewport_panel ) {
    // do we have a viewport-panel to add ?
    if( viewport_panel == null ) {
      // Returns false both for null and for a duplicate ID, so the caller cannot tell the two
      // cases apart.
      return( false );
    }

    // The name is the tab title; the ID is the map key. Two panels may share a name but not an ID.
    String viewport_name = viewport_panel.getViewportName();
    // The ID check must come before setShown and the vector add, so a rejected duplicate leaves no
    // trace in the vector or the tabs.
    String viewport_id = viewport_panel.getViewportID();

    // get the viewport-controller
    ViewportController viewport_controller = 
        viewport_panel.getViewportController();

    // check whether the viewport has already been added
    if( m_viewport_panel_map.containsKey( viewport_id ) ) {
      // parent-class should notify the user ...
      return( false );
    }

    // make it visible to the user ...
    viewport_panel.setShown( true );

    // add the viewport-panel to the vector
    m_viewport_panel_vec.add( viewport_panel );

    // get the index-position at which to place the new tab
    int tab_index = this.computeTabIndex( viewport_panel );

    // now add the panel to the tabbed-pane at position
    m_tabbed_pane.insertTab( viewport_name, null, viewport_panel, null, 
        tab_index );

    // put it into the maps; API-wise there is only one viewport-panel per
    // viewport, ensured by map-logic
    m_viewport_panel_map.put( viewport_id, viewport_panel );
    // Both maps are keyed by the same viewport ID and filled together, so getCommandMap can find
    // each panel's controller.
    m_viewport_controller_map.put( viewport_id, viewport_controller );

    // notify anyone who likes to know that this event took place
    // (event type 1: the viewport has been added)
    notifyViewportFileListeners(viewport_controller, 
        null, 1 );

    // Listeners hear about the add only after the tab and maps exist; the first insertTab may
    // already have fired a selection event before this point.
    return( true );
  }

  /**
   * Selects the viewport-panel identified by the passed identifier
   * 
   * @param viewport_id the identifier of the viewport-panel to select
   */
  public void selectViewport( String viewport_id ) {
    // get the viewport-panel from the map ...
    ViewportPanel viewport_panel = m_viewport_panel_map.get( viewport_id );

    // ignore if not found
    if( viewport_panel != null ) {
      // make it selected
      m_tabbed_pane.setSelectedComponent( viewport_panel );
    }
  }

  /**
   * Returns a reference to the currently selected viewport-controller;
   * this may be null if no viewports have been added at all
   */
  public ViewportController getSelectedViewportController() {
    // Null while no tab is selected.
    return( m_selected_viewport_controller );
  }

  /**
   * Returns the set of viewport-controllers that are managed by the internal
   * multi-viewport panel at the moment
   */
  public Set<ViewportController> getViewportControllers() {
    // get a set-representation of the viewport-controllers
    // avoid giving the caller a live-view into the object
    return( new HashSet<ViewportController>( 
        m_viewport_controller_map.values() ) );
  }

  /**
   * Method is used by the MainWindow to populate its menus with
   * appropriate user-actions
   */
  public CommandMap getCommandMap() {
    // make sure the action-proxies of the selected viewport are connected
    reconnectActionProxies();

    // as they might have changed ...
    reconnectIndicatorProxies();

    // the map we use to store the result
    CommandMap command_map = new CommandMapImpl();

    // if we have a viewport-controller, we'll use its 
    // commands as base for the result
    if( m_selected_viewport_controller != null ) {
      // Replaces the fresh CommandMapImpl with the controller's own map, so the enable calls below
      // change that map directly.
      command_map = m_selected_viewport_controller.getCommandMap();
    }

    // iterate through the sets to search for any viewports that contain
    // files
    for( String viewport_id: m_viewport_panel_map.keySet() ) {
      // any per-viewport special handling here
      ViewportController viewport_controller = 
          m_viewport_controller_map.get( viewport_id );

      // played it safe, let's watch out for NULL-values ...
      if( viewport_controller == null ) {
        // see you ...
        continue;
      }

      // ok, let's see if we've got something we need to handle here
      if( viewport_controller.holdsOpenFiles() ) {
        // that's easy ...
        command_map.enable( "FILE.CLOSE_ALL" );
      }

      // see if we've got to enable the "save-all" command
      if( viewport_controller.holdsModifiedFiles() ) {
        // if we do, that's easy
        command_map.enable( "FILE.SAVE_ALL" );
      }
    }

    // here it is
    return( command_map );
  }

  /**
   * Adds an additional viewport-file listener to the set of currently 
   * registered listeners. 
   * Nothing will happen if the passed listener is NULL
   * 
   * @param viewport_file_listener the additional listener
   */
  public void addViewportFileListener( 
      ViewportFileListener viewport_file_listener ) {
    // check if we got a viewport-listener
    if( viewport_file_listener != null ) {
      // yep, so add it to the set
      m_viewport_file_listeners.add( viewport_file_listener );
    }
  }

  /**
   * Removes an additional viewport-file listener from the set of currently 
   * registered listeners.
   * Nothing will happen if the passed listener is NULL
   * 
   * @param viewport_file_listener the additional listener
   */
  public void removeViewportFileListener(
      ViewportFileListener viewport_file_listener ) {
    // check if we got a viewport-listener
    if( viewport_file_listener != null ) {
      // yep, so remove it from the set
      m_viewport_file_listeners.remove( viewport_file_listener );
    }
  }

  /**
   * Method called whenever a viewport-event takes place for which someone
   * may have registered to be informed about.
   * 
   * @param viewport_controller the viewport-controller of the involved viewport
   * @param file_descriptor any descriptor of an involed file
   * @param event_type the type of event
   */
  private void notifyViewportFileListeners( 
      ViewportController viewport_controller, 
      FileDescriptor file_descriptor, int event_type ) {
    // create an event instance
    ViewportFileEvent viewport_file_event = new ViewportFileEvent(
        viewport_controller, file_descriptor, event_type );

    // notify all registered listeners
    for( ViewportFileListener vfl: m_viewport_file_listeners ) {
      // process the event
      vfl.processViewportFileEvent( viewport_file_event );
    }
  }

  /**
   * Method to create the user-action objects
   */
  void createUserActions() {
    // get the user-action manager
    UserActionManager user_action_manager = m_main.getUserActionManager();

    // get the resource-loader
    ResourceLoader resource_loader = m_main_services.getResourceLoader();

    // prepare a icon-instance to prettify the action
    ImageIcon navigate_back_icon = resource_loader.getIcon( 
        "filled_black_arrow_left", 16 );

    // create the action
    UserAction navigate_back_action = new UserAction( "NAVIGATE_BACK", 
        navigate_back_icon );

    // enter the action into this instance's map
    m_actions.put( "NAVIGATE_BACK", navigate_back_action );

    // disable the action and configure its command and description
    navigate_back_action.setEnabled( false );
    // The command string must match the key used in m_actions and the check in processActionEvent.
    navigate_back_action.putValue( Action.ACTION_COMMAND_KEY, 
        "NAVIGATE_BACK" );
    // Shown as the action's tooltip text.
    navigate_back_action.putValue( Action.SHORT_DESCRIPTION, 
        "Navigate back" );

    // register the action and attach this instance as listener
    user_action_manager.add( navigate_back_action ).addActionListener( this );

    // save this instance for easy access ...
    m_navigate_back_action = navigate_back_action;


    // prepare a icon-instance to prettify the action
    ImageIcon navigate_up_icon = resource_loader.getIcon( 
        "filled_black_arrow_up", 16 );

    // create the action
    UserAction navigate_up_action = new UserAction( "NAVIGATE_UP", 
        navigate_up_icon );

    // enter the action into this instance's map
    m_actions.put( "NAVIGATE_UP", navigate_up_action );

    // disable the action and configure its command and description
    navigate_up_action.setEnabled( false );
    // The command must equal the m_actions key so a proxy with this action command gets connected
    // to it.
    navigate_up_action.putValue( Action.ACTION_COMMAND_KEY, 
        "NAVIGATE_UP" );
    // Shown as the action's tooltip text.
    navigate_up_action.putValue( Action.SHORT_DESCRIPTION, 
        "Navigate up" );

    // register the action and attach this instance as listener
    user_action_manager.add( navigate_up_action ).addActionListener( this );

    // save this instance for easy access ...
    m_navigate_up_action = navigate_up_action;


    // prepare a icon-instance to prettify the action
    ImageIcon navigate_forth_icon = resource_loader.getIcon( 
        "filled_black_arrow_right", 16 );

    // create the action
    UserAction navigate_forth_action = new UserAction( "NAVIGATE_FORTH", 
        navigate_forth_icon );

    // enter the action into this instance's map
    m_actions.put( "NAVIGATE_FORTH", navigate_forth_action );

    // disable the action and configure its command and description
    navigate_forth_action.setEnabled( false );
    // The command must equal the m_actions key so a proxy with this action command gets connected
    // to it.
    navigate_forth_action.putValue( Action.ACTION_COMMAND_KEY, 
        "NAVIGATE_FORTH" );
    // Shown as the action's tooltip text.
    navigate_forth_action.putValue( Action.SHORT_DESCRIPTION, 
        "Navigate forth" );

    // register the action and attach this instance as listener
    user_action_manager.add( navigate_forth_action ).addActionListener( this );

    // save this instance for easy access ...
    m_navigate_forth_action = navigate_forth_action;
  }

  /**
   * This is called whenever the active viewport changes. Then the 
   * connections between this class's IconicIndicator and the 
   * IndicatorProxy instances must be re-established.
   */
  private void reconnectIndicatorProxies() {
    // disconnect from the current indicator-proxies
    if ( m_indicator_proxies != null ) {
      // for each of them
      for( IndicatorProxy indicator_proxy: m_indicator_proxies.values() ) {
        // ... disconnect
        indicator_proxy.disconnect();
      }
    }

    // clear this one
    m_indicator_proxies = null;

    // if we have no viewport-controller, we are done ... 
    if ( m_selected_viewport_controller == null ) {
      // With no selected viewport the indicators stay unconnected and keep whatever state they
      // showed last.
      return;
    }

    // get the new hash-map from the controller
    m_indicator_proxies = 
        m_selected_viewport_controller.getIndicatorProxies();

    // null-map means: we're clean
    if ( m_indicator_proxies == null ) {
      // so return
      return;
    }

    // we have something ... iterate through it
    for( IndicatorProxy indicator_proxy: m_indicator_proxies.values() ) {
      // connect only, if we've got an indicator for the proxy ...
      IconicIndicator iconic_indicator = 
          m_indicators.get( indicator_proxy.getName() );

      // if found in our set
      if( iconic_indicator != null ) {
        // ... connect
        indicator_proxy.connect( iconic_indicator );
      }
    }
  }

  /**
   * This is called whenever the active viewport changes. Then the 
   * connections between this class's UserAction instances and the 
   * UserActionProxy instances must be re-established.
   */
  private void reconnectActionProxies() {
    // disconnect from the current action-proxies
    if ( m_action_proxies != null ) {
      // for each of them
      for( UserActionProxy user_action_proxy: m_action_proxies.values() ) {
        // ... disconnect
        user_action_proxy.disconnect();
      }
    }

    // clear this one
    m_action_proxies = null;

    // if we have no viewport-controller, we are done ... 
    if ( m_selected_viewport_controller == null ) {
      // With no selected viewport all actions stay unconnected.
      return;
    }

    // get the new hash-map from the controller
    m_action_proxies = 
        m_selected_viewport_controller.getUserActionProxies();

    // null-map means: we're clean
    if ( m_action_proxies == null ) {
      // so return
      return;
    }

    // we have something ... iterate through it
    for( UserActionProxy user_action_proxy: m_action_proxies.values() ) {
      // connect only, if we've got an action for the proxy ...
      UserAction user_action = 
          m_actions.get( user_action_proxy.getActionCommand() );

      // if found in our set
      if( user_action != null ) {
        // ... connect
        user_action_proxy.connect( user_action );
      }
    }
  }

  /**
   * Called to enable/disable action handling.
   *
   * @param actions_enabled if true actions will processed, rejected otherwise
   */
  final void enableActions( boolean actions_enabled ) {
    // is there anything to do at this point
    if ( m_actions_enabled == actions_enabled ) {
      // this is critical .../ we'd better crash immediately
      throw( new RuntimeException( "INTERNAL ERROR: inconsistent state" ) );
    }

    // presumably, just set it ...
    m_actions_enabled = actions_enabled;
  }

  /**
   * This method is called from the outside whenever an action, that 
   * a file-viewport would like to handle takes place
   * 
   * @param event the action-event as received from the outside
   */
  @Override
  public void actionPerformed( ActionEvent event ) {
    // short-cut
    if ( ! m_actions_enabled ) {
      // A nested action fired while one is being processed is dropped rather than queued.
      return;
    }

    // immediately prevent any further action-processing
    enableActions( false );

    // If this throws, finally re-enables actions, so later actions are still processed after a
    // failure.
    try {
      // Only the three navigation commands are passed on; any other command is ignored here.
      processActionEvent( event );
    }
    catch( RuntimeException ex ) {
      // Actions are re-enabled in the finally block after this returns.
      m_main.processUnhandledException( ex, event );
      return;
    }
    finally {
      // the event in question has definitely been processed - so re-enable
      // action-event processing
      enableActions( true );
    }
  }

  /**
   * Helper method to process a given action, after it has been checked
   * whether it should be processed
   */
  private void processActionEvent( ActionEvent event ) {
    // before we forward the call to the viewport-panel, let's check
    // if we've got to handle it ourselves
    String com = event.getActionCommand();

    // check whether we've got to handle the navigation-actions
    if( ( com.equals( "NAVIGATE_BACK" ) ) ||
      ( com.equals( "NAVIGATE_UP" ) ) ||
      ( com.equals( "NAVIGATE_FORTH" ) ) ) {
      // make sure we've got a controller
      if( m_selected_viewport_controller == null ) {
        // fail-silently
        return;
      }

      // forward the call to the viewport
      m_selected_viewport_controller.actionPerformed( event );

      // that's it
      return;
    }
  }


  /**
   * Called by the main frame to query the panel that holds the file-status
   * cues.
   * 
   * @return the panel that contains the indicators
   */
  JPanel getFileStatusPanel() {
    // The same panel already placed at SOUTH in the constructor; adding it to another container
    // would move it out of this panel.
    return( m_status_panel );
  }

  /**
   * Shows/hides the viewport-panel identified by the viewport-idenitifier
   * 
   * @param viewport_id the id of the viewport to show/hide
   * @param shown true indicates that it should be shown
   */
  void showViewportPanel( String viewport_id, boolean shown ) {
    // try to get the viewport from the main
    ViewportPanel viewport_panel = m_main.getViewportPanel( viewport_id );

    // extract its name ...
    String viewport_name = viewport_panel.getViewportName();

    // no need to do anything further if it's already in the correct mode
    if( shown == viewport_panel.isShown() ) {
      // quite easy
      return;
    }
    else if( shown ) {
      // compute the tab-index where it should go to
      int tab_index = this.computeTabIndex( viewport_panel );

      // flag that the panel is to be shown
      viewport_panel.setShown( true );

      // add the viewport-panel to the tabbed-pane
      m_tabbed_pane.insertTab( viewport_name, null, viewport_panel, null,
          tab_index );
    }
    else {
      // flag that this one is not shown any more
      viewport_panel.setShown( false );

      // remove it fromt the tab-panel
      m_tabbed_pane.remove( viewport_panel );
    }
  }

  /**
   * Just a simple overriding of the toString() method
   */
  @Override
  public String toString() {
    return( "MultiViewportPanel" );
  }

}
