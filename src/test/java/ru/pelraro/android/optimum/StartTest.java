/*
 * Runs the program under Robolectric as on a fresh install: one test checks the launcher, the
 * unregistered home screen, its tabs and drawer, and the intents that the Sync button and the
 * Settings item start. The other two tests show a dialog on home, save and destroy home as a
 * killed process would, rebuild it from the saved bundle and inspect the dialog that comes back.
 * Both restoration tests share restoredAfterProcessDeath. After every test the static state kept
 * between tests is reset, so the next one starts like a new process.
 */
package ru.pelraro.android.optimum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.MainDashboardFragment;
import ru.pelraro.android.optimum.core.prefs.CommonPrefsActivity;
import ru.pelraro.android.optimum.core.states.DiskMemoryAnalyzer;
import ru.pelraro.android.optimum.core.states.S3CertificatesValidator;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.supervisor.SVSessionsListActivity;

/**
 * The program starts as on a fresh device: the manifest's application (OptimumApplication), then the
 * launcher. With no agent registered and no licence, home shows the no-registration view with its Sync
 * button, and the drawer offers only Synchronisation and Settings (besides the home item).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after each test, passing or failing, so static state left by this test does not reach
     * the next one.
     */
    @After
    public void endProcess() throws Exception {
        RegistrationSteps.endProcess();
    }

    @Test
    public void freshDeviceShowsUnregisteredHome() {
        // Robolectric creates the application class the manifest names, so this checks the
        // manifest's application entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OptimumApplication);

        // the launcher of the manifest is the supervisor home
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one launcher activity is allowed in this package; a second launcher entry fails
        // here.
        assertEquals(1, launchers.size());
        assertEquals(SupervisorHomeActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup drives the activity through create, start and resume, so its views and the tabs
        // are built before the checks below.
        SupervisorHomeActivity activity = Robolectric.buildActivity(SupervisorHomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        // fresh database: no agent, no licence; the tabs are those of an unregistered program
        assertNull(Persons.getAgent());
        assertFalse(OptimumApplication.app().isSupervisor());
        // A null tabs manager would mean home never loaded the database.
        TabsManager tabs = Services.getTabsManager();
        assertNotNull("database loaded, tabs built", tabs);
        assertFalse(tabs.isSupervisorLicensePresent());
        assertFalse(tabs.isTradeLicensePresent());
        assertFalse(tabs.isEducationLicense());
        List<TabType> types = new ArrayList<>();
        for (Tab tab : tabs.getTabsVisible()) {
            types.add(tab.getType());
        }
        // List equality is ordered, so Synchronization must come before Settings as well as being
        // the only two tabs.
        assertEquals(Arrays.asList(TabType.Synchronization, TabType.Settings), types);

        Button sync = root.findViewById(R.id.btn_sync);
        assertNotNull("no-registration view with its Sync button", sync);
        assertTrue(sync.isShown());

        NavigationView nav = root.findViewById(R.id.nav_view);
        assertNotNull("drawer menu", nav);
        Menu menu = nav.getMenu();
        assertTrue(menu.findItem(R.id.nav_main).isVisible());
        assertTrue(menu.findItem(R.id.nav_sync).isVisible());
        assertTrue(menu.findItem(R.id.nav_settings).isVisible());
        // Counting every visible item catches any extra item turned visible, which the per-item
        // checks above would miss.
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visible++;
            }
        }
        assertEquals("home, Synchronisation and Settings only", 3, visible);
        assertFalse(menu.findItem(R.id.nav_clients).isVisible());
        assertFalse(menu.findItem(R.id.nav_sv_agents).isVisible());

        TextView name = nav.getHeaderView(0).findViewById(R.id.name);
        assertEquals(activity.getString(R.string.about_registered_agent_noreg), name.getText().toString());

        // the Sync button asks for the sessions list, which the supervisor flavour's screen answers
        sync.performClick();
        // The shadow records startActivityForResult instead of launching anything, so the intent
        // and request code can be read back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("cdc.intent.action.SYNC_LIST", started.intent.getAction());
        assertEquals(MainDashboardFragment.OPEN_ACTIVITY, started.requestCode);
        // Resolving the intent through the package manager checks that the manifest's intent
        // filter sends this action to the supervisor sessions screen.
        ResolveInfo target = activity.getPackageManager().resolveActivity(started.intent, 0);
        assertNotNull(target);
        assertEquals(SVSessionsListActivity.class.getName(), target.activityInfo.name);

        // the drawer's Settings opens the preferences; home stays under it
        menu.performIdentifierAction(R.id.nav_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals("cdc.intent.action.PREFERENCES", settings.getAction());
        target = activity.getPackageManager().resolveActivity(settings, 0);
        assertNotNull(target);
        assertEquals(CommonPrefsActivity.class.getName(), target.activityInfo.name);
        // Home must stay alive under the preferences screen rather than finishing when it opens
        // it.
        assertFalse(activity.isFinishing());
    }

    /** The free-space warning, showing when the system kills the process, comes back with home. */
    @Test
    public void diskSpaceWarningComesBackAfterProcessDeath() {
        // The restored message must still contain the number given to the first instance, even
        // though the restored dialog is a new object.
        DialogFragment dialog = restoredAfterProcessDeath(new DiskMemoryAnalyzer.DiskMemoryFragment(380),
                DiskMemoryAnalyzer.DiskMemoryFragment.TAG);
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("380"));
    }

    /** The certificate error, showing when the system kills the process, comes back with its link; OK closes it. */
    @Test
    public void certificateErrorComesBackAfterProcessDeath() {
        // Unit.INSTANCE is returned because the fragment takes a Kotlin function returning Unit.
        DialogFragment dialog = restoredAfterProcessDeath(new S3CertificatesValidator.S3CertificateErrorFragment(
                "https://help.example/s3", () -> kotlin.Unit.INSTANCE), S3CertificatesValidator.S3CertificateErrorFragment.TAG);
        android.app.AlertDialog shown = (android.app.AlertDialog) dialog.getDialog();
        // The dialog's view text must still hold the link after restoration; the view's toString
        // becomes the failure message.
        assertTrue(shadowOf(shown).getView().toString(), ((TextView) shadowOf(shown).getView()).getText().toString().contains("https://help.example/s3"));
        shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once OK is clicked and the looper idles, getDialog returns null, showing the fragment
        // was dismissed.
        assertNull(dialog.getDialog());
    }

    /** Shows the dialog on home, has the process killed with home saved, and returns the dialog home restores. */
    private static DialogFragment restoredAfterProcessDeath(DialogFragment dialog, String tag) {
        ActivityController<SupervisorHomeActivity> home = Robolectric.buildActivity(SupervisorHomeActivity.class).setup();
        dialog.show(home.get().getSupportFragmentManager(), tag);
        // Idling runs the pending show transaction, so the dialog is added before home's state is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // Saving before stop and destroy mirrors the system killing the process; without
        // saveInstanceState the bundle would stay empty and no dialog would come back.
        home.pause().saveInstanceState(saved).stop().destroy();
        // A new controller set up from the bundle rebuilds home as after process death, and its
        // fragment manager recreates the dialog under the same tag.
        SupervisorHomeActivity restored = Robolectric.buildActivity(SupervisorHomeActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment back = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(back);
        // The identity check proves the dialog was recreated rather than still being the original,
        // and isShowing proves it reached the screen.
        assertTrue(back != dialog && back.getDialog().isShowing());
        return back;
    }
}
