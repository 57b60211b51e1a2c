package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import ru.pelraro.android.optimum.core.BalancesListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;
import ru.pelraro.android.optimum.supervisor.SVEventsListActivity;
import ru.pelraro.android.optimum.supervisor.SVMessagesListActivity;
import ru.pelraro.android.optimum.supervisor.SVRoutesMapActivity;

/** The trade entries of the drawer open their screens with the server's rows. */
public class TradeScreensTest extends RegisteredScreensTest {

    @Test
    public void documentsListShowsTodaysServerDocument() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        View row = waitForRow(list, "B-50003");
        assertTrue(holds(row, "Delta"));
        assertNotFinishing(list);
    }

    @Test
    public void balancesListShowsServerClients() throws Exception {
        BalancesListActivity list = openFromDrawer(R.id.nav_balances, "cdc.intent.action.BALANCES_LIST", BalancesListActivity.class);
        waitForRow(list, "Corner Shop Alpha");
        waitForRow(list, "Supermarket Delta");
        assertNotFinishing(list);
    }

    @Test
    public void eventsListShowsServerEvents() throws Exception {
        SVEventsListActivity list = openFromDrawer(R.id.nav_events, "cdc.intent.action.EVENTS_LIST", SVEventsListActivity.class);
        View row = waitForRow(list, "Check the juice shelf");
        assertTrue("importance named by attribute 276", holds(row, "High"));
        assertTrue(holds(waitForRow(list, "Promo display"), "Normal"));
        assertNotFinishing(list);
    }

    @Test
    public void messagesListShowsServerMessages() throws Exception {
        SVMessagesListActivity list = openFromDrawer(R.id.nav_messages, "cdc.intent.action.MESSAGES_LIST", SVMessagesListActivity.class);
        waitForRow(list, "Team meeting on Friday at 9:00");
        waitForRow(list, "Delta asks for a delivery before noon");
        assertNotFinishing(list);
    }

    @Test
    public void routesEntryOpensRoutesMap() throws Exception {
        SVRoutesMapActivity map = openFromDrawer(R.id.nav_routes, "cdc.intent.action.ROUTES_MAP", SVRoutesMapActivity.class);
        waitFor("map screen shown", () -> map.getWindow().getDecorView().findViewById(R.id.map_wrapper) != null);
        assertNotFinishing(map);
    }
}
