/*
 * Modal dialog that lets the user edit a ViewPreferences object in place and pass the result on to
 * an ObjectSpaceEditorComponent. The constructor builds five tabs of check boxes and radio
 * buttons. It loads them from the preferences and restores its window position and size from the
 * shared program settings. Each widget event is written straight into the caller's object;
 * updatePreferencesPanel then re-syncs every widget and its enabled state, an optional preview
 * notifies the editor, and updateButtonPanel enables buttons by comparing the object with four
 * reference snapshots. Apply, apply as defaults and cancel end a session by hiding the dialog, and
 * cancel also sets the object back to its opening state; moving or resizing the window writes the
 * new geometry into the settings.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

//============================================================================================

/**
 *
 * The class <tt>ViewPreferencesDialog</tt> implements a dialog window that allows to
 * adjust the preferences of a view.
 * 
 * </p>
 * 
 */
class ViewPreferencesDialog extends JDialog
                    implements ActionListener,
                               ComponentListener
{
//============================================================================================

  static final byte MIN_VIEW_PREFERENCES_SUBSET = 1;
  /**
   * Codes for the tab to show first, passed to the constructor as a byte. They run from 1 to 5,
   * the same range as the minimum and maximum constants around them. initDialog maps each code to
   * one panel and sends any other value to the instance selection tab.
   */
  static final byte VIEW_PREFERENCES_GENERAL = 1;
  static final byte VIEW_PREFERENCES_CLASS_SELECTION = 2;
  static final byte VIEW_PREFERENCES_INSTANCE_SELECTION = 3;
  static final byte VIEW_PREFERENCES_INSTANCE_HEADER = 4;
  static final byte VIEW_PREFERENCES_INSTANCE_ATTRIBUTES = 5;
  static final byte MAX_VIEW_PREFERENCES_SUBSET = 5;

//============================================================================================

  private MainServiceProvider m_main_services;
  /**
   * Shared program settings taken from the main services. They are read for the user defaults and
   * the stored window geometry, and written by componentMoved, componentResized and the
   * apply-as-defaults path.
   */
  private Properties m_program_settings;
  /**
   * Editor that is told through viewPreferencesChanged when a preview is taken, when the user
   * applies, and on cancel when a preview has already shown it something else.
   */
  private ObjectSpaceEditorComponent m_editor_component;

  /**
   * The initial value is only a placeholder; the constructor replaces it with the caller's code
   * before initDialog reads it to pick the first tab.
   */
  private byte m_selected_preferences_subset = VIEW_PREFERENCES_INSTANCE_SELECTION;
  /**
   * When true, every widget change, reset and undo is followed by preview. The editor then sees
   * each edit at once, and the preview snapshot keeps pace with the object, so updateButtonPanel
   * leaves the preview button disabled after those steps.
   */
  private boolean m_incremental_update;

  /**
   * The caller's own object, not a copy. Every edit is written into it as it happens, so by the
   * time apply runs it already holds the user's changes, and cancel has to set it back explicitly.
   */
  ViewPreferences m_view_preferences;
  /**
   * Snapshot of the state at opening. Undo and cancel set the edited object back to it, and
   * updateButtonPanel compares against it to enable undo and apply.
   */
  ViewPreferences m_view_preferences_unchanged_copy;
  /**
   * State last handed to the editor by preview; it starts from the opening state.
   * updateButtonPanel enables preview only while the object differs from it, and cancel compares
   * it with the opening state to decide whether the editor must be told of the revert.
   */
  ViewPreferences m_view_preferences_current_preview;
  /**
   * User defaults built from the program settings when the dialog is constructed. reset(false)
   * loads them, and the reset-to-defaults and apply-as-defaults buttons compare the object against
   * them.
   */
  ViewPreferences m_view_preferences_defaults;
  /**
   * Built-in defaults, loaded by reset(true) and used to enable the reset-to-system-defaults
   * button.
   */
  ViewPreferences m_view_preferences_system_defaults = ViewPreferences.getSystemDefaults();

//============================================================================================

  private JTabbedPane m_tabbed_pane;
  /**
   * One panel per tab. The init methods build them, and initDialog adds them to the tabbed pane in
   * the order of the subset codes so the switch there can select them.
   */
  private JPanel m_general_preferences_panel;
  private JPanel m_class_selection_preferences_panel;
  private JPanel m_instance_selection_preferences_panel;
  private JPanel m_instance_header_preferences_panel;
  private JPanel m_instance_view_preferences_panel;

  /**
   * Each widget from here down mirrors one field of ViewPreferences. processActionEvent finds the
   * field by comparing the event source with these references, and updatePreferencesPanel writes
   * the field values back into them.
   */
  private JCheckBox m_general_show_schema_item_displayed_names_checkbox;

  private JCheckBox m_class_selection_show_checkbox;

  private JCheckBox m_class_selection_show_namespaces_checkbox;
  private JCheckBox m_class_selection_namespaces_flat_sequence_checkbox;
  private JCheckBox m_class_selection_namespaces_qualified_names_checkbox;

  private JCheckBox m_class_selection_show_classes_checkbox;
  private JCheckBox m_class_selection_show_derived_classes_checkbox;
  private JCheckBox m_class_selection_classes_qualified_names_checkbox;

  private JCheckBox m_instance_selection_show_namespaces_checkbox;
  private JCheckBox m_instance_selection_namespaces_flat_sequence_checkbox;
  private JCheckBox m_instance_selection_namespaces_qualified_names_checkbox;

  private JCheckBox m_instance_selection_show_classes_checkbox;
  private JCheckBox m_instance_selection_show_derived_classes_checkbox;
  private JCheckBox m_instance_selection_classes_qualified_names_checkbox;

  private JCheckBox m_instance_selection_show_instance_displayed_names_checkbox;

  private JCheckBox m_instance_header_show_instance_name_checkbox;
  private JCheckBox m_instance_header_show_full_class_name_checkbox;
  private JCheckBox m_instance_header_show_technical_instance_name_checkbox;
  private JCheckBox m_instance_header_show_instance_uid_checkbox;
  private JCheckBox m_instance_header_show_instance_id_checkbox;
  private JCheckBox m_instance_header_show_instance_sort_key_checkbox;
  private JCheckBox m_instance_header_show_instance_footprint_checkbox;
  private JCheckBox m_instance_header_show_owner_name_checkbox;
  private JCheckBox m_instance_header_show_technical_owner_name_checkbox;
  private JCheckBox m_instance_header_show_owner_uid_checkbox;
  private JCheckBox m_instance_header_hide_empty_fields_checkbox;

  /**
   * Paired or tripled radio buttons share a ButtonGroup created in their panel builder, so
   * selecting one clears the others. Each group encodes a single field: a boolean for grouping and
   * ordering, and an int code for aggregation and null values.
   */
  private JRadioButton m_attribute_grouping_flat_radiobutton;
  private JRadioButton m_attribute_grouping_group_radiobutton;

  private JRadioButton m_attribute_ordering_alphabetical_radiobutton;
  private JRadioButton m_attribute_ordering_predefined_radiobutton;

  private JCheckBox m_show_expand_collapse_buttons_checkbox;
  private JCheckBox m_show_value_edit_buttons_checkbox;
  private JCheckBox m_show_sub_values_checkbox;
  private JCheckBox m_attribute_filtering_checkbox;

  private JRadioButton m_aggregation_nested_radiobutton;
  private JRadioButton m_aggregation_linked_radiobutton;

  private JRadioButton m_null_value_blank_radiobutton;
  private JRadioButton m_null_value_special_radiobutton;
  private JRadioButton m_null_value_hide_radiobutton;

  private JButton m_reset_to_defaults_button;
  private JButton m_reset_to_system_defaults_button;
  private JButton m_undo_changes_button;
  private JButton m_preview_button;
  private JButton m_apply_button;
  private JButton m_apply_as_defaults_button;
  private JButton m_cancel_button;

  /**
   * Gate that processActionEvent checks first. updatePreferencesPanel clears it while it writes
   * widget states, so no event raised during that refresh is copied back into the preferences and
   * no further refresh or preview is started from inside the refresh.
   */
  private boolean m_actions_enabled = true;

//============================================================================================
//============================================================================================
// Constructing view preferences dialog:

  ViewPreferencesDialog (MainServiceProvider a_main_services,
                         ObjectSpaceEditorComponent a_editor_component,
                         ViewPreferences a_view_preferences,
                         byte a_selected_preferences_subset,
                         boolean a_incremental_update)
  {
    // Modal dialog owned by the main window. When it is shown, the showing call blocks until the
    // dialog is hidden again, which apply, apply as defaults and cancel each do.
    super (a_main_services.getMain().getMainWindow(),
           "View preferences dialog", true);

    // Closing the window from its frame is handled as cancel. The caller's object is therefore set
    // back to its opening state rather than keeping edits that were never applied.
    addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent a_event)
                          {
                            ViewPreferencesDialog.this.cancel();
                          }
                      });

    m_main_services = a_main_services;
    m_program_settings = m_main_services.getProgramSettings();

    m_editor_component = a_editor_component;
    m_selected_preferences_subset = a_selected_preferences_subset;
    m_incremental_update = a_incremental_update;

    m_view_preferences = a_view_preferences;
    // Two separate clones of the opening state are taken. The first stays fixed for undo and
    // cancel, and the second is overwritten by each preview. Because both start from the same
    // state, the preview button at opening only lights up once the object has been changed.
    m_view_preferences_unchanged_copy = a_view_preferences.clone();
    m_view_preferences_current_preview = a_view_preferences.clone();
    // Defaults are read from the program settings, independent of the object being edited, so
    // reset to defaults can differ from undo.
    m_view_preferences_defaults = new ViewPreferences(m_program_settings);

    // The listener is registered before the geometry is applied below. The setLocation and setSize
    // calls can therefore raise moved and resized events, which write the same values back to the
    // settings.
    addComponentListener (this);

    // The widgets must exist before updatePreferencesPanel and updateButtonPanel read or set them,
    // so the dialog is built first.
    initDialog();

    updatePreferencesPanel();
    updateButtonPanel();

    // Fallback geometry, used when the settings lack a value or hold text that is not a number.
    int top = 10;
    int left = 10;
    int width = 650;
    int height = 550;

    // The four parses run in order, and any of them may throw. A missing key yields null, which
    // parseInt rejects, and the empty catch stops the sequence at that point. Values parsed before
    // the failure are kept and the rest stay at their fallbacks. Example: top and left stored,
    // width missing, gives the stored top and left with width 650 and height 550.
    try {
      top = Integer.parseInt (m_program_settings.getProperty("ViewPreferencesWindowTop"));
      left = Integer.parseInt (m_program_settings.getProperty("ViewPreferencesWindowLeft"));
      width = Integer.parseInt (m_program_settings.getProperty("ViewPreferencesWindowWidth"));
      height = Integer.parseInt (m_program_settings.getProperty("ViewPreferencesWindowHeight"));
    } catch (Exception e) {
    }

    // Platform placement is switched off so the stored position is used rather than one the window
    // system picks.
    setLocationByPlatform (false);
    setLocation (new Point (left, top));
    setSize (width, height);
  }

