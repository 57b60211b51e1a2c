package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.DayResultViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.DayResultsListFragment;

/** The additional entry lists the agent's day results as a report page; a row opens the day result. */
public class DayResultsScreensTest extends RegisteredScreensTest {

    @Test
    public void dayResultsListShowsTheAgentsResultAndOpensIt() throws Exception {
        DayResultListActivity list = openFromDrawer(R.id.nav_additional, "cdc.intent.action.DAYRESULTS_LIST", DayResultListActivity.class);
        WebView page = list.findViewById(R.id.webView);
        waitFor("report page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        String html = new String(Files.readAllBytes(Paths.get(shadowOf(page).getLastLoadedUrl().substring("file://".length()))),
                StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Start km") && html.contains("12500") && html.contains("12620"));
        assertTrue("a row opens its day result", html.contains("onReportRowClick(0)"));

        // the page's script calls the screen's bridge with the row
        while (shadowOf(list).getNextStartedActivity() != null) { }
        ((DayResultsListFragment) shadowOf(page).getJavascriptInterface("AndroidFunction")).onReportRowClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the day result opens", intent);
        DayResultViewActivity view = open(intent, DayResultViewActivity.class);
        waitForRow(view, "12500");
        waitForRow(view, "12620");
        assertNotFinishing(view);
    }
}
