/*
 * Loads items from the CrunchBase web API into an object space, one JSON document per item, with a
 * local file cache in front of the network. load() builds the dialog, resets the session, starts a
 * repeating connection check and a preload task, then blocks while the dialog calls
 * loadCrunchBaseItemLists(), start() and stop(). start() runs loop() on its own thread: it takes
 * type:id qids from a FIFO queue, reads each document from the cache or by download, parses it
 * with a per-type builder and records the instance in the shared item directory, and queue() adds
 * linked items. When the queue drains, cleanUp() wires references between instances and writes the
 * missing-qid and dangling-link files; a stop request or the per-run limit instead pauses with the
 * queue kept.
 */
package de.prineza.yas.db.osp.persistency.crunchbase;

import de.prineza.yas.db.osp.Instance;
import de.prineza.yas.db.osp.ObjectSpace;
import de.prineza.yas.db.osp.persistency.JsonErrorHandler;
import de.prineza.yas.main.api.MainServiceProvider;
import de.prineza.yas.module.AbstractModule;
import de.prineza.yas.module.ObjectDataHttpLoader;
import de.prineza.yas.module.ReadException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;
import java.util.Vector;

import org.dranotix.json.JSONValidatingReader;

public class CrunchBaseHttpLoader extends AbstractModule implements CrunchBaseConstants, ObjectDataHttpLoader, Runnable {
    private static final String MODULE_ID = "CrunchBase HTTP loader";
    private static final String MODULE_NAME = "CRUNCHBASE_HTTP_LOADER";
    private static final String MODULE_PRODUCT_ID = "CrunchBase HTTP loader";
    private static final String MODULE_PRODUCT_NAME = "CRUNCHBASE_HTTP_LOADER";
    private static final String BUILD_DATE = "2011-09-02";
    private static final String VERSION = "0.0.0.0";
    private static final String AUTHOR = "Erik Sandberg";
    private static final String COMPANY = "";
    private static final String COPYRIGHT = "2011 Erik Sandberg";

    /**
     * Out-parameter that lets loadResource report, besides the text it returns, whether that text
     * came from the cache (true) or from a download (false).
     */
    private static class MutableBoolean {
        private boolean m_b = false;
        MutableBoolean() { };
        MutableBoolean(boolean b) { m_b = b; }
        void set(boolean b) { m_b = b; }
        boolean get() { return m_b; }
    }

    /**
     * Lifecycle as set in this class: INITIAL after prepareToRun(), READY once the item lists are
     * read, RUNNING while the worker loops, STOPPED when a stop request or the per-run limit ends
     * the loop early, and FINISHED after cleanUp(). setState() reports each change to the dialog.
     */
    static final byte STATE_NULL = 0x0;
    static final byte STATE_INITIAL = 0x1;
    static final byte STATE_READY = 0x2;
    static final byte STATE_RUNNING = 0x3;
    static final byte STATE_STOPPED = 0x4;
    static final byte STATE_FINISHED = 0x5;

    private CrunchBaseHttpConnectionCheck m_connection_check = null;
    private CrunchBaseHttpLoaderDialog m_dialog = null;
    private Timer m_timer = null;
    /**
     * Created by start() and reset to null when run() ends, which is what lets start() launch a
     * later run and makes stop() return at once when no run is active.
     */
    private Thread m_thread = null;
    private byte m_state = STATE_NULL;
    /**
     * Polled once per loop() iteration. stop() sets it and then joins the thread, so the item
     * being loaded is finished before the loop sees the flag.
     */
    private boolean m_stop_requested = false;

    private JSONValidatingReader m_json_reader = null;

    /**
     * Limits for loop(); a negative value means no limit. The objects, loads and downloads
     * counters are reset only in prepareToRun(), so their limits span every run within one load()
     * call, while m_incr_loads is reset by each start() and so caps a single run.
     */
    private long m_max_objects = -1;
    private long m_max_loads = -1;
    private long m_max_incr_loads = -1;
    private long m_max_downloads = -1;

    private long m_objects = 0;
    private long m_loads = 0;
    private long m_incr_loads = 0;
    private long m_downloads = 0;

    /**
     * FIFO of qids such as company:acme. Taking from the front gives breadth-first order over
     * links. It may hold duplicates, which loop() skips once the item carries the processed bit.
     */
    private ArrayDeque<String> m_queued_qids = new ArrayDeque<String>();
    /**
     * Qids whose download failed, kept sorted so missing_qids.txt is written in order. They are
     * read in prepareToRun() and written by cleanUp(). queue(referrer, target) checks this set so
     * that a known failure is logged as a dangling link instead of being queued again.
     */
    private Set<String> m_missing_qids = new TreeSet<String>();
    /**
     * Lines of the form "referrer ---> target" for links whose target is in m_missing_qids,
     * written to dangling_links.txt.
     */
    private Set<String> m_dangling_links = new TreeSet<String>();

    /**
     * Index of items by qid, holding status bits, ids, names and instances. It is filled by the
     * list loaders and the item loaders, is passed to the preload task and the reference builders,
     * and loop() reads it to decide whether an item is loaded, visited or skipped.
     */
    private CrunchBaseItemDirectory m_item_directory = new CrunchBaseItemDirectory();
    private CrunchBasePersonBuilder m_person_builder = new CrunchBasePersonBuilder(this);
    private CrunchBaseCompanyBuilder m_company_builder = new CrunchBaseCompanyBuilder(this);
    private CrunchBaseFinancialOrgBuilder m_financial_org_builder = new CrunchBaseFinancialOrgBuilder(this);
    private CrunchBaseProductBuilder m_product_builder = new CrunchBaseProductBuilder(this);

    private CrunchBasePersonReferenceBuilder m_person_reference_builder = null;
    private CrunchBaseCompanyReferenceBuilder m_company_reference_builder = null;
    private CrunchBaseFinancialOrgReferenceBuilder m_financial_org_reference_builder = null;
    private CrunchBaseProductReferenceBuilder m_product_reference_builder = null;

    private CrunchBaseCompanyVisitor m_company_visitor = new CrunchBaseCompanyVisitor(this);
    private CrunchBaseFinancialOrgVisitor m_financial_org_visitor = new CrunchBaseFinancialOrgVisitor(this);
    private CrunchBasePersonVisitor m_person_visitor = new CrunchBasePersonVisitor(this);
    private CrunchBaseProductVisitor m_product_visitor = new CrunchBaseProductVisitor(this);

