/*
 * Static helpers that build SQL fragments into a StringBuilder and return it for chaining. Column
 * names are wrapped in double quotes, while table names, aliases and qualifiers go in exactly as
 * given. The comma-joining helpers remove their trailing comma only when the collection is
 * non-empty, so an empty collection adds nothing.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Map;

public class SqlUtils {
    /**
     * With useQuotes, each column adds only its quoted name; without it, Column.toString adds the
     * full definition, such as "a" INTEGER NOT NULL, as CREATE TABLE needs.
     */
    public static StringBuilder appendColumnNames(StringBuilder builder, Collection<Column> columns, boolean useQuotes) {
        for (Column column : columns) {
            if (useQuotes)
                appendQuoted(builder, column.getName());
            else
                builder.append(column);
            builder.append(',');
        }
        if (columns.size() > 0)
            builder.deleteCharAt(builder.length() - 1);
        return builder;
    }

    /**
     * The qualifier goes in verbatim and must carry its own dot, so qualifier t. with columns a
     * and b gives t."a",t."b".
     */
    public static StringBuilder appendQualifiedColumns(StringBuilder builder, String qualifier, Collection<Column> columns) {
        for (Column col : columns)
            appendQualifiedColumn(builder, qualifier, col).append(',');
        if (columns.size() > 0)
            builder.deleteCharAt(builder.length() - 1);
        return builder;
    }

    public static StringBuilder appendQualifiedColumn(StringBuilder builder, String qualifier, Column column) {
        builder.append(qualifier);
        return appendQuoted(builder, column.getName());
    }

    public static StringBuilder appendPrefixedColumns(StringBuilder builder, String prefix, Collection<Column> columns) {
        return appendQualifiedColumns(builder, prefix + ".", columns);
    }

    /**
     * Append join equality part to combine columns from different tables.
     * For example: table1."id"=table2."id"
     *
     * @param builder     string builder for join operation
     * @param leftAlias   alias for left table
     * @param rightAlias  alias for right table
     * @param columnNames collection of column names used for combining tables
     * @return string builder with appended join equality part
     */
    public static StringBuilder appendJoinEquality(StringBuilder builder, String leftAlias, String rightAlias, Collection<Column> columnNames) {
        // The countdown places AND only between pairs, so aliases l and r with columns id and k
        // give l."id"=r."id" AND l."k"=r."k".
        int count = columnNames.size();
        for (Column col : columnNames) {
            builder.append(leftAlias).append('.');
            appendQuoted(builder, col.getName())
                    .append('=')
                    .append(rightAlias)
                    .append('.');
            appendQuoted(builder, col.getName());
            if (--count > 0)
                builder.append(" AND ");
        }
        return builder;
    }

    public static StringBuilder appendLeftJoin(StringBuilder builder, String table2, Collection<Column> joinColumns) {
        return appendJoinUsing(builder, " LEFT JOIN ", table2, joinColumns);
    }

    public static StringBuilder appendInnerJoin(StringBuilder builder, String table2, Collection<Column> joinColumns) {
        return appendJoinUsing(builder, " INNER JOIN ", table2, joinColumns);
    }

    private static StringBuilder appendJoinUsing(StringBuilder builder, String join,
                                                 String table2, Collection<Column> joinColumns) {
        // Gives, for example, LEFT JOIN t2 USING("a","b"), with the table name not quoted.
        builder.append(join).append(table2).append(" USING(");
        return appendColumnNames(builder, joinColumns, true).append(')');
    }

    /**
     * Append placeholders for SQL query
     *
     * @param builder     string builder
     * @param placeholder number of placeholder to add in string builder
     * @return string builder with placeholder
     */
    public static StringBuilder appendPlaceholders(StringBuilder builder, int placeholder) {
        // A comma follows each mark except the last, so 3 gives ?,?,? and a count of zero or less
        // adds nothing.
        while (--placeholder >= 0) {
            builder.append('?');
            if (placeholder > 0)
                builder.append(',');
        }
        return builder;
    }

    /**
     * Append equality conditions for columns as "column1" = ? AND "column2" = ?
     *
     * @param builder  string builder where equality part should appended
     * @param columns equality columns
     * @return string builder with appended equality part
     */
    public static StringBuilder appendEqualsConditions(StringBuilder builder, Collection<Column> columns) {
        // Columns a and b give "a" = ? AND "b" = ?, with one argument expected per column in the
        // same order.
        int columnCount = columns.size();
        for (Column column : columns) {
            appendQuoted(builder, column.getName()).append(" = ?");
            if (--columnCount > 0)
                builder.append(" AND ");
        }
        return builder;
    }

    public static StringBuilder appendQuoted(StringBuilder builder, String name) {
        builder.append('"');
        builder.append(name);
        builder.append('"');
        return builder;
    }

    public static StringBuilder quote(String name) {
        // The capacity is the name length plus the two quotes.
        return new StringBuilder(name.length() + 2).append('"').append(name).append('"');
    }

    public static String renameTableSql(@NonNull String oldName, @NonNull String newName) {
        // Names are used as given, so callers pass already quoted names where quoting is needed.
        return "ALTER TABLE " + oldName + " RENAME TO " + newName;
    }

    /**
     * The mapping is looked up by Column equality, which compares name without regard to case,
     * type and nullability. A mapped column selects its source name under the new name, and an
     * unmapped one selects a ? placeholder, so new columns id and flag with id mapped to old_id
     * give "old_id" AS "id",? AS "flag".
     */
    static StringBuilder appendSelectColumns(StringBuilder sql, Collection<Column> newColumns, Map<Column, Column> colNameMapping) {
        for (Column col : newColumns) {
            Column real = colNameMapping.get(col);
            if (real == null)
                sql.append('?');
            else
                appendQuoted(sql, real.getName());
            sql.append(" AS ");
            appendQuoted(sql, col.getName()).append(',');
        }
        if (newColumns.size() > 0)
            sql.deleteCharAt(sql.length() - 1);
        return sql;
    }

    public static String insertSelectSql(@NonNull String fromTable,
                                         @NonNull String toTable,
                                         Collection<Column> newColumns,
                                         Map<Column, Column> colNameMapping) {
        // No column list follows the target table, so the selected values fill its columns by
        // position; the statement holds one ? per unmapped column for the caller to bind.
        StringBuilder sql = new StringBuilder("INSERT INTO ");
        sql.append(toTable).append(" SELECT ");
        appendSelectColumns(sql, newColumns, colNameMapping).append(" FROM ").append(fromTable);
        return sql.toString();
    }
}
