/*
 * Reads the schema description stored in the PLAT_ tables and turns it into Table objects, sync
 * groups, variables, configuration and the project version. Each reader is an anonymous RawQuery
 * subclass: readRow receives each row and gathers state in the subclass's own fields, and result()
 * hands back what was gathered. Table definitions arrive as one row per field, ordered by table id
 * and sort, and TableFieldsLoader folds those rows into one Table per id, reporting each through
 * onTable. loadSyncGroups runs loadTablesForGroups first, because a group keeps only the tables
 * found there.
 */
package ru.pelraro.optimum.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.optimum.sync.Version;

public class SchemaReader {

    /**
     * Load devices installation variables
     *
     * @param db - Database instance
     * @return <b>ContentValues</b> with all variable values
     */
    public static ContentValues loadVariables(SQLiteDatabase db) {
        // The LEFT JOIN keeps variables that have no stored value, so their names map to null;
        // when PLAT_Variables is empty the method returns null rather than an empty ContentValues.
        return new RawQuery<ContentValues>(
                "SELECT PLAT_Variables.var_name, " +
                "PLAT_Devices_Variables_Values.var_value " +
                "FROM PLAT_Variables LEFT JOIN PLAT_Devices_Variables_Values " +
                "USING (var_id)") {

            ContentValues result = null;

            @Override
            protected void readRow(Cursor cursor) {
                if (result == null)
                    result = new ContentValues(cursor.getCount());
                result.put(cursor.getString(0), cursor.getString(1));
            }

            @Override
            protected ContentValues result() {
                return result;
            }
        }.execute(db);
    }

    /**
     * Creates every described table, its state table and its triggers.
     */
    public static void createTables(SQLiteDatabase db) {
        // There is no WHERE filter here, so the platform variables table is created too, unlike in
        // loadTablesByUuid.
        new TableFieldsLoader<Void>(
                DefaultColumnFactory.INSTANCE,
                "SELECT table_id, table_name, field_name," +
                        " field_declaration, is_pk, nullable, conflict_resolution_type, field_id" +
                        " FROM PLAT_Tables_Fields" +
                        " INNER JOIN PLAT_Tables USING (table_id)" +
                        " ORDER BY table_id, sort") {

            @Override
            protected void onTable(@NonNull UUID tableId, @NonNull Table table) {
                // The table is created before its triggers because SQLite rejects a trigger whose
                // target table does not exist.
                table.createTable(db);
                table.getStateTable().createTable(db);
                for (Trigger trigger : table.createTriggers())
                    trigger.execute(db);
            }

            @Override
            protected Void result() {
                return null;
            }
        }.execute(db);
    }

    @NonNull
    public static Map<UUID, Table> loadTablesByUuid(SQLiteDatabase db, @NonNull final IdentityHashMap<Column, UUID> map) {

        // Skips the platform variables table and selects field_id, so the TrackingColumnFactory
        // given the caller's map receives each field's UUID; returns an empty map, never null,
        // when no rows match.
        return new TableFieldsLoader<Map<UUID, Table>>(
                new TrackingColumnFactory(map),
                "SELECT table_id, table_name, field_name," +
                        " field_declaration, is_pk, nullable, conflict_resolution_type, field_id" +
                        " FROM PLAT_Tables_Fields" +
                        " INNER JOIN PLAT_Tables USING (table_id)" +
                        " WHERE PLAT_Tables_Fields.table_id <> ?" +
                        " ORDER BY table_id, sort",
                UuidCodec.toArg(PlatformVariablesScope.PLATFORM_UUID)) {

            Map<UUID, Table> result;

            @Override
            void onTable(@NonNull UUID tableId, @NonNull Table table) {
                if (result == null)
                    result = new HashMap<UUID, Table>();
                result.put(tableId, table);
            }

            @Override
            protected Map<UUID, Table> result() {
                return result == null ? Collections.<UUID, Table>emptyMap() : result;
            }
        }.execute(db);
    }

