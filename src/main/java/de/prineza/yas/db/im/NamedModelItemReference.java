package de.prineza.yas.db.im;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The NamedModelItemReference acts as a pointer (reference) to a {@link ReferableModelItem} within
 * the model if {@link NamedModelItem} (target item to be resolved). The NamedModelItemReference itself does
 * not provide a name by itself, but rather provides a target name and resolves it within its naming scope.
 */
public class NamedModelItemReference extends ModelItemImplBase implements ModelItem, NamedModelItemReferrer {

	/**
	 * Min property ID.
	 */
	public static final byte PROPERTY_MIN = 1;
	/**
	 * Property id for the model item name referenced by this reference item.
	 */
	public final static byte PROPERTY_MODEL_ITEM_NAME = 1;

	/**
	 * Property id for the model item referenced by this reference item.
	 */
	public final static byte PROPERTY_MODEL_ITEM_REFERENCE = 2;

	/**
	 * Max property ID.
	 */
	public static final byte PROPERTY_MAX = 2;

	/*
	 * Names of the individual event (usage) roles of this references
	 * object within the model.
	 *
	 * This is a plain definition, which may be used, but is not required.
	 */
	private static final byte ROLE_TYPE_MISCELLANEOUS = 0;
	/**
	 * Compared in getLocalItemID to choose the "value_generator_ref" prefix instead of
	 * "model_item_ref".
	 */
	private static final byte ROLE_TYPE_VALUE_GENERATOR = 1;

	/*
	 * The array of property names.
	 */
	private static final String[] s_property_names = {
			"name",
			"reference",
	};

	/*
	 * Reference to the object owning this model item.
	 * Each object must be owned by another ModelItem. 
	 */
	private NamedModelItemProvider m_owner;

	/*
	 * The referenced items name.
	 */
	private String m_model_item_name;

	/*
	 * Reference to the referenced model item.
	 */
	private ReferableModelItem m_model_item;

	/*
	 * The required profile which is being the subject of model validation.
	 * A zero value indicates that not checking of the profile should take place during validation.
	 *
	 * Note: when checking of model item profiles a model item reference may be regarded invalid
	 * even if an item has been resolved, but has a different type or kind of profile.
	 */
	private long m_expected_item_profile;

	/*
	 * Flag which may be optionally set by a client to indicate a certain semantic role
	 * a NamedModelItemReference plays within the model.
	 */
	private byte m_role_type;

	/*
	 * Flag indicating whether an item has been deleted. A non alive item must not be cast
	 * to another logical model item and must not be referenced by any visitor operation.
	 */
	private boolean m_alive;

	/*
	 * Flag representing individual changes of properties contained within this object.
	 */
	private byte m_changes;

	/*
	 * Flag indicating the validation state, i.e. whether the items content was checked
	 * to be valid or not or sub items had errors during their last validation turn.
	 */
	private byte m_validation_state;

	/*
	 * Cache vector of validation errors occurred during object validation. This field may also be
	 * used as a cache to store warnings for a completed validation.
	 */
	private Vector<ValidationError> m_validation_errors;

	/**
	 * Set of listeners to be notified when change takes place.
	 * TODO: Integrate with the connect/invalidation event handling.
	 */
	private Set<NamedModelItemReferenceChangeListener> m_listeners;

	/**
	 * Default constructor with unknown (empty) reference name.
	 *
	 * @param model_item_name
	 *            The name of the model item to be referenced.
	 */
	public NamedModelItemReference(String model_item_name) {

		/*
		 * Remember the parent.
		 */
		m_owner = null;

		/*
		 * Set the reference name to the item.
		 * The object is not directly bound and has to be resolved.
		 */
		if (model_item_name == null) {
			// A null name becomes "", so later equals and lastIndexOf calls on m_model_item_name
			// never see null.
			model_item_name = "";
		}
		m_model_item_name = model_item_name;

		m_model_item = null;

		/*
		 * By default no specific profile is expected to be owned by
		 * the referenced model item to be validated against.
		 * This way any referable model item is being acceptable as target.
		 */
		m_expected_item_profile = 0L;

		// All constructors set the same defaults field by field; a new field must be initialised
		// in each of them.
		m_role_type = ROLE_TYPE_MISCELLANEOUS;

		m_alive = true;
		m_changes = 0;

		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();

		m_listeners = new HashSet<NamedModelItemReferenceChangeListener>();
	}

	/**
	 * Default constructor with handle to its new parent object (owner).
	 *
	 * @param owner
	 *            The NamedModelItemProvider which becomes the owner of the newly created object.
	 */
	public NamedModelItemReference(NamedModelItemProvider owner) {

		/*
		 * Remember the parent.
		 */
		m_owner = owner;

		/*
		 * Set the reference name to the item.
		 * The object is not directly bound and has to be resolved.
		 */
		m_model_item_name = "";

		m_model_item = null;

		m_expected_item_profile = 0L;

		m_role_type = ROLE_TYPE_MISCELLANEOUS;

		m_alive = true;
		m_changes = 0;

		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();

		m_listeners = new HashSet<NamedModelItemReferenceChangeListener>();
	}

