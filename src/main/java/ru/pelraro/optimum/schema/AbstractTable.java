/*
 * Base for tables named by a string, giving the SQL to drop, clear, count and create them.
 * toString wraps the name in double quotes, and every generated statement uses that quoted form.
 * Equality and hashing ignore the case of the name, and equality also compares the columns and
 * primary keys the subclass reports.
 */
package ru.pelraro.optimum.schema;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.util.Collection;

public abstract class AbstractTable implements SchemaElement {
    private final String name;

    AbstractTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < name.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is an identity check, so the same instance returns true at once.
        if (super.equals(obj))
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AbstractTable other = (AbstractTable) obj;
        // Names compare case-insensitively, matching the case-folded name hash in hashCode.
        return name.compareToIgnoreCase(other.name) == 0
                && getColumns().equals(other.getColumns())
                && getPrimaryKeys().equals(other.getPrimaryKeys());
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + toString());
    }

    @Override
    public String toString() {
        return SqlUtils.quote(name).toString();
    }

    /**
     * Delete all records from table
     *
     * @param db database
     */
    @Override
    public void deleteRows(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + toString());
    }

    /**
     * Get count of rows in the table
     *
     * @param db database
     * @return count of rows
     */
    public long countRows(SQLiteDatabase db) {
        try (SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM " + toString())) {
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    /**
     * Table T with columns a INTEGER NOT NULL and b TEXT and key a gives CREATE TABLE "T" ("a"
     * INTEGER NOT NULL,"b" TEXT, CONSTRAINT "PK_T" PRIMARY KEY ("a")), and a null key collection
     * leaves out the constraint clause.
     */
    static String buildCreateTableSql(AbstractTable table, Collection<Column> primaryKeys) {
        StringBuilder createTable = new StringBuilder("CREATE TABLE ");
        createTable.append(table.toString());
        createTable.append(" (");
        SqlUtils.appendColumnNames(createTable, table.getColumns(), false);
        if (primaryKeys != null) {
            createTable.append(", CONSTRAINT \"PK_");
            createTable.append(table.getName());
            createTable.append("\" PRIMARY KEY (");
            SqlUtils.appendColumnNames(createTable, primaryKeys, true).append(')');
        }
        return createTable.append(')').toString();
    }
}
