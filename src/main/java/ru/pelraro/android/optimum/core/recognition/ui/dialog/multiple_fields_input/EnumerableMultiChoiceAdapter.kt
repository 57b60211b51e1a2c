/*
 * Shows an attribute's enumerable values as checkable rows and toggles each one in the shared
 * currentValues map, under the attribute's id. The set for that id is created on the first click,
 * and a value is added only while the set holds fewer than attr.max() entries. Each click redraws
 * only the clicked row.
 */
package ru.pelraro.android.optimum.core.recognition.ui.dialog.multiple_fields_input

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedHashSet

import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.core.databinding.ItemChoiceMultiBinding
import ru.pelraro.android.optimum.logic.Attribute

internal class EnumerableMultiChoiceAdapter(
    private val layoutInflater: LayoutInflater,
    private val currentValues: SparseArray<LinkedHashSet<IValue>>,
    private val attr: Attribute,
    private val values: List<IValue>
) : RecyclerView.Adapter<EnumerableMultiChoiceAdapter.EnumerableViewHolder>() {

    /**
     * Cached attribute id used by the view holders.
     */
    private val attrId: Int = attr.id()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnumerableViewHolder {
        val binding = ItemChoiceMultiBinding.inflate(layoutInflater, parent, false)
        return EnumerableViewHolder(binding)
    }

    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: EnumerableViewHolder, position: Int) {
        holder.bind(values[position])
    }

    inner class EnumerableViewHolder(
        private val binding: ItemChoiceMultiBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(value: IValue) {
            binding.checktext.text = value.name()
            // A row is checked only when a set exists for the id and contains this value.
            binding.checktext.isChecked = currentValues[attrId]?.contains(value) == true
            binding.checktext.setOnClickListener {
                val set = currentValues[attrId]
                    ?: LinkedHashSet<IValue>().also {
                        currentValues.put(attrId, it)
                    }
                if (set.contains(value)) {
                    set.remove(value)
                } else {
                    // At the limit, a click on an unchecked row does nothing; e.g. with max 2 and
                    // two values chosen, a third is ignored, while unchecking still works.
                    if (set.size >= attr.max()) return@setOnClickListener
                    set.add(value)
                }
                // Only this row's check state changed, so no other row needs a rebind.
                notifyItemChanged(adapterPosition)
            }
        }
    }

}
