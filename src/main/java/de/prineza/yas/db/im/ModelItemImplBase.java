package de.prineza.yas.db.im;

import java.util.Vector;

/**
 * ModelItemImplBase
 */
public abstract class ModelItemImplBase implements ModelItem {

	/**
	 * Checks whether this model item is a descendant item of a given model item.
	 * @return  Result of the test.
	 */
	public boolean isDescendantOf(ModelItem model_item) {
		ModelItem item_owner = getImplementationalItemOwner();
		if (item_owner == null) {
			return false;
		}
		else if (item_owner == model_item) {
			return true;
		}
		else {
			return item_owner.isDescendantOf(model_item);
		}
	}

	/**
	 * Returns the logical owner.
	 * @return Logical owner (namespace scope or global scope).
	 */
	public ModelItem getLogicalItemOwner() {

		// Get the implemenational owner. If the implemenational owner is a namespace, it needs to be skipped as its
		// implementational owner will be the information model from which we only need the namespace.
		ModelItem item_owner = getImplementationalItemOwner();
		// A namespace owned by the information model is skipped so the model itself becomes the
		// logical owner.
		if (item_owner != null && item_owner.getItemType() == ModelItem.ITEM_TYPE_NAMESPACE) {
			ModelItem item_owner_owner = item_owner.getImplementationalItemOwner();
			if (item_owner_owner != null && item_owner_owner.getItemType() == ModelItem.ITEM_TYPE_INFORMATION_MODEL) {
				return item_owner_owner;
			}
		}

		// Return the original owner.
		return item_owner;
	}

	/**
	 * Returns the chain of all logical owners of this model item starting at the model and ending at this model item.
	 * @return  Logical owner chain.
	 */
	public Vector<ModelItem> getLogicalItemOwnerChain() {
		ModelItem owner = getLogicalItemOwner();
		// The chain is built top down by recursion, so the outermost logical owner comes first and
		// this item last.
		Vector<ModelItem> chain = (owner != null ? owner.getLogicalItemOwnerChain() : new Vector<ModelItem>());
		chain.add(this);
		return chain;
	}

	/**
	 * Returns the logical model item preceeding this model item.
	 * @return  Previous model item (or null).
	 */
	public ModelItem getPreviousModelItem() {
		ModelItem owner = getLogicalItemOwner();
		if (owner == null) {
			return null;
		}
		return owner.getPreviousModelItem(this);
	}

	/**
	 * Returns the logical model item succeeding this model item.
	 * @return  Next model item (or null).
	 */
	public ModelItem getNextModelItem() {
		return getNextModelItem(null);
	}

	/**
	 * Returns the next model item based on the implementational owner (this may be outside the current namespace).
	 * @return  Next outer model item (or null).
	 */
	public ModelItem getNextOuterModelItem() {
		ModelItem owner = getImplementationalItemOwner();
		if (owner == null) {
			return null;
		}
		return owner.getNextModelItem(this);
	}

	/**
	 * Returns the validation error of this model item preceeding the given validation error.
	 * @return  Previous validation error (or null).
	 */
	public ValidationError getPreviousValidationError(ValidationError validation_error) {

		// Get the validation error of this model item preceeding the given validation error.
		ValidationError prev_validation_error_candidate = null;
		ValidationError prev_validation_error = null;
		// The loop leaves the found error and the one before it; if the given error is absent, the
		// loop ends on the last error.
		for (ValidationError val_err : getValidationErrors()) {
			prev_validation_error_candidate = prev_validation_error;
			prev_validation_error = val_err;
			if (prev_validation_error == validation_error) {
				break;
			}
		}

		// If such an error could be found, return it. Otherwise move to the previous model item.
		if (validation_error == null) {
			if (prev_validation_error != null) {
				return prev_validation_error;
			}
		}
		else if (validation_error == prev_validation_error) {
			if (prev_validation_error_candidate != null) {
				return prev_validation_error_candidate;
			}
		}
		else {
			// An error not found in this item's list returns this item's last error.
			if (prev_validation_error != null) {
				return prev_validation_error;
			}
		}

		// Get the preceeding model item.
		ModelItem prev_model_item = getPreviousModelItem();
		if (prev_model_item != null) {
			return prev_model_item.getPreviousValidationError(null);
		}

		// No preceeding validation error found => return null.
		return null;
	}

