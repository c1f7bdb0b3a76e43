/*
 * Builds the application's main Swing frame: a menu bar, a red product banner at the top, and a
 * vertical split pane with the viewport panels above the log message panel. The constructor has to
 * run its steps in a fixed order, because menus, panels and listeners refer to each other. It also
 * restores the window bounds and the divider position from the shared program settings. Every user
 * action arrives in actionPerformed, which blocks re-entry. Look-and-feel choices, panel toggles,
 * diagnostics and release-note controls are handled here; every other command goes to the command
 * dispatcher. Viewport file events and executed commands both refresh the File menu.
 */
package de.prineza.yas.main;

import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ProductInformation;
import de.prineza.yas.main.api.ResourceLoader;
import de.prineza.yas.main.api.ViewportController;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Listens to its own menu items, buttons and combo box, to window move and resize events, to the
 * split pane's divider property and to viewport file events.
 */
public class MainWindow extends javax.swing.JFrame
    implements java.awt.event.ActionListener
             , java.awt.event.ComponentListener
             , java.beans.PropertyChangeListener
             , ViewportFileListener
{
                /** Suffix of the action command of a viewport panel visibility menu item. */
  private static final String VIEWPORT_PANEL_VISIBILITY_CHECKBOX_COMMAND_SUFFIX = "_PANEL_VISIBILITY_CHECKBOX";

                /** Suffix of a program setting property name associated with an "... is panel visible" value. */
  private static final String VIEWPORT_PANEL_VISIBLE_PROPERTY_SUFFIX            = "_PanelVisible";

  /**
   * Application object; supplies the service provider, file manager, command dispatcher and user
   * action manager, and the main window used as parent of the environment-variables chooser.
   */
  private Main                   m_main;
  /**
   * Supplies the resource loader, program settings, product information, lookup of viewport
   * controllers by ID and the handler for unhandled exceptions.
   */
  private MainServiceProvider    m_main_services;
  /**
   * Shared settings store: read at construction for window bounds, divider and panel visibility,
   * and updated in place whenever the user moves, resizes or toggles something.
   */
  private Properties             m_program_settings;
  private FileManagerImpl        m_file_manager;
  /**
   * Receives every action command not handled locally in processActionEvent, together with the
   * selected viewport controller.
   */
  private CommandDispatcherImpl  m_command_dispatcher;
  /**
   * Same object as m_multi_protocol_panel, seen through its LogRelay interface; it must exist
   * before the menu item manager is built.
   */
  private LogRelay               m_log_relay;
  /**
   * Source of the window icons; must be set before initWindowIcons runs.
   */
  private ResourceLoader         m_resource_loader;
  private JToolBar               m_tool_bar;
  /**
   * Set to this frame itself in createWindowContent; the banner and main panel are added to it,
   * and it is validated and repainted after layout changes.
   */
  private JFrame                 m_super_panel;
  private JPanel                 m_main_panel;
  /**
   * Vertical split with the viewports above the log panel; its divider position is restored at
   * start and stored on every change.
   */
  private JSplitPane             m_main_splitpane;
  /**
   * Bottom half of the split pane; also registered as a viewport file listener and used as the log
   * relay.
   */
  private MultiProtocolPanel     m_multi_protocol_panel;
  /**
   * Top half of the split pane; owns the file status panel and the viewport panels, and supplies
   * the selected viewport controller and its command map.
   */
  private MultiViewportPanel     m_multi_viewport_panel;
  /**
   * Red banner with product details, placed in the frame's north region until hideReleaseNotice
   * removes it.
   */
  private JPanel                 m_release_notice_panel;
  /**
   * Created lazily on the first showReleaseNotes call and reused afterwards.
   */
  private JPanel                 m_release_notes_panel;

  /**
   * Tracks menu items by command name so updateFileMenu can enable or disable them from a command
   * map.
   */
  private MenuItemManager                             m_menuitem_manager = null;
  /**
   * Fallback map with all workspace and file commands disabled, applied when no viewport is
   * selected.
   */
  private CommandMapImpl                              m_default_file_command_map = new CommandMapImpl();

  /**
   * Maps a look-and-feel class name to its display name; used only to name the look and feel in
   * console output when switching fails.
   */
  private Map<String, String>    plaf_name_map
    = new java.util.HashMap<String, String>();
  /**
   * Maps a look-and-feel class name to its radio item; processActionEvent recognizes a
   * look-and-feel choice by finding the action command among these keys.
   */
  private Map<String, JRadioButtonMenuItem> plaf_radio_button_map
    = new java.util.HashMap<String, JRadioButtonMenuItem>();
  private ButtonGroup            m_plaf_radio_button_group;
  /**
   * Kept so addViewportPanel can insert one visibility checkbox per viewport; null until
   * createViewMenu runs.
   */
  private JMenu                  m_view_menu;

  /**
   * Banner visibility toggle; its state is not stored in the program settings.
   */
  private JCheckBoxMenuItem      m_mi_product_banner_panel_checkbox = null;

  /**
   * Visibility of the file status panel, stored under FileStatusPanelVisible.
   */
  private JCheckBoxMenuItem      m_mi_file_status_panel_checkbox = null;

  /**
   * Visibility of the log message panel, stored under LogMessagePanelVisible.
   */
  private JCheckBoxMenuItem      m_mi_log_message_panel_checkbox = null;

  /**
   * Maps a viewport ID to its visibility checkbox. The map's size gives the insert position in the
   * View menu, and updatePanelVisibility walks it to restore each viewport's state.
   */
  private Map<String, JCheckBoxMenuItem> mi_viewport_panel_checkbox_map
    = new java.util.HashMap<String, JCheckBoxMenuItem>();

  private JMenuItem              m_mi_show_user_manual;

  // Hide / show release notice menu items
  //
  private JMenuItem              m_mi_hide_release_notice;
  private JMenuItem              m_mi_show_release_notice;

  /**
   * Created only when experimental features are enabled; otherwise it stays null and no event
   * source ever matches it.
   */
  private JMenuItem              m_mi_options;

  private JMenuItem              m_mi_save_system_properties;

  private JMenuItem              m_mi_save_environment_variables;

  /**
   * Banner controls, all created hidden in createReleaseNoticePanel.
   */
  private JButton                m_release_notes_button;
  private JButton                m_previous_font_button;
  private JButton                m_next_font_button;
  /**
   * Lists Main.s_font_family_names; its selected index is kept in step with m_font_index, which
   * starts at -1 before any font is chosen.
   */
  private JComboBox              m_font_family_combobox;
  private JTextArea              m_release_notes_textarea;

  /**
   * True while the release notes panel is shown; decides whether the notes button hides or shows
   * the notes and whether the font controls have any effect.
   */
  private boolean m_release_notes_displayed = false;

  // m_font_index - index of currently selected font family item
  //
  private int m_font_index = -1;

  /**
   * Re-entry guard for actionPerformed: false while one action is being processed, so nested
   * events raised during it are dropped.
   */
  private boolean m_actions_enabled = true;

  /**
   * Order matters here. Services and the resource loader come before the icons, and the protocol
   * panel before the menu item manager that logs through it. Menus come before the window content,
   * because initMainPanel sets the enabled state of release notice items built in createAboutMenu.
   * The content comes before updatePanelVisibility, which reads both the checkboxes and the
   * panels.
   */
  public MainWindow(Main m_main)
  {
    super(computeWindowTitle(m_main));

    // Closing the frame does nothing by itself; the window listener added below handles the close
    // request.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    // Initialize fields
    // that must be set before the call to MainWindow::createWindowContent()
    //
    this.m_main = m_main;
    m_main_services = this.m_main.getMainServiceProvider();
    m_resource_loader = m_main_services.getResourceLoader();

    initWindowIcons();

    addWindowListener(new WindowClosingAdapter(m_main, true));
    // From now on, move and resize events write the window bounds into the program settings.
    addComponentListener(this);

    m_program_settings = m_main_services.getProgramSettings();

    m_file_manager         = this.m_main.getFileManager();
    m_command_dispatcher   = this.m_main.getCommandDispatcher();
    m_multi_protocol_panel = new MultiProtocolPanel();
    m_log_relay            = m_multi_protocol_panel; // Log relay is implemented by class MultiProtocolPanel

    m_menuitem_manager     = new MenuItemManager(m_log_relay);

    // The default map must be filled before the first updateFileMenu call below.
    initDefaultFileCommandMap();

    // Initialize component hierarchy
    //
    createMenuBar();

    createWindowContent();

    updatePanelVisibility();

    // The protocol panel and this window both receive viewport file events; this window uses them
    // to refresh the File menu.
    m_multi_viewport_panel.addViewportFileListener(m_multi_protocol_panel);
    m_multi_viewport_panel.addViewportFileListener(this);

    // Sets the initial enabled state of the File menu, using the default map when no viewport is
    // selected yet.
    updateFileMenu();

    // NOTE
    // Initial values are constants.
    // Constants are only used if the corresponding user settings are NOT available.
    //
    int top_pos = 10;
    int left_pos = 10;
    int width = 1000;
    int height = 800;
    int divider_location = 400;

    // All five values share one try block. Integer.parseInt throws on a missing (null) or
    // non-numeric setting, so values parsed before the failure are kept and later ones keep their
    // defaults. Example: if MainWindowWidth is missing, top and left come from the settings, while
    // width stays 1000, height 800 and divider 400.
    try
    {
      top_pos = Integer.parseInt(
          m_program_settings.getProperty("MainWindowTop"));

      left_pos = Integer.parseInt(
          m_program_settings.getProperty("MainWindowLeft"));

      width = Integer.parseInt(
          m_program_settings.getProperty("MainWindowWidth"));

      height = Integer.parseInt(
          m_program_settings.getProperty("MainWindowHeight"));

      divider_location = Integer.parseInt(
          m_program_settings.getProperty("MainWindowDividerLocation"));

    }
    catch(Exception e)
    {
      // Use default values initialized in the preceeding block.
    }

    // Platform placement is turned off so the stored or default position is applied as given.
    setLocationByPlatform(false);
    setLocation(new java.awt.Point(left_pos, top_pos));
    setSize(width, height);

    setVisible(true);

    // The divider is positioned only after the frame has its size and is visible.
    m_main_splitpane.setDividerLocation(divider_location);
  }

  /**
   * Loads the window icon at several pixel sizes and hands every image found to the frame, so the
   * platform can pick a suitable one.
   */
  private void initWindowIcons()
  {
    if(false)
    {
      setIconImage(
          m_resource_loader.getIcon("yas_window_icon", 24).getImage());
    }
    else
    {
      // Sizes for which the loader returns null are skipped; if none is found, the frame gets an
      // empty list.
      int[] icon_sizes = { 12, 16, 20, 24, 36, 48, 64 };

      java.util.ArrayList icon_list
        = new java.util.ArrayList();

      for(int i=0; i<icon_sizes.length; i++)
      {
        ImageIcon icon
          = m_resource_loader.getIcon("yas_window_icon", icon_sizes[i]);

        if(icon != null)
          icon_list.add(icon.getImage());
      }

      setIconImages(icon_list);
    }
  }

  /** Compute main window title string based on the application's product information.
   */
  private static String computeWindowTitle(final Main theMain)
  {
    // Static and given the Main instance because it runs inside the super call, before any field
    // of this window is set.
    ProductInformation product_info = theMain.getProductInformation();

    String author_name                   = product_info.getValue("AuthorName");
    String author_postal_address         = product_info.getValue("AuthorPostalAddress");
    String author_email_address          = product_info.getValue("AuthorEmailAddress");
    String author_company                = product_info.getValue("AuthorCompany");
    String author_company_postal_address = product_info.getValue("AuthorCompanyPostalAddress");
    String author_company_email_address  = product_info.getValue("AuthorCompanyEmailAddress");
    String author_company_web_site       = product_info.getValue("AuthorCompanyWebSite");
    String copyright_notice              = product_info.getValue("CopyrightNotice");

    String licensed_to_computer_ip_addresses = product_info.getValue("LicensedToComputerIPAddresses");
    String licensed_to_computer_names        = product_info.getValue("LicensedToComputerNames");
    String licensed_to_user_accounts         = product_info.getValue("LicensedToUserAccounts");
    String licensed_to_user_names            = product_info.getValue("LicensedToUserNames");
    String licensed_to_user_company          = product_info.getValue("LicensedToUserCompany");

    String product_name                  = product_info.getValue("ProductName");
    String product_long_name             = product_info.getValue("ProductLongName");
    String product_description           = product_info.getValue("ProductDescription");
    String product_version               = product_info.getValue("ProductVersion");
    String product_release_date          = product_info.getValue("ProductReleaseDate");
    String product_expiration_date       = product_info.getValue("ProductExpirationDate");
    String product_status                = product_info.getValue("ProductStatus");
    String product_warning               = product_info.getValue("ProductWarning");
    String product_web_site              = product_info.getValue("ProductWebSite");
    String product_support_email_address = product_info.getValue("ProductSupportEmailAddress");
    String product_support_postal_address= product_info.getValue("ProductSupportPostalAddress");
    String product_support_phone_number  = product_info.getValue("ProductSupportPhoneNumber");
    String product_support_fax_number    = product_info.getValue("ProductSupportFaxNumber");

    // The name comes first, then each non-empty part is joined with a separator. Name Foo, long
    // name Bar, version 1.2 and status beta give 'Foo - Bar - Version 1.2 - beta'; with an empty
    // long name the result is 'Foo - Version 1.2 - beta'. The long name, version and status must
    // not be null, since isEmpty is called on them.
    StringBuilder b = new StringBuilder();

    b.append(product_name);

    if(!product_long_name.isEmpty())
    {
      b.append(" - ");
      b.append(product_long_name);
    }

    if(!product_version.isEmpty())
    {
      b.append(" - Version ");
      b.append(product_version);
    }

    if(!product_status.isEmpty())
    {
      b.append(" - ");
      b.append(product_status);
    }

    return b.toString();
  }

  public MultiViewportPanel getMultiViewportPanel()
  {
    return m_multi_viewport_panel;
  }

  /**
   * Returns the protocol panel, the same object held in m_log_relay.
   */
  public LogRelay getLogRelay()
  {
    return m_multi_protocol_panel;
  }

  /**
   * Menus are added left to right in call order: File, View, Options, the optional Extra menu,
   * then Help.
   */
  private void createMenuBar()
  {
    {
      setJMenuBar(new JMenuBar());
    }

    createFileMenu();

    createViewMenu();

    createOptionsMenu();

    // Without experimental features, the Extra menu and m_mi_options are never created.
    if(m_main_services.experimentalFeaturesEnabled())
    {
      createExtraMenu();
    }

    createAboutMenu();
  }

  /**
   * Each item is created through the menu item manager under a command name, so updateFileMenu can
   * later enable or disable it from a command map; this window listens on each item.
   */
  private void createFileMenu()
  {
    JMenu file_menu = new JMenu("File");
    getJMenuBar().add(file_menu);

    JMenuItem  menu_item = null;

    // new-> submenu
    //
    {
      JMenu new_menu = new JMenu("New workspace");
      {
        // The submenu itself is also registered with the manager, under WORKSPACE.NEW, next to its
        // two items.
        m_menuitem_manager.addMenuItem("WORKSPACE.NEW", new_menu);
      }
      file_menu.add(new_menu);

      // new -> empty workspace
      //
      menu_item = new_menu.add(
      m_menuitem_manager.createMenuItem("WORKSPACE.NEW_EMPTY", "Empty workspace"));
      {
        menu_item.addActionListener(this);
      }

      // new -> default workspace
      //
      menu_item = new_menu.add(
      m_menuitem_manager.createMenuItem("WORKSPACE.NEW_DEFAULT", "Default workspace"));
      {
        menu_item.addActionListener(this);
      }
    }

    // open
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("WORKSPACE.OPEN", "Load workspace"));
    {
      menu_item.addActionListener(this);
    }

    // save
    //
    menu_item =
    file_menu.add(m_menuitem_manager.createMenuItem("WORKSPACE.SAVE", "Save workspace"));
    {
      menu_item.addActionListener(this);
    }

    // save as
    //
    menu_item =
    file_menu.add(m_menuitem_manager.createMenuItem("WORKSPACE.SAVE_AS", "Save workspace as"));
    {
      menu_item.addActionListener(this);
    }

    // close workspace
    //
    menu_item =
    file_menu.add(m_menuitem_manager.createMenuItem("WORKSPACE.CLOSE", "Close workspace"));
    {
      menu_item.addActionListener(this);
    }

    file_menu.addSeparator();

    // new
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.NEW", "New"));
    {
      menu_item.addActionListener(this);
    }

    // open
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.OPEN", "Open"));
    {
      menu_item.addActionListener(this);
    }

    // reload (created but not added to the menu)
    //
    menu_item = m_menuitem_manager.createMenuItem("FILE.RELOAD", "Reload");

    // close
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.CLOSE", "Close"));
    {
      menu_item.addActionListener(this);
    }

    // close all
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.CLOSE_ALL", "Close all"));
    {
      menu_item.addActionListener(this);
    }

    // save
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.SAVE", "Save"));
    {
      menu_item.addActionListener(this);
    }

    // save all
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.SAVE_ALL", "Save all"));
    {
      menu_item.addActionListener(this);
    }

    // save as
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.SAVE_AS", "Save as"));
    {
      menu_item.addActionListener(this);
    }

    // separator
    //
    file_menu.addSeparator();

    // close application
    //
    menu_item = file_menu.add(
    m_menuitem_manager.createMenuItem("FILE.EXIT", "Exit"));
    {
      menu_item.addActionListener(this);
    }

  }

  /**
   * Starts with a separator. addViewportPanel inserts the viewport visibility checkboxes above it,
   * and the three fixed panel checkboxes stay below it.
   */
  private void createViewMenu()
  {
    m_view_menu = new JMenu("View", true);
    JMenu view_menu = m_view_menu;

    getJMenuBar().add(view_menu); // View menu

    view_menu.addSeparator();

    m_mi_product_banner_panel_checkbox
      = new JCheckBoxMenuItem("Product banner");
    m_mi_product_banner_panel_checkbox.addActionListener(this);
    // The banner checkbox starts checked and is not read from the settings, so
    // updatePanelVisibility shows the banner at every start.
    m_mi_product_banner_panel_checkbox.setState(true);
    view_menu.add(m_mi_product_banner_panel_checkbox);

    m_mi_file_status_panel_checkbox
      = new JCheckBoxMenuItem("File status panel");
    m_mi_file_status_panel_checkbox.addActionListener(this);
    // Boolean state determined later by updatePanelVisibility()
    view_menu.add(m_mi_file_status_panel_checkbox);

    m_mi_log_message_panel_checkbox
      = new JCheckBoxMenuItem("Log message panel");
    m_mi_log_message_panel_checkbox.addActionListener(this);
    // Boolean state determined later by updatePanelVisibility()
    view_menu.add(m_mi_log_message_panel_checkbox);
  }

  /**
   * Adds one radio item per installed look and feel, grouped so only one can be selected. The item
   * whose class matches the active look and feel starts selected; none is selected if the active
   * one is not in the installed list.
   */
  private void createOptionsMenu()
  {
    JMenu options_menu = new JMenu("Options");
    getJMenuBar().add(options_menu);

    JMenu plaf_menu = new JMenu("Select UI look & feel");
    options_menu.add(plaf_menu);

    String actual_plaf = UIManager.getLookAndFeel().getClass().getName();

    m_plaf_radio_button_group = new ButtonGroup();

    UIManager.LookAndFeelInfo plaf_info_array[]
      = UIManager.getInstalledLookAndFeels();

    for(int i=0; i<plaf_info_array.length; i++)
    {
      // The menu item's name
      //
      String plaf_menu_item_text_label
        = plaf_info_array[i].getName();

      // The fully qualified class name of the look & feel class
      //
      String plaf_class_name = plaf_info_array[i].getClassName();

      JRadioButtonMenuItem plaf_menu_item
        = new JRadioButtonMenuItem(plaf_menu_item_text_label);

      // An action command for JRadioButtonMenuItem is the full qualified class name of a look & feel
      //
      plaf_menu_item.setActionCommand(plaf_class_name);

      plaf_menu_item.addActionListener(this);

      plaf_menu_item.setEnabled(true);

      if(actual_plaf.equals(plaf_class_name))
        plaf_menu_item.setSelected(true);

      m_plaf_radio_button_group.add(plaf_menu_item);

      // Both maps are keyed by the class name, the same string used as the item's action command.
      plaf_radio_button_map.put(plaf_class_name, plaf_menu_item);

      plaf_name_map.put(plaf_class_name, plaf_menu_item_text_label);

      // Add a new menu item to the 'plaf menu'
      //
      plaf_menu.add(plaf_menu_item);
    }
  }

  private void createExtraMenu()
  {
    JMenu menu = new JMenu("Extra");
    getJMenuBar().add(menu);

    // Options
    //
    m_mi_options = new JMenuItem("Options");
    // add returns the item it was given, so the listener is attached to the same object stored in
    // m_mi_options.
    menu.add(m_mi_options).addActionListener(this);
  }

