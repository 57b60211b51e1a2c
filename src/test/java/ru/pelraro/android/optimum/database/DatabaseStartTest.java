/*
 * Checks persistence against a freshly created app database. Each test opens it with DbMaintainer
 * and passes it to PersistentFacade.getInstance. Rows are then written either through the facade
 * or directly with TestRows, and read back through registered mappers, a DbOperations query, or
 * plain SQL counts. The first test repeats inline the same start sequence that open() performs for
 * the others.
 */
package ru.pelraro.android.optimum.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.TerritoryChange;
import ru.pelraro.android.optimum.logic.TerritoryChangeError;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.CustomFilterMapper;
import ru.pelraro.android.optimum.logic.persistent.mappers.TerritoryChangeErrorMapper;
import ru.pelraro.android.optimum.logic.recommended.RecommendedItem;

/** A fresh app database is created by DbMaintainer and a record goes through a mapper and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseStartTest {

    @Test
    public void freshDatabaseStoresAndReadsRecordThroughMapper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggerManager.init(app.getFilesDir().getPath());
        SQLiteDatabase db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        PersistentFacade facade = PersistentFacade.getInstance();
        facade.OnDatabaseLoaded(db);
        // The mapper is registered before put and get, because the facade needs it to store and
        // read CustomFilter objects.
        facade.addMapper(CustomFilter.class, new CustomFilterMapper());

        CustomFilter filter = new CustomFilter("test");
        // put must report success. The filter's id is then the key get uses to read the record
        // back.
        assertTrue(facade.put(filter, null));
        CustomFilter back = facade.get(CustomFilter.class, filter.id());
        assertNotNull(back);
        assertEquals("test", back.name());
    }

    /**
     * Recommended loading amounts average the client's last three orders: agent 601's orders for
     * client 1001 of 3, 6 and 9 of product 2001 give 6, as the van holds none of it.
     */
    @Test
    public void orderLoadingAmountAveragesTheLastThreeOrders() throws Exception {
        SQLiteDatabase db = open();
        // Three orders, each for client 1001 under agent 601, with amounts 3, 6 and 9 (3.0 * i) of
        // the same product: (3 + 6 + 9) / 3 = 6.
        for (int i = 1; i <= 3; i++) {
            TestRows.insert(db, "DS_Orders", "orID", i, "fID2", 1001, "orDate", DateUtils.to(DateUtils.date(2026, 0, i)),
                    "fState", 0, "OrdType", 0, "MasterFID", 601);
            TestRows.insert(db, "DS_Orders_Items", "orID", i, "iID", 2001, "OrderedAmount", 3.0 * i, "MasterFID", 601);
        }
        List<RecommendedItem> items = PersistentFacade.getInstance().getCollection(RecommendedItem.class,
                DbOperations.getRecommendedOrderLoadingAmounts(601));
        // All lines are product 2001, so a single recommended item is expected.
        assertEquals(1, items.size());
        assertEquals(6.0, items.get(0).amount(), 1e-9);
    }

    /** A stored territory change error reads back through its mapper with the agent's and client's names. */
    @Test
    public void territoryChangeErrorReadsBackWithNames() throws Exception {
        SQLiteDatabase db = open();
        PersistentFacade facade = PersistentFacade.getInstance();
        // Registered before put, as in the first test.
        facade.addMapper(TerritoryChangeError.class, new TerritoryChangeErrorMapper());
        // The agent and client names asserted below come from these face rows, not from the stored
        // error.
        TestRows.face(db, 601, "Ivanov");
        TestRows.face(db, 1001, "Alpha");
        assertTrue(facade.put(new TerritoryChangeError(601, 1001, TerritoryChange.Action.Move, 5, "refused", null, null), null));
        // The test relies on get with a null key returning the one stored error.
        TerritoryChangeError back = facade.get(TerritoryChangeError.class, null);
        assertEquals("refused", back.getText());
        assertEquals("Ivanov", back.getAgent());
        assertEquals("Alpha", back.getClient());
    }

    /** Cleaning the service's routes dated before today removes yesterday's route and keeps tomorrow's. */
    @Test
    public void expiredRouteCleanupKeepsLaterRoutes() throws Exception {
        SQLiteDatabase db = open();
        Date today = DateUtils.nowDate();
        // Yesterday and tomorrow are taken relative to today, so the outcome never depends on the
        // day the test runs.
        TestRows.insert(db, "temp_DS_RouteHeaders", "RouteID", 1, "RouteDate", DateUtils.to(DateUtils.addDays(today, -1)));
        TestRows.insert(db, "temp_DS_RouteHeaders", "RouteID", 2, "RouteDate", DateUtils.to(DateUtils.addDays(today, 1)));
        PersistentFacade.getInstance().deleteExpiredRouteServiceChanges(today);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "temp_DS_RouteHeaders"));
        // longForQuery reads the first column of the first row. With one row left, that is the
        // RouteID of tomorrow's route, 2.
        assertEquals(2, (int) DatabaseUtils.longForQuery(db, "SELECT RouteID FROM temp_DS_RouteHeaders", null));
    }

    /**
     * Gives PersistentFacade.getInstance the newly opened database, so every test reads and writes
     * its own fresh data.
     */
    private static SQLiteDatabase open() {
        Application app = RuntimeEnvironment.getApplication();
        LoggerManager.init(app.getFilesDir().getPath());
        SQLiteDatabase db = new DbMaintainer(app, "optimum.db").getWritableDatabase();
        PersistentFacade.getInstance().OnDatabaseLoaded(db);
        return db;
    }
}
