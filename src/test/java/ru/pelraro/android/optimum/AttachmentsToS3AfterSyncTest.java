package ru.pelraro.android.optimum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.RegistrationUtils;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import stubs.s3.S3Server;
import stubs.syncserver.SyncServer;

/**
 * With the upload of attachments to S3 turned on by the server (agent attributes 16000328 and 16000329,
 * the storage being the S3 stand-in on 127.0.0.1), a clean synchronisation is followed by the program's
 * own start of the attachments-to-S3 run (SynchronizationCompleteReceiver), which Android delivers to the
 * sync service; the photo of a document then reaches the storage and its URL is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsToS3AfterSyncTest {
    final RegistrationSteps steps = new RegistrationSteps();
    S3Server s3;
    int s3port;

    @Before
    public void start() throws Exception {
        // The same access key and bucket name appear again in the settings row added below.
        s3 = new S3Server("AKIDSTANDIN", "photos");
        // Port 0 lets the server pick a free port. The port actually used is kept in s3port for
        // the URL check at the end.
        int port = s3port = s3.start(0);
        // the server's data with the S3 settings of the supervisor 601
        List<String> lines = new ArrayList<>(Files.readAllLines(SyncServer.defaultDataFile(), StandardCharsets.UTF_8));
        // The new rows go right after this existing row. The assertion stops the test early if the
        // data file lacks it.
        int at = lines.indexOf("row|601|163|1|1|0|1|2020-01-01|2099-12-31");
        assertTrue(at > 0);
        lines.add(at + 1, "row|601|16000328|1|1|0|1|2020-01-01|2099-12-31");
        // The value carries an endpoint built from the live port, plus the access key and bucket
        // the S3 server was started with.
        lines.add(at + 2, "row|601|16000329|0|http://127.0.0.1:" + port
                + ",us-east-1,AKIDSTANDIN,secret,photos|0|1|2020-01-01|2099-12-31");
        // their definitions, and that of 163 (files may go over any connection), in the attributes table
        int attributes = lines.indexOf("table|79|attributes|iisisifsiii");
        assertTrue(attributes > 0);
        lines.add(attributes + 1, "row|163|2|Files over any connection|0||90|1|Any connection|0|0|0");
        lines.add(attributes + 2, "row|16000328|2|Attachments to S3|0||91|1|S3 upload|0|0|0");
        lines.add(attributes + 3, "row|16000329|0|S3 storage settings|0||92|1|S3 storage|0|0|0");
        // The edited lines go to a temporary copy, so the shared default data file stays unchanged
        // for other tests.
        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, lines, StandardCharsets.UTF_8);
        steps.dataFile = data;
        steps.start();
        shadowOf(steps.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        steps.stop();
        s3.stop();
    }

    @Test
    public void afterACleanSyncThePhotoOfADocumentIsUploadedToS3() throws Exception {
        RegistrationActivity reg = steps.initialSync();
        List<String> agents = steps.openChoice(reg, R.string.register_select_agent);
        steps.choose(reg, agents.indexOf("Supervisor Vera Obraztsova"));
        List<LicenseBundle> licences = RegistrationUtils.getLicenses(reg,
                Services.getDbMaintainer().getWritableDatabase(), "DemoTrade");
        steps.openChoice(reg, R.string.register_select_license_type);
        // The licence is picked by its index in the list that RegistrationUtils returns, which the
        // test relies on to match the order of the choice dialog.
        steps.choose(reg, licences.indexOf(new LicenseBundle("164001;102001;")));
        steps.save(reg);
        steps.awaitResult();
        AlertDialog password = steps.passwordDialog();
        assertNotNull("password dialog", password);

        // the full sync with the password: clean, so the program starts the upload run
        while (shadowOf(steps.app).getNextStartedService() != null) { }
        steps.enterPassword(password, "vera-pass");
        Intent done = steps.awaitResult();
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        Intent upload = null;
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds and idles the main looper each round, because the upload
        // start comes from the completion handling, not at once.
        while (upload == null && System.currentTimeMillis() < end) {
            RegistrationSteps.idle();
            for (Intent i; (i = shadowOf(steps.app).getNextStartedService()) != null; ) {
                // Other starts found meanwhile are drained and ignored. Only an intent whose
                // deserialized config has type AttachmentsToS3 is kept.
                if (i.hasExtra(SynchronizationService.KEY_SYNC_CONFIG)
                        && SynchronizationConfig.deserialize(i.getByteArrayExtra(SynchronizationService.KEY_SYNC_CONFIG))
                                .getType() == SyncProcess.Type.AttachmentsToS3)
                    upload = i;
            }
            Thread.sleep(20);
        }
        assertNotNull("the upload run started after the sync", upload);

        // meanwhile, a photo attached to a document of the device, waiting for the upload (state 2)
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        byte[] photo = "a photo of the shelf".getBytes(StandardCharsets.UTF_8);
        File file = new File(PathManager.getFullPath("Optimum/attachments/shelf.jpg"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(photo); }
        double today = DateUtils.to(new Date());
        db.execSQL("INSERT INTO DS_Orders (orID, MasterFID, OwnerDistId, orDate, fState, OrdType) VALUES (90, 601, 1, ?, 5, 0)",
                new Object[] {today});
        db.execSQL("INSERT INTO DS_DocAttachments (MasterFID, DocID, FileID, AttrID, OwnerDistId, GUID, State, FileName, FileDate) "
                + "VALUES (601, 90, 1, 5, 1, 'g-90', 2, 'Optimum/attachments/shelf.jpg', ?)", new Object[] {today});

        // Cleared so that awaitResult returns the upload's broadcast, not the earlier sync result.
        steps.results.clear();
        // Delivered by hand, as Android would. startId 2 follows the 1 that RegistrationSteps.save
        // uses for the registration sync.
        steps.service.onStartCommand(upload, 0, 2);
        Intent uploaded = steps.awaitResult();
        assertEquals(SyncProcess.Type.AttachmentsToS3, uploaded.getSerializableExtra(SynchronizationService.KEY_SYNC_TYPE));
        assertTrue(uploaded.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

        assertEquals(1, s3.objects().size());
        S3Server.StoredObject object = s3.objects().get(0);
        assertArrayEquals(photo, object.data);
        // The expected name is built from values of the inserted attachment row and the .jpg
        // extension of its file name.
        assertTrue(object.key, object.key.endsWith("/1_601_90_1_5_g-90.jpg"));
        assertEquals("public-read", object.acl);
        try (Cursor c = db.rawQuery("SELECT URL, State FROM DS_DocAttachments WHERE GUID = 'g-90'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("http://127.0.0.1:" + s3port + "/" + object.key, c.getString(0));
            // The stored URL is the S3 server's base address followed by the object key, and the
            // row's state has moved from 2 to 7.
            assertEquals(7, c.getInt(1));
        }
    }
}
