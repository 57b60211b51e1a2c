/*
 * Creates a table in an in-memory database through CreateTableFactory, then runs MigrationRunner
 * with an old and a new map whose only tables share the name COM_Items but sit under different
 * random UUIDs. Since the keys never match, the runner treats one table as dropped and the other
 * as added. An insert into the new key column, followed by a row count of COM_Items_STATE, checks
 * that the new table and its change-tracking trigger are in place.
 */
package ru.pelraro.optimum.db;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.Table;
import ru.pelraro.optimum.sync.ColumnType;

/**
 * Schema migration as DbOpenHelper.upgradeScheme runs it, over tables matched by UUID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MigrationRunnerTest {
    /** A new table takes the name of a dropped one: the old table goes, the new one and its triggers come. */
    @Test
    public void newTableTakesTheNameOfADroppedTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE PLAT_Variables (var_id INTEGER)");
        db.execSQL("CREATE TABLE PLAT_Devices_Variables_Values (var_id INTEGER)");
        db.execSQL("CREATE TABLE PLAT_Devices_Variables_Values_STATE (var_id INTEGER)");
        Table old = new Table.Builder().setName("COM_Items")
                .addPkColumn(Column.notNullOfType("id", ColumnType.INTEGER), 1).build();
        Table renewed = new Table.Builder().setName("COM_Items")
                .addPkColumn(Column.notNullOfType("code", ColumnType.TEXT), 1).build();
        // The old table must exist on disk before migrating, so that dropping it has something to
        // act on.
        for (DbAction step : new CreateTableFactory(new SqlActionFactory()).planSteps(null, old)) {
            step.execute(db);
        }

        // Two separate random UUIDs make the old and new maps share no key.
        new MigrationRunner(new IdentityHashMap<>(), Collections.singletonMap(UUID.randomUUID(), old),
                Collections.singletonMap(UUID.randomUUID(), renewed)).migrate(db);

        // Only the renewed table has a code column, so this insert fails if the old table were
        // still there.
        db.execSQL("INSERT INTO COM_Items (code) VALUES ('A1')");
        // One row here shows the insert trigger of the new table wrote its change mark.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "COM_Items_STATE"));
        db.close();
    }
}
