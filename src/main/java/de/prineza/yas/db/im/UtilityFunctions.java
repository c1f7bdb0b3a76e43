package de.prineza.yas.db.im;

import de.prineza.yas.db.im.persistency.YasTextModelReader;
import de.prineza.yas.db.im.persistency.YasTextModelWriter;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Vector;

public abstract class UtilityFunctions
{
    /**
     * Members of this set are rejected as user-space names by isLegalUserSpaceName. The set stays
     * empty until init() runs, so every name passes the reserved-word check before that.
     */
    private static HashSet<String> s_reserved_words = 
        new HashSet<String>();
    private static boolean s_initialized = false;
    
    private static YasTextModelReader s_yas_text_model_reader = null;
    private static YasTextModelWriter s_yas_text_model_writer = null;

    /**
     * Fills the reserved word table. Must be executed once before names are
     * checked against reserved words.
     */
    public static void init()
    {
        // The flag makes repeated calls do nothing. It is set before the table is filled and
        // nothing here synchronizes it, so a second thread can see the flag as true while the
        // table is still being filled.
        if(s_initialized)
            return;
        s_initialized = true;

        // <symbol-table>

        s_reserved_words.add("nil"); 
        s_reserved_words.add("null"); 
        s_reserved_words.add("boolean"); 
        s_reserved_words.add("byte"); 
        s_reserved_words.add("char"); 
        s_reserved_words.add("double");
        s_reserved_words.add("float");
        s_reserved_words.add("int");
        s_reserved_words.add("uint");
        s_reserved_words.add("int8"); 
        s_reserved_words.add("uint8"); 
        s_reserved_words.add("int16"); 
        s_reserved_words.add("uint16"); 
        s_reserved_words.add("int32"); 
        s_reserved_words.add("uint32"); 
        s_reserved_words.add("int64"); 
        s_reserved_words.add("uint64"); 
        s_reserved_words.add("string"); 
        s_reserved_words.add("array"); 
        s_reserved_words.add("record"); 
        s_reserved_words.add("set");
        s_reserved_words.add("list");
        s_reserved_words.add("map");
        s_reserved_words.add("typedef");
        s_reserved_words.add("abstract");
        s_reserved_words.add("class");
        s_reserved_words.add("interface");
        s_reserved_words.add("mixin");
        s_reserved_words.add("group");
        s_reserved_words.add("namespace");
        s_reserved_words.add("attribute");
        s_reserved_words.add("const");
        s_reserved_words.add("constant");
        s_reserved_words.add("derived");
        s_reserved_words.add("break");
        s_reserved_words.add("case");
        s_reserved_words.add("catch");
        s_reserved_words.add("continue");
        s_reserved_words.add("do");
        s_reserved_words.add("else");
        s_reserved_words.add("end");
        s_reserved_words.add("for");
        s_reserved_words.add("goto");
        s_reserved_words.add("if");
        s_reserved_words.add("import");
        s_reserved_words.add("include");
        s_reserved_words.add("return");
        s_reserved_words.add("super");
        s_reserved_words.add("switch");
        s_reserved_words.add("throw");
        s_reserved_words.add("throws");
        s_reserved_words.add("try");
        s_reserved_words.add("var");
        s_reserved_words.add("void");
        s_reserved_words.add("while");

        // </symbol-table>
    }
    
    /**
     * @return true if the given name parameter is not a legal user space name
     * because it is limited for system internal use.
     */
    public static boolean isReservedWord(String name)
    {
        // The match is case sensitive, so "Int" and "NULL" are not reserved. A null name is passed
        // straight to HashSet.contains.
        return s_reserved_words.contains(name);
    }
    
    /**
     * @return true if the given character is allowed in a user space name
     * or namespace component. 
     */
    public static boolean isLegalNameCharacter(char c)
    {
        // Only 7-bit ASCII is accepted, so isLetterOrDigit below only ever sees ASCII. For example
        // 'é' (233) is rejected even though Java counts it as a letter.
        if(c >= 128)
            return false;
        if(c == '_')
            return true;
        if(Character.isLetterOrDigit(c))
            return true;
        return false;
    }

