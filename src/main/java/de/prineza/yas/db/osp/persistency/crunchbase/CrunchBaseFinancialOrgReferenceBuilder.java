/*
 * Links the children of an already built financial organization to other loaded instances.
 * Relationship children are linked to persons and investment children to companies. Targets are
 * looked up in the item directory under the same "person:" and "company:" keys the builder queues.
 * An id without a matching directory entry is simply left unlinked.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.util.Iterator;

class CrunchBaseFinancialOrgReferenceBuilder implements CrunchBaseConstants {

	private CrunchBaseItemDirectory m_item_directory = null;

	CrunchBaseFinancialOrgReferenceBuilder(CrunchBaseItemDirectory item_directory) {
		m_item_directory = item_directory;
	}

	private Instance getInstance(String id) {
		return m_item_directory.getInstance(id);
	}

	/**
	 * The two passes touch different lists and can run in either order.
	 */
	void createReferences(Instance instance) {
		createReferencesFinancialOrgToPerson(instance);
		createReferencesFinancialOrgToFundedCompany(instance);
	}

	/**
	 * For each relationship child carrying an ID value, looks up "person:" plus that ID and, if it
	 * is found, sets a Person relation on the child. Null entries, missing targets and missing IDs
	 * are skipped, and a missing Mitarbeiter list ends the method at once.
	 */
	private void createReferencesFinancialOrgToPerson(Instance instance) {
		ValueList members_list = (ValueList) instance.getValue("Mitarbeiter");
		if (members_list == null) {
			return;
		}
		Iterator<?> iterator = members_list.iterator();
		while (iterator.hasNext()) {
			RelationValue relation_value = (RelationValue) iterator.next();
			if (relation_value == null) {
				continue;
			}
			Instance relation_instance = relation_value.getTargetInstance();
			if (relation_instance == null) {
				continue;
			}
			StringValue id_value = (StringValue) relation_instance.getValue("ID");
			if (id_value == null) {
				continue;
			}
			String id = id_value.getValue();
			Instance member_instance = getInstance("person:" + id);
			if (member_instance != null) {
				RelationValue relation_value_to_member = new RelationValue(member_instance);
				relation_instance.setValue("Person", relation_value_to_member);
			}
		}
	}

	/**
	 * Same as the person pass, but keyed by Unternehmens_ID on each investment child; for example
	 * "company:abc" resolves to that company's instance, which is stored as the Unternehmen
	 * relation.
	 */
	private void createReferencesFinancialOrgToFundedCompany(Instance instance) {
		ValueList investments_list = (ValueList) instance.getValue("Investments");
		if (investments_list == null) {
			return;
		}
		Iterator<?> iterator = investments_list.iterator();
		while (iterator.hasNext()) {
			RelationValue relation_value = (RelationValue) iterator.next();
			if (relation_value == null) {
				continue;
			}
			Instance relation_instance = relation_value.getTargetInstance();
			if (relation_instance == null) {
				continue;
			}
			StringValue company_id_value = (StringValue) relation_instance.getValue("Unternehmens_ID");
			if (company_id_value == null) {
				continue;
			}
			String company_id = company_id_value.getValue();
			Instance company_instance = getInstance("company:" + company_id);
			if (company_instance != null) {
				RelationValue relation_value_to_company = new RelationValue(company_instance);
				relation_instance.setValue("Unternehmen", relation_value_to_company);
			}
		}
	}
}
