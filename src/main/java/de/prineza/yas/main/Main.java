/*
 * Boots the desktop application and then serves as the central service provider that every panel,
 * manager and plug-in receives as `this`. The constructor does the startup in a fixed order. It
 * loads the user settings, applies flags and the look and feel, and checks the product's
 * activation date. Only after that does it build the managers, the main window and the viewport
 * panels, register the persistency formats and HTTP loaders, and load plug-ins and an optional
 * initial workspace. Later calls reach the shared settings, log relay, viewport registry and
 * exception handling through the getters. `exit()` writes the settings back to the ini file before
 * the process ends.
 */
package de.prineza.yas.main;

import de.prineza.yas.db.im.InformationModelFeatureRegistry;
import de.prineza.yas.db.im.persistency.ModelFormatIndicator;
import de.prineza.yas.db.im.persistency.ModelFormatReader;
import de.prineza.yas.db.im.persistency.ModelFormatWriter;
import de.prineza.yas.db.im.persistency.ModelPersistencyFormatRegistry;
import de.prineza.yas.db.im.persistency.YasTextModelIndicator;
import de.prineza.yas.db.im.persistency.YasTextModelReader;
import de.prineza.yas.db.im.persistency.YasTextModelWriter;
import de.prineza.yas.db.osp.persistency.JsonObjectIndicator;
import de.prineza.yas.db.osp.persistency.JsonObjectReader;
import de.prineza.yas.db.osp.persistency.JsonObjectWriter;
import de.prineza.yas.db.osp.persistency.ObjectFormatIndicator;
import de.prineza.yas.db.osp.persistency.ObjectFormatReader;
import de.prineza.yas.db.osp.persistency.ObjectFormatWriter;
import de.prineza.yas.db.osp.persistency.ObjectPersistencyFormatRegistry;
import de.prineza.yas.db.osp.persistency.XmlObjectIndicator;
import de.prineza.yas.db.osp.persistency.XmlObjectReader;
import de.prineza.yas.db.osp.persistency.XmlObjectWriter;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.LogRelay;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ProductInformation;
import de.prineza.yas.main.api.ResourceLoader;
import de.prineza.yas.main.api.ViewportController;
import de.prineza.yas.module.ObjectDataHttpLoader;
import de.prineza.yas.module.PersistencyFormatModule;
import de.prineza.yas.module.PersistencyFormatReader;
import de.prineza.yas.module.RepresentationManager;
import de.prineza.yas.module.im.InformationModelRepresentationManager;
import de.prineza.yas.module.osp.ObjectSpaceRepresentationManager;
import de.prineza.yas.viewport.im.ModelEditorPanel;
import de.prineza.yas.viewport.osp.ObjectSpaceEditorPanel;
import de.prineza.yas.viewport.ws.WorkspacePanel;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class Main implements MainServiceProvider {

	/**
	 * Read by `allowedToRun` for the expiration values and the product texts shown in the dialogs.
	 */
	private ProductInformation m_product_info;

	/**
	 * Filled from the user ini file. It is never null after `loadProgramSettings`, even when that
	 * file is absent. Values added at runtime, such as `LastProgramStartDate` and the exception
	 * flags, reach disk only through `exit()`.
	 */
	private Properties m_program_settings;

	private LogRelayImpl m_log_relay;
	private ResourceLoaderImpl m_resource_loader;

	private UserActionManager m_user_action_manager;
	private CommandDispatcherImpl m_command_dispatcher;

	private MainWindow m_main_window;

	private FileManagerImpl m_file_manager;

	private PlugInLoader m_plugin_loader = null;

	/**
	 * Keyed by each panel's viewport ID; a second panel with the same ID replaces the first in
	 * this map.
	 */
	private Map<String, ViewportPanel> m_viewport_panel_map = new HashMap<String, ViewportPanel>();

	/**
	 * Keyed by domain ID, as supplied by each manager's `getDomainID()`.
	 */
	private Map<String, RepresentationManager> m_representation_manager_map =
			new HashMap<String, RepresentationManager>();

	/**
	 * Shared timer; `exit()` cancels it before the process ends.
	 */
	private Timer m_timer = new Timer();

	/**
	 * Incremented on every call to `processUnhandledThrowable`, including exceptions that are then
	 * rethrown rather than reported.
	 */
	private int m_exception_counter = 0;

	/**
	 * Holds the startup time at first; each `getElapsedTime` call replaces it with the time of
	 * that call.
	 */
	private long m_time_millis = 0;

	private boolean m_experimental_features_enabled = false;

	private String m_os_type = null;
	private File m_home_dir = null;

	private File m_application_dir = null;

	private MainPathMap m_main_path_map;

	Class m_xml_object_reader_class;

	ModelPersistencyFormatRegistry m_model_format_registry;

	ObjectPersistencyFormatRegistry m_object_format_registry;

	Vector<ObjectDataHttpLoader> m_object_data_http_loaders = new Vector<ObjectDataHttpLoader>();

	public static String[] s_font_family_names;

	/**
	 * Order matters here. Settings must be loaded before `processCentralSettings`,
	 * `initLookAndFeel` and `allowedToRun`, because all three read `m_program_settings`. The main
	 * window must exist before the log relay target is set and before panels are added. Built-in
	 * formats are registered before plug-ins so that plug-in modules join registries that already
	 * exist.
	 */
	private Main() {
		m_time_millis = System.currentTimeMillis();

		m_main_path_map = new MainPathMap();

		m_os_type = System.getProperties().getProperty("os.name");
		System.out.println("Operating system: " + m_os_type);

		// Comes from `FileSystemView`, whereas the ini, cache and plugin paths in `MainPathMap`
		// use the `user.home` system property, so the two need not point to the same place.
		m_home_dir = FileSystemView.getFileSystemView().getHomeDirectory();
		System.out.println("User home directory: " + m_home_dir);

		// Only an exact "Linux" OS name selects the hidden ".yas" folder; every other name gets
		// "YAS".
		if (m_os_type.equals("Linux")) {
			m_application_dir = new File(m_home_dir, ".yas");
		} else {
			m_application_dir = new File(m_home_dir, "YAS");
		}
		System.out.println("Application directory: " + m_application_dir);

		m_product_info = new ProductInformation(
				"/de/prineza/yas/resources/PRODUCT_INFORMATION");

		loadProgramSettings();
		processCentralSettings();
		initLookAndFeel();

		// On refusal, `exit()` terminates the JVM. At this point `m_main_window` is still null, so
		// `exit()` skips disposing it.
		if (!allowedToRun()) {
			exit();
		}

		String viewport = m_program_settings.getProperty("Viewport");

		String workspace_filename = m_program_settings
				.getProperty("WorkspaceFilename");

		m_log_relay = new LogRelayImpl();
		m_resource_loader = new ResourceLoaderImpl(this, (byte) 1);

		m_user_action_manager = new UserActionManager(this);
		m_file_manager = new FileManagerImpl(this);
		m_command_dispatcher = new CommandDispatcherImpl(this);

		m_main_window = new MainWindow(this);

		// Before this line, messages go to the relay without the main window's log as target.
		m_log_relay.setLogTarget(m_main_window.getLogRelay());

		addRepresentationManager(new InformationModelRepresentationManager(this));

		addRepresentationManager(new ObjectSpaceRepresentationManager(this));

		addViewportPanel(new WorkspacePanel(this));

		addViewportPanel(new ModelEditorPanel(this));

		addViewportPanel(new ObjectSpaceEditorPanel(this));

		m_main_window.getMultiViewportPanel().createUserActions();

		m_main_window.selectViewport(viewport);

		// The relay is handed to each registry class before `getInstance()`, presumably so the
		// instance can log from its creation onward.
		ModelPersistencyFormatRegistry.setLogRelay(m_log_relay);

		m_model_format_registry = ModelPersistencyFormatRegistry.getInstance();

		ObjectPersistencyFormatRegistry.setLogRelay(m_log_relay);

		m_object_format_registry = ObjectPersistencyFormatRegistry
				.getInstance();

		initModelFormats();

		initObjectFormats();

		initObjectDataHttpLoaders();

		m_plugin_loader = new PlugInLoader(this);

		m_plugin_loader.loadPlugins();

		// An absent or empty `WorkspaceFilename` setting starts the program without a workspace.
		if (workspace_filename != null && !workspace_filename.isEmpty()) {
			loadInitialWorkspace(new File(workspace_filename));
		}

		// Starts a file status check after 3 seconds, then repeats it every 3 seconds until
		// `exit()` cancels the timer.
		m_timer.schedule(new FileStatusUpdateTimerTask(this), 3000, 3000);
	}

	@Override
	public Main getMain() {
		return this;
	}

	public MainServiceProvider getMainServiceProvider() {
		return this;
	}

	/**
	 * Returns false only when the current time is past 23:59:59 of `ProductExpirationDate`. An
	 * empty expiration date or a `ParseException` lets the program run. On every run that returns
	 * true, today's date is stored as `LastProgramStartDate`, and the next start uses it to decide
	 * whether to show a reminder again. During this call the main window has not been built, so
	 * `getMainWindow()` yields null and the dialogs have no owner.
	 */
	private boolean allowedToRun() {
		SimpleDateFormat date_time_format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat date_format = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date current_date_time = new Date();

		String expiration_date = m_product_info.getValue(
				"ProductExpirationDate");

		if (!expiration_date.isEmpty()) {
			// The product is usable through the whole expiration day. For example, "2020-05-31"
			// becomes the cut-off "2020-05-31T23:59:59" in local time.
			String expiration_date_time = expiration_date + "T23:59:59";

			try {
				// Formatting then reparsing with the date-only pattern truncates now to local
				// midnight of today. `last_start_days_ago` is later measured between two
				// midnights.
				Date current_date = date_format.parse(
						date_format.format(current_date_time));
				Date expiration_date_time_date = date_time_format.parse(
						expiration_date_time);

				if (current_date_time.after(expiration_date_time_date)) {
					System.out
							.println(
									"Cannot start programm (activation expired on "
											+ m_product_info
													.getValue(
															"ProductExpirationDate")
											+ ")");

					String product_name = m_product_info
							.getValue("ProductName");

					String product_version = m_product_info
							.getValue("ProductVersion");

					String product_web_site = m_product_info
							.getValue("ProductWebSite");

					String product_support_email_address =
							m_product_info.getValue(
									"ProductSupportEmailAddress");

					JOptionPane
							.showMessageDialog(
									getMainWindow(), product_name + " - Version "
											+ product_version + "\n\n"
											+ "The activation period of this product is restricted\n"
											+ "and has expired since the end of "
											+ m_product_info.getValue(
													"ProductExpirationDate")
											+ " (mid-night).\n"
											+ "In order to obtain a newer version of this product,\n"
											+ "please visit the product web site at "
											+ product_web_site + "\n"
											+ "or contact the product support at "
											+ product_support_email_address
											+ "\n\n" + "Thank you!\n",
									"Error: Activation Period Expired",
									JOptionPane.ERROR_MESSAGE);

					return false;
				} else {
					// The remaining time is split into whole days, hours, minutes and seconds. For
					// example, 90061 s gives 1 day, 1 hour, 1 minute and 1 second.
					long diffInSeconds = (expiration_date_time_date.getTime()
							- current_date_time.getTime()) / 1000;

					if (diffInSeconds < 0) {
						diffInSeconds = 0;
					}

					long days = diffInSeconds / 86400;
					long hours = (diffInSeconds - 86400 * days) / 3600;
					long minutes = (diffInSeconds - 86400 * days - 3600
							* hours) / 60;
					long seconds = (diffInSeconds - 86400 * days - 3600
							* hours - 60 * minutes);

					StringBuilder remaining_time_string_buffer
							= new StringBuilder();

					// Each unit is printed once any larger unit is nonzero, so zeros in the middle
					// still appear. For example, 86405 s reads "1 day, 0 hours, 0 minutes and 5
					// seconds", while 300 s reads "5 minutes and 0 seconds".
					if (days > 0) {
						remaining_time_string_buffer.append("" + days);
						remaining_time_string_buffer.append(" day");
						if (days != 1) {
							remaining_time_string_buffer.append("s");
						}
						remaining_time_string_buffer.append(", ");
					}

					if (days > 0 || hours > 0) {
						remaining_time_string_buffer.append("" + hours);
						remaining_time_string_buffer.append(" hour");
						if (hours != 1) {
							remaining_time_string_buffer.append("s");
						}
						remaining_time_string_buffer.append(", ");
					}

					if (days > 0 || hours > 0 || minutes > 0) {
						remaining_time_string_buffer.append("" + minutes);
						remaining_time_string_buffer.append(" minute");
						if (minutes != 1) {
							remaining_time_string_buffer.append("s");
						}
						remaining_time_string_buffer.append(" and ");
					}

					if (days > 0 || hours > 0 || minutes > 0 || seconds > 0) {
						remaining_time_string_buffer.append("" + seconds);
						remaining_time_string_buffer.append(" second");
						if (seconds != 1) {
							remaining_time_string_buffer.append("s");
						}
					}

					int one = 1;
					int seven = 7;
					int four = 4;
					int three = 3;

					// All four values must parse as integers, because `Integer.parseInt` throws
					// `NumberFormatException`, which the `ParseException` handler below does not
					// catch. `ProductExpirationNoticePeriod` must also be nonzero, since it is
					// used as a divisor in the notice check.
					int expiration_notice_period_multiplicator = Integer
							.parseInt(
									m_product_info.getValue(
											"ProductExpirationNoticePeriodMultiplicator"));

					int expiration_notice_period = Integer
							.parseInt(m_product_info.getValue(
									"ProductExpirationNoticePeriod"));

					int expiration_pre_warning_period = Integer
							.parseInt(m_product_info.getValue(
									"ProductExpirationPreWarningPeriod"));

					int expiration_warning_period = Integer
							.parseInt(m_product_info.getValue(
									"ProductExpirationWarningPeriod"));

					// The thresholds are cumulative day counts before expiry. With warning 7,
					// pre-warning 7, multiplicator 4 and notice 7, warnings start below 14 days
					// and notices below 14 + 4*7 = 42 days.
					int expiration_warning_period_beg = expiration_warning_period
							+ expiration_pre_warning_period;

					int expiration_notice_period_beg =
							expiration_warning_period_beg
									+ expiration_notice_period_multiplicator
											* expiration_notice_period;

					// At or beyond every threshold, no dialog is shown.
					if (days >= expiration_warning_period
							&& days >= expiration_warning_period_beg
							&& days >= expiration_notice_period_beg) {
						// Nothing to do here...
					} else {
						String product_name = m_product_info
								.getValue("ProductName");

						String product_version = m_product_info
								.getValue("ProductVersion");

						String product_web_site = m_product_info
								.getValue("ProductWebSite");

						String product_support_email_address =
								m_product_info.getValue(
										"ProductSupportEmailAddress");

						String last_start_date_string =
								m_program_settings.getProperty(
										"LastProgramStartDate");

						// A missing or unparsable last start date counts as the epoch. The gap is
						// then huge, so a reminder is shown on first use inside a band.
						Date last_start_date = new Date(0);

						if (last_start_date_string != null
								&& !last_start_date_string.isEmpty()) {
							try {
								last_start_date = date_format.parse(
										last_start_date_string);
							} catch (ParseException e) {
								// Nothing to do here...
							}
						}

						// This is the number of whole days since the last start, clamped below at
						// zero. `last_start_days_ago + days` is therefore roughly the number of
						// days that were left at the previous start.
						long last_start_days_ago = (current_date.getTime()
								- last_start_date.getTime()) / 86400000;

						if (last_start_days_ago < 0) {
							last_start_days_ago = 0;
						}

						boolean warning_active = false;
						boolean notice_active = false;

						// In the final day a warning is shown on every start. In the other bands a
						// reminder is shown only when the previous start fell before the current
						// band began. For example, with thresholds 7/14: days=10 and a last start
						// 5 days ago gives 15 ≥ 14, so a warning. The next day, 9+1 = 10 < 14, so
						// nothing.
						if (days < 1) {
							warning_active = true;
						} else {
							if (days < expiration_warning_period) {
								if ((last_start_days_ago + days) >= expiration_warning_period) {
									warning_active = true;
								}
							} else if (days < expiration_warning_period_beg) {
								if ((last_start_days_ago + days) >= expiration_warning_period_beg) {
									warning_active = true;
								}
							} else if (days < expiration_notice_period_beg) {
								// Within the notice band, a notice is shown when a period boundary
								// was crossed since the last start. With beginning 14 and period
								// 7: days=30 and a last start 10 days ago gives (40-14)/7=3
								// against (30-14)/7=2, so a notice. With a last start 3 days ago,
								// both give 2, so none.
								if (((last_start_days_ago + days)
										- expiration_warning_period_beg)
										/ expiration_notice_period != ((days
												- expiration_warning_period_beg)
												/ expiration_notice_period)) {
									notice_active = true;
								}
							}
						}

						if (warning_active || notice_active) {
							JOptionPane
									.showMessageDialog(
											this.getMainWindow(),
											product_name
													+ " - Version " + product_version + "\n\n"
													+ "The activation period of this product is restricted\n"
													+ "and will expire at the end of " + m_product_info
															.getValue("ProductExpirationDate")
													+ " (mid-night).\n"
													+ "In order to obtain a newer version of this product,\n"
													+ "please visit the product web site at "
													+ product_web_site + "\n"
													+ "or contact the product support at "
													+ product_support_email_address + "\n\n"
													+ "Remaining time until program activation expires:\n"
													+ remaining_time_string_buffer.toString(),
											(warning_active ? "Warning" : "Notice") + ": Activation Period Expires",
											warning_active ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			} catch (ParseException e) {
				System.out.println("ERROR: Main::allowedToRun() / "
						+ e.getMessage());
			}
		}

		// This is reached after any handled parse error and after every non-refusing path. It is
		// saved to disk only by `exit()`.
		m_program_settings
				.setProperty("LastProgramStartDate",
						date_format.format(current_date_time));

		return true;
	}

	/**
	 * A file the file manager already tracks is loaded through its descriptor without any
	 * existence check. Otherwise the path must name an existing regular file before the command
	 * dispatcher loads it. Failures are only logged. Nothing happens if no "WORKSPACE" viewport is
	 * registered.
	 */
	private void loadInitialWorkspace(File file) {
		ViewportController viewport_controller =
				getViewportController("WORKSPACE");

		if (viewport_controller == null) {
			return;
		}

		FileDescriptor file_desc = m_file_manager
				.getFileDescriptorByPath(file.getPath());

		if (file_desc != null) {
			viewport_controller.load(file_desc);

			return;
		}

		if (!file.exists()) {
			m_log_relay.loglnFramework("ERROR: File " + file.getPath()
					+ " doesn't exist");
			return;
		}
		if (!file.isFile()) {
			m_log_relay.loglnFramework("ERROR: " + file.getPath()
					+ " is not a file");
			return;
		}

		m_command_dispatcher
				.loadWorkspace(viewport_controller,
						file);
	}

	/**
	 * The panel is registered in the lookup map and also added to the window. It must be added
	 * after `m_main_window` is built.
	 */
	private void addViewportPanel(ViewportPanel viewport_panel) {
		m_viewport_panel_map.put(viewport_panel.getViewportID(),
				viewport_panel);

		m_main_window.addViewportPanel(viewport_panel);
	}

	public ViewportPanel getViewportPanel(String viewport_id) {
		return m_viewport_panel_map.get(viewport_id);
	}

	/**
	 * Returns null for an unknown viewport ID.
	 */
	@Override
	public ViewportController getViewportController(String viewport_id) {
		ViewportPanel viewport_panel = m_viewport_panel_map.get(viewport_id);

		if (viewport_panel != null) {
			return viewport_panel.getViewportController();
		}

		return null;
	}

	public void addRepresentationManager(RepresentationManager rep_man) {
		m_representation_manager_map.put(rep_man.getDomainID(), rep_man);
	}

	@Override
	public RepresentationManager getRepresentationManager(String domain_id) {
		return m_representation_manager_map.get(domain_id);
	}

	/**
	 * A missing ini file leaves an empty settings object, so every lookup yields null and callers
	 * fall back to their defaults. On an `IOException` the error is printed, and any entries read
	 * before the failure stay.
	 */
	private void loadProgramSettings() {
		m_program_settings = new Properties();

		String ini_filename = m_main_path_map.getPath("user.yas.ini"); //$NON-NLS-1$

		File ini_file = new File(ini_filename);

		if (!ini_file.exists()) {
			return;
		}

		try {
			Reader reader = new BufferedReader(new FileReader(ini_filename));

			m_program_settings.load(reader);

			reader.close();
		} catch (IOException e) {
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("Cannot load file "); //$NON-NLS-1$

			stringBuilder.append(ini_filename);

			stringBuilder.append(" ("); //$NON-NLS-1$

			stringBuilder.append(e.getMessage());

			stringBuilder.append(")"); //$NON-NLS-1$

			System.out.println("ERROR: " + stringBuilder.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Any `IOException`, for instance when the application directory does not exist, leaves the
	 * ini file unwritten with no message. Only the settings held in memory at exit are stored.
	 */
	private void saveProgramSettings() {
		if (m_program_settings == null) {
			return;
		}

		String ini_filename = m_main_path_map.getPath("user.yas.ini"); //$NON-NLS-1$

		try {
			Writer writer = new BufferedWriter(new FileWriter(ini_filename));

			m_program_settings.store(writer, "YAS program settings");

			writer.close();
		} catch (IOException e) {
			// Nothing to do here...
		}
	}

	@Override
	public Properties getProgramSettings() {
		return m_program_settings;
	}

	/**
	 * Only the exact strings "true" or "false" change the flag; any other value, or none, keeps
	 * the default false.
	 */
	private void processCentralSettings() {
		String value = m_program_settings
				.getProperty("EnableExperimentalFeatures");
		if (value != null) {
			if (value.equals("false") || value.equals("true")) {
				m_experimental_features_enabled = value.equals("true");
			}
		}
	}

	@Override
	public boolean experimentalFeaturesEnabled() {
		return m_experimental_features_enabled;
	}

	/**
	 * The file name is relative, so it resolves against the working directory. A failed read is
	 * logged, but both writes still run, with format codes 1 and 2 for the XML and text files.
	 */
	@SuppressWarnings("unused")
	private void initInformationModelFeatureRegistry() {
		final String relative_feature_set_file_name =
				"InformationModelFeatureSet.xml";

		String feature_set_file_name = relative_feature_set_file_name;
		InformationModelFeatureRegistry.getRegistry();

		boolean success = InformationModelFeatureRegistry.getRegistry()
				.read(feature_set_file_name);

		if (!success) {
			m_log_relay.loglnFramework("ERROR: Cannot read file "
					+ feature_set_file_name);
		}

		try {
			InformationModelFeatureRegistry.getRegistry()
					.write(feature_set_file_name, (byte) 1);
		} catch (IOException e) {
			m_log_relay.loglnFramework("ERROR: Cannot write file "
					+ feature_set_file_name);
		}

		feature_set_file_name = "InformationModelFeatureSet.txt";
		try {
			InformationModelFeatureRegistry.getRegistry()
					.write(feature_set_file_name, (byte) 2);
		} catch (IOException e) {
			m_log_relay.loglnFramework("ERROR: Cannot write file "
					+ feature_set_file_name);
		}
	}

	/**
	 * A constructor that throws leaves its component null, and the format is still registered with
	 * that null entry.
	 */
	private void initModelFormats() {
		ModelFormatIndicator m_format_indicator = null;
		ModelFormatReader m_format_reader = null;
		ModelFormatWriter m_format_writer = null;
		Set<String> filename_extension_set;

		YasTextModelIndicator yas_text_model_indicator = null;
		YasTextModelReader yas_text_model_reader = null;
		YasTextModelWriter yas_text_model_writer = null;

		try {
			yas_text_model_indicator = new YasTextModelIndicator();
		} catch (Exception e) {
			yas_text_model_indicator = null;
		}
		try {
			yas_text_model_reader = new YasTextModelReader();
		} catch (Exception e) {
			yas_text_model_reader = null;
		}
		try {
			yas_text_model_writer = new YasTextModelWriter();
		} catch (Exception e) {
			yas_text_model_writer = null;
		}

		filename_extension_set = new HashSet<String>();

		filename_extension_set.clear();
		filename_extension_set.add("mod");

		m_model_format_registry.addFormat(
				"YAS",
				"OBJECT_DATA_MODEL_FILE_YAS",
				"Object data model file / YAS",
				"OBJECT_DATA_MODEL_FILE",
				filename_extension_set,
				yas_text_model_indicator,
				yas_text_model_reader,
				yas_text_model_writer);
	}

	private void initObjectFormats() {
		PersistencyFormatReader m_format_reader = null;
		ObjectFormatWriter m_format_writer = null;
		Set<String> filename_extension_set;

		JsonObjectIndicator json_object_indicator = new JsonObjectIndicator();
		// The reader is typed as `PersistencyFormatReader` so that `init(this)` can give it access
		// to this service provider before registration.
		PersistencyFormatReader json_object_reader = new JsonObjectReader();

		json_object_reader.init(this);

		JsonObjectWriter json_object_writer = new JsonObjectWriter();

		filename_extension_set = new HashSet<String>();

		filename_extension_set.clear();
		filename_extension_set.add("json");

		m_object_format_registry.addFormat(
				"JSON",
				"OBJECT_DATA_FILE_YAS/JSON",
				"Object data file / YAS/JSON",
				"OBJECT_DATA_FILE",
				filename_extension_set,
				json_object_indicator,
				json_object_reader,
				json_object_writer);

		XmlObjectIndicator xml_object_indicator = new XmlObjectIndicator();
		PersistencyFormatReader xml_object_reader = new XmlObjectReader();

		xml_object_reader.init(this);

		XmlObjectWriter xml_object_writer = new XmlObjectWriter();

		// The same set object is cleared and refilled here, so the JSON registration and this one
		// receive the same instance.
		filename_extension_set.clear();
		filename_extension_set.add("xml");

		m_object_format_registry.addFormat(
				"XML",
				"OBJECT_DATA_FILE_YAS/XML",
				"Object data file / YAS/XML",
				"OBJECT_DATA_FILE",
				filename_extension_set,
				xml_object_indicator,
				xml_object_reader,
				xml_object_writer);
	}

	/**
	 * The loader is looked up by name at runtime. When the class is not on the classpath, startup
	 * continues without it after printing the exception.
	 */
	private void initObjectDataHttpLoaders() {
		try {
			Class cls = Class.forName(
					"de.prineza.yas.db.osp.persistency.crunchbase.CrunchBaseHttpLoader");
			addPluggableModule(cls);
		} catch (ClassNotFoundException e) {
			System.out.println(
					"ClassNotFoundException: " + e.getMessage());
		}
	}

	@Override
	public Vector<ObjectDataHttpLoader> getObjectDataHttpLoaders() {
		return m_object_data_http_loaders;
	}

	@Override
	public void addPluggableModule(Class cls) {
		Class persistency_format_module_cls;
		Class object_data_http_loader_cls;

		try {
			// Both interface classes are looked up by name. A `ClassNotFoundException` here aborts
			// the whole registration after printing it.
			persistency_format_module_cls = Class.forName(
					"de.prineza.yas.module.PersistencyFormatModule");
			object_data_http_loader_cls = Class.forName(
					"de.prineza.yas.module.ObjectDataHttpLoader");

			if (persistency_format_module_cls.isAssignableFrom(cls)) {
				PersistencyFormatModule module;

				try {
					module = (PersistencyFormatModule) cls.newInstance();

					module.init(this);
				} catch (InstantiationException e) {
					return;
				} catch (IllegalAccessException e) {
					return;
				}

				if (module instanceof ModelFormatIndicator
						|| module instanceof ModelFormatReader
						|| module instanceof ModelFormatWriter) {
					System.out.println(cls.getName()
							+ " is a model persistency format module");
					m_model_format_registry
							.addPersistencyFormatModul(module);
				}

				if (module instanceof ObjectFormatIndicator
						|| module instanceof ObjectFormatReader
						|| module instanceof ObjectFormatWriter) {
					System.out.println(cls.getName()
							+ " is an object persistency format module");
					m_object_format_registry
							.addPersistencyFormatModul(module);
				}
			} else if (
					object_data_http_loader_cls.isAssignableFrom(cls)) {
				ObjectDataHttpLoader loader;

				try {
					loader = (ObjectDataHttpLoader) cls.newInstance();

					loader.init(this);
				} catch (InstantiationException e) {
					return;
				} catch (IllegalAccessException e) {
					return;
				}

				m_object_data_http_loaders.add(loader);
			}
		} catch (ClassNotFoundException e) {
			System.out.println(
					"ClassNotFoundException: " + e.getMessage());
			return;
		}
	}

	@Override
	public LogRelay getLogRelay() {
		return m_log_relay;
	}

	public Timer getTimer() {
		return m_timer;
	}

	public UserActionManager getUserActionManager() {
		return m_user_action_manager;
	}

	@Override
	public JFrame getMainWindow() {
		return m_main_window;
	}

	@Override
	public void setDefaultCursor() {
		// Passing null resets the frame to its parent's cursor, which is the normal arrow for a
		// top-level window.
		m_main_window.setCursor(null);
	}

	@Override
	public void setWaitCursor() {
		m_main_window.setCursor(Cursor
				.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	@Override
	public ResourceLoader getResourceLoader() {
		return m_resource_loader;
	}

	@Override
	public FileManagerImpl getFileManager() {
		return m_file_manager;
	}

	@Override
	public ProductInformation getProductInformation() {
		return m_product_info;
	}

	@Override
	public Set<ViewportController> getViewportControllers() {
		return m_main_window.getMultiViewportPanel().getViewportControllers();
	}

	public Set<ViewportPanel> getViewportPanels() {
		return new HashSet<ViewportPanel>(m_viewport_panel_map.values());
	}

	@Override
	public CommandDispatcherImpl getCommandDispatcher() {
		return m_command_dispatcher;
	}

	/**
	 * Any exception that `processUnhandledThrowable` declines, whether because catching is
	 * disabled or because no frame, dialog or window owner was found, is rethrown to the caller's
	 * thread.
	 */
	@Override
	public void processUnhandledException(RuntimeException e,
			EventObject event) {
		// A source that is no JComponent, e.g. a dialog's window event, is placed on the main
		// window.
		JComponent component = event.getSource() instanceof JComponent
				? (JComponent) event.getSource() : null;
		JRootPane root_pane = null;

		Object root_component = null;

		if (component == null) {
			root_component = m_main_window;
		} else {
			root_pane = component.getRootPane();

			if (root_pane == null) {
				root_component = m_main_window;
			} else {
				// The root pane's parent is the top-level container, and its type decides which
				// `ExceptionReportDialog` constructor is used.
				root_component = root_pane.getParent();
			}
		}

		if (!processUnhandledThrowable(e, event, root_component)) {
			throw e;
		}
	}

	private boolean processUnhandledThrowable(Throwable thrwbl,
			EventObject event, Object root_component) {
		m_exception_counter++;

		boolean catch_exceptions = true;

		String value;

		// An absent or invalid setting is replaced by the default "true" and written back into the
		// settings, so it appears in the ini file after the next exit. The report flag below
		// follows the same rule.
		value = m_program_settings
				.getProperty("CatchUnhandledExceptions");

		if (value != null
				&& (value.equals("false") || value.equals("true"))) {
			catch_exceptions = value.equals("true");
		} else {
			value = catch_exceptions ? "true" : "false";

			m_program_settings.setProperty(
					"CatchUnhandledExceptions",
					value);
		}

		if (!catch_exceptions) {
			return false;
		}

		boolean report_exceptions = true;

		value = m_program_settings
				.getProperty("ReportUnhandledExceptions");

		if (value != null
				&& (value.equals("false") || value.equals("true"))) {
			report_exceptions = value.equals("true");
		} else {
			value = report_exceptions ? "true" : "false";

			m_program_settings.setProperty(
					"ReportUnhandledExceptions",
					value);
		}

		if (report_exceptions) {
			ExceptionReportDialog exception_report_dialog;

			if (root_component instanceof JFrame) {
				exception_report_dialog = new ExceptionReportDialog(this,
						thrwbl, event,
						(JFrame) root_component);
			} else if (root_component instanceof JDialog) {
				exception_report_dialog = new ExceptionReportDialog(this,
						thrwbl, event,
						(JDialog) root_component);
			} else if (root_component instanceof JWindow) {
				exception_report_dialog = new ExceptionReportDialog(this,
						thrwbl, event,
						(JWindow) root_component);
			} else {
				return false;
			}

			// The dialog is disposed right after `setVisible(true)` returns.
			exception_report_dialog.setVisible(true);
			exception_report_dialog.dispose();
		}

		return true;
	}

	int getExceptionCounter() {
		return m_exception_counter;
	}

	/**
	 * Measures the time since the previous call, or since startup for the first call, and resets
	 * the reference point. For example, 2345 ms gives "2.345".
	 */
	@Override
	public String getElapsedTime() {
		long elapsed_time_ms;
		long old_time_millis = m_time_millis;

		m_time_millis = System.currentTimeMillis();

		elapsed_time_ms = m_time_millis - old_time_millis;

		long millis_diff = elapsed_time_ms % 1000;
		long seconds_diff = (elapsed_time_ms - millis_diff) / 1000;

		return "" + seconds_diff + "." + millis_diff;
	}

	@Override
	public MainPathMap getPathMap() {
		return m_main_path_map;
	}

	/**
	 * Saves the settings before disposing the window and calling `System.exit(0)`, so this is the
	 * only place settings reach disk. It also works when the window was never built.
	 */
	public void exit() {
		m_timer.cancel();

		saveProgramSettings();

		if (m_main_window != null) {
			m_main_window.setVisible(false);
			m_main_window.dispose();
		}

		System.exit(0);
	}

	/**
	 * The look and feel comes from the `LookAndFeelClassName` setting, with the Windows look and
	 * feel as the default. If `setLookAndFeel` fails, the current look and feel stays, and its
	 * name is printed.
	 */
	private void initLookAndFeel() {
		UIManager.getLookAndFeel();

		String jpl_name = m_program_settings.getProperty(
				"LookAndFeelClassName"); //$NON-NLS-1$

		if (jpl_name == null) {
			jpl_name = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"; //$NON-NLS-1$
		}

		try {
			UIManager.setLookAndFeel(jpl_name);
		} catch (Exception e) {
			System.out.println(
					"Cannot load UI portable look & feel class: " //$NON-NLS-1$
							+ jpl_name + " (" //$NON-NLS-1$
							+ e.getMessage() + ")"); //$NON-NLS-1$

			System.out
					.println("Cannot switch user interface to '" //$NON-NLS-1$
							+ "Windows" //$NON-NLS-1$
							+ "' look & feel."); //$NON-NLS-1$
		}

		LookAndFeel look_and_feel = UIManager.getLookAndFeel();

		System.out.println("Using '" + look_and_feel.getName() //$NON-NLS-1$
				+ "' look & feel."); //$NON-NLS-1$
	}

	/**
	 * All startup work runs inside the constructor; the instance is not kept in any variable here.
	 */
	public static void main(String[] args) {
		printSystemInfo();

		new Main();
	}

	/**
	 * Of the values queried here, only the font family names are stored, in the static
	 * `s_font_family_names` array.
	 */
	private static void printSystemInfo() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();

		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment
				.getLocalGraphicsEnvironment();

		s_font_family_names = localGraphicsEnvironment
				.getAvailableFontFamilyNames();

		GraphicsDevice defaultScreenDevice = localGraphicsEnvironment
				.getDefaultScreenDevice();

		defaultScreenDevice.getDisplayMode();

		defaultScreenDevice.getDefaultConfiguration();
	}

	/**
	 * Maps fixed keys to user paths. The keys are "user.home", "user.yas", "user.yas.ini",
	 * "user.yas.cache" and "user.yas.plugins". The folder name follows the same Linux rule as the
	 * Main constructor but starts from the `user.home` property.
	 */
	private static class MainPathMap
			implements de.prineza.yas.main.api.MainPathMap {

		private Properties properties = new Properties();

		MainPathMap() {
			String user_home_path = System.getProperty("user.home");

			String user_yas_path;

			if (System.getProperty("os.name").equals("Linux")) {
				user_yas_path = new File(user_home_path, ".yas").getPath();
			} else {
				user_yas_path = new File(user_home_path, "YAS").getPath();
			}

			String user_yas_ini_path = new File(user_yas_path, "yas.ini").getPath();

			String user_yas_cache_path = new File(user_yas_path, "cache").getPath();

			String user_yas_plugins_path = new File(user_yas_path, "plugins").getPath();

			properties.setProperty("user.home", user_home_path);
			properties.setProperty("user.yas", user_yas_path);
			properties.setProperty("user.yas.ini", user_yas_ini_path);
			properties.setProperty("user.yas.cache", user_yas_cache_path);
			properties.setProperty("user.yas.plugins", user_yas_plugins_path);
		}

		/**
		 * Returns null for any key not set in the constructor.
		 */
		@Override
		public String getPath(String association_path) {
			return properties.getProperty(association_path);
		}
	}
}
