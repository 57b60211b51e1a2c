/*
 * Binds MessageHistoryItem objects to rows of the message_history_row layout, showing the message
 * text, its time formatted by ToString.dateShortTime, and its status. The three text views are
 * found once per inflated row and kept in a ViewHolder in the view's tag.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class MessageHistoryAdapter extends ItemListAdapter {
	
	public MessageHistoryAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
	}

	private final class ViewHolder {
		TextView textMessage;
		TextView textDateTime;		
		TextView textStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder; 
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.message_history_row, null);
			holder = new ViewHolder();
			
			holder.textDateTime = (TextView) convertView.findViewById(R.id.msgDateTime);
			holder.textMessage = (TextView) convertView.findViewById(R.id.msgText);
			holder.textStatus = (TextView) convertView.findViewById(R.id.msgStatus);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}		
		
		// Items from the data source must be MessageHistoryItem.
		MessageHistoryItem info = (MessageHistoryItem) getItem(position);
		
		holder.textMessage.setText(info.text);
		holder.textDateTime.setText(ToString.dateShortTime(info.dateTime));
		holder.textStatus.setText(info.status);				
		
		return convertView;
		
	}

}
