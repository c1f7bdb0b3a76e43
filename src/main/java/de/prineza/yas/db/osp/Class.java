/*
 * Mirrors one model class inside the object space schema and acts as factory and registry for its
 * instances. The constructor copies the model's kind and abstract flag and builds Attribute and
 * value generator objects from the owned model items. createSchemaItemRelations then links the
 * super and adopted classes, registering this class in each one's sub class set, and
 * createValueGeneratorProxies collects the attributes that carry generators. The create methods
 * take a per-class ID and a UID, run those generators, register the instance with the object space
 * and store it by ID. The super, adopted and sub class links drive the recursive queries for
 * inherited attribute names, subtype tests and instance counts.
 */
package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.ValueExpressionContainer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Natural order is by full name, so sets of classes such as the sub class set iterate
 * alphabetically by full name.
 */
public class Class extends SchemaItemImplBase implements Comparable, SchemaItemOwner
{
	private SchemaItem                        m_owner;
	/**
	 * Kind code set from the model item type in the constructor: 3 class, 4 interface class, 5
	 * link class, 6 part class; the create methods check it to decide which instances may be made.
	 */
	private int                               m_item_type  = 3; // The value should be refined by constructor
	private boolean                           m_abstract   = false;
	private de.prineza.yas.db.im.Class    m_model_class;
	private Map<String, SchemaItem>           m_item_map = new HashMap<String, SchemaItem>();
	/**
	 * Backs getOrderedOwnedSchemaItems, so owned items iterate in key order.
	 */
	private SortedMap<String, SchemaItem>     m_sorted_item_map = new TreeMap<String, SchemaItem>();
	private Class                             m_super_class;                 // The super class if this class is a stand-alone class (class or partclass) (might be null)
	/**
	 * Adopted classes besides the super class; both feed isSubClassOf and getAttributeNames, and
	 * this class adds itself to the sub class set of each one it resolves.
	 */
	private Set<Class>                        m_adopted_classes = new HashSet();
	/**
	 * Filled by sub classes through addSubClass in their createSchemaItemRelations; being a
	 * TreeSet, it uses the full-name order of compareTo, so two classes with equal full names
	 * share one entry.
	 */
	private SortedSet<Class>                  m_sub_classes = new TreeSet();
	private HashMap<String, Attribute>        m_owned_attribute_map = new HashMap<String, Attribute>();  // owned attributes
	private HashMap<String, Attribute>        m_attribute_map = new HashMap<String, Attribute>();        // all attributes
	/**
	 * Filled by createValueGeneratorProxies and read by runValueGenerators for each newly created
	 * instance.
	 */
	private Set<Attribute>                    m_attributes_with_value_generator = new HashSet();         // All attributes with a value generator
	private Vector<String>                    m_owned_attribute_names = new Vector();                    // declared names in model order
	/**
	 * Highest per-class instance ID handed out so far; it starts at 0, so the first generated ID
	 * is 1.
	 */
	private int                               m_instance_id = 0;
	// Sorted map is needed to freeze the order of the elements while releasing
	private SortedMap<Integer,Instance>       m_instance_map = new TreeMap();            // Annotation: are we still using this map?
	/**
	 * Holds only instances whose sort key is currently computed: instanceSortKeyComputed adds them
	 * and instanceSortKeyInvalidated removes them.
	 */
	private SortedSet<Instance>               m_sorted_instances = new TreeSet();
	// Schema
	private DataFootprint                     m_footprint = new DataFootprint();
	
	
	
