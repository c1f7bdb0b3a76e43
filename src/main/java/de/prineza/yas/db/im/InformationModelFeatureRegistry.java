/*
 * Keeps one catalogue of information-model features for the whole process and can write it to a
 * file as XML or as padded three-column text. Each feature is keyed by a dotted name such as
 * "mapType.keyOf.integerType". getRegistry creates the single instance on first use and fills it
 * through init, which calls createFeature once per feature. createFeature stores each entry in the
 * map and widens the running maximum name, symbol and version lengths. write walks
 * ORDERED_FEATURE_NAMES, puts heading comments before selected names, and passes each name to
 * writeFeature, which looks the entry up in the same map. The m_output_* fields and m_writer carry
 * state shared by write and its helpers, and they mean something only while a write call is
 * running.
 */
package de.prineza.yas.db.im;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private and is called only inside getRegistry, so every instance that exists
 * is the one held in s_singleton. ORDERED_FEATURE_NAMES, which decides what write emits and in
 * what order, comes from the implemented constants interface.
 */
public class InformationModelFeatureRegistry implements InformationModelFeatureConstants {

  // -----------------------------------------------------------------------
  // ---- Public constants
  // -----------------------------------------------------------------------
  
  public final static byte OUTPUT_FORMAT_XML                    = 1;
  /**
   * These are the only two codes write recognises. With any other byte, the file is still created
   * and the loop still runs. writeComment and writeFeature then print no text, but writeSeparator
   * prints regardless of format, so the file ends up holding only blank lines.
   */
  public final static byte OUTPUT_FORMAT_CSV_THREE_COLUMN       = 2;
  
  // -----------------------------------------------------------------------
  // ---- Static variables
  // -----------------------------------------------------------------------
  
  private static InformationModelFeatureRegistry s_singleton = null;
  
  // -----------------------------------------------------------------------
  // ---- Member variables
  // -----------------------------------------------------------------------
  
  Map<String, InformationModelFeatureInfo> m_feature_info_map = new HashMap<>();  
  /**
   * Length of the longest name passed to createFeature, used as the pad width of the first CSV
   * column. It only ever grows, so replacing an entry with one that has a shorter name keeps the
   * old, wider value.
   */
  private int m_max_length_feature_name    = 0;
  /**
   * Length of the longest non-null symbol passed to createFeature, kept in step with the name and
   * version maxima.
   */
  private int m_max_length_feature_symbol  = 0;
  /**
   * Length of the longest non-null version passed to createFeature, used as the pad width of the
   * second CSV column. For the entries init creates, every version is "0.1", so the value is 3
   * unless a longer version is registered.
   */
  private int m_max_length_feature_version = 0;

  /**
   * This is the widest literal that writeFeature's switch can produce. The others are 10
   * characters for PRODUCTION and DEPRECATED, 9 for PROTOTYPE and 7 for TESTING.
   */
  private static final int s_max_length_feature_status_literal = 12; // 12 = length of string "EXPERIMENTAL"
  
  /**
   * Format code of the write in progress. writeComment and writeFeature read it to choose between
   * XML and CSV text instead of receiving it as a parameter.
   */
  private byte     m_output_format;
  /**
   * String.format pattern for CSV rows, rebuilt at the start of every write from the maxima as
   * they are then. Entries added between two writes can therefore change the column widths of the
   * second write.
   */
  private String   m_output_format_string_csv_three_column;
  /**
   * Text before the first dot of the last feature written. write resets it to "" so that the first
   * feature, whenever its prefix is non-empty, opens a new block.
   */
  private String   m_output_prev_feature_name_prefix;
  /**
   * Set when the next feature must be preceded by a blank line. writeComment sets it after a
   * heading, and writeFeature sets it when the prefix changes. writeFeature clears it once the
   * separator is printed, so each block gets exactly one leading blank line from this flag.
   */
  private boolean  m_output_begin_new_block;
  /**
   * Non-null only between opening and closing the file inside write. It is null before the first
   * write and after each one, so the private output helpers cannot be called outside write.
   */
  private PrintWriter m_writer;

  
  // -----------------------------------------------------------------------
  // ---- Constructors + public methods
  // -----------------------------------------------------------------------

  private InformationModelFeatureRegistry() {
  }

  /**
   * Synchronized on the class, so two threads that call this first at the same moment cannot both
   * construct and fill an instance. A second caller blocks until init has finished, so it receives
   * a fully populated registry.
   */
  public static synchronized InformationModelFeatureRegistry getRegistry() {
    if (s_singleton == null) {
      s_singleton = new InformationModelFeatureRegistry();
      // s_singleton is assigned before init runs. A getRegistry call made from inside init would
      // therefore get the partly filled instance rather than recursing, although init itself makes
      // no such call.
      s_singleton.init();
    }
    return s_singleton;
  }
  
  /**
   * Exact-key map lookup that returns null for any name without an entry, including names not
   * registered by init. Unlike read and write, it is not synchronized.
   */
  public InformationModelFeatureInfo getFeatureInfo(final String feature_name) {
    return m_feature_info_map.get(feature_name);
  }
  
  /**
   * Wraps the path in a File. As File does, a relative path is resolved against the process
   * working directory.
   */
  public boolean read(final String pathnameXml) {
    return read(new File(pathnameXml));
  }
  
  /**
   * Uses a new InformationModelFeatureReader for each call and returns its boolean result
   * unchanged. Synchronizing on the registry keeps a read on this instance from overlapping a
   * write on it.
   */
  public synchronized boolean read(final File fileXml) {
    return new InformationModelFeatureReader().read(fileXml);
  }
  
  /**
   * Overload taking a path string. It has the same format codes and the same IOException behaviour
   * as the File version.
   */
  public void write(final String pathnameXml, final byte output_format) throws IOException {
    write(new File(pathnameXml), output_format);
  }
  
