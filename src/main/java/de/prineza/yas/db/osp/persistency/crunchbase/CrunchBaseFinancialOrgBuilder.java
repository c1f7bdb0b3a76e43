/*
 * Turns one decoded JSON record of a financial organization into an instance of the class named
 * "Finanzorganisation", setting one value per recognised top-level key. The offices, relationships
 * and investments arrays each become a list of child instances owned by the organization, built by
 * parseOffice, parseRelationship and parseInvestment. Person and company permalinks found while
 * parsing are queued on the owning loader together with acquired_id. init must run before parse,
 * because the four class fields stay null until it has looked them up. Problems with individual
 * keys are printed and skipped, so a partly filled instance is still returned.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class CrunchBaseFinancialOrgBuilder extends CrunchBaseObjectBuilder implements CrunchBaseConstants {

	/**
	 * Resolved by name in init and shared by parse and its helpers; until init has run all four
	 * are null and creating an instance would fail.
	 */
	private de.prineza.yas.db.osp.Class m_financial_org_class = null;
	private de.prineza.yas.db.osp.Class m_office_class = null;
	private de.prineza.yas.db.osp.Class m_relationship_class = null;
	private de.prineza.yas.db.osp.Class m_investment_class = null;

	CrunchBaseFinancialOrgBuilder(CrunchBaseHttpLoader owner) {
		super(owner);
	}

	/**
	 * The superclass init receives the object space before getClass is used, and the organization
	 * class is also stored in the inherited m_primary_class.
	 */
	void init(ObjectSpace object_space) {
		super.init(object_space);
		m_financial_org_class = getClass("Finanzorganisation");
		m_office_class = getClass("Buero");
		m_relationship_class = getClass("Mitarbeiter");
		m_investment_class = getClass("Investment");
		m_primary_class = m_financial_org_class;
	}

	/**
	 * Stores the url under __URL before any key is read, then walks every entry of root_object,
	 * which must be a Map, and dispatches on its key. Scalar keys are copied straight onto the
	 * instance, the three array keys become lists of aggregated children, and some known keys are
	 * deliberately matched but ignored. An empty map yields an instance carrying only __URL.
	 */
	Instance parse(String acquired_id, URL url, Object root_object) {
		// Tracks where the current entry sits so error messages can name it; child paths extend
		// it, e.g. "/offices" becomes "/offices[0].city".
		String json_path = "/";
		Map root_map = (Map) root_object;
		// The founding date arrives as three separate keys in any map order, so the parts are
		// gathered here and combined later.
		Long founded_year = null;
		Long founded_month = null;
		Long founded_day = null;
		String permalink = (String) root_map.get("permalink");
		Instance instance = m_financial_org_class.createInstance();
		instance.setValue("__URL", new StringValue(url.toString()));
		Set<Entry> root_map_entry_set = root_map.entrySet();
		Iterator<Entry> root_map_iterator = root_map_entry_set.iterator();
		while (root_map_iterator.hasNext()) {
			Entry root_map_entry = root_map_iterator.next();
			String root_map_key = (String) root_map_entry.getKey();
			json_path = "/" + root_map_key;
			Object root_map_value = root_map_entry.getValue();
			// Null values and empty arrays are skipped, so no value is set at all; "offices": []
			// leaves Bueros unset instead of storing an empty list.
			if (root_map_value == null) {
				continue;
			}
			if (root_map_value instanceof ArrayList) {
				ArrayList<Object> array_list = (ArrayList<Object>) root_map_value;
				if (array_list.isEmpty()) {
					continue;
				}
			}
			// Each entry has its own try, so a value of an unexpected type (for example a number
			// under "name", which makes the String cast throw) is logged with its path and the
			// walk continues with the next key.
			try {
				if (root_map_key.equals("name")) {
					String organization_name = (String) root_map_value;
					instance.setValue("Name", new StringValue(organization_name));
				} else if (root_map_key.equals("permalink")) {
					String organization_permalink = (String) root_map_value;
					instance.setValue("ID", new StringValue(organization_permalink));
				} else if (root_map_key.equals("crunchbase_url")) {
					String crunchbase_url = (String) root_map_value;
					instance.setValue("CrunchBase_URL", new StringValue(crunchbase_url));
				} else if (root_map_key.equals("homepage_url")) {
					String homepage_url = (String) root_map_value;
					instance.setValue("Homepage_URL", new StringValue(homepage_url));
				} else if (root_map_key.equals("blog_url")) {
					String blog_url = (String) root_map_value;
					instance.setValue("Blog_URL", new StringValue(blog_url));
				} else if (root_map_key.equals("blog_feed_url")) {
					String blog_feed_url = (String) root_map_value;
					instance.setValue("Blog_Feed_URL", new StringValue(blog_feed_url));
				} else if (root_map_key.equals("twitter_username")) {
					String twitter_username = (String) root_map_value;
					instance.setValue("Twitter_Benutzername", new StringValue(twitter_username));
				} else if (root_map_key.equals("phone_number")) {
					String phone_number = (String) root_map_value;
					instance.setValue("Telefonnummer", new StringValue(phone_number));
				} else if (root_map_key.equals("description")) {
					String description = (String) root_map_value;
					// Like overview further down, description goes through formatMultilineString
					// before it is stored; the other strings are stored unchanged.
					instance.setValue("Beschreibung", new StringValue(formatMultilineString(description)));
				} else if (root_map_key.equals("email_address")) {
					String email_address = (String) root_map_value;
					instance.setValue("EmailAdresse", new StringValue(email_address));
				} else if (root_map_key.equals("number_of_employees")) {
					// The value must already be a Long; any other number type makes the cast
					// throw, and the error is logged, leaving Beschaeftigtenzahl unset.
					Long number_of_employees = (Long) root_map_value;
					instance.setValue("Beschaeftigtenzahl", new IntegerValue(number_of_employees));
				} else if (root_map_key.equals("founded_year")) {
					// The founding parts are only remembered here; they are turned into a single
					// date value after each entry, further down.
					founded_year = (Long) root_map_value;
				} else if (root_map_key.equals("founded_month")) {
					founded_month = (Long) root_map_value;
				} else if (root_map_key.equals("founded_day")) {
					founded_day = (Long) root_map_value;
				} else if (root_map_key.equals("tag_list")) {
					String tag_list = (String) root_map_value;
					instance.setValue("TagListe", new StringValue(tag_list));
				} else if (root_map_key.equals("alias_list")) {
					String alias_list = (String) root_map_value;
					instance.setValue("AliasListe", new StringValue(alias_list));
				} else if (root_map_key.equals("created_at")) {
					String created_at = (String) root_map_value;
					instance.setValue("angelegt_am", new StringValue(created_at));
				} else if (root_map_key.equals("updated_at")) {
					String updated_at = (String) root_map_value;
					instance.setValue("aktualisiert_am", new StringValue(updated_at));
				} else if (root_map_key.equals("overview")) {
					String overview = (String) root_map_value;
					instance.setValue("Uebersicht", new StringValue(formatMultilineString(overview)));
				} else if (root_map_key.equals("image")) {
				} else if (root_map_key.equals("offices")) {
					// Each array element is parsed into an office instance whose parent is this
					// organization and is then wrapped in an aggregated relation. The index serves
					// only to build the path, e.g. "/offices[2]".
					ValueList values = new ValueList();
					ArrayList<Object> offices_array_list = (ArrayList<Object>) root_map_value;
					Iterator<Object> offices_array_list_iterator = offices_array_list.iterator();
					int offices_array_list_index = 0;
					while (offices_array_list_iterator.hasNext()) {
						Object offices_array_list_element = offices_array_list_iterator.next();
						Instance office_instance = parseOffice(
								acquired_id,
								json_path + "[" + offices_array_list_index + "]",
								offices_array_list_element,
								instance);
						RelationValue value = RelationValue.createRelationValueToAggregatedInstance(office_instance);
						values.addValue(value);
						offices_array_list_index += 1;
					}
					instance.setValue("Bueros", values);
				} else if (root_map_key.equals("relationships")) {
					// Same pattern as offices; any person permalink inside an element is queued by
					// parsePerson while the element is being parsed.
					ValueList values = new ValueList();
					ArrayList<Object> relationships_array_list = (ArrayList<Object>) root_map_value;
					Iterator<Object> relationship_array_list_iterator = relationships_array_list.iterator();
					int relationship_array_list_index = 0;
					while (relationship_array_list_iterator.hasNext()) {
						Object relationship_array_list_element = relationship_array_list_iterator.next();
						Instance relationship_instance = parseRelationship(
								acquired_id,
								json_path + "[" + relationship_array_list_index + "]",
								relationship_array_list_element,
								instance);
						RelationValue value = RelationValue.createRelationValueToAggregatedInstance(relationship_instance);
						values.addValue(value);
						relationship_array_list_index += 1;
					}
					instance.setValue("Mitarbeiter", values);
				} else if (root_map_key.equals("investments")) {
					// Each element is a wrapper map, and only its funding_round key is parsed into
					// an investment instance. An element without funding_round therefore adds
					// nothing to the list, and each of its other keys is reported as an
					// unprocessed path.
					ValueList values = new ValueList();
					ArrayList<Object> investments_array_list = (ArrayList<Object>) root_map_value;
					Iterator<Object> investments_array_list_iterator = investments_array_list.iterator();
					int investments_array_list_index = 0;
					while (investments_array_list_iterator.hasNext()) {
						Object investments_array_list_element = investments_array_list_iterator.next();
						Map investment_map = (Map) investments_array_list_element;
						// Example: the second element gives "/investments[1]", and its funding
						// round is parsed under "/investments[1].funding_round".
						String investment_json_path = json_path + "[" + investments_array_list_index + "]";
						Set<Entry> investment_map_entry_set = investment_map.entrySet();
						Iterator<Entry> investment_map_iterator = investment_map_entry_set.iterator();
						while (investment_map_iterator.hasNext()) {
							Entry investment_map_entry = investment_map_iterator.next();
							String investment_map_key = (String) investment_map_entry.getKey();
							String investment_map_json_path = investment_json_path + "." + investment_map_key;
							Object investment_map_value = investment_map_entry.getValue();
							// The same null and empty-array skip as at top level, applied to the
							// wrapper's own keys.
							if (investment_map_value == null) {
								continue;
							}
							if (investment_map_value instanceof ArrayList) {
								ArrayList<Object> array_list = (ArrayList<Object>) investment_map_value;
								if (array_list.isEmpty()) {
									continue;
								}
							}
							if (investment_map_key.equals("funding_round")) {
								Instance investment_instance = parseInvestment(
										acquired_id,
										investment_map_json_path,
										investment_map_value,
										instance);
								// The investment instance was created with the organization as
								// parent, so the relation is to an aggregated child, not to a
								// separate object.
								RelationValue relationship_value = RelationValue.createRelationValueToAggregatedInstance(investment_instance);
								values.addValue(relationship_value);
							} else {
								System.out.println("ERROR: cannot process path " + investment_map_json_path);
							}
						}
						investments_array_list_index += 1;
					}
					instance.setValue("Investments", values);
				} else if (root_map_key.equals("milestones")) {
				} else if (root_map_key.equals("providerships")) {
				} else if (root_map_key.equals("funds")) {
				} else if (root_map_key.equals("video_embeds")) {
				} else if (root_map_key.equals("external_links")) {
				} else {
					// Keys such as image, milestones, providerships, funds, video_embeds and
					// external_links reach empty branches above and are skipped silently; only
					// keys not named anywhere are reported here.
					System.out.println("ERROR: cannot process path " + json_path);
				}
			} catch (Exception exception) {
				// The message carries the exception's simple class name and the top-level path, so
				// a failure inside a nested array is reported against e.g. "/offices".
				System.out.println("ERROR / " + exception.getClass().getSimpleName() + ": " + exception.getMessage() + "   [json-path: " + json_path + "]");
			}
			// This runs after every entry rather than once after the loop, so Gruendungsdatum is
			// rewritten each time; after the last entry it reflects every year, month and day key
			// seen. It is written only when createDateString yields a non-null string.
			String founded_date_string = createDateString(founded_year, founded_month, founded_day);
			if (founded_date_string != null) {
				instance.setValue("Gruendungsdatum", new StringValue(founded_date_string));
			}
		}
		return instance;
	}

	/**
	 * Copies the address and coordinate fields of one office map onto a new office instance whose
	 * parent is the organization. Nulls and empty arrays are skipped, and errors are logged per
	 * key as in parse.
	 */
	private Instance parseOffice(String acquired_id, String json_path, Object json_office_object, Instance parent_instance) {
		Map office_map = (Map) json_office_object;
		Instance instance = m_office_class.createInstance(parent_instance);
		Set<Entry> office_map_entry_set = office_map.entrySet();
		Iterator<Entry> office_map_iterator = office_map_entry_set.iterator();
		while (office_map_iterator.hasNext()) {
			Entry office_map_entry = office_map_iterator.next();
			String office_map_key = (String) office_map_entry.getKey();
			String office_map_json_path = json_path + "." + office_map_key;
			Object office_map_value = office_map_entry.getValue();
			if (office_map_value == null) {
				continue;
			}
			if (office_map_value instanceof ArrayList) {
				ArrayList<?> array_list = (ArrayList<?>) office_map_value;
				if (array_list.isEmpty()) {
					continue;
				}
			}
			try {
				if (office_map_key.equals("description")) {
					instance.setValue("Beschreibung", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("address1")) {
					instance.setValue("Adresse_1", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("address2")) {
					instance.setValue("Adresse_2", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("zip_code")) {
					instance.setValue("Postleitzahl", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("city")) {
					instance.setValue("Ort", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("state_code")) {
					instance.setValue("Bundesland", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("country_code")) {
					instance.setValue("Land", new StringValue((String) office_map_value));
				} else if (office_map_key.equals("latitude")) {
					// Latitude and longitude must decode as Double; a Long here, such as a
					// whole-number coordinate, makes the cast throw, and that coordinate is logged
					// and left unset.
					instance.setValue("Breitengrad", new FloatValue((Double) office_map_value));
				} else if (office_map_key.equals("longitude")) {
					instance.setValue("Laengengrad", new FloatValue((Double) office_map_value));
				} else {
					System.out.println("ERROR: cannot process path " + office_map_json_path);
				}
			} catch (Exception error) {
				System.out.println("ERROR / " + error.getClass().getSimpleName() + ": " + error.getMessage() + "   [json-path: " + office_map_json_path + "]");
			}
		}
		return instance;
	}

	/**
	 * Builds one relationship instance under the organization from a map with is_past, title and a
	 * nested person. The person's fields are written onto this same instance, not onto a separate
	 * person instance.
	 */
	private Instance parseRelationship(String acquired_id, String json_path, Object json_relationship_object, Instance parent_instance) {
		Map relationship_map = (Map) json_relationship_object;
		Instance instance = m_relationship_class.createInstance(parent_instance);
		Set<Entry> relationship_map_entry_set = relationship_map.entrySet();
		Iterator<Entry> relationship_map_iterator = relationship_map_entry_set.iterator();
		while (relationship_map_iterator.hasNext()) {
			Entry relationship_map_entry = relationship_map_iterator.next();
			String relationship_map_key = (String) relationship_map_entry.getKey();
			String relationship_map_json_path = json_path + "." + relationship_map_key;
			Object relationship_map_value = relationship_map_entry.getValue();
			if (relationship_map_value == null) {
				continue;
			}
			if (relationship_map_value instanceof ArrayList) {
				ArrayList<?> array_list = (ArrayList<?>) relationship_map_value;
				if (array_list.isEmpty()) {
					continue;
				}
			}
			try {
				if (relationship_map_key.equals("is_past")) {
					// The stored flag is the negation of is_past: is_past true stores false, and
					// false stores true. A non-Boolean value fails the cast and is logged.
					instance.setValue("andauernd", new BooleanValue(!(Boolean) relationship_map_value));
				} else if (relationship_map_key.equals("title")) {
					instance.setValue("Titel", new StringValue((String) relationship_map_value));
				} else if (relationship_map_key.equals("person")) {
					// The nested person map fills Vorname, Nachname and ID on the relationship
					// instance and queues the person for loading.
					parsePerson(acquired_id, relationship_map_json_path, relationship_map_value, instance);
				} else {
					System.out.println("ERROR: cannot process path " + relationship_map_json_path);
				}
			} catch (Exception error) {
				System.out.println("ERROR / " + error.getClass().getSimpleName() + ": " + error.getMessage() + "   [json-path: " + relationship_map_json_path + "]");
			}
		}
		return instance;
	}

	/**
	 * Copies first_name, last_name and permalink from the person map onto the relationship
	 * instance. When a permalink was present, it asks the owner to queue "person:" plus that
	 * permalink under acquired_id.
	 */
	private void parsePerson(String acquired_id, String json_path, Object json_person_object, Instance relationship_instance) {
		Map person_map = (Map) json_person_object;
		String person_id = null;
		Set<Entry> person_map_entry_set = person_map.entrySet();
		Iterator<Entry> person_map_iterator = person_map_entry_set.iterator();
		while (person_map_iterator.hasNext()) {
			Entry person_map_entry = person_map_iterator.next();
			String person_map_key = (String) person_map_entry.getKey();
			String person_map_json_path = json_path + "." + person_map_key;
			Object person_map_value = person_map_entry.getValue();
			if (person_map_value == null) {
				continue;
			}
			if (person_map_value instanceof ArrayList) {
				ArrayList<?> array_list = (ArrayList<?>) person_map_value;
				if (array_list.isEmpty()) {
					continue;
				}
			}
			try {
				if (person_map_key.equals("first_name")) {
					relationship_instance.setValue("Vorname", new StringValue((String) person_map_value));
				} else if (person_map_key.equals("last_name")) {
					relationship_instance.setValue("Nachname", new StringValue((String) person_map_value));
				} else if (person_map_key.equals("permalink")) {
					person_id = (String) person_map_value;
					relationship_instance.setValue("ID", new StringValue(person_id));
				} else {
					System.out.println("ERROR: cannot process path " + person_map_json_path);
				}
			} catch (Exception error) {
				System.out.println("ERROR / " + error.getClass().getSimpleName() + ": " + error.getMessage() + "   [json-path: " + person_map_json_path + "]");
			}
		}
		// Queuing happens after the loop, so each person is queued once whatever the key order,
		// and only when a permalink was actually read; a missing or null permalink queues nothing.
		if (person_id != null) {
			m_owner.queue(acquired_id, "person:" + person_id);
		}
	}

	/**
	 * Builds one investment instance under the organization from a funding round map. It copies
	 * round details, the raised amount and currency, and the funded company's name and permalink,
	 * and queues that company for loading. The funding date parts are combined once, after the
	 * loop.
	 */
	private Instance parseInvestment(String acquired_id, String json_path, Object json_investment_object, Instance parent_instance) {
		Map investment_map = (Map) json_investment_object;
		Instance instance = m_investment_class.createInstance(parent_instance);
		Long funded_year = null;
		Long funded_month = null;
		Long funded_day = null;
		Set<Entry> investment_map_entry_set = investment_map.entrySet();
		Iterator<Entry> investment_map_iterator = investment_map_entry_set.iterator();
		while (investment_map_iterator.hasNext()) {
			Entry investment_map_entry = investment_map_iterator.next();
			String investment_map_key = (String) investment_map_entry.getKey();
			String investment_map_json_path = json_path + "." + investment_map_key;
			Object investment_map_value = investment_map_entry.getValue();
			if (investment_map_value == null) {
				continue;
			}
			if (investment_map_value instanceof ArrayList) {
				ArrayList<?> array_list = (ArrayList<?>) investment_map_value;
				if (array_list.isEmpty()) {
					continue;
				}
			}
			try {
				if (investment_map_key.equals("round_code")) {
					instance.setValue("Rundenkennung", new StringValue((String) investment_map_value));
				} else if (investment_map_key.equals("source_url")) {
					instance.setValue("Quell_URL", new StringValue((String) investment_map_value));
				} else if (investment_map_key.equals("source_description")) {
					instance.setValue("Quell_Beschreibung", new StringValue((String) investment_map_value));
				} else if (investment_map_key.equals("raised_amount")) {
					// The amount may decode as Double or, when integral, as Long; both are read
					// as a number.
					instance.setValue("eingeworbener_Betrag", new FloatValue(((Number) investment_map_value).doubleValue()));
				} else if (investment_map_key.equals("raised_currency_code")) {
					instance.setValue("eingeworbene_Waehrung", new StringValue((String) investment_map_value));
				} else if (investment_map_key.equals("funded_year")) {
					// The funded date parts must be Long; each is only remembered here and
					// combined after all keys have been read.
					funded_year = (Long) investment_map_value;
				} else if (investment_map_key.equals("funded_month")) {
					funded_month = (Long) investment_map_value;
				} else if (investment_map_key.equals("funded_day")) {
					funded_day = (Long) investment_map_value;
				} else if (investment_map_key.equals("company")) {
					// Only name and permalink are read from the company map; the company is queued
					// as "company:" plus its permalink, e.g. "company:abc", under acquired_id.
					Map company_map = (Map) investment_map_value;
					String company_name = (String) company_map.get("name");
					instance.setValue("Unternehmensname", new StringValue(company_name));
					String company_id = (String) company_map.get("permalink");
					instance.setValue("Unternehmens_ID", new StringValue(company_id));
					m_owner.queue(acquired_id, "company:" + company_id);
				} else {
					System.out.println("ERROR: cannot process path " + investment_map_json_path);
				}
			} catch (Exception error) {
				System.out.println("ERROR / " + error.getClass().getSimpleName() + ": " + error.getMessage() + "   [json-path: " + investment_map_json_path + "]");
			}
		}
		// Unlike the founding date in parse, this is computed once after the loop;
		// Finanzierungsdatum is set only when createDateString returns a non-null string.
		String funding_date_string = createDateString(funded_year, funded_month, funded_day);
		if (funding_date_string != null) {
			instance.setValue("Finanzierungsdatum", new StringValue(funding_date_string));
		}
		return instance;
	}

	/**
	 * Returns a fixed label rather than any instance data.
	 */
	public String toString() {
		return "FinancialOrgBuilder";
	}
}
