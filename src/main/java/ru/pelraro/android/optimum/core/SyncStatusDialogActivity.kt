/*
 * Shows a dialog-styled activity with the list of sync sessions and waits for synchronization to
 * end before returning to the caller. On creation it binds to SynchronizationService, adds or
 * restores the SessionsListFragment and registers a local broadcast receiver. The fragment reaches
 * the service binder through the two getBinder methods. A successful sync is confirmed after a
 * one-second pause if no new session has started; the activity then finishes with RESULT_OK and
 * its launch intent. An unsuccessful sync opens a three-button dialog whose answer decides whether
 * to retry, finish successfully or finish cancelled.
 */
package ru.pelraro.android.optimum.core

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.core.fragments.SessionsListFragment
import ru.pelraro.android.optimum.core.fragments.SynchronizationFragment
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.prefs.DatabaseController
import ru.pelraro.android.optimum.sync.SynchronizationService

class SyncStatusDialogActivity : AppCompatActivity(), SessionsListFragment.ISyncListActivity,
    BaseDialogFragment.DialogFragmentCallback {

    private var sessionsListFragment: SessionsListFragment? = null

    private var _binder: SynchronizationService.SynchronizationBinder? = null

    private var _binderCallback: SynchronizationFragment.BinderCallback? = null

    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "intent_sync_completed", "intent_sync_exception" -> {
                    // A broadcast without "key_success" counts as unsuccessful.
                    if (intent.getBooleanExtra("key_success", false)) {
                        // lifecycleScope cancels this coroutine when the activity is destroyed, so
                        // the delayed check never runs on a dead activity.
                        lifecycleScope.launch {
                            // give a following sync session time to start
                            delay(1000)
                            // "!= true" also treats an unbound service (null binder) as "no new
                            // session", so the database switch still happens.
                            if (_binder?.isSyncStarted != true) {
                                Logger.info(TAG, "No more new sync sessions detected, switch database")
                                onSyncEnd(true)
                            }
                        }
                    } else {
                        Logger.info(TAG, "Unsuccessful sync detected, ask user to act")
                        onSyncEnd(false)
                    }
                }
                "intent_sync_failed" -> {
                    Logger.info(TAG, "Failed sync detected, ask user to act")
                    onSyncEnd(false)
                }
            }
        }
    }

    companion object {
        /**
         * finishSuccessful returns the launch intent itself, so this id comes back to the caller
         * in the result data.
         */
        const val EXTRA_DATABASE_ID = "database_id"

        @JvmStatic
        fun show(fragment: Fragment, requestCode: Int, databaseId: Int) {
            val intent = Intent(fragment.context, SyncStatusDialogActivity::class.java)
            intent.putExtra(EXTRA_DATABASE_ID, databaseId)
            fragment.startActivityForResult(intent, requestCode)
        }

        private const val TAG = "SyncStatusDialogActivity"
        private const val DIALOG_SYNC_ERROR = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sync_status)

        // Touching outside must not dismiss the dialog; otherwise the caller could get a result
        // before sync ends.
        setFinishOnTouchOutside(false)

        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Binding starts before the fragment exists. onServiceConnected later refreshes the list
        // through updateState.
        bindService()

        // On first creation the fragment is created and committed. After recreation the fragment
        // manager has already restored it, so it is looked up by container id instead of being
        // added twice.
        sessionsListFragment = if (savedInstanceState == null) SessionsListFragment.getInstance(
            bundleOf("EXTRA_STATUS_DIALOG_FLAG" to true)
        ).also {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, it, it::class.java.simpleName)
                .commit()
        } else {
            supportFragmentManager.findFragmentById(R.id.container) as SessionsListFragment?
        }
        registerReceiver()

        // The button finishes without calling setResult, so the caller sees the default
        // RESULT_CANCELED.
        findViewById<Button>(R.id.button).apply {
            setOnClickListener {
                Logger.info(TAG, "Button pressed: %s", text)

                this@SyncStatusDialogActivity.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateState()
    }

    private val _connection = object : ServiceConnection {
        override fun onServiceDisconnected(className: ComponentName?) {
            _binder = null
        }

        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            // After the binder is stored and the list refreshed, at most one pending callback gets
            // the binder and is then cleared.
            _binder = binder as SynchronizationService.SynchronizationBinder?
            updateState()
            _binderCallback?.let {
                it.onBinderConnected(_binder)
                _binderCallback = null
            }
        }
    }

    /**
     * Присойдениться к сервису
     */
    fun bindService() {
        bindService(
            Intent(this, SynchronizationService::class.java),
            _connection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onDestroy() {
        // The service is unbound first, then the fragment's receiver and this activity's receiver
        // are removed.
        unbindService(_connection)
        sessionsListFragment?.unregisterReceiver()
        unregisterReceiver()
        super.onDestroy()
    }

    private fun updateState() {
        sessionsListFragment?.updateAdapter()
    }

    override fun getBinder(): SynchronizationService.SynchronizationBinder? {
        return _binder
    }

    override fun getBinder(callback: SynchronizationFragment.BinderCallback) {
        val binder = _binder
        // If the binder is present, the callback runs at once. If not, only the latest callback is
        // kept, and it fires from onServiceConnected after a new bind request.
        if (binder != null) {
            callback.onBinderConnected(binder)
        } else {
            _binderCallback = callback
            this.bindService()
        }
    }

    fun registerReceiver() {
        LocalBroadcastManager.getInstance(this).apply {
            registerReceiver(receiver, IntentFilter("intent_sync_completed"))
            registerReceiver(receiver, IntentFilter("intent_sync_exception"))
        }
    }

    fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private fun onSyncEnd(success: Boolean) {
        if (!success) {
            // The error message names the currently active database.
            val databaseName = DatabaseController.getActiveDatabase().databaseName
            DialogsFragment.threeButtonDialog(
                this,
                DIALOG_SYNC_ERROR,
                bundleOf(
                    "message" to this.getString(
                        R.string.switch_database_sync_error,
                        databaseName
                    ),
                    "button_positive_resid" to R.string.recognition_retry,
                    "button_negative_resid" to R.string.btn_switch_database
                )
            )
        } else {
            finishSuccessful()
        }
    }

    private fun finishSuccessful() {
        setResult(RESULT_OK, intent)
        this@SyncStatusDialogActivity.finish()
    }

    /**
     * A retry keeps the activity open while the fragment restarts sync. A negative answer finishes
     * with RESULT_OK, the same as a successful sync. RESULT_FIRST_USER finishes cancelled, and any
     * other code is ignored.
     */
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            DIALOG_SYNC_ERROR -> when (resultCode) {
                // retry
                RESULT_OK -> {
                    sessionsListFragment?.startSync()
                }
                // switch database
                RESULT_CANCELED -> {
                    finishSuccessful()
                }
                RESULT_FIRST_USER -> {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        }
    }
}