//============================================================================================

  private
  void initDialog ()
  {
    // BorderLayout puts the tabbed pane in the centre and the button panel at the bottom.
    setLayout (new BorderLayout());

    // The five panels are built before the tabbed pane exists, so each addTab below receives a
    // finished component.
    initGeneralPreferencesPanel();
    initClassSelectionPreferencesPanel();
    initInstanceSelectionPreferencesPanel();
    initInstanceHeaderPreferencesPanel();
    initInstanceViewPreferencesPanel();

    m_tabbed_pane = new JTabbedPane();
    add ("Center", m_tabbed_pane);
    // Tabs are added in the order of the subset codes 1 to 5. Adding one or reordering them means
    // updating the constants and the switch below together.
    m_tabbed_pane.addTab ("General", m_general_preferences_panel);
    m_tabbed_pane.addTab ("Class selection", m_class_selection_preferences_panel);
    m_tabbed_pane.addTab ("Instance selection", m_instance_selection_preferences_panel);
    m_tabbed_pane.addTab ("Instance header", m_instance_header_preferences_panel);
    m_tabbed_pane.addTab ("Instance view", m_instance_view_preferences_panel);

    // Picks the first tab from the caller's code. A value outside 1 to 5, for example 0 or 6,
    // falls to the default branch and opens the instance selection tab, the same tab code 3 gives.
    switch (m_selected_preferences_subset) {
      case VIEW_PREFERENCES_GENERAL:
        m_tabbed_pane.setSelectedComponent (m_general_preferences_panel); break;
      case VIEW_PREFERENCES_CLASS_SELECTION:
        m_tabbed_pane.setSelectedComponent (m_class_selection_preferences_panel); break;
      case VIEW_PREFERENCES_INSTANCE_SELECTION:
        m_tabbed_pane.setSelectedComponent (m_instance_selection_preferences_panel); break;
      case VIEW_PREFERENCES_INSTANCE_HEADER:
        m_tabbed_pane.setSelectedComponent (m_instance_header_preferences_panel); break;
      case VIEW_PREFERENCES_INSTANCE_ATTRIBUTES:
        m_tabbed_pane.setSelectedComponent (m_instance_view_preferences_panel); break;
      default:
        m_tabbed_pane.setSelectedComponent (m_instance_selection_preferences_panel); break;
    }

    // The button panel is added last, below the tabs, and its buttons stay visible whichever tab
    // is selected.
    add ("South", createButtonPanel());
  }

//============================================================================================

  private
  void initGeneralPreferencesPanel ()
  {
    m_general_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    m_general_preferences_panel.setLayout (layout);
    GridBagConstraints constraint = new GridBagConstraints();
    // GridBagConstraints.RELATIVE equals -1, so the first gridy++ below moves to row 0. Every
    // panel builder in this class uses the same pattern and counts rows upward from there, one
    // increment per added component.
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_general_show_schema_item_displayed_names_checkbox = new JCheckBox ("Show schema item displayed names");
    m_general_show_schema_item_displayed_names_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    // A single row with both weights at 1.0 and a NORTHWEST anchor takes all spare space but keeps
    // the check box pinned to the top-left corner instead of centring it.
    constraint.weightx = 1.0;
    constraint.weighty = 1.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_general_show_schema_item_displayed_names_checkbox, constraint);
    m_general_preferences_panel.add (m_general_show_schema_item_displayed_names_checkbox);
  }

//============================================================================================

  private
  void initClassSelectionPreferencesPanel ()
  {
    m_class_selection_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    m_class_selection_preferences_panel.setLayout (layout);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // Three titled group panels are stacked with one shared constraints object. Later rows reuse
    // the settings made here and only move down a row, and HORIZONTAL fill lets each group's
    // border span the full tab width.
    JPanel general_preferences_panel = createClassSelectionGeneralPreferencesPanel();
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (general_preferences_panel, constraint);
    m_class_selection_preferences_panel.add (general_preferences_panel);

    JPanel namespace_preferences_panel = createClassSelectionNamespacePreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (namespace_preferences_panel, constraint);
    m_class_selection_preferences_panel.add (namespace_preferences_panel);

    JPanel class_preferences_panel = createClassSelectionClassPreferencesPanel();
    constraint.gridy++;
    // Only the last group takes extra vertical space, so the groups above stay packed at the top
    // of the tab when the dialog is taller than needed.
    constraint.weighty = 1.0;
    layout.setConstraints (class_preferences_panel, constraint);
    m_class_selection_preferences_panel.add (class_preferences_panel);
  }

