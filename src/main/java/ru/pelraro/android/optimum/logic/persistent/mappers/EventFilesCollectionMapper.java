/*
 * Loads the files attached to one event and saves them, copying newly added files into a per-event
 * folder before recording them. fetchObject materialises an EventFile from each cursor row,
 * logging and skipping files the collection rejects as duplicates. put creates the folder, gives
 * new files ids after the highest existing one, repoints DS_FaceImage rows at the copied path, and
 * REPLACEs one DS_EventsFiles row per entry. On a database error it passes the list of folders and
 * files it created to rollback before rethrowing.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventFile;
import ru.pelraro.android.optimum.logic.events.EventFilesCollection;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class EventFilesCollectionMapper extends ReflectionMapper<EventFilesCollection> {

    private Materializer _items;

    public EventFilesCollectionMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
        super();
        _items = new Materializer(EventFile.class);
    }
         
    @Override
    protected String getFetchQuery() {
        return "SELECT Fid, FileID, FileName, FileDate, State FROM DS_EventsFiles WHERE MasterFid = ? AND EventID = ? AND State <> ?";
    }

    @Override
    public EventFilesCollection fetchObject(final Cursor cursor, final SQLiteDatabase database) {
        // The loop reads the current row before advancing, so the cursor must already sit on the
        // first row. A duplicate only logs a warning and the loop continues.
        final EventFilesCollection result = super.fetchObject(cursor, database);
        do {
            try {
                result.add((EventFile) _items.materializeInstance(cursor));
            } catch (EventFilesCollection.DuplicateFileException e) {
                Logger.warn(getClass().getSimpleName(), "Duplicate file");
            }
        } while (cursor.moveToNext());
        return result;
    }

    @Override
    protected Object[] getParameters(final Object objectWithKey) {
        final Event key = (Event) objectWithKey;
        // Author id and event id select the files, and 13 fills the State <> placeholder, so
        // state-13 rows are never loaded.
        return new Object[] { key.getAuthorId(), key.id(), 13};
    }

    @Override
    public void put(final SQLiteDatabase database, final EventFilesCollection object,
                          final Object objectWithKey) throws SQLiteException, IOException {

        SQLiteStatement st = null, faceStatement = null;
        ArrayList<File> fileList = null;
        final Event o = (Event) objectWithKey;
        // The per-event folder is named authorId.eventId under the event files path, for example
        // 12.345 for author 12 and event 345.
        final File src = new File(PathManager.getEventsFilesPath() +
                    File.separator + o.getAuthorId() + '.' + o.id());
        fileList = new ArrayList<File>(object.size()+1);
        try {
            // mkdirs returns true only when it created the folder, so a folder that already
            // existed is not added to the list of items created here.
            if (src.mkdirs()) {
                fileList.add(src);
            }
            st = database
                    .compileStatement("REPLACE INTO DS_EventsFiles (MasterFID, EventID, FileID, State, "
                            + "FileName, Fid, FileDate) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?)");
            faceStatement = database.compileStatement("UPDATE DS_FaceImage SET "
                            + "FileName = ? WHERE FileName LIKE ?");
            final Iterator<EventFilesCollection.Item> iter = object.entries();
            // New files get consecutive ids from here. With existing ids 2 and 5, the first new
            // file gets 6 and the next gets 7.
            int maxFileId = getLastFileId(object);
            while (iter.hasNext()) {
                final EventFilesCollection.Item item = iter.next();
                final EventFile eventFile = item.value();

                int state = 0;
                if (item.isDeleted() || o.isDeleted()) {
                    state = 13;
                } else {
                    state = 7;
                }

                String fileName = eventFile.name();
                // An id of -1 marks a file not yet stored. It is copied into the event folder
                // under its toString name, given the next id, and recorded by its local path
                // instead of its original name.
                if (eventFile.id() == -1) {
                    final File dst =
                            new File(src + File.separator + eventFile.toString());
                    final String sdst = dst.toString();
                    FileUtils.copyFile(eventFile.getFullFileName(), sdst);
                    fileList.add(dst);
                    eventFile.setId(maxFileId);
                    fileName = PathManager.getLocalPath(sdst);

                    // Face image rows whose FileName matches the file's original name are
                    // repointed to the copied local path.
                    faceStatement.bindString(1, fileName);
                    faceStatement.bindString(2, eventFile.name());

                    faceStatement.execute();
                    faceStatement.clearBindings();
                    maxFileId++;
                }

                st.bindLong(1, o.getAuthor().id());
                st.bindLong(2, o.id());
                st.bindLong(3, eventFile.id());
                st.bindLong(4, state);
                st.bindString(5, fileName);
                st.bindLong(6, eventFile.getFid());
                st.bindDouble(7, DateUtils.to(eventFile.getDate()));
                st.execute();
                st.clearBindings();
            }
            // The temporary events folder is dropped only after every row is written, because an
            // SQLiteException jumps past this line.
            FileUtils.dropDir(PathManager.getEventsFilesTempPath());
        } catch (SQLiteException ex) {
            rollback(fileList);
            throw ex;
        } finally {
            if (null != st) {
                st.close();
            }
            if (null != faceStatement) {
                faceStatement.close();
            }
        }
    }

    /**
     * Returns one more than the highest id in the collection, ignoring negative ids. An empty
     * collection, or one holding only -1 ids, gives 1.
     */
    private int getLastFileId(final EventFilesCollection object) {
        int maxFileId = 0;
        for (EventFile ef : object) {
            // Select the last file Id
            if (ef.id() > maxFileId) {
                maxFileId = ef.id();
            }
        }
        maxFileId++;
        return maxFileId;
    }

    private void rollback(final ArrayList<File> fileList) {
        for (ListIterator<File> iter = fileList.listIterator();
             iter.hasPrevious();
             ) {
            final File toDel = iter.previous();
            toDel.delete();
        }
    }
}
