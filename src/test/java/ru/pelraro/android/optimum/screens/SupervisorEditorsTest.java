/*
 * Drives the supervisor screens the way a user would: opens each from the drawer, clicks rows, and
 * picks from the SingleChoiceDialogFragment choosers. Date and time fields get their values by
 * handing onActivityResult an intent built by time(), and forms are saved through the MENU_SAVE
 * menu entry. Results are checked in two places: rows in the local database, read through count(),
 * and packets in the inherited stub server's uploads, read as little-endian ints. Tests that sync
 * call bindSynchronizationService before opening a screen, so a screen that binds to the service
 * finds the program's own service.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.google.android.material.navigation.NavigationView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.supervisor.SingleVisitViewActivity;
import ru.pelraro.android.optimum.supervisor.CyclicVisitViewActivity;
import ru.pelraro.android.optimum.supervisor.EmployeeReplacementActivity;
import ru.pelraro.android.optimum.core.EmployeeReplacementEditorActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import stubs.syncserver.ServerData;

import ru.pelraro.android.optimum.logic.TerritoryChangesService;
import ru.pelraro.android.optimum.supervisor.dialog.TerritoryErrorListDialogFragment;
import ru.pelraro.android.optimum.supervisor.fragments.TerritoryClientListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.TerritoryErrorListFragment;
import ru.pelraro.android.optimum.sync.SynchronizationService;

import org.junit.Test;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;
import ru.pelraro.android.optimum.supervisor.AgentsListActivity;
import ru.pelraro.android.optimum.supervisor.RoutesEditorActivity;
import ru.pelraro.android.optimum.supervisor.TerritoryEditorActivity;

/** The supervisor's editors: an agent's view, the territory editor, the routes editor and employee replacements. */
public class SupervisorEditorsTest extends RegisteredScreensTest {

    /** The save entry BaseActivity adds to the menu of a screen with a save button. */
    private static final int MENU_SAVE = Menu.FIRST + 900;

    @Test
    public void agentViewOpens() throws Exception {
        AgentsListActivity list = openFromDrawer(R.id.nav_sv_agents, null, AgentsListActivity.class);
        View anna = waitForRow(list, "Anna");
        // clickRow returns the intent the click started, or null when no screen was launched.
        Intent intent = clickRow(list, anna);
        assertNotNull("a click on an agent opens her view", intent);
        AgentViewActivity view = open(intent, AgentViewActivity.class);
        assertNotFinishing(view);
    }

    @Test
    public void territoryEditorMovesAClientToTheServer() throws Exception {
        bindSynchronizationService();
        TerritoryEditorActivity editor = openFromDrawer(R.id.nav_sv_territory_editor, null, TerritoryEditorActivity.class);
        clickRow(editor, waitForRow(editor, "Anna"));
        clickRow(editor, waitForRow(editor, "Alpha"));

        // Move, to the one other agent offered
        TerritoryClientListFragment clients = (TerritoryClientListFragment)
                editor.getSupportFragmentManager().findFragmentByTag("fragment_right");
        // The menu item is handed straight to the fragment, without going through the activity's
        // menu.
        clients.onOptionsItemSelected(new RoboMenuItem(R.id.action_move));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("the move asks for the agent", chooser);
        View boris = findRow(chooser.getDialog().getWindow().getDecorView(), "Boris");
        assertNotNull("Boris offered", boris);
        clickRow(editor, boris);
        // At this point the move is only a locally pending change; the mini sync below is what
        // sends it.
        assertTrue(TerritoryChangesService.hasChanges());

        clients.onOptionsItemSelected(new RoboMenuItem(R.id.start_mini_sync));
        // Both conditions must hold: the pending changes are cleared, and a packet of type 269 has
        // reached the stub server.
        waitFor("the changes are sent", () -> !TerritoryChangesService.hasChanges()
                && !server.data().uploads(269).isEmpty());
        byte[] sent = server.data().uploads(269).get(0).payload;
        List<Integer> ints = new ArrayList<>();
        // The payload is decoded as consecutive little-endian 32-bit ints, and any tail shorter
        // than 4 bytes is dropped. The ten expected ints take 40 bytes, and the leading 36 equals
        // the bytes that follow it.
        ByteBuffer packet = ByteBuffer.wrap(sent).order(ByteOrder.LITTLE_ENDIAN);
        while (packet.remaining() >= 4)
            ints.add(packet.getInt());
        // {size, 2 atoms}: Alpha leaves Anna (remove, 0) and joins Boris (add, 1) in one session
        assertEquals(Arrays.asList(36, 2, 501, 1001, 0, 1, 502, 1001, 1, 1), ints);
        assertNotFinishing(editor);
    }

