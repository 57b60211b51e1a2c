/*
 * Holds one dashboard card together with the preference record attached to it later, and answers
 * visibility, fixed state and sort order by reading that record.
 */
package ru.pelraro.android.optimum.baseui.dashboard.base;

import ru.pelraro.android.optimum.logic.dashboard.DashboardPrefItem;

/**
 * Pairs a card with its stored preferences (visibility, fixed state, order); the preference
 * accessors need applyPreferences to have been called first.
 */
public class DashboardCardShell {
    private DashboardCard _card;
    private DashboardPrefItem _pref;

    public DashboardCardShell(DashboardCard card) {
        _card = card;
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
     * Replaces the record outright, while the card set in the constructor never changes, so the
     * same shell can be pointed at fresh preferences.
     */
    public void applyPreferences(DashboardPrefItem item) {
        _pref = item;
    }
}
