/*
 * Ties recognition to an activity's lifecycle: the constructor starts RecognitionService as a
 * foreground service, onStart binds to it and onStop unbinds. The service's LiveData drives a
 * progress dialog, a result dialog and dialogs that ask the user; the activity passes answers back
 * through onUserResponded. In background mode, dialogs are skipped, and questions or errors are
 * parked in the service's postponedUserRequest for the next start call. Start requests go through
 * startLiveData, which is observed only after the service connects.
 */
package ru.pelraro.android.optimum.core.recognition.provider

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.service.RecognitionService
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionProgressDialog
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.log.LoggerSource

/**
 * Automatic binding and control of service for recognition
 */
class RecognitionProcess(
        private var baseActivity: AppCompatActivity,
        private val requestCodeResult: Int,
        private val requestCodeUserResponse: Int
) : DefaultLifecycleObserver {

    /**
     * When true, every result skips the dialog and goes straight to BaseActivity.onResult.
     */
    var isSkipResult = false
    /**
     * When true, the next result is dropped without a dialog or callback, and the flag resets.
     */
    var isSkipResultOneShot = false
    /**
     * Null until the first connection; calls through it are null-safe, so before binding abort
     * does nothing and the queries return false or null.
     */
    private var mService: RecognitionService? = null

    private val sharedPrefs = baseActivity.getSharedPreferences(baseActivity.packageName, Context.MODE_PRIVATE)
    /**
     * Keeps the result and user-choice observers from being added again when the service
     * reconnects after each onStart.
     */
    private var isObserving = AtomicBoolean(false)

    /**
     * Built on the first visible update and reused; dismissing keeps the instance.
     */
    private var _progress: RecognitionProgressDialog? = null
    /**
     * Read only when the dialog is first built, so a later change does not add or remove the
     * Background button.
     */
    private var isCanBackground: Boolean = false
    /**
     * Starts from the persisted value, so background mode survives activity recreation.
     */
    private val backgroundMode = AtomicBoolean(sharedPrefs.getBoolean(SP_KEY_BACKGROUND_MODE, false))
    private val startLiveData = MutableLiveData<Bundle?>(null)

    interface StateListener {
        fun onState(state: RecognitionProgressState?)
        fun onError(isUserRequest: Boolean)
    }

    var stateListener: StateListener? = null
    private var isBound = false

    /**
     * While the service holds a postponed user request, the listener gets onError(true) instead of
     * the state; the dialog is updated either way.
     */
    private val stateObserver = Observer<RecognitionProgressState?> {
        showDialog(it)
        if (mService?.postponedUserRequest != null) {
            stateListener?.onError(true)
        } else {
            stateListener?.onState(it)
        }
    }

    /**
     * Only this observer is registered forever and must be removed by hand; mService stays set
     * after unbinding, so the removal still reaches it.
     */
    private fun unregisterStateObserver() {
        mService?.stateLiveData?.removeObserver(stateObserver)
    }

    private fun initObservers(service: RecognitionService) {
        if (!isObserving.getAndSet(true))
        {
            // Tied to the activity lifecycle, so it is removed on destroy; the event wrapper keeps
            // a redelivered last value from being shown twice.
            service.resultLiveData.observe(baseActivity, Observer { event: LiveDataEvent<RecognitionResult?>? ->
                event?.getContentIfNotHandled()?.let {
                    showEndDialog(it)
                }
            })
            service.userChoiceLiveData.observe(baseActivity, Observer { event: LiveDataEvent<UserRequest>? ->
                event?.getContentIfNotHandled()?.let {
                    askUserDialog(it)
                }
            })
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        bindService()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        unbindService()
        unregisterStateObserver()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The state observer is already gone after onStop, so only the lifecycle and start
        // observers remain.
        baseActivity.lifecycle.removeObserver(this);
        startLiveData.removeObserver(startObserver)
    }

    private fun bindService() {
        baseActivity.bindService(
                Intent(baseActivity, RecognitionService::class.java),
                mConnection,
                Context.BIND_AUTO_CREATE
        )
        // Set as soon as the bind is requested, so an onStop before the connection arrives still
        // unbinds.
        isBound = true
    }

    private fun unbindService() {
        if (!isBound) {
            return
        }
        baseActivity.unbindService(mConnection)
        isBound = false
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as RecognitionService.LocalBinder
            mService = binder.getService()
            mService?.let {
                isBound = true
                initObservers(it)
                // observeForever delivers the current state at once, so a run already in progress
                // shows when the activity returns.
                it.stateLiveData.observeForever(stateObserver)
            }
            // Delivers any start request posted before the first connection; if none was posted,
            // the observer receives the initial null.
            startLiveData.observeForever(startObserver)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            isBound = false
        }
    }

    private val startObserver: Observer<Bundle?> = Observer {
        mService?.startRecognition(it)
    }

    // Runs after the observers and the connection are set up, since adding the lifecycle observer may bind at once
    init {
        baseActivity.lifecycle.addObserver(this)

        Logger.debug(TAG_FS, "startForegroundService RecognitionService from ${LoggerSource.getSource(4)}")
        // Started as well as bound, so the service can keep running after onStop unbinds.
        ContextCompat.startForegroundService(baseActivity, Intent(baseActivity, RecognitionService::class.java))
    }

    fun startRecognition(isManual: Boolean) {
        startRecognition(Bundle(), isManual)
    }

    /**
     * canBackground defaults to isFeatureBackground evaluated at call time.
     */
    @JvmOverloads
    fun startRecognition(bundle: Bundle, isManual: Boolean, canBackground: Boolean = isFeatureBackground) {
        // Automatic runs go to the background whenever the feature is on; otherwise the bundle
        // flag decides. For example, startBackgroundRecognition is background even with the
        // feature off, while a manual run with an empty bundle is foreground.
        val isBackground = if(!isManual && isFeatureBackground) true else
            bundle.getBoolean(EXTRA_BACKGROUND_MODE, false)
        // Set before the postponed-request check: in background mode, askUserDialog just parks the
        // same request again and shows nothing.
        setBackgroundMode(isBackground)
        // Если есть запрос на продолжение обработки от пользователя то показываем его
        mService?.postponedUserRequest?.let {
            askUserDialog(it)
            // No new run starts until the user has answered.
            return
        }
        Logger.info(TAG, "StartRecognition called with bundle $bundle from ${LoggerSource.getSource(5)}")
        // postValue hands the bundle to the main thread; before the first connection, it waits in
        // startLiveData.
        startLiveData.postValue(bundle)
        isCanBackground = canBackground
        showDialog(RecognitionProgressState(baseActivity.getString(R.string.recognition_connecting)))
    }

    fun showProgressDialog(){
        val message = baseActivity.getString(R.string.recognition_connecting)
        val state = RecognitionProgressState(message);
        // Forces and persists foreground mode first; otherwise showDialog would return without
        // showing anything.
        setBackgroundMode(false)
        showDialog(state)
    }

    private fun setBackgroundMode(isBackground: Boolean = false){
        changeBackgroundMode(isBackground)
    }

    fun startBackgroundRecognition(){
        startRecognition(Bundle().apply { putBoolean(EXTRA_BACKGROUND_MODE, true) }, false)
    }

    fun restoreRecognition(){
        startRecognition(Bundle().apply { putBoolean(EXTRA_RESTORE_MODE, true) }, false);
    }

    fun abort() {
        mService?.cancel()
    }

    /**
     * Background mode suppresses every update; a null state hides the dialog but keeps it for
     * reuse.
     */
    private fun showDialog(state: RecognitionProgressState?) {
        if (backgroundMode.get()) {
            return
        }
        if (state == null) {
            _progress?.dismiss()
            return
        }
        val dialog = _progress ?: RecognitionProgressDialog(baseActivity).apply {
            setShowAnimation(true)
            setCancelable(false)
            max = 100
            setMessage(baseActivity.getString(R.string.recognition_connecting))
            setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.recognition_stop)) { _, _ ->
                Logger.info(TAG, "Recognition Abort pressed")
                abort()
            }
            if (isCanBackground) {
                setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.recognition_background)) { dialog, _ ->
                    Logger.info(TAG, "'Background' pressed - hide recognition progress dialog")
                    // From here on, progress is hidden, and results and questions are parked in
                    // the service instead of shown.
                    changeBackgroundMode(true)
                    dialog.dismiss()
                }
            }
            _progress = this
        }
        if (state.progress == Indeterminate) {
            dialog.isIndeterminate = true
        } else {
            dialog.isIndeterminate = false
            dialog.progress = state.progress.percents
        }
        dialog.progressVisible = true
        dialog.setMessage(state.message)
        // Falls back to 0 when no service is bound.
        dialog.showTimer(mService?.timer ?: 0L)
        dialog.show()
    }

    private fun showEndDialog(result: RecognitionResult?) {
        if (result == null) {
            return
        }
        if (backgroundMode.get()) {
            // In the background only errors are kept, as an Error request for the next start call;
            // a success is dropped, and any earlier parked request is replaced.
            if (result.errorMessage.isNotEmpty()) {
                mService?.postponedUserRequest = UserRequest(UserRequest.Type.Error, Bundle().apply {
                    putString("message", baseActivity.getString(R.string.recognition_errors, result.errorMessage))
                })
            }
            return
        }
        val bundle = Bundle()
        bundle.putInt("title_resid", R.string.MSG_ATTENTION)
        if (result.errorMessage.isEmpty()) {
            bundle.putBoolean(EXTRA_AUTOSAVE, result.autoSave)
            bundle.putInt("message_resid", R.string.recognition_successful)
        } else {
            bundle.putBoolean(EXTRA_WAS_ERROR, true)
            bundle.putString("message", baseActivity.getString(R.string.recognition_errors, result.errorMessage))
        }
        if (isSkipResultOneShot) {
            isSkipResultOneShot = false
            return
        }
        if (result.isSkipDialog || isSkipResult) {
            // Only a BaseActivity can take the result directly; with any other activity, nothing
            // is reported.
            val baseActivity = baseActivity as? BaseActivity
            baseActivity?.apply {
                onResult(requestCodeResult, Activity.RESULT_OK, Intent().apply { putExtra("KEY_BUNDLE", bundle) })
            }
        } else {
            // Uses requestCodeResult, while question dialogs use requestCodeUserResponse, so the
            // activity can tell them apart.
            DialogsFragment.oneButtonDialog(baseActivity, requestCodeResult, bundle)
        }
    }

    private fun askUserDialog(question: UserRequest) {
        if (backgroundMode.get()) {
            mService?.postponedUserRequest = question
            return
        }
        // Types other than these three are ignored.
        when(question.type){
            UserRequest.Type.TwoButton -> DialogsFragment.twoButtonDialog(baseActivity, requestCodeUserResponse, question.bundle)
            UserRequest.Type.SingleChoice -> DialogsFragment.singleChoiceDialog(baseActivity, requestCodeUserResponse, question.bundle)
            UserRequest.Type.Error -> DialogsFragment.oneButtonDialog(baseActivity, requestCodeUserResponse, question.bundle)
            else -> {}
        }
    }

    fun onUserResponded(resultCode: Int, args: Bundle): Unit? {
        // Returns null when no service is bound, so the caller can tell that the answer was not
        // delivered.
        return mService?.onUserResponded(resultCode, args)
    }

    fun isFollowerUnderProcessing(docType: Int): Boolean {
        return mService?.isFollowerUnderProcessing(docType) ?: false
    }

    fun isRecognitionRunning(): Boolean {
        return mService?.isRecognitionRunning() ?: false
    }

    private fun changeBackgroundMode(isBackground: Boolean){
        backgroundMode.set(isBackground)
        // apply writes asynchronously; later checks read the in-memory flag set above.
        sharedPrefs.edit().putBoolean(SP_KEY_BACKGROUND_MODE, isBackground).apply()
    }

    companion object {
        private const val TAG = "RecognitionProcess"
        private const val TAG_FS = "ForegroundService"
        private const val SP_KEY_BACKGROUND_MODE = "KEY_RECOGNITION_BACKGROUND_MODE"

        const val EXTRA_AUTOSAVE = "extra_autosave"
        const val EXTRA_BACKGROUND_MODE = "extra_background"
        //ссылка на объект из дерева продуктов
        const val EXTRA_PRODUCT_TREE_ITEM = "extra_product_tree_item"
        const val EXTRA_RESTORE_MODE = "extra_restore"
        const val EXTRA_WAS_ERROR = "extra_was_error"

        // Cached agent attribute value, reset by clearCache()
        private var _isFeatureBackground: Boolean? = null

        /**
         * Clears the cached attribute, so the next isFeatureBackground read fetches it again.
         */
        @JvmStatic
        fun clearCache() {
            _isFeatureBackground = null;
        }

        @JvmStatic
        val isFeatureBackground: Boolean
            get() {
                // Returns false when there is no session manager, or when scripts are unsupported
                // or fixed-moving.
                val isScriptRunning = Services.getSessionManager()?.run {
                    isScriptSupported && !isScriptFixedMoving
                } ?: return false

                // Short-circuits, so the agent attribute is fetched only while a script runs, and
                // is then cached until clearCache.
                return isScriptRunning &&
                        (_isFeatureBackground
                                ?: Persons.getAgentAttributeBoolean(16000371)
                                        .also { _isFeatureBackground = it })
            }
    }
}