    /**
     * @return true if the given character is allowed in a qualified user space
     * name. 
     */
    public static boolean isLegalQualifiedNameCharacter(char c)
    {
        if(c == ':')
            return true;
        return isLegalNameCharacter(c);
    }

    /**
     * @return true if the given name parameter meets all simple naming
     * requirements as specified for user-space names.
     */
    public static boolean isLegalName(String name)
    {
        if((name == null) || name.isEmpty())
            return false;

        int name_length = name.length();
        for(int i=0;i<name_length;i++)
        {
            char c = name.charAt(i);
            if(!isLegalNameCharacter(c))
                return false;

            // Only the first character may not be a digit. "a1" passes and "1a" fails.
            if( ( i > 0 ) || (Character.getType(c) != Character.DECIMAL_DIGIT_NUMBER) )
                continue;

            /* Decimal digits are only allowed in names if they don't lead the
             * name.
             */
            return false;
        }
        return true;
    }
    
    /**
     * @return true if the given name parameter meets all requirements as 
     * specified for user-space names.
     */
    public static boolean isLegalUserSpaceName(String name)
    {
        if(isLegalName(name) == false)
            return false;

        /* A single leading underscore is not allowed, a double leading
         * underscore is.
         */
        if((name.charAt(0) == '_') && ((name.length() <= 1)
           || (name.charAt(1) != '_')))
        {
            return false;
        }

        // The reserved-word check comes last and depends on init() having filled the table.
        if(isReservedWord(name))
            return false;

        return true;
    }

    
    /**
     * @return true if the given string is a legal qualified user space name.
     * Qualifiers are separated by '::' tokens. Each qualifier and the name at
     * the string end must be legal user space names itself.
     * true is also returned if the first qualifier is empty, what is interpreted
     * as referring to the root namespace.
     */
    public static boolean isLegalQualifiedUserSpaceName(String qualified_name)
    {
        // The syntax check guarantees that every ':' belongs to a "::" pair, so the split below
        // never meets a stray ':'. A null argument throws inside checkQualifiedNameSyntax.
        if(!checkQualifiedNameSyntax(qualified_name))
            return false;
        
        String qualifier = null;
        String rest = qualified_name;

        // A leading "::" marks an absolute name. It is stripped once so the loop does not see an
        // empty first qualifier, and "::" alone fails the syntax check before this point.
        if(rest.startsWith("::"))
            rest = rest.substring(2);
        
        while(!rest.isEmpty())
        {
            // Null means no "::" is left, and rest then holds the final unqualified name. For
            // "::a::b::c" the qualifiers are "a" and "b", and "c" is checked after the loop.
            qualifier = getLeadingQualifier(rest);
            if(qualifier == null)
                break;

            if(!isLegalUserSpaceName(qualifier))
                return false;
            
            rest = getQualifiedNameRest(rest);
        }
        
        // An empty rest cannot occur, because the syntax check rejects a trailing "::". If it did
        // occur, isLegalName would return false for it.
        return isLegalUserSpaceName(rest);
    }
    
    /**
     * This function adds double quotes to the passed text as needed.
     * @return The passed text in case it is a legal user space name. If the 
     * passed text isn't a legal user space name, it is returned as a double
     * quoted string literal.
     */
    public static String quoteIllegalUserSpaceName(String name)
    {
        // This relies on init() as well. Before init(), a reserved word such as "class" comes back
        // unquoted.
        if(isLegalUserSpaceName(name))
            return name;
        else
            return toDoubleQuotedStringLiteral(name);
    }

    
    /**
     * @return true, if the name parameter is a qualified name beginning with 
     * the root scope qualifier "::".
     */
    public static boolean isNamespaceQualifiedNameAbsolute(String qualifiedName)
    {
        return qualifiedName.startsWith("::");
    }

    /**
     * @return the leading qualifier string of the passed qualified name or
     * null if the passed name is no qualified name. The leading qualifier of 
     * "a::b::c::d" is "a". An empty string is returned in case that the passed 
     * qualified name is absolute.
     */
    public static String getLeadingQualifier(String qualified_name)
    {
        // The search finds the first "::". For an absolute name it is at index 0, so the result is
        // "".
        final int scope_sep_pos = qualified_name.indexOf("::");
        if(scope_sep_pos < 0)
            return null;
            
        return qualified_name.substring(0,scope_sep_pos);
    }
    
