/*
 * Models a set-valued data type in a model tree: a nullable flag, an element type, and optional
 * minimum and maximum sizes that can be given as text. Each setter sets a per-property bit in a
 * change mask. The owner is told once, when the first bit appears, and any validation result drops
 * back to state 0. validate checks the sizes and the element type, stores its errors, sets state 1
 * or 2 and then validates the element type; later state reports from the element can move this
 * item between 2 and 3. equals and isSubTypeOf compare against another set type after resolving
 * the argument's effective type, and model traversal visits this item before its element type.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

public class SetType extends DataTypeImplBase implements DataType,
                                                         NamedTypeProvider {

/**
 * Property ids run from 1 to 5 and serve both as bit positions (id minus one) in the change mask
 * and as one-based indexes into the name table.
 */
public final static byte PROPERTY_MIN = 1;
public final static byte 
	PROPERTY_NULLABLE              = PROPERTY_MIN;
public final static byte 
	PROPERTY_TYPE_EXPRESSION       = 2;
public final static byte 
	PROPERTY_MIN_SIZE              = 3;
public final static byte 
	PROPERTY_MAX_SIZE              = 4;
public final static byte 
	PROPERTY_SUB_ITEM_PROPERTIES   = 5;
public final static byte 
	PROPERTY_MAX                   = 5;

private final static String [] s_property_names = 
{
	"nullable",
	"type expression",
	"minimum size",
	"maximum size",
	"sub item properties",
};
	
private boolean m_nullable = true;

private DataType m_element_type;

/**
 * These are the effective sizes used by comparisons and validation. They are 0 whenever no size is
 * specified or the given text failed to parse, and 0 reads as "no bound".
 */
private int m_min_size = 0;
private int m_max_size = 0;
/**
 * Parsed sizes, null when unspecified or malformed; this is what separates an explicit "0" from no
 * value at all.
 */
private Integer m_specified_min_size;
private Integer m_specified_max_size;

/**
 * Raw text that failed to parse as an integer, kept so it can be shown back and reported by
 * validate. It becomes null again once a valid number or null is set.
 */
private String m_malformed_min_size;
private String m_malformed_max_size;

private boolean m_alive = true;

/**
 * Bit mask of the properties changed since the last clearChangedState.
 */
private byte m_changes = 0;
/**
 * Set by validate, by resetValidationState and by element reports; any own property change returns
 * it to 0.
 */
private byte m_validation_state = 0;
private Vector<ValidationError> m_validation_errors = new Vector<>();

public
SetType(NamedTypeProvider parent)
{
	super(parent);
}

public
SetType(
	NamedTypeProvider parent,
	DataType element_type)
{
	super(parent);
	setElementType(element_type);
}

public
SetType(
	NamedTypeProvider parent,
	boolean nullable,
	DataType element_type,
	String min_size,
	String max_size)
{
	super(parent);
	setNullable(nullable);
	setElementType(element_type);
	setMinSize(min_size);
	setMaxSize(max_size);
}

@Override
public ModelItem
getPreviousModelItem(ModelItem ref)
{
	// With no reference, the previous item is the last one inside the element type's subtree, or
	// this item if there is no element type. From any reference it steps back to this item.
	if (ref == null) {
		if (m_element_type != null)
			 return m_element_type.getPreviousModelItem(null);
		else return this;
	}
	else
		return this;
}

@Override
public ModelItem
getNextModelItem(ModelItem ref)
{
	// Traversal visits this item first and then its element type: a null reference yields the
	// element type, and after that control passes to the owner's next item after this one. Without
	// an owner the walk ends with null instead.
	if ( m_owner == null) {
		if (m_element_type == null)
			 return null;
		else if
			(ref == null)
				 return m_element_type;
			else return null;
	}
	else if
		(m_element_type == null)
			 return m_owner.getNextModelItem(this);
		else if
		(ref == null)
			 return m_element_type;
		else return m_owner.getNextModelItem(this);
}

@Override
public int
getItemType()
{
	return 37;
}

@Override
public long
getItemProfile()
{
	return 50L;
}

@Override
public String
getLocalItemID()
{
	return "set";
}

@Override
public boolean
isNullable()
{
	return m_nullable;
}

