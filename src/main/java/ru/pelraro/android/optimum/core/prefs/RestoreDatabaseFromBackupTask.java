/*
 * Overwrites the app's database with a backup file from a given path. The database is closed after
 * init sets the paths. In postProcessing the status is updated and the database reopened before
 * the copy message is picked.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.DatabaseManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

/* Восстанавливаем БД из резервной копии.
*/
public class RestoreDatabaseFromBackupTask extends CopyDatabaseTask{

    private String _filePath;
    private DatabaseManager _manager;

    public RestoreDatabaseFromBackupTask(Context context, String filePath) {
        super(context);
        _filePath = filePath;
        _manager = Services.getDatabaseManager();
    }

    @Override
    protected void preProcessing() {
        super.preProcessing();

        // The backup path is the source and the internal database path is the destination. Success
        // shows restore_success.
        init(R.string.restore_success, _filePath, PathManager.getDatabasePath(getContext()));
        _manager.closeDatabase();
    }

    @Override
    protected String postProcessing(Boolean result) {
        // The status is updated and the database reopened whatever the copy result was. No
        // SQLiteException is caught here, unlike the SD-card and zip restores.
        _manager.updateCurrentDBStatus(true);
        _manager.openDatabase();

        return super.postProcessing(result);
    }
}