    /**
     * @return the rest behind the leading qualifier substring or null if the 
     * passed qualified name is no qualified name. The rest behind the leading
     * qualifier of "a::b::c" is "b::c".
     */
    public static String getQualifiedNameRest(String qualified_name)
    {
        final int scope_sep_pos = qualified_name.indexOf("::");
        if(scope_sep_pos < 0)
            return null;
            
        // The +2 skips the separator. For "::a" the result is "a".
        return qualified_name.substring(scope_sep_pos+2);
    }

    /**
     * @return the unqualified local name of the passed qualified name.
     * In case that the passed name is not a qualified name, the passed name
     * itself is returned.
     */
    public static String getUnqualifiedName(String qualified_name)
    {
        // The last "::" is used, so "a::b::c" gives "c" and "::a" gives "a".
        final int scope_sep_pos = qualified_name.lastIndexOf("::");
        if(scope_sep_pos < 0)
            return qualified_name;
            
        return qualified_name.substring(scope_sep_pos+2);
    }

    /**
     * @return The complete qualifier string of a qualified name.
     * The complete qualifier of "::a::b::c::d" is "::a::b::c".
     * Null is returned if the passed argument is not a qualified name.
     */
    public static String getCompleteQualifier(String qualified_name)
    {
        final int scope_sep_pos = qualified_name.lastIndexOf("::");
        if(scope_sep_pos < 0)
            return null;
            
        // For "::a" the separator is at index 0, so the result is "" (the root) and not null.
        return qualified_name.substring(0,scope_sep_pos);
    }

    
    /**
     * @return true if the passed qualified name meets basic syntax requirements,
     * even if components of the qualified name might not be legal user space 
     * names.
     */
    public static boolean checkQualifiedNameSyntax(String qualified_name)
    {
        /* Syntax tests:
         * No single ':' may exist (i.e. ':' must be followed by another ':'),
         * no ':::' may exist and the name must not end with '::'.
         */

        int pos=0;
        // The loop steps over each "::" pair. For example "a::b" passes, while "a:b", "a:::b" and
        // "a::" fail. A name with no ':' at all, including "", passes.
        for(;;)
        {
            pos = qualified_name.indexOf(':',pos);
            if(pos < 0)
                break;

            // The length checks must come before the charAt calls so that charAt never goes past
            // the end of the string.
            if(qualified_name.length() == pos+1)
                return false;
            if(qualified_name.charAt(pos+1) != ':')
                return false;

            if(qualified_name.length() == pos+2)
                return false;
            if(qualified_name.charAt(pos+2) == ':')
                return false;
            
            // After this step pos points just past the "::". That character is already known not
            // to be ':', so the next indexOf starts on a non-colon.
            pos += 2;
        }
        
        return true;
    }
    
    
    /**
     * This function returns the effective data type behind a chain of named
     * type references and typedefs.
     * @return The effective data type referred to by the passed type parameter.
     *         If the passed type is neither a named type reference nor a
     *         typedef, the passed type itself is returned. If the passed type
     *         is null, null is returned.
     */
    public static DataType getEffectiveType(DataType type)
    {
        if(type == null)
            return null;

        // named type reference
        if(type.getItemType() == ModelItem.ITEM_TYPE_NAMED_TYPE_REFERENCE)
            return getEffectiveType(((NamedTypeReference)type).getReferredType());

        // typedef
        if(type.getItemType() == ModelItem.ITEM_TYPE_TYPEDEF)
            return getEffectiveType(((TypeDef)type).getReferredType());

        return type;
    }
    
    
    /**
     * @return A human readable string representation of a complete item profile
     * value.
     */
    public static String itemProfileToString(long item_profile)
    {
        String string = "";

        // Each recognized bit is cleared after its name is appended, so any bits still set after
        // the last test are printed as a decimal remainder under undecoded_flags.
        if((item_profile & 0x1L) != 0)
        {
            string += "IS_NAMED_MODEL_ITEM + ";
            item_profile &= ~0x1L;
        }
        if((item_profile & 0x2L) != 0)
        {
            string += "IS_DATA_TYPE + ";
            item_profile &= ~0x2L;
        }
        if((item_profile & 0x4L) != 0)
        {
            string += "IS_DATA_MEMBER + ";
            item_profile &= ~0x4L;
        }
        if((item_profile & 0x8L) != 0)
        {
            string += "IS_NAMESPACE_SCOPE + ";
            item_profile &= ~0x8L;
        }
        if((item_profile & 0x10L) != 0)
        {
            string += "IS_COMPLEX_DATA_TYPE + ";
            item_profile &= ~0x10L;
        }
        if((item_profile & 0x20L) != 0)
        {
            string += "IS_NAMED_TYPE_PROVIDER + ";
            item_profile &= ~0x20L;
        }
        if((item_profile & 0x40L) != 0)
        {
            string += "IS_DATA_MEMBER_OWNER + ";
            item_profile &= ~0x40L;
        }
        if((item_profile & 0x80L) != 0)
        {
            string += "IS_RELATION + ";
            item_profile &= ~0x80L;
        }
        if((item_profile & 0x100L) != 0)
        {
            string += "IS_RELATION_DATA_TYPE + ";
            item_profile &= ~0x100L;
        }
        if((item_profile & 0x200L) != 0)
        {
            string += "IS_CLASS + ";
            item_profile &= ~0x200L;
        }
        if((item_profile & 0x400L)
                != 0)
        {
            string += "IS_LEGAL_AGGREGATION_PART_TYPE + ";
            item_profile &= ~0x400L;
        }
        if((item_profile & 0x800L)
                != 0)
        {
            string += "IS_LEGAL_ASSOCIATION_TARGET_TYPE + ";
            item_profile &= ~0x800L;
        }
        if((item_profile & 0x1000L)
                != 0)
        {
            string += "IS_LEGAL_ASSOCIATION_LINK_TYPE + ";
            item_profile &= ~0x1000L;
        }
        if((item_profile & 0x2000L)
                != 0)
        {
            string += "IS_LEGAL_INHERITANCE_SUPER_TYPE + ";
            item_profile &= ~0x2000L;
        }
        if((item_profile & 0x4000L) != 0)
        {
            string += "IS_ASSOCIATION + ";
            item_profile &= ~0x4000L;
        }
        if((item_profile & 0x8000L) != 0)
        {
            string += "IS_DOCUMENTED + ";
            item_profile &= ~0x8000L;
        }
        if((item_profile & 0x10000L) != 0)
        {
            string += "IS_VERSION_RELATED + ";
            item_profile &= ~0x10000L;
        }
        if(item_profile != 0x0L)
            string += "undecoded_flags=" + item_profile + " + ";
        
        // The trailing " + " is removed here. For example 0x3 gives "IS_NAMED_MODEL_ITEM +
        // IS_DATA_TYPE", and 0 gives "".
        if(!string.isEmpty())
            string = string.substring(0,
                    string.length() - 3);

        return string;
    }

    
    public static String persistenceModeToString(byte persistence_mode)
    {
        return persistenceModeToLiteral(persistence_mode);
    }
    
