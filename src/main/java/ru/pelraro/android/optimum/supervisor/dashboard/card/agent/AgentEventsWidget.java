/*
 * Dashboard card listing an agent's events. The data object is made in the constructor from the
 * card's id and type. createCardContentView builds the list and adapter, which updateCardView
 * later fills from that data or replaces with a no-data view. The card's title comes from the tabs
 * manager's Events tab. Tapping an event starts an event view activity within this app, passing
 * the event, author, client and responsible ids plus the client name.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.supervisor.dashboard.adapter.AgentEventsWidgetAdapter;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentEventsWidgetData;

public class AgentEventsWidget extends BaseAgentWidget
{
    private AgentEventsWidgetAdapter _adapter;
    private AgentEventsWidgetData _data;

    public AgentEventsWidget(Context context, String group)
    {
        super(context, group);
        _data = new AgentEventsWidgetData(getId(), getType());
    }

    @Override
    public int getId()
    {
        // Also handed to the data object and, through the footer, to the agent tab selection.
        return 6;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public IInitable getData()
    {
        return _data;
    }

    @Override
    public int getColumns()
    {
        return 2;
    }

    @Override
    public String getTitle()
    {
        return Services.getTabsManager().getTabTitle(TabType.Events);
    }

    @Override
    protected View createCardContentView()
    {
        _adapter = new AgentEventsWidgetAdapter(getContext());

        View content = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_evaluation, null);
        ExpandableHeightListView listView = (ExpandableHeightListView) content.findViewById(R.id.list);
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Event event = _adapter.getItem(position);

                // Taps that yield no event are ignored.
                if (event != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_EVENT_ID", event.id());
                    bundle.putInt("KEY_AUTHOR_ID", event.getAuthorId());
                    bundle.putInt("KEY_CLIENT_ID", event.getClientId());
                    bundle.putInt("KEY_RESPONSIBLE_ID", event.getResponsibleId());
                    Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
                    // Restricts resolution of the action to activities in this app's own package.
                    intent.setPackage(getContext().getPackageName());
                    // The ids travel inside a nested bundle under KEY_BUNDLE, while the client
                    // name is a top-level extra, and the receiving screen must read them in the
                    // same way.
                    intent.putExtra("KEY_BUNDLE", bundle);
                    intent.putExtra("KEY_SUBTITLE", event.getClient());
                    getContext().startActivity(intent);
                }
            }
        });
        listView.setAdapter(_adapter);

        return content;
    }

    @Override
    protected void updateCardView()
    {
        if (_data.isEmpty())
        {
            showEmptyView(R.string.no_data);
        }
        else
        {
            hideEmptyView();
            // Unlike the document cards, the adapter receives the whole data object rather than a
            // list.
            _adapter.setData(_data);
        }
    }
}
