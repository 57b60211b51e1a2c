package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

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

        // a client picked in the list: the map centres on it
        RoutesMapFragment routes = routes(map);
        clickRow(map, delta);
        assertEquals(new LatLng(55.7601, 37.642), routes.getMap().getCameraPosition().target);

        // a tap on Alpha's marker picks Alpha in the list
        tap(screen, routes.getMap().getProjection().toScreenLocation(new LatLng(55.7512, 37.6184)));
        ListView list = RegistrationSteps.find(map.getWindow().getDecorView(), ListView.class);
        assertEquals(1001, ((RoutesListMapAdapter) list.getAdapter()).getSelectedId());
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
        tap(screen, routes(audit).getMap().getProjection().toScreenLocation(new LatLng(55.7470, 37.6240)));
        assertTrue(screen.shown().toString(), screen.shown().contains("marker 55.747,37.624 09:40 (info window)"));
    }

    static RoutesMapFragment routes(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RoutesMapFragment)
                return (RoutesMapFragment) f;
        return null;
    }

    static void tap(View view, Point at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
