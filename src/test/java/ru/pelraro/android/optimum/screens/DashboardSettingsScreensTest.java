package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import ru.pelraro.android.optimum.core.DashboardSettingsViewActivity;
import ru.pelraro.android.optimum.core.R;

/**
 * The home screen's dashboard settings (issue 23): cards switched off there are gone from the home
 * screen after Back, and back when switched on again.
 */
public class DashboardSettingsScreensTest extends RegisteredScreensTest {
    private static final String[] CARDS = {"Top products title", "Team visits title"};

    @Test
    public void switchedOffCardsLeaveHome() throws Exception {
        waitForRow(home, CARDS[0]);
        switchCards(false);
        for (String card : CARDS)
            assertEquals(card, false, holds(home.getWindow().getDecorView(), card));
        switchCards(true);
        for (String card : CARDS)
            waitForRow(home, card);
    }

    /** Opens the settings from home, sets the cards' switches, goes Back and hands home the result. */
    private void switchCards(boolean on) throws Exception {
        home.findViewById(R.id.btn_dashboard_settings).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        DashboardSettingsViewActivity settings = open(request.intent, DashboardSettingsViewActivity.class);
        for (String card : CARDS) {
            CompoundButton switcher = waitForRow(settings, card).findViewById(R.id.switcher);
            assertEquals(card, !on, switcher.isChecked());
            switcher.performClick();
        }
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        waitFor("home reloads", () -> true);
    }
}
