/*
 * Manages a blocking warning dialog shown while free space on external storage is below 500 MB.
 * onResume replaces the job held in ongoingCheck with a new one running DiskSpaceCheckTask on a
 * supervised background scope, and onPause cancels it. checkDiskSpaceAndManageDialog reads free
 * space on the IO dispatcher, then on the main thread either dismisses the dialog found by its tag
 * or, if none is shown, waits until the fragment manager can commit and shows one carrying the
 * shortfall. A failed space reading leaves the dialog as it is.
 */
package ru.pelraro.android.optimum.core.states

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pelraro.android.optimum.baseui.activity.BaseActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.common.BaseActivityExtension

class DiskMemoryAnalyzer : BaseActivityExtension() {

    private val exceptionHandler: CoroutineExceptionHandler =
        DiskMemoryAnalyzerExceptionHandler(CoroutineExceptionHandler.Key)

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    /**
     * SupervisorJob keeps one failed check from cancelling the scope, so later resumes can still
     * launch checks; uncaught failures go to exceptionHandler.
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + defaultDispatcher + exceptionHandler)

    /**
     * Holds the most recently started check job, or null before the first resume; it is not
     * cleared after cancellation or completion.
     */
    private val ongoingCheck: MutableStateFlow<Job?> = MutableStateFlow(null)

    companion object {
        private const val REQUIRED_FREE_SPACE_MB = 500L
    }

    override fun onResume(activity: BaseActivity) {
        super.onResume(activity)

        coroutineScope.launch {
            var currentJob = ongoingCheck.value
            // Joining, not just cancelling, means the old check has finished before the new one is
            // set up.
            currentJob?.cancelAndJoin()

            // Replace the running check with a new one, cancelling whatever got there first. The
            // new check starts only once it is stored, so a lost swap leaves no check running.
            val newJob = launch(start = CoroutineStart.LAZY, block = DiskSpaceCheckTask(this@DiskMemoryAnalyzer, activity))
            // If another resume stored its job after currentJob was read, compareAndSet fails;
            // that job is then cancelled and joined too, and the swap is retried against it.
            while (!ongoingCheck.compareAndSet(currentJob, newJob)) {
                currentJob = ongoingCheck.value
                currentJob?.cancelAndJoin()
            }
            newJob.start()
        }
    }

    override fun onPause(activity: BaseActivity) {
        super.onPause(activity)
        // The job stays in ongoingCheck; the next onResume cancels and joins it again, which
        // returns at once for a finished job.
        ongoingCheck.value?.cancel()
    }

    internal fun checkStoragePermissionGranted(activity: BaseActivity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    internal suspend fun checkDiskSpaceAndManageDialog(activity: BaseActivity) {
        // A null reading, from any exception thrown while querying storage, returns without
        // showing or dismissing the dialog.
        val freeSpaceMB = calculateFreeSpaceInMB() ?: return
        manageDiskSpaceDialog(activity, freeSpaceMB)
    }

    private suspend fun manageDiskSpaceDialog(activity: BaseActivity, freeSpaceMB: Long) {
        withContext(mainDispatcher) {
            val fragmentManager = activity.supportFragmentManager
            // The tag lookup also finds a dialog restored by the system, so a re-created activity
            // does not get a second one.
            val existingDialog = fragmentManager.findFragmentByTag(DiskMemoryFragment.TAG) as DialogFragment?

            if (freeSpaceMB >= REQUIRED_FREE_SPACE_MB) {
                existingDialog?.dismiss()
            } else {
                showDiskSpaceWarningIfNeeded(
                    fragmentManager,
                    existingDialog,
                    freeSpaceMB
                )
            }
        }
    }

    internal suspend fun showDiskSpaceWarningIfNeeded(
        manager: FragmentManager,
        existingDialog: DialogFragment?,
        freeSpaceMB: Long
    ) {
        // A dialog already on screen is left as it is, keeping the shortfall it was created with
        // even if free space has changed.
        if (existingDialog != null) {
            return
        }

        // manageDiskSpaceDialog calls this only below the limit, so the result is positive: 320 MB
        // free gives 180.
        val requiredFreeSpaceMB = REQUIRED_FREE_SPACE_MB - freeSpaceMB

        // show() commits a transaction, which the fragment manager rejects once its state is
        // saved, so wait first; when called from manageDiskSpaceDialog, execution returns to the
        // main thread for show().
        awaitFragmentUnsavingState(manager)

        DiskMemoryFragment(requiredFreeSpaceMB).show(
            manager,
            DiskMemoryFragment.TAG
        )
    }

    private suspend fun awaitFragmentUnsavingState(manager: FragmentManager) {
        withContext(defaultDispatcher) {
            // Polls every 100 ms off the main thread; the loop also ends when the check is
            // cancelled, for example by onPause.
            while (manager.isStateSaved && isActive) {
                delay(100)
            }
        }
    }

    private suspend fun calculateFreeSpaceInMB(): Long? = withContext(ioDispatcher) {
        runCatching {
            val dir = Environment.getExternalStorageDirectory()
            val stat = StatFs(dir.path)
            // Integer division floors to whole MB: 524,287,999 bytes gives 499, just under the
            // limit.
            stat.availableBytes / (1024 * 1024)
        }.getOrNull()
    }

    class DiskMemoryFragment() : DialogFragment() {
        companion object {
            const val TAG = "disk_memory_fragment"
            private const val KEY_REQUIRED_SPACE_MB = "required_space_mb"
        }

        // The shortfall is kept in the arguments, so the fragment the system re-creates through the
        // no-arg constructor after the process was killed shows it too.
        constructor(requiredSpaceMB: Long) : this() {
            arguments = bundleOf(KEY_REQUIRED_SPACE_MB to requiredSpaceMB)
        }

        /**
         * Read from the arguments on each access; requireArguments throws if the fragment has no
         * arguments.
         */
        private val requiredSpaceMB: Long
            get() = requireArguments().getLong(KEY_REQUIRED_SPACE_MB)

        override fun onCreate(savedInstanceState: Bundle?) {
            // Retaining the instance keeps it across configuration changes.
            setRetainInstance(true)
            super.onCreate(savedInstanceState)
            // Together with setCancelable(false) on the dialog, back presses and outside taps do
            // not close it; a check that finds enough space dismisses it.
            isCancelable = false
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return buildDialog()
        }

        private fun buildDialog(): Dialog {
            // Formats the full requirement and the current shortfall into the string resource.
            val message = getString(R.string.msg_free_space_requested,
                REQUIRED_FREE_SPACE_MB,
                requiredSpaceMB
            )

            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(message)
            builder.setCancelable(false)
            return builder.create()
        }
    }
}