  /**
   * Synchronized because write and its helpers pass the format, prefix, block flag and writer
   * through instance fields. Two overlapping writes would otherwise mix one another's state and
   * output streams.
   */
  public synchronized void write(final File fileXml, final byte output_format) throws IOException {
    m_output_format = output_format;
    // The first two columns are left-justified to the current maxima, and the third is left as it
    // is. For example, if the longest registered name has 39 characters and the longest version 3,
    // the pattern is "%-39s, %-3s, %s". %-Ns pads but never truncates, so longer values push their
    // row's later columns to the right.
    m_output_format_string_csv_three_column = "%-" + m_max_length_feature_name + "s, %-" + m_max_length_feature_version + "s, %s";
    // FileWriter creates the target or truncates an existing one, and its IOException is what
    // reaches the caller. PrintWriter does not throw on later write failures; it records them for
    // checkError instead.
    m_writer = new PrintWriter(new BufferedWriter(new FileWriter(fileXml)));
    // Reset on every call so that block tracking from an earlier write does not carry into this
    // one.
    m_output_prev_feature_name_prefix = "";
    m_output_begin_new_block = false;
    // The XML prolog and opening root element are written once here. The matching closing tag is
    // written after the loop.
    if (m_output_format == OUTPUT_FORMAT_XML) {
      m_writer.println("<?xml version=\"1.0\"?>");
      m_writer.println("<ModelFeatureInfoSet>");
    }
    // Output order is the order of ORDERED_FEATURE_NAMES, not the iteration order of the HashMap.
    // A listed name with no map entry is still written, just without the entry's fields. A map
    // entry whose name is not listed is never written.
    for (int i=0; i<ORDERED_FEATURE_NAMES.length; i++) {
      // Headings are inserted only before these seven exact names. A renamed key therefore loses
      // its heading, and the heading text is written exactly as given, without translation or
      // escaping.
      if (ORDERED_FEATURE_NAMES[i].equals("model")) {
        writeComment("Informationsmodell");        
      } else if (ORDERED_FEATURE_NAMES[i].equals("namespace")) {
        writeComment("Namensraum");
      } else if (ORDERED_FEATURE_NAMES[i].equals("ordinaryClass")) {
        writeComment("Klassen-Varianten");
      } else if (ORDERED_FEATURE_NAMES[i].equals("attribute")) {
        writeComment("Attribut-Varianten");
      } else if (ORDERED_FEATURE_NAMES[i].equals("booleanType")) {
        writeComment("Vordefinierte primitive Datentypen");
      } else if (ORDERED_FEATURE_NAMES[i].equals("enumerationType.anonymous")) {
        writeComment("Konstruktoren fuer benutzerdefinierte Typen");
      } else if (ORDERED_FEATURE_NAMES[i].equals("arrayType")) {
        writeComment("sonstige klassische Typ-Konstruktoren");
      }
      // Each listed name is written once per pass, after any heading chosen above. The heading's
      // block flag is already set when writeFeature checks it, so the heading is followed by a
      // blank line before the feature.
      writeFeature(ORDERED_FEATURE_NAMES[i]);
    }
    // Closes the root element opened before the loop. The blank line before it separates the last
    // feature block from the closing tag.
    if (m_output_format == OUTPUT_FORMAT_XML) {
      m_writer.println();
      m_writer.println("</ModelFeatureInfoSet>");
    }
    // close flushes the BufferedWriter and releases the file; without it, the last part of the
    // output could stay in the buffer. Setting m_writer to null marks that no write is in
    // progress.
    m_writer.close();
    m_writer = null;
  }
  
  /**
   * Prints one blank line in every format. It is the only thing that separates blocks of features
   * in the output.
   */
  private void writeSeparator() {
    m_writer.println();
  }

  
  /**
   * XML headings become comments indented by two spaces, and CSV headings become lines that begin
   * with "// ". In both cases a blank line comes first. Setting the block flag makes the next
   * feature print a second blank line, so in XML a heading appears as an empty line, "
   * <!--Informationsmodell -->", an empty line, and then the feature element.
   */
  private void writeComment(final String comment) {
    if (m_output_format == OUTPUT_FORMAT_XML) { 
      m_writer.println();
      m_writer.print("  <!--");
      m_writer.print(comment);
      m_writer.println(" -->");
    } else if (m_output_format == OUTPUT_FORMAT_CSV_THREE_COLUMN) {
      m_writer.println();
      m_writer.println("// " + comment);
    }
    m_output_begin_new_block = true;
  }

  /**
   * Writes one entry for the given name. The fields are read from the map when an entry exists,
   * and a blank line is printed first if this name starts a new block.
   */
  private void writeFeature(final String feature_name) {
    // This returns the same object as this, because the private constructor is used only in
    // getRegistry. FR.m_feature_info_map is therefore this instance's own map.
    final InformationModelFeatureRegistry FR = InformationModelFeatureRegistry.getRegistry();
    final InformationModelFeatureInfo fi = FR.m_feature_info_map.get(feature_name);
    // Every field starts as null or 0 so that a name with no entry still produces output. XML then
    // writes only the Feature element and its id. CSV writes an empty id column, an empty version
    // column and an empty status.
    String feature_id = null;
    String feature_symbol = null;
    String feature_version = null;
    byte feature_status = 0;
    String feature_status_literal = null;
    String feature_description = null;
    if (fi != null) {
      feature_id = fi.getID();
      feature_symbol = fi.getSymbol();
      feature_version = fi.getVersion();
      feature_status = fi.getStatus();
      feature_description = fi.getDescription();
    }
    // Status codes 1 to 5 map to fixed literals. Code 0, which a missing entry leaves in place,
    // and any other code give an empty literal. createFeature stores only codes 1 to 4, so
    // DEPRECATED never comes from entries it created.
    switch (feature_status) {
      case 1: feature_status_literal = "EXPERIMENTAL"; break;
      case 2: feature_status_literal = "TESTING"; break;
      case 3: feature_status_literal = "PROTOTYPE"; break;
      case 4: feature_status_literal = "PRODUCTION"; break;
      case 5: feature_status_literal = "DEPRECATED"; break;
      default: feature_status_literal = "";
      break;
    }

    // Only the text before the first dot counts. "model.status.design" follows "model" with no
    // blank line between them, while "namespace" after any "model" entry changes the prefix and
    // opens a new block.
    final String feature_name_prefix = getFeatureNamePrefix(feature_name);
    if (!feature_name_prefix.equals(m_output_prev_feature_name_prefix)) {
      m_output_begin_new_block = true;
      m_output_prev_feature_name_prefix = feature_name_prefix;
    }
    // The separator is printed before the entry, so the blank line opens the new block instead of
    // closing the previous one. Clearing the flag keeps later entries with the same prefix on
    // consecutive lines.
    if (m_output_begin_new_block) {
      writeSeparator();
      m_output_begin_new_block = false;
    }
    // In XML, the id attribute is the feature_name argument, not fi.getID(). Symbol, Version,
    // Status and Description follow as optional child elements, each on its own line with four
    // spaces of indentation.
    if (m_output_format == OUTPUT_FORMAT_XML) {
      m_writer.print("  <Feature id=\"");
      m_writer.print(feature_name);
      m_writer.println("\">");
      // Optional children are skipped only when null. Every entry init creates has a description
      // of "", which is not null, so it prints as an empty Description element.
      if (feature_symbol != null) {
        m_writer.print("    <Symbol>");
        m_writer.print(feature_symbol);
        m_writer.println("</Symbol>");
      }
      if (feature_version != null) {
        m_writer.print("    <Version>");
        m_writer.print(feature_version);
        m_writer.println("</Version>");
      }
      // byte is signed, so only codes 1 to 127 produce a Status element. An unknown positive code
      // such as 6 gives "<Status></Status>" with nothing inside, because the switch leaves its
      // literal as "".
      if (feature_status > 0) {
        m_writer.print("    <Status>");
        m_writer.print(feature_status_literal);
        m_writer.println("</Status>");
      }
      if (feature_description != null) {
        m_writer.print("    <Description>");
        m_writer.print(feature_description);
        m_writer.println("</Description>");
      }
      m_writer.println("  </Feature>");
    } else if (m_output_format == OUTPUT_FORMAT_CSV_THREE_COLUMN) {
      // The CSV id column takes the entry's ID, trimmed, not the feature_name argument. A null ID
      // becomes "" so that String.format pads an empty cell instead of printing "null".
      if (feature_id == null) {
        feature_id = "";
      } else {
        feature_id = feature_id.trim();
      }
      // Versions get the same treatment: they are trimmed, and a missing version becomes "". This
      // keeps the second column aligned to the pad width taken from the untrimmed lengths recorded
      // by createFeature.
      if (feature_version == null) {
        feature_version = "";
      } else {
        feature_version = feature_version.trim();
      }
      // Worked row: with the pattern "%-39s, %-3s, %s", an ID of "model", version "0.1" and status
      // 4 produce "model" followed by 34 spaces, then ", 0.1, PRODUCTION". A missing entry gives
      // 39 spaces, ", ", three spaces, and ", " with nothing after it.
      final String line = String.format(m_output_format_string_csv_three_column, 
          feature_id, feature_version, feature_status_literal);
      m_writer.println(line);
    }
  }
  
