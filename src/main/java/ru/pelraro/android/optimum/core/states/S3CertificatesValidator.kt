package ru.pelraro.android.optimum.core.states

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.core.HomeActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.SessionsListActivity
import ru.pelraro.android.optimum.core.common.BaseActivityExtension
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.Persons

/** Controls the appearance of the S3 certificate error dialog */
class S3CertificatesValidator : BaseActivityExtension() {

    private val exceptionHandler: CoroutineExceptionHandler =
        S3CertificatesValidatorExceptionHandler(CoroutineExceptionHandler)
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    /**
     * SupervisorJob keeps one failed check from cancelling the scope and the later checks launched
     * in it.
     */
    private val coroutineScope =
        CoroutineScope(SupervisorJob() + defaultDispatcher + exceptionHandler)

    private val ongoingCheck: MutableStateFlow<Job?> = MutableStateFlow(null)

    /** Whether some error dialog for S3 certs errors already shown */
    internal val isErrorDialogShowed = MutableStateFlow(false)
    /** Whether the error dialog about S3 certs errors should be shown */
    internal val needShowErrorDialog: StateFlow<Boolean> =
        combine(S3ClientErrorManager.errorStateFlow, isErrorDialogShowed) { errorState: Boolean, dialogShowed: Boolean ->
                errorState && !dialogShowed
            }.stateIn(
                coroutineScope,
                SharingStarted.Eagerly,
                false,
            )

    override fun onResume(activity: BaseActivity) {
        super.onResume(activity)
        // Only the sessions list and home screens run the check; every other activity is left
        // alone.
        if (isNotSyncOrHomeScreen(activity)) return // special behavior for these screens

        coroutineScope.launch {
            while (true) {
                val currentJob = ongoingCheck.value
                // Waits for the previous check to finish cancelling, so two checks never show
                // dialogs at once.
                currentJob?.cancelAndJoin()
                val newJob = launch(start = CoroutineStart.LAZY) {
                    // The flag combines the error state with whether a dialog was already shown,
                    // so one error yields one dialog until the state changes.
                    if (!needShowErrorDialog.value) return@launch
                    val manualUrl = getManualUrl()

                    showS3ErrorDialog(activity, manualUrl)
                }
                // The swap succeeds only if no other launch replaced the job meanwhile; the new
                // check starts only then. On a lost race it is dropped unstarted, and the loop
                // cancels the newer job and tries again, so at most one check ever runs.
                val success = ongoingCheck.compareAndSet(expect = currentJob, update = newJob)
                if (success) {
                    newJob.start()
                    break
                }
                newJob.cancel()
            }
        }
    }

    override fun onPause(activity: BaseActivity) {
        super.onPause(activity)
        if (isNotSyncOrHomeScreen(activity)) return // special behavior for these screens

        // Stops a pending check when the screen leaves the foreground so no dialog targets a
        // paused activity.
        ongoingCheck.value?.cancel()
    }

    private fun isNotSyncOrHomeScreen(activity: BaseActivity) =
        activity !is SessionsListActivity && activity !is HomeActivity

    /** Manual url from the agent's data to be shown in the error dialog */
    internal suspend fun getManualUrl() = withContext(ioDispatcher) {
        // The attribute may be absent, in which case the dialog offers system update settings
        // instead of a link.
        Persons.getAgentAttributeString(16000346)
    }

    /** Creates and shows modal error dialog for S3 certs errors */
    internal suspend fun showS3ErrorDialog(
        activity: BaseActivity,
        manualUrl: String?
    ) {
        val supportFragmentManager = activity.supportFragmentManager
        // there may be an earlier error alert dialog
        val oldDialog = supportFragmentManager
            .findFragmentByTag(S3CertificateErrorFragment.TAG) as DialogFragment?

        // presenting dialog on the main thread
        withContext(
            mainDispatcher,
            S3ErrorDialogShowTask(oldDialog, this, supportFragmentManager, manualUrl)
        )
    }

