/*
 * Exports the app's database to external storage. The only work it adds is init, which copies from
 * the internal database path to the default SD-card file name. Unlike the import task, it leaves
 * the database open.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;

/**
 *         <p>
 *         Класс для выполения в потоке Выгрузки БД на SD Card
 *         </p>
 */
public class CopyDatabaseToSDCardTask extends CopyDatabaseTask {
    public CopyDatabaseToSDCardTask(Context context) {
        super(context);
    }

    @Override
    protected void preProcessing() {
        super.preProcessing();
        
        // The source and destination are the reverse of the import from the SD card.
        init(R.string.pref_copy_to_sd_done, 
                PathManager.getDatabasePath(getContext()),
                PathManager.getExternalDatabasePath(DatabaseController.getDefaultSDCardDatabaseName()));
    }
}