    private de.prineza.yas.db.osp.Class m_company_class = null;
    private de.prineza.yas.db.osp.Class m_financial_org_class = null;
    private de.prineza.yas.db.osp.Class m_person_class = null;
    private de.prineza.yas.db.osp.Class m_product_class = null;

    private URL m_crunchbase_url = null;            //  http://api.crunchbase.com/
    private URL m_base_url = null;                  //  http://api.crunchbase.com/v/1/

    private String m_cache_basedir_path = null;     //  <cache-directory>
    private String m_local_base_path = null;        //  <cache-directory>/api.crunchbase.com/v/1/

    // remote base URLs:
    private URL m_person_base_url = null;           //  http://api.crunchbase.com/v/1/person/
    private URL m_company_base_url = null;          //  http://api.crunchbase.com/v/1/company/
    private URL m_financial_org_base_url = null;    //  http://api.crunchbase.com/v/1/financial-organization/
    private URL m_product_base_url = null;          //  http://api.crunchbase.com/v/1/product/

    // remote source file URLs:
    private URL m_person_list_url = null;           //  http://api.crunchbase.com/v/1/people.js
    private URL m_company_list_url = null;          //  http://api.crunchbase.com/v/1/companies.js
    private URL m_financial_org_list_url = null;    //  http://api.crunchbase.com/v/1/financial-organizations.js
    private URL m_product_list_url = null;          //  http://api.crunchbase.com/v/1/products.js

    // local source file names:
    private File m_local_person_list_file = null;           //  <cache-directory>/api.crunchbase.com/v/1/people.js
    private File m_local_company_list_file = null;          //  <cache-directory>/api.crunchbase.com/v/1/companies.js
    private File m_local_financial_org_list_file = null;    //  <cache-directory>/api.crunchbase.com/v/1/financial-organizations.js
    private File m_local_product_list_file = null;          //  <cache-directory>/api.crunchbase.com/v/1/products.js

    private ObjectSpace m_object_space;
    private boolean m_writing_to_cache_enabled = true;
    private boolean m_reading_from_cache_enabled = true;
    /**
     * 0 follows the links reported through queue(referrer, target); 1 ignores them and queues
     * every listed item instead (see setLoadStrategy()).
     */
    private byte m_load_strategy = 0;
    private boolean m_downloading_enabled = true;
    private boolean m_debug_content = false;
    /**
     * Location and text of the last resource read, exposed to the dialog by the getters below. The
     * location is the local path after a cache hit and the remote URL after a download.
     */
    private String m_current_url = null;
    private String m_current_source_data = null;
    /**
     * -1 means unknown: not yet measured, or the cache base directory does not exist.
     * readCacheUsage() and clearCache() set real values.
     */
    private long m_cached_files = -1;
    private long m_cache_size = -1;

    public CrunchBaseHttpLoader() {
        super(
                MODULE_ID, MODULE_NAME, MODULE_PRODUCT_ID, MODULE_PRODUCT_NAME,
                BUILD_DATE, VERSION, AUTHOR, COMPANY, COPYRIGHT
        );

        // The reference builders receive the shared item directory, which the field initializers
        // have already created by the time this body runs.
        m_person_reference_builder = new CrunchBasePersonReferenceBuilder(m_item_directory);
        m_company_reference_builder = new CrunchBaseCompanyReferenceBuilder(m_item_directory);
        m_financial_org_reference_builder = new CrunchBaseFinancialOrgReferenceBuilder(m_item_directory);
        m_product_reference_builder = new CrunchBaseProductReferenceBuilder(m_item_directory);
    }

    @Override
    public void init(MainServiceProvider usp) {
        super.init(usp);
        // All JSON text read by this class, both lists and item documents, is parsed by this one
        // validating reader.
        JsonErrorHandler json_error_handler = new JsonErrorHandler();
        m_json_reader = new JSONValidatingReader(json_error_handler);
        try {
            m_crunchbase_url = new URL("http://api.crunchbase.com/");
            m_base_url = new URL("http://api.crunchbase.com/v/1/");
            m_cache_basedir_path = usp.getPathMap().getPath("user.yas.cache");
            m_local_base_path = m_cache_basedir_path + "/" + "api.crunchbase.com/v/1/";
            m_person_base_url = new URL(m_base_url, "person/");
            m_company_base_url = new URL(m_base_url, "company/");
            m_financial_org_base_url = new URL(m_base_url, "financial-organization/");
            m_product_base_url = new URL(m_base_url, "product/");

            m_person_list_url = new URL(m_base_url, "people.js");
            m_company_list_url = new URL(m_base_url, "companies.js");
            m_financial_org_list_url = new URL(m_base_url, "financial-organizations.js");
            m_product_list_url = new URL(m_base_url, "products.js");

            m_local_person_list_file = computeLocalFile(m_person_list_url);
            m_local_company_list_file = computeLocalFile(m_company_list_url);
            m_local_financial_org_list_file = computeLocalFile(m_financial_org_list_url);
            m_local_product_list_file = computeLocalFile(m_product_list_url);
        } catch (MalformedURLException murlex) {
            System.out.println("ERROR: " + murlex.getMessage());
            return;
        }
        initCache();
    }

    /**
     * Ensures that the cache base and one subdirectory per item type exist. clearCache() also
     * calls it to rebuild the tree after deleting.
     */
    private void initCache() {
        createDirectoryPath(m_local_base_path);
        createDirectoryPath(m_local_base_path + "person");
        createDirectoryPath(m_local_base_path + "company");
        createDirectoryPath(m_local_base_path + "financial-organization");
        createDirectoryPath(m_local_base_path + "product");
    }

    /**
     * Item type codes used throughout the class: 1 person, 2 company, 3 financial organization, 4
     * product. Any other code gives null.
     */
    File getCachedItemListFile(byte item_type) {
        switch (item_type) {
            case 1: return m_local_person_list_file;
            case 2: return m_local_company_list_file;
            case 3: return m_local_financial_org_list_file;
            case 4: return m_local_product_list_file;
        }
        return null;
    }

