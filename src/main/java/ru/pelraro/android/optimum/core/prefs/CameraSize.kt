package ru.pelraro.android.optimum.core.prefs

/**
 * A picture size the back camera can output, in pixels.
 */
data class CameraSize(val width: Int, val height: Int)
