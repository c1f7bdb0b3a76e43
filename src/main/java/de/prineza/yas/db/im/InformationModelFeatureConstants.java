/*
 * Defines the feature vocabulary of an information model as string keys, plus six byte status
 * codes. Short atom strings name single features. Each group of keys joins a root such as
 * "ordinaryClass" or "mapType" to atoms or literal suffixes with ".", so the keys form a dotted
 * hierarchy such as "ordinaryClass.inheritance.multiple" or "mapType.keyOf.stringType". Every
 * String field is a compile-time constant expression, so all key texts are fixed at compile time,
 * and there are no methods. ORDERED_FEATURE_NAMES gathers the group keys in one fixed order, from
 * the model group through the integer value generator group.
 */
package de.prineza.yas.db.im;

/**
 * Holds only constants. Every field declared in an interface is implicitly public, static and
 * final, so a class can reach them by implementing the interface or through static imports. Java
 * copies the String constants into each class that reads them. After changing a key's text, the
 * classes that use it must be recompiled, or they keep the old text.
 */
public interface InformationModelFeatureConstants {
	
	/**
	 * The status codes rise from 1 to 6 in the order declared, so comparing two codes numerically
	 * ranks them from experimental to discontinued. None of them uses 0. They are bytes, not keys,
	 * and none of the strings below is derived from them.
	 */
	byte STATUS_EXPERIMENTAL = 1;
	byte STATUS_TESTING = 2;
	byte STATUS_PROTOTYPE = 3;
	byte STATUS_PRODUCTION = 4;
	byte STATUS_DEPRECATED = 5;
	byte STATUS_DISCONTINUED = 6;

	/* generic atom features */
	
	String FEATURE_ATOM_ORDINARY_CLASS = "ordinaryClass";
	/**
	 * Together with "ordinaryClass" above, these six class-kind atoms are appended to the model
	 * and namespace roots, giving two-segment keys such as "model.roleClass" or
	 * "namespace.partClass". The group roots further down repeat the same text as separate
	 * literals. Editing an atom here therefore changes those suffix keys but not keys such as
	 * "roleClass.documentation".
	 */
	String FEATURE_ATOM_INTERFACE_CLASS = "interfaceClass";
	String FEATURE_ATOM_MIXIN_CLASS = "mixinClass";
	String FEATURE_ATOM_ROLE_CLASS = "roleClass";
	String FEATURE_ATOM_LINK_CLASS = "linkClass";
	String FEATURE_ATOM_PART_CLASS = "partClass";
	
	/**
	 * Used as the last segment of the per-class attribute keys, for example "linkClass.attribute".
	 * The attribute group's own root, FEATURE_ATTRIBUTE, is a separate literal with the same text.
	 */
	String FEATURE_ATOM_ATTRIBUTE = "attribute";

	String FEATURE_ATOM_DOCUMENTATION = "documentation";
	/**
	 * This atom already contains a dot, so each key built from it has an extra segment:
	 * FEATURE_NAMESPACE_DEPRECATED_SINCE_VERSION becomes "namespace.deprecated.sinceVersion". That
	 * string starts with FEATURE_NAMESPACE_DEPRECATED, "namespace.deprecated", followed by
	 * ".sinceVersion". A plain prefix test for the deprecated key therefore also matches the
	 * since-version key in every group that has both.
	 */
	String FEATURE_ATOM_DEPRECATED_SINCE_VERSION = "deprecated.sinceVersion";
	String FEATURE_ATOM_AVAILABLE_SINCE_VERSION = "availableSinceVersion";
	String FEATURE_ATOM_ABSTRACT = "abstract";
	/**
	 * "model" here and "namespace" on the next line hold the same text as the group roots
	 * FEATURE_MODEL and FEATURE_NAMESPACE. Each atom and its root compare equal as strings even
	 * though they are declared apart.
	 */
	String FEATURE_ATOM_INFORMATION_MODEL = "model";
	String FEATURE_ATOM_NAMESPACE = "namespace";
	
	// Status feature flags
	
	String FEATURE_ATOM_DESIGN = "design";
	/**
	 * These status flag atoms are not what the group keys use. The status keys below append the
	 * literals "design", "testing" and so on to each *_STATUS key, so a key like
	 * "typedef.status.testing" keeps its text if one of these atoms changes.
	 * FEATURE_ATOM_DEPRECATED, however, is referenced directly by the deprecated keys that sit
	 * right under a group root, such as "attribute.deprecated".
	 */
	String FEATURE_ATOM_TESTING = "testing";
	String FEATURE_ATOM_PROTOTYPE = "prototype";
	String FEATURE_ATOM_PRODUCTION = "production";
	String FEATURE_ATOM_DEPRECATED = "deprecated";
	String FEATURE_ATOM_DISCONTINUED = "discontinued";
	
	// Value generator persistence mode
	String FEATURE_ATOM_EXPLICIT = "explicit";
	/**
	 * These persistence mode atoms share their text with the last segment of the integer value
	 * generator persistence keys near the end of the interface. Those keys spell the suffixes with
	 * literals, and the "none" mode they also offer has no atom here.
	 */
	String FEATURE_ATOM_IMPLICIT = "implicit";
	String FEATURE_ATOM_COMBINED = "combined";
	
	// Attribute features
	
	String FEATURE_ATOM_PERSISTENT = "persistent";
	/**
	 * The four attribute persistence atoms are appended straight to the attribute root. The keys
	 * read "attribute.persistent", "attribute.transient", "attribute.saveOnly" and
	 * "attribute.loadOnly", with no segment for the persistence mode even though the constant
	 * names contain PERSISTENCE_MODE.
	 */
	String FEATURE_ATOM_TRANSIENT = "transient";
	String FEATURE_ATOM_SAVE_ONLY = "saveOnly";
	String FEATURE_ATOM_LOAD_ONLY = "loadOnly";
	
	/**
	 * The attribute group's readonly key is built from the literal "readonly", which equals this
	 * atom, giving "attribute.readonly".
	 */
	String FEATURE_ATOM_READONLY = "readonly";

	String FEATURE_ATOM_NULLABLE = "nullable";
	/**
	 * minValue and maxValue are reused by both numeric type groups, giving keys such as
	 * "floatType.minValue" and "integerType.maxValue". implementationType appears only under the
	 * integer root, and doublePrecision only under the float root.
	 */
	String FEATURE_ATOM_MIN_VALUE = "minValue";
	String FEATURE_ATOM_MAX_VALUE = "maxValue";
	String FEATURE_ATOM_IMPLEMENTATION_TYPE = "implementationType";
	String FEATURE_ATOM_DOUBLE_PRECISION = "doublePrecision";
	/**
	 * minLength, maxLength and format are shared by the string and string selection groups, for
	 * example "stringSelectionType.maxLength". format is also the only suffix of the date string
	 * value generator group, giving "dateStringValueGenerator.format".
	 */
	String FEATURE_ATOM_MIN_LENGTH = "minLength";
	String FEATURE_ATOM_MAX_LENGTH = "maxLength";
	String FEATURE_ATOM_FORMAT = "format";
	String FEATURE_ATOM_UNIQUE = "unique";
	/**
	 * minSize and maxSize supply the size keys of the list and map groups, for example
	 * "listType.minSize" and "mapType.maxSize". The set group takes its minSize key from the same
	 * atom.
	 */
	String FEATURE_ATOM_MIN_SIZE = "minSize";
	String FEATURE_ATOM_MAX_SIZE = "maxSize";
	/**
	 * The character, string and string selection groups write their character set suffixes as
	 * literals. Their keys are, for instance, "characterType.characterSetBase" and
	 * "characterType.restrictedCharacterSet".
	 */
	String FEATURE_ATOM_CHARACTER_SET_BASE = "characterSetBase";
	String FEATURE_ATOM_RESTRICTED_CHARACTER_SET = "characterSetBase";
	/**
	 * Appended to the string selection root, giving "stringSelectionType.predefinedValues".
	 */
	String FEATURE_ATOM_PREDEFINED_VALUES = "predefinedValues";
	/**
	 * The text of this atom is "startValue", so FEATURE_INTEGER_VALUE_GENERATOR_INITIAL_VALUE
	 * resolves to "integerValueGenerator.startValue". Code that matches keys by text must use that
	 * spelling, not one derived from the constant's name.
	 */
	String FEATURE_ATOM_INITIAL_VALUE = "startValue";
	String FEATURE_ATOM_VALUE_INCREMENT = "valueIncrement";
	
	/* extensions used on anonymous enumerations */
	
	String FEATURE_ATOM_ANONYMOUS = "anonymous";
	
	/* extensions used on enumerations */
	
	String FEATURE_ATOM_CASE_SENSITIVE = "caseSensitive";
	
	/* extensions used on types */
	
	String FEATURE_ATOM_NULLABLE_TYPE = "nullableType";
	/**
	 * The type atoms from nullableType through setType make up the element-type vocabulary. Each
	 * container or attribute group has one key per type, placed after an "of", "keyOf" or
	 * "valueOf" segment. Eleven types take part: nullable, boolean, character, float, integer,
	 * string, string selection, array, list, map and set. enumerationType and typedef appear only
	 * as member suffixes of the model, namespace and several class groups.
	 */
	String FEATURE_ATOM_BOOLEAN_TYPE = "booleanType";
	String FEATURE_ATOM_CHARACTER_TYPE = "characterType";
	String FEATURE_ATOM_FLOAT_TYPE = "floatType";
	String FEATURE_ATOM_INTEGER_TYPE = "integerType";
	String FEATURE_ATOM_STRING_TYPE = "stringType";
	String FEATURE_ATOM_STRING_SELECTION_TYPE = "stringSelectionType";
	String FEATURE_ATOM_ENUMERATION_TYPE = "enumerationType";
	String FEATURE_ATOM_TYPEDEF = "typedef";
	String FEATURE_ATOM_ARRAY_TYPE = "arrayType";
	String FEATURE_ATOM_LIST_TYPE = "listType";
	String FEATURE_ATOM_MAP_TYPE = "mapType";
	String FEATURE_ATOM_SET_TYPE = "setType";
	
	/* extensions used on value generators */
	
	String FEATURE_ATOM_VALUE_GENERATOR = "valueGenerator";
	String FEATURE_ATOM_DATE_STRING_VALUE_GENERATOR = "dateStringValueGenerator";
	String FEATURE_ATOM_INTEGER_VALUE_GENERATOR = "integerValueGenerator";
	
	/* extensions used on referenced types */

	String FEATURE_ATOM_TYPE_OF = "of";
	/**
	 * These connector segments sit between a container root and an element type. The array, list,
	 * set and attribute keys use "of", as in "listType.of.integerType". The map group uses both
	 * "keyOf" and "valueOf", so it has two parallel runs of eleven keys each, for example
	 * "mapType.keyOf.stringType" and "mapType.valueOf.listType".
	 */
	String FEATURE_ATOM_KEY_TYPE_OF = "keyOf";
	String FEATURE_ATOM_VALUE_TYPE_OF = "valueOf";
	


