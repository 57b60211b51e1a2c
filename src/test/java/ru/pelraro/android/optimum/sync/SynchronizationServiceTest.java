/*
 * Drives the program's synchronization service end to end under Robolectric against a local sync
 * server that loads its default data file. It checks the local SQLite tables, the data the server
 * received and the broadcast intents. setUp starts the server, opens the main and GPS databases,
 * hands them to SynchronizationService.init and registers a receiver that collects completion
 * intents. config builds a SynchronizationConfig aimed at the server's port, and runSync starts
 * one sync through the service binder and pumps the main looper until a broadcast arrives. Within
 * a test, syncs run in order on the same databases and options, so each later step depends on what
 * the earlier ones left.
 */
package ru.pelraro.android.optimum.sync;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.network.NetworkAddress;
import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.common.IDocumentAvailableChecker;
import ru.pelraro.android.optimum.sync.common.IPathProvider;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import stubs.syncserver.ServerData;
import stubs.syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
/**
 * The program's SynchronizationService against the sync server stand-in on 127.0.0.1: initial run,
 * registration (wrong password refused), a normal run sending a document and a new client, and a
 * registration refused for want of a free licence.
 */
public class SynchronizationServiceTest {
    /**
     * Started fresh in every setUp and stopped in tearDown; data() is how tests inspect what the
     * client uploaded.
     */
    SyncServer server;
    /**
     * The port that start reports, and the only address config gives the client.
     */
    int port;
    /**
     * Returned to the service through the IIntegration in setUp, so the sync writes into the same
     * databases that the tests query with count and fill with execSQL.
     */
    SQLiteDatabase db, gpsDb;
    Application app;
    /**
     * Shared by every config built in one test: MapOptions keeps this very map, so values the sync
     * sets, such as AgentID, are visible to the test and to the next run.
     */
    final HashMap<String, OptionValue> options = new HashMap<>();
    /**
     * Filled by broadcast receivers when the main looper is idled, and cleared at the start of
     * each runSync, so index 0 is the first broadcast of the current run.
     */
    final List<Intent> completed = new ArrayList<>();

    /** The program's options, as the sync reads and writes them, over a test's map. */
    public static class MapOptions implements IOptionsManager, java.io.Serializable {
        final HashMap<String, OptionValue> options;
        public MapOptions(HashMap<String, OptionValue> options) { this.options = options; }
        public boolean isExists(String n) { return options.containsKey(n); }
        /**
         * A missing name yields OptionValue.Empty rather than null, so callers can call getters on
         * the result without a null check.
         */
        public OptionValue get(String n) { OptionValue v = options.get(n); return v != null ? v : OptionValue.Empty; }
        /**
         * Unlike the one-argument get, a missing name yields the caller's default, which may
         * itself be null.
         */
        public OptionValue get(String n, OptionValue d) { OptionValue v = options.get(n); return v != null ? v : d; }
        public void set(String n, OptionValue v) { options.put(n, v); }
        public void remove(String n) { options.remove(n); }
    }

