/*
 * Holds one set of display options for a viewport, as boolean flags plus two byte-coded choices:
 * how aggregations are laid out and how null values are shown. An instance starts from the field
 * initializers, which serve as the system defaults. The Properties constructor then overrides
 * these one key at a time from stored settings, and writeToProgramSetting writes them back as
 * "true"/"false" or named tokens that the constructor reads again. clone and setPreferences copy
 * options between instances, and equals compares them. A footprint flag is read and written only
 * when the same Properties object has EnableExperimentalFeatures set to "true".
 */
package de.prineza.yas.viewport.osp;

import java.util.Properties;

class ViewPreferences implements Cloneable
{
  /**
   * Codes stored in m_null_value_representation; they are saved and loaded as BLANK_FIELD,
   * NULL_LABEL (for SPECIAL) and HIDE_FIELD.
   */
  static final byte NULL_VALUE_REPRESENTATION_BLANK = 0;
  static final byte NULL_VALUE_REPRESENTATION_SPECIAL = 1;
  static final byte NULL_VALUE_REPRESENTATION_HIDE = 2;
  /**
   * Codes stored in m_aggregation_display_policy; they are saved and loaded as NEST_INSTANCES and
   * LINK_INSTANCES.
   */
  static final byte AGGREGATION_DISPLAY_POLICY_NEST = 0;
  static final byte AGGREGATION_DISPLAY_POLICY_LINK = 1;

  /**
   * The initializers below are the system defaults. The Properties constructor keeps any of them
   * whose key is missing or unreadable.
   */
  boolean m_general_show_schema_item_displayed_names = true;
  boolean m_class_selection_show = true;
  boolean m_class_selection_show_namespaces = true;
  boolean m_class_selection_namespaces_flat_sequence = false;
  boolean m_class_selection_namespaces_qualified_names = false;
  boolean m_class_selection_show_classes = true;
  boolean m_class_selection_show_derived_classes = true;
  boolean m_class_selection_classes_qualified_names = false;
  boolean m_instance_selection_show_namespaces = false;
  boolean m_instance_selection_namespaces_flat_sequence = false;
  boolean m_instance_selection_namespaces_qualified_names = false;
  boolean m_instance_selection_show_classes = false;
  boolean m_instance_selection_show_derived_classes = true;
  boolean m_instance_selection_classes_qualified_names = false;
  boolean m_instance_selection_show_instance_displayed_names = true;
  boolean m_instance_header_show_instance_name = true;
  boolean m_instance_header_show_full_class_name = true;
  boolean m_instance_header_show_technical_instance_name = true;
  boolean m_instance_header_show_instance_uid = false;
  boolean m_instance_header_show_instance_id = false;
  boolean m_instance_header_show_instance_sort_key = false;
  boolean m_instance_header_show_instance_footprint = false;
  boolean m_instance_header_show_owner_name = false;
  boolean m_instance_header_show_technical_owner_name = false;
  boolean m_instance_header_show_owner_uid = false;
  boolean m_instance_header_hide_empty_fields = false;
  boolean m_attribute_grouping = false;
  boolean m_attribute_ordering_alphabetical = true;
  boolean m_attribute_filtering = false;
  boolean m_attribute_selection_checkboxes = false;
  boolean m_attribute_hide_null_fields = false;

  /**
   * Holds one of the AGGREGATION_DISPLAY_POLICY_* codes. Only NEST or LINK is ever assigned here.
   */
  byte m_aggregation_display_policy = AGGREGATION_DISPLAY_POLICY_NEST;
  /**
   * Holds one of the NULL_VALUE_REPRESENTATION_* codes; SPECIAL is the fallback for unknown stored
   * tokens.
   */
  byte m_null_value_representation = NULL_VALUE_REPRESENTATION_SPECIAL;

  boolean m_show_expand_collapse_buttons = true;
  boolean m_show_value_edit_buttons = true;
  boolean m_show_sub_values = false;


