/*
 * Flow collector that turns each emitted section position into a smooth scroll of the survey
 * fragment's recycler, handling requests in the order the flow emits them.
 */
package ru.pelraro.android.optimum.core.fragments

import kotlinx.coroutines.flow.FlowCollector

/**
 * Survey view scrolling by request.
 */
internal class SectionScrollCollector(private val fragment: SurveyViewFragment) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Emitted values are adapter positions; when the view is gone (recycler is null) the
        // request is dropped silently.
        fragment.recycler?.smoothScrollToPosition(value)
    }

}
