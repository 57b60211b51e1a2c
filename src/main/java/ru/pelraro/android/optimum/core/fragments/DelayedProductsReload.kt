/*
 * A coroutine body that clears isQuickInputJobWasCancelled and waits. It then clears
 * isProductsReloadDelayed on the UI thread before calling back, so the callback already sees the
 * flag off.
 */
package ru.pelraro.android.optimum.core.fragments

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits a fixed time, then hides the loading indicator and runs the callback on the UI thread
internal class DelayedProductsReload(
    private val fragment: DocumentContentRecognitionFragment,
    private val callback: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the job is cancelled during the pause below, nothing after it runs and
        // isProductsReloadDelayed keeps its value.
        fragment.isQuickInputJobWasCancelled = false
        // The 1500 ms pause lets further input arrive before one reload runs.
        delay(1500L)

        // If the fragment is detached, activity is null and neither the indicator nor the callback
        // runs.
        fragment.activity?.runOnUiThread {
            fragment._infoStringLoading?.visibility = View.GONE
            fragment.isProductsReloadDelayed = false
            callback()
        }
    }
}
