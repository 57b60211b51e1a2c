/*
 * Shows survey results in a RecyclerView, one row per SurveyResultInfo, and passes row clicks to
 * the ClickListener given at construction. updateData swaps the whole list and tells the adapter
 * about it. Each row shows the name, the date, the performer, and client and address lines only
 * when those are present. It also shows a thumbnail that Glide loads from a path resolved by
 * PathManager, or a placeholder drawable when there is no image.
 */
package ru.pelraro.android.optimum.core.listitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File
import java.text.DateFormat
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.SurveysListData
import ru.pelraro.android.optimum.core.databinding.ItemSurveysListBinding
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.survey.SurveyResultInfo

class SurveysListAdapter(private val clickListener: ClickListener) :
    RecyclerView.Adapter<SurveysListAdapter.SurveysListViewHolder>() {

    private val list = mutableListOf<SurveyResultInfo>()
    private val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

    /**
     * The removal is announced before clear(), while size still holds the old count, and the
     * insertion after addAll with the new count. So replacing 3 rows with 5 reports 3 removed from
     * 0 and then 5 inserted at 0.
     */
    fun updateData(data: SurveysListData) {
        list.run {
            notifyItemRangeRemoved(0, size)
            clear()
            addAll(data.list)
            notifyItemRangeInserted(0, size)
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SurveysListViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveysListViewHolder {
        val binding = ItemSurveysListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false)
        return SurveysListViewHolder(binding)
    }

    inner class SurveysListViewHolder(private val binding: ItemSurveysListBinding)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * Recycled holders are bound again, so every view is set on every path, and the listener
         * is set again so that it captures the current item.
         */
        fun bind(item: SurveyResultInfo) = with(binding) {
            root.setOnClickListener { clickListener.onClick(item) }
            val context = root.context

            text.text = item.name()
            date.text = context.getString(R.string.survey_list_date, dateFormat.format(item.date))
            performer.text = context.getString(R.string.survey_list_permormer, item.agentName)
            setTextAndVisibility(client, R.string.survey_list_client, item.clientName)
            setTextAndVisibility(address, R.string.survey_list_address, item.clientAddress)

            val file = item.image.takeIf { it.isNotBlank() }?.let { File(PathManager.getFullPath(it)) }
            if (file != null && file.exists()) {
                Glide.with(image.context)
                    .load(file)
                    .fitCenter()
                    .into(image)
            } else {
                // Clearing cancels any pending Glide load into this recycled view, so an earlier
                // row's image cannot replace the placeholder later.
                Glide.with(image.context).clear(image)
                image.setImageResource(R.drawable.empty)
            }
        }

        /**
         * A null or blank value makes the inner run yield null, so the elvis branch hides the view
         * with GONE. Otherwise the value is put into the prefix string and the view is shown.
         */
        private fun setTextAndVisibility(textView: TextView, @StringRes prefix: Int, value: String?) = run {
            value?.takeIf { it.isNotBlank() }?.run {
                textView.text = textView.context.getString(prefix, this)
                textView.visibility = View.VISIBLE
            }
        } ?: run {
            textView.visibility = View.GONE
        }
    }

    fun interface ClickListener {
        fun onClick(info: SurveyResultInfo)
    }
}