  /**
   * Returns the text before the first dot, or the whole name when it has no dot. For example,
   * "mapType.keyOf.integerType" gives "mapType", "model" gives "model", and a leading dot gives
   * "". A null name throws NullPointerException from indexOf.
   */
  private String getFeatureNamePrefix(final String feature_name) {
    final int pos = feature_name.indexOf('.');
    if (pos > -1) {
      return feature_name.substring(0, pos);
    } else {
      return feature_name;
    }
  }

  /**
   * Builds one entry and stores it under its name. put replaces an existing entry with the same
   * name, while the length maxima keep whatever the earlier entry raised them to.
   */
  private void createFeature(final String version, byte status, String name, final String symbol, final String description) {
    // Null or empty names are dropped without creating an entry and without changing any maximum.
    if (name == null || name.isEmpty()) {
      return;
    }
    // Any code outside 1 to 4 is stored as 1, which writeFeature prints as EXPERIMENTAL. This
    // includes 0, negative values and 5, which writeFeature's switch would otherwise print as
    // DEPRECATED. Only the local parameter is changed.
    if (status != 1 && status != 2 && status != 3 && status != 4) {
      status = 1; // default
    }
    // The description is attached after construction. A null description passed by a caller would
    // later make writeFeature leave out the XML Description element for this entry.
    final InformationModelFeatureInfo fi = new InformationModelFeatureInfo(name, symbol, version, status);
    fi.setDescription(description);
    m_feature_info_map.put(name, fi);
    // Each maximum is raised only by a non-null value longer than the current one. Null symbols or
    // versions leave their maxima untouched, and the name check repeats a condition that already
    // returned early above.
    if (name != null && m_max_length_feature_name < name.length()) {
      m_max_length_feature_name = name.length();
    }
    if (symbol != null && m_max_length_feature_symbol < symbol.length()) {
      m_max_length_feature_symbol = symbol.length();
    }
    if (version != null && m_max_length_feature_version < version.length()) {
      m_max_length_feature_version = version.length();
    }
  }

