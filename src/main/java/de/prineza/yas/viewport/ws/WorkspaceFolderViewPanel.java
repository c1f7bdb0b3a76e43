/*
 * Shows one folder's name and documentation in a text field and a scrolled text area on a two-row
 * GridBagLayout. Edits go back to the folder when a field loses focus, or when syncBackChanges
 * replays that loss for the field last focused. After each write, updatePanel reloads both fields
 * from the folder. m_actions_enabled is cleared while updatePanel sets text, so action handling
 * ignores those programmatic changes. Runtime exceptions from the listener methods go to the main
 * service provider and do not propagate into the event dispatch.
 */
package de.prineza.yas.viewport.ws;

import de.prineza.yas.main.api.MainServiceProvider;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class WorkspaceFolderViewPanel extends ItemViewPanel implements ActionListener, FocusListener, KeyListener
{
	private WorkspaceComponent m_workspace_component;
	private MainServiceProvider m_main_services;

	private WorkspaceFolder m_folder = null;

	private boolean m_editable = false;

	private JLabel m_name_label, m_documentation_label;

	private JTextField m_name;
	private JTextArea m_documentation;

	/**
	 * Field that last gained focus; cleared on focus loss and read by syncBackChanges.
	 */
	private Component m_component_with_focus;

	/**
	 * False during construction and while updatePanel writes field contents.
	 */
	private boolean m_actions_enabled = false;


	WorkspaceFolderViewPanel(WorkspaceComponent workspace_component)
	{
		m_workspace_component = workspace_component;

		m_main_services = m_workspace_component.getMainServiceProvider();

		init();

		m_actions_enabled = true;
	}

	private void init()
	{
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		// Starting at -1 lets the first gridy++ place the name row at 0 and the documentation row
		// at 1.
		gbc.gridx = -1;
		gbc.gridy = -1;


		// *** first row ***

		// Name label
		m_name_label = new JLabel("Name: ");

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbl.setConstraints(m_name_label, gbc);

		add(m_name_label);

		// Name text field
		m_name = createTextField(20);
		// Starts read-only; updatePanel sets the real editability once a folder is shown.
		m_name.setEditable(false);
		m_name.addFocusListener(this);
		m_name.addKeyListener(this);

		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(m_name, gbc);
		this.add(m_name);


		m_documentation_label = new JLabel("Documentation: ");

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbl.setConstraints(m_documentation_label, gbc);

		add(m_documentation_label);

		m_documentation = new JTextArea();
		m_documentation.setEditable(false);
		m_documentation.addFocusListener(this);
		m_documentation.addKeyListener(this);

		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		// Only this cell carries weight, so the documentation area takes all extra width and
		// height.
		gbc.weightx = 100.0;
		gbc.weighty = 100.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;

		JScrollPane scrollPane = new JScrollPane(m_documentation);

		gbl.setConstraints(scrollPane, gbc);
		this.add(scrollPane);

	}


	WorkspaceItem getWorkspaceItem()
	{
		return m_folder;
	}

	void setWorkspaceItem(WorkspaceItem item)
	{
		// Precondition: item must be a WorkspaceFolder or null, otherwise the cast throws
		// ClassCastException.
		setFolder((WorkspaceFolder)item);
	}

	void setFolder(WorkspaceFolder folder)
	{
		m_folder = folder;
		updatePanel();
	}

	void updatePanel()
	{
		m_actions_enabled = false;

		String name = null, documentation = null;


		// Local copy so a missing folder forces read-only without losing the requested m_editable
		// setting.
		boolean editable = m_editable;
		if (m_folder == null)
		{
			editable = false;
		}
		else
		{
			name = m_folder.getName();
			documentation = m_folder.getDocumentation();
		}

		m_name.setText((name == null ? "" : name));
		m_documentation.setText((documentation == null ? "" : documentation));

		m_name.setEditable(editable);
		m_documentation.setEditable(editable);

		m_actions_enabled = true;
	}


	void setEditable(boolean editable)
	{
		if (m_editable != editable)
		{
			m_editable = editable;
			updatePanel();
		}
	}

	/**
	 * 1 selects the name field and 2 the documentation area; any other value leaves focus
	 * unchanged.
	 */
	void setFocus(int item)
	{
		Component focus_item = null;

		switch (item)
		{
			case 1: // name
				focus_item = m_name;
				break;
			case 2: // documentation
				focus_item = m_documentation;
				break;
		}

		if (focus_item != null)
		{
			focus_item.requestFocusInWindow();
		}
	}



	// sync the focused field back to the folder at end of edit process
	boolean syncBackChanges()
	{
		// No focused field means no pending edit; every path returns true.
		if (m_component_with_focus == null) return true;

		if (m_component_with_focus == m_name)
		{
			FocusEvent fe = new FocusEvent(m_name, FocusEvent.FOCUS_LOST);
			processFocusLostEvent(fe);
		}
		else if (m_component_with_focus == m_documentation)
		{
			FocusEvent fe = new FocusEvent(m_documentation, FocusEvent.FOCUS_LOST);
			processFocusLostEvent(fe);
		}

		return true;
	}



	// ActionListener / KeyListener interface methods

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			processActionEvent(e);
		}
		catch (RuntimeException ex)
		{
			m_main_services.processUnhandledException(ex, e);
		}
	}

	private void processActionEvent(ActionEvent event)
	{
		if (m_folder == null) return;
		if (!m_actions_enabled) return;

		Object source = event.getSource();

		updatePanel();
	}

	public void keyPressed(KeyEvent e) // ignored
	{
	}
	public void keyReleased(KeyEvent e) // ignored
	{
	}
	public void keyTyped(KeyEvent e) // ignored
	{
	}


	// FocusListener interface methods

	public void focusGained(FocusEvent e)
	{
		try
		{
			processFocusGainedEvent(e);
		}
		catch (RuntimeException ex)
		{
			m_main_services.processUnhandledException(ex, e);
		}
	}

	private void processFocusGainedEvent(FocusEvent e)
	{
		m_component_with_focus = (Component)e.getSource();
	}


	public void focusLost(FocusEvent e)
	{
		try
		{
			processFocusLostEvent(e);
		}
		catch (RuntimeException ex)
		{
			m_main_services.processUnhandledException(ex, e);
		}
	}

	public void processFocusLostEvent(FocusEvent event)
	{
		// Cleared first, so a later syncBackChanges does not write the same field a second time.
		m_component_with_focus = null;

		if (m_folder == null) return;

		if (event.getSource() == m_name)
		{
			// setName trims again and returns without marking anything when the text equals the
			// current name.
			m_folder.setName(m_name.getText().trim());
		}
		else if (event.getSource() == m_documentation)
		{
			m_folder.setDocumentation(m_documentation.getText());
		}
		else
		{
			// Focus loss from another component leaves the panel as it is.
			return;
		}

		// Reloading shows the normalised value, e.g. typed "  A " comes back as "A".
		updatePanel();
	}
}
