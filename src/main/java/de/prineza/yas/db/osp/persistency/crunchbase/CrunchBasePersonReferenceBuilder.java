package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.util.Iterator;

/**
 * Post-processing class that creates references between instances of
 * Person and the companies they are involved in.
 */
class CrunchBasePersonReferenceBuilder implements CrunchBaseConstants {
	private CrunchBaseItemDirectory m_item_directory = null;
	
	
	CrunchBasePersonReferenceBuilder(CrunchBaseItemDirectory item_directory) {
		m_item_directory = item_directory;
	}
	
	private Instance getInstance(String permalink) {
		return m_item_directory.getInstance(permalink);
	}
	
	/**
	 * Relies on the firm instances already being present in the item directory; anything not found
	 * is simply left unlinked.
	 */
	void createReferences(Instance instance) {
		createReferencesPersonToCompany(instance);
		createReferencesPersonToFundedCompany(instance);
	}
	
	private void createReferencesPersonToCompany(Instance instance) {
		ValueList positions = (ValueList)instance.getValue("Positionen");
		if (positions == null) return;
		for (Iterator<?> it = positions.iterator(); it.hasNext();) {
			RelationValue relation_value = (RelationValue)it.next();
			if (relation_value == null) continue;
			
			Instance position = relation_value.getTargetInstance();
			if (position == null) continue;
			
			// now find the firm instance (company/financial organization)
			// that is referenced by this position. The "Position" class
			// stores the link to the firm as simple strings ("FirmenID"
			// and "Firmentyp"); both are needed for the lookup key.
			
			StringValue string_value_permalink = (StringValue)position.getValue("FirmenID");
			StringValue string_value_type = (StringValue)position.getValue("Firmentyp");
			// Both parts are required; a position with only one of them gets no reference.
			if (string_value_permalink == null || string_value_type == null) continue;
			String permalink = string_value_permalink.getValue();
			String type = string_value_type.getValue();
			
			// check if there is an instance matching <type + ":" + permalink>
			Instance firm = getInstance(type + ":" + permalink);
			// A firm that was never loaded yields null and the position keeps only its string
			// fields.
			if (firm != null) {
				position.setValue("Firma", new RelationValue(firm));
			}
		}
	}

	private void createReferencesPersonToFundedCompany(Instance instance) {
		ValueList investments = (ValueList)instance.getValue("Investments");
		if (investments == null) return;
		for (Iterator<?> it = investments.iterator(); it.hasNext();) {
			RelationValue relation_value = (RelationValue)it.next();
			if (relation_value == null) continue;
			
			Instance investment = relation_value.getTargetInstance();
			if (investment == null) continue;
			
			// now find the company instance that is referenced by this
			// investment. The "Investment" class stores the link to the
			// company as a simple string attribute ("Unternehmens_ID").
			StringValue string_value_company_id = (StringValue)investment.getValue("Unternehmens_ID");
			if (string_value_company_id == null) continue;
			String company_id = string_value_company_id.getValue();
			
			// check if there is an instance matching <"company" + ":" + company_id>
			Instance firm = getInstance("company:" + company_id);
			if (firm != null) {
				investment.setValue("Unternehmen", new RelationValue(firm));
			}
		}
	}
}