	/**
	 * Reads only this class's own model items; links to other classes wait for
	 * createSchemaItemRelations, when their schema items can be looked up.
	 */
	public Class( SchemaItem owner, de.prineza.yas.db.im.Class model_class )
	{
		m_owner = owner;
		m_model_class = model_class;
		
		// -- Fetch parameters
		
		m_abstract = m_model_class.isAbstract();
		// An unknown model type is reported and falls back to 3, the code for a plain class.
		switch( model_class.getItemType() )
		{
			case 66: // class
				m_item_type = 3;
				break;
			case 67: // interface class
				m_item_type = 4;
				break;
			case 70: // link class
				m_item_type = 5;
				break;
			case 71: // part class
				m_item_type = 6;
				break;
			default:
				System.out.println("INTERNAL ERROR: db.osp.Class::<init>() Illegal model class type: " + model_class.getItemType());
				m_item_type = 3;
				break;
		}
		
		// -- Retrieve all owned items and eventually create their corresponding objects
		
		getSchema().addCorrespondingItems( m_model_class, this );
		// Only the attribute type and the two value generator types are handled; other owned items
		// are skipped. An attribute goes into both maps under its name, so a later one with the
		// same name replaces the earlier. Generators are built with this class as owner, and no
		// reference to them is kept here.
		for(NamedModelItem item : m_model_class.getOwnedNamedModelItems())
		{
			switch( item.getItemType() )
			{
				case 49: // attribute
					Attribute attr = new Attribute( this, (de.prineza.yas.db.im.Attribute)item );
					m_owned_attribute_map.put( attr.getName(), attr );
					m_attribute_map.put( attr.getName(), attr );
					break;
					
				// Value Generator
				case 46:
					new DateStringValueGenerator( this, (de.prineza.yas.db.im.DateStringValueGenerator)item );
					break;
				case 47:
					new IntegerValueGenerator( this, (de.prineza.yas.db.im.IntegerValueGenerator)item );
					break;
			}
		}
		// The attributes this class declares, in the order the model declares them; the inherited
		// ones come before them from the ancestors in getAttributeNames.
		for(ModelItem item : m_model_class.getOrderedOwnedModelItems())
			if( item.getItemType() == ModelItem.ITEM_TYPE_ATTRIBUTE )
				m_owned_attribute_names.add( ((NamedModelItem)item).getLocalName() );
	}
	
	/**
	 * Resolves the effective super class and each effective adopted class to its schema
	 * counterpart; a null model class or a lookup that finds nothing is skipped. Adopted classes
	 * are linked only if they are one of the four class kinds. Attribute relations are resolved
	 * after the class links.
	 */
	@Override
	protected void createSchemaItemRelations()
	{
		// Retrieve super class
		de.prineza.yas.db.im.Class model_class = m_model_class.getEffectiveSuperClass();
		m_super_class = (Class)getSchema().findCorrespondingSchemaItem( model_class );
		if( m_super_class != null )
			m_super_class.addSubClass( this );
		
		// Retrieve adopted classes
		int adopted_class_count = m_model_class.getAdoptedClassCount();
		for( int i = 0; i < adopted_class_count; ++i )
		{
			model_class = m_model_class.getEffectiveAdoptedClass( i );
			if( model_class != null )
			{
				switch( model_class.getItemType() )
				{
					case 66:
					case 67:
					case 70:
					case 71:
						Class adopted_class = (Class)getSchema().findCorrespondingSchemaItem( model_class );
						if( adopted_class != null )
						{
							adopted_class.addSubClass( this );
							m_adopted_classes.add( adopted_class );
						}
						break;
				}
			}
		}
		
		// Finally try to resolve all data types
		for(Attribute a : m_attribute_map.values())
			a.createSchemaItemRelations();
	}
	
	@Override
	protected void initItemTreeDataTypes()
	{
		// This is needed to initialize all nested item references and data types
		// Only descend recursively into objects created by an attribute, because all other SchemaItems
		// get initialized through their respective owner relation.
		for(Attribute attr : m_owned_attribute_map.values())
			((Attribute)attr).initItemTreeDataTypes();
	}
	
	/**
	 * Creates triggers for whichever of the three instance expressions (name, displayed name, sort
	 * key) the model defines; a missing one is skipped.
	 */
	@Override
	protected void createTriggers()
	{
		ValueExpressionContainer c = getInstanceNameSchemeExpression();
		if( c != null )
			createTriggers( c );
		c = getInstanceDisplayedNameSchemeExpression();
		if( c != null )
			createTriggers( c );
		c = getInstanceSortKeySchemeExpression();
		if( c != null )
			createTriggers( c );
	}
	