  /**
   * Returns a new instance on each call, so a caller can change the result without affecting other
   * users of the defaults.
   */
  static ViewPreferences getSystemDefaults()
  {
    return new ViewPreferences();
  }

  ViewPreferences()
  {
    // Do nothing - we have here the system defaults.
  }

  /**
   * Field initializers run before this body, so each flag already holds its default. Each try
   * block below then overrides one flag independently, so a bad or missing key leaves only that
   * flag at its default. A null props throws NullPointerException at the first getProperty, before
   * any try block.
   */
  ViewPreferences(Properties props)
  {
    // Read from the same Properties as the view keys. Only the exact string "true" turns it on; a
    // missing key counts as off.
    final boolean enableExperimentalFeatures;
    {
      String enableExperimentalFeaturesStr = props.getProperty("EnableExperimentalFeatures");
      enableExperimentalFeatures = (enableExperimentalFeaturesStr != null && enableExperimentalFeaturesStr.equals("true"));
    }

    // Pattern for every single-flag line: getProperty returns null for a missing key, so .equals
    // throws NullPointerException, which is swallowed and the default stays. Any present value
    // other than exactly "true" sets false. For example, "TRUE" or "yes" both give false, because
    // String.equals is case-sensitive.
    try { m_general_show_schema_item_displayed_names = props.getProperty("ViewPreferences_General_ShowSchemaItemDisplayedNames").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_show = props.getProperty("ViewPreferences_ClassSelection_Show").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_show_namespaces = props.getProperty("ViewPreferences_ClassSelection_ShowNamespaces").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_namespaces_flat_sequence = props.getProperty("ViewPreferences_ClassSelection_NamespacesFlatSequence").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_namespaces_qualified_names = props.getProperty("ViewPreferences_ClassSelection_NamespacesQualifiedNames").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_show_classes = props.getProperty("ViewPreferences_ClassSelection_ShowClasses").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_show_derived_classes = props.getProperty("ViewPreferences_ClassSelection_ShowDerivedClasses").equals("true"); } catch (Exception ex) {}
    try { m_class_selection_classes_qualified_names = props.getProperty("ViewPreferences_ClassSelection_ClassesQualifiedNames").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_show_namespaces = props.getProperty("ViewPreferences_InstanceSelection_ShowNamespaces").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_namespaces_flat_sequence = props.getProperty("ViewPreferences_InstanceSelection_NamespacesFlatSequence").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_namespaces_qualified_names = props.getProperty("ViewPreferences_InstanceSelection_NamespacesQualifiedNames").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_show_classes = props.getProperty("ViewPreferences_InstanceSelection_ShowClasses").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_show_derived_classes = props.getProperty("ViewPreferences_InstanceSelection_ShowDerivedClasses").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_classes_qualified_names = props.getProperty("ViewPreferences_InstanceSelection_ClassesQualifiedNames").equals("true"); } catch (Exception ex) {}
    try { m_instance_selection_show_instance_displayed_names = props.getProperty("ViewPreferences_InstanceSelection_ShowInstanceDisplayedNames").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_instance_name = props.getProperty("ViewPreferences_InstanceViewHeader_ShowInstanceName").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_full_class_name = props.getProperty("ViewPreferences_InstanceViewHeader_ShowFullClassName").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_technical_instance_name = props.getProperty("ViewPreferences_InstanceViewHeader_ShowTechnicalInstanceName").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_instance_uid = props.getProperty("ViewPreferences_InstanceViewHeader_ShowInstanceUID").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_instance_id = props.getProperty("ViewPreferences_InstanceViewHeader_ShowInstanceID").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_instance_sort_key = props.getProperty("ViewPreferences_InstanceViewHeader_ShowInstanceSortKey").equals("true"); } catch (Exception ex) {}
    // When experimental features are off, the stored footprint value is ignored and the flag keeps
    // its default of false, even if the key exists.
    try { if (enableExperimentalFeatures) m_instance_header_show_instance_footprint = props.getProperty("ViewPreferences_InstanceViewHeader_ShowInstanceFootprint").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_owner_name = props.getProperty("ViewPreferences_InstanceViewHeader_ShowOwnerName").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_technical_owner_name = props.getProperty("ViewPreferences_InstanceViewHeader_ShowTechnicalOwnerName").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_show_owner_uid = props.getProperty("ViewPreferences_InstanceViewHeader_ShowOwnerUID").equals("true"); } catch (Exception ex) {}
    try { m_instance_header_hide_empty_fields = props.getProperty("ViewPreferences_InstanceViewHeader_HideEmptyFields").equals("true"); } catch (Exception ex) {}
    try { m_attribute_grouping = props.getProperty("ViewPreferences_AttributeGrouping").equals("true"); } catch (Exception ex) {}
    try { m_attribute_ordering_alphabetical = props.getProperty("ViewPreferences_AttributeOrderingAlphabetical").equals("true"); } catch (Exception ex) {}
    // The stored key ShowSelectedAttributesOnly feeds m_attribute_filtering; writeToProgramSetting
    // uses the same key, so the round trip matches.
    try { m_attribute_filtering = props.getProperty("ViewPreferences_ShowSelectedAttributesOnly").equals("true"); }  catch (Exception ex) {}
    // Re-sets the initializer value explicitly, so any token other than LINK_INSTANCES, or a
    // missing key, ends as NEST.
    m_aggregation_display_policy = AGGREGATION_DISPLAY_POLICY_NEST;
    try
    {
      String strc = props.getProperty("ViewPreferences_AggregationDisplayPolicy");
      // Only the exact token LINK_INSTANCES switches the policy. "NEST_INSTANCES" or an unknown
      // string leaves NEST, and a missing key throws inside the try and also leaves NEST.
      if (strc.equals("LINK_INSTANCES")) m_aggregation_display_policy = AGGREGATION_DISPLAY_POLICY_LINK;
    }
    catch (Exception ex)
    {
      
    }
    // Starts from SPECIAL, so NULL_LABEL, any unknown token or a missing key all end as SPECIAL.
    m_null_value_representation = NULL_VALUE_REPRESENTATION_SPECIAL;
    try
    {
      String strc1 = props.getProperty("ViewPreferences_NullValueRepresentation");
      // Trace: "BLANK_FIELD" gives 0, "HIDE_FIELD" gives 2, and "NULL_LABEL" matches neither
      // branch and keeps 1 (SPECIAL).
      if (strc1.equals("BLANK_FIELD")) m_null_value_representation = NULL_VALUE_REPRESENTATION_BLANK;
      else if (strc1.equals("HIDE_FIELD")) m_null_value_representation = NULL_VALUE_REPRESENTATION_HIDE;
    }
    catch (Exception ex)
    {
    }
    // These three flags follow the same missing-or-unreadable-keeps-default rule as the earlier
    // flags.
    try { m_show_expand_collapse_buttons = props.getProperty("ViewPreferences_ShowExpandCollapseButtons").equals("true"); } catch (Exception ex) {}
    try { m_show_value_edit_buttons = props.getProperty("ViewPreferences_ShowValueEditButtons").equals("true"); } catch (Exception ex) {}
    try { m_show_sub_values = props.getProperty("ViewPreferences_ShowSubValues").equals("true"); } catch (Exception ex) {}
  }

