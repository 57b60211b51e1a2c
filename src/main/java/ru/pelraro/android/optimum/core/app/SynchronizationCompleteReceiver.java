/*
 * Handles the local "intent_sync_completed" broadcast sent when a synchronization run ends.
 * updateReceiver keeps a single registered instance bound to the current database. onReceive first
 * rebuilds the automatic sync config and hands it to AutoSync, then fires the database-loaded
 * event for non-automatic runs. After a successful initial sync it opens registration or reports
 * that registration is impossible. For any other sync it records the license-error flag and either
 * ends the automatic sync at once or runs a database backup. The backup's completion listener then
 * reports time divergence, offers an update, ends the automatic sync and may start the attachments
 * upload.
 */
package ru.pelraro.android.optimum.core.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.UpdateActivity;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.prefs.CopyDatabaseTask;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.database.DatabaseLoadedEventSource;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RegistrationUtils;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil;
import ru.pelraro.android.optimum.sync.AutoSync;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.exceptions.TimeDivergenceException;
import ru.pelraro.android.optimum.sync.exceptions.UnableToRegisterException;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.recognition.RecognitionPanorama;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SynchronizationCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "SynchronizationCompleteReceiver";
    /**
     * The receiver registered last, kept so the next updateReceiver call can unregister it.
     */
    private static SynchronizationCompleteReceiver _receiver;

    private final SQLiteDatabase _database;
    private final DatabaseLoadedEventSource _dataLoaderEvent;

    /**
     * The old receiver is unregistered before the new one is registered; otherwise both would
     * handle each completion, firing the event and backing up twice.
     */
    public static void updateReceiver(LocalBroadcastManager manager, SQLiteDatabase database) {
        if (_receiver != null) {
            manager.unregisterReceiver(_receiver);
            Logger.info(TAG, "Old Synchronization receiver unregistered");
        }
        // The event source is taken from Services at the moment of re-registration.
        _receiver = new SynchronizationCompleteReceiver(database, Services.getDatabaseLoadedEventSource());
        manager.registerReceiver(_receiver, new IntentFilter("intent_sync_completed"));
        Logger.info(TAG, "New Synchronization receiver registered");
    }

    public SynchronizationCompleteReceiver(SQLiteDatabase database, DatabaseLoadedEventSource dataLoaderEvent) {
        _database = database;
        _dataLoaderEvent = dataLoaderEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The config is rebuilt on every broadcast from the current agent attributes, marked
        // automatic, and given to AutoSync before the extras are read; onEndSync later receives
        // the same instance.
        SynchronizationConfig.Builder builder = SynchronizationHelper.getDefaultBuilder(context, false);
        builder.setIsAuto(true);
        final SynchronizationConfig appSyncConfig = builder.build();
        AutoSync.getInstance().initAutoSyncParams(SynchronizationHelper.getAutoSyncParams(), appSyncConfig);

        // Missing extras fall back to false, null or -1, and the code below treats a null server
        // time or a -1 agent id as "no full sync data".
        final boolean isInitial = intent.getBooleanExtra("key_initial", false);
        final boolean isSuccess = intent.getBooleanExtra("key_success", false);
        final boolean isWithErrors = intent.getBooleanExtra("key_with_error", false);
        final boolean isTimeDivergence = intent.getBooleanExtra("key_time_divergence", false);
        final boolean isAuto = intent.getBooleanExtra("key_is_auto_sync", false);
        final boolean isWithLicenseErrors = intent.getBooleanExtra("key_is_with_license_errors", false);
        final Date serverTime = (Date) intent.getSerializableExtra("key_sever_time");
        final int agentId = intent.getIntExtra("key_agent_id", -1);
        // The value is kept as Object and later compared by reference with
        // SyncProcess.Type.Default; enum constants are singletons, so this works when the extra
        // holds that enum.
        final Object syncType = intent.getSerializableExtra("key_sync_type");
        intent.getIntExtra("key_db_version", -1);

        // Only runs that were not automatic fire the database-loaded event with the stored
        // database, so the event source's listeners run again after them.
        if (!isAuto) {
            _dataLoaderEvent.fireEvent(_database);
        }

        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's
        // context, not from an Activity.
        if (isInitial && isSuccess) {
            if (RegistrationUtils.canRegisterApplication(context, _database)) {
                Intent i = new Intent(context, RegistrationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Intent failIntent = new Intent("intent_sync_exception");
                failIntent.putExtra("key_exception", new UnableToRegisterException());
                LocalBroadcastManager.getInstance(context).sendBroadcast(failIntent);
            }
        }

        // Initial syncs stop here: for them the license flag, backup, update check and onEndSync
        // are all skipped.
        if (!isInitial) {
            // The flag becomes 1 on license errors and 0 only on a success without them; a failed
            // sync without license errors keeps the previous value.
            if (isWithLicenseErrors) {
                Options.getInstance().set("key_last_sync_license_error", 1);
            } else if (isSuccess) {
                Options.getInstance().set("key_last_sync_license_error", 0);
            }

            // Without a server time or agent id, the backup and update check are skipped but the
            // sync is still ended. wasSuccess holds only for a success without errors: for
            // example, isSuccess true with isWithErrors true gives false.
            if (serverTime == null || agentId == -1) {
                boolean wasSuccess = true;
                if (isWithErrors || !isSuccess) {
                    wasSuccess = false;
                }
                AutoSync.getInstance().onEndSync(context, appSyncConfig, wasSuccess);
                DayManager.getInstance().raiseStatusCouldChange();
                return;
            }

            Logger.info(TAG, "Backup creation: start");

            // Backup mode 1 or 2 produces a copy (see BackupDatabaseTask); any other value skips
            // copying but still runs the listener.
            int createBackup = Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_BACKUPMODE);
            BackupDatabaseTask task = new BackupDatabaseTask(context, createBackup);
            // The listener is invoked from onPostExecute, so the divergence report, update prompt,
            // onEndSync and attachment upload all run after the backup step, in that order.
            task.setAfterBackupListener(new AfterBackupListener() {

                @Override
                public void afterBackup() {
                    if (isTimeDivergence) {
                        Intent failIntent = new Intent("intent_sync_exception");
                        failIntent.putExtra("key_exception", new TimeDivergenceException());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(failIntent);
                    }

                    VersionInfo versionInfo = VersionInfo.parseFromContext(context);
                    VersionInfo rilVersion = RecognitionPanorama.getVersionInfo(context.getPackageManager());

                    // Both the app version and the recognition component version are checked
                    // against the updates path; requireAnyway, false by default, is passed on to
                    // UpdateActivity.
                    if (SyncUpdateManager.newerVersionAvailable(PathManager.getUpdatesPath(), versionInfo, rilVersion)) {
                        boolean requireAnyway = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_REQUIRE_UPDATE_FILES, false);
                        Intent i = new Intent(context, UpdateActivity.class);
                        i.putExtra("isUpdateRequireAnyway", requireAnyway);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }

                    boolean wasSuccess = true;
                    if (isWithErrors || !isSuccess) {
                        wasSuccess = false;
                    }

                    AutoSync.getInstance().onEndSync(context, appSyncConfig, wasSuccess);
                    DayManager.getInstance().raiseStatusCouldChange();

                    // With S3 upload on, a clean default sync is followed by the upload of the
                    // attachments to S3.
                    if (wasSuccess && syncType == SyncProcess.Type.Default
                            && AttachmentsUtil.isUsingS3ForAttachmentsFileUpload()) {
                        startAttachmentsToS3Sync(context);
                    }
                }
            });

            task.execute();

            // The model update request is made here, outside the backup listener.
            RecognitionCoreHelper.updateModelsIfNeeded(context.getApplicationContext());
        }
    }

    /**
     * Builds its own automatic config typed AttachmentsToS3. If serialization throws IOException,
     * the error is logged and the service is still started, without the config extra.
     */
    private static void startAttachmentsToS3Sync(Context context) {
        Logger.info(TAG, "Attachments sync to AWSlikeS3 will be started");
        Intent intent = new Intent(context, SynchronizationService.class);
        try {
            SynchronizationConfig config = SynchronizationHelper.getDefaultBuilder(context, false)
                    .setIsAuto(true).setType(SyncProcess.Type.AttachmentsToS3).build();
            intent.putExtra(SynchronizationService.KEY_SYNC_CONFIG, SynchronizationConfig.serialize(config));
        } catch (IOException e) {
            Logger.error(TAG, "Sync config of the attachments upload", e);
        }
        context.startService(intent);
    }

    /**
     * Inner class, so it uses the outer TAG. The constructor decides the outcome: mode 1 or 2 with
     * a passing database check sets _filePath; a failing check sets _isError; any other mode
     * leaves both unset.
     */
    private class BackupDatabaseTask extends CopyDatabaseTask {

        String _filePath = null;
        boolean _isError = false;
        private Context _context;
        AfterBackupListener _listener = null;

        public BackupDatabaseTask(Context context, int createBackup) {
            super(context);

            _context = context;
            Logger.info(TAG, "Backup mode: %d", createBackup);
            if (createBackup == 1 || createBackup == 2) {
                if (!Services.getDatabaseManager().checkCurrentDBStatus()) {
                    _isError = true;
                    Logger.error(TAG, "Check current database: failed");
                } else {
                    // Mode 1 passes true to getBackupPath and mode 2 passes false.
                    _filePath = PathManager.getBackupPath(context, createBackup == 1);
                    Logger.info(TAG, "Backup path: %s", _filePath);
                }
            }
        }

        public void setAfterBackupListener(AfterBackupListener listener) {
            _listener = listener;
        }

        @Override
        protected void preProcessing() {
            super.preProcessing();

            // The target path may be null when no backup applies; postProcessing covers that case.
            init(R.string.backup_success, PathManager.getDatabasePath(_context), _filePath);
        }

        /**
         * An error yields the failure text, a missing path yields an empty string, and only a real
         * backup defers to the base class result.
         */
        @Override
        protected String postProcessing(Boolean backupStatus) {
            if (_isError) {
                return _context.getString(R.string.backup_failed);
            }
            if (_filePath == null) {
                return "";
            }
            return super.postProcessing(backupStatus);
        }

        /**
         * The listener runs whenever it is set, whatever the backup outcome, so ending the sync
         * never depends on the copy succeeding. If _isError is true, both "failed" and "finished"
         * are logged, because _filePath stayed null.
         */
        @Override
        protected void onPostExecute(Boolean backupStatus) {
            super.onPostExecute(backupStatus);

            if (!backupStatus || _isError) {
                Logger.error(TAG, "Backup creation failed");
            }
            if (backupStatus && _filePath != null) {
                Logger.info(TAG, "Backup creation successed");
            }
            if (_filePath == null) {
                Logger.info(TAG, "Backup creation finished");
            }

            if (_listener != null) {
                _listener.afterBackup();
            }
        }
    }

    /**
     * Callback that BackupDatabaseTask runs once, at the end of onPostExecute.
     */
    public interface AfterBackupListener {
        void afterBackup();
    }
}
