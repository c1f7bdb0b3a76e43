package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.ValueExpression;
import de.prineza.yas.db.im.ValueExpressionContainer;

import java.util.Iterator;
import java.util.Vector;

/*
 * TODO: exception handling: should never receive a InstanceDoesNotExistException, otherwise this would mean
 * it received an instance that does not exist (e.g. this is part of the path from one object to the other),
 * then this means it was not properly deleted, i.e. the trigger mechanism was not started for that
 * instance when it was deleted (triggers have to be fired before the actual deletion takes place) -> BAD BAD BAD
 * 
 */

class Trigger
{
	private static final byte TRIGGER_SOURCE_UNDEFINED				= 0;
	private static final byte TRIGGER_SOURCE_ATTRIBUTE				= 1; // value change of an attribute (either modification or addition/deletion when attribute has collection type)
	private static final byte TRIGGER_SOURCE_INSTANCE_DISPLAYED_NAME	= 2; // displayedName of an instance changed

	private byte m_trigger_source_type							= TRIGGER_SOURCE_UNDEFINED;  // trigger source type 

	private de.prineza.yas.db.im.Attribute m_trigger_source_attribute					= null; // attribute triggering a source attribute, this is an attribute of a leaf class

	private de.prineza.yas.db.im.Class m_trigger_source_class						= null; // start of trigger path, this is identical to the first element in the trigger-path vector

	private ValueExpression m_leaf_value_expression					= null; // final sub expression the trigger walking the paths ends at when the attribute has changed

	private Vector<TriggerPathElement> m_trigger_path				= new Vector<Trigger.TriggerPathElement>();

	private String m_trigger_path_name;
	
	private boolean m_debug											= false;
	
	/*
	 * When an attribute A of class X changes, this in turn triggers value expression V of class Y
	 * One of the variables of V is an attribute t at the end of a structure -> calling the class where this
	 * attribute t is defined Z. Therefore when an instance of class X has an attribute A changed, a value
	 * expression V of an instance of class Y is triggered when V uses a variable v that indirectly points
	 * to an instance of class Z, of which attribute t will be part of the result of V.
	 * 
	 * All links from instances of class X must be followed to the instances of class Y.
	 * That is, we need to follow the links in the instances of class Y that are used as a variable in V that
	 * indirectly point to instances of class Z.
	 * All values t of an attribute t which itself is part of such an instance of Z will be used in the
	 * evaluation of V.
	 * For this path (starting at an instance X and ending in instances of Z) we will keep a list of elements
	 * along the path.
	 * 
	 * Note that we can easily have a branch in the path on a path to the triggered Z class.
	 * See example below:
	 * 
	 * p.owner_instance().pqvp[1].attr1 + p.owner_instance().pqvp[0].attr2
	 * 
	 * Lets assume here that pqvp does not contain any null values, but we won't know this at design time.
	 * Then upon firing this trigger we haver to follow all the links.
	 * 
	 * NOTE however that it is possible that some of the intermediate values contain null values.  For
	 * instance we could have two such elements inside a struct element, one containing a null value and one
	 * containing references to further instances.  This means that when moving up the path towards the owner
	 * instance we may have to take different routes on an address path.
	 */
	private static class TriggerPathElement
	{
		static final byte UNDEFINED        = 0; // only used for initialization
		static final byte INVERSE_REFERENCE = 1; // attribute with type reference/list of/set of reference pointing to next element where the final value expression of the trigger is found
		static final byte PART_INSTANCES   = 2; // need to walk through all instances that belongs to current instance
		static final byte SOURCE_INSTANCE  = 3; // this is a special role marking the start of the path (need to travel to base class of source attribute instantly, we are guaranteed to have an instance of this class to start with)  THIS AFFECTS THE ADDRESS QUERY MECHANISM !!!
		
		byte       m_path_element_type = UNDEFINED;
		