    @Before
    public void setUp() throws Exception {
        // The server data is reloaded from its default file on every setUp, so each test starts
        // from the same server state.
        server = new SyncServer(ServerData.load(SyncServer.defaultDataFile()));
        port = server.start(0);
        app = RuntimeEnvironment.getApplication();
        ru.pelraro.android.optimum.core.log.LoggerManager.init(app.getFilesDir().getPath());
        db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        gpsDb = new ru.pelraro.android.optimum.database.GPSDatabaseMaintainer(app, "2.0.119").getWritableDatabase();
        // Must happen before any runSync, because the service reaches both databases only through
        // this integration.
        SynchronizationService.init(new SynchronizationService.IIntegration() {
            public SQLiteDatabase getDb() { return db; }
            public SQLiteDatabase getDbGPS() { return gpsDb; }
        });
        // Registered on the LocalBroadcastManager that carries the completion broadcast; the
        // receiver runs only when the main looper is idled, which runSync does.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { completed.add(i); }
        }, new IntentFilter(SynchronizationService.INTENT_SYNC_COMPLETED));
    }

    @After
    public void tearDown() { server.stop(); }

    /**
     * Every call builds a new config and new helper objects, but all of them share the options map
     * and the files directory. Only the full flag and the password differ between runs.
     */
    SynchronizationConfig config(boolean full, String password) {
        final File dir = app.getFilesDir();
        ArrayList<NetworkAddress> addrs = new ArrayList<>();
        addrs.add(new NetworkAddress("127.0.0.1", port));
        return new SynchronizationConfig.Builder(1, full)
            .setType(SyncProcess.Type.Default)
            .setPassword(password)
            .setNetworkAddresses(addrs)
            .setNetworkTimeout(20)
            .setProtectedModeCode("")
            .setOptionsManager(new MapOptions(options))
            .setVersionInfo(VersionInfo.parseVersionInfo("9.3.3.4"))
            .setDocumentAvailableChecker(new Checker())
            .setAttributeIdsProvider(new Ids())
            .setPathProvider(new Paths(dir.getPath()))
            .build();
    }
    /**
     * Lets every document be sent, whatever its id or master face id.
     */
    public static class Checker implements IDocumentAvailableChecker, java.io.Serializable { public boolean canSendDocument(int id, int masterFid) { return true; } }
    /**
     * Returns 0 for every attribute id except getAttrMerAttribute, which returns 336.
     */
    public static class Ids implements IAttributeIdsProvider, java.io.Serializable {
        public int getAttrDocNumberPrefix() { return 0; } public int getAttrPrintFormFont() { return 0; }
        public int getAttrEventStatePlanned() { return 0; } public int getAttrSaleActionID() { return 0; }
        public int getAttrSaleActionRepeatCount() { return 0; } public int getAttrEventTaskForGroup() { return 0; }
        public int getAttrMerAttribute() { return 336; } public int getServerMinorVersion() { return 0; } }
    /**
     * Maps every absolute path to the files directory and every local path to a fixed relative
     * name; getFullPath joins them with a slash, so "att/sent.jpg" becomes root + "/att/sent.jpg".
     */
    public static class Paths implements IPathProvider, java.io.Serializable {
        final String root; public Paths(String r) { root = r; }
        public String getFullPath(String s) { return root + "/" + s; }
        public String getFontPath() { return root; } public String getLocalFontPath() { return "fonts"; }
        public String getImagesPath() { return root; } public String getLocalImagesPath() { return "images"; }
        public String getUpdatesPath() { return root; } public String getAttachmentsPath() { return root; }
        public String getLocalAttachmentsPath() { return "att"; } public String getEventsFilesPath() { return root; }
        public String getLocalEventsFilesPath() { return "ev"; } public String getProfilePath() { return root; }
        public String getLocalProfilePath() { return "profile"; } public String getTempPath() { return root; } }

    Intent runSync(SynchronizationConfig cfg) throws Exception {
        return runSync(cfg, completed);
    }

    /** Starts the program's sync service with cfg and waits for its completion broadcast in completed. */
    public static Intent runSync(SynchronizationConfig cfg, List<Intent> completed) throws Exception {
        // Cleared first so that a broadcast left over from an earlier run is not taken as this
        // run's result.
        completed.clear();
        // A new service is built and created for every run, so no service object from a previous
        // run is reused.
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        SynchronizationService.SynchronizationBinder binder = (SynchronizationService.SynchronizationBinder) service.onBind(null);
        // A false return fails the test at once instead of waiting out the whole deadline.
        assertTrue(binder.startSynchronization(cfg));
        long end = System.currentTimeMillis() + 30000;
        while (completed.isEmpty() && System.currentTimeMillis() < end) {
            // Robolectric does not advance the main looper by itself; idling it delivers pending
            // broadcasts to the receivers, and the short sleep gives the sync time to progress
            // between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Reached when the 30-second wall-clock deadline passes with no broadcast.
        assertFalse("sync did not complete", completed.isEmpty());
        return completed.get(0);
    }

    /**
     * Reads the first column of the first row as an int, so the query must return a row. For the
     * fState lookups it returns that column's value, for example 5 once order 77 is marked sent.
     */
    int count(String sql) { Cursor c = db.rawQuery(sql, null); c.moveToFirst(); int n = c.getInt(0); c.close(); return n; }

    @Test
    public void initialRegistrationAndNormalSync() throws Exception {
        // With AgentID -1 and no password, the full run is expected to fill only the servers and
        // agents lists, with 5 and 2 rows.
        options.put("AgentID", new OptionValue(-1));
        Intent r = runSync(config(true, ""));
        assertEquals(5, count("SELECT COUNT(*) FROM DS_Servers_Mobiles"));
        assertEquals(2, count("SELECT COUNT(*) FROM DS_Servers_Agents"));

        // registration with a wrong password
        options.put("AgentID", new OptionValue(601));
        options.put("DBName", new OptionValue("DemoTrade"));
        options.put("Licence Type", new OptionValue("164001;102001;"));
        // The failed run leaves an exception extra on its completion intent, and the next run with
        // the right password must succeed and fill faces, items and prices.
        r = runSync(config(true, "wrong"));
        assertNotNull(r.getSerializableExtra(SynchronizationService.KEY_EXCEPTION));

        r = runSync(config(true, "vera-pass"));
        assertEquals(11, count("SELECT COUNT(*) FROM DS_Faces"));
        assertEquals(6, count("SELECT COUNT(*) FROM DS_Items"));
        assertEquals(8, count("SELECT COUNT(*) FROM DS_Items_Prices"));
        assertTrue(r.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

        // a new document and a new client
        db.execSQL("INSERT INTO DS_Orders (orID, orNumber, fID1, fID2, ptID, orDate, orShippingDate, orComment, orSum, orSumRoubles, fState, OrdType, MasterOrderID, fjpID, orBillNumber, StoreID, MasterFID, MasterDocMasterfID, orShippingDateEnd, SessionPos, SessionLen, SessionId, ServiceId, plID) VALUES (77, 'D-77', 900, 1003, 1, " + ru.pelraro.android.optimum.common.util.DateUtils.to(new java.util.Date()) + ", 45001, 'from device', 35, 35, 7, 0, 0, 1003, '', 900, 601, 0, 45001, 0, 0, '', 0, 1)");
        db.execSQL("INSERT INTO DS_Orders_Items (GUID, orID, iID, Amount, OrderedAmount, ReservedAmount, plID, Cost, CostRoubles, CostSum, SumRoubles, iUnitID, MasterFID, AmountRecommended) VALUES (1, 77, 2003, 1, 1, 0, 1, 35, 35, 35, 35, 1, 601, 0)");
        db.execSQL("INSERT INTO DS_Faces (fID, fhID, fName, fShortName, fType, fAddress, fJurAddress, fPhone, fVIP, fEMail, fComment, fState, fActiveFlag, fJPFlag, ExId, fEmailReal) VALUES (-5, -5, 'New Shop Epsilon', 'Epsilon', 1, '9 New Street', '', '', '', '', '', 7, 1, 0, '', '')");
        db.execSQL("INSERT INTO DS_Faces_Accounts (fID, fBankName, fBankAccount, fCorrAccount, fBIK, fINN, fOKPO, fOKONH, fState) VALUES (-5, '', '', '', '', '', '', '', 7)");
        // A normal run without a password uploads the order: afterwards the server holds exactly
        // one document, the order's fState is 5 and the client exists under a positive fID.
        r = runSync(config(false, ""));
        assertEquals(1, server.data().documents().size());
        assertTrue(r.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertFalse(r.getBooleanExtra(SynchronizationService.KEY_WITH_ERROR, true));
        assertEquals(5, count("SELECT fState FROM DS_Orders WHERE orID = 77"));
        assertEquals(1, count("SELECT COUNT(*) FROM DS_Faces WHERE fName = 'New Shop Epsilon' AND fID > 0"));
    }

    @Test
    public void historyCleanupKeepsOldDataWithUnsentParts() throws Exception {
        // the sync log database the program opens at its start (OptimumApplication); the cleanup empties it too
        ru.pelraro.android.optimum.sync.database.SyncLogsPersistent.getInstance()
            .setMaintainer(new ru.pelraro.android.optimum.sync.database.SyncDatabaseMaintainer(app));
        // The finally block makes RegistrationSteps.endProcess run even when an assertion or a
        // sync fails.
        try {
            options.put("AgentID", new OptionValue(601));
            options.put("DBName", new OptionValue("DemoTrade"));
            options.put("Licence Type", new OptionValue("164001;102001;"));
            assertTrue(runSync(config(true, "vera-pass")).getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

            // a month-old sent order, its shipping over, with one sent photo and one not yet sent;
            // a month-old route made on the device, not yet sent, with no points
            double old = ru.pelraro.android.optimum.common.util.DateUtils.to(ru.pelraro.android.optimum.common.util.DateUtils.addDays(new java.util.Date(), -30));
            db.execSQL("INSERT INTO DS_Orders (orID, orNumber, fID1, fID2, ptID, orDate, orShippingDate, orComment, orSum, orSumRoubles, fState, OrdType, MasterOrderID, fjpID, orBillNumber, StoreID, MasterFID, MasterDocMasterfID, orShippingDateEnd, SessionPos, SessionLen, SessionId, ServiceId, plID) VALUES (78, 'D-78', 900, 1003, 1, " + old + ", " + old + ", 'old', 35, 35, 5, 0, 0, 1003, '', 900, 601, 0, " + old + ", 0, 0, '', 0, 1)");
            db.execSQL("INSERT INTO DS_DocAttachments (MasterFID, DocID, FileID, State, FileName, FileDate, AttrID) VALUES (601, 78, 1, 5, 'att/sent.jpg', " + old + ", 0)");
            db.execSQL("INSERT INTO DS_DocAttachments (MasterFID, DocID, FileID, State, FileName, FileDate, AttrID) VALUES (601, 78, 2, 1, 'att/unsent.jpg', " + old + ", 0)");
            db.execSQL("INSERT INTO DS_RouteHeaders (RouteID, Name, Comment, ExID, RouteNumber, Type, RouteDate, State, DevRouteId) VALUES (-9, 'Draft route', '', '', '', 0, " + old + ", 1, 0)");

            // a normal sync with a history depth of 7 days (agent attribute 18, as SynchronizationHelper gives it)
            runSync(new SynchronizationConfig.Builder(config(false, ""))
                .setHistoryCleanerParams(new HistoryCleaner.Params(7, 7, 7, 7, 1)).build());
            // The order survives because its State 1 attachment is unsent. The join counts only
            // that attachment, so the assertion holds whether or not the sent State 5 attachment
            // was removed.
            assertEquals(1, count("SELECT COUNT(*) FROM DS_Orders o JOIN DS_DocAttachments a ON a.DocID = o.orID AND a.MasterFID = o.MasterFID WHERE o.orID = 78 AND o.MasterFID = 601 AND a.State = 1"));
            // The unsent device route with the negative id -9 must also survive, even though it
            // has no points.
            assertEquals(1, count("SELECT COUNT(*) FROM DS_RouteHeaders WHERE RouteID = -9"));
        } finally {
            ru.pelraro.android.optimum.RegistrationSteps.endProcess();
        }
    }

    /**
     * Two finished visits of today wait on Vera's device (vState 7): her own to Alpha and one that
     * agent Anna left on it to Gamma. Vera's normal sync sends her visit and marks it sent (5);
     * Anna's visit is not in that upload, so it stays unsent (7) for Anna's sync to send, rather
     * than being marked sent and lost.
     */
    @Test
    public void visitOfAnotherAgentStaysUnsentAfterSync() throws Exception {
        options.put("AgentID", new OptionValue(601));
        options.put("DBName", new OptionValue("DemoTrade"));
        options.put("Licence Type", new OptionValue("164001;102001;"));
        assertTrue(runSync(config(true, "vera-pass")).getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

        double today = ru.pelraro.android.optimum.common.util.DateUtils.to(new java.util.Date());
        // The two %d slots take the face id and the owning MasterFID. Both visits are dated today
        // and both are in vState 7.
        String visit = "INSERT INTO DS_merPointsVisits (fID, vDate, Layout, Facing, DopField1, DopField2, vState, State, DateBegin, DateEnd, Accept, Comment, MasterFID, VisitInPoint) VALUES (%d, " + today + ", 0, 0, 0, 0, 7, 0, " + today + ", " + today + ", '', '', %d, 1)";
        db.execSQL(String.format(visit, 1001, 601));
        db.execSQL(String.format(visit, 1003, 501));
        assertTrue(runSync(config(false, "")).getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        // The server records exactly one upload under 227, so only one of the two visits went out
        // in Vera's sync.
        assertEquals(1, server.data().uploads(227).size());
        assertEquals(5, count("SELECT vState FROM DS_merPointsVisits WHERE fID = 1001 AND MasterFID = 601"));
        assertEquals("Anna's visit, not sent, stays unsent", 7, count("SELECT vState FROM DS_merPointsVisits WHERE fID = 1003 AND MasterFID = 501"));
    }

    @Test
    public void registrationWithoutFreeLicenceIsRefused() throws Exception {
        // Agent 502 with a single licence entry; the full registration run is expected to be
        // refused.
        options.put("AgentID", new OptionValue(502));
        options.put("DBName", new OptionValue("DemoTrade"));
        options.put("Licence Type", new OptionValue("164001;"));
        final List<Intent> exceptions = new ArrayList<>();
        // This receiver also adds to completed, so runSync stops waiting when the exception
        // broadcast arrives instead of running into its deadline.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { exceptions.add(i); completed.add(i); }
        }, new IntentFilter(SynchronizationService.INTENT_SYNC_EXCEPTION));
        runSync(config(true, ""));
        assertEquals(1, exceptions.size());
        // The refused registration must leave AgentID at -1 in the shared options map, which the
        // test reads directly.
        assertEquals(-1, options.get("AgentID").getInteger());
    }
}
