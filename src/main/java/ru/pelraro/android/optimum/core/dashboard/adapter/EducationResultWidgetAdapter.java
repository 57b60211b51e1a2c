/*
 * Lists training results in a dashboard card. Each row shows the training type and name, who it
 * was assigned to, the score percentage coloured by outcome, and how long ago the attempt was
 * made. setData takes the result list out of the widget data and redraws. getView resolves the
 * type texts through the education list adapter's static resource lookups.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.EducationResultWidgetData;
import ru.pelraro.android.optimum.core.listitems.EducationItemsListAdapter;
import ru.pelraro.android.optimum.logic.edu.EducationItem;

public class EducationResultWidgetAdapter extends BaseAdapter {	
	private Context _ctx;
	private ArrayList<EducationItem> _list;
	
	public EducationResultWidgetAdapter(Context context) {
		_ctx = context;
		_list = new ArrayList<EducationItem>();		
	}
	
	@Override
	public int getCount() {
		return _list.size();
	}
	
	@Override
	public EducationItem getItem(int position) {
		return _list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EducationItem item = getItem(position);
		
		View itemView = convertView;
		if(itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(_ctx);
			itemView = inflater.inflate(R.layout.card_item_education_result, null);
		}
		
		TextView title = (TextView) itemView.findViewById(R.id.title);
		TextView allocation = (TextView) itemView.findViewById(R.id.allocation);
		TextView percent = (TextView) itemView.findViewById(R.id.percent);
		TextView date = (TextView) itemView.findViewById(R.id.date);

		String qname = _ctx.getString(EducationItemsListAdapter.getTypeNameResource(item));
		// The type label and the name are joined by a colon, as in "Test: Safety basics".
		title.setText(qname + ": " + item.getEducName());

		String num = _ctx.getString(EducationItemsListAdapter.getAssignedTypeNameResource(item));
		// The assigned-type text and the person's name fill the two placeholders of the
		// educ_assigned string.
		allocation.setText(_ctx.getString(R.string.educ_assigned, num, item.getFaceName()));
		
		// An integer score of 85 prints as "85 %", with a space before the sign.
		percent.setText(String.format("%d %%", item.getResultPercent()));
		Resources res = _ctx.getResources();
		// Three colours are used: blue for a passed item, dark red for any other status, and pale
		// black when the item carries no status at all.
		if (item.isItemHasStatus()) {
			if (item.getEducStatus() == EducationItem.Status.Passed) {
				percent.setTextColor(res.getColor(R.color.blue));
			} else {
				percent.setTextColor(res.getColor(R.color.red_dark));
			}
		} else {
			percent.setTextColor(res.getColor(R.color.black_pale));
		}
		
		long now = System.currentTimeMillis();
		String followTime = DateUtils.
				getRelativeTimeSpanString(item.getDateTimeOfAttempt().getTime(),
										  now,
										  DateUtils.MINUTE_IN_MILLIS
										  ).toString();
		date.setText(followTime);
		
		return itemView;
	}
	
	public void setData(EducationResultWidgetData data) {
		// The list from the data object is used directly, so it must not be null.
		_list = data.getDocsList();
		notifyDataSetChanged();
	}
}
