/*
 * Dialog that lists territory collisions and reports the user's answer to its target fragment.
 * onCreateView inflates the two-button list layout and attaches the adapter. onResume restarts
 * loader 0 with the fragment's arguments. The loader works on the fragment-owned
 * TerritoryErrorListData, and onLoadFinished hands that object's list to the adapter. Ok and
 * Cancel both call the target fragment's onActivityResult with request code 2 and then dismiss, so
 * a target fragment must be set before either button is pressed.
 */
package ru.pelraro.android.optimum.supervisor.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.supervisor.adapter.TerritoryErrorListAdapter;
import ru.pelraro.android.optimum.supervisor.data.TerritoryErrorListData;

public class TerritoryErrorListDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Object> {

    public static final String KEY_CLIENT_POSITION = "client_position";
    public static final String KEY_SELECTED_PERSON = "key_selected_person";

    // request code passed back to the target fragment
    private static final int REQUEST_CHANGE_TERRITORY = 2;

    private ListView _viewList;
    private TerritoryErrorListAdapter _adapter;
    private Button _ok = null;
    private Button _cancel = null;
    /**
     * Passed to every loader created in onCreateLoader and read in onLoadFinished, so each reload
     * reuses this same object.
     */
    private TerritoryErrorListData _data = new TerritoryErrorListData();


    public static TerritoryErrorListDialogFragment getInstance() {
        return new TerritoryErrorListDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_two_button, container);
        getDialog().setTitle(R.string.territory_collisions);

        _viewList = (ListView) view.findViewById(android.R.id.list);
        _adapter = new TerritoryErrorListAdapter(this.getActivity());
        _viewList.setAdapter(_adapter);
        _ok = (Button) view.findViewById(R.id.ok);
        _cancel = (Button) view.findViewById(R.id.cancel);
        _ok.setOnClickListener(_listenerOk);
        _cancel.setOnClickListener(_listenerCancel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // restartLoader is used rather than initLoader, so the list loads again on every resume
        // and replaces any running load with id 0.
        getLoaderManager().restartLoader(0, args, this);
    }

    private View.OnClickListener _listenerOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The intent is null, so the target can tell Ok from Cancel only by the result code.
            getTargetFragment().onActivityResult(REQUEST_CHANGE_TERRITORY, Activity.RESULT_OK, null);
            dismiss();
        }
    };
    private View.OnClickListener _listenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getTargetFragment().onActivityResult(REQUEST_CHANGE_TERRITORY, Activity.RESULT_CANCELED, null);
            dismiss();
        }
    };

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader ignores args and is given the shared _data, which is why onLoadFinished reads
        // _data and not its data parameter.
        return new BaseDataLoader(getActivity(),
                _data, null);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        _adapter.setData(_data.getList());
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Nothing to release: the list reads _data, which this fragment owns, and a reset comes
        // when the loader is destroyed, so it is not started again here.
    }


    public interface IListener {
        void onLoaded();

        void onChoosen(int item);
    }
}
