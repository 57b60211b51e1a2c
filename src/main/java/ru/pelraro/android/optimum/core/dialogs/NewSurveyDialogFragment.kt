/*
 * Presents NewSurveyInfo entries from the arguments in a RecyclerView inside an AlertDialog and
 * reports the user's choice to a target fragment through onActivityResult. Tapping a card returns
 * RESULT_OK and tapping its plus control returns result code 1. Both put the chosen item in a
 * Bundle stored under "KEY_BUNDLE" with the key EXTRA_SELECTED. The cancel button returns
 * RESULT_CANCELED with no item. A companion AtomicBoolean, shared by all instances, is set by
 * show() and cleared in dismiss() and onCancel(), so isShowing() tells callers whether such a
 * dialog is open.
 */
package ru.pelraro.android.optimum.core.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.databinding.DialogRecyclerVerticalBinding
import ru.pelraro.android.optimum.core.databinding.ItemDialogNewSurveyBinding
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.survey.NewSurveyInfo

class NewSurveyDialogFragment : DialogFragment() {

    private var list: ArrayList<NewSurveyInfo> = arrayListOf()
    private lateinit var adapter: NewSurveyAdapter

    private fun parseArguments(arguments: Bundle?) {
        // The list is read from the "string_list" key written by show().
        list = arguments?.getSerializable("string_list") as ArrayList<NewSurveyInfo>
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        parseArguments(arguments)

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(createView())
        builder.setNegativeButton(R.string.btn_cancel) { _, _ -> sendResult(Activity.RESULT_CANCELED) }

        return builder.create()
    }

    private fun sendResult(resultCode: Int, item: NewSurveyInfo? = null) {
        // The dialog is dismissed before the target check, so it closes even when no target
        // fragment was set and no result is delivered.
        dismiss()
        if (targetFragment == null) return

        val intent = Intent()
        // Only results that carry an item get the nested bundle; the cancel result sends an empty
        // Intent.
        item?.run {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_SELECTED, item)
            intent.putExtra("KEY_BUNDLE", bundle)
        }
        // The result goes straight to the target's onActivityResult with the request code that was
        // given to show().
        targetFragment?.onActivityResult(targetRequestCode, resultCode, intent)
    }

    override fun dismiss() {
        // Clears the shared flag on every explicit close, including the closes made by sendResult.
        isShowing.set(false)
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling, for example with the back key, does not go through this fragment's
        // dismiss(), so the flag is also reset here. No result is sent to the target in this case.
        isShowing.set(false)
        super.onCancel(dialog)
    }

    private fun createView(): View {
        adapter = NewSurveyAdapter(requireContext(), list, object : NewSurveyClickListener {
            override fun onSurveyClick(item: NewSurveyInfo) = sendResult(Activity.RESULT_OK, item)
            // Code 1 equals Activity.RESULT_FIRST_USER, so the target can tell a plus tap apart
            // from RESULT_OK (-1) and RESULT_CANCELED (0).
            override fun onSurverPlusClick(item: NewSurveyInfo) = sendResult(1, item)
        })
        val binding = DialogRecyclerVerticalBinding.inflate(layoutInflater)
        binding.recycler.adapter = adapter

        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // If the divider drawable cannot be loaded, the decoration keeps its default divider.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.divider_blue_2, null)
        drawable?.run { decoration.setDrawable(this) }
        binding.recycler.addItemDecoration(decoration)
        return binding.root
    }

    private inner class NewSurveyAdapter(
        private val context: Context,
        private val list: List<NewSurveyInfo>,
        private val clickListener: NewSurveyClickListener
    ) : RecyclerView.Adapter<NewSurveyAdapter.NewSurveyViewHolder>() {

        inner class NewSurveyViewHolder(private val binding: ItemDialogNewSurveyBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(item: NewSurveyInfo) {
                with(binding) {
                    // Listeners are reassigned on every bind, so a recycled holder reports the
                    // item it currently shows.
                    background.setOnClickListener { clickListener.onSurveyClick(item) }
                    plus.setOnClickListener { clickListener.onSurverPlusClick(item) }
                    // A blank image path means no picture; any other path is resolved to a full
                    // file path through PathManager.
                    val file = item.image.takeIf { it.isNotBlank() }
                        ?.let { stringValue -> File(PathManager.getFullPath(stringValue)) }
                    // A missing file falls back to the placeholder. Setting the placeholder
                    // explicitly keeps a recycled holder from showing the previous row's image.
                    if (file != null && file.exists())
                        Glide
                            .with(binding.image.context)
                            .load(file)
                            .fitCenter()
                            .into(binding.image)
                    else binding.image.setImageResource(R.drawable.empty)
                    // Passed takes priority: a survey that is both passed and mandatory is shown
                    // green, a mandatory survey not yet passed is red, and all others are white.
                    binding.background.setCardBackgroundColor(
                        ContextCompat.getColor(
                            this@NewSurveyAdapter.context, when {
                                item.isPassed -> R.color.green_light_pale
                                item.isMandatory -> R.color.red_light_pale
                                else -> R.color.white
                            }
                        )
                    )
                    text.text = item.name()
                }
            }
        }

        /**
         * Rows are inflated with the enclosing fragment's layoutInflater. attachToRoot is false
         * because RecyclerView adds the row to its parent itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewSurveyViewHolder =
            NewSurveyViewHolder(
                ItemDialogNewSurveyBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )

        override fun onBindViewHolder(holder: NewSurveyViewHolder, position: Int) =
            holder.bind(list[position])

        override fun getItemCount(): Int = list.size
    }

    interface NewSurveyClickListener {
        fun onSurveyClick(item: NewSurveyInfo)
        fun onSurverPlusClick(item: NewSurveyInfo)
    }

    companion object {
        private const val TAG = "NewSurveyDialogFragment"

        const val EXTRA_SELECTED = "extra_selected"

        /**
         * Shared across all instances so callers can check whether any survey dialog is up; it is
         * cleared through dismiss() or when the dialog is cancelled.
         */
        private val isShowing = AtomicBoolean(false)

        fun isShowing(): Boolean = isShowing.get()

        @JvmStatic
        fun show(fragment: Fragment, requestCode: Int, list: ArrayList<NewSurveyInfo>) {
            NewSurveyDialogFragment().apply {
                val bundle = Bundle()
                // The list travels in the arguments Bundle, which the fragment framework keeps
                // when the fragment is recreated.
                bundle.putSerializable("string_list", list)
                arguments = bundle
                setTargetFragment(fragment, requestCode)

                // show() only schedules a fragment transaction, so the flag is set before the
                // dialog actually appears, and isShowing() reports true straight away.
                show(fragment.parentFragmentManager, TAG)
                isShowing.set(true)
            }
        }
    }
}
