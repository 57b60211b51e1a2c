/*
 * Function object run when a document save ends: it reports success to the saver callback and
 * closes the saver fragment's waiting dialog.
 */
package ru.pelraro.android.optimum.core.fragments.saver

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment

/**
 * Runs after the save finishes; the completion callback fires only on success, but the waiting
 * dialog is dismissed either way.
 */
class SaveFinishedAction(
    private val result: Boolean,
    private val callback: SaverCoroutines.Callback,
    private val fragment: DocumentSaverFragment
) : () -> Unit {
    override fun invoke() {
        if (result) {
            // The callback runs before the dialog is dismissed.
            callback.onCompleted()
        }
        DialogsFragment.dismissWaitingDialog(fragment, 120)
    }
}
