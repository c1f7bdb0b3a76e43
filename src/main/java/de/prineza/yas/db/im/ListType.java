/*
 * Models a list data type with nullability, an owned element type, optional minimum and maximum
 * sizes and a uniqueness flag. Each setter skips unchanged values and otherwise calls markChanged,
 * which sets a per-property bit, tells the owner on the first change and drops the validation
 * state back to 0. The size setters take text; text that does not parse is kept as a malformed
 * representation, so validate can report it and equals can compare it. Validation, change
 * tracking, error counting, feature collection, visiting and delete descend into the element type,
 * some of them only on a deep request.
 */
package de.prineza.yas.db.im;

import java.util.Vector;

/**
 * Implements the YAS list type.
 */
public class ListType
	extends DataTypeImplBase
	implements DataType, NamedTypeProvider
{

//--------------------------------------------------------
//	Implementation constants
//--------------------------------------------------------

	public static final byte PROPERTY_NULLABLE = 1;
	/**
	 * Property ids run from 1 to 6. markChanged and isPropertyChanged map id n to bit n-1 of
	 * m_changes, and getPropertyName maps it to index n-1 of s_property_names, so the ids must
	 * stay contiguous.
	 */
	public static final byte PROPERTY_TYPE_EXPRESSION = 2;
	public static final byte PROPERTY_MIN_SIZE = 3;
	public static final byte PROPERTY_MAX_SIZE = 4;
	public static final byte PROPERTY_UNIQUE = 5;
	public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 6;

	/**
	 * These bound the ids isPropertyChanged accepts; a new property needs PROPERTY_MAX raised and
	 * its name appended to s_property_names in id order.
	 */
	public static final byte PROPERTY_MIN = 1;
	public static final byte PROPERTY_MAX = 6;

	private static final String[] s_property_names = { "nullable",
													   "type expression",
													   "minimum size",
													   "maximum size",
													   "unique",
													   "sub item properties" };

//--------------------------------------------------------
//	Member variables
//--------------------------------------------------------

	private boolean	m_nullable = true;
	/**
	 * The element type belongs to this item: delete() deletes it, and validation, change tracking
	 * and visiting descend into it. It is null until set, and validate reports that as an error.
	 */
	private DataType m_element_type;
	/**
	 * This is the effective size used by comparisons and validation. 0 means no limit, and it is
	 * also what a missing or unparsable value yields.
	 */
	private int m_min_size = 0;
	private int m_max_size = 0;
	/**
	 * This holds the parsed value exactly as given, or null when it is absent or malformed. Unlike
	 * m_max_size it tells an explicit 0 apart from no value, which validate relies on to reject a
	 * maximum of "0".
	 */
	private Integer m_specified_min_size;
	private Integer m_specified_max_size;
	private boolean m_unique = false;

	/**
	 * This is the raw text of a size that failed to parse. It is non-null only while the matching
	 * specified value is null, and the next successful set clears it.
	 */
	private String m_malformed_min_size;
	private String m_malformed_max_size;

	private boolean m_alive = true;

	/**
	 * This is a bit set of changed properties, using bit n-1 for property id n; the six ids fit in
	 * a byte.
	 */
	private byte m_changes = 0;
	/**
	 * validate sets this to 1 on local errors and to 2 otherwise, and markChanged resets it to 0.
	 * setValidationState notifies the owner only on a move from 2 to 3 or away from 3.
	 */
	private byte m_validation_state = 0;
	private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();

//--------------------------------------------------------
//	Constructor
//--------------------------------------------------------

	public ListType(NamedTypeProvider named_type_provider)
	{
		super(named_type_provider);
	}

	public ListType(NamedTypeProvider named_type_provider,
					DataType list_element_type)
	{
		super(named_type_provider);

		setElementType(list_element_type);
	}

	public ListType(NamedTypeProvider named_type_provider,
					boolean is_nullable,
					DataType type_expression,
					String min_size_expression,
					String max_size_expression,
					boolean is_unique)
	{
		super(named_type_provider);

		setNullable(is_nullable);
		setElementType(type_expression);
		setMinSize(min_size_expression);
		setMaxSize(max_size_expression);
		setUnique(is_unique);
	}

//--------------------------------------------------------
//	ModelItem interface
//--------------------------------------------------------

	@Override
	public ModelItem getPreviousModelItem(ModelItem requesting_item)
	{
		// With no requesting item, this returns whatever the element type reports for a null
		// request. With a requesting item, or without an element type, it returns this item.
		if (requesting_item == null)
		{
			if (m_element_type != null)
				return m_element_type.getPreviousModelItem(null);
			else
				return this;
		}

		return this;
	}

	@Override
	public ModelItem getNextModelItem(ModelItem requesting_item)
	{
		// Without an owner, the element type is offered only to an unrestricted request, and the
		// walk ends in every other case.
		if (m_owner == null)
		{
			if (m_element_type == null)
				return null;
			else if (requesting_item == null)
				return m_element_type;
			else
				return null;
		}

		if (m_element_type == null)
		{
			// No element type: continue with the owner's next child item.
			return m_owner.getNextModelItem(this);
		}

		if (requesting_item == null)
		// Model item expects link _to_ current item => user iterates through
		// model items using unrestricted getNextModelItem() call.
		// => return next child item.
			return m_element_type;
		else
		// Model item expects link _from_ current item
		// => return this item's owner's next child item.
			return m_owner.getNextModelItem(this);
	}

	@Override
	public int getItemType()
	{
		return 36;
	}

	@Override
	public long getItemProfile()
	{
		return 50L;
	}

	@Override
	public String getLocalItemID()
	{
		return "list";
	}

//--------------------------------------------------------
//	List type interface
//--------------------------------------------------------

	@Override
	public boolean isNullable()
	{
		return m_nullable;
	}

	@Override
	public void setNullable(boolean nullable)
	{
		// An equal value returns early, so no change bit is set and the owner is not notified.
		if (m_nullable == nullable)
			return;

		m_nullable = nullable;

		markChanged(PROPERTY_NULLABLE);
	}

	public DataType getElementType()
	{
		return m_element_type;
	}

	public void setElementType(DataType element_type)
	{
		// Both null, or equal by DataType.equals, counts as unchanged.
		if (m_element_type == null && element_type == null ||
			m_element_type != null && element_type != null &&
			m_element_type.equals(element_type))
			return;

		m_element_type = element_type;

		markChanged(PROPERTY_TYPE_EXPRESSION);
	}

	/**
	 * Returns the minimum number of elements the list must contain. The value 0
	 * means that no valid minimum size is specified.
	 */
	public int getMinSize()
	{
		return m_min_size;
	}

	/**
	 * Returns the specified minimum number of elements the list must contain.
	 * The value null means that no valid minimum size is specified.<br>
	 * May return null.
	 */
	public Integer getSpecifiedMinSize()
	{
		return m_specified_min_size;
	}

	public String getSpecifiedMinSizeRepresentation()
	{
		if (m_malformed_min_size != null)
			return m_malformed_min_size;
		else if (m_specified_min_size != null)
			return m_specified_min_size.toString();
		else
			return null;
	}

	public void setSpecifiedMinSize(Integer min_size)
	{
		// The update is skipped only when no malformed text is pending and the value is unchanged.
		// When malformed text is pending, even an equal or null value goes through, so the text is
		// cleared and a change is recorded.
		if (m_malformed_min_size == null &&
			(m_specified_min_size == null && min_size == null ||
			 m_specified_min_size != null && min_size != null &&
			 m_specified_min_size.intValue() == min_size.intValue()))
		    return;

		m_specified_min_size = min_size;
		m_min_size = (min_size == null) ? 0 : min_size;
		m_malformed_min_size = null;

		markChanged(PROPERTY_MIN_SIZE);
	}

	public void setMinSize(String min_size)
	{
		// Null or empty text clears the minimum through setSpecifiedMinSize, which also discards
		// any pending malformed text.
		if (min_size == null || min_size.isEmpty())
		{
			setSpecifiedMinSize(null);

			return;
		}

		try
		{
			// new Integer(String) throws NumberFormatException for text such as "ten" or "2.5". A
			// leading sign is accepted, so "-1" is stored as -1 and is only rejected later by
			// validate.
			setSpecifiedMinSize(new Integer(min_size));
		}
		catch (Exception ex)
		{
			// Unparsable text leaves no numeric minimum, so comparisons treat the list as
			// unbounded below while validate reports the kept text.
			m_specified_min_size = null;
			m_min_size = 0;

			// Propagate change if the new min size (possibly) deviates from the previous one:
			if (!min_size.equals(m_malformed_min_size))
			{
				m_malformed_min_size = min_size;

				markChanged(PROPERTY_MIN_SIZE);
			}
		}
	}

	public int getMaxSize()
	{
		return m_max_size;
	}

	public Integer getSpecifiedMaxSize()
	{
		return m_specified_max_size;
	}

	public String getSpecifiedMaxSizeRepresentation()
	{
		if (m_malformed_max_size != null)
			return m_malformed_max_size;
		else if (m_specified_max_size != null)
			return m_specified_max_size.toString();
		else
			return null;
	}

	public void setSpecifiedMaxSize(Integer max_size)
	{
		if (m_malformed_max_size == null &&
			(m_specified_max_size == null && max_size == null ||
			 m_specified_max_size != null && max_size != null &&
			 m_specified_max_size.intValue() == max_size.intValue()))
		    return;

		m_specified_max_size = max_size;
		m_max_size = (max_size == null) ? 0 : max_size;
		m_malformed_max_size = null;

		markChanged(PROPERTY_MAX_SIZE);
	}

	public void setMaxSize(String max_size)
	{
		if (max_size == null || max_size.isEmpty())
		{
			setSpecifiedMaxSize(null);

			return;
		}

		try
		{
			// Parsing works as in setMinSize. "0" parses, so m_specified_max_size becomes 0 and
			// m_max_size becomes 0 (no limit), a combination validate reports as invalid.
			setSpecifiedMaxSize(new Integer(max_size));
		}
		catch (Exception ex)
		{
			m_specified_max_size = null;
			m_max_size = 0;

			// Propagate change if the new max size (possibly) deviates from the previous one:
			if (!max_size.equals(m_malformed_max_size))
			{
				m_malformed_max_size = max_size;

				markChanged(PROPERTY_MAX_SIZE);
			}
		}
	}

	public boolean isUnique()
	{
		return m_unique;
	}

	public void setUnique(boolean unique)
	{
		if (m_unique == unique)
			return;

		m_unique = unique;

		markChanged(PROPERTY_UNIQUE);
	}

//--------------------------------------------------------
//	DataType interface
//--------------------------------------------------------

	@Override
	public boolean equals(DataType dt)
	{
		// dt is first resolved with UtilityFunctions.getEffectiveType; if it resolves to null, the
		// types are unequal.
		DataType effective_dt = UtilityFunctions.getEffectiveType(dt);
		if (effective_dt == null)
			return false;

		if (this == effective_dt)
			return true;

		if (effective_dt.getItemType() != ITEM_TYPE_LIST)
			return false;

		// The cast relies on every item reporting ITEM_TYPE_LIST being a ListType.
		ListType lt = (ListType)effective_dt;
		if (lt.m_nullable != m_nullable)
			return false;

		if (lt.m_unique != m_unique)
			return false;

		if (m_min_size != lt.m_min_size)
			return false;

		if (m_max_size != lt.m_max_size)
			return false;

		// The representations also compare raw malformed text. For example, minimums "x" and "y"
		// both leave m_min_size at 0, but they make the lists unequal here.
		if (!UtilityFunctions.areEqual(getSpecifiedMinSizeRepresentation(), lt.getSpecifiedMinSizeRepresentation()))
			return false;

		if (!UtilityFunctions.areEqual(getSpecifiedMaxSizeRepresentation(), lt.getSpecifiedMaxSizeRepresentation()))
			return false;

		// Element types must both be absent or be equal:
		if (m_element_type == null && lt.m_element_type != null ||
			m_element_type != null && lt.m_element_type == null)
			return false;
		else if (m_element_type != null && !m_element_type.equals(lt.m_element_type))
			return false;

		return true;
	}

	@Override
	public boolean isSubTypeOf(DataType dt)
	{
		DataType effective_dt = UtilityFunctions.getEffectiveType(dt);
		if (effective_dt == null)
			return false;

		if (this == effective_dt)
			return true;

		if (effective_dt.getItemType() != ITEM_TYPE_LIST)
			return false;

		ListType lt = (ListType)effective_dt;
		// Nullability may only narrow: a nullable list is not a subtype of a non-nullable one, but
		// the reverse holds.
		if (!lt.m_nullable && m_nullable)
			// 'other' is not nullable but 'this' is => no	subtype:
			return false;

		// Limits of 0 on the other side accept anything. For example, this min 3 max 5 against
		// other min 2 max 10 passes. This max 0 against other max 10 fails, and so does this min 1
		// against other min 2.
		if (lt.m_min_size > 0)
		{
			if (m_min_size < lt.m_min_size)
				// 'other' type requires at least 'other' items but 'this' type only allows
				// for lesser than 'other' items => no subtype:
				return false;
		}

		if (lt.m_max_size > 0)
		{
			// 'other' has upper limit:
			if (m_max_size > lt.m_max_size || m_max_size == 0)
				// 'other' has lower upper limit or 'this' has no limit => no subtype:
				return false;
		}

		// Element types must both be absent or be sub types:
		if (m_element_type == null && lt.m_element_type != null ||
			m_element_type != null && lt.m_element_type == null)
			return false;
		else if (m_element_type != null && !m_element_type.isSubTypeOf(lt.m_element_type))
			return false;

		return true;
	}

//--------------------------------------------------------
//	NamedTypeProvider interface
//--------------------------------------------------------

	@Override
	public NamedType getNamedType(String qualified_name)
	{
		// Lookup is delegated to the owner cast to NamedTypeProvider, so it needs an owner of that
		// kind.
		return ((NamedTypeProvider)m_owner).getNamedType(qualified_name);
	}

	@Override
	public NamedModelItem getNamedModelItem(
			String qualified_model_item_reference)
	{
		// Lookup is delegated to the owner cast to NamedModelItemProvider.
		return ((NamedModelItemProvider)m_owner).getNamedModelItem(qualified_model_item_reference);
	}

//--------------------------------------------------------
//	NamedTypeClient interface
//--------------------------------------------------------

	@Override
	public NamespaceScope getParentNamespaceScope()
	{
		// The search walks up logical owners. An owner with profile flag 8L is returned as the
		// scope; any other owner is asked, as a NamedTypeProvider, for its own parent scope.
		ModelItem logical_owner = getLogicalItemOwner();
		if (logical_owner == null)
			return null;
		else if (logical_owner.testItemProfileAnyOf(8L))
			return (NamespaceScope)logical_owner;
		else
			return ((NamedTypeProvider)logical_owner).getParentNamespaceScope();
	}

	public void resolveNamedTypeReferences()
	{
		ModelItemUtil.resolveNamedTypeReferences(m_element_type);
	}

//--------------------------------------------------------
//	ModelItemImpl interface
//--------------------------------------------------------

	@Override
	public boolean isAlive()
	{
		return m_alive;
	}

	@Override
	public void delete()
	{
		// Deletion marks the item dead, deletes and drops the element type, unlinks the owner and
		// nulls the error list. After this, getValidationErrors returns null and validate or
		// resetValidationState would throw, so a deleted item must not be reused.
		m_alive = false;

		if (m_element_type != null)
		{
			m_element_type.delete();
			m_element_type = null;
		}

		m_owner = null;

		m_validation_errors.clear();
		m_validation_errors = null;
	}

	@Override
	public String getPropertyName(byte prop_id)
	{
		// The array is zero-based while property ids start at 1, so an id maps to the name at
		// index id-1. For example, id 1 returns "nullable".
		return s_property_names[prop_id-1];
	}

	@Override
	public void subItemChanged(ModelItem sub_item)
	{
		// Any change reported from below is recorded under PROPERTY_SUB_ITEM_PROPERTIES, which
		// markChanged exempts from resetting validation.
		markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
	}

	private void markChanged(byte property_id)
	{
		// The owner is notified only when the bits go from none to some. For example, setNullable
		// then setUnique gives m_changes 1, then 17 (bits 0 and 4), with a single subItemChanged
		// call until clearChangedState resets the bits.
		byte old_changes = m_changes;
		m_changes |= 1 << (property_id-1);
		if (old_changes == 0 && m_changes != 0)
		{
			if (m_owner != null)
				m_owner.subItemChanged(this);
		}

		// A local edit invalidates an earlier validation result, but sub-item changes do not.
		// getModel() is reached only when the state is non-zero, so the setters called from the
		// constructors, which start at state 0, never need it.
		if (property_id != PROPERTY_SUB_ITEM_PROPERTIES &&
			m_validation_state != 0)
		{
			getModel().setModifiedSinceLastValidation();

			setValidationState((byte) 0);
		}
	}

	@Override
	public void clearChangedState()
	{
		m_changes = 0;
	}

	@Override
	public boolean isChanged(boolean deep_check)
	{
		if (deep_check)
			return m_changes != 0 ||
				   (m_element_type != null && m_element_type.isChanged(true));
		else
			return m_changes != 0;
	}

	public boolean isPropertySubTreeChanged(byte property_id)
	{
		// Only the element type property has a subtree. With an element type, its deep change
		// state is reported; without one, the local bit is.
		switch (property_id)
		{
			case PROPERTY_TYPE_EXPRESSION:
				return m_element_type == null ?
						isPropertyChanged(property_id) :
						m_element_type.isChanged(true);
		}

		return false;
	}

	@Override
	public boolean isPropertyChanged(byte property_id)
	{
		// Ids outside 1..6 report as unchanged instead of testing unused bits.
		if (property_id < PROPERTY_MIN || property_id > PROPERTY_MAX)
			return false;

		return (1 << (property_id-1) & m_changes) != 0;
	}

//--------------------------------------------------------
//	ModelItemValidation interface
//--------------------------------------------------------

	@Override
	public Iterable<ValidationError> getValidationErrors()
	{
		return m_validation_errors;
	}

	@Override
	public byte getValidationState()
	{
		return m_validation_state;
	}

	@Override
	public void resetValidationState(boolean deep_reset)
	{
		if (m_validation_state != 0)
			setValidationState((byte) 0);

		// The errors are cleared even when the state is already 0.
		m_validation_errors.clear();

		if (deep_reset && m_element_type != null)
			m_element_type.resetValidationState(true);
	}

	@Override
	public void validationStateChanged(ModelItem item)
	{
		// Only the owned element type's state matters. An element leaving state 3 drops this item
		// from 3 to 2, which in turn notifies the owner.
		if (item != m_element_type)
			return;

		if (m_validation_state == 3 &&
			item.getValidationState() != 3)
			setValidationState((byte) 2);
	}

	private void setValidationState(byte new_state)
	{
		// The owner sees only moves from 2 to 3 and moves out of 3, such as 3 to 0 after an edit;
		// moves like 0 to 1 or 1 to 2 stay silent.
		boolean notify_owner = (m_validation_state == 2 && new_state == 3) ||
							   (m_validation_state == 3 && new_state != 3);

		m_validation_state = new_state;

		if (notify_owner && m_owner != null)
			m_owner.validationStateChanged(this);
	}

	@Override
	public boolean validate(ValidationReport report)
	{
		boolean valid = true;

		// Local errors are rebuilt on each run, while the element type keeps its own list.
		m_validation_errors.clear();

		if (m_malformed_min_size != null)
		{
			ValidationError ve = new ValidationError(
						this,
						32,
						"Minimum list size is invalid: "+m_malformed_min_size,
						PROPERTY_MIN_SIZE);
			m_validation_errors.add(ve);
			report.addEntry(ve);

			valid = false;
		}
		else if (m_min_size < 0)
		{
			// This catches a parsed negative minimum such as "-1"; 0 is allowed because it means
			// no limit.
			ValidationError ve = new ValidationError(
						this,
						32,
						"Minimum list size is invalid: "+m_min_size,
						PROPERTY_MIN_SIZE);
			m_validation_errors.add(ve);
			report.addEntry(ve);

			valid = false;
		}

		if (m_malformed_max_size != null)
		{
			ValidationError ve = new ValidationError(
						this,
						31,
						"Maximum list size is invalid: "+m_malformed_max_size,
						PROPERTY_MAX_SIZE);
			m_validation_errors.add(ve);
			report.addEntry(ve);

			valid = false;
		}
		else if (m_specified_max_size != null && m_max_size <= 0)
		{
			// An explicit maximum of 0 or less is rejected here. A missing maximum also gives
			// m_max_size 0, but it passes because m_specified_max_size is null.
			ValidationError ve = new ValidationError(
						this,
						31,
						"Maximum list size is invalid: "+m_max_size,
						PROPERTY_MAX_SIZE);
			m_validation_errors.add(ve);
			report.addEntry(ve);

			valid = false;
		}

		// The check runs only when both limits are set. For example, min 5 and max 3 give one
		// error tagged with both properties.
		if (m_min_size > 0 && m_max_size > 0)
		{
			if (m_min_size > m_max_size)
			{
				ValidationError ve = new ValidationError(
						this,
						33,
						"Minimal list size "+m_min_size+" greater than maximal list size "+m_max_size,
						PROPERTY_MIN_SIZE);
				ve.addPropertyID(PROPERTY_MAX_SIZE);
				m_validation_errors.add(ve);
				report.addEntry(ve);

				valid = false;
			}
		}

		if (m_element_type == null)
		{
			ValidationError ve = new ValidationError(
					this,
					30,
					"Element type of list type not defined",
					PROPERTY_TYPE_EXPRESSION);
			m_validation_errors.add(ve);
			report.addEntry(ve);

			valid = false;
		}

		// The local state is set before the element type is validated, so it reflects only this
		// item's own checks, while the returned value also folds in the element's result.
		setValidationState(valid ? (byte) 2 : (byte) 1);

		// The success entry for this item is added before any entries from the element type.
		if (valid)
			report.addEntry(this, 0, null);

		if (m_element_type != null)
			valid &= m_element_type.validate(report);

		return valid;
	}

	@Override
	public int getErrorCount(boolean deep_check)
	{
		// Without a deep check, the count covers only the errors from this item's last validate.
		int count = m_validation_errors.size();

		if (deep_check && m_element_type != null)
			count += m_element_type.getErrorCount(true);

		return count;
	}

//--------------------------------------------------------
//	InformationModelFeaturesProvider interface
//--------------------------------------------------------

	@Override
	public void collectModelFeatures(InformationModelFeatureSet feature_set)
	{
		// listType is added unconditionally, then one feature per option set, then a symbol for
		// the owner kind, and finally the element type's features.
		feature_set.add("listType");

		if (m_nullable)
			feature_set.add("listType.nullable");

		if (m_unique)
			feature_set.add("listType.unique");

		if (m_min_size > 0)
			feature_set.add("listType.minSize");

		if (m_max_size > 0)
			feature_set.add("listType.maxSize");

		if (m_owner != null)
		{
			String owner_basic_feature_symbol = null;

			// Owners are matched by item type number. For type 38 the owner is cast to MapType,
			// and only a key or value link to this item yields a symbol.
			switch (m_owner.getItemType())
			{
				case 36:
					owner_basic_feature_symbol = "listType.of";
					break;

				case 37:
					owner_basic_feature_symbol = "setType.of";
					break;

				case 38:
					MapType map_type = (MapType)m_owner;
					if (map_type.getKeyType() == this)
						owner_basic_feature_symbol = "mapType.keyOf";
					else if (map_type.getValueType() == this)
						owner_basic_feature_symbol = "mapType.valueOf";
					break;

				case 33:
					owner_basic_feature_symbol = "arrayType.of";
					break;

				case 49:
					owner_basic_feature_symbol = "attribute.of";
					break;

				default:
					// Other owners are identified by their model item locator:
					owner_basic_feature_symbol = "["+m_owner.getFullItemID()+"]"+'.'+"of";
					break;
			}

			// This is null only for a map owner that holds this item in neither slot, in which
			// case no owner feature is added.
			if (owner_basic_feature_symbol != null)
				feature_set.add(owner_basic_feature_symbol+'.'+"listType");
		}
		else
			feature_set.add("[].of.listType");

		if (m_element_type != null)
			m_element_type.collectModelFeatures(feature_set);
	}

//--------------------------------------------------------
//	Visitable interface
//--------------------------------------------------------

	@Override
	public byte executeVisitor(ModelItemVisitor visitor)
	{
		// The element type is visited only when the visitor returns 0 for this item. A final
		// result of 2 is passed up unchanged, and any other result becomes 0.
		byte ctrl = visitor.execute(this);
		if (ctrl == 0 && m_element_type != null)
			ctrl = m_element_type.executeVisitor(visitor);

		if (ctrl == 2)
			return ctrl;

		return 0;
	}
}
