/*
 * Drives a fresh device through registration with RegistrationSteps, which holds the local sync
 * server, the home and sessions screens and the shared singletons. The test runs the initial sync
 * and picks an agent and a licence on the registration screen. After saving, it answers the
 * password prompt that the first refused sync raises. It then checks the server's device record,
 * Options, Persons and the home drawer against the licence. start before the test and stop after
 * it bracket every step.
 */
package ru.pelraro.android.optimum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RegistrationUtils;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.exceptions.PasswordRequiredException;

/**
 * Registration of a fresh device through the program's screens against the sync server stand-in
 * (127.0.0.1): Sync on home, the initial sync, the registration screen listing the server's agents, the
 * supervisor registered with the supervisor licence (the server asks for her password, the sessions
 * screen asks the user), the full sync, and home's drawer with the entries that licence allows.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own
     * RegistrationSteps and no state carries over through this field.
     */
    final RegistrationSteps steps = new RegistrationSteps();

    @Before
    public void start() throws Exception { steps.start(); }

    @After
    public void stop() throws Exception { steps.stop(); }

    @Test
    public void registerSupervisorAndShowLicensedDrawer() throws Exception {
        // Every later choice and the save act on this registration screen, so it must be the one
        // initialSync leaves open.
        RegistrationActivity reg = steps.initialSync();

        // the supervisor flavour asks the server for its supervisors; its own firm is no agent
        List<String> agents = steps.openChoice(reg, R.string.register_select_agent);
        // The agent list must hold exactly one entry, so any further agent in the server data
        // fails here before a choice is made.
        assertEquals(Arrays.asList("Supervisor Vera Obraztsova"), agents);
        // The index is taken from the list the dialog showed, so the pick follows the server's
        // order rather than a fixed position.
        steps.choose(reg, agents.indexOf("Supervisor Vera Obraztsova"));

        // the supervisor licence with monitoring
        List<LicenseBundle> licences = RegistrationUtils.getLicenses(reg,
                Services.getDbMaintainer().getWritableDatabase(), "DemoTrade");
        // indexOf relies on LicenseBundle equality; -1 means the licence string is not among those
        // RegistrationUtils offers for this database, and the next assert turns that into a
        // failure.
        int wanted = licences.indexOf(new LicenseBundle("164001;102001;"));
        assertTrue(wanted >= 0);
        // The dialog must offer as many entries as RegistrationUtils returns, which is what lets
        // the index found in that list serve as the dialog position.
        assertEquals(licences.size(), steps.openChoice(reg, R.string.register_select_license_type).size());
        steps.choose(reg, wanted);

        steps.save(reg);
        // Saving stores the chosen agent in Options at once, before any sync has succeeded.
        assertEquals(601, Options.getInstance().get("AgentID").getInteger());

        // no password given: the server refuses, the sessions screen asks for it
        Intent refused = steps.awaitResult();
        // The first sync after saving carries no password, so its result holds a
        // PasswordRequiredException instead of success.
        assertTrue(refused.getSerializableExtra(SynchronizationService.KEY_EXCEPTION) instanceof PasswordRequiredException);
        AlertDialog password = steps.passwordDialog();
        assertNotNull("password dialog", password);
        steps.enterPassword(password, "vera-pass");

        // This second result belongs to the sync that follows the password typed into the dialog.
        Intent done = steps.awaitResult();
        assertTrue("registration sync succeeded", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        // MobileID reads as 0 when nothing was stored, so a positive value shows the device got an
        // id from the server.
        assertTrue("device registered", Options.getInstance().get("MobileID", 0) > 0);
        assertNotNull(steps.server.data().device(Options.getInstance().get("MobileID", 0)));
        assertNotNull(Persons.getAgent());
        assertEquals(601, Persons.getAgent().id());

        // back on home: the drawer shows what the supervisor licence allows
        steps.sessions.finish();
        org.robolectric.Shadows.shadowOf(steps.home).receiveResult(steps.syncList.intent, Activity.RESULT_OK, null);
        RegistrationSteps.idle();
        TabsManager tabs = Services.getTabsManager();
        assertTrue(tabs.isSupervisorLicensePresent());
        assertFalse(tabs.isEducationLicense());
        Menu menu = ((NavigationView) steps.home.findViewById(R.id.nav_view)).getMenu();
        List<TabType> visible = new ArrayList<>();
        for (Tab tab : tabs.getTabsVisible()) visible.add(tab.getType());
        assertTrue(visible.containsAll(Arrays.asList(TabType.SupervisorAudit, TabType.SupervisorSchedule,
                TabType.SupervisorTerritoryEditor, TabType.SupervisorRoutesEditor,
                TabType.SupervisorEmployeeReplacement, TabType.Synchronization, TabType.Settings)));
        assertFalse("no education licence", visible.contains(TabType.Courses) || visible.contains(TabType.Tests));
        // the drawer shows exactly the licensed tabs (and home)
        for (TabType type : TabType.values()) {
            // itemOf gives 0 for types without a drawer entry, and the loop skips them; for the
            // rest, menu visibility must equal tab visibility, so an extra or missing entry fails
            // with its type in the message.
            int item = itemOf(type);
            if (item != 0)
                assertEquals(type + " in the drawer", visible.contains(type), menu.findItem(item).isVisible());
        }
        // nav_main has no TabType, so home's own entry is checked separately.
        assertTrue(menu.findItem(R.id.nav_main).isVisible());
        assertEquals("header names the registered agent", Persons.getAgent().name(),
                ((android.widget.TextView) ((NavigationView) steps.home.findViewById(R.id.nav_view))
                        .getHeaderView(0).findViewById(R.id.name)).getText().toString());
    }

    /**
     * Maps each TabType to its drawer menu id. A type that falls to the default 0 is not checked
     * by the drawer loop, so a new enum value with a drawer item needs a case here.
     */
    static int itemOf(TabType type) {
        switch (type) {
            case Settings: return R.id.nav_settings;
            case Synchronization: return R.id.nav_sync;
            case Routes: return R.id.nav_routes;
            case Balances: return R.id.nav_balances;
            case Clients: return R.id.nav_clients;
            case Documents: return R.id.nav_docs;
            case Products: return R.id.nav_products;
            case Additional: return R.id.nav_additional;
            case Messages: return R.id.nav_messages;
            case Targets: return R.id.nav_targets;
            case Events: return R.id.nav_events;
            case Reports: return R.id.nav_reports;
            case SupervisorReports: return R.id.nav_sv_reports;
            case SupervisorAudit: return R.id.nav_sv_audit;
            case SupervisorTerritoryEditor: return R.id.nav_sv_territory_editor;
            case SupervisorRoutesEditor: return R.id.nav_sv_routes_editor;
            case SupervisorSchedule: return R.id.nav_sv_schedule;
            case SupervisorAgents: return R.id.nav_sv_agents;
            case SupervisorEmployeeReplacement: return R.id.nav_sv_employee_replacement;
            case Courses: return R.id.nav_courses;
            case Tests: return R.id.nav_tests;
            default: return 0;
        }
    }
}
