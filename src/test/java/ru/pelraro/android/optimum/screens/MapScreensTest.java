package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.RoutesMapFragment;
import ru.pelraro.android.optimum.core.listitems.RoutesListMapAdapter;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;
import ru.pelraro.android.optimum.supervisor.SVRoutesMapActivity;

/** The maps: the program's own map fragments on the stand-in of the map renderer (stubs/java, CreatorImpl). */
public class MapScreensTest extends RegisteredScreensTest {

    @Test
    public void routesMapShowsTodaysClientsAndRoute() throws Exception {
        SVRoutesMapActivity map = openFromDrawer(R.id.nav_routes, "cdc.intent.action.ROUTES_MAP", SVRoutesMapActivity.class);
        View delta = waitForRow(map, "Delta");
        CreatorImpl.Screen screen = RegistrationSteps.find(map.getWindow().getDecorView(), CreatorImpl.Screen.class);
        waitFor("today's clients on the map", () -> screen.shown().size() == 2);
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
        AuditCommonActivity audit = openFromDrawer(R.id.nav_sv_audit, null, AuditCommonActivity.class);
        // the filter's agent: Anna, whose route of today goes to Alpha, Beta and Gamma
        clickRow(audit, waitForRow(audit, audit.getString(R.string.single_agent_filter_caption)));
        clickRow(audit, waitForRow(audit, "Anna"));
        audit.findViewById(R.id.filter_btn_apply).performClick();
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
    }

    static RoutesMapFragment routes(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RoutesMapFragment)
                return (RoutesMapFragment) f;
        return null;
    }

    /** A finger's tap through the activity's window at a point of a view. */
    static void tap(Activity activity, View view, Point at) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0] + at.x, xy[1] + at.y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0] + at.x, xy[1] + at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