    /**
     * Each row replaces the previous value, so with no rows the result stays Version.ZERO and with
     * several rows the last one read wins.
     */
    static Version loadProjectVersion(SQLiteDatabase db) {
        return new RawQuery<Version>(
                "SELECT major, minor FROM PLAT_Project_Versions") {

            Version result = Version.ZERO;

            @Override
            protected void readRow(Cursor cursor) {
                result = Version.of(cursor.getInt(0), cursor.getInt(1));
            }

            @Override
            protected Version result() {
                return result;
            }
        }.execute(db);
    }

    static ContentValues loadConfiguration(SQLiteDatabase db) {
        // Returns null when PLAT_Configuration has no rows; a repeated name keeps the value of the
        // later row.
        return new RawQuery<ContentValues>(
                "SELECT name, value FROM PLAT_Configuration") {

            ContentValues result = null;

            @Override
            protected void readRow(Cursor cursor) {
                if (result == null)
                    result = new ContentValues(cursor.getCount());
                result.put(cursor.getString(0), cursor.getString(1));
            }

            @Override
            protected ContentValues result() {
                return result;
            }
        }.execute(db);
    }

    @Nullable
    static Table loadTable(@NonNull SQLiteDatabase db, @NonNull UUID tableId) {
        // Builds one table from its field rows, ordered by sort so that columns are added in
        // declared order; column positions start at table_name because table_id is not selected.
        return new RawQuery<Table>(
                "SELECT table_name, field_name, field_declaration, is_pk, nullable," +
                        " conflict_resolution_type" +
                        " FROM PLAT_Tables_Fields" +
                        " INNER JOIN PLAT_Tables USING (table_id)" +
                        " WHERE PLAT_Tables_Fields.table_id = ?" +
                        " ORDER BY sort", UuidCodec.toArg(tableId)) {

            Table.Builder builder = null;

            @Override
            protected void readRow(Cursor cursor) {
                // Name and mode are taken from the first row only; the join repeats the same
                // PLAT_Tables values on every row of this table.
                if (builder == null) {
                    builder = new Table.Builder()
                            .setName(cursor.getString(0))
                            .setMode(Table.Mode.fromCode(cursor.getInt(5)));
                }
                String columnName = cursor.getString(1);
                String typeName = cursor.getString(2);

                // is_pk holds the position within the primary key, and 0 means a plain column; for
                // example, a field with is_pk 2 becomes the second key column.
                int primaryKeyPosition = cursor.getInt(3);
                Column column = cursor.getInt(4) > 0 ?
                        Column.nullableFromTypeName(columnName, typeName) :
                        Column.notNullFromTypeName(columnName, typeName);
                if (primaryKeyPosition > 0) {
                    builder.addPkColumn(column, primaryKeyPosition);
                } else {
                    builder.addColumn(column);
                }
            }

            @Override
            protected Table result() {
                // null when the table id has no field rows, which loadPlatformScope turns into a
                // null scope.
                return builder == null ? null : builder.build();
            }
        }.execute(db);
    }

    @Nullable
    static PlatformVariablesScope loadPlatformScope(@NonNull SQLiteDatabase db) {
        Table table = loadTable(db, PlatformVariablesScope.PLATFORM_UUID);
        return table == null ? null : new PlatformVariablesScope(table);
    }

    @Nullable
    static Collection<String> loadSyncGroupNames(SQLiteDatabase db) {
        // The set drops duplicate names; returns null, not an empty set, when PLAT_Sync_Groups has
        // no rows.
        return new RawQuery<Collection<String>>("SELECT group_name FROM PLAT_Sync_Groups") {

            HashSet<String> result = null;

            @Override
            protected void readRow(Cursor cursor) {
                if (result == null)
                    result = new HashSet<String>(cursor.getCount());
                result.add(cursor.getString(0));
            }

            @Override
            protected Collection<String> result() {
                return result;
            }
        }.execute(db);
    }

