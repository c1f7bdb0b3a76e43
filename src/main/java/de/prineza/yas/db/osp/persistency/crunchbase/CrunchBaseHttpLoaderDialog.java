/*
 * Shows a modal Swing dialog that drives a CrunchBaseHttpLoader: a connection strip at the top,
 * five tabs (statistics, load strategy, download settings, cache settings, source data) in the
 * center and a run-control row at the bottom. The dialog listens to its own components, and
 * processActionEvent turns each click into a loader call. Connection state enables reading the
 * item lists, either remotely or from cache. A successful read preselects the follow-references
 * strategy and lists the first type's items. Start or Continue then passes the strategy, initial
 * item and single-step count to the loader. The loader's progress returns through
 * loaderStateChanged, processingStatusChanged and updateStatistics, while window geometry is kept
 * in the shared program settings, read at construction and written on every move or resize.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as the listener for nearly every button, checkbox, radio button, combobox and
 * list it creates, and as its own component listener. Events are told apart by source identity in
 * processActionEvent and valueChanged. The package-private methods loaderStateChanged,
 * connectionStateChanged, processingStatusChanged and updateStatistics are the entry points for
 * updates coming from outside the dialog.
 */
public class CrunchBaseHttpLoaderDialog extends JDialog implements ActionListener, ComponentListener, CrunchBaseConstants, ListSelectionListener
{
    private URL m_test_url = null;
    private String m_test_etag = null;
    
    /**
     * Supplies the owner window, the shared program settings and the handler that receives runtime
     * exceptions caught in the listener methods.
     */
    private MainServiceProvider      m_main_services   = null;
    private CrunchBaseHttpLoader     m_loader          = null;
    /**
     * Shared Properties object obtained from the main services; this dialog only reads and writes
     * the four CrunchBaseHttpLoaderDialog geometry keys in it.
     */
    private Properties               m_program_settings= null;
    
    private JTabbedPane              m_tabbed_pane     = null;
    private JPanel                   m_load_strategy_panel = null;
    private JPanel                       m_statistics_panel   = null;
    private JPanel                       m_download_settings_panel = null;
    private JPanel                       m_cache_settings_panel = null;
    private JPanel                       m_source_data_panel = null;
    
    private JCheckBox                m_single_step_checkbox = null;
    private JTextField               m_processing_status_textfield = null;
    
    private JButton                  m_start_button       = null;
    private JButton                  m_continue_button   = null;
    private JButton                  m_stop_button       = null;
    private JButton                  m_close_button      = null;
    private JButton                  m_test_button       = null;
    
    private JLabel                   m_crunchbase_url_label  = null;
    private JTextField               m_crunchbase_url_textfield = null;
    private JButton                  m_connection_status_button = null;
    private JButton                  m_download_item_lists_button = null;
    private JButton                  m_cacheload_item_lists_button = null;
    
    /**
     * Numeric copy of the statistics table, indexed [row][model column] just like the table cells.
     * Column 0 holds the row labels in the table, so here it stays null and is never read. Column
     * 1 holds the running total of its row.
     */
    private Long                     m_statistics[][]      = null;
    private JTable                   m_statistics_table    = null;
    /**
     * Maps a dataset type to its table model column; only indices 0 through 4 are assigned in
     * initStatisticsPanel, so updateStatistics relies on dataset types in that range.
     */
    private Integer                  m_model_col[]         = null;
    
    private JCheckBox                m_downloading_enabled_checkbox = null;
    private JCheckBox                m_writing_to_cache_enabled_checkbox = null;
    private JCheckBox                m_reading_from_cache_enabled_checkbox = null;
    
    private JLabel                   m_cache_location_label = null;
    private JTextField               m_cache_location_textfield = null;
    
    private JButton                  m_display_cache_usage_button = null;
    private JLabel                   m_cached_file_count_label = null;
    private JTextField               m_cached_file_count_textfield = null;
    private JLabel                   m_cache_size_label = null;
    private JTextField               m_cache_size_textfield = null;
    private JButton                  m_clear_cache_button = null;
    
    private JLabel                   m_current_url_label = null;
    private JTextField               m_current_url_textfield = null;
    private JTextArea                m_current_source_data_textarea = null;
    
    private JButton                  m_load_item_lists_button = null;
    private JRadioButton             m_load_strategy_follow_object_references_radiobutton = null;
    private JLabel                       m_initial_object_label = null;
    private JLabel                           m_initial_object_type_label = null;
    private JComboBox                        m_initial_object_type_combobox = null;
    private JLabel                           m_initial_object_name_label = null;
    private JList                            m_initial_object_name_list = null;
    private JLabel                           m_initial_object_id_label = null;
    private JTextField                       m_initial_object_id_textfield = null;
    
    private JRadioButton             m_load_strategy_sequential_radiobutton = null;
    
    /**
     * Filled lazily the first time the matching type is picked in the combobox and then kept for
     * the dialog's lifetime. Because the null check only runs once, a later read of the item lists
     * does not refresh an already-filled vector.
     */
    private Vector< CrunchBaseItem > m_company_item_vec            = null;
    private Vector< CrunchBaseItem > m_financial_org_item_vec      = null;
    private Vector< CrunchBaseItem > m_person_item_vec             = null;
    private Vector< CrunchBaseItem > m_product_item_vec            = null;
    
    /**
     * Set by the type combobox to the prefix of the initial item string sent to the loader. While
     * it is null, Start with the follow-references strategy starts nothing.
     */
    private String                   m_object_type_qualifier     = null;
    
