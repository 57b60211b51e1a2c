package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import ru.pelraro.android.optimum.core.BalanceViewActivity;
import ru.pelraro.android.optimum.core.BalancesListActivity;
import ru.pelraro.android.optimum.core.MessageViewActivity;
import ru.pelraro.android.optimum.core.ClientViewActivity;
import ru.pelraro.android.optimum.core.ClientsListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.data.DocumentsListData;
import ru.pelraro.android.optimum.core.fragments.filter.FilterFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;
import ru.pelraro.android.optimum.supervisor.SVEventsListActivity;
import ru.pelraro.android.optimum.supervisor.SVMessagesListActivity;
import ru.pelraro.android.optimum.supervisor.SVRoutesMapActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** The trade entries of the drawer open their screens with the server's rows. */
public class TradeScreensTest extends RegisteredScreensTest {

    /** The filter entry BaseFilterActivity adds to the menu of a screen with filters. */
    private static final int MENU_FILTER = Menu.FIRST + 902;

    /** In landscape the documents list runs below the screen, as does the filter's list of document types. */
    @Test
    @Config(qualifiers = "+land")
    public void documentsListShowsTodaysServerDocument() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        View row = waitForRow(list, "B-50003");
        assertTrue(holds(row, "Delta"));
        assertNotFinishing(list);
        // the list leaves its total on screen under it
        int height = list.getWindow().getDecorView().getHeight();
        Rect total = shownAt(list.findViewById(R.id.infoString));
        assertTrue("total at " + total, !total.isEmpty() && total.bottom <= height);

        // the filter's document types leave its buttons on screen
        assertTrue(shadowOf(list).clickMenuItem(MENU_FILTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickRow(list, waitForRow(list, list.getString(R.string.type)));
        waitForRow(list, "Shelf recognition");
        Rect cancel = shownAt(list.findViewById(R.id.filter_btn_cancel));
        assertTrue("cancel at " + cancel, !cancel.isEmpty() && cancel.bottom <= height);
        // the values' pane covers the drawer's list under it, its texts read on it, its search field spans it
        View values = list.getSupportFragmentManager().findFragmentByTag(FilterFragment.DETAIL_FILTER_FRAGMENT).getView();
        int background = ((ColorDrawable) values.getBackground()).getColor();
        int text = ((TextView) values.findViewById(R.id.filter_title)).getCurrentTextColor();
        assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(background),
                Color.alpha(background) == 255 && Math.abs(Color.luminance(text) - Color.luminance(background)) > 0.5f);
        assertEquals(values.getWidth(), values.findViewById(R.id.edit_search).getWidth());
    }

