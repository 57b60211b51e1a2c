/*
 * Displays a list of plain strings, one TextView row per Detail. updateData replaces the whole
 * list and rebinds every row, and an empty list leaves zero rows.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.pelraro.android.optimum.core.R

internal class DetailsAdapter : RecyclerView.Adapter<DetailsAdapter.DetailsHolder>() {

    data class Detail(
        val text: String
    )

    private val list = ArrayList<Detail>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsHolder =
        DetailsHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_client_salesrules_detail,
                parent,
                false
            ),
            parent.context
        )

    override fun onBindViewHolder(holder: DetailsHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * The caller's list is copied. After this call itemCount shows at once whether anything was
     * given, which ClientSalesRulesAdapter uses to hide empty blocks.
     */
    fun updateData(conditions: List<Detail>) {
        list.clear()
        list.addAll(conditions)
        notifyDataSetChanged()
    }

    inner class DetailsHolder(itemView: View, val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        private val _title: TextView = itemView.findViewById(R.id.text)

        fun bind(item: Detail) {
            _title.text = item.text
        }
    }
}
