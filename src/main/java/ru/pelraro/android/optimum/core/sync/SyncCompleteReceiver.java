/*
 * Handles the local "intent_sync_completed" broadcast that ends a synchronization session. On
 * every completion it first re-arms auto-sync with a fresh configuration. After a manual sync it
 * notifies database listeners. After a successful initial sync it starts registration. After a
 * later sync it records license errors, then either backs up the database in the background and
 * checks clock divergence and pending updates afterwards, or closes the sync straight away.
 * updateReceiver keeps one registered instance in a static field, and the AutoSync and DayManager
 * end-of-sync calls run either from the backup listener or directly when no backup is attempted.
 */
package ru.pelraro.android.optimum.core.sync;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.UpdateActivity;
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.prefs.CopyDatabaseTask;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.sync.exception.TimeDivergenceException;
import ru.pelraro.android.optimum.core.sync.exception.UnableToRegisterException;
import ru.pelraro.android.optimum.database.listeners.DatabaseEventSource;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RegistrationUtils;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.AutoSync;
import ru.pelraro.android.optimum.sync.SyncConfig;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SyncCompleteReceiver extends BroadcastReceiver {
    /**
     * The instance currently registered with the local broadcast manager, kept so updateReceiver
     * can unregister it before registering a replacement.
     */
    private static SyncCompleteReceiver _receiver;

    /**
     * Database passed to listeners and checked for registration; the event source below is fired
     * with it after manual syncs.
     */
    private final SQLiteDatabase _database;
    private final DatabaseEventSource _dbEventSource;

    public SyncCompleteReceiver(SQLiteDatabase database, DatabaseEventSource dbEventSource) {
        _database = database;
        _dbEventSource = dbEventSource;
    }

    /**
     * Unregistering the old instance first leaves exactly one receiver bound to the new database;
     * without it each call would add another receiver and every completion would be handled more
     * than once.
     */
    public static void updateReceiver(LocalBroadcastManager manager, SQLiteDatabase database) {
        if (_receiver != null) {
            manager.unregisterReceiver(_receiver);
            Logger.get().info("Old Synchronization receiver unregistered");
        }

        _receiver = new SyncCompleteReceiver(database, Services.getDatabaseLoadedEventSource());
        manager.registerReceiver(_receiver, new IntentFilter("intent_sync_completed"));
        Logger.get().info("New Synchronization receiver registered");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Auto-sync is re-armed on every completion, successful or not, with a non-full config
        // marked as auto and of type 100, plus schedule parameters read from agent attributes.
        final SyncConfig config = SyncHelper.getDefaultBuilder(context, false)
                .setIsAuto(true).setType(100).build();
        AutoSync.getInstance().initAutoSyncParams(SyncHelper.getAutoSyncParams(), config);

        // Every flag defaults to false, so an intent without extras is treated as a failed,
        // non-initial, manual, partial sync.
        boolean isInit = intent.getBooleanExtra("key_initial", false);
        final boolean isSuccess = intent.getBooleanExtra("key_success", false);
        final boolean isWithErrors = intent.getBooleanExtra("key_with_error", false);
        boolean isAutoSync = intent.getBooleanExtra("key_is_auto_sync", false);
        boolean isFullSync = intent.getBooleanExtra("key_is_full_sync", false);
        boolean isWithLicErr = intent.getBooleanExtra("key_is_with_license_errors", false);
        final Date serverTime = (Date) intent.getSerializableExtra("key_sever_time");

        // Only syncs not started by auto-sync fire the database event; a full sync also clears the
        // person cache first so listeners see fresh data.
        if (!isAutoSync) {
            if (isFullSync) {
                Persons.clearCache();
            }
            _dbEventSource.fireEvent(_database);
        }

        if (isInit && isSuccess) {
            if (!RegistrationUtils.canRegisterApplication(_database)) {
                // The failure is reported by sending "intent_sync_exception" with
                // "key_exception".
                Intent event = new Intent("intent_sync_exception");
                event.putExtra("key_exception", new UnableToRegisterException());
                LocalBroadcastManager.getInstance(context).sendBroadcast(event);
            } else {
                Intent regIntent = new Intent(context, RegistrationActivity.class);
                // NEW_TASK is needed because the receiver's context is not an activity.
                regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(regIntent);
            }
        }

        // Initial syncs end after the registration step above; nothing below runs for them.
        if (!isInit) {
            // The license-error option is stored per active database ID: 1 when errors were
            // reported, 0 after a success without them; a failed sync without license errors
            // leaves the stored value unchanged.
            if (isWithLicErr) {
                DatabaseController.DatabasePrefs dbp = DatabaseController.getActiveDatabase();
                Options.getInstance().set(DayManager.getKeyLicenseErrors(dbp.getDatabaseID()), 1);
            } else if (isSuccess) {
                DatabaseController.DatabasePrefs dbp = DatabaseController.getActiveDatabase();
                Options.getInstance().set(DayManager.getKeyLicenseErrors(dbp.getDatabaseID()), 0);
            }

            // A backup and the follow-up checks need both a server time from the sync and a known
            // agent, where -1 means no agent.
            if (serverTime != null && Persons.getAgentId() != -1) {
                Logger.get().info("Backup creation: start");
                // The agent's backup-mode attribute decides whether BackupDatabaseTask actually
                // copies anything; see its constructor.
                int autoBackupPeriod = Persons.getAgentEnumerableAttributeValueId(
                    Attributes.ID.OFID_BACKUPMODE);
                BackupDatabaseTask task = new BackupDatabaseTask(context, autoBackupPeriod);

                task.setAfterBackupListener(new AfterBackupListener() {
                    @Override
                    public void afterBackup() {
                        // Runs from the task's onPostExecute on the main thread, once the backup
                        // has finished or been skipped.
                        if (isTimeDivergence(serverTime)) {
                            Intent intent = new Intent("intent_sync_exception");
                            intent.putExtra("key_exception", new TimeDivergenceException());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                        if (isNewVersionAvailable(context)) {
                            boolean updateMode = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_REQUIRE_UPDATE_FILES, false);
                            Intent updActivityIntent = new Intent(context, UpdateActivity.class);
                            updActivityIntent.putExtra("isUpdateRequireAnyway", updateMode);
                            updActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(updActivityIntent);
                        }

                        // The sync counts as successful for auto-sync only when it succeeded
                        // without errors; for example success true with errors true is passed as
                        // false.
                        AutoSync.getInstance().onEndSync(context, !isWithErrors && isSuccess);
                        DayManager.getInstance().raiseStatusCouldChange();
                    }

                    private boolean isTimeDivergence(Date serverTime) {
                        if (serverTime == null) {
                            return false;
                        }

                        // Example: server 10:00:00, device 10:07:00 gives 420000 ms; with the
                        // default of 5 minutes the limit is 300000 ms, so a divergence is
                        // reported.
                        long serverDivergence = Math.abs(serverTime.getTime() - System.currentTimeMillis());
                        // allowed divergence is configured in minutes
                        long max = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MAX_ALLOWED_TIME_DIVERGENCE, 5) * 1000L * 60L;
                        return serverDivergence > max;
                    }
                });

                // The thread pool executor lets the backup run alongside other AsyncTasks instead
                // of waiting on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Without a server time or agent, no backup runs and the sync is closed
                // immediately.
                AutoSync.getInstance().onEndSync(context, !isWithErrors && isSuccess);
                DayManager.getInstance().raiseStatusCouldChange();
            }
        }
    }

    /**
     * The update check reads the updates folder, so it returns false when either storage
     * permission is missing, or is revoked during the read and a SecurityException is thrown,
     * instead of failing.
     */
    private boolean isNewVersionAvailable(Context context) {
        if (!PermissionRequestRunner.arePermissionsGranted(context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger.get().warn("Read and write external storage permissions are denied");
            return false;
        }
        try {
            VersionInfo currentVi = VersionInfo.parseFromContext(context);
            return SyncUpdateManager.newerVersionAvailable(PathManager.getUpdatesPath(), currentVi);
        } catch (SecurityException e) {
            Logger.get().warn("Read and write external storage permissions have been revoked");
            return false;
        }
    }

    /**
     * Copies the database file to a backup path through CopyDatabaseTask; the constructor decides
     * whether a copy is wanted, and the post-processing steps report the outcome and then call the
     * listener.
     */
    private static class BackupDatabaseTask extends CopyDatabaseTask {
        private String _filePath;
        private String _databasePath;
        /**
         * _isError is set when the current database check fails; _filePath stays null when the
         * mode requests no backup or the check fails.
         */
        private boolean _isError = false;
        private String _errorMsg;
        private AfterBackupListener _listener = null;

        public BackupDatabaseTask(Context context, int backupMode) {
            super(context);

            Logger.get().info("Backup mode: {}", backupMode);

            // modes 1 and 2 request a backup copy; any other mode skips it
            if (backupMode == 1 || backupMode == 2) {
                if (!Services.getDatabaseManager().checkCurrentDBStatus()) {
                    _isError = true;
                    Logger.get().error("Check current database: failed");
                } else {
                    // Mode 1 passes true to getBackupPath and mode 2 passes false, so the two
                    // modes get different backup paths.
                    _filePath = PathManager.getBackupPath(context, backupMode == 1);
                    Logger.get().info("Backup path: {}", _filePath);
                }
            }

            _databasePath = PathManager.getDatabasePath(context);
            _errorMsg = context.getString(R.string.backup_failed);
        }

        public void setAfterBackupListener(AfterBackupListener listener) {
            this._listener = listener;
        }

        @Override
        protected void preProcessing() {
            super.preProcessing();

            // When no backup is wanted the destination is null; postProcessing then returns before
            // the base class handles the result.
            init(R.string.backup_success, _databasePath, _filePath);
        }

        @Override
        protected String postProcessing(Boolean result) {
            // A failed database check takes precedence and yields the backup-failed text; a
            // skipped backup yields an empty message.
            if (_isError) {
                return _errorMsg;
            }

            if (_filePath == null) {
                return "";
            }

            return super.postProcessing(result);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The checks are independent, so several lines can be logged; a failed database check
            // leaves _filePath null and logs both the failure and the finished line.
            if (!result || _isError)
                Logger.get().error("Backup creation failed");
            if (result && _filePath != null)
                Logger.get().info("Backup creation successed");
            if (_filePath == null)
                Logger.get().info("Backup creation finished");

            // The listener is called last, whatever the backup result, so completion is still
            // reported when the backup fails.
            if (_listener != null) {
                _listener.afterBackup();
            }
        }
    }

    /**
     * Callback run once when the backup task has finished.
     */
    public interface AfterBackupListener {
        void afterBackup();
    }
}
