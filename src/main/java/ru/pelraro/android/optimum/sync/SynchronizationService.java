/*
 * Runs one synchronization at a time as an Android service and reports its progress and outcome to
 * the rest of the app through local broadcasts. A request arrives through the binder or through
 * onStartCommand and goes to startSynchronization. If the service is idle, that method opens a
 * SyncLog session, resets the text log and asks SyncController to run. If a run is already active,
 * the request's config is serialized into an Intent and queued. The controller reports back
 * through the ISyncNotificationHandler held in _listener, and onEndSync finishes the session,
 * broadcasts the result and calls startNext to dequeue the oldest waiting request. The queue, the
 * session log and the text log are changed while holding the _listener monitor, so callbacks and
 * start requests do not interleave.
 */
package ru.pelraro.android.optimum.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

import ru.pelraro.android.optimum.common.options.IOptionsManager;
import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.sync.common.IProgressListener;
import ru.pelraro.android.optimum.sync.common.SyncLog;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent;
import ru.pelraro.android.optimum.sync.exceptions.NoLicensesException;
import ru.pelraro.android.optimum.sync.exceptions.NoNetworkAddressesException;
import ru.pelraro.android.optimum.sync.exceptions.PasswordRequiredException;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.sync.util.NetworkUtils;

/**
 * Service interface for Synchronization module.
 */
public class SynchronizationService extends Service {
	private static final String TAG = "SynchronizationService";

	/** Message. */
	public static final String INTENT_SYNC_MESSAGE              = "intent_message";
	/** Process completion notification. */
	public static final String INTENT_SYNC_COMPLETED            = "intent_sync_completed";
	/** Synchronization status notification. */
	public static final String INTENT_SYNC_STATUS_CHANGED = "intent_sync_status_changed";
    /** Synchronization failure notification */
    public static final String INTENT_SYNC_FAILED = "intent_sync_failed";

    /**
     * Notifies about exceptions without separate string messages to handle.
     */
	public static final String INTENT_SYNC_EXCEPTION = "intent_sync_exception";
	
	/** Notifies about internal events. */
	public static final String INTENT_SYNC_INTERNAL_EVENT = "intent_sync_internal_event";

	/** Internal events enumeration. */
	public enum InternalEventType {
		/** Sync has been fully initialized. */
		SyncInitialized, 
		/** Sync has just started. */
		SyncStarted, 
		/** Sync has just finished with success status. */
		SyncFinishedSuccessful,	
		/** Sync has just finished with fail. */
		SyncFinishedUnsuccessful, 
		/** the device has been registered successfully. */
		DeviceRegistered,  
		/** no files found on server. */
		FileNotFound
	}

	/** Common message text key. */
	public static final String KEY_MESSAGE                      = "key_message";
	/** Synchronization result, @see {@link Result}. */
	public static final String KEY_SYNC_RESULT             = "key_sync_result";
	/** Exception, happened during sync. */
	public static final String KEY_EXCEPTION               = "key_exception";
	/** Type of internal event. @see @link InternalEventType */
	public static final String KEY_INTERNAL_EVENT_TYPE     = "key_internal_event_type";
	/** Synchronization config. */
	public static final String KEY_SYNC_CONFIG             = "key_sync_config";

	/**
	 * Boolean extra on INTENT_SYNC_COMPLETED that processToIntent fills from
	 * SyncProcess.isSuccessful().
	 */
	public static final String KEY_SUCCESS					= "key_success";

	/**
	 * Together with the keys below, this names an extra that processToIntent copies from the
	 * finished SyncProcess into the completion broadcast.
	 */
	public static final String KEY_INITIAL					= "key_initial";
	public static final String KEY_WITH_ERROR				= "key_with_error";
	public static final String KEY_IS_AUTO_SYNC             = "key_is_auto_sync";
    public static final String KEY_IS_WITH_LICENSE_ERRORS   = "key_is_with_license_errors";
	public static final String KEY_SERVER_TIME				= "key_sever_time";
	public static final String KEY_AGENT_ID					= "key_agent_id";
	public static final String KEY_DB_VERSION				= "key_db_version";
	public static final String KEY_TIME_DIVERGENCE          = "key_time_divergence";
	public static final String KEY_SYNC_TYPE                = "key_sync_type";
	
