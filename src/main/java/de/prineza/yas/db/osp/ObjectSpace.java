package de.prineza.yas.db.osp;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.module.Representation;

/**
 * The object space represents a collection of class instances.
 */
public interface ObjectSpace extends Representation
{
   /**
    * Identifies object identification source = instance UID.
    */
   public static final int OID_SCHEME_UID = 1;

   /**
    * Identifies object identification source = class name and instance UID.
    */
   public static final int OID_SCHEME_CLASS_NAME_AND_ID = 2;

   /**
    * Identifies object identification source = common name.
    */
   public static final int OID_SCHEME_COMMON_NAME = 3;

   /**
    * Identifies object identification source = class name and common name.
    */
   public static final int OID_SCHEME_CLASS_NAME_AND_COMMON_NAME = 4;

   /**
    * Identifies object identification source = namespace name and common name.
    */
   public static final int OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME = 5;


   /**
    * The external identifier for the object identification scheme &#34;UID&#34;.
    */
   public static final String IDENTIFIER_OID_SCHEME_UID = "UID";

   /**
    * The external identifier for the object identification scheme
    *    &#34;CLASS_NAME_AND_ID&#34;
    */
   public static final String IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_ID =
      "CLASS_NAME_AND_ID";

   /**
    * The external identifier for the object identification scheme
    *    &#34;COMMON_NAME&#34;
    */
   public static final String IDENTIFIER_OID_SCHEME_COMMON_NAME =
      "COMMON_NAME";

   /**
    * The external identifier for the object identification scheme
    *    &#34;CLASS_NAME_AND_COMMON_NAME&#34;
    */
   public static final String IDENTIFIER_OID_SCHEME_CLASS_NAME_AND_COMMON_NAME =
      "CLASS_NAME_AND_COMMON_NAME";

   /**
    * The external identifier for the object identification scheme
    *    &#34;NAMESPACE_NAME_AND_COMMON_NAME&#34;
    */
   public static final String IDENTIFIER_OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME =
      "NAMESPACE_NAME_AND_COMMON_NAME";


   /**
    * Returns the object identification scheme currently used to identify
    * transient object references in the representation.
    *
    * @return the object identification method, one of
    *    <ul>
    *       <li>OID_SCHEME_UID</li>
    *       <li>OID_SCHEME_CLASS_NAME_AND_ID</li>
    *       <li>OID_SCHEME_COMMON_NAME</li>
    *       <li>OID_SCHEME_CLASS_NAME_AND_COMMON_NAME</li>
    *       <li>OID_SCHEME_NAMESPACE_NAME_AND_COMMON_NAME</li>
    *    </ul>
    */
   public int getObjectIdentificationScheme();

   /**
    * Indicates whether experimental features are enabled.
    * @return true iff experimental features are enabled
    */
   public boolean experimentalFeaturesEnabled();



   /**
    * Returns the schema of the object space.
    * @return the schema
    */
   public Schema getSchema();

   /**
    * Sets the main information model that this representation belongs to.
    * @param information_model the owning information model
    */
   void setInformationModel(InformationModel information_model);

   /**
    * Sets the flag that controls whether nested models are referred to by
    * their model name in the output file.
    * @param indirect_model_references the flag
    */
   void setReferringModelByModelName(boolean indirect_model_references);

   /**
    * Sets the flag that controls whether nested models are referred to by
    * their absolute model file path in the output file.
    *
    * @param indirect_model_references the flag
    */
   void setReferringModelByAbsoluteFilePath(
      boolean indirect_model_references);

   /**
    * Sets the flag that controls whether nested models are referred to by
    * their relative model file path in the output file.
    *
    * @param indirect_model_references the flag
    */
   void setReferringModelByRelativeFilePath(
      boolean indirect_model_references);

   /**
    * Registers an object instance listener.
    *
    * @param listener the instance listener object to be registered
    */
   public void addObjectSpaceListener(ObjectSpaceListener listener);

