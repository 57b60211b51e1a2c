/*
 * Drives one server event, opened from the supervisor events list, through its screen and checks
 * what the stub sync server, the file provider and other apps see. Each flow opens the list from
 * the drawer, clicks the row "Check the juice shelf" and opens SVEventViewActivity from the intent
 * that row returns. The screen is then changed by clicks, or by answering its
 * startActivityForResult requests through receiveResult, and saved through MENU_SAVE. A sync
 * follows, and its uploads are fetched from the stub server by command number and read as
 * little-endian ints. The provider tests register a fake viewer or camera activity with intent
 * filters in the package manager, and the last two tests build property items and adapters
 * directly on the home screen.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.baseui.property.item.BooleanPropertyItem;
import ru.pelraro.android.optimum.baseui.property.item.PropertyItem;
import ru.pelraro.android.optimum.baseui.property.item.StringPropertyItem;
import ru.pelraro.android.optimum.baseui.property.item.TextPropertyItem;
import ru.pelraro.android.optimum.core.Camera2Activity;
import ru.pelraro.android.optimum.core.FileExplorerActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ThirdPartyCameraWrapperActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.fragments.EventAttachmentsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemRecyclerAdapter;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.supervisor.SVEventViewActivity;
import ru.pelraro.android.optimum.supervisor.SVEventsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** An event of the server opened from the events list: its status changed and photos and files added there reach the server. */
public class EventsScreensTest extends RegisteredScreensTest {

    /** The save entry BaseActivity adds to the menu of a screen with a save button. */
    private static final int MENU_SAVE = Menu.FIRST + 900;
    /** SyncCommand.SYNC_SEND_EVENTS. */
    private static final int SEND_EVENTS = 216;
    /** SyncCommand.DS_EVENTSFILES_SEND. */
    private static final int SEND_EVENTS_FILES = 217;