	/**
	 * Constructor with explicit name of model item to be referenced.
	 *
	 * @param owner
	 *            The NamedModelItemProvider which becomes the owner of the newly created object.
	 *
	 * @param model_item_name
	 *            The name of the model item to be referenced.
	 */
	public NamedModelItemReference(NamedModelItemProvider owner, String model_item_name) {

		/*
		 * Remember the parent.
		 */
		m_owner = owner;

		/*
		 * Set the reference name to the item.
		 * The object is not directly bound and has to be resolved.
		 */
		if (model_item_name == null) {
			model_item_name = "";
		}
		m_model_item_name = model_item_name;

		m_model_item = null;

		m_expected_item_profile = 0L;

		m_role_type = ROLE_TYPE_MISCELLANEOUS;

		m_alive = true;
		m_changes = 0;

		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();

		m_listeners = new HashSet<NamedModelItemReferenceChangeListener>();

		/*
		 * If the model item is provided by the constructor parameters it is assumed that
		 * it may actually be resolvable (pointing to a model item within a model).
		 * If so, this newly created item will become an unresolved model item reference
		 * until being resolved. The InformationModel implicitly updates the model state
		 * based on the provided ownership hierarchy.
		 */
		InformationModel model = getModel();
		// Registration only happens when the owner chain reaches a model. Constructors without an
		// owner never register the new reference as unresolved.
		if (model != null) {
			model.registerUnresolvedNamedModelItemReference(this);
		}
	}

	/**
	 * Constructor NamedModelItemReference from explicitly specified source item (owner) and target item name.
	 *
	 * In case the source item has not yet been installed as ownership item of this reference item, the item
	 * role (object pointer usage type) can be explicitly specified.
	 *
	 * @param owner
	 *            The {@link NamedModelItemProvider} which becomes the owner of the newly created object.
	 *            Note: The first parameter may not be of type {@link ModelItemOwner} since it must be a model
	 *            item which contains a namespace, which is a logical item owner, i.e. not only the ownership
	 *            hierarchy is used to derive namespaces but logical snapshots taken by the method
	 *            {@link ModelItem#getLogicalItemOwner()}
	 *
	 * @param model_item_name
	 *            The name of the model item to be referenced.
	 */
	public NamedModelItemReference(NamedModelItemProvider owner, String model_item_name, byte role_type) {

		/*
		 * Remember the parent.
		 */
		m_owner = owner;

		/*
		 * Set the reference name to the item.
		 * The object is not directly bound and has to be resolved.
		 */
		if (model_item_name == null) {
			model_item_name = "";
		}
		m_model_item_name = model_item_name;

		m_model_item = null;

		m_expected_item_profile = 0L;

		m_role_type = role_type;  // Individual role of the object (usage description).
		// TODO: Identify proper roles and add validations.

		m_alive = true;
		m_changes = 0;

		m_validation_state = 0;
		m_validation_errors = new Vector<ValidationError>();

		m_listeners = new HashSet<NamedModelItemReferenceChangeListener>();

		/*
		 * If the model item is provided by the constructor parameters it is assumed that
		 * it may actually be resolvable (pointing to a model item within a model).
		 * If so, this newly created item will become an unresolved model item reference
		 * until being resolved. The InformationModel implicitly updates the model state
		 * based on the provided ownership hierarchy.
		 */
		InformationModel model = getModel();
		if (model != null) {
			model.registerUnresolvedNamedModelItemReference(this);
		}
	}

	/**
	 * Creates a new instance of NamedModelItemReference to a value generator.
	 *
	 * @param owner
	 *            The owner of the newly created reference item.
	 * @param value_generator
	 *            The value generator to be referenced.
	 *
	 * @return the newly created NamedModelItemReference.
	 */
	public static NamedModelItemReference createReferenceToValueGenerator(NamedModelItemProvider owner, ValueGenerator value_generator) {

		// The owner-only constructor registers nothing as unresolved, since the real name and
		// target are set below.
		NamedModelItemReference model_item_reference = new NamedModelItemReference(owner);
		model_item_reference.m_role_type = ROLE_TYPE_VALUE_GENERATOR;

		// Assigned directly rather than through setModelItemName, so no change bit is set and no
		// detach takes place.
		model_item_reference.m_model_item_name = value_generator.getFullName();
		// Validation requires the bound target to carry all bits of this profile.
		model_item_reference.m_expected_item_profile = 131072L;

		model_item_reference.m_model_item = value_generator;
		// Back-link so the value generator knows this reference among its referrers.
		value_generator.addNamedModelItemReferrer(model_item_reference);

		model_item_reference.notifyChangeListeners(NamedModelItemReferenceChangeListener.REFERENCE_BOUND);

		return model_item_reference;
	}

	/**
	 * Creates a new instance of NamedModelItemReference to a value generator.
	 * The value generator is not yet resolved, that is, this method is able to create references to
	 * value generators not yet present in the information model / model hierarchy.
	 *
	 * @param owner
	 *            The owner of the newly created reference item.
	 * @param value_generator_name
	 *            The value generator to be referenced.
	 * @return the newly created NamedModelItemReference.
	 */
	public static NamedModelItemReference createReferenceToValueGenerator(NamedModelItemProvider owner, String value_generator_name) {

		NamedModelItemReference model_item_reference = new NamedModelItemReference(owner,
			value_generator_name,
			ROLE_TYPE_VALUE_GENERATOR);

		model_item_reference.m_expected_item_profile = 131072L;

		return model_item_reference;
	}

