/*
 * An abstract ModelItem base that gives every interface method a fixed, inert answer so subclasses
 * override only what they support. Type and profile are zero, and every mask test is false. Owner,
 * model, neighbor, ID and validation-error lookups return null. The item reports itself alive,
 * valid and unchanged. Mutators such as delete, change tracking and state resets do nothing.
 * Nothing is shared between calls, so no call order applies.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

abstract public class PseudoModelItem implements ModelItem {
    public int getItemType() {
        return 0;
    }

    /**
     * Both this any-of test and the none-of test below return false, so a pseudo item fails
     * positive and negative type filters alike.
     */
    public boolean testItemTypeAnyOf(int type_mask) {
        return false;
    }

    public boolean testItemTypeNoneOf(int type_mask) {
        return false;
    }

    public long getItemProfile() {
        return 0l;
    }

    /**
     * All three profile tests return false regardless of the mask, matching the zero profile only
     * for the any-of case.
     */
    public boolean testItemProfileAllOf(long profile_mask) {
        return false;
    }

    public boolean testItemProfileAnyOf(long profile_mask) {
        return false;
    }

    public boolean testItemProfileNoneOf(long profile_mask) {
        return false;
    }

    public InformationModel getModel() {
        return null;
    }

    public boolean isDescendantOf( ModelItem owner_item ) {
        return false;
    }

    public ModelItem getLogicalItemOwner() {
        return null;
    }

    public ModelItem getImplementationalItemOwner() {
        return null;
    }

    public Vector<de.prineza.yas.db.im.ModelItem> getLogicalItemOwnerChain() {
        return null;
    }

    public Vector<de.prineza.yas.db.im.ModelItem> getImplementationalItemOwnerChain() {
        return null;
    }

    public ModelItem getPreviousModelItem() {
        return null;
    }

    public ModelItem getNextModelItem() {
        return null;
    }

    public ModelItem getPreviousModelItem(ModelItem m) {
        return null;
    }
    public ModelItem getNextModelItem(ModelItem m) {
        return null;
    }

    public ModelItem getNextOuterModelItem() {
        return null;
    }

    public String getLocalItemID() {
        return null;
    }

    public String getFullItemID() {
        return null;
    }

    /**
     * Because delete below does nothing, an instance stays alive for its whole life.
     */
    public boolean isAlive() {
        return true;
    }

    public void delete() {
    }

    public String getPropertyName( byte property_code ) {
        return null;
    }

    public void subItemChanged( ModelItem m) {
    }

    public void clearChangedState() {
    }

    public boolean isPropertyChanged( byte property_code ) {
        return false;
    }

    public boolean isChanged() {
        return false;
    }

    public byte resolveReferences() {
        return 0;
    }

    public Iterable<ValidationError> getValidationErrors() {
        return null;
    }

    public ValidationError getPreviousValidationError(ValidationError ve) {
        return null;
    }

    public ValidationError getNextValidationError(ValidationError ve) {
        return null;
    }

    /**
     * This fixed state is reported even though validate never changes it.
     */
    public byte getValidationState() {
        return 3;
    }

    public void resetValidationState( boolean recursive ) {
    }

    public void validationStateChanged(ModelItem mo) {
    }

    /**
     * Adds nothing to the report and still succeeds, which matches the zero error count.
     */
    public boolean validate(ValidationReport r) {
        return true;
    }

    public int getErrorCount(boolean only_grave) {
        return 0;
    }

    public void collectModelFeatures(de.prineza.yas.db.im.InformationModelFeatureSet f) {
    }

    /**
     * The visitor is never invoked, and 0 is returned without visiting.
     */
    public byte executeVisitor(de.prineza.yas.db.im.ModelItemVisitor v) {
        return 0;
    }
}
