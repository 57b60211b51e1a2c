/*
 * Covers the day results opened from the drawer's additional entry. The list renders its rows into
 * an HTML file shown in a WebView; the test reads that file from disk and triggers row clicks
 * through the JavaScript bridge registered as AndroidFunction. A new day result is created from
 * the options menu, its two mileage rows are filled through a number-edit dialog, and it is saved.
 * A sync then sends it, and the server's record of the document and its upload is checked. A third
 * test opens the list in DayClose mode and expects it to start a new, empty day result by itself.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.DayResultViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.fragments.DayResultsListFragment;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** The additional entry lists the agent's day results as a report page; a row opens the day result. */
public class DayResultsScreensTest extends RegisteredScreensTest {

    @Test
    public void dayResultsListShowsTheAgentsResultAndOpensIt() throws Exception {
        DayResultListActivity list = openFromDrawer(R.id.nav_additional, "cdc.intent.action.DAYRESULTS_LIST", DayResultListActivity.class);
        WebView page = list.findViewById(R.id.webView);
        // The WebView gets its URL some time after the screen opens, so the test waits until a URL
        // has been loaded.
        waitFor("report page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        String html = new String(Files.readAllBytes(Paths.get(shadowOf(page).getLastLoadedUrl().substring("file://".length()))),
                StandardCharsets.UTF_8);
        // The page must carry the Start km heading and both mileage figures that the opened day
        // result is checked for below.
        assertTrue(html, html.contains("Start km") && html.contains("12500") && html.contains("12620"));
        // The row's click handler in the page must call the bridge with row index 0.
        assertTrue("a row opens its day result", html.contains("onReportRowClick(0)"));

        // the page's script calls the screen's bridge with the row
        while (shadowOf(list).getNextStartedActivity() != null) { }
        ((DayResultsListFragment) shadowOf(page).getJavascriptInterface("AndroidFunction")).onReportRowClick(0);
        // The started intents were drained above, so this one is the one the bridge call for row 0
        // started.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the day result opens", intent);
        DayResultViewActivity view = open(intent, DayResultViewActivity.class);
        // The opened day result must show both figures from the report page.
        waitForRow(view, "12500");
        waitForRow(view, "12620");
        assertNotFinishing(view);
    }

    /**
     * With only yesterday's day result, the list offers a new one: it is of today, its start and
     * end mileage are entered through the number editor and saved, and the next sync sends it.
     */
    @Test
    public void dayResultOfTodayIsMadeWithMileageAndSent() throws Exception {
        DayResultListActivity list = openFromDrawer(R.id.nav_additional, "cdc.intent.action.DAYRESULTS_LIST", DayResultListActivity.class);
        // The menu item's visibility depends on data loaded later, so the menu is rebuilt on every
        // check before it is read.
        waitFor("new day result offered", () -> { list.invalidateOptionsMenu(); return shadowOf(list).getOptionsMenu() != null
                && shadowOf(list).getOptionsMenu().findItem(R.id.action_new_day_result).isVisible(); });
        // Earlier started intents are drained so the next one read is the new day result's.
        while (shadowOf(list).getNextStartedActivity() != null) { }
        shadowOf(list).clickMenuItem(R.id.action_new_day_result);
        DayResultViewActivity view = open(shadowOf(list).getNextStartedActivity(), DayResultViewActivity.class);
        // Each value is entered through the row's number editor, and enter waits until the row
        // shows it.
        enter(view, "Start km", "12620");
        enter(view, "End km", "12790");
        // The same save entry that EventsScreensTest names MENU_SAVE; the assert proves it exists.
        assertTrue(shadowOf(view).clickMenuItem(Menu.FIRST + 900));
        assertTrue("saved day result closes", view.isFinishing());

        // sync runs a synchronization with the default builder's request and returns the service's
        // result intent, whose KEY_SUCCESS extra must be true.
        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        List<ServerData.Document> sent = server.data().documents();
        // Exactly one document reaches the server, so only the new day result is sent.
        assertEquals(1, sent.size());
        assertEquals(104, sent.get(0).type);
        // The sent document's date must be today in the local time zone.
        assertEquals(java.time.LocalDate.now(), sent.get(0).date.toLocalDate());
        // The first upload of command 1 is decoded as UTF-16LE text so that the mileages can be
        // found as digits.
        String packet = new String(server.data().uploads(1).get(0).payload, StandardCharsets.UTF_16LE);
        assertTrue("the mileage sent", packet.contains("12620") && packet.contains("12790"));
    }

    /** Opened to close the day (as CloseDayFragment opens it) with no day result of today, the list opens a new one. */
    @Test
    public void dayCloseModeOpensANewDayResult() throws Exception {
        // The mode travels inside a bundle under KEY_BUNDLE, the extra the screens in these tests
        // read their arguments from.
        Bundle args = new Bundle();
        args.putSerializable(DayResultListActivity.KEY_MODE, DayResultListActivity.Mode.DayClose);
        // setPackage limits the implicit action to this app.
        DayResultListActivity list = open(new Intent("cdc.intent.action.DAYRESULTS_LIST").setPackage(home.getPackageName())
                .putExtra("KEY_BUNDLE", args), DayResultListActivity.class);
        // The test passes once the list has started a DayResultViewActivity whose KEY_BUNDLE is
        // empty, which is how a new day result is told from an opened one.
        waitFor("a new day result opens", () -> {
            Intent next = shadowOf(list).getNextStartedActivity();
            return next != null && DayResultViewActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getBundleExtra("KEY_BUNDLE").isEmpty();
        });
    }

    /** Taps the row and enters the number in its editor dialog. */
    private void enter(DayResultViewActivity view, String row, String number) throws Exception {
        clickRow(view, waitForRow(view, row));
        // The number editor is found by its fragment tag.
        DialogFragment edit = (DialogFragment) view.getSupportFragmentManager().findFragmentByTag("NumberEditDialogFragment");
        // SurveysScreensTest.editText finds the text field in the dialog's window.
        SurveysScreensTest.editText(edit.getDialog().getWindow().getDecorView()).setText(number);
        ((android.app.AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed value reach the screen before the row is waited for.
        shadowOf(Looper.getMainLooper()).idle();
        waitForRow(view, number);
    }
}