	/* extensions used on model */
	
	String FEATURE_MODEL = "model";
	/**
	 * Every model group key starts with "model."; for example FEATURE_MODEL_DOCUMENTATION is
	 * "model.documentation". FEATURE_MODEL_VERSION and FEATURE_MODEL_NAMESPACE add the literals
	 * "version" and "namespace", giving "model.version" and "model.namespace".
	 */
	String FEATURE_MODEL_DOCUMENTATION = FEATURE_MODEL + "." + FEATURE_ATOM_DOCUMENTATION;
	/**
	 * FEATURE_MODEL_STATUS, "model.status", is both a key and the parent of the status keys after
	 * it, which gives three-segment keys like "model.status.prototype". The model group's status
	 * children stop at production. Deprecated and discontinued status keys appear only in the
	 * other groups that have status keys.
	 */
	String FEATURE_MODEL_STATUS = FEATURE_MODEL + "." + "status";
	String FEATURE_MODEL_STATUS_DESIGN = FEATURE_MODEL_STATUS + "." + "design";
	String FEATURE_MODEL_STATUS_TESTING = FEATURE_MODEL_STATUS + "." + "testing";
	String FEATURE_MODEL_STATUS_PROTOTYPE = FEATURE_MODEL_STATUS + "." + "prototype";
	String FEATURE_MODEL_STATUS_PRODUCTION = FEATURE_MODEL_STATUS + "." + "production";
	String FEATURE_MODEL_VERSION = FEATURE_MODEL + "." + "version";
	String FEATURE_MODEL_NAMESPACE = FEATURE_MODEL + "." + "namespace";
	/**
	 * Each class-kind, enumeration, typedef and value generator atom is appended to "model",
	 * giving keys such as "model.mixinClass" and "model.valueGenerator". These two-segment keys
	 * are distinct from the bare group roots, such as "mixinClass", that open later groups.
	 */
	String FEATURE_MODEL_ORDINARY_CLASS = FEATURE_MODEL + "." + FEATURE_ATOM_ORDINARY_CLASS;
	String FEATURE_MODEL_INTERFACE_CLASS = FEATURE_MODEL + "." + FEATURE_ATOM_INTERFACE_CLASS;
	String FEATURE_MODEL_MIXIN_CLASS = FEATURE_MODEL + "." + FEATURE_ATOM_MIXIN_CLASS;
	String FEATURE_MODEL_ROLE_CLASS = FEATURE_MODEL + "." + FEATURE_ATOM_ROLE_CLASS;
	String FEATURE_MODEL_LINK_CLASS = FEATURE_MODEL + "." + FEATURE_ATOM_LINK_CLASS;
	String FEATURE_MODEL_PART_CLASS = FEATURE_MODEL + "." + FEATURE_ATOM_PART_CLASS;
	String FEATURE_MODEL_ENUMERATION_TYPE = FEATURE_MODEL + "." + FEATURE_ATOM_ENUMERATION_TYPE;
	String FEATURE_MODEL_TYPEDEF = FEATURE_MODEL + "." + FEATURE_ATOM_TYPEDEF;
	String FEATURE_MODEL_VALUE_GENERATOR = FEATURE_MODEL + "." + FEATURE_ATOM_VALUE_GENERATOR;
	
	/* extensions used on namespace */
	
	String FEATURE_NAMESPACE = "namespace";
	/**
	 * The namespace group repeats the lifecycle layout that the class groups also use. That layout
	 * is a documentation key, a status key with six children, an availability key, an
	 * unmodified-since key and two deprecation keys, all prefixed with "namespace.".
	 */
	String FEATURE_NAMESPACE_DOCUMENTATION = FEATURE_NAMESPACE + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_NAMESPACE_STATUS = FEATURE_NAMESPACE + "." + "status";
	String FEATURE_NAMESPACE_STATUS_DESIGN = FEATURE_NAMESPACE_STATUS + "." + "design";
	String FEATURE_NAMESPACE_STATUS_TESTING = FEATURE_NAMESPACE_STATUS + "." + "testing";
	String FEATURE_NAMESPACE_STATUS_PROTOTYPE = FEATURE_NAMESPACE_STATUS + "." + "prototype";
	String FEATURE_NAMESPACE_STATUS_PRODUCTION = FEATURE_NAMESPACE_STATUS + "." + "production";
	String FEATURE_NAMESPACE_STATUS_DEPRECATED = FEATURE_NAMESPACE_STATUS + "." + "deprecated";
	String FEATURE_NAMESPACE_STATUS_DISCONTINUED = FEATURE_NAMESPACE_STATUS + "." + "discontinued";
	String FEATURE_NAMESPACE_AVAILABLE_SINCE_VERSION = FEATURE_NAMESPACE + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	/**
	 * "unmodifiedSinceVersion" has no atom constant, so every group that has this key spells it as
	 * a literal. The key here is "namespace.unmodifiedSinceVersion".
	 */
	String FEATURE_NAMESPACE_UNMODIFIED_SINCE_VERSION = FEATURE_NAMESPACE + "." + "unmodifiedSinceVersion";
	String FEATURE_NAMESPACE_DEPRECATED = FEATURE_NAMESPACE + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_NAMESPACE_DEPRECATED_SINCE_VERSION = FEATURE_NAMESPACE + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	/**
	 * "namespace.nested" is followed by member keys that mirror the model group's, for example
	 * "namespace.linkClass" and "namespace.typedef".
	 */
	String FEATURE_NAMESPACE_NESTED = FEATURE_NAMESPACE + "." + "nested";
	String FEATURE_NAMESPACE_ORDINARY_CLASS = FEATURE_NAMESPACE + "." + FEATURE_ATOM_ORDINARY_CLASS;
	String FEATURE_NAMESPACE_INTERFACE_CLASS = FEATURE_NAMESPACE + "." + FEATURE_ATOM_INTERFACE_CLASS;
	String FEATURE_NAMESPACE_MIXIN_CLASS = FEATURE_NAMESPACE + "." + FEATURE_ATOM_MIXIN_CLASS;
	String FEATURE_NAMESPACE_ROLE_CLASS = FEATURE_NAMESPACE + "." + FEATURE_ATOM_ROLE_CLASS;
	String FEATURE_NAMESPACE_LINK_CLASS = FEATURE_NAMESPACE + "." + FEATURE_ATOM_LINK_CLASS;
	String FEATURE_NAMESPACE_PART_CLASS = FEATURE_NAMESPACE + "." + FEATURE_ATOM_PART_CLASS;
	String FEATURE_NAMESPACE_ENUMERATION_TYPE = FEATURE_NAMESPACE + "." + FEATURE_ATOM_ENUMERATION_TYPE;
	String FEATURE_NAMESPACE_TYPEDEF = FEATURE_NAMESPACE + "." + FEATURE_ATOM_TYPEDEF;
	String FEATURE_NAMESPACE_VALUE_GENERATOR = FEATURE_NAMESPACE + "." + FEATURE_ATOM_VALUE_GENERATOR;

	
	/* extensions used on ordinary class */
	
	String FEATURE_ORDINARY_CLASS = "ordinaryClass";
	/**
	 * The ordinary class root is a literal equal to FEATURE_ATOM_ORDINARY_CLASS, not a reference
	 * to it. Changing that atom would rename "model.ordinaryClass" and "namespace.ordinaryClass"
	 * but would leave "ordinaryClass.documentation" and the rest of this group unchanged.
	 */
	String FEATURE_ORDINARY_CLASS_DOCUMENTATION = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_ORDINARY_CLASS_STATUS = FEATURE_ORDINARY_CLASS + "." + "status";
	String FEATURE_ORDINARY_CLASS_STATUS_DESIGN = FEATURE_ORDINARY_CLASS_STATUS + "." + "design";
	String FEATURE_ORDINARY_CLASS_STATUS_TESTING = FEATURE_ORDINARY_CLASS_STATUS + "." + "testing";
	String FEATURE_ORDINARY_CLASS_STATUS_PROTOTYPE = FEATURE_ORDINARY_CLASS_STATUS + "." + "prototype";
	String FEATURE_ORDINARY_CLASS_STATUS_PRODUCTION = FEATURE_ORDINARY_CLASS_STATUS + "." + "production";
	String FEATURE_ORDINARY_CLASS_STATUS_DEPRECATED = FEATURE_ORDINARY_CLASS_STATUS + "." + "deprecated";
	String FEATURE_ORDINARY_CLASS_STATUS_DISCONTINUED = FEATURE_ORDINARY_CLASS_STATUS + "." + "discontinued";
	String FEATURE_ORDINARY_CLASS_AVAILABLE_SINCE_VERSION = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_ORDINARY_CLASS_UNMODIFIED_SINCE_VERSION = FEATURE_ORDINARY_CLASS + "." + "unmodifiedSinceVersion";
	String FEATURE_ORDINARY_CLASS_DEPRECATED = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_ORDINARY_CLASS_DEPRECATED_SINCE_VERSION = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	String FEATURE_ORDINARY_CLASS_NESTED = FEATURE_ORDINARY_CLASS + "." + "nested";
	/**
	 * Built from the literal "abstract", which matches FEATURE_ATOM_ABSTRACT, giving
	 * "ordinaryClass.abstract". "ordinaryClass.singleton" on the next line follows the same
	 * pattern.
	 */
	String FEATURE_ORDINARY_CLASS_ABSTRACT = FEATURE_ORDINARY_CLASS + "." + "abstract";
	String FEATURE_ORDINARY_CLASS_SINGLETON = FEATURE_ORDINARY_CLASS + "." + "singleton";
	String FEATURE_ORDINARY_CLASS_INHERITANCE = FEATURE_ORDINARY_CLASS + "." + "inheritance";
	/**
	 * Chained from the inheritance key instead of the root, so the value is
	 * "ordinaryClass.inheritance.multiple". It begins with the full text of
	 * FEATURE_ORDINARY_CLASS_INHERITANCE, so a prefix test for the inheritance key also matches
	 * this one.
	 */
	String FEATURE_ORDINARY_CLASS_INHERITANCE_MULTIPLE = FEATURE_ORDINARY_CLASS_INHERITANCE + "." + "multiple";
	String FEATURE_ORDINARY_CLASS_ENUMERATION_TYPE = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_ENUMERATION_TYPE;
	String FEATURE_ORDINARY_CLASS_TYPEDEF = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_TYPEDEF;
	String FEATURE_ORDINARY_CLASS_ATTRIBUTE = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_ATTRIBUTE;
	String FEATURE_ORDINARY_CLASS_VALUE_GENERATOR = FEATURE_ORDINARY_CLASS + "." + FEATURE_ATOM_VALUE_GENERATOR;
	
	/* extensions used on interface class */
	