		de.prineza.yas.db.im.Class     m_class       = null; // the class we expect to reach (this may not be the actual instance we reach, we may transition to sub classes on this path element)
		de.prineza.yas.db.im.Attribute  m_attribute   = null; // we need this here to be able to query back from an instance on this element to instances of the previous element

		/*
		 * NOTE: in case of a type change in the value expression, we need to tackle the issue whether or not
		 * we really are interested in our trigger, considering that some of the instances on a path may
		 * no longer be of a type used for our trigger.
		 * This is obvious for INVERSE_REFERENCE transitions: if the target instance is not of a type on our
		 * path, then we can just ignore this trigger (and by doing so invalidate the change of the address
		 * path, as unlinking an instance from a class will lead to sub instances being deleted, but this
		 * is no issue here, because a) when recalculating we will detect the change in the address path,
		 * b) the upcoming recalculation of the recalculated value we have to undo to patch in the
		 * new recalculated value we will also discard the caches addresses as we will have to recurse
		 * deeper into the value expression.)
		 * THIS PROBLEMATIC STRUCTURE SHOULD BE FINE AS PART OF MANY PATHS
		 * 
		 * False positives: when recalculating the value expression for instance A that is on a path, we
		 * should be fine, as we will refresh the address paths as we recurse down the recalculation.
		 */

		TriggerPathElement(byte path_element_type, de.prineza.yas.db.im.Class target_class, de.prineza.yas.db.im.Attribute attribute)
		{
			m_path_element_type = path_element_type;
			m_class     = target_class;
			m_attribute = attribute;
		}
	}