	/** Synchronization status change type; @see {@link EventType}. */
	public static final String KEY_EVENT_TYPE              = "key_event_type";

	/**
	 * Long extra on status-change broadcasts holding the SyncLog session id; it is left out when
	 * no session is open.
	 */
	public static final String KEY_SESSION_ID              = "key_session_id";
	
	/**
	 * Carried under KEY_EVENT_TYPE. Started comes from notificationStart, and Success or Error
	 * from notificationComplete, and both are sent only for auto syncs.
	 */
	public enum EventType {
		Started,
		Error, 
		Success
	}
	
	/**
	 * Result of synchronization class.
	 */
	public class Result implements Serializable {
		
		protected int _agentId;
		protected boolean _isSuccess;

		/**
		 * The defaults are overwritten straight away by the process's agent id and success flag,
		 * so the Result is a snapshot taken when it is built.
		 */
		public Result(SyncProcess sp) {
			_agentId = NO_AGENT_ID;
			_isSuccess = false;

			_agentId = sp.agentId();
			_isSuccess = sp.isSuccessful();
		}

		public int getAgentId() {
			return _agentId;
		}

		public void setAgentId(int agentId) {

		}

		public boolean isSuccess() {
			return _isSuccess;
		}
		
		public void setSuccess(boolean success) {

		}

	}
	
	/**
	 * FIFO of waiting requests, each an Intent whose only content is the serialized config under
	 * KEY_SYNC_CONFIG; it is added to and polled while holding the _listener lock.
	 */
	public Queue<Intent> _intents = new LinkedList<Intent>();
	/**
	 * Static, so the instance stored by init is shared by every service instance and by
	 * getIntegration callers.
	 */
	private static IIntegration _integration;
	private static final int NO_AGENT_ID = -1;
	
	/**
	 * Created in onCreate and set to null in onDestroy; callbacks check for null because a run can
	 * end after the service is destroyed.
	 */
	private SyncController _controller = null;
    /**
     * Optional hook set through the binder; when set, it receives the final broadcast Runnable and
     * decides when to run it.
     */
    private SyncController.ISyncComplete _listenerComplete = null;

	
	/**
	 * Integration interface for initialization. 
	 */
	public static interface IIntegration {
		/** Stores database instance of transactions (and other main tables). */
		SQLiteDatabase getDb();
		/** Stores database instance of GPS data. */
		SQLiteDatabase getDbGPS();
	}
	
	/**
	 * Initializes sync services with integration interface.
	 * 
	 * @param integration Io integration instance.
	 */
	public static void init(IIntegration integration) {
		_integration = integration;
	}
	
	/**
	 * @return Io integration instance, provided by {@link #init(IIntegration)}.
	 */
	public static IIntegration getIntegration() {
		return _integration;
	}
	
	protected boolean isSyncStarted() {
		// With no controller the service reports itself as busy, so startSynchronization queues
		// the request instead of starting it.
		return _controller != null ? _controller.isSyncStarted() : true;
	}
	
	/**
	 * Returns true when there is no controller or no current process, so status notifications are
	 * still sent in those cases.
	 */
	protected boolean isAuto() {
		if (_controller != null) {
			SyncProcess process = _controller.getProcess();
			if (process != null) {
				return process.data().getConfig().isAuto();
			}
		}
		
		return true;
	}

