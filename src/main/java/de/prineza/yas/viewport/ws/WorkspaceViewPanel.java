/*
 * Shows one workspace's name, file path, base directories, default file-path display mode and
 * documentation as a form, and writes the user's edits back into that workspace. init builds the
 * widgets once, and updatePanel copies the workspace's current values into them and sets which
 * ones are editable from m_editable. Edits return by several routes: focus loss commits the name,
 * base directory and documentation; action events commit the radio buttons, the base-directory
 * field, the directory chooser and the popup menu commands. Every route ends in updatePanel so the
 * form shows the workspace's resulting state. m_actions_enabled is false during construction and
 * while updatePanel refills the widgets, and action events arriving then are ignored;
 * m_component_with_focus lets syncBackChanges commit an edit in a field that still has the focus.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.util.FileUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class is used to represent workspaces in the viewport.
 */
class WorkspaceViewPanel extends ItemViewPanel implements ActionListener, FocusListener, KeyListener, MouseListener {
    /**
     * The component of which this panel is a part.
     */
    private WorkspaceComponent m_workspace_component;
    /**
     * The main service provider obtained from the parent component.
     */
    private MainServiceProvider m_main_services;
    /**
     * The workspace represented in this viewport panel.
     */
    private Workspace m_workspace = null;
    /**
     * Controls whether the view is in edit mode, i.e. whether text fields are editable.
     */
    private boolean m_editable = false;

    /**
     * Row labels are kept as fields because init hides m_basedir_label, together with its row,
     * when experimental features are off.
     */
    private JLabel m_name_label;
    private JLabel m_filename_label;
    private JLabel m_basedir_label;
    private JLabel m_actual_basedir_label;
    private JLabel m_filepath_default_display_mode_label;
    private JLabel m_documentation_label;

    /**
     * Value widgets, all filled by updatePanel; m_filename and m_actual_basedir stay read-only in
     * every mode, while m_name, m_basedir and m_documentation are written back on focus loss.
     */
    private JTextField m_name;
    private JTextField m_filename;
    private JTextField m_basedir;
    /**
     * Opens a directory chooser whose selection becomes the workspace's specified base directory;
     * it sits in column 2 of the base-directory row.
     */
    private JButton m_filepath_file_chooser_button;
    private JTextField m_actual_basedir;
    private JTextArea m_documentation;

    /**
     * Makes the four display-mode buttons mutually exclusive; each button stands for a mode byte
     * (2 relative, 3 absolute, 1 as stored, 4 filename only), read in updatePanel and written in
     * processActionEvent.
     */
    private ButtonGroup m_filepath_default_display_mode_buttongroup;
    private JRadioButton m_filepath_default_display_mode_default_radiobutton;
    private JRadioButton m_filepath_default_display_mode_relative_radiobutton;
    private JRadioButton m_filepath_default_display_mode_absolute_radiobutton;
    private JRadioButton m_filepath_default_display_mode_as_stored_radiobutton;
    private JRadioButton m_filepath_default_display_mode_filename_only_radiobutton;

    /**
     * Widget that last gained focus among those listening through this panel, or null after any
     * focus loss; syncBackChanges uses it to commit an edit that has not lost focus yet.
     */
    private Component m_component_with_focus;

    /**
     * Created on the first popup trigger over the base-directory field and reused afterwards; the
     * three menu items are created along with it, so they are null until then.
     */
    private JPopupMenu m_basedir_popup_menu;
    private JMenuItem m_mi_change_to_absolute_filepath;
    private JMenuItem m_mi_change_to_relative_filepath;
    private JMenuItem m_mi_open_filepath_selection_dialog;

    /**
     * Starts false so action events fired while init wires listeners are dropped by
     * processActionEvent; the constructor sets it once all widgets exist.
     */
    private boolean m_actions_enabled = false;

    /**
     * Creates a new viewport panel for a workspace.
     *
     * @param parent_component The workspace viewport component that is the parent of this panel.
     */
    WorkspaceViewPanel(final WorkspaceComponent parent_component) {
        m_workspace_component = parent_component;
        // Fetched before init runs, because init asks the service provider whether experimental
        // features are enabled.
        m_main_services = m_workspace_component.getMainServiceProvider();

        init();
        // The panel is still empty here; values appear only once setWorkspace or updatePanel is
        // called.
        m_actions_enabled = true;
    }

