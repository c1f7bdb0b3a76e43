/*
 * Collects the keys of the items a loaded company refers to and hands each one to a
 * CrunchBaseHttpLoader queue. visit runs seven passes over the same company attributes that
 * CrunchBaseCompanyReferenceBuilder reads. It reads the same identifier attributes and forms the
 * same qualifier:id keys, so each key queued here matches a key the reference builder looks up in
 * its directory. The company instance is only read, never changed. The caller's type string is
 * passed unchanged with each key, and the loader decides how repeated keys are handled.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.util.Iterator;

class CrunchBaseCompanyVisitor implements CrunchBaseConstants
{
    /**
     * Receives every queued key. The constructor sets it once, and every pass uses it.
     */
    private CrunchBaseHttpLoader m_loader = null;


    CrunchBaseCompanyVisitor(CrunchBaseHttpLoader loader)
    {
        m_loader = loader;
    }


    /**
     * The type argument is not inspected here. It is forwarded as the first argument of each queue
     * call.
     */
    void visit(String type, Instance company)
    {
        queuePersons(type, company);
        queueInvestors(type, company);
        queueProducts(type, company);
        queueCompetitors(type, company);
        queueFundedCompanies(type, company);
        queueAcquiredCompanies(type, company);
        queueAcquiringCompany(type, company);
    }


    private void queuePersons(String type, Instance company)
    {
        // The cast assumes a ValueList, so any other value type throws ClassCastException. A
        // missing attribute ends only this pass.
        ValueList employees = (ValueList) company.getValue("Mitarbeiter");
        if (employees == null)
        {
            return;
        }

        for (Iterator i = employees.iterator(); i.hasNext();)
        {
            // Incomplete entries are skipped one at a time. An employee with ID "42" is still
            // queued as "person:42" even if the entry before it lacked a target.
            RelationValue relation = (RelationValue) i.next();
            if (relation == null)
            {
                continue;
            }

            Instance relation_instance = relation.getTargetInstance();
            if (relation_instance == null)
            {
                continue;
            }

            StringValue id_value = (StringValue) relation_instance.getValue("ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            m_loader.queue(type, ITEM_TYPE_QUALIFIER_PERSON + ":" + id);
        }
    }


    private void queueInvestors(String type, Instance company)
    {
        // Despite its name, this list holds the funding rounds. Each round may carry company,
        // financial and private investor lists.
        ValueList cominv_list = (ValueList) company.getValue("Finanzierungsrunden");
        if (cominv_list == null)
        {
            return;
        }

        for (Iterator i = cominv_list.iterator(); i.hasNext();)
        {
            RelationValue cominv_relation = (RelationValue) i.next();
            if (cominv_relation == null)
            {
                continue;
            }

            Instance cominv_instance = cominv_relation.getTargetInstance();
            if (cominv_instance == null)
            {
                continue;
            }

            // Each of the three lists is checked separately, so a missing list skips only that
            // kind of investor for this round.
            ValueList cominv_investor_list = (ValueList) cominv_instance.getValue("Unternehmensinvestoren");
            ValueList fininv_investor_list = (ValueList) cominv_instance.getValue("Finanzinvestoren");
            ValueList perinv_investor_list = (ValueList) cominv_instance.getValue("Privatinvestoren");

            if (cominv_investor_list != null)
            {
                for (Iterator j = cominv_investor_list.iterator(); j.hasNext();)
                {
                    RelationValue cominv_investor_relation = (RelationValue) j.next();
                    if (cominv_investor_relation == null)
                    {
                        continue;
                    }

                    Instance cominv_investor_instance = cominv_investor_relation.getTargetInstance();
                    if (cominv_investor_instance == null)
                    {
                        continue;
                    }

                    StringValue id_value = (StringValue) cominv_investor_instance.getValue("ID");
                    if (id_value == null)
                    {
                        continue;
                    }

                    String id = id_value.getValue();
                    // Company investors are queued under the company qualifier; for example, ID
                    // "7" gives "company:7".
                    m_loader.queue(type, ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
                }
            }

            if (fininv_investor_list != null)
            {
                for (Iterator j = fininv_investor_list.iterator(); j.hasNext();)
                {
                    RelationValue fininv_investor_relation = (RelationValue) j.next();
                    if (fininv_investor_relation == null)
                    {
                        continue;
                    }

                    Instance fininv_investor_instance = fininv_investor_relation.getTargetInstance();
                    if (fininv_investor_instance == null)
                    {
                        continue;
                    }

                    StringValue id_value = (StringValue) fininv_investor_instance.getValue("ID");
                    if (id_value == null)
                    {
                        continue;
                    }

                    String id = id_value.getValue();
                    // Financial investors use the financial_org qualifier, which matches the key
                    // the reference builder looks up for the same entry.
                    m_loader.queue(type, ITEM_TYPE_QUALIFIER_FINANCIAL_ORG + ":" + id);
                }
            }

            if (perinv_investor_list != null)
            {
                for (Iterator j = perinv_investor_list.iterator(); j.hasNext();)
                {
                    RelationValue perinv_investor_relation = (RelationValue) j.next();
                    if (perinv_investor_relation == null)
                    {
                        continue;
                    }

                    Instance perinv_investor_instance = perinv_investor_relation.getTargetInstance();
                    if (perinv_investor_instance == null)
                    {
                        continue;
                    }

                    StringValue id_value = (StringValue) perinv_investor_instance.getValue("ID");
                    if (id_value == null)
                    {
                        continue;
                    }

                    String id = id_value.getValue();
                    // Private investors share the person key space with employees. A person who
                    // appears in both lists is queued twice with the same key.
                    m_loader.queue(type, ITEM_TYPE_QUALIFIER_PERSON + ":" + id);
                }
            }
        }
    }


    private void queueProducts(String type, Instance company)
    {
        // Products are queued under the product qualifier, read from each entry's "ID" attribute.
        ValueList products = (ValueList) company.getValue("Produkte");
        if (products == null)
        {
            return;
        }

        for (Iterator i = products.iterator(); i.hasNext();)
        {
            RelationValue relation = (RelationValue) i.next();
            if (relation == null)
            {
                continue;
            }

            Instance relation_instance = relation.getTargetInstance();
            if (relation_instance == null)
            {
                continue;
            }

            StringValue id_value = (StringValue) relation_instance.getValue("ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            m_loader.queue(type, ITEM_TYPE_QUALIFIER_PRODUCT + ":" + id);
        }
    }


    private void queueCompetitors(String type, Instance company)
    {
        // Competitors are queued as company keys built from each entry's "ID" attribute.
        ValueList competitors = (ValueList) company.getValue("Wettbewerber");
        if (competitors == null)
        {
            return;
        }

        for (Iterator i = competitors.iterator(); i.hasNext();)
        {
            RelationValue relation = (RelationValue) i.next();
            if (relation == null)
            {
                continue;
            }

            Instance relation_instance = relation.getTargetInstance();
            if (relation_instance == null)
            {
                continue;
            }

            StringValue id_value = (StringValue) relation_instance.getValue("ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            m_loader.queue(type, ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
        }
    }


    private void queueFundedCompanies(String type, Instance company)
    {
        ValueList investments = (ValueList) company.getValue("Investments");
        if (investments == null)
        {
            return;
        }

        for (Iterator i = investments.iterator(); i.hasNext();)
        {
            RelationValue relation = (RelationValue) i.next();
            if (relation == null)
            {
                continue;
            }

            Instance relation_instance = relation.getTargetInstance();
            if (relation_instance == null)
            {
                continue;
            }

            // Investment entries hold the funded company's ID under "Unternehmens_ID", not "ID".
            // An entry with only "ID" queues nothing.
            StringValue id_value = (StringValue) relation_instance.getValue("Unternehmens_ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            m_loader.queue(type, ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
        }
    }


    private void queueAcquiredCompanies(String type, Instance company)
    {
        ValueList acquisitions = (ValueList) company.getValue("Uebernahmen");
        if (acquisitions == null)
        {
            return;
        }

        for (Iterator i = acquisitions.iterator(); i.hasNext();)
        {
            RelationValue relation = (RelationValue) i.next();
            if (relation == null)
            {
                continue;
            }

            Instance relation_instance = relation.getTargetInstance();
            if (relation_instance == null)
            {
                continue;
            }

            // Acquisition entries use "Unternehmens_ID" as well, and they are queued as company
            // keys.
            StringValue id_value = (StringValue) relation_instance.getValue("Unternehmens_ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            m_loader.queue(type, ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
        }
    }


    private void queueAcquiringCompany(String type, Instance company)
    {
        // The acquirer is a single RelationValue rather than a list, so at most one key is queued.
        // Any missing piece ends the pass.
        RelationValue acquisister_relation = (RelationValue) company.getValue("Aufkaeufer");
        if (acquisister_relation == null)
        {
            return;
        }

        Instance acquisister_instance = acquisister_relation.getTargetInstance();
        if (acquisister_instance == null)
        {
            return;
        }

        // The acquirer's ID comes from "Aufkaeufer_ID" and is queued under the company qualifier.
        StringValue id_value = (StringValue) acquisister_instance.getValue("Aufkaeufer_ID");
        if (id_value == null)
        {
            return;
        }

        String id = id_value.getValue();
        m_loader.queue(type, ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
    }

}
