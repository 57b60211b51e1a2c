package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.RoutesMapFragment;
import ru.pelraro.android.optimum.core.listitems.RoutesListMapAdapter;
import ru.pelraro.android.optimum.supervisor.SVRoutesMapActivity;

/** The maps: the program's own map fragments on the stand-in of the map renderer (stubs/java, CreatorImpl). */
public class MapScreensTest extends RegisteredScreensTest {

    @Test
    public void routesMapShowsTodaysClientsAndRoute() throws Exception {
        SVRoutesMapActivity map = openFromDrawer(R.id.nav_routes, "cdc.intent.action.ROUTES_MAP", SVRoutesMapActivity.class);
        View delta = waitForRow(map, "Delta");
        CreatorImpl.Screen screen = find(map.getWindow().getDecorView(), CreatorImpl.Screen.class);
        waitFor("today's clients on the map", () -> screen.shown().size() == 2);
        // Vera's route of today: Alpha, then Delta, at their coordinates in the data file
        assertEquals(Arrays.asList("marker 55.7512,37.6184", "marker 55.7601,37.642"), screen.shown());
        assertTrue(shadowOf(map).clickMenuItem(R.id.action_planned_route));
        assertEquals("the planned route joins them", "line 2", screen.shown().get(2));

        // a client picked in the list: the map centres on it
        RoutesMapFragment routes = null;
        for (Fragment f : map.getSupportFragmentManager().getFragments())
            if (f instanceof RoutesMapFragment)
                routes = (RoutesMapFragment) f;
        clickRow(map, delta);
        assertEquals(new LatLng(55.7601, 37.642), routes.getMap().getCameraPosition().target);

        // a tap on Alpha's marker picks Alpha in the list
        Point alpha = routes.getMap().getProjection().toScreenLocation(new LatLng(55.7512, 37.6184));
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, alpha.x, alpha.y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, alpha.x, alpha.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(map.getWindow().getDecorView(), ListView.class);
        assertEquals(1001, ((RoutesListMapAdapter) list.getAdapter()).getSelectedId());
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        return null;
    }
}
