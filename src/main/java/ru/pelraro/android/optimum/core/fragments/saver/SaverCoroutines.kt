/*
 * Runs session and document work on main-thread coroutines tied to a Lifecycle, and delivers UI
 * steps only while that lifecycle is resumed. The class registers itself as an observer on
 * construction. On destroy it unregisters and cancels its scope, which ends every pending job. The
 * save and cancel methods bracket a session call with a waiting dialog (id 120), then dismiss it
 * and notify the callback.
 */
package ru.pelraro.android.optimum.core.fragments.saver

import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.states.SessionChecker
import ru.pelraro.android.optimum.core.states.SessionManager

class SaverCoroutines(internal val lifecycle: Lifecycle) : DefaultLifecycleObserver {
    /**
     * Main dispatcher: code inside each launch starts on the main thread unless it switches
     * context itself.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        // Cancelling also aborts jobs suspended inside withResumed, so callbacks never fire after
        // destruction.
        scope.cancel()
    }

    fun withResumed(callback: Callback) =
        scope.launch { lifecycle.withResumed { callback.onCompleted() } }

    fun cancelDocument(fragment: DocumentSaverFragment, sessionValidator: SessionChecker, callback: Callback) =
        scope.launch {
            val args = Bundle()
            args.putInt("title_resid", R.string.cleaning)
            lifecycle.withResumed {
                DialogsFragment.waitingDialog(fragment, 120, args)
            }

            sessionValidator.closeSession(false)

            lifecycle.withResumed {
                callback.onCompleted()
                DialogsFragment.dismissWaitingDialog(fragment, 120)
            }
        }

    fun saveCurrentDocument(fragment: DocumentSaverFragment, sessionValidator: SessionChecker, callback: Callback) =
        scope.launch {
            val args = Bundle()
            args.putInt("title_resid", R.string.documents_checking)
            lifecycle.withResumed {
                DialogsFragment.waitingDialog(fragment, 120, args)
            }

            val res = sessionValidator.save(fragment)

            lifecycle.withResumed {
                // The callback runs only when save returns true; the dialog is dismissed either
                // way.
                if (res) callback.onCompleted()
                DialogsFragment.dismissWaitingDialog(fragment, 120)
            }
        }

    fun saveSession(editingManager: SessionManager, callback: Callback) =
        scope.launch(block = SessionSaveTask(editingManager, this, callback))

    fun doAsync(action: Action) = scope.launch {
        // Background work runs on IO; its Boolean is handed to onCompleted on main once resumed.
        val result = withContext(Dispatchers.IO) { action.doInBackground() }
        lifecycle.withResumed { action.onCompleted(result) }
    }

    interface Callback {
        fun onCompleted()
    }

    interface Action {
        fun onCompleted(result: Boolean)
        fun doInBackground(): Boolean
    }
}
