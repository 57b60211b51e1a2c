/*
 * Base view holder whose helpers show a view when there is content and hide it with GONE when
 * there is none. The helpers cover a local image loaded through Glide, HTML text and a drawable
 * resource. A null or blank string, or a resource id of 0, hides the view. Tapping a loaded image
 * opens GalleryActivity through the fragment with just that one file.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.io.File

import ru.pelraro.android.optimum.baseui.gallery.GalleryActivity
import ru.pelraro.android.optimum.baseui.gallery.IFileItem
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.AttachmentFileItem
import ru.pelraro.android.optimum.core.util.dp
import ru.pelraro.android.optimum.logic.ObjectImage
import ru.pelraro.android.optimum.logic.prefs.PathManager

open class SurveyBasePhotosViewHolder(
    private val fragment: Fragment,
    view: View,
    private val imageSizeDp: Int
) : RecyclerView.ViewHolder(view) {

    /**
     * The path is relative and is resolved with PathManager.getFullPath. The image is sized to
     * imageSizeDp converted to pixels, so 144 gives 144 dp, and it is drawn with the card corner
     * radius.
     */
    protected fun AppCompatImageView.load(
        localPath: String?
    ) {
        // Cancels any load still pending from an earlier bind of this recycled view, so an old
        // image cannot arrive after the view was rebound or hidden.
        Glide.with(this).clear(this)
        // A blank path is treated like null and takes the hiding branch.
        localPath
            ?.run { if (isNotBlank()) this else null }
            ?.let { path ->
                Glide.with(this)
                    .load(File(PathManager.getFullPath(path)))
                    .error(R.drawable.empty)
                    .placeholder(R.drawable.placeholder)
                    .override(context.dp(imageSizeDp).toInt())
                    .centerInside()
                    .transform(RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.cardCornerRadius)))
                    .into(this)

                setOnClickListener {
                    openImage(path)
                }

                visibility = View.VISIBLE
            } ?: run {
                visibility = View.GONE
            }
    }

    /**
     * Wraps the single file in a one-element list under key_files_array, inside a bundle sent as
     * the KEY_BUNDLE extra.
     */
    protected fun openImage(localPath: String) {
        val intent = Intent(fragment.requireContext(), GalleryActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("key_files_array", arrayListOf<IFileItem>(AttachmentFileItem(ObjectImage(localPath))))
        intent.putExtra("KEY_BUNDLE", bundle)
        fragment.startActivity(intent)
    }

    /**
     * Non-blank text is rendered through HtmlUtil.toHtml before display; null or blank text hides
     * the view.
     */
    protected fun TextView.setTextAndVisibility(value: String?) {
        value
            ?.run { if (isNotBlank()) this else null }
            ?.let { text ->
                setText(HtmlUtil.toHtml(text, context, this, false))
                visibility = View.VISIBLE
            } ?: run {
                visibility = View.GONE
            }
    }

    /**
     * A resource id of 0 is never a valid Android resource, so it is used to mean that there is no
     * icon.
     */
    protected fun AppCompatImageView.setImageAndVisibility(@DrawableRes resId: Int) {
        if (resId != 0) {
            setImageResource(resId)
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }
}
