/*
 * Lists the values wrapped by EnumerablesList.notSpecified as a single-choice list and stores the
 * pick in the shared currentValues map under attrId. A click replaces the whole set with the
 * clicked value, so after any click the set holds exactly one entry. Every row is then redrawn so
 * the check mark moves.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedHashSet

import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList
import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.core.databinding.ItemChoiceSingleBinding

internal class EnumerableSingleChoiceAdapter(
    context: Context,
    private val layoutInflater: LayoutInflater,
    private val attrId: Int,
    private val currentValues: SparseArray<LinkedHashSet<IValue>>,
    values: List<IValue>
) : RecyclerView.Adapter<EnumerableSingleChoiceAdapter.EnumerableViewHolder>() {

    private val items: EnumerablesList = EnumerablesList.notSpecified(context, values)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnumerableViewHolder {
        val binding = ItemChoiceSingleBinding.inflate(layoutInflater, parent, false)
        return EnumerableViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: EnumerableViewHolder, position: Int) {
        val value = items[position]
        holder.bind(value)
    }

    inner class EnumerableViewHolder(private val binding: ItemChoiceSingleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(value: IValue) {
            binding.checktext.text = value.name()
            var isChecked = currentValues[attrId]?.contains(value) == true
            if (value.id() == -1 && !isChecked) { // "not specified" entry is checked when nothing is selected
                // With no set yet for attrId, or an empty one, the id -1 row shows as checked;
                // once another value is stored it does not.
                isChecked = currentValues[attrId]?.isEmpty() ?: true
            }
            binding.checktext.isChecked = isChecked
            binding.checktext.setOnClickListener {
                val list = currentValues[attrId] ?: LinkedHashSet<IValue>().also {
                    currentValues.put(attrId, it)
                }
                // Clicking the row already chosen leaves the set unchanged; otherwise clear then
                // add swaps the pick, e.g. {A} becomes {B}. Choosing the id -1 row stores that
                // value too, so a click never leaves the set empty.
                if (!list.contains(value)) {
                    list.clear()
                    list.add(value)
                }
                // All rows rebind because the previously checked row, wherever it is, must lose
                // its mark.
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }
}