	/**
	 * Resolves the previous item within the logical hierarchy (in this case the NamedModelItemReference item itself)
	 *
	 * @param model_item
	 *            The base model item to derive / find the previous item from (this case this item).
	 */
	@Override
	public ModelItem getPreviousModelItem(ModelItem model_item) {

		ModelItem item = this;

		return item;
	}

	/**
	 * Resolves the next item within the logical hierarchy after this item.
	 *
	 * @param model_item
	 *            The base model item to derive / find the previous item from (this case this item).
	 */
	@Override
	public ModelItem getNextModelItem(ModelItem model_item) {

		/*
		 * An item without owner has no logical ancestor and no logical sub items.
		 */
		if (m_owner == null) {
			// Without an owner there is nobody to ask for the following item.
			return null;
		}

		/*
		 * Find the next item by forwarding the request to the owner.
		 */
		return m_owner.getNextModelItem(this);
	}

	/**
	 * Returns an individual item type of this model item.
	 *
	 * @return The type identifier of this model item.
	 */
	@Override
	public int getItemType() {

		return 30;
	}

	/**
	 * Returns the profile of this particular model item.
	 * The profile is a bit-set indicating the value of this item, as well as its containment structure.
	 *
	 * @return The profile of this model item.
	 */
	@Override
	public long getItemProfile() {

		long profile = 0L;

		return profile;
	}

	/**
	 * Returns the InformationModel which owns or will own this model item.
	 * For items without parent this method may return null.
	 *
	 * @return The InformationModel owning this item.
	 */
	@Override
	public InformationModel getModel() {

		// The model is reached only through the owner chain. A detached or deleted reference has
		// no model, so every register or unregister call below is skipped.
		if (m_owner != null) {
			return m_owner.getModel();
		}

		return null;
	}

	/**
	 * Returns the parent (owner) item within the implementation / internal model, that is, the
	 * {@link NamedModelItemProvider} provider owning this item.
	 *
	 * @return The item owner of this model item, or null if not set.
	 */
	@Override
	public ModelItem getImplementationalItemOwner() {

		return m_owner;
	}

	/**
	 * Returns the logical implementational (internal) ownership chain of this item.
	 * Unlike getImplementationalItemOwner(), this method builds the parental chain by successively adding the
	 * next implementational parent ownership recursively, so that the last item within the resulting Vector
	 * is the item itself and the first is some item without an implementational owner, which usually is the
	 * InformationModel itself.
	 *
	 * @return vector of logical implementational owner chain.
	 */
	@Override
	public Vector<ModelItem> getImplementationalItemOwnerChain() {

		ModelItem owner = getImplementationalItemOwner();

		Vector<ModelItem> implementational_item_owner_chain;

		if (owner != null) {
			// The owner's chain vector is extended in place. Example: model -> owner -> this gives
			// [model, owner, this].
			implementational_item_owner_chain = owner.getImplementationalItemOwnerChain();
		} else {
			implementational_item_owner_chain = new Vector<ModelItem>();
		}
		implementational_item_owner_chain.add(this);

		return implementational_item_owner_chain;
	}

	/**
	 * Return the name of this model item (the formed name under which this model item
	 * is identified by its logical owner).
	 *
	 * @return The name of the model item.
	 */
	public String getName() {

		return m_model_item_name;
	}

	/**
	 * Returns the items local item ID, which is an item type and possibly an identifying name.
	 * The IDFs for individual model items are defined with the implementations.
	 * Since entity IDs are typically only for local use, entities may be identified
	 * by model item names of their parent entity e.g. when referenced by id.
	 * The local item ID is typically used in the context of ownership hierarchies
	 * (model item tree).
	 * The local item ID is a partial identifier needed for a model item to be
	 * resolvable, but only with respect to its local parent (owner) scope only.
	 * Whether an item has to be fully or partially identified is contingent. Derived
	 * classes may override this method according to implementation-/use-case specific
	 * needs. By default, local item IDs are only named based, but in may also be
	 * a combined form of partial name and partial description of the item. The ID
	 * is a partial syntactic description of a items role within the model (item
	 * collection / containment hierarchy).
	 *
	 * @return The items local item ID.
	 */
	@Override
	public String getLocalItemID() {

		/*
		 * Returns the default local item ID, consisting of the items type (prefix)
		 * and name (appended postfix) e.g., 'model_item_ref{model_item_name}.
		 */
		String local_item_id = "";
		// Example: value generator role with name "gen" gives "value_generator_ref{gen}"; any
		// other role with name "x" gives "model_item_ref{x}".
		if (m_role_type == ROLE_TYPE_VALUE_GENERATOR) {
			local_item_id += "value_generator_ref";
		} else {
			local_item_id += "model_item_ref";
		}

		local_item_id += "{" + m_model_item_name + "}";

		return local_item_id;
	}

	// TODO: Add special history semantics to reference items.

	/**
	 * Returns the name of the model item referenced by this reference.
	 *
	 * @return The referenced model item name.
	 */
	public String getModelItemName() {

		/*
		 * As long as the object has not been resolved the reference name is the model item name.
		 */
		return m_model_item_name;
	}

