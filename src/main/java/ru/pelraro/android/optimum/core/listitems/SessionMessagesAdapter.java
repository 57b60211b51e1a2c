/*
 * Fills the rows that show one sync session's log lines, from a cursor built with QUERY_CURSOR.
 * bindView writes the message text, colors and indents it through decorateText by severity and
 * command, and shows the time elapsed since the session started. In debuggable builds a positive
 * command code is appended to the text.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.SyncCommand;

public class SessionMessagesAdapter extends CursorAdapter {

    private static class Tag {
        TextView message;
        TextView time;
    }
    /**
     * The ? is bound to the session id. The time column is each log entry's offset from the
     * session start, taken from the joined session row.
     */
    public static final String QUERY_CURSOR =
            "SELECT DS_SyncLogs.id as _id, " +
                    "DS_SyncLogs.message, " +
                    "DS_SyncLogs.severity, " +
                    "DS_SyncLogs.command, " +
                    "DS_SyncLogs.time - DS_SyncSession.start AS time " +
            "FROM DS_SyncLogs " +
            "LEFT JOIN DS_SyncSession on DS_SyncSession.id = DS_SyncLogs.sid " +
            "WHERE DS_SyncLogs.sid = ?";
    private Context _context;
    private boolean _isDebug;

    public SessionMessagesAdapter(Context context, Cursor c) {
        super(context, c, true);
        _context = context;
        // True only when the application carries the debuggable flag; this flag alone decides
        // whether command codes are shown.
        _isDebug = (_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Tag tag = (Tag) view.getTag();

        if (tag == null) {
            tag = new Tag();
            tag.message = (TextView) view.findViewById(R.id.message);
            tag.time = (TextView) view.findViewById(R.id.time);
        }

        StringBuffer sb = new StringBuffer(cursor.getString(cursor.getColumnIndex("message")));
        if (_isDebug) {
            int command = cursor.getInt(cursor.getColumnIndex("command"));
            if (command > 0) {
                sb.append(" ");
                sb.append(_context.getString(R.string.sync_code, command));
            }
        }

        tag.message.setText(sb.toString());
        decorateText(tag.message, cursor);

        // The offset read from the time column is converted through DateUtils.from and then
        // formatted as a time of day.
        double time = cursor.getDouble(cursor.getColumnIndex("time"));
        tag.time.setText(DateUtils.time(DateUtils.from(time)));
    }

    /**
     * The first matching check wins. A SUCCESS line with DS_RESPONSE_OK is green, not pale. Every
     * branch resets the padding because rows are reused; without that, a recycled row would keep
     * the 20-pixel indent of an OK response.
     */
    private void decorateText(TextView view, Cursor cursor) {
        int command = cursor.getInt(cursor.getColumnIndex("command"));
        int severity = cursor.getInt(cursor.getColumnIndex("severity"));

        // Severity is stored as an enum ordinal, so these comparisons depend on the order of
        // Message.Severity's constants.
        if (severity == Message.Severity.CONNECTION_ERROR.ordinal() || SyncCommand.isError(command)) {
            view.setTextColor(_context.getResources().getColor(R.color.red));
            view.setPadding(0, 0, 0, 0);
        } else if (severity == Message.Severity.SUCCESS.ordinal()) {
            view.setTextColor(_context.getResources().getColor(R.color.green));
            view.setPadding(0, 0, 0, 0);
        } else if (SyncCommand.DS_RESPONSE_OK.equals(command) || SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(command)) {
            view.setTextColor(_context.getResources().getColor(R.color.black_pale));
            view.setPadding(20, 0, 0, 0);
        } else {
            view.setTextColor(_context.getResources().getColor(R.color.black));
            view.setPadding(0, 0, 0, 0);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.session_message, null);
    }
}
