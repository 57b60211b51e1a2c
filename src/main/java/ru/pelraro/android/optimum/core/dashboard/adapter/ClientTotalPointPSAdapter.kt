/*
 * Shows a list of point totals, each as a title, a date subtitle and an animated bar chart with
 * plan and trigger marks. setData replaces the whole list and triggers a full rebind.
 * onBindViewHolder then passes each entry to its ViewHolder, which fills the views. The date
 * formatter and the decimal formatter are created once per adapter and shared by every holder.
 */
package ru.pelraro.android.optimum.core.dashboard.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.charts.CustomChartView
import ru.pelraro.android.optimum.core.dashboard.data.ClientTotalPointPSData
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData

class ClientTotalPointPSAdapter(
    private val context: Context
) :
    RecyclerView.Adapter<ClientTotalPointPSAdapter.ViewHolder>() {

    private val psList = ArrayList<ClientTotalPointPSData.TotalPointPS>()
    /**
     * Prints the day and the short month name in the device locale.
     */
    private val dateFormat = SimpleDateFormat("d MMM", Locale.getDefault())
    /**
     * Every chart gets this same formatter, so all rows print numbers the same way.
     */
    private val format = PerfectStoreFragmentData.getDecimalFormat()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<ClientTotalPointPSData.TotalPointPS>) {
        psList.clear()
        psList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_client_perfect_store, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(psList[position])
    }

    override fun getItemCount(): Int = psList.size

    private fun getFormatted(value: Float): String = format.format(value)

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        // The layout must contain these ids; a missing one throws when the holder is created.
        private val title: TextView = view.findViewById(R.id.chart_title)!!
        private val subtitle: TextView = view.findViewById(R.id.chart_subtitle)!!
        private val chart: CustomChartView = view.findViewById(R.id.chart)!!

        fun setData(item: ClientTotalPointPSData.TotalPointPS) {
            title.text = item.name
            // Builds the subtitle as the date plus an optional comment in parentheses, so a
            // comment "late" gives a subtitle like "5 Mar (late)".
            subtitle.text = StringBuilder(dateFormat.format(item.date)).apply {
                if (item.comment.isNotEmpty()) {
                    append(" (")
                    append(item.comment)
                    append(')')
                }
            }.toString()

            chart.apply {
                setDecimalFormat(this@ClientTotalPointPSAdapter.format)
                setValue(item.value)
                setMax(item.maxValue)

                // Holders are recycled, so marks from the previous item must be removed before new
                // ones are added.
                clearMarks()
                // The plan mark appears only for a positive plan, while the trigger mark is always
                // added, even when it is zero.
                if (item.plan > 0) {
                    addMarks(
                        CustomChartView.MarkValue(
                            item.plan,
                            ContextCompat.getColor(context, R.color.blue)
                        )
                    )
                }
                addMarks(
                    CustomChartView.MarkValue(
                        item.trigger,
                        ContextCompat.getColor(context, R.color.green)
                    )
                )

                // Runs on every bind, so the bar animates again each time a row is scrolled back
                // into view.
                animateAppearing()
            }
        }
    }
}