	/**
	 * Only a leaf of operation type 35 is accepted, and its data member must have effective type 1
	 * to 7, 16 or 17. Anything else throws a RuntimeException, so a Trigger never exists half
	 * built.
	 */
	Trigger(ValueExpression leaf_value_expression)
	{
		m_leaf_value_expression = leaf_value_expression;
		
		// since this is the final value expression, we can use the root of the value expression literal
		// to find the root of the value expression and from there the NamedModelItem (class or attribute)
		// the entire expression is directly/internally referring to.
		// NOTE: we could also simply keep the trigger target with the trigger...
		ValueExpressionContainer vec           = leaf_value_expression.getContainer();
		// The return value is discarded. Only the container's literal and owner are used below.
		vec.getValueExpression();
		String                   root_ve_literal = vec.getValueExpressionLiteral();
		ModelItem                trigger_target  = (NamedModelItem) vec.getOwner();
		
		if (m_debug)
		{
			System.out.println("constructing Trigger");
			System.out.println("    trigger target: " + ((NamedModelItem) trigger_target).getFullName());
			System.out.println("    leaf value expression: " + leaf_value_expression.getPositionalID() + " / " + leaf_value_expression.getValueExpressionLiteral());
			System.out.println("    root value expression: " + root_ve_literal);
		}
		
		// this must be an attribute (the check below leaves no room for interpretation)
		if (leaf_value_expression.getOperationType() == 35)
		{
			de.prineza.yas.db.im.Attribute trigger_source_attribute = (de.prineza.yas.db.im.Attribute) leaf_value_expression.getDataMember();
			
			if (m_debug)
			{
				System.out.println("    trigger source attribute: " + trigger_source_attribute.getFullName());			
			}

			// Type codes 16 and 17 are relational, yet they are still valid sources, because a
			// reference can sit inside a collection that is itself a source attribute.
			switch (trigger_source_attribute.getEffectiveType().getItemType())
			{
			case 1:          // primitive types
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 16:    // this is not value data but relational data, however it may live inside collection types as the source attribute of an array of non-primitive type
			case 17:
				m_trigger_source_type       = TRIGGER_SOURCE_ATTRIBUTE;
				m_trigger_source_attribute  = trigger_source_attribute;

				ModelItem nmi = trigger_source_attribute.getLogicalItemOwner();
			      
				// the source attribute must belong to one of the class kinds
				switch (nmi.getItemType())
				{
				case 66:
				case 70:
				case 71:
					break;
				default:
					throw new RuntimeException("Unexpected source class");
				}
				
				m_trigger_source_class = (de.prineza.yas.db.im.Class) nmi;
			      
				// add the trigger source node as starting point too...
				TriggerPathElement trigger_path_element = new TriggerPathElement(TriggerPathElement.SOURCE_INSTANCE, m_trigger_source_class, null);
				m_trigger_path.add(trigger_path_element);

				// start recursion (at the parent of the final examined expression in case we are not this expression - e.g. a struct)
				ValueExpression parent_ve = leaf_value_expression.getParent();
				if (parent_ve != null)
				{
					constructTriggerPath("", parent_ve, parent_ve.indexOfSubExpression(leaf_value_expression));
				}

				// note it may be surprising that we do not reach the trigger source class, this is because leaf classes need an owner OUTSIDE OF THE ENTIRE VALUE EXPRESSION FOR WHICH THE PATH IS EVALUATED!
				// therefore when we encounter a trigger, we may have to query:
				// 1. query for sub instances of the instance found/reached for the last element on the path
				// 2. query for instances of the trigger source class
				// 3. for the result of query 2, query for sub instances of those instances

				// add the owner's class to the end of the path as well
				if (trigger_target.getItemType() == ModelItem.ITEM_TYPE_ATTRIBUTE) // NOTE: this is always an attribute, not method etc. outside of its LIC
				{
					trigger_target = trigger_target.getLogicalItemOwner();
				}
				
				de.prineza.yas.db.im.Class owner_class; // TODO: all three class types here?
				switch (trigger_target.getItemType())
				{
				case 66:
				case 70:
				case 71:
					owner_class = (de.prineza.yas.db.im.Class) trigger_target;
					break;
				default:
					throw new RuntimeException("Unexpected owner of value expression: '" + root_ve_literal + "'");
				}
				// The owner class replaces the last element's class only when that class is null
				// or the owner is a subtype of it. The path therefore ends on the most specific
				// class, and never on an unrelated one.
				if ((m_trigger_path.lastElement().m_class == null) || owner_class.isSubTypeOf(m_trigger_path.lastElement().m_class))
				{
					// e.g. when we end on a pqvp[1].attr1, we find that the end of the path is the owner of the expression
					m_trigger_path.lastElement().m_class = owner_class;
				}

				// This is re-read from the path because the last element can be the first one,
				// which the narrowing above may just have changed.
				m_trigger_source_class = m_trigger_path.firstElement().m_class;
				
				if (m_debug)
				{
					System.out.println("    trigger source class: " + m_trigger_source_class.getFullName());
				}
				
				computeTriggerPathName();

				if (m_debug)
				{
					System.out.println("    trigger path name: " + m_trigger_path_name);
				}

				break;
			default:
				throw new RuntimeException("Unexpected attribute type (type code: " + trigger_source_attribute.getEffectiveType().getItemType() + ")");
			}
		}
		else
		{
			throw new RuntimeException("Expected attribute as trigger source");
		}
	}

	private String getTriggerPathName()
	{
		return m_trigger_path_name;
	}
	
	/**
	 * The result has the form "attr / Class -> ref / Class -> part-instances". It is used for
	 * debug output only.
	 */
	private void computeTriggerPathName()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(m_trigger_source_attribute.getLocalName());
		sb.append(" / ");
		sb.append(m_trigger_path.firstElement().m_class.getFullName());

		TriggerPathElement trigger_path_element;