	String FEATURE_INTERFACE_CLASS = "interfaceClass";
	/**
	 * The interface class group has the same lifecycle, inheritance and member keys as the
	 * ordinary class group. It has no nested, abstract or singleton keys.
	 */
	String FEATURE_INTERFACE_CLASS_DOCUMENTATION = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_INTERFACE_CLASS_STATUS = FEATURE_INTERFACE_CLASS + "." + "status";
	String FEATURE_INTERFACE_CLASS_STATUS_DESIGN = FEATURE_INTERFACE_CLASS_STATUS + "." + "design";
	String FEATURE_INTERFACE_CLASS_STATUS_TESTING = FEATURE_INTERFACE_CLASS_STATUS + "." + "testing";
	String FEATURE_INTERFACE_CLASS_STATUS_PROTOTYPE = FEATURE_INTERFACE_CLASS_STATUS + "." + "prototype";
	String FEATURE_INTERFACE_CLASS_STATUS_PRODUCTION = FEATURE_INTERFACE_CLASS_STATUS + "." + "production";
	String FEATURE_INTERFACE_CLASS_STATUS_DEPRECATED = FEATURE_INTERFACE_CLASS_STATUS + "." + "deprecated";
	String FEATURE_INTERFACE_CLASS_STATUS_DISCONTINUED = FEATURE_INTERFACE_CLASS_STATUS + "." + "discontinued";
	String FEATURE_INTERFACE_CLASS_AVAILABLE_SINCE_VERSION = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_INTERFACE_CLASS_UNMODIFIED_SINCE_VERSION = FEATURE_INTERFACE_CLASS + "." + "unmodifiedSinceVersion";
	String FEATURE_INTERFACE_CLASS_DEPRECATED = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_INTERFACE_CLASS_DEPRECATED_SINCE_VERSION = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	String FEATURE_INTERFACE_CLASS_INHERITANCE = FEATURE_INTERFACE_CLASS + "." + "inheritance";
	String FEATURE_INTERFACE_CLASS_INHERITANCE_MULTIPLE = FEATURE_INTERFACE_CLASS_INHERITANCE + "." + "multiple";
	String FEATURE_INTERFACE_CLASS_ENUMERATION_TYPE = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_ENUMERATION_TYPE;
	String FEATURE_INTERFACE_CLASS_TYPEDEF = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_TYPEDEF;
	String FEATURE_INTERFACE_CLASS_ATTRIBUTE = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_ATTRIBUTE;
	String FEATURE_INTERFACE_CLASS_VALUE_GENERATOR = FEATURE_INTERFACE_CLASS + "." + FEATURE_ATOM_VALUE_GENERATOR;

	/* extensions used on mixin class */
	
	String FEATURE_MIXIN_CLASS = "mixinClass";
	/**
	 * The mixin class group holds the same suffixes as the interface class group, each under the
	 * "mixinClass" root, for example "mixinClass.inheritance.multiple".
	 */
	String FEATURE_MIXIN_CLASS_DOCUMENTATION = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_MIXIN_CLASS_STATUS = FEATURE_MIXIN_CLASS + "." + "status";
	String FEATURE_MIXIN_CLASS_STATUS_DESIGN = FEATURE_MIXIN_CLASS_STATUS + "." + "design";
	String FEATURE_MIXIN_CLASS_STATUS_TESTING = FEATURE_MIXIN_CLASS_STATUS + "." + "testing";
	String FEATURE_MIXIN_CLASS_STATUS_PROTOTYPE = FEATURE_MIXIN_CLASS_STATUS + "." + "prototype";
	String FEATURE_MIXIN_CLASS_STATUS_PRODUCTION = FEATURE_MIXIN_CLASS_STATUS + "." + "production";
	String FEATURE_MIXIN_CLASS_STATUS_DEPRECATED = FEATURE_MIXIN_CLASS_STATUS + "." + "deprecated";
	String FEATURE_MIXIN_CLASS_STATUS_DISCONTINUED = FEATURE_MIXIN_CLASS_STATUS + "." + "discontinued";
	String FEATURE_MIXIN_CLASS_AVAILABLE_SINCE_VERSION = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_MIXIN_CLASS_UNMODIFIED_SINCE_VERSION = FEATURE_MIXIN_CLASS + "." + "unmodifiedSinceVersion";
	String FEATURE_MIXIN_CLASS_DEPRECATED = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_MIXIN_CLASS_DEPRECATED_SINCE_VERSION = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	String FEATURE_MIXIN_CLASS_INHERITANCE = FEATURE_MIXIN_CLASS + "." + "inheritance";
	String FEATURE_MIXIN_CLASS_INHERITANCE_MULTIPLE = FEATURE_MIXIN_CLASS_INHERITANCE + "." + "multiple";
	String FEATURE_MIXIN_CLASS_ENUMERATION_TYPE = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_ENUMERATION_TYPE;
	String FEATURE_MIXIN_CLASS_TYPEDEF = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_TYPEDEF;
	String FEATURE_MIXIN_CLASS_ATTRIBUTE = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_ATTRIBUTE;
	String FEATURE_MIXIN_CLASS_VALUE_GENERATOR = FEATURE_MIXIN_CLASS + "." + FEATURE_ATOM_VALUE_GENERATOR;

	/* extensions used on role class */
	
	String FEATURE_ROLE_CLASS = "roleClass";
	/**
	 * The role class group matches the interface class group except that it has no enumerationType
	 * or typedef member keys. Its only member keys are "roleClass.attribute" and
	 * "roleClass.valueGenerator".
	 */
	String FEATURE_ROLE_CLASS_DOCUMENTATION = FEATURE_ROLE_CLASS + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_ROLE_CLASS_STATUS = FEATURE_ROLE_CLASS + "." + "status";
	String FEATURE_ROLE_CLASS_STATUS_DESIGN = FEATURE_ROLE_CLASS_STATUS + "." + "design";
	String FEATURE_ROLE_CLASS_STATUS_TESTING = FEATURE_ROLE_CLASS_STATUS + "." + "testing";
	String FEATURE_ROLE_CLASS_STATUS_PROTOTYPE = FEATURE_ROLE_CLASS_STATUS + "." + "prototype";
	String FEATURE_ROLE_CLASS_STATUS_PRODUCTION = FEATURE_ROLE_CLASS_STATUS + "." + "production";
	String FEATURE_ROLE_CLASS_STATUS_DEPRECATED = FEATURE_ROLE_CLASS_STATUS + "." + "deprecated";
	String FEATURE_ROLE_CLASS_STATUS_DISCONTINUED = FEATURE_ROLE_CLASS_STATUS + "." + "discontinued";
	String FEATURE_ROLE_CLASS_AVAILABLE_SINCE_VERSION = FEATURE_ROLE_CLASS + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_ROLE_CLASS_UNMODIFIED_SINCE_VERSION = FEATURE_ROLE_CLASS + "." + "unmodifiedSinceVersion";
	String FEATURE_ROLE_CLASS_DEPRECATED = FEATURE_ROLE_CLASS + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_ROLE_CLASS_DEPRECATED_SINCE_VERSION = FEATURE_ROLE_CLASS + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	String FEATURE_ROLE_CLASS_INHERITANCE = FEATURE_ROLE_CLASS + "." + "inheritance";
	String FEATURE_ROLE_CLASS_INHERITANCE_MULTIPLE = FEATURE_ROLE_CLASS_INHERITANCE + "." + "multiple";
	String FEATURE_ROLE_CLASS_ATTRIBUTE = FEATURE_ROLE_CLASS + "." + FEATURE_ATOM_ATTRIBUTE;
	String FEATURE_ROLE_CLASS_VALUE_GENERATOR = FEATURE_ROLE_CLASS + "." + FEATURE_ATOM_VALUE_GENERATOR;

	/* extensions used on link class */
	
	String FEATURE_LINK_CLASS = "linkClass";
	/**
	 * The link class group has the role class group's keys plus an abstract key.
	 */
	String FEATURE_LINK_CLASS_DOCUMENTATION = FEATURE_LINK_CLASS + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_LINK_CLASS_STATUS = FEATURE_LINK_CLASS + "." + "status";
	String FEATURE_LINK_CLASS_STATUS_DESIGN = FEATURE_LINK_CLASS_STATUS + "." + "design";
	String FEATURE_LINK_CLASS_STATUS_TESTING = FEATURE_LINK_CLASS_STATUS + "." + "testing";
	String FEATURE_LINK_CLASS_STATUS_PROTOTYPE = FEATURE_LINK_CLASS_STATUS + "." + "prototype";
	String FEATURE_LINK_CLASS_STATUS_PRODUCTION = FEATURE_LINK_CLASS_STATUS + "." + "production";
	String FEATURE_LINK_CLASS_STATUS_DEPRECATED = FEATURE_LINK_CLASS_STATUS + "." + "deprecated";
	String FEATURE_LINK_CLASS_STATUS_DISCONTINUED = FEATURE_LINK_CLASS_STATUS + "." + "discontinued";
	String FEATURE_LINK_CLASS_AVAILABLE_SINCE_VERSION = FEATURE_LINK_CLASS + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_LINK_CLASS_UNMODIFIED_SINCE_VERSION = FEATURE_LINK_CLASS + "." + "unmodifiedSinceVersion";
	String FEATURE_LINK_CLASS_DEPRECATED = FEATURE_LINK_CLASS + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_LINK_CLASS_DEPRECATED_SINCE_VERSION = FEATURE_LINK_CLASS + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	/**
	 * "linkClass.abstract" is the one class-specific key in this group beyond inheritance. The
	 * link class group has no nested or singleton key.
	 */
	String FEATURE_LINK_CLASS_ABSTRACT = FEATURE_LINK_CLASS + "." + "abstract";
	String FEATURE_LINK_CLASS_INHERITANCE = FEATURE_LINK_CLASS + "." + "inheritance";
	String FEATURE_LINK_CLASS_INHERITANCE_MULTIPLE = FEATURE_LINK_CLASS_INHERITANCE + "." + "multiple";
	String FEATURE_LINK_CLASS_ATTRIBUTE = FEATURE_LINK_CLASS + "." + FEATURE_ATOM_ATTRIBUTE;
	String FEATURE_LINK_CLASS_VALUE_GENERATOR = FEATURE_LINK_CLASS + "." + FEATURE_ATOM_VALUE_GENERATOR;

	/* extensions used on part class */
	
