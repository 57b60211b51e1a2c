/*
 * Supplies drawables for images in Html text. Sources that are base64 data URLs are decoded in
 * place and sized against the TextView, and every other source, null included, goes to
 * PicassoImageGetter. Decoding keeps the bitmap's aspect ratio and caps its size at either two
 * text lines or the available width. Any failure during decoding yields a small placeholder image
 * instead of an exception.
 */
package ru.pelraro.android.optimum.baseui.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.widget.TextView

import androidx.core.content.ContextCompat

import ru.pelraro.android.optimum.baseui.R
import ru.pelraro.android.optimum.baseui.log.Logger

class SelectableImageGetter(
    private val context: Context,
    private val textView: TextView,
    private val fitImageVertical: Boolean
) : Html.ImageGetter {

    companion object {
        private const val DATA_IMAGE_PREFIX = "data:image"
        private const val BASE64_PREFIX = "base64,"
    }

    override fun getDrawable(source: String?): Drawable {
        // A null source is not checked as a data URL and goes straight to the Picasso getter.
        return if (source != null && isBase64DataUrl(source)) {
            decodeBase64Image(source)
        } else {
            PicassoImageGetter(context, textView, fitImageVertical).getDrawable(source)
        }
    }

    private fun decodeBase64Image(source: String): Drawable {
        return try {
            // Takes everything after the first "base64," marker as the encoded payload.
            val base64Data = source.substring(source.indexOf(BASE64_PREFIX) + BASE64_PREFIX.length)
            val imageBytes = Base64.decode(base64Data, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                ?: throw IllegalArgumentException("Failed to decode base64 image")

            val drawable = BitmapDrawable(context.resources, bitmap)
            val aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()

            val width: Int
            val height: Int

            if (fitImageVertical) {
                // Example: lineHeight 40 with a 300x200 bitmap gives height min(80, 200) = 80, and
                // with ratio 1.5 the width is 120.
                height = minOf(textView.lineHeight * 2, bitmap.height)
                width = (height * aspectRatio).toInt()
            } else {
                // A width of 0 means the view has not been laid out yet, so the screen width is
                // used. Example: view width 800 with a 2000x1000 bitmap gives 800x400.
                width = minOf(
                    if (textView.width > 0) textView.width else Resources.getSystem().displayMetrics.widthPixels,
                    bitmap.width
                )
                height = (width / aspectRatio).toInt()
            }

            if (drawable.bounds.right != width || drawable.bounds.bottom != height) {
                drawable.setBounds(0, 0, width, height)
            }

            drawable
        } catch (e: Exception) {
            Logger.warn("SelectableImageGetter", "Failed to decode base64 image", e)
            val fallback = ContextCompat.getDrawable(context, R.drawable.baseui_empty)
                ?: ColorDrawable(Color.TRANSPARENT)
            // Example: density 2.625 truncates to 2, giving 48 px, and density 0.75 truncates to
            // 0, which is raised to 1, giving 24 px.
            val size = context.resources.displayMetrics.density.toInt().coerceAtLeast(1) * 24
            fallback.setBounds(0, 0, size, size)
            fallback
        }
    }

    private fun isBase64DataUrl(source: String): Boolean {
        // Needs both the image MIME prefix and the base64 marker, so a plain data URL without the
        // marker goes to Picasso.
        return source.startsWith(DATA_IMAGE_PREFIX) && source.contains(BASE64_PREFIX)
    }
}
