/*
 * Shows perfect store total points as a one-column table, with an agent spinner in the header when
 * the data has several agents. The header and content factories store the spinner, adapter and
 * loading view in fields that updateCardView dereferences, so both views must be created before
 * any update. Picking an agent records it in the table data and reloads the card. Tapping a result
 * row opens a detail dialog through the card listener, using the current arguments and agent
 * selection.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.pelraro.android.optimum.baseui.dashboard.base.BaseDashboardCard;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.PerfectStoreResultTableAdapter;
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData;
import ru.pelraro.android.optimum.core.data.PerfectStoreResultTableData;
import ru.pelraro.android.optimum.core.fragments.perfect_store_results.PerfectStoreTableDialogFragment;

public class ClientTotalPointPSTableWidget extends BaseDashboardCard {

    /**
     * The change callback given to the table data does nothing; the card refreshes through
     * reload() and updateCardView instead.
     */
    private final PerfectStoreResultTableData _data = new PerfectStoreResultTableData(new Function1<PerfectStoreResultTableData, Unit>() {
        @Override
        public Unit invoke(PerfectStoreResultTableData data) {
            return null;
        }
    });

    private PerfectStoreResultTableAdapter _adapter;

    private AppCompatSpinner _spinnerAgent;

    /**
     * A spinner position maps directly to the data's agent index; each selection triggers a full
     * reload.
     */
    private final AdapterView.OnItemSelectedListener _spinnerAgentSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            _data.selectAgent(position);
            reload();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View _loadingView;

    public ClientTotalPointPSTableWidget(Context context, String title) {
        super(context, title);
    }

    /**
     * Always returns a non-null bundle flagged as minified; when the base class returns a bundle,
     * the flag is written into that same bundle.
     */
    @Override
    public Bundle getArguments() {
        Bundle arguments = super.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putBoolean("extra_is_minified", true);

        return arguments;
    }

    @Override
    protected View createCardHeaderView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_perfect_store_results_header, null);
        TextView title = root.findViewById(R.id.title);
        title.setText(getTitle());
        _spinnerAgent = root.findViewById(R.id.spinner_agent);
        return root;
    }

    @Override
    protected View createCardContentView() {
        _adapter = new PerfectStoreResultTableAdapter(getContext(), true, true, new Function1<PerfectStoreFragmentData.ResultValueData, Unit>() {
            @Override
            public Unit invoke(PerfectStoreFragmentData.ResultValueData resultValueData) {
                // Without a card listener there is nowhere to show the dialog, so row taps are
                // ignored.
                if(_listener == null) {
                    return null;
                }
                DialogFragment dialog;

                // The arguments are copied into a new Bundle, so the dialog does not share the
                // card's bundle.
                dialog = PerfectStoreTableDialogFragment.getInstance(new Bundle(getArguments()), resultValueData.getGuid(), _data.getAgentSelection());
                _listener.showDialog(ClientTotalPointPSTableWidget.this, dialog, 0);
                return null;
            }
        });
        _adapter.setSmallText(false);
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_perfect_store_results_table, null);

        RecyclerView recycler = root.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(_adapter);

        _loadingView = root.findViewById(R.id.loading);

        // The table layout's bottom padding view is made visible for this card.
        root.findViewById(R.id.bottomPadding).setVisibility(View.VISIBLE);

        return root;
    }


    @Override
    protected View createCardFooterView() {
        // No footer, so this card has no more button.
        return null;
    }

    @Override
    public int getColumns() {
        return 1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.ps_report_total_point);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void updateCardView() {
        // The adapter is refreshed before the spinner, so the table reflects the current agent
        // selection.
        _adapter.update(_data);

        if (_data.hasMultipleAgents()) {
            // The listener is detached while the adapter and selection are set, so the
            // programmatic setSelection does not call selectAgent and reload again; it is
            // reattached afterwards.
            _spinnerAgent.setOnItemSelectedListener(null);
            _spinnerAgent.setVisibility(View.VISIBLE);
            _spinnerAgent.setAdapter(
                    new ArrayAdapter(getContext(), R.layout.simple_list_item_1_singleline, _data.getAvailableAgents()));
            _spinnerAgent.setSelection(_data.getAgentSelection(), false);
            _spinnerAgent.setOnItemSelectedListener(_spinnerAgentSelectListener);
        } else {
            _spinnerAgent.setVisibility(View.GONE);
        }
        // The loading indicator stays visible from content creation until the first update
        // finishes.
        _loadingView.setVisibility(View.GONE);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getId() {
        // The grid variant returns the same id 7.
        return 7;
    }

    @Override
    public PerfectStoreResultTableData getData() {
        return _data;
    }
}