	/**
	 * Runs over the attribute map built in the constructor; the collected set is what
	 * runValueGenerators and initializeValueGeneratorStates work from.
	 */
	@Override
	protected void createValueGeneratorProxies()
	{
		for( Attribute ma : m_attribute_map.values() )
		{
			if( ma.hasValueGenerator() )
				m_attributes_with_value_generator.add( ma );
		}
	}
	
	public de.prineza.yas.db.im.Class getModelClass()
	{
		return m_model_class;
	}
	
	public int getItemType()
	{
		return m_item_type;
	}

	public String getDisplayedName()
	{
		return m_model_class.getDisplayedName();
	}
	
	public String getName()
	{
		return m_model_class.getLocalName();
	}
	
	public String getFullName()
	{
		return m_model_class.getFullName();
	}
	
	public ValueExpressionContainer getInstanceNameSchemeExpression()
	{
		return m_model_class.getInstanceNameSchemeExpression();
	}
	
	public ValueExpressionContainer getInstanceDisplayedNameSchemeExpression()
	{
		return m_model_class.getInstanceDisplayedNameSchemeExpression();
	}
	
	public ValueExpressionContainer getInstanceSortKeySchemeExpression()
	{
		return m_model_class.getInstanceSortKeySchemeExpression();
	}
	
	/**
	 * Walks up the owner chain and returns null when this class has no owner.
	 */
	public Schema getSchema()
	{
		if( m_owner == null )
			return null;
		else
			return m_owner.getSchema();
	}
	
	public SchemaItem getOwner()
	{
		return m_owner;
	}

	public Iterable<SchemaItem> getOrderedOwnedSchemaItems()
	{
		return m_sorted_item_map.values();
	}
	
	/**
	 * Called on another class's super and adopted classes during that class's
	 * createSchemaItemRelations.
	 */
	private void addSubClass( Class sub_class )
	{
		m_sub_classes.add( sub_class );
	}
	
	public Iterable<Class> getOrderedSubClasses()
	{
		return m_sub_classes;
	}
	
	public boolean isAbstract()
	{
		return m_abstract;
	}

	/**
	 * Counts entries in the owned attribute map, one per distinct owned name.
	 */
	public int getAttributeCount()
	{
		return m_owned_attribute_map.size();
	}
	
	public Attribute getAttribute( String name )
	{
		return m_attribute_map.get( name );
	}
	
	public Iterable<Attribute> getOwnedAttributes()
	{
		return m_owned_attribute_map.values();
	}
	
	/**
	 * Builds a new TreeSet on each call. The comparator looks only at names, but the owned map is
	 * already keyed by name, so no attribute is lost to a tie.
	 */
	public Iterable<Attribute> getOwnedAttributesSortedByName()
	{
		Comparator<Attribute> comparator = new Comparator<Attribute>()
		{
			public int compare( Attribute o1, Attribute o2 )
			{
				String name1 = o1.getName();
				String name2 = o2.getName();
				
				int cmp = name1.compareTo( name2 );
				return cmp;
			}
		};
		SortedSet<Attribute> sorted_attrs =  new TreeSet<Attribute>( comparator );
		sorted_attrs.addAll( m_owned_attribute_map.values() );
		return sorted_attrs;
	}
	
	/**
	 * Orders by displayed name, falling back to the plain name when none is set, and breaks ties
	 * by full name. String.compareTo is case sensitive, so displayed names "Age" and "age" put
	 * "Age" first. Two attributes equal on both keys would keep only one.
	 */
	public Iterable<Attribute> getOwnedAttributesSortedByDisplayedName()
	{
		Comparator<Attribute> comparator = new Comparator<Attribute>()
		{
			public int compare( Attribute o1, Attribute o2 )
			{
				String name1 = o1.getDisplayedName();
				if( name1 == null )
					name1 = o1.getName();
				
				String name2 = o2.getDisplayedName();
				if( name2 == null )
					name2 = o2.getName();
				
				int cmp = name1.compareTo( name2 );
				// If names are equal, compare full names
				if( cmp == 0 )
					cmp = o1.getFullName().compareTo( o2.getFullName() );
				return cmp;
			}
		};
		SortedSet<Attribute> sorted_attrs =  new TreeSet<Attribute>( comparator );
		sorted_attrs.addAll( m_owned_attribute_map.values() );
		return sorted_attrs;
	}
	
