/*
 * Receives two record sets that follow each other in one stream: question rows into
 * DS_DocTypesQuestions, then their attribute rows into DS_DocTypesQuestions_Attributes.
 * noTransactionReceive takes the first row count from getRowsCount, runs a fresh sub-receiver for
 * each set, and reads the second set's count from the stream between them. On a full receive both
 * tables are emptied first. Otherwise a new key list is created, DocumentHeader adds each question
 * row's (DocTypeId, DictId, Id) to it, and RecordType.OnFullReceive uses that list to delete rows
 * with matching keys.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;

public class DocTypeQuestions extends TableReceive {

    private static final String TAG = DocTypeQuestions.class.getSimpleName();

    /**
     * Key of one question row. DocumentHeader collects one per received row so that
     * RecordType.OnFullReceive can delete the rows with those keys.
     */
    private static class QuestionID {
        public QuestionID(int docTypeId, int dictionaryId, int questionId) {
            this.docTypeId = docTypeId;
            this.dictId = dictionaryId;
            this.id = questionId;
        }
        
        int docTypeId;
        int dictId;
        int id;
    }

    /**
     * Key column names used by both tables. Their order matches the parameter order that
     * RecordType.OnFullReceive binds: 1 = DocTypeId, 2 = DictId, 3 = Id.
     */
    private static final String[] columns = new String[] { "DocTypeId", "DictId", "Id" }; 

    public DocTypeQuestions() {
        // Empty table name: this receiver writes no rows itself and hands each record set to a
        // RecordType sub-receiver.
        super("");
    }
    
    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        db.execSQL("DELETE FROM DS_DocTypesQuestions");
        db.execSQL("DELETE FROM DS_DocTypesQuestions_Attributes");
    }

    @Override
    public boolean noTransactionReceive(DataInputStream in, SQLiteDatabase db, boolean success) throws IOException {
        int count = getRowsCount();
        // With no rows the method returns before reading the stream or clearing tables, so the
        // second set's count is not read either.
        if (count == 0) {
            return true;
        }

        // In partial mode a fresh key list is created. In full mode the list is left as it is, and
        // it stays null if it was never set, so addKey then collects nothing.
        if (isFullReceive()) OnFullReceive(db); else _keys = new ArrayList<QuestionID>();
    
        for (int i = 0; i < kRecordTypesCount; i++) {

            // Each pass builds a new sub-receiver, but all of them get the same _keys list, so
            // keys gathered by the first set are still there for the second.
            TableReceive receiver = getRecordType(i);
            receiver.SetDataCount(count, i > 0);
    
            if (!receiver.noTransactionReceive(in, db, success))
                success = false;
                
            if (i == kRecordTypesCount - 1)
                break; // последняя запись не имеет значения count

            // Each following set is preceded by its own row count. Reading it here leaves the
            // stream positioned at that set's first row.
            count = Types.getInt(in);
        }
        // A failed sub-receive sets success to false, and that value is what this method
        // returns.
        return success;
    }

    /**
     * Index 0 gives the question receiver and 1 the attribute receiver. Any other index gives
     * null.
     */
    private TableReceive getRecordType(int i) {
        switch(i) {
        case 0: return new DocumentHeader(_keys);
        case 1: return new DocTypesQuestionsAttributes(_keys);
        default: return null;
        }
    }

    /**
     * Must match the cases in getRecordType. A larger value would make getRecordType return null,
     * and the loop would then call a method on it.
     */
    private final int kRecordTypesCount = 2;
    
    private ArrayList<QuestionID> _keys;

    private static class RecordType extends TableReceive {
        public RecordType(String tableName, String[] columns, ArrayList<QuestionID> keys) {
            super(tableName);
            _keys = keys;
            _columns = columns;
        }
        
        /**
         * Does nothing when the list is null, as in full mode.
         */
        protected void addKey(int docTypeId, int dictionaryId, int questionId) {
            if (_keys != null)
                _keys.add(new QuestionID(docTypeId, dictionaryId, questionId));
        }

        @Override
        protected void OnFullReceive(SQLiteDatabase db) {
            // A null or empty key list deletes nothing.
            if (_keys != null && _keys.size() > 0) {
                SQLiteStatement statement = getDeleteQuery(db);
                try {
                    // Runs the one compiled delete once per collected key, binding the three key
                    // fields in column order.
                    for (QuestionID key : _keys) {
                        statement.bindLong(1, key.docTypeId);
                        statement.bindLong(2, key.dictId);
                        statement.bindLong(3, key.id);
                        statement.execute();
                        statement.clearBindings();
                    }
                } finally {
                    // Closed in finally, so the statement is released even if an execute throws.
                    statement.close();
                }
            }
        }

        /**
         * With the three key columns and DS_DocTypesQuestions, this builds "DELETE FROM
         * DS_DocTypesQuestions WHERE DocTypeId = ? AND DictId = ? AND Id = ? ". With an empty
         * column array, no WHERE is added and the statement deletes the whole table.
         */
        private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
            StringBuilder query = new StringBuilder("DELETE FROM ").append(getTableName());
            if (_columns.length > 0)
                query.append(" WHERE ");
            for (int i = 0; i < _columns.length; ++i) {
                if (i > 0)
                    query.append(" AND ");
                query.append(_columns[i]).append(" = ? ");
            }
            return db.compileStatement(query.toString());
        }

        private ArrayList<QuestionID> _keys;
        private String[] _columns;
    }

    private static class DocumentHeader extends RecordType {
        
        public DocumentHeader(ArrayList<QuestionID> keys) {
            super("DS_DocTypesQuestions", columns, keys);
            // The column index constants double as indices into columns, so each field's position
            // and name stay aligned.
            ToReceive(ColumnValueType.R_int, colDocTypeId, columns[colDocTypeId]);
            ToReceive(ColumnValueType.R_int, colDictId, columns[colDictId]);
            ToReceive(ColumnValueType.R_int, colId, columns[colId]);

            ToReceive(ColumnValueType.R_int, 3);

            ToReceiveActiveFlag();
        }
        
        /**
         * Reads the three key values by column position and records them as a key. It never
         * rejects a row.
         */
        @Override
        protected boolean OnReceiveRow(boolean active,
                ArrayList<Object> values) {

            int docTypeId = (Integer)getValue(colDocTypeId);
            int dictionaryId = (Integer)getValue(colDictId);
            int questionId = (Integer)getValue(colId);
            addKey(docTypeId, dictionaryId, questionId);
            
            return true;
        }

        private final static int colDocTypeId = 0;
        private final static int colDictId = 1;
        private final static int colId = 2;
    }

    /**
     * Attribute rows repeat the three question key columns, followed by AttrId, RecordId and two
     * unnamed fields.
     */
    private static class DocTypesQuestionsAttributes extends RecordType {
        
        public DocTypesQuestionsAttributes(ArrayList<QuestionID> keys) {
            super("DS_DocTypesQuestions_Attributes", columns, keys);

            ToReceive(ColumnValueType.R_int, 0, columns[0]); // DocTypeId
            ToReceive(ColumnValueType.R_int, 1, columns[1]); // DictId
            ToReceive(ColumnValueType.R_int, 2, columns[2]); // Id
            
            ToReceive(ColumnValueType.R_int, 3, "AttrId");
            ToReceive(ColumnValueType.R_int, 4, "RecordId");
            
            ToReceive(ColumnValueType.R_int, 5);
            ToReceive(ColumnValueType.R_string, 6);
        }

        /**
         * Accepts every row and adds no keys. Only question rows feed the key list.
         */
        @Override
        protected boolean OnReceiveRow(boolean active,
                ArrayList<Object> values) {
            return true;
        }
    }
}
