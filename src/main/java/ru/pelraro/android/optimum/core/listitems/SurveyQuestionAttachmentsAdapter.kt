/*
 * Lists the photo attachments of one survey question inside a row of a parent adapter. updateData
 * takes the parent row position, the section number and the question id. It loads that question's
 * attachments from data.results and rebuilds the list. Each photo is loaded with Picasso at a
 * fixed size, and a tap opens the gallery at that photo. A long press offers deletion, which
 * updates SurveyViewData, this list and the parent row, in that order.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.io.File

import ru.pelraro.android.optimum.baseui.gallery.GalleryActivity
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.AttachmentFileItem
import ru.pelraro.android.optimum.core.data.SurveyViewData
import ru.pelraro.android.optimum.core.databinding.ItemSurveyQuestionAttachmentBinding
import ru.pelraro.android.optimum.core.view.picasso.RoundCornersTransform
import ru.pelraro.android.optimum.logic.ObjectImage
import ru.pelraro.android.optimum.logic.survey.SurveyAttachmentsCollection

class SurveyQuestionAttachmentsAdapter(
    private val fragment: Fragment,
    private val data: SurveyViewData,
    private val parent: RecyclerView.Adapter<out RecyclerView.ViewHolder>
) : RecyclerView.Adapter<SurveyQuestionAttachmentsAdapter.QuestionValuesViewHolder>() {

    /**
     * Built in attachment order, so an adapter position is also the index passed to
     * removeAttachment.
     */
    private val list = ArrayList<AttachmentFileItem>()
    /**
     * Pixel size read once from dimensions in init and used to resize every thumbnail.
     */
    private val size: Size

    /**
     * Only read inside updateData.
     */
    private lateinit var attachments: SurveyAttachmentsCollection
    /**
     * Row of the parent adapter that holds this list; it is refreshed after a deletion so the
     * parent can show the new state.
     */
    private var parentPosition: Int = 0
    /**
     * Stays (0, 0) until updateData sets the real question.
     */
    private var questionKey: SurveyViewData.QuestionKey = SurveyViewData.QuestionKey(0, 0)

    init {
        fragment.requireContext().resources.run {
            size = Size(
                getDimensionPixelSize(R.dimen.realogram_gallery_photo_width),
                getDimensionPixelSize(R.dimen.realogram_gallery_photo_height)
            )
        }
    }

    fun updateData(position: Int, sectionNumber: Int, questionId: Int) {
        this.questionKey = SurveyViewData.QuestionKey(sectionNumber, questionId)
        this.attachments = data.results.attachments(sectionNumber, questionId)
        this.parentPosition = position

        // The removal is reported with the old size before clearing, and the insertion with the
        // new size afterwards. For example, with 3 old and 2 new items, rows 0 to 2 are removed
        // and rows 0 to 1 are inserted.
        notifyItemRangeRemoved(0, list.size)
        list.clear()

        list.addAll(attachments.map { AttachmentFileItem(ObjectImage(it.name())) })
        notifyItemRangeInserted(0, list.size)
    }

    /**
     * The fragment parameter receives the same fragment the outer adapter holds.
     */
    inner class QuestionValuesViewHolder(
        private val fragment: Fragment,
        private val binding: ItemSurveyQuestionAttachmentBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AttachmentFileItem) {
            // The thumbnail is shrunk to fit inside the fixed size, and its corner radius is 0.8
            // times the card corner radius.
            Picasso.get()
                .load(File(item.pathName))
                .centerInside()
                .resize(size.width, size.height)
                .transform(RoundCornersTransform(itemView.context.resources.getDimension(R.dimen.cardCornerRadius) * 0.8f))
                .placeholder(R.drawable.placeholder).error(R.drawable.empty)
                .into(binding.image)

            binding.image.setOnClickListener { openImage() }

            binding.image.setOnLongClickListener {
                // The position is read when the menu opens, and the same value is used when delete
                // is picked.
                val adapterPosition = adapterPosition
                // A holder with no position cannot be matched to an attachment, so returning false
                // declines the long press.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnLongClickListener false
                }

                val menu = PopupMenu(fragment.context, binding.image)
                menu.inflate(R.menu.popup_survey_attachment)

                menu.setOnMenuItemClickListener { menuItem ->
                    if (menuItem.itemId == R.id.delete_attachment) {
                        // The attachment is removed from the survey data first, then from the
                        // local list at the same index. After that, both this adapter and the
                        // parent row are notified.
                        data.removeAttachment(questionKey, adapterPosition)
                        list.removeAt(adapterPosition)
                        notifyItemRemoved(adapterPosition)
                        parent.notifyItemChanged(parentPosition)
                    }
                    // Returns true for every menu item, so each click counts as handled.
                    return@setOnMenuItemClickListener true
                }

                menu.show()

                return@setOnLongClickListener true
            }
        }

        /**
         * Passes the whole list with the tapped index as the start position, so the gallery opens
         * on this photo among all of them.
         */
        private fun openImage() {
            val intent = Intent(fragment.requireContext(), GalleryActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("key_files_array", list)
            bundle.putInt("key_start_position", adapterPosition)
            intent.putExtra("KEY_BUNDLE", bundle)
            fragment.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemSurveyQuestionAttachmentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .run {
                QuestionValuesViewHolder(fragment, this)
            }

    override fun onBindViewHolder(holder: QuestionValuesViewHolder, position: Int) =
        holder.bind(list[position])

    override fun getItemCount() = list.size

}
