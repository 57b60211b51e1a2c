/*
 * Lists message attachments, each shown as a thumbnail with its server file name. When a row is
 * bound, the MIME type of the file's extension picks the thumbnail: images and videos are loaded
 * by Glide from the local path. Any other file gets a generated square showing its uppercase
 * extension, cached per extension for the life of the adapter. A tap calls onOpen; a long press
 * opens a confirmation dialog and calls onDelete only from its positive button. setItems replaces
 * the whole list and rebinds every row.
 */
package ru.pelraro.android.optimum.core.listitems

import android.app.AlertDialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.logic.msgattachments.MessageAttachment

class MessageAttachmentsAdapter(
    private val onOpen: AttachmentAction,
    private val onDelete: AttachmentAction
) : RecyclerView.Adapter<MessageAttachmentsAdapter.VH>() {

    private val items = mutableListOf<MessageAttachment>()
    /**
     * Keyed by the uppercase extension. The first drawable for a type is sized from the view it
     * was made for, and that same drawable is reused for every later row with that type.
     */
    private val fileTypeDrawablesCache = mutableMapOf<String, Drawable>()

    /**
     * The operator invoke lets callers write onOpen(att) as if the action were a function.
     */
    interface AttachmentAction { operator fun invoke(att: MessageAttachment) }

    fun setItems(newItems: List<MessageAttachment>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_message_attachment, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(h: VH, pos: Int) {
        val att = items[pos]
        val file = File(att.absoluteFullLocalPath)

        val requestBuilder = if (isPhotoOrVideo(file)) {
            Glide.with(h.ivThumb).load(file.absolutePath)
        } else {
            val fileType = file.extension.uppercase()
            val fileTypeDrawable = getFileTypeDrawable(h.ivThumb, fileType)
            Glide.with(h.ivThumb).load(fileTypeDrawable)
        }

        // The placeholder, error image and center crop apply to both thumbnail sources.
        requestBuilder
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.empty)
            .centerCrop()
            .into(h.ivThumb)

        h.tvName.text = att.serverFileName
        h.itemView.setOnClickListener {
            onOpen(att)
        }
        h.itemView.setOnLongClickListener {
            AlertDialog.Builder(it.context)
                .setTitle(it.context.getString(R.string.qst_delete_photo))
                .setPositiveButton(it.context.getString(R.string.btn_delete_attachment)) { _, _ ->
                    onDelete(att)
                }
                .setNegativeButton(it.context.getString(R.string.btn_cancel), null)
                .show()
            // Returning true consumes the long press, so the tap listener does not also fire.
            return@setOnLongClickListener true
        }
    }

    fun isPhotoOrVideo(file: File): Boolean {
        val mimeType = getMimeType(file)
        return mimeType.startsWith("image/") || mimeType.startsWith("video/")
    }

    private fun getFileTypeDrawable(holder: ImageView, fileType: String): Drawable {
        if (fileTypeDrawablesCache.containsKey(fileType)) {
            return fileTypeDrawablesCache[fileType]!!
        }
        val drawable = generateFileTypeDrawable(holder, fileType)
        fileTypeDrawablesCache[fileType] = drawable
        return drawable
    }

    // Draws the label centered on a filled square sized like the view (64dp when not measured yet)
    fun generateFileTypeDrawable(holder: ImageView, label: String): Drawable {
        // At density 2.0 the fallback size is 128 px. The 48f text size below is in raw pixels and
        // is not scaled by density.
        val defaultSize = (64 * holder.context.resources.displayMetrics.density).toInt()
        val width = if (holder.width > 0) holder.width else defaultSize
        val height = if (holder.height > 0) holder.height else defaultSize

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundPaint = Paint().apply {
            color = ContextCompat.getColor(holder.context, R.color.baseui_blue_light)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        val textPaint = Paint().apply {
            color = Color.WHITE
            textSize = 48f
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        val xPos = (width / 2).toFloat()
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline by
        // half the glyph height. This centers the text vertically around height / 2.
        val yPos = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(label, xPos, yPos, textPaint)

        val resources: Resources = holder.context.resources
        return BitmapDrawable(resources, bitmap)
    }

    private fun getMimeType(file: File): String {
        val extension = file.extension.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivThumb: ImageView = itemView.findViewById(R.id.ivThumb)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }
}
