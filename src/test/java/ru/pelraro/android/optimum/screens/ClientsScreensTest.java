package ru.pelraro.android.optimum.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import ru.pelraro.android.optimum.core.ClientViewActivity;
import ru.pelraro.android.optimum.core.ClientsListActivity;
import ru.pelraro.android.optimum.core.R;

/** Clients: the drawer's Clients lists the server's clients; a client's row opens its view. */
public class ClientsScreensTest extends RegisteredScreensTest {

    @Test
    public void clientsListShowsServerClientsAndOpensClient() throws Exception {
        ClientsListActivity list = openFromDrawer(R.id.nav_clients, "cdc.intent.action.CLIENTS_LIST", ClientsListActivity.class);
        View alpha = waitForRow(list, "5 Market Lane");
        assertTrue(holds(alpha, "Alpha"));
        waitForRow(list, "Delta");
        waitForRow(list, "Gamma");
        assertNotFinishing(list);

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
        for (int i = 0; i < client.getFragmentCount(); i++)
            assertTrue("tab " + client.getFragmentTitle(i) + " shown in " + shown,
                    shown.toString().contains("[" + client.getFragmentTitle(i) + "]"));
    }
}
