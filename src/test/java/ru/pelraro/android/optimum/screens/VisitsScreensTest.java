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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.Camera2Activity;
import ru.pelraro.android.optimum.core.ClientsListActivity;
import ru.pelraro.android.optimum.core.FileExplorerActivity;
import ru.pelraro.android.optimum.core.PaymentConfirmationActivity;
import ru.pelraro.android.optimum.core.PaymentsListActivity;
import ru.pelraro.android.optimum.core.ProductPhotosActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.VisitViewActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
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
        assertEquals("[Create document][Run a task][Finish visit]", menuShown(visit));
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        db.execSQL("INSERT INTO DS_Attributes (AttrID, AttrTypeID) VALUES (?, ?)", new Object[] {4109, 0});
        db.execSQL("INSERT INTO DS_FacesAttributes (fID, AttrID, AttrValueID, AttrText) VALUES (?, ?, ?, ?)", new Object[] {601, 4109, 0, "Office"});
        assertEquals("[Send email][Create document][Run a task][Finish visit]", menuShown(visit));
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
        // the visit's dashboard lists the client's script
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
     * In a visit to Alpha a new Shelf photos document (its products have a photo column, attribute
     * 7400 of type 14): two photos of Apple Juice and one of Orange Juice are taken on each product's
     * photos screen, each screen saved; the rows show their photos, the document is saved and the
     * sync sends the products' values and the three photos.
     */
    @Test
    public void productPhotosOfAMerchandisingDocumentAreSavedAndSent() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        SVVisitViewActivity visit = startVisit("Alpha");
        while (shadowOf(visit).getNextStartedActivity() != null) { }
        Thread.sleep(3000); // the program opens no document within 3 s of the last one (the test before may have)
        shadowOf(visit).clickMenuItem(R.id.action_create_document);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment types = (DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialogFragment");
        View type = findRow(types.getDialog().getWindow().getDecorView(), "Shelf photos");
        MapScreensTest.tap(types.getDialog().getWindow().getDecorView(), type, new Point(type.getWidth() / 2, type.getHeight() / 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list clicks after its pressed state
        waitFor("document editor started", () -> shadowOf(visit).peekNextStartedActivity() != null);
        SVDocumentViewActivity editor = open(shadowOf(visit).getNextStartedActivity(), SVDocumentViewActivity.class);
        waitForRow(editor, "Apple Juice");
        OrderScreensTest.swipeLeft(editor, editor.findViewById(R.id.viewPager)); // to the products page

        String[] apple = photos(editor, "Apple Juice", 2);
        String[] orange = photos(editor, "Orange Juice", 1);
        assertTrue(holds(waitForRow(editor, "Apple Juice"), new File(apple[0]).getName()));
        assertTrue(holds(waitForRow(editor, "Orange Juice"), new File(orange[0]).getName()));
        Rect photo = shownAt(waitForRow(editor, "Apple Juice").findViewById(R.id.image_photo));
        assertTrue("the row's photo has its place " + photo, photo.width() > 0 && photo.height() > 0);

        shadowOf(editor).clickMenuItem(Menu.FIRST + 700); // the screen's save button
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("document saved", editor::isFinishing);

        // the device is on Wi-Fi, where files are sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertEquals(1, server.data().documents().size());
        ServerData.Document sent = server.data().documents().get(0);
        assertEquals(108, sent.type);
        byte[] document = server.data().uploads(1).get(0).payload;
        assertTrue("Apple Juice's photos, the first the default", contains(document, productValue(sent.id, 2001, "2,3", 2)));
        assertTrue("Orange Juice's photo", contains(document, productValue(sent.id, 2002, "4", 4)));
        List<ServerData.Upload> files = server.data().uploads(212);
        assertEquals("the photos sent", 3, files.size());
        for (int i = 0; i < 3; i++) {
            ByteBuffer file = ByteBuffer.wrap(files.get(i).payload).order(ByteOrder.LITTLE_ENDIAN);
            file.getInt();   // packet size
            assertEquals("one file a command", 1, file.getInt());
            assertEquals("author", 601, file.getInt());
            assertEquals("document", sent.id, file.getInt());
            assertEquals("file", i + 2, file.getInt());
        }
    }

    /** A product's row of the document's object attributes as the device sends it: its photo attribute 7400 with the photos' ids. */
    private static byte[] productValue(int document, int product, String ids, int defaultId) {
        byte[] text = ids.getBytes(StandardCharsets.UTF_16LE);
        return ByteBuffer.allocate(28 + text.length).order(ByteOrder.LITTLE_ENDIAN).putInt(document).putInt(1).putInt(product)
                .putInt(7400).putInt(0).putInt(ids.length()).put(text).putInt(defaultId).array();
    }

    private static boolean contains(byte[] packet, byte[] part) {
        for (int i = 0; i + part.length <= packet.length; i++)
            if (Arrays.equals(Arrays.copyOfRange(packet, i, i + part.length), part))
                return true;
        return false;
    }

    /**
     * Opens the product's photos screen from its row's photo cell, takes the photos with the
     * program's camera screen (its answer is a test file under the name the program gives), saves
     * the screen and hands its result to the editor; returns the photos' files.
     */
    private String[] photos(SVDocumentViewActivity editor, String product, int count) throws Exception {
        while (shadowOf(editor).getNextStartedActivityForResult() != null) { }
        View cell = waitForRow(editor, product).findViewById(R.id.image_photo);
        MapScreensTest.tap(editor, cell, new Point(cell.getWidth() / 2, cell.getHeight() / 2));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the photo cell opens the product's photos", started);
        ProductPhotosActivity screen = open(started.intent, ProductPhotosActivity.class);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            View take = screen.findViewById(R.id.button_photo);
            waitFor("take photo shown", take::isShown);
            MapScreensTest.tap(screen, take, new Point(take.getWidth() / 2, take.getHeight() / 2));
            ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
            Bundle taken = camera.intent.getBundleExtra("KEY_BUNDLE");
            names[i] = ((IAttachmentNameFormat) taken.getSerializable("attachment_name_formatter")).getName();
            new File(names[i]).getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40 + i, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(names[i]));
            taken.putString("Filename", names[i]);
            shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_BUNDLE", taken));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals("the photos listed", count, list.getAdapter().getCount());
        Rect listed = shownAt(findRow(list, new File(names[0]).getName()).findViewById(R.id.image));
        assertTrue("the listed photo has its place " + listed, listed.width() > 0 && listed.height() > 0);
        View save = textView(screen.findViewById(R.id.toolbar), screen.getString(R.string.baseui_btn_save));
        assertNotNull("the screen's save button", save);
        MapScreensTest.tap(screen, save, new Point(save.getWidth() / 2, save.getHeight() / 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("saved photos close their screen", screen.isFinishing());
        assertEquals("for the editor to refresh the row", Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /**
     * Delta's script Shelf event opens a new event of the client in the document screen (a document
     * of type 236: the Event and Files tabs); the event is filled in, and on its Files tab a photo
     * taken with the program's camera and a file picked in its file explorer are listed. Saved with
     * the script, the event and both files reach the server at the next sync.
     */
    @Test
    public void photoAndFileAddedOnScriptEventAreListedSavedAndSent() throws Exception {
        // the manifest's provider Android starts with the process: the image loader of the files tab
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        SVVisitViewActivity visit = startVisit("Delta");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((TabLayout) visit.findViewById(R.id.tabLayout)).getTabAt(VisitViewActivity.TAB_DASHBOARD).select();
        waitFor("the visit's scripts", () -> holds(visit.getWindow().getDecorView(), "Shelf event"));
        frame(visit);
        while (shadowOf(visit).getNextStartedActivity() != null) { }
        Thread.sleep(3000); // the program drops a document's start within 3 s of the last one
        tap(visit.getWindow().getDecorView(), ((RecyclerView) visit.findViewById(R.id.recycler)).getChildAt(0));
        waitFor("the script starts", () -> shadowOf(visit).peekNextStartedActivity() != null);
        SVDocumentViewActivity event = open(shadowOf(visit).getNextStartedActivity(), SVDocumentViewActivity.class);
        type(event, R.string.event_subject, "Juice shelf");
        choose(event, R.string.event_status, "Planned");
        choose(event, R.string.event_type, "Task");
        type(event, R.string.event_text, "Photo of the juice shelf");
        tap(event.getWindow().getDecorView(), ((TabLayout) event.findViewById(R.id.tabLayout)).getTabAt(1).view);
        frame(event);

        // the camera is a device: its answer is a taken photo (a test file) under the name the program's format gives
        fromMenu(event, R.id.action_capture);
        ShadowActivity.IntentForResult camera = shadowOf(event).getNextStartedActivityForResult();
        assertEquals("the program's camera screen", Camera2Activity.class.getName(), camera.intent.getComponent().getClassName());
        Bundle taken = camera.intent.getBundleExtra("KEY_BUNDLE");
        String photo = ((IAttachmentNameFormat) taken.getSerializable("attachment_name_formatter")).getName();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
        taken.putString("Filename", photo);
        shadowOf(event).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_BUNDLE", taken));
        // the file explorer: a long press on a file picks it
        Files.write(new File(PathManager.getExternalStorageDirectory(), "shelf-plan.txt").toPath(), "Juice".getBytes(StandardCharsets.UTF_8));
        fromMenu(event, R.id.action_add_file);
        ShadowActivity.IntentForResult pick = shadowOf(event).getNextStartedActivityForResult();
        FileExplorerActivity explorer = open(pick.intent, FileExplorerActivity.class);
        View picked = waitForRow(explorer, "shelf-plan.txt");
        AdapterView<?> files = (AdapterView<?>) picked.getParent();
        int at = files.getPositionForView(picked);
        files.getOnItemLongClickListener().onItemLongClick(files, picked, at, files.getItemIdAtPosition(at));
        shadowOf(event).receiveResult(pick.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        RecyclerView cards = RegistrationSteps.find(event.getSupportFragmentManager().findFragmentByTag("tag_event_attachments").getView(), RecyclerView.class);
        waitFor("the files tab lists the photo and the file", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);

        tap(event.getWindow().getDecorView(), textView(event.getWindow().getDecorView(), event.getString(R.string.baseui_btn_save)));
        for (int question = 0; question < 2; question++) { // save the changes? accepted?
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            tap(asked.getWindow().getDecorView(), asked.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        waitFor("the saved script closes its screen", event::isFinishing);
        // the device is on Wi-Fi, where files are sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> events = server.data().uploads(216), sent = server.data().uploads(217);
        assertEquals("the event is sent", 1, events.size());
        assertTrue("the event of Delta", containsInt(events.get(0).payload, 1004));
        assertEquals("one command a file", 2, sent.size());
        for (int i = 0; i < 2; i++) {
            ByteBuffer file = ByteBuffer.wrap(sent.get(i).payload).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("a file of the event", ByteBuffer.wrap(events.get(0).payload).order(ByteOrder.LITTLE_ENDIAN).getInt(12), file.getInt(12));
            assertEquals("file", i + 1, file.getInt(16));
        }
    }

    /** Taps the overflow menu's button in the screen's toolbar, then the item's entry in the menu it shows. */
    private static void fromMenu(Activity screen, int item) {
        ActionMenuView actions = RegistrationSteps.find(screen.getWindow().getDecorView(), ActionMenuView.class);
        tap(screen.getWindow().getDecorView(), actions.getChildAt(actions.getChildCount() - 1));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(menu.getRootView(), textView(menu, shadowOf(screen).getOptionsMenu().findItem(item).getTitle().toString()));
    }

    /** A finger's tap at the view's centre through the window that shows it; the list's pressed state passes. */
    private static void tap(View window, View view) {
        MapScreensTest.tap(window, view, new Point(view.getWidth() / 2, view.getHeight() / 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A frame of the screen after a second, as a pager scrolls to its page while frames are drawn. */
    private static void frame(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = screen.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Types the text into the dialog the property's row of the screen opens, and confirms it. */
    private void type(Activity screen, int property, String text) throws Exception {
        clickRow(screen, waitForRow(screen, screen.getString(property)));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        RegistrationSteps.find(edit.getWindow().getDecorView(), EditText.class).setText(text);
        tap(edit.getWindow().getDecorView(), edit.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Picks the value in the choice the property's row of the screen opens, with a finger's tap. */
    private void choose(Activity screen, int property, String value) throws Exception {
        clickRow(screen, waitForRow(screen, screen.getString(property)));
        View window = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        tap(window, findRow(window, value));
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

    /** Two new routes (days ahead) saved while empty, then each with a client, keep their own points. */
    @Test
    public void newRoutesSavedEmptyThenWithAClientKeepTheirPoints() throws Exception {
        int agent = Persons.getAgentId();
        Date first = DateUtils.addDays(DateUtils.nowDate(), 20), second = DateUtils.addDays(first, 1);
        Route one = Routes.makeRouteAtDate(first, agent), two = Routes.makeRouteAtDate(second, agent);
        one.getPoints().set(RoutePoint.createNew(Persons.getClient(1001)));
        Routes.updateRoute(one);
        two.getPoints().set(RoutePoint.createNew(Persons.getClient(1004)));
        Routes.updateRoute(two);
        assertEquals(1, Routes.getRouteAtDate(first, agent).getPoints().getFullList().size());
        assertEquals(1, Routes.getRouteAtDate(second, agent).getPoints().getFullList().size());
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

    /**
     * A visit's position listener that is done stops the position manager when no other listener
     * waits; the next visit's listener, added just then, starts it again and gets the next fix.
     */
    @Test
    public void positionListenerAddedAsTheLastOneEndsGetsTheNextFix() throws Exception {
        ClientLocationManager.setLogCoordinates(null, 601); // a track period too long to log, so no saver waits
        PositionManager gps = ru.pelraro.android.optimum.logic.states.Services.getPositionManager();
        List<String> got = new ArrayList<>();
        gps.addListener(oneFix("first", got));
        shadowOf(Looper.getMainLooper()).idle();
        fix();
        gps.addListener(oneFix("second", got));
        Thread.sleep(200); // time for any stop of the manager to come
        shadowOf(Looper.getMainLooper()).idle();
        fix();
        assertEquals(Arrays.asList("first", "second"), got);
    }

    private static ICoordinateListener oneFix(String name, List<String> got) {
        return new ICoordinateListener() {
            public boolean onUpdate(Coordinate coordinate) { got.add(name); return true; }
            public void onTimeout() { }
        };
    }

    /** The device's GPS reports a position to the location listeners registered. */
    private static void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.7512);
        location.setLongitude(37.6184);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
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
