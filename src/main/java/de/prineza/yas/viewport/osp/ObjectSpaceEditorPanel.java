/*
 * Hosts the data-editor viewport, making one ObjectSpaceEditorComponent for each object space and
 * sharing one blank component when none is shown. Before a representation is shown,
 * configureRepresentation lets the user choose an information model as its schema in a dialog. A
 * static sorted map from display text to model file descriptor is rebuilt from the models open in
 * the model editor; the component's model combo box reads it through getModelOptions and
 * getModelFileDescriptor.
 */
package de.prineza.yas.viewport.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.module.PresentationComponent;
import de.prineza.yas.module.PresentationContainerPanel;
import de.prineza.yas.module.Representation;
import de.prineza.yas.viewport.im.ModelEditorPanel;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Viewport panel holding the <tt>ObjectSpaceEditorComponent</tt> presentations of object-spaces.
 */
public class ObjectSpaceEditorPanel extends PresentationContainerPanel {

	/**
	 * shared blank presentation, created lazily by <code>blankPresentation()</code>
	 */
	static ObjectSpaceEditorComponent s_blank_presentation;

	/**
	 * Static, so every panel shares it. The TreeMap keeps the option texts sorted, and each key
	 * ends with the descriptor id, so models with the same name and path still get separate
	 * entries.
	 */
	static SortedMap<String, FileDescriptor> m_fd_map = new TreeMap<String, FileDescriptor>();

	public ObjectSpaceEditorPanel(MainServiceProvider main_services) {
		super(main_services, "OBJECTSPACE", "OBJECTSPACE_EDITOR",
				"Data editor", false);

		// Clears the selection-state debug flags of the value-field classes each time a panel is
		// constructed.
		AttributeDescriptor.s_debug_selection_state = false;
		AttributeListPanel.s_debug_selection_state = false;
		ValueStructurePanelController.s_debug_selection_state = false;
		EnumerableValueFieldController.s_debug_selection_state = false;
		ValueListPanel.s_debug_selection_state = false;
		ValueMapPanel.s_debug_selection_state = false;
		ValueSetPanel.s_debug_selection_state = false;
	}

	/**
	 * Synchronized, so the shared blank component is fetched only once.
	 */
	protected synchronized PresentationComponent blankPresentation() {
		if (s_blank_presentation == null)
			s_blank_presentation = ObjectSpaceEditorComponent.getNullInstance(); // Null-Pattern
		return s_blank_presentation;
	}

	protected PresentationComponent newPresentation(FileDescriptor fd, Representation representation) {
		return new ObjectSpaceEditorComponent(m_main_services, this, fd, (ObjectSpace) representation);
	}

	/**
	 * Returns false for anything but an ObjectSpace, a cancelled dialog, a missing model editor or
	 * a model that cannot be found. On success, it sets the schema and the three model-reference
	 * modes chosen in the dialog.
	 */
	protected boolean configureRepresentation(Representation representation) {
		if (representation == null || !(representation instanceof ObjectSpace))
			return false;
		// let the user choose the information model used as schema of the object-space
		SchemaSelectionDialog ssd = new SchemaSelectionDialog(m_main_services);
		FileDescriptor model_fd = ssd.showDialog();
		if (model_fd == null)
			return false;

		ModelEditorPanel model_editor_panel = (ModelEditorPanel) m_main_services.getMain().getViewportPanel(
				"MODEL_EDITOR");
		if (model_editor_panel == null) {
			System.out.println("INTERNAL ERROR: " + this
					+ "::configureRepresentation() / cannot access presentation component 'MODEL_EDITOR'");
			return false;
		}
		InformationModel im = model_editor_panel.getInformationModel(model_fd);
		if (im == null) {
			System.out.println("INTERNAL ERROR: " + this
					+ "::configureRepresentation() / cannot access information model by file descriptor "
					+ model_fd.getID());
			return false;
		}
		ObjectSpace object_space = (ObjectSpace) representation;
		object_space.setInformationModel(im);
		object_space.setReferringModelByModelName(ssd.isReferringModelByModelName());
		object_space.setReferringModelByAbsoluteFilePath(ssd.isReferringModelByAbsoluteFilePath());
		object_space.setReferringModelByRelativeFilePath(ssd.isReferringModelByRelativeFilePath());
		return true;
	}

	/**
	 * rebuilds the map of model options (display text to model file descriptor) from the models open in the model
	 * editor.
	 */
	public void updateModelFileDescriptorMap() {
		// Cleared first so that models closed in the model editor disappear; if the model editor
		// is missing, the map stays empty.
		m_fd_map.clear();
		ModelEditorPanel model_editor_panel = (ModelEditorPanel) m_main_services.getMain().getViewportPanel(
				"MODEL_EDITOR");
		if (model_editor_panel == null)
			return; // unexpected
		FileDescriptor[] fd_array = model_editor_panel.getFileDescriptors();
		for (int i = 0; i < fd_array.length; i++) {
			FileDescriptor fd = fd_array[i];
			int id = fd.getID();
			String absolute_file_path = fd.getCanonicalPath();
			InformationModel im = model_editor_panel.getInformationModel(fd);
			String model_name = im.getModelName();
			// Builds "name (path [id])". For example, an empty name, a null path and id 7 give
			// "Unnamed (- [7])".
			StringBuilder model_option_sb = new StringBuilder();
			if (model_name.isEmpty())
				model_option_sb.append("Unnamed");
			else
				model_option_sb.append(model_name);
			model_option_sb.append(" (");
			if (absolute_file_path == null || absolute_file_path.isEmpty())
				model_option_sb.append("-");
			else
				model_option_sb.append(absolute_file_path);
			model_option_sb.append(" [");
			model_option_sb.append(id);
			model_option_sb.append("])");
			m_fd_map.put(model_option_sb.toString(), fd);
		}
	}

	protected String[] getModelOptions() {
		// Returns the option texts in sorted order.
		return (String[]) m_fd_map.keySet().toArray(new String[0]);
	}

	protected FileDescriptor getModelFileDescriptor(String model_option) {
		// Returns null for any text that is not a key, including the empty combo box entry.
		return m_fd_map.get(model_option);
	}

	public String toString() {
		return "ObjectSpaceEditorPanel";
	}

}
