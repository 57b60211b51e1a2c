/*
 * Shows route service items, each as a client title, agent, date range with period, time range and
 * an optional error line, while searching is handled by SearchableListAdapter. The constructor
 * loads attribute 798 once and maps each of its value ids to its text, which getView uses to turn
 * an item's period id into a label. setData replaces the list, rebuilds the search provider and
 * refreshes the view. getView keeps a ViewHolder in the row tag, so findViewById runs only when a
 * row is first inflated.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.RouteServiceItem;

public class ServiceEditorListAdapter extends SearchableListAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	/**
	 * Maps a value id to its display text; it stays empty if the attribute is missing.
	 */
	SparseArray<String> _periodValues = new SparseArray<String>();
	
	public ServiceEditorListAdapter(Context context) {
		_context = context;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// If the attribute is absent, only a warning is logged, and periods are later shown as raw
		// numbers.
		Attribute period = PersistentFacade.getInstance().get(Attribute.class, 798);
		if (period == null) {
			Logger.warn(TAG, "There is no attribute %d in database. "
						+ "Information could be not full.", 798);
		} else {
			for (AttributeValue value : period.values()){
				_periodValues.put(value.id(), value.getText());
			}
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = _inflater.inflate(R.layout.item_routes_service_list, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView)view.findViewById(R.id.title);
			holder.agent = (TextView)view.findViewById(R.id.agent);
			holder.dates = (TextView)view.findViewById(R.id.dates);
			holder.times = (TextView)view.findViewById(R.id.times);
			holder.error = (TextView)view.findViewById(R.id.error);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		RouteServiceItem item = getItem(position);
		
		holder.title.setText((item.getClient() == null ? "" : item.getClient().name() ));
		// Falls back to the period id as text; for example, an unknown period 7 is shown as "7".
		String period = _periodValues.get(item.getPeriod(), String.valueOf(item.getPeriod()));
		holder.agent.setText(_context.getString(R.string.agent_title, item.getAgent().name()));
		// For a limitless item the end date is replaced by the limitless_date_bracket string, and
		// getEndDate is not read.
		holder.dates.setText(_context.getString(R.string.service_route_dates,
				ToString.dateWithWeek(item.getStartDate()), 
				(item.isLimitless() ? _context.getString(R.string.limitless_date_bracket)
									: ToString.date(item.getEndDate())), 
				period));
		holder.times.setText(_context.getString(R.string.service_route_times, 
				ToString.time(item.getStartTime()), 
				ToString.time(item.getEndTime())));
		
		// The error line is hidden with GONE rather than just blanked, so a row recycled from a
		// faulty item keeps neither its message nor its space.
		if(item.isFaulty()){
			holder.error.setVisibility(View.VISIBLE);
			holder.error.setText(item.getErrorMessage());
		} else {
			holder.error.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * A null argument clears the data instead of being stored; the search provider is rebuilt
	 * after the list changes so that search runs over the new items.
	 */
	public void setData(ArrayList<RouteServiceItem>  items) {
		if (items != null) {
			setList(items);
		} else {
			clearData();
		}
		
		initSearchProvider();
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public RouteServiceItem getItem(int position) {
		return (RouteServiceItem)getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	protected String getSearchProviderTag() {
		return TAG;
	}
	
	private class ViewHolder {
		TextView title;
		TextView agent;
		TextView dates;
		TextView times;
		TextView error;
	}
	
	private static final String TAG = "ServiceEditorListAdapter";
}
