/*
 * Fills the rows of the sync session list from a cursor over DS_SyncSession, built from
 * QUERY_CURSOR. Each row shows the start time, the elapsed time between start and end, an icon for
 * automatic sessions, and either a success or failure icon or, for the session set through
 * setInProgress, a progress bar. getDate and getBoolean read cursor columns by name for bindView.
 */
package ru.pelraro.android.optimum.core.listitems;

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

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;

public class SessionListAdapter extends CursorAdapter {

    /**
     * Holds the child views that bindView looks up in a row.
     */
    private static class Tag {
        TextView start;
        TextView end;
        ImageView type;
        ImageView success;
        ProgressBar indicator;
    }

    /**
     * Id of the session drawn with a progress bar instead of a result icon; -1 until setInProgress
     * is called.
     */
    private long _inPorgress = -1;
    /**
     * The id is aliased to _id, the column that CursorAdapter requires, and the newest sessions
     * come first.
     */
    public static final String QUERY_CURSOR =
            "SELECT id as _id, start, end, isAuto, isSuccess FROM DS_SyncSession ORDER BY start DESC";

    public SessionListAdapter(Context context, Cursor c) {
        // The true flag makes CursorAdapter requery automatically when the cursor's content
        // changes.
        super(context, c, true);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Tag tag = (Tag) view.getTag();

        if (tag == null) {
            tag = new Tag();
            tag.start = (TextView) view.findViewById(R.id.start);
            tag.end = (TextView) view.findViewById(R.id.elapsed);
            tag.type = (ImageView) view.findViewById(R.id.type);
            tag.success = (ImageView) view.findViewById(R.id.success);
            tag.indicator = (ProgressBar) view.findViewById(R.id.indicator);
        }

        Date date = getDate("start", cursor);

        String dateAsString = null;
        if (date != null) {
            dateAsString = ToString.dateTimeShort(date);
        }
        tag.start.setText(dateAsString);

        Date dateEnd = getDate("end", cursor);
        // Elapsed text is computed from both dates, and either date may be null here.
        dateAsString = ToString.getDifference(date, dateEnd);
        tag.end.setText(context.getString(R.string.sync_elapsed, dateAsString));

        if (getBoolean(cursor, "isAuto", false)) {
            tag.type.setImageResource(R.drawable.ic_auto_sync);
            tag.type.setVisibility(View.VISIBLE);
        } else {
            tag.type.setVisibility(View.GONE);
        }

        // Column 0 is _id, because it comes first in QUERY_CURSOR.
        int id = cursor.getInt(0);
        if (id == _inPorgress) {
            tag.indicator.setVisibility(View.VISIBLE);
            tag.success.setVisibility(View.GONE);
        } else {
            tag.indicator.setVisibility(View.GONE);
            tag.success.setVisibility(View.VISIBLE);

            if (getBoolean(cursor, "isSuccess", false)) {
                tag.success.setImageResource(R.drawable.ic_action_ok);
            } else {
                tag.success.setImageResource(R.drawable.ic_action_cancel);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.session, null);
    }

    /**
     * A stored value of zero or less yields null. For example, a start of 0 leaves the start text
     * empty, because setText receives null.
     */
    protected Date getDate(String fieldName, Cursor c) {
        Date date = null;

        double value = c.getDouble(c.getColumnIndex(fieldName));

        if (value > 0) {
            date = DateUtils.from(value);
        }

        return date;
    }

    /**
     * A missing column is logged and throws IllegalStateException instead of falling back to the
     * default. A NULL value returns defaultValue, and only exactly 1 counts as true, so a stored 2
     * reads as false.
     */
    protected boolean getBoolean(Cursor c, String fieldName, boolean defaultValue) {
        int index = c.getColumnIndex(fieldName);
        if (index == -1) {
            Logger.error("SessionListAdapter", String.format("There is no field with specified name %s", fieldName));
            throw new IllegalStateException();
        }

        boolean result;
        if (c.isNull(index)) {
            result = defaultValue;
        } else {
            int value = c.getInt(index);
            if (value == 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void setInProgress(long id) {
        _inPorgress = id;
    }
}