	public Iterable<Attribute> getAttributes()
	{
		return m_attribute_map.values();
	}
	
	/**
	 * Same name ordering as getOwnedAttributesSortedByName, applied to the full attribute map.
	 */
	public Iterable<Attribute> getAttributesSortedByName()
	{
		Comparator<Attribute> comparator = new Comparator<Attribute>()
		{
			public int compare( Attribute o1, Attribute o2 )
			{
				String name1 = o1.getName();
				String name2 = o2.getName();
				
				int cmp = name1.compareTo( name2 );
				return cmp;
			}
		};
		SortedSet<Attribute> sorted_attrs =  new TreeSet<Attribute>( comparator );
		sorted_attrs.addAll( m_attribute_map.values() );
		return sorted_attrs;
	}
	
	/**
	 * Same displayed-name ordering and full-name tie-break as
	 * getOwnedAttributesSortedByDisplayedName, applied to the full attribute map.
	 */
	public Iterable<Attribute> getAttributesSortedByDisplayedName()
	{
		Comparator<Attribute> comparator = new Comparator<Attribute>()
		{
			public int compare( Attribute o1, Attribute o2 )
			{
				String name1 = o1.getDisplayedName();
				if( name1 == null )
					name1 = o1.getName();
				
				String name2 = o2.getDisplayedName();
				if( name2 == null )
					name2 = o2.getName();
				
				int cmp = name1.compareTo( name2 );
				// If names are equal, compare full names
				if( cmp == 0 )
					cmp = o1.getFullName().compareTo( o2.getFullName() );
				return cmp;
			}
		};
		SortedSet<Attribute> sorted_attrs =  new TreeSet<Attribute>( comparator );
		sorted_attrs.addAll( m_attribute_map.values() );
		return sorted_attrs;
	}
	
	/**
	 * Unsorted returns the live declaration-order vector itself. Sorted copies it into a TreeSet,
	 * which also drops duplicate names.
	 */
	public Iterable<String> getOwnedAttributeNames( boolean sorted )
	{
		if( sorted )
			return new TreeSet<String>( m_owned_attribute_names );
		else
			return m_owned_attribute_names;
	}
	
	/**
	 * Ancestors come first, then this class: a super class declaring x, an adopted class declaring
	 * y and this class declaring z give x, y, z. Unsorted output keeps a name twice if two classes
	 * declare it; sorted output keeps it once.
	 */
	public Iterable<String> getAttributeNames( boolean sorted )
	{
		Vector vec = new Vector<String>();
		getAttributeNames( new HashSet(), vec );
		if( sorted )
			return new TreeSet<String>( vec );
		else
			return vec;
	}
	
	/**
	 * The visited set makes a class reached along two inheritance paths contribute its names once
	 * and stops recursion on a class met again.
	 */
	private void getAttributeNames( Set<Class> classes, Vector<String> attribute_names )
	{
		if( ! classes.add( this ) )
			return;
		if( m_super_class != null )
			m_super_class.getAttributeNames( classes, attribute_names );
		for(Class aclass : m_adopted_classes)
			aclass.getAttributeNames( classes, attribute_names );
		attribute_names.addAll( m_owned_attribute_names );
	}

	/**
	 * Pre-increment, so generated IDs start at 1. The counter never goes down, so an ID freed by
	 * deleteInstance is not handed out again.
	 */
	protected int newInstanceID()
	{
		return ++m_instance_id;
	}
	
	/**
	 * A provided ID is returned unchanged and raises the counter only if it is larger: restoring
	 * 10 with the counter at 4 sets it to 10, and the next generated ID is 11. Restoring 2 leaves
	 * the counter at 4.
	 */
	protected int newInstanceID( Integer provided_id )
	{
		if( provided_id != null )
		{
			if( provided_id > m_instance_id )
				m_instance_id = provided_id;
			return provided_id;
		}
		else
			return ++m_instance_id;
	}
	