	/**
	 * Set the named model item reference's NamedModelItem name. The name is interpreted as
	 * either as partial name or as a fully qualified name. The content of the name is not
	 * checked for consistency. The reference object is attached and checked if the reference
	 * may still point to a model item of same name (at other model locations), or if
	 * the reference will be forced to reference no mode item.
	 */
	public void setModelItemName(String name) {

		if (name == null) {
			name = "";
		}

		// The public setter always detaches. Only changeModelItemNameRepresentation keeps the
		// binding.
		setModelItemName(name, true);
	}

	/**
	 * Set the named model item reference's NamedModelItem name. The name is interpreted as
	 * either as partial name or as a fully qualified name. The content of the name is not
	 * checked for consistency. If the target parameter is set to true, the reference object
	 * is attached and checked if the reference may still point to a model item of same name
	 * (at other model locations), or if the reference will be forced to reference no mode item.
	 *
	 * @param name the name to be set as new name of this reference item.
	 * @param detach If set to true, the item is detached so that a resolvable item is resolved
	 * after this operations succeeds.
	 *
	 * @see #getModel()
	 * @see NamedModelItemReferenceChangeListener
	 */
	private void setModelItemName(String name, boolean detach) {

		if (name == null) {
			name = "";
		}

		// Setting the same name is a no-op: no change bit is set and no detach happens.
		if (UtilityFunctions.areEqual(m_model_item_name, name)) {
			return;
		}

		/**
		 * If this reference is an unresolved instance the model must be informed.
		 * If the reference was bound to another item, the item reference will not be
		 * unbound from its model item. However, if it was a completely unbound reference
		 * the unresolved reference list must be updated.
		 */
		if (m_model_item == null) {

			InformationModel model = getModel();
			if (model != null) {
				model.unregisterUnresolvedNamedModelItemReference(this);
			}
		}

		m_model_item_name = name;

		if (m_model_item == null) {
			InformationModel model = getModel();
			if (model != null) {
				model.registerUnresolvedNamedModelItemReference(this);
			}
		}

		// Marks the name bit; the owner is told only if this is the first change since
		// clearChangedState.
		markChanged(PROPERTY_MODEL_ITEM_NAME);

		if (detach) {
			detachModelItemReference();
		}
	}

	/**
	 * Changes the model item name representation related to the resolved model item
	 * and its current name. If the parameter is set to true the full name is being used
	 * for this name, otherwise the item will be represented w.r.t. local / relative
	 * naming + naming path minimization.
	 *
	 * Note: This operation must be completed within the context of model item connection
	 * respective to this reference item's installation position within the model.
	 *
	 * @param full_qualification set to true if full name representation is desired, otherwise only
	 * the minimal qualified name will be used.
	 */
	public void changeModelItemNameRepresentation(boolean full_qualification) {

		/*
		 * Perform operation only if the target is successfully resolved.
		 */
		if (m_model_item == null) {
			return;
		}

		/*
		 * Construct the new name (either supported full or minimal).
		 */
		String new_fqn = null;

		// Using the full name gives a representation that does not depend on where this reference
		// sits.
		if (full_qualification == true) {
			new_fqn = m_model_item.getFullName();
		} else {

			if (m_owner == null) {
				return;  // Name can not be changed for unowned items.
			}

			/*
			 * Find the namespace scope of this item (Name resolution scope for this item).
			 */
			NamespaceScope parent_namespace_scope;
			// The owner is itself the resolution scope when its profile has this bit; otherwise
			// the nearest enclosing scope is used.
			if (m_owner.testItemProfileAnyOf(8L)) {
				parent_namespace_scope = (NamespaceScope) m_owner;
			} else {
				parent_namespace_scope = m_owner.getParentNamespaceScope();
			}

			if (parent_namespace_scope == null) {
				return;  // Name can not be changed if no namespace scope is associated with the item owner.
			}

			/*
			 * Determine a minimal qualified name to it using only relative qualified
			 * names or local names.
			 */
			new_fqn = UtilityFunctions.determineMinimalQualifiedModelItemName(parent_namespace_scope, m_model_item);
		}

		/*
		 * Set the name with out immediately detaching the reference (possible
		 * re-bind after new resolution).
		 */
		setModelItemName(new_fqn, false);
	}

	/**
	 * Set the named model item reference's NamedModelItem. The item must be referable,
	 * otherwise the method is effectless.
	 *
	 * @param model_item
	 *            The model item to referenced.
	 */
	public void setModelItem(ReferableModelItem model_item) {

		/*
		 * Do nothing for a null item.
		 */
		if (model_item == null) {
			return;
		}

		/*
		 * Do nothing if the model item to reference is already referenced.
		 */
		if (m_model_item == model_item) {
			return;
		}

		/*
		 * The new model item must be referable.
		 */
		if (!model_item.testItemProfileAllOf(1L)) {
			return;
		}

		/*
		 * Perform item reference adaption for the reference.
		 */
		if (m_model_item != null) {
			m_model_item.removeNamedModelItemReferrer(this);
			notifyChangeListeners(NamedModelItemReferenceChangeListener.REFERENCE_DETACHED);
		} else {

			InformationModel model = getModel();
			if (model != null) {
				model.unregisterUnresolvedNamedModelItemReference(this);
			}
		}

		// From here on the reference counts as bound, so it is no longer in the model's unresolved
		// list.
		m_model_item = model_item;

		/*
		 * Rebind the item (object pointer) if a valid model item was provided.
		 */
		if (m_model_item != null) {
			m_model_item.addNamedModelItemReferrer(this);
			notifyChangeListeners(NamedModelItemReferenceChangeListener.REFERENCE_BOUND);
		}

		/*
		 * Update INTERNAL name.
		 * This name per definition is the unqualified yet absolute (w.r.t. namespace semantics)
		 * full name of the referenced item. Other minimal representations of the items name
		 * may be deduced from the item name + namespace resolution, based on the current
		 * position of this reference item within the model.
		 */
		syncModelItemName();

		/**
		 * Notify model order modification and state change.
		 */
		markChanged(PROPERTY_MODEL_ITEM_REFERENCE);
		// Both bits are set, but the owner is notified at most once, on the first bit that leaves
		// m_changes non-zero.
		markChanged(PROPERTY_MODEL_ITEM_NAME);
	}

