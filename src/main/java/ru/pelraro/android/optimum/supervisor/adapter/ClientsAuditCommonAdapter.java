/*
 * Base adapter for the supervisor's client audit lists. It keeps the item list and search provider
 * and remembers the selected item by its search id rather than its position. It also builds
 * today's route of the current agent lazily, so subclasses can check points against it. Every
 * notifyDataSetChanged discards that route, so it is rebuilt at most once per data change.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.common.ISearchable;

public abstract class ClientsAuditCommonAdapter extends SearchableListAdapter {

    private final static String TAG = ClientsAuditCommonAdapter.class.getSimpleName();
    protected Context _context;
    protected LayoutInflater _inflater;

    /**
     * Search id of the selected item; -1 means no selection.
     */
    private int _selectedId = -1;
    /**
     * Cached route; null until getMineRoute first builds it.
     */
    private Route _mineRoute;

    private boolean _isHighlightEnable;

    public ClientsAuditCommonAdapter(Context context) {
        _isHighlightEnable = true;
        _context = context;
        _inflater = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public void setData(ArrayList<? extends ISearchable> listData) {
        if (listData != null)
            setList(listData);
        else
            clearData();

        initSearchProvider();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public ISearchable getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns no view; the concrete adapters draw the rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidateCache();
        super.notifyDataSetChanged();
    }

    /**
     * An out-of-range position clears the selection: position 5 in a 3-item list sets -1.
     */
    public void setSelected(int position) {
        if (position >= 0 && position < getCount())
            _selectedId = getItem(position).searchId();
        else
            _selectedId = -1;

        notifyDataSetChanged();
    }

    public void setSelected(ISearchable item) {
        _selectedId = item != null ? item.searchId() : -1;

        notifyDataSetChanged();
    }

    public int getSelectedId() {
        return _selectedId;
    }

    /**
     * Scans the list for the stored id. It returns -1 when nothing is selected or when the
     * selected item is no longer in the current list.
     */
    public int getSelectedPosition() {
        if (_selectedId != -1) {
            for (int i = 0; i < getCount(); ++i) {
                if (getItem(i).searchId() == _selectedId) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void setHighlightEnable(boolean highlightEnable) {
        _isHighlightEnable = highlightEnable;
    }

    /**
     * Built with the current date on first use after each invalidation, so all rows drawn between
     * two data changes check against the same route.
     */
    protected Route getMineRoute() {
        if (_mineRoute == null)
            _mineRoute = Routes.makeRouteAtDate(new Date(), Persons.getAgentId());
        return _mineRoute;
    }

    protected boolean isHighlightEnable() {
        return _isHighlightEnable;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    private void invalidateCache() {
        _mineRoute = null;
    }

}
