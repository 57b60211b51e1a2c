/*
 * Hosts a recognition processor inside an Android service that is both bound and started, and runs
 * its work on a coroutine scope backed by the default dispatcher. The processor reports back
 * through a listener, and the service republishes those reports on three LiveData streams:
 * progress state, one-shot results and questions for the user. It also sends a local broadcast
 * whenever the processor's document list changes. Clients bind through LocalBinder, call
 * startRecognition, answer questions through onUserResponded and may call cancel. The processor is
 * built lazily and rebuilt whenever the provider type read from the agent attribute stops matching
 * its type.
 */
package ru.pelraro.android.optimum.core.recognition.provider.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.LiveDataEvent
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcess
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProcessor
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProgressEmptyState
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionProgressState
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionResult
import ru.pelraro.android.optimum.core.recognition.provider.UserRequest
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.common.Attributes

class RecognitionService : Service() {
    private var _recognitionProcessor: RecognitionProcessor? = null
        private set(value) {
            field = value
        }

    /**
     * Returns the held processor only while its type equals the cached provider. Otherwise it
     * creates a new processor and stores it in the field. Any access, including timer and
     * isRecognitionRunning, can therefore trigger creation. That is valid here because the getter
     * runs only after construction, when listener and scopeDefault are initialized.
     */
    private val recognitionProcessor: RecognitionProcessor
        get() {
            val p = _recognitionProcessor

            // Provider type is read once from the agent attribute and cached until clearCache()
            if (p != null && p.type() == (provider ?: Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RECOGNITION_PROVIDER).also { provider = it }))
                return p

            val processor = RecognitionProcessor.create(scopeDefault, applicationContext, listener)
            _recognitionProcessor = processor

            return processor
        }

