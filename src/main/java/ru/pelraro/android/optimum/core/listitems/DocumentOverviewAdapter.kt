/*
 * Shows one list row per overview group, each with a title, a dropdown arrow, a pie chart and a
 * nested legend list. update replaces the whole backing list and redraws every row.
 * onBindViewHolder hands the item to ResultHolder.setData, which builds the pie entries and then
 * either draws the chart and legend or hides both, depending on item.isVisible. Tapping a title
 * passes the item to the ClickListener and then rebinds that row, so any change the listener makes
 * to the item, such as its isVisible flag, appears on rebind.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.charts.StatusPieChart
import ru.pelraro.android.optimum.core.data.DocumentOverviewData

class DocumentOverviewAdapter(val context: Context, val clickListener: ClickListener) :
    RecyclerView.Adapter<DocumentOverviewAdapter.ResultHolder>() {
    private val mainArray = ArrayList<DocumentOverviewData.OverviewItem>()

    /**
     * Palette shared by the slices and the legend in the same order, so slice i and legend row i
     * get the same color. The legend wraps past 20 entries by index modulo the list size.
     */
    private val colors = arrayListOf(
        0xFF5B9BD5.toInt(), 0xFFED7D31.toInt(), 0xFFA5A5A5.toInt(),
        0xFFFFC000.toInt(), 0xFF4472C4.toInt(), 0xFF70AD47.toInt(),
        0xFF255E91.toInt(), 0xFF9E480E.toInt(), 0xFF636363.toInt(),
        0xFF997300.toInt(), 0xFF264478.toInt(), 0xFF43682B.toInt(),
        0xFF7CAFDD.toInt(), 0xFFF1975A.toInt(), 0xFFB7B7B7.toInt(),
        0xFFFFCD33.toInt(), 0xFF698ED0.toInt(), 0xFF8CC168.toInt(),
        0xFF327DC2.toInt(), 0xFFD26012.toInt(),
    )

    interface ClickListener {
        fun onClick(item: DocumentOverviewData.OverviewItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_document_overview_chart, parent, false)
        return ResultHolder(view, parent.context)
    }

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        holder.setData(mainArray[position])
    }

    override fun getItemCount(): Int {
        return mainArray.size
    }

    /**
     * The elements are copied into mainArray, so later adds or removals on newList are not seen
     * until update is called again. Changes made to the item objects themselves do show on the
     * next bind.
     */
    fun update(newList: List<DocumentOverviewData.OverviewItem>) {
        mainArray.clear()
        mainArray.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Inner, so it can reach the outer clickListener, colors and notifyItemChanged. Each holder
     * owns its own LegendAdapter, which it reuses across binds.
     */
    inner class ResultHolder(itemView: View, val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        private val _chart: StatusPieChart = itemView.findViewById(R.id.chart)
        private val _title: TextView = itemView.findViewById(R.id.chart_title)
        private val _dropDown: ImageView = itemView.findViewById(R.id.dropdown)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler)
        private val adapter = LegendAdapter()

        init {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }

        fun setData(item: DocumentOverviewData.OverviewItem) {
            _title.text = item.groupName
            // The listener is set again on every bind so it captures the item currently shown, not
            // the one from an earlier bind of this recycled holder.
            _title.setOnClickListener {
                clickListener.onClick(item)
                notifyItemChanged(adapterPosition)
            }

            val entries = ArrayList<PieEntry>()

            // Label example: value 25 and sum 200 give "Name 12% (25/200)", because 100*25/200 =
            // 12.5 is truncated to 12 by toInt. The amounts are formatted by ToString.amount. The
            // value object is stored as the entry's data for the value formatter below.
            item.values.forEach {
                entries.add(
                    PieEntry(
                        it.value.toFloat(),
                        "${it.valueName} ${((100 * it.value) / item.sum).toInt()}% (${ToString.amount(it.value)}/${ToString.amount(item.sum)})",
                        null,
                        it
                    )
                )
            }
            // The chart is configured again on each bind because a recycled holder may last have
            // shown a different item.
            if (item.isVisible) {
                _dropDown.rotation = 0f
                _chart.visibility = View.VISIBLE
                _chart.setDrawHoleEnabled(false)
                _chart.setRotationEnabled(true)
                // The chart's built-in legend is turned off; the nested RecyclerView shows the
                // legend instead.
                val l: Legend = _chart.legend
                l.isEnabled = false

                val dataSet = PieDataSet(entries, "")
                // Labels sit outside the slices on two-part leader lines, which start at 90% of
                // the radius.
                dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                dataSet.sliceSpace = 2f
                dataSet.colors = colors
                dataSet.valueLinePart1OffsetPercentage = 90f
                dataSet.valueLinePart1Length = 0.5f
                dataSet.valueLinePart2Length = 0.2f

                val data = PieData(dataSet)
                data.setValueTextSize(11f)
                // The slice text is the name and the truncated percent on two lines, read back
                // from entry.data. The cast relies on every entry above being built with an
                // OverviewItemValue.
                data.setValueFormatter { _, entry, _, _ ->
                    "${(entry.data as DocumentOverviewData.OverviewItemValue).valueName}\n${(((entry.data as DocumentOverviewData.OverviewItemValue).value * 100) / item.sum).toInt()}%"
                }
                data.setValueTextColor(Color.BLACK)
                _chart.data = data
                _chart.invalidate()
                _chart.animateY(300, Easing.EasingOption.EaseInOutQuad)

                recyclerView.visibility = View.VISIBLE
                // The legend rows receive the full entry labels, including amounts, together with
                // the same palette as the slices.
                adapter.updateData(entries, colors)
            } else {
                // When collapsed, the arrow is flipped and both the chart and the legend are GONE,
                // so they take no space in the row.
                _dropDown.rotation = 180f
                _chart.visibility = View.GONE
                recyclerView.visibility = View.GONE
            }
        }
    }

    private fun getDp(dp: Number): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}
