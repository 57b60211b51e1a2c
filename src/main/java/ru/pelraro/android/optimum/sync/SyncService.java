/*
 * Runs synchronization sessions as a foreground Android service, each started from a SyncConfig
 * that arrives in the start intent or through the bound SyncBinder. A single SyncController runs
 * one session at a time. Requests that arrive while a session is active wait in a FIFO queue,
 * which the listener's onEndSync drains through startNext; the service stops itself once the queue
 * is empty. Messages, status changes and results reach the app as local broadcasts, and each
 * session is recorded in a SyncLog that exists from startSynchronization until onEndSync clears
 * it. The static init stores a process-wide database provider that getIntegration returns.
 */
package ru.pelraro.android.optimum.sync;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Deque;
import java.util.LinkedList;

import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent;
import ru.pelraro.android.optimum.sync.exceptions.PasswordRequiredException;
import ru.pelraro.android.optimum.sync.log.LoggerSync;
import ru.pelraro.android.optimum.sync.process.CommonSyncProcess;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.util.NetworkUtils;
import ru.pelraro.android.optimum.sync.util.SyncLog;

public class SyncService extends Service {
	
	/**
	 * IIntegration 
	 * 
	 * The implementation of this interface provides 
	 * databases for work with synchronization service.
	 */
	public interface IIntegration {
		SQLiteDatabase getDb();
		SQLiteDatabase getDbGPS();
	}
	
	public enum EventType {
	    Started, Error, Success
	}
	
	public enum InternalEventType {
		SyncInitialized, SyncStarted, SyncFinishedSuccessful, SyncFinishedUnsuccessful, 
		DeviceRegistered, FileNotFound 
	}
    
	public static final String INTENT_SYNC_MESSAGE = "intent_message";
	public static final String KEY_MESSAGE = "key_message";

	public static final String INTENT_SYNC_STATUS_CHANGED = "intent_sync_status_changed";
	public static final String KEY_SESSION_ID = "key_session_id";
	public static final String KEY_EVENT_TYPE = "key_event_type";
	
	public static final String INTENT_SYNC_STARTED = "intent_sync_started";
	public static final String KEY_INITIAL = "key_initial";
	public static final String KEY_SYNC_CONFIG = "key_sync_config";
	
	public static final String INTENT_SYNC_COMPLETED = "intent_sync_completed";
	public static final String KEY_EXCEPTION = "key_exception";
	public static final String KEY_SUCCESS = "key_success";
	public static final String KEY_WITH_ERROR = "key_with_error";
	public static final String KEY_SERVER_TIME = "key_sever_time";
	public static final String KEY_IS_AUTO_SYNC = "key_is_auto_sync";
	public static final String KEY_IS_FULL_SYNC = "key_is_full_sync";
	public static final String KEY_IS_WITH_LICENSE_ERRORS = "key_is_with_license_errors";
	public static final String KEY_COMMAND_COUNTER = "key_command_counter";
	
	public static final String INTENT_SYNC_FAILED = "intent_sync_failed";
	
	public static final String INTENT_SYNC_EXCEPTION = "intent_sync_exception";
	public static final String KEY_SYNC_PROCESS_TYPE = "key_sync_process_type";
	
	public static final String INTENT_SYNC_INTERNAL_EVENT = "intent_sync_internal_event";
	public static final String KEY_INTERNAL_EVENT_TYPE = "key_internal_event_type";
	
	/**
	 * Stays null until init is called, so getIntegration returns null before then.
	 */
	private static IIntegration INTEGRATION;
	
	/**
	 * Initializes connection to database via implementation of IIntegration
	 * @param integration - implementation of IIntegration
	 * @see ru.pelraro.android.optimum.sync.SyncService.IIntegration
	 */
	public static void init(IIntegration integration) {
		INTEGRATION = integration;
	}
	
	/**
	 * return interface to database
	 * @return 
	 */
	public static IIntegration getIntegration() {
		return INTEGRATION;
	}
	
	/**
	 * The main entry point. Allows to start the synchronization
	 * @param context
	 * @param config - configuration of synchronize
 	 * @see ru.pelraro.android.optimum.sync.SyncConfig
	 */
	static public void startSync(final Context context, final SyncConfig config) {
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra(KEY_SYNC_CONFIG, config);
		
		// startForegroundService obliges the service to call startForeground promptly, which
		// onStartCommand does before anything else.
		ContextCompat.startForegroundService(context, intent);
	}
	
	/**
	 * Notifies internal events
	 */
	static public void notifyInternalEvent(Context context, InternalEventType type) {
		notifyInternalEvent(context, type, null);
	}
	
