/*
 * Shows the full-size results table inside a dialog. getInstance writes a calculate flag, the
 * filter root guid and the selected agent index into the given bundle. onCreateView then places a
 * non-minified PerfectStoreTableFragment, built from those arguments, into the dialog's content
 * container. The dialog has no title and fills the screen width. If the normal show fails, show
 * falls back to a commit that tolerates state loss.
 */
package ru.pelraro.android.optimum.core.fragments.perfect_store_results

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import ru.pelraro.android.optimum.core.R

class PerfectStoreTableDialogFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun getInstance(args: Bundle, guid: String, selectedAgent: Int = -1): DialogFragment {
            // Writes into the caller's bundle rather than a copy, so the caller sees these keys
            // too.
            args.apply {
                putBoolean("extra_calculate", false)
                putString(PerfectStoreTableFragment.EXTRA_FILTER_ROOT_GUID, guid)
                putInt("extra_selected_agent_index", selectedAgent)
            }

            return PerfectStoreTableDialogFragment().apply { arguments = args }
        }

        const val TAG = "PerfectStoreTableDialogFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        retainInstance = true
        val content = inflater.inflate(R.layout.dialog_fragment, container, false)

        // A missing arguments bundle is replaced by an empty one, so the child fragment is still
        // created.
        val contentFragment = PerfectStoreTableFragment.getInstance(arguments ?: bundleOf(), false)
        childFragmentManager.beginTransaction().replace(R.id.content_container, contentFragment).commit()

        return content
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            manager.beginTransaction().run {
                add(this@PerfectStoreTableDialogFragment, tag)
                commitAllowingStateLoss()
            }
        }
    }
}
