/*
 * Receives document-type questions from a sync stream as two linked record sets: header rows for
 * DS_DocTypesQuestions, then attribute rows for DS_DocTypesQuestions_Attributes.
 * noTransactionReceive reads the row count and clears both tables on a full receive. Otherwise it
 * creates a key list that both child receivers share. DocumentHeader adds the DocTypeId, DictId
 * and Id key of each received header to that list, and each RecordType's OnFullReceive deletes the
 * rows matching those keys from its own table. The stream carries the attribute row count between
 * the two record sets.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.Types;

/**
 * Receives data on DocTypeQuestions
 */
public class DocTypeQuestions extends TableReceive {

    private static final String TAG = "DocTypeQuestions";

    /**
     * These are the key columns shared by both tables, in the order their values are bound in the
     * delete statement.
     */
    private static final String[] columns = { "DocTypeId", "DictId", "Id" };

    /**
     * Must match the cases in getRecordType: index 0 is the header set and 1 is the attribute set.
     * Any other index yields null.
     */
    private final int kRecordTypesCount = 2;

    /**
     * Null until a non-full receive creates it. Both child receivers are given this same list
     * object.
     */
    private ArrayList<QuestionID> _keys;

    public DocTypeQuestions() {
        super("");
    }

    private static class QuestionID {
        int docTypeId;
        int dictId;
        int id;

        public QuestionID(int docTypeId, int dictId, int id) {
            this.docTypeId = docTypeId;
            this.dictId = dictId;
            this.id = id;
        }
    }

    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        db.execSQL("DELETE FROM DS_DocTypesQuestions");
        db.execSQL("DELETE FROM DS_DocTypesQuestions_Attributes");
    }

    @Override
    public boolean noTransactionReceive(DataInputStream input, SQLiteDatabase db,
            boolean success) throws IOException {
        int rows = getRowsCount();

        // A zero count returns true without reading any further and ignores the incoming success
        // flag.
        if (rows == 0) {
            return true; // nothing to receive
        }

        if (isFullReceive()) {
            OnFullReceive(db);
        } else {
            // On a full receive _keys is not reassigned here, so the children get whatever it
            // already holds.
            _keys = new ArrayList<QuestionID>();
        }

        for (int i = 0; i < kRecordTypesCount; i++) {
            TableReceive rec = getRecordType(i);
            // Both child receivers read the same stream in turn. A failure in one sets success to
            // false, but the loop still moves on to the next.
            rec.SetDataCount(rows, i > 0);
            if (!rec.noTransactionReceive(input, db, success)) {
                success = false;
            }

            // A further count is read only after the header set. After the attribute set the loop
            // stops, so no extra integer is consumed.
            if (i != 1) {
                rows = Types.getInt(input); // Read count for child table
            } else {
                break;
            }
        }

        return success;
    }

    private TableReceive getRecordType(int recordN) {
        TableReceive rec = null;

        switch (recordN) {
        case 0:
            rec = new DocumentHeader(_keys);
            break;
        case 1:
            rec = new DocTypesQuestionsAttributes(_keys);
            break;
        }

        return rec;
    }

    private static class RecordType extends TableReceive {
        private ArrayList<QuestionID> _keys;
        private String[] _columns;

        public RecordType(String table, String[] columns, ArrayList<QuestionID> keys) {
            super(table);
            _keys = keys;
            _columns = columns;
        }

        protected void addKey(int docTypeId, int dictId, int id) {
            if (_keys != null) {
                _keys.add(new QuestionID(docTypeId, dictId, id));
            }
        }

        @Override
        protected void OnFullReceive(SQLiteDatabase db) {

            // With a null or empty key list, nothing is deleted.
            if (_keys != null && _keys.size() > 0) {
                SQLiteStatement stat = getDeleteQuery(db);

                try {
                    for (QuestionID id : _keys) {
                        stat.bindLong(1, id.docTypeId);
                        stat.bindLong(2, id.dictId);
                        stat.bindLong(3, id.id);
                        stat.execute();
                        // Bindings are cleared for each key so the one compiled statement can be
                        // reused, and close runs in finally even if a delete throws.
                        stat.clearBindings();
                    }
                } finally {
                    stat.close();
                }
            }
        }

        private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
            // For the three key columns this builds DELETE FROM table WHERE DocTypeId = ? AND
            // DictId = ? AND Id = ?, which matches bind positions 1 to 3 above.
            StringBuilder text = new StringBuilder("DELETE FROM ");
            text.append(getTableName());
            if(_columns.length > 0)
                text.append(" WHERE ");
            for (int i = 0; i < _columns.length; i++) {
                if (i > 0) {
                    text.append(" AND ");
                }
                text.append(_columns[i]);
                text.append(" = ? ");
            }

            String sql = text.toString();
            return db.compileStatement(sql);
        }
    }

    private static class DocumentHeader extends RecordType {

        private final static int colDocTypeId = 0;
        private final static int colDictId = 1;
        private final static int colId = 2;

        public DocumentHeader(ArrayList<QuestionID> keys) {
            super("DS_DocTypesQuestions", columns, keys);

            ToReceive(ColumnValueType.R_int, colDocTypeId, columns[0]);
            ToReceive(ColumnValueType.R_int, colDictId, columns[1]);
            ToReceive(ColumnValueType.R_int, colId, columns[2]);
            ToReceive(ColumnValueType.R_int, 3); // FastSearch

            ToReceiveActiveFlag();
        }

        @Override
        protected boolean OnReceiveRow(boolean active,
                ArrayList<Object> recievedData) {
            // Reads the current row's three key values and appends them to the shared list, which
            // is also what the attribute receiver deletes by.
            addKey((Integer) getValue(colDocTypeId), (Integer) getValue(colDictId),
                    (Integer) getValue(colId));
            return true;
        }

    }

    private static class DocTypesQuestionsAttributes extends RecordType {
        public DocTypesQuestionsAttributes(ArrayList<QuestionID> keys) {
            super("DS_DocTypesQuestions_Attributes", columns, keys);

            ToReceive(ColumnValueType.R_int, 0, columns[0]);
            ToReceive(ColumnValueType.R_int, 1, columns[1]);
            ToReceive(ColumnValueType.R_int, 2, columns[2]);

            ToReceive(ColumnValueType.R_int, 3, "AttrId");
            ToReceive(ColumnValueType.R_int, 4, "RecordId");
            ToReceive(ColumnValueType.R_int, 5); // Cols
            ToReceive(ColumnValueType.R_string, 6); // Values
        }

        @Override
        protected boolean OnReceiveRow(boolean active,
                ArrayList<Object> recievedData) {
            // Adds no keys, because only header rows feed the shared list.
            return true;
        }

    }
}
