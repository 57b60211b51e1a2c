/*
 * Lists synchronization sessions, newest first, from a cursor over QUERY_CURSOR. newView inflates
 * an empty session row, and bindView fills the start time, elapsed time, auto or manual icon and
 * success icon from the current cursor row. The session passed to setInProgress shows a progress
 * bar in place of its success icon, and setting it refreshes the list so the change appears at
 * once.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;

/**
 * Класс для управления списочным представлением сеансов синхронизаций.
 * 
 */

public class SessionListAdapter extends CursorAdapter 
{
	/**
	 * The id is aliased to _id because CursorAdapter needs that column. It is also selected first,
	 * which bindView relies on when it reads column 0.
	 */
	public static final String QUERY_CURSOR = 
    "SELECT id as _id, " +
    "start, " +
    "end, " +
    "isAuto, " +
    "isSuccess " +
    "FROM DS_SyncSession ORDER BY start DESC";

	/** Идентификатор выполняющейся сейчас сессии */
	private long _inPorgress = -1;
		
	public SessionListAdapter(Context ctx, Cursor c) 
	{
		super(ctx, c);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		Tag t = (Tag) view.getTag();
		
		if (t == null)
		{
			t = new Tag();
			t.start = (TextView) view.findViewById(R.id.start);
			t.end = (TextView) view.findViewById(R.id.elapsed);
			t.type = (ImageView) view.findViewById(R.id.type);
			t.success = (ImageView) view.findViewById(R.id.success);
			t.indicator = (ProgressBar) view.findViewById(R.id.indicator);
		}
		
		String ds = null;
		// A missing start leaves ds null, so the start text is set to null and shows empty.
		Date start = getDate("start", cursor);
		if(start != null)
			ds = ToString.dateTimeShort(start);

		t.start.setText(ds); 
		
		Date end = getDate("end", cursor);
		// The computed difference becomes the argument of the sync_elapsed string.
		ds = ToString.getDifference(start, end);				
		t.end.setText(context.getString(R.string.sync_elapsed, ds));
		
		boolean isAuto = getBoolean(cursor, "isAuto", false);
		if(isAuto)
		{
			t.type.setImageResource(R.drawable.auto);
		}
		else
		{
			t.type.setImageResource(R.drawable.manual);
		}
			
		boolean isSucess = getBoolean(cursor, "isSuccess", false);
		if(isSucess)
		{
			t.success.setImageResource(R.drawable.icon_93);
		}
		else
		{
			t.success.setImageResource(R.drawable.icon_85);
		}
		
		// Column 0 is _id. While _inPorgress is -1, no row matches, so every row shows its success
		// icon.
		int id = cursor.getInt(0);
		if (id == _inPorgress)
		{
			t.indicator.setVisibility(View.VISIBLE);
			t.success.setVisibility(View.GONE);
		}
		else
		{
			t.indicator.setVisibility(View.GONE);
			t.success.setVisibility(View.VISIBLE);
		}
			
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
        LayoutInflater inflater = (LayoutInflater) context
        	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.session, null);
        
        return v;
	}
	
	private static class Tag
	{
		TextView start;
		TextView end;
		ImageView type;
		ImageView success;
		
		ProgressBar indicator;
	}
	
	protected Date getDate(String key, Cursor c)
	{
		// Dates are stored as numbers, and only values above zero are converted, so a value of 0
		// yields null.
		int index = c.getColumnIndex(key);
		double val = c.getDouble(index);
		Date date = null;
		if(val > 0)
			date = DateUtil.from(val);
		
		return date;
	}
	
	protected boolean getBoolean(Cursor c, String field, boolean defaultVal)
	{
		// Logs and throws IllegalStateException when the column is absent; a NULL value returns
		// defaultVal.
		int index = c.getColumnIndex(field);
		if(index != -1)
		{
			boolean res;
			if (c.isNull(index))
				res = defaultVal;
			else
				res = (c.getInt(index) == 0) ? true : false;
			return res;
		}
		else
		{
			Logger.error("SessionListAdapter",
					String.format("There is no field with specified name %s",
						field));
			throw new IllegalStateException();
		}			
	}
	
	/**
	 * Устанавливает идентификатор текущей сессии, которая выполняется в данное 
	 * время.
	 * 
	 * @param id - идентификатор сессии
	 */

	public void setInProgress(long id)
	{
		// notifyDataSetChanged rebinds the visible rows, which moves the progress bar to the new
		// session.
		_inPorgress = id;
		notifyDataSetChanged();
	}

}
