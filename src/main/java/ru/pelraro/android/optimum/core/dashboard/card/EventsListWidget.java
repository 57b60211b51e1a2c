/*
 * Lists events in a two-column card and opens the event screen for a tapped row.
 * createCardContentView builds the list, its adapter and the click handler. updateCardView hands
 * the loaded data object to the adapter, or shows the no-data message. The card is offered
 * whenever the events tab is visible, and it supplies a fresh settings dialog on each request.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.EventsListWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.EventsListWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.EventsListWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class EventsListWidget extends ModuleWidget {
    private EventsListWidgetData _data;
    private EventsListWidgetAdapter _adapter;

    public EventsListWidget(Context context) {
        super(context);
        _data = new EventsListWidgetData();
    }

    @Override
    public EventsListWidgetData getData() {
        return _data;
    }

    @Override
    public int getId() {
        return 5010;
    }

    @Override
    public String getTitle() {
        return getString(R.string.dashboard_card_events_list_title);
    }

    @Override
    public String getDescription() {
        return getString(R.string.dashboard_card_events_list_description);
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_events_list, null);
        ExpandableHeightListView list = (ExpandableHeightListView) view.findViewById(R.id.list);
        list.setExpanded(true);
        _adapter = new EventsListWidgetAdapter(getContext());
        list.setAdapter(_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up in the data object's event list rather than in the adapter.
                // Position therefore matches only while the adapter shows that list in the same
                // order. A null entry makes the tap do nothing.
                EventsListWidgetData.EventItem item = _data.getEventsList().get(position);
                if (item != null) {
                    // The event and author ids travel in a nested bundle under KEY_BUNDLE, while
                    // the client is sent as a separate subtitle extra.
                    Bundle args = new Bundle();
                    args.putInt("KEY_EVENT_ID", item.getId());
                    args.putInt("KEY_AUTHOR_ID", item.getAuthorId());
                    Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
                    // Setting the package limits the implicit action to activities in this app's
                    // own package.
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("KEY_BUNDLE", args);
                    intent.putExtra("KEY_SUBTITLE", item.getClient());
                    getContext().startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
            return;
        }
        hideEmptyView();
        _adapter.setData(_data);
    }

    @Override
    public boolean isAvailable() {
        return Services.getTabsManager().isTabVisible(TabType.Events);
    }

    @Nullable
    @Override
    public DialogFragment getPreferenceDialog() {
        return EventsListWidgetPrefDialog.newInstance();
    }

    @Override
    protected Intent getDetailsIntent() {
        // Uses the same events list action as the events chart card.
        return new Intent("cdc.intent.action.EVENTS_LIST");
    }
}