//region Bindings

    /**
     * Service interface for binding
     */
    inner class LocalBinder : Binder() {
        fun getService() = this@RecognitionService
    }

    private val binder = LocalBinder()

    /**
     * Reading this may build a processor, so it never observes a null processor.
     */
    val timer: Long
        get() {
            return recognitionProcessor.timerStartMillis
        }

    @Suppress("unused")
    fun isRecognitionRunning() = recognitionProcessor.isRunning

    private var channelId: String = ""

    /**
     * Reposts the current state on each assignment so observers re-render with the new request. If
     * no state exists yet, it posts RecognitionProgressEmptyState, which onUserResponded later
     * turns back into null.
     */
    var postponedUserRequest: UserRequest? = null
        set(value) {
            field = value
            _stateLiveData.postValue(_stateLiveData.value ?: RecognitionProgressEmptyState)
        }

    /**
     * Callbacks may arrive off the main thread from scopeDefault, so each one uses postValue
     * rather than setting the value directly.
     */
    private val listener = object: RecognitionProcessor.Listener {
        override fun onState(state: RecognitionProgressState?) {
            _stateLiveData.postValue(state)
        }

        override fun onEnd(result: RecognitionResult) {
            // Clears progress before delivering the result. In background mode observers receive
            // an event wrapping null instead of the result.
            _stateLiveData.postValue(null)
            _resultLiveData.postValue(LiveDataEvent(if (isBackroundMode) null else result))
        }

        override fun askUser(question: UserRequest) {
            _userResponceData.postValue(LiveDataEvent(question))
        }

        override fun onDocsListUpdate(list: Set<Int>) {
            // Stored for isFollowerUnderProcessing before broadcasting, so receivers that query on
            // the broadcast see the new set.
            followerDocTypesQueue = list
            LocalBroadcastManager
                .getInstance(this@RecognitionService)
                .sendBroadcast(Intent(ACTION_RECOGNITION_LIST_UPDATED))
        }

    }

    /**
     * Workflow is background
     */
    var isBackroundMode: Boolean = true
        private set

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // The channel id is the class's simple name on Android O and later, and "" below O.
        channelId = createNotificationChannel(javaClass.simpleName)
    }

    override fun onDestroy() {
        // Cancelling the scope also cancels a start coroutine that is still running.
        scopeDefault.cancel()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        Logger.info(TAG, "Recognition service destroyed")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()

        // If the system kills the service, it is not recreated automatically.
        return START_NOT_STICKY
    }

    /**
     * Launch of recognition process.
     *
     * @param bundle Recognition parameters
     */
    fun startRecognition(bundle: Bundle?) {
        // A null bundle is ignored silently, leaving the background flag and processor untouched.
        if (bundle == null) return

        // Read from every bundle, so a bundle without the key switches the service to foreground
        // mode even though the property starts as true.
        isBackroundMode = bundle.getBoolean("extra_background", false)

        if (!recognitionProcessor.isRunning) {
            Logger.info("RecognitionService", "Launching Recognition process with bundle $bundle")

            // This direct assignment requires the main thread. It publishes the init state
            // synchronously, before the coroutine starts, so observers never see a stale state
            // first.
            _stateLiveData.value = RecognitionProgressState(getString(R.string.recognition_init), isShowBackground = false)
            scopeDefault.launch {
                recognitionProcessor.start(bundle)
            }
        } else {
            // When a run is already active, the bundle is forwarded instead of starting a new run.
            // With the background feature enabled it goes to the queue handler, otherwise it only
            // changes the background mode.
            if (RecognitionProcess.isFeatureBackground)
                recognitionProcessor.processCurrentDocumentInQueue(isBackroundMode, bundle)
            else {
                Logger.info("RecognitionService", "Update Recognition process SET background = $isBackroundMode")
                recognitionProcessor.setBackground(isBackroundMode, bundle)
            }
            // Reposts the unchanged value so observers re-evaluate it under the new background
            // mode.
            _stateLiveData.postValue(_stateLiveData.value)
        }
    }

    private val scopeDefault = CoroutineScope(Dispatchers.Default)
    private val _stateLiveData = MutableLiveData<RecognitionProgressState?>()
    val stateLiveData: LiveData<RecognitionProgressState?>
        get() = _stateLiveData

    private val _resultLiveData = MutableLiveData<LiveDataEvent<RecognitionResult?>?>()
    val resultLiveData: LiveData<LiveDataEvent<RecognitionResult?>?>
        get() = _resultLiveData

    private val _userResponceData = MutableLiveData<LiveDataEvent<UserRequest>?>()
    /**
     * Exposed as mutable, so callers can post to it or clear it directly.
     */
    val userChoiceLiveData: MutableLiveData<LiveDataEvent<UserRequest>?>
        get() = _userResponceData

    /**
     * Bridge to notify recognition process that User responded to a notification request
     */
    fun onUserResponded(responseId: Int, resultBundle: Bundle) {
        recognitionProcessor.onUserResponded(responseId, resultBundle)

        postponedUserRequest = null

        // Only the empty placeholder posted by postponedUserRequest is cleared here; a real
        // progress state is left in place.
        if (_stateLiveData.value == RecognitionProgressEmptyState) {
            _stateLiveData.postValue(null)
        }
    }

    /**
     * Abort the recognition process
     */
    fun cancel() {
        recognitionProcessor.abort()
    }

    private fun createNotificationChannel(channelId: String): String {
        // Notification channels exist only from Android O, so older versions get an empty id and
        // no channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return ""
        }

        // Minimum importance with vibration and bubbles off keeps the required foreground
        // notification as unobtrusive as the platform allows.
        val chan = NotificationChannel(
            channelId, getString(R.string.recognition),
            NotificationManager.IMPORTANCE_MIN
        )
        chan.enableVibration(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chan.setAllowBubbles(false)
        }

        val manager: NotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId
    }

    private fun startForeground() {
        val notification: Notification =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.recognition))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build()
            } else {
                NotificationCompat.Builder(this, channelId)
                    .setContentTitle(getString(R.string.recognition))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build()
            }
        // Calls the framework overload taking an id and a notification, not this private method.
        startForeground(NOTIFICATION_ID, notification)
    }

    private var followerDocTypesQueue: Set<Int> = emptySet()

    fun isFollowerUnderProcessing(docTypeId: Int): Boolean {
        return followerDocTypesQueue.contains(docTypeId)
    }

    companion object {
        const val EXTRA_DOC_TYPEID = "extra_doctypeId"

        const val ACTION_RECOGNITION_LIST_UPDATED = "ACTION_RECOGNITION_LIST_UPDATED"

        const val ACTION_RECOGNITION_COMPLETED = "ACTION_RECOGNITION_COMPLETED"

        private const val NOTIFICATION_ID = 200
        private const val TAG = "RecognitionService"

        /**
         * Kept in the companion, so the cached provider is shared by every service instance and
         * survives service restarts within the process until clearCache resets it.
         */
        private var provider: Int? = null

        @JvmStatic
        fun clearCache() {
            provider = null
        }
    }
}
