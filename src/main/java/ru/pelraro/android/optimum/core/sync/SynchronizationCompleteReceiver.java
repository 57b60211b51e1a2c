/*
 * Reacts to the local "intent_sync_completed" broadcast by reading the outcome extras of a
 * finished sync and choosing the follow-up work. That work covers releasing the sync wake lock,
 * chaining attachment mini-syncs, refreshing caches or firing the database-loaded event, opening
 * registration after a successful initial sync, and recording license and offline flags. For a
 * non-initial sync that has a server time and a known agent, it starts a database backup task; the
 * task's completion listener then checks clock divergence, starts the update activity, reports the
 * end to AutoSync and may start the next mini-sync. updateReceiver keeps one static instance and
 * replaces it, so the method leaves only one registered receiver. Glide and Picasso image caches
 * are cleared in the background when photo commands were counted.
 */
package ru.pelraro.android.optimum.core.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RegistrationActivity;
import ru.pelraro.android.optimum.core.app.StaticSettings;
import ru.pelraro.android.optimum.core.common.FaithfulTimeManager;
import ru.pelraro.android.optimum.core.fragments.SVVisitSyncBlockFragment;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.prefs.CopyDatabaseTask;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.UpdateChecker;
import ru.pelraro.android.optimum.core.supportfile.SupportFileCreatorAutoTask;
import ru.pelraro.android.optimum.core.sync.exception.TimeDivergenceException;
import ru.pelraro.android.optimum.core.sync.exception.UnableToRegisterException;
import ru.pelraro.android.optimum.database.DatabaseLoadedEventSource;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RegistrationUtils;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil;
import ru.pelraro.android.optimum.sync.AutoSync;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncCommonWakeLockManager;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SynchronizationCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "SynchronizationCompleteReceiver";

    /**
     * Holds the instance registered by updateReceiver so the next call can unregister it before
     * adding a replacement; without this each call would add another listener, and one broadcast
     * would be handled several times.
     */
    private static SynchronizationCompleteReceiver _receiver = null;

    private final SQLiteDatabase _database;
    private final DatabaseLoadedEventSource _dataLoaderEvent;

    /**
     * Binds a new receiver to the given database and the shared database-loaded event source,
     * unregistering the previous one first.
     */
    public static void updateReceiver(LocalBroadcastManager manager, SQLiteDatabase db) {
        if (_receiver != null) {
            manager.unregisterReceiver(_receiver);
            Logger.info(TAG, "Old Synchronization receiver unregistered");
        }
        _receiver =
            new SynchronizationCompleteReceiver(db, Services.getDatabaseLoadedEventSource());
        manager.registerReceiver(_receiver,
                                 new IntentFilter("intent_sync_completed"));
        Logger.info(TAG, "New Synchronization receiver registered");
    }

    public SynchronizationCompleteReceiver(SQLiteDatabase db, DatabaseLoadedEventSource dlev) {
        _database = db;
        _dataLoaderEvent = dlev;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // In offline mode no post-sync work is done; only the sync wake lock is released.
        if (CoreService.isOffline()) {
            SyncCommonWakeLockManager.INSTANCE.release();
            return;
        }
        // The config is built as auto with type 100, and AutoSync is re-initialised with it before
        // any outcome is examined, so even the early return for type -1002 below leaves AutoSync
        // configured.
        SynchronizationConfig.Builder builder = SynchronizationHelper.getDefaultBuilder(context, false);
        builder.setIsAuto(true);
        builder.setType(100);
        SynchronizationConfig config = builder.build();

        AutoSync.getInstance().initAutoSyncParams(SynchronizationHelper.getAutoSyncParams(), config);

        // Each extra falls back to a default when absent: the flags to false except
        // key_is_queue_empty, which defaults to true; the process type to 100; the time difference
        // to 0; and the server time and command counter to null.
        final boolean isInitial =
                intent.getBooleanExtra("key_initial", false);
        final boolean isSuccess =
                intent.getBooleanExtra("key_success", false);
        final boolean isWithError =
                intent.getBooleanExtra("key_with_error", false);
        final boolean isAutoSync =
                intent.getBooleanExtra("key_is_auto_sync", false);
        final boolean isWithLicenseError =
                intent.getBooleanExtra("key_is_with_license_errors", false);
        final int requiredSyncProcessType =
                intent.getIntExtra("key_sync_process_type", 100);
        final Date serverTime =
                (Date) intent.getSerializableExtra("key_sever_time");
        final long serverTimeDifference =
                intent.getLongExtra("key_sever_time_difference", 0);
        final boolean isQueueEmpty =
                intent.getBooleanExtra("key_is_queue_empty", true);
        HashMap<Integer, Integer> commandCounter = (HashMap<Integer, Integer>) intent
                .getSerializableExtra("key_command_counter");
        // Released before any branch, so every path below, including the early returns, runs
        // without the wake lock; the offline path releases it above.
        SyncCommonWakeLockManager.INSTANCE.release();
        // A finished sync of type 1002 clears the MiniSync attachments running flag, so MiniSync
        // no longer treats that sync as running.
        if (isPreviousSyncSimpleAttachments(requiredSyncProcessType)) {
            Logger.info(TAG, "Attachments sync ended - no need to start it more - reset flag");
            MiniSync.setAttachmentsRunning(context, false);
        }
        // и сразу запускаем next sync, т.к. этот уже точно отработал на загрузку вложений в S3 сервис (успешно или неуспешно - не важно)
        if (isPreviousSyncS3(requiredSyncProcessType)) {
            // Type -1002 ends handling here: the S3 flag is cleared and a type 1002 mini-sync is
            // chained, so cache refresh, registration, backup and the model update below are all
            // skipped for it.
            Logger.info(TAG, "Attachments sync with AWSlikeS3 ended - no need to start it more - reset flag");
            MiniSync.setAttachmentsToS3Running(context, false);
            Logger.info(TAG, "Attachments mini-sync will be started (current sync type was %d)", requiredSyncProcessType);
            MiniSync.start(context, 1002);
            return;
        }
        // Auto syncs of type 100 refresh the StaticSettings cache, and other auto types do nothing
        // here; any non-auto sync, whatever its type or result, notifies database-loaded listeners
        // with this receiver's database.
        if (isAutoSync) {
            if (requiredSyncProcessType == 100) {
                ((StaticSettings) StaticSettings.getInstance())
                        .updateStaticCache();
            }

        } else {
            _dataLoaderEvent.fireEvent(_database);
        }
        // Runs for every outcome that reaches this point, failed syncs included, because it looks
        // only at the command counter.
        clearImagesCacheIfNeeded(context, commandCounter);

        // Only an initial sync that succeeded leads to registration. The activity needs
        // FLAG_ACTIVITY_NEW_TASK because it is started from a receiver context rather than from an
        // activity.
        if (isInitial && isSuccess) {
            // Reports the failure on the sync exception action with "key_exception" set.
            if (!RegistrationUtils.canRegisterApplication(_database)) {
                Intent msgIntent = new Intent("intent_sync_exception");
                msgIntent.putExtra("key_exception", new UnableToRegisterException());
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

            } else {
                Intent i = new Intent(context, RegistrationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }

        // Initial syncs skip this whole block, so license flags, timezone, backup and the AutoSync
        // end notice apply only to later syncs. A license error sets the flag to 1 even when
        // isSuccess is also true; a plain success clears both the license flag and the
        // offline-mode option; a failure without a license error leaves both unchanged.
        if (!isInitial) {
            if (isWithLicenseError) {
                Options.getInstance().set("key_last_sync_license_error", 1);
            } else if (isSuccess) {
                Options.getInstance().set("key_last_sync_license_error", 0);
                Options.getInstance().set("key_sync_offline_mode", 0);
                // key_start_time is read only on success, and getSerializableExtra gives null if
                // the sender omitted it.
                Date startTime = (Date) intent.getSerializableExtra("key_start_time");
                SVVisitSyncBlockFragment.onSyncEnd(requiredSyncProcessType, startTime);
                Person agent = Persons.getAgent();
                if (agent != null) {
                    DatabaseController.getActiveDatabase().setAgentName(agent.name());
                }
            }
            // The timezone attributes are re-read from the agent after every non-initial sync,
            // successful or not, and before the server-time check.
            int timezoneAttrId = Persons.getAgentAttributeInteger(16000296);
            int tzInfoAttrId = Persons.getAgentAttributeInteger(479);
            FaithfulTimeManager.setServerTimezone(timezoneAttrId, tzInfoAttrId);

            // Without a server time, or with agent id -1, no backup is made and AutoSync is told
            // about the end at once; success is reported only when isSuccess is true and
            // isWithError is false, so success=true with withError=true reports false.
            if (serverTime == null || Persons.getAgentId() == -1) {
                AutoSync.getInstance()
                        .onEndSync(context, config, !isWithError && isSuccess);
                DayManager.getInstance().raiseStatusCouldChange();
                return;
            }

            Logger.info(TAG, "Backup creation: start");
            // The backup mode decides, in the task constructor, whether a backup file is written
            // at all.
            int backupMode = Persons.getAgentEnumerableAttributeValueId(Attributes.ID.OFID_BACKUPMODE);
            BackupDatabaseTask copyDbTask = new BackupDatabaseTask(context, backupMode);
            // The listener runs from the task's onPostExecute once the copy finishes, fails or is
            // skipped, so everything in it waits for the backup attempt.
            copyDbTask.setAfterBackupListener(new AfterBackupListener() {
                @Override
                public void afterBackup() {
                    boolean isFirstSyncAfterRegistration = isFirstSyncAfterRegistration();
                    // Only type -1 or type 100 reach the divergence check, the update activity,
                    // the AutoSync end notice and mini-sync chaining; any other type returns
                    // early, and for it onEndSync is not called here.
                    if (isFirstSyncAfterRegistration || requiredSyncProcessType == 100) {
                        if (isTimeDivergence(serverTimeDifference)) {
                            Intent msgIntent = new Intent("intent_sync_exception");
                            msgIntent.putExtra("key_exception", new TimeDivergenceException());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
                        }
                        UpdateChecker.startUpdateActivity(context, false);
                    } else {
                        // support file is created after the last mini sync
                        if (isLastMiniSync(requiredSyncProcessType)) {
                            SupportFileCreatorAutoTask.INSTANCE.createFileIfNeed(context);
                        }
                        return;
                    }

                    // Same rule as the early path above: an error flag turns a success into a
                    // failure for both AutoSync and chaining.
                    final boolean isSyncSuccess = !isWithError && isSuccess;
                    AutoSync.getInstance()
                            .onEndSync(context, config, isSyncSuccess);
                    DayManager.getInstance().raiseStatusCouldChange();

                    // будем вновь запускать mini-sync
                    if (isSyncSuccess) {
                        // With S3 upload enabled, a successful type 100 sync first chains the
                        // -1002 S3 mini-sync, whose completion then chains 1002 through the early
                        // branch above; a -1 sync, or any sync without S3, chains 1002 directly.
                        if (needToStartAttachmentsToS3Sync(requiredSyncProcessType)) {
                            Logger.info(TAG, "Attachments sync to AWSlikeS3 will be started (current sync type was %d)", requiredSyncProcessType);
                            MiniSync.start(context, -1002);
                        } else {
                            Logger.info(TAG, "Attachments sync will be started (current sync type was %d)", requiredSyncProcessType);
                            MiniSync.start(context, 1002);
                        }
                    } else {
                        if (isWithError)
                            Logger.info(TAG, "Previous sync completed with errors. Mini sync will not start! (previous sync type was %d)", requiredSyncProcessType);
                        else
                            Logger.info(TAG, "Previous sync failed. Mini sync will not start! (previous sync type was %d)", requiredSyncProcessType);
                    }
                }

                private boolean isFirstSyncAfterRegistration() {
                    return requiredSyncProcessType == -1;
                }

                // The limit comes from the agent attribute, with 5 minutes as the default. With 5
                // minutes the limit is 1000*60*5 = 300000 ms: a difference of -310000 ms has abs
                // 310000 > 300000 and is reported, while exactly 300000 is not. The 1000L keeps
                // the product in long arithmetic.
                private boolean isTimeDivergence(long serverTimeDifference) {
                    int minutes = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MAX_ALLOWED_TIME_DIVERGENCE, 5);
                    return Math.abs(serverTimeDifference) > 1000L * 60 * minutes;
                }
            });

            // execute runs the copy asynchronously, so onReceive goes on to the model update check
            // below before the backup listener fires.
            copyDbTask.execute();
        }

        // Reached by every sync that is neither offline nor type -1002, initial ones included, but
        // acts only when the queue is empty and the type is 1002.
        if (shouldStartSkynetSync(isQueueEmpty, requiredSyncProcessType)) {
            RecognitionCoreHelper.updateModelsIfNeeded(context.getApplicationContext());
        }
    }

    private static boolean shouldStartSkynetSync(final boolean isQueueEmpty, int requiredSyncProcessType) {

        return isQueueEmpty // не завершился ли основной сайнк с нашей работой параллельно
               &&
               isLastMiniSync(requiredSyncProcessType) // это основной минисинк
               ;
    }

    /**
     * The last mini-sync is the type 1002 one, tested exactly like
     * isPreviousSyncSimpleAttachments.
     */
    private static boolean isLastMiniSync(int requiredSyncProcessType) {
        return isPreviousSyncSimpleAttachments(requiredSyncProcessType);
    }

    /**
     * True only when AttachmentsUtil reports S3 upload and the previous type was 100 or 1001;
     * without S3 it is always false.
     */
    private static boolean needToStartAttachmentsToS3Sync(int requiredSyncProcessType) {
        if (AttachmentsUtil.isUsingS3ForAttachmentsFileUpload()) {
            return requiredSyncProcessType == 100
                    || requiredSyncProcessType == 1001;
        }

        return false;
    }

    private void clearImagesCacheIfNeeded(Context context, HashMap<Integer, Integer> commandCounter) {
        // A missing key_command_counter extra leaves the caches untouched.
        if (commandCounter == null) return;

        SyncCommand[] photosSyncCommands = new SyncCommand[]{
                SyncCommand.DS_OBJECTSIMAGES_RECEIVE,
                SyncCommand.DS_SURVEYS_RECEIVE
        };

        boolean isPhotosSent = false;
        // The counter is keyed by command code. A missing key or a zero count means not sent, and
        // the loop stops at the first positive count. Example: a counter holding only the
        // DS_SURVEYS_RECEIVE code with 3 gives null for the first command (false), then 3 for the
        // second (true).
        for (SyncCommand command : photosSyncCommands) {
            Integer sentCount = commandCounter.get(command.code());
            isPhotosSent = sentCount != null && sentCount > 0;
            if (isPhotosSent) {
                break;
            }
        }

        if (!isPhotosSent) return;

        // Glide and Picasso instances are fetched in the constructor, on the receiver's thread,
        // before the task runs.
        ClearImagesCacheAsyncTask clearImageCacheAsyncTask = new ClearImagesCacheAsyncTask(context);
        clearImageCacheAsyncTask.execute();
    }

    private static boolean isPreviousSyncS3(int requiredSyncProcessType) {
        return requiredSyncProcessType == -1002;
    }

    private static boolean isPreviousSyncSimpleAttachments(int requiredSyncProcessType) {
        return requiredSyncProcessType == 1002;
    }

    /**
     * Inner class, so it reaches the receiver's TAG. The constructor fixes the outcome: modes 1
     * and 2 ask for a backup, differing only in the flag given to PathManager.getBackupPath; a
     * failed database status check sets the error flag and leaves no path; any other mode leaves
     * the path null, meaning no backup is written.
     */
    private class BackupDatabaseTask extends CopyDatabaseTask {
        String _filePath = null;
        boolean _isError = false;
        AfterBackupListener _listener = null;
        private Context _context;

        public BackupDatabaseTask(Context context, int state) {
            super(context);
            _context = context;
            Logger.info(TAG, "Backup mode: %d", state);
            if (state == 1 || state == 2) {
                if (!Services.getDatabaseManager().checkCurrentDBStatus()) {
                    _isError = true;
                    Logger.error(TAG, "Check current database: failed");
                } else {
                    _filePath = PathManager.getBackupPath(context, state == 1);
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
            // Copies from the current database path to _filePath, which is null when no backup was
            // requested or the check failed; postProcessing handles those cases before the base
            // class would use the path.
            init(R.string.backup_success, PathManager.getDatabasePath(_context), _filePath);
        }

        @Override
        protected String postProcessing(Boolean result) {
            if (_isError) {
                return _context.getString(R.string.backup_failed);
            }
            if (_filePath == null) {
                return "";
            }
            return super.postProcessing(result);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When _isError is set, _filePath is also null, so both the failure and the "finished"
            // lines are logged.
            super.onPostExecute(result);
            if (!result || _isError) {
                Logger.error(TAG, "Backup creation failed");
            }
            if (result && _filePath != null) {
                Logger.info(TAG, "Backup creation successed");
            }
            if (_filePath == null) {
                Logger.info(TAG, "Backup creation finished");
            }
            // The listener is called whatever the result, so the sync follow-up runs even when the
            // backup failed or was skipped.
            if (_listener != null) {
                _listener.afterBackup();
            }
        }
    }

    /**
     * Callback that BackupDatabaseTask invokes from onPostExecute after its backup attempt ends.
     */
    public static interface AfterBackupListener {
        public void afterBackup();
    }

    /**
     * Static nested class with no reference to the receiver; clears Glide's disk and memory caches
     * and Picasso's cache.
     */
    private static class ClearImagesCacheAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final Glide glide;
        private final Picasso picasso;

        public ClearImagesCacheAsyncTask(Context context) {
            glide = Glide.get(context);
            picasso = Picasso.get();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Disk cache is cleared on a background thread.
            glide.clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            // Memory caches are cleared on the main thread.
            glide.clearMemory();
            PicassoTools.clearCache(picasso);
        }
    }
}
