/*
 * Manages the main SQLite database and the GPS tracking services through the Services registry.
 * Opening takes a writable database from the registered maintainer and passes it to load listeners
 * and the sync receivers; closing first passes null and then closes the maintainer. Reopen, crash
 * reset and account removal all close the database, change files or the maintainer, and then open
 * it again. GPS start and stop coordinate the position manager, the client location manager and
 * PositionService. _dbStatus holds the last known health of the database, set by
 * initCurrentDBStatus or updateCurrentDBStatus.
 */
package ru.pelraro.android.optimum.core.states;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.app.SynchronizationCompleteReceiver;
import ru.pelraro.android.optimum.core.app.SynchronizationInternalEventReceiver;
import ru.pelraro.android.optimum.core.gps.PositionService;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.prefs.CopyDatabaseFromSDCardTask;
import ru.pelraro.android.optimum.core.prefs.LoadFromZipTask;
import ru.pelraro.android.optimum.core.prefs.RestoreDatabaseFromBackupTask;
import ru.pelraro.android.optimum.database.DbMaintainer;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.logic.gps.ActionLogStatusListener;
import ru.pelraro.android.optimum.logic.gps.GPSPropertiesProvider;
import ru.pelraro.android.optimum.logic.gps.NotificationListener;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.gps.db.GPSDatabaseWrapper;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.AutoSync;
import ru.pelraro.android.optimum.sync.database.SyncDatabaseMaintainer;

public class DatabaseManager
{
    private static final String TAG = "DatabaseManager";

    private Context _context;

    /**
     * Stays false until initCurrentDBStatus or updateCurrentDBStatus sets it.
     */
    private boolean _dbStatus;

    public DatabaseManager(Context context)
    {
        _context = context;
    }
    
    public void openDatabase()
    {
        // The handle is opened before the event fires, so listeners and receivers always get a
        // usable database.
        SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
        Services.getDatabaseLoadedEventSource().fireEvent(db);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(_context);
        SynchronizationCompleteReceiver.updateReceiver(manager, db);
        SynchronizationInternalEventReceiver.updateReceiver(manager);
    }
    
    public void closeDatabase() {
    	// Listeners get null before the close, so they can drop the handle while it is still
    	// valid.
    	Services.getDatabaseLoadedEventSource().fireEvent(null);
		Services.getDbMaintainer().close();
    }
    
    /**
     * Synchronized on this instance, so reopen cannot interleave with the other synchronized
     * operations such as killRegistration.
     */
    public synchronized void reopenDatabase(String dbPath)
    {
        try
        {
            closeDatabase(); 
            // PathManager must be re-initialised first, because the new DbMaintainer takes its
            // file path from PathManager.getDatabasePath.
            PathManager.init(dbPath, 
            		DatabaseController.getActiveDatabaseFileName(),
            		GPSDatabaseWrapper.getDatabaseName(),
            		SyncDatabaseMaintainer.getDatabaseFileName());
            
            // Replaces the registered maintainer; the old one was already closed by closeDatabase
            // above.
            Services.setService("db_maintainer", 
            		new DbMaintainer(_context, PathManager.getDatabasePath(_context), dbPath));
            
            openDatabase();
        }
        catch (Exception e)
        {
            // Any failure is logged and rethrown unchecked; the RuntimeException carries only the
            // class name and message, not the original exception as its cause.
            String message = e.getClass().getName() + ":" + e.getLocalizedMessage();
            Logger.error(TAG, message, e);
            throw new RuntimeException(message);
        }
    }

    public void deleteDatabase(String name)
    {
    	// Deletes by name through Context.deleteDatabase, unlike the private overload, which
    	// deletes the file at the PathManager path.
    	_context.deleteDatabase(name);
    }

    /**
     * Closes the database and deletes its file, returning false if the file could not be deleted;
     * the database is left closed in both cases.
     */
    private synchronized boolean deleteDatabase()
    {
        File f = new File(PathManager.getDatabasePath(_context));
        closeDatabase();
        return f.delete();
    }

    /**
     * Остановка сервиса GPS
     */
    public void shutDownGPS()
    {
    	// Same as shutDownGPS(false), but also shuts down the GPS database wrapper.
    	shutDownGPS(true);
    }

