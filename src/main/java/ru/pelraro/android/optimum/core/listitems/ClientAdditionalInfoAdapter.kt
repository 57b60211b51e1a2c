/*
 * Binds each ClientAdditionalInfo item to a card with its title, a short date-time and a table
 * built in code. Setting items reports a full removal and then a full insertion, so the
 * RecyclerView rebinds every row. Each bind rebuilds the table from scratch. It adds a blue header
 * row of column names, then one plain row per data row. Every cell is inflated from the same cell
 * layout.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.logic.ClientAdditionalInfo

class ClientAdditionalInfoAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    var items: List<ClientAdditionalInfo.Item> = emptyList()
        set(value) {
            // The rows shown before are reported removed, then the new ones inserted.
            val oldSize = field.size
            // The field is replaced before notifying, so getItemCount already reports the new
            // size. For example, 3 old and 2 new items give remove(0, 3) then insert(0, 2).
            field = value
            if (oldSize > 0) {
                notifyItemRangeRemoved(0, oldSize)
            }
            if (value.isNotEmpty()) {
                notifyItemRangeInserted(0, value.size)
            }
        }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_client_additional_info, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.textTableName?.text = item.title
        holder.textDate?.text = ToString.dateTimeShort(item.date)
        val table = holder.table
        fillTable(table, item.table)
    }

    private fun fillTable(table: TableLayout, data: ClientAdditionalInfo.Table?) {

        // Recycled holders still hold the previous item's rows, so they are cleared first; a null
        // table leaves the card's table empty.
        table.removeAllViews()

        if (data == null) {
            return
        }
        // With both flags set, columns shrink to fit the width and stretch to fill it.
        table.setShrinkAllColumns(true)
        table.setStretchAllColumns(true)

        val inflater = LayoutInflater.from(context)

        val titleRow = createTableRow(true)
        // Header cells get white bold text over the blue row background set in createTableRow.
        for (i in 0 until data.columns.size) {
            val cell = inflater.inflate(R.layout.cell_client_additional_info_text, null)
            val cellText = cell.findViewById(R.id.text) as TextView
            cellText.text = data.columns[i]
            cellText.setTextColor(ContextCompat.getColor(context, R.color.white))
            cellText.setTypeface(null, Typeface.BOLD)
            titleRow.addView(cell)
        }
        table.addView(titleRow)

        for (row in data.rows) {

            val tableRow = createTableRow(false)

            // Each string in a row becomes one cell, in order.
            for (rowCell in row) {
                val cellView = inflater.inflate(R.layout.cell_client_additional_info_text, null)
                val cellText = cellView.findViewById(R.id.text) as TextView
                cellText.text = rowCell
                tableRow.addView(cellView)

            }
            table.addView(tableRow)
        }
    }

    /**
     * Only a title row gets the blue background. Every row gets vertical dividers between its
     * cells, not at the edges.
     */
    private fun createTableRow(title: Boolean): TableRow {
        val tableRow = TableRow(context)
        if (title) {
            tableRow.setBackgroundColor(ContextCompat.getColor(context, R.color.blue))
        }
        tableRow.dividerDrawable = ContextCompat.getDrawable(context, R.drawable.table_divider_vertical)
        tableRow.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        return tableRow
    }


}
