package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.prefs.BarcodePrefsActivity;
import ru.pelraro.android.optimum.core.prefs.CommonPrefsActivity;
import ru.pelraro.android.optimum.core.prefs.DatabaseListPrefActivity;
import ru.pelraro.android.optimum.core.prefs.FiscalPrefsActivity;
import ru.pelraro.android.optimum.core.prefs.PriceTagPrinterPrefsActivity;
import ru.pelraro.android.optimum.core.prefs.PrinterPrefsActivity;
import ru.pelraro.android.optimum.core.prefs.SqlViewActivity;
import ru.pelraro.android.optimum.core.prefs.VolumeKeysPrefsActivity;
import ru.pelraro.android.optimum.core.security.Authentication;
import ru.pelraro.android.optimum.core.security.AuthenticationActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.util.VolumeKeysManager;
import ru.pelraro.android.optimum.printing.printing.Printers;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.RemoteSettings.ConnectionType;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

/**
 * The settings entries of the devices: each opens its screen, which shows its items; the
 * printer chosen on the printer screen is the one the program's printing settings read. In a
 * debuggable build, the Debug category's SQL view runs queries and the program's own
 * support file loads back through "Load from zip".
 */
public class SettingsScreensTest extends RegisteredScreensTest {

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        CommonPrefsActivity settings = openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);

        waitForRow(open(settings, R.string.pref_database_key, DatabaseListPrefActivity.class),
                DatabaseController.getActiveDatabase().getDatabaseName());
        waitForRow(open(settings, R.string.pref_barcode_scanner_key, BarcodePrefsActivity.class), "Scanner type");
        waitForRow(open(settings, R.string.pref_price_tag_printer_calibrate_key, PriceTagPrinterPrefsActivity.class), "Calibrate");

        FiscalPrefsActivity fiscal = open(settings, R.string.pref_fiscal, FiscalPrefsActivity.class);
        waitForRow(fiscal, "Fiscal register type");
        List<CharSequence> devices = Arrays.asList(((ListPreference) prefs(fiscal)
                .findPreference(fiscal.getString(R.string.pref_fiscal_type_key))).getEntries());
        assertTrue(devices.toString(), devices.contains(fiscal.getString(R.string.fiscal_mini54))
                && devices.contains(fiscal.getString(R.string.fiscal_yarus)));

        // the printer type picked in the list's dialog, as a finger would
        PrinterPrefsActivity printer = open(settings, R.string.pref_printer_key, PrinterPrefsActivity.class);
        waitForRow(printer, "Printer type").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ((DialogFragment) printer.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog()).getListView();
        int datecs = Printers.DatecsCMP30Printer.ordinal() + 1;
        choices.performItemClick(null, datecs, datecs);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Printers.DatecsCMP30Printer, new PrinterSettings(RuntimeEnvironment.getApplication()).getPrinterType());

        // last: the screens opened here stay resumed, and this one reads every changed setting as text
        VolumeKeysPrefsActivity keys = open(settings, R.string.pref_volume_keys, VolumeKeysPrefsActivity.class);
        waitForRow(keys, "Volume up key action");
        waitForRow(keys, "Volume down key action");
    }

    /**
     * The Calendar row is gone when the device has no calendars (as here), and the Volume
     * keys row (opened by settingsEntriesOpenTheirScreens) is not offered when the company's data
     * lacks its attributes (16000320, 16000319).
     */
    @Test
    public void calendarAndVolumeKeysRowsOnlyWhereTheyWork() throws Exception {
        CommonPrefsActivity settings = openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);
        assertNull(prefs(settings).findPreference(settings.getString(R.string.pref_calendar_key)));
        assertNotNull(prefs(settings).findPreference(settings.getString(R.string.pref_volume_keys)));

        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        db.execSQL("DELETE FROM DS_Attributes WHERE AttrID IN (?, ?)", new Object[] {16000320, 16000319});
        VolumeKeysManager.clearCache();
        settings = openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);
        assertNull(prefs(settings).findPreference(settings.getString(R.string.pref_volume_keys)));
        VolumeKeysManager.clearCache(); // its cache outlives this test's database
    }

    /**
     * The settings password, set on the program's screen that Android's "Add account" opens,
     * is asked for when Settings open and again when the app comes back from the background with
     * Settings open. Robolectric's account manager confirms the password without the authenticator's
     * screen; what shows of the asking is the check's progress dialog over Settings.
     */
    @Test
    public void settingsPasswordAskedAgainAfterTheAppWasInBackground() throws Exception {
        grantScreensNeeds();
        Application app = RuntimeEnvironment.getApplication();
        String type = app.getString(R.string.account_type_settings);
        AuthenticationActivity create = Robolectric.buildActivity(AuthenticationActivity.class, (Intent) new Authentication(app)
                .addAccount(null, type, null, null, null).getParcelable(AccountManager.KEY_INTENT)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.btn_ok));
        ((EditText) create.findViewById(R.id.password1)).setText("settings-pass");
        ((EditText) create.findViewById(R.id.password2)).setText("settings-pass");
        create.findViewById(R.id.button).performClick();
        assertTrue("the password is set", create.isFinishing());
        shadowOf(AccountManager.get(app)).addAuthenticator(type); // the manifest's AuthenticationSettingsService

        ActivityController<CommonPrefsActivity> settings = Robolectric.buildActivity(CommonPrefsActivity.class,
                openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class).getIntent()).setup();
        assertTrue("Settings ask on entry", ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());

        // Home pressed: no screen of the app in front while Settings pause; then the app is brought back
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        settings.pause().stop();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        settings.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Settings ask again", ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void printerConnectionChosenAsWiFiIsWhatPrintingOpens() throws Exception {
        ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        device.setSoTimeout(10000);
        CommonPrefsActivity settings = openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);
        PrinterPrefsActivity printer = open(settings, R.string.pref_printer_key, PrinterPrefsActivity.class);
        // HP prints on LIST paper only, which shows its own label
        choose(printer, "Printer type").performItemClick(null, Printers.HP.ordinal() + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holds(waitForRow(printer, "Paper type"), "List"));

        choose(printer, "Connection type").performItemClick(null, ConnectionType.WiFi.ordinal(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        choose(printer, "Wi-Fi address");
        AlertDialog address = dialog(printer);
        ((EditText) address.findViewById(android.R.id.edit)).setText("127.0.0.1:" + device.getLocalPort());
        address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the connection printing opens (PrintingManager.doPrint) from the settings it reads
        PrinterSettings chosen = new PrinterSettings(RuntimeEnvironment.getApplication());
        assertTrue(chosen.isPrintingAllowed());
        IConnection connection = PrintingManager.createConnection(
                chosen.getPrinterConnection(), chosen.getPrinterAddress(), chosen.isSecurity());
        assertTrue(connection.connect());
        device.accept().close();
        connection.disconnect();
        device.close();
    }

    @Test
    public void sqlViewListsTablesRunsQueryAndShowsError() throws Exception {
        SqlViewActivity sql = open(debugSettings(), R.string.pref_debug_sql_key, SqlViewActivity.class);
        assertTrue("opens on the Optimum database", holds(sql.getWindow().getDecorView(), "Optimum"));
        ViewGroup table = (ViewGroup) waitForRow(sql, "DS_Attributes");

        // the table's cell, long pressed, puts its name at the editor's cursor
        EditText request = sql.findViewById(R.id.sqlRequest);
        request.setText("select * from ");
        request.setSelection(request.length());
        table.getChildAt(0).performLongClick();
        assertTrue(shadowOf(sql).clickMenuItem(R.id.execute));
        waitForRow(sql, "Message status");

        request.setText("select * from NoSuchTable");
        assertTrue(shadowOf(sql).clickMenuItem(R.id.execute));
        assertTrue(String.valueOf(request.getError()), String.valueOf(request.getError()).contains("no such table"));
    }

    @Test
    public void supportFileLoadsBackFromZip() throws Exception {
        grantScreensNeeds();
        CommonPrefsActivity settings = debugSettings();
        Options.getInstance().set("ZipProbe", 1);
        prefs(settings).findPreference(settings.getString(R.string.pref_support_key)).performClick();
        waitFor("the support file is made", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(settings.getString(R.string.pref_support_result_ok, "")));
        Options.getInstance().set("ZipProbe", 2);

        prefs(settings).findPreference(settings.getString(R.string.pref_debug_zip_key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View file = findRow(((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(
                "SupportZipChooserDialog")).getDialog().getWindow().getDecorView(), "_support.zip");
        assertFalse("the file's info and delete controls show", shownAt(file.findViewById(R.id.info)).isEmpty()
                || shownAt(file.findViewById(R.id.remove)).isEmpty());
        clickRow(settings, file);
        waitFor("the zip is loaded", () -> settings.getString(R.string.pref_copy_from_zip_done)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Options.getInstance().get("ZipProbe", 0));
    }

    /**
     * A screen asks through the permission runner with the battery optimisation request: the
     * runner's dialog offers the battery settings; once it is accepted the screen gets its answer
     * and the runner leaves.
     */
    @Test
    public void permissionRunnerAnswersAfterTheBatteryDialog() throws Exception {
        AskingFragment asking = new AskingFragment();
        home.getSupportFragmentManager().beginTransaction().add(asking, "asking").commitNow();
        PermissionRequestRunner.requestPermissions(asking, 7, R.string.s3_cert_open_settings,
                R.string.s3_cert_open_settings, R.string.s3_cert_open_settings);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the asking screen is answered", asking.answer);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("PermissionRequestRunner"));
    }

    public static class AskingFragment extends Fragment {
        Intent answer;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            answer = data;
        }
    }

    /** The settings screen of a debuggable build, which keeps its Debug category. */
    private CommonPrefsActivity debugSettings() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class);
    }

    /** Taps the preference row with the title; returns the list of the dialog it opens. */
    private ListView choose(FragmentActivity screen, String title) throws Exception {
        waitForRow(screen, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog(screen).getListView();
    }

    private static AlertDialog dialog(FragmentActivity screen) {
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    /** Clicks the settings entry with the key and opens the screen it starts. */
    private <T extends Activity> T open(CommonPrefsActivity settings, int key, Class<T> screen) throws Exception {
        while (shadowOf(settings).getNextStartedActivity() != null) { }
        prefs(settings).findPreference(settings.getString(key)).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(settings.getString(key) + " starts a screen", intent);
        return open(intent, screen);
    }

    private static PreferenceFragmentCompat prefs(FragmentActivity screen) {
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
