package ru.pelraro.android.optimum.core.drawing.view

/**
 * Radius fractions for normal and selected circles.
 */
private const val DEFAULT_RADIUS_FACTOR = 0.35f
private const val SELECTED_RADIUS_FACTOR = 0.5f
private const val DEFAULT_STROKE_WIDTH_FACTOR = 0.1f
