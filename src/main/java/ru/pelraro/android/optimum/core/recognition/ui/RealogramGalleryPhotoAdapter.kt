/*
 * Shows the photos of one gallery item in a RecyclerView and turns each local row into a
 * gallery-wide index by adding the item's start position. The shared selection manager stores that
 * index. A photo shows its selection overlay only when the manager's selection equals its index,
 * and tapping the photo selects it. Images are loaded from files through Picasso at a fixed size
 * taken from dimension resources.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.io.File

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.view.picasso.RoundCornersTransform

internal class RealogramGalleryPhotoAdapter(private val selectionManager: RealogramGalleryAdapter.ISelectionManager) :
        RecyclerView.Adapter<RealogramGalleryPhotoAdapter.PhotoViewHolder>() {

    private val list = ArrayList<String>()

    private var startPosition = 0

    fun updateData(photos: List<String>, startPosition: Int) {
        this.startPosition = startPosition

        // Old rows are removed and reported first. The new paths are then added and reported as
        // one inserted range starting at 0.
        list.clear()
        notifyDataSetChanged()

        list.addAll(photos)
        notifyItemRangeInserted(0, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.realogram_item_gallery_photo, parent, false)
        return PhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(list[position])
    }

    inner class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val photo: ImageView = view.findViewById(R.id.photo)

        private val selection: View = view.findViewById(R.id.selection)

        private val size: Size

        /**
         * The target size is read from resources once per holder and reused on every bind.
         */
        init {
            val resources = view.context.resources
            val photoWidth = resources.getDimensionPixelSize(R.dimen.realogram_gallery_photo_width)
            val photoHeight = resources.getDimensionPixelSize(R.dimen.realogram_gallery_photo_height)
            size = Size(photoWidth, photoHeight)
        }

        fun bind(path: String) {
            // For example, with startPosition 3 the second photo (adapterPosition 1) gets index 4.
            // The click listener captures this value at bind time.
            val index = startPosition + adapterPosition

            itemView.setOnClickListener { selectionManager.setSelection(index) }
            selection.visibility = if (selectionManager.selection == index) View.VISIBLE else View.GONE

            Picasso.get()
                    .load(File(path))
                    .centerInside()
                    .resize(size.width, size.height)
                    .transform(RoundCornersTransform(itemView.context.resources.getDimension(R.dimen.cardCornerRadius) * .8f))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.empty)
                    .into(photo)
        }
    }
}
