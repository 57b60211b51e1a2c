/*
 * Shows a dashboard card listing an agent's events. Tapping a row starts the event view screen
 * through an intent. createCardContentView builds the list with an AgentEventsWidgetAdapter, and
 * updateCardView passes the whole data object to that adapter rather than a list taken from it.
 * createCardContentView has to run first, because it creates _adapter.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.loaders.IInitable;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.supervisor.dashboard.AgentAssesPageWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.adapter.AgentEventsWidgetAdapter;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentEventsWidgetData;

public class AgentEventsWidget extends AgentAssesPageWidget {

    /**
     * Created up front so that getData returns a non-null object even before any view is built.
     */
    private AgentEventsWidgetData _data = new AgentEventsWidgetData();
    private AgentEventsWidgetAdapter _adapter;

    public AgentEventsWidget(Context context) {
        super(context);
    }

    @Override
    protected View createCardContentView() {
        _adapter = new AgentEventsWidgetAdapter(getContext());

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_evaluation, null);
        ExpandableHeightListView listView = ((ExpandableHeightListView) inflate.findViewById(R.id.list));
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = _adapter.getItem(position);

                // A null item is skipped, so the extras below never read fields from a missing
                // event.
                if (event != null) {
                    // The event and author ids go in a nested bundle under KEY_BUNDLE, while the
                    // client goes directly on the intent as the subtitle.
                    Bundle bundle = new Bundle();

                    bundle.putInt("KEY_EVENT_ID", event.id());
                    bundle.putInt("KEY_AUTHOR_ID", event.getAuthorId());

                    Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");

                    // Restricting the action to this app's package means only an activity inside
                    // this app can receive it; if none matches, startActivity throws
                    // ActivityNotFoundException.
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("KEY_BUNDLE", bundle);
                    intent.putExtra("KEY_SUBTITLE", event.getClient());

                    getContext().startActivity(intent);
                }
            }
        });
        listView.setAdapter(_adapter);

        return inflate;
    }

    @Override
    public String getTitle() {
        return getString(R.string.btn_events);
    }

    @Override
    protected void updateCardView() {
        // When the data is empty only the placeholder is shown and the adapter keeps its earlier
        // rows.
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            // Unlike the document cards, this passes the data object itself, so the adapter reads
            // the events out of it.
            _adapter.setData(_data);
        }
    }

    @Override
    public IInitable getData() {
        return _data;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getId() {
        // The card id is 6, distinct from the other cards in this package.
        return 6;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