//--------------------------------------------------------------------------------
// 'About' menu
//

  private void createAboutMenu()
  {
    // The Help menu holds the user manual item and the Diagnostics submenu.
    JMenu about_menu = new JMenu("Help");
    getJMenuBar().add(about_menu);

    // User manual
    //
    m_mi_show_user_manual = new JMenuItem("User manual");
    about_menu.add(m_mi_show_user_manual).addActionListener(this);

    about_menu.addSeparator();

    about_menu.add(createDiagnosticsSubMenu());

    // Show release notice (not added to the menu)
    //
    m_mi_show_release_notice = new JMenuItem("Show release notice");

    // Hide release notice (not added to the menu)
    //
    m_mi_hide_release_notice = new JMenuItem("Hide release notice");
  }

  /**
   * Builds the Diagnostics submenu. processActionEvent matches its two items by identity to save
   * system properties or environment variables to a file.
   */
  private JMenu createDiagnosticsSubMenu()
  {
    // Submenu 'Diagnostics'
    //
    JMenu diagnostics_menu = new JMenu("Diagnostics");

    // Save system properties
    //
    m_mi_save_system_properties = new JMenuItem("Save system properties");
    diagnostics_menu.add(m_mi_save_system_properties).addActionListener(this);

    // Save environment variables
    //
    m_mi_save_environment_variables = new JMenuItem("Save environment variables");
    diagnostics_menu.add(m_mi_save_environment_variables).addActionListener(this);

    return diagnostics_menu;
  }

  /**
   * Creates a horizontal tool bar that cannot float and hands it to the user action manager;
   * initMainPanel then places it in the main panel's north region.
   */
  private void createToolBar()
  {
    m_tool_bar = new JToolBar("TOOL_BAR", javax.swing.SwingConstants.HORIZONTAL);

    m_tool_bar.setFloatable(false);

    m_main.getUserActionManager().setToolBar(m_tool_bar);
  }

