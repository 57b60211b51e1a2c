/*
 * Shows a non-cancelable progress dialog whose text is the inherited message plus the time elapsed
 * since the dialog was created, refreshed once a second. The clock starts in newInstance. A Timer
 * posts updateTime to the UI thread; it is stopped in onPause and recreated in onResume. The start
 * time is kept across a pause, so paused time still counts. The stop button sends RESULT_OK, which
 * also stops the timer.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.dialog.OneButtonDialogFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionProgressDialog

class TimePassedWaitDialog : OneButtonDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle?): TimePassedWaitDialog {
            return TimePassedWaitDialog().apply {
                arguments = args
                // Starting the timer here records the start time at creation, before the dialog is
                // shown.
                startNewTimer()
            }
        }
    }

    private var alertDialog: RecognitionProgressDialog? = null

    private var task: Timer? = null

    private var timeOperationStartMillis: Long = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        retainInstance = true
        isCancelable = false

        parseArguments(arguments)

        alertDialog = RecognitionProgressDialog(context).apply {
            setProgressVisible(false)
            setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.recognition_stop)) { dialog, _ ->
                sendResult(Activity.RESULT_OK)
                dialog.cancel()
            }
        }

        return alertDialog!!
    }

    private fun startNewTimer() {
        timeOperationStartMillis = System.currentTimeMillis()
        startTimer()
    }

    private fun startTimer() {
        // A cancelled Timer cannot be rescheduled, so any previous one is cancelled and a new one
        // is created. This also avoids running two timers after onResume.
        stopTimer()

        task = Timer().apply {
            // The first tick runs immediately, then one runs every 1000 ms.
            schedule(SecondTask(), 0, 1000)
        }
    }

    private fun stopTimer() = task?.cancel()

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    private inner class SecondTask : TimerTask() {
        override fun run() {
            // This runs on the timer's thread; with no attached activity, nothing is posted.
            activity?.runOnUiThread { updateTime() }
        }
    }

    fun updateTime() {
        if (alertDialog == null || !isAdded) return

        val message = StringBuilder(message)
        message.append('\n')

        if (timeOperationStartMillis >= 0) {
            // For example, 125400 ms elapsed gives 125.4, which is truncated to 125 seconds.
            val timeSpent: Int = ((System.currentTimeMillis() - timeOperationStartMillis) / 1000.0).toInt()
            val formattedTime = RecognitionCoreHelper.formatTimeSpent(timeSpent)
            message.append(getString(R.string.recognition_time_spent, formattedTime))
        }

        alertDialog?.setMessage(message.toString())
    }

    override fun sendResult(resultCode: Int) {
        super.sendResult(resultCode)
        stopTimer()
    }
}
