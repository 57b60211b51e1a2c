package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.ReportViewActivity;
import ru.pelraro.android.optimum.core.charts.radar.RadarChartDrawer;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.reports.vanremainder.VanRemainderData;
import ru.pelraro.android.optimum.core.reports.vanremainder.VanRemainderReportPrintable;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.printing.printing.printers.PDFPrinter;
import ru.pelraro.android.optimum.supervisor.SVReportsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/** Reports: a report of the list (attribute 1048) shows figures computed from the device's documents. */
public class ReportsScreensTest extends RegisteredScreensTest {
    @Rule
    public TestName test = new TestName();

    @Test
    public void documentsReportShowsTheAgentsDocumentsOfTheServer() throws Exception {
        SVReportsListActivity list = openFromDrawer(R.id.nav_reports, "cdc.intent.action.REPORTS_LIST", SVReportsListActivity.class);
        Intent intent = clickRow(list, waitForRow(list, "Documents report"));
        assertNotNull("a report row opens the report", intent);
        ReportViewActivity report = open(intent, ReportViewActivity.class);

        String total = report.getString(R.string.report_docs_total_amount, 1);
        StringBuilder shown = new StringBuilder();
        try {
            waitFor("report computed", () -> {
                shown.setLength(0);
                texts(report.getWindow().getDecorView(), shown);
                return shown.indexOf(total) >= 0;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; screen shows: " + shown);
        }
        // the report's figures: the HTML page the report view loads
        waitFor("report page loaded", () -> shadowOf((WebView) report.getWindow().getDecorView()
                .findViewById(R.id.reportWebView)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) report.getWindow().getDecorView().findViewById(R.id.reportWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        shown.setLength(0);
        shown.append(new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8));
        // only the supervisor's own document of the server (50004), with its sum
        assertTrue(shown.toString(), shown.indexOf("V-50004") >= 0);
        assertTrue(shown.toString(), shown.indexOf("179") >= 0);
        assertTrue(shown.toString(), shown.indexOf("B-50003") < 0);
        assertNotFinishing(report);
    }

    /**
     * The custom report (10480025): its filter's type Shelf audit and the first of the audits'
     * dates (the one after "Not set"), two days ago, picked by a finger's taps on the filter's rows
     * and Apply, show that day's audit, Boris's at Alpha: its Facings column with Apple Juice's 7.
     */
    @Test
    public void customReportShowsTheAuditOfTheFirstDate() throws Exception {
        SVReportsListActivity list = openFromDrawer(R.id.nav_reports, "cdc.intent.action.REPORTS_LIST", SVReportsListActivity.class);
        ReportViewActivity report = open(clickRow(list, waitForRow(list, "Shelf audit report")), ReportViewActivity.class);
        String first = ToString.date(java.sql.Date.valueOf(LocalDate.now().minusDays(2)));
        filter(report, report.getString(R.string.custom_report_type_filter), "Shelf audit",
                report.getString(R.string.custom_report_date_filter), first);
        WebView page = report.findViewById(R.id.reportWebView);
        String[] html = new String[1];
        try {
            waitFor("the audit's facings shown", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("file://") // not the blank page of loading
                    && (html[0] = loadedPage(page)).contains("<thead><tr><td>Facings</td></tr></thead><tbody><tr><td>7</td></tr></tbody>"));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; page: " + html[0]);
        }
        assertNotFinishing(report);
    }

    /**
     * The agents evaluation report's radar chart with another scale (max 10 over 4 levels): each
     * ring's label is the value that ring stands for.
     */
    @Test
    public void radarChartLabelsEachRingWithItsValue() throws Exception {
        Map<String, Float> data = new LinkedHashMap<>();
        data.put("Orders", 5f);
        RadarChartDrawer chart = new RadarChartDrawer(data);
        chart.setMaxValue(10f);
        List<String> drawn = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("2.5", "5.0", "7.5", "10.0")));
    }

    /**
     * The final report opens (its type from its filter's default); with agent attribute 1046 = 2,
     * printing it to the PDF printer closes the day: the close time 375 kept, the day blocked, a
     * sync started; printing then writes the report to the PDF printer's file: the standard form's
     * tables, the day's cash invoice under its title and the statistics.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the PDF printer measures its font through Android graphics
    public void finalReportPrintClosesTheDay() throws Exception {
        ReportViewActivity report = openFinalReport();
        assertTrue(shadowOf(report).clickMenuItem(R.id.action_print));
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(report.getString(R.string.msg_close_day_on_final_report), shadowOf(close).getMessage().toString());
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("close time kept", Persons.getAgent().attributes().getFirstValue(375));
        assertEquals(DayManager.Status.BlockedCloseDay, DayManager.getInstance().getStatus());
        assertEquals(SynchronizationService.class.getName(), shadowOf(report.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNotFinishing(report);

        // the day closed, printing prints
        String text = printedText(report);
        assertTrue(text, text.contains("Final report") && text.contains("Agent: Supervisor Vera Obraztsova"));
        String cash = table(text, "Sales for cash", "Sales credit cash");
        assertTrue(cash, cash.contains("│Sum incl. tax │\n│V-50004       │0             │") && cash.contains("│Cash          │149.83        │179.80        │"));
        assertTrue(text, text.contains("Statistics\n│     Name     │    Value     │\n│Overall sales │179.80        │\n│Cash sales    │179.80        │"));
    }

    /** With 1044 = 1 the final report prints on its extended form: one table of credit sales, no payments. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finalReportPrintsOnTheExtendedForm() throws Exception {
        String text = printedText(closeDay(openFinalReport()));
        String cash = table(text, "Sales for cash", "Sales credit cash cashless");
        assertTrue(cash, cash.contains("│Client address│") && cash.contains("│V-50004       │") && cash.contains("│Base prices   │1             │179.80        │"));
        assertTrue(text, !text.contains("In cash order") && text.contains("│Overall sales │179.80        │"));
    }

    /**
     * With 1044 = 1 the final report's statistics (picked in its filter) show as cash received the
     * day's cash receipts, none for Vera, not her cash sales (179.80) again.
     */
    @Test
    public void finalReportStatisticsShowCashReceivedOnTheExtendedForm() throws Exception {
        ReportViewActivity report = openFinalReport();
        filter(report, report.getString(R.string.custom_report_type_filter), report.getString(R.string.IDS_STATISTICS));
        WebView page = report.findViewById(R.id.reportWebView);
        String[] html = new String[1];
        waitFor("the statistics shown", () -> (html[0] = loadedPage(page)).contains("Cash received"));
        assertTrue(html[0], html[0].contains("<td>Cash received</td><td>0.00</td>"));
    }

    /** With 1044 = 2 the final report prints on its form with all payments: the sales show their shipping type. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finalReportPrintsOnTheAllPaymentsForm() throws Exception {
        String text = printedText(closeDay(openFinalReport()));
        String cash = table(text, "Sales for cash", "Sales credit cash");
        assertTrue(cash, cash.contains("│Shipping type │") && cash.contains("│V-50004       │") && cash.contains("│149.83        │179.80        │"));
        assertTrue(text, text.contains("In cash order\n") && text.contains("│Overall sales │179.80        │"));
    }

    /** The van remainder report's short print form heads its column 4, the van stock's cost, as the full form heads that cost (its column 7). */
    @Test
    public void vanRemainderShortPrintFormHeadsTheCostAsCost() {
        Context app = RuntimeEnvironment.getApplication();
        VanRemainderReportPrintable full = new VanRemainderReportPrintable(app, "", new VanRemainderData(false, null, null));
        assertEquals(full.getColumnHeader(7), new VanRemainderReportPrintable(app, "", new VanRemainderData(true, null, null)).getColumnHeader(4));
    }

    /** The server's data: the final report's form tests give Vera the option 1044 of their form. */
    @Override
    protected Path dataFile() throws Exception {
        String name = test.getMethodName(), option = name.endsWith("ExtendedForm") ? "1" : name.endsWith("AllPaymentsForm") ? "2" : "0";
        Path data = Files.createTempFile("syncserver-data", ".txt");
        Files.write(data, new String(Files.readAllBytes(super.dataFile()), StandardCharsets.UTF_8)
                .replace("row|601|1044|0|0|", "row|601|1044|0|" + option + "|").getBytes(StandardCharsets.UTF_8));
        return data;
    }

    /** The printer chosen on the printer settings screen (PDF), then the final report of the reports list. */
    private ReportViewActivity openFinalReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingsManager settings = new SettingsManager(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit() // what the printer settings screen stores
                .putString(settings.getPrinterTypeKey(), "PDF")
                .putString(settings.getPrinterPaperTypeKey(), "LIST").commit();
        SVReportsListActivity list = openFromDrawer(R.id.nav_reports, "cdc.intent.action.REPORTS_LIST", SVReportsListActivity.class);
        ReportViewActivity report = open(clickRow(list, waitForRow(list, "Final report")), ReportViewActivity.class);
        WebView page = report.findViewById(R.id.reportWebView);
        waitFor("report page loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        return report;
    }

    /** Print, answering yes to closing the day. */
    private static ReportViewActivity closeDay(ReportViewActivity report) {
        assertTrue(shadowOf(report).clickMenuItem(R.id.action_print));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    /** Print: the PDF printer's file opens in a viewer; its text as pdfbox reads it (lines ending in \n). */
    private static String printedText(ReportViewActivity report) throws Exception {
        assertTrue(shadowOf(report).clickMenuItem(R.id.action_print));
        waitFor("the PDF opened", () -> {
            Intent viewer = shadowOf(report.getApplication()).getNextStartedActivity();
            return viewer != null && "application/pdf".equals(viewer.getType());
        });
        // the printing task ends on the main thread after the viewer starts; the manager refuses a
        // next print (the next test's) while it runs
        waitFor("printing finished", () -> PrintingManager.getInstance().getStatus() == AsyncTask.Status.FINISHED);
        File pdf = new File(PDFPrinter.PATH);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setLineSeparator("\n");
            return stripper.getText(document);
        }
    }

    /** The PDF's text from a table's title to the next title. */
    private static String table(String text, String title, String next) {
        return text.substring(text.indexOf(title + "\n"), text.indexOf(next + "\n"));
    }
}
