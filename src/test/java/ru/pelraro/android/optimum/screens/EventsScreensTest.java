package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.imageio.ImageIO;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.fragments.EventAttachmentsFragment;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.supervisor.SVEventViewActivity;
import ru.pelraro.android.optimum.supervisor.SVEventsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** An event of the server opened from the events list: its status changed and photos taken there reach the server. */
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
        Intent intent = clickRow(list, waitForRow(list, "Check the juice shelf"));
        assertNotNull("an event row opens the event", intent);
        SVEventViewActivity event = open(intent, SVEventViewActivity.class);

        View status = waitForRow(event, event.getString(R.string.event_status));
        clickRow(event, status);
        DialogFragment choice = (DialogFragment) event.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialogFragment");
        assertNotNull("the status row offers the statuses", choice);
        View completed = findRow(choice.getDialog().getWindow().getDecorView(), "Completed");
        assertNotNull("attribute 269 values offered", completed);
        AdapterView<?> values = (AdapterView<?>) completed.getParent();
        int position = values.getPositionForView(completed);
        values.performItemClick(completed, position, values.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holds(waitForRow(event, event.getString(R.string.event_status)), "Completed"));

        assertNotFinishing(event);
        assertTrue(shadowOf(event).clickMenuItem(MENU_SAVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("saved event closes its screen", event.isFinishing());

        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue("sync after the change", done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> sent = server.data().uploads(SEND_EVENTS);
        assertEquals("one events packet", 1, sent.size());
        ByteBuffer rows = ByteBuffer.wrap(sent.get(0).payload).order(ByteOrder.LITTLE_ENDIAN);
        rows.getInt();   // packet size
        assertEquals("only the changed event is sent", 1, rows.getInt());
        assertEquals("author", 601, rows.getInt());
        assertEquals("event", 9001, rows.getInt());
        rows.position(rows.position() + 3 * 8 + 4);   // three dates, type
        assertEquals("the new status", 269002, rows.getInt());
        assertEquals("client", 1002, rows.getInt());
    }

    @Test
    public void photosTakenOnAnEventAreListedOnItsFilesTabAndSent() throws Exception {
        // the manifest's provider Android starts with the process: the image loader of the files tab
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "ru.pelraro.android.optimum.com.squareup.picasso");
        SVEventsListActivity list = openFromDrawer(R.id.nav_events, "cdc.intent.action.EVENTS_LIST", SVEventsListActivity.class);
        SVEventViewActivity event = open(clickRow(list, waitForRow(list, "Check the juice shelf")), SVEventViewActivity.class);

        // The comments page's photo button starts the camera; the camera is a device: its answer is
        // a taken photo (a test file) under the name the program's format gives.
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            event.findViewById(R.id.button_photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(event).getNextStartedActivityForResult();
            assertNotNull("camera started", camera);
            Bundle taken = camera.intent.getBundleExtra("KEY_BUNDLE");
            names[i] = ((IAttachmentNameFormat) taken.getSerializable("attachment_name_formatter")).getName();
            ImageIO.write(new BufferedImage(40 + i, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(names[i]));
            taken.putString("Filename", names[i]);
            shadowOf(event).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_BUNDLE", taken));
            Thread.sleep(5);
        }

        ((ViewPager) event.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment files = event.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EventAttachmentsFragment).findFirst().orElse(null);
        assertNotNull("files tab", files);
        // its cards show the photos, no text
        RecyclerView cards = RegistrationSteps.find(files.getView(), RecyclerView.class);
        waitFor("the files tab lists both photos", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);

        assertTrue(shadowOf(event).clickMenuItem(MENU_SAVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("saved event closes its screen", event.isFinishing());
        // the device is on Wi-Fi, where files are sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Upload> sent = server.data().uploads(SEND_EVENTS_FILES);
        assertEquals("one command a photo", 2, sent.size());
        for (int i = 0; i < 2; i++) {
            ByteBuffer file = ByteBuffer.wrap(sent.get(i).payload).order(ByteOrder.LITTLE_ENDIAN);
            file.getInt();   // packet size
            assertEquals("one file a command", 1, file.getInt());
            assertEquals("author", 601, file.getInt());
            assertEquals("event", 9001, file.getInt());
            assertEquals("file", i + 1, file.getInt());
        }
    }
}
