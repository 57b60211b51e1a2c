/*
 * Lets the user reorder dashboard cards by dragging and open each card's own preference dialog.
 * DashboardPrefsListData is loaded through the base ProgressFragment's loader and copied into
 * DashboardPrefsListAdapter when loading finishes. A drag started from the adapter goes to the
 * ItemTouchHelper, whose ItemTouchCallback reports moves back here; each move changes the data
 * first and then refreshes the adapter. save writes the current order through the data object. The
 * fragment is retained, so the data, adapter and helper survive a recreated view.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ItemTouchCallback;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCardShell;
import ru.pelraro.android.optimum.core.data.DashboardPrefsListData;
import ru.pelraro.android.optimum.core.listitems.DashboardPrefsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

public class DashboardPrefsFragment extends ProgressFragment
        implements DashboardPrefsListAdapter.OnStartDragListener, ItemTouchCallback.IDragAndDropListener, DashboardPrefsListAdapter.OnMenuListener {

    /**
     * Request code set on a card's preference dialog when this fragment becomes its target.
     */
    private static final int DIALOG_PREFERENCES = 100;
    private DashboardPrefsListData _data;

    private RecyclerView _recyclerView;
    private DashboardPrefsListAdapter _adapter;
    private ItemTouchHelper _itemTouchHelper;

    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new DashboardPrefsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_dashboard_prefs);
        setHasOptionsMenu(true);

        _recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

        registerForContextMenu(_recyclerView);

        // init related loader, etc
        initLoader(getArguments());

        // Only the first creation builds the data, adapter and touch helper and starts loading; a
        // retained instance reuses them.
        if (_data == null) {
            _data = new DashboardPrefsListData();
            _adapter = new DashboardPrefsListAdapter(getActivity(), this, this);

            ItemTouchHelper.Callback _callback = new ItemTouchCallback(this);
            _itemTouchHelper = new ItemTouchHelper(_callback);

            startLoader(getArguments());
        }

        // The touch helper moves to each RecyclerView the view is made with again, as the adapter
        // does.
        _itemTouchHelper.attachToRecyclerView(_recyclerView);
        _recyclerView.setAdapter(_adapter);
    }

    @Override
    public void onLoadFinished() {
        // After a load the whole list is rebound, since any part of the order may differ.
        _adapter.setData(_data.getList());
        _adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The data is reordered first and the adapter is given its list again; notifyItemMoved
        // then updates only the one moved row instead of rebinding everything.
        _data.onItemMove(fromPosition, toPosition);
        _adapter.setData(_data.getList());
        _adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDrop(int fromPosition, int toPosition) {

    }

    @Override
    public boolean isDraggable(int position) {
        // Cards marked fixed cannot be dragged; the position indexes the data's list, which the
        // adapter mirrors.
        return !_data.getList().get(position).isFixed();
    }

    @Override
    public boolean isDropAllowed(int position) {
        // Returns true for every position, so no drop target is refused here.
        return true;
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        _itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Persists the order held by the data object, including every move made since loading.
     */
    public void save() {
        _data.save();
    }

    @Override
    public void onPreferencesClick(DashboardCard card) {
        // Cards without a preference dialog are skipped, as hasPreferences reports. The dialog
        // targets this fragment and is tagged with the card's class name, and
        // commitAllowingStateLoss avoids an exception if state has already been saved.
        DialogFragment preferenceDialog = card.getPreferenceDialog();
        if (preferenceDialog != null) {

            preferenceDialog.setTargetFragment(this, DIALOG_PREFERENCES);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(preferenceDialog, card.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean hasPreferences(DashboardCard card) {
        return card.getPreferenceDialog() != null;
    }
}
