/*
 * A route list that sits beside a map in a dual-pane activity and keeps both views on the same
 * client. Clicking a row marks it in the adapter and data, then passes its client id to the map
 * through _mapListener; a client picked on the map comes back through onPersonSelected and is
 * marked and scrolled to in the list. When loading finishes, the route, its items, date and agent
 * go to the map, and the current selection is shown again. A search that arrives before any map is
 * attached is held in _selectedWhileDisconnected and applied when setDualListener attaches one.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.AbstractListMapActivity;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.RoutesListData;
import ru.pelraro.android.optimum.core.data.RoutesListMapData;
import ru.pelraro.android.optimum.core.listitems.RoutesListAdapter;
import ru.pelraro.android.optimum.core.listitems.RoutesListMapAdapter;
import ru.pelraro.android.optimum.core.map.ILeftDataFragment;
import ru.pelraro.android.optimum.core.map.IRightDataFragment;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

/**
 * Объединенная с картой фрагмент маршрутов.
 */
public class RoutesListMapFragment extends RoutesListFragment implements ILeftDataFragment, AbstractListMapActivity.IViewModeListener {

    /**
     * Client id of a search made while no map was attached; -1 means nothing is waiting.
     */
    private int _selectedWhileDisconnected = -1;
    /**
     * Null while no map fragment is attached; every map call checks it first, so the list also
     * works on its own.
     */
    private IRightDataFragment _mapListener;

    public static RoutesListMapFragment getInstance(Bundle args) {
        RoutesListMapFragment f = new RoutesListMapFragment();
        f.setArguments(args);
        return f;
    }

    private RoutesListMapAdapter getAdapter() {
        return (RoutesListMapAdapter) _adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Row clicks go through _onClickListener, which updates both the list selection and the
        // map.
        _viewList.setOnItemClickListener(_onClickListener);
    }