	/**
	 * Copies the finished process's outcome, server data and config flags into resultIntent, under
	 * the KEY_* extras listed above.
	 */
	protected void processToIntent(Intent resultIntent, SyncProcess process) {

        Result res = new Result(process);
        resultIntent.putExtra(KEY_SYNC_RESULT, res);

        resultIntent.putExtra(KEY_SUCCESS, process.isSuccessful());
        resultIntent.putExtra(KEY_INITIAL, process.isInitial());
        resultIntent.putExtra(KEY_WITH_ERROR, process.isSyncWithErrors());

        resultIntent.putExtra(KEY_SERVER_TIME, process.data().serverTime());
        resultIntent.putExtra(KEY_AGENT_ID, process.agentId());
        resultIntent.putExtra(KEY_DB_VERSION, process.data().getServerVersion());
        resultIntent.putExtra(KEY_TIME_DIVERGENCE, process.data().isTimeDivergenceDetected());
        resultIntent.putExtra(KEY_IS_AUTO_SYNC, process.data().getConfig().isAuto());
        resultIntent.putExtra(KEY_IS_WITH_LICENSE_ERRORS, process.isSyncWithLicenseErrors());
        resultIntent.putExtra(KEY_SYNC_TYPE, process.data().getSyncType());


        // Config is attached only while other requests are waiting in the queue
        if (!_intents.isEmpty()) {
            try {
                resultIntent.putExtra(KEY_SYNC_CONFIG,
                        SynchronizationConfig.serialize(process.data().getConfig()));
            } catch (IOException e) {
                // If serialization fails, only the stack trace is printed and the broadcast is
                // sent without the config.
                e.printStackTrace();
            }
        }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// An intent without a config starts nothing, but START_REDELIVER_INTENT is still returned,
		// so the system redelivers the last intent if the process is killed.
		if (intent.hasExtra(KEY_SYNC_CONFIG)) {
			final byte[] configBuffer = intent.getByteArrayExtra(KEY_SYNC_CONFIG);
			SynchronizationConfig configuration = SynchronizationConfig.deserialize(configBuffer);				
			// Goes through the binder, so service starts take the same queuing path as bound
			// clients.
			_binder.startSynchronization(configuration);
		}

		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		// The listener field is already set by field initialization, so the controller gets a
		// non-null callback handler.
		_controller = new SyncController(this, _listener);
		super.onCreate();
	}

	@Override
	public void onDestroy() {	
		// After this, a late onEndSync finds _controller null and only logs a warning.
		_controller.cleanup();
		_controller = null;
		super.onDestroy();
	}
	
	/**
	 * Returns true whenever the service was idle, including when the controller then found no
	 * address. It returns false when the request was queued or skipped as a duplicate.
	 */
	protected boolean startSynchronization(SynchronizationConfig config) {
		// Uses the same monitor as the listener's synchronized callbacks; Java locks are
		// reentrant, so the onConnectionError call below can take it again on this thread.
		synchronized (_listener) {
		final boolean busy = isSyncStarted();
		
		if (!busy) {

			notificationStart();
			
			SyncProcess.Type type = 
					config.getType() != null ? config.getType() : SyncProcess.Type.Default;
			
			// Each started run gets a new session record with database id, type, full and auto
			// flags and connection type; the binder's getSessionId and status broadcasts read from
			// it.
			_syncLog = new SyncLog(SyncLogsPersistent.getInstance().db()); 
			_syncLog.startSync(config.getDatabaseId(), type, config.isFull(), 
					config.isAuto(), NetworkUtils.getConnectionType(this));
	
			// A fresh buffer per run means getLog returns only the text of the current or most
			// recent run.
			_log = new StringBuilder();

			// A false result is treated as "no address". onConnectionError then logs, sends the
			// Error status and calls startNext, which may start the next queued request before
			// this request's failure broadcast below is sent.
			if(_controller.startSynchronization(this, config)){
				String sType = config.getType() != null ? config.getType().name() : "";
				Logger.info(TAG, String.format("Start new Synchronization process. Is full %b. Type %s", config.isFull(), sType));
			} else {
				Logger.info("SYNC", "Error: There is no address to connect to");

				Message message = new Message(Message.Severity.CONNECTION_ERROR, getString(R.string.msg_sync_no_address));
				_listener.onConnectionError(message);
				
				final Intent intent = new Intent(INTENT_SYNC_COMPLETED);
                intent.putExtra(KEY_EXCEPTION, new NoNetworkAddressesException());
                LocalBroadcastManager.getInstance(SynchronizationService.this)
                        .sendBroadcast(intent);

			}
		// Keep waiting request in queue, skip it if config is the same as the one at the head of the queue.
		} else {	
			// An Intent with no action, used only as a holder for the serialized config.
			final Intent intent = new Intent();
			try {
				intent.putExtra(KEY_SYNC_CONFIG,
						SynchronizationConfig.serialize(config));
			} catch (IOException e) {
				e.printStackTrace();
			}

			SynchronizationConfig previousConfig = null;
			// peek returns the oldest waiting request, so a new request is compared only against
			// the head. With the queue [A, B], a new A is skipped, but a new B is queued again
			// because the head A differs.
			final Intent lastWaitingSync = _intents.peek();
			if (lastWaitingSync != null) {
				previousConfig = SynchronizationConfig
						.deserialize(lastWaitingSync
								.getByteArrayExtra(KEY_SYNC_CONFIG));
			}
			// Duplicate detection depends on SynchronizationConfig.equals.
			if (previousConfig == null || !config.equals(previousConfig)) {
				Logger.info(TAG, "Synchronization request has been queued due to only one synchronization can run at the same time");
				
				_intents.add(intent);
			
			} else {
				Logger.info(TAG, "Synchronization request the same as last one in queue. Request skipped.");
			}
		}
		
		return !busy;
		}
	}