@Override
public void
setNullable(boolean nullable)
{
	if (m_nullable == nullable)
		return;
	m_nullable = nullable;
	markChanged(PROPERTY_NULLABLE);
}

public DataType
getElementType()
{
	return m_element_type;
}

public void
setElementType(DataType dt)
{
	// Equality goes through DataType.equals, so assigning a structurally equal element type
	// records no change.
	if ((m_element_type == null && dt == null) || (m_element_type != null && dt != null && m_element_type.equals(dt)))
		return;
	
	m_element_type = dt;
	markChanged(PROPERTY_TYPE_EXPRESSION);
}

public int
getMinSize()
{
	return m_min_size;
}

public Integer
getSpecifiedMinSize()
{
	return m_specified_min_size;
}

public String
getSpecifiedMinSizeRepresentation()
{
	if      (m_malformed_min_size != null)
			 return m_malformed_min_size;
	else if (m_specified_min_size != null)
			 return m_specified_min_size.toString();
	else
		return null;
}

public void
setSpecifiedMinSize(Integer min_size)
{
	// Returns early only when no malformed text is pending. After setMinSize("abc"), a call with
	// null still runs, clears the stored text and marks a change.
	if (m_malformed_min_size == null && ((m_specified_min_size == null && min_size == null) || m_specified_min_size != null && min_size != null && m_specified_min_size.intValue() == min_size.intValue()))
		return;
	
	m_specified_min_size = min_size;
	m_min_size = min_size == null ? 0 : min_size.intValue();
	m_malformed_min_size = null;
	
	markChanged(PROPERTY_MIN_SIZE);
}

public void
setMinSize(String min_size)
{
	// Null and empty text both mean "unspecified", the same as setSpecifiedMinSize(null).
	if (min_size == null || min_size.isEmpty()) {
		setSpecifiedMinSize(null);
		return;
	}
	// new Integer(String) rejects text such as "abc", "3.5" or values beyond int range. Negative
	// text like "-3" parses here and is caught later by validate.
	try {
		setSpecifiedMinSize(new Integer(min_size));
	}
	catch (Exception e) {
		m_specified_min_size = null;
		m_min_size = 0;
		// Repeating the same malformed text does not mark a second change; a different bad text
		// does.
		if (!min_size.equals(m_malformed_min_size)) {
			m_malformed_min_size = min_size;
			markChanged(PROPERTY_MIN_SIZE);
		}
	}
}

public int
getMaxSize()
{
	return m_max_size;
}

public Integer
getSpecifiedMaxSize()
{
	return m_specified_max_size;
}

public String
getSpecifiedMaxSizeRepresentation()
{
	if      (m_malformed_max_size != null)
			 return m_malformed_max_size;
	else if (m_specified_max_size != null)
			 return m_specified_max_size.toString();
	else
		return null;
}

public void
setSpecifiedMaxSize(Integer max_size)
{
	// Same rule as setSpecifiedMinSize: pending malformed text forces the update even when the
	// numeric value is unchanged.
	if (m_malformed_max_size == null && ((m_specified_max_size == null && max_size == null) || m_specified_max_size != null && max_size != null && m_specified_max_size.intValue() == max_size.intValue()))
		return;
	
	m_specified_max_size = max_size;
	m_max_size = max_size == null ? 0 : max_size.intValue();
	m_malformed_max_size = null;
	
	markChanged(PROPERTY_MAX_SIZE);
}

public void
setMaxSize(String max_size)
{
	if (max_size == null || max_size.isEmpty()) {
		setSpecifiedMaxSize(null);
		return;
	}
	try {
		setSpecifiedMaxSize(new Integer(max_size));
	}
	catch (Exception e) {
		m_specified_max_size = null;
		m_max_size = 0;
		if (!max_size.equals(m_malformed_max_size)) {
			m_malformed_max_size = max_size;
			markChanged(PROPERTY_MAX_SIZE);
		}
	}
}