    /**
     * Lays out a GridBagLayout grid with labels in column 0, value widgets in column 1 and the
     * chooser button in column 2. One constraints object is reused for every widget, which works
     * because setConstraints stores a copy, so each widget's block sets all the fields it relies
     * on again.
     */
    private void init() {
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        // Starting at -1 lets every row begin with gridy++, so the first row is 0 and each later
        // label opens the next row.
        c.gridx = -1;
        c.gridy = -1;

        // Workspace name
        m_name_label = new JLabel("Workspace name: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_name_label, c);
        add(m_name_label);

        // Starts read-only; updatePanel makes it editable only in edit mode with a workspace
        // shown, and its focus loss commits the trimmed name.
        m_name = createTextField(20);
        m_name.setEditable(false);
        m_name.addFocusListener(this);
        m_name.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_name, c);
        add(m_name);

        // Workspace filename
        m_filename_label = new JLabel("Workspace file path: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_filename_label, c);
        add(m_filename_label);

        m_filename = createTextField(40);
        m_filename.setEditable(false);
        m_filename.addFocusListener(this);
        m_filename.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_filename, c);
        add(m_filename);

        // User-specified base directory for file paths to be saved with workspace items
        m_basedir_label = new JLabel("User-specified base directory: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_basedir_label, c);
        add(m_basedir_label);

        m_basedir = createTextField(40);
        m_basedir.setEditable(false);
        // Besides focus loss, pressing Enter fires an action event that also commits the text, and
        // the mouse listener opens the popup menu for this field.
        m_basedir.addActionListener(this);
        m_basedir.addFocusListener(this);
        m_basedir.addKeyListener(this);
        m_basedir.addMouseListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_basedir, c);
        add(m_basedir);

        m_filepath_file_chooser_button = new JButton("...");
        m_filepath_file_chooser_button.setToolTipText("Open file chooser");
        m_filepath_file_chooser_button.addActionListener(this);
        c.gridx = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_filepath_file_chooser_button, c);
        add(m_filepath_file_chooser_button);

        // Hides the whole base-directory row unless experimental features are on; the hidden
        // widgets still exist and are still updated, so other methods need no visibility checks.
        if (!m_main_services.experimentalFeaturesEnabled()) {
            m_basedir_label.setVisible(false);
            m_basedir.setVisible(false);
            m_filepath_file_chooser_button.setVisible(false);
        }

        // Actual base directory
        m_actual_basedir_label = new JLabel("Actual base directory: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_actual_basedir_label, c);
        add(m_actual_basedir_label);

        // Shows the workspace's absolute base directory as computed by the workspace; it is never
        // editable and never written back.
        m_actual_basedir = createTextField(40);
        m_actual_basedir.setEditable(false);
        m_actual_basedir.addFocusListener(this);
        m_actual_basedir.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_actual_basedir, c);
        add(m_actual_basedir);

        // Default file path display mode for file path
        m_filepath_default_display_mode_label = new JLabel("Default display mode: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_filepath_default_display_mode_label, c);
        add(m_filepath_default_display_mode_label);

        // Each button reports to actionPerformed, which stores the matching mode byte only when
        // that button has become selected.
        m_filepath_default_display_mode_relative_radiobutton = new JRadioButton("Relative path");
        m_filepath_default_display_mode_relative_radiobutton.addActionListener(this);
        m_filepath_default_display_mode_absolute_radiobutton = new JRadioButton("Absolute path");
        m_filepath_default_display_mode_absolute_radiobutton.addActionListener(this);
        m_filepath_default_display_mode_as_stored_radiobutton = new JRadioButton("As stored");
        m_filepath_default_display_mode_as_stored_radiobutton.addActionListener(this);
        m_filepath_default_display_mode_filename_only_radiobutton = new JRadioButton("Filename only");
        m_filepath_default_display_mode_filename_only_radiobutton.addActionListener(this);
        m_filepath_default_display_mode_buttongroup = new ButtonGroup();
        m_filepath_default_display_mode_buttongroup.add(m_filepath_default_display_mode_relative_radiobutton);
        m_filepath_default_display_mode_buttongroup.add(m_filepath_default_display_mode_absolute_radiobutton);
        m_filepath_default_display_mode_buttongroup.add(m_filepath_default_display_mode_as_stored_radiobutton);
        m_filepath_default_display_mode_buttongroup.add(m_filepath_default_display_mode_filename_only_radiobutton);

        // Holds the four radio buttons in one left-aligned row so they share the single column-1
        // cell of this row.
        JPanel saal_purgatory_panel = new JPanel();
        saal_purgatory_panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        saal_purgatory_panel.add(m_filepath_default_display_mode_relative_radiobutton);
        saal_purgatory_panel.add(m_filepath_default_display_mode_absolute_radiobutton);
        saal_purgatory_panel.add(m_filepath_default_display_mode_as_stored_radiobutton);
        saal_purgatory_panel.add(m_filepath_default_display_mode_filename_only_radiobutton);
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(saal_purgatory_panel, c);
        add(saal_purgatory_panel);

        // Workspace documentation text
        m_documentation_label = new JLabel("Documentation: ");
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(m_documentation_label, c);
        add(m_documentation_label);

        // Free text that is committed untrimmed on focus loss or through syncBackChanges.
        m_documentation = new JTextArea();
        m_documentation.setEditable(false);
        m_documentation.addFocusListener(this);
        m_documentation.addKeyListener(this);
        c.gridx = 1;
        c.gridwidth = 2;
        c.gridheight = 1;
        // Only this row has nonzero weights, so the documentation area takes all extra width and
        // height when the panel grows, spanning columns 1 and 2, while the other rows keep their
        // preferred sizes.
        c.weightx = 100.0;
        c.weighty = 100.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        JScrollPane m_documentation_scrollpane = new JScrollPane(m_documentation);
        layout.setConstraints(m_documentation_scrollpane, c);
        add(m_documentation_scrollpane);
    }

