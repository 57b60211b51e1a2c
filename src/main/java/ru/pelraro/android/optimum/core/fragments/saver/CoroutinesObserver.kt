/*
 * Runs background work tied to a Lifecycle. doAsync calls Action.doInBackground on Dispatchers.IO
 * and passes the Boolean result to onCompleted on the main thread once the lifecycle is resumed.
 * The object registers itself as an observer when it is built, and on destroy it unregisters and
 * cancels its scope, which drops any pending work and any results not yet delivered.
 */
package ru.pelraro.android.optimum.core.fragments.saver

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CoroutinesObserver(
    private val lifecycle: Lifecycle
) : DefaultLifecycleObserver {
    /**
     * Main dispatcher: doInBackground is run on Dispatchers.IO, results are delivered on the
     * main thread.
     */
    protected val scope = CoroutineScope(Dispatchers.Main)

    init {
        lifecycle.addObserver(this)
    }

    interface Callback {
        fun onCompleted(message: String)
    }

    interface Action {
        fun doInBackground(): Boolean
        fun onCompleted(result: Boolean)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        scope.cancel()
    }

    /**
     * Returns the Job from launch, so a single action can be cancelled without cancelling the
     * whole scope.
     */
    fun doAsync(action: Action) = scope.launch {
        val result = withContext(Dispatchers.IO) { action.doInBackground() }

        // результат доставляется только когда lifecycle в состоянии RESUMED
        lifecycle.withResumed {
            action.onCompleted(result)
        }
    }
}
