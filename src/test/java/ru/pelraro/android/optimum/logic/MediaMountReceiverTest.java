/*
 * Checks that SD card mount and removal broadcasts end up in the action log. The activity is set
 * up first so the app is started and its database exists. Each broadcast is resolved through the
 * package manager and then sent explicitly to the single receiver found. The main looper is
 * drained so the receiver runs, and the log table is then read straight from the file PathManager
 * names.
 */
package ru.pelraro.android.optimum.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.SupervisorHomeActivity;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

/** The system's SD card broadcasts reach MediaMountReceiver through the manifest, which writes them to the action log. */
@RunWith(RobolectricTestRunner.class)
public class MediaMountReceiverTest {

    @Test
    public void sdCardBroadcastsAreWrittenToTheActionLog() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SupervisorHomeActivity.class).setup();

        // Robolectric registers the manifest's receivers by their actions alone (the filter's file scheme
        // dropped), so each broadcast goes to the receiver that the manifest resolves it to, as the system does.
        for (String action : new String[] {Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_REMOVED}) {
            Intent broadcast = new Intent(action, Uri.parse("file:///storage/sdcard1"));
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
            // Exactly one receiver must match each action, and it must be MediaMountReceiver, so
            // the explicit send below reaches the class under test.
            assertEquals(action, 1, receivers.size());
            assertEquals(MediaMountReceiver.class.getName(), receivers.get(0).activityInfo.name);
            app.sendBroadcast(broadcast.setClassName(app, receivers.get(0).activityInfo.name));
        }
        // Broadcasts are delivered on the main looper, so nothing is logged until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> logged = new ArrayList<>();
        String path = PathManager.getDatabasePath(app);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT Comment FROM DS_ActionLog WHERE ActionTypeID = ?",
                     new String[] {String.valueOf(ActionLog.ACTION_TYPE_SD_CARD)})) {
            while (rows.moveToNext())
                logged.add(rows.getString(0));
        }
        // Sorting removes any dependence on row order; the expected list is written in the order
        // these two strings sort in.
        logged.sort(null);
        assertEquals(List.of(app.getString(R.string.log_sd_card_inserted), app.getString(R.string.log_sd_card_removed)), logged);
    }
}
