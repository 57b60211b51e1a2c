/*
 * Replaces the app's working database with a copy taken from external storage. preProcessing sets
 * the source and destination paths and then closes the database. The inherited processing step
 * copies the file. postProcessing reopens the database before it reports the copy result.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.File;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.DatabaseManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

public class CopyDatabaseFromSDCardTask extends CopyDatabaseTask {
    private DatabaseManager _manager;

    public CopyDatabaseFromSDCardTask(Context context) {
        super(context);
        
        // The manager is fetched once, so the instance that closes the database is the one that
        // reopens it.
        _manager = Services.getDatabaseManager();
    }

    @Override
    protected void preProcessing() {
        super.preProcessing();
        
        // Source is the external storage root plus the default SD-card file name, for example root
        // + "/" + name.
        String dbNameFromSDCard = PathManager.getExternalStorageDirectory()
                + File.separator
                + DatabaseController.getDefaultSDCardDatabaseName();
        
        init(R.string.pref_copy_from_sd_done, dbNameFromSDCard, 
                PathManager.getDatabasePath(getContext()));
        // The database is closed only after init has set the paths, so the copy in processing
        // overwrites a file that is not held open.
        _manager.closeDatabase();
    }

    @Override
    protected String postProcessing(Boolean result) {
        // If reopening fails, the crash is reported to the manager and the crash message is
        // returned in place of the copy-result message.
        try {
            _manager.openDatabase();
        } catch (SQLiteException e) {
            _manager.onDatabaseCrashed(e.getLocalizedMessage());
            return getContext().getString(R.string.notify_database_crash);
        }
        
        return super.postProcessing(result);
    }
}
