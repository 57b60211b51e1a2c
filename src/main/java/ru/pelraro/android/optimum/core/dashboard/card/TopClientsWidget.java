/*
 * Lists the top clients for the selected period, and tapping a row opens that client's card in
 * read-only mode. The widget itself is the list's click listener. The listener takes the client id
 * from the row id and the subtitle from the adapter item at the same position. updateCardView
 * passes the whole data object to the adapter, or shows the empty view. The card is offered only
 * while the Clients tab is visible and a trade license is present.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.adapter.TopClientsWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.dashboard.data.TopClientsWidgetData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class TopClientsWidget extends PeriodWidget implements AdapterView.OnItemClickListener {

    /**
     * Created once. updateCardView checks it for emptiness and hands it to the adapter.
     */
    private TopClientsWidgetData _data = new TopClientsWidgetData();

    /**
     * Assigned in createCardContentView. onItemClick reads the tapped client's name from it.
     */
    private TopClientsWidgetAdapter _adapter;

    public TopClientsWidget(Context context) {
        super(context);
    }

    @Override
    public TopClientsWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.top_clients_title);
    }

    @Override
    public String getDescription() {
        return getString(R.string.top_clients_description);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_top_clients, null);

        ExpandableHeightListView listView = (ExpandableHeightListView) view.findViewById(R.id.list);
        listView.setExpanded(true);

        _adapter = new TopClientsWidgetAdapter(getContext());
        listView.setAdapter(_adapter);

        // The widget handles clicks itself through onItemClick, not through an anonymous listener.
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Dictionary id 2 together with the row id as client id selects the client record, and the
        // read-only flag is set.
        bundle.putInt("key_dictid", 2);
        // The adapter's long row id is cast to int, which keeps only its low 32 bits.
        bundle.putInt("key_id", (int) id);
        bundle.putBoolean("key_readonly", true);

        Context context = getContext();
        Intent intent = new Intent("cdc.intent.action.CLIENT_VIEW");
        intent.setPackage(context.getPackageName());
        intent.putExtra("KEY_BUNDLE", bundle);
        // The subtitle is the name of the adapter item at the tapped position.
        intent.putExtra("KEY_SUBTITLE", _adapter.getItem(position).getName());
        context.startActivity(intent);
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            _adapter.setData(_data);
        }
    }

    @Override
    public boolean isAvailable() {
        TabsManager manager = Services.getTabsManager();
        // The Clients tab must be visible and a trade license present. The license check is
        // skipped when the tab is hidden.
        return manager.isTabVisible(TabType.Clients) && manager.isTradeLicensePresent();
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    protected Intent getDetailsIntent() {
        return null;
    }

    @Override
    public int getId() {
        // Fixed card identifier, distinct from those of the other cards in this package.
        return 5012;
    }
}
