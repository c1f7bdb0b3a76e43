package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;

/* --------------------------------------------------------------------------
 * Class CrunchBaseProductReferenceBuilder creates references from product
 * object instances to the companies that provide them.
 * -------------------------------------------------------------------------
 */
class CrunchBaseProductReferenceBuilder implements CrunchBaseConstants {

  private CrunchBaseItemDirectory m_item_directory = null;

  /* -------------------------------------------------------------------------
   * Constructor.
   * -------------------------------------------------------------------------
   */
  CrunchBaseProductReferenceBuilder(CrunchBaseItemDirectory dir) {
    m_item_directory = dir;
  }

  /* -------------------------------------------------------------------------
   * Return the object instance with the given id from the item director.
   * Return null, if no such instance is within the item directory.
   * -------------------------------------------------------------------------
   */
  private Instance getInstance(String id) {
    return m_item_directory.getInstance(id);
  }

  /* -------------------------------------------------------------------------
   * Create references between the given product object instance and the company
   * that provides the product.
   * -------------------------------------------------------------------------
   */
  void createReferences(Instance product_inst) {
    // Only the product-to-company reference exists for products.
    createReferencesProductToCompany(product_inst);
  }

  /* -------------------------------------------------------------------------
   * Create references between the given product object instance and the company
   * that provides the product.
   * -------------------------------------------------------------------------
   */
  private void createReferencesProductToCompany(Instance product_inst) {

    /* --- find instance of the company that provides the product --- */
    RelationValue prop = (RelationValue) product_inst.getValue("Hersteller");
    // Each missing step (no relation, no target, no ID) returns silently. The product then stays
    // without a company reference, and no error is raised.
    if (prop == null) {
      return;
    }
    Instance hersteller_inst = prop.getTargetInstance();
    if (hersteller_inst == null) {
      return;
    }
    StringValue id_prop = (StringValue) hersteller_inst.getValue("ID");
    if (id_prop == null) {
      return;
    }
    String permalink = id_prop.getValue();
    // The key must match the form built by the preload task and the product builder, e.g.
    // permalink "acme" gives "company:acme".
    String id = "company:" + permalink;
    Instance company_inst = getInstance(id);
    // If the company is not yet in the directory, the link is simply left unset.
    if (company_inst == null) {
      return;
    }
    /* --- link the aggregated manufacturer instance to the company instance --- */
    hersteller_inst.setValue("Unternehmen", new RelationValue(company_inst));
  }
}
