package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.PrintDocumentListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.PrintDocumentFormTest;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;

/**
 * Printing a saved document: its row's context menu in the documents list opens the document's
 * print forms (the server's blank form, kind Original; Copy and Lots are its other kinds), and "print all" sends the filled-in form to the printer
 * the settings name, a listener on 127.0.0.1 standing in for a Wi-Fi printer.
 */
public class PrintScreensTest extends RegisteredScreensTest {

    @Test
    public void savedDocumentPrintsToNetworkPrinter() throws Exception {
        ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(30000);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread device = PrintDocumentFormTest.listen(printer, received);

        grantScreensNeeds();
        choosePrinter(printer);

        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        View row = waitForRow(list, "I-50006");
        while (shadowOf(list).getNextStartedActivity() != null) { }
        list.openContextMenu(row);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the row's context menu", menu);
        View print = findRow(menu.getListView(), list.getString(R.string.print_document));
        assertNotNull("the context menu offers printing", print);
        ListView items = menu.getListView();
        items.performItemClick(print, items.getPositionForView(print), 0);
        Intent forms = shadowOf(list).getNextStartedActivity();
        assertNotNull("printing opens the document's print forms", forms);

        PrintDocumentListActivity printing = open(forms, PrintDocumentListActivity.class);
        View form = waitForRow(printing, "Original");
        Rect name = shownAt(form.findViewById(android.R.id.text1)), kind = shownAt(form.findViewById(android.R.id.text2));
        assertTrue("the form's name " + name + " over its kind " + kind, !name.isEmpty() && !kind.isEmpty() && name.bottom <= kind.top);
        // its kind can be changed (Original or Copy): the row shows its edit mark, and a tap on it opens the form's settings
        Rect edit = shownAt(form.findViewById(R.id.icon1));
        assertTrue("the edit mark " + edit, !edit.isEmpty() && edit.right <= name.left);
        MapScreensTest.tap(printing, form, new Point(name.centerX(), form.getHeight() / 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list clicks once the row's press is shown
        AlertDialog formSettings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(formSettings.isShowing() && holds(formSettings.getWindow().getDecorView(), "Original"));
        formSettings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shadowOf(printing).clickMenuItem(R.id.action_print_all));
        waitFor("the printer receives the form", () -> {
            synchronized (received) { return new String(received.toByteArray(), "windows-1251").contains("Client: "); }
        });
        device.join(10000);
        printer.close();
        String text;
        synchronized (received) { text = new String(received.toByteArray(), "windows-1251"); }
        assertTrue(text, text.contains("Invoice N I-50006"));
        assertTrue(text, text.contains("Client: Supermarket Delta"));
        assertNotFinishing(printing);
    }

    /**
     * The blank form's kind Lots lists the items a row for each lot they come from (an item from
     * none takes a row of its own): Boris's invoice I-50008 to Gamma, Apple Juice from 2 lots,
     * Still Water from none and Crisps Salt from 3, prints 6 rows, the last lot too.
     */
    @Test
    public void itemsPrintARowForEachLot() throws Exception {
        ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(30000);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread device = PrintDocumentFormTest.listen(printer, received);
        grantScreensNeeds();
        choosePrinter(printer);

        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        while (shadowOf(list).getNextStartedActivity() != null) { }
        tapText(longPressRow(list, "I-50008"), list.getString(R.string.print_document));
        PrintDocumentListActivity printing = open(shadowOf(list).getNextStartedActivity(), PrintDocumentListActivity.class);
        View form = waitForRow(printing, "Original");
        ((View) form.getParent()).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        tapText(printing.getWindow().getDecorView(), "Original");
        AlertDialog formSettings = (AlertDialog) ShadowDialog.getLatestDialog();
        View kinds = formSettings.findViewById(R.id.form_types_spinner);
        MapScreensTest.tap(formSettings.getWindow().getDecorView(), kinds, new Point(kinds.getWidth() / 2, kinds.getHeight() / 2));
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView(), "Lots");
        tapText(formSettings.getWindow().getDecorView(), printing.getString(R.string.btn_ok));
        assertTrue(shadowOf(printing).clickMenuItem(R.id.action_print_all));
        waitFor("the printer receives the form", () -> {
            synchronized (received) { return new String(received.toByteArray(), "windows-1251").contains("Invoice N I-50008"); }
        });
        device.join(10000);
        printer.close();
        waitFor("the printing ends", () -> PrintingManager.getInstance().getStatus() == AsyncTask.Status.FINISHED); // a next one waits for it
        String text;
        synchronized (received) { text = new String(received.toByteArray(), "windows-1251"); }
        List<String> rows = new ArrayList<>();
        for (String line : text.split("\r?\n"))
            if (line.matches("\\|\\d+ *\\|.*"))
                rows.add(line);
        assertEquals(text, 6, rows.size());
        assertTrue(text, rows.get(2).contains("Still Water") && rows.get(5).contains("Crisps Salt") && rows.get(5).contains("Lot PC-2403"));
    }

