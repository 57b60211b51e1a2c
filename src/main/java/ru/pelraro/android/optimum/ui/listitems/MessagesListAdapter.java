/*
 * Binds MessageItem objects to message_row rows, showing the text, the time formatted by
 * ToString.dateShortTime, the type, the status and the client. The five text views are looked up
 * once per inflated row and stored in a ViewHolder in the view's tag, so a reused row is only
 * re-filled.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.states.IDataSource;

/**
 * Адаптер сообщений в списке 
 *
 */
public class MessagesListAdapter extends ItemListAdapter {

	public MessagesListAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
	}

	private final class ViewHolder {
		TextView textMessage;
		TextView textDateTime;
		TextView textType;
		TextView textStatus;
		TextView textClient;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder; 
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.message_row, null);
			holder = new ViewHolder();
			
			holder.textDateTime = (TextView) convertView.findViewById(R.id.msgDateTime);
			holder.textType = (TextView) convertView.findViewById(R.id.msgType);
			holder.textMessage = (TextView) convertView.findViewById(R.id.msgText);
			holder.textClient = (TextView) convertView.findViewById(R.id.msgClient);
			holder.textStatus = (TextView) convertView.findViewById(R.id.msgStatus);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}		
		
		// Every item from the data source must be a MessageItem.
		MessageItem info = (MessageItem) getItem(position);
		
		holder.textMessage.setText(info.text);
		holder.textDateTime.setText(ToString.dateShortTime(info.dateTime));
		holder.textType.setText(info.type);
		holder.textStatus.setText(info.status);		
		holder.textClient.setText(info.client);
		
		return convertView;
		
	}

}