  /**
   * Returns a new independent instance. Every field is a primitive, so the field-by-field copy
   * from Object.clone shares no state with the original.
   */
  public ViewPreferences clone()
  {
    try
    {
      // Object.clone copies all field values, including any flag that equals and setPreferences do
      // not touch.
      return (ViewPreferences) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // Object.clone throws this only for classes that do not implement Cloneable. This class
      // does, so the branch is not reached in practice.
      return null;
    }
  }

  /**
   * This is an overload taking ViewPreferences, not an override of equals(Object). Code that calls
   * equals(Object), such as collections, still compares by identity. It compares the listed fields
   * with == and stops at the first mismatch. A null vp throws NullPointerException.
   */
  boolean equals(ViewPreferences vp)
  {
    // Byte codes are compared numerically. Two instances loaded from unknown null-representation
    // tokens both hold SPECIAL and so compare equal.
    return (m_general_show_schema_item_displayed_names == vp.m_general_show_schema_item_displayed_names)
        && (m_class_selection_show == vp.m_class_selection_show) 
        && (m_class_selection_show_namespaces == vp.m_class_selection_show_namespaces)
        && (m_class_selection_namespaces_flat_sequence == vp.m_class_selection_namespaces_flat_sequence)
        && (m_class_selection_namespaces_qualified_names == vp.m_class_selection_namespaces_qualified_names)
        && (m_class_selection_show_classes == vp.m_class_selection_show_classes)
        && (m_class_selection_show_derived_classes == vp.m_class_selection_show_derived_classes)
        && (m_class_selection_classes_qualified_names == vp.m_class_selection_classes_qualified_names)
        && (m_instance_selection_show_namespaces == vp.m_instance_selection_show_namespaces)
        && (m_instance_selection_namespaces_flat_sequence == vp.m_instance_selection_namespaces_flat_sequence)
        && (m_instance_selection_namespaces_qualified_names == vp.m_instance_selection_namespaces_qualified_names)
        && (m_instance_selection_show_classes == vp.m_instance_selection_show_classes)
        && (m_instance_selection_show_derived_classes == vp.m_instance_selection_show_derived_classes)
        && (m_instance_selection_classes_qualified_names == vp.m_instance_selection_classes_qualified_names)
        && (m_instance_selection_show_instance_displayed_names == vp.m_instance_selection_show_instance_displayed_names)
        && (m_instance_header_show_instance_name == vp.m_instance_header_show_instance_name)
        && (m_instance_header_show_full_class_name == vp.m_instance_header_show_full_class_name)
        && (m_instance_header_show_technical_instance_name == vp.m_instance_header_show_technical_instance_name)
        && (m_instance_header_show_instance_uid == vp.m_instance_header_show_instance_uid)
        && (m_instance_header_show_instance_id == vp.m_instance_header_show_instance_id)
        && (m_instance_header_show_instance_sort_key == vp.m_instance_header_show_instance_sort_key)
        && (m_instance_header_show_instance_footprint == vp.m_instance_header_show_instance_footprint)
        && (m_instance_header_show_owner_name == vp.m_instance_header_show_owner_name)
        && (m_instance_header_show_technical_owner_name == vp.m_instance_header_show_technical_owner_name)
        && (m_instance_header_show_owner_uid == vp.m_instance_header_show_owner_uid)
        && (m_instance_header_hide_empty_fields == vp.m_instance_header_hide_empty_fields)
        && (m_attribute_grouping == vp.m_attribute_grouping) 
        && (m_attribute_ordering_alphabetical == vp.m_attribute_ordering_alphabetical)
        && (m_attribute_filtering == vp.m_attribute_filtering) 
        && (m_attribute_selection_checkboxes == vp.m_attribute_selection_checkboxes)
        && (m_aggregation_display_policy == vp.m_aggregation_display_policy) 
        && (m_null_value_representation == vp.m_null_value_representation)
        && (m_show_expand_collapse_buttons == vp.m_show_expand_collapse_buttons)
        && (m_show_value_edit_buttons == vp.m_show_value_edit_buttons)
        && (m_show_sub_values == vp.m_show_sub_values);
  }

