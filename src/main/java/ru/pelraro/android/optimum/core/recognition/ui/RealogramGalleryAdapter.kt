/*
 * Shows realogram photos in coloured groups, one row per group, each with its own nested photo
 * list. A shared ISelectionManager holds the selected position. updateSelection maps that position
 * to the group whose startPosition range contains it and redraws both the old and the new group
 * rows. Each holder's inner RealogramGalleryPhotoAdapter gets the same selection manager, plus the
 * group's photos and its start position.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ru.pelraro.android.optimum.core.R

class RealogramGalleryAdapter(
    private val items: List<RealogramGalleryItem>,
    private val selectionManager: ISelectionManager
) : RecyclerView.Adapter<RealogramGalleryAdapter.GalleryViewHolder>() {

    /**
     * Index of the group holding the selection, or -1 when none is held. It is kept so the
     * previous group can be redrawn when the selection moves.
     */
    private var selectedGroup = -1

    /**
     * Runs before any observer is attached, so here it only sets selectedGroup.
     */
    init {
        updateSelection()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.realogram_item_gallery, parent, false)
        return GalleryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Groups must be ordered by startPosition; the selected group is the last one starting at or
     * before the selection. With starts 0, 5 and 9, selection 6 first matches index 2, so group 1
     * is selected. Selection 12 matches nothing and falls back to items.size, so the last group is
     * selected. A match at index 0 is also treated as no match. An empty list gives -1 and no
     * redraw.
     */
    fun updateSelection() {
        var changedItem = selectedGroup
        if (changedItem >= 0) {
            notifyItemChanged(changedItem)
        }

        val offset = selectionManager.selection

        changedItem = items.indexOfFirst {
            it.startPosition > offset
        }.takeIf { it > 0 } ?: items.size

        selectedGroup = --changedItem

        if (changedItem >= 0) {
            notifyItemChanged(changedItem)
        }
    }

    /**
     * Black maps to white. Any other colour keeps its hue, saturation and value, with alpha 40 of
     * 255, giving a faint tint behind the title.
     */
    private fun getTranslucent(color: Int): Int {
        if (color == Color.BLACK) return Color.WHITE
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        return Color.HSVToColor(40, hsv)
    }

    inner class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * One inner adapter per holder, refilled through updateData whenever the holder is bound
         * to another group.
         */
        private val photosAdapter = RealogramGalleryPhotoAdapter(selectionManager)

        private val background: View = view.findViewById(R.id.background)
        private val icon: ImageView = view.findViewById(R.id.icon)
        private val title: TextView = view.findViewById(R.id.title)

        init {
            view.findViewById<RecyclerView>(R.id.recycler)?.apply {
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
                adapter = photosAdapter
            }
        }

        fun bind(item: RealogramGalleryItem) {
            val color = item.color

            background.setBackgroundColor(getTranslucent(color))
            title.text = item.title
            title.setTextColor(color)

            // The icon is loaded with Picasso only when a path is set; an empty path hides it.
            icon.visibility = item.iconPath.isNotEmpty().let { hasIcon ->
                if (hasIcon) Picasso.get().load(item.iconPath).into(icon)
                if (hasIcon) View.VISIBLE else View.GONE
            }

            photosAdapter.updateData(item.photos, item.startPosition)
        }
    }

    /**
     * selection is compared with the groups' startPosition values, so both must use the same
     * position numbering.
     */
    interface ISelectionManager {
        val selection: Int
        fun setSelection(position: Int)
    }
}