  /**
   * Registers the built-in catalogue, one createFeature call per name. The order of calls affects
   * neither the HashMap nor the maxima, which only grow. The order of output is set by
   * ORDERED_FEATURE_NAMES in write, and a name registered twice keeps the values of the later
   * call.
   */
  private void init() {
    // One version string shared by every entry. Its length, 3, becomes the version pad width
    // unless a longer version is registered later.
    final String VERSION = "0.1";
    final byte EXPERIMENTAL = 1;
    // Local codes matching writeFeature's switch: 1 prints EXPERIMENTAL and 4 prints PRODUCTION.
    // In the calls below, only the top-level "model" entry is registered with PRODUCTION.
    final byte PRODUCTION = 4;
    
    // ---- Modell-Features ----

    createFeature(VERSION, PRODUCTION, "model",                 "FEATURE_MODEL", "");
    // Names in one group share the text before their first dot, here "model". write therefore
    // prints no blank line between them, as long as ORDERED_FEATURE_NAMES lists them next to one
    // another.
    createFeature(VERSION, EXPERIMENTAL, "model.documentation", "FEATURE_MODEL_DOCUMENTATION", "");
    
    // Status sub-features sit two dots deep. getFeatureNamePrefix still reduces
    // "model.status.design" to "model", so the deeper dot does not open a block of its own.
    createFeature(VERSION, EXPERIMENTAL, "model.status",              "FEATURE_MODEL_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "model.status.design",       "FEATURE_MODEL_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "model.status.testing",      "FEATURE_MODEL_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "model.status.prototype",    "FEATURE_MODEL_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "model.status.production",   "FEATURE_MODEL_STATUS_PRODUCTION", "");

    createFeature(VERSION, EXPERIMENTAL, "model.version",       "FEATURE_MODEL_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "model.namespace",     "FEATURE_MODEL_NAMESPACE", "");

    // "model.ordinaryClass" is a separate key from the top-level "ordinaryClass". Lookups are
    // exact string matches, and the two fall into different output blocks.
    createFeature(VERSION, EXPERIMENTAL, "model.ordinaryClass",  "FEATURE_MODEL_ORDINARY_CLASS", "");
    createFeature(VERSION, EXPERIMENTAL, "model.interfaceClass", "FEATURE_MODEL_INTERFACE_CLASS", "");
    createFeature(VERSION, EXPERIMENTAL, "model.mixinClass",     "FEATURE_MODEL_MIXIN_CLASS", "");
    createFeature(VERSION, EXPERIMENTAL, "model.roleClass",      "FEATURE_MODEL_ROLE_CLASS", "");
    createFeature(VERSION, EXPERIMENTAL, "model.linkClass",      "FEATURE_MODEL_LINK_CLASS", "");

    createFeature(VERSION, EXPERIMENTAL, "model.enumerationType", "FEATURE_MODEL_ENUMERATION_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "model.typedef",          "FEATURE_MODEL_TYPEDEF", "");
    
    // ---- Namespace-Features ----
    
    // Namespace
    createFeature(VERSION, EXPERIMENTAL, "namespace",                      "FEATURE_NAMESPACE", "");
    
    // Namespace documentation
    createFeature(VERSION, EXPERIMENTAL, "namespace.documentation",       "FEATURE_NAMESPACE_DOCUMENTATION", "");
    
    // Namespace status
    createFeature(VERSION, EXPERIMENTAL, "namespace.status",               "FEATURE_NAMESPACE_STATUS", "");
    // Same pattern of status sub-features as for the model group. Their prefix is "namespace", so
    // they stay inside the block opened by the "namespace" heading.
    createFeature(VERSION, EXPERIMENTAL, "namespace.status.design",        "FEATURE_NAMESPACE_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.status.testing",       "FEATURE_NAMESPACE_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.status.prototype",     "FEATURE_NAMESPACE_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.status.production",    "FEATURE_NAMESPACE_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.status.deprecated",    "FEATURE_NAMESPACE_STATUS_DEPRECATED", "");
    
    // Namespace availability
    createFeature(VERSION, EXPERIMENTAL, "namespace.availableSinceVersion",   "FEATURE_NAMESPACE_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.unmodifiedSinceVersion",  "FEATURE_NAMESPACE_UNMODIFIED_SINCE_VERSION", "");
    
    // Namespace deprecation
    createFeature(VERSION, EXPERIMENTAL, "namespace.deprecated",                  "FEATURE_NAMESPACE_DEPRECATED", "");
    // Three-part name. The block is still decided by "namespace" alone, so this entry sits in the
    // same run of lines as "namespace.deprecated".
    createFeature(VERSION, EXPERIMENTAL, "namespace.deprecated.sinceVersion",    "FEATURE_NAMESPACE_DEPRECATED_SINCE_VERSION", "");
    
    // Namespace structure
    createFeature(VERSION, EXPERIMENTAL, "namespace.nested",             "FEATURE_NAMESPACE_NESTED", "");
    
    // Namespace contents
    createFeature(VERSION, EXPERIMENTAL, "namespace.ordinaryClass",  "FEATURE_NAMESPACE_ORDINARY_CLASS",  "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.interfaceClass", "FEATURE_NAMESPACE_INTERFACE_CLASS", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.mixinClass",     "FEATURE_NAMESPACE_MIXIN_CLASS",     "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.roleClass",      "FEATURE_NAMESPACE_ROLE_CLASS",      "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.linkClass",      "FEATURE_NAMESPACE_LINK_CLASS",      "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.enumerationType","FEATURE_NAMESPACE_ENUMERATION_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "namespace.typedef",         "FEATURE_NAMESPACE_TYPEDEF",         "");
    
    // ---- Ordinary-Class Features ----

    // Ordinary Class
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass",                                "FEATURE_ORDINARY_CLASS", "");

    // If ORDERED_FEATURE_NAMES lists "ordinaryClass", write puts its heading in front of that
    // name. Entries after it that begin with "ordinaryClass." continue the same block.
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.documentation",                  "FEATURE_ORDINARY_CLASS_DOCUMENTATION", "");
    
    // Ordinary Class: Status
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.status",                         "FEATURE_ORDINARY_CLASS_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.status.design",                  "FEATURE_ORDINARY_CLASS_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.status.testing",                 "FEATURE_ORDINARY_CLASS_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.status.prototype",               "FEATURE_ORDINARY_CLASS_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.status.production",              "FEATURE_ORDINARY_CLASS_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.status.deprecated",              "FEATURE_ORDINARY_CLASS_STATUS_DEPRECATED", "");

    // Ordinary Class: Availability
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.availableSinceVersion",        "FEATURE_ORDINARY_CLASS_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.unmodifiedSinceVersion",       "FEATURE_ORDINARY_CLASS_UNMODIFIED_SINCE_VERSION", "");

    // Ordinary Class: Deprecation
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.deprecated",                     "FEATURE_ORDINARY_CLASS_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.deprecated.sinceVersion",       "FEATURE_ORDINARY_CLASS_DEPRECATED_SINCE_VERSION", "");
    
    // Ordinary Class: Nesting
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.nested",                         "FEATURE_ORDINARY_CLASS_NESTED", "");
    
    // Ordinary Class: Class structure
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.abstract",                       "FEATURE_ORDINARY_CLASS_ABSTRACT", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.singleton",                      "FEATURE_ORDINARY_CLASS_SINGLETON", "");
    
    // Ordinary Class: Inheritance
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.inheritance",                    "FEATURE_ORDINARY_CLASS_INHERITANCE", "");
    // In the CSV columns, dotted names like this count toward the name maximum with their full
    // length, dots included: "ordinaryClass.inheritance.multiple" adds 34 characters.
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.inheritance.multiple",           "FEATURE_ORDINARY_CLASS_INHERITANCE_MULTIPLE", "");
    
    // Ordinary Class: Member types
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.enumerationType", "FEATURE_ORDINARY_CLASS_ENUMERATION_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.typedef",          "FEATURE_ORDINARY_CLASS_TYPEDEF", "");
    
    // Ordinary Class: Members
    createFeature(VERSION, EXPERIMENTAL, "ordinaryClass.attribute", "FEATURE_ORDINARY_CLASS_ATTRIBUTE", "");

    // ---- Interface Class Features ----
    
    // Interface class
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass",         "FEATURE_INTERFACE_CLASS", "");

    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.documentation",    "FEATURE_INTERFACE_CLASS_DOCUMENTATION", "");
    
    // Interface class status
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.status",           "FEATURE_INTERFACE_CLASS_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.status.design",    "FEATURE_INTERFACE_CLASS_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.status.testing",   "FEATURE_INTERFACE_CLASS_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.status.prototype", "FEATURE_INTERFACE_CLASS_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.status.production","FEATURE_INTERFACE_CLASS_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.status.deprecated","FEATURE_INTERFACE_CLASS_STATUS_DEPRECATED", "");
    
    // Interface class availability
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.availableSinceVersion", "FEATURE_INTERFACE_CLASS_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.unmodifiedSinceVersion", "FEATURE_INTERFACE_CLASS_UNMODIFIED_SINCE_VERSION", "");
    
    // Interface class deprecation
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.deprecated",            "FEATURE_INTERFACE_CLASS_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.deprecated.sinceVersion", "FEATURE_INTERFACE_CLASS_DEPRECATED_SINCE_VERSION", "");

    // Interface class inheritance
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.inheritance",            "FEATURE_INTERFACE_CLASS_INHERITANCE", "");
    // The interface-class entries follow the same naming scheme as the ordinary-class ones, and
    // each is still a distinct exact key.
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.inheritance.multiple",   "FEATURE_INTERFACE_CLASS_INHERITANCE_MULTIPLE", "");
    
    // Interface class member types
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.enumerationType",   "FEATURE_INTERFACE_CLASS_ENUMERATION_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.typedef",            "FEATURE_INTERFACE_CLASS_TYPEDEF", "");
    
    // Interface class members
    createFeature(VERSION, EXPERIMENTAL, "interfaceClass.attribute",          "FEATURE_INTERFACE_CLASS_ATTRIBUTE", "");
    
    // ---- Mixin Class Features ----

    // Mixin class
    createFeature(VERSION, EXPERIMENTAL, "mixinClass",                         "FEATURE_MIXIN_CLASS", "");

    createFeature(VERSION, EXPERIMENTAL, "mixinClass.documentation",                  "FEATURE_MIXIN_CLASS_DOCUMENTATION", "");
    
    // Mixin class: Status
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.status",                         "FEATURE_MIXIN_CLASS_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.status.design",                  "FEATURE_MIXIN_CLASS_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.status.testing",                 "FEATURE_MIXIN_CLASS_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.status.prototype",               "FEATURE_MIXIN_CLASS_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.status.production",              "FEATURE_MIXIN_CLASS_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.status.deprecated",              "FEATURE_MIXIN_CLASS_STATUS_DEPRECATED", "");

    // Mixin class: Availability
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.availableSinceVersion",        "FEATURE_MIXIN_CLASS_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.unmodifiedSinceVersion",       "FEATURE_MIXIN_CLASS_UNMODIFIED_SINCE_VERSION", "");

    // Mixin class: Deprecation
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.deprecated",                     "FEATURE_MIXIN_CLASS_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.deprecated.sinceVersion",       "FEATURE_MIXIN_CLASS_DEPRECATED_SINCE_VERSION", "");
    
    // Mixin class: Inheritance
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.inheritance",                    "FEATURE_MIXIN_CLASS_INHERITANCE", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.inheritance.multiple",           "FEATURE_MIXIN_CLASS_INHERITANCE_MULTIPLE", "");
    
    // Mixin class: Member types
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.enumerationType", "FEATURE_MIXIN_CLASS_ENUMERATION_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.typedef",          "FEATURE_MIXIN_CLASS_TYPEDEF", "");

    // Mixin class: Members
    createFeature(VERSION, EXPERIMENTAL, "mixinClass.attribute", "FEATURE_MIXIN_CLASS_ATTRIBUTE", "");
    
    // ---- Role Class Features ----
    
    createFeature(VERSION, EXPERIMENTAL, "roleClass",                     "FEATURE_ROLE_CLASS", "");
    
    // Role class documentation
    createFeature(VERSION, EXPERIMENTAL, "roleClass.documentation",                              "FEATURE_ROLE_CLASS_DOCUMENTATION", "");
    
    // Role class status
    createFeature(VERSION, EXPERIMENTAL, "roleClass.status",                                     "FEATURE_ROLE_CLASS_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.status.design",                              "FEATURE_ROLE_CLASS_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.status.testing",                             "FEATURE_ROLE_CLASS_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.status.prototype",                           "FEATURE_ROLE_CLASS_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.status.production",                          "FEATURE_ROLE_CLASS_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.status.deprecated",                          "FEATURE_ROLE_CLASS_STATUS_DEPRECATED", "");
    
    // Role class availability
    createFeature(VERSION, EXPERIMENTAL, "roleClass.availableSinceVersion",                   "FEATURE_ROLE_CLASS_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.unmodifiedSinceVersion",                  "FEATURE_ROLE_CLASS_UNMODIFIED_SINCE_VERSION", "");
    
    // Role class deprecation
    createFeature(VERSION, EXPERIMENTAL, "roleClass.deprecated",                        "FEATURE_ROLE_CLASS_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.deprecated.sinceVersion",          "FEATURE_ROLE_CLASS_DEPRECATED_SINCE_VERSION", "");
    
    // Role class inheritance
    createFeature(VERSION, EXPERIMENTAL, "roleClass.inheritance",                               "FEATURE_ROLE_CLASS_INHERITANCE", "");
    createFeature(VERSION, EXPERIMENTAL, "roleClass.inheritance.multiple",                      "FEATURE_ROLE_CLASS_INHERITANCE_MULTIPLE", "");

    // Role class members
    createFeature(VERSION, EXPERIMENTAL, "roleClass.attribute",                                 "FEATURE_ROLE_CLASS_ATTRIBUTE", "");
    
    // ---- Link Class Features ----

    createFeature(VERSION, EXPERIMENTAL, "linkClass",                     "FEATURE_LINK_CLASS", "");
    
    // Link class documentation
    createFeature(VERSION, EXPERIMENTAL, "linkClass.documentation",                              "FEATURE_LINK_CLASS_DOCUMENTATION", "");
    
    // Link class status
    createFeature(VERSION, EXPERIMENTAL, "linkClass.status",                                     "FEATURE_LINK_CLASS_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.status.design",                              "FEATURE_LINK_CLASS_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.status.testing",                             "FEATURE_LINK_CLASS_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.status.prototype",                           "FEATURE_LINK_CLASS_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.status.production",                          "FEATURE_LINK_CLASS_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.status.deprecated",                          "FEATURE_LINK_CLASS_STATUS_DEPRECATED", "");
    
    // Link class availability
    createFeature(VERSION, EXPERIMENTAL, "linkClass.availableSinceVersion",                   "FEATURE_LINK_CLASS_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.unmodifiedSinceVersion",                  "FEATURE_LINK_CLASS_UNMODIFIED_SINCE_VERSION", "");
    
    // Link class deprecation
    createFeature(VERSION, EXPERIMENTAL, "linkClass.deprecated",                        "FEATURE_LINK_CLASS_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.deprecated.sinceVersion",          "FEATURE_LINK_CLASS_DEPRECATED_SINCE_VERSION", "");
    
    // Registered for the link-class group as well as the ordinary-class group. Each group keeps
    // its own key, and neither entry affects the other.
    createFeature(VERSION, EXPERIMENTAL, "linkClass.abstract",                          "FEATURE_LINK_CLASS_ABSTRACT", "");
    
    // Link class inheritance
    createFeature(VERSION, EXPERIMENTAL, "linkClass.inheritance",                               "FEATURE_LINK_CLASS_INHERITANCE", "");
    createFeature(VERSION, EXPERIMENTAL, "linkClass.inheritance.multiple",                      "FEATURE_LINK_CLASS_INHERITANCE_MULTIPLE", "");

    // Link class members
    createFeature(VERSION, EXPERIMENTAL, "linkClass.attribute",                                 "FEATURE_LINK_CLASS_ATTRIBUTE", "");
    
    // ---- Attribut-Features ----

    createFeature(VERSION, EXPERIMENTAL, "attribute",              "FEATURE_ATTRIBUTE", "");
    
    // Attribut documentation
    createFeature(VERSION, EXPERIMENTAL, "attribute.documentation",               "FEATURE_ATTRIBUTE_DOCUMENTATION", "");
    
    // Attribut status
    createFeature(VERSION, EXPERIMENTAL, "attribute.status",                      "FEATURE_ATTRIBUTE_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.status.design",               "FEATURE_ATTRIBUTE_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.status.testing",              "FEATURE_ATTRIBUTE_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.status.prototype",            "FEATURE_ATTRIBUTE_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.status.production",           "FEATURE_ATTRIBUTE_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.status.deprecated",           "FEATURE_ATTRIBUTE_STATUS_DEPRECATED", "");
    
    // Attribut availability
    createFeature(VERSION, EXPERIMENTAL, "attribute.availableSinceVersion",    "FEATURE_ATTRIBUTE_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.unmodifiedSinceVersion",   "FEATURE_ATTRIBUTE_UNMODIFIED_SINCE_VERSION", "");
    
    // Attribut deprecation
    createFeature(VERSION, EXPERIMENTAL, "attribute.deprecated",         "FEATURE_ATTRIBUTE_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.deprecated.sinceVersion", "FEATURE_ATTRIBUTE_DEPRECATED_SINCE_VERSION", "");
    
    // Attribute types
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.nullableType",          "FEATURE_ATTRIBUTE_OF_NULLABLE_TYPE", "");
    // "attribute.of.…" names share the prefix "attribute", so in write they join the block that
    // follows the "attribute" heading, provided they are listed next to it.
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.booleanType",           "FEATURE_ATTRIBUTE_OF_BOOLEAN_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.characterType",         "FEATURE_ATTRIBUTE_OF_CHARACTER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.floatType",             "FEATURE_ATTRIBUTE_OF_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.integerType",           "FEATURE_ATTRIBUTE_OF_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.stringType",            "FEATURE_ATTRIBUTE_OF_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.arrayType",             "FEATURE_ATTRIBUTE_OF_ARRAY_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.listType",              "FEATURE_ATTRIBUTE_OF_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.mapType",               "FEATURE_ATTRIBUTE_OF_MAP_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "attribute.of.setType",               "FEATURE_ATTRIBUTE_OF_SET_TYPE", "");

