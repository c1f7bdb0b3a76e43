/*
 * Turns the identifier strings inside one company record into direct links between instances.
 * createReferences runs seven passes, and each pass reads one attribute of the company. Each pass
 * follows the RelationValue entries in that attribute to nested instances and reads an identifier
 * string from each one. It then prefixes the string with an item type qualifier and a colon and
 * looks the key up in the shared CrunchBaseItemDirectory. The result is written back onto the
 * nested instance as a new RelationValue, so the company instance itself is only read. The outcome
 * depends on which items the directory holds when createReferences runs.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;
import de.prineza.yas.db.osp.ValueList;

import java.util.Iterator;

class CrunchBaseCompanyReferenceBuilder implements CrunchBaseConstants
{
    /**
     * Directory that maps qualifier:id keys to instances. The constructor sets it once, and every
     * lookup in this class reads it.
     */
    private CrunchBaseItemDirectory m_item_directory = null;


    CrunchBaseCompanyReferenceBuilder(CrunchBaseItemDirectory item_directory)
    {
        m_item_directory = item_directory;
    }


    /**
     * Callers build the key as the qualifier, a colon, then the raw id; for example
     * ITEM_TYPE_QUALIFIER_COMPANY with id "acme" gives "company:acme". Whatever the directory
     * returns for that key is passed straight back.
     */
    private Instance getInstance(String identifier)
    {
        return m_item_directory.getInstance(identifier);
    }


    /**
     * Each pass checks its own attribute and returns early when it is absent. A company that lacks
     * some sections, such as products or an acquirer, still gets links for the sections it does
     * have.
     */
    void createReferences(Instance company)
    {
        createReferencesCompanyToPerson(company);
        createReferencesCompanyToInvestor(company);
        createReferencesCompanyToProduct(company);
        createReferencesCompanyToCompetitor(company);
        createReferencesCompanyToFundedCompany(company);
        createReferencesCompanyToAcquiredCompany(company);
        createReferencesCompanyToAcquiringCompany(company);
    }


    private void createReferencesCompanyToPerson(Instance company)
    {
        // The cast assumes the attribute holds a ValueList, and any other value type throws
        // ClassCastException. An absent attribute comes back as null and just ends this pass.
        ValueList employees = (ValueList) company.getValue("Mitarbeiter");
        if (employees == null)
        {
            return;
        }

        for (Iterator i = employees.iterator(); i.hasNext();)
        {
            // A null entry, a relation without a target, or a target without an ID is skipped on
            // its own without ending the loop. One incomplete employee entry therefore does not
            // stop the rest from being linked.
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
            // An ID of "42" yields the key "person:42", so this lookup only matches person
            // entries.
            Instance target_company = getInstance(ITEM_TYPE_QUALIFIER_PERSON + ":" + id);
            if (target_company != null)
            {
                // The link goes onto the nested employee entry under "Person". When the lookup
                // returns null the entry is left without that attribute.
                relation_instance.setValue("Person", new RelationValue(target_company));
            }
        }
    }


    private void createReferencesCompanyToInvestor(Instance company)
    {
        // Each funding round holds up to three investor lists. Each list is resolved against a
        // different item type: companies, financial organisations and persons.
        ValueList rounds = (ValueList) company.getValue("Finanzierungsrunden");
        if (rounds == null)
        {
            return;
        }

        for (Iterator i = rounds.iterator(); i.hasNext();)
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

            // Any of the three lists may be missing on a round. Each list is checked on its own,
            // so a round with only private investors still has those resolved.
            ValueList cominv_list = (ValueList) relation_instance.getValue("Unternehmensinvestoren");
            ValueList fininv_list = (ValueList) relation_instance.getValue("Finanzinvestoren");
            ValueList perinv_list = (ValueList) relation_instance.getValue("Privatinvestoren");

            if (cominv_list != null)
            {
                for (Iterator j = cominv_list.iterator(); j.hasNext();)
                {
                    RelationValue cominv_relation = (RelationValue) j.next();
                    if (cominv_relation == null)
                    {
                        continue;
                    }

                    Instance cominv_instance = cominv_relation.getTargetInstance();
                    if (cominv_instance == null)
                    {
                        continue;
                    }

                    StringValue id_value = (StringValue) cominv_instance.getValue("ID");
                    if (id_value == null)
                    {
                        continue;
                    }

                    String id = id_value.getValue();
                    // Company investors are looked up under the company qualifier; for example, ID
                    // "7" gives "company:7". The link is written under "Unternehmen" on the
                    // investor entry.
                    Instance target_instance = getInstance(ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
                    cominv_instance.setValue("Unternehmen", new RelationValue(target_instance));
                }
            }

            if (fininv_list != null)
            {
                for (Iterator k = fininv_list.iterator(); k.hasNext();)
                {
                    RelationValue fininv_relation = (RelationValue) k.next();
                    if (fininv_relation == null)
                    {
                        continue;
                    }

                    Instance fininv_instance = fininv_relation.getTargetInstance();
                    if (fininv_instance == null)
                    {
                        continue;
                    }

                    StringValue id_value = (StringValue) fininv_instance.getValue("ID");
                    if (id_value == null)
                    {
                        continue;
                    }

                    String id = id_value.getValue();
                    // Financial investors use the financial_org qualifier, so their ID is only
                    // matched against keys of that type, e.g. "financial_org:7".
                    Instance target_instance = getInstance(ITEM_TYPE_QUALIFIER_FINANCIAL_ORG + ":" + id);
                    fininv_instance.setValue("Finanzorganisation", new RelationValue(target_instance));
                }
            }

            if (perinv_list != null)
            {
                for (Iterator l = perinv_list.iterator(); l.hasNext();)
                {
                    RelationValue perinv_relation = (RelationValue) l.next();
                    if (perinv_relation == null)
                    {
                        continue;
                    }

                    Instance perinv_instance = perinv_relation.getTargetInstance();
                    if (perinv_instance == null)
                    {
                        continue;
                    }

                    StringValue id_value = (StringValue) perinv_instance.getValue("ID");
                    if (id_value == null)
                    {
                        continue;
                    }

                    String id = id_value.getValue();
                    // Private investors are matched against person keys, the same key space the
                    // employee pass uses. An employee entry and an investor entry with the same ID
                    // therefore build the same key.
                    Instance target_instance = getInstance(ITEM_TYPE_QUALIFIER_PERSON + ":" + id);
                    perinv_instance.setValue("Person", new RelationValue(target_instance));
                }
            }
        }
    }


    private void createReferencesCompanyToProduct(Instance company)
    {
        // Same shape as the employee pass, but it reads the "Produkte" list and writes under
        // "Produkt".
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
            // Product IDs are looked up under the product qualifier; for example, ID "9" gives
            // "product:9".
            Instance target_company = getInstance(ITEM_TYPE_QUALIFIER_PRODUCT + ":" + id);
            if (target_company != null)
            {
                relation_instance.setValue("Produkt", new RelationValue(target_company));
            }
        }
    }


    private void createReferencesCompanyToCompetitor(Instance company)
    {
        // Competitors are other companies, so this pass uses the company qualifier and writes
        // under "Unternehmen" on each competitor entry.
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
            Instance target_company = getInstance(ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
            if (target_company != null)
            {
                relation_instance.setValue("Unternehmen", new RelationValue(target_company));
            }
        }
    }


    private void createReferencesCompanyToFundedCompany(Instance company)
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

            // Investment entries carry the funded company's ID under "Unternehmens_ID" rather than
            // "ID". An entry that has only "ID" is skipped.
            StringValue id_value = (StringValue) relation_instance.getValue("Unternehmens_ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            Instance target_company = getInstance(ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
            if (target_company != null)
            {
                relation_instance.setValue("Unternehmen", new RelationValue(target_company));
            }
        }
    }


    private void createReferencesCompanyToAcquiredCompany(Instance company)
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

            // Acquisition entries also carry the acquired company's ID under "Unternehmens_ID",
            // and they are resolved against company keys.
            StringValue id_value = (StringValue) relation_instance.getValue("Unternehmens_ID");
            if (id_value == null)
            {
                continue;
            }

            String id = id_value.getValue();
            Instance target_company = getInstance(ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
            if (target_company != null)
            {
                relation_instance.setValue("Unternehmen", new RelationValue(target_company));
            }
        }
    }


    private void createReferencesCompanyToAcquiringCompany(Instance company)
    {
        // The acquiring company is a single RelationValue, not a ValueList. This pass makes at
        // most one link, and it returns instead of continuing when any piece is missing.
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

        // The ID is read from "Aufkaeufer_ID". The link is written under "Aufkaeufer" on the
        // nested instance, the same attribute name the company uses to point at that instance.
        StringValue id_value = (StringValue) acquisister_instance.getValue("Aufkaeufer_ID");
        if (id_value == null)
        {
            return;
        }

        String id = id_value.getValue();
        Instance target_company = getInstance(ITEM_TYPE_QUALIFIER_COMPANY + ":" + id);
        if (target_company != null)
        {
            acquisister_instance.setValue("Aufkaeufer", new RelationValue(target_company));
        }
    }

}
