/*
 * Dialog listing territory collisions loaded into TerritoryErrorListData, where the user accepts
 * or cancels them. Each resume restarts loader 0, which fills _data through BaseDataLoader, and
 * onLoadFinished hands the resulting list to the adapter. Both buttons report REQUEST_FIX_ERRORS
 * to the target fragment, one with RESULT_OK and the other with RESULT_CANCELED, and then dismiss
 * the dialog.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.supervisor.adapter.TerritoryErrorListAdapter;
import ru.pelraro.android.optimum.supervisor.data.TerritoryErrorListData;

public class TerritoryErrorListFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Object> {
    private TerritoryErrorListAdapter _adapter;

    /**
     * Created with the fragment and shared with the loader, which writes into this object;
     * onLoadFinished reads it and ignores the data argument.
     */
    private TerritoryErrorListData _data = new TerritoryErrorListData();

    private Button _ok = null;
    private Button _cancel = null;

    private ListView _viewList;

    public static final String KEY_CLIENT_POSITION = "client_position";
    public static final String KEY_SELECTED_PERSON = "key_selected_person";

    public static TerritoryErrorListFragment getInstance() {
        return new TerritoryErrorListFragment();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_list_two_button, container);
        // The title is set on the dialog window, so the fragment must be shown as a dialog.
        getDialog().setTitle(R.string.territory_collisions);

        _viewList = (ListView) view.findViewById(android.R.id.list);
        _adapter = new TerritoryErrorListAdapter(getActivity());
        _viewList.setAdapter(_adapter);

        _ok = (Button) view.findViewById(R.id.ok);
        _cancel = (Button) view.findViewById(R.id.cancel);
        _ok.setOnClickListener(_listenerOk);
        _cancel.setOnClickListener(_listenerCancel);

        return view;
    }

    public void onResume() {
        super.onResume();

        // restartLoader rather than initLoader, so each return to the dialog reads the collisions
        // again.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released with its view and rebuilt in onCreateView.
        if (_adapter != null)
            _adapter.onDestroy();
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////
    // Loader Callbacks
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {

        // Loader id and arguments are not used; every load fills the same _data.
        return new BaseDataLoader(getActivity(), _data, null);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        _adapter.setData(_data.getList());
    }

    public void onLoaderReset(Loader<Object> loader) {
        // Nothing to release: the list reads _data, which this fragment owns, and a reset comes
        // when the loader is destroyed, so it is not started again here.
    }

    ///////////////////////////////////////////////////////
    // Listeners

    private View.OnClickListener _listenerOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The showing fragment must be set as target; the result goes straight to its
            // onActivityResult, where OK applies the pending changes.
            getTargetFragment().onActivityResult(TerritoryClientListFragment.REQUEST_FIX_ERRORS, Activity.RESULT_OK, null);
            dismiss();
        }
    };

    private View.OnClickListener _listenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With RESULT_CANCELED, TerritoryClientListFragment closes the dialog and applies
            // nothing.
            getTargetFragment().onActivityResult(TerritoryClientListFragment.REQUEST_FIX_ERRORS, Activity.RESULT_CANCELED, null);
            dismiss();
        }
    };

    public interface IListener {
        void onLoaded();
        void onChoosen(int clientPosition);
    }
}
