/*
 * Receives server messages as two blocks of one stream inside a single database transaction: first
 * the message rows into DS_Messages, then their linked objects into DS_MessagesObjects.
 * onTransactionReceive builds a receiver for each block through getRecordType and reads the next
 * block's row count from the stream between blocks. It then calls merge to reconcile device-marked
 * rows. One MessageExtTextStorage is shared with the message receiver, so deleting a message row
 * is paired with deleting its text file.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.logic.MessageExtTextStorage;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;

public class MessagesCommand extends TableReceive {

    private final static String TAG = "MessagesCommand";
    /**
     * Number of blocks in the stream; it must match the cases in getRecordType, because any other
     * index throws.
     */
    private final static int RECORD_TYPES_COUNT = 2;

    private int _serverVersion;
    /**
     * Shared by OnFullReceive, merge and the message receiver, so all of them act on the same text
     * file store.
     */
    private final MessageExtTextStorage extTextStorage;

    public MessagesCommand(int version, boolean fullReceive) {
        super("");
        _serverVersion = version;
        extTextStorage = new MessageExtTextStorage();
    }

    @Override
    public boolean onTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean success) throws IOException {
        Logger.info(TAG, "Start update messages...");

        int rowsCount = getRowsCount();
        int recordTypeNumber = 0;

        // When the first block is empty the method returns before opening a transaction, and
        // nothing more is read from the stream, not even the second block's count.
        if (rowsCount == 0) {
            Logger.info(TAG, "Nothing to receive");
            return true;
        }

        try {
            db.beginTransaction();

            if (isFullReceive()) {
                Logger.info(TAG, "Full receiving...");
                OnFullReceive(db);
            }

            // Block 0 is messages and block 1 is message objects; the loop breaks after the last
            // index, so no count is read past the final block.
            while (true) {
                TableReceive subcommand = getRecordType(recordTypeNumber, db);
                subcommand.SetDataCount(rowsCount, recordTypeNumber > 0);

                // Failures are accumulated rather than aborting: a block that returns false still
                // lets the next block and merge run.
                boolean subcommandOnTransactionReceive = subcommand.onTransactionReceive(in, db, success);
                success &= subcommandOnTransactionReceive;
                Logger.debug(TAG, "Table %d is inserted %b", recordTypeNumber, subcommandOnTransactionReceive);
                if (recordTypeNumber == RECORD_TYPES_COUNT - 1) {
                    break;
                }

                ++recordTypeNumber;
                // Each block after the first is preceded in the stream by its own int row count.
                rowsCount = Types.getInt(in);
            }

            // Runs only after both blocks are applied, because it rewrites the object rows that
            // the second block has just written.
            merge(db);

            Logger.info(TAG, "Messages updated. %s.", success ? "Successfully" : "With issues");

            // Commits even when success is false; only an exception skips this call, and
            // endTransaction in the finally block then rolls the transaction back.
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return success;
    }

    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        db.execSQL("DELETE FROM DS_Messages");
        db.execSQL("DELETE FROM DS_MessagesObjects");

        extTextStorage.deleteAllExtTexts();
    }

    private TableReceive getMessages(SQLiteDatabase db) {
        return new MessagesTableReceive(_serverVersion, db, extTextStorage);
    }

    /**
     * Message object block: the first three columns are named, column 3 is an int and column 4 a
     * string.
     */
    private TableReceive getMessagesObjects() {
        TableReceive result = new TableReceive("DS_MessagesObjects");

        result.ToReceive(ColumnValueType.R_int, 0, "MessageId");
        result.ToReceive(ColumnValueType.R_int, 1, "TypeId");
        result.ToReceive(ColumnValueType.R_int, 2, "Id");
        result.ToReceive(ColumnValueType.R_int, 3);
        result.ToReceive(ColumnValueType.R_string, 4);

        return result;
    }



    private TableReceive getRecordType(int recordTypeNumber, SQLiteDatabase db) {
        switch (recordTypeNumber) {
        case 0:
            return getMessages(db);
        case 1:
            return getMessagesObjects();
        default:
            throw new IllegalArgumentException("Impossible type: " + recordTypeNumber);
        }
    }

    /**
     * Rows with a positive DevMessageId are dropped together with their text files. A negative
     * DevMessageId names another row's ID: that row and its text file are deleted, object and
     * history rows that point at it are moved to the marking row's ID, and the marker is cleared.
     * Example: row ID 500 with DevMessageId -3 removes row -3, repoints objects and history from
     * -3 to 500, and sets DevMessageId of row 500 to 0.
     */
    private void merge(SQLiteDatabase db) {

        // Text file names are collected before the delete below, because afterwards the rows that
        // hold them are gone.
        DbOperation dbOperationMsgExtText = new DbOperation("SELECT MessageExtText FROM DS_Messages WHERE DevMessageId > 0 ");

        ArrayList<String> msgExTextList = PersistentFacade.getInstance().getCollection(String.class, dbOperationMsgExtText);
        extTextStorage.deleteMessageExtText(msgExTextList);

        DbHelper.execSQL(db, "DELETE FROM DS_Messages WHERE DevMessageId > 0");

        // Key is the row's ID and value its negative DevMessageId.
        SparseIntArray devIds = new SparseIntArray();

        Cursor cursor = null;
        try{
            cursor = DbHelper.query(db, "SELECT ID, DevMessageId FROM DS_Messages WHERE DevMessageId < ?", 0);

            while(cursor.moveToNext()){
                devIds.put(cursor.getInt(0), cursor.getInt(1));
            }
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        List<Integer> oldDevMessagesIdsList = new ArrayList<Integer> ();

        for(int i = 0; i < devIds.size(); i++) {
            oldDevMessagesIdsList.add(devIds.valueAt(i));
        }

        // Skipped when no row carries a negative marker, so no empty IN list is built.
        if(!oldDevMessagesIdsList.isEmpty()){


            DbOperation dbOperation = new DbOperation("SELECT MessageExtText FROM DS_Messages ");

            dbOperation.addIn(" WHERE ID ", oldDevMessagesIdsList);
            ArrayList<String> msgExtTextList = PersistentFacade.getInstance().getCollection(String.class, dbOperation);

            extTextStorage.deleteMessageExtText(msgExtTextList);

            DbHelper.execSQL(db, String.format("DELETE FROM DS_Messages WHERE ID IN (%s)",
                    DbQueryHelper.getInString(oldDevMessagesIdsList)));
        }

        // Runs after the deletes; for each pair, references to the old ID are rewritten to the new
        // one.
        for (int i = 0; i < devIds.size(); ++i) {
            DbHelper.execSQL(db, "UPDATE DS_MessagesObjects SET MessageID = ? WHERE MessageID = ? ",
                    devIds.keyAt(i), devIds.valueAt(i));
            DbHelper.execSQL(db, "UPDATE DS_Messages_History SET mID = ? WHERE mID = ? ",
                    devIds.keyAt(i), devIds.valueAt(i));
        }

        // Cleared last, once the values have been used above, so the next merge no longer picks up
        // these rows.
        DbHelper.execSQL(db, "UPDATE DS_Messages SET DevMessageId = 0 WHERE DevMessageId < 0");
    }

    /**
     * Receiver for the message block, whose stream layout depends on the server version. From
     * version 230 each message carries an extended text, which is saved to a file through the
     * shared storage, with the file name written to column 11. Deletes then also remove objects,
     * history, attachment rows and attachment files. After the block, text files that no row
     * references are removed.
     */
    private static class MessagesTableReceive extends TableReceive {

        private final SQLiteDatabase db;
        private final MessageExtTextStorage extTextStorage;
        private final int serverVersion;

        MessagesTableReceive(final int serverVersion, final SQLiteDatabase db, final MessageExtTextStorage extTextStorage) {
            super("DS_Messages");
            this.db = db;
            this.extTextStorage = extTextStorage;
            this.serverVersion = serverVersion;

            // Calls run in the order the fields arrive; the second argument is the column index,
            // which can differ from that order.
            ToReceive(ColumnValueType.R_int, 1, "id");
            ToReceive(ColumnValueType.R_int, 6);
            ToReceive(ColumnValueType.R_time, 2);
            ToReceive(ColumnValueType.R_int, 3);
            ToReceive(ColumnValueType.R_string, 4);
            ToReceive(ColumnValueType.R_int, 5);
            // Column 7 is filled with the constant 15 instead of a value from the stream.
            ToWrite(7, Integer.valueOf(15));
            ToReceive(ColumnValueType.R_int, 0, "MasterFID");
            ToReceive(ColumnValueType.R_time, 8);
            ToReceive(ColumnValueType.R_time, 9);

            // Column 10 is in the stream only from version 179.
            if (serverVersion >= 179) {
                ToReceive(ColumnValueType.R_int, 10);
            }
            // From version 230 an extra string field is read but not stored directly, column 11
            // starts empty until OnReceiveRow sets the saved file name, and the active flag is
            // read last.
            if (serverVersion >= 230) {
                ToIgnore(ColumnValueType.R_string);
                //set file name
                ToWrite(11, "");
                ToReceiveActiveFlag();
            }
        }

        @Override
        protected boolean OnReceiveRow(boolean insert, ArrayList<Object> data) {
            // Older versions carry no text field, so the base handling is used unchanged.
            if (serverVersion < 230) {
                return super.OnReceiveRow(insert, data);
            }
            // Name of the file already saved for this message, or null if there is none; it is
            // looked up before any delete so it can be passed on or removed.
            String msgExtText = null;
            final int masterFID = (int) getValue(0);
            final int msgID = (int) getValue(1);
            Object[] args = { masterFID, msgID };

            try(Cursor cursor = DbHelper.query(db, "SELECT MessageExtText FROM DS_Messages WHERE MasterFID = ? AND ID = ?", args)) {
                if (cursor.moveToFirst()) {
                    msgExtText = cursor.getString(0);
                }
            }

            // For a delete, a failure to remove the text file is swallowed, so the row still
            // counts as handled; the method returns without calling the base implementation.
            if (!insert) {
                deleteMessageRelatedEntries(masterFID, msgID);
                try {
                    extTextStorage.deleteMessageExtText(msgExtText);
                } catch (Exception e) {
                    //do nothing
                }
                return true;
            }

            try {
                // Taken by position in the received row, not by column index; adding or reordering
                // registrations before it shifts this position.
                String text = (String) data.get(10);

                // The previous name, or null, goes in with the message keys; the returned name is
                // stored in column 11.
                String savedMsgFileName = extTextStorage.saveMessageExtText(text, msgExtText, masterFID, msgID);
                setValue(11, savedMsgFileName);

            } catch (IOException e) {
                Logger.warn(TAG, String.format("Saving extText failed: masterFID: %s msgID: %s",
                        masterFID, msgID), e);
                return false;
            }
            return true;
        }

        /**
         * Objects are matched by MessageID alone, while history and attachments also match
         * MasterFID. An attachment file is deleted only when both its path and a non-blank name
         * are present; a failed file delete is only logged, and the attachment rows are deleted
         * anyway.
         */
        private void deleteMessageRelatedEntries(final int masterFid, final int msgId) {
            Logger.info(TAG, "Removing message related entries for masterFid: %d, msgId: %d", masterFid, msgId);
            DbHelper.execSQL(db, "DELETE FROM DS_MessagesObjects WHERE MessageID = ?", msgId);
            DbHelper.execSQL(db, "DELETE FROM DS_Messages_History WHERE MasterFID = ? AND mID = ?",
                    masterFid, msgId);

            try (Cursor c =
                    DbHelper.query(db, "SELECT AttachmentPath, Filename FROM DS_MessagesAttachments WHERE MasterFID = ? AND MessageID = ?",
                            masterFid, msgId)) {

                if (c.moveToFirst()) {
                    do {
                        String savedFilePath = DbHelper.valueOf(c, 0, String.class);
                        String savedFileName = DbHelper.valueOf(c, 1, String.class);
                        if (savedFileName != null && !savedFileName.isBlank() && savedFilePath != null) {
                            String path = PathManager.getFullPath(savedFilePath) + File.separator + savedFileName;
                            if (!FileUtils.deleteFileIfExists(path)) {
                                Logger.warn(TAG, "Cannot delete file: %s", path);
                            }
                        }
                    } while (c.moveToNext());
                }
            }
            DbHelper.execSQL(db, "DELETE FROM DS_MessagesAttachments WHERE MasterFID = ? AND MessageID = ?",
                    masterFid, msgId);
        }

        @Override
        public boolean onTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean success) throws IOException {
            // Rows are applied first, so the pruning below sees the final set of referenced names.
            boolean result = super.onTransactionReceive(in, db, success);
            deleteUnusedExtTextFiles();
            return result;
        }

        /**
         * Deletes every stored text file whose name is not in any DS_Messages row, which covers
         * files left behind by rows just replaced or deleted.
         */
        private void deleteUnusedExtTextFiles() {
            String query = "SELECT MessageExtText FROM DS_Messages";
            DbOperation operation = new DbOperation(query);
            ArrayList<String> msgExtTextList = PersistentFacade.getInstance().getCollection(String.class, operation);
            extTextStorage.deleteFilesNotInList(msgExtTextList);
        }
    }

}