@Override
public boolean
equals(DataType data_type)
{
	// Compares against the argument's effective type; once the item type check passes, the
	// argument is cast to SetType.
	data_type = UtilityFunctions.getEffectiveType(data_type);
	
	if (data_type == null)
		return false;
	else if
		(this == data_type)
			return true;
	else if
		(data_type.getItemType() != ITEM_TYPE_SET)
			return false;
	else {
		final SetType set_type = (SetType) data_type;
		
		// The textual size representations must match as well as the effective sizes. So an
		// unspecified minimum (null) differs from an explicit "0" and from malformed text,
		// although all three give an effective size of 0. Element types must be both null or equal
		// by DataType.equals.
		if (set_type.m_nullable != m_nullable)
			return false;
		else if
			(m_min_size != set_type.m_min_size)
				return false;
		else if
			(m_max_size != set_type.m_max_size)
				return false;
		else if
			(!UtilityFunctions.areEqual(getSpecifiedMinSizeRepresentation(), set_type.getSpecifiedMinSizeRepresentation()))
				return false;
		else if
			(!UtilityFunctions.areEqual(getSpecifiedMaxSizeRepresentation(), set_type.getSpecifiedMaxSizeRepresentation()))
				return false;
		else if
			((m_element_type == null || set_type.m_element_type == null) && (m_element_type != set_type.m_element_type))
				return false;
		else if ((m_element_type != null && !m_element_type.equals(set_type.m_element_type)) )
			return false;
		else
			return true;
	}
}

@Override
public boolean
isSubTypeOf(DataType data_type)
{
	data_type = UtilityFunctions.getEffectiveType(data_type);
	
	if (data_type == null)
		return false;
	else if
		(this == data_type)
			return true;
	else if
		(data_type.getItemType() != ITEM_TYPE_SET)
			return false;
	else {
		final SetType set_type = (SetType) data_type;
		
		// This set is a subtype when all of the following hold. It is no more nullable than the
		// other. Its minimum reaches any positive minimum of the other. Its maximum is non-zero
		// and within any positive maximum of the other. Its element type is a subtype of the
		// other's. Example: against an other maximum of 10, this maximum 0 (unbounded) fails and
		// this maximum 8 passes.
		if      (!set_type.m_nullable && m_nullable)
				 return false;
		else if
			(set_type.m_min_size > 0 && m_min_size < set_type.m_min_size)
				return false;
		else if
			(set_type.m_max_size > 0 && (m_max_size > set_type.m_max_size || m_max_size == 0))
				return false;
		else if
			((m_element_type == null || set_type.m_element_type == null) && (m_element_type != set_type.m_element_type)) {
			return false;
		}
		else if (
			(m_element_type != null && !m_element_type.isSubTypeOf(set_type.m_element_type)))
				 return false;
		else     return true;
	}
}

@Override
public NamedType
getNamedType(String pathname)
{
	// Requires the owner to implement NamedTypeProvider; the lookup is passed on unchanged.
	return ((NamedTypeProvider) m_owner).getNamedType(pathname);
}

@Override
public NamedModelItem
getNamedModelItem(String pathname)
{
	// Requires the owner to implement NamedModelItemProvider.
	return ((NamedModelItemProvider) m_owner).getNamedModelItem(pathname);
}

@Override
public NamespaceScope
getParentNamespaceScope()
{
	final ModelItem owner = getLogicalItemOwner();
	
	// Walks up the logical owners until one whose item profile includes mask 8, which is returned
	// as the scope. Each owner passed on the way must implement NamedTypeProvider, and no owner
	// gives null.
	if      (owner == null)
			 return null;
	else if (owner.testItemProfileAnyOf(8L))
			 return (NamespaceScope) owner;
	else     return ((NamedTypeProvider) owner).getParentNamespaceScope();
}

public void
resolveNamedTypeReferences()
{
	// Only the element type holds references to resolve.
	ModelItemUtil.resolveNamedTypeReferences(m_element_type);
}

@Override
public boolean
isAlive()
{
	return m_alive;
}

@Override
public void
delete()
{
	// The element subtree is deleted before this item detaches. Afterwards the error list is null,
	// so validation methods must not be called on a deleted item.
	m_alive  = false;
	
	if (m_element_type != null) {
		m_element_type.delete();
		m_element_type = null;
	}
	m_owner = null;
	m_validation_errors.clear();
	m_validation_errors = null;
}

@Override
public String
getPropertyName(byte property_id)
{
	// Index 0 of the name table holds "nullable" and PROPERTY_NULLABLE is 1, so each id reads the
	// entry one below its own value.
	return s_property_names[property_id - 1];
}

