/*
 * Describes a string data type in an information model, either named or anonymous, whose values
 * can be limited by nullability, a minimum and maximum length, a regular-expression format and a
 * list of predefined strings. Each setter ignores a value equal to the current one; otherwise it
 * stores the value and calls markChanged, which sets one bit per property, notifies the owner on
 * the first change and drops the validation state back to 0. validate() checks the stored lengths
 * and format and sets the state to 3 or 1, and setValidationState tells the owner when the state
 * goes from 2 to 3 or leaves 3. Renaming and delete() are passed on to the referrers registered
 * while the type is named. equals and isSubTypeOf compare the constraint fields against another
 * type of the same item type.
 */
package de.prineza.yas.db.im;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public
class StringSelectionType
  extends DataTypeImplBase
  implements NamedType
{
  /**
   * Property ids run from PROPERTY_MIN to PROPERTY_MAX. Subtracting PROPERTY_MIN gives both the
   * index into s_property_names and the bit in m_changes. For example, PROPERTY_FORMAT (0x0A) maps
   * to index 9, "format specification", and to bit 1<<9 = 512.
   */
  public final static byte PROPERTY_MIN = 0X0001;

  public final static byte PROPERTY_NAME                           = 0X0001;
  public final static byte PROPERTY_DOCUMENTATION                  = 0X0002;
  public final static byte PROPERTY_CM_STATUS                      = 0X0003;
  public final static byte PROPERTY_AVAILABLE_SINCE_VERSION        = 0X0004;
  public final static byte PROPERTY_DEPRECATED_SINCE_VERSION       = 0X0005;
  public final static byte PROPERTY_NULLABLE                       = 0X0006;
  public final static byte PROPERTY_CHARSET_BASE                   = 0X0007;
  public final static byte PROPERTY_MIN_LENGTH                     = 0X0008;
  public final static byte PROPERTY_MAX_LENGTH                     = 0X0009;
  public final static byte PROPERTY_FORMAT                         = 0X000A;
  public final static byte PROPERTY_PREDEFINED_VALUES              = 0X000B;
  public final static byte PROPERTY_ACCEPT_NEW_VALUE_WITHOUT_ASKING= 0X000C;

  /**
   * Must equal the highest id, because isPropertyChanged rejects ids above it. All twelve bits fit
   * in the short m_changes.
   */
  public final static byte PROPERTY_MAX                            = 0X000C;

  /**
   * Ordered by property id. A new property needs an entry appended here, a new id and a raised
   * PROPERTY_MAX.
   */
  private final static
  String[] s_property_names =
  {
    "name",
    "documentation",
    "configuration management status",
    "version of first availability",
    "version of deprecation",
    "nullable",
    "character set",
    "minimum length",
    "maximum length",
    "format specification",
    "predefined strings",
    "accept new value without asking",
  };

  /**
   * A null name means the type is anonymous. This shows up in the item profile, in "..." in the
   * full name and in the local item ID, and it makes referrer registration a no-op.
   */
  private String m_name;

  private String m_documentation = "";
  /**
   * A value of 5 is what isDeprecated tests. initializeProperties replaces this with the model
   * default.
   */
  private byte m_cm_status = 1;
  private String m_available_since_version = "";
  private String m_deprecated_since_version = "";
  private boolean m_nullable = true;
  /**
   * Effective character set derived from m_specified_charset_base, and 0 when none is specified.
   * getCharacterSetBase reads the specified value, not this field.
   */
  private byte m_charset_base = 0;
  private Byte m_specified_charset_base;
  /**
   * Effective lengths, where 0 means no limit. isSubTypeOf, toString and collectModelFeatures
   * treat only values above 0 as a limit.
   */
  private int m_min_length = 0;
  private int m_max_length = 0;
  /**
   * Null when no length was given or when the given text did not parse.
   */
  private Integer m_specified_min_length;
  private Integer m_specified_max_length;
  /**
   * m_pattern is the compiled m_format. It stays null when there is no format or when the format
   * does not compile, and validate reports the second case.
   */
  private String m_format;
  private Pattern m_pattern;
  /**
   * Owned by this object: the getter hands out a copy and the setter copies contents in.
   */
  private Vector<String> m_predefined_values = new Vector<>();
  private boolean m_accept_new_value_without_asking = true;

  /**
   * Raw text of a length that failed to parse, kept so it can be shown back and reported by
   * validate. A successful numeric set clears it.
   */
  private String m_malformed_min_length;
  private String m_malformed_max_length;

  /**
   * Referrers are kept only while the type is named. delete() detaches them and releases the set.
   */
  private
  Set<NamedTypeReferrer> m_named_type_referrers = new HashSet<>();
  private boolean m_alive = true;

  /**
   * Bit (id - PROPERTY_MIN) is set by markChanged and cleared all at once by clearChangedState.
   */
  private short m_changes = 0;  // One bit per property.

  /**
   * Set to 0 by any change or reset, and to 3 or 1 by validate.
   */
  private byte m_validation_state = 0;
  /**
   * Errors found by the most recent validate call; getErrorCount counts this list.
   */
  private
  Vector<ValidationError> m_validation_errors = new Vector<ValidationError>();

//----------------------------

  public
  StringSelectionType()
  {
    super();

    m_name = null;
  }

//----------------------------

  public
  StringSelectionType( String name )
  {
    super();

    m_name = name;
  }

//----------------------------

  public
  StringSelectionType
  (
    ModelItem owner,
    String name
  )
  {
    super( owner );

    m_name = name;
  }

//----------------------------

  public
  StringSelectionType( ModelItem owner )
  {
    // m_name keeps its default of null, so a type built this way is anonymous.
    super( owner );
  }

//----------------------------

  public
  StringSelectionType
  (
    ModelItem owner,
    String name,
    boolean nullable,
    int minimal_length,
    int maximal_length,
    String format,
    Vector<String> predefined_values,
    boolean accept_new_value_without_asking
  )
  {
    // Values go through the setters, so any value that differs from a field default sets its
    // change bit. For example, nullable false sets the PROPERTY_NULLABLE bit, while true leaves it
    // clear.
    super( owner );

    m_name = name;
    setNullable( nullable );
    // The int is autoboxed, so even 0 counts as a specified length, unlike the String constructor,
    // where empty text means unspecified.
    setSpecifiedMinLength( minimal_length );
    setSpecifiedMaxLength( maximal_length );
    setFormat( format );
    setPredefinedValues( predefined_values );
    setAcceptNewValueWithoutAsking( accept_new_value_without_asking );
  }

//----------------------------

  public
  StringSelectionType
  (
    ModelItem owner,
    String name,
    boolean nullable,
    Byte character_set_base,
    String minimal_length,
    String maximal_length,
    String format,
    Vector<String> predefined_values,
    boolean accept_new_value_without_asking
  )
  {
    super( owner );

    m_name = name;
    setNullable( nullable );
    // Lengths arrive as text, so unparsable input is kept as malformed and reported by validate
    // instead of throwing.
    setCharacterSetBase( character_set_base );
    setMinLength( minimal_length );
    setMaxLength( maximal_length );
    setFormat( format );
    setPredefinedValues( predefined_values );
    setAcceptNewValueWithoutAsking( accept_new_value_without_asking );
  }

//----------------------------
// public methods (class StringSelectionType)
//----------------------------

  public void
  initializeProperties()
  {
    // Needs getModel() to return a model, so call this only after the type is attached to one.
    m_cm_status = getModel().getInformationModelDefaults().m_cm_status;

    // Assigned directly instead of calling setCMStatus() so that no change is recorded.
  }

//----------------------------

  @Override
  public ModelItem
  getPreviousModelItem( @SuppressWarnings( "unused" ) ModelItem begin )
  {
    // The type has no sub-items, so stepping backward stops at the type itself whatever begin is.
    return this;
  }

//----------------------------

  @Override
  public ModelItem
  getNextModelItem( @SuppressWarnings( "unused" ) ModelItem begin )
  {
    // Without an owner there is nothing after this item. Otherwise the owner continues the walk
    // from this item's position.
    if(m_owner == null )
    {
      return null;
    }
    else
    {
      return m_owner.getNextModelItem( this );
    }
  }

//----------------------------

  @Override
  public int
  getItemType()
  {
    return 7;
  }

//----------------------------

  @Override
  public long
  getItemProfile()
  {
    // Bit 2 is always set, and bits 1, 32768 and 65536 only when named. Owners' bit 1 is what
    // buildFullName tests to find items with a local name. A named type yields 98307 and an
    // anonymous one yields 2.
    return 2L |
           ((m_name != null)? 1L     :0) |
           ((m_name != null)? 32768L :0) |
           ((m_name != null)? 65536L :0);
  }

//----------------------------

  public boolean
  isAnonymous()
  {
    return (m_name == null);
  }

//----------------------------

  @Override
  public String
  getLocalName()
  {
    return m_name;
  }

//----------------------------

  @Override
  public void
  setLocalName( String local_name )
  {
    // Does nothing when the type is anonymous or the name is unchanged, so this cannot name an
    // anonymous type.
    if((m_name != null) && !m_name.equals( local_name ))
    {
      // Invalidate immediately before renaming.
      setValidationState( (byte)0 );

      String old_local_name = m_name;
      m_name = local_name;
      markChanged( PROPERTY_NAME );

      // The cast requires the owner to implement NamedModelItemOwner.
      if(m_owner != null)
      {
        ((NamedModelItemOwner)m_owner).ownedModelItemNameChanged
        (
          this,
          old_local_name,
          local_name
        );
      }

      // Each referrer re-reads this type's new name.
      for(NamedTypeReferrer ntr : m_named_type_referrers)
      {
        ntr.syncTypeName();
      }

      InformationModel model = getModel();
      if(model != null)
      {
        model.fireModelItemNameChanged( this );
      }
    }
  }

//----------------------------

  @Override
  public String
  getFullName()
  {
    StringBuilder sb = new StringBuilder();
    // Passing false means the result has no trailing "::".
    buildFullName( sb, false );
    return sb.toString();
  }

//----------------------------

  public void
  buildFullName
  (
    StringBuilder full_name,
    boolean append_hypertext_separator
  )
  {
    // The prefix depends on the logical owner: none, the namespace scope itself, a named owner, or
    // an unnamed owner.
    ModelItem logical_owner = getLogicalItemOwner();

    if(logical_owner != null)
    {
      NamespaceScope myns = getParentNamespaceScope();
      // Passing true makes the scope append its own name followed by "::".
      if(myns == logical_owner)
      {
        // Let NamespaceScope take care of all context.
        myns.buildFullName( full_name, true );
      }
      else
      {
        // When the owner has no local name, walk up to the nearest named ancestor.
        if(!logical_owner.testItemProfileAllOf( 1L ))
        {
          // Move up in the owner hierarchy to find a logical owner that has
          // a 'local name'.
          ModelItem o = logical_owner;
          // After the loop "...::" is always appended. A type under an unnamed item inside a named
          // N reads "N::...::T", and with no named ancestor it reads "...::T".
          do
          {
            if(o.testItemProfileAllOf( 1L ))
            {
              full_name.append( ((NamedModelItem)o).getFullName() );
              full_name.append( "::" );
              break;
            }
            o = o.getLogicalItemOwner();
          } while(o != null);

          full_name.append( "..." );
          full_name.append( "::" );
        }
        else
        {
          full_name.append( ((NamedModelItem)logical_owner).getFullName() );
          full_name.append( "::" );
        }
      }
    }

    // Anonymous types show as "..." in the last position.
    if(m_name == null)
    {
      full_name.append( "..." );
    }
    else
    {
      full_name.append( UtilityFunctions.quoteIllegalUserSpaceName( m_name ) );
    }

    // The trailing separator lets a caller append a member name directly.
    if(append_hypertext_separator)
    {
      full_name.append( "::" );
    }
  }

//----------------------------

  @Override
  public String
  getLocalItemID()
  {
    // For example, the name Color gives "string_selection{Color}", and an anonymous type gives
    // "string_selection".
    return (m_name != null)?
             "string_selection{" + m_name + "}" :
             "string_selection";
  }

//----------------------------

  @Override
  public String
  getDocumentation()
  {
    return m_documentation;
  }

//----------------------------

  @Override
  public void
  setDocumentation( String documentation )
  {
    // Null is ignored, so documentation never becomes null.
    if((documentation == null) || documentation.equals( m_documentation ))
    {
      return;
    }

    m_documentation = documentation;

    markChanged( PROPERTY_DOCUMENTATION );
  }

//----------------------------

  @Override
  public byte
  getCMStatus()
  {
    return m_cm_status;
  }

//----------------------------

  @Override
  public void
  setCMStatus( byte cm_status )
  {
    if(cm_status == m_cm_status)
    {
      return;
    }

    m_cm_status = cm_status;

    markChanged( PROPERTY_CM_STATUS );
  }

//----------------------------

  @Override
  public String
  getAvailableSinceVersion()
  {
    return m_available_since_version;
  }

//----------------------------

  @Override
  public void
  setAvailableSinceVersion( String available_since_version )
  {
    if((available_since_version == null) ||
       available_since_version.equals( m_available_since_version ))
    {
      return;
    }

    m_available_since_version = available_since_version;

    markChanged( PROPERTY_AVAILABLE_SINCE_VERSION );
  }

//----------------------------

  @Override
  public String
  getDeprecatedSinceVersion()
  {
    return m_deprecated_since_version;
  }

//----------------------------

  @Override
  public boolean
  isDeprecated()
  {
    // Depends only on the CM status, not on whether a deprecation version is set.
    return (m_cm_status == 5);
  }

//----------------------------

  @Override
  public void
  setDeprecatedSinceVersion( String deprecated_since_version )
  {
    if((deprecated_since_version == null) ||
       deprecated_since_version.equals( m_deprecated_since_version ))
    {
      return;
    }
    else
    {
      m_deprecated_since_version = deprecated_since_version;
      markChanged( PROPERTY_DEPRECATED_SINCE_VERSION );
    }
  }

//----------------------------

  @Override
  public boolean
  isNullable()
  {
    return m_nullable;
  }

//----------------------------

  @Override
  public void
  setNullable( boolean nullable )
  {
    if(m_nullable == nullable)
    {
      return;
    }

    m_nullable = nullable;

    markChanged( PROPERTY_NULLABLE );
  }

//----------------------------

  public byte
  getCharacterSetBase()
  {
    // Unboxes the specified value, or falls back to 0 when none is specified.
    if(m_specified_charset_base != null)
    {
      return m_specified_charset_base;
    }
    else
    {
      return 0;
    }
  }

//----------------------------

  public String
  getCharacterSetBaseName()
  {
    // The base is used as an array index, so it must lie within the bounds of the CharacterType
    // arrays.
    return CharacterType.s_charset_names[getCharacterSetBase()];
  }

//----------------------------

  public String
  getCharacterSetBaseIdentifier()
  {
    return CharacterType.s_charset_identifiers[getCharacterSetBase()];
  }

//----------------------------

  public Byte
  getSpecifiedCharacterSetBase()
  {
    return m_specified_charset_base;
  }

//----------------------------

  public void
  setCharacterSetBase( Byte character_set_base )
  {
    // No change when both values are null or both hold the same byte.
    if((m_specified_charset_base == null) && (character_set_base == null))
    {
      return;
    }

    if(m_specified_charset_base != null && character_set_base != null &&
       m_specified_charset_base.equals( character_set_base ))
    {
      return;
    }

    m_specified_charset_base = character_set_base;

    markChanged( PROPERTY_CHARSET_BASE );

    if(character_set_base == null)
    {
      m_charset_base = 0;
    }
    else
    {
      m_charset_base = m_specified_charset_base.byteValue();
    }

    // Only the character set ids are expected here. Anything else is logged with a stack trace
    // but is still stored.
    if(m_charset_base < 0 ||
       m_charset_base > CharacterType.CHARSET_MAX  )
    {
      // This is a serious error in data integrity of this type.

      try
      {
        // Thrown and caught at once only to capture the current call stack for the printout.
        throw new Exception();
      }
      catch( Exception ex )
      {
        System.out.println
        (
          "ERROR: StringSelectionType::setCharacterSetBase() / m_charset_base:"
          + m_charset_base
        );

        ex.printStackTrace();
      }
    }
  }

//----------------------------

  public int
  getMinLength()
  {
    return m_min_length;
  }

//----------------------------

  public Integer
  getSpecifiedMinLength()
  {
    return m_specified_min_length;
  }

//----------------------------

  public String
  getSpecifiedMinLengthRepresentation()
  {
    // Malformed text takes precedence, then a positive length. For example, "abc" returns "abc", 5
    // returns "5", and 0 or unspecified returns null.
    if(m_malformed_min_length != null)
    {
      return m_malformed_min_length;
    }
    else if(m_min_length > 0)
    {
      return m_min_length + "";
    }
    else
    {
      return null;
    }
  }

//----------------------------

  public void
  setSpecifiedMinLength( Integer specified_min_length )
  {
    // Proceeds only if exactly one side is null or the numbers differ. Old null and new 0 is a
    // change, while old 5 and new 5 is not.
    if(!((m_specified_min_length == null) && (specified_min_length == null)) &&
       !((m_specified_min_length != null) && (specified_min_length != null) &&
         (m_specified_min_length.intValue() ==
          specified_min_length.intValue())   ))
    {
      m_specified_min_length = specified_min_length;
      // An unspecified length is treated as 0, meaning no limit.
      m_min_length = (specified_min_length == null)? 0 :specified_min_length.intValue();
      // Clearing the malformed text lets the representation and validate reflect the new number.
      m_malformed_min_length = null;

      markChanged( PROPERTY_MIN_LENGTH );
    }
  }

//----------------------------

  public void
  setMinLength( String specified_min_length )
  {
    // Null and empty text both mean the length is unspecified.
    if((specified_min_length == null) || specified_min_length.isEmpty())
    {
      setSpecifiedMinLength( null );
    }
    else
    {
      try
      {
        // Parses decimal text without trimming. "12" yields 12, while " 12", "x" or a value beyond
        // int range throw and are stored as malformed.
        setSpecifiedMinLength( new Integer( specified_min_length ) );
      }
      catch( Exception ex )
      {
        // NumberFormatException is a subclass of IllegalArgumentException which is a
        // subclass of RuntimeException.

        m_specified_min_length = null;
        // The fields are reset directly, without a change bit. A bit is set only when the
        // malformed text differs from the one stored, so repeating the same bad input records
        // nothing new.
        m_min_length = 0;

        if(!specified_min_length.equals( m_malformed_min_length ))
        {
          m_malformed_min_length = specified_min_length;
          markChanged( PROPERTY_MIN_LENGTH );
        }
      }
    }
  }

//----------------------------

  public int
  getMaxLength()
  {
    return m_max_length;
  }

//----------------------------

  public Integer
  getSpecifiedMaxLength()
  {
    return m_specified_max_length;
  }

//----------------------------

  public String
  getSpecifiedMaxLengthRepresentation()
  {
    if(m_malformed_max_length != null)
    {
      return m_malformed_max_length;
    }
    else if(m_max_length > 0)
    {
      return m_max_length + "";
    }
    else
    {
      return null;
    }
  }

//----------------------------

  public void
  setSpecifiedMaxLength( Integer specified_max_length )
  {
    // Same rule as setSpecifiedMinLength, applied to the maximum.
    if(!((m_specified_max_length == null) && (specified_max_length == null)) &&
       !((m_specified_max_length != null) && (specified_max_length != null) &&
         (m_specified_max_length.intValue() ==
          specified_max_length.intValue())   ))
    {
      m_specified_max_length = specified_max_length;
      m_max_length = (specified_max_length == null)? 0 :specified_max_length.intValue();
      m_malformed_max_length = null;

      markChanged( PROPERTY_MAX_LENGTH );
    }
  }

//----------------------------

  public void
  setMaxLength( String specified_max_length )
  {
    // Mirrors setMinLength: null or empty means unspecified, and unparsable text is kept as
    // malformed.
    if((specified_max_length == null) || specified_max_length.isEmpty())
    {
      setSpecifiedMaxLength( null );
    }
    else
    {
      try
      {
        setSpecifiedMaxLength( new Integer( specified_max_length ) );
      }
      catch( Exception ex )
      {
        // NumberFormatException is a subclass of IllegalArgumentException which is a
        // subclass of RuntimeException.

        m_specified_max_length = null;
        m_max_length = 0;

        // Marks a change only when the bad text is new.
        if(!specified_max_length.equals( m_malformed_max_length ))
        {
          m_malformed_max_length = specified_max_length;
          markChanged( PROPERTY_MAX_LENGTH );
        }
      }
    }
  }

//----------------------------

  public String
  getFormat()
  {
    return m_format;
  }

//----------------------------

  public void
  setFormat( String format )
  {
    // An empty format is normalised to null, so "" and null count as the same value.
    if((format != null) && format.isEmpty())
    {
      format = null;
    }

    if(!((m_format == null) && (format == null)) &&
       !((m_format != null) && (format != null) && m_format.equals( format )))
    {
      m_format = format;
      markChanged( PROPERTY_FORMAT );

      // The pattern is dropped first, so a format that fails to compile leaves m_pattern null for
      // validate to detect.
      m_pattern = null;

      if(m_format != null)
      {
        try
        {
          // For example, "[a-" throws PatternSyntaxException and leaves no pattern.
          m_pattern = Pattern.compile( m_format );
        }
        catch( PatternSyntaxException ex )
        {
          // Reported later during model validation.
        }
      }
    }
  }

//----------------------------

  public boolean
  isNewValueAcceptedWithoutAsking()
  {
    return m_accept_new_value_without_asking;
  }

//----------------------------

  public void
  setAcceptNewValueWithoutAsking( boolean accept_new_value_without_asking )
  {
    if(m_accept_new_value_without_asking == accept_new_value_without_asking)
    {
      return;
    }

    m_accept_new_value_without_asking = accept_new_value_without_asking;

    markChanged( PROPERTY_ACCEPT_NEW_VALUE_WITHOUT_ASKING );
  }

//----------------------------

  public Vector<String>
  getPredefinedValues()
  {
    // A copy, so callers cannot change the list without going through markChanged.
    return new Vector<String>( m_predefined_values );
  }

//----------------------------

  public void
  setPredefinedValues( Vector<String> predefined_values )
  {
    // Vector.equals compares elements in order, so a reordered list counts as a change.
    if(m_predefined_values.equals( predefined_values ))
    {
      return;
    }

    // Only the contents are copied; the caller's vector is not kept.
    m_predefined_values.clear();
    m_predefined_values.addAll( predefined_values );

    markChanged( PROPERTY_PREDEFINED_VALUES );
  }

//----------------------------

  public void
  addPredefinedValue( String predefined_value )
  {
    // Null is ignored, but duplicates are appended like any other value.
    if(predefined_value == null)
    {
      return;
    }
    else
    {
      m_predefined_values.add( predefined_value );

      markChanged( PROPERTY_PREDEFINED_VALUES );
    }
  }

//----------------------------

  @Override
  public NamespaceScope
  getParentNamespaceScope()
  {
    // Climbs owners: an owner with profile bit 8 is the scope itself, and otherwise the owner,
    // cast to NamedTypeProvider, is asked in turn.
    ModelItem logical_owner = getLogicalItemOwner();
    if(logical_owner == null)
    {
      return null;
    }
    else if(logical_owner.testItemProfileAnyOf
    (
      8L
    ))
    {
      return (NamespaceScope)logical_owner;
    }
    else
    {
      return ((NamedTypeProvider)logical_owner).getParentNamespaceScope();
    }
  }

//----------------------------

  @Override
  public boolean
  equals( DataType other_partially_anonymous )
  {
    // Resolves the argument to its effective type first. Name, documentation, CM status and
    // character set are not compared.
    DataType o = UtilityFunctions.getEffectiveType( other_partially_anonymous );

    if(o == null)
    {
      return false;
    }
    else if(this == o)
    {
      return true;
    }
    else if(o.getItemType() != ITEM_TYPE_STRING_SELECTION)
    {
      return false;
    }

    // The cast relies on the item type check above.
    StringSelectionType other = (StringSelectionType)o;

    if(other.m_nullable != m_nullable)
    {
      return false;
    }
    else if(m_min_length != other.m_min_length)
    {
      return false;
    }
    else if(m_max_length != other.m_max_length)
    {
      return false;
    }
    else if(!UtilityFunctions.areEqual
    (
      getSpecifiedMinLengthRepresentation(),
      other.getSpecifiedMinLengthRepresentation()
    )  )
    {
      return false;
    }
    else if(!UtilityFunctions.areEqual
    (
      getSpecifiedMaxLengthRepresentation(),
      other.getSpecifiedMaxLengthRepresentation()
    )  )
    {
      return false;
    }
    else if(!UtilityFunctions.areEqual( m_format, other.m_format ))
    {
      return false;
    }
    else if(m_accept_new_value_without_asking !=
            other.m_accept_new_value_without_asking )
    {
      return false;
    }
    else if(!m_predefined_values.equals( other.m_predefined_values ))
    {
      // Order-sensitive, like setPredefinedValues.
      return false;
    }

    return true;
  }

//----------------------------

  @Override
  public boolean
  isSubTypeOf( DataType other_partially_anonymous )
  {
    DataType o = UtilityFunctions.getEffectiveType( other_partially_anonymous );

    if(o == null)
    {
      return false;
    }
    else if(this == o)
    {
      return true;
    }
    else if(o.getItemType() != ITEM_TYPE_STRING_SELECTION)
    {
      return false;
    }

    StringSelectionType other = (StringSelectionType)o;

    // This type is a subtype when every value it allows is also allowed by other. For a maximum of
    // 0, meaning unlimited, against other's 10, the check fails, while 8 passes.
    if(!other.m_nullable && m_nullable)
    {
      return false;
    }
    else if((other.m_min_length > 0) && (m_min_length < other.m_min_length))
    {
      return false;
    }
    else if((other.m_max_length > 0) &&
            ((m_max_length > other.m_max_length) || (m_max_length == 0)))
    {
      return false;
    }
    else if((other.m_format != null) &&
            ((m_format == null) || !m_format.equals( other.m_format )))
    {
      return false;
    }

    // Predefined values are not compared.

    return true;
  }

//----------------------------

  @Override
  public void
  addNamedTypeReferrer( NamedTypeReferrer named_type_referrer )
  {
    // Anonymous types keep no referrers, so registration is silently skipped.
    if((m_name == null) || (named_type_referrer == null))
    {
      return;
    }
    else
    {
      m_named_type_referrers.add( named_type_referrer );
    }
  }

//----------------------------

  @Override
  public void
  removeNamedTypeReferrer( NamedTypeReferrer named_type_referrer )
  {
    if((m_name == null) || (named_type_referrer == null))
    {
      return;
    }
    else
    {
      m_named_type_referrers.remove( named_type_referrer );
    }
  }

//----------------------------

  @Override
  public Iterable<NamedTypeReferrer>
  getNamedTypeReferrers()
  {
    // Returns the live set, not a copy.
    return m_named_type_referrers;
  }

//----------------------------

  @Override
  public Collection<NamedTypeReferrer>
  getInternalNamedTypeReferrersCollection()
  {
    return m_named_type_referrers;
  }

//----------------------------

  @Override
  public boolean
  isAlive()
  {
    return m_alive;
  }

//----------------------------

  @Override
  public void
  delete()
  {
    // Marks the type dead before detaching referrers. The loop walks a copy so it is unaffected if
    // a referrer removes itself while detaching.
    m_alive = false;

    HashSet<NamedTypeReferrer> syncees =
      new HashSet<NamedTypeReferrer>( m_named_type_referrers );

    for(NamedTypeReferrer syncee : syncees )
    {
      syncee.detachTypeReference();
    }

    m_named_type_referrers.clear();
    m_named_type_referrers = null;

    if(m_owner != null)
    {
      // Only an owner of this kind is asked to drop the type, but the owner reference is cleared
      // in every case.
      if(m_owner instanceof StringSelectionTypeOwner)
      {
        ((StringSelectionTypeOwner)m_owner).removeOwnedNamedModelItem( this );
      }

      m_owner = null;
    }

    m_validation_errors.clear();
    m_validation_errors = null;
  }

//----------------------------

  @Override
  public String
  getPropertyName( byte property_id )
  {
    // No range check. PROPERTY_NAME maps to index 0, "name", and ids outside 1 to 12 throw
    // ArrayIndexOutOfBoundsException.
    return s_property_names[property_id - PROPERTY_MIN];
  }

//----------------------------

  @Override
  public void
  subItemChanged( @SuppressWarnings( "unused" ) ModelItem sub_item_changed )
  {
    // There are no containment relations in this model item.
  }

//----------------------------

  private void
  markChanged( byte property_id )
  {
    // The owner is notified only when the first bit is set. For example, a first setNullable sets
    // bit 32 and notifies, while later changes stay silent until clearChangedState.
    short changes_old = m_changes;

    m_changes |= (1 << (property_id - PROPERTY_MIN));

    if((changes_old == 0) && (m_changes != 0))
    {
      if(m_owner != null)
      {
        m_owner.subItemChanged( this );
      }
    }

    // Needs a model here; any non-zero state is dropped to 0 and the model is flagged as modified.
    if(m_validation_state != 0)
    {
      // A state change or a validity problem may have disappeared.

      getModel().setModifiedSinceLastValidation();
      setValidationState( (byte)0 );
    }
  }

//----------------------------

  @Override
  public void
  clearChangedState()
  {
    m_changes = 0;
  }

//----------------------------

  @Override
  public boolean
  isChanged
  (
    @SuppressWarnings( "unused" ) boolean recursive
  )
  {
    // recursive has no effect because there are no sub-items.
    return m_changes != 0;
  }

//----------------------------

  @Override
  public boolean
  isPropertyChanged( byte property_id )
  {
    if(!(property_id >= PROPERTY_MIN && property_id <= PROPERTY_MAX))
    {
      return false;
    }

    // For example, PROPERTY_NULLABLE tests bit 1<<5 = 32.
    return (((1 << (property_id - PROPERTY_MIN)) & m_changes) != 0);
  }

//----------------------------

  @Override
  public Iterable<ValidationError>
  getValidationErrors()
  {
    return m_validation_errors;
  }

//----------------------------

  @Override
  public byte
  getValidationState()
  {
    return m_validation_state;
  }

//----------------------------

  @Override
  public void
  resetValidationState
  (
    @SuppressWarnings( "unused" ) boolean recursive
  )
  {
    // Goes through setValidationState, so leaving state 3 notifies the owner, and then the errors
    // are cleared.
    if(m_validation_state != 0)
    {
      setValidationState( (byte)0 );
    }

    m_validation_errors.clear();
  }

//----------------------------

  @Override
  public void
  validationStateChanged
  (
    @SuppressWarnings( "unused" ) ModelItem sub_item_changed
  )
  {
  }

//----------------------------

  private void
  setValidationState( byte state )
  {
    // The owner is notified only on the transition from 2 to 3 or when leaving 3. So 3 to 0
    // notifies, 1 to 3 does not, and 2 to 3 does.
    boolean trigger_user_action =
      ((m_validation_state == 2) &&
       (state == 3)                 ) ||
      ((m_validation_state == 3) &&
       (state != 3)                 );

    m_validation_state = state;

    if(trigger_user_action && (m_owner != null))
    {
      m_owner.validationStateChanged( this );
    }
  }

//----------------------------

  @Override
  public boolean
  validate( ValidationReport report )
  {
    // The checks run independently and each failure goes into both this item's list and the
    // report. A minimum of 5 with a maximum of 3 yields one error, code 61, naming both
    // properties.
    boolean valid = true;

    m_validation_errors.clear();

    if(m_malformed_min_length != null)
    {
      ValidationError ferror = new ValidationError
      (
        this,
        63,
        "Minimum string length is invalid: " + m_malformed_min_length,
        PROPERTY_MIN_LENGTH
      );
      m_validation_errors.add( ferror );
      report.addEntry( ferror );

      valid = false;
    }
    else if(m_min_length < 0)
    {
      ValidationError ferror = new ValidationError
      (
        this,
        63,
        "Minimum string length is invalid: " + m_min_length,
        PROPERTY_MIN_LENGTH
      );
      m_validation_errors.add( ferror );
      report.addEntry( ferror );

      valid = false;
    }

    if(m_malformed_max_length != null)
    {
      ValidationError ferror = new ValidationError
      (
        this,
        62,
        "Maximum string length is invalid: " + m_malformed_max_length,
        PROPERTY_MAX_LENGTH
      );
      m_validation_errors.add( ferror );
      report.addEntry( ferror );

      valid = false;
    }
    else if((m_specified_max_length != null) && (m_max_length <= 0))
    {
      ValidationError ferror = new ValidationError
      (
        this,
        62,
        "Maximum string length is invalid: " + m_max_length,
        PROPERTY_MAX_LENGTH
      );
      m_validation_errors.add( ferror );
      report.addEntry( ferror );

      valid = false;
    }

    // Compared only when both limits are positive, since 0 means no limit.
    if((m_min_length > 0) && (m_max_length >0) && (m_min_length > m_max_length))
    {
      ValidationError ferror = new ValidationError
      (
        this,
        61,
        "Minimal string length " + m_min_length +
             " greater than maximal string length " + m_max_length,
        PROPERTY_MIN_LENGTH
      );
      ferror.addPropertyID( PROPERTY_MAX_LENGTH );
      m_validation_errors.add( ferror );
      report.addEntry( ferror );

      valid = false;
    }

    // Means the format text did not compile in setFormat.
    if((m_format != null) && (m_pattern == null))
    {
      ValidationError ferror = new ValidationError
      (
        this,
        60,
        "Regular expression of string format is invalid",
        PROPERTY_FORMAT
      );
      m_validation_errors.add( ferror );
      report.addEntry( ferror );

      valid = false;
    }

    // 3 for valid and 1 for invalid; setValidationState decides whether the owner hears of it.
    setValidationState( valid?
                          (byte)3
                          :(byte)1 );

    if(valid)
    {
      // Register this model item.
      report.addEntry( this, 0, null );
    }

    return valid;
  }

//----------------------------

  @Override
  public int
  getErrorCount
  (
    @SuppressWarnings( "unused" ) boolean recursive
  )
  {
    return m_validation_errors.size();
  }

//----------------------------

  @Override
  public void
  collectModelFeatures( InformationModelFeatureSet feature_set )
  {
    // Adds one feature name for each constraint in use, plus one naming the context in which the
    // type appears.
    feature_set.add( "stringSelectionType" );

    if(m_nullable)
    {
      feature_set.add( "stringSelectionType.nullable" );
    }

    if(m_min_length > 0)
    {
      feature_set.add( "stringSelectionType.minLength" );
    }

    if(m_max_length > 0)
    {
      feature_set.add( "stringSelectionType.maxLength" );
    }

    if(m_format != null)
    {
      feature_set.add( "stringSelectionType.format" );
    }

    if(!m_predefined_values.isEmpty())
    {
      feature_set.add( "stringSelectionType.predefinedValues" );
    }

    if(m_owner != null)
    {
      String context = null;

      // The context string depends on the owner's item type, and for case 38 on which of the
      // owner's slots holds this type.
      switch(m_owner.getItemType())
      {
        case 33:
        context = "arrayType.of";
        break;

        case 36:
        context = "listType.of";
        break;

        case 37:
        context = "setType.of";
        break;

        case 38:
        // When this type is neither the key nor the value, context stays null and no context
        // feature is added.
        if(((MapType)m_owner).getKeyType() == this)
        {
          context = "mapType.keyOf";
        }
        else if(((MapType)m_owner).getValueType() == this)
        {
          context = "mapType.valueOf";
        }
        break;

      case 49:
      context = "attribute.of";
      break;

      default:
      // Other owners are identified by their full item ID in brackets.
      context = "[" + m_owner.getFullItemID() + "]." + "of";
      break;
      }

      if(context != null)
      {
        feature_set.add( context + "." + "stringSelectionType" );
      }
    }
    else  // An unreferenced type, i.e. not owned.
    {
      // Without an owner, the context is recorded as "[]".
      feature_set.add( "[].of.stringSelectionType" );
    }
  }

//----------------------------

  @Override
  public byte
  executeVisitor( ModelItemVisitor visitor )
  {
    // Only result 2 is passed through; with no sub-items to visit, any other result becomes 0.
    byte visitor_result = visitor.execute( this );

    if(visitor_result == 2)
    {
      return visitor_result;
    }
    else   // Any other result continues.
    {
      return 0;
    }
  }

//----------------------------

  @Override
  public String
  toString()
  {
    // For example, a non-null type with lengths 1 to 5, acceptance off and values a and b prints
    // string_selection[not_null,minlen=1,maxlen=5]{"a","b"}. With all defaults it prints
    // string_selection[accept_new_value_without_asking].
    StringBuilder sb = new StringBuilder( "string_selection" );

    if(!m_nullable    ||
       (m_min_length >   0) ||
       (m_max_length >   0) ||
       (m_format != null  ) ||
       !m_predefined_values.isEmpty() ||
       m_accept_new_value_without_asking)
    {
      sb.append( '[' );

      if(!m_nullable)
      {
        sb.append( "not_null" );
        sb.append( ',' );
      }

      if(m_min_length > 0)
      {
        sb.append( "minlen" );
        sb.append( '=' );
        sb.append( "" + m_min_length );
        sb.append( ',' );
      }

      if(m_max_length > 0)
      {
        sb.append( "maxlen" );
        sb.append( '=' );
        sb.append( "" + m_max_length );
        sb.append( ',' );
      }

      if(m_format != null)
      {
        sb.append( "format" );
        sb.append( '=' );
        sb.append( '"' );
        sb.append( "" + m_format );
        sb.append( '"' );
        sb.append( ',' );
      }

      if(m_accept_new_value_without_asking)
      {
        sb.append( "accept_new_value_without_asking" );
        sb.append( ',' );
      }

      sb.setLength( sb.length() - 1 );    // Remove the latest comma

      sb.append( ']' );

      if(!m_predefined_values.isEmpty())
      {
        sb.append( '{' );
        for(String pv : m_predefined_values  )
        {
          sb.append( '"' );
          sb.append(pv);
          sb.append( '"' );
          sb.append( ',' );
        }
        // Removes the comma after the last value before closing the brace.
        sb.setLength( sb.length() - 1 );    // Remove the latest comma
        sb.append( '}' );
      }
    }

    return sb.toString();
  }

//----------------------------
// end of implementation StringSelectionType
//----------------------------
}

//----------------------------
// end of file StringSelectionType.java
//----------------------------
