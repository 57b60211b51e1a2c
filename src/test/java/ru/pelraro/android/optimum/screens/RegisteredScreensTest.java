/*
 * Gives every screen test a registered device and a set of helpers that act as a finger would.
 * Before each test, registerDevice starts the sync server on a free port and points the database's
 * network address at it. It then runs the initial sync, writes the registration options and runs
 * the registration sync. Last, it rebuilds the home screen that the tests open drawer entries
 * from. The helpers find rows by their text, tap them through the window, wait for background
 * loaders by idling the main looper, and read loaded report pages. Subclasses may replace the
 * server's data file and the licence list. After each test the server is stopped and the process
 * state is ended.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.SupervisorHomeActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;
import stubs.syncserver.ServerData;
import stubs.syncserver.SyncServer;

/**
 * Base of the screen tests: the program starts as on a fresh device, its server-address setting
 * points at the sync server stand-in on 127.0.0.1, the initial sync fetches the licences and agents,
 * the registration options are written as the registration screen writes them (supervisor Vera,
 * supervisor and monitoring licences) and the full registration sync loads the stand-in's data.
 * Each test then opens a drawer entry of the home screen and the screen its intent resolves to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class RegisteredScreensTest {
    /**
     * Started in registerDevice and stopped in endProcess. It stays null if loading the data
     * failed, which endProcess checks.
     */
    protected SyncServer server;
    /**
     * The home screen built after registration. openFromDrawer reads its drawer and the intents it
     * starts.
     */
    protected SupervisorHomeActivity home;

    @Before
    public void registerDevice() throws Exception {
        // Loaded through dataFile(), so subclasses can serve changed data to the same server.
        server = new SyncServer(ServerData.load(dataFile()));
        // The port number returned by start is what goes into the network address below, so the
        // port asked for (0) is never used directly.
        int port = server.start(0);
        RegistrationSteps.installPlayServices();
        Context app = RuntimeEnvironment.getApplication();

        // A first home screen set up before registration, torn down at the end of this method.
        ActivityController<SupervisorHomeActivity> start = Robolectric.buildActivity(SupervisorHomeActivity.class).setup();
        // Must come after setup and before the first sync, so that sync talks to this server on
        // its port.
        DatabaseController.getActiveDatabase().setNetworkAddresses("127.0.0.1:" + port);
        // AgentID still -1 shows the device begins unregistered.
        assertEquals(-1, Options.getInstance().get("AgentID", -1));

        // initial run: licences and agents of the server
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(app, true).build());
        // The service reports the outcome in the completion broadcast's extra; false is assumed
        // when the extra is missing.
        assertTrue("initial sync", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));

        // what RegistrationFragment.register writes, then the registration run with the agent's password
        Options.getInstance().set("AgentID", 601);
        Options.getInstance().set("DBName", "DemoTrade");
        // The subclass's licences go into the same option that the registration sync sends.
        Options.getInstance().set("Licence Type", licences());
        Options.getInstance().set("OwnFirmDefault", 900);
        done = sync(SynchronizationHelper.getDefaultBuilder(app, true).setPassword("vera-pass").build());
        assertTrue("registration sync", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        // The first home screen goes through pause, stop and destroy before the second is built,
        // so only one is alive while tests run.
        start.pause().stop().destroy();

        // Built after both syncs; the tests use this one, not the pre-registration screen.
        home = Robolectric.buildActivity(SupervisorHomeActivity.class).setup().get();
    }

    /** The sync server stand-in's data file. */
    protected java.nio.file.Path dataFile() throws Exception {
        // Subclasses override this to serve changed data; ReportsScreensTest writes a per-test
        // copy.
        return SyncServer.defaultDataFile();
    }

    /** The licences the registration asks for (the agent must be allowed them in the server's data). */
    protected String licences() {
        // Each licence ends with ';', including the last; RecognitionScreensTest appends one more
        // in the same form.
        return "164001;102001;";
    }

    @After
    public void endProcess() throws Exception {
        // Null when the server's data failed to load in registerDevice, in which case there is no
        // server to stop.
        if (server != null)
            server.stop();
        // Runs even when the server is null, so each test's process state is ended before the next
        // test's setup.
        RegistrationSteps.endProcess();
    }

    /**
     * What the device gives before a screen outside home is used: the screens ask for these
     * permissions first, and warn when the storage has under 500 MB free (this device has 4 GB).
     */
    protected static void grantScreensNeeds() {
        // Robolectric's application shadow grants these at once, so no permission prompt appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registers 1,048,576 blocks for the external storage, all of them free and available. At
        // Robolectric's 4096-byte block size that is 4 GiB, well above the 500 MB warning.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** Runs a sync through the program's service and waits for its completion broadcast. */
    protected Intent sync(SynchronizationConfig config) throws Exception {
        // Filled by the receiver on the main thread. waitFor checks it between looper idles, so no
        // locking is needed.
        final List<Intent> completed = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { completed.add(i); }
        };
        // The receiver is registered before the sync starts, so a completion broadcast sent
        // quickly is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(SynchronizationService.INTENT_SYNC_COMPLETED));
        // Built by Robolectric and bound by calling onBind directly, without a service connection.
        SynchronizationService service = Robolectric.buildService(SynchronizationService.class).create().get();
        SynchronizationService.SynchronizationBinder binder =
                (SynchronizationService.SynchronizationBinder) service.onBind(null);
        // A false return means the service did not accept the run, and the test fails here instead
        // of waiting out the 60 s.
        assertTrue(binder.startSynchronization(config));
        // Waits up to waitFor's 60 s for the first completion broadcast.
        waitFor("sync completes", () -> !completed.isEmpty());
        // Unregistered so the next sync's receiver sees only its own broadcast.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // The first broadcast received; any later ones are ignored.
        return completed.get(0);
    }

    /** Idles the main looper until the condition holds (background loaders run on their own threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 60-second deadline in wall time. Background threads keep running while the main looper
        // is idled and the thread sleeps.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper's pending tasks before each check, so results posted back by
            // background threads are applied.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // Sleeps 20 ms between rounds, giving background threads time to post their results.
            Thread.sleep(20);
        }
        // The message names what was awaited, so a timeout shows which step hung.
        throw new AssertionError("timed out: " + what);
    }

    /**
     * Picks the drawer entry on the home screen, checks the intent it starts resolves (through the
     * manifest) to the expected screen, and starts that screen with the intent.
     */
    protected <T extends Activity> T openFromDrawer(int itemId, String action, Class<T> screen) throws Exception {
        NavigationView nav = home.getWindow().getDecorView().findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        // The drawer entry must be visible, not only present in the menu, before it is triggered.
        assertTrue("drawer entry visible", menu.findItem(itemId).isVisible());
        // Triggered through the menu, which runs the home screen's item handler as a drawer tap
        // would.
        menu.performIdentifierAction(itemId, 0);
        // Robolectric records started activities instead of launching them; this takes the one the
        // handler started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("drawer entry starts a screen", intent);
        // A null action skips the action check for entries whose intent does not name one.
        if (action != null)
            assertEquals(action, intent.getAction());
        return open(intent, screen);
    }

    /** Resolves the intent through the manifest and starts the screen it names; waits for its lists to load. */
    protected <T extends Activity> T open(Intent intent, Class<T> screen) throws Exception {
        // Resolves through the package manager, so a missing manifest entry or filter fails here
        // and not at start.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("manifest answers " + intent, target);
        // The resolved activity must be exactly the expected class, not another screen answering
        // the same intent.
        assertEquals(screen.getName(), target.activityInfo.name);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs tasks posted during setup. Loaders on other threads are not waited for here;
        // waitFor and waitForRow do that.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until a list of the screen shows a row holding the text, and returns that row. */
    protected View waitForRow(Activity activity, String text) throws Exception {
        final View[] found = new View[1];
        try {
            // Each round runs findRow over the whole window again, since the list's rows appear
            // only after its adapter is filled.
            waitFor("a row '" + text + "'", () -> (found[0] = findRow(activity.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            // On timeout, every non-empty text on screen is added to the message, to show what the
            // screen did show.
            StringBuilder shown = new StringBuilder();
            texts(activity.getWindow().getDecorView(), shown);
            throw new AssertionError(e.getMessage() + "; screen shows: " + shown);
        }
        return found[0];
    }

    /** The row (a child of a RecyclerView or AdapterView) showing the text, or null. */
    protected static View findRow(View view, String text) {
        // Only direct children of a RecyclerView or AdapterView count as rows; a match is searched
        // for anywhere inside each child.
        if (view instanceof RecyclerView || view instanceof AdapterView) {
            ViewGroup list = (ViewGroup) view;
            // Exact 1080 by 4000 pixel measure specs make the list create rows even when the
            // screen has not laid it out yet.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + 1080, list.getTop() + 4000); // where it stands, not over the views above it
            // Rows are checked in child order, so the first row containing the text wins.
            for (int i = 0; i < list.getChildCount(); i++)
                if (holds(list.getChildAt(i), text))
                    return list.getChildAt(i);
        }
        // Nested lists are searched too, and a list without a match is searched inside its
        // children, depth first.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = findRow(group.getChildAt(i), text);
                if (row != null)
                    return row;
            }
        }
        return null;
    }

    /** Waits until the web view has loaded a page (a report's file) and returns its HTML. */
    protected static String loadedPage(WebView page) throws Exception {
        // The shadow records the last URL loaded; null means no page yet.
        waitFor("report page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        return new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
    }

    /**
     * True when this view or any view below it is a TextView whose text contains the given text (a
     * substring, not an exact match).
     */
    protected static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (holds(group.getChildAt(i), text))
                    return true;
        }
        return false;
    }

    /**
     * Appends each non-empty text under the view in depth-first order, each in square brackets,
     * e.g. "[Documents report][Final report]"; used in failure messages.
     */
    protected static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText() != null && ((TextView) view).getText().length() > 0)
            out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i), out);
        }
    }

    /**
     * Clicks a row as a finger would: an AdapterView's item click with its position, a RecyclerView's
     * row click; returns the intent the screen then starts (earlier started ones are skipped).
     */
    protected static Intent clickRow(Activity activity, View row) {
        // Empties the queue of started activities, so the value returned below is the one this
        // click starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // AdapterView rows are clicked with their position and item id, which is what the list's
        // item click listener receives.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            // The id comes from the adapter at that position, as the list itself passes it on a
            // real click.
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // Any other parent, such as a RecyclerView, takes the row's own click.
            row.performClick();
        }
        // Runs the posted work of the click, so its started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A finger's long press on the list's row holding the text, once the list is scrolled to it;
     * returns the window of the menu it opens (a popup by the finger's point).
     */
    protected View longPressRow(Activity activity, String text) throws Exception {
        View row = waitForRow(activity, text);
        // The row's parent must be an AbsListView; the cast fails for a RecyclerView row.
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.requestLayout(); // findRow's measuring is undone by the list's own layout
        // Scrolls so the row's position is on screen before it is touched.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The visible child for the position is the position minus the first visible one; e.g.
        // position 12 with 9 first visible is child 3. The row is fetched again because the list
        // may have recycled its views.
        row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The row's centre in window coordinates, the same space the decor view's touch events
        // use.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Sent to the decor view, so the event is routed down to the row as a real touch would be.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock past the tap and long-press timeouts, so the long-press check
        // fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        // The up event keeps the same down time, so it ends the same gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press opens a popup window; its root view is returned for tapping menu entries.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
    }

    /** Finger taps on the item of the popup menu just opened and on the entry of that item's submenu. */
    protected static void pickInPopupMenu(int item, String entry) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        // Finds the item's title by its menu id, then taps the shown text that reads exactly that
        // title.
        tapText(menu, ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item).getTitle().toString());
        // The latest popup is fetched again because the submenu opens in a new popup window.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView(), entry);
    }

    /** A finger's tap on the text reading exactly so in the window (a menu's or list's row, a button). */
    protected static void tapText(View window, String text) {
        View shown = textView(window, text);
        // Fails with the text that was not found when no shown view reads it exactly.
        assertNotNull("'" + text + "' shown", shown);
        MapScreensTest.tap(window, shown, new Point(shown.getWidth() / 2, shown.getHeight() / 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list clicks once the row's press is shown
    }

    /** The shown text view (depth first) that reads exactly the text, or null. */
    protected static View textView(View view, String text) {
        // An exact match on shown views only. Hidden views are skipped, unlike in holds and
        // findRow, which also match substrings.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // Children are searched in order, and the first match in depth-first order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Where the view lies on the screen (empty when it has no size). */
    protected static Rect shownAt(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Built from the screen location and size; a width or height of 0 gives an empty Rect.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    protected static void assertNotFinishing(Activity activity) {
        // The message names the screen's class, to show which screen closed itself.
        assertFalse(activity.getClass().getSimpleName() + " stays open", activity.isFinishing());
    }

    /** Opens the screen's filter by the toolbar's icon, picks each filter's value (pairs of names) and applies it. */
    protected static void filter(Activity screen, String... picks) {
        ArrayList<View> icon = new ArrayList<>();
        // The filter icon is found by its content description, which is the filter_header string.
        screen.findViewById(R.id.toolbar).findViewsWithText(icon,
                screen.getString(R.string.filter_header), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required, so another view with the same description fails the test.
        assertEquals("the filter's icon", 1, icon.size());
        tapMiddle(screen, icon.get(0));
        // picks runs as name, value, name, value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < picks.length; i += 2) {
            // The filter's name is tapped in the filter drawer, which then shows that filter's
            // values.
            tapMiddle(screen, shownRow(screen.findViewById(R.id.drawer_filter), picks[i]));
            // The value is tapped in the values list, which is filled after the tap on the name.
            tapMiddle(screen, shownRow(screen.findViewById(R.id.filter_enumerable_list), picks[i + 1]));
        }
        // Apply runs the filter after all the pairs are picked.
        tapMiddle(screen, screen.findViewById(R.id.filter_btn_apply));
    }

    /** The list's row showing the text, with the list laid out again where the screen shows it. */
    protected static View shownRow(View in, String text) {
        // findRow lays the list out at a fixed size, which is why the list is laid out again below
        // before the row is tapped.
        View row = findRow(in, text);
        StringBuilder shown = new StringBuilder();
        texts(in, shown);
        // The message lists the texts shown, so a missing row shows what was there instead.
        assertTrue(text + " in " + shown, row != null);
        ((View) row.getParent()).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** A finger's tap at the middle of the view through the screen's window, and the frames after it (a drawer slides in them). */
    protected static void tapMiddle(Activity screen, View view) {
        // The tap uses view-local coordinates of the centre, e.g. (50, 20) for a 100 by 40 view.
        MapScreensTest.tap(screen, view, new Point(view.getWidth() / 2, view.getHeight() / 2));
        // Drawing frames lets animations such as a sliding drawer finish before the next tap.
        frames(screen.getWindow().getDecorView());
    }

    /** The screen's frames of a second. */
    protected static void frames(View window) {
        // The bitmap has the window's current size; a window of zero width or height makes
        // createBitmap throw.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 rounds of 20 ms is one second of frames, each idling the looper and then drawing the
        // window.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(frame);
        }
    }

    /** A document of the type (0 order, 1 invoice) for Corner Shop Alpha in its editor, started as the documents list starts it. */
    protected SVDocumentViewActivity newDocument(int type) throws Exception {
        // The intent comes from the documents list, so the editor starts exactly as it would from
        // there.
        return open(documentIntent(type), SVDocumentViewActivity.class);
    }

    /** The intent that starts the editor of a new document of the type for Corner Shop Alpha. */
    protected Intent documentIntent(int type) throws Exception {
        // Each call opens a new documents list from the drawer of the same home screen.
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        while (shadowOf(list).getNextStartedActivity() != null) { } // an accepted invoice's payments list, started as its editor closed
        Thread.sleep(3000); // the program drops a document's start within 3 s of the last one, as a double tap
        // Creates a document of the given type for client 1001; false is passed through as is.
        DocumentRunner.create(list, 1001, type, false);
        // Peeks without taking the intent, so getNextStartedActivity below still returns it.
        waitFor("document view started", () -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }
}
