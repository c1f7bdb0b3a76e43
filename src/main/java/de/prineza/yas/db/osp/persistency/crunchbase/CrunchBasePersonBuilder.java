/*
 * Turns one decoded JSON person object into an object-space Person instance and its aggregated
 * child instances. parse walks the top-level map and copies known scalar fields into German-named
 * attributes. It builds the birth date from its year, month and day parts. It hands each element
 * of the degrees, relationships, investments and web_presences arrays to a private helper that
 * creates a child instance owned by the person. Firm and company references found along the way
 * are queued at the owning loader as "type:permalink" keys. init resolves the class references
 * used for instance creation and must run before parse.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.BooleanValue;
import de.prineza.yas.db.osp.FloatValue;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class that processes CrunchBase JSON objects of type "person".
 */
class CrunchBasePersonBuilder extends CrunchBaseObjectBuilder implements CrunchBaseConstants {
	/**
	 * These classes are resolved by name in init and stay null until then, so calling parse or any
	 * helper before init fails with a NullPointerException at createInstance.
	 */
	private de.prineza.yas.db.osp.Class m_person_class           = null;
	private de.prineza.yas.db.osp.Class m_degree_class           = null;
	private de.prineza.yas.db.osp.Class m_web_presence_class     = null;
	private de.prineza.yas.db.osp.Class m_relationship_class     = null;
	private de.prineza.yas.db.osp.Class m_investment_class      = null;
	
	CrunchBasePersonBuilder(CrunchBaseHttpLoader owner) {
		super(owner);
	}
	
	/**
	 * Initialize all references to OSP classes.
	 */
	@Override
	void init(ObjectSpace ospace) {
		// Base initialization runs first. The lookups then resolve each class by its object-space
		// name, and parse and the helpers instantiate the results.
		super.init(ospace);
		m_person_class = getClass("Person");
		m_degree_class = getClass("AkademischerGrad");
		m_web_presence_class = getClass("WebPraesenz");
		m_relationship_class = getClass("Position");
		m_investment_class  = getClass("Investment");
		// m_primary_class is inherited and is set to the same Person class that parse
		// instantiates.
		m_primary_class = m_person_class;
	}
	
