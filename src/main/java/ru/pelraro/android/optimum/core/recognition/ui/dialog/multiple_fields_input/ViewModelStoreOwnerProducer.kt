/*
 * Function object that passes each call through to the wrapped owner producer, serving as the
 * initializer of the dialog's lazy owner.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Defers the owner lookup to each invocation instead of capturing one owner up front.
 */
class ViewModelStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override operator fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
