/*
 * Drives the clients screens through helpers inherited from RegisteredScreensTest, such as
 * openFromDrawer, waitForRow, clickRow, open, texts, holds and shownAt. The first test opens the
 * list from the drawer and waits for the server's rows. It then opens a client from the intent its
 * row starts, checks the collected text holds each tab title in square brackets, taps the second
 * tab and opens the list's filter. The second draws the window into a bitmap under native graphics
 * and compares where a row's title and address are shown. The third feeds an adapter two items,
 * then one, laying the list out by hand after each.
 */
package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.ClientViewActivity;
import ru.pelraro.android.optimum.core.ClientsListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.listitems.ClientAdditionalInfoAdapter;
import ru.pelraro.android.optimum.logic.ClientAdditionalInfo;
import ru.pelraro.android.optimum.logic.docs.Document;

/** Clients: the drawer's Clients lists the server's clients; a client's row opens its view. */
public class ClientsScreensTest extends RegisteredScreensTest {

    @Test
    public void clientsListShowsServerClientsAndOpensClient() throws Exception {
        ClientsListActivity list = openFromDrawer(R.id.nav_clients, "cdc.intent.action.CLIENTS_LIST", ClientsListActivity.class);
        // The row is found by its address and then checked for the name, so one row must hold
        // both.
        View alpha = waitForRow(list, "5 Market Lane");
        assertTrue(holds(alpha, "Alpha"));
        waitForRow(list, "Delta");
        waitForRow(list, "Gamma");
        assertNotFinishing(list);

        // clickRow returns the intent the row starts, or null if it starts none.
        Intent view = clickRow(list, alpha);
        assertNotNull("a client's row opens its view", view);
        assertEquals("cdc.intent.action.CLIENT_VIEW", view.getAction());
        ClientViewActivity client = open(view, ClientViewActivity.class);
        assertNotFinishing(client);
        StringBuilder shown = new StringBuilder();
        texts(client.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("Alpha"));
        // its tabs: the client, its route visits, debts, events, targets...
        assertTrue("the client's view has tabs", client.getFragmentCount() > 1);
        // Each tab title must appear in the collected text wrapped in square brackets, for every
        // fragment the view reports.
        for (int i = 0; i < client.getFragmentCount(); i++)
            assertTrue("tab " + client.getFragmentTitle(i) + " shown in " + shown,
                    shown.toString().contains("[" + client.getFragmentTitle(i) + "]"));

        // the tab strip lies on screen under the pages, and a finger's tap on a tab turns to its page
        View second = ((TabLayout) client.findViewById(R.id.tabLayout)).getTabAt(1).view;
        Rect visible = new Rect();
        // getLocalVisibleRect returns false when the tab is wholly off screen, and a zero height
        // would mean the strip is squeezed out. The tap goes to the centre of the visible part, in
        // the tab's own coordinates.
        assertTrue("second tab on screen", second.getLocalVisibleRect(visible) && visible.height() > 0);
        MapScreensTest.tap(client, second, new Point(visible.centerX(), visible.centerY()));
        assertEquals(1, ((ViewPager) client.findViewById(R.id.viewPager)).getCurrentItem());

        // the list's filter: its attribute opens the attribute's values (none set on these clients)
        assertTrue(shadowOf(list).clickMenuItem(Menu.FIRST + 902));
        clickRow(list, waitForRow(list, list.getString(R.string.attribute)));
        ExpandableListView values = list.findViewById(R.id.filter_expandable_list);
        // The first entry of the values list is read as an IValue, and its name must be the
        // not-set text because these clients carry no value for the attribute.
        assertEquals(list.getString(R.string.not_set), ((IValue) values.getItemAtPosition(0)).name());
    }

    /** Drawn on the screen, a client's row shows its name and its address apart, not one over the other. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clientRowDrawsNameApartFromAddress() throws Exception {
        ClientsListActivity list = openFromDrawer(R.id.nav_clients, "cdc.intent.action.CLIENTS_LIST", ClientsListActivity.class);
        View row = waitForRow(list, "5 Market Lane");
        View root = list.getWindow().getDecorView();
        // One full draw of the window into an ARGB bitmap happens before the two rects are
        // measured.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect name = shownAt(row.findViewById(R.id.title)), address = shownAt(row.findViewById(R.id.address));
        assertTrue(name + " " + address, !name.isEmpty() && !address.isEmpty());
        // Rect.intersects is true for any overlap, so even one shared pixel row fails the test.
        assertFalse("name " + name + " over address " + address, Rect.intersects(name, address));
    }

    /** The client's additional information, given new documents after others were shown, shows the new ones only. */
    @Test
    public void additionalInfoShowsTheDocumentsGivenLast() {
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        ClientAdditionalInfoAdapter adapter = new ClientAdditionalInfoAdapter(home);
        list.setAdapter(adapter);
        // The RecyclerView is not attached to a window, so it is measured and laid out by hand at
        // an exact 720×1280. This runs after each setItems so that rows are created.
        Runnable layOut = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
        };
        adapter.setItems(Arrays.asList(new ClientAdditionalInfo.Item("Debts", new Date(), 1, new Document.ID(1, 1), null),
                new ClientAdditionalInfo.Item("Sales", new Date(), 1, new Document.ID(2, 1), null)));
        layOut.run();
        adapter.setItems(Collections.singletonList(new ClientAdditionalInfo.Item("Stock", new Date(), 1, new Document.ID(3, 1), null)));
        layOut.run();
        // Finishing the item animations detaches rows that are animating out, so the child count
        // reflects only the current items: one child, after the earlier two.
        list.getItemAnimator().endAnimations();
        StringBuilder shown = new StringBuilder();
        texts(list, shown);
        assertEquals(shown.toString(), 1, list.getChildCount());
        assertTrue(shown.toString(), holds(list, "Stock"));
    }
}