//============================================================================================

  private
  JPanel createClassSelectionGeneralPreferencesPanel ()
  {
    JPanel general_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    general_preferences_panel.setLayout (layout);
    general_preferences_panel.setBorder (new TitledBorder ("General preferences"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // This is the only class-selection box that updatePreferencesPanel leaves enabled; the boxes
    // in the namespace and class groups of this tab are shown but greyed out.
    m_class_selection_show_checkbox = new JCheckBox ("Show class selection panel");
    m_class_selection_show_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_class_selection_show_checkbox, constraint);
    general_preferences_panel.add (m_class_selection_show_checkbox);

    return (general_preferences_panel);
  }

//============================================================================================

  private
  JPanel createClassSelectionNamespacePreferencesPanel ()
  {
    JPanel namespace_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    namespace_preferences_panel.setLayout (layout);
    namespace_preferences_panel.setBorder (new TitledBorder ("Namespace preferences"));
    // The namespace group is hidden. Its check boxes are still built because
    // updatePreferencesPanel and processActionEvent refer to them, and a missing widget would fail
    // there with a null reference.
    namespace_preferences_panel.setVisible(false);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_class_selection_show_namespaces_checkbox = new JCheckBox ("Show namespaces");
    m_class_selection_show_namespaces_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_class_selection_show_namespaces_checkbox, constraint);
    namespace_preferences_panel.add (m_class_selection_show_namespaces_checkbox);

    m_class_selection_namespaces_flat_sequence_checkbox
     = new JCheckBox ("Arrange nested namespaces as a flat sequence");
    m_class_selection_namespaces_flat_sequence_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_class_selection_namespaces_flat_sequence_checkbox, constraint);
    namespace_preferences_panel.add (m_class_selection_namespaces_flat_sequence_checkbox);

    m_class_selection_namespaces_qualified_names_checkbox
     = new JCheckBox ("Display fully qualified namespace names");
    m_class_selection_namespaces_qualified_names_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_class_selection_namespaces_qualified_names_checkbox, constraint);
    namespace_preferences_panel.add (m_class_selection_namespaces_qualified_names_checkbox);

    return (namespace_preferences_panel);
  }

//============================================================================================

  private
  JPanel createClassSelectionClassPreferencesPanel ()
  {
    JPanel class_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    class_preferences_panel.setLayout (layout);
    class_preferences_panel.setBorder (new TitledBorder ("Class preferences"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_class_selection_show_classes_checkbox = new JCheckBox ("Show classes");
    m_class_selection_show_classes_checkbox.setEnabled (true);
    m_class_selection_show_classes_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (m_class_selection_show_classes_checkbox, constraint);
    class_preferences_panel.add (m_class_selection_show_classes_checkbox);

    m_class_selection_show_derived_classes_checkbox
     = new JCheckBox ("Show derived classes");
    m_class_selection_show_derived_classes_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_class_selection_show_derived_classes_checkbox, constraint);
    class_preferences_panel.add (m_class_selection_show_derived_classes_checkbox);

    m_class_selection_classes_qualified_names_checkbox
     = new JCheckBox ("Display fully qualified class names");
    m_class_selection_classes_qualified_names_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_class_selection_classes_qualified_names_checkbox, constraint);
    class_preferences_panel.add (m_class_selection_classes_qualified_names_checkbox);
    // Hidden after being added to the panel. GridBagLayout skips invisible components when it lays
    // out, so its row takes no space, yet the box still exists and is kept in step with its field.
    m_class_selection_classes_qualified_names_checkbox.setVisible(false);

    return (class_preferences_panel);
  }

//============================================================================================

  private
  void initInstanceSelectionPreferencesPanel ()
  {
    m_instance_selection_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    m_instance_selection_preferences_panel.setLayout (layout);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // Same three-row stacking as the class selection tab: namespace group, class group, then the
    // instance name group, which takes the spare height.
    JPanel namespace_preferences_panel = createInstanceSelectionNamespacePreferencesPanel();
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (namespace_preferences_panel, constraint);
    m_instance_selection_preferences_panel.add (namespace_preferences_panel);

    JPanel class_preferences_panel = createInstanceSelectionClassPreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (class_preferences_panel, constraint);
    m_instance_selection_preferences_panel.add (class_preferences_panel);

    JPanel instance_name_preferences_panel = createInstanceSelectionInstanceNamePreferencesPanel();
    constraint.gridy++;
    constraint.weighty = 1.0;
    layout.setConstraints (instance_name_preferences_panel, constraint);
    m_instance_selection_preferences_panel.add (instance_name_preferences_panel);
  }

//============================================================================================

  private
  JPanel createInstanceSelectionNamespacePreferencesPanel ()
  {
    JPanel namespace_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    namespace_preferences_panel.setLayout (layout);
    namespace_preferences_panel.setBorder (new TitledBorder ("Namespace preferences"));
    // Hidden like the namespace group on the class selection tab; its boxes are still synced and
    // listened to.
    namespace_preferences_panel.setVisible(false);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_instance_selection_show_namespaces_checkbox = new JCheckBox ("Show namespaces");
    m_instance_selection_show_namespaces_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_instance_selection_show_namespaces_checkbox, constraint);
    namespace_preferences_panel.add (m_instance_selection_show_namespaces_checkbox);

    m_instance_selection_namespaces_flat_sequence_checkbox
     = new JCheckBox ("Arrange nested namespaces as a flat sequence");
    m_instance_selection_namespaces_flat_sequence_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_selection_namespaces_flat_sequence_checkbox, constraint);
    namespace_preferences_panel.add (m_instance_selection_namespaces_flat_sequence_checkbox);

    m_instance_selection_namespaces_qualified_names_checkbox
     = new JCheckBox ("Display fully qualified namespace names");
    m_instance_selection_namespaces_qualified_names_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_selection_namespaces_qualified_names_checkbox, constraint);
    namespace_preferences_panel.add (m_instance_selection_namespaces_qualified_names_checkbox);

    return (namespace_preferences_panel);
  }

//============================================================================================

  private
  JPanel createInstanceSelectionClassPreferencesPanel ()
  {
    JPanel class_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    class_preferences_panel.setLayout (layout);
    class_preferences_panel.setBorder (new TitledBorder ("Class preferences"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_instance_selection_show_classes_checkbox = new JCheckBox ("Show classes");
    m_instance_selection_show_classes_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_instance_selection_show_classes_checkbox, constraint);
    class_preferences_panel.add (m_instance_selection_show_classes_checkbox);

    // On this tab the derived classes box and the qualified names box below it depend on show
    // classes: updatePreferencesPanel enables them only while that field is true.
    m_instance_selection_show_derived_classes_checkbox
     = new JCheckBox ("Show derived classes");
    m_instance_selection_show_derived_classes_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_selection_show_derived_classes_checkbox, constraint);
    class_preferences_panel.add (m_instance_selection_show_derived_classes_checkbox);

    m_instance_selection_classes_qualified_names_checkbox
     = new JCheckBox ("Display fully qualified class names");
    m_instance_selection_classes_qualified_names_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_selection_classes_qualified_names_checkbox, constraint);
    class_preferences_panel.add (m_instance_selection_classes_qualified_names_checkbox);
    // Hidden, so GridBagLayout leaves no gap for it, while its value is still loaded and kept.
    m_instance_selection_classes_qualified_names_checkbox.setVisible (false);

    return (class_preferences_panel);
  }