    public void shutDownGPS(boolean shutDownWrapper)
    {
        // The position manager is killed only when one is registered.
        PositionManager ptmgr = Services.getPositionManager();
        if (ptmgr != null)
        {
            ptmgr.kill();
        }

        // The client location manager is unregistered so that the next startGPS builds a fresh
        // one.
        Services.setService("client_location_manager", null);
        if (shutDownWrapper)
        {
            // Passing false keeps the GPS database wrapper running.
            Services.getGPSDatabaseWrapper().shutDown();
        }

        // The stop intent goes to PositionService whether or not a position manager existed.
        _context.startService(PositionService.getStopIntent(_context));
    }

    /**
     * Запуск сервиса GPS и PositionManager
     */
    public void startGPS()
    {
        if (ClientLocationManager.isGPSTrackingEnabled())
        {
            LoggerGPS.info("OptimumApplication", "GPS Tracking enabled"); //$NON-NLS-1$ //$NON-NLS-2$
            // If tracking enabled, open gps db and start PTManager
            PositionManager ptmgr = Services.getPositionManager();
            ClientLocationManager clientLocationManager = Services.getClientLocationManager();
            // A client location manager is created and registered only when none is present.
            if (clientLocationManager == null)
            {
                clientLocationManager = new ClientLocationManager(Services.getGPSDatabaseWrapper());
                Services.setService("client_location_manager", clientLocationManager);
            }
            
            // When the manager is already running, only the person parameters, the timeout and the
            // coordinate-saver listener are refreshed, with no restart.
            if (ptmgr.isStarted())
            {
                LoggerGPS.warn("OptimumApplication", "Position Manager already started"); //$NON-NLS-1$ //$NON-NLS-2$

                // обновляем параметры сотрудника и период записи трека
                clientLocationManager.reloadPersonParams();
                clientLocationManager.reloadTimeoutValue();
                ptmgr.updateCoordinateSaverListener();
            }
            else
            {
                // The permanent notification listener is attached before start, and the status
                // listener after it.
                ptmgr.addPermanentListener(new NotificationListener(_context));
                
                ptmgr.start();
                ptmgr.addStatusListener(new ActionLogStatusListener());
                
                Services.setService("client_location_manager", new ClientLocationManager(Services.getGPSDatabaseWrapper()));
                _context.startService(PositionService.getStartIntent(_context));
            }
        }
        else
        {
            LoggerGPS.warn("OptimumApplication", "GPS Tracking disabled. Check attr 1025 and monitoring license."); //$NON-NLS-1$ //$NON-NLS-2$
            Services.getPositionManager().kill();
            _context.startService(PositionService.getStopIntent(_context));
        }
    }

    /**
     * Пересоздание сервиса GPS
     */

    public void restartGPS()
    {
        // The restart happens only when a position manager is registered; new properties are
        // applied between stop and start, so startGPS runs with the current settings.
        PositionManager positionManager = Services.getPositionManager();
        if(positionManager != null)
        {
            shutDownGPS();
            positionManager.setProperties(new GPSPropertiesProvider(_context));
            startGPS();
        }
    }

    /**
     * Удаление базы данных GPS
     */
    private synchronized boolean deleteGPSDatabase()
    {
        File file = new File(PathManager.getGpsDatabasePath(_context));
        shutDownGPS();
        return file.delete();
    }

    public synchronized void copyDatabaseFromSDCard()
    {
        new CopyDatabaseFromSDCardTask(_context).execute();
    }

    public synchronized void loadDatabasesFromZip(String path)
    {
        new LoadFromZipTask(_context, path).execute();
    }

    /**
     * Восстановление БД из бэкапа
     *
     * возможны два бэкапа (основной и зеркальный)
     */
    public void restoreDatabaseFromBackup()
    {
        // The main backup is preferred and the mirror is used only when the main file is missing;
        // the mirror path is passed on even if it does not exist either.
        String path = PathManager.getBackupPath(_context, false);
        if(!FileUtils.isFileExists(path))
            path = PathManager.getBackupPath(_context, true);
        new RestoreDatabaseFromBackupTask(_context, path).execute();
    }

    /**
     * Сброс главной БД при ее повреждении
     *
     * @param reason причина сброса
     */

    public void onDatabaseCrashed(String reason)
    {
        Logger.warn("RESTORE_DATABASE", "Database crashed: %s", reason); //$NON-NLS-1$ //$NON-NLS-2$
        // The database is reopened only if its file was deleted; otherwise it stays closed.
        if (deleteDatabase())
        {
            openDatabase();
        }
    }
    