    public static String persistenceModeToLiteral(byte persistence_mode)
    {
        // Mode values outside the names table fall back to entry 3 instead of throwing. The byte
        // is signed, so values above 127 arrive here as negative numbers.
        if((persistence_mode < 0) 
            || (persistence_mode >= Attribute.s_persistence_mode_names.length))
        {
            return Attribute.s_persistence_mode_names[3];
        }
            
        return Attribute.s_persistence_mode_names[persistence_mode];
    }

    public static byte persistenceModeFromString(String persistence_mode_literal)
    {
        return persistenceModeFromLiteral(persistence_mode_literal);
    }
    
    public static byte persistenceModeFromLiteral(String persistence_mode_literal)
    {
        if(persistence_mode_literal == null)
            return 3;
            
        // The loop scans from the end of the table down to index 0 and returns the first exact,
        // case-sensitive match. Unknown literals and null map to 3, which is also the fallback
        // used by persistenceModeToLiteral.
        for(byte i=(byte)(Attribute.s_persistence_mode_names.length-1);i>=0;--i)
        {
            if(persistence_mode_literal.equals(
                    Attribute.s_persistence_mode_names[i]))
            {
                return i;
            }
        }

        return 3;
    }


    public static String valueGeneratorStatePersistenceModeToString(
            byte persistence_mode)
    {
        return valueGeneratorStatePersistenceModeToLiteral(persistence_mode);
    }

