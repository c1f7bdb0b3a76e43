package de.prineza.yas.db.im.persistency;

import de.prineza.yas.db.im.ArrayType;
import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.CharacterType;
import de.prineza.yas.db.im.DataType;
import de.prineza.yas.db.im.DateStringValueGenerator;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.FloatType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.InformationModelFeatureSet;
import de.prineza.yas.db.im.IntegerType;
import de.prineza.yas.db.im.IntegerValueGenerator;
import de.prineza.yas.db.im.ListType;
import de.prineza.yas.db.im.MapType;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.NamedTypeReference;
import de.prineza.yas.db.im.Namespace;
import de.prineza.yas.db.im.RelationType;
import de.prineza.yas.db.im.SetType;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.StringType;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.Representation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes information models as YAS text model files, in the format that YasTextModelReader reads.
  */
public class YasTextModelWriter extends AbstractModule implements ModelFormatWriter {
    private static final String MODULE_ID = "YAS model file writer";
    private static final String MODULE_NAME = "YAS_MODEL_FILE_WRITER";
    private static final String MODULE_PRODUCT_ID = "YAS model file writer";
    private static final String MODULE_PRODUCT_NAME = "YAS_MODEL_FILE_WRITER";
    private static final String BUILD_DATE = "2011-09-01";
    private static final String VERSION = "0.0.0.0";
    private static final String AUTHOR = "Erik Vogel";
    private static final String COMPANY = "";
    private static final String COPYRIGHT = "2011 Erik Vogel";

    /**
     * One INDENT is added per nesting level.
     */
    private static final String INDENT = "    ";
    /**
     * Looked up by generator persistence mode, so the position of each literal is its mode number.
     */
    private static final String[] s_generator_persistence_literals = { "none", "implicit", "explicit", "combined" };

    public YasTextModelWriter() {
        super(MODULE_ID,MODULE_NAME,MODULE_PRODUCT_ID,MODULE_PRODUCT_NAME,BUILD_DATE,VERSION,AUTHOR,COMPANY,COPYRIGHT);
    }

    @Override
    public YasTextModelFileType getFileType() {
        return YasTextModelFileType.getInstance();
    }

    @Override
    public InformationModelFeatureSet getSupportedFeatureSet() {
        return YasTextModelReader.getSupportedFeatureSet_static();
    }

    @Override
    public void write(Representation representation, String file_name) throws IOException, Exception {
        write((InformationModel) representation, new File(file_name));
    }

    @Override
    public void write(Representation representation, File file) throws IOException, Exception {
        write((InformationModel) representation, file);
    }

    @Override
    public void write(Representation representation, File nominal_file, File actual_file) throws IOException, Exception {
        write((InformationModel) representation, nominal_file, actual_file);
    }

    @Override
    public void write(InformationModel model, String file_name) throws IOException, Exception {
        write(model, new File(file_name));
    }

    @Override
    public void write(InformationModel model, File file) throws IOException, Exception {
        // With a single file, the nominal and actual file are the same.
        write(model, file, file);
    }

