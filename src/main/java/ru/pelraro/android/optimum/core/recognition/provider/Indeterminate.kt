/*
 * Shared progress value for an unknown percentage, shown as an indeterminate bar.
 */
package ru.pelraro.android.optimum.core.recognition.provider

object Indeterminate : RecognitionProgress(0,0)
