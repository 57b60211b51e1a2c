package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import ru.pelraro.android.optimum.core.ClientsListActivity;
import ru.pelraro.android.optimum.core.PaymentConfirmationActivity;
import ru.pelraro.android.optimum.core.PaymentsListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.VisitViewActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVRoutesMapActivity;
import ru.pelraro.android.optimum.supervisor.SVVisitViewActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** Routes and visits: the day's route lists its clients; a visit is started, finished and synced. */
public class VisitsScreensTest extends RegisteredScreensTest {

    @Test
    public void routeOfTodayVisitStartedFinishedAndSent() throws Exception {
        SVVisitViewActivity visit = startVisit("Alpha");
        assertNotFinishing(visit);
        // its menu holds each entry once; send e-mail only with the agent's mail profile (attribute 4109)
        assertEquals("[Action create document][Action script][Action close visit]", menuShown(visit));
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        db.execSQL("INSERT INTO DS_Attributes (AttrID, AttrTypeID) VALUES (?, ?)", new Object[] {4109, 0});
        db.execSQL("INSERT INTO DS_FacesAttributes (fID, AttrID, AttrValueID, AttrText) VALUES (?, ?, ?, ?)", new Object[] {601, 4109, 0, "Office"});
        assertEquals("[Action send email][Action create document][Action script][Action close visit]", menuShown(visit));
        StringBuilder shown = new StringBuilder();
        texts(visit.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains(visit.getFragmentTitle(0)));
        assertTrue(shown.toString(), shown.toString().contains(visit.getFragmentTitle(1)));
        // every tab opens: the pager builds its page and the ones beside it
        TabLayout tabs = visit.findViewById(R.id.tabLayout);
        ViewPager pager = visit.findViewById(R.id.viewPager);
        for (int tab = 0; tab < visit.getFragmentCount(); tab++) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            assertTrue(visit.getFragmentTitle(tab), page.isResumed() && page.getView().getParent() == pager);
        }
        // the visit's dashboard lists the client's script (issue 43)
        tabs.getTabAt(VisitViewActivity.TAB_DASHBOARD).select();
        waitFor("the visit's scripts", () -> holds(visit.getWindow().getDecorView(), "Weekly order"));
        RecyclerView scripts = visit.findViewById(R.id.recycler);
        Rect script = shownAt(scripts.getChildAt(0));
        assertTrue("the script's row " + script, !script.isEmpty() && holds(scripts.getChildAt(0), "Weekly order"));
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();

        // back asks to close the visit; yes closes it and leaves the screen
        visit.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(visit.isFinishing());
        clickPositive(R.string.msg_visit_close);
        // a visit with no document needs its result
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        View reason = findRow(reasons.getWindow().getDecorView(), "Shop closed");
        assertNotNull("the results are offered", reason);
        MapScreensTest.tap(reasons.getWindow().getDecorView(), reason, new Point(reason.getWidth() / 2, reason.getHeight() / 2)); // a finger picks it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list clicks after its pressed state
        assertTrue("closed visit leaves its screen", visit.isFinishing());

        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue("sync after the visit", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> visits = server.data().uploads(227);
        assertEquals("the visit reaches the server", 1, visits.size());
        assertTrue("it is the visit to Alpha", containsInt(visits.get(0).payload, 1001));
    }

