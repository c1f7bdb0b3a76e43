package de.prineza.yas.db.im;

import java.util.Vector;

/**
 * ModelItem
 */
public interface ModelItem extends InformationModelFeatureConstants, ValidationErrorConstants {

	// Item type IDs.
	public final static int
		ITEM_TYPE_UNDEFINED = 0,
		ITEM_TYPE_BOOLEAN = 1,
		ITEM_TYPE_CHARACTER = 2,
		ITEM_TYPE_ENUMERATION = 3,
		ITEM_TYPE_FLOAT = 4,
		ITEM_TYPE_INTEGER = 5,
		ITEM_TYPE_STRING = 6,
		ITEM_TYPE_STRING_SELECTION = 7,
		ITEM_TYPE_REFERENCE = 16,
		ITEM_TYPE_ASSOCIATION = 17,
		ITEM_TYPE_AGGREGATION = 18,
		ITEM_TYPE_COMPOSITION = 19,
		ITEM_TYPE_INHERITANCE = 20,
		ITEM_TYPE_NAMED_MODEL_ITEM_REFERENCE = 30,
		ITEM_TYPE_NAMED_TYPE_REFERENCE = 31,
		ITEM_TYPE_TYPEDEF = 32,
		ITEM_TYPE_ARRAY = 33,
		ITEM_TYPE_RECORD  = 34,
		ITEM_TYPE_RECORD_MEMBER  = 35,
		ITEM_TYPE_LIST = 36,
		ITEM_TYPE_SET = 37,
		ITEM_TYPE_MAP = 38,
		ITEM_TYPE_DATE_STRING_VALUE_GENERATOR = 46,
		ITEM_TYPE_INTEGER_VALUE_GENERATOR = 47,
		ITEM_TYPE_CONSTANT = 48,
		ITEM_TYPE_ATTRIBUTE = 49,
		ITEM_TYPE_DERIVED_ATTRIBUTE = 50,
		ITEM_TYPE_INFORMATION_MODEL = 64,
		ITEM_TYPE_NAMESPACE = 65,
		ITEM_TYPE_ORDINARY_CLASS = 66,
		ITEM_TYPE_INTERFACE_CLASS = 67,
		ITEM_TYPE_MIX_IN_CLASS = 68,
		ITEM_TYPE_ROLE_CLASS = 69,
		ITEM_TYPE_LINK_CLASS = 70,
		ITEM_TYPE_PART_CLASS = 71;

	// Class item type IDs.
	public final static int
		MIT_CLASS = ITEM_TYPE_ORDINARY_CLASS,
		MIT_INTERFACE_CLASS = ITEM_TYPE_INTERFACE_CLASS,
		MIT_MIXIN_CLASS = ITEM_TYPE_MIX_IN_CLASS,
		MIT_ROLE_CLASS = ITEM_TYPE_ROLE_CLASS,
		MIT_LINK_CLASS = ITEM_TYPE_LINK_CLASS,
		MIT_PART_CLASS = ITEM_TYPE_PART_CLASS;

	// Separator string for fully qualified ID creation.
	public final static String ITEM_PATH_ID_SEPARATOR = "::";

	// Item profile fragments.
	public final static long
		IS_NAMED_MODEL_ITEM = 1,
		IS_DATA_TYPE = 2,
		IS_DATA_MEMBER = 4,
		IS_NAMESPACE_SCOPE = 8,
		IS_COMPLEX_DATA_TYPE = 16,
		IS_NAMED_TYPE_PROVIDER = 32,
		IS_DATA_MEMBER_OWNER = 64,
		IS_RELATION = 128,
		IS_RELATION_DATA_TYPE = 256,
		IS_CLASS = 512,
		IS_LEGAL_AGGREGATION_PART_TYPE = 1024,
		IS_LEGAL_ASSOCIATION_TARGET_TYPE = 2048,
		IS_LEGAL_ASSOCIATION_LINK_TYPE = 4096,
		IS_LEGAL_INHERITANCE_SUPER_TYPE = 8192,
		IS_ASSOCIATION = 16384,
		IS_DOCUMENTED = 32768,
		IS_VERSION_RELATED = 65536,
		IS_VALUE_GENERATOR = 131072;

	// Validation state constants.
	public final static byte
		VALIDATION_NONE = 0,
		VALIDATION_FAILED = 1,
		VALIDATION_OKAY_SELF = 2,
		VALIDATION_OKAY_RECURSIVE = 3;

	// Visitor reaction flags.
	public final static byte
		VISITOR_CONTINUE = 0,
		VISITOR_BREAK = 1,
		VISITOR_ABORT = 2;

	// Reference resolution status codes.
	public final static byte
		RESOLUTION_STATUS_DEFAULT = 0,
		RESOLUTION_STATUS_UNRESOLVED_REFERENCES_EXIST = 1,
		RESOLUTION_PROGRESS_SOME_REFERENCES_RESOLVED = 2;

	/**
	 * Returns the type of this model item.
	 * @return  Item type ID (see constants ITEM_TYPE_*).
	 */
	public int getItemType();

	/**
	 * Tests whether the type of this model item matches any type of a given type bitset.
	 * @param item_type  Type bitset.
	 * @return  Result of the test.
	 */
	public boolean testItemTypeAnyOf(int item_type);

	/**
	 * Tests whether the type of this model item matches no type of a given type bitset.
	 * @param item_type  Type bitset.
	 * @return  Result of the test.
	 */
	public boolean testItemTypeNoneOf(int item_type);

	/**
	 * Returns the profile of this model item.
	 * @return  Item profile.
	 */
	public long getItemProfile();