    public static String valueGeneratorStatePersistenceModeToLiteral(
            byte persistence_mode)
    {
        // Out-of-range values fall back to entry 2 of the generator's names table.
        if((persistence_mode < 0) 
            || (persistence_mode >= StatefulValueGenerator.s_persistence_mode_names.length))
        {
            return StatefulValueGenerator.s_persistence_mode_names[2];
        }
            
        return StatefulValueGenerator.s_persistence_mode_names[persistence_mode];
    }

    public static byte valueGeneratorStatePersistenceModeFromString(
            String persistence_mode_literal)
    {
        return valueGeneratorStatePersistenceModeFromLiteral(
                persistence_mode_literal);
    }

    public static byte valueGeneratorStatePersistenceModeFromLiteral(
            String persistence_mode_literal)
    {
        if(persistence_mode_literal == null)
            return 2;
            
        // An unknown or null literal gives 2, which is the same default used by
        // valueGeneratorStatePersistenceModeToLiteral.
        for(byte i = (byte)(StatefulValueGenerator.s_persistence_mode_names.
                length-1);i>=0;--i)
        {
            if(persistence_mode_literal.equals(
                    StatefulValueGenerator.s_persistence_mode_names[i]))
            {
                return i;
            }
        }

        return 2;
    }
    
    
    public static String cmStatusToString(byte cm_status)
    {
        return cmStatusToLiteral(cm_status);
    }
    
    public static String cmStatusToLiteral(byte cm_status)
    {
        // Out-of-range status values fall back to entry 0.
        if((cm_status < 0) 
            || (cm_status >= VersionRelatedModelItem.s_cm_status_names.length))
        {
            return VersionRelatedModelItem.s_cm_status_names[0];
        }
            
        return VersionRelatedModelItem.s_cm_status_names[cm_status];
    }

    public static byte cmStatusFromString(String cm_status_literal)
    {
        return cmStatusFromLiteral(cm_status_literal);
    }
    
    public static byte cmStatusFromLiteral(String cm_status_literal)
    {
        if(cm_status_literal == null)
            return 0;
            
        // An unknown or null literal gives 0, which matches the fallback used by
        // cmStatusToLiteral.
        for(byte i=(byte)(VersionRelatedModelItem.s_cm_status_names.length-1);i>=0;--i)
        {
            if(cm_status_literal.equals(
                    VersionRelatedModelItem.s_cm_status_names[i]))
            {
                return i;
            }
        }

        return 0;
    }
    
    
    public static String serializeTypeExpression(DataType type)
    {
        // A single writer is created lazily and shared by all calls. Nothing here synchronizes
        // that creation or the shared use.
        if(s_yas_text_model_writer == null)
            s_yas_text_model_writer = new YasTextModelWriter();

        StringWriter string_writer = new StringWriter();
        s_yas_text_model_writer.writeTypeExpression(type, string_writer);
        
        return string_writer.toString();
    }
    

    public static DataType parseTypeExpression(NamedTypeProvider model, 
            String expression)
    {
        if(s_yas_text_model_reader == null)
            s_yas_text_model_reader = new YasTextModelReader();

        // The expression is trimmed first, so surrounding whitespace is ignored. A null expression
        // throws here.
        return s_yas_text_model_reader.parseTypeExpression(model,
                expression.trim());
    }
    
    
    public static boolean areEqual(String string1, String string2)
    {
        // This is a null-tolerant equality check. Two nulls compare as equal, and exactly one null
        // compares as unequal.
        if(((string1 == null) || (string2 == null)) && (string1 != string2))
            return false;
        
        if(string1 != null)
            return string1.equals(string2);

        return true;
    }
    
    
    /**
     * Transforms the passed string into a quoted string literal.
     * The literal will be enquoted quoted with '"' and all '"' and '\' chars 
     * replaced by prepending '\' escape sequences.
     */
    public static String toDoubleQuotedStringLiteral(String text)
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append('"');

