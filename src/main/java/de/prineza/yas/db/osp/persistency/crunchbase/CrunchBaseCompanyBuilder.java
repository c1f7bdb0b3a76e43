/*
 * Converts one company record, already decoded from JSON into maps, lists, strings, Longs, Doubles
 * and Booleans, into a tree of object-space instances: a top-level company instance whose
 * attributes hold scalar values and relation values pointing at child instances. init resolves
 * every schema class by name once. parse then walks the record's entries and hands nested arrays
 * and objects to the private parse helpers, each of which creates its instance with the current
 * instance as parent. Each permalink met for a referenced person, company, financial organisation
 * or product is passed to the owner's queue with the task. Unknown keys and per-entry failures are
 * printed to standard output with a JSON path and do not stop the parse.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.IntegerValue;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builder for company records. Its schema-class fields stay null until init runs, so init must be
 * called with the object space before any parse method. Apart from those fields, this class keeps
 * no state between parse calls. Everything it produces leaves through the returned instance and
 * through calls to the owner's queue.
 */
class CrunchBaseCompanyBuilder extends CrunchBaseObjectBuilder implements CrunchBaseConstants {

    // schema classes

    private de.prineza.yas.db.osp.Class m_company_class = null;
    /**
     * Each field from here down is looked up by name in init and then serves as the factory for
     * one kind of child instance. The company class field above them is used for the top-level
     * record.
     */
    private de.prineza.yas.db.osp.Class m_office_class = null;
    private de.prineza.yas.db.osp.Class m_relationship_class = null;
    private de.prineza.yas.db.osp.Class m_funding_round_class = null;
    /**
     * This field and the next two are also compared by reference in parseFundingRound to sort
     * investors into three lists. That only works because parseInvestor creates its instances from
     * these same objects.
     */
    private de.prineza.yas.db.osp.Class m_company_investor_class = null;
    private de.prineza.yas.db.osp.Class m_financial_org_investor_class = null;
    private de.prineza.yas.db.osp.Class m_person_investor_class = null;
    private de.prineza.yas.db.osp.Class m_product_link_class = null;
    private de.prineza.yas.db.osp.Class m_competitor_class = null;
    /**
     * Used directly inside parse, where the ipo object is read inline rather than in a helper of
     * its own.
     */
    private de.prineza.yas.db.osp.Class m_ipo_class = null;
    private de.prineza.yas.db.osp.Class m_investment_class = null;
    private de.prineza.yas.db.osp.Class m_acquisition_class = null;
    private de.prineza.yas.db.osp.Class m_acquired_class = null;

    /** ****************************************************************** **
     **                        << C T O R >>                               **
     ** ****************************************************************** **/

    CrunchBaseCompanyBuilder(CrunchBaseHttpLoader owner) {
        super(owner);
    }

    /**
     * Calls the superclass first, then resolves each schema class this builder instantiates by its
     * schema name. If a parse method ran before this, the first createInstance call would hit a
     * null field. m_primary_class is set to the same class parse creates its returned instance
     * from.
     */
    @Override
    void init(ObjectSpace osp) {
        super.init(osp);
        m_company_class = getClass("Unternehmen");
        m_office_class = getClass("Buero");
        m_relationship_class = getClass("Mitarbeiter");
        m_funding_round_class = getClass("Finanzierungsrunde");
        m_company_investor_class = getClass("Unternehmensinvestor");
        m_financial_org_investor_class = getClass("Finanzinvestor");
        m_person_investor_class = getClass("Privatinvestor");
        m_product_link_class = getClass("Produktverweis");
        m_competitor_class = getClass("Wettbewerber");
        m_ipo_class = getClass("Boersengang");
        m_investment_class = getClass("Investment");
        m_acquisition_class = getClass("Uebernahme");
        m_acquired_class = getClass("Aufkaeufer");
        m_primary_class = m_company_class;
    }

    /** ****************************************************************** **
     **                           parser methods                           **
     ** ****************************************************************** **/

