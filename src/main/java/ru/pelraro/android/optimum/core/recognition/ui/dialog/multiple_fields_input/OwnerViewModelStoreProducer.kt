/*
 * Store producer for lazily created view models, returning the view-model store of the owner held
 * by the shared lazy.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The lazy owner is resolved only on the first store request, not at construction.
 */
class OwnerViewModelStoreProducer(private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = ownerLazy.value.viewModelStore
}
