/*
 * Keeps the instances of one schema in name-keyed registries and tells registered listeners about
 * creation, deletion, changes and modification of the space. Each registered instance is stored
 * under its full technical name and its qualified common name. While instance recreation is on,
 * instances can also be registered under an old technical name, and lookups by technical name then
 * go only through those old names. The space starts in recreation mode: listeners added then are
 * switched to bulk mode, and finishInstanceRecreation prepares value generators, links and every
 * instance before leaving that mode and telling listeners bulk mode is off. A changed flag fires
 * one modification event per change cycle until clearChangedState resets it.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.InformationModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class manages an object space, i.e. a collection of instances, 
 * that belongs to one schema.
 * <br><br>
 * Each instance is registered within this ObjectSpace under its
 * full technical name and its qualified common name.
 */
public class ObjectSpaceImpl implements ObjectSpace {

	/**
	 * Object identification scheme code. Identifies an object 
	 * by a unique ID generated from an internal counter.
	 */
	public static final int OID_SCHEME_UID = 1;
	/**
	 * Object identification scheme code. Identifies an object 
	 * by the class name and an ID.
	 */
	public static final int OID_SCHEME_CLASS_NAME_AND_ID = 2;
	/**
	 * Object identification scheme code. Identifies an object 
	 * by a common name.
	 */
	public static final int OID_SCHEME_COMMON_NAME = 3;
	/**
	 * Object identification scheme code. Identifies an object 
	 * by the class name and a common name.
	 */
	public static final int OID_SCHEME_CLASS_NAME_AND_COMMON_NAME = 4;
	/**
	 * Object identification scheme code. Identifies an object 
	 * by the namespace name and a common name.
	 */
	public static final int OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME = 5;
	
	/**
	 * Textual names of the scheme codes above, used by the factory's conversion methods; they must
	 * stay distinct for the reverse lookup to give a unique code.
	 */
	public static final String IDENTIFIER_OID_SCHEME_UID = "UID";
	public static final String IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_ID = "CLASS_NAME_AND_ID";
	public static final String IDENTIFIER_OID_SCHEME_COMMON_NAME = "COMMON_NAME";
	public static final String IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_COMMON_NAME = "CLASS_NAME_AND_COMMON_NAME";
	public static final String IDENTIFIER_OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME = "NAMESPACE_NAME_AND_COMMON_NAME";

	private boolean m_experimental_features_enabled;
	
	private String m_filename;
	private String m_format_id;
	
	private Schema m_schema;

	/**
	 * Three independent flags about how the model is referred to; they are only stored and
	 * returned here, so more than one may be on at a time, and by default model name and relative
	 * file path are on.
	 */
	private boolean m_refer_model_by_model_name = true;
	private boolean m_refer_model_by_absolute_filepath = false;
	private boolean m_refer_model_by_relative_filepath = true;
	
	private Set<ObjectSpaceListener> m_listeners = new HashSet<ObjectSpaceListener>();
	/**
	 * Default is scheme 2 (class name and ID); only the two-argument constructor can change it,
	 * and only to a code from 1 to 5.
	 */
	private int m_object_identification_scheme = OID_SCHEME_CLASS_NAME_AND_ID;
	/**
	 * Highest UID handed out or reported so far; newInstanceUID increments it before returning, so
	 * the first generated UID is 1.
	 */
	private int m_instance_uid = 0;
	
	/**
	 * True from construction until finishInstanceRecreation; no method here sets it back to true.
	 * It decides both the bulk mode given to listeners and which map
	 * findInstanceByFullTechnicalName reads.
	 */
	private boolean m_instance_recreation_enabled = true;
	/**
	 * Set by markChanged and reset by clearChangedState; while true it suppresses repeated
	 * modification events.
	 */
	private boolean m_changed = false;
	
	/**
	 * Filled only by registerInstance(Instance, String) and read only while recreation is enabled;
	 * unregisterInstance and deleteAllInstances remove its entries.
	 */
	private Map<String,Instance> m_old_technical_name_instance_map = new HashMap<String,Instance>();
	/**
	 * Primary registry: isEmpty, the instance counts, getInstances, the recreation steps and the
	 * change-state reset all iterate this map, so an instance missing here is invisible to them.
	 */
	private Map<String,Instance> m_technical_name_instance_map = new HashMap<String,Instance>();
	/**
	 * Lookup by qualified common name, used the same way whether or not recreation is enabled.
	 */
	private Map<String,Instance> m_qualified_common_name_instance_map = new HashMap<String,Instance>();
	/**
	 * The footprint below is the running total kept by addToFootprint and subtractFromFootprint.
	 */
	private DataFootprintSettings m_footprint_settings = new DataFootprintSettings();
	private DataFootprint m_footprint = new DataFootprint();
	

