/*
 * Holds the index of the selected color and redraws only the rows that change. select moves the
 * index and notifies the old and new rows, and each holder's click handler calls select and then
 * the callback. getColor reads the color at the current index.
 */
package ru.pelraro.android.optimum.core.drawing.fragment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.pelraro.android.optimum.core.databinding.ItemDrawingColorBinding

/**
 * Palette of the drawing screen: one circle per color of [colors]; a tap selects the circle and
 * reports its color and position to the callback.
 */
class ColorsAdapter(private val colors: IntArray) : RecyclerView.Adapter<ColorsAdapter.ColorHolder>() {

    /**
     * Starts at the first color, so getColor returns colors[0] before any tap.
     */
    private var selectedPosition = 0

    private var colorSelectCallback: ((color: Int, position: Int) -> Unit)? = null

    fun setColorSelectCallback(callback: (color: Int, position: Int) -> Unit) {
        colorSelectCallback = callback
    }

    fun select(position: Int) {
        // Out-of-range positions are ignored and leave the selection unchanged.
        if (position !in colors.indices) return
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    fun getColor(): Int = colors[selectedPosition]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        val binding = ItemDrawingColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ColorHolder(binding)
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        holder.bind(colors[position], position == selectedPosition)
    }

    override fun getItemCount() = colors.size

    inner class ColorHolder(private val binding: ItemDrawingColorBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(color: Int, selected: Boolean) {
            binding.drawColorItem.color = color
            binding.drawColorItem.isSelected = selected
            binding.root.setOnClickListener {
                // Reads the holder's position at click time, not the one it was bound with, since
                // rows may move. NO_POSITION means the holder is leaving the list, and the tap is
                // dropped.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                select(position)
                colorSelectCallback?.invoke(colors[position], position)
            }
        }
    }
}
