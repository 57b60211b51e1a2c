/*
 * Finds the clickable span under a touch and fires it on release; every touch that lands on no
 * span goes to the normal TextView handling. setTextWithLinks is how link spans get into the text.
 */
package ru.pelraro.android.optimum.core.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose web addresses, e-mails and phone numbers open as links, while a touch elsewhere on
 * the text stays an ordinary click of the view (its OnClickListener).
 */
class ClickableWithLinkTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setTextWithLinks(text: String?) {
        // A null text becomes empty, so the view is cleared instead of failing.
        val spannable = SpannableString(text ?: "")
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        setText(spannable)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val span = findLink(event)
        if (span != null) {
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                span.onClick(this)
            }
            // Down and move events over a link are consumed too, so the same link receives the
            // release and the superclass never starts a click for it.
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun findLink(event: MotionEvent): ClickableSpan? {
        val spannable = text as? Spanned ?: return null
        val layout = layout ?: return null
        val x = event.x.toInt() - totalPaddingLeft + scrollX
        val y = event.y.toInt() - totalPaddingTop + scrollY
        val line = layout.getLineForVertical(y)
        // A touch left or right of a line's text is not a link, even when the nearest character
        // belongs to one, because getOffsetForHorizontal would snap to that character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        return spannable.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
    }
}
