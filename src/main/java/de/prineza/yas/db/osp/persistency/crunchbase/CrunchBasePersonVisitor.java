package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.util.Iterator;

/**
 * Visitor class that queues the firms referenced by
 * a person's positions and investments at the
 * CrunchBase-HTTP-Loader.
 */
class CrunchBasePersonVisitor implements CrunchBaseConstants {
	private CrunchBaseHttpLoader m_loader = null;
	
	CrunchBasePersonVisitor(CrunchBaseHttpLoader loader) {
		m_loader = loader;
	}
	
	/**
	 * Re-queues the same keys the builder queues while parsing, reading them back from the stored
	 * string attributes instead of the JSON.
	 */
	void visit(String source, Instance instance) {
		queueCompanies(source, instance);
		queueFundedCompanies(source, instance);
	}
	
	private void queueCompanies(String source, Instance instance) {
		ValueList positions = (ValueList)instance.getValue("Positionen");
		if (positions == null) return;
		for (Iterator<?> it = positions.iterator(); it.hasNext();) {
			RelationValue relation_value = (RelationValue)it.next();
			if (relation_value == null) continue;
			
			Instance position = relation_value.getTargetInstance();
			if (position == null) continue;
			
			// the "Position" class stores the link to the firm
			// (company/financial organization) as simple strings
			// ("FirmenID" and "Firmentyp"); both form the queue key.
			
			StringValue string_value_permalink = (StringValue)position.getValue("FirmenID");
			StringValue string_value_type = (StringValue)position.getValue("Firmentyp");
			// Positions lacking either FirmenID or Firmentyp are skipped, since the queue key
			// needs both.
			if (string_value_permalink == null || string_value_type == null) continue;
			String permalink = string_value_permalink.getValue();
			String type = string_value_type.getValue();
			
			// queue the instance matching <type + ":" + permalink>
			m_loader.queue(source, type + ":" + permalink);
		}
	}

	private void queueFundedCompanies(String source, Instance instance) {
		ValueList investments = (ValueList)instance.getValue("Investments");
		if (investments == null) return;
		for (Iterator<?> it = investments.iterator(); it.hasNext();) {
			RelationValue relation_value = (RelationValue)it.next();
			if (relation_value == null) continue;
			
			Instance investment = relation_value.getTargetInstance();
			if (investment == null) continue;
			
			// the "Investment" class stores the link to the company
			// as a simple string attribute ("Unternehmens_ID").
			StringValue string_value_company_id = (StringValue)investment.getValue("Unternehmens_ID");
			if (string_value_company_id == null) continue;
			String company_id = string_value_company_id.getValue();
			
			// queue the instance matching "company" + ":" + company_id
			m_loader.queue(source, "company:" + company_id);
		}
	}
}
