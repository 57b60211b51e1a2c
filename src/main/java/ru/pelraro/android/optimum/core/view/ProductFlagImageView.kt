/*
 * Shows a product picture with a colored ring built from merchandising color templates.
 * setImageFile loads a file through a Glide request that the caller supplies, or falls back to a
 * placeholder. setTemplates feeds the ring from the templates, and clear releases the loaded image
 * when the view is reused.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.material.imageview.ShapeableImageView

import java.io.File

import ru.pelraro.android.optimum.common.util.Convert
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.databinding.ViewProductFlagImageBinding
import ru.pelraro.android.optimum.core.util.isDestroying
import ru.pelraro.android.optimum.logic.MerchColorTemplate

class ProductFlagImageView : FrameLayout {

    private lateinit var bagel: ImageBagelView
    private lateinit var image: ShapeableImageView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        onCreate()
    }

    private fun onCreate() {
        val binding = ViewProductFlagImageBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)

        bagel = binding.bagel
        image = binding.image
    }

    /**
     * The placeholder is used only when the file is null or does not exist on disk; otherwise
     * Glide loads it scaled with centerInside.
     */
    fun setImageFile(glide: RequestBuilder<Drawable>, file: File?) {
        (file
            ?.takeIf { it.exists() }
            ?.let {
                glide
                    .load(it)
                    .centerInside()
                    .into(image)
            }
        ) ?: image.setImageResource(R.drawable.product_placeholder)
    }

    fun setTemplates(templates: List<MerchColorTemplate>) {
        if (templates.isEmpty()) {
            bagel.reset()
        } else {
            // Template colors are converted from BGR to RGB order before reaching the ring, and
            // the first template's name labels it.
            val colors = templates.map { Convert.bgrToRgb(it.color()) }.toList()
            bagel.init(templates[0].name(), colors)
        }
    }

    fun clear() {
        val ctx = context

        if (ctx.isDestroying()) {
            // сбрасываем картинку, потому что ShapeableImageView использует Shape, который продолжает держать ссылки на Bitmap
            // однако при уничтожении активити, Glide вызывает .clear() на дестрой. поэтому там вызывать больше не надо
            return
        }

        // While the activity is still alive, the pending load and its bitmap are released through
        // Glide.
        Glide.with(ctx).run {
            clear(image)
        }
    }
}