//============================================================================================

  private
  JPanel createInstanceSelectionInstanceNamePreferencesPanel ()
  {
    JPanel instance_name_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    instance_name_preferences_panel.setLayout (layout);
    instance_name_preferences_panel.setBorder (new TitledBorder ("Instance name preferences"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_instance_selection_show_instance_displayed_names_checkbox
     = new JCheckBox ("Show instance displayed names");
    m_instance_selection_show_instance_displayed_names_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_instance_selection_show_instance_displayed_names_checkbox, constraint);
    instance_name_preferences_panel.add (m_instance_selection_show_instance_displayed_names_checkbox);

    return (instance_name_preferences_panel);
  }

//============================================================================================

  private
  void initInstanceHeaderPreferencesPanel ()
  {
    // Header options are stacked one per row directly on the tab: eleven boxes when experimental
    // features are on, ten otherwise.
    m_instance_header_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    m_instance_header_preferences_panel.setLayout (layout);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_instance_header_show_instance_name_checkbox = new JCheckBox ("Show instance name");
    m_instance_header_show_instance_name_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_instance_header_show_instance_name_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_instance_name_checkbox);

    m_instance_header_show_full_class_name_checkbox = new JCheckBox ("Show class name");
    m_instance_header_show_full_class_name_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_full_class_name_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_full_class_name_checkbox);

    m_instance_header_show_technical_instance_name_checkbox
     = new JCheckBox ("Show technical instance name");
    m_instance_header_show_technical_instance_name_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_technical_instance_name_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_technical_instance_name_checkbox);

    m_instance_header_show_instance_uid_checkbox = new JCheckBox ("Show internal unique ID");
    m_instance_header_show_instance_uid_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_instance_uid_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_instance_uid_checkbox);

    m_instance_header_show_instance_id_checkbox = new JCheckBox ("Show class-internal ID");
    m_instance_header_show_instance_id_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_instance_id_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_instance_id_checkbox);

    m_instance_header_show_instance_sort_key_checkbox = new JCheckBox ("Show sort key");
    m_instance_header_show_instance_sort_key_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_instance_sort_key_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_instance_sort_key_checkbox);

    // The footprint box is always created, so updatePreferencesPanel can set it unconditionally.
    // It gets a listener and a row only when experimental features are enabled. Otherwise it is
    // never displayed and never raises events, and the row counter is not advanced, so no empty
    // row is left in the column.
    m_instance_header_show_instance_footprint_checkbox = new JCheckBox ("Show memory footprint");
    if (m_main_services.experimentalFeaturesEnabled()) {
    	m_instance_header_show_instance_footprint_checkbox.addActionListener (this);
    	constraint.gridy++;
    	layout.setConstraints (m_instance_header_show_instance_footprint_checkbox, constraint);
    	m_instance_header_preferences_panel.add (m_instance_header_show_instance_footprint_checkbox);
    }

    m_instance_header_show_owner_name_checkbox = new JCheckBox ("Show owner name");
    m_instance_header_show_owner_name_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_owner_name_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_owner_name_checkbox);

    m_instance_header_show_technical_owner_name_checkbox
     = new JCheckBox ("Show technical owner name");
    m_instance_header_show_technical_owner_name_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_technical_owner_name_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_technical_owner_name_checkbox);

    m_instance_header_show_owner_uid_checkbox = new JCheckBox ("Show internal unique owner ID");
    m_instance_header_show_owner_uid_checkbox.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_instance_header_show_owner_uid_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_show_owner_uid_checkbox);

    m_instance_header_hide_empty_fields_checkbox = new JCheckBox ("Hide empty header fields");
    m_instance_header_hide_empty_fields_checkbox.addActionListener (this);
    constraint.gridy++;
    // The last header row takes the spare height, which keeps the boxes above it packed at the
    // top.
    constraint.weighty = 1.0;
    layout.setConstraints (m_instance_header_hide_empty_fields_checkbox, constraint);
    m_instance_header_preferences_panel.add (m_instance_header_hide_empty_fields_checkbox);
  }

