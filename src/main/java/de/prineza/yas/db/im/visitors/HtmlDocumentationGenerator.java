/*
 * Builds HTML documentation of a model in two phases. First, execute is called for each visited
 * item and records the model and the documentable items in visit order. Then write turns that
 * shared state into one page. The contents list and the sections both follow the order of m_items.
 * write reads only what execute has collected, so the visit has to run first. A write with nothing
 * collected still gives a page titled "Model" with an empty contents list.
 */
package de.prineza.yas.db.im.visitors;

import de.prineza.yas.db.im.Attribute;
import de.prineza.yas.db.im.DateStringValueGenerator;
import de.prineza.yas.db.im.EnumerationType;
import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.IntegerValueGenerator;
import de.prineza.yas.db.im.ModelItem;
import de.prineza.yas.db.im.ModelItemVisitor;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.im.Namespace;
import de.prineza.yas.db.im.StringSelectionType;
import de.prineza.yas.db.im.TypeDef;
import de.prineza.yas.db.im.UtilityFunctions;
import de.prineza.yas.db.im.ValueGenerator;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Collects the documented items of a model while it visits them, then writes one HTML page that
 * documents the model: its own data and each class with its attributes, namespace, enumeration,
 * typedef, string selection and value generator. The page is plain ASCII; everything else is
 * written as character references.
 */
public class HtmlDocumentationGenerator implements ModelItemVisitor
{
    /**
     * Set when the item of type 64 is visited. If no such item is visited it stays null, and write
     * then leaves out the model table.
     */
    private InformationModel  m_model = null;
    /**
     * Items that get a section, in the order they were visited; every entry is cast to
     * NamedModelItem when written.
     */
    private Vector<ModelItem> m_items = new Vector<ModelItem>();

    @Override
    public byte execute(ModelItem model_item)
    {
        // Types 64 to 71 return VISITOR_CONTINUE, while the other kinds and all unknown types
        // return VISITOR_BREAK. Only types 3, 7, 32, 46, 47 and 65 to 71 are ever collected.
        switch (model_item.getItemType())
        {
            case 64:
                m_model = (InformationModel) model_item;
                return ModelItem.VISITOR_CONTINUE;
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
                m_items.add(model_item);
                return ModelItem.VISITOR_CONTINUE;
            case 3:
                // Anonymous enumerations are skipped, so they get neither a contents entry nor a
                // section; the same holds for anonymous string selections below.
                if (!((EnumerationType) model_item).isAnonymous()) m_items.add(model_item);
                return ModelItem.VISITOR_BREAK;
            case 7:
                if (!((StringSelectionType) model_item).isAnonymous()) m_items.add(model_item);
                return ModelItem.VISITOR_BREAK;
            case 32:
            case 46:
            case 47:
                m_items.add(model_item);
                return ModelItem.VISITOR_BREAK;
            default:
                return ModelItem.VISITOR_BREAK;
        }
    }

    /**
     * Writes the page of what was collected; the file name is shown in the page only.
     */
    public void write(Writer out, String filename) throws IOException
    {
        StringBuilder b = new StringBuilder();
        // Uses the first non-empty of title and name, with "Model" as the last fallback so the
        // title is never null. For example, an empty title and the name "Shop" give "Shop".
        String title = m_model == null ? "Model" : first(m_model.getModelTitle(), m_model.getModelName(), "Model");
        // The page declares US-ASCII, which holds because html writes every character above 127 as
        // a numeric reference.
        b.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"US-ASCII\">\n<title>").append(html(title))
         .append("</title>\n<style>table{border-collapse:collapse}td,th{border:1px solid #999;padding:2px 6px;text-align:left;vertical-align:top}</style>\n")
         .append("</head>\n<body>\n<h1>").append(html(title)).append("</h1>\n");
        if (m_model != null)
        {
            b.append("<table>\n");
            // row leaves out null or empty values, so a model without a version or author simply
            // has fewer rows.
            row(b, "Model name", m_model.getModelName());
            row(b, "Version", m_model.getVersion());
            row(b, "Author", m_model.getAuthor());
            row(b, "Copyright notice", m_model.getCopyrightNotice());
            row(b, "Source file", m_model.getFilename());
            row(b, "Documentation file", filename);
            b.append("</table>\n");
            documentation(b, m_model.getDocumentation());
        }

