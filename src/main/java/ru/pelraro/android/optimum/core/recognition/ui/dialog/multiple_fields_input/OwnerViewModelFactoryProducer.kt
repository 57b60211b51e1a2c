/*
 * Factory producer for view models scoped to a lazily resolved owner; paired with
 * OwnerViewModelStoreProducer, it makes store and factory come from one owner.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Prefers the owner's own default factory; an owner without one falls back to the fragment's
 * factory.
 */
class OwnerViewModelFactoryProducer(private val fragment: Fragment, private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    /**
     * Reading ownerLazy.value resolves the owner on first use; a fragment owner yields its own
     * default factory from the first branch.
     */
    override operator fun invoke(): ViewModelProvider.Factory =
        (ownerLazy.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        }) ?: fragment.defaultViewModelProviderFactory
}