//============================================================================================

  private
  void initInstanceViewPreferencesPanel ()
  {
    // Seven titled groups stacked in rows 0 to 6, each filling the tab width. Their order here
    // sets their order on the tab.
    m_instance_view_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    m_instance_view_preferences_panel.setLayout (layout);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    JPanel attribute_control_button_preferences_panel = createAttributeControlButtonPreferencesPanel();
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (attribute_control_button_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (attribute_control_button_preferences_panel);

    JPanel attribute_filtering_preferences_panel = createAttributeFilteringPreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (attribute_filtering_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (attribute_filtering_preferences_panel);

    JPanel attribute_grouping_preferences_panel = createAttributeGroupingPreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (attribute_grouping_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (attribute_grouping_preferences_panel);

    JPanel attribute_order_preferences_panel = createAttributeOrderPreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (attribute_order_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (attribute_order_preferences_panel);

    JPanel sub_value_display_policy_preferences_panel = createSubValueDisplayPolicyPreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (sub_value_display_policy_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (sub_value_display_policy_preferences_panel);

    JPanel aggregation_display_policy_preferences_panel = createAggregationDisplayPolicyPreferencesPanel();
    constraint.gridy++;
    layout.setConstraints (aggregation_display_policy_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (aggregation_display_policy_preferences_panel);

    JPanel null_value_preferences_panel = createNullValuePreferencesPanel();
    constraint.gridy++;
    // Only the final group, null-value handling, takes spare height, which keeps the other six at
    // the top.
    constraint.weightx = 1.0;
    constraint.weighty = 1.0;
    layout.setConstraints (null_value_preferences_panel, constraint);
    m_instance_view_preferences_panel.add (null_value_preferences_panel);
  }

//============================================================================================

  private
  JPanel createAttributeFilteringPreferencesPanel ()
  {
    JPanel attribute_filtering_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    attribute_filtering_preferences_panel.setLayout (layout);
    attribute_filtering_preferences_panel.setBorder (new TitledBorder ("Attribute filtering"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_attribute_filtering_checkbox = new JCheckBox ("Show selected attributes only");
    m_attribute_filtering_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_attribute_filtering_checkbox, constraint);
    attribute_filtering_preferences_panel.add (m_attribute_filtering_checkbox);

    return (attribute_filtering_preferences_panel);
  }

//============================================================================================

  private
  JPanel createSubValueDisplayPolicyPreferencesPanel ()
  {
    JPanel sub_value_display_policy_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    sub_value_display_policy_preferences_panel.setLayout (layout);
    sub_value_display_policy_preferences_panel.setBorder (new TitledBorder ("Sub-value display policy"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_show_sub_values_checkbox = new JCheckBox ("Show all sub-values expanded on first display of an instance");
    m_show_sub_values_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_show_sub_values_checkbox, constraint);
    sub_value_display_policy_preferences_panel.add (m_show_sub_values_checkbox);

    return (sub_value_display_policy_preferences_panel);
  }

//============================================================================================

  private
  JPanel createAggregationDisplayPolicyPreferencesPanel ()
  {
    JPanel aggregation_display_policy_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    aggregation_display_policy_preferences_panel.setLayout (layout);
    aggregation_display_policy_preferences_panel.setBorder (new TitledBorder ("Aggregation & composition display policy"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // The group object is kept only by its buttons and not stored in a field. Its job is to ensure
    // that clicking one option clears the other.
    ButtonGroup nested_linked_button_group = new ButtonGroup();

    m_aggregation_nested_radiobutton
     = new JRadioButton ("Display values of part instances as nested structures");
    m_aggregation_nested_radiobutton.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_aggregation_nested_radiobutton, constraint);
    aggregation_display_policy_preferences_panel.add (m_aggregation_nested_radiobutton);

    nested_linked_button_group.add (m_aggregation_nested_radiobutton);

    m_aggregation_linked_radiobutton
     = new JRadioButton ("Display links to part instances");
    m_aggregation_linked_radiobutton.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_aggregation_linked_radiobutton, constraint);
    aggregation_display_policy_preferences_panel.add (m_aggregation_linked_radiobutton);

    nested_linked_button_group.add (m_aggregation_linked_radiobutton);

    return (aggregation_display_policy_preferences_panel);
  }

//============================================================================================

  private
  JPanel createAttributeControlButtonPreferencesPanel ()
  {
    JPanel control_button_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    control_button_preferences_panel.setLayout (layout);
    control_button_preferences_panel.setBorder (new TitledBorder ("Control buttons"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_show_expand_collapse_buttons_checkbox = new JCheckBox ("Show expand/collapse buttons for structured values");
    m_show_expand_collapse_buttons_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_show_expand_collapse_buttons_checkbox, constraint);
    control_button_preferences_panel.add (m_show_expand_collapse_buttons_checkbox);

    // Second control-button row. gridx is reset to 0 again so the box stays in the single column
    // under the first one.
    m_show_value_edit_buttons_checkbox = new JCheckBox ("Show value-collection edit buttons");
    m_show_value_edit_buttons_checkbox.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_show_value_edit_buttons_checkbox, constraint);
    control_button_preferences_panel.add (m_show_value_edit_buttons_checkbox);

    return (control_button_preferences_panel);
  }

//============================================================================================

  private
  JPanel createAttributeGroupingPreferencesPanel ()
  {
    JPanel attribute_grouping_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    attribute_grouping_preferences_panel.setLayout (layout);
    attribute_grouping_preferences_panel.setBorder (new TitledBorder ("Grouping of attributes"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // Flat and group are two faces of one boolean field, and the ButtonGroup keeps exactly one of
    // them selected once either has been set.
    ButtonGroup flat_group_button_group = new ButtonGroup();

    m_attribute_grouping_flat_radiobutton
     = new JRadioButton ("Arrange attributes in a flat sequence");
    m_attribute_grouping_flat_radiobutton.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_attribute_grouping_flat_radiobutton, constraint);
    attribute_grouping_preferences_panel.add (m_attribute_grouping_flat_radiobutton);

    flat_group_button_group.add (m_attribute_grouping_flat_radiobutton);

    m_attribute_grouping_group_radiobutton
     = new JRadioButton ("Group attributes by their defining classes");
    m_attribute_grouping_group_radiobutton.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_attribute_grouping_group_radiobutton, constraint);
    attribute_grouping_preferences_panel.add (m_attribute_grouping_group_radiobutton);

    flat_group_button_group.add (m_attribute_grouping_group_radiobutton);

    return (attribute_grouping_preferences_panel);
  }

//============================================================================================

  private
  JPanel createAttributeOrderPreferencesPanel ()
  {
    JPanel attribute_order_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    attribute_order_preferences_panel.setLayout (layout);
    attribute_order_preferences_panel.setBorder (new TitledBorder ("Ordering of attributes"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // Alphabetical and predefined order likewise share one boolean; selecting either clears the
    // other through this group.
    ButtonGroup order_attributes_button_group = new ButtonGroup();

    m_attribute_ordering_alphabetical_radiobutton
     = new JRadioButton ("Sort attributes lexicographically");
    m_attribute_ordering_alphabetical_radiobutton.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_attribute_ordering_alphabetical_radiobutton, constraint);
    attribute_order_preferences_panel.add (m_attribute_ordering_alphabetical_radiobutton);

    order_attributes_button_group.add (m_attribute_ordering_alphabetical_radiobutton);

    m_attribute_ordering_predefined_radiobutton
     = new JRadioButton ("Arrange attributes in predefined order");
    m_attribute_ordering_predefined_radiobutton.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_attribute_ordering_predefined_radiobutton, constraint);
    attribute_order_preferences_panel.add (m_attribute_ordering_predefined_radiobutton);

    order_attributes_button_group.add (m_attribute_ordering_predefined_radiobutton);

    return (attribute_order_preferences_panel);
  }

//============================================================================================

  private
  JPanel createNullValuePreferencesPanel ()
  {
    JPanel null_value_preferences_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    null_value_preferences_panel.setLayout (layout);
    null_value_preferences_panel.setBorder (new TitledBorder ("Representation of Null-values"));
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    // Three exclusive choices mapped to the codes 0, 1 and 2 of a single int field.
    ButtonGroup null_value_button_group = new ButtonGroup();

    m_null_value_blank_radiobutton
     = new JRadioButton ("Represent Null-values by blank fields");
    m_null_value_blank_radiobutton.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.NORTHWEST;
    constraint.fill = GridBagConstraints.NONE;
    layout.setConstraints (m_null_value_blank_radiobutton, constraint);
    null_value_preferences_panel.add (m_null_value_blank_radiobutton);

    null_value_button_group.add (m_null_value_blank_radiobutton);

    m_null_value_special_radiobutton
     = new JRadioButton ("Represent Null-values by 'NULL' labels");
    m_null_value_special_radiobutton.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_null_value_special_radiobutton, constraint);
    null_value_preferences_panel.add (m_null_value_special_radiobutton);

    null_value_button_group.add (m_null_value_special_radiobutton);

    m_null_value_hide_radiobutton
     = new JRadioButton ("Hide attributes/fields with Null-values");
    m_null_value_hide_radiobutton.addActionListener (this);
    constraint.gridy++;
    layout.setConstraints (m_null_value_hide_radiobutton, constraint);
    null_value_preferences_panel.add (m_null_value_hide_radiobutton);

    null_value_button_group.add (m_null_value_hide_radiobutton);

    return (null_value_preferences_panel);
  }

//============================================================================================

  private
  void updatePreferencesPanel ()
  {
    // Writes the widgets from the current object: each selection mirrors a field, and enabled
    // states encode which options depend on others. It runs once after construction and again
    // after every change, reset and undo, so the widgets never lag behind the object.
    m_actions_enabled = false;

    m_general_show_schema_item_displayed_names_checkbox
     .setSelected (m_view_preferences.m_general_show_schema_item_displayed_names);
    m_general_show_schema_item_displayed_names_checkbox.setEnabled (true);

    m_class_selection_show_checkbox
     .setSelected (m_view_preferences.m_class_selection_show);
    m_class_selection_show_checkbox.setEnabled (true);
    m_class_selection_show_namespaces_checkbox
     .setSelected (m_view_preferences.m_class_selection_show_namespaces);
    // All class-selection boxes except the show box are disabled whatever their values. They
    // display the stored state but the user cannot change it from here.
    m_class_selection_show_namespaces_checkbox.setEnabled (false);
    m_class_selection_namespaces_flat_sequence_checkbox
     .setSelected (m_view_preferences.m_class_selection_namespaces_flat_sequence);
    m_class_selection_namespaces_flat_sequence_checkbox.setEnabled (false);
    m_class_selection_namespaces_qualified_names_checkbox
     .setSelected (m_view_preferences.m_class_selection_namespaces_qualified_names);
    m_class_selection_namespaces_qualified_names_checkbox.setEnabled (false);
    m_class_selection_show_classes_checkbox
     .setSelected (m_view_preferences.m_class_selection_show_classes);
    m_class_selection_show_classes_checkbox.setEnabled (false);
    m_class_selection_show_derived_classes_checkbox
     .setSelected (m_view_preferences.m_class_selection_show_derived_classes);
    m_class_selection_show_derived_classes_checkbox.setEnabled (false);
    m_class_selection_classes_qualified_names_checkbox
     .setSelected (m_view_preferences.m_class_selection_classes_qualified_names);
    m_class_selection_classes_qualified_names_checkbox.setEnabled (false);

    m_instance_selection_show_namespaces_checkbox
     .setSelected (m_view_preferences.m_instance_selection_show_namespaces);
    m_instance_selection_show_namespaces_checkbox.setEnabled (true);
    m_instance_selection_namespaces_flat_sequence_checkbox
     .setSelected (m_view_preferences.m_instance_selection_namespaces_flat_sequence);
    // Namespace detail boxes follow the show-namespaces field. Example: clearing show namespaces
    // greys out flat sequence and qualified names, but their stored values are kept and reappear
    // when show namespaces is checked again.
    m_instance_selection_namespaces_flat_sequence_checkbox
     .setEnabled (m_view_preferences.m_instance_selection_show_namespaces);
    m_instance_selection_namespaces_qualified_names_checkbox
     .setSelected (m_view_preferences.m_instance_selection_namespaces_qualified_names);
    m_instance_selection_namespaces_qualified_names_checkbox
     .setEnabled (m_view_preferences.m_instance_selection_show_namespaces);
    m_instance_selection_show_classes_checkbox
     .setSelected (m_view_preferences.m_instance_selection_show_classes);
    m_instance_selection_show_classes_checkbox.setEnabled (true);
    m_instance_selection_show_derived_classes_checkbox
     .setSelected (m_view_preferences.m_instance_selection_show_derived_classes);
    // Same dependency for the class detail boxes, keyed on the show-classes field.
    m_instance_selection_show_derived_classes_checkbox
     .setEnabled (m_view_preferences.m_instance_selection_show_classes);
    m_instance_selection_classes_qualified_names_checkbox
     .setSelected (m_view_preferences.m_instance_selection_classes_qualified_names);
    m_instance_selection_classes_qualified_names_checkbox
     .setEnabled (m_view_preferences.m_instance_selection_show_classes);
    m_instance_selection_show_instance_displayed_names_checkbox
     .setSelected (m_view_preferences.m_instance_selection_show_instance_displayed_names);
    m_instance_selection_show_instance_displayed_names_checkbox.setEnabled (true);

    m_instance_header_show_instance_name_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_instance_name);
    m_instance_header_show_instance_name_checkbox.setEnabled (true);
    m_instance_header_show_full_class_name_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_full_class_name);
    m_instance_header_show_full_class_name_checkbox.setEnabled (true);
    m_instance_header_show_technical_instance_name_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_technical_instance_name);
    m_instance_header_show_technical_instance_name_checkbox.setEnabled (true);
    m_instance_header_show_instance_uid_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_instance_uid);
    m_instance_header_show_instance_uid_checkbox.setEnabled (true);
    m_instance_header_show_instance_id_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_instance_id);
    m_instance_header_show_instance_id_checkbox.setEnabled (true);
    m_instance_header_show_instance_sort_key_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_instance_sort_key);
    m_instance_header_show_instance_sort_key_checkbox.setEnabled (true);
    // The footprint box is set even when it has no place in the panel, so its value stays in step
    // with the object.
    m_instance_header_show_instance_footprint_checkbox
    .setSelected (m_view_preferences.m_instance_header_show_instance_footprint);
    m_instance_header_show_instance_footprint_checkbox.setEnabled (true);
    m_instance_header_show_owner_name_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_owner_name);
    m_instance_header_show_owner_name_checkbox.setEnabled (true);
    m_instance_header_show_technical_owner_name_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_technical_owner_name);
    m_instance_header_show_technical_owner_name_checkbox.setEnabled (true);
    m_instance_header_show_owner_uid_checkbox
     .setSelected (m_view_preferences.m_instance_header_show_owner_uid);
    m_instance_header_show_owner_uid_checkbox.setEnabled (true);
    m_instance_header_hide_empty_fields_checkbox
     .setSelected (m_view_preferences.m_instance_header_hide_empty_fields);
    m_instance_header_hide_empty_fields_checkbox.setEnabled (true);

    // The boolean is mapped to the exclusive pair: true selects the group button and false the
    // flat button, and the ButtonGroup clears the other one.
    if (m_view_preferences.m_attribute_grouping) {
      m_attribute_grouping_group_radiobutton.setSelected (true);
    } else {
      m_attribute_grouping_flat_radiobutton.setSelected (true);
    }
    m_attribute_grouping_group_radiobutton.setEnabled (true);
    m_attribute_grouping_flat_radiobutton.setEnabled (true);

    if (m_view_preferences.m_attribute_ordering_alphabetical) {
      m_attribute_ordering_alphabetical_radiobutton.setSelected (true);
    } else {
      m_attribute_ordering_predefined_radiobutton.setSelected (true);
    }
    m_attribute_ordering_alphabetical_radiobutton.setEnabled (true);
    m_attribute_ordering_predefined_radiobutton.setEnabled (true);

    m_attribute_filtering_checkbox.setSelected (m_view_preferences.m_attribute_filtering);
    m_attribute_filtering_checkbox.setEnabled (true);

    m_show_expand_collapse_buttons_checkbox
     .setSelected (m_view_preferences.m_show_expand_collapse_buttons);
    m_show_expand_collapse_buttons_checkbox.setEnabled (true);

    m_show_value_edit_buttons_checkbox
     .setSelected (m_view_preferences.m_show_value_edit_buttons);
    m_show_value_edit_buttons_checkbox.setEnabled (true);

    m_show_sub_values_checkbox.setSelected (m_view_preferences.m_show_sub_values);
    m_show_sub_values_checkbox.setEnabled (true);

    // 0 = nested part instances, 1 = links to part instances
    switch (m_view_preferences.m_aggregation_display_policy) {
      // Only 1 selects the linked button. 0 and any other value show the nested button, and the
      // field itself keeps its value until the user clicks one of them.
      case 1:
        m_aggregation_linked_radiobutton.setSelected (true); break;
      default:
        m_aggregation_nested_radiobutton.setSelected (true); break;
    }
    m_aggregation_nested_radiobutton.setEnabled (true);
    m_aggregation_linked_radiobutton.setEnabled (true);

    // 0 = blank fields, 1 = 'NULL' labels, 2 = hidden
    switch (m_view_preferences.m_null_value_representation) {
      // 0 and 2 have their own cases; any other value, for example 5, selects the 'NULL' label
      // button. The field keeps 5 until the user clicks a choice, so the display and the stored
      // code can differ until then.
      case 0:
        m_null_value_blank_radiobutton.setSelected (true); break;
      case 2:
        m_null_value_hide_radiobutton.setSelected (true); break;
      default:
        m_null_value_special_radiobutton.setSelected (true); break;
    }
    m_null_value_blank_radiobutton.setEnabled (true);
    m_null_value_special_radiobutton.setEnabled (true);
    m_null_value_hide_radiobutton.setEnabled (true);

    // Events are accepted again once every widget matches the object.
    m_actions_enabled = true;
  }