	/**
	 * Updates the reference name with respect to the recently referenced model item. The model item name must
	 * be resolved, the reference name will be synchronized with the referenced item. In case the referencing name
	 * has been chosen as partially qualified name for the recently resolved item, the referencing name will be
	 * updated to its partially qualified representation by only changing the new referencing name.
	 */
	@Override
	public void syncModelItemName() {

		if (m_model_item == null) {
			return;
		}

		/*
		 * Re-adapt the reference name to the referenced item.
		 */
		String adapted_name = adaptReferencingNameToModelItem(m_model_item, m_model_item_name);
		// Null means the qualification depth of the old name does not fit the target's position.
		// The full name always resolves.
		if (adapted_name == null) {

			/**
			 * As a fall back, set the internal name always to the full name, if no partial name adaption
			 * could be computed.
			 */
			adapted_name = m_model_item.getFullName();
		}

		m_model_item_name = adapted_name;
	}

	/**
	 * Adapts the given reference name, so that it has the same qualification depth compared to the name
	 * of the given reference item. If the names are uncomparable (only for the special case of adapting a
	 * full qualified name to a local qualified name), this method returns null.
	 *
	 * @param reference_item
	 *        The model item that is being referenced by this reference item.
	 *
	 * @param referencing_name
	 *        The referencing name (currently representing the referenced item) to be adapted.
	 *
	 * @return the adapted name, or null if the adaption was not possible.
	 */
	private static String adaptReferencingNameToModelItem(NamedModelItem reference_item, String referencing_name) {

		if (reference_item == null) {
			return null;
		}

		// A bare "::" is kept unchanged.
		if (referencing_name.equals(NamedModelItem.NAMESPACE_SEPARATOR)) {
			return NamedModelItem.NAMESPACE_SEPARATOR;
		}

		// The last separator splits off the final segment. Example: "a::b::c" gives prefix "a::b"
		// and final segment "c".
		int name_pos = referencing_name.lastIndexOf(NamedModelItem.NAMESPACE_SEPARATOR);

		/**
		 * On completely unqualified positions the adaption is the reference items local name.
		 */
		if (name_pos == -1) {
			// For an unqualified name, the result is the target's current local name, so a renamed
			// target is picked up.
			return reference_item.getLocalName();
		}

		ModelItem logical_item_owner = reference_item.getLogicalItemOwner();
		// Recursion ends at the model. name_pos 0 means a leading "::" with a single segment, e.g.
		// "::x". A deeper name that reaches the model level cannot be matched.
		if (logical_item_owner instanceof InformationModel) {

			/**
			 * In case the adaption should be performed regarding the information model we have two choices on
			 * resolving this reference: If the reference name operates on a local namespace scope, we must return
			 * the sub scope on the model items immediate packet.
			 */
			if (name_pos == 0) {
				return NamedModelItem.NAMESPACE_SEPARATOR + reference_item.getLocalName();
			}

			/**
			 * At this position the reference item does not belong to the local adaption scope, since the name depth
			 * is larger than one.
			 */
			return null;
		}

		// Each level consumes one segment of the name and one logical owner. Example: target x
		// owned by p, p owned by the model, name "p::x": the recursive call adapts "p" for p,
		// giving p's local name, and the result is "<p local>::x". The cast assumes every logical
		// owner below the model is a NamedModelItem.
		String adapted_basename = adaptReferencingNameToModelItem((NamedModelItem) logical_item_owner,
				referencing_name.substring(0, name_pos));
		if (adapted_basename == null) {
			return null;
		}

		return adapted_basename + NamedModelItem.NAMESPACE_SEPARATOR + reference_item.getLocalName();
	}

	/**
	 * Detaches the model item to which the reference pointed before. The reference will
	 * thus be a non resolved reference.
	 */
	@Override
	public void detachModelItemReference() {

		if (m_model_item != null) {

			// Order matters here. The back-link is removed first, and listeners are notified while
			// m_model_item still points to the old target. Only then is the field cleared and the
			// reference put back in the unresolved list.
			m_model_item.removeNamedModelItemReferrer(this);

			notifyChangeListeners(NamedModelItemReferenceChangeListener.REFERENCE_DETACHED);

			m_model_item = null;

			InformationModel model = getModel();
			if (model != null) {
				model.registerUnresolvedNamedModelItemReference(this);
			}
		}
	}

	/**
	 * Returns the referenced model item reference.
	 *
	 * @return The model item referenced by this reference object.
	 */
	public ReferableModelItem getModelItem() {

		return m_model_item;
	}

