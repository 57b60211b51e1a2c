package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.fragments.RoutesMapFragment;
import ru.pelraro.android.optimum.core.listitems.RoutesListMapAdapter;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;
import ru.pelraro.android.optimum.supervisor.SVRoutesMapActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/** The maps: the program's own map fragments on the stand-in of the map renderer (stubs/java, CreatorImpl). */
public class MapScreensTest extends RegisteredScreensTest {

    @Test
    public void routesMapShowsTodaysClientsAndRoute() throws Exception {
        SVRoutesMapActivity map = openFromDrawer(R.id.nav_routes, "cdc.intent.action.ROUTES_MAP", SVRoutesMapActivity.class);
        View delta = waitForRow(map, "Delta");
        CreatorImpl.Screen screen = RegistrationSteps.find(map.getWindow().getDecorView(), CreatorImpl.Screen.class);
        waitFor("today's clients on the map", () -> screen.shown().size() == 2);
        // the list's first row lies below the info line
        Rect first = shownAt(RegistrationSteps.find(map.getWindow().getDecorView(), ListView.class).getChildAt(0));
        Rect info = shownAt(map.findViewById(R.id.infoString));
        assertTrue(first + " below " + info, first.top >= info.bottom);
        // Vera's route of today: Alpha, then Delta, at their coordinates in the data file
        assertEquals(Arrays.asList("marker 55.7512,37.6184", "marker 55.7601,37.642"), screen.shown());
        assertTrue(shadowOf(map).clickMenuItem(R.id.action_planned_route));
        assertEquals("the planned route joins them", "line 2", screen.shown().get(2));

        // the map pane is shown: its root is opaque
        View wrapper = map.findViewById(R.id.map_wrapper);
        assertEquals(1f, ((View) wrapper.getParent()).getAlpha(), 0f);

        // a client picked in the list: the map centres on it
        RoutesMapFragment routes = routes(map);
        clickRow(map, delta);
        assertEquals(new LatLng(55.7601, 37.642), routes.getMap().getCameraPosition().target);

        // a tap on Alpha's marker picks Alpha in the list and opens the program's balloon
        tap(map, screen, routes.getMap().getProjection().toScreenLocation(new LatLng(55.7512, 37.6184)));
        ListView list = RegistrationSteps.find(map.getWindow().getDecorView(), ListView.class);
        assertEquals(1001, ((RoutesListMapAdapter) list.getAdapter()).getSelectedId());
        assertEquals("5 Market Lane", ((TextView) screen.infoWindow().findViewById(R.id.address)).getText().toString());

        // + and − zoom in and out
        float zoom = routes.getMap().getCameraPosition().zoom;
        View in = map.findViewById(R.id.btn_zoom_in), out = map.findViewById(R.id.btn_zoom_out);
        tap(map, in, new Point(in.getWidth() / 2, in.getHeight() / 2));
        assertEquals(zoom + 1, routes.getMap().getCameraPosition().zoom, 0f);
        tap(map, out, new Point(out.getWidth() / 2, out.getHeight() / 2));
        assertEquals(zoom, routes.getMap().getCameraPosition().zoom, 0f);
    }

