/*
 * Shows a non-cancelable hint dialog for a document type. The hint message is rendered as HTML
 * with clickable links, and a checkbox saves its state through DocumentHint on every toggle. When
 * the arguments mark this as the first showing, a java.util.Timer ticks once a second on a
 * background thread and posts updateTime to the UI thread. updateTime keeps the positive button
 * disabled, with a countdown label, until TIME has passed since the recorded start. The timer
 * stops in onPause and when a result is sent, and restarts in onResume against the same start
 * time, so pausing does not reset the countdown.
 */
package ru.pelraro.android.optimum.core.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import ru.pelraro.android.optimum.baseui.dialog.OneButtonDialogFragment
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.util.DocumentHint

class DocumentHintDialogFragment : OneButtonDialogFragment() {

    private var alertDialog: AlertDialog? = null
    private var task: Timer? = null
    private var docTypeId = -1
    private var isDoNotShow = false
    private var isFistTime = false
    private var timeOperationStartMillis: Long = 0


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Retaining the instance keeps timeOperationStartMillis and the other fields across
        // configuration changes. Because isCancelable is false, the dialog closes only through the
        // positive button.
        retainInstance = true
        isCancelable = false

        parseArguments(arguments)

        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.document_hint_dialog_title)

        val view = requireActivity().layoutInflater.inflate(R.layout.document_hint_dialog, null)
        dialogBuilder.setView(view)

        // Escaped line breaks in the hint text become HTML breaks
        val message = message!!
                .replace("\\n", "<br>")

        val descriptionView = view.findViewById<TextView>(R.id.message)!!
        // A loading text is shown first; the HTML is rendered only in the show listener below.
        descriptionView.text = getString(R.string.baseui_load_data)

        val doNotShowCheckbox = view.findViewById<CheckBox>(R.id.checkBox)!!
        // Each toggle is written through DocumentHint immediately, not when the dialog closes.
        doNotShowCheckbox.isChecked = isDoNotShow
        doNotShowCheckbox.setOnCheckedChangeListener { _, isChecked ->
            isDoNotShow = isChecked
            DocumentHint.setDoNotShow(docTypeId, isDoNotShow)
        }

        dialogBuilder.setPositiveButton(getString(R.string.document_hint_dialog_button)) { _, _ -> sendResult(Activity.RESULT_OK) }

        val alertDialog = dialogBuilder.create()
        alertDialog.setOnShowListener {
            // LinkMovementMethod makes links in the rendered HTML respond to taps.
            descriptionView.movementMethod = LinkMovementMethod.getInstance()
            descriptionView.text = HtmlUtil.toHtml(message, dialogBuilder.context, descriptionView, false)
        }

        this.alertDialog = alertDialog
        return alertDialog

    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        arguments?.let {
            docTypeId = it.getInt(EXTRA_DOC_TYPEID, docTypeId)
            isDoNotShow = it.getBoolean(EXTRA_DO_NOT_SHOW, isDoNotShow)
            isFistTime = it.getBoolean(EXTRA_FIRST_TIME, isFistTime)
        }
    }

    private fun startNewTimer() {
        timeOperationStartMillis = System.currentTimeMillis()
        startTimer()
    }

    private fun startTimer() {
        // Only first-time hints get a countdown; otherwise the positive button keeps its normal
        // text and enabled state.
        if (!isFistTime) return
        // The previous timer is cancelled first, so repeated onResume calls do not leave two
        // timers ticking.
        stopTimer()
        task = Timer()
        task?.schedule(SecondTask(), 0, 1000)
    }

    private fun stopTimer() {
        task?.cancel()
    }

    override fun onPause() {
        super.onPause()

        stopTimer()
    }

    override fun onResume() {
        super.onResume()

        startTimer()
    }

    fun updateTime() {
        if (alertDialog != null && isAdded) {
            // Seconds left until the positive button is unlocked
            val pos = (TIME - min((System.currentTimeMillis() - timeOperationStartMillis), TIME)).toDouble() / 1000
            val button = alertDialog?.getButton(Dialog.BUTTON_POSITIVE)
            if (button != null) {
                if (pos.toInt() <= 0) {
                    button.text = getString(R.string.document_hint_dialog_button)
                    button.isEnabled = true
                } else {
                    button.text = getString(R.string.document_hint_dialog_button_timed, pos.toInt())
                    button.isEnabled = false
                }
            }
        }
    }


    private inner class SecondTask : TimerTask() {
        override fun run() {
            // run executes on the Timer's thread, so the view update is posted to the UI thread.
            // If the fragment has no activity, that tick is skipped.
            activity?.runOnUiThread { updateTime() }
            // The tick that finds TIME exceeded still posts one last update, then cancels this
            // task.
            if (timeOperationStartMillis + TIME < System.currentTimeMillis()) cancel()
        }
    }


    override fun sendResult(resultCode: Int) {
        super.sendResult(resultCode)
        stopTimer()
    }

    companion object {
        const val EXTRA_DOC_TYPEID = "extra_doctypeid"
        const val EXTRA_DO_NOT_SHOW = "extra_do_not_show"
        const val EXTRA_FIRST_TIME = "extra_first_time"
        private const val TIME: Long = 5000

        @JvmStatic
        fun newInstance(arguments: Bundle?): DocumentHintDialogFragment {
            val fragment = DocumentHintDialogFragment()
            fragment.arguments = arguments

            if (arguments != null) {
                val firstTime = arguments.getBoolean(EXTRA_FIRST_TIME, false)
                if (firstTime) {
                    // startTimer returns at once here because isFistTime is parsed from the
                    // arguments only in onCreateDialog. So this call only records the start time,
                    // and ticking begins in onResume.
                    fragment.startNewTimer()
                }
            }

            return fragment
        }
    }
}
