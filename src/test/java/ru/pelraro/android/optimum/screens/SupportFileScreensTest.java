package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;

import androidx.preference.PreferenceFragmentCompat;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipFile;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.CommonPrefsActivity;
import ru.pelraro.android.optimum.core.prefs.ServiceController;
import stubs.syncserver.SyncServer;

/**
 * The support file: the settings screen's support item builds the support file and,
 * as agent 601's attributes ask (mode FTP, address of an FTP server), uploads it to the FTP
 * server the sync data names, an FTP server (Apache FtpServer) on 127.0.0.1.
 */
public class SupportFileScreensTest extends RegisteredScreensTest {
    FtpServer ftp;
    File inbox;

    @Override
    protected Path dataFile() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        inbox = new File(home, "inbox");
        assertTrue(inbox.mkdir());
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("support");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        int port = factory.getListener("default").getPort();

        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, new String(Files.readAllBytes(SyncServer.defaultDataFile()), StandardCharsets.UTF_8)
                .replace("{ftp}", "ftp://support:secret@127.0.0.1:" + port + "/inbox")
                .getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @After
    public void stopFtp() {
        if (ftp != null)
            ftp.stop();
    }

    @Test
    public void supportItemUploadsFileByFtp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommonPrefsActivity settings = openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        prefs.findPreference(settings.getString(R.string.pref_support_key)).performClick();

        // the upload task reports success once the server holds the whole file
        waitFor("the upload is reported", () ->
                settings.getString(R.string.pref_ftp_upload_ok).equals(ShadowToast.getTextOfLatestToast()));
        File[] sent = inbox.listFiles((dir, name) -> name.startsWith("601_") && name.endsWith(".zip"));
        assertEquals(1, sent.length);
        // the uploaded zip holds the copy of the program's database
        try (ZipFile zip = new ZipFile(sent[0])) {
            assertNotNull(zip.getEntry(settings.getString(R.string.pref_support_dbfilename)));
        }
    }

    /**
     * Settings paused by another screen right after the support item's tap: the upload finishes
     * meanwhile, and back on the screen its result is shown and the screen turns again.
     */
    @Test
    public void supportUploadFinishedWhilePausedIsShownOnReturn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommonPrefsActivity opened = openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);
        ActivityController<CommonPrefsActivity> screen = Robolectric.buildActivity(CommonPrefsActivity.class, opened.getIntent()).setup();
        ((PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference(screen.get().getString(R.string.pref_support_key)).performClick();
        screen.pause();
        waitFor("the upload finished", () -> inbox.list().length == 1 && ServiceController.getInstance().isTaskFinished());
        screen.resume();
        assertEquals(screen.get().getString(R.string.pref_ftp_upload_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.get().getRequestedOrientation());
    }
}