    @Test
    public void auditMapShowsAnAgentsClientsAndTrack() throws Exception {
        AuditCommonActivity audit = annasAudit();
        View gamma = waitForRow(audit, "Gamma");
        CreatorImpl.Screen screen = RegistrationSteps.find(audit.getWindow().getDecorView(), CreatorImpl.Screen.class);
        waitFor("Anna's clients on the map", () -> screen.shown().size() == 3);
        assertEquals(Arrays.asList("marker 55.7512,37.6184", "marker 55.7436,37.6289", "marker 55.7765,37.6551"), screen.shown());
        // her track of today from the data file: its line, and a marker a point with its time
        assertTrue(shadowOf(audit).clickMenuItem(R.id.action_passed_route));
        assertTrue(screen.shown().toString(), screen.shown().containsAll(Arrays.asList("line 4",
                "marker 55.7505,37.615 09:00", "marker 55.7512,37.6184 09:05", "marker 55.747,37.624 09:40")));
        // near a client picked in the list, a tap on a point of the track opens the point's info window
        clickRow(audit, gamma);
        tap(audit, screen, routes(audit).getMap().getProjection().toScreenLocation(new LatLng(55.7470, 37.6240)));
        assertTrue(screen.shown().toString(), screen.shown().contains("marker 55.747,37.624 09:40 (info window)"));
        // the program's simple balloon: the point's time and what it is
        View balloon = screen.infoWindow();
        assertEquals("09:40", ((TextView) balloon.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(audit.getString(R.string.route_ordinal_point), ((TextView) balloon.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void auditClientCoordinatesChosenAtTheMapsCentre() throws Exception {
        AuditCommonActivity audit = annasAudit();
        CreatorImpl.Screen screen = RegistrationSteps.find(audit.getWindow().getDecorView(), CreatorImpl.Screen.class);
        waitFor("Anna's clients on the map", () -> screen.shown().size() == 3);
        // a long press on Gamma's row, "client coordinates": the dialog names its lines and buttons
        Dialog dialog = coordinates(audit, "Gamma");
        View permanent = dialog.findViewById(R.id.permanent_coords_position);
        assertTrue(holds(dialog.getWindow().getDecorView(), audit.getString(R.string.permanent_coords)));
        assertTrue(holds(dialog.getWindow().getDecorView(), audit.getString(R.string.temporary_coords)));
        assertEquals(String.format("%f, %f", 55.7765, 37.6551), ((TextView) dialog.findViewById(R.id.permanent_coords)).getText().toString());
        assertEquals(audit.getString(R.string.position_on_map), permanent.getContentDescription());
        assertTrue(((ImageView) permanent).getDrawable() != null && permanent.getHeight() > 0);

        // its position button starts the chooser, whose mark stands at the map's centre
        tapIn(dialog, R.id.permanent_coords_position);
        View mark = audit.findViewById(R.id.chooser_mark), cancel = audit.findViewById(R.id.btn_chooser_cancel);
        assertEquals(View.VISIBLE, audit.findViewById(R.id.coordChooser).getVisibility());
        int[] m = new int[2], s = new int[2];
        mark.getLocationInWindow(m);
        screen.getLocationInWindow(s);
        assertTrue(mark.getWidth() > 0);
        assertEquals(s[0] + screen.getWidth() / 2f, m[0] + mark.getWidth() / 2f, 1f);
        assertEquals(s[1] + screen.getHeight() / 2f, m[1] + mark.getHeight() / 2f, 1f);
        // Cancel keeps the old point
        routes(audit).getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(55.7700, 37.6500)));
        tap(audit, cancel, new Point(cancel.getWidth() / 2, cancel.getHeight() / 2));
        assertEquals(View.GONE, audit.findViewById(R.id.coordChooser).getVisibility());
        assertEquals(new LatLng(55.7765, 37.6551), Persons.getClient(1003).getPermanentCoordinates());

        // Save stores the point under the mark, and the next sync sends it
        tapIn(coordinates(audit, "Gamma"), R.id.permanent_coords_position);
        routes(audit).getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(55.7700, 37.6500)));
        View save = audit.findViewById(R.id.btn_chooser_save);
        tap(audit, save, new Point(save.getWidth() / 2, save.getHeight() / 2));
        LatLng saved = Persons.getClient(1003).getPermanentCoordinates();
        assertEquals(55.7700, saved.latitude, 1e-6);
        assertEquals(37.6500, saved.longitude, 1e-6);
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        byte[] sent = server.data().uploads(204).get(0).payload;
        assertTrue("Gamma's attributes 360 and 361", containsInt(sent, 1003) && containsInt(sent, 360) && containsInt(sent, 361));
    }

    /** The audit of the filter's agent Anna, whose route of today goes to Alpha, Beta and Gamma. */
    private AuditCommonActivity annasAudit() throws Exception {
        AuditCommonActivity audit = openFromDrawer(R.id.nav_sv_audit, null, AuditCommonActivity.class);
        String agent = audit.getString(R.string.single_agent_filter_caption);
        waitForRow(audit, agent);
        clickRow(audit, findRow(audit.findViewById(R.id.filter_list), agent)); // the filter's row, not the drawer's Agents
        clickRow(audit, waitForRow(audit, "Anna"));
        audit.findViewById(R.id.filter_btn_apply).performClick();
        return audit;
    }

    /** Long-presses the client's row through the window and picks "client coordinates" in its menu: the dialog it opens. */
    private Dialog coordinates(AuditCommonActivity audit, String client) throws Exception {
        View row = waitForRow(audit, client);
        ((View) row.getParent()).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        int[] xy = new int[2];
        row.getLocationInWindow(xy);
        View window = audit.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        float x = xy[0] + row.getWidth() / 2f, y = xy[1] + row.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow(audit, findRow(menu, "Menu action client coordinates"));
        return ShadowDialog.getLatestDialog();
    }

    /** A finger's tap at the middle of the dialog's view through the dialog's window. */
    private static void tapIn(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        tap(dialog.getWindow().getDecorView(), view, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    static RoutesMapFragment routes(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RoutesMapFragment)
                return (RoutesMapFragment) f;
        return null;
    }

    /** A finger's tap through the activity's window at a point of a view. */
    public static void tap(Activity activity, View view, Point at) {
        tap(activity.getWindow().getDecorView(), view, at);
    }

    /** A finger's tap at the point of the view through the window that shows it. */
    public static void tap(View window, View view, Point at) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0] + at.x, xy[1] + at.y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0] + at.x, xy[1] + at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean containsInt(byte[] bytes, int value) {
        for (int i = 0; i + 4 <= bytes.length; i++)
            if ((bytes[i] & 0xff | (bytes[i + 1] & 0xff) << 8 | (bytes[i + 2] & 0xff) << 16 | (bytes[i + 3] & 0xff) << 24) == value)
                return true;
        return false;
    }
}
