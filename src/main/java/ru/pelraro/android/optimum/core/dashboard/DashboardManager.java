/*
 * Takes cards from a fresh storage and packs them, in list order, into rows of a fixed column
 * count, two by default. A card's loader id is its index in the card list, and getLoaderId and
 * getByLoaderId convert between the two.
 */
package ru.pelraro.android.optimum.core.dashboard;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardRow;

public class DashboardManager implements IDashboardManager {
    private int _columnsCount;

    private ArrayList<DashboardRow> _dashboard;

    private List<DashboardCard> _cards;
    private IDashboardStorageFactory _storageFactory;

    public DashboardManager(IDashboardStorageFactory storageFactory) {
        this(storageFactory, 2);
    }

    public DashboardManager(IDashboardStorageFactory storageFactory, int cols) {
        _columnsCount = cols;
        _dashboard = new ArrayList<>();
        _storageFactory = storageFactory;

        reload();
    }

    @Override
    public int getColumnCount() {
        return _columnsCount;
    }

    /**
     * Creates default dashboard layout
     */
    private void createDashboard() {
        // One row is always created, so an empty card list still gives a row count of 1.
        _dashboard.clear();
        DashboardRow row = new DashboardRow(_columnsCount);
        _dashboard.add(row);

        for (DashboardCard card : _cards) {
            // A card that does not fit starts a new row; earlier rows are never revisited to fill
            // gaps.
            if (row.canAdd(card)) {
                row.add(card);
            } else {
                row = new DashboardRow(_columnsCount);
                _dashboard.add(row);
                row.add(card);
            }
        }
    }

    @Override
    public int getRowCount() {
        return _dashboard.size();
    }

    @Override
    public DashboardRow getDashboardRow(int row) {
        return _dashboard.get(row);
    }

    @Override
    public int getLoaderId(DashboardCard card) {
        return _cards.indexOf(card);
    }

    @Override
    public DashboardCard getByLoaderId(int id) {
        return _cards.get(id);
    }

    /**
     * Replaces the card list, so loader ids handed out before may point to other cards afterward.
     */
    public void reload() {
        _cards = _storageFactory.createStorage().getCards();
        createDashboard();
    }

    @Override
    public int getCardsCount() {
        return _cards.size();
    }

    @Override
    public boolean isEmpty() {
        return getCardsCount() == 0;
    }
}