    @Override
    public void searchById(int clientId) {
        super.searchById(clientId);
        // Without a map only the id is kept; setDualListener later selects it in both views, and a
        // later search overwrites it.
        if (_mapListener == null) {
            _selectedWhileDisconnected = clientId;
        } else {
            selectItemIdInList(clientId);
            selectItemIdOnMap(clientId);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only for a menu opened on the list itself: it relies on _data already holding a selected
        // item, whose client is then shown on the map.
        if (v.getId() == android.R.id.list) {
            selectItemIdOnMap(_data.getSelectedItem().client().id());
        }

        MenuItem item = menu.findItem(R.id.start_visit);
        // If start_visit is missing or hidden, open_visit is offered instead: it is added when the
        // base menu lacks it and made visible when it exists.
        if (item == null || !item.isVisible()) {
            item = menu.findItem(R.id.open_visit);
            if (item == null) {
                menu.add(0, R.id.open_visit, 0, R.string.open_visit);
            } else {
                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedPosition;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // A menu with no adapter info has no row position, so the adapter's current selection is
        // used instead.
        if (menuInfo != null) {
            selectedPosition = menuInfo.position;
        } else {
            selectedPosition = getAdapter().getSelectedPosition();
        }
        // With a negative position no row is selected, so open_visit is not handled here and the
        // base class gets the item.
        if (selectedPosition >= 0) {
            if (item.getItemId() == R.id.open_visit) {
                openVisitView(selectedPosition);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        scrollToSelectedPosition();
        if (_mapListener != null) {
            // The cast requires _data.getList() to return an ArrayList; any other List type throws
            // ClassCastException here.
            _mapListener.onRouteLoaded(_data.getRoute(),
                    (ArrayList<RouteItem>) _data.getList(),
                    _data.getDate(),
                    _data.getAgentId());
            int itemToSelect = getAdapter().getSelectedId();
            // The map was just given a new set of markers, so the list's selected id, if any, is
            // shown on it again; -1 means none.
            if (itemToSelect != -1) {
                selectItemIdOnMap(itemToSelect);
            }
        }
    }

    @Override
    protected RoutesListAdapter createAdapter() {
        SettingsManager settings = new SettingsManager(getContext());
        // The navigation listener is passed only when navigation is enabled in settings; otherwise
        // the adapter gets null.
        return new RoutesListMapAdapter(getActivity(),
                settings.isNavigationEnabled() ? _navigationClickListener : null);
    }

    @Override
    public void onMyLocationChanged(Location loc) {
    }

    @Override
    public void onPersonSelected(Person person) {

        RouteItem routeItem = _data.getRouteItemForClient(person);
        // A person with no item in this route gives null and is ignored.
        if (routeItem != null) {
            selectItemInList(routeItem);
            scrollToSelectedPosition();
        }
    }

    @Override
    public void onCoordinatesSelected(Person client, LatLng clientCoord) {
    }

    @Override
    public void showPersonMenu() {
        _mapContextMenu.showContextMenu();
    }

    @Override
    public void updateBtnFactRequest() {
    }

    protected void scrollToSelectedPosition() {
        final int position = getAdapter().getSelectedPosition();
        final int first = _viewList.getFirstVisiblePosition();
        final int endPosition = _viewList.getLastVisiblePosition();

        // The list scrolls only when the position is positive and off-screen; for example first=3,
        // last=9: position 12 scrolls, 5 does not.
        if (position > 0 && (position < first || position > endPosition)) {
            // Posting runs setSelection later on the UI thread rather than inside the current
            // call.
            _viewList.post(new Runnable() {
                @Override
                public void run() {
                    _viewList.setSelection(position);
                }
            });
        }
    }

    @Override
    protected RoutesListData createData() {
        return new RoutesListMapData();
    }

    @Override
    public void setDualListener(BaseDualActivity.IRightFragment fragment) {
        if (fragment == null) {
            _mapListener = null;
        } else if (fragment instanceof IRightDataFragment) {
            _mapListener = (IRightDataFragment) fragment;
            if (_selectedWhileDisconnected != -1) {
                selectItemIdInList(_selectedWhileDisconnected);
                selectItemIdOnMap(_selectedWhileDisconnected);
                _selectedWhileDisconnected = -1;
            }
        }
    }

    @Override
    public void onViewModeChanged(BaseDualActivity.FrameMode mode) {
        RoutesListMapAdapter adapter = getAdapter();

        // Mode changes can arrive before the adapter is created; they are then dropped.
        if (adapter == null) {
            return;
        }

        // Row highlighting is off when only the list frame is shown or the mode is unknown, and on
        // in every other mode.
        if (mode == null || mode == BaseDualActivity.FrameMode.LEFT_FRAME) {
            adapter.setHighlightEnable(false);
        } else {
            adapter.setHighlightEnable(true);
        }
    }

    private void selectItemIdInList(int clientId) {
        // The client id is turned into a row position, that position into a RouteItem, and the
        // item is then marked.
        int itemPosition = _adapter.searchPositionByID(clientId);
        selectItemPositionInList(itemPosition);
    }

    private void selectItemPositionInList(int itemPosition) {
        RouteItem clientToSelect = _adapter.getItem(itemPosition);
        selectItemInList(clientToSelect);
    }

    private void selectItemInList(RouteItem item) {
        // Both the adapter highlight and the data's selected item are set; onCreateContextMenu
        // reads the latter.
        getAdapter().setSelected(item);
        _data.selectItem(item);
    }

    private void selectItemPositionOnMap(int position) {
        // The map is told the item's searchId, not its row position.
        int clientId = _adapter.getItem(position).searchId();
        selectItemIdOnMap(clientId);
    }

    private void selectItemIdOnMap(int clientId) {
        if (_mapListener != null) {
            _mapListener.onPersonSelected(clientId);
        }
    }

    /**
     * Выбор строки в {@link android.widget.ListView}.
     */
    private AdapterView.OnItemClickListener _onClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final FragmentActivity activity = getActivity();
            // Clicks do nothing unless the host is an AbstractListMapActivity. When only the list
            // is visible the visit opens first, and the selection is still updated for when the
            // map returns.
            if (activity instanceof AbstractListMapActivity) {
                final AbstractListMapActivity actMap = (AbstractListMapActivity) activity;
                if (actMap.isOnlyListVisible()) {
                    openVisitView(position);
                }
                selectItemPositionInList(position);
                selectItemPositionOnMap(position);
            }
        }
    };
}
