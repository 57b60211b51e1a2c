package ru.pelraro.android.optimum.core.recognition.provider

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay

/**
 * Класс для обработки состояний распознавания.
 *
 * @param states соответствие состояний распознавания и их обработчиков.
 * @param stateListener обработчик изменения состояния.
 * @param cancelListener обработчик отмены распознавания.
 */
class StateMachine<STATE: Any>(
    private val states: Map<STATE, State<STATE>>,
    private val stateListener: StateListener<STATE>,
    private val cancelListener: CancelListener
) {
    /**
     * RETRY 3 allows two delayed restarts; the third retry() call in a row reports failure
     * instead.
     */
    companion object {
        private const val RETRY = 3
        private const val RETRY_DELAY = 2000L
    }

    var state: STATE? = null
        private set
    /**
     * A one-shot replacement for the next goto target, cleared as soon as it is used.
     */
    private var overrideNextStep: STATE? = null

    private val isActive = AtomicBoolean(false)
    private val isPaused = AtomicBoolean(false)
    private val retryCount = AtomicInteger(RETRY)

    /**
     * Флаг запущенной обработки распознавания.
     */
    val isRunning: Boolean
        get() = isActive.get()

    /**
     * Переход к указанному состоянию распознавания.
     *
     * @param newState указанное состояние распознавания.
     */
    suspend fun goto(newState: STATE) {
        // When the machine has been stopped, any attempt to advance reports cancellation instead
        // of running a step.
        if (!isActive.get()) {
            cancelListener.onCancelled()
        } else {
            isPaused.set(false)
            // The override takes priority over the requested state, even when the requested state
            // comes from a step's return value.
            val state = overrideNextStep ?: newState
            overrideNextStep = null
            this.state = state
            stateListener.onState(state)
            val function =
                states[state]?.function ?:
                error("State $newState is not in states tree!")
            // Steps chain by recursion: each returned state is run next, and a null return ends
            // the chain.
            val nextStep = function.invoke()
            nextStep?.let { goto(it) }
        }
    }

    /**
     * Начать распознавание с указанного состояния.
     *
     * @param startState указанное состояние распознавания.
     */
    suspend fun start(startState: STATE) {
        // Each new run starts with the full retry budget.
        resetRetry()
        isActive.set(true)
        goto(startState)
    }

    /**
     * Остановить выполнение текущего состояния распознавания.
     */
    fun stop() {
        isActive.set(false)
        // A paused step will not call goto again, so cancellation is reported here; otherwise the
        // next goto or retry reports it.
        if (isPaused.getAndSet(false)) {
            cancelListener.onCancelled()
        }
    }

    /**
     * Приостановить выполнение текущего состояния распознавания.
     */
    fun pause() {
        isPaused.set(true)
    }

    /**
     * Состояние распознавания: функция, возвращающая следующее состояние.
     */
    @JvmInline
    value class State<STATE>(val function: suspend () -> STATE?)

    /**
     * Интерфейс обработки при изменении состояния распознавания.
     */
    fun interface StateListener<STATE> {
        fun onState(state: STATE)
    }

    /**
     * Интерфейс обработки при отмене распознавания.
     */
    interface CancelListener {
        fun onCancelled()
        fun onRetryFailed()
    }

    /**
     * Повторить выполнение текущего состояния распознавания.
     */
    suspend fun retry() {
        if (!isActive.get()) {
            cancelListener.onCancelled()
        } else {
            // Counts 3→2 and 2→1 restart the step after a delay; reaching 0 reports failure and
            // refills the counter.
            if (retryCount.decrementAndGet() <= 0) {
                cancelListener.onRetryFailed()
                resetRetry()
            } else {
                // Waits 2000 ms before restarting the current step.
                delay(RETRY_DELAY)
                restartCurrentStep()
            }
        }
    }

    private fun resetRetry() {
        retryCount.set(RETRY)
    }

    /**
     * Does nothing when no state has been entered yet.
     */
    suspend fun restartCurrentStep() {
        state?.let { currentState ->
            goto(currentState)
        }
    }

    fun overrideNextState(nextDocumentStep: STATE) {
        overrideNextStep = nextDocumentStep
    }
}