	/**
	 * Notifies internal events with additional message
	 */
	static public void notifyInternalEvent(Context context, InternalEventType type, String message) {
		Intent intent = new Intent(INTENT_SYNC_INTERNAL_EVENT);
		intent.putExtra(KEY_INTERNAL_EVENT_TYPE, type);
		
		// With the one-argument overload, receivers get no KEY_MESSAGE extra at all, not an empty
		// one.
		if (message != null)
			intent.putExtra(KEY_MESSAGE, message);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Identifies the foreground notification posted in onStartCommand, which stopForeground(true)
	 * in startNext removes again.
	 */
	public static final int NOTIFICATION_ID = 999999;
	public static final String CHANNEL_ID = "sync_channel_id";
	
	/**
	 * Pending requests. New configs go on the tail and pollFirst takes the head. The queue is
	 * emptied when a successful final process ends.
	 */
	private Deque<SyncConfig> _queue = new LinkedList<SyncConfig>();
	private SyncController _controller = null;
	
	/**
	 * Non-null only from startSynchronization until the end of onEndSync. getSessionId reports -1
	 * and onMessage skips persistent logging outside that window.
	 */
	private SyncLog _syncLog;
	
	/**
	 * Every callback except onStartSync synchronizes on this object, and SyncBinder takes the same
	 * lock for isSyncStarted and getSessionId, so those reads don't interleave with end-of-session
	 * handling.
	 */
	private ISyncNotificationHandler _listener = new ISyncNotificationHandler() {
		
		@Override
		public synchronized void onConnectionError(Message message) {
			onMessage(message);
			// A connection error reports the message, emits an Error status for auto syncs and
			// moves on to the next queued request or stops the service.
			notificationComplete(false);
			startNext();
		}
		
		@Override
		public synchronized void onMessage(Message message) {
			if(_syncLog != null)
				_syncLog.message(message);
			
			// Appends the text to the in-memory session log that SyncBinder.getLog returns.
			SyncService.this.log("%s", message.getText());
			
			Intent intent = new Intent(INTENT_SYNC_MESSAGE);
			intent.putExtra(KEY_MESSAGE, message.getText());
			LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
		}
		
		/**
		 * Processes the end of synchronize process and performs the following:
		 *  - stores information about registration in server to database;
		 *  - log information about session;
		 *  - notifies receiver about end;
		 *  - notifies listeners about status changed;
		 *  - queue next synchronize process if it's exists. 
		 */
		@Override
		public synchronized void onEndSync(SyncProcess process) {
			// Registration data is saved first, even when the session is about to be retried on
			// another address.
			process.data().registration().save();
			
			// The service may have already been destroyed in the middle of synchronization
			if(_controller != null) {
				_controller.cleanup();
			} else {
				LoggerSync.get().warn("Synchronization process has just ended, but service had already been destroyed.");
			}
			
			boolean repeatSync = false;
			
			// If nextAddress returns true, the whole result block below is skipped: no result
			// broadcasts, the SyncLog is not finished and the queue does not advance.
			if(process.isConnectionAttemptFail()) {
				LoggerSync.get().info("Can't connect. Try to connect to next address if any...");
				
				repeatSync = _controller != null ? _controller.nextAddress(process.data()) : false;
			}
			
			if(!repeatSync) {
				
				if(process.isSuccessful() && !process.isSyncWithErrors()) {
					LoggerSync.get().info("Sync completed successfully");
					
					// The PrimarySyncIncomplete option is removed only after a clean non-initial
					// session.
					if (!process.isInitial()) {
						SyncConfig.getOptionsManager().remove("PrimarySyncIncomplete");
					}
					
					onMessage(new Message(Message.Severity.SUCCESS, getString(R.string.msg_sync_ok)));					
				} else {
					LoggerSync.get().info("Sync completed with errors");
					onMessage(new Message(Message.Severity.CONNECTION_ERROR, getString(R.string.msg_sync_warn)));					
				}
				
				// Failed unless successful. A successful session maps to Errors when it synced
				// with errors and to Success otherwise.
				SyncLog.SyncResults syncResults = SyncLog.SyncResults.Failed;
				if(process.isSuccessful()) {
					syncResults = process.isSyncWithErrors() ? 
						SyncLog.SyncResults.Errors : SyncLog.SyncResults.Success;
				}
				if(_syncLog != null) _syncLog.finishSync(syncResults);
				
				// This runs before _syncLog is cleared, so the status broadcast still carries this
				// session's id.
				notificationComplete(process.isSuccessful() && !process.isSyncWithErrors());
				
				_syncLog = null;
				
				// Sent in addition to, not instead of, the INTENT_SYNC_COMPLETED broadcast below.
				if (!process.isSuccessful()) {
					Intent intent = new Intent(INTENT_SYNC_FAILED);
					LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
				}
				
				// When a password is required, the completed broadcast carries only the exception
				// and none of the processToIntent result fields.
				if (process.isPasswordRequired()) {
					Intent intent = new Intent(INTENT_SYNC_COMPLETED);
					intent.putExtra(KEY_EXCEPTION, new PasswordRequiredException());
					LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(
							intent);
					
					LoggerSync.get().warn("Password required for synchronization");
				} else {
					Intent intent = new Intent(INTENT_SYNC_COMPLETED); 
					processToIntent(intent, process);
					LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(
							intent);
				}
				
				// A successful final process discards the pending requests, so startNext then
				// stops the service.
				if(process.isSuccessful() && process.isFinal()) _queue.clear();
				
				startNext();	
			}
		}

		// Not synchronized, unlike the other callbacks.
		@Override
		public void onStartSync(SyncProcess process) {
			
			Intent intent = new Intent(INTENT_SYNC_STARTED);
			processToIntent(intent, process);
			LocalBroadcastManager.getInstance(SyncService.this).sendBroadcast(intent);
		}

		@Override
		public synchronized void onLogicError(Message message) {
			onMessage(message);			
		}

		@Override
		public synchronized void onChangeStatus(Message message) {
			onMessage(message);
		}

		@Override
		public synchronized void onInitProgress(int prog) {
			// nothing to do for sync service
		}

		@Override
		public synchronized void onChangeProgress(int commandID, Message message) {
			onMessage(message);
		}
	};
	
	/**
	 * Forwards to the service. getLog returns the text of the current or most recent session, or
	 * null before any session has started.
	 */
	private SyncService.SyncBinder _binder = new SyncBinder() {
		@Override
		public boolean startSynchronization(SyncConfig config) {
			return SyncService.this.startSynchronization(config);
		}

		@Override
		public String getLog() {
			return _log != null ? _log.toString() : null;
		}
	};
	
	/**
	 * Declared as an inner class so its methods can read the service's controller, listener and
	 * SyncLog.
	 */
	public abstract class SyncBinder extends Binder {
		public final boolean isSyncStarted() {
			synchronized(_listener) {
				return SyncService.this.isSyncStarted();
			}
		}
		
		public boolean isAuto() {
			return SyncService.this.isAuto();
		}
		
		/**
		 * Returns -1 when there is no controller, no process or no process data.
		 */
		public int getType() {
			if (_controller != null) {
				final SyncProcess process = _controller.getProcess();
				if (process != null && process.data() != null) {
					return process.data().getSyncType();
				}
			}
			return -1;
		}
		
		public abstract boolean startSynchronization(SyncConfig config);
		public abstract String getLog();
		
		/**
		 * Returns session identification number of current synchronization.
		 * Returns -1 if no synchronization performing.
		 * @return Session identification number
		 */
		public long getSessionId() {
			synchronized(_listener) {
				return _syncLog == null ? -1 : _syncLog.getSessionId();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The controller lives from here until onDestroy nulls it. isSyncStarted, isAuto and
		// onEndSync treat a null controller as a destroyed service.
		_controller = new SyncController(this, _listener);
		
		LoggerSync.get().info("Service created");
	}
	
	@Override
	public void onDestroy() {
		
		// Cancel, then clean up, then null the field so that a late onEndSync sees the
		// destruction.
		_controller.cancel();
		_controller.cleanup();
		_controller = null;

		super.onDestroy();
		LoggerSync.get().info("Service destroyed");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// setProgress(0, 0, true) shows an indeterminate progress bar.
		final Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.sync_message))
				.setSmallIcon(R.drawable.ic_sync_merge).setProgress(0, 0, true).build();
		
		startForeground(NOTIFICATION_ID, notification);
		
		// An intent without a config still puts the service in the foreground but starts nothing.
		if (intent.hasExtra(KEY_SYNC_CONFIG)) {
			final SyncConfig config = intent.getParcelableExtra(KEY_SYNC_CONFIG);
			// Goes through the binder so started and bound requests share the same start-or-queue
			// path.
			_binder.startSynchronization(config);
		}
		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so that config is submitted again.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
	
	/**
	 * Processes an event of synchronize status changed
	 * @param eventType - type of event
	 */
	public void notifyStatusChanged(EventType eventType) {
		Intent intent = new Intent(INTENT_SYNC_STATUS_CHANGED);
		// Without a session the broadcast carries only the event type.
		if(_syncLog != null)
			intent.putExtra(KEY_SESSION_ID, _syncLog.getSessionId());
		else
			LoggerSync.get().warn("There is not Session to notify changes about");
		
		intent.putExtra(KEY_EVENT_TYPE, eventType);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Checks current state of synchronize process 
	 * @return true if process is active or the service is destroyed, otherwise false
	 */
	protected boolean isSyncStarted() {
		// A destroyed service reports true, so a late startSynchronization queues the request
		// instead of starting it.
		return _controller != null ? _controller.isSyncStarted() : true;
	}
	
	protected boolean isAuto() {
		if (_controller != null) {
			final SyncProcess process = _controller.getProcess();
			if (process != null) {
				return process.data().getConfig().isAuto();
			}
		}
		// With no controller or no current process this reports true, so status broadcasts are
		// still sent.
		return true; 
	}
	
	protected void processToIntent(Intent intent, SyncProcess process) {
		intent.putExtra(KEY_SUCCESS, process.isSuccessful());
		intent.putExtra(KEY_INITIAL, process.isInitial());
		intent.putExtra(KEY_WITH_ERROR, process.isSyncWithErrors());
		intent.putExtra(KEY_SERVER_TIME, process.data().registration().getServerTime());
		intent.putExtra(KEY_IS_AUTO_SYNC, process.data().getConfig().isAuto());
		intent.putExtra(KEY_IS_FULL_SYNC, process.data().getConfig().isFull());
		intent.putExtra(KEY_IS_WITH_LICENSE_ERRORS, process.isSyncWithLicenseErrors());
		intent.putExtra(KEY_SYNC_PROCESS_TYPE, process.data().getSyncType());
		// Only CommonSyncProcess exposes a command counter, so other process types omit
		// KEY_COMMAND_COUNTER.
		if (process instanceof CommonSyncProcess){
			intent.putExtra(KEY_COMMAND_COUNTER, ((CommonSyncProcess)process).getCommandCounter());
		}
	}
	
	/**
	 * Starts synchronize process
	 * @param config - configuration for sync process
	 * @return true if process has started, otherwise false
	 */
	protected synchronized boolean startSynchronization(SyncConfig config) {
		boolean result = false;
		
		if (!isSyncStarted()) {
			
			final int syncType = config.getType();
			
			// Each session gets a new SyncLog on the persistent logs database.
			_syncLog = new SyncLog(SyncLogsPersistent.getInstance().db());
			_syncLog.startSync(
					config.getDatabaseId(), 
					syncType, 
					config.isFull(), 
					config.isAuto(),
					NetworkUtils.getConnectionType(this));
			
			// This runs after _syncLog is created, so the Started broadcast includes the new
			// session id.
			notificationStart();
			
			// A fresh buffer must exist before the controller starts, because its callbacks append
			// to it through log.
			_log = new StringBuilder();
			_controller.startSynchronization(this, config);

			LoggerSync.get().info("Start new Synchronization process. Is full {}. Type {}", config.isFull(), syncType);
		
			result = true;
		} else {
			
			// Requests with agent id -1 are never queued. Duplicates are checked only against the
			// tail: with a queue of [A, B], a repeated B is skipped but A is appended, giving [A,
			// B, A].
			if(config.getAgentId() != -1) {
				if(!_queue.isEmpty() && _queue.getLast().equals(config)) {
					// No need to perform the same request twice in a row
					LoggerSync.get().info("Synchronization request is skipped, same as the last one");
				} else {
					_queue.add(config);
					LoggerSync.get().info("Synchronization request has been queued");
				}
			} else {
				LoggerSync.get().info("Synchronization request is skipped, initial requests can't be queued");
			}
		}
		
		return result;
	}
	
	/**
	 * Starts next process if last was the last executed or stops service
	 * @return true if a next process has started, otherwise false
	 */
	protected synchronized boolean startNext() {
		
		final boolean result = !_queue.isEmpty();

		if (result) {
			LoggerSync.get().info("Synchronization queue is not empty...");
			// The head request goes through the same start-or-queue logic as any new request.
			startSynchronization(_queue.pollFirst());
		} else {
			LoggerSync.get().info("Queue of synchronizations is empty");
			// An empty queue removes the notification and stops the service.
			stopForeground(true);
			stopSelf();			
		}
		
		return result;
	}
	
	private StringBuilder _log = null;
	
	/**
	 * Throws if called before the first startSynchronization, since _log starts as null.
	 */
	protected final void log(String format, Object... args) {
		_log.append(String.format(format, args));
		_log.append('\n');
	}
	
	/**
	 * Status change broadcasts are emitted only for auto syncs.
	 */
	private void notificationStart() {
	    if (isAuto()) {
	        notifyStatusChanged(EventType.Started);
	    }
	}

	private void notificationComplete(boolean success) {
        if (isAuto()) {
            notifyStatusChanged(success ? EventType.Success : EventType.Error);
        }
	}
}