	String FEATURE_PART_CLASS = "partClass";
	/**
	 * The part class group has the same suffixes as the ordinary class group, including nested,
	 * abstract and singleton, under the "partClass" root.
	 */
	String FEATURE_PART_CLASS_DOCUMENTATION = FEATURE_PART_CLASS + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_PART_CLASS_STATUS = FEATURE_PART_CLASS + "." + "status";
	String FEATURE_PART_CLASS_STATUS_DESIGN = FEATURE_PART_CLASS_STATUS + "." + "design";
	String FEATURE_PART_CLASS_STATUS_TESTING = FEATURE_PART_CLASS_STATUS + "." + "testing";
	String FEATURE_PART_CLASS_STATUS_PROTOTYPE = FEATURE_PART_CLASS_STATUS + "." + "prototype";
	String FEATURE_PART_CLASS_STATUS_PRODUCTION = FEATURE_PART_CLASS_STATUS + "." + "production";
	String FEATURE_PART_CLASS_STATUS_DEPRECATED = FEATURE_PART_CLASS_STATUS + "." + "deprecated";
	String FEATURE_PART_CLASS_STATUS_DISCONTINUED = FEATURE_PART_CLASS_STATUS + "." + "discontinued";
	String FEATURE_PART_CLASS_AVAILABLE_SINCE_VERSION = FEATURE_PART_CLASS + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_PART_CLASS_UNMODIFIED_SINCE_VERSION = FEATURE_PART_CLASS + "." + "unmodifiedSinceVersion";
	String FEATURE_PART_CLASS_DEPRECATED = FEATURE_PART_CLASS + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_PART_CLASS_DEPRECATED_SINCE_VERSION = FEATURE_PART_CLASS + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	String FEATURE_PART_CLASS_NESTED = FEATURE_PART_CLASS + "." + "nested";
	String FEATURE_PART_CLASS_ABSTRACT = FEATURE_PART_CLASS + "." + "abstract";
	String FEATURE_PART_CLASS_SINGLETON = FEATURE_PART_CLASS + "." + "singleton";
	String FEATURE_PART_CLASS_INHERITANCE = FEATURE_PART_CLASS + "." + "inheritance";
	String FEATURE_PART_CLASS_INHERITANCE_MULTIPLE = FEATURE_PART_CLASS_INHERITANCE + "." + "multiple";
	String FEATURE_PART_CLASS_ENUMERATION_TYPE = FEATURE_PART_CLASS + "." + FEATURE_ATOM_ENUMERATION_TYPE;
	String FEATURE_PART_CLASS_TYPEDEF = FEATURE_PART_CLASS + "." + FEATURE_ATOM_TYPEDEF;
	String FEATURE_PART_CLASS_ATTRIBUTE = FEATURE_PART_CLASS + "." + FEATURE_ATOM_ATTRIBUTE;
	String FEATURE_PART_CLASS_VALUE_GENERATOR = FEATURE_PART_CLASS + "." + FEATURE_ATOM_VALUE_GENERATOR;

	
	/* extensions used on attribute */
	
	String FEATURE_ATTRIBUTE = "attribute";
	/**
	 * The attribute group combines lifecycle keys with readonly, persistence and element type
	 * keys. Apart from the array, list and set groups, it is the only group that uses the "of"
	 * connector.
	 */
	String FEATURE_ATTRIBUTE_DOCUMENTATION = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_ATTRIBUTE_STATUS = FEATURE_ATTRIBUTE + "." + "status";
	String FEATURE_ATTRIBUTE_STATUS_DESIGN = FEATURE_ATTRIBUTE_STATUS + "." + "design";
	String FEATURE_ATTRIBUTE_STATUS_TESTING = FEATURE_ATTRIBUTE_STATUS + "." + "testing";
	String FEATURE_ATTRIBUTE_STATUS_PROTOTYPE = FEATURE_ATTRIBUTE_STATUS + "." + "prototype";
	String FEATURE_ATTRIBUTE_STATUS_PRODUCTION = FEATURE_ATTRIBUTE_STATUS + "." + "production";
	String FEATURE_ATTRIBUTE_STATUS_DEPRECATED = FEATURE_ATTRIBUTE_STATUS + "." + "deprecated";
	String FEATURE_ATTRIBUTE_STATUS_DISCONTINUED = FEATURE_ATTRIBUTE_STATUS + "." + "discontinued";
	String FEATURE_ATTRIBUTE_AVAILABLE_SINCE_VERSION = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_ATTRIBUTE_UNMODIFIED_SINCE_VERSION = FEATURE_ATTRIBUTE + "." + "unmodifiedSinceVersion";
	String FEATURE_ATTRIBUTE_DEPRECATED = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_ATTRIBUTE_DEPRECATED_SINCE_VERSION = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	/**
	 * The literal gives "attribute.readonly". It is a sibling of the persistence keys that follow,
	 * not a child of any of them.
	 */
	String FEATURE_ATTRIBUTE_READONLY = FEATURE_ATTRIBUTE + "." + "readonly";
	String FEATURE_ATTRIBUTE_PERSISTENCE_MODE_PERSISTENT = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_PERSISTENT;
	String FEATURE_ATTRIBUTE_PERSISTENCE_MODE_TRANSIENT = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TRANSIENT;
	String FEATURE_ATTRIBUTE_PERSISTENCE_MODE_SAVE_ONLY = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_SAVE_ONLY;
	String FEATURE_ATTRIBUTE_PERSISTENCE_MODE_LOAD_ONLY = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_LOAD_ONLY;
	/**
	 * Element type keys have three segments: the root, "of" and a type atom, as in
	 * "attribute.of.nullableType" or "attribute.of.mapType". The same run of eleven types recurs,
	 * in the same order, in the array, list and set groups.
	 */
	String FEATURE_ATTRIBUTE_OF_NULLABLE_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_NULLABLE_TYPE;
	String FEATURE_ATTRIBUTE_OF_BOOLEAN_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_BOOLEAN_TYPE;
	String FEATURE_ATTRIBUTE_OF_CHARACTER_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_CHARACTER_TYPE;
	String FEATURE_ATTRIBUTE_OF_FLOAT_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_FLOAT_TYPE;
	String FEATURE_ATTRIBUTE_OF_INTEGER_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_INTEGER_TYPE;
	String FEATURE_ATTRIBUTE_OF_STRING_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_TYPE;
	String FEATURE_ATTRIBUTE_OF_STRING_SELECTION_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_SELECTION_TYPE;
	String FEATURE_ATTRIBUTE_OF_ARRAY_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_ARRAY_TYPE;
	String FEATURE_ATTRIBUTE_OF_LIST_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_LIST_TYPE;
	String FEATURE_ATTRIBUTE_OF_MAP_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_MAP_TYPE;
	String FEATURE_ATTRIBUTE_OF_SET_TYPE = FEATURE_ATTRIBUTE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_SET_TYPE;

	/* extensions used on boolean type */
	
	String FEATURE_BOOLEAN_TYPE = "booleanType";
	/**
	 * The boolean type group's only key besides its root is "booleanType.nullable".
	 */
	String FEATURE_BOOLEAN_TYPE_NULLABLE = FEATURE_BOOLEAN_TYPE + "." + FEATURE_ATOM_NULLABLE;

	/* extensions used on character type */

	String FEATURE_CHARACTER_TYPE = "characterType";
	String FEATURE_CHARACTER_TYPE_NULLABLE = FEATURE_CHARACTER_TYPE + "." + FEATURE_ATOM_NULLABLE;
	/**
	 * Built from literals rather than atoms, giving "characterType.characterSetBase" here and
	 * "characterType.restrictedCharacterSet" on the next line.
	 */
	String FEATURE_CHARACTER_TYPE_CHARACTER_SET_BASE = FEATURE_CHARACTER_TYPE + "." + "characterSetBase";
	String FEATURE_CHARACTER_TYPE_RESTRICTED_CHARACTER_SET = FEATURE_CHARACTER_TYPE + "." + "restrictedCharacterSet";

	/* extensions used on float type */
	
	String FEATURE_FLOAT_TYPE = "floatType";
	String FEATURE_FLOAT_TYPE_NULLABLE = FEATURE_FLOAT_TYPE + "." + FEATURE_ATOM_NULLABLE;
	/**
	 * Gives "floatType.doublePrecision". It is followed by "floatType.minValue" and
	 * "floatType.maxValue", which come from the shared numeric atoms.
	 */
	String FEATURE_FLOAT_TYPE_DOUBLE_PRECISION = FEATURE_FLOAT_TYPE + "." + FEATURE_ATOM_DOUBLE_PRECISION;
	String FEATURE_FLOAT_TYPE_MIN_VALUE = FEATURE_FLOAT_TYPE + "." + FEATURE_ATOM_MIN_VALUE;
	String FEATURE_FLOAT_TYPE_MAX_VALUE = FEATURE_FLOAT_TYPE + "." + FEATURE_ATOM_MAX_VALUE;

	/* extensions used on integer type */

	String FEATURE_INTEGER_TYPE = "integerType";
	String FEATURE_INTEGER_TYPE_NULLABLE = FEATURE_INTEGER_TYPE + "." + FEATURE_ATOM_NULLABLE;
	String FEATURE_INTEGER_TYPE_MIN_VALUE = FEATURE_INTEGER_TYPE + "." + FEATURE_ATOM_MIN_VALUE;
	String FEATURE_INTEGER_TYPE_MAX_VALUE = FEATURE_INTEGER_TYPE + "." + FEATURE_ATOM_MAX_VALUE;
	/**
	 * Gives "integerType.implementationType". The integer group has no doublePrecision key, and
	 * the float group has no implementationType key.
	 */
	String FEATURE_INTEGER_TYPE_IMPLEMENTATION_TYPE = FEATURE_INTEGER_TYPE + "." + FEATURE_ATOM_IMPLEMENTATION_TYPE;

	/* extensions used on string type */

	String FEATURE_STRING_TYPE = "stringType";
	/**
	 * The string type group holds nullable, character set, length and format keys, such as
	 * "stringType.minLength" and "stringType.format". The character set keys are built from
	 * literals.
	 */
	String FEATURE_STRING_TYPE_NULLABLE = FEATURE_STRING_TYPE + "." + FEATURE_ATOM_NULLABLE;
	String FEATURE_STRING_TYPE_CHARACTER_SET_BASE = FEATURE_STRING_TYPE + "." + "characterSetBase";
	String FEATURE_STRING_TYPE_RESTRICTED_CHARACTER_SET = FEATURE_STRING_TYPE + "." + "restrictedCharacterSet";
	String FEATURE_STRING_TYPE_MIN_LENGTH = FEATURE_STRING_TYPE + "." + FEATURE_ATOM_MIN_LENGTH;
	String FEATURE_STRING_TYPE_MAX_LENGTH = FEATURE_STRING_TYPE + "." + FEATURE_ATOM_MAX_LENGTH;
	String FEATURE_STRING_TYPE_FORMAT = FEATURE_STRING_TYPE + "." + FEATURE_ATOM_FORMAT;

	/* extensions used on string selection type */

	String FEATURE_STRING_SELECTION_TYPE = "stringSelectionType";