    // ---- Boolean-Type Features ----
    
    // Boolean type
    createFeature(VERSION, EXPERIMENTAL, "booleanType",        "FEATURE_BOOLEAN_TYPE", "");
    
    // Boolean type nullability
    createFeature(VERSION, EXPERIMENTAL, "booleanType.nullable", "FEATURE_BOOLEAN_TYPE_NULLABLE", "");

    // ---- Character-Type Features ----

    createFeature(VERSION, EXPERIMENTAL, "characterType",        "FEATURE_CHARACTER_TYPE", "");
    // If ORDERED_FEATURE_NAMES lists the primitive-type names one after another, each new prefix
    // ("booleanType", "characterType", "floatType" and so on) opens its own block with a blank
    // line.
    createFeature(VERSION, EXPERIMENTAL, "characterType.nullable", "FEATURE_CHARACTER_TYPE_NULLABLE", "");
    
    // Character-Type Charset
    createFeature(VERSION, EXPERIMENTAL, "characterType.characterSetBase",        "FEATURE_CHARACTER_TYPE_CHARACTER_SET_BASE", "");
    createFeature(VERSION, EXPERIMENTAL, "characterType.restrictedCharacterSet", "FEATURE_CHARACTER_TYPE_RESTRICTED_CHARACTER_SET", "");
    
