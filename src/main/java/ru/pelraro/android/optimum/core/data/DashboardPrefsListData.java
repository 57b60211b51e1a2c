/*
 * Holds the dashboard card list from MainDashboardStorage for reordering. onItemMove swaps cards
 * in place, and save writes each card's position into its order before storing.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import ru.pelraro.android.optimum.core.dashboard.MainDashboardStorage;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCardShell;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

public class DashboardPrefsListData extends InitableImpl {

    private MainDashboardStorage _storage;

    ArrayList<DashboardCardShell> _list;

    @Override
    public void init(Bundle extras) {
        _storage = new MainDashboardStorage(getContext());
        _list = _storage.getList();
    }

    public ArrayList<DashboardCardShell> getList() {
        return _list;
    }

    public void save() {
        // Each card's order becomes its list index, so the first card gets 0.
        for (int i = 0; i < _list.size(); i++) {
            _list.get(i).setOrder(i);
        }

        _storage.save();
    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps exactly two positions; a longer move takes repeated one-step calls.
        Collections.swap(_list, fromPosition, toPosition);
    }
}
