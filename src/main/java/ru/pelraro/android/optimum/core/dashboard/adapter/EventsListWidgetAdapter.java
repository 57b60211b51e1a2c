/*
 * Turns event items from the events widget data into rows, each with an importance dot, a title
 * and a client name. setData takes the event list from the data object and redraws. getView fills
 * a reused or newly inflated row.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.EventsListWidgetData;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventsListWidgetAdapter extends BaseAdapter {
	
	private Context _ctx;
	private ArrayList<EventsListWidgetData.EventItem> _list;
	
	public EventsListWidgetAdapter(Context context) {
		_ctx = context;
		_list = new ArrayList<EventsListWidgetData.EventItem>();
	}
	
	@Override
	public int getCount()
	{
		return _list.size();
	}
	
	@Override
	public EventsListWidgetData.EventItem getItem(int position)
	{
		return _list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Row ids are always 0, so rows are told apart by position rather than by id.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EventsListWidgetData.EventItem item = getItem(position);
		
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(_ctx);
			itemView = inflater.inflate(R.layout.card_item_events_list, null);
		}
		
		ImageView indicator = (ImageView) itemView.findViewById(R.id.indicator);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		TextView client = (TextView) itemView.findViewById(R.id.client);
		
		// 276001 marks a high-importance event
		indicator.setImageResource(item.getImportanceId() == Attributes.Value.ATTR_EVENT_IMPORTANCE_HIGH
				? R.drawable.red_circle : R.drawable.blue_circle);
		title.setText(item.getTitle());
		client.setText(item.getClient());
		
		return itemView;
	}
	
	public void setData(EventsListWidgetData data) {
		// The list inside the data object becomes the backing list, so it must not be null.
		_list = data.getEventsList();
		notifyDataSetChanged();
	}

}