  /**
   * Copies option values into this existing object instead of creating a new one. Holders of a
   * reference to this instance see the new settings immediately. Unlike clone, it assigns only the
   * fields listed here. A null vp throws NullPointerException on the first read.
   */
  void setPreferences(ViewPreferences vp)
  {
    m_general_show_schema_item_displayed_names = vp.m_general_show_schema_item_displayed_names;
    m_class_selection_show = vp.m_class_selection_show;
    m_class_selection_show_namespaces = vp.m_class_selection_show_namespaces;
    m_class_selection_namespaces_flat_sequence = vp.m_class_selection_namespaces_flat_sequence;
    m_class_selection_namespaces_qualified_names = vp.m_class_selection_namespaces_qualified_names;
    m_class_selection_show_classes = vp.m_class_selection_show_classes;
    m_class_selection_show_derived_classes = vp.m_class_selection_show_derived_classes;
    m_class_selection_classes_qualified_names = vp.m_class_selection_classes_qualified_names;
    m_instance_selection_show_namespaces = vp.m_instance_selection_show_namespaces;
    m_instance_selection_namespaces_flat_sequence = vp.m_instance_selection_namespaces_flat_sequence;
    m_instance_selection_namespaces_qualified_names = vp.m_instance_selection_namespaces_qualified_names;
    m_instance_selection_show_classes = vp.m_instance_selection_show_classes;
    m_instance_selection_show_derived_classes = vp.m_instance_selection_show_derived_classes;
    m_instance_selection_classes_qualified_names = vp.m_instance_selection_classes_qualified_names;
    m_instance_selection_show_instance_displayed_names = vp.m_instance_selection_show_instance_displayed_names;
    m_instance_header_show_instance_name = vp.m_instance_header_show_instance_name;
    m_instance_header_show_full_class_name = vp.m_instance_header_show_full_class_name;
    m_instance_header_show_technical_instance_name = vp.m_instance_header_show_technical_instance_name;
    m_instance_header_show_instance_uid = vp.m_instance_header_show_instance_uid;
    m_instance_header_show_instance_id = vp.m_instance_header_show_instance_id;
    m_instance_header_show_instance_sort_key = vp.m_instance_header_show_instance_sort_key;
    m_instance_header_show_instance_footprint = vp.m_instance_header_show_instance_footprint;
    m_instance_header_show_owner_name = vp.m_instance_header_show_owner_name;
    m_instance_header_show_technical_owner_name = vp.m_instance_header_show_technical_owner_name;
    m_instance_header_show_owner_uid = vp.m_instance_header_show_owner_uid;
    m_instance_header_hide_empty_fields = vp.m_instance_header_hide_empty_fields;
    m_attribute_grouping = vp.m_attribute_grouping;
    m_attribute_ordering_alphabetical = vp.m_attribute_ordering_alphabetical;
    m_attribute_filtering = vp.m_attribute_filtering;
    m_attribute_selection_checkboxes = vp.m_attribute_selection_checkboxes;
    // Byte codes are copied as raw values with no range check, so whatever code vp holds is
    // carried over unchanged.
    m_aggregation_display_policy = vp.m_aggregation_display_policy;
    m_null_value_representation = vp.m_null_value_representation;
    m_show_expand_collapse_buttons = vp.m_show_expand_collapse_buttons;
    m_show_value_edit_buttons = vp.m_show_value_edit_buttons;
    m_show_sub_values = vp.m_show_sub_values;
  }

