/*
 * Shows sync log messages, one row each with time and text. In a debuggable build, a positive
 * command code is added to the text. decorateText chooses the color and left padding from the
 * message's severity and command.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.log.SyncMessage;

public class SessionMessagesListAdapter extends BaseAdapter 
{

	class ViewHolder
	{
		TextView time;
		TextView message;		
	}	
	
	private ArrayList<SyncMessage> _list;
	
	private LayoutInflater _inflater;
	private Context _context;
	/**
	 * Read once from the application flags in the constructor.
	 */
	private boolean _isDebug;	

	/**
	 * A null list becomes an empty list; any other list is used directly.
	 */
	public SessionMessagesListAdapter(Context context, ArrayList<SyncMessage> list) 
	{
		_context 	= context;
		_inflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_isDebug    = (_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		
		if (list == null)
			_list = new ArrayList<SyncMessage>();
		else
			_list = list;
	}
	
	/**
	 * null clears the held list, which may be one a caller passed in earlier.
	 */
	public void setData(ArrayList<SyncMessage> list)
	{
		if (list == null)
			_list.clear();
		else
			_list = list;
		
		notifyDataSetChanged();
	}	
			
	@Override
	public int getCount() 
	{
		return _list.size();
	}

	@Override
	public SyncMessage getItem(int position) 
	{
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		ViewHolder holder; 
		
		if (convertView == null)
		{
			convertView = _inflater.inflate(R.layout.item_session_message, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		SyncMessage value = getItem(position);

		StringBuffer stringBuffer = new StringBuffer(value.getMessage());
		if (_isDebug)
		{
			int command = value.getCommand();
			// A command of 0 or less is not added.
			if (command > 0)
			{
				stringBuffer.append(" ");
				stringBuffer.append(_context.getString(R.string.sync_code, command));
			}
		}

		holder.message.setText(stringBuffer.toString());
		decorateText(holder.message, value);
		holder.time.setText(DateUtils.time(value.getTime()));
		
		return convertView;
	}
	
	private void decorateText(TextView text, SyncMessage message)
	{
		int command  = message.getCommand();
		int severity = message.getSeverity();
		
		// An error, by severity or command, takes priority over success. Plain OK responses are
		// pale and indented 20px. Each branch sets the padding, because recycled rows keep the old
		// padding.
		if (severity == Message.Severity.CONNECTION_ERROR.ordinal() || SyncCommand.isError(command))
		{
			text.setTextColor(_context.getResources().getColor(R.color.red));
			text.setPadding(0, 0, 0, 0);
		}		
		else if (severity == Message.Severity.SUCCESS.ordinal())			
		{
			text.setTextColor(_context.getResources().getColor(R.color.green));
			text.setPadding(0, 0, 0, 0);
		}
		else if (SyncCommand.DS_RESPONSE_OK.equals(command) || 
				 SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(command))
		{
			text.setTextColor(_context.getResources().getColor(R.color.black_pale));
			text.setPadding(20, 0, 0, 0);
		}
		else
		{
			text.setTextColor(_context.getResources().getColor(R.color.black));
			text.setPadding(0, 0, 0, 0);
		}
	}	

}
