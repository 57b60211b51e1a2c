/*
 * Fills a ListView with event rows. setData swaps in the events and triggers a redraw, and getView
 * binds one event to a row, reusing a recycled row when the list offers one. Each row shows a dot
 * coloured by importance, the subject, and the creation time relative to now.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Events of one client on the client dashboard: an importance dot, the subject and how long ago
 * the event was created (the client is the card's own, so it is not repeated).
 */
public class ClientEventsWidgetAdapter extends BaseAdapter {

	private Context _context;
	private List<Event> _events;

	public ClientEventsWidgetAdapter(Context context) {
		_context = context;
		// Starts empty, so getCount is 0 until setData is called.
		_events = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return _events.size();
	}

	@Override
	public Event getItem(int position) {
		return _events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Event item = getItem(position);

		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(_context);
			// Inflated once per row view; later calls with the same recycled view only rebind its
			// texts and image.
			itemView = inflater.inflate(R.layout.card_item_events_list, null);
		}

		ImageView indicator = (ImageView) itemView.findViewById(R.id.indicator);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		TextView date = (TextView) itemView.findViewById(R.id.client);

		// 276001 marks a high-importance event
		indicator.setImageResource(item.getImportance() == Attributes.Value.ATTR_EVENT_IMPORTANCE_HIGH
				? R.drawable.red_circle : R.drawable.blue_circle);
		// Any importance other than the high value gets the blue circle.
		title.setText(item.getSubject());
		// A null creation date sets an empty text, so a recycled row never keeps the previous
		// event's time. Otherwise the span is counted to the minute, so an event created 90
		// seconds ago reads as one minute ago.
		Date created = item.getCreationDate();
		date.setText(created == null ? "" : DateUtils.getRelativeTimeSpanString(created.getTime(),
				new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));

		return itemView;
	}

	public void setData(List<Event> data) {
		// The caller's list is kept as given, not copied.
		_events = data;
		notifyDataSetChanged();
	}
}