    /**
     * Returns the shown workspace, or null when none is set.
     */
    @Override
    WorkspaceItem getWorkspaceItem() {
        return m_workspace;
    }

    @Override
    void setWorkspaceItem(final WorkspaceItem item) {
        // A null item passes the cast and clears the panel; an item of another type makes the cast
        // throw ClassCastException.
        setWorkspace((Workspace) item);
    }

    /**
     * Sets the workspace that is to be displayed.
     *
     * @param workspace Workspace that is to be shown.
     */
    void setWorkspace(final Workspace workspace) {
        // The form is redrawn at once; a null workspace empties every field and turns off editing
        // without changing the stored edit mode.
        m_workspace = workspace;
        updatePanel();
    }

    /**
     * Updates the contents of this panel.
     *
     * This method is called if the displayed workspace changes or if the view toggles between display and edit mode.
     * It checks whether the fields of this viewport panel have to be enabled.
     */
    @Override
    void updatePanel() {
        // Blocks processActionEvent while widgets are refilled; set back to true at the end.
        m_actions_enabled = false;

        String name = null;
        String filepath = null;
        String basedir = null;
        String actual_basedir = null;
        // 2 = relative, 3 = absolute, 1 = as stored, 4 = filename only
        byte filepath_default_mode = 2;
        String documentation = null;
        // A local copy lets a missing workspace force read-only fields while m_editable keeps the
        // requested mode for when a workspace is set.
        boolean editable = m_editable;

        if (m_workspace == null) {
            editable = false;
        } else {
            name = m_workspace.getName();
            filepath = m_workspace.getFilepath();
            basedir = m_workspace.getSpecifiedBaseDirpath();
            actual_basedir = m_workspace.getAbsoluteBaseDirpath();
            filepath_default_mode = m_workspace.getFilepathDefaultDisplayMode();
            documentation = m_workspace.getDocumentation();
        }

        // Null values from the workspace are shown as empty text.
        m_name.setText(name == null ? "" : name);
        m_filename.setText(filepath == null ? "" : filepath);
        m_basedir.setText(basedir == null ? "" : basedir);
        m_actual_basedir.setText(actual_basedir == null ? "" : actual_basedir);
        // The button whose byte equals the workspace's mode is selected; the byte mapping must
        // match the values written in processActionEvent.
        m_filepath_default_display_mode_relative_radiobutton.setSelected(filepath_default_mode == 2);
        m_filepath_default_display_mode_absolute_radiobutton.setSelected(filepath_default_mode == 3);
        m_filepath_default_display_mode_as_stored_radiobutton.setSelected(filepath_default_mode == 1);
        m_filepath_default_display_mode_filename_only_radiobutton.setSelected(filepath_default_mode == 4);
        m_documentation.setText(documentation == null ? "" : documentation);
        // Name, base directory, chooser button, radio buttons and documentation follow the edit
        // flag; file path and actual base directory are set read-only in both modes.
        m_name.setEditable(editable);
        m_filename.setEditable(false);
        m_basedir.setEditable(editable);
        m_filepath_file_chooser_button.setEnabled(editable);
        m_actual_basedir.setEditable(false);
        m_filepath_default_display_mode_relative_radiobutton.setEnabled(editable);
        m_filepath_default_display_mode_absolute_radiobutton.setEnabled(editable);
        m_filepath_default_display_mode_as_stored_radiobutton.setEnabled(editable);
        m_filepath_default_display_mode_filename_only_radiobutton.setEnabled(editable);
        m_documentation.setEditable(editable);

        m_actions_enabled = true;
    }

