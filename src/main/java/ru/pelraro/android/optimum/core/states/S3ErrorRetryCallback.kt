/*
 * A no-argument callback that ends the current certificate error episode for the validator it
 * holds. Each call both sets the flag and clears the client error state.
 */
package ru.pelraro.android.optimum.core.states

internal class S3ErrorRetryCallback(
    private val validator: S3CertificatesValidator
) : () -> Unit {
    override fun invoke() {
        // Marks the dialog as shown and clears the error, which together keep needShowErrorDialog
        // false until a new error arrives.
        validator.isErrorDialogShowed.value = true
        S3ClientErrorManager.clearErrorState()
    }
}
