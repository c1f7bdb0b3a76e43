package de.prineza.yas.module.im;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelDefaults;
import de.prineza.yas.db.im.VersionRelatedModelItem;
import de.prineza.yas.db.im.persistency.ModelPersistencyFormatRegistry;
import de.prineza.yas.main.Main;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.Representation;
import de.prineza.yas.module.RepresentationManager;
import de.prineza.yas.module.RepresentationManagerImplBase;

import java.util.Properties;

/**
 * Information Model {@link RepresentationManager}
 */
public class InformationModelRepresentationManager extends RepresentationManagerImplBase implements RepresentationManager {

	// default attributes for newly created elements within this information model
	private InformationModelDefaults m_information_model_defaults;

	/**
	 * Constructor
	 *
	 * @param main_services reference to a {@link Main} instance
	 */
	public InformationModelRepresentationManager(Main main_services) {
		// Registers this manager under the key "INFORMATION_MODEL";
		// ObjectSpaceRepresentationManager looks it up by that exact string.
		super("INFORMATION_MODEL", main_services);
		m_information_model_defaults = new InformationModelDefaults();
		setRepresentationConceptNames("information model", "information models");
		// The cast on the next line assumes the base class stores this registry in
		// m_format_registry, so this call must come first.
		setPersistencyFormatRegistry(ModelPersistencyFormatRegistry.getInstance());
		((ModelPersistencyFormatRegistry)m_format_registry).setRepresentationConceptNames("information model", "information models");
		// Must run after the defaults object exists, since it writes the status into it.
		initInformationModelDefaults();
	}

	/**
	 * Initializes the defaults for information models
	 */
	public void initInformationModelDefaults() {
		String[] s_cm_status_names = VersionRelatedModelItem.s_cm_status_names;
		Properties settings = m_main_services.getProgramSettings();
		String property = "InformationModelDefaults_InitialConfigurationManagementStatus";
		String value = settings.getProperty(property);
		// Index 1 of s_cm_status_names is the fallback when the property is missing or names no
		// known status.
		byte s_init = 1;
		if (value != null) {
			for (int i=0; i<s_cm_status_names.length; i++) {
				// Matching ignores case, and the first match wins if names repeat.
				if (value.compareToIgnoreCase(s_cm_status_names[i]) == 0) {
					s_init = (byte)i;
					break;
				}
			}
		}
		// Writes the canonical spelling back, so a missing or unknown value is replaced in the
		// settings by the fallback name.
		settings.setProperty(property, s_cm_status_names[s_init]);
		m_information_model_defaults.m_cm_status = s_init;
	}

	/**
	 * Gets the defaults that are inherited by information models
	 *
	 * @return defaults that are inherited by information models
	 */
	public InformationModelDefaults getInformationModelDefaults() {
		// The same instance is shared by every model created here, so changing it affects all of
		// them.
		return m_information_model_defaults;
	}

	/**
	 * Creates an empty {@link InformationModel}
	 *
	 * @param new_named_element true indicates that an instance with a new (by the user specified) name is created; false indicates that the instance was recovered from a persisted version
	 *
	 * @return new {@link InformationModel}
	 */
	protected Representation createEmptyRepresentation(boolean new_named_element) {
		InformationModel ret = new InformationModel();
		// Recovered and new models alike get the shared defaults, so new_named_element is not
		// consulted.
		ret.setInformationModelDefaults(m_information_model_defaults);
		return ret;
	}

	/**
	 * Sets the defaults that are inherited by information models
	 *
	 * @param representation the new information model
	 */
	public void setRepresentationDefaults(Representation representation) {
		((InformationModel)representation).setInformationModelDefaults(m_information_model_defaults);
	}

	/**
	 * Processes dependencies of a model; since an information model has no dependencies,
	 * this method will not do anything and return true.
	 *
	 * @param descriptor the descriptor
	 *
	 * @return true
	 */
	protected boolean processDocumentDependencies(DocumentDescriptor descriptor) {
		//
		// no document related dependencies
		//
		return true;
	}

	/**
	 * To string
	 *
	 * @return "InformationModelRepresentationManager"
	 */
	public String toString() {
		return "InformationModelRepresentationManager";
	}
}
