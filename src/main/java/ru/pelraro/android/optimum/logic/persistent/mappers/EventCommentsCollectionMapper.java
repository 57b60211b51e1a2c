/*
 * Loads the comments of one event for its author and writes them back in a single pass.
 * fetchObject builds the collection and then materialises an EventComment from each cursor row.
 * put walks the collection's entries and writes only deleted or changed ones, using one compiled
 * statement that is closed in the finally block on every exit.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventComment;
import ru.pelraro.android.optimum.logic.events.EventCommentsCollection;

public class EventCommentsCollectionMapper extends ReflectionMapper<EventCommentsCollection> {

    /**
     * Builds an EventComment from the current cursor row. It is created once per mapper and reused
     * for every row.
     */
    private Materializer _items;

    @Override
    protected String getFetchQuery() {
        return "SELECT CommentDate, MasterFid, Comment, EventStatus, State FROM DS_Events_History WHERE AuthorId = ? AND EventId = ? AND State NOT IN (?,?) ";
    }

    @Override
    protected Object[] getParameters(final Object objectWithKey) {
        final Event key = (Event) objectWithKey;
        // Author id and event id select the comments, and 13 and 14 fill the State NOT IN list, so
        // rows in those states are never loaded.
        return new Object[] { key.getAuthorId(), key.id(),
                13,
                14};
    }

    public EventCommentsCollectionMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
        super();
        _items = new Materializer(EventComment.class);
    }

    @Override
    public EventCommentsCollection fetchObject(final Cursor cursor,
            final SQLiteDatabase database) {
        EventCommentsCollection result =  super.fetchObject(cursor, database);
        // The do-while reads the current row before advancing, so the cursor must already sit on
        // the first row. It ends when moveToNext runs past the last row.
        do {
            result.add((EventComment)_items.materializeInstance(cursor));
        } while (cursor.moveToNext());
        return result;
    }

    @Override
    public void put(final SQLiteDatabase database, final EventCommentsCollection object,
            final Object objectWithKey) throws SQLiteException, IOException {
        SQLiteStatement st = null;
        final Event o = (Event) objectWithKey;
        try {
            st = database
                    .compileStatement("REPLACE INTO DS_Events_History (AuthorId, EventID, CommentDate, "
                            + "MasterFid, Comment, EventStatus, State) "             
                            + "VALUES (?, ?, ?, ?, ?, ?, ?)");
            final Iterator<EventCommentsCollection.Item> iter = object.entries();
            while (iter.hasNext()) {
                final EventCommentsCollection.Item item = iter.next();
                final EventComment value = item.value();
                int state = 0;

                // Deleting the event gives every comment state 13, as does deleting a single
                // comment. Otherwise the state is 7.
                if (item.isDeleted() || o.isDeleted()) {
                    state = 13;
                } else {
                    state = 7;
                }

                // Unchanged comments in state 7 are skipped, while state-13 comments are always
                // written so the deletion reaches the table.
                if (state != 7
                        || value.isChanged()) {
                    st.bindLong(1, o.getAuthor().id());
                    st.bindLong(2, o.id());
                    st.bindDouble(3, DateUtils.to(value.getDate()));
                    st.bindLong(4, value.getFid());
                    st.bindString(5, value.getText());
                    st.bindLong(6, value.getEventStatus());
                    st.bindLong(7, state);
                    st.execute();
                    // Bindings are cleared so the one statement can be reused for the next
                    // comment.
                    st.clearBindings();
                }
            }
        } catch (final SQLiteException e) {
            throw e;
        } finally {
            if (null != st) {
                st.close();
            }
        }
    }
}
