/*
 * Caches the title, date and table views of one item card. Title and date may be absent, while a
 * missing table makes the cast throw.
 */
package ru.pelraro.android.optimum.core.listitems

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import ru.pelraro.android.optimum.core.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textTableName = view.findViewById(R.id.textTitle) as TextView?
    val textDate = view.findViewById(R.id.textDate) as TextView?
    val table: TableLayout = view.findViewById(R.id.table) as TableLayout
}