	/**
	 * Returns the associated role type of this item.
	 *
	 * @return The associated individual role type of this object.
	 */
	public byte getRoleType() {

		return m_role_type;
	}

	/**
	 * Sets the associated role type (individual attribute description) of this object.
	 *
	 * @parameter role_type
	 *            The item role type to be associated with this object.
	 */
	public void setRoleType(byte role_type) {

		m_role_type = role_type;
	}

	/**
	 * Resolve (bind) all references by resolving its unresolved or by
	 * re-resolving (rebinding) a deleted referenced item.
	 *
	 * Note: Be aware of a possible method overhead, because this method is supposed to be called
	 * by the model but can be invoked by the client directly.
	 *
	 * @return byte BIT field with model item resolution informations.
	 * @see ModelItem
	 */
	@Override
	public byte resolveReferences() {

		/*
		 * Keep a copy of the old item reference pointer to later notify state/reference changes.
		 */
		ReferableModelItem old_model_item = m_model_item;

		/*
		 * Perform re-resolution of reference object.
		 */
		resolveReference();

		/*
		 * Returns the resolution state and resolution value to provide some information whether the resolution
		 * succeeded.
		 */
		byte resolved;
		// Bit value 2 is set both when the reference stays unresolved and when the bound target
		// changed.
		if (m_model_item == null) {
			resolved = 2;
		} else {
			resolved = 0;
		}

		if (m_model_item != old_model_item) {
			resolved |= 2;
		}

		return resolved;
	}

	/**
	 * Resolves this reference object by looking up the reference name for its reference model item.
	 * In addition, the referenced item registers this reference as one of its referrers.
	 *
	 * When executed, this method either binds the reference to the resolved item, or it unbinds the
	 * NamedModelItemReference if the item was missing. In case the reference is already bound and the
	 * name still resolves to an item, this method has no effect. Entities have to check for the validity
	 * of their references by themselves.
	 */
	public void resolveReference() {

		// An unowned reference has no scope to resolve in, so its binding is left as it is.
		if (m_owner == null) {
			return;
		}

		/**
		 * Try to locate the name within the parents scope / domain.
		 */
		NamedModelItem model_item = m_owner.getNamedModelItem(m_model_item_name);

		ReferableModelItem resolved_model_item;
		// A hit that is not referable is treated like a failed lookup.
		if (model_item instanceof ReferableModelItem) {
			resolved_model_item = (ReferableModelItem) model_item;
		} else {
			resolved_model_item = null;
		}

		/**
		 * If item resolution can be performed, the item may either
		 * become
		 * - bound
		 * - unbound
		 */
		if (m_model_item == null && resolved_model_item == null) {
			return;
		}

		// An already bound reference is not rebound, even if its name now resolves to a different
		// item. Only the bound/unbound state is changed here.
		if (m_model_item != null && resolved_model_item != null) {
			return;
		}

		boolean has_been_resolved = (m_model_item == null) && (resolved_model_item != null);

		boolean has_been_unresolved = (m_model_item != null) && (resolved_model_item == null);

		/**
		 * On dissolution of reference, i.e., when a previously resolved item can not
		 * longer be resolved, the reference is registered as unresolved after the change
		 * listeners have been notified.
		 */
		if (has_been_resolved) {
			// Removal from the unresolved list happens before binding, and registration happens
			// only after unbinding and listener notification. This keeps the model's list
			// consistent with m_model_item.
			InformationModel model = getModel();
			if (model != null) {
				model.unregisterUnresolvedNamedModelItemReference(this);
			}
		}
		// Reached only when exactly one of the old and the new target is null.
		if (m_model_item != null) {

			m_model_item.removeNamedModelItemReferrer(this);

			notifyChangeListeners(NamedModelItemReferenceChangeListener.REFERENCE_DETACHED);
		}

		m_model_item = resolved_model_item;

		if (m_model_item != null) {

			m_model_item.addNamedModelItemReferrer(this);

			notifyChangeListeners(NamedModelItemReferenceChangeListener.REFERENCE_BOUND);
		}

		if (has_been_unresolved) {
			InformationModel model = getModel();
			if (model != null) {
				model.registerUnresolvedNamedModelItemReference(this);
			}
		}
	}

	/**
	 * Returns whether the item has been removed (and is thus no longer valid to be used). Non alive model items must
	 * not be cast to other item types or dynamic type specific attributes.
	 *
	 * @return The deletion state of this model item.
	 */
	@Override
	public boolean isAlive() {

		return m_alive;
	}

	/**
	 * Deletes the item from its logical parent (owner) and removes any associated registrations.
	 */
	@Override
	public void delete() {

		// The flag is cleared first. The owner is cleared only after the unresolved list update,
		// because getModel needs the owner.
		m_alive = false;

		if (m_model_item != null) {

			m_model_item.removeNamedModelItemReferrer(this);
			m_model_item = null;
		} else {

			InformationModel model = getModel();
			if (model != null) {
				model.unregisterUnresolvedNamedModelItemReference(this);
			}
		}

		m_owner = null;

		m_validation_errors.clear();
		// After delete, m_validation_errors is null; validate, resetValidationState, getErrorCount
		// and getValidationErrors must not be used on a deleted item.
		m_validation_errors = null;
	}

