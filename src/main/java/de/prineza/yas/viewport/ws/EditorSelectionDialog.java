package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.main.api.ViewportController;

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
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The {@code EditorSelectionDialog} is a generic dialog that enables the user to select an editor to open a file with.
 * The window behaves similar to a combo box.
 *
 */
public class EditorSelectionDialog extends JDialog implements ActionListener, ComponentListener {
    private JDialog m_this;
    private MainServiceProvider m_main_services;
    private Properties m_program_settings;
    private SortedMap<String, ViewportController> m_editors_by_id = new TreeMap<String, ViewportController>();
    private SortedMap<String, ViewportController> m_editors_by_name = new TreeMap<String, ViewportController>();
    // components
    private JLabel m_filepath_label;
    private JLabel m_editor_label;
    private JTextField m_filepath;
    private JComboBox m_editor_combobox;
    // selection
    private ViewportController m_selected_editor = null;

    /**
     * Constructor that creates an instance of {@code EditorSelectionDialog}.
     *
     * @param main_services The main service provider to interact with the application.
     */
    public EditorSelectionDialog(MainServiceProvider main_services) {
        // Modal dialog owned by the main window, so setVisible(true) in showDialog blocks until
        // the dialog is hidden again.
        super(main_services.getMain().getMainWindow(), "Select editor", true);

        // Kept so that inner listener classes can refer to the dialog itself.
        m_this = this;
        m_main_services = main_services;

        m_program_settings = m_main_services.getProgramSettings();

        // Closing the window counts as a cancel, so a closed dialog always reports no selected
        // editor.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    cancel();
                } catch (RuntimeException ex) {
                    m_main_services.processUnhandledException(ex, e);
                }
            }
        });


        // The workspace controller is looked up by its fixed id and skipped below, so it is never
        // offered as an editor.
        ViewportController workspace_controller = m_main_services.getViewportController("WORKSPACE");
        for (ViewportController c : m_main_services.getViewportControllers()) {
            if (c == workspace_controller)
                continue; // exclude workspace controller
            m_editors_by_id.put(c.getViewportID(), c);
            // Keyed by display name; if two controllers share a name, the later one replaces the
            // earlier and only one appears in the combo box.
            m_editors_by_name.put(c.getViewportName(), c);
        }
        // Registered before sizing so that moves and resizes, including the initial setSize, are
        // written back to the program settings.
        this.addComponentListener(this);

        // Must run after both maps are filled, because the combo box items are taken from the
        // names map.
        initPanel();

        // Size stuff
        int top = 10;
        int left = 10;
        int width = 400;
        int height = 300;
        // Each key is parsed in turn; a missing or non-numeric value stops parsing there, and the
        // remaining defaults (10, 10, 400, 300) are kept.
        try {
            top = Integer.parseInt(m_program_settings.getProperty("EditorSelectionWindowTop"));
            left = Integer.parseInt(m_program_settings.getProperty("EditorSelectionWindowLeft"));
            width = Integer.parseInt(m_program_settings.getProperty("EditorSelectionWindowWidth"));
            height = Integer.parseInt(m_program_settings.getProperty("EditorSelectionWindowHeight"));
        } catch (Exception ex) { }
        // The platform chooses the position, so the stored top and left values are read but never
        // applied.
        setLocationByPlatform(true);
        setSize(width, height);
    }


    private void initPanel() {
        GridBagLayout gbag_layout = new GridBagLayout();
        setLayout(gbag_layout);

        GridBagConstraints gbag_constraints = new GridBagConstraints();

        gbag_constraints.gridx = GridBagConstraints.RELATIVE;
        gbag_constraints.gridy = GridBagConstraints.RELATIVE;

        // Instruction
        JLabel instruction_label = new JLabel("Select editor to open file with.");
        // The empty border adds 20 pixels above and below the instruction text.
        instruction_label.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
        gbag_constraints.gridx = 0;
        gbag_constraints.gridy ++;
        gbag_constraints.gridwidth = 2;
        gbag_constraints.gridheight = 1;
        gbag_constraints.weightx = 0;
        gbag_constraints.weighty = 0;
        gbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gbag_constraints.fill = GridBagConstraints.NONE;
        gbag_layout.setConstraints(instruction_label, gbag_constraints);
        add(instruction_label);

        // Editor:
        m_editor_label = new JLabel("Editor: ");
        gbag_constraints.gridx = 0;
        gbag_constraints.gridy ++;
        gbag_constraints.gridwidth = 1;
        gbag_constraints.gridheight = 1;
        gbag_constraints.weightx = 0;
        gbag_constraints.weighty = 0;
        gbag_constraints.anchor = GridBagConstraints.WEST;
        gbag_constraints.fill = GridBagConstraints.NONE;
        gbag_layout.setConstraints(m_editor_label, gbag_constraints);
        add(m_editor_label);

        // Names come out of the sorted map in alphabetical order; the empty entry is added last
        // and stands for "no editor".
        m_editor_combobox = new JComboBox(m_editors_by_name.keySet().toArray());
        m_editor_combobox.addItem(""); // empty entry
        m_editor_combobox.setEditable(false);
        m_editor_combobox.setEnabled(true);
        m_editor_combobox.addActionListener(this);
        gbag_constraints.gridx = 1;
        gbag_constraints.gridwidth = 1;
        gbag_constraints.gridheight = 1;
        gbag_constraints.weightx = 0;
        gbag_constraints.weighty = 0;
        gbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gbag_constraints.fill = GridBagConstraints.NONE;
        gbag_layout.setConstraints(m_editor_combobox, gbag_constraints);
        add(m_editor_combobox);

        // File path:
        m_filepath_label = new JLabel("File name: ");
        gbag_constraints.gridx = 0;
        gbag_constraints.gridy ++;
        gbag_constraints.gridwidth = 1;
        gbag_constraints.gridheight = 1;
        gbag_constraints.weightx = 0;
        gbag_constraints.weighty = 0;
        gbag_constraints.anchor = GridBagConstraints.WEST;
        gbag_constraints.fill = GridBagConstraints.NONE;
        gbag_layout.setConstraints(m_filepath_label, gbag_constraints);
        add(m_filepath_label);

        m_filepath = new JTextField();
        m_filepath.setEditable(false);
        m_filepath.setEnabled(true);
        gbag_constraints.gridx = 1;
        gbag_constraints.gridwidth = 1;
        gbag_constraints.gridheight = 1;
        // Only the path field and the filler panel take horizontal weight, so extra width goes to
        // them and not to the labels or the combo box.
        gbag_constraints.weightx = 1;
        gbag_constraints.weighty = 0;
        gbag_constraints.anchor = GridBagConstraints.WEST;
        gbag_constraints.fill = GridBagConstraints.BOTH;
        gbag_layout.setConstraints(m_filepath, gbag_constraints);
        add(m_filepath);

        // The filler panel takes all vertical weight, which keeps the rows above pinned to the top
        // as the dialog grows.
        JPanel fill_panel = new JPanel();
        gbag_constraints.gridx = 1;
        gbag_constraints.gridy ++;
        gbag_constraints.gridwidth = 1;
        gbag_constraints.gridheight = 1;
        gbag_constraints.weightx = 1;
        gbag_constraints.weighty = 1;
        gbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gbag_constraints.fill = GridBagConstraints.BOTH;
        gbag_layout.setConstraints(fill_panel, gbag_constraints);
        add(fill_panel);
    }


    /**
     * The method {@code actionPerformed} is triggered when the user selected an option from the combo box.
     *
     * @param event The triggered action event.
     */
    public void actionPerformed(ActionEvent event) {
        // Runtime exceptions are handed to the application's handler instead of escaping into the
        // Swing event thread.
        try {
            processActionEvent(event);
        } catch (RuntimeException ex) {
            m_main_services.processUnhandledException(ex, event);
        }
    }


    private void processActionEvent(ActionEvent event) {
        // Editor combo box
        if (event.getSource() == m_editor_combobox) {
            String editor_select = (String) m_editor_combobox.getSelectedItem();
            // Choosing the empty entry clears the selection and leaves the dialog open, so the
            // user can still pick an editor.
            if (editor_select.isEmpty()) {
                m_selected_editor = null;
                return;
            }

            // Picking a real editor hides the dialog right away, which releases the modal
            // showDialog call with that editor selected.
            ViewportController vc = m_editors_by_name.get(editor_select);
            m_selected_editor = vc;

            setVisible(false);
        }
    }


    /**
     * Shows the dialog after setting all the necessary parameters.
     *
     * @param filepath The {@code file path} to be displayed in the dialog.
     * @param default_viewport_controller The {@code default viewport controller} selected when showing up.
     */
    public void showDialog(String filepath, ViewportController default_viewport_controller) {
        // The column count is set to the path length so the field's preferred width fits the whole
        // path.
        m_filepath.setText(filepath);
        m_filepath.setColumns(filepath.length());

        // The default is preselected; setSelectedItem fires actionPerformed, which may set the
        // selection again or hide the dialog before it is shown.
        m_selected_editor = default_viewport_controller;
        if (default_viewport_controller == null)
            m_editor_combobox.setSelectedItem("");
        else
            m_editor_combobox.setSelectedItem(default_viewport_controller.getViewportName());

        // Blocks until the dialog is hidden, because the dialog is modal.
        setVisible(true);
    }

    /**
     * Gets the {@code viewport controller} selected by the user.
     *
     * @return The selected {@code viewport controller} or {@code null} if none was selected.
     * @see MainServiceProvider#getViewportControllers()
     */
    public ViewportController getSelectedViewportController() {
        // Null after a cancel, after a window close, or when the empty entry is chosen.
        return m_selected_editor;
    }


    private void accept() {
        setVisible(false);
    }


    private void cancel() {
        // Clearing the selection before hiding the dialog means callers read null after a cancel.
        m_selected_editor = null;
        setVisible(false);
    }


    /**
     * Is triggered by the event a component is hidden from the program.
     *
     * @param e The {@code event} description.
     */
    public void componentHidden(ComponentEvent e) {
    }


    /**
     * Is triggered by the event a component is moved inside the program.
     *
     * @param e The {@code event} description.
     */
    public void componentMoved (ComponentEvent e) {
        // Stores the position as decimal strings, under the same keys the constructor reads.
        Point location = getLocation();
        int top = (int) location.getY();
        int left = (int) location.getX();
        m_program_settings.setProperty("EditorSelectionWindowTop", "" + top);
        m_program_settings.setProperty("EditorSelectionWindowLeft", "" + left);
    }


    /**
     * Is triggered by the event a component is resized inside the program.
     *
     * @param e The {@code event} description.
     */
    public void componentResized(ComponentEvent e) {
        // Stores the size under the same keys the constructor reads, so the next dialog opens with
        // this size.
        Dimension dimension = getSize();
        int height = (int) dimension.getHeight();
        int width = (int) dimension.getWidth();
        m_program_settings.setProperty("EditorSelectionWindowHeight", "" + height);
        m_program_settings.setProperty("EditorSelectionWindowWidth", "" + width);
    }


    /**
     * Is triggered by the event a component is shown inside the program.
     *
     * @param e The {@code event} description.
     */
    public void componentShown(ComponentEvent e) {
    }


    /**
     * Returns a string representation of the dialog.
     * @return A string representation object.
     */
    public String toString() {
        return "EditorSelectionDialog";
    }
}