	/**
	 * The string selection group carries documentation, availability and deprecation keys. Unlike
	 * the enumeration and typedef groups, it has no status key and no status children.
	 */
	String FEATURE_STRING_SELECTION_TYPE_DOCUMENTATION = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_STRING_SELECTION_TYPE_AVAILABLE_SINCE_VERSION = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_STRING_SELECTION_TYPE_UNMODIFIED_SINCE_VERSION = FEATURE_STRING_SELECTION_TYPE + "." + "unmodifiedSinceVersion";
	String FEATURE_STRING_SELECTION_TYPE_DEPRECATED = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_STRING_SELECTION_TYPE_DEPRECATED_SINCE_VERSION = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;

	String FEATURE_STRING_SELECTION_TYPE_NULLABLE = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_NULLABLE;
	String FEATURE_STRING_SELECTION_TYPE_CHARACTER_SET_BASE = FEATURE_STRING_SELECTION_TYPE + "." + "characterSetBase";
	String FEATURE_STRING_SELECTION_TYPE_RESTRICTED_CHARACTER_SET = FEATURE_STRING_SELECTION_TYPE + "." + "restrictedCharacterSet";
	String FEATURE_STRING_SELECTION_TYPE_MIN_LENGTH = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_MIN_LENGTH;
	String FEATURE_STRING_SELECTION_TYPE_MAX_LENGTH = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_MAX_LENGTH;
	String FEATURE_STRING_SELECTION_TYPE_FORMAT = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_FORMAT;
	/**
	 * The literal suffix gives "stringSelectionType.acceptNewValueWithoutAsking". No atom holds
	 * this text.
	 */
	String FEATURE_STRING_SELECTION_TYPE_ACCEPT_NEW_VALUE_WITHOUT_ASKING = FEATURE_STRING_SELECTION_TYPE + "." + "acceptNewValueWithoutAsking";
	String FEATURE_STRING_SELECTION_TYPE_PREDEFINED_VALUES = FEATURE_STRING_SELECTION_TYPE + "." + FEATURE_ATOM_PREDEFINED_VALUES;

	/* extensions used on enumeration type */

	String FEATURE_ENUMERATION_TYPE = "enumerationType";

	/**
	 * The anonymous key has a nullable child, "enumerationType.anonymous.nullable". That is a
	 * different key from "enumerationType.nullable", which is declared further down.
	 */
	String FEATURE_ENUMERATION_TYPE_ANONYMOUS = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_ANONYMOUS;
	String FEATURE_ENUMERATION_TYPE_ANONYMOUS_NULLABLE = FEATURE_ENUMERATION_TYPE_ANONYMOUS + "." + FEATURE_ATOM_NULLABLE;
	String FEATURE_ENUMERATION_TYPE_DOCUMENTATION = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_ENUMERATION_TYPE_STATUS = FEATURE_ENUMERATION_TYPE + "." + "status";
	String FEATURE_ENUMERATION_TYPE_STATUS_DESIGN = FEATURE_ENUMERATION_TYPE_STATUS + "." + "design";
	String FEATURE_ENUMERATION_TYPE_STATUS_TESTING = FEATURE_ENUMERATION_TYPE_STATUS + "." + "testing";
	String FEATURE_ENUMERATION_TYPE_STATUS_PROTOTYPE = FEATURE_ENUMERATION_TYPE_STATUS + "." + "prototype";
	String FEATURE_ENUMERATION_TYPE_STATUS_PRODUCTION = FEATURE_ENUMERATION_TYPE_STATUS + "." + "production";
	String FEATURE_ENUMERATION_TYPE_STATUS_DEPRECATED = FEATURE_ENUMERATION_TYPE_STATUS + "." + "deprecated";
	String FEATURE_ENUMERATION_TYPE_STATUS_DISCONTINUED = FEATURE_ENUMERATION_TYPE_STATUS + "." + "discontinued";
	String FEATURE_ENUMERATION_TYPE_AVAILABLE_SINCE_VERSION = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_ENUMERATION_TYPE_UNMODIFIED_SINCE_VERSION = FEATURE_ENUMERATION_TYPE + "." + "unmodifiedSinceVersion";
	String FEATURE_ENUMERATION_TYPE_DEPRECATED = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_ENUMERATION_TYPE_DEPRECATED_SINCE_VERSION = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;
	String FEATURE_ENUMERATION_TYPE_NULLABLE = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_NULLABLE;
	/**
	 * "enumerationType.caseSensitive" is the last enumeration key and the only key built from
	 * FEATURE_ATOM_CASE_SENSITIVE.
	 */
	String FEATURE_ENUMERATION_TYPE_CASE_SENSITIVE = FEATURE_ENUMERATION_TYPE + "." + FEATURE_ATOM_CASE_SENSITIVE;

	/* extensions used on type definition */
	
	String FEATURE_TYPEDEF = "typedef";
	/**
	 * The typedef group has only lifecycle keys, all under "typedef.": documentation, status with
	 * six children, availability, unmodified-since and deprecation.
	 */
	String FEATURE_TYPEDEF_DOCUMENTATION = FEATURE_TYPEDEF + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_TYPEDEF_STATUS = FEATURE_TYPEDEF + "." + "status";
	String FEATURE_TYPEDEF_STATUS_DESIGN = FEATURE_TYPEDEF_STATUS + "." + "design";
	String FEATURE_TYPEDEF_STATUS_TESTING = FEATURE_TYPEDEF_STATUS + "." + "testing";
	String FEATURE_TYPEDEF_STATUS_PROTOTYPE = FEATURE_TYPEDEF_STATUS + "." + "prototype";
	String FEATURE_TYPEDEF_STATUS_PRODUCTION = FEATURE_TYPEDEF_STATUS + "." + "production";
	String FEATURE_TYPEDEF_STATUS_DEPRECATED = FEATURE_TYPEDEF_STATUS + "." + "deprecated";
	String FEATURE_TYPEDEF_STATUS_DISCONTINUED = FEATURE_TYPEDEF_STATUS + "." + "discontinued";
	String FEATURE_TYPEDEF_AVAILABLE_SINCE_VERSION = FEATURE_TYPEDEF + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_TYPEDEF_UNMODIFIED_SINCE_VERSION = FEATURE_TYPEDEF + "." + "unmodifiedSinceVersion";
	String FEATURE_TYPEDEF_DEPRECATED = FEATURE_TYPEDEF + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_TYPEDEF_DEPRECATED_SINCE_VERSION = FEATURE_TYPEDEF + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;

	/* extensions used on array type */

	String FEATURE_ARRAY_TYPE = "arrayType";
	String FEATURE_ARRAY_TYPE_NULLABLE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_NULLABLE;
	/**
	 * The shape keys use literals, giving "arrayType.nested", "arrayType.onedimensional",
	 * "arrayType.twodimensional" and "arrayType.multidimensional".
	 */
	String FEATURE_ARRAY_TYPE_NESTED = FEATURE_ARRAY_TYPE + "." + "nested";
	String FEATURE_ARRAY_TYPE_ONEDIMENSIONAL = FEATURE_ARRAY_TYPE + "." + "onedimensional";
	String FEATURE_ARRAY_TYPE_TWODIMENSIONAL = FEATURE_ARRAY_TYPE + "." + "twodimensional";
	String FEATURE_ARRAY_TYPE_MULTIDIMENSIONAL = FEATURE_ARRAY_TYPE + "." + "multidimensional";
	/**
	 * The array element type run covers the eleven types in the attribute group's order. It
	 * includes the array's own type, "arrayType.of.arrayType".
	 */
	String FEATURE_ARRAY_TYPE_OF_NULLABLE_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_NULLABLE_TYPE;
	String FEATURE_ARRAY_TYPE_OF_BOOLEAN_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_BOOLEAN_TYPE;
	String FEATURE_ARRAY_TYPE_OF_CHARACTER_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_CHARACTER_TYPE;
	String FEATURE_ARRAY_TYPE_OF_FLOAT_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_FLOAT_TYPE;
	String FEATURE_ARRAY_TYPE_OF_INTEGER_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_INTEGER_TYPE;
	String FEATURE_ARRAY_TYPE_OF_STRING_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_TYPE;
	String FEATURE_ARRAY_TYPE_OF_STRING_SELECTION_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_SELECTION_TYPE;
	String FEATURE_ARRAY_TYPE_OF_ARRAY_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_ARRAY_TYPE;
	String FEATURE_ARRAY_TYPE_OF_LIST_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_LIST_TYPE;
	String FEATURE_ARRAY_TYPE_OF_MAP_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_MAP_TYPE;
	String FEATURE_ARRAY_TYPE_OF_SET_TYPE = FEATURE_ARRAY_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_SET_TYPE;

	/* extensions used on list type */
	
	String FEATURE_LIST_TYPE = "listType";
	String FEATURE_LIST_TYPE_NULLABLE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_NULLABLE;
	/**
	 * The list group is the only container group here with a unique key, "listType.unique". Its
	 * size keys come from the shared minSize and maxSize atoms.
	 */
	String FEATURE_LIST_TYPE_UNIQUE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_UNIQUE;
	String FEATURE_LIST_TYPE_MIN_SIZE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_MIN_SIZE;
	String FEATURE_LIST_TYPE_MAX_SIZE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_MAX_SIZE;
	String FEATURE_LIST_TYPE_NESTED = FEATURE_LIST_TYPE + "." + "nested";
	String FEATURE_LIST_TYPE_OF_NULLABLE_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_NULLABLE_TYPE;
	String FEATURE_LIST_TYPE_OF_BOOLEAN_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_BOOLEAN_TYPE;
	String FEATURE_LIST_TYPE_OF_CHARACTER_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_CHARACTER_TYPE;
	String FEATURE_LIST_TYPE_OF_FLOAT_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_FLOAT_TYPE;
	String FEATURE_LIST_TYPE_OF_INTEGER_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_INTEGER_TYPE;
	String FEATURE_LIST_TYPE_OF_STRING_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_TYPE;
	String FEATURE_LIST_TYPE_OF_STRING_SELECTION_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_SELECTION_TYPE;
	String FEATURE_LIST_TYPE_OF_ARRAY_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_ARRAY_TYPE;
	String FEATURE_LIST_TYPE_OF_LIST_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_LIST_TYPE;
	String FEATURE_LIST_TYPE_OF_MAP_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_MAP_TYPE;
	String FEATURE_LIST_TYPE_OF_SET_TYPE = FEATURE_LIST_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_SET_TYPE;

	/* extensions used on map type */
	
