/*
 * Backs the legend list under one pie chart. updateData turns each PieEntry into a row holding the
 * entry's label and the palette color at the same index, then redraws all rows. Each row shows a
 * color swatch next to the title text.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.PieEntry
import ru.pelraro.android.optimum.core.R

internal class LegendAdapter(): RecyclerView.Adapter<LegendAdapter.ResultHolder>() {

    inner class ResultHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {

        private val _color: View = itemView.findViewById(R.id.colorView)
        private val _title: TextView = itemView.findViewById(R.id.title)

        fun setData(item: LegendData) {
            _color.setBackgroundColor(item.color)
            _title.text = item.title
        }
    }

    private val list = ArrayList<LegendData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_document_overview_chart_legend, parent, false)
        return ResultHolder(view, parent.context)
    }

    override fun onBindViewHolder(holder: ResultHolder, position: Int) {
        holder.setData(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Colors wrap by index, so with 20 colors the entry at index 20 reuses colors[0]. colors must
     * be non-empty whenever entries is non-empty, since index % 0 throws. The old rows are always
     * cleared first, so calling this again never appends duplicates.
     */
    fun updateData(entries: ArrayList<PieEntry>, colors: ArrayList<Int>) {
        list.clear()
        entries.forEachIndexed { index, entry ->
            list.add(LegendData(
                color = colors[index % colors.size],
                title = entry.label
            ))
        }
        notifyDataSetChanged()
    }

    /**
     * Holds one legend row: the slice color as an ARGB int and the entry's label unchanged.
     */
    data class LegendData(
        val color: Int,
        val title: String
    )
}