	private void runValueGenerators( Instance instance )
	{
		for(Attribute attr : m_attributes_with_value_generator)
			instance.runValueGenerator( attr );
	}
	
	/**
	 * Uses the one-argument Instance constructor and skips value generators, object space
	 * registration and the instance map.
	 */
	public Instance createTemporaryInstance()
	{
		Instance instance = new Instance( this );
		return instance;
	}
	
	/**
	 * Only non-abstract plain classes (kind 3) qualify; any other prints an error and returns
	 * null. The steps run in this order: generators fill attributes, the instance is registered
	 * and stored by ID, finishCreation runs, and listeners are notified last.
	 */
	public Instance createInstance()
	{
		if( m_item_type != 3 || m_abstract )
		{
			System.out.println("ERROR: Cannot create instance from " + ((m_abstract)?"abstract ":"") + "class "+this );
			return null;
		}
		else
		{
			int instance_id = newInstanceID();
			int uid = getSchema().newInstanceUID();
			Instance instance = new Instance( this, uid, instance_id );
			
			runValueGenerators( instance );
			
			getObjectSpace().registerInstance( instance );
			m_instance_map.put( instance_id, instance );
			instance.finishCreation();
			
			getObjectSpace().fireInstanceCreated( instance );
			
			return instance;
		}
	}
	
	public Instance createInstance( Instance part_parent )
	{
		// Because && binds tighter than ||, this reads (not kind 3 and not kind 6) or abstract, so
		// part classes are also accepted here.
		if( m_item_type != 3 && m_item_type != 6 || m_abstract )
		{
			System.out.println("ERROR: Cannot create instance from " + ((m_abstract)?"abstract ":"") + "class "+this );
			return null;
		}
		else
		{
			// A part instance needs its parent; a null parent throws before any ID or UID is
			// taken.
			if( part_parent == null )
				throw new RuntimeException();
			
			int instance_id = newInstanceID();
			int uid = getSchema().newInstanceUID();
			Instance instance = new Instance( this, uid, instance_id, part_parent );
			
			runValueGenerators( instance );

			getObjectSpace().registerInstance( instance );
			m_instance_map.put( instance_id, instance );
			instance.finishCreation();
			
			getObjectSpace().fireInstanceCreated( instance );
			
			return instance;
		}
	}
	
	/**
	 * For non-abstract link classes (kind 5) only. Same sequence as createInstance, but no
	 * instance-created event is fired.
	 */
	public Instance createLinkInstance()
	{
		if( m_item_type != 5 || m_abstract )
		{
			System.out.println("INTERNAL ERROR: Cannot create link instance from " + ((m_abstract)?"abstract ":"") + "class "+this );
			return null;
		}
		else
		{
			int instance_id = newInstanceID();
			int uid = getSchema().newInstanceUID();
			Instance instance = new Instance( this, uid, instance_id );
			
			runValueGenerators( instance );

			getObjectSpace().registerInstance( instance );
			m_instance_map.put( instance_id, instance );
			instance.finishCreation();
			
			return instance;
		}
	}
	
	// Used when restoring instances because instance IDs are known
	public Instance recreateInstance( Integer provided_instance_id, Integer provided_sorting_number, String key )
	{
		// Returns null, consuming no IDs, when the object space has recreation turned off. Unlike
		// the create methods, the UID comes from the object space using the provided sorting
		// number, registration passes the stored key, no value generators run, and finishCreation
		// is not called.
		if( ! getObjectSpace().instanceRecreationEnabled() )
			return null;
		
		if( m_item_type != 3 && m_item_type != 6 || m_abstract )
		{
			System.out.println("ERROR: Cannot create instance from " + ((m_abstract)?"abstract ":"") + "class "+this );
			return null;
		}
		else
		{
			// Reset current instance ID counter if the provided one is higher
			int instance_id = newInstanceID( provided_instance_id );
			int uid = getObjectSpace().newInstanceUID( provided_sorting_number );
			Instance instance = new Instance( this, uid, instance_id );
			
			// Annotation: Should we run the value generators?
			getObjectSpace().registerInstance( instance, key );
			m_instance_map.put( instance_id, instance );
			
			getObjectSpace().fireInstanceCreated( instance );
			
			return instance;
		}
	}
	