    /**
     * A company's invoice form that prints the document's number as a barcode, its directive's
     * arguments written with a space after each comma ({@code #Barcode(Code128, $OrderNumber, 2, 3)}),
     * and the sum to pay less 5 percent ({@code $OrderSum-($OrderSum*5)/100}): printing I-50006
     * (64.00) from the documents list sends the form, the barcode command with the number, 60.80 to
     * pay and the lines around them, and the screen reports no printing error.
     */
    @Test
    public void formWithBarcodeAndDiscountPrints() throws Exception {
        ContentValues form = new ContentValues();
        form.put("FormTemplate", ("// blank\r\nInvoice N $OrderNumber\r\n#Barcode(Code128, $OrderNumber, 2, 3)\r\n"
                + "Client: $ClientName\r\nTo pay with a 5 percent discount\r\n$OrderSum-($OrderSum*5)/100\r\n").getBytes("UTF-16LE"));
        assertEquals(1, Services.getDbMaintainer().getWritableDatabase().update("DS_PrintForms", form, "AttrValueID = 11010001", null));
        ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(30000);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread device = PrintDocumentFormTest.listen(printer, received);
        grantScreensNeeds();
        choosePrinter(printer);

        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        while (shadowOf(list).getNextStartedActivity() != null) { }
        tapText(longPressRow(list, "I-50006"), list.getString(R.string.print_document));
        PrintDocumentListActivity printing = open(shadowOf(list).getNextStartedActivity(), PrintDocumentListActivity.class);
        waitForRow(printing, "Original");
        assertTrue(shadowOf(printing).clickMenuItem(R.id.action_print_all));
        String failed = printing.getString(R.string.printing_exception);
        waitFor("the printing ends", () -> PrintingManager.getInstance().getStatus() == AsyncTask.Status.FINISHED);
        device.join(10000);
        printer.close();
        assertNotEquals("the screen reports", failed, ShadowToast.getTextOfLatestToast());
        String text;
        synchronized (received) { text = new String(received.toByteArray(), "windows-1251"); }
        assertTrue(text, text.contains("Invoice N I-50006") && text.contains("Client: Supermarket Delta"));
        assertTrue(text, text.matches("(?s).*discount\\r?\\n *60\\.80\\b.*"));
        // Code128 (GS k I): the length byte, then the number, in its place before the client's line
        int barcode = text.indexOf("\u001dkI\u0007I-50006");
        assertTrue(text, barcode >= 0 && barcode < text.indexOf("Client: "));
    }

    /** What the printer settings screen stores for a Wi-Fi printer: the listener on 127.0.0.1. */
    private static void choosePrinter(ServerSocket printer) {
        Context app = RuntimeEnvironment.getApplication();
        SettingsManager settings = new SettingsManager(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(settings.getPrinterTypeKey(), "DatecsCMP30Printer")
                .putString(settings.getPrinterConnectionKey(), "WiFi")
                .putString(settings.getPrinterAddressWifiKey(), "127.0.0.1:" + printer.getLocalPort())
                .putString(settings.getPrinterPaperTypeKey(), "ROLL")
                .putString(settings.getPrinterIntervalKey(), "Min")
                .putString(settings.getPrinterQualityKey(), "Best")
                .commit();
    }
}
