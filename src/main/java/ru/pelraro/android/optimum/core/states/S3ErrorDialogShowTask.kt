/*
 * A coroutine body that shows the S3 certificate error dialog. It returns early when a dialog
 * instance was passed in. Otherwise it suspends on the validator until the fragment manager may
 * commit, then shows a new S3CertificateErrorFragment with the manual URL and a retry callback
 * tied to the same validator.
 */
package ru.pelraro.android.optimum.core.states

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import kotlinx.coroutines.CoroutineScope

/**
 * Runs as a coroutine body and shows the certificate error dialog at most once per call, skipping
 * when a dialog is already present.
 */
internal class S3ErrorDialogShowTask(
    private val existingDialog: DialogFragment?,
    private val validator: S3CertificatesValidator,
    private val manager: FragmentManager,
    private val manualUrl: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // диалог уже показан
        if (existingDialog != null)
            return

        // Waits before showing, since a fragment transaction after state is saved would throw.
        validator.awaitFragmentUnsavingState(manager)
        // The callback holds the same validator, so invoking it from the fragment updates this
        // validator's dialog flag and the shared S3 error state.
        val s3ErrorRetryCallback = S3ErrorRetryCallback(validator)
        // The fixed tag lets the same manager find the shown dialog later with findFragmentByTag.
        S3CertificatesValidator.S3CertificateErrorFragment(manualUrl, s3ErrorRetryCallback)
            .show(manager, "S3CertificateErrorFragment")
    }
}