	/**
	 * Returns the name of a particular property denoted by its element identifier.
	 *
	 * @param property_id
	 *            The element ID (identifier) to resolve the name for.
	 * @return The associated element name.
	 */
	@Override
	public String getPropertyName(byte property_id) {

		// property_id is offset by PROPERTY_MIN, so ids 1 and 2 map to array indices 0 and 1.
		return s_property_names[property_id - PROPERTY_MIN];
	}

	/**
	 * Notification callback used to notify an object about a sub item having changed.
	 *
	 * @param child
	 *            The child notifying its changed state to the logical owner.
	 */
	@Override
	public void subItemChanged(ModelItem child) {

		// TODO: Detect / authorize changed state for sub items (not 'mandatory' by definition)
	}

	/**
	 * Marks an individual element (feature/property) of this model item as changed - that is, as historically
	 * dirty. Notifies the logical owner about the state change. A validated item is reset to the
	 * not validated state.
	 *
	 * @param element
	 *            The element that has changed (feature/property index).
	 */
	private void markChanged(byte element) {

		/*
		 * Test whether parental notification has to be propagated to the logical owner
		 * (so that it may update its changed state).
		 */
		byte tmp_changes = m_changes;

		/**
		 * Update property, feature or sub item change state (the current property name).
		 * The byte datatype offers a maximum range of up to 8 changeable features/properties.
		 */
		m_changes |= (1 << (element - 1));

		/*
		 * The parent is notified on "zero to not zero" change events only.
		 * The modified bit has also to be non zero to be applied / propagated.
		 */
		if ((tmp_changes == 0) && (m_changes != 0)) {

			if (m_owner != null) {
				m_owner.subItemChanged(this);
			}
		}

		/*
		 * When the item is validated it becomes invalid every time
		 * it is marked as changed.
		 */
		if (m_validation_state != 0) {
			// Any non-zero validation state is dropped back to 0, and the model is flagged as
			// modified since its last validation.
			InformationModel model = ((ModelItem) this).getModel();
			if (model != null) {
				model.setModifiedSinceLastValidation();
			}

			// FIXME: By now the validation state is  reset instantly. Reconsider this policy

			setValidationState((byte) 0);
		}
	}

	/**
	 * Clears all changed states of any element of this entity. This method is not
	 * able to mark the item as being invalid (opposed to {@link #markChanged(byte)}).
	 */
	@Override
	public void clearChangedState() {

		m_changes = 0;
	}

	/**
	 * Tests whether one or more elements (properties contained within this object
	 * have been changed since the last time {@link #clearChangedState} was called.
	 *
	 * @return The changed state of the item.
	 * @see #clearChangedState()
	 */
	@Override
	public boolean isChanged() {

		return isChanged(true);
	}