    Instance parse(String task, URL url, Object json) {
        // Root of the JSON path, used only in log messages. For key offices the path q is
        // /offices, its third element becomes /offices[2] and a field in it /offices[2].city,
        // which is what an error line then shows.
        String p = "/";
        // The cast happens outside every try, so a json argument that is not a Map throws
        // ClassCastException to the caller. task is not read here; it is only passed on to the
        // helpers, which forward it to the owner's queue.
        Map<?,?> map = (Map)json;
        String company_id = (String)map.get("permalink");
        // The six date parts are collected across entries because the record gives year, month and
        // day as separate keys that may come in any order. They are combined by createDateString
        // only after the entries have been seen.
        Long founded_year = null;
        Long founded_month = null;
        Long founded_day = null;
        Long deadpooled_year = null;
        Long deadpooled_month = null;
        Long deadpooled_day = null;
        // The company instance is created without a parent, unlike every child below. The request
        // URL is stored as __URL before any JSON key is examined, so it is present even when every
        // entry fails.
        Instance company = m_company_class.createInstance();
        company.setValue("__URL", new StringValue(url.toString()));
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + key;
            Object value = entry.getValue();
            // Null values and empty lists are skipped. A key holding [] therefore never produces
            // an empty ValueList attribute and never reaches the ERROR branch. Other empty values,
            // such as an empty string, are still stored.
            if ((value == null) || ((value instanceof ArrayList) && ((ArrayList<?>)value).isEmpty()))
                continue;
            // Each entry has its own try, so a wrong type (a Long where a String cast is done,
            // say) is logged with that entry's path and the loop moves on to the next key. Inside
            // an array branch, a failure in any element means setValue for that key is never
            // reached, so the whole list attribute is lost, not just the bad element.
            try {
                // Keys are matched exactly and case-sensitively. The record's permalink becomes
                // the instance ID.
                if (key.equals("permalink"))
                    company.setValue("ID", new StringValue((String) value));
                else if (key.equals("name"))
                    company.setValue("Name", new StringValue((String)value));
                else if (key.equals("crunchbase_url"))
                    company.setValue("CrunchBase_URL", new StringValue((String)value));
                else if (key.equals("homepage_url"))
                    company.setValue("Homepage_URL", new StringValue((String)value));
                else if (key.equals("twitter_username"))
                    company.setValue("Twitter_Benutzername", new StringValue((String)value));
                else if (key.equals("blog_url"))
                    company.setValue("Blog_URL", new StringValue((String)value));
                else if (key.equals("blog_feed_url"))
                    company.setValue("Blog_Feed_URL", new StringValue((String)value));
                else if (key.equals("phone_number"))
                    company.setValue("Telefonnummer", new StringValue((String)value));
                else if (key.equals("description"))
                    company.setValue("Beschreibung", new StringValue(formatMultilineString((String)value)));
                else if (key.equals("email_address"))
                    company.setValue("EmailAdresse", new StringValue((String)value));
                else if (key.equals("number_of_employees"))
                    company.setValue("Beschaeftigtenzahl", new IntegerValue((Long)value));
                else if (key.equals("founded_year"))
                    founded_year = (Long) value;
                else if (key.equals("founded_month"))
                    founded_month = (Long) value;
                else if (key.equals("founded_day"))
                    founded_day = (Long) value;
                else if (key.equals("deadpooled_year"))
                    deadpooled_year = (Long) value;
                else if (key.equals("deadpooled_month"))
                    deadpooled_month = (Long) value;
                else if (key.equals("deadpooled_day"))
                    deadpooled_day = (Long) value;
                else if (key.equals("deadpooled_url"))
                    company.setValue("Liquidations_URL", new StringValue((String)value));
                else if (key.equals("tag_list"))
                    company.setValue("TagListe", new StringValue((String)value));
                else if (key.equals("alias_list"))
                    company.setValue("AliasListe", new StringValue((String)value));
                else if (key.equals("created_at"))
                    company.setValue("angelegt_am", new StringValue((String)value));
                else if (key.equals("updated_at"))
                    company.setValue("aktualisiert_am", new StringValue((String)value));
                else if (key.equals("overview"))
                    company.setValue("Uebersicht", new StringValue(formatMultilineString((String)value)));
                else if (key.equals("image")) {
                    // not imported
                } else if (key.equals("offices")) {
                    // The array branches share one shape: build a ValueList, parse each element
                    // with the company as parent, and wrap the returned child with
                    // createRelationValueToAggregatedInstance. The list is stored only after every
                    // element has been parsed.
                    ValueList list = new ValueList();
                    int i = 0;
                    // The cast to ArrayList throws ClassCastException if the value is not a list;
                    // the catch below logs it under /offices and no Bueros attribute is set.
                    for (Object value_ : (ArrayList<?>)value) {
                        // i++ is a post-increment, so the first element's path ends in [0] and
                        // each index matches the element's array position.
                        Instance instance = parseOffice(task, q + "[" + (i++) + "]", value_, company);
                        list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                    }
                    company.setValue("Bueros", list);
                } else if (key.equals("relationships")) {
                    ValueList list = new ValueList();
                    int i = 0;
                    for (Object value_ : (ArrayList<?>)value) {
                        // parseRelationship returns one instance per employee entry. The person's
                        // fields sit on that same instance, and the list is stored under
                        // Mitarbeiter.
                        Instance instance = parseRelationship(task, q + "[" + (i++) + "]", value_, company);
                        list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                    }
                    company.setValue("Mitarbeiter", list);
                } else if (key.equals("investments")) {
                    // Each investment element is an object wrapping its data. Only its
                    // funding_round member is parsed, into an Investment instance; any other
                    // non-empty member is reported at its own path, such as /investments[0].other.
                    // One element can therefore add zero or more relations to the list.
                    ValueList list = new ValueList();
                    int i = 0;
                    for (Object value_ : (ArrayList<?>)value) {
                        Map<?,?> inv_map = (Map<?,?>)value_;
                        String p_ = q + "[" + (i++) + "]";
                        for (Map.Entry<?,?> inv_entry : inv_map.entrySet()) {
                            String key_ = (String)inv_entry.getKey();
                            String r = p_ + "." + key_;
                            Object value__ = inv_entry.getValue();
                            // The same skip rule as the top level, applied one level down, so a
                            // null funding_round adds nothing.
                            if ((value__ == null) || ((value__ instanceof ArrayList) && ((ArrayList<?>)value__).isEmpty()))
                                continue;
                            if (key_.equals("funding_round")) {
                                Instance instance = parseInvestment(task, r, value__, company);
                                list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                            } else
                                System.out.println("ERROR: cannot process path " + r);
                        }
                    }
                    // Stored even when no element contributed a relation, because the emptiness
                    // check at the top level only looks at the outer array.
                    company.setValue("Investments", list);
                } else if (key.equals("milestones")) {
                    // not imported
                } else if (key.equals("providerships")) {
                    // not imported
                } else if (key.equals("funds")) {
                    // not imported
                } else if (key.equals("video_embeds")) {
                    // not imported
                } else if (key.equals("external_links")) {
                    // not imported
                } else if (key.equals("category_code")) {
                    // not imported
                } else if (key.equals("products")) {
                    // Product entries are parsed by parseProductLink, which also queues each
                    // product's own record.
                    ValueList list = new ValueList();
                    int i = 0;
                    for (Object value_ : (ArrayList<?>)value) {
                        Instance instance = parseProductLink(task, q + "[" + (i++) + "]", value_, company);
                        list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                    }
                    company.setValue("Produkte", list);
                } else if (key.equals("competitions")) {
                    // Competitions follow the investments pattern. Each element wraps a competitor
                    // object, which parseCompetitor turns into an instance and queues as a company
                    // record; other members are logged.
                    ValueList list = new ValueList();
                    int i = 0;
                    for (Object value_ : (ArrayList<?>)value) {
                        Map<?,?> comp_map = (Map<?,?>)value_;
                        String p_ = q + "[" + (i++) + "]";
                        for (Map.Entry<?,?> comp_entry : comp_map.entrySet()) {
                            String key_ = (String)comp_entry.getKey();
                            String r = p_ + "." + key_;
                            Object value__ = comp_entry.getValue();
                            if ((value__ == null) || ((value__ instanceof ArrayList) && ((ArrayList<?>)value__).isEmpty()))
                                continue;
                            if (key_.equals("competitor")) {
                                Instance instance = parseCompetitor(task, r, value__, company);
                                list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                            } else
                                System.out.println("ERROR: cannot process path " + r);
                        }
                    }
                    company.setValue("Wettbewerber", list);
                } else if (key.equals("total_money_raised")) {
                    // The total raised is kept as the string exactly as received, unlike the
                    // Double amounts in rounds and acquisitions, which become FloatValue.
                    company.setValue("EingeworbenesKapitalGesamt", new StringValue((String)value));
                } else if (key.equals("funding_rounds")) {
                    ValueList list = new ValueList();
                    int i = 0;
                    for (Object value_ : (ArrayList<?>)value) {
                        // Each round may carry its own investors array; parseFundingRound handles
                        // it and hangs the investors under the round.
                        Instance instance = parseFundingRound(task, q + "[" + (i++) + "]", value_, company);
                        list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                    }
                    company.setValue("Finanzierungsrunden", list);
                } else if (key.equals("acquisition")) {
                    // The singular acquisition key holds one object, not an array. Its path is q
                    // itself with no index, and the result is stored as a single relation under
                    // Aufkaeufer rather than in a ValueList.
                    Instance instance = parseAcquired(task, q, value, company);
                    company.setValue("Aufkaeufer", RelationValue.createRelationValueToAggregatedInstance(instance));
                } else if (key.equals("acquisitions")) {
                    ValueList list = new ValueList();
                    int i = 0;
                    for (Object value_ : (ArrayList<?>)value) {
                        // The plural acquisitions key is an array. Each element is parsed by
                        // parseAcquisition and collected under Uebernahmen.
                        Instance instance = parseAcquisition(task, q + "[" + (i++) + "]", value_, company);
                        list.addValue(RelationValue.createRelationValueToAggregatedInstance(instance));
                    }
                    company.setValue("Uebernahmen", list);
                } else if (key.equals("ipo")) {
                    // The ipo object is read with direct get calls instead of iterating its
                    // entries. Unknown members are therefore ignored without a log line, and a
                    // missing member just leaves its attribute unset.
                    Map<?,?> ipo_map = (Map<?,?>)value;
                    // Created with the company as parent, like the children built by the helpers.
                    Instance instance = m_ipo_class.createInstance(company);
                    // The cast requires a Double. A value of another type throws
                    // ClassCastException, the catch below logs it under /ipo, and the Boersengang
                    // relation is not stored.
                    Double valuation_amount = (Double)ipo_map.get("valuation_amount");
                    if (valuation_amount != null) instance.setValue("Bewertung", new FloatValue(valuation_amount));
                    String valuation_currency_code = (String)ipo_map.get("valuation_currency_code");
                    if (valuation_currency_code != null) instance.setValue("Waehrung", new StringValue(valuation_currency_code));
                    // Any of the three parts may be null when its member is absent. The Datum
                    // attribute is set only when createDateString returns non-null.
                    String pub_date = createDateString((Long)ipo_map.get("pub_year"), (Long)ipo_map.get("pub_month"), (Long)ipo_map.get("pub_day"));
                    if (pub_date != null) instance.setValue("Datum", new StringValue(pub_date));
                    String stock_symbol = (String)ipo_map.get("stock_symbol");
                    if (stock_symbol != null) instance.setValue("Aktiensymbol", new StringValue(stock_symbol));
                    // Stored as a single relation, not a list, after all IPO attributes have been
                    // set.
                    company.setValue("Boersengang", RelationValue.createRelationValueToAggregatedInstance(instance));
                } else if (key.equals("screenshots")) {
                    // not imported
                } else {
                    // Keys not named in the chain are logged with their path and ignored. Keys
                    // listed above as not imported are skipped without a log line.
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                // Example line: a ClassCastException while reading name prints ERROR /
                // ClassCastException: followed by the message and [json-path: /name].
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
            // This runs after every entry, outside the try, so the founding and liquidation dates
            // are rewritten from the parts seen so far on each pass. After the last entry, all
            // collected parts are in place. If no part was seen, createDateString receives three
            // nulls, and the attribute is set only on a non-null result.
            String founded_date = createDateString(founded_year, founded_month, founded_day);
            if (founded_date != null) company.setValue("Gruendungsdatum", new StringValue(founded_date));
            String deadpooled_date = createDateString(deadpooled_year, deadpooled_month, deadpooled_day);
            if (deadpooled_date != null) company.setValue("Liquidationsdatum", new StringValue(deadpooled_date));
        }
        // Returned even when every entry failed; it then carries at least __URL.
        return company;
    }

    /**
     * Offices are flat. Address parts are stored as strings and latitude and longitude as
     * FloatValue. Nothing is queued, because an office holds no permalink.
     */
    private Instance parseOffice(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        // The office is created under the company instance passed in as parent.
        Instance instance = m_office_class.createInstance(parent);
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                // Latitude and longitude must arrive as Double. A value of another type throws on
                // the cast, is logged at its path, and only that coordinate is lost.
                if (key.equals("description"))
                    instance.setValue("Beschreibung", new StringValue((String)value_));
                else if (key.equals("address1"))
                    instance.setValue("Adresse_1", new StringValue((String)value_));
                else if (key.equals("address2"))
                    instance.setValue("Adresse_2", new StringValue((String)value_));
                else if (key.equals("zip_code"))
                    instance.setValue("Postleitzahl", new StringValue((String)value_));
                else if (key.equals("city"))
                    instance.setValue("Ort", new StringValue((String)value_));
                else if (key.equals("state_code"))
                    instance.setValue("Bundesland", new StringValue((String)value_));
                else if (key.equals("country_code"))
                    instance.setValue("Land", new StringValue((String)value_));
                else if (key.equals("latitude"))
                    instance.setValue("Breitengrad", new FloatValue((Double)value_));
                else if (key.equals("longitude"))
                    instance.setValue("Laengengrad", new FloatValue((Double)value_));
                else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        return instance;
    }

    /**
     * Builds one employee entry. parsePerson writes the person's fields straight onto this same
     * instance rather than onto a separate person instance.
     */
    private Instance parseRelationship(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_relationship_class.createInstance(parent);
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                // is_past is inverted: true gives andauernd false and false gives true. A
                // non-Boolean value throws on unboxing, is logged, and the flag stays unset.
                if (key.equals("is_past"))
                    instance.setValue("andauernd", new BooleanValue(!(Boolean)value_));
                else if (key.equals("title"))
                    instance.setValue("Titel", new StringValue((String)value_));
                else if (key.equals("person"))
                    parsePerson(task, q, value_, instance);
                else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        return instance;
    }

    /**
     * Writes first name, last name and ID onto the given relationship instance and creates nothing
     * itself. The queue call waits until the loop has ended, so a failure on another key does not
     * prevent it. It runs only when a non-null permalink was seen: permalink p1 queues person:p1
     * under the same task.
     */
    private void parsePerson(String task, String p, Object value, Instance instance) {
        Map<?,?> map = (Map<?,?>)value;
        String person_id = null;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("first_name"))
                    instance.setValue("Vorname", new StringValue((String)value_));
                else if (key.equals("last_name"))
                    instance.setValue("Nachname", new StringValue((String)value_));
                else if (key.equals("permalink")) {
                    // Kept outside the loop so the queue call after it can use the value once all
                    // keys are done.
                    person_id = (String)value_;
                    instance.setValue("ID", new StringValue(person_id));
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        if (person_id != null) m_owner.queue(task, "person:" + person_id);
    }

    /**
     * Handles the round's own fields the same way as parseInvestment. It adds an investments array
     * whose entries become investors of three kinds, and builds the date once, after the loop.
     */
    private Instance parseFundingRound(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_funding_round_class.createInstance(parent);
        // Date parts are gathered across entries because they arrive as separate keys.
        Long funded_year = null;
        Long funded_month = null;
        Long funded_day = null;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("round_code"))
                    instance.setValue("Rundenkennung", new StringValue((String)value_));
                else if (key.equals("source_url"))
                    instance.setValue("Quell_URL", new StringValue((String)value_));
                else if (key.equals("source_description"))
                    instance.setValue("Quell_Beschreibung", new StringValue((String)value_));
                else if (key.equals("raised_amount"))
                    instance.setValue("eingeworbener_Betrag", new FloatValue((Double)value_));
                else if (key.equals("raised_currency_code"))
                    instance.setValue("eingeworbene_Waehrung", new StringValue((String)value_));
                else if (key.equals("funded_year"))
                    funded_year = (Long)value_;
                else if (key.equals("funded_month"))
                    funded_month = (Long)value_;
                else if (key.equals("funded_day"))
                    funded_day = (Long)value_;
                else if (key.equals("investments")) {
                    // Three lists are collected so that each investor lands in the attribute
                    // matching its kind.
                    ValueList company_investors = new ValueList();
                    ValueList financial_org_investors = new ValueList();
                    ValueList person_investors = new ValueList();
                    int i = 0;
                    for (Object value__ : (ArrayList<?>)value_) {
                        // The round instance is the parent, so investors hang under the round, not
                        // under the company.
                        Instance value_instance = parseInvestor(task, q + "[" + (i++) + "]", value__, instance);
                        RelationValue value_endpoint = RelationValue.createRelationValueToAggregatedInstance(value_instance);
                        // The kind is decided by reference comparison with the schema classes set
                        // in init. If parseInvestor returns null, for an element with no company,
                        // financial_org or person object, getSchemaClass throws. The catch below
                        // logs it, and none of the three lists is stored for this round.
                        if (value_instance.getSchemaClass() == m_company_investor_class)
                            company_investors.addValue(value_endpoint);
                        else if (value_instance.getSchemaClass() == m_financial_org_investor_class)
                            financial_org_investors.addValue(value_endpoint);
                        else if (value_instance.getSchemaClass() == m_person_investor_class)
                            person_investors.addValue(value_endpoint);
                    }
                    // Empty lists are not stored, so a round that has only person investors gets
                    // only Privatinvestoren.
                    if (company_investors.getSize() > 0)
                        instance.setValue("Unternehmensinvestoren", company_investors);
                    if (financial_org_investors.getSize() > 0)
                        instance.setValue("Finanzinvestoren", financial_org_investors);
                    if (person_investors.getSize() > 0)
                        instance.setValue("Privatinvestoren", person_investors);
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        // Built once from whatever parts were found; it stays unset when createDateString returns
        // null.
        String funded_date = createDateString(funded_year, funded_month, funded_day);
        if (funded_date != null) instance.setValue("Finanzierungsdatum", new StringValue(funded_date));
        return instance;
    }

    /**
     * Each investor element is an object holding one of company, financial_org or person. The
     * matching branch creates an instance of that kind under the given parent, fills in the name
     * or name parts and the ID, and queues the referenced record with a kind prefix. Returns null
     * when no such member is present or all are null. If several are present, each creates an
     * instance and the one iterated last is returned.
     */
    Instance parseInvestor(String task, String p, Object value, Instance parent) {
        Instance instance = null;
        Map<?,?> map = (Map<?,?>)value;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + '.' + key;
            // The cast to Map happens before the try, so a member that is not an object throws out
            // of parseInvestor into the caller's catch instead of being logged here. Only null is
            // skipped; an empty list reaches the cast.
            Map<?,?> value_ = (Map<?,?>)entry.getValue();
            if (value_ == null) continue;
            try {
                // Each nested field has its own try, so a bad sub-field loses only that field and
                // the rest of the investor is still filled in.
                if (key.equals("company")) {
                    instance = m_company_investor_class.createInstance(parent);
                    for (Map.Entry<?,?> c_entry : value_.entrySet()) {
                        String c_key = (String)c_entry.getKey();
                        String c_q = q + '.' + c_key;
                        Object c_value = c_entry.getValue();
                        if ((c_value == null) ||
                                ((c_value instanceof ArrayList) && ((ArrayList<?>)c_value).isEmpty()))
                            continue;
                        try {
                            if (c_key.equals("name"))
                                instance.setValue("Name", new StringValue((String)c_value));
                            else if (c_key.equals("permalink")) {
                                String c_id = (String)c_value;
                                instance.setValue("ID", new StringValue(c_id));
                                // Queued as company: plus the permalink as soon as the permalink
                                // is read, even if setting the name failed.
                                m_owner.queue(task, "company:" + c_id);
                            } else
                                System.out.println("ERROR: cannot process path " + c_q);
                        } catch (Exception ex) {
                            System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + c_q + "]");
                        }
                    }
                } else if (key.equals("financial_org")) {
                    instance = m_financial_org_investor_class.createInstance(parent);
                    for (Map.Entry<?,?> f_entry : value_.entrySet()) {
                        String f_key = (String)f_entry.getKey();
                        String f_q = q + '.' + f_key;
                        Object f_value = f_entry.getValue();
                        if ((f_value == null) ||
                                ((f_value instanceof ArrayList) && ((ArrayList<?>)f_value).isEmpty()))
                            continue;
                        try {
                            if (f_key.equals("name"))
                                instance.setValue("Name", new StringValue((String)f_value));
                            else if (f_key.equals("permalink")) {
                                String f_id = (String)f_value;
                                instance.setValue("ID", new StringValue(f_id));
                                // The financial_org prefix keeps these records apart from
                                // companies and persons with the same permalink.
                                m_owner.queue(task, "financial_org:" + f_id);
                            } else
                                System.out.println("ERROR: cannot process path " + f_q);
                        } catch (Exception ex) {
                            System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + f_q + "]");
                        }
                    }
                } else if (key.equals("person")) {
                    instance = m_person_investor_class.createInstance(parent);
                    for (Map.Entry<?,?> p_entry : value_.entrySet()) {
                        String p_key = (String)p_entry.getKey();
                        String p_q = q + '.' + p_key;
                        Object p_value = p_entry.getValue();
                        if ((p_value == null) ||
                                ((p_value instanceof ArrayList) && ((ArrayList<?>)p_value).isEmpty()))
                            continue;
                        try {
                            if (p_key.equals("first_name"))
                                instance.setValue("Vorname", new StringValue((String)p_value));
                            else if (p_key.equals("last_name"))
                                instance.setValue("Nachname", new StringValue((String)p_value));
                            else if (p_key.equals("permalink")) {
                                String p_id = (String)p_value;
                                instance.setValue("ID", new StringValue(p_id));
                                // Uses the same person: prefix as parsePerson, so a person reached
                                // as an employee or as an investor produces the same queue key.
                                m_owner.queue(task, "person:" + p_id);
                            } else
                                System.out.println("ERROR: cannot process path " + p_q);
                        } catch (Exception ex) {
                            System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + p_q + "]");
                        }
                    }
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        return instance;
    }

