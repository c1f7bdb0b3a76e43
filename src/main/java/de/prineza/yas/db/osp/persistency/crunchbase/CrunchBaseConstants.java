/*
 * Shared codes for the loader classes: item type numbers and the string qualifiers that prefix
 * item keys, bit flags for an item's load status, and the load strategy choices.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

public
interface CrunchBaseConstants
{
    /**
     * ITEM_TYPE_ALL lies outside the MIN..MAX range. MIN and MAX equal the first and last of the
     * four concrete types, so a loop from MIN to MAX covers all four.
     */
    static final byte ITEM_TYPE_ALL = 0;
    static final byte ITEM_TYPE_MIN = 1;
    static final byte ITEM_TYPE_PERSON = 1;
    static final byte ITEM_TYPE_COMPANY = 2;
    static final byte ITEM_TYPE_FINANCIAL_ORG = 3;
    static final byte ITEM_TYPE_PRODUCT = 4;
    static final byte ITEM_TYPE_MAX = 4;
    /**
     * Each qualifier, a colon and an item ID form a directory key, e.g. "person:42".
     */
    static final String ITEM_TYPE_QUALIFIER_PERSON = "person";
    static final String ITEM_TYPE_QUALIFIER_COMPANY = "company";
    static final String ITEM_TYPE_QUALIFIER_FINANCIAL_ORG = "financial_org";
    static final String ITEM_TYPE_QUALIFIER_PRODUCT = "product";

    /**
     * Each status flag is a distinct single bit, so several flags can be combined with | in one
     * byte. 0x40 is the highest flag and still fits in a signed byte.
     */
    static final byte FLAG_ITEM_STATUS_DECLARED = 0x01;
    static final byte FLAG_ITEM_STATUS_PRELOADED = 0x02;
    static final byte FLAG_ITEM_STATUS_CACHELOADED = 0x04;
    static final byte FLAG_ITEM_STATUS_DOWNLOADED = 0x08;
    static final byte FLAG_ITEM_STATUS_CACHED = 0x10;
    static final byte FLAG_ITEM_STATUS_LOADED = 0x20;
    static final byte FLAG_ITEM_STATUS_VISITED = 0x40;

    static final byte LOAD_STRATEGY_FOLLOW_OBJECT_REFERENCES = 0;
    static final byte LOAD_STRATEGY_SEQUENTIAL = 1;

}