    /**
     * Writes to the actual file; the nominal file is where the model will be kept, e.g. after a
     * temporary file is renamed.
     */
    @Override
    public void write(InformationModel model, File nominal_file, File actual_file) throws IOException, Exception {
        // The whole text is built before the file is opened, so an exception while walking the
        // model leaves the actual file untouched.
        StringBuilder b = new StringBuilder();
        writeModel(model, b);
        // UTF-8 is named explicitly, so the file does not depend on the platform's default
        // charset.
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(actual_file), "UTF-8"));
        try {
            writer.write(b.toString());
        } finally {
            // Closing in finally flushes the buffer and releases the file, even when write throws.
            writer.close();
        }
    }

    /** Writes a type expression that YasTextModelReader.parseTypeExpression reads back; nothing for null.
      */
    public void writeTypeExpression(DataType type, Writer writer) {
        StringBuilder b = new StringBuilder();
        writeType(type, b, "");
        try {
            writer.write(b.toString());
        } catch (IOException ex) {
            // This method declares no checked exception, so a failing writer surfaces as an
            // unchecked RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Model items
    //-----------------------------------------------------------------------------------------------------

    private void writeModel(InformationModel model, StringBuilder b) {
        writeDocumentation(b, "", model.getDocumentation(), "author", model.getAuthor(),
                "copyright_notice", model.getCopyrightNotice(), "model_title", model.getModelTitle(),
                "version", model.getVersion());
        b.append("model ");
        // Without a model name the header is just "model {".
        if (model.getModelName() != null && !model.getModelName().isEmpty()) {
            b.append(name(model.getModelName())).append(' ');
        }
        b.append("{\n");
        writeItems(model.getOrderedOwnedModelItems(), b, INDENT);
        b.append("}\n");
    }

    private void writeItems(Iterable<ModelItem> items, StringBuilder b, String indent) {
        boolean first = true;
        for (ModelItem item : items) {
            if (item.getItemType() == ModelItem.ITEM_TYPE_RECORD) {
                // A skipped record leaves first unchanged, so no blank line is written for it.
                System.out.println("YasTextModelWriter: record types are not supported, skipped " + item.getFullItemID());
                continue;
            }
            // Items at one level are separated by one blank line, with none before the first.
            if (!first) b.append('\n');
            first = false;
            writeItem(item, b, indent);
        }
    }

    private void writeItem(ModelItem item, StringBuilder b, String indent) {
        switch (item.getItemType()) {
            case 3: {
                EnumerationType type = (EnumerationType) item;
                writeVersionedDocumentation(b, indent, type.getDocumentation(), type.getCMStatus(), type.getAvailableSinceVersion(), type.getDeprecatedSinceVersion());
                b.append(indent).append("enum ");
                writeEnumerationParameters(type, b);
                space(b).append(name(type.getLocalName())).append(' ');
                writeEnumerationBody(type, b, indent);
                b.append(";\n");
                break;
            }
            case 7: {
                StringSelectionType type = (StringSelectionType) item;
                writeVersionedDocumentation(b, indent, type.getDocumentation(), type.getCMStatus(), type.getAvailableSinceVersion(), type.getDeprecatedSinceVersion());
                b.append(indent).append("string_selection ");
                writeStringSelectionParameters(type, b);
                space(b).append(name(type.getLocalName())).append(' ');
                writeStringSelectionBody(type, b);
                b.append(";\n");
                break;
            }
            case 32: {
                TypeDef typedef = (TypeDef) item;
                writeVersionedDocumentation(b, indent, typedef.getDocumentation(), typedef.getCMStatus(), typedef.getAvailableSinceVersion(), typedef.getDeprecatedSinceVersion());
                b.append(indent).append("typedef ").append(name(typedef.getLocalName())).append(' ');
                writeTypeOrText(typedef.getReferredType(), typedef.getReferredTypeExpression(), b, indent);
                b.append(";\n");
                break;
            }
            case 46: {
                DateStringValueGenerator vgen = (DateStringValueGenerator) item;
                writeVersionedDocumentation(b, indent, vgen.getDocumentation(), vgen.getCMStatus(), vgen.getAvailableSinceVersion(), vgen.getDeprecatedSinceVersion());
                b.append(indent).append("date_string_generator");
                // The format parameter is left out when null or empty.
                if (vgen.getDateFormat() != null && !vgen.getDateFormat().isEmpty()) {
                    b.append(" [format=").append(literal(vgen.getDateFormat())).append(']');
                }
                b.append(' ').append(name(vgen.getLocalName())).append(";\n");
                break;
            }
            case 47: {
                IntegerValueGenerator vgen = (IntegerValueGenerator) item;
                writeVersionedDocumentation(b, indent, vgen.getDocumentation(), vgen.getCMStatus(), vgen.getAvailableSinceVersion(), vgen.getDeprecatedSinceVersion());
                b.append(indent).append("integer_generator [startval=").append(vgen.getInitialValue())
                        .append(", valincr=").append(vgen.getValueIncrement())
                        .append(", persistence=").append(s_generator_persistence_literals[vgen.getPersistenceMode()])
                        .append("] ").append(name(vgen.getLocalName())).append(";\n");
                break;
            }
            case 48:
            case 49:
            case 50:
                writeAttribute((Attribute) item, b, indent);
                break;
            case 65: {
                Namespace namespace = (Namespace) item;
                writeVersionedDocumentation(b, indent, namespace.getDocumentation(), namespace.getCMStatus(), namespace.getAvailableSinceVersion(), namespace.getDeprecatedSinceVersion());
                b.append(indent).append("namespace ").append(name(namespace.getLocalName())).append(" {\n");
                // Nested items go one INDENT deeper than their namespace.
                writeItems(namespace.getOrderedOwnedModelItems(), b, indent + INDENT);
                b.append(indent).append("}\n");
                break;
            }
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
                writeClass((de.prineza.yas.db.im.Class) item, b, indent);
                break;
            default:
                System.out.println("YasTextModelWriter: unsupported model item skipped: " + item.getFullItemID());
        }
    }

    private void writeClass(de.prineza.yas.db.im.Class cl, StringBuilder b, String indent) {
        int kind = cl.getItemType();
        writeDocumentation(b, indent, cl.getDocumentation(),
                "status", cmStatus(cl.getCMStatus()),
                "available_since_version", cl.getAvailableSinceVersion(),
                "deprecated_since_version", cl.getDeprecatedSinceVersion(),
                "displayed_name", cl.getDisplayedName(),
                "instance_name_scheme", cl.getInstanceNameScheme(),
                "instance_displayed_name_scheme", cl.getInstanceDisplayedNameScheme(),
                "instance_sort_key_scheme", cl.getInstanceSortKeyScheme(),
                "enable_relative_id", cl.isEnabledRelativeID() ? "true" : null);
        b.append(indent);
        // Interfaces, mixins and role classes (67, 68, 69) never get the abstract keyword, even
        // when isAbstract is true.
        if (cl.isAbstract() && kind != 67 && kind != 68 && kind != 69) b.append("abstract ");
        switch (kind) {
            case 66: b.append("class"); break;
            case 67: b.append(cl.isAttributePassing() ? "interface [not_pure]" : "interface"); break;
            case 68: b.append("mixin"); break;
            case 69: b.append("role_class"); break;
            case 70: b.append("link_class"); break;
            // writeItem passes only 66 to 71 here, so the default stands for 71.
            default: b.append("part_class");
        }
        b.append(' ').append(name(cl.getLocalName()));
        if (cl.getReferredSuperClassName() != null) {
            b.append(" extends ").append(qualifiedName(cl.getReferredSuperClassName()));
        }
        for (int i = 0; i < cl.getAdoptedClassCount(); i++) {
            b.append(i == 0 ? " adopts " : ", ").append(qualifiedName(cl.getReferredAdoptedClassName(i)));
        }
        b.append(" {\n");
        writeItems(cl.getOrderedOwnedModelItems(), b, indent + INDENT);
        b.append(indent).append("}\n");
    }

    private void writeAttribute(Attribute attr, StringBuilder b, String indent) {
        writeDocumentation(b, indent, attr.getDocumentation(),
                "status", cmStatus(attr.getCMStatus()),
                "available_since_version", attr.getAvailableSinceVersion(),
                "deprecated_since_version", attr.getDeprecatedSinceVersion(),
                "displayed_name", attr.getDisplayedName());
        b.append(indent);
        switch (attr.getItemType()) {
            case 48: b.append("constant"); break;
            case 50: b.append("derived"); break;
            default: {
                b.append("attribute ");
                StringBuilder params = new StringBuilder();
                if (attr.isReadonly()) addFlag(params, "readonly");
                // Modes 0 to 2 each get a flag; any other mode writes no flag.
                switch (attr.getPersistenceMode()) {
                    case 0: addFlag(params, "transient"); break;
                    case 1: addFlag(params, "load_only"); break;
                    case 2: addFlag(params, "save_only"); break;
                }
                String generator = attr.getReferredValueGeneratorName();
                if (generator != null && !generator.isEmpty()) addParameter(params, "generator", qualifiedName(generator));
                writeParameters(params, b);
            }
        }
        space(b).append(name(attr.getLocalName())).append(' ');
        writeTypeOrText(attr.getType(), attr.getTypeExpression(), b, indent);
        if (attr.getValue() != null) {
            // A set numeric value is written as its int value. The value expression is written,
            // quoted, only when there is no such value.
            b.append(" = ").append(attr.getValue().intValue());
        } else if (attr.getValueExpression() != null && !attr.getValueExpression().isEmpty()) {
            b.append(" = ").append(literal(attr.getValueExpression()));
        }
        b.append(";\n");
    }

    /**
     * A missing type is written as the text of its expression, which the reader keeps as it is.
     */
    private void writeTypeOrText(DataType type, String type_expression, StringBuilder b, String indent) {
        // With neither a type nor an expression, the empty literal "" is written so the statement
        // stays complete.
        if (type == null) b.append(literal(type_expression == null ? "" : type_expression));
        else writeType(type, b, indent);
    }

    //-----------------------------------------------------------------------------------------------------
    // Types
    //-----------------------------------------------------------------------------------------------------

    private void writeType(DataType type, StringBuilder b, String indent) {
        if (type == null) return;
        StringBuilder params = new StringBuilder();
        switch (type.getItemType()) {
            case 1:
                b.append("boolean");
                addNotNull(params, type);
                writeParameters(params, b);
                break;
            case 2: {
                CharacterType ct = (CharacterType) type;
                b.append("char");
                addNotNull(params, type);
                if (ct.getSpecifiedCharacterSetBase() != null) addParameter(params, "base", ct.getCharacterSetBaseIdentifier());
                writeParameters(params, b);
                break;
            }
            case 3: {
                EnumerationType et = (EnumerationType) type;
                b.append("enum");
                writeEnumerationParameters(et, b);
                b.append(' ');
                writeEnumerationBody(et, b, indent);
                break;
            }
            case 4: {
                FloatType ft = (FloatType) type;
                b.append(ft.isDoublePrecision() ? "double" : "float");
                addNotNull(params, type);
                addNumber(params, "minval", ft.getSpecifiedMinValueRepresentation(), true);
                addNumber(params, "maxval", ft.getSpecifiedMaxValueRepresentation(), true);
                writeParameters(params, b);
                break;
            }
            case 5: {
                IntegerType it = (IntegerType) type;
                b.append(it.getImplementationTypeName());
                addNotNull(params, type);
                addNumber(params, "minval", it.getSpecifiedMinValueRepresentation(), false);
                addNumber(params, "maxval", it.getSpecifiedMaxValueRepresentation(), false);
                writeParameters(params, b);
                break;
            }
            case 6: {
                StringType st = (StringType) type;
                b.append("string");
                addNotNull(params, type);
                if (st.isMultiline()) addFlag(params, "multiline");
                if (st.getSpecifiedCharacterSetBase() != null) addParameter(params, "base", st.getCharacterSetBaseIdentifier());
                addNumber(params, "minlen", st.getSpecifiedMinLengthRepresentation(), false);
                addNumber(params, "maxlen", st.getSpecifiedMaxLengthRepresentation(), false);
                // maxlines and maxcolumns are written only for multiline strings, and format only
                // for single-line ones.
                if (st.isMultiline()) {
                    addNumber(params, "maxlines", st.getSpecifiedMaxLinesRepresentation(), false);
                    addNumber(params, "maxcolumns", st.getSpecifiedMaxColumnsRepresentation(), false);
                } else if (st.getFormat() != null && !st.getFormat().isEmpty()) {
                    addParameter(params, "format", literal(st.getFormat()));
                }
                writeParameters(params, b);
                break;
            }
            case 7: {
                StringSelectionType sst = (StringSelectionType) type;
                b.append("string_selection");
                writeStringSelectionParameters(sst, b);
                b.append(' ');
                writeStringSelectionBody(sst, b);
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19: {
                RelationType rt = (RelationType) type;
                String[] keywords = { "reference", "association", "aggregation", "composition" };
                // Item types 16 to 19 map in order to the four keywords, so the index stays 0 to
                // 3.
                b.append(keywords[rt.getItemType() - 16]);
                addNotNull(params, type);
                writeParameters(params, b);
                b.append('<').append(rt.getNominalTargetTypeName());
                if (rt.getCorrespondingTargetClassAttributeName() != null) {
                    b.append('@').append(rt.getCorrespondingTargetClassAttributeName());
                }
                if (rt.getNominalLinkTypeName() != null) {
                    b.append(", ").append(rt.getNominalLinkTypeName());
                }
                b.append('>');
                break;
            }
            case 31:
                b.append(((NamedTypeReference) type).getName());
                break;
            case 33: {
                ArrayType at = (ArrayType) type;
                b.append("array<");
                writeType(at.getElementType(), b, indent);
                b.append('>');
                // Dimensions follow the closing bracket, one bracket pair each: dimensions 3 and 4
                // give "array<...>[3][4]".
                for (int i = 0; i < at.getDimensionCount(); i++) {
                    b.append('[').append(at.getDimension(i)).append(']');
                }
                break;
            }
            case 36: {
                ListType lt = (ListType) type;
                b.append("list");
                addNotNull(params, type);
                if (lt.isUnique()) addFlag(params, "unique");
                addNumber(params, "minsize", lt.getSpecifiedMinSizeRepresentation(), false);
                addNumber(params, "maxsize", lt.getSpecifiedMaxSizeRepresentation(), false);
                writeParameters(params, b);
                b.append('<');
                writeType(lt.getElementType(), b, indent);
                b.append('>');
                break;
            }
            case 37: {
                SetType st = (SetType) type;
                b.append("set");
                addNotNull(params, type);
                addNumber(params, "minsize", st.getSpecifiedMinSizeRepresentation(), false);
                addNumber(params, "maxsize", st.getSpecifiedMaxSizeRepresentation(), false);
                writeParameters(params, b);
                b.append('<');
                writeType(st.getElementType(), b, indent);
                b.append('>');
                break;
            }
            case 38: {
                MapType mt = (MapType) type;
                b.append("map");
                addNotNull(params, type);
                writeParameters(params, b);
                b.append('<');
                writeType(mt.getKeyType(), b, indent);
                b.append(", ");
                writeType(mt.getValueType(), b, indent);
                b.append('>');
                break;
            }
            default:
                System.out.println("YasTextModelWriter: unsupported data type skipped: " + type.getLocalItemID());
        }
    }

    private void writeEnumerationParameters(EnumerationType type, StringBuilder b) {
        StringBuilder params = new StringBuilder();
        addNotNull(params, type);
        if (!type.isCaseSensitive()) addFlag(params, "not_case_sensitive");
        writeParameters(params, b);
    }

    /**
     * A value's documentation is a line comment after its value, so the next value starts on a new
     * line with its comma.
     */
    private void writeEnumerationBody(EnumerationType type, StringBuilder b, String indent) {
        b.append('{');
        boolean line_open = true;
        for (int i = 0; i < type.getEnumerationValueCount(); i++) {
            // A documented value ends its line with a line comment, so the next comma starts a new
            // line two blanks deeper than the indent. With indent "    ", values A (documented
            // "first") and B give "{ A // first\n      , B }".
            if (i > 0) b.append(line_open ? ", " : indent + "  , ");
            else b.append(' ');
            b.append(name(type.getEnumerationLiteral(i)));
            String value = type.getSpecifiedEnumerationValueRepresentation(i);
            // A value isLong accepts is written bare and anything else as a quoted string: "42"
            // stays 42, "1.5" becomes "\"1.5\"".
            if (value != null) b.append(" = ").append(isLong(value) ? value : literal(value));
            String doc = type.getEnumerationLiteralDocumentation(i);
            // Null or empty documentation keeps the line open for the next comma.
            line_open = doc == null || doc.isEmpty();
            if (!line_open) b.append(" // ").append(singleLine(doc)).append('\n');
        }
        // If the last value had documentation, the brace goes on its own line, since " }" would
        // fall inside the comment.
        b.append(line_open ? " }" : indent + "}");
    }

    private void writeStringSelectionParameters(StringSelectionType type, StringBuilder b) {
        StringBuilder params = new StringBuilder();
        addNotNull(params, type);
        if (type.isNewValueAcceptedWithoutAsking()) addFlag(params, "accept_new_value_without_asking");
        if (type.getSpecifiedCharacterSetBase() != null) addParameter(params, "base", type.getCharacterSetBaseIdentifier());
        addNumber(params, "minlen", type.getSpecifiedMinLengthRepresentation(), false);
        addNumber(params, "maxlen", type.getSpecifiedMaxLengthRepresentation(), false);
        if (type.getFormat() != null && !type.getFormat().isEmpty()) addParameter(params, "format", literal(type.getFormat()));
        writeParameters(params, b);
    }

    private void writeStringSelectionBody(StringSelectionType type, StringBuilder b) {
        b.append('{');
        boolean first = true;
        for (String value : type.getPredefinedValues()) {
            b.append(first ? " " : ", ").append(literal(value));
            first = false;
        }
        b.append(" }");
    }

    //-----------------------------------------------------------------------------------------------------
    // Parameters, documentation, names and literals
    //-----------------------------------------------------------------------------------------------------

    private static void addFlag(StringBuilder params, String flag) {
        if (params.length() > 0) params.append(", ");
        params.append(flag);
    }

    private static void addParameter(StringBuilder params, String key, String value) {
        addFlag(params, key + "=" + value);
    }

    private static void addNotNull(StringBuilder params, DataType type) {
        if (!type.isNullable()) addFlag(params, "not_null");
    }

    /**
     * A number the reader cannot take as a literal, or malformed text, is written as a string,
     * which the type parses again or keeps as it is.
     */
    private static void addNumber(StringBuilder params, String key, String representation, boolean is_float) {
        if (representation == null) return;
        // A float needs digits, a point and optional digits, so "1.5" and "-2." go bare while "1",
        // ".5" and "1e3" are quoted. Integers go through isLong.
        boolean literal_ok = is_float ? representation.matches("-?[0-9]+\\.[0-9]*") : isLong(representation);
        addParameter(params, key, literal_ok ? representation : literal(representation));
    }

    /**
     * Appends a blank unless the text ends with one.
     */
    private static StringBuilder space(StringBuilder b) {
        // Parameters end without a blank, but a keyword without parameters ends with one. So "enum
        // [not_null]" gets a blank and "enum " stays as it is. b must not be empty; every caller
        // has already appended the indent and a keyword.
        return b.charAt(b.length() - 1) == ' ' ? b : b.append(' ');
    }

    private static void writeParameters(StringBuilder params, StringBuilder b) {
        if (params.length() > 0) b.append('[').append(params).append(']');
    }

    /**
     * True for a decimal integer that the reader reads as a long after an optional minus sign.
     */
    private static boolean isLong(String text) {
        if (!text.matches("-?[0-9]+")) return false;
        try {
            // The digits are parsed without the sign, so the magnitude must fit in a long.
            // "9223372036854775807" and "-9223372036854775807" pass, while "9223372036854775808"
            // and "-9223372036854775808" are quoted.
            Long.parseLong(text.startsWith("-") ? text.substring(1) : text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static void writeVersionedDocumentation(StringBuilder b, String indent, String documentation, byte cm_status, String available_since, String deprecated_since) {
        writeDocumentation(b, indent, documentation,
                "status", cmStatus(cm_status),
                "available_since_version", available_since,
                "deprecated_since_version", deprecated_since);
    }

    /**
     * The status literal, or null for no status (0), which is not written.
     */
    private static String cmStatus(byte cm_status) {
        // Status 0 gives null, which writeDocumentation skips.
        return cm_status == 0 ? null : UtilityFunctions.cmStatusToString(cm_status);
    }

    /**
     * Writes the documentation lines, then a "@key value" line for each key whose value is set.
     * A documentation line that starts with '@' gets one more blank, so it is not read as a key.
     */
    private static void writeDocumentation(StringBuilder b, String indent, String documentation, String... key_values) {
        if (documentation != null && !documentation.isEmpty()) {
            // Carriage returns are dropped and the limit -1 keeps trailing empty lines, so "a\n"
            // gives "// a" and a bare "//".
            for (String line : documentation.replace("\r", "").split("\n", -1)) {
                b.append(indent).append("//");
                // An empty line stays a bare "//" without a trailing blank.
                if (!line.isEmpty()) b.append(line.startsWith("@") ? "  " : " ").append(line);
                b.append('\n');
            }
        }
        // key_values holds key, value pairs; an odd count throws at i + 1.
        for (int i = 0; i < key_values.length; i += 2) {
            String value = key_values[i + 1];
            // Null or blank values write no line. A value is trimmed and flattened to one line,
            // since a key line cannot span lines.
            if (value != null && !value.trim().isEmpty()) {
                b.append(indent).append("// @").append(key_values[i]).append(' ').append(singleLine(value).trim()).append('\n');
            }
        }
    }

    private static String singleLine(String text) {
        return text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    }

    private static String name(String name) {
        // A name that is not a legal user-space name is written as a quoted literal instead.
        return UtilityFunctions.isLegalUserSpaceName(name) ? name : literal(name);
    }

    private static String qualifiedName(String name) {
        return UtilityFunctions.isLegalQualifiedUserSpaceName(name) ? name : literal(name);
    }

    private static String literal(String text) {
        StringBuilder b = new StringBuilder("\"");
        // Only these characters are escaped; all other characters, other control characters
        // included, are copied as they are.
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default: b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
