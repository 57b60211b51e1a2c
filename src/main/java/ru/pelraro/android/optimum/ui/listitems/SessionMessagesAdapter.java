/*
 * Lists the log messages of one synchronization session from a cursor over QUERY_CURSOR, one text
 * row per message.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;

public class SessionMessagesAdapter extends CursorAdapter {
	/**
	 * The single placeholder takes the sid value when the query runs, and id is aliased to _id
	 * because CursorAdapter needs that column.
	 */
	public static final String QUERY_CURSOR = 
		"SELECT id as _id, " +
		"message " +
		"FROM DS_SyncLogs WHERE sid=?";
	
	public SessionMessagesAdapter(Context ctx, Cursor c) {
		super(ctx, c);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		Tag t = (Tag) view.getTag();
		
		if (t == null)
		{
			t = new Tag();
			t.message = (TextView) view.findViewById(R.id.message);
		}
		
		// The column is found by name on each bind, so this code does not depend on the order of
		// columns in the query.
		int index = cursor.getColumnIndex("message");
		String message = cursor.getString(index);
		
		t.message.setText(message);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
        LayoutInflater inflater = (LayoutInflater) context
        	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.session_message, null);
        
        return v;
	}
	
	private static class Tag
	{
		TextView message;
	}
}