	// Used when restoring link instances because instance IDs are known
	public Instance recreateLinkInstance( Integer provided_instance_id, Integer provided_sorting_number, String key )
	{
		// Link counterpart of recreateInstance, limited to non-abstract kind 5, and like
		// createLinkInstance it fires no creation event.
		if( ! getObjectSpace().instanceRecreationEnabled() )
			return null;
		
		if( m_item_type != 5 || m_abstract )
		{
			System.out.println("INTERNAL ERROR: Cannot create link instance from " + ((m_abstract)?"abstract ":"") + "class "+this );
			return null;
		}
		else
		{
			// Reset current instance ID counter if the provided one is higher
			int instance_id = newInstanceID( provided_instance_id );
			int uid = getObjectSpace().newInstanceUID( provided_sorting_number );
			Instance instance = new Instance( this, uid, instance_id );
			
			// Annotation: Should we run the value generators?
			getObjectSpace().registerInstance( instance, key );
			m_instance_map.put( instance_id, instance );
			
			return instance;
		}
	}
	
	/**
	 * Removes the instance from the object space, the sorted set and the ID map; the ID counter is
	 * left as it is.
	 */
	protected void deleteInstance( Instance instance )
	{
		getObjectSpace().unregisterInstance( instance );
		m_sorted_instances.remove( instance );
		m_instance_map.remove( instance.getID() );
	}
	
	public Instance getInstance( int id )
	{
		return m_instance_map.get( id );
	}
	
	public boolean equalsOrIsSubClassOf( Class cls )
	{
		if( this == cls )
			return true;
		else
			return isSubClassOf( cls );
	}
	
	/**
	 * Depth-first search through the super class and adopted classes, comparing by identity. A
	 * class is not its own sub class; equalsOrIsSubClassOf covers that case.
	 */
	public boolean isSubClassOf( Class cls )
	{
		if( m_super_class != null )
		{
			if( cls == m_super_class )
				return true;
			if( m_super_class.isSubClassOf( cls ) )
				return true;
		}
		for(Class aclass : m_adopted_classes)
		{
			if( cls == aclass )
				return true;
			if( aclass.isSubClassOf( cls ) )
				return true;
		}
		return false;
	}
	
	public int getInstanceCount()
	{
		return m_instance_map.size();
	}
	
	/**
	 * Adds sub class counts recursively with no visited set, so a class reachable along two sub
	 * class paths is counted once for each path.
	 */
	public int getInstanceCount( boolean including_sub_classes )
	{
		int count = m_instance_map.size();
		if( including_sub_classes )
		{
			for( Class scls : m_sub_classes )
				count += scls.getInstanceCount( including_sub_classes );
		}
		return count;
	}
	
	public Iterable<Instance> getInstances()
	{
		return m_instance_map.values();
	}
	
	/**
	 * Collects into a HashSet, so an instance reached along several sub class paths appears once;
	 * the order is unspecified.
	 */
	public Iterable<Instance> getInstances( boolean including_sub_classes )
	{
		Set<Instance> instances = new HashSet<Instance>();
		getInstances( instances, including_sub_classes );
		return instances;
	}
	
	private void getInstances( Set<Instance> instances, boolean including_sub_classes )
	{
		if( instances == null )
			return;
		instances.addAll( m_instance_map.values() );
		if( ! including_sub_classes )
			return;
		for( Class scls : m_sub_classes )
			scls.getInstances( instances, including_sub_classes );
		
	}
	
	/**
	 * Live set of only the instances whose sort key is computed, so it can hold fewer than
	 * getInstances.
	 */
	public Iterable<Instance> getSortedInstances()
	{
		return m_sorted_instances;
	}
	
	/**
	 * Builds a TreeSet in Instance's natural order over this class's instances and, optionally,
	 * those of its sub classes.
	 */
	public Iterable<Instance> getSortedInstances( boolean including_sub_classes )
	{
		Set<Instance> instances = new TreeSet<Instance>();
		getInstances( instances, including_sub_classes );
		return instances;
	}
	
