/*
 * Lists sync sessions. The session whose id was given to setInProgress is shown as running, with a
 * progress indicator and its statistics hidden. Every other session shows an ok or warning status,
 * its duration and, when data was received, the traffic sizes. setData replaces the list and
 * notifies.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.sync.log.SyncSession;

public class SessionsListAdapter extends BaseAdapter 
{
		
	private static class ViewHolder 
	{
		View statistic;		
		TextView status;
		
		TextView start;
		TextView received;
		TextView transmitted;
		TextView time;
		
		ProgressBar indicator;		
	}
	
	private ArrayList<SyncSession> _list;	
	
	/**
	 * -1 marks no session in progress, unless a session has id -1.
	 */
	private long _inPorgress = -1;	
	
	private LayoutInflater _inflater;
	private Context _context;	

	public SessionsListAdapter(Context context, ArrayList<SyncSession> list) 
	{
		_context 	= context;
		_inflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list == null)
			_list = new ArrayList<SyncSession>();
		else
			_list = list;
	}
	
	public void setData(ArrayList<SyncSession> list)
	{	
		if (list == null)
			_list.clear();
		else
			_list = list;
		
		notifyDataSetChanged();		
	}
	
	/**
	 * Does not notify the list; the change shows on the next bind.
	 */
	public void setInProgress(long id)
	{
		_inPorgress = id;
	}
		
	@Override
	public int getCount() 
	{
		return _list.size();
	}

	@Override
	public SyncSession getItem(int position) 
	{
		return _list.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{		
		// Row ids are the session ids.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		ViewHolder holder;		
				
		if (convertView == null)
		{
			convertView = _inflater.inflate(R.layout.item_session, parent, false);
			
			holder = new ViewHolder();
			
			holder.start       = (TextView) convertView.findViewById(R.id.start);
			holder.status      = (TextView) convertView.findViewById(R.id.status);			
			holder.received    = (TextView) convertView.findViewById(R.id.received);
			holder.transmitted = (TextView) convertView.findViewById(R.id.transmitted);
			holder.time        = (TextView) convertView.findViewById(R.id.time);
			holder.indicator   = (ProgressBar) convertView.findViewById(R.id.process);
			holder.statistic   = convertView.findViewById(R.id.statistic);
			
			convertView.setTag(holder);
		}		
		else
			holder = (ViewHolder) convertView.getTag();
		
		SyncSession value = getItem(position);
		
		holder.start.setText(ToString.dateTimeShort(value.getStartDate()));
		
		// 0 removes the auto-sync icon from a recycled row.
		int exIcon = value.isAuto() ? R.drawable.ic_auto_sync : 0;
		
		holder.status.setCompoundDrawablesWithIntrinsicBounds(exIcon, 0, 0, 0);
		
		if (value.getId() == _inPorgress)
		{
			holder.status.setText(_context.getString(R.string.sync_status_process));
			holder.status.setTextColor(_context.getResources().getColor(R.color.blue));
			
			holder.indicator.setVisibility(View.VISIBLE);		
			holder.statistic.setVisibility(View.GONE);
		}
		else
		{
			holder.indicator.setVisibility(View.GONE);
			holder.statistic.setVisibility(View.VISIBLE);
			
			if (value.isSuccess())
			{
				holder.status.setText(_context.getString(R.string.sync_status_ok));
				holder.status.setTextColor(_context.getResources().getColor(R.color.black_pale));
			}
			else
			{
				holder.status.setText(_context.getString(R.string.msg_sync_warn));
				holder.status.setTextColor(_context.getResources().getColor(R.color.red_dark));
			}
			
			String diff = ToString.getTimeDifference(value.getStartDate(), value.getEndDate());

			holder.time.setText(diff);
			
			long inBytes = value.getInBytes();
			
			// Traffic is shown only when received bytes are above 0; INVISIBLE keeps the space in
			// the layout, unlike GONE.
			if (inBytes > 0)
			{
				holder.received.setVisibility(View.VISIBLE);
				holder.transmitted.setVisibility(View.VISIBLE);
							
				holder.received.setText(formatSize(value.getInBytes()));
				holder.transmitted.setText(formatSize(value.getOutBytes()));
			}
			else
			{
				holder.received.setVisibility(View.INVISIBLE);
				holder.transmitted.setVisibility(View.INVISIBLE);											
			}
		}
		
		return convertView;			
	}
	
	/**
	 * 512000 bytes is 500 KB and stays in KB; 1048576 bytes is 1024 KB, reaches the 1000 KB
	 * threshold, and is shown as 1 MB.
	 */
	private String formatSize(long size)
	{
		String result;
		double sizeKB = (double) size / 1024;
		
		if (sizeKB < 1000)
			result = _context.getString(R.string.size_in_kb, ToString.fileSize(sizeKB));
		else 
		{
			double sizeMB = sizeKB / 1024;
			result = _context.getString(R.string.size_in_mb, ToString.fileSize(sizeMB));
		}		
		
		return result;
	}
}