    CrunchBaseHttpLoaderDialog( MainServiceProvider msp, CrunchBaseHttpLoader loader )
    {
        // Modal dialog owned by the main window; the owner is looked up through the service
        // provider, so msp must already have its main window available here.
        super( msp.getMain().getMainWindow(), "CrunchBase HTTP Loader", true );

        // Routes closing through the title bar to close(), so a running loader is stopped or
        // cleaned up exactly as with the Close button.
        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                close();
            }
        } );
        
        m_main_services = msp;
        m_program_settings = m_main_services.getProgramSettings();
        
        m_loader = loader;
        
        // Registered before setLocation and setSize below, so the geometry applied at construction
        // also generates move and resize events that write back to the settings.
        addComponentListener( this );
        
        // Creates every component field; all later methods, including the loader callbacks,
        // dereference these fields, so this must run before anything else touches the dialog.
        initDialog();

        updateButtonPanel();
        
        ///////////////////////
        // set size and location of window
        ///////////////////////
        int window_top = 10;
        // Fallback geometry used for any value that cannot be read from the settings.
        int window_left = 10;
        int window_width = 650;
        int window_heigth = 550;

        try
        {
            // When a key is missing, getProperty returns null and parseInt throws, and the empty
            // catch ends the block at that point. Values parsed before the failure are kept and
            // the rest stay at their defaults. Example: Top stored as "40" but Left missing gives
            // top 40 with left 10, width 650 and height 550.
            window_top = Integer.parseInt( m_program_settings.getProperty( "CrunchBaseHttpLoaderDialogTop" ) );
            window_left = Integer.parseInt( m_program_settings.getProperty( "CrunchBaseHttpLoaderDialogLeft" ) );
            window_width = Integer.parseInt( m_program_settings.getProperty( "CrunchBaseHttpLoaderDialogWidth" ) );
            window_heigth = Integer.parseInt( m_program_settings.getProperty( "CrunchBaseHttpLoaderDialogHeight" ) );
        }
        catch ( Exception e )
        {}
        
        // Turned off so the platform does not choose a position that would override the stored
        // one.
        setLocationByPlatform( false );
        setLocation( new Point( window_left, window_top ) );
        setSize( window_width, window_heigth );
        
    }
    
    /////////////////////////////////////////////// 
    // init ui
    /////////////////////////////////////////////// 
    private void initDialog()
    {
        // define border layout
        setLayout( new BorderLayout() );
        
        ///////////////////////
        // statistics
        ///////////////////////
        initStatisticsPanel();
        
        
        ///////////////////////
        // create panels for center area
        ///////////////////////
        
        // create panels for tab component
        initLoadStrategyPanel();
        // Each init method stores its panel in a field, and those fields are handed to addTab
        // below, so all panels must be built before the tabs are added.
        initDownloadSettingsPanel();
        initCacheSettingsPanel();
        initSourceDataPanel();
        
        // create tab component
        m_tabbed_pane = new JTabbedPane();
        
        // add panels as tabs
        add( BorderLayout.CENTER, m_tabbed_pane );
        // Tab order is fixed here; Statistics comes first and is the tab shown when the dialog
        // opens.
        m_tabbed_pane.addTab( "Statistics", m_statistics_panel );
        m_tabbed_pane.addTab( "Load strategy", m_load_strategy_panel );
        m_tabbed_pane.addTab( "Download setting", m_download_settings_panel );
        m_tabbed_pane.addTab( "Cache settings", m_cache_settings_panel );
        m_tabbed_pane.addTab( "Source data", m_source_data_panel );
        
        ///////////////////////
        // create connection status panel
        ///////////////////////
        add( BorderLayout.NORTH, createConnectionStatusPanel() );
        
        ///////////////////////
        // create button panel
        ///////////////////////
        add( BorderLayout.SOUTH, createButtonPanel() );
    }

    
    /**
     * Lays out row 0 as label, read-only URL field (the only column that grows) and status button.
     * Rows 1 and 2 each hold one item-list button spanning all three columns. Both list buttons
     * start disabled and are enabled by connectionStateChanged.
     */
    private JPanel createConnectionStatusPanel()
    {
        JPanel connection_status_panel = new JPanel();
        GridBagLayout connection_status_panel_gbl = new GridBagLayout();
        connection_status_panel.setLayout( connection_status_panel_gbl );
        
        GridBagConstraints connection_status_panel_gbc = new GridBagConstraints();
        // Starting at -1 lets the first gridx++ land on column 0; gridy is set explicitly instead.
        connection_status_panel_gbc.gridx         = -1;
        connection_status_panel_gbc.gridy         = -1;
        
        ///////////////////////
        // create components
        ///////////////////////
        
        m_crunchbase_url_label = new JLabel( "CrunchBase URL:" );
        
        ///////////////////////
        // add components to panel and constraint
        ///////////////////////
        
        connection_status_panel_gbc.gridx++;
        connection_status_panel_gbc.gridy         = 0;
        connection_status_panel_gbc.gridwidth     = 1;
        connection_status_panel_gbc.gridheight    = 1;
        connection_status_panel_gbc.weightx       = 0.0;
        connection_status_panel_gbc.weighty       = 0.0;
        connection_status_panel_gbc.anchor        = GridBagConstraints.NORTH;  
        connection_status_panel_gbc.fill          = GridBagConstraints.NONE;
        connection_status_panel_gbl.setConstraints( m_crunchbase_url_label, connection_status_panel_gbc );
        connection_status_panel.add( m_crunchbase_url_label );
        
        m_crunchbase_url_textfield = new JTextField();
        m_crunchbase_url_textfield.setEditable( false );
        // The URL is read from the loader once, at construction.
        m_crunchbase_url_textfield.setText( m_loader.getCrunchBaseUrl() );
        
        connection_status_panel_gbc.gridx++;
        connection_status_panel_gbc.weightx       = 1.0;
        connection_status_panel_gbc.weighty       = 0.0;
        connection_status_panel_gbc.anchor        = GridBagConstraints.NORTH;  
        connection_status_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        connection_status_panel_gbl.setConstraints( m_crunchbase_url_textfield, connection_status_panel_gbc );
        connection_status_panel.add( m_crunchbase_url_textfield );

        m_connection_status_button = new JButton( "OFFLINE" );
        // Disabled so it only serves as a status indicator; connectionStateChanged changes its
        // color and text.
        m_connection_status_button.setEnabled( false );
        
        connection_status_panel_gbc.gridx++;
        connection_status_panel_gbc.weightx       = 0.0;
        connection_status_panel_gbc.weighty       = 0.0;
        connection_status_panel_gbc.anchor        = GridBagConstraints.NORTH;  
        connection_status_panel_gbc.fill          = GridBagConstraints.NONE;
        connection_status_panel_gbl.setConstraints( m_connection_status_button, connection_status_panel_gbc );
        connection_status_panel.add( m_connection_status_button );
        
        
        m_download_item_lists_button = new JButton( "Read remote list of CrunchBase object" );
        m_download_item_lists_button.setEnabled( false );
        // Clicks reach processActionEvent, which calls loadCrunchBaseItemLists with the remote
        // flag set.
        m_download_item_lists_button.addActionListener( this );
        
        connection_status_panel_gbc.gridx = 0;
        connection_status_panel_gbc.gridy++;
        // Width 3 spans the label, URL field and status button columns of row 0.
        connection_status_panel_gbc.gridwidth     = 3;
        connection_status_panel_gbc.gridheight    = 1;
        connection_status_panel_gbc.weightx       = 0.0;
        connection_status_panel_gbc.weighty       = 0.0;
        connection_status_panel_gbc.anchor        = GridBagConstraints.CENTER;  
        connection_status_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        connection_status_panel_gbl.setConstraints( m_download_item_lists_button, connection_status_panel_gbc );
        connection_status_panel.add( m_download_item_lists_button );
        
        
        m_cacheload_item_lists_button = new JButton( "Read cached list of CrunchBase object" );
        m_cacheload_item_lists_button.setEnabled( false );
        m_cacheload_item_lists_button.addActionListener( this );
        
        connection_status_panel_gbc.gridx = 0;
        connection_status_panel_gbc.gridy++;
        connection_status_panel_gbc.gridwidth     = 3;
        connection_status_panel_gbc.gridheight    = 1;
        connection_status_panel_gbc.weightx       = 0.0;
        connection_status_panel_gbc.weighty       = 0.0;
        connection_status_panel_gbc.anchor        = GridBagConstraints.CENTER;  
        connection_status_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        connection_status_panel_gbl.setConstraints( m_cacheload_item_lists_button, connection_status_panel_gbc );
        connection_status_panel.add( m_cacheload_item_lists_button );
        
        
        return( connection_status_panel );
    }
    
    /**
     * Builds a two-row grid: row 0 holds the URL label and a read-only field, row 1 a scrollable
     * read-only text area spanning both columns and taking all spare space.
     */
    private void initSourceDataPanel()
    {
        ///////////////////////
        // create source data panel
        ///////////////////////
        m_source_data_panel = new JPanel();
        GridBagLayout panel_gbl = new GridBagLayout();
        m_source_data_panel.setLayout( panel_gbl );
        
        GridBagConstraints panel_gbc = new GridBagConstraints();
        panel_gbc.gridx         = -1;
        panel_gbc.gridy         = -1;
        
        ///////////////////////
        // create components
        ///////////////////////
        
        m_current_url_label = new JLabel( "URL:" );
        

        
        ///////////////////////
        // add components to panel and constraint
        ///////////////////////
        
        panel_gbc.gridx = 0;
        // gridy moves from -1 to 0 for the first row.
        panel_gbc.gridy++;
        panel_gbc.gridwidth     = 1;
        panel_gbc.gridheight    = 1;
        panel_gbc.weightx       = 0.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.fill          = GridBagConstraints.NONE;  
        panel_gbl.setConstraints( m_current_url_label, panel_gbc );
        m_source_data_panel.add( m_current_url_label );
        
        m_current_url_textfield = new JTextField();
        m_current_url_textfield.setEditable( false );
        // Starts out showing the loader's cache path; loaderStateChanged replaces it with the
        // loader's current URL in states 4 and 5, and startLoading clears it.
        m_current_url_textfield.setText( m_loader.getCachePath() );
        
        panel_gbc.gridx++;
        panel_gbc.weightx       = 1.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        panel_gbl.setConstraints( m_current_url_textfield, panel_gbc );
        m_source_data_panel.add( m_current_url_textfield );
        
        m_current_source_data_textarea = new JTextArea();
        m_current_source_data_textarea.setEditable( false );
        m_current_source_data_textarea.setText( "" );
        
        JScrollPane source_data_scrollpane = new JScrollPane( m_current_source_data_textarea );
        
        panel_gbc.gridx = 0;
        panel_gbc.gridy++;
        panel_gbc.gridwidth     = 2;
        panel_gbc.gridheight    = 1;
        panel_gbc.weightx       = 1.0;
        // Vertical weight 1.0 is given only to this row, so the text area absorbs all extra
        // height.
        panel_gbc.weighty       = 1.0;
        panel_gbc.fill          = GridBagConstraints.BOTH;  
        panel_gbl.setConstraints( source_data_scrollpane, panel_gbc );
        m_source_data_panel.add( source_data_scrollpane );

    }

    
    /**
     * Builds the counts grid of 5 rows by 6 columns. Column 0 holds the row labels, column 1 the
     * totals, and columns 2 to 5 one dataset type each. The whole table sits in a scroll pane that
     * fills the tab.
     */
    private void initStatisticsPanel()
    {
        ///////////////////////
        // create statistics panel
        ///////////////////////
        m_statistics_panel = new JPanel();
        GridBagLayout statistics_panel_gbl = new GridBagLayout();
        m_statistics_panel.setLayout( statistics_panel_gbl );
        
        GridBagConstraints statistics_panel_gbc = new GridBagConstraints();
        statistics_panel_gbc.gridx         = -1;
        statistics_panel_gbc.gridy         = -1;
        
        
        ///////////////////////
        // create components
        ///////////////////////
        
        // init contents
        m_statistics = new Long[ 5 ][ 6 ];
        // Initial cell strings handed to the JTable; later changes go through the table model in
        // updateStatistics, not through this local array.
        String statistics_cell_values[][] = new String[ 5 ][ 6 ];
        
        statistics_cell_values[ 0 ][ 0 ] = "Available at CrunchBase";
        statistics_cell_values[ 1 ][ 0 ] = "Cached";
        statistics_cell_values[ 2 ][ 0 ] = "In local database";
        statistics_cell_values[ 3 ][ 0 ] = "Just loaded from CrunchBase";
        statistics_cell_values[ 4 ][ 0 ] = "Just loaded from cache";
        // Column 0 is skipped, so it keeps its label in the table and stays null in m_statistics.
        for( int i = 0; i <= 4; i++ )
        {
            for( int j = 1; j <= 5; j++ )
            {
                m_statistics[ i ][ j ]     = 0L;
                statistics_cell_values[ i ][ j ] = "0";
            }
        }
        
        // maps dataset type (0 = total, 1 = person, 2 = company,
        // 3 = financial organization, 4 = product) to table model column
        m_model_col = new Integer[ 6 ];
        
        // Example: a person update (type 1) lands in column 4, and a total update (type 0) lands
        // in column 1.
        m_model_col[ 0 ] = 1;
        m_model_col[ 2 ] = 2;
        m_model_col[ 3 ] = 3;
        m_model_col[ 1 ] = 4;
        m_model_col[ 4 ] = 5;

        String statistics_header_cell_values[] = new String[ 6 ];
        statistics_header_cell_values[ 0 ]  = "";
        // Headers are placed through the same mapping that updateStatistics uses, so each header
        // always sits above the column its counts are written to.
        statistics_header_cell_values[ m_model_col[ 0 ] ]   = "Total";
        statistics_header_cell_values[ m_model_col[ 2 ] ]  = "Companies";
        statistics_header_cell_values[ m_model_col[ 3 ] ]  = "Financial Orgs";
        statistics_header_cell_values[ m_model_col[ 1 ] ]  = "Persons";
        statistics_header_cell_values[ m_model_col[ 4 ] ]   = "Products";

        m_statistics_table = new JTable( statistics_cell_values, statistics_header_cell_values );
        // Disabled so the table is display only; users cannot edit or select cells.
        m_statistics_table.setEnabled( false );
        m_statistics_table.setColumnSelectionAllowed( false );
        m_statistics_table.setRowSelectionAllowed( false );
        
        ///////////////////////
        // add components to panel and constraint
        ///////////////////////
        
        statistics_panel_gbc.gridx = 0;
        statistics_panel_gbc.gridy = 0;
        // A width and height of 0 equal GridBagConstraints.REMAINDER, so the scroll pane takes the
        // whole panel.
        statistics_panel_gbc.gridwidth     = 0;
        statistics_panel_gbc.gridheight    = 0;
        statistics_panel_gbc.weightx       = 1.0;
        statistics_panel_gbc.weighty       = 1.0;
        statistics_panel_gbc.anchor        = GridBagConstraints.CENTER;  
        statistics_panel_gbc.fill          = GridBagConstraints.BOTH;
        JScrollPane statistics_scroll_pane = new JScrollPane( m_statistics_table );
        statistics_panel_gbl.setConstraints( statistics_scroll_pane, statistics_panel_gbc );
        m_statistics_panel.add( statistics_scroll_pane );
    }

    /**
     * Lays out row 0 with the follow-references radio button across three columns. Row 1 holds the
     * Type and Name headings. Row 2 holds the "Initial object" label, the type combobox and the
     * name list, which spans rows 2 to 4. Row 3 holds the ID label and row 4 the ID field. Row 5
     * holds the sequential radio button. A ButtonGroup keeps the two radio buttons exclusive.
     */
    private void initLoadStrategyPanel()
    {
        ///////////////////////
        // create load strategy panel
        ///////////////////////
        m_load_strategy_panel = new JPanel();
        GridBagLayout load_strategy_panel_gbl = new GridBagLayout();
        m_load_strategy_panel.setLayout( load_strategy_panel_gbl );
        
        GridBagConstraints load_strategy_panel_gbc = new GridBagConstraints();
        load_strategy_panel_gbc.gridx         = -1;
        load_strategy_panel_gbc.gridy         = -1;
        
        ///////////////////////
        // create components
        ///////////////////////
        
        // create button group to assign radio buttons;
        ButtonGroup radiobutton_group = new ButtonGroup();
        
        ////// Follow object references load strategy
        m_load_strategy_follow_object_references_radiobutton = new JRadioButton( "Load objects by following object references" );
        // Neither radio button is selected initially, so startLoading starts nothing until one is
        // chosen by the user or by initializeLoadingStrategy.
        m_load_strategy_follow_object_references_radiobutton.addActionListener( this );
        
        load_strategy_panel_gbc.gridx = 0;
        load_strategy_panel_gbc.gridy = 0;
        load_strategy_panel_gbc.gridwidth = 3;
        load_strategy_panel_gbc.gridheight= 1;
        load_strategy_panel_gbc.weightx = 0.0;
        load_strategy_panel_gbc.weighty = 0.0;
        load_strategy_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.NONE;
        load_strategy_panel_gbl.setConstraints( m_load_strategy_follow_object_references_radiobutton, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_load_strategy_follow_object_references_radiobutton );
        radiobutton_group.add( m_load_strategy_follow_object_references_radiobutton );
        
        m_initial_object_label = new JLabel( "          Initial object: " );
        
        load_strategy_panel_gbc.gridx = 0;
        // Placed on row 2 so it lines up with the combobox rather than with the heading row.
        load_strategy_panel_gbc.gridy = 2;
        load_strategy_panel_gbc.gridwidth = 1;
        load_strategy_panel_gbc.gridheight= 1;
        load_strategy_panel_gbc.anchor = GridBagConstraints.WEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.NONE;
        load_strategy_panel_gbl.setConstraints( m_initial_object_label, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_initial_object_label );

        ////// Type
        m_initial_object_type_label = new JLabel( "Type" );
        
        load_strategy_panel_gbc.gridx = 1;
        load_strategy_panel_gbc.gridy = 1;
        load_strategy_panel_gbc.fill = GridBagConstraints.NONE;
        load_strategy_panel_gbl.setConstraints( m_initial_object_type_label, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_initial_object_type_label );
        
        Vector< String >  initial_object_type_names = new Vector<  String >();
        initial_object_type_names.add( "COMPANY" );
        initial_object_type_names.add( "FINANCIAL ORGANIZATION" );
        initial_object_type_names.add( "PERSON" );
        initial_object_type_names.add( "PRODUCT" );

        // Entry order matters: initializeLoadingStrategy selects index 0 (COMPANY), and
        // processActionEvent compares the selected entry against these exact strings.
        m_initial_object_type_combobox = new JComboBox< String >( initial_object_type_names );
        m_initial_object_type_combobox.setEditable( false );
        // Stays disabled until the follow-references radio button is chosen or the item lists have
        // been read.
        m_initial_object_type_combobox.setEnabled( false );
        m_initial_object_type_combobox.addActionListener( this );
        
        load_strategy_panel_gbc.gridx = 1;
        load_strategy_panel_gbc.gridy = 2;
        load_strategy_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.HORIZONTAL;
        load_strategy_panel_gbl.setConstraints( m_initial_object_type_combobox, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_initial_object_type_combobox );
        
        ////// Name
        m_initial_object_name_label = new JLabel( "Name" );
        
        load_strategy_panel_gbc.gridx = 2;
        load_strategy_panel_gbc.gridy = 1;
        load_strategy_panel_gbc.anchor = GridBagConstraints.WEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.NONE;
        load_strategy_panel_gbl.setConstraints( m_initial_object_name_label, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_initial_object_name_label );
        
        // Single selection keeps the ID field tied to one item; each selection change reaches
        // valueChanged.
        m_initial_object_name_list = new JList< CrunchBaseItem >();
        m_initial_object_name_list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );    
        m_initial_object_name_list.addListSelectionListener( this );
        
        load_strategy_panel_gbc.gridx = 2;
        load_strategy_panel_gbc.gridy = 2;
        load_strategy_panel_gbc.gridwidth = 1;
        // Spans rows 2 to 4 beside the type and ID controls; its weights of 1.0 give it all spare
        // width and height.
        load_strategy_panel_gbc.gridheight = 3;
        load_strategy_panel_gbc.weightx = 1.0;
        load_strategy_panel_gbc.weighty = 1.0;
        load_strategy_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.BOTH;
        JScrollPane name_list_scroll_pane = new JScrollPane( m_initial_object_name_list );
        load_strategy_panel_gbl.setConstraints( name_list_scroll_pane, load_strategy_panel_gbc );
        m_load_strategy_panel.add( name_list_scroll_pane );
        
        ////// ID
        m_initial_object_id_label = new JLabel( "ID" );
        
        load_strategy_panel_gbc.gridx = 1;
        load_strategy_panel_gbc.gridy = 3;
        load_strategy_panel_gbc.gridwidth = 1;
        load_strategy_panel_gbc.gridheight = 1;
        // Weights are reset because the constraints object still carries 1.0 from the name list.
        load_strategy_panel_gbc.weightx = 0.0;
        load_strategy_panel_gbc.weighty = 0.0;
        load_strategy_panel_gbc.anchor = GridBagConstraints.WEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.NONE;
        load_strategy_panel_gbl.setConstraints( m_initial_object_id_label, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_initial_object_id_label );

        m_initial_object_id_textfield = new JTextField();
        // Disabled until a strategy or list load enables it. It is filled by valueChanged but
        // stays editable when enabled, and startLoading reads whatever text it holds.
        m_initial_object_id_textfield.setEnabled( false );
        
        load_strategy_panel_gbc.gridx = 1;
        load_strategy_panel_gbc.gridy = 4;
        load_strategy_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        load_strategy_panel_gbc.fill = GridBagConstraints.HORIZONTAL;
        load_strategy_panel_gbl.setConstraints( m_initial_object_id_textfield, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_initial_object_id_textfield );
        
        
        ////// Sequential load strategy
        m_load_strategy_sequential_radiobutton = new JRadioButton( "Load objects in sequential order" );
        m_load_strategy_sequential_radiobutton.addActionListener( this );
        
        load_strategy_panel_gbc.gridx = 0;
        // Row 5 lies below the name list's rows 2 to 4.
        load_strategy_panel_gbc.gridy = 5;
        load_strategy_panel_gbc.gridwidth = 3;
        load_strategy_panel_gbc.gridheight= 1;
        load_strategy_panel_gbc.fill = GridBagConstraints.NONE;
        load_strategy_panel_gbl.setConstraints( m_load_strategy_sequential_radiobutton, load_strategy_panel_gbc );
        m_load_strategy_panel.add( m_load_strategy_sequential_radiobutton );
        radiobutton_group.add( m_load_strategy_sequential_radiobutton );
    }    
    
    /**
     * Holds a single checkbox; its weights of 1.0 with a NORTHWEST anchor take all space, so the
     * checkbox sits in the top-left corner.
     */
    private void initDownloadSettingsPanel()
    {
        ///////////////////////
        // create download settings panel
        ///////////////////////
        m_download_settings_panel = new JPanel();
        GridBagLayout download_settings_panel_gbl = new GridBagLayout();
        m_download_settings_panel.setLayout( download_settings_panel_gbl );
        
        GridBagConstraints download_settings_panel_gbc = new GridBagConstraints();
        download_settings_panel_gbc.gridx         = -1;
        download_settings_panel_gbc.gridy         = -1;

        ///////////////////////
        // create components
        ///////////////////////
        m_downloading_enabled_checkbox = new JCheckBox( "Downloading objects from CrunchBase enabled" );
        
        // Mirrors the loader's current setting; every later toggle is pushed back to the loader at
        // once by processActionEvent.
        m_downloading_enabled_checkbox.setSelected( m_loader.isDownloadingEnabled() );
        m_downloading_enabled_checkbox.addActionListener( this );
        
        ///////////////////////
        // add components to panel and constraint
        ///////////////////////
        
        download_settings_panel_gbc.gridx = 0;
        download_settings_panel_gbc.gridy++;
        download_settings_panel_gbc.gridwidth = 1;
        download_settings_panel_gbc.gridheight= 1;
        download_settings_panel_gbc.weightx = 1.0;
        download_settings_panel_gbc.weighty = 1.0;
        download_settings_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        download_settings_panel_gbc.fill = GridBagConstraints.NONE;
        download_settings_panel_gbl.setConstraints( m_downloading_enabled_checkbox, download_settings_panel_gbc );
        m_download_settings_panel.add( m_downloading_enabled_checkbox );
    }
    
    /**
     * Stacks the cache location row, then the write and read checkboxes across both columns, then
     * the cache usage panel. The usage panel takes the remaining weight, so the rows above keep
     * their natural height.
     */
    private void initCacheSettingsPanel()
    {
        m_cache_settings_panel = new JPanel();
        GridBagLayout cache_settings_panel_gbl = new GridBagLayout();
        m_cache_settings_panel.setLayout( cache_settings_panel_gbl );


        GridBagConstraints cache_setting_panel_gbc = new GridBagConstraints();
        cache_setting_panel_gbc.gridx         = -1;
        cache_setting_panel_gbc.gridy         = -1;
        
        ///////////////////////
        // create components
        ///////////////////////
        
        m_cache_location_label = new JLabel( "Cache location:" );
        
        ///////////////////////
        // add components to panel and constraint
        ///////////////////////
        
        cache_setting_panel_gbc.gridx = 0;
        cache_setting_panel_gbc.gridy++;
        cache_setting_panel_gbc.gridwidth     = 1;
        cache_setting_panel_gbc.gridheight    = 1;
        cache_setting_panel_gbc.weightx       = 0.0;
        cache_setting_panel_gbc.weighty       = 0.0;
        cache_setting_panel_gbc.fill          = GridBagConstraints.NONE;  
        cache_settings_panel_gbl.setConstraints( m_cache_location_label, cache_setting_panel_gbc );
        m_cache_settings_panel.add( m_cache_location_label );
        
        m_cache_location_textfield = new JTextField();
        m_cache_location_textfield.setEditable( false );
        // The cache path is read from the loader once, at construction.
        m_cache_location_textfield.setText( m_loader.getCachePath() );
        
        cache_setting_panel_gbc.gridx++;
        cache_setting_panel_gbc.weightx       = 1.0;
        cache_setting_panel_gbc.weighty       = 0.0;
        cache_setting_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        cache_settings_panel_gbl.setConstraints( m_cache_location_textfield, cache_setting_panel_gbc );
        m_cache_settings_panel.add( m_cache_location_textfield );
        
        m_writing_to_cache_enabled_checkbox = new JCheckBox( "Writing to cache enabled" );
        
        m_writing_to_cache_enabled_checkbox.setSelected( m_loader.isWritingToCacheEnabled() );
        m_writing_to_cache_enabled_checkbox.addActionListener( this );
        
        cache_setting_panel_gbc.gridx = 0;
        cache_setting_panel_gbc.gridy++;
        cache_setting_panel_gbc.gridwidth = 2;
        cache_setting_panel_gbc.gridheight= 1;
        cache_setting_panel_gbc.weightx = 0.0;
        cache_setting_panel_gbc.weighty = 0.0;
        cache_setting_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        cache_setting_panel_gbc.fill = GridBagConstraints.NONE;
        cache_settings_panel_gbl.setConstraints( m_writing_to_cache_enabled_checkbox, cache_setting_panel_gbc );
        m_cache_settings_panel.add( m_writing_to_cache_enabled_checkbox );
        
        m_reading_from_cache_enabled_checkbox = new JCheckBox( "Reading from cache enabled" );
        
        m_reading_from_cache_enabled_checkbox.setSelected( m_loader.isReadingFromCacheEnabled() );
        m_reading_from_cache_enabled_checkbox.addActionListener( this );
        
        cache_setting_panel_gbc.gridy++;
        cache_setting_panel_gbc.weightx = 0.0;
        cache_setting_panel_gbc.weighty = 0.0;
        cache_settings_panel_gbl.setConstraints( m_reading_from_cache_enabled_checkbox, cache_setting_panel_gbc );
        m_cache_settings_panel.add( m_reading_from_cache_enabled_checkbox );
        
        
        // Its count and size fields stay empty until the display or clear button is pressed.
        JPanel cache_usage_panel = createCacheUsagePanel();
        
        cache_setting_panel_gbc.gridx = 0;
        cache_setting_panel_gbc.gridy++;
        cache_setting_panel_gbc.gridwidth = 2;
        cache_setting_panel_gbc.gridheight= 1;
        cache_setting_panel_gbc.weightx = 1.0;
        cache_setting_panel_gbc.weighty = 1.0;
        cache_setting_panel_gbc.anchor = GridBagConstraints.NORTHWEST;
        cache_setting_panel_gbc.fill = GridBagConstraints.HORIZONTAL;
        cache_settings_panel_gbl.setConstraints( cache_usage_panel, cache_setting_panel_gbc );
        m_cache_settings_panel.add( cache_usage_panel);
    }
    
    /**
     * Places the display button in column 0 spanning both rows and the labels in column 1. The
     * read-only count and size fields sit in the growing column 2, and the clear button in column
     * 3 spanning both rows.
     */
    private JPanel createCacheUsagePanel()
    {
        JPanel cache_usage_panel = new JPanel();
        GridBagLayout cache_usage_panel_gbl = new GridBagLayout();
        cache_usage_panel.setLayout( cache_usage_panel_gbl );
        
        GridBagConstraints panel_gbc = new GridBagConstraints();
        panel_gbc.gridx         = -1;
        panel_gbc.gridy         = -1;
        
        ///////////////////////
        // create components
        ///////////////////////

        m_display_cache_usage_button = new JButton( "Display cache usage" );
        m_display_cache_usage_button.addActionListener( this );
        
        panel_gbc.gridx = 0;
        panel_gbc.gridy = 0;
        panel_gbc.gridwidth     = 1;
        // Height 2 lets the button span the count row and the size row.
        panel_gbc.gridheight    = 2;
        panel_gbc.weightx       = 0.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.anchor        = GridBagConstraints.NORTHWEST;
        panel_gbc.fill          = GridBagConstraints.BOTH;
        cache_usage_panel_gbl.setConstraints( m_display_cache_usage_button, panel_gbc );
        cache_usage_panel.add( m_display_cache_usage_button );
        
        m_cached_file_count_label = new JLabel( "Cached files:" );
        
        panel_gbc.gridx = 1;
        panel_gbc.gridy = 0;
        panel_gbc.gridwidth     = 1;
        panel_gbc.gridheight    = 1;
        panel_gbc.weightx       = 0.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.anchor        = GridBagConstraints.NORTHWEST;
        panel_gbc.fill          = GridBagConstraints.NONE;
        cache_usage_panel_gbl.setConstraints( m_cached_file_count_label, panel_gbc );
        cache_usage_panel.add( m_cached_file_count_label );
        
        m_cached_file_count_textfield = new JTextField();
        m_cached_file_count_textfield.setEditable( false );
        
        panel_gbc.gridx = 2;
        panel_gbc.gridy = 0;
        panel_gbc.gridwidth     = 1;
        panel_gbc.gridheight    = 1;
        panel_gbc.weightx       = 1.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.anchor        = GridBagConstraints.NORTHWEST;
        panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        cache_usage_panel_gbl.setConstraints( m_cached_file_count_textfield, panel_gbc );
        cache_usage_panel.add( m_cached_file_count_textfield );
        
        m_cache_size_label = new JLabel( "Cache size:" );
        
        panel_gbc.gridx = 1;
        panel_gbc.gridy = 1;
        panel_gbc.gridwidth     = 1;
        panel_gbc.gridheight    = 1;
        panel_gbc.weightx       = 0.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.anchor        = GridBagConstraints.NORTHWEST;
        panel_gbc.fill          = GridBagConstraints.NONE;
        cache_usage_panel_gbl.setConstraints( m_cache_size_label, panel_gbc );
        cache_usage_panel.add( m_cache_size_label );
        
        m_cache_size_textfield = new JTextField();
        m_cache_size_textfield.setEditable( false );
        
        panel_gbc.gridx = 2;
        panel_gbc.gridy = 1;
        panel_gbc.gridwidth     = 1;
        panel_gbc.gridheight    = 1;
        panel_gbc.weightx       = 1.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.anchor        = GridBagConstraints.NORTHWEST;
        panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        cache_usage_panel_gbl.setConstraints( m_cache_size_textfield, panel_gbc );
        cache_usage_panel.add( m_cache_size_textfield );
        
        m_clear_cache_button = new JButton( "Clear cache" );
        m_clear_cache_button.addActionListener( this );
        
        panel_gbc.gridx = 3;
        panel_gbc.gridy = 0;
        panel_gbc.gridwidth     = 1;
        panel_gbc.gridheight    = 2;
        panel_gbc.weightx       = 0.0;
        panel_gbc.weighty       = 0.0;
        panel_gbc.anchor        = GridBagConstraints.NORTHWEST;
        panel_gbc.fill          = GridBagConstraints.BOTH;
        cache_usage_panel_gbl.setConstraints( m_clear_cache_button, panel_gbc );
        cache_usage_panel.add( m_clear_cache_button);
        
        return( cache_usage_panel );
    }
    
    
    /**
     * Lays out row 0 with the single-step checkbox, row 1 with the status field, row 2 with Start,
     * Continue, Stop and Close, and row 3 with Test. Enabled states here are only the initial
     * ones; loaderStateChanged, startLoading and the button handlers change them later.
     */
    private JPanel createButtonPanel()
    {
        JPanel button_panel = new JPanel();
        
        GridBagLayout button_panel_gbl = new GridBagLayout();
        button_panel.setLayout( button_panel_gbl );
        
        GridBagConstraints button_panel_gbc = new GridBagConstraints();
        button_panel_gbc.gridx         = -1;
        button_panel_gbc.gridy         = -1;
        
        ///////////////////////
        // create components
        ///////////////////////
        
        m_single_step_checkbox = new JCheckBox( "single-step" );
        m_single_step_checkbox.setSelected( false );
        // Read by startLoading when loading begins; it only takes effect on the next Start or
        // Continue.
        m_single_step_checkbox.setEnabled( true );

        m_processing_status_textfield = new JTextField();
        m_processing_status_textfield.setEditable( false );
        
        
        
        m_start_button = new JButton( "Start" );
        m_start_button.setActionCommand( "START" );
        m_start_button.addActionListener( this );
        // Start and Continue both begin enabled; loaderStateChanged narrows them once the loader
        // reports a state.
        m_start_button.setEnabled( true );        
        
        
        m_continue_button = new JButton( "Continue" );
        m_continue_button.setActionCommand( "CONTINUE" );
        m_continue_button.addActionListener( this );
        m_continue_button.setEnabled( true );        
        
        m_stop_button = new JButton( "Stop" );
        m_stop_button.setActionCommand( "STOP" );
        m_stop_button.addActionListener( this );
        // Enabled only when loaderStateChanged receives state 3.
        m_stop_button.setEnabled( false );        
        
        m_close_button = new JButton( "Close" );
        m_close_button.setActionCommand( "CLOSE" );
        m_close_button.addActionListener( this );
        m_close_button.setEnabled( true );        
        
        m_test_button = new JButton( "Test" );
        m_test_button.setActionCommand( "TEST" );
        m_test_button.addActionListener( this );
        m_test_button.setEnabled( true );        
        
        ///////////////////////
        // add components to panel and constraint
        ///////////////////////
        
        button_panel_gbc.gridx = 0;
        button_panel_gbc.gridy = 0;
        // Width 4 spans the four button columns of row 2. The status field on the next row keeps
        // this width because gridwidth is not changed there.
        button_panel_gbc.gridwidth     = 4;
        button_panel_gbc.gridheight    = 1;
        button_panel_gbc.weightx       = 1.0;
        button_panel_gbc.weighty       = 0.0;
        button_panel_gbc.anchor        = GridBagConstraints.SOUTHWEST;
        button_panel_gbc.fill          = GridBagConstraints.NONE;
        button_panel_gbl.setConstraints( m_single_step_checkbox, button_panel_gbc );
        button_panel.add( m_single_step_checkbox );

        // The SOUTH anchor and HORIZONTAL fill set from here on carry over to every later
        // component in this panel.
        button_panel_gbc.gridy++;
        button_panel_gbc.anchor        = GridBagConstraints.SOUTH;
        button_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        button_panel_gbl.setConstraints( m_processing_status_textfield, button_panel_gbc );
        button_panel.add( m_processing_status_textfield );
        
        
        button_panel_gbc.gridx = 0;
        button_panel_gbc.gridy++;
        button_panel_gbc.gridwidth     = 1;
        button_panel_gbc.gridheight    = 1;
        button_panel_gbc.weightx       = 1.0;
        button_panel_gbc.weighty       = 0.0;
        button_panel_gbl.setConstraints( m_start_button, button_panel_gbc );
        button_panel.add( m_start_button );

        button_panel_gbc.gridx++;
        button_panel_gbl.setConstraints( m_continue_button, button_panel_gbc );
        button_panel.add( m_continue_button );
        
        button_panel_gbc.gridx++;
        button_panel_gbl.setConstraints( m_stop_button, button_panel_gbc );
        button_panel.add( m_stop_button );
        
        button_panel_gbc.gridx++;
        button_panel_gbc.anchor        = GridBagConstraints.SOUTH;
        button_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        button_panel_gbl.setConstraints( m_close_button, button_panel_gbc );
        button_panel.add( m_close_button );
        
        // Test sits alone on row 3, column 0; it keeps width 1 and the other constraints from the
        // Close button.
        button_panel_gbc.gridx = 0;
        button_panel_gbc.gridy++;
        button_panel_gbc.anchor        = GridBagConstraints.SOUTH;
        button_panel_gbc.fill          = GridBagConstraints.HORIZONTAL;
        button_panel_gbl.setConstraints( m_test_button, button_panel_gbc );
        button_panel.add( m_test_button );
        
        return( button_panel );
    }
    
    
    
    private void updateButtonPanel()
    {
    }


    

    
    /////////////////////////////////////////////// 
    // update ui based on loader state
    /////////////////////////////////////////////// 

    void loaderStateChanged( byte loader_status )
    {
        // Each state number sets a fixed combination of enabled controls; any value other than 1
        // to 5 leaves the dialog unchanged.
        switch( loader_status )
        {
        case 1 :
            // State 1 hides all tabs and leaves only Close usable.
            m_tabbed_pane.setVisible( false );
            m_start_button.setEnabled( false );
            m_continue_button.setEnabled( false );
            m_stop_button.setEnabled( false );
            m_close_button.setEnabled( true );
        break;
        
        case 2 :
            // State 2 hides both item-list buttons; nothing in this class shows them again. It
            // shows the tabs and enables only Start and Close.
            m_cacheload_item_lists_button.setVisible( false );
            m_download_item_lists_button.setVisible( false );
            m_tabbed_pane.setVisible( true );
            m_start_button.setEnabled( true );
            m_continue_button.setEnabled( false );
            m_stop_button.setEnabled( false );
            m_close_button.setEnabled( true );
        break;
        
        case 3 :
            // State 3 enables only Stop. Close is disabled, but closing through the title bar
            // still reaches close(), which stops the loader in this state.
            m_start_button.setEnabled( false );
            m_continue_button.setEnabled( false );
            m_stop_button.setEnabled( true );
            m_close_button.setEnabled( false );
        break;
        
        case 4 :
            // State 4 enables Continue, re-enables the settings controls that startLoading
            // disabled, and shows the loader's current URL and source data.
            m_start_button.setEnabled( false );
            m_continue_button.setEnabled( true );
            m_stop_button.setEnabled( false );
            m_close_button.setEnabled( true );
            m_single_step_checkbox.setEnabled( true );
            m_downloading_enabled_checkbox.setEnabled( true );
            m_writing_to_cache_enabled_checkbox.setEnabled( true );
            m_reading_from_cache_enabled_checkbox.setEnabled( true );
            m_display_cache_usage_button.setEnabled( true );
            m_clear_cache_button.setEnabled( true );
            m_current_url_textfield.setText( m_loader.getCurrentUrl() );
            m_current_url_textfield.setEnabled( true );
            m_current_source_data_textarea.setText( m_loader.getCurrentSourceData() );
            m_current_source_data_textarea.setEnabled( true );
        break;
        
        case 5 :
            // State 5 shows the same data as state 4 but leaves only Close enabled, and it also
            // disables the single-step checkbox.
            m_start_button.setEnabled( false );
            m_continue_button.setEnabled( false );
            m_stop_button.setEnabled( false );
            m_close_button.setEnabled( true );
            m_single_step_checkbox.setEnabled( false );
            m_downloading_enabled_checkbox.setEnabled( true );
            m_writing_to_cache_enabled_checkbox.setEnabled( true );
            m_reading_from_cache_enabled_checkbox.setEnabled( true );
            m_display_cache_usage_button.setEnabled( true );
            m_clear_cache_button.setEnabled( true );
            m_current_url_textfield.setText( m_loader.getCurrentUrl() );
            m_current_url_textfield.setEnabled( true );
            m_current_source_data_textarea.setText( m_loader.getCurrentSourceData() );
            m_current_source_data_textarea.setEnabled( true );
        break;

        }
    }
    
    
    // Updating status properties


    void connectionStateChanged( boolean online, boolean cache_enabled)
    {
        // The remote list button is usable only while online; the status button is recolored green
        // or red, and its text set, to match.
        if( online )
        {
            m_connection_status_button.setBackground( Color.green );
            m_connection_status_button.setForeground( Color.black );
            m_connection_status_button.setText( "ONLINE" );
            m_download_item_lists_button.setEnabled( true );
        }
        else
        {
            m_connection_status_button.setBackground( Color.red );
            m_connection_status_button.setForeground( Color.black );
            m_connection_status_button.setText( "OFFLINE" );
            m_download_item_lists_button.setEnabled( false );       
        }
        
        // The cache-list button follows the cache flag alone, so cached lists can be read while
        // offline.
        m_cacheload_item_lists_button.setEnabled( cache_enabled );
    }

    
    ///////////////////////////////////////////////
    // action listener
    ///////////////////////////////////////////////
    
    @Override
	public void actionPerformed( ActionEvent action_event )
    {
        // Only RuntimeException is caught, so an Error still propagates. Each caught exception is
        // printed to standard output and then passed to the main services together with the
        // triggering event.
        try
        {
            processActionEvent( action_event );
        }
        catch( RuntimeException runtime_exception )
        {
            System.out.println( runtime_exception.getClass().getSimpleName() + ": " + runtime_exception.getMessage() );
            m_main_services.processUnhandledException( runtime_exception, action_event );
        }
    }
    
    private void processActionEvent( ActionEvent action_event )
    {
        // Sources are matched by identity in a single else-if chain; the first match handles the
        // event, and events from any other source are ignored.
        Object action_source = action_event.getSource();
        
        if( action_source == m_start_button )
        {
            // The radio buttons are disabled only here and never re-enabled in this class, so the
            // strategy cannot change after the first Start.
            m_load_strategy_follow_object_references_radiobutton.setEnabled( false );
            m_initial_object_type_combobox.setEnabled( false );
            m_initial_object_name_list.setEnabled( false );
            m_initial_object_id_textfield.setEnabled( false );
            m_load_strategy_sequential_radiobutton.setEnabled( false );
            // false makes startLoading send the strategy and initial item to the loader before
            // starting.
            startLoading( false );
        }
        else
        if( action_source == m_continue_button )
        {
            // true skips setLoadStrategy and setInitialItem, so the loader resumes with what it
            // already holds.
            startLoading( true );
        }
        else
        if( action_source == m_stop_button )
        {
            // All four buttons stay off until the loader's next state report re-enables the right
            // ones.
            m_start_button.setEnabled( false );
            m_continue_button.setEnabled( false );
            m_stop_button.setEnabled( false );
            m_close_button.setEnabled( false );
            m_loader.stop();
        }
        else
        if( action_source == m_close_button )
        {
            // Disabled before close() so no further clicks arrive while the loader is being
            // stopped and the dialog hidden.
            m_start_button.setEnabled( false );
            m_continue_button.setEnabled( false );
            m_stop_button.setEnabled( false );
            m_close_button.setEnabled( false );
            m_downloading_enabled_checkbox.setEnabled( false );
            m_writing_to_cache_enabled_checkbox.setEnabled( false );
            m_reading_from_cache_enabled_checkbox.setEnabled( false );
            close();
        }
        else
        if( action_source == m_test_button )
        {
            // Test switches the loader to strategy 1 only when it is in state 2; updateETags runs
            // whatever the state.
            byte loader_status = m_loader.getState();
            CrunchBaseHttpLoader crunchbase_loader = m_loader;
            
            if( loader_status == 2 )
            {
                m_loader.setLoadStrategy( (byte) 1 );
            }
            
            m_loader.updateETags();
                
            return;
        }

        else
        if( action_source == m_download_item_lists_button )
        {
            // The finally block restores the cursor even when loading throws. In that case
            // initializeLoadingStrategy is skipped, and the exception reaches the handler in
            // actionPerformed.
            setWaitCursor();
            
            try
            {
                // The flag pair true, false selects the remote read; the cache button below passes
                // false, true.
                m_loader.loadCrunchBaseItemLists( true, false );
                
                initializeLoadingStrategy();                
            }
            finally
            {
                setDefaultCursor();
            }

        }
        else
        if( action_source == m_cacheload_item_lists_button )
        {
            setWaitCursor();
            
            try
            {
                m_loader.loadCrunchBaseItemLists( false, true );
                
                initializeLoadingStrategy();                
            }
            finally
            {
                setDefaultCursor();
            }
        }
        else
        if( action_source == m_downloading_enabled_checkbox )
        {
            // Each checkbox pushes its new value to the loader immediately; nothing is buffered in
            // the dialog.
            m_loader.setDownloadingEnabled( m_downloading_enabled_checkbox.isSelected() );
        }
        else
        if( action_source == m_writing_to_cache_enabled_checkbox )
        {
            m_loader.setWritingToCacheEnabled( m_writing_to_cache_enabled_checkbox.isSelected() );
        }
        else
        if( action_source == m_reading_from_cache_enabled_checkbox )
        {
            m_loader.setReadingFromCacheEnabled( m_reading_from_cache_enabled_checkbox.isSelected() );
        }
        else
        if( action_source == m_display_cache_usage_button )
        {
            // readCacheUsage runs first because displayCacheUsage only reads the count and size it
            // produced.
            m_loader.readCacheUsage();
            displayCacheUsage();
        }
        else
        if( action_source == m_clear_cache_button )
        {
            // Usage is read again after clearing, so the fields show the state after the clear.
            m_loader.clearCache();
            m_loader.readCacheUsage();
            displayCacheUsage();
        }
        else

        if( action_source == m_load_strategy_follow_object_references_radiobutton )
        {
            System.out.println("follow object references");
            // Enables the initial-object controls that the sequential radio button or the initial
            // layout left disabled.
            m_initial_object_type_combobox.setEnabled( true );
            m_initial_object_name_list.setEnabled( true );
            m_initial_object_id_textfield.setEnabled( true );
            
        }
        else
        
        if( action_source == m_initial_object_type_combobox )
        {
            // The combobox is not editable and holds four entries, so the selection is one of the
            // strings tested below; the final else only clears the qualifier.
            String selected_initial_object_type = (String) m_initial_object_type_combobox.getSelectedItem();
            System.out.println("type selected: " + selected_initial_object_type);
            
            // Cursor to wait mode
            setWaitCursor();
            
            if( selected_initial_object_type.equals( "COMPANY" ) )
            {
                m_object_type_qualifier = "company";
                // The numeric type codes passed to the loader match the dataset types of
                // m_model_col: 2 company, 3 financial organization, 1 person, 4 product.
                if( m_company_item_vec == null )
                {
                    m_company_item_vec = new Vector< CrunchBaseItem >();
                    m_loader.getCrunchBaseItemsSortedByName( (byte) 2, m_company_item_vec );
                }
                // After the list data is replaced, selecting index 0 fires valueChanged, which
                // copies the first item's id into the ID field.
                m_initial_object_name_list.setListData( m_company_item_vec );
                m_initial_object_name_list.setSelectedIndex( 0 );
            }
            else
            if( selected_initial_object_type.equals( "FINANCIAL ORGANIZATION" ) )
            {
                m_object_type_qualifier = "financial_org";
                if( m_financial_org_item_vec == null )
                {
                    m_financial_org_item_vec = new Vector< CrunchBaseItem >();
                    m_loader.getCrunchBaseItemsSortedByName( (byte) 3, m_financial_org_item_vec );
                }
                m_initial_object_name_list.setListData( m_financial_org_item_vec );
                m_initial_object_name_list.setSelectedIndex( 0 );

            }
            else
            if( selected_initial_object_type.equals( "PERSON" ) )
            {
                m_object_type_qualifier = "person";
                if( m_person_item_vec == null )
                {
                    m_person_item_vec = new Vector< CrunchBaseItem >();
                    m_loader.getCrunchBaseItemsSortedByName( (byte) 1, m_person_item_vec );
                }
                m_initial_object_name_list.setListData( m_person_item_vec );
                m_initial_object_name_list.setSelectedIndex( 0 );
            }
            else
            if( selected_initial_object_type.equals( "PRODUCT" ) )
            {
                m_object_type_qualifier = "product";
                if( m_product_item_vec == null )
                {
                    m_product_item_vec = new Vector< CrunchBaseItem >();
                    m_loader.getCrunchBaseItemsSortedByName( (byte) 4, m_product_item_vec );
                }
                m_initial_object_name_list.setListData( m_product_item_vec );
                m_initial_object_name_list.setSelectedIndex( 0 );
            }
            else
            {
                // A null qualifier makes startLoading skip the follow-references start.
                m_object_type_qualifier = null;
            }
            
            // Reset cursor
            setDefaultCursor();

        }
        else
        if( action_source == m_load_strategy_sequential_radiobutton )
        {
            System.out.println("load sequential");
            // Disables the initial-object controls because the sequential strategy ignores them;
            // startLoading then sends no initial item.
            m_initial_object_type_combobox.setEnabled( false );
            m_initial_object_name_list.setEnabled( false );
            m_initial_object_id_textfield.setEnabled( false );
        }
    }
    
    private void initializeLoadingStrategy()
    {
        // CrunchBase item lists have been loaded successfully.
        // Activate loading strategy,
        // set default selection of radio button,
        // select first item of type combobox;
        // this will display and select first item of company list
        // and set object id.
        
        m_load_strategy_follow_object_references_radiobutton.setSelected( true );
        // setSelected on the radio button does not fire an ActionEvent, so the controls its
        // handler would enable are enabled here directly.
        m_initial_object_type_combobox.setEnabled( true );
        m_initial_object_name_list.setEnabled( true );
        m_initial_object_id_textfield.setEnabled( true );
        // JComboBox fires an ActionEvent from setSelectedIndex even when index 0 is already
        // selected, which is what makes the combobox handler run here.
        m_initial_object_type_combobox.setSelectedIndex( 0 );
    }

    /////////////////////////////////////////////// 
    // start loading
    /////////////////////////////////////////////// 

    private void startLoading( boolean continue_loading )
    {
        // Disables every run and settings control, Close included; loaderStateChanged re-enables
        // them when the loader reports state 4 or 5.
        m_start_button.setEnabled( false );
        m_continue_button.setEnabled( false );
        m_stop_button.setEnabled( false );
        m_close_button.setEnabled( false );
        m_single_step_checkbox.setEnabled( false );
        m_downloading_enabled_checkbox.setEnabled( false );
        m_writing_to_cache_enabled_checkbox.setEnabled( false );
        m_reading_from_cache_enabled_checkbox.setEnabled( false );
        m_display_cache_usage_button.setEnabled( false );
        m_clear_cache_button.setEnabled( false );
        m_current_url_textfield.setText( "" );
        m_current_url_textfield.setEnabled( false );
        m_current_source_data_textarea.setText( "" );
        m_current_source_data_textarea.setEnabled( false );

        // Start, limit and extra wait are always passed as -1; how -1 is interpreted is up to the
        // loader's start method.
        long load_start = -1L;
        
        long load_limit = -1L;
            
        long add_wait_ms = -1L;

        long step_count = -1L;
        if( m_single_step_checkbox.isSelected() )
        {
            // With single-step checked the loader is given a step count of 1, otherwise -1.
            step_count = 1L;
        }
        
        if( m_load_strategy_follow_object_references_radiobutton.isSelected() )
        {
            // load by following object references
            
            if( m_object_type_qualifier != null )
            {
                // Only a fresh Start sets the strategy and initial item. Example: qualifier
                // "company" and ID field text " abc " give the initial item "company:abc".
                if( !continue_loading )
                {
                    m_loader.setLoadStrategy( (byte) 0 );
                    m_loader.setInitialItem( m_object_type_qualifier + ":" + m_initial_object_id_textfield.getText().trim() );
                }
                // Continue reaches here too, resuming with the strategy and item set by the
                // earlier Start.
                m_loader.start( load_start, load_limit, step_count, add_wait_ms );
            }
            else
            {
                // no initial object specified
            }
            
        }
        else
        if( m_load_strategy_sequential_radiobutton.isSelected() )
        {
            // load by sequential method
            if( !continue_loading )
            {
                // Strategy 1 is sent only on a fresh Start; a Continue keeps the loader's current
                // strategy.
                m_loader.setLoadStrategy( (byte) 1 );
            }
            m_loader.start( load_start, load_limit, step_count, add_wait_ms );
        }
    }
    
    
    /**
     * Copies the loader's cache figures into the two read-only fields. A negative file count is
     * shown as an empty field rather than a number.
     */
    private void displayCacheUsage()
    {
        long cached_file_count = m_loader.getCachedFileCount();
        if( cached_file_count < 0 )
        {
            m_cached_file_count_textfield.setText( "" );
        }
        else
        {
            m_cached_file_count_textfield.setText( "" + cached_file_count );
        }
        
        // The size field is shown or blanked based on the file count, not on the size itself.
        long cache_size = m_loader.getCacheSize();
        if( cached_file_count < 0 )
        {
            m_cache_size_textfield.setText( "" );
        }
        else
        {
            m_cache_size_textfield.setText( "" + cache_size );
        }
    }
    
    
    /**
     * Replaces the status line text in full; no history is kept.
     */
    void processingStatusChanged( String text )
    {
        m_processing_status_textfield.setText( text );
    }

    
    
    /////////////////////////////////////////////// 
    // close dialog
    /////////////////////////////////////////////// 
    
    private void close()
    {
        // stop thread
        
        if( m_loader.getState() == 3 )
        {
            // A loader in state 3 is asked to stop before the dialog hides.
            m_loader.stop();
        }
        
        // The state is read again after stop(), so a loader that stop() leaves in state 4 is also
        // cleaned up within the same call.
        if( m_loader.getState() == 4 )
        {
            m_loader.cleanUp();
        }
        
        // hide dialog
        setVisible( false );
    }
    
    
    /////////////////////////////////////////////// 
    // implements ComponentListener
    /////////////////////////////////////////////// 
    
    @Override
	public void componentHidden( ComponentEvent action_event )
    {
        // nothing to do
    }


    /**
     * Stores the new position as decimal strings under the keys the constructor reads, so the next
     * dialog opens at the same spot.
     */
    @Override
	public void componentMoved( ComponentEvent action_event )
    {
        try
        {
            // The location is taken from the dialog itself rather than from the event.
            Point window_position = getLocation();
            int window_top = (int) window_position.getY();
            int window_left = (int) window_position.getX();
            
            m_program_settings.setProperty( "CrunchBaseHttpLoaderDialogTop", "" + window_top );
            m_program_settings.setProperty( "CrunchBaseHttpLoaderDialogLeft", "" + window_left );
        }
        catch( RuntimeException runtime_exception )
        {
            m_main_services.processUnhandledException( runtime_exception, action_event );
        }
    }


    /**
     * Stores width and height under the keys the constructor reads; this also runs for the setSize
     * call made at construction.
     */
    @Override
	public void componentResized( ComponentEvent action_event )
    {
        try
        {
            Dimension window_size = getSize();
            int window_height = (int) window_size.getHeight();
            int window_width = (int) window_size.getWidth();
            
            m_program_settings.setProperty( "CrunchBaseHttpLoaderDialogHeight", "" + window_height );
            m_program_settings.setProperty( "CrunchBaseHttpLoaderDialogWidth", "" + window_width );
        }
        catch( RuntimeException runtime_exception )
        {
            m_main_services.processUnhandledException( runtime_exception, action_event );
        }
    }


    @Override
	public void componentShown( ComponentEvent action_event )
    {
        // nothing to do
    }


    /**
     * The source check ignores selection events from any other list; a cleared selection blanks
     * the ID field.
     */
    @Override
    public void valueChanged( ListSelectionEvent list_selection_event )
    {
        if( list_selection_event.getSource() == m_initial_object_name_list )
        {
            CrunchBaseItem selected_item;
            String selected_id;
            selected_item = (CrunchBaseItem) m_initial_object_name_list.getSelectedValue();
            if( selected_item != null )
            {
                // Only the item's id is copied; the name shown in the list is not sent to the
                // loader.
                selected_id = selected_item.m_id;
                m_initial_object_id_textfield.setText( selected_id ); 
            }
            else
            {
                m_initial_object_id_textfield.setText( "" );

            }
            
            
        }
    }
    
    ///////////////////////////////////////////////
    // update table cells
    ///////////////////////////////////////////////
    
    
    void updateStatistics( byte dataset_type, byte flag, long value )
    {
        // dataset_type must be 0 to 4 to find a column in m_model_col. Flags 1, 16, 32, 8 and 4
        // map to rows 0, 1, 2, 3 and 4; any other flag returns without changing anything.
        int row = 0, column = 0;
        
        // Example: dataset_type 3 (financial organization) maps to column 3.
        column = m_model_col[ dataset_type ];

        // map dataset flag to table row
        if( flag == 1 )
        {
            // available at CrunchBase
            row = 0;
        }
        
        else
        if( flag == 32 )
        {
            // in local database
            row = 2;
        }
        
        else
        if( flag == 8 )
        {
            // just loaded from CrunchBase
            row = 3;
        }
        
        else
        if( flag == 16 )
        {
            // cached
            row = 1;
        }
        
        else
        if( flag == 4 )
        {
            // just loaded from cache
            row = 4;
        }

        else
        {
            // unknown flag specified
            return;
        }
        
        
        
        // update current total count (model column 1)
        long old_value = m_statistics[ row ][ column ];
        // The total is read before the cell is replaced, because for dataset_type 0 the cell is the
        // total itself.
        long total_content_count = m_statistics[ row ][ 1 ];
        m_statistics[ row ][ column ] = value;
        
        // The total column is adjusted by the change in this type's count, so the total stays
        // equal to the sum of the type columns. Example: total 10, persons 4 updated to 7, total
        // becomes 10 + (7 - 4) = 13. For dataset_type 0 the total becomes the given value.
        total_content_count += value - old_value;

        // The numeric total is updated together with the table so later deltas start from the
        // current sum.
        m_statistics[ row ][ 1 ] = total_content_count;
        
        // display updated counters

        m_statistics_table.getModel().setValueAt( "" + value, row, column );
        
        // The type cell is written first, then the total. For dataset_type 0 both writes hit
        // column 1 with the same value.
        m_statistics_table.getModel().setValueAt( "" + total_content_count, row, 1 );
    }


    /////////////////////////////////////////////// 
    // set cursor mode
    /////////////////////////////////////////////// 
    
    public void setDefaultCursor()
    {
        // A null cursor removes the dialog's own cursor, so the default cursor applies again; this
        // is paired with setWaitCursor around the item-list reads and the type switch.
        super.setCursor( null );
    }

    public void setWaitCursor()
    {
        // Shows the wait cursor while the item lists are read or a type's items are fetched and
        // sorted on the calling thread.
        super.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }
    
    /////////////////////////////////////////////// 
    // miscellaneous
    /////////////////////////////////////////////// 


    @Override
	public String toString()
    {
        // Returns a fixed name, independent of the dialog's state.
        return( "CrunchBaseHttpLoaderDialog" );
    }


}
