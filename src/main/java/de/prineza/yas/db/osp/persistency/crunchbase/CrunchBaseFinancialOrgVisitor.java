/*
 * Walks an already built financial organization instance and queues every referenced person and
 * funded company on the loader, under the given acquired_id. It reads the same Mitarbeiter/ID and
 * Investments/Unternehmens_ID values the builder writes and never modifies the instance.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.util.Iterator;

class CrunchBaseFinancialOrgVisitor implements CrunchBaseConstants {

	private CrunchBaseHttpLoader m_loader = null;

	CrunchBaseFinancialOrgVisitor(CrunchBaseHttpLoader loader) {
		m_loader = loader;
	}

	void visit(String acquired_id, Instance instance) {
		queuePersons(acquired_id, instance);
		queueFundedCompanies(acquired_id, instance);
	}

	/**
	 * Queues "person:" plus the ID of each relationship child. Null relations, missing targets and
	 * children without an ID are skipped, and a missing list queues nothing.
	 */
	private void queuePersons(String acquired_id, Instance instance) {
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
			m_loader.queue(acquired_id, "person:" + id);
		}
	}

	/**
	 * Queues "company:" plus Unternehmens_ID for each investment child, with the same skipping
	 * rules as for persons.
	 */
	private void queueFundedCompanies(String acquired_id, Instance instance) {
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
			m_loader.queue(acquired_id, "company:" + company_id);
		}
	}
}