//============================================================================================

  private
  JPanel createButtonPanel ()
  {
    // Rows 0 to 2 hold the three reset and undo buttons at full width, and row 3 holds a sub-panel
    // with the four closing buttons. The SOUTH anchor and zero vertical weight keep the panel
    // compact at the bottom.
    JPanel button_panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    button_panel.setLayout (layout);
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = GridBagConstraints.RELATIVE;
    constraint.gridy = GridBagConstraints.RELATIVE;

    m_reset_to_defaults_button = new JButton ("Reset to defaults");
    // Action command strings are set on each button. processActionEvent dispatches on the event
    // source, so these strings are not consulted there.
    m_reset_to_defaults_button.setActionCommand ("RESET_TO_DEFAULTS");
    m_reset_to_defaults_button.addActionListener (this);
    constraint.gridx = 0;
    constraint.gridy++;
    constraint.gridwidth = 1;
    constraint.gridheight = 1;
    constraint.weightx = 1.0;
    constraint.weighty = 0.0;
    constraint.anchor = GridBagConstraints.SOUTH;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (m_reset_to_defaults_button, constraint);
    button_panel.add (m_reset_to_defaults_button);

    m_reset_to_system_defaults_button = new JButton ("Reset to system defaults");
    m_reset_to_system_defaults_button.setActionCommand ("RESET_TO_SYSTEM_DEFAULTS");
    m_reset_to_system_defaults_button.addActionListener (this);
    constraint.gridy++;
    constraint.anchor = GridBagConstraints.SOUTH;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (m_reset_to_system_defaults_button, constraint);
    button_panel.add (m_reset_to_system_defaults_button);

    m_undo_changes_button = new JButton ("Undo any changes");
    m_undo_changes_button.setActionCommand ("RESET_TO_UNCHANGED_STATE");
    m_undo_changes_button.addActionListener (this);
    constraint.gridy++;
    constraint.anchor = GridBagConstraints.SOUTH;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (m_undo_changes_button, constraint);
    button_panel.add (m_undo_changes_button);

    JPanel group_panel1 = new JPanel();
    // GridLayout with one row and four columns gives preview, apply, apply as defaults and cancel
    // equal widths across the row.
    group_panel1.setLayout (new GridLayout (1, 4));

    m_preview_button = new JButton ("Preview");
    m_preview_button.setActionCommand ("PREVIEW");
    m_preview_button.addActionListener (this);
    group_panel1.add (m_preview_button);

    m_apply_button = new JButton ("Apply");
    m_apply_button.setActionCommand ("APPLY");
    m_apply_button.addActionListener (this);
    group_panel1.add (m_apply_button);

    m_apply_as_defaults_button = new JButton ("Apply as defaults");
    m_apply_as_defaults_button.setActionCommand ("APPLY_AS_DEFAULTS");
    m_apply_as_defaults_button.addActionListener (this);
    group_panel1.add (m_apply_as_defaults_button);

    m_cancel_button = new JButton ("Cancel");
    m_cancel_button.setActionCommand ("CANCEL");
    m_cancel_button.addActionListener (this);
    group_panel1.add (m_cancel_button);

    constraint.gridy++;
    constraint.anchor = GridBagConstraints.SOUTH;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints (group_panel1, constraint);
    button_panel.add (group_panel1);

    return (button_panel);
  }