    /**
     * Builds a product link with name and ID and queues the product's own record as product: plus
     * its permalink.
     */
    Instance parseProductLink(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_product_link_class.createInstance(parent);
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("name"))
                    instance.setValue("Name", new StringValue((String)value_));
                else if (key.equals("permalink")) {
                    String product_id = (String)value_;
                    instance.setValue("ID", new StringValue(product_id));
                    m_owner.queue(task, "product:" + product_id);
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        return instance;
    }

    /**
     * The competitor's permalink is queued with the company: prefix, so competitors are fetched as
     * ordinary company records.
     */
    Instance parseCompetitor(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_competitor_class.createInstance(parent);
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("name"))
                    instance.setValue("Name", new StringValue((String)value_));
                else if (key.equals("permalink")) {
                    String company_id = (String)value_;
                    instance.setValue("ID", new StringValue(company_id));
                    m_owner.queue(task, "company:" + company_id);
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        return instance;
    }

    /**
     * Parses a funding round in which this company invested. The round fields mirror
     * parseFundingRound, but the other party is a single company object read with direct get
     * calls, and no investors list is handled.
     */
    private Instance parseInvestment(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_investment_class.createInstance(parent);
        // Date parts are collected across entries and combined after the loop.
        Long funded_year = null, funded_month = null, funded_day = null;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("round_code"))
                    instance.setValue("Rundenkennung", new StringValue((String)value_));
                else if (key.equals("source_url"))
                    instance.setValue("Quell_URL", new StringValue((String)value_));
                else if (key.equals("source_description"))
                    instance.setValue("Quell_Beschreibung", new StringValue((String)value_));
                else if (key.equals("raised_amount"))
                    instance.setValue("eingeworbener_Betrag", new FloatValue((Double)value_));
                else if (key.equals("raised_currency_code"))
                    instance.setValue("eingeworbene_Waehrung", new StringValue((String)value_));
                else if (key.equals("funded_year"))
                    funded_year = (Long)value_;
                else if (key.equals("funded_month"))
                    funded_month = (Long)value_;
                else if (key.equals("funded_day"))
                    funded_day = (Long)value_;
                else if (key.equals("company")) {
                    // name and permalink are read with get, so unknown members of this object are
                    // ignored without a log line. The queue call comes after both setValue calls,
                    // so the company is not queued if either of them throws.
                    Map<?,?> map_ = (Map<?,?>)value_;
                    String name = (String)map_.get("name");
                    instance.setValue("Unternehmensname", new StringValue(name));
                    String company_id = (String)map_.get("permalink");
                    instance.setValue("Unternehmens_ID", new StringValue(company_id));
                    m_owner.queue(task, "company:" + company_id);
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        // The date is set only when createDateString returns non-null, for example when no funded_
        // key was present.
        String funded_date = createDateString(funded_year, funded_month, funded_day);
        if (funded_date != null) instance.setValue("Finanzierungsdatum", new StringValue(funded_date));
        return instance;
    }

