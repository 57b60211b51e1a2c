package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.supervisor.SVEventViewActivity;
import ru.pelraro.android.optimum.supervisor.SVEventsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** An event of the server opened from the events list: its status changed there reaches the server. */
public class EventsScreensTest extends RegisteredScreensTest {

    /** The save entry BaseActivity adds to the menu of a screen with a save button. */
    private static final int MENU_SAVE = Menu.FIRST + 900;
    /** SyncCommand.SYNC_SEND_EVENTS. */
    private static final int SEND_EVENTS = 216;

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
}
