/*
 * Provides the shared base for builders that turn loaded CrunchBase data into objects of an object
 * space. The constructor records the owning loader. init must run before getClass, because it
 * caches the object space's schema and that schema's information model. getClass uses both to
 * resolve a class name, first in the model and then in the schema, while formatMultilineString and
 * createDateString are text helpers.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;

abstract class CrunchBaseObjectBuilder
{
    CrunchBaseHttpLoader   m_owner           = null;

    private ObjectSpace          m_object_space   = null;
    private Schema               m_schema         = null;
    private InformationModel     m_info_model     = null;

    /**
     * Starts null; getPrimaryClass returns whatever has been stored here.
     */
    de.prineza.yas.db.osp.Class m_primary_class = null;

    CrunchBaseObjectBuilder(CrunchBaseHttpLoader owner)
    {
        m_owner = owner;
    }

    void init(ObjectSpace object_space)
    {
        m_object_space = object_space;
        m_schema = m_object_space.getSchema();
        m_info_model = m_schema.getInformationModel();
    }

    de.prineza.yas.db.osp.Class getPrimaryClass()
    {
        return m_primary_class;
    }
    
    /**
     * Resolves a class name through the information model to its schema item and throws a
     * RuntimeException at the first failing check: unknown name, a model kind that cannot be
     * instantiated, no schema counterpart, or the wrong schema kind. The final cast relies on the
     * schema type check having passed.
     */
    de.prineza.yas.db.osp.Class getClass(String className)
    {
        NamedModelItem namedModelItem = m_info_model.getNamedModelItem(className); 
        if (namedModelItem == null)
        {
            throw new RuntimeException("Class " + className + " not found in model");
        }
        // model item types of ordinary, link and part classes
        int itemType = namedModelItem.getItemType();
        if (itemType != 66 && itemType != 70 && itemType != 71)
        {
            throw new RuntimeException("Expected " + className + " to specify the name of an instantiable (ordinary, link or part) class");
        }
        SchemaItem schemaItem = m_schema.findCorrespondingSchemaItem(namedModelItem);
        if (schemaItem == null)
        {
            throw new RuntimeException("Class " + className + " not found in schema");
        }
        // schema item types of ordinary, link and part classes
        int schemaItemType = schemaItem.getItemType();
        if (schemaItemType != 3 && schemaItemType != 5 && schemaItemType != 6)
        {
            throw new RuntimeException("Class " + className + " found in schema but is not an instantiable (ordinary, link or part) class");
        }
        return (de.prineza.yas.db.osp.Class) schemaItem;
    }

    /**
     * Wraps text by turning a space into a line break once the current line reaches 80 characters,
     * counting the space itself; existing newlines reset the count, and a run without spaces is
     * never split. Example: with 79 characters on the line, the next space becomes '\n'.
     */
    String formatMultilineString(String text)
    {
        final int MAX_LINE_LENGTH = 80;
        int pos = 0;

        StringBuilder s = new StringBuilder();
        
        for (int i = 0; i < text.length(); ++i)
        {
            char ch = text.charAt(i);
            if (ch == '*')
            {
                try
                {
                    // a '*' closes a preceding "(p" or "(/p" marker, which is dropped
                    if (s.length() >= 2 && s.charAt(s.length() - 2) == '(' && s.charAt(s.length() - 1) == 'p')
                    {
                        // Example: "(p*Text" and "(/p*Text" both become "Text"; the position
                        // counter is stepped back by the removed characters so later wrapping
                        // measures only the text that remains.
                        s.setLength(s.length() - 2);
                        --pos;
                        --pos;
                    }
                    else if (s.length() >= 3 && s.charAt(s.length() - 3) == '(' && s.charAt(s.length() - 2) == '/' && s.charAt(s.length() - 1) == 'p')
                    {
                        s.setLength(s.length() - 3);
                        --pos;
                        --pos;
                        --pos;
                    }
                    else
                    {
                        s.append(ch);
                        ++pos;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (ch == '\n')
            {
                s.append(ch);
                pos = 0;
            }
            else if (ch == ' ')
            {
                ++pos;
                if (pos >= MAX_LINE_LENGTH)
                {
                    s.append('\n');
                    pos = 0;
                }
                else
                {
                    s.append(ch);
                }
            }
            else
            {
                s.append(ch);
                ++pos;
            }
        }
        return s.toString();
    }

    /**
     * Builds a year-month-day string, zero-padding a month or day below 10, so year 5, month 3 and
     * day 12 give "5-03-12". If month or day is missing, only the year is returned, and a null
     * year gives null.
     */
    String createDateString(Long year, Long month, Long day)
    {
        if (year != null)
        {
            if (month != null && day != null)
            {
                StringBuilder dateString = new StringBuilder();
                dateString.append(year);
                dateString.append(month < 10 ? "-0" : "-");
                dateString.append(month);
                dateString.append(day < 10 ? "-0" : "-");
                dateString.append(day);
                return dateString.toString();
            }
            else
            {
                return year + "";
            }
        }
        else
        {
            return null;
        }
    }
};