	/**
	 * The instance leaves the TreeSet while its key is invalid and re-enters through
	 * instanceSortKeyComputed, so it is never stored under a stale position.
	 */
	void instanceSortKeyInvalidated( Instance instance )
	{
		m_sorted_instances.remove( instance );
	}
	
	void instanceSortKeyComputed( Instance instance )
	{
		m_sorted_instances.add( instance );
	}
	
	/**
	 * Seeds only stateful generators whose state is uninitialized and persisted implicitly, using
	 * existing instance values. Null values are skipped, and since the map is a TreeMap,
	 * setCurrentValue is called in instance-ID order, so the value from the highest ID is set
	 * last.
	 */
	protected void initializeValueGeneratorStates()
	{
		if( m_attributes_with_value_generator.isEmpty() )
			return;

		// Are there any stateful value generators?
		Set<Attribute> attributes = new HashSet();
		for(Attribute attr : m_attributes_with_value_generator)
		{
			ValueGenerator vg = attr.getValueGenerator();
			if( vg instanceof StatefulValueGenerator )
			{
				StatefulValueGenerator svg = (StatefulValueGenerator)vg;
				if( ! svg.isStateInitialized() && svg.isPersistedImplicitly() )
					attributes.add( attr );
			}
		}
		
		if( attributes.isEmpty() )
			return;
		
		// Initialize the state of the value generator with the attribute values of the instances
		for( Instance instance : m_instance_map.values() )
		{
			for(Attribute attr : attributes )
			{
				Value current_value = instance.getValue( attr.getName() );
				if( current_value == null || current_value.isNull() )
					continue;
				
				StatefulValueGenerator vg = (StatefulValueGenerator)attr.getValueGenerator();
				vg.setCurrentValue( current_value ); // Can this have an impact on any trigger?
			}
		}
	}
	
	/**
	 * The ID counter is not reset, so IDs generated after a purge continue from the last one.
	 */
	@Override
	public void purgeOfAllInstanceData()
	{
		// Instances in the ID map are purged; the sorted instance set is emptied as well.
		for( Instance instance : m_instance_map.values() )
			instance.purge();
		m_instance_map.clear();
		m_sorted_instances.clear();
	}
	
	public DataFootprint getFootprint()
	{
		return m_footprint;
	}
	
	/**
	 * Adds field by field; subtractFromFootprint is its inverse, so matched add and subtract calls
	 * cancel out.
	 */
	protected void addToFootprint( DataFootprint net_content )
	{
		// Add to class footprint
		m_footprint.add( net_content );
	}
	
	protected void subtractFromFootprint( DataFootprint net_content )
	{
		// Subtract from class footprint
		m_footprint.subtract( net_content );
	}

	/**
	 * The prefix follows the kind code: a part class with full name N prints PartClass[N], and an
	 * unknown code prints as Class.
	 */
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		switch( m_item_type )
		{
			case 3:
				str.append( "Class[" );
				break;
			case 4:
				str.append( "InterfaceClass[" );
				break;
			case 6:
				str.append( "PartClass[" );
				break;
			case 5:
				str.append( "LinkClass[" );
				break;
			default:
				str.append( "Class[" );
				break;
		}
		str.append( getFullName() );
		str.append( "]" );
		return str.toString();
	}
	
	// -------- Implementation of interface Comparable
	
	public int compareTo( Object o )
	{
		// this_name holds the other class's full name and name holds this one's, so the result is
		// this name compared with the other's: ascending, with a null full name first. A non-Class
		// argument throws ClassCastException at the cast.
		if( o == this )
			return 0;
		if( o == null )
			return 1;
		
		Class other = (Class)o;
		
		String this_name = other.getFullName();
		String name = this.getFullName();
		
		if( name == null && this_name == null )
			return 0;
		else
		if( name == null )
			return -1;
		else
		if( this_name == null )
			return 1;
		
		return name.compareTo( this_name );
	}

}