    /**
     * In a visit to Delta, the invoice I-50100 (160.00) of the visit's documents opens its payments;
     * a payment of 40 of its debt is entered, saved and confirmed, listed under the invoice, and
     * the next sync sends it. A payment over the rest of the debt is refused at its confirmation.
     */
    @Test
    public void paymentOfInvoiceIsSavedListedAndSent() throws Exception {
        SVVisitViewActivity visit = startVisit("Delta");
        ((TabLayout) visit.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitForRow(visit, "I-50100").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Intent list = clickRow(visit, findRow(menu, visit.getString(R.string.action_open_payments)));

        PaymentConfirmationActivity confirm = pay(list, "160.00", "40");
        waitFor("payment confirmed", confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        PaymentsListActivity listed = open(list, PaymentsListActivity.class);
        waitForRow(listed, "40.00");
        assertTrue("the rest of the debt", holds(listed.findViewById(R.id.invoice), "120.00"));

        Thread.sleep(3000); // the program opens no second document within 3 s of the first
        PaymentConfirmationActivity over = pay(list, "120.00", "130");
        waitFor("the payment is refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && holds(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), over.getString(R.string.invoice_over_paid)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(over).getResultCode());

        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertEquals("only the confirmed payment is sent", 1, server.data().documents().size());
        ServerData.Document sent = server.data().documents().get(0);
        assertEquals(56, sent.type);
        assertEquals(40.0, sent.sum, 0.001);
        assertTrue("it pays the invoice", containsInt(server.data().uploads(1).get(0).payload, 50100));
    }

    /**
     * The payments screen of the invoice shows its debt; its "create payment" opens the payment's
     * editor, where the amount is entered and the payment saved as accepted, which starts its
     * confirmation.
     */
    private PaymentConfirmationActivity pay(Intent list, String debt, String amount) throws Exception {
        PaymentsListActivity payments = open(list, PaymentsListActivity.class);
        waitFor("the invoice and its debt", () -> holds(payments.findViewById(R.id.invoice), debt));
        while (shadowOf(payments).getNextStartedActivity() != null) { }
        shadowOf(payments).clickMenuItem(R.id.action_create_payment);
        waitFor("payment editor started", () -> shadowOf(payments).peekNextStartedActivity() != null);
        SVDocumentViewActivity editor = open(shadowOf(payments).getNextStartedActivity(), SVDocumentViewActivity.class);
        clickRow(editor, waitForRow(editor, editor.getString(R.string.summ)));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0)).setText(amount);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(editor).clickMenuItem(Menu.FIRST + 700); // the screen's save button
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("payment saved", editor::isFinishing);
        return open(shadowOf(editor).getNextStartedActivity(), PaymentConfirmationActivity.class);
    }

    @Test
    public void clientsSearchMatchingNothingShowsEmptyList() throws Exception {
        ClientsListActivity list = openFromDrawer(R.id.nav_clients, "cdc.intent.action.CLIENTS_LIST", ClientsListActivity.class);
        waitForRow(list, "Alpha");
        // the search dialog hands its query to the screen as a new ACTION_SEARCH intent
        ActivityController<ClientsListActivity> screen = Robolectric.buildActivity(ClientsListActivity.class, list.getIntent()).setup();
        ClientsListActivity searched = screen.get();
        waitForRow(searched, "Alpha");
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such client"));
        waitFor("nothing listed", () -> findRow(searched.getWindow().getDecorView(), "Alpha") == null
                && findRow(searched.getWindow().getDecorView(), "Delta") == null);
        View empty = searched.findViewById(R.id.emptyView);
        assertNotNull(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void clientsRowMenuOffersEachEntryOnce() throws Exception {
        ClientsListActivity list = openFromDrawer(R.id.nav_clients, "cdc.intent.action.CLIENTS_LIST", ClientsListActivity.class);
        waitForRow(list, "Alpha").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder entries = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entries);
        assertEquals("[Add to route][Create event]", entries.toString());
    }

    /**
     * Opens today's route beside the map and picks the client; the row's menu offers "Start visit"
     * (and neither "Open visit" nor "Finish visit"), which starts the visit; then it offers "Open
     * visit" and "Finish visit" (not "Start visit"), and "Open visit" opens it.
     */
    private SVVisitViewActivity startVisit(String client) throws Exception {
        grantScreensNeeds();
        SVRoutesMapActivity map = openFromDrawer(R.id.nav_routes, "cdc.intent.action.ROUTES_MAP", SVRoutesMapActivity.class);
        waitForRow(map, "Alpha");
        waitForRow(map, "Delta");
        assertTrue("another day's client is not in today's route", findRow(map.getWindow().getDecorView(), "Beta") == null);

        // beside the map a tap picks the client
        assertEquals(null, clickRow(map, waitForRow(map, client)));
        String open = map.getString(R.string.open_visit);
        View menu = routeMenu(map, client);
        StringBuilder entries = new StringBuilder();
        texts(menu, entries);
        assertEquals("before a visit, only what the route turns on", "[Start visit][Create event]", entries.toString());
        assertTrue(holds(menu, "Start visit"));
        assertFalse(holds(menu, open) || holds(menu, "Finish visit"));
        assertEquals("cdc.intent.action.ROUTE_VIEW", clickRow(map, findRow(menu, "Start visit")).getAction());
        menu = routeMenu(map, client);
        assertFalse(holds(menu, "Start visit"));
        assertTrue(holds(menu, "Finish visit"));
        Intent view = clickRow(map, findRow(menu, open));
        assertEquals("Open visit opens the started visit", "cdc.intent.action.ROUTE_VIEW", view.getAction());
        return open(view, SVVisitViewActivity.class);
    }

    /** The titles of the screen's options menu that are shown, once it is built with the screen's data. */
    private static String menuShown(Activity screen) throws Exception {
        waitFor("the screen's menu", () -> { screen.invalidateOptionsMenu(); return shadowOf(screen).getOptionsMenu().size() > 0; });
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < shadowOf(screen).getOptionsMenu().size(); i++)
            if (shadowOf(screen).getOptionsMenu().getItem(i).isVisible())
                shown.append('[').append(shadowOf(screen).getOptionsMenu().getItem(i).getTitle()).append(']');
        return shown.toString();
    }

    /** Long-presses the client's row of the route and returns the menu it shows. */
    private View routeMenu(SVRoutesMapActivity map, String client) throws Exception {
        waitForRow(map, client).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void clickPositive(int question) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a question is asked", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean containsInt(byte[] bytes, int value) {
        for (int i = 0; i + 4 <= bytes.length; i++)
            if ((bytes[i] & 0xff | (bytes[i + 1] & 0xff) << 8 | (bytes[i + 2] & 0xff) << 16 | (bytes[i + 3] & 0xff) << 24) == value)
                return true;
        return false;
    }
}