    @Test
    public void eventStatusChangedOnTheEventScreenReachesTheServer() throws Exception {
        SVEventsListActivity list = openFromDrawer(R.id.nav_events, "cdc.intent.action.EVENTS_LIST", SVEventsListActivity.class);
        // The row text matches the subject of the event the stub server provides.
        Intent intent = clickRow(list, waitForRow(list, "Check the juice shelf"));
        assertNotNull("an event row opens the event", intent);
        SVEventViewActivity event = open(intent, SVEventViewActivity.class);

        View status = waitForRow(event, event.getString(R.string.event_status));
        clickRow(event, status);
        // The status row's choice dialog is found by its fragment tag; null means the row opened
        // no such dialog.
        DialogFragment choice = (DialogFragment) event.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("the status row offers the statuses", choice);
        View completed = findRow(choice.getDialog().getWindow().getDecorView(), "Completed");
        assertNotNull("attribute 269 values offered", completed);
        // The chosen row's parent is the dialog's AdapterView, so its position and id can be
        // passed to performItemClick as a tap would.
        AdapterView<?> values = (AdapterView<?>) completed.getParent();
        int position = values.getPositionForView(completed);
        values.performItemClick(completed, position, values.getItemIdAtPosition(position));
        // Idling runs the callbacks the choice posted, before the status row is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holds(waitForRow(event, event.getString(R.string.event_status)), "Completed"));

        assertNotFinishing(event);
        // clickMenuItem returns true only when an item with this id exists and is handled.
        assertTrue(shadowOf(event).clickMenuItem(MENU_SAVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("saved event closes its screen", event.isFinishing());

        // sync runs the built synchronisation and returns its result intent; KEY_SUCCESS defaults
        // to false if absent.
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue("sync after the change", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> sent = server.data().uploads(SEND_EVENTS);
        assertEquals("one events packet", 1, sent.size());
        // Packet layout as read: size, row count, author, event id, three 8-byte dates and a
        // 4-byte type (skipped), then status and client.
        ByteBuffer rows = ByteBuffer.wrap(sent.get(0).payload).order(ByteOrder.LITTLE_ENDIAN);
        rows.getInt();   // packet size
        assertEquals("only the changed event is sent", 1, rows.getInt());
        assertEquals("author", 601, rows.getInt());
        assertEquals("event", 9001, rows.getInt());
        // After four ints the position is 16; skipping 3 × 8 + 4 = 28 bytes moves it to 44, where
        // the status starts.
        rows.position(rows.position() + 3 * 8 + 4);   // three dates, type
        assertEquals("the new status", 269002, rows.getInt());
        assertEquals("client", 1002, rows.getInt());
    }

    @Test
    public void photosAndFileAddedOnAnEventAreListedOnItsFilesTabAndSent() throws Exception {
        // the manifest's provider Android starts with the process: the image loader of the files tab
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        // screens the manifest does not declare can't be started, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Listed screens are checked against the manifest from here on, so every screen this flow
        // starts must be declared.
        SVEventsListActivity list = openFromDrawer(R.id.nav_events, "cdc.intent.action.EVENTS_LIST", SVEventsListActivity.class);
        SVEventViewActivity event = open(clickRow(list, waitForRow(list, "Check the juice shelf")), SVEventViewActivity.class);

        // The comments page's photo button starts the program's camera screen; the camera is a device:
        // its answer is a taken photo (a test file) under the name the program's format gives.
        String[] names = new String[2];
        // Each pass clicks the photo button, reads the file name from the attachment-name
        // formatter in the camera intent's bundle, writes a JPEG under that name, and returns the
        // bundle with Filename set as the camera's answer.
        for (int i = 0; i < 2; i++) {
            event.findViewById(R.id.button_photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(event).getNextStartedActivityForResult();
            assertEquals("the program's camera screen", Camera2Activity.class.getName(), camera.intent.getComponent().getClassName());
            Bundle taken = camera.intent.getBundleExtra("KEY_BUNDLE");
            names[i] = ((IAttachmentNameFormat) taken.getSerializable("attachment_name_formatter")).getName();
            // The widths 40 and 41 keep the two test photos from being identical files.
            ImageIO.write(new BufferedImage(40 + i, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(names[i]));
            taken.putString("Filename", names[i]);
            shadowOf(event).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_BUNDLE", taken));
            Thread.sleep(5);
        }
        // the file button opens the program's file explorer; a long press on a file picks it
        File price = new File(PathManager.getExternalStorageDirectory(), "price-list.txt");
        Files.write(price.toPath(), "Juice 89.90".getBytes(StandardCharsets.UTF_8));
        event.findViewById(R.id.button_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(event).getNextStartedActivityForResult();
        FileExplorerActivity explorer = open(pick.intent, FileExplorerActivity.class);
        View picked = waitForRow(explorer, "price-list.txt");
        AdapterView<?> files = (AdapterView<?>) picked.getParent();
        int at = files.getPositionForView(picked);
        // The explorer's long-click listener is invoked directly with the row, its position and
        // its id.
        files.getOnItemLongClickListener().onItemLongClick(files, picked, at, files.getItemIdAtPosition(at));
        assertTrue("a picked file closes the explorer", explorer.isFinishing());
        // The explorer's own result code and intent are handed back to the event as its answer.
        shadowOf(event).receiveResult(pick.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());

        // a finger's tap on the Files tab, on screen under the pages, turns to its page
        View filesTab = ((TabLayout) event.findViewById(R.id.tabLayout)).getTabAt(2).view;
        Rect visible = new Rect();
        assertTrue("files tab on screen", filesTab.getLocalVisibleRect(visible) && visible.height() > 0);
        MapScreensTest.tap(event, filesTab, new Point(visible.centerX(), visible.centerY()));
        assertEquals(2, ((ViewPager) event.findViewById(R.id.viewPager)).getCurrentItem());
        // the pager scrolls to it as frames are drawn, which nothing does here: a frame after the scroll's time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = event.getWindow().getDecorView();
        // Drawing the window produces the frame that lays out the pages after the scroll.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Picks the attachments fragment out of all fragments the screen holds; null if the Files
        // page was never created.
        Fragment tab = event.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EventAttachmentsFragment).findFirst().orElse(null);
        assertNotNull("files tab", tab);
        RecyclerView cards = RegistrationSteps.find(tab.getView(), RecyclerView.class);
        // Three items: the two photos and the picked file.
        waitFor("the files tab lists the photos and the file", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        // each photo shows as a picture across its card, on the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Rect screen = new Rect(0, 0, event.getWindow().getDecorView().getWidth(), event.getWindow().getDecorView().getHeight());
        // Counts cards whose thumbnail has a non-empty rect lying fully inside the window; only
        // the two photos may qualify, so the file's card must not.
        long pictures = IntStream.range(0, cards.getChildCount()).mapToObj(i -> shownAt(cards.getChildAt(i).findViewById(R.id.thumbnail)))
                .filter(photo -> !photo.isEmpty() && screen.contains(photo)).count();
        assertEquals("the photos' pictures on the screen", 2, pictures);

        assertTrue(shadowOf(event).clickMenuItem(MENU_SAVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("saved event closes its screen", event.isFinishing());
        // the device is on Wi-Fi, where files are sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> sent = server.data().uploads(SEND_EVENTS_FILES);
        // Each file goes up as its own upload; within each, the count is 1 and the file number
        // follows upload order, 1 to 3.
        assertEquals("one command a file", 3, sent.size());
        for (int i = 0; i < 3; i++) {
            ByteBuffer file = ByteBuffer.wrap(sent.get(i).payload).order(ByteOrder.LITTLE_ENDIAN);
            file.getInt();   // packet size
            assertEquals("one file a command", 1, file.getInt());
            assertEquals("author", 601, file.getInt());
            assertEquals("event", 9001, file.getInt());
            assertEquals("file", i + 1, file.getInt());
        }
    }

    @Test
    public void fileOfAnEventOpensInTheDeviceViewerThroughTheFileProvider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the manifest's provider Android starts with the process: the image loader of the files tab
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        // the device's text viewer
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        // ACTION_VIEW with the default category and text/plain lets a plain-text view intent
        // resolve to the fake viewer.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, view);

        SVEventsListActivity list = openFromDrawer(R.id.nav_events, "cdc.intent.action.EVENTS_LIST", SVEventsListActivity.class);
        SVEventViewActivity event = open(clickRow(list, waitForRow(list, "Check the juice shelf")), SVEventViewActivity.class);
        // the file button's explorer answers with the picked file's path
        File plan = new File(PathManager.getExternalStorageDirectory(), "shelf-plan.txt");
        Files.write(plan.toPath(), "Juices on the second shelf".getBytes(StandardCharsets.UTF_8));
        event.findViewById(R.id.button_file).performClick();
        // The explorer is skipped: the event's pending request is answered directly with the
        // file's path under SELECTED_PATH.
        shadowOf(event).receiveResult(shadowOf(event).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_PATH", plan.getPath()));

        // a tap on the file's card (it shows the file's extension) on the Files tab hands the viewer
        // the program's content URI of the file, which it may read
        ((ViewPager) event.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // The file's card is found by its extension text, and its cardView is clicked for the
        // intent it starts.
        Intent shown = clickRow(event, waitForRow(event, "txt").findViewById(R.id.cardView));
        assertNotNull("the file's card opens the viewer", shown);
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("ru.pelraro.android.optimum.provider", shown.getData().getAuthority());
        assertTrue((shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file sits at the external root, so the provider path is "/external/" followed by its
        // name.
        assertEquals("/external/shelf-plan.txt", shown.getData().getPath());
    }

    @Test
    public void deviceCameraAppTakesTheEventPhotoThroughTheFileProvider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // the settings' camera "1": the device's camera app, which the device has
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_camera_application_key), "1").commit();
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);

        SVEventsListActivity list = openFromDrawer(R.id.nav_events, "cdc.intent.action.EVENTS_LIST", SVEventsListActivity.class);
        SVEventViewActivity event = open(clickRow(list, waitForRow(list, "Check the juice shelf")), SVEventViewActivity.class);
        event.findViewById(R.id.button_photo).performClick();
        // The event starts the wrapper screen, which in turn asks the device's camera app for the
        // photo.
        ThirdPartyCameraWrapperActivity wrapper = open(shadowOf(event).getNextStartedActivityForResult().intent, ThirdPartyCameraWrapperActivity.class);
        ShadowActivity.IntentForResult shot = shadowOf(wrapper).getNextStartedActivityForResult();
        assertNotNull("the camera app is asked for the photo", shot);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes the photo where the program's provider points it: the external root's file
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ru.pelraro.android.optimum.provider", out.getAuthority());
        // The path minus "/external/" names the file under the external root; for example
        // "/external/a.jpg" becomes a.jpg in PathManager.getExternalStorageDirectory().
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(PathManager.getExternalStorageDirectory(), out.getPath().substring("/external/".length())));
        shadowOf(wrapper).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(wrapper).getResultCode());
        String photo = shadowOf(wrapper).getResultIntent().getBundleExtra("KEY_BUNDLE").getString("Filename");
        // The returned file must lie under the events' temporary files path and be non-empty.
        assertTrue(photo, photo.startsWith(PathManager.getEventsFilesTempPath()) && new File(photo).length() > 0);
    }

    /** An editable text property that takes several values opens the editor of several values, holding the values it has. */
    @Test
    public void textPropertyOfSeveralValuesOpensTheirEditor() {
        Fragment host = new Fragment();
        // commitNow attaches the host at once, so action can use it immediately.
        home.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        TextPropertyItem notes = new TextPropertyItem(5, "Notes", "Call back");
        notes.addValue("Bring samples");
        // Allows up to three values while two are set, so the item takes several values.
        notes.setMax(3);
        notes.setEditable(true);
        notes.action(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is found by its fragment tag; null means action opened nothing.
        DialogFragment editor = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MultiInputDialogFragment");
        assertNotNull("the values' editor opens", editor);
        View shown = editor.getDialog().getWindow().getDecorView();
        assertTrue(holds(shown, "Call back") && holds(shown, "Bring samples"));
    }

    /** A property list shows a property that has a view of its own in that view: a yes/no property with its check box. */
    @Test
    public void propertyListShowsAPropertyInItsOwnView() {
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        PropertyItemRecyclerAdapter adapter = new PropertyItemRecyclerAdapter(home);
        list.setAdapter(adapter);
        // The yes/no item comes first, so child 0 below is its row.
        adapter.setData(new ArrayList<PropertyItem>(Arrays.asList(new BooleanPropertyItem(2, "Done", true, "Yes", "No"),
                new StringPropertyItem(1, "Subject", "Check the shelf"))));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View done = list.getChildAt(0);
        assertTrue(holds(done, "Done") && holds(done, "Yes"));
        // The check box shows the item's true value.
        assertTrue(((CheckBox) done.findViewById(R.id.checkbox)).isChecked());
    }
}