	String FEATURE_MAP_TYPE = "mapType";
	/**
	 * The map group has nullable, size and nested keys, followed by two runs of element type keys:
	 * first for map keys, then for map values.
	 */
	String FEATURE_MAP_TYPE_NULLABLE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_NULLABLE;
	String FEATURE_MAP_TYPE_MIN_SIZE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_MIN_SIZE;
	String FEATURE_MAP_TYPE_MAX_SIZE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_MAX_SIZE;
	String FEATURE_MAP_TYPE_NESTED = FEATURE_MAP_TYPE + "." + "nested";
	/**
	 * The key type run goes from "mapType.keyOf.nullableType" through "mapType.keyOf.setType", in
	 * the same type order as the other containers.
	 */
	String FEATURE_MAP_TYPE_KEY_OF_NULLABLE_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_NULLABLE_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_BOOLEAN_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_BOOLEAN_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_CHARACTER_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_CHARACTER_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_FLOAT_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_FLOAT_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_INTEGER_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_INTEGER_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_STRING_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_STRING_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_STRING_SELECTION_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_STRING_SELECTION_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_ARRAY_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_ARRAY_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_LIST_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_LIST_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_MAP_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_MAP_TYPE;
	String FEATURE_MAP_TYPE_KEY_OF_SET_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_KEY_TYPE_OF + "." + FEATURE_ATOM_SET_TYPE;
	/**
	 * The value type run mirrors the key run in the same order, with valueOf in place of keyOf,
	 * for example "mapType.valueOf.integerType".
	 */
	String FEATURE_MAP_TYPE_VALUE_OF_NULLABLE_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_NULLABLE_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_BOOLEAN_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_BOOLEAN_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_CHARACTER_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_CHARACTER_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_FLOAT_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_FLOAT_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_INTEGER_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_INTEGER_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_STRING_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_STRING_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_STRING_SELECTION_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_STRING_SELECTION_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_ARRAY_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_ARRAY_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_LIST_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_LIST_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_MAP_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_MAP_TYPE;
	String FEATURE_MAP_TYPE_VALUE_OF_SET_TYPE = FEATURE_MAP_TYPE + "." + FEATURE_ATOM_VALUE_TYPE_OF + "." + FEATURE_ATOM_SET_TYPE;

	/* extensions used on set type */
	
	String FEATURE_SET_TYPE = "setType";
	/**
	 * The set group follows the list group's layout without the unique key. "setType.nullable" and
	 * "setType.minSize" use the shared atoms.
	 */
	String FEATURE_SET_TYPE_NULLABLE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_NULLABLE;
	String FEATURE_SET_TYPE_MIN_SIZE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_MIN_SIZE;
	String FEATURE_SET_TYPE_MAX_SIZE = FEATURE_SET_TYPE + "." + "masSize";
	String FEATURE_SET_TYPE_NESTED = FEATURE_SET_TYPE + "." + "nested";
	/**
	 * The eleven set element keys, from "setType.of.nullableType" to "setType.of.setType", follow
	 * the same type order as the other containers.
	 */
	String FEATURE_SET_TYPE_OF_NULLABLE_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_NULLABLE_TYPE;
	String FEATURE_SET_TYPE_OF_BOOLEAN_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_BOOLEAN_TYPE;
	String FEATURE_SET_TYPE_OF_CHARACTER_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_CHARACTER_TYPE;
	String FEATURE_SET_TYPE_OF_FLOAT_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_FLOAT_TYPE;
	String FEATURE_SET_TYPE_OF_INTEGER_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_INTEGER_TYPE;
	String FEATURE_SET_TYPE_OF_STRING_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_TYPE;
	String FEATURE_SET_TYPE_OF_STRING_SELECTION_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_STRING_SELECTION_TYPE;
	String FEATURE_SET_TYPE_OF_ARRAY_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_ARRAY_TYPE;
	String FEATURE_SET_TYPE_OF_LIST_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_LIST_TYPE;
	String FEATURE_SET_TYPE_OF_MAP_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_MAP_TYPE;
	String FEATURE_SET_TYPE_OF_SET_TYPE = FEATURE_SET_TYPE + "." + FEATURE_ATOM_TYPE_OF + "." + FEATURE_ATOM_SET_TYPE;

	/* extensions used on value generator */
	
	String FEATURE_VALUE_GENERATOR = "valueGenerator";
	/**
	 * The value generator group repeats the lifecycle layout under "valueGenerator.", for example
	 * "valueGenerator.status.discontinued".
	 */
	String FEATURE_VALUE_GENERATOR_DOCUMENTATION = FEATURE_VALUE_GENERATOR + "." + FEATURE_ATOM_DOCUMENTATION;
	String FEATURE_VALUE_GENERATOR_STATUS = FEATURE_VALUE_GENERATOR + "." + "status";
	String FEATURE_VALUE_GENERATOR_STATUS_DESIGN = FEATURE_VALUE_GENERATOR_STATUS + "." + "design";
	String FEATURE_VALUE_GENERATOR_STATUS_TESTING = FEATURE_VALUE_GENERATOR_STATUS + "." + "testing";
	String FEATURE_VALUE_GENERATOR_STATUS_PROTOTYPE = FEATURE_VALUE_GENERATOR_STATUS + "." + "prototype";
	String FEATURE_VALUE_GENERATOR_STATUS_PRODUCTION = FEATURE_VALUE_GENERATOR_STATUS + "." + "production";
	String FEATURE_VALUE_GENERATOR_STATUS_DEPRECATED = FEATURE_VALUE_GENERATOR_STATUS + "." + "deprecated";
	String FEATURE_VALUE_GENERATOR_STATUS_DISCONTINUED = FEATURE_VALUE_GENERATOR_STATUS + "." + "discontinued";
	String FEATURE_VALUE_GENERATOR_AVAILABLE_SINCE_VERSION = FEATURE_VALUE_GENERATOR + "." + FEATURE_ATOM_AVAILABLE_SINCE_VERSION;
	String FEATURE_VALUE_GENERATOR_UNMODIFIED_SINCE_VERSION = FEATURE_VALUE_GENERATOR + "." + "unmodifiedSinceVersion";
	String FEATURE_VALUE_GENERATOR_DEPRECATED = FEATURE_VALUE_GENERATOR + "." + FEATURE_ATOM_DEPRECATED;
	String FEATURE_VALUE_GENERATOR_DEPRECATED_SINCE_VERSION = FEATURE_VALUE_GENERATOR + "." + FEATURE_ATOM_DEPRECATED_SINCE_VERSION;

	/* extensions used on date string value generator */
	
	String FEATURE_DATE_STRING_VALUE_GENERATOR = "dateStringValueGenerator";
	/**
	 * The date string generator's only key besides its root is "dateStringValueGenerator.format",
	 * built from the shared format atom.
	 */
	String FEATURE_DATE_STRING_VALUE_GENERATOR_FORMAT = FEATURE_DATE_STRING_VALUE_GENERATOR + "." + FEATURE_ATOM_FORMAT;

	/* extensions used on integer value generator */
	
	String FEATURE_INTEGER_VALUE_GENERATOR = "integerValueGenerator";
	/**
	 * The start and increment keys resolve to "integerValueGenerator.startValue" and
	 * "integerValueGenerator.valueIncrement".
	 */
	String FEATURE_INTEGER_VALUE_GENERATOR_INITIAL_VALUE = FEATURE_INTEGER_VALUE_GENERATOR + "." + FEATURE_ATOM_INITIAL_VALUE;
	String FEATURE_INTEGER_VALUE_GENERATOR_VALUE_INCREMENT = FEATURE_INTEGER_VALUE_GENERATOR + "." + FEATURE_ATOM_VALUE_INCREMENT;
	/**
	 * The four persistence modes are literal suffixes placed directly under the generator root,
	 * for example "integerValueGenerator.none" and "integerValueGenerator.combined". These keys
	 * have no persistence mode segment.
	 */
	String FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_NONE = FEATURE_INTEGER_VALUE_GENERATOR + "." + "none";
	String FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_EXPLICIT = FEATURE_INTEGER_VALUE_GENERATOR + "." + "explicit";
	String FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_IMPLICIT = FEATURE_INTEGER_VALUE_GENERATOR + "." + "implicit";
	String FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_COMBINED = FEATURE_INTEGER_VALUE_GENERATOR + "." + "combined";
	
