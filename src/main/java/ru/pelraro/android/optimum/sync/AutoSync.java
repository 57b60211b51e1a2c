/*
 * Drives automatic synchronization: startOrSchedule either starts the sync service at once or sets
 * an alarm, using the rules in AutoSyncParams. autoSync holds a partial wake lock and starts
 * SynchronizationService with the serialized default config. onEndSync is then expected to be
 * called with the result. It updates the stored attempt counter, schedules the next alarm and
 * releases the wake lock. The single shared instance keeps the parameters, the wake lock and the
 * last scheduled PendingIntent between these calls, so initAutoSyncParams must run first.
 */
package ru.pelraro.android.optimum.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.sync.log.Logger;

public class AutoSync
{
    /**
     * Action set on the broadcast Intent sent to SyncWatcher when a scheduled alarm fires.
     */
    public final static String AUTO_SYNC_INTENT = "ru.pelraro.android.optimum.AUTO_SYNC";
    
    /**
     * Option key for the number of consecutive failed syncs; it is reset to 0 on success and after
     * the last allowed retry.
     */
    public final static String AUTO_SYNC_ATTEMPTS = "AutoSyncAttempts";
    /**
     * Option key holding the wall-clock time, in milliseconds and stored as a string, of the
     * latest successful sync.
     */
    public final static String LAST_SUCCESSFUL_SYNC = "LastSuccessfulSync";

    private final static String TAG = "AUTO_SYNC";
    
    private static AutoSync _instance;
    
    /**
     * Lazily creates the single instance on first call; later calls return the same object and its
     * state.
     */
    public static AutoSync getInstance()
    {
        if (_instance == null)
            _instance = new AutoSync();
        
        return _instance;
    }

    /**
     * Only the alarm set by this instance is remembered; it is null until the first scheduling.
     */
    private PendingIntent _lastScheduledIntent = null;
    private PowerManager.WakeLock _wakeLock = null;
    
    /**
     * Null until initAutoSyncParams is called, which leaves auto sync disabled.
     */
    private AutoSyncParams _params;
    private SynchronizationConfig _defaultConfig;
    
    public void initAutoSyncParams(AutoSyncParams params, SynchronizationConfig defaultConfig)
    {
        _params = params;
        _defaultConfig = defaultConfig;
    }

    public void startOrSchedule(Context context)
    {
        if (_params == null)
        {
            Logger.info(TAG, "Auto sync is disabled");
            return;
        }
        
        Logger.info(TAG, "Auto sync initialization");

        if (_params.canStartRightNow())
            autoSync(context);
        else
        {
            long time = _params.getNextAutoSyncTimeSince(System.currentTimeMillis());

            scheduleAutoSync(context, time);
        }
    }
    
    /**
     * The wake lock acquired here is released only in onEndSync, so each call relies on a matching
     * onEndSync to let the device sleep.
     */
    public void autoSync(Context context)
    {
        Logger.info(TAG, "Auto-Sync started");

        if (_wakeLock == null)
        {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            _wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        _wakeLock.acquire();
        
        Intent syncIntent = new Intent(context, SynchronizationService.class);

        // If serialization throws, the service is still started, just without the
        // "key_sync_config" extra.
        try
        {
            byte[] xml = SynchronizationConfig.serialize(_defaultConfig);
            syncIntent.putExtra("key_sync_config", xml);
        }
        catch (IOException e1)
        {
            // ignore
        }
        
        context.startService(syncIntent);
    }
    
    /**
     * Requires non-null params from initAutoSyncParams, because _params is used without a check.
     */
    public final void onEndSync(Context context, SynchronizationConfig config, boolean isSuccess)
    {
        IOptionsManager mgr = config.getOptionsManager();
        
        long currentTime = System.currentTimeMillis();
        
        long time;

        if (isSuccess)
        {
            mgr.set(AUTO_SYNC_ATTEMPTS, new OptionValue(0));
            mgr.set(LAST_SUCCESSFUL_SYNC, new OptionValue(Long.toString(currentTime)));
            
            time = _params.getNextAutoSyncTimeSince(currentTime);
        }
        else
        {
            // With repeatCount 3, failures 1 to 3 yield retry times, while failure 4 makes
            // getNextAutoSyncForAttempt return 0 and ends the retries.
            int attempt = mgr.get(AUTO_SYNC_ATTEMPTS, new OptionValue(0)).getInteger() + 1; 
            
            time = _params.getNextAutoSyncForAttempt(attempt);
            
            if (time == 0)
            {
                // we failed to sync at all desired attempts
                mgr.set(AUTO_SYNC_ATTEMPTS, new OptionValue(0));

                Logger.info(TAG, "Auto-Sync couldn't start for %d attemps", attempt);
                
                if (_wakeLock != null && _wakeLock.isHeld())
                {
                    _wakeLock.release();
                }
                
                return;
            }
            
            mgr.set(AUTO_SYNC_ATTEMPTS, new OptionValue(attempt));
        }
        
        // A time of 0 here (invalid params or no working days left) cancels the alarm without
        // setting a new one.
        scheduleAutoSync(context, time);
        
        if (_wakeLock != null && _wakeLock.isHeld())
        {
            _wakeLock.release();
        }
    }
    
    public final void unschedule(Context context)
    {
        AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (_lastScheduledIntent != null)
            service.cancel(_lastScheduledIntent);
    }
    
    private final void scheduleAutoSync(Context context, long time)
    {
        Intent intent = new Intent(context, SyncWatcher.class);
        intent.setAction(AUTO_SYNC_INTENT);
        
        // Request code 0 with the same component and action gives a PendingIntent equal to earlier
        // ones, so cancelling it below also clears an alarm set before the process restarted.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        
        unschedule(context);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
        
        if (time != 0)
        {
            // RTC_WAKEUP fires at the wall-clock time even when the device is asleep.
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
            
            _lastScheduledIntent = sender;
            
            Logger.info(TAG, "Auto-Sync scheduled at %s", ToString.dateTime(new Date(time)));
        }
        else
        {
            Logger.info(TAG, "Auto-Sync is not scheduled");
        }
    }
}
