/*
 * Groups cards into one dashboard row whose width is counted in columns, summing each card's
 * getColumns to decide whether another card fits.
 */
package ru.pelraro.android.optimum.core.dashboard.base;

import java.util.ArrayList;

public class DashboardRow {
    private ArrayList<DashboardCard> _cards;
    private int _countColumns;

    public DashboardRow(int countColumns) {
        _countColumns = countColumns;
        _cards = new ArrayList<>();
    }

    /**
     * An empty row always accepts, so an oversized card still gets a row of its own. With 2
     * columns and a 1-column card present, another 1-column card fits (1+1=2) but a 2-column card
     * does not (3). add does not check this itself.
     */
    public boolean canAdd(DashboardCard card) {
        int count = calcCount();
        return count == 0 || (count + card.getColumns() <= _countColumns);
    }

    private int calcCount() {
        int result = 0;
        for (DashboardCard card : _cards) {
            result += card.getColumns();
        }
        return result;
    }

    public void add(DashboardCard card) {
        _cards.add(card);
    }

    public ArrayList<DashboardCard> getCards() {
        return _cards;
    }
}
