package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public abstract class ValueGenerator                    extends ModelItemImplBase
                                                        implements ReferableModelItem                                                            
{
	public static final byte PROPERTY_NAME = 1; 
	public static final byte PROPERTY_DOCUMENTATION = 2;
	public static final byte PROPERTY_CM_STATUS = 3;
	public static final byte PROPERTY_AVAILABLE_SINCE_VERSION = 4;
	public static final byte PROPERTY_DEPRECATED_SINCE_VERSION = 5;
	public static final byte PROPERTY_MIN = PROPERTY_NAME;
	
	public static final byte PROPERTY_MIN_BASE = PROPERTY_NAME;
	public static final byte PROPERTY_MAX_BASE = PROPERTY_DEPRECATED_SINCE_VERSION;
	
	private static final String[] s_base_property_names = { "name", "documentation", "configuration management status", "version of first availability", "version of deprecation" };
	
	private String  					m_name;
	private	ValueGeneratorOwner 		m_owner;
	private String   					m_documentation;
	private byte						m_cm_status;
	private String 						m_available_since_version;
	private String 						m_deprecated_since_version;
	private Set<NamedModelItemReferrer> m_named_model_items_referrers;
	protected boolean					m_alive;
    protected short						m_changes;
    protected byte						m_validation_state;
	
	protected Vector<ValidationError> 	m_validation_errors;

	ValueGenerator(ValueGeneratorOwner owner, String name)
	{
		m_documentation = "";
	    m_cm_status = VersionRelatedModelItem.ITEM_CM_STATUS_DESIGN;
		m_available_since_version = "";
		m_deprecated_since_version = "";
	    m_named_model_items_referrers = new HashSet<NamedModelItemReferrer>();
	    m_alive = true;
	    m_changes = 0;
		// 0: no validation information available
		m_validation_state = (byte) 0;
		m_validation_errors = new Vector<ValidationError>();
		m_owner = owner;
		m_name = name;
	}
	public void initializeProperties()
	{
	       // This requires an owner with a model, because getModel() returns null without one.
	       m_cm_status = getModel().getInformationModelDefaults().m_cm_status;		
	}

	public InformationModel getModel()
	{
		if (m_owner == null) {
			return null;
		} else {
			return m_owner.getModel();
		}
	}
	
	public abstract int getValueType();

	/**
	 * If the item has an owner, this owner is returned. Otherwise, null is
	 * returned.
	 */
	public ModelItem getImplementationalItemOwner() {
		return m_owner;
	}
	
	/**
	 * Returns the chain of owners with the most distant(implementational) owner
	 * first.
	 */
	public Vector<ModelItem> getImplementationalItemOwnerChain() {
		ModelItem owner = getImplementationalItemOwner();
		// Each owner appends itself after its own owners, so the outermost owner comes first and
		// this item comes last.
		Vector<ModelItem> chain = (owner != null ? owner
				.getImplementationalItemOwnerChain() : new Vector<ModelItem>());
		chain.add(this);
		return chain;
	}

	/**
	 * Returns all model items which are owned by this model item.
	 * A value generator does not own other items, so an empty Vector is returned. 
	 */
	public Vector<ModelItem> getOwnedItems() 
	{
		return new  Vector<ModelItem>();
	}

	/**
	 * Returns the predecessor of the given model item owned by this model item or this model item itself.
	 * Since a value generator does not own other items, this model item itself is always returned.
	 */
	public ModelItem getPreviousModelItem(ModelItem item)
	{
		return this;
	}

	/**
	 * Returns the successor of this model item within its owner, as determined by the owner.
	 * If there is no owner, null is returned. 
	 */
	public ModelItem getNextModelItem(ModelItem item)
	{
		return ((m_owner != null) ? m_owner.getNextModelItem(this) : null);
	}
	
	/**
	 * Returns the model item for the given name as found by the owner, if any.
	 */
	public NamedModelItem getNamedModelItem(String name) {
		return ((m_owner != null) ? m_owner.getNamedModelItem(name) : null);
	}

	/**
	 * Returns the local name of the model item. The local name is the
	 * name of the model item within its namespace and is used
	 * to build the model item's full name.
	 */
	public String getLocalName()
	{
		return m_name;
	}
	public void setLocalName(String name) 
	{
		// An item created without a name can never be renamed, because a null current name returns
		// before any change is made.
		if ((m_name == null) || m_name.equals(name)) {
			return;
		}
		// The validation state is reset after markChanged, so markChanged still sees the previous
		// state and flags the model as modified since the last validation.
		String old_name=m_name;
		m_name = name;
		markChanged(ValueGenerator.PROPERTY_NAME);
		setValidationState((byte) 0);
		if (m_owner != null) {
			m_owner.ownedModelItemNameChanged(this, old_name, name);
		}
		// Referrers are synchronized after the owner has updated its name index, so they resolve
		// against the new name.
		for (NamedModelItemReferrer referrer : m_named_model_items_referrers) {
			referrer.syncModelItemName();
		}		
		InformationModel model=getModel();
		if (model!=null)
		{
			model.fireModelItemNameChanged(this);
		}
	}

	/**
	 * Returns the full name of the item. The full name of a model item is the
	 * concatenation of the model item's namespace scope and the model item's
	 * local name.
	 * 
	 * @see #getLocalName()
	 */
	public String getFullName() {
		StringBuilder full_name = new StringBuilder();
		NamespaceScope namespace = getParentNamespaceScope();
		if (namespace != null)
			namespace.buildFullName(full_name, true);
		full_name.append(UtilityFunctions
				.quoteIllegalUserSpaceName(m_name));
		return full_name.toString();
	}

	/**
	 * Returns the ID referring to this item within its highest-level
	 * model element. Format: valuegenerator{name}
	 */
	public String getLocalItemID() 
	{
		return "valuegenerator{" + m_name + "}";
	}
	
	/**
	 * Gets a documentation for the model item
	 */
	public String getDocumentation()
	{
		return m_documentation;
	}

	/**
	 * Sets a documentation for the model item
	 */
	public void setDocumentation(String documentation) 
	{
		// A null value is ignored rather than stored, so the documentation and version fields
		// never become null through these setters.
		if ((documentation == null) || documentation.equals(m_documentation)) {
			return;
		}
		m_documentation = documentation;
		markChanged(ValueGenerator.PROPERTY_DOCUMENTATION);
	}

	/**
	 * Gets the item's configuration management status, which indicates the development stage of the item.
	 */
	public byte getCMStatus() 
	{
		return m_cm_status;
	}

	/**
	 * Sets the item's configuration management status, which indicates the development stage of the item.
	 */
	public void setCMStatus(byte status)
	{
		if (status == m_cm_status) {
			return;
		}
		m_cm_status = status;
	
		markChanged(ValueGenerator.PROPERTY_CM_STATUS);
	}

	/**
	 * Returns the first version of the owning model, in which this model item is available.
	 */
	public String getAvailableSinceVersion()
	{
		return m_available_since_version;
	}

	/**
	 * Sets the first version of the owning model, in which this model item is available.
	 */
	public void setAvailableSinceVersion(String version) 
	{
		if ((version == null) || version.equals(m_available_since_version)) {
			return;
		}
		m_available_since_version = version;
		markChanged(ValueGenerator.PROPERTY_AVAILABLE_SINCE_VERSION);
	}

	/**
	 * Returns the version of the owning model, since which this model item is deprecated.
	 */
	public String getDeprecatedSinceVersion()
	{
		return m_deprecated_since_version;
	}
	
	/**
	 * Returns true if the item is deprecated, which is the case if the item's CM status is set to deprecated.  
	 */
	public boolean isDeprecated()
	{
		return (m_cm_status == VersionRelatedModelItem.ITEM_CM_STATUS_DEPRECATED);
	}

	/**
	 * Sets the version of the owning model, since which this model item is deprecated.
	 */
	public void setDeprecatedSinceVersion(String version) 
	{
		if ((version == null) || version.equals(m_deprecated_since_version)) {
			return;
		}
		m_deprecated_since_version = version;
		markChanged(ValueGenerator.PROPERTY_DEPRECATED_SINCE_VERSION);
	}
	
	/**
	 * Returns a bit mask describing the properties of the model item supported by this item
	 */
	public long getItemProfile() 
	{
		// This fixed mask is compared by testItemProfileAnyOf against profile bits such as 8.
		return 229377L; 
	}

	/**
	 * Returns the next outer scope of this model item, if any.
	 */
	public NamespaceScope getParentNamespaceScope()
	{
		// Profile bit 8 marks the owner as a namespace scope. Any other owner is cast to
		// NamedTypeProvider and asked for its own parent scope.
		ModelItem owner_item = getLogicalItemOwner();
		if (owner_item == null)
			return null;
		else if (owner_item.testItemProfileAnyOf(8L))
			return (NamespaceScope)  owner_item;
		else
			return ((NamedTypeProvider) owner_item).getParentNamespaceScope();
	}
	
	public void addNamedModelItemReferrer(NamedModelItemReferrer referrer)
	{
		if (referrer == null) {
			return;
		}
		m_named_model_items_referrers.add(referrer);
		
	}
	public void removeNamedModelItemReferrer(NamedModelItemReferrer referrer)
	{
		if (referrer == null) {
			return;
		}
		m_named_model_items_referrers.remove(referrer);
		
	}
	/**
	 * This returns the live set, not a copy, so callers must not modify it while this item
	 * iterates it.
	 */
	public Iterable<NamedModelItemReferrer> getNamedModelItemReferrers()
	{
		return m_named_model_items_referrers;
	}
	
	/**
	 * For internal use only!!!
	 */
	public Collection<NamedModelItemReferrer> getInternalNamedModelItemReferrersCollection()
	{
		return m_named_model_items_referrers;
	}

	/**
	 * Tests if the model item is still part of its model, that is, if it has
	 * not been deleted.
	 */
	public boolean isAlive()
	{
		return m_alive;
	}

	/**
	 * Removes the model item from its model and detaches all referrers from it.
	 */
	public void delete() 
	{
		m_alive = false;
		// A copy of the set is iterated because detaching a referrer may call
		// removeNamedModelItemReferrer and change the set during iteration.
		for (NamedModelItemReferrer referrer : new HashSet<NamedModelItemReferrer>(m_named_model_items_referrers)) {
			referrer.detachModelItemReference();
		}
		m_named_model_items_referrers.clear();
		// After delete() the referrer set and error list are null, so any later call that uses
		// them, such as addNamedModelItemReferrer or getErrorCount, throws a NullPointerException.
		m_named_model_items_referrers = null;
		if (m_owner != null) {
			// The owner is still set while it removes this item, and is cleared only afterwards.
			m_owner.removeOwnedNamedModelItem(this);
		}
		m_owner = null;
		m_validation_errors.clear();
		m_validation_errors = null;
	}

	protected String getBasePropertyName(byte code)
	{
		// The names table starts at index 0 while property codes start at 1, so the code is
		// shifted by one before it is used as an index.
		return s_base_property_names[(int) code - 1];
	}
	

	/****************************************************************************
	 * The following section contains functions needed by internal model classes
	 * to manage the model items contained in the model.
	 ****************************************************************************/

	/**
	 * To be called by an item owned by the item to indicate that it has changed
	 * in some way. 
	 */
	public void subItemChanged(ModelItem item) 
	{}

	/**
	 * Invoked to indicate that the item has changed in some sense
	 */
	protected void markChanged(byte property)
	{
		short changes_before=m_changes;
		// Each property code maps to one bit at position code-1, so PROPERTY_NAME (1) sets bit 0
		// and PROPERTY_DEPRECATED_SINCE_VERSION (5) sets bit 4, giving 0x1F when all base
		// properties have changed. Codes must stay between 1 and 16 to fit the short.
		m_changes |= (1 << (property-1));
		// The owner is told only on the first change since the last clearChangedState(), so later
		// changes to other properties do not notify it again.
		if ((changes_before==0) && (m_changes != 0) && (m_owner != null)) {
			m_owner.subItemChanged(this);
		}
		// getModel() can return null when there is no owner, so a validated item without an owner
		// fails here with a NullPointerException.
		if (m_validation_state!=0) {
			this.getModel().setModifiedSinceLastValidation();
			setValidationState((byte) 0);
		}
	}

	/**
	 * Resets changing information.
	 */
	public void clearChangedState() 
	{
		m_changes = 0;
	}

	/**
	 * Returns if the state of the model item has been changed.
	 */
	public boolean isChanged()
	{
		return (m_changes != 0);		
	}

	/**
	 * Returns if a specific property has been changed.
	 * 
	 * @param property One of the property codes listed above.
	 * @param max_property Property code to specify the highest supported property.
	 */
	protected boolean isPropertyChanged(byte property,byte max_property)
	{
	    if ((property < PROPERTY_MIN) || (property > max_property)) {
	        return false;
	    }
	    return (m_changes & (1 << (property - 1))) != 0;        
	}

	/**
	 * Returns the item's last known validation errors, if any.
	 */
	public Iterable<ValidationError> getValidationErrors() 
	{
	    return m_validation_errors;
	}

	/**
	 * Returns the item's validation state. The initial state 0 means that
	 * no information about the validation state of the item is available.
	 */
	public byte getValidationState()
	{
		return m_validation_state;
	}

	/**
	 * Resets the item's validation state to 0 and clears its validation errors.
	 * The flag reset_sub_items has no effect, since the item owns no other items.
	 */
	public void resetValidationState(boolean reset_sub_items)
	{
		if (m_validation_state!=0) {
			setValidationState((byte) 0);
		}
		m_validation_errors.clear();
	}

	/**
	 * Invoked when the validation state of an owned item has been changed
	 */
	public void validationStateChanged(ModelItem item) 
	{}

	/**
	 * Sets the item's validation state. If the state changes from 2 to 3,
	 * or from 3 to any other state, then validationStateChanged() of the
	 * owning model item is called, if any.
	 */
	protected void setValidationState(byte new_state)
	{
		// The owner is notified only when the state enters 3 from 2 or leaves 3. Moves such as 0
		// to 2 or 1 to 0 are not reported.
		boolean notify_owner=((m_validation_state==2)
								&&(new_state==3))
							|| ((m_validation_state==3)
								&&(new_state!=3));
		m_validation_state=new_state;
		
		if ((notify_owner)&&(m_owner!=null)) {
			m_owner.validationStateChanged(this);
		}
	}

	/**
	 * Performs the validation of the item's name against its owner and its outer scopes.
	 */
	protected boolean validateBase(ValidationReport report)
	{
		boolean is_valid = true;
		// Errors from the previous validation are discarded so that the list reflects only this
		// run.
		m_validation_errors.clear();
		if (! UtilityFunctions.isLegalUserSpaceName(m_name)) {
			ValidationError error = new ValidationError(this,2,"Generator name is undefined or illegal", (byte) 1);
			m_validation_errors.add(error);
			report.addEntry(error);
			is_valid = false;
		} else { // Legal name
				// Verifying name by direct mention in the owner's list of owned
				// items:
					
			if (m_owner != null) {
				NamedModelItem other_item = m_owner.getOwnedNamedModelItem(m_name);
				if ((other_item != null) && (other_item != this)) {
					ValidationError error = new ValidationError(this,
						3,
						"Generator name conflicts with another definition in its owner's scope"
					, (byte) 1);
					m_validation_errors.add(error);
					report.addEntry(error);
					is_valid = false;
				}
			}
			/*
			 * Verifying name by comparison to model items defined in the outer
			 * scopes of this model item. A model item can not be named as a model item in
			 * any of its outer scopes.
			 */
			Vector<NamespaceScope> scopes = new Vector<NamespaceScope>();
			NamespaceScope scope = getParentNamespaceScope();
			if (scope != null)
				scopes.add(scope);
			// This walks scopes depth first. Extending scopes are searched only when the current
			// scope resolves the name to this item; on a conflict that branch is not searched any
			// further.
			while (! scopes.isEmpty()) {
				scope = scopes.remove(0);
				NamedModelItem other_item = scope.getSymbol(m_name);
				// A name that getSymbol does not resolve is not a conflict.
				if ((other_item != null) && (other_item != this)) {
					String scope_name = "::";
					if (scope instanceof NamedModelItem) {
						scope_name = ((NamedModelItem) scope).getFullName();
					}
					ValidationError error = new ValidationError(this,
						3,
						"Typedef name conflicts with model item "
						+ other_item.getFullName()
						+ " defined or imported in scope" + scope_name
					, (byte) 1);
											m_validation_errors.add(error);
					report.addEntry(error);
					is_valid = false;
				} else
					scopes.addAll(0, scope.getExtendingScopes());
			}
		}
		return is_valid;
	}

	/**
	 * Returns the number of validation errors detected by the last validation of the item.
	 * 
	 * @param weigh_error_types_equal Ignored; all errors are counted equally.
	 */
	public int getErrorCount(boolean weigh_error_types_equal) 
	{ 
		return m_validation_errors.size();
	}

	/**
	 * Collects all features of the model, including its elements, which are in the given model item's profile
	 * and adds them to the given model feature set.
	 */
	public void collectModelFeatures(InformationModelFeatureSet feature_set)
	{
		String model_item_path = "valueGenerator";
		feature_set.add(model_item_path);
		// These null checks always pass because the fields start as empty strings and the setters
		// reject null, so every feature path is added.
		if (!m_documentation.isEmpty()) {
			feature_set.add(model_item_path + ".documentation");
		}
		if (!m_deprecated_since_version.isEmpty()) {
			feature_set.add(model_item_path + ".deprecated.sinceVersion");
		}
		if (!m_available_since_version.isEmpty()) {
			feature_set.add(model_item_path + ".availableSinceVersion");
		}
		if (m_owner != null) {
			String owner_path = null;
			switch (m_owner.getItemType()) {
			case 64:
				owner_path = "model";
				break;
			case 65:
				// A namespace without a parent namespace is treated as the model itself.
				owner_path = (((Namespace) m_owner).getParentNamespace() != null ? "namespace"
						: "model");
				break;
			case 66:
				owner_path = "ordinaryClass";
				break;
			case 69:
				owner_path = "roleClass";
				break;
			case 67:
				owner_path = "interfaceClass";
				break;
			case 70:
				owner_path = "linkClass";
				break;
			case 71:
				owner_path = "partClass";
				break;
			case 68:
				owner_path = "mixinClass";
				break;
			default:
				owner_path = "[" + m_owner.getFullItemID() + "]";
			}
			if (owner_path != null) {
				feature_set.add(owner_path + "." + "valueGenerator");
			}
		} else {
			feature_set.add("[].valueGenerator");
		}
	}


	/**
	 * Invokes the visitor's method execute() for this model item.
	 * Returns 2 if the visitor returned 2, otherwise 0.
	 */
	public byte executeVisitor(ModelItemVisitor visitor)
	{
		byte state = visitor.execute(this);
		if (state == 2)
			return 2;
		else
			return 0;
	}
}