    public String getCrunchBaseUrl() {
        return m_crunchbase_url.toString();
    }

    public String getCachePath() {
        return m_local_base_path;
    }

    /**
     * Cuts the base URL prefix from the remote URL and appends the rest to the local base path, so
     * the list URL ending in v/1/companies.js maps to <local base>/companies.js. Only the prefix
     * length is used, so the URL must start with m_base_url.
     */
    private File computeLocalFile(URL remote_file_url) {
        String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
        String relative_file_path = m_local_base_path + relative_url;
        return new File(relative_file_path);
    }

    /**
     * Does nothing if the directory already exists; otherwise it creates the directory with all
     * its parents. A failure is only logged, so callers go on without the directory.
     */
    private void createDirectoryPath(String path) {
        File f = new File(path);
        if (f.exists() && f.isDirectory())
            return;
        if (f.mkdirs())
            System.out.println("Creating directory " + path);
        else
            System.out.println("ERROR: Cannot create directory " + path);
        return;
    }

    @Override
    public String getRequiredSchemaName() {
        return "CrunchBase";
    }

    @Override
    public void load(ObjectSpace object_space) {
        System.out.println(this + "::load()");
        m_object_space = object_space;

        System.out.println(this + "::load() / creating dialog");
        m_dialog = new CrunchBaseHttpLoaderDialog(m_main_services, this);

        System.out.println(this + "::load() / preparing to run");
        prepareToRun();

        System.out.println(this + "::load() / starting timer");
        m_connection_check = new CrunchBaseHttpConnectionCheck(this, m_crunchbase_url);
        // The connection check runs at once and then every 2000 ms until the dialog returns. A
        // cancelled Timer cannot be scheduled again, so each run gets a new one.
        m_timer = new Timer();
        m_timer.schedule(m_connection_check, 0, 2000);

        (new CrunchBasePreloadTask(this, m_dialog, m_object_space, m_item_directory)).start();

        // Adds each type's statistic 2 from the item directory to the object count, as the
        // directory stands right after the preload task was started. Type order here is company,
        // financial organization, person, product.
        m_objects += m_item_directory.getStatistics((byte) 2, (byte) 2);
        m_objects += m_item_directory.getStatistics((byte) 3, (byte) 2);
        m_objects += m_item_directory.getStatistics((byte) 1, (byte) 2);
        m_objects += m_item_directory.getStatistics((byte) 4, (byte) 2);

        System.out.println(this + "::load() / displaying dialog");
        m_dialog.setVisible(true);

        System.out.println(this + "::load() / stopping timer");
        m_timer.cancel();
    }

    /**
     * Returns at once while a run is active. It stores the limits, resets only the per-run load
     * counter and runs run() on a new thread. loop() then stops at whichever limit is reached
     * first.
     */
    void start(long max_objects, long max_loads, long max_incr_loads, long max_downloads) {
        if (m_thread != null) {
            return;
        }
        m_max_objects = max_objects;
        m_max_loads = max_loads;
        m_max_incr_loads = max_incr_loads;
        m_max_downloads = max_downloads;
        m_incr_loads = 0;
        m_stop_requested = false;
        m_thread = new Thread(this);
        m_thread.start();
    }

    /**
     * Blocks the caller until the worker ends. The flag is cleared only after a successful join,
     * so if the wait is interrupted the flag stays set and the running loop still stops at its
     * next check.
     */
    void stop() {
        if (m_thread == null) {
            return;
        }
        m_stop_requested = true;
        try {
            m_thread.join();
            m_stop_requested = false;
        } catch (InterruptedException e) {
            System.out.println("ERROR: " + this + "::stop() / InterruptedException: " + e.getMessage());
        }
    }

    /**
     * Resets the session counters, the item directory and the queue, binds each builder to the
     * object space and keeps each builder's primary class for visitObject(), then reads the
     * persisted missing qids. m_missing_qids and m_dangling_links are not cleared, so they build
     * up across sessions.
     */
    private void prepareToRun() {
        m_objects = 0;
        m_loads = 0;
        m_downloads = 0;
        m_item_directory.clear();
        m_queued_qids.clear();
        m_person_builder.init(m_object_space);
        m_company_builder.init(m_object_space);
        m_financial_org_builder.init(m_object_space);
        m_product_builder.init(m_object_space);
        m_company_class = m_company_builder.getPrimaryClass();
        m_financial_org_class = m_financial_org_builder.getPrimaryClass();
        m_person_class = m_person_builder.getPrimaryClass();
        m_product_class = m_product_builder.getPrimaryClass();
        loadMissingQIDs();
        setState(STATE_INITIAL);
    }

    /**
     * Called only once the queue has drained. References are created after all instances of the
     * run exist, and then the two report files are written.
     */
    void cleanUp() {
        createReferences();
        saveMissingQIDs();
        saveDanglingLinks();
        setState(STATE_FINISHED);
    }

    @Override
    public void run() {
        setState(STATE_RUNNING);
        System.out.println("-------------------- started loading cruchbase --------------------");
        loop();
        // Cleared before cleanUp(), so a new start() is allowed as soon as the loop has ended.
        m_thread = null;
        // loop() sets STOPPED only for a stop request or the per-run limit. A drained queue or a
        // reached session limit leaves RUNNING and so leads to cleanUp().
        if (m_state == STATE_STOPPED) {
            m_dialog.processingStatusChanged("paused");
            System.out.println("-------------------- stopped loading cruchbase --------------------");
        } else {
            System.out.println("-------------------- finished loading cruchbase --------------------");
            System.out.println(m_loads + " objects loaded");
            System.out.println(m_queued_qids.size() + " objects waiting to be loaded");
            m_dialog.processingStatusChanged("finished");
            cleanUp();
        }
    }

    /**
     * Notifies the dialog only on an actual change, so setting the same state again produces no
     * event.
     */
    private void setState(byte new_state) {
        if (m_state == new_state) {
            return;
        }
        m_state = new_state;
        m_dialog.loaderStateChanged(m_state);
        return;
    }

    byte getState() {
        return m_state;
    }

    void notifyConnectionStatedChanged(boolean new_state, boolean old_state) {
        m_dialog.connectionStateChanged(new_state, old_state);
    }

