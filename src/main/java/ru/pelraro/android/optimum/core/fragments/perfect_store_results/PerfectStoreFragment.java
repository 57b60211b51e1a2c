/*
 * Shows loaded perfect-store results in a vertical RecyclerView. It reloads them when the page
 * becomes visible or when recognition finishes for one of its documents. The
 * PerfectStoreFragmentData object is kept across configuration changes and handed to the base
 * class as the loadable data, and when loading finishes its result is pushed into the adapter. A
 * reload cancels the running load through data.cancel, and only the cancel listener restarts the
 * loader. onCreateView must run before onActivityCreated, which attaches the adapter to the
 * RecyclerView found there.
 */
package ru.pelraro.android.optimum.core.fragments.perfect_store_results;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.PerfectStoreResultAdapter;
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData;

/**
 * UI подгружаемых данных.
 *
 * @see PerfectStoreFragmentData данные на основе которых строится UI
 */
public class PerfectStoreFragment extends PerfectStoreBaseFragment implements PerfectStoreResultAdapter.ClickListener {


    /**
     * Dialog id passed to DialogsFragment for the description popup opened from onMoreClick.
     */
    private static final int DIALOG_MORE_DESCRIPTION = 1;

    private PerfectStoreResultAdapter adapter;
    private RecyclerView _container;

    /**
     * Holds the loaded result and receives expand calls; it is created once in onActivityCreated
     * and kept while the instance is retained, so it is null before that.
     */
    private PerfectStoreFragmentData data;

    public static Fragment getInstance(Bundle args) {
        PerfectStoreFragment inst = new PerfectStoreFragment();
        inst.setArguments(args);
        return inst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.pager_doc_dashboard);
        setHasOptionsMenu(true);

        _container = v.findViewById(R.id.pai_container);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        _container.setLayoutManager(manager);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // With setRetainInstance(true) the fragment survives configuration changes, so data is
        // created only on the first pass and reused afterwards; recreating it would drop loaded
        // results. The adapter is built for the current activity and refilled from retained data.
        boolean retained = this.data != null;
        if (!retained) {
            this.data = new PerfectStoreFragmentData();
        }
        this.adapter = new PerfectStoreResultAdapter(getContext(), this);
        if (retained && data.getResult() != null) {
            adapter.update(data.getResult());
        }
        // Runs on every pass because onCreateView builds a new RecyclerView each time, and the
        // new adapter must be attached to it.
        _container.setAdapter(adapter);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Reloads only when the page turns visible and the fragment is attached; hiding the page
        // does nothing.
        if (menuVisible && isAdded()) {
            reloadData();
        }
    }


    @Override
    protected void onLoadFinished() {
        adapter.update(data.getResult());
    }

    @Override
    protected InitableImpl getInitableData() {
        return data;
    }

    @Override
    public void onMoreClick(PerfectStoreFragmentData.ResultValueData item) {
        // This local Bundle shadows the data field, so the message comes from the clicked item and
        // not from the fragment's data.
        Bundle data = new Bundle();
        data.putString("message", item.getDescription());
        data.putBoolean("message_as_html", true);
        DialogsFragment.oneButtonDialog(this, DIALOG_MORE_DESCRIPTION, data);
    }

    @Override
    public void onClick(PerfectStoreFragmentData.ResultValueData item) {
        data.expand(item);
    }

    private void reloadData() {
        // The new load is not started here: reloadAfterCancel restarts it once the current one is
        // cancelled, so the restart follows the cancel.
        data.cancel(reloadAfterCancel);
    }

    /**
     * После отмены текущей загрузки запускает её заново в UI-потоке.
     */
    private final CancellationSignal.OnCancelListener reloadAfterCancel = new CancellationSignal.OnCancelListener() {
        @Override
        public void onCancel() {
            FragmentActivity fragmentActivity = getActivity();
            // A detached fragment has no activity to post to, so the reload is dropped.
            if (fragmentActivity == null) return;

            // The restart is posted to the main thread, since onCancel runs on whichever thread
            // performed the cancel.
            fragmentActivity.runOnUiThread(() -> startLoader(getArguments()));
        }
    };

    @Override
    public void onRecognitionCompleted(int documentUID) {
        // Recognition events for documents outside this data are ignored; only a matching
        // documentUID triggers a reload.
        if (data.isMy(documentUID)) {
            reloadData();
        }
    }
}
