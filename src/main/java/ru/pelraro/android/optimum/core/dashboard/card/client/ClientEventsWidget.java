/*
 * Lists the client's events on a dashboard card with id 6, titled with the tabs manager's title
 * for the Events tab. updateCardView hands the events to the adapter, or shows the no-data view
 * when there are none. Tapping a row sends an intent to the event view action within this app's
 * package. The event and author ids go in a nested bundle, and the event's client is passed as the
 * subtitle.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ClientEventsWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.data.ClientEventsWidgetData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.events.Event;

public class ClientEventsWidget extends ClientBaseWidget {
	
	private ClientEventsWidgetAdapter _adapter;
	private ClientEventsWidgetData _data = new ClientEventsWidgetData();

	public ClientEventsWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 6;
	}
	
	@Override
	public String getTitle() {
		return Services.getTabsManager().getTabTitle(TabType.Events);
	}
	
	@Override
	protected View createCardContentView() {
		_adapter = new ClientEventsWidgetAdapter(getContext());
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_base_list, null);
		ExpandableHeightListView list = (ExpandableHeightListView) v.findViewById(R.id.list);
		list.setExpanded(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Event event = _adapter.getItem(position);
				// A row that yields no event is ignored and starts no activity.
				if(event != null) {
					// The ids go in a bundle stored under "KEY_BUNDLE", while the subtitle is a
					// separate top-level extra. The receiving activity must read both in that
					// layout.
					Bundle bundle = new Bundle();
					bundle.putInt("KEY_EVENT_ID", event.id());
					bundle.putInt("KEY_AUTHOR_ID", event.getAuthorId());
					Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
					// Setting the package limits this implicit action to activities of this app.
					intent.setPackage(getContext().getPackageName());
					intent.putExtra("KEY_BUNDLE", bundle);
					intent.putExtra("KEY_SUBTITLE", event.getClient());
					getContext().startActivity(intent);
				}
			}
			
		});
		list.setAdapter(_adapter);
		return v;
	}
	
	@Override
	protected void updateCardView() {
		// Returns before setData when there is no data, so the adapter keeps its previous events.
		if(_data.isEmpty()) {
			showEmptyView(R.string.no_data);
			return;
		} else {
			hideEmptyView();
		}
		_adapter.setData(_data.getEvents());
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientEventsWidgetData getData() {
		return _data;
	}
	
	@Override
	public int getColumns() {
		return 2;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
}
