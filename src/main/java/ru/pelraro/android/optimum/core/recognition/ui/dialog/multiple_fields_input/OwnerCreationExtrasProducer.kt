/*
 * Extras producer for view models scoped to a lazily resolved owner. A supplied producer whose
 * result is null also falls through to the owner, and only that fallback resolves ownerLazy.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class OwnerCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    /**
     * A supplied producer wins; otherwise an owner without default extras yields
     * CreationExtras.Empty rather than null.
     */
    override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
    ownerLazy.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
        }
}
