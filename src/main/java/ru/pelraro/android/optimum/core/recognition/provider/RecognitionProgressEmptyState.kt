/*
 * A single shared progress state whose message is empty.
 */
package ru.pelraro.android.optimum.core.recognition.provider

/**
 * Other state fields keep the base class defaults.
 */
object RecognitionProgressEmptyState : RecognitionProgressState(
    message = ""
)