	/**
	 * Tests whether the given profile bitset matches all bits in the profile of this model item.
	 * @return  Result of the test.
	 */
	public boolean testItemProfileAllOf(long profile);

	/**
	 * Tests whether the given profile bitset matches any bit in the profile of this model item.
	 * @return  Result of the test.
	 */
	public boolean testItemProfileAnyOf(long profile);

	/**
	 * Tests whether the given profile bitset matches no bit in the profile of this model item.
	 * @return  Result of the test.
	 */
	public boolean testItemProfileNoneOf(long profile);

	/**
	 * Returns this model item's model.
	 * @return  Information model this model item is a part of.
	 */
	public InformationModel getModel();

	/**
	 * Checks whether this model item is a descendant item of a given model item.
	 * @return  Result of the test.
	 */
	public boolean isDescendantOf(ModelItem model_item);

	/**
	 * Returns the logical owner of this model item.
	 * @return  Logical owner of this model item (may be null).
	 */
	public ModelItem getLogicalItemOwner();

	/**
	 * Returns the implementational owner of this model item.
	 * @return  Implementational owner of this model item (may be null).
	 */
	public ModelItem getImplementationalItemOwner();

	/**
	 * Returns the chain of all logical owners of this model item starting at the top-level authoring container.
	 * @return  Logical owner chain.
	 */
	public Vector<ModelItem> getLogicalItemOwnerChain();

	/**
	 * Returns the implementational owner chain of this model item starting at the information model.
	 * @return  Implementational owner chain.
	 */
	public Vector<ModelItem> getImplementationalItemOwnerChain();

	/**
	 * Returns the logical model item preceeding this model item.
	 * @return  Previous model item (or null).
	 */
	public ModelItem getPreviousModelItem();

	/**
	 * Returns the logical model item succeeding this model item.
	 * @return  Next model item (or null).
	 */
	public ModelItem getNextModelItem();

	/**
	 * Returns the logical model item preceeding a given model item.
	 * @param model_item  Given model item (may be null).
	 * @return  Previous model item (or null).
	 */
	public ModelItem getPreviousModelItem(ModelItem model_item);

	/**
	 * Returns the logical model item succeeding a given model item.
	 * @param model_item  Given model item (may be null).
	 * @return  Next model item (or null).
	 */
	public ModelItem getNextModelItem(ModelItem model_item);

	/**
	 * Returns the next model item based on the implementational owner (this may be outside the current namespace).
	 * @return  Next outer model item (or null).
	 */
	public ModelItem getNextOuterModelItem();

	/**
	 * Returns the logical ID of this model item (ID without any enclosing namespace scope names).
	 * @return  Local model item ID.
	 */
	public String getLocalItemID();

	/**
	 * Returns the fully qualified ID of this model item.
	 * @return  Fully qualified model item ID.
	 */
	public String getFullItemID();

	/**
	 * Performs reference resolution for this model item.
	 * @return  Resolution status code.
	 */
	public byte resolveReferences();

	/**
	 * Checks whether this model item is alive.
	 * @return  True if the model item is alive, else false.
	 */
	public boolean isAlive();

	/**
	 * Deletes all references to this model item.
	 */
	public void delete();

	/**
	 * Returns the name of a property.
	 * @param property_id  ID of the property (see constants PROPERTY_*).
	 * @return  Property name.
	 */
	public String getPropertyName(byte property_id);

	/**
	 * Method invoked by a sub-item whenever one of its properties changes.
	 * @param sub_item  Modified sub-item.
	 */
	public void subItemChanged(ModelItem sub_item);

	/**
	 * Clears all change flags.
	 */
	public void clearChangedState();

	/**
	 * Indicates whether a particular property was changed.
	 * @return  True if the given property was changed, else false.
	 */
	public boolean isPropertyChanged(byte property_id);

	/**
	 * Indicates whether this model item or a sub model item was changed.
	 * @return  True if this model item (or a sub model item) was changed, else false.
	 */
	public boolean isChanged();

	/**
	 * Returns the validation errors and warnings associated with this model item.
	 * @return  List of VAlidationError objects.
	 */
	public Iterable<ValidationError> getValidationErrors();

	/**
	 * Returns the validation error of this model item preceeding the given validation error.
	 * @return  Previous validation error (or null).
	 */
	public ValidationError getPreviousValidationError(ValidationError validation_error);

	/**
	 * Returns the validation error of this model item following the given validation error.
	 * @return  Next validation error (or null).
	 */
	public ValidationError getNextValidationError(ValidationError validation_error);

	/**
	 * Returns the current validation state.
	 * @return  Validation state.
	 */
	public byte getValidationState();

	/**
	 * Resets the validation state.
	 * @param reset_sub_item_validation_states  If true, resets the validation states of all sub items.
	 */
	public void resetValidationState(boolean reset_sub_item_validation_states);

	/**
	 * Method invoked by a sub-item whenever its validation state changes.
	 * @param sub_item  Modified sub-item.
	 */
	public void validationStateChanged(ModelItem sub_item);

	/**
	 * Runs a semantic validation of this model item.
	 * @return  Validation report.
	 */
	public boolean validate(ValidationReport report);

	/**
	 * Returns the number of validation errors.
	 * @return  Error count.
	 */
	public int getErrorCount(boolean recursive);

	/**
	 * Collects the model features represented by this model item.
	 * @param feature_set  Information model feature set.
	 */
	public void collectModelFeatures(InformationModelFeatureSet feature_set);

	/**
	 * Executes a visitor on this model item.
	 * @param visitor  Visitor to be executed.
	 */
	public byte executeVisitor(ModelItemVisitor visitor);

}
