/*
 * Reads a model text file through a token stream, builds an InformationModel from it, and then
 * resolves the named type references left in it. parse() opens the file as UTF-8 and calls
 * parseOptionalLeadingDocumentation to collect the comment block and '@key value' lines in front
 * of each item into shared fields. It then descends through parseModel, parseClass and the member
 * parsers, each of which reads that documentation right after it creates its model item. Type
 * expressions are parsed recursively, and bracketed parameter lists are checked against
 * per-construct TypeParameterSpec maps that are reset and refilled on each use. All parse state,
 * including the tokenizer and the model under construction, lives in instance fields, so one
 * reader object serves one parse at a time.
 */
package de.prineza.yas.db.im.persistency;

import de.prineza.yas.db.im.ArrayType;
import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.AttributeOwner;
import de.prineza.yas.db.im.BooleanType;
import de.prineza.yas.db.im.CharacterType;
import de.prineza.yas.db.im.ClassOwner;
import de.prineza.yas.db.im.ConstantOwner;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.DateStringValueGenerator;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.EnumerationTypeOwner;
import de.prineza.yas.db.im.FloatType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelFeatureConstants;
import de.prineza.yas.db.im.InformationModelFeatureSet;
import de.prineza.yas.db.im.IntegerType;
import de.prineza.yas.db.im.IntegerValueGenerator;
import de.prineza.yas.db.im.ListType;
import de.prineza.yas.db.im.MapType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedTypeProvider;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.RelationType;
import de.prineza.yas.db.im.SetType;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.StringSelectionTypeOwner;
import de.prineza.yas.db.im.StringType;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.TypeDefOwner;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValueGeneratorOwner;
import de.prineza.yas.db.im.visitors.ReferenceResolver;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.DocumentDescriptor;
import de.prineza.yas.module.ReadException;
import de.prineza.yas.util.tokenizer.TokenSet;
import de.prineza.yas.util.tokenizer.Tokenizer;
import de.prineza.yas.util.tokenizer.TokenizerConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** Reads information models from YAS text model files.
  */
public class YasTextModelReader extends AbstractModule implements ModelFormatReader,InformationModelFeatureConstants,TokenizerConstants {
    /**
     * Identification strings handed to the AbstractModule constructor; only the constructor reads
     * them.
     */
    private static final String MODULE_ID = "YAS model file reader";
    private static final String MODULE_NAME = "YAS_MODEL_FILE_READER";
    private static final String MODULE_PRODUCT_ID = "YAS model file reader";
    private static final String MODULE_PRODUCT_NAME = "YAS_MODEL_FILE_READER";
    private static final String BUILD_DATE = "2011-09-01";
    private static final String VERSION = "0.0.0.0";
    private static final String AUTHOR = "Erik Vogel";
    private static final String COMPANY = "";
    private static final String COPYRIGHT = "2011 Erik Vogel";

    /**
     * Cached result of getSupportedFeatureSet_static, shared by all instances; it stays null until
     * the first call builds it.
     */
    private static InformationModelFeatureSet s_supported_feature_set = null;

    /**
     * Model under construction: parseModel creates it, and parse hands it back and sets the field
     * to null on a normal return.
     */
    private InformationModel m_model;
    private Reader m_reader;
    /**
     * The token source every parse method reads from. parse and both public parseTypeExpression
     * overloads replace it with a new Tokenizer and set it back to null when they finish.
     */
    private Tokenizer m_tokenizer = null;
    private TokenSet m_current_token_set = null;

    /**
     * One parameter specification map per construct that accepts a bracketed parameter list. The
     * TypeParameterSpec objects in a map hold the values of the list most recently parsed for that
     * construct, so a parser must copy them out before it recurses into a nested type that could
     * reset and refill the same map.
     */
    private HashMap<String,TypeParameterSpec> m_boolean_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_character_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_enumeration_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_float_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_integer_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_interface_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_list_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_map_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_set_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_string_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_string_selection_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_relation_type_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_date_string_value_generator_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_integer_value_generator_parameter_specs;
    private HashMap<String,TypeParameterSpec> m_attribute_parameter_specs;

    /**
     * Plain text lines of the current leading documentation block, joined by newlines. It stays
     * null when the block has no plain lines, and parsedDocumentation passes that null on.
     */
    private StringBuilder m_doc_buf;
    private Map<String,String> m_doc_attribute_map = new HashMap<String,String>();

    /**
     * Builds this instance's parameter spec maps and calls getSupportedFeatureSet so the shared
     * feature set is built during construction; the returned set is not kept here.
     */
    public YasTextModelReader() {
        super(MODULE_ID,MODULE_NAME,MODULE_PRODUCT_ID,MODULE_PRODUCT_NAME,BUILD_DATE,VERSION,AUTHOR,COMPANY,COPYRIGHT);
        buildTypeParameterSpecs();
        getSupportedFeatureSet();
    }

    /**
     * Every reader reports the same YasTextModelFileType instance.
     */
    @Override
    public YasTextModelFileType getFileType() {
        return YasTextModelFileType.getInstance();
    }

