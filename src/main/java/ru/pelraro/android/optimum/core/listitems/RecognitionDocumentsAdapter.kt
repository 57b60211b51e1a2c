/*
 * Shows a checkable list of recognition document types taken from a RecognitionDocumentsData, one
 * CheckedTextView row per type. updateData keeps the data object and rebuilds the row list,
 * pairing each type with an ObjId. Each row reads its checked state from that same data object.
 * Unless the data is read-only, a tap toggles the state there and redraws only that row.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.RecognitionDocumentsData
import ru.pelraro.android.optimum.logic.DocumentType

internal class RecognitionDocumentsAdapter : RecyclerView.Adapter<RecognitionDocumentsAdapter.DetailsHolder>() {


    data class Detail(val type: DocumentType, val objId: ObjId)

    /**
     * Mirrors data.list in the same order, so a row position is also the index of its type.
     */
    private val list = ArrayList<Detail>()
    /**
     * Null until the first updateData, but the list is empty then too, so no row is bound without
     * data.
     */
    private var data: RecognitionDocumentsData? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_multiple_choice, parent, false)
        return DetailsHolder(view, parent.context)
    }

    override fun onBindViewHolder(holder: DetailsHolder, position: Int) {
        val item = list[position]
        holder.bind(item, data)
    }

    override fun getItemCount() = list.size

    fun updateData(data: RecognitionDocumentsData) {
        this.data = data
        list.clear()

        // 9 is the object type of recognition document types
        list.addAll(data.list.map { Detail(it, ObjId(9, it.id())) })

        // The whole list is replaced, so every row is refreshed rather than a computed range.
        notifyDataSetChanged()
    }

    inner class DetailsHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        private val _title = itemView.findViewById<CheckedTextView>(R.id.checktext)

        fun bind(item: Detail, data: RecognitionDocumentsData?) {
            _title.text = item.type.name()
            // With no data, a row shows as unchecked.
            _title.isChecked = data?.isChecked(item.objId) ?: false

            if (data?.isReadOnly == true) {
                _title.isEnabled = false
                // Holders are recycled, so a holder bound earlier as editable would keep its
                // toggle listener unless it is cleared here.
                _title.setOnClickListener(null)
            } else {
                _title.isEnabled = true
                _title.setOnClickListener {
                    data?.toggle(item.objId)
                    // Reads the position at click time rather than capturing it at bind, so the
                    // right row is redrawn after the list shifts.
                    notifyItemChanged(adapterPosition)
                }
            }
        }
    }

}
