/*
 * Modal dialog in which the user picks an information model from a table and chooses how an object
 * base links to it: by model name, by file path, or both, with the path absolute or relative. The
 * table controller is built with a reference back to this dialog. modelSelected stores the chosen
 * model and file descriptor and enables Continue only for a model in validation state 3.
 * showDialog loads the models, blocks until Continue or Cancel hides the dialog, and returns the
 * descriptor, which Cancel and closing the window reset to null. Position and size are read from
 * the program settings on construction and written back whenever the dialog moves or resizes.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.main.api.FileDescriptor;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class SchemaSelectionDialog extends JDialog implements ActionListener, ComponentListener {

    private MainServiceProvider m_main_services;

    private Properties m_program_settings;

    private ModelSelectionTable m_model_selection_table_controller;

    private JTable m_model_selection_table;

    private JCheckBox m_refer_by_model_name_checkbox;

    private JCheckBox m_refer_by_filepath_checkbox;

    private ButtonGroup m_refer_by_filepath_buttongroup;

    private JRadioButton m_refer_by_absolute_filepath_radiobutton;

    private JRadioButton m_refer_by_relative_filepath_radiobutton;

    private JButton m_accept_button;

    private JButton m_cancel_button;

    /**
     * Checked first by processActionEvent; while false, every button and checkbox event is
     * ignored.
     */
    private boolean m_actions_enabled = true;

    /**
     * Model most recently passed to modelSelected; the Continue button's enabled state depends on
     * its validation state.
     */
    private InformationModel m_selected_model = null;

    /**
     * Result of the dialog: seeded by showDialog, replaced by modelSelected, cleared by cancel,
     * and returned once the modal dialog closes.
     */
    private FileDescriptor m_selected_fd = null;

    SchemaSelectionDialog(MainServiceProvider main_services) {
        // The true argument makes the dialog modal, so setVisible(true) in showDialog blocks until
        // accept or cancel hides it.
        super(main_services.getMain().getMainWindow(), "Object-base configuration dialog", true);
        // Closing through the window frame goes through cancel, so the caller gets null just as
        // with the Cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        m_main_services = main_services;
        m_program_settings = m_main_services.getProgramSettings();
        addComponentListener(this);
        // The components must exist before updateButtonPanel runs, because it enables or disables
        // the buttons created here.
        initDialog();
        updateModelTable();
        updateButtonPanel();
        // Defaults used when the settings lack the geometry keys.
        int top = 10;
        int left = 10;
        int width = 400;
        int height = 300;
        // Integer.parseInt throws on a missing (null) or non-numeric property, which ends the
        // block while keeping the values parsed before the failure. Example: with only top and
        // left stored, the dialog opens at the stored point with the default 400 by 300 size.
        try {
            top = Integer.parseInt(m_program_settings.getProperty("SchemaSelectionWindowTop"));
            left = Integer.parseInt(m_program_settings.getProperty("SchemaSelectionWindowLeft"));
            width = Integer.parseInt(m_program_settings.getProperty("SchemaSelectionWindowWidth"));
            height = Integer.parseInt(m_program_settings.getProperty("SchemaSelectionWindowHeight"));
        } catch (Exception e) {
            // intentionally ignore exception
        }
        // Platform placement is turned off so that the restored location takes effect.
        setLocationByPlatform(false);
        setLocation(new Point(left, top));
        setSize(width, height);
    }

    private void initDialog() {
        setLayout(new BorderLayout());
        add("Center", createMainPanel());
        add("South", createButtonPanel());
    }

    private JPanel createMainPanel() {
        JPanel main_panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        main_panel.setLayout(gridbag);
        GridBagConstraints constraints = new GridBagConstraints();
        // Starting at -1 and incrementing gridy before each add puts the rows at 0 to 6, all in
        // column 0.
        constraints.gridx = -1;
        constraints.gridy = -1;
        JLabel headline = new JLabel("Select an information model:");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(headline, constraints);
        main_panel.add(headline);
        // The table controller gets a reference to this dialog; only its JTable is placed in the
        // layout, inside a scroll pane.
        m_model_selection_table_controller = new ModelSelectionTable(m_main_services, this);
        m_model_selection_table = m_model_selection_table_controller.getTable();
        constraints.gridy++;
        // Nonzero weights and BOTH fill give the table row all extra space when the dialog is
        // resized.
        constraints.weightx = 1;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        JScrollPane model_table_scrollpane = new JScrollPane(m_model_selection_table);
        gridbag.setConstraints(model_table_scrollpane, constraints);
        main_panel.add(model_table_scrollpane);
        JLabel model_link_label = new JLabel("Link object-base to model by:");
        constraints.gridy++;
        // Weights go back to zero so the rows below keep their preferred size.
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(model_link_label, constraints);
        main_panel.add(model_link_label);
        m_refer_by_model_name_checkbox = new JCheckBox("Model name");
        m_refer_by_model_name_checkbox.addActionListener(this);
        constraints.gridy++;
        gridbag.setConstraints(m_refer_by_model_name_checkbox, constraints);
        main_panel.add(m_refer_by_model_name_checkbox);
        m_refer_by_filepath_checkbox = new JCheckBox("Model file path");
        m_refer_by_filepath_checkbox.addActionListener(this);
        constraints.gridy++;
        gridbag.setConstraints(m_refer_by_filepath_checkbox, constraints);
        main_panel.add(m_refer_by_filepath_checkbox);
        // The group makes the two path radio buttons mutually exclusive; the checkboxes are
        // independent, so name and path linking can both be on.
        m_refer_by_filepath_buttongroup = new ButtonGroup();
        m_refer_by_absolute_filepath_radiobutton = new JRadioButton("Absolute file path");
        // The 30-pixel left inset indents the radio buttons beneath the file path checkbox.
        m_refer_by_absolute_filepath_radiobutton.setBorder(BorderFactory.createEmptyBorder(5, 30, 0, 0));
        m_refer_by_absolute_filepath_radiobutton.addActionListener(this);
        constraints.gridy++;
        gridbag.setConstraints(m_refer_by_absolute_filepath_radiobutton, constraints);
        main_panel.add(m_refer_by_absolute_filepath_radiobutton);
        m_refer_by_filepath_buttongroup.add(m_refer_by_absolute_filepath_radiobutton);
        constraints.weightx = 1;
        constraints.weighty = 0;
        m_refer_by_relative_filepath_radiobutton = new JRadioButton("Relative file path");
        m_refer_by_relative_filepath_radiobutton.setBorder(BorderFactory.createEmptyBorder(5, 30, 0, 0));
        m_refer_by_relative_filepath_radiobutton.addActionListener(this);
        constraints.gridy++;
        gridbag.setConstraints(m_refer_by_relative_filepath_radiobutton, constraints);
        main_panel.add(m_refer_by_relative_filepath_radiobutton);
        m_refer_by_filepath_buttongroup.add(m_refer_by_relative_filepath_radiobutton);
        return main_panel;

    }

    private void updateModelTable() {
    }

    private JPanel createButtonPanel() {
        JPanel button_panel = new JPanel();
        // One row of two equal-width cells, Continue on the left and Cancel on the right.
        button_panel.setLayout(new GridLayout(1, 2));
        m_accept_button = new JButton("Continue");
        // Action commands are set, but processActionEvent dispatches by event source, not by
        // command.
        m_accept_button.setActionCommand("ACCEPT");
        m_accept_button.addActionListener(this);
        button_panel.add(m_accept_button);
        m_cancel_button = new JButton("Cancel");
        m_cancel_button.setActionCommand("CANCEL");
        m_cancel_button.addActionListener(this);
        button_panel.add(m_cancel_button);
        return button_panel;
    }

    private void updateButtonPanel() {
        // validation state 3: model passed validation
        boolean accept_enabled = (m_selected_model != null && m_selected_model.getValidationState() == 3);
        boolean cancel_enabled = true;
        m_accept_button.setEnabled(accept_enabled);
        m_cancel_button.setEnabled(cancel_enabled);
    }

    /**
     * Stores the pair and re-evaluates the Continue button; a null model, or one in any other
     * validation state, disables it.
     */
    protected void modelSelected(InformationModel selected_model, FileDescriptor selected_fd) {
        m_selected_model = selected_model;
        m_selected_fd = selected_fd;
        updateButtonPanel();
    }

    /**
     * Runtime exceptions from handling go to the main service handler together with the triggering
     * event instead of propagating into the Swing event thread.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            processActionEvent(e);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    private void processActionEvent(ActionEvent e) {
        if (!m_actions_enabled) {
            return;
        }
        Object source_object = e.getSource();
        // Only the two buttons and the file path checkbox act here; events from the name checkbox
        // and the radio buttons fall through, and their state is read later by the isReferring
        // methods.
        if (source_object == m_accept_button) {
            accept();
        } else if (source_object == m_cancel_button) {
            cancel();
        } else if (source_object == m_refer_by_filepath_checkbox) {
            // Checking the path box enables both radio buttons and picks relative by default;
            // unchecking clears the group and disables them, so no path option stays selected.
            if (m_refer_by_filepath_checkbox.isSelected()) {
                m_refer_by_relative_filepath_radiobutton.setSelected(true);
                m_refer_by_absolute_filepath_radiobutton.setEnabled(true);
                m_refer_by_relative_filepath_radiobutton.setEnabled(true);
            } else {
                m_refer_by_filepath_buttongroup.clearSelection();
                m_refer_by_absolute_filepath_radiobutton.setEnabled(false);
                m_refer_by_relative_filepath_radiobutton.setEnabled(false);
            }
        }
    }

    public FileDescriptor showDialog(FileDescriptor initial_fd) {
        // m_selected_fd is set after loadModels returns; setVisible(true) then blocks because the
        // dialog is modal, and the returned value is whatever accept or cancel left.
        m_model_selection_table_controller.loadModels();
        m_selected_fd = initial_fd;
        setVisible(true);
        return m_selected_fd;
    }

    public FileDescriptor showDialog() {
        // setSelected on a toggle button fires no action event, so these presets bypass
        // processActionEvent and the radio buttons keep their current enabled state.
        m_refer_by_model_name_checkbox.setSelected(true);
        m_refer_by_filepath_checkbox.setSelected(true);
        m_refer_by_relative_filepath_radiobutton.setSelected(true);
        return showDialog(null);
    }

    public FileDescriptor getSelectedModelFileDescriptor() {
        return m_selected_fd;
    }

    public boolean isReferringModelByModelName() {
        return m_refer_by_model_name_checkbox.isSelected();
    }

    public boolean isReferringModelByAbsoluteFilePath() {
        // Both conditions are needed, since the radio selection alone does not show whether path
        // linking is turned on.
        return m_refer_by_filepath_checkbox.isSelected() && m_refer_by_absolute_filepath_radiobutton.isSelected();
    }

    public boolean isReferringModelByRelativeFilePath() {
        return m_refer_by_filepath_checkbox.isSelected() && m_refer_by_relative_filepath_radiobutton.isSelected();
    }

    private void accept() {
        // Hiding the modal dialog returns control to showDialog with the selected descriptor
        // unchanged.
        setVisible(false);
    }

    private void cancel() {
        // Cleared before hiding so that showDialog returns null.
        m_selected_fd = null;
        setVisible(false);
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Stores the new top-left corner in the program settings under the keys the constructor reads
     * back.
     */
    public void componentMoved(ComponentEvent e) {
        try {
            Point location = getLocation();
            int top = (int) location.getY();
            int left = (int) location.getX();
            m_program_settings.setProperty("SchemaSelectionWindowTop", "" + top);
            m_program_settings.setProperty("SchemaSelectionWindowLeft", "" + left);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    /**
     * Stores the new size, as whole pixels, under the width and height keys the constructor reads
     * back.
     */
    public void componentResized(ComponentEvent e) {
        try {
            Dimension size = getSize();
            int height = (int) size.getHeight();
            int width = (int) size.getWidth();
            m_program_settings.setProperty("SchemaSelectionWindowHeight", "" + height);
            m_program_settings.setProperty("SchemaSelectionWindowWidth", "" + width);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, e);
        }
    }

    public void componentShown(ComponentEvent e) {
    }

    public String toString() {
        return "SchemaSelectionDialog";
    }

}
