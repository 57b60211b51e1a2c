package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.RegistrationSteps;
import ru.pelraro.android.optimum.core.ProductViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.charts.BarDateValueChart;
import ru.pelraro.android.optimum.core.fragments.ProductHistoryViewFragment;
import ru.pelraro.android.optimum.core.prefs.CommonPrefsActivity;
import ru.pelraro.android.optimum.core.prefs.FiscalPrefsActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.database.TestRows;
import ru.pelraro.android.optimum.logic.DocumentNumberManager;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;
import ru.pelraro.android.optimum.supervisor.SVProductsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.fiscal.YarusRegister;
import stubs.syncserver.ServerData;

/**
 * Products with the server's stock; an order for a client from the editor to the server; a cash
 * invoice from the editor to the fiscal register.
 */
public class OrderScreensTest extends RegisteredScreensTest {

    /**
     * The catalog (product tree 1 and the products of type 225) lists the server's products with
     * the stock of its warehouse (DS_StoresAmounts, shown by agent attribute 126) and of the
     * agent's van (DS_Items_Amounts).
     */
    @Test
    public void productsListShowsServerStock() throws Exception {
        SVProductsListActivity list = openFromDrawer(R.id.nav_products, "cdc.intent.action.PRODUCTS_LIST", SVProductsListActivity.class);
        View row = waitForRow(list, "Apple Juice");
        StringBuilder shown = new StringBuilder();
        texts(row, shown);
        assertTrue(shown.toString(), shown.toString().matches(".*warehouse.*120.*van.*12.*"));
        StringBuilder paprika = new StringBuilder();
        texts(waitForRow(list, "Crisps Paprika"), paprika);
        assertTrue(paprika.toString(), paprika.toString().matches(".*warehouse.*0.*van.*4.*"));
        assertNotFinishing(list);

        // the product's card: its units page lists each unit, its ratio under its name, under the units' converter
        ProductViewActivity product = open(clickRow(list, waitForRow(list, "Still Water")), ProductViewActivity.class);
        ((ViewPager) product.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        View piece = waitForRow(product, "piece (pc)"), box = waitForRow(product, product.getString(R.string.unit_ratio, "12"));
        assertTrue(holds(piece, product.getString(R.string.unit_ratio, "1")) && holds(box, "box"));
        ((View) piece.getParent()).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Rect name = shownAt(piece.findViewById(R.id.unitTitle)), ratio = shownAt(piece.findViewById(R.id.unitRatio)), next = shownAt(box);
        Rect screen = new Rect(0, 0, product.getWindow().getDecorView().getWidth(), product.getWindow().getDecorView().getHeight());
        assertTrue(name + " " + ratio + " " + next, !name.isEmpty() && name.bottom <= ratio.top && ratio.bottom <= next.top && screen.contains(next));
        Rect field = shownAt(product.findViewById(R.id.left_value)); // the converter's amount, empty until typed
        assertTrue("a finger's width " + field, field.width() >= 48 * product.getResources().getDisplayMetrics().density);
    }

    /**
     * The product card's sales history has a filter: Apple Juice went to Alpha (order A-50001,
     * invoice V-50004), to Beta (invoice A-50007) and to Gamma (invoices B-50009, I-50008); client Beta
     * leaves Beta's sale, type Invoice (client All again) the four invoices. Picked by a finger's taps on the toolbar's filter icon,
     * the drawer's rows and Apply.
     */
    @Test
    public void productHistoryIsFilteredByClientAndDocumentType() throws Exception {
        SVProductsListActivity list = openFromDrawer(R.id.nav_products, "cdc.intent.action.PRODUCTS_LIST", SVProductsListActivity.class);
        ProductViewActivity product = open(clickRow(list, waitForRow(list, "Apple Juice")), ProductViewActivity.class);
        tapMiddle(product, ((TabLayout) product.findViewById(R.id.tabLayout)).getTabAt(1).view);
        waitFor("the history lists the five sales", () -> history(product, "A-50001", "V-50004", "A-50007", "B-50009", "I-50008"));

        filter(product, product.getString(R.string.messages_filter_client), "Beta");
        waitFor("client Beta's sale only", () -> history(product, "A-50007"));

        filter(product, product.getString(R.string.messages_filter_client), product.getString(R.string.all),
                product.getString(R.string.document_type_filter_caption), "Invoice");
        waitFor("the invoices only", () -> history(product, "V-50004", "A-50007", "B-50009", "I-50008"));
    }

    /** Whether the history tab lists exactly the sales of these document numbers (of the five sold). */
    private static boolean history(ProductViewActivity product, String... numbers) {
        View page = null;
        for (Fragment f : product.getSupportFragmentManager().getFragments())
            if (f instanceof ProductHistoryViewFragment)
                page = f.getView();
        List<String> shown = Arrays.asList(numbers);
        for (String number : new String[] {"A-50001", "V-50004", "A-50007", "B-50009", "I-50008"})
            if ((findRow(page, number) != null) != shown.contains(number))
                return false;
        return true;
    }

    /**
     * The product card's sales history charts Apple Juice sold 3, 1 and 6 on three days; a finger's
     * tap on the middle bar (the axis runs a step beyond the days on each side), the second day's,
     * shows the marker with that day's 1 and its fall of 2 from the first day.
     */
    @Test
    public void salesHistoryChartTapShowsTheDaysValueAndChange() throws Exception {
        SVProductsListActivity list = openFromDrawer(R.id.nav_products, "cdc.intent.action.PRODUCTS_LIST", SVProductsListActivity.class);
        ProductViewActivity product = open(clickRow(list, waitForRow(list, "Apple Juice")), ProductViewActivity.class);
        ((ViewPager) product.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        BarDateValueChart[] chart = new BarDateValueChart[1];
        waitFor("the history's chart", () -> (chart[0] = RegistrationSteps.find(product.getWindow().getDecorView(),
                BarDateValueChart.class)) != null && !chart[0].isEmpty() && chart[0].getHeight() > 0);
        MapScreensTest.tap(product, chart[0], new Point(chart[0].getWidth() / 2, chart[0].getHeight() / 2));
        View marker = chart[0].getMarker();
        assertEquals("1", ((TextView) marker.findViewById(R.id.value)).getText().toString());
        assertEquals("-2", ((TextView) marker.findViewById(R.id.change)).getText().toString());
    }

    /**
     * An order for Corner Shop Alpha (price list 1) started as the documents list starts it:
     * 3 Apple Juice and 2 Orange Juice through the number pad give 454.70; saved as accepted it
     * is listed and the next sync sends it with its rows.
     */
    @Test
    public void orderForClientIsSavedListedAndSent() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        enter(view, "Apple Juice", R.id.button_three);
        assertTrue(holds(waitForRow(view, "Apple Juice"), "269.70"));
        enter(view, "Orange Juice", R.id.button_two);
        assertTrue(holds(waitForRow(view, "Orange Juice"), "185.00"));

        shadowOf(view).clickMenuItem(Menu.FIRST + 700);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        waitFor("order saved", view::isFinishing);

        SVDocumentsListActivity saved = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        assertTrue(holds(waitForRow(saved, "454.70"), "Alpha"));

        Intent done = sync(SynchronizationHelper.getDefaultBuilder(RuntimeEnvironment.getApplication(), true).build());
        assertTrue(done.getBooleanExtra(SynchronizationService.KEY_SUCCESS, false));
        assertEquals(1, server.data().documents().size());
        ServerData.Document sent = server.data().documents().get(0);
        assertEquals(1001, sent.clientId);
        assertEquals(454.70, sent.sum, 0.001);
        byte[] order = server.data().uploads(1).get(0).payload;
        assertTrue("the order's rows", contains(order, 2001) && contains(order, 2002));
    }

    /**
     * With agent attribute 194 (several documents in a package) an order for Alpha of 3 Apple Juice
     * gets a second order by the add icon of the editor's drawer (toolbar button, "Document
     * package"); the drawer lists 1 and 2, 2 shown, and the delete icon of 2 takes it out: the
     * editor opens again on the first order, its Apple Juice at 269.70, the drawer listing 1 only.
     * Finger taps through the window.
     */
    @Test
    public void orderAddedToPackageIsDeletedBackToTheFirst() throws Exception {
        TestRows.agentAttribute(Services.getDbMaintainer().getWritableDatabase(), 601, 194, "1");
        ActivityController<SVDocumentViewActivity> editor = Robolectric.buildActivity(SVDocumentViewActivity.class, documentIntent(0)).setup();
        SVDocumentViewActivity first = editor.get();
        enter(first, "Apple Juice", R.id.button_three);
        tapMiddle(first, drawerButton(first));
        tapMiddle(first, shownRow(first.findViewById(R.id.drawer_menu), first.getString(R.string.document_session)).findViewById(R.id.icon));

        SVDocumentViewActivity second = editor.get(); // the editor opens again on the new order
        tapMiddle(second, drawerButton(second));
        TextView one = (TextView) textView(second.findViewById(R.id.drawer_menu), "1"), two = (TextView) textView(second.findViewById(R.id.drawer_menu), "2");
        assertTrue("1 and 2 listed, 2 shown", second != first && one != null && two != null && bold(two));
        tapMiddle(second, ((View) two.getParent()).findViewById(R.id.delete));

        SVDocumentViewActivity back = editor.get();
        assertTrue(back != second && holds(waitForRow(back, "Apple Juice"), "269.70"));
        tapMiddle(back, drawerButton(back));
        one = (TextView) textView(back.findViewById(R.id.drawer_menu), "1");
        assertTrue("1 listed only, shown", one != null && bold(one) && textView(back.findViewById(R.id.drawer_menu), "2") == null);
        assertNotFinishing(back);
    }

    /**
     * With the number template "A-" (agent attribute 1131) and numbers unique without their prefix
     * (1132 unset), a new order is numbered A-1 on its header page: the template's prefix is kept.
     */
    @Test
    public void newOrderNumberKeepsTheTemplatePrefix() throws Exception {
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        TestRows.agentAttribute(db, 601, 1131, "A-");
        DocumentNumberManager.getInstance().OnDatabaseLoaded(db); // as on the database's loading
        SVDocumentViewActivity view = newDocument(0);
        assertTrue(holds(waitForRow(view, "Number"), "A-1"));
    }

    /** Whether the drawer's document number is bold, as the document shown is. */
    private static boolean bold(TextView number) {
        return number.getTypeface() != null && number.getTypeface().getStyle() == Typeface.BOLD;
    }

    /** The toolbar's button that opens the editor's drawer. */
    private static View drawerButton(Activity screen) {
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        throw new AssertionError("no drawer button in the toolbar");
    }

    /**
     * The number pad switched to its calculator in its mode menu: 2 + 3 = reads 5; erased, 7 typed
     * and + 1 = make 8 (the number typed after a result is the next left operand), and 8 Apple
     * Juice come to 719.20 in the order. Finger taps on the pad's keys.
     */
    @Test
    public void calculatorTakesNumberTypedAfterResult() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        waitForRow(view, "Apple Juice").findViewById(R.id.productEditor).findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : new int[] {R.id.popup, R.id.button_two, R.id.button_add, R.id.button_three, R.id.button_result,
                R.id.button_delete, R.id.button_seven, R.id.button_add, R.id.button_one, R.id.button_result, R.id.btn_ok}) {
            View key = pad.findViewById(id);
            MapScreensTest.tap(pad, key, new Point(key.getWidth() / 2, key.getHeight() / 2));
            if (id == R.id.popup) // the pad's mode menu
                tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView(), "Calculator");
        }
        StringBuilder shown = new StringBuilder();
        texts(waitForRow(view, "Apple Juice"), shown);
        assertTrue(shown.toString(), shown.toString().contains("719.20"));
    }

    /**
     * With agent attributes 132 (deny) and 1078 a non-cash order over the client's credit limit is
     * offered cut to the sum the limit allows: 20 Apple Juice and 20 Orange Juice (3 648.00) by bank
     * transfer for Alpha (balance 0, limit 3 000), still shown on the products page after the payment
     * type changed; Yes drops the last product, and saved again the order is listed at 1 798.00.
     */
    @Test
    public void orderOverCreditLimitIsCutToTheAllowedSum() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        enter(view, "Apple Juice", R.id.button_two, R.id.button_zero);
        enter(view, "Orange Juice", R.id.button_two, R.id.button_zero);
        View payment = waitForRow(view, view.getString(R.string.payment_type));
        tapMiddle(view, shownRow((View) payment.getParent(), view.getString(R.string.payment_type)));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bank transfer");
        // the products page: one editor, the order's rows in it
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.container_editor)).getChildCount());
        assertTrue(holds(waitForRow(view, "Apple Juice"), "1 798.00"));

        tapMiddle(view, view.findViewById(Menu.FIRST + 700));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view.getString(R.string.btn_yes));
        waitFor("the offer to cut the order", () -> holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                view.getString(R.string.dialog_use_autotruncation)));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view.getString(R.string.btn_yes));

        tapMiddle(view, view.findViewById(Menu.FIRST + 700));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view.getString(R.string.btn_yes));
        String emptied = view.getString(R.string.MSG_NO_ITEMS_IN_DOCUMENT);
        assertFalse(emptied, holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), emptied));
        waitFor("order saved", view::isFinishing);
        SVDocumentsListActivity saved = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        assertTrue(holds(waitForRow(saved, "1 798.00"), "Alpha"));
    }

    /**
     * With the order limit check set to change the payment type instead (132 = 3), the same order
     * by bank transfer is offered cash when saved; Yes keeps its products (the offer is answered
     * as itself, not as the offer to cut, which would cut the order to nothing).
     */
    @Test
    public void orderOverCreditLimitOfferedCashKeepsItsProducts() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        Order.setBalanceChecking(ItemsDocument.BalanceChecking.ChangePaymentTypeOnAccept);
        enter(view, "Apple Juice", R.id.button_two, R.id.button_zero);
        enter(view, "Orange Juice", R.id.button_two, R.id.button_zero);
        View payment = waitForRow(view, view.getString(R.string.payment_type));
        tapMiddle(view, shownRow((View) payment.getParent(), view.getString(R.string.payment_type)));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bank transfer");

        tapMiddle(view, view.findViewById(Menu.FIRST + 700));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view.getString(R.string.btn_yes));
        waitFor("the offer of cash", () -> holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                view.getString(R.string.dialog_use_cash_payment_type)));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view.getString(R.string.btn_yes));
        assertTrue(holds(waitForRow(view, "Orange Juice"), "1 850.00"));
    }

    /**
     * Recommended amounts of type 13 (agent attribute 45 = 13), shown in every order (1004 = 1):
     * Alpha's products (DS_FacesItems) give Apple Juice the text "2#2026-01-10 00:00:00", only
     * quantity and date, and Orange Juice "6#2026-01-10 00:00:00#1". A new order for Alpha opens,
     * the short text taken as no text, and its Orange Juice row recommends 6.
     */
    @Test
    public void orderShowsRecommendedAmountsBesideAnItemWithShortText() throws Exception {
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        TestRows.insert(db, "DS_Attributes", "AttrID", 45, "AttrTypeID", 1, "AttrName", "Recommended amounts");
        TestRows.insert(db, "DS_FacesAttributes", "fID", 601, "AttrID", 45, "AttrValueID", 13, "DefaultValue", 0);
        TestRows.agentAttribute(db, 601, 1004, "1");
        TestRows.insert(db, "DS_FacesItems", "fID", 1001, "DictID", 1, "ID", 2001, "iAmount", 1.0, "iPrice", 89.90,
                "ParaText", "2#2026-01-10 00:00:00");
        TestRows.insert(db, "DS_FacesItems", "fID", 1001, "DictID", 1, "ID", 2002, "iAmount", 1.0, "iPrice", 92.50,
                "ParaText", "6#2026-01-10 00:00:00#1");
        StringBuilder shown = new StringBuilder();
        texts(waitForRow(newDocument(0), "Orange Juice"), shown);
        assertTrue(shown.toString(), shown.toString().contains("Рек: 6")); // the row's default info line
    }

    /**
     * The sync data's restriction rule 8001 lets an order hold Still Water only as 12 boxes, or
     * none: an order of 1 Still Water saved is refused with the program's message naming the
     * product ("The quantity of product Still Water 0.5 l must be 12 box."), and the editor stays.
     */
    @Test
    public void orderBreakingProductRestrictionIsRefusedNamingTheProduct() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        enter(view, "Still Water", R.id.button_one);
        tapMiddle(view, view.findViewById(Menu.FIRST + 700));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view.getString(R.string.btn_yes));
        String product = view.getString(R.string.product_descritpion_template, "Still Water 0.5 l");
        waitFor("the refusal naming " + product, () -> holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), product));
        assertFalse(view.isFinishing());
    }

    /**
     * An order's products page shows one of its two columns, the amount and the facings (attribute
     * 16000201 of the order type): a finger's tap on the column header, "Go to column" and Facings
     * in its menus, and the header shows Facings.
     */
    @Test
    public void headerMenuGoesToThePickedColumn() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        waitForRow(view, "Orange Juice");
        swipeLeft(view, view.findViewById(R.id.viewPager)); // to the products page
        View header = view.findViewById(R.id.header);
        assertTrue(holds(header, view.getString(R.string.item_amount)));
        pickInHeaderMenu(view, R.id.goto_column, "  Facings"); // ">" marks the column shown first
        assertTrue(holds(header, "Facings") && !holds(header, view.getString(R.string.item_amount)));
    }

    /** On a wide screen "Columns shown" 2 in the header's menu shows both columns' titles, and an editor of each in the rows. */
    @Test
    @Config(qualifiers = "w720dp-h640dp-land-xhdpi")
    public void headerMenuShowsTwoColumnsSideBySide() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        waitForRow(view, "Orange Juice");
        swipeLeft(view, view.findViewById(R.id.viewPager)); // to the products page
        pickInHeaderMenu(view, R.id.count_column, "  2");
        frames(view.getWindow().getDecorView());
        View header = view.findViewById(R.id.header);
        assertTrue(holds(header, "Facings") && holds(header, view.getString(R.string.item_amount)));
        ViewGroup editors = view.findViewById(R.id.productEditor);
        assertTrue("two editors side by side", editors.getChildCount() == 2 && editors.getChildAt(1).getWidth() > 0
                && editors.getChildAt(1).getRight() <= editors.getWidth());
    }

    /** Finger taps on the products page's column header, the item of its menu and the entry of that item's submenu. */
    private static void pickInHeaderMenu(Activity screen, int item, String entry) {
        tapMiddle(screen, screen.findViewById(R.id.header));
        pickInPopupMenu(item, entry);
    }

    /**
     * With agent attribute 136 an order may not exceed its warehouse's stock: 99 Crisps Salt
     * (45 in the agent's warehouse 950) are refused with the program's message and become 45.
     */
    @Test
    public void amountOverStockIsRefused() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        enter(view, "Crisps Salt", R.id.button_nine, R.id.button_nine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(view.getString(R.string.MSG_AMOUNT_RECTRICTION_WAREHOUSE), ShadowToast.getTextOfLatestToast());
        assertTrue(holds(waitForRow(view, "Crisps Salt"), "45 pc"));
    }

    /**
     * The products page's "Copy from previous document" in a new order for Alpha takes the items
     * of its last order A-50001 (3 Apple Juice, 2 Crisps Salt...) and leaves out its Grape Juice,
     * no longer sold: a product in no product tree.
     */
    @Test
    public void copyFromPreviousOrderLeavesOutProductGoneFromCatalog() throws Exception {
        SVDocumentViewActivity view = newDocument(0);
        waitForRow(view, "Orange Juice");
        swipeLeft(view, view.findViewById(R.id.viewPager)); // to the products page
        shadowOf(view).clickMenuItem(R.id.action_copy_prev);
        waitFor("the items copied", () -> view.getString(R.string.copy_prev_doc_content_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(holds(waitForRow(view, "Apple Juice"), "269.70") && holds(waitForRow(view, "Crisps Salt"), "148.60"));
    }

    /**
     * The company's script for accepted sessions (the sync data's session.Accept) prints a cash
     * invoice on the fiscal register chosen on its settings screen (the Yarus stand-in): 3 Apple
     * Juice and 2 Orange Juice make one receipt of those lines, and the invoice is marked printed
     * (1626). With the register stopped the script's error is shown and the invoice stays accepted.
     */
    @Test
    public void acceptedCashInvoiceIsPrintedOnFiscalRegister() throws Exception {
        YarusRegister register = new YarusRegister();
        int port = register.start(0);
        FiscalPrefsActivity prefs = Robolectric.buildActivity(FiscalPrefsActivity.class).setup().get();
        set(prefs, R.string.pref_fiscal_type_key, prefs.getString(R.string.fiscal_yarus));
        set(prefs, R.string.pref_fiscal_connection_type_key, "WiFi");
        set(prefs, R.string.pref_fiscal_address_wifi_key, "127.0.0.1:" + port);

        SVDocumentViewActivity printed = saveInvoice();
        waitFor("the script is done, the receipt closed", () -> printed.isFinishing() && register.receipts().size() == 1);
        List<YarusRegister.Line> lines = register.receipts().get(0).lines;
        assertEquals(2, lines.size());
        assertEquals("Apple Juice", lines.get(0).name);
        assertEquals(269.70, lines.get(0).sum(), 0.001);
        assertEquals("Orange Juice", lines.get(1).name);
        assertEquals(185.00, lines.get(1).sum(), 0.001);
        assertEquals(1, number("SELECT COUNT(*) FROM DS_DocsAttributes WHERE AttrID = 1626"));

        register.stop();
        SVDocumentViewActivity unprinted = saveInvoice();
        waitFor("the script's error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The receipt was not printed"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the script is done", unprinted::isFinishing);
        assertEquals(1, register.receipts().size());
        assertEquals(1, number("SELECT COUNT(*) FROM DS_DocsAttributes WHERE AttrID = 1626"));
        assertEquals(7, number("SELECT fState FROM DS_Orders WHERE OrdType = 1 ORDER BY rowid DESC LIMIT 1"));
    }

    /**
     * Barcodes scanned in an order's editor (menu "Scan barcode"; the scanner, declared in the
     * manifest, answers as Android delivers it, to the paused editor): each of two products found
     * opens its amount on the number pad, an unknown code is refused. With the one-line screen
     * keyboard chosen in the settings the editor opens, its keys show their words and 4 typed on its
     * keys reads in its field and is kept.
     */
    @Test
    public void scannedProductsAreSelectedAndScreenKeyboardTypes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SVDocumentViewActivity> editor = Robolectric.buildActivity(SVDocumentViewActivity.class, documentIntent(0)).setup();
        SVDocumentViewActivity view = editor.get();
        waitForRow(view, "Orange Juice");
        swipeLeft(view, view.findViewById(R.id.viewPager)); // to the products page
        for (String[] scanned : new String[][] {{"4601234000017", "Apple Juice"}, {"4601234000024", "Orange Juice"}}) {
            scan(editor, scanned[0]);
            Dialog pad = ShadowDialog.getLatestDialog();
            assertTrue(scanned[1], pad.isShowing() && holds(pad.findViewById(R.id.title), scanned[1]));
            pad.findViewById(R.id.btn_cancel).performClick();
        }
        scan(editor, "4601234000093");
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());

        set(openFromDrawer(R.id.nav_settings, null, CommonPrefsActivity.class), R.string.pref_key_input_method, "pref_keyboard_one_line");
        SVDocumentViewActivity typed = newDocument(0);
        swipeLeft(typed, typed.findViewById(R.id.viewPager));
        waitForRow(typed, "Apple Juice").findViewById(R.id.productEditor).findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int key : new int[] {R.id.four, R.id.enter}) { // tapped on the screen keyboard
            View shown = typed.findViewById(key);
            assertTrue("key shown", shown.isShown() && shown.getHeight() > 0);
            MapScreensTest.tap(typed, shown, new Point(shown.getWidth() / 2, shown.getHeight() / 2));
        }
        for (int box : new int[] {R.id.erase, R.id.edit}) { // a key's word and the typed amount fit in their boxes
            TextView shown = typed.findViewById(box);
            assertTrue(shown.getText() + " in " + shown.getWidth() + " px", shown.getLineCount() == 1 && shown.getPaint().measureText(
                    shown.getText().toString()) <= shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight());
        }
        assertTrue(holds(waitForRow(typed, "Apple Juice"), "359.60"));
    }

    /** Picks "Scan barcode" and answers the scan screen it starts with the code (EAN-13). */
    private void scan(ActivityController<SVDocumentViewActivity> editor, String code) {
        while (shadowOf(editor.get()).getNextStartedActivityForResult() != null) { } // the screens started before
        shadowOf(editor.get()).clickMenuItem(R.id.action_barcode);
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanner = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(scanner, 0).activityInfo.name);
        editor.pause();
        shadowOf(editor.get()).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        editor.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a finger from right to left across the view. */
    static void swipeLeft(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int y = at[1] + view.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, y, 0));
        for (int x = 560; x >= 120; x -= 40)
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + (600 - x) / 4, MotionEvent.ACTION_MOVE, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 120, y, 0));
        frames(window); // while the page scrolls
    }

    /** A cash invoice of 3 Apple Juice and 2 Orange Juice, saved as accepted on its screen. */
    private SVDocumentViewActivity saveInvoice() throws Exception {
        SVDocumentViewActivity view = newDocument(1);
        enter(view, "Apple Juice", R.id.button_three);
        enter(view, "Orange Juice", R.id.button_two);
        shadowOf(view).clickMenuItem(Menu.FIRST + 700);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        return view;
    }

    /** Picks the value of a list setting, or types that of a text setting, in the setting's dialog. */
    private static void set(FragmentActivity screen, int key, String value) {
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
        Preference setting = settings.findPreference(screen.getString(key));
        setting.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ((DialogFragment) settings
                .getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        if (setting instanceof ListPreference) {
            int position = ((ListPreference) setting).findIndexOfValue(value);
            dialog.getListView().performItemClick(null, position, position);
        } else {
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int number(String sql) {
        try (Cursor c = Services.getDbMaintainer().getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** Types the amount on the number pad the product's amount cell opens. */
    private void enter(Activity view, String product, int... digits) throws Exception {
        waitForRow(view, product).findViewById(R.id.productEditor).findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pad = ShadowDialog.getLatestDialog();
        for (int digit : digits)
            pad.findViewById(digit).performClick();
        pad.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean contains(byte[] packet, int value) {
        ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 4 <= packet.length; i++)
            if (b.getInt(i) == value)
                return true;
        return false;
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