        b.append("<h2>Contents</h2>\n<ul>\n");
        for (ModelItem item : m_items)
        {
            // The href uses the same escaped full item ID as the id of the heading written by
            // section, so each entry jumps to its section.
            b.append("<li><a href=\"#").append(html(item.getFullItemID())).append("\">").append(html(kind(item)))
             .append(' ').append(html(((NamedModelItem) item).getFullName())).append("</a></li>\n");
        }
        b.append("</ul>\n");

        for (ModelItem item : m_items)
        {
            section(item, b);
        }
        b.append("</body>\n</html>\n");
        out.write(b.toString());
    }

    private void section(ModelItem item, StringBuilder b)
    {
        NamedModelItem named = (NamedModelItem) item;
        b.append("<h2 id=\"").append(html(item.getFullItemID())).append("\">").append(html(kind(item))).append(' ')
         .append(html(named.getFullName())).append("</h2>\n<table>\n");
        String documentation = null;
        int item_type = item.getItemType();
        // Of the collected types, only 66 to 71 reach this branch, and all are read as classes. 65
        // is the namespace, and the final else covers the value generator types 46 and 47.
        if (item_type >= 66)
        {
            de.prineza.yas.db.im.Class cl = (de.prineza.yas.db.im.Class) item;
            documentation = cl.getDocumentation();
            row(b, "Abstract", cl.isAbstract() ? "yes" : "no");
            row(b, "Super class", cl.getReferredSuperClassName());
            // Writes one row per adopted class, all with the same label, in index order.
            for (int i = 0; i < cl.getAdoptedClassCount(); i++)
            {
                row(b, "Adopted class", cl.getReferredAdoptedClassName(i));
            }
            row(b, "Displayed name", cl.getDisplayedName());
            row(b, "Instance name scheme", cl.getInstanceNameScheme());
            row(b, "Instance displayed name scheme", cl.getInstanceDisplayedNameScheme());
            row(b, "Instance sort key scheme", cl.getInstanceSortKeyScheme());
        }
        else if (item_type == 65)
        {
            documentation = ((Namespace) item).getDocumentation();
        }
        else if (item_type == 3)
        {
            EnumerationType et = (EnumerationType) item;
            documentation = et.getDocumentation();
            row(b, "Case sensitive", et.isCaseSensitive() ? "yes" : "no");
        }
        else if (item_type == 7)
        {
            StringSelectionType sst = (StringSelectionType) item;
            documentation = sst.getDocumentation();
            // The predefined values are joined with commas; an empty list gives an empty string,
            // so row writes no Values line.
            row(b, "Values", String.join(", ", sst.getPredefinedValues()));
            row(b, "Format", sst.getFormat());
        }
        else if (item_type == 32)
        {
            TypeDef typedef = (TypeDef) item;
            documentation = typedef.getDocumentation();
            row(b, "Type", typedef.getReferredTypeExpression());
        }
        else
        {
            documentation = ((ValueGenerator) item).getDocumentation();
            // Type 46 is the date string generator; any other type reaching here, which among
            // collected items is only 47, is cast to IntegerValueGenerator.
            if (item_type == 46)
            {
                row(b, "Date format", ((DateStringValueGenerator) item).getDateFormat());
            }
            else
            {
                IntegerValueGenerator vgen = (IntegerValueGenerator) item;
                // The numbers are turned into text so row can write them; a start value of 0 still
                // shows as "0" because only empty text is left out.
                row(b, "Start value", "" + vgen.getInitialValue());
                row(b, "Value increment", "" + vgen.getValueIncrement());
                row(b, "State persistence", UtilityFunctions.valueGeneratorStatePersistenceModeToString(vgen.getPersistenceMode()));
            }
        }
        // Status and version rows come after the kind-specific rows for every item.
        row(b, "Status", UtilityFunctions.cmStatusToString(named.getCMStatus()));
        row(b, "Available since version", named.getAvailableSinceVersion());
        row(b, "Deprecated since version", named.getDeprecatedSinceVersion());
        b.append("</table>\n");
        // The documentation paragraph follows the property table and comes before the literal or
        // attribute table.
        documentation(b, documentation);

        if (item_type == 3)
        {
            EnumerationType et = (EnumerationType) item;
            b.append("<table>\n<tr><th>Literal</th><th>Value</th><th>Documentation</th></tr>\n");
            for (int i = 0; i < et.getEnumerationValueCount(); i++)
            {
                // A literal without an effective value gives an empty cell instead of a text.
                Integer value = et.getEffectiveEnumerationValue(i);
                cells(b, et.getEnumerationLiteral(i), value == null ? null : value.toString(), et.getEnumerationLiteralDocumentation(i));
            }
            b.append("</table>\n");
        }
        else if (item_type >= 66)
        {
            b.append("<h3>Attributes</h3>\n<table>\n<tr><th>Name</th><th>Type</th><th>Initial value</th><th>Read-only</th>"
                     + "<th>Persistence</th><th>Generator</th><th>Documentation</th></tr>\n");
            for (ModelItem member : ((de.prineza.yas.db.im.Class) item).getOrderedOwnedModelItems())
            {
                // Only owned items of types 48 to 50 are cast to Attribute and listed, in the
                // order getOrderedOwnedModelItems gives. Other owned items get no row, and a class
                // without attributes gets a table with only the header.
                if (member.getItemType() >= 48 && member.getItemType() <= 50)
                {
                    Attribute attr = (Attribute) member;
                    cells(b, attr.getLocalName(), attr.getTypeExpression(), attr.getValueExpression(),
                          attr.isReadonly() ? "yes" : "no", UtilityFunctions.persistenceModeToString(attr.getPersistenceMode()),
                          attr.getReferredValueGeneratorName(), attr.getDocumentation());
                }
            }
            b.append("</table>\n");
        }
    }

    /**
     * Gives the labels used in both the contents list and the headings; type 66 and any type not
     * listed fall to "Class".
     */
    private static String kind(ModelItem item)
    {
        switch (item.getItemType())
        {
            case 3:  return "Enumeration";
            case 7:  return "String selection";
            case 32: return "Typedef";
            case 46: return "Date string value generator";
            case 47: return "Integer value generator";
            case 65: return "Namespace";
            case 67: return "Interface";
            case 68: return "Mix-in class";
            case 69: return "Role class";
            case 70: return "Link class";
            case 71: return "Part class";
            default: return "Class";
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, or null if there is none.
     */
    private static String first(String... texts)
    {
        for (String text : texts)
        {
            if (text != null && !text.isEmpty()) return text;
        }
        return null;
    }

    /**
     * Null and empty values write nothing, so optional properties vanish from the table instead of
     * giving blank rows.
     */
    private static void row(StringBuilder b, String label, String value)
    {
        if (value != null && !value.isEmpty())
        {
            b.append("<tr><th>").append(html(label)).append("</th><td>").append(html(value)).append("</td></tr>\n");
        }
    }

    /**
     * Unlike row, always writes a cell for each value, leaving it empty for null, so the columns
     * stay aligned with the header. Line breaks in a value become <br>.
     */
    private static void cells(StringBuilder b, String... values)
    {
        b.append("<tr>");
        for (String value : values)
        {
            b.append("<td>").append(value == null ? "" : html(value).replace("\n", "<br>")).append("</td>");
        }
        b.append("</tr>\n");
    }

    /**
     * Writes nothing for null or empty text. Each line break becomes <br> plus a newline, so
     * source lines stay separate both on the page and in the HTML text.
     */
    private static void documentation(StringBuilder b, String documentation)
    {
        if (documentation != null && !documentation.isEmpty())
        {
            b.append("<p>").append(html(documentation).replace("\n", "<br>\n")).append("</p>\n");
        }
    }

    /**
     * Escapes the four characters that are special in element text and double-quoted attributes,
     * and writes any other character above 127 as a decimal reference of its code point. For
     * example, é gives "&#233;". Callers pass non-null text.
     */
    private static String html(String text)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    if (c < 128) b.append(c);
                    else
                    {
                        // For a surrogate pair, codePointAt gives the whole code point, so the
                        // pair becomes one reference such as "&#128512;" and the increment skips
                        // the low half.
                        b.append("&#").append(text.codePointAt(i)).append(';');
                        if (Character.isHighSurrogate(c)) i++;
                    }
            }
        }
        return b.toString();
    }
}
