/*
 * Keeps a directory of CrunchBase items for one load run: add creates each item once per key,
 * merges status bits, instance and name into it, and raises per-type statistics counters. Each
 * item is held in the key-indexed main map and, for types 1 to 4, also in a per-type map keyed by
 * id. The iterator, per-type lookup and sorted-listing methods read those per-type maps.
 * getStatistics and the count getters read the counters that add maintains, and clear resets maps
 * and counters between runs.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.StringValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class CrunchBaseItemDirectory implements CrunchBaseConstants
{
    /**
     * Main index keyed by the key passed to add; the four maps below hold the same item objects
     * again, keyed by id and split by type.
     */
    private Map<String,CrunchBaseItem> m_item_map                    = new HashMap<String,CrunchBaseItem>();
    private Map<String,CrunchBaseItem> m_person_map                  = new HashMap<String,CrunchBaseItem>();
    private Map<String,CrunchBaseItem> m_company_map                 = new HashMap<String,CrunchBaseItem>();
    private Map<String,CrunchBaseItem> m_financial_org_map           = new HashMap<String,CrunchBaseItem>();
    private Map<String,CrunchBaseItem> m_product_map                 = new HashMap<String,CrunchBaseItem>();

    private int                        m_number_of_loaded_items      = 0;
    private int                        m_number_of_downloaded_items  = 0;
    private int                        m_number_of_cacheloaded_items = 0;

    // index 0 counts all types, indices 1..4 count person, company, financial org and product
    private int[]                      m_declared_item_count         = new int[5];
    private int[]                      m_loaded_item_count           = new int[5];
    private int[]                      m_preloaded_item_count        = new int[5];
    private int[]                      m_downloaded_item_count       = new int[5];
    private int[]                      m_cacheloaded_item_count      = new int[5];

    /**
     * Empties the maps and resets the per-type counts, so the statistics count one run.
     */
    void clear()
    {
        m_item_map.clear();
        m_person_map.clear();
        m_company_map.clear();
        m_financial_org_map.clear();
        m_product_map.clear();
        m_declared_item_count = new int[5];
        m_loaded_item_count = new int[5];
        m_preloaded_item_count = new int[5];
        m_downloaded_item_count = new int[5];
        m_cacheloaded_item_count = new int[5];
    }

    int getNumberOfDownloadedItems()
    {
        return m_number_of_downloaded_items;
    }

    int getNumberOfLoadedItems()
    {
        return m_number_of_loaded_items;
    }

    int getNumberOfCacheloadedItems()
    {
        return m_number_of_cacheloaded_items;
    }

    /**
     * type indexes the count arrays: 0 gives the total over all types, 1 to 4 a single type, and
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    int getDeclaredItemCount(byte type)
    {
        return m_declared_item_count[type];
    }

    int getLoadedItemCount(final byte type)
    {
        return m_loaded_item_count[type];
    }

    int getDownloadedItemCount(byte type)
    {
        return m_downloaded_item_count[type];
    }

    int getCacheloadedItemCount(byte type)
    {
        return m_cacheloaded_item_count[type];
    }

    /**
     * Registers a new item under key in the main map and, when type is 1 to 4, under id in that
     * type's map; an item of any other type is reachable only through the main map. An entry
     * already held under the same id in the type map is replaced.
     */
    private CrunchBaseItem createItem(byte type, String key, String id)
    {
        CrunchBaseItem item = new CrunchBaseItem();
        item.m_id = id;

        m_item_map.put(key, item);

        switch (type)
        {
            case 1:
                m_person_map.put(id, item);
                break;
            case 2:
                m_company_map.put(id, item);
                break;
            case 3:
                m_financial_org_map.put(id, item);
                break;
            case 4:
                m_product_map.put(id, item);
                break;
        }

        return item;
    }

    /**
     * Derives a display name from the instance's string values: for persons "Nachname, Vorname",
     * falling back to whichever part exists, and for types 2 to 4 the "Name" value. Example: last
     * name L and first name F give "L, F", while only F gives "F". Returns null for other types or
     * when the values are absent; a value of a class other than StringValue throws
     * ClassCastException.
     */
    private String computeItemName(byte type, Instance instance)
    {
        String name = null;

        switch (type)
        {
            case 1:
            {
                String lastName = null;
                String firstName = null;

                StringValue lastNameValue = (StringValue) instance.getValue("Nachname");
                if (lastNameValue != null)
                {
                    lastName = lastNameValue.getValue();
                }

                StringValue firstNameValue = (StringValue) instance.getValue("Vorname");
                if (firstNameValue != null)
                {
                    firstName = firstNameValue.getValue();
                }
                if (lastName != null)
                {
                    name = lastName;
                    if (firstName != null)
                    {
                        name += ", ";
                        name += firstName;
                    }
                }
                else if (firstName != null)
                {
                    name = firstName;
                }
                break;
            }
            case 2:
            {
                StringValue value = (StringValue) instance.getValue("Name");
                if (value != null)
                {
                    name = value.getValue();
                }
                break;
            }
            case 3:
            {
                StringValue value = (StringValue) instance.getValue("Name");
                if (value != null)
                {
                    name = value.getValue();
                }
                break;
            }
            case 4:
            {
                StringValue value = (StringValue) instance.getValue("Name");
                if (value != null)
                {
                    name = value.getValue();
                }
                break;
            }
        }

        return name;
    }

    /**
     * Finds or creates the item for key and merges this call's data into it: status bits
     * accumulate by OR, while instance and name are only filled while still null, so the first
     * non-null one wins. A name passed in takes precedence over one computed from the instance.
     */
    CrunchBaseItem add(byte status, byte type, String key, String id, String name, Instance instance)
    {
        CrunchBaseItem item = m_item_map.get(key);

        if (item == null)
        {
            item = createItem(type, key, id);
        }
        
        item.m_status |= status;

        if (item.m_instance == null && instance != null)
        {
            item.m_instance = instance;
        }

        if (item.m_name == null)
        {
            if (name != null)
            {
                item.m_name = name;
            }
            else if (instance != null)
            {
                item.m_name = computeItemName(type, instance);
            }
        }

        // low bits: 1 = declared, 2 = preloaded, 4 = cacheloaded, 8 = downloaded
        byte itemState = (byte) (status & 0xf);
        // A status counts only when its low four bits hold exactly one state; combinations such as
        // 3 count nothing. Counting runs on every call, including for a key already present, so
        // adding the same key twice counts it twice. Example: status 0x12 masks to 2 and raises
        // loaded and preloaded at index 0 and at the type's index.
        if (itemState == 1)
        {
            ++m_declared_item_count[0];
            ++m_declared_item_count[type];
        }
        else if (itemState == 2)
        {
            ++m_loaded_item_count[0];
            ++m_loaded_item_count[type];
            ++m_preloaded_item_count[0];
            ++m_preloaded_item_count[type];
        }
        else if (itemState == 4)
        {
            ++m_loaded_item_count[0];
            ++m_loaded_item_count[type];
            ++m_cacheloaded_item_count[0];
            ++m_cacheloaded_item_count[type];
        }
        else if (itemState == 8)
        {
            ++m_loaded_item_count[0];
            ++m_loaded_item_count[type];
            ++m_downloaded_item_count[0];
            ++m_downloaded_item_count[type];
        }

        return item;
    }

    /**
     * Lowercases the key before the lookup, so an item is found here only if add stored it under a
     * key equal to the lowercased argument.
     */
    CrunchBaseItem getItem(String key)
    {
        return m_item_map.get(key.toLowerCase());
    }

    /**
     * Uses the same lowercased lookup as getItem; returns null both for an unknown key and for an
     * item that has no instance yet.
     */
    Instance getInstance(String key)
    {
        CrunchBaseItem item = m_item_map.get(key.toLowerCase());
        if (item == null)
        {
            return null;
        }
        return item.m_instance;
    }

    /**
     * These iterators run over live HashMap views in hash order; adding items or calling clear
     * while iterating may make the next step throw ConcurrentModificationException.
     */
    Iterator<String> getPersonIdIterator()
    {
        return m_person_map.keySet().iterator();
    }

    Iterator<CrunchBaseItem> getPersonItemIterator()
    {
        return m_person_map.values().iterator();
    }

    CrunchBaseItem getPersonItem(String id)
    {
        return m_person_map.get(id);
    }

    Iterator<String> getCompanyIterator()
    {
        return m_company_map.keySet().iterator();
    }

    Iterator<CrunchBaseItem> getCompanyItemIterator()
    {
        return m_company_map.values().iterator();
    }

    CrunchBaseItem getCompanyItem(String id)
    {
        return m_company_map.get(id);
    }

    Iterator<String> getFinancialOrgIdIterator()
    {
        return m_financial_org_map.keySet().iterator();
    }

    Iterator<CrunchBaseItem> getFinancialOrgItemIterator()
    {
        return m_financial_org_map.values().iterator();
    }

    CrunchBaseItem getFinancialOrgItem(String id)
    {
        return m_financial_org_map.get(id);
    }

    Iterator<String> getProductIdIterator()
    {
        return m_product_map.keySet().iterator();
    }

    Iterator<CrunchBaseItem> getProductItemIterator()
    {
        return m_product_map.values().iterator();
    }

    CrunchBaseItem getProductItem(String id)
    {
        return m_product_map.get(id);
    }

    /**
     * Appends the items of one type to the caller's vector in ascending name order without
     * clearing it first; for a type other than 1 to 4 it leaves the vector unchanged.
     */
    void getCrunchBaseItemsSortedByName(byte type, Vector<CrunchBaseItem> items)
    {
        Iterator<CrunchBaseItem> iterator = null;
        switch (type)
        {
            case 1:
            {
                iterator = m_person_map.values().iterator();
                break;
            }
            case 2:
            {
                iterator = m_company_map.values().iterator();
                break;
            }
            case 3:
            {
                iterator = m_financial_org_map.values().iterator();
                break;
            }
            case 4:
            {
                iterator = m_product_map.values().iterator();
                break;
            }
            default:
                return;
        }

        Map<String,CrunchBaseItem> map = new TreeMap<String,CrunchBaseItem>();
        while (iterator.hasNext())
        {
            CrunchBaseItem item = iterator.next();
            // The id suffix keeps items with equal names apart and orders them by id; a null name
            // becomes the text "null" in the key, and the ordering is String's case-sensitive
            // natural order.
            map.put(item.m_name + " " + item.m_id, item);
        }

        items.addAll(map.values());
    }

    // flags: 1 = declared, 0x20 = loaded, 2 = preloaded, 8 = downloaded, 4 = cacheloaded
    long getStatistics(byte type, byte flags)
    {
        // Returns a single counter, chosen by the first flag set in the order declared, loaded,
        // preloaded, downloaded, cacheloaded. Example: flags 0x22 yield the loaded count, not the
        // preloaded one; flags with none of these bits yield 0.
        long total = 0;

        if ((flags & 1) == 1)
        {
            total += m_declared_item_count[type];
        }
        else if ((flags & 0x20) == 0x20)
        {
            total += m_loaded_item_count[type];
        }
        else if ((flags & 2) == 2)
        {
            total += m_preloaded_item_count[type];
        }
        else if ((flags & 8) == 8)
        {
            total += m_downloaded_item_count[type];
        }
        else if ((flags & 4) == 4)
        {
            total += m_cacheloaded_item_count[type];
        }
        return total;
    }
};