//============================================================================================

  private
  void updateButtonPanel ()
  {
    // Each button is enabled only when its action would change something, judged by
    // ViewPreferences.equals against a snapshot. Example: the opening state equals the stored
    // defaults and the user ticks one box. Reset to defaults, undo, apply and apply as defaults
    // become enabled, and without incremental update preview does too. Unticking it turns them off
    // again.
    boolean reset_to_defaults_enabled
     = !m_view_preferences.equals (m_view_preferences_defaults);

    boolean reset_to_system_defaults_enabled
     = !m_view_preferences.equals (m_view_preferences_system_defaults);

    boolean reset_to_unchanged_state_enabled
     = !m_view_preferences.equals (m_view_preferences_unchanged_copy);

    // Preview is offered only while the object differs from what the editor last saw; after
    // incremental previews it stays off.
    boolean preview_enabled
     = !m_view_preferences.equals (m_view_preferences_current_preview);

    // Apply needs a change since opening; with nothing changed the user is left with cancel or
    // apply as defaults.
    boolean apply_enabled
     = reset_to_unchanged_state_enabled;

    // Apply as defaults is also offered with no edits when the current state differs from the
    // stored defaults, so a view's existing setup can be saved as defaults in one step.
    boolean apply_as_defaults_enabled
     = apply_enabled || reset_to_defaults_enabled;

    // Cancel is always available, since it only restores the opening state and hides the dialog.
    boolean cancel_enabled = true;

    m_reset_to_defaults_button.setEnabled (reset_to_defaults_enabled);
    m_reset_to_system_defaults_button.setEnabled (reset_to_system_defaults_enabled);
    m_undo_changes_button.setEnabled (reset_to_unchanged_state_enabled);
    m_preview_button.setEnabled (preview_enabled);
    m_apply_button.setEnabled (apply_enabled);
    m_apply_as_defaults_button.setEnabled (apply_as_defaults_enabled);
    m_cancel_button.setEnabled (cancel_enabled);
  }

//============================================================================================
//============================================================================================

  public
  void actionPerformed (ActionEvent a_event)
  {
    // Runtime failures from any handler are passed to the main services together with the event,
    // instead of propagating out of the Swing event dispatch.
    try {
      processActionEvent (a_event);
    } catch (RuntimeException e) {
      m_main_services.processUnhandledException (e, a_event);
    }
  }

//============================================================================================
//============================================================================================

  private
  void processActionEvent (ActionEvent a_event)
  {
    // Events raised while updatePreferencesPanel is writing widget states are dropped here.
    if (!m_actions_enabled) return;

    Object source = a_event.getSource();

    // Buttons are matched by identity first. Every branch then calls updateButtonPanel, including
    // after apply and cancel have hidden the dialog, so the buttons are already consistent if it
    // is shown again.
    if (source == m_reset_to_defaults_button) {
      reset (false);
      updateButtonPanel();
    } else if (source == m_reset_to_system_defaults_button) {
      reset (true);
      updateButtonPanel();
    } else if (source == m_undo_changes_button) {
      undo();
      updateButtonPanel();
    } else if (source == m_preview_button) {
      preview();
      updateButtonPanel();
    } else if (source == m_apply_button) {
      apply (false);
      updateButtonPanel();
    } else if (source == m_apply_as_defaults_button) {
      apply (true);
      updateButtonPanel();
    } else if (source == m_cancel_button) {
      cancel();
      updateButtonPanel();
    } else {
      // Any other source is a preference widget. Its current state is copied into the matching
      // field of the caller's object, and a source that matches none of them changes no field.
      if (source == m_general_show_schema_item_displayed_names_checkbox) {
        m_view_preferences.m_general_show_schema_item_displayed_names
         = m_general_show_schema_item_displayed_names_checkbox.isSelected();
      } else if (source == m_class_selection_show_checkbox) {
        m_view_preferences.m_class_selection_show
         = m_class_selection_show_checkbox.isSelected();
      } else if (source == m_class_selection_show_namespaces_checkbox) {
        m_view_preferences.m_class_selection_show_namespaces
         = m_class_selection_show_namespaces_checkbox.isSelected();
      } else if (source == m_class_selection_namespaces_flat_sequence_checkbox) {
        m_view_preferences.m_class_selection_namespaces_flat_sequence
         = m_class_selection_namespaces_flat_sequence_checkbox.isSelected();
      } else if (source == m_class_selection_namespaces_qualified_names_checkbox) {
        m_view_preferences.m_class_selection_namespaces_qualified_names
         = m_class_selection_namespaces_qualified_names_checkbox.isSelected();
      } else if (source == m_class_selection_show_classes_checkbox) {
        m_view_preferences.m_class_selection_show_classes
         = m_class_selection_show_classes_checkbox.isSelected();
      } else if (source == m_class_selection_show_derived_classes_checkbox) {
        m_view_preferences.m_class_selection_show_derived_classes
         = m_class_selection_show_derived_classes_checkbox.isSelected();
      } else if (source == m_class_selection_classes_qualified_names_checkbox) {
        m_view_preferences.m_class_selection_classes_qualified_names
         = m_class_selection_classes_qualified_names_checkbox.isSelected();
      } else if (source == m_instance_selection_show_namespaces_checkbox) {
        m_view_preferences.m_instance_selection_show_namespaces
         = m_instance_selection_show_namespaces_checkbox.isSelected();
      } else if (source == m_instance_selection_namespaces_flat_sequence_checkbox) {
        m_view_preferences.m_instance_selection_namespaces_flat_sequence
         = m_instance_selection_namespaces_flat_sequence_checkbox.isSelected();
      } else if (source == m_instance_selection_namespaces_qualified_names_checkbox) {
        m_view_preferences.m_instance_selection_namespaces_qualified_names
         = m_instance_selection_namespaces_qualified_names_checkbox.isSelected();
      } else if (source == m_instance_selection_show_classes_checkbox) {
        m_view_preferences.m_instance_selection_show_classes
         = m_instance_selection_show_classes_checkbox.isSelected();
      } else if (source == m_instance_selection_show_derived_classes_checkbox) {
        m_view_preferences.m_instance_selection_show_derived_classes
         = m_instance_selection_show_derived_classes_checkbox.isSelected();
      } else if (source == m_instance_selection_classes_qualified_names_checkbox) {
        m_view_preferences.m_instance_selection_classes_qualified_names
         = m_instance_selection_classes_qualified_names_checkbox.isSelected();
      } else if (source == m_instance_selection_show_instance_displayed_names_checkbox) {
        m_view_preferences.m_instance_selection_show_instance_displayed_names
         = m_instance_selection_show_instance_displayed_names_checkbox.isSelected();
      } else if (source == m_instance_header_show_instance_name_checkbox) {
        m_view_preferences.m_instance_header_show_instance_name
         = m_instance_header_show_instance_name_checkbox.isSelected();
      } else if (source == m_instance_header_show_full_class_name_checkbox) {
        m_view_preferences.m_instance_header_show_full_class_name
         = m_instance_header_show_full_class_name_checkbox.isSelected();
      } else if (source == m_instance_header_show_technical_instance_name_checkbox) {
        m_view_preferences.m_instance_header_show_technical_instance_name
         = m_instance_header_show_technical_instance_name_checkbox.isSelected();
      } else if (source == m_instance_header_show_instance_uid_checkbox) {
        m_view_preferences.m_instance_header_show_instance_uid
         = m_instance_header_show_instance_uid_checkbox.isSelected();
      } else if (source == m_instance_header_show_instance_id_checkbox) {
        m_view_preferences.m_instance_header_show_instance_id
         = m_instance_header_show_instance_id_checkbox.isSelected();
      } else if (source == m_instance_header_show_instance_sort_key_checkbox) {
        m_view_preferences.m_instance_header_show_instance_sort_key
         = m_instance_header_show_instance_sort_key_checkbox.isSelected();
      } else if (source == m_instance_header_show_instance_footprint_checkbox) {
    	    m_view_preferences.m_instance_header_show_instance_footprint
    	     = m_instance_header_show_instance_footprint_checkbox.isSelected();
      } else if (source == m_instance_header_show_owner_name_checkbox) {
        m_view_preferences.m_instance_header_show_owner_name
         = m_instance_header_show_owner_name_checkbox.isSelected();
      } else if (source == m_instance_header_show_technical_owner_name_checkbox) {
        m_view_preferences.m_instance_header_show_technical_owner_name
         = m_instance_header_show_technical_owner_name_checkbox.isSelected();
      } else if (source == m_instance_header_show_owner_uid_checkbox) {
        m_view_preferences.m_instance_header_show_owner_uid
         = m_instance_header_show_owner_uid_checkbox.isSelected();
      } else if (source == m_instance_header_hide_empty_fields_checkbox) {
        m_view_preferences.m_instance_header_hide_empty_fields
         = m_instance_header_hide_empty_fields_checkbox.isSelected();
      } else if (source == m_attribute_grouping_flat_radiobutton) {
        // Flat and group share one boolean, so selecting flat stores false. Clicking an already
        // selected radio button fires again and stores the same value.
        m_view_preferences.m_attribute_grouping
         = !m_attribute_grouping_flat_radiobutton.isSelected();
      } else if (source == m_attribute_grouping_group_radiobutton) {
        m_view_preferences.m_attribute_grouping
         = m_attribute_grouping_group_radiobutton.isSelected();
      } else if (source == m_attribute_ordering_alphabetical_radiobutton) {
        m_view_preferences.m_attribute_ordering_alphabetical
         = m_attribute_ordering_alphabetical_radiobutton.isSelected();
      } else if (source == m_attribute_ordering_predefined_radiobutton) {
        // Selecting predefined order stores false in the alphabetical flag, the inverse of its own
        // selection.
        m_view_preferences.m_attribute_ordering_alphabetical
         = !m_attribute_ordering_predefined_radiobutton.isSelected();
      } else if (source == m_attribute_filtering_checkbox) {
        m_view_preferences.m_attribute_filtering
         = m_attribute_filtering_checkbox.isSelected();
      } else if (source == m_show_expand_collapse_buttons_checkbox) {
        m_view_preferences.m_show_expand_collapse_buttons
         = m_show_expand_collapse_buttons_checkbox.isSelected();
      } else if (source == m_show_value_edit_buttons_checkbox) {
        m_view_preferences.m_show_value_edit_buttons
         = m_show_value_edit_buttons_checkbox.isSelected();
      } else if (source == m_show_sub_values_checkbox) {
        m_view_preferences.m_show_sub_values
         = m_show_sub_values_checkbox.isSelected();
      } else if (source == m_aggregation_nested_radiobutton) {
        // Aggregation buttons store their code directly. The null-value buttons below check
        // isSelected first, so a store happens only for the button that is actually on.
        m_view_preferences.m_aggregation_display_policy = 0;
      } else if (source == m_aggregation_linked_radiobutton) {
        m_view_preferences.m_aggregation_display_policy = 1;
      } else if (source == m_null_value_blank_radiobutton) {
        if (m_null_value_blank_radiobutton.isSelected()) {
          m_view_preferences.m_null_value_representation = 0;
        }
      } else if (source == m_null_value_special_radiobutton) {
        if (m_null_value_special_radiobutton.isSelected()) {
          m_view_preferences.m_null_value_representation = 1;
        }
      } else if (source == m_null_value_hide_radiobutton) {
        if (m_null_value_hide_radiobutton.isSelected()) {
          m_view_preferences.m_null_value_representation = 2;
        }
      }

      // Re-sync before previewing so that dependent enabled states follow the new value; for
      // example, clearing show classes on the instance selection tab greys out the derived classes
      // box.
      updatePreferencesPanel();

      // With incremental update the editor is told at once; otherwise the change waits for preview
      // or apply.
      if (m_incremental_update) preview();

      // Buttons are updated last so that preview enablement sees the snapshot that an incremental
      // preview has just taken.
      updateButtonPanel();
    }
  }

