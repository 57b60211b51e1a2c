/*
 * Starts from an empty Robolectric app: DbMaintainer creates the schema, PersistentFacade is bound
 * to that database and given a CustomFilterMapper, and a CustomFilter is written and then read
 * back by its id. The order of calls matters here: logging is set up first, the facade receives
 * the database before any mapper is used, and the mapper is registered before put or get is called
 * for that class.
 */
package ru.pelraro.android.optimum.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.android.optimum.core.log.LoggerManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.logic.persistent.mappers.CustomFilterMapper;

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
        facade.addMapper(CustomFilter.class, new CustomFilterMapper());

        CustomFilter filter = new CustomFilter("test");
        // The test expects put to report success; its second argument is left null.
        assertTrue(facade.put(filter, null));
        CustomFilter back = facade.get(CustomFilter.class, filter.id());
        assertNotNull(back);
        assertEquals("test", back.name());
    }
}
