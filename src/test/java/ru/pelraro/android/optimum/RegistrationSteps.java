package ru.pelraro.android.optimum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.fragments.MainDashboardFragment;
import ru.pelraro.android.optimum.core.fragments.RegistrationFragment;
import ru.pelraro.android.optimum.core.fragments.SessionsListFragment;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.supervisor.SVSessionsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.database.SyncDatabaseMaintainer;
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent;
import stubs.syncserver.ServerData;
import stubs.syncserver.SyncServer;

/**
 * The user's steps from a fresh device to the registration synchronisation, through the program's own
 * screens, against the sync server stand-in on 127.0.0.1. Android's part (binding the service the screens
 * bind to, delivering startService) is played by the test.
 */
public class RegistrationSteps {
    final Application app = RuntimeEnvironment.getApplication();
    SyncServer server;
    SynchronizationService service;
    SupervisorHomeActivity home;
    ShadowActivity.IntentForResult syncList;
    SVSessionsListActivity sessions;
    final List<Intent> results = new ArrayList<>();
    java.nio.file.Path dataFile = SyncServer.defaultDataFile();

    void start() throws Exception {
        // Robolectric starts a new application for each test, LocalBroadcastManager keeps the first one it saw
        Field context = LocalBroadcastManager.class.getDeclaredField("mAppContext");
        context.setAccessible(true);
        context.set(LocalBroadcastManager.getInstance(app), app);

        server = new SyncServer(ServerData.load(dataFile));
        int port = server.start(0);
        // the program's own server-address setting points at the stand-in
        DatabaseController.getActiveDatabase().setNetworkAddresses("127.0.0.1:" + port + ";");

        service = Robolectric.buildService(SynchronizationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SynchronizationService.class),
                service.onBind(new Intent(app, SynchronizationService.class)));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { results.add(i); }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(SynchronizationService.INTENT_SYNC_COMPLETED));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(SynchronizationService.INTENT_SYNC_EXCEPTION));
    }

    /**
     * Robolectric keeps static state from test to test where a device would start a new process: the
     * next start may then make its sync database again (SyncDatabaseMaintainer allows one a process)
     * and write its sync logs there (SyncLogsPersistent keeps the first database it is given), open the
     * event the last one left unsaved (the event manager keeps it for the same event's screen) and
     * give content URIs of the last device's folders (FileProvider keeps the roots it first read).
     */
    public static void endProcess() throws Exception {
        Field created = SyncDatabaseMaintainer.class.getDeclaredField("_created");
        created.setAccessible(true);
        created.setBoolean(null, false);
        Field logs = SyncLogsPersistent.class.getDeclaredField("_instance");
        logs.setAccessible(true);
        logs.set(null, null);
        Services.setEventManager(null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Google Play services on the device, as a phone has them: the package com.google.android.gms and the
     * Play Store beside it, signed with the certificate the served client checks them against, so that the
     * Maps client loads its renderer from that package's code (the stand-in
     * com.google.android.gms.maps.internal.CreatorImpl in stubs/java).
     */
    public static void installPlayServices() throws Exception {
        // play-services-basement 18.2.0: zzm.zza holds the certificates GoogleSignatureVerifier takes for
        // Play services, zzj.zzf() gives one's bytes
        Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        certificates.setAccessible(true);
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 13400000; // the version the served Maps client asks for
            info.signatures = new Signature[] {signature};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    void stop() throws Exception {
        if (server != null) server.stop();
        endProcess();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Home's Sync button, the sessions list, its "full synchronisation" menu item: the initial sync. */
    RegistrationActivity initialSync() throws Exception {
        home = Robolectric.buildActivity(SupervisorHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_sync).performClick();
        syncList = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainDashboardFragment.OPEN_ACTIVITY, syncList.requestCode);
        sessions = Robolectric.buildActivity(SVSessionsListActivity.class, new Intent(syncList.intent)).setup().get();
        idle();
        assertNotNull("sessions screen bound to the sync service", sessions.getBinder());
        assertTrue(sessions.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SessionsListFragment));

        assertTrue(shadowOf(sessions).clickMenuItem(R.id.sync_full));
        Intent done = awaitResult();
        assertTrue("initial sync succeeded", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_INITIAL, false));

        // the program opens the registration screen itself when the initial sync is done
        Intent next = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && RegistrationActivity.class.getName().equals(i.getComponent().getClassName()))
                next = i;
        }
        assertNotNull("registration screen started", next);
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        await(() -> registration(reg).getListAdapter() != null && registration(reg).getListAdapter().getCount() == 4);
        return reg;
    }

    static RegistrationFragment registration(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof RegistrationFragment) return (RegistrationFragment) f;
        return null;
    }

    /** Opens the registration item named by nameRes; returns the names its choice dialog lists. */
    List<String> openChoice(RegistrationActivity reg, int nameRes) {
        RegistrationFragment f = registration(reg);
        ListView list = f.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PropertyItem item = (PropertyItem) list.getAdapter().getItem(i);
            if (item.name().equals(reg.getString(nameRes))) {
                list.performItemClick(null, i, i);
                idle();
                ListAdapter items = choiceList(reg).getAdapter();
                List<String> names = new ArrayList<>();
                for (int k = 0; k < items.getCount(); k++)
                    names.add(((IValue) items.getItem(k)).name());
                return names;
            }
        }
        throw new AssertionError("no registration item " + reg.getString(nameRes));
    }

    ListView choiceList(FragmentActivity a) {
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("choice dialog shown", df);
        return df.getDialog().findViewById(android.R.id.list);
    }

    void choose(RegistrationActivity reg, int position) {
        ListView list = choiceList(reg);
        list.performItemClick(null, position, position);
        idle();
    }

    /** The screen's Save: registers and starts the registration sync, which Android delivers to the service. */
    void save(RegistrationActivity reg) {
        Menu menu = shadowOf(reg).getOptionsMenu();
        MenuItem save = null;
        for (int i = 0; i < menu.size(); i++)
            if (reg.getString(R.string.baseui_btn_save).contentEquals(menu.getItem(i).getTitle())) save = menu.getItem(i);
        assertNotNull("save button", save);
        results.clear();
        assertTrue(reg.onOptionsItemSelected(save));
        assertTrue(reg.isFinishing());
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("key_sync_config")) started = i;
        assertNotNull("registration sync started", started);
        service.onStartCommand(started, 0, 1);
    }

    /** The password dialog the sessions screen shows, or null. */
    AlertDialog passwordDialog() {
        idle();
        DialogFragment df = (DialogFragment) sessions.getSupportFragmentManager().findFragmentByTag("StringEditDialogFragment");
        return df == null || !df.isAdded() ? null : (AlertDialog) df.getDialog();
    }

    void enterPassword(AlertDialog dialog, String password) {
        EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
        assertNotNull(edit);
        edit.setText(password);
        results.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    Intent awaitResult() throws Exception {
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    interface Check { boolean ok(); }

    static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (check.ok()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