    // ---- Float-Type Features ----
    
    createFeature(VERSION, EXPERIMENTAL, "floatType",            "FEATURE_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "floatType.nullable",            "FEATURE_FLOAT_TYPE_NULLABLE", "");
    
    // Float-Type precision
    createFeature(VERSION, EXPERIMENTAL, "floatType.doublePrecision",            "FEATURE_FLOAT_TYPE_DOUBLE_PRECISION", "");
    
    // Float-Type range
    createFeature(VERSION, EXPERIMENTAL, "floatType.minValue",                  "FEATURE_FLOAT_TYPE_MIN_VALUE", "");
    createFeature(VERSION, EXPERIMENTAL, "floatType.maxValue",                  "FEATURE_FLOAT_TYPE_MAX_VALUE", "");
    
    // ---- Integer-Type Features ----
    
    createFeature(VERSION, EXPERIMENTAL, "integerType",          "FEATURE_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "integerType.nullable", "FEATURE_INTEGER_TYPE_NULLABLE", "");
    
    // Integer-Type range
    createFeature(VERSION, EXPERIMENTAL, "integerType.minValue", "FEATURE_INTEGER_TYPE_MIN_VALUE", "");
    createFeature(VERSION, EXPERIMENTAL, "integerType.maxValue", "FEATURE_INTEGER_TYPE_MAX_VALUE", "");
    
    // Integer-Type implementation type
    createFeature(VERSION, EXPERIMENTAL, "integerType.implementationType", "FEATURE_INTEGER_TYPE_IMPLEMENTATION_TYPE", "");

    // ---- String-Type Features ----

    createFeature(VERSION, EXPERIMENTAL, "stringType",         "FEATURE_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "stringType.nullable",     "FEATURE_STRING_TYPE_NULLABLE", "");
    
    // String-Type charset
    createFeature(VERSION, EXPERIMENTAL, "stringType.characterSetBase",        "FEATURE_STRING_TYPE_CHARACTER_SET_BASE", "");
    createFeature(VERSION, EXPERIMENTAL, "stringType.restrictedCharacterSet", "FEATURE_STRING_TYPE_RESTRICTED_CHARACTER_SET", "");
    
    // String-Type length constraints
    createFeature(VERSION, EXPERIMENTAL, "stringType.minLength", "FEATURE_STRING_TYPE_MIN_LENGTH", "");
    createFeature(VERSION, EXPERIMENTAL, "stringType.maxLength", "FEATURE_STRING_TYPE_MAX_LENGTH", "");
    
    // String-Type format
    createFeature(VERSION, EXPERIMENTAL, "stringType.format", "FEATURE_STRING_TYPE_FORMAT", "");
    
    // ---- Enumeration-Type Features ----

    createFeature(VERSION, EXPERIMENTAL, "enumerationType",                           "FEATURE_ENUMERATION_TYPE", "");
    // write puts a heading before this exact name, not before "enumerationType". The heading
    // therefore appears between "enumerationType" and "enumerationType.anonymous" when they are
    // listed in that order, because both share one prefix.
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.anonymous",                 "FEATURE_ENUMERATION_TYPE_ANONYMOUS", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.anonymous.nullable",        "FEATURE_ENUMERATION_TYPE_ANONYMOUS_NULLABLE", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.documentation",             "FEATURE_ENUMERATION_TYPE_DOCUMENTATION", "");
    
    // Enumeration type status
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.status",                      "FEATURE_ENUMERATION_TYPE_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.status.design",               "FEATURE_ENUMERATION_TYPE_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.status.testing",              "FEATURE_ENUMERATION_TYPE_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.status.prototype",            "FEATURE_ENUMERATION_TYPE_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.status.production",           "FEATURE_ENUMERATION_TYPE_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.status.deprecated",           "FEATURE_ENUMERATION_TYPE_STATUS_DEPRECATED", "");
    
    // Enumeration type availability
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.availableSinceVersion",    "FEATURE_ENUMERATION_TYPE_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.unmodifiedSinceVersion",   "FEATURE_ENUMERATION_TYPE_UNMODIFIED_SINCE_VERSION", "");
    
    // Enumeration type deprecation
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.deprecated",         "FEATURE_ENUMERATION_TYPE_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.deprecated.sinceVersion", "FEATURE_ENUMERATION_TYPE_DEPRECATED_SINCE_VERSION", "");
    
    // This entry is registered after the documentation, status and deprecation entries, but its
    // place in the output depends only on ORDERED_FEATURE_NAMES.
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.nullable",                   "FEATURE_ENUMERATION_TYPE_NULLABLE", "");
    
    // Enumeration type case-sensitivity
    createFeature(VERSION, EXPERIMENTAL, "enumerationType.caseSensitive", "FEATURE_ENUMERATION_TYPE_CASE_SENSITIVE", "");

    // ---- Typedef Features ----

    createFeature(VERSION, EXPERIMENTAL, "typedef",                   "FEATURE_TYPEDEF", "");
    
    // Typedef documentation
    createFeature(VERSION, EXPERIMENTAL, "typedef.documentation",     "FEATURE_TYPEDEF_DOCUMENTATION", "");
    
    // Typedef status
    createFeature(VERSION, EXPERIMENTAL, "typedef.status",            "FEATURE_TYPEDEF_STATUS", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.status.design",     "FEATURE_TYPEDEF_STATUS_DESIGN", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.status.testing",    "FEATURE_TYPEDEF_STATUS_TESTING", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.status.prototype",  "FEATURE_TYPEDEF_STATUS_PROTOTYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.status.production", "FEATURE_TYPEDEF_STATUS_PRODUCTION", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.status.deprecated", "FEATURE_TYPEDEF_STATUS_DEPRECATED", "");
    
    // Typedef availability
    createFeature(VERSION, EXPERIMENTAL, "typedef.availableSinceVersion",      "FEATURE_TYPEDEF_AVAILABLE_SINCE_VERSION", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.unmodifiedSinceVersion",     "FEATURE_TYPEDEF_UNMODIFIED_SINCE_VERSION", "");
    
    // Typedef deprecation
    createFeature(VERSION, EXPERIMENTAL, "typedef.deprecated", "FEATURE_TYPEDEF_DEPRECATED", "");
    createFeature(VERSION, EXPERIMENTAL, "typedef.deprecated.sinceVersion", "FEATURE_TYPEDEF_DEPRECATED_SINCE_VERSION", "");
    
    // ---- Array-Type Features ----
    
    createFeature(VERSION, EXPERIMENTAL, "arrayType",                           "FEATURE_ARRAY_TYPE", "");
    // A heading is written before "arrayType" when the name is reached. The array entries after
    // it, all with the prefix "arrayType", stay in that block.
    createFeature(VERSION, EXPERIMENTAL, "arrayType.nullable",                  "FEATURE_ARRAY_TYPE_NULLABLE", "");
    
    // Array-Type structure
    createFeature(VERSION, EXPERIMENTAL, "arrayType.nested",            "FEATURE_ARRAY_TYPE_NESTED", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.onedimensional",    "FEATURE_ARRAY_TYPE_ONEDIMENSIONAL", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.twodimensional",    "FEATURE_ARRAY_TYPE_TWODIMENSIONAL", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.multidimensional",  "FEATURE_ARRAY_TYPE_MULTIDIMENSIONAL", "");
    
    // Array-Type component types
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.nullableType",          "FEATURE_ARRAY_TYPE_OF_NULLABLE_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.booleanType",           "FEATURE_ARRAY_TYPE_OF_BOOLEAN_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.characterType",         "FEATURE_ARRAY_TYPE_OF_CHARACTER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.floatType",             "FEATURE_ARRAY_TYPE_OF_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.integerType",           "FEATURE_ARRAY_TYPE_OF_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.stringType",            "FEATURE_ARRAY_TYPE_OF_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.arrayType",             "FEATURE_ARRAY_TYPE_OF_ARRAY_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.listType",              "FEATURE_ARRAY_TYPE_OF_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.mapType",               "FEATURE_ARRAY_TYPE_OF_MAP_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "arrayType.of.setType",               "FEATURE_ARRAY_TYPE_OF_SET_TYPE", "");
    
    // ---- List-Type Features ----
    
    createFeature(VERSION, EXPERIMENTAL, "listType",                    "FEATURE_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.nullable",           "FEATURE_LIST_TYPE_NULLABLE", "");
    
    // List-Type properties
    createFeature(VERSION, EXPERIMENTAL, "listType.unique",             "FEATURE_LIST_TYPE_UNIQUE", "");
    
    // List-Type size constraints
    createFeature(VERSION, EXPERIMENTAL, "listType.minSize",          "FEATURE_LIST_TYPE_MIN_SIZE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.maxSize",          "FEATURE_LIST_TYPE_MAX_SIZE", "");
    
    // List-Type structure
    createFeature(VERSION, EXPERIMENTAL, "listType.nested",    "FEATURE_LIST_TYPE_NESTED", "");
    
    // List-Type component types
    createFeature(VERSION, EXPERIMENTAL, "listType.of.nullableType",  "FEATURE_LIST_TYPE_OF_NULLABLE_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.booleanType",   "FEATURE_LIST_TYPE_OF_BOOLEAN_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.characterType", "FEATURE_LIST_TYPE_OF_CHARACTER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.floatType",     "FEATURE_LIST_TYPE_OF_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.integerType",   "FEATURE_LIST_TYPE_OF_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.stringType",    "FEATURE_LIST_TYPE_OF_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.arrayType",     "FEATURE_LIST_TYPE_OF_ARRAY_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.listType",      "FEATURE_LIST_TYPE_OF_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.mapType",       "FEATURE_LIST_TYPE_OF_MAP_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "listType.of.setType",       "FEATURE_LIST_TYPE_OF_SET_TYPE", "");
    
    // ---- Map-Type Features ----

    createFeature(VERSION, EXPERIMENTAL, "mapType",                           "FEATURE_MAP_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.nullable",                  "FEATURE_MAP_TYPE_NULLABLE", "");
    
    // Map-Type size constraints
    createFeature(VERSION, EXPERIMENTAL, "mapType.minSize", "FEATURE_MAP_TYPE_MIN_SIZE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.maxSize", "FEATURE_MAP_TYPE_MAX_SIZE", "");
    
    // Map-Type structure
    createFeature(VERSION, EXPERIMENTAL, "mapType.nested",                                    "FEATURE_MAP_TYPE_NESTED", "");
    // "keyOf" and "valueOf" are second-level parts, so every key and value entry reduces to the
    // prefix "mapType" and stays in one output block.
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.nullableType",                     "FEATURE_MAP_TYPE_KEY_OF_NULLABLE_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.booleanType", "FEATURE_MAP_TYPE_KEY_OF_BOOLEAN_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.characterType",                    "FEATURE_MAP_TYPE_KEY_OF_CHARACTER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.floatType",                        "FEATURE_MAP_TYPE_KEY_OF_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.integerType",                      "FEATURE_MAP_TYPE_KEY_OF_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.stringType",                       "FEATURE_MAP_TYPE_KEY_OF_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.arrayType",                      "FEATURE_MAP_TYPE_KEY_OF_ARRAY_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.listType",                         "FEATURE_MAP_TYPE_KEY_OF_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.mapType",                          "FEATURE_MAP_TYPE_KEY_OF_MAP_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.keyOf.setType",                          "FEATURE_MAP_TYPE_KEY_OF_SET_TYPE", "");
    // The value-type entries are separate keys from the matching "keyOf" entries, so registering
    // one never replaces the other.
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.nullableType", "FEATURE_MAP_TYPE_VALUE_OF_NULLABLE_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.booleanType",  "FEATURE_MAP_TYPE_VALUE_OF_BOOLEAN_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.characterType", "FEATURE_MAP_TYPE_VALUE_OF_CHARACTER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.floatType",     "FEATURE_MAP_TYPE_VALUE_OF_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.integerType",   "FEATURE_MAP_TYPE_VALUE_OF_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.stringType",    "FEATURE_MAP_TYPE_VALUE_OF_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.arrayType",   "FEATURE_MAP_TYPE_VALUE_OF_ARRAY_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.listType",      "FEATURE_MAP_TYPE_VALUE_OF_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.mapType",       "FEATURE_MAP_TYPE_VALUE_OF_MAP_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "mapType.valueOf.setType",       "FEATURE_MAP_TYPE_VALUE_OF_SET_TYPE", "");
    
    // ---- Set-Type Features ----

    createFeature(VERSION, EXPERIMENTAL, "setType",                           "FEATURE_SET_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.nullable",                  "FEATURE_SET_TYPE_NULLABLE", "");
    
    // Set-Type size constraints
    createFeature(VERSION, EXPERIMENTAL, "setType.minSize", "FEATURE_SET_TYPE_MIN_SIZE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.masSize", "FEATURE_SET_TYPE_MAX_SIZE", "");
    
    // Set-Type structure
    createFeature(VERSION, EXPERIMENTAL, "setType.nested",    "FEATURE_SET_TYPE_NESTED", "");
    
    // Set-Type component types
    createFeature(VERSION, EXPERIMENTAL, "setType.of.nullableType",  "FEATURE_SET_TYPE_OF_NULLABLE_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.booleanType",   "FEATURE_SET_TYPE_OF_BOOLEAN_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.characterType", "FEATURE_SET_TYPE_OF_CHARACTER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.floatType",     "FEATURE_SET_TYPE_OF_FLOAT_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.integerType",   "FEATURE_SET_TYPE_OF_INTEGER_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.stringType",    "FEATURE_SET_TYPE_OF_STRING_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.arrayType",     "FEATURE_SET_TYPE_OF_ARRAY_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.listType",      "FEATURE_SET_TYPE_OF_LIST_TYPE", "");
    createFeature(VERSION, EXPERIMENTAL, "setType.of.mapType",       "FEATURE_SET_TYPE_OF_MAP_TYPE", "");
    // This is the last registration. When init returns here, getRegistry hands out the now fully
    // populated instance.
    createFeature(VERSION, EXPERIMENTAL, "setType.of.setType",       "FEATURE_SET_TYPE_OF_SET_TYPE", "");
        
  }

}