@Override
public void
subItemChanged(ModelItem sub_item)
{
	markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
}

private void
markChanged(byte property_id)
{
	// The previous mask is kept to detect the move from unchanged to changed.
	final byte changes_before = m_changes;
	
	// each property owns bit (property_id - 1) of m_changes
	m_changes |= (1 << (property_id-1));
	
	// The owner hears only about the first change until clearChangedState empties the mask. For
	// example, changing nullable and then the minimum size sends one notice.
	if (changes_before == 0 && m_changes != 0 && m_owner != null)
		m_owner.subItemChanged(this);
	
	// Sub-item changes are left out because the element type's validation reaches this item
	// through validationStateChanged. Any own change marks the model as modified and resets the
	// state to 0, which also notifies the owner if the state was 3.
	if (property_id != PROPERTY_SUB_ITEM_PROPERTIES && m_validation_state != 0) {
		getModel().setModifiedSinceLastValidation();
		setValidationState((byte) 0);
	}
}

@Override
public void
clearChangedState()
{
	// Clears only this item's mask; the element type keeps its own.
	m_changes = 0;
}

@Override
public boolean
isChanged(boolean recursive)
{
	if (recursive)
		return
			m_changes != 0 ||
			(m_element_type != null && m_element_type.isChanged(true));
	else
		return m_changes != 0;
}

public boolean
isPropertySubTreeChanged(byte property_id)
{
	// Only the type expression has a subtree. With an element type present it reports that type's
	// recursive change; otherwise it reports this item's own bit, for example after the type was
	// set to null.
	switch (property_id) {
	case PROPERTY_TYPE_EXPRESSION:
		return
			m_element_type == null ?
				isPropertyChanged(property_id) : m_element_type.isChanged(true);
	
	default:
		return false;
	}
}

@Override
public boolean
isPropertyChanged(byte property_id)
{
	// Ids outside 1 to 5 report as unchanged.
	if (property_id >= PROPERTY_MIN && property_id <= PROPERTY_MAX)
		return 0 != ((1 << (property_id-1)) & m_changes);
	else
		return false;
}

// Validation ----------------------------------------------------------

@Override
public Iterable<ValidationError>
getValidationErrors()
{
	return m_validation_errors;
}

@Override
public byte
getValidationState()
{
	return m_validation_state;
}

@Override
public void
resetValidationState(boolean recursive)
{
	// Going through setValidationState lets the owner hear about a move out of state 3.
	if (m_validation_state != 0)
		setValidationState((byte) 0);
	
	m_validation_errors.clear();
	
	if (recursive && m_element_type != null)
		m_element_type.resetValidationState(true);
}

@Override
public void
validationStateChanged(ModelItem model_item)
{
	// Reacts only to the element type. State 3 drops to 2 when the element leaves 3, and 2 rises
	// to 3 once the element reaches 3; states 0 and 1 are left as they are.
	if      (model_item != m_element_type)
			 return;
	else if (m_validation_state == 3	&&
			 model_item.getValidationState() != 3)
		setValidationState((byte) 2);
	else if (m_validation_state == 2	&&
			 model_item.getValidationState() == 3)
		setValidationState((byte) 3);
}

private void
setValidationState(byte new_state)
{
	// The owner is notified only on a move from 2 to 3 or out of 3; moves such as 1 to 2 or 0 to 1
	// stay silent.
	final boolean change =
		(m_validation_state == 2 && new_state == 3) ||
		(m_validation_state == 3 && new_state != 3);
	
	m_validation_state = new_state;
	
	if (change && m_owner != null)
		m_owner.validationStateChanged(this);
}

