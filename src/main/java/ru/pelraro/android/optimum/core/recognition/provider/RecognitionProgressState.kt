package ru.pelraro.android.optimum.core.recognition.provider

/**
 * Состояние видимости плашки прогресса в интерфейсе
 *
 * @param message сообщение отображаемое при прогрессе распознавания документа.
 * @param _shortMessage краткое сообщение; если пустое, используется message.
 * @param progress прогресс распознавания документа.
 * @param isShowBackground флаг отображения фона индикации прогресса распознавания документа.
 */
open class RecognitionProgressState(
    val message: String,
    private val _shortMessage: String = "",
    val progress: RecognitionProgress = Indeterminate,
    val isShowBackground: Boolean = true
) {
    /**
     * Resolved once at construction; an empty short message falls back to the full message.
     */
    val shortMessage: String =
        _shortMessage.ifEmpty { message }
}