	/**
	 * Called after a run ends or fails to connect. It returns true whenever a request was taken
	 * from the queue, even if that request is then queued again because a run is still active.
	 */
	public boolean startNext() {
		synchronized (_listener) {
		boolean result = false;

		if (!_intents.isEmpty()) {
			Logger.info(TAG, "Synchronization queue is not empty...");
			final Intent next = _intents.poll();
			SynchronizationConfig nextConfiguration = SynchronizationConfig
					.deserialize(next
							.getByteArrayExtra(SynchronizationService.KEY_SYNC_CONFIG));
			// Re-enters the same monitor, which Java allows on the owning thread.
			startSynchronization(nextConfiguration);
			result = true;
		} else {
			Logger.info(TAG, "Queue of synchronizations is empty");
		}

		return result;
		}
	}
	
	/**
	 * Single binder returned from every onBind call. getLog returns null before the first run has
	 * started.
	 */
	private SynchronizationBinder _binder = new SynchronizationBinder() {

		@Override
		public boolean startSynchronization(SynchronizationConfig config) {
			return SynchronizationService.this.startSynchronization(config);
		}
		
		@Override
		public String getLog() {
			return _log != null ? _log.toString() : null;
		}
		
	};

	/**
	 * Inner, non-static class, so each method reads the state of the service that created it.
	 */
	public abstract class SynchronizationBinder extends Binder {
		
		public abstract boolean startSynchronization(SynchronizationConfig config);
		
		public abstract String getLog();
		
		/**
		 * Unlike isSyncStarted, this reads without taking the _listener lock.
		 */
		public boolean isAuto() {
			return SynchronizationService.this.isAuto();
		}
		
		public final boolean isSyncStarted() {
			synchronized (_listener) {
				return SynchronizationService.this.isSyncStarted();
			}
		}

		/**
		 * Returns null when there is no controller, no process or no process data.
		 */
		public SyncProcess.Type getType() {
			if (_controller != null) {
				SyncProcess process = _controller.getProcess();
				if (process != null && process.data() != null) {
					return process.data().getSyncType();
				}
			}

			return null;
		}
		
		/**
		 * Returns -1 before the first start and after onEndSync clears _syncLog.
		 */
		public long getSessionId() {
			synchronized (_listener) {
				return _syncLog == null ? -1 : _syncLog.getSessionId();
			}
		}
		