    /**
     * Parses one company that this company bought. Its fields match parseAcquired, but the
     * counterpart comes from the company member and its date is stored as Uebernahmedatum.
     */
    private Instance parseAcquisition(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_acquisition_class.createInstance(parent);
        Long acquired_year = null, acquired_month = null, acquired_day = null;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("price_amount"))
                    instance.setValue("Preis", new FloatValue((Double)value_));
                else if (key.equals("price_currency_code"))
                    instance.setValue("Waehrung", new StringValue((String)value_));
                else if (key.equals("term_code"))
                    instance.setValue("Art", new StringValue((String)value_));
                else if (key.equals("source_url"))
                    instance.setValue("Quell_URL", new StringValue((String)value_));
                else if (key.equals("source_description"))
                    instance.setValue("Quell_Beschreibung", new StringValue((String)value_));
                else if (key.equals("acquired_year"))
                    acquired_year = (Long)value_;
                else if (key.equals("acquired_month"))
                    acquired_month = (Long)value_;
                else if (key.equals("acquired_day"))
                    acquired_day = (Long)value_;
                else if (key.equals("company")) {
                    Map<?,?> map_ = (Map<?,?>)value_;
                    String name = (String)map_.get("name");
                    instance.setValue("Unternehmensname", new StringValue(name));
                    String company_id = (String)map_.get("permalink");
                    instance.setValue("Unternehmens_ID", new StringValue(company_id));
                    // The bought company is queued so its own record is fetched as well.
                    m_owner.queue(task, "company:" + company_id);
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        // Assembled after the loop because the three parts arrive as separate keys.
        String acquisition_date = createDateString(acquired_year, acquired_month, acquired_day);
        if (acquisition_date != null) instance.setValue("Uebernahmedatum", new StringValue(acquisition_date));
        return instance;
    }