//--------------------------------------------------------------------------------
// Window content
//

  private void createWindowContent()
  {
    // Create super panel
    //
    m_super_panel = this;
    // The frame itself serves as the super panel; on a JFrame, setLayout and add are forwarded to
    // its content pane.
    m_super_panel.setLayout(new BorderLayout());

    // Create extra panel for basic software information
    //
    createReleaseNoticePanel();
    // createReleaseNoticePanel must run first so the banner exists when added; the main panel
    // takes the center below it.
    m_super_panel.add("North", m_release_notice_panel);

    // Main panel
    //
    m_main_panel = new JPanel();
    m_super_panel.add("Center", m_main_panel);

    initMainPanel();
  }

  /**
   * Fills the main panel: the tool bar at the north, and a split pane with viewports and log
   * messages in the center.
   */
  private void initMainPanel()
  {
    m_main_panel.setLayout(new BorderLayout());

    // Create tool bar
    //
    createToolBar();
    m_main_panel.add("North", m_tool_bar);

    // Split pane
    //
    m_multi_viewport_panel
      = new MultiViewportPanel(m_main, this, m_multi_protocol_panel);

    // Resize weight 1.0 gives all extra height to the viewports when the window grows. The
    // property listener stores each divider move in the settings.
    m_main_splitpane
      = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, m_multi_viewport_panel, m_multi_protocol_panel);
    m_main_splitpane.setContinuousLayout(true);
    m_main_splitpane.setOneTouchExpandable(true);
    m_main_splitpane.setResizeWeight(1.0);
    m_main_splitpane.addPropertyChangeListener(this);
    m_main_panel.add("Center", m_main_splitpane);

    // The banner is shown at start, so only 'hide' is enabled; both items must already exist from
    // createMenuBar.
    m_mi_hide_release_notice.setEnabled(true);
    m_mi_show_release_notice.setEnabled(false);
  }

  private void createReleaseNoticePanel()
  {
    // Determine software information values
    //

    ProductInformation product_info = m_main_services.getProductInformation();

    String author_name                   = product_info.getValue("AuthorName");
    String author_postal_address         = product_info.getValue("AuthorPostalAddress");
    String author_email_address          = product_info.getValue("AuthorEmailAddress");
    String author_company                = product_info.getValue("AuthorCompany");
    String author_company_postal_address = product_info.getValue("AuthorCompanyPostalAddress");
    String author_company_email_address  = product_info.getValue("AuthorCompanyEmailAddress");
    String author_company_web_site       = product_info.getValue("AuthorCompanyWebSite");
    String copyright_notice              = product_info.getValue("CopyrightNotice");

    String licensed_to_computer_ip_addresses = product_info.getValue("LicensedToComputerIPAddresses");
    String licensed_to_computer_names        = product_info.getValue("LicensedToComputerNames");
    String licensed_to_user_accounts         = product_info.getValue("LicensedToUserAccounts");
    String licensed_to_user_names            = product_info.getValue("LicensedToUserNames");
    String licensed_to_user_company          = product_info.getValue("LicensedToUserCompany");

    String product_name                  = product_info.getValue("ProductName");
    String product_long_name             = product_info.getValue("ProductLongName");
    String product_description           = product_info.getValue("ProductDescription");
    String product_version               = product_info.getValue("ProductVersion");
    String product_release_date          = product_info.getValue("ProductReleaseDate");
    String product_expiration_date       = product_info.getValue("ProductExpirationDate");
    String product_status                = product_info.getValue("ProductStatus");
    String product_warning               = product_info.getValue("ProductWarning");
    String product_web_site              = product_info.getValue("ProductWebSite");
    String product_support_email_address = product_info.getValue("ProductSupportEmailAddress");
    String product_support_postal_address= product_info.getValue("ProductSupportPostalAddress");
    String product_support_phone_number  = product_info.getValue("ProductSupportPhoneNumber");
    String product_support_fax_number    = product_info.getValue("ProductSupportFaxNumber");


    // Create panel
    //
    m_release_notice_panel = new JPanel();
    // White text on a red background; every label below sets a white foreground.
    m_release_notice_panel.setBackground(java.awt.Color.red);

    // Apply a grid bag layout
    //
    GridBagLayout                 layout          = new GridBagLayout();
    // One constraints object is reused for every component. GridBagLayout.setConstraints stores a
    // copy, so changing the object afterwards does not affect components already added.
    GridBagConstraints            constraints     = new GridBagConstraints();

    m_release_notice_panel.setLayout(layout);
    // gridy starts at -1 and each label increments it before use, placing the six labels in rows 0
    // to 5 of column 0.
    constraints.gridx = -1;
    constraints.gridy = -1; // Pre-increment y before adding the first component

    // Format first section 'product name / version'
    //
    {
      JLabel text_label = new JLabel(product_name + " " + product_version);
      text_label.setForeground(java.awt.Color.white);
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.WEST;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(text_label, constraints);
      m_release_notice_panel.add(text_label);
    }

    // Format second section 'copyright notice'
    // The copyright notice contains the author's name but no web site.
    //
    {
      JLabel copyright_label = new JLabel(copyright_notice + " " + author_name + (author_email_address.isEmpty() ? "" : " (" + author_email_address + ")"));
      copyright_label.setForeground(java.awt.Color.white);
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.WEST;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(copyright_label, constraints);
      m_release_notice_panel.add(copyright_label);
    }

    // Format third section 'product status'
    //
    {
      JLabel status_label = new JLabel("Status: " + product_status);
      status_label.setForeground(java.awt.Color.white);
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.WEST;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(status_label, constraints);
      m_release_notice_panel.add(status_label);
    }

    // Format fourth section 'product release date'
    //
    {
      JLabel release_date_label = new JLabel("Release date: " + product_release_date);
      release_date_label.setForeground(java.awt.Color.white);
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.WEST;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(release_date_label, constraints);
      m_release_notice_panel.add(release_date_label);
    }

    // Format fifth section 'product expiration date'
    //
    {
      JLabel expiration_date_label = new JLabel("Expiration date: " + product_expiration_date);
      expiration_date_label.setForeground(java.awt.Color.white);
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.WEST;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(expiration_date_label, constraints);
      m_release_notice_panel.add(expiration_date_label);
    }

    // Format sixth section 'product warning'
    //
    {
      // The warning text is shown as given, with no prefix.
      JLabel warning_label = new JLabel(product_warning);
      warning_label.setForeground(java.awt.Color.white);
      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.WEST;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(warning_label, constraints);
      m_release_notice_panel.add(warning_label);
    }

    // 'Show release notes' button
    //
    {
      m_release_notes_button = new JButton("Show release notes");
      m_release_notes_button.addActionListener(this);
      m_release_notes_button.setBackground(java.awt.Color.white);
      m_release_notes_button.setForeground(java.awt.Color.black);
      m_release_notes_button.setVisible(false);
      // The button sits in column 1 from row 0 and spans the six label rows.
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 6;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.CENTER;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(m_release_notes_button, constraints);
      m_release_notice_panel.add(m_release_notes_button);
    }

    // 'Previous font' button
    //
    {
      m_previous_font_button = new JButton("Previous font family");
      m_previous_font_button.addActionListener(this);
      m_previous_font_button.setBackground(java.awt.Color.white);
      m_previous_font_button.setForeground(java.awt.Color.black);
      m_previous_font_button.setVisible(false);
      // The previous and next font buttons share column 2 and split its six rows three and three.
      constraints.gridx = 2;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 3;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.CENTER;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(m_previous_font_button, constraints);
      m_release_notice_panel.add(m_previous_font_button);
    }

    // 'Next font' button
    //
    {
      m_next_font_button = new JButton("Next font family");
      m_next_font_button.addActionListener(this);
      m_next_font_button.setBackground(java.awt.Color.white);
      m_next_font_button.setForeground(java.awt.Color.black);
      m_next_font_button.setVisible(false);
      constraints.gridx = 2;
      constraints.gridy = 3;
      constraints.gridwidth = 1;
      constraints.gridheight = 3;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.CENTER;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(m_next_font_button, constraints);
      m_release_notice_panel.add(m_next_font_button);
    }

    // Font family select combo box
    //
    {
      // Lists Main.s_font_family_names in column 3. Like the buttons it is created hidden, and its
      // action events drive the font of the release notes text.
      m_font_family_combobox = new JComboBox(Main.s_font_family_names);
      m_font_family_combobox.addActionListener(this);
      m_font_family_combobox.setBackground(java.awt.Color.white);
      m_font_family_combobox.setForeground(java.awt.Color.black);
      m_font_family_combobox.setVisible(false);
      constraints.gridx = 3;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 6;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = java.awt.GridBagConstraints.CENTER;
      constraints.fill = java.awt.GridBagConstraints.NONE;
      layout.setConstraints(m_font_family_combobox, constraints);
      m_release_notice_panel.add(m_font_family_combobox);
    }
  }


  private void createReleaseNotesPanel()
  {
    // Built only once; later calls return at once and keep the existing text and font.
    if(m_release_notes_panel != null)
      // Already created
      return;

    // Create panel
    //
    m_release_notes_panel = new JPanel();

    // Set layout for release notes panel
    //
    BorderLayout layout = new BorderLayout();
    m_release_notes_panel.setLayout(layout);

    // Create the text area component for displaying release notes
    //
    this.m_release_notes_textarea = new JTextArea();
    this.m_release_notes_textarea.setLineWrap(true);
    this.m_release_notes_textarea.setWrapStyleWord(true);
    this.m_release_notes_textarea.setEditable(false);
    java.awt.Font font = this.m_release_notes_textarea.getFont();
    // Set font
    //
    java.awt.Font new_font = new java.awt.Font("Monospaced", 0, 16);
    this.m_release_notes_textarea.setFont(new_font);

    // Add text area component to the panel
    //
    JScrollPane scroll_pane = new JScrollPane(this.m_release_notes_textarea);
    m_release_notes_panel.add("Center", scroll_pane);

    // Append some static text to the release notes text area
    //
    JTextArea tta = m_release_notes_textarea;
    // The static heading and warning text are always written first; packaged notes, if present,
    // are appended after them.
    tta.append("Release Notes YAS 0.0.1.0\n");
    tta.append("=========================\n");
    tta.append("\n");
    tta.append("This is the first release of software project YAS, version 0.0.1.0.\n");
    tta.append("\n");
    tta.append("The provided software is an early technology preview. ");
    tta.append("It is meant for evaluation purpose only. ");
    tta.append("You're welcome to experiment with this program.\n");
    tta.append("\n");
    tta.append("Warning\n");
    tta.append("-------\n");
    tta.append("This software is not thouroghly tested and may contain any kind of errors. ");
    tta.append("Use at your own risk. It is your responsibility to take any precautions ");
    tta.append("as necessary to protect your computer system against data loss and ");
    tta.append("interruption of vital operations eventually caused by or while experimenting ");
    tta.append("with this software\n\n");
    tta.append("Don't use this software in productive environments. ");
    tta.append("\n");

    // Read specific release notes if available (packaged in jar-archives).
    //
    InputStream is =
      getClass().getResourceAsStream("/de/example_dev/yas/resources/RELEASE_NOTES");

    // Without the resource, only the static text appears.
    if(is != null)
    {

      try
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
  
        // Appends one line plus a newline while the reader reports data ready. Any exception stops
        // reading and keeps the lines already appended.
        while(reader.ready())
        {
          String next_line = reader.readLine();
          tta.append(next_line);
          tta.append("\n");
        }
  
        reader.close();
      }
      catch(Exception e)
      {
        // Exceptions ignored
      }
    }
  }


  /**
   * Disables every workspace and file command that the File menu registers; FILE.EXIT is not in
   * the list. updateFileMenu applies this map when no viewport is selected.
   */
  private void initDefaultFileCommandMap()
  {
    m_default_file_command_map.disable("WORKSPACE.NEW_EMPTY");
    m_default_file_command_map.disable("WORKSPACE.NEW_DEFAULT");
    m_default_file_command_map.disable("WORKSPACE.OPEN");
    m_default_file_command_map.disable("WORKSPACE.SAVE");
    m_default_file_command_map.disable("WORKSPACE.SAVE_AS");
    m_default_file_command_map.disable("WORKSPACE.CLOSE");

    m_default_file_command_map.disable("FILE.NEW");
    m_default_file_command_map.disable("FILE.OPEN");
    m_default_file_command_map.disable("FILE.RELOAD");
    m_default_file_command_map.disable("FILE.SAVE");
    m_default_file_command_map.disable("FILE.SAVE_ALL");
    m_default_file_command_map.disable("FILE.SAVE_AS");
    m_default_file_command_map.disable("FILE.CLOSE");
    m_default_file_command_map.disable("FILE.CLOSE_ALL");
  }

  /** Add a new viewport panel to the main window.
   */
  public void addViewportPanel(ViewportPanel viewport_panel)
  {
    // A null panel, or a panel without a controller, is ignored without any message.
    if(viewport_panel == null)
      return;

    ViewportController viewport_controller = viewport_panel.getViewportController();

    if(viewport_controller == null) {
      return;
    }

    // Listeners, the menu refresh and the checkbox are set up only if the multi-viewport panel
    // accepts the panel.
    if(m_multi_viewport_panel.addViewportPanel(viewport_panel))
    {
      // This window and the protocol panel both follow the new viewport's file events.
      viewport_controller.addViewportFileListener(this);

      viewport_controller.addViewportFileListener(m_multi_protocol_panel);

      // If the new viewport is the new selected viewport, update the 'File' menu accordingly.
      if(viewport_controller ==
           m_multi_viewport_panel.getSelectedViewportController())
        updateFileMenu();

      String viewport_id = viewport_controller.getViewportID();

      // The WORKSPACE viewport gets no visibility checkbox; m_view_menu is null only before
      // createViewMenu has run.
      if(m_view_menu != null && !viewport_id.equals("WORKSPACE"))
      {
        String viewport_name = viewport_controller.getViewportName();

        JCheckBoxMenuItem checkbox_menu_item;

        checkbox_menu_item = new JCheckBoxMenuItem(viewport_name);
        checkbox_menu_item.setActionCommand(viewport_id + VIEWPORT_PANEL_VISIBILITY_CHECKBOX_COMMAND_SUFFIX);
        checkbox_menu_item.addActionListener(this);

        mi_viewport_panel_checkbox_map.put(viewport_id, checkbox_menu_item);

        // After put, size-1 is the index for the new item, so the first viewport goes to position
        // 0 and the second to 1, each ahead of the separator and the fixed panel checkboxes.
        m_view_menu.insert(checkbox_menu_item, mi_viewport_panel_checkbox_map.size()-1);

        String viewport_visible_property_name = viewport_id + VIEWPORT_PANEL_VISIBLE_PROPERTY_SUFFIX;
        String state = m_program_settings.getProperty(viewport_visible_property_name);
        boolean b;
        // Only the exact string 'false' hides the viewport. A missing value or anything else, such
        // as 'False' or 'no', means visible, and the normalized 'true' or 'false' is written back.
        if(state == null || !state.equals("false"))
          b = true;
        else
          b = false;
        m_program_settings.setProperty(viewport_visible_property_name, "" + b);

        checkbox_menu_item.setState(b);
        m_multi_viewport_panel.showViewportPanel(viewport_id, b);
      }
    }
  }

  public void selectViewport(String viewportID)
  {
    m_multi_viewport_panel.selectViewport(viewportID);
  }

  private void showUserManual()
  {
    // Determine userManualPathname (from program settings)
    //

    if(java.awt.Desktop.isDesktopSupported())
    {
      java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
      // If the desktop has no browse support, the method returns without any message; the 'cannot
      // start' dialog below appears only when the Desktop class is not supported at all.
      if(desktop.isSupported(java.awt.Desktop.Action.BROWSE))
      {
        // The UserManualFilePath setting takes precedence. When it is missing or empty, the path
        // is doc/html/user_manual.html under user.dir; for example, user.dir /opt/app gives
        // /opt/app/doc/html/user_manual.html.
        String user_manual_pathname = m_program_settings.getProperty("UserManualFilePath");

        if(user_manual_pathname == null || user_manual_pathname.isEmpty())
        {
          java.util.Properties system_properties = java.lang.System.getProperties();
          String originalUserDir = system_properties.getProperty("user.dir");
    
          user_manual_pathname = originalUserDir + "/doc/html/user_manual.html";
        }

        // Open the user manual with the desktop's default browser
        //

        java.net.URI uri;

        try
        {
          // The path is converted via java.io.File so spaces and platform-specific separators
          // form a valid file URI; any failure is reported as "No user manual installed".
          uri = new java.io.File(user_manual_pathname).toURI();
          desktop.browse(uri);

          // This dialog appears only after browse returns without an exception.
          JOptionPane.showMessageDialog(
            this,
            "The user manual is being opened in your web browser",
            "User manual being opened",
            JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
          System.out.println("ERROR: Cannot open file " + user_manual_pathname + " with the desktop's default browser");

          JOptionPane.showMessageDialog(
            this,
            "No user manual installed at " + user_manual_pathname,
            "Error: File not found",
            JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else
    {
      JOptionPane.showMessageDialog(
        this,
        "Unable to start a web browser on this system",
        "Error: Cannot start web browser",
        JOptionPane.ERROR_MESSAGE);
    }
  }

  private void hideReleaseNotice()
  {
    // The release notes are closed first, which resets the flag and sets the button text back to
    // 'Show release notes'.
    if(m_release_notes_displayed)
      hideReleaseNotes();

    // remove on the frame acts on its content pane; validate and repaint then lay out what
    // remains.
    remove(m_release_notice_panel);
    m_super_panel.validate();
    m_super_panel.repaint();
    // At any time exactly one of the two items is enabled, matching whether the banner is
    // attached.
    m_mi_hide_release_notice.setEnabled(false);
    m_mi_show_release_notice.setEnabled(true);
  }

  private void showReleaseNotice()
  {
    // Re-adds the same panel object, with its labels and controls, to the north region.
    m_super_panel.add("North", m_release_notice_panel);
    m_super_panel.validate();
    m_super_panel.repaint();
    m_mi_hide_release_notice.setEnabled(true);
    m_mi_show_release_notice.setEnabled(false);
  }

  private void hideReleaseNotes()
  {
    // Callers must validate and repaint afterwards; processActionEvent and hideReleaseNotice both
    // do.
    remove(m_release_notes_panel);
    add("Center", m_main_splitpane);
    m_release_notes_button.setText("Show release notes");

    // The flag and the button text change together, so the next button press takes the opposite
    // branch.
    m_release_notes_displayed = false;
  }

  private void showReleaseNotes()
  {
    // The notes panel is built only on first display.
    if(m_release_notes_panel == null)
      createReleaseNotesPanel();

    remove(m_main_splitpane);
    add("Center", m_release_notes_panel);
    m_release_notes_button.setText("Hide release notes");
    m_release_notes_displayed = true;
  }

  private void showOptionsDialog()
  {
  }

  private void saveSystemProperties()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Save system properties");
    // Anything but approval, such as cancel, closing the dialog or an error, ends without writing.
    int dialog_status = chooser.showSaveDialog(this);
    if(dialog_status != JFileChooser.APPROVE_OPTION)
    {
      // No file selected
      return;
    }

    java.util.Properties system_properties = java.lang.System.getProperties();

    File system_properties_file = chooser.getSelectedFile();

    if(system_properties_file.exists())
    {
      String title   = null;
      String message = "Overwrite existing file?";
      // The dialog offers only yes and no, but cancel and closing are checked as well; only yes
      // goes on to overwrite the file.
      dialog_status = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
      if(dialog_status == JOptionPane.CANCEL_OPTION || dialog_status == JOptionPane.NO_OPTION
         || dialog_status == JOptionPane.CLOSED_OPTION)
      {
        // File not overwritten
        return;
      }
    }

    try
    {
      FileWriter file_writer = new FileWriter(system_properties_file);
      BufferedWriter writer = new BufferedWriter(file_writer);

      // Only properties whose key and value are both strings are written, in ascending key order
      // because of the TreeSet.
      java.util.TreeSet<Object> sorted_keys
        = new java.util.TreeSet<Object>(system_properties.stringPropertyNames());

      java.util.Iterator<Object> iter = sorted_keys.iterator();

      while(iter.hasNext())
      {
        Object next_key = iter.next();
        String next_value = system_properties.getProperty((String) next_key);

        // Newline, carriage return and backspace become two-character escapes so each property
        // stays on one line; a value of a, newline, b is written as a\nb with a literal backslash
        // and n.
        String next_value_escaped
          = next_value.replace("\n", "\\n")
                      .replace("\r", "\\r")
                      .replace("\b", "\\b");

        // Each line has the form 'key = value'.
        writer.write(next_key + " = " + next_value_escaped + "\n");
      }

      writer.close();
    }
    catch(IOException ioe)
    {
      // Write failures are reported only on the console; no dialog is shown.
      String message = "An unexpected exception occurred: " + ioe.getMessage();
      String location = "MainWindow::saveSystemProperties()";
      // Print this exceptional situation on the console
      System.out.println("ERROR: " + location + " / " + message);
    }

  }

  private void saveEnvironmentVariables()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Save environment variables");

    int status = chooser.showSaveDialog(m_main.getMainWindow());
    if(status != JFileChooser.APPROVE_OPTION)
    {
      // No file selected
      return;
    }

    // Collect environment variables. Use a sorted map
    //
    Map<String, String> variables
      = new TreeMap<String, String>(System.getenv());

    // The sorted copy above lists the variables in ascending name order.
    File environment_variables_file = chooser.getSelectedFile();

    if(environment_variables_file.exists())
    {
      String title   = null;
      String message = "Overwrite existing file?";
      int dialog_status
        = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

      if(dialog_status == JOptionPane.CANCEL_OPTION ||
         dialog_status == JOptionPane.NO_OPTION ||
         dialog_status == JOptionPane.CLOSED_OPTION)
      {
        // File not overwritten
        return;
      }
    }

    try
    {
      FileWriter file_writer = new FileWriter(environment_variables_file);
      BufferedWriter writer = new BufferedWriter(file_writer);

      // Each entry is written as 'name = value', with the same newline, carriage return and
      // backspace escaping as saveSystemProperties.
      for(Map.Entry<String, String> next_entry : variables.entrySet())
      {
        String next_key = next_entry.getKey();
        String next_value = next_entry.getValue();

        String next_value_escaped
          = next_value.replace("\n", "\\n")
                      .replace("\r", "\\r")
                      .replace("\b", "\\b");

        writer.write(next_key + " = " + next_value_escaped + "\n");
      }

      writer.close();
    }
    catch(IOException ioe)
    {
      // Failures are printed to the console only.
      String message = "An unexpected exception occurred: " + ioe.getMessage();
      String location = "MainWindow::saveSystemProperties()";
      // Print this exceptional situation on the console
      System.out.println("ERROR: " + location + " / " + message);
    }
  }

  private final void enableActions(boolean enable)
  {
    // Calls must alternate false then true; setting the current value again throws, which exposes
    // an unbalanced call.
    if(m_actions_enabled == enable)
    {
      // An internal inconsistency exists (!)
      throw new RuntimeException("INTERNAL ERROR: inconsistent state");
    }

    m_actions_enabled = enable;
  }

	public void actionPerformed(java.awt.event.ActionEvent event)
	{
    // Drops events that arrive while another action is in progress. Example: when the next-font
    // button calls setSelectedIndex on the combo box, JComboBox fires its own action event to this
    // listener at once; that nested event is ignored here, so the index is not handled twice.
    if(!m_actions_enabled)
      return;

    enableActions(false);

    // The finally block re-enables actions even when processing throws, so one failure does not
    // block all later input.
    try
    {
      processActionEvent(event);
    }
    catch(RuntimeException e)
    {
      System.out.println("------------------------------");
      e.printStackTrace();
      System.out.println("------------------------------");

      // RuntimeExceptions are printed with their stack trace and handed on together with the
      // triggering event; they do not propagate to the event dispatch thread.
      m_main_services.processUnhandledException(e, event);
    }
    finally
    {
      enableActions(true);
    }
  }

  private void processActionEvent(java.awt.event.ActionEvent event)
  {
    Object user_input = event.getSource();
    String action_command = event.getActionCommand();

    // Look-and-feel items are checked first, by action command, because their commands are class
    // names rather than stored source fields.
    JRadioButtonMenuItem plaf_menu_item 
      = (JRadioButtonMenuItem) plaf_radio_button_map.get(action_command);
    if(plaf_menu_item != null)
    {
      // The menu item's action command is the 
      // fully qualified classname of the corresponding plaf.
      //
      String plafClassName = action_command;

      // Activate selected UI look & feel
      //
      try
      {
        // setLookAndFeel runs first; if it throws, neither the UI refresh nor the
        // LookAndFeelClassName setting happens and the previous look and feel stays.
        UIManager.setLookAndFeel(plafClassName);
        // Update this java.awt.Component and all its subcomponents
        // with the new plaf 
        javax.swing.SwingUtilities.updateComponentTreeUI(this);

        // Remember setting in user configuration
        //
        m_program_settings.setProperty("LookAndFeelClassName", plafClassName);
      }
      catch(Exception e)
      {
        System.out.println("ERROR: Cannot load UI portable look & feel class: " + plafClassName + " (" + e.getMessage() + ")");
        System.out.println("Cannot switch to selected UI look & feel '" + plaf_name_map.get(plafClassName) + "'.");
      }

      return;
    }

    if(user_input == m_mi_product_banner_panel_checkbox)
    {
      // The remaining sources are matched by identity against the stored components. The banner
      // toggle changes visibility only and is not stored, unlike the two panels below.
      boolean state = m_mi_product_banner_panel_checkbox.getState();
      m_release_notice_panel.setVisible(state);
    }
    else if(user_input == m_mi_file_status_panel_checkbox)
    {
      boolean state = m_mi_file_status_panel_checkbox.getState();
      m_program_settings.setProperty("FileStatusPanelVisible", "" + state);
      m_multi_viewport_panel.getFileStatusPanel().setVisible(state);
    }
    else if(user_input == m_mi_log_message_panel_checkbox)
    {
      boolean state = m_mi_log_message_panel_checkbox.getState();
      m_program_settings.setProperty("LogMessagePanelVisible", "" + state);
      m_multi_protocol_panel.setVisible(state);
    }
    else if(user_input == m_mi_show_user_manual)
    {
      showUserManual();
    }
    else if(user_input == m_release_notes_button)
    {
      // Switches between the notes panel and the split pane, then lays out the frame again.
      if(m_release_notes_displayed)
        hideReleaseNotes();
      else
        showReleaseNotes();

      m_super_panel.validate();
      m_super_panel.repaint();
    }
    else if(user_input == m_mi_hide_release_notice)
      hideReleaseNotice();
    else if(user_input == m_mi_show_release_notice)
      showReleaseNotice();
    else if(user_input == m_mi_options)
      showOptionsDialog();
    else if(user_input == m_mi_save_system_properties)
      saveSystemProperties();
    else if(user_input == m_mi_save_environment_variables)
      saveEnvironmentVariables();
    else if(user_input == m_previous_font_button || user_input == m_next_font_button || user_input == m_font_family_combobox)
    {
      // Change font family for release notes panel, if displayed
      if(m_release_notes_displayed && Main.s_font_family_names != null)
      {
        // Font controls act only while the notes are displayed; otherwise the event is ignored and
        // m_font_index is unchanged. The combo box sets the index directly, while the buttons step
        // it with wrap-around.
        if(user_input == m_font_family_combobox)
        {
          m_font_index = m_font_family_combobox.getSelectedIndex();
        }
        else
        {
          if(user_input == m_previous_font_button)
          {
            --m_font_index;
          }
          else
          {
            // user_input == m_next_font_button
            ++m_font_index;
          }

          // Wrap-around example with five families: next from index 4 gives 5, which becomes 0,
          // and previous from 0 gives -1, which becomes 4. From the start value -1, next yields 0
          // and previous yields -2, which also wraps to 4.
          if(m_font_index < 0)
            m_font_index = Main.s_font_family_names.length - 1;
          if(m_font_index >= Main.s_font_family_names.length)
            m_font_index = 0;

          // Keeps the combo box in step with the buttons; the action event it fires is dropped by
          // the guard in actionPerformed.
          m_font_family_combobox.setSelectedIndex(m_font_index);
        }

        // Create new font instance
        //
        java.awt.Font font =
          new java.awt.Font(Main.s_font_family_names[m_font_index], 0, 16);
  
        // Apply
        //
        this.m_release_notes_textarea.setFont(font);
      }
    }
    else if(action_command.endsWith(VIEWPORT_PANEL_VISIBILITY_CHECKBOX_COMMAND_SUFFIX))
    {
      // Strips the suffix to recover the ID: the command 'EDITOR_PANEL_VISIBILITY_CHECKBOX' gives
      // viewport ID 'EDITOR'. The checkbox state is then stored under 'EDITOR_PanelVisible' and
      // applied to that viewport panel.
      String viewport_id = action_command.substring(0, action_command.length()-VIEWPORT_PANEL_VISIBILITY_CHECKBOX_COMMAND_SUFFIX.length());
      JCheckBoxMenuItem mi = mi_viewport_panel_checkbox_map.get(viewport_id);
      boolean state = mi.getState();

      String viewport_visible_property_name = viewport_id + VIEWPORT_PANEL_VISIBLE_PROPERTY_SUFFIX;
      m_program_settings.setProperty(viewport_visible_property_name, "" + state);

      m_multi_viewport_panel.showViewportPanel(viewport_id, state);
    }
    else
    {
      // Everything else is treated as a command name and run against the currently selected
      // viewport controller, which may be null. The File menu is refreshed afterwards because the
      // command may change what is enabled.
      String command_string = event.getActionCommand();
      event.getID();
      event.getSource().toString();

      m_command_dispatcher.executeCommand(command_string, m_multi_viewport_panel.getSelectedViewportController());

      updateFileMenu();
    }
  }

  public void processViewportFileEvent(ViewportFileEvent viewport_file_event)
  {
    ViewportController viewport_controller = viewport_file_event.getSource();
    viewport_file_event.getFileDescriptor();

    int event_type = viewport_file_event.getEventType();

    // Event types 7, 8 and 5 refresh the File menu only when they come from the selected viewport
    // or the WORKSPACE viewport. Type 2 refreshes it whatever the source, and all other types are
    // ignored.
    switch(event_type)
    {
      case 7:           // fall through
      case 8:           // fall through
      case 5:
        {
          ViewportController selected_viewport_controller = m_multi_viewport_panel.getSelectedViewportController();
          ViewportController workspace_viewport_controller = m_main_services.getViewportController("WORKSPACE");

          if(viewport_controller != null &&
              ( viewport_controller == selected_viewport_controller || viewport_controller == workspace_viewport_controller))
          {
            updateFileMenu();
          }
        }
        break;
      case 2:
        updateFileMenu();
        break;
    }
  }

  private void updateFileMenu()
  {
    // Whenever a viewport is selected, the command map comes from the multi-viewport panel;
    // otherwise the all-disabled default map applies.
    if(m_multi_viewport_panel.getSelectedViewportController() != null)
    {
      CommandMap selected_menuitem_command_map =
        m_multi_viewport_panel.getCommandMap();

      m_menuitem_manager.updateMenuItems(selected_menuitem_command_map);
    }
    else
    {
      // No viewport selected: use the default command map
      m_menuitem_manager.updateMenuItems(m_default_file_command_map);
    }
  }

  public void componentHidden(java.awt.event.ComponentEvent event)
  {
  }

  public void componentMoved(java.awt.event.ComponentEvent event)
  {
    // Stores the frame's position under the same keys the constructor reads, as whole numbers.
    java.awt.Point position = getLocation();
    int top  = (int) position.getY();
    int left = (int) position.getX();

    m_program_settings.setProperty("MainWindowTop", "" + top);
    m_program_settings.setProperty("MainWindowLeft", "" + left);
  }

  public void componentResized(java.awt.event.ComponentEvent event)
  {
    // Stores the size under MainWindowHeight and MainWindowWidth, which the constructor reads back
    // at the next start.
    java.awt.Dimension dimension = getSize();
    int height = (int) dimension.getHeight();
    int width  = (int) dimension.getWidth();

    m_program_settings.setProperty("MainWindowHeight", "" + height);
    m_program_settings.setProperty("MainWindowWidth", "" + width);
  }

  public void componentShown(java.awt.event.ComponentEvent event)
  {
  }

  public void propertyChange(java.beans.PropertyChangeEvent event)
  {
    Object source = event.getSource();
    Object old_value = event.getOldValue();
    Object new_value = event.getNewValue();
    String property_name = event.getPropertyName();

    // Only divider moves of the main split pane are stored; the new value is saved as text under
    // the key the constructor reads.
    if(source == m_main_splitpane && property_name.equals("dividerLocation"))
    {
      m_program_settings.setProperty("MainWindowDividerLocation", "" + new_value);
    }
  }

  private void updatePanelVisibility()
  {
    // Summary information panel
    //
    {
      // Banner visibility follows the checkbox, which createViewMenu sets to checked.
      boolean state = m_mi_product_banner_panel_checkbox.getState();
      m_release_notice_panel.setVisible(state);
    }

    // FileStatusPanel
    //
    {
      String s = m_program_settings.getProperty("FileStatusPanelVisible");
      // As for viewports, only an exact 'false' hides the panel; the normalized value is written
      // back, so a missing setting becomes 'true'.
      boolean state = (s == null || !s.equals("false")) ? true : false;
      m_program_settings.setProperty("FileStatusPanelVisible", "" + state);
      m_mi_file_status_panel_checkbox.setState(state);
      m_multi_viewport_panel.getFileStatusPanel().setVisible(state);
    }

    // Log message panel
    //
    {
      String s = m_program_settings.getProperty("LogMessagePanelVisible");
      boolean state = (s == null || !s.equals("false")) ? true : false;
      m_program_settings.setProperty("LogMessagePanelVisible", "" + state);
      m_mi_log_message_panel_checkbox.setState(state);
      m_multi_protocol_panel.setVisible(state);
    }

    // Registered viewport panels
    //
    for(String viewport_id : mi_viewport_panel_checkbox_map.keySet())
    {
      // Each registered viewport follows the same rule: its checkbox and panel are set from the
      // stored value, and the normalized value is written back.
      JCheckBoxMenuItem mi = mi_viewport_panel_checkbox_map.get(viewport_id);

      String viewport_visible_property_name = viewport_id + VIEWPORT_PANEL_VISIBLE_PROPERTY_SUFFIX;
      String state = m_program_settings.getProperty(viewport_visible_property_name);
      boolean b;
      if(state == null || !state.equals("false"))
        b = true;
      else
        b = false;
      m_program_settings.setProperty(viewport_visible_property_name, "" + b);

      mi.setState(b);
      m_multi_viewport_panel.showViewportPanel(viewport_id, b);
    }
  }

}

// EOF