    /**
     * Loads required sync groups with all included tables
     *
     * @param db        - Database instance
     * @param groupIds - Sync group names
     * @return <b>Map</b> of <b>SyncGroup</b> instances
     */
    @Nullable
    static Map<String, SyncGroup> loadSyncGroups(@NonNull SQLiteDatabase db,
                                                 @NonNull String[] groupIds) {

        // Tables are loaded first so readRow can drop table ids that have no field rows; every
        // SyncGroup built below shares this one map.
        final Map<UUID, Table> tables = loadTablesForGroups(db, groupIds);

        // One placeholder per group name, so the names are bound as arguments instead of being
        // spliced into the SQL.
        final String sql = String.format(
                "SELECT group_id, table_id, group_name" +
                        " FROM PLAT_Sync_Groups" +
                        " INNER JOIN PLAT_Sync_Groups_Tables USING (group_id)" +
                        " INNER JOIN PLAT_Tables USING (table_id)" +
                        " WHERE PLAT_Sync_Groups.group_name IN (%1$s)" +
                        " ORDER BY group_id, mobile_sync_priority, table_id",
                SqlUtils.appendPlaceholders(new StringBuilder(), groupIds.length).toString());

        // Rows are sorted by group_id, so each group's rows are contiguous. Example: rows (G1,T1),
        // (G1,T2), (G2,T3) store G1 with [T1, T2] when the G2 row arrives, and G2 with [T3] at the
        // last row. The map is empty, not null, when nothing matches.
        return new RawQuery<Map<String, SyncGroup>>(sql, groupIds) {

            final Map<String, SyncGroup> groupsByName = new HashMap<>();
            List<UUID> tableIds = null;
            UUID currentGroupId = null;
            String currentGroupName = null;

            @Override
            protected Map<String, SyncGroup> result() {
                return groupsByName;
            }

            @Override
            protected void readRow(Cursor cursor) {
                UUID groupId = UuidCodec.fromBlob(cursor.getBlob(0));
                UUID tableId = UuidCodec.fromBlob(cursor.getBlob(1));
                // currentGroupId is null before the first row, so the first row always opens a
                // group; a group whose tables were all skipped keeps tableIds null and is never
                // stored.
                if (!groupId.equals(currentGroupId)) {
                    // group changed
                    if (tableIds != null) {
                        groupsByName.put(currentGroupName,
                                new SyncGroup(currentGroupId, currentGroupName, tableIds, tables));
                    }
                    currentGroupName = cursor.getString(2);
                    currentGroupId = groupId;
                    tableIds = null;
                }
                // Only tables found by loadTablesForGroups are kept, in mobile_sync_priority then
                // table_id order.
                if (tables.get(tableId) != null) {
                    if (tableIds == null) {
                        tableIds = new ArrayList<>();
                    }
                    tableIds.add(tableId);
                }
                // The last row has no successor to trigger the store above, so the final group is
                // stored here.
                if (cursor.isLast() && tableIds != null) {
                    groupsByName.put(currentGroupName,
                            new SyncGroup(currentGroupId, currentGroupName, tableIds, tables));
                }
            }
        }.execute(db);
    }

    /**
     * Loads all sync tables included to given groups result is passed to SyncGroup constructor
     */
    @NonNull
    static Map<UUID, Table> loadTablesForGroups(@NonNull SQLiteDatabase db,
                                                 @NonNull String[] groupNames) {

        // DISTINCT lists a table once even when several requested groups include it; otherwise
        // each field row would repeat once per group.
        final String sql = String.format(
                "SELECT table_id, table_name, field_name," +
                        " field_declaration, is_pk, nullable, conflict_resolution_type" +
                        " FROM PLAT_Tables_Fields" +
                        " INNER JOIN (" +
                        " SELECT DISTINCT table_id AS table_id" +
                        " FROM PLAT_Sync_Groups" +
                        " INNER JOIN PLAT_Sync_Groups_Tables USING (group_id)" +
                        " WHERE PLAT_Sync_Groups.group_name IN (%1$s)" +
                        " ) AS Tables USING (table_id)" +
                        " INNER JOIN PLAT_Tables USING (table_id)" +
                        " ORDER BY table_id, sort",
                SqlUtils.appendPlaceholders(new StringBuilder(), groupNames.length).toString());

        // field_id is not selected here, so TableFieldsLoader passes a null field id to the column
        // factory.
        return new TableFieldsLoader<Map<UUID, Table>>(
                DefaultColumnFactory.INSTANCE, sql, groupNames) {
            Map<UUID, Table> result = null;

            @Override
            protected void onTable(@NonNull UUID tableId, @NonNull Table table) {
                if (result == null)
                    result = new HashMap<UUID, Table>();
                result.put(tableId, table);
            }

            @Override
            protected Map<UUID, Table> result() {
                return result == null ? Collections.<UUID, Table>emptyMap() : result;
            }
        }.execute(db);
    }