    /**
     * Parses the single record of the company that bought this one. The counterpart comes from
     * acquiring_company and is stored under Aufkaeufername and Aufkaeufer_ID, and the date is
     * stored as Aufkaufdatum.
     */
    private Instance parseAcquired(String task, String p, Object value, Instance parent) {
        Map<?,?> map = (Map<?,?>)value;
        Instance instance = m_acquired_class.createInstance(parent);
        Long acquired_year = null, acquired_month = null, acquired_day = null;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            String q = p + "." + key;
            Object value_ = entry.getValue();
            if ((value_ == null) || ((value_ instanceof ArrayList) && ((ArrayList<?>) value_).isEmpty()))
                continue;
            try {
                if (key.equals("price_amount"))
                    instance.setValue("Preis", new FloatValue((Double)value_));
                else if (key.equals("price_currency_code"))
                    instance.setValue("Waehrung", new StringValue((String)value_));
                else if (key.equals("term_code"))
                    instance.setValue("Art", new StringValue((String)value_));
                else if (key.equals("source_url"))
                    instance.setValue("Quell_URL", new StringValue((String)value_));
                else if (key.equals("source_description"))
                    instance.setValue("Quell_Beschreibung", new StringValue((String)value_));
                else if (key.equals("acquired_year"))
                    acquired_year = (Long)value_;
                else if (key.equals("acquired_month"))
                    acquired_month = (Long)value_;
                else if (key.equals("acquired_day"))
                    acquired_day = (Long)value_;
                else if (key.equals("acquiring_company")) {
                    Map<?,?> map_ = (Map<?,?>)value_;
                    String name = (String)map_.get("name");
                    instance.setValue("Aufkaeufername", new StringValue(name));
                    String company_id = (String)map_.get("permalink");
                    instance.setValue("Aufkaeufer_ID", new StringValue(company_id));
                    // The buyer is queued as a company record, using the same prefix as
                    // competitors and investees.
                    m_owner.queue(task, "company:" + company_id);
                } else {
                    System.out.println("ERROR: cannot process path " + q);
                }
            } catch (Exception ex) {
                System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + q + "]");
            }
        }
        String acquired_date = createDateString(acquired_year, acquired_month, acquired_day);
        if (acquired_date != null) instance.setValue("Aufkaufdatum", new StringValue(acquired_date));
        return instance;
    }

    /** ****************************************************************** **
     **                          Miscellaneous                             **
     ** ****************************************************************** **/

    @Override
    public String toString() {
        // Returns a fixed label; nothing about the builder's state is included.
        return "CompanyBuilder";
    }

}
