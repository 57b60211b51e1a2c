/*
 * Restores databases from a zip while the app's database and GPS are stopped. Before the inherited
 * unzip-and-copy runs, it closes the database and shuts down GPS. Afterwards it reopens the
 * database, and only if that succeeds does it report the result of the copy.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.DatabaseManager;
import ru.pelraro.android.optimum.core.states.Services;

public class LoadFromZipTask extends CopyDatabasesFromZipTask {
    private DatabaseManager _manager;

    public LoadFromZipTask(Context context, String file) {
        super(context, file);
        _manager = Services.getDatabaseManager();
    }

    @Override
    protected void preProcessing() {
        super.preProcessing();

        // The database is closed and GPS is shut down before the inherited steps replace the
        // database files.
        _manager.closeDatabase();
        _manager.shutDownGPS();
    }

    @Override
    protected String postProcessing(Boolean result) {
        // A failed reopen is reported to the manager, and the crash message replaces the zip
        // result message.
        try {
            _manager.openDatabase();
        } catch (SQLiteException e) {
            _manager.onDatabaseCrashed(e.getLocalizedMessage());
            return _context.getString(R.string.notify_database_crash);
        }

        return super.postProcessing(result);
    }
}
