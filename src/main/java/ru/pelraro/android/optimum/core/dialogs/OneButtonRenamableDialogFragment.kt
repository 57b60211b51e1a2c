/*
 * A one-button dialog whose positive button label can be set through the arguments Bundle, under
 * the key "button_positive_resid", and otherwise defaults to the OK string. Pressing the button
 * sends RESULT_OK through sendResult. The companion show attaches the arguments, makes the parent
 * fragment the target with the given request code, and shows the dialog.
 */
package ru.pelraro.android.optimum.core.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle

import androidx.fragment.app.Fragment

import ru.pelraro.android.optimum.baseui.R
import ru.pelraro.android.optimum.baseui.dialog.OneButtonDialogFragment

/**
 * Диалог, отличающийся от одиночной кнопки тем, что позваляет переименовывать кнопку
 */
class OneButtonRenamableDialogFragment : OneButtonDialogFragment() {
    private var positiveButtonResId = R.string.baseui_btn_ok

    override fun createButtons(dialog: AlertDialog.Builder?) {
        dialog?.setPositiveButton(positiveButtonResId) { _, _ -> sendResult(Activity.RESULT_OK) }
    }

    override fun parseArguments(args: Bundle?) {
        // With null arguments neither the base parsing nor the label override runs, so the button
        // keeps the OK label.
        if (args == null)
            return
        super.parseArguments(args)

        if (args.containsKey("button_positive_resid"))
            positiveButtonResId = args.getInt("button_positive_resid")
    }

    companion object {
        @JvmStatic
        fun show(parent: Fragment, requestCode: Int, args: Bundle?) {
            // If the parent has no fragment manager, nothing is shown.
            val fm = parent.fragmentManager ?: return
            val dlg = OneButtonRenamableDialogFragment().apply { arguments = args }
            dlg.setTargetFragment(parent, requestCode)
            dlg.show(fm, "OneButtonDialogFragment")
        }
    }
}