    // Waits while the fragment manager's state is saved, polling every 100 ms
    internal suspend fun awaitFragmentUnsavingState(manager: FragmentManager) {
        // Polls off the main thread so waiting does not block the UI; the loop ends once the state
        // is restored or the coroutine is cancelled.
        withContext(defaultDispatcher) {
            while (
                manager.isStateSaved && isActive
            ) {
                // With a 100 ms step, a state saved for one second costs about ten checks.
                delay(100)
            }
        }
    }

    /**
     * Modal error message about S3 certificate errors.
     * The manual URL may be provided.
     */
    class S3CertificateErrorFragment() : DialogFragment() {

        // The URL is kept in the arguments, so the fragment the system re-creates through the no-arg
        // constructor after the process was killed shows the same message.
        constructor(manualUrl: String?, onDismiss: () -> Unit) : this() {
            arguments = bundleOf(KEY_MANUAL_URL to manualUrl)
            this.onDismiss = onDismiss
        }

        private val manualUrl: String?
            get() = arguments?.getString(KEY_MANUAL_URL)

        // A re-created fragment has lost the validator's callback; it still clears the error state,
        // so the dialog is not shown again for the same error.
        private var onDismiss: () -> Unit = { S3ClientErrorManager.clearErrorState() }

        override fun onCreate(savedInstanceState: Bundle?) {
            // to have configurations changes survived
            setRetainInstance(true)

            super.onCreate(savedInstanceState)

            // The dialog is dismissed only through its buttons
            isCancelable = false
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return buildDialog(requireContext())
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
        }

        private fun buildDialog(context: Context): Dialog {
            // Creating the message and the link view
            val dialogMessage =
                if (manualUrl.isNullOrBlank()) {
                    getString(R.string.s3_cert_require_update_device)
                } else {
                    "${getString(R.string.s3_cert_follow_link)}\n${manualUrl}"
                }
            val msgTextView = TextView(context).apply {
                // Turns the appended manual URL into a tappable link (the mask applies to text set
                // after it); LinkMovementMethod is needed for taps to reach it.
                autoLinkMask = Linkify.WEB_URLS
                text = dialogMessage
                movementMethod = LinkMovementMethod.getInstance()
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                val paddingLeft = 16
                val paddingTop = 16
                val paddingRight = 16
                val paddingBottom = 16
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            }

            val builder = AlertDialog.Builder(requireActivity()).apply {
                setView(msgTextView)
                // With no usable URL the user gets a settings shortcut and a postpone option; with
                // a URL only an acknowledgement.
                if (manualUrl.isNullOrBlank()) {
                    setPositiveButton(R.string.s3_cert_open_settings) { dialog, _ ->
                        openSystemUpdateSettings(context)
                        // The callback runs before dismiss so the shown flag is set while the
                        // fragment is still attached.
                        onDismiss.invoke()
                        dismiss()
                    }

                    setNeutralButton(R.string.s3_cert_later) { dialog, _ ->
                        onDismiss.invoke()
                        dismiss()
                    }
                } else {
                    setPositiveButton(R.string.btn_ok) { dialog, _ ->
                        onDismiss.invoke()
                        dismiss()
                    }
                }
            }
            return builder.create()
        }

        private fun openSystemUpdateSettings(context: Context) {
            try {
                val systemUpdateIntent =
                    Intent(android.provider.Settings.ACTION_SYSTEM_UPDATE_SETTINGS)
                // Some devices have no system update screen; starting the intent unchecked would
                // throw ActivityNotFoundException.
                if (areSettingsAvailable(context, systemUpdateIntent)) {
                    startActivity(systemUpdateIntent)
                } else {
                    Logger.info(TAG, "System Update Settings not available")
                    // if settings open failed, just open settings menu
                    startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
                }
            } catch (e: Exception) {
                Logger.warn(TAG, "openSystemUpdateSettings", e)
            }
        }

        private fun areSettingsAvailable(context: Context, intent: Intent): Boolean {
            val activities: MutableList<ResolveInfo> =
                context.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )

            return activities.filterNotNull().isNotEmpty()
        }

        companion object {

            const val TAG = "S3CertificateErrorFragment"
            private const val KEY_MANUAL_URL = "manual_url"
        }
    }
}
