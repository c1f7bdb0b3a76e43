/*
 * Models one class definition of an information model. It owns named items (attributes, constants,
 * nested types, typedefs, value generators) and links to one super class and any number of adopted
 * classes through NamedTypeReference objects. Its symbol table merges its own items with the
 * symbols passed on from those classes, and a lower scope priority number shadows a higher one.
 * addSymbol, removeSymbol and symbolNameChanged carry each symbol change down into every
 * registered extending class. Property edits set bits in a change mask and reset the validation
 * state, which validate later rebuilds for this class and its owned items.
 */
package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class Class
	extends ModelItemImplBase
	implements AttributeOwner, ConstantOwner, EnumerationTypeOwner, NamedModelItemOwner,
			   NamedType, NamedTypeReferenceChangeListener, NamespaceScope, RecordTypeOwner,
			   StringSelectionTypeOwner, TypeDefOwner, ValueGeneratorOwner
{
	/**
	 * Set to true by initializeProperties once the status default has been copied from the model.
	 */
	private boolean m_initialized = false;

	/**
	 * Property numbers 1 to 17 serve both as bit positions in m_changes (bit n-1 for property n)
	 * and, minus one, as indexes into s_property_names; PROPERTY_MIN and PROPERTY_MAX bound what
	 * isPropertyChanged accepts.
	 */
	public static final byte PROPERTY_MIN                = 1;
	public static final byte PROPERTY_NAME               = 1;
	public static final byte PROPERTY_DOCUMENTATION      = 2;
	public static final byte PROPERTY_CM_STATUS          = 3;
	public static final byte PROPERTY_AVAILABLE_SINCE_VERSION = 4;
	public static final byte PROPERTY_DEPRECATED_SINCE_VERSION = 5;
	public static final byte PROPERTY_ABSTRACT           = 6;
	public static final byte PROPERTY_SUPER_CLASS        = 7;
	public static final byte PROPERTY_ADOPTED_CLASSES    = 8;
	public static final byte PROPERTY_ITEM_TYPE          = 9;
	public static final byte PROPERTY_ATTRIBUTE_PASSING  = 10;
	public static final byte PROPERTY_SUB_ITEMS          = 11;
	public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 12;
	public static final byte PROPERTY_INSTANCE_NAME_SCHEME = 13;
	public static final byte PROPERTY_ENABLE_RELATIVE_ID  = 14;
	public static final byte PROPERTY_INSTANCE_DISPLAYED_NAME_SCHEME = 15;
	public static final byte PROPERTY_INSTANCE_SORT_KEY_SCHEME = 16;
	public static final byte PROPERTY_DISPLAYED_NAME      = 17;
	public static final byte PROPERTY_MAX                = 17;

	/**
	 * Entry i holds the name of property i+1, so a new property needs an entry at the matching
	 * position and a higher PROPERTY_MAX.
	 */
	@SuppressWarnings("nls")
	private static final String[] s_property_names =
	{
		/* PROPERTY_NAME              */ "name",
		/* PROPERTY_DOCUMENTATION     */ "documentation",
		/* PROPERTY_CM_STATUS         */ "configuration management status",
		/* PROPERTY_AVAILABLE_SINCE_VERSION */ "version of first availability",
		/* PROPERTY_DEPRECATED_SINCE_VERSION */ "version of deprecation",
		/* PROPERTY_ABSTRACT          */ "instantiability",
		/* PROPERTY_SUPER_CLASS       */ "super class",
		/* PROPERTY_ADOPTED_CLASSES   */ "adopted classes",
		/* PROPERTY_ITEM_TYPE         */ "item type",
		/* PROPERTY_ATTRIBUTE_PASSING */ "attribute passing",
		/* PROPERTY_SUB_ITEMS         */ "sub items",
		/* PROPERTY_SUB_ITEM_PROPERTIES */ "sub item properties",
		/* PROPERTY_INSTANCE_NAME_SCHEME */ "instance name scheme",
		/* PROPERTY_ENABLE_RELATIVE_ID */ "relative id enabledness",
		/* PROPERTY_INSTANCE_DISPLAYED_NAME_SCHEME */ "instance displayed name scheme",
		/* PROPERTY_INSTANCE_SORT_KEY_SCHEME */ "instance sort key scheme",
		/* PROPERTY_DISPLAYED_NAME */ "displayed name"
	};

	/**
	 * Items owned directly by this class, in insertion order; it drives model navigation,
	 * validation, visiting, feature collection and error counts, and only addSymbol with this
	 * class as scope fills it.
	 */
	private Vector<ModelItem> m_item_vector = new Vector<ModelItem>();
	/**
	 * Holds the same owned items as m_item_vector, as a set for the membership tests in
	 * removeSymbol, validationStateChanged and removeOwnedNamedModelItem.
	 */
	private Set<ModelItem> m_items = new HashSet<ModelItem>();
	/**
	 * Name to every registered symbol, owned or inherited, so getOwnedNamedModelItem also finds
	 * symbols that came from a super or adopted class; registerSymbol and unregisterSymbol keep it
	 * and the per-kind maps below in step.
	 */
	private HashMap<String, NamedModelItem> m_item_map = new HashMap<String, NamedModelItem>();
	/**
	 * Per-kind views of m_item_map, filled by registerSymbol according to the symbol's runtime
	 * type; a symbol that implements several of these types appears in several maps.
	 */
	private HashMap<String, EnumerationType> m_enumeration_type_map = new HashMap<String, EnumerationType>();
	private HashMap<String, RecordType> m_record_type_map = new HashMap<String, RecordType>();
	private HashMap<String, StringSelectionType> m_string_selection_type_map = new HashMap<String, StringSelectionType>();
	private HashMap<String, TypeDef> m_typedef_map = new HashMap<String, TypeDef>();
	private HashMap<String, Attribute> m_attribute_map = new HashMap<String, Attribute>();
	/**
	 * Attributes whose item type is ITEM_TYPE_CONSTANT; those with ITEM_TYPE_ATTRIBUTE go to
	 * m_attribute_map, and an Attribute with any other item type goes into neither.
	 */
	private HashMap<String, Attribute> m_constant_map = new HashMap<String, Attribute>();
	private HashMap<String, NamedType> m_named_type_map = new HashMap<String, NamedType>();
	private HashMap<String, ValueGenerator> m_value_generator_map = new HashMap<String, ValueGenerator>();
	/**
	 * Every scope that has contributed a symbol, sorted by ascending calculateScopePriority with
	 * ties in arrival order; getMaximumPriorityScope and the shadowing tie-break read positions
	 * from it.
	 */
	private Vector<NamespaceScope> m_scope_vector = new Vector<NamespaceScope>();
	/**
	 * Symbols known to this class but not in m_symbol_map, usually because a higher-ranking symbol
	 * of the same name holds the slot; registerSymbol accepts only symbols from this set.
	 */
	private Set<NamedModelItem> m_unmapped_symbols = new HashSet<NamedModelItem>();
	/**
	 * Name to the one symbol currently visible under that name.
	 */
	private HashMap<String, NamedModelItem> m_symbol_map = new HashMap<String, NamedModelItem>();
	/**
	 * For each known symbol, the scopes it was added through; a symbol leaves the tables only when
	 * its last scope is removed.
	 */
	private HashMap<NamedModelItem, Set<NamespaceScope>> m_symbol_scopes_map = new HashMap<NamedModelItem, Set<NamespaceScope>>();

	/**
	 * Stays true, because setNullable ignores its argument.
	 */
	private boolean m_nullable = true;

	private String m_name;
	private String m_documentation = ""; //$NON-NLS-1$
	/**
	 * Starts at 1 and is replaced by the model default in initializeProperties.
	 */
	private byte m_cm_status = 1;
	private String m_available_since_version = ""; //$NON-NLS-1$
	private String m_deprecated_since_version = ""; //$NON-NLS-1$
	private ClassOwner m_owner;
	private InformationModel m_model;
	private int m_item_type = MIT_CLASS;
	private boolean m_abstract = false;
	private boolean m_attribute_passing = false;
	/**
	 * Reference naming the super class; m_super_class holds the resolved Class while this
	 * reference points at one.
	 */
	private NamedTypeReference m_super_class_ref;
	/**
	 * Adopted class references in declaration order; the index arguments of the adopted-class
	 * methods address this vector.
	 */
	private Vector<NamedTypeReference> m_adopted_class_refs = new Vector<NamedTypeReference>();
	/**
	 * Set and cleared only by superClassReferenceChanged; getSuperClassChain and the cycle search
	 * follow it.
	 */
	private Class m_super_class = null;
	/**
	 * Resolved adopted classes without duplicates; several references resolving to the same class
	 * share one entry, which adoptedClassReferenceChanged keeps by counting references on removal.
	 */
	private Set<Class> m_adopted_classes = new HashSet<Class>();
	/**
	 * Container of the instance name scheme expression, tagged with PROPERTY_INSTANCE_NAME_SCHEME;
	 * an empty literal stands for no scheme, as the getter turns it into null.
	 */
	private ValueExpressionContainer m_instance_name_scheme_container = new ValueExpressionContainer(
		this,
		PROPERTY_INSTANCE_NAME_SCHEME,
		57,
		6);
	private ValueExpressionContainer m_instance_displayed_name_scheme_container = new ValueExpressionContainer(
		this,
		PROPERTY_INSTANCE_DISPLAYED_NAME_SCHEME,
		57,
		6);
	private ValueExpressionContainer m_instance_sort_key_scheme_container = new ValueExpressionContainer(
		this,
		PROPERTY_INSTANCE_SORT_KEY_SCHEME,
		57,
		6);
	/**
	 * Only the kinds accepted by enableRelativeID can change it.
	 */
	private boolean m_enable_relative_id = false;
	private String m_displayed_name = ""; //$NON-NLS-1$

	/**
	 * Objects that refer to this class by name; setLocalName makes each one resync the stored
	 * name, and delete detaches them.
	 */
	private Set<NamedTypeReferrer> m_named_type_referrers = new HashSet<NamedTypeReferrer>();
	/**
	 * Classes that use this one as super or adopted class, added by their own reference handlers;
	 * every symbol this class passes on is pushed into each of them.
	 */
	private Set<Class> m_extending_classes = new HashSet<Class>();

	private boolean m_alive = true;
	/**
	 * Bit mask of changed properties since clearChangedState.
	 */
	private int m_changes = 0;
	/**
	 * Validation state byte; setValidationState tells the owner only about the step from 2 to 3 or
	 * a step away from 3.
	 */
	private byte m_validation_state = 0;
	/**
	 * Errors of the last validate call for this class alone; errors of owned items are added up
	 * only by getErrorCount.
	 */
	private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();

	/**
	 * Stores owner and name, takes the model from a non-null owner, and derives the abstract and
	 * attribute-passing flags from the kind without calling markChanged. Interfaces are abstract
	 * and do not pass attributes, mixin and role classes are abstract and pass attributes, and
	 * class, link and part classes are concrete and pass attributes. An unknown kind leaves both
	 * flags at their initial false.
	 */
	public Class(
		ClassOwner         owner,
		String             name,
		int                item_type)
	{
		m_name = name;
		m_owner = owner;
		m_item_type = item_type;

		// With a null owner m_model stays null, and every later getModel call returns null.
		if (owner != null)
		{
			m_model = m_owner.getModel();
		}

		switch (m_item_type)
		{
		case MIT_CLASS:
			m_abstract = false;
			m_attribute_passing = true;
			break;
		case MIT_INTERFACE_CLASS:
			m_abstract = true;
			m_attribute_passing = false;
			break;
		case MIT_MIXIN_CLASS:
		case MIT_ROLE_CLASS:
			m_abstract = true;
			m_attribute_passing = true;
			break;
		case MIT_LINK_CLASS:
			m_abstract = false;
			m_attribute_passing = true;
			break;
		case MIT_PART_CLASS:
			m_abstract = false;
			m_attribute_passing = true;
			break;
		}
	}

    /**
     * Copies the configuration management status default from the model without recording a
     * change; the class must have been built with an owner, since getModel otherwise returns null.
     */
    public void initializeProperties()
	{
		m_cm_status = getModel().getInformationModelDefaults().m_cm_status;

		m_initialized = true;
	}

	@Override
    public InformationModel getModel()
	{
		return m_model;
	}

	@Override
	public ModelItem getImplementationalItemOwner()
	{
		return m_owner;
	}

	/**
	 * The owner's chain comes first and this class is appended at its end; without an owner the
	 * result holds only this class.
	 */
	@Override
	public Vector<ModelItem> getImplementationalItemOwnerChain()
	{
		ModelItem impl_owner = getImplementationalItemOwner();
		Vector<ModelItem> result = impl_owner != null
			? impl_owner.getImplementationalItemOwnerChain()
			: new Vector<ModelItem>();
		result.add(this);
		return result;
	}

	/**
	 * Steps backwards for a depth-first walk: with current null it descends into the last owned
	 * item, otherwise into the item before current, each time via getPreviousModelItem(null). With
	 * no earlier item, an empty list or an unknown current, this class itself is returned, whether
	 * or not it has an owner.
	 */
	@Override
	public ModelItem getPreviousModelItem(
		ModelItem current)
	{
		if (m_owner == null)
		{
			if (m_item_vector.isEmpty())
			{
				return this;
			}

			if (current == null)
			{
				return m_item_vector.lastElement().getPreviousModelItem(null);
			}

			int pos;
			pos = m_item_vector.indexOf(current);

			if (pos < 0)
			{
				return this;
			}

			pos--;

			if (pos < 0)
			{
				return this;
			}

			return m_item_vector.get(pos).getPreviousModelItem(null);
		}
		else
		{
			if (m_item_vector.isEmpty())
			{
				return this;
			}

			if (current == null)
			{
				return m_item_vector.lastElement().getPreviousModelItem(null);
			}

			int pos;
			pos = m_item_vector.indexOf(current);

			if (pos < 0)
			{
				return this;
			}

			pos--;

			if (pos < 0)
			{
				return this;
			}

			return m_item_vector.get(pos).getPreviousModelItem(null);
		}
	}

	/**
	 * Forward step: current null gives the first owned item, otherwise the one after current. When
	 * the items run out or current is unknown, a class with an owner asks the owner for the item
	 * after this class, and a class without one returns null to end the walk.
	 */
	@Override
	public ModelItem getNextModelItem(
		ModelItem current)
	{
		if (m_owner == null)
		{
			if (m_item_vector.isEmpty())
			{
				return null;
			}

			if (current == null)
			{
				return m_item_vector.firstElement();
			}

			int pos;
			pos = m_item_vector.indexOf(current);

			if (pos < 0)
			{
				return null;
			}

			pos++;

			if (pos == m_item_vector.size())
			{
				return null;
			}

			return m_item_vector.get(pos);
		}
		else
		{
			if (m_item_vector.isEmpty())
			{
				return m_owner.getNextModelItem(this);
			}

			if (current == null)
			{
				return m_item_vector.firstElement();
			}

			int pos;
			pos = m_item_vector.indexOf(current);

			if (pos < 0)
			{
				return m_owner.getNextModelItem(this);
			}

			pos++;

			if (pos == m_item_vector.size())
			{
				return m_owner.getNextModelItem(this);
			}

			return m_item_vector.get(pos);
		}
	}

	@Override
	public String getLocalName()
	{
		return m_name;
	}

	/**
	 * A rename clears the validation state, marks PROPERTY_NAME, then notifies in turn the owner
	 * with old and new name, every referrer so it rewrites the stored type name, and the model's
	 * listeners. A null current name or an equal new name makes the call a no-op.
	 */
	@Override
	public void setLocalName(
		String name)
	{
		if (m_name == null ||
			m_name.equals(name))
		{
			return;
		}

		setValidationState((byte) 0);

		String old_name = m_name;

		m_name = name;

		markChanged(PROPERTY_NAME);

		if (m_owner != null)
		{
			m_owner.ownedModelItemNameChanged(this, old_name, m_name);
		}

		for (NamedTypeReferrer ref : m_named_type_referrers)
		{
			ref.syncTypeName();
		}

		if (m_model != null)
		{
			m_model.fireModelItemNameChanged(this);
		}
	}

	@Override
	public String getFullName()
	{
		StringBuilder full = new StringBuilder();

		buildFullName(full, false);

		return full.toString();
	}

	/**
	 * The parent namespace scope first writes its own full name with a separator, then this class
	 * appends its name after quoting by UtilityFunctions; if the parent writes A followed by the
	 * separator, a class B yields A::B, and A::B:: when append_separator is set.
	 */
	@Override
	public void buildFullName(
		StringBuilder full,
		boolean       append_separator)
	{
		NamespaceScope parent_namespace_scope = getParentNamespaceScope();

		if (parent_namespace_scope != null)
		{
			parent_namespace_scope.buildFullName(
				full,
				true);
		}

		full.append(UtilityFunctions.quoteIllegalUserSpaceName(m_name));

		if (append_separator)
		{
			full.append("::"); //$NON-NLS-1$
		}
	}

	/**
	 * Prefixes the name in braces with a word for the kind, so a mixin named Foo gives
	 * mix_in{Foo}; an unknown kind leaves the prefix empty, giving {Foo}.
	 */
	@Override
	public String getLocalItemID()
	{
		String result = ""; //$NON-NLS-1$

		if (m_item_type == MIT_CLASS)
		{
			result += "class"; //$NON-NLS-1$
		}
		else
		if (m_item_type == MIT_INTERFACE_CLASS)
		{
			result += "interface"; //$NON-NLS-1$
		}
		else
		if (m_item_type == MIT_MIXIN_CLASS)
		{
			result += "mix_in"; //$NON-NLS-1$
		}
		else
		if (m_item_type == MIT_ROLE_CLASS)
		{
			result += "role_class"; //$NON-NLS-1$
		}
		else
		if (m_item_type == MIT_LINK_CLASS)
		{
			result += "link_class"; //$NON-NLS-1$
		}
		else
		if (m_item_type == MIT_PART_CLASS)
		{
			result += "part_class"; //$NON-NLS-1$
		}

		result += "{"; //$NON-NLS-1$
		result += m_name;
		result += "}"; //$NON-NLS-1$

		return result;
	}

	@Override
	public String getDocumentation()
	{
		return m_documentation;
	}

	@Override
	public void setDocumentation(
		String documentation)
	{
		// Null is ignored rather than clearing the text, as in the two version setters; only a
		// real change sets the property bit.
		if (documentation == null ||
			documentation.equals(m_documentation))
		{
			return;
		}

		m_documentation = documentation;

		markChanged(PROPERTY_DOCUMENTATION);
	}

	@Override
	public byte getCMStatus()
	{
		return m_cm_status;
	}

	@Override
	public void setCMStatus(
		byte cm_status)
	{
		if (cm_status == m_cm_status)
		{
			return;
		}

		m_cm_status = cm_status;

		markChanged(PROPERTY_CM_STATUS);
	}

	@Override
	public String getAvailableSinceVersion()
	{
		return m_available_since_version;
	}

	@Override
	public void setAvailableSinceVersion(
		String since_version)
	{
		if (since_version == null ||
			since_version.equals(m_available_since_version))
		{
			return;
		}

		m_available_since_version = since_version;

		markChanged(PROPERTY_AVAILABLE_SINCE_VERSION);
	}

	@Override
	public String getDeprecatedSinceVersion()
	{
		return m_deprecated_since_version;
	}

	/**
	 * Depends on the status byte alone and is true only when it equals 5; the deprecation version
	 * string is not consulted.
	 */
	@Override
	public boolean isDeprecated()
	{
		return m_cm_status == 5;
	}

	@Override
	public void setDeprecatedSinceVersion(
		String since_version)
	{
		if (since_version == null ||
			since_version.equals(m_deprecated_since_version))
		{
			return;
		}

		m_deprecated_since_version = since_version;

		markChanged(PROPERTY_DEPRECATED_SINCE_VERSION);
	}

	/**
	 * Rejects values outside the six class kinds and ignores an unchanged kind. After recording
	 * the change it repairs the dependent flags, then fires the model's name-changed event, since
	 * the kind is part of getLocalItemID.
	 */
	public void setItemType(
		int item_type)
	{
		switch (item_type)
		{
		case MIT_CLASS:
		case MIT_INTERFACE_CLASS:
		case MIT_MIXIN_CLASS:
		case MIT_ROLE_CLASS:
		case MIT_LINK_CLASS:
		case MIT_PART_CLASS:
			break;
		default:
			return;
		}

		if (m_item_type == item_type)
		{
			return;
		}

		int old_item_type = m_item_type;

		m_item_type = item_type;

		markChanged(PROPERTY_ITEM_TYPE);

		// The flag setters run after m_item_type is updated, so their kind checks already see the
		// new kind. Interface, mixin and role force abstract on; class, link or part clears it
		// only when the old kind was neither class nor link, so an abstract class stays abstract
		// when turned into a link class. Every kind except interface forces attribute passing on,
		// and a switch to interface turns it off.
		if (m_item_type == MIT_INTERFACE_CLASS ||
			m_item_type == MIT_MIXIN_CLASS ||
			m_item_type == MIT_ROLE_CLASS)
		{
			if (!m_abstract)
			{
				setAbstract(true);
			}
		}
		else
		{
			if (old_item_type != MIT_CLASS &&
				old_item_type != MIT_LINK_CLASS &&
				m_abstract)
			{
				setAbstract(false);
			}
		}

		if (m_item_type != MIT_INTERFACE_CLASS)
		{
			if (!m_attribute_passing)
			{
				setAttributePassing(true);
			}
		}
		else
		{
			if (old_item_type != MIT_INTERFACE_CLASS &&
				m_attribute_passing)
			{
				setAttributePassing(false);
			}
		}

		if (m_model != null)
		{
			m_model.fireModelItemNameChanged(this);
		}
	}

	/**
	 * Resolves by the leading qualifier: none means a first-position lookup through this class and
	 * then its owners; an empty qualifier is a global lookup in the model, null without a model;
	 * any other qualifier is resolved as a definition scope through the owners and the rest looked
	 * up inside that scope.
	 */
	@Override
	public NamedModelItem getNamedModelItem(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		String qualifier = UtilityFunctions.getLeadingQualifier(name);
		String rest = UtilityFunctions.getQualifiedNameRest(name);

		if (qualifier == null)
		{
			// unqualified reference
			return getNamedModelItemByUnqualifiedName(name);
		}
		else
		if (qualifier.length() == 0)
		{
			// global reference
			if (m_model == null)
			{
				return null;
			}

			return m_model.accessNamedModelItemByQualifiedName(rest);
		}
		else
		{
			NamedModelItemOwner top_level_owner = getModelItemDefinitionScopeByUnqualifiedName(qualifier);

			if (top_level_owner == null)
			{
				return null;
			}

			return top_level_owner.accessNamedModelItemByQualifiedName(rest);
		}
	}

	@Override
	public NamedModelItem getOwnedNamedModelItem(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_item_map.get(name);
	}

	/**
	 * Returns a fresh set, so changes to it do not reach the table; the other set getters in this
	 * class copy the same way.
	 */
	@Override
	public Set<NamedModelItem> getOwnedNamedModelItems()
	{
		return new HashSet<NamedModelItem>(m_item_map.values());
	}

	/**
	 * A symbol visible in this class, owned or inherited, wins over anything of the same name in
	 * enclosing owners, which are asked only on a miss.
	 */
	@Override
	public NamedModelItem getNamedModelItemByUnqualifiedName(
		String name)
	{
		// First-Position resolving.

		NamedModelItem defined_item = getOwnedNamedModelItem(name);

		if (defined_item != null)
		{
			return defined_item;
		}

		if (m_owner != null)
		{
			return m_owner.getNamedModelItemByUnqualifiedName(name);
		}

		return null;
	}

	/**
	 * An unqualified name is looked up only in this class's table, not in owners; a qualified one
	 * is passed to the scope its qualifier names, and an unknown scope gives null.
	 */
	@Override
	public NamedModelItem getNamedModelItemByQualifiedName(
		String name)
	{
		String qualifier = UtilityFunctions.getLeadingQualifier(name);

		if (qualifier != null)
		{
			NamedModelItemOwner qualifier_model_item_definition_scope = getModelItemDefinitionScopeByUnqualifiedName(qualifier);

			if (qualifier_model_item_definition_scope == null)
			{
				return null;
			}

			return qualifier_model_item_definition_scope.accessNamedModelItemByQualifiedName(UtilityFunctions.getQualifiedNameRest(name));
		}
		else
		{
			return getOwnedNamedModelItem(name);
		}
	}

	/**
	 * Last step of a qualified lookup that reached this class: only a plain name can still be
	 * resolved here, and any remaining qualifier yields null.
	 */
	@Override
	public NamedModelItem accessNamedModelItemByQualifiedName(
		String name)
	{
		String qualifier = UtilityFunctions.getLeadingQualifier(name);

		if (qualifier != null)
		{
			return null;
		}
		else
		{
			return getOwnedNamedModelItem(name);
		}
	}

	/**
	 * A class is not asked as a definition scope itself; the question goes to the owner, and
	 * without one the answer is null.
	 */
	@Override
	public NamedModelItemOwner getModelItemDefinitionScopeByUnqualifiedName(
		String name)
	{
		if (m_owner != null)
		{
			return m_owner.getModelItemDefinitionScopeByUnqualifiedName(name);
		}

		return null;
	}

	@Override
	public Iterable<ModelItem> getOrderedOwnedModelItems()
	{
		return m_item_vector;
	}

	/**
	 * An owner whose profile has bit 8 set is cast to NamespaceScope and returned; any other
	 * non-null owner is cast to NamedTypeProvider and asked in turn, so the search climbs until it
	 * meets such a scope.
	 */
	@Override
	public NamespaceScope getParentNamespaceScope()
	{
		ModelItem impl_item_owner = getLogicalItemOwner();

		if (impl_item_owner == null)
		{
			return null;
		}
		else
		if (impl_item_owner.testItemProfileAnyOf(8L))
		{
			return (NamespaceScope)impl_item_owner;
		}
		else
		{
			return ((NamedTypeProvider)impl_item_owner).getParentNamespaceScope();
		}
	}

	/**
	 * The extending scopes are exactly the classes that adopted this one or took it as super
	 * class, copied into a new set.
	 */
	@Override
	public Set<NamespaceScope> getExtendingScopes()
	{
		return new HashSet<NamespaceScope>(m_extending_classes);
	}

	@Override
	public NamedModelItem getSymbol(
		String name)
	{
		return m_symbol_map.get(name);
	}

	@Override
	public Set<NamedModelItem> getSymbols()
	{
		return new HashSet<NamedModelItem>(m_symbol_map.values());
	}

	@Override
	public Set<NamedModelItem> getPendingSymbols()
	{
		return new HashSet<NamedModelItem>(m_unmapped_symbols);
	}

	/**
	 * Ranks a contributing scope, where a smaller number wins: this class gets 1, item type 3 gets
	 * 2, class, interface, role, link and part kinds get 3, mixins 4 and anything else 99. A
	 * symbol from a mixin (4) therefore loses to one of the same name from a super class (3),
	 * which loses to one defined here (1).
	 */
	private byte calculateScopePriority(
		NamespaceScope scope)
	{
		byte result = 99;

		if (scope == this)
		{
			result = 1;
		}
		else
		{
			switch (scope.getItemType())
			{
			case 3:
				result = 2;
				break;
			case MIT_CLASS:
			case MIT_INTERFACE_CLASS:
			case MIT_ROLE_CLASS:
			case MIT_LINK_CLASS:
			case MIT_PART_CLASS:
				result = 3;
				break;
			case MIT_MIXIN_CLASS:
				result = 4;
				break;
			}
		}

		return result;
	}

	/**
	 * Inserts scope before the first entry with a strictly larger number, keeping the vector
	 * sorted with equal ranks in arrival order; a scope already present stays where it is. With
	 * [this(1), S(3), M(4)], a new super class T(3) lands between S and M.
	 */
	private void addToAdoptedScopes(
		NamespaceScope scope)
	{
		byte priority = calculateScopePriority(scope);

		Iterator<NamespaceScope> it = m_scope_vector.iterator();
		int size = m_scope_vector.size();
		for (int i=0; i<size; i++)
		{
			NamespaceScope list_item = m_scope_vector.get(i);

			if (scope == list_item)
			{
				// already in list
				return;
			}

			byte list_item_priority = calculateScopePriority(list_item);

			if (priority < list_item_priority)
			{
				m_scope_vector.add(i, scope);
				return;
			}
		}

		m_scope_vector.add(scope);
	}

	/**
	 * Of the scopes a symbol came through, returns the one earliest in m_scope_vector, which has
	 * the smallest rank and the earliest arrival among ties; null for a null or empty set or when
	 * none of them is in the vector.
	 */
	private NamespaceScope getMaximumPriorityScope(
		Set<NamespaceScope> scopes)
	{
		if (scopes == null ||
			scopes.isEmpty())
		{
			return null;
		}

		Vector<NamespaceScope> vector = new Vector<NamespaceScope>(m_scope_vector);

		vector.retainAll(scopes);

		if (vector.isEmpty())
		{
			return null;
		}
		else
		{
			return vector.firstElement();
		}
	}

	/**
	 * Runs after the attribute-passing flag flips: every symbol visible here is pushed into each
	 * extending class with this class as scope, or withdrawn from it with no pending replacement.
	 */
	private void updateSymbolsInExtendingClasses()
	{
		for (Class extending_class : m_extending_classes)
		{
			for (NamedModelItem symbol : m_symbol_map.values())
			{
				if (m_attribute_passing)
				{
					extending_class.addSymbol(
						symbol,
						this);
				}
				else
				{
					extending_class.removeSymbol(
						symbol,
						symbol.getLocalName(),
						null,
						this);
				}
			}
		}
	}

	/**
	 * Records scope for the symbol, then registers it under its name when that name is free, or
	 * lets it displace the current holder when scope ranks higher; otherwise it waits in
	 * m_unmapped_symbols. The scope is this class for owned items and a super or adopted class for
	 * inherited ones. Only a newly registered symbol is forwarded to extending classes, and only
	 * while this class passes attributes.
	 */
	@Override
	public void addSymbol(
		NamedModelItem symbol,
		NamespaceScope scope)
	{
		// The scope has to be in m_scope_vector before the shadowing test below compares positions
		// there.
		addToAdoptedScopes(scope);

		// Any addition counts as a sub item change, even one that only ends up pending.
		markChanged(PROPERTY_SUB_ITEMS);

		String name = symbol.getLocalName();

		// Only owned items enter the ordered list and owned set; inherited symbols live in the
		// symbol tables alone.
		if (scope == this)
		{
			m_item_vector.add(symbol);
			m_items.add(symbol);
		}

		// A symbol not yet visible starts as pending, because registerSymbol refuses symbols
		// missing from m_unmapped_symbols.
		if (!m_symbol_map.containsValue(symbol))
		{
			m_unmapped_symbols.add(symbol);
		}

		Set<NamespaceScope> affecting_scopes = m_symbol_scopes_map.get(symbol);

		if (affecting_scopes == null)
		{
			affecting_scopes = new HashSet<NamespaceScope>();
			m_symbol_scopes_map.put(
				symbol,
				affecting_scopes);
		}

		// True only for the first scope seen for this symbol, so a symbol arriving through a
		// second scope skips the simple registration path.
		boolean was_alone = affecting_scopes.isEmpty();

		affecting_scopes.add(scope);

		NamedModelItem registered_item = m_symbol_map.get(name);
		boolean symbol_registered;

		if (registered_item == symbol)
		{
			// already registered
			return;
		}

		symbol_registered = false;

		// Simple case: first sighting and nobody holds the name.
		if (was_alone &&
			registered_item == null)
		{
			// not yet registered; simply register
			symbol_registered = registerSymbol(symbol);
		}

		if (!symbol_registered &&
			registered_item != null)
		{
			// possible shadowing...
			NamedModelItem possibly_shadowed_symbol = registered_item;
			Set<NamespaceScope> possibly_shadowed_symbol_scopes =
				m_symbol_scopes_map.get(possibly_shadowed_symbol);

			// The newcomer wins if its scope has a smaller rank than the best scope of the holder,
			// or the same rank and an earlier vector position. An attribute x defined here (1)
			// displaces an x from a super class (3), which goes pending; in the reverse order the
			// inherited x stays pending.
			byte scope_priority = calculateScopePriority(scope);
			NamespaceScope max_priority_scope = getMaximumPriorityScope(possibly_shadowed_symbol_scopes);
			byte shadowed_symbol_priority = calculateScopePriority(max_priority_scope);

			if (scope_priority < shadowed_symbol_priority ||
				(scope_priority == shadowed_symbol_priority &&
				 m_scope_vector.indexOf(scope) < m_scope_vector.indexOf(max_priority_scope)))
			{
				unregisterSymbol(
					possibly_shadowed_symbol,
					name);

				symbol_registered = registerSymbol(symbol);
			}
		}

		// Pending symbols are not passed on, so extending classes see only what is visible here.
		if (!symbol_registered)
		{
			return;
		}

		// A class that does not pass attributes keeps its symbols out of extending classes;
		// interfaces start out this way.
		if (!m_attribute_passing)
		{
			return;
		}

		for (Class extending_class : m_extending_classes)
		{
			// A symbol defined in the extending class itself is skipped, so that class does not
			// get its own item back through this class.
			if (symbol.getParentNamespaceScope() == extending_class)
			{
				continue;
			}

			extending_class.addSymbol(
				symbol,
				this);
		}
	}

	/**
	 * Withdraws symbol as reachable through scope. It leaves the tables only with its last scope;
	 * the freed name then goes to pending_model_item or to a pending symbol of that name. The
	 * removal, and the replacement if it registered, is forwarded to extending classes, so they
	 * switch to the same replacement.
	 */
	@Override
	public void removeSymbol(
		NamedModelItem symbol,
		String         name,
		NamedModelItem pending_model_item,
		NamespaceScope scope)
	{
		// A pending item passed in must be new to this class; otherwise only a diagnostic is
		// printed and the removal goes on.
		if (pending_model_item != null &&
			(m_symbol_map.containsValue(pending_model_item) ||
			 m_unmapped_symbols.contains(pending_model_item) ||
			 m_symbol_scopes_map.containsKey(pending_model_item)))
		{
			System.out.println("ERROR: " + this + "::removeSymbol(" + symbol.getFullName() + ") / pending_model_item " + pending_model_item.getFullName() + " already registered"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Owned items leave the ordered list and owned set here; an inherited removal that names
		// an owned item is refused, with a diagnostic, before anything changes.
		if (scope == this)
		{
			m_item_vector.remove(symbol);
			m_items.remove(symbol);
		}
		else
		if (m_items.contains(symbol))
		{
			System.out.println("ERROR: " + this + "::removeOwnedNamedModelItem(" + symbol.getFullItemID() + ") / contained in m_items"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		markChanged(PROPERTY_SUB_ITEMS);

		boolean removed_symbol_finally_removed = false;
		Set<NamespaceScope> affecting_scope_set;

		affecting_scope_set = m_symbol_scopes_map.get(symbol);

		// Finally removed only if exactly one scope was recorded and it was the one removed;
		// removing an unrecorded scope from a one-entry set leaves it there and returns false.
		if (affecting_scope_set != null)
		{
			boolean was_alone = affecting_scope_set.size() == 1;
			affecting_scope_set.remove(scope);
			boolean is_alone = affecting_scope_set.isEmpty();
			removed_symbol_finally_removed = was_alone & is_alone;
		}
		else
		{
			removed_symbol_finally_removed = false;
		}

		// Only a visible symbol is unregistered; unregisterSymbol puts it into m_unmapped_symbols,
		// and the next block takes it out again together with its scope set.
		if (removed_symbol_finally_removed)
		{
			if (!m_unmapped_symbols.contains(symbol))
			{
				unregisterSymbol(
					symbol,
					name);
			}
		}

		if (removed_symbol_finally_removed)
		{
			m_unmapped_symbols.remove(symbol);
			m_symbol_scopes_map.remove(symbol);

			// determine possibly now eligible symbol
			if (pending_model_item != null)
			{
				// check whether the pending symbol is still eligible for registering
				if (!m_symbol_map.containsValue(pending_model_item))
				{
					// A pending item handed down from a parent becomes pending here with that
					// parent as its scope, unless it is already visible in this class.
					m_unmapped_symbols.add(pending_model_item);
					if (true)
					{
						Set<NamespaceScope> scopes = new HashSet<NamespaceScope>();
						scopes.add(scope);
						m_symbol_scopes_map.put(
							pending_model_item,
							scopes);
					}
				}
			}
			else
			{
				// Without a given item, any pending symbol with the freed name may move up;
				// determinePendingSymbol takes the first match in the set's iteration order.
				pending_model_item = determinePendingSymbol(name);
			}

			if (pending_model_item != null)
			{
				// If the slot is taken again, no replacement is forwarded to extending classes.
				if (!registerSymbol(pending_model_item))
				{
					pending_model_item = null;
				}
			}

			for (Class extending_class : m_extending_classes)
			{
				if (symbol.getParentNamespaceScope() == extending_class)
				{
					continue;
				}

				extending_class.removeSymbol(
					symbol,
					name,
					pending_model_item,
					this);
			}
		}
	}

	/**
	 * Re-keys symbol after a rename seen through scope. The old slot is freed if the symbol held
	 * it, then the new name is tried: a free slot registers directly and an occupied one goes
	 * through the same rank test as addSymbol. The freed old name is then offered to the pending
	 * item or a pending symbol of that name, and extending classes receive either the rename or a
	 * removal.
	 */
	@Override
	public void symbolNameChanged(
		NamedModelItem symbol,
		String         old_name,
		String         new_name,
		NamedModelItem pending_model_item,
		NamespaceScope scope)
	{
		if (symbol == null ||
			old_name == null ||
			new_name == null ||
			old_name.equals(new_name))
		{
			return;
		}

		if (pending_model_item != null &&
			(m_symbol_map.containsValue(pending_model_item) ||
			 m_unmapped_symbols.contains(pending_model_item) ||
			 m_symbol_scopes_map.containsKey(pending_model_item)))
		{
			System.out.println("ERROR: " + this + "::symbolNameChanged(" + symbol.getFullName() + " <-- " + old_name + ") / pending_model_item " + pending_model_item.getFullName() + " already registered"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		boolean symbol_finally_unregistered;

		symbol_finally_unregistered = false;

		// Only the holder of the old slot is unregistered; a pending symbol keeps waiting and is
		// retried under its new name below.
		if (m_symbol_map.get(old_name) == symbol)
		{
			symbol_finally_unregistered = unregisterSymbol(
				symbol,
				old_name);
		}

		// A symbol neither visible nor pending here leaves every table unchanged.
		if (symbol_finally_unregistered ||
			m_unmapped_symbols.contains(symbol))
		{
			// check whether symbol is eligible for registering
			NamedModelItem registered_item = m_symbol_map.get(new_name);
			boolean symbol_registered;

			symbol_registered = false;

			if (registered_item == null)
			{
				// not yet registered; simply register
				symbol_registered = registerSymbol(symbol);
			}

			if (!symbol_registered)
			{
				// possible shadowing...
				NamedModelItem possibly_shadowed_symbol = registered_item;
				Set<NamespaceScope> possibly_shadowed_symbol_scopes =
					m_symbol_scopes_map.get(possibly_shadowed_symbol);

				// When the renamed symbol wins, the displaced holder is first withdrawn from the
				// extending classes, then the winner takes the slot here.
				byte scope_priority = calculateScopePriority(scope);
				NamespaceScope max_priority_scope = getMaximumPriorityScope(possibly_shadowed_symbol_scopes);
				byte shadowed_symbol_priority = calculateScopePriority(max_priority_scope);

				if (scope_priority < shadowed_symbol_priority ||
					(scope_priority == shadowed_symbol_priority &&
					 m_scope_vector.indexOf(scope) < m_scope_vector.indexOf(max_priority_scope)))
				{
					if (unregisterSymbol(
							possibly_shadowed_symbol,
							new_name))
					{
						for (Class extending_class : m_extending_classes)
						{
							if (possibly_shadowed_symbol.getParentNamespaceScope() == extending_class)
							{
								continue;
							}

							extending_class.removeSymbol(
								possibly_shadowed_symbol,
								new_name,
								null,
								this);
						}
					}

					symbol_registered = registerSymbol(symbol);
				}
			}

			// determine possibly now eligible symbol
			if (pending_model_item != null)
			{
				// check whether the pending symbol is still eligible for registering
				if (!m_symbol_map.containsValue(pending_model_item))
				{
					m_unmapped_symbols.add(pending_model_item);
					if (true)
					{
						Set<NamespaceScope> scopes = new HashSet<NamespaceScope>();
						scopes.add(scope);
						m_symbol_scopes_map.put(
							pending_model_item,
							scopes);
					}
				}
			}
			else
			{
				// The old name may now be free, so a pending symbol that carries it can move up.
				pending_model_item = determinePendingSymbol(old_name);
			}

			if (pending_model_item != null)
			{
				if (!registerSymbol(pending_model_item))
				{
					pending_model_item = null;
				}
			}

			for (Class extending_class : m_extending_classes)
			{
				if (symbol.getParentNamespaceScope() == extending_class)
				{
					continue;
				}

				// Extending classes get the rename only when the symbol became visible here;
				// otherwise they get a removal under the old name, and only when a replacement
				// exists.
				if (symbol_registered)
				{
					extending_class.symbolNameChanged(
						symbol,
						old_name,
						new_name,
						pending_model_item,
						this);
				}
				else
				{
					// shadowing or symbol not registerable:
					// unregister old name and pending item (see above)
					if (pending_model_item != null)
					{
						extending_class.removeSymbol(
							symbol,
							old_name,
							pending_model_item,
							this);
					}
				}
			}
		}
	}

	/**
	 * Moves a pending symbol into m_symbol_map under its current local name and files it in
	 * m_item_map and the per-kind maps. Null, a symbol that is not pending, or a name already held
	 * returns false without changes.
	 */
	private boolean registerSymbol(
		NamedModelItem symbol)
	{
		if (symbol == null)
		{
			return false;
		}

		String name = symbol.getLocalName();

		if (!m_unmapped_symbols.contains(symbol))
		{
			System.out.println("ERROR: " + this + "::registerSymbol() / model_item not pending in m_unmapped_symbols"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// A taken name refuses the symbol; the diagnostic is printed only when the holder is the
		// symbol itself.
		if (m_symbol_map.containsKey(name))
		{
			if (m_symbol_map.get(name) == symbol)
			{
				System.out.println("ERROR: " + this + "::registerSymbol() / model_item already registered in m_symbol_map"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			return false;
		}

		if (m_item_map.get(name) != null)
		{
			System.out.println("ERROR: " + this + "::registerSymbol() / model_item already registered in m_item_map"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			m_item_map.put(
				name,
				symbol);

			// The checks are independent, so a symbol of several matching types appears in each of
			// those maps.
			if (symbol instanceof NamedType)
			{
				m_named_type_map.put(
					name,
					(NamedType)symbol);
			}

			if (symbol instanceof EnumerationType)
			{
				m_enumeration_type_map.put(
					name,
					(EnumerationType)symbol);
			}

			if (symbol instanceof RecordType)
			{
				m_record_type_map.put(
					name,
					(RecordType)symbol);
			}

			if (symbol instanceof StringSelectionType)
			{
				m_string_selection_type_map.put(
					name,
					(StringSelectionType)symbol);
			}

			if (symbol instanceof TypeDef)
			{
				m_typedef_map.put(
					name,
					(TypeDef)symbol);
			}

			if (symbol instanceof ValueGenerator)
			{
				m_value_generator_map.put(
					name,
					(ValueGenerator)symbol);
			}

			if (symbol instanceof Attribute)
			{
				if (symbol.getItemType() == ITEM_TYPE_ATTRIBUTE)
				{
					m_attribute_map.put(
						name,
						(Attribute)symbol);
				}
				else
				if (symbol.getItemType() == ITEM_TYPE_CONSTANT)
				{
					m_constant_map.put(
						name,
						(Attribute)symbol);
				}
			}
		}

		m_unmapped_symbols.remove(symbol);
		m_symbol_map.put(
			name,
			symbol);

		return true;
	}

	/**
	 * Reverse of registerSymbol. The slot is given as name, not read from the symbol, because
	 * during a rename the symbol already carries its new name. The symbol is removed from that
	 * slot, the per-kind maps are cleared when m_item_map held it, and it returns to
	 * m_unmapped_symbols; false without changes if it does not hold that slot.
	 */
	private boolean unregisterSymbol(
		NamedModelItem symbol,
		String         name)
	{
		if (symbol == null)
		{
			return false;
		}

		if (m_symbol_map.get(name) != symbol)
		{
			System.out.println("ERROR: " + this + "::unregisterSymbol(" + symbol.getFullName() + ", " + name + ") / model_item not registered in m_symbol_map"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}

		if (m_item_map.get(name) == symbol)
		{
			m_item_map.remove(name);

			if (symbol instanceof NamedType)
			{
				m_named_type_map.remove(name);
			}

			if (symbol instanceof EnumerationType)
			{
				m_enumeration_type_map.remove(name);
			}

			if (symbol instanceof RecordType)
			{
				m_record_type_map.remove(name);
			}

			if (symbol instanceof StringSelectionType)
			{
				m_string_selection_type_map.remove(name);
			}

			if (symbol instanceof TypeDef)
			{
				m_typedef_map.remove(name);
			}

			if (symbol instanceof ValueGenerator)
			{
				m_value_generator_map.remove(name);
			}

			if (symbol instanceof Attribute)
			{
				if (symbol.getItemType() == ITEM_TYPE_ATTRIBUTE)
				{
					m_attribute_map.remove(name);
				}
				else
				if (symbol.getItemType() == ITEM_TYPE_CONSTANT)
				{
					m_constant_map.remove(name);
				}
			}
		}
		else
		if (m_item_map.get(name) != null)
		{
			System.out.println("ERROR: " + this + "::unregisterSymbol() / another model_item of same name is registered in m_item_map"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		m_symbol_map.remove(name);
		m_unmapped_symbols.add(symbol);

		return true;
	}

	/**
	 * Linear scan of pending symbols; returns the first whose local name equals name, in the set's
	 * iteration order, or null.
	 */
	private NamedModelItem determinePendingSymbol(
		String name)
	{
		for (NamedModelItem symbol : m_unmapped_symbols)
		{
			if (name.equals(symbol.getLocalName()))
			{
				return symbol;
			}
		}

		return null;
	}

	/**
	 * Same three-way resolution as getNamedModelItem, over the named type table and NamedTypeOwner
	 * scopes.
	 */
	@Override
    public NamedType getNamedType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		String qualifier = UtilityFunctions.getLeadingQualifier(name);
		String rest = UtilityFunctions.getQualifiedNameRest(name);

		if (qualifier == null)
		{
			// unqualified reference
			return getNamedTypeByUnqualifiedName(name);
		}
		else
		if (qualifier.length() == 0)
		{
			// global reference
			if (m_model == null)
			{
				return null;
			}

			return m_model.accessNamedTypeByQualifiedName(rest);
		}
		else
		{
			NamedTypeOwner top_level_owner = getTypeDefinitionScopeByUnqualifiedName(qualifier);

			if (top_level_owner == null)
			{
				return null;
			}

			return top_level_owner.accessNamedTypeByQualifiedName(rest);
		}
	}

	@Override
    public NamedType getOwnedNamedType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_named_type_map.get(name);
	}

	@Override
	public Set<NamedType> getOwnedNamedTypes()
	{
		return new HashSet<NamedType>(m_named_type_map.values());
	}

	/**
	 * A visible named type, own or inherited, wins over the owners, which are asked only on a
	 * miss.
	 */
	@Override
    public NamedType getNamedTypeByUnqualifiedName(
		String name)
	{
		// First-Position resolving.

		NamedType defined_item = getOwnedNamedType(name);

		if (defined_item != null)
		{
			return defined_item;
		}

		if (m_owner != null)
		{
			return m_owner.getNamedTypeByUnqualifiedName(name);
		}

		return null;
	}

	/**
	 * An unqualified name is looked up in this class only; a qualified one goes to the type scope
	 * named by its qualifier.
	 */
	@Override
    public NamedType getNamedTypeByQualifiedName(
		String name)
	{
		String qualifier = UtilityFunctions.getLeadingQualifier(name);

		if (qualifier != null)
		{
			NamedTypeOwner qualifier_type_definition_scope = getTypeDefinitionScopeByUnqualifiedName(qualifier);

			if (qualifier_type_definition_scope == null)
			{
				return null;
			}

			return qualifier_type_definition_scope.accessNamedTypeByQualifiedName(UtilityFunctions.getQualifiedNameRest(name));
		}
		else
		{
			return getOwnedNamedType(name);
		}
	}

	@Override
	public NamedType accessNamedTypeByQualifiedName(
		String name)
	{
		String qualifier = UtilityFunctions.getLeadingQualifier(name);

		if (qualifier != null)
		{
			return null;
		}
		else
		{
			return getOwnedNamedType(name);
		}
	}

	/**
	 * Type definition scopes are resolved through the owner only; without one the result is null.
	 */
	@Override
    public NamedTypeOwner getTypeDefinitionScopeByUnqualifiedName(
		String name)
	{
		if (m_owner != null)
		{
			return m_owner.getTypeDefinitionScopeByUnqualifiedName(name);
		}

		return null;
	}

	public boolean isAbstract()
	{
		return m_abstract;
	}

	/**
	 * Only class and link kinds may be made concrete; for every other kind a request for false is
	 * ignored. The call records a change even when the value does not differ.
	 */
	public void setAbstract(
		boolean is_abstract)
	{
		switch (m_item_type)
		{
		case MIT_CLASS:
		case MIT_LINK_CLASS:
			break;
		default:
			// the flag must always be set to 'abstract' for these item types
			if (!is_abstract)
			{
				return;
			}
		}

		m_abstract = is_abstract;

		markChanged(PROPERTY_ABSTRACT);
	}

	public boolean isAttributePassing()
	{
		return m_attribute_passing;
	}

	/**
	 * Only interface classes may stop passing attributes; for the others false is ignored. A real
	 * change adds or withdraws every visible symbol in all extending classes.
	 */
	public void setAttributePassing(
		boolean attribute_passing)
	{
		if (m_attribute_passing == attribute_passing)
		{
			return;
		}

		switch (m_item_type)
		{
		case MIT_INTERFACE_CLASS:
			break;
		default:
			// the flag must always be set to 'attribute_passing' for these item types
			if (!attribute_passing)
			{
				return;
			}
		}

		m_attribute_passing = attribute_passing;

		markChanged(PROPERTY_ATTRIBUTE_PASSING);

		updateSymbolsInExtendingClasses();
	}

	/**
	 * Name as written in the reference, or null without a super class reference.
	 */
	public String getReferredSuperClassName()
	{
		if (m_super_class_ref == null)
		{
			return null;
		}

		return m_super_class_ref.getTypeName();
	}

	public DataType getReferredSuperClassType()
	{
		if (m_super_class_ref == null)
		{
			return null;
		}

		return m_super_class_ref.getReferredType();
	}

	public DataType getEffectiveSuperClassType()
	{
		if (m_super_class_ref == null)
		{
			return null;
		}

		return m_super_class_ref.getEffectiveType();
	}

	/**
	 * The effective type is cast to Class only when its profile has bit 512, which getItemProfile
	 * sets for every Class; any other or unresolved target yields null.
	 */
	public Class getEffectiveSuperClass()
	{
		if (m_super_class_ref == null)
		{
			return null;
		}

		DataType super_class_type = m_super_class_ref.getEffectiveType();

		if (super_class_type == null)
		{
			return null;
		}
		else
		if (super_class_type.testItemProfileAnyOf(512L))
		{
			return (Class)super_class_type;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Any existing reference is torn down first so its symbols leave this class. The new reference
	 * is created and listened to, then superClassReferenceChanged with 1 imports the super class's
	 * symbols and registers this class as extending it.
	 */
	public void setSuperClass(
		Class super_class)
	{
		if (super_class == null)
		{
			return;
		}

		if (m_super_class_ref != null)
		{
			doResetSuperClass();
		}

		m_super_class_ref = NamedTypeReference.createReferenceToSuperClass(this, super_class);

		m_super_class_ref.addChangeListener(this);

		superClassReferenceChanged((byte) 1);

		markChanged(PROPERTY_SUPER_CLASS);
	}

	/**
	 * Same steps as setSuperClass(Class), with a typedef as the target.
	 */
	public void setSuperClass(
		TypeDef super_class_algorithm)
	{
		if (super_class_algorithm == null)
		{
			return;
		}

		if (m_super_class_ref != null)
		{
			doResetSuperClass();
		}

		m_super_class_ref = NamedTypeReference.createReferenceToSuperClass(this, super_class_algorithm);

		m_super_class_ref.addChangeListener(this);

		superClassReferenceChanged((byte) 1);

		markChanged(PROPERTY_SUPER_CLASS);
	}

	/**
	 * Same steps with only a name; if it does not resolve to a class, superClassReferenceChanged
	 * returns early and no symbols are imported.
	 */
	public void setSuperClassRef(
		String super_class_name)
	{
		if (super_class_name == null)
		{
			return;
		}

		if (m_super_class_ref != null)
		{
			doResetSuperClass();
		}

		m_super_class_ref = NamedTypeReference.createReferenceToSuperClass(this, super_class_name);

		m_super_class_ref.addChangeListener(this);

		superClassReferenceChanged((byte) 1);

		markChanged(PROPERTY_SUPER_CLASS);
	}

	public void resetSuperClass()
	{
		if (m_super_class_ref == null)
		{
			return;
		}

		doResetSuperClass();
	}

	/**
	 * superClassReferenceChanged with 2 needs the reference still in place to find the class whose
	 * symbols are withdrawn; only then is the listener removed and the reference deleted.
	 */
	private void doResetSuperClass()
	{
		superClassReferenceChanged((byte) 2);

		m_super_class_ref.removeChangeListener(this);
		m_super_class_ref.delete();
		m_super_class_ref = null;

		markChanged(PROPERTY_SUPER_CLASS);
	}

	public void changeSuperClassNameRepresentation(
		boolean qualified)
	{
		if (m_super_class_ref == null)
		{
			return;
		}

		m_super_class_ref.changeTypeNameRepresentation(qualified);
	}

	public int getAdoptedClassCount()
	{
		return m_adopted_class_refs.size();
	}

	/**
	 * Here and in the three getters below, an index outside 0 to count-1 returns null instead of
	 * throwing.
	 */
	public String getReferredAdoptedClassName(
		int index)
	{
		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return null;
		}

		return m_adopted_class_refs.get(index).getTypeName();
	}

	public DataType getReferredAdoptedClassType(
		int index)
	{
		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return null;
		}

		return m_adopted_class_refs.get(index).getReferredType();
	}

	public DataType getEffectiveAdoptedClassType(
		int index)
	{
		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return null;
		}

		return m_adopted_class_refs.get(index).getEffectiveType();
	}

	/**
	 * Same bit-512 check and cast as getEffectiveSuperClass, for the reference at index.
	 */
	public Class getEffectiveAdoptedClass(
		int index)
	{
		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return null;
		}

		DataType adopted_class_type = m_adopted_class_refs.get(index).getEffectiveType();

		if (adopted_class_type == null)
		{
			return null;
		}
		else
		if (adopted_class_type.testItemProfileAnyOf(512L))
		{
			return (Class)adopted_class_type;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Appends and listens to a new reference, then adoptedClassReferenceChanged with 1 imports the
	 * class's symbols; adopting the same class twice adds a second reference but imports the class
	 * once.
	 */
	public void addAdoptedClassRef(
		Class adopted_class)
	{
		if (adopted_class == null)
		{
			return;
		}

		NamedTypeReference adopted_class_ref = NamedTypeReference.createReferenceToAdoptedClass(this, adopted_class);

		adopted_class_ref.addChangeListener(this);

		m_adopted_class_refs.add(adopted_class_ref);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 1);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	public void addAdoptedClassRef(
		TypeDef adopted_class_algorithm)
	{
		if (adopted_class_algorithm == null)
		{
			return;
		}

		NamedTypeReference adopted_class_ref = NamedTypeReference.createReferenceToAdoptedClass(this, adopted_class_algorithm);

		adopted_class_ref.addChangeListener(this);

		m_adopted_class_refs.add(adopted_class_ref);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 1);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	public void addAdoptedClassRef(
		String adopted_class_name)
	{
		if (adopted_class_name == null)
		{
			return;
		}

		NamedTypeReference adopted_class_ref = NamedTypeReference.createReferenceToAdoptedClass(this, adopted_class_name);

		adopted_class_ref.addChangeListener(this);

		m_adopted_class_refs.add(adopted_class_ref);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 1);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	/**
	 * An index equal to the count appends; anything outside 0 to count is ignored.
	 */
	public void insertAdoptedClassRef(
		int   index,
		Class adopted_class)
	{
		if (adopted_class == null)
		{
			return;
		}

		if (index < 0 ||
			index > m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference adopted_class_ref = NamedTypeReference.createReferenceToAdoptedClass(this, adopted_class);

		adopted_class_ref.addChangeListener(this);

		m_adopted_class_refs.add(index, adopted_class_ref);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 1);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	public void insertAdoptedClassRef(
		int           index,
		TypeDef       adopted_class_algorithm)
	{
		if (adopted_class_algorithm == null)
		{
			return;
		}

		if (index < 0 ||
			index > m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference adopted_class_ref = NamedTypeReference.createReferenceToAdoptedClass(this, adopted_class_algorithm);

		adopted_class_ref.addChangeListener(this);

		m_adopted_class_refs.add(index, adopted_class_ref);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 1);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	public void insertAdoptedClassRef(
		int    index,
		String adopted_class_name)
	{
		if (adopted_class_name == null)
		{
			return;
		}

		if (index < 0 ||
			index > m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference adopted_class_ref = NamedTypeReference.createReferenceToAdoptedClass(this, adopted_class_name);

		adopted_class_ref.addChangeListener(this);

		m_adopted_class_refs.add(index, adopted_class_ref);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 1);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	/**
	 * Retargets the existing reference; this method itself does not touch the symbol tables, which
	 * change only through namedTypeReferenceChanged.
	 */
	public void changeAdoptedClass(
		int   index,
		Class adopted_class)
	{
		if (adopted_class == null)
		{
			return;
		}

		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference tree_t_ref = m_adopted_class_refs.get(index);

		if (adopted_class == tree_t_ref.getReferredType())
		{
			return;
		}

		tree_t_ref.setType(adopted_class);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	public void changeAdoptedClass(
		int           index,
		TypeDef       adopted_class_algorithm)
	{
		if (adopted_class_algorithm == null)
		{
			return;
		}

		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference tree_t_ref = m_adopted_class_refs.get(index);

		if (adopted_class_algorithm == tree_t_ref.getReferredType())
		{
			return;
		}

		tree_t_ref.setType(adopted_class_algorithm);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	/**
	 * Compares by written name, so a different spelling that names the same class still counts as
	 * a change.
	 */
	public void changeAdoptedClassRef(
		int    index,
		String adopted_class_name)
	{
		if (adopted_class_name == null)
		{
			return;
		}

		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference tree_t_ref = m_adopted_class_refs.get(index);

		if (adopted_class_name.equals(tree_t_ref.getTypeName()))
		{
			return;
		}

		tree_t_ref.setTypeName(adopted_class_name);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	/**
	 * Symbols are withdrawn while the reference is still in the vector, because the reference
	 * count taken there decides whether another reference keeps the class adopted.
	 */
	public void removeAdoptedClassRef(
		int index)
	{
		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference adopted_class_ref = m_adopted_class_refs.get(index);

		adoptedClassReferenceChanged(
			adopted_class_ref,
			(byte) 2);

		m_adopted_class_refs.remove(index);

		adopted_class_ref.delete();

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	/**
	 * Removes, then reinserts at to_index in the shortened vector: moving 0 to 2 in [A,B,C] gives
	 * [B,C,A]. Reordering does not touch the symbol tables.
	 */
	public void moveAdoptedClassRef(
		int from_index,
		int to_index)
	{
		if (from_index < 0 ||
			from_index >= m_adopted_class_refs.size() ||
			to_index < 0 ||
			to_index >= m_adopted_class_refs.size() ||
			from_index == to_index)
		{
			return;
		}

		NamedTypeReference adopted_class_ref = m_adopted_class_refs.get(from_index);

		m_adopted_class_refs.remove(from_index);

		m_adopted_class_refs.add(to_index, adopted_class_ref);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	/**
	 * Removes the higher index first so the lower one stays valid, then reinserts the two elements
	 * crosswise: swapping 0 and 2 in [A,B,C] gives [C,B,A].
	 */
	public void swapAdoptedClassRef(
		int index_1,
		int index_2)
	{
		if (index_1 < 0 ||
			index_1 >= m_adopted_class_refs.size() ||
			index_2 < 0 ||
			index_2 >= m_adopted_class_refs.size() ||
			index_1 == index_2)
		{
			return;
		}

		int i1 = index_1<index_2 ? index_1 : index_2;
		int i2 = index_1<index_2 ? index_2 : index_1;

		NamedTypeReference r1 = m_adopted_class_refs.get(i2);
		NamedTypeReference r2 = m_adopted_class_refs.get(i1);

		m_adopted_class_refs.remove(i2);
		m_adopted_class_refs.remove(i1);

		m_adopted_class_refs.add(i1, r1);
		m_adopted_class_refs.add(i2, r2);

		markChanged(PROPERTY_ADOPTED_CLASSES);
	}

	public void changeAdoptedClassNameRepresentation(
		int     index,
		boolean qualified)
	{
		if (index < 0 ||
			index >= m_adopted_class_refs.size())
		{
			return;
		}

		NamedTypeReference adopted_class_ref = m_adopted_class_refs.get(index);

		adopted_class_ref.changeTypeNameRepresentation(qualified);
	}

	/**
	 * Collects the extending classes and, with recursively set, theirs too; the result set doubles
	 * as the visited marker, so a cycle in the inheritance graph ends the recursion.
	 */
	public Set<Class> getDerivedClasses(boolean recursively)
	{
		Set<Class> derived_classes = new HashSet<Class>();

		doGetDerivedClasses(
			derived_classes,
			recursively);

		return derived_classes;
	}

	private void doGetDerivedClasses(
		Set<Class> derived_classes,
		boolean    recursively)
	{
		for (Class extending_class : m_extending_classes)
		{
			if (derived_classes.add(extending_class) &&
				recursively)
			{
				extending_class.doGetDerivedClasses(
					derived_classes,
					recursively);
			}
		}
	}

	/**
	 * An empty literal is reported as null, and the setter stores null as the empty string, so
	 * null and empty mean the same state.
	 */
	public String getInstanceNameScheme()
	{
		String scheme = m_instance_name_scheme_container.getValueExpressionLiteral();

		return scheme.isEmpty() ? null : scheme;
	}

	public void setInstanceNameScheme(
		String scheme)
	{
		if (scheme == null)
		{
			scheme = ""; //$NON-NLS-1$
		}

		if (m_instance_name_scheme_container.getValueExpressionLiteral().equals(scheme))
		{
			return;
		}

		markChanged(PROPERTY_INSTANCE_NAME_SCHEME);

		m_instance_name_scheme_container.setValueExpressionLiteral(scheme);
	}

	public ValueExpressionContainer getInstanceNameSchemeExpression()
	{
		return m_instance_name_scheme_container;
	}

	/**
	 * Only ordinary and part classes accept the setting; for other kinds the call is ignored and
	 * the flag keeps its value.
	 */
	public void enableRelativeID(
		boolean enable)
	{
		switch (m_item_type)
		{
		case MIT_CLASS:
		case MIT_PART_CLASS:
			break;
		default:
			return;
		}

		if (m_enable_relative_id == enable)
		{
			return;
		}

		m_enable_relative_id = enable;

		markChanged(PROPERTY_ENABLE_RELATIVE_ID);
	}

	public boolean isEnabledRelativeID()
	{
		return m_enable_relative_id;
	}

	/**
	 * Same null and empty mapping as the instance name scheme.
	 */
	public String getInstanceDisplayedNameScheme()
	{
		String scheme = m_instance_displayed_name_scheme_container.getValueExpressionLiteral();

		return scheme.isEmpty() ? null : scheme;
	}

	public void setInstanceDisplayedNameScheme(
		String scheme)
	{
		if (scheme == null)
		{
			scheme = ""; //$NON-NLS-1$
		}

		if (m_instance_displayed_name_scheme_container.getValueExpressionLiteral().equals(scheme))
		{
			return;
		}

		markChanged(PROPERTY_INSTANCE_DISPLAYED_NAME_SCHEME);

		m_instance_displayed_name_scheme_container.setValueExpressionLiteral(scheme);
	}

	public ValueExpressionContainer getInstanceDisplayedNameSchemeExpression()
	{
		return m_instance_displayed_name_scheme_container;
	}

	public String getInstanceSortKeyScheme()
	{
		String scheme = m_instance_sort_key_scheme_container.getValueExpressionLiteral();

		return scheme.isEmpty() ? null : scheme;
	}

	public void setInstanceSortKeyScheme(
		String scheme)
	{
		if (scheme == null)
		{
			scheme = ""; //$NON-NLS-1$
		}

		if (m_instance_sort_key_scheme_container.getValueExpressionLiteral().equals(scheme))
		{
			return;
		}

		markChanged(PROPERTY_INSTANCE_SORT_KEY_SCHEME);

		m_instance_sort_key_scheme_container.setValueExpressionLiteral(scheme);
	}

	public ValueExpressionContainer getInstanceSortKeySchemeExpression()
	{
		return m_instance_sort_key_scheme_container;
	}

	/**
	 * An empty displayed name is reported as null; the setter stores null as empty.
	 */
	public String getDisplayedName()
	{
		return m_displayed_name.isEmpty() ? null : m_displayed_name;
	}

	public void setDisplayedName(
		String displayed_name)
	{
		if (displayed_name == null)
		{
			displayed_name = ""; //$NON-NLS-1$
		}

		if (m_displayed_name.equals(displayed_name))
		{
			return;
		}

		m_displayed_name = displayed_name;

		markChanged(PROPERTY_DISPLAYED_NAME);
	}

	private void addAllDefinedSymbolsOfClass(
		Class other_class)
	{
	}

	private void removeAllDefinedSymbolsOfClass(
		Class other_class)
	{
	}

	/**
	 * A null name becomes the empty string; the new type is created with this class as owner and
	 * added through addSymbol with this class as scope. That files it among the owned items,
	 * registers it if the name is free and passes it to extending classes; the other create
	 * methods follow the same path.
	 */
	@Override
	public EnumerationType createEnumerationType(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		EnumerationType enumeration_type = new EnumerationType(
			this,
			name);

		addSymbol(
			enumeration_type,
			this);

		return enumeration_type;
	}

	/**
	 * Searches this class's table, inherited symbols included, then the owner, which must also
	 * implement EnumerationTypeOwner for the cast to succeed; the record, string selection,
	 * typedef and value generator getters work the same way.
	 */
	@Override
	public EnumerationType getEnumerationType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		EnumerationType defined_type = m_enumeration_type_map.get(name);

		if (defined_type != null)
		{
			return defined_type;
		}

		if (m_owner != null)
		{
			return ((EnumerationTypeOwner)m_owner).getEnumerationType(name);
		}

		return null;
	}

	@Override
    public EnumerationType getOwnedEnumerationType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_enumeration_type_map.get(name);
	}

	@Override
    public Set<EnumerationType> getOwnedEnumerationTypes()
	{
		return new HashSet<EnumerationType>(m_enumeration_type_map.values());
	}

	@Override
    public RecordType createRecordType(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		RecordType record_type = new RecordType(
			this,
			name);

		addSymbol(
			record_type,
			this);

		return record_type;
	}

	@Override
	public RecordType getRecordType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		RecordType defined_type = m_record_type_map.get(name);

		if (defined_type != null)
		{
			return defined_type;
		}

		if (m_owner != null)
		{
			return ((RecordTypeOwner)m_owner).getRecordType(name);
		}

		return null;
	}

	@Override
    public RecordType getOwnedRecordType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_record_type_map.get(name);
	}

	@Override
    public Set<RecordType> getOwnedRecordTypes()
	{
		return new HashSet<RecordType>(m_record_type_map.values());
	}

	@Override
    public StringSelectionType createStringSelectionType(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		StringSelectionType tree_t = new StringSelectionType(
			this,
			name);

		addSymbol(
			tree_t,
			this);

		return tree_t;
	}

	@Override
	public StringSelectionType getStringSelectionType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		StringSelectionType defined_type = m_string_selection_type_map.get(name);

		if (defined_type != null)
		{
			return defined_type;
		}

		if (m_owner != null)
		{
			return ((StringSelectionTypeOwner)m_owner).getStringSelectionType(name);
		}

		return null;
	}

	@Override
    public StringSelectionType getOwnedStringSelectionType(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_string_selection_type_map.get(name);
	}

	@Override
    public Set<StringSelectionType> getOwnedStringSelectionTypes()
	{
		return new HashSet<StringSelectionType>(m_string_selection_type_map.values());
	}

	@Override
	public TypeDef createTypeDef(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		TypeDef type_def = new TypeDef(
			this,
			name);

		addSymbol(
			type_def,
			this);

		return type_def;
	}

	@Override
	public TypeDef getTypeDef(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		TypeDef defined_type = m_typedef_map.get(name);

		if (defined_type != null)
		{
			return defined_type;
		}

		if (m_owner != null)
		{
			return ((TypeDefOwner)m_owner).getTypeDef(name);
		}

		return null;
	}

	@Override
	public TypeDef getOwnedTypeDef(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_typedef_map.get(name);
	}

	@Override
	public Set<TypeDef> getOwnedTypeDefs()
	{
		return new HashSet<TypeDef>(m_typedef_map.values());
	}

	/**
	 * The concrete generator comes from the ValueGeneratorFactory instance, chosen by
	 * value_generator_t, and is then added like the other created items.
	 */
	@Override
	public ValueGenerator createValueGenerator(
		String name,
		byte   value_generator_t)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		ValueGeneratorFactory factory = ValueGeneratorFactory.getFactory();

		ValueGenerator value_generator = factory.createValueGenerator(
			this,
			name,
			value_generator_t);

		addSymbol(
			value_generator,
			this);

		return value_generator;
	}

	@Override
    public ValueGenerator getValueGenerator(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		ValueGenerator def = m_value_generator_map.get(name);

		if (def != null)
		{
			return def;
		}

		if (m_owner != null)
		{
			return ((ValueGeneratorOwner)m_owner).getValueGenerator(name);
		}

		return null;
	}

	@Override
	public ValueGenerator getOwnedValueGenerator(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_value_generator_map.get(name);
	}

	@Override
	public Set<ValueGenerator> getOwnedValueGenerators()
	{
		return new HashSet<ValueGenerator>(m_value_generator_map.values());
	}

	@Override
	public Attribute createConstant(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		Attribute cons = Attribute.createConstant(
			this,
			name);

		addSymbol(
			cons,
			this);

		return cons;
	}

	/**
	 * Unlike the type getters, constant and attribute lookups stay in this class's table and never
	 * ask the owner; inherited ones are found because they are registered here.
	 */
	@Override
	public Attribute getConstant(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		Attribute constant = m_constant_map.get(name);

		if (constant != null)
		{
			return constant;
		}

		return null;
	}

	/**
	 * A copy of the constants visible here, inherited ones included; getAttributes below works the
	 * same way.
	 */
	@Override
	public Set<Attribute> getConstants()
	{
		return getOwnedConstants();
	}

	@Override
	public Attribute getOwnedConstant(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_constant_map.get(name);
	}

	@Override
	public Set<Attribute> getOwnedConstants()
	{
		return new HashSet<Attribute>(m_constant_map.values());
	}

	@Override
	public Attribute getAttribute(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		Attribute attrib = m_attribute_map.get(name);

		if (attrib != null)
		{
			return attrib;
		}

		return null;
	}

	@Override
	public Set<Attribute> getAttributes()
	{
		return getOwnedAttributes();
	}

	@Override
	public Attribute getOwnedAttribute(
		String name)
	{
		if (name == null)
		{
			return null;
		}

		return m_attribute_map.get(name);
	}

	@Override
	public Set<Attribute> getOwnedAttributes()
	{
		return new HashSet<Attribute>(m_attribute_map.values());
	}

	@Override
	public Attribute createAttribute(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		Attribute attrib = Attribute.createAttribute(
			this,
			name);

		addSymbol(
			attrib,
			this);

		return attrib;
	}

	@Override
	public Attribute createDerivedAttribute(
		String name)
	{
		if (name == null)
		{
			name = ""; //$NON-NLS-1$
		}

		Attribute attrib = Attribute.createDerivedAttribute(
			this,
			name);

		addSymbol(
			attrib,
			this);

		return attrib;
	}

	@Override
	public int getItemType()
	{
		return m_item_type;
	}

	/**
	 * Every class reports bits 1, 2, 8, 0x10, 0x20, 0x40, 0x200, 0x8000 and 0x10000, and the
	 * ordinary, interface, link and part kinds add their own bits; mixin and role classes get only
	 * the common set. Bit 0x200 is the one tested before casts to Class in this file.
	 */
	@Override
	public long getItemProfile()
	{
		long result = 0;

		if (m_item_type == MIT_CLASS)
		{
			result |= 11264L;
		}
		else
		if (m_item_type == MIT_INTERFACE_CLASS)
		{
			result |= 10240L;
		}
		else
		if (m_item_type == MIT_LINK_CLASS)
		{
			result |= 4096L;
		}
		else
		if (m_item_type == MIT_PART_CLASS)
		{
			result |= 3072L;
		}

		return result | 1L | 2L | 8L | 0x10L | 0x20L | 0x40L | 0x200L | 0x8000L | 0x10000L;
	}

	@Override
	public boolean isNullable()
	{
		return m_nullable;
	}

	@Override
	public void setNullable(
		boolean nullable)
	{
		// ignored
	}

	/**
	 * Identity check after resolving t2 to its effective type, so a type whose effective type is
	 * this class counts as equal.
	 */
	@Override
	public boolean equals(
		DataType t2)
	{
		DataType t1 = this;

		t2 = UtilityFunctions.getEffectiveType(t2);

		return t1 == t2;
	}

	/**
	 * If C extends B extends A and all three are ordinary classes, isSubTypeOf(A) on C succeeds on
	 * the third pass of the loop; a link class whose super class chain reaches A stops at the kind
	 * check first.
	 */
	@Override
	public boolean isSubTypeOf(
		DataType general_t)
	{
		general_t = UtilityFunctions.getEffectiveType(general_t);

		if (general_t == null)
		{
			return false;
		}

		// A subtype has to be of the same item type. The check then follows the super class chain
		// only, not adopted classes, and stops when a class repeats.
		Set<Class> visited = new HashSet<Class>();
		Class current_class = this;

		while (visited.add(current_class))
		{
			if (current_class == general_t)
			{
				return true;
			}

			if (current_class.m_item_type != general_t.getItemType() ||
				current_class.m_super_class_ref == null)
			{
				return false;
			}

			current_class = (Class)current_class.m_super_class_ref.getType();

			if (current_class == null)
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * ORs together the result bytes of the super class reference and every adopted class
	 * reference.
	 */
	@Override
	public byte resolveReferences()
	{
		byte result = 0;

		if (m_super_class_ref != null)
		{
			result |= m_super_class_ref.resolveReferences();
		}

		for (NamedTypeReference adopted_class_ref : m_adopted_class_refs)
		{
			result |= adopted_class_ref.resolveReferences();
		}

		return result;
	}

	/**
	 * Resolves this class's own references, then lets ModelItemUtil resolve those of each owned
	 * named type or attribute; other owned items are skipped.
	 */
	public void resolveNamedTypeReferences()
	{
		if (m_super_class_ref != null)
		{
			m_super_class_ref.resolveReference();
		}

		for (NamedTypeReference adopted_class_ref : m_adopted_class_refs)
		{
			adopted_class_ref.resolveReference();
		}

		for (ModelItem model_item : m_items)
		{
			if (model_item instanceof NamedType ||
				model_item instanceof Attribute)
			{
				ModelItemUtil.resolveNamedTypeReferences(model_item);
			}
		}
	}

	/**
	 * Null is ignored, and the set keeps each referrer once.
	 */
	@Override
	public void addNamedTypeReferrer(
		NamedTypeReferrer referrer)
	{
		if (referrer == null)
		{
			return;
		}

		m_named_type_referrers.add(referrer);
	}

	@Override
	public void removeNamedTypeReferrer(
		NamedTypeReferrer referrer)
	{
		if (referrer == null)
		{
			return;
		}

		m_named_type_referrers.remove(referrer);
	}

	/**
	 * Both methods return the live set, not a copy, so changing it changes this class's referrers.
	 */
	@Override
	public Iterable<NamedTypeReferrer> getNamedTypeReferrers()
	{
		return m_named_type_referrers;
	}

	@Override
	public Collection<NamedTypeReferrer> getInternalNamedTypeReferrersCollection()
	{
		return m_named_type_referrers;
	}

	/**
	 * Gathers this class's referrers plus those of each owned named type and data member;
	 * inherited symbols are not visited, because only m_item_vector is walked.
	 */
	@Override
	public void getAllRegisteredNamedModelItemReferrers(
		Collection<ModelItem> referrer_collection)
	{
		referrer_collection.addAll(m_named_type_referrers);

		for (ModelItem model_item : m_item_vector)
		{
			if (model_item instanceof NamedType)
			{
				referrer_collection.addAll(((NamedType)model_item).getInternalNamedTypeReferrersCollection());
			}
			else
			if (model_item instanceof DataMember)
			{
				referrer_collection.addAll(((DataMember)model_item).getInternalDataMemberReferrersCollection());
			}
		}
	}

	/**
	 * An owned item's rename becomes symbolNameChanged with this class as scope and no pending
	 * item, which also carries it to extending classes.
	 */
	@Override
	public void ownedModelItemNameChanged(
		NamedModelItem owned_model_item,
		String         old_name,
		String         new_name)
	{
		if (owned_model_item == null ||
			old_name == null ||
			new_name == null ||
			old_name.equals(new_name))
		{
			return;
		}

		symbolNameChanged(
			owned_model_item,
			old_name,
			new_name,
			null,
			this);
	}

	/**
	 * Only items in m_items are accepted, others get a diagnostic; removal goes through
	 * removeSymbol with this class as scope, so a hidden symbol of the same name may take the
	 * freed slot.
	 */
	@Override
	public void removeOwnedNamedModelItem(
		NamedModelItem owned_model_item)
	{
		if (owned_model_item == null)
		{
			return;
		}

		if (!m_items.contains(owned_model_item))
		{
			System.out.println("ERROR: " + this + "::removeOwnedNamedModelItem(" + owned_model_item.getFullItemID() + ") / not contained in m_items"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		removeSymbol(
			owned_model_item,
			owned_model_item.getLocalName(),
			null,
			this);
	}

	@Override
	public boolean isAlive()
	{
		return m_alive;
	}

	/**
	 * Marks the class dead and deletes owned items, iterating over a copy so changes to m_items do
	 * not disturb the loop. Then it clears and nulls the tables, detaches referrers, leaves the
	 * owner, unregisters from super and adopted classes and deletes its references; afterwards
	 * most methods would dereference null fields.
	 */
	@Override
	public void delete()
	{
		m_alive = false;

		// destroy sub items
		for (ModelItem model_item : new Vector<ModelItem>(m_items))
		{
			model_item.delete();
		}

		// Anything still in the symbol tables is listed on standard output before the tables are
		// cleared.
		if (!m_unmapped_symbols.isEmpty() ||
			!m_symbol_map.isEmpty() ||
			!m_symbol_scopes_map.isEmpty())
		{
			System.out.println("ERROR: " + this + "::delete() / added symbols left unremoved"); //$NON-NLS-1$ //$NON-NLS-2$

			if (!m_unmapped_symbols.isEmpty())
			{
				for (NamedModelItem symbol : m_unmapped_symbols)
				{
					System.out.println("    m_unmapped_symbols contains " + symbol.getFullName()); //$NON-NLS-1$
				}
			}

			if (!m_symbol_map.isEmpty())
			{
				for (NamedModelItem symbol : m_symbol_map.values())
				{
					System.out.println("    m_symbol_map contains " + symbol.getFullName()); //$NON-NLS-1$
				}
			}

			if (!m_symbol_scopes_map.isEmpty())
			{
				for (NamedModelItem symbol : m_symbol_scopes_map.keySet())
				{
					System.out.println("    m_symbol_scope_map contains " + symbol.getFullName()); //$NON-NLS-1$
				}
			}
		}

		m_scope_vector.clear();
		m_unmapped_symbols.clear();
		m_symbol_map.clear();

		for (NamedModelItem symbol : m_symbol_scopes_map.keySet())
		{
			m_symbol_scopes_map.get(symbol).clear();
		}
		m_symbol_scopes_map.clear();

		m_item_vector.clear();
		m_item_map.clear();
		m_enumeration_type_map.clear();
		m_record_type_map.clear();
		m_typedef_map.clear();
		m_value_generator_map.clear();
		m_attribute_map.clear();
		m_constant_map.clear();
		m_named_type_map.clear();

		m_scope_vector = null;
		m_unmapped_symbols = null;
		m_symbol_map = null;
		m_symbol_scopes_map = null;
		m_items = null;
		m_item_vector = null;
		m_item_map = null;
		m_enumeration_type_map = null;
		m_record_type_map = null;
		m_typedef_map = null;
		m_value_generator_map = null;
		m_attribute_map = null;
		m_constant_map = null;
		m_named_type_map = null;

		// detach referring named type referrers
		for (NamedTypeReferrer referrer : new HashSet<NamedTypeReferrer>(m_named_type_referrers))
		{
			// The loop runs over a copy, so a detach that changes m_named_type_referrers does not
			// disturb it.
			referrer.detachTypeReference();
		}

		m_named_type_referrers.clear();
		m_named_type_referrers = null;

		if (m_owner != null)
		{
			m_owner.removeOwnedNamedModelItem(this);
		}
		else
		{
			System.out.println("INTERNAL ERROR: " + this + "::delete() / m_owner==null"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Unregistering stops the super and adopted classes from pushing further symbol changes
		// into this dead class.
		if (m_super_class != null)
		{
			m_super_class.unregisterExtendingClass(this);
		}

		for (Class adopted_class : m_adopted_classes)
		{
			adopted_class.unregisterExtendingClass(this);
		}

		m_adopted_classes.clear();
		m_super_class = null;

		// The listener goes first, so a change notification from the deletion no longer reaches
		// this class.
		for (NamedTypeReference adopted_class_ref : m_adopted_class_refs)
		{
			adopted_class_ref.removeChangeListener(this);
			adopted_class_ref.delete();
		}

		if (m_super_class_ref != null)
		{
			m_super_class_ref.removeChangeListener(this);
			m_super_class_ref.delete();
		}

		m_owner = null;
		m_model = null;

		m_adopted_class_refs.clear();
		m_super_class_ref = null;

		m_validation_errors.clear();
		m_validation_errors = null;
	}

	/**
	 * PROPERTY_SUPER_CLASS (7) reads index 6, super class; a number outside 1 to 17 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
    public String getPropertyName(
		byte property_number)
	{
		// property numbers start at PROPERTY_MIN, the name table at index 0
		return s_property_names[property_number - 1];
	}

	/**
	 * A sub item's change sets only the PROPERTY_SUB_ITEM_PROPERTIES bit, which markChanged
	 * exempts from resetting validation.
	 */
	@Override
	public void subItemChanged(
		ModelItem sub_item)
	{
		markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
	}

	/**
	 * Sets the property's bit and notifies the owner only on the step from an empty mask to a
	 * non-empty one, so a change climbs the owner chain once until cleared. PROPERTY_DOCUMENTATION
	 * (2) gives a mask of 2; a later PROPERTY_NAME (1) makes it 3 without a second notice.
	 */
	private void markChanged(
		byte changed_property)
	{
		int old_changes = m_changes;

		// Each property number maps to one bit, at position property - 1. With PROPERTY_MAX at 17
		// the highest bit is 1 << 16, so the changes are kept in an int.
		m_changes |= (1 << (changed_property-1));

		if (old_changes == 0 &&
			m_changes != 0 &&
			m_owner != null)
		{
			m_owner.subItemChanged(this);
		}

		// Any other edit after validation flags the model as modified since validation and drops
		// the state to 0, which notifies the owner if it was 3; getModel must not be null here.
		if (changed_property != PROPERTY_SUB_ITEM_PROPERTIES &&
			m_validation_state != 0)
		{
			getModel().setModifiedSinceLastValidation();

			setValidationState((byte) 0);
		}
	}

	/**
	 * Clears this class's mask and the change state of its references; owned items are not cleared
	 * here.
	 */
	@Override
	public void clearChangedState()
	{
		m_changes = 0;

		if (m_super_class_ref != null)
		{
			m_super_class_ref.clearChangedState();
		}

		for (NamedTypeReference adopted_class_ref : m_adopted_class_refs)
		{
			adopted_class_ref.clearChangedState();
		}
	}

	@Override
	public boolean isChanged()
	{
		return isChanged(true);
	}

	/**
	 * Only this class's own mask is consulted.
	 */
	@Override
	public boolean isChanged(boolean including_sub_items)
	{
		return m_changes != 0;
	}

	/**
	 * Numbers outside 1 to 17 report false; property 3 tests mask value 4.
	 */
	@Override
	public boolean isPropertyChanged(
		byte property)
	{
		if (property < PROPERTY_MIN || property > PROPERTY_MAX)
		{
			return false;
		}

		return (m_changes & (1 << (property-1))) != 0;
	}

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

	/**
	 * Drops the state to 0, notifying the owner only if it was 3, clears the stored errors and, if
	 * asked, resets owned items in order.
	 */
	@Override
	public void resetValidationState(
		boolean including_sub_items)
	{
		if (m_validation_state != 0)
		{
			setValidationState((byte) 0);
		}

		m_validation_errors.clear();

		if (including_sub_items)
		{
			for (ModelItem sub_item : m_item_vector)
			{
				sub_item.resetValidationState(true);
			}
		}
	}

	/**
	 * An owned item that leaves state 3 demotes this class from 3 to 2; reports from non-owned
	 * items and every other combination are ignored, and nothing here raises the state again.
	 */
	@Override
	public void validationStateChanged(
		ModelItem model_item)
	{
		if (!m_items.contains(model_item))
		{
			return;
		}

		if (m_validation_state == 3 &&
			model_item.getValidationState() != 3)
		{
			setValidationState((byte) 2);
		}
	}

	/**
	 * The owner hears only the step from 2 to 3 and any step away from 3; steps such as 0 to 1 or
	 * 1 to 2 stay silent.
	 */
	private void setValidationState(
		byte validation_state)
	{
		boolean fire_validation_state_changed =
			(m_validation_state == 2 &&
			 validation_state == 3) ||
			(m_validation_state == 3 &&
			 validation_state != 3);

		m_validation_state = validation_state;

		if (fire_validation_state_changed &&
			m_owner != null)
		{
			m_owner.validationStateChanged(this);
		}
	}

	/**
	 * Appends this class and then its resolved super classes, stopping at the first class already
	 * in the vector, which is appended once more, and returns false then. A extends B extends A
	 * gives [A, B, A] and false.
	 */
	public boolean getSuperClassChain(
		Vector<Class> super_class_chain)
	{
		boolean complete = true;

		if (super_class_chain == null)
		{
			super_class_chain = new Vector<Class>();
		}

		if (super_class_chain.contains(this))
		{
			complete = false;
			super_class_chain.add(this);
		}
		else
		{
			super_class_chain.add(this);

			if (m_super_class != null)
			{
				complete &= m_super_class.getSuperClassChain(super_class_chain);
			}
		}

		return complete;
	}

	/**
	 * Depth-first search over super and adopted classes, using the vector as the current path: a
	 * class already on the path is appended and true is returned; at a dead end the class is
	 * popped again. Starting from [C], with C adopting M and M adopting C, the path ends as [C, M,
	 * C].
	 */
	public boolean isElementOfCyclicInheritancePath(
		Vector<Class> super_class_chain)
	{
		if (super_class_chain.contains(this))
		{
			super_class_chain.add(this);
			return true;
		}

		super_class_chain.add(this);

		if (m_super_class != null)
		{
			if (m_super_class.isElementOfCyclicInheritancePath(super_class_chain))
			{
				return true;
			}
		}

		for (Class adopted_class : m_adopted_classes)
		{
			if (adopted_class.isElementOfCyclicInheritancePath(super_class_chain))
			{
				return true;
			}
		}

		super_class_chain.remove(super_class_chain.size()-1);

		return false;
	}

	/**
	 * Checks the super class reference, then each adopted reference, adding one error per problem
	 * to m_validation_errors and the report: an unresolved name, a target that is not a class, a
	 * kind pairing not allowed, or a cycle back to this class.
	 */
	private boolean validateInheritance(
		ValidationReport report)
	{
		boolean no_error = true;

		if (m_super_class_ref != null)
		{
			DataType super_class_t = m_super_class_ref.getReferredType();
			if (super_class_t == null)
			{
				ValidationError error = new ValidationError(
					this,
					2,
					"Name is undefined or illegal", //$NON-NLS-1$
					(byte) 7);

				m_validation_errors.add(error);

				report.addEntry(error);

				no_error = false;
			}
			else
			{
				super_class_t = m_super_class_ref.getEffectiveType();

				if (super_class_t == null ||
					!super_class_t.testItemProfileAnyOf(512L))
				{
					ValidationError error = new ValidationError(
						this,
						53,
						"Name cannot be resolved to a defined class", //$NON-NLS-1$
						(byte) 7);

					m_validation_errors.add(error);

					report.addEntry(error);

					no_error = false;
				}
				else
				{
					Class super_class = (Class)super_class_t;
					int super_class_item_type = super_class.getItemType();

					// Allowed super classes: ordinary and role classes need the same kind, link
					// classes a link class, part classes an abstract ordinary class; interfaces
					// and mixins may have no super class at all.
					if ((m_item_type == MIT_CLASS &&
						 super_class_item_type != MIT_CLASS) ||
						(m_item_type == MIT_ROLE_CLASS &&
						 super_class_item_type != MIT_ROLE_CLASS) ||
						(m_item_type == MIT_LINK_CLASS &&
						 super_class_item_type != MIT_LINK_CLASS) ||
						m_item_type == MIT_INTERFACE_CLASS ||
						m_item_type == MIT_MIXIN_CLASS ||
						(m_item_type == MIT_PART_CLASS &&
						 (super_class_item_type != MIT_CLASS ||
						  !super_class.isAbstract())))
					{
						ValidationError error = new ValidationError(
							this,
							54,
							"Illegal kind of super class", //$NON-NLS-1$
							(byte) 7);

						m_validation_errors.add(error);

						report.addEntry(error);

						no_error = false;
					}
					else
					{
						Vector<Class> chain = new Vector<Class>();

						// The chain ends with this class again only when its super classes lead
						// back here: length 2 means this class names itself, longer means a super
						// class inherits from it. A cycle further up that excludes this class
						// leaves the ends different and is not reported here.
						getSuperClassChain(chain);

						if (chain.size() > 1 &&
							chain.firstElement() == chain.lastElement())
						{
							ValidationError error;
							if (chain.size() > 2)
							{
								error = new ValidationError(
									this,
									54,
									"Super class illegaly inherits from derived class", //$NON-NLS-1$
									(byte) 7);
							}
							else
							{
								error = new ValidationError(
									this,
									54,
									"Class illegaly inherits from itself", //$NON-NLS-1$
									(byte) 7);
							}

							m_validation_errors.add(error);

							report.addEntry(error);

							no_error = false;
						}
					}
				}
			}
		}

		if (!m_adopted_class_refs.isEmpty())
		{
			Iterator it = m_adopted_class_refs.iterator();
			Set<Class> adopted_classes = new HashSet<Class>();

			while (it.hasNext())
			{
				NamedTypeReference adopted_class_ref = (NamedTypeReference)it.next();

				DataType adopted_class_t = adopted_class_ref.getReferredType();

				if (adopted_class_t == null)
				{
					ValidationError error = new ValidationError(
						this,
						adopted_class_ref,
						2,
						"Name is undefined or illegal", //$NON-NLS-1$
						(byte) 8);

					m_validation_errors.add(error);

					report.addEntry(error);

					no_error = false;
				}
				else
				{
					adopted_class_t = adopted_class_ref.getEffectiveType();

					if (adopted_class_t == null ||
						!adopted_class_t.testItemProfileAnyOf(512L))
					{
						ValidationError error = new ValidationError(
							this,
							adopted_class_ref,
							55,
							"Name cannot be resolved to a defined class", //$NON-NLS-1$
							(byte) 8);

						m_validation_errors.add(error);

						report.addEntry(error);

						no_error = false;
					}
					else
					{
						Class adopted_class = (Class)adopted_class_t;

						int adopted_class_item_type = adopted_class.getItemType();

						// Allowed adoptions: ordinary classes may adopt interfaces and mixins,
						// interfaces only interfaces, mixins mixins and role classes; role, link
						// and part classes may adopt none.
						if ((m_item_type == MIT_CLASS &&
							 adopted_class_item_type != MIT_INTERFACE_CLASS &&
							 adopted_class_item_type != MIT_MIXIN_CLASS) ||
							(m_item_type == MIT_INTERFACE_CLASS &&
							 adopted_class_item_type != MIT_INTERFACE_CLASS) ||
							(m_item_type == MIT_MIXIN_CLASS &&
							 adopted_class_item_type != MIT_MIXIN_CLASS &&
							 adopted_class_item_type != MIT_ROLE_CLASS) ||
							m_item_type == MIT_ROLE_CLASS ||
							m_item_type == MIT_LINK_CLASS ||
							m_item_type == MIT_PART_CLASS)
						{
							ValidationError error = new ValidationError(
								this,
								adopted_class_ref,
								56,
								"Illegal kind of adopted class", //$NON-NLS-1$
								(byte) 8);

							m_validation_errors.add(error);

							report.addEntry(error);

							no_error = false;
						}
						else
						{
							Vector<Class> chain = new Vector<Class>();

							chain.add(this);

							// The path starts with this class, so equal ends mean the cycle closes
							// here; a cycle among the adopted class's ancestors that bypasses this
							// class is not reported for this reference.
							if (adopted_class.isElementOfCyclicInheritancePath(chain) &&
								chain.firstElement() == chain.lastElement())
							{
								ValidationError error;
								if (chain.size() > 2)
								{
									error = new ValidationError(
										this,
										adopted_class_ref,
										56,
										"Adopted class illegaly inherits from adopting class", //$NON-NLS-1$
										(byte) 8);
								}
								else
								{
									error = new ValidationError(
										this,
										adopted_class_ref,
										56,
										"Class illegaly adopts itself", //$NON-NLS-1$
										(byte) 8);
								}

								m_validation_errors.add(error);

								report.addEntry(error);

								no_error = false;
							}
						}
					}
				}
			}
		}

		return no_error;
	}

	private boolean validateSymbolTable(
		ValidationReport report)
	{
		boolean no_error = true;

		return no_error;
	}

	/**
	 * Clears old errors, checks the name's legality and uniqueness in the owner, then whether any
	 * direct or indirect extending class already sees another symbol with this name. Inheritance
	 * and the three scheme expressions follow. The state becomes 2 or 1 from this class's own
	 * result, and 3 only once every owned item also validates; all owned items are validated even
	 * after an error.
	 */
	@Override
    public boolean validate(
		ValidationReport report)
	{
		boolean no_error = true;

		m_validation_errors.clear();

		if (!UtilityFunctions.isLegalUserSpaceName(m_name))
		{
			ValidationError error = new ValidationError(
				this,
				2,
				"Class name is undefined or illegal", //$NON-NLS-1$
				(byte) 1);

			m_validation_errors.add(error);

			report.addEntry(error);

			no_error = false;
		}
		else
		{
			if (m_owner != null)
			{
				NamedModelItem conflicting_model_item = m_owner.getOwnedNamedModelItem(m_name);

				if (conflicting_model_item != null &&
					conflicting_model_item != this)
				{
					ValidationError error = new ValidationError(
						this,
						3,
						"Class name conflicts with another definition in its owner's scope", //$NON-NLS-1$
						(byte) 1);

					m_validation_errors.add(error);

					report.addEntry(error);

					no_error = false;
				}
			}

			// Extensions of each scope are pushed to the front, so the search runs depth first;
			// the visited set stops repeats in diamond or cyclic hierarchies, and a conflict in a
			// scope stops the descent below it.
			Vector<Class> scope_chain = new Vector<Class>(m_extending_classes);
			Set<Class> visited_scopes = new HashSet<Class>();

			while (!scope_chain.isEmpty())
			{
				Class scope = scope_chain.remove(0);

				if (!visited_scopes.add(scope))
				{
					continue;
				}

				NamedModelItem conflicting_model_item = scope.getSymbol(m_name);

				if (conflicting_model_item != null &&
					conflicting_model_item != this)
				{
					String scope_full_name = scope.getFullName();

					ValidationError error = new ValidationError(
						this,
						3,
						"Class name conflicts with model item " + conflicting_model_item.getFullName() + " defined or imported in scope" + scope_full_name, //$NON-NLS-1$ //$NON-NLS-2$
						(byte) 1);

					m_validation_errors.add(error);

					report.addEntry(error);

					no_error = false;

					continue;
				}

				scope_chain.addAll(0, scope.m_extending_classes);
			}
		}

		no_error &= validateInheritance(report);

		no_error &= validateSymbolTable(report);

		no_error &=
			m_instance_name_scheme_container.validate(
				m_validation_errors,
				report);

		no_error &=
			m_instance_displayed_name_scheme_container.validate(
				m_validation_errors,
				report);

		no_error &=
			m_instance_sort_key_scheme_container.validate(
				m_validation_errors,
				report);

		setValidationState(no_error ? (byte) 2 : (byte) 1);

		// A clean own result is also reported as an entry with code 0 and no message.
		if (no_error)
		{
			report.addEntry(
				this,
				0,
				null);
		}

		for (ModelItem model_item : m_item_vector)
		{
			no_error &= model_item.validate(report);
		}

		if (no_error)
		{
			setValidationState((byte) 3);
		}

		return no_error;
	}

	/**
	 * Own errors from the last validate, plus the recursive counts of owned items when sub_sum is
	 * set.
	 */
	@Override
	public int getErrorCount(
		boolean sub_sum)
	{
		int result = m_validation_errors.size();

		if (sub_sum)
		{
			for (ModelItem sub_model_item : m_item_vector)
			{
				result += sub_model_item.getErrorCount(true);
			}
		}

		return result;
	}

	/**
	 * Adds the kind's feature name, kind-qualified names such as mixinClass.documentation for each
	 * non-empty optional property, and an owner.kind feature; then each owned item adds its own.
	 * An unknown kind uses the bracketed item ID as its name.
	 */
	@Override
	public void collectModelFeatures(InformationModelFeatureSet features)
	{
		@SuppressWarnings("hiding")
		String local_name = null;
		switch (m_item_type)
		{
		case MIT_CLASS:
			local_name = "ordinaryClass"; //$NON-NLS-1$
			break;
		case MIT_INTERFACE_CLASS:
			local_name = "interfaceClass"; //$NON-NLS-1$
			break;
		case MIT_MIXIN_CLASS:
			local_name = "mixinClass"; //$NON-NLS-1$
			break;
		case MIT_ROLE_CLASS:
			local_name = "roleClass"; //$NON-NLS-1$
			break;
		case MIT_LINK_CLASS:
			local_name = "linkClass"; //$NON-NLS-1$
			break;
		case MIT_PART_CLASS:
			local_name = "partClass"; //$NON-NLS-1$
			break;
		default:
			local_name = "[" + getFullItemID() + "]";
			break;
		}

		features.add(local_name);

		if (!m_documentation.isEmpty())
		{
			features.add(local_name + "." + "documentation"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (!m_deprecated_since_version.isEmpty())
		{
			features.add(local_name + "." + //$NON-NLS-1$
						 "deprecated.sinceVersion"); //$NON-NLS-1$
		}

		if (!m_available_since_version.isEmpty())
		{
			features.add(local_name + "." + //$NON-NLS-1$
						 "availableSinceVersion"); //$NON-NLS-1$
		}

		// Interfaces start out abstract and setAbstract cannot clear that, so only other abstract
		// kinds report the feature.
		if (m_abstract &&
			m_item_type != MIT_INTERFACE_CLASS)
		{
			features.add(local_name + "." + //$NON-NLS-1$
						 "abstract"); //$NON-NLS-1$
		}

		// An owner of item type 64 gives model, one of type 65 gives namespace when it has a
		// parent namespace and model otherwise, and any other owner its bracketed item ID; no
		// owner gives an empty bracket pair.
		if (m_owner != null)
		{
			String owner_feature_name = "[" + m_owner.getFullItemID() + "]"; //$NON-NLS-1$ //$NON-NLS-2$

			switch (m_owner.getItemType())
			{
			case 64:
				owner_feature_name = "model"; //$NON-NLS-1$
				break;
			case 65:
				if (((Namespace)m_owner).getParentNamespace() != null)
				{
					owner_feature_name = "namespace"; //$NON-NLS-1$
				}
				else
				{
					owner_feature_name = "model"; //$NON-NLS-1$
				}
				break;
			}

			features.add(owner_feature_name+"."+local_name); //$NON-NLS-1$
		}
		else
		{
			features.add("[]."+local_name); //$NON-NLS-1$
		}

		for (ModelItem modelItem : m_item_vector)
		{
			modelItem.collectModelFeatures(features);
		}
	}

	/**
	 * Owned items are visited only when the visitor returned 0 for this class, and the loop stops
	 * at the first nonzero result from an owned item.
	 */
	@Override
	public byte executeVisitor(ModelItemVisitor visitor)
	{
		byte visitor_result = visitor.execute(this);

		if (visitor_result == 0)
		{
			for (ModelItem sub_item : m_item_vector)
			{
				visitor_result = sub_item.executeVisitor(visitor);

				if (visitor_result != 0)
				{
					break;
				}
			}
		}

		if (visitor_result != 2)
		{
			// every result other than 2 is reported as 0
			// to the next higher level
			visitor_result = 0;
		}

		return visitor_result;
	}


	/**
	 * Listener callback: routes the event to the super class or adopted class handler, depending
	 * on which reference sent it; events from other references are ignored.
	 */
	@Override
	public void namedTypeReferenceChanged(
		NamedTypeReference reference,
		byte               change_type)
	{
		if (reference == m_super_class_ref)
		{
			superClassReferenceChanged(change_type);
		}
		else
		if (m_adopted_class_refs.contains(reference))
		{
			adoptedClassReferenceChanged(
				reference,
				change_type);
		}
	}

	/**
	 * Change type 2 unregisters this class from the super class and withdraws that class's
	 * symbols; 1 records the new super class, imports its symbols and registers this class as
	 * extending it. Other change types, unresolved targets and targets without profile bit 512 are
	 * ignored.
	 */
	private void superClassReferenceChanged(
		byte change_type)
	{
		if (change_type != 2 &&
			change_type != 1)
		{
			return;
		}

		DataType super_class_t = m_super_class_ref.getEffectiveType();

		if (super_class_t == null ||
			!super_class_t.testItemProfileAnyOf(512L))
		{
			return;
		}

		Class super_class = (Class)super_class_t;

		if (change_type == 2)
		{
			super_class.unregisterExtendingClass(this);
			removeSymbols(m_super_class);
			m_super_class = null;
		}

		if (change_type == 1)
		{
			m_super_class = super_class;
			addSymbols(m_super_class);
			super_class.registerExtendingClass(this);
		}
	}

	/**
	 * Keeps m_adopted_classes in step with references that may share a target. On 2 the class is
	 * dropped only when one reference resolves to it, the one still being removed; on 1 it is
	 * imported only if not yet adopted. With two references to mixin M, removing one counts 2, so
	 * M stays adopted.
	 */
	private void adoptedClassReferenceChanged(
		NamedTypeReference adopted_class_ref,
		byte               change_type)
	{
		if (change_type != 2 &&
			change_type != 1)
		{
			return;
		}

		DataType adopted_class_t = adopted_class_ref.getEffectiveType();

		if (adopted_class_t == null ||
			!adopted_class_t.testItemProfileAnyOf(512L))
		{
			return;
		}

		Class adopted_class = (Class)adopted_class_t;

		if (change_type == 2)
		{
			int ref_count = 0;

			for (NamedTypeReference r : m_adopted_class_refs)
			{
				if (r.getEffectiveType() == adopted_class_t)
				{
					ref_count++;
				}
			}

			if (ref_count == 1)
			{
				adopted_class.unregisterExtendingClass(this);
				removeSymbols(adopted_class);
				m_adopted_classes.remove((Class)adopted_class_t);
			}
		}

		if (change_type == 1 &&
			!m_adopted_classes.contains(adopted_class))
		{
			m_adopted_classes.add(adopted_class);
			addSymbols(adopted_class);
			adopted_class.registerExtendingClass(this);
		}
	}

	/**
	 * Imports every symbol visible in the given class, with that class as scope; nothing happens
	 * for this class itself or for a class that does not pass attributes.
	 */
	private void addSymbols(
		Class adopted_class)
	{
		if (adopted_class == this)
		{
			return;
		}

		if (!adopted_class.isAttributePassing())
		{
			return;
		}

		for (NamedModelItem symbol : adopted_class.getSymbols())
		{
			addSymbol(
				symbol,
				adopted_class);
		}
	}

	/**
	 * Mirror of addSymbols: withdraws each symbol visible in the given class, under its current
	 * name, with no pending replacement.
	 */
	private void removeSymbols(
		Class adopted_class)
	{
		if (adopted_class == this)
		{
			return;
		}

		if (!adopted_class.isAttributePassing())
		{
			return;
		}

		for (NamedModelItem symbol : adopted_class.getSymbols())
		{
			removeSymbol(
				symbol,
				symbol.getLocalName(),
				null /*pending_model_item*/,
				adopted_class);
		}
	}

	/**
	 * Called on a super or adopted class by the class extending it; the set makes repeated
	 * registration harmless.
	 */
	private void registerExtendingClass(
		Class extending_class)
	{
		m_extending_classes.add(extending_class);
	}

	private void unregisterExtendingClass(
		Class extending_class)
	{
		m_extending_classes.remove(extending_class);
	}

	/**
	 * Used in the diagnostics above; it calls getFullName, which walks up the parent scopes.
	 */
	@Override
    public String toString()
	{
		StringBuilder result = new StringBuilder("Class["); //$NON-NLS-1$

		result.append(getFullName());

		result.append(']');

		return result.toString();
	}
}
