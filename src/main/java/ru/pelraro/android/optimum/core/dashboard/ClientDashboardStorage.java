/*
 * Builds the card list for one client's dashboard. Which cards it picks depends on whether a
 * client id is given, whether that client has coordinates and which tabs are visible. Each chosen
 * card gets a bundle naming the client and the client view page that its "more" action opens,
 * looked up in the static card-id map. The list is built once in the constructor, and every
 * getCards call returns that same instance.
 */
package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.ClientViewActivity;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientAddressWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientDebtWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientDocumentsWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientEventsWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientImagesWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientInfoWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientVisitWidget;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientDashboardStorage implements IDashboardStorage {
    private Context _context;
    private int _clientId;
    private List<DashboardCard> _cards;

    public static final int ID_CLIENT_INFO = 0;
    public static final int ID_CLIENT_ADDRESS = 1;
    public static final int ID_CLIENT_IMAGE = 2;
    public static final int ID_CLIENT_VISIT = 3;
    public static final int ID_CLIENT_DEBT = 4;
    public static final int ID_CLIENT_DOCUMENTS = 5;
    public static final int ID_CLIENT_EVENTS = 6;;

    /**
     * Created lazily on the first getMoreIds call and shared by all instances.
     */
    private static SparseIntArray sMoreIds;

    // card id -> client view page opened by "more"
    public static SparseIntArray getMoreIds() {
        if (sMoreIds == null) {
            sMoreIds = new SparseIntArray();
            sMoreIds.put(ID_CLIENT_INFO, 1);
            sMoreIds.put(ID_CLIENT_ADDRESS, 1);
            sMoreIds.put(ID_CLIENT_IMAGE, 6);
            sMoreIds.put(ID_CLIENT_VISIT, 2);
            sMoreIds.put(ID_CLIENT_DEBT, 3);
            sMoreIds.put(ID_CLIENT_DOCUMENTS, 7);
            sMoreIds.put(ID_CLIENT_EVENTS, 4);
        }
        return sMoreIds;
    }

    public ClientDashboardStorage(Context context, int clientId) {
        _context = context;
        _clientId = clientId;

        _cards = createCards();
    }

    @Override
    public List<DashboardCard> getCards() {
        return _cards;
    }

    private List<DashboardCard> createCards() {
        List<DashboardCard> list = new ArrayList<>();

        list.add(new ClientInfoWidget(_context));

        // A client id of -1 means no client, so the dashboard then holds only the info card.
        if (_clientId != -1) {
            Person client = Persons.getClient(_clientId);
            if (client != null) {
                // The address card is added only when the client is found and has coordinates.
                if (client.getCoordinates() != null) {
                    list.add(new ClientAddressWidget(_context));
                }
            }
        }
        // Adding order here is display order, because the manager fills rows in list order. The
        // images card needs only a client id, while each of the next four follows the visibility
        // of its tab.
        if (_clientId != -1) {
            TabsManager tm = Services.getTabsManager();
            list.add(new ClientImagesWidget(_context));
            if (tm.isTabVisible(TabType.Routes)) {
                list.add(new ClientVisitWidget(_context));
            }
            if (tm.isTabVisible(TabType.Balances)) {
                list.add(new ClientDebtWidget(_context));
            }
            if (tm.isTabVisible(TabType.Documents)) {
                list.add(new ClientDocumentsWidget(_context));
            }
            if (tm.isTabVisible(TabType.Events)) {
                list.add(new ClientEventsWidget(_context));
            }
        }

        for (DashboardCard card : list) {
            Bundle bundle = new Bundle();
            // SparseIntArray.get returns 0 for an id with no entry, so a card whose id is not in
            // the map gets page 0.
            ClientViewActivity.updateBundle(bundle, getMoreIds().get(card.getId()), _clientId);
            card.setArguments(bundle);
        }
        return list;
    }
}