   /**
    * Unregisters an instance listener.
    *
    * @param listener the instance listener object to unregister
    */
   public void removeObjectSpaceListener(ObjectSpaceListener listener);

   /**
    * Informs the object space that an instance was created.
    * @param instance the instance
    */
   public void fireInstanceCreated(Instance instance);

   /**
    * Informs the object space that an instance will be deleted.
    * @param instance the instance
    */
   public void fireInstanceDeleted(Instance instance);

   /**
    * Notifies the listeners that an instance has changed its state.
    *
    * @param event the instance event
    */
   public void notifyInstanceChanged(InstanceChangedEvent event);


   /**
    * Creates and returns a new instance identifier.
    *
    * @return the new identifier
    */
   int newInstanceUID();

   /**
    * Creates and returns a new instance identifier, taking the preferred UID
    * into account.
    *
    * @param preferred_uid
    *    the preferred instance UID
    * @return the UID
    */
   int newInstanceUID(Integer preferred_uid);

   /**
    * Registers an instance with a globally unique persistent single-level name
    * with the object space.
    *
    * @param instance the instance
    * @param unique_instance_name the globally unique instance name
    */
   void registerInstance(Instance instance, String unique_instance_name);

   /**
    * Registers the instance with a globally unique single-level temporary
    * technical name with the object space.
    *
    * @param instance the instance
    */
   void registerInstance(Instance instance);

   /**
    * Unregisters an instance so that a different instance can be registered
    * with the same unique instance name.
    *
    * @param instance the instance
    */
   void unregisterInstance(Instance instance);


   /**
    * Indicates whether the object space is empty.
    * An object space is empty iff it contains no object instances.
    *
    * @return true iff the object space is empty.
    */
   boolean isEmpty();

   /**
    * Returns the number of instances in the object space.
    *
    * @param include_class_instances true to count class instances
    * @param include_struct_instances true to count struct instances
    * @param include_implicit_instances true to count implicit instances
    * @return the number of instances
    */
   int getInstanceCount(
      boolean include_class_instances,
      boolean include_struct_instances,
      boolean include_implicit_instances);

   /**
    * Deletes all instances from the object space regardless of other
    * object properties.
    *
    * CAUTION: Invalidates all class instances and their data values.
    */
   public void deleteAllInstances();


   /**
    * Finds and returns the class instance matching the given full technical
    * instance name (as returned by the method Instance.getFullName()).
    * @param full_technical_name the full technical name, must be well-formed
    * @return the class instance or null
    */
   Instance findInstanceByFullTechnicalName(String full_technical_name);

   /**
    * Finds and returns the class instance matching the given qualified common
    * name (as returned by the method Instance.getQualifiedCommonName()).
    * @param qualified_common_name the qualified common name, must be well-formed
    * @return the class instance or null
    */
   Instance findInstanceByQualifiedCommonName(String qualified_common_name);


   /**
    * Indicates whether instance recreation is enabled.
    * @return true iff instance recreation is enabled
    */
   boolean instanceRecreationEnabled();

   /**
    * Indicates that the process of instance recreation has finished.
    */
   void finishInstanceRecreation();


   /**
    * Marks the data of the representation as modified in memory.
    */
   void markChanged();


   /**
    * Returns the footprint settings of the object space.
    * @return the settings
    */
   DataFootprintSettings getFootprintSettings();

   /**
    * Returns the footprint of the data of the object space in memory.
    * @return the footprint
    */
   DataFootprint getFootprint();


   /**
    * Adds the footprint of a value to the footprint.
    * @param footprint the footprint to add to the current footprint
    */
   public void addToFootprint(DataFootprint footprint);

   /**
    * Removes the footprint of a value from the footprint.
    * @param footprint the footprint to remove from the current footprint
    */
   public void subtractFromFootprint(DataFootprint footprint);
}