    /**
     * Enables or disables the edit mode.
     *
     * This tells this viewport panel whether edit mode is active or not. If edit mode is active, then text fields can
     * be edited, which means that they are enabled. Otherwise the concerning objects are disabled.
     *
     * @param is_editable Specifies whether edit mode was enabled.
     */
    @Override
    void setEditable(final boolean is_editable) {
        // Redraws only when the mode really changes, so repeated calls with the same value leave
        // the widgets untouched.
        if (m_editable != is_editable) {
            m_editable = is_editable;
            updatePanel();
        }
    }

    /**
     * Sets the focus onto the requested target.
     *
     * @param target The target that is to receive the focus.
     */
    @Override
    void setFocus(final int target) {
        // Targets 1, 2, 3 and 6 select the name, file path, base directory and documentation
        // fields; any other value leaves the focus where it is.
        Component c = null;

        switch (target) {
            case 1:
                c = m_name;
                break;
            case 2:
                c = m_filename;
                break;
            case 3:
                c = m_basedir;
                break;
            case 6:
                c = m_documentation;
                break;
            default:
                break;
        }

        if (c != null) {
            // Swing may refuse this request, for example when the base-directory field is hidden
            // because experimental features are off.
            c.requestFocusInWindow();
        }
    }

    /**
     * Sync back all changes of the text field that currently has the focus.
     *
     * @return Always returns true.
     */
    @Override
    boolean syncBackChanges() {
        // With no tracked widget there is no pending edit to commit.
        if (m_component_with_focus == null) {
            return true;
        }

        // A synthetic focus-lost event reuses the normal commit path, which also clears
        // m_component_with_focus; for any other tracked widget the method returns true without
        // writing anything.
        if (m_component_with_focus == m_name) {
            processFocusLostEvent(new FocusEvent(m_name, FocusEvent.FOCUS_LOST));
        } else if (m_component_with_focus == m_documentation) {
            processFocusLostEvent(new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST));
        }

