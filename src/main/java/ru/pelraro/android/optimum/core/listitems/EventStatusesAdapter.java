/*
 * Lists event status entries for a ListView-style BaseAdapter. Each row shows three things: the
 * status name looked up by id in the event-state attribute, the action date and time, and the
 * comment. An empty comment is replaced by a placeholder in italics.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.events.EventStatus;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventStatusesAdapter extends BaseAdapter{
	
	private List<EventStatus> 	_list = new ArrayList<EventStatus>();
	private Context 			_context;
	private LayoutInflater 		_inflater;
	/**
	 * Created once and reused to map each entry's status id to its display value.
	 */
	private Attribute 			_statusAttr;
	
	public EventStatusesAdapter(Context context){
		this._context = context;
		_inflater = LayoutInflater.from(_context);
		_statusAttr = Attribute.create(Attributes.ID.ATTR_EVENT_STATE);
	}

	public void setData(List<EventStatus> list){
		// A non-null list is kept by reference, not copied. A null argument clears the list
		// currently held, which is the caller's own list if one was passed before.
		if(list != null)
			this._list = list;
		else
			this._list.clear();
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public EventStatus getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if(position < 0 || position >= getCount())
			return null;
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventStatus eventStatus = getItem(position);
		
		if(convertView == null)
			convertView = _inflater.inflate(R.layout.item_event_status, null);
		
		AttributeValue status = _statusAttr.value(eventStatus.getStatusId());
		// An unknown status id shows empty text.
		String statusText = status != null ? status.name() : "";
		
		TextView title = (TextView) convertView.findViewById(R.id.status);
		title.setText(statusText);
		
		TextView time = (TextView) convertView.findViewById(R.id.date);
		time.setText(ToString.dateTime(eventStatus.getActionDate()));
		
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		String commentText = eventStatus.getComment();
		if(commentText != null && !commentText.isEmpty()){
			// Reset to normal explicitly, because a recycled row may still be italic from a
			// placeholder.
			comment.setTypeface(comment.getTypeface(), Typeface.NORMAL);
		}else{
			commentText = _context.getString(R.string.no_comment);
			comment.setTypeface(comment.getTypeface(), Typeface.ITALIC);
		}
		
		comment.setText(commentText);
		
		return convertView;
	}

}
