/*
 * Shows the messages held in the messages widget data as text rows. setData swaps in the data's
 * message list and redraws. getView writes each message's text into a reused or newly inflated
 * row.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.MessagesListWidgetData;
import ru.pelraro.android.optimum.logic.Message;

public class MessagesListWidgetAdapter extends BaseAdapter {
	
	private Context ctx;
	private List<Message> list;
	
	public MessagesListWidgetAdapter(Context context) {
		ctx = context;
		list = new ArrayList<Message>();
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public Message getItem(int position)
	{
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Message item = getItem(position);
		
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			itemView = inflater.inflate(R.layout.card_item_messages_list, null);
		}
		
		// The row's text view has the id message even though the local is named title; only the
		// message text is shown.
		TextView title = (TextView) itemView.findViewById(R.id.message);
		title.setText(item.msgText());
		
		return itemView;
	}
	
	public void setData(MessagesListWidgetData data) {
		// The data's list becomes the backing list directly and must not be null.
		list = data.getMessagesList();
		notifyDataSetChanged();
	}

}
