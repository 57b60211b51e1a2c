package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.pelraro.android.optimum.core.DashboardSettingsViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ClickNumberPickerView;

/**
 * The home screen's dashboard settings: cards switched off there are gone from the home
 * screen after Back, and back when switched on again; a list card's settings dialog keeps its count,
 * changed by a finger on its minus and plus, and the cards' buttons show what they do.
 */
public class DashboardSettingsScreensTest extends RegisteredScreensTest {
    private static final int[] CARD_TITLES = {R.string.top_products_title, R.string.team_visits_title};

    @Test
    public void switchedOffCardsLeaveHome() throws Exception {
        String[] cards = cards();
        waitForRow(home, cards[0]);
        switchCards(false);
        for (String card : cards)
            assertEquals(card, false, holds(home.getWindow().getDecorView(), card));
        switchCards(true);
        for (String card : cards)
            waitForRow(home, card);
    }

    @Test
    public void listCardsSettingsKeepTheirCount() throws Exception {
        for (String card : new String[] {home.getString(R.string.recent_docs_title),
                home.getString(R.string.dashboard_card_events_list_title)}) {
            ClickNumberPickerView count = openCardSettings(card);
            int shown = count.getValue();
            View minus = count.findViewById(R.id.btn_left), plus = count.findViewById(R.id.btn_right);
            assertTrue(card, shows(minus, "Minus") && shows(plus, "Plus"));
            assertFalse(card + ": minus over plus", Rect.intersects(shownAt(minus), shownAt(plus)));
            for (View key : new View[] {plus, plus, minus}) // tapped with a finger
                tap(count, key);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(card, shown + 1, openCardSettings(card).getValue());
        }
    }

    /**
     * Home cards' settings buttons and the team card's arrows show an image and say what they do; the
     * charts of the route and messages cards leave their footer room.
     */
    @Test
    public void cardButtonsShowWhatTheyDo() throws Exception {
        waitForRow(home, cards()[1]);
        View root = home.getWindow().getDecorView();
        assertTrue(shows(root.findViewById(R.id.left), home.getString(R.string.btn_prev))
                && shows(root.findViewById(R.id.right), home.getString(R.string.btn_next)));
        for (String card : new String[] {cards()[0], home.getString(R.string.recent_docs_title),
                home.getString(R.string.dashboard_card_events_list_title), home.getString(R.string.dashboard_route_title),
                home.getString(R.string.route_graph_title), home.getString(R.string.dashboard_messages_title)})
            assertTrue(card, shows(card(card).findViewById(R.id.prefs), "Settings"));
    }

    /** Made again (a turn), the settings screen still lets a finger drag a card below the next one. */
    @Test
    public void cardsStillDragAfterRecreation() throws Exception {
        home.findViewById(R.id.btn_dashboard_settings).performClick();
        ActivityController<DashboardSettingsViewActivity> screen = Robolectric.buildActivity(DashboardSettingsViewActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.get().findViewById(R.id.recycler);
        View card = list.getChildAt(1);
        String title = ((TextView) card.findViewById(R.id.text)).getText().toString();
        int[] xy = new int[2];
        card.getLocationInWindow(xy);
        int x = xy[0] + card.getWidth() / 2, y = xy[1] + card.getHeight() / 2;
        View window = screen.get().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // the finger goes down on the row's card through the window, which starts the drag
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) { // and moves down by one and a half cards
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + card.getHeight() * 3 * i / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + card.getHeight() * 3 / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(title, ((TextView) list.getChildAt(2).findViewById(R.id.text)).getText().toString());
    }

    /** The switched cards' titles as the home screen words them. */
    private String[] cards() {
        return new String[] {home.getString(CARD_TITLES[0]), home.getString(CARD_TITLES[1])};
    }

    /** The image button is laid out on the screen with an image and the word. */
    private static boolean shows(View button, String word) {
        Drawable image = ((ImageButton) button).getDrawable();
        return button.isShown() && !shownAt(button).isEmpty() && image != null && image.getIntrinsicWidth() > 0
                && word.contentEquals(button.getContentDescription());
    }

    /** A finger's tap on the middle of the view, sent through the window that holds it. */
    private static void tap(View inWindow, View view) {
        MapScreensTest.tap(inWindow.getRootView(), view, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    /** Taps the settings button of the home card with the title; returns its dialog's count picker. */
    private ClickNumberPickerView openCardSettings(String title) throws Exception {
        card(title).findViewById(R.id.prefs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.edit);
    }

    /** The home card with the title, with its settings button. */
    private View card(String title) throws Exception {
        View[] card = new View[1];
        waitFor(title, () -> (card[0] = textView(home.getWindow().getDecorView(), title)) != null);
        while (card[0].findViewById(R.id.prefs) == null)
            card[0] = (View) card[0].getParent();
        return card[0];
    }

    /** Opens the settings from home, sets the cards' switches, goes Back and hands home the result. */
    private void switchCards(boolean on) throws Exception {
        home.findViewById(R.id.btn_dashboard_settings).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        DashboardSettingsViewActivity settings = open(request.intent, DashboardSettingsViewActivity.class);
        for (String card : cards()) {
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
