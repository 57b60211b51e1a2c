/*
 * Watches a set of phone state sources, logging the first value each source type reports as an
 * initial snapshot and turning every later value into a warning. Each source's flow passes its
 * first element to collectFirstElements, which uses a per-SourceType flag array to feed
 * initialStatesCollector once per type, then drops that element from the merged stream. start
 * launches two child coroutines, one for the snapshot and one for the warnings, but only when the
 * previous job is no longer running. stop cancels that job and clears the flags, so the next start
 * records initial states again.
 */
package ru.pelraro.android.optimum.sync.phonestate

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.update
import ru.pelraro.android.optimum.sync.ExternalLogger
import ru.pelraro.android.optimum.sync.core.ContextMediator
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler
import ru.pelraro.android.optimum.sync.core.Message
import ru.pelraro.android.optimum.sync.log.Logger

/**
 * Module for observing of the phone state, such
 * as call states and processes, network connectivity, etc.
 *
 * This objects changes its inner state if any of the one of the internal [StateSource]s causes such a change.
 */
internal class PhoneStateObserver(
    private val listener: ISyncNotificationHandler,
    private val externalLogger: ExternalLogger
) {
    companion object {
        private const val TAG = "PhoneStateObserver"
    }

    private val sources: Set<StateSource> =
            StateSourcesFabric.create()
    /**
     * Extra capacity lets tryEmit, which never suspends, hold up to one value per source while the
     * subscriber is busy.
     */
    private val initialStatesCollector = MutableSharedFlow<StateAction>(extraBufferCapacity = sources.size)
    /**
     * Indexed by SourceType.ordinal; each slot stays null until that type's first element is seen.
     */
    private val isAlreadyHandledFirstElement: AtomicReferenceArray<Boolean> =
            AtomicReferenceArray(SourceType.values().size)
    /**
     * onEach sits before drop(1), so the first element still reaches collectFirstElements but is
     * kept out of the merged warning stream.
     */
    private val states = sources
            .map {
                it.states
                        .onEach { el -> collectFirstElements(el) }
                        .drop(1)
            }
            .merge()

    private val exHandler = CoroutineExceptionHandler { _, e ->
        Logger.error(TAG, "Coroutine exception", e)
    }
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + exHandler)
    /**
     * Seeded with an empty job so that start has a job to check and replace.
     */
    private val observeJob = MutableStateFlow(coroutineScope.launch { })
    private val context = ContextMediator.getAppContext()

    fun start() {
        // Calling start again while the job is still running does nothing, so two observers never
        // run side by side.
        if (observeJob.value.isCompleted || observeJob.value.isCancelled) {
            observeJob.update {
                coroutineScope.launch {
                    launch {
                        // Suspends until one initial element per source has arrived, then logs
                        // them all once.
                        val initialStates = initialStatesCollector.take(sources.size).toList()
                        Logger.info(TAG, "Initial states: " +
                                initialStates.joinToString { "${it.sourceType.name} - ${it.isActive}" })
                    }
                    launch {
                        // Each later action becomes a localized text that is logged, sent to the
                        // listener as WARN and recorded with its actionID.
                        states.collect { action ->
                            val msg = context.getString(action.descriptionResId)
                            Logger.info(TAG, msg)
                            listener.onMessage(Message(Message.Severity.WARN, msg))
                            externalLogger.logSyncRecord(action.actionID, msg)
                        }
                    }
                }
            }
        }
    }

    fun stop() {
        observeJob.value.cancel()
        // Without this reset, a restarted flow's first element would pass the flag check and reach
        // the warning stream instead.
        for (i in 0 until SourceType.values().size) {
            isAlreadyHandledFirstElement.set(i, false)
        }
    }

    /**
     * getAndSet marks the slot atomically, so only one element per SourceType is emitted, even
     * when sources report at the same time.
     */
    private fun collectFirstElements(el: StateAction) {
        // Slots start out as null, so compare with true instead of negating
        if (isAlreadyHandledFirstElement.getAndSet(el.sourceType.ordinal, true) != true) {
            initialStatesCollector.tryEmit(el)
        }
    }
}
