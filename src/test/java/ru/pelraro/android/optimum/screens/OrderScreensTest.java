package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.supervisor.SVDocumentViewActivity;
import ru.pelraro.android.optimum.supervisor.SVDocumentsListActivity;
import ru.pelraro.android.optimum.supervisor.SVProductsListActivity;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import stubs.syncserver.ServerData;

/** Products with the server's stock; an order for a client from the editor to the server. */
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
    }

    /**
     * An order for Corner Shop Alpha (price list 1) started as the documents list starts it:
     * 3 Apple Juice and 2 Orange Juice through the number pad give 454.70; saved as accepted it
     * is listed and the next sync sends it with its rows.
     */
    @Test
    public void orderForClientIsSavedListedAndSent() throws Exception {
        SVDocumentViewActivity view = newOrder();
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
     * With agent attribute 136 an order may not exceed its warehouse's stock: 99 Crisps Salt
     * (45 in the agent's warehouse 950) are refused with the program's message and become 45.
     */
    @Test
    public void amountOverStockIsRefused() throws Exception {
        SVDocumentViewActivity view = newOrder();
        enter(view, "Crisps Salt", R.id.button_nine, R.id.button_nine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(view.getString(R.string.MSG_AMOUNT_RECTRICTION_WAREHOUSE), ShadowToast.getTextOfLatestToast());
        assertTrue(holds(waitForRow(view, "Crisps Salt"), "45 pc"));
    }

    /** An order for Corner Shop Alpha in its editor, started as the documents list starts it. */
    private SVDocumentViewActivity newOrder() throws Exception {
        SVDocumentsListActivity list = openFromDrawer(R.id.nav_docs, "cdc.intent.action.DOCUMENTS_LIST", SVDocumentsListActivity.class);
        DocumentRunner.create(list, 1001, 0, false);
        waitFor("document view started", () -> shadowOf(list).peekNextStartedActivity() != null);
        return open(shadowOf(list).getNextStartedActivity(), SVDocumentViewActivity.class);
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