		// intentionally skipping the first element here
	    int size = m_trigger_path.size();
	    // Element 0 is already printed as the source class. SOURCE_INSTANCE is not handled in the
	    // switch, so it throws if it appears at a later index.
	    for (int i = 1; i < size; i++)
	    {
	    	sb.append(" -> ");

	    	trigger_path_element = m_trigger_path.get(i);
	      
	    	switch (trigger_path_element.m_path_element_type)
	    	{
	    	case TriggerPathElement.INVERSE_REFERENCE:
	    		sb.append(trigger_path_element.m_attribute.getLocalName());
	    		sb.append(" / ");
	    		sb.append(trigger_path_element.m_class.getFullName());
	    		break;
	    	case TriggerPathElement.PART_INSTANCES:
	    		sb.append("part-instances");
	    		if (trigger_path_element.m_class != null)
	    		{
	    			sb.append(" / ");
	    			sb.append(trigger_path_element.m_class.getFullName());
	    		}
	    		break;
	    	default:
	    		throw new RuntimeException("Unexpected trigger path element");
	    	}
	    }
	    
	    m_trigger_path_name = sb.toString();
	}
	
	/**
	 * The method descends into sub-expression 1 of types 29 and 1 until it reaches an attribute
	 * (35) or a variable (34). Every other type throws.
	 */
	private ValueExpression getRightmostStructureElement(ValueExpression ve)
	{
		switch (ve.getOperationType())
		{
		case 29:
			return getRightmostStructureElement(ve.getSubExpression(1));
		case 35:
			return ve;
		case 34:
			return ve;
			
		case 1:
			return getRightmostStructureElement(ve.getSubExpression(1));
			
		default:
			throw new RuntimeException("Unexpected operation (op code: " + ve.getOperationType() + ")");
		}
	}

	/**
	 * The method climbs through parents of type 1 and returns the class of the outermost such
	 * expression. It returns null when the expression is null or is not type 1.
	 */
	private de.prineza.yas.db.im.Class getClassOfStructure(ValueExpression ve)
	{
		if (ve == null)
		{
			return null;
		}
		
		de.prineza.yas.db.im.Class associated_class;
		
		switch (ve.getOperationType())
		{
		case 1:
			
			associated_class = getClassOfStructure(ve.getParent());
			if (associated_class == null)
			{
				associated_class = (de.prineza.yas.db.im.Class) ve.getDataTypeObject();
			}
			
			return associated_class;
		}
		
		return null;
	}
	
	/**
	 * The method walks upward from the leaf expression and appends path elements in that order. A
	 * _self variable adds nothing, _owner adds PART_INSTANCES, and a relational attribute adds
	 * INVERSE_REFERENCE.
	 */
	private void constructTriggerPath(String indent, ValueExpression ve, int index)
	{
		switch (ve.getOperationType())
		{
		case 34:
			if (ve.getIdentifier().equals("_self"))
			{
				// no further insertions into the trigger path
				// this MUST be a recursion bottom (i.e. an attribute upstream)
			}
			else if (ve.getIdentifier().equals("_owner"))
			{
				// denotes a PART INSTANCE relation with the trigger class
				TriggerPathElement trigger_path_element = new TriggerPathElement(TriggerPathElement.PART_INSTANCES, null, null); // this is an instance ListOfReferences
				m_trigger_path.add(trigger_path_element);

				// no further insertions into the trigger path
				// this MUST be a recursion bottom (i.e. an attribute upstream)
			}
			else
			{
				throw new RuntimeException("Unexpected variable " + ve.getIdentifier());
			}
			break;
			
		// A primitive attribute cannot be an intermediate step on a path, because there is no
		// reference to follow back.
		case 35:
		{
			de.prineza.yas.db.im.Attribute trigger_path_source_attribute = (de.prineza.yas.db.im.Attribute) ve.getDataMember();

			switch (trigger_path_source_attribute.getEffectiveType().getItemType())
			{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// primitive attributes cannot continue a trigger path
				throw new RuntimeException("Unexpected attribute type (type code: " + trigger_path_source_attribute.getEffectiveType().getItemType() + ")");
			case 16:
			case 17:
			{
				// RELATION
				TriggerPathElement trigger_path_element = new TriggerPathElement(TriggerPathElement.INVERSE_REFERENCE, (de.prineza.yas.db.im.Class) trigger_path_source_attribute.getLogicalItemOwner(), trigger_path_source_attribute);
				m_trigger_path.add(trigger_path_element);
				break;
			}
			default:
				throw new RuntimeException("Unexpected attribute type (type code: " + trigger_path_source_attribute.getEffectiveType().getItemType() + ")");
			}

			break;
		}
		case 29:
		{
			// Arriving from index 0 means this is the left side of the access. It is only allowed
			// to be a plain attribute or variable, because nested structures are expanded from the
			// right side.
			if (index == 0)
			{
				ValueExpression sub_ve = ve.getSubExpression(0);

				switch (sub_ve.getOperationType())
				{
				case 35: // ignore attributes in the recursion
				case 34: // if our source is a single variable... ignore
					break;
				case 29:
					throw new RuntimeException("GOTCHA!!!");
				default:
					throw new RuntimeException("INTERNAL ERROR: unexpected sub-expression type at index 0 of expression " + sub_ve + " (expected: nested structure or attribute or variable)");
				}
			}
			else if (index == 1)
			{
				// we can be sure this is a struct element, we are eager piecing this together...
				ValueExpression rightmost_element = getRightmostStructureElement(ve.getSubExpression(0));
				// With _owner, the class reached is narrowed to the structure's class before the
				// element is added, because that class, not the one registered earlier, carries
				// the attribute.
				if (rightmost_element.getOperationType() == 34 && rightmost_element.getIdentifier().equals("_owner"))
				{
					// retrieve the class from where the part path from the _owner variable points as local class (as having the attribute here)
					// for instance when the part instance path is backed by a reference array, the registered start of the path is the outer instance class,
					// however the class telling when its _owner gets the attribute is a leaf class more specialized than this outer instance class
					de.prineza.yas.db.im.Class associated_class = getClassOfStructure(rightmost_element.getParent());

					if ((associated_class != null) && associated_class.isSubTypeOf(m_trigger_path.lastElement().m_class))
					{
						m_trigger_path.lastElement().m_class = associated_class;
					}

					// TODO: this whole _owner treatment is getting messy, clean up the trigger code...

					constructTriggerPath(indent + ". ", rightmost_element, -1);
					// The walk continues from the parent with index 1, unless the parent is this
					// access itself. Otherwise the enclosing access would be re-entered as if it came from its left side.
					if (rightmost_element.getParent() != ve)
					{
						constructTriggerPath(indent + ". ", rightmost_element.getParent(), 1);
					}
				}
				else
				{
					// follow the rightmost element, then continue with the enclosing structure access
					constructTriggerPath(indent + ": ", rightmost_element, -1);

					ValueExpression parent = rightmost_element.getParent();
					// The walk only continues upward while the parent is a structure access. Any
					// other parent ends it.
					if (parent.getOperationType() == 29)
					{
						constructTriggerPath(indent + ": ", rightmost_element.getParent(), 0);
					}
				}
			}
			else
			{
				throw new RuntimeException("INTERNAL ERROR: expected to ascend from sub expression at index 1, found index " + index + " (operation type: structure element access)");
			}

			break;
		}
		default:
			break;
		}
	}

	void fire(Instance instance)
	{
		if (m_debug)
		{
			System.out.println(instance + "   fire trigger: " + m_trigger_path_name);			
		}
		
		firePathElement(instance, 0);
	}
	
	/**
	 * When the index is past the last element, the current instance is the target and it is
	 * notified.
	 */
	private void firePathElement(Instance current_instance, int element_index)
	{
		if (element_index >= m_trigger_path.size())
		{
			current_instance.triggerFired(m_leaf_value_expression.getContainer());
			return;
		}
		
		Schema schema = current_instance.getSchemaClass().getSchema();
		
		TriggerPathElement tpe = m_trigger_path.get(element_index);
		
		Class expected_class = null;
		
		if (tpe.m_class != null)
		{
			// find base class of the current trigger path element... this should be the Class object as known by the Schema object
			expected_class = (Class) schema.findCorrespondingSchemaItem(tpe.m_class);
		}
		
		switch (tpe.m_path_element_type)
		{
		case TriggerPathElement.PART_INSTANCES:
			// note that this is a parallel version of the idea found in Schema, getPartInstances(), as there we require the owner instance to deliver the instances
			// here we have run the actual path from the trigger source, and we are moving up the tree of parts, i.e. owners inevitably also always exist
			for (Attribute attr : current_instance.getSchemaClass().getAttributes())
			{
				// Only relation values and collections (18, 19, 36, 37) can lead to owner
				// instances. Every other attribute is skipped.
				switch (attr.getType().getType())
				{
					case 18:
					case 19:
					case 36:
					case 37:
					{
						Value value = current_instance.getValue(attr.getName());
						if (value != null && !value.isNull())
						{
							// get the trigger instances and recurs for each of them
							firePathElement(expected_class, 18, value, element_index);
						}
						break;
					}
				}
			}
			break;
		case TriggerPathElement.SOURCE_INSTANCE:
			// step 1: check that the instance is of the trigger source class
			// step 2: firePathElement(next_element_index);
			if (expected_class != null && !current_instance.getSchemaClass().equalsOrIsSubClassOf(expected_class))
			{
				// TODO: following a trigger path can halt upon reaching an instance of a class not matching the path's trigger source class...
				// does that make sense?
				
				// EXPLANATION: this means the trigger instance when moving from one path's last element to the next does not match the class anymore.
				// For instance there could be a change in the type of the value expression (such as returned classes of var() functions used inside), such
				// that upon recalculation the attribute does not receive trigger events for this instance anymore.
				return;
			}
			firePathElement(current_instance, element_index + 1); 
			break;
		case TriggerPathElement.INVERSE_REFERENCE:
			// the instances of the expected class that refer to the current instance are the next
			// instances on the path
			for (Instance referrer : current_instance.getReferrers())
			{
				if (expected_class == null || referrer.getSchemaClass().equalsOrIsSubClassOf(expected_class))
				{
					firePathElement(referrer, element_index + 1);
				}
			}
			break;
		}
	}

	/**
	 * A value whose type equals relation_type is followed to its single instance. Lists (36) and
	 * sets (37) are expanded recursively, and each element is treated the same way. The element
	 * index stays the same during expansion and only advances when an instance is reached.
	 */
	private void firePathElement(Class expected_class, int relation_type, Value value, int element_index)
	{
		int value_type = value.getType();
		
		if (value_type == relation_type)
		{
			// a "relation" value -> single reference or backreference
			Instance trigger_instance = ((RelationValue) value).getInstance();
			// Dead or missing instances end this branch without an error. An instance that is not
			// of the expected class ends it as well.
			if (trigger_instance != null && trigger_instance.isAlive())
			{
				// recurs to the next path element
				if (expected_class == null || trigger_instance.getSchemaClass().equalsOrIsSubClassOf(expected_class))
				{
					firePathElement(trigger_instance, element_index + 1);
				}
			}
		}
		else if (value_type == 36)
		{
			// array (list of)
			ValueList value_list = (ValueList) value;
			
			int size = value_list.getSize();
			for (int i = 0; i < size; i++)
			{
				Value sub_value = value_list.getValueAt(i);
				if (sub_value != null && !sub_value.isNull()) // since this is optional to be set, we check!
				{
					firePathElement(expected_class, relation_type, sub_value, element_index);
				}
			}
		}
		else if (value_type == 37)
		{
			// set (set of)
			ValueSet value_set = (ValueSet) value;
			Iterator<Value> i = value_set.iterator();
			while (i.hasNext())
			{
				Value sub_value = i.next();
				if (sub_value != null && !sub_value.isNull())
				{
					firePathElement(expected_class, relation_type, sub_value, element_index);
				}
			}
		}
	}
}