		/**
		 * Stored without locking; onEndSync reads it when deciding how to send the final
		 * broadcast.
		 */
		public void setListenerSyncComplete(SyncController.ISyncComplete listener) {
			_listenerComplete = listener;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	/**
	 * Session of the current run; startSynchronization sets it, and onEndSync clears it after
	 * finishSync.
	 */
	private SyncLog _syncLog;
	
	private StringBuilder _log = null;
	
	/**
	 * Appends to the buffer created in startSynchronization. For example, log("50% done") is
	 * appended unchanged, while log("%d files", 3) appends "3 files".
	 */
	protected final void log(String format, Object... params) {
		// Plain messages are appended as is, so a '%' in the text does not break formatting
		String text = params.length == 0 ? format : String.format(format, params);
		_log.append(text).append("\n");
	}

	/**
	 * Progress messages are appended to the text log and broadcast as INTENT_SYNC_MESSAGE;
	 * completion sends INTENT_SYNC_COMPLETED carrying the given exception.
	 */
	private IProgressListener _listenerProgress = new IProgressListener() {

		@Override
		public void onProgress(String message) {
			log(message);
			
			Intent intent = new Intent(INTENT_SYNC_MESSAGE);
			intent.putExtra(KEY_MESSAGE, message);
			LocalBroadcastManager.getInstance(SynchronizationService.this)
                    .sendBroadcast(intent);
		}

		@Override
		public void onComplete(Exception exception) {
			Intent intent = new Intent(INTENT_SYNC_COMPLETED);
			
			intent.putExtra(KEY_EXCEPTION, exception);
			LocalBroadcastManager.getInstance(SynchronizationService.this)
                    .sendBroadcast(intent);
		}
	};
	/**
	 * Callback handler given to the controller. Its synchronized methods lock this object, the
	 * same monitor that startSynchronization and startNext use.
	 */
	private ISyncNotificationHandler _listener = new ISyncNotificationHandler() {

		@Override
		public synchronized void onChangeStatus(Message message) {
			onMessage(message);
		}

		@Override
		public synchronized void onLogicError(Message message) {
			onMessage(message);
		}

		// A connection error ends the attempt: auto syncs get an Error status broadcast, then the
		// next queued request is started.
		@Override
		public synchronized void onConnectionError(Message message) {
			onMessage(message);
			
			notificationComplete(false);
			
			startNext();
		}

		@Override
		public synchronized void onMessage(Message message) {
			if (_syncLog != null)
				_syncLog.message(message);

			log(message.getText());
			
			Intent intent = new Intent(INTENT_SYNC_MESSAGE);
			intent.putExtra(KEY_MESSAGE, message.getText());
			LocalBroadcastManager.getInstance(SynchronizationService.this)
                    .sendBroadcast(intent);
		}

		@Override
		public synchronized void onChangeProgress(int commandID, Message message) {
			onMessage(message);
		}

		@Override
		public synchronized void onInitProgress(int count) {
			// Nothing
		}

		@Override
		public synchronized void onEndSync(final SyncProcess sp) {
			// Set to true when the controller moved on to another address; the run then continues
			// and nothing is reported yet.
			boolean nextProcess = false;
			SyncController.setParameters(sp.data());
			
			if (_controller != null)
				_controller.cleanup();
			else
				Logger.warn("SYNC", "Synchronization process has just ended, but service had already been destroyed.");
			
			// Only failed connection attempts try another address; other failures go straight to
			// reporting.
			if (sp.isConnectionAttemptFail()) {
				Logger.info("SYNC", "Can't connect. Try to connect to next address if any...");

				if (_controller != null) {
					nextProcess = _controller.nextAddress(sp.data());
				}
			}
			
			if (!nextProcess) {
                if (sp.isSuccessful() && !sp.isSyncWithErrors()){
                    Logger.info(TAG, "Sync completed successfully");
                    onMessage(new Message(Message.Severity.SUCCESS, getString(R.string.msg_sync_ok)));
                } else {
                    Logger.info(TAG, "Sync completed with errors");
                    onMessage(new Message(Message.Severity.CONNECTION_ERROR, getString(R.string.msg_sync_warn)));
                }
			
				// Not successful gives Failed, successful with errors gives Errors, and otherwise
				// Success. For example, isSuccessful true with isSyncWithErrors true records
				// Errors.
				SyncLog.SyncResults res = SyncLog.SyncResults.Failed;
				if (sp.isSuccessful()) {
					res = sp.isSyncWithErrors() ? SyncLog.SyncResults.Errors : SyncLog.SyncResults.Success;
				}
				
				if (_syncLog != null) {
					_syncLog.finishSync(res);
				}

                notificationComplete(sp.isSuccessful() && !sp.isSyncWithErrors());
				
				// Cleared only after finishSync and notificationComplete, so the Success or Error
				// status broadcast still carries the session id.
				_syncLog = null;
				
				// Sent in addition to the final broadcast from the Runnable below.
				if (!sp.isSuccessful()) {
					Intent intent = new Intent(INTENT_SYNC_FAILED);
					LocalBroadcastManager.getInstance(SynchronizationService.this)
                            .sendBroadcast(intent);
				}

                // Sends exactly one final broadcast. A password requirement gives COMPLETED with
                // PasswordRequiredException, a license shortage gives INTENT_SYNC_EXCEPTION with
                // NoLicensesException, and otherwise COMPLETED carries the full result extras.
                final Runnable broadcast = new Runnable() {
                    @Override
                    public void run() {
                        if (sp.isPasswordRequired()) {
                            final Intent intent = new Intent(INTENT_SYNC_COMPLETED);
                            intent.putExtra(KEY_EXCEPTION, new PasswordRequiredException());
                            LocalBroadcastManager.getInstance(SynchronizationService.this)
                                    .sendBroadcast(intent);

                            Logger.warn(TAG, "Password required for synchronization");
                        } else {
                            Intent resultIntent = null;
                            if (sp.isNoLicensesError()) {
                                resultIntent = new Intent(INTENT_SYNC_EXCEPTION);
                                resultIntent.putExtra(KEY_EXCEPTION,
                                        new NoLicensesException());

                            }
                            if (resultIntent == null) {
                                resultIntent = new Intent(INTENT_SYNC_COMPLETED);
                                processToIntent(resultIntent, sp);
                            }

                            LocalBroadcastManager.getInstance(SynchronizationService.this)
                                    .sendBroadcast(resultIntent);
                        }
                    }
                };

                // Registration options are cleared before the broadcast Runnable is handed to the
                // hook or run.
                if(sp.isNoLicensesError())
                {
                    Logger.info(TAG, "No free licenses - start registration sync again");
                    clearRegistration(sp.data().getConfig().getOptionsManager());
                }

                // The hook may delay or run the broadcast itself, and the service does not wait
                // for it.
                if(_listenerComplete != null) {
                    _listenerComplete.onSyncProcessComplete(broadcast, sp);
                }
                else {
                    broadcast.run();
                }

				// Runs whether or not the final broadcast has been sent yet.
				startNext();
			}
		}
		
	};
	
	/**
	 * Resets agent id, database name and licence type options.
	 */
	private void clearRegistration(IOptionsManager om) {

		om.set("AgentID",new OptionValue(-1));
		om.set("DBName",new OptionValue(""));
		om.set("Licence Type",new OptionValue(""));

	}

	/**
	 * Only auto syncs produce status-change broadcasts.
	 */
	private void notificationStart() {
		if (isAuto())
        	notifyStatusChanged(EventType.Started);
	}
	
	private void notificationComplete(boolean ok) {
		if (isAuto()) {
        	notifyStatusChanged(ok ? EventType.Success : EventType.Error);
        }
	}
	
	/**
	 * Sends the broadcast even with no open session, just without KEY_SESSION_ID.
	 */
	public void notifyStatusChanged(EventType type) {
        Intent i = new Intent(INTENT_SYNC_STATUS_CHANGED);
        if (_syncLog != null) {
        	i.putExtra(KEY_SESSION_ID, _syncLog.getSessionId());
        } else {
        	Logger.warn(TAG, "There is not Session to notify changes about");
        }
        i.putExtra(KEY_EVENT_TYPE, type);
        LocalBroadcastManager.getInstance(SynchronizationService.this).sendBroadcast(i);
	}
	
	public static void notifyInternalEvent(Context context,
			InternalEventType type) {
		notifyInternalEvent(context, type, null);
	}
	
	/**
	 * Static, so it only needs a Context; the KEY_MESSAGE extra is left out when message is null.
	 */
	public static void notifyInternalEvent(Context context,
			InternalEventType type, String message) {
		final Intent intent = new Intent(INTENT_SYNC_INTERNAL_EVENT);
		intent.putExtra(KEY_INTERNAL_EVENT_TYPE, type);
		if(message != null) {
			intent.putExtra(KEY_MESSAGE, message);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