    /**
     * Обработка события "сбросить активный аккаунт"
     */
    public synchronized boolean killRegistration()
    {
        // Automatic sync is unscheduled first, so it cannot run against a database that is being
        // deleted.
        AutoSync.getInstance().unschedule(_context);
        
        // The account count and the active ID are read before
        // DatabaseController.onKillRegistration is called.
        int accountsCount = DatabaseController.getDatabaseCount();
        DatabaseController.DatabasePrefs activeDb = DatabaseController.getActiveDatabase();
        // -1 marks that there was no active database, and then no GPS coordinates are marked.
        int activeDatabaseID = activeDb != null ? activeDb.getDatabaseID() : -1;
        
        DatabaseController.onKillRegistration();
        if (deleteDatabase())
        {
            // Example: with 1 account, the GPS database file is deleted and a new wrapper is
            // registered; with 3 accounts and active ID 2, the GPS coordinates for ID 2 are marked
            // as sent and the GPS database is kept.
            if (accountsCount == 1)
            {
                deleteGPSDatabase();
                Services.setService("gps_database_wrapper", new GPSDatabaseWrapper(_context));
            }
            else if (activeDatabaseID != -1) 
            {
                GPSDatabaseWrapper gpsDatabase = Services.getGPSDatabaseWrapper();
                gpsDatabase.markSentGPSCoords(activeDatabaseID);
            }
            
            openDatabase();
            return true;
        }
        // The main database file could not be deleted; the database stays closed.
        return false;
    }
    
    /**
     * Обновление текущего состояния базы данных
     * 
     * @param state состояние базы данных
     */
    public void updateCurrentDBStatus(boolean state)
    {
        _dbStatus = state;
    }
    
    /**
     * Возвращает состояние базы данных
     * 
     * @return <code>true</code> если база данных доступна, <code>false</code> иначе
     */
    public boolean checkCurrentDBStatus()
    {
        return _dbStatus;
    }
    
    /**
     * Инициализация состояния базы данных: считается доступной, если
     * проверка прошла или восстанавливать не из чего
     */
    public void initCurrentDBStatus()
    {
        // Example: if the check passes, the result is true and the backup lookup is skipped; if
        // the check fails and no backup exists, the result is true; if the check fails and a
        // backup exists, the result is false.
        _dbStatus = checkCurrentDB() || !isRestoreBackupAvailable();
    }
    
    /**
     * Проверка базы данных на работоспособность
     * 
     * @return  <code>true</code> если база данных доступна, 
     *          <code>false</code> в случае ошибки доступа к базе данных
     */
    private boolean checkCurrentDB()
    {
        Logger.info("RESTORE_DATABASE", "Check database status...");
        boolean checkDB = false;
            
        try
        {
            SQLiteDatabase db = Services.getDbMaintainer().getWritableDatabase();
            
            long count;
            SQLiteStatement stmt = null;
            try
            {
                // The database counts as healthy only when DS_Attributes has at least one row; an
                // empty table gives false without a reset.
                stmt = db.compileStatement("SELECT COUNT(AttrID) FROM DS_Attributes");
                count = stmt.simpleQueryForLong();
            }
            finally 
            {
                // The statement is closed even when the query throws.
                if(stmt != null)
                    stmt.close();
            }
            
            checkDB = count > 0;
            Logger.debug("RESTORE_DATABASE", "sqlite> SELECT COUNT(AttrID) FROM DS_Attributes: %d", count);
            
        }
        catch (SQLiteException e)
        {
            // An SQLite error resets the database through onDatabaseCrashed, but checkDB stays
            // false, so the check still reports failure.
            onDatabaseCrashed(e.getLocalizedMessage());
        }
        
        Logger.info("RESTORE_DATABASE", "Database check: %s", (checkDB ? "ok" : "failure"));
        return checkDB;
    }
    
    /**
     * Проверка наличия бэкапа для восстановления в случае неработоспособности БД
     * 
     * @return <code>true</code> если файл бэкапа найден и может быть восстановлен, 
     *         <code>false</code> иначе
     */
    private boolean isRestoreBackupAvailable()
    {
        String backupPath = PathManager.getBackupPath(_context, false);
        String backupMirrorPath = PathManager.getBackupPath(_context, true);
        // The main backup is checked before the mirror, in the same order
        // restoreDatabaseFromBackup uses.
        if(FileUtils.isFileExists(backupPath))
        {
            Logger.info("RESTORE_DATABASE", "Datebase backup file: %s", backupPath);
            return true;
        }
        else if(FileUtils.isFileExists(backupMirrorPath))
        {
            Logger.info("RESTORE_DATABASE", "Datebase backup file: %s", backupMirrorPath);
            return true;
        }
        
        Logger.info("RESTORE_DATABASE", "Datebase backup file: not found");
        return false;
    }

}
