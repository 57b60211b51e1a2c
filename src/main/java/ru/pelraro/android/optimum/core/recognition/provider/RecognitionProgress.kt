package ru.pelraro.android.optimum.core.recognition.provider

/**
 * Представляет прогресс распознавания документов.
 *
 * @property current текущий прогресс распознавания документа.
 * @property max максимальное количество шагов распознавания документа.
 * @property percents процент распознавания документа на основе прогресса.
 */
open class RecognitionProgress(
    val current: Int = 0,
    val max: Int = 0
) {
    /**
     * Returns -1 when max is 0 so callers can tell "no known total" apart from 0%. Integer
     * division truncates: current 3 of max 7 gives 42.
     */
    val percents: Int
        get() = if (max == 0) -1 else (current * 100 / max)
}