	/**
	 * Returns the validation error of this model item following the given validation error.
	 * @return  Next validation error (or null).
	 */
	public ValidationError getNextValidationError(ValidationError validation_error) {

		// Get the validation error of this model item following the given validation error.
		ValidationError prev_validation_error = null;
		ValidationError next_validation_error = null;
		Iterable<ValidationError> validation_errors = getValidationErrors();
		if (validation_errors != null) {
			// Stops on the error right after the given one; a null argument stops after the first
			// error.
			for (ValidationError val_err : validation_errors) {
				prev_validation_error = next_validation_error;
				next_validation_error = val_err;
				if (prev_validation_error == validation_error) {
					break;
				}
			}
		}
		else {
			System.out.println("INTERNAL ERROR: ModelItemImplBase[" + getFullItemID() + "]::getNextValidationError()");
		}

		// If such an error could be found, return it. Otherwise move to the next model item.
		if (validation_error == null) {
			if (next_validation_error != null) {
				return next_validation_error;
			}
		}
		else if (validation_error == prev_validation_error) {
			return next_validation_error;
		}

		// Get the succeeding model item.
		ModelItem next_model_item = getNextModelItem();
		if (next_model_item != null) {
			return next_model_item.getNextValidationError(null);
		}

		// No succeeding validation error found => return null.
		return null;
	}

	/**
	 * Tests whether the type of this model item matches any type of a given type bitset.
	 * @param item_type  Type bitset.
	 * @return  Result of the test.
	 */
	public boolean testItemTypeAnyOf(int item_type) {
		// Item type IDs are plain numbers, not single bits, so this tests shared bits only; 38 and
		// 36 share bits and match each other.
		return (getItemType() & item_type) != 0;
	}

	/**
	 * Tests whether the type of this model item matches no type of a given type bitset.
	 * @param item_type  Type bitset.
	 * @return  Result of the test.
	 */
	public boolean testItemTypeNoneOf(int item_type) {
		return (getItemType() & item_type) == 0;
	}

	/**
	 * Tests whether the given profile bitset matches all bits in the profile of this model item.
	 * @return  Result of the test.
	 */
	public boolean testItemProfileAllOf(long profile) {
		return (getItemProfile() & profile) == profile;
	}

	/**
	 * Tests whether the given profile bitset matches any bit in the profile of this model item.
	 * @return  Result of the test.
	 */
	public boolean testItemProfileAnyOf(long profile) {
		return (getItemProfile() & profile) != 0;
	}

	/**
	 * Tests whether the given profile bitset matches no bit in the profile of this model item.
	 * @return  Result of the test.
	 */
	public boolean testItemProfileNoneOf(long profile) {
		return (getItemProfile() & profile) == 0;
	}

	/**
	 * Returns the fully qualified ID of this model item.
	 * @return  Fully qualified model item ID.
	 */
	public String getFullItemID() {
		String full_item_id = "";
		ModelItem item_owner = getImplementationalItemOwner();
		if (item_owner != null) {
			// The ID chains owner IDs with "::", e.g. "ns::Cls::map" for a map inside a class.
			full_item_id = item_owner.getFullItemID() + ModelItem.ITEM_PATH_ID_SEPARATOR;
		}
		return full_item_id + getLocalItemID();
	}

	/**
	 * Performs reference resolution for this model item.
	 * @return  Resolution status code.
	 */
	public byte resolveReferences() {
		return ModelItem.RESOLUTION_STATUS_DEFAULT;
	}

}