    /**
     * Reads field rows ordered by table_id and reports each assembled table
     * when the table id changes and after the last row.
     */
    abstract static class TableFieldsLoader<T> extends RawQuery<T> {

        /**
         * Created on the first row; it stays null, and onTable is never called, when the query
         * returns no rows.
         */
        private Table.Builder builder = null;

        /**
         * Id of the table whose columns are being collected; null before the first row, so the
         * first row always counts as a table change.
         */
        private UUID currentTableId = null;

        private final ColumnFactory columnFactory;

        TableFieldsLoader(@NonNull ColumnFactory columnFactory, @NonNull String sql) {
            super(sql);
            this.columnFactory = columnFactory;
        }

        TableFieldsLoader(@NonNull ColumnFactory columnFactory,
                          @NonNull String sql, @Nullable Object arg) {
            super(sql, arg);
            this.columnFactory = columnFactory;
        }

        TableFieldsLoader(@NonNull ColumnFactory columnFactory,
                          @NonNull String sql, @NonNull String[] args) {
            super(sql, args);
            this.columnFactory = columnFactory;
        }

        @Override
        protected void readRow(Cursor cursor) {
            // Column positions are fixed by the queries above: 0 table_id, 1 table_name, 2
            // field_name, 3 field_declaration, 4 is_pk, 5 nullable, 6 conflict_resolution_type.
            final UUID tableId = UuidCodec.fromBlob(cursor.getBlob(0));

            // A new id means the previous table is complete, since rows are ordered by table_id;
            // that table is built and reported before the new table's name and mode are set.
            if (!tableId.equals(currentTableId)) {
                if (builder == null) {
                    builder = new Table.Builder();
                } else {
                    onTable(currentTableId, builder.build());
                }
                builder.setName(cursor.getString(1))
                        .setMode(Table.Mode.fromCode(cursor.getInt(6)));
                currentTableId = tableId;
            }
            String columnName = cursor.getString(2);
            String typeName = cursor.getString(3);
            int primaryKeyPosition = cursor.getInt(4);
            boolean isNullable = cursor.getInt(5) > 0;
            // field_id is looked up by name because only some queries select it; when it is absent
            // the index is -1 and the factory gets a null field id.
            int columnIdIndex = cursor.getColumnIndex("field_id");
            UUID fieldId = columnIdIndex != -1 ?
                    UuidCodec.fromBlob(cursor.getBlob(columnIdIndex)) : null;
            Column column = isNullable ?
                    columnFactory.createNullableColumn(fieldId, columnName, typeName) :
                    columnFactory.createNotNullColumn(fieldId, columnName, typeName);
            if (primaryKeyPosition > 0) {
                builder.addPkColumn(column, primaryKeyPosition);
            } else {
                builder.addColumn(column);
            }
            // No later row will show a table change, so the final table is reported here. Example:
            // rows T1, T1, T2 report T1 on the T2 row, then T2 on that same row because it is
            // last.
            if (cursor.isLast()) {
                onTable(currentTableId, builder.build());
            }
        }

        /**
         * Called once per table id in query order, with the table built from all of its field
         * rows.
         */
        abstract void onTable(@NonNull UUID tableId, @NonNull Table table);
    }
}
