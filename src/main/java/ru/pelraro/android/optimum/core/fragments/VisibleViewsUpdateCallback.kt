/*
 * Function object passing on the fragment's updateVisibleViews as a no-argument callback.
 */
package ru.pelraro.android.optimum.core.fragments

internal class VisibleViewsUpdateCallback(
    private val fragment: DocumentContentRecognitionFragment
) : () -> Unit {

    /**
     * Invoked after quick input so the visible rows are refreshed.
     */
    override fun invoke() = fragment.updateVisibleViews()
}