    // parameter value types: 1 flag, 4 double or string, 7 identifier, 9 integer,
    // 10 integer or string, 12 long or string, 14 qualified identifier or string, 15 string literal
    private void buildTypeParameterSpecs() {
        // Each spec is built from its parameter name, a value type code from the list above and a
        // third constructor argument, which is null for every flag (code 1).
        m_boolean_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_boolean_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));

        m_character_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_character_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        m_character_type_parameter_specs.put("base", new TypeParameterSpec("base", (byte) 7, null));

        m_interface_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_interface_parameter_specs.put("not_pure", new TypeParameterSpec("not_pure", (byte) 1, null));

        m_enumeration_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_enumeration_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        m_enumeration_type_parameter_specs.put("not_case_sensitive", new TypeParameterSpec("not_case_sensitive", (byte) 1, null));

        m_float_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_float_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        m_float_type_parameter_specs.put("minval", new TypeParameterSpec("minval", (byte) 4, null));
        m_float_type_parameter_specs.put("maxval", new TypeParameterSpec("maxval", (byte) 4, null));

        m_integer_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_integer_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        // Integer bounds use code 12, so minval and maxval accept either a long literal or a
        // string literal; parseIntegerType tells the two apart by the class of the stored object.
        m_integer_type_parameter_specs.put("minval", new TypeParameterSpec("minval", (byte) 12, new Long(Long.MIN_VALUE)));
        m_integer_type_parameter_specs.put("maxval", new TypeParameterSpec("maxval", (byte) 12, new Long(Long.MAX_VALUE)));

        m_list_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_list_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        // Size and length parameters use code 10: an integer literal is stored as an Integer and a
        // string literal as a String, and the type parsers branch on that.
        m_list_type_parameter_specs.put("minsize", new TypeParameterSpec("minsize", (byte) 10, new Integer(0)));
        m_list_type_parameter_specs.put("maxsize", new TypeParameterSpec("maxsize", (byte) 10, new Integer(-1)));
        m_list_type_parameter_specs.put("unique", new TypeParameterSpec("unique", (byte) 1, null));

        m_map_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_map_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));

        m_set_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_set_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        m_character_type_parameter_specs.put("base", new TypeParameterSpec("base", (byte) 7, null));
        m_set_type_parameter_specs.put("minsize", new TypeParameterSpec("minsize", (byte) 10, new Integer(0)));
        m_set_type_parameter_specs.put("maxsize", new TypeParameterSpec("maxsize", (byte) 10, new Integer(-1)));

        m_string_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_string_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        m_string_type_parameter_specs.put("multiline", new TypeParameterSpec("multiline", (byte) 1, null));
        m_string_type_parameter_specs.put("base", new TypeParameterSpec("base", (byte) 7, null));
        m_string_type_parameter_specs.put("minlen", new TypeParameterSpec("minlen", (byte) 10, new Integer(0)));
        m_string_type_parameter_specs.put("maxlen", new TypeParameterSpec("maxlen", (byte) 10, new Integer(-1)));
        // format uses code 15, so only a string literal is accepted after '='; an identifier or a
        // number is a syntax error.
        m_string_type_parameter_specs.put("format", new TypeParameterSpec("format", (byte) 15, ""));
        m_string_type_parameter_specs.put("maxlines", new TypeParameterSpec("maxlines", (byte) 10, new Integer(-1)));
        m_string_type_parameter_specs.put("maxcolumns", new TypeParameterSpec("maxcolumns", (byte) 10, new Integer(-1)));

        m_string_selection_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_string_selection_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));
        m_string_selection_type_parameter_specs.put("base", new TypeParameterSpec("base", (byte) 7, null));
        m_string_selection_type_parameter_specs.put("minlen", new TypeParameterSpec("minlen", (byte) 10, new Integer(0)));
        m_string_selection_type_parameter_specs.put("maxlen", new TypeParameterSpec("maxlen", (byte) 10, new Integer(-1)));
        m_string_selection_type_parameter_specs.put("format", new TypeParameterSpec("format", (byte) 15, ""));
        m_string_selection_type_parameter_specs.put("accept_new_value_without_asking", new TypeParameterSpec("accept_new_value_without_asking", (byte) 1, null));

        m_relation_type_parameter_specs = new HashMap<String, TypeParameterSpec>();
        m_relation_type_parameter_specs.put("not_null", new TypeParameterSpec("not_null", (byte) 1, null));

        m_date_string_value_generator_parameter_specs = new HashMap<String,TypeParameterSpec>();
        m_date_string_value_generator_parameter_specs.put("format", new TypeParameterSpec("format", (byte) 15, ""));

        m_integer_value_generator_parameter_specs = new HashMap<String,TypeParameterSpec>();
        // The integer generator's start value and increment use code 9 and take only integer
        // literals, while persistence uses code 7 and takes a bare identifier that
        // parseIntegerValueGenerator maps to a mode.
        m_integer_value_generator_parameter_specs.put("startval", new TypeParameterSpec("startval", (byte) 9, new Integer(1)));
        m_integer_value_generator_parameter_specs.put("valincr", new TypeParameterSpec("valincr", (byte) 9, new Integer(1)));
        m_integer_value_generator_parameter_specs.put("persistence", new TypeParameterSpec("persistence", (byte) 7, null));

        m_attribute_parameter_specs = new HashMap<String,TypeParameterSpec>();
        m_attribute_parameter_specs.put("transient", new TypeParameterSpec("transient", (byte) 1, null));
        m_attribute_parameter_specs.put("save_only", new TypeParameterSpec("save_only", (byte) 1, null));
        m_attribute_parameter_specs.put("load_only", new TypeParameterSpec("load_only", (byte) 1, null));
        m_attribute_parameter_specs.put("readonly", new TypeParameterSpec("readonly", (byte) 1, null));
        // generator uses code 14, so it takes a qualified name such as ns::gen or a string
        // literal, which is stored trimmed.
        m_attribute_parameter_specs.put("generator", new TypeParameterSpec("generator", (byte) 14, null));
    }

    @Override
    public InformationModelFeatureSet getSupportedFeatureSet() {
        return getSupportedFeatureSet_static();
    }

    public static InformationModelFeatureSet getSupportedFeatureSet_static() {
        // The set is built only on the first call, and later calls return the cached object. Keys
        // are grouped below by the model item they describe and are named as item, item.feature or
        // item.of.type, for example attribute.of.listType.
        if (s_supported_feature_set == null) {
            // supported features
            InformationModelFeatureSet set = new InformationModelFeatureSet("YasTextModelReader Supported Model Features (construction)");
            // MODEL
            set.add("model");
            set.add("model.documentation");
            set.add("model.status");
            set.add("model.status.design");
            set.add("model.status.testing");
            set.add("model.status.prototype");
            set.add("model.status.production");
            set.add("model.version");
            set.add("model.namespace");
            set.add("model.ordinaryClass");
            set.add("model.interfaceClass");
            set.add("model.mixinClass");
            set.add("model.roleClass");
            set.add("model.linkClass");
            set.add("model.partClass");
            set.add("model.enumerationType");
            set.add("model.typedef");
            set.add("model.valueGenerator");
            // NAMESPACE
            set.add("namespace");
            set.add("namespace.documentation");
            set.add("namespace.status");
            set.add("namespace.status.design");
            set.add("namespace.status.testing");
            set.add("namespace.status.prototype");
            set.add("namespace.status.production");
            set.add("namespace.status.deprecated");
            set.add("namespace.status.discontinued");
            set.add("namespace.availableSinceVersion");
            set.add("namespace.unmodifiedSinceVersion");
            set.add("namespace.deprecated");
            set.add("namespace.deprecated.sinceVersion");
            set.add("namespace.nested");
            set.add("namespace.ordinaryClass");
            set.add("namespace.interfaceClass");
            set.add("namespace.mixinClass");
            set.add("namespace.roleClass");
            set.add("namespace.linkClass");
            set.add("namespace.partClass");
            set.add("namespace.enumerationType");
            set.add("namespace.typedef");
            set.add("namespace.valueGenerator");
            // ORDINARY_CLASS
            set.add("ordinaryClass");
            set.add("ordinaryClass.documentation");
            set.add("ordinaryClass.status");
            set.add("ordinaryClass.status.design");
            set.add("ordinaryClass.status.testing");
            set.add("ordinaryClass.status.prototype");
            set.add("ordinaryClass.status.production");
            set.add("ordinaryClass.status.deprecated");
            set.add("ordinaryClass.status.discontinued");
            set.add("ordinaryClass.availableSinceVersion");
            set.add("ordinaryClass.unmodifiedSinceVersion");
            set.add("ordinaryClass.deprecated");
            set.add("ordinaryClass.deprecated.sinceVersion");
            set.add("ordinaryClass.nested");
            set.add("ordinaryClass.abstract");
            set.add("ordinaryClass.singleton");
            set.add("ordinaryClass.inheritance");
            set.add("ordinaryClass.inheritance.multiple");
            set.add("ordinaryClass.enumerationType");
            set.add("ordinaryClass.typedef");
            set.add("ordinaryClass.attribute");
            set.add("ordinaryClass.valueGenerator");
            // INTERFACE_CLASS
            set.add("interfaceClass");
            set.add("interfaceClass.documentation");
            set.add("interfaceClass.status");
            set.add("interfaceClass.status.design");
            set.add("interfaceClass.status.testing");
            set.add("interfaceClass.status.prototype");
            set.add("interfaceClass.status.production");
            set.add("interfaceClass.status.deprecated");
            set.add("interfaceClass.status.discontinued");
            set.add("interfaceClass.availableSinceVersion");
            set.add("interfaceClass.unmodifiedSinceVersion");
            set.add("interfaceClass.deprecated");
            set.add("interfaceClass.deprecated.sinceVersion");
            set.add("interfaceClass.inheritance");
            set.add("interfaceClass.inheritance.multiple");
            set.add("interfaceClass.enumerationType");
            set.add("interfaceClass.typedef");
            set.add("interfaceClass.attribute");
            set.add("interfaceClass.valueGenerator");
            // MIXIN_CLASS
            set.add("mixinClass");
            set.add("mixinClass.documentation");
            set.add("mixinClass.status");
            set.add("mixinClass.status.design");
            set.add("mixinClass.status.testing");
            set.add("mixinClass.status.prototype");
            set.add("mixinClass.status.production");
            set.add("mixinClass.status.deprecated");
            set.add("mixinClass.status.discontinued");
            set.add("mixinClass.availableSinceVersion");
            set.add("mixinClass.unmodifiedSinceVersion");
            set.add("mixinClass.deprecated");
            set.add("mixinClass.deprecated.sinceVersion");
            set.add("mixinClass.inheritance");
            set.add("mixinClass.inheritance.multiple");
            set.add("mixinClass.enumerationType");
            set.add("mixinClass.typedef");
            set.add("mixinClass.attribute");
            set.add("mixinClass.valueGenerator");
            // ROLE_CLASS
            set.add("roleClass");
            set.add("roleClass.documentation");
            set.add("roleClass.status");
            set.add("roleClass.status.design");
            set.add("roleClass.status.testing");
            set.add("roleClass.status.prototype");
            set.add("roleClass.status.production");
            set.add("roleClass.status.deprecated");
            set.add("roleClass.status.discontinued");
            set.add("roleClass.availableSinceVersion");
            set.add("roleClass.unmodifiedSinceVersion");
            set.add("roleClass.deprecated");
            set.add("roleClass.deprecated.sinceVersion");
            set.add("roleClass.inheritance");
            set.add("roleClass.inheritance.multiple");
            set.add("roleClass.attribute");
            set.add("roleClass.valueGenerator");
            // LINK_CLASS
            set.add("linkClass");
            set.add("linkClass.documentation");
            set.add("linkClass.status");
            set.add("linkClass.status.design");
            set.add("linkClass.status.testing");
            set.add("linkClass.status.prototype");
            set.add("linkClass.status.production");
            set.add("linkClass.status.deprecated");
            set.add("linkClass.status.discontinued");
            set.add("linkClass.availableSinceVersion");
            set.add("linkClass.unmodifiedSinceVersion");
            set.add("linkClass.deprecated");
            set.add("linkClass.deprecated.sinceVersion");
            set.add("linkClass.inheritance");
            set.add("linkClass.inheritance.multiple");
            set.add("linkClass.attribute");
            set.add("linkClass.valueGenerator");
            // PART_CLASS
            set.add("partClass");
            set.add("partClass.documentation");
            set.add("partClass.status");
            set.add("partClass.status.design");
            set.add("partClass.status.testing");
            set.add("partClass.status.prototype");
            set.add("partClass.status.production");
            set.add("partClass.status.deprecated");
            set.add("partClass.status.discontinued");
            set.add("partClass.availableSinceVersion");
            set.add("partClass.unmodifiedSinceVersion");
            set.add("partClass.deprecated");
            set.add("partClass.deprecated.sinceVersion");
            set.add("partClass.nested");
            set.add("partClass.inheritance");
            set.add("partClass.enumerationType");
            set.add("partClass.typedef");
            set.add("partClass.attribute");
            set.add("partClass.valueGenerator");
            // ATTRIBUTE
            set.add("attribute");
            set.add("attribute.documentation");
            set.add("attribute.status");
            set.add("attribute.status.design");
            set.add("attribute.status.testing");
            set.add("attribute.status.prototype");
            set.add("attribute.status.production");
            set.add("attribute.status.deprecated");
            set.add("attribute.status.discontinued");
            set.add("attribute.availableSinceVersion");
            set.add("attribute.unmodifiedSinceVersion");
            set.add("attribute.deprecated");
            set.add("attribute.deprecated.sinceVersion");
            set.add("attribute.readonly");
            set.add("attribute.persistent");
            set.add("attribute.transient");
            set.add("attribute.saveOnly");
            set.add("attribute.loadOnly");
            set.add("attribute.of.nullableType");
            set.add("attribute.of.booleanType");
            set.add("attribute.of.characterType");
            set.add("attribute.of.floatType");
            set.add("attribute.of.integerType");
            set.add("attribute.of.stringType");
            set.add("attribute.of.stringSelectionType");
            set.add("attribute.of.arrayType");
            set.add("attribute.of.listType");
            set.add("attribute.of.mapType");
            set.add("attribute.of.setType");
            // BOOLEAN_TYPE
            set.add("booleanType");
            set.add("booleanType.nullable");
            // CHARACTER_TYPE
            set.add("characterType");
            set.add("characterType.nullable");
            set.add("characterType.characterSetBase");
            set.add("characterType.restrictedCharacterSet");
            // FLOAT_TYPE
            set.add("floatType");
            set.add("floatType.nullable");
            set.add("floatType.doublePrecision");
            set.add("floatType.minValue");
            set.add("floatType.maxValue");
            // INTEGER_TYPE
            set.add("integerType");
            set.add("integerType.nullable");
            set.add("integerType.minValue");
            set.add("integerType.maxValue");
            set.add("integerType.implementationType");
            // STRING_TYPE
            set.add("stringType");
            set.add("stringType.nullable");
            set.add("stringType.characterSetBase");
            set.add("stringType.restrictedCharacterSet");
            set.add("stringType.minLength");
            set.add("stringType.maxLength");
            set.add("stringType.format");
            // STRING_SELECTION_TYPE
            set.add("stringSelectionType");
            set.add("stringSelectionType.documentation");
            set.add("stringSelectionType.availableSinceVersion");
            set.add("stringSelectionType.unmodifiedSinceVersion");
            set.add("stringSelectionType.deprecated");
            set.add("stringSelectionType.deprecated.sinceVersion");
            set.add("stringSelectionType.nullable");
            set.add("stringSelectionType.characterSetBase");
            set.add("stringSelectionType.restrictedCharacterSet");
            set.add("stringSelectionType.minLength");
            set.add("stringSelectionType.maxLength");
            set.add("stringSelectionType.format");
            set.add("stringSelectionType.acceptNewValueWithoutAsking");
            set.add("stringSelectionType.predefinedValues");
            // ENUMERATION_TYPE
            set.add("enumerationType");
            set.add("enumerationType.anonymous");
            set.add("enumerationType.anonymous.nullable");
            set.add("enumerationType.documentation");
            set.add("enumerationType.status");
            set.add("enumerationType.status.design");
            set.add("enumerationType.status.testing");
            set.add("enumerationType.status.prototype");
            set.add("enumerationType.status.production");
            set.add("enumerationType.status.deprecated");
            set.add("enumerationType.status.discontinued");
            set.add("enumerationType.availableSinceVersion");
            set.add("enumerationType.unmodifiedSinceVersion");
            set.add("enumerationType.deprecated");
            set.add("enumerationType.deprecated.sinceVersion");
            set.add("enumerationType.nullable");
            set.add("enumerationType.caseSensitive");
            // TYPEDEF
            set.add("typedef");
            set.add("typedef.documentation");
            set.add("typedef.status");
            set.add("typedef.status.design");
            set.add("typedef.status.testing");
            set.add("typedef.status.prototype");
            set.add("typedef.status.production");
            set.add("typedef.status.deprecated");
            set.add("typedef.status.discontinued");
            set.add("typedef.availableSinceVersion");
            set.add("typedef.unmodifiedSinceVersion");
            set.add("typedef.deprecated");
            set.add("typedef.deprecated.sinceVersion");
            // ARRAY_TYPE
            set.add("arrayType");
            set.add("arrayType.nested");
            set.add("arrayType.onedimensional");
            set.add("arrayType.twodimensional");
            set.add("arrayType.multidimensional");
            set.add("arrayType.of.nullableType");
            set.add("arrayType.of.booleanType");
            set.add("arrayType.of.characterType");
            set.add("arrayType.of.floatType");
            set.add("arrayType.of.integerType");
            set.add("arrayType.of.stringType");
            set.add("arrayType.of.stringSelectionType");
            set.add("arrayType.of.listType");
            set.add("arrayType.of.mapType");
            set.add("arrayType.of.setType");
            // LIST_TYPE
            set.add("listType");
            set.add("listType.nested");
            set.add("listType.of.booleanType");
            set.add("listType.of.characterType");
            set.add("listType.of.floatType");
            set.add("listType.of.integerType");
            set.add("listType.of.stringType");
            set.add("listType.of.stringSelectionType");
            set.add("listType.of.arrayType");
            set.add("listType.of.mapType");
            set.add("listType.of.setType");
            // MAP_TYPE
            set.add("mapType");
            set.add("mapType.nested");
            set.add("mapType.keyOf.booleanType");
            set.add("mapType.keyOf.characterType");
            set.add("mapType.keyOf.floatType");
            set.add("mapType.keyOf.integerType");
            set.add("mapType.keyOf.stringType");
            set.add("mapType.keyOf.stringSelectionType");
            set.add("mapType.keyOf.mapType");
            set.add("mapType.keyOf.listType");
            set.add("mapType.keyOf.setType");
            set.add("mapType.valueOf.nullableType");
            set.add("mapType.valueOf.booleanType");
            set.add("mapType.valueOf.characterType");
            set.add("mapType.valueOf.floatType");
            set.add("mapType.valueOf.integerType");
            set.add("mapType.valueOf.stringType");
            set.add("mapType.valueOf.stringSelectionType");
            set.add("mapType.valueOf.mapType");
            set.add("mapType.valueOf.listType");
            set.add("mapType.valueOf.setType");
            // SET_TYPE
            set.add("setType");
            set.add("setType.nested");
            set.add("setType.of.booleanType");
            set.add("setType.of.characterType");
            set.add("setType.of.floatType");
            set.add("setType.of.integerType");
            set.add("setType.of.stringType");
            set.add("setType.of.stringSelectionType");
            set.add("setType.of.arrayType");
            set.add("setType.of.listType");
            set.add("setType.of.mapType");
            // VALUE_GENERATOR
            set.add("valueGenerator");
            set.add("valueGenerator.documentation");
            set.add("valueGenerator.status");
            set.add("valueGenerator.status.design");
            set.add("valueGenerator.status.testing");
            set.add("valueGenerator.status.prototype");
            set.add("valueGenerator.status.production");
            set.add("valueGenerator.status.deprecated");
            set.add("valueGenerator.status.discontinued");
            set.add("valueGenerator.availableSinceVersion");
            set.add("valueGenerator.unmodifiedSinceVersion");
            set.add("valueGenerator.deprecated");
            set.add("valueGenerator.deprecated.sinceVersion");
            // DATE_STRING_VALUE_GENERATOR
            set.add("dateStringValueGenerator");
            set.add("dateStringValueGenerator.format");
            // INTEGER_VALUE_GENERATOR
            set.add("integerValueGenerator");
            set.add("integerValueGenerator.startValue");
            set.add("integerValueGenerator.valueIncrement");
            set.add("integerValueGenerator.none");
            set.add("integerValueGenerator.explicit");
            set.add("integerValueGenerator.implicit");
            set.add("integerValueGenerator.combined");

            // The collected keys are wrapped in a second InformationModelFeatureSet, which becomes
            // the cached result; the construction set is not kept after this.
            s_supported_feature_set = new InformationModelFeatureSet("UmbrelloXmiReader Supported Model Features",set,false);
        }
        return s_supported_feature_set;
    }

    /**
     * Prepares the tokenizer for a model file. End-of-line tokens are significant, which lets
     * parseOptionalLeadingDocumentation see line breaks between comment lines, and the token set
     * defines the two comment openers and the :: scope operator.
     */
    private void configureInformationModelTokenizer() {
        m_tokenizer.eolIsSignificant(true);
        TokenSet tset = m_tokenizer.createTokenSet("INFORMATION_MODEL");
        m_tokenizer.defineOperatorSymbol(tset,"//", (byte) 13, (byte) 1);
        m_tokenizer.defineOperatorSymbol(tset,"/*", (byte) 14, (byte) 2);
        m_tokenizer.defineOperatorSymbol(tset,"::", (byte) 7);
    }

    /**
     * Prepares the tokenizer for a standalone type expression. End-of-line and comment tokens are
     * skipped, so an expression may span several lines and contain comments, while :: still
     * arrives as an operator token.
     */
    private void configureTypeExpressionTokenizer() {
        m_tokenizer.eolIsSignificant(true);
        m_tokenizer.ignoreEol(true);
        m_tokenizer.ignoreComment(true);
        TokenSet tset = m_tokenizer.createTokenSet("TYPE_EXPRESSION");
        m_tokenizer.defineOperatorSymbol(tset,"//", (byte) 13, (byte) 1);
        m_tokenizer.defineOperatorSymbol(tset,"/*", (byte) 14, (byte) 2);
        m_tokenizer.defineOperatorSymbol(tset,"::", (byte) 7);
    }

    /** Parses a file and returns the contained Information Model.
      *
      * @param doc_info describes file to be read.
      * @throws ReadException in case of read error
      */
    @Override
    public InformationModel parse(DocumentDescriptor doc_info) {
        try {
            // The file is decoded as UTF-8; a failure to open it is reported as ReadException
            // before any tokenizer exists.
            m_reader = new InputStreamReader(new FileInputStream(doc_info.getFile()),"UTF-8");
        } catch (IOException ex) {
            throw new ReadException(ex);
        }
        // The token set must be created by configureInformationModelTokenizer before applyTokenSet
        // can select it, and both must happen before the first nextToken call.
        m_tokenizer = new Tokenizer(m_reader);
        this.configureInformationModelTokenizer();
        m_current_token_set =  m_tokenizer.applyTokenSet("INFORMATION_MODEL");

        Writer lexic_logger = null;
        if (lexic_logger != null) {
            m_tokenizer.enableDebugLogging(lexic_logger,false);
        }
        try {
            parseOptionalLeadingDocumentation();
            m_tokenizer.nextToken();
            // -5: identifier token
            if (m_tokenizer.ttype != -5 || !m_tokenizer.sval.equals("model")) {
                throwSyntaxError("Keyword 'model' expected");
            }
            // The file path is passed along and stored as the model's filename.
            parseModel(doc_info.getFile().getPath());

            // -1: end of file
            if (m_tokenizer.nextToken() != -1) {
                // Only one model per file is read: any token after the model's closing brace is
                // rejected.
                throwSyntaxError("Unexpected content");
            }

            // Named type references can only be resolved once the whole model exists, so
            // resolution runs after the end-of-file check.
            resolveNamedTypeReferences();
        } catch (ReadException ex) {
            // A ReadException passes through unchanged, which keeps the line and column that
            // throwSyntaxError attached.
            throw ex;
        } catch (Exception ex) {
            // Any other failure, including the RuntimeExceptions thrown for internal errors, is
            // wrapped so callers of parse see a single exception type.
            throw new ReadException(ex);
        } finally {
            if (lexic_logger != null) {
                try { lexic_logger.close(); } catch (IOException ex) {}
            }
            // The reader is closed on every path. An IOException from close is thrown as a
            // ReadException and, by Java's rules for finally blocks, replaces any exception
            // already propagating.
            try { m_reader.close(); } catch (IOException ex) { throw new ReadException(ex); }
        }
        // The fields are cleared only on a normal return, so the reader does not keep a reference
        // to the finished model or the closed stream.
        InformationModel the_model = m_model;
        m_model = null;
        m_tokenizer = null;
        m_reader = null;
        return the_model;
    }

    /**
     * Runs ReferenceResolver passes over the whole model, each with a fresh visitor. The status
     * byte decides whether another pass runs: status 3 (some references resolved, some still open)
     * repeats, while 2 (all resolved) or 1 (nothing resolved in this pass, some open) stops, and
     * logStatus reports each pass.
     */
    private void resolveNamedTypeReferences() {
        byte visitor_status;
        // repeat while a pass resolved some references and unresolved ones remain
        do {
            ReferenceResolver visitor = new ReferenceResolver();
            m_model.executeVisitor(visitor);
            visitor.logStatus();
            visitor_status = visitor.getStatus();
        } while((visitor_status & 2) != 0 && (visitor_status & 1) != 0);
    }

    /** Parses a type expression.
      *
      * @param expr the type expression
      */
    public DataType parseTypeExpression(NamedTypeProvider declaring_object,String expr) {
        // Blank input yields null rather than a type. Otherwise the expression gets its own
        // tokenizer, which replaces m_tokenizer, so this must not be called while parse() is
        // reading a file. The whole string must form one type expression, and trailing tokens
        // raise a syntax error. Internal RuntimeExceptions are not wrapped here, and named
        // references are returned unresolved.
        if (expr.trim().isEmpty()) return null;
        StringReader source = new StringReader(expr);
        m_tokenizer = new Tokenizer(source);
        configureTypeExpressionTokenizer();
        m_current_token_set =  m_tokenizer.applyTokenSet("TYPE_EXPRESSION");
        DataType dt = parseTypeExpression(declaring_object);
        if (m_tokenizer.nextToken() != -1) {
            throwSyntaxError("Unexpected content");
        }
        m_tokenizer = null;
        return dt;
    }

    public DataType parseTypeExpression(NamedTypeProvider declaring_object,Reader reader) {
        // Same as the string overload, but it reads from a caller-supplied Reader, does not close
        // it and does not check for trailing tokens. There is no blank check, so an empty reader
        // ends in the 'Type identifier or type constructor expected' syntax error.
        m_tokenizer = new Tokenizer(reader);
        configureTypeExpressionTokenizer();
        m_current_token_set =  m_tokenizer.applyTokenSet("TYPE_EXPRESSION");
        DataType dt = parseTypeExpression(declaring_object);
        m_tokenizer = null;
        return dt;
    }

    //-----------------------------------------------------------------------------------------------------
    // Documentation parsing methods
    //-----------------------------------------------------------------------------------------------------

    private void parseOptionalLeadingDocumentation() {
        // Collects the comment block in front of the next item. While it runs, comments arrive as
        // tokens; on return, comments and ends of line are ignored again, which the item parsers
        // rely on. It stops at the first token that belongs to the item and pushes that token
        // back, so the caller reads it next.
        m_doc_buf = null;
        m_doc_attribute_map.clear();
        int consecutive_eol_count = 0;
        m_doc_buf = null;
        m_tokenizer.ignoreComment(false);
        while(true) {
            // Each pass consumes one token: a documentation line, a line break, a token of type
            // -4, or the item's first token, which ends the loop.
            m_tokenizer.nextToken();
            // -3: documentation comment line
            if (m_tokenizer.ttype == -3) {
                // Counts documentation lines since the last break in the block. The first line of
                // a block discards any earlier block, so only the block closest to the item is
                // kept; two comment blocks separated by a blank line leave only the second.
                ++consecutive_eol_count;
                if (consecutive_eol_count == 1) {
                    m_doc_buf = null;
                    m_doc_attribute_map.clear();
                }
                // A line such as '@version 1.2' is split at its first space or tab after the '@'
                // into the key 'version' and the value '1.2', with both parts trimmed. A line with
                // no space or tab, or with whitespace right after the '@' (pos 1), is dropped. A
                // repeated key keeps its last value.
                if (m_tokenizer.sval.startsWith("@")) {
                    int space_pos = m_tokenizer.sval.indexOf(" ",1);
                    int tab_pos = m_tokenizer.sval.indexOf("\t",1);
                    int pos = -1;
                    if (space_pos >= 0) pos = space_pos;
                    if (tab_pos >= 0 && (pos < 0 || tab_pos < pos)) pos = tab_pos;
                    if (pos > 1) {
                        String key = m_tokenizer.sval.substring(1, pos).trim();
                        String value = m_tokenizer.sval.substring(pos).trim();
                        m_doc_attribute_map.put(key, value);
                    }
                } else {
                    // Plain lines are joined with newline separators, with no trailing newline.
                    if (m_doc_buf == null) m_doc_buf = new StringBuilder();
                    else m_doc_buf.append("\n");
                    m_doc_buf.append(m_tokenizer.sval);
                }
                // Line breaks are made visible just long enough to see whether this comment line
                // ends with one. If it does, the loop continues and the line count is kept, so the
                // next comment line joins the same block.
                m_tokenizer.ignoreEol(false);
                // -2: end of line
                if (m_tokenizer.nextToken() == -2) continue;
                // The token after the comment line is not a line break, so it is returned to the
                // stream, and the count resets below; the next comment line then starts a new
                // block.
                m_tokenizer.pushBack();
            }
            consecutive_eol_count = 0;
            // A bare line break, meaning a blank line, also resets the count, so a comment line
            // after it starts a new block. A block already collected stays in place if the item
            // follows directly.
            if (m_tokenizer.ttype == -2) continue;
            // A token of type -4 discards the documentation collected so far, and scanning
            // continues with the next token.
            if (m_tokenizer.ttype == -4) {
                m_doc_buf = null;
                m_doc_attribute_map.clear();
            } else {
                // Any other token belongs to the item and is pushed back for the caller to read.
                m_tokenizer.pushBack();
                break;
            }
        }
        // Restores the item-parsing state: later nextToken calls skip both line breaks and
        // comments until the next documentation scan.
        m_tokenizer.ignoreEol(true);
        m_tokenizer.ignoreComment(true);
    }

    private String parsedDocumentation() {
        // Returns null when the last block had no plain text lines, even if it had '@key' lines.
        if (m_doc_buf == null) return null;
        else return m_doc_buf.toString();
    }

    //-----------------------------------------------------------------------------------------------------
    // Information Model parsing methods
    //-----------------------------------------------------------------------------------------------------

    private void parseModel(String source_filename) {
        // Builds a fresh InformationModel and fills its header fields from the documentation
        // parsed before the model keyword; a key missing from the map passes null to its setter.
        m_model = new InformationModel();
        m_model.setFilename(source_filename);
        HashSet<String> modifiers;
        String id;
        m_model.setDocumentation(parsedDocumentation());
        m_model.setAuthor(m_doc_attribute_map.get("author"));
        m_model.setCopyrightNotice(m_doc_attribute_map.get("copyright_notice"));
        m_model.setModelTitle(m_doc_attribute_map.get("model_title"));
        m_model.setVersion(m_doc_attribute_map.get("version"));

        modifiers = null;
        // The model name is optional. A string literal or an identifier is pushed back and read by
        // parseUnqualifiedIdentifier(true), which accepts either form; any other token is pushed
        // back and left for requireLeftBrace.
        m_tokenizer.nextToken();
        // -7: string literal
        if (m_tokenizer.ttype == -7) {
            m_tokenizer.pushBack();
            id = parseUnqualifiedIdentifier(true);
            m_model.setModelName(id);
        } else if (m_tokenizer.ttype == -5) {
            m_tokenizer.pushBack();
            id = parseUnqualifiedIdentifier(true);
            m_model.setModelName(id);
        } else {
            m_tokenizer.pushBack();
        }
        requireLeftBrace();
        // Modifiers seen since the last item accumulate in this set until a class consumes them.
        modifiers = new HashSet<String>();

        // lead_doc_parsed is set after a modifier so that the next pass does not scan
        // documentation again, which would clear the block written in front of the modifier. For
        // example, a comment followed by 'abstract class C' keeps the comment for C.
        boolean lead_doc_parsed = false;
        while(true) {
            if (!lead_doc_parsed) parseOptionalLeadingDocumentation();
            lead_doc_parsed = false;
            if (m_tokenizer.nextToken() == '}') break;
            // End of file inside the braces gets its own message instead of the generic
            // unexpected-token error.
            if (m_tokenizer.ttype == -1) throwSyntaxError("End of file met before end of model definition");
            if (m_tokenizer.ttype == -5) {
                // A repeated modifier, as in 'abstract abstract class C', is rejected here before
                // the keyword checks.
                if (modifiers.contains(m_tokenizer.sval)) throwSyntaxError("Unexpected token");
                else if (m_tokenizer.sval.equals("abstract")) {
                    modifiers.add(m_tokenizer.sval);
                    lead_doc_parsed = true;
                } else if (m_tokenizer.sval.equals("class")) {
                    // parseClass receives the shared modifier set, and both parseClass and this
                    // loop clear it after the class, so modifiers do not carry over to the next
                    // item.
                    parseClass(m_model,m_tokenizer.sval,modifiers);
                    modifiers.clear();
                } else if (m_tokenizer.sval.equals("link_class")) {
                    parseClass(m_model,m_tokenizer.sval,modifiers);
                    modifiers.clear();
                } else if (m_tokenizer.sval.equals("part_class")) {
                    parseClass(m_model,m_tokenizer.sval,modifiers);
                    modifiers.clear();
                } else if (m_tokenizer.sval.equals("typedef")) {
                    // Only classes accept modifiers; a pending 'abstract' before a typedef or any
                    // other non-class item is a syntax error.
                    if (!modifiers.isEmpty()) throwSyntaxError("No modifiers allowed with type definition");
                    parseTypeDef(m_model);
                } else if (m_tokenizer.sval.equals("string_selection")) {
                    if (!modifiers.isEmpty()) throwSyntaxError("No modifiers allowed with string-selection definition");
                    // At model level, string selections and enums are parsed in their named form,
                    // which reads an identifier, takes the current documentation and requires a
                    // closing semicolon.
                    parseStringSelectionType(m_model,true);
                } else if (m_tokenizer.sval.equals("enum")) {
                    if (!modifiers.isEmpty()) throwSyntaxError("No modifiers allowed with enumeration definition");
                    parseEnumerationType(m_model,true);
                } else if (m_tokenizer.sval.equals("date_string_generator")) {
                    if (!modifiers.isEmpty()) throwSyntaxError("No modifiers allowed with date string value generator");
                    parseDateStringValueGenerator(m_model);
                } else if (m_tokenizer.sval.equals("integer_generator")) {
                    if (!modifiers.isEmpty()) throwSyntaxError("No modifiers allowed with integer value generator");
                    parseIntegerValueGenerator(m_model);
                } else throwSyntaxError("Unexpected token: " + m_tokenizer.sval);
            } else {
                throwSyntaxError("Unexpected token");
            }
        }
    }

    /**
     * Parses a class header and body after its keyword has been read; kind_str holds that keyword.
     * The header order is fixed: an optional interface parameter list, the name, then optional
     * extends, adopts and implements clauses, each detected with one token of lookahead that is
     * pushed back when the clause is absent.
     */
    private void parseClass(ClassOwner class_owner,String kind_str,Set<String> modifiers) {
        // Only 'abstract' passes this check, and only for kinds other than interface; any other
        // modifier raises an error that names the kind and the modifier.
        for(String mod : modifiers) {
            if (mod.equals("abstract") && !kind_str.equals("interface")) continue;
            throwSyntaxError("Illegal " + kind_str + " modifier: " + mod);
        }
        // class kind codes passed to createClass
        int kind_code = 0;
        if (kind_str.equals("class")) kind_code = 66;
        else if (kind_str.equals("interface")) {
            kind_code = 67;
            // An interface's bracketed parameters come before its name, so they are parsed here,
            // ahead of the identifier.
            parseTypeParameterList(m_interface_parameter_specs);
        } else if (kind_str.equals("link_class")) kind_code = 70;
        else if (kind_str.equals("part_class")) kind_code = 71;
        else {
            throwSyntaxError("Unexpected keyword for class definition (internal error)");
        }

        // The class name may be an identifier or a string literal; the owner creates the class
        // with the kind code chosen above.
        String id = parseUnqualifiedIdentifier(true);
        de.prineza.yas.db.im.Class cl = class_owner.createClass(id, kind_code);
        if (modifiers.contains("abstract")) cl.setAbstract(true);
        if (kind_code == 67) {
            // not_pure is a flag, so its value is Boolean.TRUE when given and attribute passing is
            // then switched on; without it the class keeps its default.
            Object o = m_interface_parameter_specs.get("not_pure").getValue();
            if (o != null) cl.setAttributePassing(((Boolean) o).booleanValue());
        }
        // Documentation has to be read now, because the body loop below calls
        // parseOptionalLeadingDocumentation for each member, which replaces these shared fields.
        cl.setDocumentation(parsedDocumentation());
        Iterator<String> ki = m_doc_attribute_map.keySet().iterator();
        cl.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        cl.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        cl.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        cl.setInstanceNameScheme(m_doc_attribute_map.get("instance_name_scheme"));
        // Relative IDs are enabled only for the exact value 'true'; any other value, or no value,
        // disables them.
        cl.enableRelativeID("true".equals(m_doc_attribute_map.get("enable_relative_id")));
        cl.setInstanceDisplayedNameScheme(m_doc_attribute_map.get("instance_displayed_name_scheme"));
        cl.setInstanceSortKeyScheme(m_doc_attribute_map.get("instance_sort_key_scheme"));
        cl.setDisplayedName(m_doc_attribute_map.get("displayed_name"));

        // extends specification
        if (m_tokenizer.nextToken() == -5 && m_tokenizer.sval.equals("extends")) {
            // Names may be qualified identifiers or string literals, and at least one must follow
            // the keyword.
            Vector<String> extended_id_v = parseListOfQualifiedIdentifiers(true, true);
            // A class has a single super class reference, so a second one would be lost.
            if (extended_id_v.size() > 1) throwSyntaxError("A class can extend only one class");
            for (String extended_id : extended_id_v) {
                cl.setSuperClassRef(extended_id);
            }
        } else {
            m_tokenizer.pushBack();
        }

        // adopts specification
        if (m_tokenizer.nextToken() == -5 && m_tokenizer.sval.equals("adopts")) {
            // Adopted names are added in the order written; the implements clause below feeds the
            // same adopted-class list.
            Vector<String> adopted_id_v = parseListOfQualifiedIdentifiers(true, true);
            for (String adopted_id : adopted_id_v) {
                cl.addAdoptedClassRef(adopted_id);
            }
        } else {
            m_tokenizer.pushBack();
        }

        // implements specification
        if (m_tokenizer.nextToken() == -5 && m_tokenizer.sval.equals("implements")) {
            Vector<String> adopted_id_v = parseListOfQualifiedIdentifiers(true, true);
            for (String adopted_id : adopted_id_v) {
                cl.addAdoptedClassRef(adopted_id);
            }
        } else {
            m_tokenizer.pushBack();
        }

        // Each member starts with its own documentation block, which is scanned before the member
        // keyword is read.
        requireLeftBrace();
        boolean lead_doc_parsed = false;
        while(true) {
            if (!lead_doc_parsed) parseOptionalLeadingDocumentation();
            lead_doc_parsed = false;
            if (m_tokenizer.nextToken() == '}') {
                // The modifier set belongs to the caller, so clearing it here also affects
                // parseModel's set.
                modifiers.clear();
                break;
            }
            // The message names the class by its full item ID, which helps locate an unclosed
            // class in a large file.
            if (m_tokenizer.ttype == -1) throwSyntaxError("End of file met before end of class definition " + cl.getFullItemID());
            if (m_tokenizer.ttype == -5) {
                if (m_tokenizer.sval.equals("attribute")) {
                    parseAttribute(cl);
                } else if (m_tokenizer.sval.equals("typedef")) {
                    parseTypeDef(cl);
                } else if (m_tokenizer.sval.equals("string_selection")) {
                    parseStringSelectionType(cl,true);
                } else if (m_tokenizer.sval.equals("enum")) {
                    parseEnumerationType(cl,true);
                } else if (m_tokenizer.sval.equals("date_string_generator")) {
                    parseDateStringValueGenerator(cl);
                } else if (m_tokenizer.sval.equals("integer_generator")) {
                    parseIntegerValueGenerator(cl);
                } else throwSyntaxError("Unexpected token");
            } else {
                throwSyntaxError("Unexpected token");
            }
        }
    }

    /**
     * Parses 'name type = value;'. A type written as a string literal is stored as an unparsed
     * type expression instead of a DataType. The assignment is mandatory, and the value must be a
     * string or integer literal.
     */
    private Attribute parseConstant(ConstantOwner attr_owner) {
        String id = parseUnqualifiedIdentifier(true);
        Attribute attr = attr_owner.createConstant(id);

        attr.setDocumentation(parsedDocumentation());
        attr.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        attr.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        attr.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));

        // lookAheadNextToken inspects the next token without consuming it, so parseStringLiteral
        // or parseTypeExpression still reads that token itself.
        if (m_tokenizer.lookAheadNextToken() == -7) {
            attr.setTypeExpression(parseStringLiteral());
        } else {
            attr.setType(parseTypeExpression(attr));
        }
        requireAssignment();
        String value = parseValueExpression(attr.getType());
        attr.setValueExpression(value);
        requireEndOfStatement();
        return attr;
    }

    /**
     * Parses 'attribute [params] name type [= value];' after the attribute keyword. The parameter
     * list comes before the name, and its values are copied onto the attribute before the type
     * expression is parsed, so nested type parsing cannot disturb them.
     */
    private Attribute parseAttribute(AttributeOwner attr_owner) {
        parseTypeParameterList(m_attribute_parameter_specs);
        String id = parseUnqualifiedIdentifier(true);
        Attribute attr = attr_owner.createAttribute(id);
        attr.setDocumentation(parsedDocumentation());
        attr.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        attr.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        attr.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        attr.setDisplayedName(m_doc_attribute_map.get("displayed_name"));

        // persistence modes: 0 transient, 1 load only, 2 save only
        Object o = m_attribute_parameter_specs.get("transient").getValue();
        // The three persistence flags are applied in a fixed order, so the last one in that order
        // wins: [transient, load_only] ends in mode 1, and [transient, save_only] ends in mode 2.
        if (o != null) attr.setPersistenceMode((byte) 0);
        o = m_attribute_parameter_specs.get("save_only").getValue();
        if (o != null) attr.setPersistenceMode((byte) 2);
        o = m_attribute_parameter_specs.get("load_only").getValue();
        if (o != null) attr.setPersistenceMode((byte) 1);
        o = m_attribute_parameter_specs.get("readonly").getValue();
        // readonly is a flag, so when it is present its value is Boolean.TRUE and the attribute
        // becomes read-only.
        if (o != null) attr.setReadonly(((Boolean) o).booleanValue());
        o = m_attribute_parameter_specs.get("generator").getValue();
        // Only the generator's name is stored; the generator it names is not looked up here.
        if (o != null) attr.setValueGeneratorRef(((String) o));

        if (m_tokenizer.lookAheadNextToken() == -7) {
            String value = parseStringLiteral();
            attr.setTypeExpression(value);
        } else {
            attr.setType(parseTypeExpression(attr));
        }

        // The initializer is optional. Without '=', the token is pushed back for
        // requireEndOfStatement.
        if (m_tokenizer.nextToken() == '=') {
            String value = parseValueExpression(attr.getType());
            attr.setValueExpression(value);
        } else {
            m_tokenizer.pushBack();
        }

        requireEndOfStatement();
        return attr;
    }

    /**
     * Parses 'name type;' for a derived attribute, with no parameter list and no initializer; a
     * type given as a string literal is kept as text.
     */
    private Attribute parseDerivedAttribute(AttributeOwner attr_owner) {
        String id = parseUnqualifiedIdentifier(true);
        Attribute attr = attr_owner.createDerivedAttribute(id);
        attr.setDocumentation(parsedDocumentation());
        attr.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        attr.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        attr.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        attr.setDisplayedName(m_doc_attribute_map.get("displayed_name"));
        if (m_tokenizer.lookAheadNextToken() == -7) {
            attr.setTypeExpression(parseStringLiteral());
        } else {
            attr.setType(parseTypeExpression(attr));
        }
        requireEndOfStatement();
        return attr;
    }

    /**
     * Parses '[format="..."] name;' after the keyword. The owner creates the generator for kind 1,
     * and the result is cast to DateStringValueGenerator.
     */
    private DateStringValueGenerator parseDateStringValueGenerator(ValueGeneratorOwner value_generator_owner) {
        parseTypeParameterList(m_date_string_value_generator_parameter_specs);
        String id = parseUnqualifiedIdentifier(true);
        DateStringValueGenerator vgen = (DateStringValueGenerator) value_generator_owner.createValueGenerator(id,(byte) 1);
        vgen.setDocumentation(parsedDocumentation());
        vgen.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        vgen.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        vgen.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        Object o = m_date_string_value_generator_parameter_specs.get("format").getValue();
        // Code 15 accepts only a string literal, so a non-null value here is always a String;
        // without the parameter the generator keeps its default format.
        if (o != null) vgen.setDateFormat((String) o);
        requireEndOfStatement();
        return vgen;
    }

    /**
     * Parses '[startval=n, valincr=n, persistence=mode] name;' after the keyword. The owner
     * creates the generator for kind 2, and each given parameter overrides the generator's
     * default.
     */
    private IntegerValueGenerator parseIntegerValueGenerator(ValueGeneratorOwner value_generator_owner) {
        parseTypeParameterList(m_integer_value_generator_parameter_specs);
        String id = parseUnqualifiedIdentifier(true);
        IntegerValueGenerator vgen = (IntegerValueGenerator) value_generator_owner.createValueGenerator(id,(byte) 2);
        vgen.setDocumentation(parsedDocumentation());
        vgen.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        vgen.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        vgen.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        Object o = m_integer_value_generator_parameter_specs.get("startval").getValue();
        if (o != null) vgen.setInitialValue(((Integer) o).intValue());
        o = m_integer_value_generator_parameter_specs.get("valincr").getValue();
        if (o != null) vgen.setValueIncrement(((Integer) o).intValue());
        o = m_integer_value_generator_parameter_specs.get("persistence").getValue();
        // For example, [persistence=combined] sets mode 3, and [persistence=fast] raises a syntax
        // error that quotes 'fast'; without the parameter the generator's mode is left as the
        // owner created it.
        if (o != null) {
            String persistence_str  = ((String) o);
            // persistence modes: 0 none, 1 implicit, 2 explicit, 3 combined
            int persistence_type = 2;
            if (persistence_str == null || persistence_str.equals("explicit")) persistence_type = 2;
            else if (persistence_str.equals("implicit")) persistence_type = 1;
            else if (persistence_str.equals("combined")) persistence_type = 3;
            else if (persistence_str.equals("none")) persistence_type = 0;
            else throwSyntaxError("Unexpected token '" + persistence_str + "' as identifier of persistence mode");
            vgen.setPersistenceMode((byte) persistence_type);
        }
        requireEndOfStatement();
        return vgen;
    }

    /**
     * Parses 'typedef name type;' after the keyword. The typedef itself is the declaring object of
     * the parsed type, and a type written as a string literal is kept as text.
     */
    private TypeDef parseTypeDef(TypeDefOwner typedef_owner) {
        String id = parseUnqualifiedIdentifier(true);
        TypeDef typedef = typedef_owner.createTypeDef(id);
        typedef.setDocumentation(parsedDocumentation());
        typedef.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
        typedef.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
        typedef.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        if (m_tokenizer.lookAheadNextToken() == -7) {
            String type_expr  = parseStringLiteral();
            typedef.setTypeExpression(type_expr);
        } else {
            typedef.setType(parseTypeExpression(typedef));
        }
        requireEndOfStatement();
        return typedef;
    }

    /**
     * Reads one type expression and returns a new DataType owned by declaring_object. A built-in
     * keyword selects a type constructor. Any other identifier, or a leading ::, is pushed back
     * and read as a qualified name into a NamedTypeReference, which a ReferenceResolver pass in
     * parse() resolves later; for example, '::ns::Point' becomes a reference named '::ns::Point'.
     */
    private DataType parseTypeExpression(NamedTypeProvider declaring_object) {
        DataType dt = null;
        m_tokenizer.nextToken();
        // -14: operator symbol
        if (m_tokenizer.ttype != -5 && (m_tokenizer.ttype != -14 || !m_tokenizer.sval.equals("::"))) {
            throwSyntaxError("Type identifier or type constructor expected");
        }
        // A :: token carries the sval '::', which matches no keyword, so it always reaches the
        // named-type branch.
        if (m_tokenizer.sval.equals("boolean")) dt = parseBooleanType(declaring_object);
        else if (m_tokenizer.sval.equals("double") || m_tokenizer.sval.equals("float")) dt = parseFloatType(declaring_object,m_tokenizer.sval);
        else if (m_tokenizer.sval.equals("int") || m_tokenizer.sval.equals("int8") || m_tokenizer.sval.equals("int16") || m_tokenizer.sval.equals("int32") || m_tokenizer.sval.equals("int64") || m_tokenizer.sval.equals("uint") || m_tokenizer.sval.equals("uint8") || m_tokenizer.sval.equals("uint16") || m_tokenizer.sval.equals("uint32") || m_tokenizer.sval.equals("uint64")) dt = parseIntegerType(declaring_object,m_tokenizer.sval);
        else if (m_tokenizer.sval.equals("string")) dt = parseStringType(declaring_object);
        else if (m_tokenizer.sval.equals("string_selection")) dt = parseStringSelectionType(declaring_object,false);
        else if (m_tokenizer.sval.equals("list")) dt = parseListType(declaring_object);
        else if (m_tokenizer.sval.equals("map")) dt = parseMapType(declaring_object);
        else if (m_tokenizer.sval.equals("set")) dt = parseSetType(declaring_object);
        else if (m_tokenizer.sval.equals("enum")) dt = parseEnumerationType(declaring_object,false);
        else if (m_tokenizer.sval.equals("reference")) dt = parseReferenceType(declaring_object);
        else if (m_tokenizer.sval.equals("composition")) dt = parseAggregationType(declaring_object,true);
        else {
            // use named type
            m_tokenizer.pushBack();
            // The pushed-back token becomes the first part of the qualified name, so a name like
            // ns::Point keeps its leading identifier.
            dt = new NamedTypeReference(declaring_object,parseQualifiedIdentifier());
        }
        return dt;
    }

    /**
     * Reads an optional [not_null] list. The flag stores Boolean.TRUE, so nullable becomes false;
     * without it the type keeps its default nullability.
     */
    private BooleanType parseBooleanType(ModelItem declaring_object) {
        parseTypeParameterList(m_boolean_type_parameter_specs);
        BooleanType type = new BooleanType(declaring_object);
        Object o = m_boolean_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        return type;
    }

    /**
     * base names a character set, looked up through CharacterType.getCharacterSetByIdentifier; an
     * unknown name is a syntax error that quotes it.
     */
    private CharacterType parseCharacterType(ModelItem declaring_object) {
        parseTypeParameterList(m_character_type_parameter_specs);
        CharacterType type = new CharacterType(declaring_object);
        Object o = m_character_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        o = m_character_type_parameter_specs.get("base").getValue();
        if (o != null) {
            String char_set_base_identifier = (String) o;
            Byte char_set_base = CharacterType.getCharacterSetByIdentifier(char_set_base_identifier);
            if (char_set_base == null) throwSyntaxError("Unexpected token '" + char_set_base_identifier + "' as identifier of character set base");
            type.setCharacterSetBase(char_set_base.byteValue());
        }
        return type;
    }

    /**
     * For example, 'double[minval=-1.5, maxval="LIMIT"]' gives double precision, a numeric minimum
     * of -1.5 and a maximum kept as the string LIMIT. A bare integer such as minval=2 is rejected,
     * because code 4 expects a floating point token.
     */
    private FloatType parseFloatType(ModelItem declaring_object,String type_name) {
        parseTypeParameterList(m_float_type_parameter_specs);
        FloatType type = new FloatType(declaring_object);
        Object o = m_float_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);

        // parseTypeExpression calls this only for the float and double keywords, so the exception
        // marks an internal error rather than a syntax error.
        if (type_name.equals("double")) type.setDoublePrecision(true);
        else if (type_name.equals("float")) { /* nothing to do */ }
        else { throw new RuntimeException("INTERNAL ERROR: float type '" + type_name + "' not supported"); }
        o = m_float_type_parameter_specs.get("minval").getValue();
        // A Double means a numeric bound was given; otherwise the value is a string or absent, and
        // either way it goes to the string setter.
        if (o instanceof Double) type.setSpecifiedMinValue(((Double) o).doubleValue());
        else type.setMinValue((String) o);
        o = m_float_type_parameter_specs.get("maxval").getValue();
        if (o instanceof Double) type.setSpecifiedMaxValue(((Double) o).doubleValue());
        else type.setMaxValue((String) o);
        return type;
    }

    /**
     * type_name is one of the int or uint keywords accepted by parseTypeExpression, and
     * IntegerType.getImplementationType maps it; -1 means the keyword has no mapping.
     */
    private IntegerType parseIntegerType(ModelItem declaring_object,String type_name) {
        parseTypeParameterList(m_integer_type_parameter_specs);
        IntegerType type = new IntegerType(declaring_object);
        Object o = m_integer_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);

        byte implementation_type = IntegerType.getImplementationType(type_name);
        if (implementation_type == -1) throw new RuntimeException("INTERNAL ERROR: integer type '" + type_name + "' not supported");
        type.setImplementationType(implementation_type);

        o = m_integer_type_parameter_specs.get("minval").getValue();
        // For example, 'int64[minval=-10]' stores -10 as a Long through setSpecifiedMinValue,
        // while an absent maxval is not a Long and so goes to setMaxValue.
        if (o instanceof Long) type.setSpecifiedMinValue(((Long) o).longValue());
        else type.setMinValue((String) o);
        o = m_integer_type_parameter_specs.get("maxval").getValue();
        if (o instanceof Long) type.setSpecifiedMaxValue(((Long) o).longValue());
        else type.setMaxValue((String) o);
        return type;
    }

    /**
     * multiline decides which further parameters count. With it, maxlines and maxcolumns are
     * applied and format is ignored; without it, format is applied and maxlines and maxcolumns are
     * ignored. For example, 'string[multiline, maxlines=5, format="x"]' sets five lines and drops
     * the format.
     */
    private StringType parseStringType(ModelItem declaring_object) {
        parseTypeParameterList(m_string_type_parameter_specs);
        StringType type = new StringType(declaring_object);
        Object o = m_string_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);

        boolean multiline = false;
        o = m_string_type_parameter_specs.get("multiline").getValue();
        if (o != null) {
            multiline = (Boolean) o;
            type.setMultiline(multiline);
        }

        o = m_string_type_parameter_specs.get("base").getValue();
        if (o != null) {
            String char_set_base_identifier = (String) o;
            // The character set lookup is the same one parseCharacterType uses, so strings and
            // characters accept the same base names.
            Byte char_set_base = CharacterType.getCharacterSetByIdentifier(char_set_base_identifier);
            if (char_set_base == null) throwSyntaxError("Unexpected token '" + char_set_base_identifier + "' as identifier of character set base");
            type.setCharacterSetBase(char_set_base.byteValue());
        }
        o = m_string_type_parameter_specs.get("minlen").getValue();
        // A number gives a fixed length; a string literal is kept as a length expression.
        if (o instanceof Integer) type.setSpecifiedMinLength(((Integer) o).intValue());
        else type.setMinLength((String) o);
        o = m_string_type_parameter_specs.get("maxlen").getValue();
        if (o instanceof Integer) type.setSpecifiedMaxLength(((Integer) o).intValue());
        else type.setMaxLength((String) o);
        if (multiline) {
            o = m_string_type_parameter_specs.get("maxlines").getValue();
            if (o instanceof Integer) type.setSpecifiedMaxLines(((Integer) o).intValue());
            else type.setMaxLines((String) o);
            o = m_string_type_parameter_specs.get("maxcolumns").getValue();
            if (o instanceof Integer) type.setSpecifiedMaxColumns(((Integer) o).intValue());
            else type.setMaxColumns((String) o);
        } else {
            o = m_string_type_parameter_specs.get("format").getValue();
            if (o != null) type.setFormat((String) o);
        }
        return type;
    }

    /**
     * Parses the parameter list, then an identifier in the named form, then a brace-enclosed,
     * comma-separated list of string literals that become the predefined values. The named form is
     * created through the declaring object, which must be a StringSelectionTypeOwner, takes the
     * current documentation and ends with a semicolon; the anonymous form used inside type
     * expressions does none of these.
     */
    private StringSelectionType parseStringSelectionType(ModelItem declaring_object,boolean is_named_type) {
        parseTypeParameterList(m_string_selection_type_parameter_specs);
        StringSelectionType type;
        if (is_named_type) {
            String id = parseUnqualifiedIdentifier(true);
            type = ((StringSelectionTypeOwner) declaring_object).createStringSelectionType(id);
            type.setDocumentation(parsedDocumentation());
            type.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
            type.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
            type.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        } else {
            type = new StringSelectionType(declaring_object);
        }
        Object o = m_string_selection_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);

        o = m_string_selection_type_parameter_specs.get("base").getValue();
        if (o != null) {
            String char_set_base_identifier = (String) o;
            Byte char_set_base = CharacterType.getCharacterSetByIdentifier(char_set_base_identifier);
            if (char_set_base == null) throwSyntaxError("Unexpected token '" + char_set_base_identifier + "' as identifier of character set base");
            type.setCharacterSetBase(char_set_base.byteValue());
        }
        o = m_string_selection_type_parameter_specs.get("minlen").getValue();
        if (o instanceof Integer) type.setSpecifiedMinLength(((Integer) o).intValue());
        else type.setMinLength((String) o);
        o = m_string_selection_type_parameter_specs.get("maxlen").getValue();
        if (o instanceof Integer) type.setSpecifiedMaxLength(((Integer) o).intValue());
        else type.setMaxLength((String) o);

        o = m_string_selection_type_parameter_specs.get("format").getValue();
        if (o != null) type.setFormat((String) o);

        // The accept-new-value setting is always set explicitly: false unless the flag is given.
        boolean accept_new_value_without_asking = false;
        o = m_string_selection_type_parameter_specs.get("accept_new_value_without_asking").getValue();
        if (o != null) accept_new_value_without_asking = ((Boolean) o).booleanValue();
        type.setAcceptNewValueWithoutAsking(accept_new_value_without_asking);

        // parse string literals
        requireLeftBrace();
        // Comments are skipped inside the braces, and the caller's setting is restored afterwards,
        // so the tokenizer state seen by the caller does not change.
        boolean old_comment_ignored = m_tokenizer.isCommentIgnored();
        m_tokenizer.ignoreComment(true);
        boolean comma_expected = false;
        // For example, {"a", "b"} adds a and then b. Empty braces give no predefined values. A
        // trailing comma is rejected, because after the comma the loop expects another string
        // literal and finds the closing brace.
        while(m_tokenizer.nextToken() != '}') {
            m_tokenizer.pushBack();
            if (comma_expected) requireComma();
            else comma_expected = true;
            String value_literal = parseStringLiteral();
            type.addPredefinedValue(value_literal);
        }
        m_tokenizer.ignoreComment(old_comment_ignored);
        if (is_named_type) requireEndOfStatement();
        return type;
    }

    /**
     * Parses '<element>' followed by optional dimensions such as '[3][4]', each added in order.
     * The element type may be left empty, as in '<>[2]', and dimension lengths are read as signed
     * integer literals.
     */
    private ArrayType parseArrayType(NamedTypeProvider declaring_object) {
        ArrayType type = new ArrayType(declaring_object);
        requireLeftAngleBracket();
        DataType element_type = null;
        if (m_tokenizer.lookAheadNextToken() != '>') {
            type.setElementType(parseTypeExpression(type));
        }
        requireRightAngleBracket();
        if (m_tokenizer.lookAheadNextToken() == '[') {
            int dimension_length;
            requireLeftSquareBracket();
            do {
                dimension_length = parseIntegerLiteral();
                type.addDimension(dimension_length);
                requireRightSquareBracket();
            } while(m_tokenizer.nextToken() == '[');
            // The loop reads one token past the last ']', and that token is returned to the stream
            // here.
            m_tokenizer.pushBack();
        }
        return type;
    }

    /**
     * Parameters are parsed and copied into the type before the element type, because a list
     * element type that is itself a list resets and refills the same spec map; the outer values
     * are already stored when that happens.
     */
    private ListType parseListType(NamedTypeProvider declaring_object) {
        ListType type = new ListType(declaring_object);
        parseTypeParameterList(m_list_type_parameter_specs);
        Object o = m_list_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        o = m_list_type_parameter_specs.get("minsize").getValue();
        if (o instanceof Integer) type.setSpecifiedMinSize(((Integer) o).intValue());
        else type.setMinSize((String) o);
        o = m_list_type_parameter_specs.get("maxsize").getValue();
        if (o instanceof Integer) type.setSpecifiedMaxSize(((Integer) o).intValue());
        else type.setMaxSize((String) o);
        o = m_list_type_parameter_specs.get("unique").getValue();
        // unique is a flag, so when given it is Boolean.TRUE and the list is marked unique.
        if (o != null) type.setUnique((Boolean) o);
        requireLeftAngleBracket();
        // An empty '<>' leaves the element type unset instead of failing.
        if (m_tokenizer.lookAheadNextToken() != '>') {
            type.setElementType(parseTypeExpression(type));
        }
        requireRightAngleBracket();
        return type;
    }

    /**
     * Both slots between the angle brackets are optional, but the comma is not: 'map<,int>' leaves
     * the key type unset, and 'map<string,>' leaves the value type unset.
     */
    private MapType parseMapType(NamedTypeProvider declaring_object) {
        MapType type = new MapType(declaring_object);
        parseTypeParameterList(m_map_type_parameter_specs);
        Object o = m_map_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        requireLeftAngleBracket();
        if (m_tokenizer.lookAheadNextToken() != ',') {
            type.setKeyType(parseTypeExpression(type));
        }
        requireComma();
        if (m_tokenizer.lookAheadNextToken() != '>') {
            type.setValueType(parseTypeExpression(type));
        }
        requireRightAngleBracket();
        return type;
    }

    /**
     * Parses the parameter list, an identifier in the named form, then a brace-enclosed list of
     * entries 'name [= value] [doc comment]' separated by commas. The named form is created
     * through an EnumerationTypeOwner, takes the current documentation and ends with a semicolon.
     */
    private EnumerationType parseEnumerationType(NamedTypeProvider declaring_object,boolean is_named_type) {
        parseTypeParameterList(m_enumeration_type_parameter_specs);
        EnumerationType type;
        if (is_named_type) {
            String id = parseUnqualifiedIdentifier(true);
            type = ((EnumerationTypeOwner) declaring_object).createEnumerationType(id);
            type.setDocumentation(parsedDocumentation());
            type.setCMStatus(UtilityFunctions.cmStatusFromString(m_doc_attribute_map.get("status")));
            type.setAvailableSinceVersion(m_doc_attribute_map.get("available_since_version"));
            type.setDeprecatedSinceVersion(m_doc_attribute_map.get("deprecated_since_version"));
        } else {
            type = new EnumerationType(declaring_object);
        }
        Object o = m_enumeration_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        o = m_enumeration_type_parameter_specs.get("not_case_sensitive").getValue();
        // not_case_sensitive is inverted into the case-sensitivity setting, so giving the flag
        // makes the type case-insensitive.
        if (o != null) type.setCaseSensitive(!(Boolean) o);

        requireLeftBrace();
        boolean old_comment_ignored = m_tokenizer.isCommentIgnored();
        // Unlike string selections, comments stay tokens inside the braces so that each entry can
        // carry its own documentation comment; the previous setting is restored after the closing
        // brace.
        m_tokenizer.ignoreComment(false);
        boolean comma_expected = false;
        while(m_tokenizer.nextToken() != '}') {
            m_tokenizer.pushBack();
            if (comma_expected) requireComma();
            // Entry names may be identifiers or string literals. The comma check runs before every
            // entry except the first, so a leading comma is a syntax error.
            String id = parseUnqualifiedIdentifier(true);
            comma_expected = true;
            String value_literal = null;
            String documentation = null;
            // A value is either a string literal, kept as it is, or a signed integer converted to
            // text; for example, 'LOW = -1' stores "-1". Without '=', the value literal stays
            // null.
            if (m_tokenizer.nextToken() == '=') {
                if (m_tokenizer.nextToken() == -7) {
                    m_tokenizer.pushBack();
                    value_literal = parseStringLiteral();
                } else {
                    m_tokenizer.pushBack();
                    value_literal = "" + parseIntegerLiteral();
                }
            } else {
                m_tokenizer.pushBack();
            }
            // A documentation comment is picked up only directly after the name or value, before
            // the following comma.
            if (m_tokenizer.nextToken() == -3) {
                documentation = m_tokenizer.sval;
            } else {
                m_tokenizer.pushBack();
            }
            type.createEnumerationValue(id,value_literal,documentation);
        }
        m_tokenizer.ignoreComment(old_comment_ignored);
        if (is_named_type) requireEndOfStatement();
        return type;
    }

    /**
     * Same layout as parseListType without the unique flag: parameters are copied into the type
     * before the element type is parsed, and an empty '<>' leaves it unset.
     */
    private SetType parseSetType(NamedTypeProvider declaring_object) {
        SetType type = new SetType(declaring_object);
        parseTypeParameterList(m_set_type_parameter_specs);
        Object o = m_set_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        o = m_set_type_parameter_specs.get("minsize").getValue();
        if (o instanceof Integer) type.setSpecifiedMinSize(((Integer) o).intValue());
        else type.setMinSize((String) o);
        o = m_set_type_parameter_specs.get("maxsize").getValue();
        if (o instanceof Integer) type.setSpecifiedMaxSize(((Integer) o).intValue());
        else type.setMaxSize((String) o);
        requireLeftAngleBracket();
        if (m_tokenizer.lookAheadNextToken() != '>') {
            type.setElementType(parseTypeExpression(type));
        }
        requireRightAngleBracket();
        return type;
    }

    /**
     * Parses '[not_null] <Target>' or '<Target, attribute>'; the second name selects the
     * attributed association. not_null is read only after the names, which is possible because no
     * nested type parsing runs in between to reset the spec map.
     */
    private RelationType parseReferenceType(NamedTypeProvider declaring_object) {
        parseTypeParameterList(m_relation_type_parameter_specs);
        requireLeftAngleBracket();
        String target_type_id = parseQualifiedIdentifier();
        String target_attribute_id = null;
        if (m_tokenizer.nextToken() == ',') {
            target_attribute_id = parseQualifiedIdentifier();
        } else m_tokenizer.pushBack();
        requireRightAngleBracket();
        RelationType type;
        if (target_attribute_id == null) type = RelationType.createUniDirectionalAssociation(declaring_object,target_type_id);
        else type = RelationType.createAttributedUniDirectionalAssociation(declaring_object,target_type_id,target_attribute_id);
        Object o = m_relation_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        return type;
    }

    private RelationType parseAssociationType(NamedTypeProvider declaring_object) {
        requireLeftAngleBracket();
        String target_type_id = parseQualifiedIdentifier();
        String reverse_attribute_id = null;
        if (m_tokenizer.nextToken() == '@') {
            reverse_attribute_id = parseUnqualifiedIdentifier();
        } else m_tokenizer.pushBack();
        String target_attribute_id = null;
        if (m_tokenizer.nextToken() == ',') {
            target_attribute_id = parseQualifiedIdentifier();
        } else m_tokenizer.pushBack();

        requireRightAngleBracket();
        RelationType type;
        if (target_attribute_id == null) type = RelationType.createBiDirectionalAssociation(declaring_object,target_type_id,reverse_attribute_id);
        else type = RelationType.createAttributedBiDirectionalAssociation(declaring_object,target_type_id,reverse_attribute_id,target_attribute_id);
        return type;
    }

    /**
     * Parses '[not_null] <Target>' and builds a composition or an aggregation depending on
     * is_composition; the composition keyword passes true.
     */
    private RelationType parseAggregationType(NamedTypeProvider declaring_object,boolean is_composition) {
        parseTypeParameterList(m_relation_type_parameter_specs);
        requireLeftAngleBracket();
        String target_type_id = parseQualifiedIdentifier();
        requireRightAngleBracket();
        RelationType type;
        if (is_composition) type = RelationType.createComposition(declaring_object,target_type_id);
        else type = RelationType.createAggregation(declaring_object,target_type_id);
        Object o = m_relation_type_parameter_specs.get("not_null").getValue();
        if (o != null) type.setNullable(!(Boolean) o);
        return type;
    }


    /**
     * Parses an optional '[...]' list against the given specs and stores each value in its spec.
     * Every spec is reset first, so values from the previous list for this construct do not leak
     * into this one. Empty brackets and a trailing comma are accepted, for example '[not_null,]'.
     */
    private void parseTypeParameterList(Map<String,TypeParameterSpec> parameter_specs) {
        resetTypeParameterSpecs(parameter_specs);
        if (m_tokenizer.nextToken() == '[') {
            while(m_tokenizer.nextToken() != ']') {
                m_tokenizer.pushBack();
                String id = parseUnqualifiedIdentifier();
                TypeParameterSpec param_spec = parameter_specs.get(id);
                // Unknown names are rejected; for example, 'minval' on a boolean type fails
                // because the boolean map holds only not_null.
                if (param_spec == null) throwSyntaxError("'" + id + "' is not a valid type parameter for the type literal at hand");
                // A value still set after the reset means the name already appeared in this list,
                // as in '[not_null, not_null]'.
                if (param_spec.getValue() != null) throwSyntaxError("Type parameter '" + id + "' specified more than once for the type literal at hand");
                // Flags take no value and are stored as Boolean.TRUE; every other code requires
                // '=' followed by a value of the kind the code names.
                if (param_spec.getType() == 1) {
                    if (m_tokenizer.nextToken() == '=') throwSyntaxError("Illegal value assignment for flag parameter '" + id + "'");
                    m_tokenizer.pushBack();
                    param_spec.setValue(Boolean.TRUE);
                } else {
                    if (m_tokenizer.nextToken() != '=') throwSyntaxError("Value assignment required for parameter '" + id + "'");
                    switch (param_spec.getType()) {
                        case 2: // boolean
                            Object value = parseBooleanLiteral();
                            param_spec.setValue(value);
                            break;
                        case 3: // double
                            double d = parseDoubleLiteral();
                            param_spec.setValue(new Double(d));
                            break;
                        case 4: // double or string
                            // Codes with a string alternative look at one token: a string literal
                            // is stored as a String, and anything else is parsed as a number. For
                            // example, minval="LOW" stores "LOW", and minval=-3.5 stores -3.5.
                            if (m_tokenizer.nextToken() == -7) {
                                m_tokenizer.pushBack();
                                value = parseStringLiteral();
                                param_spec.setValue(value);
                            } else {
                                m_tokenizer.pushBack();
                                d = parseDoubleLiteral();
                                param_spec.setValue(new Double(d));
                            }
                            break;
                        case 5: // float
                            float f = parseFloatLiteral();
                            param_spec.setValue(new Float(f));
                            break;
                        case 6: // float or string
                            if (m_tokenizer.nextToken() == -7) {
                                m_tokenizer.pushBack();
                                value = parseStringLiteral();
                                param_spec.setValue(value);
                            } else {
                                m_tokenizer.pushBack();
                                f = (float) parseFloatLiteral();
                                param_spec.setValue(new Float(f));
                            }
                            break;
                        case 7: // unqualified identifier
                            String ident_value = parseUnqualifiedIdentifier();
                            param_spec.setValue(ident_value);
                            break;
                        case 8: // unqualified identifier or string literal
                            String string_value = parseUnqualifiedIdentifier(true);
                            param_spec.setValue(string_value);
                            break;
                        case 9: // integer
                            int i = parseIntegerLiteral();
                            param_spec.setValue(new Integer(i));
                            break;
                        case 10: // integer or string
                            if (m_tokenizer.nextToken() == -7) {
                                m_tokenizer.pushBack();
                                value = parseStringLiteral();
                                param_spec.setValue(value);
                            } else {
                                m_tokenizer.pushBack();
                                i = (int) parseIntegerLiteral();
                                param_spec.setValue(new Integer(i));
                            }
                            break;
                        case 11: // long
                            long l = parseLongLiteral();
                            param_spec.setValue(new Long(l));
                            break;
                        case 12: // long or string
                            if (m_tokenizer.nextToken() == -7) {
                                m_tokenizer.pushBack();
                                value = parseStringLiteral();
                                param_spec.setValue(value);
                            } else {
                                m_tokenizer.pushBack();
                                l = parseLongLiteral();
                                param_spec.setValue(new Long(l));
                            }
                            break;
                        case 13: // qualified identifier
                            String qualified_ident_value = parseQualifiedIdentifier();
                            param_spec.setValue(qualified_ident_value);
                            break;
                        case 14: // qualified identifier or string literal
                            String qualified_string_value = parseQualifiedIdentifier(true);
                            param_spec.setValue(qualified_string_value);
                            break;
                        case 15: // string literal
                            String string_literal = parseStringLiteral();
                            param_spec.setValue(string_literal);
                            break;
                        default:
                            throw new RuntimeException("INTERNAL ERROR: unsupported type parameter type");
                    }
                }
                // After each entry the next token must be ']' or a comma; a ']' is pushed back so
                // the loop condition consumes it.
                if (m_tokenizer.nextToken() != ']') {
                    m_tokenizer.pushBack();
                    requireComma();
                } else {
                    m_tokenizer.pushBack();
                }
            }
        } else m_tokenizer.pushBack();
    }

    /**
     * Accepts the identifiers true and false, or the integer literals 0 and 1; anything else,
     * including 2, is a syntax error.
     */
    private boolean parseBooleanLiteral() {
        boolean value;
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype == -5) {
            if (m_tokenizer.sval.equals("true") || m_tokenizer.sval.equals("false")) value  = Boolean.valueOf(m_tokenizer.sval);
            else {
                throwSyntaxError("Boolean literal required");
                // throwSyntaxError always throws, so this return is never reached, but the
                // compiler cannot tell that and needs it.
                return false;
            }
        // -8: integer literal
        } else if (m_tokenizer.ttype == -8 && (m_tokenizer.nval == 0 || m_tokenizer.nval == 1)) value = (m_tokenizer.nval == 1);
        else {
            throwSyntaxError("Boolean literal required");
            return false;
        }
        return value;
    }

    /**
     * A leading '+' or '-' arrives as its own token and is applied to fval. The number must be a
     * floating point literal token (-9), so an integer token is rejected here.
     */
    private double parseDoubleLiteral() {
        boolean is_negative = false;
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype == '+') m_tokenizer.nextToken();
        else if (m_tokenizer.ttype == '-') {
            m_tokenizer.nextToken();
            is_negative = true;
        }
        // -9: floating point literal
        if (m_tokenizer.ttype != -9) throwSyntaxError("Double literal required");
        if (is_negative) return -m_tokenizer.fval;
        else return m_tokenizer.fval;
    }

    private float parseFloatLiteral() {
        boolean is_negative = false;
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype == '+') m_tokenizer.nextToken();
        else if (m_tokenizer.ttype == '-') {
            m_tokenizer.nextToken();
            is_negative = true;
        }
        // Same rules as parseDoubleLiteral; the result is narrowed to float after the sign is
        // applied.
        if (m_tokenizer.ttype != -9) throwSyntaxError("Float literal required");
        if (is_negative) return (float) -m_tokenizer.fval;
        else return (float) m_tokenizer.fval;
    }

    /**
     * No sign is consumed, so '-5' fails because its first token is '-'. When nval holds a value
     * larger than an int, the cast keeps only its low 32 bits.
     */
    private int parseUnsignedIntegerLiteral() {
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype != -8) {
            throwSyntaxError("Unsigned integer literal required");
        }
        return (int) m_tokenizer.nval;
    }

    /**
     * For example, the tokens '-' and 42 return -42. The sign is applied before the cast, so a
     * magnitude beyond the int range wraps: +4294967297 returns 1.
     */
    private int parseIntegerLiteral() {
        boolean is_negative = false;
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype == '+') m_tokenizer.nextToken();
        else if (m_tokenizer.ttype == '-') {
            m_tokenizer.nextToken();
            is_negative = true;
        }
        if (m_tokenizer.ttype != -8) {
            throwSyntaxError("Integer literal required");
        }
        if (is_negative) return (int) -m_tokenizer.nval;
        else return (int) m_tokenizer.nval;
    }

    private long parseUnsignedLongLiteral() {
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype != -8) {
            throwSyntaxError("Unsigned long integer literal required");
        }
        return m_tokenizer.nval;
    }

    /**
     * Same sign handling as parseIntegerLiteral, but the value is returned without narrowing.
     */
    private long parseLongLiteral() {
        boolean is_negative = false;
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype == '+') m_tokenizer.nextToken();
        else if (m_tokenizer.ttype == '-') {
            m_tokenizer.nextToken();
            is_negative = true;
        }
        if (m_tokenizer.ttype != -8) {
            throwSyntaxError("Long integer literal required");
        }
        if (is_negative) return -m_tokenizer.nval;
        else return m_tokenizer.nval;
    }

    /**
     * Returns the literal's text as the tokenizer delivers it in sval.
     */
    private String parseStringLiteral() {
        m_tokenizer.nextToken();
        if (m_tokenizer.ttype != -7) {
            throwSyntaxError("String literal required");
        }
        return m_tokenizer.sval;
    }

    /**
     * Resets every spec in the map so that parseTypeParameterList can tell given parameters from
     * absent ones and detect repeats.
     */
    private void resetTypeParameterSpecs(Map<String,TypeParameterSpec> parameter_specs) {
        Iterator<TypeParameterSpec> it = parameter_specs.values().iterator();
        while(it.hasNext()) {
            TypeParameterSpec param_spec = it.next();
            param_spec.resetValue();
        }
    }

    private String parseUnqualifiedIdentifier() {
        return parseUnqualifiedIdentifier(false);
    }

    /**
     * With string_literal_allowed, a string literal is accepted and trimmed, and it is not checked
     * by isLegalUserSpaceName. An identifier token must pass that check, or the same 'Unqualified
     * identifier expected' error is raised.
     */
    private String parseUnqualifiedIdentifier(boolean string_literal_allowed) {
        m_tokenizer.nextToken();
        if (string_literal_allowed && m_tokenizer.ttype == -7) {
            m_tokenizer.pushBack();
            String s = parseStringLiteral().trim();
            return s;
        }
        if (m_tokenizer.ttype != -5) {
            throwSyntaxError("Unqualified identifier expected");
        }
        if (!UtilityFunctions.isLegalUserSpaceName(m_tokenizer.sval)) {
            throwSyntaxError("Unqualified identifier expected");
        }
        return m_tokenizer.sval;
    }

    private String parseQualifiedIdentifier() {
        return parseQualifiedIdentifier(false);
    }

    /**
     * Builds the name from an optional leading '::' followed by identifiers joined by '::'. It
     * always reads one token past the name and pushes it back; for example, the tokens '::', 'a',
     * '::', 'b', '>' yield "::a::b" and leave '>' unread. The result must pass
     * checkQualifiedNameSyntax, while the string-literal alternative is only trimmed.
     */
    private String parseQualifiedIdentifier(boolean string_literal_allowed) {
        StringBuilder sb = new StringBuilder();
        m_tokenizer.nextToken();
        if (string_literal_allowed && m_tokenizer.ttype == -7) {
            m_tokenizer.pushBack();
            String s = parseStringLiteral().trim();
            return s;
        }
        if (m_tokenizer.ttype == -14 && m_tokenizer.sval.equals("::")) {
            sb.append(m_tokenizer.sval);
            m_tokenizer.nextToken();
        }
        if (m_tokenizer.ttype != -5) {
            throwSyntaxError("Identifier expected");
        }
        sb.append(m_tokenizer.sval);
        m_tokenizer.nextToken();
        while(m_tokenizer.ttype == -14 && m_tokenizer.sval.equals("::")) {
            sb.append(m_tokenizer.sval);
            m_tokenizer.nextToken();
            if (m_tokenizer.ttype != -5) {
                throwSyntaxError("Identifier expected");
            }
            sb.append(m_tokenizer.sval);
            m_tokenizer.nextToken();
        }
        m_tokenizer.pushBack();
        String qualified_identifier  = sb.toString();
        if (!UtilityFunctions.checkQualifiedNameSyntax(qualified_identifier)) {
            throwSyntaxError("Malformed qualified identifier");
        }
        return qualified_identifier;
    }

    private Vector<String> parseListOfQualifiedIdentifiers(boolean require_non_empty_list) {
        return parseListOfQualifiedIdentifiers(require_non_empty_list,false);
    }

    /**
     * Reads one or more comma-separated qualified names, stopping at the first token that is not a
     * comma and pushing that token back. Passing false for require_non_empty_list throws a
     * RuntimeException.
     */
    private Vector<String> parseListOfQualifiedIdentifiers(boolean require_non_empty_list,boolean string_literal_allowed) {
        Vector<String> v = new Vector<String>();
        if (require_non_empty_list) {
            v.add(parseQualifiedIdentifier(string_literal_allowed));
            while(m_tokenizer.nextToken() == ',') {
                v.add(parseQualifiedIdentifier(string_literal_allowed));
            }
            m_tokenizer.pushBack();
        } else {
            throw new RuntimeException("Method YasTextModelReader::parseListOfQualifiedIdentifier(require_non_empty_list=false) not implemented");
        }
        return v;
    }

    /**
     * Each require helper consumes exactly one token and throws on a mismatch, so none of them
     * pushes a token back.
     */
    private void requireLeftBrace() {
        if (m_tokenizer.nextToken() != '{') {
            throwSyntaxError("Left brace expected");
        }
    }

    private void requireRightBrace() {
        if (m_tokenizer.nextToken() != '}') {
            throwSyntaxError("Right brace expected");
        }
    }

    private void requireLeftAngleBracket() {
        if (m_tokenizer.nextToken() != '<') {
            throwSyntaxError("Left angle bracket expected");
        }
    }

    private void requireRightAngleBracket() {
        if (m_tokenizer.nextToken() != '>') {
            throwSyntaxError("Right angle bracket expected");
        }
    }

    private void requireLeftSquareBracket() {
        if (m_tokenizer.nextToken() != '[') {
            throwSyntaxError("Left square bracket expected");
        }
    }

    private void requireRightSquareBracket() {
        if (m_tokenizer.nextToken() != ']') {
            throwSyntaxError("Right square bracket expected");
        }
    }

    /**
     * Named items and members (attributes, typedefs, generators and named selections or enums) end
     * with this semicolon.
     */
    private void requireEndOfStatement() {
        if (m_tokenizer.nextToken() != ';') {
            throwSyntaxError("Semicolon expected at end of statement");
        }
    }

    private void requireComma() {
        if (m_tokenizer.nextToken() != ',') {
            throwSyntaxError("Comma expected");
        }
    }

    private void requireAssignment() {
        if (m_tokenizer.nextToken() != '=') {
            throwSyntaxError("Assignment expected");
        }
    }

    /**
     * Returns a string literal's text or a signed integer converted to text; for example, '= -7'
     * gives "-7". Other values, such as 1.5, fail with 'Integer literal required'.
     */
    private String parseValueExpression(DataType declaring_object) {
        int nextToken = m_tokenizer.nextToken();
        if (nextToken == -7) {
            m_tokenizer.pushBack();
            return parseStringLiteral();
        }
        m_tokenizer.pushBack();
        return "" + parseIntegerLiteral();
    }

    /**
     * Always throws. The message gets a 'Syntax error: ' prefix, and the exception carries the
     * start line and column of the current token, which parse passes through unchanged.
     */
    private void throwSyntaxError(String message) {
        String full_message = "Syntax error: " + message;
        ReadException ex = new ReadException(full_message);
        ex.setLineNumber(m_tokenizer.start_lineno);
        ex.setColumnNumber(m_tokenizer.start_columnno);
        throw ex;
    }

}