  /**
   * Writes the options into props as strings that the Properties constructor parses back to the
   * same values. Keys are overwritten in place; other keys already in props are left as they are.
   */
  void writeToProgramSetting(Properties props)
  {
    // The gate is read from the target props itself, so the caller must set
    // EnableExperimentalFeatures in props before calling for the footprint key to be written.
    final boolean enableExperimentalFeatures;
    {
      String enableExperimentalFeaturesStr = props.getProperty("EnableExperimentalFeatures");
      enableExperimentalFeatures = (enableExperimentalFeaturesStr != null && enableExperimentalFeaturesStr.equals("true"));
    }

    // Booleans are always written as lowercase "true" or "false". The reader accepts only exact
    // "true", so these values round-trip exactly.
    props.setProperty("ViewPreferences_General_ShowSchemaItemDisplayedNames", (m_general_show_schema_item_displayed_names ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_Show", (m_class_selection_show ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_ShowNamespaces", (m_class_selection_show_namespaces ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_NamespacesFlatSequence", (m_class_selection_namespaces_flat_sequence ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_NamespacesQualifiedNames", (m_class_selection_namespaces_qualified_names ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_ShowClasses", (m_class_selection_show_classes ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_ShowDerivedClasses", (m_class_selection_show_derived_classes ? "true" : "false"));
    props.setProperty("ViewPreferences_ClassSelection_ClassesQualifiedNames", (m_class_selection_classes_qualified_names ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_ShowNamespaces", (m_instance_selection_show_namespaces ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_NamespacesFlatSequence", (m_instance_selection_namespaces_flat_sequence ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_NamespacesQualifiedNames", (m_instance_selection_namespaces_qualified_names ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_ShowClasses", (m_instance_selection_show_classes ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_ShowDerivedClasses", (m_instance_selection_show_derived_classes ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_ClassesQualifiedNames", (m_instance_selection_classes_qualified_names ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceSelection_ShowInstanceDisplayedNames", (m_instance_selection_show_instance_displayed_names ? "true" : "false"));
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowInstanceName", m_instance_header_show_instance_name ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowFullClassName", m_instance_header_show_full_class_name ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowTechnicalInstanceName", m_instance_header_show_technical_instance_name ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowInstanceUID", m_instance_header_show_instance_uid ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowInstanceID", m_instance_header_show_instance_id ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowInstanceSortKey", m_instance_header_show_instance_sort_key ? "true" : "false");
    // When experimental features are off, the footprint key is neither written nor removed, so any
    // earlier value in props stays as it was.
    if (enableExperimentalFeatures) props.setProperty("ViewPreferences_InstanceViewHeader_ShowInstanceFootprint", m_instance_header_show_instance_footprint ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowOwnerName", m_instance_header_show_owner_name ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowTechnicalOwnerName", m_instance_header_show_technical_owner_name ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_ShowOwnerUID", m_instance_header_show_owner_uid ? "true" : "false");
    props.setProperty("ViewPreferences_InstanceViewHeader_HideEmptyFields", m_instance_header_hide_empty_fields ? "true" : "false");
    props.setProperty("ViewPreferences_AttributeGrouping", (m_attribute_grouping ? "true" : "false"));
    props.setProperty("ViewPreferences_AttributeOrderingAlphabetical", (m_attribute_ordering_alphabetical ? "true" : "false"));
    props.setProperty("ViewPreferences_ShowSelectedAttributesOnly", (m_attribute_filtering ? "true" : "false"));
    // NEST_INSTANCES is the fallback token. Any code other than LINK, including NEST, is written
    // as NEST_INSTANCES, which the reader maps back to NEST.
    String strc = "NEST_INSTANCES";
    if (m_aggregation_display_policy == AGGREGATION_DISPLAY_POLICY_LINK) strc = "LINK_INSTANCES";
    props.setProperty("ViewPreferences_AggregationDisplayPolicy", strc);
    // NULL_LABEL is written for SPECIAL and for any code outside 0 and 2. Reading it back yields
    // SPECIAL (1), because the reader matches only BLANK_FIELD and HIDE_FIELD.
    String strc1 = "NULL_LABEL";
    if (m_null_value_representation == NULL_VALUE_REPRESENTATION_BLANK) strc1 = "BLANK_FIELD";
    else if (m_null_value_representation == NULL_VALUE_REPRESENTATION_HIDE) strc1 = "HIDE_FIELD";
    props.setProperty("ViewPreferences_NullValueRepresentation", strc1);
    // These last three flags use the same "true"/"false" encoding as the earlier flags, and their
    // keys match the constructor.
    props.setProperty("ViewPreferences_ShowExpandCollapseButtons", (m_show_expand_collapse_buttons ? "true" : "false"));
    props.setProperty("ViewPreferences_ShowValueEditButtons", (m_show_value_edit_buttons ? "true" : "false"));
    props.setProperty("ViewPreferences_ShowSubValues", (m_show_sub_values ? "true" : "false"));
  }

}