//============================================================================================

  private
  void reset (boolean a_use_system_defaults)
  {
    // true loads the built-in defaults and false the user defaults read from the program settings
    // when the dialog was built.
    if (a_use_system_defaults) {
      m_view_preferences.setPreferences (m_view_preferences_system_defaults);
    } else {
      m_view_preferences.setPreferences (m_view_preferences_defaults);
    }

    // Widgets must be refreshed because setPreferences changes the object behind them without
    // raising widget events.
    updatePreferencesPanel();

    if (m_incremental_update) preview();
  }

//============================================================================================

  private
  void undo ()
  {
    // Setting the object from the opening snapshot reverses all edits of this session at once,
    // including any made through resets.
    m_view_preferences.setPreferences (m_view_preferences_unchanged_copy);

    updatePreferencesPanel();

    if (m_incremental_update) preview();
  }

//============================================================================================

  private
  void preview ()
  {
    // Records what the editor is about to be told, then notifies it. updateButtonPanel uses the
    // record to disable preview until the next change, and cancel uses it to decide whether a
    // revert must be announced.
    m_view_preferences_current_preview.setPreferences (m_view_preferences);
    m_editor_component.viewPreferencesChanged();
  }

//============================================================================================

  private
  void apply (boolean a_store_as_defaults)
  {
    // Only the defaults variant writes to the program settings, so those values become the
    // defaults read by the next dialog.
    if (a_store_as_defaults) {
      m_view_preferences.writeToProgramSetting (m_program_settings);
    }

    // The caller's object already holds the edits because they were written in place, so notifying
    // the editor is all that apply needs to pass them on.
    m_editor_component.viewPreferencesChanged();

    // Hiding the modal dialog returns control to the code that showed it.
    setVisible (false);
  }

//============================================================================================

  private
  void cancel ()
  {
    // The caller's object always gets the state on opening back. The editor is notified again
    // only if a preview has shown it something other than that state. Without such a preview, it
    // has not been told of any change, so no refresh is sent.
    m_view_preferences.setPreferences (m_view_preferences_unchanged_copy);
    // Example: with incremental update off, the user ticks a box and cancels without previewing.
    // The preview snapshot still holds the opening state, so no notification is sent. With one
    // preview taken first, the editor has seen the change and is told again after the revert.
    if (!m_view_preferences_current_preview.equals (m_view_preferences_unchanged_copy)) {
      m_editor_component.viewPreferencesChanged();
    }

    // Hiding ends the modal session and returns control to the caller.
    setVisible (false);
  }

//============================================================================================
//============================================================================================

  public
  void componentHidden (ComponentEvent a_event)
  {
  }

//============================================================================================

  public
  void componentMoved (ComponentEvent a_event)
  {
    try {
      // Stores the current location as decimal strings under the keys the constructor reads, so
      // the next dialog opens at the same place. The coordinates are cast to int for the property
      // values.
      Point pos = getLocation();
      int top = (int)pos.getY();
      int left = (int)pos.getX();

      m_program_settings.setProperty ("ViewPreferencesWindowTop", "" + top);
      m_program_settings.setProperty ("ViewPreferencesWindowLeft", "" + left);

    } catch (RuntimeException e) {
      // Failures while storing are reported through the main services with the event instead of
      // escaping the listener.
      m_main_services.processUnhandledException (e, a_event);
    }
  }

//============================================================================================

  public
  void componentResized (ComponentEvent a_event)
  {
    try {
      // Size is stored the same way as position, as decimal strings under the keys the constructor
      // parses for width and height.
      Dimension size = getSize();
      int height = (int)size.getHeight();
      int width = (int)size.getWidth();

      m_program_settings.setProperty ("ViewPreferencesWindowHeight", "" + height);
      m_program_settings.setProperty ("ViewPreferencesWindowWidth", "" + width);

    } catch (RuntimeException e) {
      // As in componentMoved, runtime failures go to the main services along with the event.
      m_main_services.processUnhandledException (e, a_event);
    }
  }

//============================================================================================

  public
  void componentShown (ComponentEvent a_event)
  {
  }

//============================================================================================
}

//============================================================================================
//============================================================================================