    @Test
    public void territoryErrorListsCloseAfterTheirListLoaded() throws Exception {
        bindSynchronizationService();
        TerritoryEditorActivity editor = openFromDrawer(R.id.nav_sv_territory_editor, null, TerritoryEditorActivity.class);
        for (DialogFragment errors : new DialogFragment[] {
                TerritoryErrorListDialogFragment.getInstance(), TerritoryErrorListFragment.getInstance()}) {
            errors.show(editor.getSupportFragmentManager(), "errors");
            // show only schedules the transaction, so the target set here is already in place when
            // the dialog is created on a later idle.
            errors.setTargetFragment(editor.getSupportFragmentManager().findFragmentByTag("fragment_left"), 0);
            waitFor("the error list loaded", () -> errors.isResumed()
                    && !LoaderManager.getInstance(errors).hasRunningLoaders());
            // Cancel closes the dialog, which resets its loader
            errors.getDialog().findViewById(R.id.cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The tag must be gone before the next pass of the loop shows the second dialog under
            // the same "errors" tag.
            assertNull("the list closed", editor.getSupportFragmentManager().findFragmentByTag("errors"));
        }
        assertNotFinishing(editor);
    }

    /** Hands the program's own synchronisation service to the screens that bind to it, as Android does. */
    private void bindSynchronizationService() {
        Application app = RuntimeEnvironment.getApplication();
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SynchronizationService.class), service.onBind(null));
    }

    @Test
    public void routesEditorVisitsAddedAreSavedAndSent() throws Exception {
        bindSynchronizationService();
        // tomorrow's routes: today's are read-only
        NavigationView nav = home.getWindow().getDecorView().findViewById(R.id.nav_view);
        // The drawer entry only starts an intent. The test takes that intent and adds the date
        // bundle before launching it, so the editor opens on tomorrow.
        nav.getMenu().performIdentifierAction(R.id.nav_sv_routes_editor, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Bundle date = new Bundle();
        date.putLong("key_date", DateUtils.addDays(DateUtils.nowDate(), 1).getTime());
        intent.putExtra("KEY_BUNDLE", date);
        RoutesEditorActivity editor = open(intent, RoutesEditorActivity.class);
        clickRow(editor, waitForRow(editor, "Anna"));
        // Ten hours past today's date in milliseconds. The checks below expect Start = 36000 (10 ×
        // 3600 seconds) and Duration = 1800 for the 1800000 ms added to the end time.
        long ten = DateUtils.nowDate().getTime() + 10 * 3600000L;

        // a one-time visit to Alpha, 10:00 to 10:30: a point of Anna's route of the day
        ShadowActivity.IntentForResult add = addVisit(editor, "Alpha", R.string.btn_add_once_route);
        SingleVisitViewActivity single = open(add.intent, SingleVisitViewActivity.class);
        Fragment form = single.getSupportFragmentManager().getFragments().get(0);
        // Request codes 3 and 4 carry the start and end times on this form; the cyclic form below
        // uses 5 and 6.
        form.onActivityResult(3, Activity.RESULT_OK, time(ten));
        form.onActivityResult(4, Activity.RESULT_OK, time(ten + 1800000L));
        assertTrue(shadowOf(single).clickMenuItem(MENU_SAVE));
        assertTrue("saved visit closes its screen", single.isFinishing());
        assertEquals("the point kept for sending", 1, count(
                "SELECT COUNT(*) FROM temp_DS_RoutePoints WHERE Fid = 1001 AND Start = 36000 AND Duration = 1800 AND State = 4"));
        // This returns RESULT_OK to the editor as the closed visit screen would, before the next
        // visit is added.
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, null);

        // a weekly visit to Beta: a service of the client service matrix
        add = addVisit(editor, "Beta", R.string.btn_add_cycle_route);
        CyclicVisitViewActivity cyclic = open(add.intent, CyclicVisitViewActivity.class);
        // The multiplicity row opens the period chooser, where "Every week" is picked.
        clickRow(cyclic, waitForRow(cyclic, cyclic.getString(R.string.multiplicity)));
        DialogFragment period = (DialogFragment) cyclic.getSupportFragmentManager()
                .findFragmentByTag("SingleChoiceDialogFragment");
        clickRow(cyclic, findRow(period.getDialog().getWindow().getDecorView(), "Every week"));
        form = cyclic.getSupportFragmentManager().getFragments().get(0);
        form.onActivityResult(5, Activity.RESULT_OK, time(ten));
        form.onActivityResult(6, Activity.RESULT_OK, time(ten + 1800000L));
        assertTrue(shadowOf(cyclic).clickMenuItem(MENU_SAVE));
        assertTrue("saved service closes its screen", cyclic.isFinishing());
        assertEquals("the service kept for sending", 1, count(
                "SELECT COUNT(*) FROM temp_ClientServiceMatrix WHERE fID = 1002 AND MasterFid = 501 AND Period = 798001"));
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, null);

        // the route service matrix sync sends both and asks for Anna's route of the day
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.start_mini_sync));
        // A single mini sync must produce three uploads: routes (242), client services (272) and
        // the route request (273).
        waitFor("the changes are sent", () -> !server.data().uploads(242).isEmpty()
                && !server.data().uploads(272).isEmpty() && !server.data().uploads(273).isEmpty());
        assertTrue("Alpha's point in the routes sent", containsInt(server.data().uploads(242).get(0).payload, 1001));
        byte[] services = server.data().uploads(272).get(0).payload;
        assertTrue("Beta's weekly service sent", containsInt(services, 1002) && containsInt(services, 798001));
        assertTrue("the route built for Anna", containsInt(server.data().uploads(273).get(0).payload, 501));
        // The temp tables are emptied only after sending, so the test waits until they hold no
        // rows at all.
        waitFor("sent changes leave the temp tables", () -> count(
                "SELECT (SELECT COUNT(*) FROM temp_ClientServiceMatrix) + (SELECT COUNT(*) FROM temp_DS_RoutePoints)") == 0);
        assertNotFinishing(editor);
    }

    /** Clicks the client in the routes editor and picks the kind of visit; returns the screen it opens. */
    private ShadowActivity.IntentForResult addVisit(RoutesEditorActivity editor, String client, int kind) throws Exception {
        // The click offers a choice only for a client without a route; otherwise choice stays null
        // and the assertion fails.
        clickRow(editor, waitForRow(editor, client));
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("a client with no route offers a visit", choice);
        clickRow(editor, findRow(choice.getDialog().getWindow().getDecorView(), editor.getString(kind)));
        // This takes the intent the choice started for a result. The caller launches it and later
        // feeds it back through receiveResult.
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the choice opens the visit", add);
        return add;
    }

    @Test
    public void employeeReplacementIsSavedAndSent() throws Exception {
        EmployeeReplacementEditorActivity form = newReplacement("Boris");
        Date day = DateUtils.nowDate();
        Fragment fields = form.getSupportFragmentManager().getFragments().get(0);
        // from today (the default) to the day after tomorrow
        fields.onActivityResult(3, Activity.RESULT_OK, time(DateUtils.addDays(day, 2).getTime()));
        assertTrue(shadowOf(form).clickMenuItem(MENU_SAVE));
        assertTrue("saved replacement closes its screen", form.isFinishing());
        assertEquals("Boris stands in for Anna", 1, count(
                "SELECT COUNT(*) FROM DS_EmployeesReplacement WHERE FID = 501 AND Replace_FID = 502 AND State = 4"));

        // A full sync is built from the default builder, and sync returns the result intent whose
        // KEY_SUCCESS extra is checked.
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue("sync after the replacement", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> sent = server.data().uploads(290);
        assertEquals("the replacement reaches the server", 1, sent.size());
        ByteBuffer row = ByteBuffer.wrap(sent.get(0).payload).order(ByteOrder.LITTLE_ENDIAN);
        row.getInt();   // packet size
        // After the size come 1, Anna's 501 and Boris's 502, the same pair as the stored row.
        assertEquals(Arrays.asList(1, 501, 502), Arrays.asList(row.getInt(), row.getInt(), row.getInt()));
        // Once the upload succeeds, the row's State moves from 4 (kept for sending) to 5.
        assertEquals("marked sent", 1, count("SELECT COUNT(*) FROM DS_EmployeesReplacement WHERE State = 5"));
    }

    @Test
    public void employeeReplacedByHimselfIsRefused() throws Exception {
        EmployeeReplacementEditorActivity form = newReplacement("Anna");
        // The save is refused when Anna stands in for herself: the screen stays open and the table
        // stays empty.
        assertTrue(shadowOf(form).clickMenuItem(MENU_SAVE));
        assertNotFinishing(form);
        assertEquals("nothing stored", 0, count("SELECT COUNT(*) FROM DS_EmployeesReplacement"));
    }

    /** Opens the replacement editor for Anna from the drawer's replacements and picks the stand-in. */
    private EmployeeReplacementEditorActivity newReplacement(String standIn) throws Exception {
        EmployeeReplacementActivity list = openFromDrawer(R.id.nav_sv_employee_replacement, null,
                EmployeeReplacementActivity.class);
        clickRow(list, waitForRow(list, "Anna"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent add = shadowOf(list).getNextStartedActivity();
        assertNotNull("add opens the editor", add);
        EmployeeReplacementEditorActivity form = open(add, EmployeeReplacementEditorActivity.class);
        clickRow(form, waitForRow(form, form.getString(R.string.employee_replacement_sheet_tp_sub)));
        DialogFragment choice = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("the stand-in is chosen from the team", choice);
        clickRow(form, findRow(choice.getDialog().getWindow().getDecorView(), standIn));
        return form;
    }

    /**
     * Form fragments read the picked value as millis under "date_value", inside a Bundle stored
     * under "KEY_BUNDLE".
     */
    private static Intent time(long millis) {
        Bundle value = new Bundle();
        value.putLong("date_value", millis);
        return new Intent().putExtra("KEY_BUNDLE", value);
    }

    /**
     * Reads the first column of the first row. The cursor is closed in finally even when reading
     * fails, and each query passed here is a COUNT that yields one row.
     */
    private static int count(String sql) {
        Cursor c = Services.getDbMaintainer().getWritableDatabase().rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Every byte offset is tried, not only multiples of 4, so a value is found wherever it sits in
     * the packet. For example, an 8-byte payload is checked at offsets 0 through 4. The absolute
     * getInt leaves the buffer's position unchanged.
     */
    private static boolean containsInt(byte[] bytes, int value) {
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 4 <= bytes.length; i++)
            if (b.getInt(i) == value)
                return true;
        return false;
    }
}
