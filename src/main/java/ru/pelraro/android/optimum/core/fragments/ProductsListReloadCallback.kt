/*
 * Function object that hands the fragment's reloadOrUpdateProductsList on as a no-argument
 * callback.
 */
package ru.pelraro.android.optimum.core.fragments

internal class ProductsListReloadCallback(
    private val fragment: DocumentContentRecognitionFragment
) : () -> Unit {

    /**
     * Invoked when the scroll state changes, to reload or update the products list.
     */
    override fun invoke() = fragment.reloadOrUpdateProductsList()
}