	/**
	 * Tests whether one or more elements (properties contained within this object
	 * have been changed since the last time {@link #clearChangedState} was called.
	 *
	 * @param include_child_item_changes
	 *            Not used, since this item has no child items.
	 * @return The changed state of the item.
	 * @see #clearChangedState()
	 */
	public boolean isChanged(boolean include_child_item_changes) {

		if (m_changes != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Tests whether the provided property name has been changed since last reset of
	 * the objects change modified state flag.
	 *
	 * @param element
	 *            Index of the element (property/feature) to test the changed state
	 *            for.
	 * @return The changed state of the requested property.
	 */
	@Override
	public boolean isPropertyChanged(byte element) {

		// Ids outside PROPERTY_MIN..PROPERTY_MAX report false instead of testing a stray bit.
		if ((element < PROPERTY_MIN) || (element > PROPERTY_MAX)) {
			return false;
		}

		int property_mask = (1 << ((element) - 1));

		/*
		 * Test the changed state of this property.
		 */
		return (m_changes & property_mask) != 0;
	}

	/**
	 * Returns an iterator to iterate over all error items
	 * for this entity. The entries are only provided during valid operation time, that is
	 * between an explicit invalidation after hard model modifications (entity graph cleanup)
	 * and successful revalidation.
	 *
	 * @return The iterable collection of validation errors.
	 */
	@Override
	public Iterable<ValidationError> getValidationErrors() {

		return m_validation_errors;
	}

	/**
	 * Returns the current validation state of the {@link ModelItem}.
	 *
	 * @return byte The current validation state of the {@link ModelItem}.
	 * @see ModelItem
	 */
	@Override
	public byte getValidationState() {

		return m_validation_state;
	}

	/**
	 * Resets the item to not-validated state. If a state change takes place the logical parent owner is being notified.
	 *
	 * @param skip_child_item_validation_invalidation
	 *            Not used, since this item has no child items.
	 */
	@Override
	public void resetValidationState(boolean skip_child_item_validation_invalidation) {

		/*
		 * Clear the validation state of the reference object.
		 */
		if (m_validation_state != 0) {
			setValidationState((byte) 0);
		}

		m_validation_errors.clear();
	}

	/**
	 * Notification callback to be called by child model items if their validation state changed.
	 * This item has no child items, so nothing is done.
	 *
	 * @param source
	 *            The model item having recently changed its validation state.
	 */
	@Override
	public void validationStateChanged(ModelItem source) {
	}

	/*
	 * Internal method used to set the new validation state of this model item. The difference to public
	 * modifier methods like resetValidation() or validate() is that this method does not trigger any
	 * potential recursions into child items.
	 *
	 * The owner is notified when the state changes from 2 to 3, or from 3 to any other state.
	 */
	private void setValidationState(byte new_validation_state) {

		// The owner is notified only on a change from 2 to 3 or on leaving 3. For example, 3 to 0
		// from markChanged notifies the owner, while 1 to 3 does not.
		boolean invalidated = (((m_validation_state == 2) &&
				(new_validation_state == 3)) ||
				((m_validation_state == 3) &&
						(new_validation_state != 3)));

		/*
		 * Set the new state.
		 */
		m_validation_state = new_validation_state;

		/*
		 * Trigger a possible state propagation to the logical parent if
		 * the validation state changed.
		 */
		if (invalidated && (m_owner != null)) {
			m_owner.validationStateChanged(this);
		}
	}

	/**
	 * Validation method used to validate the reference items model item.
	 *
	 * @param validation_report
	 *            The validation report instance to collect validation results informations.
	 * @return true if the reference is valid, otherwise false.
	 */
	@Override
	public boolean validate(ValidationReport validation_report) {

		boolean is_valid_item = true;

		/*
		 * Clear the last validation result.
		 */
		m_validation_errors.clear();

		// An unresolved reference is always an error, and the profile check is then skipped.
		if (m_model_item == null) {

			String error_message = "Unresolved named model item reference: " +
					m_model_item_name;

			ValidationError validation_error = new ValidationError(this,
					67,
					error_message,
					(byte) 1);
			m_validation_errors.add(validation_error);
			validation_report.addEntry(validation_error);

			is_valid_item = false;

		} else if (m_expected_item_profile != 0L) {

			/*
			 * Test the item (reference) profile if required.
			 */
			if (m_model_item.testItemProfileAllOf(m_expected_item_profile) == false) {

				String error_message = "Named model item reference " +
						m_model_item_name +
						" resolved to a non expected type or kind of model item " +
						m_model_item.getFullItemID() +
						" (found profile: " +
						UtilityFunctions.itemProfileToString(m_model_item.getItemProfile()) +
						" expected profile: " +
						UtilityFunctions.itemProfileToString(m_expected_item_profile) +
						")";

				ValidationError validation_error = new ValidationError(this,
						68,
						error_message,
						(byte) 1);
				m_validation_errors.add(validation_error);
				validation_report.addEntry(validation_error);

				is_valid_item = false;
			}
		}

		/*
		 * Update the validation state of this item.
		 */
		setValidationState(is_valid_item ? (byte) 3 : (byte) 1);

		if (is_valid_item) {
			// Valid items are also reported, with code 0 and no message.
			validation_report.addEntry(this, 0, null);
		}

		return is_valid_item;
	}

	/**
	 * Returns the number of error items returned by this model item as a result of its last validation
	 * invocation.
	 *
	 * @param include_warnings
	 *            Not used; all validation errors are counted.
	 * @return The number of validation errors.
	 * @see #validate(ValidationReport)
	 */
	@Override
	public int getErrorCount(boolean include_warnings) {

		return m_validation_errors.size();
	}

	/**
	 * Collects model feature informations and clusters them with the ones of other items. The implementation
	 * of this method depends on the type of model item.
	 *
	 * @param model_feature_set
	 *            The set of features.
	 */
	@Override
	public void collectModelFeatures(InformationModelFeatureSet model_feature_set) {
	}

	/*
	 * Visitor interface.
	 */

	/**
	 * Executes the visitor operation for this model item. The execution state
	 * can be used to describe a skipping of model tree traversal.
	 *
	 * @param visitor_implementation
	 *            The visitor instance to be executed.
	 */
	@Override
	public byte executeVisitor(ModelItemVisitor visitor_implementation) {

		byte update_state = 0;

		update_state = visitor_implementation.execute(this);
		// Only a visitor result of 2 is passed on; every other result is reported as 0.
		if (update_state == 2) {
			return update_state;
		}

		return 0;
	}

	/**
	 * Adds a new change listener to the list of listeners and registers the consumer
	 * for notifications of resolution state and name changes of the model item.
	 *
	 * @param listener the listener to add.
	 */
	public void addChangeListener(NamedModelItemReferenceChangeListener listener) {

		// Null is ignored. Because the set is a HashSet, adding the same listener twice registers
		// it once.
		if (listener == null) {
			return;
		}

		m_listeners.add(listener);
	}

	/**
	 * Removes an existing change listener from the list of listeners and
	 * clears the consumer from change notifications of the NamedModelItemReference
	 *
	 * @param listener the listener to remove.
	 */
	public void removeChangeListener(NamedModelItemReferenceChangeListener listener) {

		if (listener == null) {
			return;
		}

		m_listeners.remove(listener);
	}

	/**
	 * Notifies change listeners about a change, for example, of the reference
	 * pointing to the current actual object of reference.
	 */
	private void notifyChangeListeners(byte update_kind) {

		// The listener set is iterated directly. A callback must not add or remove listeners on
		// this reference, or iteration fails with ConcurrentModificationException.
		for (NamedModelItemReferenceChangeListener listener : m_listeners) {
			listener.namedModelItemReferenceChanged(this, update_kind);
		}
	}

	/*
	 * Administrative methods.
	 */

	/**
	 * Returns a string representation of this object.
	 *
	 * @return This object as a string representation.
	 */
	@Override
	public String toString() {

		// This is the raw reference name, which may be "" or a partially qualified form.
		return m_model_item_name;
	}
}
