/*
 * Shows a non-cancelable progress dialog whose message is followed by the time elapsed since the
 * dialog was created, refreshed every second, with a single stop button. newInstance records the
 * start time and starts a Timer. onPause cancels the Timer and onResume schedules a new one,
 * keeping the original start time. Each tick hops to the UI thread to rebuild the message.
 * Pressing the button sends RESULT_OK, stops the timer and cancels the dialog.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import java.util.Timer
import java.util.TimerTask
import ru.pelraro.android.optimum.baseui.dialog.OneButtonDialogFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper

/**
 * Диалог ожидания с указанием времени.
 */
class TimePassedWaitDialog : OneButtonDialogFragment() {

    private var alertDialog: RecognitionProgressDialog? = null
    private var task: Timer? = null

    private var timeOperationStartMillis: Long = 0L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Retaining the instance keeps timeOperationStartMillis across configuration changes, so
        // the elapsed time keeps counting.
        retainInstance = true
        isCancelable = false

        parseArguments(arguments)

        val dlg = RecognitionProgressDialog(context)
        dlg.setProgressVisible(false)
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.recognition_stop)) {
            dialog, which ->
            sendResult(Activity.RESULT_OK)
            dialog.cancel()
        }

        alertDialog = dlg

        return dlg
    }

    inner class SecondTask : TimerTask() {
        override fun run() {
            // Runs on the Timer thread; when the fragment has no activity the tick is dropped.
            activity?.runOnUiThread { updateTime() }
        }
    }

    private fun startNewTimer() {
        timeOperationStartMillis = System.currentTimeMillis()
        startTimer()
    }

    private fun startTimer() {
        // Cancelling first ensures only one Timer ticks at a time.
        stopTimer()

        task = Timer()
        // Delay 0 gives an immediate first update, then one every 1000 ms.
        task?.schedule(SecondTask(), 0, 1000)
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

    fun updateTime() {
        if (alertDialog == null || !isAdded)
            return

        val str = StringBuilder(message)
        str.append('\n')

        if (timeOperationStartMillis >= 0) {
            val time = System.currentTimeMillis() - timeOperationStartMillis
            // Elapsed time is truncated to whole seconds, so 65400 ms becomes 65.
            val timeStr = RecognitionCoreHelper.formatTimeSpent((time / 1000.0).toInt())
            str.append(getString(R.string.recognition_time_spent, timeStr))
        }
        alertDialog?.setMessage(str.toString())
    }

    override fun sendResult(resultCode: Int) {
        super.sendResult(resultCode)
        stopTimer()
    }


    companion object {
        @JvmStatic
        fun newInstance(args: Bundle) = TimePassedWaitDialog().apply {
            this.arguments = args

            startNewTimer()
        }
    }

}
