/*
 * Pairs a dashboard card with its stored preference item. Visibility, fixed state and sort order
 * are read and written by delegating each getter and setter to that item.
 */
package ru.pelraro.android.optimum.core.dashboard.base;

import ru.pelraro.android.optimum.logic.dashboard.DashboardPrefItem;

public class DashboardCardShell {
    private DashboardCard _card;
    private DashboardPrefItem _pref;

    public DashboardCardShell(DashboardCard card) {
        _card = card;
    }

    public void setVisible(boolean value) {
        _pref.setVisible(value);
    }

    public void setFixed(boolean value) {
        _pref.setFixed(value);
    }

    public void setOrder(int order) {
        _pref.setSortOrder(order);
    }

    public boolean isVisible() {
        return _pref.isVisible();
    }

    public boolean isFixed() {
        return _pref.isFixed();
    }

    public int getOrder() {
        return _pref.getSortOrder();
    }

    public DashboardCard getCard() {
        return _card;
    }

    public DashboardPrefItem getPrefs() {
        return _pref;
    }

    /**
     * Must be called before any preference getter or setter, since they all dereference this
     * field. The setters then change the given item itself rather than a copy.
     */
    public void applyPreferences(DashboardPrefItem item) {
        _pref = item;
    }
}
