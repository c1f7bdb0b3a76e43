package de.prineza.yas.module.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.ObjectSpaceFactory;
import de.prineza.yas.db.osp.persistency.ObjectPersistencyFormatRegistry;
import de.prineza.yas.main.Main;
import de.prineza.yas.main.api.FileDescriptor;
import de.prineza.yas.main.api.ViewportController;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.Representation;
import de.prineza.yas.module.RepresentationManager;
import de.prineza.yas.module.RepresentationManagerImplBase;
import de.prineza.yas.module.im.InformationModelRepresentationManager;

import java.io.File;
import java.util.Iterator;

/**
 * Object Space {@link RepresentationManager}
 *
 */
public class ObjectSpaceRepresentationManager extends RepresentationManagerImplBase implements RepresentationManager {

	/**
	 * Constructor
	 *
	 * @param main_services reference to a {@link Main} instance
	 */
	public ObjectSpaceRepresentationManager(Main main_services) {
		// The key "OBJECTSPACE" identifies this manager in the same registry as
		// "INFORMATION_MODEL".
		super("OBJECTSPACE", main_services);
		setRepresentationConceptNames("object-space", "object-spaces");
		setPersistencyFormatRegistry(ObjectPersistencyFormatRegistry.getInstance());
		((ObjectPersistencyFormatRegistry)m_format_registry).setRepresentationConceptNames("object-space", "object-spaces");
	}

	/**
	 * Creates an empty {@link ObjectSpace}
	 *
	 * @param new_named_element true indicates that an instance with a new (by the user specified) name is created; false indicates that the instance was recovered from a persisted version
	 *
	 * @return new {@link ObjectSpace}
	 */
	protected Representation createEmptyRepresentation(boolean new_named_element) {
		ObjectSpace ret = ObjectSpaceFactory.createObjectSpace(m_main_services.experimentalFeaturesEnabled());
		//
		if (!new_named_element) {
			// Only instances restored from persistence get the recreation step; freshly named ones
			// skip it.
			ret.finishInstanceRecreation();
		}
		//
		return ret;
	}

	/**
	 * Processes object space file dependencies
	 *
	 * @param descriptor the object space descriptor
	 *
	 * @return true if processing succeeded (false if something went wrong)
	 */
	protected boolean processDocumentDependencies(DocumentDescriptor descriptor) {
		//
		if (!checkInformationModel(descriptor)) {
			return false;
		}
		//
		return true;
	}

	/**
	 * Checks the information model for a given {@link DocumentDescriptor}
	 *
	 * @param descriptor the descriptor to check
	 *
	 * @return true if the check succeeded (indicated that there is an {@link InformationModel} associated with the object space; false otherwise
	 */
	private boolean checkInformationModel(DocumentDescriptor descriptor) {
		//
		InformationModelRepresentationManager model_rep_mgr = (InformationModelRepresentationManager)m_main_services.getRepresentationManager("INFORMATION_MODEL");
		//
		String schema_filename = descriptor.getProperty("SCHEMA_LOCATION_PROPERTY");
		// Either property may be absent; both are treated as empty strings, and if both are empty
		// no model is found and the check fails.
		String schema_name = descriptor.getProperty("SCHEMA_NAME_PROPERTY");
		if (schema_filename == null) {
			schema_filename = "";
		}
		if (schema_name == null) {
			schema_name = "";
		}
		//
		if (!schema_filename.isEmpty()) {
			// A relative schema location is resolved against the directory of the object space
			// file. Any failure while canonicalizing silently keeps the path as written, which may
			// then not match any canonical path below.
			try {
				File schema_file = new File(schema_filename);
				File canonical_resulting_file = null;
				if (schema_file.isAbsolute()) {
					canonical_resulting_file = schema_file.getCanonicalFile();
				}
				else {
					File canonical_base = descriptor.getFile().getCanonicalFile();
					File parent_dir = canonical_base.getParentFile();
					canonical_resulting_file = new File(parent_dir, schema_file.getPath()).getCanonicalFile();
				}
				schema_filename = canonical_resulting_file.getPath();
			}
			catch(Exception e) {}
		}
		//
		boolean schema_compliant = false;
		FileDescriptor fdesc = null;
		InformationModel model = null;
		// A model matches when every non-empty criterion holds: the name equals the model name and
		// the path equals the canonical file path. If both criteria are given, both must hold.
		if (!schema_filename.isEmpty() || !schema_name.isEmpty()) {
			Iterator it = model_rep_mgr.getFileDescriptors().iterator();
			while (it.hasNext()) {
				fdesc = (FileDescriptor)it.next();
				model = (InformationModel)model_rep_mgr.getRepresentation(fdesc);
				boolean c1 = true;
				boolean c2 = true;
				if (!schema_name.isEmpty()) {
					c1 = schema_name.equals(model.getModelName());
				}
				if (!schema_filename.isEmpty()) {
					c2 = schema_filename.equals(fdesc.getCanonicalPath());
				}
				schema_compliant = c1 && c2;
				if (schema_compliant) {
					break;
				}
				// Cleared so a non-matching model from the last iteration is not used after the
				// loop.
				model = null;
			}
		}
		// Only a file location can trigger loading; a name alone that matches no already loaded
		// model leads to failure.
		if (!schema_compliant && !schema_filename.isEmpty()) {
			ViewportController viewport_ctrl = m_main_services.getViewportController("MODEL_EDITOR");
			fdesc = m_main_services.getCommandDispatcher().load(viewport_ctrl, new File(schema_filename));
			model = (InformationModel)model_rep_mgr.getRepresentation(fdesc);
			boolean c1 = true;
			boolean c2 = true;
			// The loaded model is checked against the same criteria, so a file whose model name
			// differs is rejected.
			if (model != null) {
				if (!schema_name.isEmpty()) {
					c1 = schema_name.equals(model.getModelName());
				}
				if (!schema_filename.isEmpty()) {
					c2 = schema_filename.equals(fdesc.getCanonicalPath());
				}
				schema_compliant = c1 && c2;
				if (!schema_compliant) {
					model = null;
				}
			}
		}
		//
		if (model != null) {
			descriptor.putObject("INFORMATION_MODEL", model);
			// Records that the information model file is a dependency of this object space file.
			m_file_manager.createDependency(fdesc, descriptor.getFileDescriptor());
			schema_compliant = true;
		}
		else {
			schema_compliant = false;
		}
		//
		return schema_compliant;
	}

	/**
	 * To string
	 *
	 * @return "ObjectSpaceRepresentationManager"
	 */
	public String toString() {
		return "ObjectSpaceRepresentationManager";
	}
}
