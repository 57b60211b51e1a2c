/*
 * Lets the user edit a RealogramViewSettings object passed in the arguments, using four switches
 * and two pairs of radio buttons. Each change is written straight into that object and raises
 * isChanged. When OK is pressed or the dialog is cancelled, the edited settings and the flag go
 * back to the target fragment through onActivityResult with RESULT_OK. A result is delivered only
 * if a target fragment is set, as show does, and the arguments must carry the settings under
 * EXTRA_VIEW_SETTINGS.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.logic.recognition.realogram.RealogramViewSettings

class RealogramViewSettingsDialog : BaseDialogFragment() {

    companion object {

        const val EXTRA_VIEW_SETTINGS = "extra_view_settings"

        const val EXTRA_IS_CHANGED = "extra_is_changed"

        private const val TAG = "RealogramViewSettingsDialog"

        @JvmStatic
        fun newInstance(args: Bundle?): RealogramViewSettingsDialog {
            return RealogramViewSettingsDialog().apply { arguments = args }
        }

        /**
         * Registers the caller as the target fragment with its request code, then shows the dialog
         * in that fragment's parent fragment manager.
         */
        @JvmStatic
        fun show(fragment: Fragment, requestCode: Int, args: Bundle?) {
            val dialog = newInstance(args)
            dialog.setTargetFragment(fragment, requestCode)
            dialog.show(fragment.parentFragmentManager, TAG)
        }
    }

    private var _title: String? = null

    private lateinit var _viewSettings: RealogramViewSettings

    private var isChanged = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Retaining the instance keeps _viewSettings and isChanged across configuration changes.
        // Being cancelable lets a cancel reach onCancel.
        retainInstance = true
        isCancelable = true

        parseArguments(arguments)

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(_title)

        builder.setView(createView())

        builder.setPositiveButton(R.string.btn_ok) { _, _ ->
            sendResult()
            dismiss()
        }
        return builder.create()
    }

    /**
     * A cancel still returns the settings, so edits made before backing out reach the target.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendResult()
    }

    private fun parseArguments(args: Bundle?) {
        if (args == null)
            return

        // A title resource id takes precedence over a plain title string; with neither, the dialog
        // has no title.
        if (args.containsKey("title_resid"))
            _title = getString(args.getInt("title_resid"))
        else if (args.containsKey("title"))
            _title = args.getString("title")

        // If the key is missing, this cast throws. If args is null, _viewSettings is never set and
        // createView fails on first access.
        _viewSettings = args.getSerializable(EXTRA_VIEW_SETTINGS) as RealogramViewSettings
    }

    private fun sendResult() {
        if (targetFragment == null)
            return

        val result = Intent()

        // When arguments exist, the result is written into that same bundle, so the original
        // arguments travel back under KEY_BUNDLE together with the settings and the flag.
        val b = arguments ?: Bundle()

        b.putSerializable(EXTRA_VIEW_SETTINGS, _viewSettings)
        b.putBoolean(EXTRA_IS_CHANGED, isChanged)
        result.putExtra("KEY_BUNDLE", b)

        val target: Fragment? = targetFragment
        target?.onActivityResult(targetRequestCode, Activity.RESULT_OK, result)
    }

    private fun createView(): View {
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.dialog_realogram_view_settings, null)

        // Each control gets its initial state before its listener is attached, so filling in the
        // view does not mark the settings as changed.
        root.findViewById<SwitchCompat>(R.id.switchShelves).apply {
            isChecked = _viewSettings.isShowShelves
            setOnCheckedChangeListener { _, isChecked ->
                _viewSettings.isShowShelves = isChecked
                this@RealogramViewSettingsDialog.isChanged = true
            }
        }

        root.findViewById<SwitchCompat>(R.id.switchPOSMs).apply {
            isChecked = _viewSettings.isShowPOSMs
            setOnCheckedChangeListener { _, isChecked ->
                _viewSettings.isShowPOSMs = isChecked
                this@RealogramViewSettingsDialog.isChanged = true
            }
        }

        root.findViewById<SwitchCompat>(R.id.switchUnknown).apply {
            isChecked = _viewSettings.isShowUnknown
            setOnCheckedChangeListener { _, isChecked ->
                _viewSettings.isShowUnknown = isChecked
                this@RealogramViewSettingsDialog.isChanged = true
            }
        }

        root.findViewById<SwitchCompat>(R.id.switchIndexes).apply {
            isChecked = _viewSettings.isShowIndexes
            setOnCheckedChangeListener { _, isChecked ->
                _viewSettings.isShowIndexes = isChecked
                this@RealogramViewSettingsDialog.isChanged = true
            }
        }

        // Each pair maps a radio button id to the face shape it selects; the button matching the
        // current shape starts checked.
        listOf(
            R.id.radioButtonCircles to RealogramViewSettings.FacesShape.Circles,
            R.id.radioButtonRectangles to RealogramViewSettings.FacesShape.Rectangles
        ).forEach {
            root.findViewById<RadioButton>(it.first).apply {
                isChecked = _viewSettings.shapeFaces == it.second
                // Unchecking events are ignored, so only the button being chosen writes its value.
                setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        _viewSettings.shapeFaces = it.second
                        this@RealogramViewSettingsDialog.isChanged = true
                    }
                }
            }
        }

        // Same pattern, mapping the faces and columns buttons to product types.
        listOf(
            R.id.radioButtonFaces to RealogramViewSettings.ProductsType.Faces,
            R.id.radioButtonColumns to RealogramViewSettings.ProductsType.Stacks
        ).forEach {
            root.findViewById<RadioButton>(it.first).apply {
                isChecked = _viewSettings.typeProducts == it.second
                setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        _viewSettings.typeProducts = it.second
                        this@RealogramViewSettingsDialog.isChanged = true
                    }
                }
            }
        }

        return root
    }
}
