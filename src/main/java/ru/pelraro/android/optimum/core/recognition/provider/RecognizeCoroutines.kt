package ru.pelraro.android.optimum.core.recognition.provider

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Класс для обработки распознавания документов.
 *
 * @param lifecycle жизненный цикл обработки.
 */
@Deprecated(
    message = "RecognizeCoroutines is deprecated"
)
/**
 * Registers itself on the given lifecycle at creation, so its background work cannot outlive the
 * owner's destroy event.
 */
class RecognizeCoroutines(private val lifecycle: Lifecycle): DefaultLifecycleObserver {

    /**
     * Work runs off the main thread; this scope is never restarted after onDestroy cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Unregisters first, then cancels every launched job. A job cancelled before it resumes on
     * Main never reaches onCompleted.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        scope.cancel()
    }

    /**
     * Начинает обработку распознавания документа.
     *
     * @param wrapper функция для распознавания документа.
     */
    fun doInBackground(wrapper: Wrapper): Job {
        // process() runs on the Default dispatcher and is not interrupted by cancellation while it
        // executes; only the switch to Main checks for cancellation.
        return scope.launch {
            val result = wrapper.process()
            withContext(Dispatchers.Main) {
                wrapper.onCompleted(result)
            }
        }
    }

    /**
     * Интерфейс доступа к функциям обработки распознавания документа
     */
    interface Wrapper {
        /**
         * Функция для распознавания документа.
         */
        fun process(): Boolean

        /**
         * Обработчик результатов распознавания документа.
         *
         * @param result результат распознавания документа.
         */
        fun onCompleted(result: Boolean)
    }
}
