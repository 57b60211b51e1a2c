/*
 * Receives messages and their linked objects as two consecutive blocks of one stream.
 * noTransactionReceive takes the first block's row count from the base class and clears both
 * tables on a full receive. It then builds a fresh TableReceive for each block, reading the second
 * block's count as an int between them. The base table name is empty, and rows are written only
 * through the two sub-receivers.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class MessagesCommand extends TableReceive {
    private static final String TAG = MessagesCommand.class.getSimpleName();
    
    /**
     * Number of blocks. getRecordType has cases only for 0 and 1, so raising this needs a matching
     * case, or getRecordType returns null.
     */
    private static final int RECORD_TYPES_COUNT = 2;
    
    public MessagesCommand() {
        super("");
    }

    @Override
    public boolean noTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean success) throws IOException {
        Logger.info(TAG, "Start update messages...");
        
        int count = getRowsCount();
        // With zero rows, nothing (not even the second block's count) is read from the stream, and
        // no table is cleared.
        if (count == 0) {
            Logger.info(TAG, "Nothing to received. Complete.");
            return true;
        } 

        if (isFullReceive()){
            Logger.info(TAG, "Full receiving...");
            OnFullReceive(db);
        }

        for (int i = 0; i < RECORD_TYPES_COUNT ; i++) {
            TableReceive recordType = getRecordType(i);

            // The second argument is false for messages and true for message objects.
            recordType.SetDataCount(count, i > 0);
            final boolean result = recordType.noTransactionReceive(in, db, success);

            // keep fail flag
            if (!result) success = false;
            Logger.debug(TAG, "Table %d is inserted %b", i, result);

            // Counts are read only between blocks: with two types, one int is read after block 0
            // and none after block 1.
            if (i != RECORD_TYPES_COUNT - 1)
                count = Types.getInt(in);
            
        }

        Logger.info(TAG, "Messages updated. %s.", (success ? "Successfully" : "With issues"));

        return success;
    }
    
    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        db.execSQL("DELETE FROM DS_Messages");
        db.execSQL("DELETE FROM DS_MessagesObjects");
    }
    
    private TableReceive getMessages() {
        TableReceive recordType = new TableReceive("DS_Messages");

        // Registration order differs from column index order here. id goes to column 1, MasterFID
        // to column 0, and the fixed IDServ value 15 to column 7.
        recordType.ToReceive(ColumnValueType.R_int, 1, "id");
        recordType.ToReceive(ColumnValueType.R_int, 6);
        recordType.ToReceive(ColumnValueType.R_time, 2);
        recordType.ToReceive(ColumnValueType.R_int, 3);
        recordType.ToReceive(ColumnValueType.R_string, 4);
        recordType.ToReceive(ColumnValueType.R_int, 5);
        recordType.ToWrite(7, Integer.valueOf(15));
        recordType.ToReceive(ColumnValueType.R_int, 0, "MasterFID");
        recordType.ToReceive(ColumnValueType.R_time, 8);
        recordType.ToReceive(ColumnValueType.R_time, 9);
        
        return recordType;
    }
    
    private TableReceive getMessagesObjects() {
        TableReceive recordType = new TableReceive("DS_MessagesObjects");

        // MessageId, TypeId and Id are the three named columns. The integer at 3 and the string at
        // 4 follow unnamed.
        recordType.ToReceive(ColumnValueType.R_int, 0, "MessageId");
        recordType.ToReceive(ColumnValueType.R_int, 1, "TypeId");
        recordType.ToReceive(ColumnValueType.R_int, 2, "Id");
        recordType.ToReceive(ColumnValueType.R_int, 3);
        recordType.ToReceive(ColumnValueType.R_string, 4);
        
        return recordType;
    }
    
    private TableReceive getRecordType(int type) {
        TableReceive recordType = null;
        
        switch (type) {
        case 0:
            recordType = getMessages();
            break;
        case 1:
            recordType = getMessagesObjects();
            break;
        }
        
        return recordType;
    }

}
