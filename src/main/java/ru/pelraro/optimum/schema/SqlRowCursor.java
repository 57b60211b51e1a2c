/*
 * Implements RowCursor over an Android SQLite cursor and reads BLOB columns lazily. selectAll
 * selects every column of a table joined with its state table. For each BLOB column it selects
 * only the byte length and compiles a statement that fetches the value by primary key. getBlob
 * binds the current row's key values to that statement and streams the result through a file
 * descriptor. close releases the statements and then the cursor.
 */
package ru.pelraro.optimum.schema;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.os.ParcelFileDescriptor;
import android.util.SparseArray;

import java.util.Collection;
import java.util.UUID;

import ru.pelraro.optimum.sync.ColumnType;
import ru.pelraro.optimum.cache.SizedParcelInputStream;

class SqlRowCursor implements RowCursor {

    private final Cursor cursor;

    /**
     * Maps a select-list position to the statement that fetches that BLOB column; null when the
     * table has no BLOB columns.
     */
    private final SparseArray<SQLiteStatement> blobStatements;

    /**
     * Primary key columns whose values, read from the current row, are bound to a BLOB statement's
     * placeholders.
     */
    private final Collection<Column> blobParams;

    static RowCursor selectAll(Table table, SQLiteDatabase db) {
        SqlRowCursor rowCursor;
        SparseArray<SQLiteStatement> blobStatements = null;
        try {
            StringBuilder sql = new StringBuilder("SELECT ");
            final String qualifier = table.toString() + '.';
            // Each column adds exactly one select item, so colIndex matches the cursor column
            // index that getBlob and getType receive later.
            int colIndex = 0;
            for (Column column : table.getColumns()) {
                if (column.getType() != ColumnType.BLOB) {
                    SqlUtils.appendQualifiedColumn(sql, qualifier, column);
                } else {
                    // BLOBs are fetched lazily with an extra request; only their length is selected here
                    sql.append("LENGTH(CAST(");
                    SqlUtils.appendQualifiedColumn(sql, qualifier, column).append(" AS BLOB)) AS ");
                    SqlUtils.appendQuoted(sql, column.getName());
                    if (blobStatements == null)
                        blobStatements = new SparseArray<>();
                    blobStatements.put(colIndex, prepareBlobStatement(db, table, column));
                }
                sql.append(',');
                colIndex++;
            }
            sql.deleteCharAt(sql.length() - 1);
            final AbstractTable stateTable = table.getStateTable();
            sql.append(" FROM ").append(table.toString());
            // The inner join keeps only table rows that have a matching state row, matched on the
            // primary key columns.
            SqlUtils.appendInnerJoin(sql, stateTable.toString(), table.getPrimaryKeys());
            rowCursor = new SqlRowCursor(db.rawQuery(sql.toString(), null),
                    blobStatements, table.getPrimaryKeys());
        } catch (SQLException ex) {
            // No cursor exists yet to close the statements compiled before the failure, so they
            // are closed here.
            closeStatements(blobStatements);
            throw ex;
        }
        return rowCursor;
    }

    /**
     * Selects state table rows that have no matching row in the table.
     */
    static RowCursor selectMissingOid(Table table, SQLiteDatabase db) {
        final AbstractTable stateTable = table.getStateTable();
        StringBuilder sql = new StringBuilder("SELECT ");
        // The LEFT JOIN leaves the table's OID null where no table row matches, and the WHERE
        // keeps exactly those rows; no BLOB statements are prepared.
        SqlUtils.appendPrefixedColumns(sql, stateTable.toString(), stateTable.getColumns())
                .append(" FROM ").append(stateTable.toString());
        SqlUtils.appendLeftJoin(sql, table.toString(), table.getPrimaryKeys())
                .append(" WHERE ").append(table.toString()).append(".OID IS NULL");
        return new SqlRowCursor(db.rawQuery(sql.toString(), null), null, null);
    }

    private static void closeStatements(SparseArray<SQLiteStatement> blobStatements) {
        if (blobStatements != null) {
            int size = blobStatements.size();
            for (int i = 0; i < size; i++) {
                // A failed close is ignored so the remaining statements still get closed.
                try {
                    blobStatements.valueAt(i).close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static SQLiteStatement prepareBlobStatement(
            SQLiteDatabase db, Table table, Column column) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT CAST(");
        SqlUtils.appendQuoted(sql, column.getName())
                .append(" AS BLOB) FROM ").append(table.toString())
                .append(" WHERE ");
        // Placeholders follow getPrimaryKeys order, the same collection that getBlob binds, so
        // each key value lands on its own condition.
        SqlUtils.appendEqualsConditions(sql, table.getPrimaryKeys());
        return db.compileStatement(sql.toString());
    }

    private SqlRowCursor(Cursor cursor, SparseArray<SQLiteStatement> blobStatements,
                         Collection<Column> blobParams) {
        this.cursor = cursor;
        this.blobStatements = blobStatements;
        this.blobParams = blobParams;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public int getColumnIndex(String name) {
        return cursor.getColumnIndex(name);
    }

    @Override
    public boolean isNull(int col) {
        return cursor.isNull(col);
    }

    @Override
    public ColumnType getType(int col) {
        // BLOB columns hold an integer length in the cursor, so their type comes from
        // blobStatements rather than from the cursor.
        return blobStatements != null && blobStatements.get(col) != null ?
                ColumnType.BLOB : ColumnType.fromCode(cursor.getType(col));
    }

    @Override
    public int getInt(int col) {
        return cursor.getInt(col);
    }

    @Override
    public double getDouble(int col) {
        return cursor.getDouble(col);
    }

    @Override
    public String getString(int col) {
        return cursor.getString(col);
    }

    @Override
    public SizedParcelInputStream getBlob(int col) {
        // A null length means the stored value is null, since LENGTH of NULL is NULL, so no lookup
        // is run.
        if (cursor.isNull(col))
            return null;

        SQLiteStatement st = blobStatements.get(col);
        try {
            int param_index = 1;
            for (Column column : blobParams) {
                DatabaseUtils.bindObjectToProgram(st, param_index++,
                        column.readValue(cursor));
            }
            // The value is read through a file descriptor, and the length already selected in this
            // cursor column gives the stream its size.
            ParcelFileDescriptor fd = st.simpleQueryForBlobFileDescriptor();
            if (fd == null)
                return null;
            return new SizedParcelInputStream(cursor.getInt(col),
                    fd);
        } catch (SQLiteDoneException ex) {
            return null;
        } finally {
            // Clearing the bindings on every path leaves the shared statement ready for the next
            // row.
            st.clearBindings();
        }
    }

    @Override
    public UUID getUuid(int col) {
        // Decodes the column's bytes, read straight from the cursor, with UuidCodec.
        return UuidCodec.fromBlob(cursor.getBlob(col));
    }

    @Override
    public void close() {
        // Statement close failures are swallowed, so the cursor is still closed afterwards.
        closeStatements(blobStatements);
        cursor.close();
    }
}