	public ObjectSpaceImpl(boolean experimental_features_enabled) {
		m_experimental_features_enabled = experimental_features_enabled;
	}

	public ObjectSpaceImpl(int identification_scheme, boolean experimental_features_enabled) {
		// Out-of-range codes are ignored silently; for example 0 or 7 leaves the default class
		// name and ID scheme.
		if(identification_scheme >= OID_SCHEME_UID && identification_scheme <= OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME) {
			m_object_identification_scheme = identification_scheme;
		}
		m_experimental_features_enabled = experimental_features_enabled;
	}

	public int getObjectIdentificationScheme() {
		return m_object_identification_scheme;
	}

	public boolean experimentalFeaturesEnabled() { return m_experimental_features_enabled; }

	public String getFilename() {
		return m_filename;
	}

	public void setFilename(String filename) {
		m_filename = filename;
	}

	public String getPersistencyFormat() {
		return m_format_id;
	}

	public void setPersistencyFormat(String format_id) {
		m_format_id = format_id;
	}

	public Schema getSchema() {
		return m_schema;
	}

	public void setInformationModel(InformationModel model) {
		// The schema of an object space cannot be changed.
		if(m_schema != null) return;
		// The schema is built with a back reference to this space.
		m_schema = new SchemaImpl(model, this);
	}

	public boolean isReferringModelByModelName() {
		return m_refer_model_by_model_name;
	}

	public boolean isReferringModelByAbsoluteFilePath() {
		return m_refer_model_by_absolute_filepath;
	}

	public boolean isReferringModelByRelativeFilePath() {
		return m_refer_model_by_relative_filepath;
	}

	public void setReferringModelByModelName(boolean flag) {
		m_refer_model_by_model_name = flag;
	}

	public void setReferringModelByAbsoluteFilePath(boolean flag) {
		m_refer_model_by_absolute_filepath = flag;
	}

	public void setReferringModelByRelativeFilePath(boolean flag) {
		m_refer_model_by_relative_filepath = flag;
	}

	/**
	 * Does no work and always reports success.
	 */
	public boolean resolveReferencesAndValidateContent() {
		return true;
	}

	public void clearAllChangedFlags() {
		clearChangedState();
	}

	// Object space listeners
	public void addObjectSpaceListener(ObjectSpaceListener listener) {
		// A listener added during recreation is put into bulk mode at once, matching the listeners
		// already present; one added afterwards gets no setBulkMode call here.
		if(m_instance_recreation_enabled) {
			listener.setBulkMode(true);
		}
		m_listeners.add(listener);
	}