    /** The type's values stay open when the screen is made again (a turn); a pick there filters the new screen. */
    @Test
    public void documentTypeValuesSurviveRecreation() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        ActivityController<SVDocumentsListActivity> screen = Robolectric.buildActivity(SVDocumentsListActivity.class, list.getIntent()).setup();
        waitForRow(screen.get(), "B-50003");
        assertTrue(shadowOf(screen.get()).clickMenuItem(MENU_FILTER));
        clickRow(screen.get(), waitForRow(screen.get(), screen.get().getString(R.string.type)));
        waitForRow(screen.get(), "Shelf recognition");
        screen.recreate();
        clickRow(screen.get(), shownRow(screen.get().findViewById(R.id.filter_enumerable_list), "Shelf recognition"));
        assertEquals("Shelf recognition", ((TextView) shownRow(screen.get().findViewById(R.id.drawer_filter),
                screen.get().getString(R.string.type)).findViewById(R.id.enum_value)).getText().toString());
    }

    /** The number a scan gives the list's "Shipment from invoice" (any case, with slashes) finds its document. */
    @Test
    public void scannedNumberFindsItsDocument() throws Exception {
        DocumentsListData data = new DocumentsListData();
        assertTrue(data.prepareDocumentObject(" b-500/03 "));
        assertEquals(50003, data.getDocumentId());
    }

    /** The agents' values stay open when the screen is made again (a turn); a finger's pick there filters the new screen. */
    @Test
    public void documentAgentValuesSurviveRecreation() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        ActivityController<SVDocumentsListActivity> screen = Robolectric.buildActivity(SVDocumentsListActivity.class, list.getIntent()).setup();
        String agent = screen.get().getString(R.string.single_agent_filter_caption);
        assertTrue(shadowOf(screen.get()).clickMenuItem(MENU_FILTER));
        frames(screen.get().getWindow().getDecorView());
        tapMiddle(screen.get(), shownRow(screen.get().findViewById(R.id.drawer_filter), agent));
        screen.recreate();
        assertTrue(shadowOf(screen.get()).clickMenuItem(MENU_FILTER));
        frames(screen.get().getWindow().getDecorView());
        tapMiddle(screen.get(), shownRow(screen.get().findViewById(R.id.filter_multi_list), "Anna"));
        tapMiddle(screen.get(), screen.get().findViewById(R.id.filter_btn_ok));
        assertTrue(holds(shownRow(screen.get().findViewById(R.id.drawer_filter), agent), "Vera, Boris"));
    }

    @Rule
    public TestName test = new TestName();

    /**
     * The server's data: the clone and auto-save tests' agent works without visit control (1424 = 0); for the
     * emptied lot's test Vera's invoice V-50004 also has its Apple Juice's lot AJ-2401 at 0.
     */
    @Override
    protected Path dataFile() throws Exception {
        if (!test.getMethodName().startsWith("clone") && !test.getMethodName().startsWith("autoSave"))
            return super.dataFile();
        String text = new String(Files.readAllBytes(super.dataFile()), StandardCharsets.UTF_8)
                .replace("row|601|1424|1|1|", "row|601|1424|0|0|");
        if (test.getMethodName().contains("EmptiedLot"))
            text = text.replace("row|502|50108|2001|0|1|1|0|0|\n", "row|502|50108|2001|0|1|1|0|0|\nrow|601|50004|2001|0|1|0|0|0|\n");
        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, text.getBytes(StandardCharsets.UTF_8));
        return data;
    }

    /**
     * Where visits are not required, "Create clone" of Vera's invoice V-50004, whose type makes no
     * other type, asks straight for the client (of today's route), no type to choose; a tap on
     * Alpha opens the clone.
     */
    @Test
    public void cloneOfTheOwnTypeOnlyAsksStraightForTheClient() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        tapText(longPressRow(list, "V-50004"), list.getString(R.string.create_clone));
        Dialog clients = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        texts(clients.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().startsWith("[" + list.getString(R.string.choose_client) + "][Alpha][Delta]"));
        while (shadowOf(list).getNextStartedActivity() != null) { }
        tapText(clients.getWindow().getDecorView(), "Alpha");
        assertEquals("cdc.intent.action.DOCUMENT_VIEW", shadowOf(list).getNextStartedActivity().getAction());
    }

    /**
     * "Create clone" of V-50004, whose Apple Juice came with its lot emptied (amount 0: no lot
     * left), for Alpha, saved as accepted on its screen: the clone is saved with its 2 Apple
     * Juice and no lot rows (the company's accept script then finds no fiscal register).
     */
    @Test
    public void cloneOfInvoiceWithEmptiedLotIsSaved() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        tapText(longPressRow(list, "V-50004"), list.getString(R.string.create_clone));
        while (shadowOf(list).getNextStartedActivity() != null) { }
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Alpha");
        SVDocumentViewActivity clone = open(shadowOf(list).getNextStartedActivity(), SVDocumentViewActivity.class);
        assertTrue(holds(waitForRow(clone, "Apple Juice"), "179.80"));
        shadowOf(clone).clickMenuItem(Menu.FIRST + 700);
        shadowOf(Looper.getMainLooper()).idle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), clone.getString(R.string.btn_yes));
        // the company's accept script finds no fiscal register: its error is shown, the clone stays saved
        waitFor("the script's error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The receipt was not printed"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the clone saved", clone::isFinishing);
        SQLiteDatabase db = Services.getDbMaintainer().getReadableDatabase();
        String saved = "MasterFID = 601 AND orID <> 50004 AND iID = 2001";
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT Amount FROM DS_Orders_Items WHERE " + saved, null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "DS_Orders_Items_Details", saved));
    }

    /**
     * An invoice left in the auto-save tables (the program stopped while it was edited): accepting
     * Vera's saved V-50004 first asks to delete it, and Yes deletes it; it does not become a document.
     */
    @Test
    public void autoSaveDeletedOnAcceptIsNoDocument() throws Exception {
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        db.execSQL("INSERT INTO temp_DS_Orders SELECT * FROM DS_Orders WHERE orNumber = 'V-50004'");
        db.execSQL("UPDATE temp_DS_Orders SET orID = 50050, orNumber = 'V-50050'");
        db.execSQL("UPDATE DS_Orders SET fState = 2 WHERE orNumber = 'V-50004'");
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        tapText(longPressRow(list, "V-50004"), list.getString(R.string.accept_document));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.btn_yes));
        waitFor("V-50004 accepted", () -> DatabaseUtils.longForQuery(db, "SELECT fState FROM DS_Orders WHERE orID = 50004", null) == 7);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "DS_Orders", "orID = 50050"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "temp_DS_Orders"));
        // the company's accept script finds no fiscal register: its error is shown
        waitFor("the script's error", () -> holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The receipt was not printed"));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.btn_ok));
    }

    @Test
    public void balancesListShowsServerClients() throws Exception {
        BalancesListActivity list = openFromDrawer(R.id.nav_balances, "cdc.intent.action.BALANCES_LIST", BalancesListActivity.class);
        waitForRow(list, "Corner Shop Alpha");
        waitForRow(list, "Supermarket Delta");
        assertNotFinishing(list);
    }

    @Test
    public void balanceShowsClientDebts() throws Exception {
        BalancesListActivity list = openFromDrawer(R.id.nav_balances, "cdc.intent.action.BALANCES_LIST", BalancesListActivity.class);
        View delta = waitForRow(list, "Supermarket Delta");
        assertTrue("debt of the two documents", plain(delta).contains("2000.00"));
        Intent view = clickRow(list, delta);
        assertEquals("cdc.intent.action.BALANCE_VIEW", view.getAction());
        BalanceViewActivity balance = open(view, BalanceViewActivity.class);
        View doc = waitForRow(balance, "D-40001");
        assertTrue("sum and unpaid rest", plain(doc).contains("1500.00") && plain(doc).contains("1200.00"));
        waitForRow(balance, "D-40002");
        assertNotFinishing(balance);
    }

    @Test
    public void clientViewDebtsTabShowsDebtDocuments() throws Exception {
        ClientsListActivity list = openFromDrawer(R.id.nav_clients, "cdc.intent.action.CLIENTS_LIST", ClientsListActivity.class);
        ClientViewActivity client = open(clickRow(list, waitForRow(list, "40 Park Avenue")), ClientViewActivity.class);
        int debts = 0;
        while (!client.getString(R.string.balance_debt_activity).equals(client.getFragmentTitle(debts)))
            debts++;
        ((ViewPager) client.findViewById(R.id.viewPager)).setCurrentItem(debts);
        assertTrue("debt of D-40001", plain(waitForRow(client, "D-40001")).contains("1200.00"));
        waitForRow(client, "D-40002");
        assertNotFinishing(client);
    }

    /** The row's texts without the digit grouping spaces of money amounts. */
    private static String plain(View row) {
        StringBuilder shown = new StringBuilder();
        texts(row, shown);
        return shown.toString().replaceAll("[\\s\\u00a0\\u202f]", "");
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
    public void messageOpensWithItsTextAndItsChosenStatusIsSent() throws Exception {
        SVMessagesListActivity list = openFromDrawer(R.id.nav_messages, "cdc.intent.action.MESSAGES_LIST", SVMessagesListActivity.class);
        Intent intent = clickRow(list, waitForRow(list, "Team meeting on Friday at 9:00"));
        assertEquals("cdc.intent.action.MESSAGE_VIEW", intent.getAction());
        MessageViewActivity message = open(intent, MessageViewActivity.class);
        waitForRow(message, "Team meeting on Friday at 9:00");
        assertNotFinishing(message);

        // opening marks nothing read; the status changes when the user picks one and saves
        shadowOf(message).clickMenuItem(R.id.action_change_status);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment status = (DialogFragment) message.getSupportFragmentManager().findFragmentByTag("MessageStatusDialogFragment");
        Spinner statuses = status.getDialog().findViewById(R.id.statuses);
        for (int i = 0; i < statuses.getCount(); i++)
            if ("Done".equals(statuses.getItemAtPosition(i).toString()))
                statuses.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) status.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(message).clickMenuItem(Menu.FIRST + 900); // the screen's save button
        assertTrue("saved message leaves its screen", message.isFinishing());

        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> history = server.data().uploads(5);
        assertEquals("the status change reaches the server", 1, history.size());
        ByteBuffer sent = ByteBuffer.wrap(history.get(0).payload).order(ByteOrder.LITTLE_ENDIAN);
        boolean doneSent = false;
        for (int i = 0; i + 4 <= sent.limit(); i++)
            doneSent |= sent.getInt(i) == 251003;
        assertTrue("status Done sent", doneSent);
    }

    @Test
    public void routesEntryOpensRoutesMap() throws Exception {
        SVRoutesMapActivity map = openFromDrawer(R.id.nav_routes, "cdc.intent.action.ROUTES_MAP", SVRoutesMapActivity.class);
        waitFor("map screen shown", () -> map.getWindow().getDecorView().findViewById(R.id.map_wrapper) != null);
        assertNotFinishing(map);
    }
}