        final int length = text.length();
        for(int i=0;i<length;i++)
        {
            final char c = text.charAt(i);

            // Only '"' and '\' are escaped. Every other character, including control characters
            // such as newline, is copied unchanged.
            if(c == '"')
                builder.append("\\\"");
            else if(c == '\\')
                builder.append("\\\\");
            else
                builder.append(String.valueOf(c));
        }
        
        builder.append('"');

        return builder.toString();
    }
    
    
    /**
     * Attempts to determine the last common logical ancestor owner of two 
     * different passed model items.
     * <p>
     * The last common logical ancestor owner of two model items is the
     * most derived owner instance that is present in the logical owner
     * chains of both model items. It hence is "last common owner instance" 
     * seen from the end of both logical owner chains, which both must end
     * with the queried model items in their respective chains.
     * 
     * @param item1
     *            the first model item
     * @param item2 
     *            the second model item
     * @return
     *            the determined ancestor model item instance or null if 
     *            no common ancestor exists.
     */
    public static ModelItem determineLastCommonLogicalAncestor(
            ModelItem item1, ModelItem item2)
    {
        // Both owner chains are indexed from index 0 toward item1 and item2 at their ends, so the
        // shared part is a common prefix. Casting the result to ModelItem assumes the chain
        // elements are model items.
        final Vector ancestor_chain1 = item1.getLogicalItemOwnerChain();
        final Vector ancestor_chain2 = item2.getLogicalItemOwnerChain();
        final int length1 = ancestor_chain1.size();
        final int length2 = ancestor_chain2.size(); 
        final int max_ancestor_length = (length1 < length2) 
                ? length1 : length2;
        
        int i;
        for(i=0;i<max_ancestor_length;i++)
        {
            if(ancestor_chain1.get(i) != ancestor_chain2.get(i))
                break;
        }

        // After the loop, i is the length of the shared prefix, so stepping back one gives the
        // index of the last shared element. When the chains differ at index 0, i becomes -1 and
        // null is returned.
        i--;
        if(i < 0)
            return null;

        return (ModelItem)(ancestor_chain1.get(i));
    }
    
    
    /**
     * Attempts to find a minimal qualified name for a model item based on
     * a relative namespace reference, which can be a namespace scope and
     * an unqualified name.
     * <p> 
     * The following rules are respected when searching for the minimal 
     * representing name.
     * 
     * <ol>
     * <li>The minimal qualified name must be resolved to the model item 
     * instance and this resolving must source at the passed namespace scope in
     * the owner chain context of the passed starting scope instance. 
     * <li>A queried minimal name must resolve properly to its expected 
     * model item instance in owner chains of namespace scopes
     * preceding the passed starting namespace scope.
     * The algorithm searches towards the root namespace scope and hence
     * tries to find a name that is as short as possible.
     * The found minimal name may be qualified in such a way that 
     * it is bound to the passed starting scope but still hides model items with 
     * same names existing in namespace scopes that preceede the passed
     * original scope.
     * <li>The namespace scope parameter is always included in the search.
     * Therefore it must be present in the owner chain of the model item
     * that shall be resolved.
     * </ol>
     * 
     * @param namespace_scope
     *            the namespace scope that shall be used for resolving the
     *            result name.
     * @param model_item
     *            the model item to resolve
     * @return
     *            the determined minimal name or null if the passed model item
     *            qualified by the passed namespace scope is not defined
     *            in the data dictionary. 
     */
    public static String determineMinimalQualifiedModelItemName(NamespaceScope namespace_scope,
            NamedModelItem model_item)
    {
        StringBuilder result = new StringBuilder();
        
        /* The common namespace owner is the most derived ancestor owner instance
         * present in the owner chains of both the namespace scope and the
         * model item.
         */
        final Vector namespace_scope_owner_chain = namespace_scope.
                getLogicalItemOwnerChain();
        final Vector model_item_owner_chain = model_item.getLogicalItemOwnerChain();
        
        final int length_a = namespace_scope_owner_chain.size();
        final int length_b = model_item_owner_chain.size();
        final int common_ancestor_length = (length_a < length_b) 
                ? length_a : length_b;
        
        int i;
        for(i=0;i<common_ancestor_length;i++)
        {
            if(namespace_scope_owner_chain.get(i) != 
                    model_item_owner_chain.get(i))
            {
                break;
            }
        }
        
        // The search works the same way as in determineLastCommonLogicalAncestor.
        // common_ancestor_i is the index of the deepest owner shared by the scope and the item.
        i--;
        final int common_ancestor_i = i;

        /* If we were unable to determine a common root owner instance, then
         * there is no chance to determine a name for the given model item
         * mapping the namespace scope.
         */
        if(common_ancestor_i < 0)
            return null;
        
        /* Append the unqualified name components of the model item that belong
         * to the owner chain behind the common namespace owner instance
         * of the namespace scope and model item.
         * 
         * Ensure that appended elements are real namespaces, meaning that
         * they must provide a local name at least.
         */
        for(i=common_ancestor_i+1;i<length_b;)
        {
            final ModelItem element = (ModelItem)(model_item_owner_chain.
                    get(i));

            // 0x1L: named model item
            if(element.testItemProfileAnyOf(0x1L))
            {
                final String unqualified_scope_subnamespace_name = 
                        ((NamedModelItem)element).getLocalName();
                if(unqualified_scope_subnamespace_name != null)
                {
                    // Local names that are not legal user-space names are written as quoted string
                    // literals, so the text still splits into components for the lookup below.
                    if(UtilityFunctions.isLegalUserSpaceName(
                            unqualified_scope_subnamespace_name))
                    {
                        result.append(unqualified_scope_subnamespace_name);
                    }
                    else
                    {
                        result.append(UtilityFunctions.
                                toDoubleQuotedStringLiteral(
                                    unqualified_scope_subnamespace_name));
                    }

                    i++;

                    // No separator follows the last element. For a chain ending in ..., X, Y, item
                    // that lies after the common owner, the result is "X::Y::item".
                    if(i < length_b)
                        result.append("::");
                    
                    continue;
                }
            }
            
            /* The tested model item does not qualify as namespace, a minimal
             * scoped name cannot be determined.
             */
            return null;
        }
        
        
        String result_string = result.toString();

        /* The constructed qualified name is now looked up starting at the
         * namespace scope. While the lookup yields a different model item,
         * the name is prefixed with the names of further ancestors of the
         * model item, walking towards the root.
         * Null is returned if a lookup fails or an ancestor has no local name.
         */
        for(i=common_ancestor_i;;)
        {
            NamedModelItem result_object = namespace_scope.getNamedModelItem(
                    result_string);
            if(result_object == null)
                return null;
            
            if(result_object == model_item)
                return result_string; 

            // Index 0 is never prepended as a qualifier. Reaching it means the name has to be made
            // absolute with a leading "::".
            if(i <= 0)
                break;
            
            final ModelItem element = (ModelItem)(model_item_owner_chain.
                    get(i));
            if(!element.testItemProfileAnyOf(0x1L))
                return null;
            
            String unqualified_scope_subnamespace_name = ((NamedModelItem)element).
                    getLocalName();
            if(unqualified_scope_subnamespace_name == null)
                return null;

            if(UtilityFunctions.isLegalUserSpaceName(
                    unqualified_scope_subnamespace_name))
            {
                result_string = unqualified_scope_subnamespace_name + "::" +
                        result_string;
            }
            else
            {
                unqualified_scope_subnamespace_name = UtilityFunctions.
                        toDoubleQuotedStringLiteral(
                            unqualified_scope_subnamespace_name);
                result_string = unqualified_scope_subnamespace_name + "::" +
                        result_string;
            }

            i--;
        }
        
        /* The root was reached, so the name is qualified absolutely.
         */
        result_string = "::" + result_string;
        return result_string;
    }


}