    /**
     * Lower-cases the qid, so "Company:Acme" is queued as "company:acme", the same form
     * queue(referrer, target) uses. Duplicates are not filtered here.
     */
    void queue(String qid) {
        String dweqid = qid.toLowerCase();
        m_queued_qids.add(dweqid);
    }

    /**
     * Under strategy 1 links are ignored, since setLoadStrategy() has already queued every listed
     * item. A target in m_missing_qids is recorded as "referrer ---> target" and not queued. Any
     * other target is appended even if it is already loaded, and loop() filters it out later.
     */
    void queue(String referrer_qid, String target_qid) {
        if (m_load_strategy == 1) {
            return;
        }
        String dweref_qid = referrer_qid.toLowerCase();
        String dwetgt_qid = target_qid.toLowerCase();
        if (m_missing_qids.contains(dwetgt_qid)) {
            m_dangling_links.add(dweref_qid + " ---> " + dwetgt_qid);
            return;
        }
        m_queued_qids.add(dwetgt_qid);
    }

    Instance getInstance(String qid) {
        return m_item_directory.getInstance(qid);
    }

    /**
     * Each trimmed line becomes one missing qid, and no file means none. A read error is logged
     * and the lines read before it are kept.
     */
    private void loadMissingQIDs() {
        String path = m_local_base_path + "missing_qids.txt";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                m_missing_qids.add(line.trim());
            }
        } catch (IOException ioex) {
            System.out.println("ERROR: " + ioex.getMessage() + " (" + path + ")");
        }
        try {
            if (reader != null)
                reader.close();
        } catch (IOException ioex) {}
    }

    /**
     * Overwrites the file with the whole sorted set, one qid per line, including the entries read
     * at startup.
     */
    private void saveMissingQIDs() {
        String path = m_local_base_path + "missing_qids.txt";
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
            for (String missing_qid: m_missing_qids) {
                writer.write(missing_qid);
                writer.write('\n');
            }
        } catch (IOException ioex) {
            System.out.println("ERROR: " + ioex.getMessage() + " (" + path + ")");
        }
        try {
            if (writer != null)
                writer.close();
        } catch (IOException ioex) {}
    }

    private void saveDanglingLinks() {
        String path = m_local_base_path + "dangling_links.txt";
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
            for (String dangling_link: m_dangling_links) {
                writer.write(dangling_link);
                writer.write('\n');
            }
        } catch (IOException ioex) {
            System.out.println("ERROR: " + ioex.getMessage() + " (" + path + ")");
        }
        try {
            if (writer != null)
                writer.close();
        } catch (IOException ioex) {}
    }

    /**
     * Each bound treats a negative limit as unlimited. For example, with m_max_loads 100 the loop
     * ends once m_loads reaches 100 and leaves the state as it is, while m_max_incr_loads 10
     * reached after 10 loads in this run sets STOPPED. Both stop checks run before a qid is taken,
     * so no queued qid is lost when pausing.
     */
    private void loop() {
        while (
                (m_objects < m_max_objects || m_max_objects < 0) &&
                (m_loads < m_max_loads || m_max_loads < 0) &&
                (m_downloads < m_max_downloads || m_max_downloads < 0)) {
            if (m_stop_requested) {
                setState(STATE_STOPPED);
                break;
            }
            if (m_max_incr_loads >= 0 && m_incr_loads >= m_max_incr_loads) {
                setState(STATE_STOPPED);
                break;
            }
            if (m_queued_qids.isEmpty())
                break;
            String qid = m_queued_qids.removeFirst();

            try {

                // An item absent from the directory, or one that only carries the listed bit, goes
                // on to loadObject(). A failed load does not set the processed bit, so a later
                // duplicate entry of the same qid tries again.
                CrunchBaseItem item = m_item_directory.getItem(qid);
                if (item != null) {
                    // don't reload processed items:
                    if ((item.m_status & 0x40) != 0) {
                        continue;
                    }
                    // visit instead of reloading what was loaded (0x20) or found in the object
                    // space (0x02):
                    if ((item.m_status & 0x22) != 0) {
                        visitObject(qid, item);
                        continue;
                    }
                }
                // The cache and download settings are read again for each item, so changes made in
                // the dialog apply from the next item on.
                loadObject(qid, m_downloading_enabled, m_reading_from_cache_enabled);
            } catch (ReadException rex) {
                System.out.println("ERROR: " + rex.getMessage());
                continue;
            }
        }
        return;
    }

    /**
     * Dispatches by comparing the instance's schema class, by identity, with the classes cached in
     * prepareToRun(). An instance of any other class is left unmarked. Otherwise adding 64 sets
     * the processed bit, which works as a bit set only because loop() calls this only when that
     * bit is clear.
     */
    private void visitObject(String qid, CrunchBaseItem item) {
        Instance instance = item.m_instance;
        if (instance.getSchemaClass() == m_company_class) {
            m_company_visitor.visit(qid, instance);
        } else if (instance.getSchemaClass() == m_financial_org_class) {
            m_financial_org_visitor.visit(qid, instance);
        } else if (instance.getSchemaClass() == m_person_class) {
            m_person_visitor.visit(qid, instance);
        } else if (instance.getSchemaClass() == m_product_class) {
            m_product_visitor.visit(qid, instance);
        } else {
            return;
        }
        item.m_status += 64;
    }

    /**
     * The type is the text before the first colon and the id is the rest, so
     * "financial_org:acme-ventures" gives type financial_org and id acme-ventures. qids must
     * contain a colon. The qid type financial_org differs from the URL segment
     * financial-organization used by loadFinancialOrg().
     */
    private void loadObject(String qid, boolean can_download, boolean can_cacheload) {
        String type, id;
        int split_ix = qid.indexOf(":");
        type = qid.substring(0, split_ix);
        id = qid.substring(split_ix + 1);
        if (type.equals("person")) {
            loadPerson(qid, id, can_download, can_cacheload);
        } else if (type.equals("company")) {
            loadCompany(qid, id, can_download, can_cacheload);
        } else if (type.equals("financial_org")) {
            loadFinancialOrg(qid, id, can_download, can_cacheload);
        } else if (type.equals("product")) {
            loadProduct(qid, id, can_download, can_cacheload);
        } else {
            System.out.println("ERROR: unknown type qualifier in qid " + qid);
            return;
        }
    }

    /**
     * Builds <person base>/<id>.js, derives the cache path the same way as computeLocalFile(),
     * reads the text, parses it and hands it to the person builder. Unreadable or unparsable data
     * makes it return without any change, so the item stays unprocessed.
     */
    private void loadPerson(String qid, String id, boolean can_download, boolean can_cacheload) {
        System.out.println(this + "::loadPerson(qid=" + qid + ", id=" + id + ", can_download=" + can_download + ", can_cacheload=" + can_cacheload + ")");
        String local_file_path = null;
        URL remote_file_url = null;
        String json_code = null;
        try {
            remote_file_url = new URL(m_person_base_url, id + ".js");    // http://api.crunchbase.com/v/1/person/<id>.js
            String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
            local_file_path = m_local_base_path + relative_url;
        } catch (MalformedURLException murlex) {
            System.out.println("ERROR: " + murlex.getMessage());
            return;
        }
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, qid, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }
        Instance person_instance = m_person_builder.parse(qid, remote_file_url, json_object);

        // 64 is the processed bit, plus 4 for a cache read or 8 for a download. For example, a
        // person read from the cache gets 68 and a downloaded one gets 72.
        byte status = 64;
        if (mb.get()) {
            status += 4;
        } else {
            status += 8;
        }
        // Counters and directory change only when the builder returns an instance, and m_downloads
        // counts only the items that were downloaded.
        if (person_instance != null) {
            m_item_directory.add(status, (byte) 1, qid, id, null, person_instance);
            m_item_directory.getStatistics((byte) 1, status);
            updateStatistics((byte) 1);
            ++m_objects;
            ++m_loads;
            ++m_incr_loads;
            if (!mb.get()) {
                ++m_downloads;
            }
        }
    }

    /**
     * Same steps as loadPerson(), with type code 2, the company base URL and the company builder.
     */
    private void loadCompany(String qid, String id, boolean can_download, boolean can_cacheload) {
        String local_file_path = null;
        URL remote_file_url = null;
        String json_code = null;
        try {
            remote_file_url = new URL(m_company_base_url, id + ".js");    // http://api.crunchbase.com/v/1/company/<id>.js
            String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
            local_file_path = m_local_base_path + relative_url;
        } catch (MalformedURLException murlex) {
            System.out.println("ERROR: " + murlex.getMessage());
            return;
        }
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, qid, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }
        Instance company_instance = m_company_builder.parse(qid, remote_file_url, json_object);

        byte status = 64;
        if (mb.get()) {
            status += 4;
        } else {
            status += 8;
        }
        if (company_instance != null) {
            m_item_directory.add(status, (byte) 2, qid, id, null, company_instance);
            m_item_directory.getStatistics((byte) 2, status);
            updateStatistics((byte) 2);
            ++m_objects;
            ++m_loads;
            ++m_incr_loads;
            if (!mb.get()) {
                ++m_downloads;
            }
        }
    }

    /**
     * Same steps as loadPerson(), with type code 3, the financial-organization base URL and its
     * builder.
     */
    private void loadFinancialOrg(String qid, String id, boolean can_download, boolean can_cacheload) {
        String local_file_path = null;
        URL remote_file_url = null;
        String json_code = null;

        try {
            remote_file_url = new URL(m_financial_org_base_url, id + ".js");    // http://api.crunchbase.com/v/1/financial-organization/<id>.js
            String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
            local_file_path = m_local_base_path + relative_url;
        } catch (MalformedURLException murlex) {
            System.out.println("ERROR: " + murlex.getMessage());
            return;
        }
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, qid, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }
        Instance financial_org_instance = m_financial_org_builder.parse(qid, remote_file_url, json_object);

        byte status = 64;
        if (mb.get()) {
            status += 4;
        } else {
            status += 8;
        }
        if (financial_org_instance != null) {
            m_item_directory.add(status, (byte) 3, qid, id, null, financial_org_instance);
            m_item_directory.getStatistics((byte) 3, status);
            updateStatistics((byte) 3);
            ++m_objects;
            ++m_loads;
            ++m_incr_loads;
            if (!mb.get()) {
                ++m_downloads;
            }
        }
    }

    /**
     * Same steps as loadPerson(), with type code 4, the product base URL and the product builder.
     */
    private void loadProduct(String qid, String id, boolean can_download, boolean can_cacheload) {
        String local_file_path = null;
        URL remote_file_url = null;
        String json_code = null;
        try {
            remote_file_url = new URL(m_product_base_url, id + ".js");    // http://api.crunchbase.com/v/1/product/<id>.js
            String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
            local_file_path = m_local_base_path + relative_url;
        } catch (MalformedURLException murlex) {
            System.out.println("ERROR: " + murlex.getMessage());
            return;
        }
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, qid, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }
        Instance product_instance = m_product_builder.parse(qid, remote_file_url, json_object);

        byte status = 64;
        if (mb.get()) {
            status += 4;
        } else {
            status += 8;
        }
        if (product_instance != null) {
            m_item_directory.add(status, (byte) 4, qid, id, null, product_instance);
            m_item_directory.getStatistics((byte) 4, status);
            updateStatistics((byte) 4);
            ++m_objects;
            ++m_loads;
            ++m_incr_loads;
            if (!mb.get()) {
                ++m_downloads;
            }
        }
    }

    /**
     * Sends the dialog the three per-type counts an item load changes: 32 (the loaded bit), 4
     * (read from the cache) and 8 (downloaded).
     */
    private void updateStatistics(byte item_type) {
        m_dialog.updateStatistics(item_type, (byte) 32, m_item_directory.getStatistics(item_type, (byte) 32));
        m_dialog.updateStatistics(item_type, (byte) 4, m_item_directory.getStatistics(item_type, (byte) 4));
        m_dialog.updateStatistics(item_type, (byte) 8, m_item_directory.getStatistics(item_type, (byte) 8));
    }

    /**
     * Reads the four lists in a fixed order and then sets READY even if some lists failed, because
     * each list loader returns quietly on error.
     */
    void loadCrunchBaseItemLists(boolean can_download, boolean can_cacheload) {
        loadPersonList(can_download, can_cacheload);
        loadCompanyList(can_download, can_cacheload);
        loadFinancialOrgList(can_download, can_cacheload);
        loadProductList(can_download, can_cacheload);
        m_dialog.processingStatusChanged("");
        setState(STATE_READY);
    }

    /**
     * Expects the list document to be a top-level JSON array of objects. Each accepted entry is
     * added with status 1 and no instance, so loop() later loads it through loadObject().
     */
    private void loadPersonList(boolean can_download, boolean can_cacheload) {
        System.out.println(this + "::loadPersonList()");


        URL remote_file_url = m_person_list_url;
        String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
        String local_file_path = m_local_base_path + relative_url;
        MutableBoolean mb = new MutableBoolean();
        // A null qid keeps a failed list download out of m_missing_qids.
        String resource_data = loadResource(remote_file_url, local_file_path, null, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        String json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }

        int count = 0;
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> persons = (ArrayList<Map<String, Object>>) json_object;
        for (Map<String, Object> person: persons) {
            String name = null;
            String first_name = null;
            String last_name = null;
            String permalink = null;

            // The display name is "last, first" when both are present, so first "A" and last "B"
            // give "B, A". With only one of them, that one is used; with neither, or with no
            // permalink, the entry is skipped and not counted.
            first_name = (String) person.get("first_name");
            last_name = (String) person.get("last_name");
            if (last_name != null) {
                name = last_name;
                if (first_name != null) {
                    name += ", ";
                    name += first_name;
                }
            } else {
                name = first_name;
            }

            permalink = (String) person.get("permalink");
            if (name == null || permalink == null)
                continue;


            String qid = "person:" + permalink;
            m_item_directory.add((byte) 1, (byte) 1, qid, permalink, name, null);
            ++count;
        }
        // count is the number of accepted entries in this list, printed beside the directory's
        // declared count for the type and sent to the dialog as statistic 1.
        System.out.println("" + count + " persons listed in CrunchBase.com / " + m_item_directory.getDeclaredItemCount((byte) 1));
        m_dialog.updateStatistics((byte) 1, (byte) 1, count);
    }

    /**
     * Same as loadPersonList() for companies, except that the name is the single "name" field.
     */
    private void loadCompanyList(boolean can_download, boolean can_cacheload) {
        System.out.println(this + "::loadCompanyList()");
        URL remote_file_url = m_company_list_url;
        String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
        String local_file_path = m_local_base_path + relative_url;
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, null, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        String json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }

        int count = 0;
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> companies = (ArrayList<Map<String, Object>>) json_object;
        for (Map<String, Object> company: companies) {
            String name = null;
            String permalink = null;
            name = (String) company.get("name");
            permalink = (String) company.get("permalink");
            if (name == null || permalink == null) {
                continue;
            }

            String qid = "company:" + permalink;
            m_item_directory.add((byte) 1, (byte) 2, qid, permalink, name, null);
            ++count;
        }
        System.out.println("" + count + " companies listed in CrunchBase.com / " + m_item_directory.getDeclaredItemCount((byte) 2));
        m_dialog.updateStatistics((byte) 2, (byte) 1, count);
    }

    /**
     * Same as loadCompanyList() for financial organizations; their qids use the prefix
     * financial_org.
     */
    private void loadFinancialOrgList(boolean can_download, boolean can_cacheload) {
        System.out.println(this + "::loadFiancialOrgList()");
        URL remote_file_url = m_financial_org_list_url;
        String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
        String local_file_path = m_local_base_path + relative_url;
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, null, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        String json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }

        int count = 0;
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> financial_orgs = (ArrayList<Map<String, Object>>) json_object;
        for (Map<String, Object> financial_org: financial_orgs) {
            String name = null;
            String permalink = null;
            name = (String) financial_org.get("name");
            permalink = (String) financial_org.get("permalink");
            if (name == null || permalink == null) {
                continue;
            }

            String qid = "financial_org:" + permalink;
            m_item_directory.add((byte) 1, (byte) 3, qid, permalink, name, null);
            ++count;
        }
        System.out.println("" + count + " financial organizations listed in CrunchBase.com / " + m_item_directory.getDeclaredItemCount((byte) 3));
        m_dialog.updateStatistics((byte) 3, (byte) 1, count);
    }

    /**
     * Same as loadCompanyList() for products.
     */
    private void loadProductList(boolean can_download, boolean can_cacheload) {
        System.out.println(this + "::loadProductList()");
        URL remote_file_url = m_product_list_url;
        String relative_url = remote_file_url.toString().substring(m_base_url.toString().length());
        String local_file_path = m_local_base_path + relative_url;
        MutableBoolean mb = new MutableBoolean();
        String resource_data = loadResource(remote_file_url, local_file_path, null, can_download, can_cacheload, mb);
        if (resource_data == null) {
            return;
        }
        String json_code = resource_data;

        Object json_object = m_json_reader.read(json_code);
        if (json_object == null) {
            return;
        }

        int count = 0;
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> products = (ArrayList<Map<String, Object>>) json_object;
        for (Map<String, Object> product: products) {
            String name = null;
            String permalink = null;
            name = (String) product.get("name");
            permalink = (String) product.get("permalink");
            if (name == null || permalink == null) {
                continue;
            }

            String qid = "product:" + permalink;
            m_item_directory.add((byte) 1, (byte) 4, qid, permalink, name, null);
            ++count;
        }
        System.out.println("" + count + " products listed in CrunchBase.com / " + m_item_directory.getDeclaredItemCount((byte) 4));
        m_dialog.updateStatistics((byte) 4, (byte) 1, count);
    }

    /**
     * Tries the cache first when cache loading is allowed, then downloads when nothing was read
     * and downloading is allowed. With both off, or both failing, it returns null.
     */
    private String loadResource(URL remote_file_url, String local_file_path, String qid, boolean can_download, boolean can_cacheload, MutableBoolean was_cached) {
        String resource_data = null;
        // Rejects a path that resolves outside the cache base, such as one from an id containing
        // "../" segments, before touching the cache or the network.
        if (!isInCacheDirectory(local_file_path)) {
            was_cached.set(false);
            System.out.println("ERROR: path outside of cache directory (" + local_file_path + ")");
            return null;
        }
        if (can_cacheload) {
            resource_data = loadLocalResource(local_file_path, qid);
        }
        // Reflects only the cache attempt, so a later successful download leaves it false.
        was_cached.set(resource_data != null);

        if (resource_data == null && can_download) {
            resource_data = loadRemoteResource(remote_file_url, local_file_path, qid);
        }

        if (resource_data != null) {
            m_current_source_data = resource_data;
            if (was_cached.get()) {
                m_current_url = local_file_path;
            } else {
                m_current_url = remote_file_url.toString();
            }
        }
        return resource_data;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The target must start with
     * the base followed by a separator, so both the base itself and a sibling such as v/1x are
     * rejected. An IOException while resolving counts as outside.
     */
    private boolean isInCacheDirectory(String file_path) {
        try {
            String base = new File(m_local_base_path).getCanonicalPath();
            String target = new File(file_path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException ioex) {
            return false;
        }
    }

    /**
     * Returns null when the file is absent, so loadResource() can fall back to a download. Lines
     * are joined again with '\n', so any line endings become '\n' and non-empty text always ends
     * with one.
     */
    private String loadLocalResource(String file_path, String qid) {
        File json_file = new File(file_path);
        if (!json_file.exists() || !json_file.isFile()) {
            return null;
        }
        System.out.println("[] " + file_path);
        StringBuilder buffer = new StringBuilder();
        try {
            m_dialog.processingStatusChanged("loading " + file_path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file_path)));
            while (true) {
                String str = reader.readLine();
                if (str == null)
                    break;
                if (m_debug_content) {
                    System.out.println(">> " + str);
                }
                buffer.append(str);
                buffer.append('\n');
            }
            reader.close();
        } catch (IOException ioex) {
            System.out.println("ERROR: " + ioex.getMessage());
            return null;
        }
        return buffer.toString();
    }

    /**
     * Reads the response line by line into the buffer and, when cache writing is enabled, into the
     * cache file in the same pass, so a cached copy holds the text exactly as returned here.
     */
    private String loadRemoteResource(URL remote_file_url, String local_file_path, String qid) {
        System.out.println("[" + m_downloads + "] loading " + remote_file_url);
        StringBuilder buffer = new StringBuilder();
        BufferedWriter writer = null;
        try {
            m_dialog.processingStatusChanged("loading " + remote_file_url);
            URLConnection connection = remote_file_url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            if (m_writing_to_cache_enabled) {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(local_file_path)));
            }
            while (true) {
                String str = reader.readLine();
                if (str == null)
                    break;
                if (writer != null) {
                    writer.write(str);
                    writer.write('\n');
                }
                if (m_debug_content) {
                    System.out.println(">> " + str);
                }
                buffer.append(str);
                buffer.append('\n');
            }
            reader.close();
            if (writer != null)
                writer.close();
        } catch (MalformedURLException murlex) {
            System.out.println("ERROR: " + murlex.getMessage());
            return null;
        } catch (NoRouteToHostException nrthex) {
        } catch (IOException ioex) {
            // A partly written cache file is removed, so it is not later read as complete data.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException cex) {}
                new File(local_file_path).delete();
            }
            // Recording the qid means later links to it become dangling links instead of queue
            // entries, and saveMissingQIDs() carries this into later sessions.
            if (qid != null) {
                m_missing_qids.add(qid);
            }
            return null;
        }
        return buffer.toString();
    }

    /**
     * Passes every directory item that has an instance to its type's reference builder, in the
     * order persons, companies, financial organizations, products. Listed-only items without an
     * instance are skipped.
     */
    private void createReferences() {
        Iterator<CrunchBaseItem> ii = m_item_directory.getPersonItemIterator();
        while (ii.hasNext()) {
            CrunchBaseItem item = (CrunchBaseItem) ii.next();
            Instance instance = item.m_instance;
            if (instance == null)
                continue;
            m_person_reference_builder.createReferences(instance);
        }
        ii = m_item_directory.getCompanyItemIterator();
        while (ii.hasNext()) {
            CrunchBaseItem item = (CrunchBaseItem) ii.next();
            Instance instance = item.m_instance;
            if (instance == null)
                continue;
            m_company_reference_builder.createReferences(instance);
        }
        ii = m_item_directory.getFinancialOrgItemIterator();
        while (ii.hasNext()) {
            CrunchBaseItem item = (CrunchBaseItem) ii.next();
            Instance instance = item.m_instance;
            if (instance == null)
                continue;
            m_financial_org_reference_builder.createReferences(instance);
        }
        ii = m_item_directory.getProductItemIterator();
        while (ii.hasNext()) {
            CrunchBaseItem item = (CrunchBaseItem) ii.next();
            Instance instance = item.m_instance;
            if (instance == null)
                continue;
            m_product_reference_builder.createReferences(instance);
        }
    }

    boolean isWritingToCacheEnabled() {
        return m_writing_to_cache_enabled;
    }

    void setWritingToCacheEnabled(boolean flag) {
        m_writing_to_cache_enabled = flag;
        System.out.println("m_writing_to_cache_enabled=" + m_writing_to_cache_enabled);
    }

    boolean isReadingFromCacheEnabled() {
        return m_reading_from_cache_enabled;
    }

    void setReadingFromCacheEnabled(boolean flag) {
        m_reading_from_cache_enabled = flag;
        System.out.println("m_reading_from_cache_enabled=" + m_reading_from_cache_enabled);
    }

    byte getLoadStrategy() {
        return m_load_strategy;
    }

    /**
     * Strategy 1 queues every item already in the directory, in the order company, financial
     * organization, person, product, so it needs the lists loaded first. Items are queued even if
     * already processed, and loop() skips those. Any other value queues nothing and leaves the
     * queue unchanged.
     */
    void setLoadStrategy(byte strategy) {
        m_load_strategy = strategy;
        if (m_load_strategy == 1) {
            Iterator<CrunchBaseItem> ii;
            ii = m_item_directory.getCompanyItemIterator();
            while (ii.hasNext()) {
                CrunchBaseItem item = ii.next();
                queue("company:" + item.m_id);
            }
            ii = m_item_directory.getFinancialOrgItemIterator();
            while (ii.hasNext()) {
                CrunchBaseItem item = ii.next();
                queue("financial_org:" + item.m_id);
            }
            ii = m_item_directory.getPersonItemIterator();
            while (ii.hasNext()) {
                CrunchBaseItem item = ii.next();
                queue("person:" + item.m_id);
            }
            ii = m_item_directory.getProductItemIterator();
            while (ii.hasNext()) {
                CrunchBaseItem item = ii.next();
                queue("product:" + item.m_id);
            }
        }
    }

    boolean isDownloadingEnabled() {
        return m_downloading_enabled;
    }

    void setDownloadingEnabled(boolean flag) {
        m_downloading_enabled = flag;
        System.out.println("m_downloading_enabled=" + m_downloading_enabled);
    }

    /**
     * Added exactly as given, without the lower-casing that queue() applies.
     */
    void setInitialItem(String qid) {
        m_queued_qids.add(qid);
    }

    String getCurrentUrl() {
        return m_current_url;
    }

    String getCurrentSourceData() {
        return m_current_source_data;
    }

    /**
     * Recomputes the totals from disk. They are -1 without a cache base directory; otherwise they
     * count every regular file below it and sum the file sizes.
     */
    void readCacheUsage() {
        m_cached_files = -1;
        m_cache_size = -1;
        File basedir = new File(m_local_base_path);
        if (!basedir.exists() || !basedir.isDirectory())
            return;
        m_cached_files = 0;
        m_cache_size = 0;
        m_dialog.processingStatusChanged("reading cache usage");
        readCacheUsage(basedir);
        m_dialog.processingStatusChanged("");
    }

    /**
     * For a directory whose path ends in /company, /financial-organization, /person or /product,
     * reports its entry count (subdirectories included) as the type's statistic 16. The test uses
     * '/' literally.
     */
    private void readCacheUsage(File dir) {
        File[] files = dir.listFiles();
        if (dir.getPath().endsWith("/company")) {
            m_dialog.updateStatistics((byte) 2, (byte) 16, files.length);
        } else if (dir.getPath().endsWith("/financial-organization")) {
            m_dialog.updateStatistics((byte) 3, (byte) 16, files.length);
        } else if (dir.getPath().endsWith("/person")) {
            m_dialog.updateStatistics((byte) 1, (byte) 16, files.length);
        } else if (dir.getPath().endsWith("/product")) {
            m_dialog.updateStatistics((byte) 4, (byte) 16, files.length);
        }
        for (int f = 0; f < files.length; ++f) {
            File file = files[f];
            if (file.isFile()) {
                ++m_cached_files;
                m_cache_size += file.length();
            } else if (file.isDirectory()) {
                readCacheUsage(file);
            }
        }
        return;
    }

    long getCachedFileCount() {
        return m_cached_files;
    }

    long getCacheSize() {
        return m_cache_size;
    }

    /**
     * Deletes everything under the cache base but keeps the base itself, sets the per-type file
     * counts in the dialog to 0, and then recreates the type subdirectories through initCache().
     * Results of the deletes are not checked.
     */
    void clearCache() {
        m_cached_files = -1;
        m_cache_size = -1;
        File basedir = new File(m_local_base_path);
        if (!basedir.exists() || !basedir.isDirectory())
            return;
        m_dialog.processingStatusChanged("clearing cache");
        clearCache(basedir);
        m_dialog.updateStatistics((byte) 2, (byte) 16, 0);
        m_dialog.updateStatistics((byte) 3, (byte) 16, 0);
        m_dialog.updateStatistics((byte) 1, (byte) 16, 0);
        m_dialog.updateStatistics((byte) 4, (byte) 16, 0);
        m_dialog.processingStatusChanged("");
        m_cached_files = 0;
        m_cache_size = 0;
        initCache();
    }

    /**
     * Depth-first, so a directory's contents are removed before the directory itself;
     * File.delete() does not remove a non-empty directory.
     */
    private void clearCache(File dir) {
        File[] files = dir.listFiles();
        for (int f = 0; f < files.length; ++f) {
            File file = files[f];
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                clearCache(file);
                file.delete();
            }
        }
        return;
    }

    void getCrunchBaseItemsSortedByName(byte item_type, Vector<CrunchBaseItem> v_cb_items) {
        m_item_directory.getCrunchBaseItemsSortedByName(item_type, v_cb_items);
    }

    void updateStatistics(byte item_type, byte statistic_type, long value) {
        m_dialog.updateStatistics(item_type, statistic_type, value);
    }

    /**
     * For each queued qid, requests the item's document and prints the HTTP status. Nothing is
     * stored, and qids of an unknown type are skipped.
     */
    void updateETags() {
        for (String qid: m_queued_qids) {
            int ix = qid.indexOf(":");
            String type = qid.substring(0, ix);
            String permalink = qid.substring(ix + 1);
            if (type.equals("person")) {
                updateETag(m_person_base_url, permalink);
            } else if (type.equals("company")) {
                updateETag(m_company_base_url, permalink);
            } else if (type.equals("financial_org")) {
                updateETag(m_financial_org_base_url, permalink);
            } else if (type.equals("product")) {
                updateETag(m_product_base_url, permalink);
            }
        }
    }

    /**
     * Reads the body to its end and discards it, then prints the response code and message.
     * Connections that are not HTTP are skipped, and errors are printed rather than thrown.
     */
    private void updateETag(URL base_url, String permalink) {
        try {
            URL url = new URL(base_url, permalink + ".js");
            System.out.print(url);
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                System.out.println("    skipped");
                return;
            }
            HttpURLConnection http_conn = (HttpURLConnection) conn;
            http_conn.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while (true) {
                String str = reader.readLine();
                if (str == null)
                    break;
            }
            reader.close();
            System.out.print("   " + http_conn.getResponseCode());
            System.out.println(" " + http_conn.getResponseMessage());
        } catch (MalformedURLException murlex) {
            System.out.println("");
            System.out.println(murlex.getClass().getSimpleName() + ": " + murlex.getMessage());
        } catch (IOException ioex) {
            System.out.println("");
            System.out.println(ioex.getClass().getSimpleName() + ": " + ioex.getMessage());
        }
    }

    @Override
    public String toString() {
        return "CrunchBaseHttpLoader";
    }

}