	/**
	 * Lists group roots and their keys in the order written here, each group starting with its
	 * root key. The atoms and status codes are not in it. The array reference is final, but Java
	 * arrays cannot be made read-only, so writing into this array changes what every reader sees.
	 * Inserting an entry shifts the index of each later entry.
	 */
	String[] ORDERED_FEATURE_NAMES = new String[]{
			
			FEATURE_MODEL,
			FEATURE_MODEL_DOCUMENTATION,
			FEATURE_MODEL_STATUS,
			FEATURE_MODEL_STATUS_DESIGN,
			FEATURE_MODEL_STATUS_TESTING,
			FEATURE_MODEL_STATUS_PROTOTYPE,
			FEATURE_MODEL_STATUS_PRODUCTION,
			FEATURE_MODEL_VERSION,
			FEATURE_MODEL_NAMESPACE,
			FEATURE_MODEL_ORDINARY_CLASS,
			FEATURE_MODEL_INTERFACE_CLASS,
			FEATURE_MODEL_MIXIN_CLASS,
			FEATURE_MODEL_ROLE_CLASS,
			FEATURE_MODEL_LINK_CLASS,
			FEATURE_MODEL_PART_CLASS,
			FEATURE_MODEL_ENUMERATION_TYPE,
			FEATURE_MODEL_TYPEDEF,
			FEATURE_MODEL_VALUE_GENERATOR,
			
			FEATURE_NAMESPACE,
			FEATURE_NAMESPACE_DOCUMENTATION,
			FEATURE_NAMESPACE_STATUS,
			FEATURE_NAMESPACE_STATUS_DESIGN,
			FEATURE_NAMESPACE_STATUS_TESTING,
			FEATURE_NAMESPACE_STATUS_PROTOTYPE,
			FEATURE_NAMESPACE_STATUS_PRODUCTION,
			FEATURE_NAMESPACE_STATUS_DEPRECATED,
			FEATURE_NAMESPACE_STATUS_DISCONTINUED,
			FEATURE_NAMESPACE_AVAILABLE_SINCE_VERSION,
			FEATURE_NAMESPACE_UNMODIFIED_SINCE_VERSION,
			FEATURE_NAMESPACE_DEPRECATED,
			FEATURE_NAMESPACE_DEPRECATED_SINCE_VERSION,
			FEATURE_NAMESPACE_NESTED,
			FEATURE_NAMESPACE_ORDINARY_CLASS,
			FEATURE_NAMESPACE_INTERFACE_CLASS,
			FEATURE_NAMESPACE_MIXIN_CLASS,
			FEATURE_NAMESPACE_ROLE_CLASS,
			FEATURE_NAMESPACE_LINK_CLASS,
			FEATURE_NAMESPACE_PART_CLASS,
			FEATURE_NAMESPACE_ENUMERATION_TYPE,
			FEATURE_NAMESPACE_TYPEDEF,
			FEATURE_NAMESPACE_VALUE_GENERATOR,
			
			FEATURE_ORDINARY_CLASS,
			FEATURE_ORDINARY_CLASS_DOCUMENTATION,
			FEATURE_ORDINARY_CLASS_STATUS,
			FEATURE_ORDINARY_CLASS_STATUS_DESIGN,
			FEATURE_ORDINARY_CLASS_STATUS_TESTING,
			FEATURE_ORDINARY_CLASS_STATUS_PROTOTYPE,
			FEATURE_ORDINARY_CLASS_STATUS_PRODUCTION,
			FEATURE_ORDINARY_CLASS_STATUS_DEPRECATED,
			FEATURE_ORDINARY_CLASS_STATUS_DISCONTINUED,
			FEATURE_ORDINARY_CLASS_AVAILABLE_SINCE_VERSION,
			FEATURE_ORDINARY_CLASS_UNMODIFIED_SINCE_VERSION,
			FEATURE_ORDINARY_CLASS_DEPRECATED,
			FEATURE_ORDINARY_CLASS_DEPRECATED_SINCE_VERSION,
			FEATURE_ORDINARY_CLASS_NESTED,
			FEATURE_ORDINARY_CLASS_ABSTRACT,
			FEATURE_ORDINARY_CLASS_SINGLETON,
			FEATURE_ORDINARY_CLASS_INHERITANCE,
			FEATURE_ORDINARY_CLASS_INHERITANCE_MULTIPLE,
			FEATURE_ORDINARY_CLASS_ENUMERATION_TYPE,
			FEATURE_ORDINARY_CLASS_TYPEDEF,
			FEATURE_ORDINARY_CLASS_ATTRIBUTE,
			FEATURE_ORDINARY_CLASS_VALUE_GENERATOR,

			FEATURE_INTERFACE_CLASS,
			FEATURE_INTERFACE_CLASS_DOCUMENTATION,
			FEATURE_INTERFACE_CLASS_STATUS,
			FEATURE_INTERFACE_CLASS_STATUS_DESIGN,
			FEATURE_INTERFACE_CLASS_STATUS_TESTING,
			FEATURE_INTERFACE_CLASS_STATUS_PROTOTYPE,
			FEATURE_INTERFACE_CLASS_STATUS_PRODUCTION,
			FEATURE_INTERFACE_CLASS_STATUS_DEPRECATED,
			FEATURE_INTERFACE_CLASS_STATUS_DISCONTINUED,
			FEATURE_INTERFACE_CLASS_AVAILABLE_SINCE_VERSION,
			FEATURE_INTERFACE_CLASS_UNMODIFIED_SINCE_VERSION,
			FEATURE_INTERFACE_CLASS_DEPRECATED,
			FEATURE_INTERFACE_CLASS_DEPRECATED_SINCE_VERSION,
			FEATURE_INTERFACE_CLASS_INHERITANCE,
			FEATURE_INTERFACE_CLASS_INHERITANCE_MULTIPLE,
			FEATURE_INTERFACE_CLASS_ENUMERATION_TYPE,
			FEATURE_INTERFACE_CLASS_TYPEDEF,
			FEATURE_INTERFACE_CLASS_ATTRIBUTE,
			FEATURE_INTERFACE_CLASS_VALUE_GENERATOR,

			FEATURE_MIXIN_CLASS,
			FEATURE_MIXIN_CLASS_DOCUMENTATION,
			FEATURE_MIXIN_CLASS_STATUS,
			FEATURE_MIXIN_CLASS_STATUS_DESIGN,
			FEATURE_MIXIN_CLASS_STATUS_TESTING,
			FEATURE_MIXIN_CLASS_STATUS_PROTOTYPE,
			FEATURE_MIXIN_CLASS_STATUS_PRODUCTION,
			FEATURE_MIXIN_CLASS_STATUS_DEPRECATED,
			FEATURE_MIXIN_CLASS_STATUS_DISCONTINUED,
			FEATURE_MIXIN_CLASS_AVAILABLE_SINCE_VERSION,
			FEATURE_MIXIN_CLASS_UNMODIFIED_SINCE_VERSION,
			FEATURE_MIXIN_CLASS_DEPRECATED,
			FEATURE_MIXIN_CLASS_DEPRECATED_SINCE_VERSION,
			FEATURE_MIXIN_CLASS_INHERITANCE,
			FEATURE_MIXIN_CLASS_INHERITANCE_MULTIPLE,
			FEATURE_MIXIN_CLASS_ENUMERATION_TYPE,
			FEATURE_MIXIN_CLASS_TYPEDEF,
			FEATURE_MIXIN_CLASS_ATTRIBUTE,
			FEATURE_MIXIN_CLASS_VALUE_GENERATOR,

			FEATURE_ROLE_CLASS,
			FEATURE_ROLE_CLASS_DOCUMENTATION,
			FEATURE_ROLE_CLASS_STATUS,
			FEATURE_ROLE_CLASS_STATUS_DESIGN,
			FEATURE_ROLE_CLASS_STATUS_TESTING,
			FEATURE_ROLE_CLASS_STATUS_PROTOTYPE,
			FEATURE_ROLE_CLASS_STATUS_PRODUCTION,
			FEATURE_ROLE_CLASS_STATUS_DEPRECATED,
			FEATURE_ROLE_CLASS_STATUS_DISCONTINUED,
			FEATURE_ROLE_CLASS_AVAILABLE_SINCE_VERSION,
			FEATURE_ROLE_CLASS_UNMODIFIED_SINCE_VERSION,
			FEATURE_ROLE_CLASS_DEPRECATED,
			FEATURE_ROLE_CLASS_DEPRECATED_SINCE_VERSION,
			FEATURE_ROLE_CLASS_INHERITANCE,
			FEATURE_ROLE_CLASS_INHERITANCE_MULTIPLE,
			FEATURE_ROLE_CLASS_ATTRIBUTE,
			FEATURE_ROLE_CLASS_VALUE_GENERATOR,

			FEATURE_LINK_CLASS,
			FEATURE_LINK_CLASS_DOCUMENTATION,
			FEATURE_LINK_CLASS_STATUS,
			FEATURE_LINK_CLASS_STATUS_DESIGN,
			FEATURE_LINK_CLASS_STATUS_TESTING,
			FEATURE_LINK_CLASS_STATUS_PROTOTYPE,
			FEATURE_LINK_CLASS_STATUS_PRODUCTION,
			FEATURE_LINK_CLASS_STATUS_DEPRECATED,
			FEATURE_LINK_CLASS_STATUS_DISCONTINUED,
			FEATURE_LINK_CLASS_AVAILABLE_SINCE_VERSION,
			FEATURE_LINK_CLASS_UNMODIFIED_SINCE_VERSION,
			FEATURE_LINK_CLASS_DEPRECATED,
			FEATURE_LINK_CLASS_DEPRECATED_SINCE_VERSION,
			FEATURE_LINK_CLASS_ABSTRACT,
			FEATURE_LINK_CLASS_INHERITANCE,
			FEATURE_LINK_CLASS_INHERITANCE_MULTIPLE,
			FEATURE_LINK_CLASS_ATTRIBUTE,
			FEATURE_LINK_CLASS_VALUE_GENERATOR,

			FEATURE_PART_CLASS,
			FEATURE_PART_CLASS_DOCUMENTATION,
			FEATURE_PART_CLASS_STATUS,
			FEATURE_PART_CLASS_STATUS_DESIGN,
			FEATURE_PART_CLASS_STATUS_TESTING,
			FEATURE_PART_CLASS_STATUS_PROTOTYPE,
			FEATURE_PART_CLASS_STATUS_PRODUCTION,
			FEATURE_PART_CLASS_STATUS_DEPRECATED,
			FEATURE_PART_CLASS_STATUS_DISCONTINUED,
			FEATURE_PART_CLASS_AVAILABLE_SINCE_VERSION,
			FEATURE_PART_CLASS_UNMODIFIED_SINCE_VERSION,
			FEATURE_PART_CLASS_DEPRECATED,
			FEATURE_PART_CLASS_DEPRECATED_SINCE_VERSION,
			FEATURE_PART_CLASS_NESTED,
			FEATURE_PART_CLASS_ABSTRACT,
			FEATURE_PART_CLASS_SINGLETON,
			FEATURE_PART_CLASS_INHERITANCE,
			FEATURE_PART_CLASS_INHERITANCE_MULTIPLE,
			FEATURE_PART_CLASS_ENUMERATION_TYPE,
			FEATURE_PART_CLASS_TYPEDEF,
			FEATURE_PART_CLASS_ATTRIBUTE,
			FEATURE_PART_CLASS_VALUE_GENERATOR,
			
			FEATURE_ATTRIBUTE,
			FEATURE_ATTRIBUTE_DOCUMENTATION,
			FEATURE_ATTRIBUTE_STATUS,
			FEATURE_ATTRIBUTE_STATUS_DESIGN,
			FEATURE_ATTRIBUTE_STATUS_TESTING,
			FEATURE_ATTRIBUTE_STATUS_PROTOTYPE,
			FEATURE_ATTRIBUTE_STATUS_PRODUCTION,
			FEATURE_ATTRIBUTE_STATUS_DEPRECATED,
			FEATURE_ATTRIBUTE_STATUS_DISCONTINUED,
			FEATURE_ATTRIBUTE_AVAILABLE_SINCE_VERSION,
			FEATURE_ATTRIBUTE_UNMODIFIED_SINCE_VERSION,
			FEATURE_ATTRIBUTE_DEPRECATED,
			FEATURE_ATTRIBUTE_DEPRECATED_SINCE_VERSION,
			FEATURE_ATTRIBUTE_READONLY,
			FEATURE_ATTRIBUTE_PERSISTENCE_MODE_PERSISTENT,
			FEATURE_ATTRIBUTE_PERSISTENCE_MODE_TRANSIENT,
			FEATURE_ATTRIBUTE_PERSISTENCE_MODE_SAVE_ONLY,
			FEATURE_ATTRIBUTE_PERSISTENCE_MODE_LOAD_ONLY,
			FEATURE_ATTRIBUTE_OF_NULLABLE_TYPE,
			FEATURE_ATTRIBUTE_OF_BOOLEAN_TYPE,
			FEATURE_ATTRIBUTE_OF_CHARACTER_TYPE,
			FEATURE_ATTRIBUTE_OF_FLOAT_TYPE,
			FEATURE_ATTRIBUTE_OF_INTEGER_TYPE,
			FEATURE_ATTRIBUTE_OF_STRING_TYPE,
			FEATURE_ATTRIBUTE_OF_STRING_SELECTION_TYPE,
			FEATURE_ATTRIBUTE_OF_ARRAY_TYPE,
			FEATURE_ATTRIBUTE_OF_LIST_TYPE,
			FEATURE_ATTRIBUTE_OF_MAP_TYPE,
			FEATURE_ATTRIBUTE_OF_SET_TYPE,

			FEATURE_BOOLEAN_TYPE,
			FEATURE_BOOLEAN_TYPE_NULLABLE,
			
			FEATURE_CHARACTER_TYPE,
			FEATURE_CHARACTER_TYPE_NULLABLE,
			FEATURE_CHARACTER_TYPE_CHARACTER_SET_BASE,
			FEATURE_CHARACTER_TYPE_RESTRICTED_CHARACTER_SET,
			
			FEATURE_FLOAT_TYPE,
			FEATURE_FLOAT_TYPE_NULLABLE,
			FEATURE_FLOAT_TYPE_DOUBLE_PRECISION,
			FEATURE_FLOAT_TYPE_MIN_VALUE,
			FEATURE_FLOAT_TYPE_MAX_VALUE,

			FEATURE_INTEGER_TYPE,
			FEATURE_INTEGER_TYPE_NULLABLE,
			FEATURE_INTEGER_TYPE_MIN_VALUE,
			FEATURE_INTEGER_TYPE_MAX_VALUE,
			FEATURE_INTEGER_TYPE_IMPLEMENTATION_TYPE,

			FEATURE_STRING_TYPE,
			FEATURE_STRING_TYPE_NULLABLE,
			FEATURE_STRING_TYPE_CHARACTER_SET_BASE,
			FEATURE_STRING_TYPE_RESTRICTED_CHARACTER_SET,
			FEATURE_STRING_TYPE_MIN_LENGTH,
			FEATURE_STRING_TYPE_MAX_LENGTH,
			FEATURE_STRING_TYPE_FORMAT,

			FEATURE_STRING_SELECTION_TYPE,
			FEATURE_STRING_SELECTION_TYPE_DOCUMENTATION,
			FEATURE_STRING_SELECTION_TYPE_AVAILABLE_SINCE_VERSION,
			FEATURE_STRING_SELECTION_TYPE_UNMODIFIED_SINCE_VERSION,
			FEATURE_STRING_SELECTION_TYPE_DEPRECATED,
			FEATURE_STRING_SELECTION_TYPE_DEPRECATED_SINCE_VERSION,
			FEATURE_STRING_SELECTION_TYPE_NULLABLE,
			FEATURE_STRING_SELECTION_TYPE_CHARACTER_SET_BASE,
			FEATURE_STRING_SELECTION_TYPE_RESTRICTED_CHARACTER_SET,
			FEATURE_STRING_SELECTION_TYPE_MIN_LENGTH,
			FEATURE_STRING_SELECTION_TYPE_MAX_LENGTH,
			FEATURE_STRING_SELECTION_TYPE_FORMAT,
			FEATURE_STRING_SELECTION_TYPE_ACCEPT_NEW_VALUE_WITHOUT_ASKING,
			FEATURE_STRING_SELECTION_TYPE_PREDEFINED_VALUES,

			FEATURE_ENUMERATION_TYPE,
			FEATURE_ENUMERATION_TYPE_ANONYMOUS,
			FEATURE_ENUMERATION_TYPE_ANONYMOUS_NULLABLE,
			FEATURE_ENUMERATION_TYPE_DOCUMENTATION,
			FEATURE_ENUMERATION_TYPE_STATUS,
			FEATURE_ENUMERATION_TYPE_STATUS_DESIGN,
			FEATURE_ENUMERATION_TYPE_STATUS_TESTING,
			FEATURE_ENUMERATION_TYPE_STATUS_PROTOTYPE,
			FEATURE_ENUMERATION_TYPE_STATUS_PRODUCTION,
			FEATURE_ENUMERATION_TYPE_STATUS_DEPRECATED,
			FEATURE_ENUMERATION_TYPE_STATUS_DISCONTINUED,
			FEATURE_ENUMERATION_TYPE_AVAILABLE_SINCE_VERSION,
			FEATURE_ENUMERATION_TYPE_UNMODIFIED_SINCE_VERSION,
			FEATURE_ENUMERATION_TYPE_DEPRECATED,
			FEATURE_ENUMERATION_TYPE_DEPRECATED_SINCE_VERSION,
			FEATURE_ENUMERATION_TYPE_NULLABLE,
			FEATURE_ENUMERATION_TYPE_CASE_SENSITIVE,

			FEATURE_TYPEDEF,
			FEATURE_TYPEDEF_DOCUMENTATION,
			FEATURE_TYPEDEF_STATUS,
			FEATURE_TYPEDEF_STATUS_DESIGN,
			FEATURE_TYPEDEF_STATUS_TESTING,
			FEATURE_TYPEDEF_STATUS_PROTOTYPE,
			FEATURE_TYPEDEF_STATUS_PRODUCTION,
			FEATURE_TYPEDEF_STATUS_DEPRECATED,
			FEATURE_TYPEDEF_STATUS_DISCONTINUED,
			FEATURE_TYPEDEF_AVAILABLE_SINCE_VERSION,
			FEATURE_TYPEDEF_UNMODIFIED_SINCE_VERSION,
			FEATURE_TYPEDEF_DEPRECATED,
			FEATURE_TYPEDEF_DEPRECATED_SINCE_VERSION,
			
			FEATURE_ARRAY_TYPE,
			FEATURE_ARRAY_TYPE_NULLABLE,
			FEATURE_ARRAY_TYPE_NESTED,
			FEATURE_ARRAY_TYPE_ONEDIMENSIONAL,
			FEATURE_ARRAY_TYPE_TWODIMENSIONAL,
			FEATURE_ARRAY_TYPE_MULTIDIMENSIONAL,
			FEATURE_ARRAY_TYPE_OF_NULLABLE_TYPE,
			FEATURE_ARRAY_TYPE_OF_BOOLEAN_TYPE,
			FEATURE_ARRAY_TYPE_OF_CHARACTER_TYPE,
			FEATURE_ARRAY_TYPE_OF_FLOAT_TYPE,
			FEATURE_ARRAY_TYPE_OF_INTEGER_TYPE,
			FEATURE_ARRAY_TYPE_OF_STRING_TYPE,
			FEATURE_ARRAY_TYPE_OF_STRING_SELECTION_TYPE,
			FEATURE_ARRAY_TYPE_OF_ARRAY_TYPE,
			FEATURE_ARRAY_TYPE_OF_LIST_TYPE,
			FEATURE_ARRAY_TYPE_OF_MAP_TYPE,
			FEATURE_ARRAY_TYPE_OF_SET_TYPE,
			
			FEATURE_LIST_TYPE,
			FEATURE_LIST_TYPE_NULLABLE,
			FEATURE_LIST_TYPE_UNIQUE,
			FEATURE_LIST_TYPE_MIN_SIZE,
			FEATURE_LIST_TYPE_MAX_SIZE,
			FEATURE_LIST_TYPE_NESTED,
			FEATURE_LIST_TYPE_OF_NULLABLE_TYPE,
			FEATURE_LIST_TYPE_OF_BOOLEAN_TYPE,
			FEATURE_LIST_TYPE_OF_CHARACTER_TYPE,
			FEATURE_LIST_TYPE_OF_FLOAT_TYPE,
			FEATURE_LIST_TYPE_OF_INTEGER_TYPE,
			FEATURE_LIST_TYPE_OF_STRING_TYPE,
			FEATURE_LIST_TYPE_OF_STRING_SELECTION_TYPE,
			FEATURE_LIST_TYPE_OF_ARRAY_TYPE,
			FEATURE_LIST_TYPE_OF_LIST_TYPE,
			FEATURE_LIST_TYPE_OF_MAP_TYPE,
			FEATURE_LIST_TYPE_OF_SET_TYPE,
			
			FEATURE_MAP_TYPE,
			FEATURE_MAP_TYPE_NULLABLE,
			FEATURE_MAP_TYPE_MIN_SIZE,
			FEATURE_MAP_TYPE_MAX_SIZE,
			FEATURE_MAP_TYPE_NESTED,
			FEATURE_MAP_TYPE_KEY_OF_NULLABLE_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_BOOLEAN_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_CHARACTER_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_FLOAT_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_INTEGER_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_STRING_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_STRING_SELECTION_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_ARRAY_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_LIST_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_MAP_TYPE,
			FEATURE_MAP_TYPE_KEY_OF_SET_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_NULLABLE_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_BOOLEAN_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_CHARACTER_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_FLOAT_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_INTEGER_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_STRING_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_STRING_SELECTION_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_ARRAY_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_LIST_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_MAP_TYPE,
			FEATURE_MAP_TYPE_VALUE_OF_SET_TYPE,
			
			FEATURE_SET_TYPE,
			FEATURE_SET_TYPE_NULLABLE,
			FEATURE_SET_TYPE_MIN_SIZE,
			FEATURE_SET_TYPE_MAX_SIZE,
			FEATURE_SET_TYPE_NESTED,
			FEATURE_SET_TYPE_OF_NULLABLE_TYPE,
			FEATURE_SET_TYPE_OF_BOOLEAN_TYPE,
			FEATURE_SET_TYPE_OF_CHARACTER_TYPE,
			FEATURE_SET_TYPE_OF_FLOAT_TYPE,
			FEATURE_SET_TYPE_OF_INTEGER_TYPE,
			FEATURE_SET_TYPE_OF_STRING_TYPE,
			FEATURE_SET_TYPE_OF_STRING_SELECTION_TYPE,
			FEATURE_SET_TYPE_OF_ARRAY_TYPE,
			FEATURE_SET_TYPE_OF_LIST_TYPE,
			FEATURE_SET_TYPE_OF_MAP_TYPE,
			FEATURE_SET_TYPE_OF_SET_TYPE,

			FEATURE_VALUE_GENERATOR,
			FEATURE_VALUE_GENERATOR_DOCUMENTATION,
			FEATURE_VALUE_GENERATOR_STATUS,
			FEATURE_VALUE_GENERATOR_STATUS_DESIGN,
			FEATURE_VALUE_GENERATOR_STATUS_TESTING,
			FEATURE_VALUE_GENERATOR_STATUS_PROTOTYPE,
			FEATURE_VALUE_GENERATOR_STATUS_PRODUCTION,
			FEATURE_VALUE_GENERATOR_STATUS_DEPRECATED,
			FEATURE_VALUE_GENERATOR_STATUS_DISCONTINUED,
			FEATURE_VALUE_GENERATOR_AVAILABLE_SINCE_VERSION,
			FEATURE_VALUE_GENERATOR_UNMODIFIED_SINCE_VERSION,
			FEATURE_VALUE_GENERATOR_DEPRECATED,
			FEATURE_VALUE_GENERATOR_DEPRECATED_SINCE_VERSION,

			FEATURE_DATE_STRING_VALUE_GENERATOR,
			FEATURE_DATE_STRING_VALUE_GENERATOR_FORMAT,

			FEATURE_INTEGER_VALUE_GENERATOR,
			FEATURE_INTEGER_VALUE_GENERATOR_INITIAL_VALUE,
			FEATURE_INTEGER_VALUE_GENERATOR_VALUE_INCREMENT,
			FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_NONE,
			FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_EXPLICIT,
			FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_IMPLICIT,
			FEATURE_INTEGER_VALUE_GENERATOR_PERSISTENCE_MODE_COMBINED,
	};

}
