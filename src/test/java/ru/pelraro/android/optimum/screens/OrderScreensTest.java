package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.supervisor.SVProductsListActivity;

/** Products with the server's stock. */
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
}
