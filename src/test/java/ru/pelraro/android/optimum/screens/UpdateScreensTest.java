/*
 * Tests the update path: the test server offers a program file, a sync started from the sessions
 * screen stores the file and opens the update screen, and Install hands the file to the package
 * installer. dataFile adds an offer of the build's own version to the server's data, so the first
 * sync must do nothing. Each later sync goes through syncFrom, which clears and then waits for
 * ServiceController's finished flag. startedUpdateScreen empties the application's queue of
 * started activities, so each call sees only what was started after the previous call.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.UpdateActivity;
import ru.pelraro.android.optimum.core.prefs.ServiceController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.supervisor.SVSessionsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/**
 * The update job: the sync stand-in offers the program's file (command 229, fetched with 126/127); a sync
 * from the drawer's Synchronisation entry stores it in the updates folder when its version is newer than the
 * build's, and the program then opens the update screen, whose Install hands the file to the package installer.
 * A download cut short goes on from the part the device holds.
 */
public class UpdateScreensTest extends RegisteredScreensTest {

    /** The server's data, offering the build's own version of the program. */
    @Override
    protected Path dataFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed build's versionName makes the offer equal to the running version, so the
        // first sync must neither store nor offer anything.
        String own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        List<String> lines = new ArrayList<>(Files.readAllLines(super.dataFile(), StandardCharsets.UTF_8));
        lines.add("update|Optimum.apk|" + own + "|AAEC");
        // The lines go to a new temporary file, keeping the base data file unchanged.
        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, lines, StandardCharsets.UTF_8);
        return data;
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly and its binder registered for its component, so binding to
        // SynchronizationService within Robolectric reaches this instance.
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SynchronizationService.class), service.onBind(null));
        // The Synchronisation entry opens the sessions screen without an action, hence the null.
        SVSessionsListActivity sessions = openFromDrawer(R.id.nav_sync, null, SVSessionsListActivity.class);
        File apk = new File(PathManager.getUpdatesPath(), "Optimum.apk");

        // the build's own version: nothing is stored or offered
        syncFrom(sessions);
        assertFalse(apk.exists());
        assertNull(startedUpdateScreen());

        byte[] file = "version 9.3.3.5".getBytes(StandardCharsets.UTF_8);
        // The newer version is offered with its own bytes; the next sync must store exactly these
        // bytes.
        server.data().offerUpdate("Optimum.apk", "9.3.3.5A(013)", file);
        syncFrom(sessions);
        assertArrayEquals(file, Files.readAllBytes(apk.toPath()));

        // The update screen must start after the second sync, as opposed to the first.
        Intent next = startedUpdateScreen();
        assertNotNull("update screen started", next);
        UpdateActivity update = open(next, UpdateActivity.class);
        assertTrue(holds(update.getWindow().getDecorView(), "9.3.3.5A(013)"));
        // Only the direct children of the content's first layout are searched; the Install button
        // is matched by its text.
        ViewGroup layout = (ViewGroup) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
        Button install = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(update.getString(R.string.update_install)))
                install = (Button) v;
        }
        assertNotNull("Install button", install);
        install.performClick();

        Intent installer = shadowOf(update).getNextStartedActivity();
        assertNotNull("package installer started", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Canonical files are compared, so relative and absolute forms of the same path still
        // match.
        assertEquals(apk.getCanonicalFile(), new File(installer.getData().getPath()).getCanonicalFile());

        // a download cut after 10 bytes (the version file kept) goes on at the next sync: the device sends
        // {size, CRC32, length} of its part and the stand-in sends only the rest. The part held differs from
        // the file's start by CRC-32's generator polynomial in its first five bytes, so its CRC32 is the
        // same: the finished file keeps those bytes only if they were not sent again.
        byte[] part = Arrays.copyOf(file, 10), polynomial = {0x41, 0x06, 0x71, (byte) 0xDB, 0x01};
        // Only the first five of the ten held bytes are changed; bytes 5 to 9 still match the
        // file.
        for (int i = 0; i < polynomial.length; i++)
            part[i] ^= polynomial[i];
        // The altered part is written over the stored file, as if the device had kept only the
        // first 10 bytes.
        Files.write(apk.toPath(), part);
        syncFrom(sessions);
        // The expected result is the held part, altered bytes included, followed by the server's
        // bytes from offset 10. If the device had downloaded from the start again, the first five
        // bytes would return to the originals and the comparison would fail.
        System.arraycopy(part, 0, file, 0, part.length);
        assertArrayEquals(file, Files.readAllBytes(apk.toPath()));
    }

    /** The screen's sync menu item; waits for the program's work after the sync (backup, update check). */
    private void syncFrom(SVSessionsListActivity sessions) throws Exception {
        // The flag is cleared before the click, so the wait cannot pass on a flag left by the
        // previous sync.
        ServiceController.getInstance().clearTaskFinished();
        assertTrue(shadowOf(sessions).clickMenuItem(R.id.sync_merge));
        // The wait lasts until the sync and the work after it are done, so the update file and
        // started screens are in place before the checks.
        waitFor("sync and its backup", () -> ServiceController.getInstance().isTaskFinished());
    }

    /** The update screen's intent among the screens started since the last call, or null. */
    private Intent startedUpdateScreen() {
        Intent found = null;
        // Each getNextStartedActivity call removes an intent, so the loop empties the queue and
        // keeps the last update screen found.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && UpdateActivity.class.getName().equals(i.getComponent().getClassName()))
                found = i;
        return found;
    }
}
