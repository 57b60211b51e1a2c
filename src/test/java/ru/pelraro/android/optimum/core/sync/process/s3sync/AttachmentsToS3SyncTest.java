/*
 * Builds a Robolectric app around the program's real database, a local S3Server on a free port, an
 * agent face, and agent attributes that turn S3 upload on and point it at that server. Each test
 * then runs one AttachmentsToS3 synchronization through SynchronizationService's binder and waits
 * for the completion broadcast. The one test stores an order and an attachment in state 2 whose
 * local file was never created. It then checks that the run still reports success, that the server
 * receives nothing, and that the row keeps a null URL and its state. setUp opens the database
 * before anything that reads it (the facade, SynchronizationService.init, Options) is initialized.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;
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
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.app.PersistentFacadeManager;
import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.database.TestRows;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.SynchronizationServiceTest.MapOptions;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import stubs.s3.S3Server;

/**
 * The upload run to the S3 stand-in on 127.0.0.1 through the program's own sync service (a run of
 * type AttachmentsToS3, SyncProcess.create -> AttachmentsToS3SyncProcess) uploads only the
 * attachment rows in state 2 whose file is there; AttachmentsToS3AfterSyncTest takes the upload
 * itself from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentsToS3SyncTest {

    /**
     * AGENT serves as the face id, its fhID, the owner of every agent attribute and the AgentID
     * option, so all of these must stay equal.
     */
    private static final int AGENT = 10;
    /**
     * ACCESS_KEY and BUCKET go both into the S3Server constructor and into the storage attribute
     * string, so the program and the server have to agree on both.
     */
    private static final String ACCESS_KEY = "AKIDSTANDIN";
    private static final String BUCKET = "photos";

    private Application app;
    private SQLiteDatabase db;
    private S3Server server;
    private int port;
    /**
     * Backs the MapOptions given to the sync config; it is filled in setUp and read each time
     * runSync builds a config.
     */
    private final HashMap<String, OptionValue> options = new HashMap<>();
    /**
     * Collects every INTENT_SYNC_COMPLETED broadcast; the receiver adds to it and runSync clears
     * it before a run and polls it afterwards.
     */
    private final List<Intent> completed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LoggerManager.init(app.getFilesDir().getPath());
        // One writable handle is shared by the persistent facade and by both getDb and getDbGPS
        // below, so every layer reads and writes the same database.
        db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        PersistentFacade.getInstance().OnDatabaseLoaded(db);
        PersistentFacadeManager.init();
        SynchronizationService.init(new SynchronizationService.IIntegration() {
            public SQLiteDatabase getDb() { return db; }
            public SQLiteDatabase getDbGPS() { return db; }
        });
        // Granted through the Robolectric shadow, since nothing in the test can answer a
        // permission prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // LocalBroadcastManager delivers on the main looper, which is why runSync keeps idling
        // that looper while it waits.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { completed.add(i); }
        }, new IntentFilter(SynchronizationService.INTENT_SYNC_COMPLETED));

        server = new S3Server(ACCESS_KEY, BUCKET);
        // start(0) lets the server pick a free port; the returned port is reused in the storage
        // attribute and in runSync's address list.
        port = server.start(0);

        insert("DS_Faces", "fID", AGENT, "fhID", AGENT, "fName", "Агент", "fShortName", "Агент",
                "fType", 0, "fState", 0, "fActiveFlag", 1, "fJPFlag", 0);
        // S3 upload on; the storage: endpoint (the stand-in), region, access key, secret key, bucket;
        // files may go over any connection.
        agentAttribute(16000328, "1");
        // Built from the parts the comment above lists, in that order and comma-separated: the
        // local address with the port, a region, ACCESS_KEY, a secret key and BUCKET.
        agentAttribute(16000329, "http://127.0.0.1:" + port + ",us-east-1," + ACCESS_KEY + ",secret," + BUCKET);
        agentAttribute(163, "1");
        // AgentID goes both into the global Options and into the map that the config's MapOptions
        // reads.
        Options.getInstance().set("AgentID", AGENT);
        options.put("AgentID", new OptionValue(AGENT));
    }

    @After
    public void tearDown() {
        // Stops the server so its port does not outlive the test.
        server.stop();
    }

    @Test
    public void attachmentWhoseFileIsMissingIsLeftForLaterAndNothingIsSent() throws Exception {
        order(78, 601, 1, new Date());
        // The file path is never created, so the row qualifies by its state but has no file to
        // send.
        attachment(601, 78, 1, 5, 1, "g-78", "Optimum/attachments/gone.jpg");

        Intent result = runSync();
        // KEY_SUCCESS must be true: a missing attachment file does not fail the whole run.
        assertTrue(result.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertEquals(0, server.objects().size());
        // Zero stored objects and zero PUT requests show that no upload was even attempted.
        assertEquals(0, server.calls("PUT"));
        // The URL stays null and State stays "2", so a later run can pick the row up again.
        assertNull(text("SELECT URL FROM DS_DocAttachments WHERE GUID = 'g-78'"));
        assertEquals("2", text("SELECT State FROM DS_DocAttachments WHERE GUID = 'g-78'"));
    }

    // ---- the program's run ----

    private Intent runSync() throws Exception {
        ArrayList<NetworkAddress> addresses = new ArrayList<>();
        addresses.add(new NetworkAddress("127.0.0.1", port));
        // setAttrSyncImagesGprs(true) matches the agent attribute that lets files go over any
        // connection, and setNetworkTimeout(20) bounds each network wait.
        SynchronizationConfig config = new SynchronizationConfig.Builder(1, false)
                .setType(SyncProcess.Type.AttachmentsToS3)
                .setIsAuto(true)
                .setNetworkAddresses(addresses)
                .setNetworkTimeout(20)
                .setAttrSyncImagesGprs(true)
                .setOptionsManager(new MapOptions(options))
                .setVersionInfo(VersionInfo.parseVersionInfo("9.3.3.4"))
                .build();
        completed.clear();
        // Robolectric builds the service and calls create(); onBind(null) returns the binder, and
        // startSynchronization must return true before the run counts as started.
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        SynchronizationService.SynchronizationBinder binder =
                (SynchronizationService.SynchronizationBinder) service.onBind(null);
        assertTrue(binder.startSynchronization(config));
        // Polls for up to 60 seconds. Each pass idles the main looper so the completion broadcast
        // is delivered, then sleeps 20 ms to give other threads time.
        long end = System.currentTimeMillis() + 60000;
        while (completed.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("the upload run did not end", completed.isEmpty());
        Intent result = completed.get(0);
        // The first broadcast must carry the AttachmentsToS3 type, so a completion of some other
        // run cannot pass for this one.
        assertEquals(SyncProcess.Type.AttachmentsToS3, result.getSerializableExtra(SynchronizationService.KEY_SYNC_TYPE));
        return result;
    }

    // ---- data ----

    private void order(int id, int masterFid, int ownerDist, Date date) {
        insert("DS_Orders", "orID", id, "MasterFID", masterFid, "OwnerDistId", ownerDist,
                "orDate", DateUtils.to(date), "fState", 5, "OrdType", 0);
    }

    private void attachment(int masterFid, int docId, int fileId, int attrId, int ownerDist, String guid,
            String localPath) {
        // Every attachment is inserted in State 2 with FileDate set to now; only the file path and
        // the keys vary.
        insert("DS_DocAttachments", "MasterFID", masterFid, "DocID", docId, "FileID", fileId, "AttrID", attrId,
                "OwnerDistId", ownerDist, "GUID", guid, "State", 2, "FileName", localPath,
                "FileDate", DateUtils.to(new Date()));
    }

    private void agentAttribute(int attrId, String value) {
        // Each agent attribute needs a definition row in DS_Attributes (type 2, a name such as
        // "A163") plus the value row in DS_FacesAttributes.
        insert("DS_Attributes", "AttrID", attrId, "AttrTypeID", 2, "AttrName", "A" + attrId);
        insert("DS_FacesAttributes", "fID", AGENT, "AttrID", attrId, "AttrText", value, "DefaultValue", 0);
    }

    private String text(String sql) {
        // Returns column 0 of the first row and fails with the SQL as the message when there is
        // none. A NULL column comes back as null, which the URL check relies on.
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }

    private void insert(String table, Object... pairs) {
        // TestRows.insert takes alternating column names and values.
        TestRows.insert(db, table, pairs);
    }
}
