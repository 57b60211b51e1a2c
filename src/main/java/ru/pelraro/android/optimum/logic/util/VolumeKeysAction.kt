/*
 * Ties each action to the attribute value ids that select it.
 */
package ru.pelraro.android.optimum.logic.util

enum class VolumeKeysAction(vararg val attrValues: Int) {
    None,
    StartScanner(16000135, 16000134)
}