        return true;
    }

    /**
     * Handles action events received by the form's elements.
     *
     * @param e The action event that was received.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runtime exceptions are passed, with the triggering event, to the main services'
        // unhandled-exception handler instead of propagating into the Swing event dispatch.
        try {
            processActionEvent(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    private void processActionEvent(final ActionEvent e) {
        // Without a workspace there is nothing to change, and the final updatePanel is skipped as
        // well.
        if (m_workspace == null) {
            return;
        }

        if (!m_actions_enabled) {
            return;
        }

        Object source = e.getSource();

        // The new base directory keeps the form of the existing one: if the specified path is
        // absolute the selection is stored absolute, otherwise, and also when no path is
        // specified, it is stored relative to the workspace directory or home directory; e.g. with
        // a specified "/data" and a selection of "/mnt/x", "/mnt/x" is stored.
        if (source == m_filepath_file_chooser_button) {
            /*
             * Determine whether user-specified base dir is absolute or relative path.
             */
            boolean basedir_is_absolute = false;
            String ws_dirpath_or_userhome_dir = m_workspace.getDirpathOrUserHomeDir();
            String user_specified_base_dirpath = m_workspace.getSpecifiedBaseDirpath();

            if (user_specified_base_dirpath != null) {
                File user_specified_base_dir = new File(user_specified_base_dirpath);
                basedir_is_absolute = FileUtil.isAbsolute(user_specified_base_dir);
            }

            /*
             * Open file chooser
             */
            String current_absolute_base_dirpath = m_workspace.getAbsoluteBaseDirpath();
            // The dialog opens in the base directory currently in effect.
            JFileChooser fc = new JFileChooser(current_absolute_base_dirpath);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            // The dialog is modal over the main window; cancelling leaves the workspace unchanged,
            // though updatePanel still runs.
            if (fc.showOpenDialog(m_main_services.getMain().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
                File selected_file = fc.getSelectedFile();
                String spec_filepath;

                if (basedir_is_absolute) {
                    spec_filepath = selected_file.getPath();
                } else {
                    File workspace_dir = new File(ws_dirpath_or_userhome_dir);
                    // If this throws a RuntimeException, setBaseDirpath and the final updatePanel
                    // are skipped and actionPerformed hands the exception to the
                    // unhandled-exception handler.
                    File relative_file_path = FileUtil.computeRelativePathOrThrowException(workspace_dir, selected_file);
                    spec_filepath = relative_file_path.getPath();
                }

                m_workspace.setBaseDirpath(spec_filepath);
            }
        } else if (source == m_basedir) {
            // Enter in the base-directory field stores its text exactly as typed, without the
            // trimming applied to the name.
            m_workspace.setBaseDirpath(m_basedir.getText());
        } else if (source == m_filepath_default_display_mode_relative_radiobutton) {
            // Deselection never writes a mode; only the newly selected button stores its byte, and
            // the bytes match those read in updatePanel.
            if (m_filepath_default_display_mode_relative_radiobutton.isSelected()) {
                m_workspace.setFilepathDefaultDisplayMode((byte) 2);
            }
        } else if (source == m_filepath_default_display_mode_absolute_radiobutton) {
            if (m_filepath_default_display_mode_absolute_radiobutton.isSelected()) {
                m_workspace.setFilepathDefaultDisplayMode((byte) 3);
            }
        } else if (source == m_filepath_default_display_mode_as_stored_radiobutton) {
            if (m_filepath_default_display_mode_as_stored_radiobutton.isSelected()) {
                m_workspace.setFilepathDefaultDisplayMode((byte) 1);
            }
        } else if (source == m_filepath_default_display_mode_filename_only_radiobutton) {
            if (m_filepath_default_display_mode_filename_only_radiobutton.isSelected()) {
                m_workspace.setFilepathDefaultDisplayMode((byte) 4);
            }
        } else {
            // Popup menu items are not matched by reference but by the action commands set in
            // createPopupMenu.
            String cmd = e.getActionCommand();

            if (cmd != null) {
                // Both commands call the same toggle; updatePopupMenu enables only the item that
                // fits the current form of the field text, absolute or relative.
                if (cmd.equals("CHANGE_TO_ABSOLUTE_FILEPATH")) {
                    m_workspace.toggleBasedirRepresentation();
                } else if (cmd.equals("CHANGE_TO_RELATIVE_FILEPATH")) {
                    m_workspace.toggleBasedirRepresentation();
                } else if (cmd.equals("OPEN_BASEDIR_SELECTION_DIALOG")) {
                }
            }
        }

        // Every handled action ends here so derived values, such as the actual base directory,
        // show the workspace's new state.
        updatePanel();
    }

    /**
     * Key press events are ignored.
     *
     * @param e The event that was received.
     */
    @Override
    public void keyPressed(final KeyEvent e) {

    }

    /**
     * Key release events are ignored.
     *
     * @param e The key release event that was received.
     */
    @Override
    public void keyReleased(final KeyEvent e) {

    }

    /**
     * Key type events are ignored.
     *
     * @param e The key type event that was received.
     */
    @Override
    public void keyTyped(final KeyEvent e) {

    }

    /**
     * Processes focus gained events.
     *
     * @param e The focus gained event that was received.
     */
    @Override
    public void focusGained(final FocusEvent e) {
        try {
            processFocusGainedEvent(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    private void processFocusGainedEvent(final FocusEvent e) {
        // Records the source for syncBackChanges; every widget registered for focus events is a
        // Swing component, so the cast holds.
        m_component_with_focus = (Component) e.getSource();
    }

    /**
     * Processes focus lost events.
     *
     * @param e The focus lost event that was received.
     */
    @Override
    public void focusLost(final FocusEvent e) {
        try {
            processFocusLostEvent(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    private void processFocusLostEvent(final FocusEvent e) {
        try {
            // Cleared first so syncBackChanges will not commit the same field a second time.
            m_component_with_focus = null;

            // With no workspace shown the fields can still take the focus, but there is nothing to
            // write back.
            if (m_workspace == null) {
                return;
            }

            if (e.getSource() == m_name) {
                // Leading and trailing blanks are dropped, e.g. "  Main " is stored as "Main".
                String new_value = m_name.getText().trim();
                m_workspace.setName(new_value);
            } else if (e.getSource() == m_basedir) {
                // The base-directory text is stored untrimmed, as with the Enter key.
                m_workspace.setBaseDirpath(m_basedir.getText());
                updatePanel();
            } else if (e.getSource() == m_documentation) {
                String new_value = m_documentation.getText();
                m_workspace.setDocumentation(new_value);
            } else {
                // Focus loss on display-only fields such as the file path or actual base directory
                // writes nothing and skips the redraw.
                return;
            }

            // Redraws so the field shows the value as the workspace now holds it, e.g. the trimmed
            // name.
            updatePanel();
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    /**
     * Handles mouse clicked events.
     *
     * @param e The event that was received.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        try {
            // Whether press, release or click is the popup trigger depends on the platform, so all
            // three call checkPopupMenu, which ignores events that are not triggers.
            checkPopupMenu(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    /**
     * Mouse entered events are ignored.
     *
     * @param e The event that was received.
     */
    @Override
    public void mouseEntered(final MouseEvent e) {

    }

    /**
     * Mouse exited events are ignored.
     *
     * @param e The event that was received.
     */
    @Override
    public void mouseExited(final MouseEvent e) {

    }

    /**
     * Handles mouse pressed events.
     *
     * @param e The event that was received.
     */
    @Override
    public void mousePressed(final MouseEvent e) {
        try {
            checkPopupMenu(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    /**
     * Handles mouse released events.
     *
     * @param e The event that was received.
     */
    @Override
    public void mouseReleased(final MouseEvent e) {
        try {
            checkPopupMenu(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    /**
     * Only the base-directory field has a popup menu; triggers from any other source show nothing.
     */
    private void checkPopupMenu(final MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }

        JPopupMenu popup_menu = null;

        if (e.getSource() == m_basedir) {
            String dirpath = m_basedir.getText();

            if (m_basedir_popup_menu == null) {
                m_basedir_popup_menu = createPopupMenu(m_basedir);
            }

            popup_menu = m_basedir_popup_menu;
            // Item states are refreshed from the field's current text before every show, since the
            // text may have changed since the last one.
            updatePopupMenu(m_basedir);
        }

        if (popup_menu != null) {
            // The menu opens at the mouse position, given relative to the component that received
            // the event.
            popup_menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * With text "data" the absolute item is enabled and the relative one disabled; with text that
     * FileUtil.isAbsolute reports as absolute it is the reverse; with empty text both are
     * disabled. The selection-dialog item is disabled in every case.
     */
    private void updatePopupMenu(final JComponent source) {
        if (source == m_basedir) {
            String userspecified_dirpath = m_basedir.getText();
            boolean path_is_empty = userspecified_dirpath.isEmpty();
            boolean path_is_absolute = FileUtil.isAbsolute(new File(userspecified_dirpath));
            m_mi_change_to_absolute_filepath.setEnabled(!path_is_empty && !path_is_absolute);
            m_mi_change_to_relative_filepath.setEnabled(!path_is_empty && path_is_absolute);
            m_mi_open_filepath_selection_dialog.setEnabled(false);
        }
    }

    /**
     * Creates the three menu items and stores them in fields, which updatePopupMenu needs before
     * the first show; returns null for any source other than m_basedir. Each item reports to
     * actionPerformed, which tells them apart by action command.
     */
    private JPopupMenu createPopupMenu(final JComponent source) {
        JPopupMenu popup_menu = new JPopupMenu();

        if (source == m_basedir) {
            m_mi_change_to_absolute_filepath = new JMenuItem("Change to absolute path");
            m_mi_change_to_absolute_filepath.setActionCommand("CHANGE_TO_ABSOLUTE_FILEPATH");
            m_mi_change_to_absolute_filepath.addActionListener(this);
            popup_menu.add(m_mi_change_to_absolute_filepath);

            m_mi_change_to_relative_filepath = new JMenuItem("Change to relative path");
            m_mi_change_to_relative_filepath.setActionCommand("CHANGE_TO_RELATIVE_FILEPATH");
            m_mi_change_to_relative_filepath.addActionListener(this);
            popup_menu.add(m_mi_change_to_relative_filepath);

            m_mi_open_filepath_selection_dialog = new JMenuItem("Open file selection dialog");
            m_mi_open_filepath_selection_dialog.setActionCommand("OPEN_BASEDIR_SELECTION_DIALOG");
            m_mi_open_filepath_selection_dialog.addActionListener(this);
            popup_menu.add(m_mi_open_filepath_selection_dialog);
        } else {
            popup_menu = null;
        }

        return popup_menu;
    }

    /**
     * Does nothing for this panel.
     */
    public void updateAllVisibleFamilyElements() {

    }
}
