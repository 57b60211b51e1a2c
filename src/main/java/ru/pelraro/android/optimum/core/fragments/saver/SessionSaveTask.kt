/*
 * Suspend block that saves the session through SessionManager and then reports completion through
 * the saver callback, waiting on the saver's lifecycle. If saveSession throws, the callback is not
 * called. If the lifecycle is destroyed before it resumes, withResumed does not run the block.
 */
package ru.pelraro.android.optimum.core.fragments.saver

import androidx.lifecycle.withResumed
import kotlinx.coroutines.CoroutineScope
import ru.pelraro.android.optimum.core.states.SessionManager

internal class SessionSaveTask(private val manager: SessionManager,
                                                 private val coroutines: SaverCoroutines,
                                                 private val callback: SaverCoroutines.Callback
) : suspend (CoroutineScope) -> Unit {

    /**
     * Saves the session, then calls onCompleted only once the lifecycle is resumed, suspending
     * until then so the callback never runs while the screen is paused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        manager.saveSession()
        coroutines.lifecycle.withResumed { callback.onCompleted() }
    }
}
