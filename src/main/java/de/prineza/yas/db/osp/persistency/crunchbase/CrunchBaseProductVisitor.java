package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.RelationValue;
import de.prineza.yas.db.osp.StringValue;

/* -------------------------------------------------------------------------
 * Class CrunchBaseProductVisitor visits instances of product object and
 * queues related objects.
 * -------------------------------------------------------------------------
 */
class CrunchBaseProductVisitor implements CrunchBaseConstants {

  private CrunchBaseHttpLoader m_loader = null;

  /* -------------------------------------------------------------------------
   * Constructor.
   * -------------------------------------------------------------------------
   */
  CrunchBaseProductVisitor(CrunchBaseHttpLoader owner) {
    m_loader = owner;
  }

  /* -------------------------------------------------------------------------
   * Visit the given product instance and queue its related objects.
   * -------------------------------------------------------------------------
   */
  void visit(String id, Instance product_inst) {
    // Only the manufacturing company is queued for products.
    queueCompany(id, product_inst);
  }

  /* -------------------------------------------------------------------------
   * Queue the company that provides the product.
   * -------------------------------------------------------------------------
   */
  private void queueCompany(String id, Instance product_inst) {

    /* --- find instance of the company that provides the product --- */
    RelationValue prop = (RelationValue) product_inst.getValue("Hersteller");
    // A product without a manufacturer relation, target or ID queues nothing.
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
    // The queue key uses the same "company:" + permalink form as the item directory.
    String permalink = id_prop.getValue();
    /* --- queue the related company instance --- */
    m_loader.queue(id, "company:" + permalink);
  }
}
