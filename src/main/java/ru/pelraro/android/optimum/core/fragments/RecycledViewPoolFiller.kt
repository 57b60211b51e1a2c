/*
 * Suspend block that fills a RecyclerView view pool with holders made in advance by the fragment's
 * adapter. Each holder is created for view type 0, with the fragment's _recyclerView as parent,
 * and handed straight to the pool.
 */
package ru.pelraro.android.optimum.core.fragments

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope

// Pre-fills the pool with view holders of type 0 created by the fragment's adapter
internal class RecycledViewPoolFiller(
    private val pool: RecyclerView.RecycledViewPool,
    private val fragment: DocumentContentRecognitionFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Creates 40 holders up front so the first scroll does not stall while inflating rows.
        for (i in 0 until 40) {
            val holder = fragment.adapter?.createViewHolder(
                fragment._recyclerView,
                0
            )

            // When the adapter is null the holder is null, and it is still passed to the pool.
            pool.putRecycledView(holder)
        }
    }
}
