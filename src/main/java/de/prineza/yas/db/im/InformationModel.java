package de.prineza.yas.db.im;

import de.prineza.yas.db.im.visitors.ClearChangesVisitor;
import de.prineza.yas.db.im.visitors.ReferenceResolver;
import de.prineza.yas.module.Representation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class InformationModel extends ModelItemImplBase implements ModelItem, DocumentedModelItem, ClassOwner, ConstantOwner, EnumerationTypeOwner, NamespaceOwner, NamespaceScope, RecordTypeOwner, Representation, TypeDefOwner, ValueGeneratorOwner
{
    /**
     * Property ids start at 1, and each id has two uses: bit 1 << (id - 1) of m_changes, and entry
     * id - 1 of s_property_names. PROPERTY_MIN and PROPERTY_MAX bound the range check in
     * isPropertyChanged, so a new id needs PROPERTY_MAX raised and a name appended, and must stay
     * within the 16 bits of the short bitmask.
     */
    public static final byte PROPERTY_MIN = 1;
    public static final byte PROPERTY_MODEL_NAME = 1;
    public static final byte PROPERTY_DOCUMENTATION = 2;
    public static final byte PROPERTY_CM_STATUS = 3;
    public static final byte PROPERTY_VERSION = 4;
    public static final byte PROPERTY_PERSISTENCY_FORMAT = 5;
    public static final byte PROPERTY_AUTHOR = 6;
    public static final byte PROPERTY_COPYRIGHT_NOTICE = 7;
    public static final byte PROPERTY_MODEL_TITLE = 8;
    public static final byte PROPERTY_SUB_ITEMS = 9;
    public static final byte PROPERTY_SUB_ITEM_PROPERTIES = 10;
    public static final byte PROPERTY_MAX = 10;
    
    /**
     * Kept in id order because getPropertyName reads entry property - 1, so "model name" sits at
     * index 0 for id 1.
     */
    private static final String[] s_property_names = {
        /* PROPERTY 1 */ "model name", 
        /* PROPERTY 2 */ "documentation", 
        /* PROPERTY 3 */ "configuration management status", 
        /* PROPERTY 4 */ "version", 
        /* PROPERTY 5 */ "persistency format", 
        /* PROPERTY 6 */ "author", 
        /* PROPERTY 7 */ "copyright notice", 
        /* PROPERTY 8 */ "model title", 
        /* PROPERTY 9 */ "sub items", 
        /* PROPERTY 10 */ "sub item properties", 
    };



    /**
     * Built lazily on the first getModelFeatures call and never reset anywhere in this class, so
     * later edits to documentation or version do not alter the cached set.
     */
    private InformationModelFeatureSet m_feature_set = null;
    
    private InformationModelDefaults m_information_model_defaults = null;


    /**
     * The filename of the information model file.
     */
    private String m_filename;
    
    private String m_model_title = "";
    
    private String m_model_name = "";
    
    private String m_version = "";
    
    /**
     * The format identifier of the information model.
     */
    private String m_format_id;
    
    private String m_documentation = "";
    
    private String m_author = "";
    
    private String m_copyright_notice = "";
    
    /**
     * Owner of all model content; most lookup and create methods below just forward to it, and
     * delete sets it to null.
     */
    private Namespace m_root_namespace;

    /**
     * Unresolved references grouped by unqualified name; a name's set is removed once it empties,
     * so the map never keeps empty sets.
     */
    private Map<String, Set<NamedModelItemReference>> m_unresolved_model_item_ref_map = new HashMap<String, Set<NamedModelItemReference>>();

    /**
     * Same scheme as the item map above, but for type references resolved by
     * resolveNamedTypeReferences.
     */
    private Map<String, Set<NamedTypeReference>> m_unresolved_type_ref_map = new HashMap<String, Set<NamedTypeReference>>();
    
    /**
     * One bit per changed property, set by markChanged or setPersistencyFormat. For example,
     * setVersion then setAuthor set bits 3 and 5, giving 8 | 32 = 40.
     */
    private short m_changes = 0;
    
    /**
     * Set to 0 by edits and resets, 1 or 2 after this model's own name check in validate, and 3
     * only when the root namespace also validates; validationStateChanged can move 3 back to 2.
     */
    private byte m_validation_state = 0;
    
    private Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();
    
    /**
     * Starts true, so a fresh model counts as modified until validate clears it.
     */
    private boolean m_modified_since_last_validation = true;
    
    /**
     * Listeners are kept in a HashSet, so adding the same listener twice registers it once and the
     * notification order is unspecified.
     */
    private Set<InformationModelListener> m_model_listeners = new HashSet<InformationModelListener>();
    
    
    public InformationModel ()
    {
        // The namespace receives this model as its owner, which is why so many interface methods
        // can forward to it.
        this.m_root_namespace = new Namespace(this);
            
    }


    public void setInformationModelDefaults (final InformationModelDefaults information_model_defaults)
    {
        this.m_information_model_defaults = information_model_defaults;
    }

    public InformationModelDefaults getInformationModelDefaults ()
    {
        return this.m_information_model_defaults;
    }
    
    @Override
    public int getItemType ()
    {
        return 64;
    }

    
    @Override
    public long getItemProfile ()
    {
        return 8L;
    }

    
    @Override
    public String getFilename ()
    {
        return this.m_filename;
    }

    
    @Override
    public void setFilename (final String filename)
    {
        this.m_filename = filename;
    }
    
    
    public String getModelTitle ()
    {
        return this.m_model_title;
    }
    
    
    public void setModelTitle (String title)
    {
        // A null title is stored as an empty string, unlike setDocumentation, setVersion and the
        // other setters, which ignore null and keep the old value.
        if ( title == null ) {
            title = "";
        }

        // Returning on an equal value means no change bit is set and no event fires when the title
        // is rewritten unchanged.
        if ( title.equals(this.m_model_title) ) {
            return;
        }
        
        this.m_model_title = title;
        
        markChanged(PROPERTY_MODEL_TITLE);
    }

    
    /**
     * Returns the name of the model.
     * @return the name of the model.
     */
    public String getModelName ()
    {
        return this.m_model_name;        
    }
    
    
    /**
     * Sets the name of the model.
     * @param model_name the new name of the model.
     */
    public void setModelName (String model_name)
    {
        if ( model_name == null ) {
            model_name = "";
        }
            
        if ( model_name.equals(this.m_model_name) ) {
            return;
        }
        
        this.m_model_name = model_name;
        
        markChanged(PROPERTY_MODEL_NAME);

        // Only the model name has a dedicated listener event; it fires after markChanged, so
        // listeners may already have seen modelModified.
        fireModelNameChanged();
    }
    
    
    public String getFormatID ()
    {
        // The format id has no storage of its own; it is the persistency format under another
        // name.
        return getPersistencyFormat();
    }
    
    
    public void setFormatID (final String format_id)
    {
        setPersistencyFormat(format_id);
    }
    
    
    @Override
    public String getDocumentation ()
    {
        return this.m_documentation;
    }
    

    @Override
    public void setDocumentation (final String documentation)
    {
        // Null is ignored here rather than cleared, so documentation can only be emptied by
        // passing an empty string.
        if ( documentation == null ) {
            return;
        }
        
        if ( documentation.equals(this.m_documentation) ) {
            return;
        }
        
        this.m_documentation = documentation;
        
        markChanged(PROPERTY_DOCUMENTATION);
    }
    
    
    public String getVersion ()
    {
        return this.m_version;
    }
    
    
    public void setVersion (final String version)
    {
        if ( version == null ) {
            return;
        }
        
        if ( version.equals(this.m_version) ) {
            return;
        }
        
        this.m_version = version;
        
        markChanged(PROPERTY_VERSION);
    }
    
    
    public String getAuthor ()
    {
        return this.m_author;
    }
    
    
    public void setAuthor (final String author)
    {
        if ( author == null ) {
            return;
        }
        
        if ( author.equals(this.m_author) ) {
            return;
        }
        
        this.m_author = author;
        
        markChanged(PROPERTY_AUTHOR);
    }
    

    public String getCopyrightNotice ()
    {
        return this.m_copyright_notice;
    }
    
    
    public void setCopyrightNotice (final String copyright)
    {
        if ( copyright == null ) {
            return;
        }
            
        if ( copyright.equals(this.m_copyright_notice) ) {
            return;
        }
        
        // The equality check above compares the raw input with the stored text after replacement,
        // so input containing (C) or (R) never matches and each such call marks the property
        // changed again.
        this.m_copyright_notice = copyright.replace("(C)", "©").replace("(R)", "®");
        
        markChanged(PROPERTY_COPYRIGHT_NOTICE);
    }
    
    
    public Namespace getRootNamespace ()
    {
        return this.m_root_namespace;
    }
    

    @Override
    public InformationModel getModel ()
    {
        return this;
    }
    
    
    @Override
    public ModelItem getImplementationalItemOwner ()
    {
        // The model is the top of the owner chain, so it has no owner and its chain holds only
        // itself.
        return null;
    }
    
    
    @Override
    public Vector<ModelItem> getImplementationalItemOwnerChain ()
    {
        Vector<ModelItem> modelitemlist = new Vector<ModelItem>();
        
        modelitemlist.add(this);
        
        return modelitemlist;
    }
    
    
    @Override
    public ModelItem getPreviousModelItem ()
    {
        // The model comes first in traversal order, so it has no predecessor; the first successor
        // is whatever the root namespace reports.
        return null;
    }
    
    
    @Override
    public ModelItem getNextModelItem ()
    {
        return this.m_root_namespace.getNextModelItem();
    }
 
    
    @Override
    public ModelItem getPreviousModelItem (final ModelItem model_item)
    {
        return this.m_root_namespace.getPreviousModelItem(model_item);
    }
 
    
    @Override
    public ModelItem getNextModelItem (final ModelItem model_item)
    {
        return this.m_root_namespace.getNextModelItem(model_item);
    }
    
    
    @Override
    public String getFullName ()
    {
        return this.m_root_namespace.getFullName();
    }
    
    
    @Override
    public void buildFullName (final StringBuilder name_builder, boolean implicit_implementation_names)
    {
        this.m_root_namespace.buildFullName(name_builder, implicit_implementation_names);
    }
    
    
    @Override
    public String getLocalItemID ()
    {
        // Fixed local id for the single model object, independent of the model name.
        return "model";
    }

    
    @Override
    public NamedModelItem getNamedModelItem (final String item_name)
    {
        return this.m_root_namespace.getNamedModelItem(item_name);
    }
    
    
    @Override
    public NamedModelItem getOwnedNamedModelItem (final String item_name)
    {
        return this.m_root_namespace.getOwnedNamedModelItem(item_name);
    }
        
    
    @Override
    public Set<NamedModelItem> getOwnedNamedModelItems ()
    {
        return this.m_root_namespace.getOwnedNamedModelItems();
    }


    @Override
    public NamedModelItem getNamedModelItemByUnqualifiedName (final String item_name)
    {
        return this.m_root_namespace.getNamedModelItemByUnqualifiedName(item_name);
    }
    
    
    @Override
    public NamedModelItem getNamedModelItemByQualifiedName (final String item_profile)
    {
        return this.m_root_namespace.getNamedModelItemByQualifiedName(item_profile);
    }
    
    
    @Override
    public NamedModelItem accessNamedModelItemByQualifiedName (final String item_profile)
    {
        return this.m_root_namespace.accessNamedModelItemByQualifiedName(item_profile);
    }


    /**
     * 
     * @param item_name An unqualified name.
     */
    @Override
    public NamedModelItemOwner getModelItemDefinitionScopeByUnqualifiedName (final String item_name)
    {
        return this.m_root_namespace.getModelItemDefinitionScopeByUnqualifiedName(item_name);
    }

    
    @Override
    public Iterable<ModelItem> getOrderedOwnedModelItems ()
    {
        return this.m_root_namespace.getOrderedOwnedModelItems();
    }


    @Override
    public NamedType getNamedType (final String type_name)
    {
        return this.m_root_namespace.getNamedType(type_name);
    }
    

    @Override
    public NamespaceScope getParentNamespaceScope ()
    {
        return null;
    }


    @Override
    public Set<NamespaceScope> getExtendingScopes ()
    {
        return this.m_root_namespace.getExtendingScopes();
    }
    

    @Override
    public NamedModelItem getSymbol (final String item_name)
    {
        return this.m_root_namespace.getSymbol(item_name);
    }


    @Override
    public Set<NamedModelItem> getSymbols ()
    {
        return this.m_root_namespace.getSymbols();
    }


    @Override
    public Set<NamedModelItem> getPendingSymbols ()
    {
        return this.m_root_namespace.getPendingSymbols();
    }


    @Override
    public void addSymbol (NamedModelItem namek_model_item, NamespaceScope definition_scope)
    {
        this.m_root_namespace.addSymbol(namek_model_item, definition_scope);
    }


    @Override
    public void removeSymbol (NamedModelItem item, String name, NamedModelItem new_symbol, NamespaceScope definition_scope)
    {
        this.m_root_namespace.removeSymbol(item, name, new_symbol, definition_scope);
    }


    @Override
    public void symbolNameChanged (NamedModelItem item, String old_name, String new_name, NamedModelItem new_symbol, NamespaceScope definition_scope)
    {
        this.m_root_namespace.symbolNameChanged(item, old_name, new_name, new_symbol, definition_scope);
    }


    @Override
    public NamedType getOwnedNamedType (final String type_ind)
    {
        return this.m_root_namespace.getOwnedNamedType(type_ind);
    }


    @Override
    public Set<NamedType> getOwnedNamedTypes ()
    {
        return this.m_root_namespace.getOwnedNamedTypes();
    }
    
    
    @Override
    public Namespace createNamespace (final String namespace_ind)
    {
        return this.m_root_namespace.createNamespace(namespace_ind);
    }


    @Override
    public Namespace getNamespace (final String namespace_ind)
    {
        return this.m_root_namespace.getNamespace(namespace_ind);
    }

    
    @Override
    public Namespace getOwnedNamespace (final String namespace_ind)
    {
        return this.m_root_namespace.getOwnedNamespace(namespace_ind);
    }

    
    @Override
    public Set<Namespace> getOwnedNamespaces ()
    {
        return this.m_root_namespace.getOwnedNamespaces();
    }

    
    @Override
    public Class createClass (final String class_ind, int class_kind)
    {
        return this.m_root_namespace.createClass(class_ind, class_kind);
    }
    
    
    @Override
    public Class createOrdinaryClass (final String class_ind)
    {
        return this.m_root_namespace.createOrdinaryClass(class_ind);
    }
    

    @Override
    public Class createInterfaceClass (final String class_ind)
    {
        return this.m_root_namespace.createInterfaceClass(class_ind);
    }
    
    
    @Override
    public Class createLinkClass (final String class_ind)
    {
        return this.m_root_namespace.createLinkClass(class_ind);
    }
    
    
    @Override
    public Class getClass (final String class_ind)
    {
        return this.m_root_namespace.getClass(class_ind);
    }

    
    @Override
    public Class getOwnedClass (final String class_ind)
    {
        return this.m_root_namespace.getOwnedClass(class_ind);
    }
    

    @Override
    public Set<Class> getOwnedClasses ()
    {
        return this.m_root_namespace.getOwnedClasses();
    }
    

    @Override
    public EnumerationType createEnumerationType (final String enum_ind)
    {
        return this.m_root_namespace.createEnumerationType(enum_ind);
    }
  
    
    @Override
    public EnumerationType getEnumerationType (final String enum_ind)
    {
        return this.m_root_namespace.getEnumerationType(enum_ind);
    }
    

    @Override
    public EnumerationType getOwnedEnumerationType (final String enum_ind)
    {
        return this.m_root_namespace.getOwnedEnumerationType(enum_ind);
    }

    
    @Override
    public Set<EnumerationType> getOwnedEnumerationTypes ()
    {
        return this.m_root_namespace.getOwnedEnumerationTypes();
    }


    @Override
    public RecordType createRecordType (final String record_ind)
    {
        return this.m_root_namespace.createRecordType(record_ind);
    }


    @Override
    public RecordType getRecordType (final String record_ind)
    {
        return this.m_root_namespace.getRecordType(record_ind);
    }


    @Override
    public RecordType getOwnedRecordType (final String record_ind)
    {
        return this.m_root_namespace.getOwnedRecordType(record_ind);
    }

    
    @Override
    public Set<RecordType> getOwnedRecordTypes ()
    {
        return this.m_root_namespace.getOwnedRecordTypes();
    }


    @Override
    public TypeDef createTypeDef (final String type_def_ind)
    {
        return this.m_root_namespace.createTypeDef(type_def_ind);
    }

    
    @Override
    public TypeDef getTypeDef (final String type_def_ind)
    {
        return this.m_root_namespace.getTypeDef(type_def_ind);
    }
    

    @Override
    public TypeDef getOwnedTypeDef (final String type_def_ind)
    {
        return this.m_root_namespace.getOwnedTypeDef(type_def_ind);
    }
    
    
    @Override
    public Set<TypeDef> getOwnedTypeDefs ()
    {
        return this.m_root_namespace.getOwnedTypeDefs();
    }


    @Override
    public ValueGenerator createValueGenerator (final String value_generator_ind, byte type)
    {
        return this.m_root_namespace.createValueGenerator(value_generator_ind, type);
    }

    
    @Override
    public ValueGenerator getValueGenerator (final String value_generator_ind)
    {
        return this.m_root_namespace.getValueGenerator(value_generator_ind);
    }
    

    @Override
    public ValueGenerator getOwnedValueGenerator (final String value_generator_ind)
    {
        return this.m_root_namespace.getOwnedValueGenerator(value_generator_ind);
    }
    
    
    @Override
    public Set<ValueGenerator> getOwnedValueGenerators ()
    {
        return this.m_root_namespace.getOwnedValueGenerators();
    }


    @Override
    public Attribute createConstant (final String constant_ind)
    {
        return this.m_root_namespace.createConstant(constant_ind);
    }


    @Override
    public Attribute getConstant (final String constant_ind)
    {
        return this.m_root_namespace.getConstant(constant_ind);
    }


    @Override
    public Set<Attribute> getConstants ()
    {
        return this.m_root_namespace.getConstants();
    }

    
    @Override
    public Attribute getOwnedConstant (final String constant_ind)
    {
        return this.m_root_namespace.getOwnedConstant(constant_ind);
    }


    @Override
    public Set<Attribute> getOwnedConstants ()
    {
        return this.m_root_namespace.getOwnedConstants();
    }


    @Override
    public NamedType getNamedTypeByUnqualifiedName (final String type_name)
    {
        return this.m_root_namespace.getNamedTypeByUnqualifiedName(type_name);
    }
    

    @Override
    public NamedType getNamedTypeByQualifiedName (final String type_name)
    {
        return this.m_root_namespace.getNamedTypeByQualifiedName(type_name);
    }
    

    @Override
    public NamedType accessNamedTypeByQualifiedName (final String type_name)
    {
        return this.m_root_namespace.accessNamedTypeByQualifiedName(type_name);
    }
    
    
    /**
     * 
     * @param type_name An unqualified name.
     */
    @Override
    public NamedTypeOwner getTypeDefinitionScopeByUnqualifiedName (final String type_name)
    {
        return this.m_root_namespace.getTypeDefinitionScopeByUnqualifiedName(type_name);
    }

    
    @Override
    public void getAllRegisteredNamedModelItemReferrers (Collection<ModelItem> referrer_list)
    {
        this.m_root_namespace.getAllRegisteredNamedModelItemReferrers(referrer_list);
    }
    
    
    @Override
    public void ownedModelItemNameChanged (final NamedModelItem model_item, final String oldname, final String newname)
    {
    }
    
    
    @Override
    public void removeOwnedNamedModelItem (final NamedModelItem named_model_item)
    {
        this.m_root_namespace.removeOwnedNamedModelItem(named_model_item);
    }
    
    
    @Override
    public boolean isAlive ()
    {
        return true;
    }
    
    
    @Override
    public void delete ()
    {
        this.m_root_namespace.delete();
        // After this, every method that forwards to the root namespace, including getErrorCount
        // and validate, throws NullPointerException, while isAlive still returns true.
        this.m_root_namespace = null;
        
        this.m_validation_errors.clear();
        this.m_validation_errors = null;
    }
    
    
    @Override
    public String getPropertyName (byte property)
    {
        // property ids start at 1
        return s_property_names[property - 1];
    }
    

    @Override
    public void subItemChanged (final ModelItem model_item)
    {
        // A change below the model sets bit 10 (value 512); through the early return in
        // markChanged this can fire modelModified but leaves the validation state alone.
        markChanged(PROPERTY_SUB_ITEM_PROPERTIES);
    }
    
    
    /**
     * Records a property change, fires modelModified only on the transition from no changes to
     * some changes, and invalidates validation for every property except sub item properties.
     */
    private void markChanged (byte property)
    {
        // The previous mask is captured before the OR so that the first-change test below can
        // compare before and after.
        short changes = this.m_changes;
        
        this.m_changes |= 1 << (property - 1);
        
        // For example, setVersion then setAuthor on an unchanged model fires modelModified once,
        // for the version; the author call finds changes already nonzero.
        if ( changes == 0 && this.m_changes != 0 ) {
            fireModelModified();
        }

        // Changes reported from sub items skip the reset, leaving sub item validation state to
        // validationStateChanged.
        if ( property == PROPERTY_SUB_ITEM_PROPERTIES ) {
            return;
        } 

        // Setting the modified flag also notifies listeners with state 0; the check avoids
        // repeating that when the state is already 0.
        if ( this.m_validation_state != 0 ) {
            setModifiedSinceLastValidation();
            setValidationState((byte) 0);
        }
    }
    
    
    @Override
    public void clearChangedState ()
    {
        // Clears only this model's bits and the root namespace's own state, whereas
        // clearAllChangedFlags sends a ClearChangesVisitor through the whole tree.
        this.m_root_namespace.clearChangedState();
        this.m_changes = 0;
    }
    
    
    @Override
    public void clearAllChangedFlags ()
    {
        ModelItemVisitor cvisitor = new ClearChangesVisitor();
        
        executeVisitor(cvisitor);
    }
    
    
    @Override
    public boolean isChanged ()
    {
        return this.m_changes != 0;
    }
    
    
    /**
     * Returns true if and only if the given property has been changed.
     * @param property the property to be checked.
     */
    @Override
    public boolean isPropertyChanged (byte property)
    {
        // Ids outside the defined range report false instead of testing an unrelated bit. For
        // example, id 4 tests mask 1 << 3 = 8.
        if ( property < PROPERTY_MIN || property > PROPERTY_MAX ) {
            return false;
        }
        
        return ((1 << (property - 1)) & this.m_changes) != 0;
    }  
    
    
    @Override
    public Iterable<ValidationError> getValidationErrors ()
    {
        return this.m_validation_errors;
    }
    
    
    @Override
    public byte getValidationState ()
    {
        return this.m_validation_state;
    }
    
    
    @Override
    public void resetValidationState (boolean recursive)
    {
        // Own errors are cleared and the recursive flag is passed to the root namespace, which
        // decides how deep the reset goes.
        if ( this.m_validation_state != 0 ) {
            setValidationState((byte) 0);
        }
        
        this.m_validation_errors.clear();
        
        this.m_root_namespace.resetValidationState(recursive);
    }
    
    
    @Override
    public void validationStateChanged (final ModelItem model_item)
    {
        // Only the root namespace's state affects the model's state; notifications from any other
        // item are ignored.
        if ( this.m_root_namespace != model_item ) {
            return;
        }
        
        // A model at state 3 drops to 2 once its root namespace leaves 3, because the namespace
        // part no longer holds.
        if ( this.m_validation_state == 3 && model_item.getValidationState() != 3 ) {
            setValidationState((byte) 2);
        }
    }
    
    
    private void setValidationState (byte new_state)
    {
        this.m_validation_state =  new_state;
    }
        
    
    @Override
    public boolean resolveReferencesAndValidateContent ()
    {
        SimpleValidationReport report = new SimpleValidationReport();
        
        return resolveAndValidate(report);
    }


    public boolean resolveAndValidate ()
    {
        SimpleValidationReport report = new SimpleValidationReport();
        
        return resolveAndValidate(report);
    }
    
    
    /**
     * Runs reference resolution to a fixed point and then validates with the given report,
     * returning the validate result.
     */
    public boolean resolveAndValidate (ValidationReport report)
    {
        byte status;
        
        // Each pass uses a new ReferenceResolver across the whole tree, and passes repeat only
        // while the status has both bit 1 and bit 2 set. For example, status 3 repeats, while 1, 2
        // or 0 stop the loop.
        do {
            ReferenceResolver resolver = new ReferenceResolver();
            executeVisitor(resolver);
            
            resolver.logStatus();
            
            status = resolver.getStatus();
        } while ( (status & 2) != 0 && (status & 1) != 0 );
                
        return validate(report);
    }
    
    
    public boolean validate ()
    {
        SimpleValidationReport report = new SimpleValidationReport();
        
        return validate(report);
    }
    
    
    @Override
    public boolean validate (final ValidationReport report)
    {
        boolean valid = true;
        
        // Clearing first keeps repeated validation from piling up duplicate entries for the model
        // name.
        this.m_validation_errors.clear();
        
        // The model name is the only check made at model level; everything else is validated by
        // the root namespace.
        if ( !UtilityFunctions.isLegalUserSpaceName(this.m_model_name) ) {
            ValidationError verror = new ValidationError(this, 2, "Model name is undefined or illegal", (byte) 1);
            
            this.m_validation_errors.add(verror);
            
            report.addEntry(verror);
            
            valid = false;
        }

        // This stored state reflects only the name check; it can rise to 3 below once the
        // namespace has validated too.
        setValidationState(valid ? (byte) 2 : (byte) 1);
        
        if ( valid ) {
            // A success entry is reported for the model itself only when its own check passed.
            report.addEntry(this, 0, null);
        }
            
        // The non-short-circuit & together with the call placement means the namespace is always
        // validated, so its errors reach the report even when the name is illegal.
        valid = valid & this.m_root_namespace.validate(report);           

        if ( valid ) {
            setValidationState((byte) 3);
        }
        
        this.m_modified_since_last_validation = false;
        
        // Listeners get 3 or 1 by the combined result. If the name passes but the namespace fails,
        // the stored state stays 2 while listeners are told 1.
        fireModelValidationStateChanged(valid ? (byte) 3 : (byte) 1);
        
        return valid;
    }
    
    
    public boolean isModifiedSinceLastValidation ()
    {
        return this.m_modified_since_last_validation;
    }
    
    
    public void setModifiedSinceLastValidation ()
    {
        this.m_modified_since_last_validation = true;
        
        // State 0 tells listeners that earlier validation results no longer apply.
        fireModelValidationStateChanged((byte) 0);
    }
    
    
    @Override
    public int getErrorCount (boolean include_subitems)
    {
        // Sums the model's own errors, at most one from the name check, with the namespace's
        // count; the flag is passed on unchanged.
        return this.m_validation_errors.size() + this.m_root_namespace.getErrorCount(include_subitems);
    }
    
    
    @Override
    public void collectModelFeatures (InformationModelFeatureSet used_features)
    {
        // Documentation and version count as used features only when non-empty; the default empty
        // strings add nothing.
        if ( !this.m_documentation.isEmpty() ) {
            used_features.add("model.documentation");
        }

        if ( !this.m_version.isEmpty() ) {
            used_features.add("model.version");
        }
        
        this.m_root_namespace.collectModelFeatures(used_features);
    }
    
    
    public InformationModelFeatureSet getModelFeatures ()
    {
        // The first call collects features into a temporary set and wraps it in the set that is
        // cached and returned on later calls.
        if ( this.m_feature_set == null ) {
            InformationModelFeatureSet fs = new InformationModelFeatureSet("Used Model Feature Set (construction)");
            
            collectModelFeatures(fs);
            
            this.m_feature_set = new InformationModelFeatureSet("Used Model Feature Set", fs, false);
        }
        
        return this.m_feature_set;
    }
    
    
    @Override
    public String getPersistencyFormat ()
    {
        return this.m_format_id;
    }
    
    
    @Override
    public void setPersistencyFormat (final String format)
    {
        if ( format == null ) {
            return;
        }
        
        if ( format.equals(this.m_format_id) ) {
            return;
        }
        
        this.m_format_id = format;
        
        // Sets the change bit directly instead of calling markChanged, so no modelModified event
        // fires and the validation state is kept.
        this.m_changes |= 1 << (PROPERTY_PERSISTENCY_FORMAT-1);
    }
    
    
    @Override
    public byte executeVisitor (ModelItemVisitor model_item_visitor)
    {
        // The model is visited first; only status 0 lets the visitor go on into the root
        // namespace.
        byte status = model_item_visitor.execute(this);
        
        if ( status == 0 ) {
            status = this.m_root_namespace.executeVisitor(model_item_visitor);
        }
        
        // Status 2 is passed back to the caller, and any other status becomes 0. For example, a
        // visitor returning 1 for the model skips the namespace and the call returns 0.
        if ( status == 2 ) {
            return status; 
        }
        
        return 0;
    }
    
    
    public void addInformationModelListener (final InformationModelListener model_listener)
    {
        this.m_model_listeners.add(model_listener);
    }
    
    
    public void removeInformationModelListener (final InformationModelListener model_listener)
    {
        this.m_model_listeners.remove(model_listener);
    }
    
    
    public void fireModelNameChanged ()
    {
        for ( InformationModelListener l : this.m_model_listeners ) {
            l.modelNameChanged(this);
        }
    }
    
    
    public void fireModelItemNameChanged (NamedModelItem item)
    {
        for ( InformationModelListener l : this.m_model_listeners ) {
            l.modelItemNameChanged(item);
        }
    }
    
    
    public void fireModelItemTypeChanged (NamedModelItem item)
    {
        for ( InformationModelListener l : this.m_model_listeners ) {
            l.modelItemTypeChanged(item);
        }
    }


    public void fireModelModified ()
    {
        for ( InformationModelListener l : this.m_model_listeners ) {
            l.modelModified();
        }
    }
    
    
    /**
     * Fires an event for each registered listener.
     * @param new_state the new model validation state.
     */
    public void fireModelValidationStateChanged (byte new_state)
    {
        for ( InformationModelListener l : this.m_model_listeners ) {
            l.modelValidationStateChanged(new_state);
        }
    }
    
    
    /**
     * Registers a not yet resolved reference under its unqualified name.
     * @param reference the unresolved reference.
     */
    public void registerUnresolvedNamedModelItemReference (NamedModelItemReference reference)
    {
        // References are filed under the unqualified form of their name, so references whose
        // qualified names share an unqualified name go into one set.
        String ref_name = UtilityFunctions.getUnqualifiedName(reference.getName());
        
        Set<NamedModelItemReference> reflist = this.m_unresolved_model_item_ref_map.get(ref_name);
        
        if ( reflist == null ) {
            reflist = new HashSet<NamedModelItemReference>();
            
            this.m_unresolved_model_item_ref_map.put(ref_name, reflist);
        }
        
        // A duplicate registration is only logged to standard output; the set is unchanged and
        // nothing is thrown.
        if ( !reflist.add(reference) ) {
            System.out.println("ERROR: " + this + "::registerUnresolvedNamedModelItemReference(" + ref_name + ") / already registered");
        }
    }
    
    
    public void unregisterUnresolvedNamedModelItemReference (NamedModelItemReference reference)
    {
        String ref_name = UtilityFunctions.getUnqualifiedName(reference.getName());
        
        Set<NamedModelItemReference> reflist = this.m_unresolved_model_item_ref_map.get(ref_name);
        
        if ( reflist == null ) {
            System.out.println("ERROR: " + this + "::unregisterUnresolvedNamedModelItemReference(" + ref_name + ") / not registered");

            return;
        }
        
        boolean result = reflist.remove(reference);
        
        // The empty set is dropped even when removal failed, so a later lookup for that name
        // returns null and resolution exits early.
        if ( reflist.isEmpty() ) {
            this.m_unresolved_model_item_ref_map.remove(ref_name);
        }
        
        // An unknown reference is logged rather than thrown, so callers continue either way.
        if ( !result ) {
            System.out.println("ERROR: " + this + "::unregisterUnresolvedNamedModelItemReference(" + ref_name + ") / not registered");
        }
    }
        
    
    public void resolveNamedModelItemReferences (ReferableModelItem item)
    {
        // The lookup uses the item's local name as the key, so only references filed under an
        // unqualified name equal to it are asked to resolve.
        String local_name = item.getLocalName();
        
        Set<NamedModelItemReference> reflist = this.m_unresolved_model_item_ref_map.get(local_name);
        
        if ( reflist == null ) {
            return;
        }
        
        // Each reference decides for itself whether the new item matches; this method does not
        // remove entries from the map itself.
        for ( NamedModelItemReference item_ref : reflist ) {
            item_ref.resolveReference();
        }
    }
    
    
    public void registerUnresolvedNamedTypeReference (NamedTypeReference reference)
    {
        // Mirrors the model item registration, using the separate type map so that type and item
        // references with the same name do not mix.
        String ref_name = UtilityFunctions.getUnqualifiedName(reference.getName());
        
        Set<NamedTypeReference> reflist = this.m_unresolved_type_ref_map.get(ref_name);
        
        if ( reflist == null ) {
            reflist = new HashSet<NamedTypeReference>();
            
            this.m_unresolved_type_ref_map.put(ref_name, reflist);
        }
        
        if ( !reflist.add(reference) ) {
            System.out.println("ERROR: " + this + "::registerUnresolvedNamedTypeReference(" + ref_name + ") / already registered");
        }
    }
    
    
    public void unregisterUnresolvedNamedTypeReference (NamedTypeReference reference)
    {
        String ref_name = UtilityFunctions.getUnqualifiedName(reference.getName());
        
        Set<NamedTypeReference> reflist = this.m_unresolved_type_ref_map.get(ref_name);
        
        if ( reflist == null ) {
            System.out.println("ERROR: " + this + "::unregisterUnresolvedNamedTypeReference(" + ref_name + ") / not registered");

            return;
        }
        
        boolean result = reflist.remove(reference);
        
        if ( reflist.isEmpty() ) {
            this.m_unresolved_type_ref_map.remove(ref_name);
        }
        
        if ( !result ) {
            System.out.println("ERROR: " + this + "::unregisterUnresolvedNamedTypeReference(" + ref_name + ") / not registered");
        }
    }
        
    
    /**
     * Called with a newly available type; references waiting on its local name are each asked to
     * resolve.
     */
    public void resolveNamedTypeReferences (NamedType type)
    {
        String local_name = type.getLocalName();
        
        Set<NamedTypeReference> reflist = this.m_unresolved_type_ref_map.get(local_name);
        
        if ( reflist == null ) {
            return;
        }
        
        for ( NamedTypeReference ntr : reflist ) {
            ntr.resolveReference();
        }
    }
    
    
    @Override
    public String toString ()
    {
        // Used in the error messages printed by the register and unregister methods, so logs show
        // which model complained.
        return "InformationModel[" + this.m_model_name + "]";
    }
} // InformationModel