@Override
public boolean
validate(ValidationReport report)
{
	boolean valid = true;
	
	m_validation_errors.clear();
	
	// Malformed text is checked first, since its effective size of 0 would pass the numeric test.
	if      (m_malformed_min_size != null) {
		ValidationError e = new ValidationError(
			this,
			42,
			"Minimum set size is invalid: " + m_malformed_min_size,
			PROPERTY_MIN_SIZE);
		m_validation_errors.add(e);
		report.addEntry(e);
		valid = false;
	}
	else if
		(m_min_size < 0) {
		ValidationError e = new ValidationError(
			this,
			42,
			"Minimum set size is invalid: " + m_min_size,
			PROPERTY_MIN_SIZE);
		m_validation_errors.add(e);
		report.addEntry(e);
		valid = false;
	}
	// An explicit maximum must be positive, while an explicit minimum of 0 is accepted.
	if      (m_malformed_max_size != null) {
		ValidationError e = new ValidationError(
			this,
			41,
			"Maximum set size is invalid: " + m_malformed_max_size,
			PROPERTY_MAX_SIZE);
		m_validation_errors.add(e);
		report.addEntry(e);
		valid = false;
	}
	else if (
		m_specified_max_size != null && m_max_size <= 0) {
		ValidationError e = new ValidationError(
			this,
			41,
			"Maximum set size is invalid: " + m_max_size,
			PROPERTY_MAX_SIZE);
		m_validation_errors.add(e);
		report.addEntry(e);
		valid = false;
	}
	
	// The order check applies only when both bounds are positive. A minimum of 5 with a maximum of
	// 3 yields one error tagged with both size properties.
	if (m_min_size > 0 && m_max_size > 0 && m_min_size > m_max_size) {
		ValidationError e = new ValidationError(
			this,
			43,
			"Minimal set size " + m_min_size + " greater than maximal set size " + m_max_size,
			PROPERTY_MIN_SIZE);
		e.addPropertyID(PROPERTY_MAX_SIZE);
		m_validation_errors.add(e);
		report.addEntry(e);
		valid = false;
	}
	
	if (m_element_type == null) {
		ValidationError e = new ValidationError(
			this,
			40,
			"Element type of set type not defined",
			PROPERTY_TYPE_EXPRESSION);
		m_validation_errors.add(e);
		report.addEntry(e);
		valid = false;
	}
	// This item's own state is set before the element is validated. The ok entry is added only
	// when this item's own checks pass.
	setValidationState(
		valid ? (byte) 2 : (byte) 1);
	
	if (valid)
		report.addEntry(this, 0, null);
	// The non-short-circuit & always runs the element's validation, so its errors are reported
	// even when this item failed. The result is false if either part fails.
	if (m_element_type != null)
		valid = valid & m_element_type.validate(report);
	return
		valid;
}

@Override
public int
getErrorCount(boolean recursive)
{
	// Counts the errors from the last validate; with recursive set, the element subtree's errors
	// are added.
	int c = m_validation_errors.size();
	
	if (recursive && m_element_type != null)
		c +=   m_element_type.getErrorCount(true);
	return
		c;
}

// Model features ---------------------------------------------------


@Override
public void
collectModelFeatures(InformationModelFeatureSet set)
{
	set.add("setType");
	
	if (m_nullable)
		set.add("setType.nullable");
	if (m_min_size > 0)
		set.add("setType.minSize");
	if (m_max_size > 0)
		set.add("setType.masSize");
	if (m_owner != null) {
		String s = null;
		// The owner's item type picks the context prefix. For a map owner (cast to MapType),
		// identity decides between key and value; if neither matches, no context feature is added.
		switch (m_owner.getItemType()) {
		case 33:
			s = "arrayType.of";
			break;
		case 36:
			s = "listType.of";
			break;
		case 37:
			s = "setType.of";
			break;
		case 38: {
			if      (((MapType) m_owner).getKeyType() == this)
					 s = "mapType.keyOf";
			else if (((MapType) m_owner).getValueType() == this)
					 s = "mapType.valueOf";
		}
		break;
		case 49:
			s = "attribute.of";
			break;
		default:
			// Owner kinds not listed are named by their full item id in brackets.
			s =   "[" + m_owner.getFullItemID() + "]" + "." + "of";
		}
		if (s != null)
			set.add(s + "." + "setType");
	}
	else {
		set.add("[].of.setType");
	}
	
	if (m_element_type != null)
		m_element_type.collectModelFeatures(set);
}

// ModelItem visitor support ----------------------------------------

@Override
public byte
executeVisitor(ModelItemVisitor visitor)
{
	// A result of 0 continues into the element type. Only 2 is passed upward; every other result,
	// including the element's, becomes 0.
	byte res = visitor.execute(this);
	
	if (res == 0 && m_element_type != null)
		res = m_element_type.executeVisitor(visitor);
	if (res == 2)
		return res;
	else
		return 0;
}

}