	public void removeObjectSpaceListener(ObjectSpaceListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Passes the current recreation flag; its only caller runs after the flag became false, so
	 * listeners receive false.
	 */
	private void fireBulkModeChanged() {
		for(ObjectSpaceListener listener : m_listeners) {
			listener.setBulkMode(m_instance_recreation_enabled);
		}
	}

	/**
	 * Listeners are kept in a HashSet, so the notification order is unspecified and adding the
	 * same listener object twice does not notify it twice.
	 */
	public void fireInstanceCreated(Instance instance) {
		for(ObjectSpaceListener listener : m_listeners) {
			listener.instanceCreated(instance);
		}
	}

	public void fireInstanceDeleted(Instance instance) {
		for(ObjectSpaceListener listener : m_listeners) {
			listener.instanceDeleted(instance);
		}
	}

	public void notifyInstanceChanged(InstanceChangedEvent event) {
		Instance instance = event.getInstance();
		for(ObjectSpaceListener listener : m_listeners) {
			listener.instanceChanged(event);
		}
	}

	protected void fireObjectSpaceModified() {
		for(ObjectSpaceListener listener : m_listeners) {
			listener.objectSpaceModified();
		}
	}

	
	// Instance processing	
	public int newInstanceUID() {
		return ++m_instance_uid;
	}
	
	/**
	 * An explicit UID is returned unchanged and lifts the counter when higher, so later generated
	 * UIDs follow it. With the counter at 3, uid 10 returns 10 and the next generated UID is 11,
	 * while uid 2 returns 2 and leaves the counter at 3. Duplicate explicit UIDs are not detected.
	 */
	public int newInstanceUID(Integer uid) {
		if(uid != null) {
			if(uid.intValue() > m_instance_uid) {
				m_instance_uid = uid.intValue();
			}
			return uid.intValue();
		}		
		return ++m_instance_uid;
	}
	
	/**
	 * Registers under the current names first, then adds the old name qualified by the owner of
	 * the instance's class: an owner with full name A::B and old_name x gives A::B::x. The
	 * old-name entry is added even when the current-name registration reported a clash, and an old
	 * name already taken keeps its first instance.
	 */
	public void registerInstance(Instance instance, String old_name) {
		// Register the instance also under its old name with all namespace qualifiers.
		registerInstance(instance);

		SchemaItem owning_item = instance.getSchemaClass().getOwner();
		// Owners of item type 1 contribute no name qualifier, only the "::" prefix.
		String old_technical_name = owning_item.getItemType() == SchemaItem.ITEM_TYPE_SCHEMA ? "::" + old_name : owning_item.getFullName() + "::" + old_name;
		if(!m_old_technical_name_instance_map.containsKey(old_technical_name)) {
			m_old_technical_name_instance_map.put(old_technical_name, instance);
		} else {
			System.out.println("INTERNAL ERROR: " + this + "::registerInstance(" + instance + ", old_name=" + old_name + ") / "
					+ "another instance is already registered under the old technical instance name '" + old_technical_name + "'.");
		}
	}
	
	public void registerInstance(Instance instance) {
		String full_technical_name = instance.getFullTechnicalName();
		String qualified_common_name = instance.getQualifiedCommonName();
		// A technical-name clash skips both maps, while a common-name clash only skips the
		// common-name map and leaves the instance registered by technical name. Clashes are
		// printed, never thrown, and the first instance keeps the name.
		if(!m_technical_name_instance_map.containsKey(full_technical_name)) {
			m_technical_name_instance_map.put(full_technical_name, instance);
			if(!m_qualified_common_name_instance_map.containsKey(qualified_common_name)) {
				m_qualified_common_name_instance_map.put(qualified_common_name, instance);
			} else {
				System.out.println("INTERNAL ERROR: " + this + "::registerInstance(" + instance + ") / "
						+ "another instance is already registered under qualified common instance name '" + qualified_common_name + "'.");
			}
		} else {
			System.out.println("INTERNAL ERROR: " + this + "::registerInstance(" + instance + ") / "
					+ "another instance is already registered under the technical instance name '" + full_technical_name + "'.");
		}
	}
	
	public void unregisterInstance(Instance instance) {
		// Deregister the instance's technical name
		String full_technical_name = instance.getFullTechnicalName();
		// Entries are removed only when they map to this very instance, so a different instance
		// under the same name stays. Names are read now, so they must still equal the ones used at
		// registration.
		if(m_technical_name_instance_map.get(full_technical_name) == instance) {
			m_technical_name_instance_map.remove(full_technical_name);
		} else {
			System.out.println("INTERNAL ERROR: " + this + "::unregisterInstance(" + instance + ") / "
					+ "Instance is not registered under it's technical name '" + full_technical_name + "'.");
		}
		
		// Deregister the instance's common qualified name
		String qualified_common_name = instance.getQualifiedCommonName();
		if(m_qualified_common_name_instance_map.get(qualified_common_name) == instance) {
			m_qualified_common_name_instance_map.remove(qualified_common_name);
		} else {
			System.out.println("INTERNAL ERROR: " + this + "::unregisterInstance(" + instance + ") / "
					+ "Instance is not registered under it's qualified common name '" + qualified_common_name + "'.");
		}
		
		// Deregister the instance's old technical names
		for(Iterator<Instance> it = m_old_technical_name_instance_map.values().iterator(); it.hasNext();) {
			if(it.next() == instance) {
				it.remove();
			}
		}
	}
	
	/**
	 * Link instances count as content too, since they are held in the technical-name map.
	 */
	public boolean isEmpty() {
		return m_technical_name_instance_map.isEmpty();
	}
	
	public int getInstanceCount(boolean count_standalone_instances, boolean count_all_owned_instances, 
			boolean count_relation_link_instances) {
		int result = 0;
		// Each instance falls into exactly one group: link instance, owned non-link instance, or
		// standalone instance. For example, flags (true, false, false) count only non-link
		// instances without an owner.
		for(Instance instance : m_technical_name_instance_map.values()) {
			if(instance.isLinkInstance()) {
				if(count_relation_link_instances) {
					result++;
				}
			} else {
				if(instance.getOwner() != null) {
					if(count_all_owned_instances) {
						result++;
					}
				} else if(count_standalone_instances) {
					result++;
				}
			}
		}
		return result;
	}
	
	public Iterable<Instance> getInstances() {
		// Returns a new snapshot of the non-link instances in map order, so later registrations do
		// not change it.
		Vector<Instance> vec = new Vector<Instance>();
		for(Instance instance : m_technical_name_instance_map.values()) {
			if(!instance.isLinkInstance()) {				
				vec.add(instance);
			}
		}
		return vec;
	}
	
	public void deleteAllInstances() {
		// On an empty space nothing happens: no schema purge and no change event.
		if(m_technical_name_instance_map.isEmpty()) return;
		
		m_technical_name_instance_map.clear();
		m_qualified_common_name_instance_map.clear();
		m_old_technical_name_instance_map.clear();
		if(m_schema != null) {
			m_schema.purgeOfAllInstanceData();
		}	
		markChanged();
	}

	public Instance findInstanceByFullTechnicalName(String full_technical_name) {
		// IMPORTANT: This method does NOT deduce or validate a proper namespace notation!
		if(m_instance_recreation_enabled) {
			// During recreation only old technical names are searched, so an instance registered
			// without an old name is not found by technical name until recreation is finished.
			return m_old_technical_name_instance_map.get(full_technical_name);
		} else {
			return m_technical_name_instance_map.get(full_technical_name);			
		}
	}
	
	public Instance findInstanceByQualifiedCommonName(String qualified_common_name) {
		return m_qualified_common_name_instance_map.get(qualified_common_name);			
	}
	
	public boolean instanceRecreationEnabled() {
		return m_instance_recreation_enabled;
	}
	
	public void finishInstanceRecreation() {
		// 1) Initialize all internal value generator states based on the currently created instances
		if(m_schema != null) {
			((SchemaImpl)m_schema).initializeValueGeneratorStates();
		}
		// 2) Establish instance links
		for(Instance instance : m_technical_name_instance_map.values()) {
			// Links for all instances are established before any instance finishes creation.
			instance.establishInstanceLinks();
		}
		// 3) Finish creation
		long instances_count = Instance.s_count;
		for(Instance instance : m_technical_name_instance_map.values()) {
			instance.finishCreation();
		}
		instances_count = Instance.s_count - instances_count;
		// From here on findInstanceByFullTechnicalName uses the current names; listeners are told
		// about the mode change only afterwards.
		m_instance_recreation_enabled = false;
		fireBulkModeChanged();
	}
	
	public void markChanged() {
		// Only the first change after a reset notifies listeners; later changes stay silent until
		// clearChangedState.
		if(m_changed) return;
		m_changed = true;
		fireObjectSpaceModified();
	}
	
	public void clearChangedState() {
		// Resetting fires no event and also clears every registered instance, link instances
		// included.
		m_changed = false;
		for(Instance child_instance : m_technical_name_instance_map.values()) {
			child_instance.clearChangedState();
		}
	}
	
	public DataFootprintSettings getFootprintSettings() { return m_footprint_settings; }
	public DataFootprint getFootprint() { return m_footprint; }
	/**
	 * Adds another footprint into the running total; subtractFromFootprint below reverses it.
	 */
	public void addToFootprint(DataFootprint other) { m_footprint.add(other); }
	public void subtractFromFootprint(DataFootprint other) { m_footprint.subtract(other); }

	@Override
	public String toString() {
		// A space without a file name prints as ObjectSpaceImpl[].
		return "ObjectSpaceImpl[" + (m_filename == null ? "" : m_filename) + "]";
	}
}
