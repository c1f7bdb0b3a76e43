/*
 * Turns one product JSON object (a Map from a JSON parser) into a new instance of the product
 * class. Each top-level key is mapped to a named property, and unknown keys are only reported on
 * the console. The launch and deadpool year, month and day are gathered into local variables and
 * combined by the inherited createDateString. A "company" entry becomes an aggregated "Hersteller"
 * link instance holding the company's name and permalink, and the company is queued on the owning
 * loader. init must run before parse, because parse uses the classes that init looks up.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Class;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/* --------------------------------------------------------------------------
 * Class CrunchBaseProductBuilder creates instances in the object space for
 * given CrunchBase product objects.
 * --------------------------------------------------------------------------
 */
class CrunchBaseProductBuilder extends CrunchBaseObjectBuilder
    implements CrunchBaseConstants {

  /**
   * Class of the instances that parse creates; it stays null until init runs, so parse needs init
   * first.
   */
  private Class m_product_class = null;
  /**
   * Link class whose instances are created as parts owned by a product instance; each one holds
   * the manufacturer's Name and ID.
   */
  private Class m_company_link_class = null;

  /* -------------------------------------------------------------------------
   * Constructor.
   * -------------------------------------------------------------------------
   */
  CrunchBaseProductBuilder(CrunchBaseHttpLoader owner) {
    super(owner);
  }

  /* -------------------------------------------------------------------------
   * Initialisation of the builder. This prepares all neccessary structures
   * so that the parse()-method can be used later.
   * -------------------------------------------------------------------------
   */
  void init(ObjectSpace object_space) {

    // The base initialisation runs first, before the inherited getClass lookups below.
    super.init(object_space);

    m_product_class = getClass("Produkt");
    m_company_link_class = getClass("Hersteller");
    // Makes the product class the primary class of this builder, held in the inherited field.
    m_primary_class = m_product_class;
  }

  /* -------------------------------------------------------------------------
   * This method creates an object instance within the object space based on
   * the given CrunchBase product JSON object. The location (URL) is stored
   * in the instance.
   * -------------------------------------------------------------------------
   */
  Instance parse(String id, URL url, Object json_context) {

    // Root path for error messages; each key is appended to it, so "name" is reported as "/name".
    String json_path = "/";
    Map product = (Map) json_context;
    Instance inst = m_product_class.createInstance();
    String permalink = (String) product.get("permalink");

    /* --- announcement date values --- */
    Long ann_year = null;
    // The date parts stay null unless the matching key occurs in the JSON object.
    Long ann_month = null;
    Long ann_day = null;

    /* --- deadpool (end of product) date values --- */
    Long deadpool_year = null;
    Long deadpool_month = null;
    Long deadpool_day = null;

    /* --- store URL of corresponding CrunchBase object --- */
    inst.setValue("__URL", new StringValue(url.toString()));

    /* --- set properties of the object instance --- */
    for (Map.Entry me : (Set<Map.Entry>) product.entrySet()) {
      String json_key = (String) me.getKey();
      String json_path2 = json_path + json_key;
      Object json_value = me.getValue();
      // Null values and empty JSON arrays are skipped, so no property is written for them.
      if (json_value == null) {
        continue;
      }
      if ((json_value instanceof ArrayList) && (((ArrayList) json_value).isEmpty())) {
        continue;
      }
      // Each key is handled in its own try. A failed cast, such as a number where a String is
      // expected, is logged and only that key is lost.
      try {
        if (json_key.equals("name")) {
          inst.setValue("Name", new StringValue((String) json_value));
        }
        else if (json_key.equals("permalink")) {
          inst.setValue("ID", new StringValue((String) json_value));
        }
        else if (json_key.equals("crunchbase_url")) {
          inst.setValue("CrunchBase_URL", new StringValue((String) json_value));
        }
        else if (json_key.equals("homepage_url")) {
          inst.setValue("Homepage_URL", new StringValue((String) json_value));
        }
        else if (json_key.equals("blog_url")) {
          inst.setValue("Blog_URL", new StringValue((String) json_value));
        }
        else if (json_key.equals("blog_feed_url")) {
          inst.setValue("Blog_Feed_URL", new StringValue((String) json_value));
        }
        else if (json_key.equals("twitter_username")) {
          inst.setValue("Twitter_Benutzername", new StringValue((String) json_value));
        }
        else if (json_key.equals("stage_code")) {
          inst.setValue("Entwicklungsstufe", new StringValue((String) json_value));
        }
        else if (json_key.equals("tag_list")) {
          inst.setValue("TagListe", new StringValue((String) json_value));
        }
        else if (json_key.equals("alias_list")) {
          inst.setValue("AliasListe", new StringValue((String) json_value));
        }
        else if (json_key.equals("deadpooled_year")) {
          // Date parts are read as Long, the type the JSON numbers are cast to; they are not
          // stored here but combined into a date after the try.
          deadpool_year = (Long) json_value;
        }
        else if (json_key.equals("deadpooled_month")) {
          deadpool_month = (Long) json_value;
        }
        else if (json_key.equals("deadpooled_day")) {
          deadpool_day = (Long) json_value;
        }
        else if (json_key.equals("deadpooled_url")) {
          inst.setValue("Abkuendigungs_URL", new StringValue((String) json_value));
        }
        else if (json_key.equals("invite_share_url")) {
          inst.setValue("Ankuendigungs_URL", new StringValue((String) json_value));
        }
        else if (json_key.equals("launched_year")) {
          ann_year = (Long) json_value;
        }
        else if (json_key.equals("launched_month")) {
          ann_month = (Long) json_value;
        }
        else if (json_key.equals("launched_day")) {
          ann_day = (Long) json_value;
        }
        else if (json_key.equals("created_at")) {
          inst.setValue("angelegt_am", new StringValue((String) json_value));
        }
        else if (json_key.equals("updated_at")) {
          inst.setValue("aktualisiert_am", new StringValue((String) json_value));
        }
        else if (json_key.equals("overview")) {
          // The overview text goes through the inherited formatMultilineString before it is
          // stored.
          inst.setValue("Uebersicht",
              new StringValue(formatMultilineString((String) json_value)));
        }
        else if (json_key.equals("image")) {
          /* ignored */
        }
        else if (json_key.equals("company")) {
          /* --- create a link object instance to the related company --- */
          Map company_props = (Map) json_value;
          // The link instance is created with the product as its owner and attached through a
          // relation to the aggregated instance. CrunchBaseProductReferenceBuilder and
          // CrunchBaseProductVisitor later read its ID through this relation.
          Instance hersteller_link_inst = m_company_link_class.createInstance(inst);
          inst.setValue("Hersteller",
              RelationValue.createRelationValueToAggregatedInstance(hersteller_link_inst));
          String company_name = (String) company_props.get("name");
          hersteller_link_inst.setValue("Name", new StringValue(company_name));
          String company_permalink = (String) company_props.get("permalink");
          // Stores the bare permalink; readers of this value add the "company:" prefix, as the
          // queue call below does, to get the item id, e.g. "company:acme".
          hersteller_link_inst.setValue("ID", new StringValue(company_permalink));
          /* --- queue the related company --- */
          m_owner.queue(id, "company:" + company_permalink);
        }
        else if (json_key.equals("milestones")) {
          /* ignored */
        }
        else if (json_key.equals("video_embeds")) {
          /* ignored */
        }
        else if (json_key.equals("external_links")) {
          /* ignored */
        }
        else {
          /* default case */
          System.out.println("ERROR: cannot process path " + json_path2);
        }
      }
      catch (Exception ex) {
        // The log line holds the exception's simple name and the JSON path, e.g. "[json-path:
        // /launched_year]", so the failing key can be found.
        System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() +
            "   [json-path: " + json_path2 + "]");
      }
      /* --- add the announcement and deadpool dates collected so far --- */
      String ann_date = createDateString(ann_year, ann_month, ann_day);
      // A date property is written only when createDateString returns a non-null string for the
      // parts collected so far.
      if (ann_date != null) {
        inst.setValue("Ankuendigungsdatum", new StringValue(ann_date));
      }
      String deadpool_date = createDateString(deadpool_year, deadpool_month, deadpool_day);
      if (deadpool_date != null) {
        inst.setValue("Abkuendigungsdatum", new StringValue(deadpool_date));
      }
    }
    // The instance is returned even if some keys failed, so the properties that did parse are
    // kept.
    return inst;
  }

  /* -------------------------------------------------------------------------
   * Return a string description of this builder.
   * -------------------------------------------------------------------------
   */
  public String toString() {
    // Fixed label for this builder, independent of its state.
    return "CrunchBaseProductBuilder";
  }
}
