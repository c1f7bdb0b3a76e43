package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.im.InformationModel;
import de.prineza.yas.db.im.NamedModelItem;
import de.prineza.yas.db.osp.Class;
import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.Schema;
import de.prineza.yas.db.osp.SchemaItem;
import de.prineza.yas.db.osp.StringValue;

/* ---------------------------------------------------------------------------
 * Class CrunchBasePreloadTask works through a local database (YAS object space)
 * an uses this information to pre-load the CrunchBase item directory.
 * ---------------------------------------------------------------------------
 */
public class CrunchBasePreloadTask extends Thread implements CrunchBaseConstants {

  private CrunchBaseHttpLoader m_loader = null;
  private CrunchBaseHttpLoaderDialog m_dialog = null;
  private CrunchBaseItemDirectory m_item_directory = null;
  private ObjectSpace m_object_space = null;
  private Schema m_schema = null;
  private InformationModel m_info_model = null;

  private Class m_company_class = null;
  private Class m_financial_org_class = null;
  private Class m_person_class = null;
  private Class m_product_class = null;
  private String[] m_type_qualifiers = null;

  /* -------------------------------------------------------------------------
   * Constructor
   * -------------------------------------------------------------------------
   */
  CrunchBasePreloadTask(
      CrunchBaseHttpLoader loader, CrunchBaseHttpLoaderDialog dialog,
      ObjectSpace object_space, CrunchBaseItemDirectory item_directory) {

    m_loader = loader;
    m_dialog = dialog;
    m_object_space = object_space;
    m_item_directory = item_directory;

    // The schema and information model must be set before the getClass calls below, because
    // getClass reads both fields.
    m_schema = m_object_space.getSchema();
    m_info_model = m_schema.getInformationModel();

    // Any missing or non-instantiable class throws a RuntimeException here, so a constructed task
    // never holds a null class.
    m_company_class = getClass("Unternehmen");
    m_financial_org_class = getClass("Finanzorganisation");
    m_person_class = getClass("Person");
    m_product_class = getClass("Produkt");

    /* --- indexed by item type: 1 person, 2 company, 3 financial org, 4 product --- */
    m_type_qualifiers = new String[5];
    // Slot 0 stays null and indexes above 4 throw ArrayIndexOutOfBoundsException. The type codes
    // here must match those passed to loadInstances in run().
    m_type_qualifiers[2] = "company";
    m_type_qualifiers[3] = "financial_org";
    m_type_qualifiers[1] = "person";
    m_type_qualifiers[4] = "product";
  }

  /* -------------------------------------------------------------------------
   * Return the class that specifies the given class name.
   * -------------------------------------------------------------------------
   */
  Class getClass(String cls_name) {
    /* --- check that cls_name specifies a class within the information model --- */
    NamedModelItem nitem = m_info_model.getNamedModelItem(cls_name);
    // A null result means the name is not defined in the information model at all.
    if (nitem == null) {
      throw new RuntimeException("Class " + cls_name + " not found in model");
    }
    int item_type = nitem.getItemType();
    // These are the information-model item type codes for ordinary, link and part classes. Every
    // other kind of named item is rejected.
    switch (item_type) {
      /* ordinary, link or part class */
      case 66 :
      case 70 :
      case 71 : {
        /* ok */
        break;
      }
      default: {
        throw new RuntimeException("Expected " + cls_name +
          " to specify the name of an instantiable (ordinary, link or part) class");
      }
    }
    /* --- check that cls_name has a correponsing item within the schema --- */
    SchemaItem sitem = m_schema.findCorrespondingSchemaItem(nitem);
    if (sitem == null) {
      throw new RuntimeException("Class " + cls_name + " not found in schema");
    }
    int schema_item_type = sitem.getItemType();
    // Schema item type codes differ from the model codes above, so both checks are needed before
    // the cast.
    switch (schema_item_type) {
      /* ordinary, link or part class */
      case 3 :
      case 5 :
      case 6 : {
        /* ok */
        break;
      }
      default: {
        throw new RuntimeException("Class " + cls_name + " found in schema " +
          "but is not an instantiable (ordinary, link or part) class");
      }
    }
    // This cast only holds because the switch above has accepted the schema item type.
    return (Class) sitem;
  }

  /* -------------------------------------------------------------------------
   * Load object instances of the given class (of the underlying schema) into
   * the item directory.
   * -------------------------------------------------------------------------
   */
  private void loadInstances(Class cls, byte type) {
    String id = null;
    String short_desc = null;
    // Instances without an ID property, or with a null ID value, are skipped because they cannot
    // form a directory key.
    for (Instance inst : cls.getInstances()) {
      String sight = null;
      String desc = null;
      String permalink = null;
      StringValue id_prop = (StringValue) inst.getValue("ID");
      if (id_prop == null) {
        continue;
      }
      permalink = id_prop.getValue();
      if (permalink == null) {
        continue;
      }
      // For example, type 2 with permalink "acme" gives "company:acme". This is the same key form
      // that the reference builder and the loader queue use.
      id = m_type_qualifiers[type] + ":" + permalink;
      /* --- add the item to the item director --- */
      m_item_directory.add((byte) 2, type, id, permalink, short_desc, inst);
    }
  }

  /* -------------------------------------------------------------------------
   * This is the method to run as thread.
   * -------------------------------------------------------------------------
   */
  public void run() {

    // Each class is indexed, and then its count is read and shown, one type at a time in a fixed
    // order.
    long n = 0;
    String msg = null;

    /* --- load all company objects --- */
    msg = "indexing objects in local database: companies";
    System.out.println(msg);
    m_dialog.processingStatusChanged(msg);
    loadInstances(m_company_class, (byte) 2);
    // The statistics are read after loading, so the dialog's count includes the items just added.
    n = m_item_directory.getStatistics((byte) 2, (byte) 32);
    m_dialog.updateStatistics((byte) 2, (byte) 32, n);

    /* --- load all finanical organization objects --- */
    msg = "indexing objects in local database: financial organizations";
    System.out.println(msg);
    m_dialog.processingStatusChanged(msg);
    loadInstances(m_financial_org_class, (byte) 3);
    n = m_item_directory.getStatistics((byte) 3, (byte) 32);
    m_dialog.updateStatistics((byte) 3, (byte) 32, n);

    /* --- load all person objects --- */
    msg = "indexing objects in local database: persons";
    System.out.println(msg);
    m_dialog.processingStatusChanged(msg);
    loadInstances(m_person_class, (byte) 1);
    n = m_item_directory.getStatistics((byte) 1, (byte) 32);
    m_dialog.updateStatistics((byte) 1, (byte) 32, n);

    /* --- load all product objects --- */
    msg = "indexing objects in local database: products";
    System.out.println(msg);
    m_dialog.processingStatusChanged(msg);
    loadInstances(m_product_class, (byte) 4);
    n = m_item_directory.getStatistics((byte) 4, (byte) 32);
    m_dialog.updateStatistics((byte) 4, (byte) 32, n);

    // The empty status clears the dialog's status line once all four types are indexed.
    m_dialog.processingStatusChanged("");
  }
}
