package ru.pelraro.android.optimum.core.recognition.provider

/**
 * Результат обработки распознавания документа.
 *
 * @param autoSave флаг автоматического сохранения.
 * @param errorMessage ошибка прогресса распознавания документа.
 * @param isSkipDialog флаг пропуска диалогового окна.
 */
data class RecognitionResult(
    val autoSave: Boolean,
    val errorMessage: String,
    val isSkipDialog: Boolean
)
