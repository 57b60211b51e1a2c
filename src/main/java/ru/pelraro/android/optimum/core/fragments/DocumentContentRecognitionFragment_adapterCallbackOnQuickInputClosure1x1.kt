package ru.pelraro.android.optimum.core.fragments

internal class DocumentContentRecognitionFragment_adapterCallbackOnQuickInputClosure1x1(
    private val fragment: DocumentContentRecognitionFragment
) : () -> Unit {

    /**
     * Invoked after quick input so the visible rows are refreshed.
     */
    override fun invoke() = fragment.updateVisibleViews()
}
