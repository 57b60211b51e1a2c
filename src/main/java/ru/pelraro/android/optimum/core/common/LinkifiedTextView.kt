package ru.pelraro.android.optimum.core.common

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import ru.pelraro.android.optimum.R

/**
 * Text View with autolinking. <br></br>
 * Do not lose URLSpan attached as HTML source.
 *
 * Usage:
 *
 *
 * setLinkifiedHtml([HTML source], [Linkify mask])
 */

class LinkifiedTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consume the event only when a link is currently highlighted by the movement method
        super.onTouchEvent(event)
        // Returns true only while the highlight span stored under this tag is still attached to
        // the current text; otherwise touches pass through to parents. The ?: binds looser than
        // >=, so this reads span start ?: (-1 >= 0), and a non-Spannable text yields false.
        return movementMethod is BetterLinkMovementMethod &&
                getTag(R.id.bettermovementmethod_highlight_background_span)
                    .let { tag -> tag != null && (text as? Spannable)?.getSpanStart(tag) ?: -1 >= 0 }

    }

    fun setLinkifiedHtml(html: String?, linkifyMask: Int) {
        val spanned = Html.fromHtml(html)
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        // Copies into a mutable SpannableString so Linkify can add spans; the URLSpans collected
        // above keep their positions from the unmodified HTML result.
        val source = SpannableString(spanned)
        source.apply {
            Linkify.addLinks(this, linkifyMask)
            // Linkify drops existing URLSpans, so restore them from the original HTML
            spans.forEach { span ->
                setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), 0)
            }
        }.run {
            text = this
        }
    }


    /**
     * Reports no focusable content, so parents such as list rows keep receiving clicks outside
     * links.
     */
    override fun hasFocusable(): Boolean {
        return false
    }
}
