/*
 * Extends the two-button dialog with a checkbox, and keeps the positive button disabled until that
 * checkbox is ticked. parseArguments reads an optional label resource for the checkbox.
 * createCustomView inflates the layout and links the checkbox state to the positive button.
 * onCreateDialog saves the AlertDialog and disables the button whenever it is shown. The checkbox
 * listener reaches the button only through that saved dialog field.
 */
package ru.pelraro.android.optimum.baseui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox

import ru.pelraro.android.optimum.baseui.R

class TwoButtonWithCheckboxDialogFragment : TwoButtonDialogFragment() {

    /**
     * Stays empty when the arguments carry no label resource.
     */
    private var checkboxText: String = ""
    private var checkBox: CheckBox? = null
    private var dialog: AlertDialog? = null

    override fun parseArguments(args: Bundle) {
        super.parseArguments(args)

        // A value of -1 marks the key as absent, so no string lookup is made.
        args.getInt("checkbox_text_resid", -1)
            .takeIf { it != -1 }
            ?.let {
                checkboxText = getString(it)
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val result = super.onCreateDialog(savedInstanceState)

        (result as? AlertDialog)?.let { alertDialog ->
            dialog = alertDialog
            // Runs on every show, so the positive button always starts disabled until the user
            // ticks the checkbox.
            alertDialog.setOnShowListener {
                val okButton: Button? = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                okButton?.isEnabled = false
            }
        }

        return result
    }

    override fun createCustomView(inflater: LayoutInflater): View {
        val result =
            inflater.inflate(R.layout.dialog_two_button_with_checkbox, null)

        checkBox = result.findViewById(R.id.dialog_checkbox)
        checkBox?.text = checkboxText

        // Looks up the button at toggle time through the saved dialog, so it only acts once
        // onCreateDialog has stored the AlertDialog.
        checkBox?.setOnCheckedChangeListener { compoundButton, nowChecked ->
            val okButton: Button? = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton?.isEnabled = nowChecked
        }

        return result
    }

    companion object {
        fun newInstance(args: Bundle): TwoButtonWithCheckboxDialogFragment {
            val result = TwoButtonWithCheckboxDialogFragment()
            result.arguments = args
            return result
        }
    }
}