	/**
	 * Apart from being passed on to the helpers and queue calls, source is not used here. url is
	 * stored as the __URL attribute.
	 */
	Instance parse(String source, URL url, Object json) {
		// Top-level paths are built by plain concatenation, for example "/degrees". Nested ones
		// append "[idx]" and ".key", giving log paths such as "/relationships[2].firm.permalink".
		String jpath = "/";
		// This cast sits outside any try block, so a root that is not a map throws
		// ClassCastException to the caller instead of being logged.
		Map<?,?> json_map = (Map<?,?>)json;
		String permalink = (String)json_map.get("permalink");
		
		Instance instance = m_person_class.createInstance();
		instance.setValue("__URL", new StringValue(url.toString()));
		
		// esp. for the birth date, bit some more work is necessary afterwards -- cf. variables below.
		Long born_year = null;
		Long born_month = null;
		Long born_day = null;
		
		for (Map.Entry<?,?> entry : json_map.entrySet()) {
			String key = (String)entry.getKey();
			String jpath_key = jpath + key;
			Object value = entry.getValue();
			// Null values and empty arrays are skipped before dispatch. The array branches can
			// therefore assume a non-empty ArrayList, and an absent field never calls setValue.
			if (value == null) continue;
			if (value instanceof ArrayList<?>) {
				if (((ArrayList<?>)value).isEmpty()) continue;
			}
			
			// Each key is handled inside its own try block, so a value of the wrong type loses
			// only that field. The printed line names the exception class and the path, and the
			// loop moves on to the next key.
			try {
		
			if (key.equals("permalink")) {
				instance.setValue("ID", new StringValue((String)value));
			} else
			if (key.equals("first_name")) {
				instance.setValue("Vorname", new StringValue((String)value));
			} else
			if (key.equals("last_name")) {
				instance.setValue("Nachname", new StringValue((String)value));
			} else
			if (key.equals("crunchbase_url")) {
				instance.setValue("CrunchBase_URL", new StringValue((String)value));
			} else
			if (key.equals("homepage_url")) {
				instance.setValue("Homepage_URL", new StringValue((String)value));
			} else
			if (key.equals("birthplace")) {
				instance.setValue("Geburtsort", new StringValue((String)value));
			} else
			if (key.equals("twitter_username")) {
				instance.setValue("Twitter_Benutzername", new StringValue((String)value));
			} else
			if (key.equals("blog_url")) {
				instance.setValue("Blog_URL", new StringValue((String)value));
			} else
			if (key.equals("blog_feed_url")) {
				instance.setValue("Blog_Feed_URL", new StringValue((String)value));
			} else
			if (key.equals("affiliation_name")) {
				instance.setValue("Zugehoerigkeit", new StringValue((String)value));
			} else
			if (key.equals("born_year")) {
				born_year = (Long)value;
			} else
			if (key.equals("born_month")) {
				born_month = (Long)value;
			} else
			if (key.equals("born_day")) {
				born_day = (Long)value;
			} else
			if (key.equals("tag_list")) {
				instance.setValue("TagListe", new StringValue((String)value));
			} else
			if (key.equals("overview")) {
				instance.setValue("Uebersicht", new StringValue(formatMultilineString((String)value)));
			} else
			if (key.equals("alias_list")) {
				instance.setValue("AliasListe", new StringValue((String)value));
			} else
			if (key.equals("created_at")) {
				instance.setValue("angelegt_am", new StringValue((String)value));
			} else
			if (key.equals("updated_at")) {
				instance.setValue("aktualisiert_am", new StringValue((String)value));
			} else
			if (key.equals("image")) {
				// simply ignore image URLs
			} else
			if (key.equals("degrees")) {
				// array does exist, not empty
				ValueList degrees_list = new ValueList();
				int idx = 0;
				// idx counts elements only to build the error path, for example "/degrees[1]" for
				// the second element. Each degree becomes a child instance of the person, wrapped
				// as an aggregated relation value in the list.
				for (Iterator<?> it = ((ArrayList<?>)value).iterator(); it.hasNext(); ++idx) {
					Object degree = (Object)it.next();
					degrees_list.addValue(RelationValue.createRelationValueToAggregatedInstance(parseDegree(source, jpath_key + "[" + idx + "]", degree, instance)));
				}
				instance.setValue("AkademischeGrade", degrees_list);
			} else
			if (key.equals("relationships")) {
				// array does exist, not empty
				ValueList relationships_list = new ValueList();
				int idx = 0;
				for (Iterator<?> it = ((ArrayList<?>)value).iterator(); it.hasNext(); ++idx) {
					Object relationship = (Object)it.next();
					relationships_list.addValue(RelationValue.createRelationValueToAggregatedInstance(parseRelationship(source, jpath_key + "[" + idx + "]", relationship, instance)));
				}
				instance.setValue("Positionen", relationships_list);
			} else
			if (key.equals("investments")) {
				// array does exist, not empty
				ValueList investments_list = new ValueList();
				int idx = 0;
				// Each element must be a map. Its only recognised key is funding_round, and each
				// funding_round yields one Investment, so elements without it add nothing and
				// other keys are reported.
				for (Iterator<?> it = ((ArrayList<?>)value).iterator(); it.hasNext(); ++idx) {
					Map<?,?> investment = (Map<?,?>)it.next();
					String jpath_idx = jpath_key + "[" + idx + "]";
					// now process each sub_element in the investment object
					for (Map.Entry<?,?> entry_investment : investment.entrySet()) {
						String key_investment = (String)entry_investment.getKey();
						String jpath_investment = jpath_idx + "." + key_investment;
						Object value_investment = entry_investment.getValue();
						if (value_investment == null) continue;
						if (value_investment instanceof ArrayList<?>) {
							if (((ArrayList<?>)value_investment).isEmpty()) continue;
						}
						if (key_investment.equals("funding_round")) {
							investments_list.addValue(RelationValue.createRelationValueToAggregatedInstance(parseInvestment(source, jpath_investment, value_investment, instance)));
						} else {
							System.out.println("ERROR: cannot process path " + jpath_investment);
						}
					}
				}
				// This is set even when no element had a funding_round, in which case the list is
				// empty.
				instance.setValue("Investments", investments_list);
			} else
			if (key.equals("milestones")) {
				// ignored
			} else
			if (key.equals("video_embeds")) {
				// ignored
			} else
			if (key.equals("external_links")) {
				// ignored
			} else
			if (key.equals("web_presences")) {
				// array does exist, not empty
				ValueList web_presences_list = new ValueList();
				int idx = 0;
				for (Iterator<?> it = ((ArrayList<?>)value).iterator(); it.hasNext(); ++idx) {
					Object web_presence = (Object)it.next();
					web_presences_list.addValue(RelationValue.createRelationValueToAggregatedInstance(parseWebPresence(source, jpath_key + "[" + idx + "]", web_presence, instance)));
				}
				instance.setValue("WebPraesenzen", web_presences_list);
			} else {
				// Unknown keys are reported but leave the instance unchanged.
				System.out.println("ERROR: cannot process path " + jpath_key);
			}
			
			} catch (Exception ex) {
				System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + jpath_key + "]");
			}
			
			// This runs after every entry, not once after the loop, so Geburtsdatum is rewritten
			// from the date parts read so far. The write after the last entry reflects every part
			// present. It sits outside the try block.
			String birth_date = createDateString(born_year, born_month, born_day);
			if (birth_date != null) {
				instance.setValue("Geburtsdatum", new StringValue(birth_date));
			}			
		}
		return instance;
	}
	
	/**
	 * Creates a degree owned by the person and fills it from the degree map. The graduation date
	 * parts are combined the same way as the birth date, after each entry.
	 */
	private Instance parseDegree(String source, String jpath, Object json, Instance parent_instance) {
		Map<?,?> json_map = (Map<?,?>)json;
		
		Instance instance = m_degree_class.createInstance(parent_instance);
		Long graduated_year = null;
		Long graduated_month = null;
		Long graduated_day = null;
		
		for (Map.Entry<?,?> entry : json_map.entrySet()) {
			String key = (String)entry.getKey();
			String jpath_key = jpath + "." + key;
			Object value = entry.getValue();
			if (value == null) continue;
			if (value instanceof ArrayList<?>) {
				if (((ArrayList<?>)value).isEmpty()) continue;
			}
			
			try {

			if (key.equals("degree_type")) {
				instance.setValue("Typ", new StringValue((String)value));
			} else
			if (key.equals("subject")) {
				instance.setValue("Fachgebiet", new StringValue((String)value));
			} else
			if (key.equals("institution")) {
				instance.setValue("Institution", new StringValue((String)value));
			} else
			if (key.equals("graduated_year")) {
				graduated_year = (Long)value;
			} else
			if (key.equals("graduated_month")) {
				graduated_month = (Long)value;
			} else
			if (key.equals("graduated_day")) {
				graduated_day = (Long)value;
			} else {
				System.out.println("ERROR: cannot process path " + jpath_key);
			}
			
			} catch (Exception ex) {
				System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + jpath_key + "]");
			}
			
			String graduation_date = createDateString(graduated_year, graduated_month, graduated_day);
			if (graduation_date != null) {
				instance.setValue("Abschlussdatum", new StringValue(graduation_date));
			}
		}
		return instance;
	}

	/**
	 * Creates a web presence owned by the person. Only external_url and title are stored; any
	 * other key is reported.
	 */
	private Instance parseWebPresence(String source, String jpath, Object json, Instance parent_instance) {
		Map<?,?> json_map = (Map<?,?>)json;
		Instance instance = m_web_presence_class.createInstance(parent_instance);
		for (Map.Entry<?,?> entry : json_map.entrySet()) {
			String key = (String)entry.getKey();
			String jpath_key = jpath + "." + key;
			Object value = entry.getValue();
			if (value == null) continue;
			if (value instanceof ArrayList<?>) {
				if (((ArrayList<?>)value).isEmpty()) continue;
			}
			
			try {

			if (key.equals("external_url")) {
				instance.setValue("ExterneURL", new StringValue((String)value));
			} else if (key.equals("title")) {
				instance.setValue("Titel", new StringValue((String)value));
			} else {
				System.out.println("ERROR: cannot process path " + jpath_key);
			}
			
			} catch (Exception ex) {
				System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + jpath_key + "]");
			}
		}
		return instance;
	}

	/**
	 * Builds a Position owned by the person. The firm data is written onto this Position itself
	 * rather than into a separate instance.
	 */
	private Instance parseRelationship(String source, String jpath, Object json, Instance parent_instance) {
		Map<?,?> json_map = (Map<?,?>)json;
		Instance instance = m_relationship_class.createInstance(parent_instance);
		for (Map.Entry<?,?> entry : json_map.entrySet()) {
			String key = (String)entry.getKey();
			String jpath_key = jpath + "." + key;
			Object value = entry.getValue();
			if (value == null) continue;
			if (value instanceof ArrayList<?>) {
				if (((ArrayList<?>)value).isEmpty()) continue;
			}
			
			try {

			if (key.equals("is_past")) {
				// is_past is inverted, so is_past true stores andauernd false and is_past false
				// stores true. A value that is not a Boolean fails the cast and is logged.
				instance.setValue("andauernd", new BooleanValue(!((Boolean)value).booleanValue()));
			} else if (key.equals("title")) {
				instance.setValue("Titel", new StringValue((String)value));
			} else if (key.equals("firm")) {
				parseFirm(source, jpath_key, value, instance);
			} else {
				System.out.println("ERROR: cannot process path " + jpath_key);
			}
			
			} catch (Exception ex) {
				System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + jpath_key + "]");
			}
		}
		return instance;
	}

	/**
	 * Writes the firm's name, permalink and type onto the given Position, which is parent_instance
	 * here. It also keeps the last permalink and type seen so it can queue the firm afterwards.
	 */
	private void parseFirm(String source, String jpath, Object json, Instance parent_instance) {
		Map<?,?> json_map = (Map<?,?>)json;
		String last_permalink = null;
		String last_type_of_entity = null;
		for (Map.Entry<?,?> entry : json_map.entrySet()) {
			String key = (String)entry.getKey();
			String jpath_key = jpath + "." + key;
			Object value = entry.getValue();
			if (value == null) continue;
			if (value instanceof ArrayList<?>) {
				if (((ArrayList<?>)value).isEmpty()) continue;
			}
			
			try {

			if (key.equals("name")) {
				parent_instance.setValue("Firmenname", new StringValue((String)value));
			} else if (key.equals("permalink")) {
				String permalink = (String)value;
				last_permalink = permalink;
				parent_instance.setValue("FirmenID", new StringValue(permalink));
			} else if (key.equals("type_of_entity")) {
				last_type_of_entity = (String)value;
				parent_instance.setValue("Firmentyp", new StringValue(last_type_of_entity));
			} else {
				System.out.println("ERROR: cannot process path " + jpath_key);
			}
			
			} catch (Exception ex) {
				System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + jpath_key + "]");
			}
		}
		
		// if both permalink and type-of-entity are present,
		// queue the corresponding entity
		if (last_permalink != null && last_type_of_entity != null) {
			// The queue call comes after the loop, so the key is built whatever the map order. For
			// example, type_of_entity "company" and permalink "acme" queue "company:acme". If
			// either is missing, nothing is queued, though the other attribute is still set.
			m_owner.queue(source, last_type_of_entity + ":" + last_permalink);
		}
	}

	/**
	 * Creates an Investment owned by the person from a funding_round map. Unlike parse and
	 * parseDegree, it builds the funding date once, after the loop.
	 */
	private Instance parseInvestment(String source, String jpath, Object json, Instance parent_instance) {
		Map<?,?> json_map = (Map<?,?>)json;
		Instance instance = m_investment_class.createInstance(parent_instance);
		Long funded_year = null;
		Long funded_month = null;
		Long funded_day = null;
		
		for (Map.Entry<?,?> entry : json_map.entrySet()) {
			String key = (String)entry.getKey();
			String jpath_key = jpath + "." + key;
			Object value = entry.getValue();
			if (value == null) continue;
			if (value instanceof ArrayList<?>) {
				if (((ArrayList<?>)value).isEmpty()) continue;
			}
			
			try {

			if (key.equals("round_code")) {
				instance.setValue("Rundenkennung", new StringValue((String)value));
			} else if (key.equals("source_url")) {
				instance.setValue("Quell_URL", new StringValue((String)value));
			} else if (key.equals("source_description")) {
				instance.setValue("Quell_Beschreibung", new StringValue((String)value));
			} else if (key.equals("raised_amount")) {
				// Any numeric value is accepted; integral amounts parsed as Long are converted
				// to double.
				instance.setValue("eingeworbener_Betrag", new FloatValue(((Number)value).doubleValue()));
			} else if (key.equals("raised_currency_code")) {
				instance.setValue("eingeworbene_Waehrung", new StringValue((String)value));
			} else if (key.equals("funded_year")) {
				funded_year = (Long)value;
			} else if (key.equals("funded_month")) {
				funded_month = (Long)value;
			} else if (key.equals("funded_day")) {
				funded_day = (Long)value;
			} else if (key.equals("company")) {
				// The company reference is read by direct lookups rather than a walk, so extra
				// keys in it are ignored without messages. A value that is not a map fails the
				// cast and is logged.
				Map<?,?> company_ref = (Map<?,?>)value;
				String company_name = (String)company_ref.get("name");
				instance.setValue("Unternehmensname", new StringValue(company_name));
				// The same permalink supplies both the Unternehmens_ID attribute and the
				// "company:<permalink>" queue key. Investments therefore always queue under the
				// fixed type "company", unlike positions.
				String company_permalink = (String)company_ref.get("permalink");
				instance.setValue("Unternehmens_ID", new StringValue(company_permalink));
				// queue all companies that have been involved with this investment
				m_owner.queue(source, "company:" + company_permalink);
			} else {
				System.out.println("ERROR: cannot process path " + jpath_key);
			}
			
			} catch (Exception ex) {
				System.out.println("ERROR / " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "   [json-path: " + jpath_key + "]");
			}
		}
		
		// The funding date is computed from the parts collected across all entries and is stored
		// only when createDateString returns a non-null string.
		String funding_date = createDateString(funded_year, funded_month, funded_day);
		if (funding_date != null) {
			instance.setValue("Finanzierungsdatum", new StringValue(funding_date));
		}
		return instance;
	}

	@Override
	public String toString() {
		// Short label returned when the builder is printed or concatenated into a string.
		return "PersonBuilder";
	}
}
