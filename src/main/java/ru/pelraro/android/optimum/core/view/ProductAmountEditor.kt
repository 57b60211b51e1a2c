/*
 * Shows and edits the amount of one product row in a document content list. The adapter calls
 * applyInfo with the row's position, data, product info and callback. The plus, minus and text
 * taps are forwarded to that callback unless the row is read-only. When the payloads hold a quick
 * change, the old value slides out on the spare text2 view while the new value slides in on text.
 * Every started animator is tracked so that the next quick change can cancel the previous swap
 * before starting its own.
 */
package ru.pelraro.android.optimum.core.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton

import ru.pelraro.android.optimum.core.data.DocumentContentListData
import ru.pelraro.android.optimum.core.databinding.ViewProductAmountEditorBinding
import ru.pelraro.android.optimum.core.listitems.DocumentContentRecognitionRecyclerAdapter
import ru.pelraro.android.optimum.logic.document.IField
import ru.pelraro.android.optimum.logic.document.ProductContentInfo

class ProductAmountEditor : FrameLayout {

    private lateinit var binding: ViewProductAmountEditorBinding

    private var position   : Int = 0
    private var callback   : DocumentContentRecognitionRecyclerAdapter.IContentRecognitionCallback? = null
    private var info       : ProductContentInfo? = null
    private var amountField: IField? = null
    /**
     * The setter refreshes the buttons and text at once, so assigning this flag is the only step
     * needed to switch the view's interactivity.
     */
    private var isReadOnly: Boolean = false
        set(value) {
            field = value
            updateReadOnly()
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        onCreate()
    }

    private fun onCreate() {
        // The layout is inflated without a parent and then attached with addView, so the inflated
        // root sits inside this FrameLayout.
        binding = ViewProductAmountEditorBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)

        binding.plus.setOnClickListener {
            // Each listener checks the flag again, so a tap that arrives while disabled still
            // never reaches the callback.
            if (isReadOnly) return@setOnClickListener
            callback?.onQuickInput(position, info, amountField, 1)
        }

        binding.minus.setOnClickListener {
            if (isReadOnly) return@setOnClickListener
            callback?.onQuickInput(position, info, amountField, -1)
        }

        binding.text.setOnClickListener {
            if (isReadOnly) return@setOnClickListener
            callback?.onAmountClick(info, amountField)
        }

        // Applies the default editable state before any applyInfo call.
        updateReadOnly()
    }

    private fun updateReadOnly() {
        binding.text.isEnabled = !isReadOnly
        setEnabled(binding.plus, !isReadOnly)
        setEnabled(binding.minus, !isReadOnly)
    }

    /**
     * Sets all the state the click listeners read, so it must run before taps can reach the
     * callback with the right row; if info has no fields, the text and read-only state keep
     * whatever the previous binding left.
     */
    fun applyInfo(
        position  : Int,
        data      : DocumentContentListData,
        info      : ProductContentInfo,
        callback  : DocumentContentRecognitionRecyclerAdapter.IContentRecognitionCallback,
        payloads  : List<Any>,
    ) {
        visibility = View.VISIBLE
        this.position = position
        this.callback = callback
        this.info = info
        // Only the first field of the product is treated as the amount.
        this.amountField = info.fields.firstOrNull()

        this.amountField?.also { f ->
            val change = payloads
                .filterIsInstance<DocumentContentRecognitionRecyclerAdapter.PayloadQuickChange>()
                .firstOrNull()


            var done = false

            if (change != null) {
                // Stops any swap still in flight, so quick repeated taps restart from a fresh
                // state instead of stacking translations.
                listAnimations.forEach { it.cancel() }
                listAnimations.clear()

                // the old value slides away while the new one slides in
                binding.text2.also {
                    // text2 takes over the currently shown value so that it can animate away while
                    // text already holds the new one.
                    it.text = binding.text.text
                    it.visibility = View.VISIBLE
                    it.alpha = 1.0F
                    it.translationY = 0.0F
                    it
                        .animate()
                        .alpha(0.0F)
                        .translationY(
                            if (change.isIncrease) { +SWAP_ANIMATION_OFFSET } else { -SWAP_ANIMATION_OFFSET }
                        )
                        .setListener(animationListener)
                        .startAnimation()
                }

                binding.text.also {
                    done = true
                    it.text = f.toString().orZero()
                    it.alpha = 0.0F
                    // Opposite start point: on an increase the new value enters from -30 (above)
                    // and settles at 0.
                    it.translationY = if (change.isIncrease) { -SWAP_ANIMATION_OFFSET } else { +SWAP_ANIMATION_OFFSET }
                    it.animate().alpha(1.0F).translationY(0.0F).startAnimation()
                }
            }

            // Without a quick-change payload the value is set directly, with no animation.
            if (!done) {
                binding.text.text = f.toString().orZero()
            }

            // The row is locked if the whole document is read-only, the field is not editable, or
            // manual input is disabled for it.
            isReadOnly = data.isReadOnly || !f.isEditable || f.isManualInputDisabled
        }
    }

    /**
     * Applies the shared decelerating interpolator and records the animator so that a later quick
     * change can cancel it.
     */
    private fun ViewPropertyAnimator.startAnimation() {
        interpolator = swapInterpolator
        listAnimations += this
        start()
    }

    private fun getEnabled(button: AppCompatImageButton) = button.isEnabled

    /**
     * Disabled buttons are also dimmed, because the alpha is the visible sign of their state.
     */
    private fun setEnabled(button: AppCompatImageButton, value: Boolean) {
        button.isEnabled = value
        button.setAlpha(if (value) { ALPHA_ENABLED } else { ALPHA_DISABLED })
    }

    private val animationListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(p0: Animator) { }

        override fun onAnimationEnd(p0: Animator) {
            // Hides the outgoing copy once its slide finishes, so only the new value stays on
            // screen.
            binding.text2.visibility = View.INVISIBLE
        }

        override fun onAnimationCancel(p0: Animator) { }

        override fun onAnimationRepeat(p0: Animator) { }
    }

    private val listAnimations: MutableList<ViewPropertyAnimator> = mutableListOf()
    private val swapInterpolator = DecelerateInterpolator()

    companion object {
        private const val ALPHA_ENABLED = 0.69F
        private const val ALPHA_DISABLED = 0.20F

        // Vertical offset of the swap, in pixels, since it is fed to translationY.
        private const val SWAP_ANIMATION_OFFSET = 30.0F
    }
}

/**
 * Null or blank field text is shown as "0", so the amount box is never empty.
 */
private fun String?.orZero(): String {
    return if (this == null || this.isBlank()) {
        "0"
    } else {
        this
    }
}
